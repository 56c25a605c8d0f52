/*
 * Static helpers that edit a table model and the spreadsheet sheet behind it. They split vertical
 * spans where a selection cuts them, merge or clear cell contents, group a selection into column
 * blocks, and delete rows, sheet rows and sheet columns. Most selections arrive as int[][] entries
 * of {row index, first child index, last child index}, and changes are collected into the caller's
 * before/after DocumentEvents through createCellEdit. Most undo records are fired through
 * fireUndoableEditUpdate only when getUndoFlag() is set, and always before the change they record.
 * The sheet-level methods instead return a CompoundEdit for the caller to fire.
 */
package emo.table.model;

import static emo.table.model.TableModelOps.*;
import static emo.table.model.TableStructureEditor.*;
import static emo.table.model.TableOperations.*;
import static emo.table.model.TableEditUtil.*;

import emo.book.model.SheetView;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableElement;
import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Document2;
import app.doors.CellRange;
import app.doors.Host;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.BorderStyle;
import emo.style.TextStyle;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import emo.system.link.paste.LinkOptions;
import emo.table.model.undo.CellRangeEdit;
import emo.table.model.undo.ContentEdit;
import emo.table.model.undo.OffsetEdit;
import emo.table.model.undo.TableOpEdit;
import emo.table.model.undo.TableStructureEdit;
import emo.table.model.undo.SpanEdit;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;

import java.util.ArrayList;

public class TableModelUtils extends TableOperations {
 
	/**
	 * Each ranges[k] is read as [0] first row, [1] last row, [4] last child index in the first row
	 * and [6] a column used to find the start in the row below. Empty cells on either face are
	 * covered parts of a span, and splitCellAt cuts them at the face row.
	 */
	static void splitSpansAtEdges(Document2 document, TableModel table, int[][] ranges, DocumentEvent before, DocumentEvent after) {
		int length = ranges.length;
		int startRow = table.getStartRow();
		int endRow = table.getEndRow();
 
		for (int k = 0; k < length; k++) {
			int rowIndex = ranges[k][0];
			int rowEnd = ranges[k][1];
			int colEnd = ranges[k][4];
 
			// Split spanned cells crossing the upper face of the range.
			if (rowIndex != startRow) {
				RowElement row = table.getRow(rowIndex);
				int childrenCount = row.getChildrenCount();
 
				// Only cells to the right of the range's last child are split at the upper face.
				for (int c = colEnd + 1; c < childrenCount; c++) {
					ElementContainer cell = row.getCellAt(c);
					if (cell.isEmpty()) {
						splitCellAt(document, table, cell, rowIndex, before, after);
					}
				}
			}
 
			// Split spanned cells crossing the underneath face of the range.
			if (rowEnd != endRow) {
				rowEnd += 1;
				RowElement row = table.getRow(rowEnd);
				int childrenCount = row.getChildrenCount();
				ElementContainer cell = row.getCellByColumn(ranges[k][6]);
 
				if (cell != null) {
					for (int c = cell.getIndex() + 1; c < childrenCount; c++) {
						ElementContainer cell2 = row.getCellAt(c);
						if (cell2.isEmpty()) {
							splitCellAt(document, table, cell2, rowEnd, before, after);
						}
					}
				} else if (ranges[k][6] < row.getCellAt(0).getRange().getStartColumn()) {
					for (int c = 0; c < childrenCount; c++) {
						ElementContainer cell2 = row.getCellAt(c);
						if (cell2.isEmpty()) {
							splitCellAt(document, table, cell2, rowEnd, before, after);
						}
					}
				}
			}
		}
 
	}
 
	/**
	 * Returns false as soon as a master cell in ranges[0]'s child span has a handler height above
	 * zero. It returns true otherwise, and also when the start index is past the end index.
	 */
	static boolean testUpperMostRow(TableModel table, int[][] ranges) {
		RowElement row = table.getRow(ranges[0][0]);
		int start = ranges[0][1];
		int end = ranges[0][2];
		for (; start <= end; start++) {
			ElementContainer cell = row.getCellAt(start);
			if (cell.isMasterCell() && cell.getHandler().getHeight() > 0) {
				return false;
			}
		}
		return true;
	}
 
