/*
 * Compound undoable edit that, after its child edits run in either direction, resynchronises a
 * table with its document. Undo and redo both call the superclass first and then applyInsert,
 * which syncs and refreshes the table, reindexes its cells from the start offset captured at
 * construction and fires an insert update carrying a table change event.
 */
package emo.table.model.undo;

import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doors.undo.CompoundEdit;
import emo.interfacekit.table.TableUtils;
import emo.table.model.FTModel;
import emo.table.model.TableChangeEvent;
import emo.table.model.TableModelOps;
import emo.wp.model.WPDocument;

public class TableInsertEdit extends CompoundEdit {
    private TableModel table;
    private long startOffset;

    public TableInsertEdit(TableModel table) {
        super();
        this.table = table;
        startOffset = table.getStartOffset();
    }

    private void applyInsert() {
        Document2 d = table.getDocument();
        try {
            d.writeLock();
            TableModelOps.syncTable(d, table);
            // Reindexing uses the offset saved when the edit was built, not the table's current
            // start, and the start offset is then reset to that same value whichever direction the
            // children ran.
            TableUtils.reindexCellOffsets(table, startOffset);
            ((FTModel) table).setStartOffset(startOffset);
            TableModelOps.refreshTable(table);
            DocumentEvent de = ((WPDocument) d).createSpecialEvent(d, startOffset, 1L, 1, 0);
            de.addChange(new TableChangeEvent(table, table, -1, null, null, 65536));
            ((WPDocument) d).fireInsertUpdate(de);
        } finally {
            d.writeUnlock();
        }
    }

    @Override
    public void die() {
        this.table = null;
    }

    @Override
    public boolean redo() {
        if (canRedo()) {
            super.redo();
            applyInsert();
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (canUndo()) {
            super.undo();
            applyInsert();
            return true;
        }
        return false;
    }

}
