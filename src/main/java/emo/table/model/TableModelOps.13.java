package emo.table.model;

import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.book.model.CellAttribute;
import emo.book.model.Workbook;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import app.doors.CellRange;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.style.TextStyle;
import emo.table.model.undo.TableOpEdit;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.Vector;

public class TableModelOps {
    public static void updateCellRange(Document2 paramDocument2,
                                       TableModel paramTableModel,
                                       ElementContainer[] paramArrayOfElementContainer,
                                       float paramFloat1,
                                       float paramFloat2)
    {
        int i = paramArrayOfElementContainer.length;
        if (i == 0)
        {
            return;
        }
        // A single cell goes straight to resizeCell and skips every step below.
        if (i == 1)
        {
            resizeCell(paramDocument2, paramTableModel, paramArrayOfElementContainer[0], paramFloat1, paramFloat2);
            return;
        }
        if (!canExpandCells(paramTableModel, paramArrayOfElementContainer, paramFloat1))
        {
            return;
        }
        long startOffset = paramArrayOfElementContainer[0].getStartOffset();
        // The affected span runs from the first cell's start to the last cell's end, so the cells
        // are expected in document order.
        long endOffset = paramArrayOfElementContainer[(i - 1)].getEndOffset();
        // ranges of merged cells touched by the operation, re-checked after the lock is released
        Vector vector = new Vector();
        try
        {
            paramDocument2.writeLock();
            DocumentEvent event = createSpecialEvent2(paramDocument2, startOffset, endOffset - startOffset, 4);
            // Stays null when undo is off, and the helpers below receive it as null.
            DocumentEvent event2 = null;
            if (paramDocument2.getUndoFlag())
            {
                event2 = createSpecialEvent2(paramDocument2, startOffset, endOffset - startOffset, 4);
                paramDocument2.fireUndoableEditUpdate(new TableOpEdit(paramTableModel, event2, 9, 0));
            }
            for (int k = i - 1; k >= 0; k--)
            {
                ElementContainer cell = paramArrayOfElementContainer[k];
                CellRange range = cell.getRange();
                ElementContainer origin = cell.getMergeOwner();
                if (origin != null)
                {
                    CellRange original = origin.getRange();
                    // A row-spanning owner taller than this cell continues below it, so the part
                    // to split starts on the grid row after this cell's end row, in the owner's
                    // last column.
                    if ((origin.isRowSpanning()) && (original.getRowCount() > range.getRowCount()))
                    {
                        ElementContainer verticalOrigin = paramTableModel.getCellForGrid(range.getEndRow() + 1, original.getEndColumn());
                        if ((verticalOrigin != null) && (verticalOrigin.isMainCell())) {
                            // Ranges are cloned here, before the second loop splits any cell, so
                            // the copies keep the merged areas as they were when the operation
                            // started.
                            vector.add(verticalOrigin.getMainCell().getRange().clone());
                        }
                    }
                    else if ((origin != null) && (origin.isMainCell()))
                    {
                        vector.add(origin.getMainCell().getRange().clone());
                    }
                }
            }
            for (int k = i - 1; k >= 0; k--)
            {
                ElementContainer cell = paramArrayOfElementContainer[k];
                CellRange range = cell.getRange();
                ElementContainer origin = cell.getMergeOwner();
                if (origin != null)
                {
                    CellRange original = origin.getRange();
                    if ((origin.isRowSpanning()) && (original.getRowCount() > range.getRowCount()))
                    {
                        int row = range.getEndRow() + 1;
                        ElementContainer verticalOrigin = paramTableModel.getCellForGrid(row, original.getEndColumn());
                        if ((verticalOrigin != null) && (verticalOrigin.isMainCell())) {
                            splitCellAt(paramDocument2, paramTableModel, verticalOrigin, row, event, event2);
                        }
                    }
                    else if ((origin != null) && (origin.isMainCell()))
                    {
                        splitCellAt(paramDocument2, paramTableModel, origin, origin.getParent().getIndex(), event, event2);
                    }
                }
                // Only a positive amount widens through adjustCellWidth; zero and negative amounts
                // both go to splitCellRange.
                if (paramFloat1 > 0.0F) {
                    adjustCellWidth(paramDocument2, paramTableModel, cell, paramFloat1, event, event2);
                } else {
                    splitCellRange(paramDocument2, paramTableModel, cell, paramFloat1, event, event2, paramFloat2);
                }
            }
            cutCellsBetween(paramDocument2, paramTableModel, event, event2, true);
            resetLayout(paramTableModel, paramFloat2);
            TableUtils.applyLayoutScale(paramTableModel, paramFloat2);
            refreshMergeAttributes(paramDocument2, paramTableModel);
            if (paramDocument2.getUndoFlag()) {
                paramDocument2.fireUndoableEditUpdate(new TableOpEdit(paramTableModel, event, 9, 1));
            }
            // Cell content is cleared only when the event collected ranges during the steps above.
            if (event.getRanges() != null) {
                clearCellContent(paramDocument2, paramTableModel, event);
            }
        }
        finally
        {
            // Released even when a step above throws; the exception then propagates and the
            // re-check below does not run.
            paramDocument2.writeUnlock();
        }
        // Runs after the lock is released. Each saved range is looked up again, keeping its own
        // rows but taking its columns from the merge now found at its top-left cell.
        int k = vector.size();
        if (k > 0) {
            for (int m = 0; m < k; m++)
            {
                CellRange range = (CellRange)vector.get(m);
                ElementContainer origin = paramTableModel.getCellForGrid(range.getStartRow(), range.getStartColumn());
                if (origin != null)
                {
                    CellRange mergeRange = origin.getMainCell().getRange();
                    int rowStart = range.getStartRow();
                    int colStart = mergeRange.getStartColumn();
                    int rowEnd = range.getEndRow();
                    int colEnd = mergeRange.getEndColumn();
                    if (isRangeRectangular(paramTableModel, rowStart, colStart, rowEnd, colEnd)) {
                        findSplitBoundary(paramDocument2, paramTableModel, rowStart, colStart, rowEnd, colEnd, false, true);
                    }
                }
            }
        }
    }

