package emo.ss.model;

/**
 * Registration of a named block of cells under its book name (see SheetRangeHelper), for
 * callers that give the rows before the columns.
 */
public final class RangeNames {

    private RangeNames() {
    }

    /**
     * Registers rows startRow..endRow and columns startColumn..endColumn of the sheet at
     * sheetIndex in the book named bookName; returns the index of the new range, or -1 when no
     * such book is open.
     */
    public static int addRangeByName(String bookName, int sheetIndex, int startRow, int endRow, int startColumn, int endColumn) {
        return SheetRangeHelper.addRangeByName(bookName, sheetIndex, startRow, startColumn, endRow, endColumn);
    }
}
