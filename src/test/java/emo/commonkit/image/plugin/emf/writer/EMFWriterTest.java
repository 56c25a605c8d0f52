package emo.commonkit.image.plugin.emf.writer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Drawings are exported as enhanced metafiles through EMFWriter. Other programs only open the file
 * if it follows the EMF specification ([MS-EMF]): a header whose byte, record and handle counts
 * agree with the records that follow, records chained by their sizes, EMR_EOF last.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EMFWriterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The records of the file, each as {offset, type, size}. */
    private static List<int[]> records(ByteBuffer b) {
        List<int[]> list = new ArrayList<int[]>();
        int p = 0;
        while (p + 8 <= b.limit()) {
            int size = b.getInt(p + 4);
            assertEquals("record size is a multiple of 4", 0, size % 4);
            list.add(new int[] { p, b.getInt(p), size });
            p += size;
        }
        assertEquals(b.limit(), p);
        return list;
    }

    private ByteBuffer export() throws IOException {
        File f = new File(tmp.getRoot(), "drawing.emf");
        EMFWriter writer = new EMFWriter(f.getPath(), 100, 50);
        writer.startExport();
        com.android.a.a.q g = writer.getGraphics();
        g.setColor(new com.android.a.a.g(0x11, 0x22, 0x33));
        g.drawLine(1, 2, 30, 40);
        g.fillRect(5, 6, 7, 8);
        g.drawString("Hi", 10f, 20f);
        writer.endExport();
        writer.dispose();
        return ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void headerCountsAgreeWithTheRecords() throws IOException {
        ByteBuffer b = export();
        List<int[]> recs = records(b);
        assertEquals(1, recs.get(0)[1]); // EMR_HEADER
        assertEquals(0x464D4520, b.getInt(40)); // " EMF"
        assertEquals(b.limit(), b.getInt(48)); // nBytes
        assertEquals(recs.size(), b.getInt(52)); // nRecords
        int[] eof = recs.get(recs.size() - 1);
        assertEquals(14, eof[1]); // EMR_EOF
        assertEquals(20, eof[2]);
        assertEquals(20, b.getInt(eof[0] + 16)); // nSizeLast repeats the size
        // nHandles: index 0 plus the pen, the brush and the font
        int objects = 0;
        for (int[] r : recs) {
            if (r[1] == 95 || r[1] == 39 || r[1] == 82) {
                objects++;
                assertEquals(objects, b.getInt(r[0] + 8)); // object index
            }
        }
        assertEquals(3, objects);
        assertEquals(objects + 1, b.getShort(56));
    }

    @Test
    public void aLineIsAPathInTwoUnitsAPixelWithAPenOfItsColour() throws IOException {
        ByteBuffer b = export();
        List<int[]> recs = records(b);
        int pen = -1;
        int move = -1;
        for (int i = 0; i < recs.size(); i++) {
            if (recs.get(i)[1] == 95 && pen < 0) {
                pen = recs.get(i)[0];
                move = recs.get(i + 3)[0];
            }
        }
        // EMR_EXTCREATEPEN: PS_GEOMETRIC | PS_ENDCAP_SQUARE | PS_JOIN_MITER, width 2, COLORREF 0x00BBGGRR
        assertEquals(0x12100, b.getInt(pen + 28));
        assertEquals(2, b.getInt(pen + 32));
        assertEquals(0x332211, b.getInt(pen + 40));
        // EMR_MOVETOEX (1, 2) then EMR_LINETO (30, 40), doubled
        assertEquals(27, b.getInt(move));
        assertEquals(2, b.getInt(move + 8));
        assertEquals(4, b.getInt(move + 12));
        assertEquals(54, b.getInt(move + 16));
        assertEquals(60, b.getInt(move + 24));
        assertEquals(80, b.getInt(move + 28));
    }

    /**
     * Graphics2D.translate is relative: two moves by (5, 5) put the origin at (10, 10), and the
     * file gets both as EMR_MODIFYWORLDTRANSFORM records (MWT_LEFTMULTIPLY), each moving 10 units.
     */
    @Test
    public void aSecondEqualTranslationIsAppliedAndWritten() throws IOException {
        File f = new File(tmp.getRoot(), "moved.emf");
        EMFWriter writer = new EMFWriter(f.getPath(), 100, 50);
        writer.startExport();
        com.android.a.a.q g = writer.getGraphics();
        g.translate(5.0, 5.0);
        g.translate(5.0, 5.0);
        assertEquals(10.0, g.getTransform().getTranslateX(), 1e-9);
        assertEquals(10.0, g.getTransform().getTranslateY(), 1e-9);
        writer.endExport();
        writer.dispose();
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int moves = 0;
        for (int[] r : records(b)) {
            if (r[1] == 36) {
                moves++;
                assertEquals(10f, b.getFloat(r[0] + 24), 0f); // eDx, two units a pixel
                assertEquals(10f, b.getFloat(r[0] + 28), 0f); // eDy
                assertEquals(2, b.getInt(r[0] + 32)); // MWT_LEFTMULTIPLY
            }
        }
        assertEquals(2, moves);
    }
}
