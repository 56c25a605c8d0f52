/*
 * Holds a batch of pending row and side-element edits and applies it in one step to a document's
 * auxiliary sheet, then fires the matching change events. A caller fills a PendingEdit through
 * addInsert, addGroup with addElement102/103/104/105, putElement101, addPlain104/105, addBookmarks
 * and setFieldUpdate. notifyDocUpdate, given build options that also implement DosSource, stops
 * view events and runs applyInserts for type 0 or applyChanges for type 1. Both apply methods hold
 * the document write lock while they insert rows, align offsets to the row before the insert,
 * write cells at levels 101 to 105 and shift the paragraph row ranges of compose elements stored
 * at later levels. The static helpers shiftParaRows and removeComposeTriple keep those ranges
 * consistent, and the fire helpers turn one shared ChangeEvent into the individual notifications.
 */
package emo.fc.d.charfmt;

import android.util.Log;

import emo.i.build.BuildOptions;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.DoorsRecord;
import emo.fc.para.CellUtil;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.NodeInfo;
import emo.simpletext.model.TextRangeElement;
import app.wp.control.EWord;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Only static members: the nested PendingEdit buffer and DosSource contract, the event helpers,
 * and the row-range shifting helpers that act on the sheet directly.
 */
public class DocReadUtility {

    /**
     * One reusable batch of edits, cleared by reset after each apply; sheet, document, anchor,
     * pendingGroups and dirty survive reset and are not cleared there.
     */
    public static class PendingEdit {
        public WPDocument document;
        public DoorsRecord sheet;
        public Paragraph anchor;
        /**
         * Each entry is one full sheet row from addInsert, written in order from startRow;
         * rowStarts keeps that row's first paragraph, whose start is moved when the batch is
         * aligned to the anchor.
         */
        public ArrayList<Paragraph[]> rowArrays = new ArrayList<Paragraph[]>();
        public ArrayList<Paragraph> rowStarts = new ArrayList<Paragraph>();

        /**
         * Number of addInsert calls since the last reset, so it matches rowArrays.size() and is
         * the row count passed to insertRows.
         */
        public int count;
        /**
         * startOffset comes from the first addInsert and endOffset from the latest one; both move
         * by the alignment difference during apply and bound the structure event.
         */
        public long startOffset;
        public long endOffset;

        /**
         * Zero means no insert has been recorded yet, so addInsert only takes a start row while
         * this is 0; a first call with row 0 leaves it 0, and the next call sets it again.
         */
        public int startRow;

        /**
         * Parallel lists: element i is written to sheet cell (101, indices101.get(i));
         * putElement101 keeps each index at most once.
         */
        public ArrayList<Paragraph> elements101 = new ArrayList<Paragraph>();
        public ArrayList<Integer> indices101 = new ArrayList<Integer>();
        /**
         * When true, applyChanges first removes the existing three-element compose block at 102
         * (or 103 for the second flag) and passes the removed elements on to the level event.
         */
        private boolean hasFirstBlock;
        private boolean hasSecondBlock;
        /**
         * Parallel lists filled only by addElement102: the element, its sheet index, and the
         * paragraph rows it covers, which applyChanges inserts as a contiguous run.
         */
        public ArrayList<Paragraph> elements102 = new ArrayList<Paragraph>();
        private ArrayList<Integer> indices102 = new ArrayList<Integer>();
        private ArrayList<ArrayList<Paragraph[]>> groups102 = new ArrayList<ArrayList<Paragraph[]>>();

        public ArrayList<Paragraph> elements103 = new ArrayList<Paragraph>();
        private ArrayList<Integer> indices103 = new ArrayList<Integer>();
        private ArrayList<ArrayList<Paragraph[]>> groups103 = new ArrayList<ArrayList<Paragraph[]>>();

        public ArrayList<Paragraph> elements104 = new ArrayList<Paragraph>();
        public ArrayList<Integer> indices104 = new ArrayList<Integer>();

        private ArrayList<ArrayList<Paragraph[]>> groups104 = new ArrayList<ArrayList<Paragraph[]>>();

        /**
         * Also filled by addPlain105 with no matching group, which is the form applyInserts writes
         * directly.
         */
        public ArrayList<Paragraph> elements105 = new ArrayList<Paragraph>();
        public ArrayList<Integer> indices105 = new ArrayList<Integer>();

        private ArrayList<ArrayList<Paragraph[]>> groups105 = new ArrayList<ArrayList<Paragraph[]>>();

        /**
         * Appended after the entries already stored at sheet index 63, then re-sorted by the
         * bookmark handler.
         */
        public Vector<Bookmark> bookmarks = new Vector<Bookmark>();
        /**
         * Rows gathered by addGroup since the last addElement call; the next
         * addElement102/103/104/105 takes over this list itself and sets the field back to null.
         */
        private ArrayList<Paragraph[]> pendingGroups;
        /**
         * When true, fields are refreshed with CellUtil.updateFrom from startOffset right after
         * the level-101 cells are written; setFieldUpdate sets needFieldUpdate, not this flag.
         */
        public boolean fieldUpdate;
        private boolean needFieldUpdate;
        /**
         * Set by updateFields and not cleared by reset; while true, notifyDocUpdate returns false
         * without applying anything.
         */
        private boolean dirty;

