package emo.book.model;

import emo.api.chart.ChartElement;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.commonkit.link.FileLink;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.fc.html.DataAdjuster;
import emo.ole.convert.PageSettings;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.model.MergeRange;
import emo.ss1.CellCache;
import emo.sheet.FunEvent;
import emo.sheet.FunctionHandler;
import emo.ss1.sparse.CellIterator;
import emo.ss1.sparse.SparseGrid;
import emo.ss1.sparse.SparseGrid.BlockCursor;
import emo.style.FormulaToken;
import emo.style.TextStyle;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * SheetView - interface for spreadsheet sheet views.
 */
public interface SheetView extends DoorsRecord, Sheet {

    /**
     * The return type is declared in a package whose class names are single letters.
     * Implementations must return exactly this type, so changing it breaks every caller and
     * implementor.
     */
    com.android.a.a.g getFillColor();

    TextStyle getStyleAt(int row, int col);

    boolean isRowHidden(int index);

    /** Whether the whole sheet's cells are hidden (the sheet-wide view model, index -1, is vertical). */
    boolean isAllHidden();

    /** Hides or shows one row; bit 4 of option asks for an undoable edit, else null is returned. */
    Edit setRowHidden(int row, boolean hidden, int option);

    /** Hides or shows one row without an undo edit (option 0, as the filter's FilterDoor calls it). */
    default Edit setRowHidden(int row, boolean hidden) {
        return setRowHidden(row, hidden, 0);
    }

    /**
     * Cell-addressed methods in this interface take the row first and then the column. Keep that
     * order in new overloads so call sites stay uniform.
     */
    int indexOfCell(int row, int col);

    Object[] getRowObject(int index);

    boolean hasData();

    int getRowCount();

    int getColumnWidth(int index);

    int getCellType(int row, int col);

    float getZoom();

    int getRowHeight(int index);

    int getSpanCount(int row, int col);

    int getMergeCount(int index);

    int getMergeIndex(int row, int col);

    boolean[] getVisibilityArray();

    int getFormatIndex(int index);

    int getSheetIndex(int row, int col);

    Object getDataObject();

    byte getFlagsByte();

    int getRowOffset(int index);

    void setCellFlag(int row, int col);

    int getColumnOffset(int index);

    void setColumnOffset(int row, int col);

    boolean isEmpty();

    int getActiveRow();

    int getColumnSpan(int index);

    void setSpan(int row, int col);

    int getRowSpan(int index);

    Edit getSelection();

    void setRowSpan(int row, int col);

    int getIndex(int index);

    Edit getCurrentEdit();

    Edit getEditAt(int row, int col);

    int getLastRow();

    int getLastColumn(int index);

    Edit getEditFor(int row, int col);

    int getMaxRow();

    Edit createEdit(int row, int col);

    CellStyle getStyleOf(int index);

    int getMaxColumn();

    Edit deleteEdit(int row, int col);

    CellStyle getStyle(int index);

    int getMinRow();

    Edit getEditRecord(int index);

    void setMinRow(int row, int col);

    int getMinColumn();

    Edit insertEdit(int row, int col);

    void setMinColumn(int index);

    int getFrozenRows();

    void setFrozenRows(int index);

    void setFrozenColumns(int row, int col);

    int getVisibleRows();

    int getVisibleColumns(int index);

    int getRowSizeAt(int row, int col);

    int getRowIndexOf(int index);

    void clearSelection();

    boolean isSelected(int row, int col);

    int getSelectedCount();

    int getColumnCount(int row, int col);

    boolean isRowVisible(int index);

    int getRowCountIn(int row, int col);

    com.android.a.a.g getColorAt(int index);

    boolean isReadOnly();

    int getViewWidth();

    int getViewHeight(int row, int col);

    com.android.a.a.g getFontColor(int index);

    int getWindowCount();

    int getWindowIndex(int row, int col);

    void setWindowIndex(int index);

    /** Whether the sheet's index differs from the one it was loaded with (the sheet was renumbered). */
    boolean isIndexChanged();

    Edit getEditOf(int row, int col);

    void setEditFlag(int index);

    int[] getIndexArray();

    Object getValueAt(int row, int col);

    boolean isValueSet(int index);

    int[] getSizeArray();

    /** The start of the used area as {first row, first column}, formats counted (LayoutSettings' getColumnOffsets). */
    int[] getColumnOffsets();

    TextStyle getTextStyle(int row, int col);

    boolean isDirty();

    boolean isHiddenAt(int index);

    /**
     * Takes a second SheetView besides this one, so text can be evaluated against a view other
     * than the receiver. Callers may pass this view itself.
     */
    double evaluateText(String text, SheetView view, int index);

    int adjustScale(int index, float scale);

    int applyFlag(int index, boolean flag);

    int indexOfObject(ObjectProperties object);

    /**
     * Writes into a caller-supplied array starting at offset. The returned int is defined by the
     * implementation, so callers must not assume it is a byte count.
     */
    int writeBytes(byte[] data, int offset);

    Edit getEditAtScale(float scale, int index);

    Edit createEditScaled(float scale, int row, int col);

    /**
     * Rectangle methods take one corner as (row1, col1) and the opposite corner as (row2, col2),
     * always in that order. Passing corners as row, row, col, col compiles without error but
     * addresses a different rectangle.
     */
    Edit addRectEdit(int row1, int col1, int row2, int col2, int type);

    /**
     * Differs from addRectEdit only by the trailing boolean. Keep both signatures, because
     * overloads with similar parameter lists are easy to confuse at call sites.
     */
    Edit addRectEditFlag(int row1, int col1, int row2, int col2, int type, boolean flag);

    Edit addStyledEdit(int row1, int col1, int row2, int col2, TextStyle style, int type);

    Edit addStyledEditRange(int row1, int col1, int row2, int col2, TextStyle style, int type, int index);

    Edit addLinkEdit(int row1, int col1, int row2, int col2, FileLink link);

    Edit addObjectEdit(int row1, int col1, int row2, int col2, Object value);

    Edit addObjectEditIndex(int row1, int col1, int row2, int col2, Object value, int index);

    Edit addFlagEdit(int row1, int col1, int row2, int col2, boolean flag);

    Edit addFlagEditFull(int row1, int col1, int row2, int col2, boolean flag, boolean other, int index);

    Edit addTextEdit(int row, int col, TextStyle style);

    Edit addTextEditIndex(int row, int col, TextStyle style, int index);

    Edit addBoolEdit(int row, int col, boolean flag, int index);

    Edit addStyleEdit(int index, TextStyle style);

    Edit addBoolIndexEdit(int index, boolean flag, int type);

    /**
     * Ranges are passed as a Vector of CellRange. Callers build the Vector, and the interface does
     * not say whether the view keeps it or copies it.
     */
    Edit addRangeEdit(Vector<CellRange> ranges, int index);

    Edit addRangeEditIndex(Vector<CellRange> ranges, int index, int type);

    Edit addVectorEdit(Vector list, int index, boolean flag, int type);

    Edit addVectorEditFull(Vector list, int index, boolean flag, boolean other, int type);

    Edit addRangeStyleEdit(Vector<CellRange> ranges, TextStyle style, int index, int type);

    Edit addVectorFlagEdit(Vector list, boolean flag, int index);

    Workbook getWorkbook();

    ValueWrapper findValue(String text, int row, int col);

    @Override
    Object getItem(int row, int col);

    Object evaluateAt(int row, int col, CellFormulaEvaluator evaluator);

    Object findObject(Workbook workbook, int index);

    Object handleEvent(FunEvent event, boolean flag, int index);

    Object evaluateObject(Object value, CellFormulaEvaluator evaluator);

    /**
     * Two overloads differ only by the extra SheetView argument. A null view selects the second
     * overload only if the argument is typed as SheetView.
     */
    String formulaAt(FormulaToken token, int row, int col);

    String formulaAt(FormulaToken token, SheetView view, int row, int col);

    String textOf(ValueWrapper value, int row, int col, boolean flag);

    Vector collectVector(boolean flag, boolean other);

    void setFlagByte(byte value);

    void setZoom(float value);

    /** Sets the zoom of a view (-1 the active one) with undo, as LayoutSettings does (flag 324). */
    default Edit setZoom(float factor, int view) {
        return createEditScaled(factor, view, 324);
    }

    void setRangeValue(int row1, int col1, int row2, int col2, long value);

    void setStyleAt(int row, int col, TextStyle style, boolean flag);

