/*
 * Records a cell-range insertion or deletion so that it can be undone and redone. The constructor
 * snapshots the pasted range and the original range into cell arrays through copyCells, which also
 * writes the shared bounds fields. Redo and undo then call applyRange with the two snapshots in
 * opposite order. Whichever snapshot is null decides between deleting and inserting, and undo also
 * pastes the original cells back after inserting. clear drops the sheet and empties both
 * snapshots, except for constant cells.
 */
package emo.table.model.undo;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.commonkit.CellCache;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.doors.undo.PasteResult;

import java.lang.reflect.Array;

/**
 * 表格单元格区域插入删除的undo、redo操作
 */
public class CellRangeEdit extends PasteResult {

	private SheetView sheet; // 表格

	private CellAttribute[][] oldCells; // 原单元格数据

	private CellAttribute[][] newCells; // 新单元格数据

	/**
	 * Written by copyCells; because the original range is copied second, these bounds describe
	 * orgRange when one is given and pasteRange otherwise.
	 */
	private int startRow; // 源区域起始位置

	private int startCol; // 源区域起始位置

	private int endRow; // 源区域结束位置

	private int endCol; // 源区域结束位置

	private int firstRow; // 复制起始位置，整列时为-1

	private int firstCol; // 复制起始位置，整行时为-1

	/**
	 * Passed to applyRange as isInsert: for partial ranges, true shifts cells up or down and false
	 * shifts them left or right.
	 */
	private boolean keepContent;

	private int pasteFlag; // 粘贴标志

	public CellRangeEdit(SheetView sheet, CellRange pasteRange, CellRange orgRange, boolean keepContent, int pasteFlag) {
		super();
		this.sheet = sheet;
		// The order matters: copyCells overwrites the bounds fields, so copying orgRange last
		// leaves them describing the original range.
		newCells = copyCells(pasteRange);
		oldCells = copyCells(orgRange);
		// copyCells returns null for a range with no used cells. An empty array keeps "range given
		// but empty" apart from "no range", because applyRange reads a null snapshot as the signal
		// to delete or insert.
		if (pasteRange != null && newCells == null)
			newCells = (CellAttribute[][]) Array.newInstance(CellAttribute.class, 0, 0);
		if (orgRange != null && oldCells == null)
			oldCells = (CellAttribute[][]) Array.newInstance(CellAttribute.class, 0, 0);
		this.keepContent = keepContent;
		this.pasteFlag = pasteFlag;
	}

	/**
	 * 清空单元格数据
	 * 
	 * @param cells
	 *            单元格
	 */
	private void clearCells(CellAttribute[][] cells) {
		if (cells == null) {
			return;
		}
        int r = cells.length, c;
		for (int i = 0; i < r; i++) {
            c = cells[i].length;
			for (int j = 0; j < c; j++) {
				// Constant cells are kept; every other entry is nulled so the snapshot stops
				// holding its cells.
				if (!CellCache.isConstantCell(cells[i][j])) {
					cells[i][j] = null;
				}
			}
		}
	}

