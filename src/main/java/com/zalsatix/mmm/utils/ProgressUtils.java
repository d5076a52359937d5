/*
 * Keeps at most one progress dialog and one alert dialog in static fields, so any screen can show
 * a dialog and later dismiss it without holding a reference. Each show call replaces its field
 * with a new dialog, so a stop call dismisses only the most recent one. The stop calls do nothing
 * when nothing was shown or the dialog is already closed.
 */
package com.zalsatix.mmm.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtils 
{
	private static ProgressDialog progressDialog;
	private static AlertDialog alertDialog;
	
	/**
	 * 显示进度条
	 * @param context
	 */
	public static void showProgress(Context context)
	{
		progressDialog=new ProgressDialog(context);
		progressDialog.setMessage("正在加载...");
		progressDialog.show();
	}
	
	/**
	 * 隐藏进度条
	 */
	public static void stopProgress()
	{
		if (progressDialog!=null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * 显示对话框
	 * @param context
	 * @param title
	 * @param message
	 * @param positiveVisible
	 * @param positiveStr
	 * @param positiveListener
	 * @param negativeVisible
	 * @param negativeStr
	 * @param negativeListener
	 */
	public static void showDialog(Context context, String title, String message,
			boolean positiveVisible, String positiveStr, DialogInterface.OnClickListener positiveListener,
			boolean negativeVisible, String negativeStr, DialogInterface.OnClickListener negativeListener)
	{
		// Each button is added only when its visible flag is true; with both flags false, the
		// dialog has no buttons.
		AlertDialog.Builder builder=new AlertDialog.Builder(context).setTitle(title).setMessage(message);
		if (positiveVisible) {
			builder.setPositiveButton(positiveStr, positiveListener);
		}
		if (negativeVisible) {
			builder.setNegativeButton(negativeStr, negativeListener);
		}
		
		alertDialog=builder.create();
		alertDialog.show();
	}
	
	public static void stopDialog()
	{
		if (alertDialog!=null&&alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}
}
