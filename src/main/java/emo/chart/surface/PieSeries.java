/*
 * Builds and paints one series point as an elliptic column in a 3D chart. computeGeometry places a
 * ring of ellipse points twice, once at the base level and once at the anchor level. rebuild then
 * projects the axis centre and uses findRange to pick the two outline indices where the side
 * silhouette turns. From that it builds faces, edge lines and shading. draw and getLabelPoint read
 * the range, points, faces and segments that rebuild leaves, so rebuild must run first after any
 * change to the chart or context.
 */
package emo.chart.surface;

import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.ac;
import emo.chart.control.VChart;
import emo.commonkit.AttrHelper;
import emo.commonkit.ConstantPool;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * With n outline points, faces[0..n-1] are the side faces, one per outline step. faces[n] and
 * faces[n+1] are the two caps, which draw tracks as the back and the front cap respectively.
 * points[0] is the base outline and points[1] is the outline at the anchor level.
 */
public class PieSeries extends Solid3DShape {

    /**
     * Holds a single point, the column's axis centre; rebuild resets it to (0, 0, -originY) and
     * projects it before findRange measures angles and sides against it.
     */
    protected Point3D center[];
    /**
     * Set by rebuild from findRange: [0] is the lower outline index, [1] the higher, [2] the 1/0
     * flag; it stays null until the first rebuild, and buildSegments, draw and getLabelPoint all
     * dereference it.
     */
    protected int range[];
    /**
     * Four edge polylines built by buildSegments: [0] and [1] join the two outlines at the range
     * ends, [2] and [3] follow the visible arc on each outline.
     */
    protected Polyline3DPainter[] segments;

    /**
     * The centre slot is allocated here so rebuild can call setPosition on it without a null
     * check.
     */
    public PieSeries() {
        this.center = new Point3D[1];
        this.center[0] = new Point3D();
    }

    // Returns the two outline point indices and whether the visible arc lies between them (1) or wraps around (0).
    private int[] findRange() {
        int[] r = new int[3];
        double angle2 = 0.0;
        double angle1 = 0.0;
        int l = 0, m = 0;
        int len = this.points[0].length;
        r[2] = 0;
        for (int i = 0; i < len - 1; i++) {
            // For sub-types 3 to 5 the silhouette ends are simply the outline points with the
            // lowest and highest screen Y, and the angular search below is skipped.
            if (context.getChart().getChartSubType() >= 3 &&
                    context.getChart().getChartSubType() <= 5) {
                if (this.points[0][i].getScreenY() < this.points[0][l].getScreenY()) {
                    l = i;
                }
                if (this.points[0][i].getScreenY() > this.points[0][m].getScreenY()) {
                    m = i;
                }
                continue;
            }
            // Otherwise every pair is compared by its bearing around the centre in the X–Z plane,
            // keeping the pair that is closest to diametrically opposite; this is O(n²) in the
            // outline size.
            for (int j = i + 1; j < len; j++) {
                angle1 = Math.abs(Math.atan2(this.points[0][i].getZ() - this.center[0].getZ(),
                        this.points[0][i].getX() - this.center[0].getX()) - Math.atan2(this.points[0][j].getZ() -
                        this.center[0].getZ(), this.points[0][j].getX() - this.center[0].getX()));
                // Folds the difference into [0, π]: bearings of 170° and -170° give a raw 340°,
                // folded to 20°, so points on either side of the ±180° seam count as near each
                // other.
                angle1 = (angle1 < 3.141592653589793) ? angle1 : (6.283185307179586 - angle1);
                if (angle2 < angle1) {
                    angle2 = angle1;
                    l = i;
                    m = j;
                }
            }
        }
        // Sorting the pair lets later index arithmetic rely on r[0] <= r[1], for example the
        // middle index (r[0] + r[1]) / 2.
        r[0] = Math.min(l, m);
        r[1] = Math.max(l, m);
        double slope, fsloper, yAxisPosition;
        if (context.getChart().getChartSubType() >= 3 &&
                context.getChart().getChartSubType() <= 5) {
            // The slope of the line through the two ends in the Y–Z plane; when their Y values
            // differ by under 0.01 a fixed slope of 100000 is used instead of dividing by a
            // near-zero gap.
            slope = Math.abs(this.points[0][r[0]].getY() - this.points[0][r[1]].getY()) < 0.01 ? 100000.0 :
                    (this.points[0][r[0]].getZ() - this.points[0][r[1]].getZ()) /
                            (this.points[0][r[0]].getY() - this.points[0][r[1]].getY());
            // yAxisPosition is that line's Z at the centre's coordinate, and fsloper is its Z at
            // the outline point with the middle index.
            yAxisPosition = this.points[0][r[1]].getZ() +
                    slope * (this.center[0].getY() - this.points[0][r[0]].getY());
            fsloper = slope * (this.points[0][(r[0] + r[1]) / 2].getY() - this.points[0][r[0]].getY()) +
                    this.points[0][r[0]].getZ();
        }
        else {
            slope = Math.abs(this.points[0][r[0]].getX() - this.points[0][r[1]].getX()) < 0.01 ? 100000.0 :
                    (this.points[0][r[0]].getZ() - this.points[0][r[1]].getZ()) /
                            (this.points[0][r[0]].getX() - this.points[0][r[1]].getX());
            yAxisPosition = this.points[0][r[1]].getZ() +
                    slope * (this.center[0].getX() - this.points[0][r[0]].getX());
            fsloper = slope * (this.points[0][(r[0] + r[1]) / 2].getX() - this.points[0][r[0]].getX()) +
                    this.points[0][r[0]].getZ();
        }
        // The product is positive only when the centre and the middle-index point lie on the same
        // side of the line. With r = {2, 6}, point 4 is tested, and a 1 means indices 2..6 form
        // the arc that is used.
        r[2] = (this.center[0].getZ() - yAxisPosition) * (this.points[0][(r[0] + r[1]) / 2].getZ() - fsloper) > 0.0 ? 1 : 0;
        return r;
    }

