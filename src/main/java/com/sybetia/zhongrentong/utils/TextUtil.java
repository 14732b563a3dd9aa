/*
 * Static checks of string shape by regular expression, plus the current time formatted by a
 * pattern.
 */
package com.sybetia.zhongrentong.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 文本校验工具
 */
public class TextUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 手机号码：1 开头的 11 位数字
	 */
	public static boolean isPhoneNumberVaild(String s) {
		// Second digit 3 to 9, then nine more digits; a leading 12 or any other length fails.
		return s != null && Pattern.matches("^1[3-9]\\d{9}$", s);
	}

	public static boolean isEmail(String s) {
		return s != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", s);
	}

	/**
	 * 身份证号码：15 位数字，或 17 位数字加数字或 X
	 */
	public static boolean isIdCardVaild(String s) {
		return s != null && Pattern.matches("^(\\d{15}|\\d{17}[\\dXx])$", s);
	}

	@SuppressLint("SimpleDateFormat")
	public static String getNowDate(String pattern) {
		// Formats in the device's default time zone; a bad pattern throws
		// IllegalArgumentException.
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
