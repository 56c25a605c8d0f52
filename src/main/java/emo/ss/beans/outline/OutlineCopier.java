package emo.ss.beans.outline;

import app.doors.Host;
import emo.book.model.SheetView;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;

/**
 * Gives a sheet the row and column outline of another sheet, as when a whole sheet is copied.
 */
public final class OutlineCopier {

    private OutlineCopier() {
    }

    /**
     * Rebuilds the row and then the column outline of to from the level arrays of from; a kind
     * that from has no outline of is cleared in to. Returns one edit holding both changes, or
     * null when either sheet keeps no record store.
     */
    public static Edit copyOutline(SheetView from, SheetView to) {
        if (!(from instanceof Host) || !(to instanceof Host)) {
            return null;
        }
        CompoundEdit edit = new CompoundEdit();
        for (int k = 0; k < 2; k++) {
            boolean isRow = k == 0;
            int[] levels = new OutlineStore((Host) from, isRow).getLevelArray();
            OutlineStore target = new OutlineStore((Host) to, isRow);
            OutlineEditAction step = new OutlineEditAction(to, target);
            if (levels != null) {
                target.rebuildOutline(to, levels.clone());
            } else {
                target.resetHeaderCount();
            }
            step.load(to, target);
            edit.addEdit(step);
        }
        edit.end();
        return edit;
    }
}
