/*
 * Loads server images into ImageViews through AQuery, with memory and file caching and a fallback
 * drawable. getAqery creates the AQuery on its first call and at that point points AQuery's global
 * cache at an image folder under MyApplication.SDCARD_PATH. Callers pass its result to the load
 * methods. Every loader prefixes the given path with MyApplication.SERVER_IP, so callers pass
 * paths relative to the server.
 */
package com.zalsatix.mmm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.androidquery.util.AQUtility;
import com.zalsatix.mmm.MyApplication;

import java.io.File;

public class AQueryUtils {
	private Context context;
	/**
	 * Drawable resource shown when a load fails.
	 */
	private int defaultPhoto;
	private AQuery aquery;
	/**
	 * Null until getAqery or setCacheDir sets it; setting it through setCacheDir does not change
	 * where AQuery caches.
	 */
	private File cacheDir;

	public AQueryUtils(Context context, int defaultPhoto) {
		this.context = context;
		this.defaultPhoto = defaultPhoto;
	}

	public File getCacheDir() {
		return cacheDir;
	}

	public void setCacheDir(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	/** 返回AQuery对象 */
	public AQuery getAqery() {
		if (aquery == null) {
			aquery = new AQuery(context);
			// 设置缓存路径
			 cacheDir = new File(MyApplication.SDCARD_PATH
					+ "/mememi/image/");
			if (!cacheDir.getParentFile().exists()) {
				cacheDir.getParentFile().mkdirs();
			}
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			// AQUtility.setCacheDir is static, so this location applies to every AQuery instance
			// in the app.
			AQUtility.setCacheDir(cacheDir);
		}
		return aquery;
	}

	/**
	 * 加载圆角网络图片
	 */
	public void loadImageFroRound(AQuery aquery, ImageView iv, String imageUrl,
			int round) {
		ImageOptions options = new ImageOptions();
		options.round = round; // 圆角图片
		// options.round rounds the corners; this load sets no fallback image.
		aquery.id(iv).image(MyApplication.SERVER_IP + imageUrl, options);
	}

	/**
	 * 加载网络图片，加载失败时显示默认图片
	 */
	public void loadImageToWeight(AQuery aquery, ImageView iv, String imageUrl) {
		// The arguments turn on memory and file caching, set target width 0 so there is no
		// downsampling, and use defaultPhoto as the fallback; overriding callback means this code
		// sets the bitmap itself.
		aquery.id(iv).image(MyApplication.SERVER_IP + imageUrl, true, true, 0,
				defaultPhoto, new BitmapAjaxCallback() {
					@Override
					protected void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						if (iv != null) {
							iv.setImageBitmap(bm);
						}
					}
				});
	}
	
	/**
	 * 加载网络图片，加载完成后交给指定的回调处理
	 */
	public void loadImageToWeight(AQuery aquery, ImageView iv, String imageUrl,BitmapAjaxCallback bitmapAjaxCallback) {
		// Uses the same load settings, but the caller's callback decides what to do with the
		// bitmap.
		aquery.id(iv).image(MyApplication.SERVER_IP + imageUrl, true, true, 0,
				defaultPhoto, bitmapAjaxCallback);
	}

	/**
	 * 让图片按照控件的宽度等比缩放
	 */
	public void loadImageByWidgetScale(AQuery aquery, ImageView iv,
			String imageUrl) {
		aquery.id(iv).image(MyApplication.SERVER_IP + imageUrl, true, true, 0,
				defaultPhoto, new BitmapAjaxCallback() {
					@Override
					protected void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						// scale is the view width divided by the bitmap width. For example, a 720
						// px view and a 360 px bitmap give 2.0, and the height is doubled as well.
						// If the view is not yet measured, scale is 0, createBitmap throws, and
						// the picture is set unscaled.
						if (iv != null && bm != null) {
							// 计算缩放比
							float scale = iv.getWidth() * 1.0f / bm.getWidth();
							// 设置缩放比
							Matrix m = new Matrix();
							m.postScale(scale, scale);
							// 生成新的Bitmap
							Bitmap nbm = bm;
							try {
								nbm = Bitmap.createBitmap(bm, 0, 0,
										bm.getWidth(), bm.getHeight(), m, true);
							} catch (IllegalArgumentException e) {
								System.out.println("参数异常" + e.getMessage());
							}
							// 设置图片
							iv.setImageBitmap(nbm);
						}
					}
				});
	}

}