	/**
	 * The end offset is exclusive, so the cell at end - 1 is compared. For example, {10, 15}
	 * compares the cells at 10 and 14, and {10, 10} compares offset 10 with itself. Any array that
	 * does not hold exactly two offsets gives false.
	 */
	static boolean isSingleSpan(Document2 document, TableModel table, long[] offsets) {
		if (offsets.length == 2) {
			long startOffset = offsets[0];
			long endOffset = offsets[1] > startOffset ? offsets[1] - 1 : startOffset;
			if (table.getCell(startOffset, document) == table.getCell(endOffset, document)) {
				return true;
			}
		}
		return false;
	}
 
	/**
	 * Builds one {row, start child, end child} entry per table row for the columns
	 * beginCol..endCol. The row's final child is kept out of the searched indexes 0..last.
	 */
	static int[][] getRowRanges(Document2 document, TableModel table, int beginCol, int endCol) {
		int rowCount = table.getRowCount();
		int[][] array = new int[rowCount][];
		for (int r = 0; r < rowCount; r++) {
			RowElement row = table.getRow(r);
			int childrenCount = row.getChildrenCount();
			int last = childrenCount - 2;
			int endColumn = row.getCellAt(last).getRange().getEndColumn();
			array[r] = new int[3];
			array[r][0] = r;
			// When the column is not found, the start becomes child 0 if beginCol lies left of the
			// row, and the final child otherwise.
			int startIndex = findChildIndexInRange(row, beginCol, 0, last);
			if (startIndex == -1) {
				array[r][1] = beginCol < row.getFirstColumn() ? 0 : childrenCount - 1;
			} else {
				array[r][1] = startIndex;
			}
			int[] tmp = array[r];
			// The pre-decrement turns childrenCount into the final child's index. For example, 5
			// children give last = 3 and a final index of 4. When the start is that final index,
			// the end is the final index too. Otherwise the end column is clamped to the row's
			// last searched column and looked up.
			if (startIndex != --childrenCount) {
				childrenCount = findChildIndexInRange(row, Math.min(endCol, endColumn), 0, last);
			}
			tmp[2] = childrenCount;
		}
		return array;
	}
 
	/**
	 * Single-row form of deleteSheetRows.
	 */
	protected static Edit deleteSheetRow(Document2 document, int sheetId, int row) {
		return deleteSheetRows(document, sheetId, row, 1);
	}
 
	/**
	 * Columns col..col+count-1 are recorded over rows 0 to 1048575. For example, col 3 with count
	 * 2 covers columns 3 and 4.
	 */
	protected static Edit insertColumns(Document2 document, int sheetId, int col, int count) {
		SheetView sheet = TableUtils.getSheetAt(document, sheetId);
 
		/*----- Adjust cell formulas related to target columns. -----*/
		CompoundEdit compound = new CompoundEdit();
		if (isUnsupported()) {
			compound.addEdit(TableUtils.getWorkBook(document)
					.adjustFTFormula(sheet, 0, col, 1048575, col + count - 1, false, true, false));
		}
 
		// The range edit is added before sheet.insertColumns runs. The inserted range is passed as
		// the second range, where deleteColumns passes the first.
		compound.addEdit(new CellRangeEdit(sheet, null, new CellRange(0, col, 1048575, col + count - 1), false, 1));
		sheet.insertColumns(col, count);
		compound.end();
 
		return compound;
	}
 
	protected static ElementContainer findSpanCell(Document2 document, TableModel table, long[] offsets) {
		return applyCellMove(document, table, mapOffsetsToRows(document, table, offsets), true, true); // twin: TableModelOps.cutCellsByOffsets merges the mapOffsetsToRows runs with applyCellMove(doc, table, runs, true, true)
	}
	
