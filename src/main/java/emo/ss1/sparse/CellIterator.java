package emo.ss1.sparse;

import java.util.Iterator;

/**
 * Extension to {@link java.util.Iterator} that also exposes a row and a column index.
 */
public interface CellIterator<E> extends Iterator<E>
{
	
	/** 行索引 */
	int currentRowIndex();

	/** 列索引 */
	int currentColIndex();

	/** The row of the current cell (as currentRowIndex). */
	default int getKey() {
		return currentRowIndex();
	}

	/** The column of the current cell (as currentColIndex). */
	default int getValue() {
		return currentColIndex();
	}
}