    private void buildSegments() {
        this.segments = new Polyline3DPainter[4];
        double x = context.getCenterX();
        double y = context.getCenterY();

        // Wrap-around case: the arc runs backwards from range[0] through index 0 and on to
        // range[1]. With 8 points and range {2, 6}, pointNum is 8 - 6 + 2 + 1 = 5 and the indices
        // taken are 2, 1, 0, 7, 6.
        if (this.range[2] != 1) {
            int pointNum = (this.points[0]).length - this.range[1] + this.range[0] + 1;
            Point3D[][] p = new Point3D[2][pointNum];
            int k = 0;
            while (k <= this.range[0]) {
                p[0][k] = this.points[0][this.range[0] - k];
                p[1][k] = this.points[1][this.range[0] - k];
                k++;
            }
            k = this.range[0] + 1;
            while (k < pointNum) {
                p[0][k] = this.points[0][this.range[0] + ((this.points[0]).length) - k];
                p[1][k] = this.points[1][this.range[0] + ((this.points[0]).length) - k];
                k++;
            }
            this.segments[2] = new Polyline3DPainter(p[0], x, y, this.scale);
            this.segments[3] = new Polyline3DPainter(p[1], x, y, this.scale);
        } else {
            // Direct case: the arc is the contiguous run range[0]..range[1], for example 2..6,
            // which gives 5 points.
            int pointNum = this.range[1] - this.range[0] + 1;
            Point3D[][] p = new Point3D[2][pointNum];
            int k = 0;
            while (k < pointNum) {
                p[0][k] = this.points[0][this.range[0] + k];
                p[1][k] = this.points[1][this.range[0] + k];
                k++;
            }
            this.segments[2] = new Polyline3DPainter(p[0], x, y, this.scale);
            this.segments[3] = new Polyline3DPainter(p[1], x, y, this.scale);
        }
        // The two straight edges join matching points of the base and anchor outlines at each
        // silhouette index.
        Point3D[] pp0 = new Point3D[2];
        pp0[0] = this.points[0][this.range[0]];
        pp0[1] = this.points[1][this.range[0]];
        this.segments[0] = new Polyline3DPainter(pp0, x, y, this.scale);
        Point3D[] pp1 = new Point3D[2];
        pp1[0] = this.points[0][this.range[1]];
        pp1[1] = this.points[1][this.range[1]];
        this.segments[1] = new Polyline3DPainter(pp1, x, y, this.scale);
    }

