/*
 * The details of a release: an int version code that can be compared numerically with the
 * installed one, the address to download it from, and its display name.
 */
package com.zalsatix.mmm.entity;

public class VersionInfo {
	private int versionCode;		//版本号
	private String versionUrl;		//下载地址
	private String versionName;		//版本名称
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getVersionUrl() {
		return versionUrl;
	}
	public void setVersionUrl(String versionUrl) {
		this.versionUrl = versionUrl;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
