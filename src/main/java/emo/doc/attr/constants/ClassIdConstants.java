package emo.doc.attr.constants;

import emo.commonkit.MeasureUtil;

/**
 * Unit scales and fixed byte blocks that the binary and VML writers and readers share.
 *
 * Shape coordinates in the model are screen pixels (MeasureUtil.pixelsPerPoint pixels to the
 * point). The scales below turn them into the units that the file formats store, and back.
 */
public final class ClassIdConstants {

    private ClassIdConstants() {
    }

    /** Pixels to twips (1/20 point), as RTF and the Word binary format store lengths. */
    public static final float twipScale = 20f / MeasureUtil.pixelsPerPoint;

    /** Twips to pixels: the reverse of twipScale. */
    public static final float TWIP_SCALE = MeasureUtil.pixelsPerPoint / 20f;

    /** Twips to pixels, as the RTF shape reader reads group bounds. */
    public static final float twipToPixel = TWIP_SCALE;

    /** Twips to pixels, for table widths and indents read from the Word binary format. */
    public static final float UNIT_SCALE = TWIP_SCALE;

    /** Pixels to twips, for picture goal sizes and VML coordinates. */
    public static final float scale = twipScale;

    /** Pixels to master units (576 to the inch, 8 to the point), for the group, child and slide anchors and table row heights of drawing records. */
    public static final float pointScale = 8f / MeasureUtil.pixelsPerPoint;

    /** Pixels to twips, for the group coordinates of drawing records. */
    public static final float pixelScale = twipScale;

    /** Screen pixels to CSS pixels (96 to the inch), for VML written in pixels. */
    public static final float unitScale = 96f / MeasureUtil.screenDpi;

    /** Screen pixels to CSS pixels for documents other than presentations. */
    public static final float unitScaleAlt = unitScale;

    /** Screen pixels to CSS pixels for the from and to points of presentation shapes. */
    public static final float presentationScale = unitScale;

    /** Screen pixels to CSS pixels for the from and to points of other shapes. */
    public static final float defaultScale = unitScale;

    /** Screen pixels to CSS pixels for the origin of word processor shapes. */
    public static final float wordScale = unitScale;

    /* Class ids, in the byte order a compound file directory entry stores them. */

    /** A root entry with no class (as encrypted packages have). */
    public static final byte[] ROOT_CLASS_ID = new byte[16];

    /** "Video Clip" {00022602-0000-0000-C000-000000000046}. */
    public static final byte[] AVI_CLASS_ID = guid(0x00022602, 0, 0, 0xC000000000000046L);

    /** "Wave Sound" {00020C01-0000-0000-C000-000000000046}. */
    public static final byte[] WAV_CLASS_ID = guid(0x00020C01, 0, 0, 0xC000000000000046L);

    /** "MIDI Sequence" {00022603-0000-0000-C000-000000000046}. */
    public static final byte[] MIDI_CLASS_ID = guid(0x00022603, 0, 0, 0xC000000000000046L);

    /** "Package" {0003000C-0000-0000-C000-000000000046}. */
    public static final byte[] Package_CLASSID = guid(0x0003000C, 0, 0, 0xC000000000000046L);

    /** Flash player control {D27CDB6E-AE6D-11CF-96B8-444553540000}. */
    public static final byte[] SWF_CLSID = guid(0xD27CDB6E, 0xAE6D, 0x11CF, 0x96B8444553540000L);

    /** Media player control {6BF52A52-394A-11D3-B153-00C04F79FAA6}. */
    public static final byte[] VIDEO_CLSID = guid(0x6BF52A52, 0x394A, 0x11D3, 0xB15300C04F79FAA6L);

    /**
     * The "\1Ole" stream of an embedded object: version 0x02000001, then flags, link update
     * option, a reserved field and a moniker size, all zero.
     */
    public static final byte[] OLE_STREAM = new byte[] {
            0x01, 0x00, 0x00, 0x02, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /** The "\1Ole" stream written in front of an embedded object (see OLE_STREAM). */
    public static final byte[] OLE_HEADER = OLE_STREAM;

    /**
     * The head of a "\1CompObj" stream: reserved 0xFFFE0001, version 0x00000A03, reserved
     * 0xFFFFFFFF and an empty class id.
     */
    public static final byte[] COMPOBJ_HEADER = new byte[] {
            0x01, 0x00, (byte) 0xFE, (byte) 0xFF, 0x03, 0x0A, 0x00, 0x00,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * A whole "\1CompObj" stream with no user type and no clipboard format: the head, three
     * empty strings and format fields, the Unicode marker 0x71B239F4 and three empty Unicode
     * fields.
     */
    public static final byte[] compObjData = concat(COMPOBJ_HEADER, new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            (byte) 0xF4, 0x39, (byte) 0xB2, 0x71,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });

    /** Lays a GUID out as Windows stores it: the first three fields low byte first. */
    private static byte[] guid(int data1, int data2, int data3, long data4) {
        byte[] b = new byte[16];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) (data1 >>> (8 * i));
        }
        b[4] = (byte) data2;
        b[5] = (byte) (data2 >>> 8);
        b[6] = (byte) data3;
        b[7] = (byte) (data3 >>> 8);
        for (int i = 0; i < 8; i++) {
            b[8 + i] = (byte) (data4 >>> (8 * (7 - i)));
        }
        return b;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * "Word.Document.8" {00020906-0000-0000-C000-000000000046}: the class of the object storage
     * that TableWriter creates (CompoundFileWriter.newEntry class 3) for a "LINK Word.Document.8"
     * field, with its \1Ole, \1ObjInfo and \1LinkInfo streams.
     */
    public static final byte[] GIF_CLSID = guid(0x00020906, 0, 0, 0xC000000000000046L);
}
