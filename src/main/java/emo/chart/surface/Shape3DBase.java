/*
 * Base for shapes held as a grid of 3D points. rebuild runs prepareData, then computeGeometry,
 * then updateGrid, which projects the grid with the origin set earlier, so the order matters.
 */
package emo.chart.surface;

public abstract class Shape3DBase {

    protected Point3D[][] points;
    protected SeriesLayout context;
    protected double originX;
    protected double originY;
    protected double scale;
    protected int labelIndex;
    protected int labelIndexAlt;

    protected abstract void prepareData();

    public void rebuild() {
        this.prepareData();
        this.computeGeometry();
        this.updateGrid();
    }

    protected void updateGrid() {
        this.points = ChartGeometry.project(this.points, this.originX, this.originY, this.context.getContext().getDataLabelOffset(), this.context.getContext().getSeriesGap(), this.context.getContext().isCompactLayout());
    }

    /**
     * Clears every point reference and drops the context; after this, rebuild cannot run, because
     * updateGrid reads the context.
     */
    public void release() {
        if (this.points != null) {
            int row = this.points.length;
            int col = this.points[0].length;
            for (int i = 0; i < row; ++i) {
                for (int j = 0; j < col; ++j) {
                    this.points[i][j] = null;
                }
            }
        }
        if (this.context != null) {
            this.context = null;
        }
    }

    protected abstract void computeGeometry();
}
