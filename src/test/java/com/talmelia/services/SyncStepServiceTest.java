package com.talmelia.services;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.talmelia.TestUsers;
import com.talmelia.db.DBManager;
import com.talmelia.pcalculate.bean.Pedometer;
import com.talmelia.utils.DateUtil;
import com.talmelia.utils.SharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Step counts the server holds come down into the local Pedometer table. */
@RunWith(RobolectricTestRunner.class)
public class SyncStepServiceTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	@Test
	public void serverStepsReachThePedometerTable() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestUsers.register("abc123");
		int me = SharedPreferencesUtil.getLoginUser(app)._id;
		String yesterday = DateUtil.curDateLastDay();
		TestUsers.server().addSteps(me, yesterday, 4321);

		Robolectric.buildIntentService(SyncStepService.class, new Intent(app, SyncStepService.class))
				.create().handleIntent();
		List<Pedometer> steps = new DBManager(app).getUserPedometersByUserId(me, null, null);
		assertEquals(1, steps.size());
		assertEquals(4321, steps.get(0).getSteps());
		assertEquals(yesterday, steps.get(0).getPedometer_time());
	}
}
