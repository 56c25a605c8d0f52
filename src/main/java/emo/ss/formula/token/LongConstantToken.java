/*
 * Token, code 0, holding a long constant; equality checks only longValue.
 */
package emo.ss.formula.token;

public class LongConstantToken extends Token{

	public long longValue;
	
	/**
	 * Runs Token() too, so initialized is false and code stays 0.
	 */
	LongConstantToken()
	{
		longValue = 0L;
	}
	
	public LongConstantToken(long value) {
		code = 0;
		longValue = value;
	}

	@Override
	public boolean equals(Object o)
	{
		if( this == o ) return true;
		if( o instanceof LongConstantToken )
		{
			LongConstantToken tcr = (LongConstantToken)o;
			if( longValue != tcr.longValue ) return false;
			return true;
		}
		return false;
	}
	
}
