/*
 * Adapts a sheet's cell grid, per-view layouts, row headers, embedded object records and cell
 * ranges to the SheetView interface, and turns user changes into undoable edits. Most edit methods
 * check bit 4 of their flag, build the undo objects before changing anything, apply the change
 * through a helper such as AttrOps, RangeMerger or the CellCache in grid, and then report it with
 * markChanged. Row sizes and styles live in grid, and cachedIndex is reset to -1 whenever row
 * sizing or the active index changes. Per-view settings live in cellObjects, keyed by gap.
 * Embedded objects in chartObjects are kept parallel to the int array stored in the document
 * record under property (210, 15).
 */
package emo.ss1;

import emo.sheet.StyledCell;
import com.android.a.a.g;
import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.DocumentStore;
import emo.book.model.ObjectProperties;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.MeasureUtil;
import emo.commonkit.link.FileLink;
import app.doors.CellGrid;
import app.doors.CellRange;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsObject;
import app.doors.Host;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.editor.control.EditModel;
import emo.ole.convert.PageSettings;
import emo.resource.error.SelectionStrings;
import emo.simpletext.model.ComposeElement;
import emo.ss.beans.arrays.TraceCell;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.formula.FormulaUtil;
import emo.ss.formula2.FormulaEvaluator;
import app.doors.ColorScheme;
import emo.ss.model.ModelRun;
import emo.ss.model.RangeMatcher;
import emo.ss.model.TrackChanges;
import emo.ss.model.format.ConditionalFormatter;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.recalc.SpatialIndex;
import emo.ss.style.StylesManager;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.AttrSupport;
import emo.ss1.attr.RangeMerger;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.cell.ActionFactory.FloatUndo;
import emo.ss1.cell.ActionFactory.ModeUndo;
import emo.ss1.cell.ActionFactory.ObjectListUndo;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.style.TextStyle;
import emo.system.MessageDialog;
import java.util.HashMap;
import java.util.Vector;

/**
 * Besides CellGrid's own grid behaviour, the class keeps the view, layout and print state that the
 * SheetView methods below read and write.
 */
public class LayoutSettings extends CellGrid implements Disposable, Copyable, SheetView {
    // upper bound for a header size, converted from points
    private static int flagsA = MeasureUtil.fromPoints(409.0F);
    private static int defaultWidth = MeasureUtil.fromPoints(1530.0F);
    public boolean dirty;
    private Host document;
    private String name2;
    /**
     * Only bit 1 is read here: when it is set, adjustScale reports 0 for a row that has no row
     * style of its own.
     */
    private byte groupState;
    private byte anchorFlag;
    private byte displayMode;
    private boolean autoRecalc;
    private TraceCell[] beans;
    private HashMap<DocumentStore, Integer> attrIndexMap;
    private EditModel controller;
    private PageSettings cellContext;
    /**
     * Slot i holds the object whose record entry is the i-th value of the (210, 15) int array;
     * null slots are reused by addSharedFormula before the array grows.
     */
    private ObjectProperties[] chartObjects;
    /**
     * Holds at most one layout per gap value and stays null until the first addView.
     */
    private ObjectLayout[] cellObjects;
    private Vector<CellRange> selectedRanges;
    private boolean busy;
    private Vector cache;
    public Vector conditionalRules;
    /**
     * A value of -1 means no active index, and setActiveIndex then clears property (201, 6).
     */
    private int activeIndex = -1;
    /**
     * Reset to -1 by setActiveIndex and setHeaderSize after they change what the cached value was
     * derived from.
     */
    public int cachedIndex = -1;
    public int cachedMaxColumn = -1;
    /**
     * Used by adjustScale in place of a zoom factor of 0.
     */
    private float defaultZoom = 1.0f;
    private float zoomY = 1.0f;
    public int anchorIndex = -1;
    public Workbook context;
    public CellCache grid;
    public SpatialIndex formatInfo;

    @Override
    public int getViewWidth() {
        return getZoomPercent(-1);
    }

    @Override
    public int getViewHeight(int rowIndex, int entryIndex) {
        return getRowSpanSize(-1, rowIndex, entryIndex);
    }

