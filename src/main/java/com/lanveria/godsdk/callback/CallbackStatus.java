/*
 * Mutable result holder filled through setters; obtain returns a fresh instance each time, and
 * toString prints every field for the log lines of GodSDK and its listeners.
 */
package com.lanveria.godsdk.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of a GodSDK call: a message, a main and a sub status code, and extra values.
 */
public class CallbackStatus {
    private String msg;
    private int mainStatus;
    private int subStatus;
    private Map<String, Object> extras;

    public static CallbackStatus obtain() {
        return new CallbackStatus();
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMainStatus() {
        return mainStatus;
    }

    public void setMainStatus(int mainStatus) {
        this.mainStatus = mainStatus;
    }

    public int getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(int subStatus) {
        this.subStatus = subStatus;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, ?> extras) {
        // Stores a copy, so later changes to the caller's map are not seen; null stays null, and
        // getExtras returns the stored map itself.
        this.extras = extras == null ? null : new HashMap<String, Object>(extras);
    }

    @Override
    public String toString() {
        return "CallbackStatus{msg=" + msg + ", mainStatus=" + mainStatus + ", subStatus=" + subStatus
                + ", extras=" + extras + "}";
    }
}
