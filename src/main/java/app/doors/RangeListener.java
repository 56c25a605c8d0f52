package app.doors;

import emo.book.model.Workbook;

/**
 * Receives notice when a range changes between a source and a destination workbook.
 */
public interface RangeListener {

	/**
	 * rangeIndex names the changed range and deltaRange gives how much it changed.
	 */
	public void onRangeChanged(Workbook source, Workbook dest, int rangeIndex, int deltaRange);

}
