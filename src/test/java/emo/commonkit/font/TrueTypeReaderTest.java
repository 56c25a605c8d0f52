/*
 * Builds minimal font files by hand with big-endian ByteBuffer writes and checks that
 * FontFileReader finds each font. It also checks that each font's head and OS/2 tables give back
 * the numbers written. putFont lays out one font at an absolute base, fontSize gives its byte
 * length, and write saves the buffer to a temporary file that the reader opens. A collection is a
 * ttcf header followed by two such fonts at the offsets it lists.
 */
package emo.commonkit.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Text layout takes a font's units per em from its 'head' table and its Windows ascent and
 * descent from its 'OS/2' table (FontFileParseKit.getUnitPerEm, getWinMetrics); the reader must
 * find them where the OpenType specification puts them, in a single font and in a collection.
 */
public class TrueTypeReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * These are the byte sizes of the head table and of a version 4 OS/2 table in the OpenType
     * specification.
     */
    private static final int HEAD_LENGTH = 54;
    private static final int OS2_LENGTH = 96;

    /** Writes one font (offset table, 3 directory entries, head, OS/2) at base of buf. */
    private static void putFont(ByteBuffer buf, int base, int unitsPerEm, int winAscent, int winDescent) {
        // From base the layout is a 12-byte offset table, then three 16-byte records (tag,
        // checksum left zero, offset, length), then head and OS/2. Offsets are absolute in the
        // file, as OpenType also requires for each font of a collection.
        int dir = base + 12;
        int head = dir + 3 * 16;
        int os2 = head + HEAD_LENGTH;
        buf.putInt(base, 0x00010000).putShort(base + 4, (short) 3);
        // Records are in ascending tag order, as OpenType requires; glyf shares OS/2's offset but
        // has length 0.
        String[] tags = {"OS/2", "glyf", "head"};
        int[] offsets = {os2, os2, head};
        int[] lengths = {OS2_LENGTH, 0, HEAD_LENGTH};
        for (int i = 0; i < 3; i++) {
            int e = dir + i * 16;
            for (int c = 0; c < 4; c++) {
                buf.put(e + c, (byte) tags[i].charAt(c));
            }
            buf.putInt(e + 8, offsets[i]).putInt(e + 12, lengths[i]);
        }
        // unitsPerEm sits 18 bytes into head.
        buf.putShort(head + 18, (short) unitsPerEm);
        buf.putShort(os2, (short) 4);                  // version
        buf.putShort(os2 + 68, (short) 1491);          // sTypoAscender
        buf.putShort(os2 + 70, (short) -431);          // sTypoDescender
        buf.putShort(os2 + 72, (short) 307);           // sTypoLineGap
        buf.putShort(os2 + 74, (short) winAscent);     // usWinAscent
        buf.putShort(os2 + 76, (short) winDescent);    // usWinDescent
    }

    private static int fontSize() {
        // Each font takes 12 + 48 + 54 + 96 = 210 bytes.
        return 12 + 3 * 16 + HEAD_LENGTH + OS2_LENGTH;
    }

    private File write(ByteBuffer buf) throws Exception {
        File f = folder.newFile();
        FileOutputStream out = new FileOutputStream(f);
        out.write(buf.array());
        out.close();
        return f;
    }

    @Test
    public void singleFontGivesUnitsPerEmAndWinMetrics() throws Exception {
        ByteBuffer buf = ByteBuffer.allocate(fontSize());
        putFont(buf, 0, 2048, 1854, 434);
        FontFileReader reader = new FontFileReader(write(buf).getPath());
        TrueTypeReader[] fonts = reader.getTables();
        assertEquals(1, fonts.length);
        assertEquals(2048, ((HeadTable) fonts[0].getTable("head")).getUnitsPerEm());
        Os2Table os2 = (Os2Table) fonts[0].getTable("OS/2");
        // the pair getWinMetrics stores: usWinAscent and usWinDescent
        assertEquals(1854, os2.getTypoAscender());
        assertEquals(434, os2.getTypoDescender());
        // The zero-length glyf record yields no table.
        assertNull(fonts[0].getTable("glyf"));
        reader.close();
    }

    @Test
    public void collectionReadsEachFontAtItsOffset() throws Exception {
        // The ttcf tag, version and font count take 12 bytes, followed by one 4-byte offset per
        // font, so the fonts start at 20 and 230.
        int header = 12 + 2 * 4;
        ByteBuffer buf = ByteBuffer.allocate(header + 2 * fontSize());
        buf.put(0, (byte) 't').put(1, (byte) 't').put(2, (byte) 'c').put(3, (byte) 'f');
        buf.putInt(4, 0x00010000).putInt(8, 2);
        buf.putInt(12, header).putInt(16, header + fontSize());
        putFont(buf, header, 1000, 880, 120);
        putFont(buf, header + fontSize(), 2048, 1900, 500);
        FontFileReader reader = new FontFileReader(write(buf).getPath());
        TrueTypeReader[] fonts = reader.getTables();
        assertEquals(2, fonts.length);
        assertEquals(1000, ((HeadTable) fonts[0].getTable("head")).getUnitsPerEm());
        assertEquals(2048, ((HeadTable) fonts[1].getTable("head")).getUnitsPerEm());
        assertEquals(880, ((Os2Table) fonts[0].getTable("OS/2")).getTypoAscender());
        assertEquals(500, ((Os2Table) fonts[1].getTable("OS/2")).getTypoDescender());
        reader.close();
    }
}
