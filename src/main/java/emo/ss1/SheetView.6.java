package emo.ss1;

import com.javax.swing.event.EventListenerList;
import emo.style.DoorRecord;
import emo.style.FormulaToken;
import emo.editor.control.EditModel;
import emo.book.model.BaseTableView;
import emo.book.model.ConditionHolder;
import emo.book.model.DocumentStore;
import emo.book.model.ObjectProperties;
import emo.book.model.PivotModel;
import emo.book.model.SheetDataProvider;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.ConstantPool;
import emo.commonkit.UnitConverter;
import emo.commonkit.link.FileLink;
import app.doors.CellGrid;
import app.doors.CellRange;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsRecord;
import app.doors.ImagePictureObject;
import emo.doors.codec.Delimiters;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.fc.para.FileUtil2;
import emo.ss.beans.arrays.ArrayHolder;
import emo.ss.beans.arrays.TraceCell;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.formula2.TokenSpan;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.link.LinkUtils;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.RangeSelection;
import emo.ss.model.func.impl.ConditionFunction;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.ss.layout.ObjectOperation;
import emo.ss1.cell.ActionFactory.ByteModeUndo;
import emo.ss1.cell.ActionFactory.ModeUndo;
import emo.ss1.util.FormulaSetup;
import emo.ss1.attr.SheetUtil;
import java.util.HashMap;
import java.util.Vector;

public class SheetView extends CellGrid implements Disposable, Copyable, BaseTableView {
    private static int baseWidth;
    private DoorsRecord document;
    private byte hiddenState;
    private byte autoFitState;
    private boolean locked;
    private boolean sheetHidden;
    public Workbook book;
    private int defaultRowHeight = -1;
    private int defaultColumnWidth = -1;
    public int maxRow = -1;
    public int defaultRowStyleId = -1;
    public int maxColumn = -1;
    public int auxIndex = -1;
    private Vector pendingEdits;
    private Vector cellListeners;
    private Vector listeners;
    private Vector charts;
    private byte viewFlags;
    private ConditionHolder layoutInfo;
    private TraceCell[] beans;
    private HashMap<DocumentStore, Integer> attrIndexMap;
    private EditModel controller;
    private ObjectProperties[] chartObjects;
    private ObjectLayout[] cellObjects;
    private ArrayHolder auditingInfo;
    private EventListenerList listenerList;
    private long changeMask;
    private Vector<CellRange> selectedRanges;
    private Vector cache;
    public ColorOptions grid;
    public int sheetIndex3;
    public Vector conditionalRules;
    public boolean suspended;
    public byte colCacheState;

    @Override
    public void refreshRegions(Vector<CellRange> ranges, int row, int column, int viewId, boolean fire) {
        ObjectLayout layout = this.getViewModel(viewId);
        if (layout != null) {
            // When bit 4 or 8 of the flags is set, all four child slots get the same refs and
            // range; otherwise only the slot of the current state.
            if ((layout.getFlagBits() & 12) != 0) {
                layout.setChildRefs(0, ranges);
                layout.setChildRefs(1, ranges);
                layout.setChildRefs(2, ranges);
                layout.setChildRefs(3, ranges);
                layout.setChildRange(0, row, column);
                layout.setChildRange(1, row, column);
                layout.setChildRange(2, row, column);
                layout.setChildRange(3, row, column);
            } else {
                int state = layout.getState();
                layout.setChildRefs(state, ranges);
                layout.setChildRange(state, row, column);
            }
        }
        if (fire) {
            // The event mask 262144 is sent for this view only when the caller asks for it.
            this.book.fireEvents(this, viewId, 262144L);
        }
    }

    @Override
    public void refreshRegions(Vector<CellRange> ranges, int row, int column, boolean fire) {
        // A view id of -1 makes getViewModel fall back to the active view.
        this.refreshRegions(ranges, row, column, -1, fire);
    }

    @Override
    public void refreshRegions(Vector<CellRange> ranges, int viewId, boolean fire) {
        ObjectLayout layout = this.getViewModel(viewId);
        if (layout != null) {
            int state;
            // With bit 4 or 8 set, slots 0 to 2 are filled here and slot 3 by the shared call
            // below.
            if ((layout.getFlagBits() & 12) != 0) {
                layout.setChildRefs(0, ranges);
                layout.setChildRefs(1, ranges);
                layout.setChildRefs(2, ranges);
                state = 3;
            } else {
                state = layout.getState();
            }
            layout.setChildRefs(state, ranges);
        }
        if (fire) {
            this.book.fireEvents(this, viewId, 262144L);
        }
    }

