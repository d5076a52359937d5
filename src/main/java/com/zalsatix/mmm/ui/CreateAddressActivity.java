/*
 * Shows a form to create a new delivery address or edit an existing one, chosen by the "for_what"
 * int extra. In edit mode the fields are filled from a Serializable Address extra, and that
 * object, with its id and area, is reused. The area is picked in ChooseAreaActivity and comes back
 * through onActivityResult. saveAddress checks the four inputs and copies them into address, then
 * submitAddress posts it on the application pool to "setAddress" or "addAddress". A successful
 * reply reaches actionOne through HandlerUtils, which sets a result for the caller and closes the
 * screen.
 */
package com.zalsatix.mmm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.entity.Address;
import com.zalsatix.mmm.entity.Area;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.JsonUtils;
import com.zalsatix.mmm.utils.ProgressUtils;
import com.zalsatix.mmm.widget.CustomEditText;
import com.zalsatix.mmm.widget.CustomTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或修改地址
 * 
 */
public class CreateAddressActivity extends Activity implements View.OnClickListener, HandlerUtilsListener {

	private MyApplication myApplication;

	private CustomTitleBar titleBar; 		//标题栏
	private CustomEditText nameEditText; 	//收货人姓名
	private CustomEditText phoneEditText; 	//收货人电话
	private Button inArea; 					//所在区域
	private Button saveAddr; 				//保存地址
	private EditText addrDetails; 			//详细地址
	
