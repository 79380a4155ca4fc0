// Stand-in for the Samsung Health data SDK's writer: inserted records stay in memory (readable with
// getInserted) and go nowhere else.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class HealthDataResolver {

	public static class InsertRequest {
		private final String dataType;
		private final List<HealthData> data = new ArrayList<HealthData>();

		private InsertRequest(String dataType) {
			this.dataType = dataType;
		}

		public void addHealthData(HealthData healthData) {
			data.add(healthData);
		}

		public static class Builder {
			private String dataType;

			public Builder setDataType(String dataType) {
				this.dataType = dataType;
				return this;
			}

			public InsertRequest build() {
				return new InsertRequest(dataType);
			}
		}
	}

	private static final List<HealthData> inserted = new ArrayList<HealthData>();

	public HealthDataResolver(HealthDataStore store, Handler handler) {
	}

	/** Everything inserted so far. */
	public static synchronized List<HealthData> getInserted() {
		return new ArrayList<HealthData>(inserted);
	}

	public void insert(InsertRequest request) {
		synchronized (HealthDataResolver.class) {
			inserted.addAll(request.data);
		}
	}
}
