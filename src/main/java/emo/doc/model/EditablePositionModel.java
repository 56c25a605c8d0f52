/*
 * Extends Document2 with range edits: removeRange takes start and end offsets, while change
 * marking, leaf and paragraph attribute application take a start and a length.
 */
package emo.doc.model;

public  interface EditablePositionModel extends Document2{

	void removeRange(long startOffset, long endOffset);

	void markRangeChanged(long startOffset, long length);

	void applyLeafAttributes(long offset, long length, AttributeSet2 attr);

	void insertText(long startOffset, String text, AttributeSet2 attr);

	void applyParagraphAttributesRange(long startOffset, long length, AttributeSet2 attr);

}
