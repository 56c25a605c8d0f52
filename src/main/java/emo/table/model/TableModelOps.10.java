package emo.table.model;

import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.interfacekit.table.TableUtils;
import emo.book.model.CellObject;
import emo.book.model.SheetView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.i.i.layout.ViewBounds;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import emo.style.BorderStyle;
import emo.style.TableDefaults;
import emo.style.TextStyle;
import emo.system.link.paste.LinkOptions;
import emo.table.model.undo.CellIntEdit;
import emo.table.model.undo.TableOpEdit;
import app.shape.edit.LayoutHelper;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;

public class TableModelOps {

    private static int[][] computeSpanIndexes(TableModel table, int[][] spans, ElementContainer startCell, ElementContainer endCell) {
        CellRange startRange = startCell.getRange();
        CellRange endRange = endCell.getRange();
        int firstCol = startRange.getStartColumn();
        int lastCol = endRange.getEndColumn();
        int n = spans.length;

        // 结束单元格被跨越时，按后续行中的实际单元格修正结束列
        if (endCell.isSpanned()) {
            // The end column is widened from the first later row whose cell at lastCol is a real
            // cell lying before that row's requested end index. The new end is that row's end
            // cell, or its span owner, so every row is cut on the same right edge.
            for (int i = 1; i < n; i++) {
                ElementContainer cellAtStart = table.getCellForGrid(spans[i][0], lastCol);
                if (cellAtStart != null && !cellAtStart.isSpanned() && cellAtStart.getIndex() < spans[i][2]) {
                    ElementContainer cellAtEnd = table.getCell(spans[i][0], spans[i][2]);
                    cellAtEnd = cellAtEnd.isSpanned() ? cellAtEnd.getSpanOwner() : cellAtEnd;
                    lastCol = cellAtEnd.getRange().getEndColumn();
                    break;
                }
            }
        }
        int[][] trimmed = new int[n][3];
        trimmed[0][0] = spans[0][0];
        trimmed[0][1] = startCell.getIndex();
        trimmed[0][2] = endCell.getIndex();
        int count = 1;

        for (int i = 1; i < n; i++) {
            ElementContainer cellAt = table.getCellForGrid(spans[i][0], firstCol);
            ElementContainer cellAtEnd = table.getCellForGrid(spans[i][0], lastCol);
            int startIdx = 0;
            int endIdx = 0;
            // No real cell starts at firstCol in this row. The row shrinks to a single entry at
            // its last child index.
            if (cellAt == null || cellAt.isSpanned()) {
                trimmed[i][0] = spans[i][0];
                RowElement row = table.getRow(spans[i][0]);
                endIdx = row.getChild(row.getChildrenCount() - 1).getIndex();
                trimmed[i][1] = endIdx;
                trimmed[i][2] = endIdx;
            } else {
                startIdx = cellAt.getIndex();
                if (cellAtEnd == null || cellAtEnd.isSpanned()) {
                    trimmed[i][0] = spans[i][0];
                    RowElement row = table.getRow(spans[i][0]);
                    endIdx = row.getChild(row.getChildrenCount() - 1).getIndex();
                    trimmed[i][1] = startIdx;
                    trimmed[i][2] = endIdx;
                } else {
                    endIdx = cellAtEnd.getIndex();
                    //获取当前行结束位置仍然大于开始位置
                    if (endIdx > spans[i][2] || startIdx < spans[i][1]) {
                        int columnStart;
                        if (endIdx > spans[i][2]) {
                            for (int prev = 0; prev < i; prev++) {
                                columnStart = table.getCell(spans[i][0], spans[i][2]).getRange().getEndColumn() + 1;
                                ElementContainer prevCell = table.getCellForGrid(spans[prev][0], columnStart);
                                // A previous row has a cell that crosses the new right edge
                                // instead of starting on it. The band cannot be cut cleanly, so
                                // null is returned.
                                if (prevCell != null && prevCell.getRange().getStartColumn() != columnStart) {
                                    return null;
                                }
                            }
                            if (table.getCell(spans[i][0], spans[i][2]).isMerged()) {
                                return null;
                            }
                        }
                        if (startIdx < spans[i][1]) {
                            for (int prev = 0; prev < i; prev++) {
                                columnStart = table.getCell(spans[i][0], spans[i][1]).getRange().getStartColumn() - 1;
                                ElementContainer prevCell = table.getCellForGrid(spans[prev][0], columnStart);
                                if (prevCell != null && prevCell.getRange().getEndColumn() != columnStart) {
                                    return null;
                                }
                            }
                            if (table.getCell(spans[i][0], spans[i][1]).isMerged()) {
                                return null;
                            }
                        }
                        // When this row's column band runs past the requested indexes and every
                        // boundary check passes, the loop stops here. This row and all later ones
                        // are left out, because count is not incremented and the result keeps only
                        // the first count rows.
                        break;
                    }
                    trimmed[i][0] = spans[i][0];
                    trimmed[i][1] = startIdx;
                    trimmed[i][2] = endIdx;
                }
            }
            count++;
        }

        int[][] result = new int[count][3];
        System.arraycopy(trimmed, 0, result, 0, count);
        if (allCellsFlagged(table, result)) {
            return null;
        } else {
            return result;
        }
    }

