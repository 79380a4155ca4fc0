/*
 * JSON conversion through one lazily created Gson that every method shares. Null input returns
 * null. toObject and both toList methods also return null when parsing fails, and only toObject
 * logs the failure. toList decodes each array element separately, while jsonToMap parses into an
 * untyped map.
 */
package cn.selnetro.wristband.helper.json;

import cn.selnetro.wristband.base.L;
import cn.selnetro.wristband.base.U;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json转换工具
 * 
 */
public class G {

	private static Gson mGson;

	public static Gson getGson() {
		if (U.isNull(mGson)) {
			mGson = new Gson();
		}
		return mGson;
	}

	public static String toJson(Object object) {
		if (U.isNull(object))
			return null;
		return getGson().toJson(object);
	}

	public static <T> T toObject(String json, Class<T> T) {
		if (U.isNull(json))
			return null;

		try {
			return getGson().fromJson(json, T);
		} catch (Exception e) {
			L.e(e);
		}
		return null;
	}

	public static <T> ArrayList<T> toList(String json, Class<T> classOfT){
		if (U.isNull(json))   
			return null;
		
		try {
			ArrayList<T> resuList = new ArrayList<T>();
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				// Every element must be a JSON object; any other element makes the cast throw, so
				// the whole call returns null rather than a partial list.
				JSONObject obj = (JSONObject) array.get(i);
				if (U.notNull(obj))
					resuList.add((T) getGson().fromJson(obj.toString(), classOfT));
			}
			return resuList;
		} catch (Exception e) {
			return null;
		}
	}
	public static <T> ArrayList<T> toList(JSONArray array, Class<T> T) {
		if (U.isNull(array))
			return null;
		
		try {
			ArrayList<T> resuList = new ArrayList<T>();
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.get(i);
				if (U.notNull(obj))
					resuList.add((T) getGson().fromJson(obj.toString(), T));
			}
			return resuList;
		} catch (Exception e) {
			return null;
		}
	}

	public static Map<?, ?> jsonToMap(String jsonStr) {
		Map<?, ?> objMap = null;
		// Creates the shared instance through getGson if needed, then parses.
		if (getGson() != null) {
			Type type = new TypeToken<Map<?, ?>>() {
			}.getType();
			// Unlike the other methods, parse errors are not caught here and reach the caller.
			objMap = mGson.fromJson(jsonStr, type);
		}
		return objMap;
	}
}
