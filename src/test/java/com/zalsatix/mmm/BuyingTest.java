/*
 * Robolectric tests that drive the shop app's buying screens (cart, order confirmation, order
 * lists, evaluation, address book and area picker) against a live ShopServer, checking toasts,
 * totals and the intents each screen starts. Every test starts from loggedIn, which boots a fresh
 * app through the splash screen and login, and then moves between screens with ShopHost.follow,
 * handing results back through back. The helpers share no state beyond the Robolectric environment
 * and the server's data, so tests that reuse SEED see orders and cart rows left by earlier tests.
 * This is why some tests empty the cart first or locate rows by their text. Every click and
 * request is followed by settle, so server replies and layout are done before anything is
 * asserted.
 */
package com.zalsatix.mmm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalsatix.mmm.ui.CargoDetailsActivity;
import com.zalsatix.mmm.ui.ChooseAddressActivity;
import com.zalsatix.mmm.ui.ChooseAreaActivity;
import com.zalsatix.mmm.ui.CreateAddressActivity;
import com.zalsatix.mmm.ui.EvaluateGoodsActivity;
import com.zalsatix.mmm.ui.HomePageActivity;
import com.zalsatix.mmm.ui.LoginActivity;
import com.zalsatix.mmm.ui.OrdersActivity;
import com.zalsatix.mmm.ui.VerifyOrdersActivity;
import com.zalsatix.mmm.utils.SharedPreUtils;
import com.zalsatix.mmm.widget.CustomEditText;
import com.zalsatix.mmm.widget.SwipeListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(ShopHost.class)
public class BuyingTest {

	/**
	 * Account of the seeded user, also used as the consignee phone in every order built by
	 * order().
	 */
	private static final String SEED = "13800138000";

	// ---- the cart tab

	@Test
	@Config(qualifiers = "de")// a phone whose numbers take a decimal comma
	public void cartShowsMemberPricesTicksCountsAndRefusesAnEmptyChoice() {
		// The seeded account earns the member discount, so every cart total below carries the 9.5
		// rate.
		HomePageActivity home = loggedIn(SEED, "123456");
		// Rows left by earlier tests on the shared account are removed first, so the counts below
		// start from zero.
		emptyCart(home);
		addToCart(5);
		// A second add of the same goods does not make a new row; it raises that row's counter, so
		// three adds give two rows and the first row shows count 2.
		addToCart(5);
		addToCart(2);
		ListView list = openCart(home);
		assertEquals(2, list.getAdapter().getCount());
		View tea = list.getChildAt(0);
		assertEquals("冰红茶饮料", text(tea, R.id.item_shopping_cart_name));
		assertEquals("¥3.0", text(tea, R.id.item_shopping_cart_original_price));
		assertEquals("¥2.85", text(tea, R.id.item_shopping_cart_discount_price));
		assertEquals("2", text(tea, R.id.counter_num));
		// The member badge is checked by the drawable resource it was created from, _v3, not by
		// how it looks.
		assertEquals(R.drawable._v3, shadowOf(tea.findViewById(R.id.item_shopping_cart_vip_draw).getBackground())
				.getCreatedFromResId());

		click(home, R.id.shopping_cart_make_orders);
		// With nothing ticked the order button only shows a toast and starts no screen.
		assertEquals("请至少勾选一项", ShadowToast.getTextOfLatestToast());
		assertNotStarted(home);

		tea.findViewById(R.id.item_shopping_cart_check).performClick();
		// The total is the discounted price times the count: 2 × 2.85 = 5.70.
		assertEquals("5.70(9.5折)", text(home, R.id.shopping_cart_cargo_price));
		tea.findViewById(R.id.counter_add).performClick();
		assertEquals("3", text(tea, R.id.counter_num));
		// One more tap on the counter gives 3 × 2.85 = 8.55, so the total follows the counter of a
		// ticked row at once.
		assertEquals("8.55(9.5折)", text(home, R.id.shopping_cart_cargo_price));
		click(home, R.id.all_check);
		assertEquals("已选中2项", ((TextView) home.findViewById(R.id.all_check)).getText().toString());
		// Ticking all adds the second row to the total and shows the number of ticked rows in the
		// all-check label.
		assertEquals("23.56(9.5折)", text(home, R.id.shopping_cart_cargo_price));

		click(home, R.id.shopping_cart_make_orders);
		Intent order = shadowOf(home).getNextStartedActivity();
		assertEquals(VerifyOrdersActivity.class.getName(), order.getComponent().getClassName());
		// Both ticked rows travel to the confirmation screen as a serializable list under
		// "cargos".
		assertEquals(2, ((List<?>) order.getSerializableExtra("cargos")).size());
	}

