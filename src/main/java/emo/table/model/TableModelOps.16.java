package emo.table.model;

import emo.commonkit.MeasureUtil;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import emo.doc.model.Document2;
import emo.ss1.attr.ShapeContentWriter;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.style.BorderStyle;

import java.util.ArrayList;

public class TableModelOps {

    /**
     * The rows below can move up only when the block stops before the end row, its first row holds
     * no merged part, cell edges below line up with its columns, and no multi-row cell crosses the
     * last checked row.
     */
    private static boolean canMergeRows(TableModel sm, int[][] runs) {
        boolean canMerge = true;
        int runLen = runs.length;

        // 1. 不含最后一行
        if (runs[runLen - 1][0] == sm.getEndRow()) {
            return false;
        }

        // 1. 记录首/尾单元格
        ElementContainer cc0 = sm.getCell(runs[0][0], runs[0][1]);
        ElementContainer ccN = sm.getCell(runs[0][0], runs[0][2]);
        if (cc0 == null || ccN == null) {
            return false;
        }

        // 2. 首单元格不存在, 找之后
        if (cc0.isPadding() && runLen > 1) {
            // With no break, the last run whose first cell is not padding wins, and its last cell
            // replaces ccN as well.
            for (int i = 1; i < runLen; i++) {
                ElementContainer cc1 = sm.getCell(runs[i][0], runs[i][1]);
                if (!cc1.isPadding()) {
                    cc0 = cc1;
                    ccN = sm.getCell(runs[i][0], runs[i][2]);
                }
            }
        }
        CellRange r0 = cc0.getRange(); // 第一列
        CellRange rN = ccN.getRange(); // 最后一列
        int firstCol = r0.getStartColumn();
        int lastCol = rN.getEndColumn();

        // 3. 不含完全合并单元格
        for (int i = firstCol; i <= lastCol; i++) {
            ElementContainer cc3 = sm.getCellForGrid(runs[0][0], i);
            if (cc3 != null && cc3.isMergedPart()) {
                return false;
            }
        }

        // 4. 下一行的边界, 合并区域首尾单元格为单行或边界相同
        int nextRow = runs[runLen - 1][0] + 1;
        // As many rows below the block are checked as the block holds, clamped to the end row.
        // Runs on rows 2..4 check rows 5..7.
        int checkEnd = nextRow + runLen - 1;
        int endRow = sm.getEndRow();
        if (checkEnd > endRow) {
            checkEnd = endRow;
        }
        // In each row below, the cell at firstCol must start there and the cell at lastCol must
        // end there, so the block's column edges line up with cell edges.
        for (int i = nextRow; i <= checkEnd; i++) {
            ElementContainer cc4 = sm.getCellForGrid(i, firstCol);
            if (cc4 == null && firstCol < sm.getCell(i, 0).getRange().getStartColumn()) {
                return false;
            }
            if (cc4 != null && !cc4.isPadding() && cc4.getRange().c0() != firstCol) {
                return false;
            }
            cc4 = sm.getCellForGrid(i, lastCol);
            if (cc4 != null && !cc4.isPadding() && cc4.getRange().c1() != lastCol) {
                return false;
            }
        }

        // 5. 最后一行不含多行合并
        for (int i = firstCol; i <= lastCol; i++) {
            ElementContainer cc5 = sm.getCellForGrid(checkEnd, i);
            if (cc5 != null) {
                if (cc5.isMergedPart()) {
                    // A merged part passes only when it ends on the same row as its merge head.
                    if (cc5.getRange().getEndRow() != cc5.getMergeHead().getRange().getEndRow()) {
                        return false;
                    }
                } else {
                    if (cc5.getRange().getRowCount() > 1) {
                        return false;
                    }
                }
            }
        }
        return canMerge;
    }


