/*
 * Holds the query for one page of a shop's orders and sends it to the server's "ordersList"
 * endpoint on the application's thread pool. The reply reaches handlerUtils under the caller's
 * request code. For the two request codes that show a spinner, HandlerUtils dismisses it when the
 * reply arrives. The shop id sent is MyApplication.store's, so status 2 and page 1 send dianpu_id,
 * "status":2, "p":1 and "pagesize":10.
 */
package com.zalsatix.mmm.utils;

import android.content.Context;
import android.util.Log;

import com.zalsatix.mmm.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrdersHelper {

	private int storeId;// 店铺的ID

	private int status;// 订单状态的ID

	private int page;// 当前加载的页数

	/**
	 * Sent as "pagesize", ten orders per page (OrdersActivity counts its pages by ten).
	 */
	private final int PAGE_SIZE = 10;

	public GetOrdersHelper() {
	}

	/**
	 * Status and page can be changed between calls with the setters; getOrders reads them when it
	 * is called.
	 */
	public GetOrdersHelper(int storeId, int status, int page) {
		this.storeId = storeId;
		this.status = status;
		this.page = page;
	}

	// 从服务器查询订单列表信息
	public void getOrders(MyApplication myApplication, Context context,
			final HandlerUtils handlerUtils, final int requestCode) {

		// 这两种请求需要显示等待动画
		if (requestCode == MyApplication.REQUESTCODE_GET_FOR_GOODS_ORDERS
				|| requestCode == MyApplication.REQUESTCODE_GET_IS_DONE_ORDERS) {
			ProgressUtils.showProgress(context);
		}

		// status and page are read now: the screen may ask for its other tab before the task runs.
		final int status = this.status, page = this.page;
		// 从服务器查询数据
		myApplication.getPool().submit(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject object = new JSONObject()
							.put("dianpu_id", MyApplication.store.getId())
							.put("status", status).put("p", page)
							.put("pagesize", PAGE_SIZE);

					HttpUtils httpUtils = new HttpUtils(handlerUtils);
					httpUtils.connectHttp("ordersList", object, requestCode);
					// Logged after connectHttp returns, showing the exact body sent.
					Log.d("getOrders", "object=" + object.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPAGE_SIZE() {
		return PAGE_SIZE;
	}

	@Override
	public String toString() {
		return "GetOrdersHelper [storeId=" + storeId + ", status=" + status
				+ ", page=" + page + ", PAGE_SIZE=" + PAGE_SIZE + "]";
	}

}
