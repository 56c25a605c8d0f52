/*
 * Lets undo and redo move a FloatingLayout in and out of the aux sheet cell at (90, col). A type
 * of 1 records an add, so redo writes the held layout into the cell and undo reads it back into lr
 * and empties the cell. Any other type records a removal and swaps those two steps.
 */
package emo.wp.funcs.linkrange;

import app.ui.widget.FloatingLayout;
import app.doors.DoorsRecord;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.model.AuxSheetUtil;

public class LRInfoAddOrDelEdit extends AbstractEdit {

    private FloatingLayout lr;

    private int col;

    private DoorsRecord auxSheet;

    private int type;

    /**
     * Defaults type to 0, so this edit acts as a removal: redo takes the layout out and undo puts
     * it back.
     */
    public LRInfoAddOrDelEdit(FloatingLayout lr, int col, DoorsRecord auxSheet) {
        this(lr, col, auxSheet, 0);
    }

    public LRInfoAddOrDelEdit(FloatingLayout lr, int col, DoorsRecord auxSheet, int type) {
        super();
        this.lr = lr;
        this.col = col;
        this.auxSheet = auxSheet;
        this.type = type;
    }

    public void die() {
        super.die();
    }

    public boolean redo() {
        super.redo();

        if (type == 1) {
            if (lr != null) {
                auxSheet.setCellObject(90, col, lr);
            }
        } else {
            lr = (FloatingLayout) AuxSheetUtil.getCellObject(auxSheet, 90, col);
            auxSheet.setCellObject(90, col, null);
        }

        return true;
    }

    public boolean undo() {
        super.undo();
        if (type == 1) {
            lr = (FloatingLayout) AuxSheetUtil.getCellObject(auxSheet, 90, col);
            auxSheet.setCellObject(90, col, null);
        } else {
            if (lr != null) {
                auxSheet.setCellObject(90, col, lr);
            }
        }
        return true;
    }
}
