/*
 * Holds an inclusive rectangle of cells as start and end row and column, and answers containment,
 * overlap, intersection and union questions about it. Each geometry method reads the four fields
 * or their getters and assumes start is at or below end, since nothing enforces that order. The
 * interface hooks that take a host record or stream do nothing or return constants. The exceptions
 * are getBytes, which pulls this range's rows from the host and writes every non-null cell through
 * CellRangeUtils, and prepareMove, which hands the move to CellRangeUtils.
 */
package app.doors;

import emo.doors.codec.ByteBuf;
import emo.autosave.RecordStream;

import java.io.Serializable;

public class CellRange implements Copyable, DoorsObject, Serializable {
	private int endColumn;

	private int startColumn;

	private int startRow;

	private int endRow;

	public CellRange() {
		// -1 in every corner marks an unset range; getRowCount and getColumnCount then give 1, not
		// 0, because -1 - (-1) + 1 = 1.
		this.endColumn = this.startColumn = this.endRow = this.startRow = -1;
	}

	public CellRange(int startRow, int startColumn, int endRow, int endColumn) {
		this.startRow = startRow;
		this.startColumn = startColumn;
		this.endRow = endRow;
		this.endColumn = endColumn;
	}

	public CellRange(CellRange range) {
		// Starting from the unset corners means a null argument yields an unset range instead of
		// throwing.
		this.endColumn = this.startColumn = this.endRow = this.startRow = -1;
		if (range != null) {
			this.startRow = range.startRow;
			this.startColumn = range.startColumn;
			this.endRow = range.endRow;
			this.endColumn = range.endColumn;
		}
	}

	@Override
	public void adjustAfterOpen(DoorsRecord host, int row, int col) {
	}

	@Override
	public void adjustAfterSave(DoorsRecord host, int row, int col) {
	}

	@Override
	public void adjustBeforeSave(DoorsRecord host, int row, int col) {
	}

	public long adjustDOORSAddress(int author, int timeStamp, int attrType, int row, long col) {
		return -1L;
	}

	public int c0() {
		return this.startColumn;
	}

	public int c1() {
		return this.endColumn;
	}

	@Override
	public void clear(DoorsRecord host, int row, int col) {
	}

	@Override
	public DoorsObject clone(DoorsRecord a, int col, DoorsRecord b, int row, int option) {
		// Records, row, column and option are ignored; the result is the same copy the no-argument
		// clone returns.
		return (DoorsObject) clone();
	}

	@Override
	public Object clone() {
		Object obj = null;
		try {
			// Only four int fields exist, so the field copy is complete; if cloning is refused the
			// fallback is an unset -1 range, not a copy of this one.
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			obj = new CellRange();
		}
		return obj;
	}

	/**
	 * Inclusive on all four edges: the range (2,3)-(5,7) contains (5,7) but not (6,7).
	 */
	public boolean contains(int row, int column) {
		return (row >= this.startRow && row <= this.endRow && column >= this.startColumn && column <= this.endColumn);
	}

	/**
	 * The given start is compared only with this start and the given end only with this end, so
	 * (row, col)-(row1, col1) must itself be ordered for the answer to mean containment.
	 */
	public boolean contains(int row, int col, int row1, int col1) {
		return (row >= getStartRow() && row1 <= getEndRow() && col >= getStartColumn() && col1 <= getEndColumn());
	}

	public boolean contains(CellRange aRange) {
		int sr = aRange.getStartRow();
		int fc = aRange.getStartColumn();
		int fr = aRange.getEndRow();
		int lc = aRange.getEndColumn();
		return (sr >= getStartRow() && fr <= getEndRow() && fc >= getStartColumn() && lc <= getEndColumn());
	}

	public boolean equals(int row, int col, int row1, int col1) {
		return (this.startRow == row && this.startColumn == col && this.endRow == row1 && this.endColumn == col1);
	}

