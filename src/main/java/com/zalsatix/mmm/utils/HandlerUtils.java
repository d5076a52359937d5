/*
 * Receives results posted from background requests and hands each one to the listener by msg.what:
 * 1 success, 2 server error, 3 connection failure, 4 the default case.
 */
package com.zalsatix.mmm.utils;

import android.os.Handler;
import android.os.Message;

public class HandlerUtils extends Handler {

	public final static short ACTION_ONE = 1;
	public final static short ACTION_TWO = 2;
	public final static short ACTION_THREE = 3;
	public final static short ACTION_FOUR = 4;

	private HandlerUtilsListener handlerUtilsListener;

	public HandlerUtils(HandlerUtilsListener handlerUtilsListener) {
		this.handlerUtilsListener = handlerUtilsListener;
	}

	@Override
	public void handleMessage(Message msg) {

		// Every message stops the progress spinner first, even one whose what matches no case.
		ProgressUtils.stopProgress();

		// 重写Handler，将Hander的信息交给 Listener 来处理
		switch (msg.what) {
		case ACTION_ONE:
			handlerUtilsListener.actionOne(msg);
			break;
		case ACTION_TWO:
			handlerUtilsListener.actionTwo(msg);
			break;
		case ACTION_THREE:
			handlerUtilsListener.actionThree(msg);
			break;
		case ACTION_FOUR:
			handlerUtilsListener.actionDefault(msg);
			break;
		default:
			break;
		}
	}

}
