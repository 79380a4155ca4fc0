/*
 * Shows one person's blood-pressure data in two modes, chosen by the top radio pair. The first
 * mode is a paged, pull-to-refresh tree of measurement results; the second is a health-data area
 * whose bottom radio group switches between a linked pair of candlestick charts, a record list and
 * a report summary. Background threads fetch the data and post Message codes 201, 208 or 220 to
 * mHandler, which fills the charts, tree or list on the main thread; with no network the same data
 * comes from dbManager instead. The static flags FMMeaSecButton and selectedButton hold the
 * visible mode and onResume reapplies them, while cycle, period, startTime, endTime and friendID
 * shape every chart query. onCreate's order matters: initViewHealthTwo sets the views and fields
 * that setListenertwo and reportExcute use, and initViewMR sets friendsMR before initView searches
 * inside it.
 */
package com.talmelia.hrfriends;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.activities.MyBrowserActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.LoginActivity;
import com.talmelia.base.KApplication;
import com.talmelia.bean.ComonUserBean;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.bean.HealthReportBean;
import com.talmelia.bean.IComonUserBean;
import com.talmelia.bean.MonthReport;
import com.talmelia.bean.StepReport;
import com.talmelia.bean.WeekReport;
import com.talmelia.db.DBManager;
import com.talmelia.healthreport.HealthDataUtilTwo;
import com.talmelia.healthreport.adapter.HealthdataTwoAdapter;
import com.talmelia.healthreport.adapter.HeathDataAdapter;
import com.talmelia.healthreport.bean.HealthDataTrack;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.healthreport.bean.HealthRecordTrack;
import com.talmelia.healthreport.bean.Hour24Report;
import com.talmelia.healthreport.kline.entity.BPEntity;
import com.talmelia.healthreport.kline.view.SlipCandleStickChart;
import com.talmelia.meatureresult.adapter.TreeViewAdapter;
import com.talmelia.meatureresult.bean.HealthMeatureResultCommend;
import com.talmelia.meatureresult.data.MeatureResultDataUtil;
import com.talmelia.pcalculate.bean.PedometerCircle;
import com.talmelia.pcalculate.view.PedometerCircleView;
import com.talmelia.request.GetReportListTask;
import com.talmelia.utils.DateUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.ShowHintUtil;
import com.talmelia.utils.expanrefresh.PullToRefreshLayout;
import com.talmelia.utils.expanrefresh.PullableExpandableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭守护——》（数据报告）
 *
 */

@SuppressLint({"HandlerLeak", "InflateParams"})
public class FMReportActivity extends CommonActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener, PullToRefreshLayout.OnRefreshListener {
    private String TAG = FMReportActivity.class.getSimpleName();// 日志标识
    private FrameLayout btn_top_left_activity_health_data; // 返回按钮
    private ListView listView;
    private RadioGroup btn_bottom_activity_health_data;
    private RadioButton btn_bottom_left_activity_health_data;//图表
    private RadioButton btn_bottom_center_activity_health_data;
    private RadioButton btn_bottom_right_activity_health_data;
    private TextView tvFrData;
    private TextView date_null_tag;
    private HeathDataAdapter healthDataAdapter;
    private List<HealthRecordTrack> healthRecordTracks;
    private ViewGroup viewKLine;

    // Preferences file "state", read in onResume for the step count and calories shown on the
    // report's walking row.
    private SharedPreferences share;
    // Static, so the chosen bottom tab (1 chart, 2 list, 3 report) outlives this instance;
    // onCreate resets it to 1, and onResume checks the matching button again.
    private static int selectedButton = 1; // 标记显示报告数据
    // Login state captured once in onCreate and used by reportExcute and the list tab; the
    // ifUserLogin() method re-reads it live, so the two can differ after the user logs in from the
    // prompt.
    private boolean ifUserLogin = false;   //是否已经登陆
    // Only while this is true does choosing the report tab request the report list again; the
    // request sets it back to false.
    private boolean isChangeUser;
    // Highlight colour for the checked bottom tab, loaded at the start of initViewHealthTwo;
    // unchecked tabs get background resource 0 instead.
    private int back;

    private LinearLayout healthReport;
    private PedometerCircle pedometerCircle;
    private PedometerCircleView pedometerCircleView;
    private TextView step_avpdata;
    private TextView week_avpdata;
    private TextView week_total_num;
    private TextView week_high_num;
    private TextView month_avpdata;
    private TextView month_total_num;
    private TextView month_high_num;
    private TextView today_step_ko;
    private TextView today_step;
    private TextView reportTimes;
    private TextView reportreport_24_high_num;
    private TextView reportreport_24__total_num;

    private RelativeLayout walklayout;
    private RelativeLayout monthlayout;
    private RelativeLayout weeklayout;
    private RelativeLayout report_24_layout;
    // Step count and calories come from the "state" preferences in onResume, both defaulting to 0.
    private int mStepValue;
    private float calories;
    // 左三
    private SlipCandleStickChart global_chart;

    // 左二
    private SlipCandleStickChart part_chart;

    private TextView btnDate;//日期（年月日）
    private TextView btnTrackR; //下拉按钮（日）；
    private TextView btnTrack;//下拉按钮（天/周/月/年）
    private TextView btnPP; //脉压按钮
    private TextView btnPulse;//脉搏按钮

    private TextView tvTimeTag; //时间单位，y
    private TextView tvTimeBooTime;

    // Created lazily by trackPop1 and trackPop2 on the first tap, then reused for each later tap.
    private PopupWindow popupWindow1;
    private PopupWindow popupWindow2;
    private PopupWindow popupWindow3;
    private View popView1;
    private View popView2;
    private View popView3;
    private ListView popListView1;
    private ListView popListView2;

    // trackStrings fills the first drop-down, and its clicked position becomes cycle, which also
    // indexes hours_cycle and trackStrings3; those two arrays therefore need at least as many
    // entries as trackStrings.
    private String[] trackStrings; // 轨迹类型(下拉列表)
    // Labels for the second drop-down; the clicked position becomes period.
    private static String[] trackStrings2; // 小时分段（下拉列表）
    private String[] trackStrings3; // 轨迹类型（简单文字）
    private static String[] hours_cycle;// 小时周期（日/周/月/年）
    // Static id of the person whose data is charted; it stays -1 or its previous value unless a
    // logged-in initViewHealthTwo copies KApplication.curShowDataID, and every chart and record
    // query passes it.
    private static int friendID = -1;

    // Filled by getFriends with the logged-in user first and then each friend; it is empty when
    // nobody is logged in.
    private ArrayList<IComonUserBean> allUsersList; // 切换用户（好友列表）
    private IComonUserBean accountDataBean1;
    ArrayList<IComonUserBean> curList;
    // getFriends sets this to the logged-in user's own id, then initViewHealthTwo replaces it with
    // friendID when that id appears in the list; 0 blocks the report requests and the week and
    // month report links.
    private int userId;//当前用户的id
    // Public static and shared by every instance of this screen.
    public static String familyId;

    private PullableExpandableListView expandableListView;
    private TreeViewAdapter adapter;
    // The adapter's own node list, taken in initView; initListview clears and appends to it, and
    // then hands it back to the adapter.
    private ArrayList<TreeViewAdapter.TreeNode> treeNode;
    // Holds one page of groups only while initListview runs; the 208 handler and myThread2 set it
    // to null again right after.
    private ArrayList<HealthRecord> healthGroups;// 健康数据群组
    private List<HealthRecord> healthRecords;    // 组下的记录
    private ArrayList<HealthMeatureResultCommend> childs;//找专家建议
    private MeatureResultDataUtil meatureResultDataUtil;
    private PullToRefreshLayout pullToRefreshLayout;

    private RadioGroup radioGroupMR;
    private RadioButton radioButtonMRONE;
    private RadioButton radioButtonMRTWO;

    private ViewGroup friendsMR;

    // Static top-mode flag: 1 shows the measurement results, 2 the health-data area;
    // healthReport() reads it together with selectedButton.
    private static int FMMeaSecButton = 1;
    private TextView btn_rad_one;
    private TextView btn_rad_two;

    private HealthdataTwoAdapter healthdataTwoAdapter;

