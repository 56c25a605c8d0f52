/*
 * Builds and draws one 3D series shape whose base is a ring of points on an ellipse (points[0])
 * and whose top (points[1]) is either a single apex or a scaled copy of the ring, depending on the
 * chart subtype. rebuild reads the label attributes and builds the geometry. It then calls
 * findSpan to find the widest-angled span of the ring, builds faces and edge polylines from that
 * span, and colors the faces. draw paints the side faces selected by that span, then the cap
 * faces, then the edge polylines, and getLabelPoint uses the same span. indexRange and subSeries
 * are set only in rebuild, so rebuild must run before draw, getLabelPoint or release use them.
 */
package emo.chart.surface;

import com.android.a.a.g;
import com.android.a.a.ac;
import com.android.a.a.d.i;

import emo.chart.control.VChart;
import emo.commonkit.AttrHelper;
import emo.commonkit.ConstantPool;
import app.doors.DoorsRecord;

import java.util.ArrayList;

/**
 * 声明一个系列对象
 */
public class ChartSeries extends Solid3DShape {

    // 判断拐角
    private int [] findSpan() {
        // Finds the two base-ring points that are farthest apart in angle as seen from a center
        // point. Returns {lower index, higher index, midFarther, inside}, which rebuild stores as
        // indexRange.
        double centerY = 0.0;
        double centerX = 0.0;
        double max = 0;
        int max_i = 0, max_j = 0;

        // For subtypes divisible by 3 the center is the screen position of points[1][0]; otherwise
        // it is the anchor projected by context.computeAnchor.
        if(context.getChart().getChartSubType() % 3 == 0) {
            centerX = (points[1][0]).getScreenX();
            centerY = (points[1][0]).getScreenY();
        }
        else {
            centerX = context.computeAnchor(orientation, groupIndex, pointIndex, anchor.getX(), anchor.getY(), anchor.getZ())[0];
            centerY = context.computeAnchor(orientation, groupIndex, pointIndex, anchor.getX(), anchor.getY(), anchor.getZ())[1];
        }
        int count = points[0].length;

        // Each pair of base points is compared once; with fewer than two points the loops do
        // nothing and both indices stay 0.
        for (int first = 0; first < count - 1; ++first) {
            double baseAngle = Math.atan2(points[0][first].getScreenY() - centerY, points[0][first].getScreenX() - centerX);
            for (int second = first + 1; second < count; ++second) {
                double angle = Math.abs(Math.atan2(points[0][second].getScreenY() - centerY, points[0][second].getScreenX() - centerX) - baseAngle);
                // Folds the difference into 0..π so pairs across the ±π seam of atan2 are measured
                // the short way: angles of 170° and −170° differ by 340°, which folds to 20°.
                if (!(angle <= 3.141592653589793)) angle = 6.283185307179586 - angle;
                // The strict comparison keeps the first pair found when several pairs share the
                // largest angle.
                if (angle > max) {
                    max = angle;
                    max_i = first;
                    max_j = second;
                }
            }
        }

        // Reorders the pair so that max_j is the lower index and max_i the higher; buildSubSeries
        // and draw walk from indexRange[0] to indexRange[1] on that basis.
        int first = max_i;
        max_i = Math.max(first, max_j);
        max_j = Math.min(first, max_j);
        double x1 = points[0][max_j].getScreenX();
        double y1 = points[0][max_j].getScreenY();
        double x2 = points[0][max_i].getScreenX();
        double y2 = points[0][max_i].getScreenY();
        // The middle sample is the point at the middle index, e.g. span ends 2 and 7 give index 4.
        double xMid = points[0][(max_j + max_i) / 2].getScreenX();
        double yMid = points[0][(max_j + max_i) / 2].getScreenY();

        // Squared distances are enough here because only their order is compared.
        double v1 = Math.pow(x1 - centerX, 2) + Math.pow(y1 - centerY, 2);
        double v2 = Math.pow(x2 - centerX, 2) + Math.pow(y2 - centerY, 2);
        double v3 = Math.pow(xMid - centerX, 2) + Math.pow(yMid - centerY, 2);
        // midFarther is 1 only when the middle point is strictly farther from the center than both
        // span ends; as indexRange[2], together with the sign of seriesGap, it decides which arc
        // buildSubSeries and draw use.
        int midFarther = (v3 > v1 && v3 > v2) ? 1 : 0;
        // Builds a closed polygon through the base ring in index order to test whether the center
        // lies within the base outline.
        com.android.a.a.d.i inkPath = new com.android.a.a.d.i(1);
        inkPath.moveTo((float) points[0][0].getScreenX(), (float) points[0][0].getScreenY());

        for (int k = 1; k < count; ++k) inkPath.lineTo((float) points[0][k].getScreenX(), (float) points[0][k].getScreenY());
        inkPath.closePath();
        // inside becomes indexRange[3]: when it is 1, buildSubSeries uses the whole base ring and
        // draw paints every side face instead of a span.
        int inside = (inkPath.contains(centerX, centerY)) ? 1 : 0;

        return new int[]{max_j, max_i, midFarther, inside};
    }

