/*
 * Sorts part or all of a table, either moving rows keyed by chosen columns or moving columns keyed
 * by chosen rows, and writes the moved cells back with undo edits. sortColumns, the only public
 * entry, builds a TableSettings for a whole-table sort on one column and passes false to
 * sortByMode, so it always takes the row path (sortRangeByCol, then sortRowsByCol). The column
 * path runs sortRange, then sortRows. Each worker checks the range and builds one key per item
 * with extractValue. It then collapses bookmarks that cross moving units, remembers offset-table
 * ids, and calls the inherited sort. The initBox and resetOneRow overrides snapshot the range and
 * copy each saved item into its new place, using the model, bounds, byColumn and fullSpan fields
 * that the callers set first.
 */
package emo.table.model.settings;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.style.BorderStyle;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.action.DocumentChecker;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.RowSorter;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.Disposable;
import emo.doors.undo.Edit;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.STWord;
import emo.simpletext.section.SectionAttrHelper;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.system.MessageDialog;
import emo.table.control.TableControlUtil;
import emo.table.model.FTModel;
import emo.table.model.TableChangeEvent;
import emo.table.model.TableModelOps;
import emo.table.model.undo.ContentEdit;
import emo.table.model.undo.FlagAttrEdit;
import emo.table.model.undo.RowSetEdit;
import emo.table.model.undo.TableInsertEdit;
import emo.table.model.undo.TableOpEdit;
import emo.table.util.TableCellUtil;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.spgm.EngSpGmChecker;
import emo.wp.model.OffsetTable;
import emo.wp.model.WPDocument;

/**
 * Each instance keeps one sort's keys and snapshots in fields until dispose, so sortColumns
 * creates a fresh sorter per call.
 */
public class TableSorter extends RowSorter implements Disposable {
	
	/**
	 * Table being sorted, set by sortRange or sortRangeByCol and read by initBox and resetOneRow.
	 */
	private FTModel model;
	/**
	 * Sheet view of the table, fetched in initBox and disposed in dispose.
	 */
	private SheetView sheetModel;
	/**
	 * First holds the key values [item][key] built by sortRows or sortRowsByCol; initBox then
	 * replaces it with cell snapshots indexed by offset from startRow and startCol.
	 */
	private Object[][] values;
	/**
	 * Attribute 32708 of each snapshot cell's start position, written back by
	 * setCellObjectWithEdit.
	 */
	private int[][] styleIds;
	/**
	 * Border style of each snapshot cell, taken from its handler and released in dispose.
	 */
	private BorderStyle[][] cellStyles;
	/**
	 * style flags of each cell, restored after sorting.
	 */
	private int[][] cellFlags;
	
	/**
	 * Result of getCellObject for each cell; a non-null entry is written back and marks the target
	 * cell rich.
	 */
	private ValueWrapper[][] richValues;
	/**
	 * Row elements in pre-sort order, filled only for a full-span row sort; resetOneRow puts them
	 * back at their new index.
	 */
	private RowElement[] originalRows;
	/**
	 * byColumn makes each table column a sort item; fullSpan is set when the key axis was widened
	 * to the whole table, so whole rows or columns move.
	 */
	private boolean byColumn, fullSpan;
	/**
	 * Inclusive bounds of the sorted block; every snapshot index is relative to startRow and
	 * startCol.
	 */
	private int startRow, startCol;
	private int endRow, endCol;
	
