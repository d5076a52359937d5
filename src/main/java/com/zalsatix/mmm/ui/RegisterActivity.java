/*
 * Drives one screen that handles both account registration and resetting a forgotten password,
 * chosen by the for_what extra. Network requests run on the application's shared pool through
 * HttpUtils, and each is tagged with a request code. Replies and countdown ticks come back through
 * HandlerUtils to actionOne, which switches on msg.arg1 to tell them apart. A reply to the code
 * request starts a 60-second countdown that keeps the code button disabled. Between onResume and
 * onStop, an SMS receiver copies the code from a matching message into the code field.
 */
package com.zalsatix.mmm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.telephony.gsm.SmsMessage;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.JsonUtils;
import com.zalsatix.mmm.utils.ProgressUtils;
import com.zalsatix.mmm.widget.CustomEditText;
import com.zalsatix.mmm.widget.CustomTitleBar;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener,HandlerUtilsListener{
	
	private MyApplication myApplication;
	private HandlerUtils handlerUtils;
	/**
	 * Non-null exactly while the receiver is registered, which is how onResume and onStop avoid
	 * registering twice or unregistering a receiver that is not registered.
	 */
	private SMSReceiver receiver;
	
	private CustomTitleBar titleBar;
	private CustomEditText account;//手机号码
	private CustomEditText password;//密码
	private CustomEditText repeatPd;//重复密码
	private CustomEditText verfCode;//验证码
	private Button verfBtn;//获取验证码按钮
	private Button registBtn;//注册按钮
	
	/**
	 * Any value other than MyApplication.FORGET_PASSWORD means registration, including 0, which
	 * init uses when the extra is absent.
	 */
	private int forWhat;//什么操作（注册，找回密码）
	/**
	 * Written on the UI thread in regist before the pool task that reads it is submitted, so each
	 * request sees the endpoint chosen for it.
	 */
	private String interfaceCode;//接口名
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
	}
	
	@Override
	protected void onResume() {
		// Registered before super.onResume and dropped in onStop, so incoming SMS fill in the code
		// only between those two callbacks; a resume without a stop keeps the one registered.
		if (receiver == null) {
			registReceiver();
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onStop();
	}
	
	/**
	 * 注册短信监听广播
	 */
	private void registReceiver() {
		receiver = new SMSReceiver();
		IntentFilter intentfilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(receiver, intentfilter);
	}

	class SMSReceiver extends BroadcastReceiver{
		private final String TAG = "SMSReceiver";
		
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onReceive(Context context, Intent intent) {
			// One broadcast can carry several PDUs, and each is parsed and checked on its own. A
			// code is therefore found only when the keywords, the colon and the four characters
			// all sit in the same part.
			Object[] pdus = (Object[]) intent.getExtras().get("pdus");
			for (Object pdu : pdus) {
				byte[] pdusmessage = (byte[]) pdu;
				SmsMessage sms = SmsMessage.createFromPdu(pdusmessage) ;
				String mobile = sms.getOriginatingAddress();//手机号
				String content = sms.getMessageBody();//短信内容
				Date date = new Date(sms.getTimestampMillis());//时间
				// The formatted time is only logged and has no effect on code extraction.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time = format.format(date);
				Log.i(TAG, "SMSReceiver-------msm---------");
				Log.i(TAG, "SMSReceiver-->mobile:"+mobile);
				Log.i(TAG, "SMSReceiver-->time:"+time);
				// Only messages containing both keywords are used. The code is the first four
				// characters after the first full-width colon. For example, "...验证码：4821，..."
				// gives "4821"; a body without that colon and four characters after it is passed
				// over.
				String[] parts = content.split("：");
				if (content.contains("快快找工作")&&content.contains("验证码")&&parts.length>1&&parts[1].length()>=4) {
					String verfcodeStr = parts[1].substring(0,4);
					verfCode.setEditContent(verfcodeStr);
				}else{
					Log.i(TAG, "SMSReceiver-->非官方短信");
				}
			}
		}
	}

	private void init() {
		forWhat = getIntent().getIntExtra("for_what", 0);
		
		myApplication = (MyApplication) getApplication();
		// This activity is the listener, so every reply and tick posted to handlerUtils ends up in
		// one of the action methods below.
		handlerUtils = new HandlerUtils(this);
		
		titleBar = (CustomTitleBar) findViewById(R.id.register_titleBar);
		
		account = (CustomEditText) findViewById(R.id.register_account);
		password = (CustomEditText) findViewById(R.id.register_password);
		repeatPd = (CustomEditText) findViewById(R.id.register_repeatPd);
		verfCode = (CustomEditText) findViewById(R.id.register_verfCode);
		
		verfBtn = (Button) findViewById(R.id.register_get_verfCode);
		registBtn = (Button) findViewById(R.id.register_registBtn);
		
		titleBar.setLeftBtnOnClickListener(this);
		registBtn.setOnClickListener(this);
		
		account.setEditHint("手机号码");
		account.setEditInput(InputType.TYPE_CLASS_NUMBER);
		password.setEditInput(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		repeatPd.setEditInput(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		verfCode.setEditHint("验证码");
		verfCode.setEditInput(InputType.TYPE_CLASS_NUMBER);
		
		if(forWhat==MyApplication.FORGET_PASSWORD){
			titleBar.setTitleName("忘记密码");
			password.setEditHint("设置新密码");
			repeatPd.setEditHint("确认新密码");
			registBtn.setText("修改密码");
		}else{
			titleBar.setTitleName("注册");
			password.setEditHint("设置密码");
			repeatPd.setEditHint("确认密码");
			registBtn.setText("注册");
		}
	}

	/**
	 * 倒计时
	 */
	private void timeKeeping() {
		// The button is disabled at once, before the first tick arrives, so a tap during the wait
		// does nothing.
		setVerfClickable(false);
		myApplication.getPool().submit(new Runnable() {//60秒计时
			
			@Override
			public void run() {
				// Counts 60 down to 0, which makes 61 messages about a second apart. The final
				// message, with arg2 = 0, re-enables the button. arg1 carries REQUESTCODE_SMS_TIME
				// so actionOne can tell ticks apart from server replies.
				for (int i = 60; i >=0; i--) {
					Message msg = new Message();
					msg.what = HandlerUtils.ACTION_ONE;
					msg.arg2 = i;
					msg.arg1 = MyApplication.REQUESTCODE_SMS_TIME;
					handlerUtils.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 获取验证码是否可点
	 * @param clickable
	 */
	private void setVerfClickable(boolean clickable) {
		if(clickable){//可点
			// Enabling re-attaches this activity as the click listener, and disabling removes it,
			// so clickability is controlled by the listener and not by View.setEnabled.
			verfBtn.setOnClickListener(this);
			verfBtn.setBackgroundResource(R.drawable.get_verfcode_clickable);
			verfBtn.setText("获取验证码");
		}else{//不可点
			verfBtn.setOnClickListener(null);
			verfBtn.setBackgroundResource(R.drawable.get_verfcode_unclickable);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_get_verfCode:
			getVerfcode();
			break;
		case R.id.register_registBtn:
			regist();
			break;
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVerfcode() {
		// Only emptiness is checked; the number's format is left to the server.
		if (account.getEditContent().length()<=0) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			ProgressUtils.showProgress(this);
			myApplication.getPool().submit(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject contentJsonObj = new JSONObject();
						// The phone number is read inside the pool task, so it is whatever the
						// field holds when the task runs.
						contentJsonObj.put("phone", account.getEditContent());//手机号码
						
						new HttpUtils(handlerUtils).connectHttp("verf", contentJsonObj,MyApplication.REQUESTCODE_GET_VERFCODE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 注册
	 */
	private void regist() {
		// Every field must be non-empty before the passwords are compared. One empty field gives
		// the same toast no matter which field it is.
		if(account.getEditContent().length()<=0||password.getEditContent().length()<=0||
				repeatPd.getEditContent().length()<=0||verfCode.getEditContent().length()<=0){
			Toast.makeText(this, "请完整填写信息，不能为空", Toast.LENGTH_SHORT).show();
		}else{
			if(!password.getEditContent().equals(repeatPd.getEditContent())){
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			}else{
				ProgressUtils.showProgress(this);
				// Both modes send the same three fields and differ only in the endpoint name.
				if(forWhat==MyApplication.FORGET_PASSWORD){
					interfaceCode = "forgetpassword";
				}else{
					interfaceCode = "register";
				}
				
				myApplication.getPool().submit(new Runnable() {
					
					@Override
					public void run() {
						try {
							JSONObject contentJsonObj = new JSONObject();
							contentJsonObj.put("account", account.getEditContent());
							contentJsonObj.put("password", password.getEditContent());
							contentJsonObj.put("verf", verfCode.getEditContent());
							
							// Both endpoints use REQUESTCODE_REGISTE, so actionOne handles a reset
							// and a registration the same way.
							new HttpUtils(handlerUtils).connectHttp(interfaceCode, contentJsonObj,MyApplication.REQUESTCODE_REGISTE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
			}
		}
	}

	@Override
	public void actionOne(Message msg) {
		switch (msg.arg1) {
		case MyApplication.REQUESTCODE_GET_VERFCODE://获取验证码
			// The countdown starts when this reply arrives, not when the button is tapped. The
			// text shown is whatever JsonUtils.getRetErr pulls from the reply.
			Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
			timeKeeping();
			break;
		case MyApplication.REQUESTCODE_SMS_TIME://验证码倒计时
			// For example, arg2 = 42 shows "验证码42s后失效", while 0 restores the label and re-attaches
			// the click listener.
			int secondsLeft = msg.arg2;
			if(secondsLeft>0){
				verfBtn.setText("验证码"+secondsLeft+"s后失效");
			}else{
				verfBtn.setText("获取验证码");
				setVerfClickable(true);
			}
			break;
		case MyApplication.REQUESTCODE_REGISTE://注册成功
			Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
			// In both modes, the activity closes after showing the reply text.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void actionTwo(Message msg) {
		// Shows the reply's error text and leaves the form as it is, so the user can retry.
		Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void actionThree(Message msg) {
		// Shows a fixed string resource instead of reply text, since no reply body is used here.
		Toast.makeText(this, getString(R.string.connect_faild), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void actionDefault(Message msg) {
		Toast.makeText(this, getString(R.string.connect_timeout), Toast.LENGTH_SHORT).show();
	}
}
