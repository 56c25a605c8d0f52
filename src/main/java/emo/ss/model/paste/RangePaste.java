package emo.ss.model.paste;

import emo.book.model.CellAttribute;
import emo.book.model.CellObject;
import emo.book.model.SharedFormula;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import app.doors.DoorsDocument;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.simpletext.model.ComposeElement;
import emo.ss.formula.FormulaUtil;
import emo.ss.recalc.FormulaRecalc;
import emo.ss1.attr.AttrOps;
import emo.ss1.cell.ActionFactory.ObjectListUndo;
import emo.style.DoorRecord;
import emo.style.TextStyle;

import java.util.Vector;

/**
 * The cell steps shared by the paste paths (CellCopier, RangePaste2, RangeMover): the source
 * block's merged ranges tiled onto the target, the cell values copied tile by tile (transposed
 * when asked), the cells of the copied merges marked as merged, and the target block refreshed.
 * A tile is the source block (rows and columns swapped when transposed) repeated the whole number
 * of times it fits in the target block, as in RangePaste2 and PasteHelper.
 */
public class RangePaste {

	/**
	 * Tiles the merged ranges that lie wholly inside the source block onto the target block. The
	 * target's merge list is saved for undo before it is replaced (as CellCopier.copyAttributes
	 * does with ObjectListUndo and setMergeRanges). Returns null when no merge is placed.
	 */
	public static Edit tileRanges(CellObject source, CellObject target, boolean transposed) {
		SheetView srcSheet = source.getSheet();
		SheetView tgtSheet = target.getSheet();
		if (srcSheet == null || tgtSheet == null) {
			return null;
		}
		Vector<app.doors.CellRange> placed = placeMerges(source, target, srcSheet.getMergedRanges(), transposed);
		if (placed.isEmpty()) {
			return null;
		}
		CompoundEdit edit = new CompoundEdit();
		edit.addEdit(new ObjectListUndo(tgtSheet));
		Vector<app.doors.CellRange> current = tgtSheet.getMergedRanges();
		Vector<app.doors.CellRange> ranges = current == null ? new Vector<app.doors.CellRange>() : new Vector<app.doors.CellRange>(current);
		// A placed merge replaces every merge of the target it overlaps, so merges never cross.
		for (int i = placed.size() - 1; i >= 0; i--) {
			app.doors.CellRange range = placed.get(i);
			for (int k = ranges.size() - 1; k >= 0; k--) {
				if (ranges.get(k).overlap(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn())) {
					ranges.remove(k);
				}
			}
		}
		ranges.addAll(placed);
		tgtSheet.setMergeRanges(ranges);
		tgtSheet.markChanged(8192L); // choice: the merge-list change flag RangeMerger sets after setMergeRanges
		edit.end();
		return edit;
	}

