/*
 * Maps integer type codes and short algorithm names to the algorithm URIs and JCA Mac names used
 * for RFC 6030 key containers, and computes Base64-encoded HMAC values over raw bytes.
 * getMacAlgorithmUrl and getHMACStr use the same code for the same hash, so one code picks
 * matching entries in both. getHmacNameByAlg turns a URI fragment back into a Mac name, and
 * RfcTknUtil passes that name to getSignature to check ValueMAC elements.
 */
package com.ft.otp.manager.token.service.impl.rfc6030.helper;

import com.ft.otp.common.NumConstant;
import com.ft.otp.util.alg.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 数据一些常量处理
 */
public class Helper {

	/**
	 * 根据传入的macType获取算法
	 * @param macType
	 * @return
	 */
	public static String getMacAlgorithmUrl(int macType) {
		// Any code outside the five listed leaves this null, so callers get null rather than an
		// exception.
		String algorithm = null;
		
		if (macType == NumConstant.common_number_0) {
			algorithm = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha224";
		}
		else if (macType == NumConstant.common_number_1) {
			algorithm = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256";
		}
		else if (macType == NumConstant.common_number_2) {
			algorithm = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha384";
		}
		else if (macType == NumConstant.common_number_3) {
			algorithm = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha512";
		}else if (macType == NumConstant.common_number_4) {
			algorithm = "http://www.w3.org/2000/09/xmldsig#hmac-sha1";
		}
		
		return algorithm;
	}
	
	/**
	 * 根据传入的macType获取算法字符串
	 * @param macType
	 * @return
	 */
	public static String getHMACStr(int macType){
		// Codes follow the same order as getMacAlgorithmUrl, so the code that gives the
		// hmac-sha256 URI there gives HmacSHA256 here; unknown codes return null.
		String str = null;
		
		if (macType == NumConstant.common_number_0) {
			str = "HmacSHA224";
		}
		else if (macType == NumConstant.common_number_1) {
			str = "HmacSHA256";
		}
		else if (macType == NumConstant.common_number_2) {
			str = "HmacSHA384";
		}
		else if (macType == NumConstant.common_number_3) {
			str = "HmacSHA512";
		}else if (macType== NumConstant.common_number_4) {
			str = "HmacSHA1";
		}
		
		return str;
	}
	
	/**
	 * 根据传入的seedEncType获取算法
	 * @param seedEncType
	 * @return
	 */
	public static String getEncryptedAlgorithmUrl(int seedEncType) {
		
		// The first three codes give AES-CBC URIs and the next three give AES key-wrap URIs. The
		// fragment after '#' is what RfcTknUtil later compares as desType (for example aes128-cbc
		// or kw-aes128). Unknown codes return null.
		String algorithm = null;
		
		if (seedEncType == NumConstant.common_number_0) {
			algorithm = "http://www.w3.org/2001/04/xmlenc#aes128-cbc";
		}
		else if (seedEncType == NumConstant.common_number_1) {
			algorithm = "http://www.w3.org/2001/04/xmlenc#aes192-cbc";
		}
		else if (seedEncType == NumConstant.common_number_2) {
			algorithm = "http://www.w3.org/2001/04/xmlenc#aes256-cbc";
		}
		else if (seedEncType == NumConstant.common_number_3) {
			algorithm = "http://www.w3.org/2001/04/xmlenc#kw-aes128";
		}
		else if (seedEncType == NumConstant.common_number_4) {
			algorithm = "http://www.w3.org/2001/04/xmlenc#kw-aes192";
		}
		else if (seedEncType == NumConstant.common_number_5) {
			algorithm = "http://www.w3.org/2001/04/xmlenc#kw-aes256";
		}
		
		return algorithm;
	}
	
	/**
	 * 初始化HmacSHA224算法密钥
	 */
	public static byte[] initHmacSHA224Key(int byteLen) throws Exception {
		
		// BouncyCastle is registered before HmacSHA224 is requested; Security.addProvider ignores
		// a provider that is already installed, so repeat calls add nothing. The generator size is
		// in bits, so byteLen 28 gives a 224-bit key.
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		KeyGenerator generator = KeyGenerator.getInstance("HmacSHA224");
		generator.init(byteLen*8);
		SecretKey secretKey = generator.generateKey();
		byte[] key = secretKey.getEncoded();
		return key;
	}
	
	/**
	 * 获得签名
	 *
	 * @param data
	 * @param key
	 * @return
	 *
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 */
	public static String getSignature(byte[] data, byte[] key,String hmac)
			throws InvalidKeyException, NoSuchAlgorithmException {
		
		byte[] rawHmac = null;
		
		// Only HmacSHA224 registers BouncyCastle first. Every other name goes straight to
		// Mac.getInstance, so an unknown name throws NoSuchAlgorithmException.
		if("HmacSHA224".equals(hmac)){
			Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
			SecretKey secretKey = new SecretKeySpec(key, "HmacSHA224");
			Mac mac = Mac.getInstance("HmacSHA224");
			mac.init(secretKey);
			rawHmac = mac.doFinal(data);
		}else{
			SecretKeySpec signingKey= new SecretKeySpec (key,hmac);
			Mac mac = Mac.getInstance(hmac);
			mac.init(signingKey); 
			rawHmac = mac.doFinal(data);
	       }
		
		// The raw MAC is Base64-encoded so callers can compare it as text with the content of a
		// ValueMAC element.
		return Base64.encodeBytes(rawHmac);
	}
	
	/**
	 * Takes the fragment after '#' of a MAC algorithm URI and returns the Mac name that
	 * getSignature expects; for example hmac-sha256 gives HmacSHA256. Any other text, including
	 * null, returns null.
	 */
	public static String getHmacNameByAlg(String Algorithm) {
		String name = null;
		
		if ("hmac-sha224".equals(Algorithm)) {
			name = "HmacSHA224";
		}
		else if ("hmac-sha256".equals(Algorithm)) {
			name = "HmacSHA256";
		}
		else if ("hmac-sha384".equals(Algorithm)) {
			name = "HmacSHA384";
		}
		else if ("hmac-sha512".equals(Algorithm)) {
			name = "HmacSHA512";
		}
		else if("hmac-sha1".equals(Algorithm)) {
			name="HmacSHA1";
		}
		
		return name;
	}
}
