// Stand-in for the Samsung Health data SDK's connection: Samsung Health is not installed here, so
// connecting fails with PLATFORM_NOT_INSTALLED; only a test's own setTestInstalled(true) lets it
// connect.
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataStore {
	public interface ConnectionListener {
		void onConnected();

		void onConnectionFailed(HealthConnectionErrorResult error);

		void onDisconnected();
	}

	private static boolean testInstalled;

	private final ConnectionListener listener;
	private boolean connected;

	public HealthDataStore(Context context, ConnectionListener listener) {
		this.listener = listener;
	}

	/** For tests only: whether Samsung Health counts as installed. */
	public static void setTestInstalled(boolean installed) {
		testInstalled = installed;
	}

	public void connectService() {
		if (testInstalled) {
			connected = true;
			listener.onConnected();
		} else {
			listener.onConnectionFailed(new HealthConnectionErrorResult(HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED));
		}
	}

	public void disconnectService() {
		if (connected) {
			connected = false;
			listener.onDisconnected();
		}
	}
}
