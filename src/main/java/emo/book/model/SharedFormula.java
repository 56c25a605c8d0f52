package emo.book.model;

/**
 * A formula shared by a block of cells: the formula as written in its base (anchor) cell and the
 * cells it covers. The positions are those ObjectProperties keeps for such a record: start at
 * getRow()/getColumn(), end at getTop()/getLeft(), base cell at getWidth()/getHeight().
 */
public interface SharedFormula extends ObjectProperties {

	/** The row of the cell the formula is written for; other cells shift it by their offset. */
	default int getBaseRow() {
		return getWidth();
	}

	default int getBaseColumn() {
		return getHeight();
	}

	default int getStartRow() {
		return getRow();
	}

	default int getStartColumn() {
		return getColumn();
	}

	default int getEndRow() {
		return getTop();
	}

	default int getEndColumn() {
		return getLeft();
	}

	/** The sheet that holds the cells. */
	default SheetView getSheet() {
		return (SheetView) getStyle();
	}
}
