package emo.ss.model.pivot.table;

import emo.book.model.SheetView;
import emo.ss.model.pivot2.BorderSpec;

/**
 * Whether a block of cells runs into a pivot table, whose cells may not be changed in part.
 */
public final class PivotRangeChecker {

    private PivotRangeChecker() {
    }

    /**
     * True when a pivot table of the sheet's book lies on the sheet and overlaps rows
     * startRow..endRow and columns startColumn..endColumn (the book's pivot group, function 14).
     */
    public static boolean isPivotRange(SheetView sheet, int startRow, int startColumn, int endRow, int endColumn) {
        if (sheet == null || sheet.getWorkbook() == null) {
            return false;
        }
        BorderSpec group = (BorderSpec) sheet.getWorkbook().getFunction(BorderSpec.FUNCTION_ID);
        return group != null && group.hasConflict(sheet, startRow, startColumn, endRow, endColumn);
    }
}
