/*
 * Undoable edit that inserts or removes a run of rows or table elements in a table model at a
 * given position. Only action 1 does any work; for other actions undo and redo just return true.
 * The insert flag records what the original change did: redo repeats it and undo reverses it, with
 * the element count for a removal taken from the array length. Undo also reports the table change,
 * once, to the supplied document event.
 */
package emo.table.model.undo;

import app.table.model.RowElement;
import app.table.model.TableElement;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.simpletext.model.edit.AbstractEdit;
import emo.table.model.TableChangeEvent;

public class ReplaceCellsEdit extends AbstractEdit {
    private TableModel table;

    private int offset;
    private Object content;

    /**
     * True when the recorded change added content at offset, false when it removed it.
     */
    private boolean insert;

    private int action;

    private DocumentEvent listener;

    /**
     * Only undo reads and sets this flag; redo never reports to the listener.
     */
    private boolean replayed = false;

    public ReplaceCellsEdit(TableModel table, int offset, Object content
            , boolean insert, int action, DocumentEvent listener) {
        this.table = table;
        this.offset = offset;
        this.content = content;
        this.insert = insert;
        this.action = action;
        this.listener = listener;
    }

    private void setReplayed(boolean replayed) {
        this.replayed = replayed;
    }

    @Override
    public void die() {
        this.table = null;
        this.content = null;
    }

    @Override
    public boolean redo() {
        if (canRedo()) {
            if (action == 1) {
                try {
                    table.getDocument().writeLock();
                    // A removal replaces content.length elements from offset with nothing, so a
                    // RowElement[3] removes three elements starting at offset; content of any
                    // other type is ignored.
                    if (!insert) {
                        if (content instanceof RowElement[]) {
                            table.replace(table.getDocument(), offset, ((RowElement[]) content).length, null, null, null);
                        } else if (content instanceof TableElement[]) {
                            table.replace(table.getDocument(), offset, ((TableElement[]) content).length, null, null, null);
                        }

                    } else {
                        if (content instanceof RowElement[]) {
                            table.replace(table.getDocument(), offset, 0, (RowElement[]) content, null, null);
                        } else if (content instanceof TableElement[]) {
                            table.replace(table.getDocument(), offset, 0, (TableElement[]) content, null, null);
                        }
                    }
                }finally {
                    table.getDocument().writeUnlock();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (canUndo()) {
            if (action == 1) {
                // The document is fetched once, so the lock and unlock in this method act on the
                // same object.
                Document2 d = table.getDocument();
                try {
                    d.writeLock();
                    if (insert) {
                        if (content instanceof RowElement[]) {
                            table.replace(d, offset, ((RowElement[]) content).length, null, false);
                        } else if (content instanceof TableElement[]) {
                            table.replace(table.getDocument(), offset, ((TableElement[]) content).length, null, false);
                        }
                        // the change is reported to the listener only once
                        if (listener != null && !replayed) {
                            // The content goes in the second array slot when undo removed it and
                            // in the first slot in the branch below when undo put it back; both
                            // events use change type 256.
                            TableChangeEvent cevent = new TableChangeEvent(table, table, offset, null, (TableElement[]) content, 256);
                            listener.addChange(cevent);
                            setReplayed(true);
                        }
                    } else {
                        if (content instanceof RowElement[]) {
                            table.replace(d, offset, 0, (RowElement[]) content, null, null);
                        } else if (content instanceof TableElement[]) {
                            table.replace(d, offset, 0, (TableElement[]) content, null, null);
                        }
                        if (listener != null && !replayed) {
                            TableChangeEvent cevent = new TableChangeEvent(table, table, offset, (TableElement[]) content, null, 256);
                            listener.addChange(cevent);
                            setReplayed(true);
                        }
                    }
                }finally {
                    d.writeUnlock();
                }
            }
            return true;
        }
        return false;
    }
}