	public boolean equals(CellRange range) {
		return equals(range.startRow, range.startColumn, range.endRow, range.endColumn);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CellRange)
			return equals((CellRange) obj);
		return false;
	}

	public int getAttrType() {
		return 0;
	}

	@Override
	public byte[] getBytes(DoorsRecord host, int offset) {
		int i, k, j, n;
		// Asks the host for getRowCount rows from offset 0 of this range; a null block gives null
		// rather than an empty array.
		Object[][] data = host.getBlock(this, 0, getRowCount());
		if (data == null)
			return null;
		ByteBuf buf = new ByteBuf();
		for (i = 0, k = data.length; i < k; i++) {
			Object[] objs = data[i];
			// Null rows and null cells are skipped, so the bytes hold only present values, row by
			// row and left to right.
			if (objs == null) {
				continue;
			}
			for (j = 0, n = objs.length; j < n; j++) {
				if (objs[j] != null)
					CellRangeUtils.writeValue(objs[j], host, buf, offset);
			}
		}
		return buf.toByteArray();
	}

	public int getColumnCount() {
		return this.endColumn - this.startColumn + 1;
	}

	public long getCompatibleIndex() {
		return -10000;
	}

	public long getDoorsObjectSize(int compatibility) {
		return 16L;
	}

	@Override
	public int getDoorsObjectType() {
		return 983040;
	}

	public int getEndColumn() {
		return this.endColumn;
	}

	public int getEndRow() {
		return this.endRow;
	}

	@Override
	public int getInternalType() {
		return 983040;
	}

	public int getRowCount() {
		return this.endRow - this.startRow + 1;
	}

	@Override
	public int getSharedAttrIndex() {
		return 0;
	}

	public int getStartColumn() {
		return this.startColumn;
	}

	public int getStartRow() {
		return this.startRow;
	}

	/**
	 * Null when range is null or disjoint; otherwise the later starts and earlier ends, e.g.
	 * (0,0)-(4,4) with (2,3)-(9,9) gives (2,3)-(4,4).
	 */
	public CellRange intersection(CellRange range) {
		CellRange result = null;
		if (range != null && range.startColumn <= this.endColumn && range.startRow <= this.endRow
				&& range.endColumn >= this.startColumn && range.endRow >= this.startRow) {
			int minRow = (range.startRow > this.startRow) ? range.startRow : this.startRow;
			int minColumn = (range.startColumn > this.startColumn) ? range.startColumn : this.startColumn;
			int maxRow = (range.endRow < this.endRow) ? range.endRow : this.endRow;
			int maxColumn = (range.endColumn < this.endColumn) ? range.endColumn : this.endColumn;
			result = new CellRange(minRow, minColumn, maxRow, maxColumn);
		}
		return result;
	}

	/**
	 * Unlike intersection, a null argument throws here.
	 */
	public boolean intersects(CellRange range) {
		return overlap(range.startRow, range.startColumn, range.endRow, range.endColumn);
	}

	public boolean isSingle() {
		return (this.startRow == this.endRow && this.startColumn == this.endColumn);
	}

	/**
	 * Checks rows only, true just for rows 0 through 1048575 whatever the columns.
	 */
	public boolean isWholeColumn() {
		return (this.startRow == 0 && this.endRow == 1048575);
	}

	public boolean isWholeRow() {
		return (this.startColumn == 0 && this.endColumn == 16383);
	}

	/**
	 * All comparisons are inclusive, so touching edges count: (0,0)-(2,2) overlaps a rectangle
	 * starting at (2,2).
	 */
	public boolean overlap(int row, int col, int row1, int col1) {
		return (row <= this.endRow && col <= this.endColumn && row1 >= this.startRow && col1 >= this.startColumn);
	}

	@Override
	public void prepareMove(DoorsRecord fromBook, int fromRow, DoorsRecord toBook, int toRow, int toColumn, int rowCount) {
		// Only the books, this range, the target column and the row count are passed on; fromRow
		// and toRow are not used.
		CellRangeUtils.moveRange(fromBook, this, toBook, toColumn, rowCount);
	}

	public int r0() {
		return this.startRow;
	}

	public int r1() {
		return this.endRow;
	}

	public long readContent(RecordStream in, long pos, DoorsRecord source, int sourceCol, int targetCol) {
		return -1L;
	}

	public void set(int startRow, int startColumn, int endRow, int endColumn) {
		this.startRow = startRow;
		this.startColumn = startColumn;
		this.endRow = endRow;
		this.endColumn = endColumn;
	}

	public void setCompatibleIndex(long compatibleIndex) {
	}

	public void setEndColumn(int endColumn) {
		this.endColumn = endColumn;
	}

	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	public void setStartColumn(int startColumn) {
		this.startColumn = startColumn;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("emo.doors.BasicRange");
		buf.append(": ");
		buf.append("minRow");
		buf.append(": ");
		buf.append(this.startRow);
		buf.append(" ");
		buf.append("minColumn");
		buf.append(": ");
		buf.append(this.startColumn);
		buf.append(" ");
		buf.append("maxRow");
		buf.append(": ");
		buf.append(this.endRow);
		buf.append(" ");
		buf.append("maxColumn");
		buf.append(": ");
		buf.append(this.endColumn);
		return buf.toString();
	}

	/**
	 * Smallest rectangle covering both, returned as a new range: (2,2)-(3,3) with (0,5)-(1,6)
	 * gives (0,2)-(3,6).
	 */
	public CellRange union(int row, int col, int row1, int col1) {
		int minRow = (row > this.startRow) ? this.startRow : row;
		int minColumn = (col > this.startColumn) ? this.startColumn : col;
		int maxRow = (row1 < this.endRow) ? this.endRow : row1;
		int maxColumn = (col1 < this.endColumn) ? this.endColumn : col1;
		return new CellRange(minRow, minColumn, maxRow, maxColumn);
	}

	public CellRange union(CellRange range) {
		return union(range.startRow, range.startColumn, range.endRow, range.endColumn);
	}

	public long writeContent(RecordStream out, DoorsRecord source, int sourceCol, int targetCol) {
		return -1L;
	}

	/** The last row of the range (as getEndRow). */
	public int getLastRow() {
		return getEndRow();
	}

	/** The last column of the range (as getEndColumn). */
	public int getLastColumn() {
		return getEndColumn();
	}

	// Other names the sheet code reads the corners by.
}
