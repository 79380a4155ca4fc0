// Stand-in for the Samsung Health data SDK: the SDK start-up (nothing to start here).
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataService {
	public void initialize(Context context) {
	}
}
