/*
 * Records one auto-filter edit and restores it on undo or redo. The same swap runs in both
 * directions. Each swap deep-clones the door's current filter state, pushes a clone of the held
 * state into the door and clears its cell grid. It then keeps the earlier state, so the next call
 * swaps back.
 */
package emo.ss.filter2;

import emo.book.model.AutoStatusHolder;
import emo.commonkit.CellTextUtil;
import emo.doors.undo.PasteResult;
import emo.ss.explain.CellGrid;
import emo.ss.d.sorted.AutoFilter;

public class AutoFilterUndoEdit extends PasteResult {
    private AutoStatusHolder filterSheet;
    private FilterDoor filter;

    public AutoFilterUndoEdit(AutoStatusHolder filterSheet, FilterDoor fd) {
        this.filterSheet = filterSheet;
        filter = fd;
    }

    private void swapAutoFilter() {
        // The clone is taken before the door is overwritten, so the state being replaced survives
        // as the value for the next swap.
        AutoStatusHolder previousStatus = (AutoStatusHolder) CellTextUtil.deepClone(this.filter.getFilterState());
        AutoFilter af = previousStatus.getAutoFilter();
        if (af == null) {
            af = new AutoFilter();
            this.filterSheet.setAutoFilter(af);
        }
        // The flag is set only while the held state is cloned into the door, then cleared again.
        af.showEmptyItems = true;
        this.filter.setFilterData((AutoStatusHolder) CellTextUtil.deepClone(this.filterSheet));
        this.filter.setCellGrid((CellGrid) null);
        this.filterSheet = previousStatus;
        af.showEmptyItems = false;
    }

    void releaseSheet() {
        this.filterSheet = null;
    }

    /**
     * Drops the held state after the base cleanup, so a cleared edit keeps no sheet snapshot
     * alive.
     */
    public void clear() {
        super.clear();
        releaseSheet();
    }

    public boolean redo() {
        if (!super.redo()) {
            return false;
        } else {
            swapAutoFilter();
            return true;
        }
    }

    public boolean undo() {
        if (!super.undo()) {
            return false;
        } else {
            swapAutoFilter();
            return true;
        }
    }
}
