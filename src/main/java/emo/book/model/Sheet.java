package emo.book.model;

import app.doors.CellRange;
import app.doors.DoorsRecord;
import com.android.a.a.g;
import emo.commonkit.link.FileLink;
import emo.doors.undo.Edit;
import emo.ss.beans.arrays.ArrayHolder;
import emo.ss.beans.arrays.TraceCell;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss1.sparse.CellIterator;
import emo.style.FormulaToken;
import emo.style.TextStyle;
import emo.wp.table.model.CellFormat;

import java.util.Vector;

/**
 * Sheet - one sheet of a workbook as the spreadsheet's views, headers, selection, popups,
 * commands and undo edits see it: its identity and protection, its rows and columns (sizes,
 * visibility, merges), its cells (values, styles, attributes) and its view state (active cell,
 * selection, zoom, split). Every {@link SheetView} is a Sheet, and a
 * Sheet is a {@link DoorsRecord} (id, name, index, book and document come from there).
 * <p>
 * Cell-addressed methods take the row first and then the column, as in {@link SheetView}.
 */
public interface Sheet extends DoorsRecord, BaseTableView {

    // ---- identity ----
    int getSheetId();

    int getSheetID();

    Object getSheetKey();

    Workbook getWorkbook();

    /** The host of the sheet's objects (BaseTableView's form; a Host is also the DoorsRecord's host). */
    app.doors.Host getHost();

    boolean isChartSheet();

    boolean isSpecialSheet();

    boolean isDatabaseSheet();

    boolean isRightToLeft();

    boolean isPreviewMode();

    boolean isEditing();

    void setOptionB(boolean flag);

    // ---- protection ----
    boolean isProtected();

    boolean isLocked();

    boolean isCellLocked(int row, int column);

    int getProtectionFlags();

    int getProtectOptions();

    int getProtectionOptions();

    int getProtectFlags();

    int getEditFlags();

    // ---- rows and columns ----
    int getMaxRow();

    int getMaxColumn();

    int getColumnCount();

    int getFreezeRow();

    int getNextRow(int row);

    boolean isRowHidden(int index);

    boolean isColumnHidden(int index);

    boolean hasHiddenRows();

    boolean hasHiddenColumns();

    int getRowVisibility(int row);

    int getColumnVisibility(int column);

    int getRowFilterFlag(int row);

    int getRowHeight(int row, boolean withBorder);

    int getColumnWidth(int column, boolean withBorder);

    int getColumnsWidth(int startColumn, int endColumn, float scale);

    int getColumnsWidth(int startColumn, int endColumn, int scale);

    int getRowsHeight(int startRow, int endRow, float scale);

    int getRowsHeight(int startRow, int endRow, int scale);

    float getDefaultWidthRatio();

    float getDefaultHeightRatio();

    int getIconUnitWidth();

    int getIconUnitHeight();

    boolean isCustomLabeled();

    g getRowHeaderColor(int row);

    g getColumnHeaderColor(int column);

    Object getHeaderStyle();

    Object getHeaderTheme();

    g getLineColor();

    // ---- merges ----
    Vector<CellRange> getMergeAreas();

    Vector<CellRange> getMergedRanges();

    CellRange getMergedRange(int row, int column);

    boolean isMerged(int row, int column);

    // ---- cells ----
    Object getCellValue(int row, int column);

    Object getCellData(int row, int column);

    CellAttribute getCellAttribute(int row, int column);

    CellFormat getCellFormat(int row, int column);

    TextStyle getStyleAt(int row, int column);

    TextStyle getCellStyle(int row, int column, int mask);

    /** The cell's style (the sheet view gives it as getCellAttr). */
    TextStyle getCellStyle(int row, int column);

    TextStyle getCellStyleFlags(int row, int column, int mask);

    FileLink getHyperlink(int row, int column);

    boolean isDataSource(int row, int column);

    FormulaToken[] getFormulaTokens(String reference);

    CellIterator<CellAttribute> getAllCells();

    CellRange getUsedArea();

    Edit setCellValues(int row, int column, int rowCount, int columnCount, Object value);

    Edit setCells(int row, int column, int rowCount, int columnCount, Object value);

    Edit setCellStyle(int startRow, int startColumn, int endRow, int endColumn, TextStyle style, int type);

    Edit setStyle(int startRow, int startColumn, int endRow, int endColumn, TextStyle style, int type);

    /** setStyle for the one cell at row, column. */
    default Edit setStyle(int row, int column, TextStyle style, int type) {
        return setStyle(row, column, row, column, style, type);
    }

