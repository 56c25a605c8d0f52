/*
 * Declares the operations a field handler offers over a document addressed by long positions:
 * finding the field outside or inside a position, moving to the previous or next field, updating
 * or switching fields in a range, inserting a field, adjusting offsets and selections, checking a
 * range before removal, reading text and turning a field into normal text.
 */
package emo.wp.funcs.field;

import emo.doc.model.ObjectHandler;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.control.STWord;

import java.util.Vector;

public interface IFieldHandler extends ObjectHandler{
	
	public TextSegment getOutsideField(long position);
	
	public TextSegment getInsideField(long position, boolean isBefore);
	
	public long switchTo(long from, long end);
	
	/**
	 * Three update overloads exist: over a position range returning a long, for one field, and for
	 * a batch chosen by type.
	 */
	public long update(long from, long end);
	
	public void update(TextSegment field);
	
	public TextSegment insertField(long position, int binatureCode, String model);
	
	public boolean hasSeriesField(int level, long from, long end);
	
	public long getSuitedOffset(long start, boolean isBack);
	
	public long[] getSuitedSelection(STWord word, long[] region);
	
	public Vector getSeriesFields(int level);
	
	public boolean securityCheckForRemove(long from, long end);
	
	public String getText(long start, long end);
	
	public TextSegment gotoPreField(long position);
	
	public TextSegment gotoNextField(long position);
	
	public void changeFieldToNormalText(TextSegment field);
	
	public void switchTo(boolean isAll);
	
	/**
	 * 批量更新域
	 * @param type - 指定更新类型
	 */
	public void update(int type);
}
