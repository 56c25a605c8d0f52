/*
 * Builds the undoable edit for a cell paste and performs the copy itself. buildPasteEdit may
 * reject the paste on an unprotected sheet. Otherwise it collects a format undo, runs copyCells,
 * and adds checker, move, change-tracking and snapshot edits into one CompoundEdit. copyCells
 * reads each cell of the clip owner's range and writes it, tiled and optionally transposed, into
 * the src range's sheet. Along the way it adjusts formulas, clones objects, copies hyperlinks and
 * records tracked changes, and it finishes by recalculating the written range.
 */
package emo.ss.model.paste;

import com.android.a.a.ae;

import emo.book.model.CellAttribute;
import emo.book.model.CellObject;
import emo.book.model.ObjectProperties;
import emo.book.model.SheetView;
import emo.book.model.SheetViewport;
import emo.book.model.ViewState;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.chart.attr.ChartObject;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.link.FileLink;
import emo.commonkit.media.MediaObject;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.resource.measure.ChangeHistoryStrings;
import emo.simpletext.model.ComposeElement;
import emo.ss.formula.copy.FormulaBinding;
import emo.ss.formula.FormulaUtil;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.link.LinkUtils;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.TrackChanges;
import emo.ss.model.data.FormulaRegion;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.style.DoorRecord;
import emo.style.PictureObject;
import emo.style.TextStyle;
import emo.system.MessageDialog;
import emo.system.link.ClipItem;

import java.util.List;
import java.util.Vector;

/**
 * 粘贴辅助类，构建粘贴操作的 Edit 对象
 * 粘贴的核心操作是 {@link #copyCells} 方法
 */
public class PasteHelper {
	
	/**
	 * Returns null after showing a message when a check below rejects the paste; otherwise the
	 * collected edits are closed with end() and returned.
	 */
	public static Edit buildPasteEdit(ClipItem owner, CellObject oldRange, boolean onlyAttr, boolean isTranspose, int fillFlag) {
		CompoundEdit edit = new CompoundEdit();
		CellObject newRange = (CellObject) owner.getOwner();
		SheetView newSheet = newRange.getSheet();
		SheetView oldSheet = oldRange.getSheet();
		
		// Both checks run only when the oldSheet's owner is not protected. A merged range inside
		// oldRange always rejects, and a fully contained oldRange rejects unless it starts at the
		// same row and column as newRange.
		if (!oldSheet.getOwner().isProtected()) {
			CellRange oldRange1 = (CellRange) oldRange;	
			if (CellClipboard.hasMergedRangeInside(oldSheet, oldRange1.startRow, oldRange1.startColumn, 
					oldRange1.startRow + oldRange1.rowCount - 1, oldRange1.startColumn + oldRange1.columnCount - 1)) {
				MessageDialog.showOnUiThread("w10008");
				return null;
			}
			if (CellClipboard.isRangeFullyContained(oldSheet, oldRange1.startRow, oldRange1.startColumn, 
					oldRange1.startRow + oldRange1.rowCount - 1, oldRange1.startColumn + oldRange1.columnCount - 1)) {
				CellRange newRange1 = (CellRange) newRange;
				if (oldRange1.startRow != newRange1.startRow || oldRange1.startColumn != newRange1.startColumn) {
					MessageDialog.showOnUiThread("w10324");
					return null;
				}
			}
		}
		
		CellRange oldRange1 = (CellRange) oldRange;
		// The format undo is constructed before copyCells runs, ahead of any change the paste
		// makes to the range.
		edit.addEdit(new RangeFormatUndo(oldSheet, oldRange1.startRow, oldRange1.startColumn, 
				oldRange1.startRow + oldRange1.rowCount - 1, oldRange1.startColumn + oldRange1.columnCount - 1));
		copyCells(owner, oldRange, onlyAttr, isTranspose, fillFlag);
		CellRange oldRange2 = (CellRange) oldRange;
		app.doors.CellRange cellRange = new app.doors.CellRange(oldRange2.startRow, oldRange2.startColumn, oldRange2.startRow + oldRange2.rowCount - 1,
				oldRange2.startColumn + oldRange2.columnCount - 1);
		List<app.doors.CellRange> ranges = new Vector<app.doors.CellRange>();
		ranges.add(cellRange);
		edit.addEdit(RangeEditChecker.createEdit(oldRange.getWorkbook(), 0));
		if (newSheet != null && fillFlag == 1) {
			edit.addEdit((RangeMover.validateMove(newSheet, oldSheet, newRange, oldRange)));
		}
		// The tracking edit takes the current addedCount, and the shared static counters are then
		// reset for the next operation.
		if (SheetRangeHelper.isUnitEnabled(oldRange.getWorkbook())) {
			edit.addEdit(new TrackChanges.TrackRangeEdit(oldRange.getWorkbook(), TrackChanges.addedCount));
			TrackChanges.limitReached = false;
			TrackChanges.addedCount = 0;
		}
		edit.addEdit(CellClipboard.pasteSnapshot(oldSheet, oldRange));
		edit.end();
		return edit;
	}

