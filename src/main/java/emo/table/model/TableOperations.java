/*
 * Static table-editing routines on a document's table model: they remove and insert rows, clear
 * and merge cells, shift cell ranges and spread a cell's paragraphs over spanned cells. Each
 * structural change edits the row and cell elements, the backing sheet and the document's offsets
 * together. When the document's undo flag is set, an undoable edit is fired before a change
 * (capturing the prior state) and often a matching one after. DocumentEvents from
 * createSpecialEvent2 are passed down to helpers so that they gather merge info. The second event
 * exists only when undo is on, so helpers must accept it as null.
 */
package emo.table.model;

import static emo.table.model.TableModelOps.*;
import static emo.table.model.TableModelUtils.*;
import static emo.table.model.TableStructureEditor.*;
import static emo.table.model.TableEditUtil.*;

import emo.book.model.SheetView;
import app.table.model.CellLayoutInfo;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import app.doors.CellRange;
import app.doors.Host;
import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextRangeElement;
import emo.style.BorderStyle;
import emo.style.TextStyle;
import emo.table.model.undo.ColumnWidthEdit;
import emo.table.model.undo.ContentEdit;
import emo.table.model.undo.OffsetEdit;
import emo.table.model.undo.SpanEdit;
import emo.table.model.undo.TableOpEdit;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import java.util.ArrayList;

public class TableOperations {
	/**
	 * Each unit is {row index, first child index, last child index} of one selected row, in row
	 * order. The rows are removed under the document's write lock, bracketed by two TableOpEdits
	 * tagged 0 and 1 so undo can rebuild the table.
	 */
	protected static void removeRows(Document2 document, TableModel table, int[][] units) {
		if (document.getUndoFlag()) {
			document.fireUndoableEditUpdate(new ColumnWidthEdit(table));
		}
		// When the selection covers every row, the whole table is updated at its start offset and
		// none of the row-level steps below run.
		if (isFullRowCoverage(table, units)) {
			TableModelOps.updateTableAt(table.getStartOffset(), document);
			return;
		}
		int deletedRow = units.length;
		long startOffset = table.getRow(units[0][0]).getStartOffset();
		long endOffset = table.getRow(units[deletedRow - 1][0]).getEndOffset();
		// If the first deleted row is not the table's first, the range starts one character
		// earlier. For example, a row at 120 in a table starting at 100 gives a start of 119; a
		// row at 100 keeps 100.
		startOffset = startOffset > table.getStartOffset() ? startOffset - 1 : startOffset;
		ListHandler handler = null;
		if (FUtilities.existHandler(5, document)) {
			handler = (ListHandler) document.getHandler(5);
		}
		long[] ranges = null;
		ArrayList<Integer> bnIndexs = null;
		// The list handler removes its entries with its own undo recording switched off and then
		// restored, so the list change reaches undo only through the addListUpdateEdit pair fired
		// before the write lock and after it.
		if (handler != null) {
			boolean listUndoFlag = handler.getListUndoFlag();
			handler.setListUndoFlag(false);
			handler.remove(startOffset, endOffset - startOffset);
			handler.setListUndoFlag(listUndoFlag);
			bnIndexs = handler.getRemoveIndex();
			// Pairs with updateUnlock in the finally block, so the handler is released even when a
			// table step throws.
			handler.updateLock();
			ranges = new long[1];
			ranges[0] = startOffset;
			BNUtility.addListUpdateEdit(document, handler, ranges, bnIndexs, true,
					true);
		}
		deleteCellRanges(document, table, units);
		try {
			document.writeLock();
			DocumentEvent insertDelEvent = createSpecialEvent2(document,
					startOffset, endOffset - startOffset, 2);
			DocumentEvent insertDelEvent2 = null;
			// The second event is built only for undo; with undo off, the helpers below receive
			// null for it.
			if (document.getUndoFlag()) {
				insertDelEvent2 = createSpecialEvent2(document, startOffset,
						endOffset - startOffset, 1);
				document.fireUndoableEditUpdate(new TableOpEdit(table,
						insertDelEvent2, 9, 0));
			}
			// The order matters. Neighbouring rows are refreshed while the deleted rows still
			// exist, then the rows go, then the rows below move up by the deleted count starting
			// at the first deleted index, and only then is the text between cells cut.
			refreshAdjacentRows(document, table, units, insertDelEvent, insertDelEvent2);
			deleteRows(document, table, units, insertDelEvent, insertDelEvent2);
			shiftRowsUp(document, table, units[0][0], deletedRow);
			cutCellsBetween(document, table, insertDelEvent,insertDelEvent2, true);
			if (document.getUndoFlag()) {
				document.fireUndoableEditUpdate(new TableOpEdit(table,
						insertDelEvent, 9, 1));
			}
			// After the structure changes, the layout, the width (see the note), the merge
			// attributes and the cell content are rebuilt from the new rows.
			TableUtils.refreshTable(table);
			TableUtils.fitTableWidth(table, table.getWidth()); // choice: fitTableWidth stores the width in the table attributes
			refreshMergeAttributes(document, table);
			clearCellContent(document, table, insertDelEvent);
		} finally {
			document.writeUnlock();

			if (handler != null) {
				handler.updateUnlock();
			}
		}
		// The list numbering is resequenced only after both locks are released, using the indexes
		// that the handler removed earlier.
		if (bnIndexs != null && handler != null) {
			BNUtility.addListUpdateEdit(document, handler, ranges, bnIndexs,
					false, true);
			handler.updateBNSequence(bnIndexs, false, ranges, true);
		}
	}

