/*
 * Builds per-series pie data and text labels. buildSeries walks every entry of seriesIndexes and
 * calls computePercentages, which turns each series' Y values into sector fractions held in
 * seriesList and whole-number percentages held in percentages. getCategoryText reads chart-,
 * series- and point-level attributes and assembles each point's label from those results.
 * layoutSector and drawSectorOutline place handle points and arcs for a ring sector whose angles
 * are given in degrees. buildSeries must run before labels are built, because getCategoryText
 * indexes both percentages and seriesList; release empties seriesList and sets it to null.
 */
package emo.chart.pie;

import com.android.a.a.p;
import com.android.a.a.ae;
import emo.chart.attr.ChartDataUtil;
import emo.chart.attr.ChartEditUtil;
import emo.commonkit.AttrHelper;
import emo.style.TextStyle;

import java.util.ArrayList;

public abstract class PieChartBase extends DataLabelBase {
    /**
     * One Track per series, stored in reverse of seriesIndexes order by buildSeries. clearSeries
     * sets this to null, so it must be rebuilt before any label reads it.
     */
    protected ArrayList seriesList = new ArrayList();
    /**
     * Whole-number percent of each point within its series, indexed as [position in
     * seriesIndexes][point]. computePercentages makes a row total exactly 100 whenever its floored
     * values sum to between 1 and 99.
     */
    protected int[][] percentages;

