/*
 * Shows one user's blood-pressure, pulse-pressure and pulse data in three tabbed panels: two
 * linked candlestick charts, a list of single readings, and tiles that open the week, month,
 * 24-hour and step reports. freshData is the central load. It configures both charts; then, when
 * logged in, it either fetches on a background thread (myThread, answered by mHandler message 201)
 * or reads DBManager offline. initOHLC then turns healthRecords or healthRecordTracks into the
 * ohlc list that both charts share. The popups, the date picker and the PP/pulse buttons edit the
 * shared fields cycle, period, startTime, friendID and isShowPP, and compare them with the
 * matching *Tag fields so that a reload happens only on a real change. setReportData fills the
 * report tiles from a HealthReportBean.
 */
package com.talmelia.healthreport;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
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
import com.talmelia.base.KApplication;
import com.talmelia.bean.ComonUserBean;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.bean.HealthReportBean;
import com.talmelia.bean.IComonUserBean;
import com.talmelia.bean.MonthReport;
import com.talmelia.bean.StepReport;
import com.talmelia.bean.WeekReport;
import com.talmelia.db.DBManager;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.healthreport.adapter.HealthdataTwoAdapter;
import com.talmelia.healthreport.adapter.HeathDataAdapter;
import com.talmelia.healthreport.bean.HealthDataTrack;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.healthreport.bean.HealthRecordTrack;
import com.talmelia.healthreport.bean.Hour24Report;
import com.talmelia.healthreport.kline.entity.BPEntity;
import com.talmelia.healthreport.kline.event.IDisplayCursorListener;
import com.talmelia.healthreport.kline.view.SlipCandleStickChart;
import com.talmelia.pcalculate.PedometerActivity;
import com.talmelia.pcalculate.bean.PedometerCircle;
import com.talmelia.pcalculate.view.PedometerCircleView;
import com.talmelia.request.GetReportListTask;
import com.talmelia.utils.DateUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;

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
 * The activity is its own click, radio-check and date-set listener, so a single onClick switch
 * serves every top button, tile and bottom tab.
 */
@SuppressLint("InflateParams")
public class HealthDataChartActivity extends CommonActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener {


	private String TAG = HealthDataChartActivity.class.getSimpleName();
	
	/**
	 * Main chart; freshData configures it with isShowBP true and makes its cursor drive
	 * part_chart.
	 */
	private SlipCandleStickChart global_chart;
	/**
	 * Secondary chart; freshData configures it with isShowBP false, so it shows pulse pressure or
	 * pulse, and its cursor drives global_chart.
	 */
	private SlipCandleStickChart part_chart;

	/**
	 * Rebuilt from scratch by initOHLC on every load and handed to both charts, so the two always
	 * draw the same entries.
	 */
	private List<BPEntity> ohlc;

	// topTrack info

	private IComonUserBean accountDataBean1;

	private RadioGroup btn_bottom_activity_health_data;

	private RadioButton btn_bottom_left_activity_health_data;
	private RadioButton btn_bottom_center_activity_health_data;
	private RadioButton btn_bottom_right_activity_health_data;
	private FrameLayout btn_top_left_activity_health_data;
	public static String	familyId;
	
	private LinearLayout healthReport;
	/**
	 * Colour from R.color.radio_button_back painted behind the selected bottom tab; the other tabs
	 * are cleared with setBackgroundResource(0).
	 */
	private int back;
	private int selectedButton=1;//1曲线2列表3报告
	// 获得仓库对象SharedPreferences
	private SharedPreferences share;
	/* Heath Data 2*/
	private boolean ifUserLogin = false;
	private ArrayList<IComonUserBean> allUsersList;

	private boolean isFromFriendsList = false;
    private DBManager dbManager;
    private HeathDataAdapter healthDataAdapter;
    private HealthdataTwoAdapter healthdataTwoAdapter;
    private HealthDataUtilTwo healthDataUtilTwo;
    private TextView k_header_tv_title;
    // 日期
    private int cycle = 0; // 0:day 1:month 2:year cycle
    /**
     * Index chosen in the second popup; it is passed to the network fetch and to the DB track
     * query, and it is only visible and meaningful when cycle is not 0.
     */
    private int period = 0; // 1:night day time period
    /**
     * Chooses what part_chart and the chart titles show: true means pulse pressure, false means
     * pulse. btnPP and btnPulse toggle it.
     */
    private boolean isShowPP = false;
	/**
	 * Overwritten by every initChart call; because freshData configures part_chart last, this
	 * field is false once a refresh has run.
	 */
	private boolean isShowBP = true;
    /**
     * Static, so the value survives across instances of this screen. It starts at -1 and is set
     * from the login, the intent extra "userId" or the friend popup; it names whose data myThread
     * and the DB queries load.
     */
    private static int friendID = -1;
    /**
     * Labels indexed by cycle, shown in the top and bottom time tags.
     */
    private static String[] hours_cycle;
    // 弹出框
    private PopupWindow popupWindow1;
    private View popView1;
    private ListView popListView1;
    // 弹出框
    private PopupWindow popupWindow2;
    private View popView2;
    private ListView popListView2;
    // 弹出框
    private PopupWindow popupWindow3;
    private View popView3;
    private ListView popListView3;

    ArrayList<IComonUserBean> curList;
    // 右侧日期选择
    private String startTimeTag = "";
    /**
     * Start of the queried range. It holds "yyyy-MM-dd" after a manual pick, or a DateUtil default
     * that manageTime picks per cycle.
     */
    private String startTime;
    /**
     * End of the queried range, assigned only during setup in initViewHealthTwo.
     */
    private String endTime;
    /**
     * Last cycle that was loaded; the cycle popup reloads only when the new pick differs from it.
     */
    private int cycleTag = 0;
    /**
     * Last period that was loaded, used the same way by the period popup.
     */
    private int periodTag = 0;
    /**
     * Last friend id that was loaded; re-picking the same friend causes no reload.
     */
    private int friendTag = -1;
    // TOP
    private TextView btnTrack;
    private TextView btnDate;
    private TextView btnTrackR;
    private TextView btnPP;
    private TextView btnPulse;
    // busy
    protected ProgressDialog progressDlg = null;
    /**
     * Labels for the period popup, indexed by period.
     */
    private static String[] trackStrings2;
    /**
     * Labels for the cycle popup and btnTrack, indexed by cycle.
     */
    private String[] trackStrings;
    /**
     * Chart-title suffixes indexed by cycle, appended in setChartTitleText.
     */
    private String[] trackStrings3;

	
    /**
     * Step count read from the "state" preferences in onResume; 0 when the key is absent.
     */
    private int mStepValue=0;
	private float calories=0;
    /**
     * Format for dates chosen in the picker; startTime gets exactly this shape.
     */
    private String target_pattern1 = "yyyy-MM-dd";  
	private RelativeLayout walklayout;
	private RelativeLayout monthlayout;
	private RelativeLayout weeklayout;
	private RelativeLayout report_24_layout;
	private TextView step_avpdata;
	private TextView week_avpdata;
	private TextView week_high_num;
	private TextView week_total_num;
	private TextView month_avpdata;
	private TextView month_high_num;
	private TextView month_total_num;
	private TextView reportTimes;
	private TextView reportreport_24_high_num;
	private TextView reportreport_24__total_num;
	private TextView today_step;
	private TextView today_step_ko;
	private PedometerCircle pedometerCircle;
	private PedometerCircleView pedometerCircleView;
	private TextView tvTimeTag;
	private TextView tvTimeBooTime;
	private ListView listView;
	private List <HealthRecord> healthRecords;
	private List<HealthRecordTrack> healthRecordTracks;
	/**
	 * friendId sent in report-list requests; reportExcute and the report tab skip the request
	 * while it is 0. getFriends resets it to the logged-in user's myId on every call.
	 */
	private int userId;
	/**
	 * Set when the friend popup picks a new person; the report tab fetches again only while it is
	 * true and then clears it.
	 */
	private boolean isChangeUser;
	private int heaPo;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
	
