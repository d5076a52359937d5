/*
 * Carries the data for the about-us screen: the service phone number and the about text, both of
 * which can be read back, plus the Android and iOS version strings.
 */
package com.zalsatix.mmm.entity;

public class AboutUs {
	private String serverPhone;		//客服电话
	private String content;		//关于我们
	private String androidVersion;		//Android版本
	private String iosVersion;		//iOS版本
	public String getServerPhone() {
		return serverPhone;
	}
	public void setServerPhone(String serverPhone) {
		this.serverPhone = serverPhone;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}
	public void setIosVersion(String iosVersion) {
		this.iosVersion = iosVersion;
	}
}
