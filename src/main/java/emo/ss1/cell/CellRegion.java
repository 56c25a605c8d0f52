/*
 * Represents rectangular parts of a sheet (a cell block, a run of rows, a run of columns, or a
 * rows-and-columns region) and copies their cell attributes out of a SheetView into arrays. Each
 * subclass stores its coordinates in its constructor and, when the fix flag is true, calls
 * buildCells at once to fill its arrays. buildCells asks the sheet, through clipRows and
 * clipColumns, where content ends, then copies cells up to that point. clear drops the sheet and
 * the built arrays, after which getCells returns null.
 */
package emo.ss1.cell;

import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.SheetView;
import emo.commonkit.format.CellFormatUtil;
import emo.ss1.CellCache;

import java.lang.reflect.Array;

/**
 * 表的不同区域的抽象
 * @see CellBlock
 * @see RowRegion
 * @see ColumnRegion
 */
public abstract class CellRegion {

    // 表对象 
    SheetView sheet;

    // 行数
    int rowCount;


    /**
     * 区域的起始行
     */
    public int getRow() { return 0; }

    /**
     * 计算区域内容的结束行
     */
    protected int clipRows(int row, int column, int height, int width) {
        // Converts a start plus an extent into inclusive end coordinates: row 2 with height 3
        // gives end row 4, and column 1 with width 2 gives end column 2. The sheet then reports
        // where content ends inside that rectangle.
        return sheet.getEndRow(row, column, height + row - 1, width + column - 1);
    }

    /**
     * 区域的起始列
     */
    public int getColumn() {
        // RowRegion does not override this, so its content scan in buildCells always starts at
        // column 0.
        return 0;
    }

    /**
     * 计算区域内容的结束列
     */
    protected int clipColumns(int row, int column, int height, int width) {
        return sheet.getEndColumn(row, column, height + row - 1, width + column - 1);
    }

    /**
     * Default extent for subclasses that do not override it; RowRegion inherits the column value,
     * so its content scan spans this whole width.
     */
    public int getMaxRows() {
        return 1048576;
    }

    public int getMaxColumns() {
        return 16384;
    }

    /**
     * 类型
     */
    public abstract int getKind();

    /**
     * 清除内容
     */
    public void clear() {
        // Subclasses call this first and then drop their own arrays, so after clear both getSheet
        // and getCells return null.
        sheet = null;
    }

    public SheetView getSheet() {
        return sheet;
    }

    /**
     * Returns null until buildCells has run, which happens only when the constructor's fix flag is
     * true, and again after clear.
     */
    public abstract CellAttribute[][] getCells();

    /**
     * 单元格块区域
     */
    public static class CellBlock extends CellRegion {

        /**
         * Indexed relative to the block origin, so cells[0][0] holds sheet cell (startRow,
         * startColumn).
         */
        CellAttribute[][] cells;
        int startRow;
        int startColumn;
        int width;
        int height;

        /**
         * x becomes the start row and y the start column; with fix false only the coordinates are
         * kept.
         */
        public CellBlock(SheetView sheet, int x, int y, int width, int height, boolean fix) {
            this.sheet = sheet;
            this.startRow = x;
            this.width = width;
            this.startColumn = y;
            this.height = height;
            if (fix) {
                buildCells();
            }
        }

        @Override
        public int getRow() {
            return startRow;
        }

        @Override
        public int getColumn() {
            return startColumn;
        }

        @Override
        public int getMaxRows() {
            return width;
        }

        @Override
        public int getMaxColumns() {
            return height;
        }

        @Override
        public int getKind() {
            return 20;
        }

        @Override
        public void clear() {
            super.clear();
            cells = null;
        }

        @Override
        public CellAttribute[][] getCells() {
            return cells;
        }

