/*
 * Runs the blood-pressure home screen: a header with the latest stored health record, and a
 * five-button bottom menu. onCreateView inflates and wires the views. Each onResume, or each time
 * the fragment is un-hidden, reloads device info from shared preferences, refreshes the header
 * from the database and forces the measure tab. The measure tab swaps a child page, chosen by
 * device type, into the content frame. The result, report and associate tabs start activities
 * instead, or send the user to login when not logged in. Header numbers appear at once or count up
 * through Timer ticks posted to a Handler, depending on a global KApplication flag.
 */
package com.talmelia.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.LoginActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.DeviceInfo;
import com.talmelia.binddevice.AssociateDeviceActivity;
import com.talmelia.binddevice.AssociateDeviceByTypeActivity;
import com.talmelia.db.DBManager;
import com.talmelia.fragment.bloodpressure.innerpage.MeasurePage;
import com.talmelia.fragment.bloodpressure.innerpage.MeasurePage2;
import com.talmelia.fragment.bloodpressure.innerpage.NoDeviceMeasurePage;
import com.talmelia.fragment.bloodpressure.innerpage.TipsPage;
import com.talmelia.healthreport.HealthDataChartActivity;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.meatureresult.MeatureResultActivity;
import com.talmelia.meatureresult.MeatureResultItemChartActivity;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页，里面包含 测量、小贴士、结果、图表、关联 等几个界面
 */
