/*
 * Builds a solid from two rows of projected points. buildFaces joins matching points of rows 0 and
 * 1 into side quads that close into a loop, and adds each row as an end cap; sortFaces then orders
 * only the side faces by depth. rebuild runs prepareData, which takes origin and scale from a
 * Projection3D, then geometry, projection, faces and sorting. Hit tests, label positions and
 * centers read what the last rebuild left, and isFrontVisible compares the signs of other series'
 * values at the same point.
 */
package emo.chart.surface;

import com.android.a.a.ac;

import java.util.ArrayList;

public class Solid3DShape extends Shape3DBase {

    protected Point3D anchor;
    protected Point3D[] endPoints;
    /**
     * Its sign is compared with the signs of other series' values in isFrontVisible.
     */
    protected double orientation;
    protected int seriesIndex;
    protected int pointIndex;
    protected int groupIndex;
    protected Face[] faces;
    protected Projection3D params;
    protected int selectedIndex = -1;

    // Points along the outline of the ellipse fitting rect, sampled every 3 degrees and mirrored into all four quadrants.
    protected static ArrayList<double[]> buildEllipsePoints(com.android.a.a.d.q rect) {
        int step = 3;
        double holeHalfWidth = rect.d() / 2.0;
        double holeHalfHeight = rect.c() / 2.0;
        double holeRadiusX2 = holeHalfWidth * holeHalfWidth;
        double holeRadiusY2 = holeHalfHeight * holeHalfHeight;
        ArrayList<double[]> input = new ArrayList<double[]>();
        // Each angle solves x² = 1 / (1/a² + tan²/b²) and y² = tan² · x², with a and b half of
        // rect.d() and rect.c(). Angle 90 is excluded because its tangent is infinite, which
        // leaves 30 samples per quadrant and 120 in all. With a = 4 and b = 2, 45 degrees gives x²
        // = y² = 3.2.
        for (int angle = 0; angle < 90; angle += step) {
            double t = Math.tan(Math.toRadians(angle));
            double t2 = t * t;
            double h = 1.0 / (1.0 / holeRadiusX2 + t2 / holeRadiusY2);
            double k = t2 * h;
            double[] coord = new double[]{h, k};
            input.add(coord);
        }
        ArrayList<double[]> first = new ArrayList<double[]>();
        ArrayList<double[]> second = new ArrayList<double[]>();
        ArrayList<double[]> third = new ArrayList<double[]>();
        ArrayList<double[]> fourth = new ArrayList<double[]>();
        // The second and fourth lists are filled by inserting at the front, which reverses them so
        // the four lists join into one continuous loop.
        for (double[] coord : input) {
            double x = Math.sqrt(coord[0]);
            double y = Math.sqrt(coord[1]);
            double nx = -x;
            double ny = -y;
            first.add(new double[]{x, y});
            second.add(0, new double[]{nx, y});
            third.add(new double[]{nx, ny});
            fourth.add(0, new double[]{x, ny});
        }
        ArrayList<double[]> result = new ArrayList<double[]>();
        result.addAll(first);
        result.addAll(second);
        result.addAll(third);
        result.addAll(fourth);
        // Offsets are added in place to the arrays already in result.
        for (double[] coord : result) {
            coord[0] = coord[0] + rect.o();
            coord[1] = coord[1] + rect.p();
        }
        return result;
    }

    /**
     * Averages row 1 when flag is set and there are at least two rows, otherwise row 0, in both
     * model and screen space. The screen average maps to pixels as x times scale plus plotX, and
     * plotY minus y times scale.
     */
    private Point3D computeCenter(boolean flag) {
        int i = 0;
        int width = this.points[0].length;
        int j = this.points.length == 1 ? 0 : flag ? 1 : 0;
        double cx = 0.0;
        double cy = 0.0;
        double cz = 0.0;
        double cx1 = 0.0;
        double cy1 = 0.0;
        while (i < width) {
            cx += this.points[j][i].getX();
            cy += this.points[j][i].getY();
            cz += this.points[j][i].getZ();
            cx1 += this.points[j][i].getScreenX();
            cy1 += this.points[j][i].getScreenY();
            ++i;
        }
        double sx = cx1 / (double)width;
        double sy = cy1 / (double)width;
        Point3D point3D = new Point3D(cx / (double)width, cy / (double)width, cz / (double)width);
        point3D.setScreen(sx * this.scale + this.context.getPlotX(), this.context.getPlotY() - sy * this.scale);
        return point3D;
    }

