/*
 * Lets the user view and edit profile and app settings: avatar, display name, password, cached
 * images and logs, and the about page. The avatar uses MyApplication.user's stored bitmap, or else
 * is loaded asynchronously from its file URL. A new avatar goes through MyPicPopupWindow and the
 * three onActivityResult steps, and ends in an upload on the shared pool. The uploaded file is
 * kept in the file field and returned to the caller with SETTING_RESULT on leaving. Replies to the
 * upload and to the name change reach actionOne through HandlerUtils, keyed by msg.arg1.
 */
package com.zalsatix.mmm.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.zalsatix.mmm.widget.CustomTitleBar;
import com.zalsatix.mmm.widget.MyPicPopupWindow;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener,HandlerUtilsListener{
	
	private MyApplication myApplication;
	private HandlerUtils handlerUtils;
	private AQueryUtils aQueryUtils;
	
	private CustomTitleBar titleBar;
	private ImageView userPic;
	private Button alterPassword;
	private Button clearCache;
	private Button aboutUs;
	private TextView serverPhone;
	private TextView versionNum;
	private EditText userName;
	private Button alterName;
	
	/**
	 * Recreated on each avatar tap; onActivityResult always talks to the latest window.
	 */
	private MyPicPopupWindow menuWindow = null;
	/**
	 * Null until an upload starts. Once set, leaving the screen returns its absolute path to the
	 * caller.
	 */
	private File file;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
	}
	
	private void init() {
		myApplication = (MyApplication) getApplication();
		handlerUtils = new HandlerUtils(this);
		aQueryUtils = new AQueryUtils(this, R.drawable.ic_launcher);
		
		titleBar = (CustomTitleBar) findViewById(R.id.setting_titlebar);
		userPic = (ImageView) findViewById(R.id.setting_pic);
		alterPassword = (Button) findViewById(R.id.setting_alter_password);
		clearCache = (Button) findViewById(R.id.setting_clear_cache_btn);
		aboutUs = (Button) findViewById(R.id.setting_about_us);
		serverPhone = (TextView) findViewById(R.id.setting_server_phone);
		versionNum = (TextView) findViewById(R.id.setting_version_num);
		userName = (EditText) findViewById(R.id.setting_user_name);
		alterName = (Button) findViewById(R.id.setting_alter_user_name);
		
		// The name field stays locked until the edit button switches to save mode.
		userName.setEnabled(false);
		alterName.setText("修改");

		titleBar.setTitleName("设置");
		titleBar.setLeftBtnOnClickListener(this);
		// A stored bitmap takes priority over the URL. If user is null, neither the picture nor
		// the name is set.
		if(MyApplication.user!=null && MyApplication.user.getBitmap()!=null){//本地存在图片
			userPic.setImageBitmap(MyApplication.user.getBitmap());
			userName.setText(MyApplication.user.getName());
		}else{
			if (MyApplication.user != null) {
				aQueryUtils.loadImageToWeight(aQueryUtils.getAqery(), userPic,MyApplication.user.getFile_url());	//异步读取网络图片
				userName.setText(MyApplication.user.getName());
			}
		}
		versionNum.setText(MyApplication.localVersionName);
		// Assumes MyApplication.aboutUs is already populated; it is dereferenced here without a
		// check.
		serverPhone.setText(MyApplication.aboutUs.getServerPhone());
		
		userPic.setOnClickListener(this);
		alterPassword.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		alterName.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_pic:
			menuWindow = new MyPicPopupWindow(this,MyApplication.getImageTempFile());
			//显示窗口
	        menuWindow.showAtLocation((View) this.findViewById(R.id.activity_setting),
	                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
			break;
		case R.id.setting_alter_user_name:
			// The button label acts as the mode flag. The first tap unlocks the field and shows
			// "保存"; the next tap locks it again and sends the new name.
			if(alterName.getText().equals("修改")){
				userName.setEnabled(true);
				alterName.setText("保存");
			}else{
				userName.setEnabled(false);
				alterName.setText("修改");
				alterUserName();
			}
			break;
		case R.id.setting_alter_password:
			Intent intent = new Intent(this,AlterPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_clear_cache_btn:
			ProgressUtils.showDialog(this, "提示", "确定要清除缓存图片吗？", true, "确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Runs only after the user confirms, and empties both the image folder and the
					// log folder.
					cleanCache(MyApplication.SDCARD_PATH+MyApplication.IMAGE_PATH);
					cleanCache(MyApplication.SDCARD_PATH+MyApplication.LOG_PATH);
				}
			}, true, "取消", null);
			break;
		case R.id.setting_about_us:
			Intent intent1 = new Intent(this,WebHTMLActivity.class);
			intent1.putExtra("url", MyApplication.aboutUs.getContent());
			intent1.putExtra("title", "关于我们");
			startActivity(intent1);
			break;
		case R.id.left_btn:
			// Same result as the back-key path in onKeyDown, so either way out reports the
			// uploaded file.
			if(file!=null){
				setResult(MyApplication.SETTING_RESULT, new Intent().putExtra("file", file.getAbsolutePath()));
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改用户名
	 */
	private void alterUserName() {
		myApplication.getPool().submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject contentJsonObj = new JSONObject();
					contentJsonObj.put("title", userName.getText().toString());
					
					new HttpUtils(handlerUtils).connectHttp("setUserInfo", contentJsonObj,MyApplication.REQUESTCODE_ALTER_USER_NAME);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {// 点击返回键
			if(file!=null){
				setResult(MyApplication.SETTING_RESULT, new Intent().putExtra("file", file.getAbsolutePath()));
			}
			finish();
			retVal = true;
		} else { // 继续执行父类其他点击事件
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}

	/**
	 * 清除文件夹中已存在的缓存文件
	 * 
	 * @param path 文件夹路径
	 */
	private void cleanCache(String path) {
		File filedir = new File(path);
		if (filedir != null && filedir.exists() && filedir.isDirectory()) {
			// Only direct entries are deleted. File.delete fails on a non-empty subdirectory, so
			// anything nested is left in place.
			for (File file : filedir.listFiles()) {
				file.delete();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each step forwards to menuWindow, so these results assume the picture menu was opened in
		// this activity instance.
		switch (requestCode) {
		case 100://拍照
			if (resultCode == RESULT_OK) {
				menuWindow.takePhoto(data);
			}
			break;
		case 101://从相册选取
			if (resultCode == RESULT_OK) {
				menuWindow.pickPhoto(data);
			}
			break;
		case 102://裁剪完成
			if (resultCode == RESULT_OK) {
				// This local variable shadows the field; the field is only set once uploadPhoto
				// starts.
				File file = menuWindow.getPhoto(data);
				if(file==null){
					Toast.makeText(this, "图片获取失败，请重新上传", Toast.LENGTH_SHORT).show();
				}else{
					uploadPhoto(file);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 上传图片
	 * @param file 被上传的文件
	 */
	private void uploadPhoto(File file) {
		ProgressUtils.showProgress(this);
		// Stored before the upload is submitted so actionOne can decode the same file. It is also
		// returned on exit even if the upload later fails.
		this.file = file;
		myApplication.getPool().submit(new Runnable() {
			
			@Override
			public void run() {
				new HttpUtils(handlerUtils).upload("setUserHeader", file,MyApplication.REQUESTCODE_UPLOAD_PHOTO);
			}
		});
	}

	@Override
	public void actionOne(Message msg) {
		switch (msg.arg1) {
		case MyApplication.REQUESTCODE_UPLOAD_PHOTO://上传头像返回值
			// Decoded twice, giving the view and the shared user separate bitmaps.
			userPic.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			MyApplication.user.setBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
			break;
		case MyApplication.REQUESTCODE_ALTER_USER_NAME://修改用户信息返回值
			// Saves whatever the field holds when the reply arrives, not the text that was sent.
			MyApplication.user.setName(userName.getText().toString());
			Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	@Override
	public void actionTwo(Message msg) {
		// Shows the reply's error text; the local name and picture are left unchanged.
		Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void actionThree(Message msg) {
		// Shows a fixed string resource, since this path uses no reply body.
		Toast.makeText(this, getString(R.string.connect_faild), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void actionDefault(Message msg) {
		// Like actionThree, this path shows only a fixed string resource.
		Toast.makeText(this, getString(R.string.connect_timeout), Toast.LENGTH_SHORT).show();
		
	}
}
