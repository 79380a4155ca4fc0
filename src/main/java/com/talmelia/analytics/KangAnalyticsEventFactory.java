/*
 * Builds the analytics event objects the app hands to an analyser, and holds the id strings those
 * events carry. Plain events take their id from the NORMAL_EVENT enum. Labelled and timed events
 * are picked through the three smaller enums, whose constants are switched onto the String
 * constants at the top of the class. Each builder tags the event with a type code (0 id only, 1
 * one label, 2 label map, 4 label plus duration), and UmengAnalyser.onEvent switches on that code
 * to choose its send call. EVENT_LOAD_PAGES lets the analyser turn a screen's simple class name
 * into a page-load event id.
 */
package com.talmelia.analytics;

import com.talmelia.auth.MyProfileActivity;
import com.talmelia.binddevice.AssociateDeviceActivity;
import com.talmelia.binddevice.DissociateDeviceActivity;
import com.talmelia.binddevice.ScanResultActivity;
import com.talmelia.fragment.BloodPressureFragment;
import com.talmelia.fragment.InfoFragment;
import com.talmelia.fragment.InquiryDiseaseFragment;
import com.talmelia.fragment.KinshipFragment;
import com.talmelia.fragment.bloodpressure.innerpage.MeasurePage;
import com.talmelia.fragment.bloodpressure.innerpage.MeasurePage2;
import com.talmelia.fragment.bloodpressure.innerpage.NoDeviceMeasurePage;
import com.talmelia.fragment.bloodpressure.innerpage.TipsPage;
import com.talmelia.fragment.tips.HealthTipsDetailActivity;
import com.talmelia.kinship.KinshipInfoActivity;
import com.talmelia.kinship.KinshipListActivity;
import com.talmelia.kinship.NewKinshipActivity;
import com.talmelia.remindalarm.AddRemindActivity;

import java.util.HashMap;
import java.util.Map;

public class KangAnalyticsEventFactory {
	
	/**
	 * Id for the main page ad, sent with the ad as its label by getSingleLabelEvent and
	 * getMainADEvent. NORMAL_EVENT.MainPageAd uses a different string, main_page_ad_click, so the
	 * two are reported under separate ids.
	 */
	public static final String MAIN_PAGE_AD = "main_page_ad";
	public static final String BOTTOM_PAGE_AD = "main_page_footer_ad";
	public static final String REPORT_VIEW = "report_view";
	/**
	 * Private, so callers outside this class reach the share id only through
	 * MULTI_LABEL_EVENT.SHARE.
	 */
	private static final String SHARE = "share";
	/**
	 * Same string as NORMAL_EVENT.HealthNewsDetail, so both report under one id.
	 */
	public static final String HEALTH_NEWS_DETAIL = "health_news_detail";
	/**
	 * Sent with a label and a duration by getDurationSingleLabelEvent and getSongsEvent.
	 */
	public static final String SONG_EVENT = "health_songs_detail";

	/**
	 * Maps a screen's simple class name to the id sent when that screen starts; UmengAnalyser
	 * looks names up here after stripping its two-letter page prefix. Keys are simple names, so
	 * two classes with the same simple name in different packages would share one entry, and the
	 * later put would win. Double-brace initialisation builds an anonymous HashMap subclass, and
	 * the map stays mutable after class loading.
	 */
	public final static Map<String, String> EVENT_LOAD_PAGES = new HashMap<String, String>() {
		{
			// Reading NORMAL_EVENT here loads that enum first, so these values are always its id
			// strings and are never null.
			put(BloodPressureFragment.class.getSimpleName(), NORMAL_EVENT.PAGE_BLOOD_MAIN.getEventId());
			put(KinshipFragment.class.getSimpleName(), NORMAL_EVENT.PAGE_KINSHIP_MAIN.getEventId());
			put(InquiryDiseaseFragment.class.getSimpleName(), NORMAL_EVENT.PAGE_INQUIRY_MAIN.getEventId());
			put(InfoFragment.class.getSimpleName(), NORMAL_EVENT.PAGE_NEWS_MAIN.getEventId());
			// Literal ids like this one have no NORMAL_EVENT constant, so this entry is the only
			// place that sets them.
			put(HealthTipsDetailActivity.class.getSimpleName(), "page_news_detail");
			put(MyProfileActivity.class.getSimpleName(), "page_profile");
			put(MeasurePage.class.getSimpleName(), NORMAL_EVENT.PAGE_MEASURE_USING_DEVICE_ONE.getEventId());
			put(MeasurePage2.class.getSimpleName(), NORMAL_EVENT.PAGE_MEASURE_USING_DEVICE_TWO.getEventId());
			put(NoDeviceMeasurePage.class.getSimpleName(), NORMAL_EVENT.PAGE_MEASURE_NO_DEVICE.getEventId());
			put(TipsPage.class.getSimpleName(), NORMAL_EVENT.PAGE_TIPS.getEventId());
			put(AssociateDeviceActivity.class.getSimpleName(), "page_device_association");
			put(DissociateDeviceActivity.class.getSimpleName(), "page_device_dissociation");
			put(ScanResultActivity.class.getSimpleName(), "page_scan_result");
			put(KinshipListActivity.class.getSimpleName(), "page_kinship_list");
			put(NewKinshipActivity.class.getSimpleName(), "page_kinship_new");
			put(KinshipInfoActivity.class.getSimpleName(), "page_kinship_info");
			put(AddRemindActivity.class.getSimpleName(), "page_remind_add");
		}
	};
	
