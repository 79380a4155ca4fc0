package com.talmelia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The daily tip comes from the server and is kept for the tip line. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTipsServiceTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	@Test
	public void dailyTipIsStored() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildIntentService(DownloadTipsService.class, new Intent(app, DownloadTipsService.class))
				.create().handleIntent();
		String served = Util.getContent(NetUtils.getServiceUrl(app, R.string.get_tips_url)).getJSONObject("tips").getString("content");
		assertFalse(served.isEmpty());
		assertEquals(served, SharedPreferencesUtil.getTips(app));
	}
}
