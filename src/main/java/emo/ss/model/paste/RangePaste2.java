/*
 * Pastes a clipboard range onto a target cell range and records each change in a CompoundEdit that
 * the caller receives, so the paste can be undone as a unit. pasteWithMode and paste first check
 * and prepare the target: edit rights, merges and clearing. They then pass the cell loop to
 * pasteRange, which combines values arithmetically, or to pasteRangeSimple, which copies them, and
 * finish with the RangePaste, FillUtil, RangeFiller, RangeMover and PasteChecker steps in a fixed
 * order. Both loops repeat the source across the target as many whole times as fit, optionally
 * transposed, shift formula references for each tile, and end with link paste and recalculation
 * over the target rectangle. Tracked-change counts kept in TrackChanges statics are written during
 * the loops and flushed once per paste by the public methods.
 */
package emo.ss.model.paste;

import com.android.a.a.ae;

import emo.editor.control.EditableObject;
import emo.book.model.Workbook;
import emo.book.model.LibSet;
import emo.book.model.CellAttribute;
import emo.book.model.CellObject; // choice: the first commit named emo.api.sheet.RangeObject (no file); the paste source/target is cast to CellRange and passed as CellObject, as RangeMover.copyCellContents takes (CellObject) item.getOwner()
import emo.book.model.SharedFormula;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.ViewState;
import emo.style.DoorRecord;
import emo.style.PictureObject;
import emo.style.TextStyle;
import emo.chart.attr.ChartObject;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.CellCache;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.media.MediaObject;
import emo.ui.defaults.AlignNames;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.ExtAttrMapper;
import emo.doors.object.FormulaCommonError;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.resource.measure.ChangeHistoryStrings;
import emo.simpletext.model.ComposeElement;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.formula.parser.FormulaParser;
import emo.ss.formula.FormulaUtil;
import emo.ss.formula.FormulaFormatter;
import emo.ss.formula.copy.FormulaBinding;
import emo.ss.link.LinkUtils;
import emo.ss.model.SheetRangeHelper2;
import emo.ss.model.RangeCollectionHandler;
import emo.ss.model.TrackChanges;
import emo.ss.model.data.FormulaRegion;
import emo.sheet.MergeMarker;
import emo.sheet.StyleAttrCache;
import emo.sheet.StyledCell;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.RangeMerger;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.system.MessageDialog;
import emo.ss.model.RangeEditChecker;
import emo.system.link.ClipItem;

/**
 * Has only static methods and no fields; all state it changes lives in the sheets, workbooks and
 * TrackChanges statics.
 */
public class RangePaste2 {

	/**
	 * Pastes cells with a calculation operation applied (paste special with op).
	 * op: 1=add, 2=subtract, 3=multiply, 4=divide
	 */
	public static Edit pasteWithMode(ClipItem clipItem, CellObject target,
			int op, boolean skipEmptyCells, boolean transpose, int pasteMode) {
		// Every edit below is appended in order and the compound is closed with end() just before
		// returning, so undoing it reverses the whole paste.
		CompoundEdit compound = new CompoundEdit();
		CellObject source = (CellObject) clipItem.getOwner(); // choice: RangeMover.copyCellContents reads the source range as item.getOwner()

		SheetView srcSheet = source.getSheet();
		SheetView tgtSheet = target.getSheet();

		// The target is cast to CellRange, and its start and size define the rectangle for every
		// later step. For example, start row 10, column 2, with 6 rows and 4 columns, ends at row
		// 15, column 5.
		CellRange targetRange = (CellRange) target;
		int startRow = targetRange.startRow;
		int startCol = targetRange.startColumn;
		int rowCount = targetRange.rowCount;
		int colCount = targetRange.columnCount;

		String rangeStr = target.getBookName();
		int sheetIndex = tgtSheet.getSheetId();
		// Both permission checks run before any edit is added. Returning null here therefore
		// leaves the sheet as it was.
		if (!RangeEditChecker.canEditRange(rangeStr, sheetIndex, startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1)) { // choice: w10203 is the canEditRange refusal in the first-commit twins CellRange.checkEdit/checkMoveTo/checkAction
			MessageDialog.showOnUiThread("w10203");
			return null;
		}

		if (!RangeEditChecker.canEditCells(target.getBookName(), tgtSheet.getSheetId(),
				startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1)) { // choice: w10013 is the canEditCells refusal in the same twins
			MessageDialog.showOnUiThread("w10013");
			return null;
		}

		// Only modes 0 and 6 prepare the target by handling merges, clearing it and tiling the
		// source ranges. Other modes leave the target's structure and only overlay cells.
		boolean isOverWrite = (pasteMode == 0 || pasteMode == 6);
		if (isOverWrite) {
			// Merge handling is skipped on a locked document. Otherwise a merge that overlaps the
			// target only in part refuses the paste before any edit is added.
			if (!tgtSheet.getDocument().isLocked()) {
				int endRow = startRow + rowCount - 1;
				int endCol = startCol + colCount - 1;

				if (CellClipboard.hasPartialOverlap(tgtSheet, startRow, startCol, rowCount, colCount)) { // choice: w10008 is the cut-merge test hasPartialOverlap in CellRange.checkMoveTo/checkAction
					MessageDialog.showOnUiThread("w10008");
					return null;
				}
				compound.addEdit(RangeMerger.removeOverlappingRanges(tgtSheet, startRow, startCol, endRow, endCol)); // choice: the merges the target overlaps are removed
			}

			// When the target rectangle intersects the source on the same sheet, the target is not
			// cleared. The cleared rectangle would contain source cells that are still to be
			// copied.
			boolean useSourceRange = false;
			if (source.getBookName() == target.getBookName()
					&& srcSheet.getSheetId() == tgtSheet.getSheetId()) {
				com.android.a.a.ae r1 = new com.android.a.a.ae(startRow, startCol, rowCount, colCount);
				CellRange srcRange = (CellRange) source;
				if (r1.intersects(srcRange.startRow, srcRange.startColumn,
						srcRange.rowCount, srcRange.columnCount)) {
					useSourceRange = true;
				}
			}

			// With change tracking on, the target is also left uncleared, so each cell's old value
			// is still there when the loop records it. Otherwise values are cleared with flags
			// 1|4, and function item 4, when the sheet has one, erases its entries over the same
			// block.
			if (!useSourceRange && !SheetRangeHelper.isTrackingChanges(target.getWorkbook())) {
				compound.addEdit(tgtSheet.clearRangeEdit(startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1, 1 | 4));
				RangeCollectionHandler rCH = (RangeCollectionHandler) tgtSheet.findFunctionItem(4);
				if (rCH != null) {
					compound.addEdit(rCH.eraseRange(startRow, startCol, rowCount, colCount));
				}
			}

			compound.addEdit(RangePaste.tileRanges(source, target, transpose)); // choice: the same step as CellCopier:184 tileRanges (source, target, transpose; the merge tiling edit added after the target is cleared)
		}

		// Added ahead of the cell loop, so it comes before the attribute changes in the compound's
		// order.
		compound.addEdit(new RangeFormatUndo(tgtSheet, startRow, startCol,
				startRow + rowCount - 1, startCol + colCount - 1));

		// Paste with op
		pasteRange(clipItem, target, op, skipEmptyCells, transpose, pasteMode, compound);

		// A source whose column count is 16384 or row count is 1048576 is copied through a single
		// buildCopyEdit, which joins the compound, unless empty cells are skipped or the paste is
		// transposed. Every other source goes through copyCellValues, whose work is not added to
		// the compound.
		CellRange sourceRange = (CellRange) source;
		if ((sourceRange.columnCount == 16384 || sourceRange.rowCount == 1048576)
				&& !skipEmptyCells && !transpose) {
			compound.addEdit(CellEditBuilder.buildCopyEdit(source, target, pasteMode == 6));
		} else {
			RangePaste.copyCellValues(source, target, skipEmptyCells, transpose);
		}

		RangePaste.refreshCell(target);

		// The extend and fill steps run only in modes 0 and 6. Mode 8 skips fillRange, and only
		// modes 0, 6 and 1 run validateMove.
		if (pasteMode == 0 || pasteMode == 6) {
			compound.addEdit(FillUtil.extendCells(srcSheet, tgtSheet,
					sourceRange.startRow, sourceRange.startColumn,
					sourceRange.rowCount, sourceRange.columnCount,
					startRow, startCol, rowCount, colCount, transpose));
			compound.addEdit(FillUtil.fillCells(srcSheet, tgtSheet,
					sourceRange.startRow, sourceRange.startColumn,
					sourceRange.rowCount, sourceRange.columnCount,
					startRow, startCol, rowCount, colCount, transpose));
		}

		if (pasteMode != 8) {
			compound.addEdit(RangeFiller.fillRange(source, target, transpose));
		}

		if (pasteMode == 0 || pasteMode == 6 || pasteMode == 1) {
			compound.addEdit(RangeMover.validateMove(srcSheet, tgtSheet, source, target));
		}

		// TrackChanges.addedCount is wrapped in one TrackRangeEdit. It and limitReached are then
		// reset, so the next paste starts counting from zero.
		if (SheetRangeHelper.isTrackingChanges(target.getWorkbook())) {
			compound.addEdit(new TrackChanges.TrackRangeEdit(target.getWorkbook(), TrackChanges.addedCount));
			TrackChanges.limitReached = false;
			TrackChanges.addedCount = 0;
		}

		// The grid edit is the last one added before the compound is closed.
		compound.addEdit(PasteChecker.pasteGridOf(tgtSheet, target));
		compound.end();
		return compound;
	}

