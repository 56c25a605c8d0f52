package com.peldelia.emp.client.uitl;

/**
 * 编码转换
 */
public class Transcode {

	/**
	 * 重定向地址中的非 ASCII 字符（按 ISO-8859-1 收到的 UTF-8 字节）还原为对应的字符
	 */
	public static String Utf8ToUnicode(String text) {
		if (text == null) {
			return null;
		}
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 0xff) {
				return text; // 已是 Unicode 文本
			}
		}
		try {
			return new String(text.getBytes("ISO-8859-1"), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return text;
		}
	}
}
