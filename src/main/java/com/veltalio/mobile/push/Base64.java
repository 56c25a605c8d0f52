/*
 * Converts bytes to and from Base64 text over the standard 64-character alphabet with '=' padding.
 * encode packs each three bytes into a 24-bit int and emits four 6-bit indexes into legalChars.
 * decode reverses this group by group through decode(char), and because it skips whitespace
 * between groups it also accepts the spaces that encode inserts.
 */
package com.veltalio.mobile.push;

import com.veltalio.mobile.push.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64 {
	private static final char[] legalChars = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ"
			+ "abcdefghijklmnopqrstuvwxyz" + "0123456789" + "+/")
			.toCharArray();

	public static String encode(byte[] data) {
		int start = 0;
		int len = data.length;
		StringBuffer buf = new StringBuffer(data.length * 3 / 2);

		int end = len - 3;
		int i = start;
		int n = 0;

		while (i <= end) {
			// Masking with 0x0ff keeps negative bytes in 0 to 255; for example 'M', 'a', 'n' give
			// d = 0x4D616E, whose 6-bit slices 19, 22, 5, 46 pick "TWFu".
			int d = ((((int) data[i]) & 0x0ff) << 16)
					| ((((int) data[i + 1]) & 0x0ff) << 8)
					| (((int) data[i + 2]) & 0x0ff);

			buf.append(legalChars[(d >> 18) & 63]);
			buf.append(legalChars[(d >> 12) & 63]);
			buf.append(legalChars[(d >> 6) & 63]);
			buf.append(legalChars[d & 63]);

			i += 3;

			// a space after every 15 groups of four characters
			if (n++ >= 14) {
				n = 0;
				buf.append(" ");
			}
		}

		// For five bytes the loop ends at i = 3 = len - 2, giving three characters and one '='; a
		// single leftover byte gives two characters and "==".
		if (i == start + len - 2) {
			int d = ((((int) data[i]) & 0x0ff) << 16)
					| ((((int) data[i + 1]) & 255) << 8);

			buf.append(legalChars[(d >> 18) & 63]);
			buf.append(legalChars[(d >> 12) & 63]);
			buf.append(legalChars[(d >> 6) & 63]);
			buf.append("=");
		} else if (i == start + len - 1) {
			int d = (((int) data[i]) & 0x0ff) << 16;

			buf.append(legalChars[(d >> 18) & 63]);
			buf.append(legalChars[(d >> 12) & 63]);
			buf.append("==");
		}

		return buf.toString();
	}

	/**
	 * 'a' yields 97 - 97 + 26 = 26; '=' maps to 0 so padded groups still combine, and any other
	 * character, including a space inside a group, throws.
	 */
	private static int decode(char c) {
		if (c >= 'A' && c <= 'Z')
			return ((int) c) - 65;
		else if (c >= 'a' && c <= 'z')
			return ((int) c) - 97 + 26;
		else if (c >= '0' && c <= '9')
			return ((int) c) - 48 + 26 + 26;
		else
			switch (c) {
			case '+':
				return 62;
			case '/':
				return 63;
			case '=':
				return 0;
			default:
				throw new RuntimeException("unexpected code: " + c);
			}
	}

	/**
	 * Decodes the given Base64 encoded String to a new byte array. The byte
	 * array holding the decoded data is returned.
	 * 
	 * @param s
	 * @return decoded bytes
	 */
	public static byte[] decode(String s) {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			decode(s, bos);
		} catch (IOException e) {
			throw new RuntimeException();
		}

		byte[] decodedBytes = bos.toByteArray();

		try {
			bos.close();
		} catch (IOException ex) {
			LogUtil.e(ex.toString());
		}
		return decodedBytes;
	}

	/**
	 * Only whole four-character groups are accepted, since a partial trailing group makes charAt
	 * throw; the first '=' ends decoding, so "TWE=" yields two bytes and any later text is
	 * ignored.
	 */
	private static void decode(String s, OutputStream os) throws IOException {
		int i = 0;
		int len = s.length();

		while (true) {
			while (i < len && s.charAt(i) <= ' ')
				i++;

			if (i == len)
				break;

			int tri = (decode(s.charAt(i)) << 18)
					+ (decode(s.charAt(i + 1)) << 12)
					+ (decode(s.charAt(i + 2)) << 6)
					+ (decode(s.charAt(i + 3)));

			os.write((tri >> 16) & 255);
			if (s.charAt(i + 2) == '=')
				break;
			os.write((tri >> 8) & 255);
			if (s.charAt(i + 3) == '=')
				break;
			os.write(tri & 255);

			i += 4;
		}
	}
}
