/*
 * Records how an insert or delete of rows, columns or cells moves each sheet's table formats and
 * array-formula ranges, and applies or reverses that move as an undoable edit. The constructor
 * copies the selection and computes, per sheet, the old and shifted table formats and a six-item
 * summary of the array ranges, so undo and redo only apply stored results. changeAddress and the
 * getInsert*Lines counters share the isEmptyAddress flag: changeAddress clears it, a counter sets
 * it when a range passes the last index or lies inside deleted lines, and changeAddress then marks
 * the range with -1. setArray rewrites table formulas first and then saves formats and array
 * ranges; undo also lets the optional adjustor move formula positions back.
 */
package emo.ss.model.undo;

import app.doors.CellRange;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import emo.book.model.Workbook;
import emo.ss.formula.FormulaUtil;
import emo.ss.formula.token.Token;
import emo.ss.formula2.CellFormat;
import emo.ss.model.SheetRangeHelper;
import emo.ss.model.SheetRangeUtil;
import emo.ss.model.RangeShiftOperation;
import emo.style.IntArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 插入/删除行列或单元格时调整 tables、formulas 地址，支持撤销
 * 
 */
public class MultiSupportEdit extends PasteResult {

	private Workbook book;

	/**
	 * Sheet ids; slot i of oldTableArray, newTableArray and formulaArray belongs to sheetIds[i].
	 */
	private int[] sheetIds;

	/**
	 * When true, cells are shifted rather than whole lines, and isRow then picks a shift along
	 * rows or along columns.
	 */
	private boolean isCellOption;

	private boolean isInsert;

	private boolean isRow;

	/**
	 * The selected blocks being inserted or deleted; the line counters sum over all of them.
	 */
	private Vector selectVector;

	/**
	 * Passed unchanged to SheetRangeUtil.saveCells on every apply.
	 */
	private int params;

	/**
	 * May be null (the short constructor passes null); only undo calls it.
	 */
	private RangeShiftOperation adjustor;

	private int countSheet;

	/**
	 * Per sheet, the table formats as read at construction, or null when the sheet had none.
	 */
	private ArrayList[] oldTableArray;

	/**
	 * Per sheet, clones of the oldTableArray formats with their addresses shifted, kept in the
	 * same order.
	 */
	private ArrayList[] newTableArray;

	/**
	 * Per sheet, null or the six-item list built by changeArrayAddress: removed ranges, their
	 * positions, changed ranges in their old form, their positions, the row offset and the column
	 * offset.
	 */
	private ArrayList[] formulaArray;

	/**
	 * 0 for rows, 1 for columns, 2 for cells; picks the branch in changeAddress and the counter in
	 * getInsertLines.
	 */
	private int insertType;

	/**
	 * Scratch flag shared by changeAddress and the counters; it is meaningful only for the range
	 * currently being shifted.
	 */
	private boolean isEmptyAddress;

	public MultiSupportEdit(Workbook book, int[] sheetIds, Vector ranges, boolean co, boolean ii, boolean ir) {
		// Short form with params 1 and no adjustor.
		this(book, sheetIds, ranges, co, ii, ir, 1, null);
	}

	public MultiSupportEdit(Workbook book, int[] sheetIds, Vector selectVector, boolean isCellOption, boolean isInsert,
			boolean isRow, int params, RangeShiftOperation adjustor) {
		super();

		this.book = book;
		this.sheetIds = sheetIds;
		this.isCellOption = isCellOption;
		this.isInsert = isInsert;
		this.isRow = isRow;
		// Vector.clone is shallow: adding or removing entries in the caller's vector no longer
		// affects this edit, but the CellRange elements are shared.
		this.selectVector = (Vector) selectVector.clone();
		this.params = params;
		this.adjustor = adjustor;

		countSheet = sheetIds.length;

		this.oldTableArray = new ArrayList[countSheet];
		this.newTableArray = new ArrayList[countSheet];
		this.formulaArray = new ArrayList[countSheet];

		// For example, isCellOption false with isRow true gives 0.
		insertType = isCellOption ? 2 : isRow ? 0 : 1;

		// Every shift is computed here, once, from the state at construction; later undo and redo
		// apply these stored results without recounting.
		adaptTableArrayAddress();
	}

