package emo.ss.formula.token;

/**
 * Generic token carrying an arbitrary object. This code does not interpret the object.
 */
public class ObjectToken extends Token {

	/** The payload of this token */
	public Object payload;

	/**
	 * Creates a new {@code ObjectToken}.
	 * 
	 * @param code the token code
	 */
	public ObjectToken(short code) {
		this.code = code;
	}

	/**
	 * Creates a new {@code ObjectToken} with the specified parameters.
	 * 
	 * @param code the token code
	 * @param payload the object
	 */
	public ObjectToken(short code, Object payload) {
		this.code = code;
		this.payload = payload;
	}

	@Override
	public boolean equals(Object o)
	{
		if( this == o ) return true;
		if( o instanceof ObjectToken )
		{
			ObjectToken tcr = (ObjectToken)o;
			// Only payloads are compared, so tokens with different codes but equal payloads are
			// equal. The payload's own equals decides.
			if( !payload.equals(tcr.payload) ) return false;
			return true;
		}
		return false;
	}
}
