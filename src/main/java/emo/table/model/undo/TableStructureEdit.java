/*
 * Undoable edit that swaps a block of table rows between two layouts, newRowsA and newRowsB,
 * through ParagraphEditor.insertComposeElement. Undo composes newRowsA, unlinks the tables found
 * in the range and relinks the row tables oldRowsA and oldRowsB from the snapshots the constructor
 * takes. Redo composes newRowsB, unlinks oldRowsA and oldRowsB and relinks the range tables
 * captured by the first undo. Each run holds the document write lock, fires an insert update and
 * resets the attribute memory.
 */
package emo.table.model.undo;

import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.model.AuxSheetUtil;
import emo.simpletext.model.CodeClassifier;
import emo.wp.model.WPDocument;

public class TableStructureEdit extends AbstractEdit {

    private Document2 document;

    private TableModel first;
    private TableModel last;
    private TableModel range;
    private long offset;
    private Paragraph index;
    private int shift;

    private Paragraph[][] newRowsA;
    private Paragraph[][] newRowsB;
    private TableModel[] oldRowsA;
    private int[] oldColsA;
    private short[][] oldAttrsA;

    private TableModel[] oldRowsB;
    private int[] oldColsB;
    private short[][] oldAttrsB;

    private TableModel[] oldTables;
    private int[] oldCols;
    private short[][] oldCellAttrs;

    public TableStructureEdit(Document2 document, TableModel first, TableModel last, TableModel range,
                              long offset, Paragraph index, int shift,
                              Paragraph[][] newRowsA, Paragraph[][] newRowsB,
                              TableModel[] oldRowsA, TableModel[] oldRowsB) {
        super();
        this.document = document;
        this.first = first;
        this.last = last;
        this.range = range;
        this.offset = offset;
        this.index = index;
        // stored relative to the paragraph's start index
        this.shift = shift - (int) index.getStartIndex(document);
        this.newRowsA = newRowsA;
        this.newRowsB = newRowsB;
        this.oldRowsA = oldRowsA;
        // Every snapshot loop stops one short of the array's length, so the last entry of oldRowsA
        // or oldRowsB is never saved or restored, and an empty array makes this size negative and
        // throws.
        oldColsA = new int[oldRowsA.length - 1];
        oldAttrsA = new short[oldRowsA.length - 1][];
        for (int i = 0; i < oldRowsA.length - 1; i++) {
            // Each snapshot keeps the value PackedTable.lookup finds under key 16048, later passed
            // to setRangeValue, together with the other-attr array itself.
            oldColsA[i] = PackedTable.lookup(oldRowsA[i].getElement().getOtherAttr(), 16048);
            oldAttrsA[i] = oldRowsA[i].getElement().getOtherAttr();
        }
        this.oldRowsB = oldRowsB;
        oldColsB = new int[oldRowsB.length - 1];
        oldAttrsB = new short[oldRowsB.length - 1][];
        for (int i = 0; i < oldRowsB.length - 1; i++) {
            oldColsB[i] = PackedTable.lookup(oldRowsB[i].getElement().getOtherAttr(), 16048);
            oldAttrsB[i] = oldRowsB[i].getElement().getOtherAttr();
        }
    }

    /**
     * The three arrays are read by the same index, so oldCols and oldCellAttrs must hold an entry
     * for every table but the last, as the snapshot loops build them.
     */
    private void restoreCellAttrs(Document2 document, TableModel[] oldTables,
                                  int[] oldCols, short[][] oldCellAttrs) {
        for (int i = 0; i < oldTables.length - 1; i++) {
            TableUtils.addTableToList(document, oldTables[i]); // choice: the list part of re-linking a table that removeTables dropped (the two lines below put back aux slot 89 and the paragraph attrs, its other two parts)
            CodeClassifier.setRangeValue(document, document.getAuxSheet(), 89, oldCols[i], oldTables[i]); // choice: the table is put back in aux slot 89 under its id, the write removeTables undoes with null and ProxyDocument makes with a table
            oldTables[i].getElement().setOtherAttr(oldCellAttrs[i]);

        }
    }

    @Override
    public void die() {
        this.document = null;
        this.first = null;
        this.last = null;
        this.range = null;
        this.index = null;
        this.newRowsA = null;
        this.newRowsB = null;
    }

    @Override
    public boolean redo() {
        if (canRedo()) {

            try {
                document.writeLock();
                ChangeEvent event = new ChangeEvent(document, offset, 1L, 1, 0);

                ParagraphEditor editor = ParagraphEditor.INSTANCE;
                // The counts are crossed: redo inserts newRowsB and passes newRowsA.length, and
                // undo inserts newRowsA and passes newRowsB.length.
                editor.insertComposeElement(offset, index, shift + (int) index.getStartIndex(document), newRowsB, newRowsA.length, event);

                TableUtils.removeTables(document, oldRowsA); // choice: the tables' links (list, paragraph attrs, aux slot 89) are dropped here and put back by restoreCellAttrs from the snapshot; TableUtils.removeTables is that unlink (first-commit TableUtils:767 calls it on getTablesInRange)
                TableUtils.removeTables(document, oldRowsB);

                // oldTables is filled only by the first undo, so redo must follow an undo; called
                // first, it hands a null array to restoreCellAttrs.
                restoreCellAttrs(document, oldTables, oldCols, oldCellAttrs);

                ((WPDocument) document).fireInsertUpdate(event);
                document.getAttributeStyleManager().resetAttrMemory();
            }
            finally {
                document.writeUnlock();
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (canUndo()) {
            try {
                document.writeLock();

                // The range tables are captured once, on the first undo, and the same snapshot is
                // reused by every later undo and redo.
                if (oldTables == null) {
                    oldTables = TableUtils.getTablesInRange(document, range.getStartOffset(), range.getEndOffset());
                    oldCols = new int[oldTables.length - 1];
                    oldCellAttrs = new short[oldTables.length - 1][];
                    for (int i = 0; i < oldTables.length - 1; i++) {
                        oldCols[i] = PackedTable.lookup(oldTables[i].getElement().getOtherAttr(), 16048);
                        oldCellAttrs[i] = oldTables[i].getElement().getOtherAttr();
                    }
                }


                ChangeEvent event = new ChangeEvent(document, offset, 1L, 1, 0);
                ParagraphEditor editor = ParagraphEditor.INSTANCE;
                editor.insertComposeElement(offset, index, shift + (int) index.getStartIndex(document), newRowsA, newRowsB.length, event);
                // The range tables are unlinked before the old row tables are relinked, and the
                // update is fired only after both steps.
                TableUtils.removeTables(document, oldTables);
                restoreCellAttrs(document, oldRowsA, oldColsA, oldAttrsA);
                restoreCellAttrs(document, oldRowsB, oldColsB, oldAttrsB);

                ((WPDocument) document).fireInsertUpdate(event);
                document.getAttributeStyleManager().resetAttrMemory();
            }
            finally {
                document.writeUnlock();
            }

            return true;
        }
        return false;
    }

}
