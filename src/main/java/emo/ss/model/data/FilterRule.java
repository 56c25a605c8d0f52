/*
 * Holds one auto-filter column condition: two comparisons with operators and values joined by AND
 * or OR, a list of shown values, a top/bottom count, and sort and range data, plus value, colour,
 * date and style filter state kept only in memory. The condition is stored in a 19-slot
 * DoorsRecord row. The record constructor reads the slots from the end down and keeps defaults for
 * missing or null ones, store hands the record a full array once and then overwrites the slots,
 * and toRecord always hands over a fresh array. toFilterModel and getSortInfo turn the flag byte
 * and ranges into a PageBreakAttr, and classify maps the operator pair to a rough filter type.
 */
package emo.ss.model.data;

import app.doors.CellRange;
import app.doors.Copyable;
import app.doors.DoorsRecord;
import emo.ss.model.named.PageBreakAttr;

public class FilterRule implements Copyable {
	/**
	 * Slot 15 of the row; it is passed to PageBreakAttr by toFilterModel.
	 */
	private byte flags;
	private int order;
	private int[][] ranges;
	private String[] keys;
	private boolean unique;
	private boolean visible;
	private int sortKey;
	private boolean negated;
    private String comData2;
    /**
     * Default for rows without slot 6 and for rules made by the no-argument constructor.
     */
    private int compare2 = 0;
    private boolean andOrOr;// 比较组合方式
    private String comData1;// 比较第一个数据
    private int compare1 = 1;// 比较运算符
    private boolean itemOrPer;// 最大最小方式
    private int howMuch = 10;// 最大最小多少
    private boolean miniOrMax;
    private boolean filtered; // 是否过滤筛选状态
    private int recordHandle;// 如果不是0，则代表此对象对应的记录号
    /**
     * Slot 18 of the row.
     */
    private int id;
    /**
     * Slot 17 of the row; it becomes the PageBreakAttr sub-ranges in toFilterModel.
     */
    private int[][] cells;
    /**
     * Slot 16 of the row; it becomes the PageBreakAttr range in toFilterModel.
     */
    private CellRange style;
        
    public FilterRule() {
    	super();
    }
    
	public FilterRule(DoorsRecord doorsRecord, int rcd) {
		super();
		Object[] value = doorsRecord.getRow(rcd);
		// With no row, every field keeps its default and recordHandle stays 0, so the next store
		// call builds a new row.
		if (value == null)
			return;
		
		this.recordHandle = rcd;
		int length = value.length;
		// Each slot is read only when the row is long enough and the slot is non-null. For
		// example, a 9-slot row sets miniOrMax through negated, while sortKey stays 0, visible
		// stays false and keys is filled below.
		if (length > 18) {
			if (value[18] != null)
				this.id = (Integer) value[18];
		}
		if (length > 17) {
			if (value[17] != null)
				this.cells = (int[][]) value[17];
		}
		if (length > 16) {
			if (value[16] != null)
				this.style = (CellRange) value[16];
		}
		if (length > 15) {
			if (value[15] != null)
				this.flags = (Byte) value[15];
		}
		if (length > 14) {
			if (value[14] != null)
				this.order = (Integer) value[14];
		}
		if (length > 13) {
			if (value[13] != null)
				this.ranges = (int[][]) value[13];
		}
		if (length > 12) {
			if (value[12] != null)
				this.keys = (String[]) value[12];
		}
		if (length > 11) {
			if (value[11] != null)
				this.unique = (Boolean) value[11];
		}
		if (length > 10) {
			if (value[10] != null)
				this.visible = (Boolean) value[10];
		}
		if (length > 9) {
			if (value[9] != null)
				this.sortKey = (Integer) value[9];
		}
		if (length > 8) {
			if (value[8] != null)
				this.negated = (Boolean) value[8];
		}
		if (length > 7) {
			// A non-string value is kept as its toString text.
			if (value[7] != null)
				this.comData2 = value[7] instanceof String ? (String)value[7] : value[7].toString();
		}
		if (length > 6) {
			if (value[6] != null)
				this.compare2 = (Integer) value[6];
		}
		if (length > 5) {
			if (value[5] != null)
				this.andOrOr = (Boolean) value[5];
		}
		if (length > 4) {
			if (value[4] != null)
				this.comData1 = value[4] instanceof String ? (String)value[4] : value[4].toString();
		}
		if (length > 3) {
			if (value[3] != null)
				this.compare1 = (Integer) value[3];
		}
		if (length > 2) {
			if (value[2] != null)
				this.itemOrPer = (Boolean) value[2];
		}
		if (length > 1) {
			if (value[1] != null)
				this.howMuch = (Integer) value[1];
		}
		if (length > 0) {
			if (value[0] != null)
				this.miniOrMax = (Boolean) value[0];
		}
		
		// Without stored keys, the list falls back to one element holding comData1, which may
		// itself be null.
		if (this.keys == null) {
			this.keys = new String[]{this.comData1};
		}
	}