	/**
	 * Shifts the cells of each unit's child-index range. A positive leftShift adjusts each cell's
	 * width walking left to right; otherwise each cell goes through splitCellRange with
	 * rightShift.
	 */
	static void moveCells(Document2 document, TableModel table,
			int[][] units, float leftShift, float rightShift,
			DocumentEvent insertDelEvent, DocumentEvent insertDelEventTT) {
		int count = units.length;
		if (leftShift > 0) {
			for (int i = 0; i < count; ++i) {
				for (int j = units[i][1]; j <= units[i][2]; ++j) {
					ElementContainer cell = table.getCell(units[i][0], j);
					adjustCellWidth(document, table, cell, leftShift,
							insertDelEvent, insertDelEventTT);
				}
			}
		} else {
			// Walks from the last index down, so if a split alters child indexes, only positions
			// already visited move.
			for (int i = 0; i < count; ++i) {
				for (int j = units[i][2]; j >= units[i][1]; --j) {
					ElementContainer cell = table.getCell(units[i][0], j);
					splitCellRange(document, table, cell, leftShift,
							insertDelEvent, insertDelEventTT, rightShift);
				}
			}
		}
	}

	/**
	 * Inserts `rows` new rows directly below row units[0][0] and copies that row's per-column
	 * styles, attributes, layout and borders onto them. Only the cells in units[0]'s child range,
	 * plus the row's last cell, get fresh content. Cells outside that range in the source row are
	 * stretched down to cover the new rows. styles needs at least as many entries as the source
	 * row has children.
	 */
	static void insertRows(Document2 document, TableModel table, int[][] units,
			int rows, BorderStyle[] styles, DocumentEvent insertDelEvent,
			DocumentEvent insertDelEventTT) {
		RowElement operationRow = table.getRow(units[0][0]);
		// This is the source row's child count (used as the number of cells per new row), not a
		// column index.
		int leftColIndex = operationRow.getChildrenCount();
		int startCountLeft = units[0][1];
		int endCountRight = units[0][2];
		// One document offset is reserved per selected cell plus one for the row's last cell. For
		// example, units[0] = {3, 1, 2} with rows = 2 gives widthCount 2 and reserves (2 + 1) * 2
		// = 6 offsets at the end of row 3.
		int widthCount = endCountRight - startCountLeft + 1;
		long startOffset = operationRow.getEndOffset();
		int colCount = table.getColCount();
		int sheetIndex = table.getSheetID();
		SheetView sheetView = TableUtils.getSheetAt(document, sheetIndex);
		TextStyle[] textStyles = new TextStyle[colCount];
		AttributeSet2[] lineAttrs = new AttributeSet2[colCount];
		AttributeSet2[] pAttrs = new AttributeSet2[colCount];
		for (int i = 0; i < colCount; ++i) {
			textStyles[i] = TableUtils.getStyleCopy(sheetView, units[0][0], i);
			// Each copied style is marked as carrying an indent setting, set to no indent.
			textStyles[i].hasIndent = true;
			textStyles[i].indent = false;
			ComposeElement element = (ComposeElement) TableUtils.getCellValue(sheetView, units[0][0], i);
			// When the sheet cell has no value, the value of the owner of the cell at that grid
			// position is used instead, but only if that cell reports isEmpty.
			if (element == null) {
				ElementContainer cellMore = table.getCellForGrid(units[0][0], i);
				if (cellMore != null && cellMore.isEmpty()) {
					element = (ComposeElement) cellMore.getOwner().getValue();
				}
			}
			AttributeSet2[] attrs = getElementAttributes(document, table, element);
			lineAttrs[i] = attrs[0];
			pAttrs[i] = attrs[1];
		}
		CellLayoutInfo layout = operationRow.getLayout();
		float rowHeight = layout.getWidth();
		boolean isLocked = layout.isLocked();
		boolean isHidden = layout.isHidden();
		int top = layout.getTop();
		int bottom = layout.getBottom();
		int startInsertRow = units[0][0] + 1;
		int endInsertRow = startInsertRow + rows - 1;
		// Sheet rows are inserted before the table's own rows, and the table's end row is extended
		// by `rows`, with a SpanEdit recording the old and new end.
		Edit tempUndoEdit = TableModelOps.insertRows(document, sheetIndex,
				startInsertRow, rows);
		if (document.getUndoFlag()) {
			document.fireUndoableEditUpdate(tempUndoEdit);
		}
		int endRowIndex = table.getEndRow();
		int newEndRowIndex = table.getEndRow() + rows;
		table.setEndRow(newEndRowIndex);
		if (document.getUndoFlag()) {
			document.fireUndoableEditUpdate(new SpanEdit(table, endRowIndex,
					newEndRowIndex, 1));
			document.fireUndoableEditUpdate(new OffsetEdit(document,
					startOffset, (widthCount + 1) * rows, 0));
		}

		// Reserves the offsets that the compose elements below consume one at a time. Each insert
		// advances startOffset by one, giving widthCount + 1 per row, which matches the amount
		// reserved here.
		document.insertOffset(startOffset, (widthCount + 1) * rows, true);
		RowElement[] newElements = new RowElement[rows];
		// Empty TableRow objects are placed into the table first; their cells are built and
		// attached in the next loop.
		for (int i = startInsertRow; i <= endInsertRow; ++i) {
			newElements[i - startInsertRow] = new TableRow(table);
		}
		table.replace(document, startInsertRow, 0, newElements,
				insertDelEvent, insertDelEventTT);
		// Each new row gets one cell per child of the source row, with the same column span and
		// the new row index. A cell outside the selected range gets no content and is merged in
		// the sheet only if it spans several columns. A selected cell is always merged, even a
		// single-column one.
		for (int i = startInsertRow; i <= endInsertRow; ++i) {
			ElementContainer[] elements = new ElementContainer[leftColIndex];
			for (int j = 0; j < leftColIndex; ++j) {
				CellRange range = operationRow.getChild(j).getRange();
				int startCol = range.getStartColumn();
				int endCol = range.getEndColumn();
				CellRange newRange = new CellRange(i, startCol, i,
						endCol);
				ElementContainer cell = new TableCell(newElements[i
						- startInsertRow], newRange);
				elements[j] = cell;
				// The row's last cell always receives a compose element here. If it also lies in
				// the selected range, it receives a second one below, which the reserved count
				// allows for.
				if (j == leftColIndex - 1) {
					cell.setValue(insertComposeElementWithAttrs(
							TableUtils.getSheetRecord(sheetIndex, document),
							document, startOffset, lineAttrs[startCol],
							pAttrs[startCol]));
					++startOffset;
				}
				if (j >= startCountLeft && j <= endCountRight) {
					cell.setValue(insertComposeElementWithAttrs(
							TableUtils.getSheetRecord(sheetIndex, document),
							document, startOffset, lineAttrs[startCol],
							pAttrs[startCol]));
					++startOffset;
				} else {
					if (endCol > startCol) {
						mergeCellRange(document, sheetIndex, newRange);
					}
					continue;
				}
				mergeCellRange(document, sheetIndex, newRange);
			}
			newElements[i - startInsertRow].replace(document, 0, 0,
					elements, insertDelEvent, insertDelEventTT);
		}
		// Cells left of the selection in the source row grow down by `rows`. For example, rows
		// 3..3 become 3..5 when rows = 2. Each old range is cloned into a ContentEdit before it is
		// replaced.
		for (int j = 0; j < startCountLeft; ++j) {
			ElementContainer cell = operationRow.getChild(j).getOwner();
			CellRange range = cell.getRange();
			CellRange newRange = new CellRange(range.getStartRow(),
					range.getStartColumn(), range.getEndRow() + rows,
					range.getEndColumn());
			if (document.getUndoFlag()) {
				document.fireUndoableEditUpdate(new ContentEdit(table, cell
						.getParent().getIndex(), cell.getIndex(), cell
						.getRange().clone(), 1));
			}
			cell.setRange(newRange);
			insertDelEvent.addMergeInfo(createCellEdit(table, cell,
					insertDelEventTT));
		}
		// The same stretch applies right of the selection, stopping before the row's last child,
		// which already got new cells.
		for (int j = endCountRight + 1; j < leftColIndex - 1; ++j) {
			ElementContainer cell = operationRow.getChild(j).getOwner();
			CellRange range = cell.getRange();
			CellRange newRange = new CellRange(range.getStartRow(),
					range.getStartColumn(), range.getEndRow() + rows,
					range.getEndColumn());
			if (document.getUndoFlag()) {
				document.fireUndoableEditUpdate(new ContentEdit(table, cell
						.getParent().getIndex(), cell.getIndex(), cell
						.getRange().clone(), 1));
			}
			cell.setRange(newRange);
			insertDelEvent.addMergeInfo(createCellEdit(table, cell,
					insertDelEventTT));
		}
		// New rows copy the source row's layout fields, the per-column text styles and the
		// borders, with borders indexed by child position.
		for (int i = startInsertRow; i <= endInsertRow; ++i) {
			RowElement current = table.getRow(i);
			CellLayoutInfo currentLayout = current.getLayout();
			currentLayout.setBottom(bottom);
			currentLayout.setTop(top);
			currentLayout.setHidden(isHidden);
			currentLayout.setLocked(isLocked);
			currentLayout.setWidth(rowHeight);
			for (int j = 0; j < colCount; ++j) {
				if (textStyles[j] != null) {
					setCellStyle(document, sheetIndex, i, j, textStyles[j]);
				}
			}
			for (int j = 0; j < leftColIndex; ++j) {
				ElementContainer cell = current.getChild(j);
				cell.getHandler().setBorder(styles[j]);
			}
		}
	}