	/**
	 * 计算表格及数组公式地址.
	 */
	private void adaptTableArrayAddress() {
		String bookName = book.getBookName();

		for (int i = countSheet - 1; i >= 0; i--) {
			int sheetID = sheetIds[i];

			// 表格
			int[] index = (int[]) book.getDoorsUnit(sheetID, 210, 14);

			ArrayList array = null, newArray = null;
			// A null index list means the sheet has no table formats; both slots stay null, so
			// both apply steps skip the sheet.
			if (index == null) {
				oldTableArray[i] = null;
				newTableArray[i] = null;
			} else {
				array = new ArrayList(3);

				for (int k = 0; k < index.length; k++) {
					Object[] value = book.getDoorsRowObject(sheetID, index[k]);
					// Each stored row holds nine ints in this order: type, area start row and
					// column, area end row and column, reference start row and column, reference
					// end row and column.
					int[] obj = (int[]) value[0];
					CellFormat format = new CellFormat();
					format.setBookName(bookName);
					format.setSheetId(sheetID);

					format.setType(obj[0]);
					format.setStartRow(obj[1]);
					format.setStartColumn(obj[2]);
					format.setEndRow(obj[3]);
					format.setEndColumn(obj[4]);
					format.setRefStartRow(obj[5]);
					format.setRefStartColumn(obj[6]);
					format.setRefEndRow(obj[7]);
					format.setRefEndColumn(obj[8]);

					array.add(format);
				}
				oldTableArray[i] = array;
				// The shifted list is built from the same list, so old and new entries match by
				// position, and changeTableFormula relies on that.
				newArray = changeTableAddress(array);
				newTableArray[i] = newArray;
			}

			// 数组公式区域
			Object[] areas = book.getDoorsRowObject(sheetID, 213);

			if (areas != null && areas.length != 0) {
				ArrayList rangeArray = new ArrayList();

				// Only the first getRowCount(213) slots are read and null slots are dropped, so
				// the positions later recorded by changeArrayAddress count entries of this
				// null-free list.
				int areaCount = book.getDoorsSheet(sheetID).getRowCount(213);
				for (int c = 0; c < areaCount; c++) {
					CellRange area = (CellRange) areas[c];
					if (area != null) {
						rangeArray.add(area);
					}
				}

				formulaArray[i] = changeArrayAddress(rangeArray);
			} else {
				formulaArray[i] = null;
			}
		}
	}

	private void changeAddress(CellRange range) {
		int startRow = range.getStartRow(), startColumn = range.getStartColumn();
		int endRow = range.getEndRow(), endColumn = range.getEndColumn();

		// A range with a negative start row or column is left untouched, and isEmptyAddress keeps
		// its earlier value.
		if (startRow >= 0 && startColumn >= 0) {
			isEmptyAddress = false;

			switch (insertType) {
			// A range spanning rows 0 to 1048575, the bound the row counters test for overflow, is
			// not moved; otherwise, for example, inserting rows 2–4 above a range at rows 10–12
			// gives rows = 3 and the range becomes 13–15.
			case 0: // int row
				if (startRow == 0 && endRow == 1048575)
					return;
				int rows = getInsertLines(range, true);
				if (!isEmptyAddress) {
					range.setStartRow(startRow + rows);
					range.setEndRow(endRow + rows);
					return;
				}
				// When the range is deleted or pushed past the last row, both row ends become -1,
				// which changeArrayAddress reads as removal.
				range.setStartRow(-1);
				range.setEndRow(-1);
				break;
			case 1: // int col
				if (startColumn == 0 && endColumn == 16383)
					return;
				int columns = getInsertLines(range, true);
				if (!isEmptyAddress) {
					range.setStartColumn(startColumn + columns);
					range.setEndColumn(endColumn + columns);
					return;
				}
				// Here only the column ends are set to -1; the row ends keep their values.
				range.setStartColumn(-1);
				range.setEndColumn(-1);
				break;
			case 2: // int cell
				// For cell shifts the offset is counted first, and the full-span check applies
				// only once the range survives.
				int num = getInsertLines(range, true);
				if (!isEmptyAddress) {
					if (isRow) {
						if (startRow == 0 && endRow == 1048575)
							return;
						range.setStartRow(startRow + num);
						range.setEndRow(endRow + num);
					} else {
						if (startColumn == 0 && endColumn == 16383)
							return;
						range.setStartColumn(startColumn + num);
						range.setEndColumn(endColumn + num);
					}
					return;
				}
				// A removed range is marked through its rows even when cells shift along columns.
				range.setStartRow(-1);
				range.setEndRow(-1);
				break;
			}
		}
	}

