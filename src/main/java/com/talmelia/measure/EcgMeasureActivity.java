/*
 * Runs a one-minute ECG measurement screen. On each resume it logs the current app user into the
 * SDK helper taken from the application, registering the user first when the SDK reports no user
 * or no open id, and then starts a 60-second record. SDK record callbacks draw each sample package
 * in the RealTimeEcgBrowser and buffer it in an EcgDataSource, while counter, login and toast
 * events are posted to the displayMessage Handler, which updates views and starts recording. When
 * statistics arrive with an id and a positive heart rate, the buffer is written to a .ecg file
 * under a per-user cache directory, an EcgRecord pointing at it is inserted through DBManager, and
 * the screen closes.
 */
package com.talmelia.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.auth.LoginUser;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.EcgRecord;
import com.talmelia.db.DBManager;
import com.talmelia.fragment.EcgFragment;
import com.talmelia.measure.file.EcgDataSource;
import com.talmelia.measure.file.EcgFile;
import com.talmelia.utils.KUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.mhealth365.osdk.EcgOpenApiCallback;
import com.mhealth365.osdk.EcgOpenApiHelper;
import com.mhealth365.osdk.ecgbrowser.EcgBrowserInteractive;
import com.mhealth365.osdk.ecgbrowser.RealTimeEcgBrowser;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 心电测量
 */
public class EcgMeasureActivity extends CommonActivity implements View.OnClickListener {

    private RealTimeEcgBrowser mEcgBrowser;// 心电显示控件
    private TextView k_header_tv_title;
    private View k_header_iv_return;
    /**
     * Countdown ring: its progress holds the seconds elapsed (1..60) and its text shows the
     * seconds remaining, both driven by ECG_COUNTER messages.
     */
    private DonutProgress dp_time_count_down;

    static final int REQUEST_CODE = 1000;

    /**
     * 心电 SDK 实例
     */
    private EcgOpenApiHelper mHelper = null;

    /**
     * Formats curTime, which becomes both the record's measure_time and, with spaces removed, the
     * .ecg file name, so two records started within the same second share one file name.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Message codes for displayMessage; they must stay distinct from the ECG_* and START_RECORD
     * codes handled by the same switch.
     */
    protected static final int CLOSEPROGRESS = 1023232;
    protected static final int CLOSEPROGRESS_REGIST_FAILED = 1023233;// 注册失败
    protected static final int LOGIN = 1023234;// 重新登录
    protected static final int LOGIN_FAIL = 1023235;
    protected static final int START_RECORD = 10007;
    /**
     * Set in recordStart and read in recordStatistics, so a statistics callback depends on a prior
     * recordStart.
     */
    private String curTime;
    private File dataFileDir;
    private DBManager dbManager;
    /**
     * Filled in initEcg from the launching intent (200 when the extra is absent) and passed to
     * each new EcgDataSource.
     */
    private int sample;// ECG 采样频率
    /**
     * Set by onBackPressed when the user leaves during a running record; recordStatistics then
     * returns before saving anything.
     */
    private boolean isGiveUp = false;//放弃测量

    /**
     * 心电数据
     */
    EcgDataSource ecgData = null;

    /**
     * Becomes true only after the database insert and is reset by recordStart; onBackPressed uses
     * it to choose between the completed and cancelled toast.
     */
    protected boolean isFinishedRecord = false;

