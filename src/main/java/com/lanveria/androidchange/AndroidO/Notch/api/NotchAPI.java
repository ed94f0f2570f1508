package com.lanveria.androidchange.AndroidO.Notch.api;

import android.app.Activity;

/**
 * Notch screen support of one kind of device. getNotchRectPX fills rc with the notch's width and
 * height in pixels, {0, 0} when there is none.
 */
public interface NotchAPI {
    boolean isSupportNotch(Activity activity);

    /**
     * rc needs at least two elements. GameBase reads the height from rc[1].
     */
    void getNotchRectPX(Activity activity, int[] rc);

    int getStatusBarHeightPX(Activity activity);

    void enableNotch(Activity activity, boolean enable);
}
