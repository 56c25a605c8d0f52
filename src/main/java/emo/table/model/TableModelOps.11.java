package emo.table.model;

import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.book.model.BaseTableView;
import emo.book.model.Workbook;
import emo.api.table.model.CellProperties;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.interfacekit.table.TableUtils;
import emo.style.BorderStyle;
import emo.style.TextStyle;
import emo.table.model.undo.ContentEdit;
import emo.table.model.undo.OffsetEdit;
import emo.table.model.undo.OptionEdit;
import emo.table.model.undo.RowSearch;
import emo.table.model.undo.SpanEdit;
import emo.wp.funcs.bookmark.BookmarkHandler;
import java.util.Vector;

/**
 * Table model operations: row heights, merge attributes, and the shifting and splitting of cell ranges.
 */
public class TableModelOps {

    public static void setRowHeight(Document2 doc, int sheetIndex, int row, float height) {
        if (doc.getUndoFlag()) {
            float oldHeight = getRowHeight(doc, sheetIndex, row);
            if (oldHeight != height) {
                doc.fireUndoableEditUpdate(new RowSearch(doc, sheetIndex, row, Float.valueOf(oldHeight), 100000));
            }
        }
        // The attribute stores the height scaled by 1000 as an int, so 2.5 is stored as 2500. Undo
        // is recorded first because the old height has to be read before this write.
        setRowAttribute(TableUtils.getWorkSheet(doc, sheetIndex), row, 16260,
                (int) (TableUtils.roundToThousandth(height) * 1000.0F));
    }