	/**
	 * Events without labels. Each constant carries the id string that getNomalEvent puts into the
	 * event. Only the string is reported, so renaming a constant changes nothing outside the code,
	 * while editing a string changes the reported id.
	 */
	public enum NORMAL_EVENT {
		
		//================= 侧边栏菜单 ========================
		BloodPressureManage("left_menu_blood_pressure_management"),//进入血压管理
		HealthData("left_menu_health_data"),//健康数据
		RelativeManage("left_menu_relative_management"),//亲友管理
		UserInfo("left_menu_user_info"),//进入用户信息
		Notification("left_menu_notification"),//进入用户提醒
		SettingCenter("left_menu_setting_center"),//打开设置中心
		HealthNews("left_menu_health_news"),
		left_menu_community("left_menu_community"),
		MenuButton("left_menu_btn"),
		//================= 血压管理 ========================
		
		//首页
		VitalCapacity("main_page_vital_capacity"),//进入肺活量测量
		DeviceMeasure("main_page_device_measure"),//进入设备测量
		ManualMeasure("main_page_manual_measure"),//进入手动测量
		//设备测量
		DeviceMeasureStart("device_measure_start"),//开始测量
		DeviceMeasureSave("device_measure_save"),//保存结果
		//手动测量
		ManualMeasureConfirm("manual_measure_confirm"),//点击手动录入界面确定按钮
		ManualMeasureSave("manual_measure_save"),//保存血压结果
		//肺活量
		VitalCapacityStart("vital_capacity_start"),//开始肺活量测量
		MusicPlay("music_play"),//肺活量测量时播放音乐
		VitalCapacityRetry("vital_capacity_retry"),//肺活量重新测量
		MusicChange("music_change"),//肺活量测量时切换音乐
		PedometerOpen("pedometer_open"),//点击语音报步数，计数停止按钮

		//================= 健康资讯 ========================
		MainPageAd("main_page_ad_click"),//点击了首页AD
		
		//================= 数据记录 ========================
		LineChart("view_line_chart"),//查看体征折线图
		Timeline("view_timeline"),//查看体征时间轴
		
		//================= 亲友设置 ========================
		SwitchRelatives("switch_relatives"),//切换亲友
		WeekReport("view_week_report"),//周报
		MothReport("view_moth_report"),//月报
		RelativesAdd("relatives_add"),//添加亲友
		RelativesAssociation("relatives_association"),//关联亲友
		
		//================= 身份信息 ========================
		UserInfoSave("user_info_save"),//保存身份修改接口
		
		//================= 提醒设置 ========================
		NotificationMeasureOpen("notification_measure_open"),//打开测量提醒
		NotificationMeasureAdd("notification_measure_add"),//添加测量提醒
		NotificationMeasureSave("notification_measure_save"),//保存测量提醒修改
		
		NotificationMedicineOpen("notification_medicine_open"),//打开用药提醒
		NotificationMedicineAdd("notification_medicine_add"),//添加用药提醒
		NotificationMedicineSave("notification_medicine_save"),//保存用药提醒修改
		
