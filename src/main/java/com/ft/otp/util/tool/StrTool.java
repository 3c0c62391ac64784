/*
 * One call tests a list for both null and empty.
 */
package com.ft.otp.util.tool;

import java.util.List;

/**
 * 字符串及集合工具类
 */
public class StrTool {

	/**
	 * 集合既不为null也不为空时返回true
	 */
	public static boolean listNotNull(List<?> list) {
		return list != null && !list.isEmpty();
	}
}