    @Override
    public com.android.a.a.g getRowHeaderColor(int index) { // choice: ss1.SheetView's twin getRowHeaderColor returns the same grid.getRowColor(row)
        return this.grid.getRowColor(index); // choice: the row's colour; CellCache holds it as getRowColor (getColColor is the column one)
    }

    @Override
    public int getWindowCount() {
        return getColumnDefaultFormat(-1);
    }

    @Override
    public int getWindowIndex(int rowIndex, int entryIndex) {
        return getRowSpanSize(rowIndex, -1, entryIndex);
    }

    /**
     * Adds a layout for a gap that has none yet and grows cellObjects by exactly one slot, so
     * repeated calls with the same gap change nothing.
     */
    @Override
    public void addView(int gap) {
        int i;
        ObjectLayout[] objectLayoutArr = this.cellObjects;
        if (objectLayoutArr == null) {
            this.cellObjects = new ObjectLayout[1];
            i = 0;
        } else {
            int len = objectLayoutArr.length;
            int i2 = len - 1;
            // Scans from the end and returns at the first layout with the same gap, before any
            // layout is created or chart ids are saved.
            while (i2 >= 0) {
                if (this.cellObjects[i2].getGap() != gap) {
                    i2--;
                } else {
                    return;
                }
            }
            ObjectLayout[] newList = this.cellObjects;
            int size = newList.length;
            i = size;
            ObjectLayout[] temp = new ObjectLayout[size + 1];
            System.arraycopy(this.cellObjects, 0, temp, 0, size);
            this.cellObjects = temp;
        }
        // The new layout goes into slot i, which is 0 for a fresh array and the old length
        // otherwise; with two layouts it lands at index 2.
        this.cellObjects[i] = new ObjectLayout(this);
        this.cellObjects[i].setGap(gap);
        this.cellObjects[i].setClipText(hasFullRowSelection());
        // When a cell is selected, clip and wrap text are cleared on every layout, the old ones
        // included, which overrides the clip value just set on the new layout.
        if (isCellSelected()) {
            for (int k = this.cellObjects.length - 1; k >= 0; k--) {
                this.cellObjects[k].setClipText(false);
                this.cellObjects[k].setWrapText(false);
            }
        }
        saveChartIds();
    }

    /**
     * Returns null when the index is unchanged, so no undo is recorded and no change is reported.
     */
    @Override
    public Edit setActiveIndex(int index, int flag) {
        if (index == this.activeIndex) {
            return null;
        }
        Edit edit = null;
        // The undo captures the old activeIndex and anchorFlag, so it has to be built before
        // activeIndex is overwritten below.
        if ((flag & 4) != 0) {
            edit = new ModeUndo(this, this.activeIndex, this.anchorFlag, true);
        }
        this.activeIndex = index;
        if (index == -1) {
            setPropertyValue(201, 6, null);
        } else {
            // The index is stored in points, so with 20 pixels per point an index of 400 is stored
            // as 20.
            setPropertyValue(201, 6, index / MeasureUtil.pixelsPerPoint); // choice: stored as a Float, as ss1.SheetView's twin passage does with setFloatValue(201, 6, ...)
        }
        // Any cached value and the grid's cell flags are dropped because they depend on the active
        // index.
        this.cachedIndex = -1;
        this.grid.resetCellFlags(); // choice: the grid's written "drop cached lookups and bounds"
        markChanged(4L);
        return edit;
    }

    /**
     * Removes the first layout whose gap matches, detaches it from this sheet, and copies the rest
     * into an array one shorter; an unknown gap leaves everything as it is.
     */
    @Override
    public void removeViewModel(int gap) {
        ObjectLayout[] objectLayoutArr = this.cellObjects;
        if (objectLayoutArr == null || objectLayoutArr.length == 0) {
            return;
        }
        int len = objectLayoutArr.length;
        for (int i = 0; i < len; i++) {
            if (this.cellObjects[i].getGap() == gap) {
                this.cellObjects[i].detachFromHost(this);
                ObjectLayout[] newList = new ObjectLayout[len - 1];
                System.arraycopy(this.cellObjects, 0, newList, 0, i);
                // Entries after i shift down by one: with length 4 and i = 1, the two entries at 2
                // and 3 move to 1 and 2.
                System.arraycopy(this.cellObjects, i + 1, newList, i, (len - i) - 1);
                this.cellObjects = newList;
                return;
            }
        }
    }

