/*
 * Loads a vivo unified banner ad from a JSON request and places the delivered view in a
 * full-screen RelativeLayout overlay on the activity content. The banner is pinned to the top or
 * bottom, or offset by x/y margins. A single shared instance holds the parsed request fields, the
 * overlay, the current ad and its view. newADBannerView destroys any earlier ad before loading a
 * new one, and the shared listener adds the view when it is ready. removeView and
 * releaseADInstance tear down the ad and the overlay. Every listener event is forwarded to Lua as
 * JSON carrying pid, AdId, scene, ruleId and the event name.
 */
package com.vivo.mobilead;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lanveria.chinesechess.vivo.Game;
import com.lanveria.entity.core.HandMachine;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

import org.json.JSONObject;

public class ADBannerViewManager {
    private static final String TAG = "ADBannerViewManager";
    /**
     * Created lazily by getADInstance and cleared by releaseADInstance, so the next getADInstance
     * after a release starts with fresh fields and no overlay.
     */
    private static ADBannerViewManager instance;
    private RelativeLayout adRelativeLayout;

    private UnifiedVivoBannerAd vivoBannerAd;
    /**
     * x and y become the banner's left and top margins only when align is neither "top" nor
     * "bottom"; y already includes the notch offset.
     */
    private int x, y, width, height;
    private String AdId, scene, pid, ruleId, align;
    private View bannerView;

    public static ADBannerViewManager getADInstance() {
        if (instance == null) {
            instance = new ADBannerViewManager();
        }
        return instance;
    }

    /**
     * Every banner request uses a 30-second refresh interval.
     */
    private AdParams.Builder getBuilder(String AdId) {
        AdParams.Builder builder = new AdParams.Builder(AdId);
        builder.setRefreshIntervalSeconds(30);
        return builder;
    }

    /**
     * The ad and overlay are removed before the reference is dropped, so no live banner remains
     * attached to the old instance.
     */
    public static void releaseADInstance() {
        if (instance != null) {
            instance.removeView();
        }
        instance = null;
    }

    /**
     * The overlay is removed from the activity's content FrameLayout. If the lookup, cast or
     * removal throws, the exception is ignored and adRelativeLayout keeps its old value.
     */
    private void removeAddedLayouts() {
        try {
            ((FrameLayout) Game.mActivity.getWindow().getDecorView().findViewById(android.R.id.content)).removeView(adRelativeLayout);
            adRelativeLayout = null;
        } catch (Exception e) {

        }
    }

    /**
     * If param is not valid JSON, the constructor throws before any field is set, so the previous
     * call's values are used for this load; a missing key gives 0 or "".
     */
    public void newADBannerView(String param) {
        try {
            JSONObject json = new JSONObject(param);
            x = json.optInt("x", 0);
            // On a notched screen the notch height is added, e.g. y 20 with notchHeight 80 gives a
            // top margin of 100.
            if (Game.mActivity.isNotch) {
                y = json.optInt("y", 0) + Game.mActivity.notchHeight;
            } else {
                y = json.optInt("y", 0);
            }
            width = json.optInt("width", 0);
            height = json.optInt("height", 0);
            AdId = json.optString("AdId", "");
            scene = json.optString("scene", "");
            pid = json.optString("pid", "");
            ruleId = json.optString("ruleId", "");
            align = json.optString("align", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (adRelativeLayout == null) {
            adRelativeLayout = new RelativeLayout(Game.mActivity);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The overlay is added to the content once; a later call reuses it.
        if (adRelativeLayout.getParent() == null) {
            Game.mActivity.addContentView(adRelativeLayout, params);
        }
        if (bannerView != null) {
            adRelativeLayout.removeView(bannerView);
        }

        // The previous ad is destroyed before the new one is created, so only the newest ad can
        // deliver a view into the overlay.
        if (vivoBannerAd != null) {
            vivoBannerAd.destroy();
            vivoBannerAd = null;
        }
        vivoBannerAd = new UnifiedVivoBannerAd(Game.mActivity, getBuilder(AdId).build(), bannerAdListener);
        vivoBannerAd.loadAd();
    }

    /**
     * One listener is shared by every ad this instance creates. It reads the fields when the event
     * fires, so events report the values from the most recent newADBannerView call.
     */
    private UnifiedVivoBannerAdListener bannerAdListener = new UnifiedVivoBannerAdListener() {
        @Override
        public void onAdReady(View view) {
            Log.d(TAG, "onAdReady");
            reportToLua(pid, AdId, scene, ruleId, "onAdReady");
            // Kept so that the next newADBannerView can take this view out of the overlay before
            // loading again.
            bannerView = view;
            if (bannerView != null) {
                RelativeLayout.LayoutParams bannerParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The comparison is case-sensitive. "top" and "bottom" ignore x and y, and any
                // other value, including "", uses the margins.
                if (align.equals("top")) {
                    bannerParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else if (align.equals("bottom")) {
                    bannerParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    bannerParam.setMargins(x, y, 0, 0);
                }
                // This adds to whatever overlay is current; removeView destroys the ad, so this
                // never runs after the overlay is gone.
                adRelativeLayout.addView(bannerView, bannerParam);
            }
        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "onAdShow");
            reportToLua(pid, AdId, scene, ruleId, "onAdShow");
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            Log.d(TAG, "onAdFailed");
            reportToLua(pid, AdId, scene, ruleId, "onAdFailed");
        }

        @Override
        public void onAdClick() {
            Log.d(TAG, "onAdClick");
            reportToLua(pid, AdId, scene, ruleId, "onAdClick");
        }

        @Override
        public void onAdClose() {
            Log.d(TAG, "onAdClose");
            reportToLua(pid, AdId, scene, ruleId, "onAdClose");
        }
    };

    public void removeView() {
        // A banner still loading is stopped, so that it delivers no view into a removed overlay.
        if (vivoBannerAd != null) {
            vivoBannerAd.destroy();
            vivoBannerAd = null;
        }
        removeAddedLayouts();
    }

    /***********************回调上传到lua层**************************/
    public void reportToLua(final String pid, final String AdId, final String scene, final String ruleId, final String event) {
        // The JSON is filled inside the runnable passed to runOnLuaThread, so a failure in put or
        // luaCallEvent is caught and printed there. It is sent as the "ADBannerCallback" event.
        final JSONObject json = new JSONObject();
        Game.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                try {
                    json.put("pid", pid);
                    json.put("AdId", AdId);
                    json.put("scene", scene);
                    json.put("ruleId", ruleId);
                    json.put("event", event);
                    HandMachine.getHandMachine().luaCallEvent("ADBannerCallback", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