        /**
         * Applies a batch of inserted rows. Returns before locking when nothing is buffered, d is
         * null or the sheet has no cells. startRow must be at least 1, because the cell at
         * (startRow - 1, 0) is read as the paragraph the insert follows. The unlock runs in
         * finally, but reset is inside the try, so an exception leaves the buffers filled.
         */
        protected void applyInserts(Document2 d) {
            if (rowArrays.size() == 0 || d == null) {
                return;
            }
            Document2 doc = d;
            DoorsRecord docAuxSheet = sheet;
            if (docAuxSheet.getCells() == null) {
                return;
            }
            doc.writeLock();
            // A template event; the fire helpers copy its start and end into new events and do not
            // fire this instance itself.
            ChangeEvent event = new ChangeEvent(doc, 0, 0, 1);
            try {
                // Opens count empty rows first so that the setRow calls fill a contiguous run
                // starting at startRow.
                docAuxSheet.insertRows(startRow, count);
                int itRow = startRow;
                for (int i = 0; i < count; i++) {
                    docAuxSheet.setRow(itRow++, rowArrays.get(i));
                }
                Paragraph anchorPara = (Paragraph)docAuxSheet.getCell(startRow - 1, 0);
                // Moves the inserted rows so the first one starts exactly where the preceding
                // paragraph ends; for example, an anchor ending at 120 and a first row starting at
                // 100 give diff 20, and a range of 100..180 becomes 120..200.
                long diff = anchorPara.getEndOffset(d) - rowStarts.get(0).getStartOffset(d);
                if (diff != 0) {
                    for (Paragraph paraEle : rowStarts) {
                        ((TextRangeElement)paraEle).moveStart(d, paraEle.getStartOffset(d) + diff);
                    }
                    startOffset += diff;
                    endOffset += diff;
                }

                ArrayList<Paragraph> subList101 = new ArrayList<Paragraph>();
                // Ends at -1 when no new 101 element exists; otherwise it keeps the largest row
                // among the empty cells, e.g. empty cells at rows 3 and 7 leave 7.
                int minChangedRow = -1;
                for (int i = 0; i < indices101.size(); i++) {
                    int row = indices101.get(i);

                    // An empty cell marks a newly added element, which is the only kind reported
                    // in the row-structure event; existing cells are still overwritten below.
                    if(docAuxSheet.getCell(101, row) == null) { // 有新增

                        if(minChangedRow == -1 || minChangedRow < row) {
                            minChangedRow = row;
                        }

                        subList101.add(elements101.get(i));
                    }

                    docAuxSheet.setCell(101, indices101.get(i), elements101.get(i));
                }

                // Compose elements at levels after the one holding startOffset move down by the
                // number of inserted rows.
                shiftParaRows(document, count, startOffset);

                if(fieldUpdate) {
                    CellUtil.updateFrom((WPDocument)doc, startOffset);
                }

                // In this path levels 105 and 104 are plain cell writes taken from
                // addPlain105/addPlain104; no row groups are inserted for them.
                for (int i = 0; i < indices105.size(); i++) {
                   docAuxSheet.setCell(105, indices105.get(i), elements105.get(i));
                }

                for (int i = 0; i < indices104.size(); i++) {
                    docAuxSheet.setCell(104, indices104.get(i), elements104.get(i));
                }
                
                // The row-structure event is fired only when at least one 101 cell was previously
                // empty.
                if(subList101.size() > 0) {
                    fireRowStructure(doc, event, minChangedRow,
                        subList101.toArray(new Paragraph[0]), null);
                }

                // Reports the whole inserted range and lists every inserted row's first paragraph,
                // with the anchor as the parent node.
                fireStructureChange(d, event, startOffset, endOffset, startRow, startRow - 111,
                    rowStarts.toArray(new Paragraph[0]),
                    anchor);

                if(indices105.size() > 0) {
                    // itRow is now startRow + count, e.g. startRow 5 with 3 rows gives 8;
                    // applyChanges passes startRow here instead.
                    fireLevel105Event(d, event, itRow,
                         indices105.get(0),
                        elements105.toArray(new Paragraph[0]));
                }

                if(indices104.size() > 0) {
                    fireLevel104Event(d, event, itRow,
                         indices104.get(0),
                        elements104.toArray(new Paragraph[0]));
                }

                // rowLength(63) is read before appending, so new bookmarks follow the existing
                // ones, and the sort then restores their order.
                int bookindex = doc.getAuxSheet().rowLength(63);
                for (int i = 0; i < bookmarks.size(); i ++)
                    doc.getAuxSheet().setCell(63,bookindex + i, bookmarks.elementAt(i));
                ((BookmarkHandler)doc.getHandler(0)).bookmarkQuikSort();

                if (needFieldUpdate) {
                    // Refreshes from each of the four level constants used elsewhere in this code,
                    // then runs the field-type update.
                    CellUtil.updateFrom((WPDocument) doc, 1152921504606846976L);
                    CellUtil.updateFrom((WPDocument) doc, 2305843009213693952L);
                    CellUtil.updateFrom((WPDocument) doc, 4611686018427387904L);
                    CellUtil.updateFrom((WPDocument) doc, 3458764513820540928L);
                    updateFields(doc);
                }

                // Clearing before the final event is harmless here because fireInsertEvent reads
                // only the event, not the buffers.
                reset();
                fireInsertEvent(doc, event);
            } finally {
                doc.writeUnlock();
            }
        }
      