    @Override
    public int[] getIndexArray() {
        return this.grid.getRowOffsets();
    }

    /**
     * Ids below 201 return null without touching the document; every id from 201 upward is read
     * from the document record with the given extra value.
     */
    @Override
    public Object getProperty(int propertyName, int extraValue) {
        if (propertyName >= 201 && propertyName <= 250) {
            return this.document.getRaw(propertyName, extraValue);
        }
        if (propertyName > 250) {
            return this.document.getRaw(propertyName, extraValue); // choice: ids above 250 are read as an element too (SheetView reads them from the same record)
        }
        return null;
    }

    /**
     * A gap with no layout counts as not set, while isHiddenAt below treats a missing layout as
     * hidden.
     */
    @Override
    public boolean isValueSet(int gap) {
        ObjectLayout layout = getViewModel(gap);
        if (layout == null) {
            return false;
        }
        return layout.isLocked();
    }

    @Override
    public int[] getColumnOffsets() {
        return this.grid.findUsedStart(); // choice: CellCache's {first used row, first used column}, the range start CellRange:1079 copies from
    }

    @Override
    public TextStyle getStyleAt(int rowIndex, int entryIndex) {
        return ConditionalFormatter.getEffectiveStyle(this, rowIndex, entryIndex);
    }

    @Override
    public boolean isAllHidden() {
        return isCellWrapped(-1);
    }

    @Override
    public boolean isHiddenAt(int viewId) {
        ObjectLayout layout = getViewModel(viewId);
        return layout == null || layout.isAutoHeight();
    }

    @Override
    public double evaluateText(String formula, SheetView sheetView, int undefinedValue) {
        return FormulaEvaluator.calcNumberMode(formula, sheetView, undefinedValue);
    }

    /**
     * Scales a row height by the zoom factor and rounds it to the nearest whole number; a
     * zoomFactor of 0 uses defaultZoom.
     */
    @Override
    public int adjustScale(int rowIndex, float zoomFactor) {
        int rowHeight;
        CellCache cellCache = this.grid;
        if (cellCache != null) {
            // A row style with a border value of 0 gives 0, which marks a zero-height row, and any
            // other value is used as the height.
            CellStyle rowStyle = cellCache.invalidateFrom(rowIndex);
            if (rowStyle != null) {
                rowHeight = rowStyle.getBorder();
                if (rowHeight == 0) {
                    return 0;
                }
            } else {
                // A row with no style reports 0 when group-state bit 1 is set; otherwise it falls
                // back to the default row height, as it also does when there is no grid.
                if ((this.groupState & 1) != 0) {
                    return 0;
                }
                rowHeight = -1;
            }
        } else {
            rowHeight = -1;
        }
        // Adding 0.5 before the cast rounds: a height of 300 at zoom 1.5 gives 450.5, which
        // becomes 450, and 255 at 0.75 gives 191.75, which becomes 191.
        return (int) ((rowHeight < 0 ? getDefaultRowHeight() : rowHeight) * (zoomFactor == 0.0f ? this.defaultZoom : zoomFactor) + 0.5);
    }

    /**
     * A row without its own style takes the default height when forceVisible is set or the border
     * is not visible, and 0 otherwise.
     */
    @Override
    public int getHeaderSize(int rowIndex, boolean forceVisible) {
        CellStyle rowStyle = this.grid.invalidateFrom(rowIndex);
        if (rowStyle == null) {
            return (forceVisible || !isBorderVisible()) ? getDefaultRowHeight() : 0;
        }
        int result = rowStyle.getBorderFlag(forceVisible);
        // A value of -1 from the row style means that no explicit size is stored, so the default
        // height is returned.
        return result == -1 ? getDefaultRowHeight() : result;
    }

    /**
     * Returns the table index that addObject gives the link; setCellTextWithUndo writes this index
     * into each cell of the link range.
     */
    public int getFileLinkValue(FileLink link) {
        return this.document.addObject(30, link); // choice: table 30 holds the file links; the first-commit twin ShapeStyle.setPaint adds a FileLink with Host.addObject(30, link) and reads it back with getObject(30, i)
    }

