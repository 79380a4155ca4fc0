/*
 * Turns activity, fragment and view lifecycle callbacks into page-load analytics events, and
 * otherwise only traces calls through KLog behind isDebug. Resume callbacks build a page name and
 * route it either through onPageStart, which strips a two-character type prefix, or through the
 * private onResume. Both routes end in onPageLoadEvent, which looks the bare name up in
 * KangAnalyticsEventFactory.EVENT_LOAD_PAGES. The mode field picks the route an activity resume
 * takes, so each activity resume reaches the lookup at most once.
 */
package com.talmelia.analytics;

import android.content.Context;

import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;

import java.util.HashMap;

public class DefaultAnalyser implements IAnalyser{
	private boolean isDebug = false;
	private String TAG = DefaultAnalyser.class.getSimpleName();
	/**
	 * Every check tests only for ANALYTICS_FRAGMENT, so any other value, including an unknown int
	 * passed to setAnalyticsMode, behaves as activity mode.
	 */
	private int mode = ANALYTICS_ACTIVITY;
	private final String PAGE_ACTIVITY_PREFIX = "A_";
	private final String PAGE_FRAGMENT_PREFIX = "F_";
	private final String PAGE_VIEW_PREFIX = "V_";
	private final boolean PAGE_LOAD_EVENT = true;


	@Override
	public void onPageStart(String pageName) {
		if(isDebug){
			KLog.d(TAG, "onPageStart:"+pageName);
		}
		// Names shorter than three characters are dropped, so a bare prefix with an empty name
		// such as "A_" never reaches the lookup.
		if(pageName == null || "".equals(pageName) || pageName.length()<3){
			return;
		}
		// The application context is used because this method receives only a name, not the
		// calling screen.
		Context context = KApplication.getSharedApplication().getApplicationContext();
		// strip the two-character page type prefix before looking up the load event
		if (pageName.startsWith(PAGE_ACTIVITY_PREFIX) || pageName.startsWith(PAGE_FRAGMENT_PREFIX) || pageName.startsWith(PAGE_VIEW_PREFIX)) {
			// For example "F_Home" is looked up as "Home"; a raw name that itself starts with
			// "A_", "F_" or "V_" loses those two characters as well.
			onPageLoadEvent(context, pageName.substring(2));
		} else {
			onPageLoadEvent(context, pageName);
		}
	}

	@Override
	public void onPageEnd(String pageName) {
		if(isDebug){
			KLog.d(TAG, "onPageEnd:"+pageName);
		}
	}

	private void onPageLoadEvent(Context context,String pageName){
		if(isDebug){
			KLog.d(TAG, "onPageLoadEvent:" + context.getClass().getSimpleName());
		}
		// Names with no entry in the factory table produce no event; a hit is passed unchanged to
		// the onEvent overload matching its type.
		if(KangAnalyticsEventFactory.EVENT_LOAD_PAGES.containsKey(pageName)){
			onEvent(context, KangAnalyticsEventFactory.EVENT_LOAD_PAGES.get(pageName));
		}
	}

	@Override
	public void onResume(Context context) {
		if(isDebug){
			KLog.d(TAG, "onResume:"+context.getClass().getSimpleName());
		}
	}

	private void onResume(Context context, String pageName){
		if(isDebug){
			KLog.d(TAG, "onResume:" + context.getClass().getSimpleName());
		}
		// In fragment mode onActivityResume has already sent the load event through onPageStart,
		// so skipping here keeps it to one per resume; this path applies no length check or prefix
		// stripping.
		if(mode != ANALYTICS_FRAGMENT){

			if(PAGE_LOAD_EVENT){
				onPageLoadEvent(context, pageName);
			}
		}

	}

	@Override
	public void onPause(Context context) {
		if(isDebug){
			KLog.d(TAG, "onPause:" + context.getClass().getSimpleName());
		}
	}

	/** @hide */
	public void onFragmentActivityPause(Context context) {
		if(isDebug){
			KLog.d(TAG, "onFragmentActivityPause:"+context.getClass().getSimpleName());
		}
		onPause(context);
	}

	/** @hide */
	public void onFragmentActivityResume(Context context) {
		if(isDebug){
			KLog.d(TAG, "onFragmentActivityResume:"+context.getClass().getSimpleName());
		}
		// There is no onPageStart call here, so in fragment mode this resume sends no load event,
		// while in activity mode the event is keyed by the activity's class name.
		onResume(context, context.getClass().getSimpleName());
	}