    void setLinkAt(int row, int col, FileLink link);

    void setLinkAtIndex(int row, int col, FileLink link, int index);

    void setAttrAt(int row, int col, CellAttribute attr);

    void setAttrAtIndex(int row, int col, CellAttribute attr, int index);

    /**
     * Makes sure the cell store holds blocks for the range (row1, col1)-(row2, col2), so a bulk
     * import fills it without growing it cell by cell. The store is 1-based like the other grid calls.
     */
    default void allocateRange(int row1, int col1, int row2, int col2) {
        getCache().ensureBlocks(row1 + 1, col1 + 1, row2 + 1, col2 + 1);
    }

    /** Puts the cell at (row, col) so that it carries the style (attribute) index attrIndex. */
    default void putStyledCell(int row, int col, CellAttribute cell, int attrIndex) {
        setAttrAt(row, col, cell == null ? emo.commonkit.CellCache.getCellWithAttr(null, attrIndex) : cell.setAttrIndex(attrIndex));
    }

    /**
     * setItem and setItemAt override DoorsRecord. Renaming or reordering their parameters breaks
     * every implementation of both interfaces.
     */
    @Override
    void setItem(int row, int col, Object value);

    @Override
    void setItemAt(int row, int col, Object value, int index);

    void setColorAt(int index, com.android.a.a.g color);

    void setColorAtIndex(int index, com.android.a.a.g color, int type);

    void setObjectAt(int index, ObjectProperties object);

    void setStyleAtIndex(int index, CellStyle style, int type);

    /**
     * Accepts a CompoundEdit from the caller, so the edit is built outside and handed in rather
     * than created here.
     */
    void applyCompound(int index, boolean flag, CompoundEdit edit, int type);

    void setFlags(int index, boolean[] flags);

    void setTimestamp(long value);

    void setColor(com.android.a.a.g color);

    void setColorIndex(com.android.a.a.g color, int index);

    void setImage(com.android.a.a.x image);

    void setAdjuster(DataAdjuster adjuster);

    void setChart(ChartElement chart);

    void setView(SheetView view);

    /**
     * Combines another view with an array of ranges. An empty array is a valid Java argument, and
     * implementations must handle it.
     */
    void setViewRanges(SheetView view, CellRange[] ranges, int index, int type);

    void setConditions(ConditionHolder holder);

    void setAutoStatus(AutoStatusHolder holder);

    void applyEvent(FunEvent event, CompoundEdit edit);

    void setHandler(FunctionHandler handler);

    void load(File file);

    /**
     * Overrides DoorsRecord. ViewState also declares setName(String), so a class implementing both
     * shares one method body.
     */
    @Override
    void setName(String name);

    void applyRanges(List<emo.ss1.sparse.CellRange> ranges);

    void setRanges(Vector<CellRange> ranges);

    void setRangesFull(Vector<CellRange> ranges, int row, int col, int index, boolean flag);

    void setRangesIndex(Vector<CellRange> ranges, int row, int col, boolean flag);

    void setRangesFlag(Vector<CellRange> ranges, int index, boolean flag);

    void setRangesEnabled(Vector<CellRange> ranges, boolean flag);

    void setEnabled(boolean flag, int index);

    void setIndexes(int[] indexes);

    void setObjects(ObjectProperties[] objects);

    void setStores(DocumentStore[] stores);

    void fillValues(Object[] values, int index);

    void setVisibility(boolean[] flags);

    boolean hasName(String name, int index);

    FormulaToken[] findFormulas(ValueWrapper value, int row, int col);

    /**
     * getTopRow, getLeftCol, getBottomRow and getRightCol describe the same bounds as the row1,
     * col1, row2, col2 rectangle parameters elsewhere. Keep their names and order matched.
     */
    int getTopRow();

    int getLeftCol();

    int getBottomRow();

    int getRightCol();

    int getTotalRows();

    int getTotalCols();

    Vector<CellRange> getRangeList();

    int getRangeCount();

    boolean isAutoFit();

    String getTitle();

    com.android.a.a.g getBackground();

    com.android.a.a.g getForeground();

    Vector getRowVector();

    Vector getColVector();

    Vector getGroupVector();

    Vector getPageVector();

    boolean isPrintable();

    int getPrintScale();

    int getPageCount();

    int getCurrentPage();

    int getPageIndex();

    boolean isShowGrid();

    boolean isShowHeaders();

    boolean isShowFormulas();

    long getModifiedTime();

    void refreshAll();

    Vector<CellRange> getRangesAt(int index);

    void putValue(int row, int col, Object value, int index);

    boolean hasValueAt(int row, int col);

    boolean isRangeEmpty(int row1, int col1, int row2, int col2);

    boolean hasKey(String key);

    PivotModel getPivotAt(int index);

    boolean isProtected();

    boolean isFrozenAt(int row, int col);

    int getOffsetX();

    int getOffsetAt(int row, int col);

    boolean isColumnHidden(int index);

    int getOffsetY();

    int getScrollX(int index);

    int getScrollY(int row, int col);

    int getRowStart(int index);

    int getRowEnd(int row, int col);

    boolean isSheetLocked();

    ObjectProperties getObject(int index);

    PivotModel[] getPivots();

    FileLink getLinkAt(int index);

    EditModel getEditModel();

    EditableObject getEditableAt(int index);

    boolean isEditing();

    void setActiveIndex(int index);

    boolean isActive();

    void setScrollOffset(int index);

    boolean hasScroll();

    void setZoomLevel(int index);

    boolean isZoomed();

    void setFocus(int index);

    boolean hasFocus();

    void setSelectionIndex(int index);

    boolean hasSelection();

    int getSelectionIndex();

    void setSplitRow(int index);

    void setSplitCol(int index);

    boolean isSplit();

    float getScale();

    void setScaleIndex(int index);

    float getScreenScale();

    Object[] getValuesAt(int index);

    int getIndexAt(int index);

    boolean isFiltered();

    int getMode();

    void setMode(int index);

    PageSettings getPageSettings();

    FunctionHandler getFunctionAt(int index);

    int getLevelAt(int index);

    ObjectProperties[] getObjects();

    int getIndexOfLevel(int index);

    com.android.a.a.x getImage();

    int getBlockCount();

    int getBlockAt(int index);

    boolean isBusy();

    boolean isReady();

    boolean isLoaded();

    byte getStatus();

    float getWidthScaled(int index, float scale);

    int computeRowHeight(int row, int col, float scale);

    int getFlagIndex(int index, boolean flag);

    int countValues(Object[] values);

    Edit addRangeRect(int row1, int col1, int row2, int col2, int type);

    Edit addTextRange(int row, int col, TextStyle style, int index);

    Edit addBoolRange(int row, int col, boolean flag);

    Edit addBoolRangeIndex(int row, int col, boolean flag, int index);

    Edit addBoolFlagRange(int index, boolean flag, int type);

    Edit addColorRange(com.android.a.a.g color, int index);

    Edit addRangeCount(Vector<CellRange> ranges, int index);

    Edit addVectorRange(Vector list, int index, boolean flag, int type);

    Edit addVectorFlag(Vector list, boolean flag);

    Edit addVectorFlagIndex(Vector list, boolean flag, int index);

    TableCursor getTableCursor();

    Object lookupObject(String text, int row, int col);

    String textAt(ValueWrapper value, int row, int col);

    /**
     * Reads from a byte array at an offset. Callers must ensure the offset leaves room for a
     * short, or array indexing fails.
     */
    short readShort(byte[] data, int offset);

    /** The length in bytes of the formula token that starts at offset (its id read by readShort). */
    int decodeValue(byte[] data, int offset);

    void setMaskByte(byte value);

    void setScaleFloat(float value);

    void setAttrRange(int row, int col, CellAttribute attr);

    void setColorOf(int index, com.android.a.a.g color);

    void setFunction(FunctionHandler handler);

    void setVector(Vector list);

    void setFlagIndex(boolean flag, int index);

    boolean checkRange(int row1, int col1, int row2, int col2, boolean flag);

    CellRange getRangeAt(int row, int col);

    CellRange getRangeSpan(int row1, int col1, int row2, int col2);

    void refreshLayout();

    void resetState();

    void clearAll();

    void flushAll();

    ChartElement getChart();

    boolean hasChart();

    TextStyle getDefaultStyle();

    ConditionHolder getConditionHolder();

    AutoStatusHolder getAutoStatus();

    SheetDataProvider[] getDataProviders();

    DocumentStore[] getStores();

