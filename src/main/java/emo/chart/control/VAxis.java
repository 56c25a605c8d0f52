package emo.chart.control;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.g;
import com.android.a.a.p;

import java.util.Vector;

import emo.chart.pie.DataLabel;
import emo.chart.pie.Range2;
import emo.commonkit.AttrHelper;

/**
 * One axis of a chart on screen: its scale (minimum, maximum, major and minor unit, origin), the
 * mapping from values to pixels, its labels and their extents, where it lies around the plot area,
 * and the drawing of its line, ticks, gridlines and labels.
 *
 * Axis 0 is the category (x) axis, 1 the value (y) axis, 2 and 3 their secondary twins, 4 the series (z) axis. A category axis
 * counts categories: value i stands for the i-th category, drawn between ticks i and i + 1.
 */
public class VAxis {

    /** Tick mark types. */
    public static final int TICK_NONE = 0;
    public static final int TICK_INSIDE = 1;
    public static final int TICK_OUTSIDE = 2;
    public static final int TICK_CROSS = 3;

    /** Placements around the plot area. */
    public static final int PLACE_BOTTOM = 0;
    public static final int PLACE_LEFT = 1;
    public static final int PLACE_TOP = 2;
    public static final int PLACE_RIGHT = 3;

    public VChart chart;
    public int axisNo;
    /** The axis this one crosses, whose origin it is drawn at. */
    public VAxis otherAxis;
    /** The axis whose side this one takes when it has no placement of its own. */
    public VAxis placementAxis;
    public boolean reversed;
    /**
     * Step of the axis: the chart area keeps the smallest step of the series groups here
     * (Double.MAX_VALUE while none is set); a whole step of 1 or more also makes every step-th
     * category get a label, 0 lets the axis choose.
     */
    public double step;
    /** Width of the widest label, height of the highest, and the depth of the whole axis band. */
    public int extents_major;
    public int extents_minor;
    public int extents_ortho;
    /** Gap between the plot area and the labels. */
    public int offset = 2;
    public int tickLength = 5;
    /** Number of label levels taken by multi-level category labels. */
    public int firstLevel;
    public Vector<DataLabel> valueLabels = new Vector<>();
    /**
     * For multi-level category labels, per level and category: 1 where the label is empty and
     * the category belongs to the group begun before it, 0 where a group begins.
     */
    protected int[][] multiFlag = new int[0][0];

    protected int left;
    protected int top;
    protected int width;
    protected int height;

    private boolean visible = true;
    private boolean gridVisible;
    private boolean minorGridVisible;
    protected boolean annoDrawn;
    private boolean multiLabels;
    private boolean maxUsed;
    private int chartType = -1;
    private int viewCategoryType;
    /** Label position (ChartControl.setTickMarkVisble: 3 next to the axis, 0 none); the tick types are below. */
    private int tickMark = TICK_OUTSIDE;
    private int majorTickMark = TICK_OUTSIDE;
    private int minorTickMark = TICK_NONE;
    private int placement = -1;
    private int baseUnit;

    private double min;
    private double max = 1;
    private double majorUnit = 1;
    private double minorUnit = 0.2;
    private double origin;
    private Range2 fixedLimits;
    private int numberFormat;

    public VAxis(VChart chart, int axisNo) {
        this.chart = chart;
        this.axisNo = axisNo;
    }

    // ------------------------------------------------------------------ state

