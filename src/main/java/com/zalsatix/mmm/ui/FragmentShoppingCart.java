/*
 * Shows the store's shopping cart as a swipe list whose rows can be ticked, have their count
 * changed, or be deleted from the right-hand panel, and keeps a running total of the ticked rows'
 * discounted prices. onCreateView builds the views and an adapter over the shared list data, then
 * requests the cart on a pool thread; the reply reaches actionOne, which fills data and refreshes
 * the list. The adapter's checkMap, keyed by row position, records which rows are ticked. The
 * select-all box, row check boxes, counters and delete reply each rewrite it and recompute
 * checkedCount and countPrice. The make-orders button copies the ticked rows into list and opens
 * the order check screen, and a paid result removes those rows and opens the orders screen.
 */
package com.zalsatix.mmm.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.entity.Cargo;
import com.zalsatix.mmm.utils.AQueryUtils;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.JsonUtils;
import com.zalsatix.mmm.utils.ProgressUtils;
import com.zalsatix.mmm.widget.CustomCounter;
import com.zalsatix.mmm.widget.SwipeListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
@SuppressLint("NewApi")
public class FragmentShoppingCart extends Fragment implements View.OnClickListener, HandlerUtilsListener{
	
	private ShoppingCartAdapter adapter;
	private HandlerUtils handlerUtils;
	private MyApplication myApplication;
	private AQueryUtils aQueryUtils;
	private List<Cargo> data;//数据源
	private TextView noCargos;//暂无购物车信息时显示
	private SwipeListView swipeListView;
	/**
	 * Shows the total formatted by dfFormat, followed by the user's discount times ten and 折.
	 */
	private TextView countPriceTextView;
	private Button makeOrders;
	private CheckBox allCheck;//全选
	private int checkedCount;//被选择项个数
	private double countPrice;//总计价钱
	private int delPosition;//删除的那一项的位置
	private boolean delIsChecked;//被删除的那一项是否是被勾选状态
	/**
	 * Rows ticked at the last make-orders press, in cart order; it is rebuilt on each press and
	 * read back in onActivityResult.
	 */
	private List<Cargo> list;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created before the adapter and passed to it, so the fragment and the adapter share one
		// list and every add or remove here is what the list shows.
		data = new ArrayList<Cargo>();
		myApplication = (MyApplication) getActivity().getApplication();
		handlerUtils = new HandlerUtils(this);
		aQueryUtils = new AQueryUtils(
				getActivity(), R.drawable.ic_launcher);
		View view = inflater.inflate(R.layout.fragment_shopping_cart,
				container,false);
		noCargos = (TextView) view.findViewById(R.id.shopping_cart_no_cargos);
		swipeListView = (SwipeListView) view.findViewById(R.id.shopping_cart_swipelistview);
		countPriceTextView = (TextView) view.findViewById(R.id.shopping_cart_cargo_price);
		makeOrders = (Button) view.findViewById(R.id.shopping_cart_make_orders);
		allCheck = (CheckBox) view.findViewById(R.id.all_check);
		makeOrders.setOnClickListener(this);
		// The swipe list's right-view width is handed over so getView can size each row's delete
		// panel to match it.
		adapter = new ShoppingCartAdapter(data, swipeListView.getRightViewWidth());
		swipeListView.setAdapter(adapter);
		
		allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@SuppressLint("UseSparseArrays")
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// A fresh map replaces the adapter's map. Positions 0..size-1 are keys when
				// everything is selected, and the empty map means nothing is selected.
				// checkedCount and the total follow it here, as rows off the screen are not bound.
				Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();
				if (isChecked) {
					for (int i = 0; i < data.size(); i++) {
						checkMap.put(i, true);
					}
					// With three rows, keys 0, 1 and 2 are put and the box reads 已选中3项.
					allCheck.setText("已选中"+ data.size() + "项");
					adapter.setCheckMap(checkMap);
				} else {//取消全选
					allCheck.setText("全选");
					adapter.setCheckMap(checkMap);
				}
				checkedCount = checkMap.size();
				countPrice = adapter.countPrice();
				countPriceTextView.setText(MyApplication.dfFormat(countPrice) + "(" + MyApplication.user.getDiscount()*10 + "折)");
				// Re-binding the visible rows makes their check boxes follow the new map; the row
				// listener that setChecked fires then finds the map already matching and leaves it
				// as it is.
				adapter.notifyDataSetChanged();
			}
		});
		// Runs after the adapter is set, so the reply can fill data and refresh a list that is
		// already attached.
		getShoppingCartList();
		return view;
	}

	/**
	 * 获取购物车中的数据
	 */
	private void getShoppingCartList() {
		ProgressUtils.showProgress(getActivity());
		// The network call runs on a pool thread, off the UI thread.
		myApplication.getPool().submit(new Runnable() {// 从线程池中取空闲线程执行该任务
					@Override
					public void run() {
						try {
							// Only page 1 with up to 100 items is requested. The code
							// REQUESTCODE_GET_SHOPPING_CART is matched against msg.arg1 in actionOne.
							new HttpUtils(handlerUtils).connectHttp("gwcList",
									new JSONObject().put("p", 1).put(
											"pagesize", 100).put("dianpu_id",
											MyApplication.store.getId()),
									MyApplication.REQUESTCODE_GET_SHOPPING_CART);
						} catch (JSONException e) {
							// On a JSONException the request is never sent, so no cart reply
							// reaches actionOne.
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.shopping_cart_make_orders:
			if (list == null) {
				list = new ArrayList<Cargo>();
			} else {
				list.clear();
			}
			// Walking positions in order keeps list in the same order as the cart.
			for (int i = 0; i < data.size(); i++) {
				Map<Integer, Boolean> map = adapter.getCheckMap();
				if (map.containsKey(i)) {
					list.add(data.get(i));
				}
			}
			// The empty-cart case is tested first, so an empty cart gets its own message rather
			// than the one asking for at least one tick.
			if (data.size() <= 0) {
				Toast.makeText(getActivity(), "您的购物车是空的，赶紧去选购吧！",
						Toast.LENGTH_SHORT).show();
			} else if (list.size() <= 0) {
				Toast.makeText(getActivity(), "请至少勾选一项", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(getActivity(),
						VerifyOrdersActivity.class);
				Bundle bundle = new Bundle();
				// list is an ArrayList, which is Serializable, but its Cargo elements must be
				// serializable too for the extras to be delivered.
				bundle.putSerializable("cargos", (Serializable) list);
				intent.putExtras(bundle);
				startActivityForResult(intent, MyApplication.VERIFY_ORDERS_REQUEST);
			}

			break;

		default:
			break;
		
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// VERIFY_ORDERS_REQUEST matches the request code passed to startActivityForResult. The removal uses
		// remove(Object), so each Cargo in list must match an element of data by equals.
		if (requestCode == MyApplication.VERIFY_ORDERS_REQUEST
				&& resultCode == MyApplication.VERIFY_ORDERS_RESULT) {//返回结算页面，付款成功
			for (Cargo cargo : list) {
				this.data.remove(cargo);
			}
			// The ordered rows are gone and their ticks with them: nothing is ticked now.
			adapter.setCheckMap(new HashMap<Integer, Boolean>());
			// If the box was ticked, this fires its listener, which sets an empty map and
			// recomputes. The lines after set the same values directly for the case where the box
			// was already unticked.
			allCheck.setChecked(false);
			allCheck.setText("全选");
			checkedCount = 0;
			countPrice = 0;
			countPriceTextView.setText("");
			adapter.notifyDataSetChanged();
			if (this.data.size() <= 0) {
				noCargos.setVisibility(View.VISIBLE);
			}else {
				noCargos.setVisibility(View.GONE);
			}
			// After a paid order the orders screen opens, showing goods orders.
			Intent intent = new Intent(getActivity(),OrdersActivity.class);
			intent.putExtra("for_what", MyApplication.ORDER_FOR_GOODS);
			startActivity(intent);
		}
	}
	
	/**
	 *ListView的删除功能Adapter适配器
	 */
	class ShoppingCartAdapter extends BaseAdapter {
		/**
		 * The fragment's own data list, not a copy.
		 */
		private List<Cargo> data;
		private int mRightWidth = 0;
		// 用于记录哪些项目小圆点打钩的情况
		private Map<Integer, Boolean> checkMap;

		/**
		 * Cached in the row's tag so findViewById runs only once per inflated row.
		 */
		class ViewHolder {
			LinearLayout item_left;
			RelativeLayout item_right;
			public CheckBox check;
			public ImageView pic;
			public TextView name;
			public TextView oPrice;
			public TextView dPrice;
			public CustomCounter counter;
			public ImageView vipDraw;
			TextView item_right_txt;
		}

		/**
		 * The map starts empty, so no row is ticked until the user or the select-all box ticks
		 * one.
		 */
		@SuppressLint("UseSparseArrays")
		public ShoppingCartAdapter(List<Cargo> data, int rightWidth) {
			this.data = data;
			checkMap = new HashMap<Integer, Boolean>();
			mRightWidth = rightWidth;
		}

		public Map<Integer, Boolean> getCheckMap() {
			return checkMap;
		}

		/**
		 * Only the reference is replaced. Row listeners read the checkMap field when they fire, so
		 * they act on the new map, but callers must refresh the list for the check boxes to show
		 * it.
		 */
		public void setCheckMap(Map<Integer, Boolean> checkMap) {
			this.checkMap = checkMap;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Cargo getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * 改变被勾选项的时候，改变总计价钱
		 * @return 被勾选项折扣价的总和
		 */
		private double countPrice() {
			// An empty map gives 0. Each key must be a valid index into data, or data.get throws.
			double price = 0;
			Set<Integer> keys = checkMap.keySet();
			Iterator<Integer> keyIterator = keys.iterator();
			while (keyIterator.hasNext()) {
				int position = keyIterator.next();
				Cargo cargo = data.get(position);
				// Example: if discount gives 10.0 for row 0 with num 2 and 5.0 for row 2 with num
				// 1, ticking both gives 25.0.
				price+=MyApplication.discount(cargo.getDiscountPrice())*cargo.getNum();
			}
			
			return price;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_shopping_cart, null);
				viewHolder.item_left = (LinearLayout) convertView
						.findViewById(R.id.item_left);
				viewHolder.item_right = (RelativeLayout) convertView
						.findViewById(R.id.item_right);

				viewHolder.check = (CheckBox) convertView
						.findViewById(R.id.item_shopping_cart_check);
				viewHolder.pic = (ImageView) convertView
						.findViewById(R.id.item_shopping_cart_pic);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.item_shopping_cart_name);
				viewHolder.oPrice = (TextView) convertView
						.findViewById(R.id.item_shopping_cart_original_price);
				viewHolder.dPrice = (TextView) convertView
						.findViewById(R.id.item_shopping_cart_discount_price);
				viewHolder.counter = (CustomCounter) convertView
						.findViewById(R.id.item_shopping_cart_counter);
				viewHolder.vipDraw = (ImageView) convertView.findViewById(R.id.item_shopping_cart_vip_draw);
				viewHolder.item_right_txt = (TextView) convertView.findViewById(R.id.item_right_txt);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind: the left panel fills the row and the right panel takes the width
			// the swipe list reported.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			viewHolder.item_left.setLayoutParams(lp1);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			viewHolder.item_right.setLayoutParams(lp2);

			final Cargo cargo = getItem(position);

			aQueryUtils.loadImageToWeight(aQueryUtils.getAqery(),
					viewHolder.pic, cargo.getPic_url());
			viewHolder.name.setText(cargo.getName());
			// The first price is the raw discount price; the second is discount() of it, the same
			// figure countPrice adds up.
			viewHolder.oPrice.setText("¥" + cargo.getDiscountPrice());
			viewHolder.dPrice.setText("¥" + MyApplication.discount(cargo.getDiscountPrice()));
			viewHolder.vipDraw.setBackgroundResource(MyApplication.user.getDrawId());
			viewHolder.counter.setCount(cargo.getNum());
			
			// This listener is set before the setChecked call below, so restoring a recycled row's
			// state runs it for this position. That is why map writes check containsKey first and
			// checkedCount is the number of ticks in checkMap.
			viewHolder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						if (!checkMap.containsKey(position)) {
							checkMap.put(position, isChecked);
						}
					} else {// 取消勾选
						if (checkMap.containsKey(position)) {
							checkMap.remove(position);
						}
					}
					checkedCount = checkMap.size();
					if (checkedCount == 0) {
						allCheck.setText("全选");
					} else {
						allCheck.setText("已选中" + checkedCount + "项");
					}
					countPrice = countPrice();
					// Clamped so a total never shows below zero.
					if (countPrice <= 0) {
						countPrice = 0;
					}
					countPriceTextView.setText(MyApplication.dfFormat(countPrice) + "(" + MyApplication.user.getDiscount()*10 + "折)");
				}
			});
			if (checkMap.containsKey(position)) {
				viewHolder.check.setChecked(true);
			} else {
				viewHolder.check.setChecked(false);
			}

			viewHolder.counter
					.setOnCountNumChangeListener(new CustomCounter.OnCountNumChangeListener() {

						@Override
						public void onCountChange(int btnId, int countNumAfterChange) {
							// The Cargo captured for this bind is the shared object in data, so
							// countPrice sees the new num. An unticked row is not in the map, so
							// changing its count leaves the total unchanged.
							cargo.setNum(countNumAfterChange);
							countPrice = countPrice();
							if (countPrice <= 0) {
								countPrice = 0;
							}
							countPriceTextView
							.setText(MyApplication.dfFormat(countPrice) + "(" + MyApplication.user.getDiscount()*10 + "折)");
						}
					});
			viewHolder.item_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The reply to the delete request arrives later in actionOne case
					// REQUESTCODE_DEL_CARGO_FROM_SHOPPING_CART, so the row and its checked state are
					// kept in fields until then. A later tap before that reply overwrites them.
					delIsChecked = viewHolder.check.isChecked();
					delPosition = position;
					delCargoFromShoppingCart();
				}
			});

			return convertView;
		}
	}

	/**
	 * 删除购物车的项目
	 */
	private void delCargoFromShoppingCart() {
		ProgressUtils.showProgress(getActivity());
		
		myApplication.getPool().submit(new Runnable() {// 从线程池中取空闲线程执行该任务
					@Override
					public void run() {
						try {
							// data.get(delPosition) is read on the pool thread when the task runs,
							// using whatever delPosition holds at that moment.
							new HttpUtils(handlerUtils).connectHttp("delGwc",
									new JSONObject().put("id",
											data.get(delPosition).getId()),
									MyApplication.REQUESTCODE_DEL_CARGO_FROM_SHOPPING_CART);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	@Override
	public void actionOne(Message msg) {
		// Replies that arrive after the fragment is detached are dropped here.
		if (getActivity() == null || msg == null) return;
		switch (msg.arg1) {
		case MyApplication.REQUESTCODE_GET_SHOPPING_CART:
			// addAll appends, and onCreateView makes a new empty list each time, so one load fills
			// it once.
			data.addAll(JsonUtils.getCargos(msg.obj.toString()));
			if (data.size() <= 0) {
				noCargos.setVisibility(View.VISIBLE);
			} else {
				noCargos.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			break;
		case MyApplication.REQUESTCODE_DEL_CARGO_FROM_SHOPPING_CART:
				Toast.makeText(getActivity(), JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
				// The row's amount is taken off only if it was ticked, and it is read before
				// data.remove below, while delPosition still points at that row.
				if (delIsChecked) {
					Cargo cargo = adapter.getItem(delPosition);
					countPrice-=MyApplication.discount(cargo.getDiscountPrice())*cargo.getNum();
					if (countPrice <= 0) {
						countPrice = 0;
					}
					countPriceTextView.setText(MyApplication.dfFormat(countPrice) + "(" + MyApplication.user.getDiscount()*10 + "折)");
				}
				// remove(int) removes by index, not by object.
				data.remove(delPosition);
				// The ticks are keyed by position: the rows below the deleted one move up a place.
				Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();
				for (Integer key : adapter.getCheckMap().keySet()) {
					if (key != delPosition) {
						// Example: ticks at 0, 2 and 3 with row 2 deleted give ticks at 0 and 2.
						checkMap.put(key > delPosition ? key - 1 : key, true);
					}
				}
				adapter.setCheckMap(checkMap);
				checkedCount = checkMap.size();
				allCheck.setText(checkedCount == 0 ? "全选" : "已选中" + checkedCount + "项");
				if (data.size() <= 0) {
					noCargos.setVisibility(View.VISIBLE);
				} else {
					noCargos.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void actionTwo(Message msg) {
		if (getActivity() == null || msg == null) return;
		switch (msg.arg1) {
		default:
			// Any request code routed here shows the error text parsed from the reply.
			Toast.makeText(getActivity(), JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void actionThree(Message msg) {
		if (getActivity() == null || msg == null) return;
		// Shows the connect_faild string whatever the request was.
		Toast.makeText(getActivity(), getString(R.string.connect_faild), Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public void actionDefault(Message msg) {
		if (getActivity() == null || msg == null) return;
		// Shows the connect_timeout string whatever the request was.
		Toast.makeText(getActivity(), getString(R.string.connect_timeout), Toast.LENGTH_SHORT).show();
		
	}
	
}
