package emo.ss.model.paste;

import app.doors.CellArea;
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
    public static CellArea[][] groupRangesByRow(Vector<CellRange> ranges) {
        if (ranges == null || ranges.isEmpty()) {
            return new CellArea[0][];
        }
        Vector<CellRange> sorted = new Vector<CellRange>(ranges);
        Collections.sort(sorted, BY_ROW_THEN_COLUMN);
        // choice: the grid holds CellArea copies, the element type the paste CellRange(book, sheet, CellArea[][], boolean) grid takes
        Vector<CellArea[]> rows = new Vector<CellArea[]>();
        int start = 0;
        for (int i = 1; i <= sorted.size(); i++) {
            if (i == sorted.size() || sorted.get(i).getStartRow() != sorted.get(start).getStartRow()) {
                CellArea[] row = new CellArea[i - start];
                for (int j = start; j < i; j++) {
                    row[j - start] = new CellArea(sorted.get(j));
                }
                rows.add(row);
                start = i;
            }
        }
        return rows.toArray(new CellArea[rows.size()][]);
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
                boolean hidden = sheet.isColumnHidden(col);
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
}