	/**
	 * Order matters: initViews and initReportView find the views that setListeners,
	 * initViewHealthTwo and setListenertwo use, and setListenertwo needs the popup lists created
	 * in initViewHealthTwo.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_heath_data);
		// A snapshot taken once here; onCheckedChanged and getHealthItem read this field, while
		// freshData and getFriends call ifUserLogin() for the live state.
		ifUserLogin = KApplication.getSharedApplication().isLogin();
		// Mode 0 is private; onResume reads "steps" and "calories" from these preferences.
		share = HealthDataChartActivity.this.getSharedPreferences(
				"state", 0);
		//这个方法是分别在同一个布局中设置2个主表的显示和隐藏
		initViews();
		//这个方法是初始化健康报告的view
		initReportView();
		analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.LineChart);
		//弱监听
		setListeners();
		//这个方法初始化健康曲线图的表
		initViewHealthTwo();
		//这个方法，定义监听
		setListenertwo();
		// Runs last because initViewHealthTwo (through getFriends) has set userId by now; with
		// userId still 0 no request would be sent.
		reportExcute();
	}
	
	
	
	
	
	/**
	 * Requests the report list for userId only when logged in, a token exists and userId is
	 * non-zero. The URL is the server URL, then "/", then the report_list_url resource, with token
	 * and friendId as query parameters.
	 */
	private void reportExcute(){
		if (ifUserLogin && getToken() != null && userId != 0) {
		String repotUrl = NetUtils.getServerUrl(this) + "/" +getResources().getString(R.string.report_list_url) + "?token="
		+ getToken() + "&friendId=" + userId;
		new GetReportListTask(this, 1, repotUrl, false).execute();
		}
	}
	
	
	
    /**
     * The adapter starts empty; it is filled by the list tab in onCheckedChanged and by handler
     * message 220.
     */
    private void setAdapter() {//适配器
    	healthDataAdapter = new HeathDataAdapter(this);
        listView.setAdapter(healthDataAdapter);
    }
    
    @Override
    public void onClick(View v) {
    	// Bottom radio buttons are registered here too, and since their ids have no case they fall
    	// into default.
    	switch (v.getId()) {
    	case R.id.k_header_iv_return:
    		// Going back always opens HostFragmentActivity and finishes this screen rather than
    		// returning to whatever screen came before.
    		startActivity(new Intent(HealthDataChartActivity.this, HostFragmentActivity.class));
			HealthDataChartActivity.this.finish();
			break;

		// The week, month and 24-hour reports open only for an id above 0 (logged out gives -1).
		case R.id.weeklayout:
        	// Reports always use the logged-in user's id, not friendID. The id is stored in the
        	// static KApplication.curShowDataID, which onResume compares later.
        	KApplication.curShowDataID=LoginUtil.getCurrentUserId();
        	if(KApplication.curShowDataID<=0){
        		dialog(HealthDataChartActivity.this);
        	}else{
        		// The browser report needs the network; without it only a toast appears.
        		if(NetUtils.getNetworkIsAvailable(HealthDataChartActivity.this)){
                	Intent intent = new Intent(HealthDataChartActivity.this, MyBrowserActivity.class);
            		// MyBrowserActivity gets the report type, the login token and the user id as a
            		// string; the month and 24-hour cases differ only in the type value.
            		intent.putExtra("type", "week");
            		intent.putExtra("token", LoginUtil.getToken());
            		intent.putExtra("userid", ""+KApplication.curShowDataID);
        				startActivity(intent);
        				analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_MY_REPORT_WEEK);
		        	AnalyticsFactory.getAnalyser().onEvent(HealthDataChartActivity.this, KangAnalyticsEventFactory
								.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.WeekReport));
        		}else{
        			Toast.makeText(HealthDataChartActivity.this, "请检查网络链接！",Toast.LENGTH_LONG).show();
                }
        	}
			break;

