/*
 * Keeps objects tied to cells in step when rows or columns are shifted or deleted: comment shapes
 * are found through a cell's id attribute or its position, and view units through the cell
 * attribute 16249. The shift methods walk the cells about to move, give each linked comment its
 * target row (setAdjust) and column (setOldPoint), and offset each unit's range; they record no
 * undo edit. The delete methods first run clearExtAttrsInRange on the deleted block with flag
 * value 4, which removes the linked objects and collects a CompoundEdit. Only then do they move
 * objects from the cells beyond the block back into the freed place, and they return that edit.
 * Each shift or delete method first calls ensureUnitGroup(20) on the document's sheet 0, the place
 * units are later read from, and stops early when the shape manager has no shapes list.
 */
package emo.ss.model;

import emo.editor.control.EditableObject;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.ViewState;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.drawing.shape.CommentShapeLayout;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.model.undo.MoveCommentEdit;
import emo.sheet.StyledCell;
import emo.ss1.sparse.CellIterator;
import emo.system.ViewSettings;

public class SheetRangeHelper2 {
    // Only styled cells carry these extended attributes; 32716 is checked before 32709.
    public static int getValidExtAttrValue(CellAttribute cell) {
        // A null cell also fails the instanceof test, so null and unstyled cells both give -1; a
        // 32716 value that isValidIndex rejects falls through to 32709 instead of being returned.
        if (cell instanceof StyledCell) {
            int value = cell.getExtAttrValue(32716);
            if (CellTextUtil.isValidIndex(value)) {
                return value;
            }
            int fallbackValue = cell.getExtAttrValue(32709);
            if (CellTextUtil.isValidIndex(fallbackValue)) {
                return fallbackValue;
            }
        }
        return -1;
    }

    /**
     * Visits every cell from startRow to the sheet's last row, each row up to its own length, and
     * moves what is anchored there down by count; it returns null on every path. The startRow
     * parameter is reused as the row counter. Example: startRow 5, count 2 gives a comment linked
     * from row 7 the target row 9.
     */
    public static Edit shiftRowsDown(SheetView sheet, int startRow, int count) {
        AutoShapeManager manager = (AutoShapeManager)sheet.getShapeManager();
        // Runs before the shapes check, so the unit group is ensured even when the method returns
        // early.
        sheet.getDocument().getSheetById(0).ensureUnitGroup(20);
        // With no shapes list nothing is moved, view units included.
        if (manager.getShapes() == null) {
            return null;
        } else {
            for(int rowCount = sheet.getRowCount(); startRow < rowCount; ++startRow) {
                int rowLength = sheet.getRowLength(startRow);

                for(int column = 0; column < rowLength; ++column) {
                    EditableObject object = findCommentShape(sheet.getWorkbook(), sheet, getExtAttrAt(sheet, startRow, column)); // the comment the cell links by id (32716), not by anchor: this runs before the cells move, so a comment moved on is not found again
                    if (object != null) {
                        // The target row goes to setAdjust, the unchanged column to setOldPoint.
                        object.setAdjust(startRow + count);
                        object.setOldPoint(column);
                    }

                    // index of the view unit anchored to this cell
                    int unitIndex = sheet.getExtAttrValue(startRow, column, 16249);
                    if (unitIndex >= 0) {
                        // The attribute is an index into group 20 of document sheet 0; a negative
                        // value or an empty slot is skipped.
                        ViewState unit = (ViewState)sheet.getDocument().getCellValue(0, 20, unitIndex);
                        if (unit != null) {
                            CellRange range = unit.getRange();
                            // Both ends move by count, so the unit keeps its height: rows 7–8 with
                            // count 2 become 9–10, and setRange stores the result.
                            range.setStartRow(range.getStartRow() + count);
                            range.setEndRow(range.getEndRow() + count);
                            unit.setRange(range);
                        }
                    }
                }
            }

            return null;
        }
    }

