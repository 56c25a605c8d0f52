package emo.ss.model;

/**
 * Registration of a block of cells (an array formula's range) under its book name, see
 * SheetRangeHelper.
 */
public final class RangeNames {

    private RangeNames() {
    }

    /**
     * Registers the block from (row1, col1) to (row2, col2) of the sheet at sheetIndex in the book
     * named bookName; returns the index of the new range, or -1 when no such book is open.
     */
    public static int addRangeByName(String bookName, int sheetIndex, int row1, int col1, int row2, int col2) {
        // choice: corners in the order of Workbook.addKey's callers (BiffWorkbookReader ARRAY record,
        // HtmlWorkbookImporter: first row, first column, last row, last column), as SheetRangeHelper takes them
        return SheetRangeHelper.addRangeByName(bookName, sheetIndex, row1, col1, row2, col2);
    }
}
