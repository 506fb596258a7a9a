/*
 * Checks the formats of passwords, email addresses, phone numbers and user names on registration
 * and login screens.
 */
package cn.beldevan.nilai.utils;

import java.util.regex.Pattern;

/**
 * 注册、登录时的输入校验
 */
public class Verify {

	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/**
	 * Only digits are allowed, so "+86 138" fails because of the plus sign and the space.
	 */
	private static final Pattern PHONE = Pattern.compile("^\\d{6,15}$");
	private static final Pattern USERNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9]+$");

	/**
	 * 注册、重置密码：6~12 位任意字符
	 */
	public static boolean verifyPasswrod(String password) {
		return password != null && password.length() >= 6 && password.length() <= 12;
	}

	/**
	 * 登录：不少于 6 位任意字符
	 */
	public static boolean verifyPasswrod2(String password) {
		return password != null && password.length() >= 6;
	}

	public static boolean verifyEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 手机号：6~15 位数字（区号另选）
	 */
	public static boolean verifyPhoneNumber(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * 登录账号的类型：含 @ 为 "Email"，否则为 "Phone"
	 */
	public static String verifyLoginStyle(String emailphone) {
		// A null argument throws; any text without "@" counts as a phone number.
		return emailphone.contains("@") ? "Email" : "Phone";
	}

	/**
	 * 姓名长度：汉字计 2 个字符，总数不超过 maxLength
	 */
	public static boolean verifyUsernameLength(String username, int maxLength) {
		int length = 0;
		for (int i = 0; i < username.length(); i++) {
			char c = username.charAt(i);
			// For "张三ab" the weights are 2+2+1+1 = 6, which passes when maxLength is 6.
			length += (c >= '\u4e00' && c <= '\u9fa5') ? 2 : 1;
		}
		return length <= maxLength;
	}

	/**
	 * 姓名只能由汉字、字母、数字组成
	 */
	public static boolean verifyUsernameContent(String username) {
		// The pattern needs at least one character, so an empty name fails.
		return USERNAME.matcher(username).matches();
	}
}
