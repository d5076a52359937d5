/*
 * Shows cargo items in a pull-to-refresh grid, either as search results driven by a
 * SearchCargoHelper passed in the starting intent or, when for_what equals MY_COLLECTED_REQUEST,
 * as the user's collected list. init wires the title bars, sort buttons and grid, then sends the
 * first request. Every list request goes through search, which stamps currentPage onto the helper;
 * the replies come back through the four action methods, which tell them apart by msg.arg1.
 * First-load and refresh replies replace the shared data list, load-more replies append to it, and
 * both recompute pageCount to decide whether pull-up stays enabled. In search mode a spinner of
 * sub-categories is filled from a separate request and changes the category filter.
 */
package com.zalsatix.mmm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.entity.Cargo;
import com.zalsatix.mmm.entity.Classify;
import com.zalsatix.mmm.utils.AQueryUtils;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.JsonUtils;
import com.zalsatix.mmm.utils.SearchCargoHelper;
import com.zalsatix.mmm.widget.CustomTitleBar;
import com.zalsatix.mmm.widget.SearchTitleBar;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class CargoListActivity extends Activity implements HandlerUtilsListener, OnClickListener
{
	private MyApplication myApplication;
	private HandlerUtils handlerUtils;
	private PullToRefreshGridView gridView;
	private TextView noCargos;
	private CargoListAdapter adapter;
	private List<Cargo> data;
	/**
	 * currentPage is the one-based page the latest list request asked for; pageCount is the number
	 * of ten-item pages computed from the latest list reply.
	 */
	private int currentPage,pageCount;
	private int forWhat;//forWhat为16时显示收藏列表
	private Cargo toggledCargo;
	private AQueryUtils aQueryUtils;
	private CustomTitleBar titleBar;
	private SearchTitleBar searchTitleBar;
	private SearchCargoHelper searchCargoHelper;
	private RadioGroup condition;
	private RadioButton hot,price,reputation;
	/**
	 * Stays false until the spinner reports its first selection, which happens on its own once the
	 * adapter is set, not from a user tap.
	 */
	private boolean isCanSelect = false;
	/**
	 * Wraps the category spinner; it starts GONE in collected mode and INVISIBLE otherwise, so in
	 * search mode it keeps its space until the category reply shows it.
	 */
	private View layoutSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//初始时不弹出软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_cargo_list);
		init();
	}
	
	/**
	 * Asks the server for the sub-categories under the helper's fl_id, on the application's thread
	 * pool rather than the UI thread; the reply is handled in actionOne under
	 * REQUESTCODE_GET_SMALL_CLASSIFY.
	 */
	private void getSmallClassify() 
	{
		myApplication.getPool().submit(new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					new HttpUtils(handlerUtils).connectHttp("cflList", new JSONObject().put("pid", searchCargoHelper.getFl_id()),
							MyApplication.REQUESTCODE_GET_SMALL_CLASSIFY);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Needs the starting intent to carry extras with a SearchCargoHelper under searchHelper, in
	 * both modes, since the helper is used unconditionally below.
	 */
	private void init()
	{
		forWhat=getIntent().getIntExtra("for_what", 0);
		myApplication=(MyApplication)getApplication();
		handlerUtils=new HandlerUtils(this);
		searchCargoHelper=(SearchCargoHelper)getIntent().getExtras().getSerializable("searchHelper");
		// The helper gets this activity's handler before any request, so its replies reach the
		// action methods here.
		searchCargoHelper.setHandlerUtils(handlerUtils);
		// Sort direction and key are reset to d and h on every start, whatever the passed-in
		// helper held.
		searchCargoHelper.setD("d");
		searchCargoHelper.setO("h");
		data=new ArrayList<Cargo>();
		aQueryUtils=new AQueryUtils(this,R.drawable.ic_launcher);
		noCargos=(TextView)findViewById(R.id.cargo_list_no_cargos);
		condition=(RadioGroup)findViewById(R.id.condition);
		hot=(RadioButton)findViewById(R.id.hot);
		price=(RadioButton)findViewById(R.id.price);
		reputation=(RadioButton)findViewById(R.id.reputation);
		layoutSpinner = findViewById(R.id.layout_spinner);
		if (forWhat==MyApplication.MY_COLLECTED_REQUEST)
		{
//			先将它隐藏掉
			layoutSpinner.setVisibility(View.GONE);
		}else 
		{
//			先将它隐藏掉,访问完服务器之后会将此控件展开。
			layoutSpinner.setVisibility(View.INVISIBLE);
			getSmallClassify();
		}
		//如果以前查询时选择的是价格和信誉度就将对应的RadioButton应该置为被选中状态
		if(searchCargoHelper.getO().equals("h"))
			((RadioButton)condition.getChildAt(0)).setChecked(true);
		else if(searchCargoHelper.getO().equals("p"))
			((RadioButton)condition.getChildAt(1)).setChecked(true);
		else if(searchCargoHelper.getO().equals("t"))
			((RadioButton)condition.getChildAt(2)).setChecked(true);
		else 
			((RadioButton)condition.getChildAt(0)).setChecked(true);
		gridView=(PullToRefreshGridView)findViewById(R.id.cargo_list_pull_refresh_grid);
		titleBar=(CustomTitleBar)findViewById(R.id.cargo_list_titlebar);
		searchTitleBar=(SearchTitleBar)findViewById(R.id.cargo_list_search_titlebar);
		if (forWhat==MyApplication.MY_COLLECTED_REQUEST)
		{
			searchTitleBar.setVisibility(View.GONE);
			titleBar.setVisibility(View.VISIBLE);
			titleBar.setTitleName("我的收藏");
			//返回按钮事件
			titleBar.setLeftBtnOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			});
		}else 
		{
			titleBar.setVisibility(View.GONE);
			searchTitleBar.setVisibility(View.VISIBLE);
			//初始化搜索框样式
			searchTitleBar.initSearch();
			searchTitleBar.setBackBtnOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			});
			searchTitleBar.setSearchButtonOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					// A new keyword starts again from page 1, and the plain search code makes the
					// reply replace the list rather than append to it.
					searchCargoHelper.setKeyword(searchTitleBar.getSearchEditTextContent());
					currentPage=1;
					search("search", MyApplication.REQUESTCODE_SEARCH_CARGO);
				}
			});
			searchTitleBar.setShoppingCartBtnVisibility(View.VISIBLE);
			searchTitleBar.setShoppingCartBtnOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					Intent intent=new Intent(CargoListActivity.this, HomePageActivity.class);
					intent.putExtra("which", MyApplication.SHOPPING_CART);
					startActivity(intent);
				}
			});
		}

		initIndicator();
		adapter=new CargoListAdapter(data);
		gridView.setAdapter(adapter);
		gridView.setOnRefreshListener(new OnRefreshListener2<GridView>() 
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) 
			{
				// Refresh goes back to page 1 and uses the refresh codes, whose replies clear the
				// list before filling it.
				currentPage = 1;
				if (forWhat==MyApplication.MY_COLLECTED_REQUEST)
				{
					search("shoucangList", MyApplication.REQUESTCODE_MY_COLLECTED_REFRESH);
				}else 
				{
					search("search", MyApplication.REQUESTCODE_SEARCH_CARGO_REFRESH);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) 
			{
				// The page is advanced before the request. Reply code 12 or 35 then appends that
				// page; a failure steps it back.
				currentPage++;
				if (forWhat==MyApplication.MY_COLLECTED_REQUEST) 
				{
					search("shoucangList", MyApplication.REQUESTCODE_MY_COLLECTED_LOADMORE);
				}else 
				{
					search("search", MyApplication.REQUESTCODE_SEARCH_CARGO_LOADMORE);
				}
			}
		});
		// The first request goes out before any grid mode is set by a reply; the reply's page
		// count then decides whether pull-up is allowed.
		currentPage=1;
		if (forWhat==MyApplication.MY_COLLECTED_REQUEST) 
		{
			condition.setVisibility(View.GONE);
			search("shoucangList", MyApplication.REQUESTCODE_MY_COLLECTED);
		}else 
		{
			condition.setVisibility(View.VISIBLE);
			search("search", MyApplication.REQUESTCODE_SEARCH_CARGO);
		}
		
		// Attached only after the initial setChecked above, so restoring the checked button does
		// not run it. It records the sort key only; the search itself is started from onClick.
		condition.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				switch (checkedId)
				{
				case R.id.hot:
					searchCargoHelper.setO("h");
					break;
				case R.id.price:
					searchCargoHelper.setO("p");
					break;
				case R.id.reputation:
					searchCargoHelper.setO("t");
					break;
				default:
					break;
				}
			}
		});
		hot.setOnClickListener(this);
		price.setOnClickListener(this);
		reputation.setOnClickListener(this);
	}
	
	/**
	 * Handles taps on the three sort buttons. The group's listener has already stored the new sort
	 * key when the check changed, so the search below uses it.
	 */
	@Override
	public void onClick(View v) 
	{
		System.out.println("onClick");
		RadioButton rButton=(RadioButton)v;
		if(rButton.isChecked())//被选中
		{
			// Flips the direction between d and a, so tapping the same button again reverses the
			// order.
			searchCargoHelper.setD(searchCargoHelper.getD()=="d"?"a":"d");
			Drawable drawable = null;
			if(searchCargoHelper.getD().equals("d"))
				drawable=getResources().getDrawable(R.drawable.arrow_down);
			else
				drawable=getResources().getDrawable(R.drawable.arrow_up);
			// setCompoundDrawables draws with the drawable's own bounds, so they must be set first
			// or the arrow is not shown.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
			rButton.setCompoundDrawables(null, null, drawable, null);
			currentPage=1;
			search("search", MyApplication.REQUESTCODE_SEARCH_CARGO);
		}
	}
	
	/**
	 * Callers set currentPage before calling, since it is copied onto the helper here; the request
	 * code decides which reply case will handle the result.
	 */
	private void search(String connector,int requestCode)
	{
		System.out.println(searchCargoHelper.toString());
		searchCargoHelper.setPage(currentPage);
		searchCargoHelper.searchRequest(myApplication,this,connector,requestCode);
	}
	
	/**
	 * The start proxy labels the pull-down header and the end proxy the pull-up footer.
	 */
	private void initIndicator() 
	{
		ILoadingLayout startLabels = gridView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");
		startLabels.setRefreshingLabel("好嘞，正在刷新...");
		startLabels.setReleaseLabel("松开立刻刷新...");
		ILoadingLayout endLabels = gridView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("好嘞，正在加载...");
		endLabels.setReleaseLabel("松开加载更多...");
	}
	
	/**
	 * Success replies, told apart by the request code in msg.arg1; msg.obj holds the reply text
	 * that JsonUtils parses.
	 */
	@Override
	public void actionOne(Message msg) 
	{
		switch (msg.arg1)
		{
		case MyApplication.REQUESTCODE_SEARCH_CARGO:
		case MyApplication.REQUESTCODE_SEARCH_CARGO_REFRESH:
		case MyApplication.REQUESTCODE_MY_COLLECTED:
		case MyApplication.REQUESTCODE_MY_COLLECTED_REFRESH:
			// Ceiling of counts over ten: 25 items gives 25/10+1 = 3 pages, 20 gives 2, and 0
			// gives 0, so any currentPage of 1 or more then counts as the last page.
			int counts=JsonUtils.getCounts(msg.obj.toString());
			pageCount=(((counts%10)==0)?(counts/10):(counts/10+1));
			// The data list is the same object the adapter reads, so clearing and refilling it and
			// then notifying is what redraws the grid.
			data.clear();
			data.addAll(JsonUtils.getCargos(msg.obj.toString()));
			adapter.notifyDataSetChanged();
			// On the last page, or with no page at all, only pull-down stays enabled, so pull-up
			// cannot ask for a page past the end.
			if (currentPage>=pageCount) 
			{
				gridView.setMode(Mode.PULL_FROM_START);
			}else 
			{
				gridView.setMode(Mode.BOTH);
			}
			if (data.size()<=0) 
			{
				noCargos.setVisibility(View.VISIBLE);
			}else 
			{
				noCargos.setVisibility(View.GONE);
			}
			gridView.onRefreshComplete();
			break;
		// Load-more replies append without clearing. For example, with 25 items, the second
		// pull-up asks for page 3, and 3 >= 3 switches the grid to pull-from-start only.
		case MyApplication.REQUESTCODE_SEARCH_CARGO_LOADMORE:
		case MyApplication.REQUESTCODE_MY_COLLECTED_LOADMORE:
			int counts2=JsonUtils.getCounts(msg.obj.toString());
			pageCount=(((counts2%10)==0)?(counts2/10):(counts2/10+1));
			data.addAll(JsonUtils.getCargos(msg.obj.toString()));
			adapter.notifyDataSetChanged();
			if (currentPage>=pageCount) 
			{
				gridView.setMode(Mode.PULL_FROM_START);
			}else 
			{
				gridView.setMode(Mode.BOTH);
			}
			if (data.size()<=0) 
			{
				noCargos.setVisibility(View.VISIBLE);
			}else 
			{
				noCargos.setVisibility(View.GONE);
			}
			gridView.onRefreshComplete();
			break;
		case MyApplication.REQUESTCODE_COLLECT_CARGO:
			// Marks whichever cargo was last toggled, then shows the server's message.
			toggledCargo.setCollected(true);
			Toast.makeText(CargoListActivity.this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
			break;
		case MyApplication.REQUESTCODE_CANCEL_COLLECT_CARGO:
			// In the collected list an uncollected cargo leaves the list; in search mode it stays
			// and only its flag changes.
			if (forWhat==MyApplication.MY_COLLECTED_REQUEST)
			{
				data.remove(toggledCargo);
				adapter.notifyDataSetChanged();
			}else 
			{
				toggledCargo.setCollected(false);
			}
			Toast.makeText(CargoListActivity.this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
			break;
			case MyApplication.REQUESTCODE_ADD_SHOPPING_CART:
				Toast.makeText(CargoListActivity.this, JsonUtils.getRetErr(msg.obj.toString()),  Toast.LENGTH_SHORT).show();
			break;
		case MyApplication.REQUESTCODE_GET_SMALL_CLASSIFY:
			List<Classify> list = JsonUtils.getClassifies(msg.obj.toString());
			// A placeholder entry is put first, so the spinner's automatic first selection lands
			// on it.
			list.add(0, new Classify(0, "选择类目", "", null,null));
			//获得了二级分类所有的数据。
			Spinner cSpinner = (Spinner)findViewById(R.id.classify);
			cSpinner.setAdapter(new MySpinnerAdapter(list));
			//选择器设置里面内容之后再把它显示出来。
			layoutSpinner.setVisibility(View.VISIBLE);
			cSpinner.setOnItemSelectedListener(new OnItemSelectedListener() 
			{

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
				{
					Classify classify = (Classify) parent.getItemAtPosition(position);
					// The category id is stored even for the automatic first selection, before the
					// flag check; only later selections start a search.
					searchCargoHelper.setCfl_id(classify.getId());
					
					//首次自动选中时不搜索
					if (isCanSelect) 
					{
						currentPage=1;
						search("search", MyApplication.REQUESTCODE_SEARCH_CARGO);
					}
					isCanSelect = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) 
				{
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Server-reported failure; the toast shows the reply's error text.
	 */
	@Override
	public void actionTwo(Message msg) 
	{
		gridView.onRefreshComplete();
		// A pull-up that failed did not get its page: the next one asks for it again.
		if (msg.arg1==MyApplication.REQUESTCODE_SEARCH_CARGO_LOADMORE
				||msg.arg1==MyApplication.REQUESTCODE_MY_COLLECTED_LOADMORE) currentPage--;
		Toast.makeText(CargoListActivity.this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Connection failure; like actionTwo it ends the pull animation and undoes a load-more page
	 * advance.
	 */
	@Override
	public void actionThree(Message msg) 
	{
		gridView.onRefreshComplete();
		if (msg.arg1==MyApplication.REQUESTCODE_SEARCH_CARGO_LOADMORE
				||msg.arg1==MyApplication.REQUESTCODE_MY_COLLECTED_LOADMORE) currentPage--;
		Toast.makeText(CargoListActivity.this, getString(R.string.connect_faild), Toast.LENGTH_SHORT).show();
		
	}

	/**
	 * Any other outcome, reported to the user as a timeout, with the same page rollback.
	 */
	@Override
	public void actionDefault(Message msg) 
	{
		gridView.onRefreshComplete();
		if (msg.arg1==MyApplication.REQUESTCODE_SEARCH_CARGO_LOADMORE
				||msg.arg1==MyApplication.REQUESTCODE_MY_COLLECTED_LOADMORE) currentPage--;
		Toast.makeText(CargoListActivity.this, getString(R.string.connect_timeout), Toast.LENGTH_SHORT).show();
		
	}
	
	/**
	 * Binds each cargo to a grid cell with its image, prices, collect box and cart button.
	 */
	class CargoListAdapter extends BaseAdapter
	{
		private List<Cargo> data;
		/**
		 * Keyed by row position; a key is present while that row's box is held checked, and the
		 * collect listener sends a request only when a change disagrees with this map.
		 */
		private Map<Integer, Boolean> collected;
		
		public CargoListAdapter(List<Cargo> data)
		{
			// Holds the activity's own list rather than a copy, which is why the reply handlers
			// can change it directly.
			this.data=data;
			collected=new HashMap<Integer, Boolean>();
		}

		@Override
		public int getCount() 
		{
			return data.size();
		}

		@Override
		public Cargo getItem(int position) 
		{
			return data.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Rows have no stable id, so the position serves as one.
			return position;
		}
		
		@Override
		public void notifyDataSetChanged() 
		{
			super.notifyDataSetChanged();
		}

		/**
		 * Reuses a recycled cell through its ViewHolder tag, but attaches new listeners on every
		 * bind so they capture this position and cargo.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder=null;
			if (convertView==null) 
			{
				viewHolder=new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.item_cargo_list,null);
				viewHolder.cargoPic=(ImageView)convertView.findViewById(R.id.item_cargo_list_pic);
				viewHolder.cargoName=(TextView)convertView.findViewById(R.id.item_cargo_list_name);
				viewHolder.collect=(CheckBox)convertView.findViewById(R.id.item_cargo_list_collect);
				viewHolder.originalPrice=(TextView)convertView.findViewById(R.id.item_cargo_list_original_price);
				viewHolder.discountPrice=(TextView)convertView.findViewById(R.id.item_cargo_list_discount_price);
				viewHolder.addShoppingCart=(Button)convertView.findViewById(R.id.item_cargo_list_add_shopping_cart);
				convertView.setTag(viewHolder);
			}else 
			{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			final Cargo cargo=getItem(position);
			aQueryUtils.loadImageToWeight(aQueryUtils.getAqery(), viewHolder.cargoPic, cargo.getPic_url());
			viewHolder.cargoName.setText(cargo.getName());
			viewHolder.originalPrice.setText("¥"+cargo.getOriginalPrice());
			// The flag is OR-ed into the paint, so repeating it on a reused cell changes nothing.
			viewHolder.originalPrice.getPaint().setFlags(viewHolder.originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.discountPrice.setText("¥"+cargo.getDiscountPrice());
			// Snapshot of the cargo's collected flag, applied to the box after the map is synced
			// below.
			viewHolder.isChecked=cargo.isCollected();
			viewHolder.collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
				{
					// Checked before anything else, so no request is sent without a logged-in
					// user.
					if (MyApplication.user==null) 
					{
						// When nobody is logged in, the box is forced back to unchecked before the
						// login prompt. Called from the listener, setChecked raises no second event.
						buttonView.setChecked(false);
						MyApplication.loginFirst(CargoListActivity.this);
					}else if (isChecked) 
					{
						// Only a box the map did not yet hold as checked counts as a new check; if
						// the cargo is already collected, nothing is sent.
						if (!collected.containsKey(position)) 
						{
							collected.put(position, isChecked);
							if (!cargo.isCollected())
							{
								// toggledCargo is one shared field that cases 14 and 15 read when
								// the reply arrives, so it must be set before the request is sent.
								// It holds the cargo, not its row, so a list reloaded or shrunk
								// meanwhile still gets the reply on the right cargo. Only the
								// latest toggled cargo is remembered.
								toggledCargo=cargo;
								MyApplication.collectCargo(myApplication, CargoListActivity.this, handlerUtils, cargo.getId(), isChecked);
							}
						}
					}else 
					{
						// Mirrors the checked branch: only a position the map held is released,
						// and a cancel request goes out only for a cargo that is currently
						// collected.
						if (collected.containsKey(position)) 
						{
							collected.remove(position);
							if (cargo.isCollected())
							{
								toggledCargo=cargo;
								MyApplication.collectCargo(myApplication, CargoListActivity.this, handlerUtils, cargo.getId(), isChecked);
							}
						}
					}
				}
			});
			// The listener is attached before the state is restored, so this call runs the new
			// listener with this row's cargo. The map is first set to this cargo's state, whatever
			// an earlier list or row left at this position, so that call sends nothing and the
			// user's next tap sends its request.
			if (cargo.isCollected()) collected.put(position, true); else collected.remove(position);
			viewHolder.collect.setChecked(viewHolder.isChecked);
			viewHolder.addShoppingCart.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					// Sends the cart request for this cargo through the shared handler; the
					// REQUESTCODE_ADD_SHOPPING_CART case only shows the reply's message.
					MyApplication.addShoppingCart(myApplication, CargoListActivity.this, handlerUtils, cargo.getId(), 1);
				}
			});
			// The click reads the item again from the list at click time and opens its details by
			// id.
			convertView.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					Cargo cargo=getItem(position);
					Intent intent=new Intent(CargoListActivity.this, CargoDetailsActivity.class);
					intent.putExtra("cargoId", cargo.getId());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		class ViewHolder
		{
			public ImageView cargoPic;
			public TextView cargoName,originalPrice,discountPrice;
			public CheckBox collect;
			public Button addShoppingCart;
			public boolean isChecked;
		}
	}
	
	/**
	 * Lists sub-categories for the spinner. getItem returns the Classify itself, which is what the
	 * selection listener casts getItemAtPosition to.
	 */
	class MySpinnerAdapter extends BaseAdapter
	{
		private List<Classify> data;
		
		public MySpinnerAdapter(List<Classify> data)
		{
			this.data=data;
		}
		
		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public Classify getItem(int position) 
		{
			return data.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A fresh view is inflated for every call; convertView is not reused.
			TextView smallClassify = (TextView)getLayoutInflater().inflate(R.layout.small_classify_item, null);
			Classify classify = getItem(position);
			smallClassify.setText(classify.getTitle());
			return smallClassify;
		}
		
		class ViewHolder
		{
			public TextView smallClassify;
		}
		
	}
	
	
}
