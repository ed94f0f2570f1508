/*
 * Runs one runtime-permission request in which only the "force" permissions are required and the
 * "normal" ones are optional, without dialogs. request merges both lists into allPermList and asks
 * the system for all of them. onRequestPermissionsResult ends the request when only optional
 * permissions were denied. If a force permission was denied, it asks again or sends the user to
 * app settings, depending on the rationale flags of the force permissions. onActivityResult ends
 * the request after settings, and onResult resolves missing lists, clears every field and calls
 * the listener once.
 */
package com.lanveria.androidchange.AndroidM.DynamicPermissions.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lanveria.androidchange.AndroidM.DynamicPermissions.DPLog;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.DPUtils;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.api.DPApi;

import java.util.ArrayList;
import java.util.List;

public class ChoiceForceNotDialogDPApi implements DPApi{

    /**
     * Both codes are -1 while idle and are reset by onResult, so callbacks that arrive after
     * completion do not match.
     */
    private int reqPermissionsCode = -1;
    private int reqAppsetActCode = -1;

    /**
     * Denials in this list keep the request going; the request branches test membership in it.
     */
    private List<String> forcePermList = null;
    private List<String> normalPermList = null;
    /**
     * Force and normal permissions together, with the force ones first. It is the list passed to
     * every system request and used to compute the outcome.
     */
    private List<String> allPermList = null;

    /**
     * One-shot listener, cleared once it has been called.
     */
    private Result result;

    public void setResult(Result result) {
        this.result = result;
    }

    public interface Result{
        void onResult(List<String> grantedList, List<String> deniedList);
    }


    @Override
    public void request(Context context, List<String> forcePermList, List<String> normalPermList, int reqPermissionsCode, int reqAppsetActCode) {
        this.forcePermList = forcePermList;
        this.normalPermList = normalPermList;
        this.reqPermissionsCode = reqPermissionsCode;
        this.reqAppsetActCode = reqAppsetActCode;

        // A fresh list is built so that the caller's lists are not changed by the merge.
        this.allPermList = new ArrayList<>();
        this.allPermList.addAll(this.forcePermList);
        this.allPermList.addAll(this.normalPermList);

        List<String> deniedList = DPUtils.queryPermissions(context, this.allPermList, false);
        // If nothing is denied, every permission is reported as granted without a system call.
        if(deniedList.size() == 0){
            onResult(context, allPermList, new ArrayList<String>());
            return;
        }

        if(context instanceof Activity){
            DPUtils.requestPermissions((Activity) context, allPermList, reqPermissionsCode);
        }else{
            DPLog.log("only support activity");
            // Nulls make onResult read both lists from the current permission state.
            onResult(context, null, null);
        }
    }

    @Override
    public void request(Context context, List<String> permList, int reqPermissionsCode, int reqAppsetActCode) {
        // The given list becomes the force list and the normal list is empty, so every permission
        // is treated as required.
        request(context, permList, new ArrayList<String>(), reqPermissionsCode, reqAppsetActCode);
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying another request code are not for this request.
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
        // Reads the parallel arrays: permissions[i] is granted only when grantResults[i] equals
        // PERMISSION_GRANTED.
        for(int i=0; i<permissions.length; i++){
            String perm = permissions[i];
            int grantResult = grantResults[i];
            if(grantResult == PackageManager.PERMISSION_GRANTED){
                grantedList.add(perm);
            }else{
                deniedList.add(perm);
            }
        }

        if(!deniedList.isEmpty()){
            // For example, with force [CAMERA] and normal [CONTACTS], a denial of only CONTACTS
            // keeps this true and the request ends. A denial of CAMERA sets it to false.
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
                // The force list is queried again from the current state, so only the required
                // permissions decide between asking again and opening settings.
                List<String> deniedForcePermList = DPUtils.queryPermissions(context, this.forcePermList, false);
                // Requires that the Activity used by request is passed in again here.
                Activity aty = (Activity)context;
                List<Boolean> notShowRequest = DPUtils.shouldRequestPermissionRationale(aty, deniedForcePermList);

                boolean mark = false;
                for(boolean b : notShowRequest){
                    if(b){
                        mark = true;
                        break;
                    }
                }

                // Any denied force permission with its rationale flag set leads to a new request
                // for the full merged list under the same code.
                if(mark){//requestAgain
                    DPUtils.requestPermissions(aty, this.allPermList, requestCode);
                }else{//gotoAppSetting
                    // No denied force permission has a rationale flag, so the app settings screen
                    // opens, and its result arrives in onActivityResult.
                    DPUtils.startAppSetting(aty, false, reqAppsetActCode);
                }
            }
        }else{
            onResult(context, grantedList, deniedList);
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if(requestCode == reqAppsetActCode){//appsettingForResult->rst
            onResult(context, null, null);
        }
    }

    @Override
    public void onResult(Context context, List<String> grantedList, List<String> deniedList) {
        // A null list is rebuilt from allPermList, so this must run before allPermList is cleared
        // below.
        if(grantedList == null){
            grantedList = DPUtils.queryPermissions(context, this.allPermList, true);
        }

        if(deniedList == null){
            deniedList = DPUtils.queryPermissions(context, this.allPermList, false);
        }

        // Resetting every field ends the request and makes any later callback with the old codes
        // fall through the checks.
        this.forcePermList = null;
        this.normalPermList = null;
        this.allPermList = null;

        this.reqPermissionsCode = -1;
        this.reqAppsetActCode = -1;

        if(result != null){
            result.onResult(grantedList, deniedList);
            result = null;
        }
    }
}
