/*
 * Lists the store's product categories and opens the cargo list filtered by the category the user
 * taps. onCreateView builds the views and a fresh, empty data list shared with ClassifyAdapter,
 * and then getClassify queues a "spflList" request on the application's pool. The reply reaches
 * actionOne, which appends the parsed categories to that shared list and refreshes the adapter,
 * while the other callbacks only show an error toast. Each row shows a drawable looked up by name
 * from the category's file_url, the category title, and its sub-category titles on one line.
 */
package com.zalsatix.mmm.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.entity.Classify;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.JsonUtils;
import com.zalsatix.mmm.utils.ProgressUtils;
import com.zalsatix.mmm.utils.SearchCargoHelper;
import com.zalsatix.mmm.widget.CustomTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FragmentClassify extends Fragment implements HandlerUtilsListener {

	private ListView classifyListview;
	private CustomTitleBar titleBar;
	private ClassifyAdapter adapter;

	private MyApplication myApplication;
	private HandlerUtils handlerUtils;
	private List<Classify> data;
	/**
	 * One helper instance is reused for every tap, and only its fl_id is set before it goes into
	 * the intent extras.
	 */
	private SearchCargoHelper searchCargoHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myApplication = (MyApplication) getActivity().getApplication();
		handlerUtils = new HandlerUtils(this);
		searchCargoHelper = new SearchCargoHelper();
		// Recreated with each new view, so the append in actionOne starts from an empty list after
		// the view is rebuilt.
		data = new ArrayList<Classify>();
		View view = inflater.inflate(R.layout.fragment_classify, container, false);

		classifyListview = (ListView) view.findViewById(R.id.classify_listview);
		titleBar = (CustomTitleBar) view.findViewById(R.id.classify_titlebar);
		titleBar.setTitleName("全部商品分类");
		titleBar.setLeftBtnVisibility(View.GONE);

		adapter = new ClassifyAdapter(data);
		classifyListview.setAdapter(adapter);
		classifyListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition returns the adapter's getItem result, the Classify shown in
				// the tapped row.
				Classify c = (Classify) parent.getItemAtPosition(position);
				searchCargoHelper.setFl_id(c.getId());
				Intent intent = new Intent(getActivity(),
						CargoListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("searchHelper", searchCargoHelper);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		getClassify();
		return view;
	}

	private void getClassify() {
		ProgressUtils.showProgress(getActivity());
		myApplication.getPool().submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Categories are fetched for MyApplication.store's id, with reply code
					// REQUESTCODE_GET_CLASSIFY.
					new HttpUtils(handlerUtils).connectHttp("spflList",
							new JSONObject().put("dianpu_id", MyApplication.store.getId()),
							MyApplication.REQUESTCODE_GET_CLASSIFY);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void actionOne(Message msg) {
		// A reply can arrive after the fragment is detached, when getActivity() returns null, and
		// it is then dropped.
		if (getActivity() == null || msg == null)
			return;
		// Appends without clearing. The list is empty here because onCreateView made a fresh one
		// and sent a single request.
		data.addAll(JsonUtils.getClassifies(msg.obj.toString()));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void actionTwo(Message msg) {
		if (getActivity() == null || msg == null)
			return;
		Toast.makeText(getActivity(),
				JsonUtils.getRetErr(msg.obj.toString()),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void actionThree(Message msg) {
		if (getActivity() == null || msg == null)
			return;
		Toast.makeText(getActivity(), getString(R.string.connect_faild),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void actionDefault(Message msg) {
		if (getActivity() == null || msg == null)
			return;
		Toast.makeText(getActivity(), getString(R.string.connect_timeout),
				Toast.LENGTH_SHORT).show();
	}

	class ClassifyAdapter extends BaseAdapter {
		/**
		 * The same list instance as the fragment's data, so rows appended in actionOne appear
		 * after notifyDataSetChanged.
		 */
		private List<Classify> data;

		public ClassifyAdapter(List<Classify> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Classify getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, since the rows carry no stable id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when none is recycled, and its child views are
			// cached in a ViewHolder kept as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_classify_list, null);
				holder.pic = (ImageView) convertView
						.findViewById(R.id.item_classify_list_pic);
				holder.big = (TextView) convertView
						.findViewById(R.id.item_classify_list_big);
				holder.small = (TextView) convertView
						.findViewById(R.id.item_classify_list_small);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Classify c = getItem(position);

			// icon drawables are named "_" + file name without ".png"
			String index = c.getFile_url().replace(".png", "");
			Log.e("getView", "index  = " + index);
			// getIdentifier looks in the "com.zalsatix.mmm" package and returns 0 when no drawable
			// has that name.
			int id = getResources().getIdentifier("_" + index, "drawable",
					"com.zalsatix.mmm");
			holder.pic.setImageResource(id);
			holder.big.setText(c.getTitle());
			// Sub-category titles are joined with two spaces. The row's text is emptied first, so
			// a reused row drops its old titles even when the list has no entries.
			holder.small.setText("");
			// Titles A, B and C produce "A  B  C": the first one is set and each later one is
			// appended after two spaces.
			for (int i = 0; i < c.getSmallClassifies().size(); i++) {
				Classify smallClassify = c.getSmallClassifies().get(i);
				if (i == 0) {
					holder.small.setText(smallClassify.getTitle());
				} else {
					holder.small.append("  " + smallClassify.getTitle());
				}
			}

			return convertView;
		}

		class ViewHolder {
			public ImageView pic;
			public TextView big;
			public TextView small;
		}

	}
}
