package emo.ss.model.pivot2;

import emo.book.model.AxisField;
import emo.book.model.CellAttribute;
import emo.book.model.PivotCell;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.ConstantPool;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.pivot.ItemTable;
import emo.ss.model.pivot.PivotField;
import emo.ss.model.pivot.RowModel;
import emo.ss1.check.RangeInspector;
import emo.style.TextStyle;
import emo.system.Prompt;
import java.util.Vector;
import emo.simpletext.model.BookmarkState;

public class BorderCalc implements Disposable, SheetDataProvider {
	private BookmarkState headerStyle;
	private CellRange bodyRange;
	private CellRange headRange;
	private CellRange summaryRange;
	private int[] pairBuffer = new int[2];
	private int lastIndex = -1;
	private Vector<Vector> borderRows = new Vector<>();
	com.android.a.a.d.c owner;
	private RowModel model;
	private CellRange sourceRange;

	/**
	 * Applies the pivot borders and fills for the header row and each row-field level, and returns
	 * whether label cells were merged. Merged label ranges are appended to mergedRanges for the
	 * caller. Without pivot cells, only row borders are drawn and nothing is merged.
	 */
	private boolean drawPivotBorder(SheetView sheet, int branch, int baseRow, int extent, int extra,
			boolean mergeLabels, Vector<CellRange> mergedRanges) {
		PivotCell[][] pivotCells = headerStyle.getPivotCell();
		if (pivotCells == null) {
			drawRowBorders(sheet, baseRow, extent);
			return false;
		}
		Workbook book = sheet.getWorkbook();
		int anchor = baseRow + bodyRange.getStartRowIndex();
		TextStyle gap = new TextStyle();
		gap.setBold(branch != -1);
		if (branch == 14) {
			gap.hasFlagOne = true;
			gap.hasFlagFour = true;
			gap.flagOneIndex = 0;
			gap.flagFourIndex = 0;
			gap.flagFourRatio = 1.5F;
			gap.flagOneRatio = 0.25F;
			gap.flagOneColor = com.android.a.a.g.c;
		} else if (branch == 15) {
			gap.hasFlagOne = true;
			gap.hasFlagTwo = true;
			gap.hasFlagFour = true;
			gap.flagOneIndex = 0;
			gap.flagTwoIndex = 0;
			gap.flagFourIndex = 0;
			gap.flagOneRatio = 0.25F;
			gap.flagTwoRatio = 0.25F;
			gap.flagFourRatio = 0.25F;
			gap.flagOneColor = com.android.a.a.g.c;
			gap.flagTwoColor = com.android.a.a.g.g;
			gap.setBold(false);
		} else if (branch == 16) {
			gap.hasFlagOne = true;
			gap.hasFlagThree = true;
			gap.hasFlagTwo = true;
			gap.flagOneIndex = 0;
			gap.flagThreeIndex = 0;
			gap.flagTwoIndex = 0;
			gap.flagOneRatio = 0.25F;
			gap.flagThreeRatio = 0.25F;
			gap.flagTwoRatio = 1.5F;
			gap.hasFlagFive = true;
			gap.color = com.android.a.a.g.c;
			gap.setSharedAttr(book, com.android.a.a.g.k);
		} else if (branch == 17) {
			gap.hasFlagOne = true;
			gap.hasFlagFour = true;
			gap.hasFlagThree = true;
			gap.hasFlagTwo = true;
			gap.flagOneIndex = 0;
			gap.flagFourIndex = 0;
			gap.flagThreeIndex = 0;
			gap.flagTwoIndex = 0;
			gap.flagOneRatio = 0.25F;
			gap.flagFourRatio = 0.25F;
			gap.flagThreeRatio = 0.25F;
			gap.flagTwoRatio = 0.25F;
			com.android.a.a.g part = ConstantPool.paletteDarkRed;
			gap.flagOneColor = part;
			gap.flagFourColor = part;
			gap.flagThreeColor = part;
			gap.flagTwoColor = part;
			gap.hasFlagFive = true;
			gap.color = ConstantPool.paletteDarkRed;
		} else if (branch < -1 || branch >= 21) {
			gap.resetAll();
		} else {
			gap.hasFlagOne = true;
			gap.hasFlagFour = true;
			gap.hasFlagThree = true;
			gap.hasFlagTwo = true;
			gap.flagOneIndex = 0;
			gap.flagFourIndex = 0;
			gap.flagThreeIndex = 0;
			gap.flagTwoIndex = 0;
			gap.flagOneRatio = 0.25F;
			gap.flagFourRatio = 0.25F;
			gap.flagThreeRatio = 0.25F;
			gap.flagTwoRatio = 0.25F;
		}
		gap.hasType = true;
		gap.type = 1;
		applyCellStyle(sheet, anchor, extent, gap);
		// Branches 15 and 16 keep flag two only on the anchor cell. The rest of the header row is
		// drawn without it.
		if (branch == 15 || branch == 16) {
			gap.hasFlagTwo = false;
			gap.flagTwoIndex = -1;
			gap.flagTwoRatio = 0.0F;
		}
		if (branch == 14 || branch == 15) {
			gap.setSharedAttr(book, com.android.a.a.g.c);
		}
		int nextColumn = extent + 1;
		// Covers the header row from the column after extent through extent plus the body's end
		// column.
		applyRangeStyle(sheet, anchor, nextColumn, anchor, extent + bodyRange.getEndColumn2(), gap);
		int firstRow = anchor + 1;
		bodyRange.getRowCount();
		Vector<AxisField> fields = model.getAttachments();
		// This is the index of the last field. It drops to 0 when any header field is hidden, so
		// only the first level is banded.
		int lineType = fields.size() - 1;
		int remaining = fields.size();
		boolean hasTabularField;
		// a field not in outline form disables label merging
		while (true) {
			if (--remaining < 0) {
				hasTabularField = false;
				break;
			}
			AxisField field = fields.elementAt(remaining);
			if (field instanceof PivotField && !((PivotField) field).isOutlineForm()) {
				mergeLabels = false;
				hasTabularField = true;
				break;
			}
		}
		// With a single field, or two fields where one is the data field, labels are never merged.
		boolean mergeCells = fields.size() == 1 || fields.size() == 2 && headerStyle.hasDataField() ? false : mergeLabels;
		int endColumn = extent + headRange.getEndColumn2();
		int[] styleIds = null;
		TextStyle[] lineFormats = buildHandles(book, sheet, branch, hasTabularField, mergeCells, lineType);
		PivotField[] headers = model.getCellArray();
		boolean filtered = false;
		for (int h = 0; h < headers.length; h++) {
			if (headers[h].isHidden()) {
				filtered = true;
				lineType = 0;
				break;
			}
		}
		if (branch == -1 && filtered) {
			applyRangeStyle(sheet, baseRow + bodyRange.getStartRow(), extent, baseRow + bodyRange.getEndRow(), extent,
					lineFormats[16]);
		} else {
			int band = 0;
			int tableIndex = -1;
			for (int level = 0; level <= lineType; level++) {
				int column = extent + level;
				PivotCell[] cells = pivotCells[level];
				// band: 0 first level, 1/2 alternating middle levels, 3 last level
				if (level == lineType) {
					band = 3;
				} else if (level == 0) {
					band = 0;
				} else {
					int parity = level % 2;
					if (parity != 0) {
						band = 1;
					} else if (parity == 0) {
						band = 2;
					}
				}
				int cellCount = cells.length;
				AxisField field = fields.elementAt(level);
				boolean last = level == fields.size() - 1
						|| level == fields.size() - 2 && headerStyle.getDataFieldIndex() == fields.size() - 1;
				int itemCount;
				boolean drawSeparator;
				boolean hasSubtotal;
				boolean isDataAxis;
				boolean keepSpan;
				if (field instanceof PivotField) {
					PivotField pivotField = (PivotField) field;
					drawSeparator = !pivotField.isOutlineForm() && level != lineType;
					hasSubtotal = pivotField.hasSubtotals() && level != fields.size() - 1;
					itemCount = pivotField.getItems().length;
					if (headerStyle.hasDataField() && headerStyle.getDataFieldIndex() > level) {
						itemCount *= model.getDataFields().getCount();
					}
					keepSpan = !pivotField.isOutlineForm() && pivotField.isRepeatLabels() && itemCount < 2;
					isDataAxis = false;
				} else {
					keepSpan = false;
					isDataAxis = field instanceof ItemTable;
					hasSubtotal = false;
					itemCount = 0;
					drawSeparator = false;
				}
				int i = 0;
				boolean separatorDone = false;
				boolean borderClosed = false;
				while (i < cellCount) {
					PivotCell cell = cells[i];
					if (cell == null) {
						i++;
						continue;
					}
					int span = cell.getSpan();
					// Unless the field repeats labels with fewer than two items, the item rows are
					// taken off the span. For example, a span of 5 with itemCount 2 leaves 3.
					if (!keepSpan) {
						span -= itemCount;
					}
					int row = firstRow + i;
					// The subtotal line sits at row plus the full span. It is drawn only when both
					// that row's level column and its last column are empty. styleIds is built
					// once, on first need.
					if (hasSubtotal) {
						CellAttribute attr = sheet.getCellAttribute(row + cell.getSpan(), column);
						if (attr == null || attr.getCellValue() == null) {
							CellAttribute endAttr = sheet.getCellAttribute(cell.getSpan() + row, endColumn);
							if (endAttr == null || endAttr.getCellValue() == null) {
								if (styleIds == null) {
									styleIds = buildStyleIds(book, sheet, branch, mergeCells);
								}
								if (branch != -1 && !hasSubtotal) {
									drawLineBorders(sheet, row + cell.getSpan(), extent, endColumn, lineType, branch,
											mergeCells, mergedRanges, styleIds);
								} else {
									drawLineBorders(sheet, row + cell.getSpan(), column, endColumn, lineType - level,
											branch, mergeCells, mergedRanges, styleIds);
								}
							}
						}
					}
					if (isDataAxis) {
						if (band == 3) {
							applyRangeStyle(sheet, row, column, row + span - 1, column, lineFormats[15]);
						} else {
							int extraRows = last ? cell.getSpan() - 1 : span - 1;
							int lastLevelColumn = extent + lineType;
							if (sheet.getCellAttribute(row, lastLevelColumn) == null) {
								applyRangeStyle(sheet, row, column, row, lastLevelColumn - 1, lineFormats[band]);
								applyRangeStyle(sheet, row, lastLevelColumn, row, lastLevelColumn, lineFormats[band + 12]);
								applyRangeStyle(sheet, row + 1, column, row + extraRows, column, lineFormats[band + 3]);
							} else {
								applyCellStyle(sheet, row, column, lineFormats[band]);
								applyRangeStyle(sheet, row + 1, column, row + extraRows, column, lineFormats[band + 3]);
							}
						}
						// A cell on level 0 at this index starts a new group, so the left fill is
						// considered again.
						if (pivotCells[0][i] != null) {
							borderClosed = false;
						}
						if (!borderClosed) {
							int prevColumn = column - 1;
							int top;
							// find the nearest filled cell to the left
							for (top = prevColumn; top >= extent && top != extent; top--) {
								CellAttribute attr = sheet.getCellAttribute(row, top);
								if (attr != null && attr.getCellValue() != null) {
									break;
								}
							}
							if (top < prevColumn) {
								// Maps the column offset to a band the same way the level bands
								// do: offset 0 gives 0, odd gives 1, and other even offsets give
								// 2.
								int styleIndex = top - extent;
								int parity = styleIndex % 2;
								if (parity != 0) {
									styleIndex = 1;
								} else if (styleIndex != 0 && parity == 0) {
									styleIndex = 2;
								}
								CellAttribute next = sheet.getCellAttribute(row + 1, column);
								TextStyle tailStyle;
								int tailColumn;
								if (next != null && next.getCellValue() != null) {
									applyRangeStyle(sheet, row, top, row, prevColumn, lineFormats[styleIndex]);
									// The shared format is cloned so that dropping flags two and
									// three affects only the tail of this row.
									tailStyle = (TextStyle) lineFormats[styleIndex].clone();
									tailStyle.hasFlagThree = false;
									tailStyle.hasFlagTwo = false;
									tailStyle.flagThreeIndex = 0;
									tailStyle.flagTwoIndex = 0;
									tailStyle.flagThreeRatio = -1.0F;
									tailStyle.flagTwoRatio = -1.0F;
									tailColumn = extent + lineType + 1;
								} else {
									// Looks back past the data-field rows. For example, i 5 with 2
									// data fields reads level 0 at index 2.
									int fieldIndex = i - model.getDataFields().getCount() - 1;
									if (fieldIndex >= 0 && fieldIndex <= pivotCells[0].length) {
										CellValue value = (CellValue) pivotCells[0][fieldIndex];
										if (value == null || value.enabled) {
											applyRangeStyle(sheet, row, top, row, top, lineFormats[styleIndex + 6]);
											// The first cell uses the +6 format, and the cells
											// after it use the +9 format.
											styleIndex += 9;
											applyRangeStyle(sheet, row, top + 1, row, prevColumn, lineFormats[styleIndex]);
											tailColumn = extent + lineType + 1;
											tailStyle = lineFormats[styleIndex];
										} else {
											applyRangeStyle(sheet, row, top, row, prevColumn, lineFormats[styleIndex]);
											tailStyle = (TextStyle) lineFormats[styleIndex].clone();
											tailStyle.hasFlagThree = false;
											tailStyle.hasFlagTwo = false;
											tailStyle.flagThreeIndex = 0;
											tailStyle.flagTwoIndex = 0;
											tailStyle.flagThreeRatio = -1.0F;
											tailStyle.flagTwoRatio = -1.0F;
											tailColumn = extent + lineType + 1;
										}
									} else {
										applyRangeStyle(sheet, row, top, row, prevColumn, lineFormats[styleIndex]);
										tailStyle = (TextStyle) lineFormats[styleIndex].clone();
										tailStyle.hasFlagThree = false;
										tailStyle.hasFlagTwo = false;
										tailStyle.flagThreeIndex = 0;
										tailStyle.flagTwoIndex = 0;
										tailStyle.flagThreeRatio = -1.0F;
										tailStyle.flagTwoRatio = -1.0F;
										tailColumn = extent + lineType + 1;
									}
								}
								applyRangeStyle(sheet, row, tailColumn, row, endColumn, tailStyle);
							} else {
								borderClosed = true;
							}
						}
						i += span;
					} else if (drawSeparator && !separatorDone) {
						applyRangeStyle(sheet, row, column, row, extent + lineType, lineFormats[band]);
						int nextRow = row + 1;
						// The separator covers the rest of the span in the level column. It is
						// drawn only until a label cell of this level has been handled.
						if (--span > 0) {
							applyRangeStyle(sheet, nextRow, column, nextRow + span, column, lineFormats[band + 3]);
							i += span;
						} else {
							i++;
						}
					} else {
						if (!cell.isDataValue() && ((CellValue) cell).enabled) {
							int extraRows = last ? cell.getSpan() - 1 : span - 1;
							// Merged spans are recorded so the caller can merge them. The last
							// level is never merged.
							if (mergeCells && (level != lineType && extraRows > 0)) {
								int endRow = row + extraRows;
								applyRangeStyle(sheet, row, column, endRow, column, lineFormats[band]);
								i += extraRows;
								mergedRanges.addElement(new CellRange(row, column, endRow, column));
							} else if (level != lineType) {
								applyCellStyle(sheet, row, column, lineFormats[band]);
								int nextRow = row + 1;
								if (extraRows > 0) {
									i += extraRows;
									// When the whole span is extra rows, the lower fill stops one
									// row earlier. For example, row 10 with 3 extra rows equal to
									// the span fills rows 11 to 12.
									if (extraRows == span && extraRows != 1) {
										extraRows--;
									}
									int endRow = extraRows + nextRow - 1;
									applyRangeStyle(sheet, nextRow, column, endRow, column, lineFormats[band + 3]);
								} else {
									i++;
								}
							} else if (extraRows > 0) {
								applyRangeStyle(sheet, row, column, row + extraRows - 1, column, lineFormats[15]);
								i += extraRows;
							} else {
								applyCellStyle(sheet, row, column, lineFormats[15]);
								i++;
							}
						} else {
							if (mergeCells && lineType > 0) {
								int lastLevelColumn = extent + lineType;
								applyRangeStyle(sheet, row, column, row, lastLevelColumn, lineFormats[band + 6]);
								mergedRanges.addElement(new CellRange(row, column, row, lastLevelColumn));
								if (model.getDataFields().getCount() > 0) {
									applyRangeStyle(sheet, row, headRange.getStartColumnIndex() + extent, row, endColumn,
											lineFormats[band + 9]);
								}
							} else if (((CellValue) cell).enabled) {
								applyCellStyle(sheet, row, column, lineFormats[band + 6]);
								if (model.getDataFields().getCount() > 0) {
									applyRangeStyle(sheet, row, column + 1, row, endColumn, lineFormats[band + 9]);
								}
								// Band 2 reuses slot 12 instead of 14.
								applyCellStyle(sheet, row, extent + lineType, band == 2 ? lineFormats[12] : lineFormats[band + 12]);
								if (lineType > 1) {
									TextStyle style = new TextStyle();
									style.setSharedAttr(book, com.android.a.a.g.c);
									style.hasFlagFour = true;
									style.hasFlagOne = true;
									style.flagFourIndex = 0;
									style.flagOneIndex = 0;
									style.flagFourRatio = 0.25F;
									style.flagOneRatio = 0.25F;
									applyRangeStyle(sheet, row, nextColumn, row, extent + lineType - 1, style);
								}
							} else if (!headerStyle.hasDataField()) {
								applyCellStyle(sheet, row, column, lineFormats[band + 6]);
								// The style is registered with the workbook once per call and then
								// reused by its id.
								if (tableIndex == -1) {
									TextStyle style = new TextStyle();
									style.setSharedAttr(book, com.android.a.a.g.c);
									if (branch != 15 && branch != 13 && branch != -1) {
										if (branch == 14) {
											style.hasFlagOne = true;
											style.flagOneIndex = 0;
											style.flagFourRatio = 1.0F;
										}
									} else {
										style.hasFlagThree = true;
										style.hasFlagOne = true;
										style.hasFlagFour = true;
										style.flagThreeIndex = 0;
										style.flagOneIndex = 0;
										style.flagFourIndex = 0;
										style.flagOneRatio = 1.0F;
										style.flagOneRatio = 1.0F;
										style.flagFourRatio = 1.0F;
									}
									tableIndex = book.getLibSet().addStyle(style);
								}
								int lastLevelColumn = extent + lineType;
								applyRangeStyleById(sheet, row, column + 1, row, lastLevelColumn, tableIndex);
								if (model.getDataFields().getCount() > 0) {
									applyRangeStyle(sheet, row, lastLevelColumn + 1, row, endColumn, lineFormats[band + 9]);
								}
							} else {
								applyCellStyle(sheet, row, column, lineFormats[0]);
							}
							i++;
						}
						separatorDone = true;
					}
				}
			}
		}
		return mergeCells;
	}

