package emo.commonkit.image.plugin.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.android.a.a.e.e;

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
 * A TGA picture embedded in a document is shown through TGAReader.getImage, which must put each
 * pixel of the file where the TGA specification says it goes (rows bottom-up unless descriptor
 * bit 5 is set, BGR(A) byte order, colour-map entries in the file's entry size).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TGAReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The 18-byte TGA header (all numbers little-endian). */
    private static void header(ByteArrayOutputStream out, int mapType, int imageType, int mapLength,
            int mapEntrySize, int width, int height, int depth, int descriptor) {
        out.write(0);
        out.write(mapType);
        out.write(imageType);
        out.write(0); out.write(0); // first entry index
        out.write(mapLength); out.write(mapLength >> 8);
        out.write(mapEntrySize);
        out.write(0); out.write(0); out.write(0); out.write(0); // x, y origin
        out.write(width); out.write(width >> 8);
        out.write(height); out.write(height >> 8);
        out.write(depth);
        out.write(descriptor);
    }

    private e decode(ByteArrayOutputStream out) throws IOException {
        File f = tmp.newFile("p.tga");
        try (FileOutputStream fo = new FileOutputStream(f)) {
            out.writeTo(fo);
        }
        e image = new TGAReader().getImage(f.getPath(), 0, 0, 0, null);
        assertNotNull(image);
        return image;
    }

    @Test
    public void trueColor24RowsBottomUp() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        header(out, 0, 2, 0, 0, 2, 2, 24, 0);
        // first row in the file is the bottom row: red, green; then the top row: blue, white
        out.write(new byte[] { 0, 0, (byte) 0xFF, 0, (byte) 0xFF, 0 });
        out.write(new byte[] { (byte) 0xFF, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF });
        e image = decode(out);
        assertEquals(2, image.getWidth());
        assertEquals(2, image.getHeight());
        assertEquals(0xFF0000FF, image.getRGB(0, 0));
        assertEquals(0xFFFFFFFF, image.getRGB(1, 0));
        assertEquals(0xFFFF0000, image.getRGB(0, 1));
        assertEquals(0xFF00FF00, image.getRGB(1, 1));
    }

    @Test
    public void trueColor32RowsBottomUp() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        header(out, 0, 2, 0, 0, 2, 2, 32, 8);
        out.write(new byte[] { 0, 0, (byte) 0xFF, (byte) 0xFF, 0, (byte) 0xFF, 0, (byte) 0xFF });
        out.write(new byte[] { (byte) 0xFF, 0, 0, (byte) 0xFF, 0x40, 0x30, 0x20, (byte) 0xFF });
        e image = decode(out);
        assertEquals(0xFF0000FF, image.getRGB(0, 0));
        assertEquals(0xFF203040, image.getRGB(1, 0));
        assertEquals(0xFFFF0000, image.getRGB(0, 1));
        assertEquals(0xFF00FF00, image.getRGB(1, 1));
    }

    @Test
    public void colorMappedWith32BitEntries() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        header(out, 1, 1, 3, 32, 2, 1, 8, 0x20);
        // colour map: entries 0xAABBCC, 0x112233 and 0x445566 as opaque BGRA
        out.write(new byte[] { (byte) 0xCC, (byte) 0xBB, (byte) 0xAA, (byte) 0xFF, 0x33, 0x22, 0x11, (byte) 0xFF,
                0x66, 0x55, 0x44, (byte) 0xFF });
        out.write(new byte[] { 2, 1 });
        e image = decode(out);
        assertEquals(0xFF445566, image.getRGB(0, 0));
        assertEquals(0xFF112233, image.getRGB(1, 0));
    }
}
