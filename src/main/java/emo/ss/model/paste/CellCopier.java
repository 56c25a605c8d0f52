/*
 * Pastes a clipboard cell block onto a destination block and returns one compound undo edit for
 * the whole paste. copyRange and copyRangeEx check the destination first: a merged range inside
 * the block or a refused canOperate check aborts the paste. They then tile the target, clear
 * overlapping merges and choose a copy path. A whole-sheet source goes through copyCellAttributes,
 * which copies column, row and cell attributes and the merge list. Any other source goes through
 * fillRange, which writes repeated attributes over the block. After that come the column, row or
 * value copiers, then copy marking.
 */
package emo.ss.model.paste;

import com.android.a.a.ae;
import emo.book.model.CellAttribute;
import emo.book.model.CellObject;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ViewState;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.ReflectionHelper;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.Mark;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.resource.measure.ChangeHistoryStrings;
import emo.simpletext.model.ComposeElement;
import emo.ss.model.TrackChanges;
import emo.ss.model.undo.ExtendEdit;
import emo.sheet.StyleAttrCache;
import emo.ss1.attr.RangeMerger;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.cell.ActionFactory.MatrixUndo;
import emo.ss1.cell.ActionFactory.ObjectListUndo;
import emo.ss1.cell.ActionFactory.IntToggleUndo;
import emo.style.TextStyle;
import emo.system.MessageDialog;
import emo.system.link.ClipItem;

import java.util.Vector;

public class CellCopier {

	/**
	 * Returns null when source and destination are the same sheet of the same document, since
	 * there is nothing to copy; otherwise the caller adds the returned edit to its own compound
	 * edit.
	 */
	private static Edit copyCellAttributes(CellObject sourceCell, CellObject dstCell, boolean willCopyEmptyAttrRange) {
		boolean sourceEqualDest = (sourceCell.getDocument() == dstCell.getDocument());
		if (sourceEqualDest && sourceCell.getSheetId() == dstCell.getSheetId()) {
			return null;
		}
		SheetView sourceSheetView = sourceCell.getSheet();
		SheetView destSheetView = dstCell.getSheet();

		CompoundEdit edit = new CompoundEdit();


		// The source view's recovered id is used as the print attribute and, in fillRange, as the
		// fallback default attribute.
		int defaultIndex = sourceSheetView.getRecoveredViewId();
		int hRow = destSheetView.getLastRow();
		int vCol = destSheetView.getLastColumn();
		int srcHRow = sourceSheetView.getLastRow();
		int srcVCol = sourceSheetView.getLastColumn();
		// The scanned area is the larger of the two sheets' last row and column, capped at the
		// grid's last indexes; for example, a destination last row of 10 and a source last row of
		// 50 give hRow 50.
		hRow = hRow < srcHRow ? srcHRow : hRow;
		hRow = hRow > 1048575 ? 1048575 : hRow;
		vCol = vCol < srcVCol ? srcVCol : vCol;
		vCol = vCol > 16383 ? 16383 : vCol;
		// Each undo record is added before the state it covers is changed: the matrix snapshot
		// before the cell loop, the toggle before setPrintAttr, the object list before
		// setMergeRanges.
		edit.addEdit(new MatrixUndo(dstCell.getSheet(), -1, -1, hRow, vCol));
		edit.addEdit(new IntToggleUndo(destSheetView));
		// Attribute indexes from another document are merged into the destination workbook's
		// shared library; inside one document the index is used unchanged, as it is in the loop
		// below.
		destSheetView.setPrintAttr((sourceEqualDest || defaultIndex == -1) ? defaultIndex : AttributeTable.mergeAtWithDefault(sourceSheetView.getModel().getAttrLib(),
				dstCell.getWorkbook().getSharedAttrLib(), 268435484, defaultIndex, 0));
		// Both loops run from the last index down to 0.
		for (int i = vCol; i >= 0; i--) {
			for (int j = hRow; j >= 0; j--) {

				// A column's attribute is copied once, on the first pass for that column (j equal
				// to hRow).
				if (j == hRow) {
					int attrIndex = sourceSheetView.getColumnAttrIndex(i);
					if (!sourceEqualDest && attrIndex != -1)
					{
						attrIndex = AttributeTable.mergeAtWithDefault(sourceSheetView.getModel().getAttrLib(),
								dstCell.getWorkbook().getSharedAttrLib(), 268435484, attrIndex, 0);
					}
					if (attrIndex != -1)
						destSheetView.setLineAttr(i, attrIndex, 1024);
				}

				// Likewise, each row's attribute is copied only during the first column pass (i
				// equal to vCol).
				if (i == vCol) {
					int attrIndex = sourceSheetView.getRowAttr(j);
					if (!sourceEqualDest && attrIndex != -1)
					{
						attrIndex = AttributeTable.mergeAtWithDefault(sourceSheetView.getModel().getAttrLib(),
								dstCell.getWorkbook().getSharedAttrLib(), 268435484, attrIndex, 0);
					}
					if (attrIndex != -1)
						destSheetView.setRowAttr(j, attrIndex, 1024);
				}

				CellAttribute cellAttr = sourceSheetView.getCell(j, i);
				// When empty ranges are skipped, a missing cell or a cell without a value leaves
				// the destination cell's attribute untouched.
				if (willCopyEmptyAttrRange && (cellAttr == null || cellAttr.getCellValue() == null)) {
					continue;
				}
				int attr = ((cellAttr == null) ? -1 : cellAttr.getAttrIndex());

				if (!sourceEqualDest && attr != -1)
				{
					attr = AttributeTable.mergeAtWithDefault(sourceSheetView.getModel().getAttrLib(),
							dstCell.getWorkbook().getSharedAttrLib(), 268435484, attr, 0);
				}

				if (attr != -1) {
					destSheetView.setCellAttr(j, i, attr, 1024);
				}

			}
		}

		edit.addEdit(new ObjectListUndo(destSheetView));
		// The merge list is deep-cloned so the two sheets do not share range objects.
		destSheetView.setMergeRanges((Vector) CellTextUtil.deepClone(sourceSheetView.getMergedRanges()));

		edit.end();

		return edit;
	}

