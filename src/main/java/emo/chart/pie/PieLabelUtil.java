package emo.chart.pie;

import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.g;

import emo.commonkit.ChartUtils;

/**
 * The built-in chart styles: for a style number (1 to 48) and a chart element, the colours,
 * paints, line widths and line styles that the style gives it.
 *
 * Styles run in six rows of eight: the column picks the colouring (1 greys, 2 the palette, 3 to 8
 * one accent colour each), the row the intensity, from thin outlines (row 1) to dark, filled
 * elements (row 6). Elements: 0 data series, 1 chart area, 2 plot area, 11 major gridlines,
 * 12 text, 26 up bars, 27 down bars, 43 and 44 leader and drop lines.
 */
public final class PieLabelUtil {

    public static final int SERIES = 0;
    public static final int CHART_AREA = 1;
    public static final int PLOT_AREA = 2;
    public static final int GRIDLINES = 11;
    public static final int TEXT = 12;
    public static final int UP_BARS = 26;
    public static final int DOWN_BARS = 27;
    public static final int LEADER_LINES = 43;
    public static final int DROP_LINES = 44;

    private static final int STYLE_COUNT = 48;

    private PieLabelUtil() {
    }

    // ------------------------------------------------------------------ the style table

    private static boolean valid(int style) {
        return style >= 1 && style <= STYLE_COUNT;
    }

    /** Column of a style, 0 to 7. */
    private static int column(int style) {
        return valid(style) ? (style - 1) % 8 : 1;
    }

    /** Row of a style, 0 (subtle) to 5 (intense). */
    private static int row(int style) {
        return valid(style) ? (style - 1) / 8 : 1;
    }

