package com.lanveria.entity.core;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Sends events from Java to the Lua game scripts.
 */
public class HandMachine {
    /**
     * Created on first use.
     */
    private static HandMachine handMachine;

    public static HandMachine getHandMachine() {
        if (handMachine == null) {
            handMachine = new HandMachine();
        }
        return handMachine;
    }

    /**
     * Calls the Lua global function named by the event with the event's JSON. Must run on the Lua
     * thread.
     */
    public void luaCallEvent(String name, String json) {
        // GodSDKIAP reaches this through runOnLuaThread so the call lands on the Lua thread.
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(name, json);
    }
}
