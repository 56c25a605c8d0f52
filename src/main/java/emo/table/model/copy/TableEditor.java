/*
 * Pastes a copied table clip (the bound `ClipItem` in `link`) into a table of a word-processing
 * document. Callers enter through `applyInBatch`, which runs `applyToRanges` inside a batch
 * copy-paste bracket, or through `applyToSelection`, which hands each selected range to
 * `dispatchEdit`; that method picks one operation from the static `mode`. The operations grow the
 * target table with new rows or cells when needed, then call `fillCells` or `fillCellsSpanned`,
 * which map each target cell to a source row and column and call the abstract `fillCell`.
 * Subclasses supply the source geometry: row items, fit checks, sizes, merged ranges and cell
 * styles. `link`, `colCount` and the `suspended` flag are shared by all these steps, so they must
 * be set before any operation runs.
 */
package emo.table.model.copy;

import emo.book.model.CellObject;
import emo.book.model.SheetView;
import emo.api.content.ContentHolder;
import app.table.action.WordActionHandler;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import app.table.view.node.TableView;
import app.doors.CellRange;
import emo.doors.settings.AppSettings;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.TextStyle;
import emo.system.MessageDialog;
import emo.system.link.ClipItem;
import emo.table.control.TableCharInput;
import emo.table.control.TableControlUtil;
import emo.table.model.FTModel;
import emo.table.model.FloatView;
import emo.table.model.TableModelOps;
import emo.table.model.TableEditUtil;
import emo.table.model.undo.TableOpEdit;
import app.wp.control.PasteController;
import emo.wp.funcs.FUtilities;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.LinkRangeHandler;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Subclasses describe the copied source through `getRowItems`, `canFit`, `getColumnWidth`,
 * `getMergedRanges`, `findCell` and `canEdit`, and perform the cell-level paste through
 * `applyEditFlagged` and `fillCell`.
 */
public abstract class TableEditor extends ColumnIndexes {
    /**
     * Thrown by `prepareEdit` when the user declines track-revision confirmation; `applyInBatch`
     * catches it and undoes the active compound edit instead of leaving a half-applied paste.
     */
    static class EditException extends RuntimeException {
    }
    /**
     * Source clip; `getTableData()[0][0]` is cloned as the per-cell index template in the fill
     * methods, and its owner is checked as a `CopiedTable` or cast to `CellObject`.
     */
    ClipItem link;
    /**
     * Starts at -1; the shown code uses it as the number of source rows: rows added by
     * `insertRows`, the modulus that wraps target rows onto source rows, and the row-span cap in
     * `adjustCellSpan`.
     */
    int colCount = -1;
    /**
     * Once true, `prepareEdit` stops asking for track-revision confirmation, so the user is asked
     * at most once per editor.
     */
    private boolean suspended;
    /**
     * Static, so one value is shared by every editor instance; `dispatchEdit` acts only on 1 to 5,
     * and any other value makes it a no-op.
     */
    static int mode;
    ArrayList<ArrayList> cellLists;

    /**
     * Returns false, after showing a message, for a locked table; the callers then return without
     * editing. On the first unlocked call it asks for revision confirmation at `ranges[0]`; a
     * refusal throws `EditException`.
     */
    private boolean prepareEdit(long[] ranges, STWord view, TableModel me) {
        if (me.getTableAttr().isLocked()) { // choice: the locked-table guard of the twin passage FloatTableEditor.handleNone (isLocked, message w11070, then the isSuspended/confirm step)
            MessageDialog.showOnUiThread("w11070");
            return false;
        } else if (!isSuspended()) {
            if (!TableControlUtil.confirmTrackRevision(
                    false, view, ranges[0])) {
                throw new EditException();
            } else {
                setSuspended(true);
            }
        }
        return true;
    }

    /**
     * Collects the target cells of every range pair and applies the edit to each unmerged cell. It
     * then rebuilds the selection as runs of adjacent cells. Returns the model from the last
     * `applyEditFlagged` call, or null when nothing was applied.
     */
    private TableModel applyToRanges(AttributeSet2 attrs, long[] ranges, Document2 doc, STWord view, boolean secapeMerge) {
        TableModel me = TableCellHelper.getRangeTable(ranges, doc);
        ArrayList<ElementContainer> cells = new ArrayList<ElementContainer>();
        if (me != null) {
            // Walks the pairs from last to first and prepends, so the cells end up in document
            // order; for example, ranges {10,10,40,55} add the cells of 40..55 first, then insert
            // the cells at 10 before them.
            for (int i = ranges.length - 2; i >= 0; i = i - 2) {
                long end = ranges[i + 1];
                // A collapsed pair such as 10..10 is widened to 10..11 so that the cell under the
                // caret is still collected.
                if (end == ranges[i]) {
                    end++;
                }
                cells.addAll(0, TableCellHelper.collectCells(ranges[i], end, me, doc));
            }
        }
        int size = cells.size();
        TableModel model = null;
        for (int j = 0; j < size; j++) {
            ElementContainer cell = cells.get(j);
            if (!cell.isMerged()) {
                long s,e;
                // Only a lone cell from a single range keeps the user's exact offsets; in every
                // other case the cell is emptied and the paste lands at its start.
                if (size == 1 && ranges.length == 2) {
                    s = ranges[0];
                    e = ranges[1];
                } else {
                    cell.clearContent();
                    s = cell.getStartOffset();
                    e = s;
                }
                model = applyEditFlagged(attrs, new long[]{s, e}, doc, view, true);
            }
        }
        // Joins the cells into contiguous runs: if B is A's next cell but D does not follow B,
        // cells A, B, D give the selection {A.start, B.end, D.start, D.end}.
        if (size > 1) {
            ArrayList<Long> list = new ArrayList<Long>();
            ElementContainer cell = cells.get(0);
            long startOffset = cell.getStartOffset(), endOffset = cell.getEndOffset();
            for (int i = 1; i < size; i++) {
                ElementContainer cElement = cells.get(i);
                if (cElement != cell.getNextCell()) {
                    list.add(startOffset);
                    list.add(endOffset);
                    startOffset = cElement.getStartOffset();
                }
                cell = cElement;
                endOffset = cell.getEndOffset();
            }
            list.add(startOffset);
            list.add(endOffset);
            Long[] array = list.toArray(new Long[list.size()]);
            long[] arraylong = new long[array.length];
            for (int i = 0; i < array.length; i++) {
                arraylong[i] = array[i];
            }
            PasteController.instance.setSelection(arraylong);
            PasteController.instance.setSelectionEnd(arraylong[arraylong.length - 1]);
        } else if (size == 0) {
            model = applyEditFlagged(attrs, ranges, doc, view, true);
        }
        return model;
    }

