// Stand-in for the permission helper library's invisible host screen: it asks the system for the
// permissions of one request (or opens the settings page) and hands the answer back.
package com.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import java.util.List;

public class PermissionActivity extends Activity {
	private static final int CODE_REQUEST = 1;
	private static final int CODE_SETTING = 2;

	private static PermissionRequest pendingRequest;
	private static Setting pendingSetting;

	private PermissionRequest request;
	private Setting setting;

	static void request(PermissionRequest request) {
		pendingRequest = request;
		launch(request.context);
	}

	static void openSetting(Setting setting) {
		pendingSetting = setting;
		launch(setting.context);
	}

	private static void launch(Context context) {
		Intent intent = new Intent(context, PermissionActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		request = pendingRequest;
		setting = pendingSetting;
		pendingRequest = null;
		pendingSetting = null;
		if (setting != null) {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", getPackageName(), null));
			startActivityForResult(intent, CODE_SETTING);
		} else if (request != null) {
			final List<String> refused = request.deniedPermissions();
			boolean explain = false;
			for (String permission : refused) {
				explain |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
			}
			if (explain && request.rationale != null) {
				request.rationale.showRationale(this, refused, new Runnable() {
					@Override
					public void run() {
						ask(refused);
					}
				}, new Runnable() {
					@Override
					public void run() {
						finishWithAnswer();
					}
				});
			} else {
				ask(refused);
			}
		} else {
			finish();
		}
	}

	private void ask(List<String> refused) {
		ActivityCompat.requestPermissions(this, refused.toArray(new String[refused.size()]), CODE_REQUEST);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == CODE_REQUEST) {
			finishWithAnswer();
		}
	}

	private void finishWithAnswer() {
		finish();
		if (request != null) {
			request.dispatch(request.deniedPermissions());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CODE_SETTING) {
			finish();
			if (setting.comeback != null) {
				setting.comeback.onAction();
			}
		}
	}
}