    // Darkens the side faces according to their distance from the lit direction.
    private void shadeFaces() {
        int max_f = this.points[0].length;
        int i = 0;
        // Splits the label offset into 90-degree steps; Java integer division truncates toward
        // zero, so an offset of 20 gives angle 0 and rem 20, while an offset of 100 gives angle 0
        // and rem 100.
        int angle = (context.getContext().getDataLabelOffset() - 30) / 90;
        int rem = context.getContext().getDataLabelOffset() - angle * 90;
        if (rem > 30) {
            i = 1;
        }
        // f0 is the side face that gets full brightness. Because % binds before * and /, an offset
        // of 20 with 72 faces gives 225 * 72 / 360 = 45, and an offset of 100 gives 315 * 72 / 360
        // = 63.
        int f0 = (225 + (angle + i) * 90) % 360 * max_f / 360;
        VChart chart = context.getChart();
        com.android.a.a.g fillColor = ChartGeometry.resolveSeriesColor(chart, this.seriesIndex,
                this.labelIndex, context.getChart().getChartType(), true, this.selectedIndex,
                context.getContext().getBarRatio());

        com.android.a.a.g boColor = ChartGeometry.resolveSeriesColor(chart, this.seriesIndex,
                this.labelIndex, context.getChart().getChartType(), false, this.selectedIndex,
                context.getContext().getBarRatio());
        if (fillColor != null) {
            int red = fillColor.getRed();
            int green = fillColor.getGreen();
            int blue = fillColor.getBlue();
            // One cap gets a flat 75% of each component and the other is reset, so only the side
            // faces carry the gradient.
            this.faces[max_f + 1].setColor(
                    ConstantPool.colorFromRgb((int) (red * 0.75 + 0.5), (int) (green * 0.75 + 0.5), (int) (blue * 0.75 + 0.5)));
            this.faces[max_f].setColor(com.android.a.a.g.DEFAULT);
            int k = 0;
            while (k < max_f) {
                // The distance to f0 is taken around the ring. With 72 faces and f0 = 45, face 0
                // has a raw distance of 45, which is at least 36, so it becomes 72 - 45 - 1 = 26.
                int diff = Math.abs(k - f0);
                if (diff >= max_f / 2) {
                    diff = max_f - diff - 1;
                }
                // Brightness falls linearly with that distance and is clamped at 0.64. Face 50
                // gets 1 - 10/72 ≈ 0.86, and face 0 gets 1 - 52/72 ≈ 0.28, which is raised to
                // 0.64. The + 0.5 rounds each scaled component.
                double shade = 1.0 - diff * 2.0 / max_f;
                shade = shade > 0.64 ? shade : 0.64;
                this.faces[k].setColor(ConstantPool.colorFromRgb((int) (red * shade + 0.5),
                        (int) (green * shade + 0.5), (int) (blue * shade + 0.5)));
                ++k;
            }
        }
        // The border value goes through the same cap and ring shading as the fill, computed
        // separately so that a null result for either skips only that part.
        if (boColor != null) {
            int red = boColor.getRed();
            int green = boColor.getGreen();
            int blue = boColor.getBlue();
            this.faces[max_f + 1].setBorderColor(
                    ConstantPool.colorFromRgb((int) (red * 0.75 + 0.5), (int) (green * 0.75 + 0.5), (int) (blue * 0.75 + 0.5)));
            this.faces[max_f].setBorderColor(com.android.a.a.g.DEFAULT);
            int k = 0;
            while (k < max_f) {
                int diff = Math.abs(k - f0);
                if (diff >= max_f / 2) {
                    diff = max_f - diff - 1;
                }
                double shade = 1.0 - diff * 2.0 / max_f;
                shade = shade > 0.64 ? shade : 0.64;
                this.faces[k].setBorderColor(ConstantPool.colorFromRgb((int) (red * shade + 0.5),
                        (int) (green * shade + 0.5), (int) (blue * shade + 0.5)));
                ++k;
            }
        }
    }

