package emo.table.model;

import emo.book.model.BaseTableView;
import emo.api.sheet.CellContent;
import emo.api.table.model.BorderAttr;
import app.table.model.ElementContainer;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import app.doors.CellRange;
import emo.doors.undo.Edit;
import emo.interfacekit.table.TableUtils;
import emo.style.BorderStyle;
import emo.style.TextStyle;
import emo.table.model.undo.ContentEdit;
import emo.table.model.undo.SpanEdit;

/**
 * Table model operations: moving column edges and splitting merged cells.
 */
public class TableModelOps {

    /**
     * This method moves the left edge of a cell that is not first in its row. It either inserts a
     * new grid column where the edge lands or splits the merged cells that span that point. Every
     * range change is recorded for undo before it is applied.
     */
    private static void splitCellRange(Document2 docModel, TableModel table, ElementContainer container, float width,
            DocumentEvent event, DocumentEvent event2, float tableWidth) {
        // The first cell of a row has no cell before it, so its edge is moved by shifting cells
        // rather than by splitting.
        if (container.getIndex() == 0) {
            shiftCellsByWidth(docModel, table, container, width, event, event2, tableWidth);
        } else {
            boolean setCmd = container.isRowEnd();
            ElementContainer nextCell = container.getNextCell();
            BorderStyle nextCellBorder = nextCell.getBorderAttr().getBorderStyle();
            CellRange range = container.getRange();
            int endCol = range.getEndColumn();
            int startCol = range.getStartColumn();
            BorderStyle obj = container.getBorderAttr().getBorderStyle();
            int sheetID = table.getSheetID();
            BaseTableView sheet = TableUtils.getWorkSheet(docModel, sheetID);
            // The mark, the attribute and the content read below are all captured before any range
            // changes. They are rewritten onto the cell at its new top-left position.
            Object mark = container.getMark();
            int selectStyle = TableUtils.getWorkSheet(docModel, sheetID).getAttribute(range.r0(), range.c0(), 32708);

            if (setCmd) {
                float w = 0;
                for (int i = 0; i < startCol; ++i) {
                    w += table.getColumnWidthForGrid(i);
                }
                // For example, columns of 100 and 80 before startCol, an indent of 10 and a width
                // of -30 give w = 220. If that exceeds the table width, the surplus is added to
                // the last grid column.
                w = w + table.getTableAttr().getIndent() - width;

                if (w > table.getWidth()) {
                    int col = table.getEndCol();
                    // When the cell already starts on the last column, only that column's width
                    // changes, by the caller's width.
                    if (startCol == col) {
                        table.setColumnWidthForGrid(endCol, table.getColumnWidthForGrid(endCol) - width);
                    } else {
                        table.setColumnWidthForGrid(col, w - table.getWidth() + table.getColumnWidthForGrid(col));
                        CellRange newRange = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(),
                                table.getEndCol());
                        // The undo edit takes a clone of the range before setRange replaces it, so
                        // the record must be fired first.
                        if (docModel.getUndoFlag()) {
                            ContentEdit edit = new ContentEdit(table, container.getParent().getIndex(), container.getIndex(),
                                    range.clone(), 1);
                            docModel.fireUndoableEditUpdate(edit);
                        }
                        container.setRange(newRange);
                        range = newRange;
                    }
                } else {
                    CellRange newRange = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(),
                            table.getEndCol());
                    if (docModel.getUndoFlag()) {
                        ContentEdit edit = new ContentEdit(table, container.getParent().getIndex(), container.getIndex(),
                                range.clone(), 1);
                        docModel.fireUndoableEditUpdate(edit);
                    }
                    container.setRange(newRange);
                    range = newRange;
                }
            }

            float paintWidth = container.getPaintWidth();
            // Up to here width keeps the caller's sign. From here on it is the target width
            // measured from the cell's start column. The comparison with paintWidth and the column
            // search both use this negated value.
            width = -width;
            if (!setCmd && (width > paintWidth || Math.abs(width - paintWidth) < 0.5F)) {
                // the requested width is not below the current one: shrink to the padding instead
                BorderAttr attr = container.getBorderAttr();
                float leftPadding = attr.getLeftPadding();
                float rightPadding = attr.getRightPadding();
                if (paintWidth > Math.max(2.0F, leftPadding + rightPadding)) {
                    // The width is passed negative because it is negated again on entry, so the
                    // recursive call asks for the padding-limited width as its target. It is only
                    // made while paintWidth exceeds both 2 and the summed left and right padding.
                    splitCellRange(docModel, table, container, -(paintWidth - leftPadding - rightPadding), event, event2,
                            tableWidth);
                }
                return;
            }