    /**
     * Returns the slot that holds an equal object, reusing the first free slot or appending a new
     * one; the object's height field is then set to that slot index.
     */
    @Override
    public int addSharedFormula(ObjectProperties objectProperties) {
        getPictures2();
        // The first object takes slot 0, and its stored values become the single entry of the
        // (210, 15) array.
        if (this.chartObjects == null) {
            this.chartObjects = new ObjectProperties[1];
            ObjectProperties[] objectPropertiesArr = this.chartObjects;
            objectPropertiesArr[0] = objectProperties;
            int ex = storeValues(new Object[]{new Integer(objectProperties.getWidth()), new Integer(objectProperties.getHeight()), new CellRange(objectProperties.getRow(), objectProperties.getColumn(), objectProperties.getTop(), objectProperties.getLeft()), objectProperties.getShape()});
            setPropertyValue(210, 15, new int[]{ex});
            objectProperties.setHeight(0);
            return 0;
        }
        int index3 = -1;
        int i = 0;
        // A single pass both finds an existing equal object, which is returned at once, and
        // remembers the first null slot for reuse.
        while (true) {
            ObjectProperties[] objectPropertiesArr2 = this.chartObjects;
            if (i >= objectPropertiesArr2.length) {
                break;
            }
            if (objectPropertiesArr2[i] == null) {
                if (index3 == -1) {
                    index3 = i;
                }
            } else if (objectPropertiesArr2[i].sameAs(objectProperties)) {
                objectProperties.setHeight(i);
                return i;
            }
            i++;
        }
        // A reused slot keeps its position in the record array, so its stored entry is overwritten
        // in place instead of being appended.
        if (index3 != -1) {
            this.chartObjects[index3] = objectProperties;
            Object[] params = {new Integer(objectProperties.getWidth()), new Integer(objectProperties.getHeight()), new CellRange(objectProperties.getRow(), objectProperties.getColumn(), objectProperties.getTop(), objectProperties.getLeft()), objectProperties.getShape()};
            this.document.setRow(((int[]) getProperty(210, 15))[index3], params); // choice: the slot's stored entry is replaced in the record (Host.setRow), as SheetView.setObjectProperties rewrites the same (210, 15) entry through document.setRow
            objectProperties.setHeight(index3);
            return index3;
        }
        // Appending grows chartObjects and the record array by one each, so they stay the same
        // length: three full slots give a new slot 3 and a record array of length 4.
        ObjectProperties[] newHlist = new ObjectProperties[this.chartObjects.length + 1];
        ObjectProperties[] objectPropertiesArr3 = this.chartObjects;
        System.arraycopy(objectPropertiesArr3, 0, newHlist, 0, objectPropertiesArr3.length);
        newHlist[this.chartObjects.length] = objectProperties;
        this.chartObjects = newHlist;
        objectProperties.setHeight(newHlist.length - 1);
        int value = storeValues(new Object[]{new Integer(objectProperties.getWidth()), new Integer(objectProperties.getHeight()), new CellRange(objectProperties.getRow(), objectProperties.getColumn(), objectProperties.getTop(), objectProperties.getLeft()), objectProperties.getShape()});
        int[] indexList = (int[]) getProperty(210, 15);
        int[] newList = CellTextUtil.ensureCapacity(indexList, indexList.length + 1);
        newList[newList.length - 1] = value;
        setPropertyValue(210, 15, newList);
        return this.chartObjects.length - 1;
    }

    @Override
    public int decodeValue(byte[] data, int offset) {
        return FormulaUtil.readShortValue(data, offset);
    }

    /**
     * The value 324 has bit 4 set, since 324 = 256 + 64 + 4, so zooming through here always
     * produces a FloatUndo.
     */
    @Override
    public Edit setZoom(float factor, int view) {
        return createEditScaled(factor, view, 324);
    }