	/**
	 * Convenience form that always passes mergerMove as true.
	 */
	public static Edit copyRange(ClipItem cp, CellObject touchCell, boolean willCopyEmptyAttrRange, boolean istransposed) {
		return copyRangeEx(cp, touchCell, willCopyEmptyAttrRange, istransposed, true);
	}

	public static Edit copyRangeEx(ClipItem cp, CellObject touchCell, boolean willCopyEmptyAttrRange, boolean istransposed, boolean mergerMove) {
		// The clip item's owner is the source block; both cells are cast to the package's
		// CellRange to read their start, row count and column count.
		CellObject sourceCell = (CellObject)(cp.getOwner());
		CompoundEdit edit = new CompoundEdit();

		SheetView srcSheetView = sourceCell.getSheet();
		SheetView sheetViewn = touchCell.getSheet();

		if (mergerMove) {
			int vR1 = ((emo.ss.model.paste.CellRange) touchCell).startRow;
			int hC1 = ((emo.ss.model.paste.CellRange) touchCell).startColumn;
			int vR2 = ((emo.ss.model.paste.CellRange) sourceCell).rowCount;
			int hC2 = ((emo.ss.model.paste.CellRange) sourceCell).columnCount;
			int vR2v = ((emo.ss.model.paste.CellRange) sourceCell).startRow;
			int hC2v = ((emo.ss.model.paste.CellRange) sourceCell).startColumn;
			Vector<CellRange> array = new Vector<CellRange>();
			array.add(new CellRange(vR1, hC1, vR2 + vR1 - 1, hC2 + hC1 - 1));
		}

		// The source merges are cloned before anything is pasted, so markCopiedCells gets the list
		// as it stood before the paste changed it.
		Vector<CellRange> srcCells = null;
		if (srcSheetView != null && srcSheetView.getModel() != null) {
			Vector<CellRange> srcMergedCells = srcSheetView.getMergedRanges();
			if (srcMergedCells != null)
			{
				srcCells = (Vector<CellRange>) srcMergedCells.clone();
			}
		}

		// The merge checks run only when the destination model is not locked; a merged range
		// inside the block stops the paste with message w10008 and no edit.
		if (!sheetViewn.getModel().isLocked()) {
			int startRow = ((emo.ss.model.paste.CellRange) touchCell).startRow;
			int startCol = ((emo.ss.model.paste.CellRange) touchCell).startColumn;
			int endRow = ((emo.ss.model.paste.CellRange) touchCell).startRow + ((emo.ss.model.paste.CellRange) touchCell).rowCount - 1;
			int endCol = ((emo.ss.model.paste.CellRange) touchCell).startColumn + ((emo.ss.model.paste.CellRange) touchCell).columnCount - 1;
			if (CellClipboard.hasMergedRangeInside(sheetViewn, startRow, startCol, endRow, endCol)) {
				MessageDialog.showOnUiThread("w10008");
				return null;
			}

			edit.addEdit(RangeMerger.removeOverlappingRanges(sheetViewn, // choice: the merges the paste block overlaps are removed (the edit is recorded)
					((emo.ss.model.paste.CellRange) touchCell).startRow,
					((emo.ss.model.paste.CellRange) touchCell).startColumn,
					((emo.ss.model.paste.CellRange) touchCell).startRow + ((emo.ss.model.paste.CellRange) touchCell).rowCount - 1,
					((emo.ss.model.paste.CellRange) touchCell).startColumn + ((emo.ss.model.paste.CellRange) touchCell).columnCount - 1));
		}

		// attr1 and attr2 are the destination block's last row and last column, passed to the
		// operation check.
		int attr2 = ((emo.ss.model.paste.CellRange) touchCell).startColumn + ((emo.ss.model.paste.CellRange) touchCell).columnCount - 1;
		int attr1 = ((emo.ss.model.paste.CellRange) touchCell).startRow + ((emo.ss.model.paste.CellRange) touchCell).rowCount - 1;
		if (sheetViewn.getWorkbook().canOperate(new SheetView[]{sheetViewn}, new CellRange[]{new CellRange(((emo.ss.model.paste.CellRange) touchCell).startRow, ((emo.ss.model.paste.CellRange) touchCell).startColumn, attr1, attr2)}, new Object[]{sourceCell, Integer.valueOf(2)}, 15, 0) != null) { // choice: the operation check is Workbook.canOperate, as SheetEditor:486 and RangeMover:363 call it on the book
			return null;
		}

		// Tiling is skipped for a whole-sheet destination.
		if (!touchCell.isWholeSheet())
			edit.addEdit(RangePaste.tileRanges(sourceCell, touchCell, istransposed));

		Edit editSet = null;
		// A whole-sheet source copies every attribute and the merge list; any other source
		// snapshots the destination block for undo and then fills it.
		if (sourceCell.isWholeSheet()) {
			editSet = copyCellAttributes(sourceCell, touchCell, willCopyEmptyAttrRange);
			edit.addEdit(editSet);
		} else {
			edit.addEdit(new MatrixUndo(touchCell.getSheet(),
					((emo.ss.model.paste.CellRange) touchCell).startRow, ((emo.ss.model.paste.CellRange) touchCell).startColumn,
					((emo.ss.model.paste.CellRange) touchCell).startRow + ((emo.ss.model.paste.CellRange) touchCell).rowCount - 1,
					((emo.ss.model.paste.CellRange) touchCell).startColumn + ((emo.ss.model.paste.CellRange) touchCell).columnCount - 1));
			edit.addEdit(fillRange(cp, touchCell, willCopyEmptyAttrRange, istransposed));

			// 16384 columns on both sides means whole columns, and 1048576 rows means whole rows;
			// these use the column or row copier, and any other shape copies cell values, which
			// adds no edit here.
			if (((emo.ss.model.paste.CellRange) sourceCell).columnCount == 16384 && ((emo.ss.model.paste.CellRange) touchCell).columnCount == 16384)
			{
				editSet = CellEditBuilder.copyColumns(sourceCell, touchCell, false);
				edit.addEdit(editSet);
			} else if (((emo.ss.model.paste.CellRange) sourceCell).rowCount == 1048576 && ((emo.ss.model.paste.CellRange) touchCell).rowCount == 1048576) {
				editSet = CellEditBuilder.copyRows(sourceCell, touchCell, false);
				edit.addEdit(editSet);
			} else {
				RangePaste.copyCellValues(sourceCell, touchCell, willCopyEmptyAttrRange, istransposed);
			}
		}

		// Runs on every path that reaches it, with the merge list cloned before the paste.
		RangePaste.markCopiedCells(sourceCell, touchCell, srcCells);

		edit.end();

		return edit;
	}

