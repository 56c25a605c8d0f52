/*
 * Builds and paints one axis of a 3D chart (axis 0, 1 or 4) from a SeriesLayout. rebuild runs a
 * fixed order: updateProjection sets radius, depthOffset and scale. buildPoints fills the tick,
 * label and minor-tick arrays in model space, and transformPoints replaces them with their
 * projected form. computeBehind and the Polyline3DPainter objects are then derived from those
 * arrays. Two-row arrays keep row 0 on the axis line and row 1 at the far edge. Labels, hit tests
 * and drawing read one row at a time through transformedPoints, which maps it into plot pixels in
 * the shared scratchPoints buffer, so each call overwrites the array an earlier call returned.
 */
package emo.chart.surface;

import com.android.a.a.p;
import com.android.a.a.q;
import com.android.a.a.ac;
import com.android.a.a.ah;

import emo.chart.control.VAxis;
import emo.chart.pie.ChartUtils;
import emo.chart.pie.DataLabel;
import emo.commonkit.AttrHelper;
import emo.commonkit.font.CompositeFont;
import app.doors.DoorsRecord;
import emo.ebeans.ThemeColors;
import emo.simpletext.control.ContentTypeUtil;

/**
 * The axis represents normal axis in the 3d view.
 */
public class Axis3D extends VAxis {

    /**
     * The transformed coordinates of the anchor point.
     */
    protected Point3D[] anchorPoint = new Point3D[1];

    /**
     * Whether the transformed anchor point lies within the extent of this axis.
     */
    protected boolean behind;

    /**
     * The painter to paint major lines.
     */
    protected Polyline3DPainter majorPainter;

    /**
     * The painter to paint the major lines in back wall.
     */
    protected Polyline3DPainter backMajorPainter;

    /**
     * The painter to paint the minor lines.
     */
    protected Polyline3DPainter minorPainter;

    /**
     * The painter to paint the minor lines in back wall.
     */
    protected Polyline3DPainter backMinorPainter;

    /**
     * The series layout.
     */
    protected SeriesLayout layout;

    /**
     * Whether the lines are drawn on both the front and the back wall.
     */
    protected boolean wallMode;

    /**
     * The projection radius.
     */
    protected double radius;

    /**
     * The depth offset for the projection algorithm.
     */
    protected double depthOffset;

    /**
     * The tick points.
     */
    protected Point3D[][] tickPoints;

    /**
     * The tick points of one row mapped to screen coordinates.
     */
    protected Point3D[] scratchPoints;

    /**
     * The label points.
     */
    protected Point3D[][] labelPoints;

    protected Point3D[] auxPoints;

    /**
     * The tick points for the minor tick lines.
     */
    protected Point3D[][] minorTickPoints;

    protected Point3D[] auxPoints2;

    /**
     * The projection scale factor.
     */
    protected double scale;

    /**
     * The ratio between minor tick count and major tick count.
     */
    private int ratio;

    /**
     * Only the layout is stored here. The point arrays and painters stay null until rebuild runs,
     * and configure calls rebuild, so draw or hitTest before that has nothing to work with.
     */
    public Axis3D(SeriesLayout layout, int axisNo) {
        super(layout.getChart(), axisNo);
        this.layout = layout;
    }

