package app.doors;

/**
 * A value kept in a record that frees what it holds when the record drops it
 * (CellRangeUtils.disposeValue).
 */
public interface RunStyle extends Disposable {
}
