/*
 * Pairs an export's PSKC document with its key bytes; the test writes them to separate files with
 * Test.creatXML and KeyOperUtil.createKeyCer.
 */
package com.ft.otp.manager.token.entity;

import org.dom4j.Document;

/**
 * 导出信息：PSKC document和加密密钥
 */
public class ExportInfo {

	private Document document;
	private byte[] key;

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public byte[] getKey() {
		return key;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}
}
