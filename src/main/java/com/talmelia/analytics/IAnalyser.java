package com.talmelia.analytics;

import android.content.Context;

import java.util.HashMap;

/**
 * Receives page lifecycle callbacks and custom events. Page names given to onPageStart and
 * onPageEnd may carry a two-character type prefix ("A_", "F_", "V_"), which DefaultAnalyser strips
 * before looking up load events.
 */
public interface IAnalyser
{
	/**
	 * These are the values for setAnalyticsMode. ANALYTICS_ACTIVITY reports activity pages
	 * directly on resume, while ANALYTICS_FRAGMENT reports activities through onPageStart and
	 * onPageEnd, like fragment and view pages.
	 */
	public static final int ANALYTICS_ACTIVITY = 0;
	public static final int ANALYTICS_FRAGMENT = 1;

	/** @hide */
	public void onPageStart(String pageName);
	/** @hide */
	public void onPageEnd(String pageName);

	/** @hide */
	public void onResume(Context context);
	/** @hide */
	public void onPause(Context context);
	/** @hide */
	public void onFragmentActivityPause(Context context);
	/** @hide */
	public void onFragmentActivityResume(Context context);
	/** @hide */
	public void onActivityPause(Context context, String pageName);
	/** @hide */
	public void onActivityResume(Context context, String pageName);
	/** @hide */
	public void onActivityPause(Context context);
	/** @hide */
	public void onActivityResume(Context context);
	/** @hide */
	public void onFragmentPause(String pageName);
	/** @hide */
	public void onFragmentResume(String pageName);
	/** @hide */
	public void onViewPause(String pageName);
	/** @hide */
	public void onViewResume(String pageName);
	/** @hide */
	public void onError(Context context);
	/** @hide */
	public void reportError(Context context, String error);

	/** @hide */
	public void setAnalyticsMode(int mode);

	/** @hide */
	public void setSessionContinueMillis(long paramLong);

	/**
	 * 调试模式
	 * @param isDebug
	 */
	public void setDebugMode(boolean isDebug);

	/**
	 * 事件统计
	 * @param context
	 * @param eventID
	 */
	public void onEvent(Context context, String eventID);

	/**
	 * 事件统计
	 * @param context
	 * @param eventID
	 * @param label
	 */
	public void onEvent(Context context, String eventID, String label);

	/**
	 * 事件统计
	 * @param context
	 * @param eventID
	 * @param paramap
	 */
	public void onEvent(Context context, String eventID,
			HashMap<String, String> paramap);

	/**
	 * 事件统计
	 * @param context
	 * @param eventPO ：见{@link com.talmelia.analytics.KangAnalyticsEvent}
	 */
	public void onEvent(Context context,KangAnalyticsEvent eventPO);

}
