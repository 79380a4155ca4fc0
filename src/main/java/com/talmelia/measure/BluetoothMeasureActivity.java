/*
 * Runs one blood-pressure measurement over Bluetooth and shows its progress until a result or
 * failure arrives. After the first layout pass, restartMeature builds the bird animation from
 * measured view widths and asks the application's BTMeasurement to measure, picking the call by
 * the "isAssociate" intent extra. Status, read and error messages sent to the handler then change
 * the picture, the status text and the restart button. The is_start flag links these paths: it is
 * set when a measurement is requested and cleared on failure, error or result. A received
 * HealthRecord is handed to SingleMeatureResultActivity and this screen finishes.
 */
package com.talmelia.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.binddevice.AssociateDeviceByTypeActivity;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.meatureresult.SingleMeatureResultActivity;
import com.talmelia.ui.MarqueesTextView;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

/**
 * 这个是只测量 一条测量数据的 测量界面
 */
public class BluetoothMeasureActivity extends CommonActivity implements View.OnClickListener {

    private static KLog kLog = KLog.getLog(BluetoothMeasureActivity.class);
    // 蓝牙 部分
    public static final int MESSAGE_STATE_CHANGE = 21;
    public static final int MESSAGE_READ = 22;
    public static final int MESSAGE_WRITE = 23;
    public static final int MESSAGE_DEVICE_NAME = 24;
    public static final int MESSAGE_TOAST = 25;
    public static final int MESSAGE_ERROR = 28;

    private TextView tv_bluetooth_measure_status;
    private MarqueesTextView tv_is_support_bt4;
    private ImageView iv_bluetooth_measure_status;
    private ImageView iv_bird;
    private ImageView k_btn_restart_meature;

    /**
     * True from a measurement request until a failure, error or result message arrives;
     * restartMeature issues a new request only while it is false.
     */
    private boolean is_start = false;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    // Any state change hides the restart button; only the failure state below
                    // shows it again.
                    k_btn_restart_meature.setVisibility(View.GONE);
                    kLog.d("blower mp MESSAGE_STATE_CHANGE: " + msg.arg1);
                    switch (msg.arg1) {
                        // 正在连接血压计
                        case 2:
                            iv_bluetooth_measure_status.setImageResource(R.drawable.bluetooth_measure_default_bg);
                            iv_bird.setVisibility(View.VISIBLE);
                            iv_bird.startAnimation(animation);
                            setTextData("欢迎使用 康康血压计", "请稍候正在为您连接血压计...");
                            break;
                        // 连接失败
                        case 0:
                            iv_bird.clearAnimation();
                            iv_bird.setVisibility(View.GONE);
                            iv_bluetooth_measure_status.setImageResource(R.drawable.bluetooth_measure_failed_bg);
                            setTextData("哎呦~ 连接失败", "快看一下血压计的蓝牙打开了吗？");
                            k_btn_restart_meature.setVisibility(View.VISIBLE);
                            // Clearing the flag lets a tap on the restart button send a fresh
                            // measurement request.
                            if (is_start) {
                                stopMeasure();
                            }
                            if (Util.isSupportBluetooth4(getApplicationContext())) {
                                tv_is_support_bt4.setVisibility(View.GONE);
                            } else {
                                tv_is_support_bt4.setVisibility(View.VISIBLE);
                            }
                            break;
                        // 测量中
                        case 3:
                            AnalyticsFactory.getAnalyser().onEvent(BluetoothMeasureActivity.this.getApplicationContext(), KangAnalyticsEventFactory
                                    .getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.DeviceMeasureStart));