	@Test
	public void deletingATickedRowMovesTheTicksAndTheCountAndTheOrdersListKeepsTheOrderPagesTotal() throws Exception {
		// Goods 5 at 2.85 and goods 1 are added. Ticking both gives 12.25, so goods 1 accounts for
		// 12.25 − 2.85 = 9.40.
		HomePageActivity home = loggedIn(SEED, "123456");
		emptyCart(home);
		addToCart(5);
		addToCart(1);
		ListView list = openCart(home);
		list.getChildAt(0).findViewById(R.id.item_shopping_cart_check).performClick();
		list.getChildAt(1).findViewById(R.id.item_shopping_cart_check).performClick();
		assertEquals("12.25(9.5折)", text(home, R.id.shopping_cart_cargo_price));

		// Deleting the first row takes its 2.85 out of the total, which leaves 9.40. The remaining
		// row moves to index 0, and its tick must move with it.
		swipeAndDelete(list, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("9.40(9.5折)", text(home, R.id.shopping_cart_cargo_price));
		assertEquals("已选中1项", text(home, R.id.all_check));
		// the tick moved up with the biscuit row
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.item_shopping_cart_check)).isChecked());
		list.getChildAt(0).findViewById(R.id.counter_add).performClick();
		// The counter on the row that moved up still feeds the total: 2 × 9.40 = 18.80.
		assertEquals("18.80(9.5折)", text(home, R.id.shopping_cart_cargo_price));
		click(home, R.id.shopping_cart_make_orders);
		VerifyOrdersActivity verify = (VerifyOrdersActivity) ShopHost.follow(home);
		assertEquals(1, ((List<?>) verify.getIntent().getSerializableExtra("cargos")).size());
		assertEquals("¥18.80(9.5折)", text(verify, R.id.verify_orders_cargo_price));
		// the orders list shows what the order page showed
		click(verify, R.id.verify_orders_submit_orders);
		// Submitting finishes the confirmation screen, and its result brings the home page to the
		// orders list.
		back(home, verify);
		OrdersActivity orders = (OrdersActivity) ShopHost.follow(home);
		ListView pending = ((PullToRefreshListView) orders.findViewById(R.id.orders_forgoods_listview)).getRefreshableView();
		// The newest pending order shows the same 18.80 amount the confirmation screen showed.
		assertEquals("¥18.80", text(row(pending, 0), R.id.item_orders_count_price));
	}

	// ---- confirming an order

	@Test
	public void confirmingAnOrderWithAnAddressAddedOnTheWayEmptiesTheCartRowsAndOpensTheOrders() throws Exception {
		// A fresh user has no addresses and no discount, so the confirmation screen asks for an
		// address and prices at the 10.0 rate.
		String phone = newUser();
		HomePageActivity home = loggedIn(phone, "654321");
		addToCart(6);
		addToCart(9);
		ListView list = openCart(home);
		// Only the second row is ticked, so the order holds one item at 6.90.
		list.getChildAt(1).findViewById(R.id.item_shopping_cart_check).performClick();
		click(home, R.id.shopping_cart_make_orders);
		VerifyOrdersActivity verify = (VerifyOrdersActivity) ShopHost.follow(home);
		assertEquals("点击添加收货地址", text(verify, R.id.verify_orders_consignee));
		assertEquals("¥6.90(10.0折)", text(verify, R.id.verify_orders_cargo_price));
		click(verify, R.id.verify_orders_submit_orders);
		// Submitting with no address is refused with a toast and the screen stays open.
		assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());

		click(verify, R.id.layout_address);
		ChooseAddressActivity choose = (ChooseAddressActivity) ShopHost.follow(verify);
		click(choose, R.id.right_btn);
		CreateAddressActivity create = (CreateAddressActivity) ShopHost.follow(choose);
		fillAddress(create, "李雷", "13912345678", "上海市", "上海市", "浦东新区", "世纪大道100号");
		click(create, R.id.create_address_save);
		// The new address is handed back to the chooser, which reloads its list. settle lets that
		// reply arrive before the count is read.
		back(choose, create);
		ListView addresses = (ListView) choose.findViewById(R.id.choose_address_listview);
		settle();
		assertEquals(1, addresses.getAdapter().getCount());
		addresses.performItemClick(addresses.getChildAt(0), 0, 0);
		back(verify, choose);
		assertEquals("李雷", text(verify, R.id.verify_orders_consignee));
		// The shown address is province, city, area and details joined with no separator.
		assertEquals("上海市上海市浦东新区世纪大道100号", text(verify, R.id.verify_orders_address));

		((EditText) verify.findViewById(R.id.message)).setText("请下午送");
		click(verify, R.id.verify_orders_submit_orders);
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		back(home, verify);
		// Once the order is placed, its cart row is removed, so the cart holds only the unordered
		// row.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("纯净矿泉水", text(list.getChildAt(0), R.id.item_shopping_cart_name));
		// the ordered row's tick left with it
		list.getChildAt(0).findViewById(R.id.item_shopping_cart_check).performClick();
		assertEquals("已选中1项", text(home, R.id.all_check));
		// Ticking the one remaining row counts only its own 1.50. This shows that no tick from the
		// ordered row was carried over.
		assertEquals("1.50(10.0折)", text(home, R.id.shopping_cart_cargo_price));
		OrdersActivity orders = (OrdersActivity) ShopHost.follow(home);
		ListView pending = ((PullToRefreshListView) orders.findViewById(R.id.orders_forgoods_listview)).getRefreshableView();
		View row = row(pending, 0);
		assertEquals("待发货", text(row, R.id.item_orders_status));
		assertEquals("¥6.90", text(row, R.id.item_orders_count_price));
		assertEquals("红富士苹果", text(row, R.id.item_verify_orders_name));
	}

	// ---- the orders screen

	@Test
	public void ordersCancelDeleteAfterConfirmAndEvaluateAFinishedItem() throws Exception {
		HomePageActivity home = loggedIn(SEED, "123456");
		// The order is created straight on the server, so the pending list opened next holds it as
		// its newest row.
		post("createOrders", order(7));
		click(home, R.id.personal_center_for_goods_orders);
		OrdersActivity orders = (OrdersActivity) ShopHost.follow(home);
		ListView pending = ((PullToRefreshListView) orders.findViewById(R.id.orders_forgoods_listview)).getRefreshableView();
		int before = pending.getAdapter().getCount();
		View row = row(pending, 0);
		assertEquals("橙味汽水", text(row, R.id.item_verify_orders_name));
		assertEquals("取消", text(row, R.id.item_orders_cancel_del));
		// A pending order offers cancel. After the confirm dialog the row turns cancelled and the
		// same button becomes delete.
		confirm(row.findViewById(R.id.item_orders_cancel_del), "确定要取消订单吗？");
		row = row(pending, 0);
		assertEquals("已取消", text(row, R.id.item_orders_status));
		assertEquals("删除", text(row, R.id.item_orders_cancel_del));
		confirm(row.findViewById(R.id.item_orders_cancel_del), "确定要删除订单吗？");
		assertEquals("订单已删除", ShadowToast.getTextOfLatestToast());
		// Deleting removes the row from the pending list, and the list is one shorter than before.
		assertEquals(before - 1, pending.getAdapter().getCount());

		click(orders, R.id.orders_deal_done);
		ListView done = ((PullToRefreshListView) orders.findViewById(R.id.orders_isdone_listview)).getRefreshableView();
		int seedOrder = -1;
		// The finished tab can hold rows from other tests, so the seeded finished order is found
		// by its order number among the real rows.
		for (int i = 0; i < done.getAdapter().getCount() - done.getHeaderViewsCount() - done.getFooterViewsCount(); i++) {
			if (text(row(done, i), R.id.item_orders_order_num).equals("订单号：201501050930151")) {
				seedOrder = i;
			}
		}
		row = row(done, seedOrder);
		assertEquals("已成交", text(row, R.id.item_orders_status));
		List<View> evaluate = evaluateButtons(row);
		// The seeded finished order has exactly one item that has not been evaluated yet.
		assertEquals(1, evaluate.size());
		evaluate.get(0).performClick();
		EvaluateGoodsActivity evaluation = (EvaluateGoodsActivity) ShopHost.follow(orders);
		((EditText) evaluation.findViewById(R.id.evaluate_goods_content)).setText("很甜");
		click(evaluation, R.id.evaluate_goods_submit);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		back(orders, evaluation);
		// The row is built again from the adapter. After a successful evaluation no visible
		// evaluate button remains.
		assertEquals(0, evaluateButtons(row(done, seedOrder)).size());
	}

	@Test
	public void ordersPageTenAtATimeAndStopAtTheLastPage() throws Exception {
		// A new user, so the pending list holds exactly the 11 orders created below.
		String phone = newUser();
		loggedIn(phone, "654321");
		post("addAddress", new JSONObject().put("name", "韩梅梅").put("phone", phone).put("address", "一号")
				.put("province", 1).put("city", 101).put("area", 10103));
		for (int i = 0; i < 11; i++) {
			// i runs from 0 to 10, so 1 + i % 14 picks goods ids 1 through 11, one order each.
			post("createOrders", order(1 + i % 14));
		}
		OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class,
				new Intent().putExtra("for_what", MyApplication.ORDER_FOR_GOODS)).setup().get();
		settle();
		PullToRefreshListView pending = (PullToRefreshListView) orders.findViewById(R.id.orders_forgoods_listview);
		// The first page holds 10 of the 11 orders. Mode BOTH keeps pull-up open because a further
		// page may exist.
		assertEquals(10, rows(pending));
		assertEquals(PullToRefreshBase.Mode.BOTH, pending.getMode());
		pullUp(pending);
		assertEquals(11, rows(pending));
		// The second page brings only 1 more row, fewer than a full page. The list then drops
		// pull-up, so loading stops at the last page.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pending.getMode());
		// A refresh state is set and a pull-down reload started, then the finished tab is opened
		// before the reply is settled. The reload still has to end the refresh and leave the first
		// page of 10.
		pending.setRefreshing(false);// a reload, and the finished tab asked before its reply
		listener(pending).onPullDownToRefresh(pending);
		click(orders, R.id.orders_deal_done);
		assertFalse(pending.isRefreshing());
		assertEquals(10, rows(pending));
		// the finished tab of a new user has no page: nothing to pull
		click(orders, R.id.orders_deal_done);
		PullToRefreshListView done = (PullToRefreshListView) orders.findViewById(R.id.orders_isdone_listview);
		// A new user has no finished orders, so the finished list has no rows.
		assertEquals(0, rows(done));
	}

	@Test
	public void theServerRefusesASecondEvaluationAndTheScreenRefusesAnEmptyOne() {
		loggedIn(SEED, "123456");
		// Cargo 1 of order 1 has already been evaluated on the seeded account.
		EvaluateGoodsActivity evaluation = Robolectric.buildActivity(EvaluateGoodsActivity.class,
				new Intent().putExtra("cargo_id", 1).putExtra("order_id", 1)).setup().get();
		click(evaluation, R.id.evaluate_goods_submit);
		// Empty content is refused on the screen before any request is sent.
		assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) evaluation.findViewById(R.id.evaluate_goods_content)).setText("再评一次");
		click(evaluation, R.id.evaluate_goods_submit);
		assertEquals("该商品已评价", ShadowToast.getTextOfLatestToast());
		// After the server refuses the second evaluation, the screen stays open so the text can be
		// changed.
		assertTrue(!evaluation.isFinishing());
	}

	// ---- addresses

	@Test
	public void addressesListAddWithThePickerEditAndDelete() {
		HomePageActivity home = loggedIn(SEED, "123456");
		click(home, R.id.personal_center_address_manager);
		ChooseAddressActivity manager = (ChooseAddressActivity) ShopHost.follow(home);
		ListView list = (ListView) manager.findViewById(R.id.choose_address_listview);
		// The seeded account already has at least one address, so the new one is appended after
		// it.
		int before = list.getAdapter().getCount();
		assertTrue(before >= 1);

		click(manager, R.id.right_btn);
		CreateAddressActivity create = (CreateAddressActivity) ShopHost.follow(manager);
		// The save checks fields in this order, and each toast names the first field still
		// missing. Filling one field at a time walks through all four refusals.
		String[] refusals = {"收货人姓名不能为空", "电话号码不能为空", "请选择所在区域", "详细地址不能为空"};
		click(create, R.id.create_address_save);
		assertEquals(refusals[0], ShadowToast.getTextOfLatestToast());
		((CustomEditText) create.findViewById(R.id.create_address_name)).setEditContent("王五");
		click(create, R.id.create_address_save);
		assertEquals(refusals[1], ShadowToast.getTextOfLatestToast());
		((CustomEditText) create.findViewById(R.id.create_address_phone)).setEditContent("13700000000");
		click(create, R.id.create_address_save);
		assertEquals(refusals[2], ShadowToast.getTextOfLatestToast());
		// Everything but the details line is filled, and the area comes from the picker, which
		// brings up the fourth refusal.
		fillAddress(create, "王五", "13700000000", "北京市", "北京市", "海淀区", "");
		click(create, R.id.create_address_save);
		assertEquals(refusals[3], ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.create_address_details)).setText("中关村大街1号");
		click(create, R.id.create_address_save);
		assertEquals("地址添加成功", ShadowToast.getTextOfLatestToast());
		back(manager, create);
		settle();
		assertEquals(before + 1, list.getAdapter().getCount());
		// The new address is appended, so it sits at index before. Its text joins area names and
		// details.
		View added = list.getChildAt(before);
		assertEquals("北京市北京市海淀区中关村大街1号", text(added, R.id.choose_address_address));

		// In the manager, tapping an address opens the edit screen with the saved area already
		// filled in.
		list.performItemClick(added, before, before);
		CreateAddressActivity edit = (CreateAddressActivity) ShopHost.follow(manager);
		assertEquals("北京市北京市海淀区", ((TextView) edit.findViewById(R.id.create_address_in_area)).getText().toString());
		((CustomEditText) edit.findViewById(R.id.create_address_name)).setEditContent("王六");
		click(edit, R.id.create_address_save);
		assertEquals("地址修改成功", ShadowToast.getTextOfLatestToast());
		back(manager, edit);
		settle();
		assertEquals("王六", text(list.getChildAt(before), R.id.choose_address_consignee));

		// Deleting the edited address brings the count back to where it started.
		swipeAndDelete(list, before);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before, list.getAdapter().getCount());
	}

	@Test
	public void thePickerStepsBackALevelAtATimeAndClosesFromTheProvinces() {
		loggedIn(SEED, "123456");
		ChooseAreaActivity picker = Robolectric.setupActivity(ChooseAreaActivity.class);
		settle();
		ListView list = (ListView) picker.findViewById(R.id.choose_area_listview);
		// Titles are read from the visible rows. At the top level the picker lists the provinces.
		assertEquals("[北京市, 上海市]", titles(picker, list));
		pick(picker, list, "上海市");
		assertEquals("[上海市]", titles(picker, list));
		pick(picker, list, "上海市");
		assertEquals("[黄浦区, 浦东新区]", titles(picker, list));
		// Districts are the last level, so their rows hide the arrow that marks a deeper level.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.item_choose_area_list_arrow).getVisibility());
		// The title bar's left button steps back one level, to the city list.
		picker.findViewById(R.id.left_btn).performClick();
		settle();
		assertEquals("[上海市]", titles(picker, list));
		// The back key also steps back one level, here to the provinces. The picker does not
		// close.
		picker.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(
				android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		settle();
		assertEquals("[北京市, 上海市]", titles(picker, list));
		assertTrue(!picker.isFinishing());
		// At the province level the left button closes the picker.
		picker.findViewById(R.id.left_btn).performClick();
		assertTrue(picker.isFinishing());
	}

	// ---- helpers

	/**
	 * A fresh app started at the demo store (no one logged in yet), logged in through the login screen
	 * of the personal center; the running home page comes back after the login (singleTask).
	 */
	private static HomePageActivity loggedIn(String account, String password) {
		// Clearing the static user makes each test start logged out, whatever an earlier test
		// left.
		MyApplication.user = null;
		ShopHost.giveLocation(39.9087, 116.3975, "北京市");
		SharedPreUtils saved = new SharedPreUtils(RuntimeEnvironment.getApplication());
		try {
			// The saved version is set to the installed version code. A failed package lookup
			// becomes an IllegalStateException.
			saved.setVersion(RuntimeEnvironment.getApplication().getPackageManager()
					.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		saved.setStore("demo");
		Activity main = Robolectric.setupActivity(MainActivity.class);
		Intent splashEnd = null;
		// The splash screen starts the next screen only after its own work. The test polls for up
		// to 5 seconds, settling on each pass, until a started intent shows up.
		for (long end = System.currentTimeMillis() + 5000; splashEnd == null && System.currentTimeMillis() < end;) {
			ShopHost.settle();
			splashEnd = shadowOf(main).getNextStartedActivity();
		}
		ActivityController<HomePageActivity> running = Robolectric.buildActivity(HomePageActivity.class,
				splashEnd).setup();
		HomePageActivity home = running.get();
		click(home, R.id.personal_center);
		click(home, R.id.personal_center_login);
		LoginActivity login = (LoginActivity) ShopHost.follow(home);
		((CustomEditText) login.findViewById(R.id.login_account)).setEditContent(account);
		((CustomEditText) login.findViewById(R.id.login_password)).setEditContent(password);
		click(login, R.id.login_loginbtn);
		Intent again = shadowOf(login).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), again.getComponent().getClassName());
		// The login finishes by starting the home page again. That intent goes to the running home
		// page as a new intent, not to a new instance.
		running.newIntent(again);
		click(home, R.id.personal_center);// off the home page, whose banners turn on the app's pool
		return home;
	}

	/** A user of our own, registered with the code the SMS brought. */
	private static String newUser() throws Exception {
		// A phone number with the 139 prefix and eight digits taken from nanoTime, zero-padded.
		// For example, a remainder of 12345 gives 13900012345.
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
		// Asking for a code makes the server record one for this phone. ShopServer.smsCode reads
		// that code back so registration can use it.
		post("verf", new JSONObject().put("phone", phone));
		post("register", new JSONObject().put("account", phone).put("password", "654321")
				.put("verf", ShopServer.smsCode(phone)));
		return phone;
	}

	/** A request in the session of the app's user, as the app would send it. */
	private static void post(String name, JSONObject body) throws Exception {
		// The request goes to the server address plus the interface path plus the call name, with
		// the JSON body sent as UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL(MyApplication.SERVER_IP + MyApplication.INTERFACE + name)
				.openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// Any reply without "retInt":1 fails the test.
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"retInt\":1"));
	}

	/**
	 * The order holds one unit of the given goods for store 1, with a fixed consignee, address and
	 * region codes and an empty message.
	 */
	private static JSONObject order(int goods) throws Exception {
		return new JSONObject().put("ids", new JSONArray().put(new JSONObject().put("id", goods).put("num", 1)))
				.put("dianpu_id", 1).put("name", "小明").put("phone", SEED).put("address", "东长安街1号")
				.put("province", 1).put("city", 101).put("area", 10101).put("contents", "");
	}

	/**
	 * The goods details screen is opened by id. Its data is settled before the add button is
	 * tapped, then the toast confirms the add.
	 */
	private static void addToCart(int goods) {
		CargoDetailsActivity details = Robolectric.buildActivity(CargoDetailsActivity.class,
				new Intent().putExtra("cargoId", goods)).setup().get();
		settle();
		click(details, R.id.cargo_details_add_shopping_cart);
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
	}

	private static ListView openCart(HomePageActivity home) {
		click(home, R.id.personal_center);
		click(home, R.id.shopping_cart);
		settle();
		return (ListView) home.findViewById(R.id.shopping_cart_swipelistview);
	}

	/**
	 * Each delete settles, so the adapter count is up to date before the loop checks it again. An
	 * already empty cart exits at once.
	 */
	private static void emptyCart(HomePageActivity home) {
		ListView list = openCart(home);
		while (list.getAdapter().getCount() > 0) {
			swipeAndDelete(list, 0);
		}
	}

	/** A leftward swipe on the row shows its right pane; a tap on the pane deletes the row. */
	private static void swipeAndDelete(ListView list, int position) {
		// The adapter position becomes a child index by subtracting the first visible position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The swipe starts 20 px inside the right edge, halfway down the row.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 20;
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// Down, two moves and up, 30 ms apart, each 60 px further left: from x to x − 180.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, actions[i], x - i * 60, y, 0));
		}
		// The swipe must open the right pane fully before it is tapped.
		assertEquals(((SwipeListView) list).getRightViewWidth(), row.getScrollX());
		row.findViewById(R.id.item_right).performClick();
		settle();
	}

	/**
	 * Name, phone and details are typed first. The area is then chosen through the picker, level
	 * by level, and handed back to the form.
	 */
	private static void fillAddress(CreateAddressActivity create, String name, String phone, String province,
			String city, String area, String details) {
		((CustomEditText) create.findViewById(R.id.create_address_name)).setEditContent(name);
		((CustomEditText) create.findViewById(R.id.create_address_phone)).setEditContent(phone);
		((EditText) create.findViewById(R.id.create_address_details)).setText(details);
		click(create, R.id.create_address_in_area);
		ChooseAreaActivity picker = (ChooseAreaActivity) ShopHost.follow(create);
		ListView list = (ListView) picker.findViewById(R.id.choose_area_listview);
		for (String title : new String[] {province, city, area}) {
			pick(picker, list, title);
		}
		back(create, picker);
	}

	/**
	 * Only rows that are laid out are searched. A missing title fails with the titles that were on
	 * screen.
	 */
	private static void pick(Activity picker, ListView list, String title) {
		settle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), R.id.item_choose_area_list_title).equals(title)) {
				list.performItemClick(list.getChildAt(i), i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no " + title + " in " + titles(picker, list));
	}

	private static String titles(Activity picker, ListView list) {
		settle();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(text(list.getChildAt(i), R.id.item_choose_area_list_title));
		}
		return names.toString();
	}

	/** An order row as the list draws it (after the pull-to-refresh header). */
	private static View row(ListView list, int position) {
		// The header offset is added. Views are built from the adapter, so a row can be read even
		// when it is not laid out.
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
	}

	/**
	 * Header and footer views are taken out of the count, so it gives order rows only.
	 */
	private static int rows(PullToRefreshListView list) {
		ListView listView = list.getRefreshableView();
		return listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
	}

	/**
	 * Item rows with no evaluate button are skipped. Hidden buttons are not counted.
	 */
	private static List<View> evaluateButtons(View orderRow) {
		List<View> buttons = new ArrayList<View>();
		android.view.ViewGroup cargos = (android.view.ViewGroup) orderRow.findViewById(R.id.item_orders_cargos_layout);
		for (int i = 0; i < cargos.getChildCount(); i++) {
			View button = cargos.getChildAt(i).findViewById(R.id.item_verify_evaluate);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				buttons.add(button);
			}
		}
		return buttons;
	}

	/** The user pulls the list up past its end: the list's own pull-up listener runs. */
	private static void pullUp(PullToRefreshListView list) throws Exception {
		listener(list).onPullUpToRefresh(list);
		settle();
	}

	@SuppressWarnings("unchecked")
	private static PullToRefreshBase.OnRefreshListener2<ListView> listener(PullToRefreshListView list) throws Exception {
		// The two-way refresh listener sits in this private field of PullToRefreshBase and is read
		// by reflection.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		return (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
	}

	/**
	 * The dialog is checked by its message, then accepted with its positive button.
	 */
	private static void confirm(View button, String question) {
		button.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Hands the finished screen's result back to the screen that started it, as Android would. */
	private static void back(Activity from, Activity done) {
		// The finished screen's result code and data go to the screen that started it, matched
		// through the intent it was started with.
		assertTrue(done.isFinishing());
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		settle();
	}

	private static void assertNotStarted(Activity a) {
		// No started intent is left queued on the activity.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	/** The app's requests answered, the screens laid out. */
	private static void settle() {
		// A second pass after the looper runs handles requests that were issued while the looper
		// ran.
		ShopHost.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ShopHost.settle();
	}

	private static void click(Activity a, int id) {
		// A missing view fails here rather than with a NullPointerException.
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		settle();
	}

	private static String text(Activity a, int id) {
		// Reads a TextView found by id in the activity as a string.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a TextView found by id inside a row or other view, such as an adapter-built order row.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
