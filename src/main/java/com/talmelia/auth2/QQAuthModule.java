/*
 * QQ variant of the login module. The constructor swaps in the qquser_login_url address, and the
 * overrides add QQ preference and cache handling around the base restore, save and clear steps.
 * restoreLoginUser may start getQQUserInfo, which fetches the QQ profile on a background thread,
 * caches it and posts it to the third-party user URL, then opens ThirdBindMobileActivity through
 * startThirdParty or bindQQ. When the session's from is "qqhealth", autoLogin goes through
 * jumpFromOtherApp and FromQQLogin, which compare the saved openId and expiry with the incoming
 * ones and report each mismatch through onError.
 */
package com.talmelia.auth2;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.auth.LoginUser;
import com.talmelia.auth.ThirdBindMobileActivity;
import com.talmelia.base.K;
import com.talmelia.base.KApplication;
import com.talmelia.utils.KUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安卓手机QQ-健康中心对接
 */

public class QQAuthModule extends KangAuthModule {

	/**
	 * The QQ address replaces the base login URL at construction, before any login call can read
	 * it.
	 */
	public QQAuthModule(KAuth.IAuthCallBack authCallBack, Activity context) {
		super(authCallBack, context);
		setKangLoginUrl(NetUtils.getServiceUrl(getActivity(),
				R.string.qquser_login_url));
	}

