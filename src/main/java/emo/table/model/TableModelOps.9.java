package emo.table.model;

import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.ss1.attr.ShapeContentWriter;
import app.doors.CellRange;
import app.doors.Host;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextRangeElement;
import emo.table.model.undo.TableOpEdit;
import emo.table.model.undo.TableStateEdit;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.AuxSheetUtil;

import java.util.ArrayList;

public class TableModelOps
{
    public static long[] trimSelectionRange(Document2 doc, long[] cellRange, boolean isRowSplit)
    {
        TableModel tscModel = TableUtils.getTableForRange(doc, cellRange);
        if (tscModel == null)
        {
            // Without an enclosing table the range is returned unchanged.
            return cellRange;
        }
        int[] grids = getColumnRangeOfOffsets(tscModel, doc, cellRange, isRowSplit);
        RowElement spanCellElem = tscModel.getRow(cellRange[0], doc);
        ElementContainer lastCellElem = spanCellElem.getCell(spanCellElem.getChildrenCount() - 1);
        int maxGrid = lastCellElem.getRange().getEndColumn();
        // Clamp the start grid against the end column of the first row's last cell. For example,
        // with maxGrid 5 and a start of 7, a row split gets 5 and any other split gets 4.
        grids[0] = isRowSplit && grids[0] >= maxGrid ? maxGrid : (grids[0] >= maxGrid ? maxGrid - 1 : grids[0]);
        // The end grid is capped at maxGrid. For example, 9 becomes 5 when maxGrid is 5.
        grids[1] = grids[1] >= maxGrid + 1 ? maxGrid : grids[1];
        long[] trimedOffsets = columnsToOffsets(doc, tscModel, grids, isRowSplit);
        return trimedOffsets;
    }


