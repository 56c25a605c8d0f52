/*
 * Undoable edit that shifts document offsets or reindexes a table's cell offsets. The direction
 * field decides which half acts: redo does work only when it is 1 and undo only when it is 0, and
 * in the other case the call just returns true. The action field selects the operation: 0 inserts
 * length at offset, 1 removes it and 2 reindexes the table's cells, with undo running the inverse
 * of 0 and 1.
 */
package emo.table.model.undo;

import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.edit.AbstractEdit;

public class OffsetEdit2 extends AbstractEdit {

    private Document2 document;

    private TableModel table;

    private long offset;

    private long length;

    private int action;

    private int direction;

    public OffsetEdit2(Document2 document, TableModel table, long offset, long length,
                       int action, int direction) {
        super();
        this.document = document;
        this.table = table;
        this.offset = offset;
        this.length = length;
        this.action = action;
        this.direction = direction;
    }

    @Override
    public void die() {
        this.document = null;
        this.table = null;
    }

    @Override
    public boolean redo() {
        if (canRedo()) {
            if (direction == 1) {
                try {
                    document.writeLock();
                    // The PM stays disabled while offsets change and is re-enabled in finally, so
                    // a failing insert or remove still leaves it enabled and the write lock
                    // released.
                    document.getPM().setEnabled(false);
                    switch (action) {
                        case 0:
                            document.insertOffset(offset, length, true);
                            break;
                        case 1:
                            document.removeOffset(offset, length, true);
                            break;
                        case 2:
                            // Redo reindexes from the recorded offset, while undo reindexes from
                            // the table's current start offset.
                            TableUtils.reindexCellOffsets(table, offset);
                            break;
                    }
                } finally {
                    document.getPM().setEnabled(true);
                    document.writeUnlock();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (canUndo()) {
            if (direction == 0) {

                try {
                    document.writeLock();
                    document.getPM().setEnabled(false);
                    switch (action) {
                        case 0:
                            document.removeOffset(offset, length, true);
                            break;
                        case 1:
                            document.insertOffset(offset, length, true);
                            break;
                        case 2:
                            TableUtils.reindexCellOffsets(table, table.getStartOffset());
                            break;
                    }
                } finally {
                    document.getPM().setEnabled(true);
                    document.writeUnlock();
                }
            }
            return true;
        }
        return false;
    }

}