	/**
	 * Writes source attributes into the destination, repeating the source block to fill the
	 * target, and returns the edits with the tracking entries it records.
	 */
	private static Edit fillRange(ClipItem copiedItem, CellObject destCell, boolean willCopyEmptyAttrRange, boolean istransposed) {
		CellObject sourceCell = (CellObject) (copiedItem.getOwner());

		// active1 and active2 are the last destination row and column; any cell computed beyond
		// them is skipped.
		int touchRow = ((emo.ss.model.paste.CellRange) destCell).startRow;
		int touchColumn = ((emo.ss.model.paste.CellRange) destCell).startColumn;
		int active1 = touchRow + ((emo.ss.model.paste.CellRange) destCell).rowCount - 1;
		int active2 = touchColumn + ((emo.ss.model.paste.CellRange) destCell).columnCount - 1;

		int sourceHRow = ((emo.ss.model.paste.CellRange) sourceCell).rowCount;
		int sourceVCol = ((emo.ss.model.paste.CellRange) sourceCell).columnCount;
		int refRow = ((emo.ss.model.paste.CellRange) sourceCell).startRow;
		int refCol = ((emo.ss.model.paste.CellRange) sourceCell).startColumn;

		// Set when the source spans all rows or all columns; only then can indented styles be
		// dropped below.
		boolean indent = (sourceHRow == 1048576 || sourceVCol == 16384);

		SheetView sheetViewD = destCell.getSheet();
		SheetView sheetViewS = sourceCell.getSheet();
		CompoundEdit block = new CompoundEdit();

		// True only when source and destination are the same sheet of one document.
		boolean isSheetOperate = false;
		if (sourceCell.getDocument() == destCell.getDocument()) {
			if (sheetViewS.getSheetId() == sheetViewD.getSheetId()) {
				isSheetOperate = true;
			}
		}

		boolean isCovered = false;
		// Tests whether the source rectangle (start, rows, columns) overlaps the destination
		// rectangle.
		isCovered = new com.android.a.a.ae(refRow, refCol, sourceHRow, sourceVCol).intersects(touchRow, touchColumn, ((emo.ss.model.paste.CellRange) destCell).rowCount, ((emo.ss.model.paste.CellRange) destCell).columnCount);
		boolean isEqual = (refRow == touchRow && refCol == touchColumn &&
				((refRow + sourceHRow - 1) == active1) &&
				((refCol + sourceVCol - 1) == active2));
		// When the paste overlaps its own source on the same sheet without covering the same
		// block, the source's copy mark is cleared.
		if (isSheetOperate && isCovered && !isEqual) {
			sourceCell.setCopyMark((Mark) null);
		}
		TableCursor attrLib = sheetViewS.getTableCursor();

		// pasting onto the whole sheet: a uniform source attribute without a style clears every cell
		if (destCell.isWholeSheet()) {
			// The attribute is taken from the top-left source cell, then its row, then its column,
			// then the sheet default.
			int attIndex = sheetViewS.getCellAttrIndex(refRow, refCol);
			if (attIndex == -1) {
				attIndex = sheetViewS.getRowAttr(refRow);
			}
			if (attIndex == -1) {
				attIndex = sheetViewS.getColumnAttrIndex(refCol);
			}
			// coveralll stays true unless some source cell's index differs from the top-left
			// value.
			boolean coveralll = true;
			if (attIndex == -1) {
				attIndex = sheetViewS.getRecoveredViewId();
			} else if (sourceHRow == 1 && sourceVCol == 1) {
				coveralll = true;
			} else {
				for (int i = 0; i < sourceHRow; i++) {
					int rowIndex = refRow + i;

					for (int j = 0; j < sourceVCol; j++) {
						int colIndex = refCol + j;

						if (attIndex != sheetViewS.getCellAttrIndex(rowIndex, colIndex)) {
							coveralll = false;
							break;
						}
					}
				}
			}
			TextStyle style = null;
			if (attrLib != null) {
				style = attrLib.cellAt(attIndex);
			}
			// When that holds, every destination cell attribute is reset (index -1 included), the
			// style is applied over the whole grid and the method returns without the per-cell
			// pass.
			if (coveralll && style == null) {
				for (int i = sheetViewD.getRowCount() - 1; i >= -1; i--) {
					int rspan = sheetViewD.rowLength(i);
					for (int j = rspan - 1; j >= -1; j--) {
						int attrIndex = sheetViewD.getCellAttrIndex(i, j);
						if (attrIndex != -1) {
							sheetViewD.setCellAttr(i, j, -1, 0);
						}
					}
				}
				if (style != null && style.isNormalDisplay()) {
					block.addEdit(sheetViewD.changeRowHeights(touchRow, active1));
				}
				block.addEdit(sheetViewD.setRangeAttribute(0, 0, 1048575, 16383, style, 4)); // choice: the style is applied to the block with undo (option 4) as ss1.SheetView.addStyleEdit does through setRangeAttribute
				block.end();

				return block;
			}
		}

		boolean needRowUpdate = false;
		TableCursor touchAttrLib = sheetViewD.getTableCursor();
		// Number of times the source repeats in the target, swapping the source's rows and columns
		// when transposed; for example, 6 destination rows over a 2-row source give 3, and 5 rows
		// also give 2 through integer division.
		int deltaRow = ((emo.ss.model.paste.CellRange) destCell).rowCount / (istransposed ? sourceVCol : sourceHRow);
		int deltaCol = ((emo.ss.model.paste.CellRange) destCell).columnCount / (istransposed ? sourceHRow : sourceVCol);
		boolean isTrack = false;
		int lastSourceCol = 0, lastSourceRow = 0;

		// The source sheet's extent is read only when tracking is on and EditUndoHelper.flagE is
		// clear; it limits tracking entries for whole-row or whole-column sources.
		isTrack = SheetRangeHelper.isUnitEnabled(destCell.getWorkbook());

		if (isTrack && !EditUndoHelper.flagE) {
			lastSourceCol = sheetViewS.getColumnCount() - 1;
			lastSourceRow = sheetViewS.getRowCount() - 1;
		}

		// The shared counter is reset so the TrackRangeEdit at the end covers only entries added
		// by this paste.
		TrackChanges.addedCount = 0;

		// Source cells are visited from the bottom-right corner backward, so the first iteration
		// has sr and sc at their maximum.
		int sr = sourceHRow - 1;
		for (; sr >= 0; sr--) {
			int sc = sourceVCol - 1;
			for (; sc >= 0; sc--) {
				CellAttribute attr = sourceCell.getCellAt(null, sr, sc);
				if (willCopyEmptyAttrRange && (attr == null || attr.getCellValue() == null)) {
					continue;
				}
				int attIndex = -1;
				TextStyle style = null;
				attIndex = attr == null ? (-1) : attr.getAttrIndex();
				if (attIndex != -1) {
					style = attrLib.cellAt(attIndex);
					// For a whole-row or whole-column source, an indented style is dropped when a
					// source merge starts above refRow and ends at or below it.
					if (style != null && indent && style.indent) {
						Vector<CellRange> mergeCells = sheetViewS.getMergedRanges();
						if ((mergeCells != null)) {
							int size = mergeCells.size();
							for (int k = 0; k < size; k++) {
								CellRange range = mergeCells.get(k);
								int startRow = range.r0();
								int endRow = range.r1();
								if (refRow > startRow && endRow >= refRow) {
									attIndex = -1;
									break;
								}
							}
						}
					}
				}
				// Once set by a cell with no style or a normally displayed style, the row-height
				// refresh stays requested.
				if (!needRowUpdate) {
					needRowUpdate = style == null ? true : (style.isNormalDisplay());
				}

				if (attIndex != -1 && sourceCell.getDocument() != destCell.getDocument()) {
					// Cross-document indexes are merged only when the clip has a content type
					// other than -1.
					if (copiedItem.getContentType() != -1) {
						attIndex = AttributeTable.mergeAtWithDefault(sourceCell.getWorkbook().getSharedAttrLib(),
								destCell.getWorkbook().getSharedAttrLib(), 268435484, attIndex, 0);
					}
				}
				// whole rows copied
				if (deltaRow == 1048576)
				{
					// A quotient of 1048576 means whole rows, such as one source row over all
					// rows; a column quotient of 0 is raised to 1 so each source column is written
					// at least once.
					if (deltaCol == 0) {
						deltaCol = 1;
					}
					MatrixUndo matdata;
					block.addEdit(matdata = new MatrixUndo(sheetViewD, -1, touchColumn, deltaRow, active2));
					// Only on the first visited cell: existing cell attributes in the target
					// columns are rewritten across every row.
					if (sr == sourceHRow - 1 && sc == sourceVCol - 1) {
						for (int j = sheetViewD.getRowCount() - 1; j >= -1; j--) {
							for (int k = sourceVCol * deltaCol + touchColumn - 1; k >= touchColumn; k--) {
								int t = sheetViewD.getCellAttrIndex(j, k);
								if (t != -1 && k <= active2) {
									int oldStyleAttr = ((StyleAttrCache) touchAttrLib).computeOffset(t, (short) 127);
									sheetViewD.setCellAttr(j, k, oldStyleAttr, 0);
								}
							}
						}
					}

					// Each repeat j targets column sourceVCol*j + touchColumn + sc; for example, 2
					// source columns, touchColumn 3, sc 1 and j 1 give column 6.
					for (int j = deltaCol - 1; j >= 0; j--) {
						int col = sourceVCol * j + touchColumn + sc;
						if (col <= active2) {
							int oldAttrIndex = sheetViewD.getColumnAttrIndex(col);
							attIndex = ((StyleAttrCache) touchAttrLib).mergeAttr(oldAttrIndex,
									attIndex, (short) 127);
							sheetViewD.setLineAttr(col, attIndex, 1025);
						}
					}
					if (style != null && style.hasParaChanges()) {
						block.addEdit(sheetViewD.setRangeAttribute(0, touchColumn, 1048575, active2, style, 4));
					}
				} else if (deltaCol == 16384)
				{
					// whole columns copied
					if (deltaRow == 0) {
						deltaRow = 1;
					}
					block.addEdit(new MatrixUndo(sheetViewD, touchRow, -1, active1, deltaCol));
					// For whole columns, existing cell attributes in the target rows are cleared
					// once, before the row attributes are set.
					if (sr == sourceHRow - 1 && sc == sourceVCol - 1) {
						for (int i = sheetViewD.getColumnCount() - 1; i >= -1; i--) {
							for (int j = touchRow + sourceHRow * deltaRow - 1; j >= touchRow; j--) {
								int t = sheetViewD.getCellAttrIndex(j, i);
								if (t != -1 && j <= active1) {
									sheetViewD.setCellAttr(j, i, -1, 0);
								}
							}
						}
					}

					for (int j = deltaRow - 1; j >= 0; j--) {
						int row = sourceHRow * j + touchRow + sr;
						if (row <= active1) {
							sheetViewD.setRowAttr(row, attIndex, 1025);
						}
					}
					block.addEdit(sheetViewD.setRangeAttribute(touchRow, 0, active1, 16383, style, 4));
				} else {
					// Ordinary case: each source cell is written at every repeat position,
					// counting i and m down to the quotient itself; positions past the block end
					// are skipped.
					for (int i = deltaRow; i >= 0; i--) {
						int row;
						// Transposed pastes swap the roles, so the source column picks the row and
						// the source row picks the column.
						if (istransposed)
							row = sourceVCol * i + touchRow + sc;
						else
							row = sourceHRow * i + touchRow + sr;
						if (row > active1)
						{
							continue;
						}

						for (int m = deltaCol; m >= 0; m--) {
							int col;
							if (istransposed)
								col = touchColumn + sourceHRow * m + sr;
							else
								col = touchColumn + sourceVCol * m + sc;
							if (col > active2) {
								continue;
							}

							// Cells holding composed text also get the style applied as a range
							// edit.
							if (sheetViewD.getCellContent(row, col) instanceof ComposeElement) {
								block.addEdit(sheetViewD.setRangeAttribute(row, col, row, col, style, 4));
							}

							// A cell without an attribute whose format mark is at least 1 gets -2
							// unless the source is whole rows or columns; otherwise the index is
							// written only when it differs from the current one.
							if (attIndex <= -1 && (sheetViewD.getFormatMark(row, col) >= 1 && (sourceHRow != 1048576 && sourceVCol != 16384))) {
								sheetViewD.setCellAttr(row, col, -2, 1024);
							} else if (attIndex != sheetViewD.getCellAttrIndex(row, col)) {
								sheetViewD.setCellAttr(row, col, attIndex, 1024);
							}

							// record a change-tracking entry for the pasted cell
							if (isTrack && !EditUndoHelper.flagE) {
								// For whole-row or whole-column sources, no entry is recorded past
								// the source sheet's used extent.
								if (sourceHRow == 1048576 || sourceVCol == 16384) {
									if (col > lastSourceCol) {
										continue;
									}
									if (row > lastSourceRow) {
										continue;
									}
								}
								// The tracking item is built by reflection and passes the cell's
								// content as both its before and after value.
								ViewState track = (ViewState) ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.DoorsSheetItem",
										new Object[]{ChangeHistoryStrings.cellChange, Integer.valueOf(destCell.getSheetId()),
										sheetViewD.getCellContent(row, col), sheetViewD.getCellContent(row, col), Integer.valueOf(row),
										Integer.valueOf(col), destCell.getWorkbook()});
								int trackId = TrackChanges.addTrackCounted(destCell.getWorkbook(), track);
								// The undo record for extended attribute 16249 is added before
								// setExtAttr stores the track id.
								block.addEdit(new ExtendEdit.OthersAttrEdit(sheetViewD, row, col, row, col, 16249));
								sheetViewD.setExtAttr(row, col, 16249,
										trackId);
							}
						}
					}
				}
			}
		}

		if (needRowUpdate) {
			block.addEdit(sheetViewD.changeRowHeights(touchRow, active1)); // choice: changeRowHeights refits the rows of the band with an undo edit (adjustRowHeight(start, end, true, 4)), as BorderCalc:1715 records it
		}

		// When tracking is on, one range edit records how many entries were added; then the
		// counter and the limit flag are reset for the next paste.
		if (isTrack) {
			block.addEdit(new TrackChanges.TrackRangeEdit(destCell.getWorkbook(), TrackChanges.addedCount));
			TrackChanges.addedCount = 0;
			TrackChanges.limitReached = false;
		}
		block.end();

		return block;
	}
}
