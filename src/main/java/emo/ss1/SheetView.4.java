package emo.ss1;

import emo.simpletext.model.AttrSet;
import emo.editor.control.EditModel;
import emo.book.model.Sheet;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.Units;
import app.doors.CellRange;
import app.doors.Copyable;
import emo.fc.export2.DataTable;
import app.doors.Disposable;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.ss.link.RangeShifter;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.link.LinkShifter;
import emo.ss.link.LinkUtils;
import emo.ss.model.pivot.table.PivotRangeUpdater;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.autoshape.LayoutAdjuster;
import emo.ss1.attr.RangeMerger;
import emo.ss1.attr.RowHeightCalc;
import emo.ss1.attr.SheetAttr;
import emo.ss1.cell.ActionFactory;
import emo.ss1.cell.CellRegion;
import java.util.Vector;

/**
 * Sheet implementation whose apply* methods make structural and formatting changes and, when bit 4
 * of the flag is set, return them as one CompoundEdit for undo; otherwise they return null.
 */
public class SheetView extends DataTable
        implements Disposable, Copyable, Sheet {

    private static boolean sharedFlag;
    private static int defaultExtent = Units.scale(1530.0F);
    public int sheetState;
    public boolean sheetFlag;
    private byte groupState;
    private byte anchorFlag;

    private EditModel controller;
    private ObjectLayout[] cellObjects;
    private Vector cache;

    public int sheetIndex3;
    public Vector conditionalRules;

    private int activeIndex = -1;
    private int activeColumnIndex = -1;
    public int savedRow = -1;
    public int savedColumn = -1;
    public Workbook context;
    public CellCache grid;

    /**
     * Applies a row, column or cell-block change described by region. Kind 50 and 30 work on rows,
     * kind 10 on columns, and every other kind on a cell block, where insert chooses between
     * inserting and removing cells.
     */
    public Edit applyEdit(CellRegion region, boolean insert, int flag) {
        int type = region.getKind();
        int row = region.getRow();
        int rowSpan = region.getMaxRows();
        int column = region.getColumn();
        int colSpan = region.getMaxColumns();

        Edit edit = null;
        CompoundEdit ce = null;
        // Undo objects are recorded only when bit 4 is set. The sheet itself is changed either
        // way, so every ce.addEdit below stays behind a null check.
        if ((flag & 4) != 0) {
            ce = new CompoundEdit();
        }

        switch (type) {
            case 50:
                if (conditionalRules != null && ce != null) {
                    // The validation undo object is added before any shifting so that it captures
                    // the rules while they are still at their old positions.
                    ce.addEdit(new ExtendEdit.ValidationEdit(this, conditionalRules, 0));
                }

                if (ce != null) {
                    // This covers the whole grid, rows 0 to 1048575 and columns 0 to 0x3fff
                    // (16383), so an undo can restore the formatting of every cell.
                    edit = new ActionFactory.RangeFormatUndo(this, 0, 0, 1048575, 0x3fff, flag);
                    ce.addEdit(edit);

                    // Bit 0x400 is ORed into the flag of each recorded RangeEdit here and in the
                    // other branches.
                    edit = new ExtendEdit.RangeEdit(new CellRegion.RowColumnRegion(this, false), null, insert, flag | 0x400);
                    ce.addEdit(edit);
                }

                // The new size is capped at grid.size(). With rowSpan 3 and a grid of 2,000,000
                // entries, min(2,000,000, 1,048,578) + 1 gives 1,048,579.
                grid.setSize(1048577, Math.min(grid.size(), rowSpan + 1048575) + 1);

                // In this branch the column-width call gets -1 in place of a row, and the row
                // auto-fit call below gets -1 in place of a column.
                setColumnWidthAt(-1, rowSpan);
                edit = RangeMerger.adjustRows(this, row, rowSpan, flag);
                if (ce != null) {
                    ce.addEdit(edit);
                }
                edit = RangeShifter.shiftRows(context, row, rowSpan);
                if (ce != null) {
                    ce.addEdit(edit);
                }

                setRowAutoFit(-1, colSpan);
                if (isBorderVisible()) {
                    if (ce != null) {
                        // The current groupState is saved before the flag is cleared, so undo can
                        // bring the border state back.
                        edit = new ActionFactory.ByteModeUndo(this, groupState, true);
                        ce.addEdit(edit);
                    }
                    setProtectFlag(false);
                }
                if(isHeaderVisible() ) {
                    if (ce != null) {
                        // This records groupState a second time, with false, before the header
                        // flag is cleared.
                        edit = new ActionFactory.ByteModeUndo(this, groupState, false);
                        ce.addEdit(edit);
                    }
                    setHiddenFlag(false);
                }
                break;
            case 30:
                // when Delete row

                if (cellObjects != null) {
                    for (int i = 0, len = cellObjects.length; i < len; i++) {
                        // Mask 12 selects bits 4 and 8. Objects with neither bit set keep their
                        // freeze row.
                        if ((cellObjects[i].getFlagBits() & 12) != 0) {
                            int r = cellObjects[i].getFreezeRow();
                            if (r > row) {
                                // A freeze row below the deleted block moves up by rowSpan. One
                                // inside the block snaps to its first row. For example, with row
                                // 10 and rowSpan 5, row 20 becomes 15 and row 12 becomes 10.
                                if (r > row + rowSpan - 1) {
                                    r = r - rowSpan;
                                } else {
                                    r = row;
                                }

                                int r2 = cellObjects[i].getChildFirst(0);
                                // The result is held strictly below the object's first child row:
                                // if r <= r2, r becomes r2 + 1.
                                r = r <= r2 ? r2 + 1 : r;
                                cellObjects[i].setHeight(r);
                            }
                        }
                    }
                    if (ce != null) {
                        // The freeze undo is recorded only when cellObjects is non-null, even if
                        // no object actually moved.
                        edit = new ExtendEdit.FreezeRowColumnEdit(this, false, region);
                        ce.addEdit(edit);
                    }
                }

                // 如果有"有效性"撤销，则在此加入"有效性"撤销对象
                if (conditionalRules != null && ce != null) {
                    edit = new ExtendEdit.ValidationEdit(this, conditionalRules, 0);
                    ce.addEdit(edit);
                }

                // Links are shifted before the grid is resized so that references still see the
                // layout from before the delete.
                edit = RangeShifter.shiftRows(context, row, rowSpan);
                if (ce != null) {
                    ce.addEdit(edit);
                }

                if (ce != null) {
                    // The formatting undo covers only the deleted rows, from row to row + rowSpan
                    // - 1, across all columns.
                    edit = new ActionFactory.RangeFormatUndo(this, row, -1, row + rowSpan - 1, 0x3fff);
                    ce.addEdit(edit);
                    edit = new ExtendEdit.RangeEdit(new CellRegion.RowRegion(this, row, rowSpan, false), null, insert, flag | 0x400);
                    ce.addEdit(edit);
                }

                grid.setSize(1048577, Math.min(grid.size(), rowSpan + 1048575) + 1);

                setColumnWidthAt(row, rowSpan);

                edit = RangeMerger.adjustRows(this, row, rowSpan, flag);
                if(ce != null) ce.addEdit(edit);

                break;
            case 10:
                if (cellObjects != null) {
                    for (int i = 0, len = cellObjects.length; i < len; i++) {
                        if ((cellObjects[i].getFlagBits() & 12) != 0) {
                            int c = cellObjects[i].getFreezeColumn();
                            // Column counterpart of the row case: a freeze column past the block
                            // moves left by colSpan, and one inside the block snaps to column.
                            if (c > column) {
                                if (c > column + colSpan - 1) {
                                    c = c - colSpan;
                                } else {
                                    c = column;
                                }

                                int c2 = cellObjects[i].getChildSecond(0);
                                // The column is held strictly right of the object's first child
                                // column.
                                c = c <= c2 ? c2 + 1 : c;
                                cellObjects[i].setWidth(c);
                            }
                        }
                    }
                    if (ce != null) {
                        edit = new ExtendEdit.FreezeRowColumnEdit(this, false, region);
                        ce.addEdit(edit);
                    }
                }

                // 如果有"有效性"撤销，则在此加入"有效性"撤销对象
                if (conditionalRules != null && ce != null) {
                    edit = new ExtendEdit.ValidationEdit(this, conditionalRules, 0);
                    ce.addEdit(edit);
                }

                edit = RangeShifter.shiftColumns(context, column, colSpan);
                if (ce != null) {
                    ce.addEdit(edit);
                }

                if (ce != null) {
                    edit = new ExtendEdit.RangeEdit(new CellRegion.ColumnRegion(this, column, colSpan, true), null, insert, flag | 0x400);
                    ce.addEdit(edit);
                }
                // Row auto-fit is applied to the changed columns before merged ranges are
                // adjusted.
                setRowAutoFit(column, colSpan);

                edit = RangeMerger.adjustColumns(this, column, colSpan, flag);
                if (ce != null) {
                    ce.addEdit(edit);
                }
                break;
            default:
                // This is computed from the layout before the cells move and is used after the
                // block change to locate the cell edit.
                int maxColumn1 = firstCellIndex(column, column + colSpan - 1);

                if (insert) {
                    // The cells touched by the insertion are collected and deleted first, then
                    // re-created as edits after the block shifts. This keeps their content
                    // recorded for undo.
                    Vector regs = collectCells(row, column, rowSpan, colSpan);

                    // 如果有"有效性"撤销，则在此加入"有效性"撤销对象
                    if (conditionalRules != null && ce != null) {
                        edit = new ExtendEdit.ValidationEdit(this, conditionalRules, 0);
                        ce.addEdit(edit);
                    }
                    
                    edit = deleteSelectedCells(regs);
                    if (ce != null) {
                        ce.addEdit(edit);
                        edit = new ExtendEdit.RangeEdit(new CellRegion.CellBlock(this, row, column, rowSpan, colSpan, true), null, insert, flag | 0x400);
                        ce.addEdit(edit);
                    }

                    edit = LinkShifter.shiftForInsert(getContext(), this, row, column, rowSpan, colSpan);
                    if (ce != null) {
                        ce.addEdit(edit);
                    }

                    insertCellBlock(row, column, rowSpan, colSpan);
                    // Bit 16 is added to the flag only for the insert path.
                    edit = createEditsFromSelections(regs, flag | 16);
                    if (ce != null) {
                        ce.addEdit(edit);
                    }
                } else {
                    Vector regs = findCells(row, column, rowSpan, colSpan);

                    // 如果有"有效性"撤销，则在此加入"有效性"撤销对象
                    if (conditionalRules != null && ce != null) {
                        edit = new ExtendEdit.ValidationEdit(this, conditionalRules, 0);
                        ce.addEdit(edit);
                    }
                    
                    edit = deleteSelectedCells(regs);
                    if (ce != null) {
                        ce.addEdit(edit);
                        edit = new ExtendEdit.RangeEdit(new CellRegion.CellBlock(this, row, column, rowSpan, colSpan, true), null, insert, flag | 0x400);
                        ce.addEdit(edit);
                    }

                    edit = LinkShifter.shiftForRemove(getContext(), this, row, column, rowSpan, colSpan);
                    if (ce != null) {
                        ce.addEdit(edit);
                    }

                    removeCellBlock(row, column, rowSpan, colSpan);
                    edit = createEditsFromSelections(regs, flag);
                    if (ce != null) {
                        ce.addEdit(edit);
                    }
                }

                // A cell edit for the first affected column is added only outside formula mode.
                if (!isFormulaMode()) {
                    edit = getCellEdit(row, maxColumn1, true);
                    if (ce != null) {
                        ce.addEdit(edit);
                    }
                }
        }

        // Finalize the compound edit.
        if (ce != null) {
            ce.end();
        }
        // This returns null when bit 4 was clear, even though the sheet was changed.
        return ce;
    }

    @Override
    public Edit applyRangeList(Vector<CellRange> ranges, int flag) {
        int numRanges = ranges != null ? ranges.size() : 0;
        if (numRanges == 0) return null;

        CompoundEdit ce = (flag & 4) != 0 ? new CompoundEdit() : null;
        CellRange range;
        for (int i = 0; i < numRanges; i++) {
            range = ranges.get(i);
            applyRangeEdit(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), ce, flag);
        }

        // Row heights and shape layout are refitted only when bit 0x400 is clear.
        if ((flag & 0x400) == 0) {
            Edit edit = RowHeightCalc.fitRanges(this, ranges, flag);
            if (ce != null) {
                ce.addEdit(edit);
            }
            LayoutAdjuster adjuster = ((AutoShapeManager) controller).getLayoutAdjuster();
            edit = adjuster.applyToAllRows();
            if (ce != null) {
                ce.addEdit(edit);
            }
        }

        // Bit 0x10 suppresses recalculation. When recalculation runs, it walks the ranges from
        // last to first.
        if ((flag & 0x10) == 0) {
            for (int i = ranges.size() - 1; i >= 0; i--) {
                range = ranges.get(i);
                FormulaRecalc.recalcSheetRange(context, this, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
            }
        }
        
        if (ce != null) {
            ce.end();
        }
        markChanged(2L);
        return ce;
    }

    @Override
    public Edit applyRangeOperation(Vector<CellRange> ranges, int i, int flag) {
        CompoundEdit ce = (flag & 4) != 0 ? new CompoundEdit() : null;
        int count = ranges.size();
        int startRowIndex, startColIdx, endRowIndex;
        int spanRows, spanCols;
        LayoutAdjuster adjuster = ((AutoShapeManager) controller).getLayoutAdjuster();
        adjuster.setAxis(i);
        if (ce != null) {
            ce.addEdit(new ExtendEdit.SheetEdit(this, 1));
        }
        for (int j = 0; j < count; j++) {
            CellRange range = ranges.get(j);
            startRowIndex = range.getStartRow();
            startColIdx = range.getStartColumn();
            endRowIndex = range.getEndRow();
            spanRows = range.getRowCount();
            spanCols = range.getColumnCount();
            adjuster.captureSelectionBounds(range);
            // The end row passed to cases 2 and 3, spanRows + startRowIndex - 1, is the inclusive
            // last row. A range at row 4 with 3 rows ends at row 6.
            int endColIdx = startColIdx + spanCols - 1;

            // Pivot ranges are updated before the structural change for each range.
            Edit edit = PivotRangeUpdater.update(this, startRowIndex, startColIdx, endRowIndex, endColIdx);
            if (ce != null) {
                ce.addEdit(edit);
            }

            switch (i) {
                case 0:
                    edit = insertRows(startRowIndex, startColIdx, spanRows, spanCols, flag);
                    break;
                case 1:
                    edit = insertColumns(startRowIndex, startColIdx, spanRows, spanCols, flag);
                    break;
                case 2:
                    edit = clearContents(startRowIndex, startColIdx, spanRows + startRowIndex - 1, endColIdx, flag);
                    break;
                case 3:
                    edit = updateCellStyles(startRowIndex, startColIdx, spanRows + startRowIndex - 1, endColIdx, flag);
                    break;
                default:
                    edit = null;
                    break;
            }

            if (ce != null) {
                ce.addEdit(edit);
            }

            edit = adjuster.adjustForRange(range);
            if (ce != null) {
                ce.addEdit(edit);
            }
        }

        // Only row insertion refits all row heights and shape rows after the loop.
        if (i == 0) {
            Edit edit = RowHeightCalc.fitAll(this, 4);
            if (ce != null) {
                ce.addEdit(edit);
            }
            edit = adjuster.applyToAllRows();
            if (ce != null) {
                ce.addEdit(edit);
            }
        }

        if (ce != null) {
            ce.addEdit(new ExtendEdit.SheetEdit(this, -1));
            ce.end();
        }
        return ce;
    }
    
    @Override
    public Edit applyRowRanges(Vector ranges, int rowOp, boolean on, int flag) {
        boolean flagState = context.getResetFlag();
        context.resetFlag(false);
        try {
            // Unlike the other methods, this one always builds a compound edit, regardless of bit
            // 4.
            CompoundEdit compoundEdit = new CompoundEdit();
            
            for (int i = ranges.size() - 1; i >= 0; i--) {
                CellRange range = ((CellRange)ranges.elementAt(i));
                
                // the range covers every row of the sheet
                if (range.getStartRow() == 0 && range.getEndRow() == 1048575) {
                    // store current settings in undo
                    Edit undoEdit = new ActionFactory.ModeUndo(this, activeIndex, anchorFlag, true);
                    compoundEdit.addEdit(undoEdit);
                    
                    setProtectionFlag(on);
                    
                    for (int ii = getRowCount()-1; ii >= 0; ii--) {
                        if (grid.getEntry(ii) == null)
                            continue;
                        Edit requiredEdit = setHeaderSize(ii, rowOp, on, flag);
                        compoundEdit.addEdit(requiredEdit);
                    }

                    resetRowHeight(rowOp);
                    break;
                }
                
                // Rows are processed from bottom to top.
                for (int ii = range.getEndRow(); ii >= range.getStartRow(); ii--) {
                    Edit requiredEdit = setHeaderSize(ii, rowOp, on, flag);
                    compoundEdit.addEdit(requiredEdit);
                }
                
            }
            
            LinkUtils.pasteLinksInRanges(ranges, this);
            
            compoundEdit.end();
            markChanged(4L);
            return compoundEdit;
        } finally {
            context.resetFlag(flagState);
        }
    }

    @Override
    public Edit applyRangeOps(Vector ranges, int i, boolean left, boolean three, int flag) {
        CompoundEdit ce = (flag & 4) != 0 ? new CompoundEdit() : null;

        LayoutAdjuster adjuster = ((AutoShapeManager) controller).getLayoutAdjuster();
        adjuster.setAxis(i);
        if (ce != null) {
            ce.addEdit(new ExtendEdit.SheetEdit(this, 1));
        }
        int n = ranges.size();
        for (int j = 0; j < n; j++) {
            CellRange range = (CellRange) ranges.get(j);

            int startRowIndex = range.getStartRow();
            int startColIdx = range.getStartColumn();
            int spanRows = range.getEndRow();
            int spanCols = range.getEndColumn();

            Edit edit = null;
            switch (i) {
                case 0:
                    edit = deleteRows(startRowIndex, startColIdx, spanRows, spanCols, flag);
                    break;
                case 1:
                    edit = deleteCells(startRowIndex, startColIdx, spanRows, spanCols, left, flag);
                    break;
                case 2:
                    edit = clearCells(startRowIndex, startColIdx, spanRows, spanCols, flag);
                    break;
                case 3:
                    edit = deleteColumns(startRowIndex, startColIdx, spanRows, spanCols, three, flag);
                    break;
            }

            if (ce != null) {
                ce.addEdit(edit);
            }

            adjuster.captureSelectionBounds(range);
            edit = adjuster.adjustForRangeMirrored(range);
            if (ce != null) {
                ce.addEdit(edit);
            }

        }

        if (ce != null) {
            ce.addEdit(new ExtendEdit.SheetEdit(this, -1));
            ce.end();
        }

        return ce;
    }

    @Override
    public Edit applyAttributeRanges(Vector<CellRange> ranges, AttrSet attrs, int mode, int flag) {
        CompoundEdit ce = (flag & 4) != 0 ? new CompoundEdit() : null;
        int n = ranges.size();
        for (int j = 0; j < n; j++) {
            CellRange range = ranges.get(j);
            // Bit 0x400 is forced on each range so that row heights are fitted once for all ranges
            // afterwards, and only if the caller's flag lacked 0x400.
            applyAttributes(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), attrs, mode, ce, flag | 0x400);
        }

        if ((flag & 0x400) == 0) {
            Edit edit = RowHeightCalc.fitRangesWith(this, ranges, false, SheetAttr.of(this), flag);
            if (ce != null) {
                ce.addEdit(edit);
            }
        }

        // Shape rows are adjusted even when no undo is recorded. The CompoundEdit is ended only
        // when it exists.
        Edit edit = ((AutoShapeManager) controller).getLayoutAdjuster().applyToAllRows();
        if (ce != null) {
            ce.addEdit(edit);
            ce.end();
        }
        return ce;
    }

    @Override
    public Edit applyRowFlags(Vector ranges, boolean hidden, int flag) {
        boolean flagState = context.getResetFlag();
        context.resetFlag(false);
        try {
            CompoundEdit ce = (flag & 4) != 0 ? new CompoundEdit() : null;

            CellRange range;
            // topRow starts at the last sheet row, so the repair loop below walks from the bottom
            // of the sheet up to just past endRow.
            int topRow = 1048575;
            for (int i = ranges.size() - 1; i >= 0; i--) {
                range = (CellRange) ranges.get(i);
                int startRow = range.getStartRow();
                int endRow = range.getEndRow();

                // 当选择整个表格时
                if (startRow == 0 && endRow == 1048575) {
                    if (isBorderVisible() != hidden) {
                        if (ce != null) {
                            Edit undoEdit = new ActionFactory.ByteModeUndo(this, groupState, true);
                            ce.addEdit(undoEdit);
                        }
                        setProtectFlag(hidden);
                    }
                    for (int j = grid.size() - 1; j >= 0; j--) {
                        if (grid.getEntry(j) != null) {
                            Edit edit = hideRow(j, hidden, flag);
                            if (ce != null) {
                                ce.addEdit(edit);
                            }
                        }
                    }
                    if (!hidden) {
                        // When showing rows, rows up to getRowCount() whose visibility differs are
                        // also shown.
                        for (int j = Math.min(range.getEndRow(), getRowCount()); j >= range.getStartRow(); j--) {
                            if (isRowVisible(j) != hidden) {
                                Edit edit = hideRow(j, hidden, flag);
                                if (ce != null) {
                                    ce.addEdit(edit);
                                }
                            }
                        }
                    }
                    break;
                }

                // nearly every row is being hidden
                if (hidden && range.getRowCount() >= 1047575) {
                    if (isBorderVisible() != hidden) {
                        if (ce != null) {
                            Edit undoEdit = new ActionFactory.ByteModeUndo(this, groupState, true);
                            ce.addEdit(undoEdit);
                        }
                        setProtectFlag(hidden);
                    }
                    startRow = range.getStartRow();
                    endRow = range.getEndRow();

                    for (int j = Math.min(endRow, grid.size() - 1); j >= startRow; j--) {
                        if (grid.getEntry(j) != null) {
                            Edit edit = hideRow(j, hidden, flag);
                            // hideRow may return null here, and null edits are skipped.
                            if (ce != null && edit != null) {
                                ce.addEdit(edit);
                            }
                        }
                    }
                    // 修复那没有被选择的行，如果有选择的话
                    for (int j = topRow; j > endRow; j--) {
                        if (grid.getEntry(j) == null) {
                            Edit edit = hideRow(j, !hidden, flag);
                            if (ce != null && edit != null) {
                                ce.addEdit(edit);
                            }
                        }
                    }
                    for (int j = startRow - 1; j >= 0; j--) {
                        if (grid.getEntry(j) == null) {
                            Edit edit = hideRow(j, !hidden, flag);
                            if (ce != null && edit != null) {
                                ce.addEdit(edit);
                            }
                        }
                    }
                    break;
                }

                if (ce != null) {
                    // Header state for the whole range is recorded once, so the per-row hideRow
                    // results below are not kept.
                    Edit undoEdit = new ExtendEdit.HeadersChangeEdit(this, range.getStartRow(), range.getEndRow(), (byte) 1);
                    ce.addEdit(undoEdit);
                }

                for (int j = range.getEndRow(); j >= range.getStartRow(); j--) {
                    if (isRowVisible(j) != hidden) {
                        hideRow(j, hidden, flag);
                    }
                }
            }
            // Links are refreshed once after all ranges have been processed.
            LinkUtils.pasteLinksInRanges(ranges, this);
            if (ce != null) {
                ce.end();
            }
            markChanged(16L);
            return ce;
        } finally {
            context.resetFlag(flagState);
        }
    }

    @Override
    public Workbook getContext() {
        return context;
    }

    @Override
    public ValueWrapper parseFormulaAt(String expr, int anchorRow, int anchorCol) {
        return FormulaEvaluator.parseFormulaAt(expr, this, anchorRow, anchorCol);
    }
    
    @Override
    public Object fetchCell(int row, int column) {
        return getCellAt(row, column);
    }
    
    @Override
    public Object calcValueAt(int row, int column, CellFormulaEvaluator evaluator) {
        return calcValue(grid.lookup(row, column), evaluator);
    }
}
