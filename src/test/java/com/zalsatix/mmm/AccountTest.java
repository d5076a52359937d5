/*
 * Drives the app's account screens end to end under Robolectric against the shop server: login
 * with its refusals, the saved-password auto-login, registration and the forgotten-password form
 * fed by an SMS code, the personal center, settings, the password change, the open-a-shop form and
 * the phone-number rule. newProcess resets the static MyApplication state and the cookie jar
 * before each test. Every activity goes through launch, and so through open, which records its
 * controller in opened so close can tear it down afterwards. Server calls finish on background
 * threads, so checks go through await or clickForToast, which pump the main looper until a
 * condition or a new toast appears. post creates server state outside the app, and sms injects an
 * SMS_RECEIVED broadcast so the register screen's receiver can fill in the code.
 */
package com.zalsatix.mmm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalsatix.mmm.entity.Cargo;
import com.zalsatix.mmm.ui.AlterPasswordActivity;
import com.zalsatix.mmm.ui.HomePageActivity;
import com.zalsatix.mmm.ui.LoginActivity;
import com.zalsatix.mmm.ui.RegisterActivity;
import com.zalsatix.mmm.ui.SettingActivity;
import com.zalsatix.mmm.ui.WebHTMLActivity;
import com.zalsatix.mmm.utils.SharedPreUtils;
import com.zalsatix.mmm.utils.TextUtil;
import com.zalsatix.mmm.widget.CustomEditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(ShopHost.class)
public class AccountTest {