	private ArrayList changeArrayAddress(ArrayList array) {
		ArrayList newArray = new ArrayList();

		ArrayList rangeArray = new ArrayList();
		IntArrayList emptyArray = new IntArrayList();
		ArrayList rangeNewArray = new ArrayList();
		IntArrayList updateArray = new IntArrayList();

		int rows = 0, columns = 0;

		// Each range is shifted on a clone, so the stored original stays available for undo.
		for (int c = 0, size = array.size(); c < size; c++) {
			CellRange range = (CellRange) array.get(c);
			CellRange newRange = (CellRange) range.clone();
			changeAddress(newRange);
			// A range counts as removed when its end row comes back as -1; ranges that come back
			// equal go into neither list.
			if (newRange.getEndRow() == -1) {
				rangeArray.add(range);
				emptyArray.add(c);
			} else if (!newRange.equals(range)) {
				rangeNewArray.add(range);
				updateArray.add(c);

				// One offset pair serves all changed ranges: rows and columns are set by the first
				// changed range whose start row moved, and while rows is still 0 each changed
				// range rewrites columns. For example, inserting two columns before ranges at
				// columns 3 and 8 leaves rows at 0 and columns at 2.
				int step = rows == 0 ? newRange.getStartRow() - range.getStartRow() : rows;
				if (rows == 0) {
					rows = step;
					columns = newRange.getStartColumn() - range.getStartColumn();
				}
			}
		}

		// This order of the six items is the layout that changeTableArray and
		// getAddRemoveArraysDep read by index.
		newArray.add(rangeArray.toArray(new CellRange[rangeArray.size()]));
		newArray.add(emptyArray.toArray());
		newArray.add(rangeNewArray.toArray(new CellRange[rangeNewArray.size()]));
		newArray.add(updateArray.toArray());
		newArray.add(rows);
		newArray.add(columns);

		return newArray;
	}

	private ArrayList changeTableAddress(ArrayList array) {
		ArrayList newArray = new ArrayList(array.size());
		for (int c = 0, size = array.size(); c < size; c++) {
			CellFormat format = (CellFormat) array.get(c);

			CellFormat newFormat = (CellFormat) format.clone();

			// Reference cells are shifted as one-cell ranges, so a reference cell inside deleted
			// lines gets -1 written into its row or column.
			int type = format.getType(), row = format.getRefStartRow(), col = format.getRefStartColumn();
			CellRange areaNew = new CellRange(row, col, row, col);
			changeAddress(areaNew);
			row = areaNew.getStartRow();
			col = areaNew.getStartColumn();
			newFormat.setRefStartRow(row);
			newFormat.setRefStartColumn(col);

			// Only type 2 has a second reference cell that must move too.
			if (type == 2) {
				row = format.getRefEndRow();
				col = format.getRefEndColumn();

				areaNew = new CellRange(row, col, row, col);
				changeAddress(areaNew);
				row = areaNew.getStartRow();
				col = areaNew.getStartColumn();
				newFormat.setRefEndRow(row);
				newFormat.setRefEndColumn(col);
			}

			int startRow = format.getStartRow(), startColumn = format.getStartColumn();
			int endRow = format.getEndRow(), endColumn = format.getEndColumn();

			// The area moves as one range, so both of its ends shift by the offset measured at its
			// start edge.
			areaNew = new CellRange(startRow, startColumn, endRow, endColumn);
			changeAddress(areaNew);

			newFormat.setStartRow(areaNew.getStartRow());
			newFormat.setStartColumn(areaNew.getStartColumn());
			newFormat.setEndRow(areaNew.getEndRow());
			newFormat.setEndColumn(areaNew.getEndColumn());

			newArray.add(newFormat);
		}
		return newArray;
	}

