package emo.commonkit.image.plugin.ico;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An icon embedded in a document is shown through ICOReader.getImage, which must take the widest
 * image of the icon directory (the one getMetedata reports) and read its DIB rows bottom-up,
 * each row padded to 32 bits, as the ICO and BMP specifications lay them out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ICOReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void le(ByteArrayOutputStream out, int v, int n) {
        for (int i = 0; i < n; i++) {
            out.write(v >> (8 * i));
        }
    }

    /** A DIB: BITMAPINFOHEADER (height doubled for XOR and AND), palette, XOR rows, AND rows. */
    private static byte[] dib(int w, int h, int bits, int[] palette, byte[] xor, int andBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        le(out, 40, 4); le(out, w, 4); le(out, 2 * h, 4); le(out, 1, 2); le(out, bits, 2);
        le(out, 0, 24);
        for (int c : palette) {
            le(out, c, 4); // B, G, R, reserved
        }
        out.write(xor, 0, xor.length);
        out.write(new byte[andBytes], 0, andBytes);
        return out.toByteArray();
    }

    private String icon(int[] widths, byte[]... images) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        le(out, 0, 2); le(out, 1, 2); le(out, images.length, 2);
        int offset = 6 + 16 * images.length;
        for (int i = 0; i < images.length; i++) {
            out.write(widths[i]); out.write(1); out.write(0); out.write(0);
            le(out, 1, 2); le(out, 0, 2); le(out, images[i].length, 4); le(out, offset, 4);
            offset += images[i].length;
        }
        for (byte[] image : images) {
            out.write(image, 0, image.length);
        }
        File f = tmp.newFile();
        try (FileOutputStream fo = new FileOutputStream(f)) {
            out.writeTo(fo);
        }
        return f.getPath();
    }

    @Test
    public void oneBitRowsArePaddedTo32Bits() throws IOException {
        // 2x2, bottom row first: pixels 1,0 then 0,1; each row one byte padded to four
        byte[] xor = { (byte) 0x80, 0, 0, 0, 0x40, 0, 0, 0 };
        String path = icon(new int[] { 2 }, dib(2, 2, 1, new int[] { 0xFF0000, 0x0000FF }, xor, 8));
        e image = new ICOReader().getImage(path, 0, 0, 0, null);
        assertNotNull(image);
        assertEquals(0xFFFF0000, image.getRGB(0, 0));
        assertEquals(0xFF0000FF, image.getRGB(1, 0));
        assertEquals(0xFF0000FF, image.getRGB(0, 1));
        assertEquals(0xFFFF0000, image.getRGB(1, 1));
    }

    @Test
    public void twoBitPixelsFourToAByte() throws IOException {
        // 4x1: indices 3, 2, 1, 0 in one byte, padded to four
        byte[] xor = { (byte) 0xE4, 0, 0, 0 };
        int[] palette = { 0x000000, 0x112233, 0x445566, 0x778899 };
        String path = icon(new int[] { 4 }, dib(4, 1, 2, palette, xor, 4));
        e image = new ICOReader().getImage(path, 0, 0, 0, null);
        assertNotNull(image);
        assertEquals(0xFF778899, image.getRGB(0, 0));
        assertEquals(0xFF445566, image.getRGB(1, 0));
        assertEquals(0xFF112233, image.getRGB(2, 0));
        assertEquals(0xFF000000, image.getRGB(3, 0));
    }

    @Test
    public void trueColourRowsArePaddedTo32Bits() throws IOException {
        // 1x2, bottom row first: blue then red, each row 3 bytes padded to four
        byte[] xor = { (byte) 0xFF, 0, 0, 0, 0, 0, (byte) 0xFF, 0 };
        String path = icon(new int[] { 1 }, dib(1, 2, 24, new int[0], xor, 8));
        e image = new ICOReader().getImage(path, 0, 0, 0, null);
        assertNotNull(image);
        assertEquals(0xFFFF0000, image.getRGB(0, 0));
        assertEquals(0xFF0000FF, image.getRGB(0, 1));
    }

    @Test
    public void widestImageIsDecoded() throws IOException {
        // three 24-bit one-row images of widths 12, 4 and 8, each a single colour
        int[] widths = { 12, 4, 8 };
        byte[][] images = new byte[3][];
        for (int i = 0; i < 3; i++) {
            byte[] xor = new byte[widths[i] * 3];
            for (int k = 0; k < xor.length; k += 3) {
                xor[k] = (byte) (0x10 * (i + 1)); // blue
            }
            images[i] = dib(widths[i], 1, 24, new int[0], xor, 4);
        }
        String path = icon(widths, images);
        IMetedata meta = new ICOReader().getMetedata(path);
        assertNotNull(meta);
        e image = new ICOReader().getImage(path, 0, 0, 0, null);
        assertNotNull(image);
        assertEquals(meta.getWidth(), image.getWidth());
        assertEquals(12, image.getWidth());
        assertEquals(0xFF000010, image.getRGB(11, 0));
    }
}
