/*
 * These tests build small TIFF files, by hand or with the JDK's TIFF writer, and check that
 * TIFReader reports their size and decodes every pixel. The tiff helper lays out the header, one
 * IFD and a trailing data block in the chosen byte order. Each test passes tag entries whose
 * offsets point into that block at its computed start. The LZW test compares pixel by pixel with
 * the image it wrote.
 */
package emo.commonkit.image.plugin.tif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.android.a.a.e.e;

import emo.commonkit.image.IMetedata;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * A TIFF picture embedded in a document is sized by TIFReader.getMetedata and shown through
 * TIFReader.getImage, which must read the IFD in the file's byte order and turn strips of RGB or
 * palette samples into the pixels the TIFF 6.0 specification describes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TIFReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Header, then an IFD at offset 8 of (tag, type, count, value) entries; data follows at 8 + 2 + 12n + 4. */
    private String tiff(ByteOrder order, int[][] entries, byte[] data) throws IOException {
        // Capacity is the 8-byte header, the 2-byte entry count, 12 bytes per entry, the 4-byte
        // next-IFD offset and the data, so the data starts at 14 + 12n.
        ByteBuffer b = ByteBuffer.allocate(8 + 2 + 12 * entries.length + 4 + data.length).order(order);
        // Putting b.get(0) again doubles the order mark into "II" or "MM", before the magic 42 and
        // the IFD offset 8.
        b.put(order == ByteOrder.BIG_ENDIAN ? (byte) 'M' : (byte) 'I').put(b.get(0)).putShort((short) 42).putInt(8);
        b.putShort((short) entries.length);
        for (int[] en : entries) {
            b.putShort((short) en[0]).putShort((short) en[1]).putInt(en[2]);
            // A single SHORT fits left-justified in the 4-byte value field, so it is padded with a
            // zero short. Every other entry writes its int, which for arrays is an offset into the
            // data.
            if (en[1] == 3 && en[2] == 1) {
                b.putShort((short) en[3]).putShort((short) 0);
            } else {
                b.putInt(en[3]);
            }
        }
        // A zero next-IFD offset ends the chain, so the data begins right after it, where the
        // tests' offsets expect it.
        b.putInt(0).put(data);
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        return f.getPath();
    }

    @Test
    public void littleEndianRgbInOneStripPerRow() throws IOException {
        // With 9 entries the data starts at 122. It holds 12 pixel bytes, then the two strip
        // offsets (data, data + 6) at data + 12, then the two counts of 6 at data + 20, one
        // 2-pixel RGB row per strip.
        int data = 8 + 2 + 12 * 9 + 4;
        // strip offsets and counts are LONG arrays stored after the pixels
        byte[] bytes = { (byte) 0xFF, 0, 0, 0, (byte) 0xFF, 0, 0, 0, (byte) 0xFF, 0x10, 0x20, 0x30,
                (byte) (data), 0, 0, 0, (byte) (data + 6), 0, 0, 0, 6, 0, 0, 0, 6, 0, 0, 0 };
        String path = tiff(ByteOrder.LITTLE_ENDIAN, new int[][] { { 256, 3, 1, 2 }, { 257, 3, 1, 2 },
                { 258, 3, 1, 8 }, { 259, 3, 1, 1 }, { 262, 3, 1, 2 }, { 273, 4, 2, data + 12 },
                { 277, 3, 1, 3 }, { 278, 3, 1, 1 }, { 279, 4, 2, data + 20 } }, bytes);
        IMetedata meta = new TIFReader().getMetedata(path);
        assertNotNull(meta);
        assertEquals(2, meta.getWidth());
        assertEquals(2, meta.getHeight());
        e image = new TIFReader().getImage(path, 0, 0, 0, null);
        assertNotNull(image);
        assertEquals(0xFFFF0000, image.getRGB(0, 0));
        assertEquals(0xFF00FF00, image.getRGB(1, 0));
        assertEquals(0xFF0000FF, image.getRGB(0, 1));
        assertEquals(0xFF102030, image.getRGB(1, 1));
    }

    @Test
    public void bigEndianPackBitsPalette() throws IOException {
        // With 8 entries the data starts at 110: 96 bytes of colour map, then the 4-byte strip.
        int data = 8 + 2 + 12 * 8 + 4;
        ByteBuffer b = ByteBuffer.allocate(96 + 4);
        // ColorMap: 16 reds, 16 greens, 16 blues, 16-bit each; entry 5 is 0x12, 0x34, 0x56
        for (int i = 0; i < 48; i++) {
            // ColorMap holds all reds, then all greens, then all blues, so entry 5 sits at 5, 21
            // and 37. The high byte of each 16-bit value gives 0x12, 0x34 and 0x56.
            b.putShort((short) (i == 5 ? 0x1200 : i == 21 ? 0x3400 : i == 37 ? 0x5600 : 0xFFFF));
        }
        // PackBits: the 4-bit indices 5,5,5,5 (two bytes 0x55) as one run, then a literal 0x50
        b.put((byte) -1).put((byte) 0x55).put((byte) 0).put((byte) 0x50);
        // The 5-pixel row is 3 bytes, 0x55 0x55 0x50, with the last nibble as padding. PackBits
        // header -1 repeats 0x55 twice, and header 0 copies one literal byte.
        String path = tiff(ByteOrder.BIG_ENDIAN, new int[][] { { 256, 3, 1, 5 }, { 257, 3, 1, 1 },
                { 258, 3, 1, 4 }, { 259, 3, 1, 32773 }, { 262, 3, 1, 3 }, { 273, 4, 1, data + 96 },
                { 279, 4, 1, 4 }, { 320, 3, 48, data } }, b.array());
        e image = new TIFReader().getImage(path, 0, 0, 0, null);
        assertNotNull(image);
        assertEquals(5, image.getWidth());
        for (int x = 0; x < 5; x++) {
            assertEquals(0xFF123456, image.getRGB(x, 0));
        }
    }

    @Test
    public void lzwRgbMatchesJdkWriter() throws IOException {
        // Every third column repeats 0x204060, which gives the LZW coder repeated strings to
        // match.
        BufferedImage src = new BufferedImage(40, 9, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 40; x++) {
                src.setRGB(x, y, x % 3 == 0 ? 0x204060 : (x * 0x061218 + y * 0x0F0A05) & 0xFFFFFF);
            }
        }
        File f = tmp.newFile();
        f.delete();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionType("LZW");
        try (ImageOutputStream out = ImageIO.createImageOutputStream(f)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(src, null, null), param);
        }
        e image = new TIFReader().getImage(f.getPath(), 0, 0, 0, null);
        assertNotNull(image);
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 40; x++) {
                assertEquals(src.getRGB(x, y), image.getRGB(x, y));
            }
        }
    }
}