	/**
	 * Unlike the record constructor, a null keys argument leaves keys null, with no fallback to
	 * comData1.
	 */
	public FilterRule(boolean miniOrMax, int howMuch, boolean itemOrPer,
					  int compare1, Object comData1, boolean andOrOr, int compare2,
					  Object comData2, String[] keys) {
		super();
		this.miniOrMax = miniOrMax;
		this.howMuch = howMuch;
		this.itemOrPer = itemOrPer;
		this.compare1 = compare1;
		if(comData1 != null) {
			if(comData1 instanceof String) {
				this.comData1 = (String)comData1;
			} else {
				this.comData1 = comData1.toString();
			}
		}
		this.andOrOr = andOrOr;
		this.compare2 = compare2;
		if(comData2 != null) {
			if(comData2 instanceof String) {
				this.comData2 = (String) comData2;
			} else {
				this.comData2 = comData2.toString();
			}
		}
		if (keys != null)
			this.keys = keys;
	}

	/**
	 * A recordHandle of 0 means no row yet: the full 19-slot array is handed to addObjects and the
	 * returned handle is kept. Later calls overwrite each slot, visible through setBoolean and the
	 * rest through setObject. Array fields are stored as the same references this object holds.
	 */
	public int store(DoorsRecord record) {
		if (this.recordHandle == 0) {
			Object[] value = new Object[19];
			value[0] = miniOrMax;
			value[1] = howMuch;
			value[2] = itemOrPer;
			value[3] = compare1;
			value[4] = comData1;
			value[5] = andOrOr;
			value[6] = compare2;
			value[7] = comData2;
			value[8] = negated;
			value[9] = sortKey;
			value[10] = visible;
			value[11] = unique;
	    	value[12] = keys;
	    	value[13] = ranges;
	    	value[14] = order;
	    	value[15] = flags;
	    	value[16] = style;
	    	value[17] = cells;
	    	value[18] = id;
	    	this.recordHandle = record.addObjects(value);
		} else {
			record.setBoolean(this.recordHandle, 10, visible);
			record.setObject(this.recordHandle, 0, miniOrMax);
			record.setObject(this.recordHandle, 1, howMuch);
			record.setObject(this.recordHandle, 2, itemOrPer);
			record.setObject(this.recordHandle, 3, compare1);
			record.setObject(this.recordHandle, 4, comData1);
			record.setObject(this.recordHandle, 5, andOrOr);
			record.setObject(this.recordHandle, 6, compare2);
			record.setObject(this.recordHandle, 7, comData2);
			record.setObject(this.recordHandle, 8, negated);
			record.setObject(this.recordHandle, 9, sortKey);
			record.setObject(this.recordHandle, 11, unique);
			record.setObject(this.recordHandle, 12, keys);
			record.setObject(this.recordHandle, 13, ranges);
			record.setObject(this.recordHandle, 14, order);
			record.setObject(this.recordHandle, 15, flags);
			record.setObject(this.recordHandle, 16, style);
			record.setObject(this.recordHandle, 17, cells);
			record.setObject(this.recordHandle, 18, id);
		}
		return this.recordHandle;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	public void setHowMuch(int howMuch) {
		this.howMuch = howMuch;
	}

	public void setStyle(CellRange style) {
		this.style = style;
	}

	/**
	 * A null argument leaves the current value; setValue1 is the way to clear it.
	 */
	public void setComData1(Object comData1) {
		if (comData1 == null)
			return;
		this.comData1 = comData1 instanceof String ? (String) comData1 : comData1.toString();
	}

	public void setMiniOrMax(boolean miniOrMax) {
		this.miniOrMax = miniOrMax;
	}

	public void setKeys(String[] keys) {
		this.keys = keys;
	}

	public void setRanges(int[][] ranges) {
		this.ranges = ranges;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("miniOrMax: " + this.miniOrMax);
		result.append(", howMuch: " + this.howMuch);
		result.append(", itemOrPer: " + this.itemOrPer);
		result.append(", compare1: " + this.compare1);
		result.append(", comData1: " + this.comData1);
		result.append(", andOrOr: " + this.andOrOr);
		result.append(", compare2: " + this.compare2);
		result.append(", comData2: " + this.comData2);
		result.append(", isFiltered: " + this.filtered);
		return result.toString();
	}

	public boolean isMiniOrMax() {
		return this.miniOrMax;
	}

	public int getHowMuch() {
		return this.howMuch;
	}

	/**
	 * Builds slots 0 to 17 as store does but leaves slot 18 null, which the record constructor
	 * reads as id 0. recordHandle is not changed, so store still builds its own row afterwards.
	 */
	public int toRecord(DoorsRecord record) {
		Object[] value = new Object[19];
		value[0] = miniOrMax;
		value[1] = howMuch;
		value[2] = itemOrPer;
		value[3] = compare1;
		value[4] = comData1;
		value[5] = andOrOr;
		value[6] = compare2;
		value[7] = comData2;
		value[8] = negated;
		value[9] = sortKey;
		value[10] = visible;
		value[11] = unique;
    	value[12] = keys;
    	value[13] = ranges;
    	value[14] = order;
    	value[15] = flags;
    	value[16] = style;
    	value[17] = cells;
		return record.addObjects(value);
	}

	public void setCompare1(int compare1) {
		this.compare1 = compare1;
	}

	public void setComData2(Object comData2) {
		if (comData2 == null)
			return;
		this.comData2 = comData2 instanceof String ? (String) comData2 : comData2.toString();
	}

	public void setItemOrPer(boolean itemOrPer) {
		this.itemOrPer = itemOrPer;
	}
	
	public void setCells(int[][] cells) {
		this.cells = cells;
	}

	public void setAndOrOr(boolean andOrOr) {
		this.andOrOr = andOrOr;
	}

	/**
	 * super.clone copies every field shallowly. keys gets its own array. For ranges only the outer
	 * array is copied, so the inner rows stay shared with the original. cells, style, dates and
	 * sortKeys are shared. recordHandle is reset so the copy stores as a new row. The method
	 * returns null if super.clone throws CloneNotSupportedException.
	 */
	@Override
	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
			if (keys != null)
				((FilterRule)obj).keys = (String[])keys.clone();
			if (ranges != null)
				((FilterRule)obj).ranges = (int[][])ranges.clone();
			((FilterRule)obj).recordHandle = 0;
		} catch(CloneNotSupportedException ex) {
			return null;
		}
		return obj;
	}

	public void setCompare2(int compare2) {
		this.compare2 = compare2;
	}

	public int getCompare1() {
		return this.compare1;
	}

	public boolean isItemOrPer() {
		return itemOrPer;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Gives "" for a missing value, while getValue1 returns the raw field, which may be null.
	 */
	public String getComData1() {
		return this.comData1 == null? "" : this.comData1;
	}

	public void setNegated(boolean negated) {
		this.negated = negated;
	}

	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	public boolean isAndOrOr() {
		return this.andOrOr;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getCompare2() {
		return this.compare2;
	}

	public String getComData2() {
		return this.comData2 == null? "" : this.comData2;
	}

	public String[] getKeys() {
		return keys;
	}

	public boolean isUnique() {
		return unique;
	}

	public int[][] getRanges() {
		return ranges;
	}

	public int getOrder() {
		return order;
	}

	public boolean isNegated() {
		return negated;
	}

	public int getSortKey() {
		return sortKey;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Each call builds a new PageBreakAttr from flags, style and cells.
	 */
	public PageBreakAttr toFilterModel() {
		PageBreakAttr model = new PageBreakAttr();
		model.setFlags(flags);
		model.setRange(style);
		model.setSubRanges(cells);
		return model;
	}

	/**
	 * 根据compare1和compare2分析大致的筛选类型
	 * @return 筛选类型，无法识别时返回-1
	 */
	public int classify() {
		// Worked cases: compare1 1 with compare2 0 gives 10 whatever andOrOr is. compare1 1 with
		// compare2 1 gives 10 only when andOrOr is true, and gives -1 otherwise, since min and max
		// are then both 1. compare1 6 with compare2 4, in either order, gives 15. Both 10 cases
		// also replace keys.
		if (this.compare1 == 1 && this.compare2 == 0) {
			this.keys = new String[]{this.comData1};
			return 10;
		} else if (this.andOrOr && this.compare1 == 1 && this.compare2 == 1) {
			this.keys = new String[]{this.comData1, this.comData2};
			return 10;
		} else {
			int min = Math.min(compare1, compare2);
			int max = Math.max(compare1, compare2);
			if (min == 4 && max == 6) {
				return 15;
			}
		}
		return -1;
	}

	// ---- the condition as the auto filter reads and writes it: two comparisons (operator and
	// value) joined by AND or OR, the list of shown values, and the top/bottom count ----

	public int getOperator1() {
		return compare1;
	}

	public int getOperator2() {
		return compare2;
	}

	/**
	 * Unlike getComData1, this may return null.
	 */
	public String getValue1() {
		return comData1;
	}

	/** A null value clears the first comparison's value. */
	public void setValue1(String value) {
		this.comData1 = value;
	}

	public String getValue2() {
		return comData2;
	}

	public void setValue2(String value) {
		this.comData2 = value;
	}

	/** True when both comparisons must hold, false when either one is enough. */
	public boolean isAnd() {
		return andOrOr;
	}

	/** The values a value-list filter shows. */
	public String[] getValues() {
		return keys;
	}

	/** How many items (or what percent) a top/bottom filter keeps. */
	public int getCount() {
		return howMuch;
	}

	public boolean isTop() {
		return miniOrMax;
	}

	public boolean isPercent() {
		return itemOrPer;
	}

	// State of the value, colour and dynamic-date filters that AutoFilter sets on a column's
	// rule and reads back to filter rows and to fill the filter panel. It lives with the rule
	// (and its clones) and is not part of the stored record.
	private boolean blankIncluded;// 值筛选包括空白
	private boolean noColor;// 按颜色筛选：无颜色
	private boolean cellColorFilter;// 按单元格颜色（否则按字体颜色）
	private int colorValue;// 颜色值或样式索引
	private int dynamicType;// 动态日期筛选类型
	private int[][] dates;// 按日期分组选中的项

	public boolean isBlankIncluded() {
		return blankIncluded;
	}

	public void setBlankIncluded(boolean blankIncluded) {
		this.blankIncluded = blankIncluded;
	}

	public boolean isNoColor() {
		return noColor;
	}

	public void setNoColor(boolean noColor) {
		this.noColor = noColor;
	}

	public boolean isCellColorFilter() {
		return cellColorFilter;
	}

	public void setCellColorFilter(boolean cellColorFilter) {
		this.cellColorFilter = cellColorFilter;
	}

	public int getColorValue() {
		return colorValue;
	}

	public void setColorValue(int colorValue) {
		this.colorValue = colorValue;
	}

	public int getDynamicType() {
		return dynamicType;
	}

	public void setDynamicType(int dynamicType) {
		this.dynamicType = dynamicType;
	}

	public int[][] getDates() {
		return dates;
	}

	public void setDates(int[][] dates) {
		this.dates = dates;
	}

	private int styleIndex = -1;// 按样式筛选：最后显示行的样式在样式表中的索引
	private Object[] sortKeys;// 排序状态的表头值

	public int getStyleIndex() {
		return styleIndex;
	}

	public void setStyleIndex(int styleIndex) {
		this.styleIndex = styleIndex;
	}

	public void setSortKeys(Object[] sortKeys) {
		this.sortKeys = sortKeys;
	}

	/** The column's sort state: its flag byte, range, sorted key ranges and header values. */
	public PageBreakAttr getSortInfo() {
		// Starts from toFilterModel and adds the header values set through setSortKeys.
		PageBreakAttr model = toFilterModel();
		model.setExtra(sortKeys);
		return model;
	}
}
