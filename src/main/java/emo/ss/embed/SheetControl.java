package emo.ss.embed;

import android.view.View;

import com.android.a.a.ae;

import emo.book.model.CellEditor;
import emo.book.model.Workbook;
import emo.ss.beans.header.SelectionBox;

/**
 * What a sheet's view offers to the cell editor and to the error checker: the active cell, the
 * regions (panes) of the view and their extents, column geometry at the view's zoom, and the edit
 * state. Geometry is in view pixels; a region id is 0 top-left, 1 top-right, 2 bottom-left,
 * 3 bottom-right.
 */
public interface SheetControl {

    Workbook getModel();

    emo.book.model.SheetView getActiveSheet();

    int getActiveSheetViewID();

    int getActiveRegionViewID();

    int getActiveRow();

    int getActiveColumn();

    Object getCellValue(int row, int column);

    CellEditor getCellEditor();

    SelectionBox getCorner();

    float getZoom();

    int getViewWidth();

    int getRowHeaderWidth();

    int getRowsHeight(int startRow, int endRow);

    int getColumnWidth(int column);

    int getColumnsWidth(int startColumn, int endColumn);

    /** The x of the column's left edge in the view, counted from the active region. */
    int getColumnPosition(int column);

    /** The x of the column's left edge in the region; absolute adds the region's view offset. */
    int getColumnOffset(int region, int column, boolean absolute);

    /** Same as getColumnOffset: the x where the cell's column starts in the region. */
    int getCellOffset(int region, int column, boolean absolute);

    int getRegionStartColumn(int region);

    int getRegionEndColumn(int region);

    /** The region's bounds in the view: x, y, width, height. */
    ae getRegionRect(int region);

    int getRegionWidth(int region);

    /** The region's extent along an axis: 0 its width, 1 its height. */
    int getRegionLength(int axis, int region);

    boolean isInEditMode();

    /** Ends the cell edit in progress, keeping what was typed. */
    void finishEdit();

    /** Redraws the view with the sheet's current content. */
    void refresh();

    View focusSearch(int direction);

    boolean requestFocus();
}
