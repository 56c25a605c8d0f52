package emo.commonkit.spell.tokenizer;

import java.util.NoSuchElementException;

import emo.commonkit.spell.search.CharMapper;
import emo.commonkit.segment2.WordIterator;

/**
 * <h3>WordTokenizer</h3>
 */
public class WordTokenizer implements Tokenizer {
	
	/**
	 * The current position in the text.
	 */
	protected int position;
	
	/**
	 * True if we are at the start.
	 */
	protected boolean atStart;
	
	/**
	 * True if we keep hyphens.
	 */
	protected boolean keepHyphens;
	
	/**
	 * The count of words.
	 */
	protected int wordCount;
	
	/**
	 * The count of tokens.
	 */
	protected int tokenCount;
	
	/**
	 * The text buffer.
	 */
	protected StringBuffer text;
	
	/**
	 * 词条长度
	 */
	protected int tokenLength;

	/**
	 * Gets the present position in the text.
	 */
	public int getPosition() {
		return this.position;
	}
	
	/**
	 * Sets the present position in the text.
	 */
	public void setPosition(int pos) {
		// Only positions inside the text are accepted, so an empty text rejects every position;
		// any cached token length is dropped because it belonged to the old position.
		if ((pos < 0) || (pos >= text.length()))
			throw new StringIndexOutOfBoundsException(pos);
		this.position = pos;
		tokenLength = -1;
	}

	/**
	 * Resets the tokenizer.
	 */
	public void reset(String text, boolean keepHyphens, WordIterator iterator) {
		this.position = 0;
		this.atStart = true;
		this.keepHyphens = keepHyphens;
		this.wordCount = 0;
		this.tokenCount = 0;
		this.text = new StringBuffer(text);
		tokenLength = -1;
	}
	
	/**
	 * True if the character is a word character.
	 */
	protected boolean isWordChar(char ch) {
		return Character.isLetter(ch) || Character.isDigit(ch);
	}
	
