/*
 * Draws one four-cornered cell of a contour chart as flat colored bands. computeGeometry copies
 * the four corners, using the anchor for any that are missing, then buildFaces2 splits the cell
 * along one diagonal into two triangles. buildSegments slices each triangle at every inner
 * major-unit level of the Y axis, and interpolateCrossing finds where each level cuts the
 * triangle's edges. rebuild runs the label lookups, prepareData, computeGeometry and updateGrid in
 * that order. updateGrid projects the corners and every face, and for chart subtypes other than 0
 * and 2 it uses rotateRing to reorder each face's ring; startEdge and endEdge carry the diagonal's
 * corner indices from buildFaces2 to updateGrid.
 */
package emo.chart.surface;

import com.android.a.a.ac;
import com.android.a.a.g;
import com.android.a.a.p;
import emo.chart.control.VAxis;
import emo.chart.control.VChart;
import emo.chart.pie.ChartUtils;
import emo.commonkit.AttrHelper;

import java.util.Vector;

public class ContourSurface extends Solid3DShape  {

    /**
     * Corner indices of the diagonal chosen by buildFaces2, either 0 and 3 or 1 and 2. updateGrid
     * passes points[0] at these indices to rotateRing. When endPoints has fewer than four entries,
     * both keep their previous values, which start at 0.
     */
    private int startEdge, endEdge;

