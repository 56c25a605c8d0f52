package com.syrotro.vivo.txtreader;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The text reader opens a .txt file with the charset detectEncoding names; a wrong name shows the
 * text garbled, so the name must decode the file's bytes back to the text that was written.
 */
public class TxtFileUtilsTest {

    private static final String TEXT = "中文测试 text";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(byte[] bom, byte[] body) throws IOException {
        byte[] all = Arrays.copyOf(bom, bom.length + body.length);
        System.arraycopy(body, 0, all, bom.length, body.length);
        File f = tmp.newFile();
        Files.write(f.toPath(), all);
        return f;
    }

    /** Detects the charset and decodes the bytes after the byte-order mark with the JDK. */
    private void assertRoundTrip(String expected, byte[] bom, String writtenIn) throws IOException {
        File f = write(bom, TEXT.getBytes(writtenIn));
        String coding = TxtFileUtils.detectEncoding(f);
        assertEquals(expected, coding);
        byte[] bytes = Files.readAllBytes(f.toPath());
        assertEquals(TEXT, new String(bytes, bom.length, bytes.length - bom.length, Charset.forName(coding)));
    }

    @Test
    public void byteOrderMarksNameTheirCharset() throws IOException {
        assertRoundTrip("UTF-8", new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, "UTF-8");
        assertRoundTrip("UTF-16LE", new byte[]{(byte) 0xFF, (byte) 0xFE}, "UTF-16LE");
        assertRoundTrip("UTF-16BE", new byte[]{(byte) 0xFE, (byte) 0xFF}, "UTF-16BE");
    }

    @Test
    public void textWithoutMarkIsToldApartByItsBytes() throws IOException {
        assertRoundTrip("UTF-8", new byte[0], "UTF-8");
        assertRoundTrip("GBK", new byte[0], "GBK");
        // A three-byte UTF-8 character right at the start is still seen.
        File f = write(new byte[0], "中".getBytes("UTF-8"));
        assertEquals("UTF-8", TxtFileUtils.detectEncoding(f));
    }
}
