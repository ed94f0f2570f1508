/*
 * Drives the four DPApi implementations under Robolectric through a Caller activity that forwards
 * permission and activity results to whichever api it holds. Rec records each final outcome as a
 * granted list and a denied list, or as "cancel". Each test calls start to reset shared state and
 * the shadow grant and rationale settings, then issues a request with request code 7 and settings
 * code 9. It then plays the system's answers with answer, presses dialog buttons with click, and
 * checks the log. The All classes get [A, B] as one list, while the Choice classes get A as forced
 * and B as normal, and every request is expected to ask for both.
 */
package com.lanveria.androidchange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.lanveria.androidchange.AndroidM.DynamicPermissions.api.DPApi;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.impl.AllForceNotDialogDPApi;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.impl.AllForceWithDialogDPApi;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.impl.ChoiceForceNotDialogDPApi;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.impl.ChoiceForceWithDialogDPApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicPermissionsTest {
    private static final String A = Manifest.permission.CAMERA, B = Manifest.permission.RECORD_AUDIO;

    /**
     * Both callbacks are forwarded: the reply that answer hands back reaches the api through
     * onRequestPermissionsResult, and the return from settings reaches it through
     * onActivityResult.
     */
    public static class Caller extends Activity {
        DPApi api;

        @Override
        public void onRequestPermissionsResult(int code, String[] perms, int[] res) {
            api.onRequestPermissionsResult(this, code, perms, res);
        }

        @Override
        protected void onActivityResult(int code, int res, Intent data) {
            api.onActivityResult(this, code, res, data);
        }
    }

    /**
     * One Rec serves all four apis. The two show methods build the exact texts that dialog later
     * matches, "ask [...]" and "set [...]".
     */
    static class Rec implements AllForceNotDialogDPApi.Result, ChoiceForceNotDialogDPApi.Result,
            AllForceWithDialogDPApi.Result, ChoiceForceWithDialogDPApi.Result {
        final List<String> log = new ArrayList<>();

        public String showRequireContent(List<String> l) { return "ask " + l; }
        public String showGotoSettingContent(List<String> l) { return "set " + l; }
        /**
         * An outcome is logged as granted then denied, for example "[A, B] []" when nothing was
         * refused.
         */
        public void onResult(List<String> g, List<String> d) { log.add(g + " " + d); }
        public void canCelAndGotoGame() { log.add("cancel"); }
    }

    private final Rec rec = new Rec();
    private final AllForceNotDialogDPApi allNot = new AllForceNotDialogDPApi();
    private final ChoiceForceNotDialogDPApi choiceNot = new ChoiceForceNotDialogDPApi();
    private final AllForceWithDialogDPApi allWith = new AllForceWithDialogDPApi();
    private final ChoiceForceWithDialogDPApi choiceWith = new ChoiceForceWithDialogDPApi();
    private Caller caller;

    /**
     * why lists the permissions whose rationale flag starts true; granted makes both A and B
     * granted, or both denied, before the request.
     */
    private void start(DPApi api, boolean granted, String... why) {
        rec.log.clear();
        allNot.setResult(rec);
        choiceNot.setResult(rec);
        allWith.setResult(rec);
        choiceWith.setResult(rec);
        // Clearing the latest dialog lets later null checks prove that this run showed none.
        ShadowAlertDialog.reset();
        for (String p : new String[]{A, B}) {
            if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p);
            else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(p);
            rationale(p, Arrays.asList(why).contains(p));
        }
        // A fresh Caller per run keeps one run's requests and started intents out of the next.
        caller = Robolectric.buildActivity(Caller.class).setup().get();
        caller.api = api;
        // force [A], normal [B] for the Choice classes; [A, B] for the others
        if (api instanceof AllForceNotDialogDPApi || api instanceof AllForceWithDialogDPApi) {
            api.request(caller, new ArrayList<>(Arrays.asList(A, B)), 7, 9);
        } else {
            api.request(caller, new ArrayList<>(Arrays.asList(A)), new ArrayList<>(Arrays.asList(B)), 7, 9);
        }
    }

    private void rationale(String p, boolean show) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(p, show);
    }

    private ShadowActivity.PermissionsRequest asked(ShadowActivity.PermissionsRequest prev) {
        ShadowActivity.PermissionsRequest r = shadowOf(caller).getLastRequestedPermission();
        // prev is the request seen before, so assertNotSame proves that a new request was made
        // rather than the old one still being last.
        assertNotSame(prev, r);
        assertEquals(7, r.requestCode);
        assertEquals(Arrays.asList(A, B), Arrays.asList(r.requestedPermissions));
        return r;
    }

    // The system's answer to the last request, as Android delivers it: the given ones denied, the rest granted.
    private void answer(String... denied) {
        ShadowActivity.PermissionsRequest r = shadowOf(caller).getLastRequestedPermission();
        ShadowActivity.IntentForResult i = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, i.intent.getAction());
        // Results follow the request's order: with [A, B] requested and A denied, res is [DENIED,
        // GRANTED].
        int[] res = new int[r.requestedPermissions.length];
        for (int k = 0; k < res.length; k++) {
            boolean no = Arrays.asList(denied).contains(r.requestedPermissions[k]);
            res[k] = no ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            // Each permission the answer grants is also granted in the shadow app, so a later
            // recheck by the api sees it; this is why settingsThenBack finds B granted.
            if (!no) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions[k]);
        }
        shadowOf(caller).receiveResult(i.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, r.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, res));
    }

    private AlertDialog dialog(String message, boolean cancelable) {
        // Checks that the latest dialog is showing, carries the exact message Rec built and has
        // the expected cancelable flag.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(message, shadowOf(d).getMessage().toString());
        assertEquals(cancelable, shadowOf(d).isCancelable());
        return d;
    }

    private void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // The click may post work, so the main looper is drained before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Settings opened for result 9; coming back ends the flow with the current grant state.
    private void settingsThenBack() {
        ShadowActivity.IntentForResult i = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.intent.getAction());
        assertEquals("package:" + caller.getPackageName(), i.intent.getDataString());
        assertEquals(9, i.requestCode);
        // Nothing may be logged before the user comes back from settings.
        assertTrue(rec.log.isEmpty());
        shadowOf(caller).receiveResult(i.intent, Activity.RESULT_CANCELED, null);
        // B was granted by an earlier answer and A never was, so the outcome is granted [B],
        // denied [A].
        assertEquals(Arrays.asList("[" + B + "] [" + A + "]"), rec.log);
    }

    @Test
    public void allGrantedAnswersAtOnceWithoutAsking() {
        for (DPApi api : new DPApi[]{allNot, choiceNot, allWith, choiceWith}) {
            start(api, true);
            assertEquals(Arrays.asList("[" + A + ", " + B + "] []"), rec.log);
            assertNull(shadowOf(caller).getLastRequestedPermission());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void noDialogAsksAgainThenSendsToSettings() {
        for (DPApi api : new DPApi[]{allNot, choiceNot}) {
            start(api, false);
            ShadowActivity.PermissionsRequest r = asked(null);
            rationale(A, true);
            answer(A, B);
            r = asked(r);
            rationale(A, false);
            answer(A);
            assertSame(r, shadowOf(caller).getLastRequestedPermission());
            settingsThenBack();
            // A permission result arriving after the flow ended must add nothing to the log.
            caller.onRequestPermissionsResult(7, new String[]{A}, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(1, rec.log.size());
        }
    }

    @Test
    public void choiceEndsWhenOnlyNormalDenied() {
        for (DPApi api : new DPApi[]{choiceNot, choiceWith}) {
            start(api, false);
            rationale(B, true);
            answer(B);
            assertEquals(Arrays.asList("[" + A + "] [" + B + "]"), rec.log);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void dialogsExplainAskAgainAndSendToSettings() {
        for (DPApi api : new DPApi[]{allWith, choiceWith}) {
            boolean choice = api == choiceWith;
            start(api, false, A);
            assertNull(shadowOf(caller).getLastRequestedPermission());
            click(dialog("ask [" + A + "]", choice), DialogInterface.BUTTON_POSITIVE);
            ShadowActivity.PermissionsRequest r = asked(null);
            answer(A);
            click(dialog("ask [" + A + "]", choice), DialogInterface.BUTTON_POSITIVE);
            r = asked(r);
            // After the flag turns false, the next denial brings a non-cancelable settings dialog
            // instead of another request.
            rationale(A, false);
            answer(A);
            AlertDialog d = dialog("set [" + A + "]", false);
            assertSame(r, shadowOf(caller).getLastRequestedPermission());
            click(d, DialogInterface.BUTTON_POSITIVE);
            settingsThenBack();
        }
    }

    @Test
    public void choiceDialogCancelGoesBackToGame() {
        start(choiceWith, false);
        ShadowActivity.PermissionsRequest r = asked(null);
        rationale(A, true);
        answer(A);
        click(dialog("ask [" + A + "]", true), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("cancel"), rec.log);
        assertSame(r, shadowOf(caller).getLastRequestedPermission());
    }
}
