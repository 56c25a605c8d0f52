package emo.ss.beans.outline;

import app.doors.Host;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.doors.undo.Edit;

/**
 * Keeps a sheet's row or column outline in step when lines are inserted: the level array is
 * widened at the insert position and the spans are rebuilt from it.
 */
public final class OutlineOps {

    private OutlineOps() {
    }

    /** Inserts count rows at row into the row outline; returns the undo record, or null. */
    public static Edit shiftOutlineRows(Workbook book, int row, int count) {
        return shiftOutline(book, row, count, true);
    }

    /** Inserts count columns at column into the column outline; returns the undo record, or null. */
    public static Edit shiftOutlineColumns(Workbook book, int column, int count) {
        return shiftOutline(book, column, count, false);
    }

    /**
     * Nothing happens (null) when the sheet keeps no outline of that kind, the count is not
     * positive, or the insert lies past the outlined lines.
     */
    private static Edit shiftOutline(Workbook book, int start, int count, boolean isRow) {
        // choice: the lines are inserted into the workbook's active sheet (the caller passes only
        // the workbook).
        SheetView sheet = book == null ? null : book.getSheet();
        if (!(sheet instanceof Host) || count <= 0 || start < 0) {
            return null;
        }
        OutlineStore outline = new OutlineStore((Host) sheet, isRow);
        int[] levels = outline.getLevelArray();
        if (levels == null || start >= levels.length) {
            return null;
        }
        // choice: the record is made before the change and loaded with the new state after it.
        OutlineEditAction edit = new OutlineEditAction(sheet, outline);
        int[] shifted = new int[levels.length + count];
        System.arraycopy(levels, 0, shifted, 0, start);
        System.arraycopy(levels, start, shifted, start + count, levels.length - start);
        // choice: inserted lines take the lower level of the lines on either side, so an insert
        // inside a group widens it and one at its edge does not.
        int level = start == 0 ? 0 : Math.min(levels[start - 1], levels[start]);
        for (int i = start; i < start + count; i++) {
            shifted[i] = level;
        }
        outline.rebuildOutline(sheet, shifted);
        edit.load(sheet, outline);
        return edit;
    }
}
