/*
 * Forwards the app's page, lifecycle, error and event calls to Umeng's MobclickAgent. Screens
 * report under a two-letter prefix (A_, F_, V_) so that Umeng sees activities, fragments and views
 * apart; onPageStart strips the prefix again to find a page-load event in
 * KangAnalyticsEventFactory.EVENT_LOAD_PAGES. The mode set by setAnalyticsMode decides whether
 * Umeng times activities itself (0) or activities are reported as pages (1). Resume handling fires
 * the page-load event on only one path, so it goes out once per resume.
 */
package com.talmelia.analytics;

import android.content.Context;

import com.talmelia.base.KApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengAnalyser implements IAnalyser {

    // 0: activity duration tracked by Umeng, 1: pages tracked manually
    private int mode = 0;

	private final String PAGE_ACTIVITY_PREFIX = "A_";
	private final String PAGE_FRAGMENT_PREFIX = "F_";
	private final String PAGE_VIEW_PREFIX = "V_";

	/**
	 * Switch for page-load events; if it were false, onPageLoadEvent would send nothing.
	 */
	private final boolean PAGE_LOAD_EVENT = true;

	@Override
	public void onPageStart(String pageName) {
		MobclickAgent.onPageStart(pageName);

		// The guard comes after the Umeng call, so even a null or short name still reaches
		// MobclickAgent. A name under three characters, such as the bare "A_" left by an empty
		// activity name, has nothing after a prefix and is skipped.
		if (pageName == null || "".equals(pageName) || pageName.length() < 3) {
			return;
		}

		Context context = KApplication.getSharedApplication()
				.getApplicationContext();

		if (pageName.startsWith(PAGE_ACTIVITY_PREFIX)
				|| pageName.startsWith(PAGE_FRAGMENT_PREFIX)
				|| pageName.startsWith(PAGE_VIEW_PREFIX)) {
			// For example, F_KinshipFragment becomes KinshipFragment, whose entry sends
			// page_kinship_main.
			onPageLoadEvent(context, pageName.substring(2));
		} else {
			onPageLoadEvent(context, pageName);
		}
	}

	@Override
	public void onPageEnd(String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}

	private void onPageLoadEvent(Context context, String pageName) {
		if (PAGE_LOAD_EVENT) {
			// A page with no entry in the map sends no event.
			if (KangAnalyticsEventFactory.EVENT_LOAD_PAGES.containsKey(pageName)) {
				onEvent(context, KangAnalyticsEventFactory.EVENT_LOAD_PAGES.get(pageName));
			}
		}
	}

	@Override
	public void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	/**
	 * In mode 1, onActivityResume has already sent the load event through onPageStart, so it is
	 * skipped here. In mode 0 this is the only path that sends it: A_ plus a name never reaches
	 * onPageStart.
	 */
	private void onResume(Context context, String pageName) {
		MobclickAgent.onResume(context);
        if (mode != 1) {
            onPageLoadEvent(context, pageName);
        }
	}

	@Override
	public void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	@Override
	public void onFragmentActivityPause(Context context) {
		// Uses the bare class name, without the A_ prefix, in both modes, so it matches the name
		// used by onFragmentActivityResume.
		onPageEnd(context.getClass().getSimpleName());
		onPause(context);
	}

	@Override
	public void onFragmentActivityResume(Context context) {
		onPageStart(context.getClass().getSimpleName());
		onResume(context);
	}

	@Override
	public void onActivityPause(Context context, String activityName) {
        if (mode == 1) {
            // Must use the same prefixed name as onActivityResume so that Umeng can pair the
            // page's start and end.
            onPageEnd(PAGE_ACTIVITY_PREFIX + activityName);
        }
		onPause(context);
	}

	@Override
	public void onActivityResume(Context context, String activityName) {
        if (mode == 1) {
            onPageStart(PAGE_ACTIVITY_PREFIX + activityName);
        }
		onResume(context, activityName);
	}

	@Override
	public void onActivityPause(Context context) {
        if (mode == 1) {
            onPageEnd(PAGE_ACTIVITY_PREFIX + context.getClass().getSimpleName());
        }
		onPause(context);
	}

	@Override
	public void onActivityResume(Context context) {
        if (mode == 1) {
            onPageStart(PAGE_ACTIVITY_PREFIX + context.getClass().getSimpleName());
        }
		onResume(context, context.getClass().getSimpleName());
	}

	@Override
	public void onFragmentPause(String fragmentName) {
		onPageEnd(PAGE_FRAGMENT_PREFIX + fragmentName);
	}

	@Override
	public void onFragmentResume(String fragmentName) {
		onPageStart(PAGE_FRAGMENT_PREFIX + fragmentName);
	}

	@Override
	public void onViewPause(String viewName) {
		onPageEnd(PAGE_VIEW_PREFIX + viewName);
	}

	@Override
	public void onViewResume(String viewName) {
		onPageStart(PAGE_VIEW_PREFIX + viewName);
	}

	@Override
	public void onError(Context context) {
		// nothing to do
	}

	@Override
	public void reportError(Context context, String error) {
		MobclickAgent.reportError(context, error);
	}

	@Override
	public void setAnalyticsMode(int mode) {
        this.mode = mode;
		// setCheckDevice(false) runs on every mode change. A mode other than 0 or 1 is stored but
		// leaves duration tracking as it was.
		MobclickAgent.setCheckDevice(false);
		if (mode == 0) {
			MobclickAgent.openActivityDurationTrack(true);
		} else if (mode == 1) {
			MobclickAgent.openActivityDurationTrack(false);
		}
	}

	@Override
	public void setSessionContinueMillis(long millis) {
		MobclickAgent.setSessionContinueMillis(millis);
	}

	@Override
	public void setDebugMode(boolean debugMode) {
		MobclickAgent.setDebugMode(debugMode);
	}

	@Override
	public void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	@Override
	public void onEvent(Context context, String eventId, String eventLabel) {
		MobclickAgent.onEvent(context, eventId, eventLabel);
	}

	@Override
	public void onEvent(Context context, String eventId,
                        HashMap<String, String> map) {
		MobclickAgent.onEvent(context, eventId, map);
	}
	
	@Override
	public void onEvent(Context context, KangAnalyticsEvent event) {
		if (event == null) {
			return;
		}
		
		// Type codes follow KangAnalyticsEventFactory: 0 sends the id alone, 1 adds event_label,
		// and 2 adds the labels map. Any other code matches no case and sends nothing.
		switch(event.event_type) {
		case 0:
			onEvent(context, event.event_id);
			break;
		case 1:
			onEvent(context, event.event_id, event.event_label);
			break;
		case 2:
			onEvent(context, event.event_id, event.labels);
			break;
		}
	}


}
