/*
 * Static helpers that read the display metrics from a Context to give screen size in pixels or dp
 * and the density dpi, and convert between dp and px. The public static fields start at 0 and no
 * method here assigns them.
 */
package com.zalsatix.mmm.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class UnitConversion {
	
	public static int statusBarHeight = 0; //状态栏的高度
	public static int ScreenWidth_px = 0; //屏幕的宽度
	public static int ScreenHeight_px = 0; //屏幕的高度
	public static int ScreenWidth_dp = 0; //dp
	public static int ScreenHeight_dp = 0; //dp
	public static int DensityDpi = 0;//像素密度

	public static int GetIntScreenWidth(Context con) {
		DisplayMetrics dm = con.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int GetIntScreenHeight(Context con) {
		DisplayMetrics dm = con.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int GetDPScreenWidth(Context con) {
		DisplayMetrics dm = con.getResources().getDisplayMetrics();
		
		float dpiScale=con.getResources().getDisplayMetrics().density;
		
		// Pixels divided by density give dp, and adding 0.5f before the int cast rounds to the
		// nearest, for example 1080 px at density 3.0 gives 360.
		return ((int) ((dm.widthPixels/dpiScale)+0.5f));
	}

	public static int GetDPScreenHeight(Context con) {
		DisplayMetrics dm = con.getResources().getDisplayMetrics();
		
		float dpiScale=con.getResources().getDisplayMetrics().density;
		
		return ((int) ((dm.heightPixels/dpiScale)+0.5f));
	}
    public static int GetDensityDpi(Context con){
    	DisplayMetrics dm = con.getResources().getDisplayMetrics();
    	return dm.densityDpi;
    }
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static float dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The result stays a float, so the 0.5f only rounds if the caller casts to int; 10 dp at
		// density 2.0 comes back as 20.5.
		return (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static float px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (pxValue / scale + 0.5f);
	}
}
