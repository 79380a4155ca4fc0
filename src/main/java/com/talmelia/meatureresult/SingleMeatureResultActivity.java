/*
 * Shows a single blood-pressure reading passed in the launching Intent and tries to save it.
 * onCreate reads the optional health-sync setting, then initData loads the record, may speak it
 * aloud, attaches the guardian phone and starts saving. Only after that does it bind the views and
 * fill them from the same record. Saving goes to the server on a worker thread when the network is
 * up; the handler then writes the record to the local database marked uploaded or not uploaded.
 * With no network it is stored locally at once.
 */
package com.talmelia.meatureresult;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.LoginUser;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.ComonUserBean;
import com.talmelia.bean.IComonUserBean;
import com.talmelia.db.DBManager;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.measure.SpeechPlayer;
import com.talmelia.meatureresult.other.SHealthHelper;
import com.talmelia.ui.ComonSeekBar;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The whole screen works on one shared HealthRecord, measResult. It is filled and changed before
 * the views are bound, and again later in the handler after the upload finishes.
 */
public class SingleMeatureResultActivity extends CommonActivity implements
		View.OnClickListener {
	private static KLog kLog = KLog.getLog(SingleMeatureResultActivity.class);
	private TextView tv_measure_time;
	private TextView tv_measure_result_blood_pressure;
	private TextView tv_measure_result_heart_rate;
	private ComonSeekBar csb_measure_result;
	private TextView tv_measure_result_tips;
	private HealthRecord measResult = null;
	private TextView k_header_tv_title;
	private FrameLayout k_header_iv_return;

	/**
	 * Read once in onCreate. It decides whether sHealthHelper exists, and onDestroy checks it
	 * again before calling quit.
	 */
	private Boolean ifSyncSHealth;
	// 操作数据库
	private DBManager mgr;

	private SHealthHelper sHealthHelper;
	/**
	 * Created only for device readings when voice broadcast is on, so it can stay null.
	 */
	private SpeechPlayer myTest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_single_measure_result);
		ifSyncSHealth = SharedPreferencesUtil.getSyncSHealth(this);
		// The helper is built before initData, but it is initialised after it, because
		// initSHealthHelper needs measResult to be loaded.
		if (ifSyncSHealth) {
			sHealthHelper = new SHealthHelper(this);
		}
		initData();

		if (ifSyncSHealth) {
			sHealthHelper.initSHealthHelper(measResult, null);
		}

		// initData already runs the save, which may show toasts or a progress dialog, before any
		// view here is looked up. setDataAndViews relies on initViews having run first.
		initViews();
		setDataAndViews();
		setListeners();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		tv_measure_time = (TextView) findViewById(R.id.tv_measure_time);
		tv_measure_result_blood_pressure = (TextView) findViewById(R.id.tv_measure_result_blood_pressure);
		tv_measure_result_heart_rate = (TextView) findViewById(R.id.tv_measure_result_heart_rate);
		csb_measure_result = (ComonSeekBar) findViewById(R.id.csb_measure_result);
		tv_measure_result_tips = (TextView) findViewById(R.id.tv_measure_result_tips);
		k_header_iv_return = (FrameLayout) findViewById(R.id.k_header_iv_return);
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		k_header_tv_title.setText("本次血压结果");
	}

	/**
	 * 设置数据，以及数据对应的视图更新
	 */
	private void setDataAndViews() {

		tv_measure_time.setText(measResult.record_datetime);
		tv_measure_result_blood_pressure.setText(measResult.sbp_value + "/"
				+ measResult.dbp_value);
		tv_measure_result_heart_rate.setText(measResult.pulse_value + "");
		csb_measure_result.setPoint(measResult.evaluation);

		// Maps indicator 0 to 5 onto six tip strings, and any other value onto a general tip. For
		// example, indicator 3 selects k_self_msg_activity_text_blood_four.
		int risk = measResult.indicator;
		String tips = "";
		if (risk == 0) {
			tips = getResources().getString(
					R.string.k_self_msg_activity_text_blood_one);
		} else if (risk == 1) {
			tips = getResources().getString(
					R.string.k_self_msg_activity_text_blood_two);
		} else if (risk == 2) {

			tips = getResources().getString(
					R.string.k_self_msg_activity_text_blood_three);
		} else if (risk == 3) {

			tips = getResources().getString(
					R.string.k_self_msg_activity_text_blood_four);
		} else if (risk == 4) {

			tips = getResources().getString(
					R.string.k_self_msg_activity_text_blood_five);
		} else if (risk == 5) {

			tips = getResources().getString(
					R.string.k_self_msg_activity_text_blood_six);
		} else {

			tips = getResources().getString(
					R.string.k_self_msg_activity_text_blood);
		}
		tv_measure_result_tips.setText(tips);
	}

	/**
	 * 初始化页面所需要的数据
	 */
	private void initData() {
		// 实例化数据库管理类DBManager
		mgr = new DBManager(getApplicationContext());
		Intent intent = getIntent();
		// A missing Intent or a missing MEASURERESULT extra throws NullPointerException, so
		// onCreate ends before any view is filled.
		if (intent != null) {
			measResult = intent.getParcelableExtra("MEASURERESULT");
		} else {
			throw new NullPointerException("传递来的Intent对象不能为null");
		}
		if (measResult != null) {
			// Only records whose measureType is "0" are announced by voice. Other types skip the
			// broadcast.
			if ("0".equals(measResult.measureType)) {// 设备测量的结果进行语音播报
				String content = "高压:" + measResult.sbp_value + "  低压:"
						+ measResult.dbp_value + "  心率:" + measResult.pulse_value;
				kLog.d(content);
				boolean isVoiceBroadcast = SharedPreferencesUtil
						.getVoiceBroadcast(getApplicationContext());
				kLog.d("---是否语音："
						+ SharedPreferencesUtil
								.getVoiceBroadcast(getApplicationContext()));
				kLog.d("是否语音播报： " + isVoiceBroadcast);
				if (isVoiceBroadcast) {
					myTest = new SpeechPlayer(getApplicationContext(),

					measResult.sbp_value + "", measResult.dbp_value + "",
							measResult.pulse_value + "");
					myTest.start();
				}

			}
		} else {
			throw new NullPointerException("传递来的Intent对象中要包含测量结果");
		}
		// When family reminders are on and a user is logged in, the guardian account goes into
		// measResult.mobile. This has to happen before saveData, so that it is sent as "mobile" in
		// the upload.
		if (SharedPreferencesUtil.getFamilyRemind(getApplicationContext())) {
			if (ifUserLogin()) {
				String contactPhoneNum = getCurrentIntimateContactPhoneNumber();
				// A missing guardian gives null, and a JSON null may come back as the text "null".
				// Both become an empty string.
				if (contactPhoneNum == null || contactPhoneNum.equals("null"))
					contactPhoneNum = "";
				measResult.mobile = contactPhoneNum;

			}
		}

		kLog.d(measResult.toString());
		saveData();

	}

	/**
	 * 给相关控件添加监听器
	 */
	private void setListeners() {
		k_header_iv_return.setOnClickListener(this);
	}

	/**
	 * 保存测量的数据
	 */
	private void saveData() {
		if (ifUserLogin()) {
			IComonUserBean userBean = getUserBean();
			// A logged-in user gets null from getUserBean when the login data has no regInfo, and
			// a bean with userType 1 otherwise. So in practice the else branch at 201 is reached
			// only for bean types other than 1. The id is parsed with Integer.parseInt, so it must
			// be numeric text or a NumberFormatException is thrown.
			if (userBean != null && userBean.getComonUserId() != null && !userBean.getComonUserId().equals("00000")) {
				if (userBean.getUserType() == 1) {// 本人就存自己的测量结果
					measResult.family_id = Integer.parseInt(userBean.getComonUserId());
					measResult.user_name = userBean.getName();
					saveMeasResult();
				} else {
					Toast.makeText(getApplicationContext(), "请选择本人用户进行保存数据", Toast.LENGTH_SHORT).show();
				}
			} else if (userBean == null) {
				Toast.makeText(getApplicationContext(), "访客数据不保存", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "访客数据不保存", Toast.LENGTH_SHORT).show();
			}
		} else {// 用户没登录云端不保存
			Toast.makeText(getApplicationContext(), "请登录或者注册用户，在云端保存健康数据", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存测量的数据
	 */
	private void saveMeasResult() {
		kLog.d("-------------" + measResult.toString());
		boolean isNetworkAvail = Util.getNetworkIsAvailable(getApplicationContext());
		kLog.d("measure result:" + measResult.toString());

		// With no network the record is stored locally as NOTUPLOAD straight away. Otherwise a
		// progress dialog is shown, and closeProgressDialog in the handler dismisses it in every
		// result case.
		if (isNetworkAvail) {
			showProgress(getResources().getString(R.string.saving_msg));
			// The form fields are posted as a map. It is final so the worker thread can read it
			// after this method returns.
			final HashMap<String, String> healthInfo = new HashMap<String, String>();
			healthInfo.put("familyID", String.valueOf(measResult.family_id));
			healthInfo.put("sbp", String.valueOf(measResult.sbp_value));
			healthInfo.put("dbp", String.valueOf(measResult.dbp_value));
			healthInfo.put("pulse", String.valueOf(measResult.pulse_value));
			healthInfo.put("mobile", measResult.mobile);
			healthInfo.put("measureTime", measResult.record_datetime);
			healthInfo.put("measureType", measResult.measureType);
			healthInfo.put("risk", String.valueOf(measResult.indicator));
			healthInfo.put("evaluationValue",
					String.valueOf(measResult.evaluation));
			// The access_token, oauth_consumer_key and openid fields are added only when
			// KApplication.userType equals 40 and both the openId and the token are non-empty. Any
			// exception while reading the login user is printed, and the save goes on without
			// those fields.
			if ((KApplication.userType) == 40) {
				try {
					LoginUser loginUser = SharedPreferencesUtil.getLoginUser(getApplicationContext());
					if (loginUser != null) {
						String openId = loginUser.openId;
						String access_token = loginUser.access_token;
						if (openId != null && !openId.isEmpty() && access_token != null && !access_token.isEmpty()) {
							healthInfo.put("access_token", access_token);
							healthInfo.put("oauth_consumer_key", "YOUR_QQ_APP_ID");
							healthInfo.put("openid", openId);
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// One analytics event is logged per save, chosen by measureType: "0" and "1" each have
			// their own event, and other types log nothing.
			if ("0".equals(measResult.measureType)) {
				AnalyticsFactory.getAnalyser().onEvent(
						getApplicationContext(),
						KangAnalyticsEventFactory
								.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.DeviceMeasureSave));
			} else if ("1".equals(measResult.measureType)) {
				AnalyticsFactory.getAnalyser().onEvent(
						getApplicationContext(),
						KangAnalyticsEventFactory
								.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.ManualMeasureSave));
			}

			// The network post runs off the main thread. Its result reaches the UI only through
			// handler.sendMessage, and every database write and toast for the online path happens
			// in handleMessage.
			new Thread() {
				public void run() {
					String serviceUrl = NetUtils.getServiceUrl(
							getApplicationContext(),
							R.string.add_health_check_url2);
					String baseUrl;
					// The service URL is built from a string resource, with the session token
					// appended straight after it.
					baseUrl = serviceUrl + getToken();
					Log.e("saveCheckUrl", serviceUrl);

					JSONObject resultInfo = Util.postInfo(baseUrl, healthInfo,
							null, null, false);
					// 日志中不输出访问令牌
					HashMap<String, String> loggedInfo = new HashMap<String, String>(healthInfo);
					loggedInfo.remove("access_token");
					Log.e("healthInfo => ", loggedInfo.toString());
					Log.e("resultInfo => ", String.valueOf(resultInfo));
					// Both a null response and a response without errorCode end as -1, which is
					// reported as 2103. For example, a reply of {"errorCode":1} sends 2120, and
					// {"errorCode":0} sends 2102.
					int errorCode = -1;
					if (resultInfo != null) {
						errorCode = resultInfo.optInt("errorCode", -1);
					}
					Message msg = new Message();
					if (errorCode == 0) {
						msg.what = 2102;// 保存数据到网络成功
					} else if (errorCode == 1) {
						msg.what = 2120;// 用户登录过期，但是测量数据也要保到本地
					} else {
						msg.what = 2103;// 保存失败，测量数据也要保到本地
					}

					handler.sendMessage(msg);
				}
			}.start();
		} else {
			measResult.isUpload = HealthRecord.NOTUPLOAD;
			// 如果没有网络直接保存在本地数据库中
			mgr.insertHealthRecord(measResult);
			Toast.makeText(getApplicationContext(), "云端保存不成功，已保存在本地",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A Handler built with no arguments uses the looper of the thread that creates the activity,
	 * so handleMessage runs on the main thread. All three result codes insert the record locally
	 * and set isLastHealthRecordRefreshed. They differ only in the isUpload flag and the toast
	 * shown.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2102:
				closeProgressDialog();
				measResult.isUpload = HealthRecord.UPLOADED;
				mgr.insertHealthRecord(measResult);
				Log.e("measResult ", measResult.toString());
				Toast.makeText(getApplicationContext(),
						R.string.save_record_successful_msg,
						Toast.LENGTH_SHORT).show();
				KApplication.isLastHealthRecordRefreshed = true;
				break;
			case 2103:
				closeProgressDialog();
				measResult.isUpload = HealthRecord.NOTUPLOAD;
				mgr.insertHealthRecord(measResult);
				Toast.makeText(getApplicationContext(), "云端保存不成功,测量数据已暂时保存在本地!",
						Toast.LENGTH_SHORT).show();
				KApplication.isLastHealthRecordRefreshed = true;
				break;
			case 2120:
				closeProgressDialog();
				measResult.isUpload = HealthRecord.NOTUPLOAD;
				mgr.insertHealthRecord(measResult);
				Toast.makeText(getApplicationContext(),
						"用户登录状态失效,测量数据已保存在本地,重启应用后会上传数据！", Toast.LENGTH_SHORT).show();
				KApplication.isLastHealthRecordRefreshed = true;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取用户的信息 默认展示用户的信息显示在界面上
	 */
	private IComonUserBean getUserBean() {
		if (ifUserLogin()) {
			ComonUserBean defaultUserBean = null;
			JSONObject userInfo = KApplication.getSelf().getLoginUser();
			JSONObject myInfo = userInfo.optJSONObject("regInfo");
			if (myInfo != null) {// 我的
				defaultUserBean = new ComonUserBean();
				String myId = myInfo.optString("myId");
				String name = myInfo.optString("real_name");
				defaultUserBean.setComonUserId(myId);
				kLog.e("headimg===" + myInfo.optString("headimg"));
				// optInt gives 0 when userType is absent, so this string is never null. Because &&
				// binds tighter than ||, the branch is taken when it equals "40" or when
				// KApplication.userType is 40.
				String userType = myInfo.optInt("userType") + "";
				if (userType != null && !userType.equals("")
						&& userType.equals("40")
						|| (KApplication.userType) == 40) {

					// The qquser_first preference defaults to -1. Only the value 0 takes the path
					// that reads the separate QQ login user, and both -1 and 1 use regInfo
					// instead.
					int qquserFirst = getSharedPreferences("qquser_first",
							MODE_PRIVATE).getInt("qquser_first", -1);

					if (qquserFirst == 0) {// QQ第一次,获取腾讯那边的数据
						JSONObject qquser = KApplication.getSelf()
								.getQQLoginUser();
						if (qquser != null) {
							String nickName = qquser.optString("nickname");
							defaultUserBean.setHeadImg(qquser
									.optString("figureurl_qq_1"));
							File file = Util.getImageCacheFile(qquser
									.optString("figureurl_qq_1"));
							// In this branch the cached file for the head image URL is deleted,
							// and the URL is still set on the bean.
							if (file.exists()) {
								file.delete();
							}
							kLog.d("figureurl_qq_1:"
									+ qquser.optString("figureurl_qq_1"));
							if (nickName != null && nickName.length() != 0) {
								defaultUserBean.setName(nickName);
							} else {
								defaultUserBean.setName("主人");
							}
							defaultUserBean.setAccountName("主人");
						} else {
							defaultUserBean.setName("主人");
						}
					} else {
						// An empty name falls back to "主人" in every branch, and so does the
						// account name when no mobile number is present.
						if (name != null && name.length() != 0) {
							defaultUserBean.setName(name);
						} else {
							defaultUserBean.setName("主人");
						}
						defaultUserBean.setAccountName("主人");
						String headimg = myInfo.optString("headimg");
						if (headimg != null && !headimg.isEmpty()) {
							File file = Util.getImageCacheFile(headimg);
							if (file.exists()) {
								file.delete();
							}
							defaultUserBean.setHeadImg(headimg);
						}
					}
				} else {
					defaultUserBean.setHeadImg(myInfo.optString("headimg"));
					if (name != null && name.length() != 0) {
						defaultUserBean.setName(name);
					} else {
						defaultUserBean.setName("主人");
					}
					String accountName = myInfo.optString("mobile");
					if (accountName != null && accountName.length() != 0) {
						defaultUserBean.setAccountName(accountName);
					} else {
						defaultUserBean.setAccountName("主人");
					}
				}
				defaultUserBean.setAccountId(myId);
				// Every bean built from regInfo is marked userType 1, which is the only type that
				// saveData uploads.
				defaultUserBean.setUserType(1);
			}
			return defaultUserBean;
		} else {
			ComonUserBean defaultUserBean = new ComonUserBean();
			defaultUserBean.setComonUserId("-101");
			defaultUserBean.setName("主人");
			defaultUserBean.setHeadImg("");
			defaultUserBean.setAccountId("-1");
			defaultUserBean.setUserType(0);
			return defaultUserBean;
		}

	}

	/**
	 * 获取当前关怀联系人的电话号码
	 */
	private String getCurrentIntimateContactPhoneNumber() {
		// This returns null when there is no login user or no guardian object. If the guardian has
		// no guardianAccount field, optString gives an empty string.
		JSONObject userInfo = KApplication.getSharedApplication()
				.getLoginUser();
		if (userInfo != null) {
			// 先取出关怀信息
			JSONObject guardian = userInfo.optJSONObject("guardian");
			if (guardian != null) {
				String guardianAccount = guardian.optString("guardianAccount");
				return guardianAccount;
			} else {
				return null;
			}
		}

		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_return:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// sHealthHelper is created only when syncing was enabled in onCreate, so quit is called
		// under the same condition.
		if (ifSyncSHealth && sHealthHelper != null) {
			sHealthHelper.quit();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
