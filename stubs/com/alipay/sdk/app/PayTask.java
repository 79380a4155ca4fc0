// Stand-in for the Alipay SDK's PayTask: Alipay is not installed here, so every payment comes back
// unpaid (resultStatus 6001, cancelled); only a test's own call to setTestResultStatus changes that.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String testResultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** For tests only: the resultStatus later payments answer with ("9000" paid, "6001" cancelled). */
	public static void setTestResultStatus(String resultStatus) {
		testResultStatus = resultStatus;
	}

	public String pay(String orderInfo) {
		String memo = "9000".equals(testResultStatus) ? "处理成功" : "支付宝未安装，支付已取消";
		return "resultStatus={" + testResultStatus + "};memo={" + memo + "};result={}";
	}

	public String getVersion() {
		return "stand-in";
	}
}