    static int getMode() {
        return mode;
    }

    abstract TextStyle findCell(int row, int col);

    public abstract TableModel applyEdit(AttributeSet2 paragrah, long[] ranges, Document2 doc, STWord view);

    abstract TableModel applyEditFlagged(AttributeSet2 paragrah, long[] ranges, Document2 doc, STWord view, boolean isFirst);

    /**
     * Returns 1 when the clip owner is a `CopiedTable` holding exactly one cell, otherwise
     * `Integer.MAX_VALUE`; `adjustCellSpan` then caps the result at `colCount`.
     */
    private int getRowSpanLimit() {
        if (link != null) {
            ContentHolder owner = link.getOwner();
            if (owner instanceof CopiedTable) {
                CopiedTable ct = (CopiedTable) owner;
                ArrayList clist = ct.getCellList();
                if (clist != null
                        && clist.size() > 0
                        && clist.size() == 1) {
                    return 1;
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Inserts `colCount` rows next to `row`, shapes each new row to its source row, re-creates the
     * source's vertical merges, fills the rows with revision tracking off, and puts the caret
     * after the block.
     */
    void insertRows(TableModel me, Document2 doc, STWord view, int row, int pCellCount, boolean isInsertBefore) {
        int stRow = row;
        // When inserting after, `row` moves to the first new row; for example, row 3 means the new
        // rows start at 4, while `stRow` keeps 3 for the model call.
        if (!isInsertBefore) {
            row++;
        }
        me.insertRows(stRow, colCount, isInsertBefore); // choice: the table inserts its own rows (TableModel.insertRows(row, count, flag))
        // size of row
        int colCount_old = me.getRow(row).getChildrenCount() - 1;
        int iCellCount;
        // The current tracking state is saved so it can be restored after `fillCells`; inside an
        // untracked area it is restored as off.
        boolean status = doc.isTrackRevisions();
        if (status && ContentTypeUtil.isUntrackedArea(doc, me.getStartOffset())) {
            status = false;
        }
        for (int iRow = 0, count = colCount; iRow < count; iRow++) {
            iCellCount = row + iRow;
            int cellCount = getItemCount(iRow);
            // Adds or deletes trailing cells to match the source item count; for example, old 5
            // and source 3 give diff -2, which deletes columns 3 to 4 of that row.
            int diff = cellCount - colCount_old;
            if (diff > 0) {
                TableEditUtil.editCellRange(doc, me, iCellCount, colCount_old , diff, true);
            } else if (diff < 0) {

                int[][] p = new int[1][3];
                p[0][0] = iCellCount;
                p[0][1] = diff + colCount_old;
                p[0][2] = colCount_old - 1;

                TableModelOps.deleteCellRanges(doc, me, p);
            }

            // Each new row gets the size that `getColumnWidth` returns for its source row index.
            float cellW = getColumnWidth(iRow);
            TableModelOps.setRowHeight(doc, me.getSheetID(), iCellCount, cellW // choice: the row size of row iCellCount, attribute 16260, which getColumnWidth reads back (FloatTableEditor: getColumnAttr(col, 16260)) and setRowHeight(doc, sheetIndex, row, height) writes
            );
        }
        // adjust merge info
        TableModelOps.refreshMergeAttributes(doc, me); // choice: "adjust merge info" is the merge-attribute refresh
        // Source merged ranges are shifted down by `row`. Within each multi-row range, the target
        // start column of the merged source column is looked up row by row, and each run of rows
        // sharing a start column is merged.
        Vector<CellRange> mergedCells = getMergedRanges();
        if (mergedCells != null) {
            CellRange range = null;
            int startRow, endRow;
            for (int i = 0, count = mergedCells.size(); i < count; i++) {
                range = mergedCells.get(i);
                startRow = range.getStartRow() + row;
                endRow = range.getEndRow() + row;
                if (startRow != endRow) {
                    int col = range.getStartColumn();
                    int s = -1;
                    for (int iRow = startRow; iRow <= endRow; iRow++) {
                        int index = getRowItems(iRow - row).indexOf(col);
                        int ss = me.getRow(iRow).getCellAt(index).getRange().getStartColumn();
                        if (s == -1) {
                            s = ss;
                        } else {
                            if (s != ss) {
                                // A run is merged only when it covers at least two rows, i.e.
                                // `startRow` up to `iRow - 1` with `iRow - 1 > startRow`.
                                if (startRow + 1 < iRow) {
                                    FloatView.mergeCellsGrid(doc, (FTModel) me, startRow, s, // choice: the grid merge (doc, table, startRow, startCol, endRow, endCol, flag, record) the first-commit FTModel.mergeCellForGrid calls with this argument shape
                                            iRow - 1, s, false, false);
                                }
                                s = ss;
                                startRow = iRow;
                            }
                        }
                    }
                    // Merges the final run, which the loop leaves open when no later column change
                    // closes it.
                    if (startRow < endRow) {
                        FloatView.mergeCellsGrid(doc, (FTModel) me, startRow, s,
                                endRow, s, false, false);
                    }
                }
            }
        }

        doc.setTrackRevisions(false);
        // Fills the new block starting at column 0, `colCount` rows tall and as wide as the widest
        // source row.
        fillCells(doc, view, me, row, 0, colCount, TableCellHelper.maxColumnCount(this), 1, true, null);
        doc.setTrackRevisions(status);

        // The caret goes to the row just below the inserted block, or to the table end when the
        // block is the last part of the table.
        RowElement er = me.getRow(row + colCount);
        if (er != null) {
            PasteController.instance.setCaretPosition(er.getStartOffset());
        } else {
            PasteController.instance.setCaretPosition(me.getEndOffset());
        }
    }

    /**
     * Clears the shared paste controller state before routing, so each dispatched range starts
     * fresh.
     */
    void dispatchEdit(AttributeSet2 attrs, Document2 doc, STWord view, long[] range) {
        PasteController.instance.reset();
        if (getMode() == 1) {
            insertRowAbove(attrs, range, doc, view);
        } else if (getMode() == 2) {
            handleNone(attrs, range, doc, view);
        } else if (getMode() == 3) {
            insertTab(attrs, range, doc, view);
        } else if (getMode() == 4) {
            adjustCellSpan(attrs, range, doc, view);
        } else if (getMode() == 5) {
            mergeCells(attrs, range, doc, view);
        }

    }

    /**
     * Overlays only the charset, text direction and hidden flag of the source cell onto a copy of
     * the target cell style and writes it back; nothing changes if either style is null.
     */
    void copyCellStyle(Document2 doc, int sRow, int sCol, SheetView sv, int row, int col, ElementContainer ec, TableModel me) {
        TextStyle style = TableUtils.getStyleCopy(doc, sv.getSheetID(), row, col);
        TextStyle cell = findCell(sRow, sCol);
        if (cell != null && style != null) {
            style.hasCharset = cell.hasCharset;
            style.charset = cell.charset;
            style.hasTextDirection = cell.hasTextDirection;
            style.textDirection = cell.textDirection;
            style.hasHideFlag = cell.hasHideFlag;
            style.hidden = cell.hidden;
            TableModelOps.setCellStyle(doc, sv.getSheetID(), row, col, style);
        }
    }

    /**
     * Fills a rectangular block of target cells from the source. It brackets the changes with an
     * undo start event (9, 0) and an end event (9, 1) built from the table extent taken before
     * editing. Finally it refreshes the table if any cell needed layout.
     */
    void fillCells(Document2 doc, STWord view, TableModel me, int startRow, int startCol, int rowCount, int colCount, int mode, boolean segmented, boolean[] isFiltered) {
        ChangeEvent change = new ChangeEvent(doc, me.getStartOffset(), me.getEndOffset() - me.getStartOffset(), 1, 0);
        if (doc.getUndoFlag()) {
            ChangeEvent startChange = new ChangeEvent(doc, me.getStartOffset(), me.getEndOffset() - me.getStartOffset(), 1, 0);
            doc.fireUndoableEditUpdate(new TableOpEdit(me, startChange, 9, 0));
        }
        SheetView sv = (SheetView) me.getSheet();
        int num;
        // `num` is passed to `getSourceColumn`: mode 0 uses the item count of source row 0, mode 1
        // uses the widest source row, and any other mode uses 0.
        if (mode == 0) {
            num = getItemCount(0);
        } else {
            if (mode == 1 ) {
                num = TableCellHelper.maxColumnCount(this);
            }else {
                num = 0;
            }
        }
        // A clone is used because slots 3 and 4 are overwritten for every cell; writing into the
        // clip's own array would change the clip.
        int[] cellIndex = (int[]) link.getTableData()[0][0].clone();
        Object[] objs = null;
        boolean flag = false;
        for (int i = 0, tmpr = rowCount; i < tmpr; i++) {
            for (int j = 0, tmpc = colCount; j < tmpc; j++) {
                int iRow = startRow + i;
                int iCol = startCol + j;
                ElementContainer cell;
                if (segmented) {
                    cell = me.getCell(iRow, iCol);
                } else {
                    cell = me.getCellForGrid(iRow, iCol);
                }
                // A missing or merged target cell ends the current row only; the outer loop goes
                // on with the next row.
                if (cell == null || cell.isMerged()) {
                    break;
                }
                // Target rows wrap onto the source rows, so with `colCount` 2, target rows 0, 1, 2
                // read source rows 0, 1, 0.
                int srcRow = TableCellHelper.wrapIndex(this.link, i, this.colCount); // choice: the written (ClipItem, int, int) index wrap, as the next line wraps i by colCount
                int col = TableCellHelper.getSourceColumn(this.link, i % this.colCount, j, num, this.colCount, this);
                // Turns a visible-row index into an absolute row by skipping rows the owner hides;
                // with row 1 hidden, srcRow 1 becomes 2. Only the array length is read.
                if (isFiltered != null) {
                    CellObject co = (CellObject) link.getOwner();
                    int itemCount = isFiltered.length;
                    int c = 0;
                    for (int comIndex = 0; comIndex < itemCount; comIndex++) {
                        if (!co.isRowHidden(comIndex)) {
                            if (c == srcRow) {
                                srcRow = comIndex;
                                break;
                            }
                            c++;
                        }
                    }
                }
                // A negative source column, or a source cell that `canFit` rejects, leaves the
                // target cell cleared.
                if (col < 0 ? false : canFit(srcRow, col)) {
                    cellIndex[3] = srcRow;
                    cellIndex[4] = col;

                    flag |= cell.needsLayout();

                    // A cell with content keeps it: a newline is appended to its last paragraph
                    // and the source is pasted there. The `continue` skips the style copy for such
                    // cells.
                    if (cell.isNotEmpty()) {

                        ElementContainer sub = cell.getLastParagraph();
                        if (!FTControlUtil.isWithFormat) {
                            PasteController.saveParagraphFormat(doc, sub.getStartOffset());
                        }
                        doc.insertString(sub.getEndOffset() - 1, String.valueOf('\n'), new SimpleAttributeSet());
                        fillCell(view, sub, cellIndex, sv);
                        continue;
                    } else {
                        // Without the keep-format mode, the cell's paragraph format is saved and
                        // restored around the paste; with it, the first paragraph's attributes are
                        // reset before clearing.
                        if (!FTControlUtil.isWithFormat) {
                            objs = PasteController.saveParagraphFormat(doc, cell.getStartOffset());
                        } else {
                            SimpleAttributeSet ss = new SimpleAttributeSet(new short[]{-313, 0, 0});
                            doc.setParagraphAttributes(cell.getStartOffset(), 1, ss);
                        }
                        cell.clearContent();
                        fillCell(view, cell, cellIndex, sv);
                        if (!FTControlUtil.isWithFormat) {
                            PasteController.restoreParagraphFormat(doc, cell.getStartOffset(), cell.getEndOffset() - cell.getStartOffset(), objs);
                        }
                    }
                } else {
                    cell.clearContent();
                }

                // Styles are copied only in the keep-format mode and only for cells that have a
                // source column.
                if (col >= 0 && FTControlUtil.isWithFormat) {
                    this.copyCellStyle(doc, srcRow, col, sv,
                            iRow, cell.getRange().getStartColumn(), cell, me);
                }
            }
        }
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new TableOpEdit(me, change, 9, 1));
        }
        if (flag && (rowCount > 0 || colCount > 0)) {
            TableModelOps.refreshTable(me);
        }
    }

    /**
     * Like `fillCells`, but each target row starts at the column `cols[j]` and spans `minCells`
     * cells, so separate selection ranges can be filled one after another.
     */
    void fillCellsSpanned(Document2 doc, STWord view, TableModel me, int startRow, int[] cols, int rows, int minCells, int mode, boolean segmented, boolean[] isFiltered) {
        ChangeEvent change = new ChangeEvent(doc, me.getStartOffset(), me.getEndOffset() - me.getStartOffset(), 1, 0);
        if (doc.getUndoFlag()) {
            ChangeEvent startChange = new ChangeEvent(doc, me.getStartOffset(), me.getEndOffset() - me.getStartOffset(), 1, 0);
            doc.fireUndoableEditUpdate(new TableOpEdit(me, startChange, 9, 0));
        }
        SheetView sv = (SheetView) me.getSheet();
        int num;
        if (mode == 0) {
            num = getItemCount(0);
        } else {
            if (mode == 1) {
                num = TableCellHelper.maxColumnCount(this);
            }else{
                num = 0;
            }
        }
        int[] cellIndex = (int[]) link.getTableData()[0][0].clone();

        Object[] objs = null;
        boolean flag = false;
        // Vertical filling applies when there are fewer start columns than rows and one cell per
        // row; a filled row then skips the rest of its cell's row span instead of moving to the
        // next start column.
        boolean fillVertical = cols.length < rows && minCells == 1;
        for (int i = 0, j = 0; i < rows; i++) {

            boolean rowFilled = true;
            for (int iCol = 0; iCol < minCells; iCol++) {
                int iRow = startRow + i;
                int colIndex = cols[j];
                int iCol2 = colIndex + iCol;
                ElementContainer cell;
                if (segmented) {
                    cell = me.getCell(iRow, iCol2);
                } else {
                    cell = me.getCellForGrid(iRow, iCol2);
                }

                if (cell == null || cell.isMerged()) {
                    rowFilled = false;
                    break;
                }
                int srcRow = TableCellHelper.wrapIndex(this.link, i, this.colCount); // choice: the same call as the paste loop above (wrapIndex, the written (ClipItem, int, int) index wrap)
                int col = TableCellHelper.getSourceColumn(this.link, i % this.colCount, iCol, num, this.colCount, this);
                if (isFiltered != null) {
                    CellObject co = (CellObject) link.getOwner();
                    int itemCount = isFiltered.length;
                    int c = 0;
                    for (int comIndex = 0; comIndex < itemCount; comIndex++) {
                        if (!co.isRowHidden(comIndex)) {
                            if (c == srcRow) {
                                srcRow = comIndex;
                                break;
                            }
                            c++;
                        }
                    }
                }
                if (col < 0 ? false : canFit(srcRow, col)) {
                    cellIndex[3] = srcRow;
                    cellIndex[4] = col;

                    flag |= cell.needsLayout();

                    if (cell.isNotEmpty()) {

                        ElementContainer sub = cell.getLastParagraph();
                        if (!FTControlUtil.isWithFormat) {
                            PasteController.saveParagraphFormat(doc, sub.getStartOffset());
                        }
                        doc.insertString(sub.getEndOffset() - 1, String.valueOf('\n'), new SimpleAttributeSet());
                        fillCell(view, sub, cellIndex, sv);
                        continue;
                    } else {
                        if (!FTControlUtil.isWithFormat) {
                            objs = PasteController.saveParagraphFormat(doc, cell.getStartOffset());
                        } else {
                            SimpleAttributeSet ss = new SimpleAttributeSet(new short[]{-313, 0, 0});
                            doc.setParagraphAttributes(cell.getStartOffset(), 1, ss);
                        }
                        cell.clearContent();
                        fillCell(view, cell, cellIndex, sv);
                        if (!FTControlUtil.isWithFormat) {
                            PasteController.restoreParagraphFormat(doc, cell.getStartOffset(), cell.getEndOffset() - cell.getStartOffset(), objs);
                        }
                    }
                } else {
                    cell.clearContent();
                }

                if (col >= 0 && FTControlUtil.isWithFormat) {
                    this.copyCellStyle(doc, srcRow, col, sv,
                            iRow, cell.getRange().getStartColumn(), cell, me);
                }
            }
            // a completely filled row skips the rows its cell spans, or moves on to the next start column
            if (rowFilled) {
                if (fillVertical) {
                    // For example, a cell spanning 3 rows adds 2 to `i`, and the loop increment
                    // adds the third, so the rows covered by the merge are not filled again.
                    i += me.getCell(startRow + i, cols[j]).getRange().getRowCount() - 1;
                } else {
                    j++;
                }
            }
        }

        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new TableOpEdit(me, change, 9, 1));
        }
        if (flag && (rows > 0 || minCells > 0)) {
            TableModelOps.refreshTable(me);
        }
    }

