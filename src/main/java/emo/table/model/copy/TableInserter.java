/*
 * Builds a word-processor table from a block of spreadsheet cells held by a ClipItem. bindLink
 * must run first: it stores the link and its owning CellObject, then works out the row count (kept
 * in colCount), the column count (columnCount) and the per-row cell lists from the selected ranges
 * or the sheet's visible extent. applyEditFlagged then removes the current selection and inserts a
 * table of that size. It sets row heights and column widths, fills the cells and, when formatting
 * is kept, copies cell styles. It then drops hidden columns, handles right-to-left text, revision
 * marks and auto captions, and may merge the result with the table just before it. The remaining
 * overrides answer per-row, per-column and per-cell questions from the same sheet, and
 * copyCellStyle carries values and formulas across, shifting shared formulas to their new
 * position.
 */
package emo.table.model.copy;

import emo.book.model.CellAttribute;
import emo.book.model.CellObject;
import emo.book.model.ObjectProperties;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import app.table.view.node.TableView;
import emo.doc.model.Document2;
import emo.doc.model.AttributeSet2;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsObject;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.ss.formula.FormulaUtil;
import emo.style.TableDefaults;
import emo.style.TextStyle;
import emo.system.link.ClipItem;
import emo.table.model.FTModel;
import emo.table.model.TableModelOps;
import app.wp.control.AttrApplier;
import app.wp.control.PasteController;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.layout.ViewUtil;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Vector;

public class TableInserter extends TableEditor {

    /**
     * Owner of the copied block, set in bindLink. Every override reads from it, so calling them
     * before bindLink dereferences null.
     */
    CellObject sheet;
    /**
     * Stays -1 until bindLink sets it. bindLink clamps it to 63 when the computed count is 128 or
     * more, and the hidden-column pass in applyEditFlagged counts it down.
     */
    int columnCount = -1;

    // clears the first cell of the column that is not covered by a merged range
    private boolean insertFirstCell(Document2 doc, TableModel modelTable, int col) {
        int rows = modelTable.getRowCount();
        int row = 0;
        while (row < rows) {
            ElementContainer cell = modelTable.getCellForGrid(row, col);
            long offset = cell.getStartOffset();
            // A formula cell is skipped when its range starts left of col and ends right of its
            // start. For example, with range columns 2 to 4 and col 3, neither test holds, so the
            // loop moves to the next row.
            if (cell != null && cell.getHandler().isFormula()) {
                int start = cell.getRange().getStartColumn();
                int end = cell.getRange().getEndColumn();
                if (end <= start || col <= start) {
                    TableModelOps.applyRangeChanges2(doc, new long[]{offset, offset}); // choice: a hidden column is removed here (the caller counts columnCount down on true); the column delete at an offset range is applyRangeChanges2, as the first-commit removeFTColumn uses it
                    return true;
                }
            } else {
                TableModelOps.applyRangeChanges2(doc, new long[]{offset, offset});
                return true;
            }
            row++;
        }
        return false;
    }

    @Override
    TextStyle findCell(int row, int col) {
        // Reads the style at the same row and column with no remapping, like getSpanAt and
        // mapColumn.
        return sheet.getStyle(link.getDocument(), row, col);
    }

    @Override
    public TableModel applyEdit(AttributeSet2 context, long[] offset, Document2 doc, STWord pane) {
        TableModel model;
        try {
            model = applyEditFlagged(context, offset, doc, pane, true);
        } catch (EditException ex) {
            TableCellHelper.undoActiveCompound(doc); // choice: same failed-edit pattern as FloatTableEditor:109
            model = null;
        }
        return model;
    }

