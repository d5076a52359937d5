/*
 * A region in three levels (province, city and district), each kept as an int id beside its
 * display name. Ids and names are set separately, so nothing here keeps a name matching its id,
 * and callers must set both. It is Serializable so that it can travel inside a serialized Address.
 */
package com.zalsatix.mmm.entity;

import java.io.Serializable;

public class Area implements Serializable {
	private static final long serialVersionUID = 1L;
	private int provinceId;		//省
	private int cityId;		//市
	private int areaId;		//区
	private String provinceString;
	private String cityString;
	private String areaString;
	public int getProvinceId() {
		return provinceId;
	}
	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public int getAreaId() {
		return areaId;
	}
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	public String getProvinceString() {
		return provinceString;
	}
	public void setProvinceString(String provinceString) {
		this.provinceString = provinceString;
	}
	public String getCityString() {
		return cityString;
	}
	public void setCityString(String cityString) {
		this.cityString = cityString;
	}
	public String getAreaString() {
		return areaString;
	}
	public void setAreaString(String areaString) {
		this.areaString = areaString;
	}
}