    @Override
    public Edit createEditScaled(float factor, int view, int flag) {
        // A view of -1 means the workbook's active view, and a view with no layout returns null
        // without changing anything.
        if (view == -1) {
            view = this.context.getActiveViewID();
        }
        ObjectLayout layout = getViewModel(view);
        if (layout == null) {
            return null;
        }
        FloatUndo undo = null;
        if ((flag & 4) != 0) {
            // The undo records the scale before setScale replaces it.
            undo = new FloatUndo(this, layout.getCurrentScale(), view);
        }
        layout.setScale(factor);
        // The parent is marked dirty and listeners are told about the zoom only after the new
        // scale is set.
        this.context.getParent().setDirty(true);
        this.context.fireZoomChanged(this, view);
        return undo;
    }

    /**
     * The range format is captured for undo first, then the merge flags are cleared without a
     * protection check (undo is false), and then the grid range is cleared.
     */
    @Override
    public Edit addRectEdit(int x, int y, int w, int h, int flag) {
        Edit edit1 = null;
        CompoundEdit edit = null;
        if ((flag & 4) != 0) {
            edit = new CompoundEdit();
        }
        if (edit != null) {
            edit.addEdit(new RangeFormatUndo(this, x, y, w, h));
        }
        edit1 = setCellFlagsChecked(x, y, w, h, false, false);
        if (edit != null) {
            edit.addEdit(edit1);
        }
        this.grid.clearRange(x + 1, y + 1, w + 1, h + 1, flag);
        if (edit != null) {
            edit.end();
        }
        return edit;
    }

    /**
     * toRow and toColumn are counts, so the last cell is start + count - 1; for example, i = 2
     * with toRow = 3 covers rows 2 to 4.
     */
    @Override
    public Edit addRectEditFlag(int i, int j, int toRow, int toColumn, int option, boolean setStyle) {
        CompoundEdit edit = null;
        if (setStyle) {
            edit = new CompoundEdit();
            edit.addEdit(new RangeFormatUndo(this, i, j, (toRow + i) - 1, (toColumn + j) - 1, option));
            edit.addEdit(new ObjectListUndo(this));
        }
        Edit undo = RangeMerger.applyRangeFormat(this, i, j, (toRow + i) - 1, (toColumn + j) - 1, false, false, false, option);
        // Without setStyle, the helper's own undo is returned directly; with it, the range and
        // object-list snapshots come first, and an empty compound gives null.
        if (!setStyle) {
            return undo;
        }
        edit.addEdit(undo);
        if (edit.isEmpty()) {
            return null;
        }
        edit.end();
        return edit;
    }

    @Override
    public Edit addStyledEdit(int i, int j, int toRow, int toColumn, TextStyle style, int flag) {
        // Nothing is applied in normal view, or when fill-mode bit 4 is clear and the range is
        // protected.
        if (isNormalView() || ((getFillMode() & 4) == 0 && isProtected(i, j, toRow, toColumn, true))) {
            return null;
        }
        Edit undo = AttrOps.applyAttrToRange(this.context, this, i, j, toRow, toColumn, style, flag);
        // The change mask is 1 << 24 here, unlike the masks 2 and 4 used by the value and sizing
        // edits.
        markChanged(16777216L);
        return undo;
    }

    @Override
    public Edit addStyledEditRange(int i, int j, int toRow, int toColumn, TextStyle style, int attr, int flag) {
        // A null style returns null with no undo and no change; the compound edit exists only when
        // flag bit 4 is set, and applyFormatToRange fills it.
        if (style == null) {
            return null;
        }
        CompoundEdit edit = null;
        if ((flag & 4) != 0) {
            edit = new CompoundEdit();
        }
        applyFormatToRange(i, j, toRow, toColumn, style, attr, edit, flag);
        if (edit != null) {
            edit.end();
        }
        return edit;
    }

    @Override
    public Edit addLinkEdit(int row, int col, int lastRow, int lastCol, FileLink text) {
        return setCellTextWithUndo(row, col, lastRow, lastCol, text, 4);
    }

