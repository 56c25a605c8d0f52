/*
 * Cell reference token, code 17, carrying a level; equal tokens share level, row, column, absolute
 * flags, code and kind.
 */
package emo.ss.formula.token;

public class LevelRef extends CellRef {

	public int level;
	
	public boolean enabled;
	
	public LevelRef()
	{
		// Default position -1, -1 with both parts relative.
		this( -1, -1, false, false);
	}
	
	public LevelRef(int row, int col, boolean isRowAbs, boolean isColAbs)
	{
		super(row, col, isRowAbs, isColAbs);
		// Overrides CellRef's code 3.
		code = 17;
	}
	
	public void setLevel(int l)
	{
		level = l;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if( this == o ) return true;
		if( o instanceof LevelRef )
		{
			LevelRef tcr = (LevelRef)o;
			if( level != tcr.level ) return false;
			return super.equals(o);
		}
		return false;
	}
}