	/**
	 * 计算表格及formulas.
	 */
	private void changeTableArray(ArrayList[] oldArray, ArrayList[] formulaArray, int param, boolean isUndo) {
		String bookName = book.getBookName();

		for (int i = countSheet - 1; i >= 0; i--) {
			int sheetID = sheetIds[i];

			ArrayList array = oldArray[i];
			// Formats are saved keyed by the top-left cell of their area; the list passed in
			// decides whether the old or the shifted formats end up stored.
			if (array != null)
				SheetRangeUtil.saveCells(bookName, sheetID, listToHashMap(array), param);

			array = formulaArray[i];
			if (array != null) {
				CellRange[] removeRangeArray = (CellRange[]) array.get(0);
				int[] indexArray = (int[]) array.get(1);
				CellRange[] changeRangeArray = (CellRange[]) array.get(2);
				int[] changeIndexArray = (int[]) array.get(3);
				int rowsOffset = (Integer) array.get(4);
				int colsOffset = (Integer) array.get(5);

				// Undo runs the redo steps in reverse: it applies the changed ranges' old form
				// with false, shifts the updated positions by the negated offsets, then sets the
				// removed ranges back at their recorded positions.
				if (isUndo) {
					SheetRangeHelper.applyRangesByName(bookName, sheetID, changeRangeArray, false);
					SheetRangeHelper.shiftRangesByName(bookName, sheetID, changeIndexArray, -rowsOffset, -colsOffset);
					SheetRangeHelper.setRangesByName(bookName, sheetID, indexArray, removeRangeArray, false);
				} else {
					// Redo fetches the removed positions, shifts the updated positions by the
					// stored offsets, then applies the changed ranges with true.
					SheetRangeHelper.getRangesOf(bookName, sheetID, indexArray, false);
					SheetRangeHelper.shiftRangesByName(bookName, sheetID, changeIndexArray, rowsOffset, colsOffset);
					SheetRangeHelper.applyRangesByName(bookName, sheetID, changeRangeArray, true);
				}
			}
		}
	}

	/**
	 * 计算表格公式.
	 */
	private void changeTableFormula(ArrayList[] tableOld, ArrayList[] tableNew) {
		String bookName = book.getBookName();

		for (int i = countSheet - 1; i >= 0; i--) {
			int sheetID = sheetIds[i];

			ArrayList array = tableOld[i];
			// tableNew[i] is read without a null check; this holds because adaptTableArrayAddress
			// fills or nulls both slots together.
			if (array == null)
				continue;
			ArrayList array2 = tableNew[i];

			// tableOld supplies each area whose formulas are rewritten, and tableNew, matched by
			// index, supplies the reference used to build the tokens.
			for (int j = array.size() - 1; j >= 0; j--) {
				CellFormat format = (CellFormat) array2.get(j);

				Token[] tokens = FormulaUtil.buildRefTokens(format.getType(), format.getRefStartRow(),
						format.getRefStartColumn(), format.getRefEndRow(), format.getRefEndColumn());

				CellFormat oldFormat = (CellFormat) array.get(j);
				SheetRangeUtil.updateFormulaTokens(bookName, sheetID, oldFormat.getStartRow(), oldFormat.getStartColumn(),
						oldFormat.getEndRow(), oldFormat.getEndColumn(), tokens);
			}
		}
	}

