package emo.ss.formula.calc.ref;

import emo.book.model.Sheet;

/** A cell on another sheet of the same book. */
public class SheetCellOperand extends CellOperand {
    public Sheet sheet;

    public SheetCellOperand(Sheet sheet, int row, int column) {
        super(row, column);
        this.sheet = sheet;
    }
}
