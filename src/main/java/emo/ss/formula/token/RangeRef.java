package emo.ss.formula.token;

/**
 * Represents a two-dimensional cell range reference token.
 */
public class RangeRef extends Token {

    /** The first row (absolute or relative) included in the range */
    public int startRow;
    /** The last row (absolute or relative) included in the range */
    public int endRow;
    
    /** The first column (absolute or relative) included in the range */
    public short startCol;
    /** The last column (absolute or relative) included in the range */
    public short endCol;

    /** Whether the start row is absolute or relative */
    public boolean startAbsolute;

    /** Whether the end row is absolute or relative */
    public boolean endAbsolute;

    /** Whether the end column is absolute or relative */
    public boolean colAbsolute;

    /** Whether the start column is absolute or relative */
    public boolean rowAbsolute;

    /**
	 * Creates a new {@code RangeRef}.
	 */
	public RangeRef() {
		this(-1, -1, -1, -1, false, false, false, false);
	}

	/**
	 * Creates a new {@code RangeRef} with the specified parameters.
	 * 
	 * @param startRow the starting row (absolute or relative) of the range
	 * @param startCol the starting column (absolute or relative) of the range
	 * @param endRow the ending row (absolute or relative) of the range
	 * @param endCol the ending column (absolute or relative) of the range
	 * @param startRowAbs whether the starting row is absolute
	 * @param endRowAbs whether the ending row is absolute
	 * @param startColAbs whether the starting column is absolute
	 * @param endColAbs whether the ending column is absolute
	 */
	public RangeRef(int startRow, int startCol, int endRow, int endCol,
			boolean startRowAbs, boolean endRowAbs, boolean startColAbs,
			boolean endColAbs) {
		// Set before setRange. DepthRef overwrites it afterwards.
		code = 4;
		setRange(startRow, startCol, endRow, endCol,
				startRowAbs, endRowAbs, startColAbs, endColAbs);
	}

	/**
	 * Sets the range data for this instance.
	 * 
	 * @param startRow the starting row of the range (absolute or relative)
	 * @param startCol the starting column of the range (absolute or relative)
	 * @param endRow the ending row of the range (absolute or relative)
	 * @param endCol the ending column of the range (absolute or relative)
	 * @param startRowAbs whether the starting row is absolute
	 * @param endRowAbs whether the ending row is absolute
	 * @param startColAbs whether the starting column is absolute
	 * @param endColAbs whether the ending column is absolute
	 */
	public void setRange(int startRow, int startCol, int endRow, int endCol,
			boolean startRowAbs, boolean endRowAbs, boolean startColAbs,
			boolean endColAbs) {
		this.startRow = startRow;
		// Both columns are narrowed to short, so 70000 becomes 4464.
		this.startCol = (short)startCol;
		this.endRow = endRow;
		this.endCol = (short)endCol;
		this.startAbsolute = startRowAbs;
		this.endAbsolute = endRowAbs;
		// The start-column flag is stored in rowAbsolute and the end-column flag in colAbsolute.
		// Keep this mapping when reading the fields.
		this.rowAbsolute = startColAbs;
		this.colAbsolute = endColAbs;
	}
	@Override
	public boolean equals(Object o)
	{
		if( this == o ) return true;
		if( o instanceof RangeRef )
		{
			RangeRef tcr = (RangeRef)o;
			if( startRow != tcr.startRow ) return false;
			if( startCol != tcr.startCol ) return false;
			if( endRow != tcr.endRow ) return false;
			if( endCol != tcr.endCol ) return false;
			if( startAbsolute != tcr.startAbsolute ) return false;
			if( endAbsolute != tcr.endAbsolute ) return false;
			if( rowAbsolute != tcr.rowAbsolute ) return false;
			if( colAbsolute != tcr.colAbsolute ) return false;
			// Also requires equal code and kind, so a DepthRef never equals a plain RangeRef.
			return super.equals(o);
		}
		return false;
	}
}