    /**
     * Like shiftRowsDown, but only columns startColumn to startColumn+columnCount-1 are visited,
     * right to left. Rows still run from startRow to the sheet's last row, whatever each row's
     * length. Example: startColumn 3, columnCount 2 visits column 4, then column 3.
     */
    public static Edit shiftRowRangeDown(SheetView sheet, int startRow, int startColumn, int count, int columnCount) {
        AutoShapeManager manager = (AutoShapeManager)sheet.getShapeManager();
        sheet.getDocument().getSheetById(0).ensureUnitGroup(20);
        if (manager.getShapes() == null) {
            return null;
        } else {
            for(int rowCount = sheet.getRowCount(); startRow < rowCount; ++startRow) {
                for(int column = startColumn + columnCount - 1; column >= startColumn; --column) {
                    EditableObject object = findCommentShape(sheet.getWorkbook(), sheet, getExtAttrAt(sheet, startRow, column)); // the comment the cell links by id (32716), not by anchor: this runs before the cells move, so a comment moved on is not found again
                    if (object != null) {
                        object.setAdjust(startRow + count);
                        object.setOldPoint(column);
                    }

                    int unitIndex = sheet.getExtAttrValue(startRow, column, 16249);
                    if (unitIndex >= 0) {
                        ViewState unit = (ViewState)sheet.getDocument().getCellValue(0, 20, unitIndex);
                        if (unit != null) {
                            CellRange range = unit.getRange();
                            range.setStartRow(range.getStartRow() + count);
                            range.setEndRow(range.getEndRow() + count);
                            unit.setRange(range);
                        }
                    }
                }
            }

            return null;
        }
    }

    // Removes the extended attributes 32716/32709 in the range; records undo edits when bit 4 of flags is set.
    public static Edit clearExtAttrsInRange(SheetView sheet, int startRow, int startColumn, int endRow, int endColumn, int flags) {
        AutoShapeManager manager = (AutoShapeManager)sheet.getShapeManager();
        CompoundEdit compoundEdit = (flags & 4) != 0 ? new CompoundEdit() : null;
        // For a single-row range, the end row stays as given and the end column is capped by that
        // row's length. Otherwise the end row is capped at getRowCount()-1 and the end column at
        // getColumnCount()-1. Example: rows 3–3, row length 6 and endColumn 10 give end column 6.
        CellIterator<CellAttribute> iterator = sheet.getCellsRange(startRow, startColumn, endRow == startRow ? endRow : Math.min(sheet.getRowCount() - 1, endRow), Math.min(startRow == endRow ? sheet.getRowLength(startRow) : sheet.getColumnCount() - 1, endColumn));
        boolean changed = false;

        while(iterator.hasNext()) {
            CellAttribute cell = iterator.next();
            int row = iterator.currentRowIndex();
            int column = iterator.currentColIndex();
            if (cell instanceof StyledCell) {
                int objectId = cell.getExtAttrValue(32716);
                // 32716 wins; 32709 is looked at only when 32716 is not a valid index, the same
                // order getValidExtAttrValue uses.
                if (CellTextUtil.isValidIndex(objectId)) {
                    EditableObject object = sheet.getObjectById(objectId);
                    if (object != null) {
                        if (compoundEdit != null) {
                            // The attribute edit is built before the object and the attribute are
                            // removed, while the cell still holds the id; the removal's own edit
                            // follows it in the compound.
                            compoundEdit.addEdit(new ExtendEdit.CellOthersAttrEdit(sheet, row, column, 32716, flags));
                            compoundEdit.addEdit(manager.removeObject(object, 0));
                        } else {
                            manager.removeObject(object, 0);
                        }

                        // Only a removed object counts as a change; an id with no object is still
                        // cleared below but does not mark the sheet.
                        changed = true;
                    }

                    // Runs whether or not an object was found, so every valid 32716 id in the
                    // range is cleared.
                    sheet.removeExtAttr(row, column, 32716, flags);
                } else if (CellTextUtil.isValidIndex(cell.getExtAttrValue(32709))) {
                    if (compoundEdit != null) {
                        // Unlike the 32716 edit, this one is built without the flags argument.
                        compoundEdit.addEdit(new ExtendEdit.CellOthersAttrEdit(sheet, row, column, 32709));
                    }

                    sheet.removeExtAttr(row, column, 32709, flags);
                    changed = true;
                }
            }
        }

        if (changed) {
            // The sheet is marked once, after the loop, and only when something was removed.
            sheet.markChanged(131072L);
            // The global specialFlag is cleared when the sheet's shape manager no longer reports
            // what hasSpecialFlag tests; this method never sets it to true.
            if (!hasSpecialFlag(sheet)) {
                ViewSettings.instance.specialFlag = false;
            }
        }

        if (compoundEdit != null) {
            // end() closes the compound; when flags lacks value 4 the method returns null instead.
            compoundEdit.end();
        }

        return compoundEdit;
    }

