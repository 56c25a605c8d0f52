package emo.table.model;

import emo.book.model.BaseTableView;
import emo.book.model.ValueWrapper;
import app.table.model.BorderStyle;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.ss1.attr.ShapeContentWriter;
import app.doors.CellRange;
import emo.doors.undo.Edit;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.commonkit.border.Border;
import emo.style.TextStyle;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import emo.system.link.paste.LinkOptions;
import emo.table.model.undo.ContentEdit;
import emo.table.model.undo.SpanEdit;
import emo.table.model.undo.TableOpEdit;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListDataEdit;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.SheetNode;

import java.util.ArrayList;

public class TableModelOps {
    
    /**
     * Splits a cell so that its right part starts -cutWidth into it. When the split falls inside a
     * grid column, a new column is added and every row is adjusted. Changes are written to
     * before/after, and undo edits are fired only when the document's undo flag is set.
     */
    private static void shiftCellsByWidth(Document2 doc, TableModel model,
                                          ElementContainer cell, float cutWidth,
                                          ShapeContentWriter before,
                                          ShapeContentWriter after,
                                          float tableFullWidth) {
        boolean merged = cell.isMerged();
        CellRange range = cell.getRange();
        int endCol = range.getEndColumn();
        int startCol = range.getStartColumn();
        Border border = cell.getBorderStyle().getBorder();
        int id = model.getSheetID();
        float cutCellWidth = 0.0F;
        BaseTableView ws = TableUtils.getWorkSheet(doc, id);
        Object value = cell.getContent();
        int si = TableUtils.getWorkSheet(doc, id).getStyleIndex(range.r0(), range.c0(), 32708);
        if (merged) {
            float w = 0.0F;
            for (int c = 0; c < startCol; c++) {
                w += model.getColumnWidthForGrid(c);
            }
            // Because cutWidth is negative here, difWidth is the width left of the cell plus the
            // cut width.
            float difWidth = w - cutWidth;
            float tableWidth = model.getWidth();
            // The cut reaches past the table. Either the cell's end column absorbs it, or the
            // overflow is added to the last table column. For example, w 100, cutWidth -50 and
            // table width 120 give difWidth 150, so 30 goes to the last column.
            if (difWidth > tableWidth) {
                int tableEndCol = model.getEndCol();
                if (startCol == tableEndCol) {
                    float cw = model.getColumnWidthForGrid(endCol)
                            - cutWidth;
                    model.setColumnWidthForGrid(endCol, cw);
                } else {
                    float cw = difWidth - tableWidth
                            + model.getColumnWidthForGrid(tableEndCol);
                    model.setColumnWidthForGrid(tableEndCol, cw);
                    CellRange range2;
                      range2 = new CellRange(range.getStartRow(), range.getStartColumn(),
                    		range.getEndRow(), model.getEndCol());
                    // The ContentEdit gets a clone of the old range and is fired before setRange,
                    // so undo restores the pre-change range. Every ContentEdit below follows this
                    // order.
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new ContentEdit(model, cell.getParent().getIndex(), cell.getIndex(), range.clone(),
                                1));
                    }
                    cell.setRange(range2);
                    range = range2;
                }
            } else {
                CellRange range2;
                range2 = new CellRange(range.getStartRow(), range.getStartColumn(),
                		range.getEndRow(), model.getEndCol());
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new ContentEdit(model, cell.getParent().getIndex(), cell.getIndex(), range.clone(),
                            1));
                }
                cell.setRange(range2);
                range = range2;
            }
        }
        float cellWidth = cell.getContentWidth();
        
        // A merged cell always goes on to the column split. An unmerged cell goes on only when the
        // cut width (-cutWidth) fits inside its content width and differs from it by at least 0.5.
        // Otherwise it drops to the border-based split in the final else.
        if (merged || -cutWidth <= cellWidth
                && Math.abs(-cutWidth - cellWidth) >= 0.5F) {
            int rowCount = range.getRowCount();
            int col = range.getStartColumn();
            int row = range.getStartRow();
            int endRow = range.getEndRow();
            TextStyle textStyle = TableUtils.getCellStyle(doc, id, row, col);
            // These are captured before any column shifts, from the rows below the first at the
            // original endCol. The split loop later reads them by i - row - 1.
            ElementContainer[] other = null;
            Border[] ob = null;
            Border[] ob1 = null;
            BorderStyle currentBorder = cell.getBorderStyle();
            boolean ll = currentBorder.isLeftSet();
            int lw = currentBorder.getLeftWidth();
            boolean rl = currentBorder.isRightSet();
            ValueWrapper valueWrapper = getCellObject(
                    ws, row,
                    col);
            if (rowCount > 1) {
                other = new ElementContainer[rowCount - 1];
                ob1 = new Border[rowCount - 1];
                ob = new Border[rowCount - 1];
                for (int i = 0; i < other.length; ++i) {
                    other[i] = model.getCellForGrid(row + 1 + i, endCol);
                    ob[i] = other[i].getBorderStyle().getBorder();
                    ElementContainer spanOwner = other[i].getSpanned();
                    if (spanOwner != null) {
                        ob1[i] = spanOwner.getBorderStyle().getBorder();
                    }
                }
            }
            
            // cutCellWidth sums whole grid columns from the range start up to stopColumn. It is
            // then compared with the requested cut width.
            int stopColumn = findColumnForWidth(model, range, -cutWidth);
            for (; col < stopColumn; ++col) {
                cutCellWidth += model.getColumnWidthForGrid(col);
            }
            
            float cutWidth1 = 0.0F;
            boolean isCut1 = isSignificantChange(cutCellWidth, -cutWidth);
            if (isCut1) {
            	// the cut falls inside a grid column: split that column in two
            	int rowCount1 = model.getRowCount();
            	// The cut lands inside column stopColumn. cutCellWidth becomes the part of the cut
            	// inside that column, and cutWidth1 is whatever remains of the getRowHeight value.
            	// For example, with -cutWidth 60 and 40 covered by whole columns, 20 stays in
            	// stopColumn; a getRowHeight value of 50 leaves 30 for the new column.
            	cutWidth1 = getRowHeight(doc, id, stopColumn);
                cutCellWidth = -cutWidth - cutCellWidth;
                cutWidth1 = cutWidth1 - cutCellWidth;
                shiftColumnsRight(doc, model, stopColumn, 1, before, after);
                int nextColumn = stopColumn + 1;
                Edit edit = insertRow(doc, id, nextColumn);
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(edit);
                }
                model.setColumnWidthForGrid(stopColumn, cutCellWidth);
                model.setColumnWidthForGrid(nextColumn, cutWidth1);
                
                // Rows inside the cell's span move to nextColumn and gain one column. Rows outside
                // it widen their cell at stopColumn so it covers both halves of the split column.
                for (int i = 0; i < rowCount1; ++i) {
                    if (i >= row && i <= endRow) {
                        if (i == row) {
                            CellRange cellRange = cell.getRange();
                            CellRange range2 = new CellRange(cellRange.getStartRow(),
                                    nextColumn, cellRange.getEndRow(),
                                    cellRange.getEndColumn() + 1);
                            if (doc.getUndoFlag()) {
                                ContentEdit cellEdit2 = new ContentEdit(model,
                                        cell.getParent().getIndex(),
                                        cell.getIndex(), cellRange.clone(),
                                        1);
                                doc.fireUndoableEditUpdate(cellEdit2);
                            }
                            // Content is cleared before the range moves. It is then put back from
                            // value and si, which were captured before any change.
                            cell.setContent((Object) null);
                            cell.setRange(range2);
                            before.add(createCellEdit(model, cell, after));
                            recordRangeUndo(doc, id, range2);
                            setCellStyle(doc, id,
                            		range2.getStartRow(),
                            		range2.getStartColumn(), textStyle);
                            BorderStyle border2 = cell.getBorderStyle();
                            border2.setLeftSet(ll);
                            border2.setLeftWidth(lw);
                            border2.setRightSet(rl);
                            border2.setBorder(border);
                            border2.setWidth(cell.getWidth());
                            setCellObject(doc, id, cell, si, value);
                            setCellWrapper(doc, ws,
                            		range2.r0(),
                            		range2.c0(), valueWrapper);
                        } else {
                            ElementContainer nextCell = other[i - row - 1];
                            ElementContainer other2 = nextCell.getSpanned();
                            CellRange cellRange = nextCell.getRange();
                            CellRange range2 = new CellRange(i, nextColumn, i,
                                    cellRange.getEndColumn() + 1);
                            if (doc.getUndoFlag()) {
                                ContentEdit cellEdit2 = new ContentEdit(model,
                                        nextCell.getParent().getIndex(), nextCell.getIndex(),
                                        cellRange.clone(),
                                        1);
                                doc.fireUndoableEditUpdate(cellEdit2);
                            }
                            
                            nextCell.setRange(range2);
                            nextCell.getBorderStyle().setBorder(ob[i - row - 1]);
                            before.add(createCellEdit(model, nextCell, after));
                            
                            // The owner of a span over this row is trimmed to end just left of
                            // nextColumn.
                            if (other2 != null) {
                                cellRange = other2.getRange();
                                CellRange cellRange2 = new CellRange(
                                        cellRange.getStartRow(),
                                        cellRange.getStartColumn(),
                                        cellRange.getEndRow(),
                                        range2.getStartColumn() - 1);
                                if (doc.getUndoFlag()) {
                                    ContentEdit cellEdit3 = new ContentEdit(
                                            model, other2.getParent().getIndex(),
                                            other2.getIndex(),
                                            cellRange.clone(),
                                            1);
                                    doc.fireUndoableEditUpdate(cellEdit3);
                                }
                                other2.setRange(cellRange2);
                                before
                                        .add(createCellEdit(
                                                model,
                                                other2, after));
                                recordRangeUndo(doc, id, cellRange2);
                                BorderStyle border3 = other2.getBorderStyle();
                                border3.setBorder(ob1[i - row - 1]);
                            }
                        }
                    } else {
                        ElementContainer other2 = model.getCellForGrid(i,
                                stopColumn);
                        // Merged cells outside the span are not widened here.
                        if (other2 != null && !other2.isMerged()) {
                            CellRange cellRange = other2.getRange();
                            CellRange range2 = new CellRange(cellRange.getStartRow(),
                                    cellRange.getStartColumn(),
                                    cellRange.getEndRow(),
                                    cellRange.getEndColumn() + 1);
                            if (doc.getUndoFlag()) {
                                ContentEdit cellEdit2 = new ContentEdit(model,
                                        other2.getParent().getIndex(), other2.getIndex(),
                                        cellRange.clone(),
                                        1);
                                doc.fireUndoableEditUpdate(cellEdit2);
                            }
                            other2.setRange(range2);
                            recordRangeUndo(doc, id, range2);
                        }
                    }
                }
                // The SpanEdit records the old and new end column before endCol is raised by one.
                if (doc.getUndoFlag()) {
                    SpanEdit spEdit = new SpanEdit(model, model.getEndCol(),
                            model.getEndCol() + 1, 2);
                    doc.fireUndoableEditUpdate(spEdit);
                }
                model.setEndCol(model.getEndCol() + 1);
                if (merged) {
                    TableAttributes ta = model.getTableAttr();
                    if (ta.isPercent()) {
                        // Percent widths are relative to tableFullWidth; for example, width 300 of
                        // 600 gives 50. With tableFullWidth at zero, float division gives infinity
                        // rather than an exception.
                        ta.setWidth(model.getWidth() * 100.0F / tableFullWidth);
                    } else {
                        ta.setWidth(model.getWidth());
                    }
                    // The merged cell is narrowed to its start column.
                    CellRange cellRange = cell.getRange();
                    cell.setRange(new CellRange(cellRange.getStartRow(),
                            cellRange.getStartColumn(), cellRange.getEndRow(),
                            cellRange.getStartColumn()));
                }
            } else {
                CellRange cellRange = cell.getRange();
                // rowCount is reused here to hold the column count.
                rowCount = cellRange.getColumnCount();
                col = cellRange.getStartColumn();
                endCol = cellRange.getEndColumn();
                if (merged) {
                    CellRange range2 = new CellRange(cellRange.getStartRow(), col,
                            cellRange.getEndRow(), model.getEndCol());
                    if (doc.getUndoFlag()) {
                        ContentEdit cellEdit2 = new ContentEdit(model,
                                cell.getParent().getIndex(),
                                cell.getIndex(), cellRange.clone(),
                                1);
                        doc.fireUndoableEditUpdate(cellEdit2);
                    }
                    cell.setRange(range2);
                    if (stopColumn <= col) {
                        return;
                    }
                } else if (rowCount <= 1 || stopColumn <= col
                        || stopColumn > endCol) {
                    return;
                }
                
                shiftCellsFromColumn(doc, model, cell, stopColumn,
                        before, after);
            }
        } else {
            // This is the minimum kept width: the larger of 2 and the top plus bottom border. For
            // example, top 1 and bottom 0.5 give 2, so a 10-wide cell is cut by -8. Cells no wider
            // than that are left alone.
            BorderStyle b2 = cell.getBorderStyle();
            float w1 = Math.max(2.0F, b2.getTop() + b2.getBottom());
            if (cellWidth > w1) {
                splitCellRange(doc, model, cell, -(cellWidth - w1), before,
                        after, tableFullWidth);
            }
        }
    }
    
    /**
     * Gives the part of the cell from stopColumn onward to the grid cells at stopColumn in each
     * row. The first row gets the content, style and borders; the other rows get only the range
     * and the border.
     */
    private static void shiftCellsFromColumn(Document2 doc, TableModel model,
                                             ElementContainer cell, int stopColumn,
                                             ShapeContentWriter before,
                                             ShapeContentWriter after) {
        Border border = cell.getBorderStyle().getBorder();
        CellRange cellRange = cell.getRange();
        int index = model.getSheetID();
        TextStyle textStyle = TableUtils.getCellStyle(doc, index, cellRange.getStartRow(), cellRange.getStartColumn());
        BorderStyle bs = cell.getBorderStyle();
        boolean ll = bs.isLeftSet();
        int lw = bs.getLeftWidth();
        boolean rl = bs.isRightSet();
        // The cell content must be a ComposeElement, or this cast throws ClassCastException.
        ComposeElement el = (ComposeElement) cell.getContent();
        int si = TableUtils.getWorkSheet(doc, index).getStyleIndex(cellRange.r0(), cellRange.c0(), 32708);
        if (cellRange.getColumnCount() > 1 && cellRange.getStartColumn() < stopColumn) {
            int startRow = cellRange.getStartRow();
            int endRow = cellRange.getEndRow();
            for (int r = startRow; r <= endRow; r++) {
                ElementContainer other = model.getCellForGrid(r, stopColumn);
                if (r == startRow) {
                    CellRange modifiedRange;
                    modifiedRange = new CellRange(
                            cellRange.getStartRow(), stopColumn,
                            cellRange.getEndRow(), cellRange
                                    .getEndColumn());
                    recordRangeUndo(doc, index, modifiedRange);
                    if (doc.getUndoFlag()) {
                        ContentEdit cellEdit2 = new ContentEdit(model,
                                other.getParent().getIndex(),
                                other.getIndex(),
                                other.getRange().clone(),
                                1);
                        doc.fireUndoableEditUpdate(cellEdit2);
                    }
                    other.setContent((Object) null);
                    other.setRange(modifiedRange);
                    before.add(createCellEdit(model, other, after));
                    setCellObject(doc, index,
                            other, si,
                            el);
                    setCellStyle(doc, index,
                    		modifiedRange.getStartRow(),
                    		modifiedRange.getStartColumn(), textStyle);
                    BorderStyle b1 = other.getBorderStyle();
                    b1.setWidth(other.getWidth());
                    b1.setLeftSet(ll);
                    b1.setLeftWidth(lw);
                    b1.setRightSet(rl);
                    b1.setBorder(border);
                } else {
                    CellRange modifiedRange;
                    modifiedRange = new CellRange(r, stopColumn, r,
                            cellRange.getEndColumn());
                    if (doc.getUndoFlag()) {
                        ContentEdit cellEdit2 = new ContentEdit(model,
                                other.getParent().getIndex(),
                                other.getIndex(),
                                other.getRange().clone(),
                                1);
                        doc.fireUndoableEditUpdate(cellEdit2);
                    }
                    other.setRange(modifiedRange);
                    other.getBorderStyle().setBorder(border);
                    before.add(createCellEdit(model, other, after));
                }
            }
            
        }
    }
    
    /**
     * Copies border, text style, left/right edge state and then the text from cell to other. Both
     * cells are written to before/after.
     */
    private static void copyCellFormat(Document2 doc, TableModel model,
            ElementContainer cell, ElementContainer other,
            ShapeContentWriter before,
            ShapeContentWriter after) {
        long of, ll;
        BaseTableView ws = TableUtils.getWorkSheet(doc, model.getSheetID());
        other.clearContent();
        
        BorderStyle b1 = cell.getBorderStyle();
        Border border = b1.getBorder();
        
        TextStyle textStyle = TableUtils.getCopyOfStyle(ws, cell.getRange().getStartRow(), 
        		cell.getRange().getStartColumn());
        
        boolean ll1 = b1.isLeftSet(); // 左侧边线
        boolean rl1 = b1.isRightSet(); // 右侧边线

        CellRange ranage = other.getRange();
        int sr = ranage.getStartRow();
        int sc = ranage.getStartColumn();
        
        setCellStyleFromLib(doc, ws, sr, sc, textStyle);
        
        BorderStyle be2 = other.getBorderStyle();
        be2.setBorder(border);
        // A left edge set on cell moves its width to other and is zeroed on cell. Otherwise a left
        // edge on other is dropped and its content cleared.
        if (ll1) {
            int w = b1.getLeftWidth();
            b1.setLeftWidth(0);
            be2.setLeftWidth(w);
        } else {
            if (be2.isLeftSet()) {
                be2.setLeftWidth(0);
                other.clearContent();
            }
        }
        // A right edge moves from cell to other along with cell's value, which is cleared in cell.
        if (rl1) {
            Object obj = cell.getValue();
            CellRange cellRange = cell.getRange();
            b1.setRightSet(false);
            setCellContent(doc, ws, cellRange.r0(), cellRange.c0(), (Object) null);
            
            be2.setRightSet(true);
            setCellContent(doc, ws, sr, sc, obj);
        } else if (be2.isRightSet()) {
            be2.setRightSet(false);
            setCellContent(doc, ws, sr, sc, (Object) null);
        }
        before.add(createCellEdit(model, cell, after));
        before.add(createCellEdit(model, other, after));
        if (ranage.getRowCount() > 1) {
            int er = ranage.getEndRow();
            for (int i = sr + 1; i <= er; ++i) {
                BorderStyle bb = model.getCellForGrid(i, sc).getBorderStyle();
                bb.setBorder(border);
            }
        }
        // Locked cells keep their formatting change but get no content copy.
        if (cell.isLocked()) {
            return;
        }
        ClipItem ci = ClipBoard.createClipItem();
        SheetNode node = new SheetNode();
        node.setFlagC(true);
        ci.setContentNode(node);
        of = cell.getStartOffset();
        ll = cell.getEndOffset();
        // The link-dirty flag is set only for the duration of this copy and paste.
        LinkOptions.setLinkDirty(true);
        doc.copy(of, ll - of, ci);
        // The paste goes one before other's end offset.
        doc.paste(other.getEndOffset() - 1L, ci);
        ci.clearAll();
        LinkOptions.setLinkDirty(false);
    }
    
    /**
     * Lists every cell of rows firstRow to secondRow as {row, 0, last cell index} for
     * refreshBlock. secondRow must not come before firstRow, or the array size is negative and the
     * allocation throws.
     */
    private static void adjustRowSpan(Document2 doc, TableModel model, RowElement firstRow,
            RowElement secondRow) {
        int r1 = firstRow.getIndex();
        int r2 = secondRow.getIndex();
        int[][] rpt = new int[r2 - r1 + 1][3];
        for (int i = r1; i <= r2; ++i) {
            int j = i - r1;
            rpt[j][0] = i;
            rpt[j][1] = 0;
            rpt[j][2] = model.getRow(i).getChildrenCount() - 1;
        }
        refreshBlock(doc, model, rpt);
    }
    
    /**
     * Moves all cell ranges so that the table starts at grid row 0, column 0, then removes the
     * emptied leading columns.
     */
    private static void shiftCellRanges(Document2 doc, TableModel model,
            ShapeContentWriter before, ShapeContentWriter after,
            boolean flag) {
        int i, j, k;
        int rows = model.getRows().size();
        // col becomes the smallest start column of each row's first cell; row comes only from row
        // 0. For example, first cells at columns 2, 1 and 3 give col 1, and every range moves left
        // by 1.
        int col = Integer.MAX_VALUE;
        int row = Integer.MAX_VALUE;
        for (i = 0; i < rows; i++) {
            RowElement rowElem = model.getRow(i);
            ElementContainer cellObj = rowElem.getCell(0);
            col = Math.min(cellObj.getRange().c0(), col);
            if (i == 0) {
                row = Math.min(cellObj.getRange().r0(), row);
            }
        }
        if (col > 0 || row > 0) {
            for (i = 0; i < rows; i++) {
                RowElement rowElem = model.getRow(i);
                int cellCount = rowElem.getChildrenCount();
                for (j = 0; j < cellCount; j++) {
                    ElementContainer cellObj = rowElem.getCell(j);
                    CellRange cellRange = cellObj.getRange();
                    CellRange range2 = new CellRange(cellRange.r0() - row,
                            cellRange.c0() - col,
                            cellRange.r1() - row,
                            cellRange.c1() - col);
                    // ContentEdits are fired only when flag is set as well as the undo flag.
                    if (doc.getUndoFlag() && flag) {
                        ContentEdit cellEdit2 = new ContentEdit(model,
                                cellObj.getParent().getIndex(),
                                cellObj.getIndex(),
                                cellObj.getRange().clone(),
                                1);
                        doc.fireUndoableEditUpdate(cellEdit2);
                    }
                    cellObj.setRange(range2);
                }
            }
        }
        int si = model.getSheetID();
        
        // The leading empty columns are deleted, and their summed width is then passed to
        // LayoutConfig.applyWidth.
        if (col > 0) {
            Edit edit;
            float w = 0.0F;
            for (k = 0; k < col; k++) {
                w += model.getColumnWidthForGrid(k);
            }
            edit = deleteColumns(doc, si, 0, col);
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(edit);
            }
            LayoutConfig.applyWidth(model, w);
        }
        if (row > 0) {
            Edit edit = insertRows2(doc, si, 0, row);
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(edit);
            }
        }
    }
    
    /**
     * Adds rows next to row range[0]: below it at the row's end offset, or above it at its start
     * offset when above is true. ll is the row's length in both cases.
     */
    private static void moveRowCells(Document2 doc, TableModel model, int[] range,
            boolean above) {
        long sp;
        long ll;
        if (!above) {
            sp = model.getRow(range[0]).getEndOffset();
            ll = model.getRow(range[0]).getEndOffset() - model.getRow(range[0])
                    .getStartOffset();
        } else {
            sp = model.getRow(range[0]).getStartOffset();
            ll = model.getRow(range[0]).getEndOffset() - model.getRow(range[0])
                    .getStartOffset();
        }
        boolean[] flags = getRowFlags(model, range[0], above);
        ListHandler listHandler = FUtilities.existHandler(
                5, doc)
                ? (ListHandler) doc.getHandler(5) : null;
        ArrayList<Integer> listContent = null;
        // The write lock covers every model change and is always released in finally.
        try {
            doc.writeLock();
            ShapeContentWriter before = createSpecialEvent2(doc,
                    sp, ll, 1);
            ShapeContentWriter after = null;
            // The 'after' writer exists only with undo on. Its TableOpEdit is fired before the
            // changes, and the edit with 'before' is fired after them.
            if (doc.getUndoFlag()) {
                after = createSpecialEvent2(doc, sp, ll, 2);
                doc.fireUndoableEditUpdate(new TableOpEdit(model, after,
                        9, 0));
                if (listHandler != null) {
                    listContent = new ArrayList<Integer>();
                    boolean n = false;
                    doc.fireUndoableEditUpdate(new ListDataEdit(listHandler, listContent, n));
                }
            }
            
            // Borders are read from span owners before ranges change, for insertRows to apply.
            RowElement row = model.getRow(range[0]);
            int cc = row.getChildrenCount();
            Border[] borders = new Border[cc];
            for (int i = 0; i < cc; i++) {
                ElementContainer cell = row.getCell(i);
                ElementContainer spanOwner = cell.getSpanOwner();
                borders[i] = spanOwner.getBorderStyle().getBorder();
            }
            
            // Spans are extended first, then rows are inserted and moved down, and only then are
            // merge attributes refreshed.
            shiftRowCellRanges(doc, model, range, above, before, after);
            
            insertRows(doc, model, range, sp, flags,
                    above, borders, before, after);
            
            shiftRowsDown(doc, model, range, above);
            
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableOpEdit(model, before,
                        9, 1));
            }
            refreshMergeAttributes(doc, model);
            
            if (listContent != null) {
                // The list selection covers the offsets sp to sp + ll.
                long[] content = { 1L, 0L, sp, sp + ll, };
                BNUtility.getSelectListArray(doc, listContent, content);
            }
            clearCellContent(doc, model, before);
        } finally {
            doc.writeUnlock();
        }
    }

    /**
     * Extends, by range[2] rows, the span owners of the first range[1] cells in row range[0].
     */
    private static void shiftRowCellRanges(Document2 doc, TableModel model,
            int[] range, boolean above,
            ShapeContentWriter before,
            ShapeContentWriter after) {
        if (above) {
            for (int i = 0; i < range[1]; ++i) {
                ElementContainer cell = model.getCell(range[0], i);
                if (!cell.isMergedRight()) {
                    continue;
                }
                ElementContainer cellOwerner = cell.getSpanOwner();
                CellRange cellRange = cellOwerner.getRange();
                CellRange cellRange2 = new CellRange(cellRange.getStartRow(),
                        cellRange.getStartColumn(),
                        cellRange.getEndRow() + range[2],
                        cellRange.getEndColumn());
                if (doc.getUndoFlag()) {
                    ContentEdit cellEdit2 = new ContentEdit(model,
                            cellOwerner.getParent().getIndex(),
                            cellOwerner.getIndex(),
                            cellOwerner.getRange().clone(),
                            1);
                    doc.fireUndoableEditUpdate(cellEdit2);
                }
                cellOwerner.setRange(cellRange2);
                // before may be null, in which case no cell edit is written.
                if (before != null) {
                    before.add(createCellEdit(model, cellOwerner,
                            after));
                }
            }
        } else {
            for (int i = 0; i < range[1]; ++i) {
                ElementContainer cell = model.getCell(range[0], i);
                ElementContainer cellOwerner = cell.getSpanOwner();
                // Below the row, an owner is extended only if the cell is merged right and ends
                // above its owner's end row, or is merged down over more than one row.
                if ((!cell.isMergedRight() || cell.getRange().getEndRow() == cellOwerner
                        .getRange().getEndRow())
                        && (!cell.isMergedDown() || cell.getRange()
                                .getRowCount() <= 1)) {
                    continue;
                }
                CellRange cellRange = cellOwerner.getRange();
                CellRange cellRange2 = new CellRange(cellRange.getStartRow(),
                        cellRange.getStartColumn(),
                        cellRange.getEndRow() + range[2],
                        cellRange.getEndColumn());
                if (doc.getUndoFlag()) {
                    ContentEdit cellEdit2 = new ContentEdit(model,
                            cellOwerner.getParent().getIndex(),
                            cellOwerner.getIndex(),
                            cellOwerner.getRange().clone(),
                            1);
                    doc.fireUndoableEditUpdate(cellEdit2);
                }
                cellOwerner.setRange(cellRange2);
                if (before != null) {
                    before.add(createCellEdit(model, cellOwerner,
                            after));
                }
            }
        }
    }
}
