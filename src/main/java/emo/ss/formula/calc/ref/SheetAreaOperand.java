package emo.ss.formula.calc.ref;

import emo.book.model.Sheet;

/** A range on another sheet of the same book. */
public class SheetAreaOperand extends AreaOperand {
    public Sheet sheet;

    public SheetAreaOperand(Sheet sheet, int row, int column, int endRow, int endColumn) {
        super(row, column, endRow, endColumn);
        this.sheet = sheet;
    }
}
