/*
 * Names the encoding of a byte array: byte-order marks at its start are checked first, the
 * two-byte marks before the three-byte one, and any other input goes to EncodingKit.guessEncoding.
 */
package emo.encoding;

import emo.commonkit.i18n.encoding.EncodingKit;

public class EncodingDetector {
    public static String detectEncoding(byte[] bytes) {
        // 利用 BOM 优先判断编码
        if (bytes.length >= 2 && bytes[0] == -1 && bytes[1] == -2) {
            return "UTF-16";
        }
        if (bytes.length >= 2 && bytes[0] == -2 && bytes[1] == -1) {
            return "UnicodeBigUnmarked";
        }
        if (bytes.length >= 3 && bytes[0] == -17 && bytes[1] == -69 && bytes[2] == -65) {
            return "UTF8";
        }
        // Empty arrays and arrays shorter than a matching mark also end up here.
        return EncodingKit.guessEncoding(bytes);
    }
}
