/*
 * Tests the bind screen, which scans for watches and connects the one the user taps. The test
 * object subscribes itself on the default EventBus to count BloodConntectEvent posts and clears
 * the saved mac_address. It then lets the screen run for 500 ms, after which discovery is running.
 * Found devices are fed in as ACTION_FOUND broadcasts. A tap makes the app connect and
 * FakeWatch.accept answers; the test then checks the service state, the event count, the saved
 * preferences and that the screen is finishing.
 */
package cn.selnetro.wristband.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.base.KApplication;

import cn.selnetro.wristband.FakeWatch;
import cn.selnetro.wristband.event.BloodConntectEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Binding a watch: the scan lists only "bpw" devices, a tap connects and remembers the watch. */
@RunWith(RobolectricTestRunner.class)
public class BloodBindActivityTest {

	private Application app;
	private BloodTestService service;
	private ActivityController<BloodBindActivity> controller;
	/**
	 * JUnit makes a new test object per test, so the count starts at zero each time.
	 */
	private int connectEvents;

	@Subscribe
	public void onEvent(BloodConntectEvent event) {
		connectEvents++;
	}

	@Before
	public void open() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		service = FakeWatch.createService();
		KApplication.getPref().setPreference("mac_address", "");
		// Registered before the Activity is built so no event posted during setup is missed, and
		// unregistered first in close.
		EventBus.getDefault().register(this);
		controller = Robolectric.buildActivity(BloodBindActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@After
	public void close() {
		EventBus.getDefault().unregister(this);
		controller.destroy();
		service.disConnect();
	}

	private void found(BluetoothDevice device) {
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Runs the receiver's work so the list holds the device before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bindsTheTappedWatch() {
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// A device whose name does not match the watch's.
		BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:B2");
		shadowOf(phone).setName("Phone");
		found(phone);
		found(FakeWatch.device());

		ListView list = (ListView) controller.get().findViewById(R.id.listLv);
		// Both broadcasts leave two rows in the adapter, and the watch's row is at position 1.
		assertEquals(2, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("BPW1-A1-A1", ((TextView) row.findViewById(R.id.device_tv)).getText().toString());
		assertEquals("未连接", ((TextView) row.findViewById(R.id.status_tv)).getText().toString());

		// Fires the item listener as a tap would, with position 1 and id 1; the app then opens the
		// GATT connection that accept answers.
		list.performItemClick(row, 1, 1);
		FakeWatch.accept();

		assertTrue(service.isConnected());
		// Exactly one event was posted between registration and here.
		assertEquals(1, connectEvents);
		assertTrue(controller.get().isFinishing());
		// The tapped watch's address and name are stored under mac_address and device.
		assertEquals(FakeWatch.ADDRESS, KApplication.getPref().getPreference("mac_address", ""));
		assertEquals(FakeWatch.NAME, KApplication.getPref().getPreference("device", ""));
		assertEquals(FakeWatch.ADDRESS, service.connectedDeviceAddr());
	}
}
