package emo.table.model.copy;

import java.util.ArrayList;

/**
 * The source column indexes of a copied table, one list per row: a pasted cell reads its content
 * from the source column that its row's list holds at the cell's position (see
 * TableCellHelper.getSourceColumn). Table editors hold such lists for the clip they paste.
 */
abstract class ColumnIndexes {

    /** The number of rows that have a list of column indexes. */
    int rowCount;

    /** The source column indexes (Integer) of the given row. */
    abstract ArrayList getColumns(int row);

    /** How many column indexes the given row holds; 0 for a row without a list. */
    int getColumnCount(int row) {
        if (row < 0 || row >= rowCount) {
            return 0;
        }
        ArrayList columns = getColumns(row);
        return columns != null ? columns.size() : 0;
    }
}