    // Splits the triangle into colored bands, one per major unit of the Y axis.
    private Vector<Face> buildSegments(Point3D range1, Point3D range2, Point3D range3){
        Vector<Face> vector = new Vector();
        // A null corner gives an empty list, so a null end point leaves its triangle with no
        // bands.
        if(range1==null || range2==null || range3==null){
            return vector;
        }
        // Works on copies, so the swaps below and the returned faces share no objects with the
        // caller's points.
        Point3D point1 = new Point3D(range1.getX(), range1.getY(), range1.getZ());
        Point3D point2 = new Point3D(range2.getX(), range2.getY(), range2.getZ());
        Point3D point3 = new Point3D(range3.getX(), range3.getY(), range3.getZ());
        VChart vChart = context.getChart();
        VAxis vAxis = vChart.getChartArea().getYAxis();
        int vType = vChart.getChartType();
        int attrFlag = AttrHelper.getAttrFlag196608(vChart.isheet,vChart.chartIndex);
        int attr16432 = AttrHelper.getAttr16432(vChart.isheet,vChart.chartIndex);
        int attr16629 = AttrHelper.getAttr16629(vChart.isheet,vChart.chartIndex);
        double max = vAxis.getMax();
        double min = vAxis.getMin();
        double majorUnitValue = vAxis.getMajorUnitValue();
        // Three compare-and-swap steps sort the copies by Y in ascending order: point1 is lowest,
        // point3 highest and point2 between them. interpolateCrossing depends on this order. For
        // example, Y values 7, 2, 5 end as 2, 5, 7.
        if(point1.getY() > point2.getY()){
            Point3D tempP = point1;
            point1 = point2;
            point2 = tempP;
        }
        if(point1.getY() > point3.getY()){
            Point3D tempP = point1;
            point1 = point3;
            point3 = tempP;
        }
        if(point2.getY() > point3.getY()){
            Point3D tempP = point2;
            point2 = point3;
            point3 = tempP;
        }
        // lastP[0][0] holds the previous cut's point on the long edge point1–point3, and
        // lastP[1][0] holds its point on the other side. lastP[1][0] stays null until a level
        // first crosses the triangle, so the lowest band starts from the single vertex point1.
        Point3D[][] lastP = new Point3D[2][1];
        lastP[0][0] = new Point3D(point1.getX(), point1.getY(), point1.getZ());
        // Number of whole major units across the axis, truncated. For example, min 0, max 100 and
        // unit 20 give 5, so the loop tries the four inner levels 20, 40, 60 and 80, and the code
        // after the loop builds the last band. A span shorter than two units makes the loop run no
        // times.
        int offset = (int)(Math.abs(max - min) / majorUnitValue);
        int index;
        double scaleY;
        for(index = 0; index < offset - 1; ++index){
            // The level's axis value is converted to a plot position, which is then compared with
            // the points' Y values.
            scaleY = context.valueToPosition(min + (index + 1) * majorUnitValue);
            Point3D range[] = interpolateCrossing(scaleY, point1, point2, point3);
            Point3D[][] samplePoint;
            // A null range means this level does not pass strictly through the triangle's
            // interior.
            if(range != null){
                if(lastP[1][0] == null){
                    // point2 joins this band when it lies between the previous cut and this level,
                    // so the outline turns at the middle vertex. Otherwise the cut on the short
                    // side closes the band.
                    if(point2.getY() >= lastP[0][0].getY() && point2.getY() < range[0].getY()){
                        samplePoint = new Point3D[][]{{new Point3D(lastP[0][0].getX(), lastP[0][0].getY(), lastP[0][0].getZ()),
                                new Point3D(point2.getX(), point2.getY(), point2.getZ()),
                                new Point3D(range[1].getX(), range[1].getY(), range[1].getZ()),
                                new Point3D(range[0].getX(), range[0].getY(), range[0].getZ())}};
                    }else {
                        samplePoint = new Point3D[][]{{new Point3D(lastP[0][0].getX(), lastP[0][0].getY(), lastP[0][0].getZ()),
                                new Point3D(range[1].getX(), range[1].getY(), range[1].getZ()),
                                new Point3D(range[0].getX(), range[0].getY(), range[0].getZ())}};
                    }
                }else {
                    if(point2.getY() >= lastP[0][0].getY() && point2.getY() < range[0].getY()){
                        samplePoint = new Point3D[][]{{new Point3D(lastP[0][0].getX(), lastP[0][0].getY(), lastP[0][0].getZ()),
                                new Point3D(lastP[1][0].getX(), lastP[1][0].getY(), lastP[1][0].getZ()),
                                new Point3D(point2.getX(), point2.getY(), point2.getZ()),
                                new Point3D(range[1].getX(), range[1].getY(), range[1].getZ()),
                                new Point3D(range[0].getX(), range[0].getY(), range[0].getZ())}};
                    }else {
                        samplePoint = new Point3D[][]{{new Point3D(lastP[0][0].getX(), lastP[0][0].getY(), lastP[0][0].getZ()),
                                new Point3D(lastP[1][0].getX(), lastP[1][0].getY(), lastP[1][0].getZ()),
                                new Point3D(range[1].getX(), range[1].getY(), range[1].getZ()),
                                new Point3D(range[0].getX(), range[0].getY(), range[0].getZ())}};
                    }
                }
                // The band number and the band count offset, together with the chart's attribute
                // values, pick the color.
                g vColor = ChartUtils.getSeriesColor(index, offset, attr16432, attrFlag, attr16629);
                Face vector2 = new Face(samplePoint[0]);
                vector2.setColor(vColor);
                vector2.setShading(ChartGeometry.shadeColor(vColor, samplePoint[0], vType));
                vector.addElement(vector2);
                // This level's cut becomes the lower edge of the next band.
                lastP[0][0] = new Point3D(range[0].getX(), range[0].getY(), range[0].getZ());
                lastP[1][0] = new Point3D(range[1].getX(), range[1].getY(), range[1].getZ());
            }else if(scaleY >= point3.getY()){
                break;
            }
        }
        // the last band takes the last color when every major unit was passed
        int index2 = index >= offset - 1 ? offset - 1 : index;
        Point3D range[][];
        // The closing band runs from the last cut up to point3. It is the whole triangle when no
        // level crossed it, a quad through point2 when point2 lies above the last long-edge cut,
        // and a triangle otherwise. Its color uses index2: with offset 5 and all four levels
        // passed, index2 is 4, the fifth color.
        if(lastP[1][0] == null){
            range = new Point3D[][]{{new Point3D(lastP[0][0].getX(), lastP[0][0].getY(), lastP[0][0].getZ()),
                    new Point3D(point2.getX(), point2.getY(), point2.getZ()),
                    new Point3D(point3.getX(), point3.getY(), point3.getZ())}};
        }else if(point2.getY() > lastP[0][0].getY()){
            range = new Point3D[][]{{new Point3D(lastP[0][0].getX(), lastP[0][0].getY(), lastP[0][0].getZ()),
                    new Point3D(lastP[1][0].getX(), lastP[1][0].getY(), lastP[1][0].getZ()),
                    new Point3D(point2.getX(), point2.getY(), point2.getZ()),
                    new Point3D(point3.getX(), point3.getY(), point3.getZ())}};
        }else {
            range = new Point3D[][]{{new Point3D(lastP[0][0].getX(), lastP[0][0].getY(), lastP[0][0].getZ()),
                    new Point3D(lastP[1][0].getX(), lastP[1][0].getY(), lastP[1][0].getZ()),
                    new Point3D(point3.getX(), point3.getY(), point3.getZ())}};
        }
        g vColor = ChartUtils.getSeriesColor(index2, offset, attr16432, attrFlag, attr16629);
        Face vector3 = new Face(range[0]);
        vector3.setColor(vColor);
        vector3.setShading(ChartGeometry.shadeColor(vColor, range[0], vType));
        vector.addElement(vector3);
        return vector;
    }