	/**
	 * Turns one cell value into a sort key: types 0 and 3 give text, 1 and 2 give a Double or
	 * null, and any other type returns the unwrapped value itself. The value must be non-null,
	 * since a null that is not a ComposeElement reaches toString.
	 */
	private Object extractValue(Object value, int type, int index, char sp, SheetView wbm) {
		if (value instanceof ValueWrapper) {
			value = ((ValueWrapper) value).getValue();
		}
		String str;
		// A single trailing CR or LF is dropped, so a cell text "12\r" keys as "12".
		if (value instanceof ComposeElement) {
			str = ((ComposeElement) value).getText();
			int len = str.length();
			if (len > 0) {
				char ch = str.charAt(len - 1);
				if (ch == '\r' || ch == '\n') {
					str = str.substring(0, len - 1);
				}
			}
		} else {
			str = value.toString();
		}
		str.trim();
		// a positive index picks the index-th field between the separators
		int count = index - 1;
		// Worked example with sp ';' on "a;b;c": index 2 runs the loop once (pos 1), finds pos1 3
		// and keys "b"; index 3 finds no later separator and keys "c"; index 4 returns null. An
		// index of 0 or less keeps the whole text.
		if (index > 0) {
			int pos = -1;
			while (count-- != 0) {
				pos = str.indexOf(sp, ++pos);
				if (pos < 0) {
					return null;
				}
			}
			int pos1 = str.indexOf(sp, ++pos);
			if (pos1 >= 0) {
				str = str.substring(pos, pos1);
			} else {
				str = str.substring(pos);
			}
		}
		switch (type) {
			case 0 :
				break;
			case 1 :
				// Type 1 first parses the whole text. If that gives NaN, it cuts the text at the
				// first character that is not a digit, '-', '.' or ','. For example, "12kg" stops
				// at 'k' and retries on "12".
				double decimal = wbm.parseNumber(str, null, 1);
				if (!Double.isNaN(decimal)) {
					return new Double(decimal);
				}
				for (int i = 0; i < str.length(); i++) {
					char ch = str.charAt(i);
					if (ch != 0x2D && ch != 0x2E && (ch < 0x30 || ch > 0x39) && ch != 0x2C) {
						// str is replaced before the emptiness check, so when this retry fails the
						// fall-through to case 2 parses the prefix, not the original text.
						str = str.substring(0, i);
						if (str != null && !"".equals(str)) {
							decimal = wbm.parseNumber(str, null, 1);
							if (!Double.isNaN(decimal)) {
								return new Double(decimal);
							}
						}
						break;
					}
				}
				// no number found: fall through and parse it as a decimal
			case 2 :
				// A key that still is not a number becomes null rather than failing the sort.
				decimal = wbm.parseNumber(str);
				if (Double.isNaN(decimal)) {
					return null;
				}
				return new Double(decimal);
			case 3 :
				return str;
			default :
				return value;
		}
		// Only type 0 arrives here, through its break, and it keys on the text.
		return str;
	}
	
	/**
	 * Column counterpart of resetOneRow's cell copy: writes the saved column index, relative to
	 * startCol, into table column line, row by row, adding each edit to undo. A null target cell
	 * is skipped. Saved flags are restored only when CellRangeUtils.isValid accepts them, and the
	 * rich flag follows whether a rich value was saved.
	 */
	private void restoreCells(int line, final int index, Edit undo) {
		Document2 doc = model.getDocument();
		int sheet = model.getSheetID();
		for (int i = startRow, pos = 0; i <= endRow; i++, pos++) {
			ElementContainer cell = model.getCellForGrid(i, line);
			if (cell != null) {
				TableModelOps.setCellObjectWithEdit(doc, sheet, cell, styleIds[pos][index - startCol], values[pos][index
						- startCol], undo);
				if (CellRangeUtils.isValid(cellFlags[pos][index - startCol])) {
					cell.getHandler().setFlags(cellFlags[pos][index - startCol]);
				}
				// restore the rich text value
				if (richValues[pos][index - startCol] != null) {
					cell.getHandler().setRichFlag(true);
					TableModelOps.setCellContent(doc, sheetModel, cell.getRange().getStartRow(), cell.getRange() // choice: writes back the ValueWrapper read with getCellObject (677): setCellContent sets a sheet cell's value with its undo edit, as TableModelOps splitCell writes getCellObject's wrapper back
							.getStartColumn(), richValues[pos][index - startCol]);
				} else {
					cell.getHandler().setRichFlag(false);
				}
			}
		}
	}
	
	/**
	 * Collapses a bookmark to its start when its two ends lie in different units that the sort can
	 * separate. In cell mode (addr, which is the expand flag, or byColumn), offsets[0] counts
	 * ranges whose start and end sit at offsets[2+2i] and offsets[3+2i]. For example, {2, x, 10,
	 * 20, 40, 55} scans 10–20 and 40–55.
	 */
	private void fixBookmarks(Document2 doc, FTModel ft, int start, int end, boolean addr, long[] offsets) {
		Bookmark[] bookmarks;
		Bookmark bookmark = null;
		BookmarkHandler handler = (BookmarkHandler) doc.getHandler(0);
		if (addr || byColumn) {
			for (int i = 0; i < offsets[0]; i++) {
				bookmarks = handler.getAllBookmarks(offsets[2 + i * 2], offsets[2 + i * 2 + 1]);
				if (bookmarks != null) {
					for (int j = 0; j < bookmarks.length; j++) {
						bookmark = bookmarks[j];
						if (ft.getCell(bookmark.getStartPosition(doc), doc) != ft.getCell(bookmark
								.getEndPosition(doc), doc)) {
							bookmark.setEnd(doc.getPosition(bookmark.getStart()), doc);
						}
					}
				}
			}
			return;
		}
		// In row mode, one scan covers rows start through end, and bookmarks whose ends fall in
		// different rows are collapsed.
		bookmarks = handler.getAllBookmarks(ft.getRow(start).getStartOffset(), ft.getRow(end).getEndOffset());
		if (bookmarks != null) {
			for (int i = 0; i < bookmarks.length; i++) {
				bookmark = bookmarks[i];
				if (ft.getRow(bookmark.getStartPosition(doc), doc) != ft.getRow(bookmark.getEndPosition(doc), doc)) {
					bookmark.setEnd(doc.getPosition(bookmark.getStart()), doc);
				}
			}
		}
	}
	
