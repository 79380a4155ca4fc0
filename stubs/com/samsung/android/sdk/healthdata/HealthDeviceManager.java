// Stand-in for the Samsung Health data SDK: knows only this phone.
package com.samsung.android.sdk.healthdata;

public class HealthDeviceManager {
	/**
	 * A fixed uuid here; the SDK gives the phone's own.
	 */
	private static final HealthDevice localDevice = new HealthDevice("local-device");

	public HealthDeviceManager(HealthDataStore store) {
	}

	public HealthDevice getLocalDevice() {
		return localDevice;
	}
}
