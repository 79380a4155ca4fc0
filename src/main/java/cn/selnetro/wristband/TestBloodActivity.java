/*
 * Drives a blood-pressure measurement screen against a wristband reached through KApplication's
 * mBloodTestService. When no watch is connected, it repeatedly starts Bluetooth discovery and
 * connects to a found or bonded device whose name starts with "bpw". It sends numeric command
 * strings through BloodCommands and reacts to EventBus events for connection state, pending
 * actions, device stop and measurement progress or results. The int isStart selects which of four
 * layouts setViewVisibility shows, and every click, event and back press moves between those
 * states. EventBus and both receivers are registered in onCreate/initViews and released in
 * onDestroy.
 */
package cn.selnetro.wristband;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.common.BloodBindActivity;
import cn.selnetro.wristband.common.BloodCommands;
import cn.selnetro.wristband.event.BloodConntectEvent;
import cn.selnetro.wristband.event.BloodDeviceStopEvent;
import cn.selnetro.wristband.event.BloodTestResultEvent;
import cn.selnetro.wristband.event.DeviceEvent;
import cn.selnetro.wristband.utils.Utils;
import cn.selnetro.wristband.view.widget.BloodDialog;
import cn.selnetro.wristband.view.widget.CircleProgressView;

import com.talmelia.R;
import com.talmelia.base.KApplication;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.meatureresult.SingleMeatureResultActivity;
import com.talmelia.utils.Util;