	/**
	 * Sorts columns mCol..nCol as items, keyed by grid rows index[j]+mRow. Every failed check
	 * shows a message and returns false.
	 */
	private boolean sortRows(STWord word, FTModel ft, final int mRow, final int mCol, final int nRow, final int nCol,
			final int[] index, final boolean[] desc, final int[] types, final int[] headRows, final char sp,
			final boolean fitty, final boolean expand, final boolean find, final boolean border, long[] offsets) {
		Document2 doc = this.model.getDocument();
		// A full-span sort refuses a table with any revision; otherwise only the range is checked,
		// widened one column left when border so the excluded first column counts too.
		if (fullSpan) {
			if (TableCellUtil.hasRevisions(ft)) {
				String msg = "";
				MessageDialog.showOnUiThread(msg);
				return false;
			}
		} else {
			int staCol = border ? mCol - 1 : mCol;
			if (TableCellUtil.overlapsRevision(ft, mRow, staCol, nRow, nCol)) {
				String msg = "";
				MessageDialog.showOnUiThread(msg);
				return false;
			}
		}
		this.startRow = mRow;
		this.endRow = nRow;
		this.startCol = mCol;
		this.endCol = nCol;
		// cols is one less than the column count, so at least two columns are needed; mCol 1 with
		// nCol 1 gives 0 and is refused.
		int cols = nCol - mCol;
		if (cols <= 0) {
			String msg = "";
			MessageDialog.showOnUiThread(msg);
			return false;
		}
		this.model = ft;
		final long start = ft.getStartOffset();
		
		// ce is built from the pre-sort extent and fired at the end; a separate event is made for
		// the TableOpEdit undo record.
		DocumentEvent ce = ((WPDocument) doc).createSpecialEvent(doc, start, ft.getEndOffset() - start, 1, 0);
		if ((doc.getUndoFlag())) {
			ChangeEvent dce = ((WPDocument) doc).createSpecialEvent(doc, start, ft.getEndOffset() - start, 1, 0);
			doc.fireUndoableEditUpdate(new TableOpEdit(this.model, dce, 8, 0));
		}
		
		// Every grid cell of the range must exist and be non-empty, checked here even for a full
		// span.
		for (int i = mRow; i <= nRow; i++) {
			for (int j = mCol; j <= nCol; j++) {
				ElementContainer ecell = this.model.getCellForGrid(i, j);
				if (ecell == null || ecell.isEmpty()) {
					String msg = "";
					MessageDialog.showOnUiThread(msg);
					return false;
				}
			}
		}
		// One key row per column item (cols+1) and one slot per key; rowIndex keeps each item's
		// grid column for the sort.
		values = new Object[cols + 1][index.length];
		int[] rowIndex = new int[values.length];
		// zip marks the keys of type 0, the text keys.
		boolean[] zip = new boolean[types.length];
		for (int i = 0; i < types.length; i++) {
			zip[i] = types[i] == 0;
		}
		SheetView wbm = TableUtils.getSheetAt(model.getDocument(), model.getSheetID());
		for (int i = mCol, k = 0; i <= nCol; i++, k++) {
			for (int j = 0; j < index.length; j++) {
				// For example, key offset 2 with mRow 3 reads grid row 5 of column i.
				int pos = index[j] + mRow;
				Object value = this.model.getCellForGrid(pos, i).getValue();
				values[k][j] = extractValue(value, types[j], headRows[j], sp, wbm);
			}
			rowIndex[k] = i;
		}

		// With revision tracking on, an answer of 2 cancels before any cell moves.
		if (this.model.getDocument().isTrackRevisions()) {
			String msg = "";
			int result = MessageDialog.showOnUiThread(msg);
			if (result == 2) {
				return false;
			}
		}
		// cedit gathers the edits made during the sort; it stays null when undo is off.
		final TableInsertEdit cedit;
		if (doc.getUndoFlag()) {
			cedit = new TableInsertEdit(this.model);
		} else {
			cedit = null;
		}
		// Bookmarks are collapsed before cells move, while their positions still match the old
		// layout.
		fixBookmarks(doc, this.model, mRow, nRow, expand, offsets);
		long pos = this.model.getStartOffset();
		
		/*
		 * remember where each id of the offset table lies inside its
		 * paragraph, so the table can be updated once the cells have moved.
		 */
		OffsetTable pm = (OffsetTable) doc.getPM();
		// Each id is stored as its paragraph plus a delta, because the paragraphs move with the
		// cells. For example, an id at 130 in a paragraph starting at 120 keeps delta 10, so it
		// maps to 210 if that paragraph moves to 200.
		int[] elementIdsForRichCells = pm.collectIds(pos, this.model.getEndOffset() - pos);
		Paragraph[] rootElements = new Paragraph[elementIdsForRichCells.length];
		long[] deltaOffsets = new long[elementIdsForRichCells.length];
		for (int j = 0; j < elementIdsForRichCells.length; j++) {
			long offset = pm.getOffsetOfId(elementIdsForRichCells[j]);
			rootElements[j] = doc.getParagraph(offset);
			deltaOffsets[j] = offset - rootElements[j].getStartOffset(doc);
		}
		DocumentChecker checker = word.getChecker();
		// The English spell and grammar checker is suspended and its aux array cleared while cells
		// move, then resumed below.
		if (checker != null && checker instanceof EngSpGmChecker) {
			((EngSpGmChecker) checker).suspendCheck();
			SectionAttrHelper.clearAuxArray(doc, ft.getStartOffset(), 1);
		}
		// Keys, item indices, per-key descending flags and text flags go to the inherited sort
		// together with the cedit collector.
		sort(values, rowIndex, desc, zip, cedit, -1, fitty);
		
		if (doc.getUndoFlag()) {
			cedit.end();
			doc.fireUndoableEditUpdate(cedit);
		}
		// Cell offsets are recomputed from the saved table start before the paragraphs' new starts
		// are read below.
		TableUtils.reindexCellOffsets(this.model, start);
		
		/*
		 * refresh the offset table according to the new positions of the
		 * paragraphs.
		 */
		for (int j = 0; j < elementIdsForRichCells.length; j++) {
			long newOffset = rootElements[j].getStartOffset(doc) + deltaOffsets[j];
			pm.removeId(elementIdsForRichCells[j], newOffset);
		}
		if (checker != null && checker instanceof EngSpGmChecker) {
			((EngSpGmChecker) checker).setSpGmCheckerFlag(true);
			((EngSpGmChecker) checker).resetChecker();
		}
		TableModelOps.refreshTable(doc, this.model);
		// The table start is set back to the offset saved before the sort.
		this.model.setStartOffset(start);
		// A full span selects the whole table. Otherwise the range is selected from the cell
		// indices on row mRow, one cell further left when border, so the excluded first column is
		// selected too.
		if (fullSpan) {
			word.getActionManager().selectFTTable(word, 27);
		} else {
			int staIndex = ft.getCellForGrid(mRow, mCol).getIndex();
			int endIndex = ft.getCellForGrid(mRow, nCol).getIndex();
			TableControlUtil.selectCellRange(word, mRow, border ? staIndex - 1 : staIndex, nRow, endIndex, ft);
		}
		// The event from before the sort is fired as an insert update over the table span.
		ce.addChange(new TableChangeEvent(this.model, this.model, -1, null, null, 65536));
		((WPDocument) doc).fireInsertUpdate(ce);
		
		return true;
	}
	