    /**
     * Creates the edge polylines painted at the end of draw. With the center outside the base
     * outline there are four: the two lines joining base and top at the span ends, plus the base
     * and top arcs between those ends. With the center inside there is one, the whole base ring.
     */
    private void buildSubSeries() {
        double chartX = context.getCenterX();
        double chartY = context.getCenterY();
        // origin is 0 for subtypes 1, 2, 4 and 5 and the first Y axis origin otherwise; draw uses
        // the same test, so both methods pick the same arc.
        double origin = (context.getChart().getChartSubType() == 1 || context.getChart().getChartSubType() == 2 || context.getChart().getChartSubType() == 4 || context.getChart().getChartSubType() == 5) ? 0 : context.getChart().getChartArea().getYAxes(0).getOrigin();

        if(indexRange[3] == 0) {
            subSeries = new Polyline3DPainter[4];
            Point3D[] point3D = {points[0][indexRange[0]], points[1][indexRange[0]]};
            Point3D[] point3D1 = {points[0][indexRange[1]], points[1][indexRange[1]]};

            subSeries[0] = new Polyline3DPainter(point3D, chartX, chartY, this.scale);
            subSeries[1] = new Polyline3DPainter(point3D1, chartX, chartY, this.scale);

            Point3D[]points1, points2;

            // The inner arc from indexRange[0] to indexRange[1] is chosen when the series lies on
            // the origin's positive side (or the negative side with a reversed axis) and
            // indexRange[2] matches the sign of seriesGap. Otherwise the wrap-around arc is used.
            if (((orientation >= origin && !context.getChart().getChartArea().getYAxes(0).isReversed())
                    || (orientation < origin && context.getChart().getChartArea().getYAxes(0).isReversed()))
                    && ((indexRange[2] == 1 && context.getContext().getSeriesGap() > 0) || (indexRange[2] == 2 && context.getContext().getSeriesGap() < 0))) {
                // The inner arc holds indexRange[1] − indexRange[0] + 1 points; a span of 2..7
                // gives 6 points, indices 2 through 7.
                points1 = new Point3D[indexRange[1] - indexRange[0] + 1];
                points2 = new Point3D[indexRange[1] - indexRange[0] + 1];

                for (int i = 0; i < points1.length; ++i) {
                    points1[i] = points[0][indexRange[0]+i];
                    points2[i] = points[1][indexRange[0]+i];
                }

                subSeries[2] = new Polyline3DPainter(points1, chartX, chartY, this.scale);
                subSeries[3] = new Polyline3DPainter(points2, chartX, chartY, this.scale);
            }
            else {
                // The wrap-around arc walks down from indexRange[0] to 0, then from the last index
                // down to indexRange[1]. With 10 points and a span of 2..7 its size is 10 − 7 + 2
                // + 1 = 6, holding indices 2, 1, 0, 9, 8, 7 in slots 0 to 5.
                points1 = new Point3D[points[0].length - indexRange[1] + indexRange[0] + 1];
                points2 = new Point3D[points[0].length - indexRange[1] + indexRange[0] + 1];
                for (int i = indexRange[0]; i >= 0; --i) {
                    points1[indexRange[0] - i] = points[0][i];
                    points2[indexRange[0] - i] = points[1][i];
                }
                for (int i = points[0].length - 1; i >= indexRange[1]; --i) {
                    // The slot for i = 9 is 2 + 10 − 9 = 3, which follows directly after the first
                    // loop's last slot, indexRange[0].
                    points1[indexRange[0] + points[0].length - i] = points[0][i];
                    points2[indexRange[0] + points[0].length - i] = points[1][i];
                }
                subSeries[2] = new Polyline3DPainter(points1, chartX, chartY, this.scale);
                subSeries[3] = new Polyline3DPainter(points2, chartX, chartY, this.scale);
            }
        }
        else {
            // The center lies inside the base outline, so a single polyline traces the whole base
            // ring.
            subSeries = new Polyline3DPainter[1];
            subSeries[0] = new Polyline3DPainter(points[0], chartX, chartY, this.scale);
        }
    }