        /**
         * Asks field handler 4 to update four field type codes when the document has fields, and
         * marks the WPDocument dirty only if the handler reports a change. The local dirty flag is
         * set in every case, which blocks later notifyDocUpdate calls for this batch object.
         */
        private void updateFields(Document2 d) {
            if (FUtilities.hasField(d)) {
                FieldHandler fHandler = (FieldHandler)d.getHandler(4);
                int[] types = new int[4];
                types[0] = 76;
                types[1] = 80;
                types[2] = 75;
                types[3] = 49;
                if (fHandler.update(types)){
                    ((WPDocument) d).setDirty(true);
                }
            }
            dirty = true;
        }

        /**
         * Applies a batch that can also replace compose blocks. Order: inserted rows and 101 cells
         * first, then levels 102, 103, 104 and 105 one after another, each updating fields from
         * its first element; events are fired only after all sheet changes. It has the same
         * preconditions and lock handling as applyInserts.
         */
        protected void applyChanges(Document2 d) {
            if (rowArrays.size() == 0 || d == null) {
                return;
            }
            Document2 doc = d;
            DoorsRecord docAuxSheet = sheet;
            if (docAuxSheet.getCells() == null) {
                return;
            }
            doc.writeLock();
            ChangeEvent event = new ChangeEvent(doc, 0, 0, 1);
            try {
                ArrayList<Paragraph> modelChild = new ArrayList<Paragraph>();
                ArrayList<Paragraph> attrChild = new ArrayList<Paragraph>();
                ComposeElement[] triple102 = null;
                ComposeElement[] triple103 = null;

                // Alias for modelChild; both names refer to the same list of newly added 101
                // elements.
                ArrayList<Paragraph> subList101 = modelChild;
                int minChangedRow = -1;
                // Already guaranteed by the early return, so the row insert always runs in this
                // method.
                if (rowArrays.size() != 0) {
                    int itRow = startRow;
                    docAuxSheet.insertRows(itRow, count);
                    for (int i = 0; i < count; i++) {
                        docAuxSheet.setRow(itRow++, rowArrays.get(i));
                    }
                    Paragraph anchorPara = (Paragraph)docAuxSheet.getCell(startRow - 1, 0);

                    long diff = anchorPara.getEndOffset(d) - rowStarts.get(0).getStartOffset(d);
                    if (diff != 0) {
                        for (Paragraph paraEle : rowStarts) {
                            ((TextRangeElement)paraEle).moveStart(d, paraEle.getStartOffset(d) + diff);
                        }
                        startOffset += diff;
                        endOffset += diff;
                    }

                    for (int i = 0; i < indices101.size(); i++) {
                        int row = indices101.get(i);

                        // A null old cell means a new element; an existing cell with a different
                        // attrsID counts as an attribute change; an equal attrsID lands in neither
                        // list, though the cell is still replaced.
                        ComposeElement old = (ComposeElement)docAuxSheet.getCell(101, row);
                        if(old == null) { // 有新增
                            if(minChangedRow == -1 || minChangedRow < row) {
                                minChangedRow = row;
                            }

                            subList101.add(elements101.get(i));
                        }
                        else if (elements101.get(i).getAttrsID() != old.getAttrsID()) {// 属性更改
                            attrChild.add(elements101.get(i));
                        }

                        docAuxSheet.setCell(101, indices101.get(i), elements101.get(i));
                    }

                    shiftParaRows(document, count, startOffset);

                    if(fieldUpdate) {
                        CellUtil.updateFrom((WPDocument)doc, startOffset);
                    }
                }

                if (hasFirstBlock) {
                    // Drops the old 102 block and its rows from the sheet, then moves the buffered
                    // elements at later levels back by 3 rows.
                    triple102 = removeComposeTriple(d, docAuxSheet, 1152921504606846976L);

                    shiftElements(d, 0L, -3);
                } else {
                    triple102 = null;
                }

                // 先执行删除，再执行插入
                for (int i = 0; i < indices102.size(); i++) {
                    // With no groups recorded every iteration is skipped; otherwise groups102,
                    // elements102 and indices102 are read with the same index, which addElement102
                    // keeps aligned.
                    if (groups102.size() == 0) {
                        continue;
                    }
                    ArrayList<Paragraph[]> rows = groups102.get(i);
                    // This local hides the startOffset field for the rest of the iteration; it is
                    // the offset of the group's first paragraph.
                    long startOffset = ((Paragraph[])rows.get(0))[0].getStartOffset(d);
                    ComposeElement newEle = (ComposeElement)elements102.get(i);

                    // When the offset does not fall in a row (-1), the iterator's paragraph end
                    // row for that offset is used instead.
                    int compContentStartRow = WpTextUtils.getRowIndexAt(d, startOffset);
                    if(compContentStartRow == -1) {
                        compContentStartRow = d.getIterator(0).getDocParaEndRow(startOffset);
                    }

                    newEle.setStartParaRow(compContentStartRow);
                    // The element covers rows.size() rows from its start, e.g. start row 40 with 3
                    // rows gives an end row of 43.
                    newEle.setEndParaRow(compContentStartRow + rows.size());
                    docAuxSheet.setCell(102, indices102.get(i), newEle);
                    docAuxSheet.insertRows(compContentStartRow, rows.size());
                    
                    long b1 = 0;
                    // An offset equal to the level constant itself is treated as new content and
                    // is not realigned; otherwise b1 moves each row so the group starts where the
                    // preceding row ends.
                    if(startOffset != 1152921504606846976L) {// 不是新增
                        Paragraph oldAnchor = (Paragraph)docAuxSheet.getCell(compContentStartRow - 1, 0);
                        b1 = oldAnchor.getEndOffset(d) - startOffset;
                    }

                    int itRow = compContentStartRow;
                    for (int k = 0; k < rows.size(); k++) {
                        Paragraph[] row = (Paragraph[]) rows.get(k);
                        if( b1 != 0) {
                            ((TextRangeElement)row[0]).moveStart(d, row[0].getStartOffset(d) + b1);
                        }
                        docAuxSheet.setRow(itRow++, row);
                    }
                    // Each group pushes the later-level compose elements in the sheet down by its
                    // own row count, measured from this level's constant.
                    shiftParaRows(document, rows.size(), 1152921504606846976L);
                }

                if(indices102.size() > 0) {
                    // One field refresh per level, starting at the first new 102 element's offset.
                    CellUtil.updateFrom((WPDocument)doc, ((ComposeElement)elements102.get(0)).getStartOffset(d));
                }

                if (hasSecondBlock) {
                    // Same as the first block but for level 103; buffered elements are shifted
                    // relative to the 102 constant, so fewer levels move.
                    triple103 = removeComposeTriple(d, docAuxSheet, 2305843009213693952L);
                    
                    shiftElements(d, 1152921504606846976L, -3);
                } else {
                    triple103 = null;
                }

                // Same steps as the 102 loop, applied to level-103 groups and keyed on the 103
                // constant.
                for (int i = 0; i < indices103.size(); i++) {
                    if (groups103.size() == 0) {
                        continue;
                    }

                    ArrayList<Paragraph[]> rows = groups103.get(i);
                    long startOffset = ((Paragraph[])rows.get(0))[0].getStartOffset(d);
                    ComposeElement newEle = (ComposeElement)elements103.get(i);

                    int compContentStartRow = WpTextUtils.getRowIndexAt(d, startOffset);
                    if(compContentStartRow == -1) {
                        compContentStartRow = d.getIterator(0).getDocParaEndRow(startOffset);
                    }

                    newEle.setStartParaRow(compContentStartRow);
                    newEle.setEndParaRow(compContentStartRow + rows.size());
                    docAuxSheet.setCell(103, indices103.get(i), newEle);
                    docAuxSheet.insertRows(compContentStartRow, rows.size());

                    long b1 = 0;
                    if(startOffset != 2305843009213693952L) {
                        long lastStart = startOffset;
                        Paragraph oldAnchor = (Paragraph)docAuxSheet.getCell(compContentStartRow - 1, 0);
                        b1 = oldAnchor.getEndOffset(d) - lastStart;
                    }

                    int itRow = compContentStartRow;
                    for (int k = 0; k < rows.size(); k++) {
                        Paragraph[] row = (Paragraph[]) rows.get(k);
                        if( b1 != 0) {
                            ((TextRangeElement)row[0]).moveStart(d, row[0].getStartOffset(d) + b1);
                        }
                        docAuxSheet.setRow(itRow++, row);
                    }
                    shiftParaRows(document, rows.size(), 2305843009213693952L);
                }

                if(indices103.size() > 0) {
                    CellUtil.updateFrom((WPDocument)doc, ((ComposeElement)elements103.get(0)).getStartOffset(d));
                }

                // Same steps for level 104; unlike the 102 and 103 loops, fields are also
                // refreshed inside each iteration from the 104 constant.
                for (int i = 0; i < indices104.size(); i++) {
                    if (groups104.size() == 0) {
                        continue;
                    }

                    ArrayList<Paragraph[]> rows = groups104.get(i);
                    long startOffset = ((Paragraph[])rows.get(0))[0].getStartOffset(d);
                    ComposeElement newEle = (ComposeElement)elements104.get(i);

                    int compContentStartRow = WpTextUtils.getRowIndexAt(d, startOffset);
                    if(compContentStartRow == -1) {
                        compContentStartRow = d.getIterator(0).getDocParaEndRow(startOffset);
                    }

                    newEle.setStartParaRow(compContentStartRow);
                    newEle.setEndParaRow(compContentStartRow + rows.size());
                    docAuxSheet.setCell(104, indices104.get(i), newEle);
                    docAuxSheet.insertRows(compContentStartRow, rows.size());

                    long b1 = 0;
                    if(startOffset != 3458764513820540928L) {// 不是新增
                        long lastStart = startOffset;
                        Paragraph oldAnchor = (Paragraph)docAuxSheet.getCell(compContentStartRow - 1, 0);
                        b1 = oldAnchor.getEndOffset(d) - lastStart;
                    }

                    int itRow = compContentStartRow;
                    for (int k = 0; k < rows.size(); k++) {
                        Paragraph[] row = (Paragraph[]) rows.get(k);
                        if( b1 != 0) {
                            ((TextRangeElement)row[0]).moveStart(d, row[0].getStartOffset(d) + b1);
                        }
                        docAuxSheet.setRow(itRow++, row);
                    }
                    shiftParaRows(document, rows.size(), 3458764513820540928L);

                    CellUtil.updateFrom((WPDocument)doc, 3458764513820540928L);
                }

                if(indices104.size() > 0) {
                    CellUtil.updateFrom((WPDocument)doc, ((ComposeElement)elements104.get(0)).getStartOffset(d));
                }

                // Same steps for level 105, again with a per-iteration field refresh from its
                // constant.
                for (int i = 0; i < indices105.size(); i++) {
                    if (groups105.size() == 0) {
                        continue;
                    }

                    ArrayList<Paragraph[]> rows = groups105.get(i);
                    long startOffset = ((Paragraph[])rows.get(0))[0].getStartOffset(d);
                    ComposeElement newEle = (ComposeElement)elements105.get(i);

                    int compContentStartRow = WpTextUtils.getRowIndexAt(d, startOffset);
                    if(compContentStartRow == -1) {
                        compContentStartRow = d.getIterator(0).getDocParaEndRow(startOffset);
                    }

                    newEle.setStartParaRow(compContentStartRow);
                    newEle.setEndParaRow(compContentStartRow + rows.size());
                    docAuxSheet.setCell(105, indices105.get(i), newEle);
                    docAuxSheet.insertRows(compContentStartRow, rows.size());

                    // 移动
                    long b1 = 0;
                    if(startOffset != 4611686018427387904L) {// 不是新增
                        long lastStart = startOffset;
                        Paragraph oldAnchor = (Paragraph)docAuxSheet.getCell(compContentStartRow - 1, 0);
                        b1 = oldAnchor.getEndOffset(d) - lastStart;
                    }

                    int itRow = compContentStartRow;
                    for (int k = 0; k < rows.size(); k++) {
                    	 Paragraph[] row = (Paragraph[]) rows.get(k);
                        if( b1 != 0) {
                            ((TextRangeElement)row[0]).moveStart(d, row[0].getStartOffset(d) + b1);
                        }
                        docAuxSheet.setRow(itRow++, row);
                    }
                    shiftParaRows(document, rows.size(), 4611686018427387904L);

                    CellUtil.updateFrom((WPDocument)doc, 4611686018427387904L);
                }

                if(indices105.size() > 0) {
                    CellUtil.updateFrom((WPDocument)doc, ((ComposeElement)elements105.get(0)).getStartOffset(d));
                }

                // Covers both new and attribute-changed 101 elements; with only attribute changes,
                // minChangedRow is still -1.
                if((attrChild.size() > 0) // 属性更改的段落或行刷新
                    || subList101.size() > 0) { // 新增frame
                    fireRowStructure(doc, event, minChangedRow,
                        (Paragraph[])subList101.toArray(new Paragraph[0]),
                        (Paragraph[])attrChild.toArray(new Paragraph[0]));
                }

                fireStructureChange(d, event, startOffset, endOffset, startRow, startRow - 111,
                    rowStarts.toArray(new Paragraph[0]),
                    anchor);
                
                // Level events are fired in the order 105, 104, 102, 103, each starting at
                // startRow; the 102 and 103 events also carry the removed block, if any.
                if(indices105.size() > 0) {
                    fireLevel105Event(d, event, startRow,
                        (Integer)indices105.get(0),
                        (Paragraph[])elements105.toArray(new Paragraph[0]));
                }

                if(indices104.size() > 0) {
                    fireLevel104Event(d, event, startRow,
                         indices104.get(0),
                        (Paragraph[])elements104.toArray(new Paragraph[0]));
                }

                if(indices102.size() > 0) {
                    fireLevel102Event(d, event, startRow,
                        (Integer)indices102.get(0),
                        (Paragraph[])elements102.toArray(new Paragraph[0]),
                        triple102);
                }

                if(indices103.size() > 0) {
                    fireLevel103Event(d, event, startRow,
                        (Integer)indices103.get(0),
                        (Paragraph[])elements103.toArray(new Paragraph[0]),
                        triple103);
                }

                int bookindex = doc.getAuxSheet().rowLength(63);
                for (int i = 0; i < bookmarks.size(); i ++)
                    doc.getAuxSheet().setCell(63,bookindex + i, bookmarks.elementAt(i));
                ((BookmarkHandler)doc.getHandler(0)).bookmarkQuikSort();

                // Unlike applyInserts, only the field-type update runs here, without the four
                // updateFrom calls.
                if (needFieldUpdate) {
                    updateFields(doc);
                }

                reset();
                fireInsertEvent(doc, event);
            } finally {
                doc.writeUnlock();
            }
        }

