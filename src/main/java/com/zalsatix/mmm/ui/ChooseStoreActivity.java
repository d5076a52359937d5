/*
 * Lets the user pick a store by typing its number, scanning it, or tapping a row in a paged list
 * of nearby stores fetched from the server for the app's current location. Each request runs on
 * the application's pool through HttpUtils. Replies come back through HandlerUtils to the four
 * action callbacks, and actionOne branches on the request code in msg.arg1. The page and pageCount
 * fields tie pull-down refresh and pull-up load-more together. A number the server accepts is
 * saved to preferences and to MyApplication.storeNumber, then the home page opens.
 */
package com.zalsatix.mmm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.JsonUtils;
import com.zalsatix.mmm.utils.ProgressUtils;
import com.zalsatix.mmm.utils.SharedPreUtils;
import com.zalsatix.mmm.widget.CustomEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择店铺
 * 
 */
public class ChooseStoreActivity extends Activity implements View.OnClickListener,HandlerUtilsListener {

	/**
	 * Holds the last chosen store: init pre-fills the input box from it, and both demo mode and a
	 * successful check write to it.
	 */
	private SharedPreUtils sharedPreUtils;
	private CustomEditText storeNumEditText;				//店铺输入框
	private PullToRefreshListView nearStoreListView;		//附近店铺列表
	private MyApplication myApplication;					//全局数据
	private HandlerUtils handlerUtils;
	
	private SimpleAdapter adapter;								//ListView的适配器
	/**
	 * The adapter keeps this same list object, so rows are changed in place with clear and addAll;
	 * assigning a new list here would leave the adapter showing the old one.
	 */
	private List<HashMap<String,String>> data;					//ListView的数据源
	
