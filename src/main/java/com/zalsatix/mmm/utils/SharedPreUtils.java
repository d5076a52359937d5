/*
 * Keeps the app's settings and its list of bound stores in a private preferences file named
 * "userInfo". Every setter puts one or two keys through the editor made in the constructor and
 * commits at once, and every getter reads straight from the file with a default. Bound stores are
 * held as two parallel strings, one of names and one of numbers, with a comma before each entry.
 * addStore appends to both, delStore cuts whole entries out of both, and getStores splits them
 * back apart and pairs the i-th name with the i-th number.
 */
package com.zalsatix.mmm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsatix.mmm.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class SharedPreUtils {
	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;
	/**
	 *将Activity的Context传递过来，通过Context获得SharedPreferences对象
	 * @param context
	 */
	public SharedPreUtils(Context context){
		//如果等于第一次调用的时候   先初始化   如果不等  不初始化
		if(sp == null){
			//创建SharedPreferences对象  参数1：文件名  参数2：文件存取权限
			sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		}
		//初始化Editor对象  Editor接口   Editor是sp的内部类
		editor = sp.edit();//获得编辑器对象
		// No key has been put yet, so this commit writes nothing; later setters reuse this same
		// editor.
		editor.commit();//对文件进行提交  不能知道数据是否传输成功
	}
	//往SharedPreferences中写入整数型数据
	public void setVersion(int version){
		// commit writes synchronously, so the value is in the file before the method returns.
		editor.putInt("version", version);
		editor.commit();//对文件进行提交
	}
	public int getVersion(){
		return sp.getInt("version",0);//从文件中取出version的值  默认为0
	}
	//向SharedPreferences中写入boolean数据
	public void setFirst(boolean isFirst){
		editor.putBoolean("first", isFirst);
		editor.commit();//对文件进行提交
	}
	public boolean isFirst(){
		// The default is true, so this reports true until setFirst(false) has been stored.
		return sp.getBoolean("first", true);//从文件中取出first的值  
	}
	//向SharedPreferences中写入boolean数据
	public void setAutoLogin(boolean isAutoLogin){
		editor.putBoolean("auto_login", isAutoLogin);
		editor.commit();//对文件进行提交
	}
	public boolean isAutoLogin(){
		return sp.getBoolean("auto_login", false);//从文件中取出auto_login的值  
	}
	/**
	 * 设置用户账号和密码
	 */
	public void setUser(User user){
		editor.putString("account", user.getAccount());
		editor.putString("password", user.getPassword());
		editor.commit();//对文件进行提交
	}
	public User getUser(){
		User user = new User();
		// Missing keys come back as empty strings, so a User is returned even when no account has
		// been saved.
		user.setAccount(sp.getString("account",""));
		user.setPassword(sp.getString("password", ""));
		return user;
	}
	/**
	 * Only the password key changes; the stored account is kept.
	 */
	public void setPassword(String password){
		editor.putString("password", password);
		editor.commit();
	}
	/**
	 * 清除用户账号和密码
	 */
	public void removeUser(){
		// After this, getUser returns empty account and password again.
		editor.remove("account");
		editor.remove("password");
		editor.commit();
	}
	/**
	 * 设置默认店铺
	 * @param store
	 */
	public void setStore(String store){
		editor.putString("store", store);//保存当前使用的店铺
		
		editor.commit();//对文件进行提交
	}
	public String getStore(){
		return sp.getString("store","");//获取当前所使用的店铺
	}
	/**
	 * 添加绑定的店铺
	 * @param storeName
	 * @param storeNumber
	 */
	public void addStore(String storeName,String storeNumber){
		
		// Each call adds a leading comma, for example addStore("A","1") then addStore("B","2") on
		// empty values leaves ",A,B" and ",1,2"; a repeated pair is appended again.
		editor.putString("storeName", sp.getString("storeName", "")+","+storeName);//保存所有绑定的店铺
		editor.putString("storeNumber", sp.getString("storeNumber", "")+","+storeNumber);//保存所有绑定的店铺
		editor.commit();//对文件进行提交
	}
	/**
	 * 删除绑定店铺
	 */
	public void delStore(String storeName,String storeNumber){
		// Only whole entries go: a name or number that begins another stays out of that one.
		editor.putString("storeName", sp.getString("storeName", "").replaceAll(","+Pattern.quote(storeName)+"(?=,|$)", ""));//保存所有绑定的店铺
		// Pattern.quote makes the value match literally, and replaceAll drops every matching
		// entry, for example ",1,12,1" with "1" becomes ",12"; names and numbers are matched
		// separately.
		editor.putString("storeNumber", sp.getString("storeNumber", "").replaceAll(","+Pattern.quote(storeNumber)+"(?=,|$)", ""));//保存所有绑定的店铺
		editor.commit();//对文件进行提交
	}
	/**
	 * 获取所有绑定的店铺列表
	 * @return
	 */
	public List<HashMap<String,String>> getStores(){
		List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		String storeName = sp.getString("storeName", "");
		String storeNumber = sp.getString("storeNumber", "");
		// If either string is empty, the result is an empty list.
		if(storeName.equals("")||storeNumber.equals("")){
			return list;
		}else{
			// substring(1) drops the leading comma so split gives no empty first element, for
			// example ",A,B" becomes ["A","B"].
			String[] storeNames = storeName.substring(1).split(",");
			String[] storeNumbers = storeNumber.substring(1).split(",");
			// The count of names sets the loop length, and each number is taken from the same
			// index.
			for(int i =0;i<storeNames.length;i++){
				HashMap<String,String> hMap = new HashMap<String,String>();
				hMap.put("storeName", storeNames[i]);
				hMap.put("storeNumber", storeNumbers[i]);
				list.add(hMap);
			}
			return list;
		}
	}
}