        /**
         * Empties every buffer and flag of the batch; startRow returns to 0 so the next addInsert
         * captures a fresh start.
         */
        public void reset() {
            rowArrays.clear();
            rowStarts.clear();
            count = 0;
            startRow = 0;
            endOffset = 0;
            startOffset = 0;

            indices101.clear();
            elements101.clear();

            hasSecondBlock = false;
            hasFirstBlock = false;

            elements102.clear();
            indices102.clear();
            groups102.clear();

            elements103.clear();
            groups103.clear();
            indices103.clear();

            elements104.clear();
            groups104.clear();
            indices104.clear();

            elements105.clear();
            groups105.clear();
            indices105.clear();

            bookmarks.clear();
            fieldUpdate = false;
            needFieldUpdate = false;
        }

        /**
         * Records one row; rows must contain at least one element, since its first paragraph is
         * kept. Only the first call after a reset sets the start offset, row, sheet, document and
         * anchor, while every call extends endOffset. Each call also moves buffered compose
         * elements at later levels down by one row, so two inserts shift them by 2.
         */
        public void addInsert(WPDocument doc, DoorsRecord sheet,
            Paragraph anchor, Paragraph[] rows,
            long startOffset, long endOffset, int row) {
            rowArrays.add(rows);
            rowStarts.add(rows[0]);

            // 只用第一行，其余行物理连续
            if (startRow == 0) {
                this.startOffset = startOffset;
                startRow = row;
                this.sheet = sheet;
                this.document = doc;
                this.anchor = anchor;
            }
            this.endOffset = endOffset;
            count++;
            shiftElements(doc, startOffset, 1);
        }

