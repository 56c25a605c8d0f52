package emo.ss.view;

import emo.book.model.SheetView;
import emo.book.model.Workbook;

/**
 * Asks the views of a sheet to show a changed block again.
 */
public final class ViewRefresh {

    private ViewRefresh() {
    }

    /** Repaints rowCount rows and colCount columns from startRow, startCol. */
    public static void repaint(int startRow, int startCol, int rowCount, int colCount, SheetView sheet) {
        if (sheet == null || rowCount <= 0 || colCount <= 0) {
            return;
        }
        ((emo.ss1.SheetView) sheet).repaintRange(startRow, startCol, rowCount, colCount);
    }

    /**
     * Tells the book's views that the block changed; all asks for every view of the book to be
     * laid out again, else only the sheet's cells are repainted.
     */
    public static void refresh(Workbook book, SheetView sheet, int startRow, int startCol, int rowCount, int colCount, boolean all) {
        repaint(startRow, startCol, rowCount, colCount, sheet);
        if (all && book != null) {
            book.fireChangeSheet(11, book.getActiveViewID());
        }
    }
}
