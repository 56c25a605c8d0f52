package emo.fc.export;

import java.util.Vector;

/**
 * Plain mutable holder of per-page export state; every field starts at its Java default.
 */
public class PageState {

	public int index;

	public int depth;

	public int mode;

	// a writer's level saved across a push (the UOF writers keep their level or footnote mode here)
	public int size;

	public boolean landscape;

	public boolean visible;

	public boolean locked;

	public boolean hidden;

	public Vector<Long> offsets;

	public emo.style.IntArrayList defaultStyle;

	public emo.style.IntArrayList leftStyle;

	public emo.style.IntArrayList rightStyle;

	public String name;

	public String caption;

	public emo.doc.model.AttributeSet2 content;

	public NodeInfo header;

	public Vector<NodeInfo> children;

	public Vector<Boolean> flags;

	public Vector<int[]> ranges;
	/**
	 * 行,列
	 */
	public int rows, columns;

	public int top, bottom;

	public int[] margins;

	// the UOF 2.0 writer's saved field and range state, put back by its restoreState
	public boolean tableMode;

	public int[] tableCell;

	public int count;

	public boolean startPending, endPending;

	public int rangeIndex;

	public emo.style.IntArrayList rangeIds;

	public boolean inField;

	public emo.style.IntArrayList fieldStarts;

	public emo.style.IntArrayList fieldLevels;

	public int fieldDepth, fieldCount;
}
