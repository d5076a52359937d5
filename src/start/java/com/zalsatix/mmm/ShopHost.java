/*
 * A Robolectric runner that stands in for the device and the network. Its static block starts the
 * shop server once and publishes the server's address in the mmm.server system property. The
 * sandbox is kept from reloading the server's package, and Geocoder is replaced by a shadow.
 * giveLocation seeds the GPS provider and the geocoder, settle waits out the app's background
 * work, and follow launches each activity the app starts, settling after each one.
 */
package com.zalsatix.mmm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part under Robolectric, the app's host here: the shop server's replacement on a free
 * loopback port, the app's server setting pointed at it, a device location, and the launch of
 * the activities the app starts.
 */
public class ShopHost extends RobolectricTestRunner {
	static {
		// The sandbox loads this class again: the one server and the setting stay those of the first load.
		if (System.getProperty("mmm.server") == null) {
			System.setProperty("mmm.server", ShopServer.start(0));
		}
	}

	public ShopHost(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// One server for the whole run: its classes are not loaded again inside the sandbox.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("shopserver").build();
	}

	@Override
	protected Config buildGlobalConfig() {
		// Only the Geocoder shadow is added, so Geocoder reports that it is present and answers
		// from the list that giveLocation fills.
		return new Config.Builder().setShadows(DeviceGeocoder.class).build();
	}

	/** The device's geocoder: it names the city of the position the host gave. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * A shared static list: every lookup returns this same list, whatever position or
		 * maxResults it is given.
		 */
		static List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	/** The device's position (near the seed's stores) and the city its geocoder names. */
	public static void giveLocation(double latitude, double longitude, String city) {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		// The provider must be enabled and hold a last known location for a GPS lookup to return
		// this position.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		// The list is cleared first, so repeated calls leave exactly one address, the latest.
		DeviceGeocoder.addresses.clear();
		DeviceGeocoder.addresses.add(address);
	}

	/**
	 * Runs the main thread until the app's pool has no work but sleeping loops (the home page's
	 * rotations) and the main thread is idle.
	 */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ((MyApplication) RuntimeEnvironment.getApplication()).getPool();
		// The pool's threads share the name its factory gives, less the number at the end.
		String name = pool.getThreadFactory().newThread(null).getName();
		String prefix = name.substring(0, name.lastIndexOf('-') + 1);
		// The 15 s cap keeps a task that never ends from hanging the run; after it the loop
		// returns anyway.
		long end = System.currentTimeMillis() + 15000;
		do {
			// Idling, then sleeping 20 ms, then idling again lets pool threads post their results,
			// which the second idle then handles.
			ShadowLooper.idleMainLooper();
			pause(20);
			ShadowLooper.idleMainLooper();
		} while ((working(prefix) || !pool.getQueue().isEmpty()
				|| !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
	}

	/** Whether a thread of the pool runs a task other than a loop's sleep. */
	private static boolean working(String prefix) {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = thread.getValue();
			// Threads outside the pool are skipped, as are threads with an empty stack and threads
			// sitting in Thread.sleep, such as rotation loops.
			if (!thread.getKey().getName().startsWith(prefix) || stack.length == 0
					|| stack[0].getClassName().equals("java.lang.Thread") && stack[0].getMethodName().startsWith("sleep")) {
				continue;
			}
			boolean waitingForTask = false;
			for (StackTraceElement frame : stack) {
				// A pool thread with getTask on its stack is waiting for queue work, so it counts
				// as idle; any other pool thread counts as busy.
				waitingForTask |= frame.getMethodName().equals("getTask");
			}
			if (!waitingForTask) {
				return true;
			}
		}
		return false;
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Launches the activity that the given one starts next (waiting up to 3 s, as for a splash), as
	 * Android would; null when none.
	 */
	public static Activity follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Polls every 50 ms, idling the main looper each time so that posted starts, such as a
		// delayed splash, can run.
		for (long end = System.currentTimeMillis() + 3000; intent == null && System.currentTimeMillis() < end;) {
			pause(50);
			ShadowLooper.idleMainLooper();
			intent = shadowOf(from).getNextStartedActivity();
		}
		if (intent == null) {
			return null;
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				activityClass(intent), intent).setup();
		settle();
		return controller.get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// Wrapping the exception unchecked keeps follow free of a throws clause.
			throw new IllegalStateException(e);
		}
	}
}
