package emo.ss.formula.ref;

/**
 * A reference from a formula to one cell: the book it lies in, the sheet index, row and column.
 */
public class CellReference {

    public String bookName;
    public int sheet;
    public int row;
    public int column;

    public CellReference(String bookName, int sheet, int row, int column) {
        this.bookName = bookName;
        this.sheet = sheet;
        this.row = row;
        this.column = column;
    }

    /** A copy of this reference (the same book, sheet, row and column). */
    @Override
    public CellReference clone() {
        return new CellReference(bookName, sheet, row, column);
    }
}