        public void addBookmarks(Vector<Bookmark> boomarks) {
            // Vector.addAll throws NullPointerException for a null argument.
            bookmarks.addAll(boomarks);
        }

        /**
         * 设置是否需要更新域
         * @param fieldUpdate update
         */
        public void setFieldUpdate(boolean fieldUpdate) {
            // Controls the field refresh that runs at the end of an apply, not the startOffset
            // refresh controlled by fieldUpdate.
            this.needFieldUpdate = fieldUpdate;
        }

        /**
         * The list is created on first use after each addElement call has cleared it.
         */
        public void addGroup(Paragraph[] rows) {
            if (pendingGroups == null) {
                pendingGroups = new ArrayList<Paragraph[]>();
            }
            pendingGroups.add(rows);
        }

        /**
         * Without pending groups the element is ignored, which keeps the element, group and index
         * lists the same length.
         */
        public void addElement102(Paragraph ele, int row) {
            if (pendingGroups == null) {
                return;
            }
            elements102.add(ele);
            groups102.add(pendingGroups);
            indices102.add(row);
            pendingGroups = null;
        }

        public void addElement103(Paragraph ele, int row) {
            if (pendingGroups == null) {
                return;
            }
            elements103.add(ele);
            groups103.add(pendingGroups);
            indices103.add(row);
            pendingGroups = null;
        }

