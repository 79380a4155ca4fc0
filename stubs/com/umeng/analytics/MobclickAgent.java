// Stand-in for the Umeng analytics SDK: keeps every call it is given in memory (readable through
// getRecords) and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MobclickAgent {
	private static final List<String> records = new ArrayList<String>();

	/** What the app reported so far, one line a call, e.g. "onEvent event_id label". */
	public static synchronized List<String> getRecords() {
		return new ArrayList<String>(records);
	}

	private static synchronized void keep(String record) {
		records.add(record);
	}

	public static void onResume(Context context) {
		keep("onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		keep("onPause " + context.getClass().getName());
	}

	public static void onPageStart(String pageName) {
		keep("onPageStart " + pageName);
	}

	public static void onPageEnd(String pageName) {
		keep("onPageEnd " + pageName);
	}

	public static void reportError(Context context, String error) {
		keep("reportError " + error);
	}

	public static void setCheckDevice(boolean check) {
		keep("setCheckDevice " + check);
	}

	public static void openActivityDurationTrack(boolean track) {
		keep("openActivityDurationTrack " + track);
	}

	public static void setSessionContinueMillis(long millis) {
		// Only recorded; no sessions are kept here, so unlike the Umeng SDK the interval splits
		// nothing.
		keep("setSessionContinueMillis " + millis);
	}

	public static void setDebugMode(boolean debugMode) {
		keep("setDebugMode " + debugMode);
	}

	public static void onEvent(Context context, String eventId) {
		keep("onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		keep("onEvent " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
		keep("onEvent " + eventId + " " + map);
	}
}
