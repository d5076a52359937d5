/*
 * Downloads an app package in the background and hands it to the system installer. onStartCommand
 * reads the address and the file name on the main thread. It then runs download and install in
 * turn on the application's thread pool and stops itself with its start id, whether they succeed
 * or fail.
 */
package com.zalsatix.mmm.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.entity.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载新版本安装包到 Global.downloadDir 下的“应用名.apk”，下载完成后交给系统安装，然后停止服务。
 * 启动参数：titleId（应用名的字符串id），url（安装包地址）。
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("url");
		final File updateFile = new File(Global.downloadDir,
				getString(intent.getIntExtra("titleId", R.string.app_name)) + ".apk");
		((MyApplication) getApplication()).getPool().submit(new Runnable() {

			@Override
			public void run() {
				try {
					download(url, updateFile);
					install(updateFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This sits outside the try so that a failed download still stops the service.
				// stopSelf(startId) does nothing if a newer start has come in, so an update
				// started later keeps running.
				stopSelf(startId);
			}
		});
		// The service is not sticky: if the process is killed mid-download, it is not restarted.
		return START_NOT_STICKY;
	}

	/**
	 * 下载文件，服务器返回的相对地址以服务器地址为基准
	 */
	private void download(String url, File file) throws Exception {
		// A relative address such as "/apk/new.apk" gets SERVER_IP put in front of it; anything
		// starting with "http", https included, is used as it is.
		if (!url.startsWith("http")) {
			url = MyApplication.SERVER_IP + url;
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	/**
	 * 安装下载好的安装包
	 */
	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// A Service has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