    @Override
    public void refreshRegions(Vector<CellRange> ranges, boolean fire) {
        this.refreshRegions(ranges, this.book.getActiveViewID(), fire);
    }

    @Override
    public synchronized void updateFlags(boolean flag) {
        super.updateFlags(flag);
        if (!this.suspended) {
            this.getBook().mustSave(flag);
        }
    }

    @Override
    public void setViewDirty(boolean flag, int viewId) {
        ObjectLayout layout = this.getViewModel(viewId);
        if (layout != null) {
            layout.setWrapText(flag);
            this.book.mustSave();
        }
    }

    @Override
    public void remapStyleIds(int[] idPairs) {
        if (idPairs == null) {
            return;
        }
        int count = idPairs.length;
        // lastUsedRow is one past the last used row, so the loop bound is inclusive.
        int lastRow = this.lastUsedRow() - 1;
        for (int row = 0; row <= lastRow; ++row) {
            int levels = this.getColumnLevelAt(row);
            for (int col = 0; col < levels; ++col) {
                Object cell = this.getCellData(row, col);
                if (!(cell instanceof DoorRecord)) continue;
                DoorRecord record = (DoorRecord)cell;
                int index = record.getIndex();
                // Each pair holds an old id followed by its new id.
                for (int k = 0; k < count; k += 2) {
                    if (index != idPairs[k]) continue;
                    record.setIndex(idPairs[k + 1]);
                    break;
                }
            }
        }
    }

    @Override
    public void setColumnInfos(ObjectProperties[] infos) {
        this.chartObjects = infos;
    }

    @Override
    public void applyStyles(DocumentStore[] styles) {
        ObjectOperation operation = (ObjectOperation)this.findFunctionItem(0);
        if (operation == null) {
            operation = new ObjectOperation(this);
        }
        operation.setObjects(styles);
    }

    public void applyConditions(SheetDataProvider[] providers) {
        ConditionFunction function = (ConditionFunction)this.getBook().getFunction(14);
        if (function != null) {
            function.apply(providers, this);
        }
    }

    public void setBeans(TraceCell[] traceCells) {
        this.beans = traceCells;
        this.book.fireChangeAuditing();
    }

    @Override
    public void setValues(Object[] values, int viewId) {
        ObjectLayout layout = this.getViewModel(viewId);
        if (layout != null) {
            layout.applyValues(values, true);
            layout.setGap(viewId);
            // The layout gap is set to the view id so getViewModel finds this layout for that
            // view.
            this.storeRowValues(layout.getIndex(), values);
        }
    }

    @Override
    public void setHiddenRows(boolean[] hidden) {
        this.setSimpleValue(201, 10, this.buildColumnMask(hidden));
        this.selectFirstCell();
        this.markChanged(4194304L);
    }

    public boolean containsStyle(DocumentStore style) {
        int count = style.getCount();
        // A count of -1 is taken as present on every sheet without consulting the map.
        if (count == -1) {
            return true;
        }
        HashMap<DocumentStore, Integer> map = this.attrIndexMap;
        // With no index map yet, no style other than the -1 case counts as present.
        if (map == null) {
            return false;
        }
        return map.get(style) != null;
    }

    @Override
    public boolean renameSheet(String password, int flags) {
        if (this.isReadOnlyRange()) {
            return false;
        }
        long id = this.book.getMainSave().storePassword(password);
        int hash = FileUtil2.gbkHash(password);
        // The hash is stored under the password id so unprotectSheet can compare against it
        // without the plain password.
        this.getOwner().getTable(600001).put(16, (int)id, hash);
        // The Long keeps the flags with bit 0x8000 set in the high 32 bits and the password id in
        // the low 32 bits; unprotectSheet unpacks the same layout.
        this.setPropertyValue(201, 10, new Long((long)(0x8000 | flags) << 32 | id));
        this.selectFirstCell();
        // The attribute index map is emptied whenever protection changes, so containsStyle answers
        // false until it is rebuilt.
        if (this.attrIndexMap != null) {
            this.attrIndexMap.clear();
        }
        this.markChanged(4194304L);
        return true;
    }

    @Override
    public FormulaToken[] attachTo(ValueWrapper value, int row, int column) {
        FormulaSetup.prepare();
        return CellFormulaEvaluator.evaluate(value, this, row, column);
    }

