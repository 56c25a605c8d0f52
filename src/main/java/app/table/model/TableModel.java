/*
 * Declares a table in the document model: it is a TableElement node whose rows are RowElement
 * objects holding ElementContainer cells, and it is also a LayoutInfo. Rows and cells are reached
 * by index, by grid position or by a long position paired with its Document2. Grid column widths
 * and row heights are read and set per index. Structural edits such as inserting, removing or
 * replacing rows and cells, breaking, splitting or merging tables take the Document2 they act on.
 */
package app.table.model;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutInfo;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;

import java.util.ArrayList;

public interface TableModel extends TableElement,LayoutInfo{

    float getX();
    void setX(float position);

    void insertRows(int indexOfWordRow, int indexOfFirstSheetRow, boolean b);

    void setEndRow(int sheetTableTailIndex);

    void setElement(Paragraph e);

    int getStartRow();

    void setStartRow(int ro);

    void removeCells(Document2 document2, long[] offsets, boolean b);

    int getStartCol();

    void setStartCol(int indexOfWordTableColumn);

    boolean isSurrounded();

    int getRowCount();

    RowElement getRow(int i);

    ElementContainer getCell(int i, int colIndex);

    float getColumnWidthForGrid(int i);

    void setColumnWidthForGrid(int index, float v);

    void setDocument(Document2 document2);

    /**
     * Narrower form of TableElement.replace that takes a RowElement array and a boolean instead of
     * TableElement nodes and two DocumentEvent objects.
     */
    void replace(Document2 document2,int count, int indexOfSheetRow, RowElement[] cards, boolean b);

    void setTableAttr(TableAttributes attr);

    void setRowHeightForGrid(int indexOfSheetRow, float wordCardBounds);

    int getEndRow();

    int getEndCol();

    TableModel mergeTables(Document2 sheetExtensions, TableModel realParent);

    /**
     * Overload of getRow(int) that takes a long position together with the Document2 it belongs
     * to.
     */
    RowElement getRow(long cursorParagraphIndex, Document2 sheetDocument);

    ArrayList<RowElement> createRows();

    Paragraph[] getTables(Document2 mAttachedTextModel);

    @Override
    int getElemIndex(Document2 document2, long offset);

    int rejustTableAfterPaste(Document2 document2, int index);

    void rejustColumnWidth(float off,int pos, int count, boolean adjustWidth);

    ArrayList<Paragraph> getParaFromTable(Document2 mAttachedTextModel);

    Paragraph[] getElement(Document2 mAttachedTextModel);

    Paragraph getElement();

    Paragraph getElementForOpen();

    TableAttributes getTableAttr();

    void setColumnWidthForView(int col,float width);

    int getRowCountForGrid();

    long getLength(DoorsRecord sheetLink);

    /**
     * Looks up a cell by grid row and grid column. ElementContainer.getCellBelow calls it with the
     * next row's index and the start column of the cell's range, after checking that index against
     * getChildrenCount.
     */
    ElementContainer getCellForGrid(int i, int colIndex);

    ArrayList<RowElement> getRows();

    void removeRows(Document2 document2, long[] rows);

    float getRowHeightForGrid(int indexOfSheetRow);

    TableAttributes createTableAttr();

    /**
     * Sets the value that TableElement.getStartOffset reads on this node.
     */
    void setStartOffset(long startOffset);

    int getColumnCountForGrid();

    emo.book.model.SheetView getSheet(); // choice: the sheet view, as FTModel (the only implementer) returns it and TableStructureEditor reads getRecord() from it

    float getRangeWidth(int col, int colCount);

    void setSheetID(int rangeExclusive);

    int getColCount();

    DoorsObject cloneForWP(DoorsRecord doorsDocument, int indexOfSheetRow, DoorsRecord clonedParent, int i, int row);

    float getY();

    DoorsObject clonePartTable(DoorsRecord doorsDocument, DoorsRecord clonedParent, int indexOfSheetRow, int row);

    ElementContainer getCell(long cursorParagraphIndex, Document2 sheetDocument);

    long breakTable(Document2 document2, long offset, boolean b1 , boolean b2);

    long splitTable(Document2 document2, long offset, boolean b);

    void setY(float v);

    void setTempData(Document2 sheetDocument, Paragraph table);

    void setEndCol(int indexOfWordTableColumn);
}
