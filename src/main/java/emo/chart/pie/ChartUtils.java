package emo.chart.pie;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Shared helpers of the chart views: the tokens of trend-line equations, scratch buffers and
 * rectangles reused while painting, date-axis unit conversion and the small matrix algebra of the
 * polynomial trend-line fit.
 */
public class ChartUtils extends emo.commonkit.ChartUtils {

    /** Tokens of a trend-line equation such as "y = 2x + 3" and "R² = 0.98". */
    public static final String SPACE = " ";
    public static final String MINUS = "-";
    public static final String PLUS = "+";
    public static final String EQUAL = "=";
    public static final String X_VAR = "x";
    public static final String Y_VAR = "y";
    public static final String R_VAR = "R";
    public static final String LN = "ln";
    public static final String LEFT_PAREN = "(";
    public static final String RIGHT_PAREN = ")";
    /** Base of an exponential trend line, written before the exponent: y = 2e^0.5x. */
    public static final String EXP_BASE = "e";
    /** Shown for an R-squared value that cannot be computed. */
    public static final String NAN_TEXT = "#N/A";

    /** Scratch buffers; each user clears the one it takes before writing to it. */
    public static final StringBuffer SHARED_BUFFER = new StringBuffer();
    public static StringBuffer sharedBuffer = new StringBuffer();
    public static final StringBuffer tipBuffer = new StringBuffer();
    public static final StringBuffer separatorBuffer = new StringBuffer();
    public static final StringBuffer labelBuffer = new StringBuffer();

    /** Scratch rectangles reused while painting, so no rectangle is made per frame. */
    public static final com.android.a.a.ae sharedRect = new com.android.a.a.ae();
    public static final com.android.a.a.ae SHARED_RECT = sharedRect;
    /** Scratch rounded rectangle for the chart area's rounded-corner fill. */
    public static final com.android.a.a.d.r.a roundRect = new com.android.a.a.d.r.a();
    public static final com.android.a.a.ae scratchRect = new com.android.a.a.ae();
    public static final com.android.a.a.ae tempRect = new com.android.a.a.ae();
    public static final com.android.a.a.ae frameRect = new com.android.a.a.ae();
    public static final com.android.a.a.ae shapeRect = new com.android.a.a.ae();
    public static final com.android.a.a.ae shadowRect = new com.android.a.a.ae();
    public static final com.android.a.a.d.g sharedShape = new com.android.a.a.d.g.a();
    /** Shared scratch rectangle in float coordinates; set before each use, like the others. */
    public static final com.android.a.a.d.p SHARED_SHAPE = new com.android.a.a.d.p.a();
    /** Shared scratch cubic curve (trend line smoothing); set before each use. */
    public static final com.android.a.a.d.e.a CURVE = new com.android.a.a.d.e.a();
    public static final com.android.a.a.ac sharedPoint = new com.android.a.a.ac();

    /** Width of the text last measured for centring; callers reset it to 0. */
    public static int lastTextWidth;

    /** Day serial of 1970-01-01 in the 1900 date system. */
    private static final int EPOCH_SERIAL = 25569;
    private static final double MILLIS_PER_DAY = 86400000.0;

    /** Set by getDateUnits to the date it converts, then read by the callers. */
    private static final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

    public static Calendar getCalendar() {
        return calendar;
    }

    /**
     * Sets the shared calendar to the day serial and returns that date in the axis base unit:
     * 1 the month (0-based), 2 the year, otherwise the day serial itself.
     */
    public static int getDateUnits(double serial, int unit) {
        calendar.setTimeInMillis(Math.round((Math.floor(serial) - EPOCH_SERIAL) * MILLIS_PER_DAY));
        if (unit == 1) {
            return calendar.get(Calendar.MONTH);
        }
        if (unit == 2) {
            return calendar.get(Calendar.YEAR);
        }
        return (int) Math.floor(serial);
    }

