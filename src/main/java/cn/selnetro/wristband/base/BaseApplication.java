/*
 * An Application subclass that, when the process starts, caches the application context,
 * resources, a layout inflater and device and screen facts in static fields. Any code can then
 * read them through static getters without holding a Context. onCreate fills this shared state and
 * binds BloodTestService with auto-create. onTerminate clears the context and resources, so
 * getters that rely on them return or use null before onCreate runs and after termination. Helpers
 * for dp/px conversion, string lookup and a stored per-install device ID build on that cached
 * state.
 */
package cn.selnetro.wristband.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.res.ResourcesCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import cn.selnetro.wristband.common.BloodTestService;
import cn.selnetro.wristband.helper.PreferenceHelper;

import java.util.Iterator;
import java.util.UUID;

public class BaseApplication extends Application {

    /**
     * Stays false unless a subclass calls setDebugMode; isDebug only reads it.
     */
    private static boolean mDebugMode = false;

    private static Context mContext;

    private static Resources mRes;

    /**
     * The screen fields are written only by measureScreen, so until it runs they hold 0.
     */
    private static int mStatusHeight;

    private static int mScreenWidth;

    private static int mScreenHeight;

    private static float mDensity;

    private static LayoutInflater mInflater;

    private static int mVersion;

    private static String mManufacturer;

    private static String mModel;

    private static int channelId;

    @Override
    public void onCreate() {
        // Each cache is filled only while it is still null, so a context already set through
        // setContext is kept rather than replaced.
        if (this.mContext == null) {
            mContext = this.getApplicationContext();
        }

        if (this.mRes == null) {
            mRes = this.getResources();
        }

        if (this.mInflater == null) {
            this.mInflater = LayoutInflater.from(this.mContext);
        }

        TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // The build facts are recorded on every start, whatever the outcome of the telephony check
        // below.
        mVersion = Build.VERSION.SDK_INT;
        mManufacturer = Build.MANUFACTURER;
        mModel = Build.MODEL;

        // Screen metrics are measured only when this check on the telephony manager passes.
        // Otherwise width, height, density and status height stay 0.
        if (U.notNull(tel)) {
            measureScreen();
        }
        initChannelId();
        super.onCreate();
        // The watch's BLE service lives as long as the app; it registers itself in
        // KApplication.mBloodTestService when created. Binding, unlike starting, is allowed while
        // the process runs in the background (boot and alarm receivers).
        bindService(new Intent(this, BloodTestService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onTerminate() {
        // Only the context and resources are cleared here; the inflater and the measured values
        // stay in place.
        this.mContext = null;
        this.mRes = null;
        clearAll();
        super.onTerminate();
    }

    public void clearAll() {
        Thread thread = new Thread() {
            public void run() {
                System.exit(0);
                ((ActivityManager) BaseApplication.this.getSystemService(Context.ACTIVITY_SERVICE))
                        .killBackgroundProcesses(getPackageName());
            }
        };
        thread.start();
    }

    public void measureScreen() {
        // The values reflect the display at the moment of the call and are not refreshed unless
        // measureScreen runs again. Density is the dp-to-px scale, for example 2.0 when one dp
        // spans two pixels.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mDensity = dm.density;
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mStatusHeight = U.getStatusHeight(this.mContext);
    }

    protected void setDebugMode(boolean mode) {
        BaseApplication.mDebugMode = mode;
    }

    public static boolean isDebug() {
        return mDebugMode;
    }

    static void setContext(Context context) {
        BaseApplication.mContext = context;
    }

    public static int getScreenWidth() {
        return mScreenWidth;
    }

    public static int getStatusHeight() {
        return mStatusHeight;
    }

    public static int getScreenHeight() {
        return mScreenHeight;
    }

    public static float getDensity() {
        return mDensity;
    }

    public static Context getContext() {
        return mContext;
    }

    public static Resources getRes() {
        return mRes;
    }

    public String getProcessAppName() {
        // Scans the running processes for the one whose pid matches this process and returns its
        // name. If the package manager cannot resolve that name, the exception is swallowed and
        // the scan goes on, so the result is null when no entry both matches and resolves.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        Iterator<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoIterator = activityManager
                .getRunningAppProcesses().iterator();
        PackageManager pm = getPackageManager();

        while (runningAppProcessInfoIterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo appProcessInfo = runningAppProcessInfoIterator
                    .next();
            try {
                if (appProcessInfo.pid == pid) {
                    ApplicationInfo appInfo = pm.getApplicationInfo(appProcessInfo.processName,
                            PackageManager.GET_META_DATA);
                    pm.getApplicationLabel(appInfo);
                    return appProcessInfo.processName;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static LayoutInflater getInflater() {
        return mInflater;
    }

    public static View inflate(int resId) {
        if (U.notNull(mInflater)) {
            // Inflates with no parent, so the layout params of the resource's root view are not
            // applied.
            return mInflater.inflate(resId, null);
        }
        return null;
    }

    public static int convertToPx(int dp) {
        // Adding ±0.5 before the int cast, which truncates toward zero, rounds half away from
        // zero. Example: dp 10 at density 2.75 gives 27.5 + 0.5 = 28, and dp -10 gives -28.
        return (int) (dp * mDensity + (dp >= 0 ? 1 : -1) * 0.5f);
    }

    public static int convertToDip(int px) {
        // Same rounding in reverse: px 31 at density 2.0 gives 15.5 + 0.5 = 16.
        return (int) (px / mDensity + (px >= 0 ? 1 : -1) * 0.5f);
    }

    public static int getColor(Context context, int colorId) {
        // The null theme means the color is resolved without any theme.
        return ResourcesCompat.getColor(context.getResources(), colorId, null);
    }

    public static String getStr(int strId) {
        // Uses the cached resources, so it needs onCreate to have run and onTerminate not to have
        // run yet.
        return getRes().getString(strId);
    }

    public static String getStr(int strId, Object... args) {
        // The args fill the format specifiers of the string resource.
        return getRes().getString(strId, args);
    }

    /**
     * Android SDK的版本号(用于区分Android系统的版本)-Build.VERSION.SDK_INT
     *
     * @return
     */
    public static int getSDKVersion() {
        return mVersion;
    }

    /**
     * 系统服务
     *
     * @param name
     * @return Object
     */
    public static Object getService(String name) {
        return getContext().getSystemService(name);
    }

    /**
     * 设备制造商
     *
     * @return
     */
    public static String getManufacturer() {
        return mManufacturer;
    }

    /**
     * 设备型号
     *
     * @return
     */
    public static String getModel() {
        return mModel;
    }

    /**
     * 设备
     *
     * @return
     */
    public static String getDevice() {
        // An ID is generated once, stored under "device" through PreferenceHelper, and returned
        // as-is by later calls. Clearing the app's preferences yields a new random UUID.
        String deviceId = PreferenceHelper.create(BaseApplication.getContext()).getString(
                "device", null);
        if (U.notNull(deviceId)) {
            return deviceId;
        } else {
            deviceId = UUID.randomUUID().toString();
            PreferenceHelper.create(BaseApplication.getContext()).putString("device",
                    deviceId);
            return deviceId;
        }
    }


    public static int getChannelId() {

        if (U.isNull(channelId)) {
            initChannelId();
        }
        return channelId;
    }

    private static void initChannelId() {
    }
}
