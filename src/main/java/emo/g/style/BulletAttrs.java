/*
 * Reads and writes the bullet and numbering values of a paragraph record in an AttributeTable,
 * each under its own negative key, and passes shape outline reads on to the border and line
 * helpers. Getters ask the table for the value of the record at (startIndex, endIndex) and fall
 * back to a fixed default when CellRangeUtils finds it unset. Setters return the table's answer,
 * and callers use that answer in place of the old index in later calls, as getLineIndex does. Key
 * -201 is shared: applyBullet stores the color there, in the same slot that getBulletLevel and
 * setBulletLevel use.
 */
package emo.g.style;

import app.doors.AttributeTable;
import app.doors.CellRangeUtils;

public class BulletAttrs {

    public static int getBulletLevel(AttributeTable attrTable, int startIndex, int endIndex) {
        // An unset level reads as -1, so a stored level 0 stays distinguishable from no level at
        // all.
        int v = attrTable.getShortValue(startIndex, endIndex, -201);
        if (CellRangeUtils.isValid(v)) {
            return v;
        }

        return -1;
    }

    public static int getBulletType(AttributeTable attrTable, int startIndex, int endIndex) {
        int v = attrTable.getShortValue(startIndex, endIndex, -202);
        if (CellRangeUtils.isValid(v)) {
            return v;
        }

        return -1;
    }

    public static float getBulletSize(AttributeTable attrTable, int startIndex, int endIndex) {
        // Floats are checked with isValidFloat instead of isValid, and an unset size reads as -1
        // rather than 0.
        float v = attrTable.getFloatValue(startIndex, endIndex, -200);
        if (CellRangeUtils.isValidFloat(v)) {
            return v;
        }
        return -1;
    }

    public static int setBulletType(AttributeTable attrTable, int startIndex, int endIndex, int value) {
        return attrTable.setInt(startIndex, endIndex, -202, value);
    }

    public static int setBulletSize(AttributeTable attrTable, int startIndex, int endIndex, float value) {
        return attrTable.setFloat(startIndex, endIndex, -200, value);
    }

    public static int applyBullet(AttributeTable attrTable, int startIndex, int endIndex, int type, int color, float size) {
        // The shorter overload passes alignment 0, the same value getNumberAlign falls back to.
        return applyBullet(attrTable, startIndex, endIndex, type, color, size, 0);
    }

    public static int applyBullet(AttributeTable attrTable, int startIndex, int endIndex, int type, int color, float size, int align) {
        // The four slots hold type, color, size and alignment. They sit in the handle until
        // removeShorts writes them onto the range in one step, and its answer is what the caller
        // gets back.
        int handle = attrTable.allocShorts(4);
        attrTable.setShortsAtX(handle, -202, type);
        attrTable.setShortsAtX(handle, -201, color);
        attrTable.setFloatAttr(handle, -200, size);
        // Alignment goes under -49, the key that setNumberAlign writes and getNumberAlign reads.
        attrTable.setShortsAtX(handle, -49, align);
        return attrTable.removeShorts(handle, startIndex, endIndex);
    }

    public static int setBulletLevel(AttributeTable attrTable, int startIndex, int endIndex, int value) {

        return attrTable.setInt(startIndex, endIndex, -201, value);
    }

    public static int getNumberStyle(AttributeTable attrTable, int startIndex, int endIndex) {
        int v = attrTable.getShortValue(startIndex, endIndex, -560);
        // Only 0, 1 and 2 pass this check. Any other stored value, say 5 or -1, reads as 0, the
        // same result as an unset value.
        if (CellRangeUtils.isValid(v) && v > -1 && v < 3) {
            return v;
        }

        return 0;
    }

    public static int setNumberStyle(AttributeTable attrTable, int startIndex, int endIndex, int style) {
        return attrTable.setInt(startIndex, endIndex, -560, style);
    }

    /**
     * Writes the line join of a shape outline (the key -573 that BorderAttrs.getJoinType reads;
     * the DrawingML reader passes 0 miter, 1 round, 2 bevel).
     */
    public static int setBulletStart(AttributeTable attrTable, int startIndex, int endIndex, int join) {
        return attrTable.setInt(startIndex, endIndex, -573, join);
    }

    public static int setNumberAlign(AttributeTable attrTable, int startIndex, int endIndex, int align) {
        return attrTable.setInt(startIndex, endIndex, -49, align);
    }

    public static int getNumberAlign(AttributeTable attrTable, int startIndex, int endIndex) {
        int v = attrTable.getShortValue(startIndex, endIndex, -49);
        // The same 0 to 2 filter as getNumberStyle, so an out-of-range alignment such as 3 reads
        // as 0.
        if (CellRangeUtils.isValid(v) && v > -1 && v < 3) {
            return v;
        }

        return 0;
    }

    // The outline of a shape read through its line record (see emo.shape.style.BorderAttrs and
    // emo.drawing.attr.LineAttrs, which keep the keys).

    /** The line width in points. */
    public static float getLineWidth(AttributeTable table, int col, int row) {
        // These readers pass col and row through unchanged, and the keys and defaults are those of
        // the delegated classes.
        return emo.shape.style.BorderAttrs.getWidth(table, col, row);
    }

    public static int getDashType(AttributeTable table, int col, int row) {
        return emo.shape.style.BorderAttrs.getDashType(table, col, row);
    }

    public static int getJoinType(AttributeTable table, int col, int row) {
        return emo.shape.style.BorderAttrs.getJoinType(table, col, row);
    }

    public static int getCapType(AttributeTable table, int col, int row) {
        return emo.shape.style.BorderAttrs.getCapType(table, col, row);
    }

    /** The compound line style: 0 single, 1 double, 2 thick-thin, 3 thin-thick, 4 triple. */
    public static int getCompoundType(AttributeTable table, int col, int row) {
        return emo.drawing.attr.LineAttrs.getLineStyle(table, col, row);
    }

    /**
     * Sets the line record of a drawn line (the ruler and tick lines of WPShapeMediator) to the
     * compound style, dash and width given, and returns its row.
     */
    public static int getLineIndex(AttributeTable table, int col, int row, int style, int dash, float width) {
        // Each LineAttrs setter answers the row that now holds the record, so every call takes the
        // row the previous call answered. The width setter's answer is the result, for example row
        // 4 in, then 7 from the style, 7 from the dash and 9 from the width gives 9.
        row = emo.drawing.attr.LineAttrs.setLineStyle(table, col, row, style);
        row = emo.drawing.attr.LineAttrs.setDashStyle(table, col, row, dash);
        return emo.drawing.attr.LineAttrs.setLineWidth(table, col, row, width);
    }
}