    /** The day serial of the date; month is 1-based and may run past 12 or below 1. */
    public static double toDateValue(int year, int month, int day) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.clear();
        cal.set(year, month - 1, day);
        return Math.floor(cal.getTimeInMillis() / MILLIS_PER_DAY) + EPOCH_SERIAL;
    }

    public static double distance(double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static double log10(double value) {
        return Math.log10(value);
    }

    /** The value rounded to the given count of significant digits. */
    public static double roundValue(int digits, double value) {
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(value).round(new MathContext(digits)).doubleValue();
    }

    public static boolean contains(int[] values, int value) {
        if (values == null) {
            return false;
        }
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    public static double[][] transpose(double[][] m) {
        int rows = m.length;
        int cols = rows == 0 ? 0 : m[0].length;
        double[][] t = new double[cols][rows];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                t[j][i] = m[i][j];
            }
        }
        return t;
    }

    public static double[][] multiply(double[][] a, double[][] b) {
        // A singular matrix has no inverse (null), and the product stays null for the caller.
        if (a == null) {
            return null;
        }
        int rows = a.length;
        int inner = b.length;
        int cols = inner == 0 ? 0 : b[0].length;
        double[][] r = new double[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                double sum = 0;
                for (int k = 0; k < inner; k++) {
                    sum += a[i][k] * b[k][j];
                }
                r[i][j] = sum;
            }
        }
        return r;
    }

    /**
     * Inverse of a square matrix by Gauss-Jordan elimination with partial pivoting, or null when
     * the matrix is singular (as FunctionCalculator.invert answers).
     */
    public static double[][] inverse(double[][] m) {
        int n = m.length;
        double[][] a = new double[n][2 * n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(m[i], 0, a[i], 0, n);
            a[i][n + i] = 1;
        }
        for (int c = 0; c < n; c++) {
            int pivot = c;
            for (int r = c + 1; r < n; r++) {
                if (Math.abs(a[r][c]) > Math.abs(a[pivot][c])) {
                    pivot = r;
                }
            }
            double[] tmp = a[c];
            a[c] = a[pivot];
            a[pivot] = tmp;
            double p = a[c][c];
            // A zero pivot leaves the matrix singular, which has no inverse.
            if (p == 0) {
                return null;
            }
            for (int j = 0; j < 2 * n; j++) {
                a[c][j] /= p;
            }
            for (int r = 0; r < n; r++) {
                if (r != c && a[r][c] != 0) {
                    double f = a[r][c];
                    for (int j = 0; j < 2 * n; j++) {
                        a[r][j] -= f * a[c][j];
                    }
                }
            }
        }
        double[][] inv = new double[n][n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(a[i], n, inv[i], 0, n);
        }
        return inv;
    }

    /**
     * The font of a chart text attribute: attrIndex is the index of a text style in the book's
     * attribute table (the shared chart text, a title, a label), whose family, style and size
     * make the four font sets.
     */
    public static emo.commonkit.font.CompositeFont getFont(int attrIndex, app.doors.DoorsRecord sheet) {
        emo.commonkit.font.FontFamilyGroup fonts = emo.commonkit.font.FontCache.getFontByStyleId(attrIndex, sheet.getOwner());
        return emo.commonkit.font.FontCache.getFontInfo(fonts);
    }

    /**
     * The automatic colour of series (or point, for charts that vary colours by point) index
     * among count, for the chart's colour style and mode; the last argument is the theme, which
     * the generated colours do not use.
     */
    public static com.android.a.a.g getSeriesColor(int index, int count, int style, int mode, int theme) {
        return emo.commonkit.ChartUtils.seriesColor(index, count, style, mode, theme);
    }

    /**
     * Whether a marker symbol (key -162 of a marker format) is the "none" symbol. The symbols are
     * numbered as UofConstants.markerSymbols lists them: 0 none, 1 square, 2 diamond, 3 triangle,
     * 4 cross, 5 star, 6 half line, 7 line, 8 circle, 9 plus; ChartParser also reads a stored 0
     * as a marker that shows nothing.
     */
    public static boolean isNoneMarker(int symbol) {
        return symbol == 0;
    }

    /**
     * The automatic marker symbol of series index (used where a marker format stores no symbol,
     * -162 equal to -1 or absent). Automatic markers cycle through nine symbols by series, as
     * Excel numbers them: diamond, square, triangle, cross, star, circle, plus, half line, line.
     * The chart style (attribute 16629) does not change the symbol, only its colours and size.
     */
    public static int getDefaultMarkerType(int index, int style) {
        return MARKER_SYMBOLS[(index < 0 ? 0 : index) % MARKER_SYMBOLS.length];
    }

    /**
     * The marker symbols in Excel's order: diamond, square, triangle, cross, star, circle, plus,
     * half line, line (symbol codes as the marker format's -162 holds them: 1 square, 2 diamond,
     * 3 triangle, 4 X, 5 star, 6 half line, 7 line, 8 circle, 9 plus).
     */
    private static final int[] MARKER_SYMBOLS = {2, 1, 3, 4, 5, 8, 9, 6, 7};

    /**
     * The marker symbol at position index of Excel's marker order (MARKER_SYMBOLS); the binary
     * chart reader (ChartParser, MarkerFormat record) first turns the record's marker type into
     * this position. An index out of range gives the first symbol (diamond).
     */
    public static int toMarkerType(int index) {
        return index >= 0 && index < MARKER_SYMBOLS.length ? MARKER_SYMBOLS[index] : MARKER_SYMBOLS[0];
    }

    // Line formats of the chart: a line format is a record of the attribute table of kind
    // LINE_FORMAT, whose -155 is the line type (0 automatic, 1 none, 2 custom), -154 the dash
    // style, -153 the width in pixels and -151 the colour.

    /** Attribute table kind of the chart line formats. */
    public static final int LINE_FORMAT = 268435487;

    /** The type of a line format: 0 automatic, 1 no line, 2 custom; automatic when there is none. */
    public static int getLineType(app.doors.DoorsRecord sheet, int lineIndex) {
        if (lineIndex < 0 || lineIndex == Integer.MAX_VALUE) {
            return 0;
        }
        int type = emo.commonkit.AttrHelper.getIntAttrDSecond(sheet, LINE_FORMAT, lineIndex, -155);
        return type == Integer.MAX_VALUE || type < 0 ? 0 : type;
    }

    /**
     * The width in pixels of a line format, never below 1; an automatic line or a format that
     * sets no width is 1 pixel wide. series is the series the line belongs to (negative for
     * none); the width does not depend on it.
     */
    public static float getLineWidth(app.doors.DoorsRecord sheet, int series, int lineIndex) {
        if (lineIndex < 0 || lineIndex == Integer.MAX_VALUE || getLineType(sheet, lineIndex) != 2) {
            return 1.0F;
        }
        int width = emo.commonkit.AttrHelper.getIntAttrD(sheet, LINE_FORMAT, lineIndex, -153, false);
        return width == Integer.MAX_VALUE || width < 1 ? 1.0F : width;
    }

    /**
     * The colour of a line format of the given type (0 automatic, 1 none, 2 custom): null for no
     * line; the automatic colour of the series for an automatic line of a series, black for other
     * automatic lines; the stored colour of a custom line (black when it sets none).
     */
    public static com.android.a.a.g getLineColor(app.doors.DoorsRecord sheet, int series, int lineIndex, int lineType) {
        if (lineType == 1) {
            return null;
        }
        if (lineType == 2 && lineIndex >= 0 && lineIndex != Integer.MAX_VALUE) {
            int rgb = emo.commonkit.AttrHelper.getIntAttrD(sheet, LINE_FORMAT, lineIndex, -151, false);
            if (rgb != Integer.MAX_VALUE) {
                return emo.commonkit.ConstantPool.colorFromArgbInt(rgb);
            }
        }
        return com.android.a.a.g.j;
    }

    /**
     * The colour of a series line format with the chart's colour settings at hand: an automatic
     * line (type neither 1 nor 2) of a series (series not negative) takes the automatic colour of
     * that series among count for the colour style, mode and theme (see getSeriesColor); other
     * lines are coloured as the four-argument form says.
     */
    public static com.android.a.a.g getLineColor(app.doors.DoorsRecord sheet, int series, int lineIndex, int lineType,
            int count, int style, int mode, int theme) {
        if (series >= 0 && lineType != 1 && lineType != 2) {
            return getSeriesColor(series, count, style, mode, theme);
        }
        return getLineColor(sheet, series, lineIndex, lineType);
    }

    /**
     * Whether a line is drawn in device pixels, so that a caller that draws scaled (printing at
     * another resolution, zoom) takes the scale off around it: true when scaling is on and the
     * line is a custom line, whose width is given in pixels.
     */
    public static boolean isLineScaled(app.doors.DoorsRecord sheet, int lineIndex, boolean scaling) {
        return scaling && getLineType(sheet, lineIndex) == 2;
    }

    // ------------------------------------------------------------------ outlines and lines

    /** Distance in pixels within which a point hits a line. */
    private static final double HIT_DISTANCE = 3.0;

    /** Stroke that widens a thin path into the area that hits it. */
    public static final com.android.a.a.e_2 hitStroke = new com.android.a.a.e_2((float) (HIT_DISTANCE * 2));
    public static final com.android.a.a.e_2 HIT_STROKE = hitStroke;

    /** Turns slice arcs into shapes for hit tests, one pixel wider than the arc on each side. */
    public static final ShapeHelper shapeHelper = new ShapeHelper();

    public static class ShapeHelper {
        public com.android.a.a.ag toShape(com.android.a.a.d.b arc) {
            if (arc == null) {
                return new com.android.a.a.d.b.a();
            }
            return new com.android.a.a.d.b.a(arc.getX() - 1, arc.getY() - 1, arc.getWidth() + 2, arc.getHeight() + 2,
                    arc.getAngleStart(), arc.getAngleExtent(), arc.getArcType());
        }
    }

    /** Dash patterns of the line styles: 0 solid, 1 dash, 2 dot, 3 dash dot, 4 dash dot dot, 5 long dash. */
    private static float[] dashPattern(int lineStyle, float width) {
        float w = Math.max(width, 1.0F);
        switch (lineStyle) {
            case 1:
                return new float[] { 4 * w, 3 * w };
            case 2:
                return new float[] { w, 2 * w };
            case 3:
                return new float[] { 4 * w, 2 * w, w, 2 * w };
            case 4:
                return new float[] { 4 * w, 2 * w, w, 2 * w, w, 2 * w };
            case 5:
                return new float[] { 8 * w, 3 * w };
            default:
                return null;
        }
    }

    /** The colour as drawn in the colour mode: 1 draws grey levels, 2 black and white. */
    private static com.android.a.a.g modeColor(com.android.a.a.g color, int colorMode) {
        if (color == null) {
            return null;
        }
        if (colorMode == 1) {
            int grey = (color.getRed() * 30 + color.getGreen() * 59 + color.getBlue() * 11) / 100;
            return new com.android.a.a.g(grey, grey, grey, color.getAlpha());
        }
        if (colorMode == 2) {
            return com.android.a.a.g.j;
        }
        return color;
    }

    /**
     * Whether a data label lies outside its pie slice, so that a leader line is drawn to it:
     * (edgeX, edgeY) is the point of the slice edge the line starts from, (centerX, centerY) the
     * centre of the pie, (labelX, labelY) the centre of the label and slope the slope of the
     * tangent to the slice edge at the edge point. True when the label centre and the pie centre
     * lie on opposite sides of that tangent.
     */
    public static boolean isBeyondSlice(float edgeX, float edgeY, int centerX, int centerY, int labelX, int labelY,
                                        float slope) {
        double centerSide;
        double labelSide;
        if (Float.isInfinite(slope) || Float.isNaN(slope)) {
            // a vertical tangent (the edge point level with the centre): the sides are left and right
            centerSide = centerX - edgeX;
            labelSide = labelX - edgeX;
        } else {
            centerSide = (centerY - edgeY) - slope * (centerX - edgeX);
            labelSide = (labelY - edgeY) - slope * (labelX - edgeX);
        }
        return centerSide * labelSide < 0;
    }

    /**
     * The width in pixels of a line drawn at the zoom scale of the view: the width (at least 1
     * pixel) multiplied by scale, the widening strokeShape gives its stroke.
     */
    public static float scaleLineWidth(float width, float scale) {
        return Math.max(width, 1.0F) * (scale > 0 ? scale : 1.0F);
    }

    /**
     * Strokes a shape with a colour, a width in pixels and a dash style; the width is multiplied
     * by scale (the zoom of the view). A null colour or a width below 0 draws nothing.
     */
    public static void strokeShape(com.android.a.a.p g, com.android.a.a.ag shape, float scale, int colorMode,
                                   com.android.a.a.g color, float width, int lineStyle) {
        if (g == null || shape == null || color == null || width < 0) {
            return;
        }
        float w = Math.max(width, 1.0F) * (scale > 0 ? scale : 1.0F);
        com.android.a.a.g oldColor = g.getColor();
        com.android.a.a.ah oldStroke = g.getStroke();
        float[] dash = dashPattern(lineStyle, w);
        g.setColor(modeColor(color, colorMode));
        if (g instanceof com.android.a.a.q) {
            com.android.a.a.q g2 = (com.android.a.a.q) g;
            g2.setStroke(dash == null ? new com.android.a.a.e_2(w)
                    : new com.android.a.a.e_2(w, 0, 0, 10.0F, dash, 0.0F));
            g2.draw(shape);
            g2.setStroke(oldStroke);
        } else {
            com.android.a.a.ae r = shape.getBounds();
            g.drawRect(r.a, r.b, r.c, r.d);
        }
        g.setColor(oldColor);
    }

    /**
     * The sphere paint of a bubble: a new RadialShader when shader is null, else shader itself set
     * to the bounds (x, y, width, height) and colour; RadialShader.createShader copies its key, so
     * resetting the shared shader per point does not change a cached entry.
     */
    // choice: a shader passed in is reused and re-set rather than copied
    public static com.android.a.a.aa createRadialPaint(RadialShader shader, com.android.a.a.ae bounds, com.android.a.a.g colors) {
        if (shader == null) {
            return new RadialShader(bounds, colors);
        }
        if (bounds != null) {
            shader.setBounds(bounds.a, bounds.b, bounds.c, bounds.d);
        }
        shader.setColors(colors);
        return shader;
    }

    /**
     * Draws the drop shadow of a shape: the shape moved right and down by offset pixels and filled
     * with the shadow colour, as the inherited drawShadow does for a box. side is the shadow's
     * side; the callers only use 2, the lower right.
     */
    public static void drawShadow(com.android.a.a.q g, com.android.a.a.ag shape, int side, int offset, int colorMode) {
        if (g == null || shape == null || offset <= 0) {
            return;
        }
        com.android.a.a.g oldColor = g.getColor();
        // choice: the shadow colour of the inherited drawShadow (mid grey, black in colour mode 2)
        g.setColor(colorMode == 2 ? com.android.a.a.g.j : com.android.a.a.g.e);
        g.translate((double) offset, (double) offset);
        g.fill(shape);
        g.translate((double) -offset, (double) -offset);
        g.setColor(oldColor);
    }

    /** The automatic outline: a black line one pixel wide. */
    public static void drawDefaultOutline(com.android.a.a.p g, com.android.a.a.ag shape, float scale, int colorMode) {
        strokeShape(g, shape, scale, colorMode, com.android.a.a.g.j, 1.0F, 0);
    }

    /**
     * An outline under a chart style: the colour, width and dash style come from the style
     * (see PieLabelUtil); style is the chart style the values were taken from.
     */
    public static void drawStyledOutline(com.android.a.a.p g, com.android.a.a.ag shape, float scale, int colorMode,
                                         int style, com.android.a.a.g color, int width, int lineStyle) {
        strokeShape(g, shape, scale, colorMode, color, width, lineStyle);
    }

    /**
     * The border of a bubble without a line format: the ellipse in the box (x, y, w, h) stroked
     * with a colour, a width and a dash style (see strokeShape; a width below 1 draws one pixel).
     * chartStyle is the colour mode of the chart style the colour was taken from, which the
     * stroke does not change.
     */
    // choice: the bubble border is drawn in the given colour as is (colour mode 0)
    public static void drawDefaultBorder(com.android.a.a.q g, int x, int y, int w, int h, float scale, int chartStyle,
                                         com.android.a.a.g color, int width, int lineStyle) {
        strokeShape(g, new com.android.a.a.d.g.a(x, y, w, h), scale, 0, color, width, lineStyle);
    }

    public static void drawStyledConnector(com.android.a.a.p g, com.android.a.a.ag shape, float scale, int colorMode,
                                           int style, com.android.a.a.g color, int width, int lineStyle) {
        strokeShape(g, shape, scale, colorMode, color, width, lineStyle);
    }

    public static void drawStyledArcBorder(com.android.a.a.p g, com.android.a.a.ag shape, float scale, int colorMode,
                                           int style, com.android.a.a.g color, int width, int lineStyle) {
        strokeShape(g, shape, scale, colorMode, color, width, lineStyle);
    }

    /**
     * An outline with a line format of the chart: lineKind is the line type (0 automatic, 1
     * none, 2 custom). A custom line draws with the given width, dash style and colour, or, where
     * these are unset (width below 0, style below 0, null colour), with those of the format
     * lineIndex; an automatic line draws the default outline. print and colorMode choose the
     * colours for printing.
     */
    public static void drawOutline(app.doors.DoorsRecord sheet, int lineIndex, com.android.a.a.p g, com.android.a.a.ag shape,
                                   float width, int lineStyle, com.android.a.a.g color, int lineKind, boolean print,
                                   int colorMode, float scale) {
        if (lineKind == 1) {
            return;
        }
        if (lineKind != 2) {
            drawDefaultOutline(g, shape, scale, colorMode);
            return;
        }
        float w = width >= 0 ? width : getLineWidth(sheet, -1, lineIndex);
        int dash = lineStyle;
        if (dash < 0 && lineIndex >= 0 && lineIndex != Integer.MAX_VALUE) {
            dash = emo.commonkit.AttrHelper.getIntAttrDSecond(sheet, LINE_FORMAT, lineIndex, -154);
        }
        com.android.a.a.g c = color != null ? color : getLineColor(sheet, -1, lineIndex, lineKind);
        strokeShape(g, shape, scale, colorMode, c, w, dash == Integer.MAX_VALUE ? 0 : dash);
    }

    /**
     * An outline with the line format lineIndex alone: the line type, width, dash style and
     * colour all come from the format (see drawOutline above).
     */
    public static void drawOutline(app.doors.DoorsRecord sheet, int lineIndex, com.android.a.a.p g, com.android.a.a.ag shape,
                                   boolean print, int colorMode, float scale) {
        drawOutline(sheet, lineIndex, g, shape, -1.0F, -1, null, getLineType(sheet, lineIndex), print, colorMode, scale);
    }

    /** Whether the point lies within three pixels of the line. */
    public static boolean nearLine(com.android.a.a.d.k line, int x, int y) {
        return line != null && line.ptSegDist(x, y) <= HIT_DISTANCE;
    }

    public static com.android.a.a.d.k createLine(double x1, double y1, double x2, double y2) {
        return new com.android.a.a.d.k.a(x1, y1, x2, y2);
    }

    public static com.android.a.a.d.k getLineShape(int x1, int y1, int x2, int y2) {
        return new com.android.a.a.d.k.a(x1, y1, x2, y2);
    }

    /** The six-pixel square centred on a data point, which hits the point. */
    public static com.android.a.a.ae getPointRect(int x, int y) {
        return new com.android.a.a.ae(x - 3, y - 3, 6, 6);
    }

    /**
     * The two points where the tangents from (x, y) touch the circle of the given radius around
     * (cx, cy), as {x0, y0, x1, y1}; a point inside the circle gives the point itself twice.
     */
    public static double[] tangentPoints(double x, double y, double cx, double cy, double radius) {
        double dx = x - cx;
        double dy = y - cy;
        double d2 = dx * dx + dy * dy;
        double r2 = radius * radius;
        if (d2 <= r2 || d2 == 0) {
            return new double[] { x, y, x, y };
        }
        double a = r2 / d2;
        double b = radius * Math.sqrt(d2 - r2) / d2;
        return new double[] {
                cx + a * dx - b * dy, cy + a * dy + b * dx,
                cx + a * dx + b * dy, cy + a * dy - b * dx };
    }

    /** Draws text at a baseline point with the font already set on the graphics. */
    public static void drawString(emo.commonkit.font.FontGraphics fg, emo.commonkit.font.CompositeFont font, String text, int x, int y) {
        if (fg != null && text != null) {
            fg.drawString(text, x, y);
        }
    }

    /** Breaks the label into lines at the given widths (see emo.commonkit.ChartUtils.wrapText). */
    public static String buildLabelText(String text, float[] breaks) {
        return emo.commonkit.ChartUtils.wrapText(text, breaks);
    }

    /**
     * Whether a number format shows negative numbers in a colour of their own: its second
     * section (after the first unquoted ';') starts with a colour such as [Red].
     */
    public static boolean hasNegativeColor(String formatCode) {
        if (formatCode == null) {
            return false;
        }
        boolean quoted = false;
        for (int i = 0, n = formatCode.length(); i < n; i++) {
            char c = formatCode.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '\\') {
                i++;
            } else if (c == ';' && !quoted) {
                String negative = formatCode.substring(i + 1).trim();
                if (!negative.startsWith("[")) {
                    return false;
                }
                int end = negative.indexOf(']');
                String tag = end > 0 ? negative.substring(1, end).toLowerCase() : "";
                return tag.equals("red") || tag.equals("black") || tag.equals("blue") || tag.equals("cyan")
                        || tag.equals("green") || tag.equals("magenta") || tag.equals("white") || tag.equals("yellow")
                        || tag.startsWith("color");
            }
        }
        return false;
    }

    /**
     * An axis minimum moved down to a value with the given count of significant digits, so that
     * it still lies at or below value: 1234 with 2 digits gives 1200, -1234 gives -1300.
     */
    public static double extendLimit(int digits, double value) {
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        double scale = Math.pow(10, digits - 1 - (int) Math.floor(Math.log10(Math.abs(value))));
        return Math.floor(value * scale) / scale;
    }

    /**
     * A line of the chart's line format lineIndex from (x1, y1) to (x2, y2), given unzoomed and
     * drawn at the zoom zw, zh; print and colorMode choose the colours for printing.
     */
    public static void drawStyledLine(app.doors.DoorsRecord sheet, int lineIndex, com.android.a.a.p g, int x1, int y1,
                                      int x2, int y2, boolean print, int colorMode, float zw, float zh) {
        drawOutline(sheet, lineIndex, g, createLine(x1 * zw, y1 * zh, x2 * zw, y2 * zh), -1, -1, null, 2, print,
                colorMode, zw);
    }

    /**
     * A segment of the line of series from (x1, y1) to (x2, y2), given unzoomed and drawn at the
     * zoom zw, zh, with the line format lineIndex (see strokePath): width, style and color override
     * the format where set, kind below 0 reads the line type from the format; an automatic line
     * with no colour given takes the automatic colour of series among count for the colour style,
     * mode and theme (see getSeriesColor). whole leaves the stroke as given.
     */
    public static void drawStyledLine(boolean whole, app.doors.DoorsRecord sheet, int series, int lineIndex,
                                      com.android.a.a.p g, int x1, int y1, int x2, int y2, float width, int style,
                                      com.android.a.a.g color, int kind, int element, int effect, boolean print,
                                      int colorMode, float zw, float zh, int count, int colorStyle, int mode,
                                      int theme) {
        int lineKind = kind >= 0 ? kind : getLineType(sheet, lineIndex);
        com.android.a.a.g lineColor = color;
        if (lineColor == null && lineKind < 1 && series >= 0) {
            lineColor = getSeriesColor(series, count, colorStyle, mode, theme);
        }
        strokePath(sheet, series, lineIndex, g, createLine(x1 * zw, y1 * zh, x2 * zw, y2 * zh), width, style,
                lineColor, lineKind, element, effect, print, colorMode, zw);
    }

    /**
     * An automatic chart line (grid line, tick, leader or high-low line) from (x1, y1) to (x2, y2),
     * given unzoomed and drawn at the zoom zw, zh. chartStyle and scheme are the chart's style
     * and colour scheme and element the kind of line; the automatic line is drawn as the
     * automatic outline (see drawDefaultOutline) in the colour mode.
     */
    public static void drawLine(com.android.a.a.p g, int x1, int y1, int x2, int y2, float zw, float zh,
                                int colorMode, int chartStyle, int scheme, int element) {
        drawDefaultOutline(g, createLine(x1 * zw, y1 * zh, x2 * zw, y2 * zh), 1.0F, colorMode);
    }

    /**
     * The automatic line of series index from (x1, y1) to (x2, y2) in device pixels, where no chart
     * type is given: as the legend-key drawLine, which the chart type does not change.
     */
    public static void drawLine(int index, com.android.a.a.p g, int x1, int y1, int x2, int y2, int colorMode,
                                int count, int style, int mode, int theme, int chartStyle, float scale) {
        drawLine(index, g, x1, y1, x2, y2, colorMode, count, style, mode, theme, chartStyle, scale, 0);
    }

    /** As drawLine, kept inside the box clip (the line's box in device pixels). */
    public static void drawDefaultLine(com.android.a.a.p g, int x1, int y1, int x2, int y2, float zw, float zh,
                                       int colorMode, int chartStyle, int scheme, int element, com.android.a.a.ae clip) {
        com.android.a.a.ag oldClip = g.getClip();
        if (clip != null) {
            g.clipRect(clip.a, clip.b, clip.c, clip.d);
        }
        drawLine(g, x1, y1, x2, y2, zw, zh, colorMode, chartStyle, scheme, element);
        g.setClip(oldClip);
    }

    /**
     * The line from (x1, y1) to (x2, y2), zoomed by zw and zh, of a bar or box without a line
     * format (a bar one pixel wide or high): one pixel wide in color, the colour of the chart style,
     * or in the automatic black outline when color is null (see drawDefaultOutline); whole leaves
     * the stroke as given, as for drawDefaultRect.
     */
    public static void drawDefaultLine(boolean whole, com.android.a.a.p g, int x1, int y1, int x2, int y2, float zw,
                                       float zh, int colorMode, com.android.a.a.g color) {
        strokeShape(g, createLine(x1 * zw, y1 * zh, x2 * zw, y2 * zh), 1.0F, colorMode,
                color != null ? color : com.android.a.a.g.j, 1.0F, 0);
    }

    /**
     * The fill of an up (up true) or down bar of a line chart that has no fill format, in the box
     * (x, y, w, h): the up or down bar colour of the chart style chartStyle (see
     * PieLabelUtil.elementColor) when one is set, else white for an up bar and black for a down
     * bar, as a chart without a style shows them. mode and colorStyle are the chart's colour
     * settings, which these colours do not use.
     */
    public static void drawUpDownBar(com.android.a.a.p g, int x, int y, int w, int h, boolean up, int colorMode,
                                     int mode, int colorStyle, int chartStyle) {
        com.android.a.a.g color = chartStyle > 0
                ? PieLabelUtil.elementColor(chartStyle, up ? PieLabelUtil.UP_BARS : PieLabelUtil.DOWN_BARS)
                : up ? com.android.a.a.g.white : com.android.a.a.g.black;
        fillShape(g, new com.android.a.a.d.p.a(x, y, w, h), color, colorMode);
    }

    /**
     * A smoothed segment (shape) of the line of series index with its line format lineIndex: an
     * automatic line is one pixel wide (times scale) in the automatic colour of index among count
     * for the colour style, mode and theme (see getSeriesColor), as the automatic legend line is;
     * any other line type is drawn as the format gives it (see drawOutline). chartStyle does not
     * change an automatic line.
     */
    public static void drawCurve(app.doors.DoorsRecord sheet, int index, int lineIndex, com.android.a.a.p g,
                                 com.android.a.a.ag shape, boolean print, int colorMode, int count, int style, int mode,
                                 int theme, int chartStyle, float scale) {
        int lineKind = getLineType(sheet, lineIndex);
        if (lineKind != 0) {
            drawOutline(sheet, lineIndex, g, shape, -1.0F, -1, null, lineKind, print, colorMode, scale);
            return;
        }
        strokeShape(g, shape, scale, colorMode, getSeriesColor(index, count, style, mode, theme), 1.0F, 0);
    }

    /**
     * A line path (a gridline, drop line or arrow of a 3-D chart) of chart part part with its line
     * format lineIndex. width, style and color override the format where set (below 0 or null
     * keeps it); kind below 0 reads the line type from the format. An automatic line (type below
     * 1) with a colour is drawn in that colour, one pixel wide unless a width is given, as the
     * frames of the chart parts are. element and effect name the line, which the stroke does not
     * change.
     */
    public static void strokePath(app.doors.DoorsRecord sheet, int part, int lineIndex, com.android.a.a.p g,
                                  com.android.a.a.ag shape, float width, int style, com.android.a.a.g color, int kind,
                                  int element, int effect, boolean print, int colorMode, float scale) {
        int lineKind = kind >= 0 ? kind : getLineType(sheet, lineIndex);
        if (lineKind < 1 && color != null) {
            strokeShape(g, shape, scale, colorMode, color, width >= 0 ? width : 1.0F, style >= 0 ? style : 0);
            return;
        }
        drawOutline(sheet, lineIndex, g, shape, width, style, color, lineKind, print, colorMode, scale);
    }

    /**
     * A marker of a line or scatter series centred on (x, y), size pixels across, in its symbol
     * (numbered as isNoneMarker says: 0 none, 1 square, 2 diamond, 3 triangle, 4 x, 5 star, 6 short
     * dash, 7 long dash, 8 circle, 9 plus). The closed symbols are filled with fill and outlined with
     * line, lineWidth pixels wide; the open ones (x, star, dashes, plus) are drawn with line alone.
     * A line or fill flag of -2 (the marker format's -159 and -158, set so when that colour is
     * missing) leaves that part out, as does a null colour. print leaves the marker as given.
     */
    public static void drawMarker(com.android.a.a.p g, int symbol, int x, int y, int size, com.android.a.a.g line,
                                  com.android.a.a.g fill, int lineFlag, int fillFlag, boolean print, int lineWidth) {
        if (g == null || isNoneMarker(symbol) || size <= 0) {
            return;
        }
        float half = size / 2.0F;
        float left = x - half;
        float top = y - half;
        com.android.a.a.g lineColor = lineFlag == -2 ? null : line;
        com.android.a.a.g fillColor = fillFlag == -2 ? null : fill;
        com.android.a.a.ag shape;
        boolean closed = true;
        com.android.a.a.d.i path = new com.android.a.a.d.i();
        switch (symbol) {
            case 2:
                path.moveTo(x, top);
                path.lineTo(x + half, y);
                path.lineTo(x, top + size);
                path.lineTo(left, y);
                path.closePath();
                shape = path;
                break;
            case 3:
                path.moveTo(x, top);
                path.lineTo(left + size, top + size);
                path.lineTo(left, top + size);
                path.closePath();
                shape = path;
                break;
            case 4:
            case 5:
                path.moveTo(left, top);
                path.lineTo(left + size, top + size);
                path.moveTo(left + size, top);
                path.lineTo(left, top + size);
                if (symbol == 5) {
                    path.moveTo(x, top);
                    path.lineTo(x, top + size);
                }
                shape = path;
                closed = false;
                break;
            case 6:
                shape = createLine(x - half / 2.0F, y, x + half / 2.0F, y);
                closed = false;
                break;
            case 7:
                shape = createLine(left, y, left + size, y);
                closed = false;
                break;
            case 8:
                shape = new com.android.a.a.d.g.a(left, top, size, size);
                break;
            case 9:
                path.moveTo(x, top);
                path.lineTo(x, top + size);
                path.moveTo(left, y);
                path.lineTo(left + size, y);
                shape = path;
                closed = false;
                break;
            default:
                shape = new com.android.a.a.d.p.a(left, top, size, size);
                break;
        }
        if (closed) {
            fillShape(g, shape, fillColor, 0);
        }
        strokeShape(g, shape, 1.0F, 0, lineColor, lineWidth, 0);
    }

    /**
     * Whether a marker symbol (numbered as isNoneMarker says) has no interior to fill: the none
     * symbol and the open symbols that drawMarker strokes without a fill (4 x, 5 star, 6 short
     * dash, 7 long dash, 9 plus). The chart file writer marks such a marker's fill as not shown.
     */
    public static boolean isEmptyFill(int symbol) {
        return isNoneMarker(symbol) || symbol == 4 || symbol == 5 || symbol == 6 || symbol == 7 || symbol == 9;
    }

    /** Fills a shape with one colour in the colour mode (see modeColor); a null colour fills nothing. */
    public static void fillShape(com.android.a.a.p g, com.android.a.a.ag shape, com.android.a.a.g color, int colorMode) {
        if (g == null || shape == null || color == null) {
            return;
        }
        com.android.a.a.g oldColor = g.getColor();
        g.setColor(modeColor(color, colorMode));
        if (g instanceof com.android.a.a.q) {
            ((com.android.a.a.q) g).fill(shape);
        } else {
            com.android.a.a.ae r = shape.getBounds();
            g.fillRect(r.a, r.b, r.c, r.d);
        }
        g.setColor(oldColor);
    }

    /**
     * Fills a shape with the automatic colour of series (or point) index among count, for the
     * chart's colour style, mode and theme (see getAutoColor), drawn in the colour mode
     * colorMode. size and print are the fill's size and the printing flag, which an automatic
     * colour does not change.
     */
    public static void fillAuto(int index, com.android.a.a.p g, com.android.a.a.ag shape, int colorMode, int count,
                                int style, int mode, int theme, int size, boolean print) {
        fillShape(g, shape, getSeriesColor(index, count, style, mode, theme), colorMode);
    }

    /**
     * The automatic fill of a chart part (a slice, face or label area): the automatic colour of
     * index among count for the colour style, mode and theme (see getSeriesColor), drawn in the
     * colour mode colorMode. kind, line and effect name the part and its line and effect;
     * chartStyle, tilted and print do not change an automatic colour.
     */
    public static void fillDefault(int index, com.android.a.a.p g, com.android.a.a.ag shape, int kind, int line,
                                   int effect, int colorMode, int count, int style, int mode, int theme,
                                   int chartStyle, boolean tilted, boolean print) {
        fillShape(g, shape, getSeriesColor(index, count, style, mode, theme), colorMode);
    }

    /**
     * Fills a chart part with its fill format fillIndex (a record of kind 268435479 of the
     * attribute table): with paint when the caller built one, else with the paint of the format;
     * a format that gives no paint falls back to the automatic colour of index among count (see
     * fillDefault). fillType 1 is "no fill" and fills nothing.
     */
    public static void fillShape(app.doors.DoorsRecord sheet, int index, int fillIndex, com.android.a.a.p g,
                                 com.android.a.a.ag shape, int kind, int line, int effect, int fillType,
                                 com.android.a.a.aa paint, app.doors.AttributeTable attributes, boolean print,
                                 int colorMode, boolean tilted, int count, int style, int mode, int theme) {
        if (g == null || shape == null || fillType == 1) {
            return;
        }
        com.android.a.a.aa fill = paint;
        if (fill == null && attributes != null && fillIndex >= 0 && fillIndex != Integer.MAX_VALUE) {
            fill = emo.commonkit.FillAttrKit.buildPaint(attributes, 268435479, fillIndex, shape);
        }
        if (fill == null) {
            fillDefault(index, g, shape, kind, line, effect, colorMode, count, style, mode, theme, 0, tilted, print);
        } else if (fill instanceof com.android.a.a.g) {
            fillShape(g, shape, (com.android.a.a.g) fill, colorMode);
        } else if (g instanceof com.android.a.a.q) {
            com.android.a.a.q g2 = (com.android.a.a.q) g;
            com.android.a.a.aa oldPaint = g2.getPaint();
            g2.setPaint(fill);
            g2.fill(shape);
            g2.setPaint(oldPaint);
        }
    }

    public static void fillShape(app.doors.DoorsRecord sheet, int index, int fillIndex, com.android.a.a.p g,
                                 com.android.a.a.ag shape, com.android.a.a.aa paint, app.doors.AttributeTable attributes,
                                 int fillType, boolean print, int colorMode, int count, int style, int mode, int theme) {
        fillShape(sheet, index, fillIndex, g, shape, 0, -1, 0, fillType, paint, attributes, print, colorMode, false,
                count, style, mode, theme);
    }

    /**
     * Strokes the rectangle (x, y, w, h) of a chart part with its line format lineIndex (see
     * drawOutline); width, style and color override the format where set (width below 0, style
     * below 0 and a null colour keep it) and kind is the line type, read from the format when
     * below 0. part names the chart part (title, legend, label ...) and whole whether the whole
     * frame is drawn; both leave the stroke as the format gives it.
     */
    public static void strokeRectWithAttr(boolean whole, app.doors.DoorsRecord sheet, int part, int lineIndex,
                                          com.android.a.a.p g, float x, float y, float w, float h, float width,
                                          int style, com.android.a.a.g color, int kind, boolean print, int colorMode,
                                          float scale) {
        int lineKind = kind >= 0 ? kind : getLineType(sheet, lineIndex);
        drawOutline(sheet, lineIndex, g, new com.android.a.a.d.p.a(x, y, w, h), width, style, color, lineKind, print,
                colorMode, scale);
    }

    /**
     * The border of a bubble, the ellipse in the box (x, y, w, h), with its line format lineIndex
     * (the bubble form of strokeRectWithAttr, as drawDefaultBorder is for a bubble without a
     * format): width, style and color override the format where set (below 0 or null keeps it),
     * kind is the line type, read from the format when below 0. part names the chart part, which
     * the stroke does not change.
     */
    public static void drawBorder(app.doors.DoorsRecord sheet, int part, int lineIndex, com.android.a.a.p g, int x,
                                  int y, int w, int h, float width, int style, com.android.a.a.g color, int kind,
                                  boolean print, int colorMode, float scale) {
        int lineKind = kind >= 0 ? kind : getLineType(sheet, lineIndex);
        drawOutline(sheet, lineIndex, g, new com.android.a.a.d.g.a(x, y, w, h), width, style, color, lineKind, print,
                colorMode, scale);
    }

    /**
     * The line from (x1, y1) to (x2, y2) of a chart part drawn with its line format lineIndex
     * instead of a rectangle (a bar one pixel wide or high; see strokeRectWithAttr): width, style
     * and color override the format where set, kind is the line type, read from the format when
     * below 0; index, whole and print leave the stroke as the format gives it.
     */
    public static void drawBorderLine(boolean whole, app.doors.DoorsRecord sheet, int index, int lineIndex,
                                      com.android.a.a.p g, int x1, int y1, int x2, int y2, float width, int style,
                                      com.android.a.a.g color, int kind, boolean print, int colorMode) {
        int lineKind = kind >= 0 ? kind : getLineType(sheet, lineIndex);
        drawOutline(sheet, lineIndex, g, createLine(x1, y1, x2, y2), width, style, color, lineKind, print,
                colorMode, 1.0F);
    }

    /**
     * Fills the rectangle (x, y, w, h) of a chart part with its fill format fillIndex (see
     * fillShape); index is the series, or below 0 for a frame part (-3 a title, label or trend
     * line frame, -1 the legend). tilted is whether the part is drawn tilted.
     */
    public static void fillArea(app.doors.DoorsRecord sheet, int index, int fillIndex, com.android.a.a.p g,
                                float x, float y, float w, float h, int fillType, boolean print, int colorMode,
                                boolean tilted) {
        fillAreaWithAttr(sheet, index, fillIndex, g, x, y, w, h, fillType, print, colorMode, tilted, null);
    }

    /** As fillArea, with paint (when not null) in place of the paint of the fill format. */
    public static void fillAreaWithAttr(app.doors.DoorsRecord sheet, int index, int fillIndex, com.android.a.a.p g,
                                        float x, float y, float w, float h, int fillType, boolean print,
                                        int colorMode, boolean tilted, com.android.a.a.aa paint) {
        if (g == null || fillType == 1) {
            return;
        }
        app.doors.AttributeTable attributes = sheet != null && sheet.getParent() != null
                ? sheet.getParent().getAttributeTable() : null;
        com.android.a.a.ag rect = new com.android.a.a.d.p.a(x, y, w, h);
        com.android.a.a.aa fill = paint;
        if (fill == null && attributes != null && fillIndex >= 0 && fillIndex != Integer.MAX_VALUE) {
            fill = emo.commonkit.FillAttrKit.buildPaint(attributes, 268435479, fillIndex, rect);
        }
        // A choice: a frame part (index below 0) has no automatic series colour, so without a
        // paint or a fill format it is left unfilled.
        if (fill == null && index < 0) {
            return;
        }
        // Mode -1 takes the automatic colour from the fixed palette (see getSeriesColor).
        fillShape(sheet, index, fillIndex, g, rect, 0, -1, 0, fillType, fill, attributes, print, colorMode, tilted,
                0, 0, -1, 0);
    }

    /**
     * Fills the rectangle (x, y, w, h) of a legend key or label with paint, or when paint is null
     * with the automatic colour of series index (see fillShape).
     */
    public static void fillRect(int index, com.android.a.a.p g, float x, float y, float w, float h, int fillType,
                                com.android.a.a.aa paint, int colorMode) {
        fillShape(null, index, -1, g, new com.android.a.a.d.p.a(x, y, w, h), 0, -1, 0, fillType, paint, null, false,
                colorMode, false, 0, 0, -1, 0);
    }

    /**
     * Fills a legend key or label symbol (x, y, w, h) with paint, shrunk to scale of its size
     * about its centre and kept offset pixels (times the zoom) inside its edges, as the label
     * overlay of a legend key is drawn (PieLabelUtil.getLabelScale/getLabelOffset); a scale of 1
     * and an offset of 0 fill the whole symbol. colorMode is the colour mode of fillRect; whole and
     * selected leave the fill as given.
     */
    public static void drawSymbolScaled(boolean whole, com.android.a.a.p g, float x, float y, float w, float h,
                                        boolean selected, float zoom, int colorMode, com.android.a.a.aa paint,
                                        float scale, float offset) {
        float gap = offset * zoom;
        float sw = w * scale - 2 * gap;
        float sh = h * scale - 2 * gap;
        if (paint == null || sw <= 0 || sh <= 0) {
            return;
        }
        fillRect(-1, g, x + (w - sw) / 2, y + (h - sh) / 2, sw, sh, 0, paint, colorMode);
    }

    /**
     * Strokes the rectangle (x, y, w, h) with a colour, a width in pixels and a dash style (see
     * strokeShape); whole and print leave the stroke as given.
     */
    public static void strokeRect(boolean whole, com.android.a.a.p g, float x, float y, float w, float h,
                                  boolean print, float scale, int colorMode, com.android.a.a.g color, float width,
                                  int lineStyle) {
        strokeShape(g, new com.android.a.a.d.p.a(x, y, w, h), scale, colorMode, color, width, lineStyle);
    }

    /**
     * Strokes the outline of an up or down bar (x, y, w, h) under a chart style, one pixel wide in
     * the style's border colour of the bar, or in the bar colour color when the style gives no
     * border colour; lineStyle is the dash style as for strokeRect. whole and print leave the
     * stroke as given.
     */
    public static void drawBarOutline(boolean whole, com.android.a.a.p g, float x, float y, float w, float h,
                                      boolean print, float scale, int colorMode, com.android.a.a.g color,
                                      com.android.a.a.g borderColor, int lineStyle) {
        strokeRect(whole, g, x, y, w, h, print, scale, colorMode, borderColor != null ? borderColor : color, 1.0F,
                lineStyle);
    }

    /**
     * Strokes the rectangle (x, y, w, h) of a bar or box with the automatic outline (see
     * drawDefaultOutline); whole and print leave the stroke as given.
     */
    public static void drawDefaultRect(boolean whole, com.android.a.a.p g, float x, float y, float w, float h,
                                       boolean print, float scale, int colorMode) {
        drawDefaultOutline(g, new com.android.a.a.d.p.a(x, y, w, h), scale, colorMode);
    }

    /** Strokes the rectangle with a colour as a solid line one pixel wide, as drawDefaultOutline does. */
    public static void strokeRectWithColor(boolean whole, com.android.a.a.p g, float x, float y, float w, float h,
                                           boolean print, float scale, int colorMode, com.android.a.a.g color) {
        strokeRect(whole, g, x, y, w, h, print, scale, colorMode, color, 1.0F, 0);
    }

    /**
     * Fills the rectangle (x, y, w, h) of a legend key or label with its fill format fillIndex
     * (see fillShape); paint, when not null, stands in for the paint of the format, and a format
     * that gives no paint falls back to the automatic colour of index among count for the colour
     * style, mode and theme. validType and keyFlag name the chart part, which an automatic colour
     * does not change.
     */
    public static void fillRectWithAttr(app.doors.DoorsRecord sheet, int index, int fillIndex, com.android.a.a.p g,
                                        float x, float y, float w, float h, int fillType, boolean print,
                                        int colorMode, boolean validType, boolean keyFlag, boolean tilted, int count,
                                        int style, int mode, int theme, com.android.a.a.aa paint) {
        app.doors.AttributeTable attributes = sheet != null && sheet.getParent() != null
                ? sheet.getParent().getAttributeTable() : null;
        fillShape(sheet, index, fillIndex, g, new com.android.a.a.d.p.a(x, y, w, h), 0, -1, 0, fillType, paint,
                attributes, print, colorMode, tilted, count, style, mode, theme);
    }

    /**
     * Fills the bar (x, y, w, h) of a data point with its fill format fillIndex (see fillShape):
     * fillType is the type of the format (1 no fill), paint, when not null, stands in for the
     * paint of the format and a format that gives no paint falls back to the automatic colour of
     * index among count for the colour style, mode and theme. kind and line name the chart part;
     * clipWidth and clipHeight (the plot size the bar is clipped to), enabled and positive (the
     * sign of the value) leave the fill as the format gives it.
     */
    public static void fillBarWithEffect(app.doors.DoorsRecord sheet, int index, int fillIndex, com.android.a.a.p g,
                                         float x, float y, float w, float h, int kind, int line, int fillType,
                                         com.android.a.a.aa paint, app.doors.AttributeTable attributes, int clipWidth,
                                         int clipHeight, boolean enabled, boolean positive, boolean print,
                                         int colorMode, boolean tilted, int count, int style, int mode, int theme) {
        app.doors.AttributeTable table = attributes != null ? attributes
                : sheet != null && sheet.getParent() != null ? sheet.getParent().getAttributeTable() : null;
        fillShape(sheet, index, fillIndex, g, new com.android.a.a.d.p.a(x, y, w, h), kind, line, 0, fillType, paint,
                table, print, colorMode, tilted, count, style, mode, theme);
    }

    /**
     * Strokes the frame (x, y, w, h) of chart part part (-4 the chart area, -12 a 3-D one) with
     * its line format lineIndex (see strokeRectWithAttr); width below 0 keeps the format's width.
     */
    public static void drawFrame(app.doors.DoorsRecord sheet, int part, int lineIndex, com.android.a.a.p g,
                                 float x, float y, float w, float h, float width, boolean print, int colorMode,
                                 float scale) {
        strokeRectWithAttr(true, sheet, part, lineIndex, g, x, y, w, h, width, -1, null, -1, print, colorMode, scale);
    }

    /**
     * Red, green and blue of the fill colours 32 to 39 (row 0 is index 32): the chart colours of
     * the BIFF default palette, the same entries as FormulaConstants.colorPalette[8] to [15]
     * (that palette starts at index 24).
     */
    public static final int[][] PRESET_COLORS = {
        {0x00, 0x00, 0x80}, {0xff, 0x00, 0xff}, {0xff, 0xff, 0x00}, {0x00, 0xff, 0xff},
        {0x80, 0x00, 0x80}, {0x80, 0x00, 0x00}, {0x00, 0x80, 0x80}, {0x00, 0x00, 0xff}
    };
}
