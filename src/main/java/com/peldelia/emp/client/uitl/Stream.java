/*
 * Reads an entire input stream into bytes, or into text decoded as UTF-8, by delegating to
 * FileUtil.readAll.
 */
package com.peldelia.emp.client.uitl;

import java.io.IOException;
import java.io.InputStream;

/**
 * 输入流读取
 */
public class Stream {

	public static byte[] inputStream2Bytes(InputStream in) throws IOException {
		return FileUtil.readAll(in);
	}

	/** 按 UTF-8 读成文本 */
	public static String inputStream2String(InputStream in) throws IOException {
		return new String(FileUtil.readAll(in), "UTF-8");
	}
}
