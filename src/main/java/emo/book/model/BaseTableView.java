package emo.book.model;

/**
 * BaseTableView - the sheet as its grid of rows and columns: row and column sizes, levels,
 * hidden flags and breaks, the cells' format, font, border and span indexes, the print
 * settings and the row and column edits. {@link emo.ss1.SheetView} implements it; helpers such
 * as the cell-text and row-height utilities take it.
 */
public interface BaseTableView {

    boolean isChanged();

    /** The cell's value of the given extended attribute (Integer.MAX_VALUE when the cell is missing). */
    int getExtAttrValue(int row, int col, int attr);

    /** Marks the sheet as modified (or not), e.g. after its page layout view was switched (see Sheet). */
    void setModified(boolean modified);

    /** Whether this sheet is the one its book shows as active. */
    boolean isActiveView();

    boolean hasFullRowSelection();

    int getRowBreakCount();

    int getRowSpanAt(int rowIndex);

    int computeScaledWidth(int rowHeight, int start);

    float getScaledZoom();

    int getRowHeightAt(int rowIndex);

    int getCellSpanIndex(int row, int col);

    int getRowAutoHeight(int rowIndex);

    int getCellFontIndex(int sheetId, int colCount);

    boolean[] getHiddenRowFlags();

    int getRowFormatIndex(int rowIndex);

    int getCellBorderIndex(int sheetId, int sheetRef);

    Object getPrintSetting();

    byte getSelectionKind();

    int getColumnSpanAt(int colCount);

    void setRowHeightAt(int row, int h);

    int getRowLevelAt(int rowIndex);

    void setColumnWidthAt(int col, int w);

    boolean isReadOnlyRange();

    int findUniformRowHeight();

    int getColumnLevelAt(int col);

    void setRowHiddenAt(int row, int hide);

    int getRowSizeAt(int rowIndex);

    emo.doors.undo.Edit clearRowEdits();

    void setRowAutoFit(int row, int flag);

    int getColumnSizeAt(int colIndex);

    emo.doors.undo.Edit clearColumnEdits();

    emo.doors.undo.Edit fitColumnToContent(int minW, int column);

    int getLastRowIndex();

    int getCellCountInRow(int row);

    emo.doors.undo.Edit applyRowFormat(int ali, int mode);

    int getRowCount4();

    emo.doors.undo.Edit clearRowRange(int row, int start);

    emo.doors.undo.Edit clearColumnRange(int syn, int column);

    CellStyle getColumnObject(int index);

    int getMaxRowLimit();

    emo.doors.undo.Edit clearRowAt(int rowIndex);

    void insertRowsAt(int origin, int count);

    int getFrozenRowCount();

    emo.doors.undo.Edit applyCellStyle(int rowIndex, int style);

    void hideRowAt(int rowIndex);

    int getFrozenColumnCount();

    void hideColumnAt(int columnIndex);

    void autoFitRange(int column, int minW);

    int getMaxColumnLimit();

    int getRowHeightSetting(int sheetId);

    int resolveRangeValue(int r, int c);

    int getColumnWidthSetting(int sheetId);

    void repaintRegions();

    boolean isCellMerged(int indent, int rowHeight);

    int findUniformColumnWidth();

    int resolveSpanIndex(int row, int rect);

    boolean isCellWrapped(int no);

    int findStyleIndex(int r, int c);

    com.android.a.a.g getColumnColorValue(int colIndex);

    void refreshRegions(java.util.Vector<app.doors.CellRange> ranges, int row, int column, int viewId, boolean fire);

    void refreshRegions(java.util.Vector<app.doors.CellRange> ranges, int row, int column, boolean fire);

    void refreshRegions(java.util.Vector<app.doors.CellRange> ranges, int viewId, boolean fire);

    void refreshRegions(java.util.Vector<app.doors.CellRange> ranges, boolean fire);

    void setViewDirty(boolean flag, int viewId);

    void remapStyleIds(int[] idPairs);

    void setColumnInfos(ObjectProperties[] infos);

    void applyStyles(DocumentStore[] styles);

    void setValues(Object[] values, int viewId);

    void setHiddenRows(boolean[] hidden);

    boolean renameSheet(String password, int flags);

    emo.style.FormulaToken[] attachTo(ValueWrapper value, int row, int column);

    int getDefaultRowHeight();

    int getDefaultColumnWidth();

    /** The row of the active cell (see Sheet). */
    int getActiveRow();

    /** The column of the active cell (see Sheet). */
    int getActiveColumn();

    int getActiveColumnWidth();

    int getActiveRowHeight();