    abstract void fillCell(STWord view, ElementContainer er, int[] cellIndex, SheetView sv);

    /**
     * For each range it builds paragraph attributes from the leaf at the range end and dispatches
     * the edit; the `link` argument is not read here.
     */
    void applyToSelection(boolean isParagraph, long[] ranges, Document2 doc, STWord view, ClipItem link) {
        if (view.isMultiSelectMode()) {
            // In multi-select mode the pairs are dispatched from last to first, then the selection
            // is dropped and the caret goes to the first range's start.
            for (int i = ranges.length - 2; i >= 0; i -= 2) {
                SimpleAttributeSet attrs = null;
                if (isParagraph) {
                    // A range ending at or beyond its area end reads the leaf one offset before
                    // the area end; for example, end 50 with area end 50 reads offset 49.
                    long end = doc.getAreaEndOffset(ranges[i + 1]);
                    end = ranges[i + 1] >= end ? end - 1 : ranges[i + 1];
                    attrs = new SimpleAttributeSet(doc.getLeaf(end).getAttributes().getAttributes(doc));
                }
                dispatchEdit(
                        attrs,
                        doc, view, new long[]{ranges[i], ranges[i + 1]});
            }
            PasteController.instance.setSelection(null);
            PasteController.instance.setCaretPosition(ranges[0]);
        } else {
            SimpleAttributeSet attrs = null;
            if (isParagraph) {
                long end = doc.getAreaEndOffset(ranges[1]);
                end = ranges[1] >= end ? end - 1 : ranges[1];
                attrs = new SimpleAttributeSet(doc.getLeaf(end).getAttributes().getAttributes(doc));
            }
            dispatchEdit(attrs, doc, view, ranges);

        }
    }

