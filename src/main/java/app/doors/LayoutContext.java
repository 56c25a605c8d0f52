package app.doors;

/**
 * A typed value kept in a record; CellRangeUtils.disposeValue leaves those of type 1239 in place.
 */
public interface LayoutContext {

	/** The type of the value. */
	public int getType();
}