	/**
	 * This method removes no text itself. It records a kind-5 TableOpEdit and fires a
	 * changed-update event over the whole table, whose TableChangeEvent flag carries the request
	 * to listeners.
	 */
	public static void clearContents(TableModel table) {
		Document2 document = table.getDocument();
		// choice: the mark-modified step (findLastRowIndex(Document2)) that opens the same undo pattern elsewhere
		findLastRowIndex(document);
		long start = table.getStartOffset();
		long end = table.getEndOffset();
		if (document.getUndoFlag()) {
			document.fireUndoableEditUpdate(new TableOpEdit(table, 5));
		}
		WPDocument wpDoc = (WPDocument) document;
		DocumentEvent event = wpDoc.createSpecialEvent(document, start, end - start, 2097152, 0);
		// A table whose start and end offsets coincide still gets an event of length 1.
		if (event.getLength() < 1L) {
			event.setLength(1L);
		}
		event.setRange(new TableChangeEvent(table, table, -1, null, null, 1048576));
		wpDoc.fireChangedUpdate(event);
	}
 
	// Splits the vertical span holding the cell so that its lower part starts at rowIndex.
	protected static void splitCellAt(Document2 document, TableModel table, ElementContainer cell, int rowIndex, DocumentEvent before, DocumentEvent after) {
		// A covered cell and the span head are both handled through the head's range. The upper
		// part keeps the head element and the lower part gets new content at the cell's offset.
		ElementContainer _spanCell = cell.getOwner(); // choice: the head of the vertical span holding the cell is its owner cell (ElementContainer.getOwner: the nearest cell above with content)
		CellRange range = _spanCell.getRange();
		int startRow = range.getStartRow();
		int startColumn = range.getStartColumn();
		int endRow = range.getEndRow();
		int endColumn = range.getEndColumn();
		TextStyle textStyle = TableUtils.getStyleCopy(document, table.getSheetID(), startRow, startColumn);
		BorderStyle bs = _spanCell.getHandler().getBorder();
		// The clone keeps the original border for the upper part while the lower part gets a
		// changed copy through mergeBorder.
		BorderStyle bs2 = (BorderStyle) bs.clone();
		bs2.line5Style = -2; // the diagonal lines' style fields that mergeBorder reads (down line5Style, up line4Style)
		bs2.line4Style = -2;
 
		SheetView sheet = TableUtils.getSheetAt(document, table.getSheetID());
		ComposeElement leaf = (ComposeElement) TableUtils.getCellValue(sheet, startRow, startColumn);
		AttributeSet2[] attrs = getElementAttributes(document, table, leaf); // choice: twin passage TableEditUtil:644 reads a cell compose element's {aux, para} attrs with getElementAttributes(doc, table, elem) and hands [0]/[1] to insertComposeElementWithAttrs, as below
		AttributeSet2 attrSet1 = attrs[0];
		AttributeSet2 attrSet2 = attrs[1];
 
		// Splits only when rowIndex falls inside the span. For a span on rows 2..5 (4 rows),
		// rowIndex 4 gives 2 < 4, so the parts become rows 2..3 and 4..5. rowIndex 6 gives 4 < 4,
		// which is false, so nothing changes.
		if (rowIndex - range.getStartRow() < range.getRowCount()) {
			CellRange upperRange = new CellRange(startRow, startColumn, rowIndex - 1, endColumn);
			CellRange lowerRange = new CellRange(rowIndex, startColumn, endRow, endColumn);
			if (document.getUndoFlag()) {
				// The range clone is taken before setRange, so undo restores the span's full
				// extent.
				document.fireUndoableEditUpdate(new ContentEdit(table, _spanCell.getParent().getIndex(), _spanCell.getIndex(), _spanCell.getRange().clone(), 1));
			}
			_spanCell.setRange(upperRange);
			setCellStyle(document, table.getSheetID(), upperRange.getStartRow(), upperRange.getStartColumn(), textStyle);
			_spanCell.getHandler().setBorder(bs);
			long startOffset = cell.getStartOffset();
			if (document.getUndoFlag()) {
				// One offset is opened at the covered cell's start to hold the new compose element
				// that becomes the lower part's content.
				document.fireUndoableEditUpdate(new OffsetEdit(document, startOffset, 1L, 0));
			}
			document.insertOffset(startOffset, 1L, true);
			cell.setValue(insertComposeElementWithAttrs(TableUtils.getSheetRecord(table.getSheetID(), document), document, startOffset, attrSet1, attrSet2)); // choice: the same step as TableModelOps' split-cell passage (insertOffset 1 at the offset, then setContent(insertComposeElementWithAttrs(sheet record, document, offset, aux attrs, para attrs)))
			if (document.getUndoFlag()) {
				document.fireUndoableEditUpdate(new ContentEdit(table, cell.getParent().getIndex(), cell.getIndex(), cell.getRange().clone(), 1));
			}
			cell.setRange(lowerRange);
			// In layout mode 0, a rotated style is copied with rotation 0 for the lower part. The
			// upper part keeps the rotated style.
			if (table.getTableAttr().getLayoutMode() == 0 && textStyle.hasRotation && textStyle.rotation != 0) { // choice: hasRotation is the rotation-set flag TextStyle pairs with rotation (needsBreak: hasRotation && rotation > 0)
				TextStyle newTextStyle = TableUtils.getStyleCopy(document, table.getSheetID(), startRow, startColumn);
				newTextStyle.rotation = 0;
				setCellStyle(document, table.getSheetID(), lowerRange.getStartRow(), lowerRange.getStartColumn(), newTextStyle);
			} else {
				setCellStyle(document, table.getSheetID(), lowerRange.getStartRow(), lowerRange.getStartColumn(), textStyle);
			}
			cell.getHandler().mergeBorder(bs2);
			cell.getHandler().setWidth(cell.getWidth());
			// startRow..endRow is the span's extent before the split, so every grid row of the old
			// span at the start column is reported.
			if (before != null) {
				while (startRow <= endRow) {
					before.addChange(createCellEdit(table, table.getCellForGrid(startRow, startColumn), after));
					startRow++;
				}
			}
		}
	}
 
