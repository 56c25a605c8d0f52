package emo.chart.control;
import com.android.a.a.ac;
import com.android.a.a.ae;

import emo.chart.surface.ChartPlotRenderer;
import emo.chart.surface.ChartMetrics;
import emo.chart.surface.SeriesLayout;
import emo.chart.surface.ChartGeometry;
import emo.chart.pie.CellBounds;
import emo.chart.pie.DataLabel;
import emo.chart.pie.DataLabelBase;
import emo.commonkit.AttrHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 1. 调整坐标轴的位置和尺寸
 * 2. 调整图形区的位置和尺寸
 */
public class VChartArea extends ChartInteriorRegion implements Runnable {

    private ArrayList<DataLabelBase> chartDrawList;
    private ae plotRect;
    private ae temp1;
    private ae temp2;

    private VAxis xaxis;
    protected VAxis yaxis;
    private ArrayList<VAxis> xaxes;
    private ArrayList<VAxis> yaxes;
    private ArrayList<VAxis> zaxes;
    private ArrayList<VTrendLine> trendLineList;

    private ae chartAreaRect;
    private ae oldPlotRect;
    private int oldAreaX;
    private int oldAreaY;
    private ae tableArea_rect;
    private int tableKeyWidth;
    private CellBounds plotArea;
    ChartPlotRenderer cdraw;
    ChartMetrics attr;
    SeriesLayout view3dModel;

    private boolean pieFirst;
    private int deltaX;
    private int deltaY;

    private double holeValue = Double.MAX_VALUE;
    private boolean draw3D;

    private long time = System.currentTimeMillis();
    private int di;
    private int pickType = 0;

    private ac pickPoint;
    private ac[] handPoint;
    private Thread t;

    public VChartArea(VChart chart) {
        super(chart);
        plotRect = new ae();
        chartAreaRect = new ae();
        tableArea_rect = new ae();
        plotArea = new CellBounds();
        xaxes = new ArrayList<>();
        // The area starts with one x axis (0) and one y axis (1), and with an empty z list.
        xaxes.add(new VAxis(chart, 0));
        yaxes = new ArrayList<>();
        yaxes.add(new VAxis(chart, 1));
        zaxes = new ArrayList<>();
    }



    /**
     * 平移并缩放列表中的所有坐标轴
     *
     * @param list 坐标轴的列表
     * @param dx   左边位置的增量
     * @param dy   上边位置的增量
     * @param dw   宽度的增量
     * @param dh   高度的增量
     */
    private void adjust(List list, int dx, int dy, int dw, int dh) {
        adjust(list, dx, dy, dw, dh, 0);
    }



