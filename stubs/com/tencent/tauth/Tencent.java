// Stand-in for the Tencent QQ open SDK: QQ is not installed here, so login reports an error and no
// session is ever valid.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {
	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSupportSSOLogin(Activity activity) {
		return false;
	}

	public boolean isSessionValid() {
		return false;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		// Always fails at once with code -1, unlike the QQ SDK, which starts the QQ or web
		// authorization and answers later.
		listener.onError(new UiError(-1, "QQ客户端未安装", null));
		return -1;
	}

	public void logout(Context context) {
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