	/**
	 * Sent to the server as "pagesize" and also used by countPageCount, so both sides agree on how
	 * many rows make a page.
	 */
	private final int PAGE_SIZE = 10;							//分页单页容量
	/**
	 * The last page loaded so far: pull-down resets it to 1, and it rises only after a load-more
	 * reply succeeds.
	 */
	private int page = 1;										//当前页
	/**
	 * Derived from the server's total row count on every successful list reply, and compared with
	 * page to decide whether pull-up stays enabled.
	 */
	private int pageCount = 0;									//总页数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, even though the store input box is
		// on it.
		this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_collect_store);
		init();
	}

	//初始化
	private void init() {
		myApplication = (MyApplication)getApplication();
		handlerUtils = new HandlerUtils(this);
		sharedPreUtils = new SharedPreUtils(this);
		storeNumEditText = (CustomEditText) findViewById(R.id.choose_store_number_edit);
		nearStoreListView = (PullToRefreshListView) findViewById(R.id.choose_store_near_stores);
		
		storeNumEditText.getIcon().setImageResource(R.drawable.store_icon);
		storeNumEditText.setEditHint("店铺");
		storeNumEditText.setEditContent(sharedPreUtils.getStore());
		data = new ArrayList<HashMap<String,String>>();
		// The keys must match the keys in each row map built by JsonUtils.getStores; "storeNumber"
		// is also read back when a row is tapped.
		adapter = new SimpleAdapter(this, data, 
				R.layout.item_store_list, 
				new String[]{"storeName","storeNumber","storeDistance"}, 
				new int[]{R.id.store_list_store_name,R.id.store_list_store_number,R.id.store_list_store_distance});
		nearStoreListView.setAdapter(adapter);
		
		nearStoreListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				// Reset before the request so the refresh handler compares page 1 with the new
				// pageCount.
				page = 1;
				getNearStores(page, MyApplication.REQUESTCODE_GET_NEAR_STORE_REFRESH);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				// The next page is asked for, and code 6 appends it to the current rows and only
				// then raises the page number, so a failed pull asks for the same page again.
				getNearStores(page + 1, MyApplication.REQUESTCODE_GET_NEAR_STORE_LOADMORE);
			}
		});
		
		// A tap copies the row's number into the box and starts verification at once, with no
		// press of the submit button.
		nearStoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The rows are the HashMaps held in data, so this unchecked cast matches what the
				// adapter was given.
				HashMap<String, String> hMap = (HashMap<String, String>)parent.getItemAtPosition(position);
				storeNumEditText.setEditContent(hMap.get("storeNumber"));
				verfStoreNumber();
			}
		});
		// First load when the screen opens, treated as a refresh so the list is replaced and the
		// pull mode is set.
		getNearStores(page, MyApplication.REQUESTCODE_GET_NEAR_STORE_REFRESH);
	}

	//获取附近店铺列表
	private void getNearStores(final int page,final int requestCode){
		// Without a location fix nothing is sent; onRefreshComplete still runs so a pull started
		// by the user does not spin forever.
		if(MyApplication.bdLocation==null){
			Toast.makeText(this, "正在定位，请稍后再试", Toast.LENGTH_SHORT).show();
			nearStoreListView.onRefreshComplete();
		}else{
			ProgressUtils.showProgress(this);
			myApplication.getPool().submit(
					new Runnable() {
						public void run() {
							// If put throws, for example on a NaN coordinate, the error is only
							// printed and the request still goes out with the keys already set.
							JSONObject obj = new JSONObject();
							try {
								obj.put("pagesize", PAGE_SIZE);
								obj.put("p", page);
								obj.put("longt", MyApplication.bdLocation.getLongitude());//经度
								obj.put("latt", MyApplication.bdLocation.getLatitude());  //纬度
							} catch (JSONException e) {
								e.printStackTrace();
							}
							new HttpUtils(handlerUtils).connectHttp("fujindpList", obj,requestCode);
						}
					});
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_store_scan_button:	//扫码
			Intent intent = new Intent(ChooseStoreActivity.this, CaptureActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses the scanner if it is already on the back stack
			// instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, MyApplication.SCAN_REQUEST);
			break;
		case R.id.choose_store_demo:	//demo模式
			// Demo mode skips the server check and goes straight to the home page.
			MyApplication.storeNumber = "demo";
			sharedPreUtils.setStore("demo");
			intent = new Intent(ChooseStoreActivity.this,
					HomePageActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.choose_store_submit:	//保存店铺信息
			verfStoreNumber();
			break;
		case R.id.left_btn:	
			finish();
			break;
		default:
			break;
		}
	}

	//验证店铺号
	private void verfStoreNumber() {
		// Only an empty box is rejected; the text is not trimmed, so a box holding only spaces
		// passes.
		if (storeNumEditText.getEditContent().length() <= 0) {
			Toast.makeText(ChooseStoreActivity.this, "店铺号不能为空", Toast.LENGTH_SHORT).show();
		} else {
			ProgressUtils.showProgress(this);
			myApplication.getPool().submit(
					new Runnable() {
						public void run() {
							try {
								// The number is stored only when the server accepts it, in the
								// REQUESTCODE_VERF_STORE_NUMBER branch of actionOne.
								new HttpUtils(handlerUtils).connectHttp("checkDp",
								new JSONObject().put("numbers",storeNumEditText.getEditContent()),
								MyApplication.REQUESTCODE_VERF_STORE_NUMBER);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}

	}

	//接收扫码结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MyApplication.SCAN_REQUEST&&resultCode==RESULT_OK) {
			// A scan only fills the box; the user still has to submit to verify it.
			String scanResult = data.getExtras().getString("result");
			storeNumEditText.setEditContent(scanResult);
		}
	}
	
	//计算总页数
	private int countPageCount(int counts){
		// Rounds up: 25 stores gives 25 % 10 = 5, so 2 + 1 = 3 pages; 20 gives exactly 2; 0 gives
		// 0.
		return counts % PAGE_SIZE == 0 ? counts / PAGE_SIZE : counts / PAGE_SIZE + 1;
	}
	
	//处理服务器返回的正确的数据
	@Override
	public void actionOne(Message msg) {
		switch (msg.arg1) {
		case MyApplication.REQUESTCODE_GET_NEAR_STORE_REFRESH:
			// With 25 stores, pageCount is 3 and page is 1, so 1 < 3 and both pull directions stay
			// enabled.
			pageCount = countPageCount(JsonUtils.getCounts(msg.obj.toString()));
			// Once the last page is loaded, or when there is none, only pull-down is allowed, so
			// pull-up cannot ask for pages past the end.
			if(page>=pageCount){
				nearStoreListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
				nearStoreListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// A refresh replaces every row, so clearing comes before the new page is added.
			data.clear();
			data.addAll(JsonUtils.getStores(msg.obj.toString()));
			adapter.notifyDataSetChanged();
			nearStoreListView.onRefreshComplete();
			break;
		case MyApplication.REQUESTCODE_GET_NEAR_STORE_LOADMORE:
			// Raised before the mode check so the check sees the page just loaded: after page 3 of
			// 3, 3 >= 3 turns pull-up off.
			page ++;
			pageCount = countPageCount(JsonUtils.getCounts(msg.obj.toString()));
			if(page>=pageCount){
				nearStoreListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
				nearStoreListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// Load-more appends without clearing, so earlier pages stay above the new rows.
			data.addAll(JsonUtils.getStores(msg.obj.toString()));
			adapter.notifyDataSetChanged();
			nearStoreListView.onRefreshComplete();
			break;
		case MyApplication.REQUESTCODE_VERF_STORE_NUMBER:
			// Saves what is in the box when the reply arrives, and the same text goes into
			// MyApplication.storeNumber.
			sharedPreUtils.setStore(storeNumEditText.getEditContent());
			MyApplication.storeNumber = storeNumEditText.getEditContent();
			Intent intent = new Intent(ChooseStoreActivity.this,HomePageActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
    //处理服务器返回的错误的数据
	@Override
	public void actionTwo(Message msg) {
		// A failed pull ends, and the list stays as it was.
		nearStoreListView.onRefreshComplete();
		// Shows the error text the server put in the reply body.
		Toast.makeText(ChooseStoreActivity.this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
	}

	//处理连接失败
	@Override
	public void actionThree(Message msg) {
		// Ends any pull in progress so the list stops showing its loading state.
		nearStoreListView.onRefreshComplete();
		Toast.makeText(ChooseStoreActivity.this,getString(R.string.connect_faild), Toast.LENGTH_SHORT).show();
	}

	//处理连接超时
	@Override
	public void actionDefault(Message msg) {
		// Also ends any pull in progress before the timeout message is shown.
		nearStoreListView.onRefreshComplete();
		Toast.makeText(ChooseStoreActivity.this, getString(R.string.connect_timeout), Toast.LENGTH_SHORT).show();
	}
}
