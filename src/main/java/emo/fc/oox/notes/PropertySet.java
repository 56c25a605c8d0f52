package emo.fc.oox.notes;

import emo.api.table.model.CellAttributes;
import emo.style.TextStyle;

/**
 * The properties of one part of a table style (the whole table, the first row, a band, a corner
 * cell ...), as the style parsers read them from a tblStylePr and the table readers apply them.
 */
public class PropertySet {

    /* Table properties (tblPr). */

    /**
     * Table alignment (jc): 0 left, 1 center, 2 right. The style readers write it to 203/9
     * unconditionally, so a style without jc gives 0 (left), the table default.
     */
    public int alignment;
    /** Table indent in twips. */
    public int indent;
    /**
     * Cell spacing in twips; -1 when not given (the style readers leave 203/0 unset for a
     * negative value and store 0 as -1, as the direct tblCellSpacing branch does).
     */
    public int cellSpacing = -1;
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
    /** Space before the paragraph, in points. */
    public int top;
    public int width;
    public int height;
    public int rotation;
    public int zOrder;
    public boolean visible = true;
    public boolean hasLine;
    public boolean hasFill;
}
