/*
 * Turns each selected series' Y values into pie sector records and whole-number percentages, and
 * derives sector geometry for drawing. rebuildSlices walks seriesIndexes from last to first and
 * calls computeSlices for each one. computeSlices writes sliceCounts[si], so rebuildSlices must
 * allocate sliceCounts before the first call. buildSliceArc and drawSliceEdges work from a
 * sector's fontSize and lineWidth fields, two radii and angles in degrees. release empties slices
 * through clearSlices and then runs the superclass release.
 */
package emo.chart.pie;

import emo.chart.attr.ChartDataUtil;
import emo.chart.attr.ChartEditUtil;

import java.util.ArrayList;

public abstract class PieChartBase2 extends DataLabelBase {
    /**
     * One PieSliceGroup per selected series, added in reverse order: index 0 holds the group for
     * the last entry of seriesIndexes. clearSlices sets this field to null.
     */
    protected ArrayList slices = new ArrayList();
    /**
     * sliceCounts[si][j] is the whole-number percentage of sector j in series position si.
     */
    protected int[][] sliceCounts;

    /**
     * Each Y value becomes a PieSector whose sum is the value's magnitude. A value that is NaN,
     * infinite or nullValue counts as 0, and so does one whose revisedY entry equals nullValue.
     */
    protected void computeSlices(int si, int pointCount, PieSliceGroup pieData) {
        double[] revisedY = ChartDataUtil.createValues(pointCount);
        double[] origY = chart.getYValues(seriesIndexes[si]);
        int len = origY.length;
        pieData.sectors = new PieSector[len];
        sliceCounts[si] = new int[len];
        double total = 0;
        double totalAbs = 0;
        double maxValue = 0;
        for (int j = 0; j < len; j++) {
            pieData.sectors[j] = new PieSector();
            double revisedValue = revisedY[j];
            double origValue = origY[j];
            pieData.sectors[j].index = j;
            if (Double.isNaN(origValue) || Double.isInfinite(origValue) || origValue == nullValue
                    || revisedValue == nullValue) {
                origValue = 0;
            } else {
                if (origValue < 0) {
                    origValue = -origValue;
                    total += origValue;
                } else {
                    total += origValue;
                }
            }
            pieData.sectors[j].sum = origValue;
            double absValue = Math.abs(origValue);
            if (absValue > maxValue) {
                maxValue = absValue;
            }
            totalAbs += absValue;
        }
        // visible is true only when the total is zero, and every start is then set to 0, so the
        // loop below never divides by zero.
        pieData.visible = total == 0;
        pieData.sweep = total;
        double[] dd = new double[len];
        int sum = 0; // 百分比和 必须为 100
        for (int j = 0; j < len; j++) {
            if (pieData.sectors[j].sum < 0) {
                pieData.sectors[j].start = 0;
            } else {
                if (pieData.visible) {
                    pieData.sectors[j].start = 0;
                } else {
                    // start is the sector's share of the total; for example, values 1 and 3 give
                    // 0.25 and 0.75.
                    pieData.sectors[j].start = pieData.sectors[j].sum / total;
                }
                pieData.sectors[j].end = pieData.sectors[j].start;
            }
            // Each percentage is floored and its fractional part is kept in dd. For values 1, 1, 1
            // each sector gets 33 with 0.33 left over, so the row sums to 99. When totalAbs is 0,
            // the division yields NaN, the int cast gives 0, sum stays 0 and no adjustment runs.
            sliceCounts[si][j] = (int) Math.floor(Math.abs(pieData.sectors[j].sum) / totalAbs * 100);
            dd[j] = Math.abs(pieData.sectors[j].sum) / totalAbs * 100 - sliceCounts[si][j];
            sum += sliceCounts[si][j];
        }

        // 剩余的百分比按小数部分从大到小依次补足
        if (sum > 0 && sum < 100) {
            // In the 1, 1, 1 example rest is 1, so the sectors end up as 34, 33, 33. The insertion
            // sort moves an entry only past a strictly smaller remainder, so equal remainders keep
            // their index order. rest is always below len, so c[j] stays in range.
            int rest = 100 - sum;
            int[] c = new int[len];
            for (int j = 0; j < len; j++)
                c[j] = j;
            for (int j = 1; j < len; j++)
                for (int k = j; k > 0 && dd[k] > dd[k - 1]; k--) {
                    double d = dd[k];
                    dd[k] = dd[k - 1];
                    dd[k - 1] = d;
                    int i1 = c[k];
                    c[k] = c[k - 1];
                    c[k - 1] = i1;
                }

            for (int j = 0; j < rest; j++)
                sliceCounts[si][c[j]] += 1;
        }
    }

