/*
 * Shows a short toast through BaseApplication's context, so no Activity is needed; Toast still
 * requires a Looper thread such as the main thread.
 */
package cn.selnetro.wristband.utils;

import android.widget.Toast;

import cn.selnetro.wristband.base.BaseApplication;

public class ToastUtils {

    public static void showToast(String msg) {
        Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