		NotificationRelativesOpen("notification_relatives_open"),//打开亲友提醒
		NotificationRelativesAdd("notification_relatives_add"),//添加亲友提醒
		
		//================= 健康资讯详情 ========================
		HealthNewsDetail("health_news_detail"),//查看健康资讯
		
		//================= 设置 ========================
		FeedbackSubmit("feedback_submit"),//意见反馈提交
		CheckUpdate("check_update"),//检查更新按钮
		EnterOfficalSite("enter_offical_site"),//进入官方网站
		VoiceReport("voice_report"),//语音播报设置

		//================= 登录 ========================
		UserLogin("user_login"),//登录
		UserLoginQQ("user_login_qq"),//QQ登录
		UserRegistration("user_registration"),//注册
		UserQuickLogin("user_quick_login"),//快速登录
		UserPasswordRetrieve("user_password_retrieve"),//找回密码
		//================= 互动主页 ========================
		community_newest_questions("community_newest_questions"),//最新问答
		community_editor_recommended("community_editor_recommended"),//编辑推荐
		community_my_questions("community_my_questions"),//我的问题
		community_my_answers("community_my_answers"),//我的回答
		community_my_head_icon("community_my_head_icon"),//自己的头像
		community_new_question("community_new_question"),//点击新问题，提问页面显示
		community_new_question_confirm("community_new_question_confirm"), //点击提问页面的确定按钮
		community_new_reply("community_new_reply"),//点击新提问，新提问页面显示
		community_new_reply_confirm("community_new_reply_confirm"), //点击提问回复的确定按钮
		
		//================= 各个问题页面打开次数 ========================
		community_all_question_open_times("community_all_question_open_times"),
		community_single_question_open_times("community_single_question_open_times"),
		community_entrance_in_input_page("community_entrance_in_input_page"),
	
		//================= 用药提醒中的选取药品界面 ========================
		notification_medicine_select_medicine("notification_medicine_select_medicine"), //打开选取药品页面
		notification_medicine_select_medicine_confirm("notification_medicine_select_medicine_confirm"), //选取药品页面点击确定按钮
		notification_medicine_select_medicine_search_box("notification_medicine_select_medicine_search_box"), //选取药品页面点击搜索框按钮
	
		EVENT_PAGE_BLOOD_CLICK_RESULT("event_page_blood_click_result"),//首页( 测量页面)点击单次测量结果
		EVENT_PAGE_BLOOD_CLICK_REPORT("event_page_blood_click_report"),//首页( 测量页面)点击查看报告
		EVENT_PAGE_BLOOD_CLICK_ASSOCIATE("event_page_blood_click_associate"),//首页(测量页面)
		EVENT_PAGE_BLOOD_CLICK_STATE("event_page_blood_click_state"),//首页(测量页面)点击设备连接状态( 5个状态)
		
		EVENT_COL_MEASURE_CLICK_RESULT("event_col_measure_click_result"),//首页(测量页面)-快速测量区-点击测量结果
		EVENT_COL_MEASURE_CLICK_REPORT("event_col_measure_click_report"),//首页(测量页面)-快速测量区-点击查看报告
		EVENT_COL_MEASURE_CLICK_ASSOCIATE("event_col_measure_click_associate"),//首页(测量页面)-快速测量区-点击设备连接状态(5个状态)
		EVENT_COL_MEASURE_CLICK_MANUAL("event_col_measure_click_manual"),//首页(测量页面)-快速测量区-手工录入
		EVENT_COL_MEASURE_CLICK_MEASURE("event_col_measure_click_measure"),//首页(测量页面)-快速测量区-快速测量
		EVENT_PAGE_SINGLE_MEASURE_CONFIRM("event_page_single_measure_confirm"),//单次测量页面( 手工录入页面\设备测量页面 )-点击确认保存按钮
		EVENT_PAGE_SINGLE_MEASURE_ABORT("event_page_single_measure_abort"),//单次测量页面( 手工录入页面\设备测量页面 )-点击放弃按钮

		EVENT_PAGE_DISSOCIATION_CLICK_DISSOCIATE("event_page_dissociation_click_dissociate"),//解除关联页面--点击确定按钮
		EVENT_PAGE_ASSOCIATION_CLICK_ONE("event_page_association_click_one"),//关联页面-1-点击闪烁按钮
		EVENT_PAGE_ASSOCIATION_CLICK_TWO("event_page_association_click_two"),//关联页面-2-点击确定按钮
		
