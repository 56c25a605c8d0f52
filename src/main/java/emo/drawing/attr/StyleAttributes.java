package emo.drawing.attr;

import app.doors.AttributeTable;
import app.doors.CellRangeUtils;

/**
 * The quick style of a shape in its style record: the index of the preset style, 20 for the
 * plain style. The index is kept under the style index key, as for text styles.
 */
public final class StyleAttributes {

    private static final int STYLE = -444;

    private StyleAttributes() {
    }

    /** The style index; an invalid value when none is stored. */
    public static int getValue(AttributeTable table, int col, int row) {
        return table.getShortValue(col, row, STYLE);
    }

    public static int setValue(AttributeTable table, int col, int row, int style) {
        return table.setInt(col, row, STYLE, style);
    }

    public static boolean hasValue(AttributeTable table, int col, int row) {
        return CellRangeUtils.isValid(getValue(table, col, row));
    }
}