                            iv_bird.setVisibility(View.VISIBLE);
                            // The animation may already be running from the connecting state, and
                            // starting it again would snap the bird back to its start point.
                            if (iv_bird.getAnimation() == null) {
                                iv_bird.startAnimation(animation);
                            }
                            setTextData("测量中...", "请您保持平静的心态,静候测量结果吧！");
                            break;
                    }

                    break;
                case MESSAGE_READ:
                    if (is_start) {
                        stopMeasure();
                    }
                    kLog.d("blower mp handle start MESSAGE_READ ");
                    // msg.obj must be a HealthRecord or the cast throws; a null record leaves the
                    // screen unchanged with is_start already cleared.
                    measResult = (HealthRecord) msg.obj;
                    if (measResult != null) {
                        showMeasureResult();
                    }
                    break;
                case MESSAGE_ERROR:
                    iv_bird.clearAnimation();
                    iv_bird.setVisibility(View.GONE);
                    iv_bluetooth_measure_status.setImageResource(R.drawable.bluetooth_measure_failed_bg);
                    if (is_start) {
                        stopMeasure();
                    }
                    kLog.d("blower mp  handle start MESSAGE_ERROR ");
                    // The sender supplies the help line of the failure text as msg.obj.
                    String errorString = (String) msg.obj;
                    setTextData("哎呦~ 测量失败", errorString);
                    k_btn_restart_meature.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    private boolean isAssociate;
    private FrameLayout k_header_iv_return;
    private TextView k_header_tv_title;
    private HealthRecord measResult;
    private TranslateAnimation animation;
    private BTMeasurement mBTMeasurement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_bluetooth_measure);
        initViews();
        setListeners();
        // Measured widths are zero until layout has run, so the animation and the measurement
        // request wait for the first layout pass.
        iv_bird.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first keeps later layout passes from starting another
                // measurement.
                iv_bird.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                restartMeature();
            }
        });
    }

    private void restartMeature() {
        int width = iv_bluetooth_measure_status.getMeasuredWidth();
        int widthBird = iv_bird.getMeasuredWidth();
        // The bird's width as a fraction of the status image's width, e.g. 100 px over 1000 px
        // gives 0.1, so the bird moves from one parent width right to 0.1 parent width left.
        float fromXDelta = (float) widthBird / width;
        animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, -fromXDelta, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        // One pass takes 7 seconds at constant speed and repeats from the start without end.
        animation.setDuration(7000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());

        // The handler is passed both here and to the measure calls so the measurement can post its
        // messages to this screen.
        mBTMeasurement = KApplication.getSelf().getBTMeasurement(handler);
        /**
         * 如果测量还没开始
         */
        if (!is_start) {
            // With no intent or no extra, isAssociate stays false and onlyMeasure is used.
            Intent mIntent = getIntent();
            isAssociate = false;
            if (mIntent != null) {
                isAssociate = mIntent.getBooleanExtra("isAssociate", false);
            }
            if (!isAssociate) {
                mBTMeasurement.onlyMeasure(handler);
            } else {
                mBTMeasurement.startBPMeasurement(handler);
            }
            is_start = true;
        }
    }

    private void setListeners() {
        k_header_iv_return.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The status text is set to the connecting message before any handler message arrives.
     */
    private void initViews() {
        iv_bird = (ImageView) findViewById(R.id.iv_bluetooth_measure_status_bird);
        k_btn_restart_meature = (ImageView) findViewById(R.id.k_btn_restart_meature);
        k_btn_restart_meature.setOnClickListener(this);
        iv_bluetooth_measure_status = (ImageView) findViewById(R.id.iv_bluetooth_measure_status);
        iv_bluetooth_measure_status.setImageResource(R.drawable.bluetooth_measure_default_bg);
        tv_bluetooth_measure_status = (TextView) findViewById(R.id.tv_bluetooth_measure_status);

        k_header_iv_return = (FrameLayout) findViewById(R.id.k_header_iv_return);
        k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
        k_header_tv_title.setText("血压测量");

        tv_is_support_bt4 = (MarqueesTextView) findViewById(R.id.tv_is_support_bt4);

        setTextData("欢迎使用 康康血压计", "请稍候正在为您连接血压计...");
    }

    /**
     * 显示一次 测量结果 (这个页面不用来显示 以前的测量结果)，收到测量数据时调用
     */
    private void showMeasureResult() {
        // The record goes under the "MEASURERESULT" key, and finish removes this screen so back
        // does not return to it.
        Intent intent = new Intent(getApplicationContext(), SingleMeatureResultActivity.class);
        intent.putExtra("MEASURERESULT", measResult);
        startActivity(intent);
        finish();
    }

    /**
     * Only the flag is cleared; the Bluetooth side is told to stop in onBackPressed alone.
     */
    protected void stopMeasure() {
        is_start = false;
    }

    private void setTextData(String status, String help) {
        // Sizes scale with screen width, e.g. 1080 px gives 67 px for the status line and 54 px
        // for the help line.
        int defaultTextSize = KApplication.screen_width / 16;
        int defaultHelpTextSize = KApplication.screen_width / 20;
        SpannableString content = new SpannableString(status + "\n" + help);
        content.setSpan(new AbsoluteSizeSpan(defaultTextSize), 0, status.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The help span starts at status.length(), the newline, and ends at the full text length;
        // for "测量中..." (6 chars) and an 18-char help line this is 6 to 25.
        content.setSpan(new AbsoluteSizeSpan(defaultHelpTextSize), (status + help).length() - help.length(), (status + help).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_bluetooth_measure_status.setText(content);
        tv_bluetooth_measure_status.invalidate();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.k_btn_restart_meature:
                restartMeature();
                break;
            case R.id.k_header_iv_return:
                onBackPressed();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Tells the measurement to stop before the screen closes; it is skipped if restartMeature
        // never ran.
        if (mBTMeasurement != null) mBTMeasurement.stopBPMeasurement();
        int userType = SharedPreferencesUtil.getDeviceInfo(getApplicationContext()).dType;
        // The extra is written only into this activity's own intent, and only for an associate run
        // whose stored dType is not 0, 1 or 2.
        if (isAssociate) {
            if (userType != 0 && userType != 1 && userType != 2) {
                Intent mIntent = getIntent();
                if (mIntent != null) {
                    mIntent.putExtra("from_page_qualified_class_name", AssociateDeviceByTypeActivity.class
                            .getName());
                }
            }
        }
        finish();
    }

}
