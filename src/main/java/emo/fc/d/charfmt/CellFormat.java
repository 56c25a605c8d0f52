/*
 * Holds the formatting of one cell: protection and alignment flags, six border edges, and indices
 * into fill, font, number-format, border and style tables, where -1 means none. It also holds
 * table-cell merge, size, margin and text-flow settings. reset returns every field to its declared
 * default so an instance can be reused, and clone copies the format along with its own border
 * objects.
 */
package emo.fc.d.charfmt;

import emo.fc.convert.ShapeUtil;

public class CellFormat implements Cloneable {
    public boolean locked;
    public boolean hidden;
    public boolean wrapText;
    public boolean shrinkToFit;
    public byte horizontalAlign;
    public byte verticalAlign;
    public byte rotation;
    public CellBorder topBorder;
    public CellBorder bottomBorder;
    public CellBorder leftBorder;
    public CellBorder rightBorder;
    public int fillIndex = -1;
    public int fontIndex = -1;
    public int numberFormatIndex = -1;
    public int borderIndex = -1;
    public int indent;
    public int rowHeight;
    public CellBorder diagonalBorder;
    public CellBorder slashBorder;
    public boolean selectable;
    public boolean numeric;
    public int styleIndex = -1;
    // Table cell settings read by CellUtil when a cell's attributes are built: merge state,
    // width and height, the four margins (-1 unset), text flow and fit-text.
    public boolean merged;
    public boolean firstMerged;
    public boolean horzMerged;
    public boolean horzMergeStart;
    public int width;
    public int height;
    public float marginTop = -1;
    public float marginRight = -1;
    public float marginBottom = -1;
    public float marginLeft = -1;
    public int textFlow;
    public boolean fitText;

    /**
     * Restores the declared defaults: false flags, zero alignment and sizes, null borders, and -1
     * for every index and margin.
     */
    public void reset() {
        this.locked = false;
        this.hidden = false;
        this.wrapText = false;
        this.shrinkToFit = false;
        this.horizontalAlign = 0;
        this.verticalAlign = 0;
        this.rotation = 0;
        this.topBorder = null;
        this.bottomBorder = null;
        this.leftBorder = null;
        this.rightBorder = null;
        this.fillIndex = -1;
        this.fontIndex = -1;
        this.numberFormatIndex = -1;
        this.borderIndex = -1;
        this.indent = 0;
        this.rowHeight = 0;
        this.diagonalBorder = null;
        this.slashBorder = null;
        this.selectable = false;
        this.numeric = false;
        this.styleIndex = -1;
        // The chained assignments give the merge flags, size and margins the same values as their
        // declarations, with -1 for the margins.
        this.merged = this.firstMerged = this.horzMerged = this.horzMergeStart = false;
        this.width = this.height = 0;
        this.marginTop = this.marginRight = this.marginBottom = this.marginLeft = -1;
        this.textFlow = 0;
        this.fitText = false;
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies primitives but shares the border references, so each non-null
            // border is cloned next; edits to the copy's borders then cannot reach this format.
            CellFormat cf = (CellFormat)super.clone();
            if (this.leftBorder != null) {
                cf.leftBorder = (CellBorder)this.leftBorder.clone();
            }
            if (this.rightBorder != null) {
                cf.rightBorder = (CellBorder)this.rightBorder.clone();
            }
            if (this.bottomBorder != null) {
                cf.bottomBorder = (CellBorder)this.bottomBorder.clone();
            }
            if (this.topBorder != null) {
                cf.topBorder = (CellBorder)this.topBorder.clone();
            }
            if (this.diagonalBorder != null) {
                cf.diagonalBorder = (CellBorder)this.diagonalBorder.clone();
            }
            if (this.slashBorder != null) {
                cf.slashBorder = (CellBorder)this.slashBorder.clone();
            }
            return cf;
        }
        catch (CloneNotSupportedException e) {
            ShapeUtil.logException(e);
            return new CellFormat();
        }
    }
}