		case R.id.report_24_layout:
			// Unlike the week and month tiles, this analytics event is sent before the login and
			// network checks, so it fires even when nothing opens.
			analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_MY_REPORT_24H);
			KApplication.curShowDataID=LoginUtil.getCurrentUserId();
        	if(KApplication.curShowDataID>0){
        		if(NetUtils.getNetworkIsAvailable(HealthDataChartActivity.this)){
                	Intent intent = new Intent(HealthDataChartActivity.this, MyBrowserActivity.class);
            		intent.putExtra("type", "report_24");
            		intent.putExtra("token", LoginUtil.getToken());
            		intent.putExtra("userid", ""+KApplication.curShowDataID);
        				startActivity(intent);
        		}else{
        			Toast.makeText(HealthDataChartActivity.this, "请检查网络链接！",Toast.LENGTH_LONG).show();
                }
        	}else{
        		dialog(HealthDataChartActivity.this);
        	}
			break;
		case R.id.walklayout:
			// The pedometer opens without a login check; the token extra is whatever LoginUtil
			// returns.
			Intent intent = new Intent(HealthDataChartActivity.this, PedometerActivity.class);
			intent.putExtra("token", LoginUtil.getToken());
			startActivity(intent);
			analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_MY_REPORT_STEP);
			AnalyticsFactory.getAnalyser().onEvent(HealthDataChartActivity.this, KangAnalyticsEventFactory
							.getReportViewEvent("健走", "健走报告"));
			
			break;
		case R.id.monthlayout:
			KApplication.curShowDataID=LoginUtil.getCurrentUserId();
        	if(KApplication.curShowDataID>0){
        		if(NetUtils.getNetworkIsAvailable(HealthDataChartActivity.this)){
                	Intent intent1 = new Intent(HealthDataChartActivity.this, MyBrowserActivity.class);
            		intent1.putExtra("type", "month");
            		intent1.putExtra("token", LoginUtil.getToken());
            		intent1.putExtra("userid", ""+KApplication.curShowDataID);
        				startActivity(intent1);
        				analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_MY_REPORT_MONTH);
		        	AnalyticsFactory.getAnalyser().onEvent(HealthDataChartActivity.this, KangAnalyticsEventFactory
								.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.MothReport));
        		}else{
        			Toast.makeText(HealthDataChartActivity.this, "请检查网络链接！",Toast.LENGTH_LONG).show();
                }
        	}else{
        		dialog(HealthDataChartActivity.this);
        	}
			break;
		case R.id.btn_health_data_date://date
			// Once a date has been picked this stays true, so later cycle picks no longer reset
			// startTime through manageTime, and getHealthItem uses startTime instead of the
			// last-month default.
			isChoiceTime = true;
			dialogDate();
          break;
		case R.id.btn_health_data_track://day,month,year
	        // The popup is created lazily on the first tap, when btnTrack has a measured width; it
	        // is dismissed first so that showing it again re-anchors it below btnTrack at offset
	        // (1, 4).
	        trackPop1();
			if (popupWindow1.isShowing()) {
	            popupWindow1.dismiss();
	        }
	        popupWindow1.showAsDropDown(btnTrack, 1, 4);
	        popupWindow1.update();
            break;
        case R.id.btn_health_data_day_time://time-line
        	// Same lazy create, dismiss and re-show pattern, anchored below btnTrackR.
        	trackPop2();
            if (popupWindow2.isShowing()) {
                popupWindow2.dismiss();
            }
            popupWindow2.showAsDropDown(btnTrackR, 2, 4);
            popupWindow2.update();
            break;
		case R.id.btn_health_data_pp:
			 // The following check is always true after this assignment, so tapping PP always
			 // highlights it and reloads, even when PP mode was already on.
			 isShowPP = true;
			 if (isShowPP) {
	            	btnPP.setBackgroundResource(R.drawable.k_back_border);
	            	btnPulse.setBackgroundResource(0);
	             }
	            freshData();
			break;
		case R.id.btn_health_data_pulse:
			// Reloads only when leaving PP mode; repeated taps on pulse just repaint the
			// highlight.
			if (isShowPP) {
	            	isShowPP = false;
	                freshData();
	            }
	            if (!isShowPP) {
	            	btnPulse.setBackgroundResource(R.drawable.k_back_border);
	            	btnPP.setBackgroundResource(0);
	            }
			break;

		default:
			// Reached by the bottom tabs and by any other view registered with this listener; it
			// switches the flag and buttons to pulse mode without calling freshData, so the charts
			// keep their current setting until the next reload.
			isShowPP = false;
			btnPulse.setBackgroundResource(R.drawable.k_back_border);
			btnPP.setBackgroundResource(0);
			break;
		}
    }
    
    @SuppressWarnings("deprecation")
	private void initViews() {
		// / back
        btn_top_left_activity_health_data = (FrameLayout) this
                .findViewById(R.id.k_header_iv_return);  
        k_header_tv_title = (TextView) this.findViewById(R.id.k_header_tv_title);
        k_header_tv_title.setText("我的报告");

		// / listView
		listView =(ListView)findViewById(R.id.listView_activity_heath_data);

		// / left
		btn_bottom_left_activity_health_data = (RadioButton) this
				.findViewById(R.id.btn_bottom_left_activity_health_data);
		btn_bottom_center_activity_health_data = (RadioButton) this
				.findViewById(R.id.btn_bottom_center_activity_health_data);
		btn_bottom_right_activity_health_data = (RadioButton) this
				.findViewById(R.id.btn_bottom_right_activity_health_data);//读报告

        // kline
        btn_bottom_activity_health_data = (RadioGroup) this
                .findViewById(R.id.health_data_radio_group);
        // Container holding both charts; the chart tab shows it and the other tabs hide it.
        viewKLine = (ViewGroup) findViewById(R.id.health_data_line_two);
		// Container of the report tiles, toggled through showReportView.
		healthReport = (LinearLayout) this
				.findViewById(R.id.im_activity_health_report_data);

	}
    private ViewGroup viewKLine;
    //读报告
    private void initReportView() {
    	pedometerCircle = new PedometerCircle();
    	pedometerCircleView = (PedometerCircleView) this.findViewById(R.id.pedometer_chart_health);
		step_avpdata = (TextView) findViewById(R.id.step_avpdata);
    	today_step = (TextView) findViewById(R.id.today_step);
    	today_step_ko = (TextView) findViewById(R.id.today_step_ko);
		week_avpdata = (TextView) findViewById(R.id.week_avpdata);
		week_high_num = (TextView) findViewById(R.id.week_high_num);
		week_total_num = (TextView) findViewById(R.id.week_total_num);
		month_avpdata = (TextView) this.findViewById(R.id.month_avpdata);
		month_high_num = (TextView) this.findViewById(R.id.month_high_num);
		month_total_num = (TextView) this.findViewById(R.id.month_total_num);
		reportTimes = (TextView) this.findViewById(R.id.report_24_avpdata);
		reportreport_24_high_num = (TextView) this.findViewById(R.id.report_24_high_num);
		reportreport_24__total_num = (TextView) this.findViewById(R.id.report_24__total_num);
		
    	walklayout=(RelativeLayout) this.findViewById(R.id.walklayout);
    	walklayout.setVisibility(View.VISIBLE);
		monthlayout=(RelativeLayout) this.findViewById(R.id.monthlayout);
		weeklayout=(RelativeLayout) this.findViewById(R.id.weeklayout);
		report_24_layout=(RelativeLayout) this.findViewById(R.id.report_24_layout);
		//设置监听
		report_24_layout.setOnClickListener(this);
		walklayout.setOnClickListener(this);
		monthlayout.setOnClickListener(this);
		weeklayout.setOnClickListener(this);
		
	}
    /**
     * Wires the back button and bottom tabs; the tab switch itself arrives through
     * onCheckedChanged on the radio group.
     */
    private void setListeners() {
        btn_top_left_activity_health_data.setOnClickListener(this);
        btn_bottom_left_activity_health_data.setOnClickListener(this);
        btn_bottom_center_activity_health_data.setOnClickListener(this);
        btn_bottom_right_activity_health_data.setOnClickListener(this);
        btn_bottom_activity_health_data.setOnCheckedChangeListener(this);
       
    }
    
	@Override
	public void onCheckedChanged(RadioGroup group, int item) {
		if(group.getId()==R.id.health_data_radio_group){
			switch (group.getCheckedRadioButtonId()) {
			case R.id.btn_bottom_left_activity_health_data:
				selectedButton=1;
				analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.LineChart);
				viewKLine.setVisibility(View.VISIBLE);
             	listView.setVisibility(View.GONE);
             	showReportView(false);
				btn_bottom_right_activity_health_data.setBackgroundResource(0);
				btn_bottom_center_activity_health_data.setBackgroundResource(0);
				btn_bottom_left_activity_health_data.setBackgroundColor(back);
				
				AnalyticsFactory.getAnalyser().onEvent(HealthDataChartActivity.this, KangAnalyticsEventFactory
								.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_MY_HEALTH_CHARTS));
				break;
			case R.id.btn_bottom_center_activity_health_data:
				selectedButton=2;
				// The login dialog is shown, but the list still switches in and is filled from
				// whatever healthRecords holds.
				if(!ifUserLogin){
					dialog(HealthDataChartActivity.this);
				}
				analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.Timeline);
				listView.setVisibility(View.VISIBLE);
				List<HealthRecord> healthRecords2 = healthRecords;
				healthDataAdapter.setHeathData(healthRecords2);
				// For cycle 0 the chart data is already a list of single readings; for other
				// cycles healthRecords holds no single readings, so getHealthItem fetches them and
				// message 220 fills the list.
				if (cycle!=0) {
					getHealthItem();
				}
				showReportView(false);
				viewKLine.setVisibility(View.GONE);
				btn_bottom_right_activity_health_data.setBackgroundResource(0);
				btn_bottom_left_activity_health_data.setBackgroundResource(0);
				btn_bottom_center_activity_health_data.setBackgroundColor(back);
				AnalyticsFactory.getAnalyser().onEvent(HealthDataChartActivity.this, KangAnalyticsEventFactory
								.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_MY_HEALTH_RECORDS));
				break;
			case R.id.btn_bottom_right_activity_health_data:
				selectedButton=3;
				viewKLine.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				showReportView(true);
				btn_bottom_right_activity_health_data.setBackgroundColor(back);
				btn_bottom_center_activity_health_data.setBackgroundResource(0);
				btn_bottom_left_activity_health_data.setBackgroundResource(0);
				// Fetches the report list again only after a different friend has been picked; the
				// first fetch came from reportExcute in onCreate.
				if (getToken() != null && userId != 0&&isChangeUser) {
					String repotUrl = NetUtils.getServerUrl(this) + "/"
							+ getResources().getString(R.string.report_list_url) + "?token="
							+ getToken() + "&friendId=" + userId;
					Log.e(TAG, "report list requested for friendId:"+userId);
					new GetReportListTask(this, 1, repotUrl, true).execute();
					isChangeUser = false;
				}
				AnalyticsFactory.getAnalyser().onEvent(HealthDataChartActivity.this, KangAnalyticsEventFactory
								.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_MY_HEALTH_REPORT));
				break;
			default:
				selectedButton=1;
				viewKLine.setVisibility(View.VISIBLE);
				btn_bottom_right_activity_health_data.setBackgroundResource(0);
				btn_bottom_center_activity_health_data.setBackgroundResource(0);
				btn_bottom_left_activity_health_data.setBackgroundColor(back);
				break;
			}
		}
		
	}
	
	/**
	 * Pairs the visibility change with analytics resume/pause of "ReportView"; onStop sends the
	 * matching pause when the panel is still visible.
	 */
	private void showReportView(boolean show){
		if(show){
			healthReport.setVisibility(View.VISIBLE);
			AnalyticsFactory.getAnalyser().onViewResume("ReportView");
		}else{
			healthReport.setVisibility(View.GONE);
			AnalyticsFactory.getAnalyser().onViewPause("ReportView");
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		//加载步数
		 mStepValue = share.getInt("steps", 0);
		 calories  = share.getFloat("calories", 0f);
		
		 	pedometerCircle.setViewSteps(mStepValue);
	        pedometerCircleView.setPedometerCircle(pedometerCircle);
	        pedometerCircleView.invalidate();
	        today_step.setText(""+mStepValue);
	        today_step_ko.setText(""+(int)calories+"大卡");
	        // The step tile is made visible only when the shown id is the current user; this
	        // method never hides it.
	        if (KApplication.curShowDataID==LoginUtil.getCurrentUserId()) {
	        	walklayout.setVisibility(View.VISIBLE);
			}
	}
	
	@Override
	protected void onStop() {
		// Sends the analytics pause only when the report panel is visible, so it balances the
		// onViewResume from showReportView(true).
		if (null!=healthReport&&healthReport.getVisibility()==View.VISIBLE) {
			AnalyticsFactory.getAnalyser().onViewPause("ReportView");
		}

		super.onStop();
	}

	/**
	 * Fills the step, week, month and 24-hour tiles from one bean; a null bean is ignored, and
	 * each sub-report is skipped when it is null, leaving its tile text unchanged.
	 */
	public void setReportData(HealthReportBean healthReport1) {
		if (healthReport1!=null) {

				int channelId = KApplication.getSharedApplication().getChannel().productId;
				// The step tile text is set only when bits 1 and 2 of productId are both clear:
				// productId 1 gives 1&6=0 and is shown, productId 4 gives 4&6=4 and is skipped.
				if ((channelId&6)==0) {
					if (healthReport1.getStepReport()!=null) {
						StepReport stepReport=healthReport1.getStepReport();
						String temp="第$day天  日均$steps步";
						// A day count of 0 is displayed as 1: stepDays 0 and avgStep 5000 give
						// "第1天  日均5000步".
						int day=stepReport.getStepDays()!=0?stepReport.getStepDays():1;
						int steps=stepReport.getAvgStep()!=0?stepReport.getAvgStep():0;
						temp=temp.replace("$day", ""+day).replace("$steps", ""+steps);
						step_avpdata.setText(temp);
					}
				}

		if (healthReport1.getWeekReport()!=null) {
			
			WeekReport weekReport=healthReport1.getWeekReport();
			// Ordinal and remaining days of 0 are displayed as 1: ordinal 3 with nextReportDays 0
			// gives "第3周  距新报告还有1天"; the counts appear as "记录n次" and "严重n次".
			int weekOrdinal=weekReport.getWeekOrdinal()!=0?weekReport.getWeekOrdinal():1;
			int day=weekReport.getNextReportDays()!=0?weekReport.getNextReportDays():1;
			int riskAll=weekReport.getRiskAll()!=0?weekReport.getRiskAll():0;
			int risk5=weekReport.getRisk5()!=0?weekReport.getRisk5():0;
			String temp="第$num周  距新报告还有$day天";
			temp=temp.replace("$num", ""+weekOrdinal);
			temp=temp.replace("$day", ""+day);
			
			week_avpdata.setText(temp);
			week_total_num.setText("记录"+riskAll+"次");
			week_high_num.setText("严重"+risk5+"次");	
		}

		if (healthReport1.getMonthReport()!=null) {
			MonthReport monthReport=healthReport1.getMonthReport();
			// Same rules as the week tile: ordinal 2 with nextReportDays 5 gives "第2月  距新报告还有5天".
			int monthOrdinal=monthReport.getMonthOrdinal()!=0?monthReport.getMonthOrdinal():1;
			int day=monthReport.getNextReportDays()!=0?monthReport.getNextReportDays():1;
			int riskAll=monthReport.getRiskAll()!=0?monthReport.getRiskAll():0;
			int risk5=monthReport.getRisk5()!=0?monthReport.getRisk5():0;
			String temp="第$monthNum月  距新报告还有$day天";
			temp=temp.replace("$monthNum", ""+monthOrdinal);
			temp=temp.replace("$day", ""+day);
			month_avpdata.setText(temp);
			month_total_num.setText("记录"+riskAll+"次");
			month_high_num.setText("严重"+risk5+"次");
			
		}
		
		if(healthReport1.getHour24Report()!=null){
			Hour24Report hour24Report=healthReport1.getHour24Report();
			// No defaults here: the times count and the date string are placed into the template
			// as they are.
			int template_24_times=hour24Report.getTimes();
			String date_24h=hour24Report.getDate();
			String temp_24h="共$num次 最新报告 $date";
			temp_24h=temp_24h.replace("$num", ""+template_24_times).replace("$date", date_24h);
			reportTimes.setText(temp_24h);
			reportreport_24_high_num.setText("严重"+hour24Report.getRisk5()+"次");
			reportreport_24__total_num.setText("记录"+hour24Report.getRiskAll()+"次");
		}
	 }
	}

	/**
	 * 初始化数据三大项
	 *
	 */
	private void initOHLC() {// 初始化 数据加载
		// ohlc is reset before any early return, so callers can always read ohlc.size(); with null
		// input it stays empty.
		ohlc = new ArrayList<BPEntity>();// 防空指针
		// cycle 0:day 1:month 2:year
		if (cycle == 0) {// 测量纪录
			if (healthRecords==null) {
				return;
			}
			for (int i = healthRecords.size() - 1; i >= 0; i--) {
				HealthRecord h = healthRecords.get(i);
				BPEntity bpEntity = new BPEntity();
				bpEntity.setD_avg(h.dbp_value);
				bpEntity.setD_high(h.dbp_value);
				bpEntity.setD_low(h.dbp_value);
				bpEntity.setS_avg(h.sbp_value);
				bpEntity.setS_high(h.sbp_value);
				bpEntity.setS_low(h.sbp_value);
				bpEntity.setMaxPulse(h.pulse_value);
				bpEntity.setMinPulse(h.pulse_value);
				bpEntity.setAvgPulse(h.pulse_value);
				bpEntity.setPpAvg(h.pp);
				bpEntity.setPpMax(h.pp);
				bpEntity.setPpMin(h.pp);
				bpEntity.setPosition(i);
				bpEntity.setTime(h.record_datetime);
				ohlc.add(bpEntity);
			}
		} else {
			if (healthRecordTracks == null) {
				return;
			}
			// Aggregated tracks are copied in their own order with position i; every field is a
			// string parsed with Integer.parseInt, so a non-numeric value throws
			// NumberFormatException.
			for (int i = 0; i <= healthRecordTracks.size() - 1; i++) {
				HealthRecordTrack h = healthRecordTracks.get(i);
				ohlc.add(new BPEntity(i, Integer.parseInt(h.getMaxSbp()),// 收缩压
											Integer.parseInt(h.getMinSbp()), Integer.parseInt(h.getAvgSbp()),
																			 Integer.parseInt(h.getMaxDbp()),// 舒张压
											Integer.parseInt(h.getMinDbp()), Integer.parseInt(h.getAvgDbp()),
																			 Integer.parseInt(h.getMaxPp()),// 脉压
											Integer.parseInt(h.getMinPp()), Integer.parseInt(h.getAvgPp()),
																			Integer.parseInt(h.getMaxPulse()),// 脉搏
											Integer.parseInt(h.getMinPulse()), Integer.parseInt(h.getAvgPulse()),
																			h.getTime()));
			}
		}
	}

	/**
	 * Sets the shared isShowBP field as a side effect, then applies flags, title and style in that
	 * order; setChartStyle repeats synchronizationChart.
	 */
	private void initChart(SlipCandleStickChart chart,boolean isshow) {
		this.isShowBP = isshow;
		//通知重绘制View
		chart.invalidateAll();
		//同步chart
		synchronizationChart(chart);
		//设置同步跟踪文字
		setChartTitleText(chart);
		//设置图表样式
		setChartStyle(chart);
	}
	
    /**
     * False until the date picker is used, and never reset in this class.
     */
    private boolean isChoiceTime=false;
    DatePickerDialog dlg;
    
	@SuppressWarnings("deprecation")
	private void dialogDate() {
		Calendar now = Calendar.getInstance(Locale.CHINA);
		now.setTime(new Date());
		int mYear = now.get(Calendar.YEAR);
		int mMonth = now.get(Calendar.MONTH ) ;
		int mDay = now.get(Calendar.DAY_OF_MONTH);
		 dlg = new DatePickerDialog(this,this,mYear, mMonth,mDay);
		 dlg.setCanceledOnTouchOutside(false);//设置设置点击空白，时间不消失
          dlg.setCancelable(false);
          dlg.show();
          InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          m.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		 Calendar calendar = Calendar.getInstance();  
         calendar.set(Calendar.YEAR, year);  
         calendar.set(Calendar.MONTH, monthOfYear);  
         calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);  
         startTime= new SimpleDateFormat(target_pattern1).format(calendar.getTime());
         btnDate.setText(startTime);
         if (!startTimeTag.equals(startTime)) {
             freshData();
         }
         startTimeTag = startTime;

	}	
    private void synchronizationChart(SlipCandleStickChart chart) {
    	// cycleZero tells the chart whether entries are single readings (cycle 0) or aggregated
    	// tracks; the remaining calls are fixed colours, margins and grid settings.
    	chart.setShowBP(isShowBP);
    	    chart.setShowPP(isShowPP);
    	    if (cycle ==0) {
    	    	chart.setCycleZero(true);
    	    	}else{
    	    	chart.setCycleZero(false);
    	    	}
    	    chart.setZoomBaseLine(0);
    	    chart.setAxisXColor(Color.LTGRAY);
    	    chart.setAxisYColor(Color.LTGRAY);
    	    chart.setLatitudeColor(Color.GRAY);
    	    chart.setLongitudeColor(Color.GRAY);
    	    chart.setLongitudeFontColor(Color.BLACK);
    	    chart.setLatitudeFontColor(Color.BLACK);
    	    chart.setAxisMarginRight(0f);
    	    chart.setAxisMarginLeft(40f);
    	    chart.setBackgroundColor(Color.WHITE);
    	    chart.setDisplayAxisXTitle(true);
    	    chart.setDisplayAxisYTitle(true);
    	    chart.setDisplayLatitude(true);
    	    chart.setDisplayLongitude(true);
    	    chart.setZoomBaseLine(0);
	}
	/**
	 * 创建弹出框
	 */
	private void trackPop1() {
		// Width is four thirds of btnTrack, so a 90 px button gives a 120 px popup; height is one
		// third of KApplication.screen_height.
		if (popupWindow1 == null) {
            popupWindow1 = new PopupWindow(popView1, btnTrack.getWidth()*4/3,
                    KApplication.screen_height * 1 / 3);
            popupWindow1.setBackgroundDrawable(new BitmapDrawable());
            popupWindow1.setFocusable(true);
            popupWindow1.setTouchable(true);
            popupWindow1.setOutsideTouchable(false);
        }
	}
	/**
	 * 创建弹出框
	 */
	private void trackPop2() {
		// Width matches btnTrackR; height is one third of the screen, as in the first popup.
		if (popupWindow2 == null) {
            popupWindow2 = new PopupWindow(popView2, btnTrackR.getWidth(),
                    KApplication.screen_height * 1 / 3);
            popupWindow2.setBackgroundDrawable(new BitmapDrawable());
            popupWindow2.setFocusable(true);
            popupWindow2.setTouchable(true);
            popupWindow2.setOutsideTouchable(false);
        }
	}
    private void setChartTitleText(SlipCandleStickChart chart) {
    	
    	// Title priority is blood pressure, then pulse pressure, then heart rate, each followed by
    	// trackStrings3[cycle]; global_chart is configured with isShowBP true and so always gets
    	// the blood-pressure title.
    	if (isShowBP) {
    		chart.setTrackText(getResources().getString(R.string.chart_blood_pic)
    				+ trackStrings3[cycle]);
		}else if(isShowPP){
			chart.setTrackText(getResources().getString(R.string.chart_pulse_pressure_ss)
    				+ trackStrings3[cycle]);
		}else{
			chart.setTrackText(getResources().getString(R.string.chart_heart_rate_tag)
    				+ trackStrings3[cycle]);
		}
	}
    private void setChartStyle(SlipCandleStickChart chart) {
    	synchronizationChart(chart);
    	//设置血压或脉搏坐标
	    	chart.setShowBP(isShowBP);
    	    chart.setShowPP(isShowPP);
	    	// Shows 12 entries at once and allows zooming down to 3.
	    	chart.setDisplayNumber(12);
	    	chart.setMinDisplayNumber(3);
    	    chart.setLongitudeNum(12);
    	// Both branches set the same value ranges: blood pressure 30 to 270 with 8 latitude lines,
    	// pulse pressure 0 to 50 with 5, pulse 30 to 180 with 6. They differ only in setCycleZero.
    	if (cycle ==0) {
    		chart.setCycleZero(true);
        	if (isShowBP) {	
		    	chart.setLatitudeNum(8);
				chart.setMaxValue(270);
				chart.setMinValue(30);	
		}else if (isShowPP){
			chart.setLatitudeNum(5);
	    	chart.setMaxValue(50);
			chart.setMinValue(0);
		}else{
			chart.setLatitudeNum(6);
			chart.setMaxValue(180);
			chart.setMinValue(30);	
		}
    	}else{
    		chart.setCycleZero(false);
    		if (isShowBP) {	
		    	chart.setLatitudeNum(8);
				chart.setMaxValue(270);
				chart.setMinValue(30);	
    		}else if (isShowPP){
    			chart.setLatitudeNum(5);
    	    	chart.setMaxValue(50);
    			chart.setMinValue(0);
    		}else{
    			chart.setLatitudeNum(6);
    			chart.setMaxValue(180);
    			chart.setMinValue(30);	
    		}
    	}
		
	}
	/**
	 * 右侧数据
	 * 
	 * @return
	 */
	private ArrayList<IComonUserBean> getFriends() {
		// Rebuilt on every call: the logged-in user comes first, then each friend from
		// KApplication; logged out gives an empty list.
		allUsersList = new ArrayList<IComonUserBean>();

		/*
		 * 如果登录  就是得到当前登录的人ID
		 */
		
		if(ifUserLogin()){
			JSONObject loginUser = KApplication.getSharedApplication().getLoginUser();
			  try {
				JSONObject object =	loginUser.getJSONObject("regInfo");
				if(object!=null){
				accountDataBean1 = new ComonUserBean();
				// Side effect: userId is reset to the logged-in user's myId on every call,
				// including the calls made by the friend popup.
				userId=object.optInt("myId");
				accountDataBean1.setComonUserId(userId+"");
				String headImg = object.optString("headimg");
				if (headImg!=null&&!headImg.isEmpty()&&!headImg.startsWith("http")) {
		        	headImg="file://"+headImg;
		        }
				accountDataBean1.setHeadImg(headImg);
				accountDataBean1.setName(object.optString("real_name"));
				allUsersList.add(accountDataBean1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			  
		// The friend loop sits outside the try, so friends are still added when "regInfo" is
		// missing and the JSONException is caught.
		List<FriendsDataBean> allFriendsList2 = KApplication.getSharedApplication().getAllFriendsList();
		if (null!=allFriendsList2) {
			for (int i = 0; i < allFriendsList2.size(); i++) {
				accountDataBean1 = new ComonUserBean();
				accountDataBean1.setHeadImg(allFriendsList2.get(i).getHeadImg());
				accountDataBean1.setComonUserId(allFriendsList2.get(i).getComonUserId());
				accountDataBean1.setName(allFriendsList2.get(i).getNickname());
				allUsersList.add(accountDataBean1);
			}
		}		
	}
		return allUsersList;
	}

    /**
     * 弱监听
     */
    private void setListenertwo() {
        // Needs initViewHealthTwo to have run, because the three popup lists and the top buttons
        // are assigned there.
        btnTrack.setOnClickListener(this);
        popListView1.setOnItemClickListener(popListViewTrackListener1);
        popListView2.setOnItemClickListener(popListViewHourListener2);
        popListView3.setOnItemClickListener(popListViewFriendsListener3);
        btnDate.setOnClickListener(this);
        btnTrackR.setOnClickListener(this);
        btnPP.setOnClickListener(this);
        btnPulse.setOnClickListener(this);
    }
     /**
      * 初始化健康表的view
      */
	@SuppressLint("InlinedApi") private void initViewHealthTwo() { 
		// Sets the initial tab look with the chart tab selected, then loads the label arrays that
		// the popups and titles index by cycle or period.
		back = getResources().getColor(R.color.radio_button_back);
        btn_bottom_right_activity_health_data.setBackgroundResource(0);
		btn_bottom_center_activity_health_data.setBackgroundResource(0);
		btn_bottom_left_activity_health_data.setBackgroundColor(back);
 
        trackStrings = getResources().getStringArray(R.array.track_data_array);
		trackStrings2 = getResources().getStringArray(R.array.heath_data_day_array);
		trackStrings3 = getResources().getStringArray(R.array.track_data_array_text);
		// 24小时的文字指定
		hours_cycle = getResources().getStringArray(R.array.heath_data_hours_cycle_array);
		// 数据库
        dbManager = new DBManager(this);	
        /**
         * 健康表的id是userid初始化为当前登录的用户
         */
    	if(ifUserLogin()){
    		// friendID defaults to the logged-in user; an intent extra "userId" other than -1 then
    		// overrides it.
    		int currentUserId = getCurrentUserId();
    		friendID = currentUserId; 
    		friendTag = friendID;
    	}
        
    	 long friendIDL = getIntent().getLongExtra("userId",-1);
         if (friendIDL!=-1) {
        	 friendID =(int)friendIDL;
        	 isFromFriendsList=true;
         }
        // topTrack
        btnTrack = (TextView) this.findViewById(R.id.btn_health_data_track);
        btnDate = (TextView) this.findViewById(R.id.btn_health_data_date);
        btnTrackR = (TextView) this.findViewById(R.id.btn_health_data_day_time);
        btnPP = (TextView) this.findViewById(R.id.btn_health_data_pp);
        btnPulse = (TextView) this.findViewById(R.id.btn_health_data_pulse);
        //底部小字 和头部小字 一样的
        tvTimeTag = (TextView)findViewById(R.id.tv_date_time_tag);
        tvTimeBooTime = (TextView)findViewById(R.id.tv_date_time_bottom);
        tvTimeTag.setText(hours_cycle[0]);
        tvTimeBooTime.setText(hours_cycle[0]); 
        // day pop listView
        popView1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.k_health_data_two_list_view_pop, null);
        popListView1 = (ListView) popView1.findViewById(R.id.k_health_data_two_list_track_str_pop_list_view);
        // Default range: from DateUtil.curLastMonth() to DateUtil.curTimeSubtrack(); startTimeTag
        // matches startTime, so picking the same date later does not reload.
        startTimeTag = DateUtil.curLastMonth();//上个月
        startTime = DateUtil.curLastMonth();
		endTime = DateUtil.curTimeSubtrack();
		btnDate.setText(startTime);
		popListView1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,trackStrings));
		popListView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		popListView1.setItemChecked(0, true);
        // 时间周期选择
        popView2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.k_health_data_two_list_view_pop2, null);
        popListView2 = (ListView) popView2.findViewById(R.id.k_health_data_two_list_track_str_pop2_list_view);
		popListView2.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,trackStrings2));
		popListView2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		popListView2.setItemChecked(0, true);
        // 用户周期选择
        popView3 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.k_health_data_two_list_view_pop3, null);
        popListView3 = (ListView) popView3.findViewById(R.id.k_health_data_two_list_track_str_pop3_list_view);
        
        // cycle is 0 at this point, so the period button starts hidden; the cycle popup shows it
        // for other cycles.
        if (cycle != 0) {
        	btnTrackR.setVisibility(View.VISIBLE);
		}else {
			btnTrackR.setVisibility(View.GONE);
		}
        
        healthdataTwoAdapter = new HealthdataTwoAdapter(this);
        ArrayList<IComonUserBean> users = getFriends();
        healthdataTwoAdapter.setHeathData(users);
        popListView3.setAdapter(healthdataTwoAdapter);
        // Matches friendID against the user list; when it is found, userId and friendTag follow
        // it. Otherwise userId keeps the logged-in id that getFriends set.
        for (int i = 0; i < users.size(); i++) {
			IComonUserBean comonUserBean = users.get(i);
			if (comonUserBean.getComonUserId().equals(""+friendID)) {
        	 userId = friendID;
        	 friendTag = friendID;
        	 comonUserBean.getHeadImg();
        }
	    }
        isShowPP = false;
        if (!isShowPP) {
        	btnPulse.setBackgroundResource(R.drawable.k_back_border);
        	btnPP.setBackgroundResource(0);
        }

        // The charts and the adapter must exist before freshData, which configures the charts and
        // expects the list adapter.
        global_chart = (SlipCandleStickChart) findViewById(R.id.chart_blood_two);
        part_chart = (SlipCandleStickChart) findViewById(R.id.partchart);
        setAdapter();//适配器
        freshData();
    }
    // Day选择弹出框
    AdapterView.OnItemClickListener popListViewTrackListener1 = new AdapterView.OnItemClickListener() {
        // The picked position becomes cycle and indexes hours_cycle, trackStrings and later
        // trackStrings3; without a manual date, manageTime first resets startTime to the default
        // for that cycle.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int p,long id) {
        	int position = p;
            tvTimeTag.setText(hours_cycle[position]);
            tvTimeBooTime.setText(hours_cycle[position]);
            cycle = position;
             popupWindow1.dismiss();

            if (!isChoiceTime) {
                manageTime(cycle);
            }

            btnTrack.setText(trackStrings[position]);
            // Reloads only on a real change, then remembers the loaded cycle.
            if (cycle != cycleTag) {
                freshData();//重新获取数据库的数据
                cycleTag = cycle;
            }
           
            if (cycle != 0) {
        		btnTrackR.setVisibility(View.VISIBLE);
    		}else {
    			btnTrackR.setVisibility(View.GONE);
    		}
        }
    };
    
    // period选择弹出框
    AdapterView.OnItemClickListener popListViewHourListener2 = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i,
                long id) {
            period = i;
            popupWindow2.dismiss();

            btnTrackR.setText(trackStrings2[i]);
            if (periodTag != period) {
                freshData();
                periodTag = period;
            }
        }
    };
    
 // 好友选择
    AdapterView.OnItemClickListener popListViewFriendsListener3 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
        	int position = p;
        	friendID = Integer.parseInt(getFriends().get(position).getComonUserId());
            popupWindow3.dismiss();
			getFriends().get(position).getHeadImg();
            if ( friendID != friendTag) {
                freshData();
               
                friendTag = friendID;
                
 	             userId=friendID;
 	             isChangeUser = true;
  	             
            }
        }
    };
    
    /**
     * 查询数据  线程
     */
  private void myThread() {
		new Thread() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 201;
                JSONObject fromNet2 = healthDataUtilTwo.getHealthdata(friendID, startTime, endTime, cycle, period);
                Object healthinfo = healthDataUtilTwo.parseHealthData(fromNet2, startTime, endTime,cycle);
                message.obj = healthinfo;
                mHandler.sendMessage(message);
            }
        }.start();
	}
    /**
     * Loads single readings for the list tab. It sends 2001 without network, 2002 when the login
     * snapshot is false, and 220 with the parsed data otherwise.
     */
    private void getHealthItem(){
    	if (healthDataUtilTwo == null) {
    		healthDataUtilTwo = new HealthDataUtilTwo(this);
    	}
    	new Thread(){
    		@Override
    		public void run() {
    			if (!NetUtils.getNetworkIsAvailable(getApplicationContext())) {
                    mHandler.sendEmptyMessage(2001);
                    return;
                }
                if (ifUserLogin) {
            	Message message = Message.obtain();
            	message.what = 220;
            	// The list needs single readings, so cycle 0 is passed for this request only; the
            	// shared cycle and startTime stay as they are.
            	// Without a manual date, the list covers the last month.
            	String itemStart = isChoiceTime ? startTime : DateUtil.curLastMonth();
                JSONObject fromNet2 = healthDataUtilTwo.getHealthdata(friendID, itemStart, endTime, 0, period);
                Object healthinfo = healthDataUtilTwo.parseHealthData(fromNet2, itemStart, endTime, 0);
                message.obj = healthinfo;
                mHandler.sendMessage(message);
                } else {
                	mHandler.sendEmptyMessage(2002);
                }
    			
    		}
    	}.start();
    	
    }
    
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 201:
                HealthDataTrack healthData = (HealthDataTrack) msg.obj;
				// The cycle value at arrival decides which list receives the data; a cycle change
				// made during the fetch would route it to the other list.
				if(cycle==0){
					healthRecords = healthData.getHealthRecords();
				}else{
					healthRecordTracks = healthData.getHealthRecordTracklist();
				}
            	initOHLC();//把健康表的集合healthRecords对应的datails图表显示
                // Starts the view at the last 12 entries: 30 entries give displayFrom 18, and 5
                // entries give -7.
                global_chart.setDisplayFrom(ohlc.size()-12);
                part_chart.setDisplayFrom(ohlc.size()-12);
                global_chart.setOHLCData(ohlc);
                part_chart.setOHLCData(ohlc);
				closeProgressDialog();
                break;
                
                case 220:
                	// Updates only the list adapter and leaves the charts as they are.
                	HealthDataTrack healthData1 = (HealthDataTrack) msg.obj;
                	healthRecords = healthData1.getHealthRecords();
                	healthDataAdapter.setHeathData(healthRecords);
                	
                	closeProgressDialog();
                	break;

            case 2001:
                // These error messages only show a toast.
                showToast("网络异常");
                break;
            case 2002:
                showToast("请登录");
                break;
            }
        }
    };
    private void freshData() {
        // Configures both charts and cross-registers them with addNotify on every call, even when
        // logged out; everything after the login check is skipped in that case.
        initChart(global_chart,true);//显示曲线
        initChart(part_chart,false);
        global_chart.addNotify(part_chart);
        part_chart.addNotify(global_chart);
        if (ifUserLogin()) {
            // Not cancelable, so it stays up until message 201 arrives or the offline path below
            // closes it.
            showProgress("数据加载中……");
            if (NetUtils.getNetworkIsAvailable(this)) {//连接网络
                // Each online load uses a new HealthDataUtilTwo and clears both lists, so the
                // following check is always true and myThread always starts.
                healthDataUtilTwo = null;
                healthRecords=null;
                healthRecordTracks=null;
                if (healthDataUtilTwo == null) {
				healthDataUtilTwo = new HealthDataUtilTwo(this);
				myThread();
	            }
            } else {
                if (cycle == 0) {
                            
                        // Offline readings come from the DB for friendID as a string over
                        // startTime..endTime; tracks also pass cycle and period.
                        healthRecords =dbManager.findHealthRecordTwos(friendID + "", startTime, endTime);
                		
				}else{
					healthRecordTracks = dbManager
							.selectHealthRecordTrack(friendID, startTime, endTime, cycle,
									period);
				}
                initOHLC();//把健康表的集合healthRecords对应的datails图表显示
                if(cycle==0){
                	// Undoes the backward copy made by initOHLC, so offline single readings keep
                	// the DB order; the online path (message 201) keeps initOHLC's reversed order.
                	Collections.reverse(ohlc);
                }
                global_chart.setDisplayFrom(ohlc.size()-12);
                part_chart.setDisplayFrom(ohlc.size()-12);
                global_chart.setOHLCData(ohlc);
                part_chart.setOHLCData(ohlc);

                closeProgressDialog();
            }
            // Scrolling or zooming one chart copies its displayFrom, displayNumber and
            // finger-cross state to the other chart and redraws it.
            global_chart.setOnDisplayCursorListener(new IDisplayCursorListener() {

				@Override
				public void onCursorChanged(int displayFrom,
                        int displayNumber, boolean drawBorder) {
                    part_chart.setDisplayFrom(displayFrom);
                    part_chart.setDisplayNumber(displayNumber);
                    part_chart.setDrawFingerCross(drawBorder);
                    part_chart.postInvalidate();
                }
            });

            part_chart.setOnDisplayCursorListener(new IDisplayCursorListener() {

                @Override
                public void onCursorChanged(int displayFrom, int displayNumber, boolean drawBorder) {
                    global_chart.setDisplayFrom(displayFrom);
                    global_chart.setDisplayNumber(displayNumber);
                    global_chart.setDrawFingerCross(drawBorder);
                    global_chart.postInvalidate();
                }
            });
            part_chart.postInvalidate();
            global_chart.postInvalidate();
        }
    }

    /**
     * 相应时间戳的设置
     */
    // 设置默认时间
    
    private void manageTime(int cycle) {
        // Cycles 0 and 1 both start one month back, 2 starts one year back and 3 three years back;
        // any other value leaves startTime as it is, but the button text is still refreshed.
        switch (cycle) {
        case 0:
            startTime =DateUtil.curLastMonth() ;//当前一个月
            break;
        case 1:
        	startTime =DateUtil.curLastMonth() ;
            break;
        case 2:
        	startTime =DateUtil.curLastYear();
            break;
        case 3:
        	startTime =DateUtil.curLastThreeYear();
            break;
        default:
            break;
        }
        btnDate.setText(startTime);//设置时间戳
    }
    /**
     * Warns only when cycle is 0 and the list is null; the message names startTime when a date was
     * picked manually, and otherwise the last month.
     */
    private void showToastDing(List<HealthRecord> healthRecords){
        if ((healthRecords == null) && cycle == 0) {
            if (isChoiceTime){
            	 showToast(startTime+"至今期间,暂无数据记录");
            }else{
            	showToast("您最近一月内没有测量记录");
            }
        }
    }
    
	/**
	 * analytics
	 */
	@Override
	public void analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT e) {
		//上报统计事件
		AnalyticsFactory.getAnalyser().onEvent(getApplicationContext(),
				KangAnalyticsEventFactory.getNomalEvent(e));
	}
    public static int getCurrentUserId() {
		// Returns -1 when there is no login JSON or "regInfo"/"myId" is missing, since the
		// exception is caught.
		JSONObject jobject = KApplication.getSharedApplication()
				.getLoginUser();
		int userId = -1;
		if (null != jobject) {
			try {
				JSONObject regInfoObj = jobject.getJSONObject("regInfo");
				userId = regInfoObj.getInt("myId");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userId;
	}
    /**
     * Returns null when there is no login JSON or the "token" field is missing.
     */
    public static String getToken() {
		JSONObject jobject = KApplication.getSharedApplication()
				.getLoginUser();
		String token = null;
		if (null == jobject) {
			return null;
		} else {
			try {
				token = jobject.getString("token");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return token;
	}
    
    /**
     * Reads the login state live, unlike the ifUserLogin field, which is captured once in
     * onCreate.
     */
    @Override
    public boolean ifUserLogin() {
    	//先判断是否登陆，登陆之返回true
		return KApplication.getSharedApplication().isLogin();

	}
    
    @Override
	public void showToast(String toast) {
		// Uses the application context, so the toast does not depend on this activity's window.
		Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void showToast(int strRes) {
		Toast.makeText(getApplicationContext(), strRes, Toast.LENGTH_LONG)
				.show();
	}
	//关闭dialog
	@Override
	public void closeProgressDialog() {
		// Nulling the field makes repeated calls harmless, which is why showProgress can call this
		// before every new dialog.
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	@Override
	public void showProgress(String message) {
		// Closes any earlier dialog first, so only one progress dialog is tracked; when embedded,
		// the dialog uses the parent activity's window.
		closeProgressDialog();
		progressDlg = new ProgressDialog(getParent() == null ? this : getParent());
		progressDlg.setMessage(message);
		progressDlg.setIndeterminate(true);
		progressDlg.setCancelable(false);
		progressDlg.show();
	}
		@Override
		protected void showDialogMsg(String msg) {
			// Uses the parent activity when embedded, as showProgress does; touching outside
			// dismisses the dialog.
			AlertDialog dialog = new AlertDialog.Builder(
					getParent() == null ? this : getParent()).setMessage(msg)
					.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
}