    java.util.Vector<app.doors.CellRange> getSelectionRanges();

    /** Sets the zoom of a view; bit 4 of option asks for an undoable edit, else null is returned. */
    emo.doors.undo.Edit createEditScaled(float zoom, int viewId, int option);

    int getRecoveredViewId();

    String getSelectedAddress();

    com.android.a.a.g getForeColor();

    com.android.a.a.g getBackColor();

    java.util.Vector getHyperlinks();

    java.util.Vector getComments();

    java.util.Vector getPictures();

    java.util.Vector getCharts();

    int getSplitRow();

    int getSplitColumn();

    int getFreezeColumn();

    boolean hasAutoFit();

    boolean hasFrozenPanes();

    boolean hasHiddenGridlines();

    long getChangeMask();

    void applyChangeMask();

    java.util.Vector<app.doors.CellRange> getViewRegions(int viewId);

    void setCellValue2(int row, int column, Object value, int flags);

    boolean isInGroupRange(int row, int column);

    boolean hasRangeAt(int startRow, int startColumn, int endRow, int endColumn);

    boolean unprotectSheet(String password);

    PivotModel getLayout(int viewId);

    boolean isSheetHidden();

    boolean isRangeLocked(int row, int column);

    int getVisibleRowCount();

    int getRowIndexAt(int row, int column);

    boolean isRowInSelection(int row);

    int getVisibleColumnCount();

    int getColumnPosition(int column);

    int getColumnIndexAt(int row, int column);

    int getRowPosition(int row);

    int getCellWidth(int row, int column);

    boolean isAllVisible();

    ObjectProperties getColumnInfo(int index);

    PivotModel[] getCellStyles();

    emo.commonkit.link.FileLink getAttribute(int index);

    emo.editor.control.EditModel getRenderer();

    emo.editor.control.EditableObject findShapeByType(int shapeId);

    void resetRowHeight(int index);

    boolean isCellSelected();

    void setPageIndex(int index);

    boolean isNormalView();

    void setSelectedCell(int index);

    void setPrintAttr(int index);

    boolean isFormulaMode();

    void setFreezeRow(int freezeRow);

    boolean isPageBreakMode();

    int getViewMode();

    void setZoomX(int zoomX);

    void setHeaderIndex(int headerIndex);

    boolean isValidSheetId();

    float getZoomFactor();

    void setFontSize(int fontSize);

    float getScaleFactor();

    Object[] getCellValues(int columnId);

    int getValueCount(int columnId);

    boolean hasBorder();

    byte getDisplayFlags();

    void releaseValues(int columnId);

    emo.ole.convert.PageSettings getCellContext();

    emo.sheet.FunctionHandler findFunctionItem(int id);

    com.android.a.a.x getPictureImage();

    int getFillMode();

    int getRowEnd(int startIndex);

    int getColumnEnd(int startIndex);

    boolean isBorderVisible();

    boolean isHeaderVisible();

    boolean isSmoothed();

    byte getSheetFlags();

    float getScaledWidth(int index, float zoom);

    int getSpanWidth(int start, int end, float zoom);

    int storeValues(Object[] values);

    emo.doors.undo.Edit deleteRegion(int startrow, int startcol, int endrow, int endcol, int option);

    emo.doors.undo.Edit applyStyle(int flag, int viewType, emo.style.TextStyle attr, int option);

    emo.doors.undo.Edit toggleRow(int index1, int index2, boolean flag);

    emo.doors.undo.Edit setColumnWidth(int column, int width, boolean flag, int option);

    /** setColumnWidth with the undo edit made (option bit 4). */
    default emo.doors.undo.Edit setColumnWidth(int column, int width, boolean flag) {
        // choice: option 4 (the undo edit is made and returned), as RandomFill adds it to its edit
        return setColumnWidth(column, width, flag, 4);
    }

    emo.doors.undo.Edit setRowHidden(int row, boolean direction, int option);

    emo.doors.undo.Edit setCellFormat(com.android.a.a.g format, int viewType);

    emo.doors.undo.Edit deleteRanges(java.util.Vector<app.doors.CellRange> ranges, int option);

    emo.doors.undo.Edit setColumnWidths(java.util.Vector ranges, int width, boolean flag, int option);

    emo.doors.undo.Edit clearRangesKeep(java.util.Vector selectedRanges, boolean annotation);

    emo.doors.undo.Edit hideColumns(java.util.Vector ranges, boolean hidden, int option);

    TableCursor getLibSet();

    Object evaluateFormula(String text, int row, int col);

    String formatValue(ValueWrapper value, int row, int col);

