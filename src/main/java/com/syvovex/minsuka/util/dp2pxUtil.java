/*
 * Converts dp to pixels and rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5, which
 * rounds up to 5.
 */
package com.syvovex.minsuka.util;

import android.content.Context;

public class dp2pxUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
