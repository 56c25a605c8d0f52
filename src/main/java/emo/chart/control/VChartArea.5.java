package emo.chart.control;
import com.android.a.a.ae;
import com.android.a.a.p;

import emo.chart.attr.ChartEditUtil;
import emo.chart.pie.CellBounds;
import emo.commonkit.AttrHelper;
import emo.commonkit.font.CompatFont;
import emo.commonkit.font.FontCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the chart area and its plot rectangle. Radar and circular charts get a region made
 * square from the shorter side, and axis and scale titles are then placed relative to
 * chartAreaRect and plotRect.
 */
public class VChartArea extends ChartInteriorRegion implements Runnable {

    private boolean draw3D;
    private VAxis xaxis;
    protected VAxis yaxis;
    private ae plotRect = new ae();
    private ae chartAreaRect = new ae();
    private CellBounds plotArea = new CellBounds();
    private ArrayList<VAxis> xaxes = new ArrayList<VAxis>();
    private ArrayList<VAxis> yaxes = new ArrayList<VAxis>() ;
    private ArrayList<VAxis> zaxes =new ArrayList<VAxis>();

    /**
     * Returns true after laying out a radar or circular chart, and false for any other chart,
     * leaving the region untouched. Radar is tested before circle, and the primary x axis before
     * the secondary one.
     */
    private boolean layoutCircle() {
        VAxis subXaxis = getXAxes(1);
        // -1 means no radar, 0 the primary x axis and 1 the secondary x axis. The secondary axis
        // is only consulted when the primary is not radar.
        int result = -1;
        if(xaxis.isRadar()) {
            result = 0;
        } else {
            if(subXaxis != null && subXaxis.isRadar()) {
                result = 1;
            }
        }

        //雷达图
        if(result != -1) {
            int height = getHeight();
            int width = getWidth();
            int length = Math.min(height, width);

            int circleWidth = 58;
            // The secondary radar axis reads its label flag with a different attribute key.
            if(result == 1) {
                circleWidth = 59;
            }

            // When the region is not user defined, it is shrunk to a centred square and plotRect
            // starts at the new origin. When it is defined, the square's offsets are also stored
            // in plotRect.
            if(!isDefined()) {

                // An attribute value of 1 reserves one y axis font height for labels. The defined
                // layout below reserves two.
                if(AttrHelper.getIntAttrAlt(chart.isheet,
                        chart.chartIndex, 196608,
                        circleWidth, -460) == 1)
                {
                    CompatFont font = ( CompatFont)FontCache.getFontByStyleId(yaxis.getShareTextAttIndex(true), chart.isheet.getBook()).getFont();
                    int fontHeight = FontCache.getFontWrapper(font).getHeight();
                    length -= fontHeight;
                }

                // Keeps a 28 unit margin. For example, a 200x150 region gives length 122, with x
                // moved by 100-61=39 and y by 75-61=14. The clamp keeps the side at least 1.
                length -= 28;
                if(length <= 0) length = 1;
                // A non-positive width is raised to 1 before it is used for centring.
                if(width <= 0) width = 1;

                setX(getX() + (width / 2) - (length / 2));
                setY(getY() + (height / 2) - (length / 2));
                setWidth(length);
                setHeight(length);

                int dimension = AttrHelper.countLevels(chart.isheet, chart.chartIndex);
                plotRect.a(0, 0, length, length);

            } else {
                if(AttrHelper.getIntAttrAlt(chart.isheet,
                        chart.chartIndex, 196608,
                        circleWidth, -460) == 1)
                {
                    CompatFont font = ( CompatFont)FontCache.getFontByStyleId(yaxis.getShareTextAttIndex(true), chart.isheet.getBook()).getFont();
                    int fontHeight = FontCache.getFontWrapper(font).getHeight();
                    length -= fontHeight * 2;
                }

                length -= 2;
                if(length <= 0) length = 1;

                // Centres the square. For example, a 300x200 region with no labels gives length
                // 198, offsetX 51 and offsetY 1.
                int offsetX = (width - length) / 2;
                int offsetY = (height - length) / 2;
                setX(getX() + offsetX);
                setY(getY() + offsetY);
                setWidth(length);
                setHeight(length);
                plotRect.a(offsetX, offsetY, length, length);
            }
            return true;
        }

        //饼图等圆形图
        if((xaxis.isCircle()) || (subXaxis != null && subXaxis.isCircle())) {
            int height = getHeight();
            int width = getWidth();
            int length = Math.min(height, width);
            if(!isDefined()) {
                length -= 28;
                if(length <= 0) length = 1;
                if(width <= 0) width = 1;
                int dimension = AttrHelper.countLevels(chart.isheet, chart.chartIndex);
                int chartSubType = chart.getChartSubType();
                // Single-level data of chart type 3 with subtypes 1, 2, 3 or 5 keeps its longer
                // side, less the 28 unit margin, instead of being squared. The long axis gets a 14
                // unit inset. For example, 300x200 gives length 172, width 272, with x moved by 14
                // and y by 100-86=14.
                if(dimension == 1 && chart.getChartType() == 3 &&
                        (chartSubType == 1 || chartSubType == 2 || chartSubType == 3 || chartSubType == 5)) {
                    if(height > width) {
                        height -= 28;
                        plotRect.a(0, 0, length, height);
                        setX(getX() + (width / 2) - (length / 2));
                        setY(getY() + 14);
                        setWidth(length);
                        setHeight(height <= 0 ? 1 : height);
                    } else {
                        width -= 28;
                        plotRect.a(0, 0, width, length);
                        setX(getX() + 14);
                        setY(getY() + (height / 2) - (length / 2));
                        setWidth(width <= 0 ? 1 : width);
                        setHeight(length);
                    }

                } else {
                    if(length <= 0) length = 1;
                    if(width <= 0) width = 1;

                    setX(getX() + (width / 2) - (length / 2));
                    setY(getY() + (height / 2) - (length / 2));
                    setWidth(length);
                    setHeight(length);

                    dimension = AttrHelper.countLevels(chart.isheet, chart.chartIndex);
                    plotRect.a(0, 0, length, length);
                }
            } else {
                int chartSubType = chart.getChartSubType();
                if(chart.getChartType() == 3 &&
                        (chartSubType == 1 || chartSubType == 2 || chartSubType == 3 || chartSubType == 5)) {
                    // For the same type and subtypes, a defined region keeps its full width in
                    // plotRect.
                    plotRect.a(0, 0, width, length);
                } else {
                    // Otherwise a square from the shorter side is centred in the region, with no
                    // margin taken off.
                    plotRect.a((width / 2) - (length / 2), (height / 2) - (length / 2), length, length);
                }

            }
            return true;
        }

        return false;
    }

