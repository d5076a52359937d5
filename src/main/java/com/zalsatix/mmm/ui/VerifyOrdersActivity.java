/*
 * Shows an order confirmation screen for the cargo list passed in the starting intent, totals its
 * price, loads the default delivery address and sends the order to the server. Network calls run
 * on the application's thread pool through HttpUtils. Their replies return through handlerUtils to
 * the four action callbacks on the main thread, where msg.arg1 names the request that answered.
 * The address field is shared: the default-address reply or ChooseAddressActivity's result fills
 * it, and submitOrders reads it to build the order. After a successful order the screen sets
 * VERIFY_ORDERS_RESULT and closes.
 */
package com.zalsatix.mmm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.entity.Address;
import com.zalsatix.mmm.entity.Cargo;
import com.zalsatix.mmm.utils.AQueryUtils;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.JsonUtils;
import com.zalsatix.mmm.utils.ProgressUtils;
import com.zalsatix.mmm.widget.CustomTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class VerifyOrdersActivity extends Activity implements View.OnClickListener,
		HandlerUtilsListener {

	private CustomTitleBar titleBar;
	private TextView consignee;
	private TextView phone;
	private TextView addressTextView;
	private TextView countPrice;
	private LinearLayout cargosLayout;
	/**
	 * Cargo items copied from the "cargos" extra; each one supplies the id and num sent with the
	 * order.
	 */
	private List<Cargo> data;
	private AQueryUtils aQueryUtils;
	private MyApplication myApplication;
	/**
	 * Delivery address; it stays null until the default-address reply or a chosen address arrives.
	 */
	private Address address;
	/**
	 * Created in init on the main thread, so messages posted to this Handler are handled there.
	 */
	private HandlerUtils handlerUtils;
	/**
	 * Free-text note sent as "contents" with the order.
	 */
	private EditText message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_orders);
		init();
	}

	@SuppressLint("InlinedApi")
	private void init() {
		data = new ArrayList<>();
		// The starting intent must carry a serializable List<Cargo> under "cargos"; without extras
		// this line throws.
		data.addAll((List<Cargo>) getIntent().getExtras().getSerializable(
				"cargos"));
		aQueryUtils = new AQueryUtils(this, R.drawable.ic_launcher);
		myApplication = (MyApplication) getApplication();
		handlerUtils = new HandlerUtils(this);
		titleBar = (CustomTitleBar) findViewById(R.id.verify_orders_titlebar);
		consignee = (TextView) findViewById(R.id.verify_orders_consignee);
		phone = (TextView) findViewById(R.id.verify_orders_phone);
		addressTextView = (TextView) findViewById(R.id.verify_orders_address);
		cargosLayout = (LinearLayout) findViewById(R.id.verify_orders_cargo_list);
		countPrice = (TextView) findViewById(R.id.verify_orders_cargo_price);
		message=(EditText)findViewById(R.id.message);
		titleBar.setTitleName("确认订单");
		titleBar.setLeftBtnOnClickListener(this);
		double prices=0;
		for(Cargo cargo:data){
			// Each cargo gets one row view followed by a gray divider image, so cargosLayout
			// alternates row and divider.
			@SuppressWarnings("static-access")
			View view=getLayoutInflater().inflate(R.layout.item_verify_orders_cargo_list, null);
			ImageView pic=(ImageView) view.findViewById(R.id.item_verify_orders_pic);
			TextView name=(TextView) view.findViewById(R.id.item_verify_orders_name);
			TextView price=(TextView) view.findViewById(R.id.item_verify_orders_price);
			TextView num=(TextView) view.findViewById(R.id.item_verify_orders_num);
			aQueryUtils.loadImageToWeight(aQueryUtils.getAqery(), pic, cargo.getPic_url());
			name.setText(cargo.getName());
			price.setText("¥"+MyApplication.discount(cargo.getDiscountPrice()));
			num.setText("x"+cargo.getNum());
			cargosLayout.addView(view);
			ImageView iv=new ImageView(this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setBackgroundResource(R.drawable.gray_parting_line);
			cargosLayout.addView(iv);
			// The total adds, for each item, the same unit value shown in its row times its
			// quantity; for example, units of 12.5 x2 and 5 x1 give 30.
			prices+=MyApplication.discount(cargo.getDiscountPrice())*cargo.getNum();
		}
		// The suffix shows the user's discount times ten, so a discount of 0.8 reads as 8.0 before
		// 折.
		countPrice.setText("¥"+MyApplication.dfFormat(prices)+"("+MyApplication.user.getDiscount()*10+"折)");
		// Starts the default-address request only after the list is built; its reply fills the
		// header through actionOne or sets the placeholder through actionTwo.
		getAddress();
	}

	private void getAddress() {
		myApplication.getPool().submit(new Runnable() {
			@Override
			public void run() {
				HttpUtils httpUtils = new HttpUtils(handlerUtils);
				httpUtils.connectHttp("addressMorenInfo", new JSONObject(), MyApplication.REQUESTCODE_GET_DEFAULT_ADDRESS);
			}
		});
	}

	/**
	 * Opens the address chooser, submits the order, or closes on the title bar's left button; a
	 * chosen address comes back through onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_address:
			Intent intent = new Intent(this, ChooseAddressActivity.class);
			intent.putExtra("for_what", MyApplication.CHOOSE_ADDRESS_REQUEST);
			startActivityForResult(intent, MyApplication.CHOOSE_ADDRESS_REQUEST);
			break;
		case R.id.verify_orders_submit_orders:
			// 提交订单到服务器
			submitOrders();
			break;
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Joins the province, city and area names and the street address with no separator; address
	 * and its area must be non-null.
	 */
	private void initAddress() {
		consignee.setText(address.getName());
		phone.setText(address.getPhone());
		addressTextView.setText(address.getArea().getProvinceString()
				+ address.getArea().getCityString()
				+ address.getArea().getAreaString() + address.getAddress());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the address chooser's request with CHOOSE_ADDRESS_RESULT is read; any other result
		// leaves the current address unchanged.
		if (requestCode == MyApplication.CHOOSE_ADDRESS_REQUEST && resultCode == MyApplication.CHOOSE_ADDRESS_RESULT) {
			address = (Address) data.getExtras().get("address");
			initAddress();
		}
	}

	/**
	 * Success replies; msg.obj holds the response text, which JsonUtils parses according to the
	 * request that msg.arg1 names.
	 */
	@Override
	public void actionOne(Message msg) {
		switch (msg.arg1) {
		case MyApplication.REQUESTCODE_MAKE_ORDERS:// 提交订单成功
			Toast.makeText(this,
					JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
			// The caller receives VERIFY_ORDERS_RESULT as this screen's result code before it
			// closes.
			setResult(MyApplication.VERIFY_ORDERS_RESULT);
			finish();
			break;
		case MyApplication.REQUESTCODE_GET_DEFAULT_ADDRESS:// 得到默认收货地址
			address=JsonUtils.getDefaultAddress(msg.obj.toString());
			initAddress();
			break;
		}
	}

	@Override
	public void actionTwo(Message msg) {
		// A failed default-address lookup writes the placeholder text that submitOrders checks
		// before sending; other server errors show the server's message.
		if (msg.arg1 == MyApplication.REQUESTCODE_GET_DEFAULT_ADDRESS) {
			consignee.setText("点击添加收货地址");
		}else {
			Toast.makeText(this,
					JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Connection failure shows a generic message and ignores msg.
	 */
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

	/**
	 * Shows the progress spinner first; HandlerUtils dismisses it when a reply arrives, and the
	 * empty-address branch dismisses it here.
	 */
	private void submitOrders() {
		ProgressUtils.showProgress(this);
		// 判断地址是否为空
		if (consignee.getText().equals("点击添加收货地址")) {
			Toast.makeText(this, "请添加收货地址", Toast.LENGTH_SHORT).show();
			ProgressUtils.stopProgress();
			return;
		}
		// The JSON is built and sent on a pool thread, which reads data, address and the note's
		// text there.
		myApplication.getPool().submit(new Runnable() {
			@SuppressWarnings({ "unused", "unchecked" })
			@Override
			public void run() {
				try {
					JSONArray ids = new JSONArray();
					for(int i=0;i<data.size();i++){
						Cargo cargo=data.get(i);
						JSONObject cargoJson=new JSONObject();
						// Ids and quantities are sent as strings: a cargo with id 7 and num 2
						// becomes {"id":"7","num":"2"}.
						cargoJson.put("id", cargo.getId()+"");
						cargoJson.put("num", cargo.getNum()+"");
						ids.put(cargoJson);
					}
					
					// Recipient fields come from address and the shop id from MyApplication.store,
					// and "id" is the address's own id.
					JSONObject obj = new JSONObject()
					.put("ids", ids)
							.put("dianpu_id", MyApplication.store.getId())
							.put("name", address.getName())
							.put("phone", address.getPhone())
							.put("address", address.getAddress())
							.put("province", address.getArea().getProvinceId())
							.put("city", address.getArea().getCityId())
							.put("area", address.getArea().getAreaId())
							.put("id", address.getId())
							.put("contents", message.getText().toString());
					
					HttpUtils httpUtils = new HttpUtils(handlerUtils);
					// The reply arrives as REQUESTCODE_MAKE_ORDERS in actionOne or actionTwo.
					httpUtils.connectHttp("createOrders", obj, MyApplication.REQUESTCODE_MAKE_ORDERS);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
