package emo.wp.model;

import emo.doc.model.AttributeSet2;
import emo.doc.model.DocumentListener;
import emo.doc.model.EditablePositionModel;
import emo.system.link.ClipItem;

/**
 * 文档修改标记处理器，当文档发生变化时做记录。
 */
public
class ChangeFlagTracker implements DocumentListener {

	EditablePositionModel model;

	boolean dirty;

	public ChangeFlagTracker(EditablePositionModel m) {
		model = m;
		dirty = false;
	}

	@Override
    public void changeCase(long start, long end, int select) {
	}

	@Override
    public void copy(long[] range, ClipItem rep) {
	}

	@Override
    public void insertBreak(long offset, AttributeSet2 display, int charCount, int type) {
		dirty = true;
	}

	@Override
    public void insertNote(long offset, AttributeSet2 display, int chpStartOffset, String tail, int noteType) {
		dirty = true;
	}

	@Override
    public void insertShapeLeaf(long offset, AttributeSet2 spattrs) {
	}

	@Override
    public long insertString(long offset, String text, AttributeSet2 attrs) {
		if(text.indexOf('\n') != -1
				|| text.indexOf('\u000c') != -1 || text.indexOf('\r') != -1 || text.indexOf('\u000e') != -1 || text.indexOf('\u000f') != -1){

			dirty = true;
		}
		return offset;
	}

	@Override
    public void insertString(long offset, String text, AttributeSet2 attrs, AttributeSet2 display, int textSize) {
		this.insertString(offset, text, attrs);
	}

	@Override
    public void insertString(long offset, String[] texts, String endString, AttributeSet2[] attrs) {
		this.insertString(offset, endString, null);
	}

	@Override
    public boolean isInterrupted() {
		return dirty;
	}

	@Override
    public void moveShapeLeaf(long offset, long to) {
	}

	@Override
    public void paste(long start, ClipItem rep) {
		String text = rep.toString();
		if(text.indexOf('\n') != -1
				|| text.indexOf('\u000c') != -1 || text.indexOf('\r') != -1 || text.indexOf('\u000e') != -1 || text.indexOf('\u000f') != -1){

			dirty = true;
		}
	}

	@Override
    public void remove(long begin, long end) {
	}

	@Override
    public void removeShapeLeaf(long start, long to) {
	}

	@Override
    public void setDocAttributes(AttributeSet2 attr) {
	}

	@Override
    public void setInterrupted(boolean b) {
	}

	@Override
    public void setLeafAttributes(long start, long length, AttributeSet2 attr) {
		long begin = model.getAreaStartOffset(start);
		long end = model.getAreaEndOffset(start);

		model.applyLeafAttributes(begin, end - begin, attr);
		dirty = true;
	}

	@Override
    public void setLeafStyle(long start, long length, int oper) {
		dirty = true;
	}

	@Override
    public void setParagraphAttributes(long start, int items, int firstAndRest, AttributeSet2 rep) {
		long begin = model.getAreaStartOffset(start);
		long end = model.getAreaEndOffset(start);

		model.applyParagraphAttributesRange(begin, end - begin, rep);
		dirty = true;
	}

	@Override
    public void setParagraphAttributes(long start, long getStartAreaOffset, AttributeSet2 getEndAreaOffset) {
		long begin = model.getAreaStartOffset(start);
		long end = model.getAreaEndOffset(start);

		model.applyParagraphAttributesRange(begin, end - begin, getEndAreaOffset);
		dirty = true;
	}

	@Override
    public void setParagraphStyle(long start, long length, int oper) {
		dirty = true;
	}

	@Override
    public void setSectionAttributes(long start, long to, AttributeSet2 istooth) {
	}

}
