package app.doors;

/**
 * A value kept in a record that adjusts itself around a save of that record: before its bytes are
 * written and after the write is over.
 */
public interface SaveAdjustable {

	/**
	 * Called before the record that holds the value is saved.
	 */
	public void adjustBeforeSave(DoorsRecord dr, int valIdx, int rowIdx);

	/**
	 * Called after the record that holds the value is saved.
	 */
	public void adjustAfterSave(DoorsRecord dr, int valIdx, int rowIdx);
}
