/*
 * Runs one runtime-permission request that treats "force" permissions as required and "normal"
 * permissions as optional, with dialogs whose text comes from the listener. request merges both
 * lists, then asks the system directly or first shows a cancelable explanation dialog.
 * onRequestPermissionsResult finishes when only optional permissions were denied. If a force
 * permission was denied, it shows a re-request dialog when any force permission still has a
 * rationale, and a non-cancelable settings dialog otherwise. Pressing cancel calls
 * canCelAndGotoGame instead of onResult. onActivityResult finishes after the settings screen, and
 * onResult fills in missing lists, clears every field and calls the listener once.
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

public class ChoiceForceWithDialogDPApi implements DPApi{

    /**
     * Both codes are -1 while idle and are reset by onResult, so stale system callbacks fail the
     * code checks.
     */
    private int reqPermissionsCode = -1;
    private int reqAppsetActCode = -1;

    private List<String> forcePermList = null;
    private List<String> normalPermList = null;
    /**
     * The force permissions followed by the normal ones. This list is sent with every system
     * request and used to work out the outcome.
     */
    private List<String> allPermList = null;
    /**
     * Provides dialog text and receives the outcome or the cancel. It must be set before request
     * because the dialog branches dereference it.
     */
    private Result result;

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * The show methods return the message for the dialog that is about to open. canCelAndGotoGame
     * is called when the user presses the negative button of an explanation dialog.
     */
    public interface Result{
        String showRequireContent(List<String> rationaleList);
        String showGotoSettingContent(List<String> noRationaleList);
        void onResult(List<String> grantedList, List<String> deniedList);
        void canCelAndGotoGame();
    }

    @Override
    public void request(final Context context, List<String> forcePermList, List<String> normalPermList, final int reqPermissionsCode, int reqAppsetActCode) {
        this.forcePermList = forcePermList;
        this.normalPermList = normalPermList;
        this.reqPermissionsCode = reqPermissionsCode;
        this.reqAppsetActCode = reqAppsetActCode;

        // The merge builds a new list, so the caller's lists are left unchanged.
        this.allPermList = new ArrayList<>();
        this.allPermList.addAll(this.forcePermList);
        this.allPermList.addAll(this.normalPermList);

        List<String> deniedList = DPUtils.queryPermissions(context, this.allPermList, false);
        // If nothing is denied, all permissions are reported as granted and no dialog appears.
        if(deniedList.size() == 0){
            onResult(context, this.allPermList, new ArrayList<String>());
            return;
        }

        if(context instanceof Activity){
            final Activity aty = (Activity)context;
            deniedList = DPUtils.queryPermissions(context, this.allPermList, false);
            List<Boolean> notShowRequest = DPUtils.shouldRequestPermissionRationale(aty, deniedList);
            List<String> rationaleList = new ArrayList<>();
            // The code assumes the flags follow the order of deniedList. For denied [CAMERA,
            // CONTACTS] with flags [true, false], rationaleList is [CAMERA].
            for(int i=0; i<notShowRequest.size(); i++){
                boolean b = notShowRequest.get(i);
                if(b){//showRequest
                    String perm = deniedList.get(i);
                    rationaleList.add(perm);
                }
            }

            // No denied permission has a rationale flag, so the system prompt is shown without an
            // explanation.
            if(rationaleList.isEmpty()){//requestPermission
                DPUtils.requestPermissions(aty, this.allPermList, reqPermissionsCode);
            }else{//showDialog
                String message = result.showRequireContent(rationaleList);

                DPDialogParams dialogParams = new DPDialogParams();
                // Unlike the settings dialog, this one can be dismissed and has a cancel label,
                // which gives the user a way out.
                dialogParams.canCancel = true;
                dialogParams.message = message;
                dialogParams.cancelContent = "取消";
                dialogParams.okContent = "确定";
                dialogParams.clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE){//requestPermission
                            // The merged list is read from the field when the button is pressed,
                            // and it is requested again under the code given to request.
                            DPUtils.requestPermissions((Activity) context, ChoiceForceWithDialogDPApi.this.allPermList, reqPermissionsCode);
                        }else if(which == DialogInterface.BUTTON_NEGATIVE){//cancel->rst
                            // Cancelling hands control to the listener through canCelAndGotoGame;
                            // no onResult call follows on this path.
                            result.canCelAndGotoGame();
                        }
                    }
                };
                DPUtils.showDialog(aty, dialogParams);
            }
        }else{
            DPLog.log("only support activity");
            onResult(context, null, null);
        }
    }

    @Override
    public void request(Context context, List<String> permList, int reqPermissionsCode, int reqAppsetActCode) {
        // The single list becomes the force list with an empty normal list, so all of its
        // permissions are required.
        request(context, permList, new ArrayList<String>(), reqPermissionsCode, reqAppsetActCode);
    }

    @Override
    public void onRequestPermissionsResult(final Context context, final int requestCode, String[] permissions, int[] grantResults) {
        // Callbacks for other request codes are left to their own requesters.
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
        // Splits the system's parallel arrays into granted and denied lists by grantResults[i].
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
            // Stays true only if no denied permission is in forcePermList. In that case the
            // optional denials are accepted and reported.
            boolean isAllNormalPerm = true;
            for(int i = 0; i< deniedList.size(); i++){
                if(this.forcePermList.contains(deniedList.get(i))){
                    isAllNormalPerm = false;
                    break;
                }
            }

            if(isAllNormalPerm){
                onResult(context, grantedList, deniedList);
            }else{
                // The force list is queried again from the current state, and only its rationale
                // flags choose between the two dialogs below.
                List<String> deniedForcePermList = DPUtils.queryPermissions(context, this.forcePermList, false);
                final Activity aty = (Activity)context;
                List<Boolean> notShowRequest = DPUtils.shouldRequestPermissionRationale(aty, deniedForcePermList);
                boolean mark = false;
                for(boolean b : notShowRequest){
                    if(b){
                        mark = true;
                        break;
                    }
                }

                // A force permission can still be requested. The dialog text, however, is built
                // from the rationale flags of every denied permission, so optional permissions can
                // appear in it.
                if(mark){//requestAgain
                    List<Boolean> allNotShowRequest = DPUtils.shouldRequestPermissionRationale(aty, deniedList);
                    List<String> rationaleList = new ArrayList<>();
                    for(int i=0; i<allNotShowRequest.size(); i++){
                        boolean b = allNotShowRequest.get(i);
                        if(b){
                            String perm = deniedList.get(i);
                            rationaleList.add(perm);
                        }
                    }

                    String message = result.showRequireContent(rationaleList);

                    DPDialogParams dialogParams = new DPDialogParams();
                    dialogParams.canCancel = true;
                    dialogParams.message = message;
                    dialogParams.cancelContent = "取消";
                    dialogParams.okContent = "确定";
                    dialogParams.clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE){//requestPermission
                                // Requests the full merged list again under the same code, so the
                                // answer comes back into this method.
                                DPUtils.requestPermissions((Activity) context, ChoiceForceWithDialogDPApi.this.allPermList, requestCode);
                            }else if(which == DialogInterface.BUTTON_NEGATIVE){//cancel->rst
                                result.canCelAndGotoGame();
                            }
                        }
                    };
                    DPUtils.showDialog(aty, dialogParams);
                }else{//gotoAppSetting
                    // The settings dialog receives the full denied list, including any optional
                    // permissions that were denied.
                    String message = result.showGotoSettingContent(deniedList);
                    DPDialogParams dialogParams = new DPDialogParams();
                    // This dialog cannot be dismissed and has no cancel label, so the settings
                    // screen is the only way forward. Its result arrives in onActivityResult.
                    dialogParams.canCancel = false;
                    dialogParams.message = message;
                    dialogParams.cancelContent = "";
                    dialogParams.okContent = "去设置";
                    dialogParams.clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE){
                                DPUtils.startAppSetting((Activity) context, false, reqAppsetActCode);
                            }
                        }
                    };
                    DPUtils.showDialog(aty, dialogParams);
                }
            }
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // The return from the settings screen ends the request, and onResult reads the permissions
        // again.
        if(requestCode == reqAppsetActCode){//appsettingForResult->rst
            onResult(context, null, null);
        }
    }

    @Override
    public void onResult(Context context, List<String> grantedList, List<String> deniedList) {
        // Null lists are rebuilt from allPermList, which must happen before the fields are cleared
        // below.
        if(grantedList == null){
            grantedList = DPUtils.queryPermissions(context, this.allPermList, true);
        }

        if(deniedList == null){
            deniedList = DPUtils.queryPermissions(context, this.allPermList, false);
        }

        // Clearing every field ends the request; any callback with the old codes is ignored
        // afterwards.
        this.forcePermList = null;
        this.normalPermList = null;
        this.allPermList = null;

        this.reqPermissionsCode = -1;
        this.reqAppsetActCode = -1;

        if(result != null){
            result.onResult(grantedList, deniedList);
            // Clearing the listener makes the outcome one-shot, so setResult is needed again
            // before the next request.
            result = null;
        }
    }
}
