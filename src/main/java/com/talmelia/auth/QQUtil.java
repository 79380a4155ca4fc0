/*
 * Two static helpers. dismissDialog closes the shared progress dialog if it is showing and always
 * clears the reference. toastMessage posts a short toast onto the activity's UI thread, so it can
 * be called from any thread.
 */
package com.talmelia.auth;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

/**
 * QQ 授权的辅助方法：关闭进度框、提示消息
 */
public class QQUtil {

	private static Dialog mProgressDialog;

	public static void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	public static void toastMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
