/*
 * Drives a blood-pressure cuff over either Bluetooth Low Energy (GATT notifications) or classic
 * Bluetooth (an RFCOMM serial socket). It finds or reconnects to the cuff, starts and stops a
 * measurement, and reports each result to a caller-supplied Handler. initMeasurement builds the
 * GATT and LE scan callbacks and registers a broadcast receiver. startBPMeasurement searches for a
 * new device, LE first with classic discovery as fallback, while onlyMeasure reconnects to the
 * device saved through SharedPreferencesUtil. Connection state, the saved DeviceInfo, the socket
 * and the command flag are static, so all instances share them, and the UI learns everything only
 * through Handler messages.
 */
package com.talmelia.measure;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talmelia.base.KLog;
import com.talmelia.bean.DeviceInfo;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.utils.ClsUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 此类包含BLE和蓝牙2.0关于测量的蓝牙操作的方法
 * 1.发现设备
 * 2.开始测量
 * 3.断开
 */
@SuppressLint("NewApi")
public class BTMeasurement {

    private static final String TAG = "BTMeasurement";

    //蓝牙测量的固定值,默认名称
    public static final String BP_DEVICE_NAME = "YMETECH";
    //SPP的uuid
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    //BLE GATT  UUID 相关定义，包括服务、读取、写入、描述符这四个值
    private static final String UUID_SERVICE_YMETECH = "0000fff0-0000-1000-8000-00805f9b34fb";
    /**
     * Measurement results arrive as notifications on this characteristic, which
     * onServicesDiscovered subscribes to.
     */
    private static final String UUID_YMETECH_READ = "0000fff1-0000-1000-8000-00805f9b34fb";
    /**
     * Single-byte commands (0x0B, then 0x0A to start; 0x0B alone to stop) are written to this
     * characteristic.
     */
    private static final String UUID_YMETECH_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the cuff send notifications, and the completion of
     * that write triggers the first command.
     */
    private static final String UUID_YMETECH_Descriptor = "00002902-0000-1000-8000-00805f9b34fb";

    //定义不同的消息，提供给handle解析
    public static final int MESSAGE_STATE_CHANGE = 21;
    /**
     * Sent with a HealthRecord in obj once a result has passed the Util.isCheckError test on its
     * diastolic value.
     */
    public static final int MESSAGE_READ = 22;
    public static final int MESSAGE_WRITE = 23;
    public static final int MESSAGE_DEVICE_NAME = 24;
    public static final int MESSAGE_TOAST = 25;
    /**
     * Sent instead of MESSAGE_READ when Util.isCheckError flags the diastolic value; obj holds
     * Util.getCheckErrorMSG for that value.
     */
    public static final int MESSAGE_ERROR = 28;

    // 蓝牙本地适配器
    private static BluetoothAdapter mBluetoothAdapter = null;
    // 标记本手机是否支持BLE功能
    private static boolean supportBLE;
    /**
     * Remote device that ConnectedThread opens its socket to, looked up from mConnectDeviceAdr.
     */
    private BluetoothDevice btDevice = null;

    /**
     * ConnectedThread restarts classic discovery after a failed socket connect only when this is
     * 0; findBPDevice, the ACTION_FOUND branch and onlyMeasure all set it to 1.
     */
    private int discoveryCount = 1;
    /**
     * True once a matching device has been found or its services resolved; when classic discovery
     * finishes while this is still false, the state drops back to STATE_NONE.
     */
    private boolean ifFindDevice = false;
    //连接状态：0未连接，2连接中，3已连接
    public static final int STATE_NONE = 0;
    /**
     * Set before any connect attempt; onlyMeasure does nothing in this state and
     * startBPMeasurement acts only in STATE_NONE.
     */
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;


    /**
     * Saved device record shared by all instances: dType -1 means none yet, 1 a BLE cuff, 0 a
     * classic cuff, and dSerialNumber holds its address.
     */
    private static DeviceInfo myDeviceInfo;

    /**
     * Normally written through setState, but btClear, quit and startBPMeasurement(Handler) assign
     * it directly and send no message.
     */
    private static int mState = STATE_NONE;//连接的状态
    /**
     * Static, so ConnectedThread closes a socket left by an earlier thread before creating a new
     * one.
     */
    private static BluetoothSocket mmSocket = null;//与蓝牙2.0连接的socket
    private ConnectedThread mConnectedThread;
    private Context pCon;
    private BluetoothGatt mBluetoothGatt;//BLE连接対象
    /**
     * Runs the LE scan timeout and the 7-second GATT connect check.
     */
    private Handler mmHandler;
    /**
     * Receives every state and result message and also runs the connectGatt calls; setState uses
     * it without a null check, so it must be set before any scan or connect.
     */
    private Handler pHandler;
    //BLE 协议相关
    private BluetoothGattService bleGattService;
    /**
     * Resolved in onServicesDiscovered and null until a BLE connection has found the service;
     * onlyMeasure checks it before writing.
     */
    private BluetoothGattCharacteristic bleWriteCharacteristic, bleNotifyCharacteristic;
    private BluetoothGattDescriptor bleGattDescriptor;
    /**
     * Two-step command flag: while true, the next completed characteristic write sends 0x0A and
     * clears it, so the 0x0B-then-0x0A pair goes out once per trigger.
     */
    private static boolean isfirst = true;//BLE写入B后是否还需写入A
    /**
     * After 15000 ms the LE scan is stopped and, unless connected, classic discovery takes over.
     */
    private static long SCAN_PERIOD = 15 * 1000;//BLE搜索设备预设时间


