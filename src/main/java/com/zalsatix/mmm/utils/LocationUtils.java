/*
 * Wraps one LocationClient held in static fields, so the static methods work only after the
 * constructor has run. Each fix is stored in MyApplication.bdLocation before any listener sees it.
 * Setting a listener replaces the previous one, and setting null stops the forwarding.
 */
package com.zalsatix.mmm.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.zalsatix.mmm.MyApplication;

/**
 * 定位. Created once in MyApplication.onCreate. Every fix is kept in MyApplication.bdLocation and
 * then handed to the listener set last, if any.
 */
public class LocationUtils {

	private static LocationClient locationClient;
	private static BDLocationListener locationListener;

	public LocationUtils(Context context) {
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				MyApplication.bdLocation = location;
				if (locationListener != null) {
					locationListener.onReceiveLocation(location);
				}
			}
		});
	}

	/**
	 * 请求一次定位
	 */
	public static void requestLocation() {
		locationClient.requestLocation();
	}

	public static void setLocationListener(BDLocationListener listener) {
		locationListener = listener;
	}
}
