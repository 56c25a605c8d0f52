package emo.ss.formula.token;

/**
 * Token holding a long value and an optional second long value.
 */
public class LongRefToken extends Token {
	
	public long numerator;
	public long denominator;

    /**
	 * Creates a new {@code LongRefToken} whose denominator is -1.
	 */
	public LongRefToken(long numerator)
	{
		code = 2;
		this.numerator = numerator;
		// A denominator of -1 marks that no second value was given.
		denominator = -1L;
	}

	/**
	 * Creates a new {@code LongRefToken} with both values.
	 * 
	 * @param numerator the numerator
	 * @param denominator the denominator
	 */
	public LongRefToken(long numerator, long denominator) {
		code = 2;
		this.numerator = numerator;
		this.denominator = denominator;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if( this == o ) return true;
		if( o instanceof LongRefToken )
		{
			LongRefToken tcr = (LongRefToken)o;
			// Only the numerator decides equality, so (1, 2) equals (1, 5) and (1).
			if( numerator != tcr.numerator ) return false;
			return true;
		}
		return false;
	}
}