    CellCache getCache();

    boolean isCaching();

    CellIterator<CellAttribute> iterateAttrs();

    CellIterator<CellAttribute> iterateAttrsAll();

    void compact();

    int computeColWidth(int row, int col, float scale);

    Edit createRectEdit(int row1, int col1, int row2, int col2, int type);

    Edit createBoolEdit(int row, int col, boolean flag);

    Edit createBoolEditIndex(int row, int col, boolean flag, int index);

    Edit createFlagEdit(int index, boolean flag);

    Edit createFlagEditIndex(int index, boolean flag, int type);

    Edit createColorEdit(com.android.a.a.g color, int index);

    Edit createVectorEdit(Vector list);

    Edit createRangeEdit(Vector<CellRange> ranges, int index);

    Edit createVectorFlagEdit(Vector list, boolean flag);

    Object findValueAt(String text, int row, int col);

    void close();

    void setStatusByte(byte value);

    void setOpacity(float value);

    void setRangeFlag(int row1, int col1, int row2, int col2, boolean flag);

    void setRowValues(int index, Object[] values);

    void setFlagAt(boolean flag, int index);

    int countIf(int row, int col, boolean flag);

    Edit removeFlag(int index, boolean flag);

    Edit removeVector(Vector list, int index);

    /**
     * Overrides DoorsRecord with the same return type. Narrowing it to SheetView would be a
     * covariant change that affects callers typed against DoorsRecord.
     */
    @Override
    DoorsRecord getRecord();

    CellIterator<CellAttribute> iterateRange(int row1, int col1, int row2, int col2, boolean flag);

    Object resolveValue(String text, int row, int col);

    void setFloatRange(int row, int col, float value);

    void setRect(int row1, int col1, int row2, int col2, int type);

    void putObject(int row, int col, Object value, int index);

    void setText(String text);

    void setRangeVector(Vector<CellRange> ranges);

    void setAt(boolean flag, int index);

    /**
     * dispose overrides DoorsRecord, while close is declared only here. Implementations define how
     * the two relate.
     */
    @Override
    void dispose();

    double parseNumber(String text);

    /** The text read as a number in a mode of FormulaEvaluator.calcNumberMode (1 a plain number, 2 a date). */
    default double parseNumber(String text, SheetView sheet, int mode) {
        return emo.ss.formula2.FormulaEvaluator.calcNumberMode(text, sheet, mode);
    }

    int indexOfValue(int row, int col, int index);

    int indexOfFlag(int row, int col, boolean flag);

    Edit removeRect(int row1, int col1, int row2, int col2, int type);

    void clearRange(int row1, int col1, int row2, int col2);

    void clearVector(Vector list);

    boolean isFlagSet(boolean flag, int index);

    TextStyle getStyleFor(int row, int col, int index);

    Edit replaceRect(int row1, int col1, int row2, int col2, int type);

    Edit replaceBool(int row, int col, boolean flag);

    void fillRange(int row1, int col1, int row2, int col2);

    void fillVector(Vector list);

    FormulaToken[] parseFormulas(String text);

    /**
     * getIndexOf, getCellIndex, getTotal, getKey, getPosition, getQueueSize and getTotalCount are
     * inherited contracts from DoorsRecord. Changing any of them changes that parent interface
     * too.
     */
    @Override
    int getIndexOf(int index);

    void setGroup(int row, int col, int index);

    void setGroupRange(int row1, int col1, int row2, int col2);

    void setGroupFlag(int row, int col, boolean flag);

    void setGroups(Vector list);

    void setGroupVisible(boolean flag);

    int findFlagIndex(int row, int col, boolean flag);

    void shiftRow(int row, int col, int index);

    void shiftRange(int row1, int col1, int row2, int col2);

    void shiftVector(Vector list);

    void shiftFlag(boolean flag);

    @Override
    int getCellIndex(int row, int col);

    int getSpanIndex(int row1, int col1, int row2, int col2);

    void setIndexValue(int row, int col, int index);

    void setIndexObject(int row, int col, Object value);

    void setIndexFlag(boolean flag);

    @Override
    int getTotal();

    int getPositionAt(int row, int col);

    int getRectIndex(int row1, int col1, int row2, int col2);

    Edit getEditAtIndex(int row, int col, int index);

    void setPosObject(int row, int col, Object value);

    void setPosFlag(boolean flag);

    @Override
    String getKey();

    void removeAt(int index);

    void removeIndex(int row, int col, int index);

    boolean removeRange(int row1, int col1, int row2, int col2);

    void clearFlag(boolean flag);

    void insertAt(int row, int col, int index);

    boolean insertRange(int row1, int col1, int row2, int col2);

    void setEditable(boolean flag);

    void unlockAll();

    void moveRow(int row, int col, int index);

    void moveRange(int row1, int col1, int row2, int col2);

    void setMoveMode(boolean flag);

    boolean hasMoveAt(int index);

    com.android.a.a.g getColorFor(int index);

    void resizeRow(int row, int col, int index);

    void resizeRange(int row1, int col1, int row2, int col2);

    void setResize(boolean flag);

    Edit createRange(int row1, int col1, int row2, int col2);

    void selectRange(int row, int col, int index);

    void setSelectable(boolean flag);

    boolean isSelectableAt(int index);

    @Override
    int getPosition();

    int getPositionIndex(int index);

    void paintRange(int row1, int col1, int row2, int col2);

    void setPaint(boolean flag);

    int[] getIndexes(int row, int col, int index);

    float getScaleAt(int index);

    @Override
    int getQueueSize();

    Edit getEditFrom(int row, int col);

    Edit getEditRange(int row1, int col1, int row2, int col2);

    void setQueue(boolean flag);

    float getRatioAt(int index);

    CellAttribute getAttrAt(int row, int col);

    void resetRange(int row1, int col1, int row2, int col2);

    void resetFlag(boolean flag);

    float getRatio(int index);

    CellAttribute getAttr(int row, int col);

    void resetAttrRange(int row1, int col1, int row2, int col2);

    void setSelectedFlag(boolean flag);

    @Override
    int getTotalCount();

    TextStyle getStyleByIndex(int index);

    Object getRawValue(int row, int col);

    String getRangeText(int row1, int col1, int row2, int col2);

    void setTextFlag(boolean flag);

    TextStyle getStyleAtIndex(int index);

    CellIterator<CellAttribute> iterateArea(int row1, int col1, int row2, int col2);

    void setPair(int row, int col);

    int getVisibleIndex(int index);

    FileLink getLinkAtPos(int row, int col);

    BlockCursor getBlockCursor(int row1, int col1, int row2, int col2);

    int getOrder(int index);

    EditableObject getEditableFor(int row, int col);

    /**
     * Returns a java.util.List of SparseRange, while most range accessors here return Vector.
     * Callers must not cast between the two.
     */
    List<emo.ss1.sparse.CellRange> listRanges(int row1, int col1, int row2, int col2);

    Vector<CellRange> getRanges();

    Object getRawItem(int row, int col);

    /**
     * Merges are typed as MergeRange, which differs from the CellRange used by the other range
     * accessors.
     */
    Vector<MergeRange> getMerges();

    boolean isMerged(int index);

    TextStyle getStyleSlot(int row, int col);

    Vector getVectorList();

    boolean isSlotSet(int index);

    TextStyle getStyleOrDefault(int row, int col);

    boolean isAnyDirty();

    boolean isDirtyAt(int index);

    // ---- members its callers use, implemented by emo.ss1.SheetView ----
    emo.style.TextStyle getLibItem(int row, int col, int option);
    CellIterator<CellAttribute> getCellsRange(int startRow, int startCol, int endRow, int endCol);
    void setRowValue(int row, int kind, int value);
    void setFloatValue(int group, int key, float value);
    void setRowBreaks(Vector breaks);
    int getRowIndexValue(int index);
    int getColumnIndexValue(int index);
    void setShowGrid(boolean show);
    List<emo.ss1.sparse.CellRange> getCellList(int startRow, int startCol, int endRow, int endCol);
    void setRowAttribute(int row, int col, int value);
    int firstCellIndex(int row, int col);

    /** The sheet's shape layer (an AutoShapeManager), made on first use. */
    EditModel getShapeManager();

