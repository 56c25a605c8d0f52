package emo.table.model;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableElement;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.style.Style;
import emo.style.TextStyle;
import emo.table.model.undo.ContentEdit;
import emo.table.model.undo.ObjectValueEdit;
import emo.table.model.undo.SpanEdit;
import emo.table.model.undo.StyleEdit;
import emo.table.model.undo.TableAttrEdit;
import emo.table.model.undo.TableFlagEdit;
import emo.table.model.undo.TableMergeEdit;
import emo.table.model.undo.TableOpEdit;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;

public class TableModelOps {

	public static void copySelectedText(TableModel table, DoorsDocument dd, StringBuffer buffer) {
		int firstRow = table.getStartRow();
		int lastRow = table.getEndRow();
		int firstColumn = table.getStartCol();
		// getEndCol is treated as exclusive here, so lastColumn is the last column copied and the
		// inner loop includes it.
		int lastColumn = table.getEndCol() - 1;

		final SheetView sheet = (SheetView) dd.getSheetById(table
				.getSheetID());

		final DoorsRecord record = sheet.getRecord();

		final DoorsRecord doorsRecord = dd.getRecordById(record.getRecordInfo().getId());

		for (int i = firstRow; i <= lastRow; i++)
			for (int j = firstColumn; j <= lastColumn; j++) {
				Object value = TableUtils.getCellValue(sheet, i, j);
				if (value != null && value instanceof ComposeElement) {
					ComposeElement ce = (ComposeElement) value;
					int start = ce.getStartParaRow(null);
					int end = ce.getEndParaRow(null);
					// Paragraph rows run from start inclusive to end exclusive.
					for (int row = start; row < end; row++) {
						int count = 0;
						final int lookup = ((TextRangeElement) AuxSheetUtil.getParagraphElement(
								record, row, 0)).getOtherAttr();
						final int pack = PackedTable.lookup(lookup, 16048);
						final TableModel model = (TableModel) doorsRecord
								.findTableRecord(89,
										pack);
						// A paragraph that resolves to a table record is copied by recursion into
						// the same buffer instead of being read as text.
						if (model != null) {
							copySelectedText(model, dd, buffer);
						} else {
							int len = AuxSheetUtil.getParagraphLength(
									record, row);
							// Element 0 holds the attribute used for the table lookup above.
							// Because count is incremented before the read, text is taken from
							// indices 1 through len.
							while (count < len) {
								count++;
								Object ele = AuxSheetUtil.getParagraphElement(record,
										row, count);
								if (ele instanceof TextLeafElement) {
									new StringBuffer(
											((TextLeafElement) ele).getText());
									buffer.append(((TextLeafElement) ele)
											.getText());
								}
							}
						}
					}
				}

				if (j == lastColumn && buffer.length() > 0
						&& buffer.toString().endsWith("\r")) {
					// With start equal to end, replace removes nothing and inserts "\n" before the
					// trailing "\r". For example, "ab\r" becomes "ab\n\r".
					buffer.replace(buffer.length() - 1, buffer.length() - 1,
							"\n");
				}
			}

	}