    private static BorderStyle[][] getCellData(Document2 doc, TableModel sm, int[][] runs) {
        final int n = runs.length;
        BorderStyle[][] imgCell = new BorderStyle[n][];
        for (int i = 0; i < n; i++) {
            RowElement rowElem = sm.getRow(runs[i][0]);
            int s0 = runs[i][1];
            imgCell[i] = new BorderStyle[runs[i][2] - s0 + 1];
            for (int j = 0; j < imgCell[i].length; j++) {
                ElementContainer container = rowElem.getCellAt(s0 + j);
                imgCell[i][j] = ((ConvertResult) container.getAttributes()).getBorderStyle();
            }
        }
        return imgCell;
    }


    // 将多行合并区域转换为 3维数组 [runs[i][0], runs[i][1], runs[i][2]]
    private static int[][][] getSplitRanges(Document2 doc, TableModel sm, long[] offs) {
        // 1.合并区域 转换 重新生成的行范围
        int[][] runs = toCellRanges(doc, sm, offs);
        final int runLen = runs.length;
        ArrayList<int[][]> multis = new ArrayList<int[][]>();
        for (int i = 0; i < runLen; i++) {
            for (int col = runs[i][1]; col <= runs[i][2]; col++) {
                collectMergedRows(sm, i, col, multis, runs);
            }
        }
        int size = multis.size();
        if (size == 0) {
            // No multi-row merge touches the runs, so they form one group as they are.
            return new int[][][]{runs};
        }
        ArrayList<int[]> curs = new ArrayList<int[]>();
        for (int i = 0; i < size; i++) {
            int[][] a = multis.get(i);
            for (int j = 0; j < a.length; j++) {
                curs.add(a[j]);
            }
        }
        int[][] multi = new int[runs.length + curs.size()][3];
        System.arraycopy(runs, 0, multi, 0, runs.length);
        for (int i = runs.length; i < multi.length; i++) {
            multi[i] = curs.get(i - runs.length);
        }
        sortRanges(multi);
        return splitOverlappingRanges(multi);
    }


    public static float getColumnWidth(Document2 doc, int sheet, int column) {
        int value = TableUtils.getWorkSheet(doc, sheet).getColumnAttribute(column, 16260);
        if (CellRangeUtils.isValid(value)) {
            // An invalid attribute value gives width 0. A valid one is converted to pixels and
            // divided by 1000.
            return MeasureUtil.toPixelsInt(value) / 1000f;
        }
        return 0;
    }