    public static long[] splitCells(Document2 doc, long[] offsets, boolean one,
                                     int split_number, int column_number)
    {
        ListHandler listHandler = null;
        if (FUtilities.existHandler(5, doc))
        {
            listHandler = (ListHandler) doc.getHandler(5);
        }
        ArrayList<Integer> bnIndexs = new ArrayList<Integer>();
        TableModel tableModel = null;
        // The write lock and the list update lock are released in the finally block. Every early
        // return below still unlocks and refreshes list numbering.
        try
        {
            doc.writeLock();
            long offset = offsets[0];
            tableModel = TableUtils.getTableForRange(doc, offsets);
            if (tableModel == null)
            {
                return offsets;
            }
            if (listHandler != null)
            {
                // List numbering is captured over the whole table before the change (true) and
                // again after it in the finally block (false). The indices from both passes are
                // joined for updateBNSequence.
                long[] ranges = new long[]{tableModel.getStartOffset(), tableModel.getEndOffset()};
                ArrayList<Integer> addSel = BNUtility.getSelectListArray(doc,
                        ranges[0], ranges[1], null);
                BNUtility.addListUpdateEdit(doc, listHandler, ranges,
                        addSel, true, true);
                if (addSel != null)
                {
                    for (int i = 0, len = addSel.size(); i < len; i++)
                    {
                        bnIndexs.add(addSel.get(i));
                    }
                }
                listHandler.updateLock();
            }
            int rowIndex = 0;
            int[][] rowIndexs = null;
            long[] offsetArray = null;
            int[][] spanCellIndex = null;
            if (doc.getUndoFlag())
            {
                // The state edit is fired before any structural change, so undo can restore the
                // table's prior state.
                doc.fireUndoableEditUpdate(new TableStateEdit(tableModel));
            }
            ElementContainer cellElem = tableModel.getCell(offset, doc);
            rowIndex = cellElem.getParent().getIndex();
            // Offsets come in start/end pairs, one pair per selected range.
            int cellNumber = offsets.length / 2;
            int[] cellElemIndex = new int[cellNumber];
            for (int x = 0; x < cellNumber; x++)
            {
                cellElemIndex[x] = tableModel.getCell(offset, doc).getIndex();
            }
            // Span from the first range start to the last range end. It is forced to at least 1 so
            // an empty selection still snapshots one position.
            long tableLength = offsets[offsets.length - 1] - offset;
            tableLength = tableLength >= 1 ? tableLength : 1;
            // This snapshot is taken before any split. The split helpers receive it, and it goes
            // into the closing TableOpEdit.
            ShapeContentWriter beforeWriter = snapshotCells(doc, offset, tableLength, 4);
            boolean singleCellSelected = isSingleCellRange(doc, tableModel, offsets);
            if (!one && !singleCellSelected)
            {
                ShapeContentWriter afterWriter = null;
                if (doc.getUndoFlag())
                {
                    afterWriter = snapshotCells(doc, offset, tableLength, 4);
                    doc.fireUndoableEditUpdate(new TableOpEdit(tableModel, afterWriter, 9, 0));
                }
               rowIndexs = mapOffsetsToRows(doc, tableModel, offsets);
               isFullRowCoverage(tableModel, rowIndexs);
                // One selected row being split into several rows.
                if (rowIndexs.length == 1 && split_number > 1)
                {
                    RowElement rowElement = tableModel.getRow(rowIndexs[0][0]);
                    ElementContainer startCell = rowElement.getCell(rowIndexs[0][1]);
                    ElementContainer endCell = rowElement.getCell(rowIndexs[0][2]);
                    CellRange range = startCell.getRange();
                    // A start cell that spans rows is first broken into one cell per grid row.
                    if(range.getRowCount()>1){
                        int startRow = 0;
                        int endRow = 0;
                        int startColumn = 0;
                        int endColumn = 0;
                        startRow = range.getStartRow();
                        startColumn = range.getStartColumn();
                        endRow = range.getEndRow();
                        endColumn = endCell.getRange().getEndColumn();
                        int newRowCount = range.getRowCount();
                        rowIndexs = new int[newRowCount][3];
                        // Bottom-up, each call detaches the span's lowest remaining row, so the
                        // rows above are still reached through the same start column.
                        for(int row = endRow; row > startRow; row--){
                            ElementContainer cell = tableModel.getCellForGrid(row, startColumn);
                            splitCellAt(doc, tableModel, cell, row, beforeWriter, afterWriter);
                        }
                        // Rebuild rowIndexs with one entry per grid row of the former span: the
                        // row, the cell at startColumn, and the cell at the end cell's last
                        // column.
                        for(int row = startRow; row <= endRow; row++){
                            int startColIndex = tableModel.getCellForGrid(row, startColumn).getIndex();
                            int endColIndex = tableModel.getCellForGrid(row, endColumn).getIndex();
                            rowIndexs[row-startRow][0] = row;
                            rowIndexs[row-startRow][1] = startColIndex;
                            rowIndexs[row-startRow][2] = endColIndex;
                        }
                    }else{
                        rowIndexs = splitRowIntoRows(doc, tableModel, rowIndexs, split_number,
                                beforeWriter, afterWriter);
                    }
                }
                spanCellIndex = countCellsPerRow(tableModel, rowIndexs);
                adjustRowWidths(doc, tableModel, rowIndexs, column_number, beforeWriter, afterWriter);
            }
            else
            {
                // with a single cell selected the current cell is split, otherwise the spanning cell
                ElementContainer selectedCellElem = cellElem;
                if (!singleCellSelected)
                {
                    selectedCellElem = findSpanCell(doc, tableModel, offsets);
                }
                if (selectedCellElem != null)
                {
                    ShapeContentWriter afterWriter = null;
                    if (doc.getUndoFlag())
                    {
                        afterWriter = snapshotCells(doc, offset, tableLength, 4);
                        doc.fireUndoableEditUpdate(new TableOpEdit(tableModel, afterWriter, 9, 0));
                    }
                    CellRange spanRange = selectedCellElem.getRange();
                    rowIndexs = new int[1][3];
                    rowIndexs[0][0] = selectedCellElem.getParent().getIndex();
                    rowIndexs[0][1] = selectedCellElem.getIndex();
                    rowIndexs[0][2] = selectedCellElem.getIndex();
                    int startRow = 0;
                    int endRow = 0;
                    int startColumn = 0;
                    int endColumn = 0;
                    int gridNum = 0;
                    int[][] spanRowIndexs;
                    if (split_number > 1)
                    {
                        int rowCount = spanRange.getRowCount();
                        if (rowCount > 1)
                        {
                            startRow = spanRange.getStartRow();
                            startColumn = spanRange.getStartColumn();
                            endRow = spanRange.getEndRow();
                            endColumn = spanRange.getEndColumn();
                            // A span that does not divide evenly (for example 5 rows into 2) is
                            // broken into single rows, and so is one whose row count equals
                            // split_number. Only an even multiple uses the grouped split below.
                            if(rowCount%split_number!=0 || (rowCount==split_number)){
                                for(int row = endRow; row > startRow; row--){
                                    ElementContainer cell = tableModel.getCellForGrid(row, startColumn);
                                    splitCellAt(doc, tableModel, cell, row, beforeWriter, afterWriter);
                                }
                                spanRowIndexs = new int[rowCount][3];
                                for(int row = startRow; row <= endRow; row++){
                                    int startColIndex = tableModel.getCellForGrid(row, startColumn).getIndex();
                                    int endColIndex = tableModel.getCellForGrid(row, endColumn).getIndex();
                                    spanRowIndexs[row-startRow][0] = row;
                                    spanRowIndexs[row-startRow][1] = startColIndex;
                                    spanRowIndexs[row-startRow][2] = endColIndex;
                                }
                            }else{
                                gridNum = rowCount/split_number;
                                // split off groups of gridNum rows, starting from the bottom
                                for(int row = endRow; row > (gridNum+startRow); ){
                                    row = row - gridNum;
                                    ElementContainer cell = tableModel.getCellForGrid(row + 1, startColumn);
                                    splitCellAt(doc, tableModel, cell, row + 1, beforeWriter, afterWriter);
                                }
                                spanRowIndexs = new int[split_number][3];
                                // One entry per group, starting at each group's first row, so the
                                // entries land on rows startRow, startRow+gridNum, and so on.
                                for(int row = startRow, i=0; row <= endRow && i<split_number; row=row+gridNum,i++){
                                    int startColIndex = tableModel.getCellForGrid(row, startColumn).getIndex();
                                    int endColIndex = tableModel.getCellForGrid(row, endColumn).getIndex();
                                    spanRowIndexs[i][0] = row;
                                    spanRowIndexs[i][1] = startColIndex;
                                    spanRowIndexs[i][2] = endColIndex;
                                }
                            }
                        }
                        else
                        {
                            spanRowIndexs = splitRowIntoRows(doc, tableModel, rowIndexs, split_number,
                                    beforeWriter, afterWriter);
                        }
                    }
                    else
                    {
                        spanRowIndexs = rowIndexs;
                    }
                    adjustRowWidths(doc, tableModel, spanRowIndexs, column_number, beforeWriter, afterWriter);
                    rowIndexs = spanRowIndexs;
                }
                else
                {
                    return offsets;
                }
            }
            TableUtils.refreshTables(tableModel);
            refreshMergeAttributes(doc, tableModel);
            ElementContainer[][] cells = null;
            if (one)
            {
                // With `one`, only the current row is used: column_number cells starting at the
                // first selected cell.
                cells = new ElementContainer[1][column_number];
                for (int i = 0; i < column_number; i++)
                {
                    cells[0][i] = tableModel.getCell(rowIndex, cellElemIndex[0] + i);
                }
            }
            else
            {
                cells = new ElementContainer[offsets.length / 2][column_number];
                for (int i = 0; i < cells.length; i++)
                {
                    for (int j = 0; j < cells[0].length; j++)
                    {
                        cells[i][j] = tableModel.getCell(rowIndex + i, cellElemIndex[i] + j);
                    }
                }
            }
            splitCellElements(doc, tableModel, cells, column_number);
            if (!one && !singleCellSelected)
            {
                offsetArray = new long[rowIndexs.length * 2];
                ElementContainer c = null;
                for (int i = 0; i < rowIndexs.length; i++)
                {
                    c = tableModel.getCell(rowIndexs[i][0], rowIndexs[i][1]);
                    offsetArray[i * 2] = c.getStartOffset();
                    int curRowCellCount = (tableModel.getRow(rowIndexs[i][0])).getChildrenCount();
                    // Index of the last cell produced in this row. It is clamped below to the
                    // row's final cell so the lookup stays in range.
                    int index = rowIndexs[i][1] + spanCellIndex[i][0] * column_number - 1
                            - spanCellIndex[i][1];
                    index = index >= curRowCellCount ? curRowCellCount - 1 : index;
                    c = tableModel.getCell(rowIndexs[i][0], index);
                    // For a spanned cell the start offset is used as the range end, not its end
                    // offset.
                    if (c.isSpanned())
                    {
                        offsetArray[i * 2 + 1] = c.getStartOffset();
                    }
                    else
                    {
                        offsetArray[i * 2 + 1] = c.getEndOffset();
                    }
                }
            }
            else
            {
                offsetArray = new long[rowIndexs.length * 2];
                ElementContainer c = null;
                for (int i = 0; i < rowIndexs.length; i++)
                {
                    c = tableModel.getCell(rowIndexs[i][0], rowIndexs[i][1]);
                    // Spanned cells are replaced by their span owner, so both ends of the range
                    // lie in a cell that owns content.
                    c = c.isSpanned() ? c.getSpanOwner() : c;
                    offsetArray[i * 2] = c.getStartOffset();
                    c = tableModel.getCell(rowIndexs[i][0], rowIndexs[i][1] + column_number - 1);
                    c = c.isSpanned() ? c.getSpanOwner() : c;
                    offsetArray[i * 2 + 1] = c.getEndOffset();
                }
            }
            // The closing undo edit is registered before the cell content is cleared.
            if (doc.getUndoFlag())
            {
                doc.fireUndoableEditUpdate(new TableOpEdit(tableModel, beforeWriter, 9, 1));
            }
            clearCellContent(doc, tableModel, beforeWriter);
            return offsetArray;
        }
        finally
        {

            if (listHandler != null)
            {
                listHandler.updateUnlock();
                if (tableModel != null)
                {
                    long[] ranges = new long[]{tableModel.getStartOffset(), tableModel.getEndOffset()};
                    ArrayList<Integer> addSel = BNUtility.getSelectListArray(doc,
                            ranges[0], ranges[1], null);
                    BNUtility.addListUpdateEdit(doc, listHandler, ranges,
                            addSel, false, true);
                    if (addSel != null)
                    {
                        for (int i = 0, len = addSel.size(); i < len; i++)
                        {
                            bnIndexs.add(addSel.get(i));
                        }
                    }
                    listHandler.updateBNSequence(bnIndexs, false, ranges, true);
                }
            }
            doc.writeUnlock();
        }
    }


