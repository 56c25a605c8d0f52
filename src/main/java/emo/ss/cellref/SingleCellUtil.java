/*
 * Tests whether a range, or a vector of ranges, covers exactly one cell.
 */
package emo.ss.cellref;

import app.doors.CellRange;

import java.util.Vector;

public class SingleCellUtil {
	/**
	 * 判断单元格是否为单个单元格，不能为一个区域
	 * @param range
	 * @return
	 */
	public static boolean isSingleCell(CellRange range) {
		if ( range.getEndRow() == range.getStartRow() && range.getEndColumn() == range.getStartColumn()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only for a non-null vector that holds exactly one range, and that range is a single
	 * cell.
	 */
	public static boolean isSingleCellRange(Vector ranges) {
		if(ranges==null) {
			return false;
		} else {
			int len = ranges.size();
			if (len > 1 || len == 0) {
				return false;
			} else {
				CellRange range = (CellRange) ranges.get(0);
				return isSingleCell(range);
			}
		}
	}
}
