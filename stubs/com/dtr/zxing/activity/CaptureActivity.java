// Stand-in for the camera QR scanner: there is no camera here, so the scanned text comes in the
// Intent (extra EXTRA_SCANNED_TEXT, put there by the run or test). A TV code goes to
// TVScanResultActivity as "TVInfo"; a device code (its serial number) is bound on the server and the
// reply goes to ScanResultActivity as "result" and "isSaveSuccess".
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.bean.DeviceInfo;
import com.talmelia.binddevice.ScanResultActivity;
import com.talmelia.binddevice.TVScanResultActivity;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.Util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CaptureActivity extends Activity {
	/** The text the camera would have read from the QR code. */
	public static final String EXTRA_SCANNED_TEXT = "scanned_text";

	/** What the scan is for, passed as extra "scanIntent"; none means a device code. */
	public enum ScanIntent {
		TV_QR
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		final String text = intent.getStringExtra(EXTRA_SCANNED_TEXT);
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(this, "未扫描到二维码", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (intent.getSerializableExtra("scanIntent") == ScanIntent.TV_QR) {
			Intent result = new Intent(this, TVScanResultActivity.class);
			result.putExtra("TVInfo", text);
			startActivity(result);
			finish();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String url = NetUtils.getServiceUrl(CaptureActivity.this, R.string.bind_device_url, true);
				DeviceInfo device = new DeviceInfo();
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "2");
				params.put("serialNumber", text);
				params.put("model", device.dModel);
				params.put("system", device.dOSType + "");
				final JSONObject json = Util.postInfo(url, params, null, null, false);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent result = new Intent(CaptureActivity.this, ScanResultActivity.class);
						if (json != null) {
							result.putExtra("result", json.toString());
							result.putExtra("isSaveSuccess", Util.isSuccessful(json));
						}
						startActivity(result);
						finish();
					}
				});
			}
		}.start();
	}
}
