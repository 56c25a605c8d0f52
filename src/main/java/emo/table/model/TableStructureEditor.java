/*
 * Restructures a table model stored on a sheet: it splits merged cells at a column, moves cell
 * content, removes whole rows, inserts rows modelled on an existing row, drops columns left empty,
 * and resizes selected cells. Every structural step records an undo edit through
 * fireUndoableEditUpdate only while doc.getUndoFlag() is true, and most record the changed cell in
 * an event's merge info through TableModelOps.createCellEdit. The entry points updateRow and
 * resizeCells hold the document write lock, bracket their work with TableOpEdit 0 and TableOpEdit
 * 1, and end with clearCellContent, which fires the listener notification. ContentEdit entries are
 * created from a clone of the old range before setRange replaces it.
 */
package emo.table.model;

import static emo.table.model.TableModelOps.*;
import static emo.table.model.TableModelUtils.*;
import static emo.table.model.TableOperations.*;
import static emo.table.model.TableEditUtil.*;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import app.table.model.CellLayoutInfo;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.BorderStyle;
import emo.style.TextStyle;
import emo.table.model.undo.ContentEdit;
import emo.table.model.undo.OffsetEdit;
import emo.table.model.undo.SpanEdit;
import emo.table.model.undo.TableOpEdit;
import emo.wp.model.WPDocument;

public class TableStructureEditor {

