/*
 * Unpacks a response envelope keyed by ErrorCode, ErrorMessage and Content. pasre2Obj and
 * pasre2List fill a GObject or GList, defaulting the code to 0 and the message to null when
 * absent, and pass the Content text to G for decoding. toObject, toList and getData need Content
 * to be a JSON object or array and throw JSONException otherwise; getString and getInt read one
 * field inside that Content object. Malformed input text throws JSONException from the JSONObject
 * constructor.
 */
package cn.selnetro.wristband.helper.json;

import cn.selnetro.wristband.base.U;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GSON的帮助类
 * 
 */
public class GHelper {

	public static String CODE = "ErrorCode";
	public static String MESSAGE = "ErrorMessage";
	public static String CONTENT = "Content";

	/**
	 * 字符串转对象
	 * 
	 * @param json
	 * @param c
	 * @throws JSONException
	 */
	public static <T> GObject<T> pasre2Obj(String json, Class<T> c) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		GObject<T> obj = new GObject<T>();
		obj.code = jsonObj.has(CODE) ? jsonObj.getInt(CODE) : 0;
		obj.message = jsonObj.has(MESSAGE) ? jsonObj.getString(MESSAGE) : null;
		// getString returns Content as text even when it is a nested object, and G.toObject parses
		// that text; a decoding failure leaves data null while code and message stay set.
		String content = jsonObj.has(CONTENT) ? jsonObj.getString(CONTENT) : null;
		if (U.notNull(content))
			obj.data = G.toObject(content, c);
		return obj;
	}

	/**
	 * 字符串转列表
	 * 
	 * @param json
	 * @param c
	 * @throws JSONException
	 */
	public static <T> GList<T> pasre2List(String json, Class<T> c) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		GList<T> list = new GList<T>();
		list.code = jsonObj.has(CODE) ? jsonObj.getInt(CODE) : 0;
		list.message = jsonObj.has(MESSAGE) ? jsonObj.getString(MESSAGE) : null;
		String content = jsonObj.has(CONTENT) ? jsonObj.getString(CONTENT) : null;
		if (U.notNull(content)) {
			// A Content that is not an array of objects leaves data null, because G.toList returns
			// null on any failure.
			list.data = G.toList(content, c);
		}
		return list;
	}

	/**
	 * json转列表
	 * 
	 * @param jsonObj
	 * @param c
	 * @throws JSONException
	 */
	public static <T> GList<T> pasre2List(JSONObject jsonObj, Class<T> c) throws JSONException {
		GList<T> list = null;
		// A null object gives a null result, not an envelope filled with defaults.
		if (U.notNull(jsonObj)) {
			list = new GList<T>();
			list.code = jsonObj.has(CODE) ? jsonObj.getInt(CODE) : 0;
			list.message = jsonObj.has(MESSAGE) ? jsonObj.getString(MESSAGE) : null;
			String content = jsonObj.has(CONTENT) ? jsonObj.getString(CONTENT) : null;
			if (U.notNull(content)) {
				list.data = G.toList(content, c);
			}
		}
		return list;
	}

	/**
	 * json转对象
	 * 
	 * @param jsonObj
	 * @param c
	 * @throws JSONException
	 */
	public static <T> GObject<T> pasre2Obj(JSONObject jsonObj, Class<T> c) throws JSONException {
		GObject<T> obj = null;
		if (U.notNull(jsonObj)) {
			obj = new GObject<T>();
			obj.code = jsonObj.has(CODE) ? jsonObj.getInt(CODE) : 0;
			obj.message = jsonObj.has(MESSAGE) ? jsonObj.getString(MESSAGE) : null;
			String content = jsonObj.has(CONTENT) ? jsonObj.getString(CONTENT) : null;
			if (U.notNull(content)) {
				obj.data = G.toObject(content, c);
			}
		}
		return obj;
	}

	public static <T> T toObject(String json, Class<T> c) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		// getJSONObject throws when Content exists but is not an object; a missing Content returns
		// null.
		JSONObject contentJsonObj = jsonObj.has(CONTENT) ? jsonObj.getJSONObject(CONTENT) : null;
		if (U.notNull(contentJsonObj)) {
			return G.toObject(contentJsonObj.toString(), c);
		} else {
			return null;
		}
	}

	public static <T> T toObject(JSONObject jsonObj, Class<T> c) throws JSONException {
		if (U.notNull(jsonObj)) {
			JSONObject contentJsonObj = jsonObj.has(CONTENT) ? jsonObj.getJSONObject(CONTENT) : null;
			if (U.notNull(contentJsonObj)) {
				return G.toObject(contentJsonObj.toString(), c);
			} else {
				return null;
			}
		}
		return null;
	}

	public static <T> List<T> toList(String json, Class<T> c) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		// Content must be an array here, and it goes to the JSONArray overload of G.toList without
		// being turned back into text first.
		JSONArray contentJsonArr = jsonObj.has(CONTENT) ? jsonObj.getJSONArray(CONTENT) : null;
		if (U.notNull(contentJsonArr)) {
			return G.toList(contentJsonArr, c);
		} else {
			return null;
		}
	}

	/**
	 * 获取json中的指定内容
	 * 
	 * @param json
	 * @param key
	 * @throws JSONException
	 */
	public static String getString(String json, String key) throws JSONException {
		String value = null;
		JSONObject data = getData(json);
		if (U.notNull(data) && data.has(key)) {
			value = data.getString(key);
		}
		return value;
	}

	/**
	 * 获取json中的指定内容，不存在时返回-1
	 * 
	 * @param json
	 * @param key
	 * @throws JSONException
	 */
	public static int getInt(String json, String key) throws JSONException {
		// -1 also serves as the not-found value, so a stored -1 cannot be told apart from a
		// missing key or a missing Content.
		int value = -1;
		JSONObject data = getData(json);
		if (U.notNull(data) && data.has(key)) {
			value = data.getInt(key);
		}
		return value;
	}

	/**
	 * 获取数据实体
	 * 
	 * @param json
	 * @throws JSONException
	 */
	public static JSONObject getData(String json) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		// Null when Content is absent; a JSONException when Content is present but not an object.
		return  jsonObj.has(CONTENT) ? jsonObj.getJSONObject(CONTENT) : null;
	}
}
