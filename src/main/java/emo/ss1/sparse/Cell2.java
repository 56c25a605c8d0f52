package emo.ss1.sparse;

import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.commonkit.CellTextUtil;

/**
 * Chunked array that treats a row as hidden when its first cell holds a
 * wrapped style, and caches whether the chunk has any visible row at all.
 */
public class Cell2 extends ChunkedSparseArray<CellAttribute> implements Cloneable {

	/** -1: unknown, 0: at least one visible row, 1: every row hidden. */
	private short visibilityState = -1;

	/** Creates a new chunk of the given dimensions. */
	public Cell2(int rows, int cols) {
		super(rows, cols);
	}

	/** Determines whether the provided row is currently hidden. */
	private boolean isCellHidden(int row) {
		// A row is hidden only when column 0 holds a wrapped CellStyle; an empty first cell counts
		// as visible.
		CellAttribute head = get(row, 0);// 获得第一列的单元元素
		if (head != null) {
			Object value = head.getCellValue();
			return value instanceof CellStyle && ((CellStyle) value).isWrapped();
		}
		return false;
	}

	/** Invalidate cached visibility state when the first column changes. */
	@Override
	void onRangeChanged(int start, int col, int end) {
		if (col == 0) {// 第一列
			// Casting 0xFFFF to short gives -1, so any change in column 0 drops the cached state
			// and the next lookup rescans the whole chunk.
			this.visibilityState = (short) 0xFFFF;// -1
		}
	}

	/** Deep clone that also clones cached row data. */
	@Override
	public Object clone() {
		Cell2 result = (Cell2) super.clone();
		result.rows = (Object[][]) CellTextUtil.deepClone((Object) this.rows);
		return result;
	}

	/** Finds the last visible row at or before {@code preferred}. */
	int rowOffset(int preferred) {
		// While the state is unknown, the whole chunk is scanned so the cache gets settled. A
		// visible row found only after preferred still returns -1, but it records state 0.
		switch (this.visibilityState) {
		case -1: // unknown state
			int index;
			for (index = preferred; index >= 0; --index) {
				if (!isCellHidden(index)) {
					this.visibilityState = 0; // at least one visible row exists
					return index;
				}
			}
			for (index = preferred + 1; index < this.rowCount; ++index) {
				if (!isCellHidden(index)) {
					this.visibilityState = 0;
					return -1;
				}
			}
			this.visibilityState = 1;
			return -1;

		case 1:
			return -1;
		}
		// In state 0, an index at or past the stored rows is returned unchanged, without a
		// visibility check.
		if (preferred >= this.rows.length) {
			return preferred;
		}
		int index = preferred;
		while (index >= 0) {
			if (!isCellHidden(index)) {
				return index;
			}
			--index;
		}
		return -1;
	}

	/** Finds the next visible row at or after {@code start}. */
	int findNextVisible(int start) {
		switch (this.visibilityState) {
		case -1: {// 全局状态未知（需要查找整个数据行）
			int index;
			for (index = start; index < this.rowCount; ++index) {// 行单元偏移
				if (!isCellHidden(index)) {
					this.visibilityState = 0;
					return index;
				}
			}
			for (index = 0; index < start; ++index) {
				if (!isCellHidden(index)) {
					this.visibilityState = 0;
					return -1;
				}
			}
			this.visibilityState = 1;
			return -1;
		}
		case 1:
			return -1;
		}
		int n1 = this.rows.length;// 内部有数据行的长度
		if (start >= n1)
			return start;
		int n2 = start;
		while (n2 < n1) {
			if (!isCellHidden(n2)) {
				return n2;
			}
			++n2;
		}
		// Rows past the stored array count as visible, so the first of them is returned when every
		// stored row is hidden.
		if (n1 < this.rowCount) {
			return n1;
		}
		return -1;
	}

	/** Disposes the row storage and clears the chunk. */
	@Override
	public void clear() {
		// Row storage is disposed before super.clear() runs, while this.rows still refers to it.
		CellTextUtil.disposeObject(this.rows);
		super.clear();
	}
}
