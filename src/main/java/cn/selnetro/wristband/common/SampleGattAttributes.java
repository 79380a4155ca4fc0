/*
 * Holds the UUIDs of the watch's serial GATT service, its write and notify characteristics, and
 * the descriptor that turns notifications on, and writes command frames to the write
 * characteristic. BloodTestService uses the service, notify and descriptor IDs to enable
 * notifications, and sendMessage is the write path.
 */
package cn.selnetro.wristband.common;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * 血压手表的GATT服务与特征值。
 * The Nordic UART serial-over-BLE layout: one service, a write characteristic and a notify
 * characteristic. They must match the real watch.
 */
public class SampleGattAttributes {

    /** 手表串口服务 */
    public static final UUID BLOOD_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /** 手机写入命令 */
    public static final UUID BLOOD_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /** 手表通知数据 */
    public static final UUID BLOOD_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /** 打开通知用的描述符 */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 向手表写入一帧命令，未连接时什么也不做
     */
    public static void sendMessage(BluetoothGatt gatt, byte[] frame) {
        // Each lookup returns silently on null: no gatt, services not yet discovered, or no write
        // characteristic; the frame is then dropped without an error.
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(BLOOD_SERVICE);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BLOOD_WRITE);
        if (characteristic == null) {
            return;
        }
        // setValue sets the characteristic's cached value, which writeCharacteristic then sends as
        // one frame.
        characteristic.setValue(frame);
        gatt.writeCharacteristic(characteristic);
    }
}
