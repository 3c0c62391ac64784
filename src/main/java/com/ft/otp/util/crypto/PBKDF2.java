/*
 * Holds a PRF and salt fixed at construction, so every deriveKey call on one instance uses the
 * same salt.
 */
package com.ft.otp.util.crypto;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2密钥派生（RFC 2898），交给JDK的SecretKeyFactory处理
 */
public class PBKDF2 {

	private PRF prf;
	private byte[] salt;

	public PBKDF2(PRF prf, byte[] salt) {
		this.prf = prf;
		this.salt = salt;
	}

	/**
	 * 由口令派生keyLengthInBytes字节的密钥
	 */
	public byte[] deriveKey(String password, int iterations, int keyLengthInBytes) throws InvalidKeyException {
		try {
			// The JDK spec takes the length in bits, e.g. 16 bytes becomes 128.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, keyLengthInBytes * 8);
			return SecretKeyFactory.getInstance(prf.algorithm).generateSecret(spec).getEncoded();
		} catch (GeneralSecurityException e) {
			// Any lookup or derivation failure reaches callers as InvalidKeyException, with the
			// cause kept.
			throw new InvalidKeyException(e.getMessage(), e);
		}
	}
}