    // Series index + 1 goes in the high 16 bits, point index + 1 is added below it.
    public int getHitCode(int drawStyle, ac pt, float px, float py) {
        // Returns 0 on a miss. For draw styles 0, 2 and 3, the point is included only when
        // selection item 13 or 14 is active outside chart type 5 and the selected series, from the
        // data index's high 16 bits minus 1, is this one. Series 2, point 4 then gives (3 << 16) +
        // 5 = 196613, otherwise 196608.
        if (!this.hitTest(pt, px, py)) {
            return 0;
        }
        int code = 0;
        if (drawStyle == 0 || drawStyle == 2 || drawStyle == 3) {
            int chartType = this.context.getChart().getSelectItem();
            int res = -1;
            if ((chartType == 13 || chartType == 14) && this.context.getChart().getChartType() != 5) {
                res = (this.context.getChart().getDataIndex() >> 16) - 1;
            }
            code = res == this.seriesIndex ? (this.seriesIndex + 1 << 16) + this.pointIndex + 1 : this.seriesIndex + 1 << 16;
        } else {
            code = (this.seriesIndex + 1 << 16) + this.pointIndex + 1;
        }
        return code;
    }

    /**
     * Default with no label point; subclasses override it.
     */
    public ac getLabelPoint(boolean flag) {
        return null;
    }

    @Override
    public void rebuild() {
        // Each step reads what the one before set: origin and scale, then points, projected
        // points, and faces whose centers sortFaces compares.
        this.prepareData();
        this.computeGeometry();
        this.updateGrid();
        this.buildFaces();
        this.sortFaces();
    }

    public void draw(com.android.a.a.p g, boolean bLine, int lineColor, float scaleX, float scaleY) {
    }

    public void drawIndexed(com.android.a.a.p g, boolean bLine, int lineColor, float scaleX, float scaleY, int flag) {
    }

    public void init(SeriesLayout ctx, Point3D t, double d, int si, int pi, int gi) {
        this.initFull(ctx, t, d, si, pi, gi, null, true);
    }

    /**
     * Only stores its arguments; with v false, nothing is computed until rebuild is called.
     */
    public void initFull(SeriesLayout ctx, Point3D t, double d, int si, int pi, int gi, Point3D[] ePoints, boolean v) {
        this.anchor = t;
        this.context = ctx;
        this.orientation = d;
        this.seriesIndex = si;
        this.pointIndex = pi;
        this.groupIndex = gi;
        this.endPoints = ePoints;
        if (v) {
            this.rebuild();
        }
    }

    /**
     * Does not rebuild; the new end points take effect at the next rebuild.
     */
    public void setEndPoints(Point3D[] ePoints) {
        this.endPoints = ePoints;
    }

    /**
     * True as soon as any face contains the point; faces must already be built.
     */
    public boolean hitTest(ac pt, float px, float py) {
        int i = 0;
        int len = this.faces.length;
        while (i < len && !this.faces[i].contains(pt, px, py)) {
            ++i;
        }
        return i < len;
    }

    /**
     * With v set, rows 0 and 1 are averaged together, which needs a second row; four points per
     * row then divide by 8.
     */
    public Point3D computeAverage(boolean v) {
        double z = 0.0;
        double y = 0.0;
        double x = 0.0;
        int len = this.points[0].length;
        for (int i = 0; i < len; ++i) {
            if (v) {
                x = x + this.points[0][i].getX() + this.points[1][i].getX();
                y = y + this.points[0][i].getY() + this.points[1][i].getY();
                z = z + this.points[0][i].getZ() + this.points[1][i].getZ();
                continue;
            }
            x += this.points[0][i].getX();
            y += this.points[0][i].getY();
            z += this.points[0][i].getZ();
        }
        int div = v ? len * 2 : len;
        return new Point3D(x / (double)div, y / (double)div, z / (double)div);
    }

    @Override
    protected void computeGeometry() {
    }

    @Override
    protected void prepareData() {
        // A new Projection3D is created on each rebuild; its radius and depth offset become the
        // origin for updateGrid.
        this.params = new Projection3D(this.context);
        this.originX = this.params.getRadius();
        this.originY = this.params.getDepthOffset();
        this.scale = this.params.getScale();
    }

