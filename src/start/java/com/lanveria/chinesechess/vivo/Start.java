package com.lanveria.chinesechess.vivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.lanveria.chinesechess.base.GameBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The host: starts the app under Robolectric as Android would (the manifest's Application, then
 * Game created, started and resumed), then plays the steps of the system property "lua", separated
 * by ";": "command json" is a call from Lua to GameBase.luaCall; "back", "ok" and "cancel" are the
 * back key and the shown dialog's buttons; "background" and "foreground" move the app; "wait ms"
 * lets time pass. Activities that the app starts are run, and their results handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private ActivityController<Game> game;

    @Test
    public void start() {
        game = Robolectric.buildActivity(Game.class).setup();
        // Runs what setup posted, and any activity it started, before the first step.
        settle(0);
        for (String step : System.getProperty("lua", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("[host] " + step);
            // Splits at the first space only, so a JSON argument may contain spaces; a step with
            // no argument gets "{}", which "wait" cannot parse as a number.
            String[] parts = step.split(" ", 2);
            String arg = parts.length > 1 ? parts[1] : "{}";
            switch (parts[0]) {
                case "back":
                    game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    break;
                case "ok":
                case "cancel":
                    // Presses a button on the most recently created dialog, which must be an
                    // AlertDialog.
                    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                    dialog.getButton(parts[0].equals("ok") ? DialogInterface.BUTTON_POSITIVE
                            : DialogInterface.BUTTON_NEGATIVE).performClick();
                    break;
                case "background":
                    game.pause().stop();
                    break;
                case "foreground":
                    game.restart().resume();
                    break;
                case "wait":
                    settle(Long.parseLong(arg));
                    break;
                default:
                    GameBase.luaCall(parts[0], arg);
            }
            // Each step is followed by settle(0), so posted work and started activities finish
            // before the next step.
            settle(0);
        }
        System.out.println("[host] game finishing: " + game.get().isFinishing());
    }

    /** Runs the main looper for ms, and each activity that the game started till it finishes. */
    private void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(game.get()).getNextStartedActivityForResult()) != null) {
            System.out.println("[host] started " + started.intent + " for request " + started.requestCode);
            // Implicit intents are only logged: nothing is run for them and no result comes back.
            if (started.intent.getComponent() == null) {
                continue;
            }
            Class<? extends Activity> type;
            try {
                type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ActivityController<? extends Activity> other = Robolectric.buildActivity(type, started.intent).setup();
            // Idles a second at a time until the activity finishes; one that never finishes keeps
            // this loop running.
            while (!other.get().isFinishing()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            other.pause().stop().destroy();
            // A negative request code means no result was asked for, as with plain startActivity.
            if (started.requestCode >= 0) {
                ShadowActivity result = shadowOf(other.get());
                shadowOf(game.get()).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
            }
            // Runs what receiveResult posted before taking the next started activity.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
