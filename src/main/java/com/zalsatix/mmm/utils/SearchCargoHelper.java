/*
 * Holds the filters and page number for a cargo search and sends them as one paged request.
 * searchRequest builds the JSON body on a pool thread from the field values current at that
 * moment. It then posts the body to the given connector through HttpUtils, and the reply goes to
 * handlerUtils tagged with requestCode. A field changed before the task runs therefore changes
 * what is sent.
 */
package com.zalsatix.mmm.utils;

import android.content.Context;

import com.zalsatix.mmm.MyApplication;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索商品
 */
public class SearchCargoHelper implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Sent as pagesize with every request; unlike page, it never changes.
	 */
	public static final int PAGE_SIZE = 10;
	
	private int page;		//页码
	private String keyword; //关键字
	private int fl_id;		//商品分类
	private int cfl_id;		//商品子分类
	private int store_id;
	private int naid;		//分类
	private String o;		//升序
	private String d;		//降序
	/**
	 * Receives the server reply for each request this helper sends.
	 */
	private HandlerUtils handlerUtils;
	
	//构造方法
	public SearchCargoHelper() {}
	public SearchCargoHelper(int page, String keyword, int fl_id,
			int cfl_id, int store_id, int naid, String o, String d,
			HandlerUtils handlerUtils) {
		super();
		this.page = page;
		this.keyword = keyword;
		this.fl_id = fl_id;
		this.cfl_id = cfl_id;
		this.store_id = store_id;
		this.naid = naid;
		this.o = o;
		this.d = d;
		this.handlerUtils = handlerUtils;
	}
	
	public void searchRequest(
			final MyApplication myApplication,
			final Context context, 
			final String connector,
			final int requestCode)
	{
		// Only REQUESTCODE_SEARCH_CARGO shows a progress dialog; other codes load without one.
		if (requestCode == MyApplication.REQUESTCODE_SEARCH_CARGO) {
			ProgressUtils.showProgress(context);
		}
		myApplication.getPool().submit(new Runnable() 
		{					
			@Override
			public void run() {
				// If a put fails, the stack trace is printed and the request still goes out with
				// the keys added before the failure.
				JSONObject obj = new JSONObject();
				try {
					obj.put("p", page);
					obj.put("pagesize", PAGE_SIZE);
					// JSONObject.put drops the key when the value is null, so a null keyword, o or
					// d is simply absent from the body.
					obj.put("keyword", keyword);
					obj.put("fl_id", fl_id);
					obj.put("cfl_id", cfl_id);
					// dianpu_id comes from the shared MyApplication.store when the task runs, so
					// that store must be set by then.
					obj.put("dianpu_id", MyApplication.store.getId());
					obj.put("naid", naid);
					obj.put("o", o);
					obj.put("d", d);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				new HttpUtils(handlerUtils).connectHttp(connector,
						obj,
						requestCode);
			}
		});
	}
	
	//get, set
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public int getFl_id() {
		return fl_id;
	}
	public void setFl_id(int fl_id) {
		this.fl_id = fl_id;
	}
	public int getCfl_id() {
		return cfl_id;
	}
	public void setCfl_id(int cfl_id) {
		this.cfl_id = cfl_id;
	}
	public int getStore_id() {
		return store_id;
	}
	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}
	public int getNaid() {
		return naid;
	}
	public void setNaid(int naid) {
		this.naid = naid;
	}
	public String getO() {
		return o;
	}
	public void setO(String o) {
		this.o = o;
	}
	public String getD() {
		return d;
	}
	public void setD(String d) {
		this.d = d;
	}
	public HandlerUtils getHandlerUtils() {
		return handlerUtils;
	}
	public void setHandlerUtils(HandlerUtils handlerUtils) {
		this.handlerUtils = handlerUtils;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public static int getPageSize() {
		return PAGE_SIZE;
	}
	@Override
	public String toString() {
		return "SearchCargoHelper [page=" + page + ", keyword=" + keyword
				+ ", fl_id=" + fl_id + ", cfl_id=" + cfl_id + ", store_id="
				+ store_id + ", naid=" + naid + ", o=" + o + ", d=" + d
				+ ", handlerUtils=" + handlerUtils + "]";
	}
	
}
