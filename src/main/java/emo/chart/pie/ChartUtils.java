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
public class ChartUtils {

    /** Tokens of a trend-line equation such as "y = 2x + 3" and "R² = 0.98". */
    public static final String SPACE = " ";
    public static final String MINUS = "-";
    public static final String PLUS = "+";
    public static final String EQUAL = "=";
    public static final String X_VAR = "x";
    public static final String Y_VAR = "y";
    public static final String R_VAR = "R";

    /** Scratch buffers; each user clears the one it takes before writing to it. */
    public static final StringBuffer SHARED_BUFFER = new StringBuffer();
    public static StringBuffer sharedBuffer = new StringBuffer();
    public static final StringBuffer tipBuffer = new StringBuffer();
    public static final StringBuffer separatorBuffer = new StringBuffer();
    public static final StringBuffer labelBuffer = new StringBuffer();

    /** Scratch rectangles reused while painting, so no rectangle is made per frame. */
    public static final com.android.a.a.ae sharedRect = new com.android.a.a.ae();
    public static final com.android.a.a.ae scratchRect = new com.android.a.a.ae();
    public static final com.android.a.a.ae tempRect = new com.android.a.a.ae();
    public static final com.android.a.a.ae frameRect = new com.android.a.a.ae();
    public static final com.android.a.a.ae shapeRect = new com.android.a.a.ae();
    public static final com.android.a.a.ae shadowRect = new com.android.a.a.ae();
    public static final com.android.a.a.d.g sharedShape = new com.android.a.a.d.g.a();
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

    /** Inverse of a square matrix by Gauss-Jordan elimination with partial pivoting. */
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
        emo.commonkit.font.FontFamilyGroup fonts = emo.commonkit.font.FontCache.getFontByStyleId(attrIndex, sheet.getBook());
        return emo.commonkit.font.FontCache.getFontInfo(fonts);
    }

    public static emo.commonkit.font.CompositeFont createFont(int attrIndex, app.doors.DoorsRecord sheet) {
        return getFont(attrIndex, sheet);
    }

    public static emo.commonkit.font.CompositeFont getCompositeFont(int attrIndex, app.doors.DoorsRecord sheet) {
        return getFont(attrIndex, sheet);
    }

    public static emo.commonkit.font.CompositeFont getTextFont(int attrIndex, app.doors.DoorsRecord sheet) {
        return getFont(attrIndex, sheet);
    }

    public static emo.commonkit.font.CompositeFont getChartFont(int attrIndex, app.doors.DoorsRecord sheet) {
        return getFont(attrIndex, sheet);
    }

    public static emo.commonkit.font.CompositeFont getLabelFont(int attrIndex, app.doors.DoorsRecord sheet) {
        return getFont(attrIndex, sheet);
    }

    /**
     * The automatic colour of series (or point, for charts that vary colours by point) index
     * among count, for the chart's colour style and mode; the last argument is the theme, which
     * the generated colours do not use.
     */
    public static com.android.a.a.g getSeriesColor(int index, int count, int style, int mode, int theme) {
        return emo.commonkit.ChartUtils.seriesColor(index, count, style, mode, theme);
    }

    public static com.android.a.a.g getAutoColor(int index, int count, int style, int mode, int theme) {
        return getSeriesColor(index, count, style, mode, theme);
    }

    public static com.android.a.a.g getColor(int index, int count, int style, int mode, int theme) {
        return getSeriesColor(index, count, style, mode, theme);
    }

    public static com.android.a.a.g resolveStyleColor(int index, int count, int style, int mode, int theme) {
        return getSeriesColor(index, count, style, mode, theme);
    }

    public static com.android.a.a.g computeColor(int index, int count, int style, int mode, int theme) {
        return getSeriesColor(index, count, style, mode, theme);
    }
}
