/*
 * Drives the browsing screens end to end under Robolectric against the shop server: the first
 * start with welcome pages and the store chooser, the splash with its saved login, the home page's
 * rotating banners and buttons, the update offer and download, categories, the goods list with
 * paging, sorting and collecting, the subcategory picker and favourites, goods details and
 * evaluations. freshProcess resets the static MyApplication state, the cookies and the location
 * before each test. open records controllers for close to tear down, and home() keeps the home
 * page's controller so intents for the singleTask home page can be delivered with newIntent.
 * offline makes every request fail until the returned handler is restored, and pull synthesises
 * the pull gestures that page or reload lists.
 */
package com.zalsatix.mmm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalsatix.mmm.entity.Cargo;
import com.zalsatix.mmm.entity.Global;
import com.zalsatix.mmm.entity.Store;
import com.zalsatix.mmm.service.UpdateService;
import com.zalsatix.mmm.ui.CargoDetailsActivity;
import com.zalsatix.mmm.ui.CargoListActivity;
import com.zalsatix.mmm.ui.ChooseStoreActivity;
import com.zalsatix.mmm.ui.EvaluateListActivity;
import com.zalsatix.mmm.ui.FragmentClassify;
import com.zalsatix.mmm.ui.FragmentCreateShop;
import com.zalsatix.mmm.ui.FragmentHomePage;
import com.zalsatix.mmm.ui.FragmentShoppingCart;
import com.zalsatix.mmm.ui.HomePageActivity;
import com.zalsatix.mmm.ui.LoginActivity;
import com.zalsatix.mmm.ui.WebHTMLActivity;
import com.zalsatix.mmm.utils.SearchCargoHelper;
import com.zalsatix.mmm.utils.SharedPreUtils;
import com.zalsatix.mmm.widget.CustomClassifyBtn;
import com.zalsatix.mmm.widget.CustomEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, choose a store, home page, categories, goods list, goods details. */
@RunWith(ShopHost.class)
public class BrowsingTest {
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	/**
	 * Set by home(). Tests pass intents aimed at the running home page to it through newIntent.
	 */
	private ActivityController<?> homeController;

	@Before
	public void freshProcess() {// a new process: nobody logged in, no session, no store loaded
		MyApplication.user = null;
		MyApplication.store = null;
		CookieHandler.setDefault(new CookieManager());
		// A location fix in Beijing, which the store chooser needs before it can page nearby
		// stores.
		ShopHost.giveLocation(39.9087, 116.3975, "北京市");
	}

	@After
	public void close() {// stops the home page's rotation threads
		for (ActivityController<?> c : opened) {
			// Destroying the home pages stops their rotation threads, so rotations() in a later
			// test counts only its own.
			c.pause().stop().destroy();
		}
	}

	/** Runs the main thread until done holds, at most 15 s. */
	private static void waitFor(BooleanSupplier done) {
		// The loop pumps the main looper and sleeps for up to 15 s. The idle after it runs
		// callbacks posted by the last change, so the code after the wait sees them.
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
		// Asserting the class first turns a wrong navigation into a clear failure instead of a
		// cast error.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The network drops: every request of the app fails to connect until the returned handler is set again. */
	private static CookieHandler offline() {
		CookieHandler online = CookieHandler.getDefault();
		// HttpURLConnection asks the default CookieHandler for cookies before it sends, so an
		// IOException here makes every request fail as if the server could not be reached.
		CookieHandler.setDefault(new CookieManager() {
			@Override
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
				throw new IOException("offline");
			}
		});
		// The previous handler is returned so the caller can restore the network with
		// CookieHandler.setDefault.
		return online;
	}

	/** The app's start after an earlier run that saw this version and chose the store; the home page once loaded. */
	private HomePageActivity home(String store) throws Exception {
		SharedPreUtils saved = new SharedPreUtils(RuntimeEnvironment.getApplication());
		saved.setVersion(MyApplication.localVersionCode);
		// With the version saved, MainActivity skips the welcome pages and goes straight to the
		// given store's home page.
		saved.setStore(store);
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		HomePageActivity home = open(main, HomePageActivity.class);
		// open has just added the home page's controller, so it is the last one in opened.
		homeController = opened.get(opened.size() - 1);
		final LinearLayout hot = (LinearLayout) home.findViewById(R.id.hot_fruit_list);
		// The hot-goods blocks are built from the server's reply, so children here mean the home
		// page has loaded its store.
		waitFor(() -> hot.getChildCount() > 0);
		return home;
	}