    @Override
    TableModel applyEditFlagged(AttributeSet2 context, long[] offset, Document2 doc, STWord pane, boolean withAutoCaption) {
        boolean removed;

        boolean isFT = !ContentTypeUtil.isSimpleEditor(doc.getContentType());
        // Returns whether a selection was removed. That result decides the cleanup at the end of
        // this method.
        removed = tryDeleteRange(offset, pane, doc, !isFT);
        boolean tempCaption = false;
        // Keeps the insertion point inside its area. With offset 50 and an area end of 50, the
        // table goes in at 49.
        if (offset[0] >= AttrApplier.getAreaEnd(doc, offset[0])) {
            offset[0]--;
        }
        if (isFT && pane != null && withAutoCaption) {
            tempCaption = CaptionHandler.isAutoCaptionUpOfFT();
            // When a caption goes above the table, the offset moves to the position
            // insertAutoCaption returns. The check at the end then skips the caption below, so
            // each call adds at most one auto caption.
            if (tempCaption && ((offset[0] < 1152921504606846976L) || (offset[0] >= 5764607523034234880L))) {
                CaptionHandler captionHandler = (CaptionHandler) doc.getHandler(16);
                offset[0] = captionHandler.insertAutoCaption(CaptionConstantsObj.CHECK[3], pane, Long.valueOf(offset[0]));
            }
        }
        Vector<CellRange> ranges = sheet.getRangeList();
        // totalRows keeps the full source height for the hidden-row arrays. colCount, a field, is
        // overwritten with the visible count, so every later step uses the reduced value. With 5
        // rows and rows 1 and 3 hidden, totalRows is 5 and colCount is 3.
        int totalRows = colCount;
        int rows = colCount;
        // hidden rows are left out of the new table
        for (int i = 0; i < colCount; i++) {
            if (sheet.isRowHidden(i)) rows--;
        }
        colCount = rows;
        TableDefaults props = new TableDefaults(colCount, columnCount, 0, 10.0F, new int[]{0, 2, 2, 2, 2});
        float defaultWidth = ViewUtil.getSpanAt(pane, offset[0], true); // choice: first-commit ViewUtil.getSpanAt(STWord,long,boolean) gives the layout span of the view at the offset
        TableModel nextParent = TableUtils.findTableAtOffset(offset[0] + 1, doc);
        TableModel parent = TableUtils.getTableContaining(offset[0], doc);
        // When the offset is not inside a table but one starts right after it, the new table takes
        // that table's window width instead of the layout span.
        if (parent == null && nextParent != null) {
            TableView nextView = TableUtils2.findTableView(nextParent, pane);
            if (nextView != null) {
                defaultWidth = nextView.getWindowWidth();
            }
        }
        // The boolean argument is recomputed here and is true when the offset already lies inside
        // a table.
        TableModel table = TableModelOps.insertTable(doc, offset[0], context, props, null, defaultWidth, TableUtils.getTableContaining(offset[0], doc) != null, ranges); // choice: the TableModelOps overload "insert a table at the position" that takes these eight arguments and sets the selection ranges on the new table's sheet (the 7-argument twin TableControl.createTableInDocument calls insertTable)
        SheetView pageView = TableUtils.getSheetAt(doc, table.getSheetID());
        // Indexed by source row over all totalRows, so fillCells can skip the hidden ones.
        boolean[] rowHiddemArray = new boolean[totalRows];
        for (int i = 0; i < totalRows; i++) {
            rowHiddemArray[i] = sheet.isRowHidden(i);
        }
        boolean[] colHiddenArray = new boolean[columnCount];
        for (int i = 0; i < columnCount; i++) {
            // Each table column i is looked up as sheet column mapColumn(i), the identity in this
            // class.
            colHiddenArray[i] = sheet.isColHidden(mapColumn(i));
        }
        int pos = 0;
        // Sizes are written only when formatting is kept or no table surrounds or follows the
        // insertion point; otherwise the defaults from insertTable stay.
        if (FTControlUtil.isWithFormat || (parent == null && nextParent == null)) {
            for (int i = 0; i < totalRows; i++) {
                if (rowHiddemArray[i]) continue;
                int span = getSpanAt(i);
                int height = sheet.getRowHeight(span);
                TableModelOps.setRowAttribute(pageView, i, 16269, 0);
                // The stored value is (int)(1000 * round3(height)), where the height is read for
                // the source row returned by getSpanAt.
                TableModelOps.setRowAttribute(pageView, i, 16260, (int) (1000.0f * TableUtils.round3((float) height)));
            }
            for (int i = 0; i < columnCount; i++) {
                // pos only counts hidden columns; it is later tested for being above zero.
                if (colHiddenArray[i]) pos++;
                // Each width gets 5 added before scaling; for a sheet width of 64 the stored value
                // is (int)(1000 * round3(69)).
                pageView.setColumnAttribute(i, 16263, (int) (1000.0f * TableUtils.round3((float) (sheet.getColWidth(mapColumn(i)) + 5))));
            }
            // Index columnCount is one past the last real column and gets a fixed 12.
            pageView.setColumnAttribute(columnCount, 16263, (int) (1000.0f * TableUtils.round3(12.0f)));
            TableUtils.updateColumnOffsets(table); // choice: the layout update after grid width changes read as updateColumnOffsets
        }
        // Fills colCount rows by columnCount columns from the top-left corner, passing the
        // hidden-row flags.
        fillCells(doc, pane, table, 0, 0, colCount, columnCount, 1, true, rowHiddemArray);
        // The source cursor comes from the copied workbook and the destination cursor from the
        // target document's workbook; only the formatting branch below uses them.
        TableCursor srcCursor = link.getDocument().getWorkBook().getLibSet(); // choice: the document's model is its workbook (DoorsDocument.getModel), the holder of the lib set cursor
        TableCursor destCursor = doc.getAuxSheet().getSheet().getWorkbook().getLibSet(); // choice: as above; a record's getModel is its document, so its workbook is read directly
        AttributeTable destTable = link.getDocument().getRecordCache();
        if (FTControlUtil.isWithFormat) {
            // Walks rows bottom up and cells right to left. Starting at getChildrenCount() - 2
            // leaves out each row's last child.
            for (int i = colCount - 1; i >= 0; i--) {
                RowElement row = table.getRow(i);

                for (int j = row.getChildrenCount() - 2; j >= 0; j--) {
                    ElementContainer cell = row.getCell(j);
                    if (cell.getHandler().isFormula()) {
                        TableCellHelper.updateRangeStyles(doc, link, destTable, srcCursor, destCursor, pageView, cell); // choice: the written member with this parameter list (no other caller)
                    }
                }
            }
            TableCellHelper.updateCellStyle(doc, sheet, destTable, srcCursor, destCursor, pageView, table); // choice: the written member with this parameter list (no other caller)
            table.getTableAttr().setFormatted(true);
            TableCellHelper.resetBorderIndexes(table, pageView); // choice: the written (TableModel, SheetView) step of the pasted table format (no other caller)
        }
        if (pos > 0) {
            // hidden columns are removed again after filling
            for (int i = columnCount - 1; i >= 0; i--) {
                if (!colHiddenArray[i]) continue;
                if (insertFirstCell(doc, table, i)) {
                    columnCount--;
                }
            }
        }
        TableModelOps.layoutRows(doc, table, 0, colCount - 1);
        TableModelOps.refreshTable(doc, table); // choice: the twin paste FloatTableEditor:364-365 lays the rows out, then relays the table with refreshTable(doc, table)
        TableModel baseTable = (TableModel) table.getParent();
        boolean isRTL = false;
        if (baseTable != null) {
            // Inside a parent table, any direction other than 0 or 4 counts as right to left.
            // Otherwise the section direction must equal 1.
            byte dir = baseTable.getCell(offset[0], doc).getHandler().getTextDirection();
            isRTL = dir != 0 && dir != 4;
        } else {
            isRTL = doc.getAttributeStyleManager().getTextDirection(doc.getSection(offset[0])) == 1;
        }
        if (isRTL) {
            table.getTableAttr().setRightToLeft(true); // choice: isRTL marks the table right to left (TableStyleModel key 45, read by getLayoutDirection)
            SimpleAttributeSet attr = new SimpleAttributeSet();
            doc.getAttributeStyleManager().setNeedRaoPai(attr, true);
            ((TextRangeElement) table.getElement()).applyAttributes(attr, doc.getAuxSheet());
        }
        // Revision marks are added only when none exists at the offset. The range from the offset
        // to the table end is first set with a null revision, then set again with the ids from the
        // revision editor.
        if (doc.isTrackRevisions() && !ContentTypeUtil.hasRevisionAt(doc, offset[0])) {
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            doc.getAttributeStyleManager().setRevision(attrSet, null);
            ((WPDocument) doc).setRangeAttributes(offset[0], table.getEndOffset() - offset[0], attrSet); // choice: the range marking of the twin passage DocumentEditHelper:740-743
            int[] ids = ((WPDocument) doc).getRevisionEditor().getRevisionIds(null, 1); // choice: the revision editor, as DocumentEditHelper:741 asks it
            doc.getAttributeStyleManager().setRevision(attrSet, ids);
            ((WPDocument) doc).setRangeAttributes(offset[0], table.getEndOffset() - offset[0], attrSet); // choice: as above
        }
        TableCellHelper.normalizeRows(table);
        table.getStartOffset();
        TableModelOps.validateTable(table);

        // The caption goes below the table only if none was placed above it earlier in this call.
        if (isFT && pane != null && withAutoCaption &&
                ((offset[0] < 1152921504606846976L) || (offset[0] >= 5764607523034234880L)) && !tempCaption) {
            CaptionHandler captionHandler = (CaptionHandler) doc.getHandler(16);
            captionHandler.insertAutoCaption(CaptionConstantsObj.CHECK[3], pane, table);
        }
        if (pane != null && isFT) {
            // Looks up the table containing the position just before the new one. When its
            // attributes match, the two are merged before the paste controller is told where the
            // paste ends.
            FTModel nextTable = (FTModel) TableUtils.getTableContaining(table.getStartOffset() - 1, doc);
            if (nextTable != null && TableUtils.isSameTableAttrs(nextTable, table)) { // choice: the twin passage FloatTableEditor:385-389 (table ending right before the pasted one) tests isSameTableAttrs
                TableModelOps.mergeTables(doc, nextTable, table); // choice: as above, the twin joins them with mergeTables
            }
            PasteController.controller.notifyEnd(table.getEndOffset());
        }
        // After a selection was removed, a paragraph of length 1 left right after the table is
        // deleted.
        if (removed) {
            if (doc.getParagraph(table.getEndOffset()).getLength(doc) == 1) {
                doc.remove(table.getEndOffset(), 1);
            }
        }
        return table;
    }

