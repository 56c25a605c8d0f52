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

}