	/** A pull gesture on a pull-to-refresh view: down (reload) or up (next page). */
	private static void pull(PullToRefreshBase<?> view, boolean down) {
		AbsListView list = (AbsListView) view.getRefreshableView();
		// Thirty scrolls of 200 px bring the list to the end being pulled, which the
		// pull-to-refresh view requires before it will pull.
		for (int i = 0; i < 30; i++) {// the user scrolls to that end first
			list.scrollListBy(down ? -200 : 200);
		}
		// The touch starts 10 px from that edge and moves ten steps of 60 px: a downward pull on a
		// 800 px view goes from y 10 to 610, an upward one from 790 to 190.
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
		// The prompt's negative button is the one that leads to login; its positive button keeps
		// browsing.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		final LoginActivity login = open(from, LoginActivity.class);
		((CustomEditText) login.findViewById(R.id.login_account)).setEditContent("13800138000");
		((CustomEditText) login.findViewById(R.id.login_password)).setEditContent("123456");
		((CheckBox) login.findViewById(R.id.login_save_password)).setChecked(save);
		login.findViewById(R.id.login_loginbtn).performClick();
		// The login is done once the server's reply has set the user.
		waitFor(() -> MyApplication.user != null);
	}

	@Test
	public void startShowsWelcomeThenSplashLogsInWithTheSavedPasswordAndOpensTheSavedStore() throws Exception {
		// No version is saved, so the first start shows the welcome pager; the click on its third
		// page opens the store chooser.
		MainActivity first = Robolectric.setupActivity(MainActivity.class);
		ViewPager pager = (ViewPager) first.findViewById(R.id.welcome);
		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		pager.getChildAt(2).performClick();
		final ChooseStoreActivity chooser = open(first, ChooseStoreActivity.class);
		((CustomEditText) chooser.findViewById(R.id.choose_store_number_edit)).setEditContent("10001");
		chooser.findViewById(R.id.choose_store_submit).performClick();
		waitFor(() -> shadowOf(chooser).peekNextStartedActivity() != null);
		HomePageActivity home = open(chooser, HomePageActivity.class);
		// The cart tab needs a login, so a logged-out tap raises the prompt.
		home.findViewById(R.id.shopping_cart).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();// 继续逛
		assertTrue(((RadioButton) home.findViewById(R.id.home_page)).isChecked());// the page shown keeps its tab
		home.findViewById(R.id.shopping_cart).performClick();
		// Saving the password here is what lets the later restart log in by itself.
		loginFromPrompt(home, true);

		// Clearing the static state and the cookies stands for the app ending and starting again.
		MyApplication.user = null;// the app ends and starts again: the splash, no welcome pages
		MyApplication.store = null;
		CookieHandler.setDefault(new CookieManager());
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The version seen is now saved, so MainActivity inflates no welcome pager.
		assertEquals(null, main.findViewById(R.id.welcome));
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		home = open(main, HomePageActivity.class);
		// Both the auto-login and the saved store load after the home page opens.
		waitFor(() -> MyApplication.user != null && MyApplication.store != null);
		assertEquals("小明", MyApplication.user.getName());
		assertEquals("王府井便利店", MyApplication.store.getStoreName());
		// The about-us data, with the service phone, is loaded during the same start.
		assertEquals("400-800-1234", MyApplication.aboutUs.getServerPhone());
	}

