/*
 * Callbacks for SDK init success or failure and a confirmed or cancelled quit.
 */
package com.lanveria.godsdk.callback;

public interface SDKListener {
    void onInitSuccess(CallbackStatus status);

    void onInitFailed(CallbackStatus status);

    void onQuitSuccess(CallbackStatus status);

    void onQuitCancel(CallbackStatus status);
}
