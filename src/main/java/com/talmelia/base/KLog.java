/*
 * Thin wrapper over android.util.Log that passes every message through String.valueOf, so a null
 * message is logged as the text null. Instances take their tag from a class's simple name via
 * getLog. The static overloads take an explicit tag or class, and p, print and error use the fixed
 * app tag.
 */
package com.talmelia.base;

import android.util.Log;

/**
 * 日志
 */
public class KLog {

	/**
	 * Shared tag used by p, print and error.
	 */
	private static final String TAG = "talmelia";

	private String tag;

	private KLog(String tag) {
		this.tag = tag;
	}

	/**
	 * The tag is the simple class name; e.g. KApplication.class gives KApplication.
	 */
	public static KLog getLog(Class<?> cls) {
		return new KLog(cls.getSimpleName());
	}

	public void d(String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public void e(String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public void i(String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(Class<?> cls, String msg) {
		Log.d(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(Class<?> cls, String msg) {
		Log.i(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void p(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void print(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
