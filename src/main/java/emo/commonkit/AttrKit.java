package emo.commonkit;

import app.doors.AttributeTable;
import app.doors.CellRangeUtils;

/**
 * 属性数组（others 等 short[] 键值表）的读写工具。值的存放形式同 CellRangeUtils：
 * 整数未设置时为 Integer.MAX_VALUE，浮点未设置时为 NaN。
 */
public class AttrKit {

	private AttrKit() {
	}

	/** 键下的整数值；没有时为 Integer.MAX_VALUE。 */
	public static int getInt(short[] attrs, int key) {
		return CellRangeUtils.lookupRef(attrs, key);
	}

	/** 键下的浮点值；没有时为 NaN。 */
	public static float getFloat(short[] attrs, int key) {
		return CellRangeUtils.getFloat(attrs, key);
	}

	/**
	 * 设置键下的整数值，返回设置后的数组（可能是新数组）。keepOriginal 为 true 时不改动原数组。
	 */
	public static short[] setInt(short[] attrs, int key, int value, boolean keepOriginal) {
		return CellRangeUtils.setIntKeep(attrs, key, value, keepOriginal);
	}

	/**
	 * 设置键下的浮点值，返回设置后的数组（可能是新数组）。keepOriginal 为 true 时不改动原数组。
	 */
	public static short[] setFloat(short[] attrs, int key, float value, boolean keepOriginal) {
		return CellRangeUtils.setFloatKeep(attrs, key, value, keepOriginal);
	}

	/** 去掉键及其值，返回去掉后的数组。 */
	public static short[] remove(short[] attrs, int key) {
		return CellRangeUtils.removeRef(attrs, key);
	}

	/** 整数值是否已设置。 */
	public static boolean isValid(int value) {
		return CellRangeUtils.isValid(value);
	}

	/** 浮点值是否已设置（非 NaN、非无穷）。 */
	public static boolean isValidFloat(float value) {
		return CellRangeUtils.isValidFloat(value);
	}

	/**
	 * Sets the fill (or line) shown flag -233 of the row, as FillAttrKit.setFillFlag: the callers'
	 * first-commit twins (HtmlWorkbookImporter, RecordParser) turn a picture's fill and line off so.
	 */
	public static int copyAttr(AttributeTable table, int kind, int index, boolean shown) {
		return FillAttrKit.setFillFlag(table, kind, index, shown);
	}

	/** 属性表中类别 kind 的第 index 行是否存有属性。 */
	public static boolean hasAttr(AttributeTable table, int kind, int index) {
		return table != null && index >= 0 && table.getShorts(kind, index) != null;
	}
}
