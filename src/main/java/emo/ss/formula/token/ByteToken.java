package emo.ss.formula.token;

/**
 * Token with one byte of attached data.
 */
public class ByteToken extends Token {

	/** the enclosed byte value */
	public byte byteValue;
	
	/**
	 * Creates a new ByteToken.
	 * 
	 * @param code the token code
	 * @param value the byte value
	 */
	public ByteToken(short code, byte value) {
		this.code = code;
		quoted = true;
		this.byteValue = value;
	}

	@Override
	public byte getCategory() {
		// Returns the attached byte instead of the code-based category in Token.
		return byteValue;
	}
	@Override
	public boolean equals(Object o)
	{
		if( this == o ) return true;
		if( o instanceof ByteToken )
		{
			ByteToken btk = (ByteToken)o;
			if( byteValue != btk.byteValue ) return false;
			if( code != btk.code ) return false;
			// The superclass check adds kind to the comparison.
			return super.equals(o);
		}
		return false;
	}
	
}
