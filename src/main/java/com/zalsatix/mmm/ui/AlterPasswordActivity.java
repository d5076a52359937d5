/*
 * Screen that lets a signed-in user change their password. A tap on the confirm button runs local
 * checks: all three fields filled, and the new password equal to its confirmation. It then shows a
 * progress indicator and submits the new and old passwords on the application's thread pool.
 * HttpUtils reports the result to HandlerUtils, which calls back into the action methods below. On
 * success the new password is stored in shared preferences and the screen closes; server errors,
 * connection failures and timeouts are each shown as a toast.
 */
package com.zalsatix.mmm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.JsonUtils;
import com.zalsatix.mmm.utils.ProgressUtils;
import com.zalsatix.mmm.utils.SharedPreUtils;
import com.zalsatix.mmm.widget.CustomEditText;
import com.zalsatix.mmm.widget.CustomTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterPasswordActivity extends Activity implements OnClickListener, HandlerUtilsListener{

	private CustomTitleBar titleBar;
	private CustomEditText originalPassword;	//原始密码
	private CustomEditText newPassword;		//新密码
	private CustomEditText verifyPassword;	//新密码确认
	private Button verifyAlter;	//确认修改
	
	private SharedPreUtils sharedPreUtils;
	private HandlerUtils handlerUtils;
	private MyApplication myApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_password);
		
		init();
	}
	
	private void init(){
		myApplication = (MyApplication) getApplication();
		// Registers this activity as the listener, which is how the request result reaches
		// actionOne and the other callbacks.
		handlerUtils = new HandlerUtils(this);
		sharedPreUtils = new SharedPreUtils(this);
		
		titleBar = (CustomTitleBar) findViewById(R.id.alter_password_titlebar);
		originalPassword = (CustomEditText) findViewById(R.id.alter_password_original_password);
		newPassword = (CustomEditText) findViewById(R.id.alter_password_new_password);
		verifyPassword = (CustomEditText) findViewById(R.id.alter_password_verify_password);
		verifyAlter = (Button) findViewById(R.id.alter_password_verify_alter);
		
		titleBar.setTitleName("修改密码");
		titleBar.setLeftBtnOnClickListener(this);
		verifyAlter.setOnClickListener(this);
		originalPassword.setEditHint("请输入原密码");
		newPassword.setEditHint("请输入新密码");
		verifyPassword.setEditHint("请确认新密码");
		// All three inputs combine the text class with the password variation, so the typed
		// characters are masked.
		originalPassword.setEditInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPassword.setEditInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		verifyPassword.setEditInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn: 	//返回
			finish();
			break;
		case R.id.alter_password_verify_alter:	//确认修改
			verifyInfo();
			break;
		}
	}
	
	/**
	 * 修改密码验证
	 */
	private void verifyInfo(){
		// Checks run in order and stop at the first failure, so only one toast appears; the
		// equality test runs only once all three fields are non-empty.
		if (originalPassword.getEditContent().length() <= 0) 
			Toast.makeText(this, "原密码不能为空", Toast.LENGTH_SHORT).show();
		else if (newPassword.getEditContent().length() <= 0) 
			Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
		else if (verifyPassword.getEditContent().length() <= 0) 
			Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
		else if (!newPassword.getEditContent().equals(verifyPassword.getEditContent())) 
			Toast.makeText(this, "确认新密码与新密码不一致", Toast.LENGTH_SHORT).show();
		else {
			submitInfo();
		}
	}
	
	/**
	 * 提交修改密码
	 */
	private void submitInfo(){
		ProgressUtils.showProgress(this);
		// The network call runs on the shared pool instead of the UI thread, and its outcome comes
		// back only through handlerUtils.
		myApplication.getPool().submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Field texts are read when the task runs. On a JSONException only a stack
					// trace is printed, so no request is sent and no callback fires.
					JSONObject json = new JSONObject()
						.put("password", newPassword.getEditContent())
						.put("oldpassword", originalPassword.getEditContent());
					new HttpUtils(handlerUtils).connectHttp("setPassword", json, MyApplication.REQUESTCODE_ALTER_PASSWORD);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void actionOne(Message msg) {
		switch (msg.arg1) {
		// arg1 carries the request code given to connectHttp, so only the password-change reply is
		// handled here.
		case MyApplication.REQUESTCODE_ALTER_PASSWORD:	//修改密码
			// newPassword is read again at reply time, so the saved value is whatever the field
			// holds when the reply arrives.
			sharedPreUtils.setPassword(newPassword.getEditContent());
			Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
		
	}

	@Override
	public void actionTwo(Message msg) {
		// Shows the error text JsonUtils takes from the reply body, and the screen stays open so
		// the user can try again.
		Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void actionThree(Message msg) {
		// Connection failure gets a fixed message from resources instead of any reply text.
		Toast.makeText(this, getString(R.string.connect_faild), Toast.LENGTH_SHORT).show();		
	}

	@Override
	public void actionDefault(Message msg) {
		// Any other outcome is reported with the timeout message.
		Toast.makeText(this, getString(R.string.connect_timeout), Toast.LENGTH_SHORT).show();
	}
}