		EVENT_PAGE_MY_RESULT_LIST_CLICK_SHARE("event_page_my_result_list_click_share"),//我的测量结果列表页面-点击分享按钮
		EVENT_PAGE_MY_RESULT_LIST_CLICK_DEL("event_page_my_result_list_click_del"),//我的测量结果列表页面-点击删除按钮
		EVENT_PAGE_MY_RESULT_LIST_CLICK_MARK("event_page_my_result_list_click_mark"),//我的测量结果列表页面-点击测量结果的测量标签
		EVENT_PAGE_MY_RESULT_LIST_CLICK_REMIND("event_page_my_result_list_click_remind"),//我的测量结果列表页面-点击提醒标签
		EVENT_PAGE_MY_RESULT_LIST_CLICK_CARE("event_page_my_result_list_click_care"),//我的测量结果列表页面-点击关怀标签
		EVENT_PAGE_MY_RESULT_LIST_CLICK_REMARK("event_page_my_result_list_click_remark"),//我的测量结果列表页面-点击测量结果的批注标签
		EVENT_PAGE_MY_RESULT_LIST_CLICK_MARK_ITEM("event_page_my_result_list_click_mark_item"),//我的测量结果列表页面-点击测量的标签(测量结果标签列表)
		
		EVENT_PAGE_MY_REPORT_STEP("event_page_my_report_step"),//个人我的报告--计步器--点击开始结束按钮
		EVENT_PAGE_MY_REPORT_WEEK("event_page_my_report_week"),//个人我的报告--周报
		EVENT_PAGE_MY_REPORT_MONTH("event_page_my_report_month"),//个人我的报告--月报
		EVENT_PAGE_MY_REPORT_24H("event_page_my_report_24h"),//个人我的报告--24小时监测
		
		EVENT_PAGE_KINSHIP_ADD_FRIEND("event_page_kinship_add_friend"),//亲友首页--添加亲友按钮
		EVENT_PAGE_KINSHIP_DEL_FRIEND("event_page_kinship_del_friend"),//亲友首页--删除亲友
		EVENT_PAGE_KINSHIP_FRIENDS_LIST("event_page_kinship_friends_list"),//亲友首页--亲友列表
		EVENT_PAGE_KINSHIP_FRIEND_REMIND("event_page_kinship_friend_remind"),//亲友首页--亲友关怀
		EVENT_PAGE_KINSHIP_ADD_REMIND("event_page_kinship_add_remind"),//亲友提醒列表首页-添加提醒
		EVENT_PAGE_KINSHIP_REMIND_SETTING("event_page_kinship_remind_setting"),//亲友提醒列表首页-提醒设置按钮
		EVENT_PAGE_KINSHIP_CLICK_COMING_REMIND("event_page_kinship_click_coming_remind"),//亲友提醒列表首页-点击今日待做提醒
		EVENT_PAGE_KINSHIP_CLICK_REMIND_IN_LIST("event_page_kinship_click_remind_in_list"),//亲友提醒列表首页-点击亲友提醒列表中的任一条提醒
		EVENT_PAGE_KINSHIP_CLICK_EDIT_REMIND("event_page_kinship_click_edit_remind"),//亲友提醒列表首页-点击编辑提醒按钮
		EVENT_PAGE_KINSHIP_CLICK_DEL_REMIND("event_page_kinship_click_del_remind"),//亲友提醒列表首页-点击删除提醒按钮
		
		PAGE_MEASURE_MY_RESULT_DETAIL("page_measure_my_result_detail"),//结果详情页--我的--a
		PAGE_SINGLE_MEASURE_MY_RESULT("page_single_measure_my_result"),//单次评估结果页--我的--a
		PAGE_MEASURE_MY_RESULT_LIST("page_measure_my_result_list"),//测量结果列表页--我的--a
		PAGE_MEASURE_FRIEND_RESULT_DETAIL("page_measure_friend_result_detail"),//结果详情页--亲友--b
		PAGE_SINGLE_MEASURE_FRIEND_RESULT("page_single_measure_friend_result"),//单次评估结果页--亲友--b
		PAGE_MEASURE_FRIEND_RESULT_LIST("page_measure_friend_result_list"),//测量结果列表页--亲友--b

