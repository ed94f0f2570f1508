/*
 * Pay operations of a channel plugin; GodSDKIAP matches getPmode and calls pay.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.IAPListener;

public interface IAPPluginProtocol {
    String getPmode();

    String isLoginRequired();

    void pay(Activity activity, String params, IAPListener listener);
}
