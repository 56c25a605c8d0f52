package emo.main;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * The web view opens a saved web archive (.mht, a MIME multipart/related message, RFC 2557) by
 * writing out its text/html part decoded from base64 or quoted-printable (RFC 2045).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Html2MHTCompilerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs mht2html as WebDocumentView does: archive file in, HTML file out (read as UTF-8). */
    private String convert(String mht) throws Exception {
        File in = tmp.newFile();
        File out = new File(tmp.getRoot(), "page.html");
        Files.write(in.toPath(), mht.getBytes(StandardCharsets.ISO_8859_1));
        Html2MHTCompiler.mht2html(in.getPath(), out.getPath());
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void base64HtmlPartAfterThePreambleIsDecoded() throws Exception {
        String html = "<html><body><p>Caf\u00e9 \u4e2d\u6587</p><img src=\"a.png\"></body></html>";
        // 76-character lines, as RFC 2045 6.8 writes base64
        String body = Base64.getMimeEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8));
        String mht = "From: <Saved by a browser>\r\nMIME-Version: 1.0\r\n"
                + "Content-Type: multipart/related; type=\"text/html\"; boundary=\"----=_NextPart_01\"\r\n\r\n"
                + "This is a multi-part message in MIME format.\r\n\r\n"
                + "------=_NextPart_01\r\nContent-Type: text/html; charset=\"utf-8\"\r\n"
                + "Content-Transfer-Encoding: base64\r\nContent-Location: http://example.com/\r\n\r\n"
                + body + "\r\n\r\n"
                + "------=_NextPart_01\r\nContent-Type: image/png\r\nContent-Transfer-Encoding: base64\r\n"
                + "Content-Location: http://example.com/a.png\r\n\r\niVBORw0KGgo=\r\n\r\n"
                + "------=_NextPart_01--\r\n";
        assertEquals(html, convert(mht));
    }

    @Test
    public void quotedPrintablePartInItsOwnCharsetIsWrittenAsUtf8() throws Exception {
        String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html\"></head>"
                + "<body>Caf\u00e9 \u2013 a line long enough to be broken</body></html>";
        // RFC 2045 6.7: "=" as =3D, 8-bit windows-1252 bytes as =XX, soft line breaks as "=" + EOL
        StringBuilder qp = new StringBuilder();
        for (byte b : html.getBytes(Charset.forName("windows-1252"))) {
            int c = b & 0xFF;
            qp.append(c == '=' || c > 126 ? String.format("=%02X", c) : String.valueOf((char) c));
            if (qp.length() % 60 > 56) {
                qp.append("=\n");
            }
        }
        String mht = "MIME-Version: 1.0\nContent-Type: multipart/related; boundary=b1\n\n"
                + "--b1\nContent-Type: image/gif\nContent-Transfer-Encoding: base64\n\nR0lGODlh\n"
                + "--b1\nContent-Type: text/html;\n\tcharset=\"windows-1252\"\n"
                + "Content-Transfer-Encoding:quoted-printable\nContent-Location: file:///C:/page.htm\n\n"
                + qp + "\n--b1--\n";
        // the line break before the closing delimiter belongs to the delimiter (RFC 2046 5.1.1)
        assertEquals(html, convert(mht).replaceAll("\\s+$", ""));
    }
}