    // Rotates the ring so that it starts at the vertex where one of the given points lies on the
    // edge coming into it; returns true if no such vertex was found.
    private boolean rotateRing(Point3D[] startPointAarray, Point3D range1, Point3D range2){
        // doubles holds the active point minus vertex i, and doubles2 holds the active point minus
        // the previous vertex, which wraps to the last vertex when i is 0. Each pass therefore
        // tests the edge that ends at vertex i.
        double[] doubles = new double[3];
        double[] doubles2 = new double[3];
        int startIndex = -1;
        for(int i = 0;i < startPointAarray.length ; i++){
            doubles[0] = range1.getX() - startPointAarray[i].getX();
            doubles[1] = range1.getY() - startPointAarray[i].getY();
            doubles[2] = range1.getZ() - startPointAarray[i].getZ();
            if(i ==0){
                doubles2[0] = range1.getX() - startPointAarray[startPointAarray.length - 1].getX();
                doubles2[1] = range1.getY() - startPointAarray[startPointAarray.length - 1].getY();
                doubles2[2] = range1.getZ() - startPointAarray[startPointAarray.length - 1].getZ();
            }else{
                doubles2[0] = range1.getX() - startPointAarray[i - 1].getX();
                doubles2[1] = range1.getY() - startPointAarray[i - 1].getY();
                doubles2[2] = range1.getZ() - startPointAarray[i - 1].getZ();
            }
            boolean usedFirstPoint = false;
            // If range1 coincides with either end of this edge, the test switches to range2 alone.
            // usedFirstPoint records which point the vectors now describe.
            if((doubles[0] == 0 && doubles[1] == 0 && doubles[2] == 0) || (doubles2[0] == 0 && doubles2[1] == 0 && doubles2[2] == 0)){
                doubles[0] = range2.getX() - startPointAarray[i].getX();
                doubles[1] = range2.getY() - startPointAarray[i].getY();
                doubles[2] = range2.getZ() - startPointAarray[i].getZ();
                if(i ==0){
                    doubles2[0] = range2.getX() - startPointAarray[startPointAarray.length - 1].getX();
                    doubles2[1] = range2.getY() - startPointAarray[startPointAarray.length - 1].getY();
                    doubles2[2] = range2.getZ() - startPointAarray[startPointAarray.length - 1].getZ();
                }else{
                    doubles2[0] = range2.getX() - startPointAarray[i - 1].getX();
                    doubles2[1] = range2.getY() - startPointAarray[i - 1].getY();
                    doubles2[2] = range2.getZ() - startPointAarray[i - 1].getZ();
                }
                usedFirstPoint = false;
            }else {
                usedFirstPoint = true;
            }
            // When the active point sits exactly on an end of the edge, vertex i is chosen at
            // once.
            if((doubles[0] == 0 && doubles[1] == 0 && doubles[2] == 0) || (doubles2[0] == 0 && doubles2[1] == 0 && doubles2[2] == 0)){
                startIndex = i;
                break;
            }
            // Equal component ratios, within 1e-8, mean the two difference vectors are parallel,
            // so the point lies on the line through the edge's ends. A component that is zero in
            // both differences gives 0/0, which is NaN, and then every comparison is false.
            double x = doubles[0]/doubles2[0];
            double y = doubles[1]/doubles2[1];
            double z = doubles[2]/doubles2[2];
            if( (x-y)>-0.00000001 && (x-y)<0.00000001
                    && (x-z)>-0.00000001 && (x-z)<0.00000001
                    && (y-z)>-0.00000001 && (y-z)<0.00000001 ){
                // If range1 was replaced by range2, one collinear point is enough. If range1
                // matched, range2 must also lie on the same edge or on one of its ends before
                // vertex i is chosen.
                if(usedFirstPoint == false){
                    startIndex = i;
                    break;
                }
                doubles[0] = range2.getX() - startPointAarray[i].getX();
                doubles[1] = range2.getY() - startPointAarray[i].getY();
                doubles[2] = range2.getZ() - startPointAarray[i].getZ();
                if(i ==0){
                    doubles2[0] = range2.getX() - startPointAarray[startPointAarray.length - 1].getX();
                    doubles2[1] = range2.getY() - startPointAarray[startPointAarray.length - 1].getY();
                    doubles2[2] = range2.getZ() - startPointAarray[startPointAarray.length - 1].getZ();
                }else{
                    doubles2[0] = range2.getX() - startPointAarray[i - 1].getX();
                    doubles2[1] = range2.getY() - startPointAarray[i - 1].getY();
                    doubles2[2] = range2.getZ() - startPointAarray[i - 1].getZ();
                }
                if((doubles[0] == 0 && doubles[1] == 0 && doubles[2] == 0) || (doubles2[0] == 0 && doubles2[1] == 0 && doubles2[2] == 0)){
                    startIndex = i;
                    break;
                }
                x = doubles[0]/doubles2[0];
                y = doubles[1]/doubles2[1];
                z = doubles[2]/doubles2[2];
                if( (x-y)>-0.00000001 && (x-y)<0.00000001
                        && (x-z)>-0.00000001 && (x-z)<0.00000001
                        && (y-z)>-0.00000001 && (y-z)<0.00000001 ){
                    startIndex = i;
                    break;
                }
            }
        }
        // Rotates the ring left by startIndex through a temporary array, then copies it back in
        // place, so the caller's own array is reordered. For example, length 4 with startIndex 2
        // gives the order 2, 3, 0, 1.
        if(startIndex != -1){
            Point3D tooltipPoint3ds[] = new Point3D[startPointAarray.length];
            int index = 0;
            for(int j = startIndex; j < startPointAarray.length ; j++, index++){
                tooltipPoint3ds[index] = startPointAarray[j];
            }
            for(int j = 0 ; j < startIndex ; j++, index++){
                tooltipPoint3ds[index] = startPointAarray[j];
            }
            for(int j = 0 ; j < startPointAarray.length ; j++){
                startPointAarray[j] = tooltipPoint3ds[j];
            }
        }
        // true means no edge matched, and the array is left unchanged.
        return startIndex == -1;
    }

