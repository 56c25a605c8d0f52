package emo.ss1;

import emo.book.core.PropertyTable;
import emo.book.model.CellAttribute;
import emo.book.model.SheetObject;
import emo.book.model.Workbook;
import emo.commonkit.RangeUtil;
import emo.commonkit.Units;
import app.doors.BackgroundImage;
import app.doors.CellGrid;
import app.doors.CellRange;
import app.doors.Copyable;
import app.doors.Disposable;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.UndoableEdit;
import emo.wp.table.model.CellFormat;
import emo.ole.convert.PageSettings;
import emo.ss.data.names.NameShift;
import emo.ss.model.CellShift;
import emo.ss.model.ObjectModel;
import emo.ss.model.ObjectShift;
import emo.ss.model.TrackModel;
import emo.ss.model.graph.anchors.AnchorShift;
import emo.ss.model.rules.RuleShift;
import emo.ss.state.SheetState;
import emo.ss.view.ViewRefresh;
import emo.ss.view.ViewShift;
import emo.ss1.sparse.CellIterator;
import emo.ss1.ops.CellStyles;
import emo.ss1.ops.MergeOps;
import emo.ss1.ops.SheetOps;
import emo.ss1.undo.edits.EditRanges;
import emo.ss1.undo.edits.RangeChangeEdit;
import emo.ss1.undo.edits.StateEdit;
import emo.ss1.undo.edits.WidthEdit;
import java.util.Vector;

public class SheetView extends CellGrid implements Disposable, Copyable, emo.book.model.SheetView {
    private static int baseWidth = Units.convert(1530.0F);
    public int status;
    public boolean dirty;
    private String name;
    private byte flags;
    private Vector rangeList;
    private PropertyTable propertyTable;
    private PageSettings pageSettings;
    private CellAttribute[] cellAttributes;
    private Vector<CellRange> selectedRanges;
    private Vector objectList;
    public int sheetIndex;
    private int defaultWidth = -1;
    public int totalHeight = -1;
    public int totalWidth = -1;
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    public Workbook book;
    public LayoutCache layoutCache;

    private void clearRange(int startRow, int startCol, int endRow, int endCol, CompoundEdit edit, int options) {
        int rowCount = endRow - startRow + 1;
        int colCount = endCol - startCol + 1;
        // Styles are cleared first, and that edit goes first in the compound so undo restores them
        // last.
        UndoableEdit clearEdit = CellStyles.clear(this, (short) 255, startRow, startCol, endRow, endCol, options);
        if (edit != null) {
            edit.addEdit(clearEdit);
        }
        // For range type 3, all merges are dropped at once instead of removing cells. The old
        // merge list is captured for undo before it is cleared.
        if (RangeUtil.getRangeType(startRow, startCol, endRow, endCol) == 3) {
            if (edit != null) {
                edit.addEdit(new StateEdit(this, getMerges()));
            }
            setMerges((Vector) null);
        } else {
            UndoableEdit removeEdit = removeCells(startRow, startCol, endRow, endCol, false, false);
            if (edit != null) {
                edit.addEdit(removeEdit);
            }
        }
        // Listeners are notified before the grid and view refresh, so refresh sees the updated
        // state.
        book.fireFunChanged(new emo.book.model.SheetView[]{this}, new CellRange[]{new CellRange(startRow, startCol, endRow, endCol)}, 11, edit);
        SheetOps.refresh(this, startRow, startCol, endRow, endCol);
        ViewRefresh.repaint(startRow, startCol, rowCount, colCount, this);
    }

    private void setName(String newName, int options) {
        name = newName;
        // The name is kept both in the field and in the property table under 201/2.
        storeProperty(201, 2, newName, options);
    }

