/*
 * Collects a name, a mobile number and a message from a shop-opening form and posts them to the
 * "ly" service. A click on the submit button runs verifyInfo, and submit queues the request on the
 * application's pool only when the check passes. The reply returns through the
 * HandlerUtilsListener callbacks. actionOne clears the form and toasts the server's message, while
 * the other three toast an error and leave the input in place.
 */
package com.zalsatix.mmm.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.JsonUtils;
import com.zalsatix.mmm.utils.ProgressUtils;
import com.zalsatix.mmm.utils.TextUtil;
import com.zalsatix.mmm.widget.CustomEditText;
import com.zalsatix.mmm.widget.CustomTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FragmentCreateShop extends Fragment implements View.OnClickListener,
		HandlerUtilsListener {
	private CustomTitleBar titleBar;
	private Button submitButton;
	private CustomEditText name;
	private CustomEditText phone;
	/**
	 * Plain EditText for the free-text message, unlike the two icon fields above it.
	 */
	private EditText something;

	// 其他参数
	private MyApplication myApplication;
	private HandlerUtils handlerUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myApplication = (MyApplication) getActivity().getApplication();
		handlerUtils = new HandlerUtils(this);
		View view = inflater.inflate(R.layout.fragment_create_shop, container,
				false);
		titleBar = (CustomTitleBar) view.findViewById(R.id.create_shop_titlebar);
		submitButton = (Button) view.findViewById(R.id.create_shop_submit);
		name = (CustomEditText) view.findViewById(R.id.create_shop_your_name);
		phone = (CustomEditText) view
				.findViewById(R.id.create_shop_your_phone);
		// Each CustomEditText exposes its icon view, which gets a name or phone icon here.
		name.getIcon().setImageResource(R.drawable.icon_name);
		phone.getIcon().setImageResource(R.drawable.icon_phone);
		something = (EditText) view.findViewById(R.id.create_shop_say_something);

		titleBar.setTitleName("我要开店");
		titleBar.setLeftBtnVisibility(View.GONE);
		name.setEditHint("姓名");
		phone.setEditHint("手机号码");

		submitButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_shop_submit:
			if (verifyInfo())
				submit();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in the order name, phone, message, then phone format, and only the first failure
	 * is toasted. An empty phone therefore gets the empty-field message, not the format one.
	 * Returns true only when every check passes.
	 */
	private boolean verifyInfo() {
		if (name.getEditContent().length() <= 0)
			Toast.makeText(getActivity(), "姓名不能为空", Toast.LENGTH_SHORT).show();
		else if (phone.getEditContent().length() <= 0)
			Toast.makeText(getActivity(), "电话不能为空", Toast.LENGTH_SHORT).show();
		else if (something.getText().length() <= 0)
			Toast.makeText(getActivity(), "请说两句", Toast.LENGTH_SHORT).show();
		else if (!TextUtil.isMobileNO(phone.getEditContent()))
			Toast.makeText(getActivity(), "手机号码格式不对", Toast.LENGTH_SHORT)
					.show();
		else
			return true;
		return false;
	}

	private void submit() {
		ProgressUtils.showProgress(getActivity());
		// The field values are read on the pool thread when the task runs, not at the moment of
		// the click.
		myApplication.getPool().submit(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject obj = new JSONObject()
							.put("phone", phone.getEditContent())
							.put("name", name.getEditContent())
							.put("contents", something.getText().toString());
					// The reply comes back with code REQUESTCODE_CREATE_SHOP, which actionOne handles.
					new HttpUtils(handlerUtils).connectHttp("ly", obj, MyApplication.REQUESTCODE_CREATE_SHOP);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Called only when the create-shop reply arrives in actionOne, so a failed submission keeps
	 * what was typed.
	 */
	private void cleanEdit() {
		name.setEditContent("");
		phone.setEditContent("");
		something.setText("");
	}

	@Override
	public void actionOne(Message msg) {
		// A reply that comes after the fragment is detached has no activity to toast on, so it is
		// ignored.
		if (getActivity() == null || msg == null)
			return;
		switch (msg.arg1) {
		case MyApplication.REQUESTCODE_CREATE_SHOP:
			cleanEdit();
			Toast.makeText(getActivity(),
					JsonUtils.getRetErr(msg.obj.toString()),
					Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	@Override
	public void actionTwo(Message msg) {
		if (getActivity() == null || msg == null)
			return;
		// The server's error text from the reply is shown, and the form is left unchanged.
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
}
