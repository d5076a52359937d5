/*
 * Checks whole strings only, so "12345678901" passes but "+8612345678901" fails.
 */
package com.zalsatix.mmm.utils;

public class TextUtil {

	/**
	 * 是否为手机号码：11位数字，以1开头
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles.matches("1\\d{10}");
	}
}
