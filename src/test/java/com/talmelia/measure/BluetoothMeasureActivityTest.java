/*
 * Runs a new user's first blood-pressure reading through Robolectric's Bluetooth shadows. Each
 * screen is built from the intent its predecessor started, so the steps must run in this order.
 * The meter is a device handed to the activity's single LE scan callback. The test then plays the
 * GATT side itself: services, the connection, the start-command check and one notification frame.
 * It finishes by checking both the result screen and the record stored on the server.
 */
package com.talmelia.measure;

import static com.talmelia.TestUsers.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.activities.CommonActivity;
import com.talmelia.binddevice.AssociateDeviceByTypeActivity;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.meatureresult.SingleMeatureResultActivity;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.Util;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/**
 * A new user's first Bluetooth reading: the blood-pressure tab's associate button, the meter type,
 * then the meter (Robolectric's Bluetooth shadows) is found, connects and notifies its result.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMeasureActivityTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	/**
	 * Expands a 16-bit id onto the Bluetooth base UUID. For example, "fff1" becomes
	 * 0000fff1-0000-1000-8000-00805f9b34fb.
	 */
	private static UUID uuid(String shortId) {
		return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
	}

	@Test
	public void meterReadingIsShownAndStored() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Permissions, an enabled adapter and the LE feature are all set before any screen is
		// built, so they are already in place when the measuring screen opens later.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		TestUsers.register("abc123");
		HostFragmentActivity main = TestUsers.openMain().get();
		// Runs work posted during the main screen's setup before its button is clicked.
		shadowOf(Looper.getMainLooper()).idle();

		main.findViewById(R.id.btn_associate).performClick();
		// nextStarted(main) supplies the intent the click started, so the type screen gets the
		// same extras it would on a device.
		AssociateDeviceByTypeActivity types = Robolectric.buildActivity(AssociateDeviceByTypeActivity.class, nextStarted(main)).setup().get();
		ListView list = (ListView) types.findViewById(R.id.device_listview);
		// The wait needs more than two entries so that position 1, the meter type, is present.
		TestUsers.waitFor(() -> list.getAdapter().getCount() > 2);
		list.performItemClick(null, 1, 0); // 蓝牙血压计 BP-A1
		// The measuring screen is built from the intent the type screen started. Idling afterwards
		// lets it start its scan.
		BluetoothMeasureActivity measure = Robolectric.buildActivity(BluetoothMeasureActivity.class, nextStarted(types)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// The meter: found by the scan, it serves the notify and write characteristics once connected.
		BluetoothDevice meter = adapter.getRemoteDevice("00:11:22:33:44:B1");
		// The device carries the name BTMeasurement defines for blood-pressure meters.
		shadowOf(meter).setName(BTMeasurement.BP_DEVICE_NAME);
		// getSingleLeScanCallback expects exactly one LE scan to be running. The device is
		// reported with an RSSI of -50 and an empty scan record.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(meter, -50, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
		// Handling the scan result made the app open a GATT connection to the meter, and the first
		// one is used.
		BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
		BluetoothGattService service = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid("fff1"),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		// 0x2902 is the Client Characteristic Configuration descriptor, which a client writes to
		// turn notifications on.
		notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(uuid("fff2"),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		// The service is made discoverable before the connection callback fires, so it is already
		// there when discovery follows the connection.
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		assertArrayEquals(new byte[] { 0x0A }, shadowOf(gatt).getLatestWrittenBytes()); // the start command

		// Result frame: pulse 72, systolic 135, diastolic 85.
		notify.setValue(new byte[] { 0, 0, 72, (byte) 135, 85, 0 });
		// Delivers the frame by hand, as the meter would notify it. Idling lets the app's posted
		// handling start the result screen.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
		shadowOf(Looper.getMainLooper()).idle();
		// Reset just before the result screen, so the awaited toast is the one for its own save.
		ShadowToast.reset();
		SingleMeatureResultActivity result = Robolectric.buildActivity(SingleMeatureResultActivity.class, nextStarted(measure)).setup().get();
		TestUsers.waitFor(() -> "测量记录已保存".equals(ShadowToast.getTextOfLatestToast()));
		// The frame's bytes at indexes 2, 3 and 4 are pulse, systolic and diastolic. The byte 135
		// is held as -121 and must be read back unsigned to show 135.
		assertEquals("135/85", ((TextView) result.findViewById(R.id.tv_measure_result_blood_pressure)).getText().toString());
		assertEquals("72", ((TextView) result.findViewById(R.id.tv_measure_result_heart_rate)).getText().toString());
		// Reads the user's records back from the server, with the token appended to the URL.
		// Record 0 is the reading just taken.
		JSONObject stored = Util.getContent(NetUtils.getServiceUrl(app, R.string.obtain_health_records_url_v2)
				+ CommonActivity.getToken()).getJSONArray("records").getJSONObject(0);
		assertEquals(135, stored.getInt("sbp"));
		assertEquals(85, stored.getInt("dbp"));
		assertEquals(72, stored.getInt("pulse"));
		// A meter reading is stored with measureType "0", while the manual-entry test expects "1".
		assertEquals("0", stored.getString("measureType"));
	}
}
