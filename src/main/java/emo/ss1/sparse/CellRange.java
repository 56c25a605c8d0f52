package emo.ss1.sparse;

/**
 * Bounds are fixed at construction. Cells, indexes and offsets are set separately; the offsets
 * default to 0, and cells and indexes stay null until set.
 */
public class CellRange//封装一个数据区
{

	private int[] indexes;
	private Object[][] cells;
	
	private int offsetRow;//行列偏移
	private int offsetCol;

	private int rowStart;
	private int colStart;
	private int rowEnd;
	private int colEnd;
	public CellRange(int rowStart, int colStart, int rowEnd, int colEnd) 
	{
		this.rowStart = rowStart;
		this.colStart = colStart;
		this.rowEnd = rowEnd;
		this.colEnd = colEnd;
	}
	public void setOffset(int offsetRow, int offsetCol) 
	{
		this.offsetRow = offsetRow;
		this.offsetCol = offsetCol;
	}
	public void setIndexes(int[] indexes) 
	{
		this.indexes = indexes;
	}

	public void setCells(Object[][] cells) 
	{
		this.cells = cells;
	}
	public Object[][] getCells() 
	{
		return cells;
	}
	public int[] getIndexes() 
	{
		return indexes;
	}
	
	public int getOffsetRow() 
	{
		return offsetRow;
	}

	public int getOffsetCol() 
	{
		return offsetCol;
	}
	public int getRowStart() 
	{
		return this.rowStart;
	}
	public int getColStart() 
	{
		return this.colStart;
	}
	public int getRowEnd() 
	{
		return this.rowEnd;
	}
	public int getColEnd() 
	{
		return this.colEnd;
	}
	/**
	 * 清除cells和indexes
	 */
	public void clear()
	{
		// Bounds and offsets are kept; only the data arrays are dropped.
		this.indexes = null;
		this.cells = null;
	}

	// The grid block a range was taken from is its row and column offset; -1, -1 for a range without data.
	public void setBlock(int blockRow, int blockCol)
	{
		setOffset(blockRow, blockCol);
	}

	public int getBlockRow()
	{
		return getOffsetRow();
	}

	public int getBlockCol()
	{
		return getOffsetCol();
	}

	public int getStartRow()
	{
		return rowStart;
	}

	public int getEndRow()
	{
		return rowEnd;
	}

	public int getStartCol()
	{
		return colStart;
	}

	public int getEndCol()
	{
		return colEnd;
	}

	public int getStartColumn()
	{
		return colStart;
	}

	public int getEndColumn()
	{
		return colEnd;
	}

	/** The rows of values, one chunk per row (the cells). */
	public Object[][] getRows()
	{
		return cells;
	}

	public void setRows(Object[][] rows)
	{
		this.cells = rows;
	}

	/** Per row, the column where its chunk starts (the indexes). */
	public int[] getOffsets()
	{
		return indexes;
	}

	public void setOffsets(int[] offsets)
	{
		this.indexes = offsets;
	}

	/** The values of the range, or null for a range without data. */
	public Object[][] getData()
	{
		return cells;
	}
}
