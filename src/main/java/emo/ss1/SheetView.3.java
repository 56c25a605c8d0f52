package emo.ss1;

import com.android.a.a.g;
import com.android.a.a.x;
import emo.book.model.BaseTableView;
import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.DocumentStore;
import emo.sheet.SheetInfo;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.commonkit.UnitConverter;
import app.doors.Copyable;
import app.doors.Host;
import emo.ss.layout.ObjectOperation;
import app.doors.ColorScheme;
import emo.ss.model.RangeSelection;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.style.TextStyle;
import java.util.HashMap;
import java.util.Vector;

public class SheetView extends app.doors.CellGrid implements app.doors.Disposable, Copyable, BaseTableView {
    private static int baseWidth = UnitConverter.convert(1530.0F);
    public int activeMode;
    public boolean dirty;
    private Host document;

    @Override
    public boolean isChanged() {
        return autoRecalc;
    }
    private String name2;
    private byte groupState;
    private byte anchorFlag;
    private boolean frozen;


    private com.android.a.a.x attributes;

    private boolean hidden4;
    private Vector pendingList;
    private Vector auxList;
    private Vector spareList;
    private Vector backupList;
    private byte sheetState;
    private SheetInfo sheetInfo;

    private boolean autoRecalc;
    //格式信息
    private HashMap<DocumentStore, Integer> attrIndexMap;

    private emo.editor.control.EditModel controller;

    private Vector<app.doors.CellRange> selectedRanges;

    /**
     * 自动调整行高期间置为true，此时使用cache中的选定区域
     */
    private boolean busy;
    private Vector cache;

    public Vector conditionalRules;


    public emo.ss.recalc.SpatialIndex formatInfo;

    public byte rowCacheState, colCacheState;
    public int rowCacheVersion;

    private int anchorIndex = -1;
    private int lastIndex = -1;
    public int cachedIndex = -1;
    public int colCachedIndex = -1;
    public int defaultRowStyleId = -1;

    private float zoomX = 1, zoomY = 1;

    public int selectedIndex = -1;

    /**
     * 该表格是否正在计算中
     */
    public boolean calculating = false;

    private byte contextMode;

    public Workbook context;

    public CellCache grid;

    @Override
    public boolean hasFullRowSelection() {
        return isColumnHidden(-1);
    }

    @Override
    public int getRowBreakCount() {
        return getStyleFlags(-1);
    }

    @Override
    public int getRowSpanAt(int rowIndex) {
        // The grid takes 1-based row and column indexes, so the zero-based index is shifted by one
        // here and in the other grid getters.
        return grid.getRowSpan(rowIndex + 1);
    }

    @Override
    public int computeScaledWidth(int rowHeight, int start) {
        // The result is rounded half-up before truncation, and the smaller of the two zoom factors
        // is used so scaling stays uniform: 10 × 0.5 × 3 gives 15.5, which becomes 16.
        return (int) (getColumnIndexValue(rowHeight) * Math.min(zoomX, zoomY) * getColumnWidth(start) + 0.5);
    }

    @Override
    public float getScaledZoom() {
        return getColumnWidth(-1);
    }

    @Override
    public int getRowHeightAt(int rowIndex) {
        return grid.getRowHeight(rowIndex + 1);
    }

    @Override
    public int getCellSpanIndex(int row, int col) {
        return grid.getSpanIndex(row + 1, col + 1);
    }


    @Override
    public int getRowAutoHeight(int rowIndex) {
        return getCellIndex(rowIndex, rowIndex);
    }

    @Override
    public int getCellFontIndex(int sheetId, int colCount) {
        int r1 = 0;
        ObjectLayout m1 = getViewModel(sheetId);
        if (m1 != null) {

            RegionSettings record = (RegionSettings) m1.getChild(colCount);
            if (record != null) {
                r1 = record.getStartRow();
            }
        }
        return r1;
    }

