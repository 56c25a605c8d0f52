package emo.ss1.sparse;

import emo.book.model.CellAttribute;

import java.util.Arrays;

public class SheetModel extends SparseGrid<CellAttribute>
{

	/**
	 * Set when chunk row 0 changes, cleared by {@link #consumeFirst()}.
	 */
	private boolean firstTime = true;
	public SheetModel()
	{
		this(6, 8);
	}

	/** Creates an empty model with the supplied preferred chunk size. */
	public SheetModel(int chunkRows, int chunkCols)
	{
		super(chunkRows, chunkCols);
	}

	/**
	 * Raises the first-time flag again when row 0 changes.
	 */
	@Override
	public void afterChange(int chunkRow)
	{
		// Only chunk row 0 raises the flag again; changes in other chunk rows leave it as it is.
		if (chunkRow == 0)
		{
			this.firstTime = true;
		}
	}

	@Override
	public CellIterator<CellAttribute> newRangeIterator(int rowStart, int rowEnd, int colStart, int colEnd,
			boolean descending)
	{
		// The flag only chooses the cursor type: true gives RangeIterator, false gives
		// ColumnIterator, and both get the same bounds.
		return descending 
				? new RangeIterator(rowStart, rowEnd, colStart, colEnd)
				: new ColumnIterator(rowStart, rowEnd, colStart, colEnd);
	}

	/**
	 * Creates an iterator over the rectangular area described by the supplied
	 * row and column ranges.
	 */
	@Override
	public CellIterator<CellAttribute> newRectIterator(int rowStart, int rowEnd, int colStart, int colEnd)
	{
		return new BoundedIterator(rowStart, rowEnd, colStart, colEnd);
	}

	public BlockCursor createRange(int rowStart, int rowEnd, int colStart, int colEnd)
	{
		return new BlockCursor(rowStart, rowEnd, colStart, colEnd); // 获取一个范围,针对二维表格的每个方块  行/列
	}

	@Override
	public Object[] valuesAt(int index)
	{
		return getRowArray(index);
	}

	@Override
	ChunkedSparseArray<CellAttribute> newBlock()
	{
		return newCacheBlock();
	}

	/**
	 * Returns the larger of the range's last index and the value for row 0.
	 */
	public int getMaxCount(int col, int col2)
	{
		return Math.max(super.lastIndexInRange(col, col2), findPrevious(0));
	}

	/**
	 * Retrieves all values of a row, or {@code null} when the
	 * row is empty.
	 *///当前行的值的列表
	public CellAttribute[] getRowArray(int row)
	{
		CellAttribute[] result = null;
		Object[] values = super.valuesAt(row);
		if (values != null)
		{
			CellAttribute[] typed = new CellAttribute[values.length];
			// typed is used only for its runtime class. An element that is not a CellAttribute
			// makes Arrays.copyOf throw ArrayStoreException.
			result = Arrays.copyOf(values, values.length, typed.getClass());
		}
		return result;
	}

	/**
	 * Finds the next populated row at or after {@code row}, or {@code -1} when
	 * none exist.
	 */
	public int findNextNonEmpty(int row)
	{
		int next = nextIndex(row);// 获得下一个索引
		while (next >= 0)
		{
			if (findPrevious(next) > 0)
			{
			  return next;
			}
			// The index is advanced before nextIndex is called again, so the same row is not
			// returned a second time, which would loop forever.
			next++;//行+1

			next = nextIndex(next);
		}
		return -1;
	}

	/**
	 * Finds the previous written cell that is not hidden by ROW settings.
	 */// 给定一个行列值，找到小于该值的   行列的行二维偏移（反向查找）
	public int findPrevCell(int rowCol)
	{
		// The high bits of rowCol select the chunk and the low bits select the row inside it. For
		// example, with rowShift 4 and rowMaskShift 28, 37 gives chunk 2, row 5.
		int rowOffset = rowCol >> rowShift;//行的偏移量
		int offRow = rowCol << rowMaskShift >>> rowMaskShift;//块内的行偏移
		while (rowOffset >= 0)
		{
			Cell2 cache = (Cell2) blockAt(rowOffset, 0, false);
			if (cache == null)
			{
				// A missing chunk stops the search and yields the first position of the chunk
				// after it.
				return (rowOffset + 1) << rowShift;// 结束的行二维偏移
			}
			int idx = cache.rowOffset(offRow);
			if (idx >= 0)
			{
				return (rowOffset << rowShift) | idx;// 行列值
			}
			rowOffset--;
			// Earlier chunks are searched from their last row.
			offRow = rowSize - 1;
		}
		return -1;
	}

	@Override
	public CellIterator<CellAttribute> reverseIterator()
	{
		return new HeadIterator();
	}

