/*
 * Checks under the ShopHost runner that the app's layouts, resource ids and screens fit together.
 * The first test reads each LAYOUT_IDS entry, inflates the named layout and looks up every listed
 * id, resolving names through R by reflection. The second compares every R constant with the id
 * the packaged resources report for the same name. The third must run its steps in order: pick the
 * demo store, reach the home page, log in, click through the tabs, then open each remaining
 * activity with the extras it reads.
 */
package com.zalsatix.mmm;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.zalsatix.mmm.entity.Cargo;
import com.zalsatix.mmm.ui.AlterPasswordActivity;
import com.zalsatix.mmm.ui.CargoDetailsActivity;
import com.zalsatix.mmm.ui.CargoListActivity;
import com.zalsatix.mmm.ui.ChooseAddressActivity;
import com.zalsatix.mmm.ui.ChooseAreaActivity;
import com.zalsatix.mmm.ui.ChooseStoreActivity;
import com.zalsatix.mmm.ui.CreateAddressActivity;
import com.zalsatix.mmm.ui.EvaluateGoodsActivity;
import com.zalsatix.mmm.ui.EvaluateListActivity;
import com.zalsatix.mmm.ui.HomePageActivity;
import com.zalsatix.mmm.ui.LoginActivity;
import com.zalsatix.mmm.ui.OrdersActivity;
import com.zalsatix.mmm.ui.RegisterActivity;
import com.zalsatix.mmm.ui.SettingActivity;
import com.zalsatix.mmm.ui.VerifyOrdersActivity;
import com.zalsatix.mmm.ui.WebHTMLActivity;
import com.zalsatix.mmm.utils.SearchCargoHelper;
import com.zalsatix.mmm.widget.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(ShopHost.class)
public class ScreensTest {