	private int getInsertCellColumnLines(CellRange range, boolean isColumn) {
		// Same counting as getInsertColumnLines, except that a selection counts only when the
		// range's rows lie within the selection's rows.
		int rows = 0;
		int startColumn = isColumn ? range.getStartColumn() : range.getEndColumn();
		int count = selectVector.size();
		if (isInsert) {
			for (int i = 0; i < count; i++) {
				CellRange selectRange = (CellRange) selectVector.elementAt(i);

				if (startColumn >= selectRange.getStartColumn() && range.getStartRow() >= selectRange.getStartRow()
						&& range.getEndRow() <= selectRange.getEndRow()) {

					rows += selectRange.getEndColumn() - selectRange.getStartColumn() + 1;
				}
			}
			// A count that carries the start past column 16383 marks the range as pushed off the
			// sheet.
			if (startColumn + rows > 16383) {
				isEmptyAddress = true;
			}
		} else {
			if (isColumn) {
				for (int i = 0; i < count; i++) {
					CellRange selectRange = (CellRange) selectVector.elementAt(i);

					if (startColumn >= selectRange.getStartColumn() && range.getStartRow() >= selectRange.getStartRow()
							&& range.getEndRow() <= selectRange.getEndRow()) {

						// The range starts in or after this selection and ends within it, so the
						// whole range is deleted.
						if (range.getEndColumn() <= selectRange.getEndColumn()) {
							isEmptyAddress = true;
						} else {
							if (startColumn > selectRange.getEndColumn()) {
								rows += selectRange.getEndColumn() - selectRange.getStartColumn() + 1;
							} else {
								rows += startColumn - selectRange.getStartColumn();
							}
						}
					}
				}
			} else {
				for (int i = 0; i < count; i++) {
					CellRange selectRange = (CellRange) selectVector.elementAt(i);

					if (startColumn >= selectRange.getStartColumn() && range.getStartRow() >= selectRange.getStartRow()
							&& range.getEndRow() <= selectRange.getEndRow()) {
						if (startColumn > selectRange.getEndColumn()) {
							rows += selectRange.getEndColumn() - selectRange.getStartColumn() + 1;
						} else {
							rows += startColumn - selectRange.getStartColumn() + 1;
						}
					}
				}
			}
		}
		return rows;
	}

	private int getInsertCellRowLines(CellRange range, boolean isRow) {
		// Row version of getInsertCellColumnLines: a selection counts only when the range's
		// columns lie within the selection's columns.
		int cols = 0;
		int startRow = isRow ? range.getStartRow() : range.getEndRow();
		int count = selectVector.size();
		if (isInsert) {
			for (int i = 0; i < count; i++) {
				CellRange selectRange = (CellRange) selectVector.elementAt(i);

				if (startRow >= selectRange.getStartRow() && range.getStartColumn() >= selectRange.getStartColumn()
						&& range.getEndColumn() <= selectRange.getEndColumn()) {
					cols += selectRange.getEndRow() - selectRange.getStartRow() + 1;
				}
			}
			// A count that carries the start past row 1048575 marks the range as pushed off the
			// sheet.
			if (startRow + cols > 1048575) {
				isEmptyAddress = true;
			}
		} else {
			if (isRow) {
				for (int i = 0; i < count; i++) {
					CellRange selectRange = (CellRange) selectVector.elementAt(i);

					if (startRow >= selectRange.getStartRow() && range.getStartColumn() >= selectRange.getStartColumn()
							&& range.getEndColumn() <= selectRange.getEndColumn()) {
						if (range.getEndRow() <= selectRange.getEndRow()) {
							isEmptyAddress = true;
						} else {
							if (startRow > selectRange.getEndRow()) {
								cols += selectRange.getEndRow() - selectRange.getStartRow() + 1;
							} else {
								cols += startRow - selectRange.getStartRow();
							}
						}
					}
				}
			} else {
				for (int i = 0; i < count; i++) {
					CellRange selectRange = (CellRange) selectVector.elementAt(i);

					if (startRow >= selectRange.getStartRow() && range.getStartColumn() >= selectRange.getStartColumn()
							&& range.getEndColumn() <= selectRange.getEndColumn()) {
						if (startRow > selectRange.getEndRow()) {
							cols += selectRange.getEndRow() - selectRange.getStartRow() + 1;
						} else {
							cols += startRow - selectRange.getStartRow() + 1;
						}
					}
				}
			}
		}
		return cols;
	}

