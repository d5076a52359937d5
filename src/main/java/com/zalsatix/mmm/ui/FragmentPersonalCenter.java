/*
 * Shows the personal-center screen: the current user's name, picture and extra info when
 * MyApplication.user is set, or the login and register buttons when it is not, plus the store's
 * phone and address and shortcuts to orders, favourites and addresses. onCreateView inflates the
 * views and wires the listeners that do not depend on login state. onResume re-reads the global
 * user every time the fragment is shown, swaps visibility and listeners, and for a logged-in user
 * submits a background HTTP request. HandlerUtils delivers that request's outcome to the four
 * action callbacks, which update the info text or show a toast. A picture changed in settings
 * comes back through onActivityResult.
 */
package com.zalsatix.mmm.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.utils.AQueryUtils;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.JsonUtils;
import com.zalsatix.mmm.utils.ProgressUtils;
import com.zalsatix.mmm.utils.SearchCargoHelper;
import com.zalsatix.mmm.utils.SharedPreUtils;
import com.zalsatix.mmm.widget.CustomTitleBar;

import org.json.JSONObject;

import java.net.CookieHandler;
import java.net.CookieManager;

@SuppressLint("NewApi")
public class FragmentPersonalCenter extends Fragment implements View.OnClickListener,HandlerUtilsListener {
	private AQueryUtils aQueryUtils;

	private ImageView pic;
	private CustomTitleBar titleBar;

	private Button registe;
	private Button forGoodsOrders;
	private Button dealDoneOrders;
	private Button myCollected;
	private Button addressManager;
	private Button storePhone;
	private ImageView phoneCall;
	private Button unlogin;
	private Button login;
	
	private TextView userName;
	private TextView storeAddress;
	private TextView info;
	
	/**
	 * A fresh helper with no settings applied, passed serialized to CargoListActivity when opening
	 * the collected list.
	 */
	private SearchCargoHelper searchCargoHelper;
	/**
	 * Receives the outcome of HttpUtils requests and passes it to this fragment's actionOne to
	 * actionDefault callbacks.
	 */
	private HandlerUtils handlerUtils;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// These helpers and every view field are rebuilt each time onCreateView runs, so they
		// always refer to the current view.
		aQueryUtils=new AQueryUtils(getActivity(), R.drawable.ic_launcher);
		searchCargoHelper=new SearchCargoHelper();
		
		handlerUtils=new HandlerUtils(this);
		
		View view = inflater.inflate(R.layout.fragment_personal_center,container,false);

		pic = (ImageView) view.findViewById(R.id.personal_center_pic);
		titleBar = (CustomTitleBar) view.findViewById(R.id.personal_center_titlebar);
		
		registe = (Button) view.findViewById(R.id.personal_center_registe);
		forGoodsOrders = (Button) view.findViewById(R.id.personal_center_for_goods_orders);
		dealDoneOrders = (Button) view.findViewById(R.id.personal_center_deal_done_orders);
		myCollected = (Button) view.findViewById(R.id.personal_center_my_collected);
		addressManager = (Button) view.findViewById(R.id.personal_center_address_manager);
		storePhone = (Button) view.findViewById(R.id.personal_center_store_phone);
		phoneCall = (ImageView) view.findViewById(R.id.personal_center_store_phone_call);
		unlogin = (Button) view.findViewById(R.id.personal_center_unlogin);
		login = (Button) view.findViewById(R.id.personal_center_login);
		
		userName = (TextView) view.findViewById(R.id.personal_center_username);
		storeAddress = (TextView) view.findViewById(R.id.personal_center_store_address);
		info = (TextView) view.findViewById(R.id.personal_center_info);
		
        // The right button opens settings; its clicks come to onClick under the R.id.right_btn
        // case.
        titleBar.setTitleName("个人中心");
        titleBar.setLeftBtnVisibility(View.GONE);
        titleBar.setRigthBtnVisibility(View.VISIBLE);
        titleBar.setRightBtnBackGround(R.drawable.setting);
        titleBar.setRightBtnOnClickListener(this);
		
		// Only listeners that do not depend on login state are set here; login, register and
		// logout are wired in onResume so they follow the current user.
		init();
		