    /**
     * Attaches a file link to every cell of the inclusive range and can also write the link's
     * anchor, as evaluated, into the first cell.
     */
    public Edit setCellTextWithUndo(int row, int col, int lastRow, int lastCol, FileLink text, int flag) {
        if (isProtected(row, col, lastRow, lastCol, false) || text == null) {
            return null;
        }
        // Ranges larger than 256 cells need confirmation, and any nonzero dialog result cancels:
        // 20 rows by 13 columns is 260 cells and asks, while 16 by 16 is exactly 256 and does not.
        if ((lastRow - row + 1) * (lastCol - col + 1) > 256 && MessageDialog.showOnUiThread("w20493") != 0) {
            return null;
        }
        CompoundEdit edit = null;
        if ((flag & 4) != 0) {
            edit = new CompoundEdit();
        }
        if (edit != null) {
            edit.addEdit(new RangeFormatUndo(this, row, col, lastRow, lastCol));
        }
        String anchor = text.getAnchor();
        // The anchor is written only when it is non-empty, differs from the selection placeholder
        // text, and differs from the first cell's current data.
        if (anchor != null && anchor.length() != 0 && !anchor.equals(SelectionStrings.selectedText)
                && !anchor.equals(getCellData(row, col))) {
            Object value = null;
            boolean convert = false;
            boolean evaluated = true;
            try {
                // Cells with text format keep the anchor as a literal string; other cells have it
                // evaluated as an entry.
                value = !this.context.isTextFormat(this, row, col)
                        ? FormulaEvaluator.evaluateCellDefault(anchor, this, row, col) : anchor;
                convert = value instanceof String && CellTextUtil.startsWithQuote((String) value);
            } catch (Exception e) {
                evaluated = false;
            }
            // a failure here leaves the first cell's value as it was
            if (evaluated) {
                try {
                    if (convert) {
                        // the leading quote becomes a cell attribute and is dropped from the value
                        TextStyle style = new TextStyle();
                        style.breakFlag = true;
                        style.hasBreakFlag = true;
                        AttrOps.applyAttrToRange(this.context, this, row, col, lastRow, lastCol, style, 0);
                        value = ((String) value).substring(1);
                    } else if (value instanceof ValueWrapper) {
                        AttrSupport.prepare();
                        CellFormulaEvaluator.recalcFormula((ValueWrapper) value, this, row, col);
                    }
                    // Flag 1 has bit 4 clear, so this single-cell write records no undo of its
                    // own.
                    createCellEdit(row, col, 1, 1, value, 1);
                } catch (Exception e) {
                }
            }
        }
        int index = getFileLinkValue(text);
        // Cells are visited from bottom-right to top-left, and an empty cell gets a new StyledCell
        // so that it can carry the link index.
        for (int i = lastRow; i >= row; i--) {
            for (int j = lastCol; j >= col; j--) {
                CellAttribute attr = getCellAt(i, j);
                if (attr == null) {
                    attr = new StyledCell(null, -1);
                } else {
                    Object cellValue = attr.getCellValue();
                    if (cellValue instanceof ComposeElement) {
                        // A ComposeElement value is replaced by CellTextUtil.deepClone's result
                        // before the link attribute is set on the cell.
                        attr = attr.setCellValue(CellTextUtil.deepClone((ComposeElement) cellValue));
                    }
                }
                setCellAttribute(i, j, attr.setExtAttrValue(32715, index), 1024);
            }
        }
        StylesManager manager = (StylesManager) this.context.getFunction(1);
        manager.setHyperlinkStyle(this, row, col, lastRow, lastCol);
        // The row edit joins the compound after the range snapshot, so undo replays the steps in
        // the reverse order.
        Edit undo = createRowEdit(row, lastRow, flag); // choice: the rows are refreshed by refitting their heights, the member ReplaceCommand's first-commit refreshRows(row, row, 4) was joined to
        if (edit != null) {
            edit.addEdit(undo);
            edit.end();
        }
        // Dependent formulas are recalculated only after all cells hold the link and the hyperlink
        // style.
        FormulaRecalc.recalcSheetRange(this.context, this, row, col, lastRow, lastCol);
        markChanged(2L);
        return edit;
    }

    public Edit addConditionalRule(int row, int col, int rowCount, int colCount, RangeMatcher data) {
        return addConditionalRuleWithUndo(row, col, rowCount, colCount, data, true);
    }