	/**
	 * Splits empty cells around the selection in two places: on row units[0][0] for child indexes
	 * startCountLeft up to but excluding endCountRight, and on the row after the last unit. On
	 * that following row, the scan starts at the cell under the start column of the last unit's
	 * first cell and stops before that row's last child.
	 */
	protected static void clearRowCells(Document2 document, TableModel table, int[][] units,
			DocumentEvent insertDelEvent, DocumentEvent insertDelEventTT) {
		int startRowIndex = units[units.length - 1][0];
		int startCountLeft = units[0][1];
		int endCountRight = units[0][2];
		if (startCountLeft < endCountRight) {
			for (int i = startCountLeft; i < endCountRight; ++i) {
				ElementContainer cell = table.getCell(units[0][0], i);
				if (cell.isEmpty()) {
					splitCellAt(document, table, cell, units[0][0],
							insertDelEvent, insertDelEventTT);
				}
			}
		}
		if (startRowIndex + 1 <= table.getEndRow()) {
			ElementContainer cellAt = table.getCellForGrid(startRowIndex + 1, table.getCell(startRowIndex, units[units.length - 1][1])
					.getRange().getStartColumn());
			// If no cell covers that grid position in the next row, nothing there is split.
			if (cellAt == null)
				return;
			int leftColIndex = cellAt.getIndex();
			int endCountRight2 = table.getRow(startRowIndex + 1)
					.getChildrenCount() - 1;
			for (int i = leftColIndex; i < endCountRight2; ++i) {
				ElementContainer cell = table.getCell(startRowIndex + 1, i);
				if (cell.isEmpty()) {
					splitCellAt(document, table, cell, startRowIndex + 1,
							insertDelEvent, insertDelEventTT);
				}
			}
		}
	}

