package emo.ss.beans.outline;

import app.doors.Host;
import emo.book.model.CellObject;
import emo.book.model.SheetView;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;

import java.util.Arrays;
import java.util.Vector;

/**
 * Undo records for a sheet outline whose spans must follow lines that an operation changed: the
 * spans are rebuilt from the stored level array (OutlineStore.rebuildOutline), which takes each
 * span's hidden bit afresh from the lines' hidden flags.
 */
public final class OutlineEdit {

    private OutlineEdit() {
    }

    /**
     * After whole rows (all 16384 columns) or whole columns (all 1048576 rows) moved from source
     * to target, rebuilds the row or column outline of the target sheet and, when it differs, of
     * the source sheet, since the whole-line move (CellEditBuilder.buildMoveEdit) carries the
     * lines' hidden flags with it. Returns the undo records, or null when the move is not of
     * whole lines or no outline changed.
     */
    public static Edit createOutlineEdit(CellObject source, CellObject target) {
        // choice: only the hidden bits of the spans follow the move; the levels stay with their
        // line numbers (the whole-line move copies row/column attributes and hidden flags, and
        // nothing in it moves outline levels)
        boolean isRow;
        if (source.getColumnCount() == 16384) {
            isRow = true;
        } else if (source.getRowCount() == 1048576) {
            isRow = false;
        } else {
            return null;
        }
        CompoundEdit edit = new CompoundEdit();
        edit.addEdit(refreshOutline(target.getSheet(), isRow));
        if (source.getSheet() != target.getSheet()) {
            edit.addEdit(refreshOutline(source.getSheet(), isRow));
        }
        edit.end();
        return edit.isEmpty() ? null : edit;
    }

    /**
     * Rebuilds the row (isRow) or column outline of the sheet from its level array and answers
     * the record holding the state before and after; null when the sheet keeps no outline of
     * that kind or the rebuild left the stored slots as they were.
     */
    static Edit refreshOutline(SheetView sheet, boolean isRow) {
        if (!(sheet instanceof Host)) {
            return null;
        }
        OutlineStore outline = new OutlineStore((Host) sheet, isRow);
        int[] levels = outline.getLevelArray();
        if (levels == null) {
            return null;
        }
        // the record is made before the rebuild and loaded with the new state after it, as in
        // OutlineOps
        OutlineEditAction edit = new OutlineEditAction(sheet, outline);
        outline.rebuildOutline(sheet, levels);
        edit.load(sheet, outline);
        return sameState(edit.getEntries(), edit.getSavedEntries()) ? null : edit;
    }

    /**
     * Compares two snapshots of OutlineEditAction: the three header slots (counts and level
     * array) and then the spans in their stored four-int form.
     */
    private static boolean sameState(Vector before, Vector after) {
        if (before.size() != after.size()) {
            return false;
        }
        for (int i = 0, n = before.size(); i < n; i++) {
            Object a = before.get(i);
            Object b = after.get(i);
            if (a instanceof OutlineSpan && b instanceof OutlineSpan) {
                a = ((OutlineSpan) a).toArray();
                b = ((OutlineSpan) b).toArray();
            }
            if (a instanceof int[] && b instanceof int[]) {
                if (!Arrays.equals((int[]) a, (int[]) b)) {
                    return false;
                }
            } else if (a == null ? b != null : !a.equals(b)) {
                return false;
            }
        }
        return true;
    }
}