    /**
     * rowCount and colCount are handed to ModelRun as given; the undo snapshot is taken before the
     * rule list changes.
     */
    public Edit addConditionalRuleWithUndo(int row, int col, int rowCount, int colCount, RangeMatcher data, boolean shouldUndo) {
        if (this.conditionalRules == null) {
            this.conditionalRules = new Vector();
        }
        ExtendEdit.ValidationEdit undo = null;
        if (shouldUndo) {
            undo = new ExtendEdit.ValidationEdit(this, this.conditionalRules, 0);
        }
        ModelRun run = new ModelRun(row, col, rowCount, colCount, data);
        // The new run is merged into the rule list, and the whole list is then applied again.
        emo.ss.model.RangeEdits.addRange(this.conditionalRules, this, run);
        applyRule(this.conditionalRules);
        return undo;
    }

    @Override
    public Edit setCellValues(int row, int col, int rowCount, int colCount, Object value) {
        return createCellEdit(row, col, rowCount, colCount, value, 4);
    }

    /**
     * Writes one value into every cell of a block that starts at (row, col) and spans rowCount by
     * colCount, adding tracked-change and range-format undo when flag bit 4 is set.
     */
    @Override
    public Edit createCellEdit(int row, int col, int rowCount, int colCount, Object value, int flag) {
        CompoundEdit edit = (flag & 4) != 0 ? new CompoundEdit() : null;
        if (SheetRangeHelper.isUnitEnabled(this.context)) {
            // addedCount is zeroed before and after recordFill, so TrackRangeEdit receives only
            // the count from this fill.
            TrackChanges.addedCount = 0;
            if (edit != null) {
                int row2 = (row + rowCount) - 1;
                edit.addEdit(new ExtendEdit.OthersAttrEdit(this, row, col, row2, (col + colCount) - 1, 16249));
            }
            TrackChanges.recordFill(this, row, col, rowCount, colCount, value);
            if (edit != null) {
                edit.addEdit(new TrackChanges.TrackRangeEdit(this.context, TrackChanges.addedCount));
            }
            TrackChanges.addedCount = 0;
        }
        if (edit != null) {
            edit.addEdit(new RangeFormatUndo(this, row, col, (row + rowCount) - 1, (col + colCount) - 1, flag));
        }
        // One cell object, obtained once, is placed into every empty slot of the block.
        CellAttribute setAttr = emo.commonkit.CellFactory.getCell(value); // choice: the pooled cell holding value and no style of its own (CellFactory.getCell, shared from the cell pool)
        // Bit 1024 is added to every per-cell write here and in setCellTextWithUndo.
        int flag2 = flag | 1024;
        int i = (row + rowCount) - 1;
        // Visits from the last row and column back to the first: row 5 with rowCount 2 writes row
        // 6 and then row 5.
        while (i >= row) {
            int j = (col + colCount) - 1;
            while (j >= col) {
                CellAttribute attr = getCellAt(i, j);
                // Empty cells, and cells of that DoorsObject type, get the shared cell; any other
                // cell keeps its attributes and only has its value replaced.
                if (attr == null || ((DoorsObject) attr).getDoorsObjectType() == 2818048) {
                    setCellAttribute(i, j, setAttr, flag2);
                } else {
                    setCellAttribute(i, j, attr.setCellValue(value), flag2);
                }
                j--;
            }
            i--;
        }
        if (edit != null) {
            edit.end();
        }
        markChanged(2L);
        return edit;
    }

    @Override
    public Edit addFlagEdit(int i, int j, int toRow, int toColumn, boolean flag) {
        return setCellFlagsChecked(i, j, toRow, toColumn, flag, true);
    }

    public Edit setCellFlagsWithUndo(int i, int j, int toRow, int toColumn, boolean flag, int attr) {
        return deleteRegionWithFlags(i, j, toRow, toColumn, flag, true, attr);
    }

    /**
     * The protection check runs only when undo is true; addFlagEdit passes true, while addRectEdit
     * passes false and skips it.
     */
    public Edit setCellFlagsChecked(int i, int j, int toRow, int toColumn, boolean flag, boolean undo) {
        if (undo && isProtected(i, j, toRow, toColumn, true)) {
            return null;
        }
        return RangeMerger.mergeCellsWithFlags(this, i, j, toRow, toColumn, flag);
    }

