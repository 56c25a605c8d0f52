package emo.commonkit;

import app.doors.AttributeTable;
import emo.shape.style.BorderAttrs;

/**
 * Reads of a shape's fill and line attributes made while painting: whether a fill is shown and
 * the dash of a line.
 */
public final class AttributeAccess {

    private AttributeAccess() {
    }

    /** Whether the fill at the column and row is shown: enabled and not turned off. */
    public static boolean isEnabled(AttributeTable table, int col, int row) {
        return FillAttrKit.hasFill(table, col, row);
    }

    /** The preset dash index of the line, 0 (solid) when none is stored. */
    public static int getDashType(AttributeTable table, int col, int row) {
        return BorderAttrs.getDashType(table, col, row);
    }
}