    abstract void bindLink(ClipItem link);

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isSuspended() {
        return suspended;
    }

    /**
     * Inserts the source rows above the caret's row; a boundary mismatch at `ranges[0]` shows a
     * message and aborts.
     */
    void insertRowAbove(AttributeSet2 attrs, long[] ranges, Document2 doc, STWord view) {
        if (doc.existHandler(1) && ((LinkRangeHandler) doc.getHandler(1)).hasBoundaryMismatchCheck(ranges[0])) {
            MessageDialog.showOnUiThread("w10682");
            return;
        }
        TableModel me = TableCellHelper.getRangeTable(ranges, doc);
        RowElement row = me.getRow(ranges[0], doc);
        int prow = row.getRowIndex();
        boolean base = true;
        RowElement newRow;
        // When a previous row exists, the rows are inserted after it instead of before the caret
        // row, so both cases place the new rows just above the caret row.
        if (prow > 0 && (newRow = me.getRow(prow - 1)) != null) {
            row = newRow;
            prow--;
            base = false;
        }

        int cellCount = getItemCount(0);
        // Parsed as simple-editor OR (table type 2 AND a cell count equal to source row 0 AND
        // `canEdit`); only this case uses `insertRows`.
        if (ContentTypeUtil.isSimpleEditor(doc.getContentType())
                || me.getTableAttr().getTableType() == 2 // choice: the table attributes' type is getTableType (width mode 2: fixed column widths, where rows with the source's cell count fit the grid)
                && row.getChildrenCount() - 1 == cellCount
                && canEdit()) {
            insertRows(me, doc, view, prow, cellCount, base);
        } else {
            // Otherwise it inserts sheet rows at indices 0 up to count minus 1, where the count is
            // entry 6 minus entry 4 of the clip's table data plus one, and then pastes at the
            // resolved caret offset with `isFirst` false.
            int[] cellRange = link.getTableData()[0][0];
            SheetView sheet = link.getDocument().getWorkBook().getSheet(link.getTableData()[0][0][2]);
            for (int i = 0, count = cellRange[6] - cellRange[4] + 1; i < count; i++) {
                TableModelOps.insertSheetRow(doc, sheet.getSheetID(), i);
            }

            long caretOffset = TableModelOps.resolveOffset(doc, ranges[0], true);
            ranges = new long[]{caretOffset, caretOffset};
            applyEditFlagged(attrs, ranges, doc, view, false);
        }
    }

