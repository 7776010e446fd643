package com.zenvitor.videocut;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One spinning "please wait" dialog for the whole app. Showing it again replaces the one on
 * screen; closing it when none shows does nothing.
 */
public class PDUtils {
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String message) {
        closeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    public static void closeProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
