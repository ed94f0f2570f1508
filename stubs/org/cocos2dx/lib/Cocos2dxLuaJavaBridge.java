package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine's Java-to-Lua call. There is no Lua state here: each call is
 * printed on standard output and kept in calls, as "name json".
 */
public class Cocos2dxLuaJavaBridge {
    public static final List<String> calls = new ArrayList<String>();

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        String call = luaFunctionName + " " + value;
        System.out.println("[Lua] " + call);
        calls.add(call);
        return 0;
    }
}
