package emo.ss1;

import com.android.a.a.g;
import com.javax.swing.event.EventListenerList;
import emo.editor.control.EditModel;
import emo.book.model.SheetDataProvider;
import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.SheetModel;
import emo.book.model.Workbook;
import emo.commonkit.CellValues;
import emo.commonkit.ConstantPool;
import emo.commonkit.IndexUtil;
import emo.commonkit.link.FileLink;
import app.doors.CellGrid;
import app.doors.CellRange;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsRecord;
import app.doors.DoorsSheet;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.simpletext.model.ComposeElement;
import emo.ss.beans.arrays.ArrayHolder;
import emo.ss.model.MergeRange;
import emo.ss.model.RangeCollectionHandler;
import emo.ss.model.RangeShifter;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss1.sparse.CellIterator;
import emo.style.CellSpan;
import emo.ss1.sparse.BlockCursor;
import java.util.List;
import java.util.Vector;

public class SheetView extends CellGrid
        implements Disposable, Copyable, SheetModel {

    private static int defaultColumnWidth = emo.commonkit.MeasureUtil.toPixelsInt(409.0F);
    private static int defaultWidth = emo.commonkit.MeasureUtil.toPixelsInt(1530.0F);
    public int activeMode;
    private DoorsRecord document;
    private String name2;
    private byte groupState;
    private byte anchorFlag;
    private boolean frozen;
    private boolean hidden4;
    private Vector pendingEdits;
    private Vector cellListeners;
    private Vector listeners;
    private Vector charts;
    private byte displayMode;
    private boolean autoRecalc;
    private EditModel controller;
    private ArrayHolder auditingInfo;
    private EventListenerList listenerList;
    private Vector<CellRange> selectedRanges;
    public int sheetIndex;
    public Vector conditionalRules;
    public emo.ss.recalc.SpatialIndex formatInfo;
    public byte rowCacheState;
    public byte colCacheState;
    public int rowCacheVersion;
    public int cachedIndex = -1;
    public int cachedMaxColumn = -1;
    public int defaultRowStyleId = -1;
    public int anchorIndex = -1;
    public boolean calculating = false;
    /**
     * 工作簿实例
     */
    public Workbook context;
    public CellCache grid;

    /**
     * Walks the ranges from last to first. The workbook reset flag is switched off for the whole
     * loop and restored in finally, even when an edit throws. Only when bit 4 of type is set are
     * the edits collected into a CompoundEdit, so otherwise this returns null.
     */
    public Edit applyRanges(Vector vector, int type) {
        boolean isReset = context.getResetFlag();
        context.resetFlag(false);
        try {
            CompoundEdit cedit = null;
            if ((type & 4) != 0) {
                cedit = new CompoundEdit();
            }
            for (int i = vector.size() - 1; i >= 0; i--) {
                CellRange range = (CellRange) vector.elementAt(i);
                //判断区域类型
                int sel = emo.ss1.attr.SheetUtil.resolveFlags(range.getRowCount(),
                        range.getColumnCount());
                // For these two whole-sheet range kinds, a visible border flag is cleared first,
                // recorded for undo, and then every row height goes back to the default, taken
                // from the default row style when one is set.
                if (sel == 50 || sel == 10) {
                    if (isBorderVisible()) {
                        if (cedit != null) {
                            cedit.addEdit(new emo.ss1.cell.ActionFactory.ByteModeUndo(this,
                                    this.groupState, true));
                        }
                        setProtectFlag(false);
                    }
                    //设置行高
                    resetRowHeight(defaultRowStyleId > -1
                            ? emo.ss1.attr.RowHeightCalc.getTextHeight(((WorkBook) (this.context)).libSet.getTextAttr(defaultRowStyleId))
                            : this.context.getDefaultRowHeight()
                    );
                }
                Edit e = createCellEdit(range.getStartRow(),
                        Math.min(range.getEndRow(), getRowCount()),
                        false, type);
                if (cedit != null) {
                    cedit.addEdit(e);
                }
                // The cast assumes the controller is always an AutoShapeManager; any other
                // EditModel throws ClassCastException here.
                emo.ss.autoshape.AutoShapeManager hm = (emo.ss.autoshape.AutoShapeManager) controller;
                hm.getShapeState().update(null);
            }
            if (cedit != null) {
                cedit.end();
            }
            emo.ss.link.LinkUtils.pasteLinksInRanges(vector, this);
            return cedit;
        } finally {
            context.resetFlag(isReset);
        }
    }

    /**
     * x/y are the start row/column and width/height are the row/column counts. The new range's end
     * is start + count - 1, so (2,3,4,1) becomes rows 2..5, column 3. An identical range already
     * in the selection is not added twice.
     */
    @Override
    public void addRangeIfAbsent(int x, int y, int width, int height) {
        Vector<CellRange> selected = this.getSelectionRanges();
        if (selected == null) {
            selected = new Vector<>();
            setSelectionRanges(selected);
        }
        CellRange range;
        boolean flag = false;
        for (int i = selected.size(); i-- > 0; ) {
            range = selected.get(i);
            if (range != null && x == range.getStartRow() && y == range.getStartColumn()
                    && width == range.getRowCount()
                    && height == range.getColumnCount()) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            selected.add(new CellRange(x, y, width + x - 1, height + y - 1));
        }
    }

    @Override
    public void setRowBreaks(Vector v) {
        pendingEdits = v;
        setPropertyValue(201, 30,
                emo.ss1.attr.RangeHelper.toIntArray(v));
    }

    /**
     * A non-negative index asks about that single row or column. A negative index asks whether any
     * row (or column) is visible, and the answer is cached in rowCacheState/colCacheState: 0 means
     * unknown, 1 means yes, -1 means none found. The flag setters reset the cache to 0.
     */
    @Override
    public boolean hasVisibleItems(boolean row, int index) {
        boolean hasSelectedRow = false;
        if (index >= 0) {
            return row ? isRowVisible(index) : isColumnVisible(index);
        } else if (row) {
            if (rowCacheState == 0) {
                int i = lastUsedRow();
                // When the default is visible and the used range stays within the 1048576-row
                // limit, some row must be showing, so no scan is needed.
                if (isBorderVisible() && i <= 1048575) {
                    rowCacheState = 1;
                    return true;
                }
                rowCacheState = -1;
                // Scans downward from the last used row and stops at the first visible one. An
                // empty sheet leaves the state at -1.
                for (; i-- > 0; ) {
                    if (isRowVisible(i)) {
                        rowCacheState = 1;
                        hasSelectedRow = true;
                        break;
                    }
                }
            }
            if (rowCacheState > 0) {
                hasSelectedRow = true;
            }
            return hasSelectedRow;
        } else {
            if (colCacheState == 0) {
                int i = getFrozenColumnCount();
                // 16383 is the last column index of a 16384-column sheet, the same bound
                // isColumnVisible checks.
                if (isHeaderVisible() && i <= 16383) {
                    colCacheState = 1;
                    return true;
                }
                colCacheState = -1;
                for (i = getFrozenColumnCount(); i-- > 0; ) {
                    if (isColumnVisible(i)) {
                        colCacheState = 1;
                        hasSelectedRow = true;
                        break;
                    }
                }
            }
            if (colCacheState > 0) {
                hasSelectedRow = true;
            }
            return hasSelectedRow;
        }
    }

    /**
     * Bit 0x200000 takes precedence over 0x100000, and with neither set the cell style item is
     * returned.
     */
    @Override
    public emo.style.TextStyle getLibItem(int x, int y, int option) {
        if ((option & 0x2_00000) != 0) {
            return getCellStyle(x, y);
        } else if ((option & 0x1_00000) != 0) {
            return getFontItem(x, y);
        }
        return getCellLibItem(x, y);
    }

    @Override
    public DoorsSheet getStyle() {
        return document.getStyle();
    }

    /**
     * For rows x..x2, the height is refit over columns y..y2. Rows at or beyond maxRowLength are
     * skipped. When the visibility check fails, the row still gets its new height, but no row edit
     * is created.
     */
    @Override
    public Edit applyRowRange(int x, int y, int x2, int y2, int type) {
        CompoundEdit cedit = null;
        if ((type & 4) != 0) {
            cedit = new CompoundEdit();
        }
        int maxLen = maxRowLength();
        while (x <= x2) {
            if (x < maxLen) {
                Edit e = null;
                int oldWidth = getRowHeight(x, true);//原来值
                int newWidth = emo.ss1.attr.RowHeightCalc.getAutoFitWidth(this, y, y2, x);//需设置的值
                if (!isColumnVisible(x) && oldWidth != newWidth) {
                    e = setRowHeight(x, newWidth, false, type);
                    if (cedit != null) {
                        cedit.addEdit(e);
                    }
                    x++;
                    continue;
                }
                if (oldWidth != newWidth) {
                    e = setRowHeight(x, newWidth, false, type);
                    if (cedit != null) {
                        cedit.addEdit(e);
                    }
                }
                if (!isColumnVisible(x)) {
                    x++;
                    continue;
                }
                e = createRowEdit(x, false, type);
                if (cedit != null) {
                    cedit.addEdit(e);
                }
            }
            x++;
        }
        if (cedit != null) {
            cedit.end();
        }
        return cedit;
    }

    @Override
    public Edit getCellEdit(int x, int y, boolean createIfNeed) {
        return createCellEdit(x, y, createIfNeed, 4);
    }

    @Override
    public Object getRawValue(int row, int column) {
        return readValue(row, column);
    }

    /**
     * The view takes 0-based indices while the grid is 1-based, so every grid call below adds 1,
     * e.g. (0,0,9,9) becomes grid (1,1,10,10).
     */
    @Override
    public void setSelection(int x, int y, int x2, int y2) {
        grid.setSelection(x + 1, y + 1, x2 + 1, y2 + 1);
    }

    @Override
    public void putRaw(int row, int column, Object val) {
        setCellProperty(row, column, val);
    }

    @Override
    public void setColBreaks(Vector v) {
        cellListeners = v;
        setPropertyValue(201, 31,
                emo.ss1.attr.RangeHelper.toIntArray(v));
    }

    public void setStyleFlag(boolean v, int id) {
        ObjectLayout vm = getViewModel(id);
        if (vm != null) {
            vm.setClipText(v);
            context.mustSave();
        }
    }

    @Override
    public emo.style.Reference[] parseFormulaRefs(String formula) {
        return emo.ss.formula2.FormulaEvaluator.evaluateArrayDefault(formula, this);
    }

    @Override
    public int usedLength(int column) {
        return getColumnSpanAt(column);
    }

    @Override
    public void setStyleValue(int id, int a, int r) {
        getViewModel(id).setChildWidth(a, r);
    }

    @Override
    public void clearRange(int x, int y, int x2, int y2) {
        setExtAttr(x, y, x2, y2, 0);
    }

    @Override
    public void setBooleanProperty(int x, int y, boolean val) {
        setPropertyValue(x, y, Boolean.valueOf(val));
    }

    @Override
    public void setPrintArea(Vector v) {
        listeners = v;
        setPropertyValue(201, 32,
                emo.ss1.attr.RangeHelper.toIntArray(v));
    }

    @Override
    public void setAllFlag(boolean v) {
        setViewFlag(v, -1);
    }

    @Override
    public int countMatches(int index, int type, boolean marginal) {
        return emo.ss.layout.SheetLayoutUtil.getTextColumnWidth(this, index, type, marginal);
    }

    @Override
    public void setStyleLevel(int id, int a, int h) {
        getViewModel(id).setChildRange(a, h);
    }

    @Override
    public void removeAttrValue(int ax, int ay, int leix, int option) {
        CellAttribute av = getCellAt(ax, ay);
        if (av != null) {
            setCellAttr(ax, ay, av.delExtAttrValue(leix), option | 0x400);
        }
    }

    @Override
    public void setFilterRanges(Vector v) {
        charts = v;
        setPropertyValue(201, 33, emo.ss1.attr.RangeHelper.toIntArray(v));
    }

    @Override
    public void setAllVisible(boolean v) {
        setStyleFlag(v, -1);
    }

    /**
     * Sheet indices up to 0x10000 map to style 0 and larger ones to style 4.
     */
    @Override
    public int resolveStyleId() {
        if (sheetIndex <= 0x10000) {
            return 0;
        }
        return 4;
    }

    @Override
    public int maxLengthInRange(int x, int y) {
        return grid.getMaxLength(x + 1, y + 1);
    }

    @Override
    public int countCellsInRange(int x, int y, int x2, int y2) {
        return grid.countCells(x + 1, y + 1, x2 + 1, y2 + 1);
    }

    /**
     * When either of the split/freeze bits (0xc) is set, the range goes to all four panes.
     * Otherwise it goes only to the current pane.
     */
    @Override
    public void setCellStyle(int id, int v, int hashCode) {
        ObjectLayout vm = getViewModel(id == -1 ? context.getActiveViewID() : id);
        if (vm != null) {
            if ((vm.getFlagBits() & 0xc) != 0x0) {
                vm.setPaneRange(0, v, hashCode);
                vm.setPaneRange(1, v, hashCode);
                vm.setPaneRange(2, v, hashCode);
                vm.setPaneRange(3, v, hashCode);
            } else {
                vm.setPaneRange(vm.getState(), v, hashCode);
            }
        }
    }

    @Override
    public void setCellProperty(int x, int y, Object val) {
        setCellValue(x, y, val, 0);
    }

    @Override
    public void setLoading(boolean loading) {
        this.autoRecalc = loading;
    }

    @Override
    public int getSheetIndex() {
        return this.sheetIndex;
    }

    @Override
    public int firstCellIndex(int x, int y) {
        return grid.firstCellIndex(x + 1, y + 1);
    }

    @Override
    public int getRangeSize(int x, int y, int x2, int y2) {
        return grid.getRangeSize(x + 1, y + 1, x2 + 1, y2 + 1);
    }

    @Override
    public Edit getTypedCellEdit(int x, int y, int type) {
        return createCellEdit(x, y, true, type);
    }

    @Override
    public void setPropertyValue(int ax, int ay, Object a1) {
        setCellFlagged(ax, ay, a1, 1);
    }

    @Override
    public void setReadOnly2(boolean readOnly) {
        this.hidden4 = readOnly;
        markChanged(536870912L);
    }

    /**
     * The name is cached after the first read. A non-String stored under 201/2 is cleared, and
     * null is returned.
     */
    @Override
    public String resolveName() {
        if (this.name2 != null) {
            return this.name2;
        }
        Object o = getProperty(201, 2);
        if (o instanceof String) {
            return this.name2 = (String) o;
        } else if (o != null) {
            setPropertyValue(201, 2, null);
        }
        return null;
    }

    @Override
    public void setSheetIndex(int index) {
        sheetIndex = index;
        setSimpleValue(201, 1, index);
    }

    @Override
    public void setRowSize(int x, int x2, int v) {
        clearRange(-1, x, x2, v);
    }

    @Override
    public void setRangeFormat(int x, int y, int x2, int y2) {
        createRangeEdit(x, y, x2, y2, true);
    }

    @Override
    public void setFlagByte(boolean flag) {
        setDefaultStyle((byte) (flag ? 1 : 0));
    }

    @Override
    public void setRowAttribute(int x, int y, int oldValue) {
        setCellAttrIndex(-1, x, y, oldValue);
    }

    /**
     * Passes grid end coordinates x+x2 and y+y2, which are start+count-1 after the +1 shift.
     * Afterwards the rows pushed to the bottom (from max(oldCount - x2, x) up) that carry a row
     * style get, for each inserted column, the column style or else the default row style. -2
     * stands in when there is no default style id.
     */
    @Override
    public void insertRows(int x, int y, int x2, int y2) {
        int imax = getRowCount();
        grid.insertRows(x + 1, y + 1, x + x2, y + y2);
        int j = Math.max(imax - x2, x);
        int i = defaultRowStyleId;
        if (i == -1) {
            i = -2;
        }
        for (--imax; imax >= j; --imax) {
            int id = getRowPosition(imax);
            if (id != -1) {
                for (int t = y; t <= y + y2 - 1; t++) {
                    id = getColumnPosition(t);
                    if (id != -1) {
                        setCellAttrIndex(imax, t, id, 0);
                    } else {
                        //插入的行列如无样式，则应该为默认样式
                        setCellAttrIndex(imax, t, i, 0);
                    }
                }
            }
        }
        if (conditionalRules != null) {
            applyChanges(RangeShifter.insertCells(this, x, y, x2, y2));
        }
        markChanged(2048L);
    }

    /**
     * Sets or clears only bit 0 of groupState; the other group bits are kept. Clearing the row
     * visibility cache and cachedIndex forces hasVisibleItems and row lookups to rescan, and the
     * byte is stored under property 201/4 so it persists with the sheet.
     */
    @Override
    public void setProtectFlag(boolean protect) {
        groupState = protect ? (byte) (groupState | 1) : (byte) (groupState & 0xFE);

        rowCacheState = 0;
        rowCacheVersion = 0;
        setSimpleValue(201, 4, groupState);
        cachedIndex = -1;
        grid.resetCellFlags();
        markChanged(16L);
    }

    /**
     * Any exception from building the BorderSpec is swallowed.
     */
    @Override
    public void checkStyles() {
        if (getProperty(210, 6) instanceof int[]) {
            if (hasRangeAt()) {
                try {
                    new emo.ss.model.pivot2.BorderSpec(this);
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void setColumnSize(int row, int a, int v) {
        clearRange(row, -1, a, v);
    }

    /**
     * x2/y2 are counts here, so the grid end is x+x2 (start + count - 1, shifted by 1). Drawn
     * objects are shifted only when conditionalRules exists.
     */
    @Override
    public void clearCells(int x, int y, int x2, int y2) {
        grid.clearCells(x + 1, y + 1, x + x2 - 1 + 1, y + y2 - 1 + 1);
        if (conditionalRules != null) {
            applyChanges(RangeShifter.clearCells(this, x, y, x2, y2));
        }
        markChanged(256L);
    }

    /**
     * Same scheme as setProtectFlag for bit 1 of groupState, but it resets the column cache state
     * and cachedMaxColumn instead. Both flags share property 201/4, so the whole byte is written
     * each time.
     */
    @Override
    public void setHiddenFlag(boolean hidden) {
        groupState = hidden ? (byte) (groupState | 2) : (byte) (groupState & 0xFD);

        colCacheState = 0;
        activeMode = 0;
        setSimpleValue(201, 4, groupState);
        cachedMaxColumn = -1;
        markChanged(32L);
    }

    @Override
    public boolean isRowHidden2(int index) {
        ObjectLayout vm = getViewModel(index);
        return vm == null ? true : vm.isClipText();
    }

    @Override
    public com.android.a.a.g getStyleData(int id) {
        ObjectLayout vm = getViewModel(id);
        return vm == null ? null : vm.getFillPaint();
    }

    @Override
    public void setRowValue(int row, int a, int v) {
        setCellAttrIndex(row, -1, a, v);
    }

    /**
     * Unlike clearCells and insertRows, the coordinates go to the grid unshifted.
     */
    @Override
    public void deleteCells(int x, int y, int x2, int y2) {
        grid.deleteCells(x, y, x2, y2);
        if (conditionalRules != null) {
            applyChanges(RangeShifter.deleteCells(this, x, y, x2, y2));
        }
        markChanged(2048L);
    }

    /**
     * Toggles bit 2 of groupState and stores the byte; unlike the other two setters it resets no
     * cache and fires no change event.
     */
    @Override
    public void setFlagFour(boolean flag) {
        groupState = flag ? (byte) (groupState | 4) : (byte) (groupState & 0xFB);
        setSimpleValue(201, 4, groupState);
    }

    @Override
    public Edit getCellEditFour(int x, int y, int x2, int y2) {
        return createBlockEdit(x, y, x2, y2, true);
    }

    @Override
    public void setSimpleValue(int x, int a, int v) {
        setPropertyValue(x, a, ConstantPool.internInteger(v));
    }

    /**
     * Writes the property and fires the change only when the value actually changes.
     */
    @Override
    public void setShowGrid(boolean v) {
        if (v != frozen) {
            frozen = v;
            setBooleanProperty(201, 19, v);
            markChanged(4398046511104L);
        }
    }

    @Override
    public boolean isColumnHidden(int index) {
        ObjectLayout vm = getViewModel(index);
        return vm == null ? true : vm.isWrapText();
    }

    @Override
    public int maxRowLength() {
        return grid.getMaxRowLength();
    }

    @Override
    public int getStyleFlags(int id) {
        ObjectLayout vm = getViewModel(id);
        return vm == null ? 0 : vm.getFlagBits();
    }

    /**
     * Returns null when the cell has no attribute 32708. Otherwise it prefers the drawing-area
     * value and falls back to cell data only when that data is a ComposeElement.
     */
    @Override
    public Object readValue(int x, int y) {
        int loc = getExtAttrIndex(x, y, 32708);
        if (loc == -1) {
            return null;
        }
        Object val = getDrawingArea().getValue(23, loc);
        if (val == null) {
            val = getCellData(x, y);
            if (!(val instanceof ComposeElement)) {
                val = null;
            }
        }
        return val;
    }

    @Override
    public void applyRangeFormula(int x1, int x2, int y1, int y2) {
        Vector drawObjects = conditionalRules;
        if (drawObjects != null) {
            RangeShifter.moveObjects(drawObjects, this,
                    x1, x2, y1, y2);
        }
    }

    @Override
    public void setFlagThirtyFive(boolean v) {
        setBooleanProperty(201, 35, v);
    }

    @Override
    public int[] getRangeIndices(int x, int y, int x2) {
        return emo.ss.model.fill.FillOperation.fillAt(this, x, y, x2);
    }

    @Override
    public float getColumnWidth(int id) {
        ObjectLayout vm = getViewModel(id);
        return vm == null ? 1 : vm.getCurrentScale();
    }

    @Override
    public int lastUsedRow() {
        return grid.getLastUsedRow();
    }

    @Override
    public Edit getCellEditTwo(int x, int y) {
        return emo.ss1.attr.AttrOps.applyAttrRange(this, x, y, x, y, 4);
    }

    @Override
    public Edit getRangeEdit(int x, int y, int x2, int y2) {
        return applyRowRange(x, y, x2, y2, 4);
    }

    public void setCellNumber(int x, int y, int c) {
        removeAttrValue(x, y, 32715, c);
    }

    @Override
    public void setOptionA(boolean flag) {
        displayMode = flag ? (byte) (displayMode | 1) : (byte) (displayMode & 0xFE);
        setSimpleValue(202, 21, displayMode);
    }

    @Override
    public float getViewAltScale(int row) {
        ObjectLayout vm = getViewModel(row);
        return vm == null ? 1 : vm.getAltScale();
    }

    @Override
    public CellAttribute getCellAt(int x, int y) {
        return grid.getCellAt(x + 1, y + 1);
    }

    @Override
    public void setCellAttrIndex(int x2, int y2, int style, int option) {
        CellAttribute cav = getCellAt(x2, y2);
        if (cav == null) {
            cav = CellValues.getCellWithAttr(null, style);
        } else {
            cav = cav.setAttrIndex(style);
        }
        grid.setCellAt(x2 + 1, y2 + 1, cav, option);
    }

    /**
     * Writes only on a real change: the XOR is true when the current bit 4 differs from flag.
     */
    @Override
    public void setOptionB(boolean flag) {
        if (((displayMode & 4) != 0) ^ flag) {
            displayMode = flag ? (byte) (displayMode | 4) : (byte) (displayMode & 0xFB);
            setSimpleValue(202, 21, displayMode);
        }
    }

    @Override
    public float getColumnScale(int id) {
        ObjectLayout vm = getViewModel(id);
        return vm == null ? 1 : vm.getNormalScale();
    }

    /**
     * A cell without its own style inherits from its row, then its column, then the recovered view
     * id. A StyledCell is copied so its extra array survives, and the stored cell itself is not
     * changed. It returns null only when there is no cell and no style applies.
     */
    @Override
    public CellAttribute getCellOrDefault(int x, int y) {
        CellAttribute cav = getCellAt(x, y);
        if (cav != null) {
            if (cav.getAttrIndex() != -1) {
                return cav;
            }
            int type = getRowPosition(x);
            if (type == -1) {
                type = getColumnPosition(y);
            }
            if (type == -1) {
                type = getRecoveredViewId();
            }
            if (type != -1) {
                if (cav instanceof StyledCell) {
                    StyledCell cav2 = new StyledCell(cav.getCellValue(), type);
                    cav2.setOthersArray(cav.getOthersArray());
                    return cav2;
                }
                return CellValues.getCellWithAttr(cav.getCellValue(), type);
            }
            return cav;
        } else {
            int type = getRowPosition(x);
            if (type == -1) {
                type = getColumnPosition(y);
            }
            if (type == -1) {
                type = getRecoveredViewId();
            }
            if (type != -1) {
                return CellValues.getCellWithAttr(null, type);
            } else {
                return null;
            }
        }
    }

    @Override
    public void updateCells(int x, int y, int x2, int y2) {
        emo.ss.link.LinkUtils.pasteLinksFullyIn(x, y, x2, y2, this);
    }

    /**
     * Unlike the other option setters, this one does not persist displayMode.
     */
    @Override
    public void setOptionC(boolean flag) {
        displayMode = flag ? (byte) (displayMode | 8) : (byte) (displayMode & (~8));
    }

    @Override
    public int getRowCount() {
        return grid.getRowCount();
    }

    @Override
    public emo.style.TextStyle getRowLibItem(int index) {
        return context.getLibSet().getItem(getRowPosition(index));
    }

    @Override
    public Object getCellData(int x, int y) {
        CellCache cells = grid;
        return cells != null ? cells.getValueAt(x, y) : null;
    }

    @Override
    public String getCellText(int x, int y, int x2, int y2) {
        return emo.ss.link.LinkUtils.linkAddress((DoorsRecord) this, x, y, x2, y2);
    }

    @Override
    public void setCalculating(boolean calculating) {
        this.calculating = calculating;
    }

    @Override
    public String toString() {
        return resolveName();
    }

    @Override
    public emo.style.TextStyle getColumnLibItem(int index) {
        return context.getLibSet().getItem(getColumnPosition(index));
    }

    @Override
    public CellIterator<CellAttribute> getCellsRange(int x, int y, int x2, int y2) {
        return grid.iterateCells(x + 1, y + 1, x2 + 1, y2 + 1);
    }

    @Override
    public void clearCell(int x, int y) {
        setCellNumber(x, y, 0);
    }

    protected void setProtectionFlag(boolean flag) {
        anchorFlag = flag ? (byte) (anchorFlag | 1) : (byte) (anchorFlag & 0xFE);
        setSimpleValue(201, 5, anchorFlag);
    }

    @Override
    public int getRowIndexValue(int index) {
        return getHeaderSize(index, false);
    }

    @Override
    public FileLink getCellObjectAt(int x, int y) {
        int n = getExtAttrIndex(x, y, 32715);
        if (IndexUtil.isValidIndex(n)) {
            return getAttribute(n);
        }
        return null;
    }

    @Override
    public BlockCursor getCellBlock(int x, int y, int x2, int y2) {
        return grid.getBlockCursor(x + 1, y + 1, x2 + 1, y2 + 1);
    }

    public void setOptionD(boolean flag) {
        displayMode = flag ? (byte) (displayMode | 2) : (byte) (displayMode & 0xFD);
        setSimpleValue(202, 21, displayMode);
    }

    @Override
    public int getColumnIndexValue(int index) {
        return getRowHeight(index, false);
    }

    /**
     * Attribute 32709 takes precedence, and 32716 is used only when 32709 has no valid index.
     */
    @Override
    public SheetDataProvider getCellRangeItem(int x, int y) {
        int index = getExtAttrIndex(x, y, 32709);
        if (!IndexUtil.isValidIndex(index)) {
            index = getExtAttrIndex(x, y, 32716);
        }
        if (IndexUtil.isValidIndex(index)) {
            return getFindFunctionItem(index);
        } else {
            return null;
        }
    }

    @Override
    public List<CellSpan> getCellList(int x, int y, int x2, int y2) {
        return grid.listCells(x + 1, y + 1, x2 + 1, y2 + 1);
    }

    @Override
    public Vector<CellRange> getSelectedRanges() {
        return getViewRegions(-1);
    }

    @Override
    public Object getCellValueResolved(int x, int y) {
        return resolveValue(grid.getValueAt(x, y), emo.ss1.attr.ValueContext.getDefault());
    }

    @Override
    public Vector<MergeRange> getDataRanges() {
        RangeCollectionHandler rcHandler = (RangeCollectionHandler) findFunctionItem(4);
        if (rcHandler != null) {
            return rcHandler.getRanges();
        }
        return null;
    }

    public void resetRange(int x, int y, int x2, int y2) {
        grid.resetRange(x + 1, y + 1, x2 + 1, y2 + 1);
    }

    /**
     * Rows outside 0..1048575, or a missing grid, count as not visible. A row without its own info
     * follows the sheet-wide border flag.
     */
    @Override
    public boolean isRowVisible(int index) {
        if (grid == null || index < 0 || index > 1048576 - 1) {
            return false;
        }
        CellStyle style = grid.getRowInfo(index);
        return style != null ? style.isWrapped() : isBorderVisible();
    }

    @Override
    public emo.style.TextStyle getCellLibItem(int x, int y) {
        return emo.ss1.attr.AttrOps.getCellStyleItem(this.context, this, x, y);
    }

    @Override
    public Vector getDrawObjects() {
        return conditionalRules;
    }

    public void shiftRange(int x, int y, int x2, int y2) {
        grid.shiftRange(x + 1, y + 1, x2 + 1, y2 + 1);
    }

    /**
     * Columns outside 0..16383 count as not visible; a column without its own info follows the
     * header flag.
     */
    @Override
    public boolean isColumnVisible(int index) {
        if (grid == null || index < 0 || index > 16384 - 1) {
            return false;
        }
        CellStyle style = grid.getColumnInfo(index);
        return style != null ? style.isWrapped() : isHeaderVisible();
    }

    @Override
    public emo.style.TextStyle getFontItem(int x, int y) {
        return emo.ss1.attr.AttrOps.getFontStyleItem(this.context, this, x, y);
    }

    public void setCellWithStyle(int id, int x, int x2, int y2) {
        setExtAttr(id, x, 32715, x2, y2);
    }

    @Override
    public boolean isActiveHidden() {
        return isRowHidden2(-1);
    }

    @Override
    public boolean hasCell(int v) {
        return grid.hasCell(v);
    }
}
