package emo.ss.model.paste;

import app.doors.DoorsDocument;
import app.doors.DocumentRegistry;
import emo.book.model.SheetView;
import emo.book.model.Workbook;

/**
 * The block of cells on one side of a move or paste: the book (by name), the sheet index, the top
 * left cell and the size in rows and columns.
 */
public class PasteArea {
    public String bookName;
    public int sheetIndex;
    public int startRow;
    public int startColumn;
    public int rowCount;
    public int columnCount;

    public PasteArea(String bookName, int sheetIndex, int startRow, int startColumn, int rowCount, int columnCount) {
        this.bookName = bookName;
        this.sheetIndex = sheetIndex;
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
    }

    public String getBookName() {
        return bookName;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    /** The book named by bookName, or null when no open document has that name. */
    public Workbook getWorkbook() {
        DoorsDocument doc = DocumentRegistry.findBinder(bookName);
        return doc == null ? null : doc.getWorkBook();
    }

    /** The sheet of the area, or null when the book is not open. */
    public SheetView getSheet() {
        Workbook book = getWorkbook();
        return book == null ? null : book.getSheet(sheetIndex);
    }
}