import java.util.Iterator;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TestBloodActivity extends Activity implements View.OnClickListener {

    private TextView count_tv;

    private TextView systolic_value;
    private ProgressBar systolic_progress_bar;

    private TextView diastolic_value;
    private ProgressBar diastolic_progress_bar;

    private TextView pulse_value;
    private ProgressBar pulse_progress_bar;

    private View dialog_tips_tv;

    private View dialog_tips_layout;

    private View mFinishView;

    private View TestingView;

    ImageView test_tips_iv;

    private LinearLayout test_tips_layout;

    private LinearLayout processing_layout;

    private RelativeLayout processed_layout;

    private LinearLayout unprocessed_layout;

    private int isStart = 0;//0 显示未处理，1 测量中，2 测量完成，3 显示提示

    protected ProgressDialog progressDlg = null;
    CircleProgressView test_progress_bar;
    /**
     * 开始 停止按钮
     */
    private Button start_btn;
    /**
     * 手表连接状态
     **/
    private TextView mDeviceName, mConnectionState, device_status;
    /**
     * Holds the id of the last view that needed a connection (start_btn or connection_state), or
     * 0. Read and cleared by the BloodConntectEvent handler.
     */
    int action = 0;
    /**
     * Reconnect loop: each message starts a discovery and queues the next one 3 s later, but only
     * while isConnectedBluetoothLe() is false, so the loop ends by itself once a connection
     * exists. initViews sends the first message, and onDestroy removes any still queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //没有连接手表则自动搜索手表并且连接上
            if (!KApplication.getSharedApplication().isConnectedBluetoothLe()) {
                searchBluetoothDevice();//搜索手表设备
                handler.sendEmptyMessageDelayed(0, 3000);//延时三秒后再去搜索手表设备

            }
        }
    };

    /**
     * 搜索到设备或绑定状态改变时连接手表
     */
    private final BroadcastReceiver mBlueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The discovery start and finish branches do nothing; they exist only because
            // makeBlueIntentFilter subscribes to those actions.
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {// 结束
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {// 开始
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                startConnect(device);
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // After a bond change, bonded devices are tried in set order and the loop stops at
                // the first one startConnect accepts, meaning the first whose name has the "bpw"
                // prefix.
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                if (pairedDevices != null) {
                    for (BluetoothDevice device : pairedDevices) {
                        boolean iscontact = startConnect(device);
                        if (iscontact) {
                            break;
                        }
                    }
                }
            }
        }
    };
    /**
     * 手机蓝牙状态广播
     */
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED://蓝牙打开状态状态改变
                    // Only the transition to STATE_ON triggers a search; turning Bluetooth off or
                    // intermediate states are ignored here.
                    int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (status) {
                        case BluetoothAdapter.STATE_ON://蓝牙打开
                            searchBluetoothDevice();
                            break;
                    }
                    break;
            }
        }
    };
    /**
     * 蓝牙适配器
     */
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Fetched once in initViews inside a try; if the service throws there, the exception is only
     * logged and this field stays null.
     */
    BloodCommands mBloodCommands;
    /**
     * Timeout for the preparation dialog: startTest posts to it 30 s after the start command, so
     * the dialog closes then unless a DeviceEvent or BloodTestResultEvent has already closed it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        // Registered before initViews so that events posted while the views and service are being
        // set up are not lost; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initViews() {
        registerReceiver(mBlueReceiver, makeBlueIntentFilter());
        unprocessed_layout = (LinearLayout) findViewById(R.id.unprocessed_layout);

        test_tips_iv = (ImageView) findViewById(R.id.test_tips_iv);
        test_tips_iv.setOnClickListener(this);

        test_tips_layout = (LinearLayout) findViewById(R.id.test_tips_layout);

        mDeviceName = (TextView) findViewById(R.id.device_name);
        device_status = (TextView) findViewById(R.id.device_status);
        mConnectionState = (TextView) findViewById(R.id.connection_state);
        mConnectionState.setText("手表设置");
        mConnectionState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判读是否蓝牙是否连接
                if (KApplication.getSharedApplication().isConnectedBluetoothLe()) {//当蓝牙连接的时候
                    //跳转到手表设置界面
                    Intent intent = new Intent(TestBloodActivity.this, WatchSettingActivity.class);
                    startActivity(intent);
                } else {
                    action = R.id.connection_state;
                    Intent intent = new Intent(TestBloodActivity.this, BloodBindActivity.class);
                    startActivity(intent);
                }
            }
        });
        start_btn = (Button) findViewById(R.id.start_btn);
        start_btn.setOnClickListener(this);

        processing_layout = (LinearLayout) findViewById(R.id.processing_layout);

        processed_layout = (RelativeLayout) findViewById(R.id.processed_layout);

        findViewById(R.id.stop_btn).setOnClickListener(this);

        findViewById(R.id.tips_tv).setOnClickListener(this);

        findViewById(R.id.test_cancel).setOnClickListener(this);

        count_tv = (TextView) findViewById(R.id.count_tv);

        dialog_tips_tv = findViewById(R.id.dialog_tips_tv);

        // mFinishView and TestingView are the same views as processed_layout and
        // processing_layout, looked up a second time, so changing one pair's visibility also
        // changes the other.
        mFinishView = findViewById(R.id.processed_layout);

        TestingView = findViewById(R.id.processing_layout);

        mFinishView.setVisibility(View.GONE);

        TestingView.setVisibility(View.VISIBLE);

        dialog_tips_layout = findViewById(R.id.dialog_tips_layout);

        dialog_tips_layout.setOnClickListener(this);

        systolic_value = (TextView) findViewById(R.id.systolic_value);

        systolic_progress_bar = (ProgressBar) findViewById(R.id.systolic_progress_bar);

        diastolic_value = (TextView) findViewById(R.id.diastolic_value);

        diastolic_progress_bar = (ProgressBar) findViewById(R.id.diastolic_progress_bar);

        pulse_value = (TextView) findViewById(R.id.pulse_value);

        pulse_progress_bar = (ProgressBar) findViewById(R.id.pulse_progress_bar);

        test_progress_bar = (CircleProgressView) findViewById(R.id.test_progress_bar);


        try {
            mBloodCommands = KApplication.getSharedApplication().mBloodTestService.getCommands();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BloodCommands", e.getMessage());
        }

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // isStart is 0 here, so the unprocessed layout is shown and the processing layout just
        // made visible is hidden again.
        setViewVisibility(isStart);


        if (KApplication.getSharedApplication().isConnectedBluetoothLe()) {
            setMacInfo(1);
        } else {
            setMacInfo(0);

            // Starts the 3-second search loop in handler almost at once when no watch is connected
            // yet.
            handler.sendEmptyMessageDelayed(0, 100);
        }


        initBlueOpenClose();
    }

    /**
     * 绑定设备广播
     *
     * @return IntentFilter
     */
    private IntentFilter makeBlueIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // 绑定过的连接状态
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        return intentFilter;
    }

    /**
     * 搜索到名称以bpw开头的血压手表时连接它
     *
     * @param device 识别的手表设备
     */
    private boolean startConnect(BluetoothDevice device) {
        // Rejects null devices, null names and names of three characters or fewer, so "bpw" alone
        // fails while "BPW1" passes the length check.
        if (!Utils.notNull(device) || !Utils.notNull(device.getName()) || device.getName().length() <= 3) {
            return false;
        }

        // The prefix test is case-insensitive: "BPW-01" and "bpw-01" both match.
        if (!device.getName().substring(0, 3).toLowerCase().equals("bpw")) {
            return false;
        }
        // Connects only when the service is not connected and the device address equals the one
        // connectedDeviceAddr() returns; any other "bpw" device is still reported as accepted by
        // the true below, without a connect call.
        if (!KApplication.getSharedApplication().mBloodTestService.isConnected() && device.getAddress().equals(KApplication.getSharedApplication().mBloodTestService.connectedDeviceAddr())) {
            KApplication.getSharedApplication().mBloodTestService.connect(device.getName(), device.getAddress());
        }
        return true;
    }

    /**
     * 广播系统蓝牙打开关闭操作
     */
    private void initBlueOpenClose() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mStatusReceive, filter);
    }

    /**
     * 搜索设备
     */
    private void searchBluetoothDevice() {
        // Discovery needs an enabled adapter and Utils.isGpsEnable returning true; otherwise the
        // call returns quietly and handler simply tries again on its next tick.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return;
        }
        if (!Utils.isGpsEnable(this)) {
            return;
        }
        if (mBluetoothAdapter != null) {
            // startDiscovery runs 1 s later on a fresh Handler, which is not cleared in onDestroy.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.startDiscovery();
                }
            }, 1000);
        }
    }

    /**
     * 开始测试
     */
    private void startTest() {
        // Shows the preparation dialog, sends "10008", then sends "10000" 800 ms later. The dialog
        // stays until an event closes it or mHandler's 30 s timeout fires.
        showProgress("正在准备测量，请稍后……");
        KApplication.getSharedApplication().mBloodTestService.getCommands().requestCommand("10008");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KApplication.getSharedApplication().mBloodTestService.getCommands().requestCommand("10000");
                mHandler.sendEmptyMessageDelayed(0, 30 * 1000);
            }
        }, 800);

    }

    @Subscribe
    public void onEventMainThread(DeviceEvent event) {
        // Any device status change ends a pending preparation dialog before the labels are
        // refreshed.
        closeProgressDialog();
        setMacInfo(event.deviceConnectStatus);
    }

    @Subscribe
    public void onEventMainThread(BloodConntectEvent event) {
        // The pending action is read and cleared before it is dispatched, so a second connect
        // event does nothing. For example, after Start was tapped while disconnected, the first
        // connect event runs startTest and a later one is ignored.
        int pending = action;
        action = 0;
        if (pending == R.id.start_btn) {
            startTest();
        } else if (pending == R.id.connection_state) {
            startActivity(new Intent(TestBloodActivity.this, WatchSettingActivity.class));
        }
    }

    @Subscribe
    public void onEventMainThread(BloodDeviceStopEvent event) {
        // The device stopping resets any active state back to idle; if the screen was already
        // idle, the activity closes.
        if (isStart != 0) {
            isStart = 0;
            setViewVisibility(isStart);
        } else {
            finish();
        }
    }

    @Subscribe
    public void onEventMainThread(BloodTestResultEvent event) {
        // Every result event, whatever its state, dismisses the preparation dialog first.
        closeProgressDialog();
        switch (event.state) {
            case 1://测量中
            {
                // A running measurement drops any pending connect action so a late
                // BloodConntectEvent cannot start a second test.
                action = 0;
                if (isStart != 1) {
                    isStart = 1;
                    setViewVisibility(isStart);
                }
                count_tv.setText(Math.abs(U.toInt(event.times)) + "");
                // The absolute value of times is scaled against 300: times "150" gives 150 / 300 ×
                // 100 = 50, "-90" gives 30, and "100" gives 33.33, which the int cast truncates to
                // 33. Values above 300 give more than 100.
                float t = Math.abs(U.toInt(event.times)) / 300f * 100;
                test_progress_bar.setProgress((int) t);
                // These two lines repeat what setViewVisibility(1) does, because they act on the
                // same views.
                TestingView.setVisibility(View.VISIBLE);
                mFinishView.setVisibility(View.GONE);

            }
            break;
            case 2://测量完成
            {
                // On completion the screen returns to idle before the result screen opens, so
                // coming back shows the start layout.
                isStart = 0;
                setViewVisibility(isStart);
                HealthRecord bloodData = new HealthRecord();
                bloodData.pulse_value = U.toInt(event.heart);
                bloodData.sbp_value = U.toInt(event.h);
                bloodData.dbp_value = U.toInt(event.l);
                // The same times field that counts progress in state 1 is stored here as the
                // record's date-time.
                bloodData.record_datetime = event.times;
                bloodData.measureType = "0";
                // Only elements 0 and 2 of the evaluation array are used, as indicator and
                // evaluation.
                int evalueation[] = Util.getBloodPressEvaluation(bloodData.sbp_value, bloodData.dbp_value);
                bloodData.indicator = evalueation[0];
                bloodData.evaluation = evalueation[2];
                // Sends "10001" to the device, then passes the record to
                // SingleMeatureResultActivity under the key "MEASURERESULT".
                mBloodCommands.requestCommand("10001");
                Intent intent = new Intent(this, SingleMeatureResultActivity.class);
                intent.putExtra("MEASURERESULT", bloodData);
                startActivity(intent);
            }
            break;
            // States 3 to 6 and 8 show a warning dialog and leave isStart as it is until the user
            // confirms; state 7 and any other value are ignored.
            case 3://晃动
                showDialog(getString(R.string.blood_waggle_tips));
                break;
            case 4://屈肘
                showDialog(getString(R.string.blood_flexible_tips));
                break;
            case 5://太紧
                showDialog(getString(R.string.blood_compact_tips));
                break;
            case 6://未检测到心跳
                showDialog(getString(R.string.no_bpm_tips));
                break;
            case 8://测量异常
                showDialog(getString(R.string.error_tips));
                break;
        }
    }

    /**
     * 取消等待
     */
    public void closeProgressDialog() {
        // Safe to call repeatedly: the field is cleared after dismissing, so later calls do
        // nothing.
        if (progressDlg != null) {
            progressDlg.dismiss();
            progressDlg = null;
        }
    }

    /**
     * 弹出等待
     */
    public void showProgress(String desc) {
        // Closes any open dialog first so that at most one progress dialog exists. The dialog
        // attaches to the parent activity when this one is embedded in another.
        closeProgressDialog();
        progressDlg = new ProgressDialog(getParent() == null ? this : getParent());
        progressDlg.setMessage(desc);
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(true);
        progressDlg.show();
    }

    private void showDialog(String tips) {
        // Confirming runs goBackCommamd and then forces idle. If the screen was already idle,
        // goBackCommamd finishes the activity before the layout reset runs.
        BloodDialog.show(this, tips, new BloodDialog.OnDialogListener() {
            @Override
            public void onConfirm() {
                goBackCommamd();
                isStart = 0;
                setViewVisibility(isStart);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void goBackCommamd() {
        // Always sends "10008". It then either drops an active state back to idle or, when already
        // idle, closes the screen.
        mBloodCommands.requestCommand("10008");
        if (isStart != 0) {
            isStart = 0;
            setViewVisibility(isStart);
        } else {
            finish();
        }
    }

    private void setViewVisibility(int id) {
        // Each case makes exactly one of the four layouts visible. Values outside 0 to 3 change
        // nothing.
        switch (id) {
            case 0://显示未处理界面
                processed_layout.setVisibility(View.GONE);
                unprocessed_layout.setVisibility(View.VISIBLE);
                processing_layout.setVisibility(View.GONE);
                test_tips_layout.setVisibility(View.GONE);
                break;
            case 1://显示测量中界面
                processed_layout.setVisibility(View.GONE);
                unprocessed_layout.setVisibility(View.GONE);
                processing_layout.setVisibility(View.VISIBLE);
                test_tips_layout.setVisibility(View.GONE);
                break;
            case 2://测量完成界面
                processed_layout.setVisibility(View.VISIBLE);
                unprocessed_layout.setVisibility(View.GONE);
                processing_layout.setVisibility(View.GONE);
                test_tips_layout.setVisibility(View.GONE);
                break;
            case 3://显示提示
                test_tips_layout.setVisibility(View.VISIBLE);
                processed_layout.setVisibility(View.GONE);
                unprocessed_layout.setVisibility(View.GONE);
                processing_layout.setVisibility(View.GONE);
                break;
        }
    }

    private void setMacInfo(int conStatus) {
        // conStatus 1 means connected; any other value is treated as disconnected.
        if (conStatus == 1) {
            device_status.setText(getString(R.string.home_title_right_connected));
        } else {
            device_status.setText(getString(R.string.home_title_right_disconnected));
            mDeviceName.setVisibility(View.INVISIBLE);
        }
        String mac_address = KApplication.getPref().getPreference("mac_address", "");
        String device = KApplication.getPref().getPreference("device", "");
        // The device line is shown only when connected and both stored preferences "device" and
        // "mac_address" pass Utils.notNull. It then reads the stethoscopes_name string, the device
        // name, a space and the address. In every other case it is made invisible.
        if (!Utils.notNull(mac_address) || !Utils.notNull(device)) {
            mDeviceName.setVisibility(View.INVISIBLE);
        } else {
            if (conStatus == 1) {
                mDeviceName.setText(getString(R.string.stethoscopes_name) + device + " " + mac_address);
                mDeviceName.setVisibility(View.VISIBLE);
            } else {
                mDeviceName.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate and initViews. Queued messages in the search
        // handler are removed so the loop stops with the activity.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mStatusReceive);
        unregisterReceiver(mBlueReceiver);

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_btn://开始按钮
                // When not connected, the tap is remembered in action and the bind screen opens.
                // The BloodConntectEvent handler later starts the test if that event arrives.
                if (KApplication.getSharedApplication().isConnectedBluetoothLe()) {//当蓝牙连接的时候
                    startTest();
                } else {
                    action = R.id.start_btn;
                    startActivity(new Intent(TestBloodActivity.this, BloodBindActivity.class));
                }
                break;
            case R.id.tips_tv:
                // The tips text and its overlay open together; tapping the overlay, handled just
                // below, closes both.
                dialog_tips_tv.setVisibility(View.VISIBLE);
                dialog_tips_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.dialog_tips_layout:
                dialog_tips_tv.setVisibility(View.GONE);
                dialog_tips_layout.setVisibility(View.GONE);
                break;
            case R.id.stop_btn:
                // The stop button asks for confirmation first; confirming sends "10008" through
                // goBackCommamd and returns to idle, or finishes if already idle.
                BloodDialog.showDialog(this, getString(R.string.stop_test_tips), new BloodDialog.OnDialogListener() {
                    @Override
                    public void onConfirm() {
                        goBackCommamd();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.test_cancel:
                onBackPressed();
                break;
            case R.id.test_tips_iv:
                // State 3 shows only the tips layout; the back key or a device stop event returns
                // to idle.
                isStart = 3;
                setViewVisibility(isStart);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back has three outcomes. While measuring (1), it asks for confirmation, and confirming
        // sends "10008" and finishes; the layout meanwhile stays on the measuring view. In the
        // result or tips states (2 or 3), it returns to idle. When idle, it leaves the screen
        // normally.
        if (isStart != 0) {
            if (isStart == 1) {
                BloodDialog.showDialog(this, getString(R.string.stop_test_tips1), new BloodDialog.OnDialogListener() {
                    @Override
                    public void onConfirm() {
                        mBloodCommands.requestCommand("10008");
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                isStart = 0;
            }
            setViewVisibility(isStart);
        } else {
            super.onBackPressed();
        }
    }
}
