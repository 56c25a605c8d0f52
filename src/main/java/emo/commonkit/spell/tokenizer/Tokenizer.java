package emo.commonkit.spell.tokenizer;

import java.util.Enumeration;

import emo.commonkit.segment2.WordIterator;

/**
 * <h3>Tokenizer</h3>
 */
public interface Tokenizer extends Enumeration {
	
	/**
	 * Gets the present position in the text.
	 */
	int getPosition();
	
	/**
	 * Sets the present position in the text.
	 */
	void setPosition(int position);
	
	/**
	 * Resets the tokenizer.
	 */
	void reset(String text, boolean keepHyphens, WordIterator iterator);
	
	/**
	 * Returns the token at the current position without advancing past it. Throws NoSuchElementException when
	 * there are no more tokens.
	 */
	String nextToken();
	
	/**
	 * 告诉Tokenizer词条长度，这样在调用nextToken()方法时采用这个长度截取字符串
	 */
	void setTokenLength(int length);
	
	/**
	 * True if the next token is a duplicate of the previous one, ignoring case.
	 */
	boolean isDuplicate();

	/**
	 * Returns the next word. The returned word cannot contain whitespace. Throws NoSuchElementException when there
	 * are no more tokens.
	 */
	String nextWord();
	
	/**
	 * WordTokenizer returns -1 here.
	 */
	int countRemaining();
	
}
