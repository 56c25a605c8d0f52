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

	// The implementors name their handler after what they update; each name below hands the
	// notice to onRangeChanged, which each implementor answers with its own handler.

	/** Remaps a range's book and index (as onRangeChanged). */
	public default void remap(Workbook source, Workbook dest, int rangeIndex, int deltaRange) {
		onRangeChanged(source, dest, rangeIndex, deltaRange);
	}

	/** Remaps a record's book and index (as onRangeChanged). */
	public default void remapIndex(Workbook source, Workbook dest, int rangeIndex, int deltaRange) {
		onRangeChanged(source, dest, rangeIndex, deltaRange);
	}

	/** Notice that the workbook was replaced (as onRangeChanged). */
	public default void onWorkbookReplaced(Workbook source, Workbook dest, int rangeIndex, int deltaRange) {
		onRangeChanged(source, dest, rangeIndex, deltaRange);
	}

	/** Refreshes the references after the change (as onRangeChanged). */
	public default void refresh(Workbook source, Workbook dest, int rangeIndex, int deltaRange) {
		onRangeChanged(source, dest, rangeIndex, deltaRange);
	}

	/** Updates the references after the change (as onRangeChanged). */
	public default void updateReferences(Workbook source, Workbook dest, int rangeIndex, int deltaRange) {
		onRangeChanged(source, dest, rangeIndex, deltaRange);
	}
}
