package emo.ss.model.paste;

import app.doors.CellRange;
import emo.book.model.SheetView;
import emo.book.model.Workbook;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Range checks of copy, move and paste: whether a block lies in a set of ranges, how it meets the
 * sheet's merged cells, and how a multi-area selection is laid out as a grid of rows.
 */
public final class CellClipboard {

    private CellClipboard() {
    }

    /** Orders ranges by start row, then start column. */
    private static final Comparator<CellRange> BY_ROW_THEN_COLUMN = new Comparator<CellRange>() {
        @Override
        public int compare(CellRange a, CellRange b) {
            if (a.getStartRow() != b.getStartRow()) {
                return a.getStartRow() < b.getStartRow() ? -1 : 1;
            }
            return Integer.compare(a.getStartColumn(), b.getStartColumn());
        }
    };

    /**
     * True when the block startRow..endRow x startColumn..endColumn lies wholly inside one of
     * ranges (a block equal to a range counts as inside it).
     */
    public static boolean containsRange(int startRow, int startColumn, int endRow, int endColumn, CellRange[] ranges) {
        if (ranges == null) {
            return false;
        }
        for (CellRange range : ranges) {
            if (range != null && inside(startRow, startColumn, endRow, endColumn, range)) {
                return true;
            }
        }
        return false;
    }

    /** True when set already holds every entry of ranges (an empty or null ranges counts as held). */
    public static boolean isRangeContained(Vector set, Vector ranges) {
        if (ranges == null || ranges.isEmpty()) {
            return true;
        }
        return set != null && set.containsAll(ranges);
    }

    /** True when a merged range of sheet lies wholly inside the block. */
    public static boolean hasMergedRangeInside(SheetView sheet, int startRow, int startColumn, int endRow, int endColumn) {
        Vector<CellRange> merges = merges(sheet);
        for (int i = 0; i < merges.size(); i++) {
            CellRange m = merges.get(i);
            if (m != null && m.getStartRow() >= startRow && m.getEndRow() <= endRow
                    && m.getStartColumn() >= startColumn && m.getEndColumn() <= endColumn) {
                return true;
            }
        }
        return false;
    }

    /** True when the block lies wholly inside one merged range of sheet. */
    public static boolean isRangeFullyContained(SheetView sheet, int startRow, int startColumn, int endRow, int endColumn) {
        Vector<CellRange> merges = merges(sheet);
        for (int i = 0; i < merges.size(); i++) {
            CellRange m = merges.get(i);
            if (m != null && inside(startRow, startColumn, endRow, endColumn, m)) {
                return true;
            }
        }
        return false;
    }