	/**
	 * Copies the values of the source cells onto every tile of the target block, from the
	 * bottom-right cell back, so an overlapping source is read before it is overwritten. With
	 * skipEmpty a source cell without a value leaves the target cell as it is. Formulas are shifted
	 * by the tile offset (transposed through adjustFormulaRefs), record values are resolved through
	 * the source document's names and text elements are cloned, as RangePaste2 and PasteHelper do
	 * for each cell. The target block is recalculated afterwards.
	 */
	public static void copyCellValues(CellObject source, CellObject target, boolean skipEmpty, boolean transposed) {
		SheetView srcSheet = source.getSheet();
		SheetView tgtSheet = target.getSheet();
		if (tgtSheet == null) {
			return;
		}
		CellRange sourceRange = (CellRange) source;
		CellRange targetRange = (CellRange) target;
		int srcRow1 = sourceRange.startRow;
		int srcCol1 = sourceRange.startColumn;
		int srcRowCount = sourceRange.rowCount;
		int srcColCount = sourceRange.columnCount;
		int tgtRow1 = targetRange.startRow;
		int tgtCol1 = targetRange.startColumn;
		int tgtRowCount = targetRange.rowCount;
		int tgtColCount = targetRange.columnCount;
		if (srcRowCount <= 0 || srcColCount <= 0) {
			return;
		}
		// Whole copies of the tile only, as in RangePaste2.pasteRangeSimple: a 7-row target over a
		// 3-row source gives 2.
		int rowRepeats = transposed ? tgtRowCount / srcColCount : tgtRowCount / srcRowCount;
		int colRepeats = transposed ? tgtColCount / srcRowCount : tgtColCount / srcColCount;
		Workbook srcBook = source.getWorkbook();
		Workbook tgtBook = target.getWorkbook();
		DoorsDocument srcDoc = srcSheet == null ? null : srcSheet.getDocument();

		for (int i = srcRowCount - 1; i >= 0; i--) {
			for (int j = srcColCount - 1; j >= 0; j--) {
				CellAttribute attr = source.getCellAt(null, i, j);
				Object value = attr == null ? null : attr.getCellValue();
				if (skipEmpty && value == null) {
					continue;
				}
				for (int m = rowRepeats - 1; m >= 0; m--) {
					for (int n = colRepeats - 1; n >= 0; n--) {
						int toRow = transposed ? tgtRow1 + srcColCount * m + j : tgtRow1 + srcRowCount * m + i;
						int toCol = transposed ? tgtCol1 + srcRowCount * n + i : tgtCol1 + srcColCount * n + j;
						if (value instanceof ValueWrapper) {
							ValueWrapper formula = (ValueWrapper) value;
							int formulaType = formula.getFormulaType();
							Object shifted;
							if (transposed) {
								ValueWrapper tokens = formula;
								// A shared formula is expanded at the source cell before it is
								// transposed, as RangePaste2 does.
								if (formulaType == 1 && srcSheet != null) {
									SharedFormula shared = srcSheet.getSharedFormulas()[formula.getIndex()];
									int absRow = srcRow1 + i;
									int absCol = srcCol1 + j;
									tokens = FormulaUtil.copyFormulaTokens(shared.getFormula(), absCol - shared.getBaseColumn(),
											absRow - shared.getBaseRow(), srcSheet, absRow, absCol, true);
								}
								shifted = FormulaUtil.adjustFormulaRefs(tokens, tgtBook, srcBook, tgtSheet.getSheetId(), tgtSheet,
										srcRow1 + i, srcCol1 + j, toRow, toCol, false);
							} else {
								shifted = FormulaUtil.adjustFormulaTokens(tgtBook, srcBook, formula, tgtSheet, srcSheet,
										srcRow1 + i, srcCol1 + j, tgtRow1 + srcRowCount * m - srcRow1,
										tgtCol1 + srcColCount * n - srcCol1, false);
							}
							if (shifted instanceof ValueWrapper) {
								ValueWrapper copy = (ValueWrapper) shifted;
								copy.setRecalculated(tgtSheet.getCalcVersion());
								if (formulaType == 2) {
									copy.setFormulaType(2);
								}
							}
							tgtSheet.putValue(toRow, toCol, shifted, 0);
						} else if (value instanceof DoorRecord) {
							// A record value is only meaningful through the source document.
							tgtSheet.setCellValue(toRow, toCol, srcDoc == null ? null : ((DoorRecord) value).findName(srcDoc));
						} else if (value instanceof ComposeElement) {
							tgtSheet.setCellValue(toRow, toCol, CellTextUtil.deepClone((ComposeElement) value));
						} else {
							tgtSheet.setCellValue(toRow, toCol, value);
						}
					}
				}
			}
		}
		tgtSheet.markChanged(4L);
		FormulaRecalc.recalcSheetRange(tgtBook, tgtSheet, tgtRow1, tgtCol1, tgtRow1 + tgtRowCount - 1, tgtCol1 + tgtColCount - 1);
	}