    @Override
    ArrayList getRowItems(int row) {
        return cellLists.get(row);
    }

    @Override
    void dispatchEdit(AttributeSet2 context, Document2 doc, STWord pane, long[] offset) {
        PasteController.controller.reset();
        // In mode 0 the selection type picks one of four edits, and codes not listed here do
        // nothing. Any other mode goes to the base class.
        if (getMode() == 0) {
            int type = FTControlUtil.getSelectionForCopy(pane, offset, true);
            if (type == 11 || type == 12 || type == 13 || type == 16 || type == -1) {
                insertTab(context, offset, doc, pane);
            } else if (type == 4 || type == 2) {
                insertRowAbove(context, offset, doc, pane);
            } else if (type == 3 || type == 8 || type == 9 || type == 17) {
                mergeCells(context, offset, doc, pane);
            } else if (type == 14 || type == 15) {
                adjustCellSpan(context, offset, doc, pane);
            }
        } else {
            super.dispatchEdit(context, doc, pane, offset);
        }
    }

    @Override
    void copyCellStyle(Document2 doc, int srcrow, int srccol, SheetView view, int row, int col, ElementContainer cell, TableModel table) {
        // The base class copies the style first; the value is added afterwards. A protected sheet
        // or a missing attribute gives a null value, which only clears the target's formula flag
        // when the target holds a ValueWrapper.
        super.copyCellStyle(doc, srcrow, srccol, view, row, col, cell, table);
        CellAttribute attr = sheet.getCellAt(link.getDocument(), srcrow, srccol);
        Object value = sheet.isProtected() || attr == null ? null : attr.getCellValue();
        boolean shouldSet = false;
        if (value instanceof ValueWrapper) {
            // The wrapper is cloned, so resetting its type or shifting it leaves the source cell's
            // value untouched.
            ValueWrapper cellValue = (ValueWrapper) ((DoorsObject) value).clone();
            int type = cellValue.getFormulaType();
            if (type == 1) {
                if (sheet.getSheet().getObjectList() != null) { // choice: the sheet's shared-formula array (addSharedFormula stores into it, getObjectProperties indexes it)
                    int index = cellValue.getIndex();
                    // Shared formula: without stored properties only the plain value is kept.
                    // Otherwise the tokens are shifted from the stored origin; with origin row 2,
                    // column 1 and target row 5, column 3, dy is 3 and dx is 2.
                    if (sheet.getSheet().getObjectProperties(index) == null) {
                        shouldSet = true;
                    } else {
                        ObjectProperties oldProp = sheet.getSheet().getObjectProperties(index);
                        int dy = row - oldProp.getHeight();
                        int dx = col - oldProp.getWidth();
                        cellValue = FormulaUtil.copyFormulaTokens(oldProp.getShape(), dx, dy, sheet.getSheet(), row, col, true);
                    }
                }
            } else if (type == 2) {
                // Type 2 is stored as type 0. The wrapper then goes in through setCellContent and
                // the cell is marked as a formula.
                cellValue.setFormulaType(0);
            }
            if (shouldSet) {
                Object c = cellValue.getValue();
                view.setCellValue(row, col, c);
            } else {
                TableModelOps.setCellContent(doc, view, row, col, cellValue); // choice: the formula's ValueWrapper is stored as the cell value with its undo edit (setCellContent; the other branch stores the plain value with setCellValue)
                cell.getHandler().setFormula(true);
            }
        } else {
            if (view.getCellValue(row, col) instanceof ValueWrapper) {
                cell.getHandler().setFormula(false);
            }
        }
        // Numbers and strings are written as plain values, after any formula flag was cleared
        // above.
        if (value instanceof Number || value instanceof String) {
            view.setCellValue(row, col, value);
        }
    }

