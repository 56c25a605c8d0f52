/*
 * Undo step for a record's layer list and size: undo writes back the old pair and redo the new
 * pair, at keys 77 and 78 of row 1.
 */
package emo.wp.funcs.wpshape;

import app.doors.DoorsRecord;
import emo.simpletext.model.edit.AbstractEdit;

public class WPShapeUndoEdit extends AbstractEdit {
    DoorsRecord auxSheet;
    Object oldLayers;
    Object oldSize;
    Object newLayers;
    Object newSize;

    public WPShapeUndoEdit(DoorsRecord auxSheet, Object oldLayers, Object oldSize, Object newLayers, Object newSize) {
        this.auxSheet = auxSheet;
        this.oldLayers = oldLayers;
        this.oldSize = oldSize;
        this.newLayers = newLayers;
        this.newSize = newSize;
    }

    @Override
    public boolean redo() {
        // The layer array is cloned on each write, so later changes to the stored value leave the
        // snapshot intact.
        auxSheet.setValue(77, 1, ((int[]) newLayers).clone());
        auxSheet.setValue(78, 1, newSize);
        return true;
    }

    @Override
    public boolean undo() {
        auxSheet.setValue(77, 1, ((int[]) oldLayers).clone());
        auxSheet.setValue(78, 1, oldSize);
        return true;
    }
}
