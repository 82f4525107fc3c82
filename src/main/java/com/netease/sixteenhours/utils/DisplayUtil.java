/*
 * Converts density-independent pixels to pixels and reads the screen width in pixels from the
 * display metrics.
 */
package com.netease.sixteenhours.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算工具
 */
public class DisplayUtil {

	/**
	 * dip转px,按四舍五入取整(负值同样换算)
	 * 
	 * @param context
	 * @param dipValue
	 * @return
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Example: 10 dip at density 1.5 gives 15 px, and 3 dip gives 4.5, which rounds to 5.
		return Math.round(dipValue * scale);
	}

	/**
	 * 屏幕宽度(px)
	 * 
	 * @param context
	 * @return
	 */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