	/**
	 * Sorts rows mRow..nRow as items, keyed by columns index[j]+mCol. It mirrors sortRows but
	 * checks merged cells instead of revisions and tolerates short rows.
	 */
	private boolean sortRowsByCol(STWord word, FTModel ft, final int mRow, final int mCol, final int nRow,
			final int nCol, final int[] index, final boolean[] desc, final int[] types, final int[] headRows,
			final char sp, final boolean fitty, final boolean expand, final boolean find, final boolean border,
			long[] offsets) {
		
		Document2 doc = this.model.getDocument();
		if (this.fullSpan) {
			// A full span refuses a table with any merged cells; otherwise only the range is
			// checked, starting one row up when border so the excluded header row counts.
			if (TableCellUtil.hasMergedCells(ft)) {
				String msg = "";
				MessageDialog.showOnUiThread(msg);
				return false;
			}
		} else {
			int staRow = border ? mRow - 1 : mRow;
			if (TableCellUtil.isRangeMerged(ft, staRow, mCol, nRow, nCol)) {
				String msg = "";
				MessageDialog.showOnUiThread(msg);
				return false;
			}
		}
		// autoFit decides what a row too short for a key column does: fail when set, skip
		// otherwise.
		final boolean autoFit = expand && !find;
		this.startRow = mRow;
		this.endRow = nRow;
		this.startCol = mCol;
		this.endCol = nCol;
		// mRow 1 with nRow 2 gives rows 1, which is allowed, and values then holds two items.
		int rows = nRow - mRow;
		if (rows <= 0) {
			String msg = "";
			MessageDialog.showOnUiThread(msg);
			return false;
		}
		this.model = ft;
		final long start = ft.getStartOffset();
		
		DocumentEvent ce = ((WPDocument) doc).createSpecialEvent(doc, start, ft.getEndOffset() - start, 1, 0);
		if ((doc.getUndoFlag())) {
			ChangeEvent dce = ((WPDocument) doc).createSpecialEvent(doc, start, ft.getEndOffset() - start, 1, 0);
			doc.fireUndoableEditUpdate(new TableOpEdit(this.model, dce, 8, 0));
		}
		// every cell of the range must exist and be visible
		if (!this.fullSpan) {
			for (int i = mRow; i <= nRow; i++) {
				for (int j = mCol; j <= nCol; j++) {
					ElementContainer ecell = this.model.getCell(i, j);
					if (ecell == null || ecell.isEmpty()) {
						String msg = "";
						MessageDialog.showOnUiThread(msg);
						return false;
					}
				}
			}
		}
		
		this.values = new Object[rows + 1][index.length];
		int[] rowIndex = new int[values.length];
		boolean[] zip = new boolean[types.length];
		for (int i = 0; i < types.length; i++) {
			zip[i] = types[i] == 0;
		}
		SheetView wbm = TableUtils.getSheetAt(model.getDocument(), model.getSheetID());
		for (int i = mRow, k = 0; i <= nRow; i++, k++) {
			// When a key column lies past the row's last cell, the sort either stops or leaves
			// that key null.
			int colCount = model.getRow(i).getChildrenCount();
			for (int j = 0; j < index.length; j++) {
				int pos = index[j] + mCol;
				if (pos >= colCount) {
					if (autoFit) {
						String msg = "";
						MessageDialog.showOnUiThread(msg);
						return false;
					} else {
						continue;
					}
				}
				Object value = this.model.getCell(i, pos).getValue();
				values[k][j] = extractValue(value, types[j], headRows[j], sp, wbm);
			}
			rowIndex[k] = i;
		}
		
		if (this.model.getDocument().isTrackRevisions()) {
			String msg = "";
			int result = MessageDialog.showOnUiThread(msg);
			if (result == 2) {
				return false;
			}
		}
		final TableInsertEdit cedit;
		if (doc.getUndoFlag()) {
			cedit = new TableInsertEdit(this.model);
		} else {
			cedit = null;
		}
		fixBookmarks(doc, this.model, mRow, nRow, expand, offsets);
		long pos = this.model.getStartOffset();
		
		/*
		 * remember where each id of the offset table lies inside its
		 * paragraph, so the table can be updated once the cells have moved.
		 */
		OffsetTable pm = (OffsetTable) doc.getPM();
		int[] elementIdsForRichCells = pm.collectIds(pos, this.model.getEndOffset() - pos);
		Paragraph[] rootElements = new Paragraph[elementIdsForRichCells.length];
		long[] deltaOffsets = new long[elementIdsForRichCells.length];
		for (int j = 0; j < elementIdsForRichCells.length; j++) {
			long offset = pm.getOffsetOfId(elementIdsForRichCells[j]);
			rootElements[j] = doc.getParagraph(offset);
			deltaOffsets[j] = offset - rootElements[j].getStartOffset(doc);
		}
		
		DocumentChecker checker = word.getChecker();
		if (checker != null && checker instanceof EngSpGmChecker) {
			((EngSpGmChecker) checker).suspendCheck();
			SectionAttrHelper.clearAuxArray(doc, ft.getStartOffset(), 1);
		}
		sort(values, rowIndex, desc, zip, cedit, -1, fitty);
		
		if (doc.getUndoFlag()) {
			cedit.end();
			doc.fireUndoableEditUpdate(cedit);
		}
		TableUtils.reindexCellOffsets(this.model, start);
		
		/*
		 * refresh the offset table according to the new positions of the
		 * paragraphs.
		 */
		for (int j = 0; j < elementIdsForRichCells.length; j++) {
			long newOffset = rootElements[j].getStartOffset(doc) + deltaOffsets[j];
			pm.removeId(elementIdsForRichCells[j], newOffset);
		}
		
		if (checker != null && checker instanceof EngSpGmChecker) {
			((EngSpGmChecker) checker).setSpGmCheckerFlag(true);
			((EngSpGmChecker) checker).resetChecker();
		}
		TableModelOps.refreshTable(doc, this.model);
		this.model.setStartOffset(start);
		if (fullSpan) {
			word.getActionManager().selectFTTable(word, 27);
		} else {
			// The selection starts one row up when border, so the header row is selected with the
			// sorted rows.
			int staRow = border ? mRow - 1 : mRow;
			TableControlUtil.selectCellRange(word, staRow, mCol, nRow, nCol, ft);
		}
		ce.addChange(new TableChangeEvent(this.model, this.model, -1, null, null, 65536));
		((WPDocument) doc).fireInsertUpdate(ce);
		return true;
	}
	
