package emo.doc.model;

/**
 * Offsets inside a leaf are int, but insert methods take a long document offset plus the owning
 * Document2.
 */
public interface LeafElement {

	public char charAt(int index);

	/**
	 * Unlike subChars, this copies into a caller-supplied array, which must be large enough for
	 * the requested length.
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
}
