package emo.drawing.attr;

import app.doors.AttributeTable;
import app.doors.CellRangeUtils;

/**
 * The arrow heads and the width of a line shape in its line record (see LineAttrs). The arrow
 * style is 0 without arrow heads.
 */
public final class LineAttributes {

    private static final int ARROW = -570;

    private LineAttributes() {
    }

    public static int getArrowStyle(AttributeTable table, int col, int row) {
        int v = table.getShortValue(col, row, ARROW);
        return CellRangeUtils.isValid(v) ? v : 0;
    }

    public static int setArrowStyle(AttributeTable table, int col, int row, int style) {
        return table.setInt(col, row, ARROW, style);
    }

    /** The line width in points. */
    public static float getWidth(AttributeTable table, int col, int row) {
        return LineAttrs.getLineWidth(table, col, row);
    }

    public static int setWidth(AttributeTable table, int col, int row, float width) {
        return LineAttrs.setLineWidth(table, col, row, width);
    }
}
