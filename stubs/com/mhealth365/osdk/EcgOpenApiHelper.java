// Stand-in for the mhealth365 ECG device SDK: users register and log in in memory; no USB ECG device
// is ever found by itself. A run or test plays the device: plugInDevice / feedRecord / finishRecord /
// plugOutDevice hand its events to the app's callbacks.
package com.mhealth365.osdk;

import android.content.Context;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class EcgOpenApiHelper {

	public enum RECORD_MODE {
		RECORD_MODE_60
	}

	private static final EcgOpenApiHelper instance = new EcgOpenApiHelper();

	private final Set<String> registeredOpenIds = new HashSet<String>();
	private EcgOpenApiCallback.OsdkCallback osdkCallback;
	private boolean initialized;
	private String loginOpenId;
	private int deviceSample;
	private EcgOpenApiCallback.RecordCallback recordCallback;
	private String recordId;

	public static EcgOpenApiHelper getInstance() {
		return instance;
	}

	public static String getLibsVersion() {
		return "osdk stand-in";
	}

	/** Starts the SDK; device events go to callback from now on. */
	public synchronized void initOsdk(Context context, EcgOpenApiCallback.OsdkCallback callback) {
		initialized = true;
		osdkCallback = callback;
	}

	public synchronized boolean hasLogin() {
		return loginOpenId != null;
	}

	public void login(String openId, EcgOpenApiCallback.LoginCallback callback) {
		boolean known;
		synchronized (this) {
			known = registeredOpenIds.contains(openId);
			if (known) {
				loginOpenId = openId;
			}
		}
		if (known) {
			callback.loginOk();
		} else {
			callback.loginFailed(openId == null || openId.length() == 0
					? EcgOpenApiCallback.LOGIN_FAIL_MSG.LOGIN_FAIL_NO_OPENID : EcgOpenApiCallback.LOGIN_FAIL_MSG.LOGIN_FAIL_NO_USER);
		}
	}

	public void registerUser(UserInfo userInfo, EcgOpenApiCallback.RegisterCallback callback) {
		if (userInfo.openId == null || userInfo.openId.length() == 0) {
			callback.registerFailed(EcgOpenApiCallback.REGISTER_FAIL_MSG.REGISTER_FAIL_NO_OPENID);
			return;
		}
		synchronized (this) {
			registeredOpenIds.add(userInfo.openId);
		}
		callback.registerOk();
	}

	public synchronized boolean isRunningRecord() {
		return recordCallback != null;
	}

	public void startRecord(RECORD_MODE mode, EcgOpenApiCallback.RecordCallback callback) {
		EcgOpenApiCallback.RECORD_FAIL_MSG fail = null;
		String id = null;
		synchronized (this) {
			if (!initialized) {
				fail = EcgOpenApiCallback.RECORD_FAIL_MSG.RECORD_FAIL_OSDK_INIT_ERROR;
			} else if (loginOpenId == null) {
				fail = EcgOpenApiCallback.RECORD_FAIL_MSG.RECORD_FAIL_NOT_LOGIN;
			} else if (recordCallback != null) {
				fail = EcgOpenApiCallback.RECORD_FAIL_MSG.RECORD_FAIL_A_RECORD_RUNNING;
			} else if (deviceSample <= 0) {
				fail = EcgOpenApiCallback.RECORD_FAIL_MSG.RECORD_FAIL_DEVICE_NOT_READY;
			} else {
				recordCallback = callback;
				id = loginOpenId + "-" + System.currentTimeMillis();
				recordId = id;
			}
		}
		if (fail != null) {
			callback.startFailed(fail);
		} else {
			callback.recordStart(id);
		}
	}

	public void stopRecord() throws IOException {
		EcgOpenApiCallback.RecordCallback callback;
		String id;
		synchronized (this) {
			callback = recordCallback;
			id = recordId;
			recordCallback = null;
		}
		if (callback != null) {
			callback.recordEnd(id);
		}
	}

	/** Asks the SDK to look for an attached device: it answers deviceReady only when one is plugged in. */
	public void notifyUSBDeviceAttach() {
		EcgOpenApiCallback.OsdkCallback callback;
		int sample;
		synchronized (this) {
			callback = osdkCallback;
			sample = deviceSample;
		}
		if (callback != null && sample > 0) {
			callback.deviceReady(sample);
		}
	}

	/** For a run or test: a device sampling at sample Hz is plugged in. */
	public void plugInDevice(int sample) {
		EcgOpenApiCallback.OsdkCallback callback;
		synchronized (this) {
			deviceSample = sample;
			callback = osdkCallback;
		}
		if (callback != null) {
			callback.usbPlugIn();
			callback.usbSocketConnect();
			callback.deviceReady(sample);
		}
	}

	/** For a run or test: the device is pulled out; a running record ends. */
	public void plugOutDevice() throws IOException {
		EcgOpenApiCallback.OsdkCallback callback;
		synchronized (this) {
			deviceSample = 0;
			callback = osdkCallback;
		}
		stopRecord();
		if (callback != null) {
			callback.usbPlugOut();
		}
	}

	/** For a run or test: one second of the running record from the device. */
	public void feedRecord(int second, int heartRate, int rrMs, int[] ecg) {
		EcgOpenApiCallback.RecordCallback callback;
		synchronized (this) {
			callback = recordCallback;
		}
		if (callback != null) {
			callback.recordTime(second);
			callback.ecg(ecg);
			callback.heartRate(heartRate);
			callback.RR(rrMs);
		}
	}

	/** For a run or test: the device finishes the running record with its statistics. */
	public void finishRecord(int averageHeartRate, int normalRange, int suspectedRisk) {
		EcgOpenApiCallback.RecordCallback callback;
		String id;
		synchronized (this) {
			callback = recordCallback;
			id = recordId;
			recordCallback = null;
		}
		if (callback != null) {
			callback.recordEnd(id);
			callback.recordStatistics(id, averageHeartRate, normalRange, suspectedRisk);
		}
	}
}
