package emo.ss.model.data;

/**
 * A block of cells to draw (rows startRow..endRow, columns startColumn..endColumn of a sheet's
 * data) and how to draw it: with or without headers and borders, as for printing, and the name
 * of the book it belongs to.
 */
public class DrawRange {
    private final Object sheetData;
    private final int startRow;
    private final int startColumn;
    private final int endRow;
    private final int endColumn;
    private boolean showHeaders;
    private String bookName;
    private boolean printing;
    private boolean drawBorders;

    public DrawRange(Object sheetData, int startRow, int startColumn, int endRow, int endColumn) {
        this.sheetData = sheetData;
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.endRow = endRow;
        this.endColumn = endColumn;
    }

    public Object getSheetData() {
        return sheetData;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public boolean isShowHeaders() {
        return showHeaders;
    }

    public void setShowHeaders(boolean showHeaders) {
        this.showHeaders = showHeaders;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public boolean isPrinting() {
        return printing;
    }

    public void setPrinting(boolean printing) {
        this.printing = printing;
    }

    public boolean isDrawBorders() {
        return drawBorders;
    }

    public void setDrawBorders(boolean drawBorders) {
        this.drawBorders = drawBorders;
    }
}