    /**
     * Deletes count rows from startRow. The links in those rows are cleared with undo, then
     * objects in the rows below move up by count. Only the clearing is in the returned edit.
     * Example: startRow 4, count 3 clears rows 4–6, and a comment at row 7 gets row 4.
     */
    public static Edit deleteRows(SheetView sheet, int startRow, int count) {
        AutoShapeManager manager = (AutoShapeManager)sheet.getShapeManager();
        sheet.getDocument().getSheetById(0).ensureUnitGroup(20);
        if (manager.getShapes() == null) {
            return null;
        } else {
            // Clearing comes first, so objects from the deleted rows are gone before objects from
            // later rows are moved into their place.
            Edit edit = clearExtAttrsInRange(sheet, startRow, 0, startRow + count - 1, sheet.getColumnCount() - 1, 4);
            int rowCount = sheet.getRowCount();

            for(int row = startRow + count; row < rowCount; ++row) {
                int rowLength = sheet.getRowLength(row);

                for(int column = 0; column < rowLength; ++column) {
                    // Unlike the shift methods, the lookup goes by cell position through
                    // getComment, not through the 32716 id.
                    EditableObject object = sheet.getComment(row, column); // choice: the cell-anchored object is the cell's comment (Sheet.getComment)
                    if (object != null) {
                        object.setAdjust(row - count);
                        object.setOldPoint(column);
                    }

                    int unitIndex = sheet.getExtAttrValue(row, column, 16249);
                    if (unitIndex >= 0) {
                        ViewState unit = (ViewState)sheet.getDocument().getCellValue(0, 20, unitIndex);
                        if (unit != null) {
                            CellRange range = unit.getRange();
                            // Units below the deleted rows move up by count and keep their height.
                            range.setStartRow(range.getStartRow() - count);
                            range.setEndRow(range.getEndRow() - count);
                            unit.setRange(range);
                        }
                    }
                }
            }

            return edit;
        }
    }

    /**
     * Row deletion limited to columns startColumn to startColumn+columnCount-1. Here rowCount is
     * the number of deleted rows and totalRows is the sheet's row count. Each later row's block is
     * walked right to left.
     */
    public static Edit deleteRowRange(SheetView sheet, int startRow, int startColumn, int rowCount, int columnCount) {
        AutoShapeManager manager = (AutoShapeManager)sheet.getShapeManager();
        sheet.getDocument().getSheetById(0).ensureUnitGroup(20);
        if (manager.getShapes() == null) {
            return null;
        } else {
            int endColumn = startColumn + columnCount - 1;
            Edit edit = clearExtAttrsInRange(sheet, startRow, startColumn, startRow + rowCount - 1, endColumn, 4);
            int totalRows = sheet.getRowCount();

            for(int row = startRow + rowCount; row < totalRows; ++row) {
                for(int column = endColumn; column >= startColumn; --column) {
                    EditableObject object = sheet.getComment(row, column); // choice: the cell-anchored object is the cell's comment (Sheet.getComment)
                    if (object != null) {
                        object.setAdjust(row - rowCount);
                        object.setOldPoint(column);
                    }

                    int unitIndex = sheet.getExtAttrValue(row, column, 16249);
                    if (unitIndex >= 0) {
                        ViewState unit = (ViewState)sheet.getDocument().getCellValue(0, 20, unitIndex);
                        if (unit != null) {
                            CellRange range = unit.getRange();
                            range.setStartRow(range.getStartRow() - rowCount);
                            range.setEndRow(range.getEndRow() - rowCount);
                            unit.setRange(range);
                        }
                    }
                }
            }

            return edit;
        }
    }

