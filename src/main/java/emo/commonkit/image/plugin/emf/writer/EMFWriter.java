package emo.commonkit.image.plugin.emf.writer;

import emo.commonkit.image.plugin.common.MetaFileStream;

import java.io.File;
import java.io.IOException;

/**
 * Writes an enhanced metafile (EMF) file: the header record, the records of what is drawn on
 * getGraphics() between startExport and endExport, and the end-of-file record; endExport puts the
 * file size, the record count and the object count into the header.
 * <p>
 * The graphics write two units per pixel (see EMFGraphics2D.toUnit); the header gives the device
 * 192 units per inch, so that a pixel keeps its size at 96 dpi.
 */
public class EMFWriter {
    private static final int HEADER_SIZE = 108;
    private static final int UNITS_PER_INCH = 192;

    private final MetaFileStream stream;
    private final EMFGraphics2D graphics;
    private final int width;
    private final int height;
    private boolean started;

    /** A writer of the file at path, for a picture of width by height pixels. */
    public EMFWriter(String path, int width, int height) throws IOException {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        this.stream = new MetaFileStream(file, "rw", 4096);
        this.width = width;
        this.height = height;
        this.graphics = new EMFGraphics2D(stream, width * 2, height * 2);
    }

    /** The graphics that draw into the metafile. */
    public com.android.a.a.q getGraphics() {
        return graphics;
    }

    /** Writes the header and the records that set up the drawing state. */
    public void startExport() throws IOException {
        int w = width * 2;
        int h = height * 2;
        stream.writeEInt(1); // EMR_HEADER
        stream.writeEInt(HEADER_SIZE);
        // rclBounds, in device units
        stream.writeEInt(0);
        stream.writeEInt(0);
        stream.writeEInt(w - 1);
        stream.writeEInt(h - 1);
        // rclFrame, in 0.01 mm
        stream.writeEInt(0);
        stream.writeEInt(0);
        stream.writeEInt(toHundredthsMm(w));
        stream.writeEInt(toHundredthsMm(h));
        stream.writeEInt(0x464D4520); // " EMF"
        stream.writeEInt(0x10000); // version
        stream.writeEInt(0); // nBytes, set by endExport
        stream.writeEInt(0); // nRecords, set by endExport
        stream.writeEShort(0); // nHandles, set by endExport
        stream.writeEShort(0);
        stream.writeEInt(0); // no description
        stream.writeEInt(0);
        stream.writeEInt(0); // no palette
        // the reference device: 1920 by 1080 units on 254 by 143 mm (192 units an inch)
        stream.writeEInt(1920);
        stream.writeEInt(1080);
        stream.writeEInt(254);
        stream.writeEInt(143);
        stream.writeEInt(0); // no pixel format
        stream.writeEInt(0);
        stream.writeEInt(0); // no OpenGL records
        stream.writeEInt(254000);
        stream.writeEInt(143000);
        EMFTag.tagCount = 0;
        graphics.initEnverioment();
        graphics.beginWriter();
        started = true;
    }

    /** Writes the end-of-file record and completes the header. */
    public void endExport() throws IOException {
        if (!started) {
            return;
        }
        graphics.endFile();
        stream.writeEInt(14); // EMR_EOF
        stream.writeEInt(20);
        stream.writeEInt(0); // no palette entries
        stream.writeEInt(16);
        stream.writeEInt(20);
        int records = graphics.getMaxRecord() + 2;
        stream.modifyIntValue(48, stream.getFilePointer());
        stream.modifyIntValue(52, records);
        // the object table holds the reserved index 0 and indices 1 to gdiIndex
        stream.modifyShortValue(56, EMFTag.gdiIndex + 1);
        started = false;
    }

    /** Closes the file. */
    public void dispose() {
        graphics.dispose();
        stream.close();
    }

    private static int toHundredthsMm(int units) {
        return (int) Math.round(units * 2540.0 / UNITS_PER_INCH);
    }
}