    /**
     * Paints the front major and minor lines.
     */
    private void paintLines(com.android.a.a.p g, DoorsRecord dr, int x, int y, boolean isColor, int colorRef, int dataIndex, float compX, float compY) {
        // The line colour and style come from chart-level attributes, so every axis of the chart
        // shares them; only ltLineRef differs, 6 for axis 0, 5 for axis 1 and 33 for any other
        // axis.
        int color = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);
        int style = AttrHelper.getAttr16630(chart.isheet, chart.chartIndex);
        int ltLineRef = axisNo == 0?6:axisNo == 1?5:33;
        // The major painter gets flag false and step 1. The minor painter below gets flag true and
        // ratio, the number of minor intervals per major interval computed by the build methods.
        majorPainter.paintDetailed(g, dr, x, y, isColor, colorRef, dataIndex, compX, compY, false, 1 , color, style,ltLineRef);
        minorPainter.paintDetailed(g, dr, x, y, isColor, colorRef, dataIndex, compX, compY, true, ratio , color, style,ltLineRef);
    }

    /**
     * Determines if the given point is on the segment.
     * 
     * @param p
     *            The point.
     * @param index
     *            The index.
     * @return Determine if the given point is on the segment
     */
    private boolean isOnSegment(com.android.a.a.ac p, int index) {
        // Tests the hit against the straight segment from the first to the last projected tick of
        // the given row; when that fails, containsLabels decides.
        int l = tickPoints[index].length;
        // ps is the shared scratch buffer, so it is read at once, before any other
        // transformedPoints call can overwrite it.
        Point3D[] ps = transformedPoints(index);

        double l1 = ps[0].getScreenX();
        double r1 = ps[0].getScreenY();

        double l2 = ps[l - 1].getScreenX();
        double r2 = ps[l - 1].getScreenY();
        // The point lies on the segment when its distances to both ends add up to the segment
        // length within 0.1. With ends (0,0) and (10,0), the point (4,0) gives 4 + 6 - 10 = 0, a
        // hit; the point (4,3) gives 5 + 6.708 - 10 = 1.708, a miss.
        double distance = Math.sqrt(Math.pow((l1 - l2), 2) + Math.pow((r1 - r2), 2));
        double d1 = Math.sqrt(Math.pow((l1 - p.getX()), 2) + Math.pow((r1 - p.getY()), 2));
        double d2 = Math.sqrt(Math.pow((l2 - p.getX()), 2) + Math.pow((r2 - p.getY()), 2));
        if (Math.abs(d1 + d2 - distance) < 0.1) {
            return true;
        }
        return containsLabels(p);
    }

    /**
     * Returns the transformed points with zoom in/out.
     * 
     * @param index
     *            The index.
     * @return The transformed points.
     */
    private Point3D[] transformedPoints(int index) {
       
        // One scratch buffer serves every row. It is reused when its length fits and reallocated
        // otherwise, so an array returned earlier changes or is dropped on the next call.
        int l = tickPoints[index].length;
        if (scratchPoints != null && scratchPoints.length == l) {
            for (int i = 0; i < l; i++) {
                scratchPoints[i].setPosition(tickPoints[index][i].getX(), tickPoints[index][i].getY(), tickPoints[index][i].getZ());
                // Model position is copied unchanged, and screen position becomes screenX * scale
                // + plotX and plotY - screenY * scale. For example, screenX 10, screenY 5, scale
                // 2, plotX 100 and plotY 300 give the pixel (120, 290), so a larger projected Y
                // yields a smaller pixel Y.
                scratchPoints[i].setScreen(tickPoints[index][i].getScreenX() * scale + layout.getPlotX(), layout.getPlotY() - tickPoints[index][i].getScreenY() * scale);
            }
        } else {
            scratchPoints = new Point3D[l];
            for (int i = 0; i < l; i++) {
                scratchPoints[i] = new Point3D(tickPoints[index][i].getX(), tickPoints[index][i].getY(), tickPoints[index][i].getZ());
                scratchPoints[i].setScreen(tickPoints[index][i].getScreenX() * scale + layout.getPlotX(), layout.getPlotY() - tickPoints[index][i].getScreenY() * scale);

            }
        }
        return scratchPoints;
    }

    /**
     * Paints the major and minor lines of the back wall.
     */
    private void paintBackLines(com.android.a.a.p g, DoorsRecord record, int x, int y, boolean isColor, int colorRef, int dataIndex, float compX, float compY) {
        // Same attributes and line reference as paintLines, but using the back painters. rebuild
        // creates those only for axis 0, and for axis 4 outside the simple sub type branch. draw
        // calls this only in those cases.
        int color = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);
        int style = AttrHelper.getAttr16630(chart.isheet, chart.chartIndex);
        int ltLineRef = axisNo == 0?6:axisNo == 1?5:33;
        backMajorPainter.paintDetailed(g, record, x, y, isColor, colorRef, dataIndex, compX, compY, false, 1, color, style,ltLineRef);
        backMinorPainter.paintDetailed(g, record, x, y, isColor, colorRef, dataIndex, compX, compY, true, ratio, color, style,ltLineRef);
    }

    /**
     * Builds the points of the axis for the sub types 3 to 5.
     */
    private void buildSimplePoints() {
        // The origin of Y axis 0 sets where the category axis crosses. skipStep, read from the
        // axis attributes, divides the label and minor counts below, so it has to be positive.
        double originValue = layout.getChart().getChartArea().getYAxes(0).getOrigin();
        int skipStep = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, axisNo, 29, -136);
        // Build points of value axis.
        if (axisNo == 1) {
            // In this branch the value axis runs along the first coordinate across totalWidth.
            // With min 0, max 100, major unit 20, minor unit 5 and totalWidth 200, yStep is 40 and
            // yminorStep is 10.
            double yStep = getMajorUnitValue() / (getMax() - getMin()) * layout.getTotalWidth();
            double yminorStep = getMinorUnitValue() / (getMax() - getMin()) * layout.getTotalWidth();
            // Adding 0.5 before truncation rounds the interval count, so a quotient such as 4.9999
            // still gives 5 intervals. For the example above gCount is 6 and sCount is 21.
            int gCount = (int) ((getMax() - getMin()) / getMajorUnitValue() + 0.5) + 1;
            int sCount = (int) ((getMax() - getMin()) / getMinorUnitValue() + 0.5) + 1;
            tickPoints = new Point3D[1][gCount];
            labelPoints = new Point3D[1][gCount];
            minorTickPoints = new Point3D[1][sCount];
            // Every value-axis point shares the bottom (-scaleHeight/2) and the front
            // (-gapWidth/2). The first Point3D argument carries the position along the axis,
            // whatever the local variable is called.
            double z = -layout.getScaleHeight() / 2.0;
            double x = -layout.getGapWidth() / 2.0;
            for (int i = 0; i < gCount; i++) {
                // Ticks start at -totalWidth/2. The example above gives -100, -60, -20, 20, 60,
                // 100.
                double y = i * yStep - layout.getTotalWidth() / 2.0;
                tickPoints[0][i] = new Point3D(y, z, x);
                labelPoints[0][i] = new Point3D(y, z, x);
            }
            for (int i = 0; i < sCount; i++) {
                double y = i * yminorStep - layout.getTotalWidth() / 2.0;
                minorTickPoints[0][i] = new Point3D(y, z, x);
            }
            // A single major tick would make gCount - 1 zero in the ratio, so ratio falls back to
            // 2 there. Otherwise, as in the example, (21 - 1) / (6 - 1) = 4.
            if (gCount == 1) {
                ratio = 2;
            } else {
                ratio = (sCount - 1) / (gCount - 1);
            }
        }
        
        // Build points of category axis.
        if (axisNo == 0) {
            // Category ticks sit on category boundaries, one more than the categories. For 4
            // categories and skipStep 2: gCount 5, gCountOut 4/2+1 = 3, and sCount 8/2+1 = 5,
            // since minor marks come twice per skip step.
            int gCount = layout.getContext().getPointCapacity() + 1;
            int gCountOut = layout.getContext().getPointCapacity() / skipStep + 1;
            int sCount = layout.getContext().getPointCapacity() * 2 / skipStep + 1;
            tickPoints = new Point3D[2][gCount];
            labelPoints = new Point3D[2][gCountOut];
            minorTickPoints = new Point3D[2][sCount];
            // The origin position is scaled from scale-height units into totalWidth units, because
            // in this branch that coordinate spans totalWidth.
            double y = layout.valueToPosition(originValue) * layout.getTotalWidth()/ layout.getScaleHeight();
            double x = -layout.getGapWidth() / 2.0;
            for (int i = 0; i < gCount; i++) {
                // Ticks spread evenly from -scaleHeight/2 to +scaleHeight/2; gCount 5 and
                // scaleHeight 100 give -50, -25, 0, 25, 50.
                double z = i * layout.getScaleHeight() / (gCount - 1) - layout.getScaleHeight() / 2.0;
                tickPoints[0][i] = new Point3D(y, z, x);
                // Row 1 repeats the same spacing at the left edge (-totalWidth/2) and gives the
                // back painters and the hit test their second line.
                tickPoints[1][i] = new Point3D(-layout.getTotalWidth() / 2.0, z, x);
            }
            for (int i = 0; i < gCountOut; i++) {
                double z = i * layout.getScaleHeight() / (gCountOut - 1) - layout.getScaleHeight() / 2.0;
                labelPoints[0][i] = new Point3D(y, z, x);
                labelPoints[1][i] = new Point3D(-layout.getTotalWidth() / 2.0, z, x);
            }
            for (int i = 0; i < sCount; i++) {
                double z = i * layout.getScaleHeight() / (sCount - 1) - layout.getScaleHeight() / 2.0;
                minorTickPoints[0][i] = new Point3D(y, z, x);
                minorTickPoints[1][i] = new Point3D(-layout.getTotalWidth() / 2.0, z, x);
            }
            // Minor counts are built at twice the label density, so each major interval holds 2
            // minor intervals.
            ratio = 2;
        }
        
        // Axis 4 in this branch has a single row, and every tick, label and minor point is built
        // at the same corner (totalWidth/2, -scaleHeight/2, gapWidth/2). Only the counts follow
        // getYValueCount.
        if (axisNo == 4) {
            int gCount = layout.getContext().getYValueCount() + 1;
            int gCountOut = layout.getContext().getYValueCount() / skipStep + 1;
            int sCount = layout.getContext().getYValueCount() * 2 / skipStep + 1;
            tickPoints = new Point3D[1][gCount];
            labelPoints = new Point3D[1][gCountOut];
            minorTickPoints = new Point3D[1][sCount];
            double y = layout.getTotalWidth()/ 2.0;
            double z = -layout.getScaleHeight() / 2.0;
            double x = layout.getGapWidth() / 2.0;
            for (int i = 0; i < gCount; i++) {
                tickPoints[0][i] = new Point3D(y, z, x);
            }
            for (int i = 0; i < gCountOut; i++) {
                labelPoints[0][i] = new Point3D(y, z, x);
            }
            for (int i = 0; i < sCount; i++) {
                minorTickPoints[0][i] = new Point3D(y, z, x);
            }
            ratio = 2;
        }
    }

    /**
     * Builds the points of axis.
     */
    private void buildFullPoints() {
        double originValue = layout.getChart().getChartArea().getYAxes(0).getOrigin();
        int skipStep = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, axisNo, 29, -136);
        // chartType decides below whether the category and axis-4 counts lose one entry.
        int chartType = layout.getChart().getChartType();

        // Build points of category axis.
        if (axisNo == 0) {
            boolean mutiSubType = false;
            int gCount1 = layout.getContext().getPointCapacity();
            // Chart types 5 and 13 need at least two points and use one tick fewer.
            if(chartType == 5 || chartType == 13){
                mutiSubType = true;
                if(gCount1 < 2){
                    gCount1 = 2;
                }
            }
            // With 4 categories and skipStep 1 this gives 5 ticks, 5 labels and 9 minor points, or
            // 4, 4 and 8 for types 5 and 13. layoutSimpleLabels places labels of those types on
            // the ticks themselves rather than between two ticks, which matches one tick per
            // category.
            int gCount = gCount1 + 1;
            int gCountOut = gCount1 / skipStep + 1;
            int sCount = gCount1 * 2 / skipStep + 1; 
            
            if(mutiSubType == true){
                gCount --;
                gCountOut --;
                sCount --;
            }
            tickPoints = new Point3D[2][gCount];
            labelPoints = new Point3D[2][gCountOut];
            minorTickPoints = new Point3D[2][sCount];
            for (int i = 0; i < gCount; i++) {
                // Ticks spread evenly across totalWidth from -totalWidth/2 to +totalWidth/2.
                double y = i * layout.getTotalWidth() / (gCount - 1) - layout.getTotalWidth() / 2.0;
                // getDataLabelOffset picks the side: values in [0, 90) or from 270 up put the axis
                // at -gapWidth/2, anything else at +gapWidth/2. For example 30 gives -gapWidth/2
                // and 120 gives +gapWidth/2.
                double x = (layout.getContext().getDataLabelOffset() >= 0 && layout.getContext().getDataLabelOffset() < 90 || layout.getContext().getDataLabelOffset() >= 270 ? -layout.getGapWidth() : layout.getGapWidth()) / 2.0;
                // Row 0 sits at the height of the origin value and row 1 at the bottom
                // (-scaleHeight/2), so the two rows differ only in that coordinate.
                tickPoints[0][i] = new Point3D(y, layout.valueToPosition(originValue), x);
                tickPoints[1][i] = new Point3D(y, -layout.getScaleHeight() / 2.0, x);
            }
            for (int i = 0; i < gCountOut; i++) {
                // Label i lands on tick i * skipStep. The divisor is the tick interval count, not
                // the label count, so with skipStep 2 labels fall on ticks 0, 2, 4.
                double y = i * skipStep * layout.getTotalWidth() / (gCount - 1) - layout.getTotalWidth() / 2.0;
                double x = (layout.getContext().getDataLabelOffset() >= 0 && layout.getContext().getDataLabelOffset() < 90 || layout.getContext().getDataLabelOffset() >= 270 ? -layout.getGapWidth() : layout.getGapWidth()) / 2.0;
                labelPoints[0][i] = new Point3D(y, layout.valueToPosition(originValue), x);
                labelPoints[1][i] = new Point3D(y, -layout.getScaleHeight() / 2.0, x);
            }
            for (int i = 0; i < sCount; i++) {
                // Minor points step half a skip step, so with skipStep 2 they fall on every tick.
                double y = i * skipStep * 0.5 * layout.getTotalWidth() / (gCount - 1) - layout.getTotalWidth() / 2.0;
                double x = (layout.getContext().getDataLabelOffset() >= 0 && layout.getContext().getDataLabelOffset() < 90 || layout.getContext().getDataLabelOffset() >= 270 ? -layout.getGapWidth() : layout.getGapWidth()) / 2.0;
                minorTickPoints[0][i] = new Point3D(y, layout.valueToPosition(originValue), x);
                minorTickPoints[1][i] = new Point3D(y, -layout.getScaleHeight() / 2.0, x);
            }
            ratio = 2;
        }else if (axisNo == 4) {
            // Counts follow getYValueCount; only chart type 13 drops one of each, unlike the
            // category axis, where type 5 also does.
            int gCount = layout.getContext().getYValueCount() + 1;
            int gCountOut = layout.getContext().getYValueCount() / skipStep + 1;
            int sCount = layout.getContext().getYValueCount() * 2 / skipStep + 1;
            if(chartType == 13){
                gCount --;
                gCountOut --;
                sCount --;
            }
            tickPoints = new Point3D[2][gCount];
            labelPoints = new Point3D[2][gCountOut];
            minorTickPoints = new Point3D[2][sCount];
            for (int i = 0; i < gCount; i++) {
                // Axis-4 ticks spread across gapWidth, from -gapWidth/2 to +gapWidth/2, in the
                // third coordinate.
                double z = i * layout.getGapWidth() / (gCount- 1) - layout.getGapWidth() / 2.0;
                // Values in [0, 180) or exactly 360 place the axis at +totalWidth/2, anything else
                // at -totalWidth/2.
                double y = (layout.getContext().getDataLabelOffset() >= 0 && layout.getContext().getDataLabelOffset() < 180 || layout.getContext().getDataLabelOffset() ==360 ? layout.getTotalWidth() : -layout.getTotalWidth()) / 2.0;
                tickPoints[0][i] = new Point3D(y, layout.valueToPosition(originValue), z);
                tickPoints[1][i] = new Point3D(y, -layout.getScaleHeight() / 2.0, z);
            }
            for (int i = 0; i < gCountOut; i++) {
                double z = i * skipStep * layout.getGapWidth() / (gCount - 1) - layout.getGapWidth() / 2.0;
                double y = (layout.getContext().getDataLabelOffset() >= 0 && layout.getContext().getDataLabelOffset() < 180 || layout.getContext().getDataLabelOffset() ==360 ? layout.getTotalWidth() : -layout.getTotalWidth()) / 2.0;
                labelPoints[0][i] = new Point3D(y, layout.valueToPosition(originValue), z);
                labelPoints[1][i] = new Point3D(y, -layout.getScaleHeight() / 2.0, z);
            }
            for (int i = 0; i < sCount; i++) {
                double z = i * skipStep * 0.5 * layout.getGapWidth() / (gCount - 1) - layout.getGapWidth() / 2.0;
                double y = (layout.getContext().getDataLabelOffset() >= 0 && layout.getContext().getDataLabelOffset() < 180 || layout.getContext().getDataLabelOffset() ==360 ? layout.getTotalWidth() : -layout.getTotalWidth()) / 2.0;
                minorTickPoints[0][i] = new Point3D(y, layout.valueToPosition(originValue), z);
                minorTickPoints[1][i] = new Point3D(y, -layout.getScaleHeight() / 2.0, z);
            }
            ratio = 2;
        }
        // Build points of value axis.
        if (axisNo == 1) {
            // In this branch the value axis runs along the second coordinate across scaleHeight,
            // using the same step and rounding rules as the simple layout.
            double yStep = getMajorUnitValue() / (getMax() - getMin()) * layout.getScaleHeight();
            double minorStep = getMinorUnitValue() / (getMax() - getMin()) * layout.getScaleHeight();
            int gCount = (int) ((getMax() - getMin()) / getMajorUnitValue() + 0.5) + 1;
            int sCount = (int) ((getMax() - getMin()) / getMinorUnitValue() + 0.5) + 1;
            tickPoints = new Point3D[1][gCount];
            labelPoints = new Point3D[1][gCount];
            minorTickPoints = new Point3D[1][sCount];
            // The corner starts at (+totalWidth/2, +gapWidth/2), and getDataLabelOffset flips
            // signs in 45-wide bands. [0,45) or 360 flips both; [90,135) flips x; [135,180) flips
            // y; [225,270) flips both; [270,315) flips y; [315,360) flips x; [45,90) and [180,225)
            // keep both. For example 100 gives (totalWidth/2, z, -gapWidth/2).
            double y = layout.getTotalWidth() / 2.0;
            double x = layout.getGapWidth() / 2.0;
            if (layout.getContext().getDataLabelOffset() >= 0 && layout.getContext().getDataLabelOffset() < 45 || layout.getContext().getDataLabelOffset() == 360) {
                x = -x;
                y = -y;
            }else if (layout.getContext().getDataLabelOffset() >= 90 && layout.getContext().getDataLabelOffset() < 135) {
                x = -x;
            } else if (layout.getContext().getDataLabelOffset() >= 135 && layout.getContext().getDataLabelOffset() < 180) {
                y = -y;
            } else if (layout.getContext().getDataLabelOffset() >= 225 && layout.getContext().getDataLabelOffset() < 270) {
                x = -x;
                y = -y;
            } else if (layout.getContext().getDataLabelOffset() >= 270 && layout.getContext().getDataLabelOffset() < 315) {
                y = -y;
            } else if (layout.getContext().getDataLabelOffset() >= 315 && layout.getContext().getDataLabelOffset() < 360) {
                x = -x;
            }
            for (int i = 0; i < gCount; i++) {
                double z = i * yStep - layout.getScaleHeight() / 2.0;
                tickPoints[0][i] = new Point3D(y, z, x);
                labelPoints[0][i] = new Point3D(y, z, x);
            }
            for (int i = 0; i < sCount; i++) {
                double z = i * minorStep - layout.getScaleHeight() / 2.0;
                minorTickPoints[0][i] = new Point3D(y, z, x);
            }
            // Integer division of minor intervals by major intervals; 20 minor over 5 major gives
            // 4, the step handed to the minor painter.
            ratio = (sCount - 1) / (gCount - 1);
        }
    }

    /**
     * Determines if the transformed anchor point lies within the extent of this axis.
     * 
     * @return <code>true</code> if the anchor point lies within the extent and
     *         <code>false</code> otherwise.
     */
    private boolean computeBehind() {
        // Reads the anchor transformed by updateProjection. Axis 0 is behind when its |z| is under
        // gapWidth/2, axis 4 when its |x| is under totalWidth/2, and any other axis never is.
        double zabs = Math.abs(anchorPoint[0].getZ());
        double xabs = Math.abs(anchorPoint[0].getX());
        if (axisNo == 0 && zabs < layout.getGapWidth() / 2.0) {
            return true;
        }
        if (axisNo == 4 && xabs < layout.getTotalWidth()/ 2.0) {
            return true;
        }
        return false;
    }

    /**
     * Builds the points for the annotations.
     */
    private void layoutSimpleLabels() {
        // Style code 0 chooses the side of the tick on which the label goes. The tick points come
        // from the row getTickPoints selects.
        int[] style = ChartGeometry.getViewAngles(chart, axisNo);
        int lCount = valueLabels.size();
        Point3D[] points = getTickPoints();
        int pCount = points.length;
        int rotation = Math.abs(getDegree());
        int step = 1;
        if (axisNo != 1) {
            // For axes other than 1, label i belongs to tick i * step, so labels follow the
            // tick-mark label interval.
            step = getTickMarkLaberNums();
        }
        for (int i = 0; i < lCount; i++) {
            DataLabel label = valueLabels.get(i);
            double x;
            double y;
            // Labels of the value axis, of type 13 and of the type 5 category axis sit on a tick.
            // All others sit midway between two neighbouring ticks. With 5 points and step 1,
            // label 2 uses points 2 and 3, or points 2 and 1 when reversed, because reversed
            // indices count back from the last point.
            if (axisNo == 1 || chart.getChartType() == 13 || (chart.getChartType() == 5 && axisNo == 0)) {
                if (isReversed()) {
                    x = points[pCount - i * step - 1].getScreenX();
                    y = points[pCount - i * step - 1].getScreenY();
                } else {
                    x = points[i * step].getScreenX();
                    y = points[i * step].getScreenY();
                }
            } else {
                if (isReversed()) {
                    x = (points[pCount - i * step - 1].getScreenX() + points[pCount - i * step - 2].getScreenX()) / 2.0;
                    y = (points[pCount - i * step - 1].getScreenY() + points[pCount - i * step - 2].getScreenY()) / 2.0;
                } else {
                    x = (points[i * step].getScreenX() + points[i * step + 1].getScreenX()) / 2.0;
                    y = (points[i * step].getScreenY() + points[i * step + 1].getScreenY()) / 2.0;
                }
            }
            int lx = 0;
            int ly = 0;
            // These constant style codes from ChartGeometry.getViewAngles choose on which side of
            // the tick the label is placed.
            if (style[0] == 54) {
                // Style 54 puts the label below the point by 2 + offset pixels. With width 50 at x
                // 200, rotation 0 starts it at 180, rotation 90 at 175, and any other angle at
                // 150, so its right edge meets the tick.
                ly = (int) (y + 2) + offset;
                if (rotation == 0) {
                    lx = (int) (x - label.getWidth() * 0.4);
                } else if (rotation == 90) {
                    lx = (int) (x - label.getWidth() * 0.5);
                } else {
                    lx = (int) (x - label.getWidth());
                }
            } else if (style[0] == 52) {
                // Style 52 puts the label's bottom 2 + offset pixels above the point, centred for
                // 0 or 90 degrees and right-aligned otherwise.
                lx = (int) (x - (rotation == 0 || rotation == 90 ? label.getWidth() / 2.0 : label.getWidth()));
                ly = (int) (y - label.getHeight() - 2) - offset;
            } else if (style[0] == 51) {
                // Style 51 puts the label to the left of the point; any other style puts it to the
                // right. Both centre it vertically.
                lx = (int) (x - label.getWidth()) - offset;
                ly = (int) (y - label.getHeight() / 2.0);
            } else {
                lx = (int) x + offset;
                ly = (int) (y - label.getHeight() / 2.0);
            }
            label.setPosition(lx, ly);
        }
    }

    /**
     * Builds the points for the annotations.
     */
    private void layoutMultiLabels() {
        // The first lCount - tCount labels are the outer category levels, taken in runs of
        // layoutNum per level. The last tCount are the innermost level, next to the axis. Capping
        // tCount at max + 1 keeps that last run within the axis range.
        int[] style = ChartGeometry.getViewAngles(chart, 0);
        Point3D[] points = getTickPoints();
        int pCount = points.length;
        int lCount = valueLabels.size();
        String[][] categoryTexts = chart.getFormatCategoryLabels();
        int tCount = categoryTexts[0].length; // 单位层 
        if (tCount - 1 > (int) getMax()) {
            tCount = (int) getMax() + 1;
        }
        CompositeFont cFont = ChartUtils.getFont(getShareTextAttIndex(true), chart.isheet);
        int multiLabel = categoryTexts.length; // choice: number of label levels, as drawMultiLabels reads multiFlag.length beside layoutNum
        int layoutNum = categoryTexts[0].length;
        int index = multiLabel - 1;
        int px = tickLength / 2;
        int py = cFont.getHeight();
        int strOffSet = firstLevel;
        // A level is one font height plus half a tick plus the label offset away from the next.
        // With font height 12, tickLength 6 and offset 2, each level is 17 pixels, so index 2
        // starts at k = 17 + firstLevel.
        int offset = py + px + this.offset;
        int k = offset * (index - 1) + strOffSet;
        int flag = 0;
        int i = 0;
        for (i = 0; i < lCount - tCount; i++) {
            // After layoutNum labels the next run belongs to the next inner level, so k shrinks by
            // one level. The index > 0 guard keeps k from going past the first level.
            if (flag == layoutNum) {
                index--;
                if (index > 0) {
                    k = offset * (index - 1) + strOffSet;
                }
                flag = 0;
            }
            flag++;
            DataLabel label = valueLabels.elementAt(i);
            double x = 0;
            double y = 0;
            int lx = 0;
            int ly = 0;
            if (isReversed()) {
                // The label value is taken as a category index, and the label goes at the midpoint
                // of that tick and the next; reversed axes mirror the indices from the end.
                x = (int)((points[pCount - (int) (label.getValue() + 0.5) - 1].getScreenX() + points[pCount - (int) (label.getValue()) - 2].getScreenX()) / 2.0);
                y = (int)((points[pCount - (int)label.getValue() - 1].getScreenY() + points[pCount - (int) (label.getValue()) - 2].getScreenY()) / 2.0);
            } else {
                x = (int)((points[(int) (label.getValue() + 0.5)].getScreenX() + points[(int) (label.getValue()) + 1].getScreenX()) / 2.0);
                y = (int)((points[(int) (label.getValue() + 0.5)].getScreenY() + points[(int) (label.getValue()) + 1].getScreenY()) / 2.0);
            }
            
            // Styles 54 and 52 centre the label under its slot, pushed down by k. Other styles
            // right-align it k pixels to the left of the slot.
            if (style[0] == 54 ||  style[0] == 52) {
                lx = (int)(x - label.getWidth() /2);
                ly = (int)(y + k + tickLength/2 + this.offset);
            } else {
                lx = (int)(x - label.getWidth() /2 - k - tickLength/2 - this.offset);
                ly = (int)(y - label.getHeight() /2);
            }
            // 标签起始点
            label.setPosition(lx, ly);
        }
        // The innermost level lies next to the axis, so it uses only half a tick plus the label
        // offset, not k.
        for (i = lCount - tCount; i < lCount; i++) {
            DataLabel label = valueLabels.elementAt(i);
            double x = 0;
            double y = 0;
            int lx = 0;
            int ly = 0;
            if (isReversed()) {
                x = (int)((points[pCount - (int) (label.getValue()) - 1].getScreenX() + points[pCount - (int) (label.getValue()) - 2].getScreenX()) / 2.0);
                y = (int)((points[pCount - (int) (label.getValue()) - 1].getScreenY() + points[pCount - (int) (label.getValue()) - 2].getScreenY()) / 2.0);
            } else {    
                x = (int)((points[(int) (label.getValue() + 0.5)].getScreenX() + points[(int) (label.getValue()) + 1].getScreenX()) / 2.0);
                y = (int)((points[(int) (label.getValue() + 0.5)].getScreenY() + points[(int) (label.getValue()) + 1].getScreenY()) / 2.0);
            }
            // 标签起始点计算
            if (style[0] == 54 ||  style[0] == 52) {
                lx = (int)(x - label.getWidth() /2);
                ly = (int)(y + px + this.offset);
            } else {
                lx = (int)(x - label.getWidth() - px - this.offset);
                ly = (int)(y - label.getHeight() /2);
            }
            label.setPosition(lx, ly);
        }
    }

    /**
     * Computes the projection parameters and transforms the anchor point.
     */
    protected void updateProjection() {
        // Must run before buildPoints and transformPoints, which read radius and depthOffset, and
        // before transformedPoints, which reads scale.
        Projection3D projection = new Projection3D(layout);
        radius = projection.getRadius();
        depthOffset = projection.getDepthOffset();
        scale = projection.getScale();
        // The anchor (0, 0, -depthOffset) is transformed with the negated getDataLabelOffset,
        // while transformPoints passes the value unnegated. computeBehind reads the result.
        anchorPoint[0] = new Point3D(0, 0, -depthOffset);
        anchorPoint[0] = ChartGeometry.transform (new Point3D[][]{{anchorPoint[0]}}, radius, depthOffset, -layout.getContext().getDataLabelOffset(), layout.getContext().getSeriesGap(), layout.getContext().isPerspective())[0][0]; // choice: the one point as a one-row set of the written transform, as lines 719-721 transform their rows
    }

    /**
     * Configures it with the specified layout, axis number and the wall mode.
     * 
     * @param layout
     *            The layout.
     * @param axisNo
     *            The axis number.
     * @param wall
     *            The wall mode.
     */
    public void configure(SeriesLayout layout, int axisNo, boolean wall) {
        // Every build branch depends on axisNo and the painters depend on wallMode, so all three
        // are set before rebuild recomputes everything.
        this.layout = layout;
        this.axisNo = axisNo;
        this.wallMode = wall;
        rebuild();
    }

    @Override
    public boolean contains(int index, com.android.a.a.ac p, float compX, float compY) {
        // Always false; hit testing for this axis goes through hitTest.
        return false;
    }
    
    public boolean hitTest(int index, com.android.a.a.ac p, float compX, float compY){
        int nType = layout.getChart().getChartType();
        int nSubType = layout.getChart().getChartSubType();
        // The same sub type and chart type test as rebuild and draw. In this branch axis 0 tests
        // both rows and any other axis only row 0.
        if (nSubType > 2 && nSubType != 6 && nType != 0 && nType != 5 && nType != 13) {
            if (axisNo == 1) {
                return isOnSegment(p, 0);
            } else if (axisNo == 0) {
                if (isOnSegment(p, 0) || isOnSegment(p, 1)) {
                    return true;
                }
            } else {
                return isOnSegment(p, 0);
            }
        } else {
            if (axisNo == 1) {
                return isOnSegment(p, 0);
            }
            if (!wallMode) {
                // Without wall mode, an axis whose two rows start within 1 unit of each other in X
                // never takes a hit. draw skips painting it in that case, so the clickable area
                // matches what is drawn.
                if (Math.abs(tickPoints[0][0].getX() - tickPoints[1][0].getX()) <= 1) {
                    return false;
                }
                return isOnSegment(p, 0);
            }
            // In wall mode a hit on either the front row or the back row counts.
            if (isOnSegment(p, 0) || isOnSegment(p, 1)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean containsGridLine(int index, com.android.a.a.ac p) {
        // Always false; this axis reports no grid-line hits.
        return false;
    }

    /**
     * Recomputes the projection, the points and the line painters.
     */
    public void rebuild() {
        // The order matters: projection values feed the transform, transformPoints replaces the
        // model arrays that the painters then read, and computeBehind needs the anchor that
        // updateProjection transforms.
        updateProjection();
        buildPoints();
        transformPoints();
        behind = computeBehind();
        int[] style = ChartGeometry.getViewAngles(layout.getChart(), axisNo);
        // Front painters take row 0: the major one pairs label points with tick points, and the
        // minor one pairs minor points with the same ticks.
        majorPainter = new Polyline3DPainter(labelPoints[0], tickPoints[0], layout.getPlotX(), layout.getPlotY(), scale, style[0], getMajorTick());
        minorPainter = new Polyline3DPainter(minorTickPoints[0], tickPoints[0], layout.getPlotX(), layout.getPlotY(), scale, style[0], getMinorTick());
        if (axisNo == 0 || axisNo == 4) {
            int nType = layout.getChart().getChartType();
            int nSubType = layout.getChart().getChartSubType();
            // In this branch only axis 0 gets back painters, because buildSimplePoints gives axis
            // 4 a single row. The full branch gives both axes 0 and 4 a second row.
            if (nSubType > 2 && nSubType != 6 && nType != 0 && nType != 5 && nType != 13) {
                if (axisNo == 0) {
                    backMajorPainter = new Polyline3DPainter(labelPoints[1], tickPoints[1], layout.getPlotX(), layout.getPlotY(), scale, style[0], getMajorTick());
                    backMinorPainter = new Polyline3DPainter(minorTickPoints[1], tickPoints[1], layout.getPlotX(), layout.getPlotY(), scale, style[0], getMinorTick());
                }
            } else {
                backMajorPainter = new Polyline3DPainter(labelPoints[1], tickPoints[1], layout.getPlotX(), layout.getPlotY(), scale, style[0], getMajorTick());
                backMinorPainter = new Polyline3DPainter(minorTickPoints[1], tickPoints[1], layout.getPlotX(), layout.getPlotY(), scale, style[0], getMinorTick());
            }
        }
    }

    protected void buildPoints() {
        int nType = layout.getChart().getChartType();
        int nSubType = layout.getChart().getChartSubType();
        // Sub types 3 to 5 use the simple layout unless the chart type is 0, 5 or 13, which always
        // take the full layout.
        if (nSubType >= 3 && nSubType <= 5 && nType != 0 && nType != 5 && nType != 13) {
            buildSimplePoints();
        } else {
            buildFullPoints();
        }
    }

    protected void transformPoints() {
        // Each array is replaced by its transformed copy, so this must follow a fresh buildPoints;
        // a second call on the same arrays would transform them twice.
        tickPoints = ChartGeometry.transform(tickPoints, radius, depthOffset, layout.getContext().getDataLabelOffset(), layout.getContext().getSeriesGap(), layout.getContext().isPerspective());
        labelPoints = ChartGeometry.transform(labelPoints, radius, depthOffset, layout.getContext().getDataLabelOffset(), layout.getContext().getSeriesGap(), layout.getContext().isPerspective());
        minorTickPoints = ChartGeometry.transform(minorTickPoints, radius, depthOffset, layout.getContext().getDataLabelOffset(), layout.getContext().getSeriesGap(), layout.getContext().isPerspective());
    }

    @Override
    public void draw(com.android.a.a.p context, boolean paintToAll, int appId, float compX, float compY) {
        // Annotations are drawn for axis 1 or in wall mode. The one exception is axis 1 when
        // |seriesGap| is 90, getDataLabelOffset is 0 and perspective is off.
        if ((axisNo == 1 || wallMode) && (axisNo != 1 || Math.abs(layout.getContext().getSeriesGap()) != 90 || layout.getContext().getDataLabelOffset() != 0
                || layout.getContext().isPerspective())) {
            annoDrawn = true; // choice: the annotations-drawn flag that VAxis.drawAnnotationsAndTitle sets and VChartArea reads (isAnnoDrawn)
            drawAnnotationsAndTitle(context, paintToAll, appId, compX, compY);
        }
        com.android.a.a.q g = (com.android.a.a.q) context;
        // The value from getStroke is passed back to setStroke once painting ends.
        com.android.a.a.ah ods = g.getStroke();
        int colorRef = AttrHelper.getIntAttrDThird(layout.getChart().isheet, layout.getChart().chartIndex, 131072, axisNo, 70);
        int chartAttr = AttrHelper.getAttrFlag196608(layout.getChart().isheet, layout.getChart().chartIndex); // choice: the chart-level flag ChartWall.draw reads by getAttrFlag196608 and hands to its painters in the same slot
        int nType = layout.getChart().getChartType();
        int nSubType = layout.getChart().getChartSubType();
        // This is the negation of the branch test in hitTest and rebuild, so painting uses exactly
        // the painters rebuild created for this case.
        if (nSubType <= 2 || nSubType == 6 || nType == 0 || nType == 5 || nType == 13) {
            if (axisNo == 0 || axisNo == 4) {
                if (wallMode) {
                    // The arguments -10, colorRef, paintToAll, appId and chartAttr fill
                    // paintLines' x, y, isColor, colorRef and dataIndex parameters in that order.
                    paintLines(context, layout.getChart().isheet, -10, colorRef, paintToAll, appId, chartAttr, compX, compY);
                    paintBackLines(context, layout.getChart().isheet, -10, colorRef, paintToAll, appId, chartAttr, compX, compY);
                } else if (Math.abs(tickPoints[0][0].getX() - tickPoints[1][0].getX()) > 1) {
                    paintLines(context, layout.getChart().isheet, -10, colorRef, paintToAll, appId, chartAttr, compX, compY);
                }
            }else if (axisNo == 1) {
                paintLines(context, layout.getChart().isheet, -10, colorRef, paintToAll, appId, chartAttr, compX, compY);
            }
        } else {
            // In the simple layout the front lines are always painted, and only axis 0 also paints
            // its back row.
            paintLines(context, layout.getChart().isheet, -10, colorRef, paintToAll, appId, chartAttr, compX, compY);
            if (axisNo == 0) {
                paintBackLines(context, layout.getChart().isheet, -10, colorRef, paintToAll, appId, chartAttr, compX, compY);
            }
        }
        g.setStroke(ods);
    }

    /**
     * Draws the ticks between the multi-level category labels.
     */
    @Override
    protected void drawMultiTicks(com.android.a.a.p g, boolean primary, int direction, float compX, float compY) {

        float kX = 1;
        float kY = 1;
        boolean isScale = false;
        com.android.a.a.q g2 = (com.android.a.a.q) g;
        com.android.a.a.ah ods = g2.getStroke();

        // For primary output with a DPI scale, both factors use dpi[0]; at 144 dpi k is 72/144 =
        // 0.5.
        if (primary && ThemeColors.dpiScaleX != 1) {
            isScale = true;
            kX = (72.0f / ContentTypeUtil.dpi[0]);
            kY = (72.0f / ContentTypeUtil.dpi[0]);
        }
        
        float kx, ky;
        int colorRef = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 131072, axisNo, 70);
        boolean needScale = ChartUtils.isLineScaled(this.chart.isheet, colorRef, isScale);
        // When the line is to be scaled, g2.scale(1/k) here is undone by g2.scale(k) at the end,
        // and the offsets compX and compY are multiplied by k to match.
        if (needScale) {
            double shiftX = 1 / kX;
            double shiftY = 1 / kY;
            g2.scale(shiftX, shiftY);
            kx = kX;
            ky = kY;
            compX *= kx;
            compY *= ky;
        }
        
        // The right and bottom bounds of the chart, later used to clamp the tick ends.
        int paintW = (int) chart.getX() + chart.getModelWidth();
        int paintH = (int) chart.getY() + chart.getModelHeight();
        int startX = chart.getChartArea().getX();
        int startY = chart.getChartArea().getY();
        int tickColorRef = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, axisNo, 70);
        int cAtt = AttrHelper.getAttr16432(this.chart.isheet, this.chart.chartIndex);
        int sAtt = AttrHelper.getAttr16630(this.chart.isheet, this.chart.chartIndex);
        // drawMode below 1 draws a plain line with the chart colour and style attributes, above 1
        // a styled line, and exactly 1 draws nothing.
        int drawMode = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, tickColorRef, -155);

        int[] style = ChartGeometry.getViewAngles(chart, 0);
        Point3D[] points = getTickPoints();
        int i = 0;

        CompositeFont cFont = ChartUtils.getFont(getShareTextAttIndex(true), chart.isheet);
        int multiLabel = multiFlag.length; // number of label levels
        int layoutNum = multiFlag[0].length;  // number of labels per level
        int index = multiLabel - 1;
        int px = tickLength / 2;
        int py = cFont.getHeight();
        int strOffSet = firstLevel;
        int offset = py + px + this.offset;
        int k;
        
        // Ticks sit at the start of each label slot. count begins at the outermost level index and
        // drops by one for each level from the top whose multiFlag is 1, stopping at the first
        // that is not. For example, 3 levels with multiFlag[2][i] 1 and multiFlag[1][i] 0 give
        // count 1 and k = offset + firstLevel.
        for (i = 0; i < layoutNum; i++) {

            // 算出i起点的标签有几行
            int h = index;
            int count = h;
            
            for (; h >= 1; h--) {
                if(multiFlag[h][i] == 1) count--;
                else {
                    h = 0;
                }
            }
            
            k = offset * count + strOffSet;
        
            int lx, ly;
            // Averaging a point with itself leaves the screen position of tick i, truncated to
            // int.
            int x = (int)((points[i].getScreenX() + points[i].getScreenX()) / 2.0);
            int y = (int)((points[i].getScreenY() + points[i].getScreenY()) / 2.0);
            
            // Styles other than 52 and 54 run the tick k pixels to the left; those two run it k
            // pixels down.
            if (style[0] != 52 && style[0] != 54) {// Y轴在左右两侧
                lx = x - k;
                ly = y;
                if (y + startX < 0) {
                    y = 3;
                } else if (y + startX > paintW) {
                    x = paintW - 3 - startX;
                }
            } else {// X轴在上下两侧
                lx = x;
                ly = y + k;
                if (ly + startY < 0) {
                    ly = 3;
                } else if (ly + startY > paintH) {
                    ly = paintH - 3 - startY;
                }
            }
            
            if (drawMode < 1)
                ChartUtils.drawLine(g, x, y, lx, ly, compX, compY, direction, cAtt, sAtt, 6);
            else if (drawMode > 1) {
                ChartUtils.drawStyledLine(chart.isheet, tickColorRef, g, x, y, lx, ly, primary, direction, compX, compY);
            }
        }
        // A closing tick at index layoutNum spans every level, at offset * index + firstLevel, so
        // the points array needs at least layoutNum + 1 entries.
        i = layoutNum;
        int count = (cFont.getHeight() + tickLength / 2 + this.offset) * index + this.firstLevel;
        int x = (int)((points[i].getScreenX() + points[i].getScreenX()) / 2.0);
        int y = (int)((points[i].getScreenY() + points[i].getScreenY()) / 2.0);
        int lx, ly;
        if (style[0] != 52 && style[0] != 54) {// Y轴在左右两侧
            lx = x - count;
            ly = y;
            if (y + startX < 0) {
                y = 3;
            } else if (y + startX > paintW) {
                x = paintW - 3 - startX;
            }
        } else {// X轴在上下两侧
            lx = x;
            ly = y + count;
            if (ly + startY < 0) {
                ly = 3;
            } else if (ly + startY > paintH) {
                ly = paintH - 3 - startY;
            }
        }
        if (drawMode < 1)
            ChartUtils.drawLine(g, x, y, lx, ly, compX, compY, direction, cAtt, sAtt, 6);
        else if (drawMode > 1) {
            ChartUtils.drawStyledLine(chart.isheet, tickColorRef, g, x, y, lx, ly, primary, direction, compX, compY);
        }
        
        if (needScale) {
            double shiftX = kX;
            double shiftY = kY;
            g2.scale(shiftX, shiftY);
        }
        // The scale is restored above, and the saved value goes back through setStroke, as in
        // draw.
        g2.setStroke(ods);
    }

    public boolean isBehind() {
        // Reflects the last rebuild; it is not recomputed when the view changes.
        return behind;
    }

    public Point3D[] getTickPoints() {
        // The last row, row 1 on two-row axes, is the default. Axes 0 and 4 with tick mark type 3
        // use row 0 instead. The returned array is the shared scratch buffer.
        int index = tickPoints.length - 1;
        if ((axisNo == 0 || axisNo == 4)&& getTickMark() == 3) {
            index = 0;
        }
        return transformedPoints(index);
    }

    public Point3D[] getOuterPoints() {
        // Always the last row, whatever the tick mark type.
        return transformedPoints(tickPoints.length - 1);
    }

    @Override
    public int getXLocation() {
        // The pixel X of the first tick in the row getTickPoints selects.
        return (int) getTickPoints()[0].getScreenX();
    }

    @Override
    public boolean isLeftSide() {
        // Tied to axis 4's view style: the axis counts as left-side when that style is 51.
        int[] valueStyle = ChartGeometry.getViewAngles(chart, 4);
        return valueStyle[0] == 51;
    }

    @Override
    public boolean isMultiLabels() {
        int rotation = layout.getContext().getDataLabelOffset();
        // Multi-level labels need the base check, perspective, and an offset in [0,45), [135,224)
        // or [315,360]. For example 200 qualifies and 100 does not.
        boolean alarm = ((rotation >= 0 && rotation < 45) || (rotation >= 135 && rotation < 224) || (rotation >= 315 && rotation <= 360));
        boolean isPer = chart.getChartArea().getView3dAttr().isPerspective();
        return super.isMultiLabels() && isPer && alarm;
    }
    
    @Override
    public void layoutAnnotations() {
        // Invisible axes keep their previous label positions.
        if (!isVisible()) {
            return;
        }
        if (isMultiLabels()) {
            layoutMultiLabels();
        } else {
            layoutSimpleLabels();
        }
    }

    @Override
    public void dispose() {
        // Painters are cleared and every point array emptied, so the object cannot be drawn or
        // rebuilt until configure supplies a new layout.
        super.dispose();
        if (anchorPoint != null) {
            anchorPoint[0] = null;
        }
        if (majorPainter != null) {
            majorPainter.clear();
            majorPainter = null;
        }
        if (backMajorPainter != null) {
            backMajorPainter.clear();
            backMajorPainter = null;
        }
        if (minorPainter != null) {
            minorPainter.clear();
            minorPainter = null;
        }
        if (backMinorPainter != null) {
            backMinorPainter.clear();
            backMinorPainter = null;
        }
        if (layout != null) {
            layout = null;
        }
        if (tickPoints != null) {
            int length = tickPoints.length;
            // Row 0's length serves every row, which holds because each build method gives all
            // rows of an array the same length.
            int length3 = tickPoints[0].length;
            for (int i = 0; i < length; i++) {
                for (int j = 0; j < length3; j++) {
                    tickPoints[i][j] = null;
                }
            }
        }
        // Only the entries are nulled; transformedPoints reuses the buffer if a later call needs
        // the same length.
        if (scratchPoints != null) {
            int length = scratchPoints.length;
            for (int i = 0; i < length; i++) {
                scratchPoints[i] = null;
            }
        }
        if (labelPoints != null) {
            int length = labelPoints.length;
            int length3 = labelPoints[0].length;
            for (int i = 0; i < length; i++) {
                for (int j = 0; j < length3; j++) {
                    labelPoints[i][j] = null;
                }
            }
        }
        if (auxPoints != null) {
            int length = auxPoints.length;
            for (int i = 0; i < length; i++) {
                auxPoints[i] = null;
            }
        }
        if (minorTickPoints != null) {
            int length = minorTickPoints.length;
            int length3 = minorTickPoints[0].length;
            for (int i = 0; i < length; i++) {
                for (int j = 0; j < length3; j++) {
                    minorTickPoints[i][j] = null;
                }
            }
        }
        if (auxPoints2 != null) {
            int length = auxPoints2.length;
            for (int i = 0; i < length; i++) {
                auxPoints2[i] = null;
            }
        }
    }
}
