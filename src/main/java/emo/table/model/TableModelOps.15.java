package emo.table.model;

import emo.book.model.SheetView;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import app.doors.CellRange;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.style.BorderStyle;
import emo.style.TextStyle;
import emo.table.model.undo.CellRangeEdit;
import emo.table.model.undo.ColumnWidthEdit;
import emo.table.model.undo.ContentEdit;
import emo.table.model.undo.OffsetEdit;
import emo.table.model.undo.TableOpEdit;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Static table operations on a document. The larger ones take the write lock and bracket their
 * changes with undo edits.
 */
public class TableModelOps {

    /**
     * Applies a width change to the given cells. Merged cells right after the selection are split first
     * and their former ranges are checked again afterwards.
     */
    public static void mergeCellRanges(Document2 document, TableModel table, ElementContainer[] cells, float diff, float width) {
        int len = cells.length;
        // An empty array changes nothing. A single cell goes to resizeCell without the lock or
        // events taken here.
        if (len == 0) {
            return;
        } else if (len == 1) {
            resizeCell(document, table, cells[0], diff, width);
            return;
        }
        // Cells are expected in document order so that end - start is not negative.
        long start = cells[0].getStartOffset();
        long end = cells[len - 1].getEndOffset();

        ElementContainer e = null;
        Vector mVector = new Vector();

        try {
            document.writeLock();

            // undoe goes with the opening TableOpEdit (last argument 0) and event with the closing
            // one (last argument 1). Both are passed to every step below.
            DocumentEvent event = createSpecialEvent2(document, start, end - start, 4);
            DocumentEvent undoe = null;
            if (document.getUndoFlag()) {
                undoe = createSpecialEvent2(document, start, end - start, 4);
                document.fireUndoableEditUpdate(new TableOpEdit(table, undoe, 9, 0));
            }
            // This pass only records the merge ranges that the next pass will split. They are
            // stored as clones because splitting replaces those ranges.
            for (int i = len - 1; i >= 0; i--) {
                e = cells[i];
                CellRange cr = e.getRange();
                ElementContainer next = e.getNextCell();
                if (next != null) {// 选择的区域最后一个单元格范围是否一致
                    CellRange next_cr = next.getRange();
                    // When the next cell is a merge start spanning more rows than the current
                    // cell, the cell to split is the one right below the current cell's last row,
                    // in the next cell's end column.
                    if (next.isMergeStart() && next_cr.getRowCount() > cr.getRowCount()) {
                        ElementContainer temp = table.getCellForGrid(cr.getEndRow() + 1, next_cr.getEndColumn());
                        if (temp != null && temp.isMerged()) {
                            CellRange temp_cr = temp.getMergeOwner().getRange();
                            mVector.add(temp_cr.clone());
                        } else continue;
                    } else if (next != null && next.isMerged()) {
                        CellRange temp_cr = next.getMergeOwner().getRange();
                        mVector.add(temp_cr.clone());
                    } else continue;
                }
            }

            for (int i = len - 1; i >= 0; i--) {
                e = cells[i];
                CellRange cr = e.getRange();
                ElementContainer next = e.getNextCell();
                if (next != null) {// 选择的区域最后一个单元格是否一致
                    CellRange next_cr = next.getRange();
                    if (next.isMergeStart() && next_cr.getRowCount() > cr.getRowCount()) {
                        int row = cr.getEndRow() + 1;
                        ElementContainer temp = table.getCellForGrid(row, next_cr.getEndColumn());
                        if (temp != null && temp.isMerged()) {
                            splitCellAt(document, table, temp, row, event, undoe);
                        }
                    } else if (next.isMerged()) {
                        int rowIndex = next.getParent().getIndex();
                        splitCellAt(document, table, next, rowIndex, event, undoe);
                    }
                }
                ElementContainer temp_e = e;
                // Only cells that canExpandCell accepts are changed. A positive diff widens the
                // cell, and zero or a negative diff splits its range using width.
                if (canExpandCell(table, temp_e, diff)) {
                    if (diff > 0) {
                        adjustCellWidth(document, table, temp_e, diff, event, undoe);
                    } else {
                        splitCellRange(document, table, temp_e, diff, event, undoe, width);
                    }
                }

            }

            cutCellsBetween(document, table, event, undoe, true);
            refreshMergeAttributes(document, table);
            TableUtils.updateTableWidth(table, width);

            if (document.getUndoFlag()) {
                document.fireUndoableEditUpdate(new TableOpEdit(table, event, 9, 1));
            }

            if (event.getRemovedElements() != null) {
                clearCellContent(document, table, event);
            }
        } finally {
            // Released in finally, so a failing step still frees the lock.
            document.writeUnlock();
        }
        // Runs after the write lock is released. Each recorded range is looked up again at its
        // start position. Rows come from the recorded range and columns from the current merge
        // owner, and findSplitBoundary runs only when that area is rectangular. A cell found here
        // is expected to have a merge owner.
        int size = mVector.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                CellRange range_e = (CellRange) mVector.get(i);
                e = table.getCellForGrid(range_e.getStartRow(), range_e.getStartColumn());
                if (e != null) {
                    CellRange range_cr = e.getMergeOwner().getRange();
                    int startRow = range_e.getStartRow();
                    int startCol = range_cr.getStartColumn();
                    int endRow = range_e.getEndRow();
                    int endCol = range_cr.getEndColumn();
                    if (isRangeRectangular(table, startRow, startCol, endRow, endCol)) {
                        findSplitBoundary(document, table, startRow, startCol, endRow, endCol, false, true);
                    }
                }
            }
        }
    }

    /**
     * 删除行(包括单元格)的辅助调用
     */
    protected static void removeRows2(Document2 document, TableModel table, int[][] rowRanges) {
        // Column widths are recorded for undo before any row changes.
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new ColumnWidthEdit(table));
        }
        int len = rowRanges.length;
        // Each triple is {row, start column, end column}. When a range ends on the row's last
        // child and spans more than one column, its end moves back by one: a row with 5 children
        // turns {2, 1, 4} into {2, 1, 3}. A one-column range is left alone. The caller's array is
        // changed in place.
        for (int i = 0; i < len; i++) {
            int children = table.getRow(rowRanges[i][0]).getChildrenCount();
            int end = rowRanges[i][2];
            if (children - 1 == end && rowRanges[i][2] > rowRanges[i][1]) {
                rowRanges[i][2] = --end;
            }
        }
        deleteRows(document, table, rowRanges);
    }

    /**
     * 更新行中单元格的辅助
     */
    private static void updateCellsInRows(Document2 document,
                                          TableModel table, int[][] rowRanges, DocumentEvent event, DocumentEvent undoe) {
        int len = rowRanges.length;
        for (int i = 0; i < len; i++) {
            // Starts one column left of the range unless the range starts at column 0. Because of
            // j < end, the end column itself is not visited.
            int start = rowRanges[i][1] > 0 ? rowRanges[i][1] - 1 : rowRanges[i][1];
            int end = rowRanges[i][2];
            for (int j = start; j < end; j++) {
                ElementContainer e = table.getCell(rowRanges[i][0], j);
                CellRange _cr = e.getRange();
                int startRow = 0;
                // A merged cell is split at the range row. A cell spanning several rows is split
                // one row lower when the cell below it in its start column is merged. Any other
                // cell is skipped.
                if (e.isMerged()) {
                    startRow = rowRanges[i][0];
                } else {
                    if (_cr.getRowCount() > 1) {
                        e = table.getCellForGrid(rowRanges[i][0] + 1, _cr.getStartColumn());
                        if (e.isMerged()) {
                            startRow = rowRanges[i][0] + 1;
                        } else continue;
                    } else continue;
                }
                splitCellAt(document, table, e, startRow, event, undoe);
            }
        }
    }

    /**
     * Deletes the rows covered by the given offset ranges, or only the covered cell range
     * when the selection does not span the whole table width.
     */
    public static void applyRangeChanges2(Document2 document, long[] range) {
        TableModel table = TableUtils.getTable(document, range);
        if (table == null) {
            return;
        }
        int[][][] r = buildMergeGroups(document, table, range);
        // Whole-row selections go to deleteSelection instead of deleting rows.
        if (isFullRowCoverage(table, r[0])) {
            deleteSelection(table);
        } else {
            int[] columnRange = getColumnBounds(table, r[0]);
            if (isFullTableRange(table, r[0], columnRange)) {// 选取整个表格
                // With several groups, the row spans are rebuilt from the column bounds. A single
                // group is trimmed as in removeRows2, but without its ColumnWidthEdit.
                if (r.length > 1) {
                    int[][] rowRanges = buildRowSpans(document, table, columnRange[0], columnRange[1]);
                    if (isFullRowCoverage(table, rowRanges)) {
                        deleteSelection(table);
                    } else {
                        removeRows2(document, table, rowRanges);
                    }
                } else {
                    if (isFullRowCoverage(table, r[0])) {
                        deleteSelection(table);
                        return;
                    }
                    int size = r[0].length;
                    for (int i = 0; i < size; i++) {
                        int children = table.getRow(r[0][i][0]).getChildrenCount();
                        int end = r[0][i][2];
                        if (children - 1 == end && r[0][i][2] > r[0][i][1]) {
                            r[0][i][2] = --end;
                        }
                    }
                    deleteRows(document, table, r[0]);
                }
            } else {// 表格内部区域
                // A selection inside the table deletes the cell range of its column span.
                int[] columnSpan = getColumnSpan(document, table, range);
                CellRange cr = FTControlUtil.getColumnRange(columnSpan[0], columnSpan[1], table);
                deleteCellRange(document, cr, true);
            }
        }
    }

    public static void deleteSelectionWithMode(Document2 document, long[] ranges,
                                               boolean singleRow) {
        TableModel table = TableUtils.getTable(document, ranges);
        if (table == null) {
            return;
        }
        int[][][] range = getSplitRanges(document, table, ranges);

        if (range == null) {
            return;
        }

        int len = range.length;

        int[][] rowRange = range[0];

        if (singleRow) {

            if (isFullRowCoverage(table, rowRange)) {// 整行选区
                deleteSelection(table);
            } else {
                if (len == 1 && isFullWidthBlock(table, rowRange)) {// 没有合并单元格并且不是整行删除

                    int size = rowRange.length - 1;
                    // size + 1 is the number of row triples, and it equals the row distance plus
                    // one only when the rows are consecutive. Rows 2, 3 and 4 give 3 == 4 - 2 + 1
                    // and go to removeRows. Rows 2 and 4 give 2 != 3, so each row goes through
                    // updateRowRange instead, last to first.
                    if (size + 1 != rowRange[size][0] - rowRange[0][0] + 1) {
                        for (int i = size; i >= 0; i--) {
                            RowElement ew1 = table.getRow(rowRange[i][0]);
                            RowElement ew = table.getRow(rowRange[i][0]);
                            updateRowRange(document, table, ew1, ew);
                        }
                    } else {
                        removeRows(document, table, rowRange);
                    }
                    return;
                }

                // With several groups, the table changes only when the range spans the full table
                // width.
                if (len != 1) {
                    int[] columnRange = getColumnBounds(table, rowRange);
                    if (isFullTableRange(table, rowRange, columnRange)) {

                        int[][] rowRanges = buildRowSpans(document, table, columnRange[0], columnRange[1]);
                        if (isFullRowCoverage(table, rowRanges)) {
                            deleteSelection(table);
                        } else {
                            removeRows2(document, table, rowRanges);
                        }
                        return;
                    }
                } else {
                    // Reached only with a single group that is not a full-width block.
                    for (int i = len - 1; i >= 0; i--) {
                        int size = range[i].length;
                        for (int is = 0; is < size; is++) {
                            int children = table.getRow(range[i][is][0]).getChildrenCount();
                            int end = range[i][is][2];
                            if (children - 1 == end && range[i][is][2] > range[i][is][1]) {
                                range[i][is][2] = --end;
                            }
                        }
                        deleteRows(document, table, range[i]);
                    }
                }
            }
        } else {
            // Without singleRow, every group goes to deleteRowRanges.
            deleteRowRanges(document, table, range);
        }
    }

    public static boolean canDeleteRange(Document2 document, TableModel table, long[] ranges) {
        // True only when the first group covers whole rows.
        return isFullRowCoverage(table, buildMergeGroups(document, table, ranges)[0]);
    }

    /**
     * 获取单元格区域范围内非空单元格
     */
    private static int[] findNonEmptyCell(SheetView sv, int startRow, int startColumn, int endRow, int endColumn) {

        int[] ret = new int[2];
        // Scans row by row and returns {row, column} of the first position with both a style and a
        // table cell, or null when there is none.
        for (int i = startRow; i <= endRow; i++) {
            for (int j = startColumn; j <= endColumn; j++) {
                if (sv.getCellStyle(i, j) != null && TableUtils.getTableCell(sv, i, j) != null) {
                    ret[0] = i;
                    ret[1] = j;
                    return ret;
                }
            }
        }
        return null;
    }

    /**
     * 特殊判断：行合并单元格包含普通单元格  判别该行是否可全部删除；每一行有效单元格的个数
     */
    private static int[][] countCellsPerRow(TableModel table, int[][] rows) {
        int count = rows.length;
        int[][] counts = new int[count][2];
        for (int i = 0; i < count; i++) {
            int start = rows[i][1];
            int end = rows[i][2];
            // counts[i][0] is the inclusive column count, so columns 1 to 3 give 3. counts[i][1]
            // counts the merged cells among them. Every position is expected to return a cell.
            counts[i][0] = end - start + 1;
            counts[i][1] = 0;
            for (int col = start; col <= end; col++) {
                ElementContainer temp = table.getCell(rows[i][0], col);
                if (temp.isMerged()) {
                    counts[i][1] += 1;
                }
            }
        }
        return counts;
    }

    protected static Edit insertRow(Document2 document, int sheetIndex, int row) {
        return insertColumns(document, sheetIndex, row, 1);
    }

    protected static Edit insertRows(Document2 document, int sheetIndex, int startRow, int rowCount) {
        SheetView sv = TableUtils.getSheetView(document, sheetIndex);
        CompoundEdit ce = new CompoundEdit();
        if (isSupported()) {
            // The range covers rows startRow to startRow + rowCount - 1 and columns 0 to 16383, so
            // start 3 with count 2 gives rows 3 and 4. The formula edit is added only when
            // isSupported() returns true.
            ce.addEdit(TableUtils.getFormulaHandler(document).adjustFTFormula(sv, startRow, 0, startRow + rowCount - 1, 16383, false, true, true));
        }
        ce.addEdit(new CellRangeEdit(sv, null, new CellRange(startRow, 0, startRow + rowCount - 1, 16383), true, 1));
        // Both edits are built before the rows are inserted, so they see the sheet as it was.
        // end() closes the compound edit.
        sv.insertRows(startRow, rowCount);
        ce.end();
        return ce;
    }

    /**
     * 寻找合适的单元格进行拆分
     */
    private static ElementContainer splitCell(Document2 document, TableModel table, ElementContainer e, int start, DocumentEvent event, DocumentEvent undoe) {
        CellRange range = e.getRange();
        int sheetIndex = table.getSheetID();
        int startRow = range.getStartRow(), endRow = range.getEndRow();
        //获取拆分单元格后范围才有样式
        TextStyle defaultStyle = TableUtils.getCellTextStyle(document, sheetIndex, startRow, range.getStartColumn());
        // The style is read at the range's top-left before splitting. Left, top and bottom borders
        // are copied only for a multi-column range.
        defaultStyle.splitStyle = true;
        defaultStyle.mergeStyle = false;
        BorderStyle border = e.getCellAttr().getBorder();
        if (range.getColumnCount() > 1) {
            defaultStyle.hasBorder = true;
            defaultStyle.leftBorder = border.left;
            defaultStyle.topBorder = border.top;
            defaultStyle.bottomBorder = border.bottom;
        }
        AttributeSet2[] attrs = getElementAttributes(document, table, (ComposeElement) e.getContent());
        AttributeSet2 con_attr = attrs[0];
        AttributeSet2 para_attr = attrs[1];

        // Splits only when the range spans more than one column and start, a column index, lies
        // right of its first column. Otherwise nothing changes and null is returned.
        if (range.getColumnCount() > 1 && range.getStartColumn() < start) {
            ElementContainer source = null;
            // Rows are handled bottom to top. Each lower row keeps a one-row left part and gets an
            // empty one-row right part. The top row's source takes the left columns of all
            // original rows, and its right part gets new content.
            while (endRow >= startRow) {
                source = table.getCellForGrid(endRow, start);

                ElementContainer[] new_element;

                if (endRow == startRow) {
                    new_element = new ElementContainer[1];
                    CellRange newRange = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), start - 1);
                    recordRangeUndo(document, sheetIndex, newRange);
                    if (document.getUndoFlag()) {
                        document.fireUndoableEditUpdate(new ContentEdit(table, source.getParent().getIndex(), source.getIndex(), source.getRange().clone(), 1));
                    }
                    source.setRange(newRange);
                    event.setRange(createCellEdit(table, source, undoe));
                    source.getCellAttr().setWidth(TableUtils.computeCellWidth(table, source, table.getWidth()));
                    source.getCellAttr().setBorder(border);

                    CellRange rightRange = new CellRange(range.getStartRow(), start, range.getEndRow(), range.getEndColumn());
                    recordRangeUndo(document, sheetIndex, rightRange);
                    ElementContainer temp = new TableCell(table.getRow(endRow), rightRange);
                    new_element[0] = temp;

                    // One offset is inserted after the source's end, with its undo edit fired
                    // first, so the new compose element has a place in the document.
                    long offset = source.getEndOffset();
                    if (document.getUndoFlag()) {
                        document.fireUndoableEditUpdate(new OffsetEdit(document, offset, 1L, 0));
                    }
                    document.insertOffset(offset, 1L, true);
                    temp.setContent((Object) insertComposeElementWithAttrs(TableUtils.getSheetContent(sheetIndex, document), document, offset, con_attr, para_attr));
                    setCellStyle(document, sheetIndex, rightRange.getStartRow(), rightRange.getStartColumn(), defaultStyle);
                    temp.getCellAttr().setWidth(temp.getWidth());

                    temp.getCellAttr().applyBorder(border);

                } else {
                    //调整当前行合并单元格范围
                    CellRange newRange = new CellRange(endRow, range.getStartColumn(), endRow, start - 1);
                    if (document.getUndoFlag()) {
                        document.fireUndoableEditUpdate(new ContentEdit(table, source.getParent().getIndex(), source.getIndex(), source.getRange().clone(), 1));
                    }
                    source.setRange(newRange);
                    event.setRange(createCellEdit(table, source, undoe));
                    //新添加的单元格没有宽度
                    source.getCellAttr().setBorder(border);

                    CellRange rightRange = new CellRange(endRow, start, endRow, range.getEndColumn());
                    //新的单元格并不能得到原单元格的边线
                    ElementContainer temp = new TableCell(table.getRow(endRow), rightRange);
                    temp.getCellAttr().setBorder(border);
                    new_element = new ElementContainer[1];
                    new_element[0] = temp;
                }
                // The new cell goes right after source in the same row. The top row's source is
                // returned.
                table.getRow(endRow).replace(document, source.getIndex() + 1, 0, new_element, event, undoe);
                endRow--;
            }
            return source;
        }

        return null;
    }

    /**
     * 重新刷表格中其它内容，对应属性值要重新计算
     */
    public static void refreshCells(TableModel table) {
        Document2 document = table.getDocument();
        // Formats are cleared before the event is built.
        clearFormats(document);
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new TableOpEdit(table, 7));
        }

        long strat = table.getStartOffset();
        long end = table.getEndOffset();
        DocumentEvent event = ((WPDocument) document).createSpecialEvent(document, strat, end - strat, 2097152, 0);

        // An event ending before offset 1 is moved to offset 1.
        if (event.getEndOffset() < 1L) {
            event.setOffset(1L);
        }
        event.setRange(new TableChangeEvent(table, table, -1, null, null, 524288));
        ((WPDocument) document).fireChangedUpdate(event);
    }

    /**
     * Stores the current table width as its preferred width; a percentage width is taken relative to the parent width.
     */
    public static void fitTableWidth(TableModel mTable, float fatherWidth) {
        TableAttributes attrs = mTable.getTableAttr();
        float tw = mTable.getWidth();
        // Nothing changes when the preferred width is 0, when a percent width is already 100, or
        // when the table has a parent.
        if (attrs.getPreferredWidth() == 0) return;
        if (attrs.isPercentWidth()) {
            if (attrs.getPreferredWidth() == 100) return;
            if (mTable.getParent() != null) return;
            // A width of 300 in a parent of 600 is stored as 50. A fatherWidth of 0 gives Infinity
            // under float division, not an exception.
            tw = tw * 100 / fatherWidth;
        }
        attrs.setPreferredWidth(tw);
    }

    /**
     * Fires a change event for the cells covered by the given offset ranges.
     */
    public static void refreshSelection(TableModel mTable, long[] ranges) {
        Document2 document = mTable.getDocument();
        clearFormats(document);
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new TableOpEdit(mTable, ranges, 10));
        }

        int len = ranges.length;
        // The event spans from the first to the last value of ranges, so ranges must hold at least
        // one value.
        long start = ranges[0];
        long end = ranges[len - 1];

        DocumentEvent event = ((WPDocument) document).createSpecialEvent(document, start, end - start, 2097152, 0);

        if (event.getEndOffset() < 1L) {
            event.setOffset(1L);
        }
        // An odd trailing value is not paired but still ends the event span.
        int size = len / 2;

        for (int i = 0; i < size; i++) {
            start = ranges[i * 2];
            end = ranges[i * 2 + 1];
            // Each pair is a start and an end offset. A non-empty pair's end moves back one so it
            // falls inside the last cell, so {10, 20} covers the cells at offsets 10 and 19. All
            // cells of a pair are taken from the row at the start offset.
            if (end == start) {
                end = start;
            } else {
                end -= 1;
            }
            RowElement row = mTable.getRow(start, document);
            ElementContainer start_e = mTable.getCell(start, document);
            ElementContainer end_e = mTable.getCell(end, document);
            int start_index = start_e.getIndex();
            int end_index = end_e.getIndex();

            ElementContainer[] cells = new ElementContainer[end_index - start_index + 1];
            for (int j = start_index; j <= end_index; j++) {
                cells[j - start_index] = row.getCellAt(j);
            }
            event.setRange(new TableChangeEvent(mTable, row, cells, 64));
        }
        ((WPDocument) document).fireChangedUpdate(event);
    }

    private static void clearCellContents(Document2 document, TableModel table) {
        SheetView sv = TableUtils.getSheetView(document, table.getSheetID());
        int rowCount = table.getChildrenCount();
        for (int i = 0; i < rowCount; i++) {
            RowElement row = table.getRow(i);
            int len = row.getChildrenCount();
            for (int j = 0; j < len; j++) {
                ElementContainer e = row.getCellAt(j);
                CellRange range = e.getRange();
                int startRow = range.getStartRow();
                int startColumn = range.getStartColumn();
                int endRow = range.getEndRow();
                int endColumn = range.getEndColumn();
                // Only cells without content are cleared, and only when sheet data exists at their
                // top-left position.
                if (e.getContent() == null) {
                    if (sv.getCellData(startRow, startColumn) != null) {
                        for (int ii = startRow; ii <= endRow; ii++) {
                            for (; startColumn <= endColumn; startColumn++) {
                                sv.setCellData(ii, startColumn, null);
                            }
                        }
                    }

                }
            }
        }
    }

    public static void deleteRows(Document2 document, TableModel table, int[][] range) {
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new ColumnWidthEdit(table));
        }
        int len = range.length;
        // The first and last triples give the event's first and last rows, so triples are expected
        // in row order.
        RowElement mStartRow = table.getRow(range[0][0]);
        RowElement mEndRow = table.getRow(range[len - 1][0]);
        long start = mStartRow.getStartOffset();
        long end = mEndRow.getEndOffset();
        // list virtual offset
        ListHandler listHandler = null;
        if (FUtilities.existHandler(5, document)) {
            listHandler = (ListHandler) document.getHandler(5);
        }

        float[] rightCol = null;
        boolean autoEndWidth = false;
        int columns = table.getEndCol() - 1;
        int[] startAndEndCol = getColumnBounds(table, range);
        // For a full-width deletion, the widths of the columns right of the deleted span are saved
        // first. With getEndCol() at 6, columns is 5, so a span ending at column 3 saves the
        // widths of columns 4 and 5.
        if (isFullTableRange(table, range, startAndEndCol)) {					// 删除表格整行
            autoEndWidth = true;
            int colCounts = columns - startAndEndCol[1];
            if (colCounts > 0) {
                rightCol = new float[colCounts];
                for (int i = 0; i < colCounts; i++) {
                    rightCol[i] = table.getColumnWidthForGrid(startAndEndCol[1] + 1 + i);
                }
            }
        }

        ArrayList<Integer> rList = null;
        long[] offsets = null;

        if (listHandler != null) {
            // The list removal runs with the list undo flag off, and the flag is restored
            // afterwards. The list update lock is held until the finally block.
            boolean flag = listHandler.getListUndoFlag();
            listHandler.setListUndoFlag(false);
            listHandler.remove(table, range);
            listHandler.setListUndoFlag(flag);

            rList = listHandler.getRemoveIndex();
            listHandler.updateLock();

            offsets = new long[]{start};
            // The list update edit is recorded once here with true and once after unlock with
            // false, both with the same start offset.
            BNUtility.addListUpdateEdit(document, listHandler, offsets, rList, true, true);
        }

        // Cell ranges are deleted before the write lock is taken.
        deleteCellRanges(document, table, range);

        try {
            document.writeLock();

            DocumentEvent event = createSpecialEvent2(document, start, end - start, 2);
            DocumentEvent undoe = null;
            if (document.getUndoFlag()) {
                undoe = createSpecialEvent2(document, start, end - start, 1);
                document.fireUndoableEditUpdate(new TableOpEdit(table, undoe, 9, 0));
            }

            // computeSpanFlags fills newCell. Flags and offsets are computed before
            // shiftCellRanges and removeCellRanges change the rows.
            int[][] newCell = new int[len][3];
            boolean[][] types = computeSpanFlags(table, range, newCell);
            refreshCells(document, table, range, types, event, undoe);
            long[][] offset = toOffsetRanges(table, range, types);

            shiftCellRanges(document, table, range, newCell, null);

            boolean deleteAll = removeCellRanges(document, table, range, newCell, offset, types, true, event, undoe);
            cutCellsBetween(document, table, event, undoe, true);

            int startRow = table.getStartRow();
            int endRow = table.getEndRow();
            boolean deleteEmpty = deleteEmptyRows(document, table, startRow, endRow, event, undoe);

            if (document.getUndoFlag()) {
                document.fireUndoableEditUpdate(new TableOpEdit(table, event, 9, 1));
            }
            // Saved widths go back onto the rightmost columns, last saved width to last column.
            // This happens only when their count equals the columns from the range's start column
            // to the new last column. With 2 saved widths, a range starting at column 3 and a new
            // last column of 4, column 4 gets rightCol[1] and column 3 gets rightCol[0].
            if (autoEndWidth && rightCol != null) {
                int colsCount = rightCol.length;
                int lastCol = table.getEndCol() - 1;
                if (colsCount == lastCol - startAndEndCol[0] + 1 && lastCol >= startAndEndCol[0]) {
                    for (int i = 0; i < colsCount && i <= lastCol; i++) {
                        int idx = lastCol - i;
                        if (idx < startAndEndCol[0]) {
                            break;
                        }
                        table.setColumnWidthForGrid(idx, rightCol[colsCount - 1 - i]);
                    }
                }
            }

            refreshMergeAttributes(document, table);
            TableUtils.updateTableLayout(table);

            // removeSelectedRange runs when every row or an empty row was removed. Otherwise
            // content is cleared through the event.
            if (deleteAll || deleteEmpty) {
                removeSelectedRange(table);
            } else {
                clearCellContent(document, table, event);
            }
        } finally {
            document.writeUnlock();
            if (listHandler != null) {
                listHandler.updateUnlock();
            }
        }
        // Runs after the lock is released, and only when a list handler returned indices.
        if (rList == null || listHandler == null) {
            return;
        }
        BNUtility.addListUpdateEdit(document, listHandler, offsets, rList, false, true);
        listHandler.updateBNSequence(rList, false, offsets, true);
    }


}