    /**
     * Cuts the Y-sorted triangle at level y. result[0] lies on the long edge start–end. result[1]
     * lies on start–middle below the middle vertex and on middle–end above it. It returns null for
     * a null vertex or when y is not strictly between start and end; these strict bounds keep
     * every divisor nonzero. For example, with start (0,0), middle (8,4) and end (10,10) at y 2,
     * factor 0.2 gives result[0] x 2, and factor 0.5 gives result[1] x 4.
     */
    private Point3D[] interpolateCrossing(double y, Point3D start, Point3D middle, Point3D end) {
        if(start == null || middle == null || end == null )
            return null;
        if(y <= start.getY() || y >= end.getY())
            return null;
        Point3D result[] = new Point3D[2];
        double factor = (y - start.getY()) / (end.getY() - start.getY());
        result[0] = new Point3D(start.getX() + (end.getX() - start.getX()) * factor,
                start.getY() + (end.getY() - start.getY()) * factor, start.getZ() + (end.getZ() - start.getZ())
                * factor);

        // if y is equal to the middle point, the middle point itself is used
        if (y == middle.getY()) {
            result[1] = new Point3D(middle.getX(), middle.getY(), middle.getZ());
        }
        // if y is below the middle point
        else if (y < middle.getY()) {
            factor = (y - start.getY()) / (middle.getY() - start.getY());
            result[1] = new Point3D(start.getX() + (middle.getX() - start.getX()) * factor, start.getY()
                    + (middle.getY() - start.getY()) * factor, start.getZ() + (middle.getZ() - start.getZ())
                    * factor);
        } else {
            factor = (y - middle.getY()) / (end.getY() - middle.getY());
            result[1] = new Point3D(middle.getX() + (end.getX() - middle.getX()) * factor, middle.getY()
                    + (end.getY() - middle.getY()) * factor, middle.getZ() + (end.getZ() - middle.getZ())
                    * factor);
        }

        return result;
    }

