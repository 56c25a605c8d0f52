/*
 * Holds one HTTP response's status, body bytes and charset, and decodes the body to text on
 * request.
 */
package com.peldelia.emp.client.core.component.net.imple;

import java.io.UnsupportedEncodingException;

/**
 * 一次 HTTP 请求的结果：状态码、响应内容与其字符集
 */
public class NetResult {

	private final int code;
	private final byte[] bytes;
	private final String charset;

	public NetResult(int code, byte[] bytes, String charset) {
		this.code = code;
		// A null body becomes an empty array, so decoding yields an empty string instead of
		// failing.
		this.bytes = bytes == null ? new byte[0] : bytes;
		this.charset = charset;
	}

	public int getCode() {
		return code;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public String getCharset() {
		return charset;
	}

	/** 按响应的字符集（没有时 UTF-8）解码的内容 */
	public String getStringData() {
		return getStringDataBycharset(charset == null || charset.length() == 0 ? "UTF-8" : charset);
	}

	public String getStringDataBycharset(String charsetName) {
		try {
			return new String(bytes, charsetName);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform's default charset.
			return new String(bytes);
		}
	}
}