	/** Each layout and the ids the code looks up in it. */
	private static final String[] LAYOUT_IDS = {
		"activity_welcome welcome", "activity_homepage tabbar_group home_page_content",
		"activity_collect_store choose_store_number_edit choose_store_near_stores choose_store_scan_button choose_store_demo choose_store_submit left_btn",
		"item_store_list store_list_store_name store_list_store_number store_list_store_distance",
		"fragment_home_page fragment_homgpage_search_titlebar top_hot_switcher notice_switcher milk cookie drink fruit smoke tea egg other hot_fruit_list",
		"layout_bottom_hot_cargos bottom_hot_title bottom_hot_more bottom_hot_image1 bottom_hot_image2 bottom_hot_image3",
		"layout_custom_classify_button custom_classify_pic custom_classify_name",
		"search_title_bar search_edit_text search_edit_clean search_button back_button shopping_cart_button",
		"fragment_classify classify_titlebar classify_listview", "item_classify_list item_classify_list_pic item_classify_list_big item_classify_list_small",
		"activity_cargo_list cargo_list_titlebar cargo_list_search_titlebar condition hot price reputation layout_spinner classify cargo_list_pull_refresh_grid cargo_list_no_cargos",
		"item_cargo_list item_cargo_list_pic item_cargo_list_name item_cargo_list_collect item_cargo_list_original_price item_cargo_list_discount_price item_cargo_list_add_shopping_cart",
		"activity_cargo_details cargo_details_titlebar cargo_details_cargo_pic cargo_details_cargo_name cargo_details_collect cargo_details_original_price cargo_details_discount_price cargo_details_norms cargo_details_cargo_details cargo_details_cargo_evaluate cargo_details_add_shopping_cart cargo_details_shared",
		"activity_login login_account login_password login_save_password login_loginbtn login_register login_find_password",
		"activity_register register_titleBar register_account register_password register_repeatPd register_verfCode register_get_verfCode register_registBtn",
		"fragment_shopping_cart shopping_cart_no_cargos shopping_cart_swipelistview shopping_cart_cargo_price shopping_cart_make_orders all_check",
		"item_shopping_cart item_left item_right item_right_txt item_shopping_cart_check item_shopping_cart_pic item_shopping_cart_name item_shopping_cart_original_price item_shopping_cart_discount_price item_shopping_cart_counter item_shopping_cart_vip_draw",
		"custom_counter counter_minus counter_num counter_add",
		"activity_verify_orders verify_orders_titlebar layout_address verify_orders_consignee verify_orders_phone verify_orders_address verify_orders_cargo_list verify_orders_cargo_price message verify_orders_submit_orders",
		"item_verify_orders_cargo_list item_verify_orders_pic item_verify_orders_name item_verify_orders_price item_verify_orders_num item_verify_evaluate",
		"activity_orders orders_titlebar orders_for_goods orders_deal_done orders_cursor orders_viewpage",
		"layout_orders_forgoods_list orders_forgoods_listview", "layout_orders_isdone_list orders_isdone_listview",
		"item_orders_viewpage_listview item_orders_order_num item_orders_create_time item_orders_status item_orders_count_price item_orders_cancel_del item_orders_cargos_layout",
		"activity_evaluate_goods evaluate_goods_titlebar evaluate_goods_content evaluate_goods_submit",
		"activity_evaluate_list evaluate_list_titlebar evaluate_list_list_view evaluate_list_no_evaluate", "item_evaluate_list name content time",
		"fragment_personal_center personal_center_titlebar personal_center_pic personal_center_username personal_center_login personal_center_registe personal_center_info personal_center_for_goods_orders personal_center_deal_done_orders personal_center_my_collected personal_center_address_manager personal_center_store_phone personal_center_store_phone_call personal_center_store_address personal_center_unlogin",
		"activity_choose_address choose_address_titlebar choose_address_listview",
		"item_choose_address_list item_layout item_left item_right item_right_txt choose_address_consignee choose_address_phone choose_address_address",
		"activity_create_address create_address_titlebar create_address_name create_address_phone create_address_in_area create_address_details create_address_save",
		"activity_choose_area choose_area_titlebar choose_area_curr_position_title choose_area_curr_position choose_area_listview",
		"item_choose_area_list item_choose_area_list_title item_choose_area_list_arrow",
		"activity_setting activity_setting setting_titlebar setting_pic setting_user_name setting_alter_user_name setting_alter_password setting_clear_cache_btn setting_about_us setting_server_phone setting_version_num",
		"activity_alter_password alter_password_titlebar alter_password_original_password alter_password_new_password alter_password_verify_password alter_password_verify_alter",
		"fragment_create_shop create_shop_titlebar create_shop_your_name create_shop_your_phone create_shop_say_something create_shop_submit",
		"custom_title_bar title_name left_btn right_btn",
		"custom_edittext custom_edittext_title custom_edittext_edit custom_edittext_background custom_edittext_arrow custom_edittext_icon",
		"activity_web_cargo_details web_cargo_details_titlebar web_cargo_details_webview",
		"alert_dialog pop_layout btn_take_photo btn_pick_photo btn_cancel",
	};

	@Test
	public void everyLayoutHoldsTheViewsTheCodeLooksUp() throws Exception {
		// Every entry gets its own fresh parent, so an id found in an earlier layout cannot
		// satisfy a later one.
		for (String entry : LAYOUT_IDS) {
			String[] names = entry.split(" ");
			// Inflating into a parent with attachToRoot true also accepts layouts whose root is a
			// merge tag, which cannot be inflated without a root.
			FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
			LayoutInflater.from(RuntimeEnvironment.getApplication())
					.inflate(R.layout.class.getField(names[0]).getInt(null), parent, true);
			for (int i = 1; i < names.length; i++) {
				// A name missing from R.layout or R.id makes getField throw NoSuchFieldException,
				// so a misspelt entry fails the test with that exception instead of this message.
				assertNotNull(names[0] + " lacks " + names[i], parent.findViewById(R.id.class.getField(names[i]).getInt(null)));
			}
		}
	}