    // ---- implemented by emo.ss1.SheetView (its @Override members) ----
    boolean hasCachedRow(int row);
    int getScaledRowHeight(int row, int index);
    Edit changeDefaultColumnWidth(int width);
    DocumentStore[] getDocumentStores();
    boolean hasValueWrappers();
    CellIterator<CellAttribute> getForwardCells();
    CellIterator<CellAttribute> getReverseCells();
    void saveAll();
    int getColumnRangeWidthScaled(int startIdx, int endIdx, float scale);
    Edit clearRangeEdit(int firstRow, int firstColumn, int lastRow, int lastColumn, int isD);
    Edit setRowRangeHidden(int firstRow, int lastRow, boolean ulta);
    Edit setRowRangeSize(int firstRow, int lastRow, boolean bool, int flag);
    Edit setRowHiddenEdit(int row, boolean hidden);
    Edit setHeaderHiddenEdit(int col, boolean hidden, int mode);
    Edit setDefaultColor(com.android.a.a.g color, int mode);
    Edit removeRanges(Vector range);
    Edit applyRangeEdits(Vector<CellRange> arr, int flags);
    Edit deleteCellsEdit(Vector range, boolean flag);
    Object evaluateCellValue(String formula, int row, int col);
    void resetCellHandler();
    void setGroupState(byte state);
    void setZoomY(float zoom);
    void setCellFlagsRange(int startRow, int startCol, int endRow, int endCol, boolean flag);
    void dispatchCommand(int command, Object[] args);
    void setObjectFlag(boolean locked, int index);
    int columnIndexAt(int column, int row, boolean flag);
    Edit setHeaderHiddenDefault(int col, boolean bool);
    Edit reapplyRanges(Vector range, int flags);
    CellIterator<CellAttribute> cellsInRange(int row, int col, int n, int m, boolean canInclude);
    Object getCalcValue(String formula, int row, int col);
    void setExtAttr(int row, int col, int attr, int value, int flags);
    /** Removes the cell's extended attribute attr; flags are the store flags of the write. */
    void removeExtAttr(int row, int col, int attr, int flags);
    /** Sets the cell's extended attribute attr to value with no extra store flags. */
    default void setExtAttr(int row, int col, int attr, int value) {
        setExtAttr(row, col, attr, value, 0); // choice: no extra store flags, as setCellInfo writes it
    }
    void storeCellValue(int docId, int key1, Object key2, int value);
    void setPageTitle(String value);

    /** Sets the sheet's background picture from a file: its path goes under the background key as setPageTitle stores it (null clears). */
    // choice: setPageTitle is the background-path setter (ss1.SheetView stores a Header picture under 201,26)
    default void setBackgroundFile(File file) {
        setPageTitle(file == null ? null : file.getAbsolutePath());
    }
    void applyRangeList(Vector<CellRange> list);
    void setObjectFlagAt(boolean vertical, int index);
    double evaluateDouble(String formula);
    int getExtAttrValue(int row, int col, int attr);
    int rowIndexOf(int column, int row, boolean canInclude);
    Edit deleteRegionEdit(int firstRow, int firstColumn, int lastRow, int lastColumn, int flag);
    void addRangeIfAbsent(int x, int y, int width, int height);
    boolean hasVisibleItems(boolean row, int index);
    Edit applyRowRange(int x, int y, int x2, int y2, int type);
    Edit getCellEdit(int x, int y, boolean createIfNeed);
    void setSelection(int x, int y, int x2, int y2);
    void setColBreaks(Vector v);
    emo.style.FormulaToken[] parseFormulaRefs(String formula);
    void setStyleValue(int id, int a, int r);
    void setBooleanProperty(int x, int y, boolean val);
    void setPrintArea(Vector v);
    void setAllFlag(boolean v);
    int countMatches(int index, int type, boolean marginal);
    void setStyleLevel(int id, int a, int h);
    void removeAttrValue(int ax, int ay, int leix, int option);
    void setFilterRanges(Vector v);
    void setAllVisible(boolean v);
    int countCellsInRange(int x, int y, int x2, int y2);
    void setCellStyle(int id, int v, int hashCode);
    void setCellProperty(int x, int y, Object val);
    void setLoading(boolean loading);
    int getRangeSize(int x, int y, int x2, int y2);
    Edit getTypedCellEdit(int x, int y, int type);
    void setReadOnly2(boolean readOnly);
    void setRowSize(int x, int x2, int v);
    void setRangeFormat(int x, int y, int x2, int y2);
    void insertRows(int x, int y, int x2, int y2);
    void setProtectFlag(boolean protect);
    void checkStyles();
    void setColumnSize(int row, int a, int v);
    void clearCells(int x, int y, int x2, int y2);
    void setHiddenFlag(boolean hidden);
    boolean isRowHidden2(int index);
    com.android.a.a.g getStyleData(int id);
    /** Sets the view flag that isRowHidden2 reads (view property 5, beside the colour getStyleData reads); -1 is the active view. */
    default void setStyleFlag(boolean v, int id) {
        emo.ss.model.sheetconfig.ObjectLayout layout = getViewModel(id);
        if (layout != null) {
            layout.setClipText(v);
        }
    }
    void deleteCells(int x, int y, int x2, int y2);
    void setFlagFour(boolean flag);
    Edit getCellEditFour(int x, int y, int x2, int y2);
    void setSimpleValue(int x, int a, int v);
    int getStyleFlags(int id);
    void applyRangeFormula(int x1, int x2, int y1, int y2);
    void setFlagThirtyFive(boolean v);
    int[] getRangeIndices(int x, int y, int x2);
    Edit getCellEditTwo(int x, int y);
    Edit getRangeEdit(int x, int y, int x2, int y2);
    void setOptionA(boolean flag);
    float getViewAltScale(int row);
    void setCellAttrIndex(int x2, int y2, int style, int option);
    float getColumnScale(int id);
    CellAttribute getCellOrDefault(int x, int y);
    void updateCells(int x, int y, int x2, int y2);
    void setOptionC(boolean flag);
    emo.style.TextStyle getRowLibItem(int index);
    String getCellText(int x, int y, int x2, int y2);
    void setCalculating(boolean calculating);
    emo.style.TextStyle getColumnLibItem(int index);
    void clearCell(int x, int y);
    FileLink getCellObjectAt(int x, int y);
    BlockCursor getCellBlock(int x, int y, int x2, int y2);
    SheetDataProvider getCellRangeItem(int x, int y);
    Object getCellValueResolved(int x, int y);
    Vector<MergeRange> getDataRanges();
    /** The newest function handler of the sheet with the given id (4 is the range collection), or null. */
    emo.sheet.FunctionHandler findFunctionItem(int id);
    emo.style.TextStyle getCellLibItem(int x, int y);
    Vector getDrawObjects();
    emo.style.TextStyle getFontItem(int x, int y);
    boolean isActiveHidden();
    boolean hasCell(int v);

    // ---- record fields: a record row of the sheet's store holds an object's fields by column ----

    /** Stores an int field of the record at row. */
    default void setIntField(int row, int col, int value) {
        setValue(row, col, Integer.valueOf(value));
    }

    /** Stores a boolean field of the record at row. */
    default void setBooleanField(int row, int col, boolean value) {
        setValue(row, col, Boolean.valueOf(value));
    }

    /** Fills the row with the colour (the filter marks its rows so); flags as in setCellAt. */
    void setRowColor(int row, com.android.a.a.g color, int flags);

    // ---- style (attribute) indexes: a cell's own, its row's, its column's and the sheet's;
    // -1 means none is set. opt carries the store flags of the write. ----

    int getCellAttrIndex(int row, int col);

    void setCellAttr(int row, int col, int attrIndex, int opt);

    /** The cell's own style, or the book's default style when the cell has none. */
    TextStyle getCellAttr(int row, int col);

    /** The cell's style (as getCellAttr). */
    @Override
    default TextStyle getCellStyle(int row, int col) {
        return getCellAttr(row, col);
    }

    int getRowAttr(int row);

    void setRowAttr(int row, int attrIndex, int opt);

    /** The style index of a column. */
    int getLineAttr(int col);

    void setLineAttr(int col, int attrIndex, int opt);

    int getDefaultAttrIndex();

    void setDefaultAttrIndex(int attrIndex);

    int getColumnAttrIndex(int col);

    int getRowAttrIndex(int row);

    int getAttrIndex(int row, int col);

    /**
     * The style index the cell inherits when it has none of its own: its row's, else its
     * column's, else the sheet's (-1 for none); the same fallback AttrOps uses before writing -2.
     */
    default int getFormatMark(int row, int col) {
        int attr = getRowAttr(row);
        if (attr == -1) {
            attr = getLineAttr(col);
        }
        return attr == -1 ? getDefaultAttrIndex() : attr;
    }