        public void addElement105(Paragraph ele, int row) {
            if (pendingGroups == null) {
                return;
            }
            elements105.add(ele);
            groups105.add(pendingGroups);
            indices105.add(row);
            pendingGroups = null;
        }

        public void addElement104(Paragraph ele, int row) {
            if (pendingGroups == null) {
                return;
            }
            elements104.add(ele);
            groups104.add(pendingGroups);
            indices104.add(row);
            pendingGroups = null;
        }

        /**
         * Works on the buffered elements only, not on the sheet. The level key for docOffset
         * decides which buffered levels move: 101 moves 102, 103, 105 and 104; 102 moves 103, 105
         * and 104; 103 moves 105 and 104; 104 moves only 104; any other key moves nothing. For
         * example, key 102 with offset +1 turns a level-103 range of 10..12 into 11..13.
         */
        public void shiftElements(Document2 doc, long docOffset, int offset) {
            int endDocRow = doc.getIterator(0).getRangeRow(docOffset);
            if (endDocRow == 101) {
                ComposeElement ele;
                for (int i = 0; i < elements102.size(); i++) {
                    ele = (ComposeElement) elements102.get(i);
                    ele.setStartParaRow(ele.getStartParaRow(doc) + offset);
                    ele.setEndParaRow(ele.getEndParaRow(doc) + offset);
                }
            }
            if (endDocRow == 101 || endDocRow == 102) {
                ComposeElement ele;
                for (int i = 0; i < elements103.size(); i++) {
                    ele = (ComposeElement) elements103.get(i);
                    ele.setStartParaRow(ele.getStartParaRow(doc) + offset);
                    ele.setEndParaRow(ele.getEndParaRow(doc) + offset);
                }
            }
            if (endDocRow == 101 || endDocRow == 102 ||
                endDocRow == 103) {
                ComposeElement ele;
                for (int i = 0; i < elements105.size(); i++) {
                    ele = (ComposeElement) elements105.get(i);
                    ele.setStartParaRow(ele.getStartParaRow(doc) + offset);
                    ele.setEndParaRow(ele.getEndParaRow(doc) + offset);
                }
            }
            if (endDocRow == 101 || endDocRow == 102 ||
                endDocRow == 103 || endDocRow == 104) {
                ComposeElement ele;
                for (int i = 0; i < elements104.size(); i++) {
                    ele = (ComposeElement) elements104.get(i);
                    ele.setStartParaRow(ele.getStartParaRow(doc) + offset);
                    ele.setEndParaRow(ele.getEndParaRow(doc) + offset);
                }
            }
        }

        public void putElement101(Paragraph ele, int row) {
            // indexOf compares boxed values with equals, while remove(id) with an int argument
            // removes by position, so both lists lose the same slot.
            int id = indices101.indexOf(row);
            if (id != -1) {
                elements101.remove(id);
                indices101.remove(id);
            }
            // A replaced entry moves to the end of both lists rather than keeping its old
            // position.
            elements101.add(ele);
            indices101.add(row);
        }