    protected void buildFaces() {
        double plotX = this.context.getPlotX();
        double plotY = this.context.getPlotY();
        // The face array is sized once, to len side faces plus two caps, and existing faces are
        // updated in place on later rebuilds.
        int len = this.points[0].length;
        if (this.faces == null) {
            this.faces = new Face[len + 2];
        }
        for (int i = 0; i < len; ++i) {
            int last = len - 1;
            Point3D[] quad;
            // Face i joins points i and i + 1 of both rows; the last face wraps from the last
            // point back to point 0.
            if (i < last) {
                quad = new Point3D[4];
                quad[0] = this.points[0][i];
                quad[1] = this.points[0][i + 1];
                quad[2] = this.points[1][i + 1];
                quad[3] = this.points[1][i];
            } else {
                quad = new Point3D[]{this.points[0][last], this.points[0][0], this.points[1][0], this.points[1][last]};
            }
            if (this.faces[i] == null) {
                this.faces[i] = new Face(quad, plotX, plotY, this.scale);
            } else {
                this.faces[i].update(quad, plotX, plotY, this.scale);
            }
        }
        // the two end caps follow the side faces
        if (this.faces[len] == null) {
            this.faces[len] = new Face(this.points[0], plotX, plotY, this.scale);
        } else {
            this.faces[len].update(this.points[0], plotX, plotY, this.scale);
        }
        if (this.faces[len + 1] == null) {
            this.faces[len + 1] = new Face(this.points[1], plotX, plotY, this.scale);
        } else {
            this.faces[len + 1].update(this.points[1], plotX, plotY, this.scale);
        }
    }

    public boolean isFrontVisible(boolean front) {
        int i;
        int seriesCount = this.context.getContext().getYValueCount();
        boolean visible = true;
        // Visible unless a later group at this point has a value of the same sign: orientation ≥ 0
        // is hidden by any later value ≥ 0, and negative orientation by any later negative value.
        if (front) {
            for (i = this.groupIndex + 1; i < seriesCount; ++i) {
                double orient = this.orientation;
                double value = this.context.getValue(i, this.pointIndex);
                if (orient >= 0.0) {
                    if (value >= 0.0) {
                        visible = false;
                        break;
                    }
                    continue;
                }
                if (value < 0.0) {
                    visible = false;
                    break;
                }
            }
        } else {
            // The back side is visible only for group 0, and only when no series value at this
            // point has the sign opposite to orientation; a zero on either side counts as visible.
            if (this.groupIndex != 0) {
                return false;
            }
            for (i = 0; i < seriesCount; ++i) {
                if (!(this.orientation * this.context.getValue(i, this.pointIndex) < 0.0)) continue;
                visible = false;
                break;
            }
        }
        return visible;
    }

    @Override
    public void release() {
        super.release();
        this.anchor = null;
        if (this.params != null) {
            this.params.release();
            this.params = null;
        }
        if (this.faces != null) {
            int len = this.faces.length;
            for (int i = 0; i < len; ++i) {
                this.faces[i].release();
                this.faces[i] = null;
            }
        }
    }

    protected void sortFaces() {
        Face temp;
        int j;
        // The last two faces are the end caps and stay out of the sort, so they remain at the end.
        int len = this.faces.length - 2;
        double[] distance = new double[len];
        // Compact layout exchanges faces so that larger center z comes first. On equal z, chart
        // subtypes 3 to 5 of chart types other than 0, 5 and 13 put the face with the smaller
        // center x first.
        if (this.context.getContext().isCompactLayout()) {
            for (int i = 0; i < len; ++i) {
                for (j = i; j < len; ++j) {
                    if (this.faces[j].getCenter().getZ() > this.faces[i].getCenter().getZ()) {
                        temp = this.faces[j];
                        this.faces[j] = this.faces[i];
                        this.faces[i] = temp;
                        continue;
                    }
                    if (this.faces[j].getCenter().getZ() != this.faces[i].getCenter().getZ()) continue;
                    int chartType = this.context.getChart().getChartType();
                    int charSubType = this.context.getChart().getChartSubType();
                    if (charSubType < 3 || charSubType > 5 || chartType == 0 || chartType == 5 || chartType == 13 || !(this.faces[j].getCenter().getX() < this.faces[i].getCenter().getX())) continue;
                    Face temp1 = this.faces[j];
                    this.faces[j] = this.faces[i];
                    this.faces[i] = temp1;
                }
            }
            return;
        }
        // Otherwise faces are ordered by their centers' distance from (0, 0, -depth offset),
        // farthest first; distances are swapped alongside so they stay matched.
        double cameraZ = - this.params.getDepthOffset();
        for (j = 0; j < len; ++j) {
            distance[j] = Math.sqrt(Math.pow(cameraZ - this.faces[j].getCenter().getZ(), 2.0) + Math.pow(this.faces[j].getCenter().getY(), 2.0) + Math.pow(this.faces[j].getCenter().getX(), 2.0));
        }

        for (j = 0; j < len; ++j) {
            for (int k = j; k < len; ++k) {
                if (!(distance[k] > distance[j])) continue;
                double temp2 = distance[k];
                distance[k] = distance[j];
                distance[j] = temp2;
                temp = this.faces[k];
                this.faces[k] = this.faces[j];
                this.faces[j] = temp;
            }
        }
    }

