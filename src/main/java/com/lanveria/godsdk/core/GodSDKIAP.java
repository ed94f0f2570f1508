/*
 * Wraps the one IAP plugin GodSDK hands over. Both pay outcomes take one path, payResultToLua,
 * which builds JSON of pmode, message and status codes and sends it to Lua as the PayResult event.
 * callSpecialMethod reuses GodSDKAccount.SpecialMethods after matching pmode.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.chinesechess.base.GameBase;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The pay side of GodSDK: pay through the channel's IAP plugin, and its special methods called by
 * name. Pay results go to Lua as the PayResult event.
 */
public class GodSDKIAP {
    private static GodSDKIAP instance;
    private IAPPluginProtocol plugin;

    /**
     * Success and failure send the same fields; Lua tells them apart only by mainStatus and
     * subStatus.
     */
    private final IAPListener payListener = new IAPListener() {
        @Override
        public void onPaySuccess(CallbackStatus status, String pmode) {
            payResultToLua(status, pmode);
        }

        @Override
        public void onPayFailed(CallbackStatus status, String pmode) {
            payResultToLua(status, pmode);
        }
    };

    public static GodSDKIAP getInstance() {
        if (instance == null) {
            instance = new GodSDKIAP();
        }
        return instance;
    }

    void setPlugin(IAPPluginProtocol plugin) {
        this.plugin = plugin;
    }

    /**
     * params: the pay params as JSON, as the flavor's vivoPay fills them.
     */
    public void pay(Activity activity, String params) {
        // Needs the plugin set by GodSDK.init first.
        plugin.pay(activity, params, payListener);
    }

    public Object callSpecialMethod(String pmode, String methodName, Map<String, Object> params,
                                    SpecialMethodListener listener) {
        return GodSDKAccount.SpecialMethods.call(pluginFor(pmode), methodName, params, listener);
    }

    private IAPPluginProtocol pluginFor(String pmode) {
        // No plugin, or a pmode different from the plugin's, gives null, so the call logs and
        // returns null.
        return plugin != null && plugin.getPmode().equals(pmode) ? plugin : null;
    }

    private void payResultToLua(CallbackStatus status, String pmode) {
        final JSONObject json = new JSONObject();
        try {
            json.put("pmode", pmode);
            // org.json drops a key whose value is null, so a status without a message yields JSON
            // with no msg field.
            json.put("msg", status.getMsg());
            json.put("mainStatus", status.getMainStatus());
            json.put("subStatus", status.getSubStatus());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is built on the callback's thread and the event sent through runOnLuaThread,
        // since HandMachine must be called on the Lua thread.
        GameBase.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                HandMachine.getHandMachine().luaCallEvent("PayResult", json.toString());
            }
        });
    }
}
