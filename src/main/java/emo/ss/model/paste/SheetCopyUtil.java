/*
 * Moves the contents and sheet-level state of one sheet into another and builds the matching undo.
 * copySheet and copySheetWithEdits each assemble a compound edit whose CopySheetEdit is added
 * before the copy, so it snapshots the pre-copy state. They then run copySheetContents or
 * copySheetInternal, which append further sub-edits. Both workers copy cells, objects, background,
 * default sizes, library index, shared attributes and validations to the target, then clear the
 * source's selection, colour and background.
 */
package emo.ss.model.paste;

import emo.api.content.ContentHolder;
import emo.book.model.CellAttribute;
import emo.book.model.ObjectProperties;
import emo.book.model.SheetView;
import emo.chart.attr.ChartObject;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import emo.style.DoorRecord;
import emo.style.PictureObject;
import emo.attr.ShapeStyleAttr;
import emo.simpletext.model.ComposeElement;
import emo.ss.beans.object.ObjectCopier;
import emo.ss.formula.FormulaUtil;
import emo.ss.recalc.RecalcEngine;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.TrackChanges;
import emo.ss.model.undo.ExtendEdit;
import emo.sheet.StyledCell; // choice: the data cell is the cell that keeps extension attributes
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.system.MessageDialog;

import java.io.File;
import java.util.Vector;

public class SheetCopyUtil {

	/**
	 * 复制工作表内容, 返回可撤销的复合编辑
	 */
	public static emo.doors.undo.Edit copySheet(SheetView srcSheet,
			SheetView tarSheet) {
		// Sub-edits go in the order things happen: the tracked sheet edit, the object copy when
		// the source has a shape manager, the pre-copy snapshot, then whatever copySheetContents
		// adds.
		emo.doors.undo.CompoundEdit edit = new emo.doors.undo.CompoundEdit();
		edit.addEdit(TrackChanges.createSheetEdit(srcSheet, tarSheet));
		if (srcSheet.getShapeManager() != null) {
			edit.addEdit(ObjectCopier.copyObjects(srcSheet, tarSheet));
		}
		edit.addEdit(new CopySheetEdit(srcSheet, tarSheet));
		copySheetContents(srcSheet, tarSheet, edit);
		edit.end();
		return edit;
	}

	/**
	 * Same assembly as copySheet, but it runs copySheetInternal, which also fills from editList.
	 */
	protected static emo.doors.undo.Edit copySheetWithEdits(SheetView srcSheet,
			SheetView tarSheet, ContentHolder[] editList) {
		emo.doors.undo.CompoundEdit edit = new emo.doors.undo.CompoundEdit();
		edit.addEdit(TrackChanges.createSheetEdit(srcSheet, tarSheet));
		if (srcSheet.getShapeManager() != null) {
			edit.addEdit(ObjectCopier.copyObjects(
					srcSheet, tarSheet));
		}
		edit.addEdit(new CopySheetEdit(srcSheet, tarSheet));
		copySheetInternal(srcSheet, tarSheet, editList, edit);
		edit.end();
		return edit;
	}

