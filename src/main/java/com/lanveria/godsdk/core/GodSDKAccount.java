/*
 * Wraps the one account plugin GodSDK hands over through setPlugin. login passes accountListener,
 * which sends login success or failure to the flavor and logs every other event. callSpecialMethod
 * and isSupportMethod first match the caller's login tag against the plugin's, then SpecialMethods
 * looks the method up by reflection; GodSDKIAP reuses that helper for its own plugin.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.common.FlavorsManager;
import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * The account side of GodSDK: login through the channel's account plugin, and its special methods
 * called by name.
 */
public class GodSDKAccount {
    private static GodSDKAccount instance;
    /**
     * Null until GodSDK.init sets it; login needs it set.
     */
    private AccountPluginProtocol plugin;

    private final AccountListener accountListener = new AccountListener() {
        @Override
        public void onLoginSuccess(CallbackStatus status, String loginTag) {
            // The login tag is passed on as the flavor's channelAlias argument.
            FlavorsManager.getInstance().getFlavorInterface().vivoLoginSuccess(status, loginTag);
        }

        @Override
        public void onLoginFailed(CallbackStatus status, String loginTag) {
            FlavorsManager.getInstance().getFlavorInterface().onLoginFailed(status, loginTag);
        }

        @Override
        public void onLogoutSuccess(CallbackStatus status, String loginTag) {
            log("onLogoutSuccess", status);
        }

        @Override
        public void onLogoutFailed(CallbackStatus status, String loginTag) {
            log("onLogoutFailed", status);
        }

        @Override
        public void onSwitchAccountSuccess(CallbackStatus status, String loginTag) {
            log("onSwitchAccountSuccess", status);
        }

        @Override
        public void onSwitchAccountFailed(CallbackStatus status, String loginTag) {
            log("onSwitchAccountFailed", status);
        }

        @Override
        public void onSDKLogout(CallbackStatus status, String loginTag) {
            log("onSDKLogout", status);
        }

        @Override
        public void onSDKLogoutSuccess(CallbackStatus status, String loginTag) {
            log("onSDKLogoutSuccess", status);
        }

        @Override
        public void onSDKLogoutFailed(CallbackStatus status, String loginTag) {
            log("onSDKLogoutFailed", status);
        }

        @Override
        public void onSDKSwitchAccountSuccess(CallbackStatus status, String loginTag) {
            log("onSDKSwitchAccountSuccess", status);
        }

        @Override
        public void onSDKSwitchAccountFailed(CallbackStatus status, String loginTag) {
            log("onSDKSwitchAccountFailed", status);
        }

        // All non-login events end here, logged at info level through GodSDK's Debugger with no
        // other effect.
        private void log(String event, CallbackStatus status) {
            GodSDK.getInstance().getDebugger().i("GodSDKAccount " + event + " " + status);
        }
    };

    public static GodSDKAccount getInstance() {
        if (instance == null) {
            instance = new GodSDKAccount();
        }
        return instance;
    }

    void setPlugin(AccountPluginProtocol plugin) {
        this.plugin = plugin;
    }

    public void login(Activity activity) {
        plugin.login(activity, accountListener);
    }

    /**
     * True only when the tag matches the plugin's and the plugin has a public method of that name
     * taking (Map, SpecialMethodListener).
     */
    public boolean isSupportMethod(String loginTag, String methodName) {
        return SpecialMethods.find(pluginFor(loginTag), methodName) != null;
    }

    /**
     * Calls the plugin's public (Map, SpecialMethodListener) method of that name, and returns what
     * it returns; null when the login tag or the method is unknown.
     */
    public Object callSpecialMethod(String loginTag, String methodName, Map<String, Object> params,
                                    SpecialMethodListener listener) {
        return SpecialMethods.call(pluginFor(loginTag), methodName, params, listener);
    }

    private AccountPluginProtocol pluginFor(String loginTag) {
        // equals is called on the plugin's tag, so a null loginTag argument does not match a set
        // tag; a mismatch gives null, which SpecialMethods treats as unknown.
        return plugin != null && plugin.getLoginTag().equals(loginTag) ? plugin : null;
    }

    /**
     * Finds and calls a plugin's special methods by reflection; shared with GodSDKIAP.
     */
    static class SpecialMethods {
        static Method find(Object plugin, String methodName) {
            if (plugin == null) {
                return null;
            }
            try {
                // getMethod sees only public methods, inherited ones included, with exactly these
                // parameter types; one declared with HashMap or a listener subtype is not found.
                return plugin.getClass().getMethod(methodName, Map.class, SpecialMethodListener.class);
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        /**
         * Returns null when there is no such method, when invoke throws (the plugin's own
         * exception arrives wrapped in InvocationTargetException), or when the method returns void
         * or null, so a null result alone does not mean failure.
         */
        static Object call(Object plugin, String methodName, Map<String, Object> params,
                           SpecialMethodListener listener) {
            Method method = find(plugin, methodName);
            if (method == null) {
                GodSDK.getInstance().getDebugger().e("no special method " + methodName + " on " + plugin);
                return null;
            }
            try {
                return method.invoke(plugin, params, listener);
            } catch (Exception e) {
                GodSDK.getInstance().getDebugger().e("special method " + methodName + " failed: " + e);
                return null;
            }
        }
    }
}