	// Moves the content of every selected cell into the first selected cell.
	static void mergeCellContents(Document2 document, TableModel table, int[][] matched) {
		// The first selected cell receives all content. The paragraph attributes come from the
		// first row's last selected cell and are used when the merged cell ends up empty.
		ElementContainer localElement = table.getRow(matched[0][0]).getCellAt(matched[0][1]);
		AttributeSet2 lastSet = document.getParagraph(table.getRow(matched[0][0]).getCellAt(matched[0][2]).getStartOffset()).getAttributes();
		SimpleAttributeSet defaultSet;
		if (lastSet.getAttributes(document) != null) {
			defaultSet = new SimpleAttributeSet(lastSet, document);
		} else {
			// Used when the paragraph has no attributes of its own.
			defaultSet = new SimpleAttributeSet(new short[] { -9, 0, 0 });
		}
		int l = matched.length;
		ArrayList selectedCells = new ArrayList();
 
		// Revision tracking is off during the moves and is set back to its saved value at the end.
		boolean clipTrackRevisions = document.isTrackRevisions();
		if (clipTrackRevisions) {
			document.setTrackRevisions(false);
		}
		for (int i = 0; i < l; i++) {
			RowElement row = table.getRow(matched[i][0]);
			for (int j = matched[i][1]; j <= matched[i][2]; j++) {
				ElementContainer cell = row.getCellAt(j);
				selectedCells.add(cell);
				if (!cell.isEmpty()) {
					// Each cell is copied whole, then all but its last character is removed, and
					// the copy is pasted just before the target cell's last character. For
					// example, a cell on 100..108 copies 8, removes 7 and keeps the character at
					// 107.
					ClipItem clipItem = ClipBoard.createClipItem();
					SheetNode sheetNode = new SheetNode();
					sheetNode.setFlagC(true); // choice: as the twin cell copy of TableModelOps
					clipItem.setOwner(sheetNode);
					long start = cell.getStartOffset();
					long end = cell.getEndOffset();
					// The link-dirty flag is raised only around this copy and paste.
					LinkOptions.setLinkDirty(true);
					long length = end - start;
					document.copy(start, length, clipItem);
					((WPDocument) document).remove(start, length - 1L);
					document.paste(localElement.getEndOffset() - 1L, clipItem);
					clipItem.clearAll();
					LinkOptions.setLinkDirty(false);
				}
			}
		}
		Host host = table.getSheet().getHost();
		// A target with content gets its element inserted. An empty target gets the saved
		// paragraph attributes on its first character.
		if (!localElement.isEmpty()) {
			insertElement(host, (ComposeElement) localElement.getContent(), localElement, document); // choice: the uncalled first-commit TableModelOps.insertElement, the one member of this (source, content, cell, doc) shape, as the twin calls in TableStructureEditor, TableInserter and FloatTableEditor
		} else {
			((WPDocument) document).setParagraphAttributes(localElement.getStartOffset(), 1L, defaultSet);
		}
		document.setTrackRevisions(clipTrackRevisions);
	}
 
