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

    ElementContainer getCell(int row);

    int getColumnIndex();

    float getAutoHeight();

    int getRowNumber();

    /**
     * Finds the cell by document offset, not by index.
     */
    ElementContainer getCell(Document2 mClipboardSession, long offset);
}