    // ---- the names the sheet's callers use for markChanged and getMergedRanges ----

    // ---- further names the callers use for the members above ----

    /** The sheet's object with the given id, as its record keeps it in row 49; null when none. */
    default EditableObject getObjectById(int id) {
        Object stored = getRecord().getValue(49, id);
        return stored instanceof EditableObject ? (EditableObject) stored : null;
    }

    @Override
    default int getSheetWidth() {
        return getColumnRangeWidthScaled(0, 16383, 1.0F);
    }

    @Override
    default EditModel getManager() {
        return getShapeManager();
    }

    /** The sheet's data validation rules, or null when it has none. */
    Vector getValidations();

    /** Replaces the sheet's data validation rules (null clears them). */
    void setValidations(Vector rules);

    /** The record that stores the sheet's units (objects, rules, settings). */
    DoorsRecord getDoors();

    /** The record that stores the sheet's units (see getDoors). */
    @Override
    default DoorsRecord getStore() {
        return getDoors();
    }


    /** The sheet's grid (background) color, or null when the default is used. */
    com.android.a.a.g getBackColor();

    /** The index of the sheet's entry in the workbook's lib set, or -1. */
    int getLibIndex();

    void setLibIndex(int index);

    /** Stores value at row, column (view coordinates) keeping the cell's attributes. */
    void setCellValue2(int row, int column, Object value, int flags);

    /** Stores value at row, col keeping the cell's attributes. */
    default void setCellValue(int row, int col, Object value) {
        setCellValue2(row, col, value, 0);
    }

    /** The manual row page breaks (key 201/33) set by setFilterRanges, or null. */
    Vector getRowBreaks();

    /** The manual column page breaks (key 201/32) set by setPrintArea, or null. */
    Vector getColumnBreaks();

    /** Whether a manual row page break is set at row (getRowBreaks holds it). */
    default boolean isRowBreak(int row) {
        Vector breaks = getRowBreaks();
        return breaks != null && breaks.contains(row);
    }

    /** Whether a manual column page break is set at column (getColumnBreaks holds it). */
    default boolean isColumnBreak(int column) {
        Vector breaks = getColumnBreaks();
        return breaks != null && breaks.contains(column);
    }

    /** The bounds of the range that page breaks are laid out in; -1 when not set. */
    int getBreakStartRow();
    void setBreakStartRow(int row);
    int getBreakEndRow();
    void setBreakEndRow(int row);
    int getBreakStartColumn();
    void setBreakStartColumn(int column);
    int getBreakEndColumn();
    void setBreakEndColumn(int column);

    /** Whether a page-break range is set (its bounds are not -1). */
    boolean hasBreakRange();

    /** Marks the page-break range as one the user chose (a fitted selection) rather than the default. */
    void setCustomRange(boolean custom);

    /** Whether the page-break range is a full selection (the flag setCustomRange stores; PageBreakHelper passes its full flag). */
    boolean isFullSelect();

    /** Whether bit 1 of the active view's flags (set by setViewFlag) is on. */
    default boolean hasViewFlag() {
        return (getViewFlags(getWorkbook().getActiveViewID()) & 1) != 0;
    }

    /** Clears the state bits that addState set. */
    void clearState(long flags);

    /** Replaces the merged ranges that getSelectionRanges answers (as setMergeRanges). */
    default void setSelectionRanges(Vector<CellRange> ranges) {
        setMergeRanges(ranges);
    }

    /** The stored cell at row, col, or null when none is stored. */
    CellAttribute getRawCell(int row, int col);

    /** Whether a value is stored at row, column. */
    default boolean hasCell(int row, int column) {
        return getCellValue(row, column) != null;
    }

    /** The cell stored at row, col, or null when none is stored (see getRawCell). */
    @Override
    default CellAttribute getCell(int row, int col) {
        return getRawCell(row, col);
    }

    /** Stores an int (read back as an Integer) in column col of store row row. */
    default void setIntValue(int row, int col, int value) {
        setPropertyValue(row, col, Integer.valueOf(value));
    }

    /** Stores a boolean (read back as a Boolean) in column col of store row row. */
    default void setBooleanValue(int row, int col, boolean value) {
        setPropertyValue(row, col, Boolean.valueOf(value));
    }

    // Members that the sheet's callers use (implemented by emo.ss1.SheetView).
    int getHeaderSize(int row, boolean withHidden);
    boolean isRowHeightCustom(int row);
    boolean isRowLocked(int row);
    boolean isColumnWidthCustom(int column);
    Edit setRowHeight(int row, int height, boolean custom, int option);
    /** setRowHeight with the undo edit made (option bit 4). */
    default Edit setRowHeight(int row, int height, boolean custom) {
        // choice: option 4 (the undo edit is made and returned), as SheetEditor adds it to its edit
        return setRowHeight(row, height, custom, 4);
    }
    Edit setHeaderSize(int row, int height, boolean custom, int option);
    Edit setRowHeightEdit(int row, int height, boolean custom, int option);
    Edit changeRowHeight(int row, int height, boolean custom);
    Edit changeColumnWidth(int column, int width, boolean custom);
    Edit createColumnWidthEdit(int column, int width, boolean custom);
    Edit changeRowHidden(int row, boolean hidden, CompoundEdit edits, int option);
    Edit hideRow(int row, boolean hidden);
    Edit setRowsHide(Vector ranges, boolean hidden, int option);
    Edit hideRows(Vector ranges, boolean hidden);
    Edit createColumnHideEdit(Vector ranges, boolean hidden, int option);
    Edit setColumnHidden(Vector ranges, boolean hidden);
    /** Hides or shows one column; bit 4 of option asks for an undo edit. */
    Edit hideColumn(int column, boolean hidden, int option);
    Edit setColumnWidthEdit(Vector ranges, int width, boolean custom, int option);
    Edit adjustRowHeight(int startRow, int endRow, boolean keepCustom, int option);

    /**
     * Widens or narrows each column startColumn..endColumn to the widest content of the rows
     * startRow..endRow (as adjustRowHeight does for rows); bit 4 of option asks for an undo edit.
     */
    default Edit fitColumnWidth(int startColumn, int startRow, int endColumn, int endRow, int option) {
        CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
        for (int column = startColumn; column <= endColumn; column++) {
            int width = emo.ss1.attr.RowHeightCalc.getMaxColumnFitWidth(this, startRow, endRow, column);
            Edit edit = setColumnWidth(column, width, false, option);
            if (compound != null && edit != null) {
                compound.addEdit(edit);
            }
        }
        if (compound != null) {
            compound.end();
        }
        return compound;
    }

    /** Fits every column of the ranges to its contents; bit 4 of option asks for an undo edit. */
    Edit configColumn(java.util.Vector ranges, int option);