	/**
	 * 删除一个单元格
	 */
	public static void deleteCell(TableModel table, ElementContainer cell) {
		Document2 doc = table.getDocument();
		// The workbook and aux sheet are marked as modified before any undo entry or event is
		// created.
		findLastRowIndex(doc);
		if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableOpEdit(table, cell,
					3));
		}
		long start = cell.getStartOffset();
		long end = cell.getEndOffset();
		WPDocument wdoc = (WPDocument) doc;
		// The event covers exactly the cell's offset span, from its start to its end offset.
		DocumentEvent event = wdoc.createSpecialEvent(doc, start, end - start,
				2097152, 0);
		TableElement row = cell.getParent();
		TableElement[] removedChildren = { cell };
		int index = cell.getIndex();
		TableChangeEvent ce = new TableChangeEvent(table, row, index,
				removedChildren, removedChildren, 4);
		event.setRange(ce);
		wdoc.fireChangedUpdate(event);
	}

	/**
	 * 删除整个表格
	 *
	 * @param table
	 *            要删除的表格
	 * @param r
	 *            是否删除子表格
	 */
	public static void removeTable(TableModel table, boolean r) {
		long startOffset = table.getStartOffset();
		long endOffset = table.getEndOffset();
		Document2 doc = table.getDocument();
		int pros = PackedTable.lookup(
				table.getElement().getOtherAttr(),
				16048);
		try {
			// The lock is released in the finally block, so every exit path unlocks.
			doc.writeLock();

			Paragraph row;

			// 顶层表格取文档中的元素，嵌套表格取父表格单元格的内容
			if (table.getParent() == null) {
				row = emo.wp.model.WpTextUtils
						.getElementByOffset(doc, startOffset);
			} else {
				row = (ComposeElement) ((TableModel) table.getParent())
						.getCell(startOffset, doc).getContent();
			}
			// pos is the row index of the table's paragraph within its sheet. It is passed both to
			// the undo edit and to the reinsertion.
			int pos = 0;
			pos = ElementTreeUtil.findRowIndex(doc,
					((ComposeElement) row).getSheet(),
					((ComposeElement) row).getStartParaRow(doc),
					((ComposeElement) row).getEndParaRow(doc), startOffset);
			DoorsRecord rec = TableUtils.getTableStyle(table.getSheetID(), doc);
			int rowCount = table.getChildrenCount();
			int columnCount = table.getEndCol() + 1;
			ArrayList para = new ArrayList();
			// Each entry holds a cell's paragraph-row start and end. An entry stays -1 when the
			// cell has no content or when the row has fewer cells than columnCount.
			int[][][] cells = new int[rowCount][columnCount][2];
			for (int k = 0; k < rowCount; k++) {
				for (int m = 0; m < table.getEndCol() + 1; m++) {
					cells[k][m][0] = -1;
					cells[k][m][1] = -1;
				}
			}

			ArrayList al = new ArrayList();
			for (int i = 0; i < rowCount; i++) {
				RowElement rr = table.getRow(i);
				int rc = rr.getChildrenCount();
				for (int j = 0; j < rc; j++) {
					ElementContainer ce = rr.getCell(j);
					Object o = ce.getContent();
					if (o != null) {
						ComposeElement element = (ComposeElement) o;
						int start = element.getStartParaRow(doc);
						int end = element.getEndParaRow(doc);
						cells[i][j][0] = start;
						cells[i][j][1] = end;
						for (int c = start; c < end; c++) {
							// 找到单元格中相应的子表
							TableModel model = TableUtils
									.loadTableFromElement(
											(TextRangeElement) AuxSheetUtil
													.getParagraphElement(rec, c,
															0), doc);
							if (table != null) {
								al.add(model);
							}
							int len = AuxSheetUtil.getParagraphLength(rec, c);
							Paragraph[] ps = new Paragraph[len];
							for (int k = 0; k < len; k++) {
								ps[k] = (Paragraph) AuxSheetUtil
										.getParagraphElement(rec, c, k);
							}
							para.add(ps);
						}
					}
				}
			}

			// This flattens the list into one array per paragraph row, in row-then-cell order. The
			// same count is stored in the undo edit.
			int paraCount = para.size();
			Paragraph[][] ps = new Paragraph[paraCount][];
			for (int i = 0; i < paraCount; i++) {
				ps[i] = (Paragraph[]) para.get(i);
			}

			ChangeEvent evt = new ChangeEvent(doc, startOffset, endOffset
					- startOffset, 1, 0);
			evt.setChildren(new Paragraph[] { row });

			// The undo edit is fired before the reinsertion, so it captures the table bounds, pos,
			// the cell row bounds and pros while they still describe the table.
			if (doc.getUndoFlag()) {
				TableMergeEdit edit = new TableMergeEdit(doc,
						row, table, startOffset, endOffset,
						pos, 1, paraCount, cells, pros,
						2);
				doc.fireUndoableEditUpdate(edit);
			}

			// The cells' paragraphs are inserted at pos under row, in place of the table, and
			// listeners are notified with evt.
			ParagraphEditor.INSTANCE.insertComposeElement(startOffset,
					row, pos, ps, 1, evt);
			((WPDocument) doc).fireInsertUpdate(evt);

			TableUtils.getTableList(doc).remove(table);

			// The aux entry keyed by pros is cleared only when it holds a value.
			if (AuxSheetUtil.getParagraphValue(
					doc.getAuxSheet(), 89, pros) != null) {
				AuxSheetUtil.setParagraphValue(doc, doc
						.getAuxSheet(), 89, pros,
						null);
			}

			// Nested tables are removed after the parent, and only when r is true. Null entries in
			// al are skipped.
			if (r) {
				int n = al.size();
				for (int i = 0; i < n; i++) {
					if (al.get(i) != null) {
						removeTable((TableModel) al.get(i), true);
					}
				}
				al.clear();
			}
		} finally {
			doc.writeUnlock();
		}
	}

	/**
	 * 删除多个单元格
	 *
	 * @param table1
	 *            要删除的单元格所在表格
	 * @param cellsOffset
	 *            要删除的单元格的偏移量
	 */
	public static void cutCellsByOffsets(TableModel table1, long[] cellsOffset) {
		Document2 doc = table1.getDocument();
		findLastRowIndex(doc);
		if(doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableOpEdit(table1,
					cellsOffset, 1));
		}
		int length2 = cellsOffset.length;
		// cellsOffset is read as start/end pairs. The first and last entries bound the whole
		// event. An empty array fails here, and an odd trailing entry is ignored by length2 / 2.
		long start = cellsOffset[0];
		long end = cellsOffset[length2 - 1];
		WPDocument wpd = (WPDocument) doc;

		DocumentEvent evt = wpd.createSpecialEvent(doc, start, end - start,
				2097152, 0);
		long endOff;
		// An event whose end offset is below 1 has its offset set to 1.
		if (evt.getEndOffset() < 1L) {
			evt.setOffset(1L);
		}

		for (int i = 0; i < length2 / 2; i++) {
			start = cellsOffset[i * 2];
			endOff = cellsOffset[i * 2 + 1];
			// The end offset is exclusive, so it is stepped back to land inside the last cell
			// unless the pair is empty. For example, the pair (100, 120) looks up cells at 100 and
			// 119.
			if (endOff != start) {
				endOff--;
			}

			RowElement row = table1.getRow(start, doc);
			ElementContainer cell = table1.getCell(start, doc);
			ElementContainer cell2 = table1.getCell(endOff, doc);
			int in1 = cell.getIndex();
			int in2 = cell2.getIndex();

			// The cells from in1 to in2 form one contiguous run in the row found at start. in2
			// must not be less than in1.
			ElementContainer[] removedChildren = new ElementContainer[in2 - in1
					+ 1];
			for (int j = in1; j <= in2; j++) {
				removedChildren[j - in1] = row.getCell(j);
			}
			evt.setRange(new TableChangeEvent(table1, row, removedChildren,
					8));
		}

		wpd.fireChangedUpdate(evt);

	}

	/**
	 * 标记工作簿和辅助表已修改
	 */
	protected static void findLastRowIndex(Document2 doc) {

		TableUtils.getWorkBook(doc).mustSave(true);

		doc.getAuxSheet().setAuxSheetFlag(true);

	}

	public static void setColumnWidth(Document2 d, int index, int col, float w) {
		SheetView sheet = TableUtils.getWorkSheet(d, index);
		setRowHeight(d, sheet, col, w);
	}

	public static void setCellStyle(Document2 d, int index, int row, int col, TextStyle style) {
		SheetView sheet = TableUtils.getWorkSheet(d, index);
		Workbook wb = sheet.getWorkbook();
		// The old style is copied only when undo is on; otherwise old stays null.
		TextStyle old = d.getUndoFlag() ? TableUtils.getCopyOfStyle(sheet, row, col) : null;
		sheet.setStyleIndex(row, col, wb.getLibSet().findLibIndex(style), 1);
		if (d.getUndoFlag()) {
			d.fireUndoableEditUpdate(new TableAttrEdit(d, index, row, col, old, 10000));
		}
	}

	public static void setCellValue(Document2 d, int index, int row, int col, Object value) {
		SheetView sheet = TableUtils.getWorkSheet(d, index);
		Object old = TableUtils.getCellValue(sheet, row, col);
		// This is an identity check. A distinct but equal value still adds a new value entry and
		// records an edit.
		if (old == value)
			return;
		int oldIndex = sheet.getCellAttr(row, col, 32708);
		// A null value stores index -1.
		int valueIndex = value != null ? sheet.getRecord().addValue(23, value) : -1;
		TableUtils.setCellAttr(sheet, row, col, 32708, valueIndex);

		if (d.getUndoFlag()) {
			d.fireUndoableEditUpdate(new ContentEdit(d, index, row, col, oldIndex, valueIndex, 2));
		}
	}

	public static void setColumnStyle(Document2 d, int index, int col, TextStyle style) {
		TextStyle old = d.getUndoFlag() ? getColumnStyleAt(d, index, col) : null;
		TableUtils.getWorkSheet(d, index).setColumnStyleIndex(col, TableUtils.getWorkBook(d).getLibSet().findLibIndex(style), 1);
		if (d.getUndoFlag()) {
			d.fireUndoableEditUpdate(new TableAttrEdit(d, index, col, 0, old, 10001));
		}
	}

	public static void setSheetStyle(Document2 d, int index, TextStyle style) {
		TextStyle old = d.getUndoFlag() ? getSheetStyleAt(d, index) : null;
		TableUtils.getWorkSheet(d, index).setSheetStyleIndex(TableUtils.getWorkBook(d).getLibSet().findLibIndex(style));
		if (d.getUndoFlag()) {
			d.fireUndoableEditUpdate(new TableAttrEdit(d, index, 0, 0, old, 10002));
		}
	}

	// 区域跨多行或多列时合并单元格
	protected static void mergeCellRange(Document2 d, int index, CellRange range) {
		// Ranges of a single cell are left unmerged. The merge edit is created regardless of the
		// undo flag but fired only when undo is on.
		if (range.getColumnCount() > 1 || range.getRowCount() > 1) {
			Edit edit = mergeCells(d, index, range.getStartRow(), range.getStartColumn(), range.getRowCount(),
					range.getColumnCount());
			if (d.getUndoFlag()) {
				d.fireUndoableEditUpdate(edit);
			}
		}
	}

	protected static void setCellObject(Document2 d, int sheetId, ElementContainer cell, int value, Object objValue) {
		cell.setContent(objValue);
		CellRange range = cell.getRange();
		int row = range.getStartRow();
		int col = range.getStartColumn();
		SheetView sheet = TableUtils.getWorkSheet(d, sheetId);
		int oldIndex = sheet.getCellAttr(row, col, 32708);

		TableUtils.setCellAttr(sheet, row, col, 32708, value);

		if (d.getUndoFlag()) {
			d.fireUndoableEditUpdate(new ContentEdit(d, sheetId, row, col, oldIndex, value, 2));
		}
	}

	public static void setCellObjectWithEdit(Document2 d, int sheetId, ElementContainer cell, int index, Object value,
			Edit edit) {

		((TableCell) cell).setValueRecorded(value, edit);
		CellRange range = cell.getRange();
		int row = range.getStartRow();
		int col = range.getStartColumn();
		SheetView sheet = TableUtils.getWorkSheet(d, sheetId);
		int oldIndex = sheet.getCellAttr(row, col, 32708);
		TableUtils.setCellAttr(sheet, row, col, 32708, index);
		if (d.getUndoFlag()) {
			edit.addEdit(
					new ContentEdit(d, sheetId, row, col, oldIndex, index, 2));
		}
	}

	public static void removeText(Document2 document, long r, long e) {
		WPDocument f = (WPDocument) document;
		f.removeTextRange(r, e);
	}

	protected static void setRowHeight(Document2 doc, SheetView view, int col, float width) {
		view.setBatchMode(true);
		// The old width is read before fillRange so the undo entry holds the previous value.
		final float old = getCellLength(view, col);

		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new TableAttrEdit(doc, view.getSheetIndex(), col, Float.valueOf(old),
					100001));
		}

		// The width is stored as an int: the rounded width times 1000, truncated. If rounding
		// gives 12.346, the stored value is 12346.
		fillRange(view, col, 16263,
				(int) (1000 * TableUtils.roundToThousandth(width)));
		view.setBatchMode(false);
	}

	protected static void setCellStyleId(Document2 d, SheetView view, int row, int col, int index) {
		TextStyle old = d.getUndoFlag() ? TableUtils.getCopyOfStyle(view, row, col) : null;
		view.setStyleIndex(row, col, index, 1);
		if (d.getUndoFlag()) {
			d.fireUndoableEditUpdate(new TableAttrEdit(d, view.getSheetIndex(), row, col, old, 10000));
		}
	}

	private static void clearCellRange(Document2 d, SheetView view, int sRow, int sCol, int eRow, int eCol, boolean undo) {
		for (int row = sRow; row <= eRow; row++)
			for (int col = sCol; col <= eCol; col++) {
				// The top-left cell of the range keeps its value. Every other non-null cell is
				// cleared, and cells that are already null record no undo entry.
				if (row == sRow && col == sCol)
					continue;

				if (TableUtils.getCellValue(view, row, col) == null)
					continue;
				if (undo && d.getUndoFlag()) {
					int oldStyleIndex = view.getCellAttr(row, col, 32708);
					Object oldContent = TableUtils.getCellValue(view, row, col);
					Object newContent = view.getRawValue(row, col);
					d.fireUndoableEditUpdate(new StyleEdit(view, row, col, oldContent, newContent,
							oldStyleIndex));
				}
				TableUtils.setCellAttr(view, row, col, 32708, -1);
				view.setRawValue(row, col, null);
			}
	}

	protected static void setCellStyleFromLib(Document2 d, SheetView view, int row, int col, TextStyle style) {
		Workbook wb = view.getWorkbook();
		TextStyle old = d.getUndoFlag() ? TableUtils.getCopyOfStyle(view, row, col) : null;
		view.setStyleIndex(row, col, wb.getLibSet().findLibIndex(style), 1);
		if (d.getUndoFlag()) {
			d.fireUndoableEditUpdate(new TableAttrEdit(d, view.getSheetIndex(), row, col, old, 10000));
		}
	}

	public static void setCellContent(Document2 d, SheetView view, int row, int col, Object content) {
		if(d.getUndoFlag()) {
			// The old raw value is read before it is overwritten so the edit can restore it.
			Object o = view.getRawValue(row, col);
			d.fireUndoableEditUpdate(new ObjectValueEdit(view, row, col, o, content));
		}
		view.setRawValue(row, col, content);
	}

	protected static void setSheetStyleOf(Document2 d, SheetView view, TextStyle style) {

		TextStyle old = d.getUndoFlag() ? getSheetStyle(view) : null;
		view.setSheetStyleIndex(TableUtils.getWorkBook(d).getLibSet().findLibIndex(style));
		if (d.getUndoFlag()) {
			d.fireUndoableEditUpdate(new TableAttrEdit(d, view.getSheetIndex(), 0, 0, old, 10002));
		}
	}

	public static void compactTable(Document2 doc, TableModel model) {
		try {
			doc.writeLock();
			long start = model.getStartOffset();
			long end = model.getEndOffset();
			DocumentEvent evt = createSpecialEvent2(doc, start, end - start, 1);
			DocumentEvent docEvent = null;
			if (doc.getUndoFlag()) {
				// docEvent is built only when undo is on and is otherwise null. It is passed
				// through to shiftCellRanges and createCellEdit.
				docEvent = createSpecialEvent2(doc, start, end - start, 2);
				TableOpEdit edit = new TableOpEdit(model, docEvent,
						9, 0);
				doc.fireUndoableEditUpdate(edit);
			}

			shiftCellRanges(doc, model, evt, docEvent, true);

			int rowCount = model.getRows().size();
			int lastRow = rowCount - 1; // 最后一行
			RowElement lastRowElement = model.getRow(lastRow);
			lastRowElement.getCell(lastRowElement.getChildrenCount() - 1);
			int columnCount = model.getEndCol();

			// Indexes run from 0 to columnCount. Column 0 is never tested, so emptyColumns[0] is
			// always false.
			boolean[] emptyColumns = new boolean[columnCount + 1]; // 表格中的空栏
			SheetView sheet = TableUtils.getWorkSheet(doc, model.getSheetID());

			int emptyColumnCount = 0;
			for (int i = 1; i <= columnCount; i++) {
				int j;
				for (j = 0; TableUtils.getCellValue(sheet, j, i) == null && j < rowCount; j++) {
				}
				// A column counts as empty only when every row from 0 to rowCount - 1 has a null
				// value in it.
				emptyColumns[i] = j == rowCount;
				if (emptyColumns[i]) {
					emptyColumnCount++;
				}
			}
			if (doc.getUndoFlag()) {
				SpanEdit colSpan = new SpanEdit(model, model.getEndCol(),
						columnCount - emptyColumnCount, 2);
				SpanEdit rowSpan = new SpanEdit(model, model.getEndRow(),
						lastRow, 1);
				doc.fireUndoableEditUpdate(colSpan);
				doc.fireUndoableEditUpdate(rowSpan);
			}

			model.setEndRow(lastRow);// 根据最后一行结束所在行确定表格最后一行
			model.setEndCol(columnCount - emptyColumnCount);// 减去空栏数

			// With no empty columns, only the span changes apply. The finally block still unlocks,
			// but the later refresh and the closing edit are skipped.
			if (emptyColumnCount <= 0) {
				return;
			}
			TableChangeEvent ce = new TableChangeEvent(model, model,
					emptyColumns, 131072);

			if (evt != null) {
				evt.setRange(ce);
			}

			for (int i = 0; i < rowCount; i++) {
				RowElement row = model.getRow(i);
				int rcc = row.getChildrenCount() - 1;
				int endCol = row.getCell(rcc).getRange().getEndColumn();

				int startCol = row.getCell(0).getRange().getStartColumn2();

				for (int j = Math.min(columnCount, endCol); j >= startCol;) {

					// k is the nearest non-empty column at or left of j, so j - k empty columns
					// end at j. For example, with columns 4 and 5 empty and j = 5, k is 3 and the
					// covering cell's end column drops by 2.
					int k = j;
					for (; k >= 0; k--) {
						if (!emptyColumns[k]) {
							break;
						}
					}
					if (j > k) {
						ElementContainer ec = row
								.getCell(findChildIndexAtColumn(row, j));

						if (ec != null) {

							CellRange range = ec.getRange();
							CellRange newRange = new CellRange(range
									.getStartRow(), range.getStartColumn(),
									range.getEndRow(), range.getEndColumn()
											- (j - k));
							if (doc.getUndoFlag()) {
								doc.fireUndoableEditUpdate(new ContentEdit(
										model, ec.getParent().getIndex(), ec
												.getIndex(), ec.getRange().clone(), 1));
							}
							ec.setRange(newRange);

							if (evt != null) {
								evt.setRange(createCellEdit(model, ec, docEvent));
							}
						}
					}

					// After a run, scanning resumes left of the run. A non-empty j gives k == j
					// and simply moves one column left.
					j = k - 1;
				}
				for (int j = rcc; j >= 0; j--) {
					ElementContainer ec = row.getCell(j);
					CellRange range = ec.getRange();
					int startColumn = range.getStartColumn();

					// 计算ec左边的空栏数
					int emptyCols = 0;

					// A cell shifts left by the number of empty columns at or left of its start.
					// For example, a cell starting at 6 with columns 2 and 4 empty moves to start
					// at 4.
					for (int k = startColumn; k >= 0; k--) {
						if (emptyColumns[k]) {
							emptyCols++;
						}
					}
					if (emptyCols > 0) {

						CellRange newRange = new CellRange(range.getStartRow(),
								range.getStartColumn() - emptyCols, range
										.getEndRow(), range.getEndColumn()
										- emptyCols);

						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new ContentEdit(model, ec
									.getParent().getIndex(), ec.getIndex(), ec
									.getRange().clone(), 1));
						}
						ec.setRange(newRange);
					}
				}

			}
			int sheetIndex = model.getSheetID();
			for (int i = emptyColumns.length - 1; i >= 0; i--) {
				if (emptyColumns[i]) {
					// emptyColumns[0] is never true, so i - 1 is at least 0 here. Column i's width
					// is added to column i - 1, and each row's format at i is applied to i - 1.
					float width1 = getRowHeight(doc, sheetIndex, i);
					float width2 = getRowHeight(doc, sheetIndex, i - 1);

					float w = width1 + width2;// 新的宽度
					int r = rowCount;
					Style[] styles = new Style[r];
					for (int j = 0; j < r; j++) {
						styles[j] = TableCellFormats.readCellFormat(doc, model,
								sheetIndex, j, i);
					}
					for (int j = 0; j < r; j++) {
						TableCellFormats.applyCellFormat(doc, sheetIndex, j,
								i - 1, j, i - 1, (short) 8,
								styles[j]);
					}

					Edit edit = insertRows(doc, sheetIndex, i);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(edit);
					}
					model.setColumnWidthForGrid(i - 1, w);
				}
			}
			if (doc.getUndoFlag()) {
				// This edit uses the same code as the one fired before the changes, with flag 1
				// instead of 0.
				TableOpEdit edit = new TableOpEdit(model, evt,
						9, 1);
				doc.fireUndoableEditUpdate(edit);
			}
			refreshMergeAttributes(doc, model);
			TableUtils.refreshTable(model);
			clearCellContent(doc, model, evt);

		} finally {
			doc.writeUnlock();
		}
	}

	/**
	 * 设置表格宽度
	 *
	 * @param doc
	 *            文档
	 * @param t
	 *            表格
	 * @param m
	 *            要设置的表格宽度
	 */
	public static void setTableWidth(Document2 doc, TableModel t, float m) {
		// 清除表格属性标志并记录撤销
		if (t.getTableAttr().isTableAttrSet()) {
			t.getTableAttr().setTableAttrFlag(false);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableFlagEdit(doc, t,
						(TextRangeElement) t.getElement(), true, false));
			}
			SimpleAttributeSet attrs = new SimpleAttributeSet();
			doc.getAttributeStyleManager().setNeedRaoPai(attrs, false);
			((TextRangeElement) t.getElement()).applyAttributes(attrs,
					doc.getAuxSheet());
		}
		// The width type is reset to 0 before the new width value is stored.
		t.getTableAttr().setType(0);
		t.getTableAttr().setTableWidthValue(m);
	}
}