    public Point3D computeTopCenter() {
        double maxy = 0.0;
        double cz = 0.0;
        double cy = 0.0;
        double cx = 0.0;
        // Averages row 1 in model space and in screen x, but takes the largest screen y, which the
        // flip below turns into the smallest pixel y.
        int len = this.points[1].length;
        double cx1 = 0.0;
        double cy1 = 0.0;
        for (int i = 0; i < len; ++i) {
            cx += this.points[1][i].getX();
            cy += this.points[1][i].getY();
            cz += this.points[1][i].getZ();
            cy1 += this.points[1][i].getScreenX();
            // The first point always seeds maxy, so negative screen y values are handled.
            if (i != 0 && !(this.points[1][i].getScreenY() > maxy)) continue;
            maxy = this.points[1][i].getScreenY();
        }

        double sx = cy1 / (double)len;
        Point3D point3D = new Point3D(cx / (double)len, cy / (double)len, cz / (double)len);
        point3D.setScreen(sx * this.scale + this.context.getPlotX(), this.context.getPlotY() - maxy * this.scale);
        return point3D;
    }

    public Point3D getAnchor() {
        return this.anchor;
    }

    public Point3D getCenter() {
        return this.computeCenter(true);
    }

    public Point3D getFarthestPoint() {
        // Returns a new Point3D copying the first point with the greatest z; ties keep the earlier
        // one.
        Point3D p = new Point3D(this.points[0][0].getX(), this.points[0][0].getY(), this.points[0][0].getZ());
        for (int i = 0; i < this.points.length; ++i) {
            for (int j = 0; j < this.points[i].length; ++j) {
                if (!(this.points[i][j].getZ() > p.getZ())) continue;
                p.setPosition(this.points[i][j].getX(), this.points[i][j].getY(), this.points[i][j].getZ());
            }
        }
        return p;
    }

    public int[] getIndices() {
        // Point index first, then series index.
        return new int[]{this.pointIndex, this.seriesIndex};
    }

    public int getGroupIndex() {
        return this.groupIndex;
    }

    public int getPointIndex() {
        return this.pointIndex;
    }

    public int getSeriesIndex() {
        return this.seriesIndex;
    }

    public ac getLabelLocation() {
        double cx = 0.0;
        double cy = 0.0;
        // Averages the screen positions of both rows, len2 * 2 points, and truncates the result to
        // whole pixels.
        int len2 = this.points[0].length;
        for (int i = 0; i < len2; ++i) {
            cx += this.points[0][i].getScreenX() + this.points[1][i].getScreenX();
            cy += this.points[0][i].getScreenY() + this.points[1][i].getScreenY();
        }

        double sx = cx / (double)(len2 * 2);
        double sy = cy / (double)(len2 * 2);
        return new ac((int)(sx * this.scale + this.context.getPlotX()), (int)(this.context.getPlotY() - sy * this.scale));
    }

    /** As initFull: with end points, and rebuilt at once when v is true. */
    public void init(SeriesLayout ctx, Point3D t, double d, int si, int pi, int gi, Point3D[] ePoints, boolean v) {
        this.initFull(ctx, t, d, si, pi, gi, ePoints, v);
    }
}
