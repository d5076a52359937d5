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

/**
 * Every parser here catches JSONException, prints it and returns whatever was filled in before the
 * failure. Callers never see the exception and must treat missing fields as defaults.
 */
public class JsonUtils 
{
	public static int getRetInt(String result)
	{
		// The result is -1 when the text does not parse or "retInt" is absent.
		int retInt=-1;
		try {
			JSONObject object=new JSONObject(result);
			retInt=object.getInt("retInt");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retInt;
	}

	public static String getRetErr(String result)
	{
		// The result is null when the text does not parse or "retErr" is absent.
		String retErr=null;
		try {
			JSONObject object=new JSONObject(result);
			retErr=object.getString("retErr");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retErr;
	}

	public static VersionInfo getVersionInfo(String result)
	{
		Log.e("getVersionInfo", result);
		VersionInfo version=new VersionInfo();
		try {
			JSONObject object=new JSONObject(result);
			JSONObject object2=object.getJSONObject("retRes");
			// Absent or JSON-null keys leave the VersionInfo defaults in place.
			if (!object2.isNull("v")) {
				version.setVersionCode(object2.getInt("v"));
			}
			if (!object2.isNull("v_name")) {
				version.setVersionName(object2.getString("v_name"));
			}
			if (!object2.isNull("file_url")) {
				version.setVersionUrl(object2.getString("file_url"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	public static int getCounts(String result)
	{
		// The result is 0 when the text or "retRes.counts" cannot be read.
		int counts=0;
		try {
			JSONObject object=new JSONObject(result);
			JSONObject object2=object.getJSONObject("retRes");
			counts=object2.getInt("counts");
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
		// Top-level keys are optional, but keys inside list elements are required. A missing one
		// stops parsing, so that list and every later section stay unset on the returned store.
		Store store = new Store();
		try {
			JSONObject object = new JSONObject(result);
			JSONObject object2 = object.getJSONObject("retRes");
			
			if (!object2.isNull("id")) {
				store.setId(object2.getInt("id"));
			}
			if (!object2.isNull("title")) {
				store.setStoreName(object2.getString("title"));
			}
			if (!object2.isNull("account")) {
				store.setStoreNumber(object2.getString("account"));
			}
			if (!object2.isNull("phone")) {
				store.setPhone(object2.getString("phone"));
			}
			if (!object2.isNull("address")) {
				store.setAddress(object2.getString("address"));
			}
			if (!object2.isNull("banner_list")) {
				// 店铺背景
				List<Cargo> topCargos = new ArrayList<Cargo>();
				JSONArray array = object2.getJSONArray("banner_list");
				for (int i=0; i<array.length(); i++) {
					JSONObject object3 = array.getJSONObject(i);
					Cargo cargo = new Cargo();
					cargo.setId(object3.getInt("shangpin_id"));
					cargo.setName(object3.getString("title"));
					cargo.setPic_url(object3.getString("file_url"));
					topCargos.add(cargo);
				}
				store.setTopHotCargos(topCargos);
			}
			if (!object2.isNull("dpspfenlei_list")) {
				// 商家类型
				List<Classify> bottomClassifies = new ArrayList<Classify>();
				JSONArray array = object2.getJSONArray("dpspfenlei_list");
				for (int i=0; i<array.length(); i++) {
					JSONObject object3 = array.getJSONObject(i);
					Classify classify = new Classify();
					classify.setId(object3.getInt("id"));
					classify.setTitle(object3.getString("title"));
					classify.setFile_url(object3.getString("file_url"));
					
					// 商品
					List<Cargo> cargos = new ArrayList<Cargo>();
					if (!object3.isNull("lists")) {
						JSONArray array4 = object3.getJSONArray("lists");
						for (int j=0; j<array4.length(); j++) {
							JSONObject object4 = array4.getJSONObject(j);
							Cargo cargo = new Cargo();
							cargo.setId(object4.getInt("shangpin_id"));
							cargo.setPic_url(object4.getString("file_url"));
							cargos.add(cargo);
						}
					}
					classify.setCargos(cargos);
					// Only classifies with at least 3 cargos are kept. For example, with 2 cargos
					// the classify is skipped.
					if (cargos.size()>=3) {
						bottomClassifies.add(classify);
					}
				}
				store.setBottomHotCargos(bottomClassifies);
			}
			if (!object2.isNull("navs_lists")) {
				// 商家菜种分类
				List<Cargo> classifyCargos = new ArrayList<Cargo>();
				JSONArray array = object2.getJSONArray("navs_lists");
				for (int i=0; i<array.length(); i++) {
					JSONObject object3 = array.getJSONObject(i);
					Cargo cargo = new Cargo();
					cargo.setId(object3.getInt("id"));
					cargo.setName(object3.getString("title"));
					cargo.setPic_url(object3.getString("file_url"));
					
					classifyCargos.add(cargo);
				}
				store.setClassifyCargos(classifyCargos);
			}
			if (!object2.isNull("gonggao_list")) {
				// 商家公告
				List<Cargo> noticeList = new ArrayList<Cargo>();
				JSONArray array = object2.getJSONArray("gonggao_list");
				for (int i=0; i<array.length(); i++) {
					JSONObject object3 = array.getJSONObject(i);
					Cargo notice = new Cargo();
					notice.setId(object3.getInt("id"));
					notice.setName(object3.getString("title"));
					notice.setContent(object3.getString("contents"));
					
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
		// Values stay as strings, and getString turns numbers into text. For example, "length":
		// 350 becomes "350m". Keys are renamed here, and absent keys are left out of the map.
		List<HashMap<String, String>> storeList=new ArrayList<HashMap<String,String>>();
		try {
			JSONObject object=new JSONObject(result);
			JSONObject object2=object.getJSONObject("retRes");
			JSONArray array=object2.getJSONArray("data");
			for (int i=0; i<array.length(); i++) {
				HashMap<String, String> map=new HashMap<String, String>();
				JSONObject object3=array.getJSONObject(i);
				if (!object3.isNull("id")) {
					map.put("id", object3.getString("id"));
				}
				if (!object3.isNull("title")) {
					map.put("storeName", object3.getString("title"));
				}
				if (!object3.isNull("account")) {
					map.put("storeNumber", object3.getString("account"));
				}
				if (!object3.isNull("length")) {
					// The server's distance gets a "m" suffix; the number is not converted.
					map.put("storeDistance", object3.getString("length")+"m");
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
		// Fills the shared MyApplication.user in place and returns nothing. Keys missing from this
		// response keep the values from earlier calls.
		if (MyApplication.user==null) {
			MyApplication.user=new User();
		}
		User user=MyApplication.user;
		try {
			JSONObject object=new JSONObject(result);
			JSONObject object2=object.getJSONObject("retRes");
			if (!object2.isNull("id")) {
				user.setId(object2.getInt("id"));
			}
			if (!object2.isNull("title")) {
				user.setName(object2.getString("title"));
			}
			if (!object2.isNull("file_url")) {
				user.setFile_url(object2.getString("file_url"));
			}
			if (!object2.isNull("dengji")) {
				user.setLevel(object2.getString("dengji"));
			}
			if (!object2.isNull("jifen")) {
				user.setScore(object2.getInt("jifen"));
			}
			if (!object2.isNull("zhekou")) {
				// The double is narrowed to float.
				user.setDiscount((float)object2.getDouble("zhekou"));
			}
			if (!object2.isNull("info")) {
				user.setInfo(object2.getString("info"));
			}
			System.out.println("user = "+user.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//获取商品类型
	public static List<Classify> getClassifies(String reuslt)
	{
		List<Classify> classifies=new ArrayList<Classify>();
		try {
			JSONObject object=new JSONObject(reuslt);
			// Here "retRes" is an array, not an object as in the other parsers.
			JSONArray array=object.getJSONArray("retRes");
			for (int i=0; i<array.length(); i++) {
				JSONObject object2=array.getJSONObject(i);
				Classify classify=new Classify();
				if (!object2.isNull("id")) {
					classify.setId(object2.getInt("id"));
				}
				if (!object2.isNull("title")) {
					classify.setTitle(object2.getString("title"));
				}
				if (!object2.isNull("file_url")) {
					classify.setFile_url(object2.getString("file_url"));
				}
				// smallClassifies is set only when "lists" is present and non-null.
				if (!object2.isNull("lists")) {
					JSONArray array2=object2.getJSONArray("lists");
					List<Classify> smallclassifies=new ArrayList<Classify>();
					for (int j=0; j<array2.length(); j++) {
						JSONObject object3=array2.getJSONObject(j);
						Classify smallclassify=new Classify();
						if (!object3.isNull("id")) {
							smallclassify.setId(object3.getInt("id"));
						}
						if (!object3.isNull("title")) {
							smallclassify.setTitle(object3.getString("title"));
						}
						if (!object3.isNull("file_url")) {
							smallclassify.setFile_url(object3.getString("file_url"));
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
		List<Cargo> cargos=new ArrayList<Cargo>();
		try {
			JSONObject object=new JSONObject(result);
			JSONObject object2=object.getJSONObject("retRes");
			JSONArray array=object2.getJSONArray("data");
			for (int i=0; i<array.length(); i++) {
				JSONObject object3=array.getJSONObject(i);
				Cargo cargo=new Cargo();
				if (!object3.isNull("id")) {
					cargo.setId(object3.getInt("id"));
				}
				if (!object3.isNull("yuanjia")) {
					cargo.setOriginalPrice(object3.getDouble("yuanjia"));
				}
				if (!object3.isNull("xianjia")) {
					cargo.setDiscountPrice(object3.getDouble("xianjia"));
				}
				if (!object3.isNull("guige")) {
					cargo.setNorms(object3.getString("guige"));
				}
				if (!object3.isNull("title")) {
					cargo.setName(object3.getString("title"));
				}
				if (!object3.isNull("file_url")) {
					cargo.setPic_url(object3.getString("file_url"));
				}
				if (!object3.isNull("is_sc")) {
					// Only 1 means collected; any other number gives false.
					cargo.setCollected(object3.getInt("is_sc")==1);
				}
				if (!object3.isNull("num")) {
					cargo.setNum(object3.getInt("num"));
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
		Cargo cargo=new Cargo();
		try {
			JSONObject object=new JSONObject(result);
			JSONObject object2=object.getJSONObject("retRes");
			if (!object2.isNull("id")) {
				cargo.setId(object2.getInt("id"));
			}
			if (!object2.isNull("yuanjia")) {
				cargo.setOriginalPrice(object2.getDouble("yuanjia"));
			}
			if (!object2.isNull("xianjia")) {
				cargo.setDiscountPrice(object2.getDouble("xianjia"));
			}
			if (!object2.isNull("guige")) {
				cargo.setNorms(object2.getString("guige"));
			}
			if (!object2.isNull("title")) {
				cargo.setName(object2.getString("title"));
			}
			if (!object2.isNull("file_url")) {
				cargo.setPic_url(object2.getString("file_url"));
			}
			if (!object2.isNull("contents")) {
				cargo.setContent(object2.getString("contents"));
			}
			if (!object2.isNull("is_sc")) {
				int fav=object2.getInt("is_sc");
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
		// id, name, phone, address, province, city, area and moren are required. A failure on any
		// of them skips the rest, including attaching the area.
		Address address=new Address();
		try {
			JSONObject object=new JSONObject(result);
			JSONObject object2=object.getJSONObject("retRes");
			address.setId(object2.getInt("id"));
			address.setName(object2.getString("name"));
			address.setPhone(object2.getString("phone"));
			address.setAddress(object2.getString("address"));
			Area area=new Area();
			area.setProvinceId(object2.getInt("province"));
			area.setCityId(object2.getInt("city"));
			area.setAreaId(object2.getInt("area"));
			if (!object2.isNull("province_title")) {
				area.setProvinceString(object2.getString("province_title"));
			}
			if (!object2.isNull("city_title")) {
				area.setCityString(object2.getString("city_title"));
			}
			if (!object2.isNull("area_title")) {
				area.setAreaString(object2.getString("area_title"));
			}
			address.setArea(area);
			address.setMoren(object2.getInt("moren")==1?true:false);
			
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
		List<Address> addresses=new ArrayList<Address>();
		try {
			JSONObject object=new JSONObject(result);
			// If one element fails, the loop ends. Earlier addresses are returned and the failing
			// one is dropped.
			JSONArray array=object.getJSONArray("retRes");
			for (int i=0; i<array.length(); i++) {
				JSONObject object2=array.getJSONObject(i);
				Address address=new Address();
				address.setId(object2.getInt("id"));
				address.setName(object2.getString("name"));
				address.setPhone(object2.getString("phone"));
				address.setAddress(object2.getString("address"));
				Area area=new Area();
				area.setProvinceId(object2.getInt("province"));
				area.setCityId(object2.getInt("city"));
				area.setAreaId(object2.getInt("area"));
				if (!object2.isNull("province_title")) {
					area.setProvinceString(object2.getString("province_title"));
				}
				if (!object2.isNull("city_title")) {
					area.setCityString(object2.getString("city_title"));
				}
				if (!object2.isNull("area_title")) {
					area.setAreaString(object2.getString("area_title"));
				}
				address.setArea(area);
				address.setMoren(object2.getInt("moren")==1?true:false);
				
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
		List<HashMap<String, String>> areaList=new ArrayList<HashMap<String,String>>();
		try {
			JSONObject object=new JSONObject(result);
			JSONArray array=object.getJSONArray("retRes");
			for (int i=0; i<array.length(); i++) {
				JSONObject object2=array.getJSONObject(i);
				HashMap<String, String> hashMap=new HashMap<String, String>();
				// Ids are kept as strings; numeric ids are converted by getString.
				hashMap.put("id", object2.getString("id"));
				hashMap.put("title", object2.getString("title"));
				areaList.add(hashMap);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return areaList;
	}
	
	
	// 获取关于我们信息
	public static AboutUs getAboutUs(String result) {
		AboutUs aboutUs = new AboutUs();
		
		try {
			JSONObject object = new JSONObject(result);
			JSONObject object2 = object.getJSONObject("retRes");
			
			// All four keys are required and read in order. A missing key leaves it and the keys
			// after it unset.
			aboutUs.setServerPhone(object2.getString("telphone"));
			aboutUs.setAndroidVersion(object2.getString("android_v"));
			aboutUs.setIosVersion(object2.getString("ios_v"));
			aboutUs.setContent(object2.getString("contents"));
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
		// Almost every key is required, and only "is_ev" is optional. A failing order ends the
		// loop, and orders already parsed are returned.
		List<Order> orders=new ArrayList<Order>();
		try {
			JSONObject object=new JSONObject(result);
			JSONObject object2=object.getJSONObject("retRes");
			JSONArray array=object2.getJSONArray("data");
			for (int i=0; i<array.length(); i++) {
				JSONObject object3=array.getJSONObject(i);
				Order order=new Order();
				order.setId(object3.getInt("id"));
				order.setOrder_num(object3.getString("order_numbers"));
				order.setSum_num(object3.getString("sum_num"));
				Address address=new Address();
				address.setName(object3.getString("name"));
				address.setPhone(object3.getString("phone"));
				// Only area ids are read here; the *_title names are not.
				Area area=new Area();
				area.setProvinceId(object3.getInt("province"));
				area.setCityId(object3.getInt("city"));
				area.setAreaId(object3.getInt("area"));
				address.setAddress(object3.getString("address"));
				address.setArea(area);
				order.setAddress(address);
				order.setStatus(object3.getInt("status"));
				// "create_time" must be numeric. MyApplication.getDateToString formats it.
				order.setCreate_time(MyApplication.getDateToString(object3.getLong("create_time")));
				
				JSONArray array2=object3.getJSONArray("shangpin");
				List<Cargo> cargos=new ArrayList<Cargo>();
				for (int j=0; j<array2.length(); j++) {
					JSONObject object4=array2.getJSONObject(j);
					Cargo cargo=new Cargo();
					cargo.setId(object4.getInt("id"));
					cargo.setNum(object4.getInt("num"));
					cargo.setDiscountPrice(object4.getDouble("xianjia"));
					cargo.setName(object4.getString("title"));
					cargo.setPic_url(object4.getString("file_url"));
					cargo.setNorms(object4.getString("guige"));
					if (!object4.isNull("is_ev")) {
						cargo.setEvaluated(object4.getInt("is_ev")==1?true:false);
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
		List<HashMap<String, String>> evaluateList=new ArrayList<HashMap<String,String>>();
		try {
			JSONObject object=new JSONObject(result);
			JSONObject object2=object.getJSONObject("retRes");
			JSONArray array=object2.getJSONArray("data");
			for (int i=0; i<array.length(); i++) {
				JSONObject object3=array.getJSONObject(i);
				HashMap<String, String> map=new HashMap<String, String>();
				// The reviewer name comes from the "title" key.
				map.put("name", object3.getString("title"));
				map.put("content", object3.getString("contents"));
				map.put("time",MyApplication.getDateToString(object3.getLong("create_time")));
				evaluateList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return evaluateList;
	}
}