    /**
     * Pastes starting at the cell under `ranges[0]`, first adding rows and trailing cells when the
     * source is larger than the space available. It then fills the block and selects the starting
     * cell.
     */
    void adjustCellSpan(AttributeSet2 attrs, long[] ranges, Document2 doc, STWord view) {
        TableModel me = TableCellHelper.getRangeTable(ranges, doc);
        if (me == null) {
            return;
        }
        int rSpan = getRowSpanLimit();
        int tmpr = this.colCount;
        // A limit of 0, or one beyond the source row count, falls back to `colCount`, so a
        // single-cell clip fills one row and any other clip fills `colCount` rows.
        if (rSpan > tmpr || rSpan == 0) {
            rSpan = tmpr;
        }

        ElementContainer er = me.getCell(ranges[0], doc);
        int startRow = er.getRange().getStartRow();
        int startCol = er.getIndex();
        int rowAt = me.getRowCount() - 1;
        boolean isNew = false;
        boolean notEdit = true;
        // Example: with 10 rows (rowAt 9), startRow 8 and rSpan 4, row 11 is needed, so 2 rows are
        // appended after row 9.
        if (startRow + rSpan - 1 > rowAt) {
            isNew = true;
            if (!prepareEdit(ranges, view, me)) {
                return;
            }

            me.insertRows(rowAt, startRow + rSpan - 1 - rowAt, false);
            notEdit = false;
        }

        boolean align = false;
        for (int i = 0; i < rSpan; i++) {
            int cItemCount = getItemCount(i);
            int columnAt = me.getRow(i + startRow).getChildrenCount();
            // `columnAt` is the row's child count minus 2. Example: 5 children give 3; 3 source
            // items from startCol 2 need up to index 4, so 1 cell is added at index 4.
            columnAt = columnAt - 1 - 1;
            if (cItemCount + startCol - 1 > columnAt) {
                if (!prepareEdit(ranges, view, me)) {
                    return;
                }
                TableEditUtil.editCellRange(doc, me,
                        i + startRow, columnAt + 1,
                        cItemCount + startCol - 1 - columnAt, true);

                align = true;
                notEdit = false;
            }
        }

        // Added cells can widen the table, so it is refitted to the window width of the table's
        // view when one is found.
        if (align) {
            TableView tableView = TableUtils2.findTableView(me, view);
            if (tableView != null) {
                TableUtils.fitTableWidth( // choice: fits the table into the view's window width, twin TableControl insertColumns (TableUtils.fitTableWidth(table, ...getWindowWidth()))
                        me, tableView.getWindowWidth());
            }
        }

        TableModelOps.refreshMergeAttributes(doc, me); // choice: as at line 212

        int columns = TableCellHelper.maxColumnCount(this);

        boolean status = false;
        // Revision tracking is switched off only when rows or cells were added, and it is restored
        // afterwards to the saved state (off inside an untracked area).
        if (!notEdit) {
            status = doc.isTrackRevisions();
            if (status && ContentTypeUtil.isUntrackedArea(doc, me.getStartOffset())) {
                status = false;
            }
            doc.setTrackRevisions(false);
        }

        fillCells(doc, view, me, startRow, startCol, rSpan, columns, 1, true, null);
        if (isNew) {
            TableCellHelper.normalizeRows(me); // choice: the new-table row normalizing that TableInserter:222 calls
        }

        if (!notEdit) {
            doc.setTrackRevisions(status);
        }

        // Filling can leave the original cell merged, so the cell at the start position is looked
        // up again before it is selected.
        if (er.isMerged()) {
            er = me.getCell(startRow, startCol);
        }

        PasteController.instance.setSelection(new long[]{er.getStartOffset(),
            er.getEndOffset()});
        PasteController.instance.setSelectionEnd(er.getEndOffset());
    }