    private static int[][] splitRowIntoRows(Document2 doc, TableModel table, int[][] spans, int count, DocumentEvent startEvent, DocumentEvent endEvent) {
        RowElement row = table.getRow(spans[0][0]);
        // The row's height is shared equally between the pieces, for example 30 split into 3 gives
        // 10 each.
        float segmentHeight = table.getRowHeightForGrid(spans[0][0]) / count;
        int n = row.getChildrenCount();
        // Borders are read from the merge owners before rows are inserted, so the new rows reuse
        // the original borders.
        BorderStyle[] borders = new BorderStyle[n];
        for (int i = 0; i < n; i++) {
            borders[i] = row.getChild(i).getMergeOwner().getAttributes().getBorder();
        }
        // count pieces need count-1 new rows below the original row.
        int split = count - 1;
        insertRows(doc, table, spans, split, borders, startEvent, endEvent);
        shiftRowsDown(doc, table, spans[0][0], split);
        int endRow = spans[0][0] + split;
        for (int r = spans[0][0]; r <= endRow; r++) {
            table.setRowHeightForGrid(r, segmentHeight);
        }
        int[][] newSpans = new int[count][3];
        for (int i = 0; i < newSpans.length; i++) {
            newSpans[i][0] = spans[0][0] + i;
            newSpans[i][1] = spans[0][1];
            newSpans[i][2] = spans[0][2];
        }
        return newSpans;
    }

    private static long[][] toOffsetRanges(TableModel table, int[][] spans, boolean[][] flags) {
        int n = spans.length;
        long[][] offsets = new long[n][3];
        for (int i = 0; i < n; i++) {
            int rowIdx = spans[i][0];
            RowElement row = table.getRow(rowIdx);
            int last = row.getChildrenCount() - 1;

            // Rows whose range lies wholly outside the row's children stay all zero.
            if (spans[i][2] < 0 || spans[i][1] > last) {
                continue;
            }

            int start = Math.max(0, spans[i][1]);
            int end = Math.min(last, spans[i][2]);

            if (start < 0 || end < 0) {
                continue;
            }

            ElementContainer startCell = row.getChild(start);
            // A set flag extends the range to the row's last child.
            ElementContainer endCell = row.getChild(flags[i][0] ? last : end);
            offsets[i][0] = rowIdx;
            offsets[i][1] = startCell.getStartOffset();
            offsets[i][2] = endCell.getEndOffset();
        }
        return offsets;
    }

