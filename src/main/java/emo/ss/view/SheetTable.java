package emo.ss.view;

import emo.book.model.SheetView;

/**
 * A table that shows the cells of one sheet: an embedded sheet table in a text document, the
 * area that a chart takes its data from, or the workbook (getSheet = its active sheet).
 */
public interface SheetTable {

	/** The sheet whose cells the table shows. */
	SheetView getSheet();
}