            // The rows below the first row of the merged cell are captured at endCol before the
            // grid is shifted. After shiftColumnsRight the same grid lookups would no longer find
            // these cells. Each of these rows must have a cell at endCol, because its border is
            // read without a null check.
            int rowCount = range.getRowCount();
            int splitStartCol = range.getStartColumn();
            int rowStart = range.getStartRow();
            int rowEnd2 = range.getEndRow();
            TextStyle textStyle = TableUtils.getCellStyle(docModel, sheetID, rowStart, splitStartCol);
            BorderAttr borderAttr = container.getBorderAttr();
            boolean rowTVisible = borderAttr.isTopVisible();
            int rowLeft = borderAttr.getLeftType();
            boolean rowBVisible = borderAttr.isBottomVisible();
            CellContent removeCellValue = getCellObject(sheet, rowStart, splitStartCol);
            ElementContainer[] nextRow = null;
            BorderStyle[] borderAttrs = null;
            BorderStyle[] nextCellBorderArr = null;
            if (rowCount > 1) {
                rowCount--;
                nextRow = new ElementContainer[rowCount];
                borderAttrs = new BorderStyle[rowCount];
                nextCellBorderArr = new BorderStyle[rowCount];
                for (int i = 0; i < rowCount; ++i) {
                    nextRow[i] = table.getCellForGrid(rowStart + 1 + i, endCol);
                    borderAttrs[i] = nextRow[i].getBorderAttr().getBorderStyle();
                    ElementContainer container2 = nextRow[i].getNextCell();
                    if (container2 != null) {
                        nextCellBorderArr[i] = container2.getBorderAttr().getBorderStyle();
                    }
                }
            }

            int col = findColumnForWidth(table, range, width);
            float width2 = 0;
            for (; splitStartCol < col; ++splitStartCol) {
                width2 += table.getColumnWidthForGrid(splitStartCol);
            }

