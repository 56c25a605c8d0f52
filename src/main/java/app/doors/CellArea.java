package app.doors;

/**
 * A rectangular block of cells, from a start row and column to an end row and column (both
 * included); a CellRange under the name that the paste and edit checks give it.
 */
public class CellArea extends CellRange {

	public CellArea() {
	}

	public CellArea(int startRow, int startColumn, int endRow, int endColumn) {
		super(startRow, startColumn, endRow, endColumn);
	}

	public CellArea(CellRange range) {
		super(range);
	}
}
