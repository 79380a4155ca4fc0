/*
 * On each intent, returns early unless the user is logged in and the network is available, then
 * makes sure a DBManager exists and calls syncEcgData.
 */
package com.talmelia.services;

import android.app.IntentService;
import android.content.Intent;

import com.talmelia.base.KApplication;
import com.talmelia.db.DBManager;
import com.talmelia.utils.Util;

public class SyncEcgService extends IntentService {

	private DBManager dbManager = null;

	public SyncEcgService() {
		super("com.talmelia.services.SyncEcgService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (!KApplication.getSharedApplication().isLogin()) {
			return;
		}

		if (!Util.getNetworkIsAvailable(getApplicationContext())) {
			return;
		}

		// Created only on the first intent that passes both checks and kept on the field, so later
		// intents handled by this instance reuse it.
		if (dbManager == null) {
			dbManager = new DBManager(getApplicationContext());
		}

		syncEcgData();

	}

	private void syncEcgData() {

	}

}