    /**
     * 平移并缩放列表中可见的、非雷达和非圆形的坐标轴
     *
     * @param list   坐标轴的列表
     * @param dx     左边位置的增量
     * @param dy     上边位置的增量
     * @param dw     宽度的增量
     * @param dh     高度的增量
     * @param orient 0表示调整全部坐标轴，否则只调整调整后位置等于该值的坐标轴
     */
    private void adjust(List list, int dx, int dy, int dw, int dh, int orient) {
        // A null list is ignored rather than treated as empty.
        if (list == null) return;
        // All-zero deltas would change no axis, so the loop is skipped.
        if (dx == 0 && dy == 0 && dw == 0 && dh == 0) return;
        VAxis va;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            va = (VAxis) list.get(i);
            if (va.isVisible() && !va.isRadar() && !va.isCircle()) {
                // An orient of 0 matches every axis. Any other value limits the change to axes
                // whose adjusted placement equals it.
                if (orient == 0 || orient == va.getAdjustedRealPlacement()) {
                    va.setBounds(va.getLeft() + dx, va.getTop() + dy,
                            va.getWidth() + dw, va.getHeight() + dh);
                }
            }
        }
    }



    /**
     * 3D调整
     */
    private void adjust3DAxes() {
        // The y axis is checked first, then x, then z. Each call may shrink plotRect, so later
        // axes test against the rect left by earlier ones.
        VAxis va = getYAxes(0);
        if (va.isVisible()) {
            adjust3DAxis(va, ChartGeometry.getViewAngles(chart, 1));
        }

        va = getXAxes(0);
        if (va.isVisible()) {
            adjust3DAxis(va, ChartGeometry.getViewAngles(chart, 0));
        }

        va = getZAxes(0);
        if (va.isVisible()) {
            adjust3DAxis(va, ChartGeometry.getViewAngles(chart, 4));
        }
    }



    /**
     * 3D时根据视角在图形区四周为坐标轴留出空间
     *
     * @param va     坐标轴
     * @param vAngle 视角
     */
    private void adjust3DAxis(VAxis va, int[] vAngle) {
        if (vAngle[0] == 54) {
            int diffWidth = chartAreaRect.d - plotRect.b - plotRect.d;
            // The room left beyond plotRect (chartAreaRect.d minus plotRect.b minus plotRect.d) is
            // compared with extents_ortho plus offset. When it falls short, the whole of that sum
            // is taken from plotRect.d, not just the shortfall. For example, with 400 - 20 - 350 =
            // 30 and a need of 40, d drops by 40 to 310.
            if (diffWidth >= va.extents_ortho + va.offset) return;
            plotRect.d -= va.extents_ortho;
            plotRect.d = plotRect.d - va.offset;
        } else if (vAngle[0] == 52) {
            if (plotRect.b >= va.extents_ortho) return;
            // plotRect.b moves by extents_ortho less tickLength and d shrinks by the same amount,
            // so b plus d stays unchanged.
            plotRect.b += (va.extents_ortho - va.tickLength);
            plotRect.d = plotRect.d - (va.extents_ortho - va.tickLength);
        } else if (vAngle[0] == 51) {
            if (plotRect.a >= va.extents_ortho) return;
            plotRect.a += (va.extents_ortho - va.tickLength);
            plotRect.c = plotRect.c - (va.extents_ortho - va.tickLength);
        } else {
            int diffWidth = chartAreaRect.c - plotRect.a - plotRect.c;
            if (diffWidth >= va.extents_ortho + va.offset) return;
            plotRect.c -= va.extents_ortho;
            plotRect.c = plotRect.c - va.offset;
        }
    }



    /**
     * 根据坐标轴标签和坐标轴标题的尺寸缩小图形区，使文字不超出图表区域
     *
     * @param list   坐标轴的列表
     * @param retain 为true时按坐标轴宽度计算左侧的可用空间
     */
    private void adjustAxes(List list, boolean retain) {

        VTitle ct = chart.getYScaleTitle(), ct2 = chart.getSubYScaleTitle();
        VTitle cst = chart.getXScaleTitle(), cst2 = chart.getSubXScaleTitle();
        int yHeight = ct != null ? ct.getHeight() : 0;
        int yWidth = ct != null ? ct.getWidth() : 0;
        // The shadow adds 5 px, but the next statement zeroes the width again when the title is
        // not counted.
        yWidth = ct != null && ct.hasShadow() ? yWidth + 5 : yWidth;

        // A title only takes space when it is shown, the chart is not a 100% type, and
        // isTitleDefined is false.
        yWidth = (ct != null && ct.isShowScaleTitle() && !chart.is100PercentType() && !ct.isTitleDefined())
                ? yWidth : 0;
        yHeight = (ct != null && ct.isShowScaleTitle() && !chart.is100PercentType() && !ct.isTitleDefined())
                ? yHeight : 0;
        int subYWidth = (ct2 != null && ct2.isShowScaleTitle() && !chart.is100PercentType() && !ct2.isTitleDefined())
                ? ct2.getWidth() : 0;
        int subYHeight = (ct2 != null && ct2.isShowScaleTitle() && !chart.is100PercentType() && !ct2.isTitleDefined())
                ? ct2.getHeight() : 0;
        int sxHeight = (cst2 != null && cst2.isShowScaleTitle() && !chart.is100PercentType() && !cst2.isTitleDefined())
                ? cst2.getHeight() : 0;
        int xHeight = (cst != null && cst.isShowScaleTitle() && !chart.is100PercentType() && !cst.isTitleDefined())
                ? cst.getHeight() : 0;
        int size = list.size();
        int mt;
        int ml;

        VAxis va;
        boolean bVertical, bOtherLeft;
        int size2, maxPt, degree;

        int offsetX, offsetY, maxOffset;
        boolean bShowTableArea = ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex);

        for (int i = 0; i < size; i++) {
            va = (VAxis) list.get(i);
            if (!va.isAnnoDrawn() || va.isRadar() || va.isCircle()) continue;

            bVertical = va.isVertical();
            mt = chartAreaRect.d;
            ml = chartAreaRect.c;
            int left = va.getLeft();
            int top = va.getTop();
            degree = va.getDegree();
            int datalabelSize = va.valueLabels.size();

            // Axes without labels are skipped. This also keeps the get(0) and get(datalabelSize -
            // 1) calls below in range.
            if (datalabelSize == 0) continue;
            int tickMarkType = va.getTickMark(), textAlign = va.getAnnotationMethod();
            int flag = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex,
                    131072,
                    va.axisNo, 29, -140);
            int placement = 0;
            // The width values are declared outside the loop. Once a non-vertical axis 1 or 3
            // swaps in the title height, that value stays for every later axis in the list.
            if (!bVertical && va.axisNo == 3) {//次纵坐标轴
                subYWidth = subYHeight;
            }
            if (!bVertical && va.axisNo == 1) {//主纵坐标轴
                yWidth = yHeight;
            }
            if (va.axisNo == 0) {//主横坐标轴
                placement = xHeight;
            } else if (va.axisNo == 2) {//次横坐标轴
                placement = sxHeight;
            } else if (va.axisNo == 1) {//主纵坐标轴
                placement = yWidth;
            } else if (va.axisNo == 3) {//次纵坐标轴
                placement = subYWidth;
            }
            if (bVertical) {// Vertical
                bOtherLeft = va.isNewLeftSide();

                if (bOtherLeft) {
                    if (tickMarkType == 3 || tickMarkType == 0) {
                        offsetX = va.otherAxis.toPixel(va.otherAxis.getOrigin());
                    } else offsetX = plotRect.a;
                    if (retain) {
                        if (plotRect.a > offsetX + va.getWidth()) {
                            offsetX += va.getWidth();
                        } else {
                            offsetX = plotRect.a;
                        }
                    } else {
                        if (tickMarkType == 3 || tickMarkType == 0) {
                            offsetX = offsetX - plotRect.a + chartAreaRect.a;
                        } else {
                            offsetX = offsetX - chartAreaRect.a;
                        }
                        offsetX = Math.abs(offsetX);
                    }
                } else offsetX = ml + chartAreaRect.a - plotRect.a - plotRect.c;

                offsetY = va.getWidth() + va.offset + placement;
                // Only the shortfall is taken. For example, label width 40 plus offset 5 plus
                // title 20 is 65; with 50 px available, the plot loses 15.
                offsetY = (offsetY > offsetX) ? (offsetY - offsetX) : 0;
                // Multi-label axes are capped at ml minus 7. Single-label axes are not capped,
                // because maxOffset equals offsetY.
                maxOffset = va.isMultiLabels() ? ml - 7 : offsetY;
                offsetY = (offsetY > maxOffset) ? maxOffset : offsetY;
                if (offsetY > 0) {
                    if (bOtherLeft) plotRect.a += offsetY;
                    plotRect.c -= offsetY;
                }

                if (!va.isMultiLabels()) {
                    if (degree > 0) {
                        offsetY = va.valueLabels.get(0).getHeight();
                        if (degree == 90) {
                            // With 90-degree labels and alignment 0 or 2, no vertical room is
                            // reserved, and the rest of this axis is skipped.
                            if (textAlign == 0 || textAlign == 2) continue;
                            offsetY /= 2;
                        }

                        offsetX = mt - plotRect.b - plotRect.d;
                        offsetY = offsetY > offsetX ? offsetY - offsetX : 0;
                        // While the table area is shown, the bottom of the plot is not cut for
                        // these labels.
                        if (offsetY > 0 && !bShowTableArea) {
                            plotRect.d -= offsetY;
                            // The other axis moves up by the same amount so it stays in step with
                            // the reduced plot height.
                            va.otherAxis.setLocation(va.otherAxis.getLeft(), va.otherAxis.getTop() - offsetY);
                        }
                        if (degree == 90 && textAlign == 1) {
                            offsetX = va.valueLabels.get(datalabelSize - 1).getHeight() / 2;
                            offsetX = offsetX > plotRect.b ? (offsetX - plotRect.b) : 0;
                            if (offsetX > 0) {
                                plotRect.d -= offsetX;
                                plotRect.b += offsetX;
                            }
                        }
                    } else if (degree < 0) {
                        offsetX = va.valueLabels.get(datalabelSize - 1).getHeight();
                        if (degree == -90 && (textAlign == 0 || textAlign == 2))
                            continue;
                        else if (degree == -90) offsetX /= 2;

                        offsetX = offsetX > plotRect.b ? offsetX - plotRect.b : 0;
                        if (offsetX > 0) {
                            plotRect.d -= offsetX;
                            plotRect.b += offsetX;
                        }
                        if (degree == -90 && textAlign == 1) {
                            offsetX = va.valueLabels.get(datalabelSize - 1).getHeight() / 2;
                            offsetY = mt - plotRect.b - plotRect.d;
                            offsetX = (offsetX > offsetY) ? (offsetX - offsetY) : 0;
                            if (offsetX > 0) {
                                plotRect.d -= offsetX;
                                va.otherAxis.setLocation(va.otherAxis.getLeft(), va.otherAxis.getTop() - offsetX);
                            }
                        }
                    } else {// degree == 0
                        if (textAlign == 0 || textAlign == 2) continue;
                        offsetX = va.valueLabels.get(datalabelSize - 1).getHeight() / 2;
                        offsetX = offsetX > plotRect.b ? (offsetX - plotRect.b) : 0;
                        if (offsetX > 0) {
                            plotRect.d -= offsetX;
                            plotRect.b += offsetX;
                        }

                        if (va.otherAxis.isAnnoDrawn()) {
                            offsetX = va.valueLabels.get(0).getHeight() / 2;
                            offsetY = mt - plotRect.b - plotRect.d;
                            offsetX = (offsetX > offsetY) ? (offsetX - offsetY) : 0;
                            if (offsetX > 0) {
                                plotRect.d -= offsetX;
                                va.otherAxis.setLocation(va.otherAxis.getLeft(), va.otherAxis.getTop() - offsetX);
                            }
                        }
                    }
                }
            } else {// Horizontal
                bOtherLeft = va.isNewBottomSide();
                if (bOtherLeft) {
                    offsetX = tickMarkType == 3
                            || tickMarkType == 0 ? mt - top : mt - plotRect.b - plotRect.d;
                    // The larger of the two measures is used, so room is never smaller than the
                    // space below the plot.
                    offsetX = offsetX > (mt - plotRect.b - plotRect.d) ? offsetX : (mt - plotRect.b - plotRect.d);
                } else {
                    offsetX = plotRect.b;
                }

                offsetY = va.getHeight() + va.offset + placement;
                offsetY = (offsetY > offsetX) ? (offsetY - offsetX) : 0;
                // For single-label horizontal axes the cut is capped at half of mt, so labels can
                // never take more than half the height.
                maxOffset = va.isMultiLabels() ? mt - 7 : mt / 2;
                offsetX = offsetY > maxOffset ? maxOffset : offsetY;
                if (offsetX > 0) {
                    // On the other side only the height shrinks. Otherwise the plot is pushed down
                    // by the same amount it loses.
                    if (bOtherLeft) {
                        plotRect.d -= offsetX;
                    } else {
                        plotRect.d -= offsetX;
                        plotRect.b += offsetX;
                    }
                }

                if (!va.isMultiLabels()) {
                    int k;
                    if ((degree > 0 && bOtherLeft) ||
                            (degree < 0 && !bOtherLeft)) {
                        // A reversed axis draws its labels from the other end, so the label at the
                        // opposite end is measured.
                        k = va.isReversed() ? datalabelSize - 1 : 0;
                        DataLabel dl = va.valueLabels.get(k);
                        offsetX = dl.getWidth();
                        if ((textAlign == 0 || textAlign == 2) && AttrHelper.testBit(flag, 9)) {
                            // The divisor is at least the label count. maxPt is forced to at least
                            // 1, so a narrow plot still gives a value to subtract. For example, c
                            // = 300 over 12 points gives 25, so the overhang becomes width minus
                            // 12.
                            size2 = Math.max(chart.getMaxPointNum(), va.valueLabels.size());
                            maxPt = plotRect.c / size2;
                            maxPt = maxPt > 0 ? maxPt : 1;
                            offsetX = dl.getWidth() - maxPt / 2;
                        }
                        offsetY = offsetX > plotRect.a ? (offsetX - plotRect.a) : 0;
                        if (offsetY > 0) {
                            plotRect.a += offsetY;
                            plotRect.c -= offsetY;
                        }
                    } else if ((degree < 0 && bOtherLeft) ||
                            (degree > 0 && !bOtherLeft)) {
                        k = va.isReversed() ? 0 : datalabelSize - 1;
                        DataLabel dl = va.valueLabels.get(k);
                        offsetX = dl.getWidth();
                        if ((textAlign == 0 || textAlign == 2) && AttrHelper.testBit(flag, 9)) {
                            size2 = chart.getMaxPointNum();
                            maxPt = plotRect.c / size2;
                            maxPt = maxPt > 0 ? maxPt : 1;
                            offsetX = dl.getWidth() - maxPt / 2;
                        }

                        // This is the space to the right of plotRect inside the chart area.
                        int maxx = ml + chartAreaRect.a - plotRect.a - plotRect.c;
                        offsetX = offsetX > maxx ? (offsetX - maxx) : 0;
                        if (offsetX > 0) {
                            plotRect.c -= offsetX;
                        }
                    } else {
                        k = va.isReversed() ? datalabelSize - 1 : 0;
                        offsetX = va.valueLabels.get(k).getWidth() / 2;
                        // With alignment 0 and bit 9 of flag set, the end label is not allowed
                        // half-width overhang.
                        if (textAlign == 0 && AttrHelper.testBit(flag, 9)) {
                            offsetX = 0;
                        }

                        offsetX = offsetX > plotRect.a ? (offsetX - plotRect.a) : 0;
                        if (offsetX > 0) {
                            plotRect.a += offsetX;
                            plotRect.c -= offsetX;
                        }

                        k = va.isReversed() ? 0 : datalabelSize - 1;
                        offsetX = va.valueLabels.get(k).getWidth() / 2;
                        if (textAlign == 0 && AttrHelper.testBit(flag, 9)) {
                            offsetX = 0;
                        }
                        int maxx = ml + chartAreaRect.a - plotRect.a - plotRect.c;
                        offsetX = offsetX > maxx ? (offsetX - maxx) : 0;
                        if (offsetX > 0) {
                            plotRect.c -= offsetX;
                        }
                    }
                }
            }
        }
    }



    /**
     * 为竖排文字的纵向坐标轴重新计算标签范围
     */
    private void adjustAxesForStackText() {
        VAxis va;
        int size;
        if (xaxes != null && (size = xaxes.size()) != 0) {
            for (int i = 0; i < size; i++) {
                va = xaxes.get(i);
                if (!va.isVertical()) continue;
                if (va.isStackText()) va.calcAnnotationExtents();
            }
        }

        if (yaxes != null && (size = yaxes.size()) != 0) {
            for (int i = 0; i < size; i++) {
                va = yaxes.get(i);
                if (!va.isVertical()) continue;
                if (va.isStackText()) va.calcAnnotationExtents();
            }
        }
    }



    /**
     * 调整外部图形区域，以适应坐标轴之外的扩展部分
     *
     * @param xaxes 当前坐标轴为X的坐标轴列表
     * @param yaxes 当前坐标轴为y的坐标轴列表
     */
    private void adjustForExtents(List xaxes, List yaxes) {
        int max_major = 0, max_minor = 0, size, diffWidth;
        VAxis va;
        if (xaxes != null && (size = xaxes.size()) != 0) {
            for (int i = 0; i < size; i++) {
                va = (VAxis) xaxes.get(i);
                if (!va.isVisible() || va.isRadar() || va.isCircle()) continue;

                // The maxima run across the axes seen so far. Each axis is tested against the
                // largest extent yet found, not only its own.
                if (va.extents_major > max_major) max_major = va.extents_major;
                if (va.extents_minor > max_minor) max_minor = va.extents_minor;

                diffWidth = max_minor - plotRect.a;
                if (va.isLeftSide() && diffWidth > 0 && plotArea.topVisible) {
                    plotRect.c -= diffWidth;
                    plotRect.a += diffWidth;
                    // The x axes move and narrow with the plot. Only the y axes whose adjusted
                    // placement equals 1 are shifted, by the same amount.
                    adjust(xaxes, diffWidth, 0, -diffWidth, 0);
                    adjust(yaxes, diffWidth, 0, 0, 0, 1);
                }

                diffWidth = max_major - (chartAreaRect.c - plotRect.a - plotRect.c);
                if (va.isRightSide() && diffWidth > 0 && plotArea.bottomVisible) {
                    plotRect.c -= diffWidth;
                    adjust(xaxes, 0, 0, -diffWidth, 0);
                    // Only the y axes whose adjusted placement equals 2 follow the reduced right
                    // edge.
                    adjust(yaxes, -diffWidth, 0, 0, 0, 2);
                }
            }
        }

        if (yaxes != null && (size = yaxes.size()) != 0) {
            // The maxima restart from zero, so the x-axis extents do not affect the y pass.
            max_major = max_minor = 0;
            for (int i = 0; i < size; i++) {
                va = (VAxis) yaxes.get(i);
                if (!va.isVisible() || va.isRadar() || va.isCircle()) continue;

                if (va.extents_major > max_major) max_major = va.extents_major;
                if (va.extents_minor > max_minor) max_minor = va.extents_minor;

                diffWidth = max_major - (chartAreaRect.d - plotRect.b - plotRect.d);
                if (va.isBottomSide() && diffWidth > 0 && plotArea.rightVisible) {
                    plotRect.d -= diffWidth;
                    adjust(yaxes, 0, -diffWidth, 0, -diffWidth);
                    adjust(xaxes, 0, -diffWidth, 0, 0, 1);
                }

                diffWidth = max_minor - (chartAreaRect.b - plotRect.b);
                if (va.isTopSide() && diffWidth > 0 && plotArea.leftVisible) {
                    plotRect.b += diffWidth;
                    plotRect.d -= diffWidth;
                    adjust(yaxes, 0, diffWidth, 0, -diffWidth);
                    adjust(xaxes, 0, diffWidth, 0, 0, 2);
                }
            }
        }
    }



    /**
     * 调整坐标轴以适应其正扩展部分
     *
     * @param xaxes 当前坐标轴为X的坐标轴列表
     * @param yaxes 当前坐标轴为y的坐标轴列表
     */
    private void adjustForOrthoExtents(List xaxes, List yaxes) {
        // This snapshot of plotRect is taken before the per-axis calls. Any difference found
        // afterwards is handed to the axes as deltas.
        ae debug = new ae(plotRect.a, plotRect.b, plotRect.c, plotRect.d);
        int size = xaxes.size();
        for (int i = 0; i < size; i++) {
            ((VAxis) xaxes.get(i)).adjustForOrthoExtent();
        }
        size = yaxes.size();
        for (int i = 0; i < size; i++) {
            ((VAxis) yaxes.get(i)).adjustForOrthoExtent();
        }

        // nothing to do if plotRect isn't changed
        if (plotRect.equals(debug)) return;
        // Y axes receive only the vertical deltas and x axes only the horizontal ones. Origins are
        // laid out after both have moved.
        adjust(yaxes, 0, plotRect.b - debug.b, 0, plotRect.d - debug.d);
        adjust(xaxes, plotRect.a - debug.a, 0, plotRect.c - debug.c, 0);
        layoutOrigins(xaxes);
        layoutOrigins(yaxes);
    }

}
