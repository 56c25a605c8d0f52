package emo.table.model;

import java.util.ArrayList;

import app.doors.CellRange;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import emo.book.model.SheetView;
import emo.doc.model.Document2;
import emo.doors.undo.Edit;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.style.TextStyle;
import emo.doc.model.Paragraph;
import emo.interfacekit.table.TableUtils;

/**
 * The table operations that the floating (text) tables of a document call through their model:
 * splitting and merging tables and cells, row and column sizes, cell and sheet styles, and the
 * cells' values. Each goes to the table operation in TableModelOps that does the work, on the
 * sheet that holds the table's grid.
 */
public final class FloatView {

    /** Row attribute that holds a row's height, in thousandths of a point. */
    private static final int ROW_HEIGHT_ATTR = 16260;

    private FloatView() {
    }

    private static void fire(Document2 doc, Edit edit) {
        if (edit != null && doc != null && doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(edit);
        }
    }

    // ------------------------------------------------------------------ tables

    /** Breaks the table at the offset; returns the offset where the text continues. */
    public static long breakTable(Document2 doc, FTModel table, long position, boolean split, boolean compound) {
        return TableModelOps.splitCellAtOffset(doc, table, position, split, compound);
    }

    public static long splitTableAt(Document2 doc, FTModel table, long position, boolean immediate, boolean wholeRow) {
        return TableModelOps.splitCellAtOffset(doc, table, position, immediate, wholeRow);
    }

    public static TableModel mergeTablesWith(Document2 doc, FTModel table, TableModel first) {
        return TableModelOps.mergeTables(doc, first, table);
    }

    /** Moves a table for the outline view: the table is taken apart at the position. */
    public static TableModel moveTableOutline(STWord word, FTModel table, long position) {
        return TableModelOps.splitTableAt(word, table, position);
    }

    public static DoorsObject clonePart(FTModel table, DoorsRecord source, DoorsRecord target, int begin, int end) {
        return TableModelOps.copyFormulaSheet(table, source, target, begin, end);
    }

    public static ArrayList<Paragraph> paraListFromTable(FTModel table, Document2 doc) {
        return TableModelOps.collectParagraphs(table, doc);
    }

    /** Lays the cells of the table out again. */
    public static void refreshRaopai(FTModel table) {
        TableModelOps.refreshCells(table);
    }

    /** Sets the table's width to the label box width. */
    public static void setLabelBox(FTModel table, float w, float h, float xd, float yd) {
        TableModelOps.setTableWidth(table.getDocument(), table, w);
    }

    // ------------------------------------------------------------------ rows and cells

    public static void insertRowsInto(FTModel table, int row, int count, boolean expand) {
        fire(table.getDocument(), TableModelOps.insertRows(table.getDocument(), table.getSheetID(), row, count));
    }

    public static void removeRowsFrom(Document2 doc, long[] rows) {
        TableModelOps.deleteSelectionWithMode(doc, rows, true);
    }

    public static void removeCellsFrom(Document2 doc, long[] cells, boolean wholeRow) {
        TableModelOps.deleteSelectionWithMode(doc, cells, wholeRow);
    }

    /** Removes a blank range of cells, moving the cells after it back. */
    public static void removeRange(Document2 doc, int sheetId, CellRange range, boolean record) {
        Edit edit = TableModelOps.shiftRange(doc, sheetId, range, false);
        if (record) {
            fire(doc, edit);
        }
    }

    public static void mergeCells(Document2 doc, FTModel table, ElementContainer first, ElementContainer last, boolean keepWidth) {
        TableModelOps.mergeCellRanges(doc, table, new ElementContainer[]{first, last}, 0f, 0f);
    }

    /** Merges the cells from (startRow, startCol) to (endRow, endCol), both ends included. */
    public static void mergeCellsGrid(Document2 doc, FTModel table, int startRow, int startCol, int endRow, int endCol,
                                      boolean split, boolean record) {
        Edit edit = TableModelOps.mergeCellRange(doc, table.getSheetID(), startRow, startCol,
                endRow - startRow + 1, endCol - startCol + 1);
        if (record) {
            fire(doc, edit);
        }
    }

    public static ComposeElement insertEmptyElement(DoorsRecord sheet, Document2 doc, long offset, Object style, Object attrs) {
        return TableModelOps.insertComposeElement(sheet, doc, offset);
    }

    public static Object getCellObject(Document2 doc, int sheetId, int row, int col) {
        return TableModelOps.getCellValue(doc, sheetId, row, col);
    }

    public static CellRange getCellRange(Document2 doc, int sheetId, int row, int col) {
        return TableModelOps.getMergedCellRange(doc, sheetId, row, col);
    }

    // ------------------------------------------------------------------ sizes

    public static float columnWidth(SheetView sheet, int column) {
        return TableModelOps.getCellLength(sheet, column);
    }

    public static void setColumnWidthGrid(Document2 doc, SheetView sheet, int column, float width) {
        TableModelOps.setRowHeight(doc, sheet, column, width);
    }

    public static void setColumnWidthView(SheetView sheet, int column, float width) {
        TableModelOps.setColumnWidth(sheet, column, width);
    }

    public static void setRowHeightGrid(Document2 doc, SheetView sheet, int row, float height) {
        if (sheet instanceof emo.book.model.BaseTableView) {
            TableModelOps.setSheetRowHeight(doc, sheet, row, height);
        } else {
            setRowHeightView(sheet, row, height);
        }
    }

    public static void setRowHeightView(SheetView sheet, int row, float height) {
        TableModelOps.setRowAttribute(sheet, row, ROW_HEIGHT_ATTR, Math.round(height * 1000));
    }

    // ------------------------------------------------------------------ attributes and styles

    public static void setAttr(SheetView sheet, int row, int attr, int value) {
        TableModelOps.setRowAttribute(sheet, row, attr, value);
    }

    public static void setAttrWithFlags(SheetView sheet, int row, int attr, int value, int flags) {
        TableModelOps.applyCellAttr(sheet, row, attr, value, flags); // row header (row, -1), where TableRow reads it with getRowProperty
    }

    public static TextStyle getDefaultStyle(SheetView sheet) {
        return TableModelOps.getSheetStyle(sheet);
    }

    public static TextStyle getSheetDefaultStyle(Document2 doc, int sheetId) {
        return TableModelOps.applyTableMode(doc, sheetId);
    }

    /** The style of one cell, or null when the cell has none of its own. */
    public static TextStyle getCellStyle(SheetView sheet, int row, int col) {
        return TableUtils.getStyleCopy(sheet, row, col);
    }

    public static void setCellStyle(Document2 doc, SheetView sheet, int row, int col, TextStyle style) {
        TableModelOps.setCellStyleFromLib(doc, sheet, row, col, style);
    }

    public static void setCellStyle(Document2 doc, SheetView sheet, int row, int col, Object style) {
        TableModelOps.setCellStyleFromLib(doc, sheet, row, col, (TextStyle) style);
    }

    public static void setTextStyle(Document2 doc, SheetView sheet, TextStyle style) {
        TableModelOps.setSheetStyleOf(doc, sheet, style);
    }

    /** The default style of a table's sheet. */
    public static TextStyle getTextStyle(Object sheet) {
        return sheet instanceof SheetView ? TableModelOps.getSheetStyle((SheetView) sheet) : null;
    }

    /** The default style of a table's sheet, made when it has none yet. */
    public static TextStyle ensureTextStyle(Object sheet) {
        TextStyle ts = getTextStyle(sheet);
        return ts != null ? ts : TableModelOps.createDefaultStyle(sheet);
    }
}
