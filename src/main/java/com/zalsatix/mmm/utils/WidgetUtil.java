/*
 * Screen-size helpers: a dp-to-pixel conversion that uses the display density, and the window's
 * width and height in pixels.
 */
package com.zalsatix.mmm.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class WidgetUtil {

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
		// 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽高：[0]宽，[1]高（px）
	 */
	public static int[] getWindowWidthAndHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
