/*
 * Shows long toasts and a single shared, non-cancelable progress dialog kept in a static field.
 * showProgress dismisses any previous dialog first, and the dialog stays until closeProgressDialog
 * is called.
 */
package com.talmelia.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class ShowHintUtil {

    protected static ProgressDialog progressDlg;

    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showToast(int strId, Context context) {
        Toast.makeText(context, strId, Toast.LENGTH_LONG).show();
    }

    public static void closeProgressDialog() {
        if (progressDlg != null) {
            progressDlg.dismiss();
            // Clearing the field makes repeated calls do nothing.
            progressDlg = null;
        }
    }

    public static void showProgress(String hintString, Context context) {
        closeProgressDialog();
        progressDlg = new ProgressDialog(context);
        progressDlg.setMessage(hintString);
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(false);
        progressDlg.show();
    }

}
