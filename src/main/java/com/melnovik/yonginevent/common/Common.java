/*
 * Holds the ad insertion index and a single app-wide progress dialog kept in a static field.
 */
package com.melnovik.yonginevent.common;

import android.app.ProgressDialog;
import android.content.Context;

public class Common {

    private static ProgressDialog progressDialog;
    public final static int ADINDEX1 = 3;
    public final static int ADINDEX2 = 7;

    public static void showProgressDialog(Context context) {
        // Dismisses any dialog still showing, so only one is ever held.
        if(progressDialog != null) {
            dismissProgressDialog();
        }

        // Indeterminate and not cancelable; it stays until dismissProgressDialog runs.
        progressDialog = ProgressDialog.show(context, null, "잠시 기다려 주세요 :)", true, false);
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes repeated dismiss calls do nothing.
            progressDialog = null;
        }
    }
}
