package com.elneren.lib.applock.helper;

import android.content.Context;

/**
 * Converts dp values to pixels with the screen density of the given context.
 */
public class DensityUtil {

	/**
	 * dp to px, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds half up. For example, 3 dp at density 1.5 gives
		// 4.5 + 0.5, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
