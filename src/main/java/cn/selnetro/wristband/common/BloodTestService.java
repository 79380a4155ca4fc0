/*
 * Android Service that holds one BLE GATT link to the blood pressure watch. connect drops any old
 * link and opens a new one. Once connected, it discovers services and turns on notifications;
 * then, on the main thread, it marks itself connected, hands the gatt to BloodCommands, saves the
 * device name and address, and posts DeviceEvent(1). Each notification is copied and passed to
 * BloodCommands.responseCommand on the main thread. A lost link or a disConnect call closes the
 * gatt and posts DeviceEvent(0) if the link had been marked connected.
 */
package cn.selnetro.wristband.common;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.selnetro.wristband.event.DeviceEvent;

import com.talmelia.base.KApplication;

import org.greenrobot.eventbus.EventBus;

/**
 * 血压手表的蓝牙连接：连接手表、打开通知、发送 BloodCommands 的命令帧。
 * 手表的每条数据和连接变化都交给主线程处理，再以事件发出。
 */
public class BloodTestService extends Service {

    /**
     * One instance for the life of the service, kept across reconnects; only its gatt handle is
     * swapped through updateBTG.
     */
    private final BloodCommands mCommands = new BloodCommands();

    /**
     * GATT callbacks arrive on a binder thread, so every state change is posted here; this keeps
     * mBluetoothGatt, mConnected and mCommands on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BluetoothGatt mBluetoothGatt;

    /**
     * True only from a successful service discovery until the next disConnect; it gates
     * DeviceEvent(0), so an attempt that never connected posts no disconnect event.
     */
    private boolean mConnected;

    /** 正在连接的手表名称，连接成功后保存 */
    private String mDeviceName;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Nothing counts as connected until onServicesDiscovered succeeds.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A disconnect from an older gatt that connect has already replaced is
                        // ignored, so it can't tear down the new link.
                        if (gatt == mBluetoothGatt) {
                            disConnect();
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            // A failed discovery or a missing service returns without an event, leaving mConnected
            // false and the gatt open.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            BluetoothGattService service = gatt.getService(SampleGattAttributes.BLOOD_SERVICE);
            if (service == null) {
                return;
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(SampleGattAttributes.BLOOD_NOTIFY);
            if (notify != null) {
                // Notifications need two steps: the local flag routes changes to
                // onCharacteristicChanged, and writing ENABLE_NOTIFICATION_VALUE to the config
                // descriptor asks the watch to send them.
                gatt.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
            // Posted even when the notify characteristic or its descriptor is missing, so the link
            // can count as connected without notifications.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Same identity check as on disconnect: a result from a gatt replaced in the
                    // meantime is dropped.
                    if (gatt != mBluetoothGatt) {
                        return;
                    }
                    mConnected = true;
                    mCommands.updateBTG(gatt);
                    // Saved under the "device" and "mac_address" keys; connectedDeviceAddr reads
                    // the address back, which is why it survives a disconnect.
                    KApplication.getPref().setPreference("device", mDeviceName);
                    KApplication.getPref().setPreference("mac_address", gatt.getDevice().getAddress());
                    EventBus.getDefault().post(new DeviceEvent(1));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Cloned before posting because the characteristic's buffer can be overwritten by the
            // next notification before the main thread runs; a null value is passed on as null.
            final byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCommands.responseCommand(value);
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores this instance on the application object; onDestroy clears it.
        KApplication.getSharedApplication().mBloodTestService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is returned; the field set in onCreate is how the shown code reaches this
        // service.
        return null;
    }

    @Override
    public void onDestroy() {
        // The link is closed before the application reference is cleared, so DeviceEvent(0) still
        // goes out if it was connected.
        disConnect();
        KApplication.getSharedApplication().mBloodTestService = null;
        super.onDestroy();
    }

    public BloodCommands getCommands() {
        return mCommands;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * 最近一次连接上的手表地址，断开后仍然保留
     */
    public String connectedDeviceAddr() {
        // Returns "" when no watch has ever connected.
        return KApplication.getPref().getPreference("mac_address", "");
    }

    public void connect(String name, String address) {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // With no Bluetooth adapter or a null address this does nothing and keeps any current
        // link.
        if (adapter == null || address == null) {
            return;
        }
        // Any previous link is closed first, posting DeviceEvent(0) if it was up, so only one gatt
        // is held at a time.
        disConnect();
        mDeviceName = name;
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // autoConnect false makes a direct connection attempt; every result arrives in
        // mGattCallback.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
    }

    /**
     * 断开手表；没有连接时什么也不做
     */
    public void disConnect() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
        // Clearing the field makes later callbacks from the closed gatt fail the identity checks.
        mBluetoothGatt = null;
        // BloodCommands gets null in place of the closed gatt.
        mCommands.updateBTG(null);
        if (mConnected) {
            mConnected = false;
            EventBus.getDefault().post(new DeviceEvent(0));
        }
    }
}
