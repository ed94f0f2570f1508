/*
 * Keeps one process-wide Flavor that GameBase, GodSDK, GodSDKAccount and GodSDKIAP look up on each
 * call, so Lua commands, ad setup and SDK results all go to whichever Flavor was set last.
 */
package com.lanveria.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.lanveria.godsdk.callback.CallbackStatus;

import org.json.JSONObject;

import java.util.Map;

/**
 * Holds the channel flavor: what this build of the game does for each call from Lua and each
 * result of the channel SDK.
 */
public class FlavorsManager {
    private static FlavorsManager instance;
    private Flavor flavor;

    /**
     * Created lazily on first call; later calls return the same instance.
     */
    public static FlavorsManager getInstance() {
        if (instance == null) {
            instance = new FlavorsManager();
        }
        return instance;
    }

    /**
     * Replaces any earlier flavor, which takes effect at each caller's next lookup.
     */
    public void setFlavorInterface(Flavor flavor) {
        this.flavor = flavor;
    }

    /**
     * Null until setFlavorInterface has been called.
     */
    public Flavor getFlavorInterface() {
        return flavor;
    }

    public interface Flavor {
        void vivoLoginSuccess(CallbackStatus data, String channelAlias);

        void setHotSplashSpace(long space);

        void showRewardAd(Message msg);

        void initVivoADSDK();

        void showBannerAd(Message msg);

        void notifyVivoServer(String json);

        void onLoginFailed(CallbackStatus status, String channelAlias);

        void onSplashActivityResult(int requestCode, int resultCode, Intent data);

        void preloadRewardAd(Message msg);

        void showPreloadRewardAd(Message msg);

        boolean isNeedJump(Activity activity);

        boolean isSupportedMobile();

        void startScheme(String json);

        void startSplashActivity(Activity activity);

        void onGodSDKInitSuccess(CallbackStatus status);

        void vivoGetRealNameInfo(Activity mLanveriaActivity);

        /**
         * GameBase passes an empty param map and sends its contents to GodSDKIAP.pay as JSON, so
         * an implementation must fill param before returning.
         */
        Map<String, Object> vivoPay(String uid, int money, JSONObject orderInfo, Map<String, Object> param,
                                    Activity mLanveriaActivity);

        void closeBannerAd();

        void checkVivoOrder(String json, Activity mLanveriaActivity);
    }
}
