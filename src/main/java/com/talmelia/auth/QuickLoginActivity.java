/*
 * Runs a phone-number registration and login screen. onCreate reads a stored phone number, builds
 * server URLs from string resources and wires the views. It then shows either a one-tap quick
 * register button, the full verify-code and password form, or forwards to LoginActivity. Each
 * network call (SMS code request, quick or full registration, password login, QQ login and QQ
 * profile upload) runs on a new Thread and posts a Message to mHandler, which does all screen
 * updates and chains the next step; for example, a successful registration starts autoLogin, and
 * its result is handled as a login. nowUser, registerInfo, registerQuckInfo and previousGetCode
 * are shared by the click handlers, the worker threads and the handler.
 */
package com.talmelia.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.base.K;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.channel.Channel;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.utils.JsonUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickLoginActivity extends CommonActivity implements OnClickListener {
	private static final String TAG = QuickLoginActivity.class.getSimpleName();

	/**
	 * Application channel, assigned in initResources; its code and productId decide which widgets
	 * show and which extra request parameters are sent.
	 */
	private Channel channel;
	private EditText et_mobile, et_passwd, et_confirm_passwd, et_verifycode;
	/**
	 * Endpoint URLs formatted with the server base URL in initResources; they stay null until
	 * then.
	 */
	private String registerUrl = null,smsRegUrl=null,loginUrl = null,qqUserLoginUrl=null, editThirdPartyUser = null;
	/**
	 * User being logged in: loaded from preferences in initViews, replaced by buildData,
	 * overwritten from server JSON in handler cases 5003 and 5012, then saved back.
	 */
	private LoginUser nowUser = null;
	private Button btn_quck_regsiter;
	private CheckBox ckb_terms;
	private String registerQuckUrl;

	/**
	 * Read in onCreate; code 23 hides the return arrow, swallows keys while logged out and
	 * requires numbers accepted by isUnicomMobile.
	 */
	private int channelCode = -1;
	private Button btn_verify_obtain;
	private TextView tv_title;
	private Button k_auth_act_register_btn, k_auth_channel_btn,
			k_auth_act_login_btn;
	private RelativeLayout layoutverifyRel, layoutpwdRel, layoutconfirmRel,
			act_reg_blankRel;

	private RelativeLayout rl_act_reg_btn;
	private LinearLayout qq_layout;
	/**
	 * Delay in milliseconds between countdown ticks (message 9001).
	 */
	private long TIME_INTERVAL = 1000;
	private float btn_fontsize = 22;
	/**
	 * Time in milliseconds of the last successful SMS code request, or -1 when there is none; set
	 * on message 2100 and reset to -1 by stopTimer.
	 */
	private long previousGetCode = -1;
	/**
	 * Number from LoginUtil; while the mobile field text equals it exactly, the quick-register
	 * layout is shown.
	 */
	private String phoneNum = "";
	private TextView k_auth_act_login_timer_tips;
	private ImageView im_return, im_confirm;


	/**
	 * The int "channel" extra of the current intent, re-read on every onResume and 0 when absent;
	 * only the value 16 is passed back to LoginActivity by jumpToFrom.
	 */
	private int enterFromChannelCode;

	/**
	 * Binds views and listeners and picks the initial widget visibility. It reads channel, so
	 * initResources must already have run.
	 */
	private void initViews() {
		tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		tv_title.setText(getResources().getString(R.string.k_auth_act_login_btn_register));
		tv_title.setVisibility(View.VISIBLE);
		k_auth_act_login_timer_tips = (TextView) findViewById(R.id.k_auth_act_login_timer_tips);
		et_mobile = (EditText) findViewById(R.id.k_auth_act_register_et_mobile);
		et_verifycode = (EditText) findViewById(R.id.k_auth_act_register_et_verify);
		et_passwd = (EditText) findViewById(R.id.k_auth_act_password);
		et_confirm_passwd = (EditText) findViewById(R.id.k_auth_act_confirm_password);
		ckb_terms = (CheckBox) findViewById(R.id.k_auth_act_register_ckb_terms);

		im_return = (ImageView) findViewById(R.id.k_header_iv_return);
		// With channel 23 and no login, the header arrow is hidden; together with onKeyDown this
		// leaves no way back out of the screen.
		if (channelCode == 23 && (!KApplication.getSharedApplication().isLogin())) {
			im_return.setVisibility(View.INVISIBLE);
		}

		im_confirm = (ImageView) findViewById(R.id.k_header_iv_confirm);
		im_confirm.setVisibility(View.INVISIBLE);

		btn_verify_obtain = (Button) findViewById(R.id.k_auth_act_register_btn_verify_obtain);
		btn_quck_regsiter = (Button) findViewById(R.id.k_auth_act_register_btn_quck);

		// Some of these ids may be missing from the layout; the null check below attaches the
		// listener only to views that exist.
		int[] clickIds = new int[] { R.id.k_header_iv_return,
				R.id.k_header_iv_confirm,
				R.id.k_auth_act_register_btn_verify_obtain,
				R.id.k_auth_act_register_btn_quck,            //注册登陆
				R.id.k_auth_act_register_btn,
				R.id.k_auth_act_login_btn,
				R.id.k_auth_channel_btn,
				R.id.k_auth_act_login_btn_qq_login};

		for (int id : clickIds) {
			View btn = findViewById(id);
            if(btn!=null){
                btn.setOnClickListener(this);
            }
		}

		// An empty LoginUser is the fallback, so the handler can later write fields of nowUser
		// without a null check.
		nowUser = SharedPreferencesUtil.getLoginUser(this);
		if (nowUser == null)
			nowUser = new LoginUser();
		qq_layout = (LinearLayout) findViewById(R.id.qq_layout);

		// Bit 0 of productId enables the QQ row. For example, productId 3 (binary 11) shows it and
		// 2 hides it; channel 23 always hides it.
		if ((channel.productId & 0x01) == 0x01 && channelCode != 23) {
			qq_layout.setVisibility(View.VISIBLE);
		} else {
			qq_layout.setVisibility(View.GONE);
		}
		layoutverifyRel = (RelativeLayout) findViewById(R.id.act_reg_verifyRel);
		layoutpwdRel = (RelativeLayout) findViewById(R.id.act_reg_pwdRel);
		layoutconfirmRel = (RelativeLayout) findViewById(R.id.act_reg_confirmRel);
		act_reg_blankRel = (RelativeLayout) findViewById(R.id.act_reg_blankRel);

		rl_act_reg_btn = (RelativeLayout) findViewById(R.id.rl_act_reg_btn);
		btn_fontsize = btn_verify_obtain.getTextSize();

		// Toggles between the two layouts on every edit. Text that exactly matches phoneNum shows
		// only the quick button; any other text shows the code, password and confirm rows. With
		// phoneNum "13800000000", deleting one digit reveals the full form and retyping it
		// restores quick mode.
		et_mobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String sText = s.toString();
				if (sText != null && sText.equals(phoneNum)) {
					btn_quck_regsiter.setVisibility(View.VISIBLE);
					layoutverifyRel.setVisibility(View.GONE);
					layoutpwdRel.setVisibility(View.GONE);
					layoutconfirmRel.setVisibility(View.GONE);
					btn_verify_obtain.setVisibility(View.GONE);
					rl_act_reg_btn.setVisibility(View.GONE);
					tv_title.setText(getResources().getString(
							R.string.k_auth_act_qlogin_tv_title_mobile));
				} else {
					btn_quck_regsiter.setVisibility(View.GONE);
					layoutverifyRel.setVisibility(View.VISIBLE);
					layoutpwdRel.setVisibility(View.VISIBLE);
					layoutconfirmRel.setVisibility(View.VISIBLE);
					btn_verify_obtain.setVisibility(View.VISIBLE);
					rl_act_reg_btn.setVisibility(View.VISIBLE);
					tv_title.setText(getResources().getString(
							R.string.k_auth_act_login_btn_register));
				}
			}
		});
		// Channel 16 shows the channel login button and hides the QQ row, overriding the productId
		// decision above.
		if (looyuChannel()) {
			k_auth_channel_btn = (Button) findViewById(R.id.k_auth_channel_btn);
			k_auth_channel_btn
					.setText("妙健康用户登录");
			k_auth_channel_btn.setVisibility(View.VISIBLE);
			qq_layout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * True when the application's channel code is 16.
	 */
	private boolean looyuChannel() {
		return this.channel.code == 16;
	}

	/**
	 * Same test as looyuChannel, but against the code from the launching intent.
	 */
	private boolean useChannel() {
		return enterFromChannelCode == 16;
	}

	/**
	 * Order matters: channelCode and phoneNum must be set before the views, and quickRegOrLogin
	 * runs last because it may finish this activity and forward elsewhere.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_auth_quick_login);
		channelCode = KApplication.getSharedApplication().getChannel().code;
		getPhoneNum();
		initResources();
		initViews();
		quickRegOrLogin();
		KLog.p("Create QuickLoginActivity,TASK_ID:"+getTaskId());
	}

	/**
	 * Every format string receives the server URL; sendVerifyCode later substitutes the {mobile}
	 * token of the SMS URL.
	 */
	private void initResources() {
		String serverUrl = NetUtils.getServerUrl(this);
		loginUrl = String.format(getResources().getString(R.string.user_login_url_v2), serverUrl);
		qqUserLoginUrl = String.format(getResources().getString(R.string.qquser_login_url), serverUrl);
		editThirdPartyUser = String.format(getResources().getString(R.string.editThirdPartyUser), serverUrl);
		smsRegUrl = String.format(getResources().getString(R.string.sms_verifycode_url),serverUrl);
		// Appended after formatting, so every SMS request carries type=1.
		smsRegUrl += "?type=1";
		registerQuckUrl = String.format(getResources().getString(R.string.user_qregister_url),serverUrl);
		registerUrl = String.format(getResources().getString(R.string.user_register_url_v2),serverUrl);

		// Assigned here rather than in initViews, so initViews must be called after this method.
		channel = KApplication.getSharedApplication().getChannel();
	}

	private void getPhoneNum() {
		phoneNum = LoginUtil.getPhoneNum(getApplicationContext());
	}

	/**
	 * Chooses the starting mode from phoneNum and the intent extras. Quick mode applies when
	 * phoneNum has more than 4 characters or isFromeLoginActivity carries the literal
	 * "isFromeLoginActivity", except on channel 16 when entered from the main page. Otherwise a
	 * main_page entry is forwarded to LoginActivity and this screen finishes; any other source
	 * keeps the layout's default visibility.
	 */
	private void quickRegOrLogin() {
		String fromPage = "";
		String isFromeLoginActivity = "";
		Intent data = getIntent();
		if (data != null) {
			fromPage = data.getStringExtra("from_page");
			isFromeLoginActivity = data.getStringExtra("isFromeLoginActivity");
			// A missing or empty from_page counts as main_page; with no intent at all, fromPage
			// stays empty and cannot match main_page.
			if (null == fromPage || fromPage.isEmpty()) {
				fromPage = "main_page";
			}
		}
		// Example: phoneNum "13012345678" (11 characters) outside channel 16 gives quick mode with
		// the number pre-filled.
		if (((phoneNum != null && phoneNum.length() > 4)
				|| "isFromeLoginActivity".equals(isFromeLoginActivity))
				&& !(looyuChannel() && "main_page".equals(fromPage))) {
			// setText fires the text watcher, which compares the new text with phoneNum.
			et_mobile.setText(phoneNum);
			CharSequence text = et_mobile.getText();
			if (text instanceof Spannable) {
				// Puts the cursor after the pre-filled number.
				Selection.setSelection(((Spannable) text), text.length());
			}
			btn_quck_regsiter.setVisibility(View.VISIBLE);
			layoutverifyRel.setVisibility(View.GONE);
			layoutpwdRel.setVisibility(View.GONE);
			layoutconfirmRel.setVisibility(View.GONE);
			btn_verify_obtain.setVisibility(View.GONE);
			rl_act_reg_btn.setVisibility(View.GONE);
			tv_title.setText(getResources().getString(
					R.string.k_auth_act_qlogin_tv_title_mobile));

			// Entry through the isFromeLoginActivity extra with no stored number falls back to the
			// full form.
			if (TextUtils.isEmpty(phoneNum)) {
				btn_quck_regsiter.setVisibility(View.GONE);
				layoutverifyRel.setVisibility(View.VISIBLE);
				layoutpwdRel.setVisibility(View.VISIBLE);
				layoutconfirmRel.setVisibility(View.VISIBLE);
				btn_verify_obtain.setVisibility(View.VISIBLE);
				rl_act_reg_btn.setVisibility(View.VISIBLE);
				tv_title.setText(getResources().getString(
						R.string.k_auth_act_login_btn_register));
			}

		} else {
			if ("main_page".equals(fromPage)) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("from_page", "main_page");
				Channel channel = KApplication.getSharedApplication()
						.getChannel();
				if (channel != null) {
					intent.putExtra("channel", channel.code);
				}
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The return check is a separate if, so the else-if chain below still runs afterwards; it
		// matches no other id.
		int vid = v.getId();
		if(vid == R.id.k_header_iv_return){
			jumpToFrom();
		}

		// Each helper check shows its own message and returns true on failure, and the click then
		// stops.
		if (vid == R.id.k_auth_act_register_btn_verify_obtain) {
			String mobile = et_mobile.getText().toString();
			if (!checkNetWork())
				return;
			if (AuthValidCheckHelper.checkMobileEmpty(mobile, this))
				return;
			if (AuthValidCheckHelper.checkMobileNotValid(mobile, this))
				return;
			if(channelCode==23&&!isUnicomMobile(mobile)){
				Toast.makeText(this, "必须使用联通手机号码注册", Toast.LENGTH_LONG).show();
				return;
			}
			// When the helper returns true, a new code is requested; otherwise the countdown
			// display is restarted.
			if (AuthValidCheckHelper.verificationSendPeriodCheckWithTotalSecondTips(previousGetCode, this))
				sendVerifyCode(mobile);
			else
				startTimer();

		} else if (vid == R.id.k_auth_act_register_btn_quck) {

			if (!checkNetWork())
				return;
			String mobile = et_mobile.getText().toString();
			if (AuthValidCheckHelper.checkMobileEmpty(mobile, this))
				return;
			if (AuthValidCheckHelper.checkMobileNotValid(mobile, this))
				return;
			if (AuthValidCheckHelper.notCheckedTerms(ckb_terms.isChecked(), this))
				return;
			if(channelCode==23&&!isUnicomMobile(mobile)){
				Toast.makeText(this, "必须使用联通手机号码注册", Toast.LENGTH_LONG).show();
				return;
			}
			// Rebuilt on every click on the UI thread, before the worker thread that reads it is
			// started.
			registerQuckInfo = new HashMap<String, String>();
			registerQuckInfo.put("mobile", et_mobile.getText().toString());
			registerQuckInfo.put("channel", String.valueOf(channel.code));
			registerQuckInfo.put("system", "0");
			String pushClientId = SharedPreferencesUtil.getPushClientId(this);
			if (pushClientId != null && !pushClientId.isEmpty())
				registerQuckInfo.put("clientId", pushClientId);
			// productId 2 sends otherVersion 1 and productId 4 sends 0; any other product omits
			// the key.
			if (channel.productId == 2) {
				// 高血压
				registerQuckInfo.put("otherVersion", "1");
				KLog.d(TAG, "使用高血压管家客户端注册");
			}
			if (channel.productId == 4) {
				// 低血压
				registerQuckInfo.put("otherVersion", "0");
				KLog.d(TAG, "使用低血压管家客户端注册");
			}
			sendQuckRegisterInfo();
			// The dialog is closed by the handler when message 5011 or 5002 arrives.
			showPostingDialog();
		} else if (vid == R.id.k_auth_act_register_btn) {

			if (!checkNetWork())
				return;
			// buildData fills registerInfo and nowUser, which sendRegisterInfo and the 5001
			// handler then read.
			if (!buildData())
				return;
			sendRegisterInfo();
			showPostingDialog();
		} else if (vid == R.id.k_auth_channel_btn) {
			// Forwards the current channel code and marks quick_page as the source.
			Intent toLogin = new Intent(this, LoginActivity.class);
			toLogin.putExtra("channel", channel.code);
			toLogin.putExtra("from_page", "quick_page");
			startActivity(toLogin);
			finish();
		} else if (vid == R.id.k_auth_act_login_btn) {
			Intent toLogin = new Intent(this, LoginActivity.class);
			toLogin.putExtra("from_page", "quick_page");
			startActivity(toLogin);
			finish();
		}
	}

	/**
	 * Matches "1", a two-digit prefix from the listed ranges, then exactly 8 digits. For example,
	 * "13012345678" passes (30 fits 3[0-2]); "13312345678" fails because 33 is not listed. The
	 * pattern is compiled on each call.
	 */
	private boolean isUnicomMobile(String mobile) {
		// 联通号段：130,131,132,  155,156, 186,185, 145, 176
		String regEx="^1(3[0-2]|5[56]|8[56]|4[5]|7[6])\\d{8}$";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(mobile);
		return m.matches();
	}

	private void qqLogin(Activity activity) {
	}

	/**
	 * Sends the QQ openid, userType and access token to qqUserLoginUrl, adding channel only on
	 * channel 16; success posts 5012 and failure 5013. It returns silently when there is no
	 * network.
	 */
	private void QQLoginServer(final LoginUser mCurUser) {
		if (!NetUtils.getNetworkIsAvailable(this))
			return;
		// QQ登录
		AnalyticsFactory.getAnalyser().onEvent(QuickLoginActivity.this,
				KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserLoginQQ));
		showProgress(getResources().getString(R.string.logining_msg));
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("openid", mCurUser.openId);
				postParams.put("userType", mCurUser.userType);
				postParams.put("access_token", mCurUser.access_token);
				if(looyuChannel()){
					postParams.put("channel", String.valueOf(KApplication.getSharedApplication().getChannel().code));
				}
				JSONObject resInfo = LoginUtil.login(qqUserLoginUrl, postParams);

				Message msg = new Message();
				msg.obj = resInfo;
				if (NetUtils.isSuccessful(resInfo)) {
					msg.what = 5012;

				} else {
					msg.what = 5013;

				}
				mHandler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Parameter maps are filled on the UI thread and read by the worker threads started right
	 * after.
	 */
	private HashMap<String, String> registerInfo = null;
	private HashMap<String, String> registerQuckInfo = null;

	/**
	 * On success, posts nowUser built by buildData, so message 5001 logs in with the typed mobile
	 * and the lowercased password. On failure, posts the raw response as 5002.
	 */
	private void sendRegisterInfo() {
		AnalyticsFactory.getAnalyser().onEvent(QuickLoginActivity.this,
				KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserRegistration));
		new Thread() {
			@Override
			public void run() {
				KLog.d("registerUrl",registerUrl);
				JSONObject resInfo = LoginUtil.registUser(registerUrl,
						registerInfo);
				Message msg = new Message();
				if (NetUtils.isSuccessful(resInfo)) {
					msg.what = 5001;
					msg.obj = nowUser;
				} else {
					msg.what = 5002;
					msg.obj = resInfo;
				}
				mHandler.sendMessage(msg);

			}
		}.start();
	}

	/**
	 * Validates the full form and prepares registerInfo and nowUser. It returns false after the
	 * first failed check, whose helper or toast has already told the user.
	 */
	private boolean buildData() {

		String mobile = et_mobile.getText() + "";
		String password = et_passwd.getText() + "";
		// Both passwords are lowercased before validation and sending, so "AbC123" and "abc123"
		// register as the same password.
		password = password.toLowerCase();
		String confirmPassword = et_confirm_passwd.getText() + "";
		confirmPassword = confirmPassword.toLowerCase();
		String verifyCode = et_verifycode.getText() + "";
		// Runs before the empty check and only for non-empty input, so an empty field gets the
		// generic empty-mobile message.
		if ( !TextUtils.isEmpty(mobile) && channelCode == 23 && !isUnicomMobile(mobile)) {
			Toast.makeText(this, "必须使用联通手机号码注册", Toast.LENGTH_LONG).show();
			return false;
		}
		if (AuthValidCheckHelper.checkMobileEmpty(mobile, this))	
			return false;
		if (AuthValidCheckHelper.checkMobileNotValid(mobile, this))
			return false;
		if (AuthValidCheckHelper.notCheckedTerms(ckb_terms.isChecked(), this))
			return false;
		if (AuthValidCheckHelper.checkVerificationEmpty(verifyCode, this))
			return false;
		if (AuthValidCheckHelper.checkPasswordNotValid(password, confirmPassword, this))
			return false;

		nowUser = new LoginUser(mobile, password, 1);
		registerInfo = new HashMap<String, String>();
		registerInfo.put("password", password);
		registerInfo.put("mobile", mobile);
		registerInfo.put("validatecode", verifyCode);
		Channel channel = KApplication.getSharedApplication().getChannel();
		registerInfo.put("channel", String.valueOf(channel.code));
		registerInfo.put("system", "0");
		String pushClientId = SharedPreferencesUtil.getPushClientId(this);
		if (pushClientId != null && !pushClientId.isEmpty())
			registerInfo.put("clientId", pushClientId);
		return true;
	}

	/**
	 * Posts registerQuckInfo to registerQuckUrl. Success sends the response as 5011, where the
	 * handler extracts the server's credentials and logs in; failure shares 5002 with full
	 * registration.
	 */
	private void sendQuckRegisterInfo() {
		AnalyticsFactory.getAnalyser().onEvent(QuickLoginActivity.this,
				KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserQuickLogin));
		new Thread() {
			@Override
			public void run() {
				KLog.d("registerUrl",registerUrl);
				JSONObject resInfo = LoginUtil.registUser(registerQuckUrl,
						registerQuckInfo);
				Message msg = new Message();
				if (NetUtils.isSuccessful(resInfo)) {

					msg.what = 5011;
					msg.obj = resInfo;
				} else {
					msg.what = 5002;
					msg.obj = resInfo;
				}
				mHandler.sendMessage(msg);

			}
		}.start();
	}

	@Override
	public String[] getCacheFile() {
		return null;
	}

	/**
	 * Logs in with an SMS code instead of a password (isNeedValidate=1); the result shares handler
	 * cases 5003 and 5004 with password login.
	 */
	private void loginServerByValidatecode(final LoginUser mCurUser, final String validatecode) {

		// 发送给服务器
		if (checkNetWork()) {
			showProgress(getResources().getString(R.string.logining_msg));
			new Thread() {
				@Override
				public void run() {
					HashMap<String, String> postParams = new HashMap<String, String>();
					postParams.put("userName", mCurUser.user_name);
					postParams.put("deviceToken", getDevicetoken());
					postParams.put("channel", String.valueOf(KApplication.getSharedApplication().getChannel().code));
					postParams.put("isNeedValidate", "1");
					postParams.put("validatecode",validatecode);
					JSONObject resInfo = LoginUtil.login(loginUrl, postParams);
					Message msg = new Message();
					msg.obj = resInfo;
					if (NetUtils.isSuccessful(resInfo)) {
						msg.what = 5003;
					} else {
						msg.what = 5004;
					}
					mHandler.sendMessage(msg);
				};
			}.start();
		} else {
			Toast.makeText(this, R.string.neterror, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created when the activity is constructed, so it handles messages on the main thread; all
	 * view changes coming from worker results happen here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Full registration succeeded; log in with the credentials the user typed.
			if (msg.what == 5001) {
				closeProgressDialog();
				LoginUser mCurUser = (LoginUser) msg.obj;
				autoLogin(mCurUser);
			} else if (msg.what == 5011) {
				// 快速注册成功后自动登录
				closeProgressDialog();
				JSONObject resInfo = (JSONObject) msg.obj;
				// getLoginUser returns empty credentials and id -1 when regInfo is incomplete, and
				// the following login then reports 5004.
				LoginUser mCurUser = getLoginUser(resInfo);
				autoLogin(mCurUser);
			} else if (msg.what == 5002) {
				closeProgressDialog();
				JSONObject resInfo = (JSONObject) msg.obj;
				// Passes -1 where other branches pass a message resource id.
				handleError(resInfo, -1);

			} else if (msg.what == 5003) {
				// Successful login: the response is cached as login_user.json, regInfo fields
				// overwrite nowUser, and the user is stored in preferences and in application
				// state.
				JSONObject userJson = (JSONObject) msg.obj;
				if(userJson != null){
					writeCache(userJson.toString(),"login_user.json");
					try {
						// getJSONObject throws when regInfo is absent; the exception is printed
						// and nowUser keeps its earlier values, but the login is still completed.
						JSONObject obj = userJson.getJSONObject("regInfo");
						if(obj != null){
							nowUser.user_name = obj.optString("mobile");
							nowUser._id = obj.optInt("myId");
							nowUser.user_password = obj.optString("userPwd");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				closeProgressDialog();
				// Phone login sets 10; the QQ path sets 40.
				KApplication.userType = 10;
				SharedPreferencesUtil.saveLoginUser(QuickLoginActivity.this, nowUser);
				KApplication.getSharedApplication().setLoginUser(userJson);
				KApplication.getSharedApplication().setLoginInfo(nowUser);
				KApplication.getSharedApplication().setLogin(true);
				// 获取数据，登录成功后抓取必要的数据
				startServiceList();
				// Opens the main screen with a refresh request and finishes every tracked
				// activity.
				jumpToMain(true);

			} else if (msg.what == 5004) {
				closeProgressDialog();
				JSONObject response = (JSONObject) msg.obj;

				handleError(response, R.string.login_error);
			} else if (msg.what == 2100) {
				closeProgressDialog();
				// Time of the send is kept in memory and in preferences; the button shows the arg1
				// string and the countdown starts.
				previousGetCode = System.currentTimeMillis();
				SharedPreferencesUtil.saveVerifycodeTime(QuickLoginActivity.this, previousGetCode);
				String text = getResources().getString(msg.arg1);
				btn_verify_obtain.setText(text);
				startTimer();

			} else if (msg.what == 2101) {
				closeProgressDialog();
				JSONObject res = (JSONObject) msg.obj;
				// errorCode 111 resets the countdown and the button and shows the
				// already-registered toast; any other error shows the arg1 text. handleError runs
				// in both cases.
				int code = JsonUtil.getIntValueInJSON(res, "errorCode");
				if(code == 111){
					JsonUtil.getStringValueInJSON(res, "requestStatus");
					//重置定时器
					stopTimer();
					btn_verify_obtain.setText(getResources().getString(
							R.string.k_auth_act_register_btn_verify_obtain));
					showToast(R.string.k_auth_act_register_tip_password_hasregister);
				} else {
					String text = getResources().getString(msg.arg1);
					btn_verify_obtain.setText(text);
					stopTimer();
				}
				handleError(res, R.string.k_auth_act_register_tip_verifycode_fail_get_msg);
			} else if (msg.what == 5012) {
				// QQ login succeeded. getString and getInt throw if token or hasRegister is
				// missing; the exception is caught and nothing is saved, with the dialog already
				// closed.
				closeProgressDialog();
				JSONObject jsonObj = (JSONObject) msg.obj;
				if (jsonObj != null) {
					writeCache(jsonObj.toString(),"login_user.json");
					try {
						String token = jsonObj.getString("token");
						int hasRegister = jsonObj.getInt("hasRegister");
						nowUser.token = token;
						nowUser.hasRegister = hasRegister;
						JSONObject json = jsonObj.getJSONObject("regInfo");
						if(json != null){
							nowUser._id = json.optInt("myId");

							// optInt yields 0 for a missing key, so userType becomes "0".
							nowUser.userType = json.optInt("userType") + "";
							nowUser.openId = json.optString("openId");

							//qq登录此处要获取关联手机号码，不能用openId字段作为手机号来登录
							String loginName = json.optString("mobile");

							// userType "40" takes user_name and password from real_name and
							// userPwd, or blanks both when real_name is empty; other types use the
							// mobile field.
							if (nowUser.userType != null && !nowUser.userType.equals("") && nowUser.userType.equals("40")) {
								String real_name = json.optString("real_name");
								String userPwd = json.optString("userPwd");
								if(real_name == null || real_name.equals("")){
									nowUser.user_name = "";
									nowUser.user_password = "";
								} else {
									nowUser.user_name = real_name;
									nowUser.user_password = userPwd;
								}
							}else{
								nowUser.user_name = loginName;
								nowUser.user_password = json.optString("userPwd");
							}
						}
						SharedPreferencesUtil.saveLoginUser(QuickLoginActivity.this, nowUser);
						KApplication.getSharedApplication().setLoginUser(jsonObj);
						KApplication.getSharedApplication().setLoginInfo(nowUser);
						KApplication.getSharedApplication().setLogin(true);
						KApplication.userType = 40;
						// hasRegister 0 fetches the QQ profile before continuing; otherwise stored
						// QQ info is deleted and the main screen opens.
						if (nowUser.hasRegister == 0) {
							KApplication.getSharedApplication().setAllFriendsList(null);
							getQQUserInfo(nowUser);
						}else{
							SharedPreferencesUtil.deleteQQLoginUserInfo(QuickLoginActivity.this);
							getDataAndJump();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else if (msg.what == 5013) {
				closeProgressDialog();
				JSONObject response = (JSONObject) msg.obj;
				handleError(response, R.string.qq_login_error);
			} else if (msg.what == 5014) {
				// Profile upload succeeded: nickname, avatar and openId are merged into the cached
				// login JSON, then the bind-mobile screen opens.
				closeProgressDialog();
				LoginUser mCurUser = (LoginUser) msg.obj;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("bindedQQ", mCurUser.user_name);
				params.put("headimg", mCurUser.headUrl);
				params.put("real_name", mCurUser.user_name);
				params.put("bindedOpenId", mCurUser.openId);
				updateUserInfo(params, false);
				KApplication.getSharedApplication().setAllFriendsList(null);
				startServiceList();
				Intent intent = new Intent(QuickLoginActivity.this,
						ThirdBindMobileActivity.class);
				intent.putExtra("isFirst", false);
				startActivity(intent);
				finish();
			} else if (msg.what == 5015) {
				// Upload failed or QQ returned a nonzero ret: same navigation, without merging the
				// profile.
				closeProgressDialog();
				KApplication.getSharedApplication().setAllFriendsList(null);
				startServiceList();
				Intent intent = new Intent(QuickLoginActivity.this,
						ThirdBindMobileActivity.class);
				intent.putExtra("isFirst",false);
				startActivity(intent);
				finish();
			} else if (msg.what == 2102) {
				// Worker threads post the string id here so the button text changes on the main
				// thread.
				int textColor = msg.arg1;
				btn_verify_obtain.setText(getResources().getString(textColor));
			} else if(msg.what == -1){
				// Sent 5 seconds after the first handleExit call, so the exit prompt then expires.
				willExit = false;
			} else if(msg.what == 9001){//verificationSendPeriodCheck
				// Countdown tick: when the helper reports true the countdown stops; otherwise
				// startTimer refreshes the tip and schedules the next tick.
				if (AuthValidCheckHelper.verificationSendPeriodCheck(previousGetCode,QuickLoginActivity.this)) {
					stopTimer();
				} else {
					startTimer();
				}
			}
		}
	};

	/**
	 * Opens the main screen, then finishes this activity and every live activity the application
	 * tracks, skipping null or cleared references, and empties the list.
	 */
	private void jumpToMain(boolean refreshMainPage) {
		Intent intent = new Intent(QuickLoginActivity.this,
				HostFragmentActivity.class);
		if (refreshMainPage) {
			intent.putExtra("refresh_mainpage", true);
		}
		startActivity(intent);
		finish();
		// 销毁映射activity
		for (SoftReference<Activity> activityRef : KApplication.getSharedApplication().getActivities()) {
			if (activityRef != null) {
				Activity activity = activityRef.get();
				if (activity != null) {
					activity.finish();
				}
			}
		}
		KApplication.getSharedApplication().getActivities().clear();

	}

	/**
	 * Back from the header: from_page login_page returns to LoginActivity, passing channel only
	 * when the entry code was 16. Any other value, including a missing one, opens the main screen
	 * without refresh.
	 */
	private void jumpToFrom() {
		Intent data = getIntent();
		String fromPage = "";
		if (data != null) {
			fromPage = data.getStringExtra("from_page");
			if (null == fromPage || fromPage.isEmpty()) {
				fromPage = "main_page";
			}
		}
		if ("login_page".equals(fromPage)) {
			Intent intent = new Intent(this, LoginActivity.class);
			if (useChannel()) {
				intent.putExtra("channel", enterFromChannelCode);
			}
			startActivity(intent);
			finish();
		} else {
			jumpToMain(false);
		}
	}

	/**
	 * Each getter throws on a missing key and keeps the values read before it; for example, a
	 * present mobile with no userPwd gives that mobile, "" and -1.
	 */
	private LoginUser getLoginUser(JSONObject userJson) {
		String mobile = "", password = "";
		int id=-1;
		try {
			mobile = userJson.getJSONObject("regInfo").getString("mobile");
			password = userJson.getJSONObject("regInfo").getString("userPwd");
			id = userJson.getJSONObject("regInfo").getInt("myId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LoginUser mCurUser = new LoginUser();
		mCurUser.user_name = mobile;
		mCurUser.user_password = password;
		mCurUser._id = id;
		return mCurUser;
	}
	/**
	 * Writes each entry into the regInfo object inside the application's login JSON, overwriting
	 * keys that exist; a missing regInfo is caught and printed.
	 */
	private void updateUserInfo(HashMap<String, String> params,
			boolean refreshMainPage) {
		if (params == null)
			return;
		JSONObject curUserInfo = KApplication.getSharedApplication()
				.getLoginUser();
		System.out.println("curUserInfo:" + curUserInfo);
		if (curUserInfo == null)
			return;
		try {
			JSONObject regInfo = curUserInfo.getJSONObject("regInfo");
			for (String key : params.keySet()) {
				regInfo.put(key, params.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getDataAndJump() {
		startServiceList();
		jumpToMain(true);
	}

	/**
	 * Fetches the QQ profile with the user's access token and openid. When ret is 0, it stores the
	 * profile, saves it to preferences and posts the raw profile to editThirdPartyUser with the
	 * server token. It copies nickname and figureurl_qq_1 into mCurUser, then posts 5014 on upload
	 * success and 5015 otherwise; a nonzero ret also posts 5015.
	 */
	private void getQQUserInfo(final LoginUser mCurUser) {
		if (!NetUtils.getNetworkIsAvailable(this))
			return;
		try {
			showProgress(getResources().getString(R.string.logining_msg));
			new Thread() {

				@Override
				public void run() {
					try {
						String url = K.Constants.GET_QQ_USERINFO
								+ "access_token=" + mCurUser.access_token
								+ "&oauth_consumer_key=YOUR_QQ_APP_ID" + "&openid="
								+ mCurUser.openId;
						String response = NetUtils
								.getDetail(url);
						// An empty response returns without posting any message.
						if (TextUtils.isEmpty(response)) {
							return;
						}
						CommonActivity.writeCache(response.toString(),"QQ_user_detail.json");
						JSONObject jsonObj = null;

						jsonObj = new JSONObject(response);
						int ret = -1;
						ret = jsonObj.getInt("ret");

						if (ret == 0) {
							KApplication.getSharedApplication()
									.setQQLoginUser(jsonObj);

							// 写入sharepreference
							SharedPreferencesUtil
									.saveQQLoginUserInfo(QuickLoginActivity.this);

							HashMap<String, String> params = new HashMap<String, String>();
							params.put("userInfo", response);
							// 发送到服务器端
							JSONObject resInfo = LoginUtil.postThirdPartyUser(
									editThirdPartyUser + "?token="
											+ mCurUser.token, params);
							Message msg = new Message();
							mCurUser.user_name = jsonObj.getString("nickname");
							mCurUser.headUrl = jsonObj.getString("figureurl_qq_1");
							mCurUser.openId = mCurUser.openId;
							if (NetUtils.isSuccessful(resInfo)) {

								msg.obj = mCurUser;
								msg.what = 5014;
							} else {
								msg.obj = "上传用户基本信息失败";
								msg.what = 5015;
							}
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.obj = "上传用户基本信息失败";
							msg.what = 5015;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 手机号登陆
	private void autoLogin(final LoginUser mCurUser) {
		showProgress(getResources().getString(R.string.logining_msg));
		AnalyticsFactory.getAnalyser().onEvent(QuickLoginActivity.this,
				KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserLogin));
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("userName", mCurUser.user_name);
				postParams.put("password", mCurUser.user_password);
				postParams.put("deviceToken", getDevicetoken());
				JSONObject resInfo = LoginUtil.login(loginUrl, postParams);
				Message msg = new Message();
				msg.obj = resInfo;
				if (NetUtils.isSuccessful((JSONObject) resInfo)) {
					msg.what = 5003;
				} else {
					msg.what = 5004;
				}
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Fills the mobile into the SMS URL and posts 2102 first so the button shows the sending text.
	 * It then requests the code and posts 2100 with the sent-text id or 2101 with the failed-text
	 * id.
	 */
	private void sendVerifyCode(final String mobile) {
		new Thread() {
			@Override
			public void run() {
				String reqUrl = smsRegUrl.replace("{mobile}", mobile);
				KLog.d("dataUrl", reqUrl);
				// Stays null when getContent throws, and the null value is then checked by
				// isSuccessful.
				JSONObject response = null;
				try {
					Message msg = mHandler.obtainMessage();
					msg.what = 2102;
					msg.arg1 = R.string.k_auth_act_register_btn_verify_sending;
					mHandler.sendMessage(msg);
					btn_verify_obtain.setClickable(false);
					response = NetUtils.getContent(reqUrl);
				} catch (Exception e) {
					btn_verify_obtain.setClickable(true);
					e.printStackTrace();
				}
				Message msg = mHandler.obtainMessage();
				msg.obj = response;
				boolean isSuccessful = NetUtils.isSuccessful((JSONObject) response);

				if (isSuccessful) {
					msg.what = 2100;
					msg.arg1 = R.string.k_auth_act_register_btn_verify_sended;
				} else {
					msg.what = 2101;
					btn_verify_obtain.setClickable(true);
					msg.arg1 = R.string.k_auth_act_register_btn_verify_failed;
				}
				mHandler.sendMessage(msg);
			}

		}.start();
	}

	// 禁止点击验证码的控制 ，注意已经在主线程
	private void startTimer() {
		Message delayMsg= mHandler.obtainMessage(9001);
		mHandler.sendMessageDelayed(delayMsg, TIME_INTERVAL);
		String message = AuthValidCheckHelper.verificationSendPeriodCheckWithTotalSecondMsg(previousGetCode, this);
		act_reg_blankRel.setVisibility(View.VISIBLE);
		k_auth_act_login_timer_tips.setText(message);
		btn_verify_obtain.setClickable(false);
		btn_verify_obtain.setBackgroundColor(Color.parseColor("#DBD7E2"));
	}

	/**
	 * Cancels the pending tick, restores the button and hides the tip. Resetting previousGetCode
	 * to -1 means the next period check sees no earlier send in memory.
	 */
	private void stopTimer(){
		mHandler.removeMessages(9001);
		btn_verify_obtain.setText(getResources().getString(R.string.k_auth_act_register_tip_resend));
		btn_verify_obtain.setClickable(true);
		act_reg_blankRel.setVisibility(View.GONE);
		btn_verify_obtain.setBackgroundResource(R.drawable.btn_pressed_bg);
		previousGetCode = -1;
	}

	protected void showPostingDialog() {
		showProgress(getResources().getString(R.string.registing_msg));
	}

	/**
	 * 检测网络是否可用
	 */
	private boolean checkNetWork() {

		// Shows a long toast when there is no network, so callers only need to return on false.
		boolean networkIsAvailable = NetUtils.getNetworkIsAvailable(this);
		if (!networkIsAvailable) {
			Toast.makeText(this, R.string.neterror, Toast.LENGTH_LONG).show();
		}
		return networkIsAvailable;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so onResume and jumpToFrom read the newest extras.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		Intent data = getIntent();
		if (data != null) {
			// Refreshed on every resume, defaulting to 0 when the extra is absent.
			enterFromChannelCode = data.getIntExtra("channel", 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen ends the countdown and clears previousGetCode.
		stopTimer();
	}

	/**
	 * Set by the first exit request and cleared by message -1 five seconds later.
	 */
	private boolean willExit = false;

	/**
	 * Two-step exit: the first call shows a toast; a second call within 5 seconds finishes the
	 * activity and ends the process with System.exit(0).
	 */
	private void handleExit() {
		if(!willExit){
			Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_SHORT).show();
			willExit = true;
			mHandler.sendEmptyMessageDelayed(-1, 5000);
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With channel 23 and no login, every key, including back, is consumed and has no effect.
		if (channelCode == 23 && (!KApplication.getSharedApplication().isLogin())) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
