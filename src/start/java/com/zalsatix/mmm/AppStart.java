/*
 * Drives the app from a cold start to the first screen that starts nothing further, under the
 * ShopHost runner. It gives a location, optionally seeds the saved preferences, builds
 * MainActivity and pages through the welcome pager if it is shown. It then follows each started
 * activity in turn and finally draws the reached screen's decor view into a PNG under
 * target/start.
 */
package com.zalsatix.mmm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalsatix.mmm.utils.SharedPreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * The app's start (not a test): Android's part is Robolectric's here. Run it with
 * mvn -q test -Dtest=AppStart [-Dstore=NUMBER]. It gives the device a position, launches the
 * launcher from the manifest, lets the welcome pages or the splash run as on a phone, follows the
 * screens the app opens, then prints the screen it reached and saves a screenshot of it.
 */
@RunWith(ShopHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Native graphics set up on the main thread before the app's image threads decode pictures.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		ShopHost.giveLocation(39.9087, 116.3975, "北京市");
		String store = System.getProperty("store", "");
		if (!store.isEmpty()) {// the state an earlier run left: this version seen, a store chosen
			SharedPreUtils saved = new SharedPreUtils(RuntimeEnvironment.getApplication());
			saved.setVersion(RuntimeEnvironment.getApplication().getPackageManager()
					.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode);
			saved.setStore(store);
		}
		// setup() takes the activity through create, start and resume and makes its view visible,
		// as a real launch would.
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShopHost.settle();
		// findViewById returns null when MainActivity shows the splash instead, so the pager
		// branch is skipped.
		ViewPager welcome = (ViewPager) screen.findViewById(R.id.welcome);
		if (welcome != null) {// first run of this version: the user pages on and taps the last page
			System.out.println("welcome pages: " + welcome.getAdapter().getCount());
			welcome.setCurrentItem(welcome.getAdapter().getCount() - 1);
			ShopHost.settle();
			welcome.getChildAt(welcome.getChildCount() - 1).performClick();
		}
		// Each pass waits up to 3 s for a new start, so the loop ends at the first screen that
		// launches nothing in that time.
		for (Activity next = ShopHost.follow(screen); next != null; next = ShopHost.follow(screen)) {
			screen = next;
		}
		ShopHost.settle();
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; drawing into it relies on the native
		// graphics mode set on the class.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The file is named after the screen's class, so a later run that reaches the same screen
		// overwrites it.
		File file = new File("target/start/" + screen.getClass().getSimpleName() + ".png").getAbsoluteFile();
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen reached: " + screen.getClass().getName());
		System.out.println("screenshot: " + file);
	}
}