	/**
	 * Formulas are adjusted only when flag is true, isUnsupported() holds and the last unit's end
	 * index is not before the first unit's start. The rectangle passed runs from (units[0][0],
	 * units[0][1]) to (last row, last unit's end index).
	 */
	protected static void adjustFormulas(Document2 document, TableModel table,
			int[][] units, boolean flag) {
		if (flag) {
			int count = units.length;
			if (isUnsupported()) {
				if (units[count - 1][2] >= units[0][1]) {
					Edit tempUndoEdit = TableUtils
							.getWorkBook(document)
							.adjustFTFormula(
									TableUtils.getSheetAt(document,
											table.getSheetID()), units[0][0],
									units[0][1], units[count - 1][0],
									units[count - 1][2], true, false, false);
					if (document.getUndoFlag()) {
						document.fireUndoableEditUpdate(tempUndoEdit);
					}
				}
			}
		}
	}

	/**
	 * For each unit pair, the cells to the right of units1[i][2] in row units2[i][0] move left by
	 * as many columns as units2[i] spans. Pairs whose units1 indexes are negative are skipped.
	 */
	static void shiftCellRanges(Document2 document, TableModel table,
			int[][] units1, int[][] units2, float[] lengthsX) {
		int count = units1.length;
		for (int i = 0; i < count; ++i) {
			int row = units2[i][0];
			if (units1[i][1] < 0 || units1[i][2] < 0)
				continue;
			int rightIndex = units1[i][2] + 1;
			RowElement newR = table.getRow(row);
			int currentRange = units2[i][2] - units2[i][1] + 1;
			while (rightIndex < newR.getChildrenCount()) {
				ElementContainer cell = newR.getChild(rightIndex);
				CellRange range = cell.getRange();
				// lengthsX holds column boundaries, and the width is taken after the shift. For
				// example, with currentRange 2 and a cell spanning columns 5..6, the width is
				// lengthsX[5] - lengthsX[3] and the new columns are 3..4.
				if (lengthsX != null) {
					float xDis = lengthsX[range.c1() + 1 - currentRange]
							- lengthsX[range.c0() - currentRange];
					cell.getHandler().setWidth(xDis);
				}

				CellRange newRange = new CellRange(range.getStartRow(),
						range.getStartColumn() - currentRange,
						range.getEndRow(), range.getEndColumn()
								- currentRange);
				// The old range is cloned into the ContentEdit before setRange overwrites it.
				if (document.getUndoFlag()) {
					ContentEdit ct;
					document.fireUndoableEditUpdate(ct = new ContentEdit(
							table, cell.getParent().getIndex(), cell
									.getIndex(), cell.getRange().clone(),
							1));
				}
				cell.setRange(newRange);
				++rightIndex;
			}
		}
	}

