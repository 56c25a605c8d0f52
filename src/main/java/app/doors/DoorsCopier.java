package app.doors;

/**
 * Copies of record values from one record to another, as CellRangeUtils makes them.
 */
public final class DoorsCopier {

	private DoorsCopier() {
	}

	/** A copy of value for the destination record (see CellRangeUtils.cloneValue). */
	public static Object copyObject(Object value, DoorsRecord src, int row, DoorsRecord dest, int destIdx, int flag) {
		return CellRangeUtils.cloneValue(value, src, row, dest, destIdx, flag);
	}

	/**
	 * Copies the value at row, col of src into the document's record of the same id and returns
	 * the column it landed in (see CellRangeUtils.copyCell).
	 */
	public static int copyListRow(DoorsRecord src, int row, int col, DoorsDocument dest, int destRow, int destIdx, int flag) {
		return CellRangeUtils.copyCell(src, row, col, dest, destRow, destIdx, flag);
	}
}
