/*
 * Serializable data holder for one store: its id, name, number, distance, phone and address text,
 * plus four lists of items shown for it. Instances are filled either all at once through the full
 * constructor or field by field through the setters. Being Serializable, a Store can be written
 * into an Intent or Bundle extra as long as its Cargo and Classify elements are serializable too.
 */
package com.zalsatix.mmm.entity;

import java.io.Serializable;
import java.util.List;

public class Store implements Serializable{
	/**
	 * Fixed serialization version; if it changes, Store data serialized under the old value no
	 * longer deserializes.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String storeName;		//店面名称
	private String storeNumber;		//店面编号
	/**
	 * Kept as text, so any unit or number formatting is whatever the caller supplies.
	 */
	private String distance;		//距离
	private String phone;			//电话
	private String address;			//地址
	private List<Cargo> topHotCargos;	//顶部热销商品
	/**
	 * Unlike the other lists, this one holds Classify entries rather than Cargo.
	 */
	private List<Classify> bottomHotCargos;	//底部热销商品
	private List<Cargo> classifyCargos;		//分类商品
	private List<Cargo> noticeList;		//公告列表
	public Store() {
	}
	/**
	 * The lists are stored by reference, so later changes a caller makes to its own list show up
	 * in this Store.
	 */
	public Store(int id, String storeName, String storeNumber,
			String distance, String phone, String address,
			List<Cargo> topHotCargos, List<Classify> bottomHotCargos,
			List<Cargo> classifyCargos, List<Cargo> noticeList) {
		super();
		this.id = id;
		this.storeName = storeName;
		this.storeNumber = storeNumber;
		this.distance = distance;
		this.phone = phone;
		this.address = address;
		this.topHotCargos = topHotCargos;
		this.bottomHotCargos = bottomHotCargos;
		this.classifyCargos = classifyCargos;
		this.noticeList = noticeList;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getStoreNumber() {
		return storeNumber;
	}
	public void setStoreNumber(String storeNumber) {
		this.storeNumber = storeNumber;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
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
	public List<Cargo> getTopHotCargos() {
		return topHotCargos;
	}
	public void setTopHotCargos(List<Cargo> topHotCargos) {
		this.topHotCargos = topHotCargos;
	}
	public List<Classify> getBottomHotCargos() {
		return bottomHotCargos;
	}
	public void setBottomHotCargos(List<Classify> bottomHotCargos) {
		this.bottomHotCargos = bottomHotCargos;
	}
	public List<Cargo> getClassifyCargos() {
		return classifyCargos;
	}
	public void setClassifyCargos(List<Cargo> classifyCargos) {
		this.classifyCargos = classifyCargos;
	}
	public List<Cargo> getNoticeList() {
		return noticeList;
	}
	public void setNoticeList(List<Cargo> noticeList) {
		this.noticeList = noticeList;
	}
	/**
	 * Static accessor for the serialization version above; it does not depend on any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	@Override
	public String toString() {
		// Concatenates every field, and the lists print through their own toString, so the output
		// grows with the number of items held.
		return "Store [id=" + id + ", storeName=" + storeName
				+ ", storeNumber=" + storeNumber + ", distance=" + distance
				+ ", phone=" + phone + ", address=" + address
				+ ", topHotCargos=" + topHotCargos + ", bottomHotCargos="
				+ bottomHotCargos + ", classifyCargos=" + classifyCargos
				+ ", noticeList=" + noticeList + "]";
	}
}