        /**
         * Adds an entry with no row group, for paths that only write the cell.
         */
        public void addPlain105(Paragraph ele, int row) {
            elements105.add(ele);
            indices105.add(row);
        }

        public void addPlain104(Paragraph ele, int row) {
            elements104.add(ele);
            indices104.add(row);
        }
    }


    /**
     * Supplies the batch and its kind: type 0 leads to applyInserts, type 1 to applyChanges, and
     * any other value to no apply.
     */
    public interface DosSource {
        public int getType();
        public PendingEdit getDos();
    }

    /**
     * Fires an insert update over the same start and end as the template event.
     */
    private static void fireInsertEvent(Document2 doc, ChangeEvent event) {
        if (doc == null || event == null) {
            return;
        }
        event = new ChangeEvent(doc, event.getStart(), event.getEnd(), 1, 0);
        ((WPDocument)doc).fireInsertUpdate(event);
    }

    /**
     * Builds node info with anchor as the parent, no removed nodes and rows as the added spans;
     * the anchor becomes the event's child only if the event has none yet.
     */
    private static void fireStructureChange(Document2 doc, ChangeEvent event, long s, long e, int start,
                                            int end, Paragraph[] rows, Paragraph anchor) {
        if (event == null) {
            return;
        }
        NodeInfo nodeInfo = new NodeInfo(doc, anchor, start, end, new Paragraph[0], rows);
        if (event.getChildren() == null && anchor != null) {
            event.setChildren(new Paragraph[]{anchor});
        }
        event.addNodeInfo(nodeInfo);

        event.setOffset(s);
        // The length is computed against the event's start as read after setOffset(s).
        event.setLength(e - event.getStart());

        ((WPDocument)doc).fireStructureUpdate(event);

        Log.i("DocReadUtility", ""+event.getStart()+" " + event.getEnd() + " " + event.getNodeInfo().getSpans().length + " time " + System.currentTimeMillis()); // choice: the elements logged are the rows passed as spans

    }

    /**
     * Returns without firing when the removed array is empty; applyChanges passes the new 101
     * elements here and the attribute-changed ones as add. Uses a special event from the document
     * with its own flag value and level 101 node info.
     */
    private static void fireRowStructure(Document2 doc, ChangeEvent event, int level, Paragraph[] removed,
                                         Paragraph[] add) {
        if (event == null || removed.length == 0) {
            return;
        }
        long startOffset = event.getStart();
        long endOffset = event.getEnd();
        if (add == null) {
            add = new Paragraph[0];
        }
        event = ((WPDocument)doc).createSpecialEvent(doc, startOffset, endOffset, 1,
            262144);
        event.addNodeInfo(new NodeInfo(doc, 101, level, (short) 101, new Paragraph[0],
            removed, add));
        ((WPDocument)doc).fireStructureUpdate(event);
    }

    /**
     * Copies the template's range into a new event; a null removed block becomes an empty array.
     */
    private static void fireLevel102Event(Document2 doc, ChangeEvent event, int start, int end,
                                          Paragraph[] rows, Paragraph[] removed) {
        if (event == null || rows.length == 0) {
            return;
        }
        event = new ChangeEvent(doc, event.getStart(), event.getEnd(), 1, 0);
        if (removed == null) {
            removed = new Paragraph[0];
        }
        event.addNodeInfo(new NodeInfo(doc, start, end, (short) 102, removed, rows));
        ((WPDocument)doc).fireStructureUpdate(event);
    }

    /**
     * Same as the 102 variant but tagged with level 103.
     */
    private static void fireLevel103Event(Document2 doc, ChangeEvent event, int start, int end,
                                          Paragraph[] rows, Paragraph[] removed) {
        if (event == null || rows.length == 0) {
            return;
        }
        event = new ChangeEvent(doc, event.getStart(), event.getEnd(), 1, 0);
        if (removed == null) {
            removed = new Paragraph[0];
        }
        event.addNodeInfo(new NodeInfo(doc, start, end, (short) 103, removed, rows));
        ((WPDocument)doc).fireStructureUpdate(event);
    }

    /**
     * No removed nodes; rows are reported as added under level 104.
     */
    private static void fireLevel104Event(Document2 doc, ChangeEvent event, int start, int end,
                                          Paragraph[] rows) {
        if (event == null || rows.length == 0) {
            return;
        }
        event = new ChangeEvent(doc, event.getStart(), event.getEnd(), 1, 0);
        event.addNodeInfo(new NodeInfo(doc, start, end, (short) 104, new Paragraph[0], rows));
        ((WPDocument)doc).fireStructureUpdate(event);
    }

    /**
     * No removed nodes; rows are reported as added under level 105.
     */
    private static void fireLevel105Event(Document2 doc, ChangeEvent event, int start, int end,
                                          Paragraph[] rows) {
        if (event == null || rows.length == 0) {
            return;
        }
        event = new ChangeEvent(doc, event.getStart(), event.getEnd(), 1, 0);
        event.addNodeInfo(new NodeInfo(doc, start, end, (short) 105, new Paragraph[0], rows));
        ((WPDocument)doc).fireStructureUpdate(event);
    }