	public static Edit paste(ClipItem clipItem, CellObject target,
			boolean skipEmpty, boolean transpose, int pasteMode) {
		// Same order of steps as pasteWithMode, but without permission checks. Preparation,
		// extend, fill and validateMove run in every mode, and the cell loop is the plain copy in
		// pasteRangeSimple.
		CompoundEdit compound = new CompoundEdit();
		CellObject source = (CellObject) clipItem.getOwner(); // choice: as RangeMover.copyCellContents

		SheetView srcSheet = source.getSheet();
		SheetView tgtSheet = target.getSheet();

		CellRange targetRange = (CellRange) target;
		int startRow = targetRange.startRow;
		int startCol = targetRange.startColumn;
		int rowCount = targetRange.rowCount;
		int colCount = targetRange.columnCount;

		// The partial-merge test here uses the source size, with rows and columns swapped when
		// transposing: a 2-row, 5-column source tests 5 rows and 2 columns at the target start.
		// The merge removal still uses the full target size.
		if (!tgtSheet.getDocument().isLocked()) {
			CellRange sourceRange = (CellRange) source;
			int rows = sourceRange.rowCount;
			int cols = sourceRange.columnCount;
			if (transpose) {
				int temp = rows;
				rows = cols;
				cols = temp;
			}
			if (CellClipboard.hasPartialOverlap(tgtSheet, startRow, startCol,
					rows, cols)) { // choice: as in the copy paste above
				MessageDialog.showOnUiThread("w10008");
				return null;
			}
			compound.addEdit(RangeMerger.removeOverlappingRanges(tgtSheet,
					startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1));
		}

		// As in pasteWithMode, an overlap with the source on the same sheet, or active change
		// tracking, keeps the target from being cleared.
		boolean overlapsSource = false;
		if (source.getBookName() == target.getBookName()
				&& srcSheet.getSheetId() == tgtSheet.getSheetId()) {
			com.android.a.a.ae r1 = new com.android.a.a.ae(startRow, startCol, rowCount, colCount);
			CellRange srcRange = (CellRange) source;
			if (r1.intersects(srcRange.startRow, srcRange.startColumn,
					srcRange.rowCount, srcRange.columnCount)) {
				overlapsSource = true;
			}
		}

		if (!overlapsSource && !SheetRangeHelper.isTrackingChanges(target.getWorkbook())) {
			compound.addEdit(tgtSheet.clearRangeEdit(startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1, 1 | 4));
			RangeCollectionHandler rCH = (RangeCollectionHandler) tgtSheet.findFunctionItem(4);
			if (rCH != null) {
				compound.addEdit(rCH.eraseRange(startRow, startCol, rowCount, colCount));
			}
		}

		compound.addEdit(RangePaste.tileRanges(source, target, transpose)); // choice: the same step as CellCopier:184 tileRanges (source, target, transpose; the merge tiling edit added after the target is cleared)

		compound.addEdit(new RangeFormatUndo(tgtSheet, startRow, startCol,
				startRow + rowCount - 1, startCol + colCount - 1));

		pasteRangeSimple(clipItem, target, skipEmpty, transpose, pasteMode, compound);

		// Same full-width or full-height shortcut as in pasteWithMode.
		CellRange sourceRange = (CellRange) source;
		if ((sourceRange.columnCount == 16384 || sourceRange.rowCount == 1048576)
				&& !skipEmpty && !transpose) {
			compound.addEdit(CellEditBuilder.buildCopyEdit(source, target, pasteMode == 6));
		} else {
			RangePaste.copyCellValues(source, target, skipEmpty, transpose);
		}

		RangePaste.refreshCell(target);

		// Unlike pasteWithMode, extend and fill run for every mode. Only fillRange depends on the
		// mode here.
		compound.addEdit(FillUtil.extendCells(srcSheet, tgtSheet,
				sourceRange.startRow, sourceRange.startColumn,
				sourceRange.rowCount, sourceRange.columnCount,
				startRow, startCol, rowCount, colCount, transpose));
		compound.addEdit(FillUtil.fillCells(srcSheet, tgtSheet,
				sourceRange.startRow, sourceRange.startColumn,
				sourceRange.rowCount, sourceRange.columnCount,
				startRow, startCol, rowCount, colCount, transpose));

		if (pasteMode != 8) {
			compound.addEdit(RangeFiller.fillRange(source, target, transpose));
		}

		compound.addEdit(RangeMover.validateMove(srcSheet, tgtSheet, source, target));

		if (SheetRangeHelper.isTrackingChanges(target.getWorkbook())) {
			compound.addEdit(new TrackChanges.TrackRangeEdit(target.getWorkbook(), TrackChanges.addedCount));
			TrackChanges.limitReached = false;
			TrackChanges.addedCount = 0;
		}

		compound.addEdit(PasteChecker.pasteGridOf(tgtSheet, target));
		compound.end();
		return compound;
	}

