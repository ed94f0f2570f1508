package com.lanveria.made;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's activity. Java hands values and events to Lua from here: dict_set_string keeps a
 * value that Lua reads with dict_get_string, and runOnLuaThread runs code where Lua runs.
 */
public class AppActivity extends Activity {
    /**
     * Keys are joined as dict + "." + key, so dict "a.b" with key "c" and dict "a" with key "b.c"
     * share the entry "a.b.c".
     */
    private static final Map<String, String> dicts = new HashMap<String, String>();

    public static void dict_set_string(String dict, String key, String value) {
        synchronized (dicts) {
            dicts.put(dict + "." + key, value);
        }
    }

    /**
     * Called from Lua. null when Java has set nothing under that dict and key.
     */
    public static String dict_get_string(String dict, String key) {
        synchronized (dicts) {
            return dicts.get(dict + "." + key);
        }
    }

    /**
     * The Lua state is driven from the main looper here, so Lua's thread is the main thread.
     */
    public void runOnLuaThread(Runnable runnable) {
        // A fresh Handler on each call; the runnable always queues behind pending main-thread
        // work, even when called from the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
