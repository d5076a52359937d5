/*
 * A member account as the app holds it: account, password, nickname, avatar address, member info,
 * discount, level text and points, plus an avatar Bitmap held locally. getDrawId turns the level
 * text into one of five VIP icon drawables. The class is Serializable, but bitmap is transient:
 * serializing drops it, so a User read back has a null bitmap until one is set again.
 */
package com.zalsatix.mmm.entity;

import android.graphics.Bitmap;
import com.zalsatix.mmm.R;

import java.io.Serializable;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String account;		//账号
	private String password;		//密码
	private String name;		//昵称
	private String file_url;		//头像地址
	private String info;		//会员信息
	private transient Bitmap bitmap;		//本地头像
	private float discount;		//折扣
	private String level;		//会员等级
	private int score;		//积分
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFile_url() {
		return file_url;
	}
	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public float getDiscount() {
		return discount;
	}
	public void setDiscount(float discount) {
		this.discount = discount;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public void setScore(int score) {
		this.score = score;
	}
	/**
	 * 会员等级对应的VIP图标. The level is the server's "dengji" text (a number such as "3", or text holding
	 * one); its number picks _v1 .. _v5, and anything below 1, missing or without a number gives _v1.
	 */
	public int getDrawId() {
		int[] draws = {R.drawable._v1, R.drawable._v2, R.drawable._v3, R.drawable._v4, R.drawable._v5};
		// Every non-digit is stripped first, so "VIP3" becomes "3" and n = 3, which picks
		// draws[2], that is _v3.
		String digits = level == null ? "" : level.replaceAll("\\D", "");
		int n = digits.length() > 0 ? Integer.parseInt(digits) : 1;
		// Clamping keeps the index inside the array: "0" gives max(0, 1) = 1 and so _v1, while
		// "12" gives min(12, 5) = 5 and so _v5.
		return draws[Math.min(Math.max(n, 1), draws.length) - 1];
	}
	@Override
	public String toString() {
		// The password and the bitmap are left out of the printed form.
		return "User [id=" + id
				+ ", account=" + account
				+ ", name=" + name
				+ ", file_url=" + file_url
				+ ", info=" + info
				+ ", discount=" + discount
				+ ", level=" + level
				+ ", score=" + score + "]";
	}
}
