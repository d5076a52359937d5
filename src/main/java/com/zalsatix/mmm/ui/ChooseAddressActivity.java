/*
 * Shows the user's delivery addresses in a swipeable list and, depending on the "for_what" extra,
 * either returns a tapped address to the caller or opens it for editing. The list is fetched on
 * the application's pool through HttpUtils, and the reply comes back through HandlerUtils to the
 * actionOne to actionDefault callbacks, which update the list. The data list belongs to the
 * activity and is handed by reference to the adapter, so every change is followed by
 * notifyDataSetChanged. Deleting relies on a row's delete area setting delPosition before
 * delAddress runs, and the success reply removes the row at that same index.
 */
package com.zalsatix.mmm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.entity.Address;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.JsonUtils;
import com.zalsatix.mmm.utils.ProgressUtils;
import com.zalsatix.mmm.widget.CustomTitleBar;
import com.zalsatix.mmm.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAddressActivity extends Activity implements
		View.OnClickListener, HandlerUtilsListener {

	private CustomTitleBar titleBar;
	private SwipeListView listView;

	private MyApplication myApplication;
	private HandlerUtils handlerUtils;
	/**
	 * Shared with AddressAdapter by reference and refilled in place with clear and addAll rather
	 * than replaced, so the adapter always sees the current contents.
	 */
	private List<Address> data;
	private AddressAdapter adapter;

	/**
	 * Index of the row whose delete area was tapped last; it is read both when the delete request
	 * is built and when the success reply removes the row.
	 */
	private int delPosition;
	/**
	 * Request mode from the caller's "for_what" extra, 0 when the extra is absent; it is compared
	 * with MyApplication's request constants to choose the title, what a tap does and the
	 * highlighting.
	 */
	private int forWhat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_address);
		init();
	}

	private void init() {
		myApplication = (MyApplication) getApplication();
		handlerUtils = new HandlerUtils(this);
		data = new ArrayList<Address>();
		forWhat = getIntent().getIntExtra("for_what", 0);

		titleBar = (CustomTitleBar) findViewById(R.id.choose_address_titlebar);
		listView = (SwipeListView) findViewById(R.id.choose_address_listview);

		// 12: opened for managing addresses rather than choosing one
		if (forWhat == MyApplication.ADDRESS_ADMINISTRATION_REQUEST) {
			titleBar.setTitleName("收货地址管理");
		} else {
			titleBar.setTitleName("选择收货地址");
		}
		titleBar.setLeftBtnOnClickListener(this);
		titleBar.setRightBtnBackGround(R.drawable.add_address);
		titleBar.setRigthBtnVisibility(View.VISIBLE);
		titleBar.setRightBtnOnClickListener(this);
		// The swipe list's right view width becomes the pixel width of every row's right part in
		// getView.
		adapter = new AddressAdapter(data, listView.getRightViewWidth());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Address address = (Address) parent.getItemAtPosition(position);
				// In any mode except administration, a tap highlights the row, returns the Address
				// as the "address" extra with CHOOSE_ADDRESS_RESULT and closes; in administration
				// mode it opens CreateAddressActivity in alter mode instead.
				if (forWhat != MyApplication.ADDRESS_ADMINISTRATION_REQUEST) {
					View itemLayout = view.findViewById(R.id.item_layout);
					for (int i = 0; i < parent.getCount(); i++) {
						if (position != i) {
							itemLayout.setBackgroundColor(getResources()
									.getColor(android.R.color.white));
						}
					}
					itemLayout.setBackgroundColor(getResources().getColor(
							R.color.verify_orders_address_background));
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("address", address);
					intent.putExtras(bundle);
					setResult(MyApplication.CHOOSE_ADDRESS_RESULT, intent);
					finish();
				} else {
					Intent intent = new Intent(ChooseAddressActivity.this,
							CreateAddressActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("address", address);
					intent.putExtras(bundle);
					intent.putExtra("for_what", MyApplication.ALTER_ADDRESS_REQUEST);
					// The result returns to onActivityResult, which reloads the whole list on
					// ALTER_ADDRESS_RESULT.
					startActivityForResult(intent, MyApplication.ALTER_ADDRESS_REQUEST);
				}
			}
		});
		// Loading starts only after the adapter is attached, so the reply refills the list that is
		// already on screen.
		getAddress();
	}

	/**
	 * Shows the progress indicator and posts an addressList request with an empty JSON body to the
	 * pool; the reply arrives tagged with REQUESTCODE_GET_ADDRESS_LIST.
	 */
	private void getAddress() {
		ProgressUtils.showProgress(this);
		myApplication.getPool().submit(new Runnable() {
			@Override
			public void run() {
				HttpUtils utils = new HttpUtils(handlerUtils);
				utils.connectHttp("addressList", new JSONObject(), MyApplication.REQUESTCODE_GET_ADDRESS_LIST);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			Intent intent = new Intent(ChooseAddressActivity.this,
					CreateAddressActivity.class);
			intent.putExtra("for_what", MyApplication.CREATE_ADDRESS_REQUEST);
			// A newly created address is appended locally in onActivityResult, with no reload from
			// the server.
			startActivityForResult(intent, MyApplication.CREATE_ADDRESS_REQUEST);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends deleteAddress with the id of the row at delPosition, read on the pool thread when the
	 * task runs; if put throws JSONException, only the stack trace is printed and connectHttp is
	 * never called.
	 */
	private void delAddress() {
		ProgressUtils.showProgress(this);
		myApplication.getPool().submit(new Runnable() {
			@Override
			public void run() {
				try {
					HttpUtils utils = new HttpUtils(handlerUtils);
					utils.connectHttp("deleteAddress",
							new JSONObject().put(
									"id",
									data.get(delPosition).getId()),
							MyApplication.REQUESTCODE_DEL_ADDRESS);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Binds Address entries to swipeable rows: a left part filling the row with the contact
	 * details, and a right part of fixed width that starts a delete.
	 */
	class AddressAdapter extends BaseAdapter {

		private List<Address> data;
		private int mRightWidth = 0;

		public AddressAdapter(List<Address> data, int rightWidth) {
			this.data = data;
			mRightWidth = rightWidth;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Address getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled, so the holder is created once per inflated view and then taken
			// from the tag; every field set below must be set again on each bind.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_choose_address_list, null);
				viewHolder.item_left = (LinearLayout) convertView
						.findViewById(R.id.item_left);
				viewHolder.item_right = (RelativeLayout) convertView
						.findViewById(R.id.item_right);
				viewHolder.consignee = (TextView) convertView
						.findViewById(R.id.choose_address_consignee);
				viewHolder.phone = (TextView) convertView
						.findViewById(R.id.choose_address_phone);
				viewHolder.addressTextView = (TextView) convertView
						.findViewById(R.id.choose_address_address);
				viewHolder.item_right_txt = (TextView) convertView
						.findViewById(R.id.item_right_txt);
				viewHolder.itemLayout = convertView
						.findViewById(R.id.item_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// the right part is the swipe-to-reveal delete area
			LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			viewHolder.item_left.setLayoutParams(leftParams);
			LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(mRightWidth,
					LinearLayout.LayoutParams.FILL_PARENT);
			viewHolder.item_right.setLayoutParams(rightParams);
			Address address = getItem(position);
			viewHolder.consignee.setText(address.getName());
			viewHolder.phone.setText(address.getPhone());
			// Province, city and area names and the street line are joined with no separator; for
			// example, "A", "B", "C" and street "D" show as "ABCD".
			viewHolder.addressTextView.setText(address.getArea()
					.getProvinceString()
					+ address.getArea().getCityString()
					+ address.getArea().getAreaString() + address.getAddress());
			// A new listener is set on every bind so that it captures this row's current position;
			// a tap stores that position in delPosition and starts the delete request.
			viewHolder.item_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delPosition = position;
					delAddress();
				}
			});
			// The default address is highlighted only in mode 4; a reused row loses an earlier
			// highlight.
			if (address.isMoren() && forWhat == MyApplication.CHOOSE_ADDRESS_REQUEST) {
				viewHolder.itemLayout.setBackgroundColor(getResources()
						.getColor(R.color.verify_orders_address_background));
			} else {
				viewHolder.itemLayout.setBackgroundColor(getResources()
						.getColor(android.R.color.white));
			}
			return convertView;
		}

		class ViewHolder {
			TextView consignee;
			TextView phone;
			TextView addressTextView;
			TextView item_right_txt;
			LinearLayout item_left;
			RelativeLayout item_right;
			View itemLayout;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MyApplication.CREATE_ADDRESS_REQUEST
				&& resultCode == MyApplication.CREATE_ADDRESS_RESULT) {
			// Here data is the result Intent, while this.data is the list; the created Address is
			// read from its "address" extra.
			Address address = (Address) data.getExtras().get("address");
			this.data.add(address);
			adapter.notifyDataSetChanged();
		} else if (requestCode == MyApplication.ALTER_ADDRESS_REQUEST
				&& resultCode == MyApplication.ALTER_ADDRESS_RESULT) {
			getAddress();
		}
	}

	@Override
	public void actionOne(Message msg) {
		// msg.arg1 holds the request code passed to connectHttp, which tells which request this
		// reply belongs to.
		switch (msg.arg1) {
		case MyApplication.REQUESTCODE_DEL_ADDRESS:
			// The row is removed locally only after the reply, at the index saved when its delete
			// area was tapped; the toast shows the text JsonUtils.getRetErr takes from the reply.
			this.data.remove(delPosition);
			adapter.notifyDataSetChanged();
			Toast.makeText(this,
					JsonUtils.getRetErr(msg.obj.toString()),
					Toast.LENGTH_SHORT).show();
			break;
		case MyApplication.REQUESTCODE_GET_ADDRESS_LIST:
			// Clearing before addAll means every load, including the reload after an edit,
			// replaces the whole list.
			this.data.clear();
			this.data.addAll(JsonUtils.getAddressList(msg.obj
					.toString()));
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void actionTwo(Message msg) {
		// Shows the error text getRetErr takes from the reply for any request; the list is left
		// unchanged.
		Toast.makeText(this,
				JsonUtils.getRetErr(msg.obj.toString()),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void actionThree(Message msg) {
		// Connection failure and timeout only show a toast, and the list keeps its current
		// contents.
		Toast.makeText(this, getString(R.string.connect_faild),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void actionDefault(Message msg) {
		Toast.makeText(this, getString(R.string.connect_timeout),
				Toast.LENGTH_SHORT).show();
	}

}
