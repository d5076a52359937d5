/*
 * Sends a login request off the UI thread. The caller sets account, password and number through
 * the setters, then calls login. login may show the shared progress dialog, then submits a task to
 * the application's pool. That task may wait 1.5 seconds, then posts the three fields to
 * login_info tagged with REQUESTCODE_LOGIN, and the reply goes to the given HandlerUtils.
 */
package com.zalsatix.mmm.utils;

import android.app.Activity;

import com.zalsatix.mmm.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录工具类
 */
public class LoginHelper {

	private String account;
	private String password;
	private String number;
	
	/**
	 * 商家或个人登录
	 * @param context
	 * @param handlerUtils
	 * @param later 是否延迟发送请求
	 * @param showProgreess 是否显示进度条
	 */
	public void login(final Activity context, final HandlerUtils handlerUtils, final boolean later, final boolean showProgreess) {
		if (showProgreess) {
			ProgressUtils.showProgress(context);
		}
		((MyApplication) context.getApplication()).getPool().submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (later) {
						// An interrupted wait is only logged, and the request is still sent.
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					new HttpUtils(handlerUtils).connectHttp("login_info",
							new JSONObject().put("account", account).put("password", password).put("number", number), 
							MyApplication.REQUESTCODE_LOGIN);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	//get, set
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	
}
