/*
 * Runs one runtime-permission request that keeps asking until every listed permission is granted,
 * with no explanatory dialog. request stores the list and request codes, then either reports at
 * once (nothing denied, or a non-Activity context) or asks the system for the permissions.
 * onRequestPermissionsResult either asks again or opens the app settings screen while anything is
 * still denied. onActivityResult turns the return from settings into a final result. onResult is
 * the single exit: it fills in missing lists from the current permission state, clears the shared
 * fields and calls the Result callback once.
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

public class AllForceNotDialogDPApi implements DPApi{

    /**
     * Both codes stay -1 while no request is running and go back to -1 in onResult, so callbacks
     * that arrive after the request has finished no longer match.
     */
    private int reqPermissionsCode = -1;
    private int reqAppsetActCode = -1;

    /**
     * The permissions being requested; onResult reads it to recompute the outcome, so it must be
     * set before onResult runs.
     */
    private List<String> permList = null;

    /**
     * One-shot listener: onResult clears it after calling it, so setResult has to be called again
     * before every request.
     */
    private Result result;

    public void setResult(Result result) {
        this.result = result;
    }

    public interface Result{
        void onResult(List<String> grantedList, List<String> deniedList);
    }


    @Override
    public void request(Context context, List<String> permList, int reqPermissionsCode, int reqAppsetActCode) {
        // The fields are stored first because the early-return paths below go through onResult,
        // which reads permList.
        this.permList = permList;
        this.reqPermissionsCode = reqPermissionsCode;
        this.reqAppsetActCode = reqAppsetActCode;

        List<String> deniedList = DPUtils.queryPermissions(context, this.permList, false);
        // Nothing is denied, so the whole list is reported as granted without involving the
        // system.
        if(deniedList.size() == 0){
            onResult(context, permList, new ArrayList<String>());
            return;
        }

        if(context instanceof Activity){
            DPUtils.requestPermissions((Activity) context, permList, reqPermissionsCode);
        }else{
            // Passing nulls makes onResult take both lists from the current permission state.
            DPLog.log("only support activity");
            onResult(context, null, null);
        }
    }

    @Override
    public void request(Context context, List<String> allPermList, List<String> forcePermList, int reqPermissionsCode, int reqAppsetActCode) {
        // The force list is appended to the caller's own allPermList, which changes that list;
        // every permission is then treated as required.
        allPermList.addAll(forcePermList);
        request(context, allPermList, reqPermissionsCode, reqAppsetActCode);
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {

        // Results for other request codes belong to other requesters and are ignored.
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
        // The arrays are read in parallel: permissions [CAMERA, LOCATION] with results [GRANTED,
        // DENIED] give granted [CAMERA] and denied [LOCATION].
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
            // This cast assumes that request was called with an Activity, which is the only path
            // that reaches the system request.
            Activity aty = (Activity)context;
            List<Boolean> notShowRequest = DPUtils.shouldRequestPermissionRationale(aty, deniedList);

            boolean mark = false;
            // If any denied permission returns true from the rationale check, the whole stored
            // list is requested again; if all return false, the user is sent to the app settings
            // screen.
            for(boolean b : notShowRequest){
                if(b){
                    mark = true;
                    break;
                }
            }

            if(mark){//requestAgain
                DPUtils.requestPermissions(aty, this.permList, requestCode);
            }else{//gotoAppSetting
                // The outcome of this branch is delivered later through onActivityResult with
                // reqAppsetActCode.
                DPUtils.startAppSetting(aty, false, reqAppsetActCode);
            }
        }else{
            onResult(context, grantedList, deniedList);
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Coming back from settings ends the request, whatever the user did there, and the state
        // is read fresh in onResult.
        if(requestCode == reqAppsetActCode){//appsettingForResult->rst
            onResult(context, null, null);
        }
    }

    @Override
    public void onResult(Context context, List<String> grantedList, List<String> deniedList) {
        // A null list means the caller did not compute it, so it is rebuilt from permList, with
        // the flag selecting the granted or the denied set.
        if(grantedList == null){
            grantedList = DPUtils.queryPermissions(context, this.permList, true);
        }

        if(deniedList == null){
            deniedList = DPUtils.queryPermissions(context, this.permList, false);
        }

        // Resetting here ends the request, so late callbacks carrying the old codes fall through
        // the checks above.
        this.permList = null;
        this.reqPermissionsCode = -1;
        this.reqAppsetActCode = -1;

        if(result != null){
            result.onResult(grantedList, deniedList);
            result = null;
        }
    }
}
