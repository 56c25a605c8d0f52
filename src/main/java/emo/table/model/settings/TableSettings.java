/*
 * Holds a table's per-row arrays and display flags and moves them to and from one DoorsRecord
 * record. Slots 1 to 10 of that record hold the arrays and flags in a fixed order, and slot 0
 * holds the record's own handle. The constructor reads the slots by type, and save writes them
 * back in the same order: it adds a record the first time and replaces it after that. The
 * row-array getters build a default array sized like spans when theirs is absent, so they return
 * null only when spans is also absent.
 */
package emo.table.model.settings;

import app.doors.DoorsRecord;

public class TableSettings {

/**
 * 区域选择行列序号
 */
public int rowIndex;
public int colIndex;
public int rowSpan;
public int colSpan;

/**
 * 表格内容根据覆盖情况分类的总数组。
 */
private int[] spans;

/**
 * 各行是否隐藏的数组。
 */
private boolean[] hidden;

/**
 * 各行是否手动调整的总数组。
 */
private int[] heights;

/**
 * 各行在原材料表中序号，可能是相同的。
 */
private int[] indices;
/**
 * 分隔符。
 */
private char separator = ',';

/**
 * 自动调整的标记。
 */
private boolean autoFit;

/**
 * 边框是否缺省显示的标记。
 */
private boolean bordered;

/**
 * Handle of the backing record; 0 means not yet saved, which makes save add a new record instead
 * of replacing one.
 */
private int handle;

/**
 * 固定尺寸的标记。
 */
private boolean fixedSize;

/**
 * 等比例缩放的标记。
 */
private boolean stretched;

/**
 *  表格锁定的标记。
 */
private boolean locked;

public TableSettings() {
}

/**
 * A null record leaves handle at 0 and spans as a one-element array, so the first save of such an
 * object adds a new record.
 */
public TableSettings(int handle, DoorsRecord data) {
	Object[] dst = data.getRecord(handle);
	if (dst == null)
		spans = new int[]{0};
	else{
		this.handle = handle;
		// Each slot is taken only when its runtime type matches, so a null or mistyped slot keeps
		// the field's default, such as ',' for separator.
		if (dst[1] instanceof int[]) {
			spans = (int[]) dst[1];
		}
		if (dst[2] instanceof boolean[]){
			hidden = (boolean[]) dst[2];
		}
		if (dst[3] instanceof int[]){
			heights = (int[]) dst[3];
		}
		if (dst[4] instanceof int[]){
			indices = (int[]) dst[4];
		}
		if (dst[5] instanceof Character){
			separator = (Character) dst[5];
		}
		if (dst[6] instanceof Boolean){
			autoFit = (Boolean) dst[6];
		}
		if (dst[7] instanceof Boolean){
			bordered = (Boolean) dst[7];
		}
		if (dst[8] instanceof Boolean){
			fixedSize = (Boolean) dst[8];
		}
		if (dst[9] instanceof Boolean){
			stretched = (Boolean) dst[9];
		}
		if (dst[10] instanceof Boolean){
			locked = (Boolean) dst[10];
		}
	}
}

/**
 * 保存到记录中，返回记录的句柄。
 */
public int save(DoorsRecord data) {
	if (handle == 0) {
		int handle2 = data.addRecord(new Object[]{0,spans,hidden, heights, indices,
				separator,autoFit,bordered,fixedSize,stretched, locked
		});
		handle = handle2;
		// The record is added with 0 in slot 0 because its handle is only known once addRecord
		// returns; this writes it in afterwards, so both branches leave slot 0 equal to the
		// handle.
		data.setValue(handle2, 0, handle);
	} else {
		data.setRecord(handle, new Object[]{handle,spans, hidden, heights, indices,
				separator,autoFit,bordered,fixedSize, stretched, locked
		});
	}
	return handle;
}

/**
 * 设置某一行的高度特征。
 * 
 * @param row
 *            行的序号。
 * @param height
 *            特征的值。
 */
public void setHeight(int row, int height) {
	// Grows heights to exactly row+1 entries and copies the old values; e.g. length 3 and row 5
	// give length 6, with slots 3 and 4 left at 0.
	if (heights == null)
		heights = new int[row + 1];
	else if (row >= heights.length) {
		int[] t = new int[row + 1];
		System.arraycopy(heights, 0, t, 0, heights.length);
		heights = t;
	}
	heights[row] = height;
}

/**
 * 设置固定尺寸的标记。
 */
public void setFixedSize(boolean b) {	
	fixedSize=b;
}


/**
 * 设置各行的分解关系。
 * 
 * @param spans
 *            包含各行分解的总数组。
 */
public void setSpans(int[] spans) {
	this.spans = spans;
}

/**
 * 设置各行的隐藏状态。
 * 
 * @param hidden
 *            包含各行隐藏状态的数组。
 */
public void setHidden(boolean[] hidden) {
	this.hidden = hidden;
}

/**
 * 获取各行的隐藏状态。
 * 
 * @return 包含各行隐藏状态的数组。
 */
public boolean[] getHidden() {
	// A missing hidden array is created with one true entry per spans entry and kept, so later
	// calls return that same array.
	if (hidden == null && spans != null) {
		hidden = new boolean[spans.length];
		for (int i = hidden.length; --i >= 0;)
			hidden[i] = true;
	}
	return hidden;
}

/**
 * 设置自动调整的标记。
 */
public void setAutoFit(boolean b) {	
	autoFit=b;
}

/**
 * 设置各行在原材料表中序号。
 */
public void setIndices(int[] s) {	
	indices=s;
}

/**
 * 获取各行的分解关系。
 */
public int[] getSpans() {
	return spans;
}

/**
 * 获取各行在原材料表中序号
 */
public int[] getIndices() {
	// Missing indices default to all zero, one per spans entry, and the array is kept.
	if (indices == null && spans != null)
		indices = new int[spans.length];
	return indices;
}

@Override
public Object clone() {
	// The copy gets its own arrays but keeps handle 0, so saving it adds a new record rather than
	// overwriting this one's.
	TableSettings s=new TableSettings();
	s.spans=(int[])spans.clone();
	s.hidden=(boolean[])hidden.clone();
	s.heights=(int[])heights.clone();
	s.indices=(int[])indices.clone();
	s.separator=separator;
	s.autoFit = autoFit;
	s.bordered = bordered;
	s.fixedSize = fixedSize;
	s.stretched = stretched;
	s.locked = locked;
	return s;
}

/**
 * 获取各行手动调整的特征值。
 */
public int[] getHeights() {
	if (heights == null && spans != null)
		heights = new int[spans.length];
	return heights;
}

public boolean isFixedSize() {
	return fixedSize;
}
/**
 * 是否自动调整。
 */
public boolean isAutoFit() {
	return autoFit;
}

/**
 * 获得分隔符。
 */
public char getSeparator() {
	return separator;
}

public boolean isBordered() {
	return bordered;
}

public boolean isStretched() {
	return stretched;
}


}