	private int getInsertColumnLines(CellRange range, boolean isColumn) {
		// Sums the width of every selection starting at or left of the measured column; for
		// example, inserting at columns 2–3 and 6 before column 9 gives 2 + 1 = 3.
		int rows = 0;
		int startColumn = isColumn ? range.getStartColumn() : range.getEndColumn();
		int count = selectVector.size();
		if (isInsert) {
			for (int i = 0; i < count; i++) {
				CellRange selectRange = (CellRange) selectVector.elementAt(i);
				if (startColumn >= selectRange.getStartColumn()) {
					rows += selectRange.getEndColumn() - selectRange.getStartColumn() + 1;
				}
			}
			if (startColumn + rows > 16383) {
				isEmptyAddress = true;
			}
		} else {
			if (isColumn) {
				for (int i = 0; i < count; i++) {
					CellRange selectRange = (CellRange) selectVector.elementAt(i);
					if (startColumn >= selectRange.getStartColumn()) {
						if (range.getEndColumn() <= selectRange.getEndColumn()) {
							isEmptyAddress = true;
						} else {
							if (startColumn > selectRange.getEndColumn()) {
								rows += selectRange.getEndColumn() - selectRange.getStartColumn() + 1;
							} else {
								// The range starts inside the deleted block but reaches past it,
								// so only the deleted columns before its start count; for example,
								// deleting 4–6 with a range starting at 5 counts 1.
								rows += startColumn - selectRange.getStartColumn();
							}
						}
					}
				}
			} else {
				for (int i = 0; i < count; i++) {
					CellRange selectRange = (CellRange) selectVector.elementAt(i);
					if (startColumn >= selectRange.getStartColumn()) {
						if (startColumn > selectRange.getEndColumn()) {
							rows += selectRange.getEndColumn() - selectRange.getStartColumn() + 1;
						} else {
							rows += startColumn - selectRange.getStartColumn() + 1;
						}
					}
				}
			}
		}
		return rows;
	}

	private int getInsertLines(CellRange range, boolean isColumn) {
		// The counters return positive counts and deletes negate them here. For example, deleting
		// rows 5–7 above a range at rows 10–12 counts 3, returns -3, and the range becomes 7–9.
		int columns = 0;
		switch (insertType) {
		case 0:
			columns = getInsertRowLines(range, isColumn);
			break;
		case 1:
			columns = getInsertColumnLines(range, isColumn);
			break;
		case 2:
			if (isRow)
				columns = getInsertCellRowLines(range, isColumn);
			else
				columns = getInsertCellColumnLines(range, isColumn);
		}

		if (!isInsert) {
			columns = -columns;
		}

		return columns;
	}

	private int getInsertRowLines(CellRange range, boolean isRow) {
		// Sums the height of every selection starting at or above the measured row.
		int cols = 0;
		int startRow = isRow ? range.getStartRow() : range.getEndRow();
		int count = selectVector.size();
		if (isInsert) {
			for (int i = 0; i < count; i++) {
				CellRange selectRange = (CellRange) selectVector.elementAt(i);
				if (startRow >= selectRange.getStartRow()) {
					cols += selectRange.getEndRow() - selectRange.getStartRow() + 1;
				}
			}
			if (startRow + cols > 1048575) {
				isEmptyAddress = true;
			}
		} else {
			if (isRow) {
				for (int i = 0; i < count; i++) {
					CellRange selectRange = (CellRange) selectVector.elementAt(i);
					if (startRow >= selectRange.getStartRow()) {
						// The range starts in or after this selection and ends within it, so the
						// whole range is deleted.
						if (range.getEndRow() <= selectRange.getEndRow()) {
							isEmptyAddress = true;
						} else {
							if (startRow > selectRange.getEndRow()) {
								cols += selectRange.getEndRow() - selectRange.getStartRow() + 1;
							} else {
								// The range starts inside the deleted block and reaches past it,
								// so only the deleted rows above its start count.
								cols += startRow - selectRange.getStartRow();
							}
						}
					}
				}
			} else {
				for (int i = 0; i < count; i++) {
					CellRange selectRange = (CellRange) selectVector.elementAt(i);
					if (startRow >= selectRange.getStartRow()) {
						if (startRow > selectRange.getEndRow()) {
							cols += selectRange.getEndRow() - selectRange.getStartRow() + 1;
						} else {
							cols += startRow - selectRange.getStartRow() + 1;
						}
					}
				}
			}
		}
		return cols;
	}