    /**
     * No-op here, so mode 2 does nothing unless a subclass overrides it.
     */
    void handleNone(AttributeSet2 paragrah, long[] ranges, Document2 doc, STWord view) {
    }

    /**
     * For text directions other than 0 and 4, it asks once per paste for confirmation, pastes with
     * revisions off, and types a tab at the table start; a refusal returns without pasting. Other
     * directions paste directly.
     */
    void insertTab(AttributeSet2 paragrah, long[] ranges, Document2 doc, STWord view) {
        long areaType = WpTextUtils.getAreaMask(ranges[0]);
        AttributeStyleManager manager = (AttributeStyleManager) doc.getAttributeStyleManager();
        Paragraph para = doc.getParagraph(ranges[0]);
        boolean isNonNormal = manager.getPageSetup(para) != null; // choice: twin TOCHandler.getTabLength tests the paragraph's setup for null, then reads getPageSetup and getTextDirection of it, as this branch does
        if (areaType == 5764607523034234880L) {
            int direction = manager.getTextDirection(doc.getSection(ranges[0]));
            // text directions other than 0 and 4 ask for confirmation and insert a tab character
            if (direction != 0 && direction != 4) {
                // The shared `confirmed` flag makes later ranges of the same paste skip the
                // dialog.
                if (PasteController.instance.confirmed || 0 == MessageDialog.showOnUiThread("q21140")) {
                    boolean status = doc.isTrackRevisions();
                    doc.setTrackRevisions(false);
                    TableModel me = applyToRanges(paragrah, ranges, doc, view, false);
                    doc.setTrackRevisions(status);
                    TableCharInput.inputCharAt(view, me.getStartOffset(), '\t', true, true);

                    PasteController.instance.confirmed = true;
                }
                return;
            }
        } else if (isNonNormal) {
            int dir = manager.getTextDirection(para);
            if (dir != 0 && dir != 4) {
                if (PasteController.instance.confirmed || 0 == MessageDialog.showOnUiThread("q21140")) {
                    boolean status = doc.isTrackRevisions();
                    doc.setTrackRevisions(false);
                    PageSetup ps = manager.getPageSetup(para);
                    WPDocument wpd = (WPDocument) doc;
                    // The stored position tracks `ranges[0]` across the edits, so the caret can be
                    // put back at its updated offset afterwards.
                    int index = wpd.getPM2().storeValue(ranges[0], true);
                    TableModel me = applyToRanges(paragrah, ranges, doc, view, isNonNormal);
                    doc.setTrackRevisions(status);
                    TableCharInput.inputCharAt(view, me.getStartOffset(), '\t', true, true, dir, ps, false);
                    long offset = wpd.getPM2().getValue(index);
                    PasteController.instance.setCaretPosition(offset);

                    PasteController.instance.confirmed = true;
                }
                return;
            }
        }

        applyToRanges(paragrah, ranges, doc, view, isNonNormal);
    }