    // 此接收机监控蓝牙2.0操作，如发现设备、配对操作（会判断type）
    private BroadcastReceiver mReceiver;
    /**
     * Classic device address handed to ConnectedThread; isMeasuringDevice also matches against it
     * before answering a pairing request.
     */
    private String mConnectDeviceAdr = null;

    /**
     * The callbacks are built and the receiver registered right here, so the receiver stays
     * registered until quit is called.
     */
    public BTMeasurement(Context con, Handler handler) {
        pCon = con;
        pHandler = handler;
        KLog.i(TAG, "BTMeasurement is createing...");
        initMeasurement();
    }

    public void initMeasurement() {
        mmHandler = new Handler();
        // Loads the saved record first, so onlyMeasure can reconnect to a previously found cuff
        // without scanning.
        myDeviceInfo = SharedPreferencesUtil.getDeviceInfo(pCon);
        KLog.i(TAG, "Device info--Type:" + myDeviceInfo.dType + "TransMode:" + myDeviceInfo.dTransMode + "Address:" + myDeviceInfo.dSerialNumber);
        // Only on phones with the LE feature are the GATT and scan callbacks created; otherwise
        // they stay null, supportBLE is false and only classic discovery is used.
        if (pCon.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) pCon.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();

            // The GATT steps run strictly in sequence through these callbacks: connect, discover
            // services, enable notifications, write 0x0B, then write 0x0A; each step is started
            // from the previous step's callback.
            mGattCallback = new BluetoothGattCallback() {

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                    int newState) {
                    //连接状态改变

                    KLog.i(TAG, "Connection State  Change:" + newState);

                    if (newState == BluetoothProfile.STATE_CONNECTING) {
                        KLog.i(TAG, "please wait , connecting");

                    } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                        //已连接
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        KLog.i(TAG, "Connected to GATT server.");
                        // The boolean logged is whether the discovery request was started; the
                        // services themselves arrive in onServicesDiscovered.
                        Log.i(TAG, "Attempting to start service discovery:" +
                                gatt.discoverServices());
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        //已断开
                        isfirst = true;
                        // A drop resets the command flag so the next connection sends both
                        // commands again; the BluetoothGatt object is kept, which lets onlyMeasure
                        // call connect() on it later.
                        setState(STATE_NONE);
                        KLog.i(TAG, "Disconnected from GATT server.");
                    }
                }

