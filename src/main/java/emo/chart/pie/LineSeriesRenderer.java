/*
 * Draws the series of this chart group as connected segments with markers, adds high-low lines,
 * drop lines and up/down bars, and answers hit tests on all of them. initSeries resets styleFlags,
 * refreshes the base data, records which up/down bar kinds occur and sets clipMargin from the
 * largest marker; drawData later widens its clip by that margin. drawData works in three clipped
 * passes: first the segments of each series, either straight or as cubic curves from
 * buildSegmentPath; then the extras inside the exact plot rect; then the markers, so markers lie
 * over everything else. getHitIndex and hitTest repeat drawData's choice of curve neighbours to
 * rebuild each segment and test the pointer against it. isLinked recomputes the data and calls
 * buildMinPoints, which widens default axis limits when a curve bulges outside the plot area.
 * Every method reads point positions from series[k].path.b and path.c and the per-point getFlag
 * state, and skips or bridges points where getFlag is false.
 */
package emo.chart.pie;

import emo.chart.control.VAxis;

import com.android.a.a.d_2;

import emo.commonkit.AttrHelper;
import emo.fc.export.ColorUtil;
import emo.commonkit.AttrHelper;
import emo.commonkit.ConstantPool;
import emo.commonkit.MeasureUtil;
import emo.commonkit.CellTextUtil;
import emo.ebeans.ThemeColors;
import app.shape.edit.ShapeFlags;
import emo.simpletext.control.ContentTypeUtil;

public class LineSeriesRenderer extends PointChartBase {

    /**
     * highLowRegion and upDownRegion are only written in release, which sets them to null.
     */
    com.android.a.a.ae highLowRegion, upDownRegion;
    /**
     * Like the two fields above, these three are only set to null, in release, before the base
     * class releases its own state.
     */
    com.android.a.a.ac dropLineRegion, pointRegion, barRegion;

    /**
     * Largest marker size in pixels found by buildMaxPoints. drawData moves the clip's top and
     * left edges out by half of it and grows width and height by all of it, so markers centred on
     * the plot edges are not cut off. buildMaxPoints sets it back to 0 before it measures.
     */
    private int clipMargin;

    /**
     * 创建连接路径数据(序列点的边线连线)
     * position为1时anchorIndex即为起点，否则起点为startIndex，anchorIndex为起点之前的点
     */
    private com.android.a.a.ag buildSegmentPath(int seriesIndex, int pointIndex, int anchorIndex, int startIndex,
            int position, int nextIndex, float scalex, float scaley) {
        // Builds one cubic segment that ends at pointIndex. Each control point lies 0.13 of a
        // chord length away from its end point. The first one leans away from the start in the
        // direction anchor→end; the second leans back from the end in the direction start→next.
        // For inner segments, a segment's second control point and the following segment's first
        // control point therefore share one direction, so neighbouring curves meet without a kink.
        // Callers pass control1..control4 as (anchor, start, position, next). Coordinates stay in
        // unscaled path.b/path.c units until the final call.
        com.android.a.a.ad axis = series[seriesIndex].path;
        int startX;
        int startY;
        int endX;
        int endY;
        float ctrlX0;
        float ctrlY0;
        float ctrlX1;
        float ctrlY1;
        // First segment: the start is the anchor itself. Example with start (0,0), end (100,0),
        // next (200,0) and an angle whose cosine is 1: dist = 0.13 × 100 = 13, so ctrl0 is (13,0).
        // nextDist = 0.13 × 200 = 26, so ctrl1 is (100 − 26, 0) = (74,0).
        if (position == 1) {
            startX = axis.b[anchorIndex];
            startY = axis.c[anchorIndex];
            endX = axis.b[pointIndex];
            endY = axis.c[pointIndex];
            float fromX = startX;
            float fromY = startY;
            double angle = ShapeFlags.angleBetween(fromX, fromY, endX, endY);
            double dist = ShapeFlags.distance((double) startX, (double) startY, (double) endX, (double) endY) * 0.13;
            ctrlX0 = (float) (startX + Math.cos(angle) * dist);
            ctrlY0 = (float) (startY + dist * Math.sin(angle));
            int nextX = axis.b[nextIndex];
            int nextY = axis.c[nextIndex];
            double nextAngle = ShapeFlags.angleBetween(fromX, fromY, nextX, nextY);
            double nextDist = ShapeFlags.distance((double) startX, (double) startY, (double) nextX, (double) nextY) * 0.13;
            ctrlX1 = (float) (endX - Math.cos(nextAngle) * nextDist);
            ctrlY1 = (float) (endY - nextDist * Math.sin(nextAngle));
        } else if (position < series[seriesIndex].count - 1) {
            // Inner segment: the first control point takes its direction and length from the chord
            // anchor→end, but is placed relative to the start point. The second control point uses
            // the chord start→next, and the following segment's first control point uses that same
            // chord.
            int anchorX = axis.b[anchorIndex];
            int anchorY = axis.c[anchorIndex];
            endX = axis.b[pointIndex];
            endY = axis.c[pointIndex];
            startX = axis.b[startIndex];
            startY = axis.c[startIndex];
            double angle = ShapeFlags.angleBetween(anchorX, anchorY, endX, endY);
            double dist = ShapeFlags.distance((double) anchorX, (double) anchorY, (double) endX, (double) endY) * 0.13;
            ctrlX0 = (float) (Math.cos(angle) * dist + startX);
            ctrlY0 = (float) (dist * Math.sin(angle) + startY);
            int nextX = axis.b[nextIndex];
            int nextY = axis.c[nextIndex];
            double nextAngle = ShapeFlags.angleBetween(startX, startY, nextX, nextY);
            double nextDist = ShapeFlags.distance((double) startX, (double) startY, (double) nextX, (double) nextY) * 0.13;
            ctrlX1 = (float) (endX - Math.cos(nextAngle) * nextDist);
            ctrlY1 = (float) (endY - nextDist * Math.sin(nextAngle));
        } else {
            // Last segment: there is no next point, so nextIndex is never read. The second control
            // point is pulled back from the end by 0.13 of the chord start→end itself.
            int anchorX = axis.b[anchorIndex];
            int anchorY = axis.c[anchorIndex];
            endX = axis.b[pointIndex];
            endY = axis.c[pointIndex];
            startX = axis.b[startIndex];
            startY = axis.c[startIndex];
            double angle = ShapeFlags.angleBetween(anchorX, anchorY, endX, endY);
            double dist = ShapeFlags.distance((double) anchorX, (double) anchorY, (double) endX, (double) endY) * 0.13;
            ctrlX0 = (float) (Math.cos(angle) * dist + startX);
            ctrlY0 = (float) (dist * Math.sin(angle) + startY);
            int lastX = axis.b[pointIndex];
            int lastY = axis.c[pointIndex];
            double nextAngle = ShapeFlags.angleBetween(startX, startY, lastX, lastY);
            double nextDist = ShapeFlags.distance((double) startX, (double) startY, (double) lastX, (double) lastY) * 0.13;
            ctrlX1 = (float) (endX - Math.cos(nextAngle) * nextDist);
            ctrlY1 = (float) (endY - nextDist * Math.sin(nextAngle));
        }

        com.android.a.a.d.e.a line = ChartUtils.CURVE; // choice: the shared scratch cubic curve of ChartUtils (same type, set before each use)
        // The returned object is the shared ChartUtils.CURVE, so each caller has to finish with it
        // (drawCurve, hitStroke.a or getBounds) before buildSegmentPath is called again.
        line.a(startX * scalex, startY * scaley, ctrlX0 * scalex, ctrlY0 * scaley, ctrlX1 * scalex, ctrlY1 * scaley, endX * scalex, endY * scaley);
        return line;
    }

    /**
     * Tests the pointer against the up/down bar of each category that the first and last series
     * share. Each bar is rebuilt as drawUpDownBars places it: catWidth wide, centred on the first
     * series' b value, and spanning the two c values. With flag 1 a hit is reported through
     * chart.setUpDown: 2 when the last series' c is larger, 1 otherwise. Any other flag selects
     * item 27 or 26 instead. The method returns −axisType on the first hit and −1 otherwise.
     */
    private int hitTestUpDownBars(int flag, com.android.a.a.ac testMode, float scalex, float scaley) {
        // Cleared first, so a miss leaves no up/down state behind from an earlier test.
        chart.setUpDown(0);
        // A bar compares the first series with the last one, so a group with a single series has
        // no bars.
        if (series.length < 2) {
            return -1;
        }
        // Only these two series take part; any series between them is ignored.
        com.android.a.a.ad high = series[0].path, low = series[series.length - 1].path;
        // The loop runs to the larger count, but the check inside skips indices beyond the shorter
        // series. Example: counts 5 and 3 give five iterations, of which only indices 0 to 2 are
        // tested.
        int maxindices = (series[0].count > series[series.length - 1].count ? series[0] : series[series.length - 1]).count;
        // The width comes from the group's gap setting, the same value drawUpDownBars uses, so hit
        // areas line up with the drawn bars.
        int catWidth = getCategoryPixelWidth();
        for (int index = 0; index < maxindices; index++) {
            if (index < series[0].count && index < series[series.length - 1].count) {
                int x = high.b[index];
                int y = Math.abs(low.c[index] - high.c[index]);
                // The same ChartUtils.sharedRect object is reused for every category, so no object
                // is created per test.
                com.android.a.a.ae rect = ChartUtils.sharedRect;
                // The smaller c value is the top of the bar. catWidth / 2 is integer division, so
                // an odd width puts its extra pixel on the right. Example: catWidth 7 at x = 100
                // spans 97 to 104.
                if (low.c[index] > high.c[index]) {
                    int highy = high.c[index];
                    rect.a((int) ((x - catWidth / 2) * scalex), (int) (highy * scaley), (int) (catWidth * scalex), (int) (y * scaley));
                    if (rect.b(testMode)) {
                        if (flag == 1) {
                            chart.setUpDown(2);
                        } else
                            chart.setSelectedItem(27);
                        // A negative axisType keeps extras hits apart from the point and series
                        // codes, which are positive; getHitIndex returns only results below −1.
                        return -axisType;
                    }
                } else {
                    int lowy = low.c[index];
                    rect.a((int) ((x - catWidth / 2) * scalex), (int) (lowy * scaley), (int) (catWidth * scalex), (int) (y * scaley));
                    if (rect.b(testMode)) {
                        if (flag == 1) {
                            chart.setUpDown(1);
                        } else
                            chart.setSelectedItem(26);
                        return -axisType;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Draws one up/down bar per category where both the first and last series have valid values.
     * It also records in styleFlags which bar kinds occurred.
     */
    private void drawUpDownBars(com.android.a.a.p graphic, boolean mode, int type, float scalex, float scaley) {
        // Pairs the first and last series and lays out the bars as hitTestUpDownBars does. It also
        // skips a category where either series' getFlag is false.
        if (series.length < 2) {
            return;
        }
        com.android.a.a.ad high = series[0].path, low = series[series.length - 1].path;
        int maxindices = (series[0].count > series[series.length - 1].count ? series[0] : series[series.length - 1]).count;
        int catWidth = getCategoryPixelWidth();
        // 上下柱填充色、上下柱线条色. Read per group (getIntAttrAlt), as the chart readers store them with setIntAttrEx.
        int upFillColor = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 0x30000, axisType, 63);
        int downFillColor = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 0x30000, axisType, 64);
        int upLineColor = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 0x30000, axisType, 78);
        int downLineColor = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 0x30000, axisType, 81);
        // graphic is cast to com.android.a.a.q for its scale method, which undoes and redoes the
        // theme scale around each bar.
        com.android.a.a.q ng = (com.android.a.a.q) graphic;
        float collage = 1f;
        boolean isThemes = false;
        // For theme output the canvas is scaled by 1 / collage and the coordinates by collage, so
        // positions end up unchanged. Example: resolution[0] = 96 gives collage 0.75. The canvas
        // is then scaled by about 1.333 and scalex 1 becomes 0.75, so a point at x = 100 is drawn
        // at 75 × 1.333 = 100.
        if (mode && ThemeColors.displayMode != 1) {
            collage = 72.0F / ContentTypeUtil.resolution[0];
            isThemes = true;
        }
        // These chart-level values go only to the default bar painter and to the theme outline
        // lookup.
        int alpha = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);
        int red = AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex);
        int moonspot = AttrHelper.getAttr16629(chart.isheet, chart.chartIndex);