	/**
	 * Returns the token at the current position without advancing past it. Throws NoSuchElementException when
	 * there are no more tokens.
	 */
	public String nextToken() {
		// Leading non-word characters are skipped first; moving the position also drops the cached
		// token length.
		int i = skipToWord();
		if (i!= position) {
			position = i;
			tokenLength = -1;
		}
		StringBuffer token;
		boolean isAbbreviation = false;
		// A length set through setTokenLength wins over scanning, but only when the slice ends
		// strictly before the end of the text; otherwise the token is scanned again.
		if (tokenLength >0 && position + tokenLength < text.length()) {
			return text.toString().substring(position, position + tokenLength);
		}
		else if (position >= text.length())
			throw new NoSuchElementException();
		else {
			token = new StringBuffer();
			boolean containsDot = false;
			for (i = position; i < text.length(); i++) {
				char ch = text.charAt(i);
				if (ch == '.') {
					// A dot stays inside a token only between two letters or digits, so "e.g" is
					// kept whole while a sentence-ending dot stops the token.
					if (i <= 0 || !Character.isLetterOrDigit(text.charAt(i-1)))
						break;
					int i1 = i + 1;
					if (i1 >= text.length() || !Character.isLetterOrDigit(text.charAt(i1)))
						break;
					containsDot = true;
				}
				else if ((ch == '-') && (!keepHyphens)) {
					// When hyphens are not kept, a hyphen joins only letters or digits on both
					// sides, so "well-known" stays one token.
					if (i == 0 || !Character.isLetterOrDigit(text.charAt(i-1)))
						break;
					int i1 = i +1;
					if (i1 >= text.length() || !Character.isLetterOrDigit(text.charAt(i1)))
						break;
				}
				else {
					if ('@' == ch) {
						int i1 = i + 1;
						boolean hasDomainDot = false;
						for (int i3 = i1; i3 < text.length(); i3++) {
							char ch2 = text.charAt(i3);
							if (!Character.isLetterOrDigit(ch2) && ch2 != '.') {
								hasDomainDot = false;
								break;
							}
							if ('.' == ch2 && i3 > 0 && Character.isLetterOrDigit(text.charAt(i3 - 1)) && i3 < text.length() - 1
								&& Character.isLetterOrDigit(text.charAt(i3 + 1))) {
									hasDomainDot = true;
									break;
							}
						}
						if (!hasDomainDot || i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1)) || i1 >= text.length() || !Character.isLetterOrDigit(text.charAt(i1))) {
							break;
						}
					}
					else if (':' == ch) {
						if (i == 0 || !Character.isLetterOrDigit(text.charAt(i-1)))
							break;
						int i1 = i +1;
						// A colon continues the token only when a slash follows, as in "http:".
						if (i1 >= text.length() || text.charAt(i1) != '/')
							break;
					}
					else if ('/' == ch) {
						// Once a dot has been seen, slashes are always accepted; before that a
						// slash needs a colon or slash before it.
						if (!containsDot) {
							if (i == 0 || (text.charAt(i-1) != ':' && text.charAt(i-1) != '/'))
								break;
							int i1 = i +1;
							if (i1 >= text.length() || (text.charAt(i1) != '/' && !Character.isLetterOrDigit(text.charAt(i1))))
								break;
						}
					}
					else if (('&' == ch || '%' == ch || '+' == ch || '=' == ch || '?' == ch || '_' == ch)) {
						// These characters only continue a token that already contains a dot.
						if (!containsDot)
							break;
					}
					else if ('\'' == ch) {
						int i1 = i +1;
						// After a letter, a run of quote characters is copied as a block and the
						// scan resumes after it, but only if a letter follows the run.
						if (Character.isLetter(text.charAt(i-1))) {
							if (i1 >= text.length())
								break;
							int i2 = text.length();
							while (CharMapper.isQuoteOrQuestion(text.charAt(i1))) {
								if (++i1 == i2) {
									i1--;
									break;
								}
							}
							if (!Character.isLetter(text.charAt(i1)))
								break;
							token.append(text.toString().substring(i, i1));
							i = i1 - 1;
							continue;
						}
					}
					else if (!isTokenChar(ch))
						break;
				}
				token.append(ch);
			}
			// With "e.g" each segment has at most two characters, so the dot after it is appended
			// as well.
			if (containsDot) {
				// Segments of at most two characters mark an abbreviation, which keeps its trailing dot.
				int i2 = 0;
				int k;
				for (k = 0; k < token.length(); k++) {
					if (Character.isLetterOrDigit(token.charAt(k))) {
						if (++i2 > 2) {
							break;
						}
					}
					else {
						i2 = 0;
					}
				}
				if (k >= token.length()) {
					isAbbreviation = true;
				}
				if (isAbbreviation && i < text.length() && text.charAt(i) == '.') {
					token.append(text.charAt(i));
				}
			}
			// A trailing quote is dropped unless it follows an "s", so "dogs'" keeps it but
			// "word'" does not.
			if (CharMapper.isQuoteOrQuestion(token.charAt(token.length() - 1))
				&& token.length() >= 2 && Character.toLowerCase(token.charAt(token.length() - 2)) != 's') {
				token.setLength(token.length() - 1);
			}
			return token.toString();
		}
	}
	
	public void setTokenLength(int length) {
		this.tokenLength = length;
	}
	
	/**
	 * True if the character belongs in a token.
	 */
	protected boolean isTokenChar(char ch) {
		return isWordChar(ch) || CharMapper.isQuoteOrQuestion(ch) || CharMapper.isHyphen(ch);
	}

	/**
	 * True if the next token is a duplicate of the previous one, ignoring case.
	 */
	public boolean isDuplicate() {
		// A token is only a duplicate of the previous word when the two are equal ignoring case
		// and only whitespace separates them.
		boolean result = false;
		String now;
		try {
			now = nextToken();
		}
		catch (NoSuchElementException e) {
			return result;
		}
		String prev = previousWord();

		if (prev == null)
			return false;

		int numbers = 0;
		int length = now.length();
		for (int i = 0; i < length; i++) {
			char ch = now.charAt(i);
			if ((ch >= '0') && (ch <= '9'))
				numbers++;
		}

		// Tokens made only of digits are never reported as duplicates.
		if (numbers == length)
			return false;

		result = prev.equalsIgnoreCase(now);
		if (result) {
			char delim = prev.charAt(prev.length() - 1);
			for (int i = position - 1; (i >= 0) && result; i--) {
				char ch = text.charAt(i);
				if (ch == delim)
					break;
				if (!Character.isWhitespace(ch))
					return false;
			}

		}
		return result;
	}
	
	/**
	 * Returns the next word. The returned word cannot contain whitespace. Throws NoSuchElementException when there
	 * are no more tokens.
	 */
	public String nextWord() {
		// The position ends past the word and any following non-word characters, so the next call
		// starts on a word.
		position = skipToWord();
		if (position >= text.length())
			throw new NoSuchElementException();

		String result = nextToken();
		position += result.length();
		position = skipToWord();
		atStart = false;
		tokenCount++;
		tokenLength = -1;
		return result;
	}
	
	protected int skipToWord() {
		int i;
		for (i = position; i < text.length(); i++) {
			if (isWordChar(text.charAt(i)))
				break;
		}
		return i;
	}

	/**
	 * Always returns -1.
	 */
	public int countRemaining() {
		return -1;
	}

	/**
	 * Returns the string for the previous word.
	 */
	protected String previousWord() {
		int p;
		// Skip quote characters backwards.
		for (p = position - 1; (p >= 0) && CharMapper.isQuoteOrQuestion(text.charAt(p)); p--)
			;
		
		// Skip characters that cannot belong to a token backwards.
		for (; (p >= 0) && !isTokenChar(text.charAt(p)); p--)
			;

		if (p < 0)
			return null;
		// Move back to the start of the previous token.
		for (; (p > 0) && isTokenChar(text.charAt(p - 1)); p--)
			;
		
		// Scanning the previous token moves the position, so the position and cached length are
		// saved and restored afterwards.
		int pos = position;
		int len = tokenLength;
		
		position = p;
		tokenLength = -1;
		
		String nextToken = nextToken();
		position = pos;
		tokenLength = len;
		return nextToken;
	}



	/**
	 * True exactly when nextToken finds a token from the current position.
	 */
	public boolean hasMoreElements() {
		boolean result = false;
		try {
			nextToken();
			result = true;
		}
		catch (Exception e) {}
		return result;
	}

	public Object nextElement() {
		return nextWord();
	}
	
	public String toString() {
		return text.toString();
	}
	

}