    /** Gives every row of the ranges the height its contents need, with an undo edit. */
    Edit configRow(java.util.Vector ranges);
    Edit changeRowHeights(int startRow, int endRow);
    void adjustRowHeights(int startRow, int endRow, int option);
    Edit adjustColumnWidth(int row, int column);
    int getRowHeightValue(int row);
    int getCurrentColumnWidth(int column);
    boolean hasHidden(boolean columns, int viewId);
    int getNextVisibleRow(int row);
    int getPreviousVisibleRow(int row);
    int getTotalRowHeight();
    int getTotalColumnWidth();
    int getTotalWidth();
    int getSheetHeight();
    boolean isDefaultHeightCustom();
    Edit setDefaultRowHeight(int height, int option);
    void setDefaultRowHeight(int height);
    Edit setStandardRowHeight(int height, int option);
    Edit createDefaultRowHeightEdit();
    Edit createSizeEdit(int height, int option);
    void setDefaultColumnWidth(int width);
    Edit setStandardColumnWidth(int width, int option);
    Edit createDefaultColumnWidthEdit();
    int addStoredObject(Object[] values);
    int addRowObject(Object[] values);
    int storeRow(Object[] values);
    int appendRow(Object[] values);
    void setRowObject(int handle, Object[] values);
    void modifyRowObject(int handle, Object[] values);
    void removeRowObject(int handle);
    void removeStoredObject(int handle);
    void removeRecord(int handle);
    Object[] getRowData(int handle);
    Object[] getPivotInfo(int handle);
    Object getStoredObject(int handle, int field);
    Object getField(int handle, int field);
    Object getRecordField(int handle, int field);
    void setStoredObject(int handle, int field, Object value, int option);
    void setPivotInfo(int handle, int field, CellRange value, int option);
    void setStoredValue(int handle, int field, int value);
    void setRowField(int handle, int field, Object value);
    void setBoolField(int handle, int field, boolean value);
    void setArrayField(int handle, int field, int[] value);
    Integer storeTable(Object[][] values);
    void putTable(Integer handle, Object[][] values);
    Object getSheetProperty(int group, int key);
    void setSheetProperty(int group, int key, int[] value);
    Object getSheetUnit(int group, int key);
    Object getDoorsUnit(int group, int key);
    void setIntUnit(int handle, int field, int value);
    void setObjectUnit(int handle, int field, CellRange[] value);
    void setUnitValue(int group, int key, Object value, int option);
    boolean isZeroShown(int viewId);
    boolean isDisplayZero(int viewId);
    void setShowZero(boolean show, int viewId);
    boolean isDisplayFormulas(int viewId);
    void setShowFormulas(boolean show, int viewId);
    boolean isGridlineVisible(int viewId);
    void setGridlineFlag(boolean visible, int viewId);
    com.android.a.a.g getGridlineColor(int viewId);
    void setGridlineColor(com.android.a.a.g color, int viewId);
    int getFitWidth(int viewId);
    int getViewFlags(int viewId);
    int getViewRow(int viewId, int pane);
    int getViewColumn(int viewId, int pane);
    boolean isPageBreakView();
    void setPageBreak(boolean on);
    void setRightToLeft(boolean rightToLeft);
    void setRowColumnHeaderFlag(boolean visible);
    Edit setTabColor(com.android.a.a.g color, int option);
    Edit setTabFontColor(com.android.a.a.g color, int option);
    com.android.a.a.g getBorderColor();
    void setSheetType(byte type);

    /** Whether the cells that break their validation rule are circled. */
    boolean isShowCircleCell();

    /** Circles (true) or stops circling the cells that break their validation rule. */
    void setShowCircleCell(boolean show);

    /** Makes the sheet a chart sheet (type 1), or a worksheet (type 0) with false. */
    default void setChart(boolean chart) {
        setSheetType((byte) (chart ? 1 : 0)); // choice: false gives back a plain worksheet
    }
    boolean isTableSheet();
    boolean isNormalSheet();
    boolean isVirtual();
    void setSheetFlags(byte flags);
    int getFlags();
    void setFlag(long flag);
    void fireEvent(long flag);
    long rendering();
    void clearEvents();
    void eventsFired();
    void setAttrIndex(int index);
    int getTableAttrIndex();
    boolean isPasswordProtected();
    boolean isRestricted();
    boolean isSelectable();
    boolean canActivate();
    boolean canDelete();
    boolean isVisible();
    boolean isShown();
    float getZoomX();
    float getZoomY();
    float getUnitScale();
    int getCellExtAttr(int row, int col, int attr);
    int getCellAttrValue(int row, int col, int attr);
    int getCellProperty(int row, int col, int attr);
    int getIntAt(int row, int col, int attr);
    void setCellInfo(int row, int col, int attr, int value);
    void setCellFlags(int row, int col, int mask, int option);
    int getRowProperty(int row, int attr);

    /** The column's own setting of the given attribute, kept on the column header cell (Integer.MAX_VALUE: unset). */
    default int getColumnAttr(int col, int attr) {
        return getExtAttrValue(-1, col, attr);
    }

    /** The column's own style, or null when the column has no attribute of its own (getColumnAttrIndex -1). */
    default TextStyle getColumnAttr(int col) {
        return getColumnAttrIndex(col) == -1 ? null : getColumnStyle(col);
    }

    /** Sets the column's own value of the given attribute on the column header cell, where getColumnAttr reads it. */
    default void setColumnAttribute(int col, int attr, int value) {
        setExtAttr(-1, col, attr, value);
    }
    int getCellAttrId(int row, int col);
    void setCellAttrId(int row, int col, int attrIndex, int option);
    int getCellStyleIndex(int row, int col);
    void setStyleIndex(int row, int col, int attrIndex, int option);
    TextStyle getFormatStyle(int row, int col);
    TextStyle getEffectiveStyleAt(int row, int col);
    TextStyle getNumberFormat(int row, int col);
    TextStyle styleAt(int row, int col);
    TextStyle getColumnStyle(int col);
    TextStyle getRowStyle(int row);
    CellAttribute getStoredCell(int row, int col);
    CellAttribute peekCell(int row, int col);
    CellAttribute getCellForEdit(int row, int col);
    Object getCellContent(int row, int col);
    int getContentType(int row, int col);
    void storeCell(int row, int col, CellAttribute cell);
    void setCellStyleWithFlags(int row, int col, CellAttribute cell, int option);
    void setRegion(int row, int col, CellAttribute cell, int option);
    void setCellText(int row, int col, String text);
    void updateCell(int row, int col);
    void updateRows(int startRow, int endRow);
    void prepareCell(int row, int col);
    int getRowCellCount(int row);
    int getRowContentCount(int row);
    int getRowSize(int row);
    int getRowLastColumn(int row);
    int lastColumnOf(int row);
    int getRowFirstColumn(int row);
    boolean isRowEmpty(int row);
    boolean isColumnEmpty(int col);
    int getUsedRowCount();
    int getUsedColumnCount();
    int getLastIndex();
    int getRowLimit();
    int maxRow();
    int lastRow();
    int maxColumn();
    int getMaxCol();
    int getSpanEndColumn(int startRow, int endRow);
    int getSpanEndRow(int startCol, int endCol);
    int getEndRowInColumns(int startCol, int endCol);
    int getRowCountInColumns(int startCol, int endCol);
    int getEndRow(int row, int col, int endRow, int endCol);
    int getEndColumn(int row, int col, int endRow, int endCol);
    int nextDataRow(int row);
    int nextDataColumn(int row, int col);

    /** The nearest column before col in the row that holds a cell, or -1 (nextDataColumn searching backward). */
    default int previousDataColumn(int row, int col) {
        for (int c = col - 1; c >= 0; c--) {
            if (getRawCell(row, c) != null) {
                return c;
            }
        }
        return -1;
    }
    CellIterator<CellAttribute> getCells(int startRow, int startCol, int endRow, int endCol, boolean forward);
    CellIterator<CellAttribute> getCellIterator();
    BlockCursor openCursor(int startCol, int startRow, int endCol, int endRow);
    Object evaluate(Object value, CellFormulaEvaluator evaluator);

    EditModel getAttributes();
    CellCache getCellCache();
    DoorsRecord getOwnerRecord();
    void beforeSave();
    boolean isTouched();
    void setTouched(boolean touched);
    boolean isMarked();
    boolean isAvailable();
    boolean isTemporary();
    boolean isDetached();
    boolean isRecalculated();
    boolean isForceA1Style();
    boolean needCalculation();
    Vector<CellRange> getMergeCandidates();
    void setMergeCandidates(Vector<CellRange> ranges);
    Vector getPageBreaks();
    void setPageBreaks(Vector breaks);
    void setPageBreaksChanged(boolean changed);
    void setRowBackground(int row, com.android.a.a.g color);
    ConditionHolder getFilterCondition();
    void setFilterCondition(ConditionHolder condition);
    Object getObjectLayouts();
    Object copy(emo.sheet.WorkBook workbook, int id);
    void setActiveState(int state);
    ObjectProperties[] getObjectList();
    ObjectProperties getObjectProperties(int index);
    int getDefaultWidth();
    void setBackColor(com.android.a.a.g color, int option);
    int getCurrentRow();
    int getCurrentColumn();
    Vector<CellRange> getSelectVector();
    void setSelectVector(Vector<CellRange> ranges, boolean clear);
    void selectRanges(Vector<CellRange> ranges, int row, int col, boolean clear);
    void repaint(int startRow, int startCol, int endRow, int endCol, long flag);
    void repaintAll(long flag);
    void repaintRange(int row, int col, int rowCount, int colCount);
    void updateFilterCell(int row, int startRow, int startCol);
    void funChanged(FunEvent event, CompoundEdit edit);
    void setDataAdjuster(DataAdjuster adjuster);
    void recoverData();
    Edit unmerge(int startRow, int startCol, int endRow, int endCol, boolean strict);
    Edit unmergeCells(int startRow, int startCol, int endRow, int endCol, boolean strict);
    /** Merges the block (each row on its own when across is set); bit 4 of option asks for an undo edit. */
    Edit mergeRange(int startRow, int startCol, int endRow, int endCol, boolean across, boolean center, int option);
    void setOtherAppIds(int[] ids);
    Edit setRangeAttribute(int startRow, int startCol, int endRow, int endCol, TextStyle format, int option);
    Edit setRangeFont(Vector ranges, TextStyle format, int formatType, int option);
    void updateViewStatus(emo.book.model.SheetView sheet, CellRange[] ranges, int action, int element);
    Edit clearRangeValues(Vector ranges, int option);
    Edit clearRangeFormats(Vector ranges, int option);
    Edit clearRangeAttrs(Vector ranges, int option);
    boolean isScaleMode();
    void reloadState();
    void disposeRow(int row);
    void addChart(emo.chart.attr.ChartObject chart);
    float getCharWidth();
    float getFontWidth();
    float getFontHeight();
    PivotModel[] getPivotModels();
    DocumentStore[] getBookmarks();
    boolean isRectBlocked(int startRow, int startCol, int endRow, int endCol, boolean alert);
    boolean unprotect(String password);

