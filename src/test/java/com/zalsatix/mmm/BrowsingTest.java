package com.zalsatix.mmm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalsatix.mmm.ui.CargoDetailsActivity;
import com.zalsatix.mmm.ui.CargoListActivity;
import com.zalsatix.mmm.ui.ChooseStoreActivity;
import com.zalsatix.mmm.ui.HomePageActivity;
import com.zalsatix.mmm.ui.LoginActivity;
import com.zalsatix.mmm.utils.SearchCargoHelper;
import com.zalsatix.mmm.utils.SharedPreUtils;
import com.zalsatix.mmm.widget.CustomEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 6: start, choose a store, home page, categories, goods list, goods details. */
@RunWith(ShopHost.class)
public class BrowsingTest {
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void freshProcess() {// a new process: nobody logged in, no session, no store loaded
		MyApplication.user = null;
		MyApplication.store = null;
		CookieHandler.setDefault(new CookieManager());
		ShopHost.giveLocation(39.9087, 116.3975, "北京市");
	}

	@After
	public void close() {// stops the home page's rotation threads
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
	}

	/** Runs the main thread until done holds, at most 15 s. */
	private static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			SystemClock.sleep(20);
		}
		ShadowLooper.idleMainLooper();
		assertTrue("waited in vain", done.getAsBoolean());
	}

	/** Launches what the given activity started last, as Android would. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The app's start after an earlier run that saw this version and chose the store; the home page once loaded. */
	private HomePageActivity home(String store) throws Exception {
		SharedPreUtils saved = new SharedPreUtils(RuntimeEnvironment.getApplication());
		saved.setVersion(MyApplication.localVersionCode);
		saved.setStore(store);
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		HomePageActivity home = open(main, HomePageActivity.class);
		final LinearLayout hot = (LinearLayout) home.findViewById(R.id.hot_fruit_list);
		waitFor(() -> hot.getChildCount() > 0);
		return home;
	}

	/** A pull gesture on a pull-to-refresh view: down (reload) or up (next page). */
	private static void pull(PullToRefreshBase<?> view, boolean down) {
		AbsListView list = (AbsListView) view.getRefreshableView();
		for (int i = 0; i < 30; i++) {// the user scrolls to that end first
			list.scrollListBy(down ? -200 : 200);
		}
		int x = view.getWidth() / 2, from = down ? 10 : view.getHeight() - 10, step = down ? 60 : -60;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, from + 10 * step, 0));
	}

	/** Logs in with the seed user through the login prompt's "log in" button. */
	private void loginFromPrompt(Activity from, boolean save) {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该功能需要您先登陆", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		final LoginActivity login = open(from, LoginActivity.class);
		((CustomEditText) login.findViewById(R.id.login_account)).setEditContent("13800138000");
		((CustomEditText) login.findViewById(R.id.login_password)).setEditContent("123456");
		((CheckBox) login.findViewById(R.id.login_save_password)).setChecked(save);
		login.findViewById(R.id.login_loginbtn).performClick();
		waitFor(() -> MyApplication.user != null);
	}

	@Test
	public void startShowsWelcomeThenSplashLogsInWithTheSavedPasswordAndOpensTheSavedStore() throws Exception {
		MainActivity first = Robolectric.setupActivity(MainActivity.class);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) first.findViewById(R.id.welcome);
		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		pager.getChildAt(2).performClick();
		final ChooseStoreActivity chooser = open(first, ChooseStoreActivity.class);
		((CustomEditText) chooser.findViewById(R.id.choose_store_number_edit)).setEditContent("10001");
		chooser.findViewById(R.id.choose_store_submit).performClick();
		waitFor(() -> shadowOf(chooser).peekNextStartedActivity() != null);
		HomePageActivity home = open(chooser, HomePageActivity.class);
		home.findViewById(R.id.shopping_cart).performClick();
		loginFromPrompt(home, true);

		MyApplication.user = null;// the app ends and starts again: the splash, no welcome pages
		MyApplication.store = null;
		CookieHandler.setDefault(new CookieManager());
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(null, main.findViewById(R.id.welcome));
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		home = open(main, HomePageActivity.class);
		waitFor(() -> MyApplication.user != null && MyApplication.store != null);
		assertEquals("小明", MyApplication.user.getName());
		assertEquals("王府井便利店", MyApplication.store.getStoreName());
		assertEquals("400-800-1234", MyApplication.aboutUs.getServerPhone());
	}

	@Test
	public void storeChooserPagesNearbyStoresChecksTheNumberAndOffersDemoAndScan() throws Exception {
		SharedPreUtils saved = new SharedPreUtils(RuntimeEnvironment.getApplication());
		saved.setVersion(MyApplication.localVersionCode);
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		final ChooseStoreActivity chooser = open(main, ChooseStoreActivity.class);
		final PullToRefreshListView near = (PullToRefreshListView) chooser.findViewById(R.id.choose_store_near_stores);
		final ListView list = near.getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		AdapterView<?> rows = list;
		int header = list.getHeaderViewsCount();
		assertEquals(10, list.getAdapter().getCount() - header - list.getFooterViewsCount());
		assertEquals("演示便利店", ((java.util.Map<?, ?>) rows.getItemAtPosition(header)).get("storeName"));
		assertEquals(PullToRefreshBase.Mode.BOTH, near.getMode());
		pull(near, false);
		waitFor(() -> near.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
		assertEquals(11, list.getAdapter().getCount() - header - list.getFooterViewsCount());
		pull(near, true);
		waitFor(() -> near.getMode() == PullToRefreshBase.Mode.BOTH);
		assertEquals(10, list.getAdapter().getCount() - header - list.getFooterViewsCount());

		CustomEditText number = (CustomEditText) chooser.findViewById(R.id.choose_store_number_edit);
		number.setEditContent("");
		chooser.findViewById(R.id.choose_store_submit).performClick();
		assertEquals("店铺号不能为空", toast());
		number.setEditContent("99999");
		chooser.findViewById(R.id.choose_store_submit).performClick();
		waitFor(() -> "店铺编号不存在".equals(toast()));

		chooser.findViewById(R.id.choose_store_scan_button).performClick();
		Intent scan = shadowOf(chooser).getNextStartedActivity();
		assertEquals("com.zxing.activity.CaptureActivity", scan.getComponent().getClassName());
		shadowOf(chooser).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "10002"));
		assertEquals("10002", number.getEditContent());

		list.performItemClick(list.getChildAt(header + 1), header + 1, 0);// the second nearest
		waitFor(() -> shadowOf(chooser).peekNextStartedActivity() != null);
		assertEquals(HomePageActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		assertEquals("10001", MyApplication.storeNumber);

		final ChooseStoreActivity again = Robolectric.setupActivity(ChooseStoreActivity.class);
		again.findViewById(R.id.choose_store_demo).performClick();
		assertEquals(HomePageActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("demo", saved.getStore());
	}
}