    public static long[] splitCellsWithRowHeights(Document2 doc, long[] cellRange, boolean oneRangeSpanRow,
                                                   int split_number, int column_number, float[] heights)
    {
        // Row heights are preset only for a single spanning range split into at least as many rows
        // as there are ranges. The split itself always runs.
        if (oneRangeSpanRow && split_number > 1 && split_number >= (cellRange.length / 2))
        {
            int allNewRows = heights.length;
            TableModel tableModel = TableUtils.getTableForRange(doc, cellRange);
            if (tableModel == null)
            {
                return cellRange;
            }
            RowElement row = tableModel.getRow(cellRange[0], doc);
            int rowIndex = row.getIndex();
            // Heights are written when several ranges are given or the row already has a nonzero
            // height. Rows rowIndex through rowIndex + heights.length - 1 must exist.
            if (cellRange.length != 2 || row.getStyle().getHeight() != 0)
            {
                for (int i = 0; i < allNewRows; i++)
                {
                    int gridRow = rowIndex + i;
                    // Rows whose style state is 1 keep their height.
                    if (tableModel.getRow(gridRow).getStyle().getState() != 1)
                    {
                        tableModel.setRowHeightForGrid(gridRow, heights[i]);
                    }
                }
            }
        }
        return splitCells(doc, cellRange, oneRangeSpanRow, split_number, column_number);
    }