    @Override
    public Edit addFlagEditFull(int i, int j, int toRow, int toColumn, boolean flag, boolean undo, int attr) {
        return RangeMerger.mergeCells(this, i, j, toRow, toColumn, flag, undo, true, attr);
    }

    @Override
    public Edit addTextEdit(int i, int j, TextStyle style) {
        return AttrOps.applyAttrToRange(this.context, this, i, j, i, j, style, 4);
    }

    @Override
    public Edit addTextEditIndex(int i, int j, TextStyle style, int flag) { // choice: ss1.SheetView's twin pair addTextEdit/addTextEditIndex applies the style to the one-cell block with option 4 / the given option
        return AttrOps.applyAttrToRange(this.context, this, i, j, i, j, style, flag);
    }

    /**
     * Sizes are capped at flagsA; a call that changes neither the size (read with forceVisible)
     * nor the visibility returns null.
     */
    @Override
    public Edit setHeaderSize(int index, int size, boolean visible, int attr) {
        if (size > flagsA) {
            size = flagsA;
        }
        int current = getHeaderSize(index, true);
        if (current == size && visible == hasCell(index)) {
            return null;
        }
        // The header undo is built before the grid is written so that it can capture the old size
        // and visibility.
        Edit edit = (attr & 4) != 0 ? new ExtendEdit.HeadersChangeEdit(this, index, index, (byte) 4, attr) : null;
        this.grid.setRowBool(index, size, visible, attr); // choice: setHeaderSize(row, height, custom, option) per book SheetView:1314; setRowBool writes the row size and the hand-set bit 0x02, as ss1 SheetView.setRowHeight calls it
        this.cachedIndex = -1;
        markChanged(4L);
        return edit;
    }

    @Override
    public Edit addStyleEdit(int i, TextStyle style) {
        return setRowStyleWithFlags(i, style, 4);
    }

    public Edit setRowStyleWithFlags(int i, TextStyle style, int flag) {
        return AttrOps.applyAttrToSingleCell(this.context, this, i, style, flag);
    }

    /**
     * Records a header undo of kind 16, where setHeaderSize uses kind 4, before the grid's column
     * flag is written.
     */
    @Override
    public Edit addBoolIndexEdit(int pos, boolean isRow, int attr) {
        Edit edit = null;
        if ((attr & 4) != 0) {
            edit = new ExtendEdit.HeadersChangeEdit(this, pos, pos, (byte) 16, attr);
        }
        this.grid.setColFlag(pos, isRow, attr); // choice: the column hidden flag, as ss1.SheetView's addBoolIndexEdit (setHeaderHiddenEdit) sets it through grid.setColFlag
        return edit;
    }

    /**
     * Returns the live grid, so callers that change it directly do not go through markChanged or
     * the cachedIndex reset.
     */
    @Override
    public CellCache getSheetGrid() {
        return grid;
    }

    // Whether the page-break range is a full selection (PageBreakHelper sets and reads it).
    private boolean customRange;

    @Override
    public void setCustomRange(boolean custom) {
        // Only stores the flag; isFullSelect reads it back unchanged.
        customRange = custom;
    }

    @Override
    public boolean isFullSelect() {
        return customRange;
    }

    /** Writes the row record style (the cell at column -1) that the grid reads back with invalidateFrom; null clears it. */
    @Override
    public void setHeaderStyle(int row, CellStyle style, int flags) {
        // The flags are passed to the grid unchanged; this method records no undo and calls no
        // markChanged.
        this.grid.setRowStyle(row, style, flags);
    }

    /*
     * Whether the sheet's print area changed (NamedRangeManager.setSheetPrint sets it to the new
     * printing state); only set, kept as read.
     */
    private boolean printChanged;

    @Override
    public void setPrintChanged(boolean changed) {
        // Stores the flag only, with no undo and no markChanged call.
        this.printChanged = changed;
    }

    /**
     * Whether the sheet has a print area (NamedRangeManager.setSheetPrint sets it when a
     * Print_Area is set or removed); only set, kept as read.
     */
    private boolean printing;

    @Override
    public void setPrinting(boolean printing) {
        // Like setPrintChanged, this only records the value and reports no change.
        this.printing = printing;
    }
}
