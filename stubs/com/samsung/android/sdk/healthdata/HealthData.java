// Stand-in for the Samsung Health data SDK: one record's values (kept, readable with get).
package com.samsung.android.sdk.healthdata;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HealthData {
	private final Map<String, Object> values = new HashMap<String, Object>();
	private final String uuid = UUID.randomUUID().toString();
	private String sourceDevice;

	public void putFloat(String key, float value) {
		values.put(key, value);
	}

	public void putInt(String key, int value) {
		values.put(key, value);
	}

	public void putLong(String key, long value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void setSourceDevice(String deviceUuid) {
		this.sourceDevice = deviceUuid;
	}

	public String getUuid() {
		return uuid;
	}
}
