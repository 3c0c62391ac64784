/*
 * Wraps java.util.Base64: encodeBytes gives one unbroken line with padding, and decode uses the
 * lenient MIME decoder.
 */
package com.ft.otp.util.alg;

/**
 * Base64编解码，交给java.util.Base64处理
 */
public class Base64 {

	public static String encodeBytes(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * The MIME decoder skips the line breaks and spaces that XML text round a value may hold.
	 */
	public static byte[] decode(String str) {
		return java.util.Base64.getMimeDecoder().decode(str);
	}
}
