/*
 * Converts dp to pixels by the screen density, adding 0.5 before truncating so the result rounds:
 * 3dp at density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.talmelia.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtil {

	/**
	 * dp 转为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
