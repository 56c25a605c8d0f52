/*
 * Keeps per-series bookkeeping in workbook record 600009, which is read and written by row and
 * column through getRaw and setValue. Entries sit in consecutive rows from row 1, and the first
 * null in column 1 ends them; clearEntries and shiftRange both walk that run. clearEntries wipes
 * one series id's data at fixed row offsets and then saves the workbook. shiftRange resizes the
 * stored boolean arrays with insertGap or removeGap after rows or columns are inserted or deleted.
 */
package emo.ss.doors;

import emo.book.model.Workbook;
import app.doors.DoorsRecord;

/**
 * 行列增删文件工具
 */
public class DoorsSheetUtil {

	/**
	 * 统计信息表第1列中从第1行起连续非空的行数
	 */
	private static int countRows(Workbook workbook) {
		DoorsRecord doorsSheet = workbook.getDoorsSheet(600009);
		Object o = doorsSheet.getRaw(1, 1);
		int v = 0;
		int row = 1;
		// The count stops at the first null, so a gap ends it early, and a null at row 1 gives 0.
		while (o != null) {
			v++;
			o = doorsSheet.getRaw(++row, 1);
		}
		return v;
	}

	/**
	 * 在主表中清除序列id所涉及到的数据，在行列增删表中清除序列id所涉及到的信息
	 */
	public static void clearEntries(Workbook workbook, int seriesId) {
		DoorsRecord doorsSheet = workbook.getDoorsSheet(600009);
		int rows = countRows(workbook);

		for (int i = 1; i <= rows; i++) {
			// Matching entries are marked -1, not removed, so the row count and the positions of
			// later entries stay the same.
			if ((Integer) doorsSheet.getRaw(i, 5) == seriesId) {
				doorsSheet.setValue(i, 5, -1);
			}
			// Each entry i owns a 256-row block starting at 3728, and seriesId - 1 picks the row
			// inside it. For example, i = 2 and seriesId = 3 give row 256 + 3728 + 2 = 3986, whose
			// columns 0 to 249 are cleared.
			for (int j = 0; j < 250; j++) {
				doorsSheet.setValue((i - 1) * 256 + 3728 + seriesId - 1, j, null);
			}
			// clear data info
			// 清除主表中序列id所涉及到的数据以及在行列增删表中序列id的信息
			doorsSheet.setValue(seriesId + 257, i, null);
			doorsSheet.setValue(seriesId + 513, i, null);
			doorsSheet.setValue(seriesId + 769, i, null);
			doorsSheet.setValue(seriesId + 1025, i, null);
			doorsSheet.setValue(seriesId + 1281, i, null);
			doorsSheet.setValue(seriesId + 1537, i, null);
			doorsSheet.setValue(seriesId + 1793, i, null);
			doorsSheet.setValue(seriesId + 2305, i, null);
			doorsSheet.setValue(seriesId + 2561, i, null);
			doorsSheet.setValue(seriesId + 2817, i, null);
			doorsSheet.setValue(seriesId + 3073, i, null);

		}
		// mustSave is called once, after every entry has been cleared.
		workbook.mustSave();
	}