    private static Paragraph[][] createParagraphMarkers(Document2 doc, Paragraph template, long offset) {
        Paragraph[][] markers = new Paragraph[1][2];
        char[] breakChar = {'\r'};
        markers[0][1] = WpTextUtils.createTextElement(doc, null, breakChar);
        markers[0][0] = WpTextUtils.insertElementWithAttrs(doc, null, offset, offset + 1L);
        return markers;
    }

    private static boolean[][] computeCellStartFlags(TableModel table, int[] span, boolean cellStart) {
        int col = cellStart ? span[0] : span[0] + 1;
        int first = table.getStartRow();
        int last = table.getEndRow();
        // Flags are indexed by grid row, so the array must cover every row from getStartRow to
        // getEndRow.
        boolean[][] flags = new boolean[table.getRowCount()][2];
        for (int r = first; r <= last; r++) {
            ElementContainer cell = table.getCellForGrid(r, col);
            if (cell == null) {
                flags[r][0] = true;
                flags[r][1] = false;
            } else {
                // True when no cell starts at col in this row, because the column is covered by a
                // cell starting further left.
                flags[r][0] = cell.getRange().getStartColumn() != col;
                flags[r][1] = false;
            }
        }
        return flags;
    }

    private static boolean[][] computeSpanFlags(TableModel table, int[][] spans, int[][] out) {
        int n = spans.length;
        boolean[][] flags = new boolean[spans.length][2];
        int prevStart = -1;
        int prevEnd = -1;
        int firstRow = spans[0][0];

        for (int i = 0; i < n; i++) {
            int rowIdx = spans[i][0];
            RowElement row = table.getRow(rowIdx);
            int last = row.getChildrenCount() - 1;

            if (spans[i][2] < 0 || spans[i][1] > last) {
                continue;
            }

            int start = Math.max(0, spans[i][1]);
            int end = Math.min(last, spans[i][2]);

            if (start < 0 || end < 0) {
                out[i][0] = rowIdx;
                out[i][1] = -1;
                out[i][2] = -1;
                flags[i][0] = false;
                flags[i][1] = true;
                prevStart = -1;
                prevEnd = -1;
                continue;
            }

            int colStart = row.getChild(start).getRange().getStartColumn();
            int colEnd = row.getChild(end).getRange().getEndColumn();
            out[i][0] = rowIdx;
            out[i][1] = colStart;
            out[i][2] = colEnd;
            int rowLen = table.getRow(rowIdx).getChildrenCount();
            // The row counts as complete when it starts at its first child and ends on either of
            // its last two children.
            flags[i][0] = start == 0 && (end == rowLen - 2 || end == rowLen - 1);
            // True when this row covers as many columns as the previous one. Skipped rows keep the
            // previous widths for comparison.
            flags[i][1] = prevEnd < 0 || colEnd - colStart == prevEnd - prevStart;

            // A first row not at the top of the table never counts as matching.
            if (i == 0 && rowIdx != 0) {
                flags[i][1] = false;
            }

            prevStart = colStart;
            prevEnd = colEnd;
        }

        return flags;
    }

