/*
 * Builds slice data and labels from one series, the first entry of seriesIndexes. buildSeries
 * records that series in seriesIndex2, and computeSeries fills seriesData's segments and markers
 * along with percentages and total. getCategoryText reads chart-, series- and point-level
 * attributes and assembles each slice's label from those results. drawSector, layoutBoxHandles and
 * drawSectorBorder compute handle points, bounds and arcs for shapes, while hasVisibleSlices
 * checks point and series attributes under key 16577. buildSeries must run before labels are
 * built; release clears seriesData and sets it to null.
 */
package emo.chart.pie;

import com.android.a.a.p;
import com.android.a.a.ae;
import emo.chart.attr.ChartDataUtil;
import emo.chart.attr.ChartEditUtil;
import emo.commonkit.AttrHelper;
import emo.style.TextStyle;

public abstract class RingChartBase extends DataLabelBase {
    protected int defaultIndex;
    /**
     * Whole-number percent of each slice; computeSeries adjusts it to total 100 unless every
     * percent rounds to 0.
     */
    protected int[] percentages;
    /**
     * Segments and markers for the chosen series; null after clearSeries.
     */
    protected Series seriesData;
    protected int sliceCount;
    /**
     * Sum of the slice magnitudes, reset at the start of each computeSeries call.
     */
    protected double total;
    protected int seriesCount2;
    /**
     * Stays -1 until buildSeries picks the first series; every attribute lookup in getCategoryText
     * and hasVisibleSlices is keyed on it.
     */
    protected int seriesIndex2 = -1;
    protected int flags;

    /**
     * Sets six 6x6 handle points for a slice on an ellipse centred at (pos.x, pos.y) with radii
     * width and height. Angles are in degrees, with the start at -offset and a sweep of percent.
     * Handles 0 to 5 are the arc end, halfway from centre to end, the centre, halfway from centre
     * to start, the arc start and the arc middle. bounds becomes the line from the centre to the
     * arc middle. For example, centre (100, 100), width and height 50, offset 0 and percent 90
     * give a start of (150, 100) and an end of (100, 150).
     */
    protected static void drawSector(SliceLayout pos, int width, int height, double offset, double percent) {
        double start = (-offset) * 3.141592653589793d / 180.0d;
        float x1 = (float) (pos.x + (width * Math.cos(start)));
        float y1 = (float) (pos.y + (height * Math.sin(start)));
        double end = ((-offset) + percent) * 3.141592653589793d / 180.0d;
        float x2 = (float) (pos.x + (width * Math.cos(end)));
        float y2 = (float) (pos.y + (height * Math.sin(end)));
        double trace = ((-offset) + (percent / 2.0d)) * 3.141592653589793d / 180.0d;
        float x3 = (float) (pos.x + (width * Math.cos(trace)));
        float y3 = (float) (pos.y + (height * Math.sin(trace)));
        if (pos.visible) {
            pos.paths[0] = new com.android.a.a.ae((int) x2, (int) y2, 6, 6);
        } else {
            pos.paths[0] = new com.android.a.a.ae((int) x2, (int) y2, 6, 6);
        }
        pos.paths[1] = new com.android.a.a.ae((int) ((x2 + pos.x) / 2.0f), (int) ((y2 + pos.y) / 2.0f), 6, 6);
        pos.paths[2] = new com.android.a.a.ae((int) pos.x, (int) pos.y, 6, 6);
        pos.paths[3] = new com.android.a.a.ae((int) ((pos.x + x1) / 2.0f), (int) ((pos.y + y1) / 2.0f), 6, 6);
        pos.paths[4] = new com.android.a.a.ae((int) x1, (int) y1, 6, 6);
        pos.paths[5] = new com.android.a.a.ae((int) x3, (int) y3, 6, 6);
        pos.bounds.setLine(pos.x, pos.y, x3, y3);
    }

