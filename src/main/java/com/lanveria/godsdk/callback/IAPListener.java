/*
 * Pay outcome callbacks, each with a status and the plugin's pmode.
 */
package com.lanveria.godsdk.callback;

public interface IAPListener {
    void onPaySuccess(CallbackStatus status, String pmode);

    void onPayFailed(CallbackStatus status, String pmode);
}