	/**
	 * Returns true when the target must not be written. Checks run in this order: protection,
	 * locked cells, edit permission, then confirmation for existing content. Any non-zero answer
	 * to that prompt cancels. A null argument counts as not blocked.
	 */
	private boolean checkTargetBlocked(SheetView sheet, CellRange target, CellRange extent, int[][] extraCells) {
		if (sheet != null && target != null && extent != null) {
			// Locked-cell checks apply only while bit 0x1000 of the sheet flags is clear.
			boolean checkLocked = (sheet.getFlags() & 0x1000) == 0;
			if (sheet.isProtected() && checkLocked) {
				Prompt.show("w10441");
				return true;
			}
			int startRow = target.getStartRow();
			int startColumn = target.getStartColumn();
			// The extent end is an offset from the target start. A start at row 3 and column 2
			// with an end offset of row 4 and column 5 spans rows 3 to 7 and columns 2 to 7.
			int endRow = extent.getEndRow() + startRow;
			int endColumn = extent.getEndColumn() + startColumn;
			if (checkLocked && sheet.isRangeLocked(startRow, startColumn, endRow, endColumn, false)) {
				Prompt.show("w10441");
				return true;
			}
			String bookName = sheet.getWorkbook().getBookName();
			if (!RangeEditChecker.canEdit(bookName, sheet.getSheetIndex(), startRow, startColumn, endRow, endColumn)) {
				return true;
			}
			boolean hasContent = RangeInspector.hasContent(sheet, startRow, startColumn, endRow, endColumn);
			if (hasContent && Prompt.show("q50438") != 0) {
				return true;
			}
			if (extraCells != null) {
				// each extra cell covers two adjacent columns
				for (int index = extraCells.length - 1; index >= 0; index--) {
					// Entries 1 and 2 are row and column offsets from the target start.
					int row = extraCells[index][1] + startRow;
					int column = extraCells[index][2] + startColumn;
					if (checkLocked && sheet.isRangeLocked(row, column, row, column + 1, false)) {
						Prompt.show("w10441");
						return true;
					}
					int sheetIndex = sheet.getSheetIndex();
					int nextColumn = column + 1;
					if (!RangeEditChecker.canEdit(bookName, sheetIndex, row, column, row, nextColumn)) {
						return true;
					}
					// Once content has been confirmed, the prompt is not shown again.
					if (!hasContent) {
						hasContent = RangeInspector.hasContent(sheet, row, column, row, nextColumn);
						if (hasContent && Prompt.show("q50438") != 0) {
							return true;
						}
					}
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Delegates to apply with its final flag set to false.
	 */
	private boolean drawPivotRange(RowModel item, SheetView sheet, CellRange range, boolean isExpandOrDrop) {
		return apply(item, sheet, range, isExpandOrDrop, false);
	}
}
