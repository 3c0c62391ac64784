/*
 * Encrypts and decrypts with the JDK Cipher, choosing key wrap or CBC from the alg name or from
 * which decrypt method is called, with the padding name appended to the transformation as given.
 * Encryption output and decryption input share one layout, so encrypt's bytes, once
 * Base64-encoded, are what AESDecrypt or kwAESDecrypt expect.
 */
package com.ft.otp.util.alg;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密。AES_128_CBC、AES_192_CBC、AES_256_CBC为CBC模式，密文前为16字节随机IV（RFC6030 6.1）；
 * KW_AES128、KW_AES192、KW_AES256为AES密钥包装，无IV。AES长度由密钥本身的长度决定。
 */
public class AESUtil {

	/**
	 * 生成随机AES密钥
	 */
	public static byte[] randomAesKey(int bits, int byteLen) throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		// bits picks the key size, e.g. 256 gives a 32-byte key.
		generator.init(bits);
		return generator.generateKey().getEncoded();
	}

	/**
	 * 生成随机MAC密钥
	 */
	public static byte[] randommacKey(int byteLen) {
		byte[] key = new byte[byteLen];
		new SecureRandom().nextBytes(key);
		return key;
	}

	/**
	 * 加密十六进制字符串所表示的字节
	 */
	public static byte[] AESEncrypt(String alg, String hexPlain, byte[] key, String padding) throws Exception {
		return encrypt(alg, AlgConvert.hexString2Byte(hexPlain), key, padding);
	}

	/**
	 * 加密MAC密钥
	 */
	public static byte[] AESmakeyEnc(String alg, byte[] key, byte[] macKey, String padding) throws Exception {
		return encrypt(alg, macKey, key, padding);
	}

	private static byte[] encrypt(String alg, byte[] data, byte[] key, String padding) throws Exception {
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		// Any alg starting with "KW_" takes the key-wrap path with no IV; every other name falls
		// to CBC.
		if (alg.startsWith("KW_")) {
			Cipher cipher = Cipher.getInstance("AES/KW/" + padding);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			return cipher.doFinal(data);
		}
		// A fresh random IV per call, so the same data and key give different output each time.
		byte[] iv = randommacKey(16);
		Cipher cipher = Cipher.getInstance("AES/CBC/" + padding);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
		byte[] enc = cipher.doFinal(data);
		// Output is IV then ciphertext, e.g. 20 data bytes under PKCS5Padding give 32 cipher bytes
		// and 48 in all.
		byte[] out = new byte[iv.length + enc.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(enc, 0, out, iv.length, enc.length);
		return out;
	}

	/**
	 * AES-CBC解密，密文前16字节为IV，返回明文的十六进制字符串
	 */
	public static String AESDecrypt(String padding, String base64Cipher, byte[] key) throws Exception {
		byte[] data = Base64.decode(base64Cipher);
		Cipher cipher = Cipher.getInstance("AES/CBC/" + padding);
		// The first 16 decoded bytes are the IV and only the rest is decrypted; input shorter than
		// 16 bytes makes IvParameterSpec throw.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
		return AlgConvert.bytes2HexString(cipher.doFinal(data, 16, data.length - 16));
	}

	/**
	 * AES密钥包装解密，返回明文的十六进制字符串
	 */
	public static String kwAESDecrypt(String padding, String base64Cipher, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/KW/" + padding);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return AlgConvert.bytes2HexString(cipher.doFinal(Base64.decode(base64Cipher)));
	}
}