    void setDisplayFlags(byte flags);

    void setZoomFactor(float zoom);

    void putCell(int row, int col, emo.sheet.Cell cell);

    void setCellStyle(int index, com.android.a.a.g value);

    void removeFunctionItem(emo.sheet.FunctionHandler item);

    void setMergedCells(java.util.Vector v);

    void setCellLocked(boolean newLocked, int endRow);

    boolean canEdit(int r1, int c1, int r2, int c2, boolean alert);

    app.doors.CellRange getRangeByBounds(int row1, int col1, int row2, int col2);

    void clearDirtyRanges();

    void resetCells();

    void saveChartIds();

    void onBeforeSave();

    emo.api.chart.ChartElement getDrawingArea();

    boolean isBookValid();

    emo.style.TextStyle getSheetProps();

    ConditionHolder getSheetRef();

    AutoStatusHolder getSheetStyles();

    /** A stored unit of the sheet by group and key (as SheetView.getSheetUnit). */
    Object getSheetUnit(int group, int key);

    // ---- members its callers use, implemented by emo.ss1.SheetView ----
    boolean isHidden();
    boolean isEditing();
    boolean isRowVisible(int index);
    boolean isColumnVisible(int index);
    emo.ss.model.sheetconfig.ObjectLayout getViewModel(int viewId);

    /** The book the sheet belongs to. */
    Workbook getWorkbook();

    /** The sheet's name (the one implementer, ss1.SheetView, holds it through CellGrid). */
    String getName();

    /** The width of all the sheet's columns, in pixels at zoom 1. */
    int getSheetWidth();

    /** The sheet's shape layer, which lists and edits its floating objects. */
    emo.editor.control.EditModel getManager();

    // The same members as in Sheet and SheetView, which every table view is: callers that hold
    // only the table view read them here.
    boolean isRightToLeft();

    boolean isChartSheet();

    /** The sheet zoom of the active view. */
    float getZoom();

    /** The height of one row, in pixels at zoom 1. */
    int getRowHeight(int index);

    /** The width of one column, in pixels at zoom 1. */
    int getColumnWidth(int index);

    /** The width of one column; withHidden counts a hidden column's width too (see Sheet). */
    int getColumnWidth(int column, boolean withHidden);

    /** The summed width of the columns startColumn..endColumn at the given scale. */
    int getColumnsWidth(int startColumn, int endColumn, float scale);

    /** The summed height of the rows startRow..endRow at the given scale. */
    int getRowsHeight(int startRow, int endRow, float scale);

    boolean isRowHidden(int index);

    boolean isColumnHidden(int index);

    /** The width of all used columns of the sheet. */
    int getTotalWidth();

    /** The merged cell ranges of the sheet. */
    java.util.Vector<app.doors.CellRange> getMergedRanges();

    Object getCellValue(int row, int column);

    /** The record the sheet's data lives in (see Sheet.getRecord). */
    app.doors.DoorsRecord getRecord();

    emo.style.TextStyle getCellStyle(int row, int column, int mask);

    void setActiveCell(int viewId, int row, int column);

    /** The zoom of one view of the sheet. */
    float getViewZoom(int viewId);

    /** Same as getViewZoom. */
    default float getZoom(int viewId) {
        return getViewZoom(viewId);
    }

    /** Sets the selected ranges of one view (as in Sheet). */
    void setSelection(java.util.Vector ranges, int viewId, boolean notify);

    /** The record that holds the view's cells. */
    app.doors.Host getHost();

    /** Height of all the rows of the sheet, at zoom 1. */
    int getSheetHeight();

    /** Height of the rows startRow..endRow at the zoom. */
    float getRowSpan(int startRow, int endRow, float zoom);

    /** Width of the columns startColumn..endColumn at the zoom. */
    float getColumnSpan(int startColumn, int endColumn, float zoom);

    /** Whether changes of the view wait to be shown. */
    boolean needsRefresh();

    /** Marks the parts of the view that flags name as changed. */
    void setFlags(long flags);

    /** The store of the sheet's properties (a chart sheet keeps its chart under 202/1). */
    emo.editor.control.EditModel getAttributes();

    /** Whether a view (-1 the active one) shows the page layout. */
    boolean isPageLayout(int viewId);

    /** Switches a view (-1 the active one) to the page layout or back to the normal view. */
    void setPageLayout(boolean on, int viewId);

    /** The zoom a view uses in the normal view. */
    float getNormalZoom(int viewId);

    /** The zoom a view uses in the page layout. */
    float getPageZoom(int viewId);
}
