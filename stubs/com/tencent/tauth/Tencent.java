// Stand-in for the Tencent QQ open SDK: QQ is not installed here, so login reports an error and no
// session is ever valid; only a test's own call to setTestLoginResult makes a login succeed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class Tencent {
	private static JSONObject testLoginResult;

	private final String appId;
	private boolean sessionValid;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** For tests only: the answer later logins complete with (null: QQ not installed). */
	public static void setTestLoginResult(JSONObject result) {
		testLoginResult = result;
	}

	public boolean isSupportSSOLogin(Activity activity) {
		return false;
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		if (testLoginResult != null) {
			sessionValid = true;
			listener.onComplete(testLoginResult);
			return 0;
		}
		listener.onError(new UiError(-1, "QQ客户端未安装", null));
		return -1;
	}

	public void logout(Context context) {
		sessionValid = false;
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
