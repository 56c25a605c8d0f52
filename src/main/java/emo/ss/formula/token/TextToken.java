package emo.ss.formula.token;

public class TextToken extends ByteToken{

	public String text;
	
	/**
	 * @param txt the text
	 * @param v the byte value
	 */
	public TextToken(String txt, byte v)
	{
		// Code 110 makes isSpecial() return true for every text token.
		super((short)110 , v);
		text = txt;
	}

	@Override
	public boolean equals(Object o)
	{
		if( this == o ) return true;
		if( o instanceof TextToken )
		{
			TextToken tcr = (TextToken)o;
			// Text is compared by content; then byte value, code and kind must match.
			if( !text.equals(tcr.text) ) return false;
			return super.equals(o);
		}
		return false;
	}
}
