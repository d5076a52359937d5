package com.zalsatix.mmm.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.entity.Cargo;
import com.zalsatix.mmm.entity.Classify;
import com.zalsatix.mmm.entity.Store;
import com.zalsatix.mmm.utils.AQueryUtils;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.JsonUtils;
import com.zalsatix.mmm.utils.ProgressUtils;
import com.zalsatix.mmm.utils.SearchCargoHelper;
import com.zalsatix.mmm.utils.WidgetUtil;
import com.zalsatix.mmm.widget.CustomClassifyBtn;
import com.zalsatix.mmm.widget.SearchTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description  主页Fragment
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class FragmentHomePage extends Fragment implements View.OnClickListener, HandlerUtilsListener {

	//随时中断轮播
	private boolean changeable;
	//暂停次数：轮播线程只在启动后未暂停过时继续
	private int pauses;
	//自定义parent fragment接口
	private OnClickOtherListener onClickOtherListener;
	//程序全局类
	private MyApplication myApplication;
	//消息通信帮助类
	private HandlerUtils handlerUtils;
	//图片显示工具类
	private AQueryUtils aQueryUtils;
	//搜索栏对象
	private SearchTitleBar searchTitleBar;
	//搜索助手对象
	private SearchCargoHelper searchCargoHelper;
	//上端轮播商品图片
	private ImageSwitcher topHotSwitcher;
	//小广告区
	private ImageSwitcher noticeSwitcher;
	//小广告index
	private int noticeIndex;
	//牛奶按钮，跳到所有分类
	private CustomClassifyBtn milk;
	//饼干按钮
	private CustomClassifyBtn cookie;
	//饮料按钮
	private CustomClassifyBtn drink;
	//水果按钮
	private CustomClassifyBtn fruit;
	//香烟按钮
	private CustomClassifyBtn smoke;
	//茶罐按钮
	private CustomClassifyBtn tea;
	//蛋按钮
	private CustomClassifyBtn egg;
	//别的按钮，跳到创建新商店
	private CustomClassifyBtn other;
	//下端的hot传过来的list
	private List<Classify> bottomHotCargos;
	//下端热门商品列表
	private LinearLayout hotFruitsLayout;
	//分类商品
	private List<Cargo> classifyCargos;
	//上端hotcargos
	private List<Cargo> topHotCargos;
	//上端轮播水果图标index
	private int topHotIndex;
	//商店
	private Store store;
	//小广告list
	private List<Cargo> notices;

	private double bigWidth;
	private double smallWidth;
	private double spaceWidth;

	/**
	 * 构造
	 * @param onClickOtherListener  
	 */
	public FragmentHomePage(OnClickOtherListener onClickOtherListener ){
		this.onClickOtherListener = onClickOtherListener;
	}

	/**
	 * 创建页面
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// This is set to true before any timer starts. On the first onResume nothing is restarted;
		// the timers start from actionOne case REQUESTCODE_GET_STORE_INFO.
		changeable = true;

		myApplication = (MyApplication) getActivity().getApplication();

		handlerUtils = new HandlerUtils(this);

		aQueryUtils = new AQueryUtils(getActivity() , R.drawable.ic_launcher);
		
		// The lists are created fresh for each view and are filled by addAll in actionOne.
		topHotCargos = new ArrayList<>();
		bottomHotCargos = new ArrayList<>();

		classifyCargos = new ArrayList<>();
		notices = new ArrayList<>();

		searchCargoHelper = new SearchCargoHelper();

		View view = inflater.inflate(R.layout.fragment_home_page, container, false);

		searchTitleBar = (SearchTitleBar) view.findViewById(R.id.fragment_homgpage_search_titlebar);

		topHotSwitcher = (ImageSwitcher) view.findViewById(R.id.top_hot_switcher);
		noticeSwitcher = (ImageSwitcher) view.findViewById(R.id.notice_switcher);

		topHotSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_right));
		topHotSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_left));

		noticeSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom));
		noticeSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_top));

		milk = (CustomClassifyBtn) view.findViewById(R.id.milk);
		cookie = (CustomClassifyBtn) view.findViewById(R.id.cookie);
		drink = (CustomClassifyBtn) view.findViewById(R.id.drink);
		fruit = (CustomClassifyBtn) view.findViewById(R.id.fruit);
		smoke = (CustomClassifyBtn) view.findViewById(R.id.smoke);
		tea = (CustomClassifyBtn) view.findViewById(R.id.tea);
		egg = (CustomClassifyBtn) view.findViewById(R.id.egg);
		other = (CustomClassifyBtn) view.findViewById(R.id.other);
		
		hotFruitsLayout = (LinearLayout) view.findViewById(R.id.hot_fruit_list);
		
		getStoreInfo();
		
		return view; 

	}

	@Override
	public void onResume() {
		// onPause clears changeable and counts the pause so both timer loops stop after their
		// current sleep, even when the page is back by then. Resuming restarts each only if they
		// were stopped by a pause and its list has come (else actionOne case
		// REQUESTCODE_GET_STORE_INFO starts it); the banners get their factory here if the store
		// came meanwhile.
		if(!changeable){
			changeable = true;
			if(topHotCargos.size() > 0){
				if(topHotSwitcher.getChildCount() == 0){
					topHotSwitcher.setFactory(new TopHotViewFactory());
				}
				changeTopHot();
			}
			if(notices.size() > 0){
				changeNotice();
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		changeable = false;
		pauses++;
		super.onPause();
	}
	/**
	 * 根据分类动态添加view
	 * @param classify
	 */
	@SuppressWarnings("deprecation")
	private void makeView(Classify classify){
		// Each classify inflates one block with a title, a more link and three image slots,
		// appended to hotFruitsLayout.
		final View fruitView = getActivity().getLayoutInflater().inflate(R.layout.layout_bottom_hot_cargos, null);
		TextView title = (TextView) fruitView.findViewById(R.id.bottom_hot_title);
		TextView more = (TextView) fruitView.findViewById(R.id.bottom_hot_more);

		title.setText(classify.getTitle());

		List<Cargo> cargos = classify.getCargos();
		for (int i = 0; i < cargos.size(); i++) {
			final Cargo cargo = cargos.get(i);
			ImageView iv = null;
			switch (i) {
			case 0:
				iv = (ImageView) fruitView.findViewById(R.id.bottom_hot_image1);
				
				aQueryUtils.loadImageToWeight(aQueryUtils.getAqery(), iv, cargo.getPic_url(), new BitmapAjaxCallback(){
					@Override
					protected void callback(String url, ImageView iv, Bitmap bm,
							AjaxStatus status) {
						// Scaling to bigWidth keeps the aspect ratio. A 400x300 bitmap with
						// bigWidth 673 becomes 673 wide and (int)(300 * 1.6825) = 504 high.
						int height = (int) (bm.getHeight() * (bigWidth / bm.getWidth()));
						Bitmap bitmap = Bitmap.createScaledBitmap(bm, (int)bigWidth, height, false);
						Log.e("bm", new StringBuilder("width = ").append(bitmap.getWidth()).append("  height = ").append(bitmap.getHeight()).toString());
						iv.setImageBitmap(bitmap);
					}
				});
				break;
			case 1:
				iv = (ImageView) fruitView.findViewById(R.id.bottom_hot_image2);
				
				aQueryUtils.loadImageToWeight(aQueryUtils.getAqery(), iv, cargo.getPic_url(), new BitmapAjaxCallback(){
					@Override
					protected void callback(String url, ImageView iv, Bitmap bm,
							AjaxStatus status) {
						Log.e("callback", new StringBuilder("bm.getHeight = ").append(bm.getHeight()).append("  bm.getWidth = ").append(bm.getWidth()).append("  smallWidth = ").append(smallWidth).toString());
						
						int height = (int) (bm.getHeight() * (smallWidth / bm.getWidth()));
						Bitmap bitmap = Bitmap.createScaledBitmap(bm, (int)smallWidth, height, false);
						Log.e("bm", new StringBuilder("width = ").append(bitmap.getWidth()).append("  height = ").append(bitmap.getHeight()).toString());
						iv.setImageBitmap(bitmap);
					}
				});
				break;
			case 2:
				iv = (ImageView) fruitView.findViewById(R.id.bottom_hot_image3);
				
				aQueryUtils.loadImageToWeight(aQueryUtils.getAqery(), iv, cargo.getPic_url(), new BitmapAjaxCallback(){
					@Override
					protected void callback(String url, ImageView iv, Bitmap bm,
							AjaxStatus status) {
						int height = (int) (bm.getHeight() * (smallWidth / bm.getWidth()));
						Bitmap bitmap = Bitmap.createScaledBitmap(bm, (int)smallWidth, height, false);
						Log.e("bm", new StringBuilder("width = ").append(bitmap.getWidth()).append("  height = ").append(bitmap.getHeight()).toString());
						iv.setImageBitmap(bitmap);
					}
				});
				break;
			// Cargos after the third reuse the first slot and its big width. The division here
			// gives the same height as case 0.
			default:
				iv = (ImageView) fruitView.findViewById(R.id.bottom_hot_image1);
				
				aQueryUtils.loadImageToWeight(aQueryUtils.getAqery(), iv, cargo.getPic_url(), new BitmapAjaxCallback(){
					@Override
					protected void callback(String url, ImageView iv, Bitmap bm,
							AjaxStatus status) {
						int height = (int) (bm.getHeight() / (bm.getWidth() / bigWidth));
						Bitmap bitmap = Bitmap.createScaledBitmap(bm, (int)bigWidth, height, false);
						Log.e("bm", new StringBuilder("width = ").append(bitmap.getWidth()).append("  height = ").append(bitmap.getHeight()).toString());
						iv.setImageBitmap(bitmap);
					}
				});
				break;
			}
			
			// The cargo is captured per iteration, so each image opens its own cargo's details.
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), CargoDetailsActivity.class);
					intent.putExtra("cargoId", cargo.getId());
					startActivity(intent);
				}
			});
			
			// The more link gets a listener only when the classify has at least one cargo. It
			// writes the classify id into a new searchCargoHelper before serializing it, so
			// nothing of an earlier tap goes with it.
			more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					searchCargoHelper = new SearchCargoHelper();
					searchCargoHelper.setFl_id(classify.getId());
					
					Intent intent = new Intent(getActivity(), CargoListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("searchHelper", searchCargoHelper);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
		hotFruitsLayout.addView(fruitView);
	}

	/**
	 * 初始化搜索栏和分类按钮
	 */
	private void initSearchAndClassify(){
		searchTitleBar.initSearch();
		searchTitleBar.setSearchButtonOnClickListener(this);
		searchTitleBar.getBackButton().setBackgroundResource(R.drawable.change_store);
		searchTitleBar.getBackButton().setOnClickListener(this);

		milk.setOnClickListener(this);
		cookie.setOnClickListener(this);
		drink.setOnClickListener(this);
		fruit.setOnClickListener(this);
		smoke.setOnClickListener(this);
		tea.setOnClickListener(this);
		egg.setOnClickListener(this);
		other.setOnClickListener(this);
	}

	/**
	 * 获取店铺信息
	 */
	private void getStoreInfo(){
		ProgressUtils.showProgress(getActivity());
		myApplication.getPool().submit(new Runnable() {

			@Override
			public void run() {
				try {
					HttpUtils httpUtils = new HttpUtils(handlerUtils);
					// actionOne treats arg1 REQUESTCODE_GET_STORE_INFO as the store response and
					// parses msg.obj into a Store.
					httpUtils.connectHttp("dianpuInfo", new JSONObject().put("numbers", MyApplication.storeNumber),
							MyApplication.REQUESTCODE_GET_STORE_INFO);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		// A new helper first so a click does not carry over earlier search text, category or
		// classify. The search button sets the keyword below.
		searchCargoHelper = new SearchCargoHelper();
		switch (v.getId()) {
		// milk, other and back_button return early and never open CargoListActivity. The first two
		// call onClickOtherListener without a null check.
		case R.id.milk://到所有分类
			onClickOtherListener.onClickAllClassify();
			return;
		case R.id.cookie:
			// Each category button needs its index to exist in classifyCargos. If it does not, the
			// list opens without setNaid.
			if(classifyCargos.size() >= 1){
				searchCargoHelper.setNaid(classifyCargos.get(0).getId());
			}
			break;
		case R.id.drink:
			if(classifyCargos.size() >= 2){
				searchCargoHelper.setNaid(classifyCargos.get(1).getId());
			}
			break;
		case R.id.fruit:
			if(classifyCargos.size() >= 3){
				searchCargoHelper.setNaid(classifyCargos.get(2).getId());
			}
			break;
		case R.id.smoke:
			if(classifyCargos.size() >= 4){
				searchCargoHelper.setNaid(classifyCargos.get(3).getId());
			}
			break;
		case R.id.tea:
			if(classifyCargos.size() >= 5){
				searchCargoHelper.setNaid(classifyCargos.get(4).getId());
			}
			break;
		case R.id.egg:
			if(classifyCargos.size() >= 6){
				searchCargoHelper.setNaid(classifyCargos.get(5).getId());
			}
			break;
		case R.id.other://到创建新商店
			onClickOtherListener.onClickCreateStore();
			return;
		case R.id.back_button:
			Intent intent = new Intent(getActivity(), ChooseStoreActivity.class);
			startActivity(intent);
			return;
		case R.id.search_button:
			searchCargoHelper.setKeyword(searchTitleBar.getSearchEditTextContent());
			break;
		default:
			break;
		}

		Intent intent = new Intent(getActivity(), CargoListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchHelper", searchCargoHelper);
		intent.putExtras(bundle);
		// NAV_CALL_CARGOS is sent as for_what to CargoListActivity only on this path. The more
		// link in makeView does not send it.
		intent.putExtra("for_what", MyApplication.NAV_CALL_CARGOS);
		startActivity(intent);
	}

	/**
	 * 开启线程切换TopHot
	 */
	private void changeTopHot(){
		final int started = pauses;
		myApplication.getPool().submit(new Runnable() {

			@Override
			public void run() {
				// The loop sleeps before each tick, so the first switch comes 3 s after start. An
				// interrupt is logged and the loop continues. It ends only when, after a sleep,
				// changeable is false or the page has been paused since the loop started.
				while(changeable && started == pauses){
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message message = new Message();
					// actionOne handles arg1 REQUESTCODE_CHANGE_TOP_HOT by advancing topHotSwitcher.
					// The view change happens there, not on this pool thread.
					message.arg1 = MyApplication.REQUESTCODE_CHANGE_TOP_HOT;
					message.what = HandlerUtils.ACTION_ONE;
					handlerUtils.sendMessage(message);
				}
			}
		});
	}

	/**
	 * 开启线程切换小广告
	 */
	private void changeNotice(){
		final int started = pauses;
		myApplication.getPool().submit(new Runnable() {

			@Override
			public void run() {
				while(changeable && started == pauses){
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message message = new Message();
					// actionOne handles arg1 REQUESTCODE_CHANGE_NOTICE by advancing noticeSwitcher every 5 s.
					message.arg1 = MyApplication.REQUESTCODE_CHANGE_NOTICE;
					message.what = HandlerUtils.ACTION_ONE;
					handlerUtils.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Handler消息
	 */
	@Override
	public void actionOne(Message msg) {
		// Messages can arrive from pool threads after the fragment has lost its activity. In that
		// case they are dropped, so getActivity and getResources are never used unattached.
		if(getActivity() == null || msg == null) return;
		switch (msg.arg1) {
		case MyApplication.REQUESTCODE_GET_STORE_INFO:
			// Listeners are attached only once the store has loaded, so the buttons do nothing
			// before that.
			initSearchAndClassify();

			store = JsonUtils.getStore(msg.obj.toString());
			// The parsed store is also kept on MyApplication.
			MyApplication.store = store;

			topHotCargos.addAll(store.getTopHotCargos());
			bottomHotCargos.addAll(store.getBottomHotCargos());
			classifyCargos.addAll(store.getClassifyCargos());
			notices.addAll(store.getNoticeList());

			// A switcher gets a factory and a timer only if its list is non-empty. makeView
			// indexes into the list and would fail on an empty one. The banner factory makes
			// nothing while the page is paused: onResume gives it then.
			if(topHotCargos.size() > 0 && changeable){
				topHotSwitcher.setFactory(new TopHotViewFactory());
				changeTopHot();
			}

			if(notices.size() > 0){
				noticeSwitcher.setFactory(new NoticeFactory());
				changeNotice();
			}

			// The usable width is the window width minus 20dp. If that is 1020 px, smallWidth =
			// (int)336.6 = 336, bigWidth = (int)673.2 = 673 and spaceWidth = (int)10.2 = 10. These
			// are set before the makeView loop because the image callbacks read them.
			int width = WidgetUtil.getWindowWidthAndHeight(getActivity())[0] - WidgetUtil.dip2px(getActivity(), 20);

			smallWidth = (int)(width * 0.33);
			bigWidth = (int)(width * 0.66);
			spaceWidth = (int)(width * 0.01);
			
			Log.e("width and height ", new StringBuilder("bigwidth = ").append(bigWidth).append("  smallWidth = ")
					.append(smallWidth).append("  spaceWidth = ").append(spaceWidth).toString());
			
			for (int i = 0; i < bottomHotCargos.size(); i++) {
				makeView(bottomHotCargos.get(i));
			}

			for (int j = 0; j < classifyCargos.size(); j++) {
				Cargo cargo = classifyCargos.get(j);
				CustomClassifyBtn ccb = null;
				// Index j maps to the same button order that onClick uses to pick
				// classifyCargos.get(j).
				switch (j) {
				case 0:
					ccb = cookie;
					break;
				case 1:
					ccb = drink;
					break;
				case 2:
					ccb = fruit;
					break;
				case 3:
					ccb = smoke;
					break;
				case 4:
					ccb = tea;
					break;
				case 5:
					ccb = egg;
					break;
				default:// six buttons: the rest has none
					continue;
				}

				ccb.getTextView().setText(cargo.getName());

				// The icon is found by name: a pic_url of "12.png" looks up the drawable "_12".
				// getIdentifier returns 0 when no such drawable exists.
				String index = cargo.getPic_url().replace(".png", "");
				Log.e("index", index);
				int image = this.getResources().getIdentifier("_" + index, "drawable", "com.zalsatix.mmm");
				ccb.getImageView().setImageResource(image);

				// The fixed labels for milk and other are set only when classifyCargos is
				// non-empty, and they are set again on every pass.
				milk.getTextView().setText(getString(R.string.all_classify));
				milk.getImageView().setImageResource(R.drawable._42);
				other.getTextView().setText(getString(R.string.create_store));
				other.getImageView().setImageResource(R.drawable._52);
			}

			break;
		// A switcher holds the two views its factory made at first: the one that went out gives way,
		// at its place, to the factory's next, so the index walks the whole list. The banner factory
		// makes nothing once the rotation is stopped, and neither has a list before the store.
		case MyApplication.REQUESTCODE_CHANGE_TOP_HOT:
			if(topHotSwitcher != null && changeable && topHotCargos.size() > 0){
				topHotSwitcher.showNext();
				int out = 1 - topHotSwitcher.getDisplayedChild();
				topHotSwitcher.removeViewAt(out);
				topHotSwitcher.addView(new TopHotViewFactory().makeView(), out);
			}
			break;
		case MyApplication.REQUESTCODE_CHANGE_NOTICE:
			if(noticeSwitcher != null && notices.size() > 0){
				noticeSwitcher.showNext();
				int out = 1 - noticeSwitcher.getDisplayedChild();
				noticeSwitcher.removeViewAt(out);
				noticeSwitcher.addView(new NoticeFactory().makeView(), out);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void actionTwo(Message msg) {
		if(getActivity() == null || msg == null) return;
		Toast.makeText(getActivity(), JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
	}
	@Override
	public void actionThree(Message msg) {
		if(getActivity() == null || msg == null) return;
		Toast.makeText(getActivity(), getString(R.string.connect_faild), Toast.LENGTH_SHORT).show();
	}
	@Override
	public void actionDefault(Message msg) {
		if(getActivity() == null || msg == null) return;
		Toast.makeText(getActivity(), getString(R.string.connect_timeout), Toast.LENGTH_SHORT).show();
	}



	/**
	 * 自定义接口
	 */
	interface OnClickOtherListener{

		public void onClickCreateStore();
		public void onClickAllClassify();
	}

	/**
	 * 
	 *类说明  提供TopHot视图的imageSwitcher
	 */
	class TopHotViewFactory implements ViewSwitcher.ViewFactory{

		/**
		 * Each call takes the cargo at topHotIndex and then advances the index, wrapping to 0
		 * after the last one. With a single cargo the index stays 0.
		 */
		@Override
		public View makeView() {
			if(!changeable) return null;
			ImageView image = new ImageView(getActivity());
			image.setBackgroundColor(getResources().getColor(android.R.color.white));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, 
					FrameLayout.LayoutParams.MATCH_PARENT));
			final Cargo cargo = topHotCargos.get(topHotIndex);
			aQueryUtils.loadImageToWeight(aQueryUtils.getAqery(), image, cargo.getPic_url());
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), CargoDetailsActivity.class);
					intent.putExtra("cargoId", cargo.getId());
					startActivity(intent);
				}
			});
			if(topHotIndex == topHotCargos.size() - 1){
				topHotIndex = 0;
			}else{
				topHotIndex++;
			}
			return image;
		}

	}

	/**
	 * 
	 *类说明 提供小广告视图的imageSwitcher
	 */
	class NoticeFactory implements ViewSwitcher.ViewFactory{

		/**
		 * This uses the same rotation as TopHotViewFactory, but over notices and noticeIndex.
		 */
		@Override
		public View makeView() {

			TextView textView = new TextView(getActivity());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, 
					FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_VERTICAL);
			textView.setLayoutParams(params);
			textView.setSingleLine(true);
			textView.setTextColor(getResources().getColor(android.R.color.black));
			final Cargo cargo = notices.get(noticeIndex);
			textView.setText(cargo.getName());
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(), WebHTMLActivity.class);
					intent.putExtra("url", cargo.getContent());
					intent.putExtra("title", "公告");
					startActivity(intent);
				}
			});

			if(noticeIndex == notices.size() - 1){
				noticeIndex = 0;
			}else{
				noticeIndex++;
			}

			return textView;
		}

	}


}