    /**
     * Starts from the whole chart size, moves below the title, then takes the legend's space off
     * the side it is anchored to.
     */
    private void layoutCircular(int chartWidth, int chartHeight, int titleRectHeight, int gapBetweenLegendAndChart,
                                VLegend legend, VTitle title) {
        setX(0);
        setY(0);
        setWidth(chartWidth);
        setHeight(chartHeight);

        // The title only pushes the area down when the title object exists and the layout mode is
        // 0.
        if(chart.getTitle() != null && ChartEditUtil.getObjectAt(chart.isheet, chart.chartIndex,
                786432, 0) != null && chart.getLayoutTitleMode() == 0) {
            setY(titleRectHeight + title.getHeight());
            setHeight(chartHeight - titleRectHeight - title.getHeight());
        }

        // Only bit 3 is kept, so the test below is 1 exactly when that bit is set.
        int plotVisibleOnOther = AttrHelper.getIntAttr(chart.isheet,
                chart.chartIndex, 196608,
                -197) & 8;

        // No legend space is taken when the bit is clear, when the legend overlays the chart, or
        // when the legend is user defined.
        if(legend != null) {
            if((plotVisibleOnOther >> 3 & 1) != 1) {
                return;
            }
            if(legend.isLegendOver()) return;

            int legendAnchor = legend.getAnchor();

            if(legend.isDefined())
                return;

            switch(legendAnchor) {
                case 1: // bottom
                    setHeight(getHeight() - gapBetweenLegendAndChart - legend.getHeight());
                    break;
                case 5: // left
                    setX(getX() + gapBetweenLegendAndChart + legend.getWidth());
                    setWidth(getWidth() - gapBetweenLegendAndChart - legend.getWidth());
                    break;
                case 4: // right
                    setWidth(getWidth() - legend.getWidth() - gapBetweenLegendAndChart);
                    break;
                case 3: // top
                    setY(getY() + gapBetweenLegendAndChart + legend.getHeight());
                    setHeight(getHeight() - gapBetweenLegendAndChart - legend.getHeight());
                    break;
                case 2: // corner
                    int legendHeight = legend.getHeight();
                    int height = getHeight();
                    // A corner legend also takes vertical space only when it is under half of the
                    // remaining height. With height 300, a legend 80 high passes (80 < 110), but
                    // one 120 high does not (120 < 90 fails). Width is always reduced.
                    if(legendHeight < (height - legendHeight) / 2) {
                        setY(getY() + gapBetweenLegendAndChart + legendHeight);
                        setHeight(getHeight() - gapBetweenLegendAndChart - legendHeight);
                    }
                    setWidth(getWidth() - gapBetweenLegendAndChart - legend.getWidth());
                    break;
            }
        }
    }