    void setPropertyValue(int row, int column, Object value);

    Workbook getFormatter();

    SheetDataProvider[] getProviders();

    /** The record that holds the sheet's stored data (its document record). */
    DoorsRecord getDataStore();

    Object getSheetData();

    AutoStatusHolder getAutoFilter();

    // ---- objects ----
    boolean hasObjects();

    Object addObject(Object[] description);

    void setPictures(ObjectProperties[] pictures);

    ObjectProperties[] getPictures2();

    Object getShapeModel();

    Object getShapeMediator();

    Object getAutoShapeManager();

    Workbook getEventDispatcher();

    // ---- view state ----
    int getActiveRow();

    int getActiveColumn();

    int getActiveCol();

    int getActiveRow(int viewId);

    int getActiveColumn(int viewId);

    void setActiveCell(int viewId, int row, int column);

    /** Makes the cell the active cell of the active view (view id -1, as getViewModel reads it). */
    default void setActiveCell(int row, int column) {
        setActiveCell(-1, row, column);
    }

    Vector<CellRange> getSelectedRanges();

    void setSelectedRanges(Vector<CellRange> ranges, boolean notify);

    void setSelection(Vector ranges, int viewId, boolean notify);

    Object getSavedSelection();

    ObjectLayout getViewModel(int viewId);

    Vector<ObjectLayout> getViewLayouts();

    float getViewZoom(int viewId);

    float getDefaultZoom();

    float getScaleX();

    float getScaleY();

    /** Sets the horizontal scale that getScaleX returns (an embedded table fits its columns to a width with it). */
    void setScaleX(float scale);

    /** Sets the vertical scale that getScaleY returns. */
    void setScaleY(float scale);

    int getAnchorOffset();

    int getSplitType(int viewId);

    int getViewX();

    int getViewY();

    int getViewState();

    boolean needsOverlay();

    // ---- auditing ----
    void setBeans(TraceCell[] traceCells);

    TraceCell[] getFormulaTrace();

    void setValidateAddress(ArrayHolder holder);

    Object getValidationCells();

    // ---- the sheet model that the sheet class implements ----
    emo.doors.undo.Edit applyRangeList(java.util.Vector<app.doors.CellRange> ranges, int flag);

    emo.doors.undo.Edit applyRangeOperation(java.util.Vector<app.doors.CellRange> ranges, int i, int flag);

    emo.doors.undo.Edit applyRowRanges(java.util.Vector ranges, int rowOp, boolean on, int flag);

    emo.doors.undo.Edit applyRangeOps(java.util.Vector ranges, int i, boolean left, boolean three, int flag);

    emo.doors.undo.Edit applyAttributeRanges(java.util.Vector<app.doors.CellRange> ranges, emo.simpletext.model.SimpleAttributeSet attrs, int mode, int flag);

    emo.doors.undo.Edit applyRowFlags(java.util.Vector ranges, boolean hidden, int flag);

    Workbook getContext();

    ValueWrapper parseFormulaAt(String expr, int anchorRow, int anchorCol);

    Object calcValueAt(int row, int column, emo.ss.formula.CellFormulaEvaluator evaluator);

    Object copyTo(Workbook workbook, int composeId);

    Object canOperate2(emo.sheet.FunEvent event, boolean operation, int type);

    Object calcValue(Object object, emo.ss.formula.CellFormulaEvaluator evaluator);

    String formatReference(emo.style.FormulaToken token, int row, int column);

    String formatReference(emo.style.FormulaToken token, Sheet sheetView, int row, int column);

    String formatFormulaWithXlfn(ValueWrapper wrapperValue, int editMode, int maxRetries, boolean noLatex);

    java.util.Vector getSortedRanges(boolean addAllRef, boolean ref);

    void setDefaultStyle(byte dft);

    void setDefaultZoom(float defaultValue);

    void addChartRange(int composeId, int idx, int maxRetries, int type, long options);

    void setTextStyle(int composeId, int idx, emo.style.TextStyle ts, boolean warn);

    void setLink(int composeId, int idx, app.ui.widget.StyleSet link);

    void setLink(int composeId, int idx, app.ui.widget.StyleSet dest, int mode);

    void setCellAttribute(int composeId, int idx, CellAttribute cell);

    void setCellAttribute(int composeId, int idx, CellAttribute cell, int mode);

    void setCellObject(int compose, int idx, Object cell, int mode);

    void setColor(com.android.a.a.g color, int flag);

    void setColorAt(int idx, com.android.a.a.g color, int index);

