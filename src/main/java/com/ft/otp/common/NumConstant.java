/*
 * Named int constants for 0 to 5; TokenImportImpl.initTokenImport, for one, returns its 0, 1 and 2
 * status codes through them.
 */
package com.ft.otp.common;

/**
 * 数字常量
 */
public class NumConstant {

	public static final int common_number_0 = 0;
	public static final int common_number_1 = 1;
	public static final int common_number_2 = 2;
	public static final int common_number_3 = 3;
	public static final int common_number_4 = 4;
	public static final int common_number_5 = 5;
}
