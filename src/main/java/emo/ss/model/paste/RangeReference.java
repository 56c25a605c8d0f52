package emo.ss.model.paste;

import emo.book.model.SheetView;
import emo.book.model.Workbook;

/**
 * A block of cells of one sheet as formulas and references name it when they are moved or
 * copied: the paste range (CellRange of this package) under the name that the files importing
 * app.doors.CellRange use for it.
 */
public class RangeReference extends CellRange {

    public RangeReference() {
    }

    public RangeReference(Workbook book, SheetView sheet, int startRow, int startColumn, int endRow, int endColumn) {
        super(book, sheet, startRow, startColumn, endRow, endColumn);
    }
}
