/*
 * Defines a copyable cell attribute: its type, cell value, empty and blank tests, cloning into
 * records, an array of shorts called the others array, and extended attribute values. Its setters
 * return a CellAttribute instead of void.
 */
package emo.book.model;

import app.doors.Copyable;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;

public abstract interface CellAttribute extends Copyable {
	public abstract int getType();

	public abstract Object getCellValue();

	boolean isEmpty();

	public abstract CellAttribute setCellValue(Object v);

	public abstract CellAttribute setCell(Object v, int extend);

	public abstract DoorsObject clone(DoorsRecord doc, int feat, DoorsRecord fr, int f, int e, boolean ignoreRemoved);

	public abstract CellAttribute cloneAttribute();

	public abstract CellAttribute cloneOthers(DoorsRecord fr, DoorsRecord cd, boolean opp);

	/**
	 * Reads the extended value at idx; setExtAttrValue and delExtAttrValue write and remove values
	 * by attribute type.
	 */
	public abstract int getExtAttrValue(int idx);

	public abstract int getAttrIndex();

	public abstract CellAttribute setAttrIndex(int ind);

	public abstract short[] getOthersArray();

	public abstract void setOthersArray(short[] shapeArray);

	public abstract CellAttribute setExtAttrValue(int atrrType, int value);

	public abstract CellAttribute delExtAttrValue(int atrrType);

	public abstract boolean isBlank();
}
