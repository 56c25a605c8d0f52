package emo.table.model;

import app.doors.CellRange;
import emo.doors.undo.Edit;
import emo.interfacekit.table.TableKit;
import emo.book.model.SheetView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.wp.table.model.CellFormat;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.simpletext.model.ComposeElement;
import emo.style.TextStyle;
import emo.table.model.undo.ContentEdit;
import emo.table.model.undo.OffsetEdit;
import emo.table.model.undo.SpanEdit;
import emo.table.model.undo.TableAttrEdit;
import emo.table.model.undo.TableOpEdit;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.WPDocument;

public class TableModelOps {

    private static ElementContainer splitCellAtWidth(Document2 d, TableModel b,
            ElementContainer c, float newWidth, DocumentEvent e,
            DocumentEvent f) {
        ElementContainer result = null;
        // Nothing is split, and null is returned, for a null cell, a width of zero or less, or a
        // width not below the cell's minimum width.
        if (c == null || newWidth >= c.getMinWidth() || newWidth <= 0F) {
            return result;
        }
        // 得到单元格相应的信息(元素等)
        int sheetID = b.getSheetID();
        CellRange range = c.getRange();
        int startColumn = range.getStartColumn();
        int startRow = range.getStartRow();
        int endRow = range.getEndRow();
        // 取newWidth所在的列
        int splitColumn = findColumnByWidth(b, range, newWidth);
        // 分割列左侧各列的总宽度
        float leftWidth = 0F;
        // leftWidth sums the grid widths of the cell's columns before the split column;
        // splitColumn itself is not included.
        for (int i = startColumn; i < splitColumn; i++) {
            leftWidth += b.getColumnWidthForGrid(i);
        }
        // oldStyle, bStyle and the attribute sets are taken before any shift or insert, so both
        // halves of the split get the original cell's formatting.
        if (overlapsWidth(leftWidth, newWidth)) {
            TextStyle oldStyle = TableKit.getCellStyle(d, sheetID, startRow, startColumn);
            emo.style.BorderStyle bStyle = c.getFormat().getStyle();
            oldStyle.hasIndent = true;
            oldStyle.indent = false;
            // 合并单元格时flag3设置和保存
            if (c.getRange().getColumnCount() > 1) {
                oldStyle.hasFlagThree = true;
                oldStyle.flagThreeIndex = bStyle.xValues;
                oldStyle.flagThreeColor = bStyle.line4Color;
                oldStyle.flagThreeRatio = bStyle.line4Width;
            }
            // 取分割之前的属性
            AttributeSet2[] temp = getAttributeSets(d, b,
                (ComposeElement) TableKit.getCellElement(TableKit.getSheet(d, sheetID), startRow, startColumn));
            AttributeSet2 oldAttr1 = temp[0];
            AttributeSet2 oldAttr2 = temp[1];

            int rowCount = b.getRowCount();
            float oldColumnWidth = getColumnWidth(d, sheetID, splitColumn);
            // 分割列在分割点左右两部分的宽度
            float leftPartWidth = newWidth - leftWidth;
            float rightPartWidth = oldColumnWidth - leftPartWidth;
            // 分割列 splitColumn 直接右移一列
            shiftColumnsRight(d, b, splitColumn, 1, e, f);
            // 分割后的右侧部分对应于表格中splitColumn+1
            Edit edit = insertRow(d, sheetID, splitColumn + 1);
            if (d.getUndoFlag()) {
                d.fireUndoableEditUpdate(edit);
            }

            // 创建新的单元格 CellRange
            for (int i = startRow; i <= endRow; i++) {
                ElementContainer cell = b.getCellForGrid(i, splitColumn);
                // 跳过空单元格
                if (cell == null || cell.isEmpty()) {
                    continue;
                }
                CellRange cellRange = cell.getRange();

                // The array holds exactly one cell, because each row gains one new cell from the
                // split.
                ElementContainer[] newCells = new ElementContainer[1];
                if (i == startRow) {
                    ElementContainer newCell;
                    CellRange newRange = new CellRange(
                            cellRange.getStartRow(), splitColumn + 1,
                            cellRange.getEndRow(),
                            cellRange.getEndColumn() + 1);
                    newCell = new TableCell(b.getRow(i),
                            newRange);
                    setCellStyle(d, sheetID, newRange.getStartRow(),
                            newRange.getStartColumn(), oldStyle);
                    newCells[0] = newCell;
                    // 记录被扩展单元格的最后偏移位置
                    long endOffset = cell.getEndOffset();
                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new OffsetEdit(d, endOffset, 1L, 0));
                    }
                    // 扩展单元格占用的文本区域
                    d.insertOffset(endOffset, 1, true);
                    newCell.setContent(createCellContent(TableKit.getSheetElement(sheetID, d), d,
                            endOffset, oldAttr1, oldAttr2));
                    newCell.getFormat().setWidth(newCell.getWidth());

                    // 记录影响区域
                    recordRangeUndo(d, sheetID, newRange);


                    newCell.getFormat().applyStyle(bStyle);
                    // 原有单元格缩减
                    CellRange oldRange = new CellRange(cellRange.getStartRow(),
                            cellRange.getStartColumn(), cellRange.getEndRow(),
                            splitColumn);
                    if (d.getUndoFlag()) {
                        // Every ContentEdit stores a clone of the range before setRange replaces
                        // it, so undo restores the pre-split range. Queuing it after setRange
                        // would record the new one.
                        d.fireUndoableEditUpdate(new ContentEdit(b,
                                cell.getParent().getIndex(), cell.getIndex(),
                                cell.getRange().clone(),
                                1));
                    }
                    cell.setRange(oldRange);

                    e.addTableChange(getCellValueOf(b, cell, f));

                    // 记录影响区域
                    recordRangeUndo(d, sheetID, oldRange);

                    setCellStyle(d, sheetID, oldRange.getStartRow(),
                            oldRange.getStartColumn(), oldStyle);

                    cell.getFormat().applyStyle(bStyle);
                    // The input cell is returned only when the first row held a non-empty cell.
                    // Otherwise the result stays null even though columns were shifted.
                    result = c;
                } else {
                    // In the split cell's later rows the new right-hand cell spans one row and
                    // gets only the border style. Content and text style are created only for the
                    // first row.
                    CellRange newRange = new CellRange(i, splitColumn + 1, i,
                            cellRange.getEndColumn() + 1);
                    ElementContainer newCell = new TableCell(b.getRow(i),
                            newRange);
                    newCell.getFormat().setStyle(bStyle);
                    newCells[0] = newCell;

                    CellRange oldRange = new CellRange(i,
                            cellRange.getStartColumn(), i, splitColumn);
                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new ContentEdit(b,
                                cell.getParent().getIndex(), cell.getIndex(),
                                cell.getRange().clone(),
                                1));
                    }
                    cell.setRange(oldRange);
                    e.addTableChange(getCellValueOf(b, cell, f));

