/*
 * Callbacks that HandlerUtils invokes on its thread for message kinds 1 to 4.
 */
package com.zalsatix.mmm.utils;

import android.os.Message;

public interface HandlerUtilsListener {

	/**
	 * 成功
	 */
	public void actionOne(Message msg);

	/**
	 * 服务器错误
	 */
	public void actionTwo(Message msg);

	/**
	 * 连接异常
	 */
	public void actionThree(Message msg);

	/**
	 * 默认
	 */
	public void actionDefault(Message msg);
}