	/**
	 * Compared only with ALTER_ADDRESS_REQUEST; any other value, including the default 0 when the
	 * extra is absent, means create.
	 */
	private int forWhat;						//标记新建还是修改
	/**
	 * In edit mode this is replaced by the passed object, so its id is available for the
	 * "setAddress" body.
	 */
	private Address address; 						//新建的地址
	/**
	 * Starts as an empty Area and is replaced by the chosen or existing area; saveAddress copies
	 * it into address.
	 */
	private Area area;						//区域数据
	private HandlerUtils handlerUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_address);
		init();
	}

	private void init() {
		myApplication = (MyApplication) getApplication();
		handlerUtils = new HandlerUtils(this);
		address = new Address();
		area = new Area();
		forWhat = getIntent().getIntExtra("for_what", 0);

		titleBar = (CustomTitleBar) findViewById(R.id.create_address_titlebar);
		nameEditText = (CustomEditText) findViewById(R.id.create_address_name);
		phoneEditText = (CustomEditText) findViewById(R.id.create_address_phone);
		inArea = (Button) findViewById(R.id.create_address_in_area);
		saveAddr = (Button) findViewById(R.id.create_address_save);
		addrDetails = (EditText) findViewById(R.id.create_address_details);
		nameEditText.setEditHint("收货人姓名");
		phoneEditText.setEditHint("手机号码");
		
		//如果是修改地址
		if(forWhat==MyApplication.ALTER_ADDRESS_REQUEST){
			titleBar.setTitleName("修改收货地址");
			// Edit mode requires a non-null "address" extra whose getArea is non-null, since both
			// are used directly below.
			address = (Address) getIntent().getExtras().get("address");
			nameEditText.setEditContent(address.getName());
			phoneEditText.setEditContent(address.getPhone());
			// Setting the label also moves the button text away from the placeholder, so the area
			// check in saveAddress passes without picking again.
			inArea.setText(address.getArea().getProvinceString()+address.getArea().getCityString()+address.getArea().getAreaString());
			addrDetails.setText(address.getAddress());
			area = address.getArea();
		}else{
			titleBar.setTitleName("新建收货地址");
		}
		
		
		titleBar.setLeftBtnOnClickListener(this);
		inArea.setOnClickListener(this);
		saveAddr.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.create_address_in_area:
			Intent intent = new Intent(this, ChooseAreaActivity.class);
			// The reply is accepted only with CHOOSE_IN_AREA_RESULT, not RESULT_OK.
			startActivityForResult(intent, MyApplication.CHOOSE_IN_AREA_REQUEST);
			break;
		case R.id.create_address_save:
			saveAddress();
			break;
		default:
			break;
		}
	}

	//获取所选地址
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out of the picker, leaves the current area and label
		// unchanged.
		if (requestCode == MyApplication.CHOOSE_IN_AREA_REQUEST && resultCode == MyApplication.CHOOSE_IN_AREA_RESULT) {
			area = (Area) data.getExtras().get("area");
			inArea.setText(area.getProvinceString() + area.getCityString()+ area.getAreaString());
			address.setArea(area);
		}
	}

	//输入合法性验证
	private void saveAddress() {
		// Checks run in order, and only the first failing one shows a toast; nothing is sent until
		// all four pass.
		if (nameEditText.getEditContent().length() <= 0) {
			Toast.makeText(CreateAddressActivity.this, "收货人姓名不能为空",Toast.LENGTH_SHORT).show();
		} else if (phoneEditText.getEditContent().length() <= 0) {
			Toast.makeText(CreateAddressActivity.this, "电话号码不能为空",Toast.LENGTH_SHORT).show();
		} else if (inArea.getText().toString().equals("所在区域")) {
			Toast.makeText(CreateAddressActivity.this, "请选择所在区域",Toast.LENGTH_SHORT).show();
		} else if (addrDetails.getText().length() <= 0) {
			Toast.makeText(CreateAddressActivity.this, "详细地址不能为空",Toast.LENGTH_SHORT).show();
		} else {
			address.setName(nameEditText.getEditContent());
			address.setPhone(phoneEditText.getEditContent());
			address.setArea(area);
			address.setAddress(addrDetails.getText().toString());
			
			submitAddress();
		}

	}
	
	//将收货地址提交到服务器保存
	private void submitAddress(){
		ProgressUtils.showProgress(this);
		myApplication.getPool().submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Edit sends the existing id to "setAddress"; create leaves out the id and
					// uses "addAddress". Each uses its own request code so actionOne can tell the
					// replies apart.
					if(forWhat==MyApplication.ALTER_ADDRESS_REQUEST){
						new HttpUtils(handlerUtils).connectHttp("setAddress",
								new JSONObject()
						.put("id", address.getId())
						.put("name", address.getName()).put("phone", address.getPhone())
								.put("address", address.getAddress()).put("province",address.getArea().getProvinceId())
								.put("city", address.getArea().getCityId()).put("area",address.getArea().getAreaId()),
								MyApplication.REQUESTCODE_ALTER_ADDRESS);
					}else{
						new HttpUtils(handlerUtils).connectHttp("addAddress",
								new JSONObject()
						.put("name", address.getName()).put("phone", address.getPhone())
								.put("address", address.getAddress()).put("province",address.getArea().getProvinceId())
								.put("city", address.getArea().getCityId()).put("area",address.getArea().getAreaId()),
								MyApplication.REQUESTCODE_CREATE_ADDRESS);
					}

					Log.d("address", address.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	//处理服务器返回的正确的数据
	@Override
	public void actionOne(Message msg) {
		switch (msg.arg1) {
		case MyApplication.REQUESTCODE_CREATE_ADDRESS:
			Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
			// The id is stored on address before it is bundled, so the caller gets an Address it
			// can later edit.
			address.setId(JsonUtils.getDefaultAddress(msg.obj.toString()).getId());// the saved address's id
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			// The caller reads the new address from the "address" key of the result extras.
			bundle.putSerializable("address", address);
			resultIntent.putExtras(bundle);
			setResult(MyApplication.CREATE_ADDRESS_RESULT, resultIntent);
			finish();
			break;
		case MyApplication.REQUESTCODE_ALTER_ADDRESS:
			Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			// Edit returns an empty intent, so the caller learns only the result code and not the
			// changed Address.
			setResult(MyApplication.ALTER_ADDRESS_RESULT, intent);
			finish();
			break;
		default:
			break;
		}
		
		
	}

	//处理服务器返回的错误的数据
	@Override
	public void actionTwo(Message msg) {
		// A rejected save leaves the form open with its inputs, so the user can correct them and
		// save again.
		Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
	}

	//处理连接失败
	@Override
	public void actionThree(Message msg) {
		// The form stays open after a failed connection so the user can retry.
		Toast.makeText(this, getString(R.string.connect_faild), Toast.LENGTH_SHORT).show();
	}

	//处理连接超时
	@Override
	public void actionDefault(Message msg) {
		// The form also stays open after a timeout.
		Toast.makeText(this, getString(R.string.connect_timeout), Toast.LENGTH_SHORT).show();
	}

}
