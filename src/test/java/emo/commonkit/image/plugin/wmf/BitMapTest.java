package emo.commonkit.image.plugin.wmf;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Pictures inside EMF and WMF files are device-independent bitmaps; the metafile drawer turns
 * them into pixels with BitMap. Its pixels must match what the JDK's BMP reader makes of the same
 * DIB: bottom-up rows padded to 32 bits, BGR order, palette indexes packed high bits first.
 */
public class BitMapTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes src as a BMP, decodes its DIB as the EMF drawer does and compares with ImageIO. */
    private void assertDecodesLikeImageIO(BufferedImage src) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(src, "bmp", out);
        byte[] bmp = out.toByteArray();
        int bitsOffset = (bmp[10] & 0xFF) | (bmp[11] & 0xFF) << 8;
        File dib = tmp.newFile();
        try (FileOutputStream fo = new FileOutputStream(dib)) {
            fo.write(bmp, 14, bmp.length - 14);
        }
        MetaFileInputStream stream = new MetaFileInputStream(dib, "r");
        int[] pixels;
        try {
            // the offset of the bits from the header, and their size
            BitMap bitmap = new BitMap(stream, bitsOffset - 14, bmp.length - bitsOffset);
            bitmap.readEmfBitMapInfo();
            pixels = bitmap.readBitMapBits();
        } finally {
            stream.close();
        }
        BufferedImage ref = ImageIO.read(new ByteArrayInputStream(bmp));
        int w = ref.getWidth();
        assertEquals(w * ref.getHeight(), pixels.length);
        for (int y = 0; y < ref.getHeight(); y++) {
            for (int x = 0; x < w; x++) {
                assertEquals("pixel " + x + "," + y, Integer.toHexString(ref.getRGB(x, y)),
                        Integer.toHexString(pixels[y * w + x]));
            }
        }
    }

    @Test
    public void trueColorRowsBottomUpPaddedTo32Bits() throws IOException {
        BufferedImage src = new BufferedImage(5, 3, BufferedImage.TYPE_3BYTE_BGR);
        Random rnd = new Random(24);
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 5; x++) {
                src.setRGB(x, y, rnd.nextInt(0x1000000));
            }
        }
        assertDecodesLikeImageIO(src);
    }

    @Test
    public void oneFourAndEightBitPaletteRows() throws IOException {
        int[][] shapes = { { 1, 13, 3 }, { 4, 5, 3 }, { 8, 7, 2 } };
        for (int[] s : shapes) {
            int bits = s[0];
            int n = 1 << bits;
            byte[] r = new byte[n], g = new byte[n], b = new byte[n];
            for (int i = 0; i < n; i++) {
                r[i] = (byte) (i * 37);
                g[i] = (byte) (i * 91 + 5);
                b[i] = (byte) (255 - i * 13);
            }
            BufferedImage src = new BufferedImage(s[1], s[2],
                    bits == 8 ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_BYTE_BINARY,
                    new IndexColorModel(bits, n, r, g, b));
            Random rnd = new Random(bits);
            for (int y = 0; y < s[2]; y++) {
                for (int x = 0; x < s[1]; x++) {
                    src.getRaster().setSample(x, y, 0, rnd.nextInt(n));
                }
            }
            assertDecodesLikeImageIO(src);
        }
    }
}