        // A category is drawn only when both series have a point there and both getFlag values are
        // true.
        for (int index = 0; index < maxindices; index++) {
            if (index < series[0].count && index < series[series.length - 1].count && series[0].getFlag(index)
                    && series[series.length - 1].getFlag(index)) {
                int x = high.b[index];
                int y = Math.abs(low.c[index] - high.c[index]);
                // Heights below 2 (unscaled) are raised to 2, so a bar whose two values coincide
                // still shows as a thin bar.
                if (y < 2) {
                    y = 2;
                }
                int top;
                int fillKind;
                int fillColor;
                int lineColor;
                // Equal c values, or a larger last-series c, take this branch: styleFlags bit 1,
                // fill kind −6 and the down colours. A smaller last-series c gives bit 2, fill
                // kind −5 and the up colours. The bits add up over all categories and match those
                // that updateUpDownFlags sets without drawing.
                if (low.c[index] >= high.c[index]) {
                    top = high.c[index];
                    styleFlags |= 1;
                    fillKind = -6;
                    fillColor = downFillColor;
                    lineColor = downLineColor;
                } else {
                    top = low.c[index];
                    styleFlags |= 2;
                    fillKind = -5;
                    fillColor = upFillColor;
                    lineColor = upLineColor;
                }
                float scalist, scale;
                // Per-bar undo of the theme scale. It is restored at the end of the same
                // iteration, so the two ng.scale calls must stay paired.
                if (isThemes) {
                    double temp = 1.0F / collage;
                    ng.scale(temp, temp);
                    scale = scaley * collage;
                    scalist = scalex * collage;
                } else {
                    scalist = scalex;
                    scale = scaley;
                }
                // When attribute −210 of the fill record is below 1, drawUpDownBar paints the bar
                // from the chart-level values and is told whether the last series' c is smaller.
                // Otherwise fillArea paints it from the fill record with kind −6 or −5.
                if (AttrHelper.getIntAttrDSecond(chart.isheet, 268435479, fillColor, -210) < 1) {
                    ChartUtils.drawUpDownBar(graphic, (int) ((x - catWidth / 2) * scalist), (int) (top * scale), (int) (catWidth * scalist),
                            (int) (y * scale), low.c[index] < high.c[index], type, red, alpha, moonspot);
                } else {
                    ChartUtils.fillArea(chart.isheet, fillKind, fillColor, graphic, (x - catWidth / 2) * scalist, top * scale,
                            catWidth * scalist, y * scale, -1, mode, type, false);
                }

                // 确定上下柱边框颜色
                if (lineColor == -1) {
                    // Without a line record (lineColor −1), a positive moonspot takes the outline
                    // from the theme. Element 26 is used when the last series' c is smaller and 27
                    // otherwise, the same numbers the hit test selects. A null element colour
                    // draws no outline at all. With no theme, a default rectangle is drawn.
                    if (moonspot > 0) {
                        com.android.a.a.g color = PieLabelUtil.elementColor(moonspot, low.c[index] < high.c[index] ? 26 : 27);
                        if (color != null) {
                            float left = (int) ((x - catWidth / 2) * scalist);
                            float barTop = (int) (top * scale);
                            float barWidth = (int) (catWidth * scalist);
                            float barHeight = (int) (y * scale);
                            int item = 26;
                            if (low.c[index] >= high.c[index]) {
                                item = 27;
                            }
                            ChartUtils.drawBarOutline(true, graphic, left, barTop, barWidth, barHeight, mode, scalist, type, color,
                                    PieLabelUtil.getBorderColor(moonspot, item), 0);
                        }
                    } else {
                        ChartUtils.drawDefaultRect(true, graphic, (int) ((x - catWidth / 2) * scalist), (int) (top * scale), (int) (catWidth * scalist),
                                (int) (y * scale), mode, scalist, type);
                    }
                } else {
                    // An explicit line record strokes the outline through strokeRectWithAttr with
                    // float coordinates, rather than the int-truncated ones the theme outline
                    // uses.
                    ChartUtils.strokeRectWithAttr(true, chart.isheet, -1, lineColor, graphic, (x - catWidth / 2) * scalist, top * scale, catWidth * scalist,
                            y * scale, -1.0F, -1, null, -1, mode, type, scalist);
                }
                // Restores the canvas scale that was undone before this bar.
                if (isThemes) {
                    double scalist1 = collage;
                    ng.scale(scalist1, scalist1);
                }
            }
        }
    }

    /**
     * Tests the pointer against each non-null minPoints entry, which drawHighLowLines draws. Flag
     * 1 reports a hit through setUpDown(4); any other flag selects item 44. Returns −axisType on
     * the first hit, and −1 on a miss or when minPoints is null.
     */
    private int hitTestHighLowLines(int flag, com.android.a.a.ac testMode, float scalex, float scaley) {
        chart.setUpDown(0);
        if (minPoints == null) {
            return -1;
        }
        // A fresh object is built per call here, unlike the shared one in hitTestUpDownBars.
        com.android.a.a.ae rect = new com.android.a.a.ae();
        for (int i = 0; i < minPoints.length; i++) {
            if (minPoints[i] != null) {
                // Scaling comes before the 2-pixel margin on each side (4 added to c and d), so
                // the margin stays 2 pixels at any zoom. Example: a = 50 and scalex = 2 give a
                // left edge of 98.
                rect.a((int) (minPoints[i].a * scalex) - 2, (int) (minPoints[i].b * scaley) - 2, (int) (minPoints[i].c * scalex) + 4,
                        (int) (minPoints[i].d * scaley) + 4);
                if (rect.b(testMode)) {
                    if (flag != 1) {
                        chart.setSelectedItem(44);
                    } else {
                        chart.setUpDown(4);
                    }
                    return -axisType;
                }
            }
        }
        return -1;
    }

    /**
     * Draws one line per non-null maxPoints entry at its a value, running from b to b + d, with
     * the group's line record 77. Nothing is drawn when maxPoints is null.
     */
    private void drawDropLines(com.android.a.a.p graphic, boolean mode, int type, float scalex, float scaley) {
        if (maxPoints == null) {
            return;
        }
        com.android.a.a.q ng = (com.android.a.a.q) graphic;
        float collage = 1.0f;
        boolean isThemes = false;
        if (mode && ThemeColors.displayMode != 1) {
            collage = 72.0F / ContentTypeUtil.resolution[0];
            isThemes = true;
        }

        // lineStyle chooses the drawing. Below 1, drawDefaultLine is used with element 41; above
        // 1, drawStyledLine uses the record; exactly 1 draws nothing.
        int lineColor = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 0x30000, axisType, 77);
        int lineStyle = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, lineColor, -155);
        // The theme scale is undone and restored around each entry, as in drawUpDownBars.
        for (int i = 0; i < maxPoints.length; i++) {
            if (maxPoints[i] != null) {
                float scalist, scale;
                if (isThemes) {
                    double temp = 1.0F / collage;
                    ng.scale(temp, temp);
                    scalist = scalex * collage;
                    scale = scaley * collage;
                } else {
                    scalist = scalex;
                    scale = scaley;
                }
                if (lineStyle < 1) {
                    ChartUtils.drawDefaultLine(graphic, maxPoints[i].a, maxPoints[i].b, maxPoints[i].a, maxPoints[i].d + maxPoints[i].b, scalist, scale, type,
                            AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex), AttrHelper.getAttr16629(chart.isheet, chart.chartIndex), 41,
                            new com.android.a.a.ae((int) (maxPoints[i].a * scalist), (int) (maxPoints[i].b * scale), (int) (maxPoints[i].c * scalist) + 2,
                                    (int) (maxPoints[i].d * scale)));
                } else if (lineStyle > 1) {
                    ChartUtils.drawStyledLine(chart.isheet, lineColor, graphic, maxPoints[i].a, maxPoints[i].b, maxPoints[i].a, maxPoints[i].b + maxPoints[i].d,
                            mode, type, scalist, scale);
                }
                // Restores the scale that was undone for this entry.
                if (isThemes) {
                    double scalist1 = collage;
                    ng.scale(scalist1, scalist1);
                }
            }
        }
    }

    /**
     * Same test as hitTestHighLowLines, but over maxPoints. A hit reports setUpDown(3) for flag 1,
     * or selects item 41 otherwise.
     */
    private int hitTestDropLines(int flag, com.android.a.a.ac testMode, float scalex, float scaley) {
        chart.setUpDown(0);
        if (maxPoints == null) {
            return -1;
        }
        com.android.a.a.ae rect = new com.android.a.a.ae();
        for (int i = 0; i < maxPoints.length; i++) {
            if (maxPoints[i] != null) {
                // Each entry's scaled a/b/c/d is grown by 2 pixels on every side, as the drop
                // lines are thin.
                rect.a((int) (maxPoints[i].a * scalex) - 2, (int) (maxPoints[i].b * scaley) - 2, (int) (maxPoints[i].c * scalex) + 4,
                        (int) (maxPoints[i].d * scaley) + 4);
                if (rect.b(testMode)) {
                    if (flag != 1) {
                        chart.setSelectedItem(41);
                    } else {
                        chart.setUpDown(3);
                    }
                    return -axisType;
                }
            }
        }
        return -1;
    }

    /**
     * Same steps as drawDropLines, but over minPoints, with line record 186 and element 44. Here
     * too, a lineStyle of exactly 1 draws nothing.
     */
    private void drawHighLowLines(com.android.a.a.p graphic, boolean mode, int type, float scalex, float scaley) {
        if (minPoints == null) {
            return;
        }
        com.android.a.a.q ng = (com.android.a.a.q) graphic;
        float collage = 1f;
        boolean isThemes = false;
        if (mode && ThemeColors.displayMode != 1) {
            collage = 72.0F / ContentTypeUtil.resolution[0];
            isThemes = true;
        }
        // Read per group through getIntAttrAlt with axisType, like the other extras' records.
        int lineColor = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 0x30000, axisType, 186);
        int lineStyle = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, lineColor, -155);
        for (int i = 0; i < minPoints.length; i++) {
            if (minPoints[i] != null) {
                float scalist, scale;
                if (isThemes) {
                    double temp = 1.0F / collage;
                    ng.scale(temp, temp);
                    scalist = scalex * collage;
                    scale = scaley * collage;
                } else {
                    scalist = scalex;
                    scale = scaley;
                }
                if (lineStyle < 1) {
                    ChartUtils.drawDefaultLine(graphic, minPoints[i].a, minPoints[i].b, minPoints[i].a, minPoints[i].d + minPoints[i].b, scalist, scale, type,
                            AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex), AttrHelper.getAttr16629(chart.isheet, chart.chartIndex), 44,
                            new com.android.a.a.ae((int) (minPoints[i].a * scalist), (int) (minPoints[i].b * scale), (int) (minPoints[i].c * scalist) + 2,
                                    (int) (minPoints[i].d * scale)));
                } else if (lineStyle > 1) {
                    ChartUtils.drawStyledLine(chart.isheet, lineColor, graphic, minPoints[i].a, minPoints[i].b, minPoints[i].a, minPoints[i].b + minPoints[i].d,
                            mode, type, scalist, scale);
                }
                if (isThemes) {
                    double scalist1 = collage;
                    ng.scale(scalist1, scalist1);
                }
            }
        }
    }

    /**
     * Sets styleFlags from the data without drawing, so the legend or other users can know which
     * bar kinds exist.
     */
    private void updateUpDownFlags() {
        // Called from initSeries so that styleFlags is known before any drawing. It uses the same
        // category pairing and c comparison as drawUpDownBars.
        if (series.length < 2) {
            return;
        }
        com.android.a.a.ad high = series[0].path, low = series[series.length - 1].path;
        int maxindices = (series[0].count > series[series.length - 1].count ? series[0] : series[series.length - 1]).count;
        for (int index = 0; index < maxindices; index++) {
            if (index < series[0].count && index < series[series.length - 1].count && series[0].getFlag(index)
                    && series[series.length - 1].getFlag(index)) {
                // Stops as soon as hasSecondFlag and hasFirstFlag both report true, which ends the
                // scan early.
                if (hasSecondFlag() && hasFirstFlag()) {
                    return;
                }
                // Equal values count as bit 1, which matches the drawing branch.
                if (low.c[index] >= high.c[index]) {
                    styleFlags |= 1;
                } else {
                    styleFlags |= 2;
                }
            }
        }
    }

    /**
     * Turns the group's gap attribute −119 into a pixel width through valueAxis. The category's
     * share is 1 / (gap / 100 + 1), and the width is the pixel distance between −share/2 and
     * +share/2 around 0. Example: gap 150 gives 1 / 2.5 = 0.4, so the width is toPixel(0.2) −
     * toPixel(−0.2); gap 0 gives the full share 1.0.
     */
    private int getCategoryPixelWidth() {
        // 按分类间距(百分比)计算一个分类在坐标轴上占用的像素宽度
        double plotWidth = 1.0 / (AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 0x30000, axisType, -119) / 100.0 + 1.0);
        int x0 = valueAxis.toPixel(0 - plotWidth / 2);
        int x1 = valueAxis.toPixel(0 + plotWidth / 2);
        return x1 - x0;
    }

    /**
     * Order matters. styleFlags is cleared before refreshBase and updateData, so bits from an
     * earlier pass do not survive. updateUpDownFlags runs only when the group's up/down attribute
     * −120 is 1 and the chart type is not 4. buildMaxPoints runs last, after the data update, and
     * sizes clipMargin for the next drawData.
     */
    @Override
    public void initSeries() {
        styleFlags = 0;
        refreshBase();
        super.updateData(false);
        if (AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 0x30000, axisType, -120) == 1 && getChartType2() != 4) {
            updateUpDownFlags();
        }
        buildMaxPoints();
    }

    /**
     * Draws the group in three passes, each under its own clipRect. The segments come first, under
     * a clip widened by clipMargin. Then come high-low lines, drop lines and up/down bars under
     * the exact plot rect. Then the markers, under the widened clip again. scalex and scaley turn
     * path coordinates into view pixels.
     */
    @Override
    public void drawData(com.android.a.a.p graphic, boolean mode, int type, float scalex, float scaley) {
        // An empty group draws nothing and leaves the clip untouched.
        if (emptySeries) {
            return;
        }

        // maxPointNum bounds the point loops; each loop also checks series[num].count, because a
        // series may be shorter.
        int maxPointNum = chart.getMaxPointNum();
        com.android.a.a.q ng = (com.android.a.a.q) graphic;
        // The value that d_2.a returns here is passed back to d_2.a after each pass and once more
        // at the end.
        Object oldClip = d_2.a(graphic);
        // rect is the plot rect at this scale. It clips the extras pass and bounds the markers
        // drawn in the last pass.
        com.android.a.a.ae rect = chart.getChartArea().getViewPlotRect(scalex, scaley);
        int viewy = chart.getChartArea().getViewY(scaley);
        int viewx = chart.getChartArea().getViewX(scalex);
        // 剪辑区域向外扩展半个标记大小，使绘图区边缘的标记能完整显示
        com.android.a.a.ae temp = new com.android.a.a.ae();
        // Example with clipMargin 10, rect a = 50, b = 40, c = 300, d = 200 and viewx = viewy = 0:
        // temp.b = 35 and temp.a = 45, then temp.d = 200 + 10 + 2 = 212 and temp.c = 300 + 10 =
        // 310, before the caps below.
        temp.a(-viewx, -viewy, rect.c, rect.d);
        // The top and left edges move out by half the margin, but never beyond −viewy and −viewx.
        if (rect.b - clipMargin / 2 < -viewy) {
            temp.b = -viewy;
        } else {
            temp.b = rect.b - clipMargin / 2;
        }
        if (rect.a - clipMargin / 2 < -viewx) {
            temp.a = -viewx;
        } else {
            temp.a = rect.a - clipMargin / 2;
        }

        // When the top edge was clamped, the height becomes |temp.b| + d + clipMargin instead of d
        // + clipMargin + 2. The width follows the same rule, without the extra 2.
        if (rect.b - clipMargin / 2 < -viewy) {
            temp.d = Math.abs(temp.b) + rect.d + clipMargin;
        } else {
            temp.d = rect.d + clipMargin + 2;
        }
        if (rect.a - clipMargin / 2 < -viewx) {
            temp.c = Math.abs(temp.a) + rect.c + clipMargin;
        } else {
            temp.c = rect.c + clipMargin;
        }
        // The caps keep the clip at least 3 pixels inside the view's height and width.
        if (temp.d > chart.getViewHeight(scaley) - 3) {
            temp.d = chart.getViewHeight(scaley) - 3;
        }
        if (temp.c > chart.getViewWidth(scalex) - 3) {
            temp.c = chart.getViewWidth(scalex) - 3;
        }
        ng.clipRect(temp.a, temp.b, temp.c, temp.d);

        // The group's own default type and subtype, as opposed to the chart's. The chart's values
        // are used only when a series has no subtype override and the two types match.
        int defChartType = getChartType2();
        int defChartSubType = getChartSubType2();

        int chartType = chart.getChartType();
        int chartSubType = chart.getChartSubType();

        // disconnect (−196) controls gaps. Any non-zero value lets the bridging step below join
        // points across entries whose getFlag is false. The value 2 also stops a curved segment
        // from being drawn between adjacent points when a neighbour it needs is missing. hitTest
        // and getHitIndex bridge only for 2.
        int disconnect = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 0x30000, -196);
        boolean singleSeries = isSingleSeries();
        int dispBlank = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x30000, axisType, -124);
        // isy is bit 0 of the group attribute −124. Without it no segment is drawn between
        // adjacent points, and bridging is off too, since it tests the same bit.
        boolean isy = AttrHelper.testBit(dispBlank, 0);

        float markerScale;
        // Dialog charts use a fixed marker scale of 0.78125 instead of scalex; buildMaxPoints
        // applies the same factor, so clipMargin matches.
        if (chart.isDialogChart()) {
            markerScale = 0.78125F;
        } else {
            markerScale = scalex;
        }
        // isSo turns on per-point records in group 0x50000, keyed by (series index << 16) + point
        // index. Example: series 2, point 5 gives the key 0x20005.
        boolean isSo = hasSpecialObject();
        // series[num] holds the data for the local index num, while seriesIndexes[num] is the
        // index used in attribute keys and colours.
        int seriesNums = seriesIndexes.length;
        float collage = 1f;
        boolean isThemes = false;

        // Same theme scale as in drawUpDownBars; thrmesStyle decides for each segment whether the
        // canvas is actually rescaled.
        if (mode && ThemeColors.displayMode != 1) {
            isThemes = true;
            collage = 72.0F / ContentTypeUtil.resolution[0];
        }

        // Chart-level colour values shared by every series. seriesCount, the number of rows, is
        // the colour count used for multi-series colouring.
        int seriesCount = AttrHelper.countRows(chart.isheet, chart.chartIndex);
        int alpha = AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex);
        int red = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);
        int palette = AttrHelper.getAttr16630(chart.isheet, chart.chartIndex);
        int moonspot = AttrHelper.getAttr16629(chart.isheet, chart.chartIndex);

        // 绘制序列连线
        for (int num = 0; num < seriesNums; num++) {
            // A per-series subtype override. −1 falls back to the chart's subtype when the chart
            // type equals the group's type, and otherwise to the group's default subtype. Any
            // other value uses its low 16 bits. Example: 0x00040003 gives subtype 3.
            int markerColor = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 0xA0000, seriesIndexes[num], 0x3F73);
            int chartSubTypeColor = markerColor == -1 ? (chartType == defChartType ? chartSubType : defChartSubType) : (markerColor & 0xFFFF);
            int color = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0xA0000, seriesIndexes[num], 72);
            int smoothType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, color, -155);
            // Chart type 4 with subtype 0 and no line style (−1) is treated as style 1, so its
            // segments take the styled-line branch.
            if (smoothType == -1 && getChartType2() == 4 && getChartSubType2() == 0) {
                smoothType = 1;
            }
            int smooth = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, color, -154);
            float width = ChartUtils.getLineWidth(chart.isheet, -1, color);
            // recolor, width and smooth apply only to points that use the series' own fill record.
            com.android.a.a.g recolor = ChartUtils.getLineColor(chart.isheet, seriesIndexes[num], color, smoothType, seriesNums, red, alpha, palette);
            int markerId = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0xA0000, seriesIndexes[num], 0x1E);
            int markerStyle = AttrHelper.getIntAttrDSecond(chart.isheet, 268435490, markerId, -163);
            // Whether this series' line is drawn under the theme rescale.
            boolean isThemes2 = ChartUtils.isLineScaled(chart.isheet, color, isThemes);
            int isStack = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 0xA0000, seriesIndexes[num], 0x4005);
            // isConnect 1 makes the segments cubic curves from buildSegmentPath. This happens when
            // the series attribute 0x4005 is 1, or when it is −1 on chart type 4 with subtype 3 or
            // 4. It also needs more than two points, because at i == 1 the curve code reads point
            // i + 1.
            int isConnect = ((isStack == 1 || (isStack == -1 && defChartType == 4 && (chartSubTypeColor == 3 || chartSubTypeColor == 4)))
                    && (series[num].count > 2)) ? 1 : 0;
            for (int i = 0; i < maxPointNum; i++) {
                // Points beyond this series' count are skipped, while longer series still use
                // them.
                if (i < series[num].count) {
                    int pointMarkerId;
                    int pointFill;
                    // Per-point fill and marker records override the series ones; −1 means the
                    // point has none and falls back to the series.
                    if (isSo) {
                        pointFill = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x50000, (seriesIndexes[num] << 16) + i, 74);
                        if (pointFill == -1) {
                            pointFill = color;
                        }
                        pointMarkerId = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x50000, (seriesIndexes[num] << 16) + i, 30);
                        if (pointMarkerId == -1) {
                            pointMarkerId = markerId;
                        }
                    } else {
                        pointMarkerId = markerId;
                        pointFill = color;
                    }
                    int pointMarkerStyle;
                    // Keeps the series marker style unless the point has its own marker record.
                    if (pointMarkerId == markerId) {
                        pointMarkerStyle = markerStyle;
                    } else {
                        pointMarkerStyle = AttrHelper.getIntAttrDSecond(chart.isheet, 268435490, pointMarkerId, -163);
                    }
                    int linekind;
                    int style;
                    float linewidth;
                    com.android.a.a.g lineRecolor;
                    boolean thrmesStyle;

                    // A point with the series' own fill reuses the series line settings computed
                    // above. A different fill reads its line style and scale flag from its own
                    // record, and passes a null colour, width −1 and style −1 to drawStyledLine.
                    if (pointFill == color) {
                        linekind = smoothType;
                        style = smooth;
                        linewidth = width;
                        lineRecolor = recolor;
                        thrmesStyle = isThemes2;
                    } else {
                        linekind = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, pointFill, -155);
                        thrmesStyle = ChartUtils.isLineScaled(chart.isheet, pointFill, isThemes);
                        lineRecolor = null;
                        linewidth = -1.0F;
                        style = -1;
                    }
                    int drawType;
                    if (type == CellTextUtil.defaultIndex) { // choice: the third colour mode beside 1 and 2, as in the other chart renderers
                        // kind treats an unstyled line on chart type 4 subtype 0 as style 1.
                        // Markers are forced to style 1 on chart type 4 subtypes 2 and 4 and on
                        // chart type 2 subtypes 0 to 2. drawType becomes 2 unless the marker style
                        // is 1 or the kind is 2.
                        int kind = linekind < 1 && defChartType == 4 && chartSubTypeColor == 0 ? 1 : linekind;
                        if (pointMarkerStyle < 1 && (defChartType == 4 && (chartSubTypeColor == 2 || chartSubTypeColor == 4)
                                || defChartType == 2 && (chartSubTypeColor == 0 || chartSubTypeColor == 1 || chartSubTypeColor == 2))) {
                            pointMarkerStyle = 1;
                        }
                        if (pointMarkerStyle != 1 && kind != 2) {
                            drawType = 2;
                        } else {
                            drawType = type;
                        }
                    } else {
                        drawType = type;
                    }
                    // valid is this point's getFlag. Stacked series after the first still get
                    // segments where it is false.
                    boolean valid = series[num].getFlag(i);
                    int connect;
                    // Each point after the first ends a segment from point i − 1; the first point
                    // starts none.
                    if ((valid || stacked && num > 0) && i > 0) {
                        boolean positive = true;
                        // With disconnect 2, a curved segment whose neighbours are missing is not
                        // drawn here. At i == 1 that neighbour is point i + 1; at the last index
                        // it is point i − 2; in between it is either one. The bridging step below
                        // can still draw it.
                        if (isConnect == 1) {
                            if (i == 1) {
                                if (!series[num].getFlag(i + 1)) {
                                    if (disconnect == 2) {
                                        positive = false;
                                    }
                                }
                            } else if (i < series[num].count - 1) {
                                if (!series[num].getFlag(i + 1) || !series[num].getFlag(i - 2)) {
                                    if (disconnect == 2) {
                                        positive = false;
                                    }
                                }
                            } else {
                                if (!series[num].getFlag(i - 2)) {
                                    if (disconnect == 2) {
                                        positive = false;
                                    }
                                }
                            }
                        }
                        int prev = i - 1;
                        // The adjacent segment needs point i − 1 to be valid (or a stacked later
                        // series), the neighbour check to pass, and bit isy.
                        if ((series[num].getFlag(prev) && positive || stacked && num > 0) && isy) {
                            int control1;
                            int control2;
                            int control3;
                            int control4;
                            // The labelled block picks buildSegmentPath's arguments. i == 1 uses
                            // (prev, −1, i, i + 1) when point i + 1 is valid. The last index uses
                            // (i − 2, prev, i, −1) when point i − 2 is valid. Inner points use (i
                            // − 2, prev, i, i + 1) when both are valid. break findControls keeps
                            // the chosen values. Falling through sets all four to −1 and connect
                            // to 0, so the segment is drawn straight.
                            findControls: {
                                if (isConnect != 0) {
                                    if (i == 1) {
                                        control4 = i + 1;
                                        if (series[num].getFlag(control4)) {
                                            control1 = prev;
                                            connect = isConnect;
                                            control2 = -1;
                                            control3 = i;
                                            break findControls;
                                        }
                                    } else if (i >= series[num].count - 1) {
                                        control1 = i - 2;
                                        if (series[num].getFlag(control1)) {
                                            control3 = i;
                                            control2 = prev;
                                            connect = isConnect;
                                            control4 = -1;
                                            break findControls;
                                        }
                                    } else {
                                        control4 = i + 1;
                                        if (series[num].getFlag(control4)) {
                                            control1 = i - 2;
                                            if (series[num].getFlag(control1)) {
                                                control2 = prev;
                                                connect = isConnect;
                                                control3 = i;
                                                break findControls;
                                            }
                                        }
                                    }
                                    control1 = -1;
                                    control2 = -1;
                                    control3 = -1;
                                    control4 = -1;
                                    connect = 0;
                                } else {
                                    // A straight series keeps connect at 0 and needs no control
                                    // indices.
                                    connect = isConnect;
                                    control1 = -1;
                                    control2 = -1;
                                    control3 = -1;
                                    control4 = -1;
                                }
                            }
                            // Straight segment from prev to i. An unstyled line (linekind below 1)
                            // is drawn by drawLine, except on chart type 4 subtype 0, where
                            // nothing is drawn. A styled line goes through drawStyledLine.
                            if (connect == 0) {
                                if (linekind < 1 && (defChartType != 4 || chartSubTypeColor != 0)) {
                                    int colorIndex;
                                    int count;
                                    // A single-series chart colours by point index with
                                    // maxPointNum colours; otherwise by series index with
                                    // seriesCount colours. The same choice is repeated before
                                    // every draw call below.
                                    if (singleSeries) {
                                        colorIndex = i;
                                        count = maxPointNum;
                                    } else {
                                        colorIndex = seriesIndexes[num];
                                        count = seriesCount;
                                    }
                                    // drawLine gets pixel coordinates already scaled and truncated
                                    // to int, while drawStyledLine and the curves get unscaled
                                    // path values plus the scale factors.
                                    ChartUtils.drawLine(colorIndex, graphic, (int) (series[num].path.b[prev] * scalex), (int) (series[num].path.c[prev] * scaley),
                                            (int) (series[num].path.b[i] * scalex), (int) (series[num].path.c[i] * scaley), drawType, count,
                                            red, alpha, palette, moonspot, scalex, defChartType);
                                } else if (linekind >= 1) {
                                    float scalist, scale;
                                    // The canvas rescale wraps only this call and is undone right
                                    // after it.
                                    if (thrmesStyle) {
                                        double temp1 = 1.0F / collage;
                                        ng.scale(temp1, temp1);
                                        scalist = scalex * collage;
                                        scale = scaley * collage;
                                    } else {
                                        scalist = scalex;
                                        scale = scaley;
                                    }
                                    ChartUtils.drawStyledLine(true, chart.isheet, seriesIndexes[num], pointFill, graphic, series[num].path.b[prev], series[num].path.c[prev],
                                            series[num].path.b[i], series[num].path.c[i], linewidth, style, lineRecolor, linekind, 0, 2, mode, drawType,
                                            scalist, scale, seriesCount, red, alpha, palette);
                                    if (thrmesStyle) {
                                        double scalist1 = collage;
                                        ng.scale(scalist1, scalist1);
                                    }
                                }
                            } else if (linekind < 1 && (defChartType != 4 || chartSubTypeColor != 0) || linekind >= 1) {
                                // Curved segment, behind the same style guard as the straight
                                // case, so an unstyled line on chart type 4 subtype 0 draws
                                // nothing here either.
                                float scalist, scale;
                                if (thrmesStyle) {
                                    double temp1 = 1.0F / collage;
                                    ng.scale(temp1, temp1);
                                    scale = scaley * collage;
                                    scalist = scalex * collage;
                                } else {
                                    scalist = scalex;
                                    scale = scaley;
                                }
                                // The curve is built at the theme-adjusted scale, so it matches
                                // the rescaled canvas.
                                com.android.a.a.ag item = buildSegmentPath(num, i, control1, control2, control3, control4, scalist, scale);
                                int colorIndex;
                                int count;
                                if (singleSeries) {
                                    colorIndex = i;
                                    count = maxPointNum;
                                } else {
                                    colorIndex = seriesIndexes[num];
                                    count = seriesCount;
                                }
                                ChartUtils.drawCurve(chart.isheet, colorIndex, pointFill, graphic, item, mode, drawType, count, red, alpha, palette, moonspot, scalist);
                                if (thrmesStyle) {
                                    double scalist1 = collage;
                                    ng.scale(scalist1, scalist1);
                                }
                            }
                        } else {
                            // When no adjacent segment is drawn, connect still carries isConnect
                            // into the bridging step.
                            connect = isConnect;
                        }
                    } else {
                        connect = isConnect;
                    }
                    // 跳过空值点，与前一个有效点相连
                    if (disconnect != 0 && AttrHelper.testBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x30000, axisType, -124), 0)
                            && !stacked && valid) {
                        // Bridging joins point i to the nearest earlier point whose getFlag is
                        // true, across any invalid points between them. It needs disconnect
                        // non-zero, bit 0 of −124 set, an unstacked chart and a valid point i.
                        int pre1;
                        // Walks back from i − 1 to the first valid index. pre1 ends at −1 when
                        // there is none, and then nothing is drawn.
                        for (pre1 = i - 1; pre1 >= 0 && (pre1 >= series[num].count || !series[num].getFlag(pre1)); pre1--) {
                        }
                        if (pre1 >= 0) {
                            int control1;
                            int control2;
                            int control3;
                            int control4;
                            // Control choice for the bridged curve; the neighbours are searched
                            // among valid points only.
                            if (connect != 0) {
                                // At i == 1, pre1 is 0. If point 2 is valid, control1, control3
                                // and control4 are all 1. If only a later point is valid, control4
                                // is that index instead. If no later point is valid, all are −1
                                // and connect becomes 0, so a straight line is drawn. control2 is
                                // −1 in every case.
                                if (i == 1) {
                                    boolean[] validFlags = series[num].flags;
                                    control4 = i + 1;
                                    findNext: {
                                        if (validFlags[control4]) {
                                            control3 = i;
                                            control1 = 1;
                                            control4 = 1;
                                        } else {
                                            if (!series[num].flags[control4]) {
                                                for (; control4 < series[num].count; control4++) {
                                                    if (series[num].getFlag(control4)) {
                                                        control1 = 1;
                                                        control3 = i;
                                                        break findNext;
                                                    }
                                                }
                                            }
                                            control3 = -1;
                                            control1 = -1;
                                            control4 = -1;
                                        }
                                    }
                                    control2 = -1;
                                    if (control1 == -1) {
                                        connect = 0;
                                    }
                                } else if (i < series[num].count - 1) {
                                    // Inner point: control2 becomes the nearest valid index at or
                                    // below pre1 (pre1 itself, as it is valid), and control1 the
                                    // next valid index before it. With no such earlier point,
                                    // connect is 0. When pre1 is 0, the segment takes the
                                    // first-segment form with anchor 0 and position 1.
                                    if (pre1 != 0) {
                                        control2 = pre1;
                                        while (true) {
                                            if (control2 < 0) {
                                                control1 = control2;
                                                control2 = -1;
                                                break;
                                            }
                                            if (series[num].getFlag(control2)) {
                                                control1 = control2 - 1;
                                                break;
                                            }
                                            control2--;
                                        }
                                        if (control2 == -1) {
                                            control3 = i;
                                            connect = 0;
                                            control1 = -1;
                                        } else {
                                            while (true) {
                                                if (control1 < 0) {
                                                    control1 = -1;
                                                    break;
                                                }
                                                if (series[num].getFlag(control1)) {
                                                    break;
                                                }
                                                control1--;
                                            }
                                            control3 = i;
                                            if (control1 == -1) {
                                                connect = 0;
                                            }
                                        }
                                    } else {
                                        control1 = pre1;
                                        control3 = 1;
                                        control2 = -1;
                                    }
                                    // The next argument is the first valid point after i. If there
                                    // is none, control4 is −1 and control3 becomes count − 1, so
                                    // buildSegmentPath takes its last-segment branch. Example:
                                    // count 6, flags T,F,T,T,F,F and i = 3 give pre1 = 2, control2
                                    // = 2 and control1 = 0; no later point is valid, so the
                                    // arguments are (0, 2, 5, −1).
                                    if (connect != 0) {
                                        control4 = i + 1;
                                        while (true) {
                                            if (control4 < series[num].count) {
                                                if (!series[num].getFlag(control4)) {
                                                    control4++;
                                                    continue;
                                                }
                                            } else {
                                                control4 = -1;
                                            }
                                            if (control4 == -1) {
                                                control3 = series[num].count - 1;
                                            }
                                            break;
                                        }
                                    } else {
                                        control4 = -1;
                                    }
                                } else {
                                    // Last index: the same backward search, with no next point;
                                    // pre1 0 again gives the first-segment form.
                                    if (pre1 == 0) {
                                        control1 = pre1;
                                        control2 = -1;
                                        control3 = 1;
                                    } else {
                                        control1 = pre1;
                                        while (true) {
                                            if (control1 < 0) {
                                                control2 = -1;
                                                break;
                                            }
                                            if (series[num].getFlag(control1)) {
                                                control2 = control1;
                                                control1--;
                                                break;
                                            }
                                            control1--;
                                        }
                                        if (control2 != -1) {
                                            while (true) {
                                                if (control1 < 0) {
                                                    control1 = -1;
                                                    break;
                                                }
                                                if (series[num].getFlag(control1)) {
                                                    break;
                                                }
                                                control1--;
                                            }
                                            control3 = i;
                                            if (control1 == -1) {
                                                connect = 0;
                                            }
                                        } else {
                                            control3 = i;
                                            connect = 0;
                                            control1 = -1;
                                        }
                                    }
                                    control4 = -1;
                                }
                            } else {
                                // A straight series bridges with a plain line.
                                control2 = -1;
                                control3 = -1;
                                control1 = -1;
                                control4 = -1;
                            }
                            // The same straight-or-curve drawing as for adjacent points, but
                            // starting at pre1 instead of i − 1.
                            if (connect == 0) {
                                if (linekind < 1 && (defChartType != 4 || chartSubTypeColor != 0)) {
                                    int colorIndex;
                                    int count;
                                    if (singleSeries) {
                                        colorIndex = i;
                                        count = maxPointNum;
                                    } else {
                                        colorIndex = seriesIndexes[num];
                                        count = seriesCount;
                                    }
                                    ChartUtils.drawLine(colorIndex, graphic, (int) (series[num].path.b[pre1] * scalex), (int) (series[num].path.c[pre1] * scaley),
                                            (int) (series[num].path.b[i] * scalex), (int) (series[num].path.c[i] * scaley), drawType, count,
                                            red, alpha, palette, moonspot, scalex);
                                } else if (linekind >= 1) {
                                    float scalist, scale;
                                    if (thrmesStyle) {
                                        double temp1 = 1.0F / collage;
                                        ng.scale(temp1, temp1);
                                        scalist = scalex * collage;
                                        scale = scaley * collage;
                                    } else {
                                        scalist = scalex;
                                        scale = scaley;
                                    }
                                    ChartUtils.drawStyledLine(true, chart.isheet, seriesIndexes[num], pointFill, graphic, series[num].path.b[pre1], series[num].path.c[pre1],
                                            series[num].path.b[i], series[num].path.c[i], linewidth, style, lineRecolor, linekind, 0, 2, mode, drawType,
                                            scalist, scale, seriesCount, red, alpha, palette);
                                    if (thrmesStyle) {
                                        double scalist1 = collage;
                                        ng.scale(scalist1, scalist1);
                                    }
                                }
                            } else if (linekind < 1 && (defChartType != 4 || chartSubTypeColor != 0) || linekind >= 1) {
                                float scalist, scale;
                                if (thrmesStyle) {
                                    double temp1 = 1.0F / collage;
                                    ng.scale(temp1, temp1);
                                    scale = scaley * collage;
                                    scalist = scalex * collage;
                                } else {
                                    scalist = scalex;
                                    scale = scaley;
                                }
                                // Curve through the bridged neighbours, built at the
                                // theme-adjusted scale.
                                com.android.a.a.ag item = buildSegmentPath(num, i, control1, control2, control3, control4, scalist, scale);
                                int colorIndex;
                                int count;
                                if (singleSeries) {
                                    colorIndex = i;
                                    count = maxPointNum;
                                } else {
                                    colorIndex = seriesIndexes[num];
                                    count = seriesCount;
                                }
                                ChartUtils.drawCurve(chart.isheet, colorIndex, pointFill, graphic, item, mode, drawType, count, red, alpha, palette, moonspot, scalist);
                                if (thrmesStyle) {
                                    double scalist1 = collage;
                                    ng.scale(scalist1, scalist1);
                                }
                            }
                        }
                    }
                }
            }
        }
        // End of the segment pass. The saved value goes back to d_2.a, and the extras are clipped
        // to the exact plot rect.
        d_2.a(graphic, oldClip);
        d_2.a(graphic);
        ng.clipRect(rect.a, rect.b, rect.c, rect.d);
        // The extras are skipped on chart type 4, and each needs its own group attribute to be 1.
        // They are drawn as high-low lines (−122), then drop lines (−121), then up/down bars
        // (−120), so the bars cover the lines.
        if (getChartType2() != 4) {
            if (AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 0x30000, axisType, -122) == 1) {
                drawHighLowLines(ng, mode, type, scalex, scaley);
            }
            if (AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 0x30000, axisType, -121) == 1) {
                drawDropLines(ng, mode, type, scalex, scaley);
            }
            if (AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 0x30000, axisType, -120) == 1) {
                drawUpDownBars(ng, mode, type, scalex, scaley);
            }
        }
        d_2.a(graphic, oldClip);
        d_2.a(graphic);
        // Markers are clipped to the widened rect again, so those on the plot edges show whole.
        ng.clipRect(temp.a, temp.b, temp.c, temp.d);

        // 绘制数据标记
        for (int num = 0; num < seriesNums; num++) {
            int markerColor = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 0xA0000, seriesIndexes[num], 0x3F73);
            int chartSubTypeColor = markerColor == -1 ? (chartType == defChartType ? chartSubType : defChartSubType) : (markerColor & 0xFFFF);
            // Marker record 30 is the same attribute as 0x1E in the segment pass.
            int markerId = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0xA0000, seriesIndexes[num], 30);
            AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0xA0000, seriesIndexes[num], 72);
            int markerStyle = AttrHelper.getIntAttrDSecond(chart.isheet, 268435490, markerId, -163);
            int markerLineWidth;
            // A themed marker line width applies only when the marker record has no style (below
            // 1) and moonspot is positive. Any width that truncates below 1 becomes 1.
            if (markerStyle < 1 && moonspot > 0) {
                markerLineWidth = (int) (PieLabelUtil.getMarkerLineWidth(moonspot) * markerScale);
            } else {
                markerLineWidth = 1;
            }
            if (markerLineWidth < 1) {
                markerLineWidth = 1;
            }

            com.android.a.a.g p2Recolor;
            int fiPatternStyle;
            int brush;
            com.android.a.a.g markerRecolor;
            int markerSize2;
            int seColor;
            // Without per-point records, the series marker's brush, size and colours are worked
            // out once here and reused for every point. With them, these values are left at zero
            // or null, and each point is drawn by a call that reads its own record.
            if (!isSo) {
                brush = AttrHelper.getIntAttrDSecond(chart.isheet, 268435490, markerId, -162);
                // −1 means the record names no brush, so the default type for the series index and
                // theme is used.
                if (brush == -1) {
                    brush = ChartUtils.getDefaultMarkerType(seriesIndexes[num], moonspot);
                }
                int size = AttrHelper.getIntAttrD(chart.isheet, 268435490, markerId, -161, false);
                // The code treats Integer.MAX_VALUE as no size. A missing size, or an unstyled
                // record, takes the theme size. Example: size 7 with pixelScale 1 and markerScale
                // 0.78125 gives (int) 5.47 = 5.
                if (size == Integer.MAX_VALUE || markerStyle < 1) {
                    size = PieLabelUtil.getMarkerSize(moonspot);
                }
                markerSize2 = (int) (size * MeasureUtil.pixelScale * markerScale);
                int border = AttrHelper.getIntAttrD(chart.isheet, 268435490, markerId, -157, false);
                // The border colour is taken from the record only when it is present and the
                // record is styled. Otherwise it is the series colour, with the index moved up by
                // 8 when red and moonspot are both negative.
                if (border != Integer.MAX_VALUE && markerStyle > 0) {
                    markerRecolor = ConstantPool.colorFromArgbInt(border);
                } else {
                    markerRecolor = ChartUtils.getSeriesColor(red < 0 && moonspot < 0 ? seriesIndexes[num] + 8 : seriesIndexes[num], seriesCount, red, alpha, palette);
                    if (moonspot > 0) {
                        com.android.a.a.g themeColor = PieLabelUtil.getMarkerBorderColor(moonspot, markerRecolor);
                        // The theme border colour replaces the series colour when it is non-null,
                        // and also whenever the brush is a real marker. In that second case, a
                        // null theme colour leaves no border colour.
                        if (themeColor != null || !ChartUtils.isNoneMarker(brush)) {
                            markerRecolor = themeColor;
                        }
                    }
                }
                int fill = AttrHelper.getIntAttrD(chart.isheet, 268435490, markerId, -156, false);
                // The fill follows the same rule as the border, with the theme style colour
                // applied whenever moonspot is positive.
                if (fill != Integer.MAX_VALUE && markerStyle > 0) {
                    p2Recolor = ConstantPool.colorFromArgbInt(fill);
                } else {
                    p2Recolor = ChartUtils.getSeriesColor(red < 0 && moonspot < 0 ? seriesIndexes[num] + 8 : seriesIndexes[num], seriesCount, red, alpha, palette);
                    if (moonspot > 0) {
                        p2Recolor = PieLabelUtil.getStyleColor(moonspot, p2Recolor);
                    }
                }
                // Adjustments by type: 1 turns both colours grey, 2 sets both to
                // com.android.a.a.g.a, and the defaultIndex mode sets both to g.j for unstyled
                // records.
                if (type == 1) {
                    if (markerRecolor != null) {
                        markerRecolor = emo.layout.ColorHelper.toGrayscale(markerRecolor);
                    }
                    if (p2Recolor != null) {
                        p2Recolor = emo.layout.ColorHelper.toGrayscale(p2Recolor);
                    }
                } else if (type == 2) {
                    markerRecolor = com.android.a.a.g.a;
                    p2Recolor = com.android.a.a.g.a;
                } else if (type == CellTextUtil.defaultIndex && markerStyle < 1) {
                    markerRecolor = com.android.a.a.g.j;
                    p2Recolor = com.android.a.a.g.j;
                }

                // Inversion runs after those adjustments, so a type above 90 inverts whatever
                // colours they left.
                if (type > 90) {
                    if (markerRecolor != null) {
                        markerRecolor = (com.android.a.a.g) emo.layout.ColorHelper.invertPaint((com.android.a.a.aa) markerRecolor); // choice: ColorHelper's one paint-to-paint member, where ShapeObject's first-commit convertPaint calls point
                    }
                    if (p2Recolor != null) {
                        p2Recolor = (com.android.a.a.g) emo.layout.ColorHelper.invertPaint((com.android.a.a.aa) p2Recolor);
                    }
                }

                // Pattern and second-colour values from the marker record. They are forced to −2
                // when the brush draws no marker or when a colour is null.
                fiPatternStyle = AttrHelper.getIntAttrDSecond(chart.isheet, 268435490, markerId, -159);
                seColor = AttrHelper.getIntAttrDSecond(chart.isheet, 268435490, markerId, -158);
                if (ChartUtils.isNoneMarker(brush)) {
                    seColor = -2;
                }
                if (markerRecolor == null) {
                    fiPatternStyle = -2;
                }
                if (p2Recolor == null) {
                    seColor = -2;
                }
            } else {
                p2Recolor = null;
                markerRecolor = null;
                brush = 0;
                markerSize2 = 0;
                fiPatternStyle = 0;
                seColor = 0;
            }
            for (int i = 0; i < maxPointNum; i++) {
                // Skips points beyond this series' count and points whose scaled position lies
                // outside rect; the bottom edge allows one extra pixel.
                if (!(i < series[num].count && ((int) (series[num].path.c[i] * scaley) >= rect.b
                        && ((int) (series[num].path.c[i] * scaley) <= rect.b + rect.d + 1
                        && (int) (series[num].path.b[i] * scalex) >= rect.a
                        && (int) (series[num].path.b[i] * scalex) <= rect.a + rect.c)))) {
                    continue;
                }
                int pointMarkerId;
                // With per-point records, a point's own marker id replaces the series one; −1
                // means it has none.
                if (!isSo || (pointMarkerId = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x50000, (seriesIndexes[num] << 16) + i, 30)) == -1) {
                    pointMarkerId = markerId;
                }
                if (isSo) {
                    AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x50000, (seriesIndexes[num] << 16) + i, 74);
                }

                // Points whose getFlag is false get no marker unless the chart is stacked.
                if (!series[num].getFlag(i) && !stacked) {
                    continue;
                }
                // With no marker record, chart type 4 subtypes 2 and 4 and chart type 2 subtypes 0
                // to 2 draw nothing at all. Other charts draw a default marker: from the resolved
                // brush and colours for an ordinary multi-series chart, or from a colour index
                // otherwise.
                if (pointMarkerId == -1 && ((defChartType != 4 || chartSubTypeColor != 2 && chartSubTypeColor != 4)
                        && (defChartType != 2 || chartSubTypeColor != 0 && chartSubTypeColor != 1 && chartSubTypeColor != 2))) {
                    if (!isSo && !singleSeries) {
                        ChartUtils.drawMarker(graphic, brush, (int) (series[num].path.b[i] * scalex), (int) (series[num].path.c[i] * scaley), markerSize2,
                                markerRecolor, p2Recolor, -1, seColor, false, markerLineWidth);
                        continue;
                    }
                    int colorIndex;
                    int count;
                    if (singleSeries) {
                        colorIndex = i;
                        count = maxPointNum;
                    } else {
                        colorIndex = seriesIndexes[num];
                        // This colour count is seriesNums, the number of series in this group,
                        // rather than seriesCount.
                        count = seriesNums;
                    }
                    ChartUtils.drawMarker(colorIndex, graphic, (int) (series[num].path.b[i] * scalex), (int) (series[num].path.c[i] * scaley),
                            markerLineWidth, markerScale, type, count, red, alpha, palette, moonspot, false);
                    continue;
                }
                // With a marker record, an ordinary multi-series chart skips markers of style 1.
                // Other charts draw through drawMarkerWithAttr from the point's record.
                if (pointMarkerId != -1) {
                    if (!isSo && !singleSeries) {
                        if (markerStyle != 1) {
                            ChartUtils.drawMarker(graphic, brush, (int) (series[num].path.b[i] * scalex), (int) (series[num].path.c[i] * scaley),
                                    markerSize2, markerRecolor, p2Recolor, fiPatternStyle, seColor, false, markerLineWidth);
                        }
                    } else {
                        int colorIndex;
                        int count;
                        if (singleSeries) {
                            colorIndex = i;
                            count = maxPointNum;
                        } else {
                            colorIndex = seriesIndexes[num];
                            count = seriesCount;
                        }
                        ChartUtils.drawMarkerWithAttr(chart.isheet, colorIndex, pointMarkerId, graphic, (int) (series[num].path.b[i] * scalex),
                                (int) (series[num].path.c[i] * scaley), false, markerLineWidth, markerScale, type, count, red, alpha, palette, moonspot);
                    }
                }
            }
        }
        // Last hand-back of the value saved at entry.
        d_2.a(graphic, oldClip);
    }

    /**
     * Reports whether the pointer touches the series given by type's high 16 bits minus 1, through
     * toSeriesIndex. It tests any point via getPointRect and, when bit 0 of −124 is set, any
     * segment ending at a point after the first. Example: type 0x30005 asks for series 2.
     */
    @Override
    public boolean hitTest(int type, com.android.a.a.ac mode, float scalex, float scaley) {
        int index = toSeriesIndex((type >> 16) - 1);
        if (index != -1) {
            int thrmes;
            // thrmes is 1 only for an explicit 0x4005 value of 1. Unlike drawData, the chart type
            // 4 default and the more-than-two-points rule are not applied.
            if (AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 0xA0000, seriesIndexes[index], 0x4005) == 1) {
                thrmes = 1;
            } else {
                thrmes = 0;
            }
            // Bridging across invalid points takes place only when this value is 2.
            int ntype = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 0x30000, -196);
            int maxpage = series[index].count;
            for (int i = 0; i < maxpage; i++) {
                com.android.a.a.ad axis = series[index].path;
                // A point hit ends the test at once, before any segment check for that index.
                if (ChartUtils.getPointRect(axis.b[i], axis.c[i]).b(mode)) {
                    return true;
                }
                // Segment tests need bit 0 of −124, as the drawing does.
                if (AttrHelper.testBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x30000, axisType, -124), 0) && i > 0) {
                    int control1;
                    int control2;
                    int control3;
                    int control4;
                    boolean hit;
                    com.android.a.a.ag shape;
                    // Bridging: the segment runs from the nearest earlier valid point pre1, using
                    // drawData's argument rules. If there is no earlier valid point, nothing is
                    // hit.
                    if (ntype == 2 && !stacked && series[index].getFlag(i)) {
                        int pre1;
                        for (pre1 = i - 1; pre1 >= 0 && (pre1 >= series[index].count || !series[index].getFlag(pre1)); pre1--) {
                        }
                        if (pre1 < 0) {
                            hit = false;
                        } else {
                            int connect;
                            if (thrmes != 0) {
                                // At i == 1, pre1 is 0. If a later valid point exists, the
                                // arguments become 1, −1, 1 and either 1 or that point's index;
                                // otherwise the test falls back to a straight line.
                                if (i == 1) {
                                    boolean[] validFlags = series[index].flags;
                                    control4 = i + 1;
                                    findNext: {
                                        if (validFlags[control4]) {
                                            control3 = i;
                                            control1 = 1;
                                            control4 = 1;
                                        } else {
                                            if (!series[index].flags[control4]) {
                                                for (; control4 < series[index].count; control4++) {
                                                    if (series[index].getFlag(control4)) {
                                                        control3 = i;
                                                        control1 = 1;
                                                        break findNext;
                                                    }
                                                }
                                            }
                                            control1 = -1;
                                            control4 = -1;
                                            control3 = -1;
                                        }
                                    }
                                    if (control1 == -1) {
                                        connect = 0;
                                    } else {
                                        connect = thrmes;
                                    }
                                    control2 = -1;
                                } else if (i < series[index].count - 1) {
                                    // Inner point: control2 is pre1 and control1 the valid point
                                    // before it. pre1 0 gives the first-segment form with anchor 0
                                    // and position 1.
                                    if (pre1 != 0) {
                                        control2 = pre1;
                                        while (true) {
                                            if (control2 < 0) {
                                                control1 = control2;
                                                control2 = -1;
                                                break;
                                            }
                                            if (series[index].getFlag(control2)) {
                                                control1 = control2 - 1;
                                                break;
                                            }
                                            control2--;
                                        }
                                        if (control2 != -1) {
                                            while (true) {
                                                if (control1 < 0) {
                                                    control1 = -1;
                                                    break;
                                                }
                                                if (series[index].getFlag(control1)) {
                                                    break;
                                                }
                                                control1--;
                                            }
                                            control3 = i;
                                            if (control1 != -1) {
                                                connect = thrmes;
                                            } else {
                                                connect = 0;
                                            }
                                        } else {
                                            control3 = i;
                                            control1 = -1;
                                            connect = 0;
                                        }
                                    } else {
                                        control1 = pre1;
                                        connect = thrmes;
                                        control2 = -1;
                                        control3 = 1;
                                    }
                                    // Next valid point after i; with none, control3 becomes count
                                    // − 1 so the last-segment branch is taken.
                                    if (connect != 0) {
                                        control4 = i + 1;
                                        while (true) {
                                            if (control4 < series[index].count) {
                                                if (!series[index].getFlag(control4)) {
                                                    control4++;
                                                    continue;
                                                }
                                            } else {
                                                control4 = -1;
                                            }
                                            if (control4 == -1) {
                                                control3 = series[index].count - 1;
                                            }
                                            break;
                                        }
                                    } else {
                                        control4 = -1;
                                    }
                                } else if (pre1 != 0) {
                                    // Last index with pre1 above 0: the same backward search, with
                                    // no next argument.
                                    control2 = pre1;
                                    while (true) {
                                        if (control2 < 0) {
                                            control1 = control2;
                                            control2 = -1;
                                            break;
                                        }
                                        if (series[index].getFlag(control2)) {
                                            control1 = control2 - 1;
                                            break;
                                        }
                                        control2--;
                                    }
                                    if (control2 != -1) {
                                        while (true) {
                                            if (control1 < 0) {
                                                control1 = -1;
                                                break;
                                            }
                                            if (series[index].getFlag(control1)) {
                                                break;
                                            }
                                            control1--;
                                        }
                                        control3 = i;
                                        if (control1 != -1) {
                                            connect = thrmes;
                                        } else {
                                            connect = 0;
                                        }
                                    } else {
                                        control3 = i;
                                        control1 = -1;
                                        connect = 0;
                                    }
                                    control4 = -1;
                                } else {
                                    // Last index with pre1 0: first-segment form.
                                    control1 = pre1;
                                    connect = thrmes;
                                    control2 = -1;
                                    control4 = -1;
                                    control3 = 1;
                                }
                            } else {
                                // A straight series tests a plain line from pre1.
                                connect = thrmes;
                                control1 = -1;
                                control2 = -1;
                                control4 = -1;
                                control3 = -1;
                            }
                            // Straight segments are tested as a line from pre1 to i, curved ones
                            // as the curve passed through ChartUtils.hitStroke.a.
                            if (connect == 0) {
                                shape = ChartUtils.createLine((double) (int) (axis.b[pre1] * scalex), (double) (int) (axis.c[pre1] * scaley),
                                        (double) (int) (axis.b[i] * scalex), (double) (int) (axis.c[i] * scaley));
                            } else {
                                shape = ChartUtils.hitStroke.a(buildSegmentPath(index, i, control1, control2, control3, control4, scalex, scaley));
                            }
                            hit = shape.contains(mode);
                        }
                    } else {
                        int connect;
                        // Nested labelled blocks. break findControls keeps all four chosen values.
                        // break noNext keeps control1 to control3 but sets control4 to −1, as at
                        // the last index. Falling through resets every index to −1, so the segment
                        // is tested as a straight line from i − 1.
                        findControls: {
                            noNext: {
                                if (thrmes != 0) {
                                    if (i == 1) {
                                        control4 = i + 1;
                                        if (series[index].getFlag(control4)) {
                                            control1 = i - 1;
                                            control3 = i;
                                            connect = thrmes;
                                            control2 = -1;
                                            break findControls;
                                        }
                                    } else if (i < series[index].count - 1) {
                                        control4 = i + 1;
                                        if (series[index].getFlag(control4)) {
                                            control1 = i - 2;
                                            if (series[index].getFlag(control1)) {
                                                control2 = i - 1;
                                                control3 = i;
                                                connect = thrmes;
                                                break findControls;
                                            }
                                        }
                                    } else {
                                        control1 = i - 2;
                                        if (series[index].getFlag(control1)) {
                                            control2 = i - 1;
                                            control3 = i;
                                            connect = thrmes;
                                            break noNext;
                                        }
                                    }
                                    connect = 0;
                                } else {
                                    connect = thrmes;
                                }
                                control1 = -1;
                                control2 = -1;
                                control3 = -1;
                            }
                            control4 = -1;
                        }
                        if (connect == 0) {
                            shape = ChartUtils.createLine((double) (int) (axis.b[i - 1] * scalex), (double) (int) (axis.c[i - 1] * scaley),
                                    (double) (int) (axis.b[i] * scalex), (double) (int) (axis.c[i] * scaley));
                        } else {
                            shape = ChartUtils.hitStroke.a(buildSegmentPath(index, i, control1, control2, control3, control4, scalex, scaley));
                        }
                        hit = shape.contains(mode);
                    }
                    // The first segment hit ends the search.
                    if (hit) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @return 命中数据点时为((序列索引+1)<<16)+点索引+1，命中序列时为(序列索引+1)<<16，
     * 命中上下柱、垂直线或高低点连线时为负的axisType，未命中为0
     */
    @Override
    public int getHitIndex(int type, com.android.a.a.ac mode, float scalex, float scaley) {
        // An empty group hits nothing and returns 0.
        if (emptySeries) {
            return 0;
        }
        // If one point is already selected and the pointer is still over it, chart.getDataIndex()
        // is returned without testing anything else. A selectedPoint of −1 skips this check.
        int selected = getSelectedSeries();
        int selectedPoint = getPointIndex(selected);
        int selectedIndex = toSeriesIndex(selected);
        // Only disconnect 2 turns on bridging in the segment test below.
        int disconnect = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 0x30000, -196);
        int point;
        boolean inPoint;
        if (selectedPoint != -1 && ChartUtils.getPointRect((int) (series[selectedIndex].path.b[selectedPoint] * scalex),
                (int) (series[selectedIndex].path.c[selectedPoint] * scaley)).b(mode)) {
            point = chart.getDataIndex();
            chart.setTipInPointOrLine(true);
            inPoint = true;
        } else {
            point = 0;
            inPoint = false;
        }
        if (!inPoint) {
            int defChartType = getChartType2();
            int defChartSubType = getChartSubType2();
            int chartType1 = chart.getChartType();
            int chartSubType1 = chart.getChartSubType();
            int last = series.length - 1;
            boolean flag = false;
            // Series are tested from the last to the first, so those drawn later are checked
            // first. Setting k to −1 before the break ends the outer loop too, since its update
            // then makes k −2.
            for (int k = last; k >= 0; k = k - 1) {
                int maxpage = series[k].count;

                for (int i = 0; i < maxpage; i++) {
                    com.android.a.a.ad axis = series[k].path;
                    flag = ChartUtils.getPointRect((int) (axis.b[i] * scalex), (int) (axis.c[i] * scaley)).b(mode);
                    if (!series[k].getFlag(i)) {
                        // A point whose getFlag is false is tested only in a stacked later series,
                        // at the previous series' b value and its own c value; otherwise it is
                        // skipped.
                        if (stacked && k > 0) {
                            flag = ChartUtils.getPointRect((int) (series[k - 1].path.b[i] * scalex), (int) (axis.c[i] * scaley)).b(mode);
                        } else {
                            continue;
                        }
                    }
                    if (flag) {
                        chart.setTipInPointOrLine(true);
                        // With type 0 or 2, a point hit gives the series code ((index + 1) << 16),
                        // unless type is 0 and this series is already selected; then it gives the
                        // point code ((index + 1) << 16) + i + 1. Other types always give the
                        // point code. Example: series index 2, point 4 gives 196608 or 196613.
                        if ((type == 0) || (type == 2)) {
                            if ((selected != seriesIndexes[k]) || (type != 0)) {
                                point = seriesIndexes[k] + 1 << 16;
                            } else {
                                point = (seriesIndexes[k] + 1 << 16) + i + 1;
                            }
                        } else {
                            point = (seriesIndexes[k] + 1 << 16) + i + 1;
                        }
                        k = -1;
                        break;
                    }
                }
            }
            // Only when no point matched are the extras tested: up/down bars, then drop lines,
            // then high-low lines. Each needs its attribute to be 1 and a chart type other than 4,
            // and a result below −1 is returned at once.
            if (!flag) {
                if (AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 0x30000, axisType, -120) == 1 && getChartType2() != 4) {
                    int temt = hitTestUpDownBars(type, mode, scalex, scaley);
                    if (temt < -1) {
                        return temt;
                    }
                }
                if (AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 0x30000, axisType, -121) == 1 && getChartType2() != 4) {
                    int temt = hitTestDropLines(type, mode, scalex, scaley);
                    if (temt < -1) {
                        return temt;
                    }
                }
                if (AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 0x30000, axisType, -122) == 1 && getChartType2() != 4) {
                    int temt = hitTestHighLowLines(type, mode, scalex, scaley);
                    if (temt < -1) {
                        return temt;
                    }
                }

                // Segment tests also run from the last series to the first.
                for (int k = last; k >= 0; k = k - 1) {
                    int cbit = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 0xA0000, seriesIndexes[k], 0x3F73);
                    int ctype = cbit == -1 ? (defChartType == chartType1 ? chartSubType1 : defChartSubType) : (cbit & 0xFFFF);
                    cbit = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 0xA0000, seriesIndexes[k], 0x4005);
                    // Curve detection matches drawData's isConnect, including the rule of more
                    // than two points.
                    boolean thrmes = (cbit == 1 || (cbit == -1 && defChartType == 4 && (ctype == 3
                            || ctype == 4))) ? true : false;
                    thrmes = thrmes && (series[k].count > 2);
                    int maxpage = series[k].count;
                    for (int i = 0; i < maxpage; i++) {
                        // The point's fill record, or the series record 72 when it has none; its
                        // line style −155 decides whether the segment can be hit.
                        int gn = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x50000, (seriesIndexes[k] << 16) + i, 74);
                        if (gn == -1) {
                            gn = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0xA0000, seriesIndexes[k], 72);
                        }
                        int lineStyle = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, gn, -155);
                        // A segment ending at i > 0 is tested when its record's style is not 1,
                        // or, with no record at all, unless the chart is type 4 subtype 0.
                        if (i > 0 && (gn != -1 && lineStyle != 1 || gn == -1 && (getChartType2() != 4 || ctype != 0))) {
                            com.android.a.a.ad plot = series[k].path;
                            // Bridging mode uses drawData's argument rules. A missing earlier
                            // valid point leaves flag false, as it was after the point tests.
                            if (disconnect == 2 && !stacked && series[k].getFlag(i)) {
                                int pre1;
                                for (pre1 = i - 1; pre1 >= 0 && (pre1 >= series[k].count || !series[k].getFlag(pre1)); pre1--) {
                                }
                                if (pre1 >= 0) {
                                    int control1;
                                    int control2;
                                    int control3;
                                    int control4;
                                    boolean bl1;
                                    // Curve arguments for bridging, in the same cases as drawData
                                    // but with the i == 1 case placed last.
                                    if (thrmes) {
                                        if (i != 1) {
                                            if (i < series[k].count - 1) {
                                                control1 = pre1;
                                                if (pre1 != 0) {
                                                    while (true) {
                                                        if (control1 < 0) {
                                                            control2 = -1;
                                                            break;
                                                        }
                                                        if (series[k].getFlag(control1)) {
                                                            control2 = control1;
                                                            control1--;
                                                            break;
                                                        }
                                                        control1--;
                                                    }
                                                    if (control2 != -1) {
                                                        while (true) {
                                                            if (control1 < 0) {
                                                                control1 = -1;
                                                                break;
                                                            }
                                                            if (series[k].getFlag(control1)) {
                                                                break;
                                                            }
                                                            control1--;
                                                        }
                                                        if (control1 != -1) {
                                                            control3 = i;
                                                            bl1 = thrmes;
                                                        } else {
                                                            control3 = i;
                                                            bl1 = false;
                                                        }
                                                    } else {
                                                        control3 = i;
                                                        control1 = -1;
                                                        bl1 = false;
                                                    }
                                                } else {
                                                    bl1 = thrmes;
                                                    control2 = -1;
                                                    control3 = 1;
                                                }
                                                if (bl1) {
                                                    control4 = i + 1;
                                                    while (true) {
                                                        if (control4 < series[k].count) {
                                                            if (!series[k].getFlag(control4)) {
                                                                control4++;
                                                                continue;
                                                            }
                                                        } else {
                                                            control4 = -1;
                                                        }
                                                        if (control4 == -1) {
                                                            control3 = series[k].count - 1;
                                                        }
                                                        break;
                                                    }
                                                } else {
                                                    control4 = -1;
                                                }
                                            } else if (pre1 == 0) {
                                                control1 = pre1;
                                                bl1 = thrmes;
                                                control3 = 1;
                                                control2 = -1;
                                                control4 = -1;
                                            } else {
                                                control1 = pre1;
                                                while (true) {
                                                    if (control1 < 0) {
                                                        control2 = -1;
                                                        break;
                                                    }
                                                    if (series[k].getFlag(control1)) {
                                                        control2 = control1;
                                                        control1--;
                                                        break;
                                                    }
                                                    control1--;
                                                }
                                                if (control2 == -1) {
                                                    control3 = i;
                                                    bl1 = false;
                                                    control1 = -1;
                                                    control4 = -1;
                                                } else {
                                                    while (true) {
                                                        if (control1 < 0) {
                                                            control1 = -1;
                                                            break;
                                                        }
                                                        if (series[k].getFlag(control1)) {
                                                            break;
                                                        }
                                                        control1--;
                                                    }
                                                    control3 = i;
                                                    control4 = -1;
                                                    if (control1 != -1) {
                                                        bl1 = thrmes;
                                                    } else {
                                                        bl1 = false;
                                                    }
                                                }
                                            }
                                        } else {
                                            boolean[] validFlags = series[k].flags;
                                            control4 = i + 1;
                                            findNext: {
                                                if (validFlags[control4]) {
                                                    control3 = i;
                                                    control1 = 1;
                                                    control4 = 1;
                                                } else {
                                                    if (!series[k].flags[control4]) {
                                                        for (; control4 < series[k].count; control4++) {
                                                            if (series[k].getFlag(control4)) {
                                                                control3 = i;
                                                                control1 = 1;
                                                                break findNext;
                                                            }
                                                        }
                                                    }
                                                    control1 = -1;
                                                    control3 = -1;
                                                    control4 = -1;
                                                }
                                            }
                                            if (control1 != -1) {
                                                control2 = -1;
                                                bl1 = thrmes;
                                            } else {
                                                control2 = -1;
                                                bl1 = false;
                                            }
                                        }
                                    } else {
                                        bl1 = thrmes;
                                        control1 = -1;
                                        control3 = -1;
                                        control2 = -1;
                                        control4 = -1;
                                    }
                                    com.android.a.a.ag shape;
                                    // bl1 true tests the curve through hitStroke; false tests the
                                    // straight line from pre1 to i.
                                    if (bl1) {
                                        shape = ChartUtils.hitStroke.a(buildSegmentPath(k, i,
                                                control1, control2, control3, control4, scalex,
                                                scaley));
                                    } else {
                                        shape = ChartUtils.createLine((double) (int) (plot.b[pre1] * scalex), (double) (int) (plot.c[pre1] * scaley),
                                                (double) (int) (plot.b[i] * scalex), (double) (int) (plot.c[i] * scaley));
                                    }
                                    flag = shape.contains(mode);
                                }
                            } else {
                                // Adjacent segment from i − 1, with the same labelled-block choice
                                // as drawData; without the needed neighbours, the curve falls back
                                // to a straight line.
                                int control1;
                                int control2;
                                int control3;
                                int control4;
                                boolean bl1;
                                findControls: {
                                    if (thrmes) {
                                        if (i != 1) {
                                            if (i < series[k].count - 1) {
                                                control4 = i + 1;
                                                if (series[k].getFlag(control4)) {
                                                    control1 = i - 2;
                                                    if (series[k].getFlag(control1)) {
                                                        control2 = i - 1;
                                                        control3 = i;
                                                        bl1 = thrmes;
                                                        break findControls;
                                                    }
                                                }
                                            } else {
                                                control1 = i - 2;
                                                if (series[k].getFlag(control1)) {
                                                    control2 = i - 1;
                                                    control3 = i;
                                                    control4 = -1;
                                                    bl1 = thrmes;
                                                    break findControls;
                                                }
                                            }
                                        } else {
                                            control4 = i + 1;
                                            if (series[k].getFlag(control4)) {
                                                control1 = i - 1;
                                                control3 = i;
                                                bl1 = thrmes;
                                                control2 = -1;
                                                break findControls;
                                            }
                                        }
                                        bl1 = false;
                                    } else {
                                        bl1 = thrmes;
                                    }
                                    control1 = -1;
                                    control2 = -1;
                                    control3 = -1;
                                    control4 = -1;
                                }
                                com.android.a.a.ag shape;
                                if (bl1) {
                                    shape = ChartUtils.hitStroke.a(buildSegmentPath(k, i,
                                            control1, control2, control3, control4, scalex,
                                            scaley));
                                } else {
                                    shape = ChartUtils.createLine((double) (int) (plot.b[i - 1] * scalex),
                                            (double) (int) (plot.c[i - 1] * scaley),
                                            (double) (int) (plot.b[i] * scalex),
                                            (double) (int) (plot.c[i] * scaley));
                                }
                                flag = shape.contains(mode);
                            }
                            // A segment hit marks the tip as not on a point. Type 0 gives the
                            // series code unless that series is already selected; any other type,
                            // including 2, gives the point code.
                            if (flag) {
                                chart.setTipInPointOrLine(false);
                                if (type == 0) {
                                    if (selected != seriesIndexes[k]) {
                                        point = seriesIndexes[k] + 1 << 16;
                                    } else {
                                        point = (seriesIndexes[k] + 1 << 16) + i + 1;
                                    }
                                } else {
                                    point = (seriesIndexes[k] + 1 << 16) + i + 1;
                                }
                                k = -1;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return point;
    }

    @Override
    public void release() {
        // Drops the region references before the base class releases its state.
        highLowRegion = null;
        upDownRegion = null;
        dropLineRegion = null;
        pointRegion = null;
        barRegion = null;
        super.release();
    }

    /**
     * Refreshes the base, calls computeData(false, false), and returns buildMinPoints' result:
     * true when a default axis limit was widened for a curve that overshoots.
     */
    @Override
    public boolean isLinked() {
        refreshBase();
        super.computeData(false, false);
        return buildMinPoints();
    }

    /**
     * 计算平滑曲线段的外接范围，超出绘图区时调整坐标轴的默认最值，有调整时返回true
     */
    protected boolean buildMinPoints() {
        if (emptySeries) {
            return false;
        }
        int maxPointNum = chart.getMaxPointNum();
        int seriesNums = seriesIndexes.length;
        int disconnect = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 0x30000, -196);
        // The same −124 attribute that drawData calls dispBlank; its bit 0 gates the adjacent
        // curves.
        int linelength = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x30000, axisType, -124);
        boolean isy = AttrHelper.testBit(linelength, 0);
        com.android.a.a.ae charea = chart.getChartArea().getPlotRect();
        // x1, y1, x2 and y2 start as the plot rect's edges and only grow outwards. Each curved
        // segment can lower x1 and y1 and raise x2 and y2 to its bounds.
        int x1 = charea.a;
        int y1 = charea.b;
        int x2 = charea.a + charea.c;
        int y2 = charea.b + charea.d;
        for (int num = 0; num < seriesNums; num++) {
            int isStack = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 0xA0000, seriesIndexes[num], 0x4005);
            // Same curve rule as drawData's isConnect. Straight series never change the limits.
            boolean draw = ((isStack == 1 || (isStack == -1 && getChartType2() == 4
                    && (getChartSubType2() == 3 || getChartSubType2() == 4)))
                    && (series[num].count > 2)) ? true : false;
            for (int i = 0; i < maxPointNum; i++) {
                if (i < series[num].count) {
                    boolean valid = series[num].getFlag(i);
                    if ((valid || (stacked && num > 0)) && i > 0) {
                        boolean positive = true;
                        // Same neighbour check as drawData: with disconnect 2, a missing needed
                        // neighbour blocks the adjacent curve.
                        if (draw == true) {
                            if (i == 1) {
                                if (!series[num].getFlag(i + 1)) {
                                    if (disconnect == 2) {
                                        positive = false;
                                    }
                                }
                            } else if (i < series[num].count - 1) {
                                if (!series[num].getFlag(i + 1) || !series[num].getFlag(i - 2)) {
                                    if (disconnect == 2) {
                                        positive = false;
                                    }
                                }
                            } else {
                                if (!series[num].getFlag(i - 2)) {
                                    if (disconnect == 2) {
                                        positive = false;
                                    }
                                }
                            }
                        }
                        int prev = i - 1;
                        boolean connect;
                        int bottom;
                        int right;
                        if ((series[num].getFlag(prev) && positive == true || stacked && num > 0) && isy) {
                            int control1;
                            int control2;
                            int control3;
                            int control4;
                            // Same argument choice as drawData's labelled block; falling through
                            // leaves connect false.
                            findControls: {
                                if (draw) {
                                    if (i == 1) {
                                        control4 = i + 1;
                                        if (series[num].getFlag(control4)) {
                                            control3 = i;
                                            connect = draw;
                                            control2 = -1;
                                            control1 = prev;
                                            break findControls;
                                        }
                                    } else if (i < series[num].count - 1) {
                                        control4 = i + 1;
                                        if (series[num].getFlag(control4)) {
                                            control1 = i - 2;
                                            if (series[num].getFlag(control1)) {
                                                control3 = i;
                                                control2 = prev;
                                                connect = draw;
                                                break findControls;
                                            }
                                        }
                                    } else {
                                        control1 = i - 2;
                                        if (series[num].getFlag(control1)) {
                                            control3 = i;
                                            control2 = prev;
                                            connect = draw;
                                            control4 = -1;
                                            break findControls;
                                        }
                                    }
                                    control1 = -1;
                                    control2 = -1;
                                    control3 = -1;
                                    control4 = -1;
                                    connect = false;
                                } else {
                                    connect = draw;
                                    control1 = -1;
                                    control2 = -1;
                                    control3 = -1;
                                    control4 = -1;
                                }
                            }
                            // A straight adjacent segment ends the work for this point, so the
                            // bridging step below is skipped for it.
                            if (!connect) {
                                continue;
                            }
                            // The curve is built at scale 1, so its bounds are in unscaled path
                            // units.
                            com.android.a.a.ae bound = buildSegmentPath(num, i,
                                    control1, control2, control3, control4, 1.0F, 1.0F).getBounds();
                            // right and bottom become the larger of the curve's far edges and the
                            // current x2 and y2. They are written back after the bridging step.
                            right = bound.a + bound.c;
                            bottom = bound.b + bound.d;
                            if (bound.a < x1) {
                                x1 = bound.a;
                            }
                            y1 = bound.b < y1 ? bound.b : y1;
                            if (right <= x2) {
                                right = x2;
                            }
                            if (bottom <= y2) {
                                bottom = y2;
                            }
                        } else {
                            // With no adjacent curve, the running far edges stay as they are.
                            connect = draw;
                            right = x2;
                            bottom = y2;
                        }
                        if (disconnect == 2 && AttrHelper.testBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x30000, axisType, -124), 0)
                                && !stacked && valid) {
                            // Bridging reuses prev, first as the backward search index and then as
                            // the anchor argument, with drawData's bridging rules.
                            for (; prev >= 0 && (prev >= series[num].count || !series[num].getFlag(prev)); prev--) {
                            }
                            if (prev >= 0) {
                                int control2;
                                int control3;
                                int control4;
                                if (connect) {
                                    if (i != 1) {
                                        if (i < series[num].count - 1) {
                                            if (prev != 0) {
                                                while (true) {
                                                    if (prev < 0) {
                                                        control2 = -1;
                                                        break;
                                                    }
                                                    if (series[num].getFlag(prev)) {
                                                        control2 = prev;
                                                        prev--;
                                                        break;
                                                    }
                                                    prev--;
                                                }
                                                if (control2 == -1) {
                                                    control3 = i;
                                                    prev = -1;
                                                    connect = false;
                                                } else {
                                                    while (true) {
                                                        if (prev < 0) {
                                                            prev = -1;
                                                            break;
                                                        }
                                                        if (series[num].getFlag(prev)) {
                                                            break;
                                                        }
                                                        prev--;
                                                    }
                                                    if (prev == -1) {
                                                        connect = false;
                                                    }
                                                    control3 = i;
                                                }
                                            } else {
                                                control3 = 1;
                                                control2 = -1;
                                            }
                                            if (connect) {
                                                control4 = i + 1;
                                                while (true) {
                                                    if (control4 < series[num].count) {
                                                        if (!series[num].getFlag(control4)) {
                                                            control4++;
                                                            continue;
                                                        }
                                                    } else {
                                                        control4 = -1;
                                                    }
                                                    if (control4 == -1) {
                                                        control3 = series[num].count - 1;
                                                    }
                                                    break;
                                                }
                                            } else {
                                                control4 = -1;
                                            }
                                        } else if (prev == 0) {
                                            control2 = -1;
                                            control3 = 1;
                                            control4 = -1;
                                        } else {
                                            while (true) {
                                                if (prev < 0) {
                                                    control2 = -1;
                                                    break;
                                                }
                                                if (series[num].getFlag(prev)) {
                                                    control2 = prev;
                                                    prev--;
                                                    break;
                                                }
                                                prev--;
                                            }
                                            if (control2 != -1) {
                                                while (true) {
                                                    if (prev < 0) {
                                                        prev = -1;
                                                        break;
                                                    }
                                                    if (series[num].getFlag(prev)) {
                                                        break;
                                                    }
                                                    prev--;
                                                }
                                                control3 = i;
                                                control4 = -1;
                                                if (prev == -1) {
                                                    connect = false;
                                                }
                                            } else {
                                                control3 = i;
                                                prev = -1;
                                                control4 = -1;
                                                connect = false;
                                            }
                                        }
                                    } else {
                                        // i == 1 case: prev becomes 1 when a later valid point
                                        // exists; otherwise connect turns false.
                                        boolean[] validFlags = series[num].flags;
                                        control4 = i + 1;
                                        findNext: {
                                            if (validFlags[control4]) {
                                                control3 = i;
                                                prev = 1;
                                                control4 = 1;
                                            } else {
                                                if (!series[num].flags[control4]) {
                                                    for (; control4 < series[num].count; control4++) {
                                                        if (series[num].getFlag(control4)) {
                                                            control3 = i;
                                                            prev = 1;
                                                            break findNext;
                                                        }
                                                    }
                                                }
                                                control3 = -1;
                                                prev = -1;
                                                control4 = -1;
                                            }
                                        }
                                        if (prev != -1) {
                                            control2 = -1;
                                        } else {
                                            control2 = -1;
                                            connect = false;
                                        }
                                    }
                                } else {
                                    prev = -1;
                                    control2 = -1;
                                    control3 = -1;
                                    control4 = -1;
                                }
                                // Bridged curve: x2 and y2 take the larger of its far edges and
                                // right/bottom, which already include any adjacent curve. The
                                // continue then skips the plain write-back.
                                if (connect) {
                                    com.android.a.a.ae bound = buildSegmentPath(num, i, prev, control2, control3, control4, 1.0F, 1.0F).getBounds();
                                    x2 = bound.a + bound.c;
                                    y2 = bound.b + bound.d;
                                    x1 = bound.a < x1 ? bound.a : x1;
                                    if (bound.b < y1) {
                                        y1 = bound.b;
                                    }
                                    if (x2 <= right) {
                                        x2 = right;
                                    }
                                    if (y2 <= bottom) {
                                        y2 = bottom;
                                    }
                                    continue;
                                }
                            }
                        }
                        // Write-back of the adjacent curve's far edges when no bridged curve
                        // replaced them.
                        y2 = bottom;
                        x2 = right;
                    }
                }
            }
        }
        boolean changed;
        // Only chart type 4 maps x onto valueAxis, so only it checks for overshoot left and right.
        if (getChartType2() == 4) {
            Range2 limits = valueAxis.getLimits();
            // A curve left of the plot moves the limit at that end. On a reversed axis it is the
            // maximum, if that maximum is default; otherwise it is the minimum, if that minimum is
            // default. Limits are only widened, never narrowed, and are assigned to the Range2
            // that getLimits returns.
            if (x1 < charea.a) {
                double toData = valueAxis.toData(x1);
                if (valueAxis.isReversed() && valueAxis.isDefaultMaxValue() && toData > limits.max) {
                    limits.max = toData;
                    changed = true;
                } else if (valueAxis.isReversed() || !valueAxis.isDefaultMinValue() || !(toData < limits.min)) {
                    changed = false;
                } else {
                    limits.min = toData;
                    changed = true;
                }
            } else {
                changed = false;
            }
            // A curve right of the plot is checked only when the axis maximum is default. It moves
            // the minimum on a reversed axis whose minimum is default, or the maximum on a normal
            // axis.
            if (valueAxis.isDefaultMaxValue() && x2 > charea.a + charea.c) {
                double toData = valueAxis.toData(x2);
                if (valueAxis.isReversed() && valueAxis.isDefaultMinValue() && toData < limits.min) {
                    limits.min = toData;
                    changed = true;
                } else if (!valueAxis.isReversed() && valueAxis.isDefaultMaxValue() && toData > limits.max) {
                    limits.max = toData;
                    changed = true;
                }
            }
        } else {
            changed = false;
        }
        // Vertical overshoot adjusts the axis from getAxis(true). Its new limits go through
        // ChartUtils.roundValue(2, …), which the horizontal ones do not. Example: if a curve
        // reaches y1 = 30 above a plot top of 40, and toData(30) gives 104.37 against a default
        // maximum of 100 on a normal axis, the maximum becomes roundValue(2, 104.37) and changed
        // is true.
        VAxis yAxis = getAxis(true);
        Range2 limits = yAxis.getLimits();
        if (y1 < charea.b) {
            double toData = yAxis.toData(y1);
            if (yAxis.isReversed() && yAxis.isDefaultMinValue() && toData < limits.min) {
                limits.min = ChartUtils.roundValue(2, toData);
                changed = true;
            } else if (!yAxis.isReversed() && yAxis.isDefaultMaxValue() && toData > limits.max) {
                limits.max = ChartUtils.roundValue(2, toData);
                changed = true;
            }
        }
        // Below the plot, a reversed axis with a default maximum takes a larger maximum, and a
        // normal axis with a default minimum takes a smaller minimum. When neither applies, the
        // method returns the flag gathered so far.
        if (y2 > charea.b + charea.d) {
            double toData = yAxis.toData(y2);
            if (yAxis.isReversed() && yAxis.isDefaultMaxValue() && toData > limits.max) {
                limits.max = ChartUtils.roundValue(2, toData);
            } else {
                if (yAxis.isReversed() || !yAxis.isDefaultMinValue() || !(toData < limits.min)) {
                    return changed;
                }
                limits.min = ChartUtils.roundValue(2, toData);
            }
            changed = true;
        }
        return changed;
    }

    /**
     * 计算所有可见标记中的最大尺寸，作为绘制时剪辑区域向外扩展的边距
     */
    protected void buildMaxPoints() {
        // Called from initSeries after the data update; its only output is the clipMargin field.
        if (emptySeries) {
            return;
        }
        int defChartType = getChartType2();
        int defChartSubType = getChartSubType2();
        int chartType1 = chart.getChartType();
        int chartSubType1 = chart.getChartSubType();
        clipMargin = 0;
        int seriesNums = seriesIndexes.length;
        int maxPointNum = chart.getMaxPointNum();
        boolean hasPoints = hasSpecialObject();
        // Uses the chart's width scale, or 0.78125 for dialog charts, the same dialog factor
        // drawData applies to marker sizes.
        float scalex = chart.getWidthScale();
        if (chart.isDialogChart()) {
            scalex = 0.78125f;
        }
        for (int num = 0; num < seriesNums; num++) {
            int symbolColor = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 0xA0000, seriesIndexes[num], 0x3F73);
            int chartSubTypeColor = symbolColor == -1 ? (chartType1 == defChartType ? chartSubType1 : defChartSubType) : (symbolColor & 0xFFFF);
            int seriesMarkerId = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0xA0000, seriesIndexes[num], 0x1E);
            int seriesBaseFill = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0xA0000, seriesIndexes[num], 0x48);
            // Attribute −153 of the fill record (2 when it is −1) sets the default marker size
            // (type − 1) × 2 + 3. Example: 2 gives 5, so with pixelScale 1 and scale 1 the margin
            // is at least 5 pixels.
            int seriesType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, seriesBaseFill, -153);
            seriesType = (seriesType == -1 ? 2 : seriesType);
            int seriesLineStyle = AttrHelper.getIntAttrDSecond(chart.isheet, 268435490, seriesMarkerId, -163);
            int seriesMarkerSize = AttrHelper.getIntAttrDSecond(chart.isheet, 268435490, seriesMarkerId, -161);
            // A marker record with style 0 uses that default size instead of its own −161 size. A
            // series without a marker record always uses the default.
            seriesMarkerSize = ((seriesLineStyle == 0) ? ((seriesType - 1) * 2 + 3) : seriesMarkerSize);
            seriesMarkerSize = (int) (seriesMarkerSize * MeasureUtil.pixelScale * scalex);
            if (seriesMarkerId == -1) {
                seriesMarkerSize = (int) (((seriesType - 1) * 2 + 3) * MeasureUtil.pixelScale * scalex);
            }

            // Only markers that drawData can draw count. Style 1 records are left out, and,
            // without a record, so are the chart types and subtypes that draw no default marker.
            if (seriesLineStyle != 1 && (seriesMarkerId == -1 && (defChartType != 4 || chartSubTypeColor != 2 && chartSubTypeColor != 4)
                    && (defChartType != 2 || chartSubTypeColor != 0 && chartSubTypeColor != 1 && chartSubTypeColor != 2)
                    || seriesMarkerId != -1)) {
                if (clipMargin <= seriesMarkerSize) {
                    clipMargin = seriesMarkerSize;
                }
            }
            // With per-point records, each point's own fill and marker records can raise the
            // margin.
            if (hasPoints) {
                for (int i = 0; i < maxPointNum; i++) {
                    int markerPoints = seriesMarkerId, pointBaseFill = seriesBaseFill;
                    if (hasPoints) {
                        markerPoints = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x50000, (seriesIndexes[num] << 16) + i, 30);
                        if (markerPoints == -1) {
                            markerPoints = seriesMarkerId;
                        }
                        pointBaseFill = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x50000, (seriesIndexes[num] << 16) + i, 74);
                        if (pointBaseFill == -1) {
                            pointBaseFill = seriesBaseFill;
                        }
                    }
                    int pointMarkerStyle = seriesType, pointMarkerSize = seriesMarkerSize;
                    // A point fill record that differs from the series one recomputes the style
                    // value used for the default size.
                    if (pointBaseFill != seriesBaseFill) {
                        pointMarkerStyle = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, pointBaseFill, -153);
                        pointMarkerStyle = (pointMarkerStyle == -1 ? 2 : pointMarkerStyle);
                    }
                    // A point marker record that differs recomputes the size the same way as for
                    // the series.
                    if (markerPoints != seriesMarkerId) {
                        int pointLineStyle = AttrHelper.getIntAttrDSecond(chart.isheet, 268435490, markerPoints, -163);
                        pointMarkerSize = AttrHelper.getIntAttrDSecond(chart.isheet, 268435490, markerPoints, -161);
                        pointMarkerSize = ((pointLineStyle == 0) ? ((pointMarkerStyle - 1) * 2 + 3) : pointMarkerSize);
                        pointMarkerSize = (int) (pointMarkerSize * MeasureUtil.pixelScale * scalex);
                        if (markerPoints == -1) {
                            pointMarkerStyle--;
                            pointMarkerSize = (int) ((pointMarkerStyle * 2 + 3) * MeasureUtil.pixelScale * scalex);
                        }
                    }
                    // Points whose getFlag is false count only on stacked charts, as in drawData's
                    // marker pass.
                    if (!(series[num].getFlag(i) || stacked)) {
                        continue;
                    } else {
                        // Without a record, chart type 4 subtype 2 and chart type 2 subtypes 0 to
                        // 2 add nothing. Every other point can only raise clipMargin, never lower
                        // it.
                        if ((markerPoints == -1 && (defChartType != 4 || chartSubTypeColor != 2)
                                && (defChartType != 2 || chartSubTypeColor != 0 && chartSubTypeColor != 1 && chartSubTypeColor != 2))
                                || (markerPoints != -1)) {
                            if (clipMargin <= pointMarkerSize) {
                                clipMargin = pointMarkerSize;
                            }
                        }
                    }
                }
            }
        }
    }
}
