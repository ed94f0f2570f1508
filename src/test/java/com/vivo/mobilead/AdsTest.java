/*
 * Exercises the vivo rewarded-video, banner and cold-splash paths through GameBase.luaCall and
 * compares the strings sent to Lua with expected event sequences. The ad SDK classes used here
 * answer on the main looper, so each command is followed by advancing the looper clock. The
 * managers are singletons, so setUp releases them and builds a new Game for every test.
 */
package com.vivo.mobilead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lanveria.chinesechess.base.GameBase;
import com.lanveria.chinesechess.vivo.Game;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Sent to Lua once a preload finishes, or at once when a matching ad is already queued.
     */
    private static final String READY = "ADRewardPreloadStatus {\"hasPreload\":\"true\"}";
    /**
     * The shared static list of calls sent to Lua; setUp clears it after startup.
     */
    private static final List<String> calls = Cocos2dxLuaJavaBridge.calls;
    private ActivityController<Game> game;

    @Before
    public void setUp() {
        // Releasing the singletons makes the next getADInstance create a fresh manager, with no
        // queue or banner left over from an earlier test.
        ADRewardManager.releaseADInstance();
        ADBannerViewManager.releaseADInstance();
        game = Robolectric.buildActivity(Game.class).setup();
        idle(0);
        calls.clear();
    }

    private static void idle(long ms) {
        // Runs every task due within ms; with 0, only tasks that are already due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Unlike the lua helper in ChannelSdkTest, this one does not clear calls, so tests clear them
     * themselves.
     */
    private static void lua(String command, String json) {
        GameBase.luaCall(command, json);
        idle(0);
    }

    private static String ad(String adId, String scene, String pid, String ruleId) {
        return "{\"AdId\":\"" + adId + "\",\"scene\":\"" + scene + "\",\"pid\":\"" + pid + "\",\"ruleId\":\"" + ruleId + "\"}";
    }

    /**
     * The keys must appear in the same order (pid, AdId, scene, ruleId, event) as in the JSON the
     * code sends, because whole strings are compared; the ad is always r1/s/p/q.
     */
    private static List<String> play(String name, String... events) {
        List<String> out = new ArrayList<>();
        for (String e : events) {
            out.add(name + " {\"pid\":\"p\",\"AdId\":\"r1\",\"scene\":\"s\",\"ruleId\":\"q\",\"event\":\"" + e + "\"}");
        }
        return out;
    }

    private static List<String> video() {
        // The full order of callbacks for one rewarded video, from load to close.
        return play("ADRewardCallback", "onAdReady", "onAdShow", "onVideoStart", "onVideoCompletion",
                "onVideoCloseAfterComplete", "onVideoClose");
    }

    @Test
    public void rewardVideo() {
        lua("showRewardAd", ad("r1", "s", "p", "q"));
        assertEquals(video(), calls);
        calls.clear();
        lua("showRewardAd", ad("", "s", "p", "q"));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void preloadedVideo() {
        String a = ad("r1", "s", "p", "q");
        lua("preloadRewardAd", a);
        assertEquals(Arrays.asList(video().get(0), READY), calls);
        calls.clear();
        lua("showPreloadRewardAd", a);
        assertEquals(video().subList(1, 6), calls);
        calls.clear();
        lua("showPreloadRewardAd", a);
        assertEquals(video(), calls);
    }

    @Test
    public void rewardVideosThatOverlapKeepTheirOwnIds() {
        lua("preloadRewardAd", ad("r3", "s", "p", "q"));
        calls.clear();
        GameBase.luaCall("showRewardAd", ad("r1", "s", "p", "q"));
        GameBase.luaCall("showRewardAd", ad("r2", "s", "p", "q"));
        GameBase.luaCall("showPreloadRewardAd", ad("r3", "s", "p", "q"));
        idle(0);
        assertEquals(video(), callsFor("r1", "r1"));
        assertEquals(video(), callsFor("r2", "r1"));
        assertEquals(video().subList(1, 6), callsFor("r3", "r1"));
    }

    // The calls for ad id, written as if their ad id were as.
    private static List<String> callsFor(String id, String as) {
        List<String> out = new ArrayList<>();
        for (String c : calls) {
            // replace swaps every occurrence of id, which here occurs only in the AdId field.
            if (c.contains("\"AdId\":\"" + id + "\"")) out.add(c.replace(id, as));
        }
        return out;
    }

    @Test
    public void preloadQueue() {
        ADRewardManager m = ADRewardManager.getADInstance();
        String a = ad("r1", "s", "p", "q");
        m.preLoadAd(a);
        UnifiedVivoRewardVideoAd first = m.preLoadMap.get("s");
        m.preLoadAd(ad("r2", "s", "p", "q"));
        UnifiedVivoRewardVideoAd second = m.preLoadMap.get("s");
        idle(0);
        assertEquals(2, m.queue.size());
        assertSame(first, m.queue.get(0).getPreLoadRewardAd());
        assertEquals("r1", m.queue.get(0).getAdId());
        assertSame(second, m.queue.get(1).getPreLoadRewardAd());
        assertEquals("r2", m.queue.get(1).getAdId());
        assertTrue(m.preLoadMap.isEmpty());
        calls.clear();
        // r1 is already queued, so only READY is sent and no new ad is loaded.
        lua("preloadRewardAd", a);
        assertEquals(Collections.singletonList(READY), calls);
        assertEquals(2, m.queue.size());
        assertTrue(m.preLoadMap.isEmpty());
        // A queued ad matches only when scene, AdId, pid and ruleId are all equal; changing any
        // one gives false.
        assertFalse(m.hasPreloadRewardAd(ad("r1", "t", "p", "q")));
        assertFalse(m.hasPreloadRewardAd(ad("r9", "s", "p", "q")));
        assertFalse(m.hasPreloadRewardAd(ad("r1", "s", "x", "q")));
        assertFalse(m.hasPreloadRewardAd(ad("r1", "s", "p", "x")));
    }

    @Test
    public void banner() {
        GameBase.mActivity.isNotch = true;
        GameBase.mActivity.notchHeight = 80;
        FrameLayout content = game.get().findViewById(android.R.id.content);
        int base = content.getChildCount();
        String b = "{\"AdId\":\"r1\",\"scene\":\"s\",\"pid\":\"p\",\"ruleId\":\"q\",";
        lua("showBannerAd", b + "\"align\":\"top\"}");
        assertEquals(play("ADBannerCallback", "onAdReady", "onAdShow"), calls);
        // Each show replaces the overlay rather than adding one, and switching to bottom clears
        // the top rule.
        assertEquals(RelativeLayout.TRUE, bannerParams(content, base).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        lua("showBannerAd", b + "\"align\":\"bottom\"}");
        RelativeLayout.LayoutParams p = bannerParams(content, base);
        assertEquals(RelativeLayout.TRUE, p.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(0, p.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        View strip = ((ViewGroup) content.getChildAt(base)).getChildAt(0);
        // The strip sits on the bottom edge and is 50 px high in this test setup.
        assertEquals(content.getHeight() - 50, strip.getTop());
        assertEquals(content.getHeight(), strip.getBottom());
        lua("showBannerAd", b + "\"x\":10,\"y\":20}");
        p = bannerParams(content, base);
        assertEquals(10, p.leftMargin);
        assertEquals(100, p.topMargin);
        GameBase.mActivity.isNotch = false;
        lua("showBannerAd", b + "\"x\":10,\"y\":20}");
        assertEquals(20, bannerParams(content, base).topMargin);
        // Closing removes the overlay. A show followed by a close before the looper runs must add
        // nothing, because the destroyed ad gives no late callbacks.
        lua("closeBannerAd", "{}");
        assertEquals(base, content.getChildCount());
        GameBase.luaCall("showBannerAd", b + "\"align\":\"top\"}");
        GameBase.luaCall("closeBannerAd", "{}");
        idle(0);
        assertEquals(base, content.getChildCount());
    }

    private static RelativeLayout.LayoutParams bannerParams(FrameLayout content, int base) {
        // Exactly one overlay above the base children, holding exactly one view; returns that
        // view's params.
        assertEquals(base + 1, content.getChildCount());
        ViewGroup overlay = (ViewGroup) content.getChildAt(base);
        assertEquals(1, overlay.getChildCount());
        return (RelativeLayout.LayoutParams) overlay.getChildAt(0).getLayoutParams();
    }

    @Test
    public void coldSplash() {
        Activity splash = runSplash(new Intent(game.get(), SplashActivity.class).putExtra(Game.AdId_KEY, "c1"));
        assertEquals(1, ((ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getChildCount());
        idle(UnifiedVivoSplashAd.SHOW_MILLIS - 1);
        assertFalse(splash.isFinishing());
        idle(1);
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        splash = runSplash(new Intent(game.get(), SplashActivity.class).putExtra(Game.AdId_KEY, ""));
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    }

    private static Activity runSplash(Intent intent) {
        // The idle lets the posted ad load run before the caller checks the splash.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle(0);
        return splash;
    }
}
