/*
 * Outcome of a special method called by name, with its status and result map.
 */
package com.lanveria.godsdk.callback;

import java.util.Map;

public interface SpecialMethodListener {
    void onCallSuccess(CallbackStatus status, Map<String, Object> result);

    void onCallFailed(CallbackStatus status, Map<String, Object> result);
}
