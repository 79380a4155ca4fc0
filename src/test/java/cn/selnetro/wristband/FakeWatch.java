/*
 * Plays the watch's side of a Bluetooth LE link under Robolectric. A test calls createService to
 * switch the shadow adapter on and build the app's service. It then calls connect, or its own
 * connect call followed by accept, to take the BluetoothGatt the app opened, attach a fake blood
 * service and report the link as connected. After that, send pushes notification bytes through the
 * app's GATT callback, and lastFrame reads back what the app wrote last. Each step that fires a
 * callback drains the main looper, so the app's handlers have run before the test asserts.
 */
package cn.selnetro.wristband;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import cn.selnetro.wristband.common.BloodTestService;
import cn.selnetro.wristband.common.SampleGattAttributes;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * The watch's side of the link for tests: Robolectric's Bluetooth shadows stand in for the radio,
 * and this feeds the app what the watch would send.
 */
public class FakeWatch {

	public static final String NAME = "BPW1-A1";
	public static final String ADDRESS = "00:11:22:33:44:A1";

	/**
	 * The GATT object the app itself created; tests use it to fire further callbacks, such as a
	 * drop of the link.
	 */
	public final BluetoothGatt gatt;
	/**
	 * Kept so send can set its value and hand this same object to onCharacteristicChanged.
	 */
	private final BluetoothGattCharacteristic notify;

	/**
	 * Built only by accept, once the app has opened a GATT connection to the device.
	 */
	private FakeWatch(BluetoothGatt gatt) {
		this.gatt = gatt;
		BluetoothGattService service = new BluetoothGattService(SampleGattAttributes.BLOOD_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(SampleGattAttributes.BLOOD_WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		notify = new BluetoothGattCharacteristic(SampleGattAttributes.BLOOD_NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		// Gives the notify characteristic the client configuration descriptor that is written to
		// switch notifications on.
		notify.addDescriptor(new BluetoothGattDescriptor(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		// Makes the shadow return this service when the app runs service discovery on this GATT.
		shadowOf(gatt).addDiscoverableService(service);
	}

	/** The host's part: the system creates the service the application binds at its start. */
	public static BloodTestService createService() {
		// Bluetooth is switched on before the service is created, so its start-up sees an enabled
		// adapter.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		return Robolectric.buildService(BloodTestService.class).create().get();
	}

	public static BluetoothDevice device() {
		// Sets the name the app reads from this device when it is found or connected.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		return device;
	}

	/** Answers the connection the app has asked for: the link comes up and the services are found. */
	public static FakeWatch accept() {
		// The app may have opened several GATT connections to this device during a test, and the
		// newest one is waiting for an answer, so the last element is taken; an empty list throws,
		// so a connect must have been asked for first.
		List<BluetoothGatt> gatts = shadowOf(device()).getBluetoothGatts();
		FakeWatch watch = new FakeWatch(gatts.get(gatts.size() - 1));
		// The service is registered in the constructor before the connected state is reported, so
		// a discovery started from this callback already sees it.
		shadowOf(watch.gatt).getGattCallback().onConnectionStateChange(watch.gatt, BluetoothGatt.GATT_SUCCESS,
				BluetoothProfile.STATE_CONNECTED);
		// Runs whatever the app posted from the callback before accept returns.
		shadowOf(Looper.getMainLooper()).idle();
		return watch;
	}

	public static FakeWatch connect(BloodTestService service) {
		service.connect(NAME, ADDRESS);
		return accept();
	}

	/** One notification from the watch, as hex. */
	public void send(String hex) {
		// Two hex digits per byte, and an odd-length string drops its last digit; for example
		// "55480000" becomes four bytes.
		byte[] value = new byte[hex.length() / 2];
		for (int i = 0; i < value.length; i++) {
			// Radix 16 accepts either letter case, and the cast keeps the low eight bits, so "FF"
			// becomes the byte -1.
			value[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		notify.setValue(value);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last frame the app wrote to the watch, as hex. */
	public String lastFrame() {
		// Null when the app has written nothing on this GATT yet.
		byte[] frame = shadowOf(gatt).getLatestWrittenBytes();
		if (frame == null) {
			return null;
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : frame) {
			// Masking with 0xFF turns a negative byte back into 0 to 255, so the byte -1 prints as
			// "FF", always two upper-case digits as the tests' strings expect.
			hex.append(String.format("%02X", b & 0xFF));
		}
		return hex.toString();
	}
}
