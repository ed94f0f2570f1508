package com.lanveria.androidchange.AndroidM.DynamicPermissions.api;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * One way of asking for runtime permissions. The caller activity hands on its
 * onRequestPermissionsResult and onActivityResult; onResult ends the flow.
 */
public interface DPApi {
    /**
     * reqPermissionsCode tags the system permission request and reqAppsetActCode the app settings
     * screen, so each result can be routed back.
     */
    void request(Context context, List<String> permList, int reqPermissionsCode, int reqAppsetActCode);

    void request(Context context, List<String> firstPermList, List<String> secondPermList, int reqPermissionsCode, int reqAppsetActCode);

    void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void onResult(Context context, List<String> grantedList, List<String> deniedList);
}
