// Stand-in for the mhealth365 ECG device SDK: its callback types and failure reasons.
package com.mhealth365.osdk;

public class EcgOpenApiCallback {

	public enum LOGIN_FAIL_MSG {
		LOGIN_FAIL_NO_USER, LOGIN_FAIL_NO_OPENID
	}

	public enum REGISTER_FAIL_MSG {
		REGISTER_FAIL_NO_OPENID
	}

	public enum RECORD_FAIL_MSG {
		RECORD_FAIL_A_RECORD_RUNNING, RECORD_FAIL_DEVICE_NO_RESPOND, RECORD_FAIL_DEVICE_NOT_READY,
		RECORD_FAIL_NOT_LOGIN, RECORD_FAIL_OSDK_INIT_ERROR, RECORD_FAIL_PARAMETER
	}

	public interface LoginCallback {
		void loginOk();

		void loginFailed(LOGIN_FAIL_MSG failMsg);
	}

	public interface RegisterCallback {
		void registerOk();

		void registerFailed(REGISTER_FAIL_MSG failMsg);
	}

	public interface RecordCallback {
		void recordTime(int second);

		void recordStatistics(String id, int averageHeartRate, int normalRange, int suspectedRisk);

		void recordStart(String id);

		void recordEnd(String id);

		void heartRate(int hr);

		void ecg(int[] value);

		void RR(int ms);

		void startFailed(RECORD_FAIL_MSG msg);
	}

	public interface OsdkCallback {
		void usbSocketLost();

		void usbSocketConnect();

		void usbPlugOut();

		void usbPlugIn();

		void deviceReady(int sample);

		void deviceNotReady(int reason);
	}
}