	/**
	 * Reads the range from the settings by its field names: rows rowIndex..colIndex and columns
	 * rowSpan..colSpan. Returns false for null settings.
	 */
	private boolean sortRange(STWord word, FTModel ft, final TableSettings ms, final long[] offsets) {
		if (ms == null)
			return false;
		this.model = ft;
		int mRow = ms.rowIndex;
		int nRow = ms.colIndex;
		int mCol = ms.rowSpan;
		int nCol = ms.colSpan;
		int[] spans = ms.getSpans();
		final boolean find, border;
		find = ms.isFixedSize();
		// With fixed size or no stretch, each key offset gets mRow added (for example, mRow 2
		// turns {0,1} into {2,3}), and the rows widen to the whole table.
		if (find || !ms.isStretched()) {
			for (int i = spans.length - 1; i >= 0; --i) {
				spans[i] += mRow;
			}
			mRow = ft.getStartRow();
			nRow = ft.getEndRow();
			this.fullSpan = true;
		} else {
			this.fullSpan = false;
		}
		// When isAutoFit is set, the first column of the range is left out of the items.
		border = ms.isAutoFit();
		/* when set, the first column of the range is left out of sorting */
		boolean res = sortRows(word, ft, mRow, border ? mCol + 1 : mCol, nRow, nCol, spans, ms.getHidden(), ms
				.getHeights(), ms.getIndices(), ms.getSeparator(), ms.isBordered(), ms.isStretched(), ms.isFixedSize(),
				border, offsets);
		if (res) {
			Document2 doc = ft.getDocument();
			SheetView wbm = TableUtils.getSheetAt(doc, ft.getSheetID());
			// After a successful sort, an empty int array is stored under (210, 0x0008), with a
			// FlagAttrEdit for undo when undo is on.
			int[] values = {};
			int mask = 0x0008;
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new FlagAttrEdit(wbm, values, doc));
			}
			wbm.setStored(210, mask, values, 0); // choice: DoorsRecord.setStored(row, col, value, mode) writes the (210, 8) entry that sortColumns reads back with getAttribute(210, 0x0008)
			return true;
		}
		return false;
	}
	
	/**
	 * Row-item mirror of sortRange: key offsets get mCol added, columns widen to the table, and
	 * when isAutoFit is set the first row is skipped as a header. For example, from sortColumns
	 * with startCol 0 and beCol 2, the key offset becomes 2.
	 */
	private boolean sortRangeByCol(STWord word, FTModel ft, final TableSettings ms, final long[] offsets) {
		if (ms == null) {
			return false;
		}
		this.model = ft;
		int mRow = ms.rowIndex;
		int nRow = ms.colIndex;
		int mCol = ms.rowSpan;
		int nCol = ms.colSpan;
		int[] spans = ms.getSpans();
		final boolean find, border;
		find = ms.isFixedSize();
		if (find || !ms.isStretched()) {
			for (int i = spans.length - 1; i >= 0; --i) {
				spans[i] += mCol;
			}
			mCol = ft.getStartCol();
			nCol = ft.getEndCol();
			this.fullSpan = true;
		} else {
			this.fullSpan = false;
		}
		border = ms.isAutoFit();
		/* when set, the first row of the range is left out of sorting */
		boolean res = sortRowsByCol(word, ft, border ? mRow + 1 : mRow, mCol, nRow, nCol, spans, ms.getHidden(), ms
				.getHeights(), ms.getIndices(), ms.getSeparator(), ms.isBordered(), ms.isStretched(), ms.isFixedSize(),
				border, offsets);
		if (res) {
			Document2 doc = ft.getDocument();
			SheetView wbm = TableUtils.getSheetAt(doc, ft.getSheetID());
			int[] old = {};
			int mask = 0x0008;
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new FlagAttrEdit(wbm, old, doc));
			}
			wbm.setStored(210, mask, old, 0); // choice: DoorsRecord.setStored(row, col, value, mode) writes the (210, 8) entry that sortColumns reads back with getAttribute(210, 0x0008)
			return true;
		}
		return false;
	}
	
	private boolean sortByMode(STWord word, FTModel ft, TableSettings ts, long[] offsets, boolean mode) {
		// byColumn is stored first because fixBookmarks, initBox and resetOneRow read it.
		this.byColumn = mode;
		if (byColumn) {
			// For a column sort, the column bounds widen to the c0 of the begin cell and the c1 of
			// the end cell on row rowIndex; an empty end cell is replaced by its owner.
			ElementContainer beCell = ft.getCell(ts.rowIndex, ts.rowSpan);
			ElementContainer enCell = ft.getCell(ts.rowIndex, ts.colSpan);
			if (enCell.isEmpty()) {
				enCell = enCell.getOwner();
			}
			ts.rowSpan = beCell.getRange().c0();
			ts.colSpan = enCell.getRange().c1();
			return sortRange(word, ft, ts, offsets);
		}
		return sortRangeByCol(word, ft, ts, offsets);
	}
	
	/**
	 * Sorts the whole table's rows by column beCol, with order as the single key's descending
	 * flag. An int[] stored under (210, 0x0008) seeds the settings from its first element;
	 * anything else gives default settings.
	 */
	public static boolean sortColumns(STWord word, FTModel ft, final int beCol, final boolean order, long[] offsets) {
		SheetView wbm = TableUtils.getSheetAt(ft.getDocument(), ft.getSheetID());
		Object old = wbm.getAttribute(210, 0x0008);
		TableSettings ts;
		if (old instanceof int[]) {
			ts = new TableSettings(((int[]) old)[0], wbm.getColumnCount());
		} else {
			ts = null;
		}
		ts = (ts == null) ? new TableSettings() : ts;
		int mRow = ft.getStartRow();
		int nRow = ft.getEndRow();
		// At least a header and two data rows are needed: rows 0..2 pass (header 0, data 1–2),
		// while rows 0..1 are refused with a message.
		if (nRow - mRow > 1) {
			// The auto-fit flag turns the first row into a header left out of the sort.
			ts.setAutoFit(true);
			boolean[] hidden = new boolean[] { order };
			int[] spans = new int[] { beCol };
			// Key index 0 keys on the whole cell text, with no field split.
			int[] indices = new int[] { 0 };
			ts.setHidden(hidden);
			ts.setSpans(spans);
			ts.setIndices(indices);
			// The key type is detected from the first data row, below the header.
			ts.setHeight(0, TableCellUtil.detectCellType(ft, ft.getStartRow() + 1, beCol, wbm));
			ts.rowIndex = mRow;
			ts.colIndex = nRow;
			ts.rowSpan = ft.getStartCol();
			ts.colSpan = ft.getEndCol();
			// Fixed size makes the sort full span, so whole rows move.
			ts.setFixedSize(true);
		} else {
			String msg = "";
			MessageDialog.showOnUiThread(msg);
			return false;
		}
		TableSorter sorter = new TableSorter();
		return sorter.sortByMode(word, ft, ts, offsets, false);
	}
	
	/**
	 * Clears the key and snapshot arrays, releases border styles, and disposes rich values,
	 * original rows and the sheet view; each entry of originalRows must be non-null, as initBox
	 * leaves them.
	 */
	@Override
	public void dispose() {
		if (values != null) {
			for (int i = 0, len = values.length; i < len; i++) {
				for (int j = 0, len1 = values[i].length; j < len1; j++) {
					values[i][j] = null;
				}
			}
		}
		this.styleIds = null;
		if (cellStyles != null) {
			for (int i = 0, len = cellStyles.length; i < len; i++) {
				for (int j = 0, len1 = cellStyles[i].length; j < len1; j++) {
					if (cellStyles[i][j] != null) {
						cellStyles[i][j].release();
					}
					cellStyles[i][j] = null;
				}
			}
		}
		this.cellFlags = null;
		if (richValues != null) {
			for (int i = 0, len = richValues.length; i < len; i++) {
				for (int j = 0, len1 = richValues[i].length; j < len1; j++) {
					if (richValues[i][j] != null) {
						((Disposable) richValues[i][j]).dispose();
					}
					richValues[i][j] = null;
				}
			}
		}
		if (this.originalRows != null) {
			for (int i = 0, len = originalRows.length; i < len; i++) {
				originalRows[i].dispose();
				originalRows[i] = null;
			}
		}
		if (this.model != null) {
			this.model = null;
		}
		if (this.sheetModel != null) {
			sheetModel.dispose();
			sheetModel = null;
		}
	}
	
	@Override
	protected void initBox() {
		sheetModel = TableUtils.getSheetAt(model.getDocument(), model.getSheetID());
		if (fullSpan) {
			// A full-span column sort resets the rows to 0..getEndRow so whole columns are
			// captured, then falls through to the per-cell snapshot.
			if (byColumn) {
				startRow = 0;
				endRow = model.getEndRow();
			} else {
				// A full-span row sort keeps row elements and raw sheet cells, with the row head
				// (column -1) at slot 0. This makes each entry endCol-startCol+2 wide; for
				// example, columns 0..3 give 5 slots.
				int rows = endRow - startRow + 1;
				originalRows = new RowElement[rows];
				values = new Object[rows][endCol - startCol + 2];
				for (int i = startRow, pos = 0; i <= endRow; i++, pos++) {
					originalRows[pos] = model.getRow(i);
					values[pos][0] = sheetModel.getRawCell(i, -1);
					for (int j = startCol, k = 1; j <= endCol; j++, k++) {
						values[pos][k] = sheetModel.getRawCell(i, j);
					}
				}
				return;
			}
		}
		// Per-cell snapshot; a null cell leaves null or 0 in its slots.
		int rows = endRow - startRow + 1;
		int cols = endCol - startCol + 1;
		values = new Object[rows][cols];
		styleIds = new int[rows][cols];
		cellStyles = new BorderStyle[rows][cols];
		cellFlags = new int[rows][cols];
		richValues = new ValueWrapper[rows][cols];
		for (int i = startRow, pos = 0; i <= endRow; i++, pos++) {
			for (int j = startCol, k = 0; j <= endCol; j++, k++) {
				ElementContainer cell = model.getCell(i, j);
				if (cell != null) {
					values[pos][k] = cell.getValue();
					styleIds[pos][k] = sheetModel.getCellAttrValue(cell.getRange().getStartRow(), cell.getRange() // choice: reads attribute 32708 as its writer setCellObjectWithEdit (136) does, sheet.getCellAttrValue(row, col, 32708)
							.getStartColumn(), 32708);
					cellStyles[pos][k] = cell.getHandler().getBorder(); // twin: TableCellView2.getCellStyle, the cell's style as a BorderStyle, is its handler's getBorder()
					// Flags are read from the same border style right away, so the restore can
					// reapply them.
					cellFlags[pos][k] = cellStyles[pos][k].getFlags();
					richValues[pos][k] = TableModelOps.getCellObject(sheetModel, cell.getRange().getStartRow(), cell
							.getRange().getStartColumn());
				}
			}
		}
	}
	
	@Override
	protected void resetOneRow(int row, final int index, Edit undo) {
		if (byColumn) {
			restoreCells(row, index, undo);
			return;
		}
		Document2 doc = model.getDocument();
		int sheet = model.getSheetID();
		if (fullSpan) {
			// The whole row element is swapped in, with a RowSetEdit holding old and new rows when
			// undo is on.
			if (doc.getUndoFlag()) {
				RowElement oldRow = (RowElement) model.getRows().get(row);
				RowSetEdit rsEdit = new RowSetEdit(model, row, oldRow, originalRows[index - startRow]);
				if (undo != null) {
					undo.addEdit(rsEdit);
				}
			}
			model.getRows().set(row, originalRows[index - startRow]);
			// restore the row head position.
			Edit srcEdit = (doc.getUndoFlag() ? (Edit) ReflectionHelper.createInstanceWithArgs(
					"", new Object[] { sheetModel, new Integer(row),
							new Integer(-1), new Integer(row),
							new Integer(-1), new Integer(1) }) : null);
			sheetModel.setCellAttribute(row, -1,
					(CellAttribute) values[index - startRow][0], 1);
			if (doc.getUndoFlag() && undo != null) {
				undo.addEdit(srcEdit);
			}
			for (int i = startCol, k = 1; i <= endCol; i++, k++) {
				srcEdit = (doc.getUndoFlag() ? (Edit) ReflectionHelper.createInstanceWithArgs(
						"", new Object[] { sheetModel, new Integer(row), new Integer(i),
								new Integer(row), new Integer(i), new Integer(1) }) : null);
				sheetModel.setCellAttribute(row, i, (CellAttribute) values[index - startRow][k], 1);
				if (doc.getUndoFlag() && undo != null) {
					undo.addEdit(srcEdit);
				}
			}
			RowElement re = model.getRow(row);
			// Cell ranges are moved by delta: a row saved at index 2 placed at row 5 has delta 3,
			// so its range 2–2 becomes 5–5. A ContentEdit records the pre-shift clone only when
			// the row actually moved.
			int delta = row - index;
			for (int i = re.getChildrenCount() - 1; i >= 0; --i) {
				ElementContainer cell = re.getCell(i);
				CellRange cr = cell.getRange();
				if (doc.getUndoFlag() && delta != 0) {
					ContentEdit cntEdit = new ContentEdit(model, cell.getParent().getIndex(), cell.getIndex(), cr
							.clone(), 1);
					if (undo != null) {
						undo.addEdit(cntEdit);
					}
				}
				cr.setStartRow(cr.getStartRow() + delta);
				cr.setEndRow(cr.getEndRow() + delta);
				cell.setRange(cr);
			}
			return;
		}
		// A partial row sort copies each saved cell of row index into row, as restoreCells does
		// for columns.
		for (int i = startCol, k = 0; i <= endCol; i++, k++) {
			ElementContainer cell = model.getCell(row, i);
			if (cell != null) {
				TableModelOps.setCellObjectWithEdit(doc, sheet, cell, styleIds[index - startRow][k], values[index
						- startRow][k], undo);
				if (CellRangeUtils.isValid(cellFlags[index - startRow][k])) {
					cell.getHandler().setFlags(cellFlags[index - startRow][k]);
				}
				if (richValues[index - startRow][k] != null) {
					cell.getHandler().setRichFlag(true);
					TableModelOps.setCellContent(doc, sheetModel, cell.getRange().getStartRow(), cell.getRange() // choice: writes back the ValueWrapper read with getCellObject (677): setCellContent sets a sheet cell's value with its undo edit, as TableModelOps splitCell writes getCellObject's wrapper back
							.getStartColumn(), richValues[index - startRow][k]);
				} else {
					cell.getHandler().setRichFlag(false);
				}
			}
		}

	}
}
