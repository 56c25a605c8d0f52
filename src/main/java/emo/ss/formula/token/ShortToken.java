/*
 * Token, code 107, holding one short value; equal tokens need the same shortValue plus matching
 * code and kind.
 */
package emo.ss.formula.token;

public class ShortToken extends Token{

	public short shortValue;

	public ShortToken(short s)
	{
		code = 107;
		shortValue = s;
	}
	@Override
	public boolean equals(Object o)
	{
		if( this == o ) return true;
		if( o instanceof ShortToken )
		{
			ShortToken tcr = (ShortToken)o;
			if( shortValue != tcr.shortValue ) return false;
			return super.equals(o);
		}
		return false;
	}
}