    @Override
    public com.android.a.a.ac getLabelPoint(boolean isEdge) {
        int fMin, fMax;
        fMin = this.range[0];
        fMax = this.range[1];
        // Uses vertex 0 of the face at range[0] and vertex 3 of the face at range[1]; screen X is
        // centre plus scaled X, while screen Y is flipped as centre minus scaled Y.
        double m_x = (this.faces[fMin].getVertices())[0].getScreenX() * this.scale + context.getCenterX();
        double m_x2 = (this.faces[fMax].getVertices())[3].getScreenX() * this.scale + context.getCenterX();
        double y0 = context.getCenterY() - (this.faces[fMin].getVertices())[0].getScreenY() * this.scale;
        double y2 = context.getCenterY() - (this.faces[fMax].getVertices())[3].getScreenY() * this.scale;
        // The label sits at the truncated midpoint of those two vertices.
        return new com.android.a.a.ac((int) (m_x2 + (m_x - m_x2) / 2.0), (int) (y2 + (y0 - y2) / 2.0));
    }

    @Override
    public void rebuild() {
        VChart chart = context.getChart();
        // Packs the series index into the high 16 bits and the point index into the low bits:
        // series 2, point 5 gives 131077.
        int opt = (this.seriesIndex << 16) + this.pointIndex;
        int color = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, this.seriesIndex, 66);
        int rept = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, opt, 68);
        // A point-level value wins; a point-level -1 falls back to the series-level value, and
        // labelIndexAlt below follows the same rule.
        this.labelIndex = (rept == -1) ? color : rept;

        int color2 = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, this.seriesIndex, 72);
        int rept3 = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, opt, 74);
        this.labelIndexAlt = (rept3 == -1) ? color2 : rept3;

        if (color == -1 && context.isVaryColors()) { // choice: the twin passage in ChartSeries.layout picks the point colour when the layout varies colours
            this.selectedIndex = this.pointIndex;
        }
        // computeGeometry replaces points and reads anchor, so it must precede findRange,
        // buildFaces and buildSegments, which all index into points.
        prepareData();
        computeGeometry();
        // The centre starts on the axis at depth -originY and is then passed through the same
        // projection parameters as the outline.
        this.center[0].setPosition(0.0, 0.0, -this.originY);
        this.center[0] = ChartGeometry.projectPoint(this.center[0], this.originX, this.originY,
                -context.getContext().getDataLabelOffset(), context.getContext().getSeriesGap(), context.getContext().isCompactLayout()); // choice: the flag after rotation and elevation, as in the twin Shape3DBase.updateGrid project(..., getDataLabelOffset, getSeriesGap, isCompactLayout); rotate read as projectPoint, the one-point form whose body rotates the point about y and tilts it
        // The branches differ only in whether range is computed before or after updateGrid; both
        // leave range set before buildFaces and buildSegments read it.
        if (!context.getContext().isCompactLayout()) { // choice: the same flag as the rotate call above
            this.range = findRange();
            updateGrid();
        } else {
            updateGrid();
            this.range = findRange();
        }
        buildFaces();
        buildSegments();
        // Shading runs only for a non-negative series index, and it needs the faces just built,
        // including both caps at n and n + 1.
        if (this.seriesIndex > -1) {
            shadeFaces();
        }
    }

    @Override
    public void draw(com.android.a.a.p g, boolean isPrintColor, int accuracy, float opaque, float explodeRatio) {
        boolean backVisible = false, frontVisible = false;
        VChart chart = context.getChart();
        int displayFlag = AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex);
        int opt_background = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);
        int opt_none = AttrHelper.getAttr16629(chart.isheet, chart.chartIndex);
        int max_f = this.points[0].length;

        // Side faces and caps are drawn in full only when the first side face has a primary or
        // secondary paint; otherwise only the two caps get the basic drawing.
        if (this.faces[0].getPrimaryPaint() != null || this.faces[0].getSecondaryPaint() != null) { // choice: first-commit twin ChartSeries.draw:290 opens with the same flags and tests faces[0] paints so
            // Only the side faces on the chosen arc are painted: range[0] up to range[1] - 1 when
            // the flag is 1.
            if (this.range[2] == 1) {
                int i = this.range[0];
                while (i < this.range[1]) {
                    this.faces[i].drawFace(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, isPrintColor, accuracy, displayFlag, opaque, explodeRatio, false, true);
                    ++i;
                }
            } else {
                // In the wrap-around case, with range {2, 6} and 8 faces, faces 2, 1, 0 are drawn
                // and then faces 6, 7.
                int i = this.range[0];
                while (i >= 0) {
                    this.faces[i].drawFace(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, isPrintColor, accuracy, displayFlag, opaque, explodeRatio, false, true);
                    --i;
                }
                i = this.range[1];
                while (i < max_f) {
                    this.faces[i].drawFace(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, isPrintColor, accuracy, displayFlag, opaque, explodeRatio, false, true);
                    ++i;
                }
            }
            double yAxis = context.getChart().getChartArea().getYAxes(0).getOrigin();

            // This branch is taken when the series value lies below the axis origin on a normal
            // axis, or at or above it on a reversed axis. Which cap is drawn then depends on the
            // sub-type.
            if (!((this.orientation >= yAxis && !context.getChart().getChartArea().getYAxes(0).isReversed()) ||
                    (this.orientation < yAxis && context.getChart().getChartArea().getYAxes(0).isReversed()))) {
                if (context.getChart().getChartSubType() == 1 || context.getChart().getChartSubType() == 2) {
                    // A series gap of exactly 90 forces this cap regardless of its visibility
                    // flag, and a gap of -90 suppresses it; the front-cap tests use the opposite
                    // polarity.
                    if ((this.faces[max_f].isVisible() ||
                            context.getContext().getSeriesGap() == 90) && context.getContext().getSeriesGap() != -90) {
                        this.faces[max_f].drawFace(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, isPrintColor, accuracy, displayFlag, opaque, explodeRatio, true, true);
                        isFrontVisible(false);
                    }
                } else if (context.getChart().getChartSubType() == 3) {
                    this.faces[max_f].drawFace(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, isPrintColor, accuracy, displayFlag, opaque, explodeRatio, true, true);
                } else if (context.getChart().getChartSubType() == 4 || context.getChart().getChartSubType() == 5) {
                    this.faces[max_f].drawFace(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, isPrintColor, accuracy, displayFlag, opaque, explodeRatio, true, true);
                    isFrontVisible(false);
                } else {
                    // Here the front cap is drawn when it is not flagged visible and the gap is
                    // not 90, or when the gap is -90; drawing it also marks it visible.
                    if ((!this.faces[max_f + 1].isVisible() &&
                            context.getContext().getSeriesGap() != 90) || context.getContext().getSeriesGap() == -90) {
                        frontVisible = true;
                        this.faces[max_f + 1].setVisible(true);
                        this.faces[max_f + 1].drawFace(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, isPrintColor, accuracy, displayFlag, opaque, explodeRatio, true, true);
                    }

                    if ((this.faces[max_f].isVisible() ||
                            context.getContext().getSeriesGap() == 90) && context.getContext().getSeriesGap() != -90) {
                        backVisible = true;
                        this.faces[max_f].drawFace(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, isPrintColor, accuracy, displayFlag, opaque, explodeRatio, true, true);
                    }
                }
            } else if (context.getChart().getChartSubType() == 1 || context.getChart().getChartSubType() == 2) {
                if ((this.faces[max_f + 1].isVisible() ||
                        context.getContext().getSeriesGap() == 90) && context.getContext().getSeriesGap() != -90) {
                    if (isFrontVisible(true)) {
                        frontVisible = true;
                        this.faces[max_f + 1].setVisible(true);
                    }
                    this.faces[max_f + 1].drawFace(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, isPrintColor, accuracy, displayFlag, opaque, explodeRatio, true, true);
                }
                if ((!this.faces[max_f].isVisible() &&
                        context.getContext().getSeriesGap() != 90) || context.getContext().getSeriesGap() == -90) {
                    this.faces[max_f].drawFace(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, isPrintColor, accuracy, displayFlag, opaque, explodeRatio, true, true);
                    backVisible = isFrontVisible(false);
                }
            } else if (context.getChart().getChartSubType() == 3) {
                this.faces[max_f + 1].setVisible(true);
                frontVisible = true;
                this.faces[max_f + 1].drawFace(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, isPrintColor, accuracy, displayFlag, opaque, explodeRatio, true, true);
            } else if (context.getChart().getChartSubType() == 4 || context.getChart().getChartSubType() == 5) {
                if (isFrontVisible(true)) {
                    frontVisible = true;
                    this.faces[max_f + 1].setVisible(true);
                }
                this.faces[max_f + 1].drawFace(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, isPrintColor, accuracy, displayFlag, opaque, explodeRatio, true, true);
            } else {
                if ((this.faces[max_f + 1].isVisible() ||
                        context.getContext().getSeriesGap() == 90) && context.getContext().getSeriesGap() != -90) {
                    frontVisible = true;
                    this.faces[max_f + 1].setVisible(true);
                    this.faces[max_f + 1].drawFace(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, isPrintColor, accuracy, displayFlag, opaque, explodeRatio, true, true);
                }
                if ((!this.faces[max_f].isVisible() &&
                        context.getContext().getSeriesGap() != 90) || context.getContext().getSeriesGap() == -90) {
                    backVisible = true;
                    this.faces[max_f].drawFace(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, isPrintColor, accuracy, displayFlag, opaque, explodeRatio, true, true);
                }
            }
            // Each cap that this call did not mark as drawn is reported to the context for this
            // group, 0 for the back cap and 1 for the front cap.
            if (!backVisible) {
                context.updateGroupIndex(this.groupIndex, 0);
            }
            if (!frontVisible) {
                context.updateGroupIndex(this.groupIndex, 1);
            }
        } else {
            // Both caps are always passed to drawBasic here, whatever their visibility flags.
            this.faces[max_f].drawBasic(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndexAlt, isPrintColor, accuracy, displayFlag, opaque, explodeRatio);
            this.faces[max_f + 1].drawBasic(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndexAlt, isPrintColor, accuracy, displayFlag, opaque, explodeRatio);
        }
        int labline = AttrHelper.getIntAttrDSecond(chart.isheet,
                268435487, this.labelIndexAlt, -155);
        // Edge lines are painted when both chart-level attributes are negative, or when either is
        // set and the series-level line value is above 1.
        if ((opt_background < 0 && opt_none < 0) || ((opt_background >= 0 || opt_none >= 0) && labline > 1)) {
            int cache = this.segments.length;
            int k = 0;
            while (k < cache) {
                this.segments[k].paint(g, chart.isheet, -9, this.labelIndexAlt, isPrintColor, accuracy, displayFlag, opaque, explodeRatio);
                ++k;
            }
        }
    }

    @Override
    protected void computeGeometry() {
        int h = context.getContext().getTransparency() * context.getContext().getBarRatio();
        // Both values are percentages turned into fractions, so a value of 20 becomes 0.2 and is
        // added to each radius divisor.
        double dx = context.getContext().getMarkerSize() / 100.0; // choice: the first-commit twin ChartSeries.computeGeometry reads the same percentages as getGapWidth/getGapDepth (LEXT/REXT) in the same sub-type formulas
        double dy = context.getContext().getMaxSize() / 100.0;
        double xRadius, yRadius, centerX, centerY;
        // Sub-types 3 to 5 size the ellipse from the maximum width and centre it on anchor Y; the
        // rest use the maximum height and anchor X. Sub-types 0 and 3 divide by context values
        // instead of 1.
        if (context.getChart().getChartSubType() == 0) {
            xRadius = context.getMaxHeight() * 0.5 / (context.getContext().getTransparency() + dx);
            yRadius = context.getMaxHeight() * 0.5 / (context.getContext().getBarRatio() + dy);
            centerX = this.anchor.getX();
            centerY = this.anchor.getZ();
        } else if (context.getChart().getChartSubType() >= 1 &&
                context.getChart().getChartSubType() <= 2) {
            // Example: a maximum height of 200 with dx = 0.2 gives xRadius = 100 / 1.2 ≈ 83.3.
            xRadius = context.getMaxHeight() * 0.5 / (dx + 1.0);
            yRadius = context.getMaxHeight() * 0.5 / (dy + 1.0);
            centerX = this.anchor.getX();
            centerY = this.anchor.getZ();
        } else if (context.getChart().getChartSubType() == 3) {
            xRadius = context.getMaxWidth() * 0.5 / (context.getContext().getTransparency() + dx);
            yRadius = context.getMaxWidth() * 0.5 / (context.getContext().getBarRatio() + dy);
            centerX = this.anchor.getY();
            centerY = this.anchor.getZ();
        } else if (context.getChart().getChartSubType() >= 4 &&
                context.getChart().getChartSubType() <= 5) {
            xRadius = context.getMaxWidth() * 0.5 / (dx + 1.0);
            yRadius = context.getMaxWidth() * 0.5 / (dy + 1.0);
            centerX = this.anchor.getY();
            centerY = this.anchor.getZ();
        } else {
            xRadius = context.getMaxHeight() * 0.5 / (dx + 1.0);
            yRadius = context.getMaxHeight() * 0.5 / (dy + 1.0);
            centerX = this.anchor.getX();
            centerY = this.anchor.getZ();
        }
        // The arguments are left = centre minus X radius, top = centre minus Y radius scaled by
        // the gap percentage, and then the full width and height of twice each radius.
        com.android.a.a.d.p.a rec = new com.android.a.a.d.p.a(centerX - xRadius, centerY - yRadius * context.getContext().getGap() / 100.0, xRadius * 2.0, yRadius * 2.0);
        ArrayList pointsList = buildEllipsePoints(rec);
        this.points = new Point3D[2][pointsList.size()];
        int i = 0;
        // The value-axis origin is read once, outside the loop, and used as the base level for
        // sub-types 0, 3 and the default.
        double yAxisPosition = context.getChart().getChartArea().getYAxes(0).getOrigin();
        double[] tmp;
        Iterator points = pointsList.iterator();
        while (points.hasNext()) {
            tmp = (double[]) points.next();
            // Each ellipse point (tmp[0], tmp[1]) becomes two 3D points with the same ellipse
            // coordinates, differing only along the value axis: base level in points[0] and anchor
            // level in points[1].
            if (context.getChart().getChartSubType() == 0) {
                this.points[0][i] = new Point3D(tmp[0], context.valueToPosition(yAxisPosition), tmp[1]);
                this.points[1][i] = new Point3D(tmp[0], this.anchor.getY(), tmp[1]);
            } else if (context.getChart().getChartSubType() >= 1 &&
                    context.getChart().getChartSubType() <= 2) {
                double yValue = 0.0;
                // A stacked group starts at the lower end of its stacked range; the first group
                // starts at the position of value 0.
                if (this.groupIndex > 0) {
                    double[] value = context.getStackedRange(this.orientation, this.groupIndex, this.pointIndex);
                    yValue = value[0];
                } else {
                    yValue = context.valueToPosition(0.0);
                }
                this.points[0][i] = new Point3D(tmp[0], yValue, tmp[1]);
                this.points[1][i] = new Point3D(tmp[0], this.anchor.getY(), tmp[1]);
            } else if (context.getChart().getChartSubType() == 3) {
                // For sub-types 3 to 5 the ellipse lies in the Y–Z plane, and the base position is
                // scaled by total width over scale height so that it matches X units.
                this.points[0][i] = new Point3D(context.valueToPosition(yAxisPosition) * context.getTotalWidth() /
                        context.getScaleHeight(), tmp[0], tmp[1]);
                this.points[1][i] = new Point3D(this.anchor.getX(), tmp[0], tmp[1]);
            } else if (context.getChart().getChartSubType() >= 4 &&
                    context.getChart().getChartSubType() <= 5) {
                if (this.groupIndex > 0) {
                    this.points[0][i] = new Point3D(context.getStackedRange(this.orientation,
                            this.groupIndex, this.pointIndex)[0] * context.getTotalWidth() /
                            context.getScaleHeight(), tmp[0], tmp[1]);
                    this.points[1][i] = new Point3D(this.anchor.getX(), tmp[0], tmp[1]);
                } else {
                    this.points[0][i] = new Point3D(context.valueToPosition(0.0) * context.getTotalWidth() /
                            context.getScaleHeight(), tmp[0], tmp[1]);
                    this.points[1][i] = new Point3D(this.anchor.getX(), tmp[0], tmp[1]);
                }
            } else {
                this.points[0][i] = new Point3D(tmp[0], context.valueToPosition(yAxisPosition), tmp[1]);
                this.points[1][i] = new Point3D(tmp[0], this.anchor.getY(), tmp[1]);
            }
            ++i;
        }
        // The temporary list is emptied once its coordinates have been copied into points.
        pointsList.clear();
    }

    @Override
    public void release() {
        super.release();
        // Drops the centre point and clears and releases each edge polyline; both guards allow
        // release before any rebuild.
        if (this.center != null) {
            this.center[0] = null;
        }
        if (this.segments != null) {
            int i = 0;
            int len = this.segments.length;
            while (i < len) {
                this.segments[i].clear();
                this.segments[i] = null;
                ++i;
            }
        }
    }
}
