package emo.ss.model;

import app.doors.CellRange;

/**
 * A range reference that can be loaded from a cell range: the formula range token with the sheet
 * helpers' accessors. All four corners are relative, as a copied range is.
 */
public class RangeRef extends emo.ss.formula.token.RangeRef implements emo.ss.recalc.ChangeListener {

	public RangeRef() {
		super();
	}

	public RangeRef(int startRow, int startCol, int endRow, int endCol) {
		super(startRow, startCol, endRow, endCol, false, false, false, false);
	}

	/** Takes the corners of the given range; the absolute flags are cleared. */
	public void assign(CellRange range) {
		setRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(),
				false, false, false, false);
	}

	/** The first row of the range. */
	public int getRow() {
		return startRow;
	}

	/** The first column of the range. */
	public int getCol() {
		return startCol;
	}

	/**
	 * The sheet a 3-D reference names (SheetView.resolveRanges sets it from the token), or "" for
	 * the sheet the reference was resolved on.
	 */
	public String sheetName = "";
}
