// Stand-in for the Umeng share SDK's sign-in entry: no WeChat/QQ/Weibo client is installed here, so
// every sign-in reports an error ("not installed"); only a test's own call to setTestAuthData makes
// one succeed. deleteOauth only drops the authorization; the test's answer stays for the next sign-in.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {
	private static UMShareAPI instance;
	private static Map<String, String> testAuthData;
	private static boolean authorized;

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	/** For tests only: the data every later sign-in and profile call completes with (null: not installed). */
	public static void setTestAuthData(Map<String, String> data) {
		testAuthData = data;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, listener);
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		authorized = false;
		listener.onStart(platform);
		listener.onComplete(platform, 200, null);
	}

	public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
		// One flag serves every platform, unlike the Umeng SDK, which keeps authorization per
		// platform.
		return authorized;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void release() {
	}

	private void answer(SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		if (testAuthData != null) {
			authorized = true;
			listener.onComplete(platform, 200, testAuthData);
		} else {
			listener.onError(platform, 0, new Throwable(platform + " 客户端未安装"));
		}
	}
}
