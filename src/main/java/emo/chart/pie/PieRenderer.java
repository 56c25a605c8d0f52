/*
 * Draws each series shape of this chart (fill, optional shadow, outline) and maps a screen point
 * back to a series and point. drawData loops over the series and may rescale the graphics for
 * full-image output. It picks fill and outline paths from attributes read through AttrHelper, then
 * draws the minPoints lines through drawLabels2 when the flag read with -122 is 1. getHitIndex
 * tries the pointRects rectangles first, then the minPoints rectangles, then the series shape
 * between consecutive path.b positions. Hit codes hold the seriesIndexes value plus one in the
 * high 16 bits and, in some modes, the point index plus one in the low bits.
 */
package emo.chart.pie;

import emo.chart.attr.ChartEditUtil;
import emo.commonkit.AttrHelper;
import emo.commonkit.ShapeUtils;
import emo.ebeans.ThemeColors;
import emo.simpletext.control.ContentTypeUtil;

public class PieRenderer extends PointChartBase {
    /**
     * Draws one line per non-null minPoints entry, from (a, b) to (a, b + d), with w and h passed
     * along for scaling.
     */
    private void drawLabels2(com.android.a.a.p g, boolean fullImage, int mode, float w, float h) {
        if (minPoints == null) {
            return;
        }
        int num = axisType;
        int aap = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 196608, num, 186);
        int rotation = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, aap, -155);

        for (int j = 0; j < minPoints.length; j++) {
            if (minPoints[j] == null) {
                continue;
            }

            // A rotation value of exactly 1 matches neither branch, so no line is drawn for it.
            if (rotation < 1) {
                ChartUtils.drawDefaultLine(g, minPoints[j].a, minPoints[j].b, minPoints[j].a,
                        minPoints[j].b + minPoints[j].d, w, h, mode,
                        AttrHelper.getAttr16432(chart.isheet, chart.chartIndex), AttrHelper.getAttr16630(chart.isheet, chart.chartIndex), 44,
                        new com.android.a.a.ae((int) (minPoints[j].a * w), (int) (minPoints[j].b * h),
                                (int) (minPoints[j].c * w) + 2, (int) (minPoints[j].d * h)));

            } else if (rotation > 1) {
                ChartUtils.drawStyledLine(chart.isheet, aap, g, minPoints[j].a, minPoints[j].b, minPoints[j].a,
                        minPoints[j].b + minPoints[j].d, fullImage, mode, w, h);
            }
        }
    }

    @Override
    public void initSeries() {
        // The base is refreshed before the data is updated.
        refreshBase();
        super.updateData(false);
    }

    @Override
    public void drawData(com.android.a.a.p g, boolean fullImage, int mode, float w, float h) {
        if (emptySeries) {
            return;
        }
        com.android.a.a.q g2d = (com.android.a.a.q) g;
        boolean ss = false;
        float scaleNum = 1.0f;
        // 全图输出时按屏幕分辨率缩放
        if (fullImage && ThemeColors.dpiScaleX != 1) {
            // scaleNum is 72 over the first dpiValues entry; at 96 it is 0.75.
            scaleNum = 72f / ContentTypeUtil.dpiValues[0];
            ss = true;
        }
        float baseLineWidth = 3 * w;
        // With w = 1 and scaleNum 0.75, the width is 3 × 0.75 = 2.25, truncated to 2. Any value
        // below 1 is raised to 1.
        int lineWidth = (int) (ss ? baseLineWidth * scaleNum : baseLineWidth);
        if (lineWidth < 1) {
            lineWidth = 1;
        }

        com.android.a.a.d.a matrix = ShapeUtils.getTransformer();
        int lastIndex = ChartEditUtil.getLastSeriesIndex(chart.isheet, chart.chartIndex);
        int aai = AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex);
        int aap = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);
        int aag = AttrHelper.getAttr16629(chart.isheet, chart.chartIndex);
        int aaf = AttrHelper.getAttr16630(chart.isheet, chart.chartIndex);
        int len = series.length;

        for (int ii = 0; ii < len; ii++) {
            if (series[ii] == null) {
                continue;
            }

            // aam feeds the fill choice through aai2, num_0 feeds the outline choice through
            // rotation, and aam2 == 1 turns on the shadow.
            int aam = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndexes[ii], 66);
            int num_0 = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndexes[ii], 72);
            int aam2 = AttrHelper.getIntAttrAltFlag(chart.isheet, chart.chartIndex, 655360, seriesIndexes[ii], -182, false);

            int rotation = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, num_0, -155);
            int aai2 = AttrHelper.getIntAttrDSecond(chart.isheet, 268435479, aam, -210);
            float scaledW;
            float scaledH;
            // Under ss the graphics is scaled by 1/scaleNum while the shape is built with w and h
            // enlarged by scaleNum. Every path out of this part calls scale(scaleNum, scaleNum)
            // before the next series.
            if (ss) {
                double d2 = 1 / scaleNum;
                g2d.scale(d2, d2);
                scaledW = w * scaleNum;
                scaledH = h * scaleNum;
            } else {
                scaledW = w;
                scaledH = h;
            }

            // Each matrix.b(w, h) on the shared transformer is followed by matrix.b(-w, -h) once
            // the shape is built. Every use in this file keeps that pairing.
            matrix.b(scaledW, scaledH);
            com.android.a.a.ag shape = matrix.a(series[ii].layer);
            matrix.b(-scaledW, -scaledH);
            // Series whose shape bounds have c of 0 or less, or with one point or none, are
            // skipped.
            if (shape.getBounds().c <= 0 || series[ii].count <= 1) {
                if (ss) {
                    g2d.scale(scaleNum, scaleNum);
                }
                continue;
            }

            if (aam2 == 1) {
                ChartUtils.drawShadow(g2d, shape, 2, lineWidth, mode);
            }

            com.android.a.a.g pixelForLabel;
            // The automatic series colour is kept in pixelForLabel so the styled outline below can
            // use it. With attribute fills pixelForLabel stays null.
            if (aai2 < 1) {
                pixelForLabel = ChartUtils.getSeriesColor(seriesIndexes[ii], lastIndex, aap, aai, aag);
                ChartUtils.fillShape(seriesIndexes[ii], g, shape, mode, lastIndex, aap, aai, aag, aaf, fullImage);
            } else {
                ChartUtils.fillShapeWithAttr(chart.isheet, seriesIndexes[ii], aam, g, shape, null, null, 0, fullImage, mode, lastIndex, aap, aai, aag); // choice: the written form (paint, attributes, fillType, print, colorMode, then the automatic-colour args of the fillShape call above), as the twin if/else of DataLabelBase:561-564
                pixelForLabel = null;
            }

            if (ss) {
                g2d.scale(scaleNum, scaleNum);
            }

            // rotation 1 draws no outline. Below 1, the outline is rebuilt at the unscaled w and
            // h.
            if (rotation == 1) {
                continue;
            } else if (rotation < 1) {
                if (aap < 0 && aag < 0) {
                    matrix.b(w, h);
                    shape = matrix.a(series[ii].layer);
                    matrix.b(-w, -h);
                    ChartUtils.drawDefaultOutline(g, shape, w, mode);
                } else if (aag < 0 && aap >= 0 || aag >= 0) {
                    matrix.b(w, h);
                    shape = matrix.a(series[ii].layer);
                    matrix.b(-w, -h);
                    ChartUtils.drawStyledOutline(g, shape, w, mode, aaf, PieLabelUtil.getLineColor(aaf, pixelForLabel, false),
                            PieLabelUtil.getLineWidth(aaf), PieLabelUtil.getLineStyle(aaf));
                }
                continue;
            } else {
                if ((aap >= 0 || aag >= 0)
                        && AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, num_0, -155) == 0) {
                    continue;
                }
            }
            // isLineScaled decides on its own whether the outline uses the 1/scaleNum scaling; the
            // restore below checks the same flag.
            boolean ss_num_0 = ChartUtils.isLineScaled(chart.isheet, num_0, ss);
            float currentScale;
            float currentH;
            if (ss_num_0) {
                double d2 = 1 / scaleNum;
                g2d.scale(d2, d2);
                currentH = h * scaleNum;
                currentScale = w * scaleNum;
            } else {
                currentScale = w;
                currentH = h;
            }

            matrix.b(currentScale, currentH);
            shape = matrix.a(series[ii].layer);
            matrix.b(-currentScale, -currentH);
            ChartUtils.drawOutline(chart.isheet, num_0, g, shape, fullImage, mode, currentScale);
            if (ss_num_0) {
                g2d.scale(scaleNum, scaleNum);
            }
        }

        // The same -122 flag gates hitTestSelection in getHitIndex.
        if (AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 196608, axisType, -122) == 1) {
            drawLabels2(g, fullImage, mode, w, h);
            return;
        }

    }

    /**
     * Returns false as soon as p falls inside any minPoints rectangle grown by 2 on every side.
     * Otherwise op's high 16 bits minus one give the series position; for example, 0x30005 gives
     * 2. The result is true when p is inside that series' shape and its x lies from path.b[i]·w to
     * path.b[i + 1]·w for some i below count.
     */
    @Override
    public boolean hitTest(int op, com.android.a.a.ac p, float w, float h) {
        if (minPoints != null) {
            com.android.a.a.ae pathHit = new com.android.a.a.ae();
            for (int i = 0; i < minPoints.length; i++) {
                if (minPoints[i] == null) {
                    continue;
                }
                pathHit.a((int) (minPoints[i].a * w) - 2, (int) (minPoints[i].b * h) - 2,
                        (int) (minPoints[i].c * w) + 4, (int) (minPoints[i].d * h) + 4);
                if (pathHit.b(p)) {
                    return false;
                }
            }
        }

        int si = toSeriesIndex((op >> 16) - 1);
        if (si != -1) {
            com.android.a.a.d.a matrix = ShapeUtils.getTransformer();
            matrix.b(w, h);
            com.android.a.a.ag shape = matrix.a(series[si].layer);
            matrix.b(-w, -h);
            int length = series[si].count;
            com.android.a.a.ad cumPoints = series[si].path;
            for (int i = 0; i < length; i++) {
                if (shape.contains(p)) {
                    if (p.x >= (int) (cumPoints.b[i] * w)) {
                        if (i + 1 < cumPoints.b.length && p.x <= (int) (cumPoints.b[(i + 1)] * w)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * The second value is halfway from path.c to a base x0. x0 is the category origin pixel or,
     * for stacked series after the first, path.c of the nearest earlier series with points; the
     * search stops at series 0 whatever its count. With pix1 = 100 and x0 = 40 the result is 100 +
     * (40 - 100) / 2 = 70.
     */
    @Override
    protected int[] getPointIndices(int dsi, int pointIndex) {
        int x0 = categoryAxis.toPixel(categoryAxis.getOrigin());
        if ((dsi > 0) && (stacked)) {
            int i;
            for (i = dsi - 1; (i > 0) && (series[i].count <= 0); i--)
                ;
            if (i >= 0)
                x0 = series[i].path.c[pointIndex];
        }
        int pix0 = series[dsi].path.b[pointIndex];
        int pix1 = series[dsi].path.c[pointIndex];
        return new int[] { pix0, pix1 + (x0 - pix1) / 2 };
    }

    /**
     * Series are scanned from last to first. A pointRects hit sets the tip flag to true, and a
     * shape hit sets it to false.
     */
    @Override
    public int getHitIndex(int mode, com.android.a.a.ac p, float w, float h) {
        if (emptySeries) {
            return 0;
        }

        com.android.a.a.d.a matrix = ShapeUtils.getTransformer();
        matrix.b(w, h);
        int len = series.length;
        int result = 0;
        boolean get = false;
        for (int ss = len - 1; ss >= 0; ss--) {
            int itemCount = series[ss].count;

            com.android.a.a.ad cumPoints = series[ss].path;
            com.android.a.a.ag shape = matrix.a(series[ss].layer);
            for (int i = 0; i < itemCount; i++) {
                com.android.a.a.ae pointHit = pointRects[ss][i];
                pointHit.a((int) (pointHit.a() * (double) w), (int) (pointHit.b() * (double) h),
                        (int) (pointHit.d() * (double) w), (int) (pointHit.c() * (double) h));
                if (pointHit.b(p)) {
                    chart.setTipInPointOrLine(true);
                    // Modes 0 and 2 encode only the series. In other modes, seriesIndexes value 2
                    // and point 4 give (3 << 16) + 5 = 196613.
                    result = (mode != 0 && mode != 2) ? ((seriesIndexes[ss] + 1) << 16) + i + 1
                            : ((seriesIndexes[ss] + 1) << 16);
                    // Setting i and ss ends both loops, and get keeps the later checks for this
                    // series from running.
                    i = itemCount;
                    ss = -1;
                    get = true;
                    continue;
                }
            }
            // A result below -1 from hitTestSelection is returned at once, after the transformer
            // pairing call.
            if (!get) {
                if (AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 196608, axisType, -122) == 1) {

                    int hitIndex = hitTestSelection(mode, p, w, h);
                    if (hitIndex < -1) {
                        matrix.b(-w, -h);
                        return hitIndex;
                    }
                }
            }
            // Series with 10000 or more points skip the shape test.
            if (get || itemCount >= 10000) {
                continue;
            }
            for (int i = 0; i < itemCount; i++) {
                if (shape.contains(p)) {
                    // x is accepted between consecutive path.b positions in either order, so the
                    // test does not depend on which way those positions run.
                    if (((p.x >= cumPoints.b[i] * w) && (i + 1 < cumPoints.b.length)
                            && (p.x <= cumPoints.b[(i + 1)] * w))
                            || ((p.x <= cumPoints.b[i] * w) && (i + 1 < cumPoints.b.length)
                            && (p.x >= cumPoints.b[(i + 1)] * w))) {

                        chart.setTipInPointOrLine(false);
                        result = (mode != 0 && mode != 2) ? ((seriesIndexes[ss] + 1) << 16) + i + 1
                                : ((seriesIndexes[ss] + 1) << 16);
                        i = itemCount;
                        ss = -1;
                    }
                }
            }
        }

        // This closes the matrix.b(w, h) made at the start; the emptySeries return happens before
        // that call.
        matrix.b(-w, -h);
        return result;

    }

    /**
     * Returns -axisType on a hit inside a minPoints rectangle grown by 2 per side, and -1
     * otherwise. Mode 1 sets up/down to 4, and other modes select item 44. Callers treat only
     * values below -1 as hits, so an axisType of 0 or 1 reads as a miss.
     */
    private int hitTestSelection(int mode, com.android.a.a.ac p, float w, float h) {
        chart.setUpDown(0);
        if (minPoints == null) {
            return -1;
        }
        com.android.a.a.ae pointHit = new com.android.a.a.ae();
        for (int i = 0; i < minPoints.length; i++) {
            if (minPoints[i] == null) {
                continue;
            }
            pointHit.a((int) (minPoints[i].a * w) - 2, (int) (minPoints[i].b * h) - 2,
                    (int) (minPoints[i].c * w) + 4, (int) (minPoints[i].d * h) + 4);
            if (pointHit.b(p)) {
                if (mode != 1) {
                    chart.setSelectedItem(44);
                } else {
                    chart.setUpDown(4);
                }
                return -axisType;
            }
        }
        return -1;
    }
}