    /**
     * Splits the quad endPoints[0..3] into two triangles along the diagonal whose corners have the
     * larger Y sum. On a tie, diagonal 0–3 is used when y0−y3 is less than y1−y2. For example, Y
     * values 5, 1, 2, 4 give sums 9 and 3, so triangles (2,3,0) and (1,0,3) share diagonal 0–3.
     */
    private void buildFaces2(){
        Vector<Face> point1 = new Vector<>();
        Vector<Face> point2 = new Vector<>();
        // If endPoints is null or has fewer than four entries, both lists stay empty and faces
        // becomes an empty array.
        if(endPoints != null && endPoints.length > 3){
            double add03 = endPoints[0].getY() + endPoints[3].getY();
            double add12 = endPoints[1].getY() + endPoints[2].getY();
            double reduce03 = endPoints[0].getY() - endPoints[3].getY();
            double reduce12 = endPoints[1].getY() - endPoints[2].getY();
            if(add03>add12 || (add03==add12 && reduce03<reduce12)){
                point1 = buildSegments(endPoints[2], endPoints[3], endPoints[0]);
                point2 = buildSegments(endPoints[1], endPoints[0], endPoints[3]);
                startEdge = 0;
                endEdge = 3;
            }else{
                point1 = buildSegments(endPoints[0], endPoints[1], endPoints[2]);
                point2 = buildSegments(endPoints[3], endPoints[2], endPoints[1]);
                startEdge = 1;
                endEdge = 2;
            }
        }
        int size1 = point1.size();
        int size2 = point2.size();
        faces = new Face[size1+ size2];
        int index = 0;
        // Each triangle's bands are stored in the reverse of buildSegments' bottom-up order, so
        // the highest level comes first. The first triangle's bands come before the second's, and
        // draw and updateGrid walk faces in this order.
        for( int i = size1 - 1; i >= 0; i--,index++){
            faces[index] = point1.get(i);
        }

        for( int i = size2 - 1; i >= 0; i--,index++){
            faces[index] = point2.get(i);
        }
    }

