package emo.doc.model;

/**
 * Offsets inside a leaf are int, but insert methods take a long document offset plus the owning
 * Document2.
 */
public interface LeafElement {

	public char charAt(int index);

	/**
	 * Replaces length characters from offset with lSp characters of chars from fSp (the same
	 * operation as replaceChars).
	 */
	public void getChars(int offset, int length, char[] chars, int fSp, int lSp);

	public void setCharAt(int position,char ch);
	
	public void setLength(int index, int sub);

	public int length();
	
	public void insertText(Document2 doc, long offset, int length);

	public void insertRange(Document2 doc,long offset, int addLen, int fStart, int lStart);
	
	public void insertChar(Document2 doc, long offset, int length,char ch);

	public char[] getBuffer();

	public char[] toChars();

	public char[] subChars(int offset, int length);

	// ---- The leaf's text operations under the names the text leaf implements.

	public void deleteRange(int start, int length);

	public void replaceChars(int start, int deleteLen, char[] newStr, int newStart, int newLen);

	public void removeCharAt(Document2 doc, long offset, int pos);

	public void insertCharAt(Document2 doc, long offset, int pos, char c);

	public void changeCase2(Document2 doc, long offset, int start, int length, int caseType);

	/** A copy of the leaf's characters. */
	public char[] getChars();

	public char[] getCharsRange(int start, int length);

	/** The leaf's own character array, not a copy. */
	public char[] getCharsRaw();
}
