/*
 * Tests binding a device by scanning its serial, refusing one already bound to another user, and
 * binding a TV to the device. The scan helper feeds the text to CaptureActivity through an intent
 * extra, checks which screen it starts, and builds that screen from the started intent.
 * serverDevice asks the server, through the app's own URL builder, what device it stores for the
 * signed-in user, so local and server state can both be checked.
 */
package com.talmelia.binddevice;

import static com.talmelia.TestUsers.nextStarted;
import static com.talmelia.TestUsers.started;
import static com.talmelia.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.base.KApplication;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Binding a device by scanning its QR code, and a TV to it by scanning the TV's code. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindingTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	/** Lets the scanner read text, as started by intent, and returns the screen it goes on to. */
	private static <T extends Activity> T scan(Intent intent, String text, Class<T> next) throws Exception {
		// CaptureActivity reads the text from this extra, so no camera is involved; the same
		// helper serves the device scan and the TV scan, which arrives with an intent the app
		// started.
		intent.putExtra(CaptureActivity.EXTRA_SCANNED_TEXT, text);
		final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		waitFor(() -> nextStarted(capture) != null);
		assertEquals(next.getName(), started().getComponent().getClassName());
		return Robolectric.buildActivity(next, started()).setup().get();
	}

	private static ScanResultActivity scanDevice(String serial) throws Exception {
		return scan(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class), serial, ScanResultActivity.class);
	}

	private static JSONObject serverDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Fetches the device the server stores for the current user; getJSONObject throws if the
		// reply has no deviceInfo.
		return Util.getContent(NetUtils.getServiceUrl(app, R.string.get_device_info_url, true)).getJSONObject("deviceInfo");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void scannedDeviceIsBoundAndShown() throws Exception {
		TestUsers.register("abc123");
		ScanResultActivity result = scanDevice("sn20261215a");
		// The serial is shown uppercased but stored locally and on the server as scanned, in lower
		// case.
		assertTrue(text(result, R.id.tv_serial_number).contains("SN20261215A"));
		assertTrue(result.findViewById(R.id.btn_confirm).isShown());
		assertEquals("sn20261215a", SharedPreferencesUtil.getDeviceInfo(result).dSerialNumber);
		JSONObject stored = serverDevice();
		assertEquals("sn20261215a", stored.getString("serialNumber"));
		// The server ties the device to the myId in the signed-in user's regInfo.
		assertEquals(KApplication.getSharedApplication().getLoginUser().getJSONObject("regInfo").getInt("myId"), stored.getInt("userId"));
	}

	@Test
	public void deviceOfAnotherUserIsRefusedWithItsOwner() throws Exception {
		TestUsers.register("abc123");
		scanDevice("sn20261215b");
		// Signing out and storing -1 as the code request time lets the second register sign in
		// another user straight away.
		KApplication.getSharedApplication().clearApplicationState();
		SharedPreferencesUtil.saveVerifycodeTime(RuntimeEnvironment.getApplication(), -1);
		TestUsers.register("abc123");

		ScanResultActivity result = scanDevice("sn20261215b");
		assertTrue(result.findViewById(R.id.tv_already_associated).isShown());
		// The screen names the first user, the device's owner, and offers the kinship button
		// instead of a plain bind.
		assertTrue(text(result, R.id.tv_already_associated).contains("小明"));
		assertTrue(result.findViewById(R.id.btn_ad_kinship).isShown());
		// A negative dType here is the same not-bound state DeviceTest checks after unbinding.
		assertTrue(SharedPreferencesUtil.getDeviceInfo(result).dType < 0);
	}

	@Test
	public void scannedTvIsBoundToTheDevice() throws Exception {
		TestUsers.register("abc123");
		scanDevice("sn20261215c");
		// The camera permission is granted before the continue button is tapped, which then starts
		// the scanner.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		final BindTVPreActivity pre = Robolectric.buildActivity(BindTVPreActivity.class).setup().get();
		pre.findViewById(R.id.btn_continue).performClick();
		waitFor(() -> nextStarted(pre) != null);

		// The TV's code is a JSON text whose tvMac and type fields fill the result screen; type 0
		// is shown as the smart TV label.
		final TVScanResultActivity tv = scan(started(), "{\"tvMac\":\"AA:BB:CC:DD:EE:01\",\"type\":0}", TVScanResultActivity.class);
		assertEquals("AA:BB:CC:DD:EE:01", text(tv, R.id.tv_device_mac));
		assertEquals("智能电视", text(tv, R.id.tv_device_type));
		tv.findViewById(R.id.btn_continue).performClick();
		waitFor(() -> nextStarted(tv) != null);
		assertEquals(AssociateDeviceActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("AA:BB:CC:DD:EE:01", SharedPreferencesUtil.getDeviceInfo(tv).dbindedTVMac);
		// The TV's MAC is saved locally and on the server alike.
		assertEquals("AA:BB:CC:DD:EE:01", serverDevice().getString("bindedTV"));
	}
}
