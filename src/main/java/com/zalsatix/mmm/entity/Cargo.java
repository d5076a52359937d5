/*
 * One goods item, used both as a catalogue entry inside a Classify and as an order line inside an
 * Order. It carries the name, picture address, detail text, spec, original and current price, a
 * quantity, and two flags: collected, and already evaluated. It is Serializable, so it can be
 * passed between screens as an extra.
 */
package com.zalsatix.mmm.entity;

import java.io.Serializable;

public class Cargo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;		//商品名称
	private String pic_url;		//图片地址
	private String content;		//详情
	private String norms;		//规格
	private double originalPrice;		//原价
	/**
	 * Both prices are doubles, and nothing here checks that the current price is not above the
	 * original one.
	 */
	private double discountPrice;		//现价
	/**
	 * There is no range check, so zero or negative counts are stored as given.
	 */
	private int num;		//数量
	private boolean collected;		//是否收藏
	private boolean evaluated;		//是否评价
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
	public String getPic_url() {
		return pic_url;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getNorms() {
		return norms;
	}
	public void setNorms(String norms) {
		this.norms = norms;
	}
	public double getOriginalPrice() {
		return originalPrice;
	}
	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}
	public double getDiscountPrice() {
		return discountPrice;
	}
	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public boolean isCollected() {
		return collected;
	}
	public void setCollected(boolean collected) {
		this.collected = collected;
	}
	public boolean isEvaluated() {
		return evaluated;
	}
	public void setEvaluated(boolean evaluated) {
		this.evaluated = evaluated;
	}
}
