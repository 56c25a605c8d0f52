package emo.ss.formula.token;

import java.util.Arrays;

public class ShortArrayToken extends Token{

	/** the enclosed short[] value */
	public short [] shorts;
	
	/**
	 * Creates a new {@code ShortArrayToken}
	 * 
	 * @param code the Token code
	 * @param s the enclosed values
	 */
	public ShortArrayToken(short code, short [] s)
	{
		this.code = code;
		quoted = true;
		// With null input, shorts stays null until setShorts() is called.
		if(s!=null){
			shorts = s;
		}
	}
	
	public void setShorts( short[] s )
	{
		shorts = s;
	}
	
	@Override
	public Object clone()
	{
		// The array is copied, so a clone can be changed without touching the original.
		ShortArrayToken tk = (ShortArrayToken) super.clone();
		if(shorts!=null)
			tk.shorts = shorts.clone();
		return tk;
	}
	@Override
	public boolean equals(Object o)
	{
		if( this == o ) return true;
		if( o instanceof ShortArrayToken )
		{
			ShortArrayToken btk = (ShortArrayToken)o;
			if( code != btk.code ) return false;
			// Arrays.equals treats two null arrays as equal. Kind is not compared here.
			return Arrays.equals(shorts, btk.shorts);
		}
		return false;
	}
	
	public ShortArrayToken copy()
    {
        // The new token shares the same array and always gets code 256, whatever this token's code
        // is.
        return new ShortArrayToken((short)256, shorts);
    }
}
