/*
 * Runs a third-party sign-in as a chain of asynchronous steps: the social SDK's OAuth, a login on
 * the app's server, and, for unregistered users, fetching the platform profile and posting it back
 * to the server. Each step posts its outcome through sendMessage to a Handler on the main looper,
 * and that Handler starts the next step. The constructor picks the login or bind Handler from
 * authType. In bind mode every success path ends with postBind, and only its success reports
 * onSuccess. Every failure ORs a bit into the shared state.code and reports it through the
 * listener. Subclasses supply the bind URL and how auth, detail and application info are stored.
 */
package com.talmelia.auth;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.talmelia.R;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.channel.Channel;
import com.talmelia.utils.KUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThirdPartyAuth {
	
	
	/**------------------平台类型----------------------*/
	public static int AUTH_ACCOUNT_WX=25;
	public static int AUTH_ACCOUNT_QQ=40;
	public static int AUTH_ACCOUNT_WB=60;
	/**
	 * Message codes that link the steps; each step has a failed and success pair, and the active
	 * Handler switches on them.
	 */
	protected static final int MESSAGE_AUTH_FAILED=6001;
	protected static final int MESSAGE_AUTH_SUCCESS=6002;
	protected static final int MESSAGE_LOGIN_FAILED=6003;
	protected static final int MESSAGE_LOGIN_SUCCESS=6004;
	protected static final int MESSAGE_DETAIL_FAILED=6005;
	protected static final int MESSAGE_DETAIL_SUCCESS=6006;
	protected static final int MESSAGE_POST_FAILED=6007;
	protected static final int MESSAGE_POST_SUCCESS=6008;
	protected static final int MESSAGE_BIND_FAILED=6009;
	protected static final int MESSAGE_BIND_SUCCESS=6010;
	
	public static int AUTH_TYPE_LOGIN=0;
	public static int AUTH_TYPE_BIND=1;

	/**---------------错误代码--------------------*/
	public static  int CODE_AUTH_FAILED=0x1;
	/**
	 * With CODE_AUTH_FAILED above, these are distinct bits (1, 2, 4, 8, 16), so state.code can
	 * hold several failures at once and getAuthState tests each with a mask.
	 */
	public static  int CODE_LOGIN_FAILED=0x1<<1;
	public static  int CODE_DETAIL_FAILED=0x1<<2;
	public static  int CODE_POST_FAILED=0x1<<3;
 	public static  int CODE_BIND_FAILED=0x1<<4;
	private ThirdPartyAuth(){}
	/**
	 * Accumulates failure bits over one flow; initAuthConfig replaces it at the start of each
	 * auth().
	 */
	protected AuthState state=new AuthState();
	protected LoginUser user;
	protected SHARE_MEDIA platform;
	/**
	 * All step results arrive here on the main looper, so follow-up steps and listener callbacks
	 * run on the UI thread even when the work ran on a background thread.
	 */
	protected Handler main_handler;
	protected int authType;
	protected JSONObject loginInfo;
	/**
	 * Compared with AUTH_ACCOUNT_WX in loginServer and sent in postUserInfo, while the login
	 * request itself sends user.userType.
	 */
	protected int userType;
	protected Activity context;
	protected UMShareAPI mUMShareAPI;
	protected IAuthListener authListener;
	static String TAG="ThirdPartyAuth";
	public static interface IAuthListener{
		/**登录或者绑定成功调用*/
		void onSuccess();
		/**登录或者绑定失败调用*/
		void onFail(AuthState state);
	}
	
	public static class AuthState{
		public int code;
		public String description;
	}
	/**
	 * authType must equal AUTH_TYPE_LOGIN or AUTH_TYPE_BIND for setHandler to install a handler;
	 * sendMessage relies on it.
	 */
	public ThirdPartyAuth(Activity context,int authType,IAuthListener authListener){
		this.context=context;
		this.authListener=authListener;
		this.authType=authType;
		user=new LoginUser();
		mUMShareAPI=UMShareAPI.get(context);
		setHandler();
	}
	/**
	 * 初始化授权配置
	 */
	public  void initAuthConfig(){
		//清楚应用的登录状态
		if(isAuthLogin()){
			// Only login mode clears the application-wide state; a bind runs inside the current
			// session, and postBind proceeds only when NetUtils.getToken() returns a token.
			KApplication.getSharedApplication().clearApplicationState();
		}
		user=new LoginUser();
		//清楚授权信息
		clearAuth();
		//初始化授权状态
		state=new AuthState();
	}
	/**获取登录URL*/
	public String getLoginUrl(){
		return NetUtils.getServiceUrl(context, R.string.qquser_login_url);
	}
	/**获取绑定URL*/
	public abstract String getBindUserUrl();
	/**获取修改用户信息URL*/
	public String getPostUserUrl(){
		// The URL ends in "?token=", and postUserInfo appends user.token, which is filled from the
		// server login response, so this is only usable after MESSAGE_LOGIN_SUCCESS.
		return NetUtils.getServiceUrl(context,  R.string.editThirdPartyUser)+"?token=";
	}
	/**更新auth授权信息*/
	public abstract void updateAuthInfo(final Map<String, String> info);
	/**
	 * Copies each entry as a string property; a null or empty map yields "{}", and an entry whose
	 * put throws is logged and skipped.
	 */
	protected String buildUserJson(final Map<String, String> info){
		JSONObject json=new JSONObject();
		if(info != null && !info.isEmpty()){
			Set<String> keys=info.keySet();
			for (String key : keys) {
				try {
					json.put(key, info.get(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		KLog.p("提交用户信息:"+json.toString());
		return json.toString();
	}
	/**更新当前登录用户的信息*/
	public void updateLoginInfo(JSONObject info){
		user.fillUser(info,false);
		loginInfo=info;
	}
	/**更新第三方APP的登录信息*/
	public abstract void  updateApplicationLoginInfo();
	/**提交用户信息*/
	public  void postUserInfo(final Map<String, String> info){
		// The network call runs off the main thread; the response object, possibly null, goes back
		// as MESSAGE_POST_SUCCESS or MESSAGE_POST_FAILED depending on Util.isSuccessful.
		new Thread(){
			public void run() {
				//提交用户信息到服务器
				HashMap<String,String> params=new HashMap<String, String>();
				params.put("userInfo", buildUserJson(info));
				params.put("userType", userType+"");
				KLog.p("提交用户信息:"+getPostUserUrl());
				JSONObject editInfo=NetUtils.postInfo(getPostUserUrl()+user.token, params,null,null,false);	
				if(Util.isSuccessful(editInfo)){
					sendMessage(MESSAGE_POST_SUCCESS, editInfo);
				}else{
					sendMessage(MESSAGE_POST_FAILED, editInfo);
				}
		
			}
		}.start();
	}
	/**获取auth用户信息*/
	public void fetchUserDetail(){
		// Requests the platform profile for the current platform. A cancel posts no message, so
		// neither listener callback fires in that case.
		mUMShareAPI.getPlatformInfo(context, platform, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				KLog.p("获取用户数据开始...");
			}
			@Override
			public void onError(SHARE_MEDIA platform, int arg1, Throwable arg2) {
				KLog.p("获取用户数据发生错误："+arg1);
				sendMessage(MESSAGE_DETAIL_FAILED, null);
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int arg1,Map<String, String> data) {
				// Success needs both status 200 and a non-null map; for example status 200 with
				// null data is reported as a detail failure.
				if(arg1 == 200 && data != null){
					StringBuilder str=new StringBuilder();
					for (String key : data.keySet()) {
						str.append(key+"="+data.get(key).toString()+"\r\n");
					}
					KLog.p("获取用户数据成功:"+str.toString());
					KLog.p("用户信息:"+user);
					sendMessage(MESSAGE_DETAIL_SUCCESS, data);
				}else{
					KLog.p("获取用户数据发生错误："+arg1);
					sendMessage(MESSAGE_DETAIL_FAILED, data);
				}
			}
			@Override
			public void onCancel(SHARE_MEDIA platform, int arg1) {}
		});
	}
	/**授权*/
	public void auth(){
		//初始化授权配置
		initAuthConfig();
		//授权 
		mUMShareAPI.doOauthVerify(context,platform, new UMAuthListener(){
			@Override
			public void onStart(SHARE_MEDIA platform) {
				
			}
			@Override
			public void onError(SHARE_MEDIA platform, int arg1, Throwable arg2) {
				sendMessage(MESSAGE_AUTH_FAILED, null);
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int arg1,Map<String, String> arg2) {
				// A completed OAuth still counts as failure unless the result has a non-empty
				// "unionid"; a cancel is likewise reported as an auth failure.
				if(arg2 == null || TextUtils.isEmpty(arg2.get("unionid"))){
					sendMessage(MESSAGE_AUTH_FAILED, arg2);
				}else{
					KLog.p("授权数据:"+arg2.toString());
					sendMessage(MESSAGE_AUTH_SUCCESS, arg2);
				}
			}
			@Override
			public void onCancel(SHARE_MEDIA platform, int arg1) {
				sendMessage(MESSAGE_AUTH_FAILED, null);
			}
		});
	}
	
	
  public void clearAuth(){
	  // Removes the SDK's stored authorization for the platform; the outcome is only shown as a
	  // toast, and errors are ignored.
	  mUMShareAPI.deleteOauth(context,platform,new UMAuthListener(){
			@Override
			public void onStart(SHARE_MEDIA platform) {
				
			}
			@Override
			public void onError(SHARE_MEDIA platform, int arg1, Throwable arg2) {
				
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int arg1,Map<String, String> arg2) {
				if(arg1 == 200){
					KUtil.showToast(context, "清除授权成功");
				}else{
					KUtil.showToast(context, "清除授权失败");
				}
			}
			@Override
			public void onCancel(SHARE_MEDIA platform, int arg1) {}
		});
   }
  public void checkAuthExpired(){
	  mUMShareAPI.isAuthorize(context, platform);
   }
  public void postBind(){
	  //执行绑定操作
		new Thread(){
			public void run() {
			// Without a session token nothing is posted, so the flow ends without a listener
			// callback. Any exception, including a missing resource, is reported as a bind failure
			// with no data.
			if(NetUtils.getToken()!=null){
				try {
					JSONObject json =Util.getContent(getBindUserUrl());
				    if(NetUtils.isSuccessful(json)){
				    	sendMessage(MESSAGE_BIND_SUCCESS, json);
				    }else{
				    	sendMessage(MESSAGE_BIND_FAILED, json);
				    }
				} catch (Resources.NotFoundException e) {
					sendMessage(MESSAGE_BIND_FAILED, null);
					e.printStackTrace();
				} catch (Exception e) {
					sendMessage(MESSAGE_BIND_FAILED, null);
					e.printStackTrace();
				}
		    }
				
			}
		}.start();
  }
  /**服务器登录*/
  protected void loginServer(){
	  new Thread(){
			public void run() {
				// When no network is available no message is sent and the flow stops silently.
				if(NetUtils.getNetworkIsAvailable(context)){
					HashMap<String, String> params = new HashMap<String,String>();
					params.put("openid", user.openId);
					params.put("userType",user.userType);
					params.put("access_token",user.access_token);
					Channel channel=KApplication.getSharedApplication().getChannel();
					params.put("channel", channel.code+"");
					params.put("system", "0");
					//使用到微信unionId登录
					if(userType==AUTH_ACCOUNT_WX){
						params.put("unionId", user.bindedWeChatUnionId);
					}
					//获取到当前设备的客户端ID
					String clientId=SharedPreferencesUtil.getPushClientId(context);
					if(clientId != null && !clientId.isEmpty())
					params.put("clientId",clientId );
					//设置是否是高血压管家客户端
					if(channel.productId == 2){
						 params.put("otherVersion","1" );
						 KLog.p("使用高血压管家客户端登录");
					}
					//设置是否是低血压管家客户端
					if(channel.productId == 4){
						params.put("otherVersion","0" );
						KLog.p("使用低血压管家客户端登录");
					}
					KLog.p("登录康康服务器:"+ params);
					JSONObject info=LoginUtil.login(getLoginUrl(), params);
					KLog.p("登录结果:"+info);
					if(NetUtils.isSuccessful(info)){
						sendMessage(MESSAGE_LOGIN_SUCCESS, info);
					}else{
						sendMessage(MESSAGE_LOGIN_FAILED, info);
					}
				}
			}
		}.start();
  }
  /**
   * Builds a description with one phrase per set bit in bit order. For example code 5 (0x1|0x4)
   * gives "授权失败,获取用户信息失败"; code 0 gives an empty description.
   */
  public  static AuthState getAuthState(int code){
	  AuthState authState=new AuthState();
	  authState.code=code;
	  StringBuffer buffer=new StringBuffer("");
	  if((code & CODE_AUTH_FAILED) !=0){
		  appendErrorMessage(buffer, "授权失败");
	  }
	  if((code & CODE_LOGIN_FAILED) !=0){
		  appendErrorMessage(buffer, "登录失败");
	  }
	  if((code & CODE_DETAIL_FAILED) !=0){
		  appendErrorMessage(buffer, "获取用户信息失败");
	  }
	  if((code & CODE_POST_FAILED) !=0){
		  appendErrorMessage(buffer, "保存用户信息失败");
	  }
	  if((code & CODE_BIND_FAILED) !=0){
		  appendErrorMessage(buffer, "绑定账户失败");
	  }
	  authState.description=buffer.toString();
	  return authState;
  }
  private static void appendErrorMessage(StringBuffer buffer,String errorMessage){
	  // A comma is put only between phrases, never before the first.
	  if(TextUtils.isEmpty(buffer)){
		  buffer.append(errorMessage);
	  }else{
		  buffer.append(","+errorMessage);
	  }
  }
  /**
   * Safe to call from the worker threads because the message is queued to main_handler's looper;
   * data may be null and the handler casts it per message code.
   */
  protected void sendMessage(int what,Object data){
	  Message msg = main_handler.obtainMessage(what);
	  msg.obj=data;
	  msg.sendToTarget();
  }
   /**
    * Login flow: auth success starts loginServer; login success either finishes, or for an
    * unregistered user goes through detail fetch and post before finishing.
    */
   private class ThirdPartyLoginHandler  extends Handler{
	   public ThirdPartyLoginHandler(Looper looper){
		   super(looper);
	   }
		@Override
		public void handleMessage(Message msg) {
			int what=msg.what;
			JSONObject loginInfo=null;
			switch (what) {
				case MESSAGE_AUTH_FAILED:
					KLog.e(TAG,"授权失败......");
					state.code |= CODE_AUTH_FAILED;
					authListener.onFail(getAuthState(state.code ));
					break;
				case MESSAGE_AUTH_SUCCESS:
					KLog.e(TAG,"授权成功......");
					updateAuthInfo((Map<String, String>) msg.obj);
					KLog.e(TAG,"授权后用户信息:"+user);
					//服务器端登录
					loginServer();
					break;
				case MESSAGE_LOGIN_FAILED:
					KLog.e(TAG,"登录失败......"+msg.obj);
					state.code |= CODE_LOGIN_FAILED;
					authListener.onFail(getAuthState(state.code ));
					break;
				case MESSAGE_LOGIN_SUCCESS:
					loginInfo=(JSONObject) msg.obj;
					updateLoginInfo(loginInfo);
					KLog.e(TAG,"登录后用户信息:"+user);
					// hasRegister 0 marks a user the server has not registered yet, so the
					// platform profile is fetched and posted before success is reported.
					if(user.hasRegister==0){
						KLog.p("启动注册......");
						fetchUserDetail();
					}else{
						KLog.p("登录成功......");	
						//更新第三方app登录信息
						updateApplicationLoginInfo();
						KLog.p("系统用户信息:"+KApplication.getSharedApplication().getLoginInfo());
						KLog.p("系统用户Json:"+KApplication.getSharedApplication().getLoginUser());
						authListener.onSuccess();
					}
					break;
				case MESSAGE_DETAIL_FAILED:
					KLog.e(TAG,"获取auth用户失败......");
					state.code |= CODE_DETAIL_FAILED;
					authListener.onFail(getAuthState(state.code ));
					break;
				case MESSAGE_DETAIL_SUCCESS:
					KLog.e(TAG,"获取auth用户信息成功......");
					// postUserInfo starts its background post before updateDetailInfo runs here,
					// so both read the same map at the same time.
					Map<String, String> data=(Map<String, String>) msg.obj;
					//修改用户信息
					postUserInfo(data);
					//更新用户信息
					updateDetailInfo(data);
					KLog.e(TAG,"获取第三方用户信息后用户信息:"+user);
					break;
				case MESSAGE_POST_FAILED:
					KLog.e(TAG,"提交auth用户信息失败......"+msg.obj);
					state.code |= CODE_POST_FAILED;
					authListener.onFail(getAuthState(state.code ));
					break;
				case MESSAGE_POST_SUCCESS:
					KLog.e(TAG,"提交auth用户信息成功......");
					//更新第三方app登录信息
					updateApplicationLoginInfo();
					KLog.p("系统用户信息:"+KApplication.getSharedApplication().getLoginInfo());
					KLog.p("系统用户Json:"+KApplication.getSharedApplication().getLoginUser());
					authListener.onSuccess();
					break;
				default:
					break;
				}
		}
   }
   /**
    * Same steps as the login handler, but both the registered-login and post-success paths go on
    * to postBind, and only MESSAGE_BIND_SUCCESS calls onSuccess.
    */
   private class ThirdPartyBindHandler  extends Handler{
	   public ThirdPartyBindHandler(Looper looper){
		   super(looper);
	   }
		@Override
		public void handleMessage(Message msg) {
			int what=msg.what;
			JSONObject loginInfo=null;
			switch (what) {
				case MESSAGE_AUTH_FAILED:
					KLog.p("授权失败......");
					state.code |= CODE_AUTH_FAILED;
					authListener.onFail(getAuthState(state.code ));
					break;
				case MESSAGE_AUTH_SUCCESS:
					KLog.p("授权成功......");
					updateAuthInfo((Map<String, String>) msg.obj);
					KLog.p("授权后用户信息:"+user);
					//服务器端登录
					loginServer();
					break;
				case MESSAGE_LOGIN_FAILED:
					KLog.p("登录失败......");
					state.code |= CODE_LOGIN_FAILED;
					authListener.onFail(getAuthState(state.code ));
					break;
				case MESSAGE_LOGIN_SUCCESS:
					loginInfo=(JSONObject) msg.obj;
					updateLoginInfo(loginInfo);
					KLog.p("登录后用户信息:"+user);
					if(user.hasRegister==0){
						KLog.p("启动注册......");
						fetchUserDetail();
					}else{
						KLog.p("登录成功......");
						//执行第三方账户绑定
						postBind();
					}
					break;
				case MESSAGE_DETAIL_FAILED:
					KLog.p("获取auth用户失败......");
					state.code |= CODE_DETAIL_FAILED;
					authListener.onFail(getAuthState(state.code ));
					break;
				case MESSAGE_DETAIL_SUCCESS:
					KLog.p("获取auth用户信息成功......");
					Map<String, String> data=(Map<String, String>) msg.obj;
					//修改用户信息
					postUserInfo(data);
					//更新用户信息
					updateDetailInfo(data);
					KLog.p("获取第三方用户信息后用户信息:"+user);
					break;
				case MESSAGE_POST_FAILED:
					KLog.p("提交auth用户信息失败......");
					state.code |= CODE_POST_FAILED;
					authListener.onFail(getAuthState(state.code ));
					break;
				case MESSAGE_POST_SUCCESS:
					KLog.p("提交auth用户信息成功......");
					//执行第三方账户绑定
					postBind();
					break;
				case MESSAGE_BIND_FAILED:
					KLog.p("绑定账户失败......");
					state.code |= CODE_BIND_FAILED;
					authListener.onFail(getAuthState(state.code ));
					break;
				case MESSAGE_BIND_SUCCESS:
					KLog.p("绑定账户成功......");
					updateApplicationLoginInfo();
					KLog.p("系统用户信息:"+KApplication.getSharedApplication().getLoginInfo());
					KLog.p("系统用户Json:"+KApplication.getSharedApplication().getLoginUser());
					authListener.onSuccess();
					break;
				default:
					break;
				}
		}
  }
	public boolean  isAuthLogin(){
		return authType==AUTH_TYPE_LOGIN;
	}
	public boolean   isAuthBind(){
		return authType==AUTH_TYPE_BIND;
	}
	/**
	 * Both handlers run on the activity's main looper, so every step's result is handled on the UI
	 * thread.
	 */
	protected void setHandler(){
		if(isAuthBind()){
			main_handler=new  ThirdPartyBindHandler(context.getMainLooper());
		}
		if(isAuthLogin()){
			main_handler=new  ThirdPartyLoginHandler(context.getMainLooper());
		}
	}
	public abstract void updateDetailInfo(Map<String, String> arg2);
}