	/**
	 * Rows and cells are walked from last to first, so removing text at later offsets leaves the
	 * offsets of cells still to be cleared unchanged. Because before is used without a null check,
	 * the caller must pass one.
	 */
	static void clearCellContents(Document2 document, TableModel table, int[][] ranges, DocumentEvent before, DocumentEvent after) {
		int index = ranges.length;
		SheetView sheet = TableUtils.getSheetAt(document, table.getSheetID());
		for (int i = index - 1; i >= 0; i--) {
			RowElement row = table.getRow(ranges[i][0]);
			int rStart = ranges[i][1];
			for (int j = ranges[i][2]; j >= rStart; j--) {
				if (row != null) {
					ElementContainer cell = row.getCellAt(j);
					if (cell != null && !cell.isEmpty()) {
						long startOffset = cell.getStartOffset();
						long endOffset = cell.getEndOffset();
						// A cell with no text span is skipped, and revision tracking stays as it
						// was.
						if (endOffset <= startOffset) {
							continue;
						}
						boolean trackRevisions = document.isTrackRevisions();
						if (trackRevisions) {
							document.setTrackRevisions(false);
						}
						CellAttrModel borderStyle = cell.getHandler();
						boolean coverLeft = borderStyle.isFormatted(); // choice: the number-format flag: FloatTableEditor clears a target cell with setFormatted(false) then setHasValue(false), the same pair as here
						boolean coverTop = borderStyle.hasValue(); // choice: the sheet-value flag (FloatTableEditor sets it after putValue into the sheet); clearing it nulls the sheet value here
						CellRange range = cell.getRange();
						int startRowIndex = range.r0();
						int startColumnIndex = range.c0();
						int endRowIndex = range.r1();
						int endColumnIndex = range.c1();
						if (coverLeft) {
							borderStyle.setFormatted(false); // choice: the number-format flag: FloatTableEditor clears a target cell with setFormatted(false) then setHasValue(false), the same pair as here
						}
						if (coverTop) {
							borderStyle.setHasValue(false); // choice: the sheet-value flag (FloatTableEditor sets it after putValue into the sheet); clearing it nulls the sheet value here
							// Setting the value flag false also nulls the sheet value at the
							// range's top-left.
							setCellContent(document, sheet, range.r0(), range.c0(), null);
						}
						// Every grid position the cell covers is rewritten from getCellContent.
						for (int destRow = startRowIndex; destRow <= endRowIndex; destRow++) {
							for (int destCol = startColumnIndex; destCol <= endColumnIndex; destCol++) {
								setCellContent(document, sheet, destRow, destCol, getCellContent(document, table, sheet, destRow, destCol));
							}
						}
 
						before.addChange(createCellEdit(table, cell, after));
						// Delete cell content.
						((WPDocument) document).remove(startOffset, endOffset - startOffset);
						if (trackRevisions) {
							document.setTrackRevisions(true);
						}
					}
				}
			}
		}
	}
 
