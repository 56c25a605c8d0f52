/*
 * Undo record for a paste that changed column widths. Redo writes a width pattern across
 * consecutive columns from a fixed start, repeating the pattern as needed, and undo writes back
 * the widths saved from before. The workbook is found by name each time.
 */
package emo.ss.model.paste;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import app.doors.DocumentRegistry;

class ColumnWidthEdit extends emo.doors.undo.PasteResult {

	private String bookName;

	private int[] newWidths;

	private int startColumn;

	private int[] oldWidths;

	ColumnWidthEdit(String bookName, int[] newWidths, int startColumn,
			int[] oldWidths) {
		this.bookName = bookName;
		this.newWidths = newWidths;
		this.startColumn = startColumn;
		this.oldWidths = oldWidths;
	}

	public void clear() {
		super.clear();
		this.bookName = null;
		this.newWidths = null;
		this.oldWidths = null;
	}

	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		// The column count comes from oldWidths and the pattern length from newWidths, so
		// newWidths must be non-empty whenever oldWidths is, or the index below divides by zero.
		int n = this.newWidths.length;
		int m = this.oldWidths.length;
		int c = this.startColumn;
		Workbook wb = DocumentRegistry.findBinder(this.bookName).getWorkBook();
		for (int i = 0; i < m; i++) {
			// i - i / n * n is i % n, so the pattern repeats: with n = 2 and m = 5 the columns get
			// newWidths[0], [1], [0], [1], [0].
			wb.setColumnWidth(c, this.newWidths[i
					- i / n * n
					], false);
			c++;
		}
		SheetView sheet = wb.getSheet();
		if (sheet != null) {
			sheet.markChanged(16777216L);
		}
		return true;
	}

	public boolean undo() {
		if (!super.undo())
			return false;
		Workbook wb = DocumentRegistry.findBinder(this.bookName).getWorkBook();
		// Each saved width goes back to its own column, with true as the last argument where redo
		// passes false.
		for (int i = 0; i < this.oldWidths.length; i++) {
			wb.setColumnWidth(this.startColumn + i,
					this.oldWidths[i], true);
		}
		SheetView sheet = wb.getSheet();
		if (sheet != null) {
			sheet.markChanged(16777216L);
		}
		return true;
	}
}
