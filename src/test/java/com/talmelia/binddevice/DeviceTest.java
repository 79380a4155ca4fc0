/*
 * Tests the bound device's screens: a device saved locally shows its serial and the service term,
 * and unbinding through DissociateDeviceActivity's confirm dialog ends in a success toast and a
 * local device record whose dType is negative again.
 */
package com.talmelia.binddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.bean.DeviceInfo;
import com.talmelia.utils.SharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The bound device: its screen shows the server's service term, and unbinding forgets it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	@Test
	public void boundDeviceShowsItsTermUntilUnbound() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		TestUsers.register("abc123");
		DeviceInfo device = new DeviceInfo();
		device.dType = 2;
		device.dSerialNumber = "SN20261215";
		SharedPreferencesUtil.saveDeviceInfo(app, device);
		// Polls until the saved device reads back with dType 2, so the screen built next is sure
		// to see it.
		TestUsers.waitFor(() -> SharedPreferencesUtil.getDeviceInfo(app).dType == 2);

		AssociateDeviceActivity screen = Robolectric.buildActivity(AssociateDeviceActivity.class).setup().get();
		assertEquals("SN20261215", ((TextView) screen.findViewById(R.id.tv_device_sn)).getText().toString());
		// The expected term is computed from today's date, twelve months on, so the check holds on
		// any day it runs.
		assertEquals(LocalDate.now().plusMonths(12).toString(),
				((TextView) screen.findViewById(R.id.tv_valid_term)).getText().toString());

		DissociateDeviceActivity unbind = Robolectric.buildActivity(DissociateDeviceActivity.class).setup().get();
		unbind.findViewById(R.id.btn_confirm_associate).performClick();
		// The delete confirmation is a custom dialog, reached through the latest dialog's own
		// view.
		ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_delete).performClick();
		TestUsers.waitFor(() -> "解除绑定设备成功".equals(ShadowToast.getTextOfLatestToast()));
		// A negative dType marks the device as no longer bound.
		assertTrue(SharedPreferencesUtil.getDeviceInfo(app).dType < 0);
	}
}
