package emo.ss.model.pivot2;

import app.doors.DoorsDocument;
import emo.book.model.Workbook;

/**
 * The name the pivot table and its commands use for the book's pivot group (function 14); the
 * group itself is BorderSpec.
 */
public class DrawingState extends BorderSpec {

    public DrawingState(Workbook book) {
        super(book);
    }

    /** The group of the document's workbook. */
    public DrawingState(DoorsDocument document) {
        super(document.getWorkBook());
    }

    /** The group's pivot on the sheet whose cells hold (row, col), or null (the first in group order). */
    public emo.book.model.SheetDataProvider getObjectAt(emo.book.model.SheetView sheet, int row, int col) {
        emo.book.model.SheetDataProvider[] onSheet = getProviders(sheet);
        if (onSheet == null) {
            return null;
        }
        for (int i = 0; i < onSheet.length; i++) {
            if (PivotCellUtils.containsPivotCell(onSheet[i], row, col)) {
                return onSheet[i];
            }
        }
        return null;
    }
}
