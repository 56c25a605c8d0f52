/*
 * Declares a data source bound to a SheetView. Values are fetched by row and column or by key,
 * ranges are reported as CellRange objects, and layers and sections are returned as FilterBase
 * vectors.
 */
package emo.book.model;

import app.doors.CellRange;
import emo.doors.undo.Edit;

import java.util.Vector;
import emo.style2.ColorScheme;

public interface SheetDataProvider {

    int getSize();

    Object fetchValues(Vector<?> fields);

    int[][] getMatrix();

    Object fetchRaw(int row, int col, boolean flush);

    Object lookupValue(String row);

    Vector<FilterBase> getLayers();

    /**
     * Returns a SheetDataProvider for the given SheetView, so calls can be chained.
     */
    SheetDataProvider withTarget(SheetView v);

    CellRange getCurrent();

    CellRange getSource();

    Vector<FilterBase> getSections();

    PivotModel getFirstKey();

    PivotModel getLastKey();

    void registerAt(SheetView v, int id);

    void register(SheetView v);

    void reload();

    /**
     * Takes the same row, column and flush arguments as fetchRaw.
     */
    Object fetchValue(int row, int col, boolean flush);

    Edit fetchRange(int from, int to, boolean lineBreak);

    Object[] readRows(ValueWrapper context);

    SheetView getTarget();

    CellRange getHead();

    CellRange getNext();

    CellRange getTail();

    void dispose();
}
