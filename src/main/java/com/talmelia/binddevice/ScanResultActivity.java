/*
 * Shows the outcome of a device QR-code bind that the calling screen passes in as extras: a JSON
 * string under "result" and a flag under "isSaveSuccess". onCreate builds the add-kinship URL,
 * binds the views and listeners, then initDataAndSetViews sends the parsed JSON to either the
 * success or the failure handler. On success the device fields are parsed and stored through
 * SharedPreferencesUtil. In the failure branch for errorCode 126, the screen shows the device's
 * current user, and userId is stored so addKinship can post it from a background thread. The
 * result of that post comes back to the UI thread through the handler's messages.
 */
package com.talmelia.binddevice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.DeviceInfo;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanResultActivity extends CommonActivity implements
		View.OnClickListener {
	private TextView tv_title;
	private Button btn_confirm, btn_ad_kinship;
	private TextView tv_device_type;
	private FrameLayout k_header_iv_return;
	private TextView k_header_tv_title;
	private TextView tv_already_associated;
	/**
	 * Stays -1 unless the errorCode 126 failure branch reads "userId" from the response. That
	 * branch is the only one that shows the add-kinship button, so addKinship normally sends a
	 * real id.
	 */
	private int userId = -1;
	private TextView tv_serial_number;
	private LinearLayout ll_device_info;
	/**
	 * Built once in onCreate from the formatted URL resource, with the login token appended.
	 */
	private String add_kinship_in_bind_device_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_scan_result);
		String server = NetUtils.getServerUrl(getApplicationContext());
		add_kinship_in_bind_device_url = String.format(getResources()
				.getString(R.string.add_kinship_in_bind_device_url), server);
		String token = getToken();
		// A null token appends nothing, so the request goes to the bare URL.
		add_kinship_in_bind_device_url += (token == null ? "" : token);
		// initViews must run first, because setListeners and initDataAndSetViews both dereference
		// the view fields it fills.
		initViews();
		setListeners();
		initDataAndSetViews();

	}

	/**
	 * Needs a nested "deviceInfo" object. If it is missing, JSONException is caught and printed,
	 * which leaves the success icon on the title but the device fields untouched.
	 */
	private void handleAssociateSuccess(JSONObject result) {
		// 绑定成功要做的事
		Drawable drawable = getResources().getDrawable(
				R.drawable.alert_img_2);
		// setCompoundDrawables draws using the drawable's own bounds, so a 23dp square is set
		// first; without bounds the icon would not size properly.
		drawable.setBounds(0, 0 ,dipToPx(23),dipToPx(23));
		tv_title.setCompoundDrawables(drawable, null, null, null);
		tv_title.setCompoundDrawablePadding(dipToPx(7));
		try {
			JSONObject deviceInfo = result.getJSONObject("deviceInfo");
			DeviceInfo info = new DeviceInfo();
			// The opt* getters return 0 or an empty string for absent keys instead of throwing, so
			// a partial response still produces a DeviceInfo.
			info.dId = deviceInfo.optInt("id");
			info.dType = deviceInfo.optInt("type");
			info.dIsUpload = true;
			info.dTransMode = 2;
			info.dName = deviceInfo.optString("name");
			// The nickname is seeded from the same "name" key as the device name.
			info.dNickname = deviceInfo.optString("name");
			info.dDeviceImgUrl = deviceInfo.optString("imgUrl");
			info.dUserId = deviceInfo.optInt("userId");
			info.dIsDefault = deviceInfo.optInt("isDefault") != 0;
			info.dSerialNumber = deviceInfo.optString("serialNumber");
			info.dValidateDate = deviceInfo.optString("validateDate");
			info.dGuideUrl = deviceInfo.optString("guideUrl");
			info.dQRCodeUrl = deviceInfo.optString("twoDimensionalCode");

			KLog.p("绑定结果:" + result);
			tv_serial_number.setText(formatDeviceSerial(info.dSerialNumber));
			tv_device_type.setText(String.format(
					getResources().getString(R.string.scan_result_device_type),
					info.dName));
			SharedPreferencesUtil.save3GDeviceInfo(this, info);
			// After a successful bind only the confirm button shows, and it just closes the
			// screen.
			btn_confirm.setVisibility(View.VISIBLE);
			btn_ad_kinship.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null result means no usable scan payload. The title then shows a generic message and the
	 * device panel is hidden but keeps its space.
	 */
	private void handleAssociateFailed(JSONObject result) {
		// 绑定失败要做的事
		Drawable drawable = getResources().getDrawable(
				R.drawable.alert_img_1);
		drawable.setBounds(0, 0 ,dipToPx(23),dipToPx(23));
		tv_title.setCompoundDrawables(drawable, null, null, null);
		tv_title.setCompoundDrawablePadding(dipToPx(7));
		if (result == null) {
			tv_title.setText("未发现正确的二维码信息");
			ll_device_info.setVisibility(View.INVISIBLE);
			tv_already_associated.setVisibility(View.GONE);
			btn_confirm.setVisibility(View.VISIBLE);
			btn_ad_kinship.setVisibility(View.GONE);
		} else {
			KLog.print("绑定信息:" + result);
			// For errorCode 126 the panel is filled from the top-level keys nickname, userId,
			// serialNumber and model, and the confirm button is swapped for the add-kinship
			// button. Any other code hides the panel and uses "requestStatus" as the title.
			if (result.optInt("errorCode") == 126) {
				KLog.d(getClass().getName(), result.toString());
				String deviceUserNickname = result.optString("nickname");
				userId = result.optInt("userId");
				String serialNumber = result.optString("serialNumber");
				String deviceType = result.optString("model");

				tv_already_associated.setVisibility(View.VISIBLE);
				tv_already_associated
						.setText(String
								.format(getResources()
										.getString(
												R.string.scan_result_already_associated),
										deviceUserNickname));
				tv_device_type.setText(String.format(
						getResources().getString(
								R.string.scan_result_device_type), deviceType));
				// Unlike the success path, the serial is inserted as received, without the empty
				// check or uppercasing that formatDeviceSerial does.
				tv_serial_number.setText(getResources().getString(
						R.string.scan_result_serial_number, serialNumber));

				btn_confirm.setVisibility(View.GONE);
				btn_ad_kinship.setVisibility(View.VISIBLE);
			} else {
				ll_device_info.setVisibility(View.INVISIBLE);
				tv_title.setText(result.optString("requestStatus"));

				btn_confirm.setVisibility(View.VISIBLE);
				btn_ad_kinship.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A missing "isSaveSuccess" extra reads as false and goes to the failure handler. Malformed
	 * JSON is only logged, so neither handler runs and the layout keeps its defaults.
	 */
	private void initDataAndSetViews() {
		Intent intent = getIntent();
		// 是否拍摄二维码成功
		if (intent == null || intent.getExtras() == null) {
			KLog.d(getClass(), "拍摄二维码失败!必须携带扫描结果");
			handleAssociateFailed(null);
		} else {
			Bundle bundle = intent.getExtras();
			String result = bundle.getString("result");
			if (result == null) {
				handleAssociateFailed(null);
			} else {
				try {
					JSONObject resultJsonObject = new JSONObject(result);
					boolean isAssociateSuccess = bundle
							.getBoolean("isSaveSuccess");
					if (isAssociateSuccess) {
						handleAssociateSuccess(resultJsonObject);
					} else {
						handleAssociateFailed(resultJsonObject);
					}

				} catch (JSONException e) {
					KLog.d(getClass(), "从扫描页带回的json格式错误");
					e.printStackTrace();
				}
			}
		}
	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_device_info = (LinearLayout) findViewById(R.id.ll_device_info);
		tv_serial_number = (TextView) findViewById(R.id.tv_serial_number);
		tv_device_type = (TextView) findViewById(R.id.tv_device_type);
		tv_already_associated = (TextView) findViewById(R.id.tv_already_associated);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_ad_kinship = (Button) findViewById(R.id.btn_ad_kinship);
		k_header_iv_return = (FrameLayout) findViewById(R.id.k_header_iv_return);
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);

		k_header_tv_title.setText("扫描结果");

	}

	private void setListeners() {
		btn_confirm.setOnClickListener(this);
		k_header_iv_return.setOnClickListener(this);
		btn_ad_kinship.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirm and return share one case, so both just close the screen.
		case R.id.btn_confirm:
		case R.id.k_header_iv_return:
			onBackPressed();
			break;
		case R.id.btn_ad_kinship:
			addKinship();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Two local checks run before any network call. The friend-list check builds a bean holding
	 * only the fid, so List.contains depends on how FriendsDataBean defines equals. The second
	 * check stops users from adding themselves.
	 */
	private void addKinship() {
		FriendsDataBean friendsDataBean = new FriendsDataBean();
		friendsDataBean.setFid(userId + "");
		if (KApplication.getSelf().getAllFriendsList() != null && KApplication.getSelf().getAllFriendsList()
				.contains(friendsDataBean)) {
			Toast.makeText(this, "该用户已经是您的亲友，无需重复添加", Toast.LENGTH_SHORT)
					.show();
			return;

		}
		if (this.userId == LoginUtil.getCurrentUserId()) {
			Toast.makeText(this, "您不能添加自己为亲友", Toast.LENGTH_SHORT).show();
			return;
		}
		//正在加载中
		showProgress("正在添加...");
		// The blocking post runs on a plain thread. The message code starts at 2103 and is changed
		// to 2102 only when Util.isSuccessful accepts the response, so a failed or null response
		// still produces a message.
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("friendId", userId + "");
				JSONObject repsonse = Util.postInfo(
						add_kinship_in_bind_device_url, params, null, null,
						false);
				Message message = Message.obtain();
				message.what = 2103;
				if (Util.isSuccessful(repsonse)) {
					message.what =2102;

				}
				handler.sendMessage(message);
			};

		}.start();
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and can touch views. Both handled codes close the progress dialog
	 * opened in addKinship.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 2102:
				closeProgressDialog();
				Toast.makeText(ScanResultActivity.this, "添加亲友成功，您现在可以在亲友列表中查看该亲友数据",
						Toast.LENGTH_SHORT).show();
				break;
			case 2103:
				closeProgressDialog();
				Toast.makeText(ScanResultActivity.this, "添加亲友失败，请稍候重试",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Returns "" for a null or empty serial. Otherwise the serial is uppercased before formatting,
	 * so "ab12cd" is shown as "AB12CD" inside the resource text.
	 */
	private String formatDeviceSerial(String serialNumber) {
		if (serialNumber == null || TextUtils.isEmpty(serialNumber)) {
			return "";
		}
		return String.format(getResources().getString(
				R.string.scan_result_serial_number), serialNumber
				.toUpperCase());
	}
}
