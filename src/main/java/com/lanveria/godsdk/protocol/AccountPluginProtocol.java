/*
 * Account operations a channel plugin provides; GodSDKAccount calls login with its listener and
 * compares getLoginTag to route special method calls.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.AccountListener;

public interface AccountPluginProtocol {
    void login(Activity activity, AccountListener listener);

    void switchAccount(Activity activity, AccountListener listener);

    void logout(Activity activity, AccountListener listener);

    boolean isFloatViewRequired();

    /**
     * Matched with equals against the tag callers pass to GodSDKAccount.
     */
    String getLoginTag();

    void showFloatView(Activity activity);

    void hideFloatView(Activity activity);

    String getUserID(Activity activity);

    boolean isLogined(Activity activity);

    boolean isSupportSwitchAccount();

    boolean isSupportLogout();
}
