package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.SDKListener;

import java.util.Map;

/**
 * A channel SDK: it starts the channel, hands out its account and IAP plugins, and quits.
 */
public interface SDKPluginProtocol {
    enum PluginType {
        SDK, IAP, ACCOUNT
    }

    ActivityLifeCycleListener getActivityLifeCycleListener();

    /**
     * GodSDK casts the results for ACCOUNT and IAP to AccountPluginProtocol and IAPPluginProtocol,
     * so each must be of the matching type.
     */
    Object getPluginByType(PluginType type) throws Exception;

    boolean initSDK(Activity activity, Map<String, String> params, SDKListener listener);

    boolean isQuitRequired();

    void quit(Activity activity, SDKListener listener);

    void release(Activity activity);
}
