/*
 * Singleton wrapper over the app's default SharedPreferences. The first create call builds the
 * instance from its context, and later calls return that instance whatever context they pass.
 * Getters return the caller's default for a null or empty key without touching storage. Setters
 * and remove write with a synchronous commit.
 */
package cn.selnetro.wristband.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceHelper {

	private static PreferenceHelper mHelper;
	private SharedPreferences mPreference;

	private PreferenceHelper(Context context) {
		mPreference = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static PreferenceHelper create(Context context) {
		if (mHelper == null) {
			mHelper = new PreferenceHelper(context);
		}
		return mHelper;
	}

	/**
	 * 读取String的值，键为空时返回默认值
	 */
	public String getString(String key, String defValue) {
		if (!TextUtils.isEmpty(key)) {
			defValue = mPreference.getString(key, defValue);
			// With a non-empty key the result is never null: getString("k", null) on a missing key
			// returns an empty string.
			if (defValue == null) {
				defValue = "";
			}
		}
		return defValue;
	}

	public boolean getBoolean(String key, boolean defValue) {
		if (!TextUtils.isEmpty(key)) {
			defValue = mPreference.getBoolean(key, defValue);
		}
		return defValue;
	}

	public int getInt(String key, int defValue) {
		if (!TextUtils.isEmpty(key)) {
			defValue = mPreference.getInt(key, defValue);
		}
		return defValue;
	}

	public long getLong(String key, long defValue) {
		if (!TextUtils.isEmpty(key)) {
			defValue = mPreference.getLong(key, defValue);
		}
		return defValue;
	}

	public void putString(String key, String value) {
		// commit blocks until the write finishes; its success flag is dropped here, while remove
		// returns it.
		mPreference.edit().putString(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		mPreference.edit().putBoolean(key, value).commit();
	}

	public void putInt(String key, int value) {
		mPreference.edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value) {
		mPreference.edit().putLong(key, value).commit();
	}

	public boolean contains(String key) {
		return mPreference.contains(key);
	}

	public boolean remove(String key) {
		return mPreference.edit().remove(key).commit();
	}
}
