package app.table.model;

import emo.doc.model.Document2;

import java.util.ArrayList;

/**
 * One table row; cells can be found by index or by document offset.
 */
public interface RowElement extends TableElement{
    ArrayList<ElementContainer> getCells();

    void setHeight(float height);

    ArrayList<ElementContainer> getCellList();

    /**
     * Minimum, maximum and auto heights bound the row height.
     */
    float getMinHeight();

    CellLayoutInfo getLayout();

    ElementContainer getCellByIndex(int index);

    boolean isHeader();

    int getSpan();

    float getMaxHeight();

    int getCellCount();

    /** True for a row that holds no cells. */
    default boolean isEmpty() {
        return getCellCount() == 0;
    }

    ElementContainer getCell(int row);

    int getColumnIndex();

    float getAutoHeight();

    int getRowNumber();

    /**
     * Finds the cell by document offset, not by index.
     */
    ElementContainer getCell(Document2 mClipboardSession, long offset);

    // Members that TableRow implements for this interface.
    int getRowIndex();
    app.table.model.ElementContainer getChild(int index);
    app.table.model.ElementContainer getChildAtOffset(Document2 doc, long offset);
    void setWidth(float d);
    float getLeadingWidth();
    app.table.model.ElementContainer getChildAtColumn(int col);
    ArrayList<ElementContainer> getChildren();
    app.table.model.CellLayoutInfo getAttributes();
    ArrayList<ElementContainer> rebuildCells();
    boolean isLastRow();
    int getFirstColumn();
    int getLastColumn();
    int getStartColumn5();
    float getLeftOffset();
    float getColumnsWidth();
    float getTrailingWidth();

    // The names below are the forms the table code calls; each answers through the member above.

    /** The cell at index in this row. */
    default ElementContainer getCellAt(int index) {
        return getCell(index);
    }

    default ElementContainer getCellAt(Document2 doc, long offset) {
        return getCell(doc, offset);
    }

    /** The cell of this row at grid column col. */
    default ElementContainer getCellAtColumn(int col) {
        return getChildAtColumn(col);
    }

    default ElementContainer getCellByColumn(int col) {
        return getChildAtColumn(col);
    }

    /** The row's layout attributes (heights, spans). */
    default CellLayoutInfo getRowAttr() {
        return getAttributes();
    }
}
