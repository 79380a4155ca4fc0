/*
 * Converts dp to pixels for this package by delegating to DensityUtil.dip2px.
 */
package com.talmelia.fragment.tips;

import android.content.Context;

import com.talmelia.utils.DensityUtil;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtils {

	public static int dp2px(Context context, float dpValue) {
		return DensityUtil.dip2px(context, dpValue);
	}
}
