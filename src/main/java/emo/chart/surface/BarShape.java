/*
 * Models one bar as a single flat face. computeGeometry places points a half-width either side of
 * the anchor in z, giving a four-point quad out to the first end point, or a two-point segment
 * when there is none. It also derives the fill color. rebuild resolves the label ids and runs the
 * inherited prepare, geometry and projection steps; buildFaces then makes the face and applies
 * that color. draw, getLabelPoint and computeAverage read what the last rebuild left.
 */
package emo.chart.surface;

import com.android.a.a.ac;
import emo.chart.control.VChart;
import emo.commonkit.AttrHelper;

public class BarShape extends Solid3DShape {

    private com.android.a.a.g fillColor;

    /**
     * Has effect only once faces[0] exists; buildFaces calls it after each new Face, because every
     * rebuild replaces the face.
     */
    private void applyFill() {
        if (this.faces != null && this.faces[0] != null) {
            this.faces[0].setFillColor(this.fillColor);
        }
    }

    @Override
    public ac getLabelPoint(boolean atMarker) {
        // Needs a built face with at least two points. Returns the pixel midpoint of the face's
        // first two points, with y flipped as plotY minus screen y times scale; pixel x 100 and
        // 120 give 110, truncated by the int cast.
        Point3D[] pts = this.faces[0].getPoints();
        return new ac((int)(pts[0].getScreenX() * this.scale + this.context.getPlotX()
                + (pts[1].getScreenX() * this.scale + this.context.getPlotX() - (pts[0].getScreenX() * this.scale + this.context.getPlotX())) / 2.0),
                (int)(this.context.getPlotY() - pts[0].getScreenY() * this.scale
                        + (this.context.getPlotY() - pts[1].getScreenY() * this.scale - (this.context.getPlotY() - pts[0].getScreenY() * this.scale)) / 2.0));
    }

    @Override
    public void rebuild() {
        VChart vp = this.context.getChart();
        // Series index in the high 16 bits plus the point index; series 2, point 5 gives 131077.
        int pointKey = (this.seriesIndex << 16) + this.pointIndex;
        int labelIdsOnR = AttrHelper.getIntAttrDThird(vp.isheet, vp.chartIndex, 655360, this.seriesIndex, 66);
        int labelIdsOnD = AttrHelper.getIntAttrDThird(vp.isheet, vp.chartIndex, 327680, pointKey, 68);
        // A per-point id other than -1 overrides the series-level id, and the alternate ids below
        // follow the same rule.
        this.labelIndex = labelIdsOnD == -1 ? labelIdsOnR : labelIdsOnD;
        int altIdsOnR = AttrHelper.getIntAttrDThird(vp.isheet, vp.chartIndex, 655360, this.seriesIndex, 72);
        int altIdsOnD = AttrHelper.getIntAttrDThird(vp.isheet, vp.chartIndex, 327680, pointKey, 74);
        this.labelIndexAlt = altIdsOnD == -1 ? altIdsOnR : altIdsOnD;
        // selectedIndex becomes the point index only when the series-level label id is -1 and the
        // layout has a single row; computeGeometry passes it to the color lookup.
        if (labelIdsOnR == -1 && this.context.isSingleRow()) {
            this.selectedIndex = this.pointIndex;
        }
        // There is no sortFaces step, unlike the inherited rebuild, since there is only one face.
        this.prepareData();
        this.computeGeometry();
        this.updateGrid();
        this.buildFaces();
    }

    @Override
    public void draw(com.android.a.a.p g, boolean f, int code, float scaleX, float scaleY) {
        VChart vp = this.context.getChart();
        // The flag is read on every draw, and nothing is painted until buildFaces has run.
        int attr = AttrHelper.getAttrFlag196608(vp.isheet, vp.chartIndex);
        if (this.faces != null && this.faces[0] != null) {
            this.faces[0].paint(vp.isheet, vp.chartIndex, g, this.seriesIndex, -9, this.labelIndex, this.labelIndexAlt, f, code, attr, scaleX, scaleY, true);
        }
    }

    @Override
    public Point3D computeAverage(boolean flag) {
        int len;
        double y = 0.0;
        double x = 0.0;
        double z = 0.0;
        // Averages row 0 only, whatever the flag, and yields the origin for an unbuilt shape; for
        // the two-point segment the result is the anchor, since its z values are anchor z minus
        // and plus the same width.
        if (this.points != null && this.points[0] != null) {
            len = this.points[0].length;
            for (int i = 0; i < len; ++i) {
                x += this.points[0][i].getX();
                y += this.points[0][i].getY();
                z += this.points[0][i].getZ();
            }
        } else {
            return new Point3D(0.0, 0.0, 0.0);
        }
        return new Point3D(x / (double)len, y / (double)len, z / (double)len);
    }

    @Override
    protected void computeGeometry() {
        // Half-width in z: bar width times the ratio percent, divided by twice (1 + marker size
        // percent); width 40, ratio 100 and marker size 150 give 40 / 5 = 8.
        double width = this.context.getBarWidth() * this.context.getContext().getBarRatio() / 100.0 / ((this.context.getContext().getMarkerSize() / 100.0 + 1.0) * 2.0);
        if (this.endPoints != null && this.endPoints[0] != null) {
            // The array is allocated once and its points are moved on later rebuilds; the order
            // anchor-low, anchor-high, end-high, end-low walks round the quad's edge.
            if (this.points == null) {
                this.points = new Point3D[1][4];
                this.points[0][0] = new Point3D();
                this.points[0][1] = new Point3D();
                this.points[0][2] = new Point3D();
                this.points[0][3] = new Point3D();
            }
            this.points[0][0].setPosition(this.anchor.getX(), this.anchor.getY(), this.anchor.getZ() - width);
            this.points[0][1].setPosition(this.anchor.getX(), this.anchor.getY(), this.anchor.getZ() + width);
            this.points[0][2].setPosition(this.endPoints[0].getX(), this.endPoints[0].getY(), this.endPoints[0].getZ() + width);
            this.points[0][3].setPosition(this.endPoints[0].getX(), this.endPoints[0].getY(), this.endPoints[0].getZ() - width);
        } else {
            if (this.points == null) {
                this.points = new Point3D[1][2];
                this.points[0][0] = new Point3D();
                this.points[0][1] = new Point3D();
            }
            this.points[0][0].setPosition(this.anchor.getX(), this.anchor.getY(), this.anchor.getZ() - width);
            this.points[0][1].setPosition(this.anchor.getX(), this.anchor.getY(), this.anchor.getZ() + width);
        }
        int type = this.context.getChart().getChartType();
        // This uses labelIndex and selectedIndex from rebuild and is shaded with the new points,
        // so it must follow them.
        this.fillColor = ChartGeometry.shadeColor(ChartGeometry.resolveSeriesColor(this.context.getChart(), this.seriesIndex, this.labelIndex, type, true, this.selectedIndex, this.context.getContext().getPointCapacity()), this.points[0], type);
    }

    @Override
    protected void buildFaces() {
        double plotX = this.context.getPlotX();
        double plotY = this.context.getPlotY();
        if (this.faces == null) {
            this.faces = new Face[1];
        }
        // A new Face replaces the old one, instead of being updated as in the inherited
        // buildFaces.
        this.faces[0] = new Face(this.points[0], plotX, plotY, this.scale);
        this.applyFill();
    }
}