    /**
     * Places eight 6x6 handles, with each coordinate truncated to int, at (x, y), (x+w/2, y),
     * (x+w, y), (x, y+h/2), (x, y+h), (x+w/2, y+h), (x+w, y+h) and (x+w, y+h/2). bounds4 sits at
     * the centre, and shape becomes the horizontal line through the middle. Halves use integer
     * division, so width 101 puts the middle at x + 50.
     */
    protected static void layoutBoxHandles(Node2 obj) {
        int x = (int) obj.left;
        int y = (int) obj.top;
        int w = (int) obj.width;
        int h = (int) obj.height;
        obj.handles = new com.android.a.a.ae[8];
        obj.handles[0] = new com.android.a.a.ae(x, y, 6, 6);
        obj.handles[1] = new com.android.a.a.ae((w / 2) + x, y, 6, 6);
        obj.handles[2] = new com.android.a.a.ae(w + x, y, 6, 6);
        obj.handles[3] = new com.android.a.a.ae(x, (h / 2) + y, 6, 6);
        obj.handles[4] = new com.android.a.a.ae(x, y + h, 6, 6);
        obj.handles[5] = new com.android.a.a.ae((w / 2) + x, y + h, 6, 6);
        obj.handles[6] = new com.android.a.a.ae(w + x, y + h, 6, 6);
        obj.handles[7] = new com.android.a.a.ae(w + x, (h / 2) + y, 6, 6);
        obj.bounds4 = new com.android.a.a.ae((w / 2) + x, (h / 2) + y, 6, 6);
        obj.shape.setLine(x, (double) ((h / 2) + y), x + w, (double) ((h / 2) + y));
    }