	@Test
	public void storeChooserPagesNearbyStoresChecksTheNumberAndOffersDemoAndScan() throws Exception {
		SharedPreUtils saved = new SharedPreUtils(RuntimeEnvironment.getApplication());
		// A version but no store is saved, so the start goes to the store chooser.
		saved.setVersion(MyApplication.localVersionCode);
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		final ChooseStoreActivity chooser = open(main, ChooseStoreActivity.class);
		final PullToRefreshListView near = (PullToRefreshListView) chooser.findViewById(R.id.choose_store_near_stores);
		final ListView list = near.getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		int header = list.getHeaderViewsCount();
		// The adapter count includes header and footer views, so they are subtracted: the first
		// page holds ten stores.
		assertEquals(10, list.getAdapter().getCount() - header - list.getFooterViewsCount());
		// The list items are maps of store fields, nearest first.
		assertEquals("演示便利店", ((Map<?, ?>) list.getItemAtPosition(header)).get("storeName"));
		// BOTH means the list can still be pulled up for another page.
		assertEquals(PullToRefreshBase.Mode.BOTH, near.getMode());
		CookieHandler online = offline();
		pull(near, false);
		waitFor(() -> "连接服务器失败，请检查网络".equals(toast()));
		// The failed pull stops refreshing. The following pull asks for the same page again
		// instead of skipping it.
		assertFalse(near.isRefreshing());// the failed pull ends, and the next one asks the same page
		CookieHandler.setDefault(online);
		pull(near, false);
		// The second page brings an eleventh store and is the last, so pulling up is switched off.
		waitFor(() -> near.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
		assertEquals(11, list.getAdapter().getCount() - header - list.getFooterViewsCount());
		pull(near, true);
		waitFor(() -> near.getMode() == PullToRefreshBase.Mode.BOTH);
		// Pulling down reloads the first page only, and pulling up is allowed again.
		assertEquals(10, list.getAdapter().getCount() - header - list.getFooterViewsCount());

		CustomEditText number = (CustomEditText) chooser.findViewById(R.id.choose_store_number_edit);
		number.setEditContent("");
		chooser.findViewById(R.id.choose_store_submit).performClick();
		// An empty number is refused at once, before any request.
		assertEquals("店铺号不能为空", toast());
		number.setEditContent("99999");
		chooser.findViewById(R.id.choose_store_submit).performClick();
		// An unknown number is refused by the server, so the test waits for the toast.
		waitFor(() -> "店铺编号不存在".equals(toast()));

		chooser.findViewById(R.id.choose_store_scan_button).performClick();
		Intent scan = shadowOf(chooser).getNextStartedActivity();
		assertEquals("com.zxing.activity.CaptureActivity", scan.getComponent().getClassName());
		// The scanner returns its text in the result extra, which fills the number field.
		shadowOf(chooser).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "10002"));
		assertEquals("10002", number.getEditContent());

