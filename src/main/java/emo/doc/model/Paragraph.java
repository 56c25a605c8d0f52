/*
 * Element of the document tree. Most queries take the owning Document2, so offsets, size, type,
 * level, bidi direction, children, address and sheet are resolved against that document. It also
 * carries an attrs id, read without a document but set with one, and an extra short-array
 * attribute set with its own setter.
 */
package emo.doc.model;

import app.doors.DoorsRecord;

public interface Paragraph extends AttributeSet2 {
	
	long getStartOffset(Document2 doc);

	short getElementType();
	
	int getAttrsID();
	
	byte getType(Document2 doc);

	byte getLevel(Document2 doc);

	short[] getAttributesForFC(Document2 doc);
	
	long getSize(Document2 doc);

	void setAttrsID(int id,Document2 doc);

	Paragraph getChildOfIndex(Document2 doc, long index);

	long getEndOffset(Document2 doc);

	byte getBidiDirection(Document2 doc);

	int getAddress(Document2 doc);

	long getChildIndex(Document2 iOffset, long offsetStart);

	long getLength(Document2 doc);

	Paragraph getChild(Document2 doc, long index);

	long getNextIndex(Document2 doc, long len);

	long getPrevIndex(Document2 doc, long pos);
	
	long getEndIndex(Document2 doc);

	long getStartIndex(Document2 doc);

	@Override
	short[] getOtherAttr();

	void setOtherAttr(short[] newAttr);

	AttributeSet2 getAttributes();

	DoorsRecord getSheet(Document2 doc);
	
	String getText();

}