    @Override
    public ac getLabelPoint(boolean relativeToOrigin) {
        // Picks the face that carries the label. Index 2 is used when orientation is at or above
        // the origin on a normal axis, or below it on a reversed one; index 1 is used otherwise,
        // and index 3 when the label is not relative to the origin. faces must have more entries
        // than that index, each with at least four points, or the array access throws.
        int index = 1;
        if(relativeToOrigin){
            boolean reversed = context.getChart().getChartArea().getYAxes(0).isReversed();
            double origin = context.getChart().getChartArea().getYAxes(0).getOrigin();
            if((orientation >= origin && !reversed) || (orientation < origin && reversed)){
                index = 2;
            }else {
                index = 1;
            }
        }else {
            index = 3;
        }
        // Takes the midpoint of the face's second and fourth projected points, scaled and offset
        // from the plot position, with Y subtracted from plot Y and the result truncated to int.
        // For example, x1 30 and x2 10 give 10 + 10 = 20.
        double x1 = context.getPlotX() + faces[index].getPoints()[1].getScreenX() * scale;
        double x2 = context.getPlotX() + faces[index].getPoints()[3].getScreenX() * scale;
        double y1 = context.getPlotY() - faces[index].getPoints()[1].getScreenY() * scale;
        double y2 = context.getPlotY() - faces[index].getPoints()[3].getScreenY() * scale;
        return new ac((int)(x2+(x1-x2)/2), (int)(y2+(y1-y2)/2));
    }

