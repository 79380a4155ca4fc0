/*
 * Drives the account login screen. onCreate inflates the layout and wires the click listeners.
 * onResume hands the widgets to the module returned by KAuth.getInstance().getAuthModule, so it
 * can restyle them. A login button fills the session returned by clearSession and calls
 * loginServer. The module answers through callBack, which only posts messages; mHander turns those
 * into closing the progress dialog and either opening HostFragmentActivity or showing the error
 * text. Each getAuthModule call here passes the same callBack and this activity.
 */
package com.talmelia.auth2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.PasswordFinderActivity;
import com.talmelia.auth.QuickLoginActivity;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.utils.KUtil;
import com.talmelia.utils.NetUtils;

public class LoginActivity2 extends CommonActivity implements View.OnClickListener {

	private TextView k_header_tv_title;

	private EditText k_login_edit_mobile;
	private EditText k_login_edit_password;
	private View k_login_btn_return;
	private View k_login_btn_register;
	private Button k_auth_act_login_btn_find_password;
	private Button k_login_btn_login;

	private LinearLayout k_login_third_party;
	private LinearLayout k_btn_login_qq;
	private LinearLayout k_btn_login_weibo;
	private LinearLayout k_btn_login_weixin;

	/**
	 * Receives the login result from the auth module and only posts a message to mHander: 5003 on
	 * success, 5004 on error with the error as obj. The dialog and navigation work therefore runs
	 * in handleMessage, not on whatever thread calls back. Cancellation posts nothing.
	 */
	private KAuth.IAuthCallBack callBack = new KAuth.IAuthCallBack() {
		@Override
		public void onComplete(KAuth.Session session) {
			Message msg = new Message();
			msg.what = 5003;
			mHander.sendMessage(msg);
		}

		@Override
		public void onError(KAuth.AuthError error) {
			Message msg = new Message();
			msg.what = 5004;
			msg.obj = error;
			mHander.sendMessage(msg);
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * Exposes this activity's widgets to the module's changeViews in onResume. The getters read
	 * the fields, so they return null until initViews has run.
	 */
	KAuth.IAuthUI authUI = new KAuth.IAuthUI() {
		@Override
		public View getUserView() {
			return k_login_edit_mobile;
		}

		@Override
		public View getPasswordView() {
			return k_login_edit_password;
		}

		@Override
		public View getLoginButton() {
			return k_login_btn_login;
		}

		@Override
		public View getRegisterButton() {
			return k_login_btn_register;
		}

		@Override
		public View getFindPasswordButton() {
			return k_auth_act_login_btn_find_password;
		}

		@Override
		public ViewGroup getThirdPartyContainer() {
			return k_login_third_party;
		}
	};

	// =================================================================================
	// ==lifecycle
	// =================================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_auth_login_v2_4);
		initViews();
	}

	/**
	 * Must run after setContentView, because findViewById searches the inflated layout.
	 */
	private void initViews() {
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		k_header_tv_title.setText(getResources().getString(
				R.string.k_auth_act_login_tv_title));
		k_header_tv_title.setVisibility(View.VISIBLE);

		k_login_edit_mobile = ((EditText) findViewById(R.id.k_auth_act_login_et_mobile));
		k_login_edit_password = ((EditText) findViewById(R.id.k_auth_act_login_et_password));

		k_login_btn_return = findViewById(R.id.k_header_iv_return);
		k_login_btn_register = findViewById(R.id.k_auth_act_login_btn_register);

		k_auth_act_login_btn_find_password = ((Button) findViewById(R.id.k_auth_act_login_btn_find_password));

		k_login_btn_login = ((Button) findViewById(R.id.k_auth_act_login_btn_login));

		// 第三方登录信息
		k_login_third_party = ((LinearLayout) findViewById(R.id.k_login_third_party));
		k_btn_login_qq = ((LinearLayout) findViewById(R.id.k_auth_act_login_btn_qq_login));
		k_btn_login_weibo = ((LinearLayout) findViewById(R.id.k_auth_act_login_btn_weibo_login));
		k_btn_login_weixin = ((LinearLayout) findViewById(R.id.k_auth_act_login_btn_weixin_login));

		// Buttons that share the single onClick dispatcher below. An id missing from the layout
		// gives a null view and is skipped instead of throwing.
		int[] ids = new int[] { R.id.k_header_iv_return,
				R.id.k_auth_act_login_btn_register,
				R.id.k_auth_act_login_btn_find_password,
				R.id.k_auth_act_login_btn_login,
				R.id.k_auth_act_login_btn_qq_login,
				R.id.k_auth_act_login_btn_weibo_login,
				R.id.k_auth_act_login_btn_weixin_login };

		for (int id : ids) {
			View v = findViewById(id);
			if (null != v) {
				v.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// If the device is offline, a toast is shown and the method returns before the analytics
		// event and the progress dialog, so no dialog waits on a login that never starts.
		if (id == R.id.k_auth_act_login_btn_login) {
			// 登录
			if (!checkNetWork()) {
				return;
			}

			AnalyticsFactory
					.getAnalyser()
					.onEvent(
							this,
							KangAnalyticsEventFactory
									.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserLogin));

			// The dialog stays up until mHander receives 5003 or 5004.
			showProgress(getResources().getString(R.string.logining_msg));
			doKangLogin();

		} else if (id == R.id.k_auth_act_login_btn_register) {
			// 注册
			Intent intent = new Intent(this, QuickLoginActivity.class);
			// Register and password recovery both tag the target with from_page=login_page.
			// Register also finishes this screen, while recovery leaves it on the back stack.
			intent.putExtra("from_page", "login_page");
			startActivity(intent);
			finish();
		} else if (id == R.id.k_auth_act_login_btn_qq_login) {

			AnalyticsFactory
					.getAnalyser()
					.onEvent(
							this,
							KangAnalyticsEventFactory
									.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserLoginQQ));
			// 使用 QQ 登录
			doQQLogin();

		} else if (id == R.id.k_header_iv_return) {
		} else if (id == R.id.k_auth_act_login_btn_find_password) {
			Intent intent = new Intent(this, PasswordFinderActivity.class);
			intent.putExtra("from_page", "login_page");
			startActivity(intent);
		}
	}

	/**
	 * 使用 康 账号登录
	 */
	private void doKangLogin() {

		KAuth auth = KAuth.getInstance();

		// The session returned by clearSession is the one filled in. The "" + concatenation turns
		// each Editable into a String. authType 3 is the value this path sets, against 40 in
		// doQQLogin.
		KAuth.Session session = auth.clearSession();
		session.loginUser.user_name = "" + k_login_edit_mobile.getText();
		session.loginUser.user_password = "" + k_login_edit_password.getText();
		session.authType = 3;

		auth.getAuthModule(callBack, this).loginServer();
	}

	/**
	 * 使用 QQ 登录
	 */
	private void doQQLogin() {
		KAuth auth = KAuth.getInstance();
		KAuth.Session session = auth.clearSession();
		// Sets only authType 40, the value QQAuthModule compares against; no user name or password
		// is copied in.
		session.authType = 40;
		auth.getAuthModule(callBack, this).loginServer();
	}

	private boolean willExit = false;

	/**
	 * Two-step exit. The first call shows a toast and posts -1 with a 2000 ms delay, and mHander
	 * uses that message to reset willExit. A second call inside the window finishes the activity
	 * and ends the process.
	 */
	private void handleExit() {
		if (!willExit) {
			Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_SHORT)
					.show();
			willExit = true;
			mHander.sendEmptyMessageDelayed(-1, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * The no-argument Handler binds to the thread that builds the activity, the main thread, so
	 * every branch runs there. 5003 opens HostFragmentActivity, 5004 shows the errorMessage
	 * carried in obj, and -1 clears the exit flag. Any other code is ignored.
	 */
	private Handler mHander = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 5003) {
				closeProgressDialog();
				Intent intent = new Intent(LoginActivity2.this,
						HostFragmentActivity.class);
				startActivity(intent);
			} else if (msg.what == 5004) {
				closeProgressDialog();
				KUtil.showToast(LoginActivity2.this, ((KAuth.AuthError) msg.obj).errorMessage);
			} else if (msg.what == -1) {
				willExit = false;
			}
		};
	};

	/**
	 * Stores the new intent so a later getIntent() returns the latest one, not the intent that
	 * first created the activity.
	 */
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, after initViews has filled the fields, so changeViews gets real
		// views and may reset their text, hints and visibility each time.
		KAuth auth = KAuth.getInstance();
		auth.getAuthModule(callBack, this).changeViews(authUI);
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns the availability flag unchanged; the long toast is shown only when it is false.
	 */
	private boolean checkNetWork() {
		boolean isNetworkOk = NetUtils.getNetworkIsAvailable(this);
		if (!isNetworkOk) {
			Toast.makeText(this, R.string.neterror, Toast.LENGTH_LONG).show();
		}
		return isNetworkOk;
	}

	@Override
	public String[] getCacheFile() {
		return null;
	}

}