    private void layoutOrigins(List list) {
        if(list == null) return;

        int size = list.size();
        for (int i = 0; i < size; i++) {
            VAxis element = (VAxis) list.get(i);
            element.layoutOrigin();
        }
    }

    /**
     * Scale titles are skipped for 100% types, and for 3D charts whose matching axis is hidden.
     * Axis titles are auto-placed only when not user defined, 8 units outside the region. Negative
     * coordinates put them left of or above it.
     */
    private void layoutTitle() {
        VTitle yScaleTitle = chart.getYScaleTitle();
        boolean is3D = chart.is3DChartType();
        if(yScaleTitle != null && yScaleTitle.isShowScaleTitle() &&
                !chart.is100PercentType() && (!is3D || chart.isAxisVisible(1))) {
            int width = yScaleTitle.getWidth();
            int height = yScaleTitle.getHeight();

            // For a bar-type y axis, the scale title sits at chartAreaRect.c less its width, at
            // the top when the axis is reversed and at the bottom otherwise.
            if(getYAxes(0).isBarType()) {
                yScaleTitle.setX(chartAreaRect.c - width);
                if(chart.isAxisReversed(0)) {
                   yScaleTitle.setY(0);
                } else {
                    int y = chartAreaRect.d - height;
                    yScaleTitle.setY(y);
                }
            } else {
                if(yScaleTitle.getTitleIndex() == 6 && getYAxes(0).isRadar()) {
                    yScaleTitle.setX(-width);
                } else {
                    if(chart.isAxisReversed(0)) {
                        yScaleTitle.setX(getWidth() - width);
                    } else {
                        yScaleTitle.setX(0);
                    }
                }
                yScaleTitle.setY(plotRect.b);
            }
        }
        VTitle subXScaleTitle = chart.getSubXScaleTitle();
        if(subXScaleTitle != null && subXScaleTitle.isShowScaleTitle() &&
                !chart.is100PercentType() && (!is3D || chart.isAxisVisible(2))) {
            int width = subXScaleTitle.getWidth();

             if(chart.isAxisReversed(8)) {
                 subXScaleTitle.setY(plotRect.b + plotRect.d + getXAxes(1).getHeight());
             } else {
                 subXScaleTitle.setY(0);
             }
            subXScaleTitle.setX(plotRect.a + plotRect.c - width);
        }
        VTitle subYScaleTitle = chart.getSubYScaleTitle();

        if(subYScaleTitle != null && subYScaleTitle.isShowScaleTitle() &&
                !chart.is100PercentType() && (!is3D || chart.isAxisVisible(3))) {
            int width = subYScaleTitle.getWidth();

            if(chart.isAxisReversed(7)) {
                subYScaleTitle.setX(-width);
            } else {
                subYScaleTitle.setX(getWidth() - width);
            }
            subYScaleTitle.setY(plotRect.b);
        }

        VTitle xScaleTitle = chart.getXScaleTitle();
        if(xScaleTitle != null && xScaleTitle.isShowScaleTitle() &&
                !chart.is100PercentType() && (!is3D || chart.isAxisVisible(0))) {
            int width = xScaleTitle.getWidth();
            int height = xScaleTitle.getHeight();

            if(chart.isBarChartType()) {
                xScaleTitle.setX(0);
                xScaleTitle.setY(0);
            } else {
                xScaleTitle.setX(chartAreaRect.c - width);
                if(!chart.isAxisReversed(1)) {
                    int y = chartAreaRect.d - height;
                    xScaleTitle.setY(y);
                } else {
                    xScaleTitle.setY(0);
                }
            }
        }

        VTitle xTitle = chart.getXTitle();
        if(xTitle != null &&
                ChartEditUtil.getObjectAt(chart.isheet, chart.chartIndex,
              786432, 1) != null) {
            if(!xTitle.isTitleDefined() && !getXAxes(0).isCircle() && !getXAxes(0).isRadar()) {
                if(getXAxes(0).isBarType()) {
                    if(chart.isAxisReversed(1)) {
                        xTitle.setX(getWidth() + 8);
                    } else {
                        xTitle.setX(-xTitle.getWidth() - 8);
                    }

                    // The clamp keeps a title taller than chartAreaRect.d from starting above
                    // chartAreaRect.b. For example, d=200 and height 40 give offset 80.
                    int offset = (chartAreaRect.d / 2) - (xTitle.getHeight() / 2);
                    xTitle.setY(chartAreaRect.b + (offset <= 0? 0: offset));

                } else {
                    xTitle.setX(plotRect.a + (plotRect.c / 2) - (xTitle.getWidth() / 2));
                    if(chart.isAxisReversed(1)) {
                        xTitle.setY(-xTitle.getHeight() - 8);
                    } else {
                        xTitle.setY(getHeight() + 8);
                    }
                }
            }
        }

        VTitle yTitle = chart.getYTitle();
        if(yTitle != null &&
                ChartEditUtil.getObjectAt(chart.isheet, chart.chartIndex,
                        786432, 2) != null) {
            // The radar test uses the primary x axis for the y titles too.
            if(!yTitle.isTitleDefined() && !getYAxes(0).isCircle() && !getXAxes(0).isRadar()) {
                int off = 0;
                if(getYAxes(0).isBarType()) {
                    yTitle.setX(plotRect.a + (plotRect.c / 2) - (yTitle.getWidth() / 2));
                    if(chart.isAxisReversed(0) && !draw3D) {
                        yTitle.setY(-yTitle.getHeight() - 8);
                    } else {
                        yTitle.setY(getHeight() + 8);
                    }
                } else {
                    if(chart.isAxisReversed(0) && !draw3D) {
                        yTitle.setX(getWidth() + 8);
                    } else {
                        yTitle.setX(-yTitle.getWidth() - 8);
                    }
                    off = (chartAreaRect.d / 2) - (yTitle.getHeight() / 2);
                    yTitle.setY(chartAreaRect.b + (off <= 0? 0: off));
                }
            }

        }

        VTitle ySecTitle = chart.getYSecTitle();

        if(ySecTitle != null && getYAxes(1) != null &&
                ChartEditUtil.getObjectAt(chart.isheet, chart.chartIndex,
                        786432, 4) != null) {

            if(!ySecTitle.isTitleDefined() && !getYAxes(1).isCircle() && !getXAxes(0).isRadar()) {
                int off = 0;
                if(getYAxes(1).isBarType()) {
                    ySecTitle.setX(plotRect.a + (plotRect.c / 2) - (ySecTitle.getWidth() / 2));
                    if(chart.isAxisReversed(2)) {
                        ySecTitle.setY(-ySecTitle.getHeight() - 8);
                    } else {
                        ySecTitle.setY(getHeight() + 8);
                    }
                } else {
                    if(chart.isAxisReversed(2)) {
                        ySecTitle.setX(getWidth() + 8);
                    } else {
                        ySecTitle.setX(-ySecTitle.getWidth() - 8);
                    }

                    // Centred on plotRect rather than chartAreaRect, and not clamped, so a tall
                    // title can start above plotRect.b.
                    off = plotRect.b + ((plotRect.d / 2)  - (ySecTitle.getHeight() / 2));
                    ySecTitle.setY(off);
                }
            }
        }
    }