	/**
	 * Splits a selection into blocks of int[][] rows that each form one rectangle. Returns null
	 * when the multi-row path finds none.
	 */
	static int[][][] locateCellBlocks(TableModel table, int[][] selectedRows) {
		ElementContainer cell1 = table.getCell(selectedRows[0][0], selectedRows[0][1]);
		int totalRows = selectedRows.length;
		if (totalRows == 1) {
			int childrenCount = table.getRow(selectedRows[0][0]).getChildrenCount();
			// Keep the row's last child out of a multi-cell selection.
			selectedRows[0][2] = selectedRows[0][2] == childrenCount - 1 && selectedRows[0][2] > selectedRows[0][1]
					? childrenCount - 2 : selectedRows[0][2];
			int beginColumn = selectedRows[0][1];
			int endColumn = selectedRows[0][2];
			int count = endColumn - beginColumn + 1;
			if (count == 1) {
				return new int[][][] { selectedRows };
			}
			// Each column of a one-row selection becomes its own block {row, c, c}, so 2..4 gives
			// three blocks.
			int[][][] array = new int[count][][];
			for (int column = beginColumn; column <= endColumn; column++) {
				int[][] single = new int[1][3];
				single[0][0] = selectedRows[0][0];
				single[0][1] = column;
				single[0][2] = column;
				array[column - beginColumn] = single;
			}
			return array;
		}
		ElementContainer cell2 = table.getCell(selectedRows[0][0], selectedRows[0][2]);
		int spanIndex1 = cell1.getIndex();
		int selectionEnd = cell2.getIndex();
		// The array is sized for the most blocks possible and trimmed to resultCount afterwards.
		int[][][] array = new int[selectionEnd - spanIndex1 + 1][totalRows][3];
		int resultCount = 0;
		for (; spanIndex1 <= selectionEnd; spanIndex1++) {
			ElementContainer startCell = table.getCell(selectedRows[0][0], spanIndex1);
			if (isColumnAligned(table, selectedRows, (TableCell) startCell)) {
				int beginColumn = spanIndex1;
				while (true) {
					// When the scan runs past selectionEnd, spanIndex1 goes back to the last index
					// scanned, so the outer increment ends the loop.
					if (spanIndex1 > selectionEnd) {
						spanIndex1 = beginColumn;
						break;
					}
					ElementContainer spanCell = table.getCell(selectedRows[0][0], spanIndex1);
					if (TableModelOps.isColumnAligned2(table, selectedRows, spanCell)) {
						int[][] resultSpan = computeSpanIndexes(table, selectedRows, startCell, spanCell);
						// After a block is found, the outer loop goes on after spanCell's index.
						if (resultSpan != null) {
							array[resultCount] = resultSpan;
							resultCount++;
						}
						break;
					}
					beginColumn = spanIndex1;
					spanIndex1++;
				}
			}
		}
		if (resultCount == 0) {
			return null;
		}
		int[][][] array2 = new int[resultCount][totalRows][3];
		// The trimmed array shares the block arrays with the working array.
		System.arraycopy(array, 0, array2, 0, resultCount);
		return array2;
	}
 
	/**
	 * Single-column form of deleteColumns.
	 */
	protected static Edit deleteColumn(Document2 document, int sheetId, int col) {
		return deleteColumns(document, sheetId, col, 1);
	}
 
