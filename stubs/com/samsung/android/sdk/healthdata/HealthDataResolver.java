// Stand-in for the Samsung Health data SDK's writer: inserted records go nowhere.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;

public class HealthDataResolver {

	public static class InsertRequest {
		private InsertRequest() {
		}

		public void addHealthData(HealthData healthData) {
		}

		public static class Builder {
			public Builder setDataType(String dataType) {
				return this;
			}

			public InsertRequest build() {
				return new InsertRequest();
			}
		}
	}

	public HealthDataResolver(HealthDataStore store, Handler handler) {
	}

	/**
	 * Stores nothing here, unlike the SDK's insert.
	 */
	public void insert(InsertRequest request) {
	}
}