	@Test
	public void everyShippedResourceHasTheIdOfRJava() throws Exception {
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			// R.styleable is skipped because its fields include int arrays, which Field.getInt
			// cannot read.
			if (type == R.styleable.class) {
				continue;
			}
			for (Field field : type.getFields()) {
				int shipped = RuntimeEnvironment.getApplication().getResources()
						.getIdentifier(field.getName(), type.getSimpleName(), "com.zalsatix.mmm");
				// getIdentifier returns 0 for names it cannot find, and those fields are passed
				// over rather than failed.
				if (shipped != 0) {
					assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null), shipped);
					checked++;
				}
			}
		}
		// The count guards against the loop passing while comparing almost nothing, for example if
		// every lookup returned 0.
		assertTrue(checked > 300);
	}

	@Test
	public void everyScreenOpensLoggedInAtTheDemoStore() {
		// The location is supplied before the chooser is set up, and the demo-store click follows
		// the settle call.
		ShopHost.giveLocation(39.9087, 116.3975, "北京市");
		ChooseStoreActivity chooser = Robolectric.setupActivity(ChooseStoreActivity.class);
		ShopHost.settle();
		chooser.findViewById(R.id.choose_store_demo).performClick();
		ShopHost.settle();
		// The cast fails with ClassCastException unless the demo-store click led to the home page.
		HomePageActivity home = (HomePageActivity) ShopHost.follow(chooser);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((CustomEditText) login.findViewById(R.id.login_account)).setEditContent("13800138000");
		((CustomEditText) login.findViewById(R.id.login_password)).setEditContent("123456");
		login.findViewById(R.id.login_loginbtn).performClick();
		ShopHost.settle();
		// A non-null user here is what lets the later screens open in the logged-in state.
		assertNotNull(MyApplication.user);

		// The tabs and their fragments are checked on this home page instance, which stays alive
		// while the other screens are opened.
		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.tabbar_group);
		// Clicking a RadioButton that is already checked leaves the group's selection unchanged;
		// walking from the last child down ends back on the first tab.
		for (int i = tabs.getChildCount() - 1; i >= 0; i--) {
			tabs.getChildAt(i).performClick();
			ShopHost.settle();
			// findFragmentById returns whatever fragment now occupies the content container, and
			// isShown is false if that view or any ancestor is hidden.
			assertTrue(home.getFragmentManager().findFragmentById(R.id.home_page_content).getView().isShown());
		}
		// A single cargo with id 1 and count 1 makes up the list handed to VerifyOrdersActivity.
		ArrayList<Cargo> cargos = new ArrayList<Cargo>();
		Cargo cargo = new Cargo();
		cargo.setId(1);
		cargo.setNum(1);
		cargos.add(cargo);
		SearchCargoHelper helper = new SearchCargoHelper();
		// Each row is the activity class, the extra's key and its value; a null key means the
		// activity starts with no extras.
		Object[][] screens = {
			{LoginActivity.class, null, null}, {RegisterActivity.class, "for_what", MyApplication.FORGET_PASSWORD},
			{CargoListActivity.class, "searchHelper", helper}, {CargoDetailsActivity.class, "cargoId", 1},
			{EvaluateListActivity.class, "cargoId", 1}, {EvaluateGoodsActivity.class, "cargo_id", 9},
			{VerifyOrdersActivity.class, "cargos", cargos}, {OrdersActivity.class, "for_what", MyApplication.ORDER_IS_DONE},
			{ChooseAddressActivity.class, "for_what", MyApplication.ADDRESS_ADMINISTRATION_REQUEST},
			{CreateAddressActivity.class, "for_what", MyApplication.CREATE_ADDRESS_REQUEST},
			{ChooseAreaActivity.class, null, null}, {SettingActivity.class, null, null},
			{AlterPasswordActivity.class, null, null}, {WebHTMLActivity.class, "url", "<p>关于我们</p>"},
		};
		for (Object[] screen : screens) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), (Class<?>) screen[0]);
			if (screen[1] != null) {
				// Integer values are stored by this call; for every other value it first stores
				// null under the key.
				intent.putExtra((String) screen[1], screen[2] instanceof Integer ? (Integer) screen[2] : null);
				if (!(screen[2] instanceof Integer)) {
					// A second put under the same key replaces the null, so the activity receives
					// the list, helper or string; for example, "url" ends up holding the HTML
					// text.
					intent.putExtra((String) screen[1], (java.io.Serializable) screen[2]);
				}
			}
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.buildActivity((Class<Activity>) screen[0], intent).setup().get();
			ShopHost.settle();
			View content = activity.findViewById(android.R.id.content);
			// android.R.id.content is the FrameLayout that receives setContentView's layout, so
			// zero children means the screen never set one.
			assertTrue(screen[0] + " shows nothing", ((FrameLayout) content).getChildCount() > 0);
		}
	}
}