    public void init() {
        valueLabels.clear();
        annoDrawn = false;
        multiLabels = false;
        if (chart != null) {
            visible = chart.isAxisVisible(axisNo);
            reversed = chart.isAxisReversed(axisNo);
            // The gridline flags of the axis (-190): bit 1 major, bit 6 minor, as the chart readers
            // (ChartParser AxisLine 1 and 2, ChartImporter, the UOF readers), ChartStyles and
            // ChartCommage set them and the XLS/UOF writers read them.
            int gridFlags = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, axisNo, -190);
            gridVisible = AttrHelper.testBit(gridFlags, 1);
            minorGridVisible = AttrHelper.testBit(gridFlags, 6);
            // The date axis base unit (29, -470) as the chart readers store it: 0 days, 1 months,
            // 2 years; -1 (automatic, not stored) counts as days, as in ChartWriter and ChartXmlWriter.
            int unit = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, axisNo, 29, -470);
            baseUnit = unit == -1 ? 0 : unit;
            // The tick types and label position (-189, a nibble each from bit 4: major, minor,
            // labels) as the chart readers (ChartParser, ChartImporter) store them and ChartWriter
            // reads them back.
            int tickFlags = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, axisNo, -189);
            majorTickMark = tickType(tickFlags >> 4);
            minorTickMark = tickType(tickFlags >> 8);
            tickMark = tickType(tickFlags >> 12);
        }
    }

    /** The nibble bits of -189 per type (0 none, 1 inside, 2 outside, 3 cross), as ChartWriter.writeCellProperties decodes them. */
    private static final int[] TICK_BITS = {1, 4, 2, 8};

    private static int tickType(int nibble) {
        nibble &= 15;
        return nibble == 1 ? 0 : nibble == 4 ? 1 : nibble == 2 ? 2 : 3;
    }

    /** Stores a tick type in its nibble of -189 (shift 4, 8 or 12), the way init reads it back. */
    private void storeTick(int type, int shift) {
        int flags = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, axisNo, -189);
        AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 131072, axisNo, -189, flags & ~(15 << shift) | TICK_BITS[type] << shift);
    }

    public void dispose() {
        if (valueLabels != null) {
            for (DataLabel l : valueLabels) {
                if (l != null) {
                    l.release();
                }
            }
            valueLabels.clear();
        }
        otherAxis = null;
        placementAxis = null;
        fixedLimits = null;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isReversed() {
        return reversed;
    }

    public int getChartType() {
        return chartType;
    }

    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    public void setViewCategoryType(int type) {
        this.viewCategoryType = type;
    }

    public boolean isGridVisible() {
        return gridVisible;
    }

    public void setGridVisible(boolean visible) {
        gridVisible = visible;
        // Stored as init reads it back (-190 bit 1), the way ChartCommage clears a gridline.
        AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 131072, axisNo, -190, AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, axisNo, -190), visible, 1));
    }

    public void setSubGridVisible(boolean visible) {
        minorGridVisible = visible;
        AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 131072, axisNo, -190, AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, axisNo, -190), visible, 6));
    }

    public boolean isMinorGridLineVisibled() {
        return minorGridVisible;
    }

    public int getTickMark() {
        return tickMark;
    }

    public void setTickMark(int tickMark) {
        this.tickMark = tickMark;
        storeTick(tickMark, 12);
    }

    public int getMajorTick() {
        return majorTickMark;
    }

    public void setMajorTick(int tickMark) {
        this.majorTickMark = tickMark;
        storeTick(tickMark, 4);
    }

    public int getMinorTick() {
        return minorTickMark;
    }

    public void setMinorTick(int tickMark) {
        this.minorTickMark = tickMark;
        storeTick(tickMark, 8);
    }

    /**
     * The category value type of the axis: 2 when the categories are numbers (dates) placed by
     * value, 0 for plain text categories.
     */
    public int getAnnotationMethod() {
        return viewCategoryType; // choice: annotationMethod was set by nothing; the first-commit readers take this value as the category value type (VTrendLine names it categoryValueType and reads getCategoryValues when it is 2, DataLabelBase calls 2 a time scale), which is what VChartArea.analyzeCategoryAxis stores with setViewCategoryType(2) for numeric category values and 0 otherwise
    }

    /** Label angle in degrees, -90 to 90, as the readers and ChartControl.setAxisLabelAngle store it (26, -255). */
    public int getDegree() {
        return AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, axisNo, 26, -255);
    }

    public boolean isAnnoDrawn() {
        return annoDrawn;
    }

    public boolean isMultiLabels() {
        return multiLabels;
    }

    /** Stacked labels (26, -256 is 1), as ChartParser stores them and VTitle.isVertical reads its own. */
    public boolean isStackText() {
        return AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, axisNo, 26, -256) == 1;
    }

    public boolean isMaxUsed() {
        return maxUsed;
    }

    /** Base unit of a date axis: 0 days, 1 months, 2 years. */
    public int getBaseUnit() {
        return baseUnit;
    }

    public int getShareTextAttIndex(boolean dataTable) {
        return chart.getShareTextAttIndex(dataTable, 1f, false, axisNo);
    }

    // ------------------------------------------------------------------ kind and side

    public boolean isRadar() {
        return chart != null && chart.isRadarChartType();
    }

    public boolean isCircle() {
        return chart != null && chart.isCircularChartType();
    }

    public boolean isXValueType() {
        return axisNo == 0 && chart != null && chart.isXValueChartType();
    }

    /** Bar charts lay categories out vertically and values horizontally. */
    public boolean isBarType() {
        return chart != null && chart.isBarChartType();
    }

    public boolean isBar() {
        return isBarType();
    }

    /** A value axis is vertical, a category axis horizontal; bar charts swap them. */
    public boolean isVertical() {
        boolean valueAxis = axisNo == 1 || axisNo == 3;
        return isBarType() != valueAxis;
    }

    public int getAdjustedRealPlacement() {
        if (placement >= 0) {
            return placement;
        }
        if (placementAxis != null && placementAxis != this) {
            int p = placementAxis.getAdjustedRealPlacement();
            return (p + 2) % 4;
        }
        if (axisNo == 3) {
            // The secondary value axis takes the far side of the plot area.
            return isVertical() ? PLACE_RIGHT : PLACE_TOP;
        }
        return isVertical() ? PLACE_LEFT : PLACE_BOTTOM;
    }

    public void setPlacement(int placement) {
        this.placement = placement;
    }

    public boolean isLeftSide() {
        return getAdjustedRealPlacement() == PLACE_LEFT;
    }

    public boolean isRightSide() {
        return getAdjustedRealPlacement() == PLACE_RIGHT;
    }

    public boolean isTopSide() {
        return getAdjustedRealPlacement() == PLACE_TOP;
    }

    public boolean isBottomSide() {
        return getAdjustedRealPlacement() == PLACE_BOTTOM;
    }

    /** Side once a reversed crossing axis has moved this one to the far edge. */
    public boolean isNewLeftSide() {
        return otherAxis != null && otherAxis.reversed ? isRightSide() : isLeftSide();
    }

    public boolean isNewBottomSide() {
        return otherAxis != null && otherAxis.reversed ? isTopSide() : isBottomSide();
    }

    // ------------------------------------------------------------------ bounds

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setBounds(int x, int y, int w, int h) {
        left = x;
        top = y;
        width = Math.max(0, w);
        height = Math.max(0, h);
    }

    public void setLocation(int x, int y) {
        left = x;
        top = y;
    }

    public void setSize(int w, int h) {
        width = Math.max(0, w);
        height = Math.max(0, h);
    }

    /** Length of the axis in pixels, along its direction. */
    protected int length() {
        return isVertical() ? height : width;
    }

    // ------------------------------------------------------------------ scale

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getScaleUnit() {
        return majorUnit;
    }

    public double getMajorUnitValue() {
        return majorUnit;
    }

    public double getMinorUnitValue() {
        return minorUnit;
    }

    /** The value at which the crossing axis is drawn. */
    public double getOrigin() {
        return origin;
    }

    public double getTimeMinValue() {
        return min;
    }

    public double getTimeMaxValue() {
        return max;
    }

    public Range2 getLimits() {
        return new Range2(min, max);
    }

    /** Fixes the scale to the given range until clearLimits. */
    public void setLimits(Range2 r) {
        if (r == null) {
            return;
        }
        if (fixedLimits == null) {
            fixedLimits = new Range2();
        }
        // Every series group drawn on this axis adds its range (VChartArea.calcLimits).
        fixedLimits.union(r);
        if (fixedLimits.min > fixedLimits.max) {
            return;
        }
        min = fixedLimits.min;
        max = fixedLimits.max > fixedLimits.min ? fixedLimits.max : fixedLimits.min + 1;
        majorUnit = niceUnit((max - min) / 5);
        minorUnit = majorUnit / 5;
        origin = min <= 0 && max >= 0 ? 0 : min;
    }

    public void clearLimits() {
        fixedLimits = null;
    }

    private boolean isCategoryAxis() {
        // The series axis (4) counts series as categories (categoryCount, makeAnnotations).
        return axisNo == 0 && !isXValueType() || axisNo == 2 || axisNo == 4;
    }

    private int categoryCount() {
        if (axisNo == 4) {
            int[] s = chart.getSeriesArray();
            return Math.max(1, s == null ? 1 : s.length);
        }
        return Math.max(1, chart.getMaxPointNum());
    }

    /** The smallest and largest value the axis has to show. */
    private double[] dataRange() {
        double lo = Double.MAX_VALUE;
        double hi = -Double.MAX_VALUE;
        if (axisNo == 0) {
            int[] s = chart.getSeriesArray();
            int n = s == null ? 0 : s.length;
            for (int k = 0; k < n; k++) {
                double[] v = chart.getXValues(s[k]);
                if (v == null) {
                    continue;
                }
                for (double d : v) {
                    if (!Double.isNaN(d)) {
                        lo = Math.min(lo, d);
                        hi = Math.max(hi, d);
                    }
                }
            }
        } else {
            double[][] ys = chart.getYValues();
            if (ys != null) {
                boolean stacked = chart.is100PercentType();
                if (stacked) {
                    return new double[]{0, 1};
                }
                for (double[] row : ys) {
                    if (row == null) {
                        continue;
                    }
                    for (double d : row) {
                        if (!Double.isNaN(d)) {
                            lo = Math.min(lo, d);
                            hi = Math.max(hi, d);
                        }
                    }
                }
            }
        }
        if (lo > hi) {
            return new double[]{0, 1};
        }
        return new double[]{lo, hi};
    }

    /** 1, 2 or 5 times a power of ten, the first at least the raw unit. */
    static double niceUnit(double raw) {
        if (!(raw > 0) || Double.isInfinite(raw)) {
            return 1;
        }
        double pow = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / pow;
        double nice = f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10;
        return nice * pow;
    }

    /**
     * Works the scale out from the data: categories count from 0 to their number; values get
     * a major unit of 1, 2 or 5 times a power of ten giving about five steps, and the limits are
     * rounded out to it. Zero is kept in the range when the data stays on one side of it.
     */
    public void calcAxisParams(boolean updateAutoOn) {
        if (chart == null) {
            return;
        }
        if (isCategoryAxis()) {
            min = 0;
            max = categoryCount();
            majorUnit = 1;
            minorUnit = 1;
            // Bit 8 of the scale flags: the crossing axis crosses at the last category.
            origin = AttrHelper.testBit(scaleFlags(), 8) ? max : 0;
            return;
        }
        double[] r = fixedLimits != null && fixedLimits.min <= fixedLimits.max
                ? new double[]{fixedLimits.min, fixedLimits.max} : dataRange();
        double lo = r[0];
        double hi = r[1];
        // Bits 0 to 4 of the scale flags keep the minimum, maximum, major unit, minor unit and
        // crossing value automatic; a cleared bit fixes the value the readers store under 135 to
        // 139 (ChartParser.writeFillStyle, ChartImporter). Bit 8 crosses at the maximum.
        int flags = scaleFlags();
        boolean autoMin = AttrHelper.testBit(flags, 0);
        boolean autoMax = AttrHelper.testBit(flags, 1);
        if (!autoMin) {
            lo = fixedValue(135);
        }
        if (!autoMax) {
            hi = fixedValue(136);
        }
        boolean valueAxis = axisNo == 1 || axisNo == 3;
        // Zero stays in the range unless the data lie within a sixth of their far end.
        if (autoMin && lo > 0 && valueAxis && lo < hi * 5 / 6) {
            lo = 0;
        }
        if (autoMax && hi < 0 && valueAxis && hi > lo * 5 / 6) {
            hi = 0;
        }
        if (hi == lo) {
            hi = lo + 1;
        }
        majorUnit = AttrHelper.testBit(flags, 2) ? niceUnit((hi - lo) / 5) : fixedValue(137);
        min = autoMin ? Math.floor(lo / majorUnit) * majorUnit : lo;
        max = autoMax ? Math.ceil(hi / majorUnit) * majorUnit : hi;
        if (autoMax && max == hi && hi != 0 && !chart.is100PercentType()) {
            max += majorUnit;
            maxUsed = true;
        } else {
            maxUsed = false;
        }
        minorUnit = AttrHelper.testBit(flags, 3) ? majorUnit / 5 : fixedValue(138);
        if (AttrHelper.testBit(flags, 8)) {
            origin = max;
        } else {
            origin = AttrHelper.testBit(flags, 4) ? (min <= 0 && max >= 0 ? 0 : min) : fixedValue(139);
        }
    }

    /** The scale flags of the axis (29, -140), as the chart readers and writers keep them. */
    private int scaleFlags() {
        return AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, axisNo, 29, -140);
    }

    /** A fixed scale value of the axis: 135 minimum, 136 maximum, 137 and 138 units, 139 crossing. */
    private double fixedValue(int key) {
        return AttrHelper.getDoubleAttr(chart.isheet, chart.chartIndex, 131072, axisNo, key);
    }

    /** The pixel of a value along the axis. */
    public int toPixel(double value) {
        return toPixel(value, false);
    }

    /**
     * The pixel of a value along the axis. Categories are centred between their ticks unless
     * onTick is set.
     */
    public int toPixel(double value, boolean onTick) {
        double span = max - min;
        if (span == 0) {
            span = 1;
        }
        double v = value;
        if (isCategoryAxis() && !onTick) {
            v += 0.5;
        }
        double f = (v - min) / span;
        if (reversed) {
            f = 1 - f;
        }
        if (isVertical()) {
            return (int) Math.round(top + height - f * height);
        }
        return (int) Math.round(left + f * width);
    }

    /** The value at a pixel along the axis, the reverse of toPixel. */
    public double toValue(int pixel) {
        double f = isVertical() ? (top + height - pixel) / (double) Math.max(1, height) : (pixel - left) / (double) Math.max(1, width);
        if (reversed) {
            f = 1 - f;
        }
        return min + f * (max - min);
    }

    // ------------------------------------------------------------------ labels

    public Vector<DataLabel> getAnnotations() {
        return valueLabels;
    }

    /** Builds the labels: one per major unit on a value axis, one per category otherwise. */
    public void makeAnnotations() {
        valueLabels.clear();
        if (chart == null) {
            return;
        }
        if (isCategoryAxis()) {
            String[][] names = axisNo == 0 ? chart.getFormatCategoryLabels() : null;
            int n = categoryCount();
            for (int k = 0; k < n; k++) {
                String text = null;
                if (names != null && names.length > 0 && names[names.length - 1] != null && k < names[names.length - 1].length) {
                    text = names[names.length - 1][k];
                }
                if (text == null) {
                    text = axisNo == 4 ? chart.getNameValue(k) : String.valueOf(k + 1);
                }
                valueLabels.add(new DataLabel(k, text, this));
            }
            multiLabels = names != null && names.length > 1;
            firstLevel = names == null ? 0 : Math.max(0, names.length - 1);
        } else {
            int count = (int) Math.round((max - min) / majorUnit);
            for (int k = 0; k <= count && k <= 1000; k++) {
                valueLabels.add(new DataLabel(this, min + k * majorUnit, numberFormat));
            }
        }
    }

    public void checkAnnotations() {
        if (valueLabels.isEmpty()) {
            makeAnnotations();
        }
    }

    public void analyzeMultiLabels() {
        String[][] names = chart == null ? null : chart.getFormatCategoryLabels();
        multiLabels = axisNo == 0 && names != null && names.length > 1;
        if (!multiLabels) {
            multiFlag = new int[0][0];
            return;
        }
        multiFlag = new int[names.length][];
        for (int h = 0; h < names.length; h++) {
            int n = names[h] == null ? 0 : names[h].length;
            multiFlag[h] = new int[n];
            for (int i = 0; i < n; i++) {
                multiFlag[h][i] = i > 0 && (names[h][i] == null || names[h][i].length() == 0) ? 1 : 0;
            }
        }
    }

    /** Number of categories between two labels so that labels do not overlap. */
    public int getTickMarkLaberNums() {
        if (step >= 1 && step < Integer.MAX_VALUE) {
            return (int) step;
        }
        int n = Math.max(1, valueLabels.size());
        int room = Math.max(1, length() / n);
        int need = Math.max(1, isVertical() ? extents_minor : extents_major);
        return Math.max(1, (need + room - 1) / room);
    }

    /** Measures the labels and works out how deep the axis band must be. */
    public void calcAnnotationExtents() {
        extents_major = 0;
        extents_minor = 0;
        if (!visible) {
            extents_ortho = 0;
            return;
        }
        checkAnnotations();
        int n = Math.max(1, valueLabels.size());
        int w = isVertical() ? Math.max(1, width) : Math.max(1, length() / n);
        int h = isVertical() ? Math.max(1, length() / n) : Math.max(1, height);
        int degree = getDegree();
        for (DataLabel l : valueLabels) {
            l.measure(w, h, degree, true);
            extents_major = Math.max(extents_major, l.getWidth());
            extents_minor = Math.max(extents_minor, l.getHeight());
        }
        int ticks = majorTickMark == TICK_OUTSIDE || majorTickMark == TICK_CROSS ? tickLength : 0;
        extents_ortho = ticks + offset + (isVertical() ? extents_major : extents_minor);
    }

    public void adjustForOrthoExtent() {
        if (isVertical()) {
            width = Math.max(width, extents_ortho);
        } else {
            height = Math.max(height, extents_ortho);
        }
    }

    /** The pixel of the axis line: the plot edge the axis stands on. */
    protected int linePosition() {
        switch (getAdjustedRealPlacement()) {
            case PLACE_LEFT:
                return left + width;
            case PLACE_RIGHT:
                return left;
            case PLACE_TOP:
                return top + height;
            default:
                return top;
        }
    }

    /** Places every label beside its tick, outside the plot area. */
    public void layoutAnnotations() {
        int step = getTickMarkLaberNums();
        int line = linePosition();
        int gap = tickLength + offset;
        int place = getAdjustedRealPlacement();
        for (int k = 0; k < valueLabels.size(); k++) {
            DataLabel l = valueLabels.get(k);
            l.visible = k % step == 0;
            int at = toPixel(l.getValue(), !isCategoryAxis());
            int x;
            int y;
            if (isVertical()) {
                y = at - l.getHeight() / 2;
                x = place == PLACE_RIGHT ? line + gap : line - gap - l.getWidth();
            } else {
                x = at - l.getWidth() / 2;
                y = place == PLACE_TOP ? line - gap - l.getHeight() : line + gap;
            }
            l.setPosition(x, y);
        }
    }

    /**
     * Lays the axis along the plot rectangle that VChartArea has just set: a vertical axis spans
     * its height beside its left edge (right edge on the right side), a horizontal one its width
     * below its bottom edge (above its top edge on the top side), each as deep as the labels last
     * measured (extents_ortho); so linePosition is the plot edge.
     */
    public void calcAnchors() {
        ae r = chart.getChartArea().getPlotRect();
        if (isVertical()) {
            setBounds(isRightSide() ? r.a + r.c : r.a - extents_ortho, r.b, extents_ortho, r.d);
        } else {
            setBounds(r.a, isTopSide() ? r.b - extents_ortho : r.b + r.d, r.c, extents_ortho);
        }
        layoutAnnotations();
    }

    /**
     * VChartArea.layoutChartArea calls this with withStep false between adjustPlotRectForAxes and
     * adjustForExtents (the one places the axes, the other moves them with plotRect), and with true for
     * the final layout, after adjustAxes and the radar square have last changed plotRect without
     * moving the axes: that call lays the axis along the final plot rectangle again.
     */
    public void layoutAxis(boolean withStep) {
        if (!withStep) {
            step = 0;
            layoutAnnotations();
            return;
        }
        calcAnchors();
    }

    /** Moves the crossing axis to this axis's origin. */
    public void layoutOrigin() {
        if (otherAxis == null) {
            return;
        }
        int at = toPixel(origin, true);
        // The crossing axis's line (linePosition) is its right edge on the left side, its left
        // edge on the right, its bottom edge on top and its top edge below.
        if (otherAxis.isVertical()) {
            otherAxis.left = otherAxis.isRightSide() ? at : at - otherAxis.width;
        } else {
            otherAxis.top = otherAxis.isTopSide() ? at - otherAxis.height : at;
        }
    }

    /**
     * The spoke radius of value on a radar chart: the circle fills the smaller side of the plot
     * rectangle (the square VChartArea lays out for a radar; RadarChartRenderer draws the markers
     * only inside it, while calcAnchors lays this axis as a band beside it), and the value takes
     * the share of the radius that its place between the minimum and the maximum of the value
     * axis gives it, the minimum at the centre (the maximum when that axis
     * is reversed); values below the minimum stay at the centre. RadarChartRenderer calls on the
     * value axis itself (getAxis(true), whose getScaleUnit it also reads), not on its crossing axis.
     */
    private double radarRadius(double value) {
        VAxis values = this;
        double lo = values.getMin();
        double hi = values.getMax();
        double share = hi > lo ? (value - lo) / (hi - lo) : 0;
        if (values.reversed) {
            share = 1 - share;
        }
        ae r = chart.getChartArea().getPlotRect();
        return Math.min(r.c, r.d) / 2.0 * Math.max(0, share);
    }

    /** The angle of spoke index of count, clockwise from the top of the radar. */
    private static double radarAngle(int index, int count) {
        return count > 0 ? 2 * Math.PI * index / count : 0;
    }

    /** The horizontal pixel of value on spoke index of count of a radar chart. */
    public int toRadarXPixel(double value, int index, int count) {
        ae r = chart.getChartArea().getPlotRect();
        double cx = r.a + r.c / 2.0;
        return (int) Math.round(cx + radarRadius(value) * Math.sin(radarAngle(index, count)));
    }

    /** The vertical pixel of value on spoke index of count of a radar chart. */
    public int toRadarYPixel(double value, int index, int count) {
        ae r = chart.getChartArea().getPlotRect();
        double cy = r.b + r.d / 2.0;
        return (int) Math.round(cy - radarRadius(value) * Math.cos(radarAngle(index, count)));
    }

    /**
     * The box of the labels around a radar chart, the plot rectangle grown by the label depth, as
     * left, top, right and bottom (VChartArea.layoutChartArea reads c and d as the right and bottom).
     */
    public ae getRadarCategoryExtend() {
        int grow = extents_ortho;
        ae r = chart.getChartArea().getPlotRect();
        return new ae(r.a - grow, r.b - grow, r.a + r.c + grow, r.b + r.d + grow);
    }

    /** True when the radar labels no longer fit, so the layout must be done again. */
    public boolean invalidateRadar() {
        return isRadar() && extents_ortho * 2 >= Math.min(width, height);
    }

    // ------------------------------------------------------------------ drawing

    /**
     * The values at which the major gridlines of this axis lie, from the minimum up in steps of
     * the major unit (one category on a category axis); null when the gridlines are hidden.
     */
    public double[] getGridLineList() {
        if (!gridVisible) {
            return null;
        }
        double step = isCategoryAxis() ? 1 : majorUnit;
        int count = (int) Math.round((max - min) / step);
        count = Math.max(0, Math.min(count, 1000));
        double[] values = new double[count + 1];
        for (int k = 0; k <= count; k++) {
            values[k] = min + k * step;
        }
        return values;
    }

    private int[] majorPixels() {
        int count = (int) Math.round((max - min) / (isCategoryAxis() ? 1 : majorUnit));
        count = Math.max(0, Math.min(count, 1000));
        int[] px = new int[count + 1];
        for (int k = 0; k <= count; k++) {
            px[k] = toPixel(min + k * (isCategoryAxis() ? 1 : majorUnit), true);
        }
        return px;
    }

    /** Draws the axis line and its tick marks. */
    public void draw(p g, boolean selected, int color, float zoomX, float zoomY) {
        if (!visible) {
            return;
        }
        g.setColor(selected ? new g(0, 120, 215) : new g(color == 0 ? 0x808080 : color));
        int line = linePosition();
        int out = majorTickMark == TICK_OUTSIDE || majorTickMark == TICK_CROSS ? tickLength : 0;
        int in = majorTickMark == TICK_INSIDE || majorTickMark == TICK_CROSS ? tickLength : 0;
        boolean farSide = isRightSide() || isBottomSide();
        int sign = farSide ? 1 : -1;
        if (isVertical()) {
            g.drawLine(line, top, line, top + height);
            for (int y : majorPixels()) {
                g.drawLine(line - sign * in, y, line + sign * out, y);
            }
        } else {
            g.drawLine(left, line, left + width, line);
            for (int x : majorPixels()) {
                g.drawLine(x, line - sign * in, x, line + sign * out);
            }
        }
    }

    /** Draws the labels that layoutAnnotations placed. */
    public void drawAnnotationsAndTitle(p g, boolean draw, int sheet, float zoomX, float zoomY) {
        if (!visible || !draw) {
            return;
        }
        g.setColor(new g(64, 64, 64));
        for (DataLabel l : valueLabels) {
            if (l.visible && l.getText() != null) {
                String text = l.getText().endsWith("\n") ? l.getText().substring(0, l.getText().length() - 1) : l.getText();
                g.drawString(text, l.getX(), l.getY() + l.getHeight());
            }
        }
        annoDrawn = true;
    }

    /** Draws the major gridlines across the plot area that the crossing axis spans. */
    public void drawGrid(p g, boolean draw3D, int index, float zoomX, float zoomY) {
        if (!gridVisible || otherAxis == null) {
            return;
        }
        g.setColor(new g(217, 217, 217));
        for (int px : majorPixels()) {
            drawGridLine(g, px);
        }
    }

    /** Draws the minor gridlines, five to a major unit. */
    public void drawMinorGridLine(p g, boolean selected, double from, double to, boolean draw3D, int index, float zoomX, float zoomY) {
        if (!minorGridVisible || otherAxis == null || minorUnit <= 0) {
            return;
        }
        g.setColor(new g(238, 238, 238));
        for (double v = min; v <= max + 1e-9; v += minorUnit) {
            drawGridLine(g, toPixel(v, true));
        }
    }

    private void drawGridLine(p g, int px) {
        if (isVertical()) {
            g.drawLine(otherAxis.left, px, otherAxis.left + otherAxis.width, px);
        } else {
            // The crossing vertical axis spans the plot from its top down (toPixel), as the
            // horizontal one spans it from its left.
            g.drawLine(px, otherAxis.top, px, otherAxis.top + otherAxis.height);
        }
    }

    // ------------------------------------------------------------------ hit tests

    public boolean containsGridLine(int index, ac p) {
        if (!gridVisible || otherAxis == null) {
            return false;
        }
        for (int px : majorPixels()) {
            if (isVertical() ? Math.abs(p.y - px) <= 2 : Math.abs(p.x - px) <= 2) {
                return true;
            }
        }
        return false;
    }

    public boolean containsMinorGridLine(int index, ac p, float zoomX, float zoomY) {
        if (!minorGridVisible || minorUnit <= 0) {
            return false;
        }
        for (double v = min; v <= max + 1e-9; v += minorUnit) {
            int px = toPixel(v, true);
            if (isVertical() ? Math.abs(p.y - px) <= 2 : Math.abs(p.x - px) <= 2) {
                return true;
            }
        }
        return false;
    }

    public boolean containsLabels(ac p) {
        for (DataLabel l : valueLabels) {
            if (l.visible && p.x >= l.getX() && p.x <= l.getX() + l.getWidth() && p.y >= l.getY() && p.y <= l.getY() + l.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /** The pixel column of a vertical axis line, or the left end of a horizontal one. */
    public int getXLocation() {
        return isVertical() ? linePosition() : left;
    }

    /**
     * Draws the separators of multi-level category labels: a tick at the start of every group,
     * one label height longer for each outer level.
     */
    protected void drawMultiTicks(p g, boolean primary, int direction, float zoomX, float zoomY) {
        if (multiFlag.length == 0) {
            return;
        }
        int line = linePosition();
        int sign = direction < 0 ? -1 : 1;
        for (int h = 0; h < multiFlag.length; h++) {
            int reach = tickLength + (multiFlag.length - h) * Math.max(1, extents_minor);
            for (int i = 0; i <= multiFlag[h].length; i++) {
                if (i < multiFlag[h].length && multiFlag[h][i] == 1) {
                    continue;
                }
                int at = toPixel(i, true);
                if (isVertical()) {
                    g.drawLine(line, at, line + sign * reach, at);
                } else {
                    g.drawLine(at, line, at, line + sign * reach);
                }
            }
        }
    }

    /** True when the point lies on the axis band. */
    public boolean contains(int index, ac p, float zoomX, float zoomY) {
        return p.x >= left && p.x <= left + width && p.y >= top && p.y <= top + height;
    }

    /** Whether the axis maximum is automatic (taken from the data), not fixed by the user. */
    public boolean isDefaultMaxValue() {
        return AttrHelper.testBit(scaleFlags(), 1);
    }

    /** Whether the axis minimum is automatic (taken from the data), not fixed by the user. */
    public boolean isDefaultMinValue() {
        return AttrHelper.testBit(scaleFlags(), 0);
    }

    /** The data value at a pixel along the axis (see toValue). */
    public double toData(int pixel) {
        return toValue(pixel);
    }
}