    //初始化坐标轴标签的位置和大小
    private void makeAnnotations(List list) {
        if(list == null) return;

        int size = list.size();
        for (int i = 0; i < size; i++) {
            VAxis element = (VAxis) list.get(i);
            element.makeAnnotations();
        }
    }

    /**
     * Walks the list backwards, so the first axis draws its grid last. Minor grid lines are drawn
     * whether or not the major grid is visible.
     */
    private void preDrawGrids(p g, List list, boolean isDraw3D,
                              int index, float x, float y) {
        if(list == null) return;

        int size = list.size();
        for (int i = size - 1; i >= 0; i--) {
            VAxis element = (VAxis) list.get(i);
            if(element.isGridVisible()) {
                element.drawGrid(g, isDraw3D, index, x, y);
            }
            //次刻度
            element.drawMinorGridLine(g, false, 0d, 0d, isDraw3D, index, x, y);
        }
    }

    /**
     * 重置绘图区域
     *
     */
    private void resetPlotArea() {
        // Resets chartAreaRect to the origin using the drawing area's c and d. Only visible plot
        // sides are zeroed, and hidden sides keep their earlier values.
        chartAreaRect.a(0, 0, getModelDrawingArea().c, getModelDrawingArea().d);

        if(plotArea.leftVisible) {
            plotArea.left = 0;
        }

        if(plotArea.topVisible) {
            plotArea.top = 0;
        }

        if(plotArea.rightVisible) {
            plotArea.right = 0;
        }

        if(plotArea.bottomVisible) {
            plotArea.bottom = 0;
        }
    }

