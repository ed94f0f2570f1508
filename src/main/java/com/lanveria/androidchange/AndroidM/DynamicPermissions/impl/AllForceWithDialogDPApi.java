/*
 * Runs one runtime-permission request in which every permission is required, showing a dialog
 * before each new attempt. request reports at once if nothing is denied; otherwise it either asks
 * the system directly or first shows a dialog whose text comes from Result.showRequireContent.
 * onRequestPermissionsResult reports success when nothing is denied. Otherwise it shows either a
 * re-request dialog or a go-to-settings dialog, depending on the rationale flags. onActivityResult
 * ends the request after settings. onResult fills in missing lists, resets the shared state and
 * calls the listener once. The dialog paths dereference result, so setResult must be called before
 * request.
 */
package com.lanveria.androidchange.AndroidM.DynamicPermissions.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lanveria.androidchange.AndroidM.DynamicPermissions.DPLog;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.DPUtils;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.api.DPApi;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.api.DPDialogParams;

import java.util.ArrayList;
import java.util.List;

public class AllForceWithDialogDPApi implements DPApi{

    /**
     * Both codes stay -1 while no request is running, and onResult resets them to -1 so that stale
     * callbacks are ignored.
     */
    private int reqPermissionsCode = -1;
    private int reqAppsetActCode = -1;
    /**
     * The listener supplies the dialog text as well as receiving the outcome. It is cleared after
     * the outcome is delivered.
     */
    private Result result;
    private List<String> permList = null;

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * The two show methods return the message for the dialog about to be shown. The first gets the
     * denied permissions that have a rationale; the second gets the full denied list when none has
     * one.
     */
    public interface Result{
        String showRequireContent(List<String> rationaleList);
        String showGotoSettingContent(List<String> noRationaleList);
        void onResult(List<String> grantedList, List<String> deniedList);
    }