    void setObjectProperties(int idx, ObjectProperties chart);

    void setStyleAt(int index, CellStyle cellStyle, int mode);

    void setHeaderHiddenEdit(int index, boolean hidden, emo.doors.undo.CompoundEdit edit, int mode);

    void setHiddenFlags(int composeId, boolean[] flags);

    void markChanged(long changeFlags);

    void loadFromStream(emo.fc.html.DataAdjuster adjuster);

    void notifyViewChanged(Sheet sheetView, app.doors.CellRange[] ranges, int index, int parameter);

    void setLayoutSettings(ConditionHolder settings);

    void saveObjectsTo(SheetView sheetView);

    void notifyFunChanged(emo.sheet.FunEvent e, emo.doors.undo.CompoundEdit edit);

    void addFunctionHandler(emo.sheet.FunctionHandler handler);

    void setFile(java.io.File file);

    void setLabelText(String text);

    void setFormulaList(java.util.List<emo.ss1.sparse.CellRange> list);

    void setFormulaVector(java.util.Vector<app.doors.CellRange> vector);

    // ---- members its callers use, implemented by emo.ss1.SheetView ----
    TraceCell[] getBeans();
    void setAutoStatus(AutoStatusHolder status);
    emo.style.TextStyle getLibItem(int row, int col, int option);

    /** The used height of a column: one past its last row that holds a value, or -1 when the column is empty. */
    default int getLastRowInColumn(int column) {
        for (int row = getLastRow(); row >= 0; row--) {
            if (getCellValue(row, column) != null) {
                return row + 1;
            }
        }
        return -1;
    }

    // ---- cell items and record queue, as every sheet view overrides them ----
    Object getItem(int row, int col);

    void setItem(int row, int col, Object value);

    void setItemAt(int row, int col, Object value, int index);

    int getCellIndex(int row, int col);

    /** The style (attribute) index of the cell's own style, or -1 when none is set. */
    int getCellAttrIndex(int row, int col);

    /** Adds a rule run over row1..row2, col1..col2 to the sheet's rules (see the sheet view). */
    Edit addConditionalRule(int row1, int col1, int row2, int col2, emo.ss.model.RangeMatcher scheme); // choice: returns the undo edit, as the first-commit implementer LayoutSettings does

    /** Sets the cell's style (attribute) index; opt carries the store flags of the write. */
    void setCellAttr(int row, int col, int attrIndex, int opt);

    int getIndexOf(int index);

    DoorsRecord getRecord();

    String getKey();

    int getTotal();

    int getTotalCount();

    int getPosition();

    int getQueueSize();

    /** Applies the text format to the block startRow..endRow, startColumn..endColumn. */
    Edit createEdit(int startRow, int startColumn, int endRow, int endColumn, TextStyle style, int option);

    /** Puts the value into rowCount by columnCount cells from row, column. */
    Edit createEdit(int row, int column, int rowCount, int columnCount, Object value, int option);

    /** Width of all the columns of the sheet, at zoom 1. */
    int getTotalWidth();

    /** Row of the active cell. */
    int getCursorRow();

    /** Column of the active cell. */
    int getCursorColumn();

    boolean isProtectedSheet();

    /** Whether the sheet is hidden so that only a program can show it again. */
    boolean isVeryHidden();

    /** The layout the sheet keeps for a view of the book. */
    Object getViewLayout(int viewId);

    /** Lifts the protection of the sheet when the password fits; answers whether it did. */
    boolean unprotect(String password);

    /** How many merged blocks the sheet holds (see getMergeAreas; null counts as none). */
    default int getMergeCount() {
        java.util.Vector<app.doors.CellRange> areas = getMergeAreas();
        return areas == null ? 0 : areas.size();
    }

    /** The comment shape anchored to the cell, or null when the cell has none. */
    default emo.editor.control.EditableObject getComment(int row, int column) {
        int index = emo.ss.model.CommentHelper.getCommentIndex(this, row, column);
        return index < 0 ? null : ((emo.ss.autoshape.AutoShapeManager) getAutoShapeManager()).listObjects()[index];
    }

    /** Whether changes to the sheet are tracked as revisions (the workbook's track-change flag). */
    default boolean isTracking() {
        Workbook book = getWorkbook();
        return book != null && book.isTrackChangeFlag();
    }

    /** Marks the sheet changed (true) or not, as a record does (updateFlags). */
    @Override
    default void setModified(boolean modified) {
        DoorsRecord.super.setModified(modified);
    }
}
