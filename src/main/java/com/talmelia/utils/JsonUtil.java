/*
 * Thin facade over Util and NetUtils for fetching and reading JSON. getContent and getPedometer
 * both call Util.getContent and pass on its checked Exception. obtainQuestionDetail and
 * uploadClientId call NetUtils.getContent, which declares none. The last two readers are
 * implemented here and return null or false when the object itself is null.
 */
package com.talmelia.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON帮助类, 取值方法与 Util 相同
 */
public class JsonUtil {

	public static JSONObject getContent(String url) throws Exception {
		return Util.getContent(url);
	}

	public static JSONObject getPedometer(String url) throws Exception {
		return Util.getContent(url);
	}

	public static JSONObject obtainQuestionDetail(String url) {
		return NetUtils.getContent(url);
	}

	public static JSONObject uploadClientId(String url) {
		return NetUtils.getContent(url);
	}

	/**
	 * 若无该key则返回空字符串
	 */
	public static String getStringValueInJSON(JSONObject jsonObject, String key) {
		return Util.getStringValueInJSON(jsonObject, key);
	}

	/**
	 * 若无该key则返回-1
	 */
	public static int getIntValueInJSON(JSONObject jsonObject, String key) {
		return Util.getIntValueInJSON(jsonObject, key);
	}

	public static JSONArray getJSONArrayInJSON(JSONObject jsonObject, String key) {
		return Util.getJSONArrayInJSON(jsonObject, key);
	}

	public static JSONObject getJSONObjectInJSON(JSONObject jsonObject, String key) {
		if (jsonObject == null) {
			return null;
		}
		return jsonObject.optJSONObject(key);
	}

	public static boolean getBooleanValueInJSON(JSONObject jsonObject, String key) {
		if (jsonObject == null) {
			return false;
		}
		// optBoolean gives false for a missing key.
		return jsonObject.optBoolean(key);
	}
}
