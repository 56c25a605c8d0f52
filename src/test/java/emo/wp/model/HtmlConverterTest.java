/*
 * Writes UTF-7 text to a temporary file, converts it with HtmlConverter into a second file and
 * reads that back as UTF-8. Every case runs once over FileBuffer streams and once over
 * FileBackedBuffer streams, and the second test builds input far larger than the 4096 buffer.
 */
package emo.wp.model;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import emo.i.build.DataStream;
import emo.style.FileBackedBuffer;
import emo.style.FileBuffer;

/**
 * A web page saved in UTF-7 is converted to UTF-8 before the HTML reader opens it
 * (DocumentLoader); the decoding must follow RFC 2152, through either kind of storage stream
 * FileUtil2.openStorage hands out, and for files longer than the stream's buffer.
 */
public class HtmlConverterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String convert(String utf7, boolean fileBacked) throws Exception {
        File src = folder.newFile();
        // UTF-7 input is plain ASCII, so US-ASCII writes it byte for byte.
        Files.write(src.toPath(), utf7.getBytes("US-ASCII"));
        File dst = new File(folder.getRoot(), src.getName() + ".out");
        DataStream in = fileBacked ? new FileBackedBuffer(src, "r", 4096) : new FileBuffer(src, "r", 4096);
        DataStream out = fileBacked ? new FileBackedBuffer(dst, "rw", 4096) : new FileBuffer(dst, "rw", 4096);
        new HtmlConverter().convert(in, in.readVersion(), out, "UTF-8");
        in.mark();
        out.mark();
        return new String(Files.readAllBytes(dst.toPath()), "UTF-8");
    }

    @Test
    public void decodesTheRfc2152Examples() throws Exception {
        for (boolean fileBacked : new boolean[] {false, true}) {
            // The '-' that ends a base64 run is absorbed, so only the literal "-!" after it stays
            // in the output.
            assertEquals("Hi Mom -\u263A-!", convert("Hi Mom -+Jjo--!", fileBacked));
            assertEquals("\u65E5\u672C\u8A9E", convert("+ZeVnLIqe-", fileBacked));
            // Here the run ends at '.', which is kept, with no '-' before it.
            assertEquals("A\u2262\u0391.", convert("A+ImIDkQ.", fileBacked));
            // "+-" stands for a literal '+'.
            assertEquals("1 + 1", convert("1 +- 1", fileBacked));
            // The UTF-7 charset declaration is rewritten to name UTF-8 as well.
            assertEquals("<meta charset=\"UTF-8\">",
                    convert("<meta charset=\"utf-7\">", fileBacked));
        }
    }

    @Test
    public void convertsAFileLongerThanTheBuffer() throws Exception {
        StringBuilder src = new StringBuilder();
        StringBuilder want = new StringBuilder();
        // Each line is 20 to 23 bytes, so 3000 lines exceed 60,000 bytes and the encoded runs fall
        // across many buffer boundaries.
        for (int i = 0; i < 3000; i++) {
            src.append("<p>").append(i).append(" +ZeVnLIqe-</p>\n");
            want.append("<p>").append(i).append(" \u65E5\u672C\u8A9E</p>\n");
        }
        assertEquals(want.toString(), convert(src.toString(), false));
        assertEquals(want.toString(), convert(src.toString(), true));
    }
}
