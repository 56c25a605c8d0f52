/*
 * Holds one row of display settings, such as header, footer, grid, interval, layout and access
 * flags. The row is read from and written to the workbook's doors rows as a 14-value array in a
 * fixed column order. The constructor and both branches of save use that same order, so a new
 * column must go at the same position in all three.
 */
package emo.ss.model.settings;

import emo.book.model.Workbook;
import app.doors.Copyable;
import app.doors.DoorsRecord;

public class RowSettings implements Copyable {

	private boolean showHeader=true;
	private boolean showFooter=true;
	
	/*
	 * 是否显示网格线
	 */
	private boolean showGrid=true;
	
	/*
	 * 播放间隔
	 */
	private int interval=60;
	
	private boolean autoFit =true;
	/*
	 * 报表是否显示标题
	 */
	private boolean showTitle=true;
	
	/*
	 * 是否显示图例
	 */
	private boolean showLegend=true;
	
	/*
	 * 是否显示边框
	 */
	private boolean showBorder=true;
	
	/*
	 * 布局方式
	 */
	private int layoutMode=1;
	
	/**
	 * The row's id in the doors record; 0 or less means the row is not stored yet, so save creates
	 * one.
	 */
	public int rowId;
	private String name;
	private boolean enabled;
	private boolean locked;
	private boolean hidden;
	
	/*
	 *只读
	 */
	private boolean readOnly;


	
	public RowSettings() {
	}
	/**
	 * Expects the row to hold all 14 values non-null, because each wrapper is unboxed directly.
	 */
	public RowSettings(Workbook book, int key, int rowId) {
		this.rowId = rowId;
		Object[] o = book.getDoorsRowObject(key, rowId);
		name = (String) o[0];
		interval = ((Integer) o[1]).intValue();
		layoutMode = ((Integer) o[2]).intValue();
		showHeader = ((Boolean) o[3]).booleanValue();
		showFooter = ((Boolean) o[4]).booleanValue();
		showGrid=((Boolean) o[5]).booleanValue();
		enabled = ((Boolean) o[6]).booleanValue();
		locked = ((Boolean) o[7]).booleanValue();
		hidden = ((Boolean) o[8]).booleanValue();
		autoFit = ((Boolean) o[9]).booleanValue();
		    /*
		     * 只读
		     */
		readOnly = ((Boolean) o[10]).booleanValue();
		/*
	     * 是否显示标题 图例 边框 默认显示
	     */
		showTitle = ((Boolean) o[11]).booleanValue();
		showLegend = ((Boolean) o[12]).booleanValue();
		showBorder = ((Boolean) o[13]).booleanValue();
	}
	public int getInterval(){
		return interval;
	}



	/**
	 * Overwrites the row when rowId is positive, otherwise adds a new row and keeps its id;
	 * returns the id.
	 */
	public int save(Workbook book, int doorsId) {
		if (rowId > 0) {
			book.modifyRowObject(doorsId, rowId, new Object[] {
				name, new Integer(interval), new Integer(layoutMode), new Boolean(showHeader), new Boolean(showFooter), new Boolean(showGrid), new Boolean(enabled), new Boolean(locked), new Boolean(hidden),new Boolean(autoFit),new Boolean(readOnly),new Boolean(showTitle),new Boolean(showLegend),new Boolean(showBorder)
			});
		} else {
			rowId = book.setDoorsRowObject(doorsId, new Object[] {
				name, new Integer(interval), new Integer(layoutMode), new Boolean(showHeader), new Boolean(showFooter),new Boolean(showGrid), new Boolean(enabled), new Boolean(locked), new Boolean(hidden),new Boolean(autoFit), new Boolean(readOnly),new Boolean(showTitle),new Boolean(showLegend),new Boolean(showBorder)
			});
		}
		return rowId;
	}

	/**
	 * Resets rowId so that a later save adds a fresh row instead of modifying the deleted one.
	 */
	public void delete(DoorsRecord doors) {
		if (rowId > 0) {
			doors.deleteRow(rowId);
			rowId = 0;
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The shallow copy starts with rowId 0, so saving it stores a new row rather than overwriting
	 * this one.
	 */
	@Override
	public Object clone() {
		try {
			Object obj = super.clone();
			((RowSettings) obj).rowId = 0;
			return obj;
		} catch (CloneNotSupportedException e) {
			return this;
		}
	}

}