    /**
     * Builds the label text for point index of the series at position i in seriesIndexes, or
     * returns null. Each attribute is looked up at point level first, then series, then chart. The
     * chosen format, frame style and flag bits then decide what measureLabel puts into the label.
     */
    @Override
    protected String getCategoryText(int i, int index, boolean withBreaks) {
        int seriesIndex = this.seriesIndexes[i];
        // Point-level attributes are keyed by the series in the high 16 bits plus the point index,
        // e.g. series 2, point 5 gives 131077.
        int cellIndex = index + (this.seriesIndexes[i] << 16);
        int chartFlags = AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, 31);
        int seriesFlags = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, seriesIndex, 31);
        int genericAttr31 = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, cellIndex, 31);
        // -1 means no point-level value, so the series value is used, falling back to the chart
        // value when that is -1 too.
        if (genericAttr31 == -1) {
            genericAttr31 = seriesFlags == -1 ? chartFlags : seriesFlags;
        }
        String chartFormat = chartFlags == -1 ? null : AttrHelper.getTextAttrF(this.chart.isheet, 268435491, chartFlags, 125);
        String[] valueLabels = this.chart.getFormatYValues(seriesIndex);
        double[] values = this.chart.getYValues(seriesIndex);
        String seriesName = this.chart.getNameValue(seriesIndex, 0, false, true);
        String rawFormat = seriesFlags == -1 ? null : AttrHelper.getTextAttrF(this.chart.isheet, 268435491, seriesFlags, 125);
        // The series format wins over the chart format, and either may be null.
        String format = rawFormat == null ? chartFormat : rawFormat;
        boolean horizontal = isHorizontal();
        boolean isCategoryString = horizontal ? this.chart.isCategoryString() : this.chart.isCategoryString2();
        String[] cats = horizontal ? (this.chart.getCategoryLabels() == null ? null : this.chart.getCategoryLabels()[0]) : (this.chart.getCategoryLabels2() == null ? null : this.chart.getCategoryLabels2()[0]);
        String[] formatCats = horizontal ? (this.chart.getFormatCategoryLabels() != null ? this.chart.getFormatCategoryLabels()[0] : null) : (this.chart.getFormatCategoryLabels2() != null ? this.chart.getFormatCategoryLabels2()[0] : null);
        int chartExtra = AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, 31, -134);
        int seriesExtra = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, seriesIndex, 25);
        boolean frameHidden = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, seriesIndex, -175) == 1;
        int labelPos = AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 655360, seriesIndex, 31, -134);
        int frameStyle = 0;
        String frameText = null;
        // Frame style and text come from the series cell's TextStyle when the frame is flagged
        // hidden or the series has no value under key 25. Otherwise they are read through that
        // series value.
        if (frameHidden || seriesExtra == -1) {
            TextStyle style = ChartDataUtil.getCell(this.chart.isheet, this.chart.chartIndex, true, horizontal, seriesIndex, true);
            if (style != null) {
                frameStyle = style.frameType;
                frameText = style.frameText;
            }
        } else {
            frameStyle = AttrHelper.getAttr(this.chart.isheet, 268435485, seriesExtra, -260);
            frameText = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, seriesExtra, 124);
        }
        int labelPosCell = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, cellIndex, 25);
        if (labelPosCell == -1) {
            labelPosCell = seriesExtra;
        }
        // A point-level setting that differs from the series one replaces the frame style and text
        // just read.
        if (labelPosCell != seriesExtra) {
            frameStyle = AttrHelper.getAttr(this.chart.isheet, 268435485, labelPosCell, -260);
            frameText = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, labelPosCell, 124);
        }
        // When the point resolves to the same flags as the series, the series label flags are
        // reused; otherwise they are read at point level.
        int cellKeySeriesIndex = genericAttr31 == seriesFlags ? labelPos : AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 327680, cellIndex, 31, -134);
        boolean shown = isShownAt(cellIndex, frameHidden);
        int finalFlags = mergeFlags(chartExtra, labelPos, cellKeySeriesIndex);
        // Bit 3 lies inside 0x3F, so this holds whenever bit 3 of the merged flags is set, e.g. 8.
        // It forces the label to show and to use formatted category text. With no point-level
        // frame setting, it also substitutes style 6 with text "0%".
        if ((finalFlags & 0x3F) != 0 && ((finalFlags >> 3) & 0x01) == 1) {
            if (labelPosCell == -1) {
                frameText = "0%";
                frameStyle = 6;
            }
            shown = true;
            isCategoryString = true;
        }
        String catText = "";
        // Formatted category text is taken as is, while raw category text goes through
        // formatString; an index past either array leaves the text empty.
        if (isCategoryString || shown) {
            if (formatCats != null && index < formatCats.length) {
                catText = formatCats[index];
            }
        } else if (cats != null && index < cats.length) {
            catText = formatString(cats[index], frameStyle, frameText);
        }
        // Converts the stored integer percent back to a fraction, e.g. 34 gives 0.34.
        double percent = this.percentages[i][index] / 100.0;
        // Style 6 with any other frame text uses the exact fraction stored as the sector's end
        // instead of the rounded percent. seriesList was filled in reverse, hence the index
        // counted from the end.
        if (frameStyle == 6 && !frameText.equals("0%")) {
            Track series = (Track) this.seriesList.get((this.labelRects.length - i) - 1);
            // A series without sectors yields no label at all.
            if (series.countCells() == 0) {
                return null;
            }
            percent = series.cells[index].end;
        }
        double value = values[index];
        // A NaN or infinite value is passed to measureLabel as 0.
        StringBuffer buffer = measureLabel(cellIndex, genericAttr31, seriesName, valueLabels == null ? null : valueLabels[index], catText, format, !Double.isNaN(value) && !Double.isInfinite(value) ? value : 0.0d, percent, null, false, frameStyle, frameText, finalFlags, shown, isCategoryString, withBreaks);
        return buffer == null ? null : buffer.toString();
    }

    /**
     * Fills series.cells with one PieSector per Y value of the series at position i, and fills row
     * i of percentages. Missing, NaN and infinite values count as 0, and negative values count by
     * their magnitude. Percentages are floored, then the shortfall from 100 goes one point each to
     * the entries with the largest fractional parts. For example, 1,1,1 gives 33.33 each and
     * floors to 33,33,33; the missing point goes to index 0 because ties keep their order, giving
     * 34,33,33.
     */
    protected void computePercentages(int i, int n, Track series) {
        double[] categoryValues = ChartDataUtil.createValues(n);
        double[] values = this.chart.getYValues(this.seriesIndexes[i]);
        int mapSize = values.length;
        series.cells = new PieSector[mapSize];
        this.percentages[i] = new int[mapSize];
        double total = 0.0d;
        double absTotal = 0.0d;
        double maxAbs = 0.0d;
        for (int j = 0; j < mapSize; j++) {
            series.cells[j] = new PieSector();
            double categoryValue = categoryValues[j];
            double value = values[j];
            series.cells[j].index = j;

            // 进行数据判空
            if (Double.isNaN(value) || Double.isInfinite(value) || value == nullValue || categoryValue == nullValue) {
                value = 0;
            } else if (value < 0) {
                value = -value;
                total += value;
            } else {
                total += value;
            }

            series.cells[j].sum = value;

            double absValue = Math.abs(value);
            if (absValue > maxAbs) {
                maxAbs = absValue;
            }
            absTotal += absValue;
        }
        // A zero total sets visible and gives every sector a start of 0, so the division below
        // never runs with a zero total.
        series.visible = total == 0.0;
        series.scale = total;
        // 按照小数部分由大到小排序，使之后分配余数的计算更加方便一些
        double[] listDouble = new double[mapSize];
        int[] array = new int[mapSize];
        int sum = 0;
        for (int j = 0; j < mapSize; j++) {
            double value = series.cells[j].sum;
            int slot = j;
            if (value >= 0) {
                if (series.visible) {
                    series.cells[slot].start = 0;
                } else {
                    // A sector's start and end both hold its fraction of the total, e.g. 2 of 8
                    // gives 0.25. getCategoryText reads end for style 6 labels.
                    series.cells[slot].start = series.cells[slot].sum / total;
                }
                series.cells[j].end = series.cells[j].start;
            } else {
                series.cells[slot].start = 0;
            }
            // When absTotal is 0 the quotient is NaN and the int cast gives 0, so sum stays 0 and
            // no remainder is handed out.
            this.percentages[i][j] = (int) Math.floor(Math.abs(series.cells[j].sum) / absTotal * 100);
            listDouble[j] = Math.abs(series.cells[j].sum) / absTotal * 100 -
                    this.percentages[i][j];
            sum += this.percentages[i][j];
        }
        if (sum > 0 && sum < 100) {
            int less = 100 - sum;
            for (int j = 0; j < mapSize; j++) {
                array[j] = j;
            }
            // 按照小数部分由大到小插入排序
            for (int p = 1; p < mapSize; p++) {
                // Insertion sort, descending by fractional part, that moves the point indices in
                // array along with the fractions. The strict comparison keeps equal fractions in
                // index order.
                for (int j = p; j > 0 && listDouble[j] > listDouble[j - 1]; j--) {
                    double dt = listDouble[j];
                    listDouble[j] = listDouble[j - 1];
                    listDouble[j - 1] = dt;
                    int it = array[j];
                    array[j] = array[j - 1];
                    array[j - 1] = it;
                }
            }
            // The first less indices in sorted order each gain one point, bringing the row total
            // to 100.
            for (int j = 0; j < less; j++) {
                this.percentages[i][array[j]]++;
            }
        }
    }

    /**
     * Sets six 6x6 handle points for a ring sector centred at (pos.fontSize, pos.lineWidth).
     * Angles are in degrees, with the start at -offset and a sweep of percent. Handles 0 to 5 are
     * the inner end, outer end, outer middle, outer start, inner start and inner middle. For
     * example, offset 90 and percent 90 give a start of -π/2, an end of 0 and a middle of -π/4.
     */
    protected void layoutSector(PieSector pos, double inRadius, double outRadius, double offset, double percent) {
        double start = -offset * 3.141592653589793d / 180.0d;
        float x1 = (float) (pos.fontSize + (inRadius * Math.cos(start)));
        float y1 = (float) (pos.lineWidth + (inRadius * Math.sin(start)));
        float x2 = (float) (pos.fontSize + (outRadius * Math.cos(start)));
        float y2 = (float) (pos.lineWidth + (outRadius * Math.sin(start)));
        double end = ((-offset) + percent) * 3.141592653589793d / 180.0d;
        float x3 = (float) (pos.fontSize + (inRadius * Math.cos(end)));
        float y3 = (float) (pos.lineWidth + (inRadius * Math.sin(end)));
        float x4 = (float) (pos.fontSize + (outRadius * Math.cos(end)));
        float y4 = (float) (pos.lineWidth + (outRadius * Math.sin(end)));
        double trace = ((-offset) + (percent / 2.0d)) * 3.141592653589793d / 180.0d;
        float x5 = (float) (pos.fontSize + (inRadius * Math.cos(trace)));
        float y5 = (float) (pos.lineWidth + (inRadius * Math.sin(trace)));
        float x6 = (float) (pos.fontSize + (outRadius * Math.cos(trace)));
        float y6 = (float) (pos.lineWidth + (outRadius * Math.sin(trace)));
        if (pos.visible) {
            pos.pathParts[0] = new com.android.a.a.ae((int) x3, (int) y3, 6, 6);
        } else {
            pos.pathParts[0] = new com.android.a.a.ae((int) x3, (int) y3, 6, 6);
        }
        pos.pathParts[1] = new com.android.a.a.ae((int) x4, (int) y4, 6, 6);
        pos.pathParts[2] = new com.android.a.a.ae((int) x6, (int) y6, 6, 6);
        pos.pathParts[3] = new com.android.a.a.ae((int) x2, (int) y2, 6, 6);
        pos.pathParts[4] = new com.android.a.a.ae((int) x1, (int) y1, 6, 6);
        pos.pathParts[5] = new com.android.a.a.ae((int) x5, (int) y5, 6, 6);
    }

    /**
     * Label strings are always built with line breaks allowed.
     */
    @Override
    protected String getLabelString(int i, int n) {
        return getCategoryText(i, n, true);
    }

    /**
     * Series data is cleared before the superclass releases its own state.
     */
    @Override
    public void release() {
        clearSeries();
        super.release();
    }

    /**
     * Clamps x2 to the smaller of x2 and labelY and passes that one value as both coordinates,
     * e.g. x2 30 with labelY 20 gives 20 and 20.
     */
    @Override
    public void drawLabels(com.android.a.a.p g, boolean isLeft, int layoutId, float x2, float labelY) {
        if (!(x2 < labelY)) {
            x2 = labelY;
        }
        super.drawLabels(g, isLeft, layoutId, x2, x2);
    }

    /**
     * Sets the inner arc on fillBrush, starting at offset and sweeping percent. Sets the outer arc
     * on strokeBrush, starting at offset plus percent and sweeping back by percent, so the two
     * arcs run in opposite directions around the same centre.
     */
    protected void drawSectorOutline(PieSector pos, double inRadius, double outRadius, double offset, double percent) {
        pos.fillBrush.setArcByCenter(pos.fontSize, pos.lineWidth, inRadius, offset, percent, 2);
        pos.strokeBrush.setArcByCenter(pos.fontSize, pos.lineWidth, outRadius, offset + percent, -percent, 2);
    }

    /**
     * Rebuilds seriesList and percentages for every entry of seriesIndexes, calling initSeries
     * first when seriesCount is 0. Series are visited from last to first and appended, so
     * seriesList holds them in reverse. A max point count of 0 stops on the first pass, leaving
     * seriesList empty and the percentages rows null. Null or empty seriesIndexes leaves the old
     * data untouched.
     */
    public void buildSeries() {
        if (this.seriesIndexes != null && this.seriesIndexes.length > 0) {
            int seriesLen = this.seriesIndexes.length;
            this.seriesList = new ArrayList();
            if (this.seriesCount == 0) {
                super.initSeries();
            }
            this.percentages = new int[seriesLen][];
            int pos = 0;
            for (int i = seriesLen - 1; i >= 0; i--) {
                int n = this.chart.getMaxPointNum();
                if (n == 0) {
                    return;
                }
                Track series = new Track();
                computePercentages(i, n, series);
                this.seriesList.add(pos, series);
                pos++;
            }
        }
    }

    /**
     * Clears each Track, then drops the list; a second call does nothing because of the null
     * check.
     */
    protected void clearSeries() {
        if (this.seriesList != null) {
            int size = this.seriesList.size();
            for (int i = 0; i < size; i++) {
                ((Track) this.seriesList.get(i)).clear();
            }
            this.seriesList.clear();
            this.seriesList = null;
        }
    }

    /**
     * The single-series decision is delegated entirely to ChartEditUtil.checkChartFlag for this
     * chart type and orientation.
     */
    @Override
    protected boolean isSingleSeries() {
        return ChartEditUtil.checkChartFlag(this.chart.isheet, this.chart.chartIndex, isHorizontal(), this.chartType);
    }
}
