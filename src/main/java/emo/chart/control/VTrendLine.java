/*
 * Builds, draws and hit-tests one chart trend line and its optional equation and R² label.
 * calcLimit reads the series and the trend settings through AttrHelper and filters the points. It
 * then fits the chosen model (line, natural-log, polynomial, power or exponential) or prepares a
 * moving average, samples 15 points across the extended x range and widens both axes to fit.
 * calculate turns that state into pixel points and a path, then lays out the label through
 * encapsulateEquation. draw, drawEquation, drawHandler and pick read the pixel arrays and the
 * path, and do nothing or report no hit while those are null.
 */
package emo.chart.control;

import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.q;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.ah;
import com.android.a.a.d.e;
import com.android.a.a.d.i;
import com.android.a.a.d.a;

import app.table.action.TextEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.api.text.view.RootView2;
import emo.chart.attr.ChartDataUtil;
import emo.chart.attr.ChartEditUtil;
import emo.chart.pie.ChartUtils;
import emo.chart.pie.PieLabelUtil;
import emo.chart.pie.Range2;
import emo.commonkit.AttrHelper;
import emo.commonkit.ShapeUtils;
import emo.commonkit.format.CellFormatInfo;
import emo.commonkit.format.FormatterFactory;
import emo.commonkit.format.NumberFormatter2;
import app.doors.DoorsBaseObject;
import app.shape.edit.ShapeFlags;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.SimpleAttributeSet;

import java.util.Calendar;

/**
 * One instance serves one trend line of one series. Label size and position are kept either as
 * pixels in fields or as chart-relative fractions stored in attributes, where a fraction of -1
 * means the pixel field is used.
 */
public class VTrendLine
{
    /**
     * Composed text of the generated equation label, built by getComposeElement and released by
     * disposeElement; null while no generated label exists.
     */
    private ComposeElement range;
    /**
     * Series number, taken from the high 16 bits of trendLineIndex in calcLimit.
     */
    private int seriesIndex;
    /**
     * Fit kind as the fitting and equation code treats it: 0 line, 1 natural-log, 2 polynomial, 3
     * power, 4 exponential, 5 moving average.
     */
    private int trendType;
    /**
     * Count of y values in the series; analyzeSource may lower it to the number of category values
     * when the x axis uses annotation method 2.
     */
    private int pointNum;
    /**
     * True for a value-type x axis or annotation method 2; otherwise x values are category
     * positions and get shifted by one before fitting.
     */
    private boolean isScatter;
    /**
     * Reused in stages: first the filtered source points, then the transformed values the fit runs
     * on in calcLimit, then the 15 sampled points in axis units that calculate converts to pixels.
     */
    private double[] xValues;
    private double[] yValues;
    /**
     * Pixel points of the drawn line, filled by calculate or movingAverage; null whenever nothing
     * can be drawn, which every drawing and picking method checks first.
     */
    private int[] trendXValues;
    private int[] trendYValues;
    /**
     * Start and end of the sampled range in fit coordinates (category x plus one), widened by the
     * two extension attributes; firstP2 is the same start in axis units.
     */
    private double firstP;
    private double firstP2;
    private double lastP;
    /**
     * Fitted coefficients. For power and exponential fits calcLimit turns intercept back from its
     * log10 form before sampling, so the equation text shows the multiplier itself.
     */
    private double slope;
    private double intercept;
    /**
     * Polynomial coefficients as a one-column matrix, lowest power first; with a forced constant
     * the first row belongs to x to the first power.
     */
    private double consValue[][];
    /**
     * Smallest and largest sampled y, used at the end of calcLimit to widen the y axis.
     */
    private double ymin;
    private double ymax;
    /**
     * Smallest and largest x the line must reach, in axis units, used by calcFirstLast to widen
     * the x axis.
     */
    private double xmin;
    private double xmax;
    /**
     * Coefficient of determination; it is only computed when the label is set to show it.
     */
    private double rSquare;
    private VAxis xAxis;
    private VAxis yAxis;
    /**
     * Drawing path rebuilt on every calculate call and reused between calls.
     */
    private com.android.a.a.d.i path;
    private VChart chart;
    private int trendLineIndex;
    private int posX;
    private int posY;
    private int width;
    private int height;
    /**
     * Result of the last checkValue call, which polynomial or movingAverage can also clear;
     * calculate and pick do nothing while it is false.
     */
    private boolean isValid;
    private int updateX;
    private int updateW;
    private int updateH;
    /**
     * Text object that getTextObject returns when no user-edited label object exists.
     */
    private TextEditor obj;
    /**
     * Width and height of the laid-out label text, as returned by doLayout.
     */
    float[] dim = new float[2];
    /**
     * While true, drawEquation skips the label.
     */
    private boolean isEdit;
    /**
     * Settings the current range was built with. isNeedRecalcContent compares against them and
     * updates them, and getFormatString reads oldNumberFormat, so the number format must be stored
     * here before label text is built.
     */
    int oldTrendType;
    boolean oldDisEqu;
    boolean oldDisRSqu;
    int oldShareText;
    int oldAlignment;
    int oldNumberFormat;
    boolean oldIsInter;
    double oldInter;
    
    /**
     * trendLineIndex packs the series in its high 16 bits and the trend line in its low 16 bits,
     * as calcLimit, drawHandler and pick unpack it. The min fields start at the largest double so
     * the first sample always replaces them.
     */
    public VTrendLine(VChart chart, int trendLineIndex) {
        this.ymin = Double.MAX_VALUE;
        this.ymax = Double.MIN_VALUE;
        this.xmin = Double.MAX_VALUE;
        this.xmax = Double.MIN_VALUE;
        this.chart = chart;
        this.trendLineIndex = trendLineIndex;
    }
    
    /**
     * Returns an x value for each category. For annotation method 2 the category values become
     * integer offsets from the axis minimum, in the axis's base unit (0 plain numbers, 1 months,
     * others through getDateUnits); any other method gets the sequence ChartDataUtil makes for the
     * chart's largest point count. NaN or infinite category values are replaced by the axis
     * minimum first.
     */
    private double[] analyzeCategoryValues() {
        double[] retValues = null;
        final int categoryValueType = this.xAxis.getAnnotationMethod();
        boolean isTextValue = false;
        if (categoryValueType == 2) {
            isTextValue = true;
        }
        final double minVal = this.xAxis.getMin();
        if (isTextValue) {
            final double[] textValues = this.chart.getCategoryValues();
            final int len = textValues.length;
            final int autoBaseUnit = this.xAxis.getBaseUnit();
            // Base unit 0 keeps the category values as numbers, cut to whole values by the int
            // cast.
            if (autoBaseUnit == 0) {
                retValues = new double[len];
                for (int j = 0; j < len; ++j) {
                    double temp = textValues[j];
                    if (Double.isNaN(temp) || Double.isInfinite(temp)) {
                        temp = minVal;
                    }
                    int t = (int)temp;
                    if (t > 0.0 && t < 1.0) {
                        t = 0;
                    }
                    retValues[j] = t;
                }
            }
            else {
                retValues = new double[len];
                // The shared calendar is read right after each getDateUnits call, so the year
                // taken with cal.get(1) belongs to the date just converted; moving the reads would
                // pair a month with the wrong year.
                final Calendar cal = ChartUtils.getCalendar();
                if (autoBaseUnit == 1) {
                    final double min = this.xAxis.getTimeMinValue();
                    final int minDate = ChartUtils.getDateUnits(min, autoBaseUnit);
                    final int minYear = cal.get(1);
                    for (int k = 0; k < len; ++k) {
                        double temp2 = textValues[k];
                        if (Double.isNaN(temp2) || Double.isInfinite(temp2)) {
                            temp2 = minVal;
                        }
                        final int currDate = ChartUtils.getDateUnits(temp2, autoBaseUnit);
                        final int curYear = cal.get(1);
                        // Month offset across years. A minimum whose unit value is 11 in year Y
                        // and a point with unit value 2 in year Y+1 give 2 + (1 × 12) − 11 = 3.
                        retValues[k] = currDate + (curYear - minYear) * 12 - minDate;
                    }
                }
                else {
                    final double min2 = this.xAxis.getTimeMinValue();
                    final int minDate2 = ChartUtils.getDateUnits(min2, autoBaseUnit);
                    for (int i = 0; i < len; ++i) {
                        double temp3 = textValues[i];
                        if (Double.isNaN(temp3) || Double.isInfinite(temp3)) {
                            temp3 = minVal;
                        }
                        final int currDate2 = ChartUtils.getDateUnits(temp3, autoBaseUnit);
                        // Other base units need no year correction; the offset is just the
                        // difference of unit values.
                        retValues[i] = currDate2 - minDate2;
                    }
                }
            }
        }
        else {
            retValues = ChartDataUtil.createValues(this.chart.getMaxPointNum());
        }
        return retValues;
    }
    
