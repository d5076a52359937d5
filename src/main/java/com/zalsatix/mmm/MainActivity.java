/*
 * Runs the app's start screen, which either shows a three-page welcome pager or a splash that
 * waits and then moves on. The welcome pager is chosen when the installed versionCode is higher
 * than the one SharedPreUtils holds. Both paths send the company-info request on the application's
 * thread pool. HttpUtils reports back through handlerUtils into actionOne, where msg.arg1 tells
 * which request answered. The splash path may first start an auto-login, then sleeps two seconds
 * and sends ACTION_ONE, which actionOne routes to store choice or the home page.
 */
package com.zalsatix.mmm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsatix.mmm.ui.ChooseStoreActivity;
import com.zalsatix.mmm.ui.HomePageActivity;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.JsonUtils;
import com.zalsatix.mmm.utils.LocationUtils;
import com.zalsatix.mmm.utils.LoginHelper;
import com.zalsatix.mmm.utils.SharedPreUtils;
import com.zalsatix.mmm.utils.WidgetUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends Activity implements HandlerUtilsListener {
	private SharedPreUtils sharedPreUtils;
	private HandlerUtils handlerUtils;
	/**
	 * Filled only by initWelcome, so pagerAdapter must not be attached to a pager before that
	 * runs, or getCount fails on null.
	 */
	private ArrayList<View> viewList;

	PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View v, Object object) {
			// Each page's key object is the page view itself (see instantiateItem's return), so
			// identity is the match.
			return v == object;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = viewList.get(position);
			container.addView(view);
			// Only the last page gets a click listener; with three pages that is position 2, so
			// tapping pages 0 and 1 does nothing.
			if (position == viewList.size() - 1) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								ChooseStoreActivity.class);
						startActivity(intent);
						// Finishing removes the welcome screen, so Back from ChooseStoreActivity
						// does not return to it.
						finish();
					}
				});
			}
			return viewList.get(position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreUtils = new SharedPreUtils(this);
		handlerUtils = new HandlerUtils(this);
		LocationUtils.requestLocation();
		int versionCode = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup fails, versionCode stays 0 and the welcome path is taken only if
		// the stored version is below zero.
		if (versionCode > sharedPreUtils.getVersion()) {
			setContentView(R.layout.activity_welcome);
			initWelcome();
			// Saved right away, so the welcome pages show once per higher versionCode, even if the
			// user leaves before the last page.
			sharedPreUtils.setVersion(versionCode);
			// No splash on a first run: the company's info (service phone, about us) is asked here.
			((MyApplication) getApplication()).getPool().submit(new Runnable() {
				@Override
				public void run() {
					new HttpUtils(handlerUtils).connectHttp(
							MyApplication.INTERFACE_ABOUT_US, new JSONObject(),
							MyApplication.REQUESTCODE_ABOUT_US);
				}
			});
		} else {
			setContentView(R.layout.activity_main);
			// Login is started before timeJump, so its request runs alongside the splash wait
			// rather than after it.
			if (sharedPreUtils.isAutoLogin()) {
				LoginHelper loginHelper = new LoginHelper();
				loginHelper.setAccount(sharedPreUtils.getUser().getAccount());
				loginHelper.setPassword(sharedPreUtils.getUser().getPassword());
				loginHelper.setNumber(sharedPreUtils.getStore());
				loginHelper.login(this, handlerUtils, true, false);
			}
			timeJump(handlerUtils);
		}
	}

	/**
	 * 新版第一次进入引导界面
	 */
	private void initWelcome() {
		ViewPager vp_welcome = (ViewPager) findViewById(R.id.welcome);
		TextView v_1 = new TextView(this);
		v_1.setBackgroundResource(R.drawable.welcome_1);
		v_1.setPadding(0, 0, 0, WidgetUtil.dip2px(this, 10));
		v_1.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		v_1.setText("向左滑动继续");
		v_1.setTextColor(Color.RED);
		TextView v_2 = new TextView(this);
		v_2.setBackgroundResource(R.drawable.welcome_2);
		v_2.setPadding(0, 0, 0, WidgetUtil.dip2px(this, 10));
		v_2.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		v_2.setText("向左滑动继续");
		v_2.setTextColor(Color.RED);
		TextView v_3 = new TextView(this);
		v_3.setBackgroundResource(R.drawable.welcome_3);
		v_3.setPadding(0, 0, 0, WidgetUtil.dip2px(this, 10));
		v_3.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		v_3.setText("点击任意位置开始体验");
		v_3.setTextColor(Color.RED);
		viewList = new ArrayList<View>();
		viewList.add(v_1);
		viewList.add(v_2);
		viewList.add(v_3);
		// Set only after viewList holds all three pages, since the adapter reads the list for its
		// count and pages.
		vp_welcome.setAdapter(pagerAdapter);
	}

	/**
	 * 等待2秒后跳转
	 */
	private void timeJump(final HandlerUtils handlerUtils) {
		((MyApplication) getApplication()).getPool().submit(new Runnable() {
			@Override
			public void run() {
				new HttpUtils(handlerUtils).connectHttp(
						MyApplication.INTERFACE_ABOUT_US, new JSONObject(),
						MyApplication.REQUESTCODE_ABOUT_US);
				try {
					// This sleep runs on a pool thread, so the UI stays responsive, and it starts
					// only after connectHttp has returned.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// This message carries no request code in arg1, so it matches neither case in
				// actionOne and takes the default (navigation) branch.
				handlerUtils.sendEmptyMessage(HandlerUtils.ACTION_ONE);
			}
		});
	}

	@Override
	public void actionOne(Message msg) {
		// arg1 holds the request code HttpUtils was given: 1 for login, 29 for company info, and
		// anything else means the splash wait is over.
		switch (msg.arg1) {
		case MyApplication.REQUESTCODE_LOGIN:
			JsonUtils.getUser(msg.obj.toString());
			break;
		case MyApplication.REQUESTCODE_ABOUT_US:
			MyApplication.aboutUs = JsonUtils.getAboutUs(msg.obj.toString());
			break;
		default:
			// 跳转
			String store = sharedPreUtils.getStore();
			// An empty stored store number means no store has been chosen yet, so the user must
			// pick one first.
			if (store.equals("")) {// 第一次登陆
				Intent intent = new Intent();
				intent.setClass(this, ChooseStoreActivity.class);
				startActivity(intent);
				finish();
			} else {
				// Published globally before HomePageActivity starts, so the home page finds the
				// current store without reading preferences.
				MyApplication.storeNumber = store;
				Intent intent = new Intent(this, HomePageActivity.class);
				startActivity(intent);
				finish();
			}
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
