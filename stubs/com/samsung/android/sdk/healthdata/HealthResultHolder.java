// Stand-in for the Samsung Health data SDK: a result that arrives through a listener.
package com.samsung.android.sdk.healthdata;

public class HealthResultHolder<T> {
	public interface ResultListener<T> {
		void onResult(T result);
	}

	private final T result;

	HealthResultHolder(T result) {
		this.result = result;
	}

	public void setResultListener(ResultListener<T> listener) {
		// Calls back at once here, while the SDK calls back later.
		listener.onResult(result);
	}
}
