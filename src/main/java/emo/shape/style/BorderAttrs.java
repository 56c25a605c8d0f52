package emo.shape.style;

import app.doors.AttributeTable;
import app.doors.CellRangeUtils;

/**
 * Reads the outline (border line) attributes of a shape from the attribute table, at the line
 * column and row of the shape. The keys are the shape line keys of BulletAttrs: width -200
 * (points), dash -202, cap -560 (where FillEffectConverter.applyLineStyle stores it through
 * BulletAttrs.setNumberStyle) and join -573.
 */
public final class BorderAttrs {

    private static final int WIDTH = -200;
    private static final int DASH = -202;
    private static final int CAP = -560;
    private static final int JOIN = -573;

    /** The line width of a line read without a width attribute: 9525 EMU, 0.75 pt. */
    private static final float DEFAULT_WIDTH = 0.75F;

    /** The cap a line has without a cap attribute: flat, stored as 0 (1 round, 2 square). */
    private static final int DEFAULT_CAP = 0;

    private BorderAttrs() {
    }

    /** The line width in points. */
    public static float getWidth(AttributeTable table, int col, int row) {
        float v = table.getFloatValue(col, row, WIDTH);
        return CellRangeUtils.isValidFloat(v) ? v : DEFAULT_WIDTH;
    }

    /** The preset dash index, 0 (solid) when none is stored. */
    public static int getDashType(AttributeTable table, int col, int row) {
        int v = table.getShortValue(col, row, DASH);
        return CellRangeUtils.isValid(v) ? v : 0;
    }

    /** The line join (0 miter, 1 round, 2 bevel), -1 when none is stored. */
    public static int getJoinType(AttributeTable table, int col, int row) {
        int v = table.getShortValue(col, row, JOIN);
        return CellRangeUtils.isValid(v) ? v : -1;
    }

    /** The line cap (0 flat, 1 round, 2 square: the stroke's CAP_ values). */
    public static int getCapType(AttributeTable table, int col, int row) {
        int v = table.getShortValue(col, row, CAP);
        return CellRangeUtils.isValid(v) ? v : DEFAULT_CAP;
    }
}
