/*
 * Undo record that replays row heights and hidden states, or column widths and visibility, into a
 * block repeated stepCount times, and restores the saved values on undo. setSource must be called
 * before redo or undo, since both find their sheets by book name and index. Column positions are
 * stored negated, so column code works with -srcStart and -dstStart.
 */
package emo.ss.model.paste;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import app.doors.DoorsDocument;
import app.doors.DocumentRegistry;

class RangeShiftEdit extends emo.doors.undo.PasteResult {

	private String sourceBookName;

	private int sourceSheetIndex;

	private String targetBookName;

	private int targetSheetIndex;

	private int srcStart;

	private int dstStart;

	private int stepCount;

	/**
	 * One saved size, flag and lock per written position, covering all repeats together.
	 */
	private int[] savedValues;

	private boolean[] savedFlags;

	private boolean byRow;

	private boolean[] savedLocks;

	RangeShiftEdit(int srcStart, int dstStart, int stepCount,
			int[] savedValues, boolean[] savedFlags, boolean byRow,
			boolean[] savedLocks) {

		this.srcStart = srcStart;
		this.dstStart = dstStart;
		// A zero count becomes 1 so the division in redo never has a zero divisor.
		this.stepCount = (stepCount == 0 ? 1 : stepCount);
		this.savedValues = savedValues;
		this.savedFlags = savedFlags;
		this.byRow = byRow;
		this.savedLocks = savedLocks;
	}

	public void setSource(String targetBookName, String sourceBookName,
			int targetSheetIndex, int sourceSheetIndex) {
		this.sourceBookName = sourceBookName;
		this.targetBookName = targetBookName;
		this.sourceSheetIndex = sourceSheetIndex;
		this.targetSheetIndex = targetSheetIndex;
	}

	public void clear() {
		super.clear();
		this.sourceBookName = null;
		this.savedValues = null;
		this.savedFlags = null;
		this.targetBookName = null;
	}

	public boolean redo() {
		if (!super.redo())
			return false;
		DoorsDocument doc = DocumentRegistry.findBinder(targetBookName);
		if (doc == null)
			return false;
		Workbook wb = doc.getWorkBook();
		// Values are read from the sheet found by targetBookName and written into the one found by
		// sourceBookName; only the first lookup is checked for null.
		SheetView tarSheet = wb.getSheet(targetSheetIndex);
		Workbook sourceWB = DocumentRegistry.findBinder(sourceBookName)
				.getWorkBook();
		SheetView srcSheet = sourceWB.getSheet(sourceSheetIndex);
		int n;
		int n2;
		if (this.byRow) {
			// With 6 saved values and 3 repeats, n = 2 and the blocks start at dstStart, dstStart
			// + 2 and dstStart + 4, each copied from srcStart and srcStart + 1 and walked last to
			// first.
			n = this.savedValues.length / this.stepCount;
			for (int flag = 0; flag < this.stepCount; flag++) {
				n2 = this.dstStart + flag * n;
				for (int i = n - 1; i >= 0; i--) {
					int row = n2 + i;
					srcSheet.setRowHeight(row,
							tarSheet.getRowHeight(this.srcStart + i, true),
							true);
					if (srcSheet.isRowHidden(row) != tarSheet
							.isRowHidden(this.srcStart + i)) {
						srcSheet.setRowHidden(
								row,
								tarSheet.isRowHidden(this.srcStart + i));
					}
				}
			}
		} else {
			n = this.savedValues.length / this.stepCount;
			for (n2 = 0; n2 < this.stepCount; n2++) {
				// With dstStart = -4 and n = 2, the second repeat starts at column 6.
				int c0 = -this.dstStart + n2 * n;
				int i = n - 1;
				for (int tc = c0 + i; i >= 0; tc--) {
					srcSheet.setColumnWidth(
							tc,
							tarSheet
									.getColumnWidth(-this.srcStart
											+ i, true), true);
					if (srcSheet.isColumnVisible(tc) != tarSheet
							.isColumnVisible(-this.srcStart + i)) {
						srcSheet.hideColumn(
								tc,
								tarSheet
										.isColumnVisible(-this.srcStart
												+ i), 0);
					}
					i--;
				}
			}
		}
		return true;
	}

	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		Workbook sourceWB = DocumentRegistry.findBinder(sourceBookName)
				.getWorkBook();
		SheetView srcSheet = sourceWB.getSheet(sourceSheetIndex);
		if (this.byRow) {
			// Undo needs only the written sheet. For each saved position it restores the flag,
			// when it differs, before the saved size and lock.
			for (int i = this.savedValues.length - 1; i >= 0; i--) {
				if (this.savedFlags[i] != srcSheet
						.isRowHidden(this.dstStart + i)) {
					srcSheet.setRowHidden(this.dstStart + i,
							this.savedFlags[i]);
				}
				srcSheet.setRowHeight(this.dstStart + i, this.savedValues[i],
						this.savedLocks[i]);
			}
		} else {
			for (int i = this.savedValues.length - 1; i >= 0; i--) {
				if (this.savedFlags[i] != srcSheet
						.isColumnVisible(-this.dstStart + i)) {
					srcSheet.hideColumn(-this.dstStart + i,
							this.savedFlags[i], 0);
				}
				srcSheet.setColumnWidth(-this.dstStart + i,
						this.savedValues[i], this.savedLocks[i]);
			}
		}
		return true;
	}
}
