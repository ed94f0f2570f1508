/*
 * Reports notch support for devices that advertise a vendor screen feature on Android O or later,
 * and uses the status bar height as the notch size. getNotchRectPX calls isSupportNotch and then
 * getStatusBarHeightPX, so an unsupported device gets 0,0 and a supported one gets width 0 and a
 * height equal to the status bar height.
 */
package com.lanveria.androidchange.AndroidO.Notch.impl.androidO.oppo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lanveria.androidchange.AndroidO.Notch.api.NotchAPI;

public class OPPONotchAPI implements NotchAPI {
    @Override
    public boolean isSupportNotch(Activity activity) {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageManager pm = activity.getPackageManager();
            ret = pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        }
        return ret;
    }

    @Override
    public void getNotchRectPX(Activity activity, int[] rc) {
        try {
            rc[0] = 0;
            rc[1] = 0;
            if (isSupportNotch(activity)) {
                rc[1] = getStatusBarHeightPX(activity);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getStatusBarHeightPX(Activity activity) {
        int result = 0;
        // An identifier of 0 means the framework dimen was not found, and the method then returns
        // 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void enableNotch(Activity activity, boolean enable) {
        // OPPO 暂时不用处理
    }
}
