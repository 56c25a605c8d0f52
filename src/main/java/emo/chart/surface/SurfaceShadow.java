/*
 * Builds and paints one 3D band of a chart series from its end points. rebuild reads fill and
 * outline attribute indexes. computeGeometry turns the end points into two rings of points, one on
 * each side along z, and buildFaces wraps them into polygon faces that applyShading colours. Faces
 * 0 and 1 are the two rings, 2 and 3 the end caps, and indexes from 4 up are strips along the
 * lower or upper edge; sortFaces orders these strips back to front. draw and drawIndexed paint
 * caps, rings and strips in an order chosen from the view rotation, and the points and faces
 * arrays are created once and refilled by later rebuilds.
 */
package emo.chart.surface;

import com.android.a.a.ac;

import emo.chart.control.VChart;
import emo.commonkit.AttrHelper;
import emo.commonkit.ConstantPool;

public class SurfaceShadow extends Solid3DShape {
    // Brightness factor of a side face for the given view rotation: 1.0 lit, 0.75 half lit, 0.5 shaded.
    private double lightFactor(int angle, int kind) {
        if (kind == 0) {
            if ((angle >= 0 && angle <= 45) || (angle > 315 && angle <= 360)) {
                return 1.0D;
            }
            // Outside its window, kind 0 gives 0.75 above 45 up to 180, so 100 gives 0.75 and 200
            // gives 0.5.
            return (angle <= 45 || angle > 180) ? 0.5D : 0.75D;
        } else if (kind == 1) {
            if (angle > 45 && angle <= 135) {
                return 1.0D;
            }
            return (angle <= 135 || angle > 270) ? 0.5D : 0.75D;
        } else if (kind == 2) {
            if (angle > 135 && angle <= 225) {
                return 1.0D;
            }
            // Kind 2 gives 0.75 at 0 and above 225 up to 360, e.g. 300, and 0.5 otherwise, e.g.
            // 90.
            return (angle <= 225 || angle > 360) && angle != 0 ? 0.5D : 0.75D;
        } else {
            if (angle > 225 && angle <= 315) {
                return 1.0D;
            }
            // Kind 3 gives 0.75 above 315 up to 360 and from 0 to 90, e.g. 30, and 0.5 otherwise,
            // e.g. 180.
            return (angle <= 315 || angle > 360) && (angle < 0 || angle > 90) ? 0.5D : 0.75D;
        }
    }

    /**
     * Colours every face from the series base colour: rings and caps by lightFactor of the current
     * rotation, strips from index 4 by fixed darkening. Does nothing when faces is null or empty
     * or the colour lookup returns null, and needs all face slots filled first, which is why
     * buildFaces calls it last.
     */
    private void applyShading() {
        if (this.faces != null && this.faces.length != 0) {
            int slotCount = this.faces.length;
            // Strips per edge: a ring of 2n points gives n - 1, so 3 end points give 6 ring points
            // and 2 strips.
            int stackHeight = this.points[0].length / 2 - 1;
            // View rotation in degrees, the same value draw and drawIndexed use to choose their
            // face order.
            int rotation = this.context.getContext().getDataLabelOffset();
            VChart chart = this.context.getChart();
            int rowCount = this.context.getCells()[0].length;
            com.android.a.a.g baseColor = ChartGeometry.getSeriesColor(chart, this.seriesIndex, this.labelIndex, this.context.getChart().getChartType(), true);
            if (baseColor != null) {
                int red = baseColor.c();
                int green = baseColor.e();
                int blue = baseColor.f();
                int side;

                for (side = 0; side < 4; ++side) {
                    // Faces 1 and 2 swap light kinds, so face 1 is rated with kind 2 and face 2
                    // with kind 1; faces 0 and 3 keep their own index.
                    int lightKind = side == 1 ? 2 : (side == 2 ? 1 : side);
                    if (this.lightFactor(rotation, lightKind) == 1.0D) {
                        this.faces[side].setColor(baseColor);
                    } else {
                        double factor = this.lightFactor(rotation, lightKind);
                        // Shaded faces keep 3/5 of each channel and half-lit ones 7/8, with
                        // integer division: a red of 200 becomes 120 or 175.
                        if (factor == 0.5D) {
                            this.faces[side].setColor(ConstantPool.colorFromRgb(red * 3 / 5, green * 3 / 5, blue * 3 / 5));
                        } else {
                            this.faces[side].setColor(ConstantPool.colorFromRgb(red * 7 / 8, green * 7 / 8, blue * 7 / 8));
                        }
                    }
                }

                // Same branch test as buildFaces, so the strips tinted here are exactly the ones
                // built there.
                if (rowCount >= 2 && this.context.getChart().getChartSubType() != 3) {
                    // Only the first and the last stacked group shade their side faces.
                    if (this.groupIndex == 0 || this.groupIndex == rowCount - 1) {
                        // Group 0 holds the lower strips and darkens them to a third, e.g. 200 to
                        // 66; the last group holds the upper strips at three quarters, e.g. 200 to
                        // 150.
                        if (this.groupIndex == 0) {
                            for (side = 4; side < slotCount; ++side) {
                                this.faces[side].setColor(ConstantPool.colorFromRgb(red / 3, green / 3, blue / 3));
                            }
                        } else {
                            for (side = 4; side < slotCount; ++side) {
                                this.faces[side].setColor(ConstantPool.colorFromRgb(red * 3 / 4, green * 3 / 4, blue * 3 / 4));
                            }
                        }
                    }
                } else {
                    // Unstacked: the first stackHeight strips are the lower edge, built first by
                    // buildFaces, and get half of each channel.
                    for (side = 4; side < slotCount && side < stackHeight + 4; ++side) {
                        this.faces[side].setColor(ConstantPool.colorFromRgb(red / 2, green / 2, blue / 2));
                    }

                    // The remaining strips are the upper edge and get three quarters.
                    for (side = stackHeight + 4; side < slotCount; ++side) {
                        this.faces[side].setColor(ConstantPool.colorFromRgb(red * 3 / 4, green * 3 / 4, blue * 3 / 4));
                    }
                }
            }
        }
    }

