// Stand-in for the Alipay SDK's PayTask: Alipay is not installed here, so every payment comes back
// unpaid (resultStatus 6001, cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={支付宝未安装，支付已取消};result={}";
	}

	public String getVersion() {
		return "stand-in";
	}
}
