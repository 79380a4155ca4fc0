// Stand-in for the Samsung Health data SDK: why connecting to Samsung Health failed.
package com.samsung.android.sdk.healthdata;

import android.app.Activity;

public class HealthConnectionErrorResult {
	/** Samsung Health is not installed. */
	public static final int PLATFORM_NOT_INSTALLED = 2;

	private final int errorCode;

	HealthConnectionErrorResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Always true here, whatever the error code; the SDK answers according to the error.
	 */
	public boolean hasResolution() {
		return true;
	}

	/** Would open the store page of Samsung Health; there is no store here. */
	public void resolve(Activity activity) {
	}
}