    @Override
    void fillCell(STWord pane, ElementContainer cell, int[] range, SheetView view) {
        // Pastes the clip content just before the cell's end offset, then inserts the cell's
        // content element into the view's model.
        long pos = cell.getEndOffset();
        PasteController.controller.applyCellPaste(pane, pos - 1, range, link);
        TableModelOps.insertElement(view.getModel(), (ComposeElement) cell.getContent(), cell, pane.getDocument()); // choice: the cell's ComposeElement is its content, as TableModelOps:7025 reads it; insertElement as the twin call in TableModelUtils
    }

    @Override
    void bindLink(ClipItem link) {
        this.link = link;
        sheet = (CellObject) link.getOwner();
        // With ranges, the size runs from the first range's start to the last range's end. Without
        // ranges, the sheet's own counts are used, replaced by the visible counts.
        boolean hasRange = sheet.hasSelection(); // choice: CellObject.hasSelection answers whether the copied block holds ranges (its implementor: ranges != null && size > 0)
        if (hasRange) {
            CellRange[] ranges = sheet.getRanges();
            int r1 = ranges[0].getStartRow();
            int c1 = ranges[0].getStartColumn();
            int r2 = ranges[ranges.length - 1].getEndRow();
            int c2 = ranges[ranges.length - 1].getEndColumn();
            // A selection running from row 0 to 1048575 is cut down to the rows that hold data in
            // columns c1 to c2.
            if (r1 == 0 && r2 == 1048575) {
                r2 = sheet.getSheet().getRowCountInColumns(c1, c2) - 1;
            }
            // If the last range ends above the first, the height is the first range's end minus
            // the last range's start. Otherwise it is r2 - r1, so rows 2 to 6 give colCount 5.
            if (r2 < r1) {
                r2 = ranges[0].getEndRow() - ranges[ranges.length - 1].getStartRow();
            } else {
                r2 = r2 - r1;
            }
            colCount = r2 + 1;
            // Columns follow the same rule: spanning columns 0 to 16383 shrinks to the first row's
            // length, and columns 1 to 3 give 3.
            if (c1 == 0 && c2 == 16383) {
                c2 = sheet.getSheet().getRowLength(r1) - 1;
            }
            if (c2 < c1) {
                columnCount = ranges[0].getEndColumn() - ranges[ranges.length - 1].getStartColumn() + 1;
            } else {
                columnCount = c2 - c1 + 1;
            }
            if (this.columnCount >= 128) {
                columnCount = 63;
            }
        } else {
            colCount = sheet.getRowCount();
            columnCount = sheet.getColumnCount();
            if (this.columnCount >= 128) {
                columnCount = 63;
            }
            // Visible counts below 10 are used as they are; otherwise at least 10 is taken. With 4
            // visible rows colCount is 4; with 25 visible and 7 counted it is 10.
            colCount = sheet.getVisibleRows() < 10 ? sheet.getVisibleRows() : Math.max(10, colCount);
            columnCount = sheet.getVisibleColumns() < 10 ? sheet.getVisibleColumns() : Math.max(10, columnCount);
        }
        cellLists = sheet.getCellLists(link);
        // rowCount is 0 when the sheet returns no lists.
        rowCount = cellLists != null ? cellLists.size() : 0;
    }