		EVENT_PAGE_FRIEND_RESULT_LIST_CLICK_SHARE("event_page_friend_result_list_click_share"),//测量结果列表页--亲友--分享按钮
		EVENT_PAGE_FRIEND_RESULT_LIST_CLICK_CARE("event_page_friend_result_list_click_care"),//测量结果列表页--亲友--关怀按钮
		EVENT_PAGE_FRIEND_RESULT_LIST_CLICK_REMARK("event_page_friend_result_list_click_remark"),//测量结果列表页--亲友--批注按钮
		EVENT_PAGE_FRIEND_REPORT_STEP("event_page_friend_report_step"),//亲友我的报告--计步器
		EVENT_PAGE_FRIEND_REPORT_WEEK("event_page_friend_report_week"),//亲友周报
		EVENT_PAGE_FRIEND_REPORT_MONTH("event_page_friend_report_month"),//亲友月报
		EVENT_PAGE_FRIEND_REPORT_24H("event_page_friend_report_24h"),//亲友24小时监测

		PAGE_MY_HEALTH_CHARTS("page_my_health_charts"),//体征折线图--我的
		PAGE_MY_HEALTH_RECORDS("page_my_health_records"),//体征时间轴--我的
		PAGE_MY_HEALTH_REPORT("page_my_health_report"),//周月报&计步器--我的
		PAGE_MY_HEALTH_REPORT_DETAIL("page_my_health_report_detail"),//*周月报&计步器查看报告--我的
		
		PAGE_FRIEND_HEALTH_CHARTS("page_friend_health_charts"),//体征折线图--亲友
		PAGE_FRIEND_HEALTH_RECORDS("page_friend_health_records"),//体征时间轴--亲友
		PAGE_FRIEND_HEALTH_REPORT("page_friend_health_report"),//周月报&计步器--亲友
		PAGE_FRIEND_HEALTH_REPORT_DETAIL("page_friend_health_report_detail"),//*周月报&计步器查看报告--亲友
		
		EVENT_PAGE_NEW_KINSHIP_CLICK_CONFIRM("event_page_new_kinship_click_confirm"),//添加亲友页面--点击确认按钮
		EVENT_PAGE_KINSHIP_LIST_CLICK_SMS_WARN("event_page_kinship_list_click_sms_warn"),//亲友列表页面-发送预警信息
		EVENT_PAGE_KINSHIP_LIST_CLICK_ADD_INTIMACY("event_page_kinship_list_click_add_intimacy"),//亲友列表页面--添加亲密值
		
		EVENT_PAGE_KINSHIP_CLICK_MY_REMINDS("event_page_kinship_click_my_reminds"),//亲友列表页面--点击我的提醒
		EVENT_AGE_KINSHIP_CLICK_INTERACTIVE("event_age_kinship_click_interactive"),//亲友列表页面--点击互动消息
		
		EVENT_PAGE_PROFILE_CLICK_HEAD_ICON("event_page_profile_click_head_icon"),//个人信息页面--点击头像按钮
		EVENT_PAGE_PROFILE_CLICK_MESSAGES("event_page_profile_click_messages"),//个人信息页面--点击消息按钮
		EVENT_PAGE_PROFILE_CLICK_SCORE("event_page_profile_click_score"),//个人个人页面--点击评分按钮
		EVENT_PAGE_PROFILE_CLICK_FEEDBACK("event_page_profile_click_feedback"),//个人个人页面--点击意见反馈按钮
		EVENT_PAGE_PROFILE_CLICK_ABOUT("event_page_profile_click_about"),//个人个人页面--点击关于康康

		/**
		 * The ids from here to PAGE_TIPS are also values in EVENT_LOAD_PAGES, which sends them
		 * when the matching screen starts.
		 */
		PAGE_BLOOD_MAIN("page_blood_main"),//血压检测首页
		PAGE_KINSHIP_MAIN("page_kinship_main"),//亲友主首页
		PAGE_INQUIRY_MAIN("page_inquiry_main"),//在线问诊首页
		PAGE_NEWS_MAIN("page_news_main"),//健康资讯首页
		PAGE_MEASURE_USING_DEVICE_ONE("page_measure_using_device_one"),//设备测量无结果初始页面
		PAGE_MEASURE_USING_DEVICE_TWO("page_measure_using_device_two"),//设备测量有结果显示或刚刚测量完的页面
		PAGE_MEASURE_NO_DEVICE("page_measure_no_device"),//非设备测量页面
		PAGE_TIPS("page_tips"),//小贴士页面
		
