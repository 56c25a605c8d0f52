package app.table.action;

/**
 * Finds and counts selections held as long ranges.
 */
public interface SelectionTracker extends Disposable {
	
	int findSelection(int selectionIdx, long[] range);
	
	int countSelection(long[] range);
	
	boolean isSelected(long start, long end, int type);
	
	int indexOfRange(long start, long end, int index);

	// ---- The same operations under the names the word's range helper implements.

	/** Moves the caret range by movement; answers the selection index it lands in. */
	int moveCaret(int movement, long[] caret);

	/** Adjusts the caret range to whole selections; answers how many it covers. */
	int adjustCaret(long[] caret);

	/** Whether the range left..right can be moved as a whole. */
	boolean isMovable(long left, long right, int movement);

	/** Number of words in left..right. */
	int countWords(long left, long right, int movement);
}
