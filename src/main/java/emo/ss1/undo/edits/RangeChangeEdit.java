package emo.ss1.undo.edits;

import emo.doors.undo.PasteResult;
import emo.ss1.SheetView;
import emo.ss1.ops.SheetOps;

/**
 * Placed first in the undo record of a change to a block of cells: after the change is undone or
 * redone, the block's formulas are recalculated and the block is painted again.
 */
public class RangeChangeEdit extends PasteResult {
    private SheetView sheet;
    private final int startRow;
    private final int startCol;
    private final int endRow;
    private final int endCol;
    private final int options;

    public RangeChangeEdit(SheetView sheet, int startRow, int startCol, int endRow, int endCol, int options) {
        this.sheet = sheet;
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
        this.options = options;
    }

    private void refresh() {
        SheetOps.refresh(sheet, startRow, startCol, endRow, endCol);
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        refresh();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        refresh();
        return true;
    }

    @Override
    public void clear() {
        super.clear();
        sheet = null;
    }
}