                    cell.getFormat().setStyle(bStyle);
                }

                // The new cell goes directly after the shrunk cell in the row's child list, and
                // nothing is removed, since the count is 0.
                b.getRow(i).replace(d, cell.getIndex() + 1,
                        0, newCells, e, f);
            }

            // 上方其余单元格扩展
            for (int i = 0; i < startRow; i++) {
                ElementContainer cell = b.getCellForGrid(i, splitColumn);
                if (cell == null || cell.isEmpty()) {
                    continue;
                }
                CellRange cellRange = cell.getRange();
                CellRange oldRange = new CellRange(cellRange.getStartRow(),
                        cellRange.getStartColumn(), cellRange.getEndRow(),
                        cellRange.getEndColumn() + 1);
                // A widened cell whose old end was the split column has its style read before
                // setRange and set again afterwards. Other cells only get the new range.
                if (oldRange.getEndColumn() == splitColumn + 1) {
                    emo.style.BorderStyle bStyle1 = cell.getFormat()
                            .getStyle();
                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new ContentEdit(b, cell
                                .getParent().getIndex(), cell.getIndex(), cell
                                .getRange().clone(), 1));
                    }
                    cell.setRange(oldRange);
                    cell.getFormat().setStyle(bStyle1);
                } else {
                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new ContentEdit(b, cell
                                .getParent().getIndex(), cell.getIndex(), cell
                                .getRange().clone(), 1));
                    }
                    cell.setRange(oldRange);
                }
                // 记录影响区域
                recordRangeUndo(d, sheetID, oldRange);
            }
            // 下方其余单元格扩展
            for (int i = endRow + 1; i < rowCount; i++) {
                ElementContainer cell = b.getCellForGrid(i, splitColumn);
                if (cell == null || cell.isEmpty()) {
                    continue;
                }
                CellRange cellRange = cell.getRange();
                CellRange oldRange = new CellRange(cellRange.getStartRow(),
                        cellRange.getStartColumn(), cellRange.getEndRow(),
                        cellRange.getEndColumn() + 1);
                if (oldRange.getEndColumn() == splitColumn + 1) {
                    emo.style.BorderStyle bStyle1 = cell.getFormat()
                            .getStyle();
                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new ContentEdit(b, cell
                                .getParent().getIndex(), cell.getIndex(), cell
                                .getRange().clone(), 1));
                    }
                    cell.setRange(oldRange);
                    cell.getFormat().setStyle(bStyle1);
                } else {
                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new ContentEdit(b, cell
                                .getParent().getIndex(), cell.getIndex(), cell
                                .getRange().clone(), 1));
                    }
                    cell.setRange(oldRange);
                }
                // 记录影响区域
                recordRangeUndo(d, sheetID, oldRange);
            }
            // endCol变化重新设置
            if (d.getUndoFlag()) {
                // The span edit records the old and new end column before the table's end column
                // grows by one, for the column inserted above.
                d.fireUndoableEditUpdate(new SpanEdit(b, b.getEndCol(),
                        b.getEndCol() + 1, 2));
            }
            b.setEndCol(b.getEndCol() + 1);
            // 重设列宽
            b.setColumnWidthForGrid(splitColumn, leftPartWidth);
            b.setColumnWidthForGrid(splitColumn + 1, rightPartWidth);
        } else {
            CellRange currentRange = c.getRange();
            // When newWidth falls on an existing grid line, no column is inserted. A merged cell
            // is split there only if splitColumn lies after its first column and no later than its
            // last.
            if (currentRange.getColumnCount() > 1 && splitColumn > currentRange.getStartColumn()
                    && splitColumn <= currentRange.getEndColumn()) {
                result = splitCell(d, b, c, splitColumn, e, f);
            }
        }
        return result;
    }

    public static void fillRange(final SheetView sheet, int fillAmount,
            int primaryDir, int secondaryDir) {
        TableKit.fill(sheet, -1, fillAmount,
                primaryDir, secondaryDir);
    }

    public static void removeSelectedRange(TableModel b) {
        Document2 d = b.getDocument();
        beginEdit(d);
        clearCellContents(d, b);
        if (d.getUndoFlag()) {
            d.fireUndoableEditUpdate(new TableOpEdit(b,
                    6));
        }
        // The event spans the whole table's offsets, from its start to its end.
        long start = b.getStartOffset();
        long end = b.getEndOffset();
        WPDocument doc = (WPDocument) d;
        DocumentEvent de = doc.createSpecialEvent(d, start, end - start,
                1, 0);
        de.addTableChange(new TableChangeEvent(b, b, -1, null, null, 65536));
        // 触发插入事件期间禁止列表触发事件
        BNUtility.setForbidListFireEvent(d, true);
        doc.fireInsertUpdate(de);
        BNUtility.setForbidListFireEvent(d, false);
    }

    public static void setColumnWidth(TableModel b, float width) {
        TableKit.setTableWidth(b, width);
    }

    public static void applyRangeChanges2(TableModel t, long[] ranges) {
        Document2 d = t.getDocument();
        beginEdit(d);
        if (d.getUndoFlag()) {
            d.fireUndoableEditUpdate(new TableOpEdit(t, ranges,
                    12));
        }
        int len = ranges.length;
        long start = ranges[0];
        long end = ranges[len - 1];
        WPDocument doc = (WPDocument) d;
        DocumentEvent de = doc.createSpecialEvent(d, start, end - start,
                2097152, 0);
        if (de.getCount() < 1) {
            de.setOffset(1);
        }
        // ranges holds start/end offset pairs, and at least one entry is required. The event spans
        // from the first entry to the last. With an odd length, the last entry widens the event
        // but forms no pair.
        int rangedLen = len / 2;
        for (int i = 0; i < rangedLen; i++) {
            long startRange = ranges[2 * i];
            long endRange = ranges[2 * i + 1];
            // The end of a pair is exclusive, so it steps back one to find the last cell: the pair
            // (100, 105) covers the cells at offsets 100 and 104. An empty pair keeps its start.
            if (endRange == startRange) {
                endRange = startRange;
            } else {
                endRange--;
            }
            RowElement row = t.getRow(startRange, d);
            ElementContainer sEc = t.getCell(startRange, d);
            ElementContainer eEc = t.getCell(endRange, d);
            int startIndex = sEc.getIndex();
            int endIndex = eEc.getIndex();
            // Both cells are looked up as child indices of the start offset's row, so each pair is
            // expected to lie within one row.
            int cellCount = endIndex - startIndex + 1;
            ElementContainer[] ecs = new ElementContainer[cellCount];
            for (int j = startIndex; j <= endIndex; j++) {
                ecs[j - startIndex] = row.getChild(j);
            }
            de.addTableChange(new TableChangeEvent(t, row, ecs, 128));
        }
        doc.fireChangedUpdate(de);

    }

    public static void resetRowStyle(Document2 d, int sheetID, int row) {
        if (d.getUndoFlag()) {
            // The auxiliary sheet's style is cloned for undo before the three row attributes below
            // change.
            TextStyle style = (TextStyle) getSheetStyle(d.getAuxSheet()).clone();
            d.fireUndoableEditUpdate(new TableAttrEdit(d, sheetID, row, style, 100002));
        }
        SheetView book = TableKit.getSheet(d, sheetID);
        setRowAttribute(book, row, 16269, 0);
        setRowAttribute(book, row, 16261, 1);
        setRowAttribute(book, row, 16262, 0);
    }

    private static void shiftRowsUp(Document2 d, TableModel tModel, int rowOfMap, int rowCount) {
        int endRow = tModel.getRowCount();
        // Returns without change when rowCount is zero or less, or when rowOfMap is past the last
        // row.
        if (rowCount <= 0 || rowOfMap >= endRow) {
            return;
        }
        for (int i = rowOfMap; i < endRow; i++) {
            RowElement row = tModel.getRow(i);
            int childCount = row.getChildrenCount();
            for (int j = 0; j < childCount; j++) {
                ElementContainer cell = row.getChild(j);
                CellRange range = cell.getRange();
                // Rows from rowOfMap on move up by rowCount and keep their columns: with rowCount
                // 2, rows 5..6 become 3..4.
                CellRange outrange = new CellRange(range.getStartRow()
                        - rowCount, range.getStartColumn(),
                        range.getEndRow() - rowCount, range.getEndColumn());
                if (d.getUndoFlag()) {
                    d.fireUndoableEditUpdate(new ContentEdit(tModel, cell
                            .getParent().getIndex(), cell.getIndex(),
                            cell.getRange().clone(), 1));
                }
                cell.setRange(outrange);
            }
        }
    }

    private static void recordShiftedRange(Document2 d, TableModel b, int index,
            int actualColumn, int columnCount, DocumentEvent de, DocumentEvent de2) {
        // 右移地址变化
        CellRange range = b.getCell(index, actualColumn).getRange();
        // Seven slots: start row, end row, row count, column count, first shifted column, last
        // shifted column, original start column. With actualColumn 3 and columnCount 2, slots 4
        // and 5 hold 3 and 4.
        int[][] ranges = new int[1][7];
        ranges[0][0] = range.getStartRow();
        ranges[0][1] = range.getEndRow();
        ranges[0][2] = range.getRowCount();
        ranges[0][3] = range.getColumnCount();
        ranges[0][4] = actualColumn;
        ranges[0][5] = actualColumn + columnCount - 1;
        ranges[0][6] = range.getStartColumn();
        insertRowBlock(d, b, ranges, true, de, de2);
    }

    /**
     * Despite its name, newColumn is the number of columns to shift by, not a target index: it is
     * added to both start and end columns. Every row of the table is visited.
     */
    private static void shiftCellsAfterColumn(Document2 d, TableModel t, int oldColumn,
            int newColumn, DocumentEvent de, DocumentEvent de2) {
        int startRow = t.getStartRow();
        int endRow = t.getEndRow();

        for (int i = startRow; i <= endRow; i++) {
            // 得到行
            RowElement row = t.getRow(i);
            // 得到分割的单元格ec
            ElementContainer ec = t.getCellForGrid(i, oldColumn);
            if (ec == null) {
                // 当前列不存在单元格：若该列位于行首单元格之前，整行单元格偏移
                // 该行第一单元格的开头列位置
                int colOfRowStart = t.getRow(i).getChild(0).getRange().getStartColumn();
                if (!(oldColumn < colOfRowStart)) {
                    continue;
                }
                int count = row.getChildrenCount();
                for (int m = 0; m < count; m++) {
                    ElementContainer cell = row.getChild(m);
                    CellRange range = cell.getRange();
                    CellRange shiftRange = new CellRange(range.getStartRow(), range.getStartColumn()
                            + newColumn, range.getEndRow(), range.getEndColumn() + newColumn);
                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new ContentEdit(t, cell
                                .getParent().getIndex(), cell.getIndex(),
                                (CellRange) range.clone(), 1));
                    }
                    cell.setRange(shiftRange);
                }
                continue;
            }
            // 得到分割单元格的列位置
            int index = ec.getIndex();
            // 得到该行节点的个数
            int count = row.getChildrenCount();
            // 偏移分割单元格及其后面的单元格
            for (int j = index; j < count; j++) {
                if (j == index) {
                    //处理分割单元格位置
                    ElementContainer cell = ec;
                    CellRange range = cell.getRange();
                    // A cell that starts left of oldColumn spans across it, so it keeps its start
                    // and only its end moves: with newColumn 1, columns 2..4 with oldColumn 3
                    // become 2..5. A cell that starts exactly at oldColumn moves whole, so 3..4
                    // becomes 4..5.
                    if (range.getStartColumn() != oldColumn) {
                        // 分割列左侧位置(非合并部分),保持不变，右侧合并部分偏移
                        CellRange shiftRange = new CellRange(range.getStartRow(),
                                range.getStartColumn(), range.getEndRow(), range.getEndColumn() + newColumn);
                        if (d.getUndoFlag()) {
                            d.fireUndoableEditUpdate(new ContentEdit(t, cell
                                    .getParent().getIndex(), cell.getIndex(), cell
                                    .getRange().clone(), 1));
                        }
                        cell.setRange(shiftRange);
                        de.addTableChange(getCellValueOf(t, cell, de2));
                    } else {
                        CellRange shiftRange = new CellRange(range.getStartRow(), range.getStartColumn() + newColumn, range.getEndRow(),
                                range.getEndColumn() + newColumn);
                        if (d.getUndoFlag()) {
                            ContentEdit ce = new ContentEdit(t, cell
                                    .getParent().getIndex(), cell.getIndex(), cell
                                    .getRange().clone(), 1);
                            d.fireUndoableEditUpdate(ce);
                        }
                        cell.setRange(shiftRange);
                    }
                } else {
                    ElementContainer cell = row.getChild(j);
                    CellRange range = cell.getRange();
                    CellRange shiftRange = new CellRange(range.getStartRow(), range.getStartColumn()
                            + newColumn, range.getEndRow(), range.getEndColumn() + newColumn);
                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new ContentEdit(t, cell
                                .getParent().getIndex(), cell.getIndex(), cell
                                .getRange().clone(), 1));
                    }
                    cell.setRange(shiftRange);
                }
            }

        }
    }

    /**
     * 分割偏移列位置单元格
     */
    private static void splitCellAtColumn(Document2 d, TableModel b,
            ElementContainer c, int offsetColumn, DocumentEvent e, DocumentEvent f) {
        emo.style.BorderStyle bStyle = c.getFormat().getStyle();
        CellRange range = c.getRange();
        int sheetID = b.getSheetID();
        int row = range.getStartRow();
        int col = range.getStartColumn();
        // 取分割之前的属性
        TextStyle oldStyle = TableKit.getCellStyle(d, sheetID, row, col);
        CellFormat cellFormat = c.getFormat();
        // 是否分页段
        boolean breaked = cellFormat.isBreak();
        // 行数
        int rowCount = cellFormat.getRowCount();
        // 保持不分割
        boolean keep = (cellFormat.isKeep());
        ComposeElement tb = (ComposeElement) c.getContent();
        // 单元格属性 0x7FC4
        int crl = TableKit.getSheet(d, sheetID).getCellAttribute(row, col,
                0x7FC4);
        // The style, format flags, content and attribute are read before this check, so they
        // reflect the cell before any split. A single-column cell, or one starting at or after
        // offsetColumn, is left unchanged.
        if (range.getColumnCount() <= 1 || range.getStartColumn() >= offsetColumn) {
            return;
        }
        // 分割列的起始行和结束行
        int startRow = range.getStartRow();
        int endRow = range.getEndRow();
        for (int i = startRow; i <= endRow; i++) {
            ElementContainer cell = b.getCellForGrid(i, offsetColumn);
            if (i == startRow) {
                ElementContainer leftCell = cell.getPrevious();
                // 左侧单元格缩减
                if (leftCell != null) {
                    emo.style.BorderStyle leftBStyle = leftCell
                            .getFormat().getStyle();
                    CellRange leftRange = leftCell.getRange();
                    // The left cell now ends just before offsetColumn. For columns 2..5 split at
                    // 4, the left cell covers 2..3 and the right cell covers 4..5.
                    CellRange leftNewRange = new CellRange(
                            leftRange.getStartRow(),
                            leftRange.getStartColumn(), leftRange.getEndRow(),
                            offsetColumn - 1);
                    // 记录影响区域
                    recordRangeUndo(d, sheetID, leftNewRange);

                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new ContentEdit(
                                b, leftCell.getParent()
                                        .getIndex(), leftCell
                                        .getIndex(), leftCell
                                        .getRange().clone(),
                                1));
                    }
                    leftCell.setRange(leftNewRange);
                    e.addTableChange(getCellValueOf(b,
                            leftCell, f));
                    leftCell.getFormat().setWidth(
                            leftCell.getWidth());
                    leftCell.getFormat()
                            .setStyle(leftBStyle);
                }
                // 分割之后的单元格大小变化
                CellRange newRange = new CellRange(range.getStartRow(),
                        offsetColumn, range.getEndRow(), range.getEndColumn());
                // 记录影响区域
                recordRangeUndo(d, sheetID, newRange);
                if (d.getUndoFlag()) {
                    d.fireUndoableEditUpdate(new ContentEdit(b, cell
                            .getParent().getIndex(), cell.getIndex(), cell
                            .getRange().clone(), 1));
                }
                cell.setRange(newRange);
                e.addTableChange(getCellValueOf(b, cell, f));
                applyCellElement(d, sheetID, cell, crl, tb);

                // The text style read before the split is applied at the new cell's start
                // position.
                setCellStyle(d, sheetID, newRange.getStartRow(), newRange.getStartColumn(), oldStyle);

                // 恢复原单元格的格式
                CellFormat format = cell.getFormat();
                format.setWidth(cell.getWidth());
                // The break, row count and keep flags captured before the split are restored on
                // the first-row cell, together with its width and border style.
                format.setBreak(breaked);
                format.setRowCount(rowCount);
                format.setKeep(keep);
                format.setStyle(bStyle);
            } else {
                ElementContainer leftCell = cell.getPrevious();
                // 左侧单元格缩减
                if (leftCell != null) {
                    emo.style.BorderStyle leftBStyle = leftCell
                            .getFormat().getStyle();
                    CellRange leftRange = leftCell.getRange();
                    CellRange leftNewRange = new CellRange(
                            leftRange.getStartRow(),
                            leftRange.getStartColumn(), leftRange.getEndRow(),
                            offsetColumn - 1);
                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new ContentEdit(
                                b, leftCell.getParent()
                                        .getIndex(), leftCell
                                        .getIndex(), leftCell
                                        .getRange().clone(),
                                1));
                    }
                    leftCell.setRange(leftNewRange);
                    leftCell.getFormat()
                            .setStyle(leftBStyle);

                    e.addTableChange(getCellValueOf(b,
                            leftCell, f));

                }
                // 单元格从分割列开始
                CellRange newRange = new CellRange(i, offsetColumn, i,
                        range.getEndColumn());
                if (d.getUndoFlag()) {
                    d.fireUndoableEditUpdate(new ContentEdit(b, cell
                            .getParent().getIndex(), cell.getIndex(), cell
                            .getRange().clone(), 1));
                }
                cell.setRange(newRange);
                e.addTableChange(getCellValueOf(b, cell, f));

                cell.getFormat().setStyle(bStyle);
            }
        }

    }

    private static void shiftRowsDown(Document2 d, TableModel box, int[] blockRange, boolean append) {
        int cout = blockRange[2];
        int count = box.getEndRow();
        int index = append ? blockRange[0] : blockRange[0] + 1;
        // Shifting starts count rows past the block's row, one row later when not appending, and
        // runs through the table's end row inclusive. With row 4, count 2 and no append, rows from
        // 7 on move down by 2.
        for (int i = index + cout; i <= count; i++) {
            int cellCount = box.getRow(i).getChildrenCount();
            for (int j = 0; j < cellCount; j++) {
                ElementContainer cell = box.getCell(i, j);
                CellRange range = cell.getRange();
                CellRange newRange = new CellRange(range.getStartRow() + cout,
                        range.getStartColumn(), range.getEndRow() + cout,
                        range.getEndColumn());
                if (d.getUndoFlag()) {
                    d.fireUndoableEditUpdate(new ContentEdit(box, cell
                            .getParent().getIndex(), cell.getIndex(), cell
                            .getRange().clone(), 1));
                }
                cell.setRange(newRange);
            }
        }
    }

}
