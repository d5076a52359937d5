/*
 * Shows the evaluations for one cargo item in a pull-to-refresh list, fetched page by page from
 * the "spPjlist" service. init reads cargoId from the intent and, when it is present, asks for
 * page 1. Pull-down resets page to 1 and pull-up advances it, and each gesture sends its own
 * request code. Requests run on the application's pool, and the reply comes back to one of the
 * four action callbacks with that code in msg.arg1. actionOne replaces or appends rows in the
 * shared data list and sets the list mode from the total count, while the other three end the
 * refresh, undo a failed pull-up's page step and show a toast.
 */
package com.zalsatix.mmm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.JsonUtils;
import com.zalsatix.mmm.utils.ProgressUtils;
import com.zalsatix.mmm.widget.CustomTitleBar;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateListActivity extends Activity implements
		HandlerUtilsListener, View.OnClickListener {
	private CustomTitleBar titleBar;
	private PullToRefreshListView listView;
	private TextView noEvaluate;
	/**
	 * Row maps backing the SimpleAdapter, which reads their "name", "content" and "time" keys into
	 * the item layout's three TextViews in that order.
	 */
	private List<HashMap<String, String>> data;
	private SimpleAdapter adapter;
	// 全局参数
	private HandlerUtils handlerUtils;
	private MyApplication myApplication;
	private final int PAGESIZE = 10;
	/**
	 * 1-based page number sent as "p"; pageCount holds the total number of pages computed from the
	 * last reply.
	 */
	private int page;
	private int pageCount;
	private int cargoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_list);
		init();
	}

	private void init() {
		myApplication = (MyApplication) getApplication();
		handlerUtils = new HandlerUtils(this);
		// -1 marks a missing extra, and in that case no request is made and the empty-state text
		// is shown at once.
		cargoId = getIntent().getIntExtra("cargoId", -1);
		data = new ArrayList<HashMap<String, String>>();
		titleBar = (CustomTitleBar) findViewById(R.id.evaluate_list_titlebar);
		titleBar.setTitleName("评价");
		titleBar.setLeftBtnOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.evaluate_list_list_view);
		noEvaluate = (TextView) findViewById(R.id.evaluate_list_no_evaluate);

		initIndicator(listView);

		adapter = new SimpleAdapter(this, data, R.layout.item_evaluate_list,
				new String[] { "name", "content", "time" }, new int[] {
						R.id.name, R.id.content, R.id.time });
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				// A refresh starts over at page 1, and its reply, under the REFRESH code, replaces
				// the whole list instead of appending to it.
				page = 1;
				requestEvaluateList(MyApplication.REQUESTCODE_EVALUATE_LIST_REFRESH);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				// Advanced before the request so the next page is fetched; that reply is appended
				// under code 48, and a failure steps it back.
				page++;
				requestEvaluateList(MyApplication.REQUESTCODE_EVALUATE_LIST_LOADMORE);
			}
		});
		if (cargoId == -1)
			noEvaluate.setVisibility(View.VISIBLE);
		else {
			page = 1;
			requestEvaluateList(MyApplication.REQUESTCODE_EVALUATE_LIST);
		}
	}

	private void requestEvaluateList(final int requestCode) {
		// Only the first load shows the progress dialog, because pull gestures already show the
		// list's own indicator.
		if (requestCode == MyApplication.REQUESTCODE_EVALUATE_LIST)
			ProgressUtils.showProgress(this);
		myApplication.getPool().submit(new Runnable() {
			@Override
			public void run() {
				try {
					// page and cargoId are read when the task runs on the pool thread, not when it
					// is queued.
					new HttpUtils(handlerUtils).connectHttp("spPjlist",
							new JSONObject().put("id", cargoId).put("p", page)
									.put("pagesize", PAGESIZE), requestCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initIndicator(PullToRefreshListView pullToRefreshListView) {
		// The start proxy labels the pull-down gesture and the end proxy labels the pull-up
		// gesture.
		ILoadingLayout startLabels = pullToRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");
		startLabels.setRefreshingLabel("好嘞，正在刷新...");
		startLabels.setReleaseLabel("松开立刻刷新...");

		ILoadingLayout endLabels = pullToRefreshListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("好嘞，正在加载...");
		endLabels.setReleaseLabel("松开加载更多...");
	}

	@Override
	public void onClick(View v) {
		// The title bar's left button is the only view given this listener, so any click here
		// closes the screen.
		finish();
	}

	@Override
	public void actionOne(Message msg) {
		switch (msg.arg1) {
		case MyApplication.REQUESTCODE_EVALUATE_LIST:
		case MyApplication.REQUESTCODE_EVALUATE_LIST_REFRESH:

			// Total count of evaluations, rounded up to whole pages: 25 items with PAGESIZE 10
			// gives 25/10+1 = 3 pages, 20 gives 2, and 0 gives 0.
			int count = JsonUtils.getCounts(msg.obj.toString());
			pageCount = count % PAGESIZE == 0 ? count / PAGESIZE : count
					/ PAGESIZE + 1;
			// On the last page, or with no page at all, only pull-down stays enabled, so no further
			// page is requested.
			if (page >= pageCount)
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			else
				listView.setMode(PullToRefreshBase.Mode.BOTH);

			// Clearing first makes a refresh replace the rows, while the load-more case below
			// skips this step and appends.
			data.clear();
			data.addAll(JsonUtils.getEvaluateList(msg.obj.toString()));
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();

			// The empty-state text is shown only when no rows remain after the reply.
			if (data.size() <= 0)
				noEvaluate.setVisibility(View.VISIBLE);
			else
				noEvaluate.setVisibility(View.GONE);
			break;
		case MyApplication.REQUESTCODE_EVALUATE_LIST_LOADMORE:
			count = JsonUtils.getCounts(msg.obj.toString());
			pageCount = count % PAGESIZE == 0 ? count / PAGESIZE : count
					/ PAGESIZE + 1;
			if (page >= pageCount)
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			else
				listView.setMode(PullToRefreshBase.Mode.BOTH);

			// Appends the next page to the rows already shown. The mode check above used the
			// advanced page, so after page 3 of 3 pull-up is turned off.
			data.addAll(JsonUtils.getEvaluateList(msg.obj.toString()));
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();

			if (data.size() <= 0)
				noEvaluate.setVisibility(View.VISIBLE);
			else
				noEvaluate.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void actionTwo(Message msg) {
		// A failed pull ends, and a failed pull-up's page is asked for again next time.
		listView.onRefreshComplete();
		if (msg.arg1 == MyApplication.REQUESTCODE_EVALUATE_LIST_LOADMORE)
			page--;
		Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void actionThree(Message msg) {
		listView.onRefreshComplete();
		// Same rollback as actionTwo, but with the connect-failure message.
		if (msg.arg1 == MyApplication.REQUESTCODE_EVALUATE_LIST_LOADMORE)
			page--;
		Toast.makeText(this, getString(R.string.connect_faild),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void actionDefault(Message msg) {
		listView.onRefreshComplete();
		// A timeout also rolls back a pull-up's page, so the same page is asked for again.
		if (msg.arg1 == MyApplication.REQUESTCODE_EVALUATE_LIST_LOADMORE)
			page--;
		Toast.makeText(this, getString(R.string.connect_timeout),
				Toast.LENGTH_SHORT).show();
	}

}
