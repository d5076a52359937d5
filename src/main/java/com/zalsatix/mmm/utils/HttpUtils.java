/*
 * Sends requests to the shop server and reports each outcome through a HandlerUtils. connectHttp
 * posts a JSON body, and upload posts one file as a multipart form. Both obtain a Message from the
 * handler, mark it with the request code, let post fill in what and obj, and send it. post
 * classifies time-outs and replies itself and throws only on other I/O failures, which the callers
 * turn into ACTION_THREE. The process-wide cookie manager carries cookies across every connection.
 */
package com.zalsatix.mmm.utils;

import android.os.Message;

import com.zalsatix.mmm.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to MyApplication.SERVER_IP + MyApplication.INTERFACE + name on the calling thread (the
 * callers run it on MyApplication's pool) and then sends exactly one message to the handler:
 * ACTION_ONE when the reply's retInt is 1, ACTION_TWO for any other retInt, ACTION_THREE when the
 * connection fails or the reply is not readable, ACTION_FOUR on a time-out. msg.arg1 is the
 * request code and msg.obj the reply text (null when there is no reply).
 */
public class HttpUtils {

	/**
	 * The same limit applies to connecting and to each wait for reply data.
	 */
	private static final int TIMEOUT = 10000;// 连接、读取超时（毫秒）

	static {
		// 整个进程共用一个会话（登录状态保存在cookie中）
		CookieHandler.setDefault(new CookieManager());
	}

	private HandlerUtils handlerUtils;

	public HttpUtils(HandlerUtils handlerUtils) {
		this.handlerUtils = handlerUtils;
	}

	/**
	 * 以JSON为请求体访问接口
	 */
	public void connectHttp(String name, JSONObject content, int requestCode) {
		Message msg = handlerUtils.obtainMessage();
		msg.arg1 = requestCode;
		try {
			post(name, "application/json; charset=UTF-8",
					content.toString().getBytes("UTF-8"), msg);
		} catch (IOException e) {
			e.printStackTrace();
			// This is reached for any I/O failure except a time-out, such as an unreachable
			// server; msg.obj stays null here.
			msg.what = HandlerUtils.ACTION_THREE;
		}
		handlerUtils.sendMessage(msg);
	}

	/**
	 * 以multipart/form-data上传一个文件（表单字段名为file）
	 */
	public void upload(String name, File file, int requestCode) {
		Message msg = handlerUtils.obtainMessage();
		msg.arg1 = requestCode;
		try {
			String boundary = "----mmm" + System.currentTimeMillis();
			// The whole body is built in memory first, because post needs its exact length for
			// fixed-length streaming.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The part header is the boundary line, then the form field "file" with the file's own
			// name and an octet-stream type, then a blank line before the raw bytes.
			body.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			// The closing boundary carries two trailing dashes, which end the multipart body.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			post(name, "multipart/form-data; boundary=" + boundary, body.toByteArray(), msg);
		} catch (IOException e) {
			e.printStackTrace();
			msg.what = HandlerUtils.ACTION_THREE;
		}
		handlerUtils.sendMessage(msg);
	}

	/**
	 * Sets msg.what and msg.obj from the reply, or throws when there is none.
	 */
	private void post(String name, String contentType, byte[] body, Message msg)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(MyApplication.SERVER_IP
				+ MyApplication.INTERFACE + name).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			// This declares the Content-Length as exactly body.length, so the bytes written next
			// must match it.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			// An error status of 400 or above makes getInputStream throw an IOException, which
			// leaves post and becomes ACTION_THREE in the caller.
			InputStream in = conn.getInputStream();
			try {
				copy(in, reply);
			} finally {
				in.close();
			}
			String result = reply.toString("UTF-8");
			// obj is set before parsing, so even an unreadable reply reaches the handler as text.
			msg.obj = result;
			try {
				// For example, {"retInt":1} gives ACTION_ONE and {"retInt":0} gives ACTION_TWO,
				// while a reply that is not JSON or lacks retInt throws JSONException and gives
				// ACTION_THREE.
				msg.what = new JSONObject(result).getInt("retInt") == 1
						? HandlerUtils.ACTION_ONE : HandlerUtils.ACTION_TWO;
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = HandlerUtils.ACTION_THREE;
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			msg.what = HandlerUtils.ACTION_FOUR;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Copies until read returns -1; neither stream is closed here, because the callers close them.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
