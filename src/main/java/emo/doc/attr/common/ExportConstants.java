package emo.doc.attr.common;

import emo.commonkit.MeasureUtil;

/**
 * The control characters that the importers put into the text model, and the fixed strings of
 * the HTML writers.
 *
 * The text model ends a paragraph with '\n'; 0x0B is a line break, 0x0F a page break, 0x0E a
 * column break and 0x0C a section end (as WpTextUtils.getCircleMarkChar and the layout read them). An anchored shape or
 * object stands on 0x01, a note reference on 0x02 and a comment on 0x05, with the run's autoshape,
 * note or comment attribute telling which one.
 */
public final class ExportConstants {

    private ExportConstants() {
    }

    /** The end of a paragraph. */
    public static final String PARAGRAPH_MARK = "\n";
    public static final String PARA_END = PARAGRAPH_MARK;
    public static final String PARAGRAPH_END = PARAGRAPH_MARK;
    public static final String paragraphMark = PARAGRAPH_MARK;
    public static final String paragraphText = PARAGRAPH_MARK;

    /** A paragraph break held back and written later with its own run. */
    public static final String BREAK_MARK = PARAGRAPH_MARK;
    public static final String BREAK_TEXT = PARAGRAPH_MARK;

    /** A line break inside a paragraph. */
    public static final String LINE_BREAK = "\u000b";

    /** A page break. */
    public static final String PAGE_BREAK = "\u000f";

    /** A column break. */
    public static final String COLUMN_BREAK = "\u000e";

    /** The anchor of a shape; the run's autoshape attribute names the shape. */
    public static final String SHAPE_MARK = "\u0001";

    /** The anchor mark the loaders append for a shape, as SHAPE_MARK. */
    public static final String ANCHOR_MARK = SHAPE_MARK;

    /** The closing run of a loaded document's body (its last paragraph end). */
    public static final String END_MARK = PARAGRAPH_MARK; // choice: the closing run ends the last paragraph

    /** The marker run put before a hidden title run (a paragraph of its own). */
    public static final String HIDDEN_MARK = PARAGRAPH_MARK; // choice: the marker is a paragraph end

    /** The anchor of an embedded object; the run's autoshape attribute names it. */
    public static final String OBJECT_MARK = SHAPE_MARK;

    /** A footnote or endnote reference. */
    public static final String NOTE_MARK = "\u0002";
    public static final String NOTE_REFERENCE = NOTE_MARK;

    /** The anchor of a comment. */
    public static final String COMMENT_MARK = "\u0005";

    /** The character set the HTML writers write in. */
    public static final String ENCODING = "UTF-8";
    public static final String encoding = ENCODING;

    /** The content of the Content-Type meta element of written HTML. */
    public static final String CONTENT_TYPE = "text/html; charset=" + ENCODING;

    /** The text of an empty table cell in written HTML (a no-break space keeps the cell drawn). */
    public static final String EMPTY_CELL_TEXT = "\u00a0";

    /** CSS pixels (96 to the inch) to screen pixels. */
    public static final float PIXEL_SCALE = MeasureUtil.screenDpi / 96f;

    /**
     * Pixels to the ink units (HIMETRIC, 0.01 mm) that the ink writers store coordinates and sizes in;
     * the ink reader (ExportResources) divides by the same factor and ShapeEncoder multiplies pen sizes by it.
     */
    public static final float scale = 26.457245F;

    /*
     * The value types of custom document properties in written HTML: the dt attribute in the
     * Microsoft data types namespace (uuid:C2F41010-65B3-11d1-A29F-00AA00C14882), as Office writes
     * them. HtmlExporter3 writes dates as DATE_TYPES[1], numbers as NUMBER_TYPES[0] and yes/no
     * values as BOOLEAN_TYPES[0] ("1" or "0"); a reader tells a family by looking the type up here.
     */

    /** The date and time types; dates are written as dateTime.tz. */
    public static final String[] DATE_TYPES = {"dateTime", "dateTime.tz", "date", "time", "time.tz"};

    /** The numeric types; numbers are written as float. */
    public static final String[] NUMBER_TYPES = {"float", "number", "int", "fixed.14.4", "i1", "i2", "i4",
            "i8", "ui1", "ui2", "ui4", "ui8", "r4", "r8"};

    /** The yes/no type. */
    public static final String[] BOOLEAN_TYPES = {"boolean"};

    /**
     * A section break: the char WpTextUtils.getCircleMarkChar gives for mark type 3, at which
     * WPDocument.insertPlaceholderChar splits the section (the Word text stream's page break
     * char, which the DOC reader keeps only at a section end). The readers end a section's last paragraph with it.
     */
    public static final String sectionMark = "\f";
    public static final String sectionText = sectionMark;
    /** The mark of a paragraph that carries its own section properties: it ends that section. */
    public static final String ALT_PARAGRAPH_MARK = sectionMark;
    /** The mark NoteReader writes for an automatically numbered note reference (the note mark). */
    public static final String NOTE_KEYS = NOTE_MARK;
    /** The hidden mark NoteReader writes at a comment reference (the comment anchor). */
    public static final String COMMENT_KEYS = COMMENT_MARK;
}