    /**
     * Fills a block from the rows below, recursing on the vacated rows until none remain below,
     * then clears the leftover rows.
     */
    private static void processBlock(Document2 doc, TableModel sm, int[][] runs,
                                     final ShapeContentWriter writer, final ShapeContentWriter spliter) {
        if (!hasContentBelow(sm, runs)) {
            // Nothing lies below to move up, so the contents are only cleared.
            clearCellContents(doc, sm, runs, writer, spliter);
            return;
        }
        if (!canMergeRows(sm, runs)) {
            int[][][] arrs = splitRunsByCell(sm, runs);
            int size = arrs.length;
            if (arrs.length > 1) {
                // Pieces are handled from the last back to the first. A single piece means no
                // smaller block was formed, so the contents are only cleared.
                for (int k = size - 1; k >= 0; k--) {
                    processBlock(doc, sm, arrs[k], writer, spliter);
                }
            } else {
                clearCellContents(doc, sm, runs, writer, spliter);
            }
            return;
        }

        if (hasTrailingOverflow(sm, runs)) {
            runs = extendBlock(doc, sm, runs, writer, spliter);
        }
        final int runsLen = runs.length;
        final int sr = runs[runsLen - 1][0] + 1;
        final int sj = runs[0][0];
        final int er = sm.getEndRow();
        // end is the last row whose content moves up, as many rows below the block as the block
        // holds. Runs on rows 2 and 3 give sr 4 and end 5, so row 4 pairs with row 2 and row 5
        // with row 3.
        final int end = runs[runsLen - 1][0] + runsLen;
        ElementContainer c1 = sm.getCell(runs[runsLen - 1][0], runs[runsLen - 1][1]);
        ElementContainer c2 = sm.getCell(runs[runsLen - 1][0], runs[runsLen - 1][2]);
        int s1 = c1.getRange().getStartColumn();
        int e1 = c2.getRange().getEndColumn();
        int indexRow;
        int[][] newRun;
        for (indexRow = sr; indexRow <= end; indexRow++) {
            if (indexRow > er) {
                newRun = new int[][]{runs[indexRow - er]};
                int row = sj + indexRow - sr;
                if (row <= er) {
                    clearRowCells(doc, sm, row, s1, e1, writer, spliter);
                }
                clearCellContents(doc, sm, newRun, writer, spliter);
            } else {
                // Row indexRow pairs with the block row at the same offset, sj + (indexRow - sr),
                // so the rows below shift up by the block's height.
                int nextRow = sj + indexRow - sr;
                moveCellBlock(doc, sm, nextRow, indexRow, s1, e1, writer, spliter);
            }
        }
        int end1 = end > er ? er : end;
        newRun = new int[end1 - sr + 1][3];
        for (indexRow = sr; indexRow <= end1; indexRow++) {
            newRun[indexRow - sr][0] = indexRow;
            // For each vacated row, newRun records the cell indexes found at grid columns s1 and
            // e1.
            newRun[indexRow - sr][1] = sm.getCellForGrid(indexRow, s1).getIndex();
            newRun[indexRow - sr][2] = sm.getCellForGrid(indexRow, e1).getIndex();

            for (int col = s1; col <= e1; col++) {
                ElementContainer tailCell = sm.getCellForGrid(sj + indexRow - sr, col);
                if (tailCell == null || tailCell.isPadding()) {
                    continue;
                }

                if (tailCell.isMergedPart()) {
                    tailCell = tailCell.getMergeHead();
                }
                ElementContainer cc = sm.getCellForGrid(indexRow, col);
                if (cc == null || cc.isMergedPart() || cc.isPadding()) {
                    continue;
                }
                CellRange cr = cc.getRange();
                int s = cr.getStartColumn();
                if (s >= col) {
                    moveCellContent(doc, sm, cc, tailCell, writer, spliter);
                    int e = cr.getEndColumn();
                    if (e > col) {
                        // Jumping to the end column of a multi-column cell moves its content once.
                        // The loop's increment then steps past the span.
                        col = cr.getEndColumn();
                    }
                }
            }
        }
        // Rows remain below end, so the rows just filled from become the next block and the shift
        // repeats on them. Otherwise the last runs.length rows are cleared.
        if (end < er) {
            processBlock(doc, sm, newRun, writer, spliter);
            return;
        }
        for (indexRow = end1; indexRow >= end1 - runs.length + 1; indexRow--) {
            clearRowCells(doc, sm, indexRow, s1, e1, writer, spliter);
        }
        clearCellContents(doc, sm, newRun, writer, spliter);
    }


    /**
     * True when a non-padding cell lies below the last run, in the grid column where its first
     * cell starts.
     */
    private static boolean hasContentBelow(TableModel sm, int[][] runs) {
        final int lastIdx = runs.length - 1;
        final int lastRow = runs[lastIdx][0];
        ElementContainer cell = sm.getCell(lastRow, runs[lastIdx][1]);
        final int endRow = sm.getEndRow();
        final int startCol = cell.getRange().getStartColumn();
        for (int row = lastRow + 1; row <= endRow; row++) {
            cell = sm.getCellForGrid(row, startCol);
            if (cell != null && !cell.isPadding()) {
                return true;
            }
        }
        return false;
    }


