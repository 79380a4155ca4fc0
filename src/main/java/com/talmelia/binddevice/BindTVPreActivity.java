/*
 * Shows a start screen for binding a TV device, and opens the QR scanner in TV mode once camera
 * access is available. The continue button checks the camera permission on API 23 and above. If it
 * is granted, the button launches the scanner and closes this screen. Otherwise it starts a
 * runtime request whose granted callback launches the scanner. A permanent denial leads to a
 * dialog that sends the user to system settings, and coming back from settings repeats the
 * request; any other denial closes the screen.
 */
package com.talmelia.binddevice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.dtr.zxing.activity.CaptureActivity;
import com.permission.AndPermission;
import com.permission.Permission;

import java.util.List;

public class BindTVPreActivity extends CommonActivity implements OnClickListener {
	private TextView k_header_tv_title;
	private View btn_continue;
	private View k_header_iv_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_bind_tv_pre);
		initViews();
	}
	private void initViews() {
		k_header_tv_title=(TextView) findViewById(R.id.k_header_tv_title);
		k_header_tv_title.setText("开始绑定");
		btn_continue=findViewById(R.id.btn_continue);
		k_header_iv_return=findViewById(R.id.k_header_iv_return);
		btn_continue.setOnClickListener(this);
		k_header_iv_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_continue:
			// Below API 23 camera access is granted at install time, so that branch opens the
			// scanner without asking.
			if (Build.VERSION.SDK_INT >= 23) {
				if (ActivityCompat.checkSelfPermission(getApplicationContext(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
					jumpToQRCode();

				} else {
					requestPermission("android.permission.CAMERA");
					// Returning here skips the finish() below, so the activity stays alive to
					// receive the permission callbacks.
					return;
				}
			} else {
				jumpToQRCode();
			}
			// The screen is finished right after the scanner starts, so backing out of the scanner
			// does not return here.
			finish();
			break;
		case R.id.k_header_iv_return:
			finish();
			break;
		default:
			break;
		}
	}
	public void jumpToQRCode() {
		Intent i=new Intent(BindTVPreActivity.this,CaptureActivity.class);
		// The launch is tagged with the TV_QR value under the "scanIntent" key, which is the only
		// extra this screen passes to CaptureActivity.
		i.putExtra("scanIntent", CaptureActivity.ScanIntent.TV_QR);
		startActivity(i);
	}

	/**
	 * The granted callback only launches the scanner; unlike the button path, it does not finish
	 * this screen.
	 */
	private void requestPermission(final String... permissions) {
        AndPermission.with(getApplicationContext())
                .runtime()
                .permission(permissions)
                .onGranted(permissions1 -> jumpToQRCode())
                .onDenied(permissions12 -> {
                	// When the denial is marked as permanent, asking again would not bring the
                	// prompt back, so the user is pointed to the settings dialog instead.
                	if (AndPermission.hasAlwaysDeniedPermission(context, permissions12)) {
						showSettingDialog(context, permissions12);
					}else {
						finish();
					}
                }).start();
    }

	private void showSettingDialog(Context context, final List<String> permissions) {
		List<String> permissionNames = Permission.transformText(context, permissions);
		String message = context.getString(R.string.message_permission_always_failed,
				TextUtils.join("\n", permissionNames));

		// The dialog is not cancelable, so the user must pick settings, which leads to
		// setPermission, or cancel, which closes the screen.
		new AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.title_dialog).setMessage(message)
				.setPositiveButton(R.string.setting, (dialog, which) -> setPermission())
				.setNegativeButton(R.string.cancel, (dialog, which) -> finish())
				.show();
	}
	private void setPermission() {
		AndPermission.with(this)
				.runtime()
				.setting()
                .onComeback(() -> {
                    // The request is only repeated on API 23 and above, the same gate the continue
                    // button uses.
                    if (Build.VERSION.SDK_INT >= 23) {
                        requestPermission("android.permission.CAMERA");
                    }
                })
				.start();
	}
}