	/**
	 * Paste range with operation support (add, subtract, multiply, divide).
	 */
	private static void pasteRange(ClipItem clipItem, CellObject target,
			int op, boolean skipEmpty, boolean transpose, int pasteMode, CompoundEdit compound) {
		// The source is read from the clip item again. srcRow2 and srcCol2 hold the target's
		// start, while srcRow1 and srcCol1 hold the source's start.
		CellObject source = (CellObject) clipItem.getOwner(); // choice: as RangeMover.copyCellContents
		CellRange sourceRange = (CellRange) source;
		int srcRow1 = sourceRange.startRow;
		int srcCol1 = sourceRange.startColumn;
		CellRange targetRange = (CellRange) target;
		int srcRow2 = targetRange.startRow;
		int srcCol2 = targetRange.startColumn;
		int srcRowCount = sourceRange.rowCount;
		int srcColCount = sourceRange.columnCount;
		int tgtRowCount = targetRange.rowCount;
		int tgtColCount = targetRange.columnCount;

		// Integer division gives the number of whole source copies that fit. A 6 by 4 target and a
		// 2 by 2 source give 3 by 2 tiles. Transposed, a 2-row, 3-column source in the same target
		// gives 6/3 = 2 by 4/2 = 2. A target smaller than the source gives 0, and then no tile is
		// written.
		int srcAreaRow = transpose ? tgtRowCount / srcColCount : tgtRowCount / srcRowCount;
		int srcAreaCol = transpose ? tgtColCount / srcRowCount : tgtColCount / srcColCount;

		Workbook srcLib = source.getWorkbook();
		Workbook tgtLib = target.getWorkbook();

		SheetView tgtSheet = target.getSheet();
		SheetView srcSheet = source.getSheet();

		// sourceRect covers the source block, and sameScope is its intersects test against the
		// target block. sameRange needs identical start and size. The contains calls on sourceRect
		// below pick out target cells outside the source block.
		com.android.a.a.ae sourceRect = new com.android.a.a.ae(srcRow1, srcCol1, srcRowCount, srcColCount);
		boolean sameScope = sourceRect.intersects(srcRow2, srcCol2, targetRange.rowCount, targetRange.columnCount);
		boolean sameRange = (srcRow1 == srcRow2 && srcCol1 == srcCol2 &&
				srcRowCount == targetRange.rowCount && srcColCount == targetRange.columnCount);
		boolean trackChanges = SheetRangeHelper.isTrackingChanges(target.getWorkbook());
		boolean sameBook = source.getBookName() == target.getBookName()
				&& srcSheet.getSheetId() == tgtSheet.getSheetId();

		// A paste onto itself in the same sheet walks only the visible row and column counts.
		// These set the loop bounds and the tile stride, while the tile counts above keep the full
		// sizes.
		if (sameBook && sameRange) {
			srcRowCount = sourceRange.visibleRows;
			srcColCount = sourceRange.visibleColumns;
		}

		// Returns before any cell, link or recalculation work, so such a clip leaves the target
		// untouched by this loop.
		if (clipItem.getContentType() == -1) // choice: RangeMover.copyCellContents ends on item.getContentType() == -1 (nothing to copy)
			return;

		if (sameBook && sameScope && !sameRange) {
			source.bindSheet((DoorsDocument) null); // choice: RangeMover:564 detaches the overlapping source by bindSheet(null)
		}

		// Source cells are visited from the last offset back to the first. A missing source cell
		// is skipped entirely, so its target cells keep both value and format.
		for (int i = srcRowCount - 1; i >= 0; i--) {
			for (int j = srcColCount - 1; j >= 0; j--) {
				CellAttribute srcCellAttr = source.getCellAt(null, i, j);
				if (srcCellAttr == null) continue;
				Object nv = srcCellAttr.getCellValue();

				// Values-only sources, and modes 2 and 8, replace a formula by its stored value
				// before any test. In those cases the formula text path below is never taken for
				// the source side.
				if (source.isValuesOnly() && nv instanceof ValueWrapper) {
					nv = ((ValueWrapper) nv).getValue();
				}
				// With skip-empty on, an empty source cell leaves its target cells untouched in
				// this loop.
				if (skipEmpty && nv == null) continue;

				// DoorRecord handling
				if (nv instanceof DoorRecord) {
					// A DoorRecord is replaced by the name findName resolves against the source
					// document. With no source sheet, the cell is skipped.
					if (source.getSheet() == null) continue;
					nv = ((DoorRecord) nv).findName(source.getSheet().getDocument());
				}

				// Unwrap for value paste
				if ((pasteMode == 2 || pasteMode == 8) && nv instanceof ValueWrapper) {
					nv = ((ValueWrapper) nv).getValue();
				}

				// Only Long, Double and formula values take part in the arithmetic. Any other
				// value goes to the format branch, where only modes 0, 6 and 8 act and no value is
				// written.
				boolean isNumberOrFormula = nv instanceof Long || nv instanceof Double
						|| nv instanceof ValueWrapper;

				if (!isNumberOrFormula) {
					if (pasteMode == 0 || pasteMode == 6 || pasteMode == 8) {
						// Paste format/other
						for (int r = srcAreaRow - 1; r >= 0; r--) {
							for (int c = srcAreaCol - 1; c >= 0; c--) {
								int tr;
								int tc;
								// Transposing swaps the offsets: source column j becomes the row
								// offset and source row i the column offset, and tiles step by the
								// source's column count downward. For a target start of 10,2, a 2
								// by 3 source, tile r=1, c=0 and i=1, j=2, the cell is row
								// 10+3+2=15, column 2+0+1=3.
								if (transpose) {
									tr = srcRow2 + r * srcColCount + j;
									tc = srcCol2 + c * srcRowCount + i;
								} else {
									// Without transposing, tile r, c starts r source heights down
									// and c source widths across. For a target start of 10,2, a 2
									// by 3 source, r=1, c=1, i=0 and j=2, the cell is row 12,
									// column 7.
									tr = srcRow2 + r * srcRowCount + i;
									tc = srcCol2 + c * srcColCount + j;
								}
								CellAttribute targetCellAttr = tgtSheet.getCell(tr, tc);
								Object currentVal = tgtSheet.getCellValue(tr, tc);
								int currentAttrIdx = tgtSheet.getAttrIndex(tr, tc);

								// Drop the object anchored at a target cell outside the source area
								if (targetCellAttr instanceof StyledCell && !sourceRect.contains(tr, tc)
										&& !tgtSheet.getDocument().isLocked()) {
									// Ext attribute 32716 holds an index passed to getObjectById.
									// The clearing edit is added only when that object still
									// exists.
									int objectIndex = targetCellAttr.getExtAttrValue(32716);
									if (CellTextUtil.isValidIndex(objectIndex) && tgtSheet.getObjectById(objectIndex) != null) {
										compound.addEdit(SheetRangeHelper2.clearExtAttrsInRange(tgtSheet, tr, tc, tr, tc, 4));
									}
								}
								// A media value in the target cell is released through
								// AutoShapeDefaults before the cell's format changes.
								if (currentVal instanceof MediaObject) {
									AutoShapeDefaults.releaseValue(currentVal);
								}
								// Stored in ext attribute 16249 of the target cell. This record
								// passes null followed by the target's current value, whereas the
								// arithmetic path passes the old value followed by the result.
								if (trackChanges) {
									tgtSheet.setExtAttr(tr, tc, 16249,
											TrackChanges.addTrackCounted(tgtLib,
													(ViewState) ReflectionHelper.createInstanceWithArgs(
															"emo.ss.model.data.DoorsSheetItem",
															new Object[]{ChangeHistoryStrings.cellChange,
																	Integer.valueOf(tgtSheet.getSheetId()), null,
																	currentVal, Integer.valueOf(tr), Integer.valueOf(tc),
																	srcLib})));
								}

								int srcAttrIdx;
								if (srcCellAttr != null) {
									srcAttrIdx = srcCellAttr.getAttrIndex();
								} else {
									srcAttrIdx = -1;
								}
								// An attribute index below 1 means the cell has no format of its
								// own and becomes -1. An index from a different workbook is mapped
								// into the target book's shared attribute library first.
								if (srcAttrIdx >= 1 && clipItem.getContentType() != -1) {
									if (srcLib != tgtLib) {
										srcAttrIdx = AttributeTable.mergeAtWithDefault(srcLib.getSharedAttrLib(), // choice: CellCopier:376 maps a source attribute index into the target book with mergeAtWithDefault(source lib, target lib, 268435484, index, 0)
												target.getWorkbook().getSharedAttrLib(), 268435484, srcAttrIdx, 0);
									}
								} else {
									srcAttrIdx = -1;
								}
								// Mode 6 writes a clone of the source style instead of the bare
								// index. The clone has defaults applied and colour attributes read
								// from the font entry of the target's previous attribute index. A
								// source index with no style falls back to a new TextStyle.
								if (pasteMode == 6) {
									LibSet libSet = tgtSheet.getWorkbook().getLibSet();
									StyleAttrCache styleCache = (StyleAttrCache) libSet;
									int fontIdx = styleCache.lookupFontAttr(currentAttrIdx);
									TextStyle srcStyle = libSet.cellAt(srcAttrIdx);
									if (srcStyle == null) srcStyle = new TextStyle();
									TextStyle cloned = (TextStyle) srcStyle.clone();
									cloned.applyDefaults();
									styleCache.readColorAttr(fontIdx, cloned);
									tgtSheet.setStyle(tr, tc, cloned, 525312);
								} else {
									// Other modes store the normalized source index with flag
									// 1024, including the -1 for an unformatted source.
									tgtSheet.setAttrIndex(tr, tc,
											((StyleAttrCache) tgtSheet.getWorkbook().getLibSet()).normalizeAttr(srcAttrIdx), 1024); // choice: the style library as the mode 6 twin above casts it
								}
							}
						}
					}
				} else {
					// Apply op between source and existing target cell
					for (int r = srcAreaRow - 1; r >= 0; r--) {
						for (int c = srcAreaCol - 1; c >= 0; c--) {
							int tr;
							int tc;
							if (transpose) {
								tr = r * srcColCount + srcRow2 + j;
								tc = srcCol2 + c * srcRowCount + i;
							} else {
								tr = r * srcRowCount + srcRow2 + i;
								tc = srcCol2 + c * srcColCount + j;
							}
							// The target's value and attribute index are read before its format is
							// replaced. The operation below therefore combines with the value the
							// cell held before the paste.
							Object currentVal = tgtSheet.getCellValue(tr, tc);
							int currentAttrIdx = tgtSheet.getAttrIndex(tr, tc);

							// In modes 0, 6 and 8, three things happen before the value is
							// combined: the source format is applied, ext attribute 32715 is
							// copied after remapping between the two sheets' containers, and
							// anchored objects are cleared. Other modes change only the value.
							if (pasteMode == 0 || pasteMode == 6 || pasteMode == 8) {
								int srcAttrIdx = srcCellAttr.getAttrIndex();
								if (srcAttrIdx >= 1) {
									if (srcLib != tgtLib) {
										srcAttrIdx = AttributeTable.mergeAtWithDefault(srcLib.getSharedAttrLib(), // choice: as CellCopier:376
												target.getWorkbook().getSharedAttrLib(), 268435484, srcAttrIdx, 0);
									}
								} else {
									srcAttrIdx = -1;
								}
								if (pasteMode == 6) {
									LibSet libSet = tgtSheet.getWorkbook().getLibSet();
									StyleAttrCache styleCache = (StyleAttrCache) libSet;
									int fontIdx = styleCache.lookupFontAttr(currentAttrIdx);
									TextStyle srcStyle = libSet.cellAt(srcAttrIdx);
									if (srcStyle == null) srcStyle = new TextStyle();
									TextStyle cloned = (TextStyle) srcStyle.clone();
									cloned.applyDefaults();
									styleCache.readColorAttr(fontIdx, cloned);
									tgtSheet.setStyle(tr, tc, cloned, 525312);
								} else {
									tgtSheet.setCellAttr(tr, tc, srcAttrIdx, 1024);
								}
								int linkAttr = srcCellAttr.getExtAttrValue(32715);
								if (CellTextUtil.isValidIndex(linkAttr)) {
									tgtSheet.setExtAttr(tr, tc, 32715,
											ExtAttrMapper.map(32715, linkAttr, srcSheet.getContainer(),
													tgtSheet.getContainer(), 0));
								}
								CellAttribute targetCellAttr = tgtSheet.getCell(tr, tc);
								if (targetCellAttr instanceof StyledCell && !sourceRect.contains(tr, tc)) {
									// On a locked document, a StyledCell target outside the source
									// block is skipped with continue, so that tile gets no
									// combined value.
									if (tgtSheet.getDocument().isLocked()) {
										continue;
									}
									int objectIndex = targetCellAttr.getExtAttrValue(32716);
									if (CellTextUtil.isValidIndex(objectIndex) && tgtSheet.getObjectById(objectIndex) != null) {
										compound.addEdit(SheetRangeHelper2.clearExtAttrsInRange(tgtSheet, tr, tc, tr, tc, 4));
									}
								}
							}

							// Only empty, numeric or formula targets are combined. A target
							// holding text or another object keeps its value.
							if (currentVal == null || currentVal instanceof Long || currentVal instanceof ValueWrapper
									|| currentVal instanceof Double) {
								boolean srcIsDouble = nv instanceof Double;
								// Given the checks above, this is true exactly when the source, or
								// a non-null target, is a formula. The result is then built as
								// formula text and parsed, while two plain numbers are combined
								// directly in the else branch.
								if (!srcIsDouble && !(nv instanceof Long) || nv instanceof ValueWrapper
										|| (!(currentVal instanceof Double) && !(currentVal instanceof Long)
										|| currentVal instanceof ValueWrapper) && currentVal != null) {
									// Build "=target op source" and let the formula parser evaluate it
									String itemText;
									if (nv instanceof ValueWrapper) {
										// refRow and refCol are the shift from the source start to
										// this tile's start, without transposition. A source at
										// row 5, a target at row 10, 2 source rows and tile r=1
										// give 10+2-5=7.
										int refRow = srcRow2 + r * srcRowCount - srcRow1;
										int refCol = srcCol2 + c * srcColCount - srcCol1;
										Object shifted;
										if (transpose) {
											ValueWrapper formula = (ValueWrapper) nv;
											// Type 1 formulas belong to a shared formula. Their
											// base is expanded again for this cell's offset from
											// the shared base before the references are adjusted.
											if (formula.getFormulaType() == 1) {
												SharedFormula shared = srcSheet.getSharedFormulas()[formula.getIndex()];
												ValueWrapper base = shared.getFormula();
												int absCol = j + srcCol1;
												int colOffset = absCol - shared.getBaseColumn();
												int absRow = i + srcRow1;
												nv = FormulaUtil.copyFormulaTokens(base, colOffset, absRow - shared.getBaseRow(),
														srcSheet, absRow, absCol, true);
											}
											shifted = FormulaUtil.adjustFormulaRefs((ValueWrapper) nv, tgtLib, srcLib,
													target.getSheetId(), tgtSheet, srcRow1 + i, srcCol1 + j, tr, tc, false); // choice: the twin call at 943-944 passes the target sheet id
										} else {
											shifted = FormulaUtil.adjustFormulaTokens(tgtLib, srcLib, (ValueWrapper) nv, tgtSheet,
													source.getSheet(), srcRow1 + i, srcCol1 + j, refRow, refCol, false);
										}
										// A "#REF!" result becomes the text (#REF!). A formula
										// result is formatted at the target cell, its leading '='
										// is dropped and it is wrapped in parentheses, so =A1*2
										// gives (A1*2) and the operator applies to the whole
										// formula. For type 2, the first and last characters are
										// dropped as well.
										if (shifted != "#REF!") {
											if (shifted instanceof ValueWrapper) {
												ValueWrapper wp = (ValueWrapper) shifted;
												String text = FormulaFormatter.formatFormula(wp, tgtSheet, tr, tc);
												if (wp.getFormulaType() == 2) {
													text = text.substring(1, text.length() - 1);
												}
												itemText = "(" + text.substring(1) + ")";
											} else {
												itemText = shifted.toString();
											}
										} else {
											itemText = "(#REF!)";
										}
									} else if (nv instanceof Long) {
										itemText = "" + nv;
									} else if (srcIsDouble) {
										itemText = "" + ((Double) nv).doubleValue();
									} else {
										itemText = "0";
									}

									// The target side is built the same way, with an empty target
									// read as =0. A target of 5 and a source formula =A1*2 parse
									// as =5, then the operator string at AlignNames.operators[op],
									// then (A1*2).
									String it4 = "=";
									if (currentVal instanceof ValueWrapper) {
										it4 = "=(" + FormulaFormatter.formatFormula((ValueWrapper) currentVal, tgtSheet, tr, tc).substring(1)
												+ ")";
									} else if (currentVal instanceof Long) {
										it4 = "=" + currentVal;
									} else if (currentVal instanceof Double) {
										it4 = "=" + ((Double) currentVal).doubleValue();
									} else if (currentVal == null) {
										it4 = "=0";
									}

									Object tmpResult = FormulaParser.parse(it4 + AlignNames.operators[op] + itemText,
											tgtSheet, tr, tc);
									// While the undo state is 1, the parsed formula's value is set
									// to 0 before it is stored.
									if ((tmpResult instanceof ValueWrapper) && EditUndoHelper.getUndoState() == 1) {
										((ValueWrapper) tmpResult).setValue(new Integer(0));
									}
									// The parsed result replaces the target value. With tracking
									// on, the old and new values are recorded in ext attribute
									// 16249.
									tgtSheet.putValue(tr, tc, tmpResult, 0);
									if (trackChanges) {
										tgtSheet.setExtAttr(tr, tc, 16249,
												TrackChanges.addTrackCounted(tgtLib,
														(ViewState) ReflectionHelper.createInstanceWithArgs(
																"emo.ss.model.data.DoorsSheetItem",
																new Object[]{ChangeHistoryStrings.cellChange,
																		Integer.valueOf(tgtSheet.getSheetId()), currentVal,
																		tmpResult, Integer.valueOf(tr), Integer.valueOf(tc),
																		srcLib})));
									}
								} else {
									// Both sides are plain numbers here, and an empty target
									// counts as 0. Subtraction and division use the target as the
									// left operand: target 10 and source 4 give 6 for op 2 and 2.5
									// for op 4. Dividing by a source of 0 stores the error object
									// from getError(8), and an op outside 1 to 4 stores null.
									double sv = ((Number) nv).doubleValue();
									double tv;
									if (currentVal == null) {
										tv = 0.0;
									} else {
										tv = ((Number) currentVal).doubleValue();
									}
									Object resultObj;
									switch (op) {
										case 1:
											resultObj = ConstantPool.internDouble(sv + tv);
											break;
										case 2:
											resultObj = ConstantPool.internDouble(tv - sv);
											break;
										case 3:
											resultObj = ConstantPool.internDouble(tv * sv);
											break;
										case 4:
											resultObj = (sv == 0.0) ? FormulaCommonError.getError(8)
													: ConstantPool.internDouble(tv / sv);
											break;
										default:
											resultObj = null;
									}
									tgtSheet.putValue(tr, tc, resultObj, 0);
									if (trackChanges) {
										tgtSheet.setExtAttr(tr, tc, 16249,
												TrackChanges.addTrackCounted(tgtLib,
														(ViewState) ReflectionHelper.createInstanceWithArgs(
																"emo.ss.model.data.DoorsSheetItem",
																new Object[]{ChangeHistoryStrings.cellChange,
																		Integer.valueOf(tgtSheet.getSheetId()), currentVal,
																		resultObj, Integer.valueOf(tr), Integer.valueOf(tc),
																		srcLib})));
									}
								}
							}
						}
					}
				}
			}
		}

		// Post-paste: update links and recalculate
		tgtSheet.markChanged(4L);
		// Links and recalculation cover the full target rectangle from its start and size, not
		// just the whole tiles. A 7-row target with 2-row tiles is recalculated over all 7 rows.
		LinkUtils.pasteLinksInRect(srcRow2, srcCol2, tgtRowCount, tgtColCount, tgtSheet);
		FormulaRecalc.recalcSheetRange(tgtSheet.getWorkbook(), tgtSheet,
				srcRow2, srcCol2, srcRow2 + tgtRowCount - 1, srcCol2 + tgtColCount - 1);
	}