    private void initSdk() {
        // Must run before onResume, because login() dereferences mHelper; onCreate calls it first.
        mHelper = KApplication.getEcgHelperInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_ecg);
        // initView has to run before initEcg, since initEcg configures the mEcgBrowser that
        // initView looks up.
        initView();
        initSdk();
        initEcg();
        Log.e(EcgFragment.class.getName(), EcgOpenApiHelper.getLibsVersion());
        File cacheDataDir = KUtil.getCacheDataDir();
        // Data files go under cache/ecg/<current user id>/, keeping each user's recordings apart.
        dataFileDir = new File(cacheDataDir.getAbsolutePath() + File.separator + "ecg" + File.separator + LoginUtil.getCurrentUserId() + File.separator);
        if (!dataFileDir.exists()) {
            dataFileDir.mkdirs();
        }
        dbManager = new DBManager(this);
    }

    private void clearValue() {
        // Resets to a full minute with zero progress, matching the text ECG_COUNTER shows before
        // the first positive second.
        dp_time_count_down.setText("01:00");
        dp_time_count_down.setProgress(0);
        mEcgBrowser.clearEcg();
    }

    private void initView() {
        k_header_iv_return = findViewById(R.id.k_header_iv_return);
        k_header_iv_return.setOnClickListener(this);
        k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
        k_header_tv_title.setText("心电");
        dp_time_count_down = (DonutProgress) findViewById(R.id.dp_time_count_down);
        mEcgBrowser = (RealTimeEcgBrowser) findViewById(R.id.ecgBrowser);
        mEcgBrowser.setEcgBrowserInteractive(mEcgBrowserInteractive);
        clearValue();
    }

    /**
     * Intent extra key for the sample rate, read in initEcg.
     */
    public static final String ECG_BROWSER_SAMPLE = "ECG_BROWSER_SAMPLE";

    /**
     * 心电显示控件交互回调
     */
    private EcgBrowserInteractive mEcgBrowserInteractive = new EcgBrowserInteractive() {
        @Override
        public void onChangeGainAndSpeed(int gain, int speed) {
            // Forwards gain and speed changes to the handler, whose ECG_GAIN_SPEED case currently
            // does nothing with them.
            displayMessage.obtainMessage(ECG_GAIN_SPEED, gain, speed).sendToTarget();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen starts a fresh record whenever the SDK
        // is logged in but not recording.
        login();
        if (!KApplication.hasSystemFeature_USB_HOST()) {
            Toast.makeText(this, "系统不支持usb host，无法连接设备", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 登陆
     */
    private void login() {
        showProgress("正在加载…");
        // Three paths: the SDK is not yet logged in but the app user is, so log in; there is no
        // app user, so stop with a toast; or the SDK is already logged in, so start recording
        // unless a record is running.
        if (!mHelper.hasLogin()) {
            if (KApplication.getSelf().isLogin()) {

                // The SDK open id is the app user id as a string; its callbacks post messages
                // instead of touching views or starting the record directly.
                this.mHelper.login("" + LoginUtil.getCurrentUserId(), new EcgOpenApiCallback.LoginCallback() {

                    @Override
                    public void loginOk() {
                        displayMessage.sendEmptyMessage(CLOSEPROGRESS);
                        if (!mHelper.isRunningRecord()) {
                            displayMessage.sendEmptyMessage(START_RECORD);// 开始记录
                        }
                    }

                    @Override
                    public void loginFailed(EcgOpenApiCallback.LOGIN_FAIL_MSG failMsg) {
                        // A missing user or open id leads to registration; registerOk then posts
                        // LOGIN, which calls login() again, and every other failure reports
                        // LOGIN_FAIL.
                        if (failMsg == EcgOpenApiCallback.LOGIN_FAIL_MSG.LOGIN_FAIL_NO_USER || failMsg == EcgOpenApiCallback.LOGIN_FAIL_MSG.LOGIN_FAIL_NO_OPENID) {
                            registUser();
                        } else {
                            displayMessage.sendEmptyMessage(LOGIN_FAIL);
                        }
                    }
                });
            } else {
                closeProgressDialog();
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (!mHelper.isRunningRecord()) {
                displayMessage.sendEmptyMessage(START_RECORD);
            }
            closeProgressDialog();
        }
    }

    /**
     * 注册用户
     */
    protected void registUser() { // 注册用户
        // Without a network, registration is skipped and the progress dialog is closed, so the
        // user is left with only the toast.
        if (!NetUtils.getNetworkIsAvailable(this)) {
            Toast.makeText(this, "无网络连接，请稍候重试", Toast.LENGTH_SHORT).show();
            closeProgressDialog();
            return;
        }
        com.mhealth365.osdk.UserInfo userInfo = new com.mhealth365.osdk.UserInfo();
        LoginUser kangLoginUser = KApplication.getSelf().getLoginInfo();
        userInfo.openId = "" + LoginUtil.getCurrentUserId();
        userInfo.realName = kangLoginUser.nickName;
        // A sex value of 0 maps to FAMALE; any other value maps to MALE.
        userInfo.sex = kangLoginUser.sex == 0 ? com.mhealth365.osdk.UserInfo.SEX.FAMALE : com.mhealth365.osdk.UserInfo.SEX.MALE;
        // Every user is registered with this same fixed userName; realName, age and sex come from
        // the app login info.
        userInfo.userName = "13000000000";
        userInfo.age = kangLoginUser.age;
        userInfo.haveHeartDisease = com.mhealth365.osdk.UserInfo.HEART_DISEASE.UNKNOW;
        this.mHelper.registerUser(userInfo, new EcgOpenApiCallback.RegisterCallback() {

            @Override
            public void registerOk() {
                displayMessage.sendEmptyMessage(LOGIN);

            }

            @Override
            public void registerFailed(EcgOpenApiCallback.REGISTER_FAIL_MSG failMsg) {
                displayMessage.sendEmptyMessage(CLOSEPROGRESS_REGIST_FAILED);
            }
        });
    }

    static final int ECG_GAIN_SPEED = 10001;
    static final int TOAST_TEXT = 10002;
    static final int ECG_HEART = 10003;
    static final int ECG_RR = 10004;
    static final int ECG_STAISTICS_RESULT = 10005;
    static final int ECG_COUNTER = 10006;

    public void initEcg() {
        // The browser starts at 500 samples, but the intent extra overrides this right after; with
        // a null intent, the browser keeps 500 and sample stays 0.
        mEcgBrowser.setSpeedAndGain(25, 10);
        mEcgBrowser.setSample(500);
        mEcgBrowser.setScreenDPI(mEcgBrowser.getDisplayDPI());

        Intent intent = getIntent();
        if (intent != null) {
            sample = intent.getIntExtra(ECG_BROWSER_SAMPLE, 200);
            mEcgBrowser.setSample(sample);
        }
        mEcgBrowser.clearEcg();
    }

    private EcgOpenApiCallback.RecordCallback mRecordCallback = new EcgOpenApiCallback.RecordCallback() {
        // Goes true on the first recordTime with second >= 0; packets arriving before that are
        // drawn but not buffered.
        private boolean isStart = false;

        @Override
        public void recordTime(int second) {
            if (second >= 0) {
                isStart = true;
            }
            displayMessage.obtainMessage(ECG_COUNTER, second, -1).sendToTarget();
        }

        @Override
        public void recordStatistics(String id, int averageHeartRate, int normalRange, int suspectedRisk) {
            Log.e(getClass().getSimpleName(), "recordStatistics--- id=" + id);
            // A null id or a heart rate of 0 or below marks the record invalid: its data is
            // discarded and the screen still closes at the end.
            if (id == null || averageHeartRate <= 0) {// 心率为零，说明无效
                ecgData = null;
            } else {
                // Returning here also skips the onBackPressed at the end, since the user is
                // already leaving.
                if (isGiveUp) return;//主动放弃测量，不作任何保存处理和提醒
                File curDataFile = new File(dataFileDir, curTime.replace(" ", "") + ".ecg");
                // Any earlier file with the same name is replaced.
                if (curDataFile.exists()) {
                    curDataFile.delete();
                }
                try {
                    KLog.d(getClass(), "recordEnd--- demoData:" + ecgData.toString());
                    boolean isSuccess = EcgFile.write(curDataFile, ecgData);
                    // The write result is only logged; the database row below is inserted either
                    // way.
                    if (isSuccess) {
                        KLog.d(getClass(), "ECG文件写入成功");
                    } else {
                        KLog.d(getClass(), "ECG文件写入失败");
                    }
                } catch (IOException e1) {
                    // On an IO error the partial file is deleted and the screen closes without a
                    // database row or a completed toast.
                    e1.printStackTrace();
                    curDataFile.delete();
                    ecgData = null;
                    isStart = false;
                    onBackPressed();
                    return;
                }
                ecgData = null;
                // An empty string passes the handler's isEmpty check, so no toast is shown here;
                // the closing onBackPressed shows one instead.
                String msg = "";
                displayMessage.obtainMessage(ECG_STAISTICS_RESULT, msg).sendToTarget();
                //保存数据
                EcgRecord record = new EcgRecord();
                record.average_heart_rate = averageHeartRate;
                record.normal_heart_rate = normalRange;
                record.normal_rhythm = suspectedRisk;
                record.user_name = LoginUtil.getCurrentUserId() + "";
                record.measure_time = curTime;
                record.data_file_location = curDataFile.getAbsolutePath();
                dbManager.insertEcgRecord(record);
                isFinishedRecord = true;
            }
            isStart = false;
            // Reached for both invalid and saved records; onBackPressed picks the toast from
            // isFinishedRecord and finishes the activity.
            onBackPressed();
        }

        @Override
        public void recordStart(String id) {
            isFinishedRecord = false;
            // Resets per-record state; the file name and measure time come from this start moment,
            // not from when the record ends.
            curTime = simpleDateFormat.format(new Date());
            ecgData = new EcgDataSource(System.currentTimeMillis(), sample);
        }

        @Override
        public void recordEnd(String id) {
            Log.e(getClass().getSimpleName(), "recordEnd--- id=" + id);
        }

        @Override
        public void heartRate(int hr) {
            displayMessage.obtainMessage(ECG_HEART, hr, -1).sendToTarget();
        }

        @Override
        public void ecg(int[] value) {
            // Each package is always drawn; it is buffered only after counting starts and while a
            // buffer exists.
            mEcgBrowser.ecgPackage(value);
            if (isStart && ecgData != null) {
                ecgData.addPackage(value);
            }

        }

        @Override
        public void RR(int ms) {
            displayMessage.obtainMessage(ECG_RR, ms, -1).sendToTarget();
        }

        @Override
        public void startFailed(EcgOpenApiCallback.RECORD_FAIL_MSG msg) {
            Log.e(getClass().getSimpleName(), "startFailed--- " + msg.name());
            String text = "";
            // Values not listed leave text empty, so the toast shows only the prefix.
            switch (msg) {
                case RECORD_FAIL_A_RECORD_RUNNING:
                    text = "已经开始记录了";
                    break;
                case RECORD_FAIL_DEVICE_NO_RESPOND:
                    text = "设备没有响应";
                    break;
                case RECORD_FAIL_DEVICE_NOT_READY:
                    text = "设备没有准备好";
                    break;
                case RECORD_FAIL_NOT_LOGIN:
                    text = "还没有登陆";
                    break;
                case RECORD_FAIL_OSDK_INIT_ERROR:
                    text = "osdk没有初始化";
                    break;
                case RECORD_FAIL_PARAMETER:
                    text = "参数错误";
                    break;
            }
            ToastText("开始记录失败：" + text);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler displayMessage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ECG_GAIN_SPEED:
                    break;
                case TOAST_TEXT: // 设置Toast
                    String ss = (String) msg.obj;
                    if (ss != null) {
                        Toast.makeText(EcgMeasureActivity.this, ss, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CLOSEPROGRESS:
                    closeProgressDialog();
                    break;
                case CLOSEPROGRESS_REGIST_FAILED:
                    closeProgressDialog();
                    Toast.makeText(EcgMeasureActivity.this, "心电初始化失败，请稍候再试", Toast.LENGTH_SHORT).show();
                    break;
                case START_RECORD:
                    // The record callbacks all go to mRecordCallback; RECORD_MODE_60 matches the
                    // 60-second countdown.
                    mHelper.startRecord(EcgOpenApiHelper.RECORD_MODE.RECORD_MODE_60, mRecordCallback);
                    break;
                case LOGIN:
                    closeProgressDialog();
                    // Retrying after a successful registration; login() shows the progress dialog
                    // again.
                    login();
                    break;
                case LOGIN_FAIL:
                    closeProgressDialog();
                    if (!NetUtils.getNetworkIsAvailable(getApplicationContext())) {
                        Toast.makeText(EcgMeasureActivity.this, "当前网络不可用，心电初始化失败，请联接网络后重试", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EcgMeasureActivity.this, "心电登录失败，请稍候重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ECG_HEART:
                    break;
                case ECG_RR:
                    break;
                case ECG_STAISTICS_RESULT:
                    String str = (String) msg.obj;
                    if (!TextUtils.isEmpty(str)) {
                        Toast.makeText(EcgMeasureActivity.this, str, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ECG_COUNTER:
                    int time = msg.arg1;
                    // Values outside 1..60 are ignored. Example: time 15 gives progress 15 and t =
                    // 45, shown as "00:45"; time 55 gives t = 5, shown as "00:05"; time 60 shows
                    // "00:00".
                    if (time > 0 && time <= 60) {
                        dp_time_count_down.setProgress(time);
                        if (time >= 60) {
                            dp_time_count_down.setText("00:00");// 超过60秒不再走字
                        } else {
                            int t = (60 - time);
                            dp_time_count_down.setText("00:" + (t >= 10 ? t : ("0" + t)));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void ToastText(String text) {
        // Posting through the handler lets SDK callbacks show a toast without touching the UI from
        // their own thread.
        displayMessage.obtainMessage(TOAST_TEXT, text).sendToTarget();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.k_header_iv_return:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // isGiveUp is set and the buffer is cleared before stopRecord, so a statistics callback
        // fired by stopping does not save a file or a row.
        if (mHelper.isRunningRecord()) {
            isGiveUp = true;
            try {
                ecgData = null;
                mHelper.stopRecord();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Queues the toast before finishing; it is posted with the activity as context and shown
        // once the handler runs.
        if (isFinishedRecord) {
            String msg = "本次测量已完成";
            displayMessage.obtainMessage(ECG_STAISTICS_RESULT, msg).sendToTarget();
        } else {
            String msg = "本次测量已取消";
            displayMessage.obtainMessage(ECG_STAISTICS_RESULT, msg).sendToTarget();
        }
        super.onBackPressed();
    }
}