    /**
     * Returns a label position as the screen midpoint of the second and third vertices of one
     * face. When above is set, face 1 or 2 is chosen by comparing orientation with the primary y
     * axis origin and its reversed flag; otherwise face 3 is used. Needs faces built by rebuild.
     */
    @Override
    public ac getLabelPoint(boolean above) {
        int fi;
        if (above) {
            boolean reversed = this.context.getChart().getChartArea().getYAxes(0).isReversed();
            double origin = this.context.getChart().getChartArea().getYAxes(0).getOrigin();
            // Face 2 when orientation is at or above the origin on a normal axis, or below it on a
            // reversed one; face 1 in the other two cases.
            fi = (this.orientation >= origin && !reversed) || (this.orientation < origin && reversed) ? 2 : 1;
        } else {
            fi = 3;
        }

        // Coordinates are scaled and shifted by the plot origin, and y is subtracted from plotY
        // because screen y grows downward.
        double x1 = this.faces[fi].getPoints()[1].getScreenX() * this.scale + this.context.getPlotX();
        double x2 = this.faces[fi].getPoints()[2].getScreenX() * this.scale + this.context.getPlotX();
        double y1 = this.context.getPlotY() - this.faces[fi].getPoints()[1].getScreenY() * this.scale;
        double y2 = this.context.getPlotY() - this.faces[fi].getPoints()[2].getScreenY() * this.scale;
        // The midpoint is truncated when cast: x1 = 10 and x2 = 31 give 31 + (-21) / 2.0 = 20.5,
        // stored as 20.
        return new ac((int) (x2 + (x1 - x2) / 2.0D), (int) (y2 + (y1 - y2) / 2.0D));
    }

