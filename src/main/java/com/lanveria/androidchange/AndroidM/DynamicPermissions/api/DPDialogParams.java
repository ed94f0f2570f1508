/*
 * Plain holder of the texts, cancel flag and click listener that DPUtils.showDialog reads.
 */
package com.lanveria.androidchange.AndroidM.DynamicPermissions.api;

import android.content.DialogInterface;

public class DPDialogParams {
    public boolean canCancel;
    public String message;
    public String cancelContent;
    public String okContent;
    public DialogInterface.OnClickListener clickListener;
}