public class BloodPressureFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Tag-scoped logger used for lifecycle and animation debug output.
     */
    private KLog kLog = KLog.getLog(BloodPressureFragment.class);

    /**
     * Loaded in setDataAndViews; onCheckedChanged reads its dType, so it must be set before any
     * menu callback runs, which onResume and onHiddenChanged ensure by calling setDataAndViews
     * first.
     */
    private DeviceInfo deviceInfo;

    /**
     * Root view inflated in onCreateView; the private findViewById helper searches only inside it.
     */
    private View bloodPressureView;

    /**
     * Two header variants, one with the last record and one for no data; refreshLastHealthRecord
     * makes exactly one of them visible.
     */
    private RelativeLayout rl_main_page_head, rl_main_page_head_no_data;

    private TextView tv_last_measured_systolic;    //收缩压
    private TextView tv_last_measured_diastolic;    //舒张压
    private TextView tv_last_measured_heart_rate;    //最近一次测量心率
    private TextView tv_main_page_last_measure_time;    //上次测量时间
    private ImageView iv_last_measured_result_status;    //最近一次测量的健康状态

    private RadioGroup rg_menu;            // 底部RadioGroup
    private RadioButton rb_menu_icon_measure, rb_menu_icon_tips,                    //测量、小贴士
            rb_menu_icon_result, rb_menu_icon_report,                //结果、图表
            rb_menu_icon_associate;                                    //关联

    /**********************************************************************************************/

    //底部菜单对应的显示页面
    //已关联一类设备时的测量界面
    private MeasurePage measurePage;
    //已关联二类设备时的测量界面
    private MeasurePage2 measurePage2;
    //测量界面尚未绑定设备
    private NoDeviceMeasurePage noDeviceMeasurePage;
    //小贴士
    private TipsPage tipsPage;

    /**
     * Inflating with a null parent means layout_ attributes on the root element are not applied;
     * initViews then sizes the children in code from the screen height.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bloodPressureView = inflater.inflate(R.layout.k_fragment_blood_pressure, null);
        // initViews must run before setListeners because setListeners uses rg_menu, which
        // initViews assigns.
        initViews();
        setListeners();
        return bloodPressureView;
    }

    /**
     * Only logs; all data loading happens in onResume and onHiddenChanged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        kLog.d("onActivityCreated");
    }

    /**
     * Looks up every header and menu view, then sizes them proportionally to
     * KApplication.screen_height so the layout scales with the device.
     */
    private void initViews() {
        rl_main_page_head = (RelativeLayout) findViewById(R.id.rl_main_page_head);
        rl_main_page_head_no_data = (RelativeLayout) findViewById(R.id.rl_main_page_head_no_data);

        tv_last_measured_systolic = (TextView) findViewById(R.id.tv_last_measured_systolic);
        tv_last_measured_diastolic = (TextView) findViewById(R.id.tv_last_measured_diastolic);
        tv_last_measured_heart_rate = (TextView) findViewById(R.id.tv_last_measured_heart_rate);
        tv_main_page_last_measure_time = (TextView) findViewById(R.id.tv_main_page_last_measure_time);
        iv_last_measured_result_status = (ImageView) findViewById(R.id.iv_last_measured_result_status);

        rg_menu = (RadioGroup) findViewById(R.id.rg_menu);

        rb_menu_icon_measure = (RadioButton) findViewById(R.id.rb_menu_icon_measure);
        rb_menu_icon_tips = (RadioButton) findViewById(R.id.rb_menu_icon_tips);
        rb_menu_icon_result = (RadioButton) findViewById(R.id.rb_menu_icon_result);
        rb_menu_icon_report = (RadioButton) findViewById(R.id.rb_menu_icon_report);
        rb_menu_icon_associate = (RadioButton) findViewById(R.id.rb_menu_icon_associate);

        // Square menu icons; adding 0.5 before the int cast rounds to nearest, e.g. a 1920 px
        // height gives 153.6 + 0.5 = 154.1, so 154 px.
        int width = (int) (KApplication.screen_height / 12.5f + 0.5f);
        LinearLayout.LayoutParams ml = new LinearLayout.LayoutParams(width, width);
        rb_menu_icon_measure.setLayoutParams(ml);
        rb_menu_icon_tips.setLayoutParams(ml);
        rb_menu_icon_result.setLayoutParams(ml);
        rb_menu_icon_report.setLayoutParams(ml);
        rb_menu_icon_associate.setLayoutParams(ml);

        FrameLayout fl_status = (FrameLayout) findViewById(R.id.fl_status);
        // Status frame height, e.g. 1920 / 4.7 = 408.51, plus 0.5 gives 409 px.
        int height1 = (int) (KApplication.screen_height / 4.7f + 0.5f);
        fl_status.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height1));

        // No-data header height, e.g. 1920 / 3.8 = 505.26, plus 0.5 gives 505 px.
        int height2 = (int) (KApplication.screen_height / 3.8f + 0.5f);
        rl_main_page_head_no_data.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height2));
    }

    /**
     * Reloads device info and the header. An empty model name is treated as no usable device, so
     * any connection is dropped and every stored trace of the device is removed before the header
     * is redrawn.
     */
    private void setDataAndViews() {
        deviceInfo = SharedPreferencesUtil.getDeviceInfo(getActivity().getApplicationContext());
        // TextUtils.isEmpty is true for both null and a zero-length model; deviceInfo still holds
        // the object read just above, even after the stored copy is deleted.
        if (TextUtils.isEmpty(deviceInfo.dModel)) {
            // The wristband service sets itself here once it has been created.
            if (KApplication.getSharedApplication().mBloodTestService != null)
                KApplication.getSharedApplication().mBloodTestService.disConnect();
            SharedPreferencesUtil.deleteDeviceInfo(getActivity().getApplicationContext());
            // Overwrites the mac_address and device preferences with an empty string rather than
            // removing the keys.
            KApplication.getPref().setPreference("mac_address", "");
            KApplication.getPref().setPreference("device", "");
        }

        // Runs on every resume or un-hide, so the header reflects records saved while another
        // screen was shown.
        refreshLastHealthRecord();
    }

    private void setListeners() {
        rg_menu.setOnCheckedChangeListener(this);
    }

    /**
     * Highlights tab i (0 measure, 1 tips, 2 result, 3 report, 4 associate) in white after
     * clearSelection turns all five black; any other index leaves every tab black.
     */
    private void selection(int i) {
        clearSelection();
        switch (i) {
            case 0:
                rb_menu_icon_measure.setTextColor(Color.WHITE);
                break;
            case 1:
                rb_menu_icon_tips.setTextColor(Color.WHITE);
                break;
            case 2:
                rb_menu_icon_result.setTextColor(Color.WHITE);
                break;
            case 3:
                rb_menu_icon_report.setTextColor(Color.WHITE);
                break;
            case 4:
                rb_menu_icon_associate.setTextColor(Color.WHITE);
                break;
        }
    }

    private void clearSelection() {
        rb_menu_icon_measure.setTextColor(Color.BLACK);
        rb_menu_icon_tips.setTextColor(Color.BLACK);
        rb_menu_icon_result.setTextColor(Color.BLACK);
        rb_menu_icon_report.setTextColor(Color.BLACK);
        rb_menu_icon_associate.setTextColor(Color.BLACK);
    }

    /**
     * Only valid after onCreateView has assigned bloodPressureView; before that it would
     * dereference null.
     */
    private View findViewById(int id) {
        return bloodPressureView.findViewById(id);
    }

    /**
     * setDataAndViews must come first so deviceInfo is current when the measure branch reads
     * dType. A RadioGroup only fires its listener when the checked button actually changes, so the
     * explicit onCheckedChanged call makes sure the measure page is shown even if that button was
     * already checked; when it was not, the branch runs twice.
     */
    @Override
    public void onResume() {
        kLog.d("onResume");
        super.onResume();
        setDataAndViews();
        rb_menu_icon_measure.setChecked(true);
        onCheckedChanged(rg_menu, R.id.rb_menu_icon_measure);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Show and hide transactions do not call onResume, so becoming visible repeats the same reload
     * and forces the measure tab.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setDataAndViews();
            rb_menu_icon_measure.setChecked(true);
            onCheckedChanged(rg_menu, R.id.rb_menu_icon_measure);
        }
    }

    /**
     * Drops the cached child pages so the next view creation builds fresh instances instead of
     * reusing pages tied to the destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        kLog.d("onDestroyView");
        measurePage = null;
        noDeviceMeasurePage = null;
        measurePage2 = null;
        tipsPage = null;
    }

    /**
     * The measure and tips tabs swap a child fragment into fl_menu_content_layout; the result,
     * report and associate tabs start activities and leave the content frame unchanged. Result and
     * report stay highlighted after starting their activity until onResume resets to measure on
     * return.
     */
    @Override
    public void onCheckedChanged(RadioGroup radiogroup, int childViewResId) {
        switch (childViewResId) {
            case R.id.rb_menu_icon_measure: {
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                selection(0);
                // dType -1 gives the no-device page, 0 or 1 the first measure page, and 2 the
                // second; any other value also gets the no-device page but logs no analytics
                // event.
                switch (deviceInfo.dType) {
                    case -1: // 未关联设备
                        analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_MEASURE_NO_DEVICE);
                        if (noDeviceMeasurePage == null) {
                            noDeviceMeasurePage = new NoDeviceMeasurePage();
                        }
                        transaction.replace(R.id.fl_menu_content_layout, noDeviceMeasurePage);
                        break;
                    case 0:
                    case 1:
                        analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_MEASURE_USING_DEVICE_ONE);
                        if (measurePage == null) {
                            measurePage = new MeasurePage();
                        }
                        // The model is pushed on every visit because the cached page may outlive a
                        // device change.
                        measurePage.setModel(deviceInfo.dModel);
                        transaction.replace(R.id.fl_menu_content_layout, measurePage);
                        break;
                    case 2:
                        analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_MEASURE_USING_DEVICE_TWO);
                        if (measurePage2 == null) {
                            measurePage2 = new MeasurePage2();
                        }
                        transaction.replace(R.id.fl_menu_content_layout, measurePage2);

                        break;
                    default:
                        selection(0);

                        if (noDeviceMeasurePage == null) {
                            noDeviceMeasurePage = new NoDeviceMeasurePage();
                        }
                        transaction.replace(R.id.fl_menu_content_layout, noDeviceMeasurePage);
                        break;
                }
                // commitAllowingStateLoss lets this run from onResume or onHiddenChanged even
                // after the state is saved, whereas the plain commit in the tips branch throws
                // IllegalStateException if called after onSaveInstanceState.
                transaction.commitAllowingStateLoss();
                break;
            }
            case R.id.rb_menu_icon_tips: {
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_TIPS);
                FragmentManager ftemp = getChildFragmentManager();
                FragmentTransaction transaction = ftemp.beginTransaction();
                selection(1);

                if (tipsPage == null) {
                    tipsPage = new TipsPage();
                }
                transaction.replace(R.id.fl_menu_content_layout, tipsPage);
                transaction.commit();
                break;
            }
            case R.id.rb_menu_icon_result:
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_BLOOD_CLICK_RESULT);

                // Without a login the user is sent to LoginActivity and the menu snaps back to the
                // measure tab, so result never stays highlighted.
                if (!KApplication.getSelf().isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
                    startActivity(intent);
                    rb_menu_icon_measure.setChecked(true);
                    onCheckedChanged(rg_menu, R.id.rb_menu_icon_measure);
                } else {
                    selection(2);
                    // Sets the shared id of the user whose data the result screen shows to the
                    // logged-in user before starting it.
                    KApplication.curShowDataID = LoginUtil.getCurrentUserId();
                    Intent intent = new Intent(getActivity(), MeatureResultActivity.class);
                    intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
                    startActivity(intent);
                }
                break;
            case R.id.rb_menu_icon_report:
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_BLOOD_CLICK_REPORT);

                if (!KApplication.getSelf().isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
                    startActivity(intent);
                    rb_menu_icon_measure.setChecked(true);
                    onCheckedChanged(rg_menu, R.id.rb_menu_icon_measure);
                } else {
                    selection(3);
                    // Same as the result tab: the chart screen reads curShowDataID, so it is set
                    // to the logged-in user first.
                    KApplication.curShowDataID = LoginUtil.getCurrentUserId();
                    Intent intent = new Intent(getActivity(), HealthDataChartActivity.class);
                    intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
                    startActivity(intent);
                }
                break;
            case R.id.rb_menu_icon_associate:
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_BLOOD_CLICK_ASSOCIATE);
                // Without a login both branches return to the measure tab, but only an available
                // network leads on to the login screen; otherwise a retry toast is all the user
                // sees.
                if (!KApplication.getSelf().isLogin()) {
                    if (Util.getNetworkIsAvailable(getActivity())) {
                        rb_menu_icon_measure.setChecked(true);
                        onCheckedChanged(rg_menu, R.id.rb_menu_icon_measure);
                        Toast.makeText(getActivity(), "请登录后再进行关联操作", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "当前网络状态不可用，请稍候重试", Toast.LENGTH_SHORT).show();
                        rb_menu_icon_measure.setChecked(true);
                        onCheckedChanged(rg_menu, R.id.rb_menu_icon_measure);
                    }
                } else {
                    selection(4);
                    Intent intent = null;
                    // With no device type recorded, the user first picks a device type; otherwise
                    // the direct association screen opens.
                    if (deviceInfo.dType == -1) {
                        intent = new Intent(getActivity(), AssociateDeviceByTypeActivity.class);
                    } else {
                        intent = new Intent(getActivity(), AssociateDeviceActivity.class);
                    }
                    intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Chooses between the data and no-data headers. An id of -1 skips the database query entirely,
     * so record stays null and the no-data header is shown.
     */
    private void refreshLastHealthRecord() {
        int curLoginUserId = LoginUtil.getCurrentUserId();
        DBManager dbm;
        HealthRecord record = null;
        if (curLoginUserId != -1) {
            dbm = new DBManager(getActivity().getApplicationContext());
            // The DAO takes the user id as a string, hence the concatenation with "".
            record = dbm.findLatestHealthRecord(curLoginUserId + "");
        }
        if (record != null) {
            // family_id is overwritten with the current user id before the record is displayed and
            // handed to the chart intent.
            record.family_id = curLoginUserId;
            rl_main_page_head.setVisibility(View.VISIBLE);
            rl_main_page_head_no_data.setVisibility(View.GONE);
            Log.d("zdy", record.toString());
            refreshLastHealthRecordByAnimationOrNot(record);
            String record_datetime = record.record_datetime;
            // Converts the stored datetime to a localized display string; on ParseException the
            // stack trace is printed, the time label keeps its previous text, and the rest of the
            // header still updates.
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = null;
            try {
                date = format1.parse(record_datetime);
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
                String str = format2.format(date);
                tv_main_page_last_measure_time.setText(str);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Indicator values 0 through 5 map to six status drawables; any other value leaves the
            // previously set image in place.
            switch (record.indicator) {
                case 0:
                    iv_last_measured_result_status.setImageResource(R.drawable.k_iv_blood_mark_one);
                    break;
                case 1:
                    iv_last_measured_result_status.setImageResource(R.drawable.k_iv_blood_mark_two);
                    break;
                case 2:
                    iv_last_measured_result_status.setImageResource(R.drawable.k_iv_blood_mark_three);
                    break;
                case 3:
                    iv_last_measured_result_status.setImageResource(R.drawable.k_iv_blood_mark_four);
                    break;
                case 4:
                    iv_last_measured_result_status.setImageResource(R.drawable.k_iv_blood_mark_five);
                    break;
                case 5:
                    iv_last_measured_result_status.setImageResource(R.drawable.k_iv_blood_mark_six);
                    break;
            }

            // The listener is replaced on every refresh, so tapping the status image always opens
            // the chart for the record shown most recently. putExtra only compiles here because
            // HealthRecord is Serializable or Parcelable.
            final HealthRecord latestHealthRecord = record;
            iv_last_measured_result_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("latestHealthRecord ", latestHealthRecord.toString());
                    Intent intent = new Intent(getActivity(), MeatureResultItemChartActivity.class);
                    intent.putExtra("health_result_item", latestHealthRecord);
                    intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
                    startActivity(intent);
                }
            });
        } else {
            rl_main_page_head.setVisibility(View.GONE);
            rl_main_page_head_no_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When KApplication.isLastHealthRecordRefreshed is set, the three values count up from zero.
     * The flag is cleared at once, so only the first refresh after it is raised animates.
     * Otherwise the values are written directly.
     */
    private void refreshLastHealthRecordByAnimationOrNot(final HealthRecord latestHealthRecord) {
        kLog.d("latestHealthRecord.sbp_value::" + latestHealthRecord.sbp_value);
        kLog.d("latestHealthRecord.dbp_value::" + latestHealthRecord.dbp_value);
        kLog.d("last_pulse_animation_value::" + last_pulse_animation_value);
        if (KApplication.isLastHealthRecordRefreshed) {
            // The timer and task are reused if still alive and are created only after the handler
            // nulls them at the end of a previous run.
            if (refreshLastHealthRecordByAnimationTimer == null) {
                refreshLastHealthRecordByAnimationTimer = new Timer();
            }
            if (refreshLastHealthRecordByAnimationTimerTask == null) {
                refreshLastHealthRecordByAnimationTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // 在发送信息之前封装好，即把刚刚获取到的血压、脉率等放入到消息中，然后再事件中，只赋值显示即可
                        Message message = Message.obtain();
                        message.what = REFRESHLASTHEALTHRECORDBYANIMATION;
                        message.obj = latestHealthRecord;
                        handler.sendMessage(message);
                    }
                };
            }
            // No initial delay and a 25 ms period; each tick posts a message that the handler
            // processes on the thread it was created on, so the TextViews are touched from the UI
            // thread, not the Timer thread.
            refreshLastHealthRecordByAnimationTimer.scheduleAtFixedRate(refreshLastHealthRecordByAnimationTimerTask, 0, 25);
            isAnimationFinished = false;
            KApplication.isLastHealthRecordRefreshed = false;
        } else {
            tv_last_measured_systolic.setText(latestHealthRecord.sbp_value + "");
            tv_last_measured_diastolic.setText(latestHealthRecord.dbp_value + "");
            tv_last_measured_heart_rate.setText(latestHealthRecord.pulse_value + "");
        }
    }

    /**
     * What code that tags animation messages so the handler ignores any other messages.
     */
    private static final int REFRESHLASTHEALTHRECORDBYANIMATION = 5693;

    private Timer refreshLastHealthRecordByAnimationTimer;
    private TimerTask refreshLastHealthRecordByAnimationTimerTask;
    /**
     * Animation counters start at zero and are reset to zero when a run finishes, so every
     * animation counts up from zero.
     */
    private int last_sbp_animation_value = 0;
    private int last_dbp_animation_value = 0;
    private int last_pulse_animation_value = 0;
    /**
     * Set when the counters finish so that ticks already queued before the timer was cancelled are
     * ignored.
     */
    private boolean isAnimationFinished = false;

    /**
     * Each tick shows and increments every counter still at or below its target. For example, sbp
     * 120, dbp 80 and pulse 72 let diastolic stop after 81 ticks and pulse after 73. Systolic
     * shows 120 on tick 121, about three seconds at 25 ms.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESHLASTHEALTHRECORDBYANIMATION) {
                if (isAnimationFinished) return;
                final HealthRecord healthRecord = (HealthRecord) msg.obj;
                if (last_sbp_animation_value <= healthRecord.sbp_value) {
                    tv_last_measured_systolic.setText(last_sbp_animation_value + "");
                    last_sbp_animation_value++;
                }
                if (last_dbp_animation_value <= healthRecord.dbp_value) {
                    tv_last_measured_diastolic.setText(last_dbp_animation_value + "");
                    last_dbp_animation_value++;
                }
                if (last_pulse_animation_value <= healthRecord.pulse_value) {
                    tv_last_measured_heart_rate.setText(last_pulse_animation_value + "");
                    last_pulse_animation_value++;
                }
                // Once all three counters pass their targets, the timer and task are cancelled and
                // nulled. A cancelled Timer cannot be rescheduled, so the next animation gets a
                // new one. The counters are then reset and the finished flag raised.
                if (last_sbp_animation_value > healthRecord.sbp_value && last_dbp_animation_value > healthRecord.dbp_value && last_pulse_animation_value > healthRecord.pulse_value) {
                    refreshLastHealthRecordByAnimationTimer.cancel();
                    refreshLastHealthRecordByAnimationTimer.purge();
                    refreshLastHealthRecordByAnimationTimerTask.cancel();
                    refreshLastHealthRecordByAnimationTimerTask = null;
                    refreshLastHealthRecordByAnimationTimer = null;
                    last_sbp_animation_value = 0;
                    last_dbp_animation_value = 0;
                    last_pulse_animation_value = 0;
                    isAnimationFinished = true;
                }
            }
        }
    };

    /**
     * Turns the enum into a concrete event through KangAnalyticsEventFactory and reports it with
     * the application context; getActivity must be non-null, so it is only called while attached.
     */
    public void analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT nomal_event) {
        AnalyticsFactory.getAnalyser().onEvent(getActivity().getApplicationContext(), KangAnalyticsEventFactory.getNomalEvent(nomal_event));
    }

    // detach 时通过反射把 child fragment manager 置空
    @Override
    public void onDetach() {
        // getDeclaredField looks only at the support Fragment class itself; if the field is absent
        // or access is refused, the checked exception is rethrown as a RuntimeException and detach
        // fails. With the field null, getChildFragmentManager creates a new child manager the next
        // time it is called.
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
