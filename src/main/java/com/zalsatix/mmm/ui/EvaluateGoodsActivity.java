/*
 * Lets the user write a review of one item in an order, given the "cargo_id" and "order_id" int
 * extras. Submit rejects empty text, then posts the text and both ids to "pjsp" on the application
 * pool. The reply comes back through HandlerUtils; on success the screen shows the server's
 * message, sets EVALUATE_CARGO_RESULT and closes, and on any failure it stays open.
 */
package com.zalsatix.mmm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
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
import com.zalsatix.mmm.widget.CustomTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价商品
 * 
 */
public class EvaluateGoodsActivity extends Activity implements View.OnClickListener,HandlerUtilsListener {

	private MyApplication myApplication;
	
	/**
	 * Read from the "cargo_id" extra, 0 if absent, and sent to the server as "id".
	 */
	private int cargoId;												//商品ID
	/**
	 * Read from the "order_id" extra, 0 if absent, and sent as "orders_id".
	 */
	private int orderId;												//订单ID
	
	private CustomTitleBar titleBar;
	private EditText content;  								//评价内容 
	private Button submit;											//提交按钮
	private HandlerUtils handlerUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_goods);
		init();
	}

	//初始化
	private void init() {
		cargoId = getIntent().getIntExtra("cargo_id", 0);
		orderId = getIntent().getIntExtra("order_id", 0);
		myApplication = (MyApplication)getApplication();
		handlerUtils = new HandlerUtils(this);
		
		titleBar = (CustomTitleBar)findViewById(R.id.evaluate_goods_titlebar);
		content = (EditText)findViewById(R.id.evaluate_goods_content);
		submit = (Button)findViewById(R.id.evaluate_goods_submit);
		
		titleBar.setTitleName("评价商品");
		titleBar.setLeftBtnOnClickListener(this);
		submit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.evaluate_goods_submit:
			submit();
			break;
		default:
			break;
		}
	}

	//提交评价内容
	private void submit(){
		// Only empty text is rejected; whitespace alone passes.
		if(content.getText().length()<=0){
			Toast.makeText(this, "评价内容不能为空", Toast.LENGTH_SHORT).show();
		}else{
			ProgressUtils.showProgress(this);
			myApplication.getPool().submit(
					new Runnable() {
						public void run() {
							try {
								// REQUESTCODE_EVALUATE_CARGO comes back in msg.arg1 and selects
								// the branch in actionOne.
								new HttpUtils(handlerUtils).connectHttp("pjsp",
								new JSONObject()
								.put("id", cargoId)
								.put("contents",content.getText().toString())
								.put("orders_id",orderId)
										,MyApplication.REQUESTCODE_EVALUATE_CARGO);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	
	//处理服务器返回的正确的数据
	@Override
	public void actionOne(Message msg) {
		switch (msg.arg1) {
		case MyApplication.REQUESTCODE_EVALUATE_CARGO:	//评论商品
			// On success the server's message text is shown as well.
			Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
			// No data intent is attached; the caller can tell success only from this result code.
			setResult(MyApplication.EVALUATE_CARGO_RESULT);
			finish();
			break;
		default:
			break;
		}
	}
   //处理服务器返回的错误的数据
	@Override
	public void actionTwo(Message msg) {
		// The screen stays open with the typed text, so the review can be sent again.
		Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
	}
    //处理连接失败
	@Override
	public void actionThree(Message msg) {
		Toast.makeText(this, getString(R.string.connect_faild), Toast.LENGTH_SHORT).show();
	}
    //处理连接超时
	@Override
	public void actionDefault(Message msg) {
		Toast.makeText(this, getString(R.string.connect_timeout), Toast.LENGTH_SHORT).show();
	}

}
