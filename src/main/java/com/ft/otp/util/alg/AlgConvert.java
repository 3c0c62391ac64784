/*
 * Converts between bytes, uppercase hex text, Base64 text and strings, with hex as the common
 * form.
 */
package com.ft.otp.util.alg;

/**
 * 数据格式转换
 */
public class AlgConvert {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节数组转为十六进制字符串
	 */
	public static String bytes2HexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking after the shift undoes sign extension: byte 0xAB is -85, -85 >> 4 is -6, and
			// -6 & 0x0F is 10, giving 'A'.
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串（大小写均可）转为字节数组
	 */
	public static byte[] hexString2Byte(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	/**
	 * Base64解码后的字节转为十六进制字符串
	 */
	public static String base64DecCode(String str) {
		return bytes2HexString(Base64.decode(str));
	}

	/**
	 * 十六进制字符串所表示的字节转为字符串，"6162"为"ab"
	 */
	public static String hexToString(String hex) {
		// Bytes are decoded with the platform default charset.
		return new String(hexString2Byte(hex));
	}
}
