/*
 * Lets the user step down from province to city to area using lists fetched from the server, then
 * returns either an Area holding all three ids and names or, in city mode, only a city name. Each
 * level is requested through getAreaList on the application's pool. The reply comes back through
 * HandlerUtils to actionOne, which caches the list for its level, sets whichList and refills the
 * shared data list that the adapter shows. whichList decides what a tap does, whether rows show an
 * arrow and what back does. In city mode ("is_for_city"), a current-position row is also shown,
 * filled from the city passed in or from a Baidu location fix.
 */
package com.zalsatix.mmm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.entity.Area;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.JsonUtils;
import com.zalsatix.mmm.utils.LocationUtils;
import com.zalsatix.mmm.utils.ProgressUtils;
import com.zalsatix.mmm.widget.CustomTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAreaActivity extends Activity implements
		HandlerUtilsListener, View.OnClickListener, BDLocationListener {

	private CustomTitleBar titleBar;
	private ListView listView;
	private TextView currPosition;
	private TextView currPositionTitle;

	private MyApplication myApplication;
	private HandlerUtils handlerUtils;
	/**
	 * The displayed list, shared by reference with AreaAdapter and refilled in place from one of
	 * the three cached level lists.
	 */
	private List<HashMap<String, String>> data;
	private AreaAdapter adapter;
	private Area area;

	/**
	 * The last list fetched for each level, kept so that back can restore that level without a new
	 * request; each stays null until its level has loaded.
	 */
	private List<HashMap<String, String>> provinceList;
	private List<HashMap<String, String>> cityList;
	private List<HashMap<String, String>> areaList;

	private final int PROVINCE = 0;
	private final int CITY = 1;
	private final int AREA = 2;

	/**
	 * The level currently shown. It changes only when a level's list is actually displayed, so
	 * while a request is pending it still names the previous level.
	 */
	private int whichList = PROVINCE;
	private boolean isForCity;
	/**
	 * Whether a tap on the current-position text returns it; false while locating or when the fix
	 * had no city.
	 */
	private boolean isClickble;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_area);
		init();
	}

	private void init() {
		myApplication = (MyApplication) getApplication();
		handlerUtils = new HandlerUtils(this);
		data = new ArrayList<HashMap<String, String>>();
		area = new Area();
		currPosition = (TextView) findViewById(R.id.choose_area_curr_position);
		currPositionTitle = (TextView) findViewById(R.id.choose_area_curr_position_title);
		isForCity = getIntent().getBooleanExtra("is_for_city", false);
		if (isForCity) {
			currPosition.setVisibility(View.VISIBLE);
			currPositionTitle.setVisibility(View.VISIBLE);
			String city = getIntent().getStringExtra("city");
			// An empty string counts as no city, the same as a missing extra.
			if (city != null && !"".equals(city)) {
				currPosition.setText(city);
				isClickble = true;
			} else {
				// no city passed in, locate the device first
				isClickble = false;
				currPosition.setText("正在定位...");
				// The listener is registered before the request so that the fix reaches
				// onReceiveLocation.
				LocationUtils.setLocationListener(this);
				LocationUtils.requestLocation();
			}
			currPosition.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isClickble) {
						Intent intent = new Intent();
						intent.putExtra("city", currPosition.getText()
								.toString());
						setResult(MyApplication.YOUR_POSITION_RESULT, intent);
						finish();
					}
				}
			});
		} else {
			currPosition.setVisibility(View.GONE);
			currPositionTitle.setVisibility(View.GONE);
		}

		titleBar = (CustomTitleBar) findViewById(R.id.choose_area_titlebar);
		listView = (ListView) findViewById(R.id.choose_area_listview);
		titleBar.setTitleName("省份列表");
		titleBar.setLeftBtnOnClickListener(this);
		adapter = new AreaAdapter(data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> item = (HashMap<String, String>) parent
						.getItemAtPosition(position);
				// Rows are maps built by JsonUtils.getAreaList; "id" must parse as an integer,
				// otherwise parseInt throws NumberFormatException.
				int itemId = Integer.parseInt(item.get("id"));
				String title = item.get("title");
				// A province tap stores its id and name and then requests its cities; the list on
				// screen changes only when the reply arrives.
				if (whichList == PROVINCE) {
					area.setProvinceId(itemId);
					area.setProvinceString(title);
					getAreaList("cityList", itemId, MyApplication.REQUESTCODE_GET_CITY_LIST);
				} else if (whichList == CITY) {
					// In city mode the choice ends at the city level and returns only the name as
					// "city" with YOUR_POSITION_RESULT, the same result a tap on the current
					// position gives.
					if (isForCity) {
						Intent intent = new Intent();
						intent.putExtra("city", title);
						setResult(MyApplication.YOUR_POSITION_RESULT, intent);
						finish();
					} else {
						area.setCityId(itemId);
						area.setCityString(title);
						getAreaList("areaList", itemId, MyApplication.REQUESTCODE_GET_AREA_LIST);
					}
				} else {
					// At the area level the Area is complete and is returned as "area" with
					// CHOOSE_IN_AREA_RESULT.
					area.setAreaId(itemId);
					area.setAreaString(title);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("area", area);
					intent.putExtras(bundle);
					setResult(MyApplication.CHOOSE_IN_AREA_RESULT, intent);
					finish();
				}
			}
		});
		getAreaList("provinceList", 0, MyApplication.REQUESTCODE_GET_PROVINCE_LIST);
	}

	/**
	 * Posts a request to the named endpoint with pid sent as a string, so pid 5 goes out as
	 * {"pid":"5"}; requestCode comes back in msg.arg1, telling actionOne which level the reply is
	 * for.
	 */
	private void getAreaList(final String connector, final int pid,
			final int requestCode) {
		ProgressUtils.showProgress(this);
		myApplication.getPool().submit(new Runnable() {
			@Override
			public void run() {
				try {
					HttpUtils httpUtils = new HttpUtils(handlerUtils);
					httpUtils.connectHttp(
							connector,
							new JSONObject().put("pid",
									String.valueOf(pid)), requestCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void actionOne(Message msg) {
		// The list is cleared for every reply before the matching level refills it, so a reply
		// with an unmatched code leaves it empty.
		data.clear();
		switch (msg.arg1) {
		case MyApplication.REQUESTCODE_GET_PROVINCE_LIST:
			provinceList = JsonUtils.getAreaList(msg.obj
					.toString());
			whichList = PROVINCE;
			data.addAll(provinceList);
			titleBar.setTitleName("省份列表");
			break;
		case MyApplication.REQUESTCODE_GET_CITY_LIST:
			cityList = JsonUtils.getAreaList(msg.obj
					.toString());
			whichList = CITY;
			data.addAll(cityList);
			titleBar.setTitleName("城市列表");
			break;
		case MyApplication.REQUESTCODE_GET_AREA_LIST:
			areaList = JsonUtils.getAreaList(msg.obj
					.toString());
			whichList = AREA;
			data.addAll(areaList);
			titleBar.setTitleName("区域列表");
			break;

		default:
			break;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void actionTwo(Message msg) {
		Toast.makeText(this,
				JsonUtils.getRetErr(msg.obj.toString()),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void actionThree(Message msg) {
		Toast.makeText(this, getString(R.string.connect_faild),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void actionDefault(Message msg) {
		Toast.makeText(this, getString(R.string.connect_timeout),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		clickBackButton();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isCatch = true;
		// A back press with repeat count 0 steps up one level instead of closing the screen;
		// repeats and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			clickBackButton();
		} else {
			isCatch = super.onKeyDown(keyCode, event);
		}
		return isCatch;
	}

	// back steps up one level: area -> city -> province -> close
	private void clickBackButton() {
		switch (whichList) {
		case PROVINCE:
			finish();
			break;
		case CITY:
			// When a level's cache is null it is fetched again and whichList changes only on the
			// reply; otherwise the cached list appears at once.
			if (provinceList == null) {
				getAreaList("provinceList", 0, MyApplication.REQUESTCODE_GET_PROVINCE_LIST);
			} else {
				data.clear();
				data.addAll(provinceList);
				adapter.notifyDataSetChanged();
				whichList = PROVINCE;
				titleBar.setTitleName("省份列表");
			}
			break;
		case AREA:
			if (cityList == null) {
				// Cities are fetched again for the province id stored in area.
				getAreaList("cityList", area.getProvinceId(), MyApplication.REQUESTCODE_GET_CITY_LIST);
			} else {
				data.clear();
				data.addAll(cityList);
				adapter.notifyDataSetChanged();
				whichList = CITY;
				titleBar.setTitleName("城市列表");
			}
			break;
		}
	}

	/**
	 * Shows each map's "title", with an arrow on rows whose tap loads a further level.
	 */
	class AreaAdapter extends BaseAdapter {

		private List<HashMap<String, String>> data;

		public AreaAdapter(List<HashMap<String, String>> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_choose_area_list, null);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.item_choose_area_list_title);
				viewHolder.arrow = (ImageView) convertView
						.findViewById(R.id.item_choose_area_list_arrow);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> item = getItem(position);
			viewHolder.title.setText(item.get("title"));
			// no arrow on the last selectable level
			viewHolder.arrow.setVisibility((whichList == AREA)
					|| (whichList == CITY && isForCity) ? View.GONE
					: View.VISIBLE);
			return convertView;
		}

		class ViewHolder {
			TextView title;
			ImageView arrow;
		}
	}

	/**
	 * Stores the location application-wide and enables tapping the shown city, when it has one.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// The fix is stored in MyApplication.bdLocation for use elsewhere, and its city text
		// replaces the locating message even when it is empty.
		MyApplication.bdLocation = location;
		currPosition.setText(location.getCity());
		isClickble = location.getCity() != null && !"".equals(location.getCity());
	}
}