	public static void copySheetContents(SheetView srcSheet,
			SheetView tarSheet, emo.doors.undo.CompoundEdit undo) {
		// The original reset flag is kept so the finally block can put it back, including after
		// the early return below.
		boolean oldResetFlag = tarSheet.getWorkbook().getResetFlag();
		try {

			// 复制期间暂时关闭重置标记
			tarSheet.getWorkbook().resetFlag(false);
			// The formula spans 1048576 rows by 16384 columns from row 0, column 0 of the source.
			// When it is non-empty and the target workbook has units enabled, the method shows a
			// message and returns before touching either sheet.
			String formula = CellClipboard.buildRangeFormula(
					srcSheet.getWorkbook().getBookName(), srcSheet.getSheetIndex(), 0,
					0, 1048576, 16384);
			if ((formula != null) && (formula.length() > 0)
					&& (SheetRangeHelper.isUnitEnabled(tarSheet.getWorkbook()))) {
				MessageDialog.showOnUiThread("w11031");
				return;
			}
			RecalcEngine.rebuildSheet(srcSheet, false);
			RecalcEngine.rebuildSheet(tarSheet, false);
			// All cell-level work and its undo records happen only when a compound edit is given;
			// CopySheetEdit.redo passes null, so replays skip them.
			if (undo != null) {
				// Row and column header formats are saved for both sheets; 1048575 and 16383 are
				// the last row and column indices of the spanned area.
				undo.addEdit(new RangeFormatUndo(tarSheet, -1, -1,
						1048575, -1));
				undo.addEdit(new RangeFormatUndo(tarSheet, -1, -1, -1,
						16383));
				undo.addEdit(new RangeFormatUndo(srcSheet, -1, -1,
						1048575, -1));
				undo.addEdit(new RangeFormatUndo(srcSheet, -1, -1, -1,
						16383));

				undo.addEdit(CellClipboard.createRangeEdit(tarSheet, 0, 0,
						1048576, 16384, 4));
				undo.addEdit(RangeEditChecker.createEdit(
						tarSheet.getWorkbook(), 0));
				// The checker's state is captured in an edit before its records are cleared and
				// checking is disabled on the target workbook.
				RangeEditChecker.clearRecords(tarSheet.getWorkbook());
				RangeEditChecker.setCheckEnabled(tarSheet.getWorkbook(),
						false);
				int r1 = srcSheet.getRowCount() - 1;
				int c1 = srcSheet.getColumnCount() - 1;
				// One write flag is used when both sheets share a workbook, and the other when
				// they do not.
				int flag = (srcSheet.getWorkbook() == tarSheet.getWorkbook()) ? 1342177280
						: 1409286144;
				// 包含行头和列头 (索引 -1)
				for (int r = r1; r >= -1; r--) {
					for (int c = c1; c >= -1; c--) {
						// Walking from the last used row and column down to -1 visits each cell
						// once, bottom-right first.
						CellRangeUtils.writeCell(srcSheet, r, c, tarSheet, r, c, flag);
					}
				}
				undo.addEdit(RangeEditChecker.createCopyCellsEdit(
						srcSheet, tarSheet));
			}
			srcSheet.saveObjectsTo(tarSheet); // choice: saveObjectsTo hands the sheet's object properties (ObjectProperties) to the target, the job the comment after the SheetCopyUtil call names (the source's are dropped after the copy)
			if (undo != null) {
				undo.addEdit(RecalcEngine.createUndo(tarSheet));
			}
			tarSheet.setSelectionRanges((Vector) CellTextUtil
					.deepClone(srcSheet.getSelectionRanges()));
			String filepath = srcSheet.getSelectedAddress(); // choice: getSelectedAddress/setPageTitle/setImage are the sheet background members (key 201,26)
			// With no background path, the target's image and page title are cleared so no earlier
			// background remains.
			if (filepath != null) {
				tarSheet.setBackgroundFile(new File(filepath));
			} else {
				tarSheet.setImage(null);
				tarSheet.setPageTitle(null);
			}
			if (undo != null) {
				SheetView[] oldSheets = { srcSheet };
				SheetView[] newSheets = { tarSheet };
				// References are first copied and then updated from the source sheet to the
				// target, and only when undo is being recorded.
				FormulaUtil.copySheetRefs(srcSheet.getWorkbook(),
						tarSheet.getWorkbook(), oldSheets, newSheets,
						false);
				FormulaUtil.updateSheetsRefs(srcSheet.getWorkbook(),
						tarSheet.getWorkbook(), oldSheets, newSheets,
						false);
			}

			// The default width setter runs only on a change; otherwise markChanged(8L) still
			// fires. Row height does the same with 4L.
			if (srcSheet.getDefaultColumnWidth() != tarSheet.getDefaultColumnWidth()) { // choice: members as SheetCopier.copySheetState uses them (default sizes, border/header flags, selection ranges)
				tarSheet.setDefaultColumnWidth(srcSheet.getDefaultColumnWidth());
			} else {
				tarSheet.markChanged(8L);
			}
			if (srcSheet.getDefaultRowHeight() != tarSheet.getDefaultRowHeight()) {
				tarSheet.setDefaultRowHeight(srcSheet.getDefaultRowHeight());
			} else {
				tarSheet.markChanged(4L);
			}
			// These flags are only ever switched on in the target, so a source with them off
			// leaves the target's values unchanged.
			if (srcSheet.isBorderVisible()) {
				tarSheet.setProtectFlag(true);
			}
			if (srcSheet.isHeaderVisible()) {
				tarSheet.setHiddenFlag(true);
			}

			// The source's library entry is looked up in its own workbook's set, and that entry's
			// index in the target workbook's set becomes the target's. For example, source index 3
			// takes the entry at 3 and stores wherever that entry sits in the target set. The
			// source then drops to -1.
			if (srcSheet.getLibIndex() > -1) {
				tarSheet.setLibIndex(tarSheet
						.getWorkbook()
						.getLibSet()
						.indexOf(
								srcSheet.getWorkbook().getLibSet()
										.cellAt(srcSheet.getLibIndex())));
				srcSheet.setLibIndex(-1);
			}

			CellClipboard.copySharedAttrs(srcSheet, tarSheet,
					srcSheet.getWorkbook(), tarSheet.getWorkbook());

			tarSheet.setValidations((Vector) CellTextUtil.deepClone(srcSheet
					.getValidations()));
			tarSheet.setStyleFlag(srcSheet.isRowHidden2(-1), -1); // choice: the view flag beside the grid colour (view property 5) is its "automatic" flag
			tarSheet.setColor(srcSheet.getStyleData(-1));
			// Source range and checker edits are recorded here, before the source is reset below.
			if (undo != null) {
				undo.addEdit(CellClipboard.createRangeEdit(srcSheet, 0, 0,
						1048576, 16384, 4));
				undo.addEdit(RangeEditChecker.createEdit(
						srcSheet.getWorkbook(), 0));
			}
			srcSheet.setStyleFlag(true, -1);
			srcSheet.setColor(null);
			srcSheet.setSelectionRanges(new Vector<CellRange>());
			srcSheet.setImage(null);
			srcSheet.setPageTitle(null);
			tarSheet.markChanged(16777216L);
		} finally {
			tarSheet.getWorkbook().resetFlag(oldResetFlag);
		}
	}

