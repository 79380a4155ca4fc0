/*
 * Confirms binding a TV, or offers to unbind the TV already stored. onCreate takes the TV from a
 * "TVInfo" JSON extra when present and parseable, and otherwise from the DeviceInfo held by
 * SharedPreferencesUtil. initViews then chooses bind or unbind mode from that source and the type.
 * Both actions post tvMac and type to a service URL inside an AsyncTask. On success they rewrite
 * the bound-TV fields of the stored DeviceInfo, open AssociateDeviceActivity and finish.
 */
package com.talmelia.binddevice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.bean.DeviceInfo;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TVScanResultActivity extends CommonActivity implements
		View.OnClickListener {
	private View k_header_iv_return;
	private TextView k_header_tv_title;
	private TextView tv_title;
	private ImageView iv_device_icon;
	private TextView tv_device_type;
	private TextView tv_device_mac;
	private View btn_continue;
	private View btn_cancel_bind;
	private TextView tv_bind_tips;
	private String tvMac;
	private int tvType;
	/**
	 * Set only when the "TVInfo" extra parses. It decides both where the TV data comes from and
	 * which mode the screen opens in.
	 */
	private boolean isFromQRScan = false;
	private String bind_tv_url;
	private String unbind_tv_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_bind_tv_scan_result);
		Intent intent = getIntent();
		if (intent != null) {
			String TVDataJsonStr = intent.getStringExtra("TVInfo");
			if (!TextUtils.isEmpty(TVDataJsonStr)) {
				JSONObject TVJsonObject;
				try {
					TVJsonObject = new JSONObject(TVDataJsonStr);
					tvMac = TVJsonObject.optString("tvMac");
					// A missing type becomes -1, the same value unbindTV stores to mark that no TV
					// is bound.
					tvType = TVJsonObject.optInt("type", -1);
					isFromQRScan = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Also reached when the extra is present but is malformed JSON.
		if (!isFromQRScan) {
			DeviceInfo info = SharedPreferencesUtil.getDeviceInfo(this);
			tvMac = info.dbindedTVMac;
			tvType = info.dbindedTVType;
		}

		initViews();
	}

	private void initViews() {
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		k_header_iv_return = findViewById(R.id.k_header_iv_return);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_device_icon = (ImageView) findViewById(R.id.iv_device_icon);
		tv_device_type = (TextView) findViewById(R.id.tv_device_type);
		tv_device_mac = (TextView) findViewById(R.id.tv_device_mac);
		btn_continue = findViewById(R.id.btn_continue);
		btn_cancel_bind = findViewById(R.id.btn_cancel_bind);
		tv_bind_tips = (TextView) findViewById(R.id.tv_bind_tips);

		// Example: a scan carrying type 0 sets isFromQRScan, so the screen opens in bind mode even
		// if a TV is already stored. Opening without the extra, with a stored type of 0, gives
		// unbind mode; a stored type of -1 gives bind mode.
		if (tvType > -1 && (!isFromQRScan)) {
			k_header_tv_title.setText("已绑定TV");
			btn_cancel_bind.setVisibility(View.VISIBLE);
			btn_continue.setVisibility(View.GONE);
			tv_bind_tips.setVisibility(View.INVISIBLE);
		} else {
			k_header_tv_title.setText("确认绑定");
			btn_cancel_bind.setVisibility(View.GONE);
			btn_continue.setVisibility(View.VISIBLE);
			tv_bind_tips.setVisibility(View.VISIBLE);
		}
		// 设置tv类型
		if (tvType == 0) {
			tv_title.setText("智能电视：");
			iv_device_icon.setImageResource(R.drawable.k_tv_icon);
			tv_device_type.setText("智能电视");
		}
		tv_device_mac.setText(tvMac);

		btn_continue.setOnClickListener(this);
		btn_cancel_bind.setOnClickListener(this);
		k_header_iv_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_continue:
			bindTV();
			break;
		case R.id.btn_cancel_bind:
			unbindTV();
			break;
		case R.id.k_header_iv_return:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * The network call runs only after the user confirms in the dialog. The URL is resolved again
	 * on each call.
	 */
	private void unbindTV() {
		unbind_tv_url = NetUtils.getServiceUrl(this, R.string.unbind_tv_url,
				true);
		new AlertDialog.Builder(this)
				.setTitle("解绑TV")
				.setMessage("确定要解绑TV吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The argument passed to execute is not read by doInBackground.
						new AsyncTask<Object, Void, JSONObject>() {
							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								showProgress("正在解绑");
							}

							@Override
							protected void onPostExecute(JSONObject result) {
								super.onPostExecute(result);
								closeProgressDialog();
								// Clearing the stored MAC and setting the type to -1 means a later
								// open from stored data fails the tvType > -1 check and shows bind
								// mode.
								if (NetUtils.isSuccessful(result)) {
									DeviceInfo info = SharedPreferencesUtil
											.getDeviceInfo(TVScanResultActivity.this);
									info.dbindedTVMac = null;
									info.dbindedTVType = -1;
									SharedPreferencesUtil.saveDeviceInfo(
											TVScanResultActivity.this, info,
											true);
									Toast.makeText(TVScanResultActivity.this,
											"解绑成功", Toast.LENGTH_SHORT).show();
									startActivity(new Intent(
											TVScanResultActivity.this,
											AssociateDeviceActivity.class));
									finish();
								} else {
									Toast.makeText(TVScanResultActivity.this,
											"解绑失败，请稍候重试",
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							protected JSONObject doInBackground(
									Object... params) {
								HashMap<String, String> keyValues = new HashMap<String, String>();
								keyValues.put("tvMac", tvMac);
								keyValues.put("type", tvType + "");
								JSONObject result = NetUtils.postInfo(
										unbind_tv_url, keyValues, null, null,
										true);
								return result;
							}
						}.execute(0);
					}
				}).setNegativeButton("取消", null).show();

	}

	/**
	 * Unlike unbinding, no confirmation dialog is shown; the request starts at once.
	 */
	private void bindTV() {
		bind_tv_url = NetUtils
				.getServiceUrl(this, R.string.bind_tv_url, true);
		new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress("正在绑定…");
			}

			@Override
			protected void onPostExecute(JSONObject bindResult) {
				super.onPostExecute(bindResult);
				if (NetUtils.isSuccessful(bindResult)) {
					// 将绑定设备保存到本地
					DeviceInfo info = SharedPreferencesUtil
							.getDeviceInfo(TVScanResultActivity.this);
					info.dbindedTVMac = tvMac;
					info.dbindedTVType = tvType;
					SharedPreferencesUtil.saveDeviceInfo(
							TVScanResultActivity.this, info, true);
					startActivity(new Intent(TVScanResultActivity.this,
							AssociateDeviceActivity.class));
					finish();
				} else {
					Toast.makeText(TVScanResultActivity.this, "绑定失败，请稍候重试",
							Toast.LENGTH_SHORT).show();
				}
				// The dialog is closed after startActivity and finish on success, or after the
				// toast on failure. unbindTV closes it before either.
				closeProgressDialog();
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				HashMap<String, String> keyValues = new HashMap<String, String>();
				keyValues.put("tvMac", tvMac);
				keyValues.put("type", tvType + "");
				JSONObject result = NetUtils.postInfo(bind_tv_url, keyValues,
						null, null, true);
				return result;
			}

		}.execute();

	}
}
