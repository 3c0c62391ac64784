/*
 * Reads a PSKC file with dom4j, optionally turns a key file and passphrase into key bytes through
 * RfcTknUtil.getDecKey, and lets RfcTknUtil.parseXml fill a map that is kept in objMap. The other
 * methods read that map, so initTokenImport must first return 0.
 */
package com.ft.otp.manager.token.service.impl.rfc6030;

import com.ft.otp.common.NumConstant;
import com.ft.otp.manager.token.service.impl.rfc6030.helper.RfcTknUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * RFC6030 PSKC导入引擎
 */
public class TokenImportImpl {

	/**
	 * Null until a successful parse and again after unInit; getTokenCount dereferences it
	 * directly.
	 */
	private ConcurrentHashMap<String, Object> objMap = null;

	/**
	 * 读取种子文件和密钥文件（明文文档可不带密钥文件）
	 *
	 * @return 0:成功 1:文档校验失败或信息不全 2:读取或解密出错
	 */
	public int initTokenImport(File fileSeed, File fileKey, String keyPass) {
		try {
			Document document = new SAXReader().read(fileSeed);
			RfcTknUtil rfcTknUtil = new RfcTknUtil();
			byte[] key = null;
			// Without a key file, key stays null and parseXml gets null.
			if (fileKey != null) {
				key = rfcTknUtil.getDecKey(fileKey, fileKey.getName(), keyPass);
			}
			objMap = rfcTknUtil.parseXml(document.getRootElement(), key, new ConcurrentHashMap<String, Object>());
			if (objMap == null) {
				return NumConstant.common_number_1;
			}
			return NumConstant.common_number_0;
		} catch (Exception e) {
			// Any exception from reading, decrypting or parsing lands here and gives 2; objMap
			// then keeps what it held before.
			e.printStackTrace();
			return NumConstant.common_number_2;
		}
	}

	/**
	 * 导入的令牌数量
	 */
	public int getTokenCount() {
		return ((List<?>) objMap.get("tokenMap")).size();
	}

	public Object getTokenData(String name) {
		return objMap.get(name);
	}

	/**
	 * 释放导入的数据
	 */
	public void unInit() {
		objMap = null;
	}
}
