/*
 * Runs the login screen. It fills the phone and password fields from a stored user, picks the
 * normal form or the channel-16 form, and starts one of several login paths from onClick. The
 * password and QQ paths call the server on a background thread and post the reply to mHander under
 * a what code: 5003/5004 for password, 5012/5013 for QQ, and 5014/5015 for the QQ profile upload.
 * mHander then applies the result on the main thread. The nowUser field carries the user through
 * these steps; successful paths store it in SharedPreferencesUtil and KApplication before opening
 * the main screen or the mobile-binding screen. The channelCode field decides which form, checks
 * and request parameters apply.
 */
package com.talmelia.auth;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.activities.LaunchTipActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.base.K;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.channel.Channel;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.utils.KUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.permission.Action;
import com.permission.AndPermission;
import com.permission.Permission;
import com.permission.RuntimeRationale;
import com.permission.Setting;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class LoginActivity extends CommonActivity implements View.OnClickListener {

	private EditText et_login_mobile;
	private EditText et_login_password;
	private String from_page;
	private View im_header_return;
	private View btn_find_password;
	private View btn_register;
	/**
	 * The three endpoint URLs are null until initResources runs in onCreate, so no login request
	 * can be built before that.
	 */
	private String loginUrl = null;
	private String qqUserLoginUrl = null;
	private String editThirdPartyUser = null;
	private int comeFrom = -1;
	/**
	 * The user being logged in, shared by the click handlers, the QQ listener and mHander. Each
	 * password login replaces it with a new LoginUser, while the QQ path fills it in place.
	 */
	private LoginUser nowUser = null;
	/**
	 * Set from the "isFirst" extra on every onResume. It decides whether jumpToMain opens the
	 * launch tip screen, and it is passed on to the mobile-binding screen.
	 */
	private boolean isFirstOpen;
	private TextView tv_title;
	private LinearLayout k_auth_act_login_btn_qq_login;
	private LinearLayout k_auth_act_login_btn_weixin_login;
	private LinearLayout k_auth_act_login_btn_weibo_login;
	private LinearLayout k_login_third_party;
	private LinearLayout k_login_channel;
	private LinearLayout k_auth_act_login_btn_looyu_login;
	private LinearLayout k_auth_act_login_btn_more_login;
	private LinearLayout k_auth_act_login_btn_kang_login;
	private ImageView k_login_switch_more;
	private ImageView k_login_switch_kang;
	private View k_login_switch_more_selected;
	private View k_login_switch_kang_selected;
	private String dialogName;
	private String tips;
	private String QQaction;
	/**
	 * The values 0 and -1 are what jumpToMain forwards as "tabIndex" and "tabSubIndex" to
	 * HostFragmentActivity.
	 */
	private int tabIndex = 0;
	private int tabSubIndex = -1;
	/**
	 * Read from ChannelUtil in onCreate and set to 16 or 0 by the two switch buttons. 16 selects
	 * the free-text user-name form (see useLooyuMore), and 23 restricts password login to numbers
	 * matched by isUnicomMobile and hides both login panels.
	 */
	private int channelCode;
	private Tencent mTencent;
	public Context context;
	/**
	 * Armed by the first press in handleExit and cleared by the -1 message five seconds later, so
	 * only a second press within that window exits.
	 */
	private boolean willExit = false;
	private View k_header_layout_confirm;
	private View k_header_layout_cancel;
	private Button k_header_btn_confirm;
	private Button k_header_btn_cancel;

	public LoginActivity() {
	}

	/**
	 * The order matters: channelCode must be set before initViews, because the permission callback
	 * there asks useLooyuMore. changeLoginTip must run after initViews, because it touches the
	 * views found there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_auth_login_v2_4);
		this.context = this;
		this.channelCode = ChannelUtil.getChannelCode(this);
		initViews();
		initResources();
		Intent intent = getIntent();
		if (intent != null) {
			String verify_path = intent
					.getStringExtra("from_page_qualified_class_name");
			// Makes sure the intent always carries a from_page_qualified_class_name, defaulting to
			// MyProfileActivity. The value is written into getIntent() itself, so later reads of
			// the activity's intent see it.
			if (verify_path == null || TextUtils.isEmpty(verify_path)) {
				getIntent()
						.putExtra("from_page_qualified_class_name",
								MyProfileActivity.class.getName());
			}
		}
		changeLoginTip();

	}
	
	
	/** 
	* 绘制界面 
	*/ 
	private void initViews() {
		// Looks up every view the other methods use. The header's confirm slot is turned into a
		// register entry, and click listeners are attached. It then prefills the credential fields
		// from the stored user or, failing that, from the device's phone number.
		tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		tv_title.setText("登录");
		tv_title.setVisibility(View.VISIBLE);
		et_login_mobile = (EditText) findViewById(R.id.k_auth_act_login_et_mobile);
		et_login_password = (EditText) findViewById(R.id.k_auth_act_login_et_password);
		im_header_return = findViewById(R.id.k_header_iv_return);
		k_header_layout_confirm  = this.findViewById(R.id.k_header_layout_confirm);
		k_header_layout_cancel  = this.findViewById(R.id.k_header_layout_cancel);
		k_header_btn_confirm  = (Button) this.findViewById(R.id.k_header_btn_confirm);
		k_header_btn_cancel  = (Button) this.findViewById(R.id.k_header_btn_cancel);
		// The header confirm layout is shown and labelled as register; onClick treats its id the
		// same as the register button.
		if (k_header_btn_confirm != null) {
			k_header_layout_confirm.setVisibility(View.VISIBLE);
			k_header_btn_confirm.setText("注册");
		}
		
		
		btn_find_password = findViewById(R.id.k_auth_act_login_btn_find_password);
		btn_register = findViewById(R.id.k_auth_act_login_btn_register);
		k_auth_act_login_btn_qq_login = (LinearLayout) findViewById(R.id.k_auth_act_login_btn_qq_login);
		k_auth_act_login_btn_weixin_login = (LinearLayout) findViewById(R.id.k_auth_act_login_btn_weixin_login);
		k_auth_act_login_btn_weibo_login = (LinearLayout) findViewById(R.id.k_auth_act_login_btn_weibo_login);
		k_login_third_party = (LinearLayout) findViewById(R.id.k_login_third_party);
		k_login_channel = (LinearLayout) findViewById(R.id.k_login_channel);
		k_auth_act_login_btn_more_login = (LinearLayout) findViewById(R.id.k_auth_act_login_btn_more_login);
		k_auth_act_login_btn_kang_login = (LinearLayout) findViewById(R.id.k_auth_act_login_btn_kang_login);
		k_login_switch_more = (ImageView) findViewById(R.id.k_login_switch_more);
		k_login_switch_kang = (ImageView) findViewById(R.id.k_login_switch_kang);
		k_login_switch_more_selected = findViewById(R.id.k_login_switch_more_selected);
		k_login_switch_kang_selected = findViewById(R.id.k_login_switch_kang_selected);
		
		
		
		// Any id missing from the inflated layout returns null and is skipped, so the layout may
		// leave out any of these buttons without a crash.
		int[] ids = new int[]{R.id.k_header_iv_return, R.id.k_header_btn_cancel, R.id.k_header_layout_confirm,
				R.id.k_auth_act_login_btn_login,
				R.id.k_auth_act_login_btn_find_password,
				R.id.k_auth_act_login_btn_register,
				R.id.k_auth_act_login_btn_qq_login,
				R.id.k_auth_act_login_btn_weixin_login,
				R.id.k_auth_act_login_btn_weibo_login,
				R.id.k_auth_act_login_btn_more_login,
				R.id.k_auth_act_login_btn_kang_login,
				R.id.k_auth_act_login_btn_looyu_login
				};
		for (int id : ids) {
			View view = findViewById(id);
			if (view != null) {
				view.setOnClickListener(this);
			}
		}

		// 检查本地已经存在的用户
		nowUser = SharedPreferencesUtil.getLoginUser(this);
		// Stored credentials are shown only when user_name passes LoginUtil.isMobile. A QQ user
		// saved by the 5012 branch with user_name set to a real name, or to "", gets empty fields
		// instead.
		if (nowUser != null) {
			if (nowUser.user_name != null && !TextUtils.isEmpty(nowUser.user_name) &&
					LoginUtil.isMobile(nowUser.user_name)) {
				et_login_mobile.setText(nowUser.user_name);
				et_login_password.setText(nowUser.user_password);
			}else{
				et_login_mobile.setText("");
				et_login_password.setText("");
			}
		} else {
			// With no stored user, an empty LoginUser stands in and READ_PHONE_STATE is requested.
			// When it is granted, the device number is put in the field unless the channel-16 form
			// is active, since that form expects a user name rather than a phone number.
			nowUser = new LoginUser();
			// 配置权限
			AndPermission.with(this)
					.runtime()// 指定运行时权限
					.permission(Manifest.permission.READ_PHONE_STATE)// 申请权限
					// 拒绝后的提示
					.rationale(new RuntimeRationale())
					// 授权后读取本机号码
					.onGranted(new Action<List<String>>() {
						@Override
						public void onAction(List<String> data) {
							String phoneNumber = getPhoneNum();
							if (phoneNumber != null
									&& phoneNumber.length() > 0
									&& !useLooyuMore()) {
								et_login_mobile.setText(phoneNumber);
								if (phoneNumber != null
										&& phoneNumber.length() > 0) {
									et_login_mobile.setText(phoneNumber);
								}
							}
						}
					})
					// 拒绝
					.onDenied(new Action<List<String>>() {
						@Override
						public void onAction(@NonNull List<String> permissions) {
							// 用户拒绝权限, 并且不再提示
							if (AndPermission.hasAlwaysDeniedPermission(
									LoginActivity.this, permissions)) {
								showSettingDialog(LoginActivity.this,
										permissions);
							}
						}
					}).start();
		}
		
	 
		// Moves the cursor to the end of any prefilled number. The permission callback above fires
		// later, so this step acts on the stored-user text.
		CharSequence text = et_login_mobile.getText();
		if (text instanceof Spannable) {
			Spannable spText = (Spannable) text;
			Selection.setSelection(spText, text.length());
		}
	}



	/**
	 * Each resource string is a format template that takes the server base URL from NetUtils as
	 * its single argument.
	 */
	private void initResources() {

		String URL_str = NetUtils.getServerUrl(this);
		loginUrl = String.format(getResources().getString(R.string.user_login_url), URL_str);
		qqUserLoginUrl = String.format(getResources().getString(R.string.qquser_login_url), URL_str);
		editThirdPartyUser = String.format(getResources().getString(R.string.editThirdPartyUser), URL_str);
	}

	/**
	 * Asks for the PHONE permission group and returns whatever LoginUtil reads through the
	 * application context.
	 */
	private String getPhoneNum() {
		requestPermission(Permission.Group.PHONE);  
		return LoginUtil.getPhoneNum(getApplicationContext());
	}

	/**
	 * A grant needs no action here. Only permissions the user has denied permanently are passed to
	 * showSettingDialog.
	 */
	private void requestPermission(String... permissions) {
		AndPermission.with(this)
				.runtime()// 指定运行时权限
				.permission(permissions)// 申请多个权限
				// 拒绝后的提示
				.rationale(new RuntimeRationale())
				// 执行
				.onGranted(new Action<List<String>>() {
					@Override
					public void onAction(List<String> permissions) {
						// 权限申请成功，无需处理
					}
				}).onDenied(new Action<List<String>>() {
					@Override
					public void onAction(@NonNull List<String> permissions) {
						// 用户拒绝权限, 并且不再提示
						if (AndPermission.hasAlwaysDeniedPermission(
								LoginActivity.this, permissions)) {
							showSettingDialog(LoginActivity.this, permissions);
						}
					}
				}).start();
	}

	/**
	 * Opens the app's permission settings through AndPermission and shows message_setting_comeback
	 * when the user returns to this screen.
	 */
	private void setPermission() {
		AndPermission.with(this)
				.runtime()
				.setting()
				.onComeback(new Setting.Action() {
					@Override
					public void onAction() {
						// 用户从设置回来
						Toast.makeText(LoginActivity.this,
								R.string.message_setting_comeback,
								Toast.LENGTH_SHORT).show();
					}
				}).start();
	}

	/**
	 * Supplies no cache file names to CommonActivity.
	 */
	@Override
	public String[] getCacheFile() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// A single dispatcher for every id registered in initViews; ids not matched below are
		// ignored.
		int viewId = v.getId();
		if (viewId == R.id.k_auth_act_login_btn_login) { // 登录
			// Login stops here with a toast when there is no network. The keyboard is then hidden
			// before either login routine runs.
			if(!checkNetWork())
				return;
			InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			if(useLooyuMore()){
				doLooyuMoreLogin();
			}else
				doNormalLogin();
		} else if (viewId == R.id.k_auth_act_login_btn_register
				|| viewId == R.id.k_header_layout_confirm) { // 注册
			
			// Registration gets from_page "login_page" and, in channel-16 mode, the channel code.
			// Login finishes, so going back from registration does not return here.
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("from_page", "login_page");
			if (useLooyuMore()) {
				intent.putExtra("channel", this.channelCode);
			}
			startActivity(intent);
			finish();
		} else if (viewId == R.id.k_auth_act_login_btn_qq_login){//QQ登陆
			   if(!checkNetWork())
				       return;

			   // A Tencent instance is created on each QQ click; qqLogin needs it to be non-null
			   // before it starts.
			   mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
			    mTencent.isSupportSSOLogin(this);

			   qqLogin((Activity) context);
			   
		} else if(viewId == R.id.k_header_iv_return) {
			onBackPressed();
		} else if (viewId == R.id.k_auth_act_login_btn_find_password) {// 找回密码
			Intent intent = new Intent(this, PasswordFinderActivity.class);
			intent.putExtra("from_page", "login_page");
			if(useLooyuMore()){
				intent.putExtra("channel", this.channelCode);
			}
			startActivity(intent);
		} else if (viewId == R.id.k_auth_act_login_btn_weibo_login) {// 微博登录，不做处理
			
		} else if (viewId == R.id.k_auth_act_login_btn_weixin_login) { // 微信登录
			// On WeChat success, the fields are cleared and nowUser is replaced by the login info
			// KApplication now holds. The user goes to mobile binding unless bindedMobile passes
			// LoginUtil.isMobile, and to the main screen otherwise.
			new WeiXinAuth(
					(Activity) context,
					ThirdPartyAuth.AUTH_TYPE_LOGIN,
					new ThirdPartyAuth.IAuthListener() {

						@Override
						public void onSuccess() {
							et_login_mobile.setText("");
							et_login_password.setText("");
							startServiceList();
							nowUser = KApplication.getSharedApplication().getLoginInfo();
							KLog.p("当前登录用户:"+String.valueOf(nowUser));
							KLog.p("当前绑定手机号:"+nowUser.bindedMobile);
							if(TextUtils.isEmpty(nowUser.bindedMobile) || !LoginUtil.isMobile(nowUser.bindedMobile)){
								startBindMobileActivity();
							}else {
								jumpToMain(true);
							}
							KUtil.showToast(LoginActivity.this, "微信登录成功!");
						}

						@Override
						public void onFail(ThirdPartyAuth.AuthState state) {
							KUtil.showToast(LoginActivity.this, "微信登录失败!");
						}
					}
			).auth();
		

		} else if (viewId == R.id.k_auth_act_login_btn_more_login) {
			// The two switch buttons only change channelCode and redraw the form, so the next
			// login click uses the new mode and its checks.
			channelCode = 16;
			switchChannelTip();
		} else if (viewId == R.id.k_auth_act_login_btn_kang_login) {
			channelCode = 0;
			switchChannelTip();
		} else if (viewId == R.id.k_auth_act_login_btn_looyu_login) {
			startActivity(new Intent(this, LooyuLoginActivity.class));
		}
	}

	/**
	 * 调用qq授权登陆
	 */
	private void qqLogin(Activity activity) {
		  // Logging out first clears any earlier QQ session, so the login call with scope "all"
		  // normally opens authorization. The result comes back through onActivityResult into
		  // loginListener.
		  mTencent.logout(this);
		if(mTencent!=null&&!mTencent.isSessionValid()){
			mTencent.login(activity, "all", this.loginListener);
		}else{
			mTencent.logout(this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("onActivityResult", "-->onActivityResult "+requestCode + " resultCode=" + resultCode);
		// Results with these two request codes are handed to the Tencent SDK so that they reach
		// loginListener. Every result is also passed to UMShareAPI and then to super.
		if (requestCode == 11101 || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		}
		
		UMShareAPI.get(this).onActivityResult( requestCode, resultCode, data);
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	

	/**
	 * Turns a QQ authorization with ret 0 into a server login. It caches the raw reply in
	 * QQ_login_user.json, marks nowUser with userType "40", copies openid and access_token, and
	 * calls QQLoginServer. A missing key throws JSONException, which is only printed, so the
	 * screen stays as it was.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject jsonObject) {
			super.doComplete(jsonObject);
			if (jsonObject != null) {
				try {
					int result = jsonObject.getInt("ret");
					 if (result == 0) {
						 writeCache(jsonObject.toString(), "QQ_login_user.json");
							if (nowUser == null) {
								nowUser = new LoginUser();
							}
						// 用QQ登录
						
							nowUser.userType = "40";
							nowUser.openId = jsonObject.getString("openid");
							nowUser.access_token = jsonObject.getString("access_token");// QQ返回的Token
							long expires_in = jsonObject.getLong("expires_in");
							// expires_in is in seconds and becomes an absolute time. For example,
							// 7776000 adds 7,776,000,000 ms to the current time, which is then
							// formatted with a hyphen between hour and minute ("HH-mm").
							long expires_time_long = System.currentTimeMillis() + (Long.parseLong(expires_in + "") * 1000);
							String expires_time = new SimpleDateFormat("yyyy-MM-dd HH-mm").format(new Date(expires_time_long));
							nowUser.expires_in = expires_time;
							QQLoginServer(nowUser);
					    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * QQ基类Ui监听器
	 */
	private class BaseUiListener implements IUiListener {

		/**
		 * Filters out null and empty responses before doComplete is called. The cast assumes the
		 * SDK passes a JSONObject. onCancel and onError do nothing, so a cancelled or failed QQ
		 * authorization leaves the screen unchanged with no message.
		 */
		@Override
		public void onComplete(Object response) {
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError e) {
		}

	}


	// 使用Qq登录
	private void QQLoginServer(final LoginUser mCurUser) {
		// Shows the progress dialog, which the 5012 or 5013 handler branch closes. The request is
		// then built and sent on a new thread, because LoginUtil.login blocks.
		if (NetUtils.getNetworkIsAvailable(this)) { // 检查网络连接状态
			showProgress(getResources().getString(R.string.logining_msg));
			AnalyticsFactory.getAnalyser().onEvent(LoginActivity.this, KangAnalyticsEventFactory.
					getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserLoginQQ));
			new Thread() {
				public void run() {
					HashMap<String, String> mapParams = new HashMap<String, String>();
					// Parameters sent: openid, userType and access_token from nowUser; the channel
					// code only in channel-16 mode; system "0"; clientId when a push client id is
					// stored; and otherVersion "1" or "0" for productId 2 or 4.
					mapParams.put("openid", mCurUser.openId);;
					mapParams.put("userType", mCurUser.userType);
					mapParams.put("access_token", mCurUser.access_token);
					KLog.p("QQ access_token 已获取");
					Channel channel = KApplication.getSharedApplication().getChannel();
					if(useLooyuMore()){
						mapParams.put("channel", String.valueOf(channel.code));
					}
					mapParams.put("system", "0");
					String clientId = SharedPreferencesUtil.getPushClientId(LoginActivity.this);
					if(clientId!=null && !clientId.isEmpty()){
						mapParams.put("clientId", clientId);

					}
					
					if(channel.productId==2){
						// 如果是高血压管家客户端，需要设置标记
						mapParams.put("otherVersion", "1");
						KLog.p("使用高血压管家客户端登录");
					}
					if(channel.productId==4){
						// 如果是低血压管家客户端，需要设置标记
						mapParams.put("otherVersion", "0");
						KLog.p("使用低血压管家客户端登录");
					}
					
					// NetUtils.isSuccessful decides between 5012 and 5013. Either way, the whole
					// JSON reply travels in msg.obj to the main-thread handler.
					JSONObject result = LoginUtil.login(qqUserLoginUrl,mapParams);
					Message msg = new Message();
					msg.obj = result;
					if (NetUtils.isSuccessful(result)) {
						msg.what = 5012;
					} else {
						msg.what = 5013;
					}
					mHander.sendMessage(msg);
				}
			}.start();
		}

	}

	
	/**
	 * Password login with the same shape as QQLoginServer. It shows progress and sends userName,
	 * password, deviceToken, the optional channel, clientId and otherVersion from a worker thread,
	 * then posts 5003 on success or 5004 on failure. When offline it only shows the neterror
	 * toast.
	 */
	private void loginServer(final LoginUser mCurUser) {
		if (NetUtils.getNetworkIsAvailable(this)) { // 检查网络连接状态
			showProgress(getResources().getString(R.string.logining_msg));
			AnalyticsFactory.getAnalyser().onEvent(LoginActivity.this, KangAnalyticsEventFactory.
					getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserLogin));
			new Thread() {
				public void run() {
					
					HashMap<String, String> mapParams = new HashMap<String, String>();
					mapParams.put("userName", mCurUser.user_name);
					mapParams.put("password", mCurUser.user_password);
					mapParams.put("deviceToken", getDevicetoken());
					Channel channel = KApplication.getSharedApplication().getChannel();
					if(useLooyuMore()){
						mapParams.put("channel", String.valueOf(channel.code));
					}
					mapParams.put("system", "0");
					String clientId = SharedPreferencesUtil.getPushClientId(LoginActivity.this);
					if(clientId!=null && !clientId.isEmpty()){
						mapParams.put("clientId", clientId);
					}
					
					if(channel.productId==2){
						// 如果是高血压管家客户端，需要设置标记
						mapParams.put("otherVersion", "1");
						KLog.p("使用高血压管家客户端登录");
					}
					if(channel.productId==4){
						// 如果是低血压管家客户端，需要设置标记
						mapParams.put("otherVersion", "0");
						KLog.p("使用低血压管家客户端登录");
					}
					
					JSONObject result = LoginUtil.login(loginUrl,mapParams);
					Message msg = new Message();
					msg.obj = result;
					if (NetUtils.isSuccessful(result)) {
						msg.what = 5003;
					} else {
						msg.what = 5004;
					}
					mHander.sendMessage(msg);
				}
			}.start();
		} else {
			Toast.makeText(this, R.string.neterror, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Validates the phone form before loginServer. The password is lowercased first, so "AbC123"
	 * is sent as "abc123".
	 */
	private void doNormalLogin() {
			String mobileStr = "" + et_login_mobile.getText();
			String psdStr = ("" + et_login_password.getText()).toLowerCase();
			if (mobileStr == null || "".equals(mobileStr) || psdStr == null
					|| "".equals(psdStr)) {
				Toast.makeText(this, R.string.moble_password_isnotnull,
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Only the length is checked here; digits come from the numeric input type set in
			// changeLoginTip. For example, "1380013800" (10 characters) is rejected with a toast.
			if(mobileStr.length() !=11 ){
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			// 检查是否是联通卡用户登录
			if(channelCode == 23 && !isUnicomMobile(mobileStr)){
				Toast.makeText(this, "必须使用联通手机号码登录", Toast.LENGTH_LONG).show();
				return;
			}
			KLog.v("LoginActivity", "使用示例用户登录");
			nowUser = new LoginUser(mobileStr, psdStr, 1);
			loginServer(nowUser);
			
			
	}
	
	/**
	 * 是否是联通号码
	 * @param mobileStr
	 * @return
	 */
	private boolean isUnicomMobile(String mobileStr){
		// Matches exactly 11 digits: a 1, then 30–32, 55–56, 85–86, 45 or 76, then 8 more digits.
		// "13012345678" matches, and so does "17612345678".
		Pattern p = Pattern.compile("^1(3[0-2]|5[56]|8[56]|4[5]|7[6])\\d{8}$");
		Matcher m = p.matcher(mobileStr);
		return m.matches();
	}
	
	/**
	 * 登录
	 */
	private void doLooyuMoreLogin() {
		// Falls back to the phone form when the mode is not channel 16. Otherwise it needs only a
		// non-empty user name and password, with no length or prefix check, and lowercases the
		// password the same way.
		if(!useLooyuMore()){
			doNormalLogin();
		}else{
			
			KLog.v("LoginActivity", "使用渠道用户登录:"+this.channelCode);
			String userName = ""+et_login_mobile.getText();
			String userPwd = (""+et_login_password.getText()).toLowerCase();
			if(userName.isEmpty() || userPwd.isEmpty()){
				Toast.makeText(this, "请输入正确的用户名和密码", Toast.LENGTH_SHORT).show();
				return;
			}
			nowUser = new LoginUser(userName, userPwd, 1);
			loginServer(nowUser);
		}
	}
	
	
	/**  
	* 根据当前渠道更换登录提示 
	*/ 
	private void changeLoginTip() {

		// Draws the form for the mode at startup. Channel 16 gets a text field with the channel
		// hint, has its text cleared, hides find-password and the header register, and shows the
		// channel panel in place of the third-party panel. Any other mode restores the numeric
		// field and the third-party panel.
		if(this.useLooyuMore()){ // 显示渠道登录，隐藏第三方登录
			
			if(et_login_mobile!=null){
				et_login_mobile.setHint(getLooyuMoreHint());
				et_login_mobile.setText("");
				et_login_mobile.setInputType(InputType.TYPE_CLASS_TEXT);
				btn_find_password.setVisibility(View.INVISIBLE);
				k_header_layout_confirm.setVisibility(View.INVISIBLE);
			}
			k_login_third_party.setVisibility(View.GONE);
			k_login_channel.setVisibility(View.VISIBLE);
		}else{ // 隐藏渠道登录，显示第三方登录
			et_login_mobile.setHint(getNormalHint());
			btn_find_password.setVisibility(View.VISIBLE);
			et_login_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
			k_login_third_party.setVisibility(View.VISIBLE);
			k_login_channel.setVisibility(View.GONE);
			k_header_layout_confirm.setVisibility(View.VISIBLE);
		}
		
		// Bit 0 of the product id turns both panels on or off, as does channel 23. For example,
		// product id 2 (binary 10) gives 2 & 1 = 0 and hides both panels, while 3 keeps them as
		// set above.
		if((ChannelUtil.getProductID(context) & 1) ==0 // 去掉普通版本,则不显示三方平台登录
				|| channelCode == 23  // 隐藏掉联通渠道入口
				){
			k_login_third_party.setVisibility(View.GONE);
			k_login_channel.setVisibility(View.GONE);
			
		}
		
	}
	
	/**
	 * Runs after a switch button is pressed or on resume. It differs from changeLoginTip in two
	 * ways: it marks the chosen switch icon and its indicator, and in normal mode it keeps the
	 * channel panel visible and the third-party panel hidden, so the switch stays reachable.
	 */
	private void switchChannelTip() {

		if(this.useLooyuMore()){ // 显示渠道登录，隐藏第三方登录
			
			if(et_login_mobile!=null){
				et_login_mobile.setHint(getLooyuMoreHint());
				et_login_mobile.setText("");
				et_login_mobile.setInputType(InputType.TYPE_CLASS_TEXT);
				btn_find_password.setVisibility(View.INVISIBLE);
				k_header_layout_confirm.setVisibility(View.INVISIBLE);
			}
			k_login_third_party.setVisibility(View.GONE);
			k_login_channel.setVisibility(View.VISIBLE);
			
			k_login_switch_more.setSelected(true);
			k_login_switch_kang.setSelected(false);
			k_login_switch_more_selected.setVisibility(View.VISIBLE);
			k_login_switch_kang_selected.setVisibility(View.GONE);
		}else{ // 普通用户登录
			et_login_mobile.setHint(getNormalHint());
			btn_find_password.setVisibility(View.VISIBLE);
			et_login_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
			k_login_third_party.setVisibility(View.GONE);
			k_login_channel.setVisibility(View.VISIBLE);
			k_header_layout_confirm.setVisibility(View.VISIBLE);
			
			k_login_switch_more.setSelected(false);
			k_login_switch_kang.setSelected(true);
			k_login_switch_more_selected.setVisibility(View.GONE);
			k_login_switch_kang_selected.setVisibility(View.VISIBLE);
		}
		
		if((ChannelUtil.getProductID(context) & 1) ==0 // 去掉普通版本,则不显示三方平台登录
				|| channelCode == 23  // 隐藏掉联通渠道入口
				){
			k_login_third_party.setVisibility(View.GONE);
			k_login_channel.setVisibility(View.GONE);
		}
		
	}

	
	/**
	 * Hint for the phone form, used by both form-drawing methods.
	 */
	private String getNormalHint(){
		return getResources().getString(R.string.k_auth_userName);
	}
	
	/**
	 * Only channel 16 has a hint of its own; any other code gets an empty hint.
	 */
	private String getLooyuMoreHint(){
		
		if(this.channelCode == 16){
			return getResources().getString(R.string.k_auth_act_login_looyu_user);
		}
		return "";
	}
	
	/**
	 * The single test for the alternate mode; every mode-dependent branch in this activity goes
	 * through it.
	 */
	private boolean useLooyuMore(){
		return this.channelCode == 16;
	}

	

	/* 登录成功 跳转到主页面 */
	private void jumpToMain(boolean isRefresh) {
		// On first open, the launch flag is saved as false and LaunchTipActivity opens, leaving
		// other activities alone. Otherwise every activity KApplication tracks is finished,
		// skipping references already cleared. The list is emptied so it holds no finished
		// activities, and HostFragmentActivity starts with the refresh flag and tab indices.
		if (isFirstOpen) {
			SharedPreferencesUtil.saveLaunchState(LoginActivity.this, false);
			Intent intent = new Intent(LoginActivity.this, LaunchTipActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(LoginActivity.this, HostFragmentActivity.class);
			if (isRefresh) {
				intent.putExtra("refresh_mainpage", true);
			}
			intent.putExtra("tabIndex", tabIndex);
			intent.putExtra("tabSubIndex", tabSubIndex);
			for (SoftReference<Activity> activity : KApplication.getSharedApplication().getActivities()) {
				if (activity != null) {
					Activity a = activity.get();
					if (a != null) {
						a.finish();
					}
				}
			}
			

			KApplication.getSharedApplication().getActivities().clear();
					
			startActivity(intent);
			finish();
			
		}
	}

	/* 输出当前 token */
	public void startSyncFriendsMeb() {
		// Only writes the current token from getToken to the log.
		KLog.print("LoginActivity token  data" + getToken());
	}

	/**
	 * Passes isFirstOpen as "isFirst" and finishes login, so leaving the binding screen does not
	 * return here.
	 */
	private void startBindMobileActivity() {
		Intent intent = new Intent(LoginActivity.this,ThirdBindMobileActivity.class);
		intent.putExtra("isFirst",isFirstOpen);
		startActivity(intent);
		finish();
	}

	/**
	 * Merges each entry of data into the "regInfo" object of the login JSON held by KApplication,
	 * refills the stored LoginUser from that JSON, and rewrites login_user.json. A missing regInfo
	 * throws JSONException, which is caught, so the cache is left as it was.
	 */
	private void updateUserInfo(HashMap<String, String> data, boolean isAsyn) {
		if (data == null) {
			return;
		}

		JSONObject curUserInfo = KApplication.getSharedApplication().getLoginUser();
		KLog.p("curUserInfo:"+curUserInfo);
		if (curUserInfo != null) {
			try {
				JSONObject json = curUserInfo.getJSONObject("regInfo");
				for (String key : data.keySet()) {
					json.put(key, data.get(key));
				}
				LoginUser loginUser = KApplication.getSharedApplication().getLoginInfo();
				if (loginUser != null) {
					loginUser.fillUser(curUserInfo, false);
				}
				writeCache(curUserInfo.toString(), "login_user.json");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/* 处理退出 */
	private void handleExit() {
		// The first call shows confirm_exit and posts -1 after 5000 ms. A second call before that
		// message arrives finishes the activity and ends the process.
		if (!willExit) {
			Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_SHORT)
					.show();
			willExit = true;
			mHander.sendEmptyMessageDelayed(-1, 5 * 1000);
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * Created with the activity on the main thread, so every branch runs there and may touch
	 * views. The worker threads in QQLoginServer, loginServer and getQQUserInfo post their results
	 * here.
	 */
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			/* 普通用户登录成功处理 */
			if (msg.what == 5003) {
				// Password login success: it caches the reply, takes myId from regInfo as
				// nowUser._id, and sets KApplication.userType to 10. It then fills and persists
				// nowUser, publishes the reply and user to KApplication, marks the session as
				// logged in, starts services and opens the main screen.
				closeProgressDialog();
				JSONObject jsonRet = (JSONObject) msg.obj;
				if (jsonRet != null) {
					writeCache(jsonRet.toString(), "login_user.json");
					System.out.println("普通用户登录");

					try {

						JSONObject regInfo = jsonRet.getJSONObject("regInfo");
						if (regInfo != null) {
							nowUser._id = regInfo.optInt("myId");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				KApplication.userType = 10;
				if (nowUser != null) {
					nowUser.fillUser(jsonRet, false);
				}
				SharedPreferencesUtil.saveLoginUser(LoginActivity.this, nowUser);
				KApplication.getSharedApplication().setLoginUser(jsonRet);
				KApplication.getSharedApplication().setLoginInfo(nowUser);
				
				KApplication.getSharedApplication().setLogin(true);
				startServiceList();
				jumpToMain(true);
			} else if (msg.what == 5004) {
				closeProgressDialog();
				// Password login failure: userType returns to 0 and the server reply goes to
				// handleError with login_error.
				KApplication.userType = 0;
				JSONObject obj = (JSONObject) msg.obj;
				handleError(obj, R.string.login_error);
			}else if(msg.what==-1){
				// Ends the five-second exit window opened by handleExit.
				willExit = false;
			}

			else if (msg.what == 5012) { // 使用QQ登录成功
				// QQ server login success. Fields are cleared so QQ data is not mixed with typed
				// credentials. nowUser then takes the token, hasRegister and regInfo values.
				closeProgressDialog();
				et_login_mobile.setText("");
				et_login_password.setText("");
				JSONObject jsonRet = (JSONObject) msg.obj;
				if (jsonRet != null) {
					// 本地保存用户数据
					writeCache(jsonRet.toString(), "login_user.json");
					// 更新登录状态
					try {
						if (nowUser != null) {
							nowUser.fillUser(jsonRet, false);
						}
						String new_token = jsonRet.optString("token");
						int hasRegister = jsonRet.optInt("hasRegister");
					
						nowUser.token = new_token;
						// 判断是否注册（非第一次登录）
						nowUser.hasRegister = hasRegister;
						
						JSONObject regInfo = jsonRet.getJSONObject("regInfo");
						if (regInfo != null) {
							nowUser._id = regInfo.optInt("myId");
							nowUser.userType = regInfo.optInt("userType") + "";
							nowUser.openId = regInfo.optString("openId");
							String mobile = regInfo.optString("mobile");// 绑定手机号
							// A QQ user (userType "40") keeps real_name and userPwd as
							// credentials, or "" when real_name is blank. Other user types use the
							// bound mobile as user_name. For example, real_name "" leaves
							// user_name "", so the next initViews shows empty fields.
							if(nowUser.userType!=null && !nowUser.userType.equals("") && nowUser.userType.equals("40")){
								String real_name = regInfo.optString("real_name");
								String password = regInfo.optString("userPwd");
								if(real_name ==null || real_name.equals("")){
									nowUser.user_name = "";
									nowUser.user_password = "";
								}else{
									nowUser.user_name = real_name;
									nowUser.user_password = password;
								}
							}else{
								nowUser.user_name = mobile;
								nowUser.user_password = regInfo.optString("userPwd");
							}
						}
							
						SharedPreferencesUtil.saveLoginUser(LoginActivity.this, nowUser);
						KApplication.getSharedApplication().setLoginUser(jsonRet);
						KApplication.getSharedApplication().setLoginInfo(nowUser);
						KApplication.getSharedApplication().setLogin(true);
						KApplication.userType = 40;
						// 未注册时先获取并上传QQ用户信息
						if (nowUser.hasRegister == 0) {
							KApplication.getSharedApplication().setAllFriendsList(null);
							getQQUserInfo(nowUser);
						} else {
				
							startServiceList();
							SharedPreferencesUtil.deleteQQLoginUserInfo(LoginActivity.this);
							if(TextUtils.isEmpty(nowUser.bindedMobile) || !LoginUtil.isMobile(nowUser.bindedMobile)){
								startBindMobileActivity();
							}else {
								jumpToMain(true);
							}
							
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 5013) { // 使用QQ登录，登录失败
				// The QQ server login failed. The dialog from QQLoginServer closes and the reply
				// goes to handleError with qq_login_error.
				closeProgressDialog();
				handleError((JSONObject) msg.obj, R.string.qq_login_error);
			} else if (msg.what == 5014) { // 上传用户基本信息成功
				// The profile upload worked. The QQ nickname is stored as both bindedQQ and
				// real_name, along with the avatar URL and openId, through updateUserInfo. A new
				// QQ user then always goes to mobile binding.
				closeProgressDialog();
				final LoginUser mClientQQUser = (LoginUser) msg.obj;
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("bindedQQ", mClientQQUser.user_name);
				data.put("headimg", mClientQQUser.headUrl);
				data.put("real_name", mClientQQUser.user_name);
				data.put("bindedOpenId", mClientQQUser.openId);
				updateUserInfo(data, false);
				KApplication.getSharedApplication().setAllFriendsList(null);
				startServiceList();
				startBindMobileActivity();
			} else if (msg.what == 5015) { // 上传用户基本信息失败
				// The profile fetch or upload failed. clearApplicationState undoes the login state
				// that the 5012 branch had already set.
				closeProgressDialog();
				KUtil.showToast(LoginActivity.this,"QQ登录失败,请重试,");
				KApplication.getSharedApplication().clearApplicationState();
			}
		}
	};
	
	private void getQQUserInfo(final LoginUser  user){
		// Shows progress and, on a worker thread, fetches the QQ profile with the user's
		// access_token and openId. Any failure, including an empty reply, a non-zero ret or an
		// exception from a missing key, ends in 5015, so the dialog always closes. Nothing happens
		// when there is no network.
		if (NetUtils.getNetworkIsAvailable(this)) { 
			try {
				showProgress(getResources().getString(R.string.logining_msg));
				new Thread() {
					public void run() {
						try {
							String request_url = K.Constants.GET_QQ_USERINFO +
									"access_token=" + user.access_token + "&oauth_consumer_key=YOUR_QQ_APP_ID&openid=" + user.openId;
							String requestResult = NetUtils.getDetail(request_url);
							if (TextUtils.isEmpty(requestResult)) {
								mHander.sendEmptyMessage(5015);
								return;
							}
							writeCache(requestResult.toString(), "QQ_user_detail.json");
							JSONObject jsonRet = new JSONObject(requestResult);
							int result = jsonRet.getInt("ret");
							// QQ授权获取成功
							if (result == 0) {
								// With ret 0, the profile is stored in KApplication and
								// preferences and posted as "userInfo" to editThirdPartyUser with
								// the server token as a query parameter. nickname and
								// figureurl_qq_1 are copied onto the user before the result is
								// checked.
								KApplication.getSharedApplication().setQQLoginUser(jsonRet);
								SharedPreferencesUtil.saveQQLoginUserInfo(LoginActivity.this);
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("userInfo", requestResult);
								KLog.p("QQ用户信息:"+requestResult);
								JSONObject jo = LoginUtil.postThirdPartyUser( editThirdPartyUser +"?token="+user.token, params);
								Message msg = new Message();
								user.user_name = jsonRet.getString("nickname");
								user.headUrl = jsonRet.getString("figureurl_qq_1");
								if (NetUtils.isSuccessful(jo)) {
									msg.obj = user;
									msg.what = 5014;
								} else {
									msg.obj = "上传用户基本信息失败";
									msg.what = 5015;
								}
								mHander.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.obj = "上传用户基本信息失败";
								msg.what = 5015;
								mHander.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHander.sendEmptyMessage(5015);
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replacing the intent means the onResume that follows reads the extras of the newest launch,
	 * not the first one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reads all the launch extras again on every resume, so a relaunch through onNewIntent can
		// change isFirstOpen and the password-reset handling.
		Intent intent = getIntent();
		int comeFromPassword = 0;
		if (intent != null) {
			KLog.d("LoginActivity", "当前登录渠道:"+channelCode);
			from_page = intent
					.getStringExtra("from_page");
			isFirstOpen = intent.getBooleanExtra("isFirst", false);
			dialogName = intent.getStringExtra("dialogName");
			tips = intent.getStringExtra("tips");
			QQaction = intent.getStringExtra("QQaction");
			comeFromPassword = intent.getIntExtra("comeFromPassword", 0);
		}
		if (QQaction != null && !QQaction.isEmpty()
				&& QQaction.equals("login")) {
			int arrow = K.Constants.login;
		}
		// The build's channel, not the channelCode field, decides whether the switch is redrawn.
		// switchChannelTip then draws whichever mode the field currently holds.
		if(ChannelUtil.getChannelCode(this)==16){
			switchChannelTip();
		}
		
		// An extra of 1 clears the password field so the stored old password is not shown.
		if(comeFromPassword == 1){           // 从修改密码界面跳转过来
		   et_login_password.setText("");
		}
	}
	/**
	 * Adds nothing to the lifecycle beyond super.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	   /**
	    * Shows a long neterror toast when offline. The return value gates the password and QQ
	    * login clicks.
	    */
	   private boolean checkNetWork() {
			boolean isNetWorkOK = NetUtils.getNetworkIsAvailable(this);
			if (!isNetWorkOK) {
				Toast.makeText(this, R.string.neterror,Toast.LENGTH_LONG).show();
			}
			return isNetWorkOK;
		}


	/**
	 * Receives the permanently denied permission names from both permission requests in this
	 * activity.
	 */
	public void showSettingDialog(Context context, List<String> permissions) {
	}

}
