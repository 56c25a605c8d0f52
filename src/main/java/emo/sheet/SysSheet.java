package emo.sheet;

import app.doors.CellGrid;
import app.doors.DoorsDocument;

/**
 * The system sheet of a text document: the cell grid that holds the document's paragraphs and
 * auxiliary records. While inTextUpdate is set, the text of an element is being swapped in place
 * (TextObject sets it around the swap and clears it in finally).
 */
public class SysSheet extends CellGrid {

    /** True while a text object replaces the element text held by this sheet. */
    public boolean inTextUpdate;

    public SysSheet(DoorsDocument owner, int styleId, int sheetIndex) {
        super(owner, styleId, sheetIndex);
    }

    public SysSheet(DoorsDocument owner, int styleId, int sheetIndex, int rows, int cols) {
        super(owner, styleId, sheetIndex, rows, cols);
    }
}