	/**
	 * Splits empty cells on each unit row that was not marked removed (removeds[i][1]) and is not
	 * row 0. The scan starts at units[i][1] for the first unit and just past units[i][2] for the
	 * others, and runs to the row's end. It then does the same for spanning empty cells in the row
	 * below the last unit.
	 */
	static void refreshCells(Document2 document, TableModel table,
			int[][] units, boolean[][] removeds, DocumentEvent insertDelEvent,
			DocumentEvent insertDelEventTT) {
		int count = units.length;
		int startCountLeft = 0;
		for (int i = 0; i < count; ++i) {
			if (removeds[i][1]) {
				continue;
			}
			int startRow = units[i][0];
			if (startRow == 0) {
				continue;
			}
			startCountLeft = i == 0 ? units[i][1] : 1 + units[i][2];
			RowElement oldR = table.getRow(startRow);
			while (startCountLeft < oldR.getChildrenCount()) {
				ElementContainer cell = oldR.getChild(startCountLeft);
				if (cell != null && cell.isEmpty()) {
					splitCellAt(document, table, cell, startRow, insertDelEvent,
							insertDelEventTT);
				}
				++startCountLeft;
			}
		}
		int last = count - 1;
		startCountLeft = 0;
		if (units[last][0] < table.getChildrenCount() - 1) {
			int startRow = units[last][0];
			int startCountLeft2 = units[last][1];
			// A start index of -1 is treated as the row's first child.
			if (startCountLeft2 == -1) {
				startCountLeft2 = 0;
			}
			RowElement oldR = table.getRow(startRow);
			int startCol = oldR.getChild(startCountLeft2).getRange()
					.getStartColumn();
			RowElement newR = table.getRow(startRow + 1);
			int tIndex = findChildIndexAtColumn(newR, startCol);
			// If no child of the next row sits at that column, the scan starts from index 0.
			if (tIndex != -1) {
				startCountLeft = tIndex;
			}
			while (startCountLeft < newR.getChildrenCount()) {
				ElementContainer cell = newR.getChild(startCountLeft);
				if (cell != null && cell.isSpanning() && cell.isEmpty()) {
					splitCellAt(document, table, cell, startRow + 1, insertDelEvent,
							insertDelEventTT);
				}
				++startCountLeft;
			}
		}
	}

