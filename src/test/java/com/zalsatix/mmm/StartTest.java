/*
 * Checks the first launch: MainActivity shows the welcome pager, and clicking the last page starts
 * the store chooser. The about-us data is read from MyApplication once that screen has opened.
 */
package com.zalsatix.mmm;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.zalsatix.mmm.ui.ChooseStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(ShopHost.class)
public class StartTest {

	@Test
	public void firstRunShowsWelcomePagesAndTheLastOpensTheStoreChooser() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.welcome);
		// The pager must hold exactly three pages, so index 2 below is the last one.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		ShopHost.settle();
		// ShopHost.follow(main) is called after this click and returns the activity the click
		// started.
		pager.getChildAt(2).performClick();
		Activity next = ShopHost.follow(main);
		assertTrue(next instanceof ChooseStoreActivity);
		assertNotNull(next.findViewById(R.id.choose_store_near_stores));
		// the company's info that the settings and about us show came on the first run too
		assertEquals("400-800-1234", MyApplication.aboutUs.getServerPhone());
	}
}
