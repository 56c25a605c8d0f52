/*
 * Holds one trace as parallel arrays with one slot per cell entry (row, column, and that cell's
 * pixel row and column offsets), plus parallel ranges and rangeBounds arrays whose ranges each
 * start at an entry's cell. removeEntry keeps the four entry arrays the same length, moves
 * selectedIndex along with its entry, and drops every range anchored at the removed cell.
 */
package emo.ss.beans.arrays;

import com.android.a.a.ae;

public class TraceCell {

	public int[] rowIndexes;

	public int[] colIndexes;

	/**
	 * -1 means no entry is selected; indexOf skips the entry at this index, so removeEntry can
	 * never drop it.
	 */
	public int selectedIndex;

	public boolean selected;

	public int startRow;

	public int startCol;

	public int endRow;

	public int endCol;

	/**
	 * The first two values of each range (a, b) are the row and column of its top-left cell;
	 * removeEntry matches them against the removed cell.
	 */
	public com.android.a.a.ae[] ranges;

	public com.android.a.a.ae[] rangeBounds;

	public int[] rowOffsets;

	public int[] colOffsets;

	public TraceCell() {
		rowIndexes = new int[0];
		colIndexes = new int[0];
		ranges = new com.android.a.a.ae[0];
		rangeBounds = new com.android.a.a.ae[0];
		rowOffsets = new int[0];
		colOffsets = new int[0];
		selected = false;
		selectedIndex = -1;
		startRow = -1;
		startCol = -1;
		endRow = -1;
		endCol = -1;
	}

	/**
	 * Searches from the end, so with duplicate entries the last one wins: for entries (2,3),
	 * (5,1), (2,3) with selectedIndex 2, the search for (2,3) returns 0.
	 */
	private int indexOf(int row, int column) {
		for (int i = rowIndexes.length - 1; i >= 0; i--) {
			if (i != selectedIndex && row == rowIndexes[i] && column == colIndexes[i]) {
				return i;
			}
		}

		return -1;
	}

	public boolean removeEntry(int row, int column) {
		int index = indexOf(row, column);

		if (index == -1) {
			return false;
		}

		int length = rowIndexes.length;
		int[] oldRowIndexes = rowIndexes;
		int[] colIndexes = this.colIndexes;
		int[] oldRowOffsets = rowOffsets;
		int[] oldColOffsets = colOffsets;

		rowIndexes = new int[length - 1];
		this.colIndexes = new int[length - 1];
		rowOffsets = new int[length - 1];
		colOffsets = new int[length - 1];

		System.arraycopy(oldRowIndexes, 0, rowIndexes, 0, index);
		System.arraycopy(oldRowIndexes, index + 1, rowIndexes, index, length - index - 1);

		System.arraycopy(colIndexes, 0, this.colIndexes, 0, index);
		System.arraycopy(colIndexes, index + 1, this.colIndexes, index, length - index - 1);

		System.arraycopy(oldRowOffsets, 0, rowOffsets, 0, index);
		System.arraycopy(oldRowOffsets, index + 1, rowOffsets, index, length - index - 1);

		System.arraycopy(oldColOffsets, 0, colOffsets, 0, index);
		System.arraycopy(oldColOffsets, index + 1, colOffsets, index, length - index - 1);

		if (selectedIndex == index) {
			selectedIndex = -1;
		}
		// Entries after the removed one move down one slot, so the selection follows its entry:
		// removing index 1 with selectedIndex 3 leaves it at 2.
		if (selectedIndex > index) {
			selectedIndex = selectedIndex - 1;
		}

		int rangesLength = ranges.length;

		// Walks backwards so that removing ranges[p] leaves the indexes still to be visited in
		// place, while rangesLength tracks the shrinking length for the next copy; every range
		// anchored at the cell is dropped, not only the first.
		for (int p = rangesLength - 1; p >= 0; p--) {
			if ((row == ranges[p].a) && (column == ranges[p].b)) {
				com.android.a.a.ae[] ranges = this.ranges;
				com.android.a.a.ae[] rangeBounds = this.rangeBounds;

				this.ranges = new com.android.a.a.ae[rangesLength - 1];
				this.rangeBounds = new com.android.a.a.ae[rangesLength - 1];

				System.arraycopy(ranges, 0, this.ranges, 0, p);
				System.arraycopy(rangeBounds, 0, this.rangeBounds, 0, p);

				System.arraycopy(ranges, p + 1, this.ranges, p, rangesLength - p - 1);
				System.arraycopy(rangeBounds, p + 1, this.rangeBounds, p, rangesLength - p - 1);
				rangesLength--;
			}
		}
		return true;
	}

}