    /**
     * The order is fixed: undo is recorded first, then the bookmarks are cleared for the range
     * while its offsets still exist, then the offsets are removed, and bidi is applied last.
     */
    private static void removeOffsetRange(Document2 doc, long offset, long length) {
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new OffsetEdit(doc, offset, length, 1));
        }
        if (doc.existHandler(0)) {
            ((BookmarkHandler) doc.getHandler(0)).remove(offset, length);
        }
        doc.removeOffset(offset, length, true);
        doc.getBidiStrategy().apply(doc, offset, length, true);
    }

    protected static void setSheetRowHeight(Document2 doc, BaseTableView sheet, int row, float height) {
        if (doc.getUndoFlag()) {
            int sheetIndex = sheet.getSheetIndex();
            float oldHeight = getRowHeight(doc, sheetIndex, row);
            if (oldHeight != height) {
                doc.fireUndoableEditUpdate(new RowSearch(doc, sheetIndex, row, Float.valueOf(oldHeight), 100000));
            }
        }
        setRowAttribute(sheet, row, 16260, (int) (TableUtils.roundToThousandth(height) * 1000.0F));
    }

    public static void refreshMergeAttributes(Document2 doc, TableModel table) {
        BaseTableView sheet = TableUtils.getWorkSheet(doc, table.getSheetID());
        Workbook workbook = sheet.getWorkbook();
        int rowCount = table.getRowCount();
        int index = 0;
        Vector mergedRanges = null;
        for (int row = 0; row < rowCount; row++) {
            RowElement rowElement = table.getRow(row);
            int childrenCount = rowElement.getChildrenCount();
            for (int child = 0; child < childrenCount; child++) {
                ElementContainer cell = rowElement.getChild(child);
                CellRange range = cell.getRange();
                if (child == childrenCount - 1) {
                    // The last cell of a row never spans more than one column.
                    if (range.getColumnCount() > 1) {
                        // The end column is changed on the range object itself, and the cell then
                        // receives a copy of it. For example, columns 3..5 become 3..3.
                        range.setEndColumn(range.getStartColumn());
                        cell.setRange((CellRange) range.clone());
                    }
                } else if (cell.isMerged() && (range.getColumnCount() > 1 || range.getRowCount() > 1)) {
                    if (mergedRanges == null) {
                        mergedRanges = new Vector<>();
                    }
                    // Copies are stored so that later changes to the cells' ranges do not alter
                    // the collected list.
                    mergedRanges.add(range.clone());
                }
            }
        }
        // Ranges from the previous call get indent set to false and are then dropped, so cells
        // that are no longer merged lose the attribute.
        Vector pendingRanges = sheet.getPendingRanges();
        if (pendingRanges != null) {
            TextStyle style = new TextStyle();
            style.hasIndent = true;
            style.indent = false;
            int size = pendingRanges.size();
            for (int i = 0; i < size; i++) {
                CellRange range = (CellRange) pendingRanges.get(i);
                Edit edit = workbook.addAttributes(sheet, range.r0(), range.c0(), range.r1(), range.c1(), style, 3077);
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(edit);
                }
            }
            pendingRanges.clear();
        }
        if (mergedRanges != null) {
            if (pendingRanges == null) {
                pendingRanges = new Vector<>();
            }
            // The pending list now holds only the current merged ranges, and index starts at 0, so
            // every one of them gets indent set to true.
            pendingRanges.addAll(mergedRanges);
            sheet.setPendingRanges(pendingRanges);
            TextStyle style = new TextStyle();
            style.hasIndent = true;
            style.indent = true;
            int size = pendingRanges.size();
            for (; index < size; index++) {
                CellRange range = (CellRange) pendingRanges.get(index);
                Edit edit = workbook.addAttributes(sheet, range.r0(), range.c0(), range.r1(), range.c1(), style, 3077);
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(edit);
                }
            }
        } else {
            // With no merged ranges, the sheet keeps no pending list.
            sheet.setPendingRanges((Vector) null);
        }
    }

    private static void shiftRowsDown(Document2 doc, TableModel table, int row, int count) {
        int endRow = table.getEndRow();
        // Rows row+1 through row+count are not touched. Only the rows after them move down by
        // count.
        for (int current = row + 1 + count; current <= endRow; current++) {
            int childrenCount = table.getRow(current).getChildrenCount();
            for (int child = 0; child < childrenCount; child++) {
                ElementContainer cell = table.getCell(current, child);
                CellRange range = cell.getRange();
                CellRange shifted = new CellRange(range.getStartRow() + count, range.getStartColumn(),
                        range.getEndRow() + count, range.getEndColumn());
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new ContentEdit(table, cell.getParent().getIndex(), cell.getIndex(),
                            cell.getRange().clone(), 1));
                }
                cell.setRange(shifted);
            }
        }
    }

    private static void insertCellsInRow(Document2 doc, TableModel table, int row, int startColumn, int endColumn,
            DocumentEvent event, DocumentEvent sourceEvent) {
        ElementContainer startCell = table.getCellForGrid(row, startColumn);
        ElementContainer endCell = table.getCellForGrid(row, endColumn);
        int index = startCell.getIndex();
        int endIndex = endCell.getIndex();
        for (; index <= endIndex; index++) {
            ElementContainer cell = table.getCell(row, index);
            CellRange range = cell.getRange();
            if (cell.isTextCell()) {
                DoorsRecord record = TableUtils.getTableStyle(table.getSheetID(), doc);
                long startOffset = cell.getStartOffset();
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new OffsetEdit(doc, startOffset, 1L, 0));
                }
                // Undo is recorded before one offset is inserted at the start of the text cell,
                // and the new compose element is placed at that offset.
                doc.insertOffset(startOffset, 1L, true);
                cell.setValue(insertComposeElement(record, doc, startOffset));
            } else {
                // A non-text cell that spans a single row is skipped entirely and produces no
                // event element.
                if (range.getRowCount() <= 1) {
                    continue;
                }
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new ContentEdit(table, row, index, range.clone(), 1));
                }
                // A multi-row cell is cut back to its first row and keeps its columns.
                cell.setRange(new CellRange(range.r0(), range.c0(), range.r0(), range.c1()));
            }
            event.setElement(createCellEdit(table, cell, sourceEvent));
        }
    }

    private static void shiftColumnsRight(Document2 doc, TableModel table, int column, int count,
            DocumentEvent event, DocumentEvent sourceEvent) {
        int rowCount = table.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            ElementContainer cellForGrid = table.getCellForGrid(row, column);
            // In rows where the column falls under a covered cell, nothing is shifted.
            if (cellForGrid != null && !cellForGrid.isCoveredCell()) {
                RowElement rowElement = table.getRow(row);
                int index = cellForGrid.getIndex();
                int childrenCount = rowElement.getChildrenCount();
                // Children before index+count keep their columns. With count 1, the cell at the
                // column itself stays in place and the cells after it move.
                for (int child = index + count; child < childrenCount; child++) {
                    ElementContainer cell = rowElement.getChild(child);
                    CellRange range = cell.getRange();
                    CellRange shifted = new CellRange(range.getStartRow(), range.getStartColumn() + count,
                            range.getEndRow(), range.getEndColumn() + count);
                    if (doc.getUndoFlag()) {
                        ContentEdit edit;
                        doc.fireUndoableEditUpdate(edit = new ContentEdit(table, cell.getParent().getIndex(),
                                cell.getIndex(), cell.getRange().clone(), 1));
                    }
                    cell.setRange(shifted);
                }
            } else {
                RowElement rowElement = table.getRow(row);
                // The whole row starts right of the column, so every cell moves.
                if (cellForGrid == null && column < rowElement.getChild(0).getRange().getStartColumn()) {
                    int childrenCount = rowElement.getChildrenCount();
                    for (int child = 0; child < childrenCount; child++) {
                        ElementContainer cell = rowElement.getChild(child);
                        CellRange range = cell.getRange();
                        CellRange shifted = new CellRange(range.getStartRow(), range.getStartColumn() + count,
                                range.getEndRow(), range.getEndColumn() + count);
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(new ContentEdit(table, cell.getParent().getIndex(),
                                    cell.getIndex(), (CellRange) range.clone(), 1));
                        }
                        cell.setRange(shifted);
                    }
                }
            }
        }
    }

    private static void updateColumnCells(Document2 doc, TableModel table, int column, DocumentEvent event,
            DocumentEvent sourceEvent) {
        int rowCount = table.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            ElementContainer cellForGrid = table.getCellForGrid(row, column);
            // Merged cells that cross the column are split, and the merge attributes are then
            // rebuilt for the whole table.
            if (cellForGrid != null && (cellForGrid == null || !cellForGrid.isCoveredCell()) && cellForGrid.isMerged()) {
                splitCell(doc, table, cellForGrid, column, event, sourceEvent);
            }
        }
        refreshMergeAttributes(doc, table);
    }

    public static void applyCellAttributes(Document2 doc, TableModel table, BaseTableView sheet, int row,
            int startColumn, int endColumn, int lineType, float lineWidth, com.android.a.a.g lineColor) {
        // A row outside the table does nothing.
        if (row >= 0 && row <= table.getChildrenCount() - 1) {
            ElementContainer startCell = table.getCellForGrid(row, startColumn);
            if (startCell != null) {
                CellRange range = startCell.getRange();
                // A cell that starts left of the range is excluded. For example, a cell spanning
                // columns 2..4 with startColumn 3 moves the start to 5.
                if (range.getStartColumn() < startColumn) {
                    startColumn = range.getEndColumn() + 1;
                }
            }
            ElementContainer endCell = table.getCellForGrid(row, endColumn);
            if (endCell != null) {
                CellRange range = endCell.getRange();
                if (range.getEndColumn() > endColumn) {
                    // In the same way, a cell that extends past endColumn is excluded. If the two
                    // adjustments cross, no column gets a line style.
                    endColumn = range.getStartColumn() - 1;
                }
            }
            for (; startColumn <= endColumn; startColumn++) {
                if (table.getCellForGrid(row, startColumn) != null) {
                    TextStyle style = TableUtils.getCopyOfStyle(sheet, row, startColumn);
                    style.lineSet = true;
                    style.lineType = lineType;
                    style.lineColor = lineColor;
                    style.lineWidth = lineWidth;
                    setCellStyleFromLib(doc, sheet, row, startColumn, style);
                }
            }
        }
    }

    private static void clearCellFlags(Document2 doc, TableModel table, ElementContainer cell) {
        if (doc.getUndoFlag()) {
            // Undo records the old wrapped flag and level against false and 0 before they are
            // reset.
            doc.fireUndoableEditUpdate(new OptionEdit(cell, cell.getCellProperties().isWrapped(), false,
                    cell.getCellProperties().getLevel(), 0));
        }
        cell.getCellProperties().setWrapped(false);
        cell.getCellProperties().setLevel(0);
    }

    private static void expandColumnWidth(Document2 doc, TableModel table, ElementContainer cell, float width,
            DocumentEvent event, DocumentEvent sourceEvent) {
        int startRow = cell.getRange().getStartRow();
        int startColumn = cell.getRange().getStartColumn();
        int sheetID = table.getSheetID();
        BaseTableView sheet = TableUtils.getWorkSheet(doc, sheetID);
        float rangeWidth = table.getRangeWidth(0, startColumn);
        float newWidth;
        // newWidth is how far width reaches past the columns to the left of the cell. For example,
        // with 30 of columns on the left and width 50, a column 20 wide is inserted.
        if (startColumn != 0) {
            newWidth = width - rangeWidth;
        } else {
            newWidth = width;
        }
        CellProperties properties = cell.getCellProperties();
        boolean wrapped = properties.isWrapped();
        int level = properties.getLevel();
        boolean locked = properties.isLocked();
        // A reach of 1.0 or less takes the other branch, which places the boundary inside the
        // existing columns.
        if (newWidth > 1.0F) {
            // A new column is inserted at the left edge of the table.
            BorderStyle borderStyle = properties.getStyle();
            // The text style is read while the grid still has its old layout, before any column is
            // inserted.
            TextStyle cellStyle = TableUtils.getCopyOfStyle(sheet, startRow, startColumn);
            CellRange range = cell.getRange();
            int firstRow = range.getStartRow();
            int lastRow = range.getEndRow();
            // The cells in the rows below are looked up at startColumn before the shift. After the
            // shift, that grid column addresses the newly inserted column instead.
            ElementContainer[] belowCells = new ElementContainer[lastRow - firstRow];
            if (lastRow > firstRow) {
                for (int row = firstRow + 1; row <= lastRow; row++) {
                    belowCells[row - firstRow - 1] = table.getCellForGrid(row, startColumn);
                }
            }
            // With column -1 no row has a cell at that grid column, and every row starts to the
            // right of it. Every cell in every row therefore moves one column right, which frees
            // grid column 0 for the inserted column.
            shiftColumnsRight(doc, table, -1, 1, event, sourceEvent);
            Edit columnEdit = insertColumn(doc, sheetID, 0);
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(columnEdit);
            }
            table.setColumnWidthForGrid(0, newWidth);
            if (table.isSurrounded()) {
                if (table.getHorAlignType() == -1) {
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new RowSearch(table, Float.valueOf(table.getX()), 16295));
                    }
                    // The table's x moves left by the inserted width, so the original columns keep
                    // their horizontal position.
                    table.setX(table.getX() - newWidth);
                }
            } else {
                TableAttributes tableAttr = table.getTableAttr();
                float indent = tableAttr.getLeftIndent() - newWidth;
                // A negative indent is clamped to 0 only when the table has a parent. In content
                // type 14 the indent is otherwise left unchanged.
                if (indent < 0.0F && table.getParent() != null) {
                    tableAttr.setLeftIndent(0.0F);
                } else if (doc.getContentType() != 14) {
                    tableAttr.setLeftIndent(indent);
                }
            }
            CellRange currentRange = cell.getRange();
            // The cell now runs from the new column 0 to its already shifted end column, across
            // all of its rows.
            CellRange newRange = new CellRange(firstRow, 0, lastRow, currentRange.getEndColumn());
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new ContentEdit(table, cell.getParent().getIndex(), cell.getIndex(),
                        currentRange.clone(), 1));
            }
            cell.setRange(newRange);
            event.setElement(createCellEdit(table, cell, sourceEvent));
            recordRangeUndo(doc, sheetID, newRange);
            CellProperties newProperties = cell.getCellProperties();
            newProperties.setWidth(cell.getWidth());
            setCellStyle(doc, sheetID, newRange.r0(), newRange.c0(), cellStyle);
            newProperties.setStyle(borderStyle);
            // Wrapping, level and locked were read before the range changed and are reapplied
            // here.
            newProperties.setWrapped(wrapped);
            newProperties.setLevel(level);
            newProperties.setLocked(locked);
            if (lastRow > firstRow) {
                for (int row = firstRow + 1; row <= lastRow; row++) {
                    ElementContainer belowCell = belowCells[row - firstRow - 1];
                    CellRange belowRange = belowCell.getRange();
                    CellRange rowRange = new CellRange(row, 0, row, belowRange.getEndColumn());
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new ContentEdit(table, belowCell.getParent().getIndex(),
                                belowCell.getIndex(), belowRange.clone(), 1));
                    }
                    belowCell.setRange(rowRange);
                    belowCell.getCellProperties().setStyle(borderStyle);
                    event.setElement(createCellEdit(table, belowCell, sourceEvent));
                }
            }
            if (doc.getUndoFlag()) {
                // The span edit records the current end column, so it must be fired before
                // setEndCol increments it.
                doc.fireUndoableEditUpdate(new SpanEdit(table, table.getEndCol(), table.getEndCol() + 1, 2));
            }
            table.setEndCol(table.getEndCol() + 1);
            cutCellsBetween(doc, table, event, sourceEvent, true);
        } else {
            // The new boundary lies inside the columns left of the cell.
            float remaining = rangeWidth - width;
            CellRange range = cell.getRange();
            int firstRow = range.getStartRow();
            int lastRow = range.getEndRow();
            int rowCount = range.getRowCount();
            int endColumn = range.getEndColumn();
            BorderStyle borderStyle = cell.getCellProperties().getStyle();
            TextStyle cellStyle = TableUtils.getCellStyle(doc, sheetID, firstRow, range.getStartColumn());
            ElementContainer[] belowCells = null;
            BorderStyle[] belowStyles;
            if (rowCount > 1) {
                int count = rowCount - 1;
                belowCells = new ElementContainer[count];
                belowStyles = new BorderStyle[count];
                for (int i = 0; i < count; i++) {
                    // These cells are looked up at endColumn before shiftColumnsRight moves them.
                    belowCells[i] = table.getCellForGrid(firstRow + 1 + i, endColumn);
                    belowStyles[i] = belowCells[i].getCellProperties().getStyle();
                }
            } else {
                belowStyles = null;
            }
            CellRange leftRange = new CellRange(range.getStartRow(), 0, range.getEndRow(), startColumn - 1);
            int column = leftRange.getStartColumn();
            // For example, with left columns of 10, 20 and 30 (rangeWidth 60) and width 45,
            // remaining is 15. If this returns 1, leftWidth sums to 10.
            int splitColumn = findColumnByWidth(table, leftRange, remaining);
            float leftWidth = 0.0F;
            for (; column < splitColumn; column++) {
                leftWidth += table.getColumnWidthForGrid(column);
            }
            // Column splitColumn is split only when the boundary falls inside it. In the example
            // above, firstWidth is 5 and secondWidth is 15 out of column 1's 20.
            if (differs(leftWidth, remaining)) {
                int tableRowCount = table.getRowCount();
                float columnWidth = getColumnWidth(doc, sheetID, splitColumn);
                float firstWidth = remaining - leftWidth;
                float secondWidth = columnWidth - firstWidth;
                shiftColumnsRight(doc, table, splitColumn, 1, event, sourceEvent);
                int newColumn = splitColumn + 1;
                Edit columnEdit = insertColumn(doc, sheetID, newColumn);
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(columnEdit);
                }
                table.setColumnWidthForGrid(splitColumn, firstWidth);
                table.setColumnWidthForGrid(newColumn, secondWidth);
                for (int row = 0; row < tableRowCount; row++) {
                    if (row >= firstRow && row <= lastRow) {
                        if (row == firstRow) {
                            // The cell starts at the second half of the split column. Its end
                            // grows by one because a column was inserted to its left.
                            CellRange newRange = new CellRange(firstRow, newColumn, lastRow, endColumn + 1);
                            CellRange oldRange = cell.getRange();
                            if (doc.getUndoFlag()) {
                                doc.fireUndoableEditUpdate(new ContentEdit(table, cell.getParent().getIndex(),
                                        cell.getIndex(), oldRange.clone(), 1));
                            }
                            cell.setRange(newRange);
                            event.setElement(createCellEdit(table, cell, sourceEvent));
                            recordRangeUndo(doc, sheetID, newRange);
                            setCellStyle(doc, sheetID, newRange.getStartRow(), newRange.getStartColumn(), cellStyle);
                            CellProperties newProperties = cell.getCellProperties();
                            newProperties.setStyle(borderStyle);
                            newProperties.setWidth(cell.getWidth());
                            newProperties.setWrapped(wrapped);
                            newProperties.setLevel(level);
                            newProperties.setLocked(locked);
                        } else {
                            CellRange newRange = new CellRange(row, newColumn, row, endColumn + 1);
                            int belowIndex = row - firstRow - 1;
                            ElementContainer belowCell = belowCells[belowIndex];
                            CellRange oldRange = belowCell.getRange();
                            if (doc.getUndoFlag()) {
                                doc.fireUndoableEditUpdate(new ContentEdit(table, belowCell.getParent().getIndex(),
                                        belowCell.getIndex(), oldRange.clone(), 1));
                            }
                            belowCell.setRange(newRange);
                            event.setElement(createCellEdit(table, belowCell, sourceEvent));
                            belowCell.getCellProperties().setStyle(belowStyles[belowIndex]);
                        }
                    } else {
                        // Rows outside the cell keep one cell across the split, widened by one
                        // column so it covers both halves. Rows with no cell at splitColumn are
                        // left as they are.
                        ElementContainer cellForGrid = table.getCellForGrid(row, splitColumn);
                        CellRange oldRange;
                        if (cellForGrid == null) {
                            if (row != firstRow) {
                                continue;
                            }
                            oldRange = leftRange;
                        } else {
                            oldRange = cellForGrid.getRange();
                        }
                        CellRange widened = new CellRange(oldRange.getStartRow(), oldRange.getStartColumn(),
                                oldRange.getEndRow(), oldRange.getEndColumn() + 1);
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(new ContentEdit(table, cellForGrid.getParent().getIndex(),
                                    cellForGrid.getIndex(), oldRange.clone(), 1));
                        }
                        cellForGrid.setRange(widened);
                        recordRangeUndo(doc, sheetID, widened);
                    }
                }
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new SpanEdit(table, table.getEndCol(), table.getEndCol() + 1, 2));
                }
                table.setEndCol(table.getEndCol() + 1);
                cutCellsBetween(doc, table, event, sourceEvent, true);
                TableUtils.refreshTable(table);
            } else {
                // When the boundary lands exactly on a column edge, no column is inserted and the
                // range is split at that column.
                splitCellRangeAtColumn(doc, table, cell, leftRange, splitColumn, event, sourceEvent);
            }
        }
    }
}