	/**
	 * Every controller built by launch, and so by open, is added here. close tears down only
	 * these, so an activity built some other way would stay alive into the next test.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void newProcess() {// a new process: nobody logged in, no session, no store loaded
		MyApplication.user = null;
		MyApplication.store = null;
		// A fresh CookieManager drops the previous test's session cookie, so the server sees no
		// logged-in user. post's HttpURLConnection shares this default handler with the app.
		CookieHandler.setDefault(new CookieManager());
		// Registers MediaScanner under the MediaStore authority, so the app's calls to the media
		// store reach it in the settings picture flow.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	@After
	public void close() {// stops the home page's rotation threads and the screens' SMS receivers
		for (ActivityController<?> c : opened) {
			// Teardown follows the lifecycle order back from the resumed state that setup() left
			// each controller in.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void logInRefusesEmptyFieldsShowsServerErrorAndSavesThePassword() throws Exception {
		HomePageActivity home = start();
		tab(home, MyApplication.PERSONAL_CENTER);
		home.findViewById(R.id.personal_center_login).performClick();
		LoginActivity login = (LoginActivity) open(home);
		// The checks run in order: an empty account is refused before the password is looked at,
		// and only a form with both filled reaches the server.
		assertEquals("请输入账号", clickForToast(login, R.id.login_loginbtn));
		fill(login, R.id.login_account, "13800138000");
		assertEquals("请输入密码", clickForToast(login, R.id.login_loginbtn));
		fill(login, R.id.login_password, "654321");
		// A wrong password passes the client-side checks, so this refusal is the server's reply
		// shown as a toast.
		assertEquals("账号或密码错误", clickForToast(login, R.id.login_loginbtn));
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));// no 正在加载... left over
		assertNull(MyApplication.user);
		// A refused login must start nothing; getNextStartedActivity would return the home page's
		// intent if one had been sent.
		assertNull(shadowOf(login).getNextStartedActivity());

		fill(login, R.id.login_password, "123456");
		// performClick toggles the save-password checkbox on, so the next successful login stores
		// both fields.
		login.findViewById(R.id.login_save_password).performClick();
		login.findViewById(R.id.login_loginbtn).performClick();
		// peek leaves the intent in place, so open can still take it and launch the home page.
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertTrue(open(login) instanceof HomePageActivity);
		assertEquals("小明", MyApplication.user.getName());
		// The discount is a float, so it is compared with a 1e-6 tolerance.
		assertEquals(0.95f, MyApplication.user.getDiscount(), 1e-6);

		// next time: the form is filled, and the next start logs in by itself
		LoginActivity again = launch(LoginActivity.class, null);
		// A new LoginActivity fills its form from what the ticked login saved.
		assertEquals("13800138000", text(again, R.id.login_account));
		assertEquals("123456", text(again, R.id.login_password));
		// Clearing the user and the cookies stands for the app ending. MainActivity then has to
		// log in again from the saved password before opening the home page.
		MyApplication.user = null;
		CookieHandler.setDefault(new CookieManager());
		MainActivity main = launch(MainActivity.class, null);
		// Both conditions are needed because the home page may be started before the login reply
		// has set the user.
		await(() -> MyApplication.user != null && shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("小明", MyApplication.user.getName());
		assertTrue(open(main) instanceof HomePageActivity);
	}

	@Test
	public void logInWithoutSavingForgetsTheFormAndTheNextStartDoesNotLogIn() throws Exception {
		// logIn never ticks the save-password box, so this login stores nothing.
		HomePageActivity home = logIn(start(), "13800138000", "123456");
		assertNotNull(home);
		assertEquals("", text(launch(LoginActivity.class, null), R.id.login_account));
		MyApplication.user = null;
		MainActivity main = launch(MainActivity.class, null);
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		// One more idle lets any late login callback run, so the null user below is not read too
		// early.
		ShadowLooper.idleMainLooper();
		assertNull(MyApplication.user);
		assertTrue(open(main) instanceof HomePageActivity);
	}

	@Test
	public void registerWithTheSmsCodeThenSetANewPasswordAndLogIn() throws Exception {
		// The register screen is opened from the login screen, which stays alive and is reused to
		// log in at the end.
		LoginActivity login = launch(LoginActivity.class, null);
		login.findViewById(R.id.login_register).performClick();
		RegisterActivity register = (RegisterActivity) open(login);
		Button verf = (Button) register.findViewById(R.id.register_get_verfCode);
		assertEquals("注册", ((Button) register.findViewById(R.id.register_registBtn)).getText().toString());
		// An empty number is refused on the device, before any code is requested.
		assertEquals("手机号码不能为空", clickForToast(register, R.id.register_get_verfCode));
		// A random number makes it unlikely that registration meets an account left by an earlier
		// test or run.
		String phone = newPhone();
		fill(register, R.id.register_account, phone);
		verf.performClick();
		// The code request runs in the background. The button's countdown text appears only once
		// the server has answered.
		await(() -> verf.getText().toString().startsWith("验证码"));
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		assertEquals("验证码60s后失效", verf.getText().toString());
		// performClick returns false when no click listener ran, so while the countdown runs the
		// button does nothing.
		assertFalse(verf.performClick());// no new code while the countdown runs
		// One second later the label shows 59 s, so the countdown ticks once a second from 60.
		await(() -> verf.getText().toString().equals("验证码59s后失效"));
		sms("【快快找工作】验证码已发送，请查收");// both words, no code: passed over
		// ShopServer.smsText is the text the server sent to this number. Broadcasting it lets the
		// screen's receiver extract the code into the code field.
		sms(ShopServer.smsText(phone));
		assertEquals(ShopServer.smsCode(phone), text(register, R.id.register_verfCode));

		fill(register, R.id.register_password, "abc123");
		// With the repeat field still empty, the form is refused as incomplete before the two
		// passwords are compared.
		assertEquals("请完整填写信息，不能为空", clickForToast(register, R.id.register_registBtn));
		fill(register, R.id.register_repeatPd, "abc124");
		assertEquals("两次输入的密码不一致", clickForToast(register, R.id.register_registBtn));
		fill(register, R.id.register_repeatPd, "abc123");
		register.findViewById(R.id.register_registBtn).performClick();
		// A successful registration finishes the register screen, so waiting for isFinishing waits
		// for the server's reply.
		await(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		// The find-password link opens the same RegisterActivity in its reset mode, as its button
		// label shows.
		login.findViewById(R.id.login_find_password).performClick();
		RegisterActivity forgot = (RegisterActivity) open(login);
		assertEquals("修改密码", ((Button) forgot.findViewById(R.id.register_registBtn)).getText().toString());
		fill(forgot, R.id.register_account, phone);
		forgot.findViewById(R.id.register_get_verfCode).performClick();
		// The latest toast is still the earlier success message, so this waits for a new code-sent
		// toast and for the server to have a text for the number.
		await(() -> ShopServer.smsText(phone) != null && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		sms(ShopServer.smsText(phone));
		fill(forgot, R.id.register_password, "xyz789");
		fill(forgot, R.id.register_repeatPd, "xyz789");
		forgot.findViewById(R.id.register_registBtn).performClick();
		await(forgot::isFinishing);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

		fill(login, R.id.login_account, phone);
		fill(login, R.id.login_password, "xyz789");
		// The original login screen is still alive, so it is filled and used directly.
		login.findViewById(R.id.login_loginbtn).performClick();
		await(() -> MyApplication.user != null);
		// A new account has no nickname yet, so its name is the phone number.
		assertEquals(phone, MyApplication.user.getName());
	}

	@Test
	public void registerAndForgottenPasswordShowTheServersRefusals() throws Exception {
		RegisterActivity register = launch(RegisterActivity.class, null);
		Button verf = (Button) register.findViewById(R.id.register_get_verfCode);
		fill(register, R.id.register_account, "2380013800");
		// A number that starts with 2 fails the format check, so no code is requested and no
		// countdown starts.
		assertEquals("手机号码格式不正确", clickForToast(register, R.id.register_get_verfCode));
		assertEquals("获取验证码", verf.getText().toString());// no countdown without a sent code
		fill(register, R.id.register_account, "13800138000");
		// A code that was never sent is refused by the server, and the screen stays open.
		fill(register, R.id.register_verfCode, "0000");
		fill(register, R.id.register_password, "abc123");
		fill(register, R.id.register_repeatPd, "abc123");
		assertEquals("验证码错误", clickForToast(register, R.id.register_registBtn));
		assertFalse(register.isFinishing());
		// Requesting a code outside the app makes the code valid. The server's next refusal is
		// then that the number already has an account.
		post("verf", new JSONObject().put("phone", "13800138000"));
		fill(register, R.id.register_verfCode, ShopServer.smsCode("13800138000"));
		assertEquals("该手机号已注册", clickForToast(register, R.id.register_registBtn));

		// The for_what extra opens the screen in forgotten-password mode.
		RegisterActivity forgot = launch(RegisterActivity.class,
				new Intent().putExtra("for_what", MyApplication.FORGET_PASSWORD));
		String phone = newPhone();
		// The fresh number gets a valid code but has no account, so the reset is refused as
		// unregistered.
		post("verf", new JSONObject().put("phone", phone));
		fill(forgot, R.id.register_account, phone);
		fill(forgot, R.id.register_verfCode, ShopServer.smsCode(phone));
		fill(forgot, R.id.register_password, "abc123");
		fill(forgot, R.id.register_repeatPd, "abc123");
		assertEquals("该手机号未注册", clickForToast(forgot, R.id.register_registBtn));
	}

	@Test
	public void personalCenterLoggedOutThenLoggedInAndLogOut() throws Exception {
		HomePageActivity home = start();
		tab(home, MyApplication.PERSONAL_CENTER);
		// Logged out, the personal center shows the login and register entries and hides the
		// logout entry.
		assertEquals(View.VISIBLE, home.findViewById(R.id.personal_center_login).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.personal_center_registe).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.personal_center_unlogin).getVisibility());
		// The store's phone and address come from the demo store loaded by start.
		assertEquals("门店客服：010-65001234", text(home, R.id.personal_center_store_phone));
		assertEquals("北京市东城区东长安街1号", text(home, R.id.personal_center_store_address));
		home.findViewById(R.id.personal_center_store_phone_call).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		// The call entry starts ACTION_CALL with a tel: URI built from the store's phone number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:010-65001234"), call.getData());
		home.findViewById(R.id.personal_center_registe).performClick();
		assertTrue(open(home) instanceof RegisterActivity);
		// The right button opens settings, but only for a logged-in user. Otherwise it raises the
		// login prompt.
		home.findViewById(R.id.right_btn).performClick();// settings: log in first
		assertEquals("该功能需要您先登陆", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		HomePageActivity in = logIn(home, "13800138000", "123456");
		tab(in, MyApplication.PERSONAL_CENTER);
		// The user info text is filled by a request that runs after the tab shows, so the test
		// waits for it before reading.
		await(() -> text(in, R.id.personal_center_info).length() > 0);
		assertEquals("小明", text(in, R.id.personal_center_username));
		ImageView pic = (ImageView) in.findViewById(R.id.personal_center_pic);// the server's 50.png, 48 px wide
		// The profile picture loads asynchronously. Its bitmap being 48 px wide shows that the
		// server's image replaced the placeholder.
		await(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 48);
		assertEquals("VIP3会员，全场商品享受9.5折优惠", text(in, R.id.personal_center_info));
		assertEquals(View.GONE, in.findViewById(R.id.personal_center_login).getVisibility());
		assertEquals(View.VISIBLE, in.findViewById(R.id.personal_center_unlogin).getVisibility());
		in.findViewById(R.id.personal_center_unlogin).performClick();
		// Logging out needs the confirmation dialog's positive button, and idling runs the logout.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(MyApplication.user);
		// After logout the home page switches back to its first tab.
		assertTrue(((RadioButton) in.findViewById(R.id.home_page)).isChecked());
		// logged out for the server too: his favourite apple shows uncollected, no login prompt opens by itself
		in.findViewById(R.id.search_button).performClick();
		// A search with no keyword opens the goods list, which fills in ten rows.
		GridView grid = ((PullToRefreshGridView) open(in).findViewById(R.id.cargo_list_pull_refresh_grid)).getRefreshableView();
		await(() -> grid.getAdapter().getCount() == 10);
		assertEquals("红富士苹果", ((Cargo) grid.getAdapter().getItem(3)).getName());
		// The latest alert dialog is still the dismissed logout confirmation, so this shows that
		// no new login prompt opened.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void settingsNicknamePictureCacheAboutUsPhoneAndVersion() throws Exception {
		String phone = newPhone();
		// The account is made directly on the server, so the rename and the upload act on it and
		// leave the seed user 小明, which other tests expect, unchanged.
		post("verf", new JSONObject().put("phone", phone));
		post("register", new JSONObject().put("account", phone).put("password", "abc123").put("verf", ShopServer.smsCode(phone)));
		HomePageActivity home = logIn(start(), phone, "abc123");
		tab(home, MyApplication.PERSONAL_CENTER);
		// Renaming before the user info has arrived could let that late reply overwrite the new
		// name.
		await(() -> text(home, R.id.personal_center_info).length() > 0);// its user info in before the rename
		home.findViewById(R.id.right_btn).performClick();
		SettingActivity setting = (SettingActivity) open(home);
		// The intent is kept so the settings result can be delivered back to the home page later.
		Intent settingIntent = setting.getIntent();
		assertEquals("400-800-1234", text(setting, R.id.setting_server_phone));
		assertEquals("1.0", text(setting, R.id.setting_version_num));

		EditText name = (EditText) setting.findViewById(R.id.setting_user_name);
		assertEquals(phone, name.getText().toString());
		// The name field stays disabled until the first tap on the rename button. The second tap
		// submits the new name.
		assertFalse(name.isEnabled());
		setting.findViewById(R.id.setting_alter_user_name).performClick();
		assertTrue(name.isEnabled());
		name.setText("阿花");
		assertEquals("修改成功", clickForToast(setting, R.id.setting_alter_user_name));
		assertEquals("阿花", MyApplication.user.getName());

		// picture: the camera, then the crop, write the file they were given
		setting.findViewById(R.id.setting_pic).performClick();
		// The picture choice is a PopupWindow, reached through the application's shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_take_photo).performClick();
		// The camera is asked for a result; the test asserts request code 100.
		ShadowActivity.IntentForResult camera = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals(100, camera.requestCode);
		// No camera runs, so the test writes an image itself to the file named in EXTRA_OUTPUT.
		// The source path is relative, so the tests must run from the module's directory.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(Paths.get("src/main/res/drawable/_50.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The camera result carries no data. The app relies on the file it asked the camera to
		// write.
		shadowOf(setting).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// A RESULT_OK from the camera makes the app start a crop on that same file.
		ShadowActivity.IntentForResult crop = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals(102, crop.requestCode);
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		// Resetting first means the wait below ends only on the upload's toast.
		ShadowToast.reset();
		// The crop result is an empty intent, so the app reads the picture from the cropped file
		// and uploads it.
		shadowOf(setting).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(MyApplication.user.getBitmap());
		setting.findViewById(R.id.left_btn).performClick();
		// The back button ends settings with SETTING_RESULT and puts the photo's path in the file
		// extra.
		assertEquals(MyApplication.SETTING_RESULT, shadowOf(setting).getResultCode());
		assertEquals(photo.getAbsolutePath(), shadowOf(setting).getResultIntent().getStringExtra("file"));
		ImageView pic = (ImageView) home.findViewById(R.id.personal_center_pic);
		Drawable before = pic.getDrawable();
		// Robolectric does not route the result between separately launched activities, so it is
		// handed to the home page here. The home page then replaces its picture drawable.
		shadowOf(home).receiveResult(settingIntent, MyApplication.SETTING_RESULT, shadowOf(setting).getResultIntent());
		assertNotSame(before, pic.getDrawable());
		assertNotNull(((BitmapDrawable) pic.getDrawable()).getBitmap());
		assertTrue(photo.exists());
		// Confirming the clear-cache dialog deletes the photo file, which exists until then.
		setting.findViewById(R.id.setting_clear_cache_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(photo.exists());

		tab(home, MyApplication.HOME_PAGE);
		// Leaving the tab and coming back reloads the user, whose file_url then points at the
		// uploaded picture.
		tab(home, MyApplication.PERSONAL_CENTER);// back on the personal center
		await(() -> MyApplication.user.getFile_url().startsWith("upload/"));
		assertEquals("阿花", text(home, R.id.personal_center_username));

		// The about-us entry opens WebHTMLActivity with a title and a url extra that carries the
		// page's text.
		setting.findViewById(R.id.setting_about_us).performClick();
		Activity about = open(setting);
		assertTrue(about instanceof WebHTMLActivity);
		assertEquals("关于我们", about.getIntent().getStringExtra("title"));
		assertTrue(about.getIntent().getStringExtra("url").contains("社区便利连锁店"));

		// the album's pick goes to the crop too; a crop that wrote nothing is refused
		setting = launch(SettingActivity.class, null);
		setting.findViewById(R.id.setting_pic).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult album = shadowOf(setting).getNextStartedActivityForResult();
		// The album pick uses request code 101, and its returned URI is handed unchanged to the
		// crop as the crop's data.
		assertEquals(101, album.requestCode);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(setting).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Deleting the crop's output file stands for a crop that wrote nothing, which the app
		// refuses with a toast instead of uploading.
		cropped.delete();
		shadowOf(setting).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertEquals("图片获取失败，请重新上传", ShadowToast.getTextOfLatestToast());

	}

	@Test
	public void passwordChangeChecksRefusesAWrongOldPasswordAndChangesIt() throws Exception {
		String phone = newPhone();
		post("verf", new JSONObject().put("phone", phone));
		// A fresh account, so changing its password leaves the seed user's login for other tests
		// unchanged.
		post("register", new JSONObject().put("account", phone).put("password", "abc123").put("verf", ShopServer.smsCode(phone)));
		HomePageActivity home = logIn(start(), phone, "abc123");
		tab(home, MyApplication.PERSONAL_CENTER);
		home.findViewById(R.id.right_btn).performClick();
		SettingActivity setting = (SettingActivity) open(home);
		setting.findViewById(R.id.setting_alter_password).performClick();
		AlterPasswordActivity alter = (AlterPasswordActivity) open(setting);
		int ok = R.id.alter_password_verify_alter;
		// The three fields are checked for emptiness in order, then the new and confirm fields are
		// compared, and only then does the server check the original password.
		assertEquals("原密码不能为空", clickForToast(alter, ok));
		fill(alter, R.id.alter_password_original_password, "wrong1");
		assertEquals("新密码不能为空", clickForToast(alter, ok));
		fill(alter, R.id.alter_password_new_password, "new456");
		assertEquals("确认密码不能为空", clickForToast(alter, ok));
		fill(alter, R.id.alter_password_verify_password, "new457");
		assertEquals("确认新密码与新密码不一致", clickForToast(alter, ok));
		fill(alter, R.id.alter_password_verify_password, "new456");
		assertEquals("原密码错误", clickForToast(alter, ok));
		// A refused change keeps the screen open; a successful one finishes it.
		assertFalse(alter.isFinishing());
		fill(alter, R.id.alter_password_original_password, "abc123");
		assertEquals("密码修改成功", clickForToast(alter, ok));
		assertTrue(alter.isFinishing());
		// The saved password in SharedPreUtils is updated to the new one, so a later auto-login
		// uses it.
		assertEquals("new456", new SharedPreUtils(alter).getUser().getPassword());

		MyApplication.user = null;
		// Logging in again with the new password proves the server stored it.
		logIn(start(), phone, "new456");
		assertEquals(phone, MyApplication.user.getName());
	}

	@Test
	public void openAShopRefusesEmptyFieldsAndAMalformedNumberAndClearsASentForm() throws Exception {
		HomePageActivity home = start();
		tab(home, MyApplication.CREATE_STORE);
		int submit = R.id.create_shop_submit;
		EditText something = (EditText) home.findViewById(R.id.create_shop_say_something);
		// The form checks name, phone and message for emptiness in that order, and only then the
		// phone's format.
		assertEquals("姓名不能为空", clickForToast(home, submit));
		fill(home, R.id.create_shop_your_name, "张三");
		assertEquals("电话不能为空", clickForToast(home, submit));
		// A ten-digit number passes the empty check; its format is refused only after the message
		// is filled in.
		fill(home, R.id.create_shop_your_phone, "1380013800");
		assertEquals("请说两句", clickForToast(home, submit));
		something.setText("想在小区开一家店");
		assertEquals("手机号码格式不对", clickForToast(home, submit));
		fill(home, R.id.create_shop_your_phone, "13900139000");
		// A successful submission clears all three fields.
		assertEquals("提交成功，我们会尽快与您联系", clickForToast(home, submit));
		assertEquals("", text(home, R.id.create_shop_your_name));
		assertEquals("", text(home, R.id.create_shop_your_phone));
		assertEquals("", something.getText().toString());
	}

	@Test
	public void aMobileNumberIsElevenDigitsStartingWithOne() {
		// isMobileNO accepts exactly eleven digits starting with 1. It rejects ten or twelve
		// digits, a leading 2, a letter, spaces and the empty string.
		assertTrue(TextUtil.isMobileNO("13800138000"));
		assertTrue(TextUtil.isMobileNO("19912345678"));
		assertFalse(TextUtil.isMobileNO("1380013800"));
		assertFalse(TextUtil.isMobileNO("138001380001"));
		assertFalse(TextUtil.isMobileNO("23800138000"));
		assertFalse(TextUtil.isMobileNO("1380013800a"));
		assertFalse(TextUtil.isMobileNO("138 0013 800"));
		assertFalse(TextUtil.isMobileNO(""));
	}

	/** The app started after an earlier run (this version's welcome seen, the demo store chosen): its home page. */
	private HomePageActivity start() throws Exception {
		SharedPreUtils saved = new SharedPreUtils(RuntimeEnvironment.getApplication());
		// Saving the current version code makes MainActivity skip the welcome pages, and the saved
		// store makes it go straight to the home page.
		saved.setVersion(MyApplication.localVersionCode);
		saved.setStore("demo");
		MainActivity main = launch(MainActivity.class, null);
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		HomePageActivity home = (HomePageActivity) open(main);
		// The store loads after the home page opens, so callers get a home page whose store is
		// set.
		await(() -> MyApplication.store != null);
		return home;
	}

