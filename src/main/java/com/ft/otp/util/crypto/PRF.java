/*
 * Each constant carries the SecretKeyFactory algorithm name that PBKDF2.deriveKey looks up.
 */
package com.ft.otp.util.crypto;

/**
 * PBKDF2的伪随机函数
 */
public enum PRF {

	HMAC_SHA1("PBKDF2WithHmacSHA1");

	final String algorithm;

	PRF(String algorithm) {
		this.algorithm = algorithm;
	}
}