    /**
     * Builds the label for point n of seriesIndex2. Lookups go to point level first, then series,
     * then chart. The resulting format, frame style and flag bits decide what measureLabel puts
     * into the label.
     */
    @Override
    protected String getCategoryText(int i, int n, boolean withBreaks) {
        String chartFormat;
        String rawFormat;
        int chartFlags = AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, 31);
        int seriesFlags = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndex2, 31);
        // The point key is the series in the high 16 bits plus the point, e.g. series 1, point 3
        // gives 65539.
        int genericAttr31 = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndex2 << 16) + n, 31);
        // With no point-level value, the series value is used, or the chart value when the series
        // value is -1 too.
        if (genericAttr31 == -1) {
            genericAttr31 = seriesFlags == -1 ? chartFlags : seriesFlags;
        }
        if (chartFlags == -1) {
            chartFormat = null;
        } else {
            chartFormat = AttrHelper.getTextAttrF(this.chart.isheet, 268435491, chartFlags, 125);
        }
        String[] valueLabels = this.chart.getFormatYValues(this.seriesIndex2);
        double[] values = this.chart.getYValues(this.seriesIndex2);
        String seriesName = this.chart.getNameValue(this.seriesIndex2, 0, false, true);
        if (seriesFlags == -1) {
            rawFormat = null;
        } else {
            rawFormat = AttrHelper.getTextAttrF(this.chart.isheet, 268435491, seriesFlags, 125);
        }
        // The series format takes precedence, and a null result falls back to the chart format.
        String format = rawFormat == null ? chartFormat : rawFormat;
        int seriesExtra = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndex2, 25);
        boolean frameHidden = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndex2, -175) == 1;
        boolean horizontal = isHorizontal();
        boolean isCategoryString = horizontal ? this.chart.isCategoryString() : this.chart.isCategoryString2();
        String[] cats = horizontal ? (this.chart.getCategoryLabels() == null ? null : this.chart.getCategoryLabels()[0]) : (this.chart.getCategoryLabels2() == null ? null : this.chart.getCategoryLabels2()[0]);
        String[] formatCats = horizontal ? (this.chart.getFormatCategoryLabels() != null ? this.chart.getFormatCategoryLabels()[0] : null) : this.chart.getFormatCategoryLabels2() != null ? this.chart.getFormatCategoryLabels2()[0] : null;
        int frameStyle = 0;
        String frameText = null;
        // Frame style and text come from the series cell's TextStyle when the frame is flagged
        // hidden or no series value exists under key 25.
        if (frameHidden || seriesExtra == -1) {
            TextStyle style = ChartDataUtil.getCell(this.chart.isheet, this.chart.chartIndex, true, horizontal, this.seriesIndex2, true);
            if (style != null) {
                frameStyle = style.frameType;
                frameText = style.frameText;
            }
        } else {
            frameStyle = AttrHelper.getAttr(this.chart.isheet, 268435485, seriesExtra, -260);
            frameText = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, seriesExtra, 124);
        }
        int chartExtra = AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, 31, -134);
        int labelPos = AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndex2, 31, -134);
        // When bit 6 of the series flags is clear, the chart-level flags are OR-ed in, e.g. series
        // 0x08 with chart 0x01 gives 0x09. With bit 6 set, the series flags stand alone.
        if (((labelPos >> 6) & 0x01) == 0) {
            labelPos |= chartExtra;
        }
        // Bit 3 set makes isShownAt be asked as if the frame were not hidden.
        if (((labelPos >> 3) & 0x01) == 1) {
            frameHidden = false;
        }
        int genericAttr25 = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndex2 << 16) + n, 25);
        if (genericAttr25 == -1) {
            genericAttr25 = seriesExtra;
        }
        // A point-level frame setting that differs from the series one replaces the frame style
        // and text.
        if (genericAttr25 != seriesExtra) {
            frameStyle = AttrHelper.getAttr(this.chart.isheet, 268435485, genericAttr25, -260);
            frameText = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, genericAttr25, 124);
        }
        int cellKeySeriesIndex = genericAttr31 == seriesFlags ? labelPos : AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndex2 << 16) + n, 31, -134);
        boolean shown = isShownAt((this.seriesIndex2 << 16) + n, frameHidden);
        int finalFlags = mergeFlags(chartExtra, labelPos, cellKeySeriesIndex);
        // Bit 3 inside 0x3F forces the label to show with formatted category text. It also
        // substitutes style 6 and "0%" when the point has no frame setting of its own.
        if ((finalFlags & 0x3F) != 0 && ((finalFlags >> 3) & 0x01) == 1) {
            if (genericAttr25 == -1) {
                frameText = "0%";
                frameStyle = 6;
            }
            shown = true;
            isCategoryString = true;
        }
        String catText = "";
        if (isCategoryString || shown) {
            if (formatCats != null && n < formatCats.length) {
                catText = formatCats[n];
            }
        } else if (cats != null && n < cats.length && cats[n] != null) {
            catText = formatString(cats[n], frameStyle, frameText);
        }
        // Integer percent as a fraction, e.g. 34 gives 0.34. Style 6 with other frame text uses
        // labelPercent instead, which computeSeries sets only for positive slices.
        double calcPercent = this.percentages[n] / 100.0d;
        if (frameStyle == 6 && !frameText.equals("0%")) {
            calcPercent = this.seriesData.segments[n].labelPercent;
        }
        double value = values[n];
        // A NaN or infinite value is passed to measureLabel as 0.
        StringBuffer buffer = measureLabel((this.seriesIndex2 << 16) + n, genericAttr31, seriesName, valueLabels == null ? null : valueLabels[n], catText, format, !Double.isNaN(value) && !Double.isInfinite(value) ? value : 0.0d, calcPercent, null, false, frameStyle, frameText, finalFlags, shown, isCategoryString, withBreaks);
        return buffer == null ? null : buffer.toString();
    }

    /**
     * Reads the Y values of chart series i and fills one Segment per value plus two Marker2 per
     * value. Missing, NaN and infinite values count as 0, and negative values count by their
     * magnitude. total and baseValue receive the sum; smooth is true when the sum is 0, which
     * makes every fraction 0. Percentages are rounded, and the gap from 100 is added to the first
     * largest slice. For example, 1,1,1 rounds to 33 each and index 0 becomes 34, while 2,2,1
     * gives 40,40,20 with no adjustment.
     */
    protected void computeSeries(int i, int n, Series series) {
        this.total = 0.0d;
        double[] categoryValues = ChartDataUtil.createValues(n);
        double[] values = this.chart.getYValues(i);
        int sliceCount = values.length;
        series.segments = new Segment[sliceCount];
        series.markers = new Marker2[sliceCount * 2];
        for (int j = 0; j < series.markers.length; j++) {
            series.markers[j] = new Marker2();
        }
        double absTotal = 0.0d;
        double maxAbs = 0.0d;
        int maxIndex = 0;
        for (int j = 0; j < sliceCount; j++) {
            series.segments[j] = new Segment();
            double categoryValue = categoryValues[j];
            double value = values[j];
            series.segments[j].index = j;

            // 进行数据判空
            if (Double.isNaN(value) || Double.isInfinite(value) || value == nullValue || categoryValue == nullValue) {
                value = 0;
            } else if (value < 0) {
                value = -value;
            }

            this.total += value;
            series.segments[j].value = value;

            double absValue = Math.abs(value);
            // The strict comparison keeps the first of several equal largest slices as maxIndex.
            if (absValue > maxAbs) {
                maxAbs = absValue;
                maxIndex = j;
            }
            absTotal += absValue;
        }
        series.smooth = this.total == 0.0d;
        series.baseValue = this.total;
        this.percentages = new int[sliceCount];
        int sum = 0;
        for (int j = 0; j < sliceCount; j++) {
            if (series.segments[j].value > 0) {
                if (series.smooth) {
                    series.segments[j].fraction = 0;
                } else {
                    series.segments[j].fraction = series.segments[j].value / this.total;
                }
                series.segments[j].labelPercent = series.segments[j].fraction;
            } else {
                series.segments[j].fraction = 0;
            }
            // When absTotal is 0 each quotient is NaN and Math.round gives 0, so sum stays 0 and
            // nothing is adjusted.
            this.percentages[j] = (int) Math.round((Math.abs(series.segments[j].value) / absTotal) * 100);
            sum += this.percentages[j];
        }
        // 将每个百分比进行四舍五入处理 (将与100的差值直接加在最大值的角标上)
        if (sum != 0 && sum != 100) {
            this.percentages[maxIndex] += 100 - sum;
        }
    }

    /**
     * Only when full is set, gives seg.graphics an arc on the ellipse with half-sizes innerW and
     * innerH centred at (centerX, centerY), starting at offset and sweeping percent. The box is
     * passed as its corner and full size, e.g. centre (100, 100) with innerW 40 gives x 60 and
     * width 80.
     */
    protected void drawSectorBorder(Segment seg, double innerW, double innerH, double outerW, double offset, double percent, boolean full) {
        if (full) {
            seg.graphics.setArc(seg.centerX - innerW, seg.centerY - innerH, innerW * 2.0d, innerH * 2.0d, offset, percent, 2);
        }
    }

    @Override
    protected String getLabelString(int i, int n) {
        return getCategoryText(i, n, true);
    }

    @Override
    public void release() {
        clearSeries();
        super.release();
    }

    /**
     * Passes the smaller of x2 and labelY as both coordinates, e.g. x2 30 with labelY 20 gives 20
     * and 20.
     */
    @Override
    public void drawLabels(com.android.a.a.p g, boolean isLeft, int layoutId, float x2, float labelY) {
        if (!(x2 < labelY)) {
            x2 = labelY;
        }
        super.drawLabels(g, isLeft, layoutId, x2, x2);
    }

    /**
     * Uses only the first entry of seriesIndexes. With a series and a nonzero max point count, a
     * new Series is computed. A point count of 0, or seriesIndex2 still -1, returns before the
     * chart type check and leaves seriesData as it was. With no series, an empty Series is created
     * instead.
     */
    public void buildSeries() {
        int n;
        int seriesCount2 = this.seriesIndexes.length;
        if (seriesCount2 > 0) {
            if (seriesCount2 > 0) {
                this.seriesIndex2 = this.seriesIndexes[0];
            }
            if (this.seriesIndex2 != -1 && (n = this.chart.getMaxPointNum()) != 0) {
                this.seriesData = new Series();
                computeSeries(this.seriesIndex2, n, this.seriesData);
            } else {
                return;
            }
        } else {
            this.seriesData = new Series();
        }

        // Reached both after computing a series and after creating the empty Series; chart type 3
        // with subtype 3 or 4 sets stackCount to 18.
        if (getChartType2() == 3 &&
            (getChartSubType2() == 3 || getChartSubType2() == 4)) {
            this.seriesData.stackCount = 18;
        }
    }

    /**
     * Returns false as soon as any point of seriesIndex2 has value 0 or 8 under key 16577.
     * Otherwise it returns true only when the series-level value is something other than 0, 8 or
     * -1. With no segments, only the series-level check applies.
     */
    protected boolean hasVisibleSlices() {
        boolean visible;
        int i = 0;

        visible = false;

        for (i = 0; i < this.seriesData.countSegments(); i++) {
            // Point keys are the series in the high 16 bits plus the point, as the label reads above.
            int visFlags = AttrHelper.getIntAttrG(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndex2 << 16) + i, 16577);
            if (visFlags == 0 || visFlags == 8) {
                return visible;
            }
        }

        int visFlags = AttrHelper.getIntAttrG(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndex2, 16577);
        if (visFlags != 0 && visFlags != 8 && visFlags != -1) {
            visible = true;
        }

        return visible;
    }

    /**
     * The single-series decision is delegated entirely to ChartEditUtil.checkChartFlag for this
     * chart type and orientation.
     */
    @Override
    protected boolean isSingleSeries() {
        return ChartEditUtil.checkChartFlag(this.chart.isheet, this.chart.chartIndex, isHorizontal(), this.chartType);
    }

    /**
     * Clears seriesData and drops it; a second call does nothing because of the null check.
     */
    protected void clearSeries() {
        if (this.seriesData != null) {
            this.seriesData.clear();
            this.seriesData = null;
        }
    }
}