    @Override
    public int getDefaultRowHeight() {
        int height = this.defaultRowHeight;
        // A zero or negative sheet value falls back to the workbook default; the field starts at
        // -1.
        if (height <= 0) {
            height = ((WorkBook) this.book).rowHeight;
        }
        return height;
    }

    public emo.ss.model.sheetconfig.ObjectLayout getViewModel(int viewId) {
        // -1 means the active view; a layout matches when its gap equals the view id, and null is
        // returned if none does.
        if (viewId == -1) {
            viewId = this.book.getActiveViewID();
        }
        emo.ss.model.sheetconfig.ObjectLayout[] layouts = this.cellObjects;
        if (layouts != null) {
            int count = layouts.length;
            for (int i = 0; i < count; ++i) {
                if (this.cellObjects[i] == null || layouts[i].getGap() != viewId) continue;
                return this.cellObjects[i];
            }
        }
        return null;
    }

    @Override
    public int getDefaultColumnWidth() {
        int width = this.defaultColumnWidth;
        if (width <= 0) {
            width = ((WorkBook) this.book).columnWidth;
        }
        return width;
    }

    @Override
    public int getActiveColumnWidth() {
        return this.sumRowHeights(this.book.getActiveViewID());
    }

    @Override
    public int getMaxRow() {
        // A negative value means the extent is stale, as after applyChangeMask, and is recomputed
        // once.
        if (this.maxRow < 0) {
            this.computeTotalHeight();
        }
        return this.maxRow;
    }

    @Override
    public int getActiveRowHeight() {
        return this.sumColumnWidths(this.book.getActiveViewID());
    }

    @Override
    public int getMaxColumn() {
        if (this.maxColumn < 0) {
            this.computeTotalWidth();
        }
        return this.maxColumn;
    }

    @Override
    public Vector<CellRange> getSelectionRanges() {
        RangeSelection rangeSelection = this.getCellCache(false);
        return rangeSelection != null ? rangeSelection.getRanges() : null;
    }

    @Override
    public int getRecoveredViewId() {
        // The stored id is reread from property 18 only during recovery; otherwise the cached
        // field is returned.
        if (this.book.isRecovering()) {
            Object value = this.getProperty(201, 18);
            if (value instanceof Integer) {
                this.defaultRowStyleId = (Integer) value;
            }
        }
        return this.defaultRowStyleId;
    }

    @Override
    public boolean isLocked() {
        return this.locked;
    }

    @Override
    public String getSelectedAddress() {
        ImagePictureObject picture = this.getHost();
        return picture != null ? Delimiters.join(picture.getFilePath(), picture.getResolvedPath()) : null;
    }

    @Override
    public com.android.a.a.g getForeColor() {
        Object value = this.getProperty(201, 27);
        if (value instanceof Integer) {
            int argb = (Integer)value;
            return ConstantPool.colorFromArgbInt(argb);
        }
        // A value of the wrong type is cleared so it is not reread on later calls.
        if (value != null) {
            this.setPropertyValue(201, 27, null);
        }
        return null;
    }

    @Override
    public com.android.a.a.g getBackColor() {
        Object value = this.getProperty(201, 28);
        if (value instanceof Integer) {
            int argb = (Integer)value;
            return ConstantPool.colorFromArgbInt(argb);
        }
        if (value != null) {
            this.setPropertyValue(201, 28, null);
        }
        return null;
    }

    @Override
    public Vector getHyperlinks() {
        return this.pendingEdits;
    }

    @Override
    public Vector getComments() {
        return this.cellListeners;
    }

    @Override
    public Vector getPictures() {
        return this.listeners;
    }

    @Override
    public Vector getCharts() {
        return this.charts;
    }

    @Override
    public boolean isProtected() {
        Object value = this.getProperty(201, 35);
        if (value instanceof Boolean) {
            return (Boolean)value;
        }
        if (value != null) {
            this.setPropertyValue(201, 35, null);
        }
        return false;
    }

    @Override
    public int getSplitRow() {
        Object value = this.getProperty(201, 36);
        if (value instanceof Integer) {
            return (Integer)value;
        }
        if (value != null) {
            this.setPropertyValue(201, 36, null);
        }
        // -1 means no split is stored.
        return -1;
    }

