/*
 * Thin helpers over Android's runtime-permission and dialog calls, keeping no state between calls.
 * queryPermissions splits a list into granted or denied permissions, and requestPermissions asks
 * for a list under one request code. The other helpers read rationale flags, open the app's
 * settings screen, or show a prompt built from DPDialogParams.
 */
package com.lanveria.androidchange.AndroidM.DynamicPermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanveria.androidchange.AndroidM.DynamicPermissions.api.DPDialogParams;

import java.util.ArrayList;
import java.util.List;

public class DPUtils {

    /**
     * The permissions of permList whose grant state is granted, in list order.
     */
    public static List<String> queryPermissions(Context context, List<String> permList, boolean granted) {
        List<String> ret = new ArrayList<>();
        for (String perm : permList) {
            // Comparing the grant check with the flag picks either side: for {A granted, B
            // denied}, true gives [A] and false gives [B]. An empty list gives an empty result.
            if ((context.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED) == granted) {
                ret.add(perm);
            }
        }
        return ret;
    }

    public static void requestPermissions(Activity activity, List<String> permList, int requestCode) {
        // The answer arrives later in the activity's onRequestPermissionsResult with this same
        // requestCode.
        activity.requestPermissions(permList.toArray(new String[0]), requestCode);
    }

    /**
     * One flag a permission, in list order: true when the system would show a rationale for it.
     */
    public static List<Boolean> shouldRequestPermissionRationale(Activity activity, List<String> permList) {
        List<Boolean> ret = new ArrayList<>();
        for (String perm : permList) {
            ret.add(activity.shouldShowRequestPermissionRationale(perm));
        }
        return ret;
    }

    /**
     * Opens this app's details screen in the system settings, for a result with requestCode.
     */
    public static void startAppSetting(Activity activity, boolean newTask, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showDialog(Activity activity, DPDialogParams params) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(params.message)
                .setCancelable(params.canCancel)
                .setPositiveButton(params.okContent, params.clickListener);
        // The negative button appears only for a non-null, non-empty cancelContent; both buttons
        // share clickListener, which tells them apart by its which argument.
        if (!TextUtils.isEmpty(params.cancelContent)) {
            builder.setNegativeButton(params.cancelContent, params.clickListener);
        }
        builder.show();
    }
}