    @Override
    public void request(final Context context, final List<String> permList, final int reqPermissionsCode, int reqAppsetActCode) {

        // The fields are stored before the early-return paths, because onResult reads permList.
        this.permList = permList;
        this.reqPermissionsCode = reqPermissionsCode;
        this.reqAppsetActCode = reqAppsetActCode;

        List<String> deniedList = DPUtils.queryPermissions(context, this.permList, false);
        // If nothing is denied, the passed list is reported as fully granted and no dialog or
        // system request happens.
        if(deniedList.size() == 0){
            onResult(context, permList, new ArrayList<String>());
            return;
        }

        if(context instanceof Activity){
            final Activity aty = (Activity)context;
            deniedList = DPUtils.queryPermissions(context, this.permList, false);
            List<Boolean> notShowRequest = DPUtils.shouldRequestPermissionRationale(aty, deniedList);
            final List<String> rationaleList = new ArrayList<>();
            // The code assumes the rationale flags are in the same order as deniedList. For denied
            // [CAMERA, LOCATION] with flags [false, true], rationaleList becomes [LOCATION].
            for(int i=0; i<notShowRequest.size(); i++){
                boolean b = notShowRequest.get(i);
                if(b){//showRequest
                    String perm = deniedList.get(i);
                    rationaleList.add(perm);
                }
            }
            // No denied permission has a rationale flag set, so the system prompt is shown without
            // an explanation first.
            if(rationaleList.isEmpty()){//requestPermission
                DPUtils.requestPermissions(aty, permList, reqPermissionsCode);
            }else{//showDialog
                String message = result.showRequireContent(rationaleList);

                DPDialogParams dialogParams = new DPDialogParams();
                // The dialog cannot be dismissed and has no cancel label, so the positive button
                // is the only way forward.
                dialogParams.canCancel = false;
                dialogParams.message = message;
                dialogParams.cancelContent = "";
                dialogParams.okContent = "确定";
                dialogParams.clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE){//requestPermission
                            // This uses the permList parameter captured by the listener, so every
                            // permission is requested again, not just the denied ones.
                            DPUtils.requestPermissions((Activity) context, permList, reqPermissionsCode);
                        }
                    }
                };
                DPUtils.showDialog(aty, dialogParams);
            }

        }else{
            DPLog.log("only support activity");
            // Nulls make onResult take both lists from the current permission state.
            onResult(context, null, null);
        }
    }

    @Override
    public void request(Context context, List<String> allPermList, List<String> forcePermList, int reqPermissionsCode, int reqAppsetActCode) {
        // The force list is appended to the caller's allPermList, which changes that list, and
        // then everything is handled as required.
        allPermList.addAll(forcePermList);
        request(context, allPermList, reqPermissionsCode, reqAppsetActCode);
    }

    @Override
    public void onRequestPermissionsResult(final Context context, final int requestCode, String[] permissions, int[] grantResults) {
        // A different request code belongs to another requester.
        if(requestCode != reqPermissionsCode){//requestCodeError
            return;
        }
        // An interrupted request comes back with empty arrays: the outcome is read from the
        // current permission state.
        if(permissions.length == 0){
            onResult(context, null, null);
            return;
        }

        List<String> grantedList = new ArrayList<>();
        List<String> deniedList = new ArrayList<>();
        // Splits the system's parallel arrays: index i of grantResults decides where
        // permissions[i] goes.
        for(int i=0; i<permissions.length; i++){
            String perm = permissions[i];
            int grantResult = grantResults[i];
            if(grantResult == PackageManager.PERMISSION_GRANTED){
                grantedList.add(perm);
            }else{
                deniedList.add(perm);
            }
        }

        if(deniedList.isEmpty()){
            onResult(context, grantedList, deniedList);
        }else{
            // Requires that the context passed here is an Activity, as it was when request issued
            // the system call.
            final Activity aty = (Activity)context;
            List<Boolean> notShowRequest = DPUtils.shouldRequestPermissionRationale(aty, deniedList);

            List<String> rationaleList = new ArrayList<>();
            for(int i=0; i<notShowRequest.size(); i++){
                boolean b = notShowRequest.get(i);
                if(b){
                    String perm = deniedList.get(i);
                    rationaleList.add(perm);
                }
            }

            // Every denied permission has its rationale flag false, so the only way out offered is
            // the app settings screen, and its result returns through onActivityResult.
            if(rationaleList.isEmpty()){//gotoAppSetting
                String message = result.showGotoSettingContent(deniedList);
                DPDialogParams dialogParams = new DPDialogParams();
                dialogParams.canCancel = false;
                dialogParams.message = message;
                dialogParams.cancelContent = "";
                dialogParams.okContent = "去设置";
                dialogParams.clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE){
                            // reqAppsetActCode here is the field, read when the button is pressed,
                            // so it must still hold the value stored by request.
                            DPUtils.startAppSetting((Activity) context, false, reqAppsetActCode);
                        }
                    }
                };
                DPUtils.showDialog(aty, dialogParams);


            }else{//showDialog
                // At least one denied permission has a rationale flag, so the user is asked again
                // with an explanation of those permissions.
                String message = result.showRequireContent(rationaleList);

                DPDialogParams dialogParams = new DPDialogParams();
                dialogParams.canCancel = false;
                dialogParams.message = message;
                dialogParams.cancelContent = "";
                dialogParams.okContent = "确定";
                dialogParams.clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE){
                            // Re-requests the whole stored list under the same code, so the answer
                            // comes back into this method.
                            DPUtils.requestPermissions((Activity) context, AllForceWithDialogDPApi.this.permList, requestCode);
                        }
                    }
                };
                DPUtils.showDialog(aty, dialogParams);
            }
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // The return from the settings screen finishes the request, and the state is read fresh in
        // onResult.
        if(requestCode == reqAppsetActCode){//appsettingForResult
            onResult(context, null, null);
        }
    }

    @Override
    public void onResult(Context context, List<String> grantedList, List<String> deniedList) {
        // A null list means the caller has not computed it, so it is rebuilt from permList, with
        // the flag choosing the granted or the denied set.
        if(grantedList == null){
            grantedList = DPUtils.queryPermissions(context, this.permList, true);
        }

        if(deniedList == null){
            deniedList = DPUtils.queryPermissions(context, this.permList, false);
        }

        // Clearing the fields ends the request; callbacks with the old codes will now fail the
        // code checks.
        this.permList = null;
        this.reqPermissionsCode = -1;
        this.reqAppsetActCode = -1;

        if(result != null){
            result.onResult(grantedList, deniedList);
            result = null;
        }
    }
}