    /** Mixes a colour toward white (amount > 0) or black (amount < 0). */
    private static g tint(g c, float amount) {
        int r = c.getRed();
        int gr = c.getGreen();
        int b = c.getBlue();
        if (amount >= 0) {
            r += (int) ((255 - r) * amount);
            gr += (int) ((255 - gr) * amount);
            b += (int) ((255 - b) * amount);
        } else {
            r = (int) (r * (1 + amount));
            gr = (int) (gr * (1 + amount));
            b = (int) (b * (1 + amount));
        }
        return new g(clamp(r), clamp(gr), clamp(b));
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /** The colour of the n-th series or point under a style. */
    private static g seriesColor(int style, int n) {
        int col = column(style);
        if (col == 0) {
            int level = 40 + (n % 5) * 40;
            return new g(level, level, level);
        }
        if (col == 1) {
            return ChartUtils.paletteColor(n);
        }
        g accent = ChartUtils.paletteColor(col - 2);
        float step = ((n % 5) - 2) * 0.25f;
        return tint(accent, step);
    }

    /** The colour of a chart element under a style. */
    public static g elementColor(int style, int element) {
        int r = row(style);
        switch (element) {
            case CHART_AREA:
                return r >= 4 ? new g(64, 64, 64) : g.white;
            case PLOT_AREA:
                return r >= 4 ? new g(89, 89, 89) : r == 3 ? new g(242, 242, 242) : g.white;
            case GRIDLINES:
                return r >= 4 ? new g(127, 127, 127) : new g(217, 217, 217);
            case TEXT:
                return r >= 4 ? g.white : new g(64, 64, 64);
            case UP_BARS:
                return tint(seriesColor(style, 0), 0.6f);
            case DOWN_BARS:
                return tint(seriesColor(style, 0), -0.5f);
            case LEADER_LINES:
            case DROP_LINES:
                return r >= 4 ? new g(217, 217, 217) : new g(89, 89, 89);
            default:
                return seriesColor(style, element);
        }
    }

    /** Line width in pixels of an element under a style: heavier in the lower rows. */
    private static int elementWidth(int style, int element) {
        int r = row(style);
        switch (element) {
            case GRIDLINES:
            case LEADER_LINES:
            case DROP_LINES:
                return 1;
            case CHART_AREA:
            case PLOT_AREA:
                return r == 0 ? 1 : 0;
            default:
                return r <= 1 ? 1 : r <= 3 ? 2 : 3;
        }
    }

    /** Line style: 0 solid, 1 dash for gridlines of the subtle rows. */
    private static int elementLineStyle(int style, int element) {
        return element == GRIDLINES && row(style) == 0 ? 1 : 0;
    }

    // ------------------------------------------------------------------ colours

    /** The line of a series: darker than its fill in the filled rows. */
    public static g getLineColor(int style, g basic, boolean vertical) {
        if (!valid(style) || basic == null) {
            return basic;
        }
        return row(style) >= 2 ? tint(basic, -0.25f) : basic;
    }

    public static g getAxisLineColor(int style, int theme) {
        return elementColor(style, LEADER_LINES);
    }

    public static g getSeriesColor(int style, int n) {
        return seriesColor(style, n);
    }

    public static g getPatternColor(int style, int n) {
        return seriesColor(style, n);
    }

    public static g getBorderColor(int style, int element) {
        return tint(elementColor(style, element), -0.25f);
    }

    public static g getBorderColor(int style, g basic) {
        if (!valid(style) || basic == null) {
            return basic;
        }
        return row(style) >= 3 ? g.white : tint(basic, -0.25f);
    }

    /** A point colour under a style: the lower rows lighten it, the upper rows keep it. */
    public static g getStyleColor(int style, g basic) {
        if (!valid(style) || basic == null) {
            return basic;
        }
        int r = row(style);
        return r == 0 ? tint(basic, 0.4f) : r >= 4 ? tint(basic, -0.2f) : basic;
    }

    public static g getMarkerBorderColor(int style, g basic) {
        return getBorderColor(style, basic);
    }

    public static g sliceColor(int style, g basic) {
        return getBorderColor(style, basic);
    }

    public static g labelColor(int style) {
        return elementColor(style, TEXT);
    }

    public static g resolveFill(int style, g basic) {
        return valid(style) && row(style) >= 2 ? basic : g.white;
    }

    // ------------------------------------------------------------------ indexes

    public static int getShadeIndex(int style) {
        return column(style);
    }

    public static int getSeriesColorIndex(int style, int n) {
        return column(style) == 1 ? n : column(style) - 2;
    }

    public static int getFontColorIndex(int style, int element) {
        return row(style) >= 4 ? 0 : 1;
    }

    public static int getFontFamilyIndex(int style, int element) {
        return 0;
    }

    /** Font size index: titles (element 1) one step larger than other text. */
    public static int getFontSizeIndex(int style, int element) {
        return element == CHART_AREA ? 2 : 1;
    }

    /** Font style index: bold titles in the intense rows. */
    public static int getFontStyleIndex(int style, int element) {
        return element == CHART_AREA && row(style) >= 4 ? 1 : 0;
    }

    public static int labelIndex(int style, int index) {
        return valid(style) ? index : -1;
    }

    public static int labelStyle(int style) {
        return elementLineStyle(style, SERIES);
    }

    public static int getLabelStyle(int style) {
        return valid(style) ? row(style) : -1;
    }

    // ------------------------------------------------------------------ widths and styles

    public static int attrWidth(int style, int element) {
        return elementWidth(style, element);
    }

    public static int getLineWeight(int style, int element) {
        return elementWidth(style, element);
    }

    public static int getAxisLineWeight(int style, int theme) {
        return elementWidth(style, LEADER_LINES);
    }

    public static int getBorderWeight(int style, int element) {
        return elementWidth(style, element);
    }

    public static int getColorWidth(int style, int element) {
        return elementWidth(style, element);
    }

    public static int getPaintWidth(int style, int element) {
        return elementWidth(style, element);
    }

    public static int getLineStyle(int style, int element) {
        return elementLineStyle(style, element);
    }

    public static int getLineStyle(int style) {
        return elementLineStyle(style, SERIES);
    }

    public static int getLineWidth(int style) {
        return elementWidth(style, SERIES);
    }

    public static int getBorderWidth(int style) {
        return row(style) >= 3 ? 1 : elementWidth(style, SERIES);
    }

    public static int getBorderStyle(int style) {
        return elementLineStyle(style, SERIES);
    }

    public static int getStyleWidth(int style) {
        return elementWidth(style, SERIES);
    }

    public static int getStyleLineType(int style) {
        return elementLineStyle(style, SERIES);
    }

    public static int lineStyle(int style) {
        return elementLineStyle(style, LEADER_LINES);
    }

    public static int lineWidth(int style) {
        return elementWidth(style, LEADER_LINES);
    }

    public static int getLabelWidth(int style) {
        return elementWidth(style, SERIES);
    }

    /** Label opacity in percent: the filled rows draw labels on a solid box. */
    public static int getLabelAlpha(int style) {
        return row(style) >= 3 ? 100 : 0;
    }

    public static int getMarkerSize(int style) {
        return 5 + row(style);
    }

    public static int getMarkerLineWidth(int style) {
        return row(style) >= 3 ? 2 : 1;
    }

    /** Gap between a symbol and its label, in pixels. */
    public static float getLabelOffset(int position) {
        return position == 0 ? 0f : 2f;
    }

    public static float getLabelScale(int position) {
        return position == 0 ? 1f : 0.8f;
    }

    public static int resolveSpacing(int style) {
        return row(style) >= 2 ? 4 : 2;
    }

    public static int resolveAlign(int style) {
        return row(style) >= 4 ? 1 : 0;
    }

    // ------------------------------------------------------------------ paints

    /** A fill for an area: a vertical gradient in the intense rows, flat otherwise. */
    private static aa fillPaint(g c, int style, ae r) {
        if (r != null && row(style) == 5) {
            return new com.android.a.a.n(r.a, r.b, tint(c, 0.3f), r.a, r.b + r.d, tint(c, -0.3f));
        }
        return c;
    }

    public static aa getFill(int style, int element, ae r, Object[] extra) {
        return fillPaint(elementColor(style, element), style, r);
    }

    public static aa getFillPaint(int style, int element, ae r, Object[] extra) {
        return fillPaint(elementColor(style, element), style, r);
    }

    public static aa getElementFillPaint(int style, int element, ae r, Object[] extra) {
        return fillPaint(elementColor(style, element), style, r);
    }

    public static aa getSeriesPaint(int style, int n, ae r, Object[] extra) {
        return fillPaint(seriesColor(style, n), style, r);
    }

    public static aa getMarkerPaint(int style, g basic, ae r, boolean vertical, boolean line, Object[] extra) {
        return fillPaint(getStyleColor(style, basic), style, r);
    }

    public static aa getLabelFill(int style, g basic, ae r, boolean vertical, boolean second) {
        return fillPaint(getStyleColor(style, basic), style, r);
    }

    public static aa createStylePaint(int style, g basic, ae r, boolean vertical, boolean is3d) {
        return fillPaint(getStyleColor(style, basic), style, r);
    }

    public static aa createFill(int style, int element, ae r) {
        return fillPaint(elementColor(style, element), style, r);
    }

    public static aa createFillPaint(int style, int element, ae r) {
        return fillPaint(elementColor(style, element), style, r);
    }

    public static g createLineColor(int style, int element) {
        return getBorderColor(style, element);
    }

    public static g createLabelFill(int position, g basic, boolean reversed) {
        return reversed ? tint(basic, -0.3f) : basic;
    }

    /** A picture fill stands on the plain plot area colour of the style. */
    public static aa createPictureFill(int style, int direction, ae r) {
        return fillPaint(elementColor(style, PLOT_AREA), style, r);
    }

    // The forms the data label and legend key code call.

    public static g getStyleLineColor(int style, g basic) {
        return getBorderColor(style, basic);
    }
}
