package emo.shape.fill;

import com.android.a.a.g;

/**
 * The fill choices the format panes offer and the values they show for a fill: the fill kinds
 * of a shape and of a chart element, a gradient's stops, a colour's text.
 */
public class FillPresets {
    /** No fill. */
    public static final int FILL_NONE = 0;
    /** One colour. */
    public static final int FILL_SOLID = 1;
    /** Colour stops along a direction. */
    public static final int FILL_GRADIENT = 2;
    /** A picture or texture tiled or stretched. */
    public static final int FILL_PICTURE = 3;
    /** A two-colour pattern. */
    public static final int FILL_PATTERN = 4;

    /** The fill kinds of a chart element: patterns are not drawn in charts. */
    public static int[] getChartFillTypes() {
        return new int[]{FILL_NONE, FILL_SOLID, FILL_GRADIENT, FILL_PICTURE};
    }

    /** The fill kinds of a shape. */
    public static int[] getShapeFillTypes() {
        return new int[]{FILL_NONE, FILL_SOLID, FILL_GRADIENT, FILL_PICTURE, FILL_PATTERN};
    }

    /**
     * A gradient as Object[]{ARGB colours, stop positions from 0 to 1}, the stops taken in the
     * given order; positions missing from factors are spread evenly. Null without colours.
     */
    public static Object[] getGradientValue(g[] colors, float[] factors) {
        if (colors == null || colors.length == 0) {
            return null;
        }
        int n = colors.length;
        int[] argb = new int[n];
        float[] positions = new float[n];
        for (int i = 0; i < n; i++) {
            argb[i] = colors[i] == null ? 0 : colors[i].d();
            if (factors != null && i < factors.length) {
                positions[i] = Math.max(0f, Math.min(1f, factors[i]));
            } else {
                positions[i] = n == 1 ? 0f : (float) i / (n - 1);
            }
        }
        return new Object[]{argb, positions};
    }

    /** The colour as "#RRGGBB", or "#AARRGGBB" when it is not opaque; "" for no colour. */
    public static String describeColor(g color) {
        if (color == null) {
            return "";
        }
        if (color.getAlpha() == 255) {
            return String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
        }
        return String.format("#%02X%02X%02X%02X", color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue());
    }
}
