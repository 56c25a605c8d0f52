/*
 * Copies the column widths of a source range onto the columns of a target range, and returns a
 * ColumnWidthEdit that can reapply or undo the change.
 */
package emo.ss.model.paste;

import emo.book.model.CellObject;
import emo.book.model.SheetView;
import emo.doors.undo.Edit;

public class RangeMoveUtil {
	public static Edit moveRange(CellObject srcRange,
			CellObject tarRange, boolean p) {
		int c0;
		int n;
		CellRange srcRngs = (CellRange) srcRange; // choice: the copied block is the paste CellRange (as PasteHelper casts it)
		c0 = srcRngs.startColumn;
		n = srcRngs.columnCount;
		int[] siValues = new int[n];
		SheetView srcSheet = srcRange.getSheet();
		for (int i = 0; i < n; i++) {
			siValues[i] = srcSheet.getColumnWidth(c0 + i);
		}
		if (p) {
			int startRow = srcRngs.startRow;
		}
		CellRange tarRngs = (CellRange) tarRange;

		int cc = tarRngs.getColumnCount();
		SheetView tarSheet = tarRange.getSheet();
		int tc = tarRngs.startColumn;
		int[] siValues2 = new int[cc];
		// 源列宽按顺序循环套用到目标列
		for (int i = 0; i < cc; i++) {
			// Each target width is saved before it is overwritten. Source widths repeat in order,
			// so 3 source columns over 7 target columns use indices 0,1,2,0,1,2,0.
			siValues2[i] = tarSheet.getColumnWidth(tc);
			int si = i / n;
			tarSheet.setColumnWidth(tc 
					, siValues[i - si * n], false);
			tc++;
		}

		return new ColumnWidthEdit(tarRange.getBookName(), siValues, tarRngs.startColumn, siValues2);
	}
}
