/*
 * Walks DeviceRenewActivity's payment path for a device saved in preferences. An item and a
 * payment method are chosen and pay is pressed. The flow reaches WXPayEntryActivity with isPayOk
 * still false, so the result screen shows 支付失败. Its button then leads to ValidTermActivity.
 */
package com.talmelia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.bean.DeviceInfo;
import com.talmelia.binddevice.ValidTermActivity;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.wxapi.WXPayEntryActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Renewing the device service: an unpaid payment leaves the service term as it was. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRenewTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	@Test
	public void alipayRenewalThatIsNotPaidShowsTheFailure() throws Exception {
		TestUsers.register("abc123");
		DeviceInfo device = new DeviceInfo();
		// The renewal screen reads this device type from preferences.
		device.dType = 2;
		device.dSerialNumber = "SN20261215";
		device.dName = "动态血压监测仪";
		SharedPreferencesUtil.saveDeviceInfo(RuntimeEnvironment.getApplication(), device);
		// Saving may finish later, so the renewal screen is built only once the stored type reads
		// back as 2.
		TestUsers.waitFor(() -> SharedPreferencesUtil.getDeviceInfo(RuntimeEnvironment.getApplication()).dType == 2);

		final DeviceRenewActivity renew = Robolectric.buildActivity(DeviceRenewActivity.class).setup().get();
		// Picks the third item, the second payment option, then goes to pay.
		renew.findViewById(R.id.btn_pay_item_three).performClick();
		renew.findViewById(R.id.btn_pay_two).performClick();
		renew.findViewById(R.id.btn_go_to_pay).performClick();
		// A one-element array lets the lambda hand the started intent back out of the wait.
		final Intent[] next = new Intent[1];
		TestUsers.waitFor(() -> (next[0] = shadowOf(renew).getNextStartedActivity()) != null);
		assertEquals(WXPayEntryActivity.class.getName(), next[0].getComponent().getClassName());
		// No payment completed, so the flag stays false.
		assertFalse(DeviceRenewActivity.isPayOk);

		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, next[0]).setup().get();
		assertEquals("支付失败", ((TextView) result.findViewById(R.id.tv_wx_pay_is_ok)).getText().toString());
		result.findViewById(R.id.btn_wx_success).performClick();
		assertEquals(ValidTermActivity.class.getName(),
				shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}
}
