package emo.ss1.undo.edits;

import emo.doors.undo.PasteResult;
import emo.ss1.SheetView;

import java.util.Vector;

/**
 * Undo record of a sheet's whole list of merged blocks, taken before the list is replaced. Undo
 * and redo swap the saved list with the sheet's list.
 */
public class StateEdit extends PasteResult {
    private SheetView sheet;
    private Vector saved;

    public StateEdit(SheetView sheet, Vector merges) {
        this.sheet = sheet;
        this.saved = merges != null ? new Vector(merges) : null;
    }

    private void swap() {
        Vector current = sheet.getMergedRanges();
        Vector copy = current != null ? new Vector(current) : null;
        sheet.setMergeRanges(saved);
        saved = copy;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        swap();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        swap();
        return true;
    }

    @Override
    public void clear() {
        super.clear();
        sheet = null;
        saved = null;
    }
}