    // Built by initOHLC from whichever of healthRecords or healthRecordTracks matches cycle, and
    // both charts get this same list. cycle (the first drop-down position) picks between those
    // sources: 0 charts single records, and any other value charts aggregated tracks.
    private List<BPEntity> ohlc; // 图表数据
    // 图表时间跨度(天/周/月/季/年 )
    private int cycle = 0;
    // 趋势的周期(内/天/周/月/季/年;)
    private int period = 0;
    // startTime begins at DateUtil.curLastMonth() and changes with the date picker or manageTime;
    // endTime is set once in initViewHealthTwo. Every query uses this range.
    private String startTime;
    private String endTime;

    // Pulse pressure or pulse for the lower chart; initViewHealthTwo starts it at false, which
    // selects pulse.
    private boolean isShowPP = false; // 是否显示脉压
    // initChart overwrites this on every call, and setChartTitleText and setChartStyle read it
    // during that same call.
    private boolean isShowBP = true; // 是否显示血压

    // 暂时存储柱状单位值
    private String startTimeTag = "";// 上个时间段所选择的具体时间

    // Last applied cycle, period and friend; the drop-down listeners reload only when a new pick
    // differs from these.
    private int cycleTag = 0;// 上个时间跨度
    private int periodTag = 0;// 上个趋势周期
    private int friendTag = -1;// 上个好友id
    // Format shared by the date picker result and the date button text, e.g. a picked day shows as
    // four-digit year, two-digit month and day joined by dashes.
    private final String target_pattern1 = "yyyy-MM-dd";// 时间显示格式
    // Becomes true once the date picker has been opened; from then on changing cycle no longer
    // moves startTime, and getHealthItem uses startTime instead of the last month.
    private boolean isChoiceTime = false; // 是否已经选择日期

    // Every online freshData replaces it with a new instance; it stays null after a start with no
    // network, and getHealthItem then does nothing.
    private HealthDataUtilTwo healthDataUtilTwo;// 健康数据请求类

    DatePickerDialog dlg; // 选择日期的提示框
    // 1-based page of measurement results; onRefresh resets it to 1, and onLoadMore increments it
    // before myThread2 runs.
    private int page = 1;
    // 0 marks the first load, 1 a pull refresh and 2 a load-more; initListview and the 208 handler
    // branch on it.
    private int freshTag = 0;     //刷新标记
    // Group to scroll to after a load-more, set from the node count before the new page arrives.
    private int lastPagePos = 0;  //更新后的位置

    // Views are bound before listeners are attached. initViewHealthTwo also triggers the first
    // chart load through freshData, and myThread2 at the end loads page 1 of the measurement
    // results.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_fmr_activity);