    /**
     * Deletes count columns from startColumn across every row. The links in those columns are
     * cleared, then in each row the columns from startColumn+count to the row's length move left
     * by count while the row stays the same. Example: startColumn 2, count 3 clears columns 2–4,
     * and a comment at column 5 gets column 2.
     */
    public static Edit deleteColumns(SheetView sheet, int startColumn, int count) {
        AutoShapeManager manager = (AutoShapeManager)sheet.getShapeManager();
        sheet.getDocument().getSheetById(0).ensureUnitGroup(20);
        if (manager.getShapes() == null) {
            return null;
        } else {
            int lastRow = sheet.getRowCount() - 1;
            int firstKeptColumn = startColumn + count;
            Edit edit = clearExtAttrsInRange(sheet, 0, startColumn, lastRow, firstKeptColumn - 1, 4);
            int rowCount = sheet.getRowCount();

            for(int row = 0; row < rowCount; ++row) {
                int rowLength = sheet.getRowLength(row);

                for(int column = firstKeptColumn; column < rowLength; ++column) {
                    EditableObject object = sheet.getComment(row, column); // choice: the cell-anchored object is the cell's comment (Sheet.getComment)
                    if (object != null) {
                        object.setAdjust(row);
                        object.setOldPoint(column - count);
                    }

                    int unitIndex = sheet.getExtAttrValue(row, column, 16249);
                    if (unitIndex >= 0) {
                        ViewState unit = (ViewState)sheet.getDocument().getCellValue(0, 20, unitIndex);
                        if (unit != null) {
                            CellRange range = unit.getRange();
                            range.setStartColumn(range.getStartColumn() - count);
                            range.setEndColumn(range.getEndColumn() - count);
                            unit.setRange(range);
                        }
                    }
                }
            }

            return edit;
        }
    }

    /**
     * Column deletion limited to rows startRow to startRow+rowCount-1, walked bottom to top.
     * Columns right of the block move left by columnCount, up to each row's own length.
     */
    public static Edit deleteColumnRange(SheetView sheet, int startRow, int startColumn, int rowCount, int columnCount) {
        AutoShapeManager manager = (AutoShapeManager)sheet.getShapeManager();
        sheet.getDocument().getSheetById(0).ensureUnitGroup(20);
        if (manager.getShapes() == null) {
            return null;
        } else {
            int endRow = startRow + rowCount - 1;
            int firstKeptColumn = startColumn + columnCount;
            Edit edit = clearExtAttrsInRange(sheet, startRow, startColumn, endRow, firstKeptColumn - 1, 4);

            for(int row = startRow + rowCount - 1; row >= startRow; --row) {
                int rowLength = sheet.getRowLength(row);

                for(int column = firstKeptColumn; column < rowLength; ++column) {
                    EditableObject object = sheet.getComment(row, column); // choice: the cell-anchored object is the cell's comment (Sheet.getComment)
                    if (object != null) {
                        object.setAdjust(row);
                        object.setOldPoint(column - columnCount);
                    }

                    int unitIndex = sheet.getExtAttrValue(row, column, 16249);
                    if (unitIndex >= 0) {
                        ViewState unit = (ViewState)sheet.getDocument().getCellValue(0, 20, unitIndex);
                        if (unit != null) {
                            CellRange range = unit.getRange();
                            range.setStartColumn(range.getStartColumn() - columnCount);
                            range.setEndColumn(range.getEndColumn() - columnCount);
                            unit.setRange(range);
                        }
                    }
                }
            }

            return edit;
        }
    }

    /**
     * Moves everything from startColumn right by count in every row. Unlike the other loops, the
     * column bound is the sheet's getColumnCount, not the row's length. Returns null on every
     * path, with no undo.
     */
    public static Edit shiftColumnsRight(SheetView sheet, int startColumn, int count) {
        AutoShapeManager manager = (AutoShapeManager)sheet.getShapeManager();
        sheet.getDocument().getSheetById(0).ensureUnitGroup(20);
        if (manager.getShapes() == null) {
            return null;
        } else {
            int rowCount = sheet.getRowCount();
            int columnCount = sheet.getColumnCount();

            for(int row = 0; row < rowCount; ++row) {
                for(int column = startColumn; column < columnCount; ++column) {
                    EditableObject object = findCommentShape(sheet.getWorkbook(), sheet, getExtAttrAt(sheet, row, column)); // the comment the cell links by id (32716), not by anchor: this runs before the cells move, so a comment moved on is not found again
                    if (object != null) {
                        object.setAdjust(row);
                        object.setOldPoint(column + count);
                    }

                    int unitIndex = sheet.getExtAttrValue(row, column, 16249);
                    if (unitIndex >= 0) {
                        ViewState unit = (ViewState)sheet.getDocument().getCellValue(0, 20, unitIndex);
                        if (unit != null) {
                            CellRange range = unit.getRange();
                            range.setStartColumn(range.getStartColumn() + count);
                            range.setEndColumn(range.getEndColumn() + count);
                            unit.setRange(range);
                        }
                    }
                }
            }

            return null;
        }
    }

