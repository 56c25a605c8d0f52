/*
 * Undoable edit that swaps one entry of a table's row list between an old and a new row element.
 * Undo stores the old row at rowIndex and redo the new one, under the write lock of the document
 * that owns the row.
 */
package emo.table.model.undo;

import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.simpletext.model.edit.AbstractEdit;

public class RowSetEdit extends AbstractEdit {
    private TableModel table;

    private int rowIndex;

    private RowElement oldRow;

    private RowElement newRow;

    public RowSetEdit(TableModel table, int rowIndex, RowElement oldElement, RowElement newElement) {
        this.table = table;
        this.rowIndex = rowIndex;
        this.oldRow = oldElement;
        this.newRow = newElement;
    }

    private void setRow(RowElement row) {
        // The lock comes from the row's parent, so the row being set must already have a parent,
        // and a null row fails here before the list is touched.
        Document2 d = row.getParent().getDocument();
        try {
            d.writeLock();
            table.getRows().set(rowIndex, row);
        } finally {
            d.writeUnlock();
        }
    }

    @Override
    public void die() {
        this.table = null;
        this.oldRow = null;
        this.newRow = null;
    }

    @Override
    public boolean redo() {
        if (canRedo()) {
            setRow(this.newRow);
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (canUndo()) {
            setRow(this.oldRow);
            return true;
        }
        return false;
    }
}
