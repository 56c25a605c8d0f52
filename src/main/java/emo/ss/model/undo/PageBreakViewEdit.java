/*
 * Switches the zoom view of the selected sheets when constructed, and on each undo or redo flips
 * the view between 0 and 1 and applies it to the same sheets that changed.
 */
package emo.ss.model.undo;

import emo.doors.undo.PasteResult;
import emo.ss.embed.SheetView;

public class PageBreakViewEdit extends PasteResult {
    SheetView table;
    int[] changedSheets;
    int view;
    public PageBreakViewEdit(SheetView table, int view){
        this.table = table;
        if(table != null) {
            changedSheets = table.toggleSheetsZoom(table.getSelectSheetsID(), view);
            this.view = view;
        }

    }

    private void switchView() {
        // 1 - view toggles between 0 and 1, e.g. 1 becomes 0.
        view = 1 - view;
        table.toggleSheetsZoom(changedSheets, view);
    }

    public boolean redo() {
        if(!super.redo()) {
            return false;
        }
        switchView();
        return true;
    }

    public boolean undo() {
        if(!super.undo()) {
            return false;
        }
        switchView();
        return true;
    }
}