    // 设置外观颜色
    private void applyColors() {
        // Shades the n side faces by their distance around the ring from a brightest index.
        // faces[n] gets the default color and faces[n + 1] gets the series color at 75%.
        int n = points[0].length;
        // Integer division truncates toward zero here, so offsets below 120 give quarter 0.
        int quarter = (context.getContext().getDataLabelOffset() - 30) / 90;
        // Rounds the offset to a 90° step (a remainder above 30 rounds up), adds 225, wraps to
        // 0..359 and maps the result to a face index. Example with n = 36 and offset 120: quarter
        // is 1, the remainder of 30 is not above 30, (90 + 225) % 360 = 315, and 315 · 36 / 360 =
        // 31.
        int brightest = ((quarter + (context.getContext().getDataLabelOffset() - quarter * 90 > 30 ? 1 : 0)) * 90 + 225) % 360 * n / 360;
        VChart chart = context.getChart();
        // The true flag gives the gradient start color and false gives the end color. When either
        // is null, the matching colors of the faces are not set.
        com.android.a.a.g sgradient = ChartGeometry.resolveSeriesColor(chart, seriesIndex, labelIndex, context.getChart().getChartType(), true, selectedIndex, context.getContext().getYValueCount());
        com.android.a.a.g egradient = ChartGeometry.resolveSeriesColor(chart, seriesIndex, labelIndex, context.getChart().getChartType(), false, selectedIndex, context.getContext().getYValueCount());
        if (sgradient != null) {
            int sred = sgradient.getRed();
            int sgreen = sgradient.getGreen();
            int sblue = sgradient.getBlue();
            faces[n].setStartColor(com.android.a.a.g.DEFAULT_COLOR);
            double shade = 0.75;
            // Adding 0.5 before the int cast rounds each channel to the nearest value.
            faces[n + 1].setStartColor(ConstantPool.colorFromRgb((int)(sred * shade + 0.5), (int)(sgreen * shade + 0.5), (int)(sblue * shade + 0.5)));
            for (int i = 0; i < n; ++i) {
                // j is the distance around the ring from brightest: if the direct distance is at
                // least half the ring, the other direction, n − j − 1, is used.
                int j = Math.abs(i - brightest);
                if (j >= n / 2) {
                    j = n - j - 1;
                }
                // d falls by 2/n per step from 1 at brightest and is clamped at 0.64. With n = 36
                // and brightest 22, i = 20 gives j = 2 and d ≈ 0.889; i = 2 gives j = 20, folded
                // to 15, so d ≈ 0.167, which is clamped to 0.64.
                double d = 1.0 - (double)j * 2 / (double)n;
                if (!(d > 0.64)) {
                    d = 0.64;
                }faces[i].setStartColor(ConstantPool.colorFromRgb((int)(d * sred + 0.5), (int)(d * sgreen + 0.5), (int)(d * sblue + 0.5)));
            }
        }
        if (egradient != null) {
            int eRed = egradient.getRed();
            int eGreen = egradient.getGreen();
            int eBlue = egradient.getBlue();
            faces[n].setEndColor(com.android.a.a.g.DEFAULT_COLOR);
            double shade = 0.75;
            faces[n + 1].setEndColor(ConstantPool.colorFromRgb((int)(eRed * shade + 0.5), (int)(eGreen * shade + 0.5), (int)(eBlue * shade + 0.5)));
            // The end colors get the same shading as the start colors above.
            for (int i = 0; i < n; ++i) {
                int j = Math.abs(i - brightest);
                if (j >= n / 2) {
                    j = n - j - 1;
                }
                double d = 1.0 - (double)j * 2 / (double)n;
                if (!(d > 0.64)) {
                    d = 0.64;
                }faces[i].setEndColor(ConstantPool.colorFromRgb((int)(d * eRed + 0.5), (int)(d * eGreen + 0.5), (int)(d * eBlue + 0.5)));
            }
        }
    }

