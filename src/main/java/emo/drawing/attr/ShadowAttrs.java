package emo.drawing.attr;

import app.doors.AttributeTable;
import com.android.a.a.g;
import emo.g.style.CharAttrs;

/**
 * Writes the shadow of a shape into its shadow record of the attribute table (at the shadow
 * column and row of the shape), under the CharAttrs keys the first commit's readers use there:
 * shown and style (-445, -444), x and y offset (-443, -442), shade (-441, -1 for the shadow's own
 * color), color (-440) and alpha (-439, 0 to 255). The setters answer the row of the changed record.
 */
public final class ShadowAttrs {

    private ShadowAttrs() {
    }

    public static int setShadowType(AttributeTable table, int col, int row, int type) {
        return CharAttrs.setCharStyle(table, col, row, type);
    }

    /** The color is kept as an RGB value; the shade -1 marks it as the shadow's own color. */
    public static int setShadowColor(AttributeTable table, int col, int row, g color) {
        return CharAttrs.setCharColor(table, col, row, color);
    }

    /** The opacity as the binary records give it, from 0 (clear) to 255 (opaque). */
    public static int setShadowOpacity(AttributeTable table, int col, int row, int opacity) {
        return CharAttrs.setCharFont(table, col, row, opacity);
    }

    /**
     * Writes a whole shadow: shown or not, its style, x and y offset, shade, color and alpha, as
     * CharAttrs.setCharFormat (the twin RecordParser line for a kind-7 object passes the same values).
     */
    public static int createShadow(AttributeTable table, int col, int row, boolean shown, int type,
                                   int offsetX, int offsetY, int shade, g color, int opacity) {
        return CharAttrs.setCharFormat(table, col, row, shown, type, offsetX, offsetY, shade, color, opacity);
    }
}
