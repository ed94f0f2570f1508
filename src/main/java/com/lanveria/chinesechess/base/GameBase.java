/*
 * Routes Lua commands to the flavor and the GodSDK singletons: luaCall wraps a command and its
 * JSON in a Message, luaHandler receives it on the main thread, and onLuaCommand switches on the
 * name. The static mActivity, set in onCreate, is the activity those commands and GodSDKIAP use.
 * onCreate also starts GodSDK and the flavor's ad SDK and measures the notch after layout; back
 * key, results and destruction go to GodSDK or the flavor.
 */
package com.lanveria.chinesechess.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.lanveria.androidchange.AndroidO.Notch.api.NotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.oppo.OPPONotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.vivo.VIVONotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.xiaomi.XMNotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidP.AndroidAPI;
import com.lanveria.common.FlavorsManager;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.made.AppActivity;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The game activity's base: starts the channel SDK and the ad SDK, measures the notch, and takes
 * the calls from Lua (luaCall) to the flavor on the main thread.
 */
public class GameBase extends AppActivity {
    private static final String TAG = "GameBase";

    /**
     * Null until the first onCreate; each new instance replaces it.
     */
    public static GameBase mActivity;

    // 开屏广告设置，由Lua的startSplash命令设置
    public static String AdId = "", ruleId = "", pid = "", uid = "";
    public static int isOpen = 0, dayTimes = 0;
    public static String AdIdHot = "", ruleIdHot = "", pidHot = "", uidHot = "";
    public static int isOpenHot = 0, dayTimesHot = 0;

    /**
     * Both stay false and 0 until the posted notch check has run, and also when no notch API
     * applies or the device has no notch.
     */
    public boolean isNotch = false;
    public int notchHeight = 0;

    /**
     * Bound to the main looper, so every Lua command runs on the UI thread whatever thread luaCall
     * came from.
     */
    private static final Handler luaHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String command = (String) msg.obj;
            String json = msg.getData().getString("data");
            // Any exception, such as a JSONException from malformed or incomplete JSON, is logged
            // and that command dropped, so the main thread keeps running.
            try {
                onLuaCommand(command, json, msg);
            } catch (Exception e) {
                Log.e(TAG, "Lua command " + command + " failed: " + e);
            }
        }
    };

    /**
     * The entry that Lua calls: a command name and its JSON, handed to the main thread.
     */
    public static void luaCall(String command, String json) {
        // The command travels in obj and the JSON in the data bundle, under the key that
        // handleMessage reads back.
        Message msg = luaHandler.obtainMessage(0, command);
        Bundle data = new Bundle();
        data.putString("data", json);
        msg.setData(data);
        luaHandler.sendMessage(msg);
    }

    private static void onLuaCommand(String command, String json, Message msg) throws Exception {
        // The flavor is fetched on every command, so one set or replaced later is the one used.
        FlavorsManager.Flavor flavor = FlavorsManager.getInstance().getFlavorInterface();
        switch (command) {
            case "showRewardAd":
                flavor.showRewardAd(msg);
                break;
            case "preloadRewardAd":
                flavor.preloadRewardAd(msg);
                break;
            case "showPreloadRewardAd":
                flavor.showPreloadRewardAd(msg);
                break;
            case "showBannerAd":
                flavor.showBannerAd(msg);
                break;
            case "closeBannerAd":
                flavor.closeBannerAd();
                break;
            case "notifyVivoServer":
                flavor.notifyVivoServer(json);
                break;
            case "checkVivoOrder":
                flavor.checkVivoOrder(json, mActivity);
                break;
            case "startScheme":
                flavor.startScheme(json);
                break;
            case "setHotSplashSpace":
                flavor.setHotSplashSpace(new JSONObject(json).getLong("space"));
                break;
            case "vivoGetRealNameInfo":
                flavor.vivoGetRealNameInfo(mActivity);
                break;
            case "login":
                GodSDKAccount.getInstance().login(mActivity);
                break;
            case "pay":
                // uid, money and orderInfo are required; the get calls throw on a missing key.
                // param starts empty and is serialized only after vivoPay returns, so whatever the
                // flavor puts in it becomes the JSON given to GodSDKIAP.pay.
                JSONObject pay = new JSONObject(json);
                HashMap<String, Object> param = new HashMap<String, Object>();
                flavor.vivoPay(pay.getString("uid"), pay.getInt("money"), pay.getJSONObject("orderInfo"), param,
                        mActivity);
                GodSDKIAP.getInstance().pay(mActivity, new JSONObject(param).toString());
                break;
            case "startSplash":
                // Missing keys fall back to empty strings and 0, so every field is overwritten on
                // each command, and all are assigned before startSplashActivity is called.
                JSONObject splash = new JSONObject(json);
                AdId = splash.optString("AdId", "");
                isOpen = splash.optInt("isOpen", 0);
                dayTimes = splash.optInt("dayTimes", 0);
                ruleId = splash.optString("ruleId", "");
                pid = splash.optString("pid", "");
                uid = splash.optString("uid", "");
                AdIdHot = splash.optString("AdIdHot", "");
                isOpenHot = splash.optInt("isOpenHot", 0);
                dayTimesHot = splash.optInt("dayTimesHot", 0);
                ruleIdHot = splash.optString("ruleIdHot", "");
                pidHot = splash.optString("pidHot", "");
                uidHot = splash.optString("uidHot", "");
                flavor.startSplashActivity(mActivity);
                break;
            default:
                Log.e(TAG, "unknown Lua command " + command);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The cutout is known only once the window is attached.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                NotchAPI notchAPI = getNotchAPI(Build.VERSION.SDK_INT, Build.MANUFACTURER);
                if (notchAPI != null && notchAPI.isSupportNotch(GameBase.this)) {
                    int[] rc = new int[2];
                    notchAPI.getNotchRectPX(GameBase.this, rc);
                    isNotch = true;
                    // rc[0] holds the width and rc[1] the height in pixels; only the height is
                    // kept.
                    notchHeight = rc[1];
                }
            }
        });
        // GodSDK starts before the flavor's ad SDK; the flavor must already be set in
        // FlavorsManager, or getFlavorInterface returns null here.
        GodSDK.getInstance().init(this);
        FlavorsManager.getInstance().getFlavorInterface().initVivoADSDK();
    }

    /**
     * The DisplayCutout API from Android P on; below it the maker's own API, null for other makers.
     */
    public static NotchAPI getNotchAPI(int sdkInt, String manufacturer) {
        // SDK 28 or above gives AndroidAPI whatever the maker; below it the manufacturer is
        // lowercased first, so mixed case still matches, and an unlisted maker gets null.
        if (sdkInt >= Build.VERSION_CODES.P) {
            return new AndroidAPI();
        }
        switch (manufacturer.toLowerCase()) {
            case "oppo":
                return new OPPONotchAPI();
            case "vivo":
                return new VIVONotchAPI();
            case "xiaomi":
                return new XMNotchAPI();
            default:
                return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the flavor, whatever its requestCode.
        FlavorsManager.getInstance().getFlavorInterface().onSplashActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed; GodSDK.quit decides whether the activity finishes now
        // or after the SDK confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GodSDK.getInstance().quit(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GodSDK.getInstance().release(this);
    }
}
