/*
 * Owns the single channel SDK plugin: init creates it, hands its account and IAP plugins to
 * GodSDKAccount and GodSDKIAP, then starts it with settings read from the manifest meta-data.
 * sdkListener receives init and quit results, and quit stores the activity so a confirmed quit can
 * finish it. Debugger writes the log lines that GodSDKAccount and GodSDKIAP also use.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanveria.common.FlavorsManager;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the channel SDK, hands its account and IAP plugins to GodSDKAccount and GodSDKIAP, and
 * passes its init and quit results on.
 */
public class GodSDK {
    /**
     * Only these meta-data keys are copied into the init params; others are ignored.
     */
    private static final String[] SETTINGS = {"VIVO_ONLINE_APPID", "VIVO_DEBUG", "VIVO_CP_ID"};
    private static GodSDK instance;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Debugger debugger = new Debugger();
    private SDKPluginProtocol sdkPlugin;

    /**
     * Init success goes to the flavor; init failure and a cancelled quit are only logged.
     */
    private final SDKListener sdkListener = new SDKListener() {
        @Override
        public void onInitSuccess(CallbackStatus status) {
            debugger.i("onInitSuccess " + status);
            FlavorsManager.getInstance().getFlavorInterface().onGodSDKInitSuccess(status);
        }

        @Override
        public void onInitFailed(CallbackStatus status) {
            debugger.e("onInitFailed " + status);
        }

        @Override
        public void onQuitSuccess(CallbackStatus status) {
            debugger.i("onQuitSuccess " + status);
            if (quitActivity != null) {
                quitActivity.finish();
            }
        }

        @Override
        public void onQuitCancel(CallbackStatus status) {
            debugger.i("onQuitCancel " + status);
        }
    };
    /**
     * Set by quit before the plugin is asked, so onQuitSuccess finishes that activity; null until
     * the first quit.
     */
    private Activity quitActivity;

    public static GodSDK getInstance() {
        if (instance == null) {
            instance = new GodSDK();
        }
        return instance;
    }

    public Debugger getDebugger() {
        return debugger;
    }

    /**
     * Posts runnable to the main looper; it runs later, never inside this call.
     */
    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Creates the channel SDK and starts it with the settings in the manifest's meta-data.
     */
    public void init(Activity activity) {
        // The account and IAP plugins are wired before initSDK runs. Any exception, from
        // getPluginByType or getApplicationInfo, is only logged, and the steps after it are
        // skipped.
        try {
            sdkPlugin = new VivoOnlineSDK();
            GodSDKAccount.getInstance().setPlugin(
                    (AccountPluginProtocol) sdkPlugin.getPluginByType(SDKPluginProtocol.PluginType.ACCOUNT));
            GodSDKIAP.getInstance().setPlugin(
                    (IAPPluginProtocol) sdkPlugin.getPluginByType(SDKPluginProtocol.PluginType.IAP));
            Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Map<String, String> params = new HashMap<String, String>();
            // Missing keys are left out rather than mapped to null; String.valueOf turns typed
            // values into text, so an integer 123 becomes "123" and a boolean true "true".
            for (String key : SETTINGS) {
                if (metaData != null && metaData.containsKey(key)) {
                    params.put(key, String.valueOf(metaData.get(key)));
                }
            }
            sdkPlugin.initSDK(activity, params, sdkListener);
        } catch (Exception e) {
            debugger.e("GodSDK init exception: " + e);
        }
    }

    /**
     * The back key: asks the channel SDK when it wants to confirm the quit, else finishes at once.
     */
    public void quit(Activity activity) {
        quitActivity = activity;
        // With no plugin, or one that needs no confirmation, the activity finishes at once.
        if (sdkPlugin != null && sdkPlugin.isQuitRequired()) {
            sdkPlugin.quit(activity, sdkListener);
        } else {
            activity.finish();
        }
    }

    /**
     * Does nothing when init never created a plugin.
     */
    public void release(Activity activity) {
        if (sdkPlugin != null) {
            sdkPlugin.release(activity);
        }
    }

    public static class Debugger {
        private static final String TAG = "GodSDK";

        public void i(String msg) {
            Log.i(TAG, msg);
        }

        public void d(String msg) {
            Log.d(TAG, msg);
        }

        public void e(String msg) {
            Log.e(TAG, msg);
        }
    }
}