        /**
         * 构造区域内容
         */
        protected void buildCells() {
            // The result is treated as an exclusive end: the array width is columns - startColumn
            // and the loop runs while c < columns.
            int columns = clipColumns(startRow, startColumn, width, height); // 所包含cell结束的列索引
            // A negative answer from the sheet leaves cells null, so no array is built.
            if (columns < 0)
                return;
            int rows = clipRows(startRow, startColumn, width, columns);
            if (rows < 0)
                return;
            // Example: startRow 2 and startColumn 3 with rows 0 gives rows 3 and columns 4, a 1x1
            // array holding cell (2, 3).
            if(rows == 0 || columns == 0) {
            	// 区域为空时至少保留一个单元格
            	rows = startRow + 1;
            	columns = startColumn + 1;
            }
            cells = new CellAttribute[rows - startRow][columns - startColumn];
            for (int r = startRow; r < rows; r++) {
                for (int c = startColumn; c < columns; c++) {
                    cells[r - startRow][c - startColumn] = sheet.getCellAttribute(r, c);
                }
            }
        }

        /**
         * Builds the string from the last row and last column back to the first, using the first
         * row's length for every row; null entries print as "null" through string concatenation.
         */
        public String describeCells() {
            if (cells == null) {
                return "" + "NULL ";
            } else {
                String message = "";
                // 从最后开始输出
                for (int i = cells.length - 1; i >= 0; i--) {
                    for (int j = cells[0].length - 1; j >= 0; j--) {
                        message += cells[i][j];
                    }
                }
                return message + " ";
            }
        }

        @Override
        public String toString() {
            // The locale's decimal separator serves as the delimiter between the four numbers.
            return "Cells["
                    + startRow
                    + CellFormatUtil.getLocalDecimalSeparator()
                    + startColumn
                    + CellFormatUtil.getLocalDecimalSeparator()
                    + width
                    + CellFormatUtil.getLocalDecimalSeparator()
                    + height
                    + "]" + "contents:" + describeCells();
        }
    }

    /**
     * 行列区域
     */
    public static class RowColumnRegion extends CellRegion {

        private CellStyle[] rowInfos;
        private CellStyle[] columnInfos;
        private CellAttribute[][] cells;

        /**
         * Takes a snapshot of the sheet's row count at construction, so sheet must not be null.
         */
        public RowColumnRegion(SheetView sheet, boolean fix) {
            this.sheet = sheet;
            this.rowCount = sheet.getRowCount();
            if (fix) {
                buildCells();
            }
        }

        @Override
        public int getKind() {
            return 50;
        }

        @Override
        public void clear() {
            super.clear();
            rowInfos = null;
            columnInfos = null;
            cells = null;
        }

        @Override
        public CellAttribute[][] getCells() {
            return cells;
        }

        /**
         * Fills nothing, so getCells for this region returns null whatever fix was.
         */
        protected void buildCells() {
            // 暂不构造内容
        }

        @Override
        public String toString() {
            return "RowColumn";
        }
    }


    /**
     * 行区域
     */
    public static class RowRegion extends CellRegion {

        /**
         * cell内容
         */
        CellAttribute[][] cells;
        /**
         * 行头内容
         */
        CellAttribute[] headerCells;
        int startRow;
        /**
         * Holds this region's row count; the inherited rowCount is not set by this constructor and
         * stays 0.
         */
        public int rowCount2;

        public RowRegion(SheetView sheet, int startRow, int rowCount, boolean fix) {
            this.sheet = sheet;
            this.startRow = startRow;
            this.rowCount2 = rowCount;
            if (fix) {
                buildCells();
            }
        }

        @Override
        public int getRow() {
            return startRow;
        }

        @Override
        public int getMaxRows() {
            return rowCount2;
        }

        @Override
        public int getKind() {
            return 30;
        }

        @Override
        public void clear() {
            super.clear();
            cells = null;
            headerCells = null;
        }

        @Override
        public CellAttribute[][] getCells() {
            return cells;
        }

        public CellAttribute[] getHeaderCells() {
            return headerCells;
        }

