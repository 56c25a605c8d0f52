package emo.ss.beans.arrays;

import com.android.a.a.ae;

import emo.book.model.Sheet;
import emo.book.model.SheetEvent;
import emo.book.model.SheetListener;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import app.doors.CellRange;
import app.doors.Disposable;

import emo.ss.formula.ref.CellReference;
import emo.ss.model.FormulaDependency;
import emo.style.CellSpan;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class FormulaTracer implements Disposable, SheetListener {

	private CellRange cellRange;

	private com.android.a.a.ae boundsCache;

	private emo.ss.embed.SheetView sheet;

	private int viewId;

	private static int defaultWidth = 10;

	private static int defaultHeight = 5;

	public FormulaTracer(emo.ss.embed.SheetView vfield) {
		sheet = vfield;
		cellRange = new CellRange();
		boundsCache = new com.android.a.a.ae(0, 0, 0, 0);
		setViewId(vfield.getActiveSheet());
	}

	/**
	 * Returns the first range containing the cell, or null for a null or empty array.
	 */
	private CellRange findRange(CellRange[] icon, int length, int id) {
		if (icon == null || icon.length == 0) {
			return null;
		}

		for (int flags = 0; flags < icon.length; flags = flags + 1) {
			if (!(icon[flags].contains(length, id))) continue;

			return icon[flags];
		}

		return null;
	}

	// bounds of the cell, or of the whole merged region containing it
	private com.android.a.a.ae findCellBounds(emo.ss.embed.SheetView row, int column, int row1) {
		Vector<CellRange> outerScope = row.getActiveSheet().getMergedRanges();
		com.android.a.a.ae bounds = null;

		if (outerScope != null) {
			for (Iterator<CellRange> it = outerScope.iterator(); it.hasNext();) {
				CellRange currentRange = it.next();

				if (!(currentRange.contains(column, row1))) continue;

				bounds = row.getCellBounds(0, currentRange.getStartRow(), currentRange.getStartColumn(), false).union(
						row.getCellBounds(0, currentRange.getEndRow(), currentRange.getEndColumn(), false));
				break;
			}
		}

		// A cell outside every merged region, or a sheet with none, uses its own bounds.
		if (bounds == null) {
			bounds = row.getCellBounds(0, column, row1, false);
		}

		return bounds;
	}

	/**
	 * A cell inside a range is looked up by that range's top-left cell, so the flag is read from
	 * the cell holding the merged value.
	 */
	private boolean isTraceFlagged(Sheet dt, int f, int row, CellRange[] length) {
		CellRange range = findRange(length, f, row);
		if (range != null) {
			f = range.getStartRow();
			row = range.getStartColumn();
		}
		Object cellValue = dt.getCell(f, row);

		// True only for a ValueWrapper with flag bit 4096 set; other or empty cells give false.
		return cellValue instanceof ValueWrapper && ((ValueWrapper) cellValue).getFlag(4096);
	}

	/**
	 * Null or empty input clears the list; otherwise the matrix is replaced and one bounds
	 * rectangle is built per address, widened to the whole merged region when the address falls in
	 * one.
	 */
	public void setValidateAddress(int[][] instanceValue) {
		if (instanceValue == null || instanceValue.length == 0) {
			clearValidateAddress();
			return;
		}

		ArrayHolder holder = sheet.getValidateAddress();
		if (holder == null) {
			holder = new ArrayHolder();
		}
		holder.matrix = instanceValue;

		int count = instanceValue.length;

		if (count < 1) return;

		holder.items = new com.android.a.a.ae[count];
		Vector<CellRange> form = sheet.getActiveSheet().getMergedRanges();

		int column = 0;
		int column1 = 0;

		int viewSize = form != null ? form.size() : 0;

		for (int i = 0; i < count; i++) {
			boolean flag = true;

			for (int j = 0; j < viewSize; j++) {
				CellRange range = form.get(j);

				if (!range.contains(instanceValue[i][0], instanceValue[i][1])) continue;

				flag = false;
				column = range.getStartRow();
				column1 = range.getEndRow();
				int column2 = range.getStartColumn();
				int column3 = range.getEndColumn();

				holder.items[i] = findCellBounds(sheet, column, column2);
				// Width and height are set to the sums over the merged rows and columns.
				holder.items[i].c = sheet.getColumnsWidth(column2, column3);
				holder.items[i].d = sheet.getRowsHeight(column, column1);
				break;
			}

			if (flag) {
				holder.items[i] = findCellBounds(sheet, instanceValue[i][0],
						instanceValue[i][1]);
			}
		}

		sheet.setValidateAddress(holder);
	}

	public void clearValidateAddress() {
		ArrayHolder hintArray = sheet.getValidateAddress();

		if (hintArray == null) {
			return;
		}

		hintArray.matrix = new int[0][0];
		hintArray.items = new com.android.a.a.ae[0];
		sheet.setValidateAddress(hintArray);
	}

	public void addValidateAddress(int[] instance) {
		if (instance == null) {
			return;
		}
		ArrayHolder hint = sheet.getValidateAddress();

		if (hint == null) {
			hint = new ArrayHolder();
		}

		// An existing holder's matrix is read directly, so a holder made here must already carry a
		// matrix.
		int count = hint.matrix.length;

		if (count > 0) {
			int i = 0;
			int j = -1;
			int[][] xValues = null;
			com.android.a.a.ae[] items = null;

			for (i = 0; i < count; i++) {
				if ((hint.matrix[i][0] == instance[0]) && (hint.matrix[i][1] == instance[1])) {
					j = i;
					break;
				}
			}

			// A duplicate address leaves the list unchanged.
			if (j == -1) {
				xValues = new int[count + 1][2];

				System.arraycopy(hint.matrix, 0, xValues, 0, count);

				xValues[count] = instance;

				items = new com.android.a.a.ae[xValues.length];

				System.arraycopy(hint.items, 0, items, 0, count);
			} else {
				return;
			}

			Vector<CellRange> v = sheet.getActiveSheet().getMergedRanges();
			int vSize = 0;
			if (v != null) {
				vSize = v.size();
			}

			boolean isFound = false;

			for (i = 0; i < vSize; i++) {
				CellRange t = v.get(i);

				if (!(t.contains(instance[0], instance[1]))) continue;

				isFound = true;

				items[count] = new com.android.a.a.ae(sheet.getColumnsWidth(t.getStartColumn(), t.getEndColumn()),
						sheet.getRowsHeight(t.getStartRow(), t.getEndRow()));
				break;
			}

			if (!isFound) {
				items[count] = findCellBounds(sheet, instance[0], instance[1]);
			}

			hint.matrix = xValues;
			hint.items = items;

			sheet.setValidateAddress(hint);
		} else {
			int[][] xValues = new int[1][2];
			xValues[0] = instance;
			setValidateAddress(xValues);
		}
	}

	public void setViewId(Sheet view) {
		viewId = view.getSheetIndex();
	}

	@Override
	public void onModelChanged(SheetEvent p) {
		sheet.invalidate();
	}

	/**
	 * Removes the first entry matching the address and keeps the rest in order; no match leaves
	 * the list unchanged.
	 */
	public void removeValidateAddress(int i, int column) {
		ArrayHolder l = sheet.getValidateAddress();

		if (l == null || l.matrix == null || l.matrix.length < 1) {
			return;
		}

		int i1 = l.matrix.length;
		int[][] xValues = l.matrix;
		com.android.a.a.ae[] items = l.items;
		int index = -1;

		for (int n = 0; n < i1; n++) {
			if (xValues[n][0] == i && xValues[n][1] == column) {
				index = n;
				break;
			}
		}

		if (index != -1) {
			l.matrix = new int[i1 - 1][2];
			l.items = new com.android.a.a.ae[i1 - 1];

			System.arraycopy(xValues, 0, l.matrix, 0, index);
			System.arraycopy(items, 0, l.items, 0, index);

			System.arraycopy(xValues, index + 1, l.matrix, index, i1 - index - 1);
			System.arraycopy(items, index + 1, l.items, index, i1 - index - 1);

			sheet.setValidateAddress(l);
		}
	}

	public boolean isFlaggedAt(Sheet source, int row, int column) {
		CellRange[] ranges = null;

		return isTraceFlagged(source, row, column, ranges);
	}

	/**
	 * Removes trace entries for every cell in the inclusive area, ending a row's scan early once
	 * no traces remain.
	 */
	public boolean removeTracesInArea(int startRow, int startColumn, int endRow, int endColumn) {
		TraceCell[] cells = sheet.getFormulaTraceCell();
		int cellsCount0 = cells.length;
		if (cellsCount0 <= 0) return true;

		for (int row = startRow; row <= endRow; row++) {
			for (int col = startColumn; col <= endColumn; col++) {
				cells = removeCellTraces(cells, row, col);
				if (cells.length <= 0) break;
			}
		}

		sheet.setFormulaTrace(cells);
		return true;
	}

	public boolean removeCurrentTrace() {
		Workbook v = sheet.getModel();
		// The workbook flag is turned off for the removal and restored in finally, even on an
		// early return or exception.
		boolean fireEvents = v.getResetFlag();
		v.resetFlag(false);

		try {
			int row = sheet.getActiveRow();
			int column = sheet.getActiveColumn();
			TraceCell[] traces = sheet.getFormulaTraceCell();

			int index = indexOfTrace(row, column);
			if (index == -1) return false;

			int count = traces.length;
			TraceCell[] newTraces = new TraceCell[count - 1];
			System.arraycopy(traces, 0, newTraces, 0, index);
			System.arraycopy(traces, index + 1, newTraces, index, count - index - 1);

			sheet.setFormulaTrace(newTraces);

			if (sheet.isShowing()) v.getSheet().markChanged(1073741824L);
		} finally {
			v.resetFlag(fireEvents);
		}

		return true;
	}

	private TraceCell[] removeTraceAt(TraceCell[] traces, int index, int row, int column) {
		if ((traces[index].rowIndexes.length == 1) && (traces[index].ranges.length == 0)
				&& (traces[index].rowIndexes[0] == row) && (traces[index].colIndexes[0] == column)) {
			int length = traces.length;
			TraceCell[] array2 = new TraceCell[length - 1];
			System.arraycopy(traces, 0, array2, 0, index);
			System.arraycopy(traces, index + 1, array2, index, length - index - 1);
			traces = array2;
		} else {
			traces[index].removeEntry(row, column);
		}

		return traces;
	}

	private TraceCell[] removeCellTraces(TraceCell[] traces, int row, int column) {
		int length = traces.length;

		if (length == 0) {
			return traces;
		}

		for (int i = 0; i < length; i++) {
			for (int j = 0, rowsLength = traces[i].rowIndexes.length; j < rowsLength; j++) {
				if ((traces[i].rowIndexes[j] == row) && (traces[i].colIndexes[j] == column)
						&& (traces[i].selectedIndex != j)) {
					traces = removeTraceAt(traces, i, row, column);
					// When a whole trace is dropped the array shrinks, so i is moved back so the
					// trace shifted into slot i is not skipped.
					if (length > traces.length) {
						length = traces.length;
						i--;
					}
					break;
				}
			}
		}

		return traces;
	}

	private int indexOfTrace(int row, int column) {
		TraceCell[] traces = sheet.getFormulaTraceCell();

		for (int i = 0, traceCount = traces.length; i < traceCount; i++) {
			if (!traces[i].selected && traces[i].startRow == row && traces[i].startCol == column) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Drops unselected traces whose start cell is in the inclusive rectangle; the input array's
	 * removed slots are set to null.
	 */
	public boolean removeTracesInRange(int row, int column, int row1, int column1) {
		TraceCell[] cells = sheet.getFormulaTraceCell();
		int cellsCount0 = cells.length;

		if (cellsCount0 > 0) {
			int cellsCount1 = cellsCount0;
			for (int i = 0; i < cellsCount0; i++) {
				if (cells[i].selected) continue;

				if (cells[i].startRow >= row && cells[i].startRow <= row1 && cells[i].startCol >= column
						&& cells[i].startCol <= column1) {
					cells[i] = null;
					cellsCount1--;
				}
			}

			TraceCell[] traces = new TraceCell[cellsCount1];

			int offset = 0;

			for (int j = 0; j < cellsCount0; j++) {
				if (cells[j] == null) continue;

				traces[offset++] = cells[j];
			}

			sheet.setFormulaTrace(traces);
		}
		return true;
	}

	public boolean hasTraces() {
		TraceCell[] traces = sheet.getFormulaTraceCell();
		return (traces != null) && (traces.length > 0);
	}

	@Override
	public void dispose() {
		cellRange = null;
		boundsCache = null;
		sheet = null;
	}

	/**
	 * Traces the active cell one level further than its arrows reach now, once for each
	 * direction listed (0 precedents: the cells its formula refers to; 1 dependents: the formulas
	 * that refer to it), as a repeated Trace Precedents / Trace Dependents command does. Other
	 * values are skipped.
	 */
	public void trace(int[] depTypes) {
		if (depTypes == null) {
			return;
		}
		int row = sheet.getActiveRow();
		int column = sheet.getActiveColumn();

		for (int i = 0; i < depTypes.length; i++) {
			int direction = depTypes[i];
			if (direction != 0 && direction != 1) continue;

			int depth = collectTraceLevels(sheet.getFormulaTraceCell(), row, column, direction == 1).size();
			trace(direction, depth + 1);
		}
	}

	/**
	 * Redraws the arrows of the active cell in one direction (0 precedents, 1 dependents) to
	 * exactly level levels: the traces that direction drew from the cell before, at any depth,
	 * are dropped, then one trace is built per reached formula cell, level by level. Level 0 or
	 * less only removes them. Only references within the active sheet are traced. Precedent
	 * traces are unselected (editing their start cell drops them, see removeTracesInRange);
	 * dependent traces are selected.
	 */
	public void trace(int direction, int level) {
		if (direction != 0 && direction != 1) {
			return;
		}
		boolean dependents = direction == 1;
		int row = sheet.getActiveRow();
		int column = sheet.getActiveColumn();
		emo.book.model.SheetView model = sheet.getActiveSheet();
		TraceCell[] traces = sheet.getFormulaTraceCell();
		if (traces == null) {
			traces = new TraceCell[0];
		}

		Vector<TraceCell> drawn = new Vector<>();
		for (Vector<TraceCell> levelTraces : collectTraceLevels(traces, row, column, dependents)) {
			drawn.addAll(levelTraces);
		}
		Vector<TraceCell> kept = new Vector<>();
		for (int i = 0; i < traces.length; i++) {
			if (!drawn.contains(traces[i])) {
				kept.add(traces[i]);
			}
		}

		HashSet<Long> visited = new HashSet<>();
		Vector<int[]> frontier = new Vector<>();
		frontier.add(new int[] { row, column });
		visited.add(cellKey(row, column));

		for (int depth = 0; depth < level && !frontier.isEmpty(); depth++) {
			Vector<int[]> next = new Vector<>();

			for (int[] cell : frontier) {
				TraceCell trace = dependents ? traceDependents(model, cell[0], cell[1])
						: tracePrecedents(model, cell[0], cell[1]);
				if (trace == null) continue;

				// A cell reached again through another chain keeps one trace per direction.
				for (int k = kept.size() - 1; k >= 0; k--) {
					TraceCell old = kept.get(k);
					if (old.selected == dependents && old.startRow == trace.startRow && old.startCol == trace.startCol) {
						kept.remove(k);
					}
				}
				kept.add(trace);

				for (int j = 0; j < trace.rowIndexes.length; j++) {
					if (visited.add(cellKey(trace.rowIndexes[j], trace.colIndexes[j]))) {
						next.add(new int[] { trace.rowIndexes[j], trace.colIndexes[j] });
					}
				}
				// The formulas inside a referenced range are the next level's precedents too.
				for (int p = 0; p < trace.ranges.length; p++) {
					addFormulaCells(model, trace.ranges[p], visited, next);
				}
			}
			frontier = next;
		}

		sheet.setFormulaTrace(kept.toArray(new TraceCell[kept.size()]));
	}

	/**
	 * The traces of one direction drawn from the cell, level by level: level 0 starts at the
	 * cell, each further level starts at a cell or inside a range that the level before points
	 * to.
	 */
	private Vector<Vector<TraceCell>> collectTraceLevels(TraceCell[] traces, int row, int column, boolean dependents) {
		Vector<Vector<TraceCell>> levels = new Vector<>();
		if (traces == null) {
			return levels;
		}
		Vector<TraceCell> taken = new Vector<>();
		Vector<TraceCell> level = new Vector<>();

		for (int i = 0; i < traces.length; i++) {
			if (traces[i].selected == dependents && traces[i].startRow == row && traces[i].startCol == column) {
				level.add(traces[i]);
			}
		}

		while (!level.isEmpty()) {
			levels.add(level);
			taken.addAll(level);
			Vector<TraceCell> next = new Vector<>();

			for (int i = 0; i < traces.length; i++) {
				TraceCell trace = traces[i];
				if (trace.selected != dependents || taken.contains(trace) || next.contains(trace)) continue;

				for (TraceCell reached : level) {
					if (pointsTo(reached, trace.startRow, trace.startCol)) {
						next.add(trace);
						break;
					}
				}
			}
			level = next;
		}

		return levels;
	}

	/** Whether one of the trace's cells is the cell, or one of its ranges holds it. */
	private boolean pointsTo(TraceCell trace, int row, int column) {
		for (int i = 0; i < trace.rowIndexes.length; i++) {
			if (trace.rowIndexes[i] == row && trace.colIndexes[i] == column) {
				return true;
			}
		}
		for (int p = 0; p < trace.ranges.length; p++) {
			// a range is row, column, row count, column count
			if (trace.ranges[p].contains(row, column)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The precedent trace of a formula cell: one entry per cell its formula refers to on this
	 * sheet, and for a range reference its top-left cell plus the range. Null for a cell without a
	 * formula or without references on this sheet.
	 */
	private TraceCell tracePrecedents(emo.book.model.SheetView model, int row, int column) {
		Object value = model.getCellValue(row, column);
		// Type 3 is a plain value, not a formula (as FormulaDependency skips it).
		if (!(value instanceof ValueWrapper) || ((ValueWrapper) value).getFormulaType() == 3) {
			return null;
		}
		Workbook book = model.getWorkbook();
		String bookName = book.getBookName();
		int sheetId = model.getSheetId();
		Vector<Object> references = new Vector<>();
		FormulaDependency.collectFormulaTokens(book, model, row, column, (ValueWrapper) value, references);

		TraceCell trace = newTrace(model, row, column, false);
		for (Object reference : references) {
			if (reference instanceof CellReference) {
				CellReference cell = (CellReference) reference;
				if (cell.sheet == sheetId && bookName.equals(cell.bookName)) {
					addTraceEntry(trace, cell.row, cell.column);
				}
			} else if (reference instanceof CellSpan) {
				CellSpan span = (CellSpan) reference;
				// choice: collectCellSpans stores the first/last sheet id in startRow/sheetIndex,
				// the rows in endRow/startCol and the columns in endCol/spanType
				if (span.startRow == sheetId && span.sheetIndex == sheetId && bookName.equals(span.name)) {
					addTraceRange(trace, span.endRow, span.endCol, span.startCol, span.spanType);
				}
			}
		}

		return trace.rowIndexes.length > 0 ? trace : null;
	}

	/**
	 * The dependent trace of a cell: one entry per formula cell on this sheet that refers to the
	 * cell (or to its merged area), found by FormulaDependency.findReferences. Null when there is
	 * none.
	 */
	private TraceCell traceDependents(emo.book.model.SheetView model, int row, int column) {
		Workbook book = model.getWorkbook();
		String bookName = book.getBookName();
		int sheetId = model.getSheetId();
		CellRange area = model.getCellArea(row, column);
		Vector<CellReference> references = FormulaDependency.findReferences(bookName, sheetId, area.getStartRow(),
				area.getStartColumn(), area.getEndRow(), area.getEndColumn());

		TraceCell trace = newTrace(model, row, column, true);
		for (CellReference cell : references) {
			if (cell.sheet != sheetId || !bookName.equals(cell.bookName)) continue;
			if (cell.row == row && cell.column == column) continue;

			addTraceEntry(trace, cell.row, cell.column);
		}

		return trace.rowIndexes.length > 0 ? trace : null;
	}

	/** An empty trace starting at the cell and ending at the end of its merged area. */
	private TraceCell newTrace(emo.book.model.SheetView model, int row, int column, boolean dependents) {
		TraceCell trace = new TraceCell();
		CellRange area = model.getCellArea(row, column);
		trace.startRow = row;
		trace.startCol = column;
		trace.endRow = area.getEndRow();
		trace.endCol = area.getEndColumn();
		trace.selected = dependents;
		return trace;
	}

	/**
	 * Appends a cell to the trace once, with its row and column pixel offsets: the top and left
	 * of its bounds (the whole merged area when it is merged).
	 */
	private void addTraceEntry(TraceCell trace, int row, int column) {
		int count = trace.rowIndexes.length;
		for (int i = 0; i < count; i++) {
			if (trace.rowIndexes[i] == row && trace.colIndexes[i] == column) {
				return;
			}
		}
		com.android.a.a.ae bounds = findCellBounds(sheet, row, column);

		int[] rowIndexes = new int[count + 1];
		int[] colIndexes = new int[count + 1];
		int[] rowOffsets = new int[count + 1];
		int[] colOffsets = new int[count + 1];
		System.arraycopy(trace.rowIndexes, 0, rowIndexes, 0, count);
		System.arraycopy(trace.colIndexes, 0, colIndexes, 0, count);
		System.arraycopy(trace.rowOffsets, 0, rowOffsets, 0, count);
		System.arraycopy(trace.colOffsets, 0, colOffsets, 0, count);
		rowIndexes[count] = row;
		colIndexes[count] = column;
		rowOffsets[count] = bounds.b;
		colOffsets[count] = bounds.a;

		trace.rowIndexes = rowIndexes;
		trace.colIndexes = colIndexes;
		trace.rowOffsets = rowOffsets;
		trace.colOffsets = colOffsets;
	}

	/**
	 * Appends a referenced range: its top-left cell as an entry (removeEntry drops the range with
	 * it), the range as row, column, row count and column count, and its pixel bounds. A
	 * one-cell range is only an entry.
	 */
	private void addTraceRange(TraceCell trace, int startRow, int startColumn, int endRow, int endColumn) {
		addTraceEntry(trace, startRow, startColumn);
		if (startRow == endRow && startColumn == endColumn) {
			return;
		}
		int count = trace.ranges.length;
		for (int p = 0; p < count; p++) {
			com.android.a.a.ae range = trace.ranges[p];
			if (range.a == startRow && range.b == startColumn && range.c == endRow - startRow + 1
					&& range.d == endColumn - startColumn + 1) {
				return;
			}
		}

		com.android.a.a.ae[] ranges = new com.android.a.a.ae[count + 1];
		com.android.a.a.ae[] rangeBounds = new com.android.a.a.ae[count + 1];
		System.arraycopy(trace.ranges, 0, ranges, 0, count);
		System.arraycopy(trace.rangeBounds, 0, rangeBounds, 0, count);
		ranges[count] = new com.android.a.a.ae(startRow, startColumn, endRow - startRow + 1, endColumn - startColumn + 1);
		rangeBounds[count] = findCellBounds(sheet, startRow, startColumn).union(findCellBounds(sheet, endRow, endColumn));

		trace.ranges = ranges;
		trace.rangeBounds = rangeBounds;
	}

	/**
	 * Adds the formula cells inside a range (row, column, row count, column count) that were not
	 * reached yet; only the rows and columns the sheet holds are scanned.
	 */
	private void addFormulaCells(emo.book.model.SheetView model, com.android.a.a.ae range, HashSet<Long> visited,
			Vector<int[]> cells) {
		int endRow = Math.min(range.a + range.c - 1, model.getRowCount() - 1);
		for (int row = range.a; row <= endRow; row++) {
			int endColumn = Math.min(range.b + range.d - 1, model.getColumnCount(row) - 1);
			for (int column = range.b; column <= endColumn; column++) {
				Object value = model.getCellValue(row, column);
				if (value instanceof ValueWrapper && ((ValueWrapper) value).getFormulaType() != 3
						&& visited.add(cellKey(row, column))) {
					cells.add(new int[] { row, column });
				}
			}
		}
	}

	/** One key per cell: the row above the 14 column bits. */
	private static long cellKey(int row, int column) {
		return ((long) row << 14) | column;
	}

}
