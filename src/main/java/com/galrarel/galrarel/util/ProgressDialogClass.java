package com.galrarel.galrarel.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one "please wait" dialog shown while a request is running.
 */
public class ProgressDialogClass {

    private static ProgressDialog progressDialog;

    /**
     * Shows the message in the shared dialog, replacing one that is still up.
     */
    public static void showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
