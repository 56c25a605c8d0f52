package emo.fc.convert;

import emo.editor.control.EditableObject;
import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;
import emo.simpletext.model.TextRangeElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * What one pass of the drawing writer collects: the pictures and embedded objects to write after
 * the shapes, the anchors of the shapes by shape id, and the primary stream that the anchors are
 * copied into.
 */
public class DocumentStreams {

    /**
     * The kind of drawing written (2 for a text document).
     */
    private final byte mode;

    /**
     * True when the pass writes one inline group, false for a whole drawing.
     */
    private final boolean inline;

    /**
     * Pictures whose records follow the shape records.
     */
    public ArrayList<PictureWriter> objects = new ArrayList<PictureWriter>();

    /**
     * Names and ids of the embedded objects, in the order of objects.
     */
    public ArrayList<Object> objectNames = new ArrayList<Object>();
    public ArrayList<Integer> objectIds = new ArrayList<Integer>();

    /**
     * Pictures kept in the shared picture store.
     */
    public ArrayList<Object> blips = new ArrayList<Object>();

    public Vector<EditableObject> shapes = new Vector<EditableObject>();
    public ArrayList<TextRangeElement> models = new ArrayList<TextRangeElement>();
    public ArrayList<Long> keys = new ArrayList<Long>();
    public ArrayList<Integer> indexes = new ArrayList<Integer>();

    /**
     * Anchor record bytes by shape id.
     */
    private Hashtable<Integer, byte[]> anchors = new Hashtable<Integer, byte[]>();

    private DataStream primary;

    /**
     * The number of shapes (frames) in the drawing written.
     */
    private int frameCount;

    public DocumentStreams(byte mode, boolean inline) {
        this.mode = mode;
        this.inline = inline;
    }

    public byte getMode() {
        return mode;
    }

    public boolean isInline() {
        return inline;
    }

    public void setFrameCount(int count) {
        frameCount = count;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void putAnchor(int shapeId, byte[] anchor) {
        anchors.put(Integer.valueOf(shapeId), anchor);
    }

    /**
     * Returns the anchor bytes of the shape, or null when it has none.
     */
    public byte[] getBlob(int shapeId) {
        return anchors.get(Integer.valueOf(shapeId));
    }

    /**
     * Appends bytes to the primary stream, which is made on the first write.
     */
    public void append(byte[] data) {
        if (primary == null) {
            primary = FileUtil2.openStorage(new File(FileUtil2.createTempPathInFcDir("dgstream.txt")), "rw", false);
        }
        primary.writeBytes(data);
    }

    public void writePrimary(byte[] data) {
        append(data);
    }

    /**
     * Returns the primary stream, or null when nothing was written to it.
     */
    public DataStream getPrimaryStream() {
        return primary;
    }

    public void close() {
        if (primary != null) {
            primary.reset();
            primary = null;
        }
        objects.clear();
        objectNames.clear();
        objectIds.clear();
        blips.clear();
        anchors.clear();
    }
}
