package emo.main;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a web archive (.mht, a MIME multipart message) into the HTML page it holds, so the web
 * view can show it: the first text/html part is decoded (base64 or quoted-printable) and written
 * out in its own charset.
 */
public class Html2MHTCompiler {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";\\r\\n]+)\"?", Pattern.CASE_INSENSITIVE);
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\r\\n]+)\"?", Pattern.CASE_INSENSITIVE);

    public static void mht2html(String mhtPath, String htmlPath) throws IOException {
        String mht = new String(Files.readAllBytes(new File(mhtPath).toPath()), "ISO-8859-1");
        byte[] html = extractHtml(mht);
        if (html == null) {
            throw new IOException("no HTML part in " + mhtPath);
        }
        try (OutputStream out = new FileOutputStream(htmlPath)) {
            out.write(html);
        }
    }

    /** The bytes of the first text/html part, decoded; null when there is none. */
    static byte[] extractHtml(String mht) {
        Matcher b = BOUNDARY.matcher(mht);
        boolean multipart = b.find();
        String[] parts = multipart ? mht.split(Pattern.quote("--" + b.group(1))) : new String[]{mht};
        // with a boundary, the first piece is the message's own headers and preamble (RFC 2046 5.1.1)
        for (int i = multipart ? 1 : 0; i < parts.length; i++) {
            String part = parts[i];
            int split = part.indexOf("\r\n\r\n");
            int sep = 4;
            if (split < 0) {
                split = part.indexOf("\n\n");
                sep = 2;
            }
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split).toLowerCase().replaceAll(":\\s+", ":"); // whitespace after a header colon is optional (RFC 5322 2.2), as MhtArchive trims the values
            if (!headers.contains("text/html")) {
                continue;
            }
            String body = part.substring(split + sep);
            byte[] raw;
            if (headers.contains("content-transfer-encoding:base64")) {
                raw = Base64.decode(body.replaceAll("\\s", ""), Base64.DEFAULT);
            } else if (headers.contains("content-transfer-encoding:quoted-printable")) {
                raw = decodeQuotedPrintable(body);
            } else {
                raw = body.getBytes(Charset.forName("ISO-8859-1"));
            }
            Matcher c = CHARSET.matcher(part.substring(0, split));
            if (c.find()) {
                try {
                    // the page is written out as UTF-8
                    String text = new String(raw, c.group(1).trim());
                    return text.getBytes("UTF-8");
                } catch (IOException e) {
                    return raw;
                }
            }
            return raw;
        }
        return null;
    }

    private static byte[] decodeQuotedPrintable(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '=') {
                if (i + 2 < s.length() && s.charAt(i + 1) == '\r' && s.charAt(i + 2) == '\n') {
                    i += 2;
                } else if (i + 1 < s.length() && s.charAt(i + 1) == '\n') {
                    i += 1;
                } else if (i + 2 < s.length()) {
                    try {
                        out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                        i += 2;
                    } catch (NumberFormatException e) {
                        out.write(c);
                    }
                } else {
                    out.write(c);
                }
            } else {
                out.write(c);
            }
        }
        return out.toByteArray();
    }
}