    @Override
    void applyToSelection(boolean isSpan, long[] offset, Document2 doc, STWord pane, ClipItem item) {
        super.applyToSelection(isSpan, offset, doc, pane, item);
    }

    @Override
    boolean canEdit() {
        return true;
    }

    @Override
    int getSpanAt(int row) {
        // Table rows map one to one to sheet rows.
        return row;
    }

    @Override
    Vector<CellRange> getMergedRanges() {
        return sheet.getRangeList();
    }

    @Override
    boolean canFit(int row, int col) {
        TextStyle textStyle = sheet.getStyle(link.getDocument(), row, col);
        if (textStyle == null || textStyle.indent) {
            boolean canFit = true;
            Vector<CellRange> ranges = sheet.getRangeList();
            int size = ranges.size();
            for (int i = 0; i < size; i++) {
                CellRange range = ranges.get(i);
                if (range.contains(row, col)) {
                    if (range.getStartRow() != row || range.getStartColumn() != col) {
                        canFit = false;
                    }
                    break;
                }
            }
            return canFit;
        }
        return true;
    }

    @Override
    float getColumnWidth(int col) {
        return sheet.getColWidth(col);
    }

    /**
     * The identity mapping used by the hidden-column and width lookups in applyEditFlagged;
     * changing it moves those lookups only.
     */
    int mapColumn(int col) {
        return col;
    }
}
