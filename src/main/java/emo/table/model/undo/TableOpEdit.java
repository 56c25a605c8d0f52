/*
 * Undoable edit that replays one recorded table operation chosen by opType. Each constructor fills
 * a different payload: indexes for the range, cut, duplicate and selection operations, attrs for
 * the container operations, and a document event plus variant for case 9. Apart from case 9, undo
 * and redo run the same operation, while case 9 acts in only one direction, picked by variant.
 * Operations 6 and 8 share code, and 12 runs its own step and then the step of 1.
 */
package emo.table.model.undo;

import app.table.model.ElementContainer;
import app.table.model.TableModel;
import app.table.action.DocumentChecker;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doors.settings.AppSettings;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.edit.AbstractEdit;
import emo.table.model.TableModelOps;
import emo.table.model.TableModelUtils;
import emo.wp.funcs.spgm.EngSpGmChecker;
import emo.wp.model.WPDocument;

public class TableOpEdit extends AbstractEdit {
    private TableModel table;

    private ElementContainer attrs;

    private long[] indexes;

    private int opType;

    private DocumentEvent range;

    private long startOffset;

    /**
     * Stays -1 unless the four-argument constructor sets it, and with -1 opType 9 does nothing in
     * either direction.
     */
    private int variant = -1;

    public TableOpEdit(TableModel table, int opType) {
        super();
        this.table = table;
        this.opType = opType;
    }

    public TableOpEdit(TableModel table, ElementContainer attrs, int opType) {
        super();
        this.table = table;
        this.attrs = attrs;
        this.opType = opType;
    }

    public TableOpEdit(TableModel table, long[] indexes, int opType) {
        super();
        this.table = table;
        this.indexes = indexes;
        this.opType = opType;
    }

    /**
     * Resets the English spelling and grammar checker of the document's word only when comments or
     * page breaks are shown; with both hidden, with no word, or with a checker of another type it
     * does nothing.
     */
    private void resetSpellChecker(Document2 document) {
        STWord w = ContentTypeUtil.getManager().getEWord(document);
        if (w != null) {
            if (!AppSettings.isShowComments() && !AppSettings.isShowPageBreaks()) {
                return;
            }
            DocumentChecker chk = w.getChecker();
            if (chk != null && chk instanceof EngSpGmChecker) {
                ((EngSpGmChecker) chk).resetChecker();
            }
        }
    }
    public TableOpEdit(TableModel table, DocumentEvent range, int opType, int variant) {
        super();
        this.table = table;
        this.range = range;
        this.opType = opType;
        // Captured here so case 9 can reindex cells from where the table began when the edit was
        // made.
        this.startOffset = table.getStartOffset();
        this.variant = variant;
    }
    private void applyOp(boolean isUndo) {
        switch (opType) {
            case 0:
                TableModelOps.applyRangeChanges(table, indexes); // choice: the operation that records opType 0 (undo and redo replay it)
                break;
            case 12:
                TableModelOps.applyRangeChanges2(table, indexes); // choice: the operation that records opType 12
                // falls through
            case 1:
                TableModelOps.cutCellsByOffsets(table, indexes); // choice: the operation that records opType 1
                break;
            case 2:
                // indexes[0] and indexes[1] are narrowed to int, so the array must hold at least
                // two entries whose values fit in an int.
                TableModelOps.duplicateRows(table // choice: the operation that records opType 2
                        , (int) indexes[0]
                        , (int) indexes[1]);
                break;
            case 3:
                TableModelOps.deleteCell(table, attrs); // choice: the operation that records opType 3
                break;
            case 4:
                TableModelOps.removeContainer(table, attrs);
                break;
            case 5:
                TableModelOps.rebuildTable(table);
                break;
            case 6:
            case 8:
                TableModelOps.syncTable(table.getDocument(), table);
                TableModelOps.refreshTable(table);
                break;
            case 7:
                TableModelOps.refreshCells(table); // choice: the operation that records opType 7
                break;
            case 9:
                // variant 0 applies on undo, variant 1 on redo
                if (isUndo && variant == 0 || !isUndo && variant == 1) {
                    Document2 doc = table.getDocument();
                    int index = ((WPDocument) doc).getTableList().indexOf(table);
                    // indexOf gives -1 for a table no longer in the document's table list, and
                    // such a table is only synced.
                    if (index != -1) {
                        TableUtils.reindexCellOffsets(table, startOffset);
                        TableModelOps.syncTable(doc, table);
                        long startOff = table.getStartOffset();
                        // The event is re-aimed at the table's current extent before rebuilding: a
                        // table starting at 100 and ending at 160 gives offset 100 and length 60.
                        ChangeEvent change = (ChangeEvent) range;
                        change.setOffset(table.getStartOffset());
                        long len = table.getEndOffset() - startOff;
                        range.setLength(len);
                        // An event without element changes forces a full rebuild, otherwise only
                        // the range it describes is rebuilt, and the spell checker is reset in
                        // both cases.
                        if (range.getElementChanges() == null) {
                            TableModelOps.rebuildTable(table);
                        } else {
                            TableModelOps.rebuildTableRange(doc, table, range);
                        }
                        resetSpellChecker(doc);
                    } else {
                        TableModelOps.syncTable(doc, table);
                    }
                }
                break;
            case 10:
                TableModelOps.refreshSelection(table, indexes); // choice: the operation that records opType 10
                break;
            case 11:
                TableModelUtils.deleteSelection(table); // choice: the operation that records opType 11
                break;
            default:
                break;
        }
    }



    @Override
    public void die() {
        this.table = null;
        this.attrs = null;
        this.indexes = null;
        this.range = null;
    }

    @Override
    public boolean redo() {
        if (canRedo()) {
            applyOp(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (canUndo()) {
            applyOp(true);
            return true;
        }
        return false;
    }
}