	private <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible before
		// it is recorded for teardown.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** Launches the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	private Activity open(Activity from) throws Exception {
		// getNextStartedActivity consumes the intent, so a second open on the same activity
		// launches whatever it started after that.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class is looked up from the intent's component name, and the same intent is passed
		// on so the new activity sees its extras.
		return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	private static void tab(HomePageActivity home, int index) {
		((RadioButton) ((RadioGroup) home.findViewById(R.id.tabbar_group)).getChildAt(index)).setChecked(true);
		// Idling runs the fragment change that the checked tab triggers.
		ShadowLooper.idleMainLooper();
	}

	/** Logs in from the personal center; returns the home page the login opens. */
	private HomePageActivity logIn(HomePageActivity home, String account, String password) throws Exception {
		tab(home, MyApplication.PERSONAL_CENTER);
		home.findViewById(R.id.personal_center_login).performClick();
		LoginActivity login = (LoginActivity) open(home);
		fill(login, R.id.login_account, account);
		fill(login, R.id.login_password, password);
		login.findViewById(R.id.login_loginbtn).performClick();
		// The login starts the home page only after the server accepts, so the test waits for that
		// intent.
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		return (HomePageActivity) open(login);
	}

	private static void fill(Activity activity, int id, String text) {
		((CustomEditText) activity.findViewById(id)).setEditContent(text);
	}

