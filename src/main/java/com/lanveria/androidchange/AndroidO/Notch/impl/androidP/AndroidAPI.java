/*
 * Uses the platform DisplayCutout API on Android P or later to detect the notch, measure it and
 * choose whether window content may extend into it. isSupportNotch relies on the decor view's root
 * window insets, which are null until the view is attached. Before then it returns false, and
 * getNotchRectPX and enableNotch, which both check it first, leave everything unchanged.
 */
package com.lanveria.androidchange.AndroidO.Notch.impl.androidP;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.lanveria.androidchange.AndroidO.Notch.api.NotchAPI;

import java.util.List;

public class AndroidAPI implements NotchAPI {
    @Override
    public boolean isSupportNotch(Activity activity) {
        boolean supportNotch = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    // Any cutout whose rect list is non-null counts, even if that list is empty.
                    if (displayCutout != null && displayCutout.getBoundingRects() != null)
                        supportNotch = true;
                }
            }
        }
        return supportNotch;
    }

    @Override
    public void getNotchRectPX(Activity activity, int[] rc) {
        // Zeroing happens outside the try, so a null rc, or one with fewer than two entries,
        // throws to the caller instead of being printed.
        rc[0] = 0;
        rc[1] = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isSupportNotch(activity)) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    int width = 0;
                    int height = 0;
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects != null && rects.size() > 0) {
                        // Only the first rect is used: a top cutout bounded by a 200 by 80 pixel
                        // rect gives rc = {200, 80}, and any other rects are ignored.
                        Rect r = rects.get(0);
                        width = r.width();
                        height = r.height();
                    } else {
                        // no bounding rects: fall back to the safe insets
                        width = displayCutout.getSafeInsetLeft();
                        height = displayCutout.getSafeInsetTop();
                        // A zero left or top inset is replaced by the right or bottom one, so
                        // insets of left 0, top 0, right 0 and bottom 90 give width 0 and height
                        // 90.
                        if (width == 0) {
                            width = displayCutout.getSafeInsetRight();
                        }
                        if (height == 0) {
                            height = displayCutout.getSafeInsetBottom();
                        }
                    }

                    rc[0] = width;
                    rc[1] = height;
                }
            }
        } catch (Exception e) {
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (isSupportNotch(activity)) {
                    // The attributes are edited in place and then passed back through
                    // setAttributes, which is what makes the window apply the new cutout mode.
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    if (enable) {
                        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;  // 全面屏模式，内容可以覆盖到刘海区
                    } else {
                        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;  // 传统黑边模式，内容不会覆盖到刘海区
                    }
                    activity.getWindow().setAttributes(lp);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
