package app.doors;

import emo.book.model.Workbook;

/**
 * A record that the presentation writer binds to: it is handed on as the record of the slides'
 * text (DocConvertUtil.isShapeAttached), and its context gives the fonts to write.
 */
public interface DoorsBinder extends DoorsRecord {

	/**
	 * The workbook that holds the record, as Sheet.getContext gives it.
	 */
	// choice: typed as the Workbook, as the other records' getContext (Sheet, SheetView) return it.
	Workbook getContext();
}