	/**
	 * Copies the source cells into the target range, repeating them to fill it.
	 */
	private static void pasteRangeSimple(ClipItem clipItem, CellObject target,
			boolean skipEmpty, boolean transpose, int pasteMode, CompoundEdit compound) {
		// Same setup as pasteRange: srcRow2 and srcCol2 are the target's start, and the tile
		// counts come from integer division.
		CellObject source = (CellObject) clipItem.getOwner(); // choice: as RangeMover.copyCellContents
		CellRange sourceRange = (CellRange) source;
		int srcRow1 = sourceRange.startRow;
		int srcCol1 = sourceRange.startColumn;
		CellRange targetRange = (CellRange) target;
		int srcRow2 = targetRange.startRow;
		int srcCol2 = targetRange.startColumn;
		int srcRowCount = sourceRange.rowCount;
		int srcColCount = sourceRange.columnCount;
		int tgtRowCount = targetRange.rowCount;
		int tgtColCount = targetRange.columnCount;

		int srcAreaRow = transpose ? tgtRowCount / srcColCount : tgtRowCount / srcRowCount;
		int srcAreaCol = transpose ? tgtColCount / srcRowCount : tgtColCount / srcColCount;

		SheetView tgtSheet = target.getSheet();
		SheetView srcSheet = source.getSheet();
		// targetRect is built from the source start and size. Its contains test below finds target
		// cells outside the source block.
		com.android.a.a.ae targetRect = new com.android.a.a.ae(srcRow1, srcCol1, srcRowCount, srcColCount);
		boolean sameScope = targetRect.intersects(srcRow2, srcCol2, tgtRowCount, tgtColCount);
		boolean sameRange = (srcRow1 == srcRow2 && srcCol1 == srcCol2 &&
				srcRowCount == tgtRowCount && srcColCount == tgtColCount);

		// More than five tiles, for example 2 by 3 = 6, turn each type 0 formula into one shared
		// formula region registered on the target sheet, instead of adjusting every copy.
		boolean isSingleCellRepeat = ((srcAreaRow * srcAreaCol) > 5);
		boolean trackChanges = SheetRangeHelper.isTrackingChanges(target.getWorkbook());
		boolean sameBook = source.getBookName() == target.getBookName()
				&& srcSheet.getSheetId() == tgtSheet.getSheetId();

		if (sameBook && sameRange) {
			srcRowCount = sourceRange.visibleRows;
			srcColCount = sourceRange.visibleColumns;
		}

		// Whether touchCell runs after each write depends only on the target sheet id being at
		// least 465537.
		boolean isNewVersion = tgtSheet.getSheetId() >= 465537;
		if (clipItem.getContentType() == -1) // choice: as RangeMover.copyCellContents
			return;

		// These two are used only when copying a text cell from another book. With neither
		// present, the cell is rebuilt from its value through CellCache instead of being cloned.
		Workbook clipBook = clipItem.getDocument().getWorkBook(); // choice: RangeMover:558 takes the clip book as item.getDocument().getWorkbook()
		DoorsDocument srcDoc = srcSheet.getDocument();

		// A whole-sheet source uses the source sheet's full size. If the target has more rows,
		// they are emptied from the end down. For example, a target of 100 rows and a source of 40
		// clear rows 99 down to 39, and short attribute 128 is then applied over those rows for
		// columns 0 to 16383.
		if (source.isWholeSheet()) {
			int oldCount = tgtSheet.getRowCount() - 1;
			int newCount = srcSheet.getRowCount() - 1;
			srcRowCount = srcSheet.getRowCount();
			srcColCount = srcSheet.getColumnCount();
			if (newCount < oldCount) {
				// Clear target rows beyond the source's last row
				for (int i = oldCount; i >= newCount; i--) {
					int oldColCount = tgtSheet.getRowLength(i);
					for (int j = 0; j < oldColCount; j++) {
						tgtSheet.setCellValue(i, j, null);
					}
				}
				AttrOps.applyShortAttrRange(tgtSheet, (short) 128, newCount, 0, oldCount, 16383, 1024);
			}
		}

		if (sameBook && sameScope && !sameRange) {
			source.bindSheet((DoorsDocument) null); // choice: as RangeMover:564
		}
		// A cut clip forces text cells to be cloned instead of reusing the source cell object.
		boolean cloneCells = clipItem.isCut(); // choice: ClipItem.isCut tells the clip was cut from its source range

		// Set when a shared formula region is created. Within this loop, only another region
		// creation overwrites them.
		ValueWrapper sharedFormulaToken = null;
		int sharedIndex = -1;
		boolean clearedOneCell = false;
		FormulaRegion sharedArea = null;

		for (int i = srcRowCount - 1; i >= 0; i--) {
			for (int j = srcColCount - 1; j >= 0; j--) {
				CellAttribute attr = source.getCellAt(null, i, j);
				Object nv;
				TextStyle srcStyle;
				if (attr == null) {
					nv = null;
					srcStyle = null;
				} else {
					nv = attr.getCellValue();
					if (source.isValuesOnly() && nv instanceof ValueWrapper) {
						nv = ((ValueWrapper) nv).getValue();
					}
					srcStyle = source.getWorkbook().getLibSet().cellAt(attr.getAttrIndex());
				}

				// With skip-empty on, an empty cell is still written when its style has indent
				// set. A missing source cell that is not skipped writes null into each of its
				// tiles.
				if (skipEmpty && nv == null && (srcStyle == null || !srcStyle.indent))
					continue;

				// A formula repeated many times is registered once as a shared formula area
				if (isSingleCellRepeat && nv instanceof ValueWrapper && ((ValueWrapper) nv).getFormulaType() == 0) {
					int newRowCount = srcAreaRow - 1;
					int newColCount = srcAreaCol - 1;

					// The region runs from the first tile's cell to the last tile's cell. Without
					// transposing, target row 10, 2 source rows, 3 tile rows and i=1 give rows 11
					// to 2*2+10+1=15. It holds a clone of the formula, and each tile below stores
					// a clone of the token from getBounds.
					sharedArea = new FormulaRegion(tgtSheet, srcRow1 + i, srcCol1 + j,
							srcRow2 + (transpose ? j : i),
							srcCol2 + (transpose ? i : j),
							transpose
									? (newRowCount * srcColCount + srcRow2 + j)
									: (newRowCount * srcRowCount + srcRow2 + i),
							transpose
									? (newColCount * srcRowCount + srcCol2 + i)
									: (newColCount * srcColCount + srcCol2 + j),
							(ValueWrapper) ((DoorsObject) nv).clone());
					sharedIndex = tgtSheet.addSharedFormula(sharedArea);
					sharedArea.setIndex(sharedIndex);
					sharedFormulaToken = sharedArea.getBounds();
				}

				// Cells that are not StyledCell and hold no picture or chart take the text path,
				// which may reuse the source cell. All others are cloned with flag 1073741824.
				boolean isStyled = attr instanceof StyledCell;
				boolean isText = !isStyled
						&& (attr == null || !(attr.getCellValue() instanceof PictureObject))
						&& (attr == null || !(attr.getCellValue() instanceof ChartObject));

				for (int m = srcAreaRow - 1; m >= 0; m--) {
					for (int n = srcAreaCol - 1; n >= 0; n--) {
						int toRow;
						if (transpose) {
							toRow = srcColCount * m + srcRow2 + j;
						} else {
							toRow = srcRowCount * m + srcRow2 + i;
						}
						int toCol = transpose ? srcCol2 + srcRowCount * n + i : srcCol2 + srcColCount * n + j;

						CellAttribute targetCellAttr = tgtSheet.getCell(toRow, toCol);
						Object targetCellValue = tgtSheet.getCellValue(toRow, toCol);

						// Unlike pasteRange, an anchored object on a target cell outside the
						// source block is removed through the shape manager. clearedOneCell then
						// makes the sheet report change flag 131072 at the end.
						if ((targetCellAttr instanceof StyledCell) && !targetRect.contains(toRow, toCol) &&
								!tgtSheet.getDocument().isLocked()) {
							int dsabIndex = targetCellAttr.getExtAttrValue(32716);
							if (CellTextUtil.isValidIndex(dsabIndex)) {
								EditableObject csl = tgtSheet.getObjectById(dsabIndex);
								if (csl != null) {
									compound.addEdit(tgtSheet.getShapeManager().removeObject(csl, 0));
									clearedOneCell = true;
								}
							}
						}

						if (targetCellValue instanceof MediaObject) {
							AutoShapeDefaults.releaseValue(targetCellValue);
						}

						CellAttribute newCell;
						boolean keepObject;
						if (isText) {
							if (attr != null) {
								// Within the same book, the source cell object itself is stored
								// when it was not cut and holds no formula. Otherwise it is cloned
								// between the two sheets. This applies when the paste is on the
								// same sheet and not cut, or when the value is not a
								// ComposeElement.
								if (source.getBookName() == target.getBookName()
										&& (sameBook && !cloneCells || !(attr.getCellValue() instanceof ComposeElement))) {
									if (!cloneCells && !(attr.getCellValue() instanceof ValueWrapper)) {
										newCell = attr;
									} else {
										newCell = (CellAttribute) ((DoorsObject) attr).clone(srcSheet, -1, tgtSheet, -1, 0);
									}
								} else if (srcDoc == null && clipBook == null) {
									newCell = CellCache.getCell(attr.getCellValue());
								} else {
									newCell = (CellAttribute) ((DoorsObject) attr).clone(srcSheet, -1, tgtSheet, -1, 0);
								}
							} else {
								newCell = null;
							}
							keepObject = false;
						} else {
							// A styled cell with a valid object index in 32716 is stored with
							// setCellAttribute and flag 1025, which is skipped on a locked
							// document. All other cells go through putCell. Mode 8 strips ext
							// attributes 32716 and 32709 from the clone.
							keepObject = isStyled && CellTextUtil.isValidIndex(attr.getExtAttrValue(32716));
							if (attr != null) {
								newCell = (CellAttribute) attr.clone(srcSheet, -1, tgtSheet, -1, 1073741824, false);
							} else {
								newCell = null;
							}
							if (pasteMode == 8) {
								newCell = newCell.delExtAttrValue(32716).delExtAttrValue(32709);
							}
						}

						// A MergeMarker clone with attribute index -2 is replaced by a plain cell
						// for its value from CellCache.
						if (newCell instanceof MergeMarker && newCell.getAttrIndex() == -2) {
							newCell = CellCache.getCell(newCell.getCellValue());
						}

						int targetAttrIndex = tgtSheet.getAttrIndex(toRow, toCol);
						if (keepObject) {
							if (!tgtSheet.getDocument().isLocked()) {
								tgtSheet.setCellAttribute(toRow, toCol, newCell, 1025);
							}
						} else {
							tgtSheet.putCell(toRow, toCol, newCell);
						}
						if (isNewVersion) {
							tgtSheet.touchCell(toRow, toCol);
						}

						// cellValue starts as the written cell's value, becomes the adjusted
						// formula for formulas, and is what the tracked record logs as the new
						// value.
						Object cellValue;
						if (newCell != null) {
							cellValue = newCell.getCellValue();
						} else {
							cellValue = null;
						}

						// The attribute index read before putCell supplies the font entry. The
						// style now in the cell, which is the pasted one, is cloned and written
						// back with flag 525312.
						if (pasteMode == 6) {
							StyleAttrCache lib = (StyleAttrCache) tgtSheet.getWorkbook().getLibSet();
							int fontIndex = lib.lookupFontAttr(targetAttrIndex);
							TextStyle style = tgtSheet.getCellAttr(toRow, toCol);
							if (style == null)
								style = new TextStyle();
							TextStyle cloned = (TextStyle) style.clone();
							cloned.applyDefaults();
							lib.readColorAttr(fontIndex, cloned);
							tgtSheet.setStyle(toRow, toCol, cloned, 525312);
						}

						if (nv instanceof ValueWrapper) {
							// Mode 8 stores only the formula's value. A shared region's token,
							// when present, is stored without per-tile adjustment.
							if (pasteMode == 8) {
								tgtSheet.putValue(toRow, toCol, ((ValueWrapper) nv).getValue(), 0);
							} else {
								ValueWrapper formula = (ValueWrapper) nv;
								int formulaType = formula.getFormulaType();
								if (sharedFormulaToken != null) {
									cellValue = ((DoorsObject) sharedFormulaToken).clone();
								} else if (transpose) {
									if (formula.getFormulaType() == 1) {
										SharedFormula shared = srcSheet.getSharedFormulas()[formula.getIndex()];
										ValueWrapper base = shared.getFormula();
										int absCol = j + srcCol1;
										int colOffset = absCol - shared.getBaseColumn();
										int absRow = i + srcRow1;
										cellValue = FormulaUtil.copyFormulaTokens(base, colOffset, absRow - shared.getBaseRow(),
												srcSheet, absRow, absCol, true);
									}
									cellValue = FormulaUtil.adjustFormulaRefs((ValueWrapper) cellValue, target.getWorkbook(),
											source.getWorkbook(), tgtSheet.getSheetId(), tgtSheet, srcRow1 + i,
											srcCol1 + j, toRow, toCol, false);
								} else {
									// The reference shift is the tile start minus the source
									// start. A source at row 5, a target at row 10, 2 source rows
									// and m=1 shift rows by 10+2-5=7.
									cellValue = FormulaUtil.adjustFormulaTokens(target.getWorkbook(), source.getWorkbook(), formula,
											tgtSheet, srcSheet, srcRow1 + i, srcCol1 + j,
											srcRow2 + srcRowCount * m - srcRow1, srcCol2 + srcColCount * n - srcCol1, false);
								}
								// Each adjusted formula is stamped with the target sheet's calc
								// version, and formula type 2 is set again on it.
								if (cellValue != null && cellValue instanceof ValueWrapper) {
									ValueWrapper wp = (ValueWrapper) cellValue;
									wp.setRecalculated(tgtSheet.getCalcVersion());
									if (formulaType == 2) {
										wp.setFormulaType(2);
									}
								}
								tgtSheet.putValue(toRow, toCol, cellValue, 0);
							}
						} else if (cellValue instanceof DoorRecord) {
							if (srcSheet != null) {
								tgtSheet.setCellValue(toRow, toCol, ((DoorRecord) cellValue).findName(srcSheet.getDocument()));
							} else {
								tgtSheet.setCellValue(toRow, toCol, null);
							}
						}

						if (trackChanges) {
							tgtSheet.setExtAttr(toRow, toCol, 16249,
									TrackChanges.addTrackCounted(target.getWorkbook(),
											(ViewState) ReflectionHelper.createInstanceWithArgs(
													"emo.ss.model.data.DoorsSheetItem",
													new Object[]{ChangeHistoryStrings.cellChange,
															Integer.valueOf(tgtSheet.getSheetId()), targetCellValue,
															cellValue, Integer.valueOf(toRow), Integer.valueOf(toCol),
															source.getWorkbook()})));
						}
					}
				}
				// Runs after every source cell once a shared region exists, after that cell's
				// tiles have been written.
				if (sharedIndex != -1) {
					FormulaBinding.refreshBindingCell(sharedArea, sharedIndex); // choice: the same step as PasteHelper:344 (the shared region bound after its tiles are written)
				}
			}
		}

		// Same post-paste work as pasteRange over the full target rectangle.
		tgtSheet.markChanged(4L);
		int endRow = srcRow2 + tgtRowCount - 1;
		int endCol = srcCol2 + tgtColCount - 1;
		LinkUtils.pasteLinksInRect(srcRow2, srcCol2, tgtRowCount, tgtColCount, tgtSheet);
		FormulaRecalc.recalcSheetRange(tgtSheet.getWorkbook(), tgtSheet, srcRow2, srcCol2, endRow, endCol);

		// Set only when at least one anchored object was removed from the target.
		if (clearedOneCell)
			tgtSheet.markChanged(131072L);
	}

}
