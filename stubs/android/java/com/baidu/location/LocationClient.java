// Stand-in for Baidu's location SDK (not served by any registry): gets a fix from Android's
// LocationManager and the city from android.location.Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private Context context;
	private BDLocationListener listener;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	/**
	 * Hands the newest last known location of any provider to the listener at once; without one,
	 * asks the first enabled provider for a single update, delivered on the main thread.
	 */
	public void requestLocation() {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		if (newest != null) {
			deliver(newest);
			return;
		}
		List<String> enabled = manager.getProviders(true);
		// With no last fix and no enabled provider, the listener is never called here, unlike
		// Baidu's client, which reports a failed fix through it.
		if (enabled.isEmpty()) {
			return;
		}
		manager.requestSingleUpdate(enabled.get(0), new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				deliver(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		}, Looper.getMainLooper());
	}

	private void deliver(Location location) {
		BDLocation bdLocation = new BDLocation();
		// Latitude and longitude stay in the WGS84 coordinates Android reports, not the GCJ-02 or
		// BD-09 coordinates Baidu's SDK returns.
		bdLocation.setLatitude(location.getLatitude());
		bdLocation.setLongitude(location.getLongitude());
		try {
			List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				bdLocation.setCity(addresses.get(0).getLocality());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (listener != null) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