        // The static flags would otherwise keep the previous instance's tabs, so each new screen
        // starts on measurement results and the chart tab.
        FMMeaSecButton = 1;
        selectedButton = 1;
        ifUserLogin = KApplication.getSharedApplication().isLogin();
        share = getSharedPreferences("state", MODE_PRIVATE);
        initViews();
        initReportView();
        analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.LineChart);
        setListeners();

        initViewHealthTwo(); // 初始化健康 数据二
        setListenertwo();    // 对于 数据二的监听，按钮，选择列表
        // Runs after initViewHealthTwo because that call sets userId, and a 0 userId skips the
        // report request.
        reportExcute();    // 报告执行
        initViewMR();   // 测量 结果 两个按钮



        // 测量结果的部分

        initView();
        // initView must come before this, since the worker thread and the offline branch both use
        // meatureResultDataUtil, adapter and treeNode.
        myThread2();

    }


    // Handles both radio groups and tells them apart by group id. Each branch records the mode in
    // a static flag and leaves the visibility switching to healthReport().
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {   // 报告 两个佬 按钮，测量结果 ，健康数据
        // 测量结果 和健康数据报告 两个老 按钮
        if(group.getId() == R.id.k_two_title){
            switch (group.getCheckedRadioButtonId()) {
                case R.id.k_friends_meature_result_data: // 测量结果
                    FMMeaSecButton = 1;
                    healthReport();

                    break;
                case R.id.k_friends_health_report_data: // 报告
                    FMMeaSecButton = 2;
                    healthReport();
                    break;
                default:
                    break;
            }
        }

        // 健康数据 报告 健康数据表格 三个佬 按钮
        if(group.getId() == R.id.health_data_radio_group){
            switch (group.getCheckedRadioButtonId()) {
                // Chart tab: the back colour marks this tab and the other two backgrounds are
                // cleared; the charts already hold data from freshData.
                case R.id.btn_bottom_left_activity_health_data: // 图表
                    selectedButton = 1;
                    analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_FRIEND_HEALTH_CHARTS);
                    btn_bottom_right_activity_health_data.setBackgroundResource(0);
                    btn_bottom_center_activity_health_data.setBackgroundResource(0);
                    btn_bottom_left_activity_health_data.setBackgroundColor(back);
                    healthReport();
                    break;
                // List tab: the list is shown even when logged out, and a login prompt follows.
                // The adapter first gets the current healthRecords, which may be null or from an
                // earlier load when cycle is not 0, because the chart then loads tracks;
                // getHealthItem then fetches single records again and the 220 handler replaces
                // them.
                case R.id.btn_bottom_center_activity_health_data: // 列表
                    selectedButton = 2;
                    healthReport();
                    if (!ifUserLogin) {
                        dialog(this);

                    }
                    analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_FRIEND_HEALTH_RECORDS);
                    List<HealthRecord> healthRecords = this.healthRecords;
                    healthDataAdapter.setHeathData(healthRecords);
                    if (cycle != 0) {
                        getHealthItem();
                    }
                    btn_bottom_right_activity_health_data.setBackgroundResource(0);
                    btn_bottom_left_activity_health_data.setBackgroundResource(0);
                    btn_bottom_center_activity_health_data.setBackgroundColor(back);
                    break;

                // Report tab: shows the summary filled earlier by setReportData, and requests the
                // list again only when isChangeUser allows it.
                case R.id.btn_bottom_right_activity_health_data: // 报告

                    selectedButton = 3;
                    healthReport();
                    btn_bottom_right_activity_health_data.setBackgroundColor(back);
                    btn_bottom_center_activity_health_data.setBackgroundResource(0);
                    btn_bottom_left_activity_health_data.setBackgroundResource(0);
                    // The URL is the server root, then the report_list_url path, then token and
                    // friendId query parameters, e.g. root/path?token=T&friendId=42. The true
                    // argument differs from reportExcute's false.
                    if (getToken() != null && this.userId != 0 && isChangeUser) {
                        String repotUrl = NetUtils.getServerUrl(this) + "/"
                                + getResources().getString(R.string.report_list_url) + "?token=" + getToken()+"&friendId="+userId;
                        System.out.println("repotUrl:"+repotUrl);
                        new GetReportListTask(this, 2, repotUrl, true).execute();
                        isChangeUser = false;
                    }
                    break;

                default:
                    break;
            }

        }


    }




    // 健康 数据的监听 两个测量按钮
    private void initViewMR() { // 健康测量结果的 两个佬按钮

        // The top radio pair; its buttons also register for clicks, but onClick has no case for
        // their ids, so only onCheckedChanged acts on them.
        radioGroupMR = (RadioGroup) findViewById(R.id.k_two_title);
        radioButtonMRONE = (RadioButton) findViewById(R.id.k_friends_meature_result_data);
        radioButtonMRTWO = (RadioButton) findViewById(R.id.k_friends_health_report_data);

        radioGroupMR.setOnCheckedChangeListener(this);
        radioButtonMRONE.setOnClickListener(this);
        radioButtonMRTWO.setOnClickListener(this);


        // Separate text buttons that set the same flag and check the matching radio button;
        // checking a button that was not checked also fires onCheckedChanged, which applies the
        // same flag again.
        btn_rad_one = (TextView) findViewById(R.id.btn_rad_one);
        btn_rad_two = (TextView) findViewById(R.id.btn_rad_two);

        btn_rad_one.setOnClickListener(this);
        btn_rad_two.setOnClickListener(this);

        // Container for the pull-to-refresh view and the expandable list; initView looks up both
        // inside it.
        friendsMR = (ViewGroup) findViewById(R.id.friends_meature_result);    // 大的 viewGroup;
    }


    /**
     * 网络访问 健康报告
     */
    private void reportExcute() {
        // Uses the login state captured in onCreate plus a token and a non-zero userId; if any of
        // these is missing, no request is made and the report rows keep their layout text.
        if (ifUserLogin && getToken() != null && this.userId != 0) {

            String repotUrl = NetUtils.getServerUrl(this) + "/"
                    + getResources().getString(R.string.report_list_url) + "?token=" + getToken()+"&friendId="+userId;
            System.out.println("repotUrl:"+repotUrl);
            new GetReportListTask(this, 2, repotUrl, false).execute();
        }
    }

    /**
     * 健康记录的 列表形式和图表形式的 设置
     */
    private void setAdapter() {


        // Starts empty; the list tab or the 220 handler later gives it records.
        healthDataAdapter = new HeathDataAdapter(this);

        listView.setAdapter(healthDataAdapter);

    }

    // Single click handler for every button, report row and drop-down anchor registered in this
    // file, dispatched by view id.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // trackPop1 sizes the popup from btnTrack's width on the first tap only. Dismissing a
            // popup that is already showing before showing it again keeps a second tap from
            // stacking it.
            case R.id.btn_health_data_track: // 日期下拉 (天/周，月，年)
                trackPop1();
                if (popupWindow1.isShowing()) {
                    popupWindow1.dismiss();
                }
                popupWindow1.showAsDropDown(btnTrack, 1, 4);
                popupWindow1.update();
                break;
            case R.id.k_header_iv_return: // 返回主界面
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_MEASURE_FRIEND_RESULT_LIST);
                finish();
                break;
            // Same pattern as the first drop-down, anchored to btnTrackR.
            case R.id.btn_health_data_day_time:  //  后面多少小时的下拉列表框
                trackPop2();
                if (popupWindow2.isShowing()) {
                    popupWindow2.dismiss();
                }
                popupWindow2.showAsDropDown(btnTrackR, 2, 4);
                popupWindow2.update();
                break;
            // The flag is set before the picker opens, so later cycle changes keep the chosen
            // start date.
            case R.id.btn_health_data_date:  // 日期下拉选择框
                isChoiceTime = true;
                dialogDate();
                break;
            // Choosing pulse pressure always reloads the charts, even when it is already selected;
            // choosing pulse below reloads only when it switches from pulse pressure.
            case R.id.btn_health_data_pp:  // 脉压按钮
                if (!isShowPP) {
                    isShowPP = true;
                }
                if (isShowPP) {
                    btnPP.setBackgroundResource(R.drawable.k_back_border);
                    btnPulse.setBackgroundResource(0);
                }
                freshData();
                break;
            case R.id.btn_health_data_pulse: // 脉搏按钮
                if (isShowPP) {
                    isShowPP = false;
                    freshData();
                }
                if (!isShowPP) {
                    btnPulse.setBackgroundResource(R.drawable.k_back_border);
                    btnPP.setBackgroundResource(0);
                }
                break;

            // Same effect as tapping the first radio button: the measurement results become
            // visible.
            case R.id.btn_rad_one: // 健康测量结果1
                FMMeaSecButton = 1;
                radioButtonMRONE.setChecked(true);
                radioButtonMRTWO.setChecked(false);
                healthReport();
                break;
            case R.id.btn_rad_two: // 健康测量结果 3
                FMMeaSecButton = 2;
                radioButtonMRONE.setChecked(false);
                radioButtonMRTWO.setChecked(true);
                healthReport();
                break;

            // The check uses userId, but the browser gets KApplication.curShowDataID as a string
            // together with the login token; with no network only a toast appears, and with userId
            // 0 the login prompt appears.
            case R.id.monthlayout:
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_FRIEND_REPORT_MONTH);
                if(userId != 0){
                    if (NetUtils.getNetworkIsAvailable(FMReportActivity.this)) {
                        Intent intent=new Intent(this,MyBrowserActivity.class);
                        intent.putExtra("type","month");
                        intent.putExtra("token",LoginUtil.getToken());
                        intent.putExtra("userid",""+KApplication.curShowDataID);
                        startActivity(intent);
                        AnalyticsFactory.getAnalyser().onEvent(FMReportActivity.this,KangAnalyticsEventFactory.
                                getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.MothReport));
                    }else {
                        Toast.makeText(this,"请检查网络链接！",Toast.LENGTH_LONG).show();
                    }
                }else {
                    dialog(this);
                }
                break;
            // Same flow as the month report, with type "week".
            case R.id.weeklayout:
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_FRIEND_REPORT_WEEK);
                if(userId != 0){
                    if (NetUtils.getNetworkIsAvailable(FMReportActivity.this)) {
                        Intent intent=new Intent(this,MyBrowserActivity.class);
                        intent.putExtra("type","week");
                        intent.putExtra("token",LoginUtil.getToken());
                        intent.putExtra("userid",""+KApplication.curShowDataID);
                        startActivity(intent);
                        AnalyticsFactory.getAnalyser().onEvent(FMReportActivity.this,KangAnalyticsEventFactory.
                                getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.WeekReport));
                    }else {
                        Toast.makeText(this,"请检查网络链接！",Toast.LENGTH_LONG).show();
                    }
                }else {
                    dialog(this);
                }

                break;

            case R.id.report_24_layout:
                // The 24-hour report is the logged-in user's own; KApplication.curShowDataID keeps
                // the friend shown on this screen.
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_FRIEND_REPORT_24H);
                // 设置个人uid
                int myId = LoginUtil.getCurrentUserId();
                // 0 or a negative id means no logged-in user, so the login prompt appears instead.
                if(myId > 0){
                    if (NetUtils.getNetworkIsAvailable(FMReportActivity.this)) {
                        Intent intent=new Intent(this,MyBrowserActivity.class);
                        intent.putExtra("type","report_24");
                        intent.putExtra("token",LoginUtil.getToken());
                        intent.putExtra("userid",""+myId);
                        startActivity(intent);

                    }else {
                        Toast.makeText(this,"请检查网络链接！",Toast.LENGTH_LONG).show();
                    }
                }else {
                    dialog(this);
                }
                //userid：来源于登陆的用户id
                break;

            default:
                break;
        }
    }
    /**
     * 初始化页面
     */
    private void initViews() {// 数据报告的页面，首页面
        // 记录列表
        date_null_tag = (TextView) findViewById(R.id.date_null_tag);
        // Binds the header, the record list and the three bottom tabs that later setup steps and
        // listeners use.
        btn_top_left_activity_health_data = (FrameLayout) findViewById(R.id.k_header_iv_return);
        tvFrData = (TextView) findViewById(R.id.k_header_tv_title); // 数据报告
        tvFrData.setText(R.string.k_mr_f_heakth_data); // 默认值
        listView = (ListView) findViewById(R.id.listView_activity_heath_data);
        // 按钮，左，中，右
        btn_bottom_left_activity_health_data = (RadioButton) findViewById(R.id.btn_bottom_left_activity_health_data);
        btn_bottom_center_activity_health_data = (RadioButton) findViewById(R.id.btn_bottom_center_activity_health_data);
        btn_bottom_right_activity_health_data = (RadioButton) findViewById(R.id.btn_bottom_right_activity_health_data);
        // 健康数据的，测量结果和健康报告，的之下的 三个报告按钮（图表，列表，报告）
        btn_bottom_activity_health_data = (RadioGroup) findViewById(R.id.health_data_radio_group);
        // viewKLine holds both charts and healthReport holds the report rows; healthReport()
        // toggles these together with listView and friendsMR.
        viewKLine = (ViewGroup) findViewById(R.id.health_data_line_two); // 健康的 图表拆线形式
        healthReport = (LinearLayout) findViewById(R.id.im_activity_health_report_data);


    }


    // Binds the report summary views and registers each report row for clicks, which onClick
    // dispatches by row id.
    private void initReportView(){
        pedometerCircle = new PedometerCircle();
        pedometerCircleView = (PedometerCircleView) findViewById(R.id.pedometer_chart_health);
        step_avpdata = (TextView) findViewById(R.id.step_avpdata);
        today_step = (TextView) findViewById(R.id.today_step);
        today_step_ko = (TextView) findViewById(R.id.today_step_ko);

        week_avpdata = (TextView) findViewById(R.id.week_avpdata);
        week_high_num = (TextView) findViewById(R.id.week_high_num);
        week_total_num = (TextView) findViewById(R.id.week_total_num);

        month_avpdata = (TextView) findViewById(R.id.month_avpdata);
        month_high_num = (TextView) findViewById(R.id.month_high_num);
        month_total_num = (TextView) findViewById(R.id.month_total_num);

        reportTimes = (TextView) findViewById(R.id.report_24_avpdata);
        reportreport_24_high_num = (TextView) findViewById(R.id.report_24_high_num);
        reportreport_24__total_num = (TextView) findViewById(R.id.report_24__total_num);

        walklayout = (RelativeLayout) findViewById(R.id.walklayout);
        monthlayout = (RelativeLayout) findViewById(R.id.monthlayout);
        weeklayout = (RelativeLayout) findViewById(R.id.weeklayout);
        report_24_layout = (RelativeLayout) findViewById(R.id.report_24_layout);

        report_24_layout.setOnClickListener(this);
        walklayout.setOnClickListener(this);
        monthlayout.setOnClickListener(this);
        weeklayout.setOnClickListener(this);
    }
    /**
     * 监听器
     */
    private void setListeners() {// 返回，图表，列表，报告
        // The bottom tabs get both a click listener and the group's checked-change listener; only
        // the group callback acts on their ids.
        btn_top_left_activity_health_data.setOnClickListener(this); // 返回按钮
        btn_bottom_left_activity_health_data.setOnClickListener(this); // 左侧
        btn_bottom_center_activity_health_data.setOnClickListener(this); // 中间
        btn_bottom_right_activity_health_data.setOnClickListener(this); // 右侧
        btn_bottom_activity_health_data.setOnCheckedChangeListener(this); // 两个listen的合并，监听

    }

    /**
     * health report
     *
     * @param arg
     */
    private void showReportView(boolean arg) {

        // Pairs the report layout's visibility with analytics view resume and pause, the same
        // pause that onStop sends while the layout is visible.
        if (arg) {
            healthReport.setVisibility(View.VISIBLE);
            AnalyticsFactory.getAnalyser().onViewResume("ReportView");
        } else {
            healthReport.setVisibility(View.GONE);
            AnalyticsFactory.getAnalyser().onViewPause("ReportView");
        }
    }

    /**
     * 重写父类OnResume方法
     */
    @Override
    protected void onResume() {
        // Checking a radio button that was not already checked fires onCheckedChanged, so the
        // matching branch there (visibility, analytics, list reload or login prompt) can run again
        // on resume.
        super.onResume();
        if(FMMeaSecButton == 1){
            radioButtonMRONE.setChecked(true);
            radioButtonMRTWO.setChecked(false);
        }else if (FMMeaSecButton == 2){
            radioButtonMRONE.setChecked(false);
            radioButtonMRTWO.setChecked(true);
        }

        // The chart tab's highlight is the default, and the branch below overrides it for the tab
        // that selectedButton names.
        btn_bottom_right_activity_health_data.setBackgroundResource(0);
        btn_bottom_center_activity_health_data.setBackgroundResource(0);
        btn_bottom_left_activity_health_data.setBackgroundColor(back);

        if(selectedButton == 1){ // 图表
            this.btn_bottom_left_activity_health_data.setChecked(true);
            btn_bottom_right_activity_health_data.setBackgroundResource(0);
            btn_bottom_center_activity_health_data.setBackgroundResource(0);
            btn_bottom_left_activity_health_data.setBackgroundColor(back);

        }else if(selectedButton == 2){  // 列表
            this.btn_bottom_center_activity_health_data.setChecked(true);
            btn_bottom_right_activity_health_data.setBackgroundResource(0);
            btn_bottom_left_activity_health_data.setBackgroundResource(0);
            btn_bottom_center_activity_health_data.setBackgroundColor(back);
        }

        else if(selectedButton == 3 ) { // 报告
            this.btn_bottom_right_activity_health_data.setChecked(true);
            btn_bottom_right_activity_health_data.setBackgroundColor(back);
            btn_bottom_center_activity_health_data.setBackgroundResource(0);
            btn_bottom_left_activity_health_data.setBackgroundResource(0);
        }
        // Reset on every resume, so a later load-more scrolls from a fresh position.
        lastPagePos = 0;// 每次刷新更新，偏移值

        // Step values come from local preferences, not from the server; the calories are truncated
        // for display, e.g. 152.7f shows as 152大卡.
        mStepValue = share.getInt("steps", 0);
        calories = share.getFloat("calories",0f);
        pedometerCircle.setViewSteps(mStepValue);
        pedometerCircleView.setPedometerCircle(pedometerCircle);
        pedometerCircleView.invalidate();
        today_step.setText(""+mStepValue);
        today_step_ko.setText((int)calories+"大卡");
        // The walking row is hidden when the data shown belongs to someone other than the
        // logged-in user.
        if(KApplication.curShowDataID != LoginUtil.getCurrentUserId()){
            walklayout.setVisibility(View.GONE);
        }
    }

    /**
     * 重写父类 OnStop方法
     */
    @Override
    protected void onStop() {
        if (healthReport != null && healthReport.getVisibility() == View.VISIBLE) {
            AnalyticsFactory.getAnalyser().onViewPause("ReportView");
        }
        super.onStop();
    }
    //动态显示报告内容
    public void setReportData(HealthReportBean bean){
        if(bean != null){
            // Only the two bits kept by the 0x6 mask are tested, and the step row is filled only
            // when both are clear and a step report exists.
            int product_type = KApplication.getSharedApplication().getChannel().productId;
            product_type = (product_type & 0x6);
            if(product_type == 0 && bean.getStepReport() != null){
                StepReport stepReport = bean.getStepReport();
                int step_day = stepReport.getAvgStep();
                if(step_day == 0) step_day = 0;
                // Zero step days show as 1, e.g. 0 days with an average of 8500 gives 第1天
                // 日均8500步.
                String bs = "第$day天" + "  日均$steps步";
                bs = bs.replace("$day",""+(stepReport.getStepDays() != 0 ? stepReport.getStepDays():1));
                bs = bs.replace("$steps",""+step_day);
                step_avpdata.setText(bs);
            }
            if(bean.getWeekReport() != null){
                WeekReport weekReport = bean.getWeekReport();

                // Zero week ordinals and zero days-to-next-report both show as 1, e.g. week 3 with
                // 0 days left gives 第3周  距新报告还有1天; the record and severe counts are shown as they
                // are.
                String bs = "第$num周" + "  距新报告还有$day天";
                bs = bs.replace("$num",""+(weekReport.getWeekOrdinal() != 0 ? weekReport.getWeekOrdinal():1));
                bs = bs.replace("$day",""+(weekReport.getNextReportDays() != 0 ? weekReport.getNextReportDays():1));
                week_avpdata.setText(bs);

                bs = "记录" + (weekReport.getRiskAll() != 0 ? weekReport.getRiskAll():0) + "次";
                week_total_num.setText(bs);

                bs = "严重"+(weekReport.getRisk5() != 0 ? weekReport.getRisk5():0)+"次";
                week_high_num.setText(bs);
            }
            if(bean.getMonthReport() != null){
                MonthReport monthReport = bean.getMonthReport();

                // Same rules as the week row, applied to the month ordinal and days.
                String bs = "第$monthNum月" +"  距新报告还有$day天";
                bs = bs.replace("$monthNum",""+(monthReport.getMonthOrdinal() != 0 ? monthReport.getMonthOrdinal():1));
                bs = bs.replace("$day",""+(monthReport.getNextReportDays() != 0 ? monthReport.getNextReportDays():1));
                month_avpdata.setText(bs);

                bs = "记录" + (monthReport.getRiskAll() != 0 ? monthReport.getRiskAll():0) + "次";
                month_total_num.setText(bs);

                bs = "严重" +(monthReport.getRisk5() != 0 ? monthReport.getRisk5():0)+"次";
                month_high_num.setText(bs);
            }
            // The 24-hour counts are shown without substitution, and the date string is inserted
            // as received.
            if(bean.getHour24Report() != null){
                Hour24Report hour24Report = bean.getHour24Report();

                int num = hour24Report.getTimes();
                String time = hour24Report.getDate();
                String bs = "共$num次" + " 最新报告" + " $date";
                bs = bs.replace("$num",""+num);
                bs = bs.replace("$date",time);
                reportTimes.setText(bs);

                reportreport_24_high_num.setText("严重"+hour24Report.getRisk5()+"次");
                reportreport_24__total_num.setText("记录"+hour24Report.getRiskAll()+"次");
            }else{
                // Without a 24-hour report, the row shows zero counts and an empty date.
                String bs = "共$num次" + " 最新报告" + " $date";
                bs = bs.replace("$num","0");
                bs = bs.replace("$date","");
                reportTimes.setText(bs);

                reportreport_24_high_num.setText("严重0次");
                reportreport_24__total_num.setText("记录0次");
            }

        }
    }

    /**
     * 初始化图表数据
     *
     */
    private void initOHLC() {
        // ohlc is replaced on every call, and it stays empty when the matching source list is
        // null; callers then pass size - 12, i.e. -12, to setDisplayFrom.
        ohlc = new ArrayList<BPEntity>();
        if (cycle == 0) { // 内
            if (healthRecords == null)
                return;
            // 数据以倒序的格式处理给data类，当作map处理，所以给相应数据不能缺
            for (int i = healthRecords.size() - 1; i >= 0; i--) {

                // A single record has no range, so its value fills avg, high and low alike, and
                // each candle is a flat mark; the list is walked from last to first, each position
                // keeps its original index, and the offline path in freshData reverses the result.
                HealthRecord healthData = healthRecords.get(i);
                BPEntity bPEntity = new BPEntity();
                bPEntity.setD_avg(healthData.dbp_value);
                bPEntity.setD_high(healthData.dbp_value);
                bPEntity.setD_low(healthData.dbp_value);
                bPEntity.setS_avg(healthData.sbp_value);
                bPEntity.setS_high(healthData.sbp_value);
                bPEntity.setS_low(healthData.sbp_value);
                bPEntity.setMaxPulse(healthData.pulse_value);
                bPEntity.setMinPulse(healthData.pulse_value);
                bPEntity.setAvgPulse(healthData.pulse_value);

                bPEntity.setPpAvg(healthData.pp);
                bPEntity.setPpMax(healthData.pp);
                bPEntity.setPpMin(healthData.pp);
                bPEntity.setPosition(i);
                bPEntity.setTime(healthData.record_datetime);
                ohlc.add(bPEntity);
            }
        } else {
            if (healthRecordTracks == null)
                return;

            // Track fields arrive as strings and are parsed in order, so any field that is not an
            // integer string makes parseInt throw and stops the build.
            for (int i = 0; i <= healthRecordTracks.size() - 1; i++) {

                HealthRecordTrack healthRecordTracks2 = healthRecordTracks
                        .get(i);
                ohlc.add(new BPEntity(
                        i,
                        Integer.parseInt(healthRecordTracks2.getMaxSbp()),
                        Integer.parseInt(healthRecordTracks2.getMinSbp()),
                        Integer.parseInt(healthRecordTracks2.getAvgSbp()),
                        Integer.parseInt(healthRecordTracks2.getMaxDbp()),
                        Integer.parseInt(healthRecordTracks2.getMinDbp()),
                        Integer.parseInt(healthRecordTracks2.getAvgDbp()),
                        Integer.parseInt(healthRecordTracks2.getMaxPp()),
                        Integer.parseInt(healthRecordTracks2.getMinPp()),
                        Integer.parseInt(healthRecordTracks2.getAvgPp()),
                        Integer.parseInt(healthRecordTracks2.getMaxPulse()),
                        Integer.parseInt(healthRecordTracks2.getMinPulse()),
                        Integer.parseInt(healthRecordTracks2.getAvgPulse()),
                        healthRecordTracks2.getTime()));
            }
        }

    }

    /**
     * 初始化图表
     *
     */
    private void initChart(SlipCandleStickChart chart, boolean isShowBP) {
        // This writes the isShowBP field, so after freshData's two calls (global true, then part
        // false) the field holds false until the next initChart.
        this.isShowBP = isShowBP;
        chart.invalidateAll();
        synchronizationChart(chart);
        setChartTitleText(chart);
        setChartStyle(chart);
    }

    /**
     * 弹出时间选择对话框
     */
    private void dialogDate() {
        // The picker opens on today's date; Calendar.MONTH is 0-based, which is the form
        // DatePickerDialog expects.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date date = new Date();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The picker can't be dismissed by the back key or an outside tap, so the user leaves it
        // through its buttons.
        dlg = new DatePickerDialog(this, this, year, month, day);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
        // 切换软键盘
        InputMethodManager cancelimm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard so that it doesn't cover the picker.
        cancelimm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 日期选择监听
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // The calendar keeps the current time of day; only the date part matters, because the
        // format drops the time.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // 显示选择的标题字符串1yyyy-mm-dd
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                target_pattern1);
        // The same date picked twice reloads nothing, because startTimeTag holds the last applied
        // date; it starts as last month, so picking that date first also skips the reload.
        startTime = simpleDateFormat.format(c.getTime());
        btnDate.setText(startTime);
        if (!startTimeTag.equals(startTime)) {
            freshData();
        }
        startTimeTag = startTime;

    }
    // 切换图表
    private void synchronizationChart(SlipCandleStickChart chart) {
        // Shared axis, colour and flag settings; setChartStyle calls it again, so style changes
        // made there sit on top of these.
        chart.setShowBP(isShowBP);
        chart.setShowPP(isShowPP);
        if (cycle == 0) {
            chart.setCycleZero(true);
        } else {
            chart.setCycleZero(false);
        }
        chart.setZoomBaseLine(0);
        chart.setAxisXColor(Color.LTGRAY);
        chart.setAxisYColor(Color.LTGRAY);
        chart.setLatitudeColor(Color.GRAY);
        chart.setLongitudeColor(Color.GRAY);
        chart.setLongitudeFontColor(Color.BLACK);
        chart.setLatitudeFontColor(Color.BLACK);
        chart.setAxisMarginRight(0);
        chart.setAxisMarginLeft(40);
        chart.setBackgroundColor(Color.WHITE);

        chart.setDisplayAxisXTitle(true);
        chart.setDisplayAxisYTitle(true);
        chart.setDisplayLatitude(true);
        chart.setDisplayLongitude(true);
        chart.setZoomBaseLine(0);
    }

    private void trackPop1() {
        if (popupWindow1 == null) {
            // The width is four thirds of the anchor's current width, e.g. 150 px gives 200 px,
            // and the height is a third of the screen, e.g. 1920 gives 640.
            popupWindow1 = new PopupWindow(popView1, 4 * btnTrack.getWidth()
                    / 3, KApplication.screen_height * 1 / 3);
            popupWindow1.setBackgroundDrawable(new BitmapDrawable());
            popupWindow1.setFocusable(true);
            popupWindow1.setTouchable(true);
            popupWindow1.setOutsideTouchable(false);
        }

    }

    private void trackPop2() {
        if (popupWindow2 == null) {
            // Matches the anchor's width exactly, with the same one-third screen height as the
            // first popup.
            popupWindow2 = new PopupWindow(popView2, btnTrackR.getWidth(),
                    KApplication.screen_height * 1 / 3);
            popupWindow2.setBackgroundDrawable(new BitmapDrawable());
            popupWindow2.setFocusable(true);
            popupWindow2.setTouchable(true);
            popupWindow2.setOutsideTouchable(false);
        }

    }
    /**
     * 设置图表标题显示文字，不复杂
     *
     */
    private void setChartTitleText(SlipCandleStickChart chart) {
        // 图左侧血压 收缩压和舒张压
        if (isShowBP) {
            // The title is a resource string plus trackStrings3[cycle], so the suffix follows the
            // first drop-down's position.
            chart.setTrackText(getResources().getString(
                    R.string.chart_blood_pic)
                    + trackStrings3[cycle]);
        } else { // 右侧
            if (isShowPP) {
                chart.setTrackText(getResources().getString(
                        R.string.chart_pulse_pressure_ss)
                        + trackStrings3[cycle]);
            } else {
                chart.setTrackText(getResources().getString(
                        R.string.chart_heart_rate_tag)
                        + trackStrings3[cycle]);
            }
        }

    }

    /**
     * 设置图表样式
     *
     * @param chart
     */
    private void setChartStyle(SlipCandleStickChart chart) {
        // Each range follows the series shown: blood pressure spans 30–270 in 8 bands of 30, pulse
        // pressure 0–50 in 5 bands of 10, and pulse 30–180 in 6 bands of 25. The two cycle
        // branches use the same ranges and differ only in the cycleZero flag; 12 points are shown
        // at once, and zooming stops at 3.
        synchronizationChart(chart);
        chart.setShowBP(isShowBP);
        chart.setShowPP(isShowPP);
        chart.setDisplayNumber(12);
        chart.setMinDisplayNumber(3);
        chart.setLongitudeNum(12); // （下面数据显示条数）竖线
        if (cycle == 0) {// 内,0,1,12（默认单位时间值）
            chart.setCycleZero(true);
            if (isShowBP) {
                chart.setLatitudeNum(8); // 上方，上下血压间距范围
                chart.setMaxValue(270); // 上下血压，顶部对外范围
                chart.setMinValue(30); // 上下血压底部范围值
            } else { // 脉压范围显示
                if (isShowPP) {
                    chart.setLatitudeNum(5);// 右方或下方，脉压范围
                    chart.setMaxValue(50); // 脉压顶部
                    chart.setMinValue(0); // 脉压底部
                } else {
                    // 脉率
                    chart.setLatitudeNum(6);
                    chart.setMaxValue(180);
                    chart.setMinValue(30);
                }
            }
        } else {
            chart.setCycleZero(false);
            if (isShowBP) {
                chart.setLatitudeNum(8);
                chart.setMaxValue(270);
                chart.setMinValue(30);
            } else {
                if (isShowPP) {
                    chart.setLatitudeNum(5);
                    chart.setMaxValue(50);
                    chart.setMinValue(0);
                } else {
                    // 脉率
                    chart.setLatitudeNum(6);
                    chart.setMaxValue(180);
                    chart.setMinValue(30);
                }
            }
        }

    }

    // Rebuilds allUsersList on each call and also sets userId as a side effect; with nobody logged
    // in the list is empty and userId is untouched.
    private ArrayList<IComonUserBean> getFriends() {
        allUsersList = new ArrayList<IComonUserBean>();

        // 添加自己
        if (ifUserLogin()) {
            // A missing regInfo throws a JSONException, which is caught, so the user's own entry
            // is skipped but friends are still added; optInt gives 0 when myId is absent.
            JSONObject loginInfo = KApplication.getSharedApplication().getLoginUser();
            try {
                JSONObject regInfo = loginInfo.getJSONObject("regInfo");
                if(regInfo !=null ){
                    accountDataBean1 = new ComonUserBean();
                    userId = regInfo.optInt("myId");
                    //headimg
                    accountDataBean1.setComonUserId(""+userId);
                    String headimg = regInfo.optString("headimg");
                    if(headimg != null && !headimg.isEmpty() && !headimg.startsWith("http")){
                        headimg = "file://"+headimg;
                    }
                    accountDataBean1.setHeadImg(headimg);
                    accountDataBean1.setName(regInfo.optString("real_name"));
                    allUsersList.add(accountDataBean1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 添加好友列表
            List<FriendsDataBean> gets = KApplication.getSharedApplication().getAllFriendsList();
            if (gets != null) {
                for (int i = 0; i < gets.size(); i++) {
                    accountDataBean1 = new ComonUserBean();
                    accountDataBean1.setHeadImg(gets.get(i).getHeadImg());
                    accountDataBean1.setComonUserId(gets.get(i).getComonUserId());
                    accountDataBean1.setName(gets.get(i).getNickname());
                    allUsersList.add(accountDataBean1);
                }
            }
        }
        return allUsersList;
    }

    // 显示趋势周期或时间单个的监听
    private void setListenertwo() {
        // Needs initViewHealthTwo to have created popListView1, popListView2 and all the buttons
        // first, or these calls fail on null.
        btnTrack.setOnClickListener(this);
        popListView1.setOnItemClickListener(popListViewTrackListener1);
        popListView2.setOnItemClickListener(popListViewHourListener2);
        btnDate.setOnClickListener(this);
        btnTrackR.setOnClickListener(this);

        btnPP.setOnClickListener(this);
        btnPulse.setOnClickListener(this);
    }

    @SuppressLint("InlinedApi")
    private void initViewHealthTwo() {
        // Needs initViews to have bound the bottom tabs first, and ends with freshData, so the
        // charts must be bound before that last call.
        back = getResources().getColor(R.color.radio_button_back);

        btn_bottom_right_activity_health_data.setBackgroundResource(0);
        btn_bottom_center_activity_health_data.setBackgroundResource(0);
        btn_bottom_left_activity_health_data.setBackgroundColor(back);

        trackStrings = getResources().getStringArray(R.array.track_data_array);
        trackStrings2 = getResources().getStringArray(
                R.array.heath_data_day_array);

        trackStrings3 = getResources().getStringArray(
                R.array.track_data_array_text); // 简单文字

        hours_cycle = getResources().getStringArray(
                R.array.heath_data_hours_cycle_array);
        dbManager = new DBManager(this);

        // While logged out, friendID keeps its static value from an earlier screen, or -1.
        if (ifUserLogin()) {
            // 默认显示当前查看的用户
            friendID = KApplication.curShowDataID;
            friendTag = friendID;
        }
        btnTrack = (TextView) findViewById(R.id.btn_health_data_track);
        btnDate = (TextView) findViewById(R.id.btn_health_data_date);
        btnTrackR = (TextView) findViewById(R.id.btn_health_data_day_time);
        btnPP = (TextView) findViewById(R.id.btn_health_data_pp);
        btnPulse = (TextView) findViewById(R.id.btn_health_data_pulse);

        tvTimeTag = (TextView) findViewById(R.id.tv_date_time_tag);
        tvTimeBooTime = (TextView) findViewById(R.id.tv_date_time_bottom);
        tvTimeTag.setText(hours_cycle[0]);
        tvTimeBooTime.setText(hours_cycle[0]);

        popView1 = LayoutInflater.from(this).inflate(
                R.layout.k_health_data_two_list_view_pop, null);
        popListView1 = (ListView) popView1
                .findViewById(R.id.k_health_data_two_list_track_str_pop_list_view);
        // The date button, startTime and startTimeTag all begin at last month, so the first chart
        // covers the last month up to endTime.
        startTimeTag = DateUtil.curLastMonth();

        startTime = DateUtil.curLastMonth(); // 局部初始值
        endTime = DateUtil.curTimeSubtrack(); // 结束时间
        btnDate.setText(startTime);
        // Position 0 is checked in both lists to match the starting cycle and period of 0.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, trackStrings);
        popListView1.setAdapter(adapter);
        popListView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        popListView1.setItemChecked(0, true);

        popView2 = LayoutInflater.from(this).inflate(
                R.layout.k_health_data_two_list_view_pop2, null);
        popListView2 = (ListView) popView2
                .findViewById(R.id.k_health_data_two_list_track_str_pop2_list_view);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, trackStrings2);
        popListView2.setAdapter(adapter2);
        popListView2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        popListView2.setItemChecked(0, true);

        // 下拉列表
        popView3 = LayoutInflater.from(this).inflate(
                R.layout.k_health_data_two_list_view_pop3, null);
        // Matches friendID against each user's string id, e.g. 42 matches "42"; on a match it
        // adopts that id as userId, and with no match userId stays the value getFriends set.
        healthdataTwoAdapter = new HealthdataTwoAdapter(this);
        allUsersList = getFriends(); // 切换用户，好友列表
        healthdataTwoAdapter.setHeathData(allUsersList);
        for (int j = 0; j < allUsersList.size(); j++) {
            IComonUserBean friendsDataBean = allUsersList
                    .get(j);
            if (friendsDataBean.getComonUserId().equals(""
                    + friendID)) {
                friendTag = friendID;
                this.userId = friendID;

                friendsDataBean.getHeadImg();

            }

        }

        // Pulse is selected first, so the lower chart starts on pulse rather than pulse pressure.
        isShowPP = false;
        if (!isShowPP) {
            btnPulse.setBackgroundResource(R.drawable.k_back_border);
            btnPP.setBackgroundResource(0);
        }

        global_chart = (SlipCandleStickChart) findViewById(R.id.chart_blood_two);
        // 左二
        part_chart = (SlipCandleStickChart) findViewById(R.id.partchart);

        setAdapter();

        freshData();

    }

    /**
     *获取用户数据线程
     */
    private void myThread() {
        // The worker reads friendID, startTime, endTime, cycle and period when it runs, then sends
        // parsed HealthDataTrack under code 201 to mHandler, which builds the charts on the main
        // thread.
        new Thread() {
            public void run() {
                Message msg = Message.obtain();
                msg.what = 201;
                JSONObject string = healthDataUtilTwo.getHealthdata(
                        friendID, startTime, endTime, cycle,
                        period);
                msg.obj = healthDataUtilTwo
                        .parseHealthData(string, startTime, endTime, cycle);
                mHandler.sendMessage(msg);

            }
        }.start();
    }
    // Reconfigures both charts (global for blood pressure, part for pulse or pulse pressure) and
    // links them to each other with addNotify, then loads data online, offline from dbManager, or
    // shows the login prompt.
    private void freshData() {

        initChart(global_chart, true);
        initChart(part_chart, false);
        global_chart.addNotify(part_chart);
        part_chart.addNotify(global_chart);
        if (ifUserLogin()) {
            // The progress dialog can't be cancelled; it stays until the 201 handler or the
            // offline branch closes it.
            showProgress("数据加载中……");

            // 网络状态
            boolean status = NetUtils.getNetworkIsAvailable(this);
            if (status) {
                // 防止重复更新数据
                healthDataUtilTwo = null;
                healthRecords = null;
                healthRecordTracks = null;
                // A new HealthDataUtilTwo and worker are made for each load, and the cached
                // records and tracks are cleared first so that stale data isn't charted.
                if (healthDataUtilTwo == null) {
                    healthDataUtilTwo = new HealthDataUtilTwo(this);
                    myThread(); // 数据获取线程
                }

            } else {
                // Offline, the same cycle split is read from the local database for friendID and
                // the current range.
                if (cycle == 0) {
                    healthRecords = dbManager.findHealthRecordTwos(friendID
                            + "", startTime, endTime);
                } else {
                    healthRecordTracks = dbManager.selectHealthRecordTrack(
                            friendID, startTime, endTime, cycle, period);
                }

                initOHLC();
                if (cycle == 0) {
                    // initOHLC walks single records from last to first, and this reversal restores
                    // healthRecords' own order for the offline chart.
                    Collections.reverse(ohlc);
                }
                // Starting the view 12 points before the end shows the latest 12, e.g. 30 points
                // start at index 18.
                global_chart.setDisplayFrom(ohlc.size() - 12);
                part_chart.setDisplayFrom(ohlc.size() - 12);
                global_chart.setOHLCData(ohlc);
                part_chart.setOHLCData(ohlc);
                closeProgressDialog();
            }

            // Redraws are posted even while the online load is still running, so the charts first
            // show the state that initChart left.
            part_chart.postInvalidate();
            global_chart.postInvalidate();
        } else {
            dialog(this);
        }
    }

    // 修改时间
    private void manageTime(int cycle) {
        // Cases 0 and 1 both go back one month, case 2 one year and case 3 three years; any other
        // cycle leaves startTime unchanged, but the button still shows it again.
        switch (cycle) {
            case 0:
                startTime = DateUtil.curLastMonth();
                break;
            case 1: // 月度
                startTime = DateUtil.curLastMonth();
                break;
            case 2: // 年度
                startTime = DateUtil.curLastYear();
                break;
            case 3: // 三年，(前)三年
                startTime = DateUtil.curLastThreeYear();
                break;
            default:
                break;
        }
        btnDate.setText(startTime);
    }

    // 无数据时的提示
    private void showToastDing(List<HealthRecord> healthRecords) {

        // Only a null record list with cycle 0 gets a message, and the text depends on whether a
        // date was picked.
        if (healthRecords == null && cycle == 0) {
            if (isChoiceTime) {
                showToast(startTime + "至今期间,暂无数据记录");
            } else {
                showToast("您最近一月内没有测量记录");
            }

        }
    }
    // Returns null when no login info exists; a missing token key throws, which is caught, so null
    // is returned then as well.
    public static String getToken() {

        JSONObject info = KApplication.getSharedApplication().getLoginUser();
        if(info == null) return null;
        String token = null;
        try {
            token = info.getString("token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    @Override
    public void showToast(int msgId) {
        Toast.makeText(getApplicationContext(), msgId, Toast.LENGTH_LONG).show();

    }

    @Override
    protected void showDialogMsg(String msg) {
        // 创建消息对话框
        AlertDialog isExit = new AlertDialog.Builder(this.getParent() == null?this:this.getParent()).setMessage(msg)
                .create();
        isExit.setCanceledOnTouchOutside(true);
        // 对话框需要显示
        isExit.show();

    }

    @Override
    public void dialog(final Context context) {
        AlertDialog dialog;
        // The positive button opens LoginActivity; the login state stored in ifUserLogin isn't
        // updated on return.
        dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("登录后才能查看健康数据哦！")
                .setNegativeButton("算了", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();

                    }
                })

                .setPositiveButton("立即登陆", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    }
                }).create();

        dialog.show();
    }
    /**
     * 关闭Progress窗口
     *
     */
    @Override
    public void closeProgressDialog() {
        // Nulling the field lets showProgress and repeated closes skip a dismissed dialog.
        if (progressDlg != null) {
            progressDlg.dismiss();
            progressDlg = null;
        }
    }

    protected ProgressDialog progressDlg = null;

    /**
     * 显示 Progress 窗口
     *
     */
    @Override
    public void showProgress(String msg) {
        // At most one progress dialog exists, because any previous one is closed before the new
        // one is made.
        closeProgressDialog();
        progressDlg = new ProgressDialog(this.getParent() == null?this:this.getParent());
        progressDlg.setMessage(msg);
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(false);
        progressDlg.show();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean ifUserLogin() {
        return KApplication.getSharedApplication().isLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    /**
     * 以下是测量结果的代码
     */

    private void initView() {
        // Builds the measurement-result list: an empty adapter attached to the expandable list,
        // whose node list initListview fills.
        meatureResultDataUtil = new MeatureResultDataUtil();

        pullToRefreshLayout = (PullToRefreshLayout) friendsMR.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);

        expandableListView = (PullableExpandableListView) friendsMR
                .findViewById(R.id.meature_result_listview);

        healthGroups = new ArrayList<HealthRecord>();
        // The adapter is cleared and notified so the list starts empty before page 1 arrives.
        adapter = new TreeViewAdapter(this, 38, expandableListView);// 转换类型
        adapter.removeAll();
        adapter.notifyDataSetChanged();
        treeNode = adapter.getTreeNode();


    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A pull refresh restarts at page 1; freshTag 1 makes initListview replace the list rather
        // than append.
        freshTag = 1;
        lastPagePos = 0; // 刷新置第一页
        page = 1;
        myThread2();
    }

    private int heaPo;

    // Fetches single records for the list tab on a worker thread and sends them under code 220.
    private void getHealthItem(){
        if (healthDataUtilTwo == null) {
            return;
        }
        new Thread(){
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what= 220;
                // cycle 0 is passed only for this request, so per-record data is fetched; the
                // shared cycle and startTime stay as they are.
                // Without a user-picked date the list covers the last month.
                String itemStart = isChoiceTime ? startTime : DateUtil.curLastMonth();
                JSONObject string = healthDataUtilTwo.getHealthdata(friendID, itemStart, endTime, 0, period);
                msg.obj = healthDataUtilTwo.parseHealthData(string, itemStart, endTime, 0);
                mHandler.sendMessage(msg);
            }
        }.start();


    }

    // Created on the main thread as a field, so each message from the workers is handled there,
    // where views may be changed.
    private Handler mHandler = new Handler() {

        //接收子线程发送过来的消息
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201:
                    // Code 201 stores the result by the current cycle, then rebuilds ohlc and both
                    // charts the same way as freshData's offline path, except without the
                    // reversal.
                    HealthDataTrack healthRecord = (HealthDataTrack) msg.obj;
                    if (cycle == 0) {
                        healthRecords = healthRecord.getHealthRecords();
                    } else {
                        healthRecordTracks = healthRecord
                                .getHealthRecordTracklist();
                    }
                    initOHLC();
                    global_chart.setDisplayFrom(ohlc.size() - 12);
                    part_chart.setDisplayFrom(ohlc.size() - 12);
                    global_chart.setOHLCData(ohlc);
                    part_chart.setOHLCData(ohlc);
                    closeProgressDialog();
                    break;
                case 208:
                    // Code 208 turns the page's JSON into groups for KApplication.curShowDataID,
                    // rebuilds the tree, and ends the refresh or load-more animation with status
                    // 0.
                    JSONObject array = (JSONObject) msg.obj;
                    healthGroups = meatureResultDataUtil.getMeatureRecords(FMReportActivity.this, KApplication.curShowDataID,array);
                    initListview();

                    healthGroups = null;

                    if(freshTag == 1){
                        pullToRefreshLayout.refreshFinish(0);
                    }else if(freshTag == 2){
                        pullToRefreshLayout.loadmoreFinish(0);
                    }
                    break;
                case 220: //获取监控的数据
                    // Code 220 replaces healthRecords with single records, which the list tab then
                    // shows.
                    HealthDataTrack healthRecord2 = (HealthDataTrack) msg.obj;
                    healthRecords = healthRecord2.getHealthRecords();
                    healthDataAdapter.setHeathData(healthRecords);
                    closeProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    // Turns healthGroups into tree nodes; a first load and each load-more append one node per
    // group, while a refresh's new nodes are added only by the block above.
    private void initListview() {

        // Callers must set healthGroups to a non-null list first. The second loop below does not
        // guard against null.
        //下拉刷新
        if (freshTag == 1 && (healthGroups != null && !healthGroups.isEmpty())) {
            // During a pull refresh, the new nodes replace the existing list entirely.
            treeNode.clear();
            // Each group becomes a parent node, and its advice list, when present, becomes that
            // node's children.
            for (int i = 0; i < healthGroups.size(); i++) {
                TreeViewAdapter.TreeNode el = new TreeViewAdapter.TreeNode();
                el.parent = healthGroups.get(i);
                if (healthGroups.get(i).getCommendlist() != null) el.childs.addAll(healthGroups.get(i).getCommendlist());
                treeNode.add(el);
            }
        }
        // This loop builds a node for every group, but it appends the node only when this is not a
        // refresh. A refresh that returns no groups skips the block above, so the old list stays.
        // For example, a first load of 10 groups followed by a load-more of 10 gives 20 nodes.
        for (int i = 0; i < healthGroups.size(); i++) {
            TreeViewAdapter.TreeNode el = new TreeViewAdapter.TreeNode();
            el.parent = healthGroups.get(i);
            childs = healthGroups.get(i).getCommendlist();
            if (childs != null && !childs.isEmpty()) {
                for (int j = 0; j < childs.size(); j++) {
                    el.childs.add(healthGroups.get(i).getCommendlist().get(j));
                }
            }
            if (freshTag != 1) {
                treeNode.add(el);
            }


        }

        if(treeNode.isEmpty()){
        }

        adapter.updateTreeNode(treeNode);

        expandableListView.setAdapter(adapter);

        // Returning true consumes group clicks, so groups can't be collapsed.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //return true 表示屏蔽点击收缩
                return true;
            }
        });
        // Expands the groups so every advice row is visible.
        int groupCount = expandableListView.getCount();
        for (int i = 0; i < groupCount; i++) {
            expandableListView.expandGroup(i);
        }

        // Only a first load jumps to the top group.
        if (freshTag == 0 && treeNode != null && !treeNode.isEmpty()) {
            expandableListView.setSelectedGroup(0);
        }

        // The empty-data label is shown exactly when no nodes remain.
        if(treeNode == null || treeNode.isEmpty()){
            date_null_tag.setVisibility(View.VISIBLE);
        }else {
            date_null_tag.setVisibility(View.GONE);
        }

        // After a load-more, the last group from before the new page is selected, e.g. 10 earlier
        // nodes give position 9.
        if (lastPagePos != 0 && freshTag == 2) {

            expandableListView.setSelectedGroup(lastPagePos);
        }

    }
    // 点下一页自动加载数据
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // lastPagePos is taken before the new page arrives, so it names the last node already
        // shown.
        freshTag = 2;
        page ++;
        lastPagePos = treeNode.size()-1;
        myThread2();
    }


    // Online, a logged-in user's page is fetched on a worker and sent under code 208. Logged out,
    // only a toast appears. Offline, the page comes from the database and the refresh animation
    // ends with status 1 instead of 0.
    private void myThread2(){
        boolean status = NetUtils.getNetworkIsAvailable(getApplicationContext());
        if (status) {
            if(ifUserLogin()){
                new Thread() {
                    public void run() {
                        Message msg = Message.obtain();
                        msg.what = 208;
                        msg.obj = meatureResultDataUtil.parseHealthData(KApplication.curShowDataID, page);
                        mHandler.sendMessage(msg);
                    }
                }.start();
            }else {
                ShowHintUtil.showToast("请先登录", getApplicationContext());
            }

        }else {
            // The local query must return a non-null list, because initListview reads healthGroups
            // without a null check in its second loop.
            healthGroups = dbManager.findHealthMeatures(KApplication.curShowDataID + "", page);
            initListview();
            healthGroups = null;
            if(freshTag == 1){
                pullToRefreshLayout.refreshFinish(1);
            }else if(freshTag == 2){
                pullToRefreshLayout.loadmoreFinish(1);
            }
            ShowHintUtil.showToast("请检查网络", getApplicationContext());

        }
    }


    // 将健康的按钮设置成了两个，数据 或报告
    private void healthReport(){
        // Exactly one of friendsMR, viewKLine, listView and healthReport is made visible, chosen
        // by FMMeaSecButton and then selectedButton. If selectedButton is outside 1–3 in mode 2,
        // all four keep their current visibility.
        if(FMMeaSecButton == 1){ // 测量结果
            friendsMR.setVisibility(View.VISIBLE); // 测量结果
            viewKLine.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            healthReport.setVisibility(View.GONE);

        }else if (FMMeaSecButton == 2){
            if(selectedButton == 1){ // 图表
                viewKLine.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                healthReport.setVisibility(View.GONE);
                friendsMR.setVisibility(View.GONE);
            } else if(selectedButton == 2) { // 列表
                viewKLine.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                healthReport.setVisibility(View.GONE);
                friendsMR.setVisibility(View.GONE);
            }else if (selectedButton == 3){ // 健康报告
                viewKLine.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                healthReport.setVisibility(View.VISIBLE);
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_FRIEND_HEALTH_REPORT);
                friendsMR.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT event) {
        // Every analytics event here goes through the application context and the shared analyser.
        AnalyticsFactory.getAnalyser().onEvent(getApplicationContext(),KangAnalyticsEventFactory.getNomalEvent(event));
    }

    /**
     * 日期下拉列表监听（天）
     */
    AdapterView.OnItemClickListener popListViewTrackListener1 = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            // The clicked position becomes cycle and also indexes hours_cycle and trackStrings.
            // Without a picked date, startTime moves with the new cycle, and charts reload only
            // when cycle differs from the last applied one; for example, going from 0 to 2 moves
            // the start back one year and reloads.
            tvTimeTag.setText(hours_cycle[arg2]);
            tvTimeBooTime.setText(hours_cycle[arg2]);
            cycle = arg2;
            popupWindow1.dismiss();
            if (!isChoiceTime) {
                // 该选择了时间段，就不再根据时间段转换时间了。
                manageTime(cycle);
            }
            btnTrack.setText(trackStrings[arg2]);
            if (cycle != cycleTag) {
                freshData();
                cycleTag = cycle;
            }
        }
    };

    /**
     * 小时分段下拉列表监听
     */
    AdapterView.OnItemClickListener popListViewHourListener2 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                long arg3) {

            // period is passed unchanged to the next query, and the charts reload only when it
            // differs from the last applied value.
            period = arg2;
            popupWindow2.dismiss();
            btnTrackR.setText(trackStrings2[arg2]);
            if (periodTag != period) {
                freshData();
                periodTag = period;
            }

        }
    };



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