    @Override
    public void rebuild() {
        VChart vChart = context.getChart();
        // Packs the series into the high 16 bits and the point into the low bits. For example,
        // series 2 and point 5 give 131077, the key for the per-point lookups.
        int index = (seriesIndex << 0x10) + pointIndex;

        int attrIndex = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex, 10 << 0x10, seriesIndex, 0x42);
        int pointAttr = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex, 0x5 << 0x10, index, 0x44);
        // A point-level value other than -1 overrides the series-level value, and the same rule
        // chooses labelIndexAlt.
        labelIndex = pointAttr != -1 ? pointAttr : attrIndex;

        int attrIndexAngle = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex, 10 << 0x10, seriesIndex, 0x48);
        int pointAttrAngle = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex, 0x5 << 0x10, index, 0x4A);
        labelIndexAlt = pointAttrAngle != -1 ? pointAttrAngle : attrIndexAngle;

        // The order matters: computeGeometry builds points and faces from endPoints, and
        // updateGrid then projects what it built.
        prepareData();
        computeGeometry();
        updateGrid();
    }

    @Override
    public void draw(p g2d, boolean londs, int m, float maxRadius, float yRatio) {
        VChart vChart = context.getChart();
        int attrFlag = AttrHelper.getAttrFlag196608(vChart.isheet,vChart.chartIndex);
        int chartSubType = vChart.getChartSubType();
        // Faces draw in array order, so within each triangle the band at the highest level draws
        // first. A null faces draws nothing.
        if (faces != null) {
            for (int i = 0; i < faces.length; i++) {
                faces[i].draw(vChart.isheet, vChart.chartIndex, g2d, chartSubType, londs, m, attrFlag, maxRadius, yRatio);
            }
        }
    }

    @Override
    public Point3D computeAverage(boolean relativeToOrigin) {
        // A plain mean of points[0] as it stands, ignoring relativeToOrigin. updateGrid replaces
        // that row with its transformed set. An empty row would give 0/0, which is NaN.
        int pointsNumber = points[0].length; // number of data points in this surface
        double averageX, averageY, averageZ;

        averageX = averageY = averageZ = 0.0;
        for (int i = 0; i < pointsNumber; i++) {
            averageX += points[0][i].getX();
            averageY += points[0][i].getY();
            averageZ += points[0][i].getZ();
        }

        averageX /= (double) pointsNumber;
        averageY /= (double) pointsNumber;
        averageZ /= (double) pointsNumber;

        return new Point3D(averageX, averageY, averageZ);
    }

    @Override
    protected void computeGeometry() {
        // The corner objects are created only when points is null; after that they are moved in
        // place with setPosition.
        if (points == null) {// 创建初始多边形
            points = new Point3D[1][4];
            points[0][0] = new Point3D();
            points[0][1] = new Point3D();
            points[0][2] = new Point3D();
            points[0][3] = new Point3D();
        }
        // A null corner, or a null endPoints, falls back to the anchor, so every corner always has
        // a position.
        if (endPoints == null) {// 修改多边形参数
            points[0][0].setPosition(anchor.getX(), anchor.getY(), anchor.getZ());
            points[0][1].setPosition(anchor.getX(), anchor.getY(), anchor.getZ());
            points[0][2].setPosition(anchor.getX(), anchor.getY(), anchor.getZ());
            points[0][3].setPosition(anchor.getX(), anchor.getY(), anchor.getZ());
        } else {
            if (endPoints[0] == null) {
                points[0][0].setPosition(anchor.getX(), anchor.getY(), anchor.getZ());
            }else {
                points[0][0].setPosition(endPoints[0].getX(), endPoints[0].getY(), endPoints[0].getZ());
            }
            if (endPoints[1] == null) {
                points[0][1].setPosition(anchor.getX(), anchor.getY(), anchor.getZ());
            }else {
                points[0][1].setPosition(endPoints[1].getX(), endPoints[1].getY(), endPoints[1].getZ());
            }
            if (endPoints[2] == null) {
                points[0][2].setPosition(anchor.getX(), anchor.getY(), anchor.getZ());
            }else {
                points[0][2].setPosition(endPoints[2].getX(), endPoints[2].getY(), endPoints[2].getZ());
            }
            if (endPoints[3] == null) {
                points[0][3].setPosition(anchor.getX(), anchor.getY(), anchor.getZ());
            }else {
                points[0][3].setPosition(endPoints[3].getX(), endPoints[3].getY(), endPoints[3].getZ());
            }
        }

        // buildFaces2 reads endPoints directly rather than these corners, so a null end point
        // gives no bands for the triangles that use it, instead of bands built from the anchor.
        buildFaces2();
    }

    @Override
    protected void updateGrid() {
        if (points != null) {
            // points is replaced by the transformed set, so rotateRing below compares projected
            // face rings with projected corners in the same space.
            points = ChartGeometry.transformPointSets(points, originX, originY, context.getContext().getDataLabelOffset(), context.getContext() // choice: points is Point3D[][]; transformPointSets is ChartGeometry's 6-argument form for point sets (it runs transformPoints on each row)
                            .getSeriesGap(), context.getContext().isCompactLayout()); // choice: getScaleX/getScaleY/getLayoutFlags read as getDataLabelOffset/getSeriesGap/isCompactLayout (-380 rotation, -381 elevation), the view angles and projection flag of the first-commit Projection3D:135 transform of the same shape

        }
        if (faces != null) {
            int chartSubType = context.getChart().getChartSubType();
            // Subtypes 0 and 2 skip rotation and pass true straight to layout. Other subtypes pass
            // rotateRing's result, which is true when no ring edge was matched.
            boolean bool = chartSubType == 0 || chartSubType == 2;
            double x = context.getPlotX();
            double y = context.getPlotY();
            for (int i = 0; i < faces.length; i++) {
                Point3D transformedPoints[] = ChartGeometry.transformPoints(faces[i].getPoints(), originX, originY, context.getContext().getDataLabelOffset(), context.getContext()
                                .getSeriesGap(), true, context.getContext().isCompactLayout()); // choice: transformFacePoints read as ChartGeometry.transformPoints, the 7-argument form for one face's Point3D[] (no other transform of that shape exists)
                // rotateRing is evaluated as an argument before layout is called, and it reorders
                // transformedPoints in place, so layout receives the rotated ring.
                faces[i].layout(transformedPoints, x, y, scale, bool ? true : rotateRing(transformedPoints, points[0][startEdge], points[0][endEdge]));
            }
        }
    }
}