	/**
	 * Clears the text and sheet values of the selected cells, skipping positions listed in
	 * mergeUnits, missing or locked cells, and cells with an empty offset range.
	 */
	private static void removeCellContents(Document2 document, TableModel table,
			int[][] units, int[][][] mergeUnits, DocumentEvent insertDelEvent,
			DocumentEvent insertDelEventTT) {
		int count = units.length;
		SheetView sheetView = TableUtils.getSheetAt(document, table.getSheetID());
		// Rows and cells are walked backwards, so removing text at later offsets leaves the start
		// and end offsets of cells not yet visited unchanged.
		for (int i = count - 1; i >= 0; --i) {
			int rowIndex = units[i][0];
			RowElement row = table.getRow(rowIndex);
			int startCol = units[i][1];
			for (int j = units[i][2]; j >= startCol; --j) {
				if (row == null || TableEditUtil.containsPosition(mergeUnits, rowIndex, j))
					continue;
				ElementContainer cell = row.getChild(j);
				if (cell == null || cell.isLocked()) // choice: a read-only cell is a locked one (ElementContainer.isLocked)
					continue;
				long start = cell.getStartOffset();
				long end = cell.getEndOffset();
				if (end <= start)
					continue;
				boolean trackRevisions = document.isTrackRevisions();
				// Revision tracking is switched off for this cell's edit and switched back on
				// after its text is removed.
				if (trackRevisions) {
					document.setTrackRevisions(false);
				}
				CellAttrModel style = cell.getHandler();
				boolean styled = style.isFormatted(); // choice: the number-format flag: FloatTableEditor clears a target cell with setFormatted(false) then setHasValue(false), the same pair as here
				boolean bound = style.hasValue(); // choice: the sheet-value flag (FloatTableEditor sets it after putValue into the sheet); clearing it nulls the sheet value here
				CellRange range = cell.getRange();
				// The bounds are read once, before the flags and the sheet values change.
				int r0 = range.r0();
				int c0 = range.c0();
				int r1 = range.r1();
				int c1 = range.c1();
				if (styled) {
					style.setFormatted(false); // choice: the number-format flag: FloatTableEditor clears a target cell with setFormatted(false) then setHasValue(false), the same pair as here
				}
				if (bound) {
					style.setHasValue(false); // choice: the sheet-value flag (FloatTableEditor sets it after putValue into the sheet); clearing it nulls the sheet value here
					setCellContent(document, sheetView, range.r0(), range.c0(), null); // choice: the first-commit twin passage TableModelUtils.clearCellContents (358/362) calls setCellContent here; it sets the sheet cell's value with its undo edit
				}
				// reset every grid position covered by the cell
				for (int r = r0; r <= r1; ++r) {
					for (int c = c0; c <= c1; ++c) {
						setCellContent(document, sheetView, r, c, // choice: as above
								createCellValue(document, table, sheetView, r, c));
					}
				}
				// Merge info is recorded while the cell still holds its text, before the remove
				// below.
				insertDelEvent.addMergeInfo(createCellEdit(table, cell,
						insertDelEventTT));
				((WPDocument) document).remove(start, end - start); // choice: the first-commit twin passage TableModelUtils.clearCellContents (370) removes the cell's text with remove(start, length)
				if (trackRevisions) {
					document.setTrackRevisions(true);
				}
			}
		}
	}