    /**
     * Fills xValues and yValues from the series and returns how many points count. When the blank
     * setting is 1, NaN and infinite values become 0 and every point is kept. Otherwise a point
     * counts only if y is not NaN (and, on scatter-like axes, x is not NaN), and infinities become
     * 0. Returns 0 when no point counts or when all kept x values are equal. Example with blanks
     * not counted: y = [1, NaN, 3] gives 2 points, storing x0 and x2.
     */
    private int analyzeSource() {
        int validPoints = 0;
        // Chart-level setting; only the value 1 makes blanks count as zero.
        final int yArrIgnoreBlank = AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, -196);
        final double[] yArr = this.chart.getYValues(this.seriesIndex);
        double[] tempx;
        // Annotation method 1 takes x from the series itself; other methods use category
        // positions.
        if (this.xAxis.getAnnotationMethod() == 1) {
            tempx = this.chart.getXValues(this.seriesIndex);
        }
        else {
            tempx = this.analyzeCategoryValues();
        }
        // The category list can be shorter than the y values, so pointNum is cut to it; later
        // loops read yArr only below pointNum.
        if (this.xAxis.getAnnotationMethod() == 2) {
            this.pointNum = Math.min(this.pointNum, tempx.length);
        }
        // A moving average keeps every position, blanks included, so windows stay aligned with the
        // series; NaN y values stay NaN here and movingAverage skips them.
        if (this.trendType == 5) {
            this.yValues = new double[this.pointNum];
            this.xValues = new double[this.pointNum];
            // Blanks counting as 0 keep every point, as in the branch below.
            if (yArrIgnoreBlank == 1) {
                validPoints = this.pointNum;
            }
            final int totalPoints = tempx.length;
            for (int i = 0; i < this.pointNum; ++i) {
                double xTemp;
                // x positions past the end of the x array read as 0.
                if (i < totalPoints) {
                    xTemp = tempx[i];
                }
                else {
                    xTemp = 0.0;
                }
                double yTemp = yArr[i];
                if (yArrIgnoreBlank == 1 && (Double.isNaN(yTemp) || Double.isInfinite(yTemp))) {
                    yTemp = 0.0;
                }
                if (yArrIgnoreBlank == 1 && this.isScatter && (Double.isNaN(xTemp) || Double.isInfinite(xTemp))) {
                    xTemp = 0.0;
                }
                // The count runs before infinities are zeroed, so an infinite y still counts as a
                // point and is then stored as 0.
                if (yArrIgnoreBlank != 1) {
                    if (!Double.isNaN(yTemp) && (!this.isScatter || !Double.isNaN(xTemp))) {
                        ++validPoints;
                    }
                    if (Double.isInfinite(yTemp)) {
                        yTemp = 0.0;
                    }
                    if (this.isScatter && Double.isInfinite(xTemp)) {
                        xTemp = 0.0;
                    }
                }
                this.yValues[i] = yTemp;
                this.xValues[i] = xTemp;
            }
        }
        else {
            if (yArrIgnoreBlank == 1) {
                validPoints = this.pointNum;
            }
            else {
                final int totalPoints = tempx.length;
                for (int i = 0; i < this.pointNum; ++i) {
                    double xTemp;
                    if (i < totalPoints) {
                        xTemp = tempx[i];
                    }
                    else {
                        xTemp = 0.0;
                    }
                    if (!Double.isNaN(yArr[i]) && (!this.isScatter || !Double.isNaN(xTemp))) {
                        ++validPoints;
                    }
                }
            }
            // With nothing to fit the arrays are left as they were, and checkValue then rejects
            // the line.
            if (validPoints <= 0) {
                return validPoints;
            }
            this.yValues = new double[validPoints];
            this.xValues = new double[validPoints];
            int index = 0;
            final int totalPoints2 = tempx.length;
            for (int i = 0; i < this.pointNum; ++i) {
                double xTemp2;
                if (i < totalPoints2) {
                    xTemp2 = tempx[i];
                }
                else {
                    xTemp2 = 0.0;
                }
                double yTemp2 = yArr[i];
                if (yArrIgnoreBlank == 1 && (Double.isNaN(yTemp2) || Double.isInfinite(yTemp2))) {
                    yTemp2 = 0.0;
                }
                if (yArrIgnoreBlank == 1 && this.isScatter && (Double.isNaN(xTemp2) || Double.isInfinite(xTemp2))) {
                    xTemp2 = 0.0;
                }
                // Points are packed densely through index, so the i-th stored point need not be
                // the i-th source point.
                if (yArrIgnoreBlank != 1) {
                    if (Double.isInfinite(yTemp2)) {
                        yTemp2 = 0.0;
                    }
                    if (this.isScatter && Double.isInfinite(xTemp2)) {
                        xTemp2 = 0.0;
                    }
                    if (!Double.isNaN(yTemp2) && (!this.isScatter || !Double.isNaN(xTemp2))) {
                        this.yValues[index] = yTemp2;
                        this.xValues[index] = xTemp2;
                        ++index;
                    }
                }
                else {
                    // When blanks count as zero, validPoints equals pointNum and the arrays line
                    // up with the source.
                    this.yValues[i] = yTemp2;
                    this.xValues[i] = xTemp2;
                }
            }
            // a trend line needs at least two distinct x values
            final double[] tempxx = this.xValues;
            final int xLen = tempxx.length;
            final double firstXVal = tempxx[0];
            boolean isValidRet = false;
            for (int i2 = 1; i2 < xLen; ++i2) {
                if (firstXVal != this.xValues[i2]) {
                    isValidRet = true;
                    // Setting i2 to xLen ends the loop at the first x that differs from the first
                    // one.
                    i2 = xLen;
                }
            }
            // All x equal means no slope can be fitted, so the line is treated as having no valid
            // points.
            if (!isValidRet) {
                return 0;
            }
        }
        return validPoints;
    }
    
    /**
     * Sets firstP and lastP (the sampled range in fit coordinates) and xmin and xmax (axis units),
     * both widened by the extension attributes read here, and enlarges the x axis limits when the
     * line would run past them. Power and log scatter fits get a tiny positive start because they
     * take logs of x.
     */
    private void calcFirstLast(final int validPoints) {
        double[] tempX;
        if (this.xAxis.getAnnotationMethod() == 1) {
            tempX = this.chart.getXValues(this.seriesIndex);
        }
        else {
            tempX = this.analyzeCategoryValues();
        }
        final int totalPoints = tempX.length;
        final double[] temp = new double[totalPoints];
        // Infinite x values are left at 0 in temp.
        for (int i = 0; i < totalPoints; ++i) {
            if (!Double.isInfinite(tempX[i])) {
                // Category positions are shifted by one, matching the shift calcLimit applies
                // before fitting, so position 0 becomes 1.
                temp[i] = (this.isScatter ? tempX[i] : (1.0 + tempX[i]));
            }
        }
        // Scatter x values may come in any order, so the range is their min and max; category
        // positions rise with the index, so the first and last are used.
        if (this.isScatter) {
            double minX = Double.MAX_VALUE;
            double maxX = -1.7976931348623157E308;
            for (int j = 0; j < totalPoints; ++j) {
                if (temp[j] < minX) {
                    minX = temp[j];
                }
                if (temp[j] > maxX) {
                    maxX = temp[j];
                }
            }
            this.lastP = maxX;
            this.firstP = minX;
        }
        else {
            this.lastP = temp[totalPoints - 1];
            this.firstP = temp[0];
        }
        // xmin and xmax remove the shift again to get axis units.
        this.xmax = (this.isScatter ? this.lastP : (this.lastP - 1.0));
        this.xmin = (this.isScatter ? this.firstP : (this.firstP - 1.0));
        // The two extension amounts of this trend line: the one named intercept lengthens the end,
        // the one named forward lengthens the start.
        final double intercept = AttrHelper.getDoubleAttr(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 141);
        final double forward = AttrHelper.getDoubleAttr(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 143);
        boolean isTextValue = false;
        if (this.xAxis.getAnnotationMethod() == 2) {
            isTextValue = true;
        }
        // Category and date axes extend by whole steps, rounding halves down: 2.5 gives
        // floor(2.99999999999999) = 2 and 2.6 gives 3.
        this.xmax += (this.isScatter && !isTextValue) ? intercept : Math.floor(intercept + 0.49999999999999);
        this.xmin -= (this.isScatter && !isTextValue) ? forward : Math.floor(forward + 0.49999999999999);
        this.lastP += intercept;
        this.firstP -= forward;
        // Category axes keep the range between 0 and 31999, and the sampled start never goes below
        // 0.5 so it stays at or after the first category.
        if (!this.isScatter) {
            if (this.xmax > 31999.0) {
                this.xmax = 31999.0;
            }
            if (this.xmin < 0.0) {
                this.xmin = 0.0;
            }
            if (this.lastP > 31999.0) {
                this.lastP = 31999.0;
            }
            if (this.firstP < 0.5) {
                this.firstP = 0.5;
            }
        }
        // Numeric axes simply grow their limits to cover xmin and xmax.
        if (!isTextValue) {
            final Range2 range = new Range2(this.xAxis.getLimits());
            if (range.max < this.xmax || range.min > this.xmin) {
                if (range.max < this.xmax) {
                    range.max = this.xmax;
                }
                if (range.min > this.xmin) {
                    range.min = this.xmin;
                }
                this.xAxis.setLimits(range);
            }
        }
        else {
            // Date axes store limits as date values, so the whole-step overshoot has to be turned
            // into a date.
            final Range2 range = new Range2(this.xAxis.getLimits());
            if (range.max < this.xmax || range.min > this.xmin) {
                final int baseUnit = this.xAxis.getBaseUnit();
                double theMax = 0.0;
                if (baseUnit == 0) {
                    theMax = this.xmax;
                }
                else {
                    // Overshoot past the current maximum in base units. Example in months: maximum
                    // unit value 10 and overshoot 3 give month 13, so the year grows by 1, 13 % 12
                    // = 1, plus one gives month 2, and the new maximum is the first day of that
                    // month.
                    final int temp2 = (int)(this.xmax - range.max);
                    final double maxVal = this.xAxis.getTimeMaxValue();
                    if (baseUnit == 1) {
                        final Calendar cal = ChartUtils.getCalendar();
                        final int maxmonth = ChartUtils.getDateUnits(maxVal, baseUnit);
                        final int maxyear = cal.get(1);
                        // Integer division carries whole years; the remainder plus one is the
                        // 1-based month that toDateValue receives.
                        int month = maxmonth + temp2;
                        final int year = maxyear + month / 12;
                        month %= 12;
                        ++month;
                        theMax = ChartUtils.toDateValue(year, month, 1);
                    }
                    else {
                        final int maxmonth = ChartUtils.getDateUnits(maxVal, baseUnit);
                        // Other date units are passed to toDateValue as the first argument with
                        // month and day set to 1.
                        theMax = ChartUtils.toDateValue(maxmonth + temp2, 1, 1);
                    }
                }
                range.max = theMax;
                double theMin = 0.0;
                if (baseUnit == 0) {
                    theMin = this.xmin;
                }
                else if (baseUnit == 1) {
                    // Steps by which the line starts before the current minimum; when it exceeds
                    // the minimum's unit value, whole years are taken off and the month is raised
                    // by the matching multiple of 12.
                    final int temp3 = (int)(range.min - this.xmin);
                    final double minVal = this.xAxis.getTimeMinValue();
                    final Calendar cal2 = ChartUtils.getCalendar();
                    final int minMonth = ChartUtils.getDateUnits(minVal, baseUnit);
                    final int minYear = cal2.get(1);
                    int v = 0;
                    if (temp3 > minMonth) {
                        v = temp3 % 12;
                    }
                    theMin = ChartUtils.toDateValue(minYear - v, minMonth - temp3 + v * 12 + 1, 1);
                }
                else {
                    final int temp3 = (int)(range.min - this.xmin);
                    final double minVal = this.xAxis.getTimeMinValue();
                    final int minMonth = ChartUtils.getDateUnits(minVal, baseUnit);
                    theMin = ChartUtils.toDateValue(minMonth - temp3, 1, 1);
                }
                range.min = theMin;
                this.xAxis.setLimits(range);
            }
        }
        // firstP2 is the sampled start in axis units, used as the x of the first of the 15
        // samples.
        this.firstP2 = (this.isScatter ? this.firstP : (this.firstP - 1.0));
        if (this.isScatter) {
            // Natural-log and power fits take logs of x, so a start at or below 0 is raised to
            // 1e-14.
            if (this.trendType == 3 || this.trendType == 1) {
                if (this.firstP <= 0.0) {
                    this.firstP = 1.0E-14;
                }
                if (this.firstP2 <= 0.0) {
                    this.firstP2 = 1.0E-14;
                }
            }
        }
    }
    
    /**
     * R² for the polynomial fit as 1 − SSE / (Σy² − (Σy)²/m). Predictions are rebuilt from the
     * coefficient column B and the design matrix X; a0 is not used.
     */
    private void calcPolynomialRSquare(final double[] y, final double[][] X, final double[][] B, final double a0, final double inter, final boolean hasInter) {
        final int m = y.length;
        final int n = B.length;
        double r2 = 0.0;
        double ssy = 0.0;
        double sy = 0.0;
        for (int i = 0; i < m; ++i) {
            final double temp = y[i];
            ssy += temp * temp;
            sy += temp;
        }
        double mean2 = sy * sy / m;
        for (int i2 = 0; i2 < m; ++i2) {
            // With a forced constant the prediction starts from it and X column 0 holds x to the
            // first power, so coefficient j goes with power j + 1; otherwise column 1 holds x and
            // coefficient j goes with power j.
            double ep = hasInter ? inter : 0.0;
            for (int j = 0; j < n; ++j) {
                if (hasInter) {
                    ep += B[j][0] * Math.pow(X[i2][0], j + 1);
                }
                else {
                    ep += B[j][0] * Math.pow(X[i2][1], j);
                }
            }
            r2 += Math.pow(y[i2] - ep, 2.0);
        }
        r2 = 1.0 - r2 / (ssy - mean2);
        this.rSquare = r2;
    }
    
    /**
     * R² for the linearized fits, computed on the transformed values in xValues and yValues (log10
     * y for power and exponential, ln x for the natural-log fit). Only b, m, sy, ssy and
     * validPoints are used; points with NaN or infinite y add no error.
     */
    private void calcRSquare(final double b, final double m, final double sy, final double sxsq, final double ssy, final double sxy, final int validPoints, final boolean hasInter) {
        double sst = 0.0;
        // mean holds (Σy)²/n, so ssy − mean is the total sum of squares around the mean.
        final double mean = Math.pow(sy, 2.0) / validPoints;
        for (int i = 0; i < validPoints; ++i) {
            if (!Double.isNaN(this.yValues[i])) {
                if (!Double.isInfinite(this.yValues[i])) {
                    final double estVal = m * this.xValues[i] + b;
                    sst += Math.pow(this.yValues[i] - estVal, 2.0);
                }
            }
        }
        // Example: points (1,2), (2,4), (3,7) fitted with m = 2.5, b = −0.667 have squared errors
        // 0.028, 0.111, 0.028, giving 0.167; ssy = 69 and mean = 169/3 = 56.33, so R² = 1 −
        // 0.167/12.67 ≈ 0.987.
        final double r2 = 1.0 - sst / (ssy - mean);
        this.rSquare = r2;
    }
    
    /**
     * Decides whether the line can be drawn and stores the answer in isValid. Line, natural-log,
     * polynomial, power and exponential need at least two points; power and exponential also need
     * every y above 0 because they take log10 of y. A moving average only needs one point.
     */
    private boolean checkValue(final int trendType, final int validPoints) {
        if (validPoints == 0) {
            return this.isValid = false;
        }
        if ((trendType == 2 || trendType == 0 || trendType == 1) && validPoints <= 1) {
            return this.isValid = false;
        }
        if (trendType == 4 || trendType == 3) {
            if (validPoints <= 1) {
                return this.isValid = false;
            }
            for (int len = this.yValues.length, i = 0; i < len; ++i) {
                if (this.yValues[i] <= 0.0) {
                    return this.isValid = false;
                }
            }
        }
        return this.isValid = true;
    }
    
    /**
     * Keeps the label in step with the settings. If nothing can be shown (no pixel points, a
     * moving average, or neither equation nor R² switched on) the generated text is released and
     * the box size and position become 0. A user-edited text object, when present, replaces the
     * generated text; otherwise the text is rebuilt only when it is missing or a setting changed,
     * and then laid out.
     */
    private void encapsulateEquation() {
        final int show = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, -172);
        // Label switches are bits of one attribute: bit 5 shows R², bit 4 shows the equation, bit
        // 2 forces the constant.
        final boolean isDisplayRSquare = (show >> 5 & 0x1) == 0x1;
        final boolean isDisplyEquation = (show >> 4 & 0x1) == 0x1;
        final boolean isForceConstant = (show >> 2 & 0x1) == 0x1;
        // A NaN or infinite fixed constant is treated as 0, here and wherever else it is read.
        double inter = AttrHelper.getDoubleAttr(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 142);
        if (Double.isInfinite(inter) || Double.isNaN(inter)) {
            inter = 0.0;
        }
        if (this.trendYValues == null || this.trendXValues == null || this.trendType == 5 || (!isDisplyEquation && !isDisplayRSquare)) {
            this.disposeElement();
            this.height = (this.width = 0);
            this.posY = (this.posX = 0);
            return;
        }
        final DoorsBaseObject text = this.getText();
        if (text == null) {
            // Font, alignment and number format are read to detect changes since the text was
            // built.
            final int old_shareText = this.getShareTextAttIndex();
            final int old_alignment = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 26);
            final int old_numberFormat = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 25);
            TextLeafElement[][] formulaContent = null;
            boolean isRecalContent = false;
            // When range is null the || skips isNeedRecalcContent, so the stored settings would
            // not be updated; they are written directly below instead, before getEquationContent
            // formats any number with oldNumberFormat.
            if (this.range == null || this.isNeedRecalcContent(isDisplyEquation, isDisplayRSquare, old_shareText, old_alignment, old_numberFormat, isForceConstant, inter)) {
                isRecalContent = true;
                if (this.range == null) {
                    this.oldTrendType = this.trendType;
                    this.oldDisEqu = isDisplyEquation;
                    this.oldDisRSqu = isDisplayRSquare;
                    this.oldShareText = old_shareText;
                    this.oldAlignment = old_alignment;
                    this.oldNumberFormat = old_numberFormat;
                    this.oldIsInter = isForceConstant;
                    this.oldInter = inter;
                }
                formulaContent = this.getEquationContent(isDisplyEquation, isDisplayRSquare);
            }
            // With isRecalContent false, formulaContent stays null, so layoutEquation keeps the
            // existing range but still lays it out again.
            this.layoutEquation(formulaContent, null, isRecalContent);
        }
        else {
            // The user-edited object takes over, so the generated text is released.
            this.disposeElement();
            this.layoutEquation(null, text, false);
        }
    }
    
    /**
     * Turns the rows of text pieces into one composed element: each row becomes a paragraph
     * element followed by its pieces, and paragraph ranges run on from each other. Example: a
     * first row with pieces of 10 and 2 characters gives the range (0, 1); the next row gets (12,
     * 13).
     */
    private ComposeElement getComposeElement(final TextLeafElement[][] content, final TextEditor textEditor) {
        final Document2 doc = textEditor.getEWord().getDocument();
        int sumLen = 0;
        int docRangeStart = 1;
        final int length = content.length;
        final Paragraph[][] paras = new Paragraph[content.length][];
        for (int i = 0; i < length; ++i) {
            final TextLeafElement[] temp = content[i];
            // Null pieces are left out of the count; only the first charLengthPerRow pieces are
            // copied, so nulls are expected at the end of a row.
            int t = temp.length;
            int charLengthPerRow = t;
            for (int k = 0; k < t; ++k) {
                if (temp[k] == null) {
                    --charLengthPerRow;
                }
            }
            // Slot 0 holds the paragraph element and the pieces follow it.
            paras[i] = new Paragraph[charLengthPerRow + 1];
            int tempCharNum = 0;
            for (int k = 0; k < charLengthPerRow; ++k) {
                if (temp[k] != null) {
                    tempCharNum += temp[k].length();
                }
            }
            paras[i][0] = ElementFactory.createElementFromRange(doc, (AttributeSet2)null, sumLen, docRangeStart);
            for (int k = 0; k < charLengthPerRow; ++k) {
                paras[i][k + 1] = temp[k];
            }
            sumLen += tempCharNum;
            docRangeStart = sumLen + 1;
        }
        // The composed element is built with the document of the trend text editor and the chart's
        // sheet.
        return ElementFactory.createElementFromRows(19, doc, this.chart.isheet, paras);
    }
    
    /**
     * Rotation of the label in degrees, converted to radians where it is used.
     */
    private int getDegree() {
        return AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 26, -255);
    }
    
    /**
     * Builds the label as rows of text pieces: the equation row first when shown, then the R² row.
     * Parts that should look raised (powers, exponents, the 2 of R²) are separate pieces that use
     * the font index looked up from shareNumberAtt; all other text uses the unscaled trend line
     * font. All text passes through the shared buffer, which is cleared before each use.
     */
    private TextLeafElement[][] getEquationContent(final boolean isDisplyEquation, final boolean isDisplayRSquare) {
        final int rows = (isDisplyEquation && isDisplayRSquare) ? 2 : 1;
        TextLeafElement[][] content = new TextLeafElement[rows][];
        final StringBuffer content_tmp = ChartUtils.SHARED_BUFFER;
        // The font index is taken at scale 1 so the stored text does not depend on the current
        // zoom; shareNumberAtt is looked up from it for the raised pieces.
        final int shareTextAtt_Tmp = this.getShareTextAttIndex(true);
        final int shareNumberAtt = AttrHelper.findAttrI(this.chart.isheet, 268435470, shareTextAtt_Tmp, -297, 1);
        if (this.trendType == 2) {
            final boolean isForceConstant = (AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, -172) >> 2 & 0x1) == 0x1;
            double intercept = AttrHelper.getDoubleAttr(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 142);
            if (Double.isInfinite(intercept) || Double.isNaN(intercept)) {
                intercept = 0.0;
            }
            for (int r = 0; r < rows; ++r) {
                // Any row that is not the equation row is the R² row; it is allocated with three
                // slots because getRSquareContent fills slots 0 to 2.
                if (r != 0 || !isDisplyEquation) {
                    content[r] = new TextLeafElement[3];
                    content[r] = this.getRSquareContent(this.rSquare, content, r, shareTextAtt_Tmp, shareNumberAtt);
                }
                else {
                    // Zero coefficients are counted; when all are zero the equation becomes a
                    // single piece.
                    final int consValueLen = this.consValue.length;
                    int emptyNum = 0;
                    for (int j = consValueLen - 1; j >= 0; --j) {
                        if (this.consValue[j][0] == 0.0) {
                            ++emptyNum;
                        }
                    }
                    int k = consValueLen;
                    if (isForceConstant) {
                        ++k;
                    }
                    // With k coefficients (one more when the constant is forced) each power of 2
                    // or higher takes two pieces and the x term and constant share one, so 2k − 3
                    // slots. Example: a cubic without forced constant has k = 4 and gets 5 pieces:
                    // "y = ax", "3", " + bx", "2", " + cx + d".
                    int length = k - 3 + k;
                    boolean allEmpty = false;
                    if (emptyNum == this.consValue.length) {
                        allEmpty = true;
                        length = 1;
                    }
                    content[r] = new TextLeafElement[length];
                    content_tmp.setLength(0);
                    content_tmp.append(ChartUtils.Y_VAR);
                    content_tmp.append(ChartUtils.SPACE);
                    content_tmp.append(ChartUtils.EQUAL);
                    // Terms run from the highest power down to the constant, so repeatTime is the
                    // highest power.
                    final int repeatTime = k - 1;
                    double para = 0.0;
                    boolean hasRecord = false;
                    boolean isStart = true;
                    int index = 0;
                    // terms from the highest power down to the constant; powers go into their own superscript elements
                    for (int i = repeatTime; i >= 0; --i) {
                        // With a forced constant the fitted coefficients move up one power and the
                        // constant comes from the attribute; otherwise coefficient i belongs to
                        // power i.
                        if (isForceConstant && i == 0) {
                            para = intercept;
                        }
                        else if (!isForceConstant) {
                            para = this.consValue[i][0];
                        }
                        else if (isForceConstant) {
                            para = this.consValue[i - 1][0];
                        }
                        // A zero term is left out; if the constant itself is zero the row is still
                        // closed with a newline and stored so the last piece is never missing.
                        if (para == 0.0 && !allEmpty) {
                            if (i == 0) {
                                content_tmp.append("\n");
                                final TextLeafElement t_eq = new TextLeafElement();
                                t_eq.setChars(content_tmp.toString().toCharArray());
                                t_eq.setAttrIndex(shareTextAtt_Tmp, this.chart.isheet);
                                content[r][index] = t_eq;
                            }
                            continue;
                        }
                        // The x term only adds to the buffer; it is stored later together with the
                        // constant, or with the newline when the constant is zero.
                        if (i != 0 && !allEmpty) {
                            if (i == 1) {
                                content_tmp.append(ChartUtils.SPACE);
                                if (para < 0.0) {
                                    content_tmp.append(ChartUtils.MINUS);
                                    if (!isStart) {
                                        content_tmp.append(ChartUtils.SPACE);
                                    }
                                }
                                else if (hasRecord) {
                                    content_tmp.append(ChartUtils.PLUS);
                                    content_tmp.append(ChartUtils.SPACE);
                                }
                                content_tmp.append(this.getFormatString(Math.abs(para)));
                                content_tmp.append(ChartUtils.X_VAR);
                                content_tmp.append(ChartUtils.SPACE);
                            }
                            else {
                                if (i < 2) {
                                    continue;
                                }
                                content_tmp.append(ChartUtils.SPACE);
                                if (para < 0.0) {
                                    content_tmp.append(ChartUtils.MINUS);
                                    if (!isStart) {
                                        content_tmp.append(ChartUtils.SPACE);
                                    }
                                }
                                else if (i < repeatTime) {
                                    if (hasRecord) {
                                        content_tmp.append(ChartUtils.PLUS);
                                        content_tmp.append(ChartUtils.SPACE);
                                    }
                                }
                                content_tmp.append(this.getFormatString(Math.abs(para)));
                                content_tmp.append(ChartUtils.X_VAR);
                                // The text so far, ending with x, becomes one piece and the power
                                // alone becomes the next, raised piece; the buffer then starts
                                // empty for the following term.
                                final TextLeafElement tle = new TextLeafElement();
                                tle.setChars(content_tmp.toString().toCharArray());
                                tle.setAttrIndex(shareTextAtt_Tmp, this.chart.isheet);
                                content[r][index] = tle;
                                ++index;
                                content_tmp.setLength(0);
                                content_tmp.append(i);
                                final TextLeafElement ti = new TextLeafElement();
                                ti.setChars(content_tmp.toString().toCharArray());
                                ti.setAttrIndex(shareNumberAtt, this.chart.isheet);
                                content[r][index] = ti;
                                ++index;
                                content_tmp.setLength(0);
                            }
                            hasRecord = true;
                            isStart = false;
                            continue;
                        }
                        // Constant term, or the only term when every coefficient is zero.
                        if (para < 0.0) {
                            content_tmp.append(ChartUtils.MINUS);
                            if (!isStart) {
                                content_tmp.append(ChartUtils.SPACE);
                            }
                        }
                        else if (hasRecord) {
                            content_tmp.append(ChartUtils.PLUS);
                            content_tmp.append(ChartUtils.SPACE);
                        }
                        content_tmp.append(this.getFormatString(Math.abs(para)));
                        content_tmp.append("\n");
                        final TextLeafElement t_eq = new TextLeafElement();
                        t_eq.setChars(content_tmp.toString().toCharArray());
                        t_eq.setAttrIndex(shareTextAtt_Tmp, this.chart.isheet);
                        content[r][index] = t_eq;
                        // Setting i to 0 ends the loop after this piece, which matters when every
                        // coefficient is zero and the loop started at the highest power.
                        i = 0;
                        isStart = false;
                    }
                }
            }
        }
        else if (this.trendType == 0) {
            // Line: "y = mx + b". The slope term is left out when it is 0, and the intercept is
            // shown when it is not 0 or when both are 0, so the row never reads just "y =".
            boolean hasX = false;
            for (int r2 = 0; r2 < rows; ++r2) {
                if (r2 != 0 || !isDisplyEquation) {
                    content[r2] = new TextLeafElement[3];
                    content[r2] = this.getRSquareContent(this.rSquare, content, r2, shareTextAtt_Tmp, shareNumberAtt);
                }
                else {
                    content[r2] = new TextLeafElement[1];
                    content_tmp.setLength(0);
                    content_tmp.append(ChartUtils.Y_VAR);
                    content_tmp.append(ChartUtils.SPACE);
                    content_tmp.append(ChartUtils.EQUAL);
                    content_tmp.append(ChartUtils.SPACE);
                    if (this.slope != 0.0) {
                        if (this.slope < 0.0) {
                            content_tmp.append(ChartUtils.MINUS);
                        }
                        content_tmp.append(this.getFormatString(Math.abs(this.slope)));
                        content_tmp.append(ChartUtils.X_VAR);
                        content_tmp.append(ChartUtils.SPACE);
                        hasX = true;
                    }
                    if (this.intercept != 0.0 || (this.intercept == 0.0 && this.slope == 0.0)) {
                        if (this.intercept < 0.0) {
                            content_tmp.append(ChartUtils.MINUS);
                        }
                        else if (hasX) {
                            content_tmp.append(ChartUtils.PLUS);
                        }
                        content_tmp.append(ChartUtils.SPACE);
                        content_tmp.append(this.getFormatString(Math.abs(this.intercept)));
                    }
                    content_tmp.append("\n");
                    final TextLeafElement tle2 = new TextLeafElement();
                    tle2.setChars(content_tmp.toString().toCharArray());
                    tle2.setAttrIndex(shareTextAtt_Tmp, this.chart.isheet);
                    content[r2][0] = tle2;
                }
            }
        }
        else if (this.trendType == 1) {
            // Natural-log fit: "y = m ln(x) + b", with the intercept always shown.
            boolean hasX = false;
            for (int r2 = 0; r2 < rows; ++r2) {
                if (r2 != 0 || !isDisplyEquation) {
                    content[r2] = new TextLeafElement[3];
                    content[r2] = this.getRSquareContent(this.rSquare, content, r2, shareTextAtt_Tmp, shareNumberAtt);
                }
                else {
                    content[r2] = new TextLeafElement[1];
                    content_tmp.setLength(0);
                    content_tmp.append(ChartUtils.Y_VAR);
                    content_tmp.append(ChartUtils.SPACE);
                    content_tmp.append(ChartUtils.EQUAL);
                    content_tmp.append(ChartUtils.SPACE);
                    if (this.slope != 0.0) {
                        if (this.slope < 0.0) {
                            content_tmp.append(ChartUtils.MINUS);
                        }
                        content_tmp.append(this.getFormatString(Math.abs(this.slope)));
                        content_tmp.append(ChartUtils.LN);
                        content_tmp.append(ChartUtils.LEFT_PAREN);
                        content_tmp.append(ChartUtils.X_VAR);
                        content_tmp.append(ChartUtils.RIGHT_PAREN);
                        content_tmp.append(ChartUtils.SPACE);
                        hasX = true;
                    }
                    if (this.intercept < 0.0) {
                        content_tmp.append(ChartUtils.MINUS);
                    }
                    else if (hasX) {
                        content_tmp.append(ChartUtils.PLUS);
                    }
                    content_tmp.append(ChartUtils.SPACE);
                    content_tmp.append(this.getFormatString(Math.abs(this.intercept)));
                    content_tmp.append("\n");
                    final TextLeafElement tle2 = new TextLeafElement();
                    tle2.setChars(content_tmp.toString().toCharArray());
                    tle2.setAttrIndex(shareTextAtt_Tmp, this.chart.isheet);
                    content[r2][0] = tle2;
                }
            }
        }
        else if (this.trendType == 3) {
            // Power fit: a first piece "y = a" followed by x, then the exponent as a raised piece,
            // so the reader sees y = a·x to the power b. A zero exponent ends the row after a.
            for (int r2 = 0; r2 < rows; ++r2) {
                if (r2 != 0 || !isDisplyEquation) {
                    content[r2] = new TextLeafElement[3];
                    content[r2] = this.getRSquareContent(this.rSquare, content, r2, shareTextAtt_Tmp, shareNumberAtt);
                }
                else {
                    content[r2] = new TextLeafElement[(this.slope != 0.0) ? 2 : 1];
                    content_tmp.setLength(0);
                    content_tmp.append(ChartUtils.Y_VAR);
                    content_tmp.append(ChartUtils.SPACE);
                    content_tmp.append(ChartUtils.EQUAL);
                    content_tmp.append(ChartUtils.SPACE);
                    if (this.intercept < 0.0) {
                        content_tmp.append(ChartUtils.MINUS);
                    }
                    content_tmp.append(this.getFormatString(Math.abs(this.intercept)));
                    if (this.slope != 0.0) {
                        content_tmp.append(ChartUtils.X_VAR);
                    }
                    else {
                        content_tmp.append("\n");
                    }
                    final TextLeafElement tle2 = new TextLeafElement();
                    tle2.setChars(content_tmp.toString().toCharArray());
                    tle2.setAttrIndex(shareTextAtt_Tmp, this.chart.isheet);
                    content[r2][0] = tle2;
                    content_tmp.setLength(0);
                    if (this.slope != 0.0) {
                        if (this.slope < 0.0) {
                            content_tmp.append(ChartUtils.MINUS);
                        }
                        content_tmp.append(this.getFormatString(Math.abs(this.slope)));
                        content_tmp.append("\n");
                        final TextLeafElement tn = new TextLeafElement();
                        tn.setChars(content_tmp.toString().toCharArray());
                        tn.setAttrIndex(shareNumberAtt, this.chart.isheet);
                        content[r2][1] = tn;
                    }
                }
            }
        }
        else if (this.trendType == 4) {
            // Exponential fit: a first piece "y = a" followed by EXP_BASE, then the raised piece
            // "bx", giving y = a times EXP_BASE to the power bx. A zero exponent ends the row
            // after a.
            for (int r2 = 0; r2 < rows; ++r2) {
                if (r2 != 0 || !isDisplyEquation) {
                    content[r2] = new TextLeafElement[3];
                    content[r2] = this.getRSquareContent(this.rSquare, content, r2, shareTextAtt_Tmp, shareNumberAtt);
                }
                else {
                    content[r2] = new TextLeafElement[(this.slope != 0.0) ? 2 : 1];
                    content_tmp.setLength(0);
                    content_tmp.append(ChartUtils.Y_VAR);
                    content_tmp.append(ChartUtils.SPACE);
                    content_tmp.append(ChartUtils.EQUAL);
                    content_tmp.append(ChartUtils.SPACE);
                    if (this.intercept < 0.0) {
                        content_tmp.append(ChartUtils.MINUS);
                    }
                    content_tmp.append(this.getFormatString(Math.abs(this.intercept)));
                    if (this.slope != 0.0) {
                        content_tmp.append(ChartUtils.EXP_BASE);
                    }
                    else {
                        content_tmp.append("\n");
                    }
                    final TextLeafElement tle2 = new TextLeafElement();
                    tle2.setChars(content_tmp.toString().toCharArray());
                    tle2.setAttrIndex(shareTextAtt_Tmp, this.chart.isheet);
                    content[r2][0] = tle2;
                    content_tmp.setLength(0);
                    if (this.slope != 0.0) {
                        if (this.slope < 0.0) {
                            content_tmp.append(ChartUtils.MINUS);
                        }
                        content_tmp.append(this.getFormatString(Math.abs(this.slope)));
                        content_tmp.append(ChartUtils.X_VAR);
                        content_tmp.append("\n");
                        final TextLeafElement tn = new TextLeafElement();
                        tn.setChars(content_tmp.toString().toCharArray());
                        tn.setAttrIndex(shareNumberAtt, this.chart.isheet);
                        content[r2][1] = tn;
                    }
                }
            }
        }
        return content;
    }
    
    /**
     * Formats a coefficient with the label's number format, or with the default rules when none is
     * set.
     */
    private String getFormatString(final double value) {
        return this.getFormatString(value, false);
    }
    
    /**
     * forceFormat skips the label's own format; getSampleValue uses it to get a string it can
     * parse back as a number.
     */
    private String getFormatString(final double value, final boolean forceFormat) {
        int numberFormatIndex = 0;
        String numberFormatFormula = null;
        // oldNumberFormat -1 means no number format is chosen for the label.
        if (this.oldNumberFormat != -1) {
            numberFormatIndex = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435485, this.oldNumberFormat, -260);
            numberFormatFormula = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, this.oldNumberFormat, 124);
        }
        CellFormatInfo info = null;
        // Default rules, applied to the rendered text: exponent forms and short strings are kept,
        // whole numbers of five or more digits lose their fraction, and other values are rounded
        // to fewer decimals.
        if (this.oldNumberFormat == -1 || numberFormatIndex == 0 || forceFormat) {
            info = FormatterFactory.renderNumber(0, value, null, FormatterFactory.getDefaultFont(), CharStyle.DEFAULT, 5000, false);
            final String str = info.getName();
            // 69, 101 and 46 are the character codes of 'E', 'e' and '.'.
            if (str.indexOf(69) != -1 || str.indexOf(101) != -1) {
                return str;
            }
            final int len = str.length();
            if (len <= 6) {
                return str;
            }
            final int index = str.indexOf(46);
            if (index == -1) {
                return str;
            }
            // Example: "123456.78" has its point at 5 or later and becomes "123456".
            if (index >= 5) {
                return str.substring(0, index);
            }
            // keep at most five significant digits around the decimal point
            final int margin = 5 - index;
            final int needlen = index + margin + 2;
            // Example: "123.456789" has the point at 3, so margin is 2 and needlen 7; "123.456" is
            // rounded to 2 decimals by NumberFormatter2 and rendered again, which gives 123.46.
            final double d = NumberFormatter2.round(Double.valueOf((needlen <= len) ? str.substring(0, needlen) : str.substring(0, len)), margin);
            info = FormatterFactory.renderNumber(0, d, null, FormatterFactory.getDefaultFont(), CharStyle.DEFAULT, 5000, false);
        }
        else {
            // With a chosen format the value is rendered with its format index and formula.
            info = FormatterFactory.renderNumber(numberFormatIndex, value, numberFormatFormula, FormatterFactory.getDefaultFont(), CharStyle.DEFAULT, 5000, false);
        }
        return info.getName();
    }
    
    /**
     * Horizontal alignment of the label, from the trend line's alignment attribute.
     */
    private int getHorAligmentInfo() {
        return AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 26, -259);
    }
    
    /**
     * Paragraph alignment for the label. Vertical text swaps the axes, so it takes the vertical
     * alignment setting here and getSectionAttrs takes the horizontal one. Values 0 to 4 pass
     * through as the same alignment type; any other value leaves alignment unset.
     */
    private SimpleAttributeSet getParaAttrs(final STWord eWord) {
        final STAttrStyleManager attributeStyleManager = eWord.getDocument().getAttributeStyleManager();
        final SimpleAttributeSet set = new SimpleAttributeSet();
        int type = 0;
        int align = 0;
        if (this.isVertical()) {
            align = this.getVerAligmentInfo();
        }
        else {
            align = this.getHorAligmentInfo();
        }
        if (align == 0) {
            type = 0;
            attributeStyleManager.setParaAlignType(set, type);
        }
        else if (align == 1) {
            type = 1;
            attributeStyleManager.setParaAlignType(set, type);
        }
        else if (align == 2) {
            type = 2;
            attributeStyleManager.setParaAlignType(set, type);
        }
        else if (align == 3) {
            type = 3;
            attributeStyleManager.setParaAlignType(set, type);
        }
        else if (align == 4) {
            type = 4;
            attributeStyleManager.setParaAlignType(set, type);
        }
        // Start and end control characters are turned on for every label paragraph.
        attributeStyleManager.setControlStartEndChar(set, true);
        return set;
    }
    
    /**
     * Fills three pieces of row r: "R" in the text font, a raised "2", and " = value" with a
     * newline. A NaN or infinite value prints NAN_TEXT; a negative value prints a minus sign
     * before its formatted absolute value. Row r must already hold three slots.
     */
    private TextLeafElement[] getRSquareContent(double rSquare, final TextLeafElement[][] content, final int r, final int att, final int att_num) {
        // The shared buffer is also used by getEquationContent, which clears it before each use,
        // so calling this in the middle of its loop does no harm.
        final StringBuffer sb_Tmp = ChartUtils.SHARED_BUFFER;
        sb_Tmp.setLength(0);
        sb_Tmp.append(ChartUtils.R_VAR);
        final TextLeafElement tle = new TextLeafElement();
        tle.setChars(sb_Tmp.toString().toCharArray());
        tle.setAttrIndex(att, this.chart.isheet);
        content[r][0] = tle;
        sb_Tmp.setLength(0);
        sb_Tmp.append('2');
        final TextLeafElement tn = new TextLeafElement();
        tn.setChars(sb_Tmp.toString().toCharArray());
        tn.setAttrIndex(att_num, this.chart.isheet);
        content[r][1] = tn;
        sb_Tmp.setLength(0);
        sb_Tmp.append(ChartUtils.SPACE);
        sb_Tmp.append(ChartUtils.EQUAL);
        sb_Tmp.append(ChartUtils.SPACE);
        String formatStr = null;
        if (Double.isNaN(rSquare) || Double.isInfinite(rSquare)) {
            formatStr = ChartUtils.NAN_TEXT;
        }
        else {
            if (rSquare < 0.0) {
                sb_Tmp.append(ChartUtils.MINUS);
            }
            formatStr = this.getFormatString(Math.abs(rSquare));
        }
        sb_Tmp.append(formatStr);
        sb_Tmp.append('\n');
        final TextLeafElement tRs = new TextLeafElement();
        tRs.setChars(sb_Tmp.toString().toCharArray());
        tRs.setAttrIndex(att, this.chart.isheet);
        content[r][2] = tRs;
        return content[r];
    }
    
    /**
     * Section alignment for the label, using the alignment setting that getParaAttrs does not use;
     * values 3 and 4 both map to type 3.
     */
    private SimpleAttributeSet getSectionAttrs(final STWord eWord) {
        final STAttrStyleManager attributeStyleManager = eWord.getDocument().getAttributeStyleManager();
        final SimpleAttributeSet set = new SimpleAttributeSet();
        int type = 0;
        int align = 0;
        if (this.isVertical()) {
            align = this.getHorAligmentInfo();
        }
        else {
            align = this.getVerAligmentInfo();
        }
        if (align == 0) {
            type = 0;
            attributeStyleManager.setSectionAlignType(set, type);
        }
        else if (align == 1) {
            type = 1;
            attributeStyleManager.setSectionAlignType(set, type);
        }
        else if (align == 2) {
            type = 2;
            attributeStyleManager.setSectionAlignType(set, type);
        }
        else if (align == 3 || align == 4) {
            type = 3;
            attributeStyleManager.setSectionAlignType(set, type);
        }
        return set;
    }
    
    /**
     * Section attributes carrying only a text direction; the label code passes 5 for vertical
     * text.
     */
    private SimpleAttributeSet getSectionAttrs(final STWord eWord, final int direction) {
        final STAttrStyleManager attributeStyleManager = eWord.getDocument().getAttributeStyleManager();
        final SimpleAttributeSet set = new SimpleAttributeSet();
        attributeStyleManager.setTextDirection(set, direction);
        return set;
    }
    
    /**
     * User-edited label object stored for this trend line, or null when the label is generated.
     */
    private DoorsBaseObject getText() {
        return ChartEditUtil.getDoorsObjectAt(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex);
    }
    
    private int getVerAligmentInfo() {
        return AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 26, -258);
    }
    
    /**
     * True when the chart wants a data refresh or any label setting differs from the stored one.
     * Each differing value is written back, and all the checks run, so one call brings every
     * stored value up to date. The fixed constant is only compared when the force flag is
     * unchanged.
     */
    private boolean isNeedRecalcContent(final boolean isDisplyEquation, final boolean isDisplayRSquare, final int att, final int alignment, final int numberFormat, final boolean isForceConstant, final double inter) {
        boolean isRecal = this.chart.isNeedRefreshData();
        if (this.trendType != this.oldTrendType) {
            this.oldTrendType = this.trendType;
            isRecal = true;
        }
        if (isDisplyEquation != this.oldDisEqu) {
            this.oldDisEqu = isDisplyEquation;
            isRecal = true;
        }
        if (isDisplayRSquare != this.oldDisRSqu) {
            this.oldDisRSqu = isDisplayRSquare;
            isRecal = true;
        }
        if (att != this.oldShareText) {
            this.oldShareText = att;
            isRecal = true;
        }
        if (alignment != this.oldAlignment) {
            this.oldAlignment = alignment;
            isRecal = true;
        }
        if (numberFormat != this.oldNumberFormat) {
            this.oldNumberFormat = numberFormat;
            isRecal = true;
        }
        if (isForceConstant != this.oldIsInter) {
            this.oldIsInter = isForceConstant;
            isRecal = true;
        }
        else if (inter != this.oldInter) {
            this.oldInter = inter;
            isRecal = true;
        }
        return isRecal;
    }
    
    /**
     * Vertical text is attribute value 1; any other value is horizontal.
     */
    private boolean isVertical() {
        return AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 26, -256) == 1;
    }
    
    /**
     * Lays out the label text and sets the box size and, without stored fractions, its position.
     * Generated text uses content (rebuilt into range only when isRecal); a user object of type
     * 3670016 is a TextEditor laid out directly; any other object is copied as plain text into the
     * chart's shared text leaf. The box is the text size plus 4 wide and 8 tall, plus the border
     * width, and is then clamped to the plot size.
     */
    private void layoutEquation(final TextLeafElement[][] content, DoorsBaseObject obj, final boolean isRecal) {
        final com.android.a.a.ae clip = this.chart.getChartArea().getPlotRect();
        if (obj == null && content != null) {
            TextEditor textObject;
            if (isRecal) {
                this.range = this.getComposeElement(content, this.chart.getTextObjectForTrend());
            }
            textObject = this.chart.getTextObjectForTrend();
            // Width and height -1 let the editor size the text itself.
            textObject.setValue(this.range, -1.0f, -1.0f, Math.toRadians(this.getDegree()));
            if (this.isVertical()) {
                final STWord eWord = textObject.getEWord();
                textObject.setSectionAttrs(this.getSectionAttrs(eWord, 5));
            }
            else {
                textObject.setDirection(0);
            }
            this.dim = textObject.doLayout(clip.c, clip.d);
        }
        else if (obj != null) {
            // Type 3670016 is the user-edited text editor; layoutEquation and getTextObject both
            // treat that type as a TextEditor.
            if (obj.getDoorsObjectType() == 3670016) {
                final TextEditor textObject2 = (TextEditor)obj;
                if (textObject2.getRootView() != null) {
                    ((RootView2)textObject2.getRootView()).setRotation(Math.toRadians(this.getDegree()));
                }
                if (this.isVertical()) {
                    final STWord wd = textObject2.getEWord();
                    textObject2.setSectionAttrs(this.getSectionAttrs(wd, 5));
                }
                else {
                    textObject2.setDirection(0);
                }
                this.dim = textObject2.doLayout(clip.c, clip.d);
                // Dialog charts draw at 0.78125 and link charts at the chart's scale, so the
                // measured size is scaled the same way drawEquation paints it.
                if (this.chart.isDialogChart()) {
                    this.dim[0] *= 0.78125f;
                    this.dim[1] *= 0.78125f;
                }
                if (this.chart.isLinkChart()) {
                    final float scale = this.chart.getScale();
                    this.dim[0] *= scale;
                    this.dim[1] *= scale;
                }
            }
            else {
                // Any other object is plain text, drawn through the chart's shared text object
                // with the unscaled trend font.
                final TextLeafElement tl_Obj = (TextLeafElement)obj;
                final TextLeafElement textObj = this.chart.getText();
                textObj.setAttrIndex(this.getShareTextAttIndex(true), this.chart.isheet);
                textObj.setChars(tl_Obj.getText().toCharArray());
                this.chart.getTextObject().setTextObj(textObj, clip.c, clip.d, Math.toRadians(this.getDegree()), false);
                if (this.isVertical()) {
                    final STWord eWord2 = this.chart.getTextObject().getEWord();
                    this.chart.getTextObject().setSectionAttrs(this.getSectionAttrs(eWord2, 5));
                }
                else {
                    this.chart.getTextObject().setDirection(0);
                }
                this.dim = this.chart.getTextObject().doLayout(clip.c, clip.d);
            }
        }
        int border = AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 74, -153);
        if (border < 0) {
            border = 0;
        }
        // Both fractions -1 means the box is kept in pixels; otherwise the size is stored as a
        // fraction of chart size. Example: text of 50.6 × 20.2 with border 1 gives a box of 50 + 4
        // + 1 = 55 by 20 + 8 + 1 = 29.
        if (this.getWidthScale() == -1.0f && this.getHeightScale() == -1.0f) {
            this.setWidth((int)this.dim[0] + 4 + border);
            this.setHeight((int)this.dim[1] + 8 + border);
        }
        else {
            this.setWidthScale(((int)this.dim[0] + 4 + border) * 1.0f / this.chart.getWidth());
            this.setHeightScale(((int)this.dim[1] + 8 + border) * 1.0f / this.chart.getHeight());
        }
        // getWidth reads the fraction again, so checking its result covers both storage forms.
        if (this.getWidth() > clip.c) {
            if (this.getWidthScale() == -1.0f && this.getHeightScale() == -1.0f) {
                this.setWidth(clip.c);
            }
            else {
                this.setWidthScale(clip.c * 1.0f / this.chart.getWidth());
            }
        }
        if (this.getHeight() > clip.d) {
            if (this.getWidthScale() == -1.0f && this.getHeightScale() == -1.0f) {
                this.setHeight(clip.d);
            }
            else {
                this.setHeightScale(clip.d * 1.0f / this.chart.getHeight());
            }
        }
        if (this.getXScale() == -1.0f && this.getYScale() == -1.0f) {
            // default position: left of the last trend point, vertically centered on it
            final int valueNum = this.trendXValues.length;
            final int lastX = this.trendXValues[valueNum - 1];
            final int lastY = this.trendYValues[valueNum - 1];
            this.setX(lastX - this.getWidth());
            this.setY(lastY - this.getHeight() / 2);
        }
        else {
            // Stored position fractions are of the chart area size.
            this.posX = (int)(this.getXScale() * this.chart.getChartArea().getWidth());
            this.posY = (int)(this.getYScale() * this.chart.getChartArea().getHeight());
        }
    }
    
    /**
     * Computes the moving average straight into pixel points. The window size comes from the trend
     * attribute; windows whose values are all NaN or infinite are dropped and the others average
     * only their usable values, for example 2, NaN, 4 gives 3. If no window remains the line is
     * marked invalid.
     */
    private void movingAverage() {
        final double[] temp = this.yValues;
        final int window = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, -168);
        // Number of full windows: 6 points with a window of 3 give 4.
        final int parts = this.pointNum - window + 1;
        int len = parts;
        for (int i = 0; i < parts; ++i) {
            int width = window;
            for (int k = 0; k < window; ++k) {
                final double temp2 = temp[i + k];
                if (Double.isNaN(temp2) || Double.isInfinite(temp2)) {
                    --width;
                }
            }
            if (width == 0) {
                --len;
            }
        }
        if (len < 1) {
            this.isValid = false;
            this.trendYValues = (this.trendXValues = null);
            return;
        }
        this.trendYValues = new int[len];
        this.trendXValues = new int[len];
        boolean special = false;
        // Chart types 4 and 8 always take the forward order below.
        if (this.chart.getChartType() == 4 || this.chart.getChartType() == 8) {
            special = true;
        }
        // On other charts with annotation method 2 the windows are walked from the last point
        // back, so the points come out right to left; each average is placed at the x of the
        // newest point of its window.
        if (this.xAxis.getAnnotationMethod() == 2 && !special) {
            int index = 0;
            for (int i = this.pointNum - 1; i >= window - 1; --i) {
                int width = window;
                double sum = 0.0;
                for (int j = 0; j < window; ++j) {
                    final double temp3 = temp[i - j];
                    if (!Double.isNaN(temp3) && !Double.isInfinite(temp3)) {
                        sum += temp3;
                    }
                    else {
                        --width;
                    }
                }
                if (width != 0) {
                    this.trendYValues[index] = this.yAxis.toPixel(sum / width, false);
                    this.trendXValues[index] = this.xAxis.toPixel(this.xValues[i], false);
                    ++index;
                }
            }
        }
        else {
            int index = 0;
            for (int i = 0; i < parts; ++i) {
                int width = window;
                double sum = 0.0;
                for (int j = 0; j < window; ++j) {
                    final double temp3 = temp[i + j];
                    if (!Double.isNaN(temp3) && !Double.isInfinite(temp3)) {
                        sum += temp3;
                    }
                    else {
                        --width;
                    }
                }
                if (width != 0) {
                    this.trendYValues[index] = this.yAxis.toPixel(sum / width, false);
                    // Forward order places each average at the last point of its window, so 3
                    // points with window 3 give one point at the third x.
                    this.trendXValues[index] = this.xAxis.toPixel(this.xValues[i + window - 1], false);
                    ++index;
                }
            }
        }
    }
    
    /**
     * Least-squares polynomial fit, then 15 samples from firstP to lastP. The degree is the
     * attribute value capped at validPoints − 1, so 3 points never get more than a quadratic. With
     * a forced constant the constant is subtracted from y and the x to the 0 column is left out.
     * R² is computed before the sample arrays replace the source values.
     */
    private void polynomial(final int validPoints) {
        if (validPoints <= 1) {
            this.isValid = false;
            return;
        }
        final int fact = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, -167);
        // order counts the terms: 4 points and a degree setting of 6 give min(3, 6) + 1 = 4 terms.
        final int order = ((validPoints - 1 > fact) ? fact : (validPoints - 1)) + 1;
        final int show = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, -172);
        final boolean isForceConstant = AttrHelper.testBit(show, 2);
        final int col = isForceConstant ? (order - 1) : order;
        final double[][] x = new double[validPoints][col];
        final double[][] y = new double[validPoints][1];
        this.consValue = new double[col][1];
        double intercept = AttrHelper.getDoubleAttr(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 142);
        if (Double.isInfinite(intercept) || Double.isNaN(intercept)) {
            intercept = 0.0;
        }
        // Powers are taken of x − origin_x0, and origin_x0 is 0.
        final double origin_x0 = 0.0;
        for (int i = 0; i < validPoints; ++i) {
            for (int j = 0; j < col; ++j) {
                // Category positions get the same plus-one shift as the other fits, so samples in
                // fit coordinates match.
                if (isForceConstant) {
                    x[i][j] = Math.pow(this.isScatter ? (this.xValues[i] - origin_x0) : (this.xValues[i] + 1.0), j + 1);
                }
                else {
                    x[i][j] = (this.isScatter ? Math.pow(this.xValues[i] - origin_x0, j) : Math.pow(this.xValues[i] + 1.0, j));
                }
            }
            if (isForceConstant) {
                y[i][0] = this.yValues[i] - intercept;
            }
            else {
                y[i][0] = this.yValues[i];
            }
        }
        // least squares coefficients: (X^T X)^-1 X^T y
        final double[][] xt = ChartUtils.transpose(x);
        final double[][] xtx = ChartUtils.multiply(xt, x);
        final double[][] xty = ChartUtils.multiply(xt, y);
        final double[][] XtXi = ChartUtils.inverse(xtx);
        this.consValue = ChartUtils.multiply(XtXi, xty);
        // A null product means the system could not be solved, and the line is marked invalid.
        if (this.consValue == null) {
            this.isValid = false;
            return;
        }
        final boolean isDisplayRSquare = (show >> 5 & 0x1) == 0x1;
        if (isDisplayRSquare) {
            this.calcPolynomialRSquare(this.yValues, x, this.consValue, origin_x0, intercept, isForceConstant);
        }
        // From here xValues and yValues hold the 15 samples in axis units, which is what calculate
        // expects.
        this.trendYValues = new int[15];
        this.trendXValues = new int[15];
        this.yValues = new double[15];
        this.xValues = new double[15];
        // 14 steps give 15 samples with both ends included: firstP 1 and lastP 8 give a step of
        // 0.5.
        final double step = (this.lastP - this.firstP) / 14.0;
        for (int i2 = 0; i2 < 15; ++i2) {
            double cal_y = isForceConstant ? intercept : 0.0;
            for (int k = 0; k < col; ++k) {
                if (isForceConstant) {
                    cal_y += this.consValue[k][0] * Math.pow(this.firstP - origin_x0 + i2 * step, k + 1);
                }
                else {
                    cal_y += this.consValue[k][0] * Math.pow(this.firstP - origin_x0 + i2 * step, k);
                }
            }
            this.ymin = ((this.ymin > cal_y) ? cal_y : this.ymin);
            this.ymax = ((this.ymax < cal_y) ? cal_y : this.ymax);
            this.yValues[i2] = cal_y;
            // Samples are evaluated at firstP (shifted) but placed at firstP2 (axis units), so
            // they land on the right category.
            this.xValues[i2] = this.firstP2 + i2 * step;
        }
    }
    
    /**
     * Orders the pixel points by x, swapping y along with x; with 15 points the quadratic exchange
     * is cheap.
     */
    private void sort() {
        final int arrayLen = this.trendXValues.length;
        for (int j = 0; j < arrayLen; ++j) {
            for (int k = j + 1; k < arrayLen; ++k) {
                if (this.trendXValues[j] > this.trendXValues[k]) {
                    int temp = this.trendXValues[j];
                    this.trendXValues[j] = this.trendXValues[k];
                    this.trendXValues[k] = temp;
                    temp = this.trendYValues[j];
                    this.trendYValues[j] = this.trendYValues[k];
                    this.trendYValues[k] = temp;
                }
            }
        }
    }
    
    /**
     * First half of the update. Reads the trend type, picks the axes from the series's axis group,
     * filters the points, and for fitted types computes the coefficients, R² and 15 samples,
     * widening both axes to cover them. Moving averages stop after validation and get their points
     * in calculate. Invalid lines get null pixel arrays, and calculate relies on isValid and the
     * arrays prepared here.
     */
    public void calcLimit() {
        this.seriesIndex = this.trendLineIndex >> 16;
        this.trendType = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, -170);
        this.pointNum = this.chart.getYValues(this.seriesIndex).length;
        // The series's axis-group attribute value 1 selects axis group 0; any other value selects
        // group 1.
        final int axisGroupIndex = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.trendLineIndex >> 16, -180) == 1 ? 0 : 1;
        this.xAxis = this.chart.getChartArea().getXAxes(axisGroupIndex);
        this.yAxis = this.chart.getChartArea().getYAxes(axisGroupIndex);
        this.isScatter = (this.xAxis.isXValueType() || this.xAxis.getAnnotationMethod() == 2);
        final int validPoints = this.analyzeSource();
        if (!this.checkValue(this.trendType, validPoints)) {
            this.trendYValues = (this.trendXValues = null);
            return;
        }
        // The y range is reset before sampling so only this pass's samples count; xmin and xmax
        // are set again by calcFirstLast.
        this.xmin = (this.ymin = Double.MAX_VALUE);
        this.xmax = (this.ymax = -Double.MAX_VALUE);
        if (this.trendType == 5) {
            return;
        }
        // The range must be known before fitting because the samples span it.
        this.calcFirstLast(validPoints);
        if (this.trendType == 2) {
            this.polynomial(validPoints);
        }
        else {
            double v_slope = 0.0;
            double v_intercept = 0.0;
            double ssy = 0.0;
            double sxsq = 0.0;
            double sxy = 0.0;
            // transform the data so that each trend type becomes a linear fit
            if (this.trendType == 0) {
                for (int i = 0; i < validPoints; ++i) {
                    this.xValues[i] = (this.isScatter ? this.xValues[i] : (1.0 + this.xValues[i]));
                }
            }
            else if (this.trendType == 1) {
                for (int i = 0; i < validPoints; ++i) {
                    // Dividing the natural log by the natural log of e leaves ln x.
                    this.xValues[i] = Math.log(this.isScatter ? this.xValues[i] : (1.0 + this.xValues[i])) / Math.log(2.718281828459045);
                }
            }
            else if (this.trendType == 3) {
                for (int i = 0; i < validPoints; ++i) {
                    this.xValues[i] = ChartUtils.log10(this.isScatter ? this.xValues[i] : (1.0 + this.xValues[i]));
                    this.yValues[i] = ChartUtils.log10(this.yValues[i]);
                }
            }
            else {
                for (int i = 0; i < validPoints; ++i) {
                    this.xValues[i] = (this.isScatter ? this.xValues[i] : (1.0 + this.xValues[i]));
                    this.yValues[i] = ChartUtils.log10(this.yValues[i]);
                }
            }
            double sy = 0.0;
            double sx = 0.0;
            // Points whose y became NaN or infinite are left out of all sums.
            for (int i = 0; i < validPoints; ++i) {
                if (!Double.isNaN(this.yValues[i])) {
                    if (!Double.isInfinite(this.yValues[i])) {
                        sy += this.yValues[i];
                        sx += this.xValues[i];
                        ssy += Math.pow(this.yValues[i], 2.0);
                        sxsq += Math.pow(this.xValues[i], 2.0);
                        sxy += this.xValues[i] * this.yValues[i];
                    }
                }
            }
            final int show = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, -172);
            boolean hasInter = AttrHelper.testBit(show, 2);
            if (hasInter) {
                double constant = AttrHelper.getDoubleAttr(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 142);
                if (Double.isInfinite(constant) || Double.isNaN(constant)) {
                    constant = 0.0;
                }
                // An exponential fit takes log10 of the fixed constant, so a constant of 0 or less
                // drops the force and the fit runs free.
                if (this.trendType == 4 && constant <= 0.0) {
                    hasInter = false;
                }
            }
            if (hasInter) {
                double constant = AttrHelper.getDoubleAttr(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 142);
                if (Double.isInfinite(constant) || Double.isNaN(constant)) {
                    constant = 0.0;
                }
                this.intercept = constant;
                // With the constant b held fixed, least squares gives slope = (Σxy − b·Σx) / Σx².
                // An exponential fit is on log10 y, so its fixed constant enters as log10, as below.
                v_slope = (sxy - (this.trendType == 4 ? ChartUtils.log10(this.intercept) : this.intercept) * sx) / sxsq;
                this.slope = v_slope;
            }
            else {
                // Ordinary least squares. Example: (1,2), (2,4), (3,6) give Σx = 6, Σy = 12, Σxy =
                // 28, Σx² = 14, so slope = (84 − 72)/(42 − 36) = 2 and intercept = 4 − 2·2 = 0.
                v_slope = (validPoints * sxy - sx * sy) / (validPoints * sxsq - Math.pow(sx, 2.0));
                this.slope = v_slope;
                v_intercept = sy / validPoints - v_slope * sx / validPoints;
                this.intercept = v_intercept;
            }
            // R² is taken while intercept is still in the transformed form, before the power and
            // exponential branches turn it back.
            final boolean isDisplayRSquare = (show >> 5 & 0x1) == 0x1;
            if (isDisplayRSquare) {
                this.calcRSquare((this.trendType == 4 && hasInter) ? ChartUtils.log10(this.intercept) : this.intercept, this.slope, sy, sxsq, ssy, sxy, validPoints, hasInter);
            }
            final double step = (this.lastP - this.firstP) / 14.0;
            this.trendYValues = new int[15];
            this.trendXValues = new int[15];
            this.yValues = new double[15];
            this.xValues = new double[15];
            if (this.trendType == 0) {
                for (int i2 = 0; i2 < 15; ++i2) {
                    // Line samples start at firstP, the shifted position, matching the fit
                    // coordinates.
                    final double cal_y = this.intercept + this.slope * (this.firstP + i2 * step);
                    this.ymin = ((this.ymin > cal_y) ? cal_y : this.ymin);
                    this.ymax = ((this.ymax < cal_y) ? cal_y : this.ymax);
                    this.yValues[i2] = cal_y;
                    this.xValues[i2] = this.firstP2 + i2 * step;
                }
            }
            else if (this.trendType == 1) {
                for (int i2 = 0; i2 < 15; ++i2) {
                    final double cal_y = this.slope * Math.log(this.firstP + i2 * step) / Math.log(2.718281828459045) + this.intercept;
                    this.ymin = ((this.ymin > cal_y) ? cal_y : this.ymin);
                    this.ymax = ((this.ymax < cal_y) ? cal_y : this.ymax);
                    this.yValues[i2] = cal_y;
                    this.xValues[i2] = this.firstP2 + i2 * step;
                }
            }
            else if (this.trendType == 3) {
                // The power fit was done on log10 values, so 10 to the intercept gives the
                // multiplier a in y = a·x to the power b.
                this.intercept = Math.pow(10.0, this.intercept);
                for (int i2 = 0; i2 < 15; ++i2) {
                    final double cal_y = this.intercept * Math.pow(this.firstP + i2 * step, this.slope);
                    this.ymin = ((this.ymin > cal_y) ? cal_y : this.ymin);
                    this.ymax = ((this.ymax < cal_y) ? cal_y : this.ymax);
                    this.yValues[i2] = cal_y;
                    this.xValues[i2] = this.firstP2 + i2 * step;
                }
            }
            else if (this.trendType == 4) {
                // With a forced constant, intercept already holds the constant itself; otherwise
                // it is turned back from log10.
                if (hasInter) {
                    this.slope = (sxy - ChartUtils.log10(this.intercept) * sx) / sxsq;
                }
                else {
                    this.intercept = Math.pow(10.0, this.intercept);
                }
                // The slope was fitted in base 10; dividing by log10(e) gives the rate for e,
                // since 10 to the mx equals e to the (m / log10 e)·x.
                this.slope /= ChartUtils.log10(2.718281828459045);
                for (int i2 = 0; i2 < 15; ++i2) {
                    final double cal_y = this.intercept * Math.pow(2.718281828459045, this.slope * (this.firstP + i2 * step));
                    this.ymin = ((this.ymin > cal_y) ? cal_y : this.ymin);
                    this.ymax = ((this.ymax < cal_y) ? cal_y : this.ymax);
                    this.yValues[i2] = cal_y;
                    this.xValues[i2] = this.firstP2 + i2 * step;
                }
            }
        }
        // Samples are rounded, and when they fall outside the y axis limits those limits are
        // widened to include them.
        final Range2 range = new Range2(this.yAxis.getLimits());
        this.ymin = ChartUtils.roundValue(2, this.ymin);
        this.ymax = ChartUtils.roundValue(2, this.ymax);
        if (this.ymin < range.min || this.ymax > range.max) {
            if (this.ymin < range.min) {
                this.ymin = ChartUtils.extendLimit(2, this.ymin);
                range.min = this.ymin;
            }
            if (this.ymax > range.max) {
                this.ymin = ChartUtils.extendLimit(2, this.ymin);
                range.max = this.ymax;
            }
            this.yAxis.setLimits(range);
        }
    }
    
    /**
     * Second half of the update: turns the state from calcLimit into pixel points and a path, then
     * refreshes the label. A line stays straight, a moving average is a polyline, and the other
     * fits are drawn as smooth cubic segments through the 15 samples.
     */
    public void calculate() {
        if (!this.isValid) {
            this.trendYValues = null;
            this.trendXValues = null;
            return;
        }
        if (this.trendType == 5) {
            this.movingAverage();
            if (!this.isValid) {
                this.trendYValues = (this.trendXValues = null);
                return;
            }
        }
        else {
            // Exactly 15 samples exist here because calcLimit or polynomial allocated them for
            // every fitted type.
            for (int i = 0; i < 15; ++i) {
                this.trendYValues[i] = this.yAxis.toPixel(this.yValues[i], false);
                this.trendXValues[i] = this.xAxis.toPixel(this.xValues[i], false);
            }
        }
        // Scatter samples follow the x range from its min, but pixels are sorted anyway so the
        // path always runs left to right.
        if (this.isScatter && this.trendType != 5) {
            this.sort();
        }
        // With a vertical x axis the pixel roles swap, so the line follows the rotated plot.
        if (this.xAxis.isVertical()) {
            for (int len = this.trendXValues.length, j = 0; j < len; ++j) {
                final int temp = this.trendXValues[j];
                this.trendXValues[j] = this.trendYValues[j];
                this.trendYValues[j] = temp;
            }
        }
        if (this.path == null) {
            this.path = new com.android.a.a.d.i();
        }
        this.path.reset();
        // A straight line needs only its two ends.
        if (this.trendType == 0 || this.trendType == 5) {
            this.path.moveTo(this.trendXValues[0], this.trendYValues[0]);
            final int len = this.trendXValues.length;
            if (this.trendType == 0) {
                this.path.lineTo(this.trendXValues[len - 1], this.trendYValues[len - 1]);
            }
            else {
                for (int j = 1; j < len; ++j) {
                    this.path.lineTo(this.trendXValues[j], this.trendYValues[j]);
                }
            }
        }
        else {
            // smooth curve: each segment is a cubic whose control points follow the neighbouring points
            final int len = this.trendXValues.length;
            // Each segment's first control point leaves the start along the direction to the next
            // point, and its second arrives along the direction from the point before; the handle
            // is a sixth of the chord between those neighbours. For evenly spaced collinear points
            // d apart the chord is 2d, so the handles are d/3 long and the curve stays straight.
            for (int j = 1; j < len; ++j) {
                int x0 = 0;
                int y0 = 0;
                int x2 = 0;
                int y2 = 0;
                double x3 = 0.0;
                double y3 = 0.0;
                double x4 = 0.0;
                double y4 = 0.0;
                x3 = this.trendXValues[j - 1];
                y3 = this.trendYValues[j - 1];
                x4 = this.trendXValues[j];
                y4 = this.trendYValues[j];
                // The first segment has no earlier point, so its start direction comes from the
                // segment itself.
                if (j == 1) {
                    x0 = this.trendXValues[j - 1];
                    y0 = this.trendYValues[j - 1];
                    x2 = this.trendXValues[j];
                    y2 = this.trendYValues[j];
                }
                else if (j < len - 1) {
                    x0 = this.trendXValues[j - 2];
                    y0 = this.trendYValues[j - 2];
                    x2 = this.trendXValues[j];
                    y2 = this.trendYValues[j];
                }
                else {
                    x0 = this.trendXValues[j - 2];
                    y0 = this.trendYValues[j - 2];
                    x2 = this.trendXValues[j];
                    y2 = this.trendYValues[j];
                }
                final double angle1 = ShapeFlags.angleBetween(x0, y0, x2, y2);
                final double len2 = ShapeFlags.distance(x0, y0, x2, y2) / 6.0;
                final float x5 = (float)(x3 + len2 * Math.cos(angle1));
                final float y5 = (float)(y3 + len2 * Math.sin(angle1));
                // The last segment has no later point, so its end direction comes from the segment
                // itself.
                if (j == 1) {
                    x0 = this.trendXValues[j - 1];
                    y0 = this.trendYValues[j - 1];
                    x2 = this.trendXValues[j + 1];
                    y2 = this.trendYValues[j + 1];
                }
                else if (j < len - 1) {
                    x0 = this.trendXValues[j - 1];
                    y0 = this.trendYValues[j - 1];
                    x2 = this.trendXValues[j + 1];
                    y2 = this.trendYValues[j + 1];
                }
                else {
                    x0 = this.trendXValues[j - 1];
                    y0 = this.trendYValues[j - 1];
                    x2 = this.trendXValues[j];
                    y2 = this.trendYValues[j];
                }
                final double angle2 = ShapeFlags.angleBetween(x0, y0, x2, y2);
                final double len3 = ShapeFlags.distance(x0, y0, x2, y2) / 6.0;
                final float x6 = (float)(x4 - len3 * Math.cos(angle2));
                final float y6 = (float)(y4 - len3 * Math.sin(angle2));
                // The shared curve object is set again for every segment before it is appended.
                final com.android.a.a.d.e.a curve = ChartUtils.CURVE;
                curve.setCurve(x3, y3, x5, y5, x6, y6, x4, y4);
                this.path.append(curve, true);
            }
        }
        // The label is placed from the final pixel points, so it must be refreshed after they are
        // computed.
        this.encapsulateEquation();
    }
    
    /**
     * Releases the generated text and drops all references; chart is null afterwards, so no other
     * method of this instance can be used after this call.
     */
    public void dispose() {
        this.disposeElement();
        if (this.obj != null) {
            this.obj = null;
        }
        this.xValues = null;
        this.yValues = null;
        this.trendXValues = null;
        this.trendYValues = null;
        this.path = null;
        this.xAxis = null;
        this.yAxis = null;
        this.chart = null;
    }
    
    /**
     * Frees the composed label text; encapsulateEquation then builds it again on its next call
     * that needs text.
     */
    public void disposeElement() {
        if (this.range != null) {
            this.range.dispose();
            this.range = null;
        }
    }
    
    /**
     * Draws the path at the given scale. The shared transformer gets (scaleX, scaleY) and then the
     * negative values, so other users find it as before. A line type below 1 uses the pattern path
     * drawing, with a pattern colour taken from the series position when a background pattern is
     * set; other line types use the trend line's line attributes.
     */
    public void draw(com.android.a.a.p g, final boolean isHtml, final int totalgrays, final float scaleX, final float scaleY) {
        if (this.trendYValues == null || this.trendXValues == null) {
            return;
        }
        final int chartShow = AttrHelper.getAttrFlag196608(this.chart.isheet, this.chart.chartIndex);
        final int backColor = AttrHelper.getAttr16432(this.chart.isheet, this.chart.chartIndex);
        final int pattern = AttrHelper.getAttr16629(this.chart.isheet, this.chart.chartIndex);
        final int backPattern = AttrHelper.getAttr16630(this.chart.isheet, this.chart.chartIndex);
        final int lineIndex = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 76);
        final int lineType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, lineIndex, -155);
        final com.android.a.a.d.a transformer = ShapeUtils.getTransformer();
        com.android.a.a.g frontColorValue = null;
        if (lineType < 1) {
            if (backPattern > 0) {
                final int drawIndex = ChartUtils.getDrawIndex(this.seriesIndex, ChartEditUtil.getLastSeriesIndex(this.chart.isheet, this.chart.chartIndex), AttrHelper.getAttr16432(this.chart.isheet, this.chart.chartIndex), AttrHelper.getAttrFlag196608(this.chart.isheet, this.chart.chartIndex), pattern);
                frontColorValue = PieLabelUtil.getPatternColor(backPattern, drawIndex);
            }
            transformer.translate(scaleX, scaleY);
            final com.android.a.a.ag sha = transformer.transform(this.path);
            transformer.translate(-scaleX, -scaleY);
            ChartUtils.drawPatternPath(g, sha, scaleX, totalgrays, backPattern, frontColorValue);
        }
        else {
            final com.android.a.a.q g2d = (com.android.a.a.q)g;
            boolean isAuto = false;
            isAuto = ChartUtils.isLineScaled(this.chart.isheet, lineIndex, false);
            if (isAuto) {
                g2d.scale(1.0, 1.0);
            }
            transformer.translate(scaleX, scaleY);
            final com.android.a.a.ag sha2 = transformer.transform(this.path);
            transformer.translate(-scaleX, -scaleY);
            ChartUtils.drawLinePath(this.chart.isheet, -2, lineIndex, g, sha2, isHtml, totalgrays, -1, backColor, chartShow, pattern, backPattern, scaleX);
            if (isAuto) {
                g2d.scale(1.0, 1.0);
            }
        }
    }
    
    /**
     * Paints the label box: fill, border and text. Two clamped origins are used: m_posX and m_posY
     * in view pixels for the text, startx and starty in model units for the fill and border, which
     * are then multiplied by the scale. Skipped while editing or without pixel points; generated
     * text that is missing is built here first.
     */
    protected void drawEquation(final com.android.a.a.p g, final boolean isHtml, final int k, final float scaleX, final float scaleY) {
        if (this.trendYValues == null || this.trendXValues == null || this.isEdit) {
            return;
        }
        DoorsBaseObject text = this.getText();
        if (text == null && this.range == null) {
            this.encapsulateEquation();
            if (this.range == null) {
                return;
            }
        }
        final int cw = this.chart.getChartArea().getPlotRect().c;
        final int ch = this.chart.getChartArea().getPlotRect().d;
        final VChartArea chartArea = this.chart.getChartArea();
        final int move_startx = (int)(this.getX() * scaleX);
        final int move_starty = (int)(this.getY() * scaleY);
        final int move_w = (int)(this.getWidth() * scaleX);
        final int move_h = (int)(this.getHeight() * scaleY);
        int m_posX = move_startx;
        int m_posY = move_starty;
        // keep the equation box inside the view with a 3 pixel margin
        if (chartArea.getViewX(scaleX) + m_posX < 0) {
            m_posX = 3 - chartArea.getViewX(scaleX);
        }
        if (chartArea.getViewY(scaleY) + m_posY < 0) {
            m_posY = 3 - chartArea.getViewY(scaleY);
        }
        if (m_posX + move_w + chartArea.getViewX(scaleX) + 3 > this.chart.getViewWidth(scaleX)) {
            m_posX = this.chart.getViewWidth(scaleX) - move_w - chartArea.getViewX(scaleX) - 3;
        }
        if (m_posY + move_h + chartArea.getViewY(scaleY) + 3 > this.chart.getViewHeight(scaleY)) {
            m_posY = this.chart.getViewHeight(scaleY) - move_h - chartArea.getViewY(scaleY) - 3;
        }
        final com.android.a.a.q g2d = (com.android.a.a.q)g;
        // Same 3 pixel margin rule as above, checked against the chart area and the model size, so
        // the fill and border use unscaled positions.
        final int def_x = this.getX();
        final int def_y = this.getY();
        final int def_w = this.getWidth();
        final int def_h = this.getHeight();
        int startx = def_x;
        int starty = def_y;
        if (chartArea.getX() + startx < 0) {
            startx = 3 - chartArea.getX();
        }
        if (chartArea.getY() + starty < 0) {
            starty = 3 - chartArea.getY();
        }
        if (startx + def_w + chartArea.getX() + 3 > this.chart.getModelWidth()) {
            startx = this.chart.getModelWidth() - def_w - chartArea.getX() - 3;
        }
        if (starty + def_h + chartArea.getY() + 3 > this.chart.getModelHeight()) {
            starty = this.chart.getModelHeight() - def_h - chartArea.getY() - 3;
        }
        // Fill only when the fill attribute's type value is above 1; bit 6 of the label switches
        // picks fill mode 2 instead of -1.
        int lineAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 68);
        if (AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435479, lineAttr, -210) > 1) {
            boolean isOpenable = AttrHelper.testBit(AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, -172), 6);
            if (isOpenable) {
                ChartUtils.fillArea(this.chart.isheet, -3, lineAttr, g, startx * scaleX, starty * scaleY, def_w * scaleX, def_h * scaleY, 2, isHtml, k, false);
            }
            else {
                ChartUtils.fillArea(this.chart.isheet, -3, lineAttr, g, startx * scaleX, starty * scaleY, def_w * scaleX, def_h * scaleY, -1, isHtml, k, false);
            }
        }
        // Border only when the line attribute's type value is above 1; the stroke is saved and put
        // back so the border does not change later drawing.
        lineAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 74);
        if (AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, lineAttr, -155) > 1) {
            final com.android.a.a.ah p_stro = g2d.getStroke();
            ChartUtils.strokeRectWithAttr(true, this.chart.isheet, -3, lineAttr, g, startx * scaleX, starty * scaleY, def_w * scaleX, def_h * scaleY, -1.0f, -1, null, -1, isHtml, k, scaleX);
            g2d.setStroke(p_stro);
        }
        int border = AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 74, -153);
        if (border < 0) {
            border = 0;
        }
        TextEditor editor = null;
        if (text != null) {
            // Type 4325376 is plain text drawn through the chart's shared text object. Its current
            // paragraph and section attributes are copied first and put back after painting,
            // because other chart text shares that object.
            if (text.getDoorsObjectType() == 4325376) {
                final TextEditor textObject = this.chart.getTextObject();
                final STWord eWord = textObject.getEWord();
                final Document2 doc = eWord.getDocument();
                SimpleAttributeSet __backup_Paraattrs = null;
                AttributeSet2 temp = textObject.getParaAttrs(textObject.getRange().getStartOffset(doc));
                __backup_Paraattrs = new SimpleAttributeSet(temp, doc);
                final STAttrStyleManager attributeStyleManager = doc.getAttributeStyleManager();
                attributeStyleManager.setParaAlignType(__backup_Paraattrs, attributeStyleManager.getParaAlignType(__backup_Paraattrs));
                SimpleAttributeSet backup_attrs = null;
                temp = this.chart.getTextObject().getSectionAttrs();
                backup_attrs = new SimpleAttributeSet(temp, doc);
                attributeStyleManager.setSectionAlignType(backup_attrs, attributeStyleManager.getSectionAlignType(backup_attrs));
                final TextLeafElement t_obj = this.chart.getText();
                // The font uses the smaller of the two scales so text never outgrows either side
                // of the box.
                final float multiple = (scaleX < scaleY) ? scaleX : scaleY;
                t_obj.setAttrIndex(this.getShareTextAttIndex(false, multiple), this.chart.isheet);
                t_obj.setChars(((TextLeafElement)text).getText().toCharArray());
                textObject.setTextObj(t_obj, cw, ch, Math.toRadians(this.getDegree()), false);
                textObject.setParaAttrs(this.getParaAttrs(eWord));
                textObject.setSectionAttrs(this.getSectionAttrs(eWord));
                if (this.isVertical()) {
                    textObject.setSectionAttrs(this.getSectionAttrs(eWord, 5));
                }
                else {
                    textObject.setDirection(0);
                }
                // This path paints at scale 1, so positions are passed in view pixels with 2
                // pixels of padding inside the border.
                textObject.paint(g, m_posX + border + 2.0f, m_posY + border + 2.0f * scaleY, move_w - border * 2, move_h - border * 2, (float)Math.toRadians(this.getDegree()), -1, 1.0f, 1.0f, false, k, isHtml);
                textObject.setParaAttrs(__backup_Paraattrs);
                textObject.setSectionAttrs(backup_attrs);
                return;
            }
            editor = (TextEditor)text;
        }
        else {
            if (this.range == null) {
                return;
            }
            // Generated text is laid out at the box size in model units.
            editor = this.chart.getTextObjectForTrend();
            editor.setValue(this.range, this.getWidth(), this.getHeight(), false, Math.toRadians(this.getDegree()));
        }
        if (editor != null) {
            final STWord eWord = editor.getEWord();
            editor.setParaAttrs(this.getParaAttrs(eWord));
            editor.setSectionAttrs(this.getSectionAttrs(eWord));
            if (this.isVertical()) {
                editor.setSectionAttrs(this.getSectionAttrs(eWord, 5));
            }
            else {
                editor.setDirection(0);
            }
            ((RootView2)editor.getRootView()).setRotation(Math.toRadians(this.getDegree()));
            float textScaleX = scaleX;
            float textScaleY = scaleY;
            // Painting applies the scale to the given coordinates, so positions are divided by it
            // first. Example: m_posX 100, border 1, scale 2 give (100 + 1)/2 + 2 = 52.5.
            if (text == null || text.getDoorsObjectType() != 3670016) {
                editor.paint(g, (m_posX + border) / textScaleX + 2.0f, (m_posY + border) / textScaleY + 2.0f, (move_w - border * 2) / textScaleX, (move_h - border * 2) / textScaleY, (float)Math.toRadians(this.getDegree()), -1, textScaleX, textScaleY, false, k, isHtml);
            }
            else {
                // The user-edited editor is painted at the same factors layoutEquation measured it
                // with: 0.78125 on dialog charts, times the chart scale on link charts.
                if (this.chart.isDialogChart()) {
                    textScaleX = (textScaleY = 0.78125f);
                }
                else {
                    textScaleX = scaleX;
                    textScaleY = scaleY;
                }
                if (this.chart.isLinkChart()) {
                    final float scale = this.chart.getScale();
                    textScaleX *= scale;
                    textScaleY *= scale;
                }
                editor.paint(g, (m_posX + border) / textScaleX + 2.0f, (m_posY + border) / textScaleY + 2.0f, (move_w - border * 2) / textScaleX, (move_h - border * 2) / textScaleY, (float)Math.toRadians(this.getDegree()), -1, textScaleX, textScaleY, false, k, isHtml);
            }
        }
    }
    
    /**
     * Draws the selection frame around the label, clamped to the view with the same 3 pixel margin
     * as drawEquation at the chart's current scale. The shared rectangle is overwritten on each
     * call.
     */
    public void drawEquationHandler(com.android.a.a.p g) {
        if (this.trendYValues == null || this.trendXValues == null) {
            return;
        }
        final com.android.a.a.ae rect = ChartUtils.SHARED_RECT;
        final float scaleX = this.chart.getWidthScale();
        final float scaleY = this.chart.getHeightScale();
        final int move_startx = (int)(this.getX() * scaleX);
        final int move_starty = (int)(this.getY() * scaleY);
        final int move_w = (int)(this.getWidth() * scaleX);
        final int move_h = (int)(this.getHeight() * scaleY);
        rect.setBounds(move_startx, move_starty, move_w, move_h);
        final VChartArea chartArea = this.chart.getChartArea();
        if (rect.a + chartArea.getViewX() < 0) {
            rect.a = 3 - chartArea.getViewX();
        }
        if (rect.b + chartArea.getViewY() < 0) {
            rect.b = 3 - chartArea.getViewY();
        }
        if (rect.a + move_w + chartArea.getViewX() + 3 > this.chart.getViewWidth()) {
            rect.a = this.chart.getViewWidth() - move_w - chartArea.getViewX() - 3;
        }
        if (rect.b + move_h + chartArea.getViewY() + 3 > this.chart.getViewHeight()) {
            rect.b = this.chart.getViewHeight() - move_h - chartArea.getViewY() - 3;
        }
        ChartCommage.drawHandler(g, rect);
    }
    
    /**
     * Draws 8 × 8 handles centred on the line's points, only when the chart's selected data index
     * names this trend line. A straight line gets handles at its two ends; other lines get one on
     * each point not beyond the plot's far edges.
     */
    public void drawHandler(com.android.a.a.p g) {
        final int seriesIndex = this.trendLineIndex >> 16;
        final int trendLineIndex = this.trendLineIndex & 0xFFFF;
        if (this.trendYValues == null || this.trendXValues == null) {
            return;
        }
        // the chart's data index stores series + 1 in the high 16 bits and trend line + 1 in the low 16 bits
        if (this.chart.getDataIndex() != (seriesIndex + 1 << 16) + (trendLineIndex & 0xFFFF) + 1) {
            return;
        }
        final float scaleX = this.chart.getWidthScale();
        final float scaleY = this.chart.getHeightScale();
        final int pointNum = this.trendYValues.length;
        if (this.trendType == 0) {
            ChartCommage.drawHandler2(g, (int)(this.trendXValues[0] * scaleX - 4.0f), (int)(this.trendYValues[0] * scaleY - 4.0f), 8, 8);
            ChartCommage.drawHandler2(g, (int)(this.trendXValues[pointNum - 1] * scaleX - 4.0f), (int)(this.trendYValues[pointNum - 1] * scaleY - 4.0f), 8, 8);
        }
        else {
            final com.android.a.a.ae rect = this.chart.getChartArea().getPlotRect();
            final int maxFullVisibleYValue = rect.b + rect.d;
            final int maxFullVisibleXValue = rect.a + rect.c;
            for (int i = 0; i < pointNum; ++i) {
                if (this.trendXValues[i] <= maxFullVisibleXValue) {
                    if (this.trendYValues[i] <= maxFullVisibleYValue) {
                        ChartCommage.drawHandler2(g, (int)(this.trendXValues[i] * scaleX - 4.0f), (int)(this.trendYValues[i] * scaleY - 4.0f), 8, 8);
                    }
                }
            }
        }
    }
    
    /**
     * 0 makes the stored size fractions relative to the chart's initial size; any other value uses
     * the current size.
     */
    public int getAutoScale() {
        final int autoSize = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, -164);
        return autoSize;
    }
    
    /**
     * A stored fraction replaces the pixel field on every call, for example 0.25 of a height of
     * 400 gives 100; with -1 the field set by setHeight is returned.
     */
    public int getHeight() {
        final float scale = this.getHeightScale();
        if (scale != -1.0) {
            this.height = (int)(scale * ((this.getAutoScale() == 0) ? this.chart.getInitHeight() : this.chart.getHeight()));
        }
        return this.height;
    }
    
    public float getHeightScale() {
        final float scale = AttrHelper.getFloatAttrH(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 16233);
        return scale;
    }
    
    /**
     * The leading displayed number parsed back after default formatting: the polynomial's first
     * coefficient, or the absolute intercept for other fits.
     */
    public double getSampleValue() {
        final int trendType = this.trendType;
        double v_temp = 0.0;
        if (trendType == 2) {
            v_temp = Double.valueOf(this.getFormatString(Math.abs(this.consValue[0][0]), true));
        }
        else {
            v_temp = Double.valueOf(this.getFormatString(Math.abs(this.intercept), true));
        }
        return v_temp;
    }
    
    /**
     * Font index at the chart's current scale.
     */
    public int getShareTextAttIndex() {
        return this.getShareTextAttIndex(false);
    }
    
    /**
     * Uses the smaller of the chart's width and height scales.
     */
    public int getShareTextAttIndex(final boolean isUnit) {
        final float scaleX = this.chart.getWidthScale();
        final float scaleY = this.chart.getHeightScale();
        final float scale = (scaleX < scaleY) ? scaleX : scaleY;
        return this.getShareTextAttIndex(isUnit, scale);
    }
    
    /**
     * Returns the trend line's font index scaled for display: -1 falls back to the chart's own
     * index for this item kind (21). Dialog charts scale by the chart scale times 0.78125; without
     * auto-scale the given scale is used (1 when isUnit); with auto-scale it is multiplied by the
     * chart scale.
     */
    public int getShareTextAttIndex(final boolean isUnit, final float muliple) {
        final float scale = isUnit ? 1.0f : muliple;
        int sharetextindex = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 10);
        if (sharetextindex == -1) {
            return this.chart.getShareTextAttIndex(isUnit, muliple, true, 21);
        }
        if (this.chart.isDialogChart()) {
            sharetextindex = ChartCommage.getScaleFontIndex(this.chart, this.chart.getScale() * 0.78125f, sharetextindex);
        }
        else if (this.getAutoScale() == 0) {
            sharetextindex = ChartCommage.getScaleFontIndex(this.chart, scale, sharetextindex);
        }
        else {
            sharetextindex = ChartCommage.getScaleFontIndex(this.chart, this.chart.getScale() * scale, sharetextindex);
        }
        return sharetextindex;
    }
    
    /**
     * Builds the label text fresh on each call and loads it into the trend text editor, without
     * touching range, so the toolbar sees the current settings.
     */
    public TextEditor getTextObjForToolBar() {
        final TextEditor obj = this.chart.getTextObjectForTrend();
        final int show = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, -172);
        final boolean isDisplyEquation = (show >> 4 & 0x1) == 0x1;
        final boolean isDisplayRSquare = (show >> 5 & 0x1) == 0x1;
        final TextLeafElement[][] content = this.getEquationContent(isDisplyEquation, isDisplayRSquare);
        final ComposeElement c_ele = this.getComposeElement(content, obj);
        obj.setValue(c_ele, -1.0f, -1.0f, Math.toRadians(this.getDegree()));
        obj.setParaAttrs(this.getParaAttrs(obj.getEWord()));
        return obj;
    }
    
    /**
     * The user-edited TextEditor when one is stored, otherwise the obj field.
     */
    public TextEditor getTextObject() {
        final DoorsBaseObject obj = this.getText();
        if (obj != null && obj.getDoorsObjectType() == 3670016) {
            return (TextEditor)obj;
        }
        return this.obj;
    }
    
    public int getTrendLineIndex() {
        return this.trendLineIndex;
    }
    
    /**
     * Same rule as getHeight: a stored fraction is applied to the initial or current chart width
     * and kept in the width field.
     */
    public int getWidth() {
        final float scale = this.getWidthScale();
        if (scale != -1.0) {
            this.width = (int)(scale * ((this.getAutoScale() == 0) ? this.chart.getInitWidth() : this.chart.getWidth()));
        }
        return this.width;
    }
    
    public float getWidthScale() {
        final float scale = AttrHelper.getFloatAttrH(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 16232);
        return scale;
    }
    
    /**
     * A stored fraction is of the chart area width; -1 returns the pixel field.
     */
    public int getX() {
        final float scale = this.getXScale();
        if (scale != -1.0) {
            this.posX = (int)(scale * this.chart.getChartArea().getWidth());
        }
        return this.posX;
    }
    
    public float getXScale() {
        final float scale = AttrHelper.getFloatAttrH(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 16230);
        return scale;
    }
    
    public int getY() {
        final float scale = this.getYScale();
        if (scale != -1.0) {
            this.posY = (int)(scale * this.chart.getChartArea().getHeight());
        }
        return this.posY;
    }
    
    public float getYScale() {
        final float scale = AttrHelper.getFloatAttrH(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 16231);
        return scale;
    }
    
    /**
     * The chart's data index stores series + 1 in the high 16 bits and trend line + 1 in the low
     * 16 bits; both are taken back down by one before comparing with this line's packed index.
     */
    public boolean isCurrentTrendLine() {
        final int current_seriesIndex = this.chart.getDataIndex() >> 16;
        final int current_trendLineIndex = (this.chart.getDataIndex() & 0xFFFF) - 1;
        return this.trendLineIndex == (current_seriesIndex - 1 << 16) + current_trendLineIndex;
    }
    
    public boolean isEditing() {
        return this.isEdit;
    }
    
    /**
     * Answers only for this instance's own index; any other number gives false.
     */
    public boolean isValid(final int trendLineNumber) {
        if (this.trendLineIndex == trendLineNumber) {
            return this.isValid;
        }
        return false;
    }
    
    public int pick(final int tool, final com.android.a.a.ac p) {
        if (!this.isValid) {
            return 0;
        }
        if (this.trendYValues == null || this.trendXValues == null) {
            return 0;
        }
        final com.android.a.a.d.a pro = ShapeUtils.getTransformer();
        pro.translate(this.chart.getWidthScale(), this.chart.getHeightScale());
        final com.android.a.a.ag sha = pro.transform(this.path);
        pro.translate(-this.chart.getWidthScale(), -this.chart.getHeightScale());
        if (ChartUtils.HIT_STROKE.createStrokedShape(sha).contains(p)) {
            if (tool == 0) {
                this.chart.setSelectedItem(21);
            }
            return ((this.trendLineIndex >> 16) + 1 << 16) + ((this.trendLineIndex & 0xFFFF) + 1);
        }
        return 0;
    }
    
    public void setHeight(final int height) {
        this.height = height;
    }
    
    /**
     * Stored in the attribute that getHeightScale reads; -1 turns the pixel field back on.
     */
    public void setHeightScale(final float scale) {
        AttrHelper.setFloatAttrEx(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 16233, scale);
    }
    
    /**
     * Returns the new index; this does not reset seriesIndex, which is only set again by
     * calcLimit.
     */
    public int setTrendLineIndex(final int trendLineIndex) {
        return this.trendLineIndex = trendLineIndex;
    }
    
    public void setWidth(final int width) {
        this.width = width;
    }
    
    /**
     * Stored in the attribute that getWidthScale reads; -1 turns the pixel field back on.
     */
    public void setWidthScale(final float scale) {
        AttrHelper.setFloatAttrEx(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 16232, scale);
    }
    
    public void setX(final int x) {
        this.posX = x;
    }
    
    /**
     * Fraction of the chart area width that getX applies; -1 keeps the pixel position from setX.
     */
    public void setXScale(final float scale) {
        AttrHelper.setFloatAttrEx(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 16230, scale);
    }
    
    public void setY(final int y) {
        this.posY = y;
    }
    
    /**
     * Fraction of the chart area height that getY applies; -1 keeps the pixel position from setY.
     */
    public void setYScale(final float scale) {
        AttrHelper.setFloatAttrEx(this.chart.isheet, this.chart.chartIndex, 851968, this.trendLineIndex, 16231, scale);
    }
}
