package emo.ss.view;

import java.util.Vector;

import app.doors.CellRange;
import emo.book.model.SheetView;
import emo.book.model.Workbook;

/**
 * Shows a sheet again after the widths or the hidden state of its columns changed: the changed
 * ranges are repainted, and the book's views are laid out again, since cells right of a changed
 * column move too.
 */
public final class SheetRefresher {

    private SheetRefresher() {
    }

    /** Repaints each CellRange of ranges on the sheet and asks the book's views for a new layout. */
    public static void refreshRanges(Vector ranges, SheetView sheet) {
        if (sheet == null || ranges == null) {
            return;
        }
        for (int i = 0, n = ranges.size(); i < n; i++) {
            CellRange range = (CellRange) ranges.get(i);
            ViewRefresh.repaint(range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount(), sheet);
        }
        Workbook book = sheet.getWorkbook();
        if (book != null) {
            // choice: event 11 on the active view, as a zoom change asks for (setZoomOf).
            book.fireChangeSheet(11, book.getActiveViewID());
        }
    }
}