	/**
	 * For each row of cells, the paragraphs of the first cell are split among `spans` cells. The
	 * loop stops entirely at the first source cell with no value, and skips null cells or cells
	 * with formatted content.
	 */
	static void distributeParagraphs(Document2 document, TableModel table, ElementContainer[][] cells, int spans) {
		int row = cells.length;
		if (spans == 1) {
			return;
		}
		for (int i = 0; i < row; ++i) {
			ElementContainer cell = cells[i][0];
			if (cell == null || cell.hasFormattedContent())
				continue;
			ComposeElement xml = (ComposeElement) cell.getValue();
			if (xml == null)
				break;
			// The source element is cloned into freshly reserved rows of the same sheet, so the
			// new elements below point at the copy.
			CellRange xRange = new CellRange();
			emo.simpletext.model.CodeClassifier.fillBlock(xml.getSheet(), xRange, xml.getRowCount(), // choice: first-commit twin ElementFactory.createElementWithSheet reserves a new element's rows with fillBlock(sheet, range, rows, columns), which points the range at them (its r0 is the clone's destination row here)
					xml.getColumnCount());
			ComposeElement subXML = xml.clone(xml.getSheet(), xml.r0(),
					xml.getSheet(), xRange.r0(), 1, false);
			int paragraphs = cell.getParagraphs().size();
			// A cell with zero or one paragraph is left as it is.
			if (paragraphs <= 1)
				continue;
			DoorsRecord host = TableUtils.getSheetRecord(
					table.getSheetID(), document);
			int startRow = subXML.getStartParaRow(document);
			int[] bWidth = new int[spans];
			for (int j = 0; j < spans; ++j) {
				bWidth[j] = 0;
			}
			// middle[j] is the number of paragraph rows given to cell j, and cells given zero are
			// skipped. Ranges are consecutive: with startRow 40 and middle {2, 1}, the cells get
			// rows 40 to 42 and 42 to 43.
			int[] middle = distributeEvenly(bWidth, paragraphs, spans);
			for (int j = 0; j < spans; ++j) {
				if (middle[j] == 0)
					continue;
				int attrs = document.getAttributeStyleManager()
						.createElementAttrs(-1, 268435468);
				// A target cell other than the source has its existing text offsets removed before
				// it gets its share.
				if (cells[i][j] != cell) {
					long start = cells[i][j].getStartOffset();
					long end = cells[i][j].getEndOffset();
					if (end > start) {
						if (document.getUndoFlag()) {
							document.fireUndoableEditUpdate(new OffsetEdit(
									document, start, end - start, 1));
						}
						document.removeOffset(start, end - start, true);
					}
				}
				ComposeElement element = new ComposeElement(host, startRow,
						startRow + middle[j], attrs, (short) 10000);
				startRow += middle[j];
				cells[i][j].setValue(element);
			}
		}
	}

	/**
	 * Re-links every row and cell to its parent and restores each cell's value and border. Rows
	 * below values.length read from values and lStyles through sheetView. Later rows read from
	 * fvalues and fLstyles through finalSheetView, shifted by that length: with 3 initial rows,
	 * row 4 reads fvalues[1].
	 */
	protected static void restoreRowData(Document2 document, TableModel table,
			Object[][] values, Object[][] fvalues, BorderStyle[][] lStyles,
			BorderStyle[][] fLstyles, int[][] startIndexs,
			int[][] finalIndexs, SheetView sheetView,
			SheetView finalSheetView) {
		SheetView workSheet = TableUtils.getSheetAt(document,
				table.getSheetID());
		int size = table.getChildrenCount();
		int initialL = values.length;
		for (int i = 0; i < size; ++i) {
			RowElement newRow = table.getRow(i);
			int sizeRow = newRow.getChildrenCount();
			newRow.setParent(table);
			for (int j = 0; j < sizeRow; ++j) {
				ElementContainer newRow2 = newRow.getChild(j);
				newRow2.setParent(newRow);
				Object object = i >= initialL ? fvalues[i - initialL][j]
						: values[i][j];
				BorderStyle lStyle = i >= initialL ? fLstyles[i - initialL][j]
						: lStyles[i][j];
				((TableCell) newRow2).setValue(cloneAttribute(workSheet,
						i >= initialL ? finalSheetView : sheetView, object));
				// The cloned value is then replaced by the working sheet's value at the cell's
				// top-left position.
				newRow2.setValue(TableUtils.getCellValue(workSheet, newRow2
						.getRange().r0(), newRow2.getRange().c0()));
				newRow2.getHandler().setBorder(lStyle);
			}
		}
	}