	/**
	 * Runs on a new thread so the network calls do not block the caller. The URL is the
	 * GET_QQ_USERINFO prefix followed by access_token, oauth_consumer_key and openid query
	 * parameters.
	 */
	private void getQQUserInfo() {
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuffer url = new StringBuffer();
					url.append(K.Constants.GET_QQ_USERINFO);
					url.append("access_token=" + getSession().loginUser.access_token);
					url.append("&oauth_consumer_key=YOUR_QQ_APP_ID");
					url.append("&openid=" + getSession().loginUser.openId);
					
					String jsonStr = NetUtils.getDetail(
							url.toString());

					// An empty reply ends the thread quietly. Any exception, including a JSON
					// error when ret, nickname or figureurl_qq_1 is missing, is printed and
					// swallowed without navigating.
					if (TextUtils.isEmpty(jsonStr)) {
						return;
					}
					KUtil.writeCache(jsonStr.toString(), "QQ_user_detail.json");
					JSONObject result = new JSONObject(jsonStr);
					// A nonzero ret, or a session with no token, goes straight to bindQQ without
					// saving the profile or calling the third-party URL.
					int ret = result.getInt("ret");
					if (ret != 0
							|| getSession().loginUser.token == null) {
						bindQQ();
						return;
					}
					KApplication.getSharedApplication()
							.setQQLoginUser(result);

					// 保存第三方用用户信息
					SharedPreferencesUtil
							.saveQQLoginUserInfo(getActivity());

					// 第三方用户登录
					HashMap<String, String> thirdParty = new HashMap<String, String>();
					thirdParty.put("userInfo", jsonStr);
					// Posts the raw profile as userInfo, with the session token as a query
					// parameter. nickname and headUrl are copied from the profile before the
					// response is checked, so both the success path and the bindQQ path see them.
					JSONObject response = LoginUtil.postThirdPartyUser(
							getThirdPartyUserUrl() + "?token="
									+ getSession().loginUser.token, thirdParty);
					getSession().loginUser.nickName = result
							.getString("nickname");
					getSession().loginUser.headUrl = result
							.getString("figureurl_qq_1");

					if (NetUtils.isSuccessful(response)) {
						startThirdParty();
					} else {
						bindQQ();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Clears the friends list and replaces the current activity with ThirdBindMobileActivity. It
	 * is reached from the worker thread in getQQUserInfo.
	 */
	private void bindQQ() {
		// 清空用户数据
		KApplication.getSharedApplication()
				.setAllFriendsList(null);
		// 跳转至绑定康界面
		Intent intent = new Intent(getActivity(),
				ThirdBindMobileActivity.class);
		getActivity().startActivity(intent);
		getActivity().finish();
	}

	/**
	 * Unlike bindQQ, first passes the QQ name, head image and openId to updateLoginUser, with
	 * user_name used as both bindedQQ and real_name. It then clears the friends list and opens the
	 * same ThirdBindMobileActivity.
	 */
	private void startThirdParty() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bindedQQ", getSession().loginUser.user_name);
		params.put("headimg", getSession().loginUser.headUrl);
		params.put("real_name", getSession().loginUser.user_name);
		params.put("bindedOpenId", getSession().loginUser.openId);

		updateLoginUser(params);

		KApplication.getSharedApplication()
				.setAllFriendsList(null);

		// 跳转第三方绑定界面
		Intent intent = new Intent(getActivity(),
				ThirdBindMobileActivity.class);
		getActivity().startActivity(intent);
		getActivity().finish();
	}

	@Override
	public void loginServer() {
	}

	@Override
	public boolean checkValidate() {
		return true;
	}

	/**
	 * Returns the current session unchanged unless from is "qqhealth". In that case it only reads
	 * and prints the intent extras and returns null, which FromQQLogin treats as a changed QQ
	 * account.
	 */
	@Override
	public KAuth.Session jumpFromOtherApp(Intent intent) {

		String from = getSession().from;
		if (from == null || !from.equals("qqhealth")) {
			return getSession();
		}

		if (intent != null) {
			// 获取QQ的access_token

			String accesstoken = intent.getStringExtra("accesstoken");
			String openid = intent.getStringExtra("openid");
			// An openid equal to the literal $OPID$ is dropped to null.
			if (openid != null && !openid.isEmpty() && openid.equals("$OPID$")) {
				openid = null;
			}
			String accesstokenexpiretime = intent
					.getStringExtra("accesstokenexpiretime");
			String fromqq = intent.getStringExtra("from");

			System.out.println("LogoFragment:from:" + fromqq
					+ ",QQAccessToken:" + accesstoken + ",QQOpenId" + openid
					+ ",QQAccessTokenExpireTime" + accesstokenexpiretime);
			intent.getStringExtra("mItem");
			intent.getBooleanExtra("directlyLogin", false);
			// The expiry extra is read as seconds and multiplied by 1000 for Date, so 90 becomes
			// 90000 ms, then printed with the yyyy-MM-dd HH-mm pattern. A non-numeric value throws
			// NumberFormatException out of this method.
			if (!TextUtils.isEmpty(accesstokenexpiretime)) {
				long tokenExp = Long.parseLong(accesstokenexpiretime) * 1000;
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm");
				Date curDate = new Date(tokenExp);
				String exp = formatter.format(curDate);
				System.out.println("最新有效期：" + exp);
			}
		}
		return null;
	}

	@Override
	public void changeViews(KAuth.IAuthUI authUI) {
		super.changeViews(authUI);
		EditText et_mobile = (EditText) authUI.getUserView();
		EditText et_pwd = (EditText) authUI.getPasswordView();
		et_mobile.setText("");
		et_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_pwd.setText("");
	}

	private String getThirdPartyUserUrl() {
		return NetUtils.getServiceUrl(getActivity(),
				R.string.editThirdPartyUser);
	}

	/**
	 * The order matters. It first calls loginServer when a login user exists and authType is 40;
	 * otherwise it reports LOGIN_ERROR_LOGIN_USR_NULL if a callback is set. Then, for the qqhealth
	 * source, it runs the QQ health check and returns before the base autoLogin, which runs only
	 * for other sources.
	 */
	@Override
	public void autoLogin(Intent intent) {
		KAuth.AuthError error = new KAuth.AuthError();
		if (getSession().loginUser != null
				&&  40 == getSession().authType)
			loginServer();
		else {
			if (getAuthCallBack() != null) {
				error.errorCode = KAuth.AuthError.LOGIN_ERROR_LOGIN_USR_NULL;
				error.errorMessage = "你需要使用QQ登录才能上传健康数据哦~";
				getAuthCallBack().onError(error);
			}
		}
		String from = getSession().from;
		if (from != null && from.equals("qqhealth")) {
			KAuth.Session session = jumpFromOtherApp(intent);
			FromQQLogin(session);
			return;
		}
		super.autoLogin(intent);
	}

	/**
	 * 手机QQ-健康中心对接接口(QQ互联-QQ健康)
	 */
	private void FromQQLogin(KAuth.Session qqSession) {
		// 判断QQ账号和手机QQ的OPENID是否与手机QQ登录账号的一致
		KAuth.AuthError error = new KAuth.AuthError();
		// Checks run in this order: no login user, a non-40 authType, an expired saved
		// authorization (which also clears the stored user), then openId equality. Each failure
		// sends one onError with its own code. On a match, a non-empty incoming expires_in and
		// access_token overwrite the saved values, and no callback is made.
		if (getSession().loginUser == null) {
			if (getAuthCallBack() != null) {
				error.errorCode = KAuth.AuthError.LOGIN_ERROR_LOGIN_USR_NULL;
				error.errorMessage = "你需要使用QQ登录才能上传健康数据哦~";
				getAuthCallBack().onError(error);
			}
		} else if (40 != getSession().authType) {
			// 手机QQ跳转过来，当前登录的不是QQ用户
			error.errorCode = KAuth.AuthError.LOGIN_ERROR_QQ_NOT_QQUSER;
			error.errorMessage = "您当前的登录类型是手机登录，无法在手机QQ-健康中心显示数据，需要切换到QQ账号登录吗？";
			getAuthCallBack().onError(error);
		} else {
			// 判断QQ用户是否过期
			if (isQQEXPIRES(getSession().loginUser.expires_in)) {
				Toast.makeText(getActivity(), "QQ用户授权登录过期，请重新登录！",
						Toast.LENGTH_LONG).show();
				// 清除更改掉的登录用户信息
				clearLoginUser();
				error.errorCode = KAuth.AuthError.LOGIN_ERROR_QQ_EXPIRES;
				error.errorMessage = "QQ用户授权登录过期，请重新登录~";
				getAuthCallBack().onError(error);
			} else {
				// A null incoming session, or a null openId on either side, gets the same
				// account-changed error as two unequal openIds.
				if (qqSession == null || qqSession.loginUser == null
						|| qqSession.loginUser.openId == null
						|| getSession().loginUser.openId == null) {
					error.errorCode = KAuth.AuthError.LOGIN_ERROR_QQ_USR_CHANGED;
					error.errorMessage = "当前使用的QQ帐号和手机QQ登录账号不一致，无法在手机QQ-健康中心显示数据。";
					getAuthCallBack().onError(error);
				} else if (getSession().loginUser.openId
						.equals(qqSession.loginUser.openId)) {
					if (qqSession.loginUser.expires_in != null
							&& !qqSession.loginUser.expires_in.isEmpty()) {
						getSession().loginUser.expires_in = qqSession.loginUser.expires_in;
					}
					if (!KUtil.isEmpty(qqSession.loginUser.access_token)) {
						getSession().loginUser.access_token = qqSession.loginUser.access_token;
					}
				} else {
					error.errorCode = KAuth.AuthError.LOGIN_ERROR_QQ_USR_CHANGED;
					error.errorMessage = "当前使用的QQ帐号和手机QQ登录账号不一致，无法在手机QQ-健康中心显示数据。";
					getAuthCallBack().onError(error);
				}

			}
		}
	}
	
	/**
	 * Compares the saved expiry against the current time cut to the minute, done by formatting now
	 * and parsing it back with the same pattern. An expiry in the current minute or earlier counts
	 * as expired. An unparsable string also counts as expired, because isEXPIRES starts true and
	 * the catch leaves it unchanged.
	 */
	private boolean isQQEXPIRES(String expires) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH-mm");
		boolean isEXPIRES = true;
		try {
			Date openexp = simpleDateFormat.parse(expires);
			Long time = new Date().getTime();
			Date nowdate = new Date(time);
			Date now = simpleDateFormat.parse(simpleDateFormat
					.format(nowdate));
			if (openexp.getTime() > now.getTime()) {
				isEXPIRES = false;
			} else if (openexp.getTime() < now.getTime()) {
				isEXPIRES = true;
			} else {
				isEXPIRES = true;
			}
			return isEXPIRES;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isEXPIRES;
	}

	@Override
	public void restoreLoginUser() {
		// 首次登录时从缓存读取QQ登录信息
		JSONObject qqjson = KUtil.getCacheJSON("QQ_login_user.json");
		// Only when hasRegister is 0: copies access_token from the cached QQ_login_user.json,
		// where a missing key is printed and leaves the token as it was, and starts getQQUserInfo.
		// The QQ info is saved to preferences even without a cache file. getQQUserInfo runs on its
		// own thread, so super.restoreLoginUser runs without waiting for it.
		if (getSession().loginUser.hasRegister == 0) {
			if (qqjson != null) {
				LoginUser user = getSession().loginUser;
				try {
					user.access_token = qqjson.getString("access_token");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 获取QQ用户信息
				getQQUserInfo();
			}
			// 保存QQ用户信息
			SharedPreferencesUtil
					.saveQQLoginUserInfo(getActivity());
		}	
		super.restoreLoginUser();
	}
	
	@Override
	public void saveLoginUser(JSONObject response) {
		// The base class handles the response first, and only then is the QQ info written to
		// preferences.
		super.saveLoginUser(response);
		// 保存QQ用户信息
		SharedPreferencesUtil
				.saveQQLoginUserInfo(getActivity());
	}
	
	@Override
	public void updateLoginUser(HashMap params) {
		HashMap<String, String> thirdPartMap = new HashMap<String, String>();
		thirdPartMap.put("bindedQQ", getSession().loginUser.user_name);
		thirdPartMap.put("bindedOpenId", getSession().loginUser.openId);
		thirdPartMap.put("headimg", getSession().loginUser.headUrl);
		thirdPartMap.put("real_name", getSession().loginUser.user_name);
		super.updateLoginUser(params);
	}
	
	/**
	 * After the base clear, removes the QQ info from preferences and deletes QQ_login_user.json,
	 * the file restoreLoginUser reads its token from.
	 */
	@Override
	public void clearLoginUser() {
		super.clearLoginUser();
		SharedPreferencesUtil.deleteQQLoginUserInfo(getActivity());
		// 清除应用缓存QQ用户信息登录信息
		KUtil.deleteCache("QQ_login_user.json");
	}

}
