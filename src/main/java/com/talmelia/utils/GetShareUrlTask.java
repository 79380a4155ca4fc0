/*
 * An AsyncTask that can wrap its background step in a non-cancelable, indeterminate progress
 * dialog: the dialog is shown in onPreExecute and dismissed in onPostExecute, both on the UI
 * thread. The constructor only stores the context, url and flag; the caller starts the work with
 * execute.
 */
package com.talmelia.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.talmelia.R;

public class GetShareUrlTask extends AsyncTask<Void, Void, String> {

	private ProgressDialog pBar;
	private Context context;
	private String url = "";
	/**
	 * isShowLoad gates both creating and dismissing pBar, so pBar is only touched when it was
	 * created.
	 */
	private boolean isShowLoad;

	public GetShareUrlTask(Context ctx, String url, boolean isShowLoad) {
		context = ctx;
		this.url = url;
		this.isShowLoad = isShowLoad;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if (isShowLoad) {
				pBar = new ProgressDialog(context);
				pBar.setMessage(context.getResources().getString(
						R.string.getshareurltask_are_available_please_wait));
				pBar.setIndeterminate(true);
				pBar.setCancelable(false);
				pBar.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			if (TextUtils.isEmpty(null)) {
				return null;
			} else {
				return "";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			if (isShowLoad) {
				pBar.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