    private void refreshUnlockedObjects() {
        // Acts only when object flag bit 1 is clear, bit 2 is set and the sheet state is enabled.
        if ((getObjectFlags() & 1) == 0 && (getObjectFlags() & 2) != 0 && SheetState.isEnabled(this)) {
            CellIterator<SheetObject> iterator = objectIterator();
            int row;
            int column;
            // find the first object whose cell is not locked
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                row = iterator.row();
                column = iterator.column();
            } while (getCellFormat(row, column).locked);
            Vector<CellRange> ranges = new Vector<>();
            ranges.add(new CellRange(row, column, row, column));
            refreshRanges(ranges, true);
        }
    }

    private boolean hasLayoutProperties() {
        // Layout counts as present only when all three properties are set. Any missing one gives
        // false.
        return getProperty(201, 11) != null && getProperty(201, 12) != null && getProperty(201, 13) != null;
    }

    private void computeTotalHeight() {
        int rowCount = getRowCount();
        // A negative count is treated as zero, so every row falls under the default-height term.
        if (rowCount < 0) {
            rowCount = 0;
        }
        // rows past the stored ones use the default height
        totalHeight = !areRowsHiddenByDefault() ? (1048575 - rowCount + 1) * getDefaultRowHeight() : 0;
        rowCount--;
        for (; rowCount >= 0; rowCount--) {
            totalHeight += getRowHeight(rowCount);
        }
    }

    private void computeTotalWidth() {
        int columnCount = getColumnCount();
        if (columnCount < 0) {
            columnCount = 0;
        }
        // columns past the stored ones use the default width
        totalWidth = !areColumnsHiddenByDefault() ? (16383 - columnCount + 1) * getDefaultColumnWidth() : 0;
        columnCount--;
        for (; columnCount >= 0; columnCount--) {
            totalWidth += getColumnWidth(columnCount);
        }
    }

    private BackgroundImage getBackgroundImage() {
        Object value = getProperty(201, 26);
        if (value instanceof BackgroundImage) {
            return (BackgroundImage) value;
        }
        // A String value is treated as not yet loaded. The method reloads and reads again, so
        // loadBackground has to replace the String under key 26, or the call repeats.
        if (value instanceof String) {
            loadBackground((String) value);
            return getBackgroundImage();
        }
        return null;
    }

    private int getRowOffset(int row, float zoom) {
        // Negative rows have no extent and are not cached.
        if (row < 0) {
            return 0;
        }
        // start from the nearest cached offset
        int[] cached = layoutCache.nearest(row, zoom);
        if (cached != null) {
            if (cached[0] == row) {
                return cached[1];
            }
            int offset = cached[1];
            // The cached row is above the target, so add the heights of the rows after it up to
            // and including the target.
            if (cached[0] - row < 0) {
                for (int r = cached[0] + 1; r <= row; r++) {
                    // Each height is rounded on its own, the same way as in the full loop below,
                    // so both paths give the same offset. For example, height 15 at zoom 1.5 gives
                    // (int)(22.5 + 0.5) = 23.
                    offset += (int) (getRowHeight(r) * zoom + 0.5);
                }
            } else {
                // The cached row is below the target. Subtract the heights from the cached row
                // down to target + 1, which leaves the target's bottom edge.
                for (int r = cached[0]; r > row; r--) {
                    offset -= (int) (getRowHeight(r) * zoom + 0.5);
                }
            }
            layoutCache.put(row, offset);
            return offset;
        }
        int offset = 0;
        for (int r = 0; r <= row; r++) {
            offset += (int) (getRowHeight(r) * zoom + 0.5);
        }
        layoutCache.put(row, offset);
        return offset;
    }

    private UndoableEdit insertRows(int startRow, int startCol, int endRow, int endCol, boolean countAll, int options) {
        int rowCount = endRow - startRow + 1;
        int colCount = endCol - startCol + 1;
        CompoundEdit edit;
        // Option bit 4 turns on undo recording. Without it the sheet still changes, no edits are
        // kept, and null is returned.
        if ((options & 4) != 0) {
            edit = new CompoundEdit();
        } else {
            edit = null;
        }
        // When not counting all rows, rows reported as skipped reduce the insert count. If every
        // row is skipped, nothing is changed and null is returned.
        if (!countAll) {
            for (int row = startRow; row <= endRow; row++) {
                if (SheetOps.isRowSkipped(this, row)) {
                    rowCount--;
                }
            }
        }
        if (rowCount <= 0) {
            return null;
        }
        UndoableEdit shiftEdit = CellShift.insertRows(this, startRow, rowCount);
        if (edit != null) {
            edit.addEdit(shiftEdit);
        }
        // Whole-row insert: the shift spans all 16384 columns from column 0.
        UndoableEdit dataEdit = shiftCellsForInsert(startRow, 0, rowCount, 16384, true, options);
        if (edit != null) {
            edit.addEdit(dataEdit);
        }
        if (hasValidations() || hasConditionalFormats()) {
            UndoableEdit ruleEdit = RuleShift.of(this).insertShiftDown(startRow, 0, rowCount, 16384);
            if (edit != null) {
                edit.addEdit(ruleEdit);
            }
        }
        // Names are shifted here but no undo edit is recorded for them.
        NameShift.shift(book, sheetIndex, startRow, rowCount, true, true);
        UndoableEdit anchorEdit = AnchorShift.shift(this, startRow, startCol, rowCount, colCount, true, 1);
        if (edit != null) {
            edit.addEdit(anchorEdit);
        }
        UndoableEdit objectEdit = ObjectShift.rowsInserted(this, startRow, rowCount);
        if (edit != null) {
            edit.addEdit(objectEdit);
        }
        UndoableEdit bookEdit = ObjectShift.rowsInsertedInBook(book, this, startRow, rowCount);
        if (edit != null) {
            edit.addEdit(bookEdit);
        }
        // The change event is fired before the view shift, and the edit is passed along so
        // listeners can record into it.
        book.fireFunChanged(new emo.book.model.SheetView[]{this}, new CellRange[]{new CellRange(startRow, startCol, endRow, endCol)}, 2, edit);
        UndoableEdit viewEdit = ViewShift.rowsInserted(book, this, startRow, rowCount);
        if (edit != null) {
            edit.addEdit(viewEdit);
            // end() closes the compound edit only after the last piece is added. No further edits
            // can join it after this.
            edit.end();
        }
        return edit;
    }

    private void applyRangeChange(int startRow, int startCol, int endRow, int endCol, CompoundEdit edit, int options) {
        if (edit != null) {
            edit.addEdit(new RangeChangeEdit(this, startRow, startCol, endRow, endCol, options));
        }
        if (SheetOps.isTracking(book)) {
            TrackModel.track(this, startRow, startCol, endRow, endCol);
            // The track edit takes the pending count before it is reset below.
            TrackModel.Edit trackEdit = new TrackModel.Edit(book, TrackModel.pendingCount);
            if (edit != null) {
                edit.addEdit(trackEdit);
            }
            // The pending tracking state is cleared after each tracked change, so the next change
            // starts from zero.
            TrackModel.pendingCount = 0;
            TrackModel.pending = false;
        }
        // The layout cache takes bounds one higher than the sheet's zero-based indices.
        layoutCache.invalidate(startRow + 1, startCol + 1, endRow + 1, endCol + 1, options);
        int rowCount = endRow - startRow + 1;
        int colCount = endCol - startCol + 1;
        ViewRefresh.repaint(startRow, startCol, rowCount, colCount, this);
        ViewRefresh.refresh(book, this, startRow, startCol, rowCount, colCount, false);
        SheetOps.refresh(this, startRow, startCol, endRow, endCol);
    }

    private UndoableEdit insertCellsDown(int startRow, int startCol, int endRow, int endCol, boolean adjust, int options) {
        int rowCount = endRow - startRow + 1;
        int colCount = endCol - startCol + 1;
        CompoundEdit edit = (options & 4) != 0 ? new CompoundEdit() : null;
        UndoableEdit shiftEdit = CellShift.insertCellsDown(this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(shiftEdit);
        }
        UndoableEdit dataEdit = shiftCellsForInsertDown(startRow, startCol, rowCount, colCount, true, adjust, options);
        if (edit != null) {
            edit.addEdit(dataEdit);
        }
        if (hasValidations() || hasConditionalFormats()) {
            UndoableEdit ruleEdit = RuleShift.of(this).insertShiftDown(startRow, startCol, rowCount, colCount);
            if (edit != null) {
                edit.addEdit(ruleEdit);
            }
        }
        UndoableEdit anchorEdit = AnchorShift.shift(this, startRow, startCol, rowCount, colCount, true, 3);
        if (edit != null) {
            edit.addEdit(anchorEdit);
        }
        UndoableEdit objectEdit = ObjectShift.cellsInsertedDown(this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(objectEdit);
        }
        UndoableEdit bookEdit = ObjectShift.cellsInsertedDownInBook(book, this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(bookEdit);
        }
        book.fireFunChanged(new emo.book.model.SheetView[]{this}, new CellRange[]{new CellRange(startRow, startCol, endRow, endCol)}, 6, edit);
        UndoableEdit viewEdit = ViewShift.cellsInsertedDown(book, this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(viewEdit);
            edit.end();
        }
        return edit;
    }

    private UndoableEdit applyMerges(Vector list, int options) {
        if (list != null && list.size() != 0) {
            CompoundEdit edit = new CompoundEdit();
            // entries come in pairs: a range followed by its merge mode
            for (int index = list.size() - 1; index > 0; index--) {
                int mode = ((Number) list.get(index)).intValue();
                index--;
                CellRange range = (CellRange) list.get(index);
                if (mode != -1) {
                    boolean across = mode == 2;
                    int startRow = range.getStartRow();
                    int startColumn = range.getStartColumn();
                    int endRow = range.getEndRow();
                    int endColumn = range.getEndColumn();
                    UndoableEdit mergeEdit;
                    // A single cell cannot be merged as a range, so it gets a format with the
                    // merge flag set and centering off.
                    if (startRow == endRow && startColumn == endColumn) {
                        CellFormat format = new CellFormat();
                        format.applyMerge = true;
                        format.applyCenter = false;
                        mergeEdit = applyFormat(startRow, startColumn, endRow, endColumn, format, options);
                    } else {
                        mergeEdit = MergeOps.merge(this, startRow, startColumn, endRow, endColumn, across, true, false, options);
                    }
                    edit.addEdit(mergeEdit);
                }
            }
            edit.end();
            return edit;
        }
        return null;
    }

    private UndoableEdit insertColumns(int startRow, int startCol, int endRow, int endCol, int options) {
        int rowCount = endRow - startRow + 1;
        int colCount = endCol - startCol + 1;
        CompoundEdit edit = (options & 4) != 0 ? new CompoundEdit() : null;
        UndoableEdit shiftEdit = CellShift.insertColumns(this, startCol, colCount);
        if (edit != null) {
            edit.addEdit(shiftEdit);
        }
        // Full-height column insert: 1048576 rows from row 0.
        UndoableEdit dataEdit = shiftCellsForInsert(0, startCol, 1048576, colCount, false, options);
        if (hasValidations() || hasConditionalFormats()) {
            UndoableEdit ruleEdit = RuleShift.of(this).insertShiftRight(0, startCol, 1048576, colCount);
            if (edit != null) {
                edit.addEdit(ruleEdit);
            }
        }
        NameShift.shift(book, sheetIndex, startCol, colCount, false, true);
        UndoableEdit anchorEdit = AnchorShift.shift(this, startRow, startCol, rowCount, colCount, true, 0);
        if (edit != null) {
            edit.addEdit(anchorEdit);
        }
        UndoableEdit objectEdit = ObjectShift.columnsInserted(this, startCol, colCount);
        if (edit != null) {
            edit.addEdit(objectEdit);
            edit.addEdit(dataEdit);
        }
        UndoableEdit bookEdit = ObjectShift.columnsInsertedInBook(book, this, startCol, colCount);
        if (edit != null) {
            edit.addEdit(bookEdit);
        }
        book.fireFunChanged(new emo.book.model.SheetView[]{this}, new CellRange[]{new CellRange(startRow, startCol, endRow, endCol)}, 4, edit);
        UndoableEdit viewEdit = ViewShift.columnsInserted(book, this, startCol, colCount);
        if (edit != null) {
            edit.addEdit(viewEdit);
            edit.end();
        }
        return edit;
    }

    private UndoableEdit insertCellsRight(int startRow, int startCol, int endRow, int endCol, int options) {
        int rowCount = endRow - startRow + 1;
        int colCount = endCol - startCol + 1;
        CompoundEdit edit = (options & 4) != 0 ? new CompoundEdit() : null;
        UndoableEdit shiftEdit = CellShift.insertCellsRight(this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(shiftEdit);
        }
        UndoableEdit dataEdit = shiftCellsForInsert(startRow, startCol, rowCount, colCount, false, options);
        if (edit != null) {
            edit.addEdit(dataEdit);
        }
        if (hasValidations() || hasConditionalFormats()) {
            UndoableEdit ruleEdit = RuleShift.of(this).insertShiftRight(startRow, startCol, rowCount, colCount);
            if (edit != null) {
                edit.addEdit(ruleEdit);
            }
        }
        UndoableEdit anchorEdit = AnchorShift.shift(this, startRow, startCol, rowCount, colCount, true, 2);
        if (edit != null) {
            edit.addEdit(anchorEdit);
        }
        UndoableEdit objectEdit = ObjectShift.cellsInsertedRight(this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(objectEdit);
        }
        UndoableEdit bookEdit = ObjectShift.cellsInsertedRightInBook(book, this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(bookEdit);
        }
        book.fireFunChanged(new emo.book.model.SheetView[]{this}, new CellRange[]{new CellRange(startRow, startCol, endRow, endCol)}, 8, edit);
        UndoableEdit viewEdit = ViewShift.cellsInsertedRight(book, this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(viewEdit);
            edit.end();
        }
        return edit;
    }

    private UndoableEdit deleteRows(int startRow, int startCol, int rowCount, int colCount, int options) {
        CompoundEdit edit = (options & 4) != 0 ? new CompoundEdit() : null;
        int endRow = startRow + rowCount - 1;
        // Whole rows are prepared across columns 0..16383 before any cells move.
        SheetOps.prepareDelete(book, this, startRow, 0, endRow, 16383);
        UndoableEdit shiftEdit = CellShift.deleteRows(this, startRow, rowCount);
        if (edit != null) {
            edit.addEdit(shiftEdit);
        }
        UndoableEdit viewEdit = ViewShift.rowsDeleted(book, this, startRow, rowCount);
        if (edit != null) {
            edit.addEdit(viewEdit);
        }
        emo.book.model.SheetView[] sheets = {this};
        CellRange[] ranges = {new CellRange(startRow, startCol, endRow, startCol + colCount - 1)};
        // This first event, with the extra null and true arguments, is fired before cell data is
        // shifted. The second fireFunChanged below follows the shift, so listeners see both phases
        // in that order.
        book.fireFunChanged(sheets, ranges, null, 3, true, edit);
        UndoableEdit dataEdit = shiftCellsForDelete(startRow, 0, rowCount, 16384, true, options);
        if (edit != null) {
            edit.addEdit(dataEdit);
        }
        if (hasValidations() || hasConditionalFormats()) {
            UndoableEdit ruleEdit = RuleShift.of(this).deleteShiftUp(startRow, 0, rowCount, 16384);
            if (edit != null) {
                edit.addEdit(ruleEdit);
            }
        }
        NameShift.shift(book, sheetIndex, startRow, rowCount, true, false);
        UndoableEdit anchorEdit = AnchorShift.shift(this, startRow, startCol, rowCount, colCount, false, 1);
        if (edit != null) {
            edit.addEdit(anchorEdit);
        }
        UndoableEdit objectEdit = ObjectShift.rowsDeleted(this, startRow, rowCount);
        if (edit != null) {
            edit.addEdit(objectEdit);
        }
        book.fireFunChanged(sheets, ranges, 3, edit);
        UndoableEdit bookEdit = ObjectShift.rowsDeletedInBook(book, this, startRow, rowCount);
        if (edit != null) {
            edit.addEdit(bookEdit);
            edit.end();
        }
        return edit;
    }

    private UndoableEdit removeMerges(Vector list) {
        if (list != null && list.size() != 0) {
            CompoundEdit edit = new CompoundEdit();
            // entries come in pairs: a range followed by its merge mode
            for (int index = list.size() - 1; index > 0; index--) {
                int mode = ((Number) list.get(index)).intValue();
                index--;
                CellRange range = (CellRange) list.get(index);
                if (mode == -1) {
                    edit.addEdit(MergeOps.unmerge(this, range));
                }
            }
            edit.end();
            return edit;
        }
        return null;
    }

    private UndoableEdit deleteColumns(int startRow, int startCol, int rowCount, int colCount, int options) {
        CompoundEdit edit = (options & 4) != 0 ? new CompoundEdit() : null;
        int endCol = startCol + colCount - 1;
        // Whole columns are prepared across rows 0..1048575 before any cells move.
        SheetOps.prepareDelete(book, this, 0, startCol, 1048575, endCol);
        UndoableEdit shiftEdit = CellShift.deleteColumns(this, startCol, colCount);
        if (edit != null) {
            edit.addEdit(shiftEdit);
        }
        UndoableEdit viewEdit = ViewShift.columnsDeleted(book, this, startCol, colCount);
        if (edit != null) {
            edit.addEdit(viewEdit);
        }
        emo.book.model.SheetView[] sheets = {this};
        CellRange[] ranges = {new CellRange(startRow, startCol, startRow + rowCount - 1, endCol)};
        // Pre-shift notification. The matching post-shift event is fired after data and names are
        // moved.
        book.fireFunChanged(sheets, ranges, null, 5, true, edit);
        // Full-height column delete: 1048576 rows from row 0.
        UndoableEdit dataEdit = shiftCellsForDelete(0, startCol, 1048576, colCount, false, options);
        if (hasValidations() || hasConditionalFormats()) {
            UndoableEdit ruleEdit = RuleShift.of(this).deleteShiftLeft(0, startCol, 1048576, colCount);
            if (edit != null) {
                edit.addEdit(ruleEdit);
            }
        }
        NameShift.shift(book, sheetIndex, startCol, colCount, false, false);
        if (edit != null) {
            edit.addEdit(dataEdit);
        }
        book.fireFunChanged(sheets, ranges, 5, edit);
        UndoableEdit bookEdit = ObjectShift.columnsDeletedInBook(book, this, startCol, colCount);
        if (edit != null) {
            edit.addEdit(bookEdit);
            edit.end();
        }
        return edit;
    }

    private UndoableEdit deleteCellsLeft(int startRow, int startCol, int endRow, int endCol, int options) {
        int rowCount = endRow - startRow + 1;
        int colCount = endCol - startCol + 1;
        CompoundEdit edit = (options & 4) != 0 ? new CompoundEdit() : null;
        SheetOps.prepareDelete(book, this, startRow, startCol, endRow, endCol);
        UndoableEdit shiftEdit = CellShift.deleteCellsLeft(this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(shiftEdit);
        }
        emo.book.model.SheetView[] sheets = {this};
        CellRange[] ranges = {new CellRange(startRow, startCol, endRow, endCol)};
        // The delete-left data change goes through deleteCellData with option bit 0x10 added to
        // the caller's options.
        book.fireFunChanged(sheets, ranges, null, 9, true, edit);
        UndoableEdit dataEdit = deleteCellData(EditRanges.collect(this, startRow, startCol, rowCount, colCount, false), false, options | 0x10);
        if (edit != null) {
            edit.addEdit(dataEdit);
        }
        book.fireFunChanged(sheets, ranges, 9, edit);
        if (hasValidations() || hasConditionalFormats()) {
            UndoableEdit ruleEdit = RuleShift.of(this).deleteShiftLeft(startRow, startCol, rowCount, colCount);
            if (edit != null) {
                edit.addEdit(ruleEdit);
            }
        }
        UndoableEdit anchorEdit = AnchorShift.shift(this, startRow, startCol, rowCount, colCount, false, 2);
        if (edit != null) {
            edit.addEdit(anchorEdit);
        }
        UndoableEdit bookEdit = ObjectShift.cellsDeletedLeftInBook(book, this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(bookEdit);
            edit.end();
        }
        return edit;
    }

    private UndoableEdit deleteCellsUp(int startRow, int startCol, int endRow, int endCol, int options) {
        int rowCount = endRow - startRow + 1;
        int colCount = endCol - startCol + 1;
        CompoundEdit edit = (options & 4) != 0 ? new CompoundEdit() : null;
        SheetOps.prepareDelete(book, this, startRow, startCol, endRow, endCol);
        UndoableEdit shiftEdit = CellShift.deleteCellsUp(this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(shiftEdit);
        }
        emo.book.model.SheetView[] sheets = {this};
        CellRange[] ranges = {new CellRange(startRow, startCol, endRow, endCol)};
        book.fireFunChanged(sheets, ranges, null, 7, true, edit);
        UndoableEdit dataEdit = shiftCellsForDelete(startRow, startCol, rowCount, colCount, true, options);
        if (edit != null) {
            edit.addEdit(dataEdit);
        }
        book.fireFunChanged(sheets, ranges, 7, edit);
        if (hasValidations() || hasConditionalFormats()) {
            UndoableEdit ruleEdit = RuleShift.of(this).deleteShiftUp(startRow, startCol, rowCount, colCount);
            if (edit != null) {
                edit.addEdit(ruleEdit);
            }
        }
        UndoableEdit anchorEdit = AnchorShift.shift(this, startRow, startCol, rowCount, colCount, false, 3);
        if (edit != null) {
            edit.addEdit(anchorEdit);
        }
        UndoableEdit objectEdit = ObjectShift.cellsDeletedUp(this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(objectEdit);
        }
        UndoableEdit bookEdit = ObjectShift.cellsDeletedUpInBook(book, this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(bookEdit);
            edit.end();
        }
        return edit;
    }

    private ObjectModel getObjectModel(boolean create) {
        ObjectModel model = (ObjectModel) getAttachment(2);
        return model == null ? new ObjectModel(this) : model;
    }

    private void setSecondaryFlag(boolean enabled) {
        // Mask 0xfd clears only bit 2 and leaves the other flag bits as they are. The whole byte
        // is then stored as property 5.
        flags = (byte) (enabled ? flags | 2 : flags & 0xfd);
        setProperty(201, 5, flags);
    }

    @Override
    public com.android.a.a.g getUsedArea() {
        return getArea(-1);
    }

    @Override
    public CellFormat getCellFormat(int row, int column) {
        return CellStyles.getFormat(book.getLibSet(), this, row, column);
    }

    public Vector getMergedRanges(int startRow, int startCol, int endRow, int endCol) {
        new Vector<>();
        return new MergeOps().collect(this, startRow, startCol, endRow, endCol);
    }

    @Override
    public boolean hasCachedRow(int row) {
        return layoutCache.contains(row);
    }

    @Override
    public int getScaledRowHeight(int row, int index) {
        // The smaller of the two scales is used so rows keep their proportions under uneven
        // scaling. The result is rounded to the nearest pixel.
        return (int) (getRowHeight(row) * Math.min(scaleX, scaleY) * getScale(index) + 0.5);
    }

    @Override
    public UndoableEdit changeDefaultColumnWidth(int width) {
        // Setting the current width again is a no-op and records no edit.
        if (width != getDefaultColumnWidth()) {
            CompoundEdit edit = new CompoundEdit();
            // The old width is read before the setter runs so the undo edit can restore it.
            int oldWidth = defaultWidth;
            setDefaultColumnWidth(width);
            edit.addEdit(new WidthEdit(this, oldWidth, flags, false));
            edit.end();
            return edit;
        }
        return null;
    }
}
