package app.doors;

/**
 * A value kept in a record that follows the index of its document: CellRangeUtils.notifyChange
 * hands it the old and new owners and indexes when a document's index changes.
 */
public interface BlockView {

	/** Moves the value from oldIndex in oldOwner to newIndex in newOwner. */
	public void updateIndex(DoorsDocument oldOwner, DoorsDocument newOwner, int oldIndex, int newIndex);
}