	/**
	 * 表的行列数发生变化时调用该方法，用于维护行列增删表中数据，正对主表没有任何变化
	 *
	 * @param isRow        表示操作行还是是列
	 * @param isOperateRow 表示是插入还是删除
	 */
	public static void shiftRange(Workbook workbook, int type, int start, int count, boolean isRow, boolean isOperateRow) {
		DoorsRecord doorsSheet = workbook.getDoorsSheet(600009);
		int row = 0;
		// The loop increments before it tests, so row ends one past the last entry, the same as
		// countRows + 1.
		do {
			row++;
		} while (doorsSheet.getRaw(row, 1) != null);
		// A null at row 1 means there are no entries to adjust.
		if (row <= 1) {
			return;
		}
		for (int r = 1; r < row; r++) {
			// Only entries whose column 2 holds true are adjusted.
			if (!(Boolean) doorsSheet.getRaw(r, 2)) {
				continue;
			}
			int seriesNum = (Integer) doorsSheet.getRaw(r, 4);
			boolean contained = false;
			// Column 4 gives the number of series slots. Rows 2306 onward in column r are searched
			// for type, and the entry is skipped unless one matches.
			for (int i = 1; i <= seriesNum; i++) {
				Object o = doorsSheet.getRaw(i + 2305, r);
				if (o != null && (Integer) o == type) {
					contained = true;
					break;
				}
			}
			if (!contained) {
				continue;
			}
			// Row operations change the array at row type + 513 and its length at type + 769.
			// Column operations use type + 1025 and type + 1281. isOperateRow true inserts and
			// false removes.
			if (isRow) {
				if (isOperateRow) {
					boolean[] data = (boolean[]) doorsSheet.getRaw(type + 513, r);
					data = insertGap(start, count, data);
					int size = data.length;
					doorsSheet.setValue(type + 513, r, data);
					// The new length is written beside the array so the two stay equal.
					doorsSheet.setValue(type + 769, r, size);
				} else {
					boolean[] data = (boolean[]) doorsSheet.getRaw(type + 513, r);
					data = removeGap(start, count, data);
					int size = data.length;
					doorsSheet.setValue(type + 513, r, data);
					doorsSheet.setValue(type + 769, r, size);
				}
			} else {
				if (isOperateRow) {
					boolean[] data = (boolean[]) doorsSheet.getRaw(type + 1025, r);
					data = insertGap(start, count, data);
					int size = data.length;
					doorsSheet.setValue(type + 1025, r, data);
					doorsSheet.setValue(type + 1281, r, size);
				} else {
					boolean[] data = (boolean[]) doorsSheet.getRaw(type + 1025, r);
					data = removeGap(start, count, data);
					int size = data.length;
					doorsSheet.setValue(type + 1025, r, data);
					doorsSheet.setValue(type + 1281, r, size);
				}
			}
		}
	}

	/**
	 * 当向工作表中插入行列时，
	 * 在插入位置插入count个元素，其值取插入位置原有的值
	 *
	 * @param start     插入的位置
	 * @param count     插入的行列数量
	 * @param data      行或列数据
	 */
	private static boolean[] insertGap(int start, int count, boolean[] data) {
		int rows = data.length;
		// When start is at or past the end, nothing is inserted and a copy of the same length is
		// returned.
		if (start >= rows) {
			boolean[] tmp = new boolean[rows];
			System.arraycopy(data, 0, tmp, 0, rows);
			return tmp;
		}

		int operateCount = rows + count;
		boolean[] v = new boolean[operateCount];
		System.arraycopy(data, 0, v, 0, start);
		// The new slots repeat the flag at start. For example, [T,F,T] with start 1 and count 2
		// gives [T,F,F,F,T].
		boolean hidden = data[start];
		for (int i = start; i < start + count; i++) {
			v[i] = hidden;
		}

		// operateCount - start - count equals data.length - start, so the whole tail is copied
		// after the gap.
		System.arraycopy(data, start, v, start + count, operateCount - start - count);
		return v;
	}

	/**
	 * 当向工作表中删除行列时，
	 * 去掉从删除位置起的count个元素，返回新数组
	 *
	 * @param start         删除的起始位置
	 * @param count         删除的行列数量
	 * @param data          行或列数据
	 */
	private static boolean[] removeGap(int start, int count, boolean[] data) {
		int rows = data.length;
		if (start >= rows) {
			boolean[] v = new boolean[rows];
			System.arraycopy(data, 0, v, 0, rows);
			return v;
		}
		boolean[] v;
		// The tail survives only when the removed run ends inside the array. For example, length 5
		// with start 1 and count 2 gives length 3, holding elements 0, 3 and 4.
		if (rows > start + count) {
			int c = rows - count;
			v = new boolean[c];
			System.arraycopy(data, 0, v, 0, start);
			System.arraycopy(data, start + count, v, start, c - start);
		} else {
			// A run that reaches or passes the end cuts the array to start elements. For example,
			// length 3 with start 1 and count 5 leaves only element 0.
			v = new boolean[start];
			System.arraycopy(data, 0, v, 0, start);
		}
		return v;
	}
}
