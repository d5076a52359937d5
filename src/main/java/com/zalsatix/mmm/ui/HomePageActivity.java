package com.zalsatix.mmm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.entity.Global;
import com.zalsatix.mmm.entity.VersionInfo;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.JsonUtils;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class HomePageActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, FragmentHomePage.OnClickOtherListener, HandlerUtilsListener {

	private RadioGroup tabberGroup;
	private Fragment fragment;
	private int shownId;// the tab whose page is shown
	private HandlerUtils handlerUtils;
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homepage);
		handlerUtils = new HandlerUtils(this);
		// The reply is handled in actionOne under code REQUESTCODE_VERSION_UPDATE.
		getVersionInfo(handlerUtils);
		init();
	}
	
	/**
	 * 获取版本更新信息
	 * @param handlerUtils 匿名内部类只能访问final型的数据，所以加个final表示
	 */
	private void getVersionInfo(final HandlerUtils handlerUtils) {
		((MyApplication)getApplication()).getPool().submit(new Runnable() {
			
			@Override
			public void run() {
				new HttpUtils(handlerUtils).connectHttp("vers", new JSONObject(), MyApplication.REQUESTCODE_VERSION_UPDATE);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		int whichPage = getIntent().getIntExtra("which", MyApplication.HOME_PAGE);
		// "which" is a child index of tabberGroup and defaults to HOME_PAGE. Checking the button fires
		// onCheckedChanged, which swaps the fragment; a button already checked fires nothing, so
		// its fragment is swapped here (the chooser's new store loads on the home page).
		RadioButton radioButton = (RadioButton) tabberGroup.getChildAt(whichPage);
		if (radioButton.isChecked()) {
			changePage(radioButton.getId());
		}
		radioButton.setChecked(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			//点击主页时，点击返回按钮双击退出，其它的点击返回主页
			if (tabberGroup.getCheckedRadioButtonId() ==  R.id.home_page) {
				// exitTime starts at 0, so the first back press always shows the toast. A second
				// press within 2000 ms exits.
				if ((System.currentTimeMillis()-exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					// System.exit(0) ends the whole process, not only this activity.
					System.exit(0);
				}
			} else {
				// Back on any other tab returns to the first tab instead of leaving.
				RadioButton radioButton = (RadioButton) tabberGroup.getChildAt(MyApplication.HOME_PAGE);
				radioButton.setChecked(true);
			}
			return true;
		}
    	return super.onKeyDown(keyCode, event);   
	}

	/**
	 * 初始化各控件
	 */
	private void init() {
		tabberGroup = (RadioGroup) findViewById(R.id.tabbar_group);
		tabberGroup.setOnCheckedChangeListener(this);
		changePage(R.id.home_page);
	}

	/**
	 * 设置指定的tabber被选中
	 * @param groupPosition
	 */
	public void setChecked(int groupPosition) {
		RadioButton radioButton = (RadioButton) tabberGroup
				.getChildAt(groupPosition);
		radioButton.setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		changePage(checkedId);
	}

	/**
	 * 改变页面内容，替换Fragment
	 * @param checkedId
	 */
	private void changePage(int checkedId) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (checkedId) {
		case R.id.home_page:
			// Every switch builds a new fragment, so a tab's state is not kept between visits.
			fragment = new FragmentHomePage(this);
			break;
		case R.id.classify:
			fragment = new FragmentClassify();
			break;
		case R.id.shopping_cart:
			// Without a logged-in user, the login prompt is shown and no fragment is swapped: the
			// tab of the page shown is checked again, quietly, so a later tap on the cart works.
			if (MyApplication.user == null) {
				MyApplication.loginFirst(this);
				tabberGroup.setOnCheckedChangeListener(null);
				tabberGroup.check(shownId);
				tabberGroup.setOnCheckedChangeListener(this);
				return;
			}
			fragment = new FragmentShoppingCart();
			break;
		case R.id.personal_center:
			fragment = new FragmentPersonalCenter();
			break;
		case R.id.create_shop:
			fragment = new FragmentCreateShop();
			break;

		default:
			fragment = new FragmentHomePage(this);
			break;
		}

		transaction.replace(R.id.home_page_content, fragment);
		transaction.commit();
		shownId = checkedId;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result REQUESTCODE_TO_SHOPPING_CART selects the cart tab. The tab constants are child
		// indexes of tabberGroup in its order.
		if (resultCode == MyApplication.REQUESTCODE_TO_SHOPPING_CART) {// 返回后切换至购物车页面
			RadioButton radioButton = (RadioButton) tabberGroup
					.getChildAt(MyApplication.SHOPPING_CART);
			radioButton.setChecked(true);
		}
	}

	@Override
	public void onClickAllClassify() {
		RadioButton radioButton = (RadioButton) tabberGroup
				.getChildAt(MyApplication.CLASSIFY);
		radioButton.setChecked(true);
	}

	@Override
	public void onClickCreateStore() {
		RadioButton radioButton = (RadioButton) tabberGroup
				.getChildAt(MyApplication.CREATE_STORE);
		radioButton.setChecked(true);
	}

	@Override
	public void actionOne(Message msg) {
		switch (msg.arg1) {
		case MyApplication.REQUESTCODE_VERSION_UPDATE:
			VersionInfo versionInfo = JsonUtils.getVersionInfo(msg.obj.toString());
			// The version code and URL must be stored in Global before checkVersion reads them.
			Global.initGlobal(this, versionInfo.getVersionCode(), versionInfo.getVersionUrl());
			Global.checkVersion(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void actionTwo(Message msg) {
		
	}

	@Override
	public void actionThree(Message msg) {
		
	}

	@Override
	public void actionDefault(Message msg) {
		
	}

}