    // 整行覆盖或 全表范围
    private static boolean isCoveringRange(Document2 doc, TableModel sm, long[] offs) {
        int[][][] arr = buildMergeGroups(doc, sm, offs);
        // A group covering every full row decides at once. Otherwise the result depends on whether
        // its column bounds span the whole table.
        if (isFullRowCoverage(sm, arr[0])) {
            return true;
        }

        int[] col = getColumnBounds(sm, arr[0]);
        if (isFullTableRange(sm, arr[0], col)) {
            // A full-table column range also needs more than one group and full row coverage over
            // those columns.
            if (arr.length > 1 && isFullRowCoverage(sm, buildRowSpans(doc, sm, col[0], col[1]))) {
                return true;
            }
        } else {
            int[] cols = getColumnSpan(doc, sm, offs);
            if (isColumnRangeCovered(doc, sm, FTControlUtil.getColumnRange(cols[0], cols[1], sm))) {
                return true;
            }
        }
        return false;
    }


    // 全表每行的整行范围
    private static int[][] getAllRowRanges(TableModel sm) {
        int rowCount = sm.getChildrenCount();
        int[][] runs = new int[rowCount][3];
        for (int i = 0; i < rowCount; i++) {
            runs[i][0] = i;
            runs[i][1] = 0;
            runs[i][2] = sm.getRow(i).getChildrenCount() - 1;
        }
        return runs;
    }


    private static int[][] getColumnIndexes(Document2 doc, TableModel sm, int[][] runs) {
        int n = runs.length;
        int[][] data = new int[n][];
        for (int i = 0; i < n; i++) {
            RowElement rowElem = sm.getRow(runs[i][0]);
            int s0 = runs[i][1];
            data[i] = new int[runs[i][2] - s0 + 1];
            for (int j = 0; j < data[i].length; j++) {
                ElementContainer container = rowElem.getCellAt(s0 + j);
                data[i][j] = container.getAttributes().getIndex();
            }
        }
        return data;
    }

    private static void refreshBlock(Document2 doc, TableModel sm, int[][] runs) {
        removeRows(doc, sm, runs);
    }

    /**
     * 多行合并区域, 尾部 是否越界: 是否存在单元格.
     */
    private static boolean hasTrailingOverflow(TableModel sm, int[][] runs) {
        int n = runs.length;
        final int rs = runs[0][0];
        // Covers the block rows plus as many rows below, clamped to the end row.
        int re = runs[n - 1][0] + n;
        int endRow = sm.getEndRow();
        if (re > endRow) {
            re = endRow;
        }

        ElementContainer cc0 = sm.getCell(runs[0][0], runs[0][1]);
        ElementContainer ccN = sm.getCell(runs[0][0], runs[0][2]);

        // 3. 首单元格不存在, 找之后.
        if (cc0.isPadding() && n > 1) {
            for (int i = 1; i < n; i++) {
                ElementContainer cc1 = sm.getCell(runs[i][0], runs[i][1]);
                if (!cc1.isPadding()) {
                    ccN = sm.getCell(runs[i][0], runs[i][2]);
                }
            }
        }

        // 4. 尾列在各行是否超出行的最后一列
        final int endCol = ccN.getRange().getEndColumn();
        for (int i = rs; i <= re; i++) {
            ElementContainer cc4 = sm.getCellForGrid(i, endCol);
            if (cc4 == null || cc4.isPadding()) {
                RowElement rowElem = sm.getRow(i);
                // The row counts as short when its last cell ends at or before endCol. A row
                // reaching past endCol with only padding there is skipped.
                int m = rowElem.getCellAt(rowElem.getChildrenCount() - 1).getRange().getEndColumn();
                if (endCol < m) {
                    continue; // 最终列 之前
                }
                return true;
            }
        }
        return false;
    }


    /**
     * 是否全列所有行
     */
    private static boolean isAllRowsMatched(Document2 doc, TableModel sm, long[] offs) {
        int[][] runs = buildRowRanges(doc, sm, offs);
        // True when there is one range per table row.
        return runs.length == sm.getChildrenCount();
    }


