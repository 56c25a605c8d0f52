/*
 * Declares table geometry as float arrays of row heights, column widths and edges, plus origin,
 * size and drag updates for columns and horizontal moves.
 */
package app.table.state;

public interface PointBuffer {

    void dragHorizontal(float x, float y);

    void setRowHeights(float[] value);

    float[] getRowHeights();

    float[] getColumnWidths();

    float[] getColumnEdges();

    float[] getRowEdges();

    int getSelectedCount();

    float getOriginX();

    float getOriginY();

    float getLeftEdge();

    float getMaxSpan();

    float getHeight();

    /** The width of the table. */
    float getWidth();

    byte getCellKind();

    void reset();

    void dragColumns(float[] value, int start);
}
