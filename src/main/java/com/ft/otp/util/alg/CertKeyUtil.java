/*
 * Reads a key file whole as UTF-8 text; trimming means a trailing newline never reaches the
 * caller.
 */
package com.ft.otp.util.alg;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 读取密钥文件
 */
public class CertKeyUtil {

	/**
	 * 密钥文件的文本内容，去掉首尾空白
	 */
	public static String getFileContent(File keyFile, String name) throws IOException {
		return new String(Files.readAllBytes(keyFile.toPath()), "UTF-8").trim();
	}
}