        /**
         * 构造区域内容
         */
        protected void buildCells() {
            // With column 0 and the inherited maximum width, the scan covers rows startRow to
            // startRow + rowCount2 - 1 across the whole width. The +1 turns the last column index
            // into a count, so a sheet answer of -1 becomes 0 and reaches the fallback below.
            int columns = clipColumns(startRow, getColumn(), rowCount2, getMaxColumns()) + 1;
            if (columns < 0)
                return;
            // The result is used as an exclusive end row; a negative answer becomes 0.
            int rows = clipRows(startRow, getColumn(), rowCount2, columns);
            if (rows < 0)
                rows = 0;

            // When no column holds content, a single cell at (startRow, 0) is kept.
            if (columns == 0) {
                rows = startRow + 1;
                columns = 0 + 1;
            }

            cells = new CellAttribute[rows - startRow][columns - 0];
            for (int r = startRow; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    // Null attributes are skipped, leaving that array slot at its default null.
                    CellAttribute state = sheet.getCellAttribute(r, c);
                    if (state != null)
                        cells[r - startRow][c - 0] = state;
                }
            }

            // 行头内容, 至少包含一行
            int rsaved = Math.min(sheet.getRowLimit(), startRow + rowCount2);
            // Example: startRow 5, rowCount2 3 and row limit 100 give rsaved 8 and headers for
            // rows 5 to 7; with limit 4, rsaved becomes 6 and one header for row 5 remains.
            if (rsaved <= startRow) {
                rsaved = startRow + 1;
            }
            headerCells = new CellAttribute[rsaved - startRow];
            // Row headers are read with column index -1.
            for (int r = startRow; r < rsaved; r++)
                headerCells[r - startRow] = sheet.getCellAttribute(r, -1);
        }

        @Override
        public String toString() {
            return "Rows["
                    + startRow
                    + CellFormatUtil.getLocalDecimalSeparator()
                    + rowCount2 + "]\n";
        }
    }


    /**
     * 列区域
     */
    public static class ColumnRegion extends CellRegion {

        CellAttribute[][] cells;
        CellAttribute[] headerCells;
        int startColumn;
        public int columnCount;

        public ColumnRegion(SheetView sheet, int startColumn, int columnCount, boolean fix) {
            this.sheet = sheet;
            this.startColumn = startColumn;
            this.columnCount = columnCount;
            if (fix) {
                buildCells();
            }
        }

        @Override
        public int getColumn() {
            return startColumn;
        }

        @Override
        public int getMaxColumns() {
            return columnCount;
        }

        @Override
        public int getKind() {
            return 10;
        }

        @Override
        public void clear() {
            super.clear();
            cells = null;
        }

        @Override
        public CellAttribute[][] getCells() {
            return cells;
        }

        public CellAttribute[] getHeaderCells() {
            return headerCells;
        }

        /**
         * 构造区域内容
         */
        protected void buildCells() {
            // The cast requires the sheet to be the emo.ss1.SheetView implementation; any other
            // SheetView throws ClassCastException.
            CellCache model = ((emo.ss1.SheetView) sheet).getCache();
            int endCol = startColumn+columnCount-1;
            // Rows are counted from row 0, not from a start row; an answer of -1 gives a zero-row
            // array.
            int rows = sheet.getEndRowInColumns(startColumn, endCol) + 1;
            cells = new CellAttribute[rows][columnCount];
            for (int r = 0; r < rows; r++) {
            	for (int c = startColumn; c <= endCol; c++) {
            		// 模型中的行列从1开始
            		cells[r][c-startColumn] = model.getCell(r + 1, c+1);
            	}
            }
            headerCells = new CellAttribute[columnCount];
            for (int c = startColumn; c <= endCol; c++) {
            	// Column headers are read with row index -1, one for each column in the region.
            	headerCells[c-startColumn] = sheet.getCellAttribute(-1, c);
            }
        }

        @Override
        public String toString() {
            return "Columns[" + startColumn
                    + CellFormatUtil.getLocalDecimalSeparator()
                    + columnCount + "]\n";
        }
    }
}
