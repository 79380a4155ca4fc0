/*
 * Runs the launch splash. On Android 6.0 and later it first asks for phone-state and storage
 * permissions. It then reads the launching intent, plays a fade-in and routes the user to one of
 * these: a first-launch tip screen, a cached offline session, a background auto-login, a
 * QQ-specific flow for intents whose from extra is qqhealth, or QuickLoginActivity for channel 23.
 * Worker threads and a ten-second Timer report back only by posting coded messages to the
 * main-thread handler mHander, which finishes the routing. The jumps started here end in doFinish,
 * and isFinishing guards plus timer cancellation keep a late timeout or login reply from jumping a
 * second time.
 */
package com.talmelia.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.auth.LoginUser;
import com.talmelia.auth.QuickLoginActivity;
import com.talmelia.auth.ThirdBindMobileActivity;
import com.talmelia.base.K;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.channel.Channel;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.db.DBManager;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.igexin.PushService;
import com.talmelia.utils.GetShareUrlTask;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.igexin.sdk.PushManager;
import com.permission.Action;
import com.permission.AndPermission;
import com.permission.Permission;
import com.permission.Setting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends CommonActivity {
    /**
     * Service class handed to PushManager.initialize in init.
     */
    private Class userPushService = PushService.class;
    /**
     * Both login URLs stay null until setIntentJump builds them. jump, and through it autoLogin,
     * is only reached after that point in setIntentJump.
     */
    private String loginUrl = null;
    private String qqUserLoginUrl =null;

    /**
     * Filled from the launching intent's accesstoken, openid and accesstokenexpiretime extras.
     * FromQQLogin compares QQOpenId with the stored openId and, on a match, copies the token and
     * expiry into the saved user.
     */
    private String QQAccessToken;
    private String QQOpenId;
    private String QQAccessTokenExpireTime;
    /**
     * The intent's from extra; the value qqhealth switches every routing decision over to
     * FromQQLogin.
     */
    private String from;
    /**
     * Set in init. A value of -1 shows the first-publish logo and enables the minimum splash time.
     * A value of 23 sends users without a qualifying stored login to QuickLoginActivity.
     */
    private int channelCode;

    /**
     * Navigation extras forwarded to HostFragmentActivity. tabSubIndex is forwarded only when it
     * is above zero, so both the default -1 and 0 are dropped.
     */
    private int tabIndex = 0;
    private int tabSubIndex = -1;
    private String mItem = null;
    /**
     * When true, setIntentJump calls jump at once instead of waiting for the fade-in to end.
     */
    private boolean directlyLogin = false;

    private DBManager mgr;
    /**
     * Uptime taken in init before the push SDK starts; sleepBeforeJump measures its 1500 ms
     * minimum from here.
     */
    private long startLoad;
    private final int FIRST_PUBLISH = -1;

    /**
     * Milliseconds before the splash timer posts message 5043, whose handler case falls back to
     * autoFaile.
     */
    private long TIME_LIMIT = 10000;
    private Timer tExit;
    /**
     * Overwritten in jump from the saved launch state, and forced to false for any channel whose
     * productId is even.
     */
    private boolean isFirstLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so both calls come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        KApplication.isload = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo);

        // Below Android 6.0 permissions are granted at install time, so init runs directly. On
        // newer systems init waits until both permissions are granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){
                requestPermission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }else{
                init();
            }
        }else{
            init();
        }
    }

    /**
     * @param permissions  系统权限
     */
    private void requestPermission(String ... permissions){
        // If every permission is granted, init runs. On a denial, the settings dialog opens when
        // the user chose never to be asked again; otherwise the splash simply closes.
        AndPermission.with(getApplicationContext())
                .runtime()
                .permission(permissions)
                .onGranted(new Action<List<String>>(){
                    @Override
                    public void onAction(List<String> data) {
                        init();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                            showSettingDialog(context, permissions);
                        }else{
                            finish();
                        }
                    }
                }).start();
    }

    /**
     * 显示提示对话框
     *
     * @param context     context.
     * @param permissions 权限列表.
     */
    private void showSettingDialog(Context context, List<String> permissions) {
        // Turns the denied permission names into readable text, one per line, for the dialog
        // message.
        String permissionNames = TextUtils.join("\n", Permission.transformText(context, permissions));
        String message = context.getString(R.string.message_permission_always_failed, permissionNames);
        // The dialog cannot be dismissed, so the user must choose settings or cancel; cancel
        // closes the splash.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPermission();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    private void setPermission(){
        // Opens the system settings page for this app. On return, the permissions are requested
        // again, which leads back either to init or to another denial.
        AndPermission.with(this)
                .runtime()
                .setting()
                .onComeback(new Setting.Action() {
                    @Override
                    public void onAction() {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            requestPermission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }
                })
                .start();
    }

    private void init(){
        // The timeout starts before any other work, so a stalled startup still falls back to
        // autoFaile after TIME_LIMIT.
        startTimer();
        channelCode = ChannelUtil.getChannel(getApplicationContext()).code;
        // Only the first-publish channel shows the extra logo.
        if(channelCode ==  FIRST_PUBLISH) {
            ImageView iv = (ImageView) findViewById(R.id.welcome_welcome_first_publish_logo);
            iv.setVisibility(View.VISIBLE);
        }
        startLoad = SystemClock.uptimeMillis();
        mgr = new DBManager(this);

        PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);

        // Routing starts from the intent that launched this activity.
        setIntentJump(getIntent());
    }

    private void startTimer(){
        tExit = new Timer();
        // The TimerTask runs on the Timer's own thread, so it only posts a message. The handler
        // then does the UI work on the main thread.
        tExit.schedule(new TimerTask() {
            @Override
            public void run() {
                // 欢迎界面超时
                Message mes = Message.obtain();
                mes.what = 5043;
                mHander.sendMessage(mes);
            }
        }, TIME_LIMIT);
    }

    private String getAppVersionName() {
		// 获取应用程序版本名称信息
		PackageManager packageManager = this.getPackageManager();
		// Reads this package's versionName for the version label built in setIntentJump.
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

    /**
     * Loaded from preferences in jump. The handler updates its fields from login replies before
     * autoSuccess or FromQQLogin save it.
     */
    private LoginUser nowUser=null;
	private void jump() {
        nowUser = SharedPreferencesUtil.getLoginUser(LogoActivity.this);

        //productId最低位为0时不视为首次启动
        isFirstLaunch = SharedPreferencesUtil.getLaunchState(LogoActivity.this);
        Channel channel = ChannelUtil.getChannel(this);
        // Example: productId 2 gives 2 & 1 = 0, so the launch never counts as first and
        // LaunchTipActivity is skipped. productId 3 keeps the saved launch state.
        if((channel.productId & 1) == 0){
            isFirstLaunch = false;
        }

        //获取分享的链接
        String share_url = NetUtils.getServerUrl(this)+"/"+getResources().getString(R.string.share_url);
        // The share URL fetch starts only when a network is available, and routing below does not
        // wait for it.
        if(NetUtils.getNetworkIsAvailable(this)){
            new GetShareUrlTask(this,share_url,false).execute();
        }

        // From jump, the qqhealth path applies only on a first launch outside channel 23. Later
        // launches reach FromQQLogin through the login replies or the branches below.
        if(from != null && !from.isEmpty() && from.equals("qqhealth") && isFirstLaunch && channelCode != 23){

        FromQQLogin(nowUser,isFirstLaunch);

        }else{

			if(isFirstLaunch){

				
	     		// The launch state is saved as false before leaving, so the tip screen shows only
	     		// once.
	     		SharedPreferencesUtil.saveLaunchState(LogoActivity.this,false);
	    		Intent intent = new Intent(this, LaunchTipActivity.class);
	     		startActivity(intent);
	     		doFinish();
	     		
				
			}else{

				KLog.d("LogoActivity", "start loging...");
                // A stored user is logged in automatically. On channel 23 the user name must also
                // match isUnicomMobile's pattern; otherwise the user is treated as having no
                // login.
                if(nowUser != null && (channelCode != 23 || isUnicomMobile(nowUser.user_name))){
                    // When online, the server login runs. When offline, the last cached server
                    // reply stands in for it.
                    if(NetUtils.getNetworkIsAvailable(this)){
                        autoLogin(nowUser);
                    }else{
                        JSONObject userObj = getCacheJSON("login_user.json");
                        // No cached reply: the application state is cleared and the host opens
                        // with only mItem, without tab extras.
                        if(userObj == null){

                            KApplication.getSharedApplication().clearApplicationState();
                            Intent i = new Intent(this, HostFragmentActivity.class);
                            if (null != mItem){
                                i.putExtra("mItem",mItem);
                            }
                            startActivity(i);
                            doFinish();

                        }else{

                            // Offline, the cached reply refills the user's fields instead of a
                            // fresh login.
                            nowUser.fillUser(userObj,false);
                            
                            if(from != null && !from.isEmpty() && from.equals("qqhealth") && channelCode != 23){

                            	FromQQLogin(nowUser,isFirstLaunch);
                            	
                            }else{
			    
							    // Type 40 is the QQ branch. An expired QQ grant goes through the
							    // handler's 5016 case, which clears the QQ state.
							    if(nowUser.userType != null && !nowUser.userType.equals("") && nowUser.userType.equals("40")){
									boolean isQQEXPIRES = isQQEXPIRES(nowUser.expires_in);
									if(isQQEXPIRES){
										//登录过期
										Message msg = new Message();
										msg.what = 5016;
										msg.obj = "QQ用户授权登录过期，请重新登录！";
										mHander.sendMessage(msg);
									}else{
										KApplication.getSharedApplication().setLoginUser(userObj);
										KApplication.getSharedApplication().setLogin(true);
										Intent i = new Intent(this, HostFragmentActivity.class);

                                        i.putExtra("tabIndex", tabIndex);
                                        if (tabSubIndex > 0) {
                                            i.putExtra("tabSubIndex", tabSubIndex);
                                        }
                                        if (null != mItem){
                                            i.putExtra("mItem", mItem);
                                        }

                                        startActivity(i);
                                        doFinish();
									}
								}else{
									KApplication.getSharedApplication().setLoginUser(userObj);
									KApplication.getSharedApplication().setLogin(true);
									Intent i = new Intent(this, HostFragmentActivity.class);

                                    i.putExtra("tabIndex", tabIndex);
                                    if (tabSubIndex > 0) {
                                        i.putExtra("tabSubIndex", tabSubIndex);
                                    }
                                    if (null != mItem){
                                        i.putExtra("mItem", mItem);
                                    }

                                    startActivity(i);
                                    doFinish();
			                    }
                           
                            }

                        }
                    }
                }else{

                    if(from != null && !from.isEmpty() && from.equals("qqhealth") && channelCode != 23){

                    	FromQQLogin(nowUser,isFirstLaunch);

                    }else{

                        // No usable stored user. Channel 23 goes to quick login; every other
                        // channel opens the host as a guest.
                        if(channelCode == 23){
                            unicomLogin();
                        }else{
                            Intent i = new Intent(this, HostFragmentActivity.class);

                            i.putExtra("tabIndex", tabIndex);
                            if (tabSubIndex > 0) {
                                i.putExtra("tabSubIndex", tabSubIndex);
                            }
                            if (null != mItem){
                                i.putExtra("mItem", mItem);
                            }

                            startActivity(i);
                            doFinish();
                        }
                    }
                }
			}
        }
	}

	/**
	 * Finishes a launch that came from qqhealth, with one of three outcomes. With no valid QQ
	 * session it ends in a prompt to log in with QQ. With a mismatched or non-QQ account it ends
	 * in a prompt about the account. When the intent's openid equals the stored one, it goes
	 * straight to HostFragmentActivity with a refreshed token and expiry. The isFinishing guard
	 * stops any call made after the splash has already moved on.
	 */
	private void FromQQLogin(LoginUser nowUser,boolean isFirst){
        if(isFinishing()) return;
        // From here the splash jumps or asks; the timeout must not jump past the question.
        if(tExit != null){
            tExit.cancel();
        }

    	// Null arrives both from a missing stored user and from the handler's 5016 expiry case.
    	if(nowUser == null){

    		showQQOkDialog(getApplicationContext(), 
		   			   "你需要使用QQ登录才能上传健康数据哦~",isFirst);
    		
    	}else{

            // The user is reread from preferences instead of taken from the argument, so changes
            // to the argument that were not saved are not seen here.
            LoginUser userInfo = SharedPreferencesUtil.getLoginUser(LogoActivity.this);
            String userType = userInfo.userType;
            String openId = userInfo.openId;

            if(userType != null && !userType.equals("") && userType.equals("40")){
				boolean isQQEXPIRES = isQQEXPIRES(userInfo.expires_in);
				if(isQQEXPIRES){
					//登录过期
					Toast.makeText(getApplicationContext(), "QQ用户授权登录过期，请重新登录！", Toast.LENGTH_LONG).show();
					// An expired grant clears the stored QQ info, the application's login, the
					// user type and the QQ cache before prompting for a new QQ login.
					SharedPreferencesUtil.deleteQQLoginUserInfo(LogoActivity.this);
					KApplication.getSharedApplication().setLoginUser(null);
					KApplication.getSharedApplication().setLoginInfo(null);
					KApplication.getSharedApplication().setLogin(false);
					KApplication.userType = 0;

					CommonActivity.deleteCache("QQ_login_user.json");
					showQQOkDialog(getApplicationContext(),
							"你需要使用QQ登录才能上传健康数据哦~", isFirst);
				}else{
					// When both openIds are present, the application is marked logged in either
					// way; only a match goes straight to the host.
					if(openId != null && QQOpenId != null){

						JSONObject userObj = getCacheJSON("login_user.json");
						KApplication.getSharedApplication().setLoginUser(userObj);
						KApplication.getSharedApplication().setLoginInfo(userInfo);
						KApplication.getSharedApplication().setLogin(true);

						if(QQOpenId.equals(openId)){
							String expires_in = null;
							if(QQAccessTokenExpireTime != null && !QQAccessTokenExpireTime.isEmpty()){
								// The extra holds seconds since the epoch, so multiplying by 1000
								// gives milliseconds (1500 becomes 1500000). The result is
								// formatted with the same yyyy-MM-dd HH-mm pattern that
								// isQQEXPIRES parses.
								long expires_ms = Long.parseLong(QQAccessTokenExpireTime) * 1000;
								SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.getDefault());
								expires_in = formatter.format(new Date(expires_ms));
								System.out.println("最新有效期：" + expires_in);
								userInfo.expires_in = expires_in;
							}
							// An empty or missing token extra leaves the stored access token in
							// place.
							if(QQAccessToken != null && !QQAccessToken.isEmpty()){
								userInfo.access_token = QQAccessToken;
							}

							SharedPreferencesUtil.saveLoginUser(LogoActivity.this, userInfo);

							Intent i = new Intent(this, HostFragmentActivity.class);

							startServiceList();

							i.putExtra("tabIndex", tabIndex);
							// isFirst is passed to the host only on this matched-account path.
							i.putExtra("isFirst",isFirst);

							if (tabSubIndex > 0) {
								i.putExtra("tabSubIndex", tabSubIndex);
							}
							if (null != mItem){
								i.putExtra("mItem", mItem);
							}

							startActivity(i);
							doFinish();

						}else{

							// Different openIds: the user is saved and services start, but the
							// host is not opened here; the dialog takes over.
							SharedPreferencesUtil.saveLoginUser(LogoActivity.this, userInfo);

							startServiceList();

							showQQChangeDialog(getApplicationContext(),
									"当前使用的QQ帐号和手机QQ登录账号不一致，无法在手机QQ-健康中心显示数据。",isFirst);

						}
					}else{

						// A missing openId on either side is handled the same way as a mismatch.
						JSONObject userObj = getCacheJSON("login_user.json");
						System.out.println();
						KApplication.getSharedApplication().setLoginUser(userObj);
						KApplication.getSharedApplication().setLoginInfo(userInfo);
						KApplication.getSharedApplication().setLogin(true);

						SharedPreferencesUtil.saveLoginUser(LogoActivity.this, userInfo);

						startServiceList();

						showQQChangeDialog(getApplicationContext(),
								"当前使用的QQ帐号和手机QQ登录账号不一致，无法在手机QQ-健康中心显示数据。",isFirst);

					}
				}

			}else{

				// A non-QQ account is logged in from the cache, and the dialog offers to switch to
				// a QQ login.
				JSONObject userObj = getCacheJSON("login_user.json");
				System.out.println("当前普通用户登录sj:"+userObj);
				KApplication.getSharedApplication().setLoginUser(userObj);
				KApplication.getSharedApplication().setLoginInfo(userInfo);
				KApplication.getSharedApplication().setLogin(true);

				SharedPreferencesUtil.saveLoginUser(LogoActivity.this, userInfo);

				startServiceList();

				showQQChangeDialog(getApplicationContext(),
						"您当前的登录类型是手机登录，无法在手机QQ-健康中心显示数据，需要切换到QQ账号登录吗？",isFirst);

			}

    	}
    	
    }

    //判断第三方授权登录是否过期
    private boolean isQQEXPIRES(String date) {
    	// Both times are cut to whole minutes by the same pattern, because now is formatted and
    	// parsed back, which drops its seconds. An expiry later than the current minute is valid.
    	// An expiry in the same minute, an earlier one, null or an unparsable string all count as
    	// expired. Example: an expiry one minute after now returns false; an expiry equal to the
    	// current minute returns true.
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.getDefault());
		Date now_date;
		try {
			Date date1 = formatter.parse(date);
			Long time = new Date().getTime();
			Date date2 = new Date(time);
			now_date = formatter.parse(new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.getDefault()).format(date2));
			if (date1.getTime() > now_date.getTime()) {
				return false;
			} else if (date1.getTime() < now_date.getTime()) {
				return true;
			}
		} catch (Exception e) {
			return true;
		}

		return true;
	}

    private void autoLogin(final LoginUser mCurUser){
        // 自动登录验证
        new Thread() {
            @Override
            public void run() {
                Message msg;
                // 如果是QQ用户
				if (!TextUtils.isEmpty(mCurUser.userType) && mCurUser.userType.equals("40")) {
					// Expiry is read from the nowUser field; jump passes that same field in as
					// mCurUser.
					String expires_in = nowUser.expires_in;

					boolean isQQEXPIRES = isQQEXPIRES(expires_in);
					if (isQQEXPIRES) {
						// 登录过期
						Message msg2 = new Message();
						msg2.what = 5016;
						msg2.obj = "QQ用户授权登录过期，请重新登录！";
						mHander.sendMessage(msg2);
					} else {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("openid", mCurUser.openId);
						params.put("userType", mCurUser.userType);
						params.put("access_token", mCurUser.access_token);
						params.put("system","0");
						String clientId = SharedPreferencesUtil.getPushClientId(LogoActivity.this);
						// The push client id is sent only when one has been saved.
						if (clientId != null && !clientId.isEmpty()) {
							params.put("clientId", clientId);
						}
						// Product 2 sends otherVersion 1 and product 4 sends 0; any other product
						// sends no otherVersion.
						if(ChannelUtil.getProductID(LogoActivity.this) == 2){
							params.put("otherVersion", "1");
							KLog.p("使用高血压管家客户端登录");
						}
						if(ChannelUtil.getProductID(LogoActivity.this) == 4){
							params.put("otherVersion", "0");
							KLog.p("使用低血压管家客户端登录");
						}
						JSONObject result =
								LoginUtil.login(qqUserLoginUrl, params);
						msg = new Message();
						msg.obj = result;
						if (NetUtils.isSuccessful(result)) {
							msg.what = 5012;
						} else {
							msg.what = 5013;
						}
						mHander.sendMessage(msg);
					}
				}
                else if(!TextUtils.isEmpty(mCurUser.userType) && (mCurUser.userType.equals("25") || mCurUser.userType.equals("60"))){
                    KLog.p("第三方账户自动登录User:"+String.valueOf(mCurUser));

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("openid", mCurUser.openId);
                    params.put("userType", mCurUser.userType);
                    params.put("access_token", mCurUser.access_token);
                    params.put("system","0");
                    // Only type 25 also sends a unionId.
                    if(mCurUser.userType.equals("25")){
                        params.put("unionId", mCurUser.unionId);
                    }
                    String clientId = SharedPreferencesUtil.getPushClientId(LogoActivity.this);
                    if(clientId != null && !clientId.isEmpty()){
                        params.put("clientId", clientId);
                    }
                    if(ChannelUtil.getProductID(LogoActivity.this) == 2){
                        params.put("otherVersion", "1");
                        KLog.p("使用高血压管家客户端登录");
                    }
                    if(ChannelUtil.getProductID(LogoActivity.this) == 4){
                        params.put("otherVersion", "0");
                        KLog.p("使用低血压管家客户端登录");
                    }

                    // 日志中不输出access_token
                    HashMap<String, String> logParams = new HashMap<String, String>(params);
                    logParams.remove("access_token");
                    KLog.p("第三方账户自动登录Map:"+String.valueOf(logParams));
                    KLog.p("第三方账户自动登录Url:"+qqUserLoginUrl);

                    JSONObject result = LoginUtil.login(qqUserLoginUrl, params);

                    KLog.p("第三方账户自动登录结果:"+result);

                    msg = new Message();
                    msg.obj = result;
                    if(NetUtils.isSuccessful(result)){
                        msg.what = 5003;
                    }else{
                        msg.what = 5004;
                    }
                    mHander.sendMessage(msg);


                }else {

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("userName", mCurUser.user_name);
                    params.put("password", mCurUser.user_password);
                    params.put("deviceToken", getDevicetoken());
                    // A type 16 user always sends channel 16. Any other user sends ChannelUtil's
                    // channel code, unless this build's channel is 16, in which case no channel is
                    // sent at all.
                    if ("16".equals(mCurUser.userType)) {
                        params.put("channel", "16");
                    } else if (channelCode != 16) {
                        params.put("channel", "" + ChannelUtil.getChannelCode(LogoActivity.this));
                    }
                    params.put("system","0");
                    String clientId = SharedPreferencesUtil.getPushClientId(LogoActivity.this);
                    if(clientId != null && !clientId.isEmpty()){
                        params.put("clientId", clientId);
                    }
                    if(ChannelUtil.getProductID(LogoActivity.this) == 2){
                        params.put("otherVersion", "1");
                        KLog.p("使用高血压管家客户端登录");
                    }
                    if(ChannelUtil.getProductID(LogoActivity.this) == 4){
                        params.put("otherVersion", "0");
                        KLog.p("使用低血压管家客户端登录");
                    }

                    // The name/password login uses loginUrl; the other two branches use
                    // qqUserLoginUrl.
                    JSONObject result = LoginUtil.login(loginUrl, params);

                    msg = Message.obtain();
                    msg.obj = result;
                    if(NetUtils.isSuccessful(result)){
                        msg.what = 5003;
                    }else{
                        msg.what = 5004;
                    }
                    mHander.sendMessage(msg);


                }
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 自动登录成功
            if(msg.what == 5003) {

                JSONObject result = (JSONObject) msg.obj;
                JSONObject regInfo;
                try {
                    // getJSONObject throws when regInfo is missing. In that case the cache is not
                    // written and userType keeps its old value, but the routing below still runs.
                    regInfo = result.getJSONObject("regInfo");
                    if (regInfo != null) {
                        writeCache(result.toString(), "login_user.json");

                        nowUser.user_name = regInfo.optString("mobile");
                        nowUser._id = regInfo.optInt("myId");
                        nowUser.user_password = regInfo.optString("userPwd");
                    }
                    KApplication.userType = 10;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                KLog.p("自动登录：" + result);

                if(from != null && !from.isEmpty() && from.equals("qqhealth")){

                	// The user is saved before FromQQLogin because that method rereads it from
                	// preferences.
                	SharedPreferencesUtil.saveLoginUser(LogoActivity.this,nowUser);

                    KApplication.getSharedApplication().setLoginUser(result);
                    KApplication.getSharedApplication().setLoginInfo(nowUser);
                    KApplication.getSharedApplication().setLogin(true);

                    FromQQLogin(nowUser,isFirstLaunch);
                }else{
                    autoSuccess(result);
                }


            // 自动登录失败
            }else if(msg.what == 5004){

                // A failed login resets the application's user type before falling back.
                KApplication.userType = 0;

                JSONObject result = (JSONObject) msg.obj;

                if(from != null && !from.isEmpty() && from.equals("qqhealth")){
                	FromQQLogin(nowUser,isFirstLaunch);
                }else{
                    autoFaile();
                }


            // QQ自动登录成功
            }else if(msg.what == 5012){
                JSONObject userObj = (JSONObject) msg.obj;
                if(userObj != null){
                    // The raw reply is cached before parsing. A missing token, hasRegister or
                    // regInfo throws JSONException, which skips the routing below; the splash
                    // timer then falls back to autoFaile.
                    writeCache(userObj.toString(), "login_user.json");
                    try {
                        String token = userObj.getString("token");
                        int hasRegister = userObj.getInt("hasRegister");

                        nowUser.token = token;
                        nowUser.hasRegister = hasRegister;

                        JSONObject regInfo = userObj.getJSONObject("regInfo");
                        if(regInfo != null){
                            nowUser._id = regInfo.optInt("myId");
                            // The numeric userType is stored as text, so 40 becomes "40".
                            nowUser.userType = ""+regInfo.optInt("userType");

                            nowUser.openId = regInfo.optString("openId");

                            String mobile = regInfo.optString("mobile");
                            // A QQ account keeps no mobile credentials, so its name and password
                            // are blanked. Other types take the mobile number and password from
                            // regInfo.
                            if(nowUser.userType != null && !nowUser.userType.equals("") && nowUser.userType.equals("40")){
                                nowUser.user_name = "";
                                nowUser.user_password = "";
                            }else{
                                nowUser.user_name = mobile;
                                nowUser.user_password = regInfo.optString("userPwd");
                            }
                        }

                        KApplication.userType = 40;

                        JSONObject qquserObj = getCacheJSON("QQ_login_user.json");

                        // hasRegister 0: when a cached QQ login exists, the QQ profile is fetched
                        // and answered with 5033, and the QQ login info is kept. Any other value
                        // deletes the QQ login info.
                        if(nowUser.hasRegister == 0){

                            if(qquserObj != null){

                                LoginUser qquser = new LoginUser();
                                qquser.openId = nowUser.openId;
                                qquser.access_token = qquserObj.getString("access_token");

                                getQQDetail(qquser,"正在加载中...", 2);
                            }

                            SharedPreferencesUtil.saveQQLoginUserInfo(LogoActivity.this);

                        }else{

                            SharedPreferencesUtil.deleteQQLoginUserInfo(LogoActivity.this);

                        }

                        if(from != null && !from.isEmpty() && from.equals("qqhealth")){

                        	SharedPreferencesUtil.saveLoginUser(LogoActivity.this,nowUser);

                            KApplication.getSharedApplication().setLoginUser(userObj);
                            KApplication.getSharedApplication().setLoginInfo(nowUser);
                            KApplication.getSharedApplication().setLogin(true);

                            FromQQLogin(nowUser,isFirstLaunch);
                            
                        }else{
                            autoSuccess(userObj);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    System.out.println("QQ自动登录：" + userObj);

                }

            // QQ自动登录失败
            }else if(msg.what == 5013){

                JSONObject result = (JSONObject) msg.obj;

                // A failed QQ login drops the stored QQ info before falling back.
                SharedPreferencesUtil.deleteQQLoginUserInfo(LogoActivity.this);

                if(from != null && !from.isEmpty() && from.equals("qqhealth")){
                	FromQQLogin(nowUser,isFirstLaunch);
                }else{
                    autoFaile();
                }


            // QQ授权登录过期
            }else if(msg.what == 5016) {

                // Expiry clears all login state. For qqhealth it passes null, so FromQQLogin shows
                // the QQ login prompt.
                Toast.makeText(getApplicationContext(),(String)msg.obj,Toast.LENGTH_LONG).show();

                SharedPreferencesUtil.deleteQQLoginUserInfo(LogoActivity.this);
                KApplication.getSharedApplication().setLoginUser(null);
                KApplication.getSharedApplication().setLoginInfo(null);
                KApplication.getSharedApplication().setLogin(false);
                KApplication.userType = 0;

                CommonActivity.deleteCache("QQ_login_user.json");

                if(from != null && !from.isEmpty() && from.equals("qqhealth")){
                	FromQQLogin(null,isFirstLaunch);
                }else{
                    autoFaile();
                }

            // 绑定QQ信息
            }else if (msg.what == 5033) {
                // Reply from getQQDetail: the QQ nickname and avatar are merged into the cached
                // regInfo as the bound QQ account.
                LoginUser user = (LoginUser) msg.obj;
                System.out.println("BIND_QQMORE：" + user);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("bindedQQ", user.user_name);
                map.put("bindedOpenId", user.openId);
                map.put("headimg", user.headUrl);
                map.put("real_name", user.user_name);
                updateUserInfo(map, false);
            // 欢迎界面超时
            }else if (msg.what == 5043) {
                KLog.p("在欢迎界面超时10s...");
                // The timeout only falls back; autoFaile does nothing once the splash is already
                // finishing.
                autoFaile();
            }
        }
    };

    private void sleepBeforeJump(){
        // Only the first-publish channel keeps the splash up for at least 1500 ms after startLoad.
        // Example: 400 ms after startLoad it sleeps 1100 ms; at 1500 ms or later it returns at
        // once. It blocks the calling thread, which is the main thread on the handler paths.
        if(channelCode == FIRST_PUBLISH){
            long current = SystemClock.uptimeMillis();
            if(current - startLoad < 1500){
                try {
                    KLog.d("LoginActivity", "Splash sleep " + (1500 - (current - startLoad)) + "ms in order to display at last 1500ms");
                    Thread.sleep(1500 - (current - startLoad));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes each map entry into the regInfo of the application's cached login JSON, refills the
     * LoginUser from it and rewrites login_user.json. A null map does nothing. A missing regInfo
     * is only logged, and the remaining steps still run.
     */
    private void updateUserInfo(HashMap<String, String> map,
                                boolean isPhoto) {
        // 修改本地用户数据
        if (map == null)
            return;
        JSONObject userObj = KApplication.getSharedApplication()
                .getLoginUser();

        System.out.println("curUserInfo:" + userObj);

        if (userObj != null) {
            try {
                JSONObject regInfo = userObj.getJSONObject("regInfo");
                for (String key : map.keySet()) {
                    regInfo.put(key, map.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LoginUser user = KApplication.getSharedApplication()
                .getLoginInfo();
        if (user != null) {
            user.fillUser(userObj,false);
        }
        writeCache(userObj.toString(), "login_user.json");
    }

    /**
     * Fetches the QQ profile on a worker thread, and only when online. On ret 0 it copies the
     * nickname and small avatar URL into user. If a session token exists, it then posts the raw
     * profile to the editThirdPartyUser endpoint and sends the user with message 5033. Only result
     * 2 sets a message code, and an empty reply or a nonzero ret sends no message.
     */
    private void getQQDetail(final LoginUser user,final String msgtitle,final int result){

        if(NetUtils.getNetworkIsAvailable(this)){

            try{
                new Thread(){
                    public void run(){
                        try{
                            String info = NetUtils.getDetail(K.Constants.GET_QQ_USERINFO+"access_token="+user.access_token+
                                    "&oauth_consumer_key=YOUR_QQ_APP_ID&openid="+user.openId);
                            if(TextUtils.isEmpty(info)){
                                return;
                            }
                            JSONObject json = new JSONObject(info);
                            int ret = json.getInt("ret");
                            Message msg = new Message();
                            if(ret == 0){
                                user.user_name = json.getString("nickname");
                                user.headUrl = json.getString("figureurl_qq_1");

                                String token = CommonActivity.getToken();
                                if(token != null){
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("userInfo", info);
                                    String server = NetUtils.getServerUrl(LogoActivity.this);
                                    // editThirdPartyUser is a format string filled with the server
                                    // URL; the session token is appended as a query parameter.
                                    String editThirdPartyUserUrl = String.format(getResources().getString(R.string.editThirdPartyUser), server);
                                    LoginUtil.postThirdPartyUser(editThirdPartyUserUrl+"?token="+token, params);

                                    msg.obj = user;
                                    if(result == 2)
                                        msg.what = 5033;
                                }else{
                                    msg.obj = "获取失败";
                                    if(result == 2)
                                        msg.what = 5034;
                                }
                                mHander.sendMessage(msg);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }

    private void autoFaile(){
        // The splash already moved on (left, timed out or signed in): jump no second time.
        if(isFinishing()) return;

        // The fallback opens the host without tab or item extras, while channel 23 goes to quick
        // login.
        if(channelCode == 23){
            unicomLogin();
        }else{
            Intent intent = new Intent(LogoActivity.this,
                    HostFragmentActivity.class);
            sleepBeforeJump();
            startActivity(intent);
            doFinish();
        }

    }

    /**
     * Merges the reply into nowUser, saves it, marks the application logged in and starts the
     * services. It then opens the host with the navigation extras once the minimum splash time has
     * passed.
     */
    private void autoSuccess(JSONObject userObj){
        if(isFinishing()) return;

        if(nowUser != null){
            nowUser.fillUser(userObj,false);
        }

        SharedPreferencesUtil.saveLoginUser(LogoActivity.this,nowUser);

        KApplication.getSharedApplication().setLoginUser(userObj);
        KApplication.getSharedApplication().setLoginInfo(nowUser);
        KApplication.getSharedApplication().setLogin(true);

        LoginUser loginInfo = KApplication.getSharedApplication()
                .getLoginInfo();
        KLog.p("当前登录用户:"+loginInfo);

        startServiceList();

        Intent intent = new Intent(LogoActivity.this,
                HostFragmentActivity.class);

        intent.putExtra("tabIndex", tabIndex);
        if (tabSubIndex > 0) {
            intent.putExtra("tabSubIndex", tabSubIndex);
        }
        if (null != mItem){
            intent.putExtra("mItem", mItem);
        }

        sleepBeforeJump();
        startActivity(intent);
        doFinish();

    }

    private void startBindMobileActivity(){
    	Intent intent = new Intent(LogoActivity.this,
				 ThirdBindMobileActivity.class);

        // Tells the binding screen whether this launch counts as a first launch.
        intent.putExtra("isFirst",isFirstLaunch);

		startActivity(intent);
		doFinish();
		
    }
    
    @Override
    public String[] getCacheFile() {
        // This screen declares no cache files.
        return null;
    }

    /**
     * Reads the QQ and navigation extras from intent, builds both login URLs and sets up analytics
     * and the channel. It then calls jump either at once, when directlyLogin is set, or when the
     * 1200 ms fade-in of the root layout ends. A null intent keeps the field defaults.
     */
    public void setIntentJump(Intent intent){

        SharedPreferencesUtil.initDownloadService(this);

        if(intent != null){
        	QQAccessToken = intent.getStringExtra("accesstoken");
            QQOpenId = intent.getStringExtra("openid");
            // An openid equal to this literal is treated as absent, so FromQQLogin handles the
            // account as unmatched.
            if(QQOpenId != null && !QQOpenId.isEmpty() && QQOpenId.equals("$OPID$")){
                QQOpenId = null;
            }
            QQAccessTokenExpireTime = intent.getStringExtra("accesstokenexpiretime");

            from = intent.getStringExtra("from");

            // The access token is masked in the log; only whether it is present is shown.
            System.out.println("LogoFragment:from:"+from+",QQAccessToken:"+(TextUtils.isEmpty(QQAccessToken) ? "" : "***")+",QQOpenId"+QQOpenId+",QQAccessTokenExpireTime"+QQAccessTokenExpireTime);

            tabIndex = intent.getIntExtra("tabIndex", 0);
            tabSubIndex = intent.getIntExtra("tabSubIndex", -1);
            mItem = intent.getStringExtra("mItem");
            directlyLogin = intent.getBooleanExtra("directlyLogin", false);
        }

        final String sever = NetUtils.getServerUrl(this);
        loginUrl = NetUtils.getServiceUrl(LogoActivity.this,R.string.user_login_url);
        // The QQ login URL resource is a format string that takes the server URL.
        qqUserLoginUrl = String.format(getResources().getString(R.string.qquser_login_url), sever);

        configureAnalyser();
        doChannel();

        if(directlyLogin){
            jump();
        }else{

            TextView versionView = (TextView) findViewById(R.id.welcome_version);
            versionView.setText("版本：" + getAppVersionName());
            // The version label is filled in but kept hidden.
            versionView.setVisibility(View.INVISIBLE);

            AlphaAnimation start = new AlphaAnimation(0, 1);
            start.setDuration(1200);
            // 设置动画效果
            RelativeLayout root = (RelativeLayout) findViewById(R.id.welcome);
            root.setAnimation(start);

            // Routing waits for the fade-in, because jump runs from onAnimationEnd.
            start.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    jump();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });



        }

    }

    protected void onDestroy(){
        // Cancelling the timer stops message 5043 from being posted after the activity is gone;
        // the database manager is then released.
        if(tExit != null){
            tExit.cancel();
        }
        if(mgr != null){
            mgr.releaseResource();
        }
        mgr = null;
        super.onDestroy();
        KLog.d("LogoActivity", "LogoActivity.onDestroy");
    }

    private void configureAnalyser(){
        // Analytics settings are passed to the analyser exactly as written.
        AnalyticsFactory.getAnalyser().setSessionContinueMillis(60);
        AnalyticsFactory.getAnalyser().setAnalyticsMode(1);
        AnalyticsFactory.getAnalyser().setDebugMode(false);
    }

    private void doChannel(){
        Channel channel = ChannelUtil.getChannel(this);
        // The channel is handed to the application before ChannelUtil's cache is cleared.
        KApplication.getSharedApplication().setChannel(channel);
        KLog.d("渠道:",channel.toJson());
        ChannelUtil.clearCache();
    }

    private void unicomLogin(){

        // All three send flags are reset to 0 before quick login opens.
        SharedPreferencesUtil.saveIsSendActivity(getApplicationContext(),0);
        SharedPreferencesUtil.saveIsSendSms(getApplicationContext(),0);
        SharedPreferencesUtil.saveIsSendAdvice(getApplicationContext(),0);

        startActivity(new Intent(getApplicationContext(),QuickLoginActivity.class));

        doFinish();
    }

    private boolean isUnicomMobile(String mobile){
        // Matches 11-digit numbers that start with 130 to 132, 155, 156, 185, 186, 145 or 176.
        // Example: 13012345678 matches; 13312345678 does not.
        Pattern p = Pattern.compile("^1(3[0-2]|5[56]|8[56]|4[5]|7[6])\\d{8}$");
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    private void doFinish(){
        // Every jump ends here. Cancelling the timer alongside finish keeps the 5043 timeout from
        // firing after the splash has moved on.
        finish();
        if(tExit != null){
            tExit.cancel();
        }
    }

}
