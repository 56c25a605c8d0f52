/*
 * Core editing operations addressed by long offsets: text, note, break and shape-leaf insertion,
 * removal, attribute and style setting for leaves, paragraphs, sections and the whole document,
 * case change, and copy and paste through a ClipItem.
 */
package emo.doc.model;

import emo.system.link.ClipItem;

public interface TextEditor{
	
    /**
     * The only insertString overload here that returns a value, a long.
     */
    long insertString(long offset, String text, AttributeSet2 attr);
    
    void insertNote(long offset, AttributeSet2 attr, int infoType, String text, int id);

    void insertString(long offset, String text, AttributeSet2 attr, AttributeSet2 pattr, int type);
    
    void insertString(long offset, String[] paras, String separator, AttributeSet2[] attrs);
    
    void remove(long offset, long end);

    /**
     * The end here is an int, while the overload below takes two long offsets.
     */
    void setParagraphAttributes(long offset, int flag, int endOffset,AttributeSet2 att);
    
    void insertBreak(long offset, AttributeSet2 att, int flag, int len);
    
    public void setLeafAttributes(long start, long end, AttributeSet2 attrs);

    public void setLeafStyle(long start, long end, int sID);
    
    public void setParagraphStyle(long start, long end, int sID);

    public void setDocAttributes(AttributeSet2 attr);
    
    /**
     * Takes the range as a long array rather than as separate start and end arguments.
     */
    public void copy(long[] m, ClipItem clip);
    	
	public void paste(long offset, ClipItem clip);

	public void setParagraphAttributes(long startOffset, long offset,
			AttributeSet2 set);
	
	public void setSectionAttributes(long startOffset, long offset,AttributeSet2 attr);
	
	public void changeCase(long offset,long endOffset,int type);
	
	public void insertShapeLeaf(long offset,AttributeSet2 attrs);
	
	public void moveShapeLeaf(long fromOffset,long toOffset);
	
	public void removeShapeLeaf(long startOffset,long endOffset);

}