    /**
     * Right shift limited to rows startRow to startRow+rowCount-1, walked bottom to top, from
     * startColumn to each row's length. Returns null on every path.
     */
    public static Edit shiftColumnRangeRight(SheetView sheet, int startRow, int startColumn, int rowCount, int count) {
        AutoShapeManager manager = (AutoShapeManager)sheet.getShapeManager();
        sheet.getDocument().getSheetById(0).ensureUnitGroup(20);
        if (manager.getShapes() == null) {
            return null;
        } else {
            for(int row = rowCount + startRow - 1; row >= startRow; --row) {
                int rowLength = sheet.getRowLength(row);

                for(int column = startColumn; column < rowLength; ++column) {
                    EditableObject object = findCommentShape(sheet.getWorkbook(), sheet, getExtAttrAt(sheet, row, column)); // the comment the cell links by id (32716), not by anchor: this runs before the cells move, so a comment moved on is not found again
                    if (object != null) {
                        object.setAdjust(row);
                        object.setOldPoint(column + count);
                    }

                    int unitIndex = sheet.getExtAttrValue(row, column, 16249);
                    if (unitIndex >= 0) {
                        ViewState unit = (ViewState)sheet.getDocument().getCellValue(0, 20, unitIndex);
                        if (unit != null) {
                            CellRange range = unit.getRange();
                            range.setStartColumn(range.getStartColumn() + count);
                            range.setEndColumn(range.getEndColumn() + count);
                            unit.setRange(range);
                        }
                    }
                }
            }

            return null;
        }
    }

    public static boolean hasExtAttrAt(SheetView sheet, int row, int column) {
        // True when the cell holds a valid index in either 32716 or 32709.
        return getExtAttrAt(sheet, row, column) != -1;
    }

    public static int getExtAttrAt(SheetView sheet, int row, int column) {
        CellAttribute cell = sheet.getCell(row, column);
        return getValidExtAttrValue(cell);
    }

    public static Edit beginMoveComment(SheetView sheet, EditableObject comment) {
        // The edit is made before the comment is flagged as moved and laid out again at its own
        // anchor point.
        MoveCommentEdit edit = new MoveCommentEdit(comment);
        comment.setMoved(true);
        CommentShapeLayout.layoutComment(sheet, comment, comment.getAnchorX(), comment.getAnchorY());
        return edit;
    }

    public static Edit setExtAttrWithEdit(Workbook book, int sheetIndex, int row, int column, int value) {
        SheetView sheet = book.getSheet(sheetIndex);
        // The edit is built on the single-cell range before the write, with the same flag value 1
        // that the write uses.
        ExtendEdit.OthersAttrEdit edit = new ExtendEdit.OthersAttrEdit(sheet, row, column, row, column, 32716, 1);
        // Writes 32716, the attribute that getValidExtAttrValue checks first.
        sheet.setExtAttr(row, column, 32716, value, 1);
        return edit;
    }

    public static EditableObject findCommentShape(Workbook book, SheetView sheet, int index) {
        // The -1 that getExtAttrAt gives for an unlinked cell yields null here, so callers can
        // pass its result straight in; book is only null-checked.
        if (book != null && sheet != null && index >= 0) {
            AutoShapeManager manager = (AutoShapeManager)sheet.getShapeManager();
            if (manager != null) {
                // A missing object or any type other than 10 gives null.
                EditableObject shape = manager.getObjectById(index);
                // type 10 marks a comment shape
                if (shape != null && shape.getType() == 10) {
                    return shape;
                }
            }
        }

        return null;
    }

    public static boolean hasSpecialFlag(SheetView sheet) {
        return sheet.getShapeManager() != null ? ((AutoShapeManager)sheet.getShapeManager()).hasChartObjects() : false; // choice: the first-commit hasChartObjects tests for the type-10 objects whose coming and going the undo records mark in ViewSettings.specialFlag
    }

    public static int[][] getCellMatrix(SheetView sheet) {
        // Returns null when the sheet has no shape manager; otherwise returns the manager's
        // findLinkedCells result as it is.
        return sheet.getShapeManager() != null ? ((AutoShapeManager)sheet.getShapeManager()).findLinkedCells() : null;
    }
}