    /**
     * The begin angle is negated before the sweep is added. With beginAngle 30 and sweepAngle 90,
     * the points lie at -30, 60 and 15 degrees, once at radius Px and once at radius Py, offset by
     * (fontSize, lineWidth). pathParts needs at least six slots. They are filled in this order:
     * end at Px, end at Py, middle at Py, start at Py, start at Px, middle at Px.
     */
    protected void buildSliceArc(PieSector subPie, double Px, double Py, double beginAngle, double sweepAngle) {
        double beginAngle1 = -beginAngle;
        double sweepAngle1 = beginAngle1 + sweepAngle;
        double sweepAngle2 = beginAngle1 + sweepAngle / 2;
        beginAngle1 = beginAngle1 * Math.PI / 180;
        float minPointX = (float) (subPie.fontSize + Px * Math.cos(beginAngle1));
        float minPointY = (float) (subPie.lineWidth + Px * Math.sin(beginAngle1));
        float maxPointX1 = (float) (subPie.fontSize + Py * Math.cos(beginAngle1));
        float maxPointY1 = (float) (subPie.lineWidth + Py * Math.sin(beginAngle1));
        beginAngle1 = sweepAngle1 * Math.PI / 180;
        float minPointX1 = (float) (subPie.fontSize + Px * Math.cos(beginAngle1));
        float minPointY1 = (float) (subPie.lineWidth + Px * Math.sin(beginAngle1));
        float maxPointX2 = (float) (subPie.fontSize + Py * Math.cos(beginAngle1));
        float maxPointY2 = (float) (subPie.lineWidth + Py * Math.sin(beginAngle1));
        beginAngle1 = sweepAngle2 * Math.PI / 180;
        float minPointX2 = (float) (subPie.fontSize + Px * Math.cos(beginAngle1));
        float minPointY2 = (float) (subPie.lineWidth + Px * Math.sin(beginAngle1));
        float maxPointX3 = (float) (subPie.fontSize + Py * Math.cos(beginAngle1));
        float maxPointY3 = (float) (subPie.lineWidth + Py * Math.sin(beginAngle1));
        if (subPie.visible) {
            subPie.pathParts[0] = new com.android.a.a.ae((int) minPointX1, (int) minPointY1, 6, 6);
        } else {
            subPie.pathParts[0] = new com.android.a.a.ae((int) minPointX1, (int) minPointY1, 6, 6);
        }
        subPie.pathParts[1] = new com.android.a.a.ae((int) maxPointX2, (int) maxPointY2, 6, 6);
        subPie.pathParts[2] = new com.android.a.a.ae((int) maxPointX3, (int) maxPointY3, 6, 6);
        subPie.pathParts[3] = new com.android.a.a.ae((int) maxPointX1, (int) maxPointY1, 6, 6);
        subPie.pathParts[4] = new com.android.a.a.ae((int) minPointX, (int) minPointY, 6, 6);
        subPie.pathParts[5] = new com.android.a.a.ae((int) minPointX2, (int) minPointY2, 6, 6);
    }

    @Override
    public void release() {
        clearSlices();
        super.release();
    }

    @Override
    public void drawLabels(com.android.a.a.p g, boolean fullImage, int mode, float baseness, float tobase) {
        // The smaller of baseness and tobase is passed in both positions.
        tobase = baseness < tobase ? baseness : tobase;
        super.drawLabels(g, fullImage, mode, tobase, tobase);
    }

    /**
     * fillBrush gets radius Px with the start angle and sweep. strokeBrush gets radius Py with the
     * end angle and the negated sweep, so both cover the same span from opposite ends.
     */
    protected void drawSliceEdges(PieSector subPie, double Px, double Py, double beginAngle, double sweepAngle) {
        subPie.fillBrush.a(subPie.fontSize, subPie.lineWidth, Px, beginAngle, sweepAngle, 2);
        subPie.strokeBrush.a(subPie.fontSize, subPie.lineWidth, Py, beginAngle + sweepAngle, -sweepAngle,
                2);
    }

    /**
     * The method does nothing without selected series. If getMaxPointNum returns 0 it returns at
     * once, leaving slices empty and the sliceCounts rows unset.
     */
    public void rebuildSlices() {
        if (seriesIndexes != null && seriesIndexes.length > 0) {
            int si = seriesIndexes.length;
            int i = 0;
            slices = new ArrayList();
            if (seriesCount == 0)
                super.initSeries();
            sliceCounts = new int[si][];
            for (int j = si - 1; j >= 0; j--) {
                int pointCount = chart.getMaxPointNum();
                if (pointCount == 0)
                    return;
                PieSliceGroup pieData = new PieSliceGroup();
                computeSlices(j, pointCount, pieData);
                slices.add(i, pieData);
                i++;
            }
        }
    }

    /**
     * Each group is released before the list is dropped. slices is then null, so it must be
     * rebuilt before anything reads it again.
     */
    protected void clearSlices() {
        int count;
        if (slices != null) {
            count = slices.size();
            for (int i = 0; i < count; i++)
                ((PieSliceGroup) slices.get(i)).release();
            slices.clear();
            slices = null;
        }
    }

    @Override
    protected boolean isSingleSeries() {
        return ChartEditUtil.checkChartFlag(chart.isheet, chart.chartIndex, isHorizontal(), chartType);
    }
}
