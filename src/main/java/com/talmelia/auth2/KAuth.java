/*
 * Keeps one process-wide login session and chooses the login module for it. restoreSession
 * rebuilds the session from the stored login user, preferences first and then the cached
 * login_user.json, and maps the stored server user type to an AuthType. getSession and
 * getAuthModule call it lazily when no session exists, while clearSession resets it without
 * reading storage. Session.buildParams turns the session into login request parameters, and the
 * nested interfaces set the contract between a login module, the screen supplying its views and
 * the caller awaiting the result.
 */
package com.talmelia.auth2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;

import com.talmelia.auth.LoginUser;
import com.talmelia.base.KApplication;
import com.talmelia.channel.Channel;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.utils.KUtil;
import com.talmelia.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class KAuth {


	public class Session{

		public LoginUser loginUser ;//登录用户信息
		public String deviceToken ;//deviceToken
		public int authType ;//登录类型
		/**
		 * Holds an AuthState value: restoring sets RESTORE_LOGIN when a stored user name is found,
		 * and a module sets LOGIN after a successful server reply.
		 */
		public int state;//登录状态 * AuthState
		public String clientId;
		public int system = 0;
		public Channel channel;// 渠道
		public String from;

		/**
		 * QQ sessions send only the openid; every other type sends user name, password and
		 * deviceToken. userType and system are always sent, channel only when known and clientId
		 * only when non-empty, so loginUser must be non-null.
		 */
		public HashMap<String, String> buildParams() {
			HashMap<String, String> params = new HashMap<String, String>();
			if(authType == KAuth.AuthType.QQ){
				params.put("openid", loginUser.openId);
			}else{
				params.put("userName", loginUser.user_name);
				params.put("password", loginUser.user_password);
				params.put("deviceToken", deviceToken);
			}
			params.put("userType", loginUser.userType);

			if(channel != null){
				params.put("channel", String.valueOf(channel.code));
			}
			params.put("system",""+system);
			if(clientId != null && !clientId.isEmpty()){
				params.put("clientId", clientId);
			}
			return params;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("Session{");
			sb.append("loginUser=").append(loginUser);
			sb.append(", deviceToken='").append(deviceToken).append('\'');
			sb.append(", authType=").append(authType);
			sb.append(", state=").append(state);
			sb.append(", clientId='").append(clientId).append('\'');
			sb.append(", system=").append(system);
			sb.append(", channel=").append(channel);
			sb.append('}');
			return sb.toString();
		}
	}

	/**
	 * 登录状态
	 */
	public interface AuthState{
		int UNKNOWN = 0;//未知
		int UN_LOGIN = 1;//未登录
		int LOGIN = 2;//已经登录
		int RESTORE_LOGIN = 3;//恢复上一次的登录信息
	}

	public interface AuthType{
		int UNKNOWN = -1;//未知
		int KANG = 0;
		int USER_PWD = 1;
		int EMAIL = 2;
		int MOBILE = 3;
		/**
		 * QQ, SINA, WEIXIN and LOOYU share their numbers with the matching USER_TYPE server codes.
		 */
		int QQ = 40;
		int SINA = 60;
		int LOOYU = 16;
		int UNICOM =23;
		int WEIXIN = 25;
	}

	/**
	 * The single instance is created on first call and reused afterwards.
	 */
	public static KAuth getInstance(){
		if(kAuth == null){
			kAuth = new KAuth();
		}
		return kAuth;
	}

	/**
	 * 登录认证模块
	 */
	public IAuthModule getAuthModule(IAuthCallBack iAuthCallBack,Activity activity){
		// A null session is restored first, so authType is set before the switch reads it.
		if(session == null){
			restoreSession();
		}

		IAuthModule module;
		// Only QQ, LOOYU and UNICOM get dedicated modules; KANG, UNKNOWN, SINA, WEIXIN and any
		// other value fall to KangAuthModule, e.g. a restored userType "60" becomes SINA and is
		// served by the Kang module.
		switch (session.authType){
			case AuthType.QQ:
				module = new QQAuthModule(iAuthCallBack,activity);
				break;
			case AuthType.LOOYU:
				module = new LooyuAuthModule(iAuthCallBack,activity);
				break;
			case AuthType.UNICOM:
				module = new UnicomAuthModule(iAuthCallBack,activity);
				break;
			case AuthType.KANG:
			default:
				module = new KangAuthModule(iAuthCallBack,activity);
				break;
		}

		return module;
	}

	/**
	 * 获取上次登录的session
	 * 上次登录信息:登录类型 登录用户信息
	 * 本次登录信息:deviceToken 渠道
	 */
	public Session restoreSession() {
		if(session == null){
			session = new Session();
		}
		// Login fields from an earlier call are reset, with a fresh deviceToken and channel,
		// before storage is read; clientId and system are left as they were.
		session.state = AuthState.UN_LOGIN;//未登录
		session.deviceToken = getDevicetoken();//本次获取deviceToken
		session.authType = AuthType.UNKNOWN;//登录类型
		session.loginUser = new LoginUser();
		session.from = null;
		session.channel = ChannelUtil.getChannel(KApplication.getSharedApplication().getApplicationContext());//本次获取渠道
		//读登录用户信息
		session.loginUser = SharedPreferencesUtil.getLoginUser(KApplication.getSharedApplication().getApplicationContext());
		// Preferences win; the cached JSON file is read only when preferences yield no user or an
		// empty user name, and a missing file leaves loginUser as preferences returned it,
		// possibly null.
		if(session.loginUser == null || KUtil.isEmpty(session.loginUser.user_name)){
			JSONObject json = KUtil.getCacheJSON("login_user.json");
			if(json!=null){
				session.loginUser = new LoginUser();
				session.loginUser.fillUser(json,false);
			}
		}
		if(session.loginUser != null && !KUtil.isEmpty(session.loginUser.user_name)){
			session.state = AuthState.RESTORE_LOGIN;//本地查找到有登录信息
			// An empty userType leaves authType UNKNOWN even though a user was found; a
			// non-numeric one makes parseInt throw.
			if(!KUtil.isEmpty(session.loginUser.userType)){
				int authTypeTemp = Integer.parseInt(session.loginUser.userType);
				// Server codes 60, 40 and 25 map to SINA, QQ and WEIXIN; any other code, e.g. 10
				// or 0, maps to KANG.
				switch (authTypeTemp){
					case KAuth.USER_TYPE.SERVER_USER_TYPE_SINA:
						session.authType = KAuth.AuthType.SINA;
						break;
					case KAuth.USER_TYPE.SERVER_USER_TYPE_QQ:
						session.authType = KAuth.AuthType.QQ;
						break;
					case KAuth.USER_TYPE.SERVER_USER_TYPE_WEIXIN:
						session.authType = KAuth.AuthType.WEIXIN;
						break;
					default:
						session.authType = KAuth.AuthType.KANG;
						break;

				}
			}
		}

		//强行设置Looyu
		if(session.channel.code == 16){
			// Channel code 16 overrides the restored type with LOOYU regardless of the stored
			// user, including when no user was found.
			session.authType = KAuth.AuthType.LOOYU;
		}

		return session;
	}

	/**
	 * 重置本次信息，主要为登录信息
	 * 本次登录信息:deviceToken 渠道
	 */
	public Session clearSession(){
		// Same reset as the start of restoreSession, but nothing is read from storage, so the
		// session ends with an empty LoginUser and authType UNKNOWN.
		if(session == null){
			session = new Session();
		}
		session.state = AuthState.UN_LOGIN;//未登录
		session.deviceToken = getDevicetoken();//本次获取deviceToken
		session.authType = AuthType.UNKNOWN;//登录类型
		session.loginUser = new LoginUser();
		session.from = null;
		session.channel = ChannelUtil.getChannel(KApplication.getSharedApplication().getApplicationContext());//本次获取渠道
		return session;
	}

	public Session getSession(){
		if(session == null){
			restoreSession();
		}
		return session;
	}

	/**
	 * 获取deviceToken 用 mac地址的-替换 : 没取到就用时间
	 */
	private String getDevicetoken(){
		WifiManager wifi = (WifiManager) KApplication.getSharedApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String macAdress = info.getMacAddress();
		// A non-null MAC has its colons replaced, "aa:bb:cc" becoming "aa-bb-cc"; without one the
		// current time in yyyy-MM-dd-HH-mm-ss form is used, so the token then differs between
		// calls made at different seconds.
		if(macAdress != null){
			macAdress = macAdress.replaceAll(":","-");
		}else{
			macAdress = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
		}
		return macAdress;
	}

	private static KAuth kAuth;
	/**
	 * Shared by every module through getInstance().getSession(); restore and clear reuse this
	 * object once it exists instead of replacing it.
	 */
	private KAuth.Session session;


	public static final class FIELDS {
		//ID
		public static final String ID = "_id";
		//用户
		public static final String USER_NAME = "user_name";
		public static final String USER_PASSWORD = "user_password";
		public static final String NICK_NAME = "nickName";
		public static final String USER_TYPE = "userType";
		//友盟认证
		public static final String TOKEN = "token";
		public static final String TOKEN_SECRET = "tokenSecret";
		public static final String ACCESS_TOKEN = "access_token";
		public static final String EXPIRES_IN  = "expires_in";
		public static final String OPEN_ID = "openId";
		public static final String REGISTERED = "hasRegister";
	}

	/**
	 * 第三方认证后的返回
	 */
	public interface ThirdPlatForm{
		String QQ_HEALTH = "qqhealth";
	}

	/**
	 * 服务器 用户类型
	 */
	public static final class USER_TYPE{
		//客户端用户类型
		public static final int CLIENT_USER_TYPE_GUEST = 0;//游客
		public static final int CLIENT_USER_TYPE_ACCOUNT = 1;//正式注册用户
		public static final int CLIENT_USER_TYPE_FAMILY = 2;//家人
		public static final int CLIENT_USER_TYPE_FRIEND = 4;//朋友
		//服务器端存放的用户类型
		public static final int SERVER_USER_TYPE_OPENID = 0;//OpenId 类型
		public static final int SERVER_USER_TYPE_MEASURER = 10; //测量者类型
		public static final int SERVER_USER_TYPE_ADMIN = 30; //管理员类型
		public static final int SERVER_USER_TYPE_QQ = 40; //QQ登入后的类型
		public static final int SERVER_USER_TYPE_SINA = 60; //新浪登入后的类型
		public static final int SERVER_USER_TYPE_WEIXIN = 25; //微信登入后的类型
		public static final int SERVER_USER_TYPE_LOW_MEASURER = 50;
		public static final int SERVER_USER_TYPE_HIGH_MEASURER = 51;
		public static final int SERVER_USER_TYPE_LOOYU = 16;
	}

	/**
	 * Carries the failure passed to IAuthCallBack.onError; the static codes fill errorCode, 5000x
	 * for account login and 6000x for QQ.
	 */
	public static class AuthError{
		public int errorCode;
		public String errorMessage;
		public String errorDetail;

		public static int LOGIN_ERROR_LOGIN_USR_NULL = 50001;//用户名密码为空
		public static int LOGIN_ERROR_LOGIN_AUTO_LOGIN_FAILED = 50002;//自动登录失败
		public static int LOGIN_ERROR_LOGIN_CHECK_NOT_VALID = 50003;//登录前验证不通过

		public static int LOGIN_ERROR_QQ_USR_NULL = 60001;//QQ登录失败用户为空
		public static int LOGIN_ERROR_QQ_USR_CHANGED = 60002;//QQ登录本地用户和远程不一致
		public static int LOGIN_ERROR_QQ_EXPIRES = 60003;//QQ登录过期
		public static int LOGIN_ERROR_QQ_NOT_QQUSER = 60004;//QQ登录的不是腾讯健康登录的用户

	}

	public interface IAuthModule {
		void loginServer();
		void autoLogin(Intent intent);
		void changeViews(IAuthUI iAuthUI);
		boolean checkValidate();
		Session getSession();
		Context getActivity();
		String getKangLoginUrl();
		void setKangLoginUrl(String auth_key);
		Session jumpFromOtherApp(Intent intent);
		IAuthCallBack getAuthCallBack();
		void restoreLoginUser();
		void saveLoginUser(JSONObject jsonObject);
		void updateLoginUser(HashMap map);
		void clearLoginUser();
	}

	public interface IAuthUI{
		View getUserView();
		View getPasswordView();
		View getLoginButton();
		View getRegisterButton();
		View getFindPasswordButton();
		ViewGroup getThirdPartyContainer();
	}

	/**
	 * onComplete receives the shared session; callers should expect these on a worker thread, as
	 * KangAuthModule calls them after a server login.
	 */
	public interface IAuthCallBack {

		void onComplete(Session session);
		void onError(AuthError error);
		void onCancel();

	}

}
