/*
 * Converts between whole seconds since 1970 and GMT strings that must end in a literal Z; offsets
 * such as +08:00 do not parse.
 */
package com.ft.otp.util.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期工具类，RFC6030的dateTime格式为GMT时间
 */
public class DateTool {

	/**
	 * A new formatter per call, since SimpleDateFormat keeps mutable state and is not thread-safe.
	 */
	private static SimpleDateFormat gmtFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	/**
	 * 1970年以来的秒数转为GMT时间字符串，0为"1970-01-01T00:00:00Z"
	 */
	public static String getGMTTimeStr(long seconds) {
		return gmtFormat().format(new Date(seconds * 1000L));
	}

	/**
	 * GMT时间字符串转为日期
	 */
	public static Date strZToDate(String str) throws ParseException {
		// Trimming lets a value with surrounding whitespace from XML text parse.
		return gmtFormat().parse(str.trim());
	}

	/**
	 * 日期转为1970年以来的秒数
	 */
	public static int dateToInt(Date date) {
		// Integer division drops milliseconds, e.g. 1500 ms gives 1.
		return (int) (date.getTime() / 1000L);
	}
}
