/*
 * Checks mobile numbers against one fixed pattern.
 */
package com.quametec.tools;

import java.util.regex.Pattern;

public class StringUtil {

	/** 手机号：11位，13x、15x（154除外）、18x，与找回密码提交时的校验相同 */
	private static final Pattern MOBILE = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");

	/**
	 * null gives false. matches() needs the whole string, so surrounding spaces or any prefix
	 * fail. [^4,\\D] allows any digit except 4 after 15.
	 */
	public static boolean isMobileNum(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}
}
