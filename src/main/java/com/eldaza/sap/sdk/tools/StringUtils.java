/*
 * Null-tolerant string helpers; trimToEmpty normalizes the optional fields that UploadRequest
 * signs.
 */
package com.eldaza.sap.sdk.tools;

/**
 * 字符串工具类，所有方法对null安全
 */
public class StringUtils {

	/**
	 * null、空串及只含空白字符的串为空
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 去掉首尾空白，null返回空串
	 */
	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * 左边用padStr循环填充到size位，已够长的原样返回
	 */
	public static String leftPad(String str, int size, String padStr) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Appends whole copies of padStr until the gap is covered, then cuts off the extra: abc
		// with size 6 and pad xy builds xyxy, which is cut to xyx, giving xyxabc.
		while (sb.length() < size - str.length()) {
			sb.append(padStr);
		}
		// When str already reaches size, the gap is negative; taking the max with 0 keeps
		// setLength from throwing.
		sb.setLength(Math.max(size - str.length(), 0));
		return sb.append(str).toString();
	}

	/**
	 * 两个都为null时相等
	 */
	public static boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}
}
