package emo.commonkit;

import emo.book.model.Sheet;

/**
 * Where a cell's edges lie in a sheet, in sheet units at zoom 1: the x of a column's right edge
 * and the y of a row's bottom edge, counted from a first column or row.
 */
public class CellLocator {

    private CellLocator() {
    }

    /**
     * The x of the right edge of column, counted from the left edge of column from: the widths
     * of columns from through column. A column before from gives 0.
     */
    public static int getColumnX(Sheet sheet, int from, int column) {
        if (column < from) {
            return 0;
        }
        return sheet.getColumnsWidth(from, column, 1.0f);
    }

    /**
     * The y of the bottom edge of row, counted from the top edge of row from: the heights of rows
     * from through row. A row before from (row -1 for the first row) gives 0.
     */
    public static int getRowY(Sheet sheet, int from, int row) {
        if (row < from) {
            return 0;
        }
        return sheet.getRowsHeight(from, row, 1.0f);
    }
}
