/*
 * Keeps the locally stored associated-device record in step with the server, once per intent and
 * only when the user is logged in and the network is available. Both URLs are built once in
 * onCreate, with the token read at that moment. A stored type below zero or equal to 2 pulls the
 * server's device record and saves it. If the server has none, a local record of type 2 is deleted
 * instead. Any other type uploads the local record if it isn't marked uploaded yet, then saves the
 * server's reply.
 */
package com.talmelia.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.DeviceInfo;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SyncDeviceAssociateInfo extends IntentService {

	private String get_device_info_url;
	private String bind_device_url;
	private static KLog kLog = KLog.getLog(SyncDeviceAssociateInfo.class);

	public SyncDeviceAssociateInfo() {
		super("com.talmelia.services.SyncDeviceAssociateInfo");
		kLog.d("设备关联信息同步服务启动");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		String server = NetUtils.getServerUrl(this);
		get_device_info_url = String.format(
				getResources().getString(R.string.get_device_info_url), server);
		bind_device_url = String.format(
				getResources().getString(R.string.bind_device_url), server);
		String token = CommonActivity.getToken();
		// A null token appends nothing, so the request goes out with the resource URL alone.
		get_device_info_url += (token == null ? "" : token);
		bind_device_url += (token == null ? "" : token);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		KApplication application = KApplication.getSelf();
		Context context = getApplicationContext();

		if (application.isLogin()) {
			if (Util.getNetworkIsAvailable(context)) {
				DeviceInfo dInfo = SharedPreferencesUtil.getDeviceInfo(context);

				// Types below zero and type 2 take the download path. Other types reach the upload
				// branch, and only when dIsUpload is false.
				if (dInfo.dType < 0 || dInfo.dType == 2) {
					try {
						// 获取服务器的设备信息
						JSONObject json = Util.getContent(get_device_info_url);

						if (Util.isSuccessful(json)) {

							JSONObject jDeviceInfo = json
									.optJSONObject("deviceInfo");

							kLog.d("服务器存在设备信息：" + jDeviceInfo);

							if (jDeviceInfo != null) {

								int type = jDeviceInfo.optInt("type");
								int system = jDeviceInfo.optInt("system");
								// && binds tighter than ||, so this returns when type is 1 without
								// Bluetooth 4 support, or when system is 1 and type is 0 or 1. For
								// example, type 1 with system 0 on a Bluetooth 4 phone falls
								// through and is saved.
								if ((type == 1 && !Util.isSupportBluetooth4(context))
										|| system == 1
										&& (type == 0 || type == 1)) { // 手机不支持蓝牙4.0，或数据来源于iOS端
									kLog.d("手机不支持蓝牙4.0或数据来源于IOS端");
									return;
								}

								DeviceInfo dInfoUpdate = new DeviceInfo();

								dInfoUpdate.dType = type;
								dInfoUpdate.dName = jDeviceInfo
										.optString("name");
								dInfoUpdate.dModel = jDeviceInfo
										.optString("model");
								dInfoUpdate.dImgUrl = jDeviceInfo
										.optString("imgUrl");
								dInfoUpdate.dSerialNumber = jDeviceInfo
										.optString("serialNumber");
								dInfoUpdate.dIsDefault = jDeviceInfo
										.optInt("isDefault") == 1;
								// The record came from the server, so it is marked uploaded to
								// keep the upload branch from posting it back.
								dInfoUpdate.dIsUpload = true;
								dInfoUpdate.dGuideUrl = jDeviceInfo
										.optString("guideUrl");
								dInfoUpdate.dQRCodeUrl = jDeviceInfo
										.optString("twoDimensionalCode");
								dInfoUpdate.dValidateDate = jDeviceInfo
										.optString("validateDate");
								dInfoUpdate.dbindedTVMac = jDeviceInfo
										.optString("bindedTV");

								// Unlike the opt calls above, getInt throws when tvType is missing
								// or not a number; that case is caught and stored as -1.
								try {
									dInfoUpdate.dbindedTVType = jDeviceInfo
											.getInt("tvType");
								} catch (Exception e) {
									e.printStackTrace();
									dInfoUpdate.dbindedTVType = -1;
								}

								SharedPreferencesUtil.saveDeviceInfo(context,
										dInfoUpdate, true);

							} else if (dInfo.dType == 2) {

								// 服务器无设备信息时删除本地类型为2的设备信息
								SharedPreferencesUtil
										.deleteDeviceInfo(context);

							}

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (!dInfo.dIsUpload) { // 上传数据到服务器

					// Numeric fields are sent as decimal strings; dType 1 becomes "1".
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("type", dInfo.dType + "");
					paramsMap.put("serialNumber", dInfo.dSerialNumber);
					paramsMap.put("model", dInfo.dModel);
					paramsMap.put("system", dInfo.dOSType + "");

					JSONObject json = Util.postInfo(bind_device_url, paramsMap,
							null, null, false);

					if (Util.isSuccessful(json)) {

						// This is set before the reply is parsed, so a successful reply without
						// deviceInfo still saves the local record as uploaded, and it won't be
						// posted again.
						dInfo.dIsUpload = true;

						JSONObject deviceInfo = json
								.optJSONObject("deviceInfo");

						if (deviceInfo != null) {
							dInfo.dId = deviceInfo.optInt("id");
							dInfo.dName = deviceInfo.optString("name");
							dInfo.dImgUrl = deviceInfo.optString("imgUrl");
							dInfo.dModel = deviceInfo.optString("model");
							dInfo.dType = deviceInfo.optInt("type");
							dInfo.dUserId = deviceInfo.optInt("userId");
							dInfo.dIsDefault = deviceInfo.optInt("isDefault") != 0;
							dInfo.dSerialNumber = deviceInfo
									.optString("serialNumber");
							dInfo.dGuideUrl = deviceInfo.optString("guideUrl");
							dInfo.dQRCodeUrl = deviceInfo
									.optString("twoDimensionalCode");
							dInfo.dValidateDate = deviceInfo
									.optString("validateDate");

						}

						SharedPreferencesUtil.saveDeviceInfo(context, dInfo, true);

						Log.e("0627", "本地设备关联信息上传服务器成功");

					} else {
						// Nothing is saved on failure, so dIsUpload stays false and the next
						// intent tries the upload again.
						Log.e("0627", "本地设备关联信息上传服务器失败");
					}

				}
			}
		}

	}

}