            // A new grid column is inserted only when the edge does not land on an existing column
            // boundary. Otherwise the else branch reuses column col and only splits cells that
            // span it.
            if (isSignificantChange(width2, width)) {
                int rowNum = table.getRowCount();
                float rowHeight = getRowHeight(docModel, sheetID, col);
                // For example, if width is 55 and the columns before col sum to 30, column col
                // keeps 25. If getRowHeight returns 40 for col, the inserted column gets 15, so
                // the two parts still add up to 40.
                float newSpilitWidth = width - width2;
                float oldSpilitWidth = rowHeight - newSpilitWidth;
                // These border styles, for rows outside the split cell, are read before the shift.
                // Each is written back after that row's range is widened.
                BorderStyle[] borderAttrs2 = new BorderStyle[rowNum];
                for (int i = 0; i < rowNum; ++i) {
                    if (i < rowStart || i > rowEnd2) {
                        ElementContainer cell = table.getCellForGrid(i, col);
                        if (cell != null && !cell.isRowEnd()) {
                            borderAttrs2[i] = cell.getBorderAttr().getBorderStyle();
                        }
                    }
                }

                // The order matters here. Columns are shifted first, then the sheet column is
                // inserted at col + 1, and only then are the two widths written, so col + 1 refers
                // to the new column.
                shiftColumnsRight(docModel, table, col, 1, event, event2);
                int rowCol = col + 1;
                Edit edit = insertRow(docModel, sheetID, rowCol);
                if (docModel.getUndoFlag()) {
                    docModel.fireUndoableEditUpdate(edit);
                }

                table.setColumnWidthForGrid(col, newSpilitWidth);
                table.setColumnWidthForGrid(rowCol, oldSpilitWidth);

                for (int i = 0; i < rowNum; ++i) {
                    BorderStyle source;
                    BorderAttr target;
                    CellRange oldRange;
                    // A row outside the split cell keeps its cell whole by widening it one column
                    // to cover the inserted one. Row-end cells are left alone.
                    if (i < rowStart || i > rowEnd2) {
                        ElementContainer cell = table.getCellForGrid(i, col);
                        if (cell != null && !cell.isRowEnd()) {
                            oldRange = cell.getRange();
                            CellRange cellRange = new CellRange(oldRange.getStartRow(), oldRange.getStartColumn(),
                                    oldRange.getEndRow(), oldRange.getEndColumn() + 1);
                            if (docModel.getUndoFlag()) {
                                docModel.fireUndoableEditUpdate(new ContentEdit(table, cell.getParent().getIndex(),
                                        cell.getIndex(), oldRange.clone(), 1));
                            }
                            cell.setRange(cellRange);
                            doSpanEdit(docModel, sheetID, cellRange);
                            if (borderAttrs2[i] == null) {
                                continue;
                            }

                            target = cell.getBorderAttr();
                            source = borderAttrs2[i];
                            target.setBorderStyle(source);
                        }
                    } else if (i == rowStart) {
                        oldRange = container.getRange();
                        CellRange nextCellRange = nextCell.getRange();
                        CellRange cellRange = new CellRange(oldRange.getStartRow(), rowCol, oldRange.getEndRow(),
                                oldRange.getEndColumn() + 1);
                        if (docModel.getUndoFlag()) {
                            ContentEdit edit2 = new ContentEdit(table, container.getParent().getIndex(),
                                    container.getIndex(), oldRange.clone(), 1);
                            docModel.fireUndoableEditUpdate(edit2);
                        }
                        container.setRange(cellRange);
                        event.setElement(createCellEdit(table, container, event2));
                        doSpanEdit(docModel, sheetID, cellRange);
                        setCellStyle(docModel, sheetID, cellRange.getStartRow(), cellRange.getStartColumn(), textStyle);
                        target = container.getBorderAttr();
                        target.setBorderStyle(obj);
                        target.setWidth(container.getWidth());
                        setCellObject(docModel, sheetID, container, selectStyle, mark);
                        target.setTopVisible(rowTVisible);
                        target.setLeftType(rowLeft);
                        target.setBottomVisible(rowBVisible);
                        setCellContent(docModel, sheet, cellRange.r0(), cellRange.c0(), removeCellValue);
                        CellRange newNextRange = new CellRange(nextCellRange.getStartRow(),
                                nextCellRange.getStartColumn(), nextCellRange.getEndRow(), cellRange.getStartColumn() - 1);
                        if (docModel.getUndoFlag()) {
                            ContentEdit edit2 = new ContentEdit(table, nextCell.getParent().getIndex(),
                                    nextCell.getIndex(), nextCellRange.clone(), 1);
                            docModel.fireUndoableEditUpdate(edit2);
                        }
                        nextCell.setRange(newNextRange);
                        event.setElement(createCellEdit(table, nextCell, event2));
                        doSpanEdit(docModel, sheetID, newNextRange);
                        nextCell.getBorderAttr().setWidth(nextCell.getWidth());
                        nextCell.getBorderAttr().setBorderStyle(nextCellBorder);
                    } else {
                        // Row i maps to nextRow[i - rowStart - 1], because the array begins at the
                        // row after rowStart.
                        int index = i - rowStart - 1;
                        ElementContainer cell = nextRow[index];
                        ElementContainer rowNextCell = cell.getNextCell();
                        oldRange = cell.getRange();
                        CellRange cellRange = new CellRange(i, rowCol, i, oldRange.getEndColumn() + 1);
                        if (docModel.getUndoFlag()) {
                            ContentEdit edit2 = new ContentEdit(table, cell.getParent().getIndex(), cell.getIndex(),
                                    oldRange.clone(), 1);
                            docModel.fireUndoableEditUpdate(edit2);
                        }

                        cell.setRange(cellRange);
                        cell.getBorderAttr().setBorderStyle(borderAttrs[index]);
                        event.setElement(createCellEdit(table, cell, event2));
                        if (rowNextCell != null) {
                            CellRange nextCellRange = rowNextCell.getRange();
                            CellRange newNextRange = new CellRange(nextCellRange.getStartRow(),
                                    nextCellRange.getStartColumn(), nextCellRange.getEndRow(),
                                    cellRange.getStartColumn() - 1);
                            if (docModel.getUndoFlag()) {
                                ContentEdit edit2 = new ContentEdit(table, rowNextCell.getParent().getIndex(),
                                        rowNextCell.getIndex(), nextCellRange.clone(), 1);
                                docModel.fireUndoableEditUpdate(edit2);
                            }
                            rowNextCell.setRange(newNextRange);
                            event.setElement(createCellEdit(table, rowNextCell, event2));
                            doSpanEdit(docModel, sheetID, newNextRange);
                            target = rowNextCell.getBorderAttr();
                            source = nextCellBorderArr[index];
                            target.setBorderStyle(source);
                        }
                    }
                }

                // The span undo edit is recorded with the old and new end column before endCol is
                // incremented.
                if (docModel.getUndoFlag()) {
                    SpanEdit spanEdit = new SpanEdit(table, table.getEndCol(), table.getEndCol() + 1, 2);
                    docModel.fireUndoableEditUpdate(spanEdit);
                }
                table.setEndCol(table.getEndCol() + 1);
                if (setCmd) {
                    TableAttributes attrs = table.getTableAttr();
                    if (attrs.isPercentWidth()) {
                        // A percentage width is recomputed against tableWidth. For example, a
                        // table 300 wide inside 600 gives 50.
                        attrs.setWidth(table.getWidth() * 100.0F / tableWidth);
                    } else {
                        attrs.setWidth(table.getWidth());
                    }

                    // A row-end cell is collapsed to its single start column once the new column
                    // exists.
                    range = container.getRange();
                    CellRange cellRange = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(),
                            range.getStartColumn());
                    container.setRange(cellRange);
                }
            } else {
                range = container.getRange();
                int columnCount = range.getColumnCount();
                int rangeStartCol = range.getStartColumn();
                int rangeEndCol = range.getEndColumn();
                if (setCmd) {
                    CellRange cellRange = new CellRange(range.getStartRow(), rangeStartCol, range.getEndRow(),
                            table.getEndCol());
                    if (docModel.getUndoFlag()) {
                        ContentEdit edit2 = new ContentEdit(table, container.getParent().getIndex(), container.getIndex(),
                                range.clone(), 1);
                        docModel.fireUndoableEditUpdate(edit2);
                    }

                    container.setRange(cellRange);
                    // A row-end cell has already been stretched to the table's last column. It is
                    // split only if col lies to the right of its start.
                    if (col <= rangeStartCol) {
                        return;
                    }
                } else if (columnCount <= 1 || col <= rangeStartCol || col > rangeEndCol) {
                    return;
                }
                splitCellAtColumn(docModel, table, container, col, event, event2);
            }
        }
    }

    /**
     * This method moves the edge between the cell and its neighbour. The neighbour's painted width
     * less width gives the new split position. If that position is not an existing boundary, a
     * grid column is inserted there. Otherwise cells spanning the column are split. When isInsert
     * is set, the cells are cut and the sheet is refreshed afterwards.
     */
    private static void splitCellRangeAndUpdate(Document2 docModel, TableModel table, ElementContainer container,
            float width, DocumentEvent event, DocumentEvent event2, boolean isInsert) {
        if (container.getIndex() == 0) {
            expandColumnWidth(docModel, table, container, width, event, event2);
        } else {
            BorderAttr container2 = container.getBorderAttr();
            BorderStyle borderStyle = container2.getBorderStyle();
            boolean isDraw = container2.isTopVisible();
            int cellLeft = container2.getLeftType();
            boolean isUsed = container2.isBottomVisible();
            CellRange range = container.getRange();
            int rowCount = range.getRowCount();
            int colEnd = range.getEndColumn();
            int rowStart = range.getStartRow();
            int rowEnd = range.getEndRow();
            int sheetID = table.getSheetID();
            TextStyle textStyle = TableUtils.getCellStyle(docModel, sheetID, rowStart, range.getStartColumn());
            ElementContainer[] nextRow = null;
            BorderStyle[] borderAttrs = null;
            BorderStyle[] nextCellBorderAdd = null;
            if (rowCount > 1) {
                rowCount--;
                nextRow = new ElementContainer[rowCount];
                borderAttrs = new BorderStyle[rowCount];
                nextCellBorderAdd = new BorderStyle[rowCount];

                for (int i = 0; i < rowCount; ++i) {
                    nextRow[i] = table.getCellForGrid(rowStart + 1 + i, colEnd);
                    borderAttrs[i] = nextRow[i].getBorderAttr().getBorderStyle();
                    ElementContainer nextCell = nextRow[i].getNextCell();
                    if (nextCell != null) {
                        nextCellBorderAdd[i] = nextCell.getBorderAttr().getBorderStyle();
                    }
                }
            }

            ElementContainer nextCell = container.getNextCell();
            BorderStyle nextCellBorder = nextCell.getBorderAttr().getBorderStyle();
            float cellWidth = nextCell.getPaintWidth() - width;
            float min = getMinRowHeight(table, container);
            float remaining = min - width;
            // This condition is the same as remaining < 0.5. For example, a min of 40 and a width
            // of 39.7 leave 0.3, so the move is clamped through adjustCellWidth instead.
            if (Math.abs(remaining) < 0.5F || remaining < 0.0F) {
                BorderAttr nextAttr = nextCell.getBorderAttr();
                // The clamp keeps at least the neighbour's padding, and never less than 2.
                float minWidth = Math.max(2.0F, nextAttr.getLeftPadding() + nextAttr.getRightPadding());
                if (min > minWidth) {
                    adjustCellWidth(docModel, table, container, min - minWidth, event, event2);
                }
                return;
            }

            CellRange nextRange = nextCell.getRange();
            int startCol = nextRange.getStartColumn();
            int col = findColumnForWidth(table, nextRange, cellWidth);
            float oldWidth = 0;
            for (; startCol < col; ++startCol) {
                oldWidth += table.getColumnWidthForGrid(startCol);
            }

            if (isSignificantChange(oldWidth, cellWidth)) {
                // Despite its name, colCount holds the table's row count, and the array is indexed
                // by row. Entries for the container's own rows are filled but never read.
                int colCount = table.getRowCount();
                float colWidht = getRowHeight(docModel, sheetID, col);
                float newSpilitWidth = cellWidth - oldWidth;
                BorderStyle[] borderAttrs2 = new BorderStyle[colCount];
                float oldSpilitWidth = colWidht - newSpilitWidth;
                for (int i = 0; i < colCount; ++i) {
                    ElementContainer cell = table.getCellForGrid(i, col);
                    if (cell == null) {
                        borderAttrs2[i] = null;
                    } else {
                        borderAttrs2[i] = cell.getBorderAttr().getBorderStyle();
                    }
                }

                shiftColumnsRight(docModel, table, col, 1, event, event2);
                int newCol = col + 1;
                Edit edit = insertRow(docModel, sheetID, newCol);
                if (docModel.getUndoFlag()) {
                    docModel.fireUndoableEditUpdate(edit);
                }

                table.setColumnWidthForGrid(col, newSpilitWidth);
                table.setColumnWidthForGrid(newCol, oldSpilitWidth);

                for (int i = 0; i < colCount; ++i) {
                    if (i >= rowStart && i <= rowEnd) {
                        if (i == rowStart) {
                            CellRange nextCellRange = nextCell.getRange();
                            // The new range is built from the original colEnd, not the current
                            // range, so it widens by exactly the one inserted column.
                            CellRange cellRange = new CellRange(rowStart, newCol, rowEnd, colEnd + 1);
                            CellRange oldRange = container.getRange();
                            if (docModel.getUndoFlag()) {
                                ContentEdit edit1 = new ContentEdit(table, container.getParent().getIndex(),
                                        container.getIndex(), oldRange.clone(), 1);
                                docModel.fireUndoableEditUpdate(edit1);
                            }

                            container.setRange(cellRange);
                            event.setElement(createCellEdit(table, container, event2));
                            doSpanEdit(docModel, sheetID, cellRange);
                            setCellStyle(docModel, sheetID, cellRange.getStartRow(), cellRange.getStartColumn(),
                                    textStyle);
                            container2 = container.getBorderAttr();
                            container2.setBorderStyle(borderStyle);
                            container2.setTopVisible(isDraw);
                            container2.setLeftType(cellLeft);
                            container2.setBottomVisible(isUsed);
                            container2.setWidth(container.getWidth());
                            CellRange newNextRange = new CellRange(nextCellRange.getStartRow(),
                                    nextCellRange.getStartColumn(), nextCellRange.getEndRow(), col);
                            if (docModel.getUndoFlag()) {
                                ContentEdit edit1 = new ContentEdit(table, nextCell.getParent().getIndex(),
                                        nextCell.getIndex(), nextCellRange.clone(), 1);
                                docModel.fireUndoableEditUpdate(edit1);
                            }
                            nextCell.setRange(newNextRange);
                            event.setElement(createCellEdit(table, nextCell, event2));
                            doSpanEdit(docModel, sheetID, newNextRange);
                            nextCell.getBorderAttr().setWidth(nextCell.getWidth());
                            nextCell.getBorderAttr().setBorderStyle(nextCellBorder);
                            continue;
                        }
                        CellRange cellRange = new CellRange(i, newCol, i, colEnd + 1);
                        int index = i - rowStart - 1;
                        ElementContainer cell2 = nextRow[index];
                        CellRange oldRange = cell2.getRange();
                        if (docModel.getUndoFlag()) {
                            ContentEdit edit2 = new ContentEdit(table, cell2.getParent().getIndex(), cell2.getIndex(),
                                    oldRange.clone(), 1);
                            docModel.fireUndoableEditUpdate(edit2);
                        }
                        cell2.setRange(cellRange);
                        event.setElement(createCellEdit(table, cell2, event2));
                        cell2.getBorderAttr().setBorderStyle(borderAttrs[index]);
                        ElementContainer container3 = cell2.getNextCell();
                        if (container3 != null) {
                            CellRange range23 = container3.getRange();
                            CellRange cellRange1 = new CellRange(range23.getStartRow(), range23.getStartColumn(),
                                    range23.getEndRow(), col);
                            if (docModel.getUndoFlag()) {
                                ContentEdit edit3 = new ContentEdit(table, container3.getParent().getIndex(),
                                        container3.getIndex(), range23.clone(), 1);
                                docModel.fireUndoableEditUpdate(edit3);
                            }
                            container3.setRange(cellRange1);
                            event.setElement(createCellEdit(table, container3, event2));
                            doSpanEdit(docModel, sheetID, cellRange1);
                            // Unlike the first row, a neighbour in a following row gets its border
                            // width updated only when needsWidthSync reports it is needed.
                            if (container3.needsWidthSync()) {
                                container3.getBorderAttr().setWidth(container3.getWidth());
                            }
                            container3.getBorderAttr().setBorderStyle(nextCellBorderAdd[index]);
                        }
                    } else {
                        ElementContainer cell = table.getCellForGrid(i, col);
                        if (cell != null && !cell.isRowEnd()) {
                            CellRange oldRange = cell.getRange();
                            CellRange cellRange = new CellRange(oldRange.getStartRow(), oldRange.getStartColumn(),
                                    oldRange.getEndRow(), oldRange.getEndColumn() + 1);

                            if (docModel.getUndoFlag()) {
                                docModel.fireUndoableEditUpdate(new ContentEdit(table, cell.getParent().getIndex(),
                                        cell.getIndex(), oldRange.clone(), 1));
                            }

                            cell.setRange(cellRange);
                            doSpanEdit(docModel, sheetID, cellRange);
                            if (borderAttrs2[i] != null) {
                                cell.getBorderAttr().setBorderStyle(borderAttrs2[i]);
                            }
                        }
                    }
                }

                if (docModel.getUndoFlag()) {
                    SpanEdit spanEdit = new SpanEdit(table, table.getEndCol(), table.getEndCol() + 1, 2);
                    docModel.fireUndoableEditUpdate(spanEdit);
                }
                table.setEndCol(table.getEndCol() + 1);
                if (isInsert) {
                    cutCellsBetween(docModel, table, event, event2, true);
                    TableUtils.refreshTableSheet(table);
                }
            } else {
                // the new edge falls on an existing column: split the spanning cells to the left
                int startRow1 = range.getStartRow();
                int endRow1 = range.getEndRow();
                // prevCol is the grid column just left of the container, checked on every row the
                // container covers.
                int prevCol = range.getStartColumn() - 1;

                for (; startRow1 <= endRow1; startRow1++) {
                    ElementContainer cell3 = table.getCellForGrid(startRow1, prevCol);
                    CellRange cellRange;
                    if (cell3 != null) {
                        cellRange = cell3.getRange();
                    } else {
                        // When no cell is found at prevCol, the row is treated as one range from
                        // column 0 to prevCol. It is split through the cell at prevCol + 1.
                        cellRange = new CellRange(startRow1, 0, startRow1, prevCol);
                    }

                    int columnCount = cellRange.getColumnCount();
                    int area = cellRange.getStartColumn();
                    int areaEnd = cellRange.getEndColumn();
                    // A range is split only if it spans more than one column and col falls after
                    // its start, up to and including its end.
                    if (columnCount > 1 && col > area && col <= areaEnd) {
                        if (cell3 != null) {
                            splitCellsAtColumn(docModel, table, cell3, col, event, event2);
                        } else {
                            splitCellRangeAtColumn(docModel, table, table.getCellForGrid(startRow1, prevCol + 1),
                                    cellRange, col, event, event2);
                        }
                    }
                }
            }
        }
    }
}
