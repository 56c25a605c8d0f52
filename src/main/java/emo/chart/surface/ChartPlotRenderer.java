package emo.chart.surface;

import com.android.a.a.ac;

import emo.chart.pie.DataLabelBase;

/**
 * The series renderer of a 3-D chart: it draws and hit-tests the solid shapes (bars, pie slices,
 * surface faces ...) that the shared SeriesLayout lays out, one per series and category.
 */
public class ChartPlotRenderer extends DataLabelBase {

    private SeriesLayout layout;

    public ChartPlotRenderer(SeriesLayout layout) {
        this.layout = layout;
    }

    /** The shapes of the layout, laid out on first use. */
    private Solid3DShape[][] cells() {
        if (layout == null) {
            return null;
        }
        if (layout.getCells() == null) {
            layout.createCells();
        }
        return layout.getCells();
    }

    /** Draws the shapes row by row, in the order the layout holds them. */
    @Override
    public void drawData(com.android.a.a.p graphics, boolean print, int colorMode, float scaleX, float scaleY) {
        Solid3DShape[][] cells = cells();
        if (cells == null) {
            return;
        }
        for (Solid3DShape[] row : cells) {
            if (row == null) {
                continue;
            }
            for (Solid3DShape cell : row) {
                if (cell != null) {
                    cell.draw(graphics, print, colorMode, scaleX, scaleY);
                }
            }
        }
    }

    /** True when any shape holds the point. */
    @Override
    public boolean hitTest(int index, ac point, float scaleX, float scaleY) {
        return getHitIndex(index, point, scaleX, scaleY) != 0;
    }

    /** The point and series index of the shape of series series at category point, or null. */
    @Override
    protected int[] getPointIndices(int series, int point) {
        Solid3DShape[][] cells = cells();
        if (cells == null) {
            return null;
        }
        for (Solid3DShape[] row : cells) {
            if (row == null) {
                continue;
            }
            for (Solid3DShape cell : row) {
                if (cell != null && cell.getSeriesIndex() == series && cell.getPointIndex() == point) {
                    return cell.getIndices();
                }
            }
        }
        return null;
    }

    /**
     * The hit code of the front-most shape under the point (series + 1 in the high 16 bits, point
     * + 1 below), or 0 on a miss. Shapes drawn last lie in front, so they are tested first.
     */
    @Override
    public int getHitIndex(int index, ac point, float scaleX, float scaleY) {
        Solid3DShape[][] cells = cells();
        if (cells == null) {
            return 0;
        }
        for (int i = cells.length - 1; i >= 0; i--) {
            Solid3DShape[] row = cells[i];
            if (row == null) {
                continue;
            }
            for (int j = row.length - 1; j >= 0; j--) {
                if (row[j] != null) {
                    int code = row[j].getHitCode(index, point, scaleX, scaleY);
                    if (code != 0) {
                        return code;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public void release() {
        super.release();
        layout = null;
    }
}