    /**
     * Each entry is {row, first cell, last cell}. Rows and cells are visited from last to first,
     * so deleting one cell's text does not move the offsets of cells still to be visited.
     */
    protected static void deleteCellRanges(Document2 paramDocument2, TableModel paramTableModel, int[][] paramArrayOfInt)
    {
        for (int i = paramArrayOfInt.length - 1; i >= 0; i--)
        {
            RowElement row = paramTableModel.getRow(paramArrayOfInt[i][0]);
            int j = paramArrayOfInt[i][1];
            for (int k = paramArrayOfInt[i][2]; k >= j; k--) {
                if (row != null)
                {
                    ElementContainer cell = row.getCellAt(k);
                    if ((cell != null) && (!cell.isEmpty()))
                    {
                        long start = cell.getStartOffset();
                        long end = cell.getEndOffset();
                        if (end > start)
                        {
                            // Tracking is switched off only around the deletion, and switched back
                            // on only if it was on before.
                            boolean bool = paramDocument2.isTrackRevisions();
                            if (bool) {
                        paramDocument2.setTrackRevisions(false);
                    }
                    ((WPDocument)paramDocument2).deleteRange(start, end - start);
                    if (bool) {
                        paramDocument2.setTrackRevisions(true);
                    }
                        }
                    }
                }
            }
        }
    }