    /**
     * Refreshes in a fixed order: attribute indexes, prepareData, computeGeometry, then only when
     * points exist updateGrid, buildFaces (which also shades) and sortFaces. sortFaces reads the
     * faces that buildFaces fills, so it must come after.
     */
    @Override
    public void rebuild() {
        VChart chart = this.context.getChart();
        // The series goes into the high 16 bits: series 2, point 5 gives 131072 + 5 = 131077.
        int ptKey = (this.seriesIndex << 16) + this.pointIndex;
        int seriesFill = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, this.seriesIndex, 66);
        int cellFill = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, ptKey, 68);
        // The point-level value wins unless it is -1, when the series-level value is used; the
        // outline index below follows the same rule.
        this.labelIndex = cellFill != -1 ? cellFill : seriesFill;
        int seriesOutline = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, this.seriesIndex, 72);
        int cellOutline = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, ptKey, 74);
        this.labelIndexAlt = cellOutline != -1 ? cellOutline : seriesOutline;
        this.prepareData();
        this.computeGeometry();
        // computeGeometry leaves points null when endPoints is null, and the face steps are then
        // skipped.
        if (this.points != null) {
            this.updateGrid();
            this.buildFaces();
            this.sortFaces();
        }

    }

    /**
     * Paints all faces in one call. For rotations strictly between 90 and 270, face 0 goes early
     * and face 1 last, and otherwise the reverse. One cap comes first, the sorted strips sit in
     * the middle, and the other cap comes just before the last ring. At rotation 200 the order is
     * face 2, face 0, strips, face 3, face 1; at rotation 30 it is face 3, face 1, strips, face 2,
     * face 0.
     */
    @Override
    public void draw(com.android.a.a.p g, boolean hasError, int clipArea, float base, float ceil) {
        if (this.faces != null) {
            VChart chart = this.context.getChart();
            int plotType = AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex);
            int rotation = this.context.getContext().getDataLabelOffset();
            int i;
            if (rotation > 90 && rotation < 270) {
                this.faces[rotation > 180 ? 2 : 3].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
                this.faces[0].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);

                // Strips are drawn in the order sortFaces left them, farthest first.
                for (i = 4; i < this.faces.length; ++i) {
                    this.faces[i].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
                }

                this.faces[rotation > 180 ? 3 : 2].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
                this.faces[1].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
            } else {
                this.faces[rotation > 180 ? 2 : 3].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
                this.faces[1].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);

                for (i = 4; i < this.faces.length; ++i) {
                    this.faces[i].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
                }

                this.faces[rotation > 180 ? 3 : 2].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
                this.faces[0].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
            }

        }
    }

    /**
     * Splits draw into passes so a caller can interleave several shapes. Pass 0 paints the first
     * cap and the first ring face, pass 1 the strips, and any other value the second cap and the
     * last ring face, with the same face choice as draw.
     */
    @Override
    public void drawIndexed(com.android.a.a.p g, boolean hasError, int clipArea, float base, float ceil, int passIndex) {
        if (this.faces != null) {
            VChart chart = this.context.getChart();
            int plotType = AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex);
            int rotation = this.context.getContext().getDataLabelOffset();
            if (passIndex == 0) {
                if (rotation > 90 && rotation < 270) {
                    this.faces[rotation > 180 ? 2 : 3].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
                    this.faces[0].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
                } else {
                    this.faces[rotation > 180 ? 2 : 3].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
                    this.faces[1].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
                }
            } else if (passIndex == 1) {
                for (int i = 4; i < this.faces.length; ++i) {
                    this.faces[i].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
                }
            } else if (rotation > 90 && rotation < 270) {
                if (rotation > 180) {
                    Point3D[] pd = this.faces[3].getPoints();
                    // The second cap is drawn only if its points are null, it has fewer than four
                    // vertices, or its vertex 3 (on ring 1) lies left of vertex 0 (on ring 0) on
                    // screen; face 2 below needs vertex 3 to lie to the right instead.
                    if (pd == null || pd.length <= 3 || pd[3].getScreenX() < pd[0].getScreenX()) {
                        this.faces[3].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
                    }
                } else {
                    Point3D[] pd = this.faces[2].getPoints();
                    if (pd == null || pd.length <= 3 || pd[3].getScreenX() > pd[0].getScreenX()) {
                        this.faces[2].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
                    }
                }

                this.faces[1].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
            } else {
                if (rotation > 180) {
                    Point3D[] pd = this.faces[3].getPoints();
                    // Same tests in negated form: the empty branch skips the cap. Face 0 is drawn
                    // last in this rotation range.
                    if (pd != null && pd.length > 3 && !(pd[3].getScreenX() < pd[0].getScreenX())) {
                    } else {
                        this.faces[3].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
                    }
                } else {
                    Point3D[] pd = this.faces[2].getPoints();
                    if (pd != null && pd.length > 3 && !(pd[3].getScreenX() > pd[0].getScreenX())) {
                    } else {
                        this.faces[2].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
                    }
                }

                this.faces[0].draw(chart.isheet, chart.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, hasError, clipArea, plotType, base, ceil, true);
            }

        }
    }

    /**
     * Fills points[2][2n] from n end points, with ring 0 shifted by -unit along z and ring 1 by
     * +unit. Each ring lists the lower edge in end point order and then the upper edge in reverse.
     * Does nothing when endPoints is null, and creates the arrays only while points is null, so
     * later calls refill them with setPosition.
     */
    @Override
    protected void computeGeometry() {
        if (this.endPoints != null) {
            SeriesLayout layout = this.context;
            int type = layout.getChart().getChartSubType();
            // Half the depth of the shape along z.
            double unit = (type == 3 ? layout.getBarWidth() * layout.getContext().getBarRatio() / 100.0D : layout.getGapWidth()) / ((layout.getContext().getMaxSize() / 100.0D + 1.0D) * 2.0D);
            // Example for unit: a gap width of 150 with a max size of 50 gives 150 / ((0.5 + 1) *
            // 2) = 50, so the band is 100 deep; sub type 3 uses bar width times bar ratio percent
            // instead.
            int slotCount = this.endPoints.length;
            int twoRings = slotCount * 2;
            if (this.points == null) {
                this.points = new Point3D[2][twoRings];

                for (int r = 0; r < 2; ++r) {
                    for (int s = 0; s < twoRings; ++s) {
                        this.points[r][s] = new Point3D();
                    }
                }
            }

            double origin = layout.getChart().getChartArea().getYAxes(0).getOrigin();

            // Each ring runs along the lower edge and then back along the upper edge.
            for (int r = 0; r < 2; ++r) {
                for (int s = 0; s < slotCount; ++s) {
                    // Lower edge height: sub type 3 sits on the y axis origin, group 0 or below on
                    // value 0, and later groups on the lower bound of their cumulative extent at
                    // that slot.
                    double yPos = type == 3 ? layout.valueToPosition(origin) : (this.groupIndex <= 0 ? layout.valueToPosition(0.0D) : layout.getCumulativeExtent(this.groupIndex, s)[0]);
                    double zPos = r == 0 ? this.endPoints[s].getZ() - unit : this.endPoints[s].getZ() + unit;
                    this.points[r][s].setPosition(this.endPoints[s].getX(), yPos, zPos);
                }

                for (int s = slotCount; s < twoRings; ++s) {
                    // d mirrors s so the upper edge runs backwards: with 3 end points, s = 3, 4, 5
                    // map to d = 2, 1, 0, closing the ring at the first end point.
                    int d = twoRings - s - 1;
                    // Upper edge height: sub type 3 uses the end point's own y, and other types
                    // use the upper bound of the group's cumulative extent, with groups below 0
                    // reading group 0.
                    double yPos = type == 3 ? this.endPoints[d].getY() : (this.groupIndex <= 0 ? layout.getCumulativeExtent(0, d)[1] : layout.getCumulativeExtent(this.groupIndex, d)[1]);
                    double zPos = r == 0 ? this.endPoints[d].getZ() - unit : this.endPoints[d].getZ() + unit;
                    this.points[r][s].setPosition(this.endPoints[d].getX(), yPos, zPos);
                }
            }

        }
    }

    /**
     * Wraps the two rings into faces. 0 and 1 are the whole rings, 2 joins both rings at the last
     * end point, 3 joins them at the first, and indexes from 4 are quads joining neighbouring
     * points across the rings. The array is sized only on first use, by the branch taken then, and
     * applyShading runs at the end.
     */
    @Override
    protected void buildFaces() {
        if (this.points != null) {
            double plotOriginX = this.context.getPlotX();
            double plotOriginY = this.context.getPlotY();
            int rowCount = this.context.getCells()[0].length;
            int stackHeight;
            // Stacked layout: middle groups get only the four base faces, group 0 adds its n - 1
            // lower strips, and the last group adds its n - 1 upper strips.
            if (rowCount >= 2 && this.context.getChart().getChartSubType() != 3) {
                // The prefix decrement turns rowCount into the last group index before comparing;
                // it only runs when groupIndex is not 0.
                if (this.groupIndex != 0 && this.groupIndex != --rowCount) {
                    stackHeight = this.points[0].length;
                    int stackHeight2 = stackHeight / 2;
                    if (this.faces == null) {
                        this.faces = new Face[4];
                    }

                    this.faces[0] = new Face(this.points[0], plotOriginX, plotOriginY, this.scale);
                    this.faces[1] = new Face(this.points[1], plotOriginX, plotOriginY, this.scale);
                    Point3D[] xzPlane = new Point3D[]{this.points[0][stackHeight2], this.points[0][stackHeight2 - 1], this.points[1][stackHeight2 - 1], this.points[1][stackHeight2]};
                    this.faces[2] = new Face(xzPlane, plotOriginX, plotOriginY, this.scale);
                    xzPlane = new Point3D[]{this.points[0][stackHeight - 1], this.points[0][0], this.points[1][0], this.points[1][stackHeight - 1]};
                    this.faces[3] = new Face(xzPlane, plotOriginX, plotOriginY, this.scale);
                } else if (this.groupIndex == 0) {
                    stackHeight = this.points[0].length;
                    int stackHeight2 = stackHeight / 2;
                    int fi = stackHeight2 - 1;
                    if (this.faces == null) {
                        // 2n ring points give four rings and caps plus n - 1 strips, e.g. 6 faces
                        // for n = 3.
                        this.faces = new Face[fi + 4];
                    }

                    this.faces[0] = new Face(this.points[0], plotOriginX, plotOriginY, this.scale);
                    this.faces[1] = new Face(this.points[1], plotOriginX, plotOriginY, this.scale);
                    Point3D[] xzPlane = new Point3D[]{this.points[0][stackHeight2], this.points[0][fi], this.points[1][fi], this.points[1][stackHeight2]};
                    this.faces[2] = new Face(xzPlane, plotOriginX, plotOriginY, this.scale);
                    xzPlane = new Point3D[]{this.points[0][stackHeight - 1], this.points[0][0], this.points[1][0], this.points[1][stackHeight - 1]};
                    this.faces[3] = new Face(xzPlane, plotOriginX, plotOriginY, this.scale);
                    int side = 1;

                    // Lower strips join ring points side - 1 and side for side 1 to n - 1, written
                    // to slots 4 upward.
                    for (int fi2 = 4; side < stackHeight2; ++fi2) {
                        xzPlane = new Point3D[]{this.points[0][side - 1], this.points[0][side], this.points[1][side], this.points[1][side - 1]};
                        this.faces[fi2] = new Face(xzPlane, plotOriginX, plotOriginY, this.scale);
                        ++side;
                    }
                } else {
                    stackHeight = this.points[0].length;
                    int stackHeight2 = stackHeight / 2;
                    int fi = stackHeight2 - 1;
                    if (this.faces == null) {
                        this.faces = new Face[fi + 4];
                    }

                    this.faces[0] = new Face(this.points[0], plotOriginX, plotOriginY, this.scale);
                    this.faces[1] = new Face(this.points[1], plotOriginX, plotOriginY, this.scale);
                    Point3D[] xzPlane = new Point3D[]{this.points[0][stackHeight2], this.points[0][fi], this.points[1][fi], this.points[1][stackHeight2]};
                    this.faces[2] = new Face(xzPlane, plotOriginX, plotOriginY, this.scale);
                    xzPlane = new Point3D[]{this.points[0][stackHeight - 1], this.points[0][0], this.points[1][0], this.points[1][stackHeight - 1]};
                    this.faces[3] = new Face(xzPlane, plotOriginX, plotOriginY, this.scale);
                    int side = stackHeight2 + 1;

                    // Upper strips start at n + 1, skipping the pair n - 1, n that face 2 already
                    // covers.
                    for (int fi2 = 4; side < stackHeight; ++fi2) {
                        xzPlane = new Point3D[]{this.points[0][side - 1], this.points[0][side], this.points[1][side], this.points[1][side - 1]};
                        this.faces[fi2] = new Face(xzPlane, plotOriginX, plotOriginY, this.scale);
                        ++side;
                    }
                }
            } else {
                stackHeight = this.points[0].length;
                int stackHeight2 = stackHeight / 2;
                int fi = stackHeight2 - 1;
                if (this.faces == null) {
                    // Unstacked: both edges get strips, 2(n - 1) + 4 faces in all, e.g. 8 for n =
                    // 3, with the lower strips filling slots first as applyShading expects.
                    this.faces = new Face[fi * 2 + 4];
                }

                this.faces[0] = new Face(this.points[0], plotOriginX, plotOriginY, this.scale);
                this.faces[1] = new Face(this.points[1], plotOriginX, plotOriginY, this.scale);
                Point3D[] xzPlane = new Point3D[]{this.points[0][stackHeight2], this.points[0][fi], this.points[1][fi], this.points[1][stackHeight2]};
                this.faces[2] = new Face(xzPlane, plotOriginX, plotOriginY, this.scale);
                xzPlane = new Point3D[]{this.points[0][stackHeight - 1], this.points[0][0], this.points[1][0], this.points[1][stackHeight - 1]};
                this.faces[3] = new Face(xzPlane, plotOriginX, plotOriginY, this.scale);
                int side = 1;

                int fi2;
                for (fi2 = 4; side < stackHeight2; ++fi2) {
                    xzPlane = new Point3D[]{this.points[0][side - 1], this.points[0][side], this.points[1][side], this.points[1][side - 1]};
                    this.faces[fi2] = new Face(xzPlane, plotOriginX, plotOriginY, this.scale);
                    ++side;
                }

                for (side = stackHeight2 + 1; side < stackHeight; ++fi2) {
                    xzPlane = new Point3D[]{this.points[0][side - 1], this.points[0][side], this.points[1][side], this.points[1][side - 1]};
                    this.faces[fi2] = new Face(xzPlane, plotOriginX, plotOriginY, this.scale);
                    ++side;
                }
            }

            // Shading must follow the filling of every slot, because it indexes faces 0 to 3 and
            // the strip range directly.
            this.applyShading();
        }
    }

    /**
     * Reorders only the strips from index 4, farthest first, with an exchange sort that puts the
     * largest key of the remaining range into each slot. Faces 0 to 3 keep their slots because
     * draw orders them by rotation. With just four faces nothing moves.
     */
    @Override
    protected void sortFaces() {
        int totalSlots = this.faces.length;
        int sideSlots = totalSlots - 4;
        Face[] sideSorted = new Face[sideSlots];

        for (int f = 4; f < this.faces.length; ++f) {
            sideSorted[f - 4] = this.faces[f];
        }

        double[] dist = new double[sideSlots];
        // Compact layout sorts by depth alone; otherwise by distance from the eye point.
        boolean exact = this.context.getContext().isCompactLayout();
        int i;
        int j;
        double temp;
        Face tempFace;
        int driverType;
        if (exact) {
            // Farthest faces first, ordered by depth.
            for (i = 0; i < sideSlots; ++i) {
                for (j = i; j < sideSlots; ++j) {
                    if (sideSorted[j].getCenter().getZ() > sideSorted[i].getCenter().getZ()) {
                        tempFace = sideSorted[j];
                        sideSorted[j] = sideSorted[i];
                        sideSorted[i] = tempFace;
                    } else if (sideSorted[j].getCenter().getZ() == sideSorted[i].getCenter().getZ()) {
                        driverType = this.context.getChart().getChartType();
                        int varType = this.context.getChart().getChartSubType();
                        // On equal depth, for sub types 3 to 5 and chart types other than 0, 5 and
                        // 13, the face whose centre has the smaller x moves earlier.
                        if (varType >= 3 && varType <= 5 && driverType != 0 && driverType != 5 && driverType != 13 && sideSorted[j].getCenter().getX() < sideSorted[i].getCenter().getX()) {
                            tempFace = sideSorted[j];
                            sideSorted[j] = sideSorted[i];
                            sideSorted[i] = tempFace;
                        }
                    }
                }
            }
        } else {
            // Farthest faces first, ordered by distance from the eye point.
            double eyeZ = -this.params.getDepthOffset(); // choice: Projection3D.depthOffset is the eye-to-centre distance (its field comment); the twin Solid3DShape.sortFaces places its camera at -params.getDepthOffset()

            // Distance from (0, 0, eyeZ) to the face centre: a centre at (3, 4, eyeZ - 12) gives
            // sqrt(144 + 16 + 9) = 13.
            for (i = 0; i < sideSlots; ++i) {
                double a1 = eyeZ - sideSorted[i].getCenter().getZ();
                double a2 = sideSorted[i].getCenter().getY();
                double a3 = sideSorted[i].getCenter().getX();
                dist[i] = Math.sqrt(Math.pow(a1, 2.0D) + Math.pow(a2, 2.0D) + Math.pow(a3, 2.0D));
            }

            for (i = 0; i < sideSlots; ++i) {
                for (j = i; j < sideSlots; ++j) {
                    // Distances are swapped together with their faces so both arrays stay aligned.
                    if (dist[j] > dist[i]) {
                        temp = dist[j];
                        dist[j] = dist[i];
                        dist[i] = temp;
                        tempFace = sideSorted[j];
                        sideSorted[j] = sideSorted[i];
                        sideSorted[i] = tempFace;
                    }
                }
            }
        }

        // Copy back so indexes from 4 hold the sorted strips.
        for (i = 4; i < this.faces.length; ++i) {
            this.faces[i] = sideSorted[i - 4];
        }

    }
}
