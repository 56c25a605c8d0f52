package emo.ss.formula.token;

import java.io.Serializable;

/**
 * Base class for formula tokens.
 */
public class Token implements Serializable, Cloneable {

	public static Token NEWLINE;
	public static Token SPACE;
	public static Token TAB;
	public static Token OPEN_PAREN;
	public static Token CLOSE_PAREN;
	public static Token COMMA;
	public static Token PLUS;
	public static Token MINUS;
	public static Token TIMES;
	public static Token DIVIDE;
	public static Token POWER;
	public static Token PERCENT;
	public static Token AMPERSAND;
	public static Token EQUALS;
	public static Token SEMICOLON;
	public static Token COLON;
	public static Token [] RELATIONAL_TOKENS;
	public static Token [] DIGIT_TOKENS;
	
	/**
	 * Creates a new uninitialized Token for derived classes to use.
	 */
	Token() {
		initialized = false;
	}

	/**
	 * Creates a new unquoted token by token code.
	 * 
	 * @param code the token code
	 */
	public Token(int code) {
		this(code, false);
	}

	/**
	 * Creates a new Token of the given token code.
	 * 
	 * @param code the token code
	 * @param quoted whether this token is quoted
	 */
	public Token(int code, boolean quoted) {
		// Only the low 16 bits are kept, so 0x10001 becomes code 1.
		this.code = (short)(code & 0xffff);
		this.quoted = quoted;
		initialized = true;
	}
	
	public static void initTokens(){
		// Returns early when the tokens already exist, so repeated calls keep the same instances.
		// After clearTokens() the next call builds new instances.
		if(NEWLINE!=null)
		{
			return;
		}
		NEWLINE = new Token(118);
		SPACE = new Token(6);
		TAB = new Token(5);
		// Quoted operator and delimiter tokens
		OPEN_PAREN = new Token(216, true);
		CLOSE_PAREN = new Token(217, true);
		COMMA = new Token(213, true);
		PLUS = new Token(200, true);
		MINUS = new Token(201, true);
		TIMES = new Token(202, true);
		DIVIDE = new Token(203, true);
		POWER = new Token(204, true);
		PERCENT = new Token(212, true);
		AMPERSAND = new Token(211, true);
		EQUALS = new Token(214, true);
		SEMICOLON = new Token(255, true);
		COLON = new Token(215, true);
		RELATIONAL_TOKENS = new Token[] {
				new Token(205, true),
				new Token(206, true),
				new Token(207, true),
				new Token(208, true),
				new Token(209, true),
				new Token(210, true),
		};
		DIGIT_TOKENS = new Token[] {
				new Token(7),
				new Token(8),
				new Token(9),
				new Token(10),
				new Token(11),
				new Token(12),
				new Token(13),
				new Token(14),
		};
	}
	
	public static void clearTokens(){
		NEWLINE = null;
		SPACE = null;
		TAB = null;
		OPEN_PAREN = null;
		CLOSE_PAREN = null;
		COMMA = null;
		PLUS = null;
		MINUS = null;
		TIMES = null;
		DIVIDE = null;
		POWER = null;
		PERCENT = null;
		AMPERSAND = null;
		EQUALS = null;
		SEMICOLON = null;
		COLON = null;
		RELATIONAL_TOKENS = null;
		DIGIT_TOKENS = null;
	}
	
	/**
	 * Returns the token code.
	 * 
	 * @return the token code
	 */
	public short getCode() {
		return code;
	}

	public void setKind(byte paramByte)
	{
		kind = paramByte;
	}

	/**
	 * Returns whether this token is special, that is whether its code lies in the range 300..1023 or is the string code 110.
	 * 
	 * @return true if the token is special, false otherwise
	 */
	public boolean isSpecial() {
		// Covers 300..1023 inclusive plus the text code 110 used by TextToken.
		return code >= 300 && code <= 1023 || code == 110;
	}
	

	/**
	 * Returns 2 for operator codes, 1 for delimiter codes and 0 otherwise.
	 */
	public byte getCategory()
	{
		// Operator codes 200..212, 214 and the separator 255 give 2. Parentheses 216/217 and comma
		// 213 give 1.
		switch (code)
		{
		case 200:
		case 201:
		case 202:
		case 203:
		case 204:
		case 214:
		case 211:
		case 212:
		case 205:
		case 206:
		case 207:
		case 208:
		case 209:
		case 210:
			return 2;
		case 255:
			return 2;

		case 216:
		case 217:
		case 213: 
			return 1;

		default:
			break;
		}
		return 0;
	}

	@Override
	public Object clone() {
		try {
			// The copy is shallow: reference fields are shared with the original.
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if( this == o ) return true;
		if( o instanceof Token )
		{
			Token tcr = (Token)o;
			// Only code and kind are compared, so a quoted and an unquoted token with the same
			// code are equal.
			if( code != tcr.code || kind != tcr.kind ) return false;
			return true;
		}
		return false;
	}

	/** Whether this token is quoted. */
	public boolean quoted;

	/** The token code. */
	public short code;

	public byte kind;

	/** True when the token was created through a code constructor. */
	public boolean initialized;




}
