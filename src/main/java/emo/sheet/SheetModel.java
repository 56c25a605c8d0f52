package emo.sheet;

import emo.book.model.BaseTableView;
import emo.ss.beans.arrays.TraceCell;

/**
 * A sheet as the file export, shape and text code reach it: the sheet interface together with the
 * table view of its rows and columns. The spreadsheet's sheet view implements it.
 */
public interface SheetModel extends emo.book.model.SheetView, BaseTableView {

	/** The used width of a row: one past its last used column, or -1 for an empty row. */
	default int getLastColumnInRow(int row) {
		return getRowEnd(row);
	}

	/**
	 * The used width of a row given by its 1-based model row number: one past its last used column
	 * (-1 for an empty row). Same as getRowEnd(modelRow - 1).
	 */
	default int getSpanStart(int modelRow) {
		return getRowEnd(modelRow - 1);
	}

	/** The formula trace marks of the sheet (empty when none are shown). */
	default TraceCell[] getTraceCells() {
		return getFormulaTrace();
	}
}
