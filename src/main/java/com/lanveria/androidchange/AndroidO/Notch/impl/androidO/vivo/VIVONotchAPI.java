/*
 * Keeps the inherited size and status bar logic and replaces only the support check, which calls a
 * static feature query on a framework class loaded by reflection.
 */
package com.lanveria.androidchange.AndroidO.Notch.impl.androidO.vivo;

import android.app.Activity;
import android.os.Build;

import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.oppo.OPPONotchAPI;

import java.lang.reflect.Method;

public class VIVONotchAPI extends OPPONotchAPI {
    private static final int VIVO_NOTCH = 0x00000020;//是否有刘海

    @Override
    public boolean isSupportNotch(Activity activity) {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                ClassLoader classLoader = activity.getClassLoader();
                Class ftFeature = classLoader.loadClass("android.util.FtFeature");
                Method get = ftFeature.getMethod("isFeatureSupport", int.class);
                // The class object is passed as the receiver, which a static method ignores; any
                // reflection failure is printed and leaves the result false.
                ret = (boolean) get.invoke(ftFeature, VIVO_NOTCH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