    /**
     * 行尾列不足时补足各行, 并更新 runs 中的首尾单元格索引.
     *
     * @param runs r x 3: 行, 首单元格索引, 尾单元格索引
     */
    private static int[][] extendBlock(Document2 doc, TableModel sm, int[][] runs,
                                       final ShapeContentWriter writer, final ShapeContentWriter spliter) {
        int n = runs.length;
        final int rs = runs[0][0];
        int re = runs[n - 1][0] + n;
        int er = sm.getEndRow();
        if (re > er) {
            re = er;
        }

        ElementContainer cc0 = sm.getCell(runs[0][0], runs[0][1]);
        ElementContainer ccN = sm.getCell(runs[0][0], runs[0][2]);

        // 3. 首单元格不存在, 找之后.
        if (cc0.isPadding() && n > 1) {
            for (int i = 1; i < n; i++) {
                ElementContainer cc1 = sm.getCell(runs[i][0], runs[i][1]);
                if (!cc1.isPadding()) {
                    cc0 = cc1;
                    ccN = sm.getCell(runs[i][0], runs[i][2]);
                }
            }
        }
        final int startCol = cc0.getRange().getStartColumn();
        int endCol = ccN.getRange().getEndColumn();

        // 4. 尾单元格为垫单元格时, 取各行尾列的最大值
        if (ccN.isPadding() && n > 1) {
            for (int i = 1; i < n; i++) {
                ElementContainer cc1 = sm.getCell(runs[i][0], runs[i][2]);
                int e1 = cc1.getRange().getEndColumn();
                if (e1 > endCol) {
                    endCol = e1;
                }
            }
        }

        for (int i = rs; i <= re; i++) {
            ElementContainer cc4 = sm.getCellForGrid(i, endCol);
            if (cc4 == null || cc4.isPadding()) {
                RowElement rowElem = sm.getRow(i);
                final int size = rowElem.getChildrenCount();
                int m = rowElem.getCellAt(size - 1).getRange().getEndColumn();
                int mIdx = rowElem.getCellAt(size - 1).getIndex();
                if (endCol >= m) {
                    // 行尾补足列
                    recordShiftedRange(doc, sm, i, mIdx, endCol - m + 1, writer, spliter);
                    // Only rows inside the block have a run to update. runs[i - rs] takes the runs
                    // as consecutive rows from rs. The array is changed in place and also
                    // returned.
                    if (i >= rs && i <= runs[n - 1][0]) {
                        ElementContainer cc = sm.getCellForGrid(i, startCol);
                        if (cc != null) {
                            runs[i - rs][1] = cc.getIndex();
                        }
                        cc = sm.getCellForGrid(i, endCol);
                        if (cc != null) {
                            runs[i - rs][2] = cc.getIndex();
                        }
                    }
                }
            }
        }
        return runs;
    }


    private static int[][] toCellRanges(Document2 doc, TableModel sm, long[] offs) {
        // One run per start/end pair. A trailing odd offset is ignored.
        int[][] runs = new int[offs.length / 2][3];
        for (int i = 0; i < runs.length; i++) {
            int row = sm.getElemIndex(doc, offs[i * 2]);
            RowElement rowElem = sm.getRow(row);
            int lastIdx = rowElem.getChildrenCount() - 1;
            int startCol = rowElem.getElemIndex(doc, offs[i * 2]);
            // Offsets come in pairs with an exclusive end, so the last cell is found at end - 1.
            // An empty or reversed pair uses its start.
            long end = offs[i * 2 + 1] > offs[i * 2] ? offs[i * 2 + 1] - 1L : offs[i * 2];
            int endCol = rowElem.getElemIndex(doc, end);
            runs[i][0] = row;
            runs[i][1] = startCol;
            // The end index is clamped to the row's last cell.
            runs[i][2] = startCol == lastIdx ? lastIdx : Math.min(endCol, lastIdx);

        }
        return runs;
    }