	/**
	 * Finds the next written cell scanning forwards while skipping rows hidden
	 * by caching metadata.
	 */
	public int findNextCell(int rowCol)
	{
		int rowOffset = rowCol >> rowShift;
		int offRow = rowCol << rowMaskShift >>> rowMaskShift;// 获取余数
		int rows = this.blocks.length;
		for (int i = rowOffset; i < rows; i++)// 循环的是行的值，列的值是>=偏移量的值
		{
			Cell2 cache = (Cell2) blockAt(i, 0, false);
			if (cache == null)
			{
				// A missing starting chunk returns rowCol itself; a missing later chunk returns
				// its first position.
				return i != rowOffset ? i << rowShift : rowCol;// 行二维的偏移量
			}
			int idx = cache.findNextVisible(offRow);
			if (idx >= 0)
			{ // 计算出的行偏移+行列
				return (i << rowShift) | idx;// 行列值
			}
			// Chunks after the first are scanned from row 0.
			offRow = 0;//下一行
		}
		// A start beyond the chunk table is returned unchanged.
		if (rowOffset >= rows)// 行的偏移
		{
			return rowCol;// 返回行列
		}
		int end = rows << rowShift;
		// The position past all chunks is returned only up to 1024 * 1024 (1048576); beyond that
		// the result is -1.
		if (end <= 1024 * 1024)
		{
			return end;
		}
		return -1;
	}

	@Override
	public CellIterator<CellAttribute> forwardIterator()
	{
		return new TailIterator();
	}

	/**
	 * Creates a specialised chunk optimised for column-0 lookups.
	 */
	Cell2 newCacheBlock()
	{
		return new Cell2(this.rowSize, this.colSize);
	}

	/** Returns the first-time flag and clears it. */
	public boolean consumeFirst()
	{
		// The flag starts true, so the first call after construction, or after a row-0 change,
		// returns true and later calls return false.
		if (this.firstTime)
		{
			this.firstTime = false;
			return true;
		}
		return false;
	}

	/**
	 * Forward cursor reporting indexes one lower than its base.
	 */
	class TailIterator extends SparseGrid<CellAttribute>.ForwardIterator<CellAttribute>
	{

		@Override
		public int currentRowIndex()
		{
			// All five cursor classes here shift both indexes down by one; changing one of them
			// alone makes the iterators disagree.
			return super.currentRowIndex() - 1;
		}

		@Override
		public int currentColIndex()
		{
			return super.currentColIndex() - 1;
		}
	}

	/**
	 * Reverse cursor reporting indexes one lower than its base.
	 */
	class HeadIterator extends SparseGrid<CellAttribute>.ReverseIterator<CellAttribute>
	{

		@Override
		public int currentRowIndex()
		{
			return super.currentRowIndex() - 1;
		}

		@Override
		public int currentColIndex()
		{
			return super.currentColIndex() - 1;
		}
	}

	/**
	 * Iterator constrained to a rectangular region.
	 */
	class BoundedIterator extends SparseGrid<CellAttribute>.RectIterator<CellAttribute>
	{

		/** Creates a rectangular iterator spanning the supplied ranges. */
		public BoundedIterator(int rowStart, int rowEnd, int colStart, int colEnd)
		{
			super(rowStart, rowEnd, colStart, colEnd);
		}

		@Override
		public int currentRowIndex()
		{
			return super.currentRowIndex() - 1;
		}

		@Override
		public int currentColIndex()
		{
			return super.currentColIndex() - 1;
		}
	}

	/**
	 * Range iterator used when the range is not descending.
	 */
	class ColumnIterator extends SparseGrid<CellAttribute>.RangeIterator<CellAttribute>
	{

		/** Creates an iterator for the provided bounds. */
		public ColumnIterator(int rowStart, int rowEnd, int colStart, int colEnd)
		{
			super(rowStart, rowEnd, colStart, colEnd);
		}

		@Override
		public int currentRowIndex()
		{
			return super.currentRowIndex() - 1;
		}

		@Override
		public int currentColIndex()
		{
			return super.currentColIndex() - 1;
		}
	}

	/**
	 * Range iterator used when the range is descending.
	 */
	class RangeIterator extends SparseGrid<CellAttribute>.ReverseRangeIterator<CellAttribute>
	{

		/** Creates an iterator for the provided bounds. */
		public RangeIterator(int rowStart, int rowEnd, int colStart, int colEnd)
		{
			super(rowStart, rowEnd, colStart, colEnd);
		}

		@Override
		public int currentRowIndex()
		{
			return super.currentRowIndex() - 1;
		}

		@Override
		public int currentColIndex()
		{
			return super.currentColIndex() - 1;
		}
	}
}
