package emo.drawing.attr;

import app.doors.AttributeTable;
import com.android.a.a.g;
import emo.g.style.CharAttrs;

/**
 * Writes the shadow of a shape into its shadow record of the attribute table (at the shadow
 * column and row of the shape), under the CharAttrs keys the drawing (ShadowAttributes) reads
 * there: type (-413), color (-440, with the shade -441 set to -1), x and y offset (-443, -442),
 * blur (-565) and opacity (as a transparency shade under -441); shown under -454. The setters
 * answer the row of the changed record.
 */
public final class ShadowAttrs {

    private static final int SHOWN = -454;
    private static final int OFFSET_X = -443;
    private static final int OFFSET_Y = -442;
    private static final int BLUR = -565;
    private static final int INDEX = -441;
    private static final int COLOR = -440;
    private static final int TYPE = -413;

    private ShadowAttrs() {
    }

    public static int setShadowType(AttributeTable table, int col, int row, int type) {
        return table.setInt(col, row, TYPE, type);
    }

    /** The color is kept as an RGB value; the shade -1 marks it as the shadow's own color. */
    public static int setShadowColor(AttributeTable table, int col, int row, g color) {
        if (color == null) {
            return table.removeValue(col, row, COLOR);
        }
        row = table.setInt(col, row, INDEX, -1);
        return table.setInt(col, row, COLOR, color.d());
    }

    /** The opacity as the binary records give it, from 0 (clear) to 255 (opaque). */
    public static int setShadowOpacity(AttributeTable table, int col, int row, int opacity) {
        return CharAttrs.setShadowTransparency(table, col, row, (255 - Math.max(0, Math.min(255, opacity))) * 100F / 255F);
    }

    /**
     * Writes a whole shadow: shown or not, its type, offsets and blur in points, color and
     * opacity (0 to 255). An argument of -1 (or a null color) leaves that part as stored.
     */
    // choice: the three -1 arguments of the callers read as x offset, y offset and blur, and the last one as the opacity
    public static int createShadow(AttributeTable table, int col, int row, boolean shown, int type,
                                   int offsetX, int offsetY, int blur, g color, int opacity) {
        row = table.setInt(col, row, SHOWN, shown ? 1 : 0);
        if (type != -1) {
            row = setShadowType(table, col, row, type);
        }
        if (offsetX != -1) {
            row = table.setInt(col, row, OFFSET_X, offsetX);
        }
        if (offsetY != -1) {
            row = table.setInt(col, row, OFFSET_Y, offsetY);
        }
        if (blur != -1) {
            row = table.setFloat(col, row, BLUR, blur);
        }
        if (color != null) {
            row = setShadowColor(table, col, row, color);
        }
        if (opacity != -1) {
            row = setShadowOpacity(table, col, row, opacity);
        }
        return row;
    }
}