    /**
     * Synchronized on the class, so only one batch is applied at a time. d is cast to EWord before
     * any check, so a non-null object of another type throws ClassCastException. Returns false if
     * the options are not a DosSource, the editor or batch is missing, or the batch is dirty;
     * otherwise it stops view events, applies the batch and returns true, even when the type
     * matches neither branch.
     */
    public static synchronized boolean notifyDocUpdate(BuildOptions buildOpts, Object d) {
        EWord ew = (EWord)d;
        if (!(buildOpts instanceof DosSource)) {
            return false;
        }
        if (ew != null && buildOpts.getDos() != null && !buildOpts.getDos().dirty) {
            ew.stopViewEvent();
        } else {
            return false;
        }

        if (buildOpts.getType() == 0) {
            buildOpts.getDos().applyInserts(ew.getDocument());
        }
        if (buildOpts.getType() == 1) {
            buildOpts.getDos().applyChanges(ew.getDocument());
        }

        return true;
    }

    /**
     * Chooses index 103 when the offset's area mask equals the 103 constant, otherwise 102. All
     * three cells must be filled, and the rows from the first element's start row to the third
     * element's end row are deleted, e.g. 10 through 14 gives count 5. The cells are then cleared,
     * later levels are shifted back by count, and the removed elements are returned.
     */
    public static ComposeElement[] removeComposeTriple(Document2 doc, DoorsRecord sheet, long offset) {
        ComposeElement[] firstBlock = new ComposeElement[3];
        int index = (WpTextUtils.getAreaMask(offset) == 2305843009213693952L)
            ? 103 : 102;
        firstBlock[0] = (ComposeElement)sheet.getCell(index, 0);
        firstBlock[1] = (ComposeElement)sheet.getCell(index, 1);
        firstBlock[2] = (ComposeElement)sheet.getCell(index, 2);

        int startRow = firstBlock[2].getEndRow();
        int endRow = firstBlock[0].getStartRow();

        int count = startRow - endRow + 1;
        sheet.deleteRows(endRow, count);
        sheet.setCell(index, 0, null);
        sheet.setCell(index, 1, null);
        sheet.setCell(index, 2, null);

        shiftParaRows(doc, -count, offset);
        return firstBlock;
    }

    /**
     * Sheet-side counterpart of shiftElements: it reads the compose elements stored at
     * holderDocPos, moves their paragraph row ranges by offset and writes them back. The level key
     * decides which levels move, in the order 102, 103, 104, 105, and empty cells are skipped.
     */
    public static void shiftParaRows(Document2 doc, int offset, long holderDocPos) {
        int key = doc.getIterator(0).getRangeRow(holderDocPos);
        DoorsRecord auxHolder = doc.getIterator(holderDocPos).getRangeSheet(0);
        int endDocRow = key;
        if (endDocRow == 101) {
            ComposeElement ele;
            // The loop covers every cell at that level, up to the count AuxSheetUtil reports for
            // the holder sheet.
            int docRow = AuxSheetUtil.getCellCount(auxHolder, 102);
            for (int i = 0; i < docRow; i++) {
                ele = (ComposeElement) doc.getElement(holderDocPos, 102, i);
                if (ele != null) {
                    ele.setStartParaRow(ele.getStartParaRow(doc) + offset);
                    ele.setEndParaRow(ele.getEndParaRow(doc) + offset);
                    AuxSheetUtil.setElement(doc, auxHolder, 102, i, ele);
                }
            }
        }
        if (endDocRow == 101 || endDocRow == 102) {
            ComposeElement ele;
            int docRow = AuxSheetUtil.getCellCount(auxHolder, 103);
            for (int i = 0; i < docRow; i++) {
                ele = (ComposeElement) doc.getElement(holderDocPos, 103, i);
                if (ele != null) {
                    ele.setStartParaRow(ele.getStartParaRow(doc) + offset);
                    ele.setEndParaRow(ele.getEndParaRow(doc) + offset);
                    AuxSheetUtil.setElement(doc, auxHolder, 103, i, ele);
                }
            }
        }
        if (endDocRow == 101 || endDocRow == 102
            || endDocRow == 103) {
            ComposeElement ele;
            int docRow = AuxSheetUtil.getCellCount(auxHolder, 104);
            for (int i = 0; i < docRow; i++) {
                ele = (ComposeElement) doc.getElement(holderDocPos, 104, i);
                if (ele != null) {
                    ele.setStartParaRow(ele.getStartParaRow(doc) + offset);
                    ele.setEndParaRow(ele.getEndParaRow(doc) + offset);
                    AuxSheetUtil.setElement(doc, auxHolder, 104, i, ele);
                }
            }
        }
        if (endDocRow == 101 || endDocRow == 102
            || endDocRow == 103 || endDocRow == 104) {
            ComposeElement ele;
            int docRow = AuxSheetUtil.getCellCount(auxHolder, 105);
            for (int i = 0; i < docRow; i++) {
                ele = (ComposeElement) doc.getElement(holderDocPos, 105, i);
                if (ele != null) {
                    ele.setStartParaRow(ele.getStartParaRow(doc) + offset);
                    ele.setEndParaRow(ele.getEndParaRow(doc) + offset);
                    AuxSheetUtil.setElement(doc, auxHolder, 105, i, ele);
                }
            }
        }
    }

}
