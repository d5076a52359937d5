/*
 * Holds app-wide update state in static fields and decides whether to offer an update. initGlobal
 * records the installed version code together with the server version and download URL, so
 * checkVersion must run after it; with the default zeros, no dialog is shown. When the server
 * version is higher, the user is asked, and on consent the URL is handed to UpdateService.
 * Otherwise a previously downloaded package is removed from downloadDir.
 */
package com.zalsatix.mmm.entity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalsatix.mmm.R;
import com.zalsatix.mmm.service.UpdateService;

import java.io.File;

public class Global {

	/**
	 * 本地版本号
	 */
	public static int				localVersion	= 0;

	/**
	 * 服务器版本号
	 */
	public static int				serverVersion	= 0;
	/**
	 * 更新地址
	 */
	public static String			urlString;
	/**
	 * 安装包放置目录
	 */
	public static String			downloadDir 	= "";
	
	/**
	 * 获取版本信息
	 */
	public static void initGlobal(Context mcontext, int serverVersion, String urlString) {
		try {
			PackageManager manager = mcontext.getPackageManager();
			// If the package lookup throws, none of the three assignments below runs, so
			// serverVersion and urlString also keep their old values.
			PackageInfo info = manager.getPackageInfo(mcontext.getPackageName(), 0);
			Global.localVersion = info.versionCode;
			Global.serverVersion = serverVersion;
			Global.urlString = urlString;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查是否需要更新
	 */
	public static void checkVersion(final Context context) {
		// Example: installed 3 against server 5 shows the dialog, while 5 against 5 takes the
		// cleanup branch.
		if (localVersion < serverVersion) {
			final AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.")
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Intent updateIntent = new Intent(context, UpdateService.class);
							updateIntent.putExtra("titleId", R.string.app_name);
							updateIntent.putExtra("url", urlString);
							context.startService(updateIntent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alert.create().show();
		} else {

			// The file name is built from the app_name string plus ".apk".
			File updateFile = new File(downloadDir, context.getResources().getString(R.string.app_name) + ".apk");
			/** 删除更新文件 */
			if (updateFile.exists()) {
				updateFile.delete();
			}
		}
	}

}
