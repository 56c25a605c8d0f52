package emo.wp.model;

import emo.i.build.DataStream;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts the text of an HTML file between character sets before it is read: a page in UTF-7
 * (RFC 2152), which the HTML scanner does not read, is written out in another charset.
 */
public class HtmlConverter {

    private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private static final Pattern CHARSET_UTF7 = Pattern.compile("(charset\\s*=\\s*[\"']?)utf-7",
            Pattern.CASE_INSENSITIVE);

    /**
     * Reads length bytes of UTF-7 text from in and writes the text to out in the encoding; the
     * page's declarations of UTF-7 are changed to name the new encoding.
     */
    public void convert(DataStream in, int length, DataStream out, String encoding)
            throws UnsupportedEncodingException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.max(length, 16));
        byte[] buf = new byte[8192];
        int left = length;
        while (left > 0) {
            int n = in.readBytes(buf, 0, Math.min(buf.length, left));
            if (n <= 0) {
                break;
            }
            bytes.write(buf, 0, n);
            left -= n;
        }
        String text = decodeUtf7(bytes.toByteArray());
        Matcher m = CHARSET_UTF7.matcher(text);
        text = m.replaceAll("$1" + Matcher.quoteReplacement(encoding));
        out.writeBytes(text.getBytes(encoding));
        out.flush();
    }

    /** Decodes UTF-7: ASCII as it is, "+...-" as modified base64 of UTF-16 units, "+-" as "+". */
    static String decodeUtf7(byte[] data) {
        StringBuilder text = new StringBuilder(data.length);
        int i = 0;
        while (i < data.length) {
            char c = (char) (data[i] & 0xff);
            if (c != '+') {
                text.append(c);
                i++;
                continue;
            }
            i++;
            if (i < data.length && data[i] == '-') {
                text.append('+');
                i++;
                continue;
            }
            int bits = 0;
            int bitCount = 0;
            while (i < data.length) {
                int v = BASE64.indexOf((char) (data[i] & 0xff));
                if (v < 0) {
                    break;
                }
                bits = bits << 6 | v;
                bitCount += 6;
                if (bitCount >= 16) {
                    bitCount -= 16;
                    text.append((char) (bits >> bitCount & 0xffff));
                }
                i++;
            }
            // A '-' ends the shifted run and is dropped; any other character is text again.
            if (i < data.length && data[i] == '-') {
                i++;
            }
        }
        return text.toString();
    }
}
