/*
 * Looks up paragraphs by long offset or by int index, with range queries and range removal or
 * replacement that take start and end offsets.
 */
package emo.doc.model;

public interface Caret {
	
	public int getIndexOf(long offset);
	
	public int getCount();
	
	public Paragraph getParagraph(int index);
	
	public Paragraph getParagraphAt(long offset);
	
	public Paragraph[] getParagraphs(long start, long end);
	
	public void removeRange(long start, long end);
	
	public void replaceRange(long start, long end);

}
