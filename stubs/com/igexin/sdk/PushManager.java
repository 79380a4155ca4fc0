// Stand-in for the Getui push SDK: keeps what it is given (context and service class, readable) and
// sends nothing; no client id ever arrives unless a run or test broadcasts one.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();

	private Context context;
	private Class pushService;
	private Class intentService;

	public static PushManager getInstance() {
		return instance;
	}

	/**
	 * Only keeps its arguments, while Getui's initialize also starts the push service.
	 */
	public void initialize(Context context, Class pushService) {
		this.context = context.getApplicationContext();
		this.pushService = pushService;
	}

	public void registerPushIntentService(Context context, Class intentService) {
		this.context = context.getApplicationContext();
		this.intentService = intentService;
	}

	public Class getPushService() {
		return pushService;
	}

	public Class getIntentService() {
		return intentService;
	}
}
