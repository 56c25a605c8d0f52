/*
 * Short-valued token, code 15, with an int index; equal tokens match index, short value, code and
 * kind.
 */
package emo.ss.formula.token;

public class IndexRef extends ShortToken{

	public int index;
	
	public IndexRef(short s)
	{
		super(s);
		// Replaces ShortToken's code 107.
		code = 15;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if( this == o ) return true;
		if( o instanceof IndexRef )
		{
			IndexRef tcr = (IndexRef)o;
			if( index != tcr.index ) return false;
			return super.equals(o);
		}
		return false;
	}
}
