package emo.wp.ruler;

/**
 * Shapes of the indent markers that the word ruler draws on its marker band: the first-line
 * (top) marker that points down to the band, the hanging (bottom) marker that points up to it,
 * the left indent box under the hanging marker, the round handle of the touch ruler and the bar
 * marker. Every marker is drawn about its pixel column x; y is the line on which the top and the
 * bottom marker meet.
 */
public final class RulerIcons {

    /** Half the width of a marker icon: the icon spans x - offsetY to x + offsetY. */
    public static final int offsetY = 5;

    /** Height of the top marker above its line, and of the hanging marker below it. */
    public static final int markerWidth = 8;

    /** Height of the left indent box under the hanging marker. */
    private static final int boxHeight = 5;

    /** Height of the whole marker column (top marker, hanging marker and box): a marker's hit height. */
    public static final int tabOffset = markerWidth * 2 + boxHeight;

    /** Fill of a marker at rest. */
    private static final com.android.a.a.g FILL = new com.android.a.a.g(0xe6, 0xe6, 0xe6);

    /** Fill of a marker that is pressed or dragged (style other than 0). */
    private static final com.android.a.a.g FILL_PRESSED = new com.android.a.a.g(0x99, 0xc2, 0xf0);

    /** Outline of every marker. */
    private static final com.android.a.a.g OUTLINE = new com.android.a.a.g(0x55, 0x55, 0x55);

    private RulerIcons() {
    }

    /** The first-line indent marker: a pentagon above y whose point touches y. */
    public static void drawTopMarker(com.android.a.a.p g, int x, int y, int style) {
        int[] xs = {x - offsetY, x + offsetY, x + offsetY, x, x - offsetY};
        int[] ys = {y - markerWidth, y - markerWidth, y - markerWidth / 2, y, y - markerWidth / 2};
        drawShape(g, xs, ys, style);
    }

    /** The hanging indent marker: a pentagon below y whose point touches y. */
    public static void drawBottomMarker(com.android.a.a.p g, int x, int y, int style) {
        int[] xs = {x, x + offsetY, x + offsetY, x - offsetY, x - offsetY};
        int[] ys = {y, y + markerWidth / 2, y + markerWidth, y + markerWidth, y + markerWidth / 2};
        drawShape(g, xs, ys, style);
    }

    /** The left indent marker: the hanging marker with the box under it that moves both indents. */
    public static void drawLeftIndentMarker(com.android.a.a.p g, int x, int y, int style) {
        drawBottomMarker(g, x, y, style);
        int top = y + markerWidth;
        int[] xs = {x - offsetY, x + offsetY, x + offsetY, x - offsetY};
        int[] ys = {top, top, top + boxHeight, top + boxHeight};
        drawShape(g, xs, ys, style);
    }

    /** The round handle that the touch ruler shows under the hanging indent. */
    public static void drawHangingCircleMarker(com.android.a.a.p g, int x, int y, int style) {
        int size = offsetY * 2;
        com.android.a.a.g old = g.getColor();
        g.setColor(style != 0 ? FILL_PRESSED : FILL);
        g.fillOval(x - offsetY, y, size, size);
        g.setColor(OUTLINE);
        g.drawOval(x - offsetY, y, size, size);
        g.setColor(old);
    }

    /** The bar marker: a thin upright bar from y down through the marker band. */
    public static void drawLeftBarMarker(com.android.a.a.p g, int x, int y, int style) {
        int[] xs = {x - 1, x + 1, x + 1, x - 1};
        int[] ys = {y, y, y + markerWidth + boxHeight, y + markerWidth + boxHeight};
        drawShape(g, xs, ys, style);
    }

    /** Fills the polygon in the style's fill and outlines it; the graphics keep their colour. */
    private static void drawShape(com.android.a.a.p g, int[] xs, int[] ys, int style) {
        com.android.a.a.g old = g.getColor();
        g.setColor(style != 0 ? FILL_PRESSED : FILL);
        g.fillPolygon(xs, ys, xs.length);
        g.setColor(OUTLINE);
        g.drawPolygon(xs, ys, xs.length);
        g.setColor(old);
    }
}
