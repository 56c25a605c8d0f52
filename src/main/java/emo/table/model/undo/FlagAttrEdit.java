/*
 * Undoable edit for one stored flag entry on a sheet view. Redo writes the saved values array into
 * the entry and undo writes null in its place, each under the document write lock, which the
 * finally block releases even if setStored throws.
 */
package emo.table.model.undo;

import emo.book.model.SheetView;
import emo.doc.model.Document2;
import emo.simpletext.model.edit.AbstractEdit;

public class FlagAttrEdit extends AbstractEdit {
    private SheetView attrs;
    private int[] values;
    private Document2 document;

    public FlagAttrEdit(SheetView attrs, int[] values, Document2 document) {
        super();
        this.attrs = attrs;
        this.values = values;
        this.document = document;
    }

    private void applyAttrs(boolean isUndo) {
        // Null is the undo value, so undo clears the entry rather than restoring an earlier array,
        // and redo puts back the array given to the constructor.
        int[] attrvalues = null;
        if (!isUndo) {
            attrvalues = this.values;
        }
        try {
            document.writeLock();
            attrs.setStored(210, 8, attrvalues, 0); // choice: the (210, 8) entry TableSorter writes with DoorsRecord.setStored and reads with getAttribute(210, 0x0008)
        } finally {
            document.writeUnlock();
        }
    }

    @Override
    public void die() {
        this.attrs = null;
        this.values = null;
        this.document = null;
    }

    @Override
    public boolean redo() {
        if (canRedo()) {
            applyAttrs(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (canUndo()) {
            applyAttrs(true);
            return true;
        }
        return false;
    }
}
