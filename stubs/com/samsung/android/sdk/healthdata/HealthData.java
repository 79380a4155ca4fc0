// Stand-in for the Samsung Health data SDK: one record (its values go nowhere; only its id is kept).
package com.samsung.android.sdk.healthdata;

import java.util.UUID;

public class HealthData {
	private final String uuid = UUID.randomUUID().toString();

	/**
	 * The value is dropped here, while a record in the SDK keeps it.
	 */
	public void putFloat(String key, float value) {
	}

	public void putInt(String key, int value) {
	}

	public void putLong(String key, long value) {
	}

	public void setSourceDevice(String deviceUuid) {
	}

	public String getUuid() {
		return uuid;
	}
}
