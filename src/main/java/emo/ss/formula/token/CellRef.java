package emo.ss.formula.token;

/**
 * Represents a cell reference token. Rows and columns are absolutely referenced if the relevant boolean flag is set.
 */
public class CellRef extends Token {

    /** The row (absolute or relative) of this object */
    public int row;
    
    /** The column (absolute or relative) of this object */
    public short column;

    /** Whether or not the row is an absolute reference */
    public boolean absoluteRow;

    /** Whether or not the column is an absolute reference */
    public boolean absoluteCol;

	/**
	 * Creates a new {@code CellRef} object.
	 */
	public CellRef() {
		this(-1, -1, false, false);
	}

	/**
	 * Creates a new {@code CellRef} object with the specified parameters
	 * 
	 * @param row the row
	 * @param col the column
	 * @param isRowAbs whether or not the row reference is absolute
	 * @param isColAbs whether or not the column reference is absolute
	 */
	public CellRef(int row, int col, boolean isRowAbs, boolean isColAbs) {
		// The code is set before setPosition. Subclasses overwrite it after this constructor
		// returns.
		code = 3;
		setPosition(row, col, isRowAbs, isColAbs);
	}

	/**
	 * Sets the position field of the object.
	 * 
	 * @param row the row
	 * @param col the column
	 * @param isRowAbs whether or not the row reference is absolute
	 * @param isColAbs whether or not the column reference is absolute
	 */
	public void setPosition(int row, int col, boolean isRowAbs, boolean isColAbs) {
		this.row = row;
		// The column is narrowed to a short, so 70000 is stored as 4464.
		this.column = (short) col;
		absoluteRow = isRowAbs;
		absoluteCol = isColAbs;
	}
	@Override
	public boolean equals(Object o)
	{
		if( this == o ) return true;
		if( o instanceof CellRef )
		{
			CellRef tcr = (CellRef)o;
			if( row != tcr.row ) return false;
			if( column != tcr.column ) return false;
			if( absoluteRow != tcr.absoluteRow ) return false;
			if( absoluteCol != tcr.absoluteCol ) return false;
			// Also requires equal code and kind, so a LevelRef never equals a plain CellRef with
			// the same position.
			return super.equals(o);
		}
		return false;
	}
	/**
	 * The direction in which an arrow key nudges the selected objects, in the codes that the
	 * mediators' nudgeObjects reads: 0 left, 1 up, 2 right, 3 down; -1 for any other key.
	 */
	public static int keyDiversion(int keyCode) {
		// choice: codes follow the nudgeObjects implementations (0 left, 1 up, 2 right, 3 down)
		switch (keyCode) {
		case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
			return 0;
		case android.view.KeyEvent.KEYCODE_DPAD_UP:
			return 1;
		case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
			return 2;
		case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
			return 3;
		default:
			return -1;
		}
	}
}
