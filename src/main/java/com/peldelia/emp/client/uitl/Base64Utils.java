/*
 * Wraps android.util.Base64 with the DEFAULT flag to encode bytes or UTF-8 text into Base64
 * strings or byte arrays, and to decode strings or bytes back. Null or empty input returns early
 * without reaching Base64. DEFAULT output contains line breaks, so encoded strings of longer data
 * span several lines.
 */
package com.peldelia.emp.client.uitl;

import android.util.Base64;

import com.peldelia.emp.client.debug.Log;

import java.io.UnsupportedEncodingException;

public class Base64Utils {

	private static final String CLASS_NAME = Base64Utils.class.getName();

	/**
	 * base64编码
	 * 
	 * @param data
	 * @return 编码后的字符串,data为null时返回空字符串
	 */
	public static String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	/**
	 * base64编码(使用utf8进行base64编码)
	 * 
	 * @param content
	 * @return 编码后的字符串,错误或者异常时返回null
	 */
	public static String encode(String content) {
		if (Tools.isStrEmpty(content)) {
			// Hands back content itself, so null stays null and "" stays "", unlike encodeToBytes,
			// which returns null for both.
			return content;
		}
		try {
			return Base64Utils.encode(content.getBytes("utf8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(CLASS_NAME, "Base64编码错", e);
			return null;
		}
	}

	/**
	 * base64编码
	 * 
	 * @param content
	 * @return 编码后的字节数组,为空或异常时返回null
	 */
	public static byte[] encodeToBytes(String content) {
		if (Tools.isStrEmpty(content)) {
			return null;
		}
		try {
			return encodeToBytes(content.getBytes("utf8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(CLASS_NAME, "Base64编码错", e);
			return null;
		}
	}

	/**
	 * base64编码
	 * 
	 * @param data
	 * @return 编码后的字节数组,data为null时返回null
	 */
	public static byte[] encodeToBytes(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.encode(data, Base64.DEFAULT);
	}

	/**
	 * base64解码
	 * 
	 * @param dataStr
	 * @return 解码后字节数组,为空时返回null
	 */
	public static byte[] decodeToBytes(String dataStr) {
		if (Tools.isStrEmpty(dataStr)) {
			return null;
		}
		// Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
		// here.
		return Base64.decode(dataStr, Base64.DEFAULT);
	}

	/**
	 * base64解码
	 * 
	 * @param data
	 * @return 解码后字节数组,data为null时返回null
	 */
	public static byte[] decodeToBytes(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.decode(data, Base64.DEFAULT);
	}
}
