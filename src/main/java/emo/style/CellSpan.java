/*
 * Value record for a rectangular block of rows and columns on a sheet, with a name, a span type
 * and four boolean flags; clone and equals treat every field as part of its identity.
 */
package emo.style;

public class CellSpan {
    public boolean flag1;
    public boolean flag2;
    public boolean flag3;
    public boolean flag4;
    public String name;
    public int startRow;
    public int startCol;
    public int endRow;
    public int endCol;
    public int spanType;
    public int sheetIndex;

    public CellSpan() {
    }

    /**
     * Arguments fill fields by position, not by parameter name: the third goes to sheetIndex, the
     * fourth to endRow, the fifth to startCol and the sixth to endCol.
     */
    public CellSpan(String name2, int startRow2, int endRow2, int startCol2, int endCol2, int sheetIndex2, int spanType2) {
        this.name = name2;
        this.startRow = startRow2;
        this.sheetIndex = endRow2;
        this.endRow = startCol2;
        this.startCol = endCol2;
        this.endCol = sheetIndex2;
        this.spanType = spanType2;
    }

    public CellSpan(String name2, int startRow2, int endRow2, int startCol2, int endCol2, int sheetIndex2, int spanType2, boolean flag12, boolean flag22, boolean flag32, boolean flag42) {
        this.name = name2;
        this.startRow = startRow2;
        this.sheetIndex = endRow2;
        this.endRow = startCol2;
        this.startCol = endCol2;
        this.endCol = sheetIndex2;
        this.spanType = spanType2;
        this.flag1 = flag12;
        this.flag2 = flag22;
        this.flag3 = flag32;
        this.flag4 = flag42;
    }

    @Override
    public Object clone() {
        // Passes sheetIndex, endRow, startCol and endCol in the argument slots the constructor
        // stores them from, so each field lands back in itself.
        return new CellSpan(this.name, this.startRow, this.sheetIndex, this.endRow, this.startCol, this.endCol, this.spanType, this.flag1, this.flag2, this.flag3, this.flag4);
    }

    @Override
    public boolean equals(Object other) {
        // Compares the other object's name with equals, and every other field by value.
        return (other instanceof CellSpan) && ((CellSpan) other).startRow == this.startRow && ((CellSpan) other).startCol == this.startCol && ((CellSpan) other).endRow == this.endRow && ((CellSpan) other).endCol == this.endCol && ((CellSpan) other).sheetIndex == this.sheetIndex && ((CellSpan) other).spanType == this.spanType && ((CellSpan) other).flag1 == this.flag1 && ((CellSpan) other).flag2 == this.flag2 && ((CellSpan) other).flag3 == this.flag3 && ((CellSpan) other).flag4 == this.flag4 && ((CellSpan) other).name.equals(this.name);
    }
}
