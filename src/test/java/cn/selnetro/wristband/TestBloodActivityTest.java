/*
 * Drives the live measuring screen against a FakeWatch. Before each test, Bluetooth permissions
 * are granted, the service is created, the watch is connected and TestBloodActivity is built.
 * After each test, close destroys the Activity and disconnects the service, so the next test
 * starts with no link. Tests tap buttons, feed notification frames through watch.send and check
 * both the screen and the frames the app wrote back through watch.lastFrame. Delayed steps are
 * reached by moving the main looper's clock forward, not by real waiting.
 */
package cn.selnetro.wristband;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.meatureresult.SingleMeatureResultActivity;

import cn.selnetro.wristband.common.BloodBindActivity;
import cn.selnetro.wristband.common.BloodTestService;
import cn.selnetro.wristband.event.BloodConntectEvent;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Live measuring on the watch: start, progress, result. */
@RunWith(RobolectricTestRunner.class)
public class TestBloodActivityTest {

	private BloodTestService service;
	private FakeWatch watch;
	private ActivityController<TestBloodActivity> controller;

	@Before
	public void connectWatch() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		service = FakeWatch.createService();
		// The watch is connected before the Activity exists, so the screen's first state is the
		// connected one that measuresAndOpensTheResult checks.
		watch = FakeWatch.connect(service);
		controller = Robolectric.buildActivity(TestBloodActivity.class).setup();
	}

	@After
	public void close() {
		controller.destroy();
		service.disConnect();
	}

	/**
	 * Reads a TextView's current text; the cast fails if the id belongs to another kind of view.
	 */
	private String text(int id) {
		return ((TextView) controller.get().findViewById(id)).getText().toString();
	}

	private void startMeasuring() {
		// The tap writes one frame at once, and lastFrame holds only the newest frame, so it must
		// be checked before the clock moves.
		controller.get().findViewById(R.id.start_btn).performClick();
		assertEquals("5A0002060004", watch.lastFrame());
		// Advances the looper clock 800 ms, enough for the app's delayed second write to go out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals("5A0002000002", watch.lastFrame());
	}

	@Test
	public void measuresAndOpensTheResult() {
		assertEquals("已连接", text(R.id.device_status));
		assertEquals("手表：BPW1-A1 00:11:22:33:44:A1", text(R.id.device_name));

		startMeasuring();
		// A frame from the watch during measuring switches the screen to the processing layout and
		// fills the count.
		watch.send("5A0002509698");
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.processing_layout).getVisibility());
		assertEquals("150", text(R.id.count_tv));

		// head: 24-03-05 09:07, 130 mmHg; tail: 85 mmHg, pulse 72
		watch.send("5A000818030509070082");
		// The app answers with a frame and opens the result screen only after this second frame,
		// building one record from both.
		watch.send("55480000");
		assertEquals("5A0002000103", watch.lastFrame());
		// getNextStartedActivity removes the intent it returns, so a second call here would give
		// null.
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(SingleMeatureResultActivity.class.getName(), next.getComponent().getClassName());
		// The record arrives as a Parcelable extra under this key, and the two-digit year in the
		// frame comes out as 2024 in record_datetime.
		HealthRecord record = next.getParcelableExtra("MEASURERESULT");
		assertEquals(130, record.sbp_value);
		assertEquals(85, record.dbp_value);
		assertEquals(72, record.pulse_value);
		assertEquals("2024-03-05 09:07:00", record.record_datetime);
		assertEquals("0", record.measureType);
	}

	@Test
	public void strapTooTightShowsTipAndReturnsToStart() {
		startMeasuring();
		// Two frames in a row; after the second, the app shows the too-tight tip in a dialog.
		watch.send("5A0002500A0A");
		watch.send("5A0002520353");
		assertEquals(controller.get().getString(R.string.blood_compact_tips),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_tv)).getText().toString());
		// Confirming the dialog makes the app write the same frame as the start button and return
		// to the unprocessed layout.
		ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
		assertEquals("5A0002060004", watch.lastFrame());
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.unprocessed_layout).getVisibility());
		assertEquals(View.GONE, controller.get().findViewById(R.id.processing_layout).getVisibility());
	}

	@Test
	public void disconnectedStartOpensBindingAndResumesAfterConnect() {
		// With the link closed, the start tap opens the bind screen instead of writing to the
		// watch.
		service.disConnect();
		assertEquals("未连接", text(R.id.device_status));
		controller.get().findViewById(R.id.start_btn).performClick();
		assertEquals(BloodBindActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		// the binding screen connects the watch and reports it
		service.connect(FakeWatch.NAME, FakeWatch.ADDRESS);
		// accept wraps the GATT that this new connect opened, so watch is replaced; the old
		// instance still points at the closed link.
		watch = FakeWatch.accept();
		// Posted as the bind screen would post it; the Activity then starts measuring, which shows
		// as the start frame on the new link.
		EventBus.getDefault().post(new BloodConntectEvent());
		assertEquals("5A0002060004", watch.lastFrame());
	}

	@Test
	public void droppedLinkReconnectsWhenTheWatchIsFoundAgain() {
		// Reports a drop from the watch's side, not a disconnect the app asked for.
		shadowOf(watch.gatt).getGattCallback().onConnectionStateChange(watch.gatt, BluetoothGatt.GATT_SUCCESS,
				BluetoothProfile.STATE_DISCONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未连接", text(R.id.device_status));

		// A discovery broadcast that carries the same device makes the app connect again, and
		// accept then answers that new connection.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, FakeWatch.device()));
		shadowOf(Looper.getMainLooper()).idle();
		watch = FakeWatch.accept();
		assertEquals("已连接", text(R.id.device_status));
	}
}