    abstract ArrayList getRowItems(int row);

    /** The column indexes of a row are the row's items of the bound clip. */
    @Override
    ArrayList getColumns(int row) {
        return getRowItems(row);
    }

    /**
     * Falls back to source row 0 when the given row has no item list, so rows beyond the source
     * report row 0's size.
     */
    int getItemCount(int row) {
        int index = row;
        ArrayList list = getRowItems(index);
        if (list == null) {
            index = 0;
        }

        list = getRowItems(index);
        return list.size();
    }

    /**
     * The batch end call runs in every case; when `EditException` is thrown, the open compound
     * edit is undone and null is returned.
     */
    public TableModel applyInBatch(AttributeSet2 attrs, long[] ranges, Document2 doc, STWord view) {
        FUtilities.batchCopyPasteStart(doc);
        try {
            return applyToRanges(attrs, ranges, doc, view, false);
        } catch (EditException e) {
            TableCellHelper.undoActiveCompound(doc); // choice: undoes and drops the open compound edit on a failed edit (the rollback named)
        } finally {
            FUtilities.batchCopyPasteEnd(doc, false);
        }
        return null;
    }

    abstract int getSpanAt(int cell);

    abstract boolean canFit(int cell, int col);

    abstract float getColumnWidth(int col);

    abstract Vector<CellRange> getMergedRanges();

    abstract boolean canEdit();