		return view;
	}
	

	@Override
	public void onResume() {

		// Checked on every resume, so logging in or out in another activity shows up when the user
		// returns. The hidden buttons get a null listener so they stay inert.
		if(MyApplication.user==null){
			userName.setText("|");
			pic.setImageResource(R.drawable.ic_launcher);
			login.setVisibility(View.VISIBLE);
			registe.setVisibility(View.VISIBLE);
			info.setVisibility(View.GONE);
			unlogin.setVisibility(View.GONE);
			
			login.setOnClickListener(this);
			registe.setOnClickListener(this);
			unlogin.setOnClickListener(null);
		}else{
			userName.setText(MyApplication.user.getName());
			login.setVisibility(View.GONE);
			registe.setVisibility(View.GONE);
			
			// A bitmap already held by the user object is preferred; otherwise the picture is
			// loaded from the user's file_url.
			if(MyApplication.user.getBitmap()!=null){
				pic.setImageBitmap(MyApplication.user.getBitmap());
			}else{
				aQueryUtils.loadImageToWeight(aQueryUtils.getAqery(), pic, MyApplication.user.getFile_url());
			}
			
			unlogin.setVisibility(View.VISIBLE);
			info.setVisibility(View.VISIBLE);
			
			login.setOnClickListener(null);
			registe.setOnClickListener(null);
			unlogin.setOnClickListener(this);
			
			// Refetched on every resume for a logged-in user; a reply that arrives after the
			// fragment is detached is dropped by the getActivity check in actionOne.
			getVipUserInfo();
		}
		
		
		super.onResume();
	}
	//获取vip用户信息
	private void getVipUserInfo() {
		((MyApplication) getActivity().getApplication()).getPool().submit(
				new Runnable() {

					@Override
					public void run() {
						// Runs on the application pool, off the main thread. The result comes back
						// through handlerUtils, and the code REQUESTCODE_VIP_USER_INFO here is the one
						// actionOne matches to read the user info.
						new HttpUtils(handlerUtils).connectHttp("userContents", new JSONObject(),
								MyApplication.REQUESTCODE_VIP_USER_INFO);
					}
				});
	}
	
	private void init() {
		forGoodsOrders.setOnClickListener(this);
		dealDoneOrders.setOnClickListener(this);
		myCollected.setOnClickListener(this);
		addressManager.setOnClickListener(this);
		phoneCall.setOnClickListener(this);
		
		if(MyApplication.store!=null){
			// The phone is appended to the button's existing label. If the label reads 门店客服： and
			// the phone is 123, the button shows 门店客服：123 and the call case strips the prefix to
			// dial tel:123. With no store, nothing is appended.
			storePhone.append(MyApplication.store.getPhone());
			storeAddress.setText(MyApplication.store.getAddress());
		}

	}

	@Override
	public void onClick(View v) {
		// Every entry except login, register, logout and the phone call first checks for a user
		// and calls loginFirst when there is none.
		switch (v.getId()) {
		case R.id.right_btn:
			if(MyApplication.user==null){
				MyApplication.loginFirst(getActivity());
			}else{
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				// Started for a result so that onActivityResult can receive a new picture path
				// from settings.
				startActivityForResult(intent, MyApplication.SETTING_REQUEST);
			}
			break;
		case R.id.personal_center_login:
			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			startActivity(loginIntent);
			break;
		case R.id.personal_center_registe:
			Intent registerIntent = new Intent(getActivity(), RegisterActivity.class);
			startActivity(registerIntent);
			break;
		case R.id.personal_center_for_goods_orders:
			if(MyApplication.user==null){
				MyApplication.loginFirst(getActivity());
			}else{
				Intent forGoodsIntent = new Intent(getActivity(), OrdersActivity.class);
				// OrdersActivity serves both order lists; the "for_what" extra selects which one
				// it shows.
				forGoodsIntent.putExtra("for_what", MyApplication.ORDER_FOR_GOODS);
				startActivity(forGoodsIntent);
			}
			break;
		case R.id.personal_center_deal_done_orders:
			if(MyApplication.user==null){
				MyApplication.loginFirst(getActivity());
			}else{
				Intent dealDoneIntent = new Intent(getActivity(), OrdersActivity.class);
				dealDoneIntent.putExtra("for_what", MyApplication.ORDER_IS_DONE);
				startActivity(dealDoneIntent);
			}
			break;
		case R.id.personal_center_my_collected:
			if(MyApplication.user==null){
				MyApplication.loginFirst(getActivity());
			}else{
				Intent collectedIntent = new Intent(getActivity(), CargoListActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("searchHelper", searchCargoHelper);
				collectedIntent.putExtras(bundle);
				collectedIntent.putExtra("for_what", MyApplication.MY_COLLECTED_REQUEST);
				startActivity(collectedIntent);
			}
			break;
		case R.id.personal_center_address_manager:
			if(MyApplication.user==null){
				MyApplication.loginFirst(getActivity());
			}else{
				Intent addressIntent = new Intent(getActivity(), ChooseAddressActivity.class);
				addressIntent.putExtra("for_what", MyApplication.ADDRESS_ADMINISTRATION_REQUEST);
				startActivity(addressIntent);
			}
			break;
		case R.id.personal_center_store_phone_call:
			// ACTION_CALL places the call directly rather than opening the dialer, which on
			// Android requires the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"
					+ storePhone.getText().toString().replace("门店客服：", "")));
			
			startActivity(intent);
			
			break;	
		case R.id.personal_center_unlogin:
			// The confirm button runs the logout listener below; the cancel button is given no
			// listener.
			ProgressUtils.showDialog(getActivity(), "提示",
					"确定要退出吗？", true, "确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Logout clears the in-memory user, the stored one and the session's
							// cookie, then switches the host to the HOME_PAGE tab. The host must be a
							// HomePageActivity.
							MyApplication.user = null;
							((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
							new SharedPreUtils(getActivity()).removeUser();
							((HomePageActivity) getActivity()).setChecked(MyApplication.HOME_PAGE);
						}

					}, true, "取消", null);
			
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// SETTING_REQUEST is the request code used when opening SettingActivity. Only result code
		// SETTING_RESULT carries a "file" extra holding the path of the new picture to show.
		if (requestCode == MyApplication.SETTING_REQUEST && resultCode == MyApplication.SETTING_RESULT) {
			String file = data.getStringExtra("file");
			// BitmapFactory.decodeFile returns null for a file it cannot decode, and
			// setImageBitmap(null) then leaves the picture empty.
			pic.setImageBitmap(BitmapFactory.decodeFile(file));
		}
	}


	@Override
	public void actionOne(Message msg) {
		// Replies can arrive after the fragment has left its activity; with no activity, no UI
		// work is done.
		if(getActivity()==null||msg==null){
			return;
		}
		switch (msg.arg1) {
		case MyApplication.REQUESTCODE_VIP_USER_INFO:
			// The response body is handed to JsonUtils.getUser, and the info text is then read
			// from MyApplication.user.
			JsonUtils.getUser(msg.obj.toString());
			
			// The view may not exist yet if the reply arrives before onCreateView, so the text is
			// set only when it does.
			if(info!=null){
				info.setText(MyApplication.user.getInfo());
			}
			
			break;
		default:
			break;
		}
	}


	@Override
	public void actionTwo(Message msg) {
		if(getActivity()==null||msg==null){
			return;
		}
		// The toast shows the error message that JsonUtils.getRetErr extracts from the response
		// body.
		Toast.makeText(getActivity(),
				JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT)
				.show();
	}


	@Override
	public void actionThree(Message msg) {
		if(getActivity()==null||msg==null){
			return;
		}
		// Shows the connect_faild string resource; this callback reads nothing from the message
		// beyond the null check.
		Toast.makeText(getActivity(), getString(R.string.connect_faild),
				Toast.LENGTH_SHORT).show();
	}


	@Override
	public void actionDefault(Message msg) {
		if(getActivity()==null||msg==null){
			return;
		}
		// Shows the connect_timeout string resource for the outcome HandlerUtils routes to
		// actionDefault.
		Toast.makeText(getActivity(), getString(R.string.connect_timeout),
				Toast.LENGTH_SHORT).show();
	}
}
