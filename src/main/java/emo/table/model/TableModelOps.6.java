package emo.table.model;
import app.doors.CellRange;
import emo.sheet.WorkSheet;
import emo.doors.undo.Edit;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.book.model.SheetView;
import emo.api.text.model.Element;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.interfacekit.table.TableUtils;
import emo.style.BorderStyle;
import emo.style.TextStyle;
import emo.table.model.undo.ContentEdit;
import emo.table.model.undo.OffsetEdit;
import emo.table.model.undo.OffsetEdit2;
import emo.table.model.undo.SpanEdit;
import emo.table.model.undo.TableOpEdit;
import emo.wp.funcs.bookmark.BookmarkHandler;

public class TableModelOps {

	public static void deleteRows(Document2 doc, TableModel table, int st, int end) {
		try {
			doc.writeLock();
			long start = table.getStartOffset();
			long end1 = table.getEndOffset();
			long size = end1 - start;
			DocumentEvent before = createSpecialEvent2(doc, start, size, 1);
			DocumentEvent after = null;
			if (doc.getUndoFlag()) {
				after = createSpecialEvent2(doc, start, size, 2);
				// This edit and the one fired after the loop (last argument 0, then 1) bracket all
				// per-row edits for undo.
				doc.fireUndoableEditUpdate(new TableOpEdit(table, after, 9, 0));
			}
			int sid = table.getSheetID();
			// Row 0 is never deleted; a request starting at 0 begins at row 1.
			if (st == 0) {
				st++;
			}
			// Rows are walked from the last one down, so removing row i never shifts the indices
			// of rows still to be visited.
			for (int i = end; i >= st; i--) {
				RowElement row = table.getRow(i);
				if (row != null) {
					long start1 = row.getStartOffset();
					long end2 = row.getEndOffset();
					long len2 = end2 - start1;
					// only rows holding at most one offset are removed
					if (len2 < 2) {
						if (len2 > 0) {
							if (doc.getUndoFlag()) {
								OffsetEdit edit = new OffsetEdit(doc, start1, len2, 1);
								doc.fireUndoableEditUpdate(edit);
							}
							doc.removeOffset(start1, len2, true);
						}
						int count2 = row.getChildrenCount();
						RowElement rowo = table.getRow(i - 1);
						// A row with fewer cells than the row above is kept, because some of its
						// cells are still covered by merges from above.
						if (rowo != null && count2 < rowo.getChildrenCount()) {
							continue;
						}
						for (int j = 0; j < count2; j++) {
							ElementContainer cell = row.getCell(j);
							// Only covered cells matter here: their merge anchor loses one row,
							// e.g. rows 2..4 become 2..3.
							if (!cell.isEmpty()) {
								continue;
							}
							ElementContainer anchor = cell.getMergeAnchor();
							// The border style is read before setRange and written back after it,
							// so shrinking the range keeps the anchor's borders.
							BorderStyle bs = anchor.getStyle().getBorderStyle();
							CellRange range = anchor.getRange();
							CellRange range2 = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow()-1, range.getEndColumn());
							if (doc.getUndoFlag()) {
								doc.fireUndoableEditUpdate(new ContentEdit(table, anchor.getParent().getIndex(), anchor.getIndex(), anchor.getRange().clone() , 1));
							}
							anchor.setRange(range2);
							anchor.getStyle().setBorderStyle(bs);
						}
						// Every cell below the removed row moves up one, e.g. rows 5..6 become
						// 4..5; each old range is recorded for undo before it is replaced.
						int rows = table.getRowCount();
						for (int tt = i + 1; tt < rows; tt++) {
							row = table.getRow(tt);
							count2 = row.getChildrenCount();
							for (int j = 0; j < count2; j++) {
								ElementContainer cell = row.getCell(j);
								CellRange range = cell.getRange();
								CellRange range2 = new CellRange(range.getStartRow()-1, range.getStartColumn(), range.getEndRow()-1, range.getEndColumn());

								if (doc.getUndoFlag()) {
									doc.fireUndoableEditUpdate(new ContentEdit(table, cell.getParent().getIndex(), cell.getIndex(), cell.getRange().clone() , 1));
								}		
								cell.setRange(range2);
							}
							
						}	
						// The removed row's height is added to the row above, e.g. 20 + 15 = 35,
						// so the grid keeps its total height.
						float hei = table.getRowHeightForGrid(i - 1) + table.getRowHeightForGrid(i);
						setCellValue(doc, sid, i - 1, hei);
						Element[] eles = { table.getRow(i) };
						count2 = eles[0].getChildrenCount();
						if (count2 > 0) {
							eles[0].replace(doc, 0, count2, null, before, after);
						}
						table.replace(doc, i, 1, null, before, after);
						Edit edit2 = insertColumns(doc, table.getSheetID(), i);
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(edit2);
							doc.fireUndoableEditUpdate(new SpanEdit(table, table.getEndRow(), table.getEndRow() - 1, 1));
						}
						table.setEndRow(table.getEndRow() - 1);						
					}
				}
			}
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableOpEdit(table, before, 9, 1));
			}					
			refreshMergeAttributes(doc, table);
			notifyTableChanged(doc, table, before);
		} finally {
			doc.writeUnlock();
		}
	}

	private static void adjustFormulaRange(Document2 doc, TableModel table, int none, int indexEnd, int parentIndex, int befIndex) {
		if (isUnsupported()) {
			if (indexEnd < none || befIndex < parentIndex) {
				return ;
			}
			SheetView sheet = TableUtils.getSheetView(doc, table.getSheetID());			
			Edit edit = TableUtils.getWorkBook(doc).adjustFTFormula(sheet, none, parentIndex, indexEnd, befIndex, true, true, false);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(edit);
			}
		}
	}

	private static void moveCellBlock(Document2 doc, TableModel table, int row2, int row, int cs, int ce, DocumentEvent before, DocumentEvent after) {
		if (row2 == row) {
			return;
		}
		ElementContainer cell4 = table.getCellForGrid(row, cs);
		ElementContainer cell5 = table.getCellForGrid(row, ce);
		int startCol2 = cell4.getIndex();
		int endCol2 = cell5.getIndex();
		// cs and ce are grid columns; each row maps them to its own child indices, which differ
		// when merges are present.
		cell4 = table.getCellForGrid(row2, cs);
		cell5 = table.getCellForGrid(row2, ce);
		int sp1 = cell4.getIndex();
		int ep1 = cell5.getIndex();
		ElementContainer[] cells1 = new ElementContainer[ep1 - sp1 + 1];
		for (int i = sp1; i <= ep1; i++) {
			cells1[i - sp1] = table.getCell(row2, i);
			cells1[i - sp1].clearContent();
		}
		ElementContainer[] cells2 = new ElementContainer[endCol2 - startCol2 + 1];
		for (int i = startCol2; i <= endCol2; i++) {
			cells2[i - startCol2] = table.getCell(row, i);
		}
		// e1 is the number of offsets the target block holds, and e2 is the number its non-empty
		// source cells will need. If the target holds 3 and the source has 2 non-empty cells, 1
		// offset is removed.
		if (cellArraysDiffer(cells1, cells2)) {
			long offEnd = cell4.getStartOffset();
			long offEnd2 = cell5.getEndOffset();
			long e1 = offEnd2 - offEnd;
			long e2 = 0;
			for (int i = startCol2; i <= endCol2; i++) {
				if (!cells2[i - startCol2].isEmpty()) {
					e2++;
				}
			}
			OffsetEdit2 edit = null;
			if (doc.getUndoFlag()) {
				edit = new OffsetEdit2(doc, table, table.getStartOffset(), 1, 2, 0);
				doc.fireUndoableEditUpdate(edit);
			}
			OffsetEdit2 edit3 = null;
			if (e1 != e2) {
				if (doc.getUndoFlag()) {
					if (e1 > e2) {
						edit3 = new OffsetEdit2(doc, table, offEnd,
								e1 - e2, 1, 1);
						doc.fireUndoableEditUpdate(edit3);
					} else {
						edit3 = new OffsetEdit2(doc, table, offEnd2,
								e2 - e1, 0, 1);
						doc.fireUndoableEditUpdate(edit3);
					}
				}
				if (e1 > e2) {
					removeTextRange(doc, table, offEnd, e1 - e2);
				} else {
					doc.insertOffset(offEnd2, e2 - e1, true);
				}
			
			}
			for (int i = sp1; i <= ep1; i++) {
				cells1[i - sp1].setValue(null);
			}
			ElementContainer[] cells = new ElementContainer[cells2.length];
			RowElement ele = table.getRow(row2);
			WorkSheet sheet = TableUtils.getWorkSheet(table.getSheetID(), doc);
			ElementContainer cell6 = null;
			long offset = offEnd;
			for (int i = startCol2; i <= endCol2; i++) {
				CellRange range = cells2[i - startCol2].getRange();
				// The copied range is moved to row2 and keeps its row count, e.g. rows 5..6 copied
				// to row 3 become 3..4.
				range = new CellRange(row2, range.c0(), range.getRowCount() + row2 - 1, range.c1());
				cell6 = new TableCell(ele, range);
				if (!cells2[i - startCol2].isEmpty()) {
					// Each non-empty cell takes the next offset in turn, starting at the block's
					// first offset.
					cell6.setValue(insertComposeElement(sheet, doc, offset));
					++offset;
				}
				cells[i - startCol2] = cell6;
			}
			ele.replace(doc, sp1, ep1 - sp1 + 1, cells, before, after);
			if (e1 > e2) {
				if (doc.getUndoFlag()) {
					edit = new OffsetEdit2(doc, table, offEnd,
							e1 - e2, 1, 0);
					doc.fireUndoableEditUpdate(edit);
				}
			} else {
				if (doc.getUndoFlag()) {
					edit = new OffsetEdit2(doc, table, offEnd2,
							e2 - e1, 0, 0);
					doc.fireUndoableEditUpdate(edit);
				}
			}
			if (doc.getUndoFlag()) {
				edit = new OffsetEdit2(doc, table, table.getStartOffset(), 1, 2, 1);
				doc.fireUndoableEditUpdate(edit);
			}
		}
	}

	private static void adjustRowSpans(Document2 doc, TableModel table, int st, int end, int tbIndex, DocumentEvent before, DocumentEvent after) {
		RowElement tRow = table.getRow(tbIndex);
		ElementContainer cell3 = null;
		ElementContainer danchor = null;
		boolean atStart = tbIndex == st;
		boolean afterStart = tbIndex != st;
		for (int i = 0; i < tRow.getChildrenCount(); i++) {
			cell3 = tRow.getCell(i);
			if (!cell3.isSpanning() || !cell3.isEmpty()) {
				continue;
			}
			CellRange range7 = cell3.getRange();
			danchor = cell3.getMergeAnchor();
			CellRange range71 = danchor.getRange();
			boolean over = false;
			// over is true only when the anchor's span begins before st and ends after end, so it
			// encloses every deleted row.
			if (range71.getStartRow() < st && range71.getEndRow() > end) {
				over = true;
			}
			if (range71.getStartRow() - tbIndex >= range71.getRowCount()) {
				continue;
			}
			// atStart and afterStart are always opposite. In the first row, a span that does not
			// enclose the deletion is cut to end just above it.
			if (atStart && !over) {
				CellRange newRange = new CellRange(range71.getStartRow(), range71.getStartColumn(), tbIndex - 1, range71.getEndColumn());
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new ContentEdit(table, danchor.getParent().getIndex(), danchor.getIndex(), danchor.getRange().clone() , 1));
				}
				danchor.setRange(newRange);
				recordRangeUndo(doc, table.getSheetID(), newRange);
				if (before != null) {
					before.setRange(createCellEdit(table, danchor, after));
				}
			}
			if (afterStart) {
				if (over) {
					// An enclosing span shrinks by the number of deleted rows, e.g. 1..8 with rows
					// 3..5 deleted becomes 1..5.
					CellRange newRange = new CellRange(range71.getStartRow(), range71.getStartColumn(), range71.getEndRow() - (end - st + 1), range71.getEndColumn());
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ContentEdit(table, danchor.getParent().getIndex(), danchor.getIndex(), danchor.getRange().clone() , 1));
					}
					danchor.setRange(newRange);
					recordRangeUndo(doc, table.getSheetID(), newRange);
					if (before != null) {
						before.setRange(createCellEdit(table, danchor, after));
					}
				} else {
					// Otherwise the covered cell becomes a new anchor from this row to the old
					// anchor's end row, and it takes a fresh offset and element.
					CellRange range3 = new CellRange(tbIndex, range7.getStartColumn(), range71.getEndRow(), range7.getEndColumn());
					long offset = cell3.getStartOffset();
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new OffsetEdit(doc, offset, 1, 0));
					}
					doc.insertOffset(offset, 1, true);
					Object ele = insertComposeElement(TableUtils.getWorkSheet(table.getSheetID(), doc), doc, offset);
					cell3.setValue(ele);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ContentEdit(table, cell3.getParent().getIndex(), cell3.getIndex(), cell3.getRange().clone() , 1));
					}
					cell3.setRange(range3);
					recordRangeUndo(doc, table.getSheetID(), range3);
					if (before != null) {
						before.setRange(createCellEdit(table, cell3, after));
					}
				}
			}
		}
	}

	private static void refreshRowCells(Document2 doc, TableModel table, int row, DocumentEvent before, DocumentEvent after) {
			RowElement tRow = table.getRow(row);
			ElementContainer cell3 = null;
			int count3 = tRow.getChildrenCount();
			for (int i = 0; i < count3; i++) {
				cell3 = tRow.getCell(i);
				if (!cell3.isEmpty()) {
					continue;
				}
				splitCellAt(doc, table, cell3, row, before, after);
			}
			// Every covered cell in the row is split before the whole table's cells are refreshed.
			refreshCells(doc, table, before, after, true);
	}

	private static void removeTextRange(Document2 doc, TableModel table,
			long start1, long e1) {
		// handler 0 holds the bookmarks
		if (doc.existHandler(0)) {
			BookmarkHandler bh = (BookmarkHandler)doc.getHandler(0);
			bh.remove(start1, e1);
		}
		doc.removeOffset(start1, e1, true);
		doc.getBidiStrategy().applyOffsetChange(doc, start1, e1, true);
	}

	public static void applyCellFormat(Document2 doc, TableModel table, SheetView smode,
			int row, int cs, int ce, int fontSize, float fontColor, com.android.a.a.g lstyle) {
		// Rows outside the table are ignored.
		if (row < 0 || row > table.getChildrenCount() - 1) {
			return;
		}
		ElementContainer cell = table.getCellForGrid(row, cs);
		if (cell != null) {
			CellRange range = cell.getRange();
			// A merged cell that starts left of cs is left out: cs moves past its end, e.g. cs 2
			// inside merge 1..3 becomes 4.
			if (range.getStartColumn() < cs) {
				cs = range.getEndColumn() + 1;
			}
		}
		cell = table.getCellForGrid(row, ce);
		if (cell != null) {
			CellRange range = cell.getRange();
			// Likewise, a merged cell reaching past ce is left out, so only cells fully inside
			// cs..ce are restyled.
			if (range.getEndColumn() > ce) {
				ce = range.getStartColumn() - 1;
			}
		}
		for (int i = cs; i <= ce; i++) {
			cell = table.getCellForGrid(row, i);
			if (cell != null) {
				CellRange range = cell.getRange();									        
		        // The style is copied from the cell's anchor position, changed and written back. A
		        // merged cell is visited once for each column it spans.
		        final TextStyle tableStyle = TableUtils.getCopyOfStyle(smode,
		        		range.getStartRow(), range.getStartColumn());
	            tableStyle.formatChanged = true;
	            tableStyle.fontSize = fontSize;
	            tableStyle.lineStyle = lstyle;
	            tableStyle.fontColor = fontColor;
                setCellStyleFromLib(doc, smode, range.getStartRow(), range.getStartColumn(), tableStyle);
			}
		}
	}

	public static void clearCellContent(Document2 doc, TableModel table, ElementContainer cell) {
		// Auto-fit is turned off before the content at the cell's top-left position is cleared.
		cell.getStyle().setAutoFit(false);
		SheetView sheet = TableUtils.getSheetView(doc, table.getSheetID());
		CellRange range = cell.getRange();
		setCellContent(doc, sheet, range.getStartRow(),
				range.getStartColumn(), null);
	}


	public static void resizeCell(Document2 doc, TableModel table, ElementContainer cell, float wi, float hg) {
		if (!canResizeCell(table, cell, wi)) {
			return;
		}
		ElementContainer cell2 = cell;
		// A covered cell is resized through its merge anchor.
		if (cell.isEmpty()) {
			cell2 = cell.getMergeAnchor();
		}
		long start = cell2.getStartOffset();
		long end = cell2.getEndOffset();
		try {
			doc.writeLock();
			long size = end - start;
			DocumentEvent before = createSpecialEvent2(doc, start, size, 4);
			DocumentEvent after = null;
			if (doc.getUndoFlag()) {
				after = createSpecialEvent2(doc, start, size, 4);
				doc.fireUndoableEditUpdate(new TableOpEdit(table, after, 9, 0));
			}
			CellRange range = cell2.getRange();
			ElementContainer next = cell2.getNextCell();
			if (next != null) {
				CellRange range2 = next.getRange();
				int index = 0;
				// If the next cell spans more rows than this one, the part below this cell's last
				// row is split off so it can keep its own width.
				if (next.isMerged() && range2.getRowCount() > range.getRowCount()) {
					index = range.getEndRow() + 1;
					next = table.getCellForGrid(index, range2.getEndColumn());
					if (next != null && next.isEmpty()) {
						splitCellAt(doc, table, next, index, before, after);
					}
				} else {
					if (next.isEmpty()) {
						index = next.getParent().getIndex();
						splitCellAt(doc, table, next, index, before, after);
					}
				}
			}
			// A positive width widens the cell; zero or negative splits it, with hg passed on.
			if (wi > 0) {
				adjustCellWidth(doc, table, cell2, wi, before, after);
			} else {
				splitCellRange(doc, table, cell2, wi, before, after, hg);
			}
			refreshCells(doc, table, before, after, true);
			refreshMergeAttributes(doc, table);
			resetLayout(table, hg);
			TableUtils.applySizeToTable(table, hg);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableOpEdit(table, before, 9, 1));
			}
			notifyTableChanged(doc, table, before);
		} finally {
			doc.writeUnlock();
		}
	}

	private static void fitCellToWidths(Document2 doc, TableModel table, ElementContainer aCell, float workWi, 
			float restWi, float[] columnWidths) {
		int cs = 0, ce = 0;
		int startColumn = -1;
		// columns whose widths lie within 2 of the given widths bound the new range
		for (int i = 0, columnCount = columnWidths.length; i < columnCount; i++) {
			// Widths match within 2 units. The first column matching workWi starts the range, and
			// the first one from there on matching restWi ends it just before itself. Widths
			// [40,80,120], workWi 79, restWi 121 give cs 1, ce 1.
			if (startColumn < 0 && Math.abs(columnWidths[i] - workWi) <= 2) {
				startColumn = i;
			}
			if (startColumn >= 0 && Math.abs(columnWidths[i] - restWi) <= 2) {
				cs = startColumn;
				ce = i - 1;
				int size = i - cs;				
				CellRange range = aCell.getRange();
				// When both matches fall on the same column, the cell collapses to that single
				// column.
				if (size == 0) {
					CellRange newRange = new CellRange(range.getStartRow(), cs,
							range.getEndRow(), cs);
					if (doc.getUndoFlag()) {
						ContentEdit edit1 = new ContentEdit(table, aCell.getParent().getIndex(), aCell.getIndex(), aCell.getRange().clone() , 1);				
						doc.fireUndoableEditUpdate(edit1);
					}
					aCell.setRange(newRange);
					applyRangeAttribute(doc, table.getSheetID(), newRange.getStartRow(), newRange.getStartColumn(), 
						newRange.getRowCount(), newRange.getColumnCount());
				} else {
					if (size > 0) {
						// A fixed-width cell keeps only the first column even when more match.
						if (aCell.isFixedWidth()) {
							CellRange newRange = new CellRange(range.getStartRow(), cs, range.getEndRow(), cs);
							if (doc.getUndoFlag()) {
								ContentEdit edit1 = new ContentEdit(table, aCell.getParent().getIndex(), aCell.getIndex(), aCell.getRange().clone() , 1);				
								doc.fireUndoableEditUpdate(edit1);
							}
							aCell.setRange(newRange);
							applyRangeAttribute(doc, table.getSheetID(), newRange.getStartRow(), newRange.getStartColumn(), 
									newRange.getRowCount(), newRange.getColumnCount());
						} else {
							CellRange newRange = new CellRange(range.getStartRow(), cs, range.getEndRow(), ce);
							if (doc.getUndoFlag()) {
								ContentEdit edit1 = new ContentEdit(table, aCell.getParent().getIndex(), aCell.getIndex(), aCell.getRange().clone() , 1);				
								doc.fireUndoableEditUpdate(edit1);
							}
							aCell.setRange(newRange);
							applyRangeAttribute(doc, table.getSheetID(), newRange.getStartRow(), newRange.getStartColumn(), newRange.getRowCount(), newRange.getColumnCount());
						}
					} else {
						return;
					}
				} 
				// Only the first match is applied; with no match the range stays as it was.
				return;
			}
		}
	}

	private static void adjustCellWidth(Document2 doc, TableModel table, ElementContainer cell, float wi, 
			DocumentEvent before, DocumentEvent after) {
		splitCellRangeAndUpdate(doc, table, cell, wi, before, after, true);
	}
}