    public static int[][][] buildMergeGroups(Document2 doc, TableModel table, long[] ranges) {
        int[][] spans = toCellRanges(doc, table, ranges); //转换位置 到 单元格范围
        int n = spans.length;
        ArrayList<int[][]> extras = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            RowElement row = table.getRow(spans[i][0]);
            int maxIdx = row.getChildrenCount();
            // When a range of more than one cell ends on the row's last child, its end is pulled
            // back by one. With 5 children, 1..4 becomes 1..3. A single cell on the last index is
            // kept as it is.
            spans[i][2] = spans[i][2] == maxIdx - 1 && spans[i][2] > spans[i][1] ? maxIdx - 2 : spans[i][2];
            for (int j = spans[i][1]; j <= spans[i][2]; j++) {
                collectMergedRows(table, i, j, extras, spans);
            }
        }
        int size = extras.size();
        if (size == 0) {
            // No extra merged rows were found, so the converted ranges form one group unchanged.
            return new int[][][]{spans};
        }
        ArrayList<int[]> extraRows = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            int[][] block = extras.get(i);
            for (int[] blockRow : block) {
                extraRows.add(blockRow);
            }
        }
        int total = spans.length + extraRows.size();
        int[][] merged = new int[total][3];
        System.arraycopy(spans, 0, merged, 0, spans.length);
        for (int i = spans.length; i < total; i++) {
            merged[i] = extraRows.get(i - spans.length);
        }
        // Extra rows are sorted together with the original rows before being split into
        // non-overlapping groups.
        sortRanges(merged);
        return splitOverlappingRanges(merged);
    }

    private static int[][][] mergeAdjacentGroups(int[][][] groups) {
        int total = groups.length;
        if (total == 1) {
            return groups;
        }
        int removed = 0;
        for (int i = 0; i + 1 < total; i++) {
            if (sameLayout(groups[i], groups[i + 1])) {
                int rows = groups[i + 1].length;
                for (int r = 0; r < rows; r++) {
                    // Each row of the later group becomes the union of both groups' ranges, for
                    // example 1..2 and 2..4 give 1..4.
                    groups[i + 1][r][1] = Math.min(groups[i][r][1], groups[i + 1][r][1]);
                    groups[i + 1][r][2] = Math.max(groups[i][r][2], groups[i + 1][r][2]);
                }
                // 已并入后一组的这一组挪到最前面，最后一并截掉
                for (int j = i; j >= 1; j--) {
                    swapEntries(groups, j, j - 1);
                }
                removed++;
            }
        }
        if (removed == 0) {
            return groups;
        }
        int newTotal= total - removed;
        int[][][] result = new int[newTotal][][];
        // The first removed entries are the groups absorbed into their neighbours, so only the
        // tail is kept.
        System.arraycopy(groups,removed,result,0,newTotal);
        return result;
    }

    private static int findColumnByWidth(TableModel table, CellRange range, float width) {
        int span = range.getColumnCount();
        int start = range.getStartColumn();
        int end = range.getEndColumn();
        if (span == 1) {
            return start;
        }
        float remaining = width;
        for (int col = start; col <= end; col++) {
            float w = table.getColumnWidthForGrid(col);
            float next = remaining - w;
            // A remaining width within 1.0 of a column boundary snaps to the next column. For
            // columns of 20 and 30, a width of 20 returns start+1, while 25 returns the second
            // column.
            if (Math.abs(next) < 1.0f) {
                return col + 1;
            }
            if (remaining > w) {
                remaining = next;
                continue;
            }
            return col;
        }
        // The width reaches past the end column of the range.
        return -1;
    }

    private static long fillTableCells(int sheetIdx, Document2 doc, TableDefaults template, ViewBounds bounds, long offset, float totalWidth, AttributeSet2 rowAttr, AttributeSet2 colAttr) {
        // 设置表格整体外观
        TextStyle sheetStyle = copyTableAttributes(doc.getAuxSheet());
        setSheetStyle(doc, sheetIdx, sheetStyle);

        // 取得对应的工作表对象
        SheetView table = TableUtils.getWorkSheet(doc, sheetIdx);
        DoorsRecord sheetRecord = table.getRecord();

        sheetRecord.setIntAttribute(203, 18, 0);
        sheetRecord.setFloatAttribute(203, 20, 0.5f);
        sheetRecord.setIntAttribute(203, 21, 0);
        sheetRecord.setFloatAttribute(203, 23, 0.5f);

        AttributeSet2 rowAttrCopy = template.getRowAttributes();
        AttributeSet2 colAttrCopy = template.getColumnAttributes();
        LayoutHelper.getInstance().prepareAttributes(colAttrCopy, doc);

        if (template != null) {
            int rowCount = template.getRows();
            int colCount = template.getColumns();

            int elementCount = 0;

            // 合并区域只在其左上角插入元素
            for (int row = 0; row < rowCount; row++) {
                // One column more than colCount is filled. That extra column gets width 12 below.
                for (int col = 0; col < colCount + 1; col++) {
                    CellRange mergeRange = getMergedCellRange(doc, sheetIdx, row, col);
                    if (mergeRange == null || (row == mergeRange.getStartRow() && col == mergeRange.getStartColumn())) {
                        // Elements are placed at consecutive offsets from offset, and cells
                        // covered by a merge get none.
                        long elementOffset = offset + elementCount;
                        TableUtils.setCellObject(table, row, col, insertComposeElementWithAttrs(sheetRecord, doc, elementOffset, rowAttrCopy, colAttrCopy));
                        elementCount++;
                    }
                }
            }

            for (int row = 0; row < rowCount; row++) {
                resetRowStyle(doc, sheetIdx, row);
                setGridRowHeight(doc, sheetIdx, row, 0.0F);
            }

            if (template.getAutoFit() == 1) {
                for (int col = 0; col < colCount; col++) {
                    setGridColumnWidth(doc, sheetIdx, col, 16.0F);
                }
            } else if (totalWidth > 0) {
                for (int col = 0; col < colCount; col++) {
                    // The total width is shared equally, for example 300 over 4 columns gives 75
                    // each.
                    setGridColumnWidth(doc, sheetIdx, col, totalWidth / colCount);
                }
            } else {
                // Without autofit and without a positive total width, the column widths and the
                // extra column are left unset.
                return offset;
            }

            setGridColumnWidth(doc, sheetIdx, colCount, 12.0F);

        } else if (bounds != null) {
            // 插入第一个元素到第一个单元格
            TableUtils.setCellObject(table, 0, 0, insertComposeElementWithAttrs(sheetRecord, doc, offset, rowAttrCopy, colAttrCopy));

            // 插入第二个元素到第二个单元格
            TableUtils.setCellObject(table, 0, 1, insertComposeElementWithAttrs(sheetRecord, doc, offset + 1L, rowAttrCopy, colAttrCopy));

            // 设置第一行的行高
            setGridRowHeight(doc, sheetIdx, 0, bounds.getHeight());
            resetRowStyle(doc, sheetIdx, 0);

            // 设置第一列的宽度
            setGridColumnWidth(doc, sheetIdx, 0, bounds.getWidth());
        }

        return offset;

    }

    public static long splitCellAtOffset(Document2 doc, TableModel table, long offset, boolean keepFirst, boolean wholeRow) {
        RowElement row = table.getRow(offset, doc);
        long start = row.getStartOffset();
        int rowIndex = row.getIndex();
        int column = row.getCellAt(doc, offset).getRange().getStartColumn();
        // Splitting by whole row at the first row leaves nothing above it, so only a paragraph
        // break is inserted.
        if (wholeRow && rowIndex == 0) {
            return insertParagraphBreak(doc, table);
        } else if (!wholeRow && (column == 0 || column == table.getEndCol())) {
            return offset;
        }
        updateRow(doc, table, wholeRow, rowIndex, column);
        LinkOptions.setLinkDirty(true);
        TableModel tableAt = TableUtils.getTableAtOffset(table.getEndOffset(), doc);
        long pos;
        boolean inserted = false;
        // A top-level table directly followed by another table gets a temporary newline. This
        // keeps the copy from landing against that table, and the newline is removed after the
        // copy.
        if (table.getParent() == null && tableAt != null) {
            pos = table.getEndOffset();
            doc.insertString(pos, String.valueOf('\n'), null, null, 1);
            inserted = true;
        } else {
            pos = table.getEndOffset();
        }
        TableModel newTable;
        if (wholeRow) {
            newTable = copyRowsAsTable(doc, pos, table, rowIndex, table.getEndRow(), keepFirst);
            removeRowRange(doc, table, table.getRow(rowIndex), table.getRow(table.getEndRow()));
        } else {
            newTable = copyColumnAsTable(doc, pos, table, column, keepFirst);
        }
        LinkOptions.setLinkDirty(false);
        TableAttributes newAttrs = newTable.getTableAttr();
        TableAttributes oldAttrs = table.getTableAttr();
        // Widths are recomputed for both tables only when the new one has no fixed width.
        if (!newAttrs.hasFixedWidth()) {
            newAttrs.setWidth(newTable.getWidth());
            oldAttrs.setWidth(table.getWidth());
        }
        if (inserted) {
            doc.remove(newTable.getEndOffset(), 1L);
        }
        // This is the row start captured before any edits, not a position in the new table.
        return start;
    }

    protected static TextStyle copyTableAttributes(SheetView table) {
        TextStyle curStyle = getSheetStyle(table);
        if (curStyle != null) {
            return (TextStyle) curStyle.clone();
        }
        return null;
    }

    public static TextStyle copyRowAttributes(Document2 doc, int row) {
        TextStyle curStyle = applyTableMode(doc, row);
        if (curStyle != null) {
            return (TextStyle) curStyle.clone();
        }
        return null;
    }

    public static TextStyle copyCellAttributes(Document2 doc, int row, int col) {
        TextStyle curStyle = duplicateRows(doc, row, col);
        if (curStyle != null) {
            return (TextStyle) curStyle.clone();
        }
        return null;
    }

    private static TextStyle copyAttributesOf(Object info) {
        return createDefaultStyle(info);
    }

    protected static Edit mergeCellRange(Document2 doc, int sheetIdx, int row, int col, int rowCount, int colCount) {
        // Returns early only when both counts are non-positive. One positive count still goes on.
        if (rowCount <= 0 && colCount <= 0) {
            return null;
        }
        SheetView sheet = TableUtils.getWorkSheet(doc, sheetIdx);
        int bottom = row + rowCount - 1;
        int right = col + colCount - 1;
        int[] anchor = findNonEmptyCell(sheet, row, col, bottom, right);
        CellObject copied;
        int anchorMerge;
        if (anchor != null) {
            TableUtils.getCellValue(sheet, anchor[0], anchor[1]);
            copied = getCellObject(sheet, anchor[0], anchor[1]);
            anchorMerge = getIntAttribute(sheet, anchor[0], anchor[1], 32708);
        } else {
            copied = null;
            anchorMerge = -1;
        }
        // 把焦点单元格挪到合并区的左上角，后面整块合并都以这里为基准。
        if (anchor == null || anchor[0] != row || anchor[1] != col) {
            if (doc.getUndoFlag()) {
                int oldMerge = sheet.getRawAttribute(row, col, 32708);
                // The undo edit is fired before the attribute changes. An unset raw value of
                // Integer.MAX_VALUE is recorded as -1.
                CellIntEdit mergeEdit = new CellIntEdit(sheet, row, col, 32708, oldMerge == Integer.MAX_VALUE ? -1 : oldMerge, anchorMerge);
                doc.fireUndoableEditUpdate(mergeEdit);
            }
            TableUtils.setCellAttr(sheet, row, col, 32708, anchorMerge);
            if (copied != null) {
                setCellContent(doc, sheet, row, col, copied);
            }
        }

        clearCellRange(doc, sheet, row, col, bottom, right, true);
        // Always returns null. The changes are reported only through the undo edit fired above.
        return null;
    }

    private static ElementContainer findSplitBoundary(Document2 doc, TableModel table, int startY, int startX, int endY, int endX, boolean paragraphMode, boolean before) {
        ElementContainer startCell = table.getCellForGrid(startY, startX);
        ElementContainer endCell = table.getCellForGrid(endY, endX);
        // Both corners belong to the same merged cell, so there is nothing to split.
        if (startCell.getMergeOwner() == endCell.getMergeOwner()) {
            return null;
        }
        int[][] grid = new int[endY - startY + 1][3];
        for (int y = startY; y <= endY; y++) {
            ElementContainer startCellInRow = table.getCellForGrid(y, startX);
            ElementContainer endCellInRow = table.getCellForGrid(y, endX);
            startCellInRow = startCellInRow.isMerged() ? startCellInRow.getMergeOwner() : startCellInRow;
            endCellInRow = endCellInRow.isMerged() ? endCellInRow.getMergeOwner() : endCellInRow;
            int startIndex = startCellInRow.getIndex();
            int endIndex = endCellInRow.getIndex();
            int row = y - startY;
            // 统一转换行与单元格索引格式再交给拆行逻辑
            grid[row][0] = startCellInRow.getRange().getStartRow();
            grid[row][1] = startIndex;
            grid[row][2] = endIndex;
        }
        return applyCellMove(doc, table, grid, before, false);
    }

    protected static Object getCellValue2(Document2 doc, int y, int x, int z) {
        SheetView table = TableUtils.getWorkSheet(doc, y);
        Object cell = table.getCellData(x, z);
        return cell;
    }

    protected static void setColumnWidth(SheetView table, int column, float width) {
        width = TableUtils.roundToThousandth(width);
        // The width is stored as an int in thousandths, for example 12.3456 rounds to 12.346 and
        // is stored as 12346.
        setRowAttribute(table, column, 16260, (int) (width * 1000));
    }

    public static void setRowAttribute(SheetView table, int row, int attribute, int value) {
        // Column -1 applies the attribute to the whole row.
        TableUtils.setCellAttr(table, row, -1, attribute, value);
    }

    public static void setCellAttribute(SheetView table, int row, int attribute, int value, int x) {
        // -1 is passed as the first index and this method's row argument as the second.
        TableUtils.setCellAttrWithFlags(table, -1, row, attribute, value, x);
    }

    public static void removeRange(TableModel table) {
        long start = table.getStartOffset();
        long end = table.getEndOffset();
        Document2 doc = table.getDocument();
        // Removes the table's whole offset span from its document.
        doc.remove(start, end - start);
    }

    public static void resetLayout(TableModel table, float x) {
        TableUtils.relayout(table);
    }

    public static void applyCellFormat(TableModel table, ElementContainer expr) {
        deleteCell(table, expr);
    }

    public static void applyRangeChanges(TableModel table, long[] ranges) {
        Document2 doc = table.getDocument();
        prepareDocument(doc);
        if (doc.getUndoFlag()) {
            TableOpEdit edit = new TableOpEdit(table, ranges, 0);
            doc.fireUndoableEditUpdate(edit);
        }
        int n = ranges.length;
        long startOffset = ranges[0];
        long endOffset = ranges[n - 1];
        WPDocument wpDoc = (WPDocument) doc;
        DocumentEvent e = wpDoc.createSpecialEvent(doc, startOffset, endOffset - startOffset, 0x200000, 0);
        // An event ending before offset 1 is moved to offset 1.
        if (e.getEndOffset() < 1) {
            e.setOffset(1);
        }
        // ranges holds start and end pairs. An odd trailing entry only widens the outer event.
        for (int i = 0; i < n / 2; i++) {
            long st = ranges[2 * i];
            long ed = ranges[2 * i + 1];
            if (ed == st) {
                ed = st;
            } else {
                // Pair ends are exclusive, so one is taken off to reach the last cell. An empty
                // pair points at the cell at st.
                ed = ed - 1;
            }
            RowElement row = table.getRow(st, doc);
            ElementContainer cell1 = table.getCell(st, doc);
            ElementContainer cell2 = table.getCell(ed, doc);
            int start = cell1.getIndex();
            int end2 = cell2.getIndex();
            // A pair whose end cell lies before its start cell adds no cell change.
            if (end2 >= start) {
                ElementContainer[] cells = new ElementContainer[end2 - start + 1];
                for (int k = start; k <= end2; k++) {
                    cells[k - start] = row.getChild(k);
                }
                TableChangeEvent re = new TableChangeEvent(table, row, cells, 16);
                e.setRange(re);
            }
        }
        wpDoc.fireChangedUpdate(e);
    }
}
