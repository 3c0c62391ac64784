/*
 * Mutable holder for one token's fields, with no checks or conversions in its accessors; the
 * export takes a list of these and the import yields one per token. The round-trip test compares
 * every field except hmacName and keyUsage, so a field left unset on export must come back null
 * for strings or 0 for numbers.
 */
package com.ft.otp.manager.token.entity;

/**
 * 令牌信息，startDate和expiryDate为1970年以来的秒数
 */
public class TokenInfo {

	private String manufacturer;
	private String serialNo;
	private String userId;
	private String keyId;
	private String keyAlgorithm;
	private String keyIssuer;
	/**
	 * Kept as text; the test sets "8" and expects the same string back.
	 */
	private String keyLength;
	/**
	 * The test sets and expects readable text here, e.g. "12345678901234567890", not hex.
	 */
	private String keySecret;
	/**
	 * Text as well, e.g. "42" for the test's hotp token; tokens without a counter leave it null.
	 */
	private String keyCounter;
	private String keyUserId;
	private String keySuite;
	private String hmacName;
	private String keyUsage;
	/**
	 * keyTime and keyTimeInterval default to 0; in the test only the totp token sets them, to 30
	 * and 60.
	 */
	private int keyTime;
	private int keyTimeInterval;
	/**
	 * Whole seconds, e.g. 1700000000, so nothing finer than a second is kept.
	 */
	private long startDate;
	private long expiryDate;

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getKeyAlgorithm() {
		return keyAlgorithm;
	}

	public void setKeyAlgorithm(String keyAlgorithm) {
		this.keyAlgorithm = keyAlgorithm;
	}

	public String getKeyIssuer() {
		return keyIssuer;
	}

	public void setKeyIssuer(String keyIssuer) {
		this.keyIssuer = keyIssuer;
	}

	public String getKeyLength() {
		return keyLength;
	}

	public void setKeyLength(String keyLength) {
		this.keyLength = keyLength;
	}

	public String getKeySecret() {
		return keySecret;
	}

	public void setKeySecret(String keySecret) {
		this.keySecret = keySecret;
	}

	public String getKeyCounter() {
		return keyCounter;
	}

	public void setKeyCounter(String keyCounter) {
		this.keyCounter = keyCounter;
	}

	public String getKeyUserId() {
		return keyUserId;
	}

	public void setKeyUserId(String keyUserId) {
		this.keyUserId = keyUserId;
	}

	public String getKeySuite() {
		return keySuite;
	}

	public void setKeySuite(String keySuite) {
		this.keySuite = keySuite;
	}

	public String getHmacName() {
		return hmacName;
	}

	public void setHmacName(String hmacName) {
		this.hmacName = hmacName;
	}

	public String getKeyUsage() {
		return keyUsage;
	}

	public void setKeyUsage(String keyUsage) {
		this.keyUsage = keyUsage;
	}

	public int getKeyTime() {
		return keyTime;
	}

	public void setKeyTime(int keyTime) {
		this.keyTime = keyTime;
	}

	public int getKeyTimeInterval() {
		return keyTimeInterval;
	}

	public void setKeyTimeInterval(int keyTimeInterval) {
		this.keyTimeInterval = keyTimeInterval;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(long expiryDate) {
		this.expiryDate = expiryDate;
	}
}