	/**
	 * 将单元格数据粘贴到指定区域
	 * 
	 * @param cells
	 *            单元格数据
	 * @param orgCells
	 *            为空时不粘贴
	 * @param flag
	 *            粘贴标志
	 */
	private void pasteCells(CellAttribute[][] cells, CellAttribute[][] orgCells, int flag) {
		if (cells == null || orgCells == null) {
			return;
		}
		// loop over all the cells pasting them into the sheet
		int rows = (cells != null) ? cells.length : 0;
		if (rows == 0) {
			return;
		}
		// cells[0].length is used for every row, so the snapshot must be rectangular, as copyCells
		// builds it.
		int cols = (cells != null) ? cells[0].length : 0;
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				if (cells[row][col] != null) {
					int r = firstRow + row;
					int c = firstCol + col;
					// Each cell is cloned again, so the snapshot itself is not handed to the sheet
					// and can be pasted again on a later undo.
					sheet.setCellAttribute(r, c, (CellAttribute) cells[row][col].clone(sheet.getRecord(), -1, sheet.getRecord(), -1, 0, false), flag);
				} else {
					// Empty source cells clear the target, but setCellAttribute is skipped when the target
					// is already empty.
					if (sheet.getCell(firstRow + row, firstCol + col) == null) {
						continue;
					}
					sheet.setCellAttribute(firstRow + row, firstCol + col, null, flag);
				}
			}
		}
	}

	/**
	 * 将区域数据插入或删除
	 * 
	 * @param cells
	 *            单元格
	 * @param isInsert
	 *            区域内单元格的移动方式
	 * @param shiftType
	 * @param isSetAlignment
	 */
	private void applyRange(CellAttribute[][] cells, CellAttribute[][] orgCells, boolean isInsert, int shiftType, boolean isSetAlignment) {
		// Example: startRow 3 and endRow 5 give rows = 3.
		int rows = endRow - startRow + 1; // 行数
		int cols = endCol - startCol + 1; // 列数

		// A null orgCells means the state being restored has no range here, so the range is
		// removed. A span of 16384 columns is removed as whole rows, and a span of 1048576 rows as
		// whole columns. For example, rows 3..5 over columns 2..4 with isInsert true calls
		// deleteCellsShiftUp(3, 2, 3, 3).
		if (orgCells == null) { // 删除区域
			if (cols == 16384) {
				sheet.deleteRows(startRow, rows);
			} else {
				if (rows == 1048576) {
					sheet.deleteColumns(startCol, cols);
				} else if (isInsert) {
					sheet.deleteCellsShiftUp(startRow, startCol, rows, cols);
				} else {
					sheet.deleteCellsShiftLeft(startRow, startCol, rows, cols);
				}
			}
		} else if (cells == null) { // 插入区域
			if (cols == 16384) {
				sheet.insertRows(startRow, rows);
			} else {
				if (rows == 1048576) {
					sheet.insertColumns(startCol, cols);
				} else if (isInsert) {
					sheet.insertCellsShiftDown(startRow, startCol, rows, cols);
				} else {
					sheet.insertCellsShiftRight(startRow, startCol, rows, cols);
				}
			}
			// 恢复单元格内容
			if (isSetAlignment) {
				pasteCells(orgCells, orgCells, shiftType);
			}
		}
	}

	/**
	 * 复制区域内已使用的单元格
	 * 
	 * @param range
	 *            区域光标
	 * @return 单元格
	 */
	private CellAttribute[][] copyCells(CellRange range) {
		if (range == null) {
			return null;
		}
		int fromRow,
		toRow,
		fromCol,
		toCol,
		rows,
		cols,
		r,
		c;
		fromRow = range.getStartRow();
		toRow = range.getEndRow();
		fromCol = range.getStartColumn();
		toCol = range.getEndColumn();
		startRow = fromRow;
		endRow = toRow;
		startCol = fromCol;
		endCol = toCol;
		firstRow = fromRow;
		firstCol = fromCol;
		// A span of exactly 1048576 rows sets firstRow to -1, and a span of 16384 columns does the
		// same for firstCol; the bounds fields keep the real start.
		if (toRow - fromRow + 1 == 1048576) {
			firstRow = -1;
		}
		if (toCol - fromCol + 1 == 16384) {
			firstCol = -1;
		}
		// A single cell is always copied as a 1x1 array, even when it is empty, so this path never
		// returns null.
		if (fromRow == toRow && fromCol == toCol) { // 单个单元格复制
			rows = 1;
			cols = 1;
		} else {
			// ending rows and columns
			int lastRow = Math.min(sheet.getRowCountInColumns(fromCol, toCol) - 1, toRow);
			if (fromRow > lastRow) {
				return null;
			}
			int lastCol = Math.min(sheet.getUsedColumnCount() - 1, toCol);
			if (fromCol > lastCol) {
				return null;
			}
			rows = lastRow - firstRow + 1;
			cols = lastCol - firstCol + 1;
		}
		// Empty sheet cells stay null in the array; each clone uses the sheet's own record as both
		// source and target.
		CellAttribute[][] cells = (CellAttribute[][]) Array.newInstance(CellAttribute.class, rows, cols);
		DoorsRecord DoorsRecord = sheet.getRecord();
		r=rows;
		c=cols;
		for (int row = 0; row < r; row++) {
			for (int col = 0; col < c; col++) {
				CellAttribute cell = sheet.getCell(firstRow + row, firstCol + col);
				if (cell != null) {
					cells[row][col] = (CellAttribute) cell.clone(DoorsRecord, -1, DoorsRecord, -1, 0, false);
				}
			}
		}
		return cells;
	}

	/**
	 * 释放表格引用并清空非常量单元格
	 */
	@Override
	public void clear() {
		super.clear();
		sheet = null;
		clearCells(oldCells);
		clearCells(newCells);
	}

	/**
	 * 重做
	 */
	@Override
	public boolean redo() {
		// The base class decides whether redo is allowed; when it refuses, the sheet is left
		// untouched.
		if (!super.redo()) {
			return false;
		}
		applyRange(newCells, oldCells, keepContent, pasteFlag, false);
		return true;
	}

	/**
	 * 撤销
	 */
	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		// Swapping the arguments makes undo the inverse of redo: the side that redo deleted is
		// inserted again and refilled from oldCells.
		applyRange(oldCells, newCells, keepContent, pasteFlag, true);
		return true;
	}
}