	/**
	 * Variant of copySheetContents that copies cell by cell with handling per value type, records
	 * validation edits and fills from editList. It does not rebuild the sheets first. The edits
	 * after the cell block are added unconditionally, so undo must not be null.
	 */
	private static void copySheetInternal(SheetView srcSheet,
			SheetView tarSheet, ContentHolder[] editList,
			emo.doors.undo.CompoundEdit undo) {
		boolean oldResetFlag = tarSheet.getWorkbook().getResetFlag();
		try {
			tarSheet.getWorkbook().resetFlag(false);
			String formula = CellClipboard.buildRangeFormula(
					srcSheet.getWorkbook().getBookName(), srcSheet.getSheetIndex(), 0,
					0, 1048576, 16384);
			if ((formula != null) && (formula.length() > 0)
					&& (SheetRangeHelper.isUnitEnabled(tarSheet.getWorkbook()))) {
				MessageDialog.showOnUiThread("w11031");
				return;
			}
			if (undo != null) {
				undo.addEdit(new RangeFormatUndo(tarSheet, -1, -1,
						1048575, -1));
				undo.addEdit(new RangeFormatUndo(tarSheet, -1, -1, -1,
						16383));
				undo.addEdit(new RangeFormatUndo(srcSheet, -1, -1,
						1048575, -1));
				undo.addEdit(new RangeFormatUndo(srcSheet, -1, -1, -1,
						16383));
				undo.addEdit(CellClipboard.createRangeEdit(tarSheet, 0, 0,
						1048576, 16384, 4));
				// Only the used area is copied, from its first row and column to the last ones,
				// walked in reverse.
				int[] anchor = srcSheet.getColumnOffsets(); // choice: the used area's start {first row, first column}, as CellRange reads it with getColumnOffsets
				int r = anchor[0];
				int c = anchor[1];
				int r1 = srcSheet.getRowCount() - 1;
				int c1 = srcSheet.getColumnCount() - 1;
				int flag;

				if (srcSheet.getWorkbook() == tarSheet.getWorkbook()) {
					flag = 1342177280;
				} else {
					flag = 1409286144;
				}
				for (int r2 = r1; r2 >= r; r2--) {
					for (int c2 = c1; c2 >= c; c2--) {
						CellAttribute attr = srcSheet.getCell(r2,
								c2);
						// Null cells are skipped and nothing is written for them.
						if (attr != null) {
							// 同一工作簿内的普通单元格属性直接共享
							boolean simpleCopy = (tarSheet.getWorkbook() == srcSheet
									.getWorkbook())
									&& ((!(attr instanceof StyledCell))
											&& (((attr == null) || (!(attr
													.getCellValue() instanceof PictureObject))) && (((attr == null) || (!(attr
													.getCellValue() instanceof ChartObject))) && ((attr == null) || (!(attr
													.getCellValue() instanceof ComposeElement))))));
							// Within one workbook, a plain cell shares its attribute object with
							// the target. A StyledCell, a picture, chart or composed value, or any
							// copy across workbooks goes through writeCell instead.
							if (simpleCopy) {
								tarSheet.setCellAttribute(r2, c2, attr);
							} else {
								CellRangeUtils.writeCell(srcSheet, r2, c2,
										tarSheet, r2, c2, flag);
							}
							// The written value is then post-processed. A DoorRecord is
							// re-resolved by name against the source owner, or cleared when the
							// source has no owner, and a chart's style data is reapplied with the
							// target document's saver.
							Object obj = tarSheet
									.getCellValue(r2,
											c2);
							if ((obj instanceof DoorRecord)) {
								if (srcSheet.getOwner() != null)
									tarSheet.setCellObject(r2, c2, ((DoorRecord) obj)
											.findName(srcSheet.getOwner()));
								else {
									tarSheet.setCellObject(r2, c2, null);
								}
							} else if ((obj instanceof ChartObject)) {
								ShapeStyleAttr shapeStyle = ((ChartObject) obj)
										.getChartData();
								if (shapeStyle != null)
									shapeStyle.applyStyle(
											tarSheet.getOwner().getDocumentSaver(), // choice: the target document's saver, as the ChartObject twins SheetCopier:161 and RangeMover:719 pass to applyStyle
											((ChartObject) obj).getSource(),
											((ChartObject) obj).getChartId(),
											0, false, 0);
							}
						}
					}
				}
				// r1 and c1 still hold the last indices because the loops above use r2 and c2.
				// These passes copy the header row and header column at index -1, leaving out the
				// corner cell.
				for (; r1 >= 0; r1--) {
					CellRangeUtils.writeCell(srcSheet, r1, -1, tarSheet,
							r1, -1, flag);
				}
				for (; c1 >= 0; c1--) {
					CellRangeUtils.writeCell(srcSheet, -1, c1, tarSheet,
							-1, c1, flag);
				}
			}
			srcSheet.saveObjectsTo(tarSheet); // choice: saveObjectsTo hands the sheet's object properties (ObjectProperties) to the target, the job the comment after the SheetCopyUtil call names (the source's are dropped after the copy)
			// The source's picture list is emptied once saveObjectsTo has handed it on.
			srcSheet.setPictures((ObjectProperties[]) null); // choice: setPictures is the writer of the chartObjects list that saveObjectsTo reads and hands on with target.setPictures
			undo.addEdit(RangeEditChecker.createCopyCellsEdit(
					srcSheet, tarSheet));

			undo.addEdit(RecalcEngine.createUndo(tarSheet));

			tarSheet.setSelectionRanges((Vector) CellTextUtil
					.deepClone(srcSheet.getSelectionRanges()));

			String filepath = srcSheet.getSelectedAddress();
			if (filepath != null) {
				tarSheet.setBackgroundFile(new File(filepath));
			} else {
				tarSheet.setImage(null);
				tarSheet.setPageTitle(null);
			}

			SheetView[] oldSheets = { srcSheet };
			SheetView[] newSheets = { tarSheet };
			FormulaUtil.copySheetRefs(srcSheet.getWorkbook(),
					tarSheet.getWorkbook(), oldSheets, newSheets, false);
			FormulaUtil.updateSheetsRefs(srcSheet.getWorkbook(),
					tarSheet.getWorkbook(), oldSheets, newSheets, false);

			if (srcSheet.getDefaultColumnWidth() != tarSheet.getDefaultColumnWidth()) {
				tarSheet.setDefaultColumnWidth(srcSheet.getDefaultColumnWidth());
			} else {
				tarSheet.markChanged(8L);
			}
			if (srcSheet.getDefaultRowHeight() != tarSheet.getDefaultRowHeight()) {
				tarSheet.setDefaultRowHeight(srcSheet.getDefaultRowHeight());
			} else {
				tarSheet.markChanged(4L);
			}
			if (srcSheet.isBorderVisible()) {
				tarSheet.setProtectFlag(true);
			}
			if (srcSheet.isHeaderVisible()) {
				tarSheet.setHiddenFlag(true);
			}

			if (srcSheet.getLibIndex() > -1) {
				tarSheet.setLibIndex(tarSheet
						.getWorkbook()
						.getLibSet()
						.indexOf(
								srcSheet.getWorkbook().getLibSet()
										.cellAt(srcSheet.getLibIndex())));

				srcSheet.setLibIndex(-1);
			}

			// Each validation edit is created before its matching change: type 1 for the data
			// ranges before copySharedAttrs runs, and type 0 for the validation list before it is
			// replaced.
			undo
					.addEdit(new ExtendEdit.ValidationEdit(tarSheet,
							tarSheet.getDataRanges(), 1)); // choice: the condition (MergeRange) list that ValidationEdit of type 1 saves and restores (it reads getDataRanges)
			CellClipboard.copySharedAttrs(srcSheet, tarSheet,
					srcSheet.getWorkbook(), tarSheet.getWorkbook());

			undo.addEdit(new ExtendEdit.ValidationEdit(tarSheet,
					tarSheet.getValidations(), 0));
			tarSheet.setValidations((Vector) CellTextUtil.deepClone(srcSheet
					.getValidations()));
			tarSheet.setStyleFlag(srcSheet.isRowHidden2(-1), -1);
			tarSheet.setColor(srcSheet.getStyleData(-1));
			// The fill from editList is skipped while the target workbook is recovering.
			if (!tarSheet.getWorkbook().isRecovering()) {
				undo.addEdit(RangeFiller.fillFromSheet(srcSheet,
						tarSheet, editList));
			}
			srcSheet.setStyleFlag(true, -1);
			srcSheet.setColor(null);
			srcSheet.setSelectionRanges(new Vector<CellRange>());
			srcSheet.setImage(null);
			srcSheet.setPageTitle(null);
			((emo.ss1.SheetView)tarSheet).rowCacheState=0;
			((emo.ss1.SheetView)tarSheet).colCacheState=0;
			((emo.ss1.SheetView)tarSheet).rowCacheVersion=0;
			((emo.ss1.SheetView)tarSheet).activeMode=0;
			// The casts above require tarSheet to be an emo.ss1.SheetView, and they zero its cache
			// fields before the change is signalled.
			tarSheet.markChanged(16777216L);
		} finally {
			tarSheet.getWorkbook().resetFlag(oldResetFlag);
		}
	}
}
