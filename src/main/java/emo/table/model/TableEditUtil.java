/*
 * Static helpers for table editing: they compare cell arrays and row layouts, build coordinate
 * grids and row heights, map document offsets to row and column ranges, and insert columns or
 * cells. One path runs computeColumnOffsets, then applyGridEdit, then insertRowBlock and
 * insertColumnsAndCells. The other runs editCellRange, then splitSpansAtEdges, insertCellsInRows
 * and cutCellsBetween. Both entry points take the document write lock, fire a TableOpEdit of kind
 * 9 with flag 0 before mutating and with flag 1 after, and finish with clearCellContent. Every
 * lower step receives the same batch DocumentEvent and undo record, and passes them on to
 * RowElement.replace.
 */
package emo.table.model;

import static emo.table.model.TableModelOps.*;
import static emo.table.model.TableModelUtils.*;
import static emo.table.model.TableStructureEditor.*;
import static emo.table.model.TableOperations.*;

import app.doors.CellRange;
import app.doors.Host;
import emo.doors.undo.Edit;
import emo.style.BorderStyle;
import emo.style.TextStyle;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.i.i.layout.LayoutView;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.table.model.undo.ColumnWidthEdit;
import emo.table.model.undo.ContentEdit;
import emo.table.model.undo.OffsetEdit;
import emo.table.model.undo.SpanEdit;
import emo.table.model.undo.TableOpEdit;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListDataEdit;
import emo.wp.funcs.list.ListHandler;

import java.util.ArrayList;
import java.util.Arrays;