    /**
     * A bar chart swaps the limits: the x title height comes from the y title width rule. Most
     * title widths are capped at 22% of model width, for example 500 gives 110.
     */
    private void setMaxBarXtitle() {
        chart.getXTitle().setMaxWidth((int)(chart.getModelWidth() * 0.22));
        chart.getXTitle().setMaxHeight(getMaxYTitleWidth(true));
    }

    private void setMaxBarYScaleTitle() {
        chart.getYScaleTitle().setMaxWidth((int)(chart.getModelWidth() * 0.22));
        chart.getYScaleTitle().setMaxHeight(chart.getModelHeight() / 3);
    }

    private void setMaxBarYTitle() {
        chart.getYTitle().setMaxWidth(getMaxXtitleWidth());
        chart.getYTitle().setMaxHeight((int)(chart.getModelHeight() * 0.22));
    }

    private void setMaxSubXScaleTitle() {
        chart.getSubXScaleTitle().setMaxWidth((int)(chart.getModelWidth() * 0.22));
        chart.getSubXScaleTitle().setMaxHeight(chart.getModelHeight() / 3);
    }

    private void setMaxSubYScaleTitle() {
        chart.getSubYScaleTitle().setMaxWidth((int)(chart.getModelWidth() * 0.22));
        // Leaves spaces at both top and bottom.
        chart.getSubYScaleTitle().setMaxHeight(chart.getModelHeight() - spaces * 2);
    }

    private void setMaxXScaleTitle() {
        chart.getXScaleTitle().setMaxWidth((int)(chart.getModelWidth() * 0.22));
        chart.getXScaleTitle().setMaxHeight(chart.getModelHeight() / 3);
    }

    private void setMaxXtitle() {
        chart.getXTitle().setMaxWidth(getMaxXtitleWidth());
        chart.getXTitle().setMaxHeight((int)(chart.getModelHeight() * 0.22));
    }

    private void setMaxYScaleTitle() {
        chart.getYScaleTitle().setMaxWidth((int)(chart.getModelWidth() * 0.22));
        chart.getYScaleTitle().setMaxHeight(chart.getModelHeight() - spaces * 2);
    }

    private void setMaxYSecTitle() {
        chart.getYSecTitle().setMaxWidth((int)(chart.getModelWidth() * 0.22));
        chart.getYSecTitle().setMaxHeight(getMaxYTitleWidth());
    }

    private void setMaxYTitle() {
        chart.getYTitle().setMaxWidth((int)(chart.getModelWidth() * 0.22));
        chart.getYTitle().setMaxHeight(getMaxYTitleWidth());
    }
    private void setMaxZTitle() {
        chart.getZTitle().setMaxWidth((int)(chart.getModelWidth() * 0.22));
        chart.getZTitle().setMaxHeight(getMaxZTitleWidth());
    }

    /**
     * Axes are appended. The order of addition is the order used by the layout, annotation and
     * anchor passes, and the reverse of the grid drawing order.
     */
    public void addXAxis(VAxis axis) {
        this.xaxes.add(axis);
    }

    public void addYAxis(VAxis axis) {
        this.yaxes.add(axis);
    }

    public void addZAxis(VAxis axis) {
        this.zaxes.add(axis);
    }

    /**
     * 计算坐标轴所有锚点的值
     *
     */
    void calcAnchors(List list) {
        // A null list is ignored, as in the other per-axis passes.
        if(list == null) return;

        int size = list.size();

        for (int i = 0; i < size; i++) {
            VAxis element = (VAxis)list.get(i);
            element.calcAnchors();
        }
    }
}