    @Override
    public int getSplitColumn() {
        Object value = this.getProperty(201, 37);
        if (value instanceof Integer) {
            return (Integer)value;
        }
        if (value != null) {
            this.setPropertyValue(201, 37, null);
        }
        return -1;
    }

    @Override
    public int getFreezeRow() {
        Object value = this.getProperty(201, 38);
        if (value instanceof Integer) {
            return (Integer)value;
        }
        if (value != null) {
            this.setPropertyValue(201, 38, null);
        }
        return -1;
    }

    @Override
    public int getFreezeColumn() {
        Object value = this.getProperty(201, 39);
        if (value instanceof Integer) {
            return (Integer)value;
        }
        if (value != null) {
            this.setPropertyValue(201, 39, null);
        }
        return -1;
    }

    @Override
    public boolean hasAutoFit() {
        return (this.viewFlags & 1) != 0;
    }

    @Override
    public boolean hasFrozenPanes() {
        return (this.viewFlags & 4) != 0;
    }

    @Override
    public boolean hasHiddenGridlines() {
        return (this.viewFlags & 8) != 0;
    }

    @Override
    public long getChangeMask() {
        return this.changeMask;
    }

    @Override
    public void applyChangeMask() {
        Vector<CellRange> selection;
        long mask = this.changeMask;
        // Each flag tests bits of the pending change mask; one bit may feed several flags, for
        // example 0x10 sets both areaChanged and rowsChanged.
        boolean rangeChanged = (mask & 0x80000000000L) != 0L;
        boolean areaChanged = (mask & 0x10L) != 0L;
        boolean rowsChanged = (mask & 0x14L) != 0L;
        boolean columnsChanged = (mask & 0x28L) != 0L;
        boolean linksChanged = (mask & 0xc000142f003L) != 0L;
        boolean tailChanged = (mask & 4032L) != 0L;
        boolean recalcSuppressed = (mask & 65536L) != 0L;
        int top = -1;
        int left = -1;
        int bottom = -1;
        int right = -1;
        // A value of -1 makes getMaxRow and getMaxColumn recompute the extent on their next call.
        if (rowsChanged) {
            this.maxRow = -1;
        }
        if (columnsChanged) {
            this.maxColumn = -1;
        }
        // The first selected range seeds the bounds; with no selection they stay at -1.
        if (!((selection = this.book.getSelectVector()) == null || selection.size() <= 0)) {
            CellRange cellRange = selection.get(0);
            top = cellRange.r0();
            left = cellRange.c0();
            bottom = cellRange.r1();
            right = cellRange.c1();
        }
        int selectionCount = selection != null ? selection.size() : 0;
        int index = selectionCount - 1;
        // Ranges are walked from last to first, and the bounds grow to cover every range.
        while (index >= 0) {
            CellRange cellRange = selection.get(index);
            // Drop extra ranges inside this one; take over an extra range that encloses it.
            int extraCount = this.selectedRanges != null ? this.selectedRanges.size() : 0;
            // This runs backwards so removing from selectedRanges does not skip the next entry.
            for (int i = extraCount - 1; i >= 0; --i) {
                CellRange extra = this.selectedRanges.get(i);
                if (cellRange.contains(extra)) {
                    this.selectedRanges.remove(extra);
                    continue;
                }
                if (!extra.contains(cellRange)) continue;
                this.selectedRanges.remove(extra);
                cellRange = extra;
            }
            int startRow = cellRange.getStartRow();
            int startColumn = cellRange.getStartColumn();
            int endRow = cellRange.getEndRow();
            int endColumn = cellRange.getEndColumn();
            if (startRow < top) {
                top = startRow;
            }
            if (startColumn < left) {
                left = startColumn;
            }
            if (bottom < endRow) {
                bottom = endRow;
            }
            if (right < endColumn) {
                right = endColumn;
            }
            // Links are pasted per selection range only while no extra ranges are left; otherwise
            // the loop below handles the extra ones.
            if ((this.selectedRanges == null || this.selectedRanges.size() == 0) && linksChanged) {
                // The rect call takes a height and a width, so a range of rows 2..4 gives 4 - 2 +
                // 1 = 3 rows.
                LinkUtils.pasteLinksInRect(startRow, startColumn, endRow - startRow + 1, endColumn - startColumn + 1, this);
            }
            if (rowsChanged || columnsChanged) {
                LinkUtils.pasteLinksFullyIn(this, startRow, startColumn, endRow, endColumn);
            }
            --index;
        }
        int extraCount = this.selectedRanges != null ? this.selectedRanges.size() : 0;
        for (int i = 0; i < extraCount; ++i) {
            CellRange cellRange = this.selectedRanges.get(i);
            int startRow = cellRange.getStartRow();
            int startColumn = cellRange.getStartColumn();
            int endRow = cellRange.getEndRow();
            int endColumn = cellRange.getEndColumn();
            if (startRow < top) {
                top = startRow;
            }
            if (startColumn < left) {
                left = startColumn;
            }
            if (bottom < endRow) {
                bottom = endRow;
            }
            if (right < endColumn) {
                right = endColumn;
            }
            if (!linksChanged) continue;
            LinkUtils.pasteLinksInRect(startRow, startColumn, endRow - startRow + 1, endColumn - startColumn + 1, this);
        }
        // Bit 65536 suppresses the range recalculation but not the area recalculation.
        if (!recalcSuppressed && rangeChanged) {
            FormulaRecalc.recalcSheetRange(this.book, this, top, left, bottom, right);
        }
        if (areaChanged) {
            FormulaRecalc.recalcSheetArea(this.book, this, top, left, bottom, right);
        }
        if (tailChanged) {
            // This rect runs from the top-left corner to the last used row and the frozen column
            // count, each less one.
            LinkUtils.pasteLinksInRect(top, left, this.lastUsedRow() - 1, this.getFrozenColumnCount() - 1, this);
        }
    }

