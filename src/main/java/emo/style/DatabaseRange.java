package emo.style;

/**
 * DatabaseRange - the cell block of a filter's database, criteria or result area: its first and
 * last row and column, each -1 while the area is not set (as the exporters check).
 */
public class DatabaseRange {

    public int startRow = -1;
    public int endRow = -1;
    public int startColumn = -1;
    public int endColumn = -1;

    /** An area that is not set. */
    public DatabaseRange() {
    }

    public DatabaseRange(int startRow, int endRow, int startColumn, int endColumn) {
        this.startRow = startRow;
        this.endRow = endRow;
        this.startColumn = startColumn;
        this.endColumn = endColumn;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndColumn() {
        return endColumn;
    }

    /** True when all four bounds are set. */
    private boolean isSet() {
        return startRow != -1 && endRow != -1 && startColumn != -1 && endColumn != -1;
    }

    /** The number of rows the area spans, 0 while it is not set. */
    public int getRowCount() {
        return isSet() ? endRow - startRow + 1 : 0;
    }

    /** The number of columns the area spans, 0 while it is not set. */
    public int getColumnCount() {
        return isSet() ? endColumn - startColumn + 1 : 0;
    }
}
