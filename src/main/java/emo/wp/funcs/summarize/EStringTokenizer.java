/*
 * Splits text into sentence tokens: a token ends at a newline, at any delimiter other than '.', or
 * at a '.' followed by a space, so '3.14' stays whole. hasMoreTokens skips delimiters and caches
 * the token start in newPosition for nextToken, and nextToken(true) also appends the character
 * that ended the token. Every scan resets isEnglish, so it must be read right after the nextToken
 * call it describes.
 */
package emo.wp.funcs.summarize;

import java.util.NoSuchElementException;
import java.util.Objects;

public class EStringTokenizer {
	
	protected int currentPosition = 0;
	protected int newPosition = -1;
    protected boolean delimsChanged = false;

    protected String str;
    protected int maxPosition;
    protected String delimiters;
    protected boolean retDelims;
    protected char maxDelimChar;
	
	public EStringTokenizer(String str, String delimiters){
		this(str, delimiters, false);
	}
	
	
	/**
	 * Constructs a string tokenizer for the specified string. All
     * characters in the <code>delimiters</code> argument are the delimiters
     * for separating tokens.
     * <p>
     * If the <code>returnDelims</code> flag is <code>true</code>, then
     * the delimiter characters are also returned as tokens. Each
     * delimiter is returned as a string of length one. If the flag is
     * <code>false</code>, the delimiter characters are skipped and only
     * tokens are returned.
	 * 
	 */
	public EStringTokenizer(String str, String delimiters, boolean returnDelims){
		this.str = str;
        maxPosition = str.length();
        this.delimiters = delimiters;
        this.retDelims = returnDelims;
        setMaxDelimChar();
	}
	
	
	/**
	 * Returns the exclusive end of the token at startPos. In 'Hi there. Next', the space at 9
	 * follows a '.', so position steps back to 8 and the token is 'Hi there'; isEnglish then turns
	 * true because the character before the end, 'e', is an ASCII letter.
	 */
	private int scanToken(int startPos) {
        int position = startPos;
        isEnglish = false; 
        boolean isDot = false;
        while (position < maxPosition) {
        	  char chr = str.charAt(position); 
        	 
        	  // 句号后跟空格：句子在句号前结束
        	  if(chr == ' ' && isDot){
        		  position--;
        		  break;
        	  }
        	  // 换行或句号以外的分隔符结束句子
        	  if(chr == '\n' || delimiters.indexOf(chr) >= 0  && chr != '.') { 
	                break;
	        }
        	  isDot = chr == '.';
        	  position++;
        }
        if (retDelims && (startPos == position)) {
            char ch = str.charAt(position);
            if ((ch <= maxDelimChar) && (delimiters.indexOf(ch) >= 0))
                position++;
        }
        
        char c = str.charAt(position-1);
        if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')){
        	isEnglish = true;
        }
        return position;
    }
	
	/**
	 * Caches the largest delimiter so skipDelimiters can stop at any larger character without
	 * searching the delimiter string; null delimiters give zero.
	 */
	private void setMaxDelimChar() {
        if (delimiters == null) {
            maxDelimChar = 0;
            return;
        }
        
        char m = 0;
        for (int i = 0; i < delimiters.length(); i++) {
            char c = delimiters.charAt(i);
            if (m < c)
              m = c;
        }
        maxDelimChar = m;
    }
	
	 /**
	  * Skips delimiters, spaces and tabs unless delimiters are returned as tokens; any character
	  * above maxDelimChar stops the skip, even a space.
	  */
	 private int skipDelimiters(int startPos) {
		  Objects.requireNonNull(delimiters);

	        int position = startPos;
	        while (!retDelims && position < maxPosition) {
	            char ch = str.charAt(position);
	            if ((ch > maxDelimChar) ||
	                (delimiters.indexOf(ch) < 0) && ch != ' ' && ch != '\t')
	                break;
	            position++;
	        }
	        return position;
	    }
	 
	 
	 /**
	  * Counts remaining tokens without moving currentPosition, though each scan overwrites
	  * isEnglish.
	  */
	 public int countTokens() {
	        int count = 0;
	        int currpos = currentPosition;
	        while (currpos < maxPosition) {
	            currpos = skipDelimiters(currpos);
	            if (currpos >= maxPosition)
	                break;
	            currpos = scanToken(currpos);
	            count++;
	        }
	        return count;
	    }
	 
	 /**
	  * Leaves currentPosition on the next token's start, which genSentenceList reads as the
	  * sentence offset.
	  */
	 public boolean hasMoreTokens() {
	        int pos = skipDelimiters(currentPosition);
	        newPosition = pos;
	        currentPosition = pos;
	        return (pos < maxPosition);
	    }
	 
	 private boolean isEnglish;
	 
	 public boolean isEnglish(){
		 return isEnglish;
	 }
	 
	 	/**
	 	 * Uses the start cached by hasMoreTokens unless delimiters changed, then clears the cache;
	 	 * throws NoSuchElementException when only delimiters remain.
	 	 */
	 	public String nextToken() { 
	        int pos = (newPosition >= 0 && !delimsChanged) ?
	                newPosition : skipDelimiters(currentPosition);
	        currentPosition = pos;
	        delimsChanged = false;
	        newPosition = -1;		
	        if (pos >= maxPosition)
	            throw new NoSuchElementException();
	        int scn = scanToken(currentPosition);
	        String str = this.str.substring(pos, scn); 
	        currentPosition = scn;
	        return str;
	    }
	 	
	 	
	 	private StringBuffer token;
	 	public String nextToken(boolean includeDelim) {
	 		if (!includeDelim) {
				return nextToken();
			}
	 		
			if (token == null) {
				token = new StringBuffer(nextToken());
			} else {
				token.setLength(0);
				token.append(nextToken());
			}
			

			// Appends the one character that stopped the scan, such as '.' or '！', and moves past
			// it; at the end of the text nothing is added.
			if (currentPosition < maxPosition) {
				String delim = str.substring(currentPosition, currentPosition+1);
				currentPosition++;
				token.append(delim);
			}
			
			return token.toString();
	    }

	 	
}