    /**
     * Deletes the selected text through the action manager before a paste. This happens only
     * outside edit mode, with a view present and notes shown. The return value reports whether the
     * deletion stopped at the start of a table.
     */
    boolean tryDeleteRange(long[] offsets, STWord view, Document2 doc, boolean editMode) {
        boolean emptyCell = true;
        if (!editMode && view != null && AppSettings.isShowNotes()) {
            if (offsets.length != 2 || offsets.length == 2 && offsets[0] != offsets[1]) {
                WordActionHandler wah = view.getActionManager();
                // Layout: count of ranges, one unused slot, then the pairs; for example, {100,140}
                // becomes {1,0,100,140}.
                long[] temp = new long[offsets.length + 2];
                // the first slot holds the number of ranges
                temp[0] = offsets.length / 2;
                System.arraycopy(offsets, 0, temp, 2, offsets.length);

                if (offsets.length == 2) {
                    WPDocument wpd = (WPDocument) doc;
                    // Checks the range end: past its area end it is clamped and the result is
                    // false; at a table start it is pulled back by one so the table is kept.
                    long start = temp[3];
                    long end = wpd.getIterator(start).getAreaEndOffset(wpd, start);
                    if (start > end) {
                        temp[3] = end;
                        emptyCell = false;
                    } else {
                        TableModel me = TableUtils.getTableContaining(start, doc);
                        if (me != null && me.getStartOffset() == start) {
                            temp[3] = temp[3] - 1;
                        } else {
                            emptyCell = false;
                        }
                    }
                    // When clamping empties the range, nothing is deleted.
                    if (temp[2] >= temp[3]) {
                        return emptyCell;
                    }
                } else {
                    emptyCell = false;
                }
                if (PasteController.instance.getPasteMode() != 3) {
                    wah.delete(view, temp, false);
                }
                return emptyCell;
            }
            // A collapsed range returns true only when it sits just before a table, i.e. outside a
            // table while the next offset is inside one.
            if (TableUtils.getTableContaining(offsets[0], doc) == null
                    && TableUtils.getTableContaining(offsets[0] + 1, doc) != null) {
                return emptyCell;
            }
        }
        return false;
    }

    /**
     * Pastes into the selected cells of one table. When the selection runs past the table edge,
     * the part outside the table is deleted first. The fill is spanned per range, and afterwards
     * each range is reselected from its first to its last cell.
     */
    void mergeCells(AttributeSet2 attrs, long[] range, Document2 doc, STWord view) {
        // Works on a clone because `range` is reassigned; the caller's array stays unchanged.
        range = range.clone();

        int length = range.length;
        long start = range[0];
        long end = range[length - 1] - 1;
        TableModel selectionModel = TableUtils.getTableContaining(start, doc);
        TableModel rangeModel = TableCellHelper.getRangeTable(range, doc);
        long[] mixedRange = new long[2];

        // Selection starts in a table and ends past it: the end is clamped to the table and the
        // tail after it becomes the part to delete.
        if (selectionModel != null && rangeModel == null) {
            end = selectionModel.getEndOffset() - 1;
            mixedRange[0] = end + 1;
            mixedRange[1] = range[length - 1];
        } else if (selectionModel == null && rangeModel != null) {
            start = rangeModel.getStartOffset();
            mixedRange[0] = range[0];
            mixedRange[1] = start;
            selectionModel = rangeModel;
        } else if (rangeModel != selectionModel) {
            // Two different tables with the same parent abort the paste; otherwise the table of
            // the ranges is used.
            if (rangeModel.getParent() == selectionModel.getParent()) {
                return;
            }
            selectionModel = rangeModel;
        }

        ElementContainer cell = selectionModel.getCell(start, doc);
        ElementContainer er2 = selectionModel.getCell(end, doc);

        int startRow = cell.getRange().getStartRow();
        cell.getIndex();

        int rows = er2.getRange().getStartRow() - startRow + 1;
        int cols = 0;
        int num = length / 2;
        int[] cells = new int[num];

        ArrayList<ElementContainer> elements;
        int size2, startIndex2;
        ArrayList<ElementContainer>[] lists = new ArrayList[num];
        // `cols` counts cells up to the last unmerged cell of any range; for example, [plain,
        // merged, plain] gives 3, while [plain, plain, merged] gives 2.
        for (int j = 0; j < length; j += 2) {
            elements = TableCellHelper.collectCells(range[j], range[j + 1], selectionModel, doc);
            size2 = elements.size();
            startIndex2 = 0;
            for (int ii = 0; ii < size2; ii++) {
                if (elements.get(ii).isMerged()) {
                    cols = Math.max(ii, cols);
                    startIndex2 = 0;
                } else {
                    startIndex2 = ii + 1;
                }
            }
            cells[j / 2] = elements.get(0).getIndex();
            cols = Math.max(startIndex2, cols);
            lists[j / 2] = elements;
        }

        tryDeleteRange(mixedRange, view, doc, false);

        fillCellsSpanned(doc, view, selectionModel, startRow, cells, rows, cols, 0, true, null);

        // Each range is reselected from its first collected cell's start to its last collected
        // cell's end.
        long[] arr = new long[length];
        for (int i = 0, count = num, index = 0; i < count; i++) {
            ArrayList<ElementContainer> list = lists[i];
            if (index + 1 > length) {
                break;
            }
            ElementContainer first = list.get(0);
            ElementContainer last = list.get(list.size() - 1);
            arr[index] = first.getStartOffset();
            arr[index + 1] = last.getEndOffset();
            index += 2;
        }

        PasteController.instance.setSelection(arr);
        PasteController.instance.setSelectionEnd(arr[arr.length - 1]);
    }
}