		HEALTH_MARQUEE_ADVERTISEMENT("health_marquee_advertisement"), //广告轮播图上的广告
		HEALTH_ASK_DOCTOR("health_ask_doctor"),// 在线问诊的进入
		HEALTH_CONSULT_HISTORY("health_consult_history"),// 在线问诊里的历史咨诩
		HEALTH_MEDICINE_MALL("health_medicine_mall"),// 在线问诊里的健康商城
		HEALTH_MALL_DEVICE("health_mall_device"),// 健康商城的酷炫设备
		HEALTH_MALL_MEDICINE("health_mall_medicine"),// 健康商城的靠谱医药
		HEALTH_MALL_NUTRITION("health_mall_nutrition");// 健康商城的营养直供


		/**
		 * Set once by the constructor; getEventId is its only reader.
		 */
		private String eventId;
		
		private NORMAL_EVENT(String eventId) {
			this.eventId = eventId;
		}
		
		public String getEventId() {
			return eventId;
		}
		
	}
	
	/**
	 * Events sent with one string label; getSingleLabelEvent maps each constant to its id.
	 */
	public enum SINGLE_LABEL_EVENT {
		MAIN_PAGE_AD,
		BOTTOM_PAGE_AD,
		/**
		 * No String constant of its own: it reuses the id of
		 * NORMAL_EVENT.community_single_question_open_times, so the plain and labelled forms share
		 * that id.
		 */
		COMMUNITY_SINGLE_QUESTION_OPEN_TIMES
	}
	
	/**
	 * Events sent with a label and a duration; getDurationSingleLabelEvent maps each constant to
	 * its id.
	 */
	public enum DURATION_SINGLE_LABEL_EVENT {
		SONG_EVENT
	}
	
	/**
	 * Events sent with a map of labels; both getMultiLabelEvent overloads map each constant to its
	 * id.
	 */
	public enum MULTI_LABEL_EVENT {
		REPORT_VIEW,
		SHARE
	}

	
	/**
	 * Type 0 carries only the id. A null label, a null map and a duration of -1 mark the parts it
	 * does not use.
	 */
	private static KangAnalyticsEvent normalEvent(String eventId) {
		return new KangAnalyticsEvent(eventId, 0, null, -1, null);
	}
	
	/**
	 * Type 1 carries one label string. Duration stays -1 and the map stays null.
	 */
	private static KangAnalyticsEvent singleLabelEvent(String eventId, String labels) {
		return new KangAnalyticsEvent(eventId, 1, labels, -1, null);
	}
	
	/**
	 * Type 2 carries a map of labels, passed on as the caller gave it, with no label string.
	 */
	private static KangAnalyticsEvent multiLabelEvent(String eventId, HashMap labels) {
		return new KangAnalyticsEvent(eventId, 2, null, -1, labels);
	}
	
	/**
	 * Type 4 is the only builder here that sets a real duration next to its label.
	 */
	private static KangAnalyticsEvent durationSingleLabelEvent(String eventId, String labels, long duration) {
		return new KangAnalyticsEvent(eventId, 4, labels, duration, null);
	}
	
	/**
	 * Older form of getSingleLabelEvent(MAIN_PAGE_AD, label). It uses the no-argument constructor
	 * and sets fields directly, so duration and labels keep whatever that constructor leaves.
	 */
	@Deprecated
	public static KangAnalyticsEvent getMainADEvent(String event_label) {
		KangAnalyticsEvent event = new KangAnalyticsEvent();
		event.event_id = MAIN_PAGE_AD;
		event.event_label = event_label;
		event.event_type = 1;
		
		return event;
	}
	
	/**
	 * Older form of getSingleLabelEvent(BOTTOM_PAGE_AD, label), built field by field like
	 * getMainADEvent.
	 */
	@Deprecated
	public static KangAnalyticsEvent getBottomADEvent(String event_label) {
		KangAnalyticsEvent event = new KangAnalyticsEvent();
		event.event_id = BOTTOM_PAGE_AD;
		event.event_label = event_label;
		event.event_type = 1;

		return event;
	}
	