    void setMergeRanges(Vector ranges);
    void setCellStyleIndex(int row, int col, int attrIndex, int option);
    TextStyle getOwnCellStyle(int row, int col);
    int getRowSpanIndex(int row);
    boolean isCellHidden(int row, int col);
    boolean isStrictMode();
    int getLastUsedRow(int startRow, int startCol, int endRow, int endCol);
    int getLastUsedColumn(int startRow, int startCol, int endRow, int endCol);
    Edit setRowsHeight(Vector ranges, int height, boolean custom, int option);
    app.doors.Host getHost();
    void addView(int viewId);
    void removeViewModel(int viewId);
    void activate();
    byte getRowMode();
    void prepareRows();
    boolean needsRowStyle();
    boolean getCalcVersion();
    void markDirty(long flags);
    void updateFlags(long flags);
    Edit createRowEdit(int startRow, int endRow, int option);
    /** createRowEdit with the undo edit made (option bit 4). */
    default Edit createRowEdit(int startRow, int endRow) {
        // choice: option 4 (the undo edit is made and returned), as BorderHelper adds it to its edit
        return createRowEdit(startRow, endRow, 4);
    }
    Edit createCellEdit(int row, int col, int rowCount, int colCount, Object value, int option);

    /** Whether a protected sheet locks any cell of the block; alert asks for the warning. */
    default boolean isProtected(int startRow, int startCol, int endRow, int endCol, boolean alert) {
        return emo.ss1.attr.SheetRangeHelper.isRangeLocked(this, startRow, startCol, endRow, endCol, 0, alert, false);
    }

    /** Whether a protected sheet locks the row (the range test RowHeaderBean makes on a row press). */
    default boolean isRowProtected(int row) {
        return isProtected() && emo.ss.layout.ObjectOperation.isRangeProtected(this, row, 0, row, 16383);
    }

    /** Whether a protected sheet locks the column (the range test ColumnHeader makes on a column press). */
    default boolean isColumnProtected(int column) {
        return isProtected() && emo.ss.layout.ObjectOperation.isRangeProtected(this, 0, column, 1048575, column);
    }

    /** The store that holds the sheet's cells. */
    emo.ss1.CellCache getSheetGrid();

    /** The split and freeze bits of a view's layout (0x3 split, 0xC frozen); 0 without a layout. */
    default int getPaneFlags(int viewId) {
        emo.ss.model.sheetconfig.ObjectLayout layout = getViewModel(viewId);
        return layout == null ? 0 : layout.getFlagBits();
    }

    /** The number of frozen rows (the panes frozen along the vertical direction). */
    default int getVerticalFrozenCount() {
        emo.ss1.CellCache grid = getSheetGrid();
        return grid == null ? 0 : grid.getFrozenRows();
    }

    /** The number of frozen columns (the panes frozen along the horizontal direction). */
    default int getHorizontalFrozenCount() {
        emo.ss1.CellCache grid = getSheetGrid();
        return grid == null ? 0 : grid.getFrozenColumns();
    }

    /** The zoom of a view of the sheet. */
    default float getScale(int viewId) {
        return getScaleAt(viewId);
    }

    /** A row's height in pixels as a view shows it (at the sheet's scale and the view's zoom). */
    default int getRowHeight(int row, int viewId) {
        return getScaledRowHeight(row, viewId);
    }

    /** A column's width in pixels as a view shows it, scaled as getScaledRowHeight scales rows. */
    default int getColumnWidth(int column, int viewId) {
        return (int) (getColumnWidth(column) * Math.min(getScaleX(), getScaleY()) * getScale(viewId) + 0.5);
    }

    /** Whether the columns past the used ones are hidden by default. */
    boolean areColumnsHiddenByDefault();

    /** Whether the rows past the used ones are hidden by default. */
    boolean areRowsHiddenByDefault();

    /** The mediator of the sheet's drawing objects. */
    Object getShapeMediator();
    /**
     * The sheet's shared formula regions (the objects of getObjects, kept in the store under
     * property (210, 15)); a slot whose object is no shared formula is null.
     */
    default SharedFormula[] getSharedFormulas() {
        ObjectProperties[] all = getObjects();
        if (all == null) {
            return new SharedFormula[0];
        }
        SharedFormula[] shared = new SharedFormula[all.length];
        for (int i = 0; i < all.length; i++) {
            shared[i] = all[i] instanceof SharedFormula ? (SharedFormula) all[i] : null;
        }
        return shared;
    }

    /** The shared formula region at index, or null. */
    default SharedFormula getSharedFormula(int index) {
        ObjectProperties op = getObject(index);
        return op instanceof SharedFormula ? (SharedFormula) op : null;
    }

    /**
     * Registers a shared formula region: an equal region already held answers its own index; else
     * the first free slot is reused (its (210, 15) entry rewritten) or a new one is appended (its
     * description stored, its handle added to the id list under (210, 15)); answers the index,
     * which it also writes into the region.
     */
    int addSharedFormula(ObjectProperties region);
    // ---- names other callers use for members above ----