	/**
	 * 取出指定区域格式.
	 * 
	 * @param list
	 *            所有格式列表.
	 * @return 取出指定区域格式.
	 */
	private static HashMap listToHashMap(ArrayList list) {
		HashMap map = new HashMap(list.size());

		// Because the loop runs from the end, when two formats share a key the one earlier in the
		// list is put last and kept.
		for (int i = list.size() - 1; i >= 0; i--) {
			Object obj = list.get(i);
			CellFormat format = (CellFormat) obj;
			map.put(SheetRangeUtil.buildCellKey(format.getBookName(), format.getSheetId(), format.getStartRow(),
					format.getStartColumn()), obj);
		}

		return map;
	}

	private void setArray(boolean isUndo) {
		// Undo rewrites the formulas in the shifted areas with the old references and saves the
		// old formats; redo uses the shifted formats for both steps.
		if (isUndo) {
			// 1-计算表格公式.
			changeTableFormula(newTableArray, oldTableArray);

			// 2-计算表格及formulas.
			changeTableArray(oldTableArray, formulaArray, params, isUndo);
		} else {
			// 1-计算表格公式.
			changeTableFormula(newTableArray, newTableArray);

			// 2-计算表格及formulas.
			changeTableArray(newTableArray, formulaArray, params, isUndo);
		}
	}

	/**
	 * Same steps as setArray(false), but without super.redo and without the adjustor.
	 */
	public void changeTableAndArray() {
		// 1-计算表格公式.
		changeTableFormula(newTableArray, newTableArray);

		// 2-计算表格及formulas.
		changeTableArray(newTableArray, formulaArray, params, false);
	}

	/**
	 * 取得新加之依赖项.
	 */
	public Edit getAddRemoveArraysDep() {
		// Each sheet with array ranges adds two edits, both applied with false: one for the
		// removed ranges and one for the changed ranges in their old form.
		CompoundEdit compoundEdit = new CompoundEdit();

		String bookName = book.getBookName();
		// Shadows the field and holds the same value.
		int countSheet = sheetIds.length;
		for (int c = countSheet - 1; c >= 0; c--) {
			int sheetID = sheetIds[c];

			ArrayList array = formulaArray[c];

			if (array != null) {
				CellRange[] removeRangeArray = (CellRange[]) array.get(0);

				CellRange[] changeRangeArray = (CellRange[]) array.get(2);

				// choice: the dependency edit is the range edit that applyRangesByName makes for the array ranges.
				compoundEdit.addEdit(SheetRangeHelper.applyRangesByName(bookName, sheetID, removeRangeArray, false));

				compoundEdit.addEdit(SheetRangeHelper.applyRangesByName(bookName, sheetID, changeRangeArray, false));
			}
		}

		// 结束符.
		compoundEdit.end();

		// Null is returned instead of an empty compound edit.
		return compoundEdit.isEmpty() ? null : compoundEdit;
	}

	public boolean redo() {
		// The result of super.redo is not checked; the stored results are applied and true is
		// returned either way.
		super.redo();
		setArray(false);
		return true;
	}

	public boolean undo() {
		super.undo();
		setArray(true);

		// The adjustor runs last, after tables and array ranges are restored.
		if (adjustor != null)
			adjustor.adjustFormulaPositions(true);
		return true;
	}
}