	/**
	 * Older form of getMultiLabelEvent(REPORT_VIEW, type, name), producing the same two keys.
	 */
	@Deprecated
	public static KangAnalyticsEvent getReportViewEvent(final String type, final String name) {
		KangAnalyticsEvent event = new KangAnalyticsEvent();
		event.event_id = REPORT_VIEW;
		event.labels = new HashMap<String, String>() {
			{
				put("report_type", type);
				put("report_name", name);
			}
		};
		event.event_type = 2;
		return event;
	}
	
	/**
	 * Returns null for a null event instead of throwing. UmengAnalyser.onEvent ignores a null
	 * event, so passing null through both sends nothing.
	 */
	public static KangAnalyticsEvent getNomalEvent(NORMAL_EVENT event) {
		String eventId = null;
		if (event != null) {
			eventId = event.getEventId();
			return normalEvent(eventId);
		}
		return null;
	}
	
	/**
	 * Case labels name SINGLE_LABEL_EVENT constants, while the same simple names in the arguments
	 * resolve to this class's String fields; so case MAIN_PAGE_AD sends the id main_page_ad. A
	 * null event throws NullPointerException at the switch, and the final return null is reached
	 * only by a constant that has no case.
	 */
	public static KangAnalyticsEvent getSingleLabelEvent(SINGLE_LABEL_EVENT event, String label) {
		switch (event) {
		case MAIN_PAGE_AD:
			return singleLabelEvent(MAIN_PAGE_AD, label);
		case BOTTOM_PAGE_AD:
			return singleLabelEvent(BOTTOM_PAGE_AD, label);
		case COMMUNITY_SINGLE_QUESTION_OPEN_TIMES:
			// This case takes its id from NORMAL_EVENT, not from a String field, so the id is
			// community_single_question_open_times.
			return singleLabelEvent(NORMAL_EVENT.community_single_question_open_times.getEventId(), label);
		}
		return null;
	}
	
	/**
	 * As in getSingleLabelEvent, SONG_EVENT in the argument is the String field, so the id sent is
	 * health_songs_detail. A null event throws at the switch.
	 */
	public static KangAnalyticsEvent getDurationSingleLabelEvent(DURATION_SINGLE_LABEL_EVENT event, String label, long duration) {
		switch(event) {
		case SONG_EVENT:
			return durationSingleLabelEvent(SONG_EVENT, label, duration);
		}
		return null;
	}
	
	/**
	 * Builds a two-entry label map for the chosen event. REPORT_VIEW uses the keys report_type and
	 * report_name, and SHARE uses share_type and share_name. For example, (SHARE, "image",
	 * "week_report") yields id share with {share_type=image, share_name=week_report}. A null type
	 * or name is stored as a null value.
	 */
	public static KangAnalyticsEvent getMultiLabelEvent(MULTI_LABEL_EVENT event, final String type, final String name) {
		switch (event) {
		case REPORT_VIEW:
			return multiLabelEvent(REPORT_VIEW, new HashMap<String, String>() {
				{
					put("report_type", type);
					put("report_name", name);
				}
			});
		case SHARE:
			return multiLabelEvent(SHARE, new HashMap<String, String>() {
				{
					put("share_type", type);
					put("share_name", name);
				}
			});
		}
		return null;
	}
	
	/**
	 * Takes the caller's own map, so the keys it sends are up to the caller rather than the fixed
	 * pairs of the other overload.
	 */
	public static KangAnalyticsEvent getMultiLabelEvent(MULTI_LABEL_EVENT event, HashMap labels) {
		switch (event) {
		case REPORT_VIEW:
			return multiLabelEvent(REPORT_VIEW, labels);
		case SHARE:
			return multiLabelEvent(SHARE, labels);
		}
		return null;
	}
	
	/**
	 * Older form of getDurationSingleLabelEvent(SONG_EVENT, label, duration), with the same type
	 * 4, built field by field.
	 */
	@Deprecated
	public static KangAnalyticsEvent getSongsEvent(String event_label, long duration) {
		KangAnalyticsEvent event = new KangAnalyticsEvent();
		event.event_id = SONG_EVENT;
		event.event_label = event_label;
		event.duration = duration;
		event.event_type = 4;
		
		return event;
	}

}
