/*
 * Computes MD5 digests of UTF-8 strings and of file contents, and hex renders both as lowercase
 * hexadecimal.
 */
package com.peldelia.emp.client.uitl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要（小写十六进制）
 */
public class MD5Util {

	public static String MD5(String data) {
		try {
			// A null data throws NullPointerException. The checked exceptions are wrapped as
			// IllegalStateException, since every Java platform must provide both MD5 and UTF-8.
			return hex(MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 文件的 MD5，读取失败时为 null */
	public static String getMD5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			return hex(md.digest());
		} catch (IOException | NoSuchAlgorithmException e) {
			return null;
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff keeps negative bytes at two digits; for example, -1 prints as ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