    /**
     * Returns {paragraph attributes, input attributes}. Both stay null for a null element or an
     * unresolved enclosing cell.
     */
    protected static AttributeSet2[] getElementAttributes(Document2 doc, Host host,
                                                           ComposeElement elem)
    {
        AttributeSet2[] attrSets =
                new AttributeSet2[]{null, null};
        if (elem == null)
        {
            return attrSets;
        }
        int startRow = elem.getStartParaRow(doc);
        TextRangeElement textElem;
        // follow nested tables up to the paragraph of the outermost one
        while (true)
        {
            textElem = (TextRangeElement) AuxSheetUtil.getParaElement(host, startRow, 0);
            TableModel tbm = TableUtils.findTableOf(textElem, doc);
            if (tbm == null)
            {
                break;
            }
            int sId = tbm.getSheetID();
            ComposeElement cellElem = (ComposeElement) TableUtils
                    .getSheetElement(TableUtils.getWorkSheet(doc, sId), tbm.getStartRow(), tbm.getStartCol());
            if (cellElem == null)
            {
                return attrSets;
            }
            startRow = cellElem.getStartParaRow(doc);
            host = TableUtils.getTableStyle(sId, doc);
        }
        attrSets[0] = textElem.getAttributes();
        STWord word = ContentTypeUtil.getInstance().getEWord(doc);
        // Falls back to the default word when the document has none. The input attributes stay
        // null if neither exists.
        word = word != null ? word : ContentTypeUtil.getDefault();
        if (word != null)
            attrSets[1] = word.getInputAttrManager().getAttrsFor(textElem.getStartPos());
        else
            attrSets[1] = null;
        return attrSets;
    }