	/**
	 * Values are read from the clip owner's range (dst) and written into the sheet of src, so dst
	 * is the reading side and srcSheet the one changed.
	 */
	private static void copyCells(ClipItem owner, CellObject src, boolean onlyAttr, boolean isTranspose, int fillFlag) {
		CellObject dst = (CellObject) owner.getOwner();

		int dstStartRow = ((CellRange) dst).startRow;
		int dstStartColumn = ((CellRange) dst).startColumn;
		int srcStartRow = ((CellRange) src).startRow;
		int srcStartColumn = ((CellRange) src).startColumn;
		
		int dstRowCount = ((CellRange) dst).rowCount;
		int dstColumnCount = ((CellRange) dst).columnCount;
		// Tiling uses integer division: src 6 rows over dst 2 rows gives maxRow 3, while src 5
		// rows gives 2 and leaves the last row unfilled.
		int maxRow = src.getRowCount()	/(isTranspose ? dstColumnCount: dstRowCount); // choice: the tile repeat counts of twin RangePaste:96-97 divide the target's row and column counts (width = rows here, as FormulaRegion.getWidth returns its anchor row)
		int maxCol = src.getColumnCount()	/(isTranspose ? dstRowCount: dstColumnCount);
		
		Workbook srcWorkbook = src.getWorkbook();
		Workbook dstWorkbook = dst.getWorkbook();
		SheetView srcSheet = src.getSheet();
		SheetView dstSheet = dst.getSheet();
		ae dstArea = new ae(dstStartRow, dstStartColumn, dstRowCount, dstColumnCount);
		boolean crossingArea = dstArea.intersects(srcStartRow, srcStartColumn, ((CellRange) src).rowCount, ((CellRange) src).columnCount);
		
		int shapeRepeateCount = maxRow * maxCol;
		boolean isSameSheet = (dst.getKind() == src.getKind()) && (dstSheet.getSheetIndex() == srcSheet.getSheetIndex());	//sheet kind and id are consistent
		boolean isSameRange = (dstStartRow == srcStartRow) && (dstStartColumn == srcStartColumn)
			&& (dstRowCount == ((CellRange) src).rowCount) && (dstColumnCount == ((CellRange) src).columnCount);
		// Pasting a range onto itself reads only its visible row and column counts.
		if (isSameSheet && isSameRange) {
			dstRowCount = ((CellRange) dst).visibleRows;
			dstColumnCount = ((CellRange) dst).visibleColumns;
		}
		
		// When the target is the whole sheet, source rows from the owner's last row down to the source's
		// last row are emptied, and attribute 128 is applied over columns 0 to 16383.
		if (dst.isWholeSheet()) { // choice: twin RangePaste2:740 runs this same clear-and-reset-128 passage under source.isWholeSheet()
			int srcLastRow = srcSheet.getLastRow() - 1;
			int dstLastRow = dstSheet.getLastRow() - 1;
			// The read counts switch to the destination sheet's full extents, so the loop below
			// walks every used row and column.
			dstRowCount = dstSheet.getLastRow();
			dstColumnCount = dstSheet.getLastColumn();
			if (dstLastRow < srcLastRow) {
				for (int i = srcLastRow; i >= dstLastRow; i--) {
					int count = srcSheet.rowLength(i);
					for (int j = 0; j < count; j++) {
						srcSheet.setCellValue(i, j, null);
					}
				}
				AttrOps.applyShortAttrRange(srcSheet, (short) 128, dstLastRow, 0,
						srcLastRow, 16383, 1024);
			}
		}

		boolean isTracking = SheetRangeHelper.isUnitEnabled(srcWorkbook);

		// hasWrapper is captured before the bindSheet call below, which runs only when both ranges
		// share a sheet, overlap and are not identical.
		boolean hasWrapper = dst.hasWrapper();
		if (isSameSheet && crossingArea && !isSameRange) {
			dst.bindSheet((DoorsDocument) null);
		}
		ValueWrapper firstObject = null;
		FormulaRegion mobileObject = null;
		int firstObjectHeight = -1;
		// Cells are visited from the last row and column back to the first, and each one is
		// written into every tile before the next cell is read.
		for (int i = dstRowCount - 1; i >= 0; i--) {
			for (int j = dstColumnCount - 1; j >= 0; j--) {
				Object srcValue = null;
				CellAttribute srcAttribute = dst.getCellAt(null, i, j);
				if (srcAttribute != null) {
					srcValue = srcAttribute.getCellValue();
				}
				// A ValueWrapper is unwrapped to its inner value before any further test.
				if (hasWrapper && srcValue instanceof ValueWrapper) {
					srcValue = ((ValueWrapper) srcValue).getValue();
				}
				
				if (onlyAttr && srcValue == null) {
					continue;
				}
				// With fill on, more than five tiles and a type 0 formula, one shared formula
				// region is registered. Example without transpose: srcStartRow 10, dstRowCount 2,
				// i 1 and maxRow 3 give a first row of 11 and a last row of 10 + 2*2 + 1 = 15.
				if (fillFlag == 1 && shapeRepeateCount > 5 && srcValue instanceof ValueWrapper
						&& ((ValueWrapper) srcValue).getFormulaType() == 0) {
					int lastRowIndex = maxRow - 1;
					int lastColIndex = maxCol - 1;
					int srcEndRow = srcStartRow + (isTranspose ? j : i);
					int srcEndColumn = srcStartColumn + (isTranspose ? i : j);
					int mergedEndRow = isTranspose ? (srcStartRow + lastRowIndex * dstColumnCount + j) : (srcStartRow + lastRowIndex * dstRowCount + i);
					int mergedEndColumn = isTranspose ? (srcStartColumn + lastColIndex * dstRowCount + i) : (srcStartColumn + lastColIndex * dstColumnCount + j);
									
					mobileObject = new FormulaRegion(srcSheet, dstStartRow + i, dstStartColumn
							+ j, srcEndRow, srcEndColumn, mergedEndRow, mergedEndColumn,
							(ValueWrapper) ((DoorsObject) srcValue).clone());
					firstObjectHeight = srcSheet.addSharedFormula(mobileObject); // choice: the same passage as first-commit RangePaste2:806 (new shared region of the same seven bounds, registered with addSharedFormula, its index stored back)
					mobileObject.setHeight(firstObjectHeight);	
					firstObject = mobileObject.getBounds();
				}
				for (int k = maxRow - 1; k >= 0; k--) {
					for (int s = maxCol - 1; s >= 0; s--) {
						// Tile (k, s) places cell (i, j) k block heights down and s block widths
						// across; transposing swaps i and j and steps rows by dstColumnCount.
						// Example: srcStartRow 10, dstRowCount 2, k 2 and i 1 give targetRow 15.
						int targetRow = isTranspose ? srcStartRow + dstColumnCount * k + j : srcStartRow + dstRowCount * k + i;
						int targetColumn = isTranspose ? srcStartColumn + dstRowCount * s + i : srcStartColumn + dstColumnCount * s + j;
						Object shapeSrc = srcSheet.getCellValue(targetRow, targetColumn);
						// A MediaObject already in the target cell is released before being
						// overwritten.
						if(shapeSrc instanceof MediaObject) {
							AutoShapeDefaults.releaseValue(shapeSrc);
						}
							Object dstValue = null;
							
							if (srcAttribute != null) {
								dstValue = srcValue;
								if (srcValue instanceof ValueWrapper) {
									ValueWrapper value = (ValueWrapper) srcValue;
									final int type = value.getFormulaType();
									// A wrapper whose inner value is a SheetViewport is pasted as
									// null unless fill mode is on.
									if (fillFlag == 1 || !(value.getValue() instanceof SheetViewport)) {
										if (fillFlag == 1) {
											// Once a shared formula exists, each tile gets a clone
											// of its bounds object instead of individually
											// adjusted tokens.
											if (firstObject != null) {
												dstValue = ((DoorsObject) firstObject).clone();
											}else{
												if (isTranspose) {
													if(value.getFormulaType() == 1){
														ObjectProperties op = dstSheet.getObjectList()[value
																.getIndex()]; // choice: the shared formula list by index, as AutoFill reads getObjectList()[formula.getIndex()]
														ValueWrapper shape = op.getShape();
														int srcCol = dstStartColumn + j;
														int srcRow = dstStartRow + i;
														srcValue = FormulaUtil.copyFormulaTokens(shape, srcCol - op.getHeight(), // choice: FormulaRegion keeps its anchor column in getHeight and anchor row in getWidth; AutoFill subtracts them the same way
																srcRow - op.getWidth(), dstSheet,
																srcRow, srcCol, true);
													}
													dstValue = FormulaUtil.adjustFormulaRefs((ValueWrapper) srcValue, srcWorkbook, dstWorkbook,
															src.getSheetId(), srcSheet, dstStartRow + i, dstStartColumn + j,
															targetRow, targetColumn,
															false);
												} else {
													// References shift by the tile's offset: dstStartRow
													// 0, srcStartRow 10, dstRowCount 2 and k 1 give a
													// row offset of 12.
													dstValue = FormulaUtil.adjustFormulaTokens(srcWorkbook, dstWorkbook, value,
															srcSheet, dst.getSheet(), dstStartRow + i, dstStartColumn + j,
															dstRowCount * k + srcStartRow - dstStartRow, srcStartColumn + dstColumnCount * s - dstStartColumn,
															false);
												}
											
											}
									
										} else {
											dstValue = value.getValue();
										}
										if (dstValue != null && dstValue instanceof ValueWrapper) {
											ValueWrapper value1 = (ValueWrapper) dstValue;
											// The pasted formula is stamped with the src sheet's
											// calc version, and a type 2 formula keeps type 2.
											value1.setRecalculated(srcSheet.getCalcVersion());
											if (type == 2) {
												value1.setFormulaType(2);
											}
										}
									} else {
										dstValue = null;
									}
								}
								if (srcValue instanceof DoorRecord) {
									// With no destination sheet, this DoorRecord tile is skipped
									// and nothing is written to it.
									if(dst.getSheet() == null) continue;
									dstValue = ((DoorRecord) srcValue).findName(dst.getSheet().getOwner());
								}
								if (srcValue instanceof PictureObject) {
									dstValue = ((PictureObject) srcValue).clone(dstSheet, -1, // choice: the sheets themselves are the records clone takes (not their ids)
											srcSheet, -1, 0);
									{
										// Attribute 1703936 is copied to the target cell only when
										// CellTextUtil accepts it as a valid index.
										int styleValue = srcAttribute.getExtAttrValue(1703936);
										if (CellTextUtil.isValidIndex(styleValue)) {
											srcSheet.setExtAttr(targetRow, targetColumn, 1703936, styleValue);
										}
									}
								}
								// Rich text and charts are cloned, so each tile owns its own copy.
								if (dstValue instanceof ComposeElement) {
									dstValue = CellTextUtil.deepClone((ComposeElement) dstValue);
								} else if (dstValue instanceof ChartObject) {
									dstValue = ((ChartObject) dstValue).clone(dstSheet, -1,
											srcSheet, -1, 0);
								}
							}
							else {
								// srcValue is still null here, since it is read only when
								// srcAttribute exists, so the target cell is cleared.
								dstValue = srcValue;
							}
							TextStyle ts = srcSheet.getStyleAt(targetRow, targetColumn);
							// The style is cloned before breakFlag is cleared, so other cells
							// sharing that TextStyle keep the flag; a String value leaves it set.
							if (ts != null && ts.breakFlag && !(srcValue instanceof java.lang.String)) {
								ts = (TextStyle) ts.clone();
								ts.breakFlag = false;
								srcSheet.setStyleAt(targetRow, targetColumn, ts, false);
							}
							srcSheet.setCellValue(targetRow, targetColumn, dstValue);
							CellAttribute modelAttribute = srcSheet.getCell(targetRow, targetColumn);
							// Integer.MAX_VALUE in attribute 32715 marks a cell without a link.
							// The source link is cloned onto the target unless the target is
							// already type 2 with a link of its own.
							if (srcAttribute != null && srcAttribute.getType() == 2) {
								if (srcAttribute.getExtAttrValue(32715) != Integer.MAX_VALUE) {
									if (modelAttribute != null && modelAttribute.getType() == 2) {
										if (modelAttribute.getExtAttrValue(32715) == Integer.MAX_VALUE) {
											FileLink hl = dstSheet.getLinkAt(srcAttribute.getExtAttrValue(32715));
											if (hl != null) {
												srcSheet.setLinkAt(targetRow, targetColumn, (FileLink) hl.clone());
											}
										}
									} else {
										FileLink hl = dstSheet.getLinkAt(srcAttribute.getExtAttrValue(32715));
										if (hl != null) {
											srcSheet.setLinkAt(targetRow, targetColumn, (FileLink) hl.clone());
										}
									}
								}
							}
							// The tracked change holds the value read before the write and the new
							// value, and the result of addTrackCounted is stored in attribute
							// 16249.
							if (isTracking && !EditUndoHelper.flagE) {
								Object[] parameters = {ChangeHistoryStrings.cellChange,
										src.getSheetId(), shapeSrc, dstValue, targetRow, targetColumn, srcWorkbook}; // choice: the sheet id, as in the CellCopier twin (cellChange, sheet id, old, new, row, column, book)
								ViewState trackedObject = (ViewState)ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.DoorsSheetItem", parameters);
								srcSheet.setExtAttr(targetRow, targetColumn, 16249,
										TrackChanges.addTrackCounted(srcWorkbook, trackedObject));
							}
						}
					}
				// Once a shared formula region exists in fill mode, its binding is refreshed after
				// all tiles of the cell have been written.
				if(fillFlag == 1 && mobileObject!= null){
					mobileObject = (FormulaRegion) mobileObject;
					FormulaBinding.refreshBindingCell(mobileObject, firstObjectHeight);
				}
			}
		}
		// After every cell is written, links across the src rectangle are pasted and the whole src
		// range is recalculated.
		srcSheet.markChanged(4L);
		
		// 粘贴链接
		LinkUtils.pasteLinksInRect(srcStartRow, srcStartColumn, ((CellRange) src).rowCount,
				((CellRange) src).columnCount, srcSheet);
		FormulaRecalc.recalcSheetRange(
				srcWorkbook,
				srcSheet,
				srcStartRow,
				srcStartColumn,
				srcStartRow + ((CellRange) src).rowCount - 1,
				srcStartColumn + ((CellRange) src).columnCount - 1);
	}
	
}
