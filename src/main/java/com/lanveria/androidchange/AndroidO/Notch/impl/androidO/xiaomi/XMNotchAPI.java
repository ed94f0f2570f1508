/*
 * Reports notch support on Android O or later when the system property ro.miui.notch reads "1" and
 * the global setting force_black is not 1. getNotchRectPX and enableNotch both check
 * isSupportNotch again before they read the notch_width and notch_height framework dimens or
 * toggle window extra flags. getSystemProperties reads the property through a hidden class by
 * reflection.
 */
package com.lanveria.androidchange.AndroidO.Notch.impl.androidO.xiaomi;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;

import com.lanveria.androidchange.AndroidO.Notch.api.NotchAPI;

import java.lang.reflect.Method;

public class XMNotchAPI implements NotchAPI {
    /**
     * The do/while(false) lets each break jump straight to the return, so a missing class, a
     * missing method, a failed call or a null value all give an empty string; otherwise the value
     * comes back trimmed.
     */
    private String getSystemProperties(String key) {
        String ret = "";
        do {
            Class<?> systemPropertiesClass = null;
            try {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
            } catch (ClassNotFoundException classNotFound) {
                try {
                    // When Class.forName fails, the lookup falls back to the system class loader
                    // before giving up.
                    systemPropertiesClass = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
                } catch (ClassNotFoundException ignore) {
                }
            }
            if (systemPropertiesClass == null) {
                break;
            }
            Method getMethod = null;
            try {
                getMethod = systemPropertiesClass.getMethod("get", String.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (getMethod == null) {
                break;
            }

            try {
                getMethod.setAccessible(true);
                // get is static, so the receiver is null.
                String value = (String) getMethod.invoke(null, key);
                if (value != null) {
                    ret = value.trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);
        return ret;

    }

    @Override
    public boolean isSupportNotch(Activity activity) {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isXiaomi = TextUtils.equals("1", getSystemProperties("ro.miui.notch"));
            // A missing setting reads as 0; when it equals 1, support is reported false even where
            // the property is "1".
            int value = Settings.Global.getInt(activity.getContentResolver(), "force_black", 0);
            boolean isFullscreen = value == 1;
            if (isXiaomi && !isFullscreen) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void getNotchRectPX(Activity activity, int[] rc) {
        try {
            rc[0] = 0;
            rc[1] = 0;
            Resources resources = activity.getResources();
            // rc must hold at least two entries, with width at index 0 and height at index 1; each
            // stays 0 when its dimen is not found, and an out-of-range index is caught and
            // printed.
            if (isSupportNotch(activity) && resources != null) {
                int heightResourceId = resources.getIdentifier("notch_height", "dimen", "android");
                if (heightResourceId > 0) {
                    rc[1] = resources.getDimensionPixelSize(heightResourceId);
                }
                int widthResourceId = resources.getIdentifier("notch_width", "dimen", "android");
                if (widthResourceId > 0) {
                    rc[0] = resources.getDimensionPixelSize(widthResourceId);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getStatusBarHeightPX(Activity activity) {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void enableNotch(Activity activity, boolean enable) {
        try {
            Window window = activity.getWindow();
            if (window != null && isSupportNotch(activity)) {

                Method method;
                if (enable) {
                    method = Window.class.getMethod("addExtraFlags", int.class);
                } else {
                    method = Window.class.getMethod("clearExtraFlags", int.class);
                }
                // The same mask, 0x100 | 0x200 | 0x400 = 0x700, is passed to both add and clear,
                // so a call with false removes exactly what a call with true set.
                method.invoke(window, 0x00000100 | 0x00000200 | 0x00000400);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