    /**
     * Returns the midpoint between vertex 0 of the face at indexRange[0] and vertex 3 of the face
     * at indexRange[1]. Each point is scaled and offset from the context center, y is flipped so
     * that larger model y is higher on screen, and the result is truncated to int.
     */
    @Override
    public com.android.a.a.ac getLabelPoint(boolean b) {
        int n = indexRange[0];
        int n2 = indexRange[1];
        double x = faces[n].getVertices()[0].getScreenX() * this.scale + context.getCenterX();
        double x2 = faces[n2].getVertices()[3].getScreenX() * this.scale + context.getCenterX();
        double y = context.getCenterY() - faces[n].getVertices()[0].getScreenY() * this.scale;
        double y2 = context.getCenterY() - faces[n2].getVertices()[3].getScreenY() * this.scale;
        return new com.android.a.a.ac((int)(x2 + (x - x2) / 2.0),
                (int)(y2 + (y - y2) / 2.0));
    }

    /**
     * 更新简单系列
     */
    @Override
    public void rebuild() {
        VChart chart = context.getChart();

        // Packs the series index into the upper 16 bits and the point index into the lower 16 as
        // the key for per-point attributes; series 2, point 5 gives 131077.
        int seriesAndPoint = (seriesIndex<<16) + pointIndex;
        int seriesLabelIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndex, 66);
        int pointLabelIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, seriesAndPoint,68);

        // A point-level label index overrides the series one unless it is −1.
        labelIndex = (pointLabelIndex==-1)? seriesLabelIndex: pointLabelIndex;

        int seriesLabelIndexAlt = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndex, 72);
        int pointLabelIndexAlt = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, seriesAndPoint, 74);
        labelIndexAlt = (pointLabelIndexAlt==-1)? seriesLabelIndexAlt: pointLabelIndexAlt;

        // With varyColors on and no series-level label index, selectedIndex takes the point index,
        // so each point is colored separately.
        if(seriesLabelIndex == -1 && context.isVaryColors()) {
            selectedIndex = pointIndex;
        }

        // The order is required: computeGeometry creates points, findSpan reads their screen
        // coordinates, buildSubSeries reads the resulting indexRange, and applyColors colors the
        // faces built before it.
        prepareData();

        // 计算几何模型
        computeGeometry();

        updateGrid();

        // 找出拐角
        indexRange = findSpan();
        buildFaces();
        // 构建子系列
        buildSubSeries();

        // Colors are applied only when seriesIndex is not negative.
        if (seriesIndex > -1) {
            // 设置系列外观颜色
            applyColors();
        }
    }

    /**
     * 绘制系列对象
     */
    @Override
    public void draw(com.android.a.a.p g, boolean b, int pr, float base_offset_x, float base_offset_y) {
        // Paints the side faces chosen by indexRange, then the cap faces by subtype and by side of
        // origin. It reports through updateGroupIndex and finally paints the edge polylines.
        VChart chart = context.getChart();
        double origin = (context.getChart().getChartSubType() == 1 || context.getChart().getChartSubType() == 2 || context.getChart().getChartSubType() == 4 || context.getChart().getChartSubType() == 5) ? 0 : context.getChart().getChartArea().getYAxes(0).getOrigin();
        DoorsRecord isheet = chart.isheet;
        int chartIndex = chart.chartIndex;
        int globalID = AttrHelper.getAttrFlag196608(isheet, chartIndex);
        int background = AttrHelper.getAttr16432(isheet, chartIndex);
        int border = AttrHelper.getAttr16629(isheet, chartIndex);
        int length = points[0].length;
        int j = 0;

        // When the first face has neither paint, only the outlines of the two cap faces are drawn,
        // in the else branch below.
        if (faces[0].getPrimaryPaint() != null || faces[0].getSecondaryPaint() != null) {
            // 只绘制靠近用户面
            if(indexRange[3] == 0) {
                if (((orientation >= origin && !context.getChart().getChartArea().getYAxes(0).isReversed())
                        || (orientation < origin && context.getChart().getChartArea().getYAxes(0).isReversed()))
                        && ((indexRange[2] == 1 && context.getContext().getSeriesGap() > 0) || (indexRange[2] == 2 && context.getContext().getSeriesGap() < 0))) {
                    // Inner arc: faces from indexRange[0] up to, but not including, indexRange[1],
                    // the same arc buildSubSeries chose.
                    for(int index = indexRange[0]; index < indexRange[1]; ++index) {
                        faces[index].paintFace(
                                isheet, chartIndex, g,
                                seriesIndex, -0x9, labelIndex, labelIndexAlt,
                                b, pr, globalID,
                                base_offset_x, base_offset_y, false, true);
                    }
                }
                else {
                    // Wrap-around arc: faces from indexRange[0] down to 0, then from indexRange[1]
                    // to the last side face.
                    for (int index = indexRange[0]; index >= 0; --index) {
                        faces[index].paintFace(
                                isheet, chartIndex,
                                g, seriesIndex, -0x9, labelIndex, labelIndexAlt,
                                b, pr, globalID,
                                base_offset_x, base_offset_y, false, true);
                    }
                    for(int index = indexRange[1]; index < length; ++ index) {
                        faces[index].paintFace(isheet, chartIndex, g, seriesIndex, -0x9, labelIndex, labelIndexAlt, b, pr, globalID, base_offset_x, base_offset_y, false, true);
                    }
                }
            }
            else {
                // The center lies inside the base outline, so every side face is painted.
                for(int index = 0; index < length; ++index) {
                    faces[index].paintFace(isheet, chartIndex, g, seriesIndex, -0x9, labelIndex, labelIndexAlt, b, pr, globalID, base_offset_x, base_offset_y, false, true);
                }
            }

            // Handles the cap faces[length] and faces[length + 1] for subtypes 0, 1, 2 and 6; j
            // records whether a painted cap counts as visible for updateGroupIndex.
            if (context.getChart().getChartSubType() <= 2 || context.getChart().getChartSubType() == 6) {
                if ((orientation >= origin && !context.getChart().getChartArea().getYAxes(0).isReversed())
                        || (orientation < origin && context.getChart().getChartArea().getYAxes(0).isReversed())) {
                    if (context.getChart().getChartSubType() == 1 || context.getChart().getChartSubType() == 2) {
                        // && binds tighter than ||, so the cap is painted when it is not flipped
                        // and seriesGap is not 90, or whenever seriesGap is −90.
                        if (!faces[length].isFlipped() && context.getContext().getSeriesGap() != 90 || context.getContext().getSeriesGap() == -90) {
                            faces[length].paintFace(isheet, chartIndex, g, seriesIndex, -0x9, labelIndex,
                                    labelIndexAlt, b, pr, globalID, base_offset_x, base_offset_y, true, true);
                            j = (isFrontVisible(false)) ? 1 : 0;
                        }
                        else {
                            j = 0;
                        }
                        // The second cap uses the mirrored test: flipped and seriesGap not −90, or
                        // seriesGap exactly 90.
                        if (faces[length + 1].isFlipped() && context.getContext().getSeriesGap() != -90 || context.getContext().getSeriesGap() == 90) {
                            faces[length + 1].paintFace(
                                    isheet,
                                    chartIndex,
                                    g,
                                    seriesIndex,
                                    -0x9,
                                    labelIndex,
                                    labelIndexAlt,
                                    b,
                                    pr,
                                    globalID,
                                    base_offset_x,
                                    base_offset_y,
                                    true,
                                    true);
                        }
                    }
                    else if (!faces[length].isFlipped() && context.getContext().getSeriesGap() != 90 || context.getContext().getSeriesGap() == -90)
                    {
                        faces[length].paintFace(isheet, chartIndex, g, seriesIndex, -0x9, labelIndex, labelIndexAlt, b, pr, globalID,
                                base_offset_x, base_offset_y, true, true);
                        j = 1;
                    }
                }
                else if (context.getChart().getChartSubType() == 1 || context.getChart().getChartSubType() == 2) {
                    // On the negative side of origin the cap tests are reversed relative to the
                    // branch above.
                    if (faces[length].isFlipped() || context.getContext().getSeriesGap() == 90) {
                        faces[length].paintFace(isheet, chartIndex, g, seriesIndex, -0x9, labelIndex, labelIndexAlt, b, pr, globalID,
                                base_offset_x, base_offset_y, true, true);
                        j = (isFrontVisible(false)) ? 1 : 0;
                    }
                    if (!faces[length + 1].isFlipped() || context.getContext().getSeriesGap() == -90) {
                        faces[length + 1].paintFace(isheet, chartIndex, g, seriesIndex, -0x9, labelIndex, labelIndexAlt, b, pr, globalID,
                                base_offset_x, base_offset_y, true, true);
                    }
                }
                else {
                    if (faces[length].isFlipped() || context.getContext().getSeriesGap() == 90) {
                        faces[length].paintFace(isheet, chartIndex, g, seriesIndex, -0x9, labelIndex, labelIndexAlt, b, pr, globalID,
                                base_offset_x, base_offset_y, true, true);
                        j = 1;
                    }
                }
            }
            else if (((orientation < origin && !context.getChart().getChartArea().getYAxes(0).isReversed())
                    || (orientation >= origin && context.getChart().getChartArea().getYAxes(0).isReversed()))
                    && (context.getChart().getChartSubType() == 3 || isFrontVisible(false))) {
                faces[length].paintFace(isheet, chartIndex, g, seriesIndex, -0x9, labelIndex, labelIndexAlt, b, pr, globalID,
                        base_offset_x, base_offset_y, true, true);
                j = 1;
            }
            else {
                j = 0;
            }

            // j stays 0 on paths that paint no counted cap, which sends updateGroupIndex with 0; a
            // center inside the base outline also sends 1.
            if (j == 0) {
                context.updateGroupIndex(groupIndex, 0);
            }
            if(indexRange[3] == 1) {
                context.updateGroupIndex(groupIndex, 1);
            }
        }
        else {
            faces[length].paintOutline(isheet, chartIndex, g, seriesIndex, -0x9, labelIndexAlt, b, pr, globalID, base_offset_x, base_offset_y);
            faces[length + 1].paintOutline(isheet, chartIndex, g, seriesIndex, -0x9, labelIndexAlt, b, pr, globalID, base_offset_x, base_offset_y);
        }

        // Edge polylines are drawn when the background and border attributes are both negative, or
        // when either is non-negative and bUpperSeries exceeds 1.
        int bUpperSeries = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, labelIndexAlt, -155);
        if ((background < 0 && border < 0) || (background >= 0 || border >= 0) && bUpperSeries > 1) {
            for (int index = 0, len = subSeries.length; index < len; ++index) {
                subSeries[index].paint(g, chart.isheet, -0x9, labelIndexAlt, b, pr, globalID, base_offset_x, base_offset_y);
            }
        }
    }

    @Override
    protected void computeGeometry() {
        // Lays out the base ring on an ellipse around the anchor, sized by dividing the maximum
        // height or width among the points and Y values. It then sets the top points as an apex or
        // as a scaled ring, depending on the subtype.
        double extentWidth = 0.5;
        double extentDepth = 0.5;
        int count = context.getContext().getPointCapacity() * context.getContext().getYValueCount();
        // LEXT and REXT add the marker-size and max-size attributes, in hundredths, to the
        // divisors. For subtype 0 with maxHeight 200, pointCapacity 4 and markerSize 150, the half
        // width is 0.5 · 200 / (4 + 1.5) ≈ 18.18.
        double LEXT = (double) context.getContext().getMarkerSize() / 100;
        double REXT = (double) context.getContext().getMaxSize() / 100;
        double x = 0.0, z = 0.0;
        if (context.getChart().getChartSubType() == 0) {
            extentWidth = extentWidth * context.getMaxHeight() / ((double) context.getContext().getPointCapacity() + LEXT);
            extentDepth = extentDepth * context.getMaxHeight() / ((double) context.getContext().getYValueCount() + REXT);
            x = anchor.getX();
            z = anchor.getZ();
        }
        else if (context.getChart().getChartSubType() >= 1 && context.getChart().getChartSubType() <= 2) {
            extentWidth = extentWidth * context.getMaxHeight() / (1.0 + LEXT);
            extentDepth = extentDepth * context.getMaxHeight() / (1.0 + REXT);
            x = anchor.getX();
            z = anchor.getZ();
        }
        else if (context.getChart().getChartSubType() == 3) {
            // Subtypes 3 to 5 use the maximum width and take the ring's first coordinate from
            // anchor.getY(), because their point coordinates are ordered differently below.
            extentWidth = extentWidth * context.getMaxWidth() / ((double) context.getContext().getPointCapacity() + LEXT);
            extentDepth = extentDepth * context.getMaxWidth() / ((double) context.getContext().getYValueCount() + REXT);
            x = anchor.getY();
            z = anchor.getZ();
        }
        else if (context.getChart().getChartSubType() >= 4 && context.getChart().getChartSubType() <= 5) {
            extentWidth = extentWidth * context.getMaxWidth() / (1.0 + LEXT);
            extentDepth = extentDepth * context.getMaxWidth() / (1.0 + REXT);
            x = anchor.getY();
            z = anchor.getZ();
        }
        else {
            extentWidth = extentWidth * context.getMaxHeight() / (1.0 + LEXT);
            extentDepth = extentDepth * context.getMaxHeight() / (1.0 + REXT);
            x = anchor.getX();
            z = anchor.getZ();
        }
        // The ellipse's bounding box is centered on x. On z it starts baseOffset percent of the
        // half depth below z: baseOffset 100 spans z − d to z + d, and baseOffset 0 spans z to z +
        // 2d.
        com.android.a.a.d.p region = new com.android.a.a.d.p.a(x - extentWidth, z - extentDepth * (double) context.getContext().getBaseOffset() / 100, 2 * extentWidth, 2 * extentDepth);
        ArrayList<double[]> area = buildEllipsePoints(region);
        int len = area.size();

        // The ring size comes from buildEllipsePoints, so count is reset to that length; points
        // holds one base array and one top array of that size.
        count = len;
        points = new Point3D[2][count];
        int index = 0;
        double origin = context.getChart().getChartArea().getYAxes(0).getOrigin();
        double y = 0.0;
        for (double[] xy : area) {
            // For subtype 0 and the default case, the base ring sits at the axis origin's position
            // and every top point is the same apex at the anchor.
            if (context.getChart().getChartSubType() == 0) {
                y = context.valueToPosition(origin);
                points[0][index] = new Point3D(xy[0],
                        y, xy[1]);
                points[1][index] = new Point3D(x, anchor.getY(), z);
            }
            else if (context.getChart().getChartSubType() >= 1 && context.getChart().getChartSubType() <= 2) {
                // For stacked subtypes 1 and 2, the first group starts at value 0 and later groups
                // at the low end of their stacked range. The ring is scaled about (x, z) by
                // stackedRange[0] for the base and by stackedRange[1] for the top, so an offset of
                // 10 with range {0.4, 0.2} becomes 4 and 2.
                if (groupIndex <= 0) {
                    y = context.valueToPosition(0.0);
                }
                else {
                    y = context.getStackedRange(orientation, groupIndex, pointIndex)[0];
                }
                if (groupIndex >= 0) {
                    points[0][index] = new Point3D(x + (xy[0] - x)
                            * context.getStackedRange(orientation, groupIndex,
                            pointIndex)[0], y, z + (xy[1] - z)
                            * context.getStackedRange(orientation, groupIndex, pointIndex)[0]);
                    points[1][index] = new Point3D(x + (xy[0] - x)
                            * context.getStackedRange(orientation, groupIndex,
                            pointIndex)[1], anchor.getY(), z + (xy[1] - z)
                            * context.getStackedRange(orientation, groupIndex, pointIndex)[1]);
                }
                else {
                    // When groupIndex is negative, both points are set to one fixed coordinate.
                    points[0][index] = new Point3D(1.0, 2.0, 3.0);
                    points[1][index] = new Point3D(1.0, 2.0, 3.0);
                }
            }
            else if (context.getChart().getChartSubType() == 3) {
                // Subtype 3 orders coordinates as (value, x, z), with the value scaled by
                // totalWidth / scaleHeight.
                y = context.valueToPosition(origin) * context.getTotalWidth() / context.getScaleHeight();
                points[0][index] = new Point3D(y, xy[0], xy[1]);
                points[1][index] = new Point3D(anchor.getX(), x, z);
            }
            else if (context.getChart().getChartSubType() >= 4 && context.getChart().getChartSubType() <= 5) {
                if (groupIndex <= 0) {
                    // Subtypes 4 and 5 combine the coordinate order of subtype 3 with the stacking
                    // of subtypes 1 and 2.
                    y = context.valueToPosition(0.0) * context.getTotalWidth() / context.getScaleHeight();
                }
                else {
                    y = context.getStackedRange(orientation, groupIndex, pointIndex)[0] * context.getTotalWidth() / context.getScaleHeight();
                }
                if (groupIndex >= 0) {
                    points[0][index] = new Point3D(y, x + (xy[0] - x)
                            * context.getStackedRange(orientation, groupIndex,
                            pointIndex)[0], z + (xy[1] - z)
                            * context.getStackedRange(orientation, groupIndex, pointIndex)[0]);
                    points[1][index] = new Point3D(anchor.getX(), x + (xy[0] - x)
                            * context.getStackedRange(orientation, groupIndex,
                            pointIndex)[1], z + (xy[1] - z)
                            * context.getStackedRange(orientation, groupIndex, pointIndex)[1]);
                }
                else {
                    points[0][index] = new Point3D(1.0, 2.0, 3.0);
                    points[1][index] = new Point3D(1.0, 2.0, 3.0);
                }
            }
            else {
                y = context.valueToPosition(origin);
                points[0][index] = new Point3D(xy[0],
                        y, xy[1]);
                points[1][index] = new Point3D(x, anchor.getY(), z);
            }
            index++;
        }
        // Only points is kept; the ellipse list is emptied.
        area.clear();
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // After the parent release, each edge painter is cleared and its slot set to null;
        // subSeries is null until rebuild has run, hence the check.
        super.release();
        if(subSeries != null) {
            for (int index = 0, len = subSeries.length; index < len; ++index) {
                subSeries[index].clear();
                subSeries[index] = null;
            }
        }
    }

    /**
     * 轮廓跨度的起止索引及两个标志
     */
    protected int[] indexRange;

    /**
     * 边线绘制器
     */
    protected Polyline3DPainter[] subSeries;
}
