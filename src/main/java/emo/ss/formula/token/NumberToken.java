package emo.ss.formula.token;

/**
 * Represents a double number token.
 */
public class NumberToken extends Token {

    /** The value of this token */
    public double value;

    /**
	 * Creates a new {@code NumberToken} with the value 0.
	 */
	public NumberToken() {
		this(0.0);
	}

	/**
	 * Creates a new {@code NumberToken} with the specified value.
	 * 
	 * @param value the value
	 */
	public NumberToken(double value) {
		code = 1;
		this.value = value;
	}

	@Override
	public boolean equals(Object o)
	{
		if( this == o ) return true;
		if( o instanceof NumberToken )
		{
			NumberToken tcr = (NumberToken)o;
			// Compared with !=, so NaN never equals another NaN token, and 0.0 equals -0.0. Code
			// and kind are not compared.
			if( value != tcr.value ) return false;
			return true;
		}
		return false;
	}
}
