package emo.ss.formula.calc.ref;

import emo.book.model.Workbook;

/** A range repeated over the sheets firstSheet to lastSheet (by index) of a book. */
public class MultiSheetOperand extends AreaOperand {
    public Workbook book;
    public int firstSheet;
    public int lastSheet;

    public MultiSheetOperand(Workbook book, int firstSheet, int lastSheet, int row, int column, int endRow,
            int endColumn) {
        super(row, column, endRow, endColumn);
        this.book = book;
        this.firstSheet = firstSheet;
        this.lastSheet = lastSheet;
    }

    @Override
    public int getDimension() {
        return 3;
    }
}
