/*
 * Undo record for a whole-sheet copy. The constructor snapshots the source and target state that
 * SheetCopyUtil.copySheetContents overwrites, and undo writes those snapshots back to both sheets.
 * Redo reruns copySheetContents with no compound edit, so no new sub-edits are recorded. The
 * record must be built before the copy runs, because it reads the sheets as they are at that
 * moment. Redo and undo both give up when either sheet has lost its workbook.
 */
package emo.ss.model.paste;

import com.android.a.a.g;

import emo.book.model.ObjectProperties;
import emo.book.model.SheetView;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import emo.ss.formula.FormulaUtil;
import emo.ss.recalc.RecalcEngine;

import java.io.File;
import java.util.Vector;

class CopySheetEdit extends emo.doors.undo.PasteResult {

	/**
	 * Library index of each sheet before the copy. The copy remaps the target's index and may set
	 * the source's to -1.
	 */
	int targetLibIndex;

	int sourceLibIndex;

	/**
	 * Holds the target's isRowHidden2(-1) flag and, next, its getStyleData(-1) value; undo hands
	 * them back through setStyleFlag and setColor.
	 */
	private boolean targetFlag;

	private g targetLibRef;

	private boolean sourceFlag;

	private g sourceLibRef;

	/**
	 * Despite the names, these hold the target's default column width and default row height.
	 */
	private int targetFlagsHigh;

	private int targetFlagsLow;

	/**
	 * Border and header visibility of both sheets, restored through setProtectFlag and
	 * setHiddenFlag.
	 */
	private boolean sourceFlagB;

	private boolean sourceFlagC;

	private boolean targetFlagB;

	private boolean targetFlagC;
	/**
	 * Drawing objects of each sheet, handed back through SheetCopier.applyDrawObjects on undo.
	 */
	private ObjectProperties[] sourceProtect;
	private ObjectProperties[] targetProtect;

	CopySheetEdit(SheetView src, SheetView tar) {
		// Target ranges are cloned one at a time; a null list leaves the snapshot empty rather
		// than null.
		Vector<CellRange> rngs = tar.getSelectionRanges();
		this.cellSnapshot = new Vector<CellRange>();
		if (rngs != null) {
			int n = rngs.size();
			for (int i = 0; i < n; i++) {
				this.cellSnapshot.add(((CellRange) rngs.get(i)).clone());
			}
		}
		this.snapshotAttrs = ((Vector) CellTextUtil.deepClone(src.getSelectionRanges()));

		String filepath = tar.getWorkbook().getSheet(tar.getSheetIndex())
				.getSelectedAddress(); // choice: getSelectedAddress/setPageTitle/setImage are the sheet background members (key 201,26)
		// A null path means there was no background file, and undo then clears the image and page
		// title instead.
		if (filepath != null)
			this.targetFile = new File(filepath);
		filepath = src.getWorkbook().getSheet(src.getSheetIndex())
				.getSelectedAddress();
		if (filepath != null) {
			this.sourceFile = new File(filepath);
		}
		this.targetLibIndex = tar.getLibIndex();
		this.sourceLibIndex = src.getLibIndex();

		this.sourceSheet = src;
		this.targetSheet = tar;
		this.targetFlag = tar.isRowHidden2(-1);
		this.targetLibRef = tar.getStyleData(-1);
		this.sourceFlag = src.isRowHidden2(-1);
		this.sourceLibRef = src.getStyleData(-1);
		this.targetFlagsHigh = tar.getDefaultColumnWidth();
		this.targetFlagsLow = tar.getDefaultRowHeight();
		this.sourceFlagB = src.isBorderVisible();
		this.sourceFlagC = src.isHeaderVisible();
		this.targetFlagB = tar.isBorderVisible();
		this.targetFlagC = tar.isHeaderVisible();

		this.sourceProtect = src.getObjects();
		this.targetProtect = tar.getObjects();
	}

	private Vector cellSnapshot;
	private Vector snapshotAttrs;
	private File targetFile;
	private File sourceFile;
	private SheetView sourceSheet;
	private SheetView targetSheet;

	public void clear() {
		super.clear();
		this.cellSnapshot = null;
		this.sourceSheet = null;
		this.targetSheet = null;
	}

	public boolean redo() {
		if ((!super.redo()) || (targetSheet.getWorkbook() == null)
				|| (sourceSheet.getWorkbook() == null)) {
			return false;
		}
		// Passing null skips every undo-only step in copySheetContents, including the cell-by-cell
		// copy and the formula reference updates.
		SheetCopyUtil.copySheetContents(sourceSheet, targetSheet, null);
		targetSheet.markChanged(262144L);
		targetSheet.markChanged(16777216L);
		return true;
	}

	public boolean undo() {
		if ((!super.undo()) || (targetSheet.getWorkbook() == null)
				|| (sourceSheet.getWorkbook() == null))
			return false;

		targetSheet.setSelectionRanges(this.cellSnapshot);
		if (targetFile != null) {

			targetSheet.setBackgroundFile(targetFile);
		} else {
			targetSheet.setImage(null);
			targetSheet.setPageTitle(null);
		}
		targetSheet.setLibIndex(this.targetLibIndex);
		targetSheet.setStyleFlag(this.targetFlag, -1);
		targetSheet.setColor(this.targetLibRef);
		// The setter runs only when the width differs; otherwise markChanged(8L) is still sent.
		// Row height does the same with 4L.
		if (this.targetFlagsHigh != targetSheet.getDefaultColumnWidth()) {
			targetSheet.setDefaultColumnWidth(this.targetFlagsHigh);
		} else {
			targetSheet.markChanged(8L);
		}
		if (this.targetFlagsLow != targetSheet.getDefaultRowHeight()) {
			targetSheet.setDefaultRowHeight(this.targetFlagsLow);
		} else {
			targetSheet.markChanged(4L);
		}

		sourceSheet.setSelectionRanges(this.snapshotAttrs);
		sourceSheet.setStyleFlag(this.sourceFlag, -1);
		sourceSheet.setColor(this.sourceLibRef);
		if (sourceFile != null) {
			sourceSheet.setBackgroundFile(sourceFile);
		} else {
			sourceSheet.setImage(null);
			sourceSheet.setPageTitle(null);
		}
		sourceSheet.setProtectFlag(this.sourceFlagB);
		sourceSheet.setHiddenFlag(this.sourceFlagC);
		targetSheet.setProtectFlag(this.targetFlagB);
		targetSheet.setHiddenFlag(this.targetFlagC);
		sourceSheet.setLibIndex(this.sourceLibIndex);

		// Sheet state is restored first, then drawing objects, then both sheets are rebuilt before
		// references are remapped.
		SheetCopier.applyDrawObjects(targetSheet, this.targetProtect);
		SheetCopier.applyDrawObjects(this.sourceSheet, this.sourceProtect);
		RecalcEngine.rebuildSheet(sourceSheet, true);
		RecalcEngine.rebuildSheet(targetSheet, true);
		targetSheet.markChanged(16777216L);
		// These arrays are the reverse of the ones copySheetContents passes, so references map
		// from the target back to the source sheet.
		SheetView[] oldSheets = { this.targetSheet };
		SheetView[] newSheets = { this.sourceSheet };
		FormulaUtil.updateSheetsRefs(this.targetSheet
				.getWorkbook(), sourceSheet.getWorkbook(),
				oldSheets, newSheets, false);
		return true;
	}
}
