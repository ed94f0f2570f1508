/*
 * Reports capabilities by whether the device runs Android Q or later, or has a release string
 * equal to "q" in any case: three capabilities report true only below Q, and scoped storage only
 * from Q.
 */
package com.lanveria.androidchange.AndroidQ;

import android.os.Build;
import android.text.TextUtils;

public class AndroidQUtils {
    // is Android Q or more
    private static boolean isAboveQ() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                TextUtils.equals(Build.VERSION.RELEASE.toLowerCase(), "q"));
    }

    public static boolean isSupportChangeWifiState() {
        return !isAboveQ();
    }

    public static boolean isSupportIdentifier() {
        return !isAboveQ();
    }

    public static boolean isSupportRuntimeExec() {
        return !isAboveQ();
    }

    public static boolean isSupportScopedStorage() {
        return isAboveQ();
    }
}
