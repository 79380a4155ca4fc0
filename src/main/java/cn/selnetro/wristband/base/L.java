/*
 * Writes to the Android log under one fixed tag, only while BaseApplication.isDebug() is true;
 * otherwise both methods do nothing.
 */
package cn.selnetro.wristband.base;

import android.util.Log;

/**
 * 日志，仅调试模式输出
 */
public final class L {

    private static final String TAG = "wristband";

    private L() {
    }

    public static void e(Throwable e) {
        if (BaseApplication.isDebug()) {
            // String.valueOf turns a null message into the text "null", so Log.e always gets a
            // non-null message.
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
    }

    public static void i(String msg) {
        if (BaseApplication.isDebug()) {
            Log.i(TAG, msg);
        }
    }
}