    private static void adjustRowWidths(Document2 paramDocument2,
                                        TableModel paramTableModel,
                                        int[][] paramArrayOfInt,
                                        int paramInt,
                                        DocumentEvent paramDocumentEvent1,
                                        DocumentEvent paramDocumentEvent2)
    {
        for (int i = paramArrayOfInt.length - 1; i >= 0; i--) {
            RowElement row = paramTableModel.getRow(paramArrayOfInt[i][0]);
            int j = paramArrayOfInt[i][1];
            for (int k = paramArrayOfInt[i][2]; k >= j; k--)
            {
                ElementContainer cell = row.getCellAt(k);
                if (!cell.isMainCell())
                {
                    float h = cell.getHeight();
                    // Each part needs at least 16. With paramInt 3 the minimum is 48, so a cell of
                    // size 40 widens its last column by 8 and is then treated as 48.
                    float w = paramInt * 16;
                    if (h < w)
                    {
                        int col = cell.getRange().getEndColumn();
                        float colWidth = paramTableModel.getColumnWidthForGrid(col);
                        paramTableModel.setColumnWidthForGrid(col, colWidth + (w - h));
                        h = w;
                    }
                    // The step is computed once and stays fixed. With 48 and 3 parts the first cut
                    // is at 32, and after that the size is read again from the returned cell.
                    float step = h / paramInt;
                    for (int m = 0; m < paramInt - 1; m++)
                    {
                        cell = splitCellAtWidth(paramDocument2, paramTableModel, cell, h - step, paramDocumentEvent1, paramDocumentEvent2);
                        if (cell != null) {
                            h = cell.getHeight();
                        }
                    }
                }
            }
        }
    }

    private static void updateRangeBorders(Document2 paramDocument2,
                                           TableModel paramTableModel,
                                           int[][] paramArrayOfInt,
                                           DocumentEvent paramDocumentEvent1,
                                           DocumentEvent paramDocumentEvent2) {
        if (paramArrayOfInt == null) {
            return;
        }
        int i = paramArrayOfInt.length;
        if (i == 0) {
            return;
        }
        for (int j = 0; j < i; j++)
        {
            // Each entry is {start row, end row, cell index in the start row}. The columns come
            // from that cell's range, and only rectangular areas are moved.
            int k = paramArrayOfInt[j][0];
            int m = paramArrayOfInt[j][1];
            CellRange range = paramTableModel.getCell(paramArrayOfInt[j][0], paramArrayOfInt[j][2]).getRange();
            int n = range.getStartColumn();
            int i1 = range.getEndColumn();
            if (isRangeRectangular(paramTableModel, k, n, m, i1)) {
                moveCellRange(paramDocument2, paramTableModel, k, n, m, i1, false, true, paramDocumentEvent1, paramDocumentEvent2);
            }
        }
    }

    public static void applyRangeChanges(Document2 paramDocument2, long[] paramArrayOfLong)
    {
        TableModel tableModel = TableUtils.getTableForRange(paramDocument2, paramArrayOfLong);
        if (tableModel == null) {
            return;
        }
        int[][] rangeData = buildRowRanges(paramDocument2, tableModel, paramArrayOfLong);
        // With revisions tracked and content type 0 to 5, only the revision marks inside the cells
        // are removed, and the table structure is kept.
        if ((paramDocument2.isTrackRevisions()) && (paramDocument2.getContentType() >= 0) && (paramDocument2.getContentType() <= 5))
        {
            for (int i = rangeData.length - 1; i >= 0; i--)
            {
                RowElement row = tableModel.getRow(rangeData[i][0]);
                int j = rangeData[i][1];
                for (int k = rangeData[i][2]; k >= j; k--) {
                    if (row != null)
                    {
                        ElementContainer cell = row.getCellAt(k);
                        if (cell != null)
                        {
                            long start = cell.getStartOffset();
                            long end = cell.getEndOffset();
                            if (end > start) {
                                ((WPDocument)paramDocument2).getRevisionTracker().remove(start, end - start);
                            }
                        }
                    }
                }
            }
            return;
        }
        // When the ranges name as many rows as the table has children, the whole table is deleted
        // instead of its rows.
        if (rangeData.length == tableModel.getChildrenCount()) {
            deleteSelection(tableModel);
        } else {
            removeRows(paramDocument2, tableModel, rangeData);
        }
    }