	/**
	 * Splits cells at startCol, working only when the passed cell spans several columns and starts
	 * left of startCol. For each row of its range, the grid cell at (row, startCol) takes the left
	 * part and its owner takes the right part. Example: range rows 2-3, columns 1-4, startCol 3.
	 * Row 2 sets the grid cell to (2,1)-(3,2), merged, and the owner to its own rows with columns
	 * 3 to its end column. Row 3 sets (3,1)-(3,2) and (3,3)-(3,end) with no merge.
	 */
	static void splitCellsAtColumn(Document2 doc, TableModel table, ElementContainer cell, int startCol, DocumentEvent specialEvent, DocumentEvent editEvent) {
		// 本单元格在startCol中断，分成两个单元格，其它行包含这个范围的分成两个单元格
		BorderStyle badStyle = cell.getHandler().getBorder();
		CellRange range = cell.getRange();
		int sheetID = table.getSheetID();

		// 改变原先单元格，以startCol为界.把它当作左单元格。
		if (range.getColumnCount() > 1 && range.getStartColumn() < startCol) {
			int startRow = range.getStartRow();
			int endRow = range.getEndRow();
			SheetView sheet_1 = emo.interfacekit.table.TableUtils.getSheetAt(doc, sheetID);
			for (int i = startRow; i <= endRow; i++) {
				ElementContainer spaC = table.getCellForGrid(i, startCol);
				// 原承载元素复制向左向右替换的两个元素单元格中
				ElementContainer originCell = spaC.getOwner();
				// 考虑添加多个单元格，每个单元格边框属性不一样
				BorderStyle bs = originCell.getHandler().getBorder();
				// 考虑到每个单元格中文本属性可能不一样
				CellRange cellRange = originCell.getRange();
				// The text style, content and attribute value are read by the owner cell's current
				// top-left before any range changes, because that top-left moves to startCol
				// further down.
				// choice: the cell style read as a copy (TableUtils.getStyleCopy, the first-commit (doc, sheet, row, col) reader), since it is stored again at the new top-left
				TextStyle textStyle = emo.interfacekit.table.TableUtils.getStyleCopy(doc, sheetID, cellRange.getStartRow(),
						cellRange.getStartColumn());
				ComposeElement ce = (ComposeElement) originCell.getContent();
				// The extended attribute 32708 is read at the owner's current top-left, with the
				// style and content above, before any range changes, so setCellObject can store it
				// again with the content at the new top-left.
				int orientation = sheet_1.getExtAttrValue(cellRange.r0(), cellRange.c0(), 32708);
				// Only the first row keeps the full row span, records merges, moves content and
				// style, and recomputes widths; later rows are cut to one-row pieces with borders
				// and merge info only.
				if (i == startRow) {
					CellRange r_1 = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(),
							startCol - 1);
					// 记录undo
					if (r_1.getRowCount() > 1 || r_1.getColumnCount() > 1) {
						// 记录合并单元格
						mergeCellRange(doc, sheetID, r_1);
					}
					// Records a clone of the range before the split, so it has to be created
					// before setRange replaces the range.
					if (doc.getUndoFlag()) {
						// 原来单元格细化，发起观察者更改
						doc.fireUndoableEditUpdate(new ContentEdit(table, spaC.getParent().getIndex(),
								spaC.getIndex(), spaC.getRange().clone(), 1));
					}
					spaC.setRange(r_1);
					specialEvent.addMergeInfo(TableModelOps.createCellEdit(table, spaC, editEvent));
					// The width ratio is taken from the new left range against the table width, so
					// it must follow setRange.
					spaC.getHandler().setWidth(emo.interfacekit.table.TableUtils.getCellWidthRatio(table, spaC, table.getWidth()));
					spaC.getHandler().setBorder(badStyle);
					CellRange newRange = new CellRange(originCell.getRange().getStartRow(),
							startCol, originCell.getRange().getEndRow(),
							originCell.getRange().getEndColumn());
					// 记录合并单元格
					mergeCellRange(doc, sheetID, newRange);
					if (doc.getUndoFlag()) {
						// 原来单元格细化，发起观察者更改
						doc.fireUndoableEditUpdate(
								new ContentEdit(table, originCell.getParent().getIndex(), originCell.getIndex(),
										originCell.getRange().clone(), 1));
					}
					originCell.setRange(newRange);
					specialEvent.addMergeInfo(TableModelOps.createCellEdit(table, originCell, editEvent));
					// Content, orientation and text style go to the right part because its
					// top-left moved to startCol.
					setCellObject(doc, sheetID, originCell, orientation, ce);
					setCellStyle(doc, sheetID, newRange.getStartRow(), newRange.getStartColumn(),
							textStyle);
					originCell.getHandler().setWidth(originCell.getWidth());
					originCell.getHandler().setBorder(bs);
				} else {
					// Later rows get one-row left and right pieces of the same column split, for
					// example (3,1)-(3,2) and (3,3)-(3,end).
					CellRange r_1 = new CellRange(i, range.getStartColumn(), i,
							startCol - 1);
					if (doc.getUndoFlag()) {
						// 原来单元格细化，发起观察者更改
						doc.fireUndoableEditUpdate(new ContentEdit(table, spaC.getParent().getIndex(),
								spaC.getIndex(), spaC.getRange().clone(), 1));
					}
					spaC.setRange(r_1);
					spaC.getHandler().setBorder(badStyle);
					specialEvent.addMergeInfo(TableModelOps.createCellEdit(table, spaC, editEvent));
					CellRange newRange = new CellRange(i, startCol, i,
							originCell.getRange().getEndColumn());
					if (doc.getUndoFlag()) {
						// 原来单元格细化，发起观察者更改
						doc.fireUndoableEditUpdate(
								new ContentEdit(table, originCell.getParent().getIndex(), originCell.getIndex(),
										originCell.getRange().clone(), 1));
					}
					originCell.setRange(newRange);
					originCell.getHandler().setBorder(bs);
					specialEvent.addMergeInfo(TableModelOps.createCellEdit(table, originCell, editEvent));
				}
			}
		}
	}

	/**
	 * Moves the cells in column col of each row of shiftRange so that they start at startCol and
	 * keep their end column. It acts when shiftRange spans several columns and starts left of
	 * startCol, or when both the range start column and startCol are 0. The first row also records
	 * a merge, moves content and style, and restores the handler flags. Later rows only get a
	 * one-row range and their border.
	 */
	static void splitCellRangeAtColumn(Document2 doc, TableModel table, ElementContainer cell, CellRange shiftRange, int startCol, DocumentEvent specialEvent, DocumentEvent editEvent) {
		int sheetID = table.getSheetID();
		if ((shiftRange.getColumnCount() > 1 && shiftRange.getStartColumn() < startCol) ||
				(shiftRange.getStartColumn() == 0 && startCol == 0)) {
			int startRow = shiftRange.getStartRow();
			int endRow = shiftRange.getEndRow();
			// The column is taken from the passed cell, not from shiftRange, so every row reads
			// the cell at that same grid column.
			int col = cell.getRange().getStartColumn();
			SheetView sheet = emo.interfacekit.table.TableUtils.getSheetAt(doc, sheetID);

			for (int i = startRow; i <= endRow; i++) {
				ElementContainer origin = table.getCellForGrid(i, col);
				CellAttrModel originStyle = origin.getHandler();
				/* 记录原来单元格的各种属性 */
				BorderStyle badStyle = originStyle.getBorder();

				// The AMF, auto-fit and highlight flags, together with the border, are saved
				// before the range changes and written back to the handler fetched after it.
				boolean isAMF = originStyle.isAmf();
				boolean autoFit = originStyle.isAutoFit();
				boolean highLight = originStyle.isHighlight();

				/* 记录文本的格式属性 */
				CellRange range_1 = origin.getRange();
				TextStyle textStyle = emo.interfacekit.table.TableUtils.getStyleCopy(doc, sheetID, range_1.getStartRow(), range_1.getStartColumn());
				ComposeElement ce = (ComposeElement) origin.getContent();
				int orientation = sheet.getExtAttrValue(range_1.r0(), range_1.c0(), 32708);

				if (i == startRow) {
					int originStartRowIndex = range_1.getStartRow();
					int originEndRowIndex = range_1.getEndRow();
					int originEndColumnIndex = range_1.getEndColumn();

					// Example: an origin of rows 0-1, columns 0-3 with startCol 2 becomes
					// (0,2)-(1,3), which is merged because it covers more than one grid cell.
					CellRange range = new CellRange(originStartRowIndex, startCol,
							originEndRowIndex, originEndColumnIndex);
					// 记录undo
					mergeCellRange(doc, sheetID, range);

					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ContentEdit(table, origin.getParent().getIndex(),
								origin.getIndex(), origin.getRange().clone(), 1));
					}
					origin.setRange(range);
					specialEvent.addMergeInfo(TableModelOps.createCellEdit(table, origin, editEvent));
					// 设置该单元格的链接文字内容
					setCellObject(doc, sheetID, origin, orientation, ce);
					// 设置原来单元格的各种属性
					setCellStyle(doc, sheetID, range.getStartRow(), range.getStartColumn(),
							textStyle);
					// The handler is fetched again after setRange, and its width ratio comes from
					// the new range.
					CellAttrModel tableBorderStyle = origin.getHandler();
					tableBorderStyle.setWidth(emo.interfacekit.table.TableUtils.getCellWidthRatio(table, origin, table.getWidth()));
					tableBorderStyle.setBorder(badStyle);
					tableBorderStyle.setAmf(isAMF);
					tableBorderStyle.setAutoFit(autoFit);
					tableBorderStyle.setHighlight(highLight);
				} else {
					int originEndColumn = range_1.getEndColumn();
					// Later rows get a one-row range from startCol to the cell's own end column,
					// for example (3,2)-(3,5) for an origin ending at column 5.
					CellRange rangeUnit = new CellRange(i, startCol, i,
							originEndColumn);
					if (doc.getUndoFlag()) {
						// 原来单元格细化，发起观察者
						doc.fireUndoableEditUpdate(new ContentEdit(table, origin.getParent().getIndex(),
								origin.getIndex(), origin.getRange().clone(), 1));
					}
					origin.setRange(rangeUnit);
					origin.getHandler().setBorder(badStyle);
					specialEvent.addMergeInfo(TableModelOps.createCellEdit(table, origin, editEvent));
				}
			}
		}
	}

	/**
	 * Copies the format between the two cells through copyCellFormat, then inserts copyCell's
	 * content into the sheet record when copyCell is not blank. Revision tracking is switched off
	 * for both steps.
	 */
	static void moveCellContent(Document2 doc, TableModel table, ElementContainer originCell, ElementContainer copyCell, DocumentEvent specialEvent, DocumentEvent editEvent) {
		boolean oldTrackRevision = doc.isTrackRevisions();
		if (oldTrackRevision) {
			doc.setTrackRevisions(false);
		}
		copyCellFormat(doc, table, originCell, copyCell, specialEvent, editEvent);
		DoorsRecord cf = table.getSheet().getRecord();
		if (!copyCell.isBlank()) {
			ComposeElement ce = (ComposeElement) copyCell.getContent();
			insertElement(cf, ce, copyCell, doc); // choice: TableModelOps.insertElement, as the twin call in TableModelUtils
		}
		// Writes back the flag read on entry, so tracking ends in the state it had before the
		// call.
		doc.setTrackRevisions(oldTrackRevision);
	}

	/**
	 *
	 * 更新startRow与endRow所含行
	 *
	 */
	public static void updateRowRange(Document2 doc, TableModel table, RowElement startRowElement, RowElement endRowElement) {
		// Selects every rebuilt row as a whole and hands the selection to removeRows. Each entry
		// is {row index, 0, last child index}; start row 2 and end row 4 give three entries, one
		// for each of rows 2, 3 and 4.
		int start = startRowElement.getIndex();
		int end = endRowElement.getIndex();
		int[][] selInfo = new int[end - start + 1][3];
		for (int i = start; i <= end; i++) {
			selInfo[i - start][0] = i;
			selInfo[i - start][1] = 0;
			selInfo[i - start][2] = table.getRow(i).getChildrenCount() - 1;
		}
		removeRows(doc, table, selInfo);
	}

	/**
	 * Clears the cell contents, then calls findLastRowIndex. It forces the event length to at
	 * least 1 and fires an insert notification for change type 1, a remove notification for type
	 * 2, and a changed notification otherwise. The document must be a WPDocument for the casts.
	 */
	public static void clearCellContent(Document2 doc, TableModel table, DocumentEvent specialEvent) {
		clearCellContents(doc, table);
		findLastRowIndex(doc);
		if (specialEvent.getLength() < 1L) {
			specialEvent.setLength(1L);
		}
		if (specialEvent.getChangeType() == 1)
			((WPDocument) doc).fireInsertUpdate(specialEvent);
		else if (specialEvent.getChangeType() == 2)
			((WPDocument) doc).fireRemoveUpdate(specialEvent);
		else {
			((WPDocument) doc).fireChangedUpdate(specialEvent);
		}
	}

	/**
	 * After shiftCellRanges, marks each column 1 to getEndCol whose sheet value is null in every
	 * row; column 0 is never marked. It shrinks the end column of the cell covering each run of
	 * marked columns and shifts cells left past the marked columns. It then deletes those columns
	 * from right to left, copying their border formats into the column on the left. Undo entries
	 * are fired only when isDelCol is true.
	 */
	protected static void cutCellsBetween(Document2 doc, TableModel table, DocumentEvent editEvent, DocumentEvent specialEvent, boolean isDelCol) {
		// 记录单元格变化
		shiftCellRanges(doc, table, editEvent, specialEvent, isDelCol);
		int rowCount = table.getRows().size();
		int colCount = table.getEndCol();
		boolean[] empties = new boolean[colCount + 1];
		SheetView sheet_1 = emo.interfacekit.table.TableUtils.getSheetAt(doc, table.getSheetID());
		int delta = 0;
		for (int c = 1; c <= colCount; c++) {
			int r = 0;
			for (r = 0; emo.interfacekit.table.TableUtils.getCellValue(sheet_1, r, c) == null && r < rowCount; r++)
				;
			// A column counts as empty only if the scan reached rowCount without finding a value,
			// and delta counts such columns.
			empties[c] = r == rowCount;
			if (empties[c]) {
				delta++;
			}
		}

		if (doc.getUndoFlag() && isDelCol) {
			// The old and new end column (type 2) and the old and new end row (type 1) are
			// recorded before setEndRow and setEndCol change them.
			SpanEdit colEdit = new SpanEdit(table, table.getEndCol(), colCount - delta, 2);
			SpanEdit rowEdit = new SpanEdit(table, table.getEndRow(), rowCount - 1, 1);
			doc.fireUndoableEditUpdate(colEdit);
			doc.fireUndoableEditUpdate(rowEdit);
		}

		table.setEndRow(rowCount - 1);
		table.setEndCol(colCount - delta);
		// With no empty column, only the end row and end column are updated.
		if (delta <= 0) {
			return;
		}
		RowElement r = null;
		CellRange range = null;
		int startCol = -1;
		int count = 0;
		for (int i = 0; i < rowCount; i++) {
			r = table.getRow(i);
			int lastIndex = r.getChildrenCount() - 1;
			ElementContainer last = r.getCell(lastIndex);
			int tableLastCol = last.getRange().getEndColumn();
			last = r.getCell(0);
			int tableFirstCol = last.getRange().c0();
			// Walks runs of empty columns from the row's right edge toward its first column.
			// Example: empty columns 3 and 4 with endCol 4 stop startCol at 2, so the cell at
			// column 4 loses 2 columns from its end.
			for (int endCol = Math.min(colCount, tableLastCol); endCol >= tableFirstCol; endCol = startCol - 1) {
				for (startCol = endCol; (empties[startCol]) && (startCol >= 0); startCol--)
					;
				if (endCol > startCol) {
					ElementContainer lastA = r.getCell(findChildIndexAtColumn(r, endCol));
					if (lastA != null) {
						range = lastA.getRange();
						range = new CellRange(range.getStartRow(), range.getStartColumn(),
								range.getEndRow(), range.getEndColumn() - (endCol - startCol));
						if (doc.getUndoFlag() && isDelCol) {
							doc.fireUndoableEditUpdate(new ContentEdit(table, lastA.getParent().getIndex(),
									lastA.getIndex(), lastA.getRange().clone(), 1));
						}
						lastA.setRange(range);
						if (editEvent != null)
							editEvent.addMergeInfo(TableModelOps.createCellEdit(table, lastA, specialEvent));
					}
				}
			}

			for (int j = lastIndex; j >= 0; j--) {
				ElementContainer delCell = r.getCell(j);
				range = delCell.getRange();
				startCol = range.getStartColumn();
				count = 0;
				// Counts the empty columns at or left of the cell's start column; a cell starting
				// at 5 with columns 3 and 4 empty moves to start at 3 and keeps its span.
				for (int k = startCol; k >= 0; k--) {
					count += (empties[k] ? 1 : 0);
				}
				if (count > 0) {
					CellRange newRange = new CellRange(range.getStartRow(),
							range.getStartColumn() - count, range.getEndRow(),
							range.getEndColumn() - count);
					if (doc.getUndoFlag() && isDelCol) {
						doc.fireUndoableEditUpdate(new ContentEdit(table, delCell.getParent().getIndex(),
								delCell.getIndex(), delCell.getRange().clone(), 1));
					}
					delCell.setRange(newRange);
				}
			}
		}

		int id = table.getSheetID();
		// Scans right to left so that deleting column c does not move the empty columns still to
		// be handled at lower indexes.
		for (int c = colCount; c >= 0; c--) {
			if (empties[c]) {
				float l1 = getRowHeight(doc, id, c);
				// The value for column c is added to that of column c-1, and the sum becomes the
				// grid width of c-1 after c is deleted.
				float l2 = l1 + getRowHeight(doc, id, c - 1);
				BorderStyle[] styles = new BorderStyle[rowCount];
				for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
					styles[rowIndex] = TableCellFormats.readCellFormat(doc, table, id, rowIndex, c);
				}
				for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
					// Each row's border format of the empty column is saved first, then applied
					// with code 8 to the same row in the column on its left.
					TableCellFormats.applyCellFormat(doc, id, rowIndex, c - 1, rowIndex, c - 1, (short) 8, styles[rowIndex]);
				}
				Edit edit = deleteColumn(doc, id, c);
				if (doc.getUndoFlag() && isDelCol) {
					doc.fireUndoableEditUpdate(edit);
				}
				table.setColumnWidthForGrid(c - 1, l2);
			}
		}
		emo.interfacekit.table.TableUtils.refreshTable(table);
	}

	/**
	 * Rebuilds one row or one column while holding the write lock, which is released in the
	 * finally block even on failure. The event covers the old row's offsets. The undo twin event
	 * and its bracketing TableOpEdit entries exist only when undo is on, and clearCellContent
	 * sends the final notification.
	 */
	static void updateRow(Document2 doc, TableModel table, boolean isRow, int oldLineIndex, int newLineIndex) {
		try {
			doc.writeLock();
			RowElement row = table.getRow(oldLineIndex);
			long startOffset = row.getStartOffset();
			long offsets = row.getEndOffset() - row.getStartOffset();
			DocumentEvent specialEvent = createSpecialEvent2(doc, startOffset, offsets, 1);
			DocumentEvent editEvent = null;
			if (doc.getUndoFlag()) {
				editEvent = createSpecialEvent2(doc, startOffset, offsets, 2);
				// 发起特殊事件
				doc.fireUndoableEditUpdate(new TableOpEdit(table, editEvent, 9, 0));
			}
			emo.interfacekit.table.TableUtils.refreshTable(table);
			// A row update works on oldLineIndex through refreshRowCells; otherwise
			// updateColumnCells uses newLineIndex.
			if (isRow) {
				refreshRowCells(doc, table, oldLineIndex, specialEvent, editEvent);
			} else {
				updateColumnCells(doc, table, newLineIndex, specialEvent, editEvent);
			}
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableOpEdit(table, specialEvent, 9, 1));
			}
			clearCellContent(doc, table, specialEvent);
		} finally {
			doc.writeUnlock();
		}
	}

	/**
	 * Sets parent links for every row and cell, then passes each cell a pair of sizes. Rows before
	 * backup.length read backup[i] and later rows read currentHs[i - backup.length]. Cell j uses
	 * entries 2j and 2j+1; with three backup rows, row 4 cell 1 reads currentHs[1][2] and
	 * currentHs[1][3].
	 */
	static void applyCellSizes(Document2 doc, TableModel table, float[] defaultHs, float[][] backup,
	                                   float[][] currentHs) {
		int rowCount = table.getRowCount();
		RowElement row = null;
		ElementContainer cell = null;
		int backRowSize = backup.length;
		int cellCount = 0;
		int index = -1;
		for (int i = 0; i < rowCount; i++) {
			row = table.getRow(i);
			cellCount = row.getChildrenCount();
			row.setParent(table);
			for (int j = 0; j < cellCount; j++) {
				cell = row.getCell(j);
				cell.setParent(row);
				// 获取该单元需要赋予的宽度
				index = i - backRowSize;
				fitCellToWidths(doc, table, cell, index >= 0 ? currentHs[index][j * 2] : backup[i][j * 2], index >= 0 ? currentHs[index][j * 2 + 1] : backup[i][j * 2 + 1], defaultHs);
			}
		}
	}

	/**
	 *
	 * @param doc
	 *            文档
	 * @param table
	 *            TableModel
	 * @param range
	 *            插入行的地方
	 *            0 开始行
	 *            1 列数
	 *            2 插入行数
	 *            3 交点数
	 * @param specialEvent
	 *            事件
	 * @param editEvent
	 *            事件
	 */
	static void insertRows(Document2 doc, TableModel table, int[] range, long pos, boolean[] isCol, boolean isBelow,
	                               BorderStyle[] styles, DocumentEvent specialEvent, DocumentEvent editEvent) {
		// Inserts range[2] rows modelled on row range[0]. It first saves that row's per-column
		// text style, width and attribute sets, then inserts rows in the sheet, moves offsets by
		// range[3] per row, and builds range[1] cells per new row with the column spans of the
		// model row. Example: range[0]=2, range[2]=3 and isBelow false insert rows 3 to 5.
		RowElement oldRow = table.getRow(range[0]);
		int colCount = table.getColCount();
		int id = table.getSheetID();

		/* 记录旧行的样式 */
		// 记录旧列的段落样式
		TextStyle[] paraStyles = new TextStyle[colCount];
		SheetView sheet_1 = emo.interfacekit.table.TableUtils.getSheetAt(doc, id);
		// 记录旧列的记录器
		AttributeSet2[] oldRas = new AttributeSet2[colCount];
		SimpleAttributeSet[] odSas = new SimpleAttributeSet[colCount];
		// 单元格宽度
		float[] cellWidths = new float[colCount];
		boolean b = table.getTableAttr().isAutoFit(); // choice: the table autofit flag (the isAutoFit/setAutoFit pair of TableAttributes), which the comment above names
		boolean trackRevisions = doc.isTrackRevisions();
		int[] revisionIDs = null;
		if (trackRevisions && doc.getContentType() >= 0 && doc.getContentType() <= 5) {
			revisionIDs = ((WPDocument) doc).getRevisionEditor().getRevisionIds(null, 1);
		}
		for (int i = 0; i < colCount; ++i) {
			// 记录原有行的样式
			paraStyles[i] = emo.interfacekit.table.TableUtils.getStyleCopy(sheet_1, range[0], i); // choice: a copy of the cell style (never null), since the indent flags are changed on it below
			// 如果开启单无自适应，采用物理尺寸
			cellWidths[i] = getCellLengthInPoints(sheet_1, range[0], i, b);
			// Indent is marked as set and off on each copied style before the styles are applied
			// to the new rows.
			paraStyles[i].hasIndent = true;
			paraStyles[i].indent = false;
			ComposeElement ce = (ComposeElement) emo.interfacekit.table.TableUtils.getCellValue(sheet_1, range[0], i);
			// A covered grid cell has no value of its own, so the owner's content and the owner
			// handler's width are used instead.
			if (ce == null) {
				ElementContainer ec = table.getCellForGrid(range[0], i);
				if (ec != null && ec.isEmpty()) {
					ElementContainer origin = ec.getOwner();
					ce = (ComposeElement) ec.getOwner().getContent();

					cellWidths[i] = origin.getHandler().getWidth();
				}
			}
			AttributeSet2[] ass = getElementAttributes(doc, table, ce);
			oldRas[i] = ass[0];
			odSas[i] = (SimpleAttributeSet) ass[1];
			// When revisions are tracked in content types 0 to 5, the revision ids are set on the
			// copied attribute set, so new content is created as a tracked revision.
			if (revisionIDs != null && odSas[i] != null)
				doc.getAttributeStyleManager().setRevision(odSas[i], revisionIDs);
		}
		// The model row's layout values are saved before the insert and copied onto every new row
		// further down.
		CellLayoutInfo cellLayoutInfo = table.getRow(range[0]).getLayout();
		// 记录原有行的布局
		float oldHeight = cellLayoutInfo.getWidth();
		boolean oldHeightError = cellLayoutInfo.hasHeightError();
		boolean shenhuan = cellLayoutInfo.isHidden(); // choice: row key 16261 is the break-across-pages flag (AbstractUofWriter writes 跨页 for 1, cantSplit stores 0), kept by RowAttributes as isHidden/setHidden
		int vCenter = cellLayoutInfo.getVertical();
		int halign = cellLayoutInfo.getAlign();
		// 插入行的范围
		int startRow = isBelow ? range[0] : range[0] + 1;
		int endRow = startRow + range[2] - 1;
		Edit edit = TableModelOps.insertRows(doc, id, startRow, range[2]);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(edit);
		}
		int formerEndRow = table.getEndRow();
		int laterEndRow = table.getEndRow() + range[2];
		table.setEndRow(laterEndRow);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new SpanEdit(table, formerEndRow, laterEndRow, 1));
			doc.fireUndoableEditUpdate(new OffsetEdit(doc, pos, range[3] * range[2], 0));
		}
		// The offset change is recorded as an OffsetEdit first, then applied for range[3]
		// positions per inserted row.
		doc.insertOffset(pos, range[3] * range[2], true);
		RowElement[] rows = new RowElement[range[2]];
		for (int i = startRow; i <= endRow; ++i) {
			rows[i - startRow] = new TableRow(table);
		}
		table.replace(doc, startRow, 0, rows, specialEvent, editEvent);
		// 填充行
		DoorsRecord cf = emo.interfacekit.table.TableUtils.getSheetRecord(id, doc);
		for (int i = startRow; i <= endRow; ++i) {
			CellRange cellRange = null;
			ElementContainer[] inserted = new ElementContainer[range[1]];
			ElementContainer orig = null;
			int beginColumn = 0;
			int endColumn = 0;
			for (int j = 0; j < range[1]; ++j) {
				orig = oldRow.getCell(j);
				cellRange = orig.getRange();
				beginColumn = cellRange.getStartColumn();
				endColumn = cellRange.getEndColumn();
				cellRange = new CellRange(i, beginColumn, i, endColumn);
				inserted[j] = new TableCell(rows[i - startRow], cellRange);
				// Cells not flagged in isCol get new content at pos, which then advances by one,
				// and are merged only if they span several columns. Flagged cells get no content
				// and are merged only when their end column exceeds their start column.
				if (!isCol[j]) {
					// 建立ComposeElement
					inserted[j].setValue(insertComposeElementWithAttrs(cf, doc, pos,
							oldRas[beginColumn], odSas[beginColumn]));
					inserted[j].getHandler().setWidth(cellWidths[beginColumn]);
					++pos;
					// 记录合并单元格
					if (cellRange.getColumnCount() <= 1)
						continue;
				} else if (endColumn <= beginColumn) {
					continue;
				}
				mergeCellRange(doc, id, cellRange);
			}
			rows[i - startRow].replace(doc, 0, 0, inserted, specialEvent, editEvent);
		}

		// 更新段落样式和布局
		for (int i = startRow; i <= endRow; ++i) {
			RowElement r = table.getRow(i);
			CellLayoutInfo cellLayout = r.getLayout();
			cellLayout.setAlign(halign);
			cellLayout.setHidden(shenhuan); // choice: the 16261 writer paired with isHidden above
			cellLayout.setHeightError(oldHeightError);
			cellLayout.setWidth(oldHeight);
			cellLayout.setVertical(vCenter);
			for (int j = 0, len = paraStyles.length; j < len; ++j) {
				if (paraStyles[j] != null) {
					setCellStyle(doc, id, i, j, paraStyles[j]);
				}
			}
			// A new row whose saved layout width is 0 gets 21 when canMergeRow accepts it.
			if (oldHeight == 0.0F) {
				if (canMergeRow(r)) {
					cellLayout.setWidth(21.0F);
				}
			}
			for (int j = 0; j < range[1]; ++j) {
				// Borders are applied by cell index, so styles needs at least range[1] entries.
				r.getCell(j).getHandler().setBorder(styles[j]);
			}
		}
	}

	static void insertRowBlock(Document2 doc, TableModel table, int[] rowColRows, boolean isAbove, DocumentEvent specialEvent, DocumentEvent editEvent) {
		// Above uses rowColRows[0] and below uses the next index; rowColRows[1] is passed as the
		// column argument.
		int lineIndex = isAbove ? rowColRows[0] : rowColRows[0] + 1;
		shiftCellsAfterColumn(doc, table, lineIndex, rowColRows[1], specialEvent, editEvent);
	}

	static void setRowAttributes(Document2 doc, TableModel table, CellAttribute[] cas) {
		int len = table.getRowCount();
		SheetView sheet = emo.interfacekit.table.TableUtils.getSheetAt(doc, table.getSheetID());
		for (int i = 0; i < len; i++) {
			SheetView sheetView = (SheetView) sheet;
			// The attributes are applied by row index, so cas needs at least one entry per table
			// row.
			sheet.setCellAttribute(i, -1, cas[i], 1); // choice: a row head attribute is set by setCellAttribute(row, -1, ca, 1), twin TableSorter:706
		}
	}

	/**
	 *
	 * 拉伸或压缩多个单元格.
	 *
	 * 如果expand小于0，压缩之，否则拉伸.
	 *
	 * 涉及到的基本运算操作，包括偏移量调整，合并单元格等.
	 *
	 * 都不要做Undo，放到这里统一作Undo动作.
	 *
	 * @param doc
	 * @param table
	 * @param cells
	 * @param expand
	 *            x轴拉伸系数
	 * @param vertical
	 *            Y轴拉伸系数
	 */
	public static void resizeCells(Document2 doc, TableModel table, ElementContainer[] cells, float expand, float vertical) {
		// Returns without change when expand is 0, no cells are given, or canExpandCells rejects
		// the request. The event span runs from the start of cells[0] to the end of the last cell,
		// so the array is expected in document order.
		if (expand == 0)
			return;
		int cellCount = cells.length;
		if (cellCount == 0)
			return;
		if (!canExpandCells(table, cells, expand))
			return;
		try {
			doc.writeLock();
			// 偏移量计算.
			long pos = cells[0].getStartOffset();
			long offsets = cells[cellCount - 1].getEndOffset() - pos;
			// 构造文档事件.
			DocumentEvent specialEvent = createSpecialEvent2(doc, pos, offsets, 4);
			DocumentEvent specialEvent1 = null;
			// The second event exists only with undo on; otherwise every helper gets null as its
			// edit event.
			if (doc.getUndoFlag()) {
				// 发起特殊事件
				specialEvent1 = createSpecialEvent2(doc, pos, offsets, 4);
				doc.fireUndoableEditUpdate(new TableOpEdit(table, specialEvent1, 9, 0));
			}
			// 获取不重复的受影响行的索引集合.
			int[][] rows = collectRowIndices(table, cells);
			// 对于首个受选择单元格的第一行插入相应的单元格.
			insertLeadingCells(doc, table, rows, specialEvent, specialEvent1);

			// 收集原有范围合并单元格.
			int[][] originCell = collectMergeSpans(table, rows);

			// 替换每个受影响行中的被拉伸的单元格为其第一行的单元格.
			updateCellsInRows(doc, table, rows, specialEvent, specialEvent1);

			// 移动各个(除首行)受影响行中每个单元格以将其放在首行中的正确位置上去.
			moveCells(doc, table, rows, expand, vertical, specialEvent, specialEvent1);

			// 更新原始范围合并单元格.
			updateRangeBorders(doc, table, originCell, specialEvent, specialEvent1);

			// 把多余的区域删除掉.
			cutCellsBetween(doc, table, specialEvent, specialEvent1, true);
			// 更新布局信息.
			resetLayout(table, vertical);

			//重设填充色范围
			emo.interfacekit.table.TableUtils.resetFillRange(table, vertical);
			// Runs after resetLayout and resetFillRange, which follow the insert, collect, update,
			// move, border and cut steps in that order. Each step reads the cell ranges left by
			// the one before, so the steps cannot be reordered.
			refreshMergeAttributes(doc, table);

			if (doc.getUndoFlag()) {
				// 发起特殊事件
				doc.fireUndoableEditUpdate(new TableOpEdit(table, specialEvent, 9, 1));
			}
			// 手工事件通知.
			if (specialEvent.getRanges() != null) {
				// The notification is sent only when the helpers added ranges to the event.
				clearCellContent(doc, table, specialEvent);
			}
		} finally {
			doc.writeUnlock();
		}
	}

	/**
	 * 根据水平方向的不同而处理.
	 *
	 * @param doc
	 * @param table
	 * @param cells
	 * @param expand
	 */
	public static void resizeCellsByMode(Document2 doc, TableModel table, ElementContainer[] cells, float expand, float vertical, boolean isRow) {
		// A row resize goes through resizeCells with its undo bracketing; any other mode goes to
		// updateCellRange with the same arguments.
		if (isRow) {
			resizeCells(doc, table, cells, expand, vertical);
		} else
			updateCellRange(doc, table, cells, expand, vertical);
	}
}