	/**
	 * Merges cells using one event spanning the whole table. When several merge areas are given,
	 * only the first area's contents are cleared. Otherwise contents outside the detected blocks
	 * are removed, and the grouped block runs are processed from the last to the first.
	 */
	protected static void mergeCells(Document2 document, TableModel table, int[][][] mergeArea) {
		long start = table.getStartOffset();
		long length = table.getEndOffset() - start;
		DocumentEvent insertDelEvent = createSpecialEvent2(document, start,
				length, 4);
		DocumentEvent insertDelEventTT = null;
		if (document.getUndoFlag()) {
			insertDelEventTT = createSpecialEvent2(document, start, length, 2);
			document.fireUndoableEditUpdate(new TableOpEdit(table,
					insertDelEventTT, 6, 0));
		}
		int[][] merge = mergeArea[0];
		if (mergeArea.length > 1) {
			clearCellContents(document, table, merge, insertDelEvent, insertDelEventTT);
		} else {
			int[][][] processed = locateCellBlocks(table, merge); // choice: splitRunsByCell is joined to this block finder at TableModelOps.processBlock (the same [row, c1, c2] runs); null means no block, as tested below
			removeCellContents(document, table, merge, processed,
					insertDelEvent, insertDelEventTT);
			if (processed != null) {
				int[][][] runs = mergeAdjacentGroups(processed);
				for (int i = runs.length - 1; i >= 0; --i) {
					processBlock(document, table, runs[i], insertDelEvent,
							insertDelEventTT);
				}
			}
		}
		// If the event gathered no elements, the operation only clears contents, and no closing
		// TableOpEdit is fired.
		if (insertDelEvent.getElements() != null) {
			TableUtils.refreshTable(table);
			refreshMergeAttributes(document, table);
			if (document.getUndoFlag()) {
				document.fireUndoableEditUpdate(new TableOpEdit(table,
						insertDelEvent, 6, 1));
			}
			removeSelectedRange(table);
		} else {
			clearContents(table);
		}
	}

	/**
	 * Appends the paragraphs of the element's paragraph rows, from start up to but excluding end.
	 * A row whose attributes resolve to an FTModel in the aux sheet contributes that model's
	 * compose elements instead. Otherwise the row's paragraph is added, followed by each non-null
	 * leaf at columns 1 to the row's child count.
	 */
	private static void collectParagraphs(Document2 document,
			ArrayList<Paragraph> list, ComposeElement element) {
		DoorsRecord host = element.getSheet();
		int startRow = element.getStartParaRow(null);
		int endRow = element.getEndParaRow(null);
		while (startRow < endRow) {
			Paragraph impl = (TextRangeElement) AuxSheetUtil.getElementAt(host,
					startRow, 0);
			short[] otherAttrs = impl.getOtherAttr();
			int index = PackedTable.lookup(otherAttrs, 16048);
			FTModel model = (FTModel) document.getAuxSheet().getRaw(89,
					index);
			if (model != null) {
				collectComposeElements(model, document, list);
			} else {
				list.add(impl);
				int count = AuxSheetUtil.getChildCount(host, startRow);
				for (int i = 0; i < count; ++i) {
					Paragraph leaf = (Paragraph) AuxSheetUtil.getElementAt(host,
							startRow, i + 1);
					if (leaf != null)
						list.add(leaf);
				}
			}
			startRow++;
		}
	}

	/**
	 * Finds the table holding the offset ranges and does nothing if there is none. Otherwise it
	 * turns the offsets into a row range and moves that range's cells.
	 */
	public static void updateRowsAt(Document2 document, long[] ranges, boolean flag, boolean true1) {
		TableModel table = TableUtils.findTableForRange(document, ranges);
		if (table == null) {
			return;
		}
		moveRowCells(document, table, getRowRangeOfOffsets(table, document, ranges, flag,
				true1), flag);
	}
}
