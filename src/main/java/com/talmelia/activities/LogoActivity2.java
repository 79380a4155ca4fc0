/*
 * Drives the splash screen: onCreate obtains an auth module bound to callBack, registers the push
 * intent service, then setIntentJump prepares the download service, external-app intent handling,
 * analytics, the channel and a 1.2 s fade-in. When the fade ends, jump() either opens the guide
 * once on first launch or starts auto login. The auth callback reports the result by posting
 * message 5003 or 5004 to mHander, which calls autoSuccess or autoFailed; both open
 * HostFragmentActivity and finish this screen.
 */
package com.talmelia.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.auth2.KAuth;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.channel.Channel;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.igexin.PushService;
import com.talmelia.utils.GetShareUrlTask;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.igexin.sdk.PushManager;

public class LogoActivity2 extends CommonActivity {
    private String mItem = null;
    /**
     * Uptime taken in onCreate, which sleepBeforeJump measures against to pad the splash to 1500
     * ms.
     */
    private long startLoad;
    private boolean isFirstLaunch = true;
    /**
     * Set to PushService by the instance initializer and passed to PushManager in onCreate.
     */
    private Class userPushService;


    {userPushService = PushService.class;}



    private KAuth.IAuthModule kAuthModule = null;

    /**
     * Results are turned into Handler messages so navigation happens in handleMessage on the
     * thread mHander was created on; onCancel posts nothing, so a cancelled auto login leaves this
     * screen open.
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




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true while the base class runs.
        KApplication.isload = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo);
        startLoad = SystemClock.uptimeMillis(); //记录开始加载时间，用于计算中间用时
        // Must come before setIntentJump, which calls jumpFromOtherApp on this module, and before
        // jump(), which calls autoLogin.
        kAuthModule = KAuth.getInstance().getAuthModule(callBack,this);
        KLog.d("LogoActivity","LogoActivity.ocCreate");
        PushManager.getInstance().registerPushIntentService(this, userPushService);
        setIntentJump(getIntent());



    }



    private String getAppVersionName() {
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String name = info.versionName;
        return name;
    }

    private void jump() {
        isFirstLaunch = SharedPreferencesUtil.getLaunchState(this);//首次安装应用会有导航页
        // Only the lowest bit of productId is tested: productId 6 gives 6&1=0 and skips the guide,
        // while 7 gives 1 and keeps the stored launch state.
        if((ChannelUtil.getChannel(this).productId & 1) == 0) { //productId 最低位为 0 时不显示导航页
            isFirstLaunch = false;
        }

        String sharedUrl = NetUtils.getServerUrl(LogoActivity2.this) + "/" + getResources().getString(R.string.share_url);

        if (NetUtils.getNetworkIsAvailable(this)) {
            new GetShareUrlTask(this,sharedUrl,false).execute();
        }
        // autoLogin starts only when the guide is not opened next.
        if(isFirstLaunch) {
            // Clears the first-launch state before leaving, so the guide opens only once and later
            // launches go straight to auto login.
            SharedPreferencesUtil.saveLaunchState(this,false);
            Intent intent = new Intent(this,LaunchTipActivity.class);
            startActivity(intent);
            this.finish();
        } else {
            kAuthModule.autoLogin(getIntent());
        }
    }


    /**
     * The version label is filled in but stays invisible; jump() runs only when the 1200 ms alpha
     * animation ends, so the splash shows at least that long before routing.
     */
    public void setIntentJump(Intent intent) {

        SharedPreferencesUtil.initDownloadService(this);
        kAuthModule.jumpFromOtherApp(intent);
        configureAnalyser();
        doChannel();

        //版本
        TextView version = (TextView) findViewById(R.id.welcome_version);
        String versionName = "版本：" + getAppVersionName();
        version.setText(versionName);
        version.setVisibility(View.INVISIBLE);
        //渐近渐出效果
        AlphaAnimation aa = new AlphaAnimation(0.0F, 1.0F);//第一个参数为开始的透明度，第二个参数为结束的透明度
        aa.setDuration(1200);
        RelativeLayout currentLayout = (RelativeLayout) findViewById(R.id.welcome);
        currentLayout.setAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                jump();
            }
        });
    }

    /**
     * Pads the time since onCreate up to 1500 ms by blocking the calling thread: after 400 ms it
     * sleeps 1100 ms, and at 1500 ms or more it returns at once.
     */
    private void sleepBeforeJump() {
        long endLoad = SystemClock.uptimeMillis();
        long duration = endLoad - startLoad;    //加载时间少于1.5秒时补充时间
        if (duration < 1500) {
            try {
                KLog.d("LoginActivity","Splash sleep " + (1500 - duration) + "ms in order to display at last 1500ms");
                Thread.sleep(1500 - duration);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs for message 5004; opens the host screen without extras.
     */
    private void autoFailed() {
        KLog.print("自动登录失败:" + KAuth.getInstance().getSession());
        Intent intent = new Intent(LogoActivity2.this, HostFragmentActivity.class);
        startActivity(intent);
        this.finish();
    }



    /**
     * Runs for message 5003. Copies the stored push client id into the session only when it is
     * non-empty, runs startServiceList, and forwards mItem only when it is not null.
     */
    private void autoSuccess() {
        String clientId = SharedPreferencesUtil.getPushClientId(LogoActivity2.this);
        if (clientId != null && !clientId.isEmpty()) {
            KAuth.getInstance().getSession().clientId = clientId;
        }

        startServiceList();

        Intent intent = new Intent(LogoActivity2.this, HostFragmentActivity.class); //首页
        if (mItem != null) {
            intent.putExtra("mItem", mItem); //有mItem
        }
        KLog.print("自动登录成功:" + KAuth.getInstance().getSession());
        startActivity(intent);
        this.finish();
    }

    /**
     * Dispatches on msg.what alone; any other code is ignored.
     */
    private Handler mHander = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 5003) {
                autoSuccess();
            } else if (msg.what == 5004) {
                autoFailed();
            }
        }
    };

    //activity被销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        KLog.d("LogoActivity","LogoActivity.onDestroy");
    }


    private void configureAnalyser(){
        AnalyticsFactory.getAnalyser().setSessionContinueMillis(60);
        AnalyticsFactory.getAnalyser().setAnalyticsMode(1);
        // 调试判断
        AnalyticsFactory.getAnalyser().setDebugMode(false);

    }

    private void doChannel() {
        Channel channel = ChannelUtil.getChannel(this);
        KApplication.getSharedApplication().setChannel(channel);
        KLog.d("渠道:",channel.toJson());
        // The cache is cleared after the channel is stored on the application; jump() calls
        // getChannel again after this clear.
        ChannelUtil.clearCache();
    }

    @Override
    public String[] getCacheFile() {
        return null;
    }

}