	protected static Edit deleteSheetRows(Document2 document, int sheetId, int beginRow, int count) {
		SheetView sheet = TableUtils.getSheetAt(document, sheetId);
 
		/*----- Adjust cell formulas related to target rows. -----*/
		CompoundEdit compound = new CompoundEdit();
		if (isUnsupported()) {
			compound.addEdit(TableUtils.getWorkBook(document)
					.adjustFTFormula(sheet, beginRow, 0, beginRow + count - 1, 16383, false, false, true));
		}
 
		// Rows beginRow..beginRow+count-1 are recorded over columns 0 to 16383, and the edit is
		// added before sheet.deleteRows changes the sheet.
		compound.addEdit(new CellRangeEdit(sheet, new CellRange(beginRow, 0, beginRow + count - 1, 16383), null, true, 1));
		sheet.deleteRows(beginRow, count);
		compound.end();
 
		return compound;
	}
 
	/**
	 * Follows the same steps as clearContents, but with TableOpEdit kind 11 and a different
	 * TableChangeEvent flag.
	 */
	public static void deleteSelection(TableModel table) {
		Document2 document = table.getDocument();
		findLastRowIndex(document);
		long start = table.getStartOffset();
		long end = table.getEndOffset();
		if (document.getUndoFlag()) {
			document.fireUndoableEditUpdate(new TableOpEdit(table, 11));
		}
		WPDocument wpDoc = (WPDocument) document;
		DocumentEvent event = wpDoc.createSpecialEvent(document, start, end - start, 2097152, 0);
		if (event.getLength() < 1L) {
			event.setLength(1L);
		}
		event.setRange(new TableChangeEvent(table, table, -1, null, null, 4194304));
		wpDoc.fireChangedUpdate(event);
	}
 
	/**
	 * Uses ranges[0] and ranges[n - 1] as the first and last selected rows, so the entries must be
	 * sorted by row.
	 */
	static void refreshAdjacentRows(Document2 document, TableModel table, int[][] ranges, DocumentEvent before, DocumentEvent after) {
		int n = ranges.length;
		int start = ranges[0][0];
		int end = ranges[n - 1][0];
		// The first selected row's spans are adjusted unless it is table row 0. The row after the
		// selection is adjusted only when such a row exists.
		if (start != 0) {
			adjustRowSpans(document, table, start, end, start, before, after);
		}
		if (end < table.getChildrenCount() - 1) {
			adjustRowSpans(document, table, start, end, end + 1, before, after);
		}
	}
 
	/**
	 * Returns true when every entry's starting cell is empty, and also for an empty array.
	 */
	static boolean allStartCellsCovered(TableModel table, int[][] array) {
		int length = array.length;
		for (int i = 0; i < length; i++) {
			ElementContainer cell = table.getCell(array[i][0], array[i][1]);
			if (!cell.isEmpty()) {
				return false;
			}
		}
		return true;
	}
 
	/**
	 * Uses the first and last offsets, with the end exclusive as in isSingleSpan. Each row between
	 * them gets every child, 0..childrenCount-1. For example, offsets in rows 2 and 4 give three
	 * entries.
	 */
	protected static int[][] buildRowRanges(Document2 document, TableModel table, long[] array) {
		long start = array[0];
		long end = array[array.length - 1];
		int startRow = table.getRow(start, document).getIndex();
		int endRow = table.getRow(end > start ? end - 1 : end, document).getIndex();
		int length = endRow - startRow + 1;
 
		int[][] array2 = new int[length][3];
		for (int s = 0; s < array2.length; s++) {
			int r = array2[s][0] = s + startRow;
			array2[s][1] = 0;
			array2[s][2] = table.getRow(r).getChildrenCount() - 1;
		}
 
		return array2;
	}
 
