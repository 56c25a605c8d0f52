/*
 * Declares what a list handler offers on a document: creating lists, changing levels, renumbering
 * and adjusting bullet and number sequences, removing list nodes, and reading a paragraph's list
 * object. Ranges travel as long arrays, often with a flag saying whether a selected element is the
 * target.
 */
package emo.wp.funcs.list;

import emo.doc.model.ObjectHandler;
import emo.doc.model.Paragraph;
import app.ui.widget.ListParaInfo;
import app.doors.DoorsDocument;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.simpletext.control.STWord;

import java.util.ArrayList;

public interface IListHandler extends ObjectHandler {

	public void createList(STWord eWord, long[] range, 
			RangeStyle listStyle, TextStyle[] listLevel);
	
	/**
	 * Overload that also carries the isSelectElement flag, the list's previous index oldCol and
	 * existing paragraph list info.
	 */
	public void createList(STWord eWord, long[] range, 
			RangeStyle listStyle, TextStyle[] listLevel, 
			boolean isSelectElement, int oldCol, ListParaInfo listParaInfo);
	
	/**
	 * Form that takes a start and end offset with a single level instead of a range array.
	 */
	public void createList(STWord eWord, long startOffset, long endOffset,
			RangeStyle listStyle, TextStyle[] listLevel, int level);

	public void changeListLevel(STWord eWord, long[] range, boolean isSelectElement);

	public void updateBNSequence(ArrayList<Integer> listIndex, boolean isAutoLevelText, long[] range, boolean isSelectElement);
	
	public void adjustBNSequence(long level);
	
	public void adjustAllBNSequence(ArrayList<Integer> listIndex, boolean isContinue);
	
	/**
	 * Works out a sequence for the given style, level and offsets, comparing the old index oldCol
	 * with the current col.
	 */
	public int[] getListSequence(RangeStyle listStyle, TextStyle[] listLevel, int level, byte same, long startOffset, int oldCol, long currtOffset, int col);
	
	public void updateLock();
	
	public void updateUnlock();
	
	public void removeListNode(long[] range, boolean isSelectElement);
	
	public void updateListCommonData();
	
	/**
	 * Separate overload that takes only a repeat flag, with no list indexes.
	 */
	public void adjustAllBNSequence(boolean repeat);
	
	public Object getParaListObject(Paragraph para, DoorsDocument doc);
}