    @Override
    public Vector<CellRange> getViewRegions(int viewId) {
        Vector<CellRange> vector = null;
        ObjectLayout layout = this.getViewModel(viewId);
        if (layout != null) {
            RegionSettings regionSettings = (RegionSettings)layout.getChild(layout.getState());
            if (regionSettings != null) {
                vector = regionSettings.getCells();
            }
        }
        return vector;
    }

    @Override
    public void setCellValue2(int row, int column, Object value, int flags) {
        this.grid.storeValue(row, column, value, flags);
    }

    @Override
    public boolean isInGroupRange(int row, int column) {
        TokenSpan[] spans = RangeEditChecker.getProtectedRanges(this.book.getBookName(), this.sheetIndex3);
        if (spans == null) {
            return false;
        }
        for (TokenSpan span : spans) {
            if (span == null) continue;
            int start = span.getStart();
            int end = span.getEnd();
            int length = span.getLength();
            int spanFlags = span.getFlags();
            // Kind 2 spans include both row ends, while kind 1 spans exclude their start row and
            // start column.
            if (span.getKind() == 2 && row >= start && row <= end && column >= length && column <= spanFlags) {
                return true;
            }
            if (span.getKind() != 1 || row <= start || row > end || column <= length || column > spanFlags) continue;
            return true;
        }
        return false;
    }

    @Override
    public boolean hasRangeAt(int startRow, int startColumn, int endRow, int endColumn) {
        return this.getRangeByBounds(startRow, startColumn, endRow, endColumn) != null;
    }