	/** @hide */
	public void onActivityPause(Context context, String pageName){
		if(isDebug){
			KLog.d(TAG, "onActivityPause:"+context.getClass().getSimpleName()+",pageName:"+pageName);
		}
		if (mode == ANALYTICS_FRAGMENT) {
			onPageEnd(PAGE_ACTIVITY_PREFIX+pageName);
		}
		onPause(context);
	}
	/** @hide */
	public void onActivityResume(Context context, String pageName){
		if(isDebug){
			KLog.d(TAG, "onActivityResume:"+context.getClass().getSimpleName()+",pageName:"+pageName);
		}
		if (mode == ANALYTICS_FRAGMENT) {
			// Example in fragment mode: "Main" becomes "A_Main", and onPageStart strips it back to
			// "Main" for the lookup.
			onPageStart(PAGE_ACTIVITY_PREFIX+pageName);
		}
		onResume(context, pageName);
	}
	/** @hide */
	public void onActivityPause(Context context){
		if(isDebug){
			KLog.d(TAG, "onActivityPause:"+context.getClass().getSimpleName());
		}
		if (mode == ANALYTICS_FRAGMENT) {
			// Ends the page under the same prefixed class name that onActivityResume started it
			// with.
			onPageEnd(PAGE_ACTIVITY_PREFIX+context.getClass().getSimpleName());
		}
		onPause(context);
	}

	/** @hide */
	public void onActivityResume(Context context) {
		if(isDebug){
			KLog.d(TAG, "onActivityResume:"+context.getClass().getSimpleName());
		}
		if (mode == ANALYTICS_FRAGMENT) {
			onPageStart(PAGE_ACTIVITY_PREFIX+context.getClass().getSimpleName());
		}
		onResume(context, context.getClass().getSimpleName());
	}

	/** @hide */
	public void onFragmentPause(String pageName){
		if(isDebug){
			KLog.d(TAG, "onFragmentPause:"+pageName);
		}
		onPageEnd(PAGE_FRAGMENT_PREFIX+pageName);
	}
	/** @hide */
	public void onFragmentResume(String pageName) {
		if(isDebug){
			KLog.d(TAG, "onFragmentResume:"+pageName);
		}
		// Fragment and view resumes go through onPageStart in either mode, so their load events do
		// not depend on mode.
		onPageStart(PAGE_FRAGMENT_PREFIX+pageName);
	}
	/** @hide */
	public void onViewPause(String pageName){
		if(isDebug){
			KLog.d(TAG, "onViewPause:"+pageName);
		}
		onPageEnd(PAGE_VIEW_PREFIX+pageName);
	}
	/** @hide */
	public void onViewResume(String pageName) {
		if(isDebug){
			KLog.d(TAG, "onViewResume:"+pageName);
		}
		onPageStart(PAGE_VIEW_PREFIX+pageName);
	}
	/** @hide */
	public void onError(Context context){
		if(isDebug){
			KLog.d(TAG, "onError:"+context.getClass().getSimpleName());
		}
	}
	/** @hide */
	public void reportError(Context context, String error) {
		if(isDebug){
			KLog.d(TAG, "reportError:"+context.getClass().getSimpleName());
		}
	}
	/** @hide */
	public void setAnalyticsMode(int mode) {
		this.mode = mode;
		if(mode == ANALYTICS_ACTIVITY){
			if(isDebug){
				KLog.d(TAG, "openActivityDurationTrack:true");
			}
		}else if(mode == ANALYTICS_FRAGMENT){
			if(isDebug){
				KLog.d(TAG, "openActivityDurationTrack:false");
			}
		}
	}

	@Override
	public void setSessionContinueMillis(long l) {
		if(isDebug){
			KLog.d(TAG, "setSessionContinueMillis:"+l);
		}
	}

	@Override
	public void setDebugMode(boolean isDebug) {
		if(this.isDebug){
			KLog.d(TAG, "setDebugMode:true");
		}
	}

	@Override
	public void onEvent(Context context, String eventID) {
		if(isDebug){
			KLog.d(TAG, "onEvent:"+context.getClass().getSimpleName()+",EventId:"+eventID);
		}
	}

	@Override
	public void onEvent(Context context, String eventID, String label) {
		if(isDebug){
			KLog.d(TAG, "onEvent:"+context.getClass().getSimpleName()+",EventId:"+eventID+",label:"+label);
		}
	}

	@Override
	public void onEvent(Context context, String eventID, HashMap<String, String> paramap) {
		if(isDebug){
			KLog.d(TAG, "onEvent:"+context.getClass().getSimpleName()+",EventId:"+eventID+",label_map:"+paramap);
		}
	}

	@Override
	public void onEvent(Context context, KangAnalyticsEvent eventPO) {
		if(eventPO==null){
			return;
		}
		// Type 0 sends only the id, 1 adds event_label, and 2 adds the labels map; any other type
		// makes no call.
		switch (eventPO.event_type){
			case 0:
			{
				onEvent(context, eventPO.event_id);
				break;
			}
			case 1:
			{
				onEvent(context, eventPO.event_id, eventPO.event_label);
				break;
			}
			case 2:
			{
				onEvent(context, eventPO.event_id, eventPO.labels);
				break;
			}
		}
	}
}
