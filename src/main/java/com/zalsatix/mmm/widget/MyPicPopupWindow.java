/*
 * Every button dismisses the sheet first. The owning Activity must route the results of its
 * requests to takePhoto, pickPhoto and getPhoto in that order of steps. Both photo sources end in
 * the same square crop, and the crop's output overwrites the one file that the camera also writes
 * to, so getPhoto always reads that file.
 */
package com.zalsatix.mmm.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalsatix.mmm.R;

import java.io.File;

/**
 * 选择头像的弹出窗口：拍照（请求码100）或从相册选择（101），然后裁剪（102）到指定文件。
 * 结果由Activity的onActivityResult交回takePhoto、pickPhoto、getPhoto。
 */
public class MyPicPopupWindow extends PopupWindow implements View.OnClickListener {

	private Activity activity;
	private File file;	//拍照和裁剪后图片保存的文件

	public MyPicPopupWindow(Activity activity, File file) {
		super(activity);
		this.activity = activity;
		this.file = file;
		View view = LayoutInflater.from(activity).inflate(R.layout.alert_dialog, null);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(this);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so that the window takes touches and the back key while it is shown.
		setFocusable(true);
		// 有背景时点击窗口外部关闭窗口
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onClick(View v) {
		dismiss();
		switch (v.getId()) {
		case R.id.btn_take_photo:	//拍照
			// The camera writes straight into file, so its folder must exist first.
			file.getParentFile().mkdirs();
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			activity.startActivityForResult(cameraIntent, 100);
			break;
		case R.id.btn_pick_photo:	//从相册选择
			Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pickIntent.setType("image/*");
			activity.startActivityForResult(pickIntent, 101);
			break;
		default:
			break;
		}
	}

	/**
	 * 拍照完成，裁剪拍下的图片
	 */
	public void takePhoto(Intent data) {
		// data is not read, because the camera has already saved the picture to file through
		// EXTRA_OUTPUT.
		cropPhoto(Uri.fromFile(file));
	}

	/**
	 * 从相册选取完成，裁剪选中的图片
	 */
	public void pickPhoto(Intent data) {
		// The gallery reports the chosen picture as the Uri in data.
		cropPhoto(data.getData());
	}

	/**
	 * 裁剪完成
	 * @return 裁剪后的图片文件，没有时返回null
	 */
	public File getPhoto(Intent data) {
		// The result depends only on whether file exists; data is not read.
		return file.exists() ? file : null;
	}

	/**
	 * 裁剪图片，结果保存到file，请求码102
	 */
	private void cropPhoto(Uri uri) {
		file.getParentFile().mkdirs();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect and a 300 by 300 output give a square avatar. return-data false makes the
		// crop write to EXTRA_OUTPUT instead of returning the pixels in the Intent.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, 102);
	}
}
