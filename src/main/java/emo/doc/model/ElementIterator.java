/*
 * Maps offsets to row, column, range and paragraph indexes, and to sheets and root elements. It
 * also offers hooks around editing: before and after paste, before insert, and after remove.
 */
package emo.doc.model;

import app.doors.DoorsRecord;
import emo.i.i.layout.LayoutView;
import emo.simpletext.model.ComposeElement;
import emo.system.link.ClipItem;

public interface ElementIterator {
	
	 void postPaste(long oldStart, ClipItem clip);	
	
	 int getStartRangeCol(long rootPosition);

	 int getEndRangeCol(long endOffset);

	 int getEndParagraphRow(long endVisualLine);

	 /**
	  * Called with the ClipItem being pasted, as postPaste is, but with the start offset only
	  * given to postPaste.
	  */
	 void prevPaste(long startOffset, ClipItem clip);

	 /**
	  * Returns a String, so its result, not str, is the text that callers hand on.
	  */
	 String preInsertString(long offset, String str, AttributeSet2 attrs);

	 int getRangeRow(long startOffset);

	 int getDocParaStartRow(long startOffset);

	 int getDocParaEndRow(long startOffset);

	 DoorsRecord getRangeSheet(long offset);

	 void postRemove(long offset, long end);

	 DoorsRecord getParagraphSheet(long startOffset);

	 /**
	  * Unlike Document2.getAreaStartOffset(long), takes the document as an explicit argument.
	  */
	 long getAreaStartOffset(Document2 doc, long len);

	 int getStartParaIndex(long rootPosition);

	 int getRangeIndex(long startOffset);

	 Paragraph getRootElement(long rootPosition);

	 void dispose();

	 int getRangeCount(long rootPosition);

	 void updateComposeElement(DocumentEvent e, ComposeElement range);

	 int getParagraphCount(long rootPosition);

	 long getAreaEndOffset(Document2 doc, long len);

	 int getStartParagraphRow(long startVisualLine);

	 void initDocument();

	 ComposeElement getRange(long offset, int handlerType);

	void removeSection(long offset, long logicFirstSegmentOffset);

	public boolean isRemoveJoinPre(long offset, long begin, DocumentEvent e, short type);

	public void replace(long offset, long i, String string, AttributeSet2 attrs);

	 LayoutView[] getView(DocumentEvent event, LayoutView container);
	
}