    @Override
    public boolean unprotectSheet(String password) {
        Object value = this.getProperty(201, 10);
        if (value instanceof Long) {
            long stored = (Long)value;
            // Shifting right by 32 recovers the flags written by renameSheet, which packs them
            // above the password id.
            int flags = (int)(stored >> 32);
            // Bit 0x8000 marks a password stored with a hash in table 600001; without it the
            // password is checked through the main save instead.
            if ((0x8000 & flags) != 0) {
                // Both the flag word and the id come out of one stored Long: the high 32 bits are
                // the flags and the low 32 bits, taken by this cast, are the password id.
                int passwordId = (int)(stored & ~0L);
                Object hash = this.book.getParent().getTable(600001).get(16, passwordId);
                // An empty password unlocks when there is no id or no stored hash; it is tested
                // first so the hash is never unboxed while null.
                if ("".equals(password) && (passwordId == 0 || hash == null)) {
                    this.book.mustSave();
                    // Writing back only the flags drops the password id from the stored value, and
                    // the id is then released from the main save.
                    this.setSimpleValue(201, 10, flags);
                    this.book.getMainSave().removePassword(passwordId);
                    if (this.attrIndexMap != null) {
                        this.attrIndexMap.clear();
                    }
                    this.markChanged(4194304L);
                    return true;
                }
                // Reaching here means the hash is present, so the unboxing cast cannot see null
                // unless the password was empty and the id nonzero.
                if (FileUtil2.gbkHash(password) - ((Integer)hash).intValue() == 0) {
                    this.book.mustSave();
                    this.setSimpleValue(201, 10, flags);
                    this.book.getMainSave().removePassword(passwordId);
                    if (this.attrIndexMap != null) {
                        this.attrIndexMap.clear();
                    }
                    this.markChanged(4194304L);
                    return true;
                }
                return false;
            }
            int passwordId = (int)(stored & ~0L);
            if (this.book.getMainSave().checkPassword(password, passwordId)) {
                this.book.mustSave();
                this.setSimpleValue(201, 10, flags);
                this.book.getMainSave().removePassword(passwordId);
                if (this.attrIndexMap != null) {
                    this.attrIndexMap.clear();
                }
                this.markChanged(4194304L);
                return true;
            }
        }
        String digest = null;
        String salt = null;
        int rounds = -1;
        Object property = this.getProperty(201, 11);
        if (property instanceof String) {
            digest = (String)property;
        }
        if ((property = this.getProperty(201, 12)) instanceof String) {
            salt = (String)property;
        }
        if ((property = this.getProperty(201, 13)) instanceof Integer) {
            rounds = (Integer)property;
        }
        // The digest path runs only when digest, salt and a positive round count are all stored
        // and the password is non-empty.
        if (digest != null && salt != null && rounds > 0 && password != null && password.length() != 0) {
            if (FileUtil2.verifyDigest(password, digest, salt, rounds)) {
                // Clearing all three properties removes this form of protection; leaving any one
                // would keep the check half set.
                this.setPropertyValue(201, 11, null);
                this.setPropertyValue(201, 12, null);
                this.setPropertyValue(201, 13, null);
                this.book.mustSave();
                return true;
            }
        }
        return false;
    }

    @Override
    public PivotModel getLayout(int viewId) {
        return this.getViewModel(viewId);
    }

    @Override
    public boolean isSheetHidden() {
        return this.sheetHidden;
    }

    @Override
    public boolean isRangeLocked(int row, int column) {
        return RangeEditChecker.isProtectedCell(this, row, column);
    }

    @Override
    public int getVisibleRowCount() {
        return this.getChartWidth(-1);
    }

    @Override
    public int getRowIndexAt(int row, int column) {
        // The grid uses 1-based indices, so one is added on the way in and taken off on the way
        // out.
        return this.grid.rowIndexOf(row + 1, column + 1) - 1;
    }

    @Override
    public boolean isRowInSelection(int row) {
        Vector<CellRange> vector = this.getSelectedRanges();
        CellRange cellRange = vector != null && vector.size() > 0 ? vector.get(0) : null;
        return this.isRowWithin(row, cellRange);
    }

    @Override
    public int getVisibleColumnCount() {
        return this.getChartHeight(-1);
    }

    @Override
    public int getColumnPosition(int column) {
        return this.findStyleIndex(-1, column);
    }

    @Override
    public int getColumnIndexAt(int row, int column) {
        return this.grid.columnIndexOf(row + 1, column + 1) - 1;
    }

    @Override
    public int getRowPosition(int row) {
        return this.findStyleIndex(row, -1);
    }

    @Override
    public int getCellWidth(int row, int column) {
        return this.grid.lengthAt(row + 1, column + 1);
    }

    @Override
    public boolean isAllVisible() {
        return this.isViewVisible(-1);
    }

    public int getCellIndex(int row, int column) {
        return this.lookupCell(row, column, true);
    }

    @Override
    public ObjectProperties getColumnInfo(int index) {
        // A missing info array is built on demand before the index is checked; negative indices
        // are not guarded.
        if (this.chartObjects == null) {
            this.getPictures2();
        }
        if (this.chartObjects != null && index < this.chartObjects.length) {
            return this.chartObjects[index];
        }
        return null;
    }

    @Override
    public PivotModel[] getCellStyles() {
        return this.buildPivotModels();
    }

    @Override
    public FileLink getAttribute(int index) {
        return (FileLink)this.document.lookup(30, index);
    }