    public static void applyRangeChange(Document2 paramDocument2, long[] paramArrayOfLong, boolean paramBoolean)
    {
        TableModel tableModel = TableUtils.getTableForRange(paramDocument2, paramArrayOfLong);
        if (tableModel == null) {
            return;
        }
        int[][] arrayOfInt = getRowRangeOfOffsets(tableModel, paramDocument2, paramArrayOfLong, paramBoolean, false);
        removeRowRanges(paramDocument2, tableModel, arrayOfInt, paramBoolean);
    }

    private static void swapEntries(int[][][] rangeSets, int indexA, int indexB)
    {
        int[][] temp = rangeSets[indexA];
        rangeSets[indexA] = rangeSets[indexB];
        rangeSets[indexB] = temp;
    }

    /**
     * True when the values are 1 or more apart, and also for NaN. For example, 2.0 and 2.9 count
     * as equal, while 2.0 and 3.0 differ.
     */
    private static boolean differs(float valueA, float valueB)
    {
        return !(Math.abs(valueB - valueA) < 1.0F);
    }

    /**
     * The first entry is the reference row. Each later row whose last cell ends past columnEnd
     * must have a cell ending exactly at columnEnd; rows ending at or before it pass.
     */
    private static boolean isColumnAligned2(TableModel tableModel, int[][] rowRanges, ElementContainer cell)
    {
        int columnEnd = cell.getRange().getEndColumn();
        int rowCount = rowRanges.length;
        for (int rowIndex = 1; rowIndex < rowCount; rowIndex++) {
            RowElement row = tableModel.getRow(rowRanges[rowIndex][0]);
            ElementContainer lastCell = row.getCellAt(row.getChildrenCount() - 1);
            if (columnEnd < lastCell.getRange().getEndColumn()) {
                ElementContainer cellAtColumn = tableModel.getCellForGrid(rowRanges[rowIndex][0], columnEnd);
                if (cellAtColumn == null) {
                    return false;
                }
                if (cellAtColumn.getRange().getEndColumn() != columnEnd) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Source rows fill the first entries and target rows follow from their row 0. With 3 source
     * and 2 target rows, entries 3 and 4 are target rows 0 and 1.
     */
    private static CellAttribute[] collectSheetRows(Document2 sourceDocument, TableModel sourceModel, TableModel targetModel)
    {
        int sourceRowCount = sourceModel.getRowCount();
        int totalRows = sourceRowCount + targetModel.getRowCount();
        CellAttribute[] rowAttributes = new CellAttribute[totalRows];
        Workbook sourceWorkbook = TableUtils.getWorkSheet(sourceDocument, sourceModel.getSheetID());
        Workbook targetWorkbook = TableUtils.getWorkSheet(sourceDocument, targetModel.getSheetID());
        for (int i = 0; i < totalRows; i++) {
            CellAttribute attr = null;
            if (i < sourceRowCount) {
                attr = sourceWorkbook.getCellAttr(i, -1);
            } else {
                attr = targetWorkbook.getCellAttr(i - sourceRowCount, -1);
            }
            rowAttributes[i] = attr;
        }
        return rowAttributes;
    }

    /**
     * One flag per cell, by its index in the row. With selectMain, main cells are flagged.
     * Otherwise the flagged cells are main cells whose end row differs from their main cell's end
     * row, and other cells spanning more than one row.
     */
    private static boolean[] getRowFlags(TableModel tableModel, int rowIndex, boolean selectMain)
    {
        RowElement row = tableModel.getRow(rowIndex);
        int cellCount = row.getChildrenCount();
        boolean[] flags = new boolean[cellCount];
        for (int i = 0; i < cellCount; i++)
        {
            ElementContainer cell = row.getCellAt(i);
            if (selectMain) {
                if (cell.isMainCell()) {
                    flags[i] = true;
                }
            } else if (cell.isMainCell()) {
                ElementContainer mainCell = cell.getMainCell();
                if (cell.getRange().getEndRow() != mainCell.getRange().getEndRow()) {
                    flags[i] = true;
                }
            } else if (cell.getRange().getRowCount() > 1) {
                flags[i] = true;
            }
        }
        return flags;
    }

    private static int[][] collectMergeSpans(TableModel tableModel, int[][] rowRanges)
    {
        int rowCount = rowRanges.length;
        ArrayList spans = new ArrayList();
        for (int i = 0; i < rowCount; i++) {
            // Starts one cell before the range's first cell when there is one, and stops before
            // the cell in slot 2.
            int startCell = rowRanges[i][1] > 0 ? rowRanges[i][1] - 1 : rowRanges[i][1];
            for (int j = startCell; j < rowRanges[i][2]; j++) {
                ElementContainer cell = tableModel.getCell(rowRanges[i][0], j);
                CellRange range = cell.getRange();
                if ((cell.isRowSpanning()) && (range.getRowCount() > 1)) {
                    spans.add(new int[] { range.getStartRow(), range.getEndRow(), cell.getIndex() });
                }
            }
        }
        int spanCount = spans.size();
        if (spanCount > 0) {
            int[][] spanArray = new int[spanCount][3];
            for (int k = 0; k < spanCount; k++) {
                spanArray[k] = ((int[])spans.get(k));
            }
            return spanArray;
        }
        // Returns null, not an empty array, when no span is found.
        return null;
    }

    public static int[][] mapOffsetsToRows(Document2 paramDocument2, TableModel paramTableModel, long[] paramArrayOfLong)
    {
        // Offsets come in start and end pairs; an odd last value is ignored.
        int i = paramArrayOfLong.length / 2;
        int[][] arrayOfInt = new int[i][3];
        for (int j = 0; j < i; j++)
        {
            int k = paramTableModel.getElemIndex(paramDocument2, paramArrayOfLong[(j * 2)]);
            RowElement localRowElement = paramTableModel.getRow(k);
            int m = localRowElement.getChildrenCount();
            int n = localRowElement.getElemIndex(paramDocument2, paramArrayOfLong[(j * 2)]);
            // an empty selection uses its start offset, otherwise the last offset inside it
            long l = paramArrayOfLong[(j * 2)];
            if (paramArrayOfLong[(j * 2 + 1)] > paramArrayOfLong[(j * 2)]) {
                l = paramArrayOfLong[(j * 2 + 1)] - 1L;
            }
            int i1 = localRowElement.getElemIndex(paramDocument2, l);
            arrayOfInt[j][0] = k;
            arrayOfInt[j][1] = n;
            // The end index stays on the last child only when the range starts there; otherwise it
            // is capped at m - 2. With 5 children, a start in cell 1 and an end in cell 4 give
            // {row, 1, 3}.
            arrayOfInt[j][2] = (n == m - 1 ? m - 1 : Math.min(i1, m - 2));
        }
        return arrayOfInt;
    }

    private static long[][] getRowOffsets(TableModel tableModel, int[] rowSelection, boolean flag) {
        int columnIndex = flag ? rowSelection[0] : rowSelection[0] + 1;
        int startRow = tableModel.getStartRow();
        int endRow = tableModel.getEndRow();
        int rowCount = tableModel.getRowCount();
        // The array is sized by row count but indexed by absolute row number, so startRow to
        // endRow must lie below rowCount. Rows outside that span and rows with no cell stay {0,
        // 0}.
        long[][] offsets = new long[rowCount][2];
        for (int rowIndex = startRow; rowIndex <= endRow; rowIndex++) {
            ElementContainer cell = tableModel.getCellForGrid(rowIndex, columnIndex);
            if (cell == null) {
                offsets[rowIndex][0] = 0L;
                offsets[rowIndex][1] = 0L;
            } else {
                offsets[rowIndex][0] = cell.getStartOffset();
                // The second slot holds the cell's index in its row, not an end offset.
                offsets[rowIndex][1] = cell.getIndex();
            }
        }
        return offsets;
    }

    // Joins ranges of the same row; the second array holds the ranges that were joined across a gap.
    private static int[][][] splitOverlappingRanges(int[][] paramArrayOfInt)
    {
        int[][] arrayOfInt1 = null;
        int i = paramArrayOfInt.length;
        int[][] arrayOfInt2 = new int[i][3];
        boolean bool = false;
        int lastIndex = i - 1;
        // Entries for the same row must be adjacent to be joined, so the input is expected sorted
        // by row. The input is reordered in place: each absorbed entry is moved toward the end and
        // dropped from the count.
        for (int k = i - 1; k > 0; k--)
        {
            if (paramArrayOfInt[k][0] == paramArrayOfInt[(k - 1)][0])
            {
                int m = paramArrayOfInt[(k - 1)][1];
                int n = paramArrayOfInt[k][1];
                int i1 = paramArrayOfInt[(k - 1)][2];
                int i2 = paramArrayOfInt[k][2];
                paramArrayOfInt[(k - 1)][1] = Math.min(paramArrayOfInt[k][1], paramArrayOfInt[(k - 1)][1]);
                paramArrayOfInt[(k - 1)][2] = Math.max(paramArrayOfInt[k][2], paramArrayOfInt[(k - 1)][2]);
                for (int j = k; j < lastIndex; j++) {
                    swapRows(paramArrayOfInt, j, j + 1);
                }
                i--;
                // Ranges that touch, or where one contains the other, are joined without being
                // recorded.
                if ((Math.abs(i1 - n) == 1) || (Math.abs(m - i2) == 1) || (
                        (m <= n) &&
                                (i1 >= i2)) || (
                        (m >= n) &&
                                (i1 <= i2))) {
                } else {
                    arrayOfInt2[k] = paramArrayOfInt[k];
                    bool = true;
                }
            }
        }
        arrayOfInt1 = new int[i][3];
        System.arraycopy(paramArrayOfInt, 0, arrayOfInt1, 0, i);
        if (bool) {
            return new int[][][] { arrayOfInt1, arrayOfInt2 };
        }
        // The result holds one array when no gap join happened and two otherwise. The second array
        // keeps the original length, with untouched slots left as {0, 0, 0}.
        return new int[][][] { arrayOfInt1 };
    }

    /**
     * Returns the smallest merge-owner height among grid cells in the range's first column over
     * all its rows; a one-row range gives its own owner's height. The cell must have a merge
     * owner.
     */
    private static float getMinRowHeight(TableModel paramTableModel, ElementContainer paramElementContainer)
    {
        CellRange localCellRange = paramElementContainer.getRange();
        int i = localCellRange.getStartRow();
        int j = localCellRange.getEndRow();
        float height = paramElementContainer.getMergeOwner().getHeight();
        if (j > i)
        {
            int k = localCellRange.getStartColumn();
            for (int m = i + 1; m <= j; m++)
            {
                ElementContainer localElementContainer = paramTableModel.getCellForGrid(m, k);
                if (localElementContainer != null) {
                    height = Math.min(localElementContainer.getMergeOwner().getHeight(), height);
                }
            }
        }
        return height;
    }

    // Inserts a paragraph mark at the table start, or right before it when the table does not
    // begin its parent and is not preceded by another table or a default-formatted paragraph.
    private static long insertParagraphBreak(Document2 paramDocument2, TableModel paramTableModel)
    {
        long offset = paramTableModel.getStartOffset();
        TableModel parentElement = (TableModel)paramTableModel.getParent();
        long parentStart = -1L;
        if (parentElement == null) {
            parentStart = WpTextUtils.findStartElement(paramDocument2, offset).getStartOffset(paramDocument2);
        } else {
            parentStart = ((ComposeElement)parentElement.getCell(offset, paramDocument2).getElement()).getStartOffset(paramDocument2);
        }
        boolean parentBoundary = offset == parentStart;
        long previousOffset = offset - 1L;
        TableModel previousTable = TableUtils.getTableContaining(previousOffset, paramDocument2);
        // Any start not preceded by a table counts as a boundary. So a prefix mark is written only
        // after another table that does not end where this one starts and whose paragraph there is
        // not default-formatted.
        if ((previousTable == null) && (paramTableModel != null)) {
            parentBoundary = true;
        }
        boolean previousBoundary = (!parentBoundary) && (previousTable != null) && (previousTable.getEndOffset() == paramTableModel.getStartOffset());
        boolean previousDefaultFormat = (!(parentBoundary)) && (isDefaultTableAttr(paramDocument2, (TextRangeElement)paramDocument2.getParagraph(previousOffset), null));
        boolean insertPrefix = !((parentBoundary) || (previousBoundary) || (previousDefaultFormat));
        String paragraphBreak = String.valueOf('\n');
        SimpleAttributeSet attributes = new SimpleAttributeSet(new short[] { -9, 0, 0 });
        if ((paramTableModel.getParent() == null) && (!(insertPrefix)))
        {
            paramDocument2.insertString(offset, paragraphBreak, null, null, 1);
            ((WPDocument)paramDocument2).insertAttributes(offset, 1L, attributes);
            return offset;
        }
        // Both paths return the table's original start: with a prefix, the mark goes at offset - 1
        // and offset - 1 + 1 is returned.
        long insertOffset = (insertPrefix) ? previousOffset : offset;
        paramDocument2.insertString(insertOffset, paragraphBreak, null);
        ((WPDocument)paramDocument2).insertAttributes(insertPrefix ? insertOffset + 1L : insertOffset, 1L, attributes);
        return (insertPrefix) ? insertOffset + 1L : insertOffset;
    }

    public static TextStyle createCellFormat(Document2 paramDocument2, int paramInt)
    {
        TextStyle localTextStyle = new TextStyle();
        localTextStyle.flagSteady = false;
        localTextStyle.flagFixed = false;
        localTextStyle.flagUsed = false;
        localTextStyle.flagGreyed = false;
        return localTextStyle;
    }

    /**
     * Returns the first merge range, in list order, that contains the cell. Returns null when the
     * cell has no style, its indent flag is off, or no range covers it.
     */
    protected static CellRange getMergedCellRange(Document2 document, int sheetId, int row, int col) {
        Workbook sheet = TableUtils.getWorkSheet(document, sheetId);
        TextStyle cellStyle = TableUtils.getLibStyle(document, sheetId, row, col);
        if (cellStyle == null) {
            return null;
        }
        boolean hasMergeFlag = cellStyle.indent;
        if (!hasMergeFlag) {
            return null;
        }
        Vector mergeRanges = sheet.getMergeRanges();
        if (mergeRanges != null) {
            int mergeRangeCount = mergeRanges.size();
            for (int i = 0; i < mergeRangeCount; i++) {
                CellRange mergeRange = (CellRange) mergeRanges.get(i);
                if (mergeRange != null && mergeRange.contains(row, col)) {
                    return mergeRange;
                }
            }
        }
        // the cell is flagged as merged but no merge range covers it: clear the flag
        if (cellStyle.indent) {
            // The flag is cleared on the style from getCellStyle and written back, with hasIndent
            // set alongside it.
            TextStyle mutableStyle = TableUtils.getCellStyle(document, sheetId, row, col);
            mutableStyle.hasIndent = true;
            mutableStyle.indent = false;
            setCellStyle(document, sheetId, row, col, mutableStyle);
        }
        return null;
    }
}
