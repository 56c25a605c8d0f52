package emo.drawing.attr;

import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import emo.shape.style.BorderAttrs;

/**
 * Reads and writes the outline of a shape in its line record of the attribute table (at the
 * line column and row of the shape): width and dash as BorderAttrs keeps them and the
 * compound line style (0 single, 1 double, 2 thick-thin, 3 thin-thick, 4 triple).
 * The setters answer the row of the changed record.
 */
public final class LineAttrs {

    // choice: the line keys the first-commit writers and painters read (BulletAttrs -200/-201/-202)
    private static final int WIDTH = -200;
    private static final int COMPOUND = -201;
    private static final int DASH = -202;

    private LineAttrs() {
    }

    /** The line width in points. */
    public static float getLineWidth(AttributeTable table, int col, int row) {
        return BorderAttrs.getWidth(table, col, row);
    }

    public static int setLineWidth(AttributeTable table, int col, int row, float width) {
        return table.setFloat(col, row, WIDTH, width);
    }

    /** The preset dash index, 0 for a solid line. */
    public static int getDashStyle(AttributeTable table, int col, int row) {
        return BorderAttrs.getDashType(table, col, row);
    }

    public static int setDashStyle(AttributeTable table, int col, int row, int dash) {
        return table.setInt(col, row, DASH, dash);
    }

    /** The compound line style, 0 (single) when none is stored. */
    public static int getLineStyle(AttributeTable table, int col, int row) {
        int v = table.getShortValue(col, row, COMPOUND);
        return CellRangeUtils.isValid(v) ? v : 0;
    }

    public static int setLineStyle(AttributeTable table, int col, int row, int style) {
        return table.setInt(col, row, COMPOUND, style);
    }

    /** Sets the compound style back to style and drops the dash, as for a new plain line. */
    public static int resetStyle(AttributeTable table, int col, int row, int style) {
        return setDashStyle(table, col, setLineStyle(table, col, row, style), 0);
    }
}