    /** True when a merged range of sheet meets the block of rowCount x columnCount cells at row, column. */
    public static boolean hasOverlappingRange(SheetView sheet, int row, int column, int rowCount, int columnCount) {
        int endRow = row + rowCount - 1;
        int endColumn = column + columnCount - 1;
        Vector<CellRange> merges = merges(sheet);
        for (int i = 0; i < merges.size(); i++) {
            CellRange m = merges.get(i);
            if (m != null && meets(row, column, endRow, endColumn, m)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a merged range of sheet is cut by the block of rowCount x columnCount cells at row,
     * column: it meets the block without lying wholly inside it.
     */
    public static boolean hasPartialOverlap(SheetView sheet, int row, int column, int rowCount, int columnCount) {
        int endRow = row + rowCount - 1;
        int endColumn = column + columnCount - 1;
        Vector<CellRange> merges = merges(sheet);
        for (int i = 0; i < merges.size(); i++) {
            CellRange m = merges.get(i);
            if (m == null || !meets(row, column, endRow, endColumn, m)) {
                continue;
            }
            boolean whollyInside = m.getStartRow() >= row && m.getEndRow() <= endRow
                    && m.getStartColumn() >= column && m.getEndColumn() <= endColumn;
            if (!whollyInside) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts ranges by start row, then start column, and tells whether they form a regular grid:
     * every row of ranges has the same column spans as the first row, and the ranges of one row
     * have the same row span.
     */
    public static boolean isUniformGrid(Vector<CellRange> ranges) {
        if (ranges == null || ranges.size() < 2) {
            return true;
        }
        Collections.sort(ranges, BY_ROW_THEN_COLUMN);
        CellRange[][] rows = groupRangesByRow(ranges);
        CellRange[] first = rows[0];
        for (CellRange[] row : rows) {
            if (row.length != first.length) {
                return false;
            }
            for (int i = 0; i < row.length; i++) {
                if (row[i].getStartColumn() != first[i].getStartColumn() || row[i].getEndColumn() != first[i].getEndColumn()
                        || row[i].getEndRow() != row[0].getEndRow()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The ranges grouped by start row: one array per start row, rows top to bottom, each ordered
     * left to right.
     */
    public static CellRange[][] groupRangesByRow(Vector<CellRange> ranges) {
        if (ranges == null || ranges.isEmpty()) {
            return new CellRange[0][];
        }
        Vector<CellRange> sorted = new Vector<CellRange>(ranges);
        Collections.sort(sorted, BY_ROW_THEN_COLUMN);
        // choice: the grid holds copies, the element type the paste CellRange(book, sheet, app.doors.CellRange[][], boolean) grid takes
        Vector<CellRange[]> rows = new Vector<CellRange[]>();
        int start = 0;
        for (int i = 1; i <= sorted.size(); i++) {
            if (i == sorted.size() || sorted.get(i).getStartRow() != sorted.get(start).getStartRow()) {
                CellRange[] row = new CellRange[i - start];
                for (int j = start; j < i; j++) {
                    row[j - start] = new CellRange(sorted.get(j));
                }
                rows.add(row);
                start = i;
            }
        }
        return rows.toArray(new CellRange[rows.size()][]);
    }

    /**
     * The visible parts of the ranges: each range is split where hidden rows lie (as
     * SheetRangeHelper.removeHiddenRows cuts them), and each part again where hidden columns lie.
     */
    public static Vector<CellRange> splitRangesByVisibility(SheetView sheet, Vector<CellRange> ranges) {
        Vector<CellRange> visible = new Vector<CellRange>();
        if (sheet == null || ranges == null) {
            return visible;
        }
        CellRange[] rowParts = emo.ss1.attr.SheetRangeHelper.removeHiddenRows(sheet, ranges.toArray(new CellRange[ranges.size()]));
        for (CellRange r : rowParts) {
            int start = -1;
            for (int col = r.getStartColumn(); col <= r.getEndColumn(); col++) {
                boolean hidden = sheet.isColumnVisible(col);
                if (!hidden && start < 0) {
                    start = col;
                } else if (hidden && start >= 0) {
                    visible.add(new CellRange(r.getStartRow(), start, r.getEndRow(), col - 1));
                    start = -1;
                }
            }
            if (start >= 0) {
                visible.add(new CellRange(r.getStartRow(), start, r.getEndRow(), r.getEndColumn()));
            }
        }
        return visible;
    }

    private static Vector<CellRange> merges(SheetView sheet) {
        Vector<CellRange> merges = sheet == null ? null : sheet.getMergedRanges();
        return merges == null ? new Vector<CellRange>() : merges;
    }

    private static boolean inside(int startRow, int startColumn, int endRow, int endColumn, CellRange range) {
        return startRow >= range.getStartRow() && endRow <= range.getEndRow()
                && startColumn >= range.getStartColumn() && endColumn <= range.getEndColumn();
    }

    private static boolean meets(int startRow, int startColumn, int endRow, int endColumn, CellRange range) {
        return startRow <= range.getEndRow() && endRow >= range.getStartRow()
                && startColumn <= range.getEndColumn() && endColumn >= range.getStartColumn();
    }

    /** Whether there is something to paste: an item on the office clipboard or the system one. */
    public static boolean hasClipboardContent(android.content.Context context) {
        if (emo.system.link.ClipBoard.getClip() != null) {
            return true;
        }
        if (context == null) {
            return false;
        }
        android.content.ClipboardManager manager =
                (android.content.ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        return manager != null && manager.hasPrimaryClip();
    }

    /**
     * Copies the source sheet's conditional-format ranges (the MergeRange list of its slot-4
     * RangeCollectionHandler, which the callers' condition undo records just before) onto the
     * target sheet, their attributes moved from the source book's shared table into the target
     * book's, as RangeCollectionHandler.copyRangesTo does for a sheet copy event. A source without
     * ranges clears the target's.
     */
    public static void copySharedAttrs(SheetView srcSheet, SheetView tarSheet, Workbook srcBook, Workbook tarBook) {
        emo.ss.model.RangeCollectionHandler source =
                (emo.ss.model.RangeCollectionHandler) srcSheet.findFunctionItem(4);
        if (source != null && source.getRanges() != null) {
            source.copyRangesTo(tarSheet);
            return;
        }
        emo.ss.model.RangeCollectionHandler target =
                (emo.ss.model.RangeCollectionHandler) tarSheet.findFunctionItem(4);
        if (target != null) {
            target.setRanges(null);
        }
    }

    /**
     * Pastes copied text (a content holder copied from a text editor's range) into the range of
     * editor, the text editor of object, and returns the undoable record of the paste: the edits
     * the paste makes are collected on the editor's undo manager, as PUtilities.convertTextBox
     * collects the paste of one text box into another. The editor is laid out again and, when a
     * sheet view is given, object and the views are refreshed, as SheetCopier.LayoutEdit does on
     * undo and redo. The flag (false at every caller) is not read. Returns null when there is no
     * editor or content, or when the editor has no undo manager (the text is pasted all the same).
     */
    public static emo.doors.undo.Edit pasteIntoEditor(app.table.action.TextEditor editor, emo.api.content.ContentHolder content,
            emo.editor.control.EditableObject object, boolean flag, emo.ss.embed.SheetView table) {
        if (editor == null || content == null || editor.getEWord() == null) {
            return null;
        }
        emo.doc.model.Document2 doc = editor.getEWord().getDocument();
        emo.doc.model.UndoManager undoManager = editor.getEWord().getUndoManager();
        emo.doors.undo.CompoundEdit collected = null;
        if (undoManager != null) {
            undoManager.startCollectEdit(2);
        }
        try {
            doc.paste(content, editor.getRange());
        } finally {
            if (undoManager != null) {
                collected = undoManager.endCollectEdit(2);
            }
        }
        editor.dolayout();
        if (table != null) {
            emo.simpletext.control.ContentTypeUtil.refreshView(object, table.getMediator());
        }
        return collected;
    }

    /**
     * The text a copied cell gives on the clipboard for a value that is neither text nor a
     * boolean: the value formatted by the style of the cell at row, column of sheet, as the cell
     * shows it (CellTextUtil.formatValue, the formatting CellTextUtil.getCellText and
     * WorkBook.transSSCellToString use). With hideZero (the book's getDisplayZero() == 1: no sheet
     * shows zero values) a zero gives no text. visibleOnly and formulaHidden are not read: the
     * copied text is the value, never the formula.
     */
    public static StringBuffer appendCellText(Object value, boolean visibleOnly, int row, int column, SheetView sheet,
            Workbook book, boolean hideZero, boolean formulaHidden) {
        Object shown = value instanceof emo.book.model.ValueWrapper ? ((emo.book.model.ValueWrapper) value).getValue() : value;
        if (hideZero && shown instanceof Number && ((Number) shown).doubleValue() == 0) {
            return new StringBuffer();
        }
        emo.style.TextStyle style = sheet == null ? null : sheet.getCellStyle(row, column);
        return new StringBuffer(emo.commonkit.CellTextUtil.formatValue(book, value, style));
    }

    /**
     * The data tables and array-formula ranges of the sheet (RangeEditChecker.getProtectedRanges:
     * kind 1 a data table's cells, kind 2 an array range) that lie wholly inside the block of
     * rowCount x columnCount cells at startRow, startColumn, as records of five characters: the
     * kind, start row, start column, end row and end column. This is the text that
     * RangeEditChecker.createPasteEdit reads back (kind, row, column) and
     * SheetRangeHelper.pasteRangesFromText reads for kind 2 (0x02, the four bounds); a sheet copy
     * checks its records for kind 2. Empty when the block holds none.
     */
    public static String buildRangeFormula(String bookName, int sheetIndex, int startRow, int startColumn, int rowCount,
            int columnCount) {
        StringBuilder records = new StringBuilder();
        emo.ss.formula2.TokenSpan[] spans = emo.ss.model.RangeEditChecker.getProtectedRanges(bookName, sheetIndex);
        int endRow = startRow + rowCount - 1;
        int endColumn = startColumn + columnCount - 1;
        for (emo.ss.formula2.TokenSpan span : spans) {
            // a span's start column is its length field, its end column its flags field
            if (span == null || span.getStart() < startRow || span.getEnd() > endRow
                    || span.getLength() < startColumn || span.getFlags() > endColumn) {
                continue;
            }
            records.append((char) span.getKind()).append((char) span.getStart()).append((char) span.getLength())
                    .append((char) span.getEnd()).append((char) span.getFlags());
        }
        return records.toString();
    }

    /**
     * Makes item, the clip that wraps doc (a spreadsheet read from copied HTML), paste as cells:
     * its owner becomes the used block of doc's active sheet (from cell 0,0 to the last used row
     * and column, as AutoShapeDefaults.createLink makes a copied range the owner) and its content
     * type 0, the cell clip type that ClipBoard.checkClipType(0) asks for. A document without a
     * book, sheet or cells leaves the item as it is.
     */
    public static void pasteToSheet(app.doors.DoorsDocument doc, emo.system.link.ClipItem item) {
        Workbook book = doc == null ? null : doc.getWorkBook();
        SheetView sheet = book == null ? null : book.getSheet();
        if (item == null || sheet == null || sheet.getRowCount() <= 0 || sheet.getColumnCount() <= 0) {
            return;
        }
        item.setOwner(new emo.ss.model.paste.CellRange(book, sheet, 0, 0, sheet.getRowCount() - 1, sheet.getColumnCount() - 1));
        item.setContentType(0);
    }
}
