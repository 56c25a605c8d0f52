package emo.ss1.ops;

import app.doors.CellRange;
import emo.book.model.SheetView;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;

import java.util.Vector;

/**
 * Clears the contents of a list of ranges of a sheet in one step.
 */
public final class ClearOps {

    private ClearOps() {
    }

    /**
     * Clears the values of every range of the list (the sheet's clearRangeEdit with the option);
     * wholeLines says that the ranges are whole rows or columns, which are cleared only up to the
     * sheet's used area. Bit 4 of option asks for the undo edit, else null is returned.
     */
    public static Edit clearRanges(SheetView sheet, Vector ranges, boolean wholeLines, int option) {
        if (ranges == null || ranges.isEmpty()) {
            return null;
        }
        CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
        int lastRow = sheet.lastUsedRow();
        for (int i = 0; i < ranges.size(); i++) {
            CellRange range = (CellRange) ranges.get(i);
            int endRow = wholeLines ? Math.min(range.getEndRow(), Math.max(lastRow, range.getStartRow())) : range.getEndRow();
            Edit edit = sheet.clearRangeEdit(range.getStartRow(), range.getStartColumn(), endRow, range.getEndColumn(), option);
            if (compound != null && edit != null) {
                compound.addEdit(edit);
            }
        }
        if (compound != null) {
            compound.end();
        }
        return compound;
    }
}
