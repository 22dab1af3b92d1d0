/*
 * Formats the current local time to the second; a new SimpleDateFormat per call keeps that
 * non-thread-safe class from being shared across threads.
 */
package com.eldaza.sap.sdk.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 报文发送时间，格式yyyyMMddHHmmss
	 */
	public static String getSendTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