	private static String text(Activity activity, int id) {
		View v = activity.findViewById(id);
		// CustomEditText keeps its text inside, so it is read through getEditContent; any other
		// view is read as a TextView.
		return v instanceof CustomEditText ? ((CustomEditText) v).getEditContent() : ((TextView) v).getText().toString();
	}

	private static String clickForToast(Activity activity, int id) throws Exception {
		// Resetting first keeps a toast from an earlier step from ending the wait. The text
		// returned is the first toast this click raises.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main thread until the condition holds (the home page's rotation keeps the pool busy). */
	private static void await(Callable<Boolean> done) throws Exception {
		// Allows 10 s. If the condition still fails when time runs out, the final assertTrue fails
		// the test instead of letting it hang.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			// The short sleep gives the background threads time to finish their server calls
			// between pumps of the main looper.
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	private static String newPhone() {
		// 139 plus the random number padded to eight digits always gives eleven digits; 42 gives
		// 13900000042, which passes isMobileNO.
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** A request to the server outside the app (an account made elsewhere, a code sent earlier). */
	private static void post(String name, JSONObject body) throws Exception {
		// The endpoint is SERVER_IP, then INTERFACE, then the name, the same base the app uses.
		HttpURLConnection c = (HttpURLConnection) new URL(MyApplication.SERVER_IP + MyApplication.INTERFACE + name).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// Reading the reply makes the connection send the request and wait for the server, so the
		// state exists before the method returns.
		c.getInputStream().close();
	}

	/** The device's media store: its scanner gives the camera's file:// output back as it is (as before Android 11). */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// The other provider operations return null or zero; call and onCreate are the ones
			// that do anything.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The SMS arrives: Android broadcasts SMS_RECEIVED with the message's PDUs. */
	private static void sms(String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// A single PDU from a fixed sender in UCS-2, whose user data is UTF-16BE.
		pdu.write(new byte[] {0, 0x04, 7, (byte) 0x81, 0x01, 0x46, 0x09, (byte) 0xF0, 0, 0x08});// SMS-DELIVER from 1064900, UCS-2
		pdu.write(new byte[] {0x52, 0x10, 0x51, 0x21, 0x43, 0x00, 0x23});// sent 25-01-15 12:34:00 +8
		byte[] body = text.getBytes("UTF-16BE");
		// The user-data length is the body's byte count, two bytes per character; a 20-character
		// text gives 40. write(int) keeps only the low byte.
		pdu.write(body.length);
		pdu.write(body);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new byte[][] {pdu.toByteArray()});
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling delivers the broadcast, so the screen's receiver has filled the code field when
		// sms returns.
		ShadowLooper.idleMainLooper();
	}
}
