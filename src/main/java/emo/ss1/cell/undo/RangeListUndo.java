package emo.ss1.cell.undo;

import emo.doors.undo.PasteResult;
import emo.ss1.SheetView;

import java.util.Vector;

/**
 * Undo record of a sheet's range list, taken before the list is replaced; undo and redo swap the
 * saved list with the sheet's list.
 */
public class RangeListUndo extends PasteResult {
    private SheetView sheet;
    private Vector saved;

    public RangeListUndo(SheetView sheet, Vector ranges) {
        this.sheet = sheet;
        this.saved = ranges;
    }

    private void swap() {
        Vector current = sheet.getRangeList();
        sheet.setRangeList(saved);
        saved = current;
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