    private static AttributeSet2[] getElementAttributes(Document2 doc, TableModel tbm,
                                                         ComposeElement elem)
    {
        return getElementAttributes(doc, TableUtils.getTableStyle(tbm.getSheetID(), doc), elem);
    }


    /**
     * For each row, fills two vertical-line positions per cell, left then right, taken from the
     * cell's grid columns. For example, a cell over columns 1-2 gets vLineOffsets[1] and
     * vLineOffsets[3]. vLineOffsets must cover the largest end column plus one.
     */
    private static float[][] computeCellBounds(Document2 doc, TableModel dest,
                                                float[] vLineOffsets, int[][] rowIndexs)
    {
        int rowCount = rowIndexs.length;
        float[][] rowVLineIndexs = new float[rowCount][];
        for (int i = 0; i < rowCount; i++)
        {
            int gridRow = rowIndexs[i][0];
            RowElement rowE = dest.getRow(gridRow);
            // These are cell indices within the row, used with getCell. The covered grid columns
            // come from each cell's range.
            int startGrid = rowIndexs[i][1];
            int endGrid = rowIndexs[i][2];
            int gridNum = endGrid - startGrid + 1;
            rowVLineIndexs[i] = new float[2 * gridNum];
            float[] vlines = null;
            for (int j = startGrid; j <= endGrid; j++)
            {
                ElementContainer cellElem = rowE.getCell(j);
                CellRange range = cellElem.getRange();
                vlines = rowVLineIndexs[i];
                vlines[2 * (j - startGrid)] = vLineOffsets[range.getStartColumn()];
                vlines[2 * (j - startGrid) + 1] = vLineOffsets[range.getEndColumn() + 1];
            }
        }
        return rowVLineIndexs;
    }

    /**
     * Builds {row, first cell index, last cell index in row} entries. Only merge-start cells
     * contribute. cells must be non-empty and ordered so its last element ends the row range.
     */
    private static int[][] collectRowIndices(TableModel tscModel, ElementContainer[] cells)
    {
        int cellNum = cells.length;
        int startRow = 0;
        int rowNum = 0;
        int endRow = 0;
        startRow = cells[0].getRange().getStartRow();
        endRow = cells[cellNum - 1].getRange().getEndRow();
        rowNum = endRow - startRow + 1;
        int[][] rowIndexs = new int[rowNum][3];
        int index = 0;
        for (int i = 0; i < cellNum; i++)
        {
            if (cells[i].isMergeStart())
            {
                CellRange range = cells[i].getRange();
                int spans = range.getRowCount();
                // A vertically merged cell adds one entry per covered row. Lower rows start at the
                // cell found at the span's start column.
                if (spans > 1)
                {
                    rowIndexs[index][0] = range.getStartRow();
                    rowIndexs[index][1] = cells[i].getIndex();
                    rowIndexs[index][2] = tscModel.getRow(range.getStartRow()).getChildrenCount() - 1;
                    index++;
                    endRow = range.getEndRow();
                    startRow = range.getStartRow();
                    int maxGrid = range.getStartColumn();
                    for (int j = startRow + 1; j <= endRow; j++)
                    {
                        rowIndexs[index][0] = j;
                        rowIndexs[index][1] = tscModel.getCellForGrid(j, maxGrid).getIndex();
                        rowIndexs[index][2] = tscModel.getRow(j).getChildrenCount() - 1;
                        index++;
                    }
                }
                else
                {
                    rowIndexs[index][0] = range.getStartRow();
                    rowIndexs[index][1] = cells[i].getIndex();
                    rowIndexs[index][2] = tscModel.getRow(range.getStartRow()).getChildrenCount() - 1;
                    index++;
                }
            }
        }
        // Fewer entries than rows in the range means some rows had no merge-start cell, so the
        // array is trimmed to the filled entries.
        if (index == rowNum)
        {
            return rowIndexs;
        }
        else
        {
            int[][] temp = new int[index][3];
            System.arraycopy(rowIndexs, 0, temp, 0, index);
            rowIndexs = temp;
            return rowIndexs;
        }
    }
}
