/*
 * A delivery address as the app holds it: receiver, phone, street detail, the province, city and
 * district in an Area, and whether it is the default one. It implements Serializable, and so does
 * Area, so a whole Address can travel as one Intent or Bundle extra.
 */
package com.zalsatix.mmm.entity;

import java.io.Serializable;

public class Address implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;		//收货人
	private String phone;		//电话
	private String address;		//详细地址
	private Area area;		//省市区
	private boolean moren;		//是否默认地址
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public Area getArea() {
		return area;
	}
	public void setArea(Area area) {
		this.area = area;
	}
	public boolean isMoren() {
		return moren;
	}
	public void setMoren(boolean moren) {
		this.moren = moren;
	}
	@Override
	public String toString() {
		return "Address [id=" + id
				+ ", name=" + name
				+ ", phone=" + phone
				+ ", address=" + address
				+ ", area=" + area
				+ ", moren=" + moren + "]";
	}
}
