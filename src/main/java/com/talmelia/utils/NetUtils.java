/*
 * Gathers the app's network helpers. Service URLs are built from string resources, using the
 * server URL and optionally the login token. Network checks, JSON GET, DELETE and POST calls are
 * handed to Util. getDetail is the only method that runs an HTTP request itself.
 */
package com.talmelia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talmelia.R;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络请求帮助类, 请求本身由 Util 完成
 */
public class NetUtils {

	/**
	 * 服务器地址, 末尾没有 "/"
	 */
	public static String getServerUrl(Context context) {
		return context.getResources().getString(R.string.server_url);
	}

	/**
	 * 以服务器地址格式化接口地址
	 */
	public static String getServiceUrl(Context context, int resId) {
		// The resource string is a format pattern whose placeholder receives the server URL. For
		// example, a pattern "%s/list" becomes the server URL followed by "/list".
		return String.format(context.getResources().getString(resId), getServerUrl(context));
	}

	/**
	 * @param withToken 为true时在地址后加上token
	 */
	public static String getServiceUrl(Context context, int resId, boolean withToken) {
		String url = getServiceUrl(context, resId);
		if (withToken) {
			String token = getToken();
			// The token is appended with no separator, so the resource pattern must already end
			// with whatever should come before it. A null token leaves the URL as formatted.
			url = url + (token == null ? "" : token);
		}
		return url;
	}

	public static String getToken() {
		return LoginUtil.getToken();
	}

	public static boolean getNetworkIsAvailable(Context context) {
		return Util.getNetworkIsAvailable(context);
	}

	public static boolean isConnect(Context context) {
		return Util.getNetworkIsAvailable(context);
	}

	/**
	 * 网络类型: 1 WIFI, 0 移动网络, -1 无网络
	 */
	public static int getNetworkStatus(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both a missing ConnectivityManager and no active network end up in the -1 branch.
		NetworkInfo networkInfo = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return -1;
		}
		// Any connected network that is not WIFI, not only mobile data, is reported as 0.
		return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
	}

	public static boolean isSuccessful(JSONObject result) {
		return Util.isSuccessful(result);
	}

	/**
	 * GET, 出错时返回null
	 */
	public static JSONObject getContent(String url) {
		try {
			return Util.getContent(url);
		} catch (Exception e) {
			// The exception is only printed, so callers must treat null as a failed request.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * GET, 返回原始内容, 出错时返回null
	 */
	public static String getDetail(String url) {
		// A new client is made on every call. The finally block shuts it down whether the request
		// succeeds, throws or returns a non-200 status.
		HttpClient httpclient = new DefaultHttpClient(Util.getGeneralHttpParams());
		try {
			HttpResponse response = httpclient.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Only status 200 returns the body. Any other status falls through to the null
				// return.
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}

	public static JSONObject deleteContent(String url) throws Exception {
		// Unlike getContent, exceptions from Util reach the caller.
		return Util.deleteContent(url);
	}

	public static JSONObject postInfo(String url, HashMap<String, String> params, String filePath, String fileField, boolean needToken) {
		return Util.postInfo(url, params, filePath, fileField, needToken);
	}

	/**
	 * 有文件时以multipart提交
	 */
	public static JSONObject postInfoWithFile(String url, HashMap<String, String> params, String path, String fileField, boolean needToken) {
		// Makes the same call as postInfo. Passing a null path sends no file.
		return Util.postInfo(url, params, path, fileField, needToken);
	}

	public static JSONObject saveGuardian(String url, HashMap<String, String> params) throws Exception {
		// Posts with no file and without the token.
		return Util.postInfo(url, params, null, null, false);
	}
}
