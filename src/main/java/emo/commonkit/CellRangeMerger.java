/*
 * Merges a cell range into the given vector of selected ranges and returns that same vector. A
 * range that is already contained is ignored. An edge-adjacent range of equal height or width
 * fuses with its neighbour, and the union is merged again recursively. Anything else is appended.
 */
package emo.commonkit;

import app.doors.CellRange;

import java.util.Vector;

public class CellRangeMerger {

	/**
	 * 将单元格区域合并到已选择的区域序列中：若已有区域包含该区域，则序列不变；
	 * 若该区域与某个已有区域起始行相同且等高、左右相邻，或起始列相同且等宽、上下相邻，
	 * 则移除该已有区域，并用合并后的区域继续合并；否则将该区域加入序列。
	 * 
	 * @param selectCells 已选择的区域单元格序列
	 * @param range 要合并的区域
	 * @return 合并以后的序列
	 */
	public static Vector mergeRange(Vector selectCells, CellRange range) {
		int selectCellsLength = selectCells.size();
		CellRange earliest = new CellRange();
		for (int i = selectCellsLength - 1; i >= 0; i--) {
			CellRange selectCellRange = (CellRange) selectCells.elementAt(i);
			if(selectCellRange.contains(range)){//包含了
				 return selectCells;
			}
			int sr = selectCellRange.getStartRow();
			int sc = selectCellRange.getStartColumn();
			int er = selectCellRange.getEndRow();
			int ec = selectCellRange.getEndColumn();
			int sr2 = range.getStartRow();
			int sc2 = range.getStartColumn();
			int er2 = range.getEndRow();
			int ec2 = range.getEndColumn();
			// Example: existing rows 0–1, columns 0–2 and new rows 0–1, columns 3–4 share start
			// row and height; ec 2 equals sc2−1, so they become rows 0–1, columns 0–4.
			if (er2 - sr2 == er - sr && sr == sr2) {// 要合并的单元格区域与已选择的区域高度相等
				if (ec == sc2 - 1) {// 正好在它之后
					earliest.set(sr, sc, er, ec2);// 设置合并以后的新区域
				} else if (ec2 == sc - 1) {// 正好在它之前
					earliest.set(sr, sc2, er, ec);// 设置合并以后的新区域
				}
			} else if (sc == sc2 && ec2 - sc2 == ec - sc) {// 宽度相等
				if (er == sr2 - 1) {// 正好在它之后
					earliest.set(sr, sc, er2, ec);// 设置合并以后的新区域
				} else if (er2 == sr - 1) {// 正好在它之前
					earliest.set(sr2, sc, er, ec);// 设置合并以后的新区域
				}
			}
			if (earliest.getStartRow() != -1) {// 可以合并
				selectCells.remove(i);
				return mergeRange(selectCells, earliest);
			}
		}
		selectCells.addElement(range);
		return selectCells;
	}
}
