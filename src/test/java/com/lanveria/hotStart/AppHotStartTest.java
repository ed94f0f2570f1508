/*
 * Checks that AppHotStart reports an activity coming back to the foreground only after the whole
 * app has stayed in the background for at least the configured space, with listeners receiving the
 * activity that restarted. It also checks that the vivo Game, given that space through luaCall,
 * starts SplashHotStartActivity carrying the hot ad id once such a gap has passed. Time is
 * simulated by advancing Robolectric's main looper clock while activities are stopped.
 */
package com.lanveria.hotStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanveria.chinesechess.base.GameBase;
import com.lanveria.chinesechess.vivo.Game;
import com.vivo.mobilead.SplashHotStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppHotStartTest {

    private static void background(ActivityController<?> c, long ms) {
        // Stops the activity, then advances the looper clock by ms so the app appears to have been
        // away that long.
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void listener() {
        List<Activity> hot = new ArrayList<>();
        AppHotStart watcher = AppHotStart.get(RuntimeEnvironment.getApplication());
        watcher.setSpace(5000);
        watcher.addListener(hot::add);
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).setup();
        // While b is still started the app never goes to the background, so a's 5000 ms away does
        // not count.
        background(a, 5000);
        a.restart();
        assertTrue(hot.isEmpty());
        background(a, 0);
        // With both stopped, 4999 ms is one short of the 5000 space, so nothing is reported; only
        // the full 5000 reports b.
        background(b, 4999);
        b.restart();
        assertTrue(hot.isEmpty());
        background(b, 5000);
        b.restart();
        assertEquals(Collections.singletonList(b.get()), hot);
    }

    @Test
    public void hotSplashThroughGame() {
        GameBase.AdIdHot = "h1";
        GameBase.isOpenHot = 1;
        GameBase.dayTimesHot = 1;
        ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
        GameBase.luaCall("setHotSplashSpace", "{\"space\":5000}");
        // The space is 5000: no gap and 4000 ms start nothing, while 5000 ms starts the hot splash
        // with AdId "h1". With dayTimesHot at 1, a second qualifying return starts nothing.
        assertNull(foreground(game, 0));
        assertNull(foreground(game, 4000));
        Intent started = foreground(game, 5000);
        assertEquals(SplashHotStartActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("h1", started.getStringExtra(Game.AdId_KEY));
        assertNull(foreground(game, 5000));
    }

    private static Intent foreground(ActivityController<Game> game, long ms) {
        // With ms 0 the activity is never backgrounded, so this only checks that nothing was
        // started.
        if (ms > 0) {
            background(game, ms);
            game.restart().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent it returns, so each call sees only new
        // starts, or null.
        return shadowOf(game.get()).getNextStartedActivity();
    }
}
