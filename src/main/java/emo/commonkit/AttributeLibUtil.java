package emo.commonkit;

import app.doors.AttributeTable;

/**
 * Copies of entries of an object's attribute table (its attribute library) within that table.
 */
public class AttributeLibUtil {

	/**
	 * Copies the entry at row of column type of lib to a new row of lib and answers that row, as
	 * WPShapeMediator does through the object's getAttributeLib().copyAttribute(getAttributes(), ...)
	 * (both give the same table).
	 *
	 * @param lib the attribute table of the object
	 * @param row the row of the entry
	 * @param type the column (attribute type) of the entry
	 * @param shallow the shallow flag of AttributeTable.copyAttribute
	 * @return the row of the copy
	 */
	public static int copyAttribute(AttributeTable lib, int row, int type, boolean shallow) {
		return lib.copyAttribute(lib, row, type, shallow);
	}
}