                @Override
                // New services discovered,确认可用的service、charact（服务、读取描述等）
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {

                    // A failed discovery is only logged, so the state stays STATE_CONNECTING until
                    // the 7-second check, the scan timeout or a disconnect changes it.
                    if (status == BluetoothGatt.GATT_SUCCESS) {

                        KLog
                                .i(TAG, "get Service 、 Charact  from  GATT ");

                        try {

                            // If the cuff lacks this service, getService returns null and the next
                            // getCharacteristic call throws; the outer catch then reports
                            // STATE_NONE.
                            bleGattService = gatt.getService(UUID.fromString(UUID_SERVICE_YMETECH));

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            // STATE_CONNECTED is reported as soon as the service is found, before
                            // notifications are enabled; the scan timeout and the 7-second check
                            // test exactly this state.
                            setState(STATE_CONNECTED);

                            ifFindDevice = true;

                            bleWriteCharacteristic = bleGattService.getCharacteristic(UUID.fromString(UUID_YMETECH_WRITE));//给设备发送指令用的

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            // First BLE connection with no saved device (dType -1): the GATT
                            // device's address is stored with dType and dTransMode 1, mirroring
                            // the classic save in ConnectedThread.
                            if (myDeviceInfo == null) {//将蓝牙的设备记录保存
                                myDeviceInfo = new DeviceInfo();
                                myDeviceInfo.dType = -1;
                            }
                            if (myDeviceInfo.dType == -1) {
                                myDeviceInfo.dType = 1;//BLE设备
                                myDeviceInfo.dTransMode = 1;
                                myDeviceInfo.dSerialNumber = gatt.getDevice().getAddress();
                                myDeviceInfo.dName = "康康移动智能血压计(蓝牙4.0)";
                                // A bound entry from SharedPreferencesUtil replaces the default
                                // name with element 0 and sets the model from element 1; with a
                                // one-element array, reading element 1 throws and the catch keeps
                                // the name already copied.
                                String[] mac2Name = SharedPreferencesUtil.getBindDevice(pCon);
                                if (mac2Name != null) {
                                    try {
                                        if (mac2Name.length > 0) {
                                            myDeviceInfo.dName = mac2Name[0];
                                            myDeviceInfo.dModel = mac2Name[1];
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                KLog.i(TAG, "find new device and save Device info--Type:" + myDeviceInfo.dType + "TransMode:" + myDeviceInfo.dTransMode + "Address:" + myDeviceInfo.dSerialNumber);
                                // Once saved, onlyMeasure and the adapter-on branch of the
                                // receiver reconnect to this address instead of scanning.
                                SharedPreferencesUtil.saveDeviceInfo(pCon, myDeviceInfo);
                            }

                            bleNotifyCharacteristic = bleGattService.getCharacteristic(UUID.fromString(UUID_YMETECH_READ));
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            bleGattDescriptor = bleNotifyCharacteristic.getDescriptor(UUID.fromString(UUID_YMETECH_Descriptor));
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }

                            KLog
                                    .i(TAG, "---setCharacteristicNotification");
                            // Enables notification delivery on the phone's side only; the
                            // descriptor write below is what tells the cuff to send them.
                            gatt.setCharacteristicNotification(bleNotifyCharacteristic, true);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }

                            KLog
                                    .i(TAG, "---BluetoothGattDescriptor  ENABLE_NOTIFICATION_VALUE ");
                            bleGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                            // Its completion arrives in onDescriptorWrite, which issues the first
                            // command; an exception anywhere in this setup reports STATE_NONE.
                            gatt.writeDescriptor(bleGattDescriptor);
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        } catch (Exception e) {
                            setState(STATE_NONE);
                            e.printStackTrace();
                        }
                    } else {
                        Log.w(TAG, "onServicesDiscovered received: " + status);
                    }
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    // isfirst为true时，B写入完毕后再写入A
                    KLog.i(TAG, "write characteristic success  status:" + mState + "   isfirst?:" + isfirst);
                    // First completion after a 0x0B write: clear the flag and follow with 0x0A;
                    // the completion of that 0x0A write then finds the flag false and stops the
                    // chain.
                    if (isfirst) {
                        isfirst = false;//exe once
                        KLog.i(TAG, "onCharacteristicWrite send   A  cmd");
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        // Integer.parseInt("A", 16) is 10, written as one unsigned byte at offset
                        // 0 of the characteristic value.
                        bleWriteCharacteristic.setValue(Integer.parseInt("A", 16), BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                        mBluetoothGatt.writeCharacteristic(bleWriteCharacteristic);
                    }
                }

                @Override
                //给出监听到的结果（byte[]），测量处理
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

                    byte[] resultBytes = characteristic.getValue();
                    KLog.i(TAG, "byte[] from device  size:" + (resultBytes == null ? 0 : resultBytes.length));
                    // Only a 6-byte notification is treated as a result; any other length is
                    // logged and ignored.
                    if (resultBytes != null && resultBytes.length == 6) { //测量结果已经得到

                        KLog.i(TAG, " onCharacteristicChanged:return result");
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                        HealthRecord record = new HealthRecord();
                        // Byte 2 is the pulse, byte 3 the systolic and byte 4 the diastolic value;
                        // bytes 0, 1 and 5 are not read.
                        record.pulse_value = Util.bytesToInt(resultBytes[2]);
                        record.sbp_value = Util.bytesToInt(resultBytes[3]);
                        record.dbp_value = Util.bytesToInt(resultBytes[4]);
                        Message msg = pHandler.obtainMessage();

                        // The diastolic value doubles as an error indicator: when
                        // Util.isCheckError accepts it, no time or evaluation is filled in and the
                        // handler gets MESSAGE_ERROR.
                        if (Util.isCheckError(record.dbp_value)) {
                            msg.what = MESSAGE_ERROR;
                            msg.obj = Util.getCheckErrorMSG(record.dbp_value);
                        } else {//正常情况
                            record.record_datetime = formatter.format(new Date());
                            record.measureType = "0";

                            // Only elements 0 and 2 of the evaluation array are kept, as indicator
                            // and evaluation.
                            int[] BPIndicator = Util.getBloodPressEvaluation(record.sbp_value, record.dbp_value);
                            record.indicator = BPIndicator[0];
                            record.evaluation = BPIndicator[2];

                            msg.what = MESSAGE_READ;
                            msg.obj = record;
                        }
                        // Sent from the GATT callback thread; pHandler's looper decides where the
                        // message is processed.
                        pHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt,
                                              BluetoothGattDescriptor descriptor, int status) {
                    KLog.i(TAG, "write Descriptor success status:" + status);
                    // Setting the flag before writing 0x0B makes onCharacteristicWrite send 0x0A
                    // after it, finishing the start sequence with no further call.
                    isfirst = true;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    bleWriteCharacteristic.setValue(Integer.parseInt("B", 16), BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    gatt.writeCharacteristic(bleWriteCharacteristic);

                }
            };

            // Called for each advertisement while startLeScan is active; the scan is stopped at
            // the first match.
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    KLog.i(TAG, "find a 40device");
                    // A device with no name also matches, so the first unnamed advertiser seen is
                    // connected to; names are compared ignoring case.
                    if (device != null
                            && (device.getName() == null || device.getName().equalsIgnoreCase(BP_DEVICE_NAME))) {
                        KLog.i(TAG, "find kang 40device:,address:" + device.getAddress() + device.getName());
                        // 找到设备，关闭BluetoothAdapter搜索
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        // connectGatt runs on pHandler's thread rather than the scan callback; the
                        // 15-second scan timeout stays pending and closes this connection if it
                        // has not reached STATE_CONNECTED by then.
                        pHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mBluetoothGatt = device.connectGatt(pCon, false,
                                        mGattCallback);
                            }
                        });
                    }
                }


            };
            supportBLE = true;
            // 不支持BLE时的适配器获取
        } else {
            // Without LE support only the default adapter is taken and the LE callbacks stay null,
            // so startBPMeasurement and the receiver check supportBLE before choosing
            // findBleDevice.
            supportBLE = false;
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // With no adapter a toast is shown and the receiver is never registered, so the
        // unregisterReceiver call in quit throws and is ignored.
        if (mBluetoothAdapter == null) {
            Toast.makeText(pCon, "请确认手机是否支持蓝牙设备", Toast.LENGTH_LONG).show();
            return;
        }

        // Register for broadcasts when a device is discovered
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                // Classic discovery result: the first device with the target name or no name ends
                // discovery and starts a socket connection.
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // Get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        KLog.i(TAG, "find  a  device name:" + device.getName());
                        if (device.getName() == null
                                || device.getName().equalsIgnoreCase(BP_DEVICE_NAME)) {
                            KLog.i(TAG, "find  a  kang device name:"
                                    + device.getName());
                            // ifFindDevice is set before this handler returns, so the
                            // ACTION_DISCOVERY_FINISHED that follows the cancel leaves the state
                            // alone.
                            mBluetoothAdapter.cancelDiscovery();

                            ifFindDevice = true;
                            discoveryCount = 1;

                            mConnectDeviceAdr = device.getAddress();
                            KLog.i(TAG, "new device address,mConnectDeviceAdr=" + device.getAddress());
                            // The field is replaced by a new thread for each match; all threads
                            // share the static socket, which the new one closes before connecting.
                            mConnectedThread = new ConnectedThread();
                            mConnectedThread.start();

                        }
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                        .equals(action)) {
                    KLog.i(TAG, "BT20 discovery finished," + ifFindDevice + " found device");
                    // Discovery ended without a match, so the attempt is reported as failed by
                    // returning to STATE_NONE.
                    if (ifFindDevice == false) {
                        setState(STATE_NONE);
                    }

                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    // Completes an enable() made by onlyMeasure or startBPMeasurement while
                    // Bluetooth was off; the 1500 ms pause blocks the receiving thread before the
                    // connection is attempted.
                    if (state == BluetoothAdapter.STATE_ON) {
                        KLog.i(TAG, "Event： Bluetooth  is ennabled");
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        // startBPMeasurement(Handler) sets dType to -1, so after enabling
                        // Bluetooth a new-device search scans instead of reconnecting to the saved
                        // cuff.
                        if ((myDeviceInfo != null) && myDeviceInfo.dType != -1) {
                            onlyMeasure();
                        } else {
                            if (supportBLE) {
                                KLog.i(TAG, "BT enabled,support BLE, findBleDevice()");
                                findBleDevice();
                            } else {
                                KLog.i(TAG, "BT enabled,Dont support BLE, findBPDevice()");
                                findBPDevice();
                            }
                        }
                    }
                } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int pairingvariant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);
                    KLog.e(TAG, "-PAIRING  type:" + pairingvariant);
                    // Requests from any other device are left untouched; only the device being
                    // connected to or the saved one is answered here.
                    if (!isMeasuringDevice(device)) {
                        KLog.i(TAG, "pairing request from other device, leave it to system");
                        return;
                    }

                    try {
                        switch (pairingvariant) {
                            case BluetoothDevice.PAIRING_VARIANT_PIN: //个人识别码配对模式
                                // PIN pairing sets the fixed PIN, bonds and cancels the user
                                // prompt through ClsUtils; an exception from any of these calls is
                                // swallowed by the empty catch.
                                ClsUtils.setPin(device.getClass(), device, "1234");
                                ClsUtils.createBond(device.getClass(), device);
                                ClsUtils.cancelPairingUserInput(device.getClass(), device);
                                break;

                            case BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION: //数字确认配对
                                // Numeric-comparison pairing is confirmed without showing the
                                // number to the user.
                                device.setPairingConfirmation(true);
                                break;
                            default:
                                Log.e(TAG, "Incorrect pairing type received, not showing any dialog");
                        }
                    } catch (Exception e) {
                    }
                }

            }
        };
        // Register the BroadcastReceiver
        // 注册Receive来获取蓝牙设备相关的结果
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND); // 用BroadcastReceiver来取得搜索结果
        // Registered, but onReceive has no branch for ACTION_BOND_STATE_CHANGED, so those
        // broadcasts have no effect.
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // Registered on the construction context; quit is the only place it is unregistered.
        pCon.registerReceiver(mReceiver, filter);
    }

    /**
     * Assigned in initMeasurement only when the phone supports LE; null otherwise, like the scan
     * callback below.
     */
    private BluetoothGattCallback mGattCallback = null;
    private BluetoothAdapter.LeScanCallback mLeScanCallback = null;
    /**
     * Kept so stopBPMeasurement can cancel a scan timeout that has not fired yet.
     */
    private Runnable mScanTimeout = null;//BLE搜索超时任务

    //判断配对请求是否来自当前正在连接的测量设备
    private boolean isMeasuringDevice(BluetoothDevice device) {
        // Decides whether automatic pairing may answer: the address must match the classic target,
        // the current GATT connection's device, or the saved device record.
        if (device == null || device.getAddress() == null) {
            return false;
        }
        String address = device.getAddress();
        if (address.equalsIgnoreCase(mConnectDeviceAdr)) {
            return true;
        }
        // Copied to a local so the field is read once for both the null checks and the address
        // comparison.
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt != null && gatt.getDevice() != null
                && address.equalsIgnoreCase(gatt.getDevice().getAddress())) {
            return true;
        }
        // A saved record counts only when dType is not -1, that is, when a device has actually
        // been stored.
        return myDeviceInfo != null && myDeviceInfo.dType != -1
                && address.equalsIgnoreCase(myDeviceInfo.dSerialNumber);
    }

    /**
     * The timeout is scheduled before the scan starts, so a scan that never finds anything still
     * falls back to classic discovery after SCAN_PERIOD.
     */
    public synchronized void findBleDevice() {
        KLog.i(TAG, "start findBleDevice()");
        if (mmHandler == null)
            mmHandler = new Handler();
        // Stops scanning after a pre-defined scan period.
        mmHandler.postDelayed(mScanTimeout = new Runnable() {

            @Override
            public void run() {
                KLog.i(TAG, SCAN_PERIOD + "seconds after stopLeScan,mState:" + mState);
                mBluetoothAdapter.stopLeScan(mLeScanCallback);//超时未找到，关闭扫描
                // Connected within the period: nothing more to do, though the scan is stopped in
                // either case.
                if (mState == STATE_CONNECTED)
                    return;
                else if (mState != STATE_CONNECTED) {// overtime and no progress
                    // A GATT connection that was started but did not finish is closed and dropped
                    // before falling back.
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }
                    // Falls back to classic discovery; the state is not reset here, so it stays
                    // STATE_CONNECTING during the hand-over.
                    findBPDevice();
                }
            }
        }, SCAN_PERIOD);
        // Matches arrive in mLeScanCallback, which stops this scan itself.
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    /**
     * 搜索蓝牙2.0设备
     */
    public synchronized void findBPDevice() {
        // Resets the search flags; results come back through the ACTION_FOUND and
        // ACTION_DISCOVERY_FINISHED branches of the receiver.
        discoveryCount = 1;
        ifFindDevice = false;
        KLog.i(TAG, "mBluetoothAdapter.startDiscovery()");
        mBluetoothAdapter.startDiscovery();
    }


    /**
     * 认为已有存储设备信息，根据不同type区分，直接连接开始测量
     * 需要赋予handle的功能
     */

    public void onlyMeasure(Handler handler) {
        // Replaces the result handler before reconnecting, so state and results go to the new
        // caller.
        pHandler = handler;
        onlyMeasure();
    }

    //认为已有存储设备信息，根据不同type区分，直接连接开始测量
    public synchronized void onlyMeasure() {
        if (myDeviceInfo != null) {
            KLog.i(TAG, "onlyMeasure() devinfo--Type:" + myDeviceInfo.dType + "TransMode:" + myDeviceInfo.dTransMode + "Address:" + myDeviceInfo.dSerialNumber);
        }
        // A connect already in progress makes this call a no-op.
        if (mState == STATE_CONNECTING) {

        } else if (mState == STATE_NONE) {
            KLog.i(TAG, "state nones ,onlyMeasure()");
            // With no adapter, STATE_NONE is sent again so the caller still gets a reply.
            if (mBluetoothAdapter == null) {
                setState(STATE_NONE);
                return;
            }
            // The in-memory record may be missing or reset by startBPMeasurement(Handler); the
            // stored record is reread, and if it also has dType -1 there is nothing to reconnect
            // to.
            if (myDeviceInfo == null || myDeviceInfo.dType == -1) {
                KLog.i(TAG, "onlyMeasure , my device info is null ");

                myDeviceInfo = SharedPreferencesUtil.getDeviceInfo(pCon);
                if (myDeviceInfo.dType == -1) {
                    setState(STATE_NONE);
                    return;
                }
            }
            // If Bluetooth is off it is only enabled here; the receiver's STATE_ON branch calls
            // onlyMeasure again, since a saved device exists by this point.
            if (!mBluetoothAdapter.isEnabled()) {
                KLog.i(TAG, "bluetooth off ,to start");
                mBluetoothAdapter.enable();
            } else {
                setState(STATE_CONNECTING);
                if (myDeviceInfo.dType == 1) {
                    // An existing GATT object is reconnected with connect(); otherwise a new
                    // connection is made from the saved address on pHandler's thread, and both
                    // paths set isfirst so both commands follow.
                    if (mBluetoothGatt != null) {
                        KLog.i(TAG, "mBluetoothGatt isnt null, Gatt.connect()");
                        isfirst = true;
                        mBluetoothGatt.connect();
                    } else {
                        KLog.i(TAG, "mBluetoothGatt is null, get remote device");
                        final BluetoothDevice device = mBluetoothAdapter
                                .getRemoteDevice(myDeviceInfo.dSerialNumber);
                        isfirst = true;
                        // 连接gatt
                        pHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mBluetoothGatt = device.connectGatt(pCon, false,
                                        mGattCallback);
                            }
                        });

                    }
                    //7秒后检查是否已连接
                    mmHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {//七秒后未连接
                            // Runs 7000 ms after the connect attempt; without STATE_CONNECTED by
                            // then, the link is disconnected but not closed, so a later
                            // onlyMeasure can call connect() on it, and STATE_NONE is reported.
                            KLog.i(TAG, "BluetoothGatt.connect() 7 seconds after,state:" + mState);
                            if (mState == STATE_CONNECTED)
                                return;
                            else if (mState != STATE_CONNECTED) {
                                KLog.i(TAG, "BluetoothGatt.connect() failed");
                                isfirst = true;
                                if (mBluetoothGatt != null)
                                    mBluetoothGatt.disconnect();
                                setState(STATE_NONE);
                            }
                        }
                    }, 7000);
                } else if (myDeviceInfo.dType == 0) {
                    // Classic reconnect skips discovery: the saved address goes straight to a new
                    // ConnectedThread, which reports success or failure through setState.
                    mConnectDeviceAdr = myDeviceInfo.dSerialNumber;
                    discoveryCount = 1;
                    ifFindDevice = true;
                    mConnectedThread = new ConnectedThread();
                    mConnectedThread.start();
                }
            }
        } else if (mState == STATE_CONNECTED) {
            // Already connected: the state is sent again to the possibly new handler, and the
            // start command is written again.
            KLog.i(TAG, "state connected ,onlyMeasure");
            pHandler.obtainMessage(MESSAGE_STATE_CHANGE,
                    mState, -1).sendToTarget();
            if (myDeviceInfo.dType == 1) {
                KLog.i(TAG, "myDeviceInfo.dType is BPVersion1BLE,send 40 cmd");
                if (bleWriteCharacteristic != null && mBluetoothGatt != null) {
                    KLog.i(TAG, "bleWriteCharacteristic & mBluetoothGatt isnt  null ");
                    // Setting isfirst makes the 0x0B write below chain into 0x0A through
                    // onCharacteristicWrite; without the characteristic or GATT object the state
                    // falls back to STATE_NONE.
                    isfirst = true;
                    bleWriteCharacteristic.setValue(Integer.parseInt("B", 16), BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    mBluetoothGatt.writeCharacteristic(bleWriteCharacteristic);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    KLog.i(TAG, "bleWriteCharacteristic & mBluetoothGatt is  null ");
                    setState(STATE_NONE);
                }
            } else if (myDeviceInfo.dType == 0) {
                KLog.i(TAG, "myDeviceInfo.dType is bt20,send 20 cmd");
                if (mConnectedThread != null) {
                    // Each write sends one byte on the caller's thread, not on ConnectedThread; a
                    // failed write closes the socket and reports STATE_NONE.
                    mConnectedThread.write("0B");
                    mConnectedThread.write("0A");
                } else setState(STATE_NONE);
            }
        }
    }

    //有handlle的参数 ，区别此方法
    public void startBPMeasurement(Handler handlerIn) {
        KLog.i(TAG, "--startBPMeasurement(Handler handler)");
        // Resets all search state and marks the in-memory record unknown (dType -1), so this run
        // looks for a new device; the stored record is overwritten only once a connection reaches
        // the save step.
        ifFindDevice = false;
        isfirst = true;
        mState = STATE_NONE;
        mConnectDeviceAdr = null;
        if (myDeviceInfo != null)
            myDeviceInfo.dType = -1;
        pHandler = handlerIn;
        startBPMeasurement();
    }

    /**
     * 开始测量时调用此函数
     */

    public synchronized void startBPMeasurement() {
        // The condition reduces to mState == STATE_NONE; any other state makes the call a no-op.
        if (mState != STATE_CONNECTING && mState == STATE_NONE) {
            KLog.i(TAG, "state nones ,startBPMeasurement");
            setState(STATE_CONNECTING);
            if (mBluetoothAdapter == null) return;
            // With Bluetooth off, only enable() is called; the receiver's STATE_ON branch then
            // starts the search.
            if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                KLog.i(TAG, "bluetooth off ,to start");
                mBluetoothAdapter.enable();
            } else {
                // LE-capable phones scan for LE first, and that scan falls back to classic
                // discovery after SCAN_PERIOD.
                if (supportBLE) {
                    KLog.i(TAG, "support BLE, findBleDevice()");
                    findBleDevice();
                } else {//搜索传统设备
                    KLog.i(TAG, "Dont support BLE, findBPDevice()");
                    findBPDevice();
                }
            }
        }
    }


    public synchronized void stopBPMeasurement() {

        // Before a connection exists, stopping means cancelling both kinds of search and the
        // pending scan timeout, then reporting STATE_NONE.
        if (mState != STATE_CONNECTED) {//除连接状态的  状态
            if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            if (mBluetoothAdapter != null && mLeScanCallback != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            if (mScanTimeout != null) {
                mmHandler.removeCallbacks(mScanTimeout);
            }
            setState(STATE_NONE);
        } else {
            // Once connected, stopping only sends a command and leaves the connection open.
            if (myDeviceInfo != null) {
                if (myDeviceInfo.dType == 1) {
                    // isfirst is cleared first so onCharacteristicWrite does not follow this 0x0B
                    // with 0x0A; a stop is a lone 0x0B.
                    isfirst = false;
                    KLog.i(TAG, "curModel is BPVersion1BLE send bt40 stop cmd");
                    bleWriteCharacteristic.setValue(Integer.parseInt("B", 16), BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    mBluetoothGatt.writeCharacteristic(bleWriteCharacteristic);
                } else if (myDeviceInfo.dType == 0) {
                    KLog.i(TAG, "curModel is BPVersion1 send bt20 stop cmd");
                    // The classic stop likewise sends 0x0B alone over the socket.
                    if (mConnectedThread != null)
                        mConnectedThread.write("0B");
                }
            }
        }

    }


    /**
     * Releases the classic thread, any discovery and the GATT connection but keeps the receiver
     * registered and Bluetooth on, so the instance can start again; mState is set directly and no
     * message is sent.
     */
    public synchronized void btClear() {
        KLog.i(TAG, "BtMesurement clear  ,execute  btClear()");
        ifFindDevice = false;
        isfirst = true;
        mState = STATE_NONE;
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isDiscovering())
                mBluetoothAdapter.cancelDiscovery();
            // close() releases the GATT client, so a later onlyMeasure creates a new connection
            // with connectGatt.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
        }
    }


    /**
     * Final teardown, like btClear but also turning Bluetooth off and unregistering the receiver;
     * the adapter-on path no longer reaches this instance afterwards.
     */
    public synchronized void quit() {
        KLog.i(TAG, "BtMesurement exit  ,execute  quit()");
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        ifFindDevice = false;
        isfirst = true;
        mState = STATE_NONE;
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isDiscovering())
                mBluetoothAdapter.cancelDiscovery();
            if (mBluetoothAdapter.isEnabled())
                mBluetoothAdapter.disable();
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
        }
        try {
            // Throws when the receiver was never registered, as when no adapter existed; the
            // exception is ignored.
            pCon.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }


    /**
     * Set the current state of the connection
     *
     * @param state An integer defining the current connection state
     */
    private synchronized void setState(int state) {
        // Updates the shared state and notifies pHandler with arg1 set to the new state and arg2
        // to -1; it is called from GATT callbacks, ConnectedThread and the caller's thread alike.
        mState = state;
        KLog.i(TAG, "setState  state set： " + state);
        // Give the new state to the Handler so the UI Activity can update

        pHandler.obtainMessage(MESSAGE_STATE_CHANGE,
                state, -1).sendToTarget();
    }


    /**
     * This thread runs during a connection with a remote device.
     * It handles all incoming and outgoing transmissions.
     */
    private class ConnectedThread extends Thread {

        /**
         * Streams of the static socket; write and cancel use them from threads other than run().
         */
        private InputStream mmInStream;
        private OutputStream mmOutStream;

        public ConnectedThread() {
        }

        /**
         * Connects, sends 0x0B and 0x0A, saves the device if it is new, then blocks reading 6-byte
         * results until the stream fails; every exit passes through finally, which closes the
         * socket and reports STATE_NONE.
         */
        public void run() {
            KLog.i(TAG, " Thread run() starting ");


            try {


                // mConnectDeviceAdr is set by the discovery receiver or by onlyMeasure before the
                // thread starts.
                btDevice = mBluetoothAdapter.getRemoteDevice(mConnectDeviceAdr);


                if (mmSocket != null) {
                    try {
                        mmSocket.close();
                        mmSocket = null;
                    } catch (IOException e1) {
                        KLog.e(TAG, "close() of connect socket failed" + e1);
                    }
                }
                // RFCOMM socket to the Serial Port Profile UUID.
                mmSocket = btDevice.createRfcommSocketToServiceRecord(MY_UUID);
                KLog.i(TAG, " Thread  create mmsocket");
                try {
                    // This is a blocking call and will only return on a successful connection or an exception
                    mmSocket.connect();

                } catch (IOException connectException) {
                    KLog.e(TAG, "socket connect error:" + connectException);
                    // Only when discoveryCount is 0 does a failed connect restart classic
                    // discovery; the exception is rethrown in every case and ends the thread.
                    if (discoveryCount == 0) {
                        KLog.i(TAG, "20bondeddevice connect faile, start discovery discoveryCount==0 ");
                        mBluetoothAdapter.startDiscovery();

                    }
                    throw connectException;

                }

                try {
                    // Any exception from the ClsUtils call is ignored, so it cannot stop the
                    // connection.
                    ClsUtils.cancelPairingUserInput(btDevice.getClass(), btDevice);
                } catch (Exception e1) {
                }
                mmInStream = mmSocket.getInputStream();
                mmOutStream = mmSocket.getOutputStream();

                // OutputStream.write sends the low 8 bits, so these are the bytes 0x0B then 0x0A,
                // the same pair the BLE path sends.
                mmOutStream.write(Integer.parseInt("0B", 16));
                mmOutStream.write(Integer.parseInt("0A", 16));

                // STATE_CONNECTED is reported only after the socket connected and both bytes were
                // written.
                setState(STATE_CONNECTED);

                if (myDeviceInfo == null) {//将蓝牙的设备记录保存
                    myDeviceInfo = new DeviceInfo();
                    myDeviceInfo.dType = -1;
                }
                // First classic connection with no saved device: it is stored with dType and
                // dTransMode 0 and the connected address, so onlyMeasure can reconnect directly
                // next time.
                if (myDeviceInfo.dType == -1) {
                    myDeviceInfo.dType = 0;//蓝牙2.0设备
                    myDeviceInfo.dTransMode = 0;
                    myDeviceInfo.dSerialNumber = mConnectDeviceAdr;
                    myDeviceInfo.dName = "康康移动智能血压计(蓝牙2.0)";
                    String[] mac2Name = SharedPreferencesUtil.getBindDevice(pCon);
                    if (mac2Name != null) {
                        try {
                            if (mac2Name.length > 0) {
                                myDeviceInfo.dName = mac2Name[0];
                                myDeviceInfo.dModel = mac2Name[1];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    KLog.i(TAG, "find new device and save Device info--Type:" + myDeviceInfo.dType + "TransMode:" + myDeviceInfo.dTransMode + "Address:" + myDeviceInfo.dSerialNumber);
                    SharedPreferencesUtil.saveDeviceInfo(pCon, myDeviceInfo);
                }

                // 每次读取6个字节作为一条测量结果
                while (true) {
                    // read() returns 0 to 255 per byte, so the values are already unsigned; every
                    // frame is exactly six reads, and frame boundaries hold only while no byte is
                    // lost.
                    int[] resultBytes = new int[6];
                    for (int i = 0; i < resultBytes.length; i++) {
                        resultBytes[i] = mmInStream.read();
                        // -1 marks end of stream; turning it into an IOException leaves the loop
                        // through the catch and finally.
                        if (resultBytes[i] < 0) throw new IOException("end of stream");
                    }
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.getDefault());
                    HealthRecord bpmEntity = new HealthRecord();
                    // Same layout as the BLE notification: byte 2 pulse, byte 3 systolic, byte 4
                    // diastolic.
                    bpmEntity.pulse_value = resultBytes[2];
                    bpmEntity.sbp_value = resultBytes[3];
                    bpmEntity.dbp_value = resultBytes[4];

                    Message msg = pHandler.obtainMessage();
                    // As on the BLE path, the diastolic byte doubles as an error indicator; only a
                    // non-error frame gets a time, measureType and evaluation.
                    if (Util.isCheckError(resultBytes[4])) {
                        msg.what = MESSAGE_ERROR;
                        msg.obj = Util.getCheckErrorMSG(resultBytes[4]);
                    } else {
                        bpmEntity.record_datetime = formatter.format(new Date());
                        bpmEntity.measureType = "0";
                        int[] BPIndicator = Util
                                .getBloodPressEvaluation(resultBytes[3],
                                        resultBytes[4]);
                        bpmEntity.indicator = BPIndicator[0];
                        bpmEntity.evaluation = BPIndicator[2];
                        msg.what = MESSAGE_READ;
                        msg.obj = bpmEntity;
                    }
                    // Sent from this worker thread; the loop then blocks for the next six bytes.
                    pHandler.sendMessage(msg);
                }
            } catch (IOException e) {
                // A lost link, a failed connect and cancel() closing the streams all end here.
                KLog.e(TAG, " An IOException is thrown from run():" + e);
                e.printStackTrace();
            } catch (Exception e) {
                KLog.e(TAG, " An Exception is thrown from run():" + e);
            } finally {
                KLog.i(TAG, "run()  finally");
                if (mmSocket != null) {
                    try {
                        mmSocket.close();
                        mmSocket = null;
                    } catch (IOException e1) {
                        KLog.e(TAG, "mmSocket close()  IOException:", e1);
                    }
                }
                // Every ending of run(), including a failed connect, reports STATE_NONE to the
                // handler.
                setState(STATE_NONE);
            }
        }

        /**
         * Write to the connected OutStream.  向蓝牙设备发送指令
         * @param buffer  十六进制字符串
         */
        public void write(String buffer) {
            try {
                if (mmOutStream != null) {
                    // The hex string is parsed to one value and its low byte written, so "0B"
                    // gives 11; a string that is not hex throws NumberFormatException, which the
                    // IOException catch does not handle.
                    mmOutStream.write(Integer.parseInt(buffer, 16));
                    mmOutStream.flush();
                } else {
                    throw new IOException("Out Stream has closed");
                }
            } catch (IOException e) {
                //遇到写入失败，先释放socket再关闭
                //回到初始状态
                mmOutStream = null;
                // A write failure drops the whole connection: closing the static socket also makes
                // the blocking read in run() fail and finish.
                if (mmSocket != null) {
                    try {
                        mmSocket.close();
                        mmSocket = null;
                    } catch (IOException e1) {
                        KLog.e(TAG, "mmSocket  close() of connect socket failed" + e1);
                    }
                }
                // STATE_NONE is reported here, and again by run() when it finishes.
                setState(STATE_NONE);
            }
        }

        /* Shutdown the connection */
        public void cancel() {
            // Closing the streams and socket makes the blocking read in run() fail, so the thread
            // ends through its finally, which reports STATE_NONE.
            if (mmInStream != null) {
                try {
                    mmInStream.close();
                    mmInStream = null;
                } catch (IOException e) {
                    KLog.e(TAG, "close() of InStream failed" + e);
                }
            }
            if (mmOutStream != null) {
                try {
                    mmOutStream.close();
                    mmOutStream = null;
                } catch (IOException e) {
                    KLog.e(TAG, "close() of OutStream failed" + e);
                }
            }
            if (mmSocket != null) {
                try {
                    mmSocket.close();
                    mmSocket = null;
                } catch (IOException e) {
                    KLog.e(TAG, "close() of connect socket failed" + e);
                }
            }
        }
    }

}