    // t-to-b: [0][0]->[N][0] / l-to-r: [0][1] - [0][2]; 是否整行合并
    private static boolean isFullWidthBlock(TableModel sm, int[][] runs) {
        int rl = runs.length;
        if (rl > 0) {
            for (int i = 0; i < rl; i++) {
                RowElement rowElem = sm.getRow(runs[i][0]);
                // Each run must start at cell 0 and end at the row's last or second-to-last cell.
                // No runs means false.
                if (!((runs[i][1] == 0)
                        && ((runs[i][2] == rowElem.getChildrenCount() - 2) || (runs[i][2] == rowElem.getChildrenCount()
                        - 1)))) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }


    // 多行合并 行尾包含 所有行
    private static boolean isFullRowCoverage(TableModel sm, int[][] runs) {
        int rowCount = sm.getRowCount();
        if (rowCount == runs.length) {
            // runs[i] is paired with row i by position, so a true result needs the runs in row
            // order from row 0.
            for (int i = 0; i < rowCount; i++) {
                RowElement row = sm.getRow(i);
                int columnCount = row.getChildrenCount();
                if (runs[i][1] != 0) {
                    return false;
                }
                if (runs[i][2] != columnCount - 1 && runs[i][2] != columnCount - 2) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    private static int[] getColumnSpan(Document2 doc, TableModel sm, long[] offs) {
        int[] cols = new int[2];
        int sc = Integer.MAX_VALUE;
        int ec = Integer.MIN_VALUE;
        // With no offsets the span stays Integer.MAX_VALUE to Integer.MIN_VALUE.
        for (int i = 0; i < offs.length; i += 2) {
            ElementContainer cell = sm.getCell(offs[i], doc);
            int col = cell.getRange().getStartColumn();
            if (col < sc) {
                sc = col;
            }
            // When the pair reaches past its first cell, the end column comes from the cell at end
            // - 1, or from its owner when that cell is padding.
            if (offs[i + 1] > cell.getEndOffset()) {
                cell = sm.getCell(offs[i + 1] - 1, doc);
                if (cell.isPadding()) {
                    cell = cell.getOwnerCell();
                }
            }
            col = cell.getRange().getEndColumn();
            if (col > ec) {
                ec = col;
            }
        }
        cols[0] = sc;
        cols[1] = ec;
        return cols;
    }

    // 首列起始, 和 尾列末尾
    private static int[] getColumnBounds(TableModel sm, int[][] runs) {
        int[] cols = new int[2];
        ElementContainer cc0 = sm.getRow(runs[0][0]).getCellAt(runs[0][1]);
        ElementContainer ccN = sm.getRow(runs[0][0]).getCellAt(runs[0][2]);

        //合拆分单元格, 首行为: 垫单元格, runs.length >1
        int length = runs.length;
        // A padding first cell is skipped by dropping the first run and repeating on the rest.
        if (cc0.isPadding() && length > 1) {
            int[][] run = new int[length - 1][3];
            System.arraycopy(runs, 1, run, 0, run.length);
            return getColumnBounds(sm, run);
        }

        cols[0] = cc0.getRange().getStartColumn();
        cols[1] = ccN.getRange().getEndColumn();
        // Later rows only narrow the bounds. The start can only grow and the end only shrink, and
        // only non-padding cells with an owner or starting at column 0 count.
        for (int i = 1; i < length; i++) { // 行数据
            ElementContainer cell = sm.getRow(runs[i][0]).getCellAt(runs[i][1]);
            if (cell != null) {
                if ((cell.getOwnerCell() != null || cell.getRange().getStartColumn() == 0)
                        && !cell.isPadding()) { // 多行合并与垫单元格
                    cols[0] = Math.max(cols[0], cell.getRange().getStartColumn());
                }

                ccN = sm.getRow(runs[i][0]).getCellAt(runs[i][2]);
                if (ccN != null) {
                    if ((ccN.getOwnerCell() != null || ccN.getRange().getStartColumn() == 0)
                            && !ccN.isPadding()) { // 下:多行垫有单元格
                        cols[1] = Math.min(cols[1], ccN.getRange().getEndColumn());
                    }
                }
            }
        }
        return cols;
    }

}
