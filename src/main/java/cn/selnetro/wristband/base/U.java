/*
 * Static helpers for null and zero checks, lenient int parsing, a typed view lookup and the status
 * bar height. The overloads give "null" different meanings: an object is null only by reference, a
 * string is also null when empty, and a number is null when it is zero.
 */
package cn.selnetro.wristband.base;

import android.content.Context;
import android.view.View;

/**
 * 常用判断与转换工具
 */
public final class U {

    private U() {
    }

    public static boolean notNull(Object obj) {
        return obj != null;
    }

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    /**
     * 空字符串与null同样视为空
     */
    public static boolean notNull(String str) {
        // The compiler picks this overload only for a String-typed argument, so a String held in
        // an Object variable goes to notNull(Object) and counts as present even when empty.
        return str != null && str.length() > 0;
    }

    public static boolean isNull(String str) {
        return !notNull(str);
    }

    public static boolean notNull(long value) {
        return value != 0;
    }

    public static boolean notNull(int value) {
        return value != 0;
    }

    public static boolean isNull(int value) {
        return value == 0;
    }

    /**
     * 解析失败返回0
     */
    public static int toInt(String str) {
        try {
            // A null input throws from trim and an overflow such as "3000000000" throws from
            // parseInt; both reach the catch and give 0, so callers can't tell them apart from a
            // real 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View parent, int id) {
        if (parent == null) {
            return null;
        }
        // The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller's
        // assignment rather than here.
        return (T) parent.findViewById(id);
    }

    public static String getName(Class<?> clazz) {
        return clazz.getName();
    }

    /**
     * 数组至少有n个元素
     */
    public static boolean size(int n, Object[] arr) {
        return arr != null && arr.length >= n;
    }

    /**
     * 状态栏高度(px)
     */
    public static int getStatusHeight(Context context) {
        // Looks up the platform dimension by name; getIdentifier returns 0 when no such dimension
        // exists, and then the height is 0 px.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
