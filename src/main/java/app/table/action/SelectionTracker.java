package app.table.action;

/**
 * Finds and counts selections held as long ranges.
 */
public interface SelectionTracker extends Disposable {
	
	int findSelection(int selectionIdx, long[] range);
	
	int countSelection(long[] range);
	
	boolean isSelected(long start, long end, int type);
	
	int indexOfRange(long start, long end, int index);
}
