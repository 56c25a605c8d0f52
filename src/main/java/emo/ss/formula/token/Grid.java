package emo.ss.formula.token;

import emo.ss1.attr.CellValueCalc;

/**
 * Array token object.
 */
public class Grid extends Token implements CellLookup {

    /**
     * The lowest row written since the last resize, or -1.
     */
    public int dirtyMinRow = -1;

    /**
     * The highest row written since the last resize, or -1.
     */
    public int dirtyMaxRow = -1;

    /** Flag cleared by {@code reset(int, int)}. */
    public boolean dirty;

    /** Value used in conjunction with {@code setCursor(int)} */
    private int cursor;

    /** Flag cleared by {@code reset(int, int)}. */
    public boolean modified;

    /** Row count of the grid */
    public int rows;

    /** Column count of the grid */
    public short cols;

    /** Row major cells in the grid */
    public Object [] cells;

    /**
	 * Creates a new {@code Grid} object with the specified rows and columns.
	 * 
	 * @param rows the number of rows in the array
	 * @param columns the number of columns in the array
	 * @see #resize(int, int)
	 * @see #reset(int, int)
	 */
	public Grid(int rows, int columns) {
		this(rows, columns, new Object[rows * columns]);
	}

	/**
	 * Creates a new {@code Grid} object with the specified parameters.
	 * 
	 * @param rowCount the number of rows in the array
	 * @param colCount the number of columns in the array
	 * @param newCells the array used to back the grid
	 * @see #resize(int, int)
	 * @see #reset(int, int)
	 */
	public Grid(int rowCount, int colCount, Object[] newCells) {
		code = 16;
		// The row count passes through a short cast here, so 40000 rows is stored as -25536.
		// resize() does not cast.
		rows = (short)rowCount;
		cols = (short)colCount;
		cells = newCells;
	}

	/**
	 * Checks if the given position is inside the grid.
	 * 
	 * @throws IndexOutOfBoundsException if the given position is <i>not</i> inside the grid
	 */
	private void checkBounds(int row, int col) {
		// Only upper bounds are checked. A negative index reaches the array and fails there
		// instead.
		if (row >= rows || col >= (int)(cols & 0xffff))
			throw new IndexOutOfBoundsException("(" + row + ", " + col + ")");
	}

	/**
	 * Returns the index of the specified (row, col) pair in the array. The (row, col) pair must be in bounds.
	 */
	private int indexOf(int row, int col) {
		// The column count is read as unsigned, so a stored short of -1 counts as 65535 columns.
		return row * (cols & 0xffff) + col;
	}

	/**
	 * Sets a cursor value.
	 * 
	 * @param c the position of the cursor
	 */
	public void setCursor(int c) {
		cursor = c;
	}

	/**
	 * Resizes the grid, sets the grid code and clears both flags.
	 * 
	 * @param rows the number of rows in the grid
	 * @param cols the number of columns in the grid
	 */
	public void reset(int rows, int cols) {
		resize(rows, cols);
		setDirty(true);
		// setDirty(true) restores code 16 before both flags are cleared.
		modified = dirty = false;
	}

	/**
	 * Sets the object value of the given position in the grid and widens the written row range.
	 * 
	 * @param row the row of the cell
	 * @param col the column of the cell
	 * @param value the object to be set
	 * @throws IndexOutOfBoundsException if the given position is <i>not</i> inside the grid
	 */
	public void setCell(int row, int col, Object value) {
		checkBounds(row, col);
		cells[indexOf(row, col)] = value;
		// Widens the recorded range. For example, with range 2..5, writing row 7 gives 2..7 and
		// writing row 3 keeps 2..5.
		if (dirtyMinRow >= 0 && dirtyMaxRow >= 0) {
			dirtyMinRow = Math.min(dirtyMinRow, row);
			row = Math.max(dirtyMaxRow, row);
		} else
			dirtyMinRow = row;
		dirtyMaxRow = row;
	}

	/**
	 * Switches the token code between 16 (true) and 121 (false).
	 * 
	 * @param b which code to use
	 */
	public void setDirty(boolean b) {
		// Code 121 only marks the state here. setDirty leaves the dirty field unchanged.
		code = b ? (short) 16 : (short) 121;
	}

	/** {@inheritDoc} */
	@Override
	public Object lookup(int row, int col) {
		return getCell(row, col);
	}

	/**
	 * Sets the dimensions of this grid and resets the written row range. A new backing array is created when the new size exceeds the old one.
	 * 
	 * @param rowCount the new row count
	 * @param colCount the new column count
	 */
	public void resize(int rowCount, int colCount) {
		rows = rowCount;
		cols = (short)(0xffff & colCount);
		// Read before the range is reset to -1 on the next line.
		int oldSize = dirtyMinRow * dirtyMaxRow;
		dirtyMaxRow = dirtyMinRow = -1;
		int newSize = rowCount * colCount;
		// A fresh empty array replaces the old cells whenever either test holds. Otherwise the old
		// contents stay in the reused array.
		if (newSize > cells.length || newSize > oldSize)
			cells = new Object[newSize];
	}

	/**
	 * Returns an object from within the grid.
	 * 
	 * @param row the row of the object
	 * @param col the column of the object
	 * @return the object in the given row and column
	 * @throws IndexOutOfBoundsException if the given cell is <i>not</i> inside the grid
	 */
	public Object getCell(int row, int col) {
		checkBounds(row, col);
		return cells[indexOf(row, col)];
	}

	/**
	 * Returns an object from within the grid. A single row or column applies to every index; a position outside the grid yields {@code CellValueCalc.FunctionCodes}.
	 * 
	 * @param row the row of the object
	 * @param col the column of the object
	 * @return the object in the given row and column
	 * @see #getCell(int,int)
	 */
	public Object getCellSafe(int row, int col) {
		// A grid with one row or one column repeats it for every index. For example, a 1x3 grid
		// returns row 0 for row 5.
		if (rows == 1)
			row = 0;
		if (cols == 1)
			col = 0;
		if (row < rows && col < (int)(0xffff & cols))
			return cells[indexOf(row, col)];
		// Returned for any position beyond the grid instead of throwing.
		return CellValueCalc.FunctionCodes;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o instanceof Grid) {
			Grid gridToken = (Grid)o;
			if (gridToken.rows != rows || gridToken.cols != cols)
				return false;
			// The locals shadow the fields, holding this grid's size for the loop.
			for (int row = 0, rows = this.rows; row < rows; row++) {
				for (int col = 0, cols = 0xffff & this.cols; col < cols; col++) {
					Object a = getCell(row, col);
					Object b = gridToken.getCell(row, col);
					// The same reference, including both null, counts as equal.
					if (a == b) {
						continue;
					} else if (a instanceof Number) {
						if (!(b instanceof Number))
							return false;
						Number na = (Number)a, nb = (Number)b;
						// Double.compare treats NaN as equal to NaN and 0.0 as different from
						// -0.0. An Integer 1 equals a Double 1.0.
						if (Double.compare(na.doubleValue(), nb.doubleValue()) != 0)
							return false;
					} else if (a instanceof String) {
						String sa = (String)a;
						if (!sa.equals(b))
							return false;
					} else if (a instanceof Boolean) {
						Boolean ba = (Boolean)a;
						if (!ba.equals(b))
							return false;
					} else {
						// Any other cell type is unequal unless it is the same reference.
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	public int getCursor() {
		return cursor;
	}
	
}
