/*
 * Gives indexed, by-name and bulk access to the NamedIndexList objects held in table 81 of a
 * DoorsRecord, with the record's row count as the item count.
 */
package emo.style;

import app.doors.DoorsRecord;
import emo.style2.NamedIndexList;

public final class ItemList {

	private DoorsRecord record;

	public ItemList(DoorsRecord record) {
		this.record = record;
	}

	public NamedIndexList getItem(int i) {
		return (NamedIndexList) record.getObject(81, i);
	}

	/**
	 * Linear scan returning the first match; null, empty or unmatched names give null.
	 */
	public NamedIndexList findItem(String s) {
		if(s != null && s.length() != 0) {
			int size = getCount();
			for(int i = 0; i < size; i++) {
				if(s.equals(getItem(i).getName())) {
					return getItem(i);
				}
			}
		}
		return null;
	}

	public NamedIndexList[] getItems() {
		int size = getCount();
		if(size <= 0) {
			// Empty tables give null rather than an empty array.
			return null;
		}
		NamedIndexList[] aSrcCellStyles = new NamedIndexList[size];
		for(int i = 0; i < size; i++) {
			aSrcCellStyles[i] = (NamedIndexList) record.getObject(81, i);
		}
		return aSrcCellStyles;
	}

	public int getCount() {
		return record.rowLength(81);
	}
}
