/*
 * Writes key bytes to a text file whose name chooses the encoding.
 */
package com.ft.otp.util.alg;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 加密密钥文件操作
 */
public class KeyOperUtil {

	/**
	 * 将加密密钥写入path目录下名为keyName的文件：.bin文件为Base64文本，其他为十六进制文本，
	 * 与RfcTknUtil.getDecKey的读取方式一致
	 */
	public static void createKeyCer(String keyName, String path, byte[] key) throws IOException {
		String content;
		// Case-insensitive, so "KEY.BIN" is also written as Base64.
		if (keyName.toLowerCase().endsWith(".bin")) {
			content = Base64.encodeBytes(key);
		} else {
			content = AlgConvert.bytes2HexString(key);
		}
		// Both encodings are ASCII, so FileWriter's default charset does not change the bytes.
		try (FileWriter writer = new FileWriter(new File(path, keyName))) {
			writer.write(content);
		}
	}
}