	/**
	 * Marks the cells of the copied merges as merged. The merges are the source's, taken before
	 * the target was changed (the source and target may be one sheet); each one that lies inside
	 * the source block is looked up at its tile positions in the target, straight or transposed,
	 * and where the target holds that merge its cells get the merged flag (as RangeMerger sets it
	 * when it merges a block).
	 */
	public static void markCopiedCells(CellObject source, CellObject target, Vector<app.doors.CellRange> srcMerges) {
		SheetView tgtSheet = target.getSheet();
		if (tgtSheet == null || srcMerges == null || srcMerges.isEmpty()) {
			return;
		}
		Vector<app.doors.CellRange> targetMerges = tgtSheet.getMergedRanges();
		if (targetMerges == null || targetMerges.isEmpty()) {
			return;
		}
		Vector<app.doors.CellRange> placed = placeMerges(source, target, srcMerges, false);
		placed.addAll(placeMerges(source, target, srcMerges, true));
		TextStyle style = new TextStyle();
		style.hasMerge = true;
		style.merged = true;
		Workbook book = tgtSheet.getWorkbook();
		Vector<app.doors.CellRange> marked = new Vector<app.doors.CellRange>();
		for (int i = 0; i < placed.size(); i++) {
			app.doors.CellRange range = placed.get(i);
			if (targetMerges.contains(range) && !marked.contains(range)) {
				marked.add(range);
				AttrOps.applyAttrToRange(book, tgtSheet, range.getStartRow(), range.getStartColumn(),
						range.getEndRow(), range.getEndColumn(), style, 0x400 | 0x800); // choice: the option bits RangeMerger passes with its merged-flag styles, without the undo bit 4 (the callers' block undo covers the cells)
			}
		}
	}

	/**
	 * Repaints the target block after its cells were written.
	 */
	public static void refreshCell(CellObject target) {
		SheetView sheet = target.getSheet();
		if (sheet == null) {
			return;
		}
		CellRange range = (CellRange) target;
		sheet.repaintRange(range.startRow, range.startColumn, range.rowCount, range.columnCount); // choice: refreshing a block is repainting it, as RangeMover does after it marks moved ranges
	}

	/**
	 * The target positions of the given merges that lie wholly inside the source block, one per
	 * tile that holds the whole merge; transposed swaps each merge's rows and columns inside the
	 * tile.
	 */
	private static Vector<app.doors.CellRange> placeMerges(CellObject source, CellObject target, Vector<app.doors.CellRange> merges, boolean transposed) {
		Vector<app.doors.CellRange> placed = new Vector<app.doors.CellRange>();
		if (merges == null) {
			return placed;
		}
		CellRange sourceRange = (CellRange) source;
		CellRange targetRange = (CellRange) target;
		int srcRow1 = sourceRange.startRow;
		int srcCol1 = sourceRange.startColumn;
		int srcRow2 = srcRow1 + sourceRange.rowCount - 1;
		int srcCol2 = srcCol1 + sourceRange.columnCount - 1;
		int tileRows = transposed ? sourceRange.columnCount : sourceRange.rowCount;
		int tileCols = transposed ? sourceRange.rowCount : sourceRange.columnCount;
		if (tileRows <= 0 || tileCols <= 0) {
			return placed;
		}
		int tgtRow1 = targetRange.startRow;
		int tgtCol1 = targetRange.startColumn;
		int tgtRow2 = tgtRow1 + targetRange.rowCount - 1;
		int tgtCol2 = tgtCol1 + targetRange.columnCount - 1;
		// At least one tile, so a target smaller than the source still takes the merges that fit.
		int rowRepeats = Math.max(1, targetRange.rowCount / tileRows);
		int colRepeats = Math.max(1, targetRange.columnCount / tileCols);
		for (int i = 0; i < merges.size(); i++) {
			app.doors.CellRange merge = merges.get(i);
			if (merge.getStartRow() < srcRow1 || merge.getEndRow() > srcRow2
					|| merge.getStartColumn() < srcCol1 || merge.getEndColumn() > srcCol2) {
				continue;
			}
			int r0 = merge.getStartRow() - srcRow1;
			int c0 = merge.getStartColumn() - srcCol1;
			int r1 = merge.getEndRow() - srcRow1;
			int c1 = merge.getEndColumn() - srcCol1;
			if (transposed) {
				int t = r0;
				r0 = c0;
				c0 = t;
				t = r1;
				r1 = c1;
				c1 = t;
			}
			for (int m = 0; m < rowRepeats; m++) {
				for (int n = 0; n < colRepeats; n++) {
					int startRow = tgtRow1 + tileRows * m + r0;
					int startCol = tgtCol1 + tileCols * n + c0;
					int endRow = tgtRow1 + tileRows * m + r1;
					int endCol = tgtCol1 + tileCols * n + c1;
					if (endRow <= tgtRow2 && endCol <= tgtCol2) {
						placed.add(new app.doors.CellRange(startRow, startCol, endRow, endCol));
					}
				}
			}
		}
		return placed;
	}
}
