package emo.fc.oox.notes;

import emo.api.table.model.CellAttributes;
import emo.style.TextStyle;

/**
 * The properties of one part of a table style (the whole table, the first row, a band, a corner
 * cell ...), as the style parsers read them from a tblStylePr and the table readers apply them.
 */
public class PropertySet {

    /* Table properties (tblPr). */

    /** Table alignment: 0 left, 1 center, 2 right; -1 when not given. */
    public int alignment = -1;
    /** Table indent in twips. */
    public int indent;
    /** Cell spacing in twips. */
    public int cellSpacing;
    /** Whether the table lays itself out to its contents. */
    public boolean autoFit = true;
    /** The table borders. */
    public CellAttributes borders = new CellAttributes();

    /* Cell properties (tcPr) and default cell margins, in 1/50 twip. */

    public CellAttributes cellAttrs = new CellAttributes();
    public int topMargin;
    public int leftMargin;
    public int bottomMargin;
    public int rightMargin;

    /* Row properties (trPr). */

    /** Whether a row may break across pages. */
    public boolean canSplit = true;
    /** Whether the row repeats as a header row on each page. */
    public boolean repeatHeader;

    /* Paragraph and run properties (pPr, rPr). */

    /** The run properties of the part. */
    public TextStyle lineAttrs;
    /** The paragraph properties of the part. */
    public TextStyle fillAttrs;
    /** Paragraph alignment. */
    public int left;
    /** Space before the paragraph, in points. */
    public int top;
    /** Outline level (0 for none); -1 when not given. */
    public int index = -1;
    public int width;
    public int height;
    public int rotation;
    public int zOrder;
    public boolean visible = true;
    public boolean hasLine;
    public boolean hasFill;
}
