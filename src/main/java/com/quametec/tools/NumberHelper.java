package com.quametec.tools;

import java.security.SecureRandom;

public class NumberHelper {

	private static final SecureRandom RANDOM = new SecureRandom();

	/** 4位短信验证码 1000-9999（调用方用 String.valueOf 取文本） */
	public static int ranDomNum() {
		return 1000 + RANDOM.nextInt(9000);
	}
}
