package com.talmelia.fragment.tips;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtils {

	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