    /**
     * Every change goes into one compound edit only when flags bit 4 is set; otherwise null is
     * returned and edits are only applied.
     */
    public Edit applyStructureEdit(int amount, int flags) {
        CompoundEdit compoundEdit = null;
        if ((flags & 4) != 0) {
            compoundEdit = new CompoundEdit();
        }
        Vector<CellRange> ranges = this.getSelectedRanges();
        int count = ranges.size();
        for (int i = 0; i < count; ++i) {
            CellRange cellRange = ranges.elementAt(i);
            int startColumn = cellRange.getStartColumn();
            int rowCount = cellRange.getRowCount();
            int columnCount = cellRange.getColumnCount();
            // The kind is derived from the range's row and column counts, and each kind takes a
            // different path below.
            int kind = SheetUtil.resolveFlags(rowCount, columnCount);
            switch (kind) {
                case 10: {
                    for (int j = startColumn; j < startColumn + columnCount; ++j) {
                        Edit edit;
                        // An amount of zero takes the alternative edit; otherwise a visible column
                        // first gets a whole-column edit and then its new size.
                        if (amount == 0) {
                            edit = this.wholeColumnEdit(j, true);
                            if (compoundEdit == null) continue;
                        } else {
                            if (this.isColumnVisible(j)) {
                                edit = this.wholeColumnEdit(j, false);
                                if (compoundEdit != null) {
                                    compoundEdit.addEdit(edit);
                                }
                            }
                            edit = this.setRowHeight(j, amount, false, flags);
                            if (compoundEdit == null) continue;
                        }
                        compoundEdit.addEdit(edit);
                    }
                    break;
                }
                case 50:
                case 30: {
                    // A positive amount first records the hidden and auto-fit state for undo, then
                    // resizes every grid line that exists.
                    if (amount > 0) {
                        if (this.isHeaderVisible()) {
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new ByteModeUndo(this, this.hiddenState, false));
                            }
                            this.setHiddenFlag(false);
                        }
                        if (compoundEdit != null) {
                            compoundEdit.addEdit(new ModeUndo(this, this.defaultColumnWidth, this.autoFitState, false));
                        }
                        this.setAutoFit(true);
                        this.setSelectedCell(amount);
                        for (int j = 0; j < this.grid.lineCount(); ++j) {
                            if (this.grid.lineAt(j) == null) continue;
                            if (this.isColumnVisible(j)) {
                                Edit edit = this.wholeColumnEdit(j, false);
                                if (compoundEdit != null) {
                                    compoundEdit.addEdit(edit);
                                }
                            }
                            Edit edit = this.setRowHeight(j, amount, true, flags);
                            if (compoundEdit == null) continue;
                            compoundEdit.addEdit(edit);
                        }
                        break;
                    }
                    if (compoundEdit != null) {
                        compoundEdit.addEdit(new ByteModeUndo(this, this.hiddenState, false));
                    }
                    // A zero or negative amount only hides, and records the old hidden state first
                    // so undo can restore it.
                    this.setHiddenFlag(true);
                    break;
                }
                case 20: {
                    for (int j = startColumn; j < startColumn + columnCount; ++j) {
                        Edit edit;
                        if (amount == 0) {
                            edit = this.columnEdit(j, true, flags);
                            if (compoundEdit == null) continue;
                        } else {
                            if (this.isColumnVisible(j)) {
                                edit = this.wholeColumnEdit(j, false);
                                if (compoundEdit != null) {
                                    compoundEdit.addEdit(edit);
                                }
                            }
                            edit = this.setRowHeight(j, amount, true, flags);
                            if (compoundEdit == null) continue;
                        }
                        compoundEdit.addEdit(edit);
                    }
                    break;
                }
                case 40: {
                    Edit edit;
                    if (amount == 0) {
                        edit = this.columnEdit(startColumn, true, flags);
                        // Inside the switch, continue moves on to the next selected range, so the
                        // addEdit below is skipped when nothing records edits.
                        if (compoundEdit == null) continue;
                    } else {
                        if (this.isColumnVisible(startColumn)) {
                            edit = this.columnEdit(startColumn, false, flags);
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(edit);
                            }
                        }
                        edit = this.setRowHeight(startColumn, amount, true, flags);
                        if (compoundEdit == null) continue;
                    }
                    compoundEdit.addEdit(edit);
                }
            }
        }
        // Links are refreshed once for all ranges after their edits, and before the compound edit
        // is closed.
        LinkUtils.refreshLinkRanges(ranges, this);
        if (compoundEdit != null) {
            compoundEdit.end();
        }
        // Bit 8 is inside the column mask of applyChangeMask, so the extent is recomputed later.
        this.markChanged(8L);
        return compoundEdit;
    }

    static {
        // The base width is computed once when the class loads.
        baseWidth = UnitConverter.toPixelsInt(1530.0f);
    }
}