	/**
	 * The values come from TableCell.getCell for child indexes start..end inclusive. Every child
	 * there must be a TableCell, or the cast fails.
	 */
	protected static Object[][] collectCellValues(Document2 document, TableModel table, int[][] array) {
		int length = array.length;
		Object[][] array2 = new Object[length][];
		for (int i = 0; i < length; i++) {
			RowElement row = table.getRow(array[i][0]);
			int startIndex = array[i][1];
			int arrSize = array[i][2] - startIndex + 1;
			array2[i] = new Object[arrSize];
			for (int j = 0; j < arrSize; j++) {
				ElementContainer cell = row.getCellAt(startIndex + j);
				array2[i][j] = ((TableCell) cell).getCell();
			}
		}
		return array2;
	}
 
	/**
	 * Looks up the value for the given sheet and index through getCellLength.
	 */
	public static float getRowHeight(Document2 document, int sheetId, int index) {
		SheetView sheet = TableUtils.getSheetAt(document, sheetId);
		float height = getCellLength(sheet, index);
		return height;
	}
 
	protected static Edit deleteColumns(Document2 document, int sheetId, int col, int count) {
		SheetView sheet = TableUtils.getSheetAt(document, sheetId);
		/*----- Adjust cell formulas related to target columns. -----*/
		CompoundEdit compound = new CompoundEdit();
		if (isUnsupported()) {
			compound.addEdit(TableUtils.getWorkBook(document)
					.adjustFTFormula(sheet, 0, col, 1048575, col + count - 1, false, false, false));
		}
 
		// The deleted range is passed as the first range and null as the second, the reverse of
		// insertColumns.
		compound.addEdit(new CellRangeEdit(sheet, new CellRange(0, col, 1048575, col + count - 1), null, false, 1));
 
		sheet.deleteColumns(col, count);
		compound.end();
 
		return compound;
	}
	
	/**
	 * Removes the whole text span from the table's start offset to its end offset.
	 */
	private static void removeTableText(TableModel table) {
		long start = table.getStartOffset();
		long end = table.getEndOffset();
		removeText(table.getDocument(), start, end - start);
	}
 
	/**
	 * The table replace and end-row update use array.length, while the cell loop and sheet delete
	 * use n = endRow - startRow + 1. The two agree only when the rows are consecutive.
	 */
	static void deleteRows(Document2 document, TableModel table, int[][] array, DocumentEvent before, DocumentEvent after) {
		int length = array.length;
		int startRow = array[0][0];
		int endRow = array[length - 1][0];
 
		// The offsets are read before any cell is replaced, so the removed range covers the rows
		// as they were.
		long startOffset = table.getRow(startRow).getStartOffset();
		long endOffset = table.getRow(endRow).getEndOffset();
 
		int n = endRow - startRow + 1;
		TableElement[] array2 = new TableElement[n];
		for (int i = 0; i < n; i++) {
			array2[i] = table.getRow(startRow + i);
			int childrenCount = array2[i].getChildrenCount();
			if (childrenCount > 0) {
				// Each row's cells are removed first, then the rows' offset range, then the rows
				// from the table.
				array2[i].replace(document, 0, childrenCount, null, before, after);
			}
		}
 
		if (startOffset < endOffset) {
			removeOffsetRange(document, startOffset, endOffset - startOffset);
		}
		table.replace(document, startRow, length, null, before, after);
		if (document.getUndoFlag()) {
			// The SpanEdit is recorded before setEndRow. For example, an end row of 9 with 3
			// deleted rows is recorded as 9 to 6.
			document.fireUndoableEditUpdate(new SpanEdit(table, table.getEndRow(), table.getEndRow() - length, 1)); // choice: the end-row undo record, as first-commit TableModelOps.6:117 writes it (SpanEdit kind 1 calls setEndRow)
		}
 
		table.setEndRow(table.getEndRow() - length);
		// The returned sheet compound edit is fired whether or not getUndoFlag() is set.
		document.fireUndoableEditUpdate(deleteSheetRows(document, table.getSheetID(), startRow, n));
	}
}
