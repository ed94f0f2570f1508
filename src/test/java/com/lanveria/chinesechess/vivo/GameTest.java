/*
 * Runs Game under Robolectric and checks how Lua commands sent through GameBase.luaCall reach the
 * flavor object and which events come back, as recorded in Cocos2dxLuaJavaBridge.calls. setUp
 * clears the flavor, builds Game so it installs a fresh one, drains the main looper, and only then
 * clears the recorded calls, so each test starts with an empty list. Splash quota state is read
 * from the "vivoSplash" shared preferences and from the GameBase statics that jump sets before
 * asking isNeedJump.
 */
package com.lanveria.chinesechess.vivo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.oppo.OPPONotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.vivo.VIVONotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.xiaomi.XMNotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidP.AndroidAPI;
import com.lanveria.chinesechess.base.GameBase;
import com.lanveria.common.FlavorsManager;
import com.vivo.mobilead.SplashActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The splash config sent from Lua has an enabled flag, a daily limit of 2, and ids that come
     * back as intent extras.
     */
    private static final String SPLASH = "{\"AdId\":\"s1\",\"isOpen\":1,\"dayTimes\":2,\"ruleId\":\"r\",\"pid\":\"p\",\"uid\":\"u\"}";
    private ActivityController<Game> controller;
    private Game game;

    @Before
    public void setUp() {
        // Clearing the flavor first means the one each test sees was installed by this Game's
        // start.
        FlavorsManager.getInstance().setFlavorInterface(null);
        controller = Robolectric.buildActivity(Game.class).setup();
        game = controller.get();
        idle(0);
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Events for Lua may be posted to the main looper, so it is drained after each command.
     */
    private void lua(String command, String json) {
        GameBase.luaCall(command, json);
        idle(0);
    }

    private boolean jump(String adId, int open, int times) {
        GameBase.AdId = adId;
        GameBase.isOpen = open;
        GameBase.dayTimes = times;
        return FlavorsManager.getInstance().getFlavorInterface().isNeedJump(game);
    }

    private SharedPreferences prefs(String name) {
        return game.getSharedPreferences(name, 0);
    }

    @Test
    public void startSetsActivityFlavorAndAdSdk() {
        assertSame(game, GameBase.mActivity);
        assertNotNull(FlavorsManager.getInstance().getFlavorInterface());
        assertTrue(ShadowLog.getLogsForTag("SDKInit").stream().anyMatch(l -> l.msg.equals("suceess")));
    }

    @Test
    public void luaCommandsReachFlavorAndEventsComeBack() {
        lua("showRewardAd", "{\"AdId\":\"r1\",\"scene\":\"s\"}");
        assertTrue(Cocos2dxLuaJavaBridge.calls.stream().anyMatch(c -> c.startsWith("ADRewardCallback ")));
        Cocos2dxLuaJavaBridge.calls.clear();
        // An unknown command and a null json are both expected to send nothing back.
        lua("noSuchCommand", "{}");
        lua("setHotSplashSpace", null);
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
    }

    @Test
    public void coldSplashTwiceADayThenCheckVersionAtOnce() {
        for (int i = 0; i < 2; i++) {
            lua("startSplash", SPLASH);
            IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
            assertEquals(101, started.requestCode);
            Intent intent = started.intent;
            assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(Arrays.asList("s1", "r", "p", "u"), Arrays.asList(intent.getStringExtra(Game.AdId_KEY),
                    intent.getStringExtra(Game.ruleId_KEY), intent.getStringExtra(Game.pid_KEY),
                    intent.getStringExtra(Game.uid_key)));
            assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
            // The splash is expected to have finished itself within ten idle seconds, through its
            // fail or time-over path.
            idle(10000);
            assertTrue(splash.get().isFinishing());
            shadowOf(game).receiveResult(intent, shadowOf(splash.get()).getResultCode(), null);
            idle(0);
            assertEquals(Collections.singletonList("CheckVersion "), Cocos2dxLuaJavaBridge.calls);
            Cocos2dxLuaJavaBridge.calls.clear();
        }
        lua("startSplash", SPLASH);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(Collections.singletonList("CheckVersion "), Cocos2dxLuaJavaBridge.calls);
        Cocos2dxLuaJavaBridge.calls.clear();
        // A result for any request code other than 101 sends nothing.
        FlavorsManager.getInstance().getFlavorInterface().onSplashActivityResult(7, Activity.RESULT_OK, null);
        idle(0);
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
    }

    @Test
    public void splashQuotaBranches() {
        assertFalse(jump("s1", 0, 5));
        assertFalse(jump("", 1, 5));
        assertFalse(prefs("vivoSplash").contains("date"));
        prefs("vivoSplash").edit().putString("date", "2000-01-01").putInt("count", 9).commit();
        assertTrue(jump("s1", 1, 1));
        assertEquals(1, prefs("vivoSplash").getInt("count", 0));
        assertNotEquals("2000-01-01", prefs("vivoSplash").getString("date", ""));
        GameBase.AdIdHot = "h";
        GameBase.isOpenHot = 1;
        GameBase.dayTimesHot = 1;
        // The hot splash keeps its own quota: the first call passes, the second is refused, and
        // neither changes the cold count.
        assertTrue(game.isHotSplashJump(game));
        assertFalse(game.isHotSplashJump(game));
        assertEquals(1, prefs("vivoSplash").getInt("count", 0));
        GameBase.isOpenHot = 0;
        assertFalse(game.isHotSplashJump(game));
    }

    @Test
    public void startSchemeOpensLinkOnlyWhenGiven() {
        lua("startScheme", "{\"scheme\":\"https://localhost/x\"}");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://localhost/x", intent.getDataString());
        lua("startScheme", "{\"scheme\":\"\"}");
        lua("startScheme", "{}");
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void notchApiByVersionAndMaker() {
        assertTrue(GameBase.getNotchAPI(28, "Samsung") instanceof AndroidAPI);
        assertTrue(GameBase.getNotchAPI(27, "OPPO") instanceof OPPONotchAPI);
        assertTrue(GameBase.getNotchAPI(27, "vivo") instanceof VIVONotchAPI);
        assertTrue(GameBase.getNotchAPI(26, "Xiaomi") instanceof XMNotchAPI);
        assertNull(GameBase.getNotchAPI(27, "Samsung"));
    }
}
