/*
 * Places the cells of a 3-D chart in model space from its series values. createCells, which
 * setContext calls, picks one shape class per chart type and fills a cell array indexed
 * [series][category], or a single row for type 5. loadValues then copies the Y values into a
 * padded [category][series] matrix, and layoutCells gives every cell an anchor point, a style and,
 * in some layouts, end points. Shared helpers size the grid: getBarWidth gives one slot,
 * getTotalWidth and getGapWidth give the x and z extents used to centre it, and valueToPosition
 * maps a value onto getScaleHeight. The stacking helpers and computeAnchor read the same values
 * matrix, so createCells must have run before them.
 */
package emo.chart.surface;

import emo.chart.attr.ChartEditUtil;
import emo.chart.control.VChart;

public class SeriesLayout {

    private VChart chart;

    /**
     * Keeps only the chart and metrics; values, cells and totalCell stay null until createCells
     * runs, directly or through setContext.
     */
    public SeriesLayout(ChartMetrics context) {
        chart = context.getChart();
        this.context = context;
    }

    /**
     * Builds a rectangular rows-by-cols matrix from the possibly ragged series values. For
     * example, with a capacity of 5, a row holding a, b, c becomes a, b, c, NaN, NaN. The source
     * must have at least getYValueCount() rows.
     */
    private void loadValues() {
        double[][] vals = ChartGeometry.getSeriesYValues(chart);
        int rows = context.getYValueCount();
        int cols = context.getPointCapacity();
        values = new double[rows][cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Rows shorter than the point capacity are padded with NaN, which the layout later
                // treats as 0.
                if (vals[r].length > c) {
                    values[r][c] = vals[r][c];
                } else {
                    values[r][c] = Double.NaN;
                }
            }
        }
        // Layout comes last because every branch reads the freshly loaded values.
        layoutCells();
    }

    /**
     * Chooses one layout by chart type and subtype. Series run along x and categories along z, or
     * along y in the horizontal subtype-3/4/5 layouts. Values go up y or across x. Every branch
     * replaces NaN by 0, centres x by subtracting half the total width, and mirrors a coordinate
     * by negation when its axis is reversed.
     */
    private void layoutCells() {
        int chartType = chart.getChartType();
        int chartSubType = chart.getChartSubType();
        int seriesCount = context.getPointCapacity();
        int categoryCount = context.getYValueCount();
        // The styles are indexed by category, so this array needs at least getYValueCount()
        // entries.
        int[] styles = ChartEditUtil.getVisibleIndexesAt(context.getChart().isheet, context.getChart().chartIndex, 0);
        // The flag is false only for type 13. It is passed to init and, in the branch below, keeps
        // type 13 points on slot boundaries instead of slot centres.
        boolean flag = chartType != 13;
        // Type 5 has one cell per category in row 0 of cells. Each cell receives the points of all
        // series as end points, and its own anchor is null with value 0.
        if (chartType == 5) {
            if (chartSubType == 3) {
                for (int i = 0; i < categoryCount; i++) {
                    Point3D[] endPoints = new Point3D[seriesCount];
                    for (int j = 0; j < seriesCount; j++) {
                        // Type 5 counts one slot fewer, so the points run edge to edge. With 4
                        // points and bar width w, total width is 3w and x is -1.5w, -0.5w, 0.5w
                        // and 1.5w.
                        double x = j * getBarWidth() - getTotalWidth() / 2;
                        double py = valueToPosition(Double.isNaN(values[i][j]) ? 0 : values[i][j]);
                        // Centres category i in its depth slot, scaled by the bar-ratio
                        // percentage, and shifts by half the gap width so the depths are symmetric
                        // about 0.
                        double pz = (i + 0.5) * getBarWidth() * context.getBarRatio() / 100 - getGapWidth() / 2;
                        if (chart.getChartArea().getXAxes(0).isReversed()) {
                            x = -x;
                        }
                        if (chart.getChartArea().getZAxes(0).isReversed()) {
                            pz = -pz;
                        }
                        endPoints[j] = new Point3D(x, py, pz);
                    }
                    cells[0][i].init(this, null, 0, styles[i], 0, i, endPoints, true);
                }
            } else {
                for (int i = 0; i < categoryCount; i++) {
                    Point3D[] endPoints = new Point3D[seriesCount];
                    for (int j = 0; j < seriesCount; j++) {
                        double x = j * getBarWidth() - getTotalWidth() / 2;
                        // Index 1 of the stacked range is the top of this value's segment, so each
                        // point sits on the running stack.
                        double py = getStackedRange(Double.isNaN(values[i][j]) ? 0 : values[i][j], i, j)[1];
                        if (chart.getChartArea().getXAxes(0).isReversed()) {
                            x = -x;
                        }
                        double pz = 0;
                        if (chart.getChartArea().getZAxes(0).isReversed()) {
                            pz = -pz;
                        }
                        endPoints[j] = new Point3D(x, py, pz);
                    }
                    cells[0][i].init(this, null, 0, styles[i], 0, i, endPoints, true);
                }
            }
        } else if (chartSubType == 6 || chartType == 13) {
            for (int i = 0; i < categoryCount; i++) {
                Point3D[] endPoints;
                // For the first series the single slot stays null.
                endPoints = new Point3D[1];
                for (int j = 0; j < seriesCount; j++) {
                    double x = j;
                    // Subtype 6 puts points at slot centres; type 13 leaves them on slot edges to
                    // form a grid.
                    if (chartSubType == 6) {
                        x = x + 0.5;
                    }
                    x = x * getBarWidth() - getTotalWidth() / 2;
                    double py = valueToPosition(Double.isNaN(values[i][j]) ? 0 : values[i][j]);
                    double pz = i;
                    if (flag) {
                        pz = pz + 0.5;
                    }
                    pz = pz * getBarWidth() * context.getBarRatio() / 100 - getGapWidth() / 2;
                    if (chart.getChartArea().getXAxes(0).isReversed()) {
                        x = -x;
                    }
                    if (chart.getChartArea().getZAxes(0).isReversed()) {
                        pz = -pz;
                    }
                    Point3D point = new Point3D(x, py, pz);
                    cells[j][i].init(this, point, Double.isNaN(values[i][j]) ? 0 : values[i][j], styles[i], j, i, endPoints, flag);
                    // A fresh array each time, so storing the next point does not change the array
                    // already passed to init.
                    endPoints = new Point3D[1];
                    endPoints[0] = new Point3D(x, py, pz);
                }
            }
        } else if (chartSubType == 0 || chartSubType == 3 && chartType == 0) {
            for (int i = 0; i < seriesCount; i++) {
                for (int j = 0; j < categoryCount; j++) {
                    // Splits each series slot among the categories, with half the marker-size
                    // percentage as padding on each side. With marker size 0 and 2 categories,
                    // category 0 sits at i*w + 0.25w and category 1 at i*w + 0.75w.
                    double x = i * getBarWidth() + getBarWidth() * (context.getMarkerSize() / 200.0 + j + 0.5) / (context.getYValueCount() + context.getMarkerSize() / 100.0) - getTotalWidth() / 2;
                    double py = valueToPosition(Double.isNaN(values[j][i]) ? 0 : values[j][i]);
                    if (chart.getChartArea().getXAxes(0).isReversed()) {
                        x = -x;
                    }
                    Point3D point = new Point3D(x, py, 0);
                    cells[i][j].init(this, point, Double.isNaN(values[j][i]) ? 0 : values[j][i], styles[j], i, j);
                }
            }
        } else if (chartSubType == 1 || chartSubType == 2 || (chartSubType == 4 || chartSubType == 5) && chartType == 0) {
            for (int i = 0; i < categoryCount; i++) {
                Point3D[] endPoints = new Point3D[1];
                for (int j = 0; j < seriesCount; j++) {
                    double x = (chartType == 5 ? j : j + 0.5) * getBarWidth() - getTotalWidth() / 2;
                    double py = getStackedRange(Double.isNaN(values[i][j]) ? 0 : values[i][j], i, j)[1];
                    if (chart.getChartArea().getXAxes(0).isReversed()) {
                        x = -x;
                    }
                    double pz = 0;
                    if (chart.getChartArea().getZAxes(0).isReversed()) {
                        pz = -pz;
                    }
                    Point3D point = new Point3D(x, py, pz);
                    cells[j][i].init(this, point, Double.isNaN(values[i][j]) ? 0 : values[i][j], styles[i], j, i, endPoints, flag);
                    endPoints = new Point3D[1];
                    endPoints[0] = new Point3D(x, py, pz);
                }
            }
        } else if (chartSubType == 3 && chartType != 0 && chartType != 5) {
            for (int i = 0; i < seriesCount; i++) {
                for (int j = 0; j < categoryCount; j++) {
                    // Horizontal layout: categories share the slot width, which is scale height
                    // divided by the point capacity, along the vertical axis.
                    double x = i * getSlotWidth() + getSlotWidth() * (context.getMarkerSize() / 200.0 + j + 0.5) / (context.getYValueCount() + context.getMarkerSize() / 100.0) - getScaleHeight() / 2;
                    // Rescales the value position from the scale-height range to the total width,
                    // so values span the horizontal extent.
                    double py = valueToPosition(Double.isNaN(values[j][i]) ? 0 : values[j][i]) * getTotalWidth() / getScaleHeight();
                    if (chart.getChartArea().getXAxes(0).isReversed()) {
                        x = -x;
                    }
                    // Coordinates are swapped here: the value goes on x and the category position
                    // on y.
                    Point3D point = new Point3D(py, x, 0);
                    cells[i][j].init(this, point, Double.isNaN(values[j][i]) ? 0 : values[j][i], styles[j], i, j);
                }
            }
        } else if ((chartSubType == 4 || chartSubType == 5) && chartType != 0 && chartType != 5) {
            for (int i = 0; i < seriesCount; i++) {
                for (int j = 0; j < categoryCount; j++) {
                    double x = (i + 0.5) * getSlotWidth() - getScaleHeight() / 2;
                    // Stacked horizontal variant: the top of the stacked segment gets the same
                    // width rescale before it goes on x.
                    double py = getStackedRange(Double.isNaN(values[j][i]) ? 0 : values[j][i], j, i)[1] * getTotalWidth() / getScaleHeight();
                    if (chart.getChartArea().getXAxes(0).isReversed()) {
                        x = -x;
                    }
                    Point3D point = new Point3D(py, x, 0);
                    cells[i][j].init(this, point, Double.isNaN(values[j][i]) ? 0 : values[j][i], styles[j], i, j);
                }
            }
        } else {
            for (int i = 0; i < seriesCount; i++) {
                for (int j = 0; j < categoryCount; j++) {
                    double x = (i + 0.5) * getBarWidth() - getTotalWidth() / 2;
                    double pz = (j + 0.5) * getBarWidth() * context.getBarRatio() / 100 - getGapWidth() / 2;
                    double py = getStackedRange(Double.isNaN(values[j][i]) ? 0 : values[j][i], j, i)[1];
                    if (chart.getChartArea().getXAxes(0).isReversed()) {
                        x = -x;
                    }
                    if (chart.getChartArea().getZAxes(0).isReversed()) {
                        pz = -pz;
                    }
                    Point3D point = new Point3D(x, py, pz);
                    cells[i][j].init(this, point, Double.isNaN(values[j][i]) ? 0 : values[j][i], styles[j], i, j);
                }
            }
        }
        if (chartType == 13) {
            // link each cell to its neighbours in the previous row and column
            for (int j = 0; j < categoryCount; j++) {
                for (int i = 0; i < seriesCount; i++) {
                    Point3D[] endPoints = null;
                    // Cells in the first row or column of the grid get null end points; the rest
                    // get four copied corners.
                    if (i != 0 && j != 0) {
                        endPoints = new Point3D[4];
                        // Fresh Point3D copies are made, so the cell never holds its neighbours'
                        // anchor objects. This pass must follow the placement loop because it
                        // reads the neighbours' finished anchors.
                        endPoints[0] = new Point3D(cells[i][j].getAnchor().getX(), cells[i][j].getAnchor().getY(), cells[i][j].getAnchor().getZ());
                        endPoints[1] = new Point3D(cells[i][j - 1].getAnchor().getX(), cells[i][j - 1].getAnchor().getY(), cells[i][j - 1].getAnchor().getZ());
                        endPoints[2] = new Point3D(cells[i - 1][j].getAnchor().getX(), cells[i - 1][j].getAnchor().getY(), cells[i - 1][j].getAnchor().getZ());
                        endPoints[3] = new Point3D(cells[i - 1][j - 1].getAnchor().getX(), cells[i - 1][j - 1].getAnchor().getY(), cells[i - 1][j - 1].getAnchor().getZ());
                    }
                    cells[i][j].setEndPoints(endPoints);
                    // The end points arrive after init, so each cell is rebuilt to use them.
                    cells[i][j].rebuild();
                }
            }
        }
        // totalCell marks the Y axis origin. It goes on x, with the same width rescale, in the
        // horizontal subtype-3 layout, and on y otherwise.
        Point3D pt = new Point3D();
        double x = context.getChart().getChartArea().getYAxes(0).getOrigin();
        double px = 0;
        double py = 0;
        if (chartSubType == 3 && chartType != 0 && chartType != 5 && chartType != 13) {
            px = valueToPosition(x) * getTotalWidth() / getScaleHeight();
        } else {
            py = valueToPosition(x);
        }
        pt.setPosition(px, py, 0);
        totalCell.init(this, pt, 0, -1, -1, -1);
    }

    /**
     * Tests whether the plot width, scaled by the transparency percentage and by the depth rate,
     * still fits within the plot height. getBarWidth uses this to choose width-based sizing.
     */
    private boolean fitsPlotWidth() {
        int chartType = chart.getChartType(), chartSubType = chart.getChartSubType();
        double width = 0;
        if (chartSubType == 6 || chartType == 13 || (chartType == 5 && chartSubType == 3)) {
            // (P - N)/2 is integer division, truncating toward zero. With P=5 and N=2 the rate is
            // (5-1)/5 = 0.8. With P=2 and N=5 it is (2-(-1))/2 = 1.5.
            double rate = ((context.getPointCapacity() - (context.getPointCapacity() - context.getYValueCount()) / 2) * 1d / context.getPointCapacity());
            width = context.getPlotWidth() * rate * context.getTransparency() / 100;
        } else {
            width = context.getPlotWidth() * context.getTransparency() / 100;
        }
        return width <= context.getPlotHeight();
    }

    /**
     * Normalises v against the Y axis range, clamps it to 0..1, and centres it on the scale
     * height. For example, min 0, max 100 and v 25 give 0.25, then -0.25 times the scale height,
     * negated when the axis is reversed. A NaN value fails every comparison and maps to the
     * bottom.
     */
    public double valueToPosition(double v) {
        double min = chart.getChartArea().getYAxes(0).getMin();
        double max = chart.getChartArea().getYAxes(0).getMax();
        double py;
        if (v >= min && v <= max) {
            py = (v - min) / (max - min);
        } else if (v > max) {
            py = 1;
        } else {
            py = 0;
        }
        py = (py - 0.5) * getScaleHeight();
        if (chart.getChartArea().getYAxes(0).isReversed()) {
            py = -py;
        }
        return py;
    }

    /**
     * Allocates one group index per category and a cell object for every slot, so the layout can
     * call init on each without null checks. The shape class depends on the chart type.
     */
    public void createCells() {
        int seriesCount = context.getPointCapacity();
        int categoryCount = context.getYValueCount();
        groupIndexes = new int[categoryCount];
        Solid3DShape totalCell;
        if (chart.getChartType() == 0 || chart.getChartType() == 1) {
            cells = new FaceLayout[seriesCount][categoryCount];
            for (int i = 0; i < seriesCount; i++) {
                for (int j = 0; j < categoryCount; j++) {
                    cells[i][j] = new FaceLayout();
                }
            }

            totalCell = new FaceLayout();
        } else if (chart.getChartType() == 10) {
            cells = new PieSeries[seriesCount][categoryCount];
            for (int i = 0; i < seriesCount; i++) {
                for (int j = 0; j < categoryCount; j++) {
                    cells[i][j] = new PieSeries();
                }
            }

            totalCell = new PieSeries();
        } else if (chart.getChartType() == 11) {
            cells = new ChartSeries[seriesCount][categoryCount];
            for (int i = 0; i < seriesCount; i++) {
                for (int j = 0; j < categoryCount; j++) {
                    cells[i][j] = new ChartSeries();
                }
            }
            totalCell = new ChartSeries();
        } else if (chart.getChartType() == 12) {
            cells = new ChartWall[seriesCount][categoryCount];
            for (int i = 0; i < seriesCount; i++) {
                for (int j = 0; j < categoryCount; j++) {
                    cells[i][j] = new ChartWall();
                }
            }
            totalCell = new ChartWall();
        } else if (chart.getChartType() == 2) {
            cells = new BarShape[seriesCount][categoryCount];
            for (int i = 0; i < seriesCount; i++) {
                for (int j = 0; j < categoryCount; j++) {
                    cells[i][j] = new BarShape();
                }
            }
            totalCell = new BarShape();
        } else if (chart.getChartType() == 5) {
            // One row only, matching the type 5 layout, which writes only cells[0][j].
            cells = new SurfaceShadow[1][categoryCount];
            for (int j = 0; j < categoryCount; j++) {
                cells[0][j] = new SurfaceShadow();
            }
            totalCell = new SurfaceShadow();
        } else if (chart.getChartType() == 13) {
            cells = new ContourSurface[seriesCount][categoryCount];
            for (int i = 0; i < seriesCount; i++) {
                for (int j = 0; j < categoryCount; j++) {
                    cells[i][j] = new ContourSurface();
                }
            }
            totalCell = new ContourSurface();
        } else {
            cells = new FaceLayout[seriesCount][categoryCount];
            for (int i = 0; i < seriesCount; i++) {
                for (int j = 0; j < categoryCount; j++) {
                    cells[i][j] = new FaceLayout();
                }
            }
            totalCell = new FaceLayout();
        }
        // The local variable shadows the field, so the field is set here, before loadValues lays
        // out totalCell.
        this.totalCell = totalCell;
        loadValues();
    }

    /**
     * Switches to new metrics and rebuilds every cell and the value matrix from scratch.
     */
    public void setContext(ChartMetrics context) {
        chart = context.getChart();
        this.context = context;
        createCells();
    }

    /**
     * Returns the {bottom, top} positions of a stacked segment: only earlier categories with the
     * same sign as the running sum are added. For percent subtypes 2 and 5 both ends are scaled by
     * the column's total of absolute values (as computeAnchor and DataLabelBase.accumulateValues),
     * unless that total is zero.
     */
    public double[] getStackedRange(double d, int index, int group) {
        double[] positions = new double[2];
        double sum = d;
        for (int j = 0; j < index; j++) {
            // NaN entries fail both sign tests, so they never join the sum. For example, with a
            // column of 3, -2, 5, index 2 and d 5, the sum becomes 8 and the offset 3. In percent
            // subtypes the total is 10, so these become 80 and 30.
            if (sum >= 0 && values[j][group] >= 0) {
                sum += Double.isNaN(values[j][group]) ? 0 : values[j][group];
            } else if (sum < 0 && values[j][group] < 0) {
                sum += Double.isNaN(values[j][group]) ? 0 : values[j][group];
            }
        }
        // The offset is the stack beneath this segment, which is its bottom end.
        double offset = sum - d;
        if (context.getChart().getChartSubType() == 2 || context.getChart().getChartSubType() == 5) {
            double total = 0;
            for (int i = 0; i < context.getYValueCount(); i++) {
                total += Double.isNaN(values[i][group]) ? 0 : Math.abs(values[i][group]);
            }
            if (total != 0) {
                sum = sum * 100 / total;
                offset = offset * 100 / total;
            }
        }
        positions[0] = valueToPosition(offset);
        positions[1] = valueToPosition(sum);
        return positions;
    }

    /**
     * Sums every value in the series column that has the same sign as d, ignoring cat except in
     * the guard. The sum may be turned into a percentage. It is then placed on x or y, projected
     * with this layout's Projection3D, and returned as screen x and y. A negative cat or series
     * gives 0, 0.
     */
    public double[] computeAnchor(double d, int cat, int series, double x, double y, double z) {
        double[] result = new double[2];
        if (cat >= 0 && series >= 0) {
            double sum = 0;
            for (int j = 0; j < context.getYValueCount(); j++) {
                if (d >= 0 && values[j][series] >= 0) {
                    sum += values[j][series];
                }
                if (d < 0 && values[j][series] < 0) {
                    sum += values[j][series];
                }
            }
            double total = 0;
            int type = chart.getChartType();
            int subType = chart.getChartSubType();
            if ((subType == 2 || subType == 5) && type != 13) {
                for (int j = 0; j < context.getYValueCount(); j++) {
                    // As in getStackedRange, the total uses absolute values; here a zero total
                    // leads to a division by zero.
                    total += Math.abs(values[j][series]);
                }
                sum = sum * 100 / total;
            }
            // This test picks the value axis. The x branch serves every case except subtypes 1 and
            // 2 outside type 13, and type 5 subtypes other than 3, which go to y.
            if ((subType != 1 && subType != 2 || type == 13) && (type != 5 || subType == 3)) {
                x = valueToPosition(sum);
                // Divides by the transparency percentage, so at 50 the x position is doubled.
                x = 100 * x / context.getTransparency();
            } else {
                y = valueToPosition(sum);
            }
            Point3D[] points = {new Point3D(x, y, z)};
            Projection3D mat = new Projection3D(this);
            points = ChartGeometry.transformPoints(points, mat.getRadius(), mat.getDepthOffset(), context.getDataLabelOffset(), context.getSeriesGap(), true, context.isCompactLayout()); // the elevation (-381), as Projection3D projects the corners and Shape3DBase the ring points this centre is compared with
            result[0] = points[0].getScreenX();
            result[1] = points[0].getScreenY();
        } else {
            result[0] = 0;
            result[1] = 0;
        }
        return result;
    }

    /**
     * Stacks absolute values regardless of sign. For a column of 3, -2, 5 and cat 2, the bottom is
     * 5 and the top 10. In percent subtypes these become 50 and 100 of the column total.
     */
    public double[] getCumulativeExtent(int cat, int series) {
        double dy = Math.abs(values[cat][series]);
        double[] ps = new double[2];
        double py = dy;
        for (int i = 0; i < cat; i++) {
            py += Math.abs(values[i][series]);
        }
        dy = py - dy;
        if (context.getChart().getChartSubType() == 2 || context.getChart().getChartSubType() == 5) {
            double sum = 0;
            for (int i = 0; i < values.length; i++) sum += Math.abs(values[i][series]);
            py = py * 100 / sum;
            dy = dy * 100 / sum;
        }
        ps[0] = valueToPosition(dy);
        ps[1] = valueToPosition(py);
        return ps;
    }


    /**
     * Returns fractions of the column's same-sign total, measured down from the top of the stack:
     * index 1 for the segment's upper end, index 0 for its lower end. For a column of 3, 2, 5 with
     * i=1 and d=2, the total is 10 and the running sum at i is 5, giving 0.7 and 0.5. For i=0
     * index 0 is always 1.
     */
    public double[] getSegmentRange(double d, int i, int j) {
        double[] positions = new double[2];
        double addedPy = 0;
        double py = 0;
        double dy = 0;
        for (int k = 0; k < context.getYValueCount(); k++) {
            if (d >= 0) {
                if (!(values[k][j] >= 0)) {
                    continue;
                }
                dy += values[k][j];
            } else if (values[k][j] < 0) {
                dy += values[k][j];
            }
            if (k == i) {
                addedPy = dy;
            }
        }
        double yAdd = dy - (i > 0 ? addedPy - d : py);
        positions[0] = yAdd / dy;
        positions[1] = (dy - addedPy) / dy;
        return positions;
    }

    /**
     * Divides the scale height among the points; the horizontal layouts use this where the
     * categories run along that axis.
     */
    public double getSlotWidth() {
        double scaleHeight = getScaleHeight();

        return scaleHeight / context.getPointCapacity();
    }

    /**
     * Packs two flags into decimal digits. Position 0 sets the ones digit to 1 and keeps the tens.
     * Any other position sets the tens to 1 and keeps the ones. Starting from 0, positions 0 then
     * 1 give 1 then 11.
     */
    public void updateGroupIndex(int groupIndex, int pos) {
        if (pos == 0) {
            groupIndexes[groupIndex] = groupIndexes[groupIndex] / 10 * 10 + 1;
        } else {
            groupIndexes[groupIndex] = groupIndexes[groupIndex] % 10 + 10;
        }
    }

    /**
     * True only when there is a single Y row and the chart flag checked through ChartEditUtil is
     * set.
     */
    protected boolean isSingleRow() {
        return context.getYValueCount() == 1 && ChartEditUtil.checkChartFlag(chart.isheet, chart.chartIndex, true, 0);
    }

    /**
     * Width of one slot along x. Types 5 and 13 use one slot fewer because their points sit on
     * slot edges. The guard keeps at least one slot.
     */
    public double getBarWidth() {
        int chartType = chart.getChartType();
        int chartSubType = chart.getChartSubType();
        int seriesCount = context.getPointCapacity();
        if ((chartType == 5 || chartType == 13) && seriesCount > 1) {
            seriesCount--;
        }

        boolean expand = false;
        if (context.isLabelVisible()){
            expand = true;
        }else{
            expand = fitsPlotWidth();
        }
        // When labels are shown or the plot width fits, the slots exactly fill the plot width, so
        // getTotalWidth equals it.
        if (expand) {
            return context.getPlotWidth() * 1.0 / seriesCount;
        }

        double width = 0;
        if (chartSubType == 6 || chartType == 13 || (chartType == 5 && chartSubType == 3)) {
            // Otherwise the size comes from the plot height. For example, height 300, transparency
            // 100, 5 slots, 2 rows and subtype 6 give a rate of 0.8, a width of 375, and 75 per
            // slot. This rate uses the already reduced slot count.
            width = context.getPlotHeight() * 100.0 / context.getTransparency();
            double rate = ((seriesCount - (seriesCount - context.getYValueCount()) / 2) * 1d / seriesCount);
            width = width / rate;
        } else {
            width = context.getPlotHeight() * 100.0 / context.getTransparency();
        }
        return width / seriesCount;

    }

    public double getValue(int cat, int series) {
        return values[cat][series];
    }

    /**
     * Uses the same slot count as getBarWidth, so half of this value centres the points on x.
     */
    public double getTotalWidth() {
        int chartType = chart.getChartType();
        int pointCount = context.getPointCapacity();
        if ((chartType == 5 || chartType == 13) && pointCount > 1) {
            pointCount--;
        }
        return pointCount * getBarWidth();
    }

    /**
     * Length of the value axis. When labels are shown it is the plot height, reduced for some
     * types by a row-to-column ratio with a floor. Otherwise it derives from the total width and
     * the depth rate.
     */
    public double getScaleHeight() {
        int chartType = chart.getChartType();
        int chartSubType = chart.getChartSubType();
        int rowCount = context.getYValueCount();
        int columnCount = context.getPointCapacity();
        if (context.isLabelVisible()) {
        	double ratio = 1;
        	
        	// This applies when rows are at least as many as columns, unless the chart is type 5
        	// with a subtype above 3.
        	if (rowCount>=columnCount && (chartType != 5 || chartSubType <= 3)) 
        		return context.getPlotHeight();
        	
        	if (chartType == 5){
        		if (chartSubType == 3){
        			// For example, 2 rows and 10 columns give 12 / 24 = 0.5 of the plot height.
        			// Results are clamped between 0.3 and 1.
        			ratio = (rowCount + columnCount) / (columnCount*2.4);
            		if (ratio >= 1) return context.getPlotHeight();
            		if (ratio < 0.3) return context.getPlotHeight() * 0.3;    			
        		} else {
        			// The ratio here is columns over 2.4 times rows, clamped between 0.6 and 1.
        			ratio = columnCount / (rowCount*2.4);
            		if (ratio >= 1) return context.getPlotHeight();
            		if (ratio < 0.6) return context.getPlotHeight() * 0.6;    			
        		}
        	} else if (chartSubType == 6 && context.isCompactLayout()) {
        		// Compact subtype 6 uses the first formula, clamped between 0.7 and 1.
        		ratio = (rowCount + columnCount) / (columnCount*2.4);
        		if (ratio >= 1) return context.getPlotHeight();
        		if (ratio < 0.7) return context.getPlotHeight() * 0.7;   
        	} else return context.getPlotHeight();

            return context.getPlotHeight() * ratio;
        }

        // This uses the same integer-division rate as fitsPlotWidth.
        double rate = (columnCount - (columnCount - rowCount) / 2) * 1d / columnCount;
        if (chartType == 0 || chartType == 5 || chartType == 13 || chartSubType <= 2 || chartSubType >= 6) {
            return getTotalWidth() * rate * context.getTransparency() / 100;
        } else {
            // For subtypes 3 to 5 of the other types the rate and the transparency divide instead
            // of multiply.
            return getTotalWidth() * 100 / (rate * context.getTransparency());
        }
    }

    /**
     * Depth extent along z; the layouts subtract half of it to centre the categories.
     */
    public double getGapWidth() {
        int chartType = chart.getChartType(), chartSubType = chart.getChartSubType();
        int rowCount = context.getYValueCount();
        if (chartSubType == 6 || chartType == 13 || (chartType == 5 && chartSubType == 3)) {
            if (chartType == 13 && rowCount > 1) rowCount--;
            // For example, bar width 40, 3 rows and bar ratio 150 give 180. Type 13 counts one row
            // fewer, giving 120, because its points sit on slot edges.
            return getBarWidth() * rowCount * context.getBarRatio() / 100;
        }
        if (chartSubType == 0 || chartSubType == 3 && chartType == 0) {
            // The clustered branch scales the slot by the max-size and bar-ratio percentages, over
            // the rows plus the marker-size percentage, matching the x spacing in the layout.
            return getBarWidth() * (context.getMaxSize() / 100.0 + 1) * (context.getBarRatio() / 100.0) / (rowCount + context.getMarkerSize() / 100.0);
        } else if (chartSubType == 3 && chartType != 0 && chartType != 5) {
            return getSlotWidth() * (context.getMaxSize() / 100.0 + 1) * (context.getBarRatio() / 100.0) / (context.getPointCapacity() + context.getMarkerSize() / 100.0);
        } else {
            double bw = getBarWidth();

            return bw * context.getBarRatio() / 100;
        }

    }

    public double getMaxWidth() {
        return context.getPlotHeight();
    }

    public double getMaxHeight() {
        return context.getPlotWidth();
    }

    public double getPlotX() {
        return chart.getChartArea().getPlotRect().getX();
    }

    public double getPlotY() {
        return chart.getChartArea().getPlotRect().getY();
    }

    public VChart getChart() {
        return chart;
    }

    /**
     * Whether the points of a series take their colours one by one: the vary-colours attribute
     * (-458) of the primary chart group (58), 1 to vary. Unset (-1) varies for pie and doughnut
     * charts (types 3 and 6), as ChartXmlWriter.writeChartTypeOptions reads it.
     */
    public boolean isVaryColors() {
        int value = emo.commonkit.AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 196608, 58, -458);
        int type = chart.getChartType();
        return value == 1 || value == -1 && (type == 3 || type == 6);
    }

    /**
     * The value matrix is indexed [category][series], with NaN padding.
     */
    private ChartMetrics context;
    private double[][] values;
    /**
     * Cells are indexed [series][category], except for type 5, which uses one row indexed by
     * category.
     */
    private Solid3DShape[][] cells;
    private Solid3DShape totalCell;
    /**
     * Each entry holds two decimal-digit flags set by updateGroupIndex.
     */
    private int[] groupIndexes;

    public Solid3DShape[][] getCells() {
        return cells;
    }

    public ChartMetrics getContext() {
        return context;
    }

    /**
     * Releases every cell and the metrics, then clears the references. No layout or getter may run
     * afterwards because chart and context are null.
     */
    public void dispose() {
        if (cells != null) {
            int rowCount = cells.length, colCount = cells[0].length;
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < colCount; j++) {
                    cells[i][j].release();
                    cells[i][j] = null;
                }
            }

            cells = null;
        }


        totalCell = null;
        context.release(); 
        context = null;
        chart = null;
    }

    // The names below are the forms the 3-D shapes call.

    /** Screen x of the plot area's centre, where the origin of the 3-D box is drawn. */
    public double getCenterX() {
        return chart.getChartArea().getPlotRect().getX() + chart.getChartArea().getPlotRect().c / 2.0;
    }

    /** Screen y of the plot area's centre. */
    public double getCenterY() {
        return chart.getChartArea().getPlotRect().getY() + chart.getChartArea().getPlotRect().d / 2.0;
    }

    public boolean isCompactLayout() {
        return context.isCompactLayout();
    }
}
