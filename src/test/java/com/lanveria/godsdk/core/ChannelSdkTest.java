/*
 * Drives the vivo build's Game activity under Robolectric, mainly by sending JSON commands through
 * GameBase.luaCall or by calling GodSDKAccount special methods. It then checks what came back: the
 * strings recorded in Cocos2dxLuaJavaBridge.calls as "event json", values stored through
 * AppActivity, GodSDK log lines and listener callbacks. Static state in VivoUnionSDK and
 * VivoOnlineConstants outlives a single test, so setUp resets it before the activity is built.
 * Posted work runs only when the main looper is idled, so every command is followed by idle().
 */
package com.lanveria.godsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.lanveria.chinesechess.base.GameBase;
import com.lanveria.chinesechess.vivo.Game;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.made.AppActivity;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
    private Game game;
    /**
     * Filled by listener in callback order; accountSpecialMethods compares the whole list as one
     * string.
     */
    private final List<String> results = new ArrayList<>();
    private final SpecialMethodListener listener = new SpecialMethodListener() {
        @Override
        public void onCallSuccess(CallbackStatus status, Map<String, Object> result) {
            // A TreeMap sorts the keys so the text does not depend on HashMap order, e.g. {age=30,
            // isRealName=true}.
            results.add("ok " + status.getSubStatus() + " " + new TreeMap<>(result));
        }

        @Override
        public void onCallFailed(CallbackStatus status, Map<String, Object> result) {
            // The map is printed as given, so a null result shows as "failed null".
            results.add("failed " + result);
        }
    };

    @Before
    public void setUp() {
        // Blanked before the activity is built, so startInitsChannelFromMetaDataAndAgreesPrivacy
        // shows that startup fills them again from metadata.
        VivoOnlineConstants.VIVO_APPID = "";
        VivoOnlineConstants.VIVO_CP_ID = "";
        // No account: each test starts logged out and without real-name data unless it sets one
        // itself.
        VivoUnionSDK.setAccount(null, null, null, false, 0);
        // A static map that would otherwise keep orders completed by earlier tests.
        VivoUnionSDK.completedOrders.clear();
        // setup() runs create, start and resume; the idle then drains posted startup work, and the
        // clear that follows keeps that output out of every test's checks.
        game = Robolectric.buildActivity(Game.class).setup().get();
        idle();
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    private static void idle() {
        // Robolectric's main looper is paused, so posted runnables run only here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void lua(String command, String json) {
        // Clearing first means last() sees only this command's output, and an empty list means the
        // command sent nothing to Lua.
        Cocos2dxLuaJavaBridge.calls.clear();
        GameBase.luaCall(command, json);
        idle();
    }

    /**
     * Scans every call and keeps the last one that starts with the event name plus a space; the
     * JSON is the rest, e.g. "PayResult {...}" parses "{...}". Returns null when no call matches.
     */
    private static JSONObject last(String event) throws Exception {
        JSONObject json = null;
        for (String call : Cocos2dxLuaJavaBridge.calls) {
            if (call.startsWith(event + " ")) {
                json = new JSONObject(call.substring(event.length() + 1));
            }
        }
        return json;
    }

    private static String payJson(String uid) {
        // The uid is also used as "cp-" + uid in transNo, which checkVivoOrder later reports as
        // cpOrderNumber, e.g. "u-miss" gives "cp-u-miss".
        return "{\"uid\":\"" + uid + "\",\"money\":6,\"orderInfo\":{\"transNo\":\"cp-" + uid
                + "\",\"vivoSignature\":\"sig\",\"productName\":\"Gems\",\"productDes\":\"60 gems\",\"price\":\"600\","
                + "\"sitemid\":\"" + uid + "\",\"appId\":\"100000001\",\"notifyUrl\":\"http://n\"}}";
    }

    /**
     * Passes the result of callSpecialMethod through unchanged, e.g. the access token string for
     * getVivoAccessToken.
     */
    private static Object account(String method, Map<String, Object> params, SpecialMethodListener l) {
        return GodSDKAccount.getInstance().callSpecialMethod("vivo_online", method, params, l);
    }

    /**
     * Some methods read the activity from the "activity" key; in accountSpecialMethods,
     * getRealNameInfo with an empty map ends as "failed null".
     */
    private Map<String, Object> withActivity() {
        Map<String, Object> params = new HashMap<>();
        params.put("activity", game);
        return params;
    }

    private static VivoOnlineAccountSDK plugin() throws Exception {
        // Reads the private field through reflection; the cast fails if the plugin is not a
        // VivoOnlineAccountSDK.
        Field field = GodSDKAccount.class.getDeclaredField("plugin");
        field.setAccessible(true);
        return (VivoOnlineAccountSDK) field.get(GodSDKAccount.getInstance());
    }

    private static String godLog() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GodSDK")) {
            // Error-level entries get an "ERROR:" prefix, so a test can assert that none occurred
            // by searching for that marker.
            sb.append(item.type == Log.ERROR ? "ERROR:" : "").append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /**
     * With pay answer 0 the pay ends with mainStatus 20000, and checkVivoOrder then reports that
     * paid order as missed; the returned orderNumber lets a test complete it.
     */
    private String missedOrder(String uid) throws Exception {
        VivoUnionSDK.setNextPayAnswer(0);
        lua("pay", payJson(uid));
        assertEquals(20000, last("PayResult").getInt("mainStatus"));
        lua("checkVivoOrder", "{\"uid\":\"" + uid + "\"}");
        return last("VivoAdditionOrder").getString("orderNumber");
    }

    @Test
    public void startInitsChannelFromMetaDataAndAgreesPrivacy() {
        assertEquals("100000001", VivoOnlineConstants.VIVO_APPID);
        assertEquals("cp000000000000000001", VivoOnlineConstants.VIVO_CP_ID);
        assertEquals("true", VivoOnlineConstants.VIVO_ONLINE_DEBUG);
        String log = godLog();
        assertTrue(log, log.contains("onInitSuccess"));
        assertTrue(log, log.contains("setVivoPassPrivacy"));
        assertFalse(log, log.contains("ERROR:"));
    }

    @Test
    public void loginSendsUserInfoCancelFailsSignOutClearsUser() throws Exception {
        VivoUnionSDK.setAccount("Zhang", "open1", "tok1", true, 20);
        lua("login", "{}");
        JSONObject user = last("VIVOuserInfo");
        assertEquals("Zhang", user.getString("userName"));
        assertEquals("open1", user.getString("openId"));
        assertEquals("tok1", user.getString("authToken"));
        // The same JSON sent to Lua is also stored under "VIVOUser"/"msg".
        assertEquals(user.toString(), AppActivity.dict_get_string("VIVOUser", "msg"));
        assertTrue(plugin().isLogined(game));
        assertEquals("tok1", account("getVivoAccessToken", null, null));

        VivoUnionSDK.signOut();
        // The sign-out only reaches the plugin once the looper runs, so the logged-in state is
        // checked after idle().
        idle();
        assertFalse(plugin().isLogined(game));
        assertEquals("", account("getVivoAccessToken", null, null));

        // With no account, login reports LoginFail 10100/10101 for "vivo_online" and sends no user
        // info.
        VivoUnionSDK.setAccount(null, null, null, false, 0);
        lua("login", "{}");
        JSONObject fail = last("LoginFail");
        assertEquals("vivo_online", fail.getString("loginTag"));
        assertEquals(10100, fail.getInt("mainStatus"));
        assertEquals(10101, fail.getInt("subStatus"));
        assertNull(last("VIVOuserInfo"));
    }

    @Test
    public void realNameInfoFlagsWithAge18Boundary() throws Exception {
        VivoUnionSDK.setAccount("A", "o", "t", true, 18);
        lua("vivoGetRealNameInfo", "{}");
        assertEquals("{\"isRealName\":1,\"isAdulthood\":1}", last("VIVORealNameInfo").toString());
        assertEquals("{\"isRealName\":1,\"isAdulthood\":1}", AppActivity.dict_get_string("VIVORealNameInfo", "msg"));
        VivoUnionSDK.setAccount("A", "o", "t", false, 17);
        lua("vivoGetRealNameInfo", "{}");
        assertEquals("{\"isRealName\":0,\"isAdulthood\":0}", last("VIVORealNameInfo").toString());
        VivoUnionSDK.setAccount(null, null, null, false, 0);
        lua("vivoGetRealNameInfo", "{}");
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
    }

    @Test
    public void payReportsUnpaidAndMapsFailureCodes() throws Exception {
        // The default pay answer left by setUp gives unpaid: mainStatus 20101, subStatus -1, pmode
        // "889".
        lua("pay", payJson("u1"));
        JSONObject result = last("PayResult");
        assertEquals("889", result.getString("pmode"));
        assertEquals(20101, result.getInt("mainStatus"));
        assertEquals(-1, result.getInt("subStatus"));

        // The same order without notifyUrl gives 20103.
        lua("pay", payJson("u1").replace(",\"notifyUrl\":\"http://n\"", ""));
        assertEquals(20103, last("PayResult").getInt("mainStatus"));

        // Each pay's result goes to the listener that this pay was given.
        final List<String> got = new ArrayList<>();
        // A fresh VivoOnlineIAPSdk paying "{}" twice: both fail with 20103, and each result
        // reaches the listener given for that pay.
        VivoOnlineIAPSdk iap = new VivoOnlineIAPSdk();
        for (final String name : new String[]{"a", "b"}) {
            iap.pay(game, "{}", new IAPListener() {
                @Override
                public void onPaySuccess(CallbackStatus status, String pmode) {
                    got.add(name + " paid");
                }

                @Override
                public void onPayFailed(CallbackStatus status, String pmode) {
                    got.add(name + " " + status.getMainStatus());
                }
            });
            idle();
        }
        assertEquals("[a 20103, b 20103]", got.toString());

        // Each pair is {SDK answer, expected mainStatus}; -4 maps to 20102, -3 to 20103 and the
        // others to 20100, while subStatus carries the SDK answer unchanged.
        int[][] codes = {{-6, 20100}, {-5, 20100}, {-4, 20102}, {-3, 20103}, {-2, 20100}};
        for (int[] code : codes) {
            VivoUnionSDK.setNextPayAnswer(code[0]);
            lua("pay", payJson("u1"));
            result = last("PayResult");
            assertEquals(code[1], result.getInt("mainStatus"));
            assertEquals(code[0], result.getInt("subStatus"));
        }
    }

    @Test
    public void checkVivoOrderReportsMissedOrder() throws Exception {
        String orderNumber = missedOrder("u-miss");
        JSONObject order = last("VivoAdditionOrder");
        // cpOrderNumber comes from the transNo built by payJson; the same JSON is stored under
        // "VivoAdditionOrder"/"msg".
        assertEquals("cp-u-miss", order.getString("cpOrderNumber"));
        assertTrue(orderNumber.length() > 0);
        assertEquals(order.toString(), AppActivity.dict_get_string("VivoAdditionOrder", "msg"));

        // A uid with no missed order sends nothing to Lua.
        lua("checkVivoOrder", "{\"uid\":\"nobody\"}");
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
    }

    @Test
    public void notifyVivoServerReportsOrderComplete() throws Exception {
        String orderNumber = missedOrder("u-done");
        // A known order is marked completed with TRUE, an unknown orderNumber is recorded as
        // FALSE, and a request without cpOrderNumber leaves no entry.
        lua("notifyVivoServer", "{\"orderNumber\":\"" + orderNumber + "\",\"cpOrderNumber\":\"cp-u-done\"}");
        assertEquals(Boolean.TRUE, VivoUnionSDK.completedOrders.get(orderNumber));
        lua("notifyVivoServer", "{\"orderNumber\":\"vivo-x\",\"cpOrderNumber\":\"cp-x\"}");
        assertEquals(Boolean.FALSE, VivoUnionSDK.completedOrders.get("vivo-x"));
        lua("notifyVivoServer", "{\"orderNumber\":\"vivo-y\"}");
        assertFalse(VivoUnionSDK.completedOrders.containsKey("vivo-y"));
    }

    private void backThen(int button) {
        // The back key opens a dialog, and the latest dialog is assumed to be that quit prompt.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void backKeyAsksToQuit() {
        // Negative keeps the game running; positive finishes it.
        backThen(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());
        backThen(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void accountSpecialMethods() {
        GodSDKAccount sdk = GodSDKAccount.getInstance();
        // Support needs both the channel name "vivo_online" and a known method name.
        assertTrue(sdk.isSupportMethod("vivo_online", "getRealNameInfo"));
        assertFalse(sdk.isSupportMethod("vivo_online", "noSuchMethod"));
        assertFalse(sdk.isSupportMethod("other", "getRealNameInfo"));

        VivoUnionSDK.setAccount("A", "o", "t", true, 30);
        // Seven calls yield the six results checked below, so one of them gives no callback. A
        // missing activity gives "failed null", and with no account or no real name
        // fillRealNameInfo reports codes 2 and 1.
        account("getVivoChannelInfo", new HashMap<String, Object>(), listener);
        account("getRealNameInfo", withActivity(), listener);
        account("fillRealNameInfo", withActivity(), listener);
        account("getRealNameInfo", new HashMap<String, Object>(), listener);
        idle();
        VivoUnionSDK.setAccount(null, null, null, false, 0);
        account("getRealNameInfo", withActivity(), listener);
        account("fillRealNameInfo", withActivity(), listener);
        idle();
        VivoUnionSDK.setAccount("A", "o", "t", false, 30);
        account("fillRealNameInfo", withActivity(), listener);
        idle();
        assertEquals("[ok 30000 {result=}, ok 30000 {age=30, isRealName=true}, "
                + "ok 0 {resultCode=0, resultMsg=用户已实名制}, failed null, "
                + "ok 2 {resultCode=2, resultMsg=实名制失败}, ok 1 {resultCode=1, resultMsg=用户未实名制}]", results.toString());

        Map<String, Object> role = new HashMap<>();
        // Each value is its key plus "1", e.g. roleId maps to "roleId1".
        for (String key : new String[]{"roleId", "roleName", "level", "serverId", "serverName"}) {
            role.put(key, key + "1");
        }
        // With a null listener, these calls are checked only by the absence of error log lines.
        account("reportVivoUserInfo", role, null);
        account("openGameForum", new HashMap<String, Object>(), null);
        account("setVivoPassPrivacy", withActivity(), null);
        assertFalse(godLog(), godLog().contains("ERROR:"));

        // An unknown channel returns null, and the count staying at 6 shows it sends no callback
        // either.
        assertNull(GodSDKAccount.getInstance().callSpecialMethod("other", "getVivoChannelInfo", null, listener));
        idle();
        assertEquals(6, results.size());
    }

    @Test
    public void applicationPluginReadsMetaData() {
        // Reset first, so the asserts show that the application plugin's onCreate sets them from
        // metadata on its own.
        VivoOnlineConstants.VIVO_APPID = "";
        VivoOnlineConstants.VIVO_DEBUG = false;
        new VivoOnlineApplicationPlugin().onCreate(RuntimeEnvironment.getApplication());
        assertEquals("100000001", VivoOnlineConstants.VIVO_APPID);
        assertTrue(VivoOnlineConstants.VIVO_DEBUG);
    }
}
