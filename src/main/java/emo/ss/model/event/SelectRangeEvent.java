/*
 * Carries a sheet name plus either a start and end index pair (mode modeSingle) or an array of
 * CellSpan ranges (mode modeAll). Which one it carries depends on the constructor used; in modeAll
 * both indexes stay 0.
 */
package emo.ss.model.event;

import emo.style.CellSpan;

import java.util.EventObject;

public class SelectRangeEvent extends EventObject {

	private String sheetName;
	private int startIndex;
	private int endIndex;
	private int mode;
	private CellSpan[] ranges = null;
	public static int modeAll = 0;
	public static int modeSingle = 1;

	public SelectRangeEvent(Object source,String sheetName , int start , int end) {
		super(source);
		this.sheetName = sheetName;
		mode = modeSingle;
		startIndex = start;
		endIndex = end;
	}

	public SelectRangeEvent(Object source, CellSpan[] ranges, String sheetName) {
		super(source);
		this.ranges = ranges;
		this.sheetName = sheetName;
		mode = modeAll;
	}

	public int getMode() {
		return mode;
	}

	public String getSheetName() {
		return sheetName;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}
}
