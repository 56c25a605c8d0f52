package emo.ss1.ops;

import app.doors.CellRange;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.ss.recalc.FormulaRecalc;
import emo.ss1.attr.SheetRangeHelper;

import java.util.Vector;

/**
 * Steps shared by the sheet's structural operations (inserting and deleting rows, columns and
 * cells): where a cell goes when cells are shifted, the refresh after a change, and the checks
 * made before one.
 */
public final class SheetOps {

    private SheetOps() {
    }

    /**
     * Where the cell row, col goes when a block is inserted or deleted. The block starts at
     * startRow, startCol and spans rowCount rows and colCount columns; vertical shifts the cells
     * below it (else the cells to its right). Answers the new {row, col}, or null when a delete
     * removes the cell.
     */
    public static int[] shiftPoint(int row, int col, int startRow, int startCol, int rowCount, int colCount, boolean vertical, boolean insert) {
        if (vertical) {
            if (col < startCol || col >= startCol + colCount || row < startRow) {
                return new int[]{row, col};
            }
            if (insert) {
                return new int[]{row + rowCount, col};
            }
            return row < startRow + rowCount ? null : new int[]{row - rowCount, col};
        }
        if (row < startRow || row >= startRow + rowCount || col < startCol) {
            return new int[]{row, col};
        }
        if (insert) {
            return new int[]{row, col + colCount};
        }
        return col < startCol + colCount ? null : new int[]{row, col - colCount};
    }

    /**
     * The range after the shift, or null when a delete removes all of it. A range that the
     * deleted block cuts keeps the part that is left.
     */
    public static CellRange shiftRange(CellRange range, int startRow, int startCol, int rowCount, int colCount, boolean vertical, boolean insert) {
        int r0 = range.getStartRow();
        int c0 = range.getStartColumn();
        int r1 = range.getEndRow();
        int c1 = range.getEndColumn();
        if (vertical) {
            if (c1 < startCol || c0 >= startCol + colCount || r1 < startRow) {
                return new CellRange(r0, c0, r1, c1);
            }
            if (insert) {
                return new CellRange(r0 >= startRow ? r0 + rowCount : r0, c0, Math.min(r1 + rowCount, 1048575), c1);
            }
            int end = startRow + rowCount;
            int newStart = r0 < startRow ? r0 : r0 < end ? startRow : r0 - rowCount;
            int newEnd = r1 < end ? startRow - 1 : r1 - rowCount;
            return newEnd < newStart ? null : new CellRange(newStart, c0, newEnd, c1);
        }
        if (r1 < startRow || r0 >= startRow + rowCount || c1 < startCol) {
            return new CellRange(r0, c0, r1, c1);
        }
        if (insert) {
            return new CellRange(r0, c0 >= startCol ? c0 + colCount : c0, r1, Math.min(c1 + colCount, 16383));
        }
        int end = startCol + colCount;
        int newStart = c0 < startCol ? c0 : c0 < end ? startCol : c0 - colCount;
        int newEnd = c1 < end ? startCol - 1 : c1 - colCount;
        return newEnd < newStart ? null : new CellRange(r0, newStart, r1, newEnd);
    }

    /** Recalculates the formulas of the block and repaints it. */
    public static void refresh(SheetView sheet, int startRow, int startCol, int endRow, int endCol) {
        FormulaRecalc.recalcSheetRange(sheet.getWorkbook(), sheet, startRow, startCol, endRow, endCol);
        ((emo.ss1.SheetView) sheet).repaint(startRow, startCol, endRow, endCol, 1L);
    }

    /** A row hidden (by a filter or by hand) is left out when rows are counted for an insert. */
    public static boolean isRowSkipped(SheetView sheet, int row) {
        return sheet.isRowHidden(row);
    }

    /** Whether the book records its changes as tracked changes. */
    public static boolean isTracking(Workbook book) {
        return SheetRangeHelper.isTrackingChanges(book);
    }

    /**
     * Before the block is deleted, a selection inside it moves to the block's first cell, so
     * that no selected range points at cells that are gone.
     */
    public static void prepareDelete(Workbook book, SheetView sheet, int startRow, int startCol, int endRow, int endCol) {
        emo.ss1.SheetView view = (emo.ss1.SheetView) sheet;
        Vector<CellRange> ranges = view.getSelectVector();
        if (ranges == null || ranges.isEmpty()) {
            return;
        }
        CellRange block = new CellRange(startRow, startCol, endRow, endCol);
        for (CellRange range : ranges) {
            if (!block.contains(range)) {
                return;
            }
        }
        Vector<CellRange> first = new Vector<>();
        first.add(new CellRange(startRow, startCol, startRow, startCol));
        view.selectRanges(first, startRow, startCol, true);
    }
}
