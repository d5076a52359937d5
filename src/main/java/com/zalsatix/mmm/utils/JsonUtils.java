/*
 * Turns JSON reply strings from the server into the app's entities, lists and maps. Each reply is
 * read as an envelope object: retInt and retErr carry the status, and retRes carries the payload.
 * Some methods read retRes as an object, some as an object holding a data array, and
 * getClassifies, getAddressList and getAreaList read it as an array. Parsers that return an object
 * or list build it before parsing. On any JSONException they print the stack trace and return what
 * was filled so far, so a failure gives a partly filled object or a shortened list rather than an
 * exception. getUser instead writes into the shared MyApplication.user.
 */
package com.zalsatix.mmm.utils;

import android.util.Log;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.entity.AboutUs;
import com.zalsatix.mmm.entity.Address;
import com.zalsatix.mmm.entity.Area;
import com.zalsatix.mmm.entity.Cargo;
import com.zalsatix.mmm.entity.Classify;
import com.zalsatix.mmm.entity.Order;
import com.zalsatix.mmm.entity.Store;
import com.zalsatix.mmm.entity.User;
import com.zalsatix.mmm.entity.VersionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils 
{
	/**
	 * Returns -1 when the string is not JSON or retInt is missing or can't be converted to an int.
	 */
	public static int getRetInt(String result)
	{
		int retInt=-1;
		try {
			JSONObject object=new JSONObject(result);
			retInt=object.getInt("retInt");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retInt;
	}

	/**
	 * Returns null when the reply can't be parsed or has no retErr; getString gives the text form
	 * of a non-string value.
	 */
	public static String getRetErr(String result)
	{
		String retErr=null;
		try {
			JSONObject object=new JSONObject(result);
			retErr=object.getString("retErr");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retErr;
	}

	/**
	 * Logs the raw reply at error level, then copies v, v_name and file_url into the VersionInfo
	 * only when each is present and not null. A reply without a retRes object returns a
	 * VersionInfo with none of them set.
	 */
	public static VersionInfo getVersionInfo(String result)
	{
		Log.e("getVersionInfo", result);
		VersionInfo version=new VersionInfo();
		try {
			JSONObject object=new JSONObject(result);
			JSONObject retRes=object.getJSONObject("retRes");
			if (!retRes.isNull("v")) {
				version.setVersionCode(retRes.getInt("v"));
			}
			if (!retRes.isNull("v_name")) {
				version.setVersionName(retRes.getString("v_name"));
			}
			if (!retRes.isNull("file_url")) {
				version.setVersionUrl(retRes.getString("file_url"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Reads retRes.counts and returns 0 when the reply, retRes or counts is missing or unreadable.
	 */
	public static int getCounts(String result)
	{
		int counts=0;
		try {
			JSONObject object=new JSONObject(result);
			JSONObject retRes=object.getJSONObject("retRes");
			counts=retRes.getInt("counts");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return counts;
	}
	
	/**
	 * 获取商家的注册信息
	 * @param result
	 * @return
	 */
	public static Store getStore(String result) {
		// Top-level store fields are optional, but inside each list entry every key read is
		// required. A missing key throws, which abandons the rest of the parse, so that list and
		// every section after it stay unset on the returned store.
		Store store = new Store();
		try {
			JSONObject object = new JSONObject(result);
			JSONObject retRes = object.getJSONObject("retRes");
			
			if (!retRes.isNull("id")) {
				store.setId(retRes.getInt("id"));
			}
			if (!retRes.isNull("title")) {
				store.setStoreName(retRes.getString("title"));
			}
			if (!retRes.isNull("account")) {
				store.setStoreNumber(retRes.getString("account"));
			}
			if (!retRes.isNull("phone")) {
				store.setPhone(retRes.getString("phone"));
			}
			if (!retRes.isNull("address")) {
				store.setAddress(retRes.getString("address"));
			}
			if (!retRes.isNull("banner_list")) {
				// 店铺背景
				List<Cargo> topCargos = new ArrayList<Cargo>();
				// Banner entries link to a cargo through shangpin_id, not id.
				JSONArray array = retRes.getJSONArray("banner_list");
				for (int i=0; i<array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					Cargo cargo = new Cargo();
					cargo.setId(item.getInt("shangpin_id"));
					cargo.setName(item.getString("title"));
					cargo.setPic_url(item.getString("file_url"));
					topCargos.add(cargo);
				}
				store.setTopHotCargos(topCargos);
			}
			if (!retRes.isNull("dpspfenlei_list")) {
				// 商家类型
				List<Classify> bottomClassifies = new ArrayList<Classify>();
				JSONArray array = retRes.getJSONArray("dpspfenlei_list");
				for (int i=0; i<array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					Classify classify = new Classify();
					classify.setId(item.getInt("id"));
					classify.setTitle(item.getString("title"));
					classify.setFile_url(item.getString("file_url"));
					
					// 商品
					List<Cargo> cargos = new ArrayList<Cargo>();
					// A category without lists gets an empty cargo list, which then fails the size
					// check below and is dropped.
					if (!item.isNull("lists")) {
						JSONArray cargoArray = item.getJSONArray("lists");
						for (int j=0; j<cargoArray.length(); j++) {
							JSONObject cargoItem = cargoArray.getJSONObject(j);
							Cargo cargo = new Cargo();
							cargo.setId(cargoItem.getInt("shangpin_id"));
							cargo.setPic_url(cargoItem.getString("file_url"));
							cargos.add(cargo);
						}
					}
					classify.setCargos(cargos);
					// Only categories with at least three cargos are kept; for example, entries
					// with 3, 2 and 5 cargos give a list holding the first and third.
					if (cargos.size()>=3) {
						bottomClassifies.add(classify);
					}
				}
				store.setBottomHotCargos(bottomClassifies);
			}
			if (!retRes.isNull("navs_lists")) {
				// 商家菜种分类
				List<Cargo> classifyCargos = new ArrayList<Cargo>();
				// Menu navigation entries are stored as Cargo objects carrying only id, title and
				// picture.
				JSONArray array = retRes.getJSONArray("navs_lists");
				for (int i=0; i<array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					Cargo cargo = new Cargo();
					cargo.setId(item.getInt("id"));
					cargo.setName(item.getString("title"));
					cargo.setPic_url(item.getString("file_url"));
					
					classifyCargos.add(cargo);
				}
				store.setClassifyCargos(classifyCargos);
			}
			if (!retRes.isNull("gonggao_list")) {
				// 商家公告
				List<Cargo> noticeList = new ArrayList<Cargo>();
				JSONArray array = retRes.getJSONArray("gonggao_list");
				for (int i=0; i<array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					// Notices reuse Cargo: title goes to name and contents goes to content.
					Cargo notice = new Cargo();
					notice.setId(item.getInt("id"));
					notice.setName(item.getString("title"));
					notice.setContent(item.getString("contents"));
					
					noticeList.add(notice);
				}
				store.setNoticeList(noticeList);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return store;
	}
	
	/**
	 * 获取商家列表
	 * @param result
	 * @return
	 */
	public static List<HashMap<String, String>> getStores(String result)
	{
		// Each store becomes a map with keys id, storeName, storeNumber and storeDistance. A key
		// whose JSON value is absent or null is left out of that map, so callers must expect
		// missing keys.
		List<HashMap<String, String>> storeList=new ArrayList<HashMap<String,String>>();
		try {
			JSONObject object=new JSONObject(result);
			JSONObject retRes=object.getJSONObject("retRes");
			JSONArray array=retRes.getJSONArray("data");
			for (int i=0; i<array.length(); i++) {
				HashMap<String, String> map=new HashMap<String, String>();
				JSONObject item=array.getJSONObject(i);
				if (!item.isNull("id")) {
					map.put("id", item.getString("id"));
				}
				if (!item.isNull("title")) {
					map.put("storeName", item.getString("title"));
				}
				if (!item.isNull("account")) {
					map.put("storeNumber", item.getString("account"));
				}
				if (!item.isNull("length")) {
					// The distance text gets an m suffix, so a length of 350 becomes "350m"; the
					// value itself is neither converted nor rounded.
					map.put("storeDistance", item.getString("length")+"m");
				}
				
				storeList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return storeList;
	}
	
	//获取用户个人信息
	public static void getUser(String result)
	{
		// Creates the shared user only on first use. Later calls update the same object in place,
		// so any field absent from this reply keeps the value from an earlier reply.
		if (MyApplication.user==null) {
			MyApplication.user=new User();
		}
		User user=MyApplication.user;
		try {
			JSONObject object=new JSONObject(result);
			JSONObject retRes=object.getJSONObject("retRes");
			if (!retRes.isNull("id")) {
				user.setId(retRes.getInt("id"));
			}
			if (!retRes.isNull("title")) {
				user.setName(retRes.getString("title"));
			}
			if (!retRes.isNull("file_url")) {
				user.setFile_url(retRes.getString("file_url"));
			}
			if (!retRes.isNull("dengji")) {
				user.setLevel(retRes.getString("dengji"));
			}
			if (!retRes.isNull("jifen")) {
				user.setScore(retRes.getInt("jifen"));
			}
			if (!retRes.isNull("zhekou")) {
				// The discount arrives as a double and is narrowed to float.
				user.setDiscount((float)retRes.getDouble("zhekou"));
			}
			if (!retRes.isNull("info")) {
				user.setInfo(retRes.getString("info"));
			}
			System.out.println("user = "+user.toString());
		} catch (JSONException e) {
			// A failure part way through leaves the fields set before it already changed on the
			// shared user.
			e.printStackTrace();
		}
	}
	
	//获取商品类型
	public static List<Classify> getClassifies(String result)
	{
		// Reads a two-level category tree: retRes is an array of top categories, each of which may
		// hold sub-categories under lists. Every key is optional, and a category without lists
		// gets no sub-category list set here.
		List<Classify> classifies=new ArrayList<Classify>();
		try {
			JSONObject object=new JSONObject(result);
			JSONArray array=object.getJSONArray("retRes");
			for (int i=0; i<array.length(); i++) {
				JSONObject item=array.getJSONObject(i);
				Classify classify=new Classify();
				if (!item.isNull("id")) {
					classify.setId(item.getInt("id"));
				}
				if (!item.isNull("title")) {
					classify.setTitle(item.getString("title"));
				}
				if (!item.isNull("file_url")) {
					classify.setFile_url(item.getString("file_url"));
				}
				if (!item.isNull("lists")) {
					JSONArray smallArray=item.getJSONArray("lists");
					List<Classify> smallclassifies=new ArrayList<Classify>();
					for (int j=0; j<smallArray.length(); j++) {
						JSONObject smallItem=smallArray.getJSONObject(j);
						Classify smallclassify=new Classify();
						if (!smallItem.isNull("id")) {
							smallclassify.setId(smallItem.getInt("id"));
						}
						if (!smallItem.isNull("title")) {
							smallclassify.setTitle(smallItem.getString("title"));
						}
						if (!smallItem.isNull("file_url")) {
							smallclassify.setFile_url(smallItem.getString("file_url"));
						}
						smallclassifies.add(smallclassify);
					}
					classify.setSmallClassifies(smallclassifies);
				}
				classifies.add(classify);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return classifies;
	}
	
	/**
	 * 获取商品列表简单信息
	 * @param result
	 * @return
	 */
	public static List<Cargo> getCargos(String result)
	{
		// Reads one page of cargos from retRes.data, with every field optional. is_sc counts as
		// collected only when it equals 1, so 0 and 2 both mean not collected.
		List<Cargo> cargos=new ArrayList<Cargo>();
		try {
			JSONObject object=new JSONObject(result);
			JSONObject retRes=object.getJSONObject("retRes");
			JSONArray array=retRes.getJSONArray("data");
			for (int i=0; i<array.length(); i++) {
				JSONObject item=array.getJSONObject(i);
				Cargo cargo=new Cargo();
				if (!item.isNull("id")) {
					cargo.setId(item.getInt("id"));
				}
				if (!item.isNull("yuanjia")) {
					cargo.setOriginalPrice(item.getDouble("yuanjia"));
				}
				if (!item.isNull("xianjia")) {
					cargo.setDiscountPrice(item.getDouble("xianjia"));
				}
				if (!item.isNull("guige")) {
					cargo.setNorms(item.getString("guige"));
				}
				if (!item.isNull("title")) {
					cargo.setName(item.getString("title"));
				}
				if (!item.isNull("file_url")) {
					cargo.setPic_url(item.getString("file_url"));
				}
				if (!item.isNull("is_sc")) {
					cargo.setCollected(item.getInt("is_sc")==1);
				}
				if (!item.isNull("num")) {
					cargo.setNum(item.getInt("num"));
				}
				
				cargos.add(cargo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cargos;
	}
	
	public static Cargo getCargo(String result)
	{
		// Reads the same fields as a getCargos entry plus contents, taken directly from retRes;
		// num is not read here.
		Cargo cargo=new Cargo();
		try {
			JSONObject object=new JSONObject(result);
			JSONObject retRes=object.getJSONObject("retRes");
			if (!retRes.isNull("id")) {
				cargo.setId(retRes.getInt("id"));
			}
			if (!retRes.isNull("yuanjia")) {
				cargo.setOriginalPrice(retRes.getDouble("yuanjia"));
			}
			if (!retRes.isNull("xianjia")) {
				cargo.setDiscountPrice(retRes.getDouble("xianjia"));
			}
			if (!retRes.isNull("guige")) {
				cargo.setNorms(retRes.getString("guige"));
			}
			if (!retRes.isNull("title")) {
				cargo.setName(retRes.getString("title"));
			}
			if (!retRes.isNull("file_url")) {
				cargo.setPic_url(retRes.getString("file_url"));
			}
			if (!retRes.isNull("contents")) {
				cargo.setContent(retRes.getString("contents"));
			}
			if (!retRes.isNull("is_sc")) {
				int fav=retRes.getInt("is_sc");
				cargo.setCollected(fav==1?true:false);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cargo;
	}
	
	/**
	 * 获取默认地址
	 * @param result
	 * @return
	 */
	public static Address getDefaultAddress(String result)
	{
		// Id, name, phone, address, the three area ids and moren are required, while the three
		// area titles are optional. A missing required key ends the parse at that point; for
		// example, without city the Area is never attached and moren is never read.
		Address address=new Address();
		try {
			JSONObject object=new JSONObject(result);
			JSONObject retRes=object.getJSONObject("retRes");
			address.setId(retRes.getInt("id"));
			address.setName(retRes.getString("name"));
			address.setPhone(retRes.getString("phone"));
			address.setAddress(retRes.getString("address"));
			Area area=new Area();
			area.setProvinceId(retRes.getInt("province"));
			area.setCityId(retRes.getInt("city"));
			area.setAreaId(retRes.getInt("area"));
			if (!retRes.isNull("province_title")) {
				area.setProvinceString(retRes.getString("province_title"));
			}
			if (!retRes.isNull("city_title")) {
				area.setCityString(retRes.getString("city_title"));
			}
			if (!retRes.isNull("area_title")) {
				area.setAreaString(retRes.getString("area_title"));
			}
			address.setArea(area);
			// moren equal to 1 marks the default address; any other value means not default.
			address.setMoren(retRes.getInt("moren")==1?true:false);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return address;
	}
	
	/**
	 * 获取地址列表
	 * @param result
	 * @return
	 */
	public static List<Address> getAddressList(String result)
	{
		// Each entry is parsed like getDefaultAddress. A bad entry ends the loop, so the list
		// keeps only the addresses before it; for example, if the third entry lacks phone, the
		// list holds two.
		List<Address> addresses=new ArrayList<Address>();
		try {
			JSONObject object=new JSONObject(result);
			JSONArray array=object.getJSONArray("retRes");
			for (int i=0; i<array.length(); i++) {
				JSONObject item=array.getJSONObject(i);
				Address address=new Address();
				address.setId(item.getInt("id"));
				address.setName(item.getString("name"));
				address.setPhone(item.getString("phone"));
				address.setAddress(item.getString("address"));
				Area area=new Area();
				area.setProvinceId(item.getInt("province"));
				area.setCityId(item.getInt("city"));
				area.setAreaId(item.getInt("area"));
				if (!item.isNull("province_title")) {
					area.setProvinceString(item.getString("province_title"));
				}
				if (!item.isNull("city_title")) {
					area.setCityString(item.getString("city_title"));
				}
				if (!item.isNull("area_title")) {
					area.setAreaString(item.getString("area_title"));
				}
				address.setArea(area);
				address.setMoren(item.getInt("moren")==1?true:false);
				
				addresses.add(address);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addresses;
	}
	
	/**
	 * 获取省市县信息
	 * @param result
	 * @return
	 */
	public static List<HashMap<String, String>> getAreaList(String result)
	{
		// Each entry becomes a map with keys id and title, both required and stored as text, so a
		// numeric id is kept in its string form.
		List<HashMap<String, String>> areaList=new ArrayList<HashMap<String,String>>();
		try {
			JSONObject object=new JSONObject(result);
			JSONArray array=object.getJSONArray("retRes");
			for (int i=0; i<array.length(); i++) {
				JSONObject item=array.getJSONObject(i);
				HashMap<String, String> hashMap=new HashMap<String, String>();
				hashMap.put("id", item.getString("id"));
				hashMap.put("title", item.getString("title"));
				areaList.add(hashMap);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return areaList;
	}
	
	
	// 获取关于我们信息
	public static AboutUs getAboutUs(String result) {
		// All four keys are required and set in order. A missing android_v, for example, keeps the
		// phone but leaves the Android version, iOS version and content unset.
		AboutUs aboutUs = new AboutUs();
		
		try {
			JSONObject object = new JSONObject(result);
			JSONObject retRes = object.getJSONObject("retRes");
			
			aboutUs.setServerPhone(retRes.getString("telphone"));
			aboutUs.setAndroidVersion(retRes.getString("android_v"));
			aboutUs.setIosVersion(retRes.getString("ios_v"));
			aboutUs.setContent(retRes.getString("contents"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return aboutUs;
	}
	
	/**
	 * 订单列表信息
	 * @param result
	 * @return
	 */
	public static List<Order> getOrders(String result)
	{
		// Each order needs every key read except is_ev. An order is added only after its cargos
		// parse, so a missing key ends the whole loop and keeps only the complete orders before
		// it.
		List<Order> orders=new ArrayList<Order>();
		try {
			JSONObject object=new JSONObject(result);
			JSONObject retRes=object.getJSONObject("retRes");
			JSONArray array=retRes.getJSONArray("data");
			for (int i=0; i<array.length(); i++) {
				JSONObject item=array.getJSONObject(i);
				Order order=new Order();
				order.setId(item.getInt("id"));
				order.setOrder_num(item.getString("order_numbers"));
				order.setSum_num(item.getString("sum_num"));
				// The delivery address is built from the order's own fields and carries no address
				// id, moren or area titles.
				Address address=new Address();
				address.setName(item.getString("name"));
				address.setPhone(item.getString("phone"));
				Area area=new Area();
				area.setProvinceId(item.getInt("province"));
				area.setCityId(item.getInt("city"));
				area.setAreaId(item.getInt("area"));
				address.setAddress(item.getString("address"));
				address.setArea(area);
				order.setAddress(address);
				order.setStatus(item.getInt("status"));
				// create_time is read as a long and passed to MyApplication.getDateToString to get
				// the display text.
				order.setCreate_time(MyApplication.getDateToString(item.getLong("create_time")));
				
				JSONArray cargoArray=item.getJSONArray("shangpin");
				List<Cargo> cargos=new ArrayList<Cargo>();
				for (int j=0; j<cargoArray.length(); j++) {
					JSONObject cargoItem=cargoArray.getJSONObject(j);
					Cargo cargo=new Cargo();
					cargo.setId(cargoItem.getInt("id"));
					cargo.setNum(cargoItem.getInt("num"));
					cargo.setDiscountPrice(cargoItem.getDouble("xianjia"));
					cargo.setName(cargoItem.getString("title"));
					cargo.setPic_url(cargoItem.getString("file_url"));
					cargo.setNorms(cargoItem.getString("guige"));
					if (!cargoItem.isNull("is_ev")) {
						// is_ev equal to 1 marks the cargo as already evaluated; when is_ev is
						// absent, nothing is set.
						cargo.setEvaluated(cargoItem.getInt("is_ev")==1?true:false);
					}
					cargos.add(cargo);
				}
				order.setCargos(cargos);
				orders.add(order);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orders;
	}
	
	/**
	 * 获取评价列表
	 * @param result
	 * @return
	 */
	public static List<HashMap<String, String>> getEvaluateList(String result)
	{
		// Each review becomes a map with title under name, contents under content, and create_time
		// formatted by MyApplication.getDateToString under time. All three keys are required.
		List<HashMap<String, String>> evaluateList=new ArrayList<HashMap<String,String>>();
		try {
			JSONObject object=new JSONObject(result);
			JSONObject retRes=object.getJSONObject("retRes");
			JSONArray array=retRes.getJSONArray("data");
			for (int i=0; i<array.length(); i++) {
				JSONObject item=array.getJSONObject(i);
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("name", item.getString("title"));
				map.put("content", item.getString("contents"));
				map.put("time",MyApplication.getDateToString(item.getLong("create_time")));
				evaluateList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return evaluateList;
	}
}