    /** Whether one of the sheet's objects (the shape mediator's objects) is being edited. */
    default boolean isEditingObject() {
        Object mediator = getShapeMediator();
        if (!(mediator instanceof emo.editor.control.EditModel)) {
            return false;
        }
        EditableObject[] objects = ((emo.editor.control.EditModel) mediator).getAllObjects(false);
        if (objects != null) {
            for (EditableObject object : objects) {
                if (object != null && object.isEditing()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The stored cell at row, col (its record with value and style), or null (see getRawCell). */
    @Override
    default CellAttribute getCellAt(int row, int col) {
        return getRawCell(row, col);
    }

    /** The last column index that holds cells (as getLastRowIndex for rows); -1 when none. */
    default int getLastColumnIndex() {
        return getLastColumn();
    }

    /**
     * Where the sheet's content starts, as {column, row}: the first column and row of the used
     * area, or null for a sheet without used cells.
     */
    // choice: the offsets are the used area's start, so that extents counted from row and
    // column 0 become counts from the start of the content (see FileHelper).
    default int[] getOffsets() {
        CellRange used = getUsedArea();
        return used == null ? null : new int[] { used.getStartColumn(), used.getStartRow() };
    }

    /**
     * The last used column; same as getUsedArea's end column, -1 for a sheet without used cells.
     */
    default int getLastColumn() {
        CellRange used = getUsedArea();
        return used == null ? -1 : used.getEndColumn();
    }

    /** The last used column in the rows startRow..endRow, -1 when none holds a cell (the row twin of getEndRowInColumns). */
    default int getLastColumn(int startRow, int endRow) {
        int last = -1;
        for (int row = startRow; row <= endRow && row < getUsedRowCount(); row++) {
            last = Math.max(last, getLastColumn(row));
        }
        return last;
    }

    /** The sheet that the row and column headers are measured on: this sheet itself. */
    default SheetView getHeader() {
        return this;
    }

    /** Whether a recalculation of the sheet is under way (see isRecalculated). */
    default boolean isCalculating() {
        return !isRecalculated();
    }

    /** The cell's area: the merged range that holds it, else the cell alone. */
    default CellRange getCellArea(int row, int col) {
        CellRange merged = getMergedRange(row, col);
        return merged != null ? merged : new CellRange(row, col, row, col);
    }

    /** Whether the book's sheet at index exists and is not hidden. */
    default boolean isSheetVisible(int index) {
        Workbook book = getWorkbook();
        SheetView sheet = book != null ? book.getSheetFromIndex(index) : null;
        return sheet != null && !sheet.isHidden();
    }

    /**
     * The last row that row reaches: the largest end row of the merged blocks that hold row, else
     * row itself.
     */
    // choice: a row is extended by the merged blocks that cross it.
    default int getExtendedRow(int row) {
        int last = row;
        Vector<CellRange> areas = getMergeAreas();
        if (areas != null) {
            for (int i = 0, n = areas.size(); i < n; i++) {
                CellRange area = areas.get(i);
                if (area != null && area.getStartRow() <= row && area.getEndRow() > last) {
                    last = area.getEndRow();
                }
            }
        }
        return last;
    }

    /**
     * The ranges that the references of a formula text name on this sheet, or null when the text
     * does not parse. A single cell reference gives a one-cell range.
     */
    default emo.ss.model.RangeRef[] parseRanges(String formula) {
        if (formula == null || formula.length() == 0) {
            return null;
        }
        emo.style.FormulaToken[] tokens = emo.ss.formula2.FormulaEvaluator.evaluateArrayDefault(formula, this);
        if (tokens == null) {
            return null;
        }
        int sheetId = getSheetID();
        java.util.ArrayList<emo.ss.model.RangeRef> refs = new java.util.ArrayList<>();
        for (emo.style.FormulaToken token : tokens) {
            int id = token.getSheetId();
            if (id != -1 && id != sheetId) {
                continue;
            }
            int endRow = token.indexC < 0 ? token.indexA : token.indexC;
            int endCol = token.indexD < 0 ? token.indexB : token.indexD;
            refs.add(new emo.ss.model.RangeRef(token.indexA, token.indexB, endRow, endCol));
        }
        return refs.toArray(new emo.ss.model.RangeRef[0]);
    }

    /**
     * The protected ranges of this sheet (its cell spans, then its blocks) as cell ranges, with
     * both ends inclusive as RangeEditChecker.isProtectedCell reads them: a span's start and end
     * are its rows, its length and flags its first and last columns. Null entries are left out.
     */
    default Vector<CellRange> getProtectedRanges() {
        Vector<CellRange> ranges = new Vector<>();
        Workbook book = getWorkbook();
        if (book == null) {
            return ranges;
        }
        emo.ss.formula2.TokenSpan[] spans = emo.ss.model.RangeEditChecker.getProtectedRanges(book.getBookName(), getSheetID());
        if (spans == null) {
            return ranges;
        }
        for (emo.ss.formula2.TokenSpan span : spans) {
            if (span != null) {
                ranges.add(new CellRange(span.getStart(), span.getLength(), span.getEnd(), span.getFlags()));
            }
        }
        return ranges;
    }

    /** Moves the columns from column on right by count, opening whole empty columns (ss1.SheetView holds it). */
    void insertColumns(int column, int count);

    /** The merged ranges marked on the previous pass, cleared on the next (TableModelOps); null when none. */
    Vector getPendingRanges();

    /** Keeps the merged ranges marked by this pass for the next one; null drops them. */
    void setPendingRanges(Vector ranges);

    /** Takes the block of rowCount x colCount cells at (row, col) out and moves the cells below it up. */
    void deleteCellsShiftUp(int row, int col, int rowCount, int colCount);

    /** Takes the block of rowCount x colCount cells at (row, col) out and moves the cells to its right left. */
    void deleteCellsShiftLeft(int row, int col, int rowCount, int colCount);

    /** Opens an empty block of rowCount x colCount cells at (row, col), moving the cells below it down. */
    void insertCellsShiftDown(int row, int col, int rowCount, int colCount);

    /** Opens an empty block of rowCount x colCount cells at (row, col), moving the cells to its right right. */
    void insertCellsShiftRight(int row, int col, int rowCount, int colCount);

    /** Sets the default row height (property 201/6, in points) with an undo edit when bit 4 of option is set (LayoutSettings, ss1.SheetView). */
    Edit setActiveIndex(int index, int option);

    /** Deletes the block r1..r2 x c1..c2, dirFlag and lowerfirst passed on to the row/column shift; bit 4 of option asks for an undo edit. */
    Edit deleteRegionWithFlags(int r1, int c1, int r2, int c2, boolean dirFlag, boolean lowerfirst, int option);

    /** Writes the row record style of a row (the row header entry read by getStyleOf); null clears it; flags go to the cell store. */
    void setHeaderStyle(int row, CellStyle style, int flags);

    /**
     * Deletes the ranges from this sheet and moves the cells after them in; type is the book's
     * two-bit code (0 whole columns, 1 whole rows, 2 cells shifted left, 3 cells shifted up, as
     * canOperate's 5/3/9/7); bit 4 of option asks for an undo edit.
     */
    Edit deleteRange(Vector<CellRange> ranges, int type, int option);

    /**
     * Opens empty cells at the ranges of this sheet; dir is the book's two-bit code (0 whole
     * columns, 1 whole rows, 2 cells shifted right, 3 cells shifted down, as canOperate's
     * 4/2/8/6). expectSubTotal counts hidden rows too for whole rows; ignoreRef moves the row
     * formats along for cells shifted down; bit 4 of insertMode asks for an undo edit.
     */
    Edit applyInsert(Vector<CellRange> ranges, int dir, boolean expectSubTotal, boolean ignoreRef, int insertMode);

    /** Sets whether the sheet's print area changed (the printing state set with it); see NamedRangeManager. */
    void setPrintChanged(boolean changed);

    /** Sets the filter flag of the sheet; the BIFF reader sets it for a sheet it reads as hidden or very hidden. */
    void setFilterFlag(boolean flag);

    /** Hands the sheet the record id of its filter (see FilterFunction.save). */
    void setFilterId(int id);

    /** Sets whether the sheet has a print area (NamedRangeManager.setSheetPrint: true when a Print_Area is set, false when it is removed). */
    void setPrinting(boolean printing);

    /**
     * The cell ranges a reference token names: a cell or area reference gives one range, its
     * relative parts moved by (row, col) as FormulaUtil.collectSimpleReferences moves them; a
     * defined name gives the ranges of its references (DefinedName.resolveReferences from the cell
     * row, col). Each range carries the sheet name of a 3-D reference. Null when the token names no
     * cells.
     */
    default emo.ss.model.RangeRef[] resolveRanges(FormulaToken token, int row, int col) {
        if (token == null) {
            return null;
        }
        FormulaToken[] refs;
        short type = token.getType();
        if (type == 3 || type == 4 || type == 17 || type == 18) {
            FormulaToken ref = (FormulaToken) token.clone();
            emo.ss.formula.FormulaUtil.shiftRefFull(ref, row, col, true, true);
            refs = new FormulaToken[] {ref};
        } else if (type == 15 || type == 107) {
            // choice: the name is looked up on the sheet its qualifier names, as FormulaFormatter.formatReference does.
            Workbook book = getWorkbook();
            emo.ss.model.named.NamedRangeManager names = book == null ? null : emo.ss.model.named.NamedRangeManager.getManager(book);
            SheetView owner = names != null && token.sheetName.length() > 0 ? book.getSheet(token.sheetName) : this;
            emo.ss.model.data.DefinedName name = names == null ? null : names.getRange(owner, token.rangeName);
            refs = name == null ? null : name.resolveReferences(this, row, col);
        } else {
            return null;
        }
        if (refs == null) {
            return null;
        }
        java.util.ArrayList<emo.ss.model.RangeRef> ranges = new java.util.ArrayList<>();
        for (FormulaToken ref : refs) {
            if (ref == null || ref.indexA < 0 || ref.indexB < 0) {
                continue;
            }
            int endRow = ref.indexC < 0 ? ref.indexA : ref.indexC;
            int endCol = ref.indexD < 0 ? ref.indexB : ref.indexD;
            emo.ss.model.RangeRef range = new emo.ss.model.RangeRef(ref.indexA, ref.indexB, endRow, endCol);
            range.sheetName = ref.sheetName;
            ranges.add(range);
        }
        return ranges.toArray(new emo.ss.model.RangeRef[0]);
    }

    /**
     * Stores a row record (col -1) or a column record (row -1), in view coordinates, as the grid's
     * header cell, as CellCache.setRowStyle stores a row's style (setCellAt(row, -1, style)).
     */
    default void setCellData(int row, int col, CellStyle record) {
        getCache().setCellAt(row, col, record, 0);
    }
}