		// Positions count the header views, so header + 1 is the second store.
		list.performItemClick(list.getChildAt(header + 1), header + 1, 0);// the second nearest
		waitFor(() -> shadowOf(chooser).peekNextStartedActivity() != null);
		assertEquals(HomePageActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		// Choosing a store from the list stores its number in MyApplication.storeNumber before the
		// home page opens.
		assertEquals("10001", MyApplication.storeNumber);

		// Without a location the chooser cannot ask for nearby stores, so a pull only shows a
		// toast.
		MyApplication.bdLocation = null;// no fix yet: a pull ends at once
		final ChooseStoreActivity again = Robolectric.setupActivity(ChooseStoreActivity.class);
		PullToRefreshListView unlocated = (PullToRefreshListView) again.findViewById(R.id.choose_store_near_stores);
		pull(unlocated, true);
		assertEquals("正在定位，请稍后再试", toast());
		assertFalse(unlocated.isRefreshing());
		again.findViewById(R.id.choose_store_demo).performClick();
		assertEquals(HomePageActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// The demo button saves demo as the store, so the next start opens it directly.
		assertEquals("demo", saved.getStore());
	}

	/** The extras of what the given activity started last: its class and the search helper or cargo id. */
	private static Intent started(Activity from, Class<?> type) {
		// getNextStartedActivity consumes the intent, so consecutive calls check consecutive
		// starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static SearchCargoHelper helper(Intent intent) {
		return (SearchCargoHelper) intent.getSerializableExtra("searchHelper");
	}

	@Test
	public void homePageRotatesBannersAndNoticesAndItsButtonsOpenTheirScreens() throws Exception {
		HomePageActivity home = home("demo");
		final ImageSwitcher banners = (ImageSwitcher) home.findViewById(R.id.top_hot_switcher);
		final ImageSwitcher notices = (ImageSwitcher) home.findViewById(R.id.notice_switcher);
		// The first banner leads to goods item 1.
		banners.getCurrentView().performClick();
		assertEquals(1, started(home, CargoDetailsActivity.class).getIntExtra("cargoId", 0));
		assertEquals("本店营业时间调整为7:00-23:00", ((TextView) notices.getCurrentView()).getText().toString());
		notices.getCurrentView().performClick();
		Intent notice = started(home, WebHTMLActivity.class);
		assertEquals("公告", notice.getStringExtra("title"));
		assertTrue(notice.getStringExtra("url").contains("7:00-23:00"));
		// Banners rotate through goods 1, 5 and 9 and then back to 1, so the third switch wraps
		// around.
		for (int cargo : new int[] {5, 9, 1}) {// each switch the next banner of the list, in turn
			final View shown = banners.getCurrentView();
			waitFor(() -> banners.getCurrentView() != shown);
			banners.getCurrentView().performClick();
			assertEquals(cargo, started(home, CargoDetailsActivity.class).getIntExtra("cargoId", 0));
		}
		// The notices rotate too, so the second notice comes round within the wait.
		waitFor(() -> "满50元免费送货上门".equals(((TextView) notices.getCurrentView()).getText().toString()));

		CustomClassifyBtn egg = (CustomClassifyBtn) home.findViewById(R.id.egg);
		assertEquals("蛋品", egg.getTextView().getText().toString());// the sixth of the seed's seven navs: the last button
		egg.performClick();
		Intent list = started(home, CargoListActivity.class);
		// The egg button opens the goods list for nav 6 with the NAV_CALL_CARGOS mode.
		assertEquals(6, helper(list).getNaid());
		assertEquals(MyApplication.NAV_CALL_CARGOS, list.getIntExtra("for_what", 0));

		LinearLayout hot = (LinearLayout) home.findViewById(R.id.hot_fruit_list);
		// The demo store's home page shows four hot blocks; the second one is drinks.
		assertEquals(4, hot.getChildCount());
		View block = hot.getChildAt(1);
		assertEquals("酒水饮料", ((TextView) block.findViewById(R.id.bottom_hot_title)).getText().toString());
		final ImageView picture = (ImageView) block.findViewById(R.id.bottom_hot_image1);
		// The block's picture loads asynchronously. It can be tapped once it has a bitmap.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		picture.performClick();
		assertEquals(6, started(home, CargoDetailsActivity.class).getIntExtra("cargoId", 0));// its best seller
		block.findViewById(R.id.bottom_hot_more).performClick();
		SearchCargoHelper more = helper(started(home, CargoListActivity.class));
		assertEquals(2, more.getFl_id());
		// Each opened list gets its own search helper, so the nav from the egg button does not
		// carry over.
		assertEquals(0, more.getNaid());// nothing of the egg button before

		((EditText) home.findViewById(R.id.search_edit_text)).setText("苹果");
		home.findViewById(R.id.search_button).performClick();
		SearchCargoHelper search = helper(started(home, CargoListActivity.class));
		assertEquals("苹果", search.getKeyword());
		// Both the nav and the category are 0 for a keyword search.
		assertEquals(0, search.getNaid() + search.getFl_id());// of every category
		home.findViewById(R.id.back_button).performClick();
		final ChooseStoreActivity chooser = open(home, ChooseStoreActivity.class);
		((CustomEditText) chooser.findViewById(R.id.choose_store_number_edit)).setEditContent("20001");
		chooser.findViewById(R.id.choose_store_submit).performClick();
		waitFor(() -> shadowOf(chooser).peekNextStartedActivity() != null);
		// The chooser starts the home page. Because the home page is singleTask, the intent goes
		// to the running one.
		homeController.newIntent(started(chooser, HomePageActivity.class));// singleTask: the running home page gets it
		// The running home page reloads for the new store.
		waitFor(() -> "南京路便利店".equals(MyApplication.store.getStoreName()));

		home.findViewById(R.id.milk).performClick();
		ShadowLooper.idleMainLooper();
		// The milk button switches to the categories tab and its fragment instead of opening a
		// list.
		assertTrue(((RadioButton) home.findViewById(R.id.classify)).isChecked());
		assertTrue(home.getFragmentManager().findFragmentById(R.id.home_page_content) instanceof FragmentClassify);
		home.findViewById(R.id.home_page).performClick();
		ShadowLooper.idleMainLooper();
		// Back on the home tab the hot blocks are rebuilt, and the other button is only tapped
		// once they exist.
		waitFor(() -> ((LinearLayout) home.findViewById(R.id.hot_fruit_list)).getChildCount() > 0);
		home.findViewById(R.id.other).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(((RadioButton) home.findViewById(R.id.create_shop)).isChecked());
		// The other button switches to the open-a-shop tab and its fragment.
		assertTrue(home.getFragmentManager().findFragmentById(R.id.home_page_content) instanceof FragmentCreateShop);
	}

	/** Threads running a home page's rotation loop. */
	private static int rotations() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// A thread counts when any frame belongs to a nested class of FragmentHomePage.
				// The break counts each thread once, however many such frames it has.
				if (frame.getClassName().startsWith(FragmentHomePage.class.getName() + "$")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	@Test
	public void aStoreArrivingWhileTheHomePageIsAwayShowsOnItsReturnAndAQuickReturnKeepsOneLoopEach() throws Exception {
		// The home page is built directly, so the store number is set here as MainActivity would.
		MyApplication.storeNumber = "demo";
		final CountDownLatch network = new CountDownLatch(1);// a slow network: the app's requests wait
		ExecutorService pool = ((MyApplication) RuntimeEnvironment.getApplication()).getPool();
		// Four tasks that block on the latch take the pool's threads, so the app's requests queue
		// behind them until countDown.
		for (int i = 0; i < 4; i++) {
			pool.submit(() -> {
				network.await();
				return null;
			});
		}
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
		opened.add(controller);
		// Pausing before the latch opens makes the store's reply arrive while the home page is
		// away.
		controller.pause();// the user leaves before the store arrives
		network.countDown();
		final HomePageActivity home = controller.get();
		// The reply still fills the page while it is paused.
		waitFor(() -> ((LinearLayout) home.findViewById(R.id.hot_fruit_list)).getChildCount() > 0);
		// On return the banners must start rotating, which the next wait checks.
		controller.resume();
		final ImageSwitcher banners = (ImageSwitcher) home.findViewById(R.id.top_hot_switcher);
		final View shown = banners.getCurrentView();
		waitFor(() -> shown != null && banners.getCurrentView() != shown);
		controller.pause().resume();// away and back within a loop's sleep
		// Six seconds of pumping let any duplicate loop started by the quick pause and resume show
		// up as an extra thread.
		for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			SystemClock.sleep(50);
		}
		assertEquals(2, rotations());// the banners' and the notices'
	}

	@Test
	public void aNewerVersionOnTheServerOffersTheUpdateAndTheServiceDownloadsIt() throws Exception {
		HomePageActivity home = home("demo");
		// The server offers a newer version, so loading the home page raises the update dialog.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本,建议立即更新使用.", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Accepting starts UpdateService with the apk's path relative to the server in the url
		// extra.
		Intent update = shadowOf(home).getNextStartedService();
		assertEquals("download/mmm_1.1.apk", update.getStringExtra("url"));
		// Robolectric does not run started services, so the service is built and given one start
		// command by hand.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		// The download is saved in Global.downloadDir under the app's name.
		final File apk = new File(Global.downloadDir, "示例商城.apk");
		final Application app = RuntimeEnvironment.getApplication();
		// The service asks the application to install once the download ends, so the wait ends on
		// that intent.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertEquals(22, apk.length());
	}

	@Test
	public void categoriesTabListsCategoriesWithTheirSubcategoriesAndOpensTheirGoods() throws Exception {
		final HomePageActivity home = home("demo");
		home.findViewById(R.id.classify).performClick();
		ShadowLooper.idleMainLooper();
		final ListView list = (ListView) home.findViewById(R.id.classify_listview);
		// The demo store has four categories; each row shows its subcategories after it, joined by
		// two spaces.
		waitFor(() -> list.getChildCount() == 4);
		View row = list.getChildAt(0);
		assertEquals("休闲零食", ((TextView) row.findViewById(R.id.item_classify_list_big)).getText().toString());
		assertEquals("饼干  糖果", ((TextView) row.findViewById(R.id.item_classify_list_small)).getText().toString());
		list.performItemClick(list.getChildAt(2), 2, 2);
		// The third row opens the goods list for category 3.
		assertEquals(3, helper(started(home, CargoListActivity.class)).getFl_id());
	}

	private static String name(GridView grid, int row) {
		return ((Cargo) grid.getAdapter().getItem(row)).getName();
	}

	/** Searches the goods list for the keyword and waits for the given number of rows (-1: a full page, ten). */
	private static void search(Activity list, String keyword, final int rows) {
		final GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.cargo_list_pull_refresh_grid)).getRefreshableView();
		((EditText) list.findViewById(R.id.search_edit_text)).setText(keyword);
		list.findViewById(R.id.search_button).performClick();
		// A negative rows waits for a full page of ten. Otherwise the laid-out children must match
		// too, so the rows can be tapped.
		waitFor(() -> rows < 0 ? grid.getAdapter().getCount() == 10 : grid.getAdapter().getCount() == rows && grid.getChildCount() == rows);
	}

	@Test
	public void goodsListPagesSortsBothWaysAndCollectsAndAddsToCartAfterTheLoginPrompt() throws Exception {
		HomePageActivity home = home("demo");
		// An empty search opens the whole range, ordered by sales.
		home.findViewById(R.id.search_button).performClick();// no keyword: every goods item
		final CargoListActivity list = open(home, CargoListActivity.class);
		final PullToRefreshGridView pulled = (PullToRefreshGridView) list.findViewById(R.id.cargo_list_pull_refresh_grid);
		final GridView grid = pulled.getRefreshableView();
		// Mode BOTH means a second page exists.
		waitFor(() -> grid.getAdapter().getCount() == 10);
		assertEquals(PullToRefreshBase.Mode.BOTH, pulled.getMode());
		assertEquals("纯净矿泉水", name(grid, 0));// best seller first
		CookieHandler online = offline();
		pull(pulled, false);
		waitFor(() -> "连接服务器失败，请检查网络".equals(toast()));
		// Restoring the handler and pulling again loads the page that failed, not the one after
		// it.
		CookieHandler.setDefault(online);// the next pull asks the page that failed
		pull(pulled, false);
		// The second page adds four goods and is the last, so pulling up is switched off.
		waitFor(() -> grid.getAdapter().getCount() == 14);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pulled.getMode());

		list.findViewById(R.id.price).performClick();
		// The first tap on price sorts cheapest first and reloads from page 1, so the list is back
		// to ten rows.
		waitFor(() -> name(grid, 1).equals("橙味汽水") && grid.getAdapter().getCount() == 10);// cheapest first, page 1
		list.findViewById(R.id.price).performClick();
		waitFor(() -> name(grid, 0).equals("西湖龙井茶"));// the second tap: dearest first
		RadioButton hot = (RadioButton) list.findViewById(R.id.hot), price = (RadioButton) list.findViewById(R.id.price);
		for (RadioButton sort : new RadioButton[] {hot, price}) {// its word fits, beside the arrow: an em a character
			// Each sort button's text area must hold one text-size per character, so its label is
			// not cut off beside the arrow.
			assertTrue(sort.getWidth() - sort.getCompoundPaddingLeft() - sort.getCompoundPaddingRight() >= sort.getText().length() * sort.getTextSize());
		}
		// The checked sort button's text colour differs from the other's.
		assertTrue(price.getCurrentTextColor() != hot.getCurrentTextColor());// the chosen one stands apart

		search(list, "没有这种商品", 0);
		// An empty result shows the no-goods view; any result hides it again.
		assertEquals(View.VISIBLE, list.findViewById(R.id.cargo_list_no_cargos).getVisibility());
		search(list, "饼干", 2);
		assertEquals(View.GONE, list.findViewById(R.id.cargo_list_no_cargos).getVisibility());
		View row = grid.getChildAt(0);
		CheckBox collect = (CheckBox) row.findViewById(R.id.item_cargo_list_collect);
		int shown = ShadowDialog.getShownDialogs().size();
		collect.performClick();
		// Collecting while logged out leaves the box unticked and opens exactly one login prompt.
		assertFalse(collect.isChecked());
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());// one login prompt
		// Adding to the cart while logged out only shows a toast, not a second prompt.
		row.findViewById(R.id.item_cargo_list_add_shopping_cart).performClick();
		assertEquals("请先登录", toast());
		// The second collect tap raises a new prompt, which loginFromPrompt uses to log in.
		collect.performClick();
		loginFromPrompt(list, false);
		collect.performClick();
		waitFor(() -> "收藏成功".equals(toast()));
		collect.performClick();
		waitFor(() -> "已取消收藏".equals(toast()));
		// Collect and uncollect also update the goods item behind the row.
		assertFalse(((Cargo) grid.getAdapter().getItem(0)).isCollected());
		row.findViewById(R.id.item_cargo_list_add_shopping_cart).performClick();
		waitFor(() -> "已加入购物车".equals(toast()));
		row.performClick();
		assertTrue(started(list, CargoDetailsActivity.class).getIntExtra("cargoId", 0) > 0);

		// the list changes before a collect's reply: the reply goes to its own goods
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ((MyApplication) list.getApplication()).getPool();
		final CountDownLatch held = new CountDownLatch(1);
		// ShopHost.settle is called first, so the active count below counts only the home page's
		// rotation loops.
		ShopHost.settle();// the pool runs nothing but the home page's loops
		// Blocking tasks fill the pool up to three active threads, so the search and the collect
		// wait and then run one after the other.
		for (int i = pool.getActiveCount(); i < 3; i++) {// one thread left: the requests go in turn
			pool.submit(() -> {
				held.await();
				return null;
			});
		}
		((EditText) list.findViewById(R.id.search_edit_text)).setText("苹果");
		list.findViewById(R.id.search_button).performClick();
		((CheckBox) grid.getChildAt(1).findViewById(R.id.item_cargo_list_collect)).performClick();
		held.countDown();
		// The collect's reply must not be applied to whatever row the new one-row list now has at
		// that position.
		waitFor(() -> "收藏成功".equals(toast()) && grid.getAdapter().getCount() == 1);

		// scrolling hands a favourite's row, its tick on, to another favourite not drawn yet: a tap still uncollects it
		search(list, "", -1);
		// far is the first position not drawn yet, so its row will come from recycling.
		final int far = grid.getLastVisiblePosition() + 1;
		final Activity details = Robolectric.buildActivity(CargoDetailsActivity.class,
				new Intent().putExtra("cargoId", ((Cargo) grid.getAdapter().getItem(far)).getId())).setup().get();
		waitFor(() -> ((TextView) details.findViewById(R.id.cargo_details_cargo_name)).getText().length() > 0);
		((CheckBox) details.findViewById(R.id.cargo_details_collect)).setChecked(true);// favourites, if not yet
		((CheckBox) grid.getChildAt(0).findViewById(R.id.item_cargo_list_collect)).setChecked(true);
		ShopHost.settle();
		list.findViewById(R.id.search_button).performClick();
		final View top = grid.getChildAt(0);
		waitFor(() -> ((Cargo) grid.getAdapter().getItem(far)).isCollected()
				&& ((CheckBox) top.findViewById(R.id.item_cargo_list_collect)).isChecked());
		// Passing the top row as convertView reuses it, ticked, for far, as the grid does on
		// scrolling.
		View drawn = grid.getAdapter().getView(far, top, grid);// as the grid does on scrolling
		ShadowToast.reset();
		// The tap must uncollect far's goods, because its tick already showed collected.
		drawn.findViewById(R.id.item_cargo_list_collect).performClick();
		waitFor(() -> "已取消收藏".equals(toast()));
	}

	@Test
	public void subcategoryPickerNarrowsTheListAndUncollectingInFavouritesDropsTheRow() throws Exception {
		final HomePageActivity home = home("demo");
		home.findViewById(R.id.classify).performClick();
		ShadowLooper.idleMainLooper();
		final ListView classes = (ListView) home.findViewById(R.id.classify_listview);
		waitFor(() -> classes.getChildCount() == 4);
		// The first category is opened through its row, so the list shows its four goods and a
		// subcategory picker.
		classes.performItemClick(classes.getChildAt(0), 0, 0);
		final CargoListActivity list = open(home, CargoListActivity.class);
		final GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.cargo_list_pull_refresh_grid)).getRefreshableView();
		final Spinner picker = (Spinner) list.findViewById(R.id.classify);
		waitFor(() -> grid.getChildCount() == 4 && picker.getAdapter() != null);
		assertEquals(View.VISIBLE, list.findViewById(R.id.layout_spinner).getVisibility());
		// The picker has three entries; entry 2 is the second subcategory.
		assertEquals(3, picker.getAdapter().getCount());
		picker.setSelection(2);// 糖果
		// Picking narrows the list to that subcategory's two goods.
		waitFor(() -> grid.getAdapter().getCount() == 2 && name(grid, 0).equals("牛奶巧克力"));

		CheckBox collect = (CheckBox) grid.getChildAt(0).findViewById(R.id.item_cargo_list_collect);
		collect.performClick();
		loginFromPrompt(list, false);
		collect.performClick();
		waitFor(() -> "收藏成功".equals(toast()));

		home.findViewById(R.id.personal_center).performClick();
		ShadowLooper.idleMainLooper();
		home.findViewById(R.id.personal_center_my_collected).performClick();
		final CargoListActivity favourites = open(home, CargoListActivity.class);
		// The favourites entry opens the goods list in MY_COLLECTED_REQUEST mode.
		assertEquals(MyApplication.MY_COLLECTED_REQUEST, favourites.getIntent().getIntExtra("for_what", 0));
		final GridView rows = ((PullToRefreshGridView) favourites.findViewById(R.id.cargo_list_pull_refresh_grid)).getRefreshableView();
		waitFor(() -> rows.getChildCount() > 0 && rows.getChildCount() == rows.getAdapter().getCount());
		final int before = rows.getAdapter().getCount();
		CheckBox first = (CheckBox) rows.getChildAt(0).findViewById(R.id.item_cargo_list_collect);
		assertTrue(first.isChecked());
		first.performClick();
		// Uncollecting in favourites removes the row from the list.
		waitFor(() -> rows.getAdapter().getCount() == before - 1);
		assertEquals("已取消收藏", toast());
	}

	@Test
	public void goodsDetailsCollectAddToCartShowDetailsEvaluationsShareAndOpenTheCartTab() throws Exception {
		HomePageActivity home = home("demo");
		((EditText) home.findViewById(R.id.search_edit_text)).setText("奶油");
		home.findViewById(R.id.search_button).performClick();
		final CargoListActivity list = open(home, CargoListActivity.class);
		final GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.cargo_list_pull_refresh_grid)).getRefreshableView();
		// The search matches a single goods item.
		waitFor(() -> grid.getChildCount() == 1);
		grid.getChildAt(0).performClick();
		final CargoDetailsActivity details = open(list, CargoDetailsActivity.class);
		final TextView name = (TextView) details.findViewById(R.id.cargo_details_cargo_name);
		waitFor(() -> "奶油夹心饼干".equals(name.getText().toString()));
		// The details show the original and discounted prices with a currency sign, and the
		// package size.
		assertEquals("¥12.5", ((TextView) details.findViewById(R.id.cargo_details_original_price)).getText().toString());
		assertEquals("¥9.9", ((TextView) details.findViewById(R.id.cargo_details_discount_price)).getText().toString());
		assertEquals("200g/袋", ((TextView) details.findViewById(R.id.cargo_details_norms)).getText().toString());

		details.findViewById(R.id.cargo_details_add_shopping_cart).performClick();
		// Logged out, adding to the cart shows a toast, and the right button raises the login
		// prompt.
		assertEquals("请先登录", toast());
		details.findViewById(R.id.right_btn).performClick();
		assertEquals("该功能需要您先登陆", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		details.findViewById(R.id.cargo_details_shared).performClick();
		Intent share = shadowOf(details).getNextStartedActivity();
		// Share opens a chooser around a text intent.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("O2O"));
		details.findViewById(R.id.cargo_details_cargo_details).performClick();
		// The details entry opens WebHTMLActivity with the goods' description in its url.
		assertTrue(started(details, WebHTMLActivity.class).getStringExtra("url").contains("香甜奶油夹心"));
		details.findViewById(R.id.cargo_details_cargo_evaluate).performClick();
		Activity evaluations = open(details, EvaluateListActivity.class);
		final PullToRefreshListView pulled = (PullToRefreshListView) evaluations.findViewById(R.id.evaluate_list_list_view);
		// The adapter counts the pull-to-refresh header views, so more than two means evaluations
		// arrived.
		waitFor(() -> pulled.getRefreshableView().getAdapter().getCount() > 2);// its evaluations, headers around
		assertEquals(View.GONE, evaluations.findViewById(R.id.evaluate_list_no_evaluate).getVisibility());
		// All the evaluations fit one page, so only pulling down to reload is allowed.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pulled.getMode());// a single page
		CookieHandler online = offline();
		pull(pulled, true);
		// A failed reload stops refreshing and shows the connection toast.
		waitFor(() -> "连接服务器失败，请检查网络".equals(toast()) && !pulled.isRefreshing());// a failed reload ends
		CookieHandler.setDefault(online);

		CheckBox collect = (CheckBox) details.findViewById(R.id.cargo_details_collect);
		int shown = ShadowDialog.getShownDialogs().size();
		collect.performClick();
		// As on the list, collecting while logged out leaves the box unticked and raises one
		// prompt.
		assertFalse(collect.isChecked());
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());// one login prompt
		loginFromPrompt(details, false);
		collect.performClick();
		waitFor(() -> "收藏成功".equals(toast()));
		collect.performClick();
		waitFor(() -> "已取消收藏".equals(toast()));
		details.findViewById(R.id.cargo_details_add_shopping_cart).performClick();
		waitFor(() -> "已加入购物车".equals(toast()));
		details.findViewById(R.id.right_btn).performClick();
		// Logged in, the right button starts the home page with an intent that selects the cart
		// tab.
		Intent cart = started(details, HomePageActivity.class);
		homeController.newIntent(cart);// singleTask: the running home page gets it
		ShadowLooper.idleMainLooper();
		assertTrue(((RadioButton) home.findViewById(R.id.shopping_cart)).isChecked());
		// newIntent makes the running home page check the cart tab and show its fragment.
		assertTrue(home.getFragmentManager().findFragmentById(R.id.home_page_content) instanceof FragmentShoppingCart);
	}

	@Test
	public void evaluationsOfGoodsWithoutAnyShowTheEmptyText() {
		// A blank store is set so the screen can build its request without the home page having
		// loaded one.
		MyApplication.store = new Store();
		final Activity evaluations = Robolectric.buildActivity(EvaluateListActivity.class,
				new Intent().putExtra("cargoId", 14)).setup().get();
		// Goods item 14 has no evaluations, so the screen shows its empty text.
		waitFor(() -> evaluations.findViewById(R.id.evaluate_list_no_evaluate).getVisibility() == View.VISIBLE);
	}
}
