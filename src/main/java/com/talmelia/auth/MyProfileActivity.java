/*
 * Shows the "me" screen: a header that switches between logged-in and logged-out layouts, rows
 * that open other screens, toggles for voice broadcast and S Health sync, logout, and a software
 * update check. Every tap reaches the single onClick, which branches on the view id. The login
 * header is redrawn by changeLoginViews in both onCreate and onResume, so it reflects logins or
 * logouts done on other screens. The update check fetches on a worker thread and posts the result
 * to mHandler, which clears the progress view and then either offers an update or shows a toast.
 */
package com.talmelia.auth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.activities.MessagesActivity;
import com.talmelia.activities.ProductMsgActivity;
import com.talmelia.activities.ReqFeedBackActivity;
import com.talmelia.activities.UserInfoActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.meatureresult.other.SHealthHelper;
import com.talmelia.remindalarm.RemindSettingActivity;
import com.talmelia.services.UpdateService;
import com.talmelia.utils.DialogController;
import com.talmelia.utils.JsonUtil;
import com.talmelia.utils.KUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends CommonActivity implements View.OnClickListener {

	private static final String TAG = MyProfileActivity.class.getSimpleName();
	private View k_header_iv_return,k_profile_about, k_profile_upgrade,
			k_profile_feedback, k_profile_score, k_profile_message,
			k_profile_layout_login, k_profile_layout_unlogin,
			k_profile_btn_logout;
	private View k_profile_system_setting;//恩护
	/**
	 * Set in onCreate and read later by the worker thread in checkUpdate, so a check can only
	 * start after onCreate has run.
	 */
	private String check_update_url;

	private ToggleButton k_profile_voice_setting;

	private Button k_profile_btn_login;
	private TextView k_profile_text_nickName,tv_title;
	private ImageView k_profile_iv_user_head;
	private ToggleButton tb_profile_sync_shealth;
	private View ll_shealth_container;

	/**
	 * Built with the no-argument Handler constructor while the activity is created, so
	 * handleMessage runs on the main thread, where it may touch views. Code 2100 means
	 * Util.isSuccessful accepted the response and 2101 covers every other case, including a fetch
	 * that threw and left obj null; both close the progress view that onClick opened.
	 */
	private Handler mHandler = new Handler() {
 
		@Override
		public void handleMessage(Message msg) {
			// Only a successful response reaches startUpdate, which does the version comparison.
			if (msg.what == 2100) {
				closeProgressDialog();
				JSONObject jObject = (JSONObject) msg.obj;
				startUpdate(jObject);
			}else if(msg.what == 2101){
				closeProgressDialog();
				JSONObject jObject = (JSONObject) msg.obj;
				Toast.makeText(MyProfileActivity.this, R.string.update_software_msg, Toast.LENGTH_SHORT).show();
			}
		}
 
	};
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_auth_myprofile);
		initViews();
		// Must follow initViews, because changeLoginViews returns early while the two header
		// layouts are still null.
		changeLoginViews();
		check_update_url = NetUtils.getServiceUrl(this, R.string.check_update_url_v2);

		 // Written into this activity's own intent, so any later getIntent() read sees
		 // HostFragmentActivity whatever the caller passed.
		 if(getIntent() != null) {
			 //记录从哪个界面跳过来的
			 getIntent().putExtra("from_page_qualified_class_name",
					 HostFragmentActivity.class.getName());
		 }

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Repeats the onCreate call so returning from LoginActivity, or any other change in login
		// state, refreshes the header.
		changeLoginViews();
	}

	private void initViews() {
		ll_shealth_container = findViewById(R.id.ll_shealth_container);
		// Exact match on the lowercase brand string; on every other brand the S Health row stays
		// hidden, though its toggle is still wired below.
		if ("samsung".equals(Build.BRAND)){
			ll_shealth_container.setVisibility(View.VISIBLE);
		} else {
			ll_shealth_container.setVisibility(View.GONE);
		}
		tv_title = (TextView)findViewById(R.id.k_header_tv_title);
		tv_title.setText("我");
		tv_title.setVisibility(View.VISIBLE);
		k_header_iv_return = findViewById(R.id.k_header_iv_return);
		k_profile_about = findViewById(R.id.k_profile_about);
		k_profile_upgrade = findViewById(R.id.k_profile_upgrade);
		k_profile_feedback = findViewById(R.id.k_profile_feedback);
		k_profile_score = findViewById(R.id.k_profile_score);
		k_profile_message = findViewById(R.id.k_profile_message);
		k_profile_system_setting = findViewById(R.id.k_profile_system_setting);

		k_profile_layout_login = findViewById(R.id.k_profile_layout_login);
		k_profile_layout_unlogin = findViewById(R.id.k_profile_layout_unlogin);
		k_profile_btn_logout = findViewById(R.id.k_profile_btn_logout);

		k_profile_btn_login = (Button) findViewById(R.id.k_profile_btn_login);
		
		k_profile_text_nickName = (TextView) findViewById(R.id.k_profile_text_nickName);
		k_profile_iv_user_head = (ImageView) findViewById(R.id.k_profile_iv_user_head);

		k_profile_voice_setting = (ToggleButton)findViewById(R.id.k_profile_voice_setting);

		// Both toggles start from stored preferences, and onClick writes each new state back, so
		// the stored value and the toggle stay in step.
		k_profile_voice_setting.setChecked(SharedPreferencesUtil.getVoiceBroadcast(this));

		tb_profile_sync_shealth      = (ToggleButton)findViewById(R.id.tb_profile_sync_shealth);
		tb_profile_sync_shealth.setChecked(SharedPreferencesUtil.getSyncSHealth(this));



		// Every clickable view shares this activity as listener; the null check skips any id that
		// findViewById did not find.
		View[] views = { k_header_iv_return,k_profile_about, k_profile_upgrade,
				k_profile_feedback, k_profile_score, k_profile_message,
				k_profile_layout_login, k_profile_layout_unlogin,
				k_profile_btn_logout, k_profile_btn_login,
				k_profile_voice_setting,
				tb_profile_sync_shealth,
				k_profile_system_setting};

		for (View view : views) {
			if(view!=null){
				view.setOnClickListener(this);
			}
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.k_profile_about) {
			AnalyticsFactory.getAnalyser()
							.onEvent(this, KangAnalyticsEventFactory.getNomalEvent(
									KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_PROFILE_CLICK_ABOUT));
			showActivity(ProductMsgActivity.class);
		} else if (id == R.id.k_profile_upgrade) { // 软件更新
			// Offline taps stop here, with no request and no progress view.
			if (!getNetworkIsAvailable()) {
				Toast.makeText(MyProfileActivity.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The check thread starts before showProgress, but the result comes back through
				// the main-thread queue and cannot be handled until this onClick returns, so the
				// progress view is always up before closeProgressDialog runs.
				checkUpdate();
				showProgress(getResources().getString(R.string.checking_version_msg));

				AnalyticsFactory.getAnalyser()
						.onEvent(MyProfileActivity.this,
								KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.CheckUpdate));

			}
		} else if (id == R.id.k_profile_feedback) {
			// Feedback and messages need a logged-in user; otherwise LoginActivity opens, with its
			// own class name as the origin extra.
			if (ifUserLogin()) {
				AnalyticsFactory.getAnalyser()
								.onEvent(this, KangAnalyticsEventFactory.getNomalEvent(
										KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_PROFILE_CLICK_FEEDBACK));
				showActivity(ReqFeedBackActivity.class);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("from_page_qualified_class_name",
						LoginActivity.class.getName());
				startActivity(intent);
			}
		} else if (id == R.id.k_profile_score) {
			AnalyticsFactory.getAnalyser()
							.onEvent(this, KangAnalyticsEventFactory.getNomalEvent(
									KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_PROFILE_CLICK_SCORE));
			// A tap outside the market dialog dismisses it.
			Dialog dialog = DialogController.createMarketDialog(MyProfileActivity.this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			return;

		} else if (id == R.id.k_profile_message) {
			if (ifUserLogin()) {
				AnalyticsFactory.getAnalyser()
						.onEvent(this, KangAnalyticsEventFactory.getNomalEvent(
								KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_PROFILE_CLICK_MESSAGES));
				showActivity(MessagesActivity.class);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("from_page_qualified_class_name",
						LoginActivity.class.getName());
				startActivity(intent);
			}
		} else if (id == R.id.k_profile_layout_login) { // 点击已登录时的头像
			AnalyticsFactory.getAnalyser()
							.onEvent(this, KangAnalyticsEventFactory.getNomalEvent(
									KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_PROFILE_CLICK_HEAD_ICON));
			// The logged-in layout is visible only after a successful login check, but login is
			// checked again here; without a login the tap only shows a tip.
			if (ifUserLogin()) {
				showActivity(UserInfoActivity.class); // 自己的个人信息
				return;
			} else {
				KUtil.showToast(this, R.string.k_left_menu_login_tip);
				return;
			}

		} else if (id == R.id.k_profile_layout_unlogin || id==R.id.k_profile_btn_login) { // 点击未登录时的头像和提示语
			AnalyticsFactory.getAnalyser()
							.onEvent(this, KangAnalyticsEventFactory.getNomalEvent(
									KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_PROFILE_CLICK_HEAD_ICON));
			showActivity(LoginActivity.class);
		} else if (id == R.id.k_profile_btn_logout) {
			logout();
		} else if (id == R.id.k_header_iv_return) { // 顶部返回
			// Starts HostFragmentActivity and finishes this screen instead of popping the back
			// stack.
			jumpToMain(false);
		} else if (id==R.id.k_profile_voice_setting){
			// A ToggleButton has already flipped when its click listener runs, so isChecked is the
			// new state; an analytics event is sent only when voice is switched on.
			if(k_profile_voice_setting.isChecked()){
				AnalyticsFactory.getAnalyser().onEvent(MyProfileActivity.this, KangAnalyticsEventFactory.getNomalEvent(
								KangAnalyticsEventFactory.NORMAL_EVENT.VoiceReport));
				SharedPreferencesUtil.saveVoiceBroadcast(this, true);
			} else {
				SharedPreferencesUtil.saveVoiceBroadcast(this, false);
			}
		}else if (id==R.id.tb_profile_sync_shealth){
			// The new state is saved before SHealthHelper starts, and the helper receives the
			// toggle itself.
			SharedPreferencesUtil.saveSyncSHealth(this, tb_profile_sync_shealth.isChecked());
			if(tb_profile_sync_shealth.isChecked()){
				new SHealthHelper(this).initSHealthHelper(null,tb_profile_sync_shealth);
				KLog.i(getClass(), "sHealth同步开关为开");
			} else{
				KLog.i(getClass(), "sHealth同步开关为关");
			}
		}else if (id==R.id.k_profile_system_setting){
			//恩护 --- 设置提醒
			analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_KINSHIP_REMIND_SETTING);
			// Reminder settings need a logged-in user; otherwise a toast appears and nothing
			// opens.
			if(!KApplication.getSelf().isLogin()){
				Toast.makeText(this,"请登录后再设置提醒开关",Toast.LENGTH_SHORT).show();
				return;
			}

			Intent intent = new Intent();
			intent.setClass(this, RemindSettingActivity.class);
			intent.putExtra("from_page_qualified_class_name",
					MyProfileActivity.class.getName());
			startActivity(intent);
		}

	}

	/**
	 * Tags the target with "from_page" = "profile_page", the same key jumpToFrom reads on arrival.
	 */
	private void showActivity(Class c) {
		Intent intent = new Intent(this, c);
		intent.putExtra("from_page", "profile_page"); // 标记从哪个界面页跳转
		startActivity(intent);
	}

	private void initResources() {
	}

	private void changeLoginViews() {
		if(k_profile_layout_unlogin == null || k_profile_layout_login == null) {
			return;
		}

		// Only the logged-in path fills in the name and avatar, via setUIData.
		if (hasLogin()) {
			k_profile_layout_unlogin.setVisibility(View.GONE);
			k_profile_layout_login.setVisibility(View.VISIBLE);
			setUIData();
		} else {
			k_profile_layout_login.setVisibility(View.GONE);
			k_profile_layout_unlogin.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasLogin() {
		KApplication application = KApplication.getSharedApplication();
		return application.isLogin();
	}

	/**
	 * Only "setting_page" returns to the settings tab of HostFragmentActivity. A missing or empty
	 * extra becomes "main_page", and a null intent leaves "", so both fall through to jumpToMain.
	 */
	private void jumpToFrom() {
		// 跳转到上一页
		Intent intent = getIntent();
		String from_page = "";
		if (intent != null) {
			from_page = intent.getStringExtra("from_page");
			if (from_page == null || from_page.isEmpty()) {
				from_page = "main_page";
			}
		}

		if ("setting_page".equals(from_page)) {
			Intent i = new Intent(this, HostFragmentActivity.class);
			i.putExtra("to_page", "setting_page");
			startActivity(i);
			this.finish();
		} else {
			// 默认跳转到首页
			jumpToMain(false);
		}
	}
	
	
	/**
	 * The refresh extra is added only when asked for; in both cases this activity finishes after
	 * starting the host.
	 */
	private void jumpToMain(boolean refresh) {
		Intent mainActivity = new Intent(this, HostFragmentActivity.class);
		if(refresh) {
			mainActivity.putExtra("refresh_mainpage", true);
		}
		startActivity(mainActivity);
		finish();
	}

	/**
	 * When regInfo holds no userType, optInt yields 0, giving "0", so the QQ branch is then taken
	 * only when the static KApplication.userType is 40. QQ users lose the QQ preferences and the
	 * QQ cache file, other users the stored login user, and both lose login_user.json before the
	 * application state is cleared. The toast and header refresh run even when the JSON lookup
	 * throws.
	 */
	private void logout() {

		JSONObject jsonObject = KApplication.getSharedApplication()
				.getLoginUser();

		try {
			String userType = jsonObject.getJSONObject("regInfo").optInt(
					"userType")
					+ "";
			if ((userType != null && !userType.equals("") && userType
					.equals("40")) || (KApplication.userType == 40)) { // qq登录的用户
				SharedPreferencesUtil.deleteQQLoginUserInfo(this);
				deleteCache("QQ_login_user.json");
			} else {
				SharedPreferencesUtil.deleteLoginUser(this);
			}
			deleteCache("login_user.json");
			KApplication.getSharedApplication().clearApplicationState();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		showToast("退出登录成功");
		changeLoginViews();
	}

	
	private void initUserHeadImg(String headImg) {
		if (headImg != null) {
			if (headImg != null && !headImg.isEmpty()
					&& !headImg.startsWith("http"))
				headImg = "file://" + headImg;

			Util.getImageLoaderRound(headImg, k_profile_iv_user_head,
					R.drawable.k_btn_default_head_pic);

		}
	}

	/**
	 * Picks the name and avatar source. A QQ user whose "qquser_first" preference is 0 gets the QQ
	 * login JSON fields "nickname" and "figureurl_qq_1"; every other user gets "real_name" and
	 * "headimg" from regInfo. An empty name falls back to the fixed default label.
	 */
	private void setUIData() {

		if (!hasLogin()) {
			return;
		}

		JSONObject jsonObject = KApplication.getSharedApplication()
				.getLoginUser();

		try {
			jsonObject = jsonObject.getJSONObject("regInfo");
			String userType = jsonObject.optInt("userType") + "";
			if ((userType != null && !userType.equals("") && userType
					.equals("40")) || (KApplication.userType == 40)) { // qq登录的用户
				SharedPreferences sharedPreferences = getSharedPreferences(
						"qquser_first", Context.MODE_PRIVATE);
				// A missing preference reads as -1, giving "-1", so only a stored 0 selects the
				// QQ-profile branch.
				String hasFirstLogin = sharedPreferences.getInt("qquser_first",
						-1) + "";
				if (hasFirstLogin.equals("0")) {
					/* qq第一次登录 */
					JSONObject qqLoginJson = KApplication.getSharedApplication()
							.getQQLoginUser();
					String nickName = qqLoginJson.optString("nickname");
					String headImg = qqLoginJson.optString("figureurl_qq_1");
					if (nickName == null || nickName.length() == 0) {
						k_profile_text_nickName.setText("康康用户");
					} else {
						k_profile_text_nickName.setText(nickName);
					}
					initUserHeadImg(headImg);

				} else {
					String headImg = JsonUtil.getStringValueInJSON(
							jsonObject, "headimg");
					String name = JsonUtil.getStringValueInJSON(jsonObject,
							"real_name");
					if (name == null || name.length() == 0) {
						k_profile_text_nickName.setText("康康用户");
					} else {
						k_profile_text_nickName.setText(name);
					}
					KLog.d(TAG, "headImg=" + headImg);
					initUserHeadImg(headImg);
				}

			} else {
				String name = JsonUtil.getStringValueInJSON(jsonObject,
						"real_name");
				if (name == null || name.length() == 0) {
					k_profile_text_nickName.setText("康康用户");
				} else {
					k_profile_text_nickName.setText(name);
				}
				String headImg = JsonUtil.getStringValueInJSON(jsonObject,
						"headimg");
				KLog.d(TAG, "headImg=" + headImg);
				initUserHeadImg(headImg);
				KLog.d(TAG, "设置界面的用户信息:"+jsonObject.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the versionCode of this app's own package, which startUpdate compares with the
	 * server's value.
	 */
	private int getAppVersionCode() {
		PackageManager pm = getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.versionCode;
	}

	/**
	 * 动态检查版本信息，如果有更新版本，弹出对话框 检查返回码是否为true 是更新 否 不更新
	 */
	private void checkUpdate() {
		// Keeps the network fetch off the main thread; any exception leaves jObject null, and
		// Util.isSuccessful then decides which code goes to mHandler.
		new Thread() {

			@Override
			public void run() {

				JSONObject jObject = null;
				try {
					jObject = NetUtils.getContent(check_update_url);
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				Message message = Message.obtain();
				message.obj = jObject;
				if(Util.isSuccessful(jObject))
					message.what = 2100;
				else
					message.what = 2101;
				mHandler.sendMessage(message);
			};
		}.start();
	}

	/**
	 * 开始更新软件
	 */
	protected void startUpdate(JSONObject json) {

		KLog.p("服务器版本信息:" + json);
		String downloadUrl = JsonUtil
				.getStringValueInJSON(json, "address");
		// Update only when the server's code is strictly higher: local 12 against server 13 opens
		// the dialog, while 13 against 13 shows the "already latest" toast.
		int currentVersion = Util.getIntValueInJSON(json, "versionCode");
		int localVersion = getAppVersionCode();
		if (localVersion < currentVersion) {

			// Builds on the parent activity when this screen is embedded in one, otherwise on
			// itself.
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent() != null ? getParent() : this);
			builder.setTitle("软件升级")
					.setMessage("发现新版本,建议立即更新使用.")
					.setPositiveButton("更新",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// UpdateService gets the app name resource id and the
									// "address" value from the response; an empty address is
									// passed on as it is.
									Intent intent = new Intent(
											MyProfileActivity.this,
											UpdateService.class);
									intent.putExtra("titleId",
											R.string.app_name);
									intent.putExtra("downloadUrl", downloadUrl);
									startService(intent);
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			Toast.makeText(MyProfileActivity.this, "目前已是最新版本",
					Toast.LENGTH_SHORT).show();
		}

	}

	private boolean getNetworkIsAvailable() {
		return NetUtils.getNetworkIsAvailable(this);
	}
}