public class TableEditUtil
{
    /**
     * Returns true as soon as the arrays differ in length, any entry on either side covers more
     * than one row or is empty, or paired entries cover different first or last columns. Two empty
     * arrays compare as not differing.
     */
    static boolean cellArraysDiffer(ElementContainer[] first, ElementContainer[] second)
    {
        int len = first.length;
        if (len != second.length)
        {
            return true;
        }
        for (int i = 0; i < len; ++i)
        {
            CellRange r1 = first[i].getRange();
            CellRange r2 = second[i].getRange();
            if (r1.getRowCount() > 1 || r2.getRowCount() > 1 || second[i].isEmpty() || first[i].isEmpty())
            {
                return true;
            }
            // Only the column bounds are compared, so [row 3, cols 2-4] matches [row 7, cols 2-4].
            if (r1.c0() != r2.c0() || r1.c1() != r2.c1())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Each inner array is read as consecutive (start, end) pairs, and an odd trailing value is
     * ignored because the loop stops at innerLen / 2. An empty outer array yields true. Example:
     * {0, 5, 10, 11.5} fails on the second pair, since 11.5 - 10 < 2.
     */
    static boolean allSpansAtLeastTwo(float[][] spans)
    {
        int count = spans.length;
        for (int i = 0; i < count; ++i)
        {
            int innerLen = spans[i].length;
            for (int j = 0; j < innerLen / 2; ++j)
            {
                if ((spans[i])[j * 2 + 1] - spans[i][j * 2] < 2.0f)
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Rows are matched by position. Field 0 must be equal, and field 1 of the second array must
     * lie within 1 of field 2 of the first. For example, first {4, x, 10} and second {4, 11, y}
     * pass.
     */
    static boolean sameLayout(int[][] first, int[][] second)
    {
        if (first.length != second.length)
        {
            return false;
        }
        int len = first.length;
        for (int i = 0; i < len; ++i)
        {
            if (first[i][0] != second[i][0])
            {
                return false;
            }
            if (Math.abs(second[i][1] - first[i][2]) > 1)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Each ranges[i] is read as a run of [row, startCol, endCol] entries for consecutive rows
     * beginning at ranges[i][0][0], so the row offset doubles as the entry index. A null ranges
     * yields false.
     */
    static boolean containsPosition(int[][][] ranges, int row, int col)
    {
        if (ranges == null)
        {
            return false;
        }
        int count = ranges.length;
        for (int i = 0; i < count; ++i)
        {
            int spanLen = ranges[i].length;
            if (row >= ranges[i][0][0] && row <= ranges[i][spanLen - 1][0])
            {
                // Example: a run starting at row 5 whose entry for row 7 is [7, 2, 4] matches (7,
                // 3) through index 2.
                int idx = row - ranges[i][0][0];
                if (col >= ranges[i][idx][1] && col <= ranges[i][idx][2])
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the left edge of each grid column, starting at 0 and accumulating widths from
     * getColumnWidthForGrid. The adjusted tableWidth is subtracted once per step, so the shift
     * grows with each column. The table must have at least one column, because positions[colCount
     * - 1] is read.
     */
    static float[] computeColumnPositions(TableModel table, float tableWidth, boolean semanticsA)
    {
        // With semanticsA set, no shift is applied. Otherwise only a positive width is scaled, and
        // a zero or negative width is used as is.
        if (semanticsA)
        {
            tableWidth = 0.0f;
        }
        else if (tableWidth > 0.0f)
        {
            tableWidth = (float)(tableWidth * 0.21375661375661378);
        }
        int colCount = table.getColCount();
        float[] positions = new float[colCount + 1];
        for (int i = 1; i < colCount; ++i)
        {
            positions[i] = table.getColumnWidthForGrid(i - 1) + positions[i - 1] - tableWidth;
        }
        // The last edge is placed a fixed 12 past the previous one, so the final column's own
        // width is never read. Example: widths 50 and 60, a third column, and no shift give {0,
        // 50, 110, 122}.
        positions[colCount] = positions[colCount - 1] + 12.0f;
        return positions;
    }

    /**
     * The array is indexed by absolute row number and sized to the full row count, so only
     * startRow..endRow receive values and other slots stay 0.
     */
    static float[] computeRowHeights(TableModel table, LayoutView layoutView)
    {
        int startRow = table.getStartRow();
        int endRow = table.getEndRow();
        float[] heights = new float[table.getRowCount()];
        if (layoutView != null)
        {
            for (; startRow <= endRow; ++startRow)
            {
                RowElement row = table.getRow(startRow);
                if (row == null)
                {
                    heights[startRow] = 0.0f;
                    continue;
                }
                // With a layout present, the row's laid-out view height is preferred. The grid
                // height is used only when no child view exists at the row's start offset, and a
                // null row gets 0.
                LayoutView rowView = layoutView.getChildView(row.getStartOffset());
                if (rowView != null)
                {
                    heights[startRow] = rowView.getHeight();
                }
                else
                {
                    heights[startRow] = table.getRowHeightForGrid(startRow);
                }
            }
        }
        else
        {
            for (; startRow <= endRow; ++startRow)
            {
                heights[startRow] = table.getRowHeightForGrid(startRow);
            }
        }
        return heights;
    }

    /**
     * Concatenates and sorts both arrays, keeps the first value of each cluster lying within 2 of
     * the previously kept value, and drops the rest. Example: {0, 10} and {1, 10.5, 20} give {0,
     * 10, 20}. The chain 0, 1.5, 3 keeps 0 and 3, because distance is measured to the last kept
     * value rather than the neighbour.
     */
    static float[] mergeSortedCoords(float[] first, float[] second)
    {
        int total = first.length + second.length;
        float[] arr1 = new float[total];
        System.arraycopy(first, 0, arr1, 0, first.length);
        System.arraycopy(second, 0, arr1, first.length, second.length);
        Arrays.sort(arr1);
        // index counts kept values and starts at 1 because arr1[0] is always kept. With both
        // inputs empty, the result is therefore a single 0.0.
        int i = 1;
        int index = 1;
        int lastMarker = 0;
        while (i < total)
        {
            // values within 2 of the last kept value are marked as removed
            for (; i < total && Math.abs(arr1[i] - arr1[lastMarker]) <= 2.0f; ++i)
            {
                arr1[i] = -1.0f;
            }
            if (i < total)
            {
                ++index;
                lastMarker = i;
                ++i;
            }
        }
        float[] result = new float[index];
        int rIndex = 0;
        for (int j = 0; j < total; ++j)
        {
            // -1 marks dropped entries, so this pass assumes real coordinates are greater than -1.
            if (arr1[j] > -1.0f)
            {
                result[rIndex] = arr1[j];
                ++rIndex;
            }
        }
        return result;
    }

    /**
     * offsets[1] is treated as exclusive, so the end cell is looked up at end - 1 unless the range
     * is empty. The count is the difference of child indices within the row plus one, taken before
     * an empty end cell is swapped for its owner. Example: cells at indices 2 and 4 give a count
     * of 3.
     */
    public static int[] getColumnRangeOfOffsets(TableModel table, Document2 Doc2, long[] offsets, boolean mergedOnly)
    {
        long start = offsets[0];
        long end = offsets[1];
        ElementContainer startCell = table.getCell(start, Doc2);
        ElementContainer endCell = table.getCell((end > start) ? (end - 1L) : end, Doc2);
        int colSpan = endCell.getIndex() - startCell.getIndex() + 1;
        if (endCell.isEmpty())
        {
            endCell = endCell.getOwner();
        }
        // Returns {column, count}. With mergedOnly set, the column is the start column of the
        // first cell; otherwise it is the end column of the last cell or of its owner.
        return new int[]
        {
            mergedOnly ? startCell.getRange().getStartColumn() : endCell.getRange().getEndColumn(),
                    colSpan
        };
    }

    /**
     * Returns {row index, children in that row, rows spanned, counted cells}. topLeft chooses
     * whether the reported row is the start row or the end row. bottomRight makes the end row the
     * last row covered by the end cell's range, so a merged cell spanning rows 4-6 extends the end
     * to 6.
     */
    public static int[] getRowRangeOfOffsets(TableModel table, Document2 Doc2, long[] offsets, boolean topLeft, boolean bottomRight)
    {
        long start = offsets[0];
        long end = offsets[offsets.length - 1];
        RowElement startRow = table.getRow(start, Doc2);
        int startRowIdx = startRow.getIndex();
        RowElement rowAtEnd = null;
        int rowIdxAtEnd;
        if (bottomRight)
        {
            rowIdxAtEnd = table.getCell((end > start) ? (end - 1L) : end, Doc2).getRange().getEndRow();
            rowAtEnd = table.getRow(rowIdxAtEnd);
        }
        else
        {
            rowAtEnd = table.getRow((end > start) ? (end - 1L) : end, Doc2);
            rowIdxAtEnd = rowAtEnd.getIndex();
        }
        int[] result = new int[4];
        // For the top row, every non-empty cell counts.
        if (topLeft)
        {
            result[0] = startRowIdx;
            result[1] = startRow.getChildrenCount();
            int cellCount = 0;
            for (int i = 0; i < result[1]; ++i)
            {
                if (!table.getCell(result[0], i).isEmpty())
                {
                    ++cellCount;
                }
            }
            result[3] = cellCount;
        }
        else
        {
            result[0] = rowIdxAtEnd;
            result[1] = rowAtEnd.getChildrenCount();
            int cellCount = 0;
            for (int j = 0; j < result[1]; ++j)
            {
                ElementContainer cell = table.getCell(rowIdxAtEnd, j);
                // For the bottom row, a non-empty cell counts only if it covers a single row. An
                // empty cell counts only when its row is the last row of its owner, so each merged
                // block is counted once, at its bottom edge.
                if (cell.isNotEmpty()) { if (cell.getRange().getRowCount() <= 1) { ++cellCount; } }
                else if (cell.getRange().getEndRow() == cell.getOwner().getRange().getEndRow()) { ++cellCount; }
            }
            result[3] = cellCount;
        }
        // Rows spanned, inclusive: a start at row 2 and an end at row 4 give 3.
        result[2] = rowIdxAtEnd - startRowIdx + 1;
        return result;
    }

    /**
     * Adds totalCells to the first rowCount slots of dest as evenly as possible. Each recursion
     * adds one to every slot until fewer than rowCount remain, and the remainder goes to the
     * leading slots. Example: 7 over 3 adds {3, 2, 2}. rowCount must be positive, and dest must
     * hold at least rowCount slots.
     */
    static int[] distributeEvenly(int[] dest, int totalCells, int rowCount)
    {
        int perRow = totalCells / rowCount;
        int base;
        if (perRow > 0)
        {
            for (base = 0; base < rowCount; ++base)
            {
                ++dest[base];
            }
            return distributeEvenly(dest, totalCells - rowCount, rowCount);
        }
        for (base = 0; base < totalCells; ++base)
        {
            ++dest[base];
        }
        return dest;
    }

    /**
     * Inserts colCount grid columns at startCol and gives every affected row new cells there. It
     * returns, per absolute row, the start offset of the cell at startCol and the end offset of
     * the cell at endCol, stored in slots 2r and 2r+1. Rows without a grid cell keep 0. Per-row
     * styles, attributes and borders come from applyGridEdit and may be null.
     */
    private static long[] insertColumnsAndCells(TableModel table, Document2 Doc2, long[][] offsets, int[] colInfo, boolean[][] existingCells, boolean insertBefore, DocumentEvent undoOp, DocumentEvent undoOp2, TextStyle[] textStyles, AttributeSet2[] attrSets1, AttributeSet2[] attrSets2, BorderStyle[] borders)
    {
        int startRow = table.getStartRow();
        int endRow = table.getEndRow();
        int sheetIndex = table.getSheetID();
        // colInfo[0] is the reference column, and inserting after it starts one column to its
        // right.
        int startCol = insertBefore ? colInfo[0] : (colInfo[0] + 1);
        int colCount = colInfo[1];
        int endCol = startCol + colCount - 1;
        // The new width is copied from a reference column, walking left past columns narrower than
        // 5 until column 0 is reached.
        int refCol = (startCol == table.getEndCol()) ? (startCol - 1) : startCol;
        float colWidth = table.getColumnWidthForGrid(refCol);
        while (colWidth < 5.0f && refCol > 0)
        {
            --refCol;
            colWidth = table.getColumnWidthForGrid(refCol);
        }
        // The sheet-level column insertion is recorded for undo before the grid widths and the end
        // column change.
        Edit colEdit = TableModelOps.insertColumns(Doc2, sheetIndex, startCol, colCount);
        if (Doc2.getUndoFlag())
        {
            Doc2.fireUndoableEditUpdate(colEdit);
        }
        for (int c = startCol; c <= endCol; ++c)
        {
            table.setColumnWidthForGrid(c, colWidth);
        }
        if (Doc2.getUndoFlag())
        {
            // SpanEdit records the old end column, so it has to be fired before setEndCol extends
            // it.
            Doc2.fireUndoableEditUpdate(new SpanEdit(table, table.getEndCol(), table.getEndCol() + colCount, 2));
        }
        table.setEndCol(table.getEndCol() + colCount);
        Host host = TableUtils.getSheetAt(Doc2, sheetIndex).getHost(); // choice: the host of the table's sheet, read as TableStyleModel's constructor reads it (getSheetAt(document, sheetId).getHost())
        // Rows are processed bottom-up so that text inserted for a lower row does not shift the
        // offsets precomputed in offsets for the rows above it.
        for (int r = endRow; r >= startRow; --r)
        {
            RowElement row = table.getRow(r);
            // Flag 0 skips the row entirely. Flag 1 creates the cell objects but inserts no
            // document text or content for them.
            if (existingCells[r][0])
            {
                continue;
            }
            ElementContainer[] newCells = new ElementContainer[colCount];
            // offsets[r][1] holds the child index at which the new cells go, and the same index is
            // used for replace below.
            ElementContainer anchorCell = row.getCellAt((int)offsets[r][1]);
            // New text goes after the owner's content when the anchor is a placeholder, and before
            // the anchor's own content otherwise.
            long cursor = anchorCell.isEmpty() ? anchorCell.getOwner().getEndOffset() : anchorCell.getStartOffset();
            anchorCell.getRange();
            for (int col = startCol; col <= endCol; ++col)
            {
                CellRange range = new CellRange(r, col, r, col);
                ElementContainer newCell = new TableCell(row, range);
                newCells[col - startCol] = newCell;
                if (existingCells[r][1])
                {
                    continue;
                }
                if (Doc2.getUndoFlag())
                {
                    Doc2.fireUndoableEditUpdate(new OffsetEdit(Doc2, cursor, 1L, 0));
                }
                // Each new cell takes one offset, and cursor advances by one, so consecutive new
                // cells sit back to back.
                Doc2.insertOffset(cursor, 1L, true);
                Object cellContent = insertComposeElementWithAttrs(host, Doc2, cursor, attrSets1[r], attrSets2[r]); // choice: the same step as TableModelOps' split-cell passage (insertOffset 1, then insertComposeElementWithAttrs(sheet record, document, offset, aux attrs, para attrs)); Host is a DoorsRecord
                newCell.setValue(cellContent);
                if (textStyles[r] != null)
                {
                    setCellStyle(Doc2, sheetIndex, range.r0(), range.c0(), textStyles[r]);
                }
                if (borders[r] != null)
                {
                    newCell.getHandler().setBorder(borders[r]);
                }
                ++cursor;
            }
            // The new cells are spliced in without removing any, and the batch and undo events
            // passed down from applyGridEdit are passed on here.
            row.replace(Doc2, (int)offsets[r][1], 0, newCells, undoOp, undoOp2);
        }
        TableUtils.updateColumnOffsets(table); // choice: the layout update after grid width changes read as updateColumnOffsets
        long[] result = new long[table.getRowCount() * 2];
        for (int i = startRow; i <= endRow; ++i)
        {
            ElementContainer startCellContainer = table.getCellForGrid(i, startCol);
            // Placeholders are resolved to their owners, so a merged cell reports the offsets of
            // its real content.
            if (startCellContainer != null)
            {
                if (startCellContainer.isEmpty())
                {
                    startCellContainer = startCellContainer.getOwner();
                }
                result[i * 2] = startCellContainer.getStartOffset();
                ElementContainer endCellContainer = table.getCellForGrid(i, endCol);
                if (endCellContainer.isEmpty())
                {
                    endCellContainer = endCellContainer.getOwner();
                }
                result[i * 2 + 1] = endCellContainer.getEndOffset();
            }
        }
        return result;
    }

    /**
     * Inserts delta cells at child index insertAt of the row reached through table.getCell(colIdx,
     * insertAt), copying the shape of that reference cell. It returns the offset pairs produced by
     * insertCellsInRows.
     */
    public static long[] editCellRange(Document2 Doc2, TableModel table, int colIdx, int insertAt, int delta, boolean insertNotDelete)
    {
        long[] result;
        try
        {
            Doc2.writeLock();
            ElementContainer refCell = table.getCell(colIdx, insertAt);
            long startOffset = refCell.getStartOffset();
            CellRange srcRange = refCell.getRange();
            // This builds a single layout entry in the format insertCellsInRows reads: {start row,
            // end row, row count, column count, first child index, last child index, start grid
            // column}. With delta 1, the first and last index are the same, so exactly one cell is
            // inserted.
            int[][] layout = new int[1][7];
            layout[0][0] = srcRange.getStartRow();
            layout[0][1] = srcRange.getEndRow();
            layout[0][2] = srcRange.getRowCount();
            layout[0][3] = srcRange.getColumnCount();
            layout[0][4] = insertAt;
            layout[0][5] = insertAt + delta - 1;
            layout[0][6] = srcRange.getStartColumn();
            // Kind 1 is the batch event shared by every step, and kind 2, created only when undo
            // is on, is the record wrapped in the opening TableOpEdit.
            DocumentEvent batchEditSpecial = createSpecialEvent2(Doc2, startOffset, 1L, 1);
            DocumentEvent undoRecord = null;
            if (Doc2.getUndoFlag())
            {
                undoRecord = createSpecialEvent2(Doc2, startOffset, 1L, 2);
                Doc2.fireUndoableEditUpdate(new TableOpEdit(table, undoRecord, 9, 0));
            }
            // Spans are split at the edges before cells are inserted, and cells outside the range
            // are cut afterwards. The closing TableOpEdit follows those steps and comes before
            // clearCellContent.
            TableModelUtils.splitSpansAtEdges(Doc2, table, layout, batchEditSpecial, undoRecord);
            result = insertCellsInRows(Doc2, table, layout, insertNotDelete, batchEditSpecial, undoRecord);
            cutCellsBetween(Doc2, table, batchEditSpecial, undoRecord, true);
            if (Doc2.getUndoFlag())
            {
                Doc2.fireUndoableEditUpdate(new TableOpEdit(table, batchEditSpecial, 9, 1));
            }
            clearCellContent(Doc2, table, batchEditSpecial);
        }
        finally
        {
            // The lock is released in finally, so a failure in any step still unlocks the
            // document.
            Doc2.writeUnlock();
        }
        return result;
    }

    /**
     * Resolves the reference column for a column insertion and passes {reference column, count} to
     * applyGridEdit. Inserting after increments the column first. Outside the case of inserting
     * before at or beyond the last column, the reference is capped at endCol - 1. Example:
     * selectedCol 2, inserting after, end column 5 gives a reference of 3.
     */
    public static long[] computeColumnOffsets(Document2 Doc2, TableModel table, int selectedCol, int insertCount, boolean insertBefore)
    {
        int actualCol = selectedCol;
        int endCol = table.getEndCol();
        if (!insertBefore)
        {
            ++actualCol;
        }
        if (!insertBefore || actualCol < endCol)
        {
            endCol = (actualCol >= endCol) ? (endCol - 1) : actualCol;
        }
        return applyGridEdit(Doc2, table, new int[]
                {
                    endCol, insertCount
                }, insertBefore);
    }

    /**
     * Drives a column insertion. It captures each row's style, attributes and border from the
     * reference column, then runs insertRowBlock and insertColumnsAndCells under the write lock,
     * wrapped in opening and closing TableOpEdits.
     */
    private static long[] applyGridEdit(Document2 Doc2, TableModel table, int[] colInfo, boolean insertBefore)
    {
        DocumentEvent cellBeginEvent = null;
        ArrayList<Integer> selectionRanges = null;
        if (Doc2.getUndoFlag())
        {
            // Column widths are recorded for undo before any width changes.
            Doc2.fireUndoableEditUpdate(new ColumnWidthEdit(table));
        }
        // Both the cell flags and the row offsets are computed before the lock is taken and before
        // any change, so they describe the table as it was.
        boolean[][] existingCellFlags = TableModelOps.computeCellStartFlags(table, colInfo, insertBefore);
        long[][] offsetPairs = TableModelOps.getRowOffsets(table, colInfo, insertBefore);
        ListHandler listHandler = null;
        // List numbering is tracked only when the document has handler 5.
        if (FUtilities.existHandler(5, Doc2))
        {
            listHandler = (ListHandler)Doc2.getHandler(5);
        }
        long[] result;
        try
        {
            Doc2.writeLock();
            long startOffset = table.getStartOffset();
            // The batch range starts at the later of the table start and the first row's offset. A
            // non-positive span is raised to a size of 1.
            if (offsetPairs[0][0] >= startOffset)
            {
                startOffset = offsetPairs[0][0];
            }
            long endOffset = offsetPairs[offsetPairs.length - 1][0];
            long dataSize = (endOffset > startOffset) ? (endOffset - startOffset) : 1L;
            DocumentEvent batchEditSpecial = createSpecialEvent2(Doc2, startOffset, dataSize, 1);
            if (Doc2.getUndoFlag())
            {
                cellBeginEvent = createSpecialEvent2(Doc2, startOffset, dataSize, 2);
                Doc2.fireUndoableEditUpdate(new TableOpEdit(table, cellBeginEvent, 9, 0));
                if (listHandler != null)
                {
                    selectionRanges = new ArrayList<Integer>();
                    // The same list object is passed to getSelectListArray near the end of the
                    // edit.
                    Doc2.fireUndoableEditUpdate(new ListDataEdit(listHandler, selectionRanges, false));
                }
            }
            int rowCount = table.getRowCount();
            TextStyle[] boldStyles = new TextStyle[rowCount];
            AttributeSet2[] paraAttrsList = new AttributeSet2[rowCount];
            AttributeSet2[] spanAttrsList = new AttributeSet2[rowCount];
            BorderStyle[] borderList = new BorderStyle[rowCount];
            int firstRow = table.getStartRow();
            int lastRow = table.getEndRow();
            // Rows without a grid cell at the reference column keep null entries, which
            // insertColumnsAndCells skips when applying style and border.
            for (int r = firstRow; r <= lastRow; ++r)
            {
                ElementContainer cell = table.getCellForGrid(r, colInfo[0]);
                if (cell == null)
                {
                    continue;
                }
                if (cell.isEmpty())
                {
                    cell = cell.getOwner();
                }
                CellAttrModel cellModel = (CellAttrModel)cell.getHandler();
                boldStyles[r] = cellModel.getOrCreateCellAttr();
                // The copied style is forced to carry an explicit non-indent setting.
                boldStyles[r].hasIndent = true;
                boldStyles[r].indent = false;
                AttributeSet2[] attrPair = getElementAttributes(Doc2, table, (ComposeElement)cell.getContent());
                paraAttrsList[r] = attrPair[0];
                spanAttrsList[r] = attrPair[1];
                CellRange cellRange = cell.getRange();
                // Borders are carried over only from merged cells, so ordinary cells leave
                // borderList null and their new neighbours get no border call.
                if (cellRange.getRowCount() > 1 || cellRange.getColumnCount() > 1)
                {
                    borderList[r] = cell.getHandler().getBorder();
                }
            }
            // insertRowBlock runs before the cells are inserted, using the same events.
            insertRowBlock(Doc2, table, colInfo, insertBefore, batchEditSpecial, cellBeginEvent);
            long[] finalResult = insertColumnsAndCells(table, Doc2, offsetPairs, colInfo, existingCellFlags, insertBefore, batchEditSpecial, cellBeginEvent, boldStyles, paraAttrsList, spanAttrsList, borderList);
            if (Doc2.getUndoFlag())
            {
                Doc2.fireUndoableEditUpdate(new TableOpEdit(table, batchEditSpecial, 9, 1));
            }
            refreshMergeAttributes(Doc2, table); // choice: the step between the TableOpEdit and clearCellContent in TableModelOps' twin passage (fire TableOpEdit 9, refreshMergeAttributes, clearCellContent)
            result = finalResult;
            if (selectionRanges != null)
            {
                BNUtility.getSelectListArray(Doc2, selectionRanges, new long[]
                        {
                            1L, 0L, startOffset, startOffset + dataSize
                        });
            }
            // clearCellContent runs last, still inside the lock, after the closing undo edit and
            // the list update.
            clearCellContent(Doc2, table, batchEditSpecial);
        }
        finally
        {
            Doc2.writeUnlock();
        }
        return result;
    }

    /**
     * Inserts cells described by layout entries (see editCellRange for the field order) and
     * returns, per entry, the offset range its new cells occupy. Entries are processed bottom-up
     * so that edits to later rows leave the offsets of earlier rows unchanged.
     */
    static long[] insertCellsInRows(Document2 Doc2, TableModel table, int[][] layouts, boolean insertNotDelete, DocumentEvent undoOp, DocumentEvent undoOp2)
    {
        long[] rangeArray = new long[layouts.length * 2];
        int lastIdx = layouts.length - 1;
        Host host = TableUtils.getSheetAt(Doc2, table.getSheetID()).getHost(); // choice: the host of the table's sheet, read as TableStyleModel's constructor reads it (getSheetAt(document, sheetId).getHost())
        long cursor = 0L;
        for (int i = 0; i <= lastIdx; ++i)
        {
            int startRow = layouts[i][0];
            int startCol = layouts[i][4];
            int width = layouts[i][5] - startCol + 1;
            ElementContainer anchor = table.getCell(startRow, startCol);
            long cellStart = anchor.getStartOffset();
            // Each range is shifted by the widths of earlier entries, because their insertions
            // push later offsets forward. Example: two entries of width 2 with anchors at 100 and
            // 120 give {100, 102, 122, 124}.
            rangeArray[i * 2] = cellStart + cursor;
            rangeArray[i * 2 + 1] = rangeArray[i * 2] + width;
            cursor += width;
        }
        RowElement lastRow = table.getRow(layouts[lastIdx][0]);
        // The last child index is clamped to the row's last child before its end column is read
        // for adjustFormulaRange.
        int maxCol = lastRow.getChildrenCount() - 1;
        adjustFormulaRange(Doc2, table, layouts[0][0], layouts[lastIdx][0], table.getRow(layouts[0][0]).getCellAt(layouts[0][4]).getRange().getStartColumn(), table.getRow(layouts[lastIdx][0]).getCellAt(layouts[lastIdx][5] > maxCol ? maxCol : layouts[lastIdx][5]).getRange().getEndColumn());
        int sheetId = table.getSheetID();
        for (int i = lastIdx; i >= 0; --i)
        {
            int startRow = layouts[i][0];
            CellRange srcRange = table.getRow(startRow).getCellAt(layouts[i][4]).getRange();
            int endRow = srcRange.getEndRow();
            int rowSpan = srcRange.getRowCount();
            int colSpan = srcRange.getColumnCount();
            int startCol = layouts[i][6];
            int endCol = startCol + colSpan - 1;
            int realCol = layouts[i][4];
            int colCount = layouts[i][5] - realCol + 1;
            int totalColSpan = colCount * colSpan;
            ElementContainer prevCell = table.getCell(startRow, realCol);
            // For a placeholder, the template range, content, border and style column come from
            // the owner of its owner rather than from the placeholder itself.
            CellRange templateRange = prevCell.isEmpty() ? prevCell.getOwner().getOwner().getRange() : srcRange;
            int styleCol = prevCell.isEmpty() ? templateRange.getStartColumn() : startCol;
            TextStyle textStyle = TableUtils.getStyleCopy(Doc2, sheetId, startRow, styleCol);
            // The style is a copy and is shared by every new cell of this entry.
            textStyle.inheritStyle = true;
            textStyle.inheritParagraph = true;
            ComposeElement composeElem = (ComposeElement)(prevCell.isEmpty() ? prevCell.getOwner().getOwner().getContent() : prevCell.getContent());
            AttributeSet2[] attrsArray = getElementAttributes(Doc2, table, composeElem);
            BorderStyle border = (prevCell.isEmpty()) ? prevCell.getOwner().getOwner().getHandler().getBorder() : prevCell.getHandler().getBorder();
            float cellWidth = prevCell.isEmpty() ? prevCell.getPlaceholderWidth() : prevCell.getHandler().getWidth();
            long writeCursor = prevCell.getStartOffset();
            // The sheet is shifted once per inserted cell, and each shift is re-merged when the
            // source spans more than one row or column.
            for (int j = 0; j < colCount; ++j)
            {
                Edit cellInsertEdit = shiftCells(Doc2, sheetId, startRow, startCol, rowSpan, colSpan, insertNotDelete);
                if (Doc2.getUndoFlag())
                {
                    Doc2.fireUndoableEditUpdate(cellInsertEdit);
                }
                if (rowSpan > 1 || colSpan > 1)
                {
                    Edit spanEdit = TableModelOps.mergeCellRange(Doc2, sheetId, startRow, startCol, rowSpan, colSpan);
                    if (Doc2.getUndoFlag())
                    {
                        Doc2.fireUndoableEditUpdate(spanEdit);
                    }
                }
            }
            for (int row = startRow; row <= endRow; ++row)
            {
                RowElement currentRow = table.getRow(row);
                ElementContainer[] newCells = new ElementContainer[colCount];
                // Rows with no grid cell at the start column are skipped.
                if (table.getCellForGrid(row, startCol) == null)
                {
                    continue;
                }
                // Only the first row gets document text: colCount offsets, one compose element per
                // cell. Those cells cover the full row span, and each is offset by idx * colSpan.
                // Example: startCol 3 and colSpan 2 give cells covering 3-4 and 5-6.
                if (row == startRow)
                {
                    if (Doc2.getUndoFlag())
                    {
                        Doc2.fireUndoableEditUpdate(new OffsetEdit(Doc2, writeCursor, colCount, 0));
                    }
                    Doc2.insertOffset(writeCursor, colCount, true);
                    int idx = 0;
                    while (idx < colCount)
                    {
                        int cellColStart = startCol + idx * colSpan;
                        int cellColEnd = endCol + idx * colSpan;
                        CellRange cellRange = new CellRange(startRow, cellColStart, endRow, cellColEnd);
                        ElementContainer tableCell = new TableCell(currentRow, cellRange);
                        newCells[idx] = tableCell;
                        Object contentElem = insertComposeElementWithAttrs(host, Doc2, writeCursor, attrsArray[0], attrsArray[1]); // choice: as above, the compose element of a new cell at the inserted offset
                        tableCell.setValue(contentElem);
                        setCellStyle(Doc2, sheetId, cellRange.getStartRow(), cellRange.getStartColumn(), textStyle);
                        tableCell.getHandler().setWidth(cellWidth);
                        tableCell.getHandler().setBorder(border);
                        ++writeCursor;
                        ++idx;
                    }
                }
                else
                {
                    // Lower rows get single-row cells with a border but no content. realCol is
                    // then re-read from the grid, since this row's child index can differ from the
                    // first row's.
                    int idx = 0;
                    while (idx < colCount)
                    {
                        int cellColStart = startCol + idx * colSpan;
                        int cellColEnd = endCol + idx * colSpan;
                        CellRange range = new CellRange(row, cellColStart, row, cellColEnd);
                        ElementContainer cellCopy = new TableCell(currentRow, range);
                        newCells[idx] = cellCopy;
                        cellCopy.getHandler().setBorder(border);
                        ++idx;
                    }
                    realCol = table.getCellForGrid(row, startCol).getIndex();
                }
                // The new cells are spliced in at realCol without removing any, and the cells
                // after them are shifted right by totalColSpan.
                currentRow.replace(Doc2, realCol, 0, newCells, undoOp, undoOp2);
                int totalCells = currentRow.getChildrenCount();
                int idx = realCol + colCount;
                // Shifted cells keep their own row span in the first row, but are reduced to the
                // current row in the other rows.
                if (row == startRow)
                {
                    while (idx < totalCells)
                    {
                        ElementContainer existing = currentRow.getCellAt(idx);
                        CellRange oldRange = existing.getRange();
                        CellRange newRange = new CellRange(oldRange.getStartRow(), oldRange.getStartColumn() + totalColSpan, oldRange.getEndRow(), oldRange.getEndColumn() + totalColSpan);
                        if (Doc2.getUndoFlag())
                        {
                            // The old range is recorded before setRange replaces it, so undo can
                            // restore it.
                            ContentEdit contentEdit = new ContentEdit(table, existing.getParent().getIndex(), existing.getIndex(), existing.getRange().clone(), 1);
                            Doc2.fireUndoableEditUpdate(contentEdit);
                        }
                        existing.setRange(newRange);
                        ++idx;
                    }
                }
                else
                {
                    while (idx < totalCells)
                    {
                        ElementContainer existing = currentRow.getCellAt(idx);
                        CellRange oldRange = existing.getRange();
                        CellRange newRange = new CellRange(row, oldRange.getStartColumn() + totalColSpan, row, oldRange.getEndColumn() + totalColSpan);
                        if (Doc2.getUndoFlag())
                        {
                            ContentEdit contentEdit = new ContentEdit(table, existing.getParent().getIndex(), existing.getIndex(), existing.getRange().clone(), 1);
                            Doc2.fireUndoableEditUpdate(contentEdit);
                        }
                        existing.setRange(newRange);
                        ++idx;
                    }
                }
                // If the row now ends past the table's end column, the grid is extended. The new
                // last column takes the old last width, and the columns between take the width of
                // the column before the old end.
                int newEndCol = currentRow.getCellAt(currentRow.getChildrenCount() - 1).getRange().getEndColumn();
                int oldEndCol = table.getEndCol();
                if (newEndCol > oldEndCol)
                {
                    if (Doc2.getUndoFlag())
                    {
                        Doc2.fireUndoableEditUpdate(new SpanEdit(table, table.getEndCol(), newEndCol, 2));
                    }
                    table.setEndCol(newEndCol);
                    table.setColumnWidthForGrid(newEndCol, table.getColumnWidthForGrid(oldEndCol));
                    float widthVal = table.getColumnWidthForGrid(oldEndCol - 1);
                    int col = newEndCol - 1;
                    while (col >= oldEndCol)
                    {
                        table.setColumnWidthForGrid(col, widthVal);
                        --col;
                    }
                    TableUtils.updateColumnOffsets(table); // choice: the layout update after grid width changes read as updateColumnOffsets
                }
            }
        }
        return rangeArray;
    }

}
