/*
 * Range reference token, code 18, that also carries a depth; equal tokens need the same depth plus
 * RangeRef's range, flag, code and kind checks.
 */
package emo.ss.formula.token;

public class DepthRef extends RangeRef{

	public int depth;
	
	public boolean enabled;
	
	public DepthRef()
	{
		this( -1, -1, -1, -1, false, false, false, false);
	}
	
	public DepthRef(int startRow, int startCol, int endRow, int endCol,
			boolean startRowAbs, boolean endRowAbs, boolean startColAbs,
			boolean endColAbs)
	{
		super(startRow, startCol, endRow, endCol, startRowAbs, endRowAbs, startColAbs, endColAbs);
		// Replaces the code 4 that RangeRef's constructor has just set.
		code = 18;
	}

	public void setDepth(int d)
	{
		depth = d;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if( this == o ) return true;
		if( o instanceof DepthRef )
		{
			DepthRef that = (DepthRef)o;
			if( depth != that.depth ) return false;
		    return super.equals(o);
		}
		return false;
	}
}
