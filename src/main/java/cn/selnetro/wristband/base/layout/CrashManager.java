/*
 * Handles uncaught exceptions from every thread in one place. After init registers this object as
 * the default handler, a crash asks the optional IBackground whether to reopen the app. It then
 * shows a restart or exit toast, waits about a second, and may schedule the launch activity
 * through AlarmManager. Finally it kills the process. The instance is a lazily created singleton
 * that drops itself just before that kill.
 */
package cn.selnetro.wristband.base.layout;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Toast;

import cn.selnetro.wristband.base.L;
import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.helper.Sleeper;

public class CrashManager implements Thread.UncaughtExceptionHandler {

    private Context mContext;
    private IBackground mHandler;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        L.e(ex);

        // Without a background handler the app is never reopened, and only a true return from
        // onCrashException schedules a restart.
        boolean reopen = U.notNull(mHandler) ? mHandler.onCrashException(ex) : false;
        restartApp(reopen);
    }

    /**
     * A crash reaches this class only after this call, because this is what installs it as the
     * default uncaught exception handler.
     */
    void init(Context context, IBackground handler) {
        mContext = context;
        mHandler = handler;

        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private static CrashManager mInstance;

    public static CrashManager getInstance() {
        if (mInstance == null) mInstance = new CrashManager();
        return mInstance;
    }

    private void restartApp(final boolean restart) {
        if (U.notNull(mContext)) {
            //弹出提示
            new Thread() {
                @Override
                public void run() {
                    // The toast runs on its own thread, which needs a prepared Looper; loop then
                    // keeps that thread alive until the process dies.
                    Looper.prepare();
                    if (restart)
                        Toast.makeText(mContext, "亲,很抱歉,程序出现异常,即将重启.", Toast.LENGTH_LONG).show();
                    else Toast.makeText(mContext, "亲,很抱歉,程序出现异常,即将退出.", Toast.LENGTH_LONG).show();

                    Looper.loop();
                }
            }.start();

            //这里稍作等待
            Sleeper.sleep(1000);

            if (restart) {
                //使用系统的AlarmManager大约延迟1s后再打开程序
                PackageManager manager = mContext.getPackageManager();
                Intent launch = manager.getLaunchIntentForPackage(mContext.getPackageName());
                PendingIntent restartIntent = PendingIntent.getActivity(mContext,
                        0, launch, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                // The RTC alarm is set one second ahead, so the launch intent fires after the
                // process below has been killed.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
            }

            mHandler = null;
            mInstance = null;

            killProcess();
        }
    }

    private void killProcess() {
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        am.restartPackage(mContext.getPackageName());
        System.gc();
        System.exit(0);
    }

}
