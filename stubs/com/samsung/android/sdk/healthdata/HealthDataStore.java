// Stand-in for the Samsung Health data SDK's connection: Samsung Health is not installed here, so
// connecting fails with PLATFORM_NOT_INSTALLED.
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataStore {
	public interface ConnectionListener {
		void onConnected();

		void onConnectionFailed(HealthConnectionErrorResult error);

		void onDisconnected();
	}

	private final ConnectionListener listener;

	public HealthDataStore(Context context, ConnectionListener listener) {
		this.listener = listener;
	}

	public void connectService() {
		// Calls back before returning, while the SDK reports the connection later.
		listener.onConnectionFailed(new HealthConnectionErrorResult(HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED));
	}

	public void disconnectService() {
	}
}
