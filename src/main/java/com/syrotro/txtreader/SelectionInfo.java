/*
 * Immutable selection range given as paragraph IDs plus character offsets within the start and end
 * paragraphs.
 */
package com.syrotro.txtreader;

public class SelectionInfo
{
    private int startParagraph;	//开始段落ID
    private int endParagraph;	//结束段落ID	
    private int startOffset;	//开始段落中的字符ID
    private int endOffset;		//结束段落中的字符ID
    
    /**
     * Arguments come as start paragraph, start offset, end paragraph, end offset, which differs
     * from the field order. A negative offset makes TxtEditor treat the cursor as not blinking.
     */
    public SelectionInfo(int startParagraph, int startOffset, int endParagraph, int endOffset)
    {
        this.startParagraph = startParagraph;
        this.endParagraph = endParagraph;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }
    
    public int getEndOffset()
    {
        return endOffset;
    }
    
    public int getEndParagraph()
    {
        return endParagraph;
    }
    
    public int getStartOffset()
    {
        return startOffset;
    }
    
    public int getStartParagraph()
    {
        return startParagraph;
    }
}