    /** 每一位对应一个标志，全部为3时返回null */
    @Override
    public boolean[] getHiddenRowFlags() {

        // A fill mode of exactly 3 means no per-bit flags are reported, and callers get null
        // rather than an array.
        int mode = this.getFillMode();
        if (mode == 3) {
            return null;
        }

        int len = ObjectOperation.powersOfTwo.length;
        boolean[] values = new boolean[len];

        // The loop sets bit i of the fill mode into values[i], so mode 5 (binary 101) gives true
        // at indexes 0 and 2 and false elsewhere; only the low 16 bits are read, and indexes at or
        // above 16 stay false.
        for (int i = --len; i >= 0; i--) {
            boolean value = false;
            switch (i) {
                case 0:
                    if ((mode & 1) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 1:
                    if ((mode & 2) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 2:
                    if ((mode & 4) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 3:
                    if ((mode & 8) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 4:
                    if ((mode & 0x10) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 5:
                    if ((mode & 0x20) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 6:
                    if ((mode & 0x40) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 7:
                    if ((mode & 0x80) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 8:
                    if ((mode & 0x100) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 9:
                    if ((mode & 0x200) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 10:
                    if ((mode & 0x400) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 11:
                    if ((mode & 0x800) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 12:
                    if ((mode & 0x1000) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 13:
                    if ((mode & 0x2000) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 14:
                    if ((mode & 0x4000) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 15:
                    if ((mode & 0x8000) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
            }
        }
        return values;
    }

    @Override
    public int getRowFormatIndex(int rowIndex) {
        return grid.getRowFormat(rowIndex + 1);
    }

    @Override
    public int getCellBorderIndex(int sheetId, int sheetRef) {
        int r1 = 0;
        ObjectLayout m1 = getViewModel(sheetId);
        if (m1 != null) {

            RegionSettings record = (RegionSettings) m1.getChild(sheetRef);
            if (record != null) {
                r1 = record.getSpan();
            }
        }
        return r1;
    }

    @Override
    public Object getPrintSetting() {
        Object c = getProperty(201, 10);
        if (c instanceof Long) {
            // The Long is masked to its low 32 bits before the narrowing cast, and that int is the
            // item index looked up in component 600001.
            int i = (int) ((((Long) c).longValue() & 0xFFFFFFFF));
            return context.getParent().getComponent(600001).getItem(16, i);
        }
        return null;
    }

    @Override
    public byte getSelectionKind() {
        // An owner context always reports kind 0, whatever property 201/10 holds.
        if (context.isOwer())
            return 0;
        Object c = this.getProperty(201, 10);
        if (c == null)
            return 0;
        if (c instanceof Long) {
            // A positive low-32-bit value gives kind 1 and zero or negative gives kind 2; this
            // test comes before hasFullState, so a Long property never reaches the full-state
            // branch.
            if ((int) ((((Long) c).longValue() & 0xFFFFFFFF)) > 0)
                return 1;
            else
                return 2;
        } else if (this.hasFullState())
            return 1;
        else if (c instanceof Integer) {
            return 3;
        } else
            return 0;
    }

    @Override
    public int getColumnSpanAt(int colCount) {
        return grid.getColumnSpan(colCount + 1);
    }

    @Override
    public void setRowHeightAt(int row, int h) {
        // After the size change, the row cache state, version and cached index are reset so no
        // later lookup reuses positions computed from the old height; the bit passed to
        // markChanged records which kind of change happened.
        grid.setRowHeight(row, h);
        if (conditionalRules != null)
            applyEdit(ColorScheme.rowHeightChange(this, row, h));
        rowCacheState = 0;
        rowCacheVersion = 0;
        cachedIndex = -1;
        markChanged(64L);
    }

    @Override
    public int getRowLevelAt(int rowIndex) {
        return grid.getRowLevel(rowIndex + 1);
    }

    @Override
    public void setColumnWidthAt(int col, int w) {
        // The same cache reset follows a width change, because cached positions depend on column
        // widths as well.
        grid.setColumnWidth(col, w);
        if (conditionalRules != null)
            applyEdit(ColorScheme.columnWidthChange(this, col, w));
        rowCacheState = 0;
        rowCacheVersion = 0;
        cachedIndex = -1;
        markChanged(512L);
    }

    @Override
    public boolean isReadOnlyRange() {
        // The owner context is never read-only; otherwise any Long under property 201/10 makes the
        // range read-only before the full-state check runs.
        if (context.isOwer())
            return false;
        Object c = getProperty(201, 10);
        if (c instanceof Long) {
            return true;
        }
        return hasFullState();
    }

    /**返回是否所有行高一致，一致的话返回该高度,否则返回-1，支持隐藏行*/
    @Override
    public int findUniformRowHeight() {
        Vector<app.doors.CellRange> selectedRanges = getSelectedRanges();

        int[] h2 = new int[selectedRanges.size()];

        int h = 0;
        boolean isOK = true;
        boolean isV = false;

        for (int i = 0, len = selectedRanges.size(); i < len; i++) {
            app.doors.CellRange rg = selectedRanges.elementAt(i);

            int row = rg.getStartRow();
            int rowCount = rg.getRowCount();

            // resolveFlags classifies each selected range by its row and column counts, and only
            // codes 10, 20, 30, 40 and 50 are compared; other codes leave h as it stood for that
            // range.
            int iRg = emo.ss1.attr.SheetUtil.resolveFlags(rowCount, rg.getColumnCount());

            switch (iRg) {
                case 50:
                case 10:
                    if (!isBorderVisible()) {
                        h = getRowIndexValue(0);
                        // The scan is capped at 1048575 even if the grid reports more used rows,
                        // so the loop never runs past the last sheet row.
                        int maxrow = Math.min(this.grid.getUsedRowCount(), 1048575);
                        for (int j = 1; j <= maxrow; j++) {
                            if (getRowIndexValue(j) != h) {
                                isOK = false;
                                break;
                            }
                        }
                    }

                    break;
                case 20:
                case 30:
                case 40:
                    if (this.grid.getRowStyle(row) != null) {
                        isV = isRowVisible(row);
                        if (isV) {
                            // A row with a style whose visibility test is true counts as height 0,
                            // so it matches only other rows in that same state.
                            h = 0;
                        } else {
                            h = getRowIndexValue(row);
                        }
                    } else {
                        h = getDefaultRowHeight();
                    }
                    for (int j = row + 1; j < row + rowCount; j++) {
                        if (this.grid.getRowStyle(j) != null) {
                            boolean k = isRowVisible(j);
                            int h1 = getRowIndexValue(j);
                            if (k != isV) {
                                isOK = false;
                                break;
                            } else if (k) {
                                h1 = 0;
                            }
                            if (h1 != h) {
                                isOK = false;
                                break;
                            }
                        } else {
                            // A row without a style is compared by the default row height, not by
                            // a stored value.
                            if (getDefaultRowHeight() != h) {
                                isOK = false;
                                break;
                            }
                        }

                    }
                    break;
                default:
                    break;
            }

            if (!isOK) {
                return -1;
            }

            // Each range's height must equal every earlier range's height, so two ranges that are
            // uniform on their own still give -1 when they differ.
            for (int j = 0; j < i; j++) {
                if (h != h2[j]) {
                    return -1;
                }
            }

            h2[i] = h;

        }

        return h;
    }

    @Override
    public int getColumnLevelAt(int col) {
        return grid.getColumnSpan(col + 1);
    }

    @Override
    public void setRowHiddenAt(int row, int hide) {
        // Hiding or unhiding a row resets the column-side cache and activeMode, not the row cache
        // that the height setters reset.
        grid.setRowHidden(row, hide);
        if (conditionalRules != null)
            applyEdit(ColorScheme.rowHiddenChange(this, row, hide));
        colCacheState = 0;
        activeMode = 0;
        colCachedIndex = -1;
        markChanged(128L);
    }

    @Override
    public int getRowSizeAt(int rowIndex) {
        return getViewModel(rowIndex).getRowSize();
    }

    /**将选定行恢复为默认行高
     * @return
     */
    @Override
    public emo.doors.undo.Edit clearRowEdits() {
        int i;
        emo.doors.undo.CompoundEdit edit = new emo.doors.undo.CompoundEdit();
        Vector<app.doors.CellRange> selectedRanges = getSelectedRanges();
        for (i = selectedRanges.size() - 1; i >= 0; i--) {
            app.doors.CellRange rg = selectedRanges.elementAt(i);
            // A range covering rows 0 to 1048575 is a whole-column selection; the sheet-wide flag
            // is recorded for undo before it is cleared, so undo can restore it.
            if (rg.getStartRow() == 0 && rg.getEndRow() == 1048575) {
                if (isBorderVisible()) {
                    edit.addEdit(new emo.ss1.cell.ActionFactory.ByteModeUndo
                            (this, groupState, true));
                    setProtectFlag(false);
                }

            }

            // Rows are walked from last to first, and only rows that carry a style are reset,
            // because the others already use the default height.
            for (int row = rg.getEndRow(); row >= rg.getStartRow(); row--) {
                if (this.grid.getRowStyle(row) != null) {

                    emo.doors.undo.Edit rw = resizeRow(row, getDefaultRowHeight(), true);
                    edit.addEdit(rw);
                }
            }
        }
        emo.ss.link.LinkUtils.updateRows(selectedRanges, this);
        edit.end();
        return edit;
    }

    @Override
    public void setRowAutoFit(int row, int flag) {
        grid.setRowAutoFit(row, flag);
        if (conditionalRules != null)
            applyEdit(ColorScheme.rowAutoFitChange(this, row, flag));
        colCacheState = 0;
        activeMode = 0;
        colCachedIndex = -1;
        markChanged(1024L);
    }

    @Override
    public int getColumnSizeAt(int colIndex) {
        return getViewModel(colIndex).getColumnSize();
    }

    /**将选定列恢复为默认列宽
     * @return
     */
    @Override
    public emo.doors.undo.Edit clearColumnEdits() {
        int i;
        emo.doors.undo.CompoundEdit edit = new emo.doors.undo.CompoundEdit();
        Vector<app.doors.CellRange> selectedRanges = getSelectedRanges();
        for (i = selectedRanges.size() - 1; i >= 0; i--) {
            app.doors.CellRange rg = selectedRanges.elementAt(i);
            // Columns 0 to 16383 span the whole sheet width, so this branch handles a full-row
            // selection.
            if (rg.getStartColumn() == 0 && rg.getEndColumn() == 16383) {
                if (isHeaderVisible()) {
                    edit.addEdit(new emo.ss1.cell.ActionFactory.ByteModeUndo
                            (this, groupState, false));
                    setHiddenFlag(false);
                }
            }

            for (int col = rg.getEndColumn(); col >= rg.getStartColumn(); col--) {
                if (getColumnWidthIndex(col, true)
                        != getDefaultColumnWidth()) {

                    emo.doors.undo.Edit ee = toggleColumn(col, getDefaultColumnWidth(), true);
                    edit.addEdit(ee);
                }
            }
        }
        emo.ss.link.LinkUtils.updateColumns(selectedRanges, this);
        edit.end();
        return edit;
    }

    /**
     * 自动调整单元格的宽度
     */
    @Override
    public emo.doors.undo.Edit fitColumnToContent(int minW, int column) {
        // A column that fails this check is left unchanged and no edit is returned.
        if (isRowHidden2(column))
            return null;
        int w = emo.ss1.attr.RowHeightCalc.fitColumnWidth(this, minW, column);

        // Auto-fit only widens a column; a computed width at or below the current one returns null
        // and records no edit.
        if (w > getColumnWidthIndex(column, true)) {
            emo.doors.undo.CompoundEdit edit = new emo.doors.undo.CompoundEdit();
            emo.doors.undo.Edit ee = toggleColumn(column, w, false);
            edit.addEdit(ee);

            ((emo.ss.autoshape.AutoShapeManager) controller).getShapeState().setTarget(null);
            edit.addEdit(((emo.ss.autoshape.AutoShapeManager) controller).getShapeState().createEdit());

            edit.end();
            emo.ss.link.LinkUtils.updateColumn(column, this);
            return edit;
        }
        return null;
    }

    @Override
    public int getLastRowIndex() {
        return grid.getRowTotal() - 1;
    }

    @Override
    public int getCellCountInRow(int row) {
        ObjectLayout m1 = getViewModel(row);
        return m1 != null ? m1.getViewWidth() : 0;
    }

    /**按选定区域设置行高，mode含4时返回可撤销的编辑*/
    @Override
    public emo.doors.undo.Edit applyRowFormat(int ali, int mode) {

        // The reset flag is saved and cleared for the whole operation and restored in finally, so
        // an exception during resizing still leaves it as it was.
        boolean old = context.getResetFlag();

        context.resetFlag(false);
        try {
            emo.doors.undo.CompoundEdit edit = null;
            // Only when mode has bit 4 set are the edits collected into an undo compound;
            // otherwise the same changes are applied and null is returned.
            boolean isSupportLocal = (mode & 4) != 0;
            if (isSupportLocal) {
                edit = new emo.doors.undo.CompoundEdit();
            }

            Vector<app.doors.CellRange> selectedRanges = getSelectedRanges();

            for (int i = 0, len = selectedRanges.size(); i < len; i++) {
                app.doors.CellRange rg = selectedRanges.elementAt(i);
                int row = rg.getStartRow();
                int rowCount = rg.getRowCount();

                int iRg = emo.ss1.attr.SheetUtil.resolveFlags(rowCount, rg.getColumnCount());

                switch (iRg) {
                    case 20:
                        for (int j = row; j < row + rowCount; j++) {
                            emo.doors.undo.Edit ee;
                            // A height of 0 in ali sends each row through toggleRow with true; any
                            // other height first calls toggleRow with false on rows whose
                            // visibility test is true, then applies the new height.
                            if (ali == 0) {
                                ee = toggleRow(j, true, mode);
                                if (edit != null)
                                    edit.addEdit(ee);
                            } else {

                                if (isRowVisible(j)) {
                                    ee = toggleRow(j, false, mode);
                                    if (edit != null)
                                        edit.addEdit(ee);
                                }
                                ee = rowShiftEdit(j, ali, true, mode);
                                if (edit != null)
                                    edit.addEdit(ee);
                            }
                        }
                        break;
                    case 30:
                        if (ali == 0) {
                            for (int j = row; j < row + rowCount; j++) {
                                if (!isRowVisible(j)) {
                                    emo.doors.undo.Edit ee = toggleRow(j, true, mode);
                                    if (edit != null)
                                        edit.addEdit(ee);
                                }
                            }
                        } else {
                            for (int j = row; j < row + rowCount; j++) {
                                // Rows reported as skipped by SheetRangeHelper are left out when a
                                // height is set on this kind of range.
                                if (!emo.ss1.attr.SheetRangeHelper.isSkippedRow(this, j)) {
                                    if (isRowVisible(j)) {
                                        emo.doors.undo.Edit ee = toggleRow(j, false, mode);
                                        if (edit != null)
                                            edit.addEdit(ee);
                                    }
                                    emo.doors.undo.Edit ee = resizeRow(j, ali, true);
                                    if (edit != null)
                                        edit.addEdit(ee);

                                }
                            }
                        }
                        break;
                    case 40:
                        emo.doors.undo.Edit ee;
                        if (ali == 0) {
                            ee = toggleRow(row, true, mode);
                            if (edit != null)
                                edit.addEdit(ee);
                        } else {
                            if (isRowVisible(row)) {
                                ee = toggleRow(row, false, mode);
                                if (edit != null)
                                    edit.addEdit(ee);
                            }
                            ee = rowShiftEdit(row, ali, true, mode);
                            if (edit != null)
                                edit.addEdit(ee);
                        }
                        break;
                    case 50:
                    case 10:
                        if (ali > 0) {
                            if (isBorderVisible()) {
                                if (edit != null)
                                    edit.addEdit(new emo.ss1.cell.ActionFactory.ByteModeUndo
                                            (this, groupState, true));
                                setProtectFlag(false);
                            }

                            // The undo record for the anchor state is added before
                            // setProtectionFlag changes it, so undo returns to the earlier values.
                            if (edit != null)
                                edit.addEdit(new emo.ss1.cell.ActionFactory.ModeUndo
                                        (this, anchorIndex, anchorFlag, true));
                            setProtectionFlag(true);
                            resetRowHeight(ali);

                            // Only rows up to the used row count that have their own style get
                            // explicit edits; the other rows follow the new default from
                            // resetRowHeight.
                            int maxrow = this.grid.getUsedRowCount();

                            for (int j = 0; j < maxrow; j++) {
                                if (this.grid.getRowStyle(j) != null) {
                                    if (isRowVisible(j)) {
                                        ee = toggleColumnRow(j, false);
                                        if (edit != null)
                                            edit.addEdit(ee);
                                    }
                                    ee = rowShiftEdit(j, ali, true, mode);

                                    if (edit != null)
                                        edit.addEdit(ee);
                                }
                            }
                        } else {
                            if (edit != null)
                                edit.addEdit(new emo.ss1.cell.ActionFactory.ByteModeUndo
                                        (this, groupState, true));
                            setProtectFlag(true);
                        }

                        break;
                    default:
                        break;
                }
            }

            emo.ss.link.LinkUtils.updateRows(selectedRanges, this);
            markChanged(4L);

            if (edit != null)
                edit.end();
            return edit;
        } finally {
            context.resetFlag(old);
        }
    }

    @Override
    public int getRowCount4() {
        return grid.getRowCount();
    }

    @Override
    public emo.doors.undo.Edit clearRowRange(int row, int start) {
        // When the value already equals the default column width, nothing changes and no edit is
        // returned.
        if (row == getDefaultColumnWidth())
            return null;
        return setActiveColumn(row, start);
    }

    @Override
    public CellStyle getRowObject(int no) {
        return grid.getRowStyle(no);
    }

    @Override
    public int getColumnCount() {
        return grid.getColumnCount();
    }

    @Override
    public emo.doors.undo.Edit clearColumnRange(int syn, int column) {

        // When the value already equals the default row height, nothing changes and no edit is
        // returned.
        if (syn == getDefaultRowHeight())
            return null;
        return setActiveIndex(syn, column);
    }

    @Override
    public CellStyle getColumnObject(int index) {
        return grid.getColumnStyle(index);
    }

    @Override
    public int getMaxRowLimit() {
        // With a default row style id of 1 or more, the row limit is the full sheet (1048575)
        // rather than the grid's own maximum.
        if (defaultRowStyleId >= 1) {
            return 1048575;
        }
        return grid.getMaxRow();
    }

    @Override
    public emo.doors.undo.Edit clearRowAt(int rowIndex) {
        return getCellEdit(rowIndex, 0x105);
    }

    @Override
    public void insertRowsAt(int origin, int count) {
        setCellStyle(-1, origin, count);
    }

    @Override
    public int getFrozenRowCount() {
        return grid.getFrozenRows();
    }

    @Override
    public emo.doors.undo.Edit applyCellStyle(int rowIndex, int style) {
        return getCellEditTwo(rowIndex, style, 0x04);
    }

    @Override
    public void hideRowAt(int rowIndex) {
        this.clearRowRange(rowIndex, 0);
    }

    @Override
    public int getFrozenColumnCount() {
        return grid.getFrozenColumns();
    }

    @Override
    public void hideColumnAt(int columnIndex) {
        this.clearColumnRange(columnIndex, 0);
    }

    /**
     * 根据单元格内容自动设置指定范围内各行的高度
     */
    @Override
    public void autoFitRange(int column, int minW) {
        // Bit 1 of anchorFlag turns row auto-fit off entirely.
        if ((this.anchorFlag & 1) == 1) {

            return;

        }

        boolean old = context.getResetFlag();
        try {
            context.resetFlag(false);
            // While busy is true, resolveRangeValue reads the cloned selection in cache instead of
            // the live selection, so the resizing below does not change the ranges that are being
            // read.
            busy = true;
            RangeSelection rs = getCellCache(false);

            Vector selection = rs != null ? rs.getRanges() : null;
            cache = selection;
            cache = selection != null ? (Vector) selection.clone() : null;

            int idx = column;
            // The upper end of the loop is the smaller of the last row index and the minW
            // argument.
            int column1 = getRowCount() - 1;
            if (column1 > minW)
                column1 = minW;

            // This loop skips rows for which hasCell is true and refits the others; it never
            // advances idx past column, so when it ends idx is greater than column1 and the batch
            // pass below it does not run.
            for (; column <= column1; ) {
                idx++;
                if (hasCell(column)) {
                    column++;
                    continue;
                }

                int W = getRowIndexValue(column);
                int k = emo.ss1.attr.RowHeightCalc.calcRowHeight(this, column++);
                if (W != k) {
                    // A difference of 2 units or less restores the row's own height instead of
                    // forcing the computed one.
                    if (Math.abs(W - k) <= 2) {
                        this.restoreRowHeight(column - 1, true, 0);
                    } else {
                        rowShiftEdit(column - 1, k, false, 0);
                    }
                }
            }
            if (idx <= column1) {
                int[] i = emo.ss1.attr.RowHeightCalc.calcRowHeights(this, idx, column1);
                // The batch heights are applied from the last row back to the first, and only to
                // rows where hasCell is false and the height differs.
                for (int j = i.length - 1; j >= 0; j--) {
                    int z = idx + j;
                    if (!hasCell(z)) {
                        if (getRowIndexValue(z) != i[j]) {
                            rowShiftEdit(z, i[j], false, 0);
                        }
                    }
                }
            }

            busy = false;
            cache = null;
        } finally {
            context.resetFlag(old);
        }
    }

    @Override
    public int getMaxColumnLimit() {
        if (defaultRowStyleId >= 1) {
            return 16383;
        }
        return grid.getMaxColumn();
    }

    @Override
    public int getRowHeightSetting(int sheetId) {
        ObjectLayout m1 = getViewModel(sheetId);
        if (m1 == null) {
            return 0;
        }
        RegionSettings r1 = (RegionSettings) m1.getChild(m1.getState());
        return r1 != null ? r1.getRowHeight() : 0;
    }

    /**
     * 获取单元格选定类型值
     */
    @Override
    public int resolveRangeValue(int r, int c) {
        // During auto-fit the cloned selection is searched; when there is no live selection, 3 is
        // returned.
        if (busy)
            return emo.ss1.attr.RangeMerger.findMergeType(cache, r, c, true);
        else {
            RangeSelection selection = this.getCellCache(false);
            return selection != null ? selection.indexOfCell(r, c) : 3;
        }
    }

    @Override
    public int getColumnWidthSetting(int sheetId) {
        ObjectLayout m1 = getViewModel(sheetId);
        if (m1 == null) {
            return 0;
        }
        RegionSettings r1 = (RegionSettings) m1.getChild(m1.getState());
        return r1 != null ? r1.getColumnWidth() : 0;
    }

    @Override
    public void repaintRegions() {
        this.setMergedCells(this.conditionalRules);
    }

    @Override
    public boolean isCellMerged(int indent, int rowHeight) {
        CellAttribute col = getCellAt(indent, rowHeight);
        TableCursor st = getLibSet2();

        if (st != null && col != null) {
            TextStyle temp = st.cellAt(col.getAttrIndex());
            return temp != null ? temp.indent : false;
        }
        return false;
    }

    /**返回是否所有列宽一致，一致的话返回该宽度,否则返回-1*/
    @Override
    public int findUniformColumnWidth() {
        Vector<app.doors.CellRange> selectedRanges = getSelectedRanges();

        int[] w2 = new int[selectedRanges.size()];

        int w = 0;
        boolean isV = false;
        boolean isOk = true;
        for (int i = 0, len = selectedRanges.size(); i < len; i++) {
            app.doors.CellRange rg = selectedRanges.elementAt(i);
            int col = rg.getStartColumn();
            int rowCount = rg.getRowCount();
            int columnCount = rg.getColumnCount();

            int iRg = emo.ss1.attr.SheetUtil.resolveFlags(rowCount, columnCount);

            switch (iRg) {
                case 10:
                case 20:
                case 40:
                    if (this.grid.getColumnStyle(col) != null) {
                        isV = isColumnVisible(col);
                        if (isV) {
                            w = 0;
                        } else {
                            w = getColumnWidthIndex(col, true);
                        }
                    } else {
                        w = getDefaultColumnWidth();
                    }

                    for (int j = col + 1; j < col + columnCount; j++) {
                        if (this.grid.getColumnStyle(j) != null) {
                            boolean k = isColumnVisible(j);
                            int z = 0;
                            if (!k) {
                                z = getColumnWidthIndex(j, true);
                            }
                            // Columns whose visibility test is true count as width 0, and
                            // visibility must match the first column before widths are compared.
                            if (k != isV || (int) z != (int) w) {
                                isOk = false;
                                break;
                            }

                        } else {
                            if (getDefaultColumnWidth() != (int) w) {
                                isOk = false;
                                break;
                            }
                        }
                    }
                    break;
                case 30:
                case 50:
                    if (!isHeaderVisible()) {
                        w = getColumnIndexValue(0);
                        // A full-row selection is treated as uniform only if all 16384 columns (0
                        // to 16383) share the width of column 0.
                        for (int j = 1; j <= 16383; j++) {
                            if (getColumnIndexValue(j) != w) {
                                isOk = false;
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            if (!isOk) {
                return -1;
            }

            for (int j = 0; j < i; j++) {
                if (w != w2[j]) {
                    return -1;
                }
            }

            w2[i] = w;
        }

        return w;
    }

    /**
     * 依次查找单元格、所在行、所在列的样式索引，都没有时返回默认值
     */
    @Override
    public int resolveSpanIndex(int row, int rect) {

        // The lookup tries the cell, then the whole row (column -1), then the whole column (row
        // -1), and falls back to defaultRowStyleId.
        int styleIndex = findStyleIndex(row, rect);
        if (styleIndex != -1)
            return styleIndex;

        styleIndex = findStyleIndex(row, -1);
        if (styleIndex != -1)
            return styleIndex;

        styleIndex = findStyleIndex(-1, rect);
        if (styleIndex != -1) {
            return styleIndex;
        }

        return defaultRowStyleId;
    }

    @Override
    public boolean isCellWrapped(int no) {
        ObjectLayout m = getViewModel(no);
        return m != null ? m.isVertical() : false;
    }

    /**获取单元格样式索引，没有时返回-1*/
    @Override
    public int findStyleIndex(int r, int c) {
        // Before the grid exists, every lookup reports -1, which means no style.
        if (grid == null)
            return -1;
        CellAttribute col = grid.getCellAttribute(r + 1, c + 1);
        return col != null ? col.getAttrIndex() : -1;
    }

    @Override
    public com.android.a.a.g getColumnColorValue(int colIndex) {
        return grid.getColorAt(colIndex);
    }

}
