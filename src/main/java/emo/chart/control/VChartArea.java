/*
 * Lays out and paints the plot region of a chart: it sizes the plot rectangle inside the chart
 * area, places primary, secondary and depth axes around it, derives axis value limits from the
 * series data, and draws fills, grids, per-group renderers, axes, trend lines and an optional data
 * table. recalc is the layout entry point; it takes either a 3D path (init3dChart, calcLimits,
 * layout3DPlotArea, layoutChartArea3D) or a 2D path (initAxesByType, calcLimits, layoutCircle,
 * layoutChartArea), then asks every renderer in chartDrawList to lay itself out. plotRect,
 * chartAreaRect and tableArea_rect are shared mutable rectangles that successive steps shrink in
 * place, so the order of the steps decides the result. draw and pick read what recalc left behind,
 * and pick may start a worker thread (run) that repeats a hit test after a short delay.
 */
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
import emo.chart.attr.ChartDataUtil;
import emo.chart.attr.ChartEditUtil;
import emo.chart.edit.ArrayUtil;
import emo.chart.control.VAxis;
import emo.chart.surface.Point3D;
import emo.chart.pie.LineSeriesRenderer;
import emo.chart.pie.PieSeries;
import emo.chart.pie.DoughnutSeries;
import emo.chart.pie.ChartSeriesRenderer;
import emo.chart.pie.ExplodedPieSeries;
import emo.chart.pie.PieChartLayout;
import emo.chart.pie.ChartUtils;
import emo.chart.pie.PieRenderer;
import emo.chart.pie.BubbleSeries;
import emo.chart.pie.PieChart;
import emo.chart.pie.PieChart2;
import emo.chart.pie.Range2;
import emo.chart.pie.DataLabelRenderer;
import emo.chart.pie.PieRenderer2;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.format.NumberFormatParser;
import emo.style.TextStyle;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.model.AttributeUtils;
import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.q;
import com.android.a.a.d_2;
import com.android.a.a.aa;
import com.android.a.a.ah;
import app.ui.widget.FormatAttributes;
import emo.commonkit.font.FontGraphics;
import emo.chart.pie.PieLabelUtil;
import emo.chart.surface.Axis3D;
import emo.commonkit.ConstantPool;
import emo.commonkit.font.CompatFont;
import emo.commonkit.font.FontCache;
import android.graphics.Canvas;
import com.android.a.a.af;
import emo.simpletext.layout.BlockView;
import emo.chart.pie.PieChartRenderer;
import java.util.Vector;
import emo.editor.control.EditableObject;

/**
 * 1. 调整坐标轴的位置和尺寸
 * 2. 调整图形区的位置和尺寸
 */
public class VChartArea extends ChartInteriorRegion implements Runnable {

    /**
     * Renderers for the series groups. On the 2D path entry i is built for series row i by
     * encapsulationChartDraw; on the 3D path it holds a single ChartPlotRenderer at position 0. It
     * is created lazily in several places and set to null by clearAllDraws (2D only), by dispose
     * and by the 2D branch of recalc when it held a lone 3D renderer.
     */
    private ArrayList<DataLabelBase> chartDrawList;
    /**
     * Plot rectangle relative to this area. recalc resets it to the model drawing area, and each
     * layout step then cuts from it in place, so every adjuster sees the values left by the step
     * before it. draw uses it for the frame and for clipping renderers.
     */
    private ae plotRect;
    /**
     * Scratch rectangle reused by recalc to hold the plot rectangle shifted by this area's
     * position before it is copied into oldPlotRect.
     */
    private ae temp1;
    /**
     * Scratch rectangle handed to ChartCommage.setBounds by recalc when a conversion or a chart
     * drag is pending.
     */
    private ae temp2;

    /**
     * Cached primary x axis, reassigned from getXAxes(0) whenever init3dChart or initAxesByType
     * rebuilds the axis lists; calcLimits and clearLimits work on it directly.
     */
    private VAxis xaxis;
    /**
     * Cached primary y axis, kept in step with getYAxes(0) in the same way as xaxis.
     */
    protected VAxis yaxis;
    /**
     * Position 0 holds the primary axis and position 1, when present, the secondary one;
     * calcLimits appends a secondary axis with axis number 2 on demand, and initAxesByType or
     * init3dChart remove it again.
     */
    private ArrayList<VAxis> xaxes;
    private ArrayList<VAxis> yaxes;
    /**
     * Depth axes; the list starts empty and is filled only through addZAxis. The 2D branch of
     * recalc clears it when it discards a 3D renderer.
     */
    private ArrayList<VAxis> zaxes;
    /**
     * Trend lines shown on the 2D path; rebuilt or reused by recalc, always freed on the 3D path.
     */
    private ArrayList<VTrendLine> trendLineList;

    /**
     * Full drawing rectangle of this area. resetPlotArea sets it from the model drawing area, and
     * adjustTableArea cuts the data table out of it, so later steps measure the free space against
     * the reduced value.
     */
    private ae chartAreaRect;
    /**
     * Plot rectangle in chart coordinates recorded at the end of each recalc; after a chart drag
     * the next recalc passes it with the new rectangle to ChartCommage.setBounds.
     */
    private ae oldPlotRect;
    /**
     * This area's position recorded by recalc next to oldPlotRect, read back through the getters.
     */
    private int oldAreaX;
    private int oldAreaY;
    /**
     * Data table rectangle. adjustTableArea fills it from the space cut from chartAreaRect;
     * drawTableArea then overwrites a, b and c with the extent it actually painted, so pick and
     * getViewTableAreaRectangle match the drawn table.
     */
    private ae tableArea_rect;
    /**
     * Legend key width measured by adjustTableArea when keys are on; drawTableArea indents the
     * series names by it plus 8. It keeps its last value when keys are turned off.
     */
    private int tableKeyWidth;
    /**
     * Margins around the plot. The side names map crosswise onto plotRect: top goes with
     * plotRect.a, left with plotRect.b, bottom with the space after a + c inside chartAreaRect.c,
     * right with the space after b + d inside chartAreaRect.d. Visible sides are zeroed by
     * resetPlotArea and recomputed at the end of layoutChartArea; hidden sides keep a fixed margin
     * that adjustPlotRectForAxes copies into plotRect.
     */
    private CellBounds plotArea;
    ChartPlotRenderer cdraw;
    /**
     * 3D view settings, created on demand by init3dChart or getView3dAttr and set to null by the
     * 2D branch of recalc.
     */
    ChartMetrics attr;
    /**
     * Layout model shared with the 3D ChartPlotRenderer; built once and re-pointed at attr by
     * later 3D layouts.
     */
    SeriesLayout view3dModel;

    /**
     * True when the first series group is drawn as a pie; draw then skips the plot fill and
     * adjustPlotRectForAxes leaves every axis where it is.
     */
    private boolean pieFirst;
    /**
     * 3D depth offsets reported by getDeltaX and getDeltaY; checkDeltaValues clamps them to the
     * plot size and tells recalc whether a second layout pass is needed.
     */
    private int deltaX;
    private int deltaY;

    /**
     * Marker for a missing data point; a value equal to it is skipped when limits and stacked
     * totals are computed.
     */
    private double holeValue = Double.MAX_VALUE;
    /**
     * Selects the 3D or 2D branch of draw, the 3D or 2D style keys of the share-index getters, and
     * the overlapping axis placement in adjustPlotRectForAxes; set by recalc.
     */
    private boolean draw3D;

    /**
     * Time of the last renderer pick. A second pick within 300 ms while item 13 is selected
     * returns the cached di without hit testing again.
     */
    private long time = System.currentTimeMillis();
    /**
     * Last hit result from pick or run. pick selects item 14 when its low 16 bits are non-zero and
     * item 13 otherwise, and returns it unchanged on a quick repeat.
     */
    private int di;
    /**
     * Hit-test mode passed to the renderers; with value 2 run skips its 300 ms wait and pick never
     * starts the delayed worker.
     */
    private int pickType = 0;

    /**
     * Point of the latest pick, read later by run on the worker thread.
     */
    private ac pickPoint;
    /**
     * Eight slots for data-table drag handles, refilled by every drawTableArea call;
     * drawTableHandler skips null slots.
     */
    private ac[] handPoint;
    /**
     * Worker started by pick for a delayed hit test; interrupted and cleared when a different pick
     * arrives.
     */
    private Thread t;

    /**
     * Starts with one primary x axis (axis number 0) and one primary y axis (axis number 1), so
     * getXAxes(0) and getYAxes(0) return an axis before the first recalc; the depth list starts
     * empty and the rectangles start as fresh objects.
     */
    public VChartArea(VChart chart) {
        super(chart);
        plotRect = new ae();
        chartAreaRect = new ae();
        tableArea_rect = new ae();
        plotArea = new CellBounds();
        xaxes = new ArrayList<>();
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
        // Orientation 0 moves every eligible axis in the list.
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
        // A null list is a no-op, which lets callers pass either orientation list without
        // checking.
        if (list == null) return;
        // All-zero deltas skip the loop because every setBounds call would keep the bounds as they
        // are.
        if (dx == 0 && dy == 0 && dw == 0 && dh == 0) return;
        VAxis va;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            va = (VAxis) list.get(i);
            // Radar and circular axes are placed by layoutCircle, and hidden axes take no room, so
            // none of them is shifted here.
            if (va.isVisible() && !va.isRadar() && !va.isCircle()) {
                // With orient 1 or 2 only axes whose adjusted placement equals that value move;
                // adjustForExtents uses this to shift just the crossing axes standing on one side
                // while the others stay put.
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
        // Each primary axis is checked against its own projected view angles: index 1 for y, index
        // 0 for x and index 4 for the depth axis. Hidden axes leave plotRect untouched.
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
        // The first view-angle entry chooses which plotRect fields give way. For 54 the free space
        // is chartAreaRect.d - plotRect.b - plotRect.d; if it covers extents_ortho + offset
        // nothing changes, otherwise plotRect.d loses both. Example: chartAreaRect.d 400, b 20, d
        // 360 leaves 20; an axis needing 30 + 5 cuts d to 325.
        if (vAngle[0] == 54) {
            int diffWidth = chartAreaRect.d - plotRect.b - plotRect.d;
            if (diffWidth >= va.extents_ortho + va.offset) return;
            plotRect.d -= va.extents_ortho;
            plotRect.d = plotRect.d - va.offset;
        } else if (vAngle[0] == 52) {
            // For 52 plotRect.b grows by extents_ortho less tickLength and plotRect.d shrinks by
            // the same amount, so b + d stays fixed. Example: b 10, extents 40, tick 6 moves b to
            // 44 and cuts d by 34. No change when b already holds the extent.
            if (plotRect.b >= va.extents_ortho) return;
            plotRect.b += (va.extents_ortho - va.tickLength);
            plotRect.d = plotRect.d - (va.extents_ortho - va.tickLength);
        } else if (vAngle[0] == 51) {
            // For 51 the same move is made on the a and c pair: a grows and c shrinks by
            // extents_ortho less tickLength.
            if (plotRect.a >= va.extents_ortho) return;
            plotRect.a += (va.extents_ortho - va.tickLength);
            plotRect.c = plotRect.c - (va.extents_ortho - va.tickLength);
        } else {
            // Any other value mirrors the 54 case on the a and c pair, measuring the space after a
            // + c inside chartAreaRect.c.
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

        // A scale title reserves room only when it is shown, not user-positioned (isTitleDefined
        // false) and the chart is not a 100 percent type; otherwise its size counts as 0.
        VTitle ct = chart.getYScaleTitle(), ct2 = chart.getSubYScaleTitle();
        VTitle cst = chart.getXScaleTitle(), cst2 = chart.getSubXScaleTitle();
        int yHeight = ct != null ? ct.getHeight() : 0;
        int yWidth = ct != null ? ct.getWidth() : 0;
        // A shadowed y scale title gets 5 extra units of width before the visibility test.
        yWidth = ct != null && ct.hasShadow() ? yWidth + 5 : yWidth;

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
        // Each annotated axis may pull plotRect in so its labels and the scale title next to it
        // stay inside chartAreaRect; the cuts build on each other across the list.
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
            // Axes without drawn annotations and radar or circular axes are skipped.
            if (!va.isAnnoDrawn() || va.isRadar() || va.isCircle()) continue;

            bVertical = va.isVertical();
            mt = chartAreaRect.d;
            ml = chartAreaRect.c;
            int left = va.getLeft();
            int top = va.getTop();
            degree = va.getDegree();
            int datalabelSize = va.valueLabels.size();

            // With no value labels there is nothing to measure; the code below reads the first and
            // the last label, so an empty list must not reach it.
            if (datalabelSize == 0) continue;
            int tickMarkType = va.getTickMark(), textAlign = va.getAnnotationMethod();
            // Flag word of this axis; bit 9 switches the end-label overhang between the full label
            // width and the width less half a category slot.
            int flag = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex,
                    131072,
                    va.axisNo, 29, -140);
            int placement = 0;
            // A non-vertical secondary axis (axisNo 3) uses its title height in place of the
            // width, and the primary axisNo 1 does the same below, because a horizontal axis needs
            // height rather than width.
            if (!bVertical && va.axisNo == 3) {//次纵坐标轴
                subYWidth = subYHeight;
            }
            if (!bVertical && va.axisNo == 1) {//主纵坐标轴
                yWidth = yHeight;
            }
            // placement is the size of the scale title belonging to this axis number, added to the
            // axis's own size when the needed room is computed.
            if (va.axisNo == 0) {//主横坐标轴
                placement = xHeight;
            } else if (va.axisNo == 2) {//次横坐标轴
                placement = sxHeight;
            } else if (va.axisNo == 1) {//主纵坐标轴
                placement = yWidth;
            } else if (va.axisNo == 3) {//次纵坐标轴
                placement = subYWidth;
            }
            // Vertical axis: first reserve horizontal room for the axis and title, then vertical
            // room for rotated end labels.
            if (bVertical) {// Vertical
                bOtherLeft = va.isNewLeftSide();

                // On the new left side, the room already available to the left is the other axis
                // origin in pixels for tick types 3 and 0, otherwise plotRect.a.
                if (bOtherLeft) {
                    if (tickMarkType == 3 || tickMarkType == 0) {
                        offsetX = va.otherAxis.toPixel(va.otherAxis.getOrigin());
                    } else offsetX = plotRect.a;
                    // With retain the axis width is added to that room only while plotRect.a still
                    // exceeds it; otherwise plotRect.a itself is the room.
                    if (retain) {
                        if (plotRect.a > offsetX + va.getWidth()) {
                            offsetX += va.getWidth();
                        } else {
                            offsetX = plotRect.a;
                        }
                    } else {
                        // Without retain the room is measured from chartAreaRect.a and taken as an
                        // absolute value, so a negative difference cannot turn the cut into a
                        // growth.
                        if (tickMarkType == 3 || tickMarkType == 0) {
                            offsetX = offsetX - plotRect.a + chartAreaRect.a;
                        } else {
                            offsetX = offsetX - chartAreaRect.a;
                        }
                        offsetX = Math.abs(offsetX);
                    }
                } else offsetX = ml + chartAreaRect.a - plotRect.a - plotRect.c;

                // On the other side the room is what remains after a + c inside chartAreaRect.c.
                // The needed space is axis width + offset + title size and only the part beyond
                // the room is cut. Example: width 40, offset 4, title 16 need 60; with 50 free the
                // plot loses 10.
                offsetY = va.getWidth() + va.offset + placement;
                offsetY = (offsetY > offsetX) ? (offsetY - offsetX) : 0;
                // Multi-level label axes may cut up to the area width less 7; for the others the
                // cap equals the needed amount, so it never limits them.
                maxOffset = va.isMultiLabels() ? ml - 7 : offsetY;
                offsetY = (offsetY > maxOffset) ? maxOffset : offsetY;
                if (offsetY > 0) {
                    // A left-side cut moves plotRect.a right and narrows c by the same amount; a
                    // right-side cut only narrows c.
                    if (bOtherLeft) plotRect.a += offsetY;
                    plotRect.c -= offsetY;
                }

                // With single-level labels a rotated end label may stick out above or below the
                // plot; the steps below move plotRect.b and plotRect.d so it fits inside
                // chartAreaRect.d.
                if (!va.isMultiLabels()) {
                    // Positive rotation: the first label's height, halved at 90 degrees, must fit
                    // below the plot. Example: label 24 at 90 degrees needs 12; with 5 free below,
                    // d shrinks by 7 and the crossing axis moves up 7 to stay on the plot edge.
                    if (degree > 0) {
                        offsetY = va.valueLabels.get(0).getHeight();
                        if (degree == 90) {
                            // At exactly 90 degrees with annotation method 0 or 2 no vertical
                            // overhang is reserved and the axis is done.
                            if (textAlign == 0 || textAlign == 2) continue;
                            offsetY /= 2;
                        }

                        offsetX = mt - plotRect.b - plotRect.d;
                        offsetY = offsetY > offsetX ? offsetY - offsetX : 0;
                        // No vertical cut is made while a data table is shown.
                        if (offsetY > 0 && !bShowTableArea) {
                            plotRect.d -= offsetY;
                            va.otherAxis.setLocation(va.otherAxis.getLeft(), va.otherAxis.getTop() - offsetY);
                        }
                        // At 90 degrees with method 1 half of the last label's height must also
                        // fit above the plot, so b moves down and d shrinks by any shortfall.
                        if (degree == 90 && textAlign == 1) {
                            offsetX = va.valueLabels.get(datalabelSize - 1).getHeight() / 2;
                            offsetX = offsetX > plotRect.b ? (offsetX - plotRect.b) : 0;
                            if (offsetX > 0) {
                                plotRect.d -= offsetX;
                                plotRect.b += offsetX;
                            }
                        }
                    } else if (degree < 0) {
                        // Negative rotation mirrors the positive case: the last label must fit
                        // above the plot first, halved at -90 degrees.
                        offsetX = va.valueLabels.get(datalabelSize - 1).getHeight();
                        if (degree == -90 && (textAlign == 0 || textAlign == 2))
                            continue;
                        else if (degree == -90) offsetX /= 2;

                        offsetX = offsetX > plotRect.b ? offsetX - plotRect.b : 0;
                        if (offsetX > 0) {
                            plotRect.d -= offsetX;
                            plotRect.b += offsetX;
                        }
                        // At -90 degrees with method 1 half the last label must also fit below,
                        // with the crossing axis raised by the cut.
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
                        // Unrotated labels with method 0 or 2 need no vertical room; with other
                        // methods half of the end labels' heights must fit above and below.
                        if (textAlign == 0 || textAlign == 2) continue;
                        offsetX = va.valueLabels.get(datalabelSize - 1).getHeight() / 2;
                        offsetX = offsetX > plotRect.b ? (offsetX - plotRect.b) : 0;
                        if (offsetX > 0) {
                            plotRect.d -= offsetX;
                            plotRect.b += offsetX;
                        }

                        // The lower half label only matters when the crossing axis draws labels
                        // too; in that case d shrinks and that axis moves up by the shortfall.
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
                // Horizontal axis on the new bottom side: the room is the space below the plot, or
                // the distance from the axis top to the area bottom for tick types 3 and 0,
                // whichever is larger. On the top side the room is plotRect.b.
                bOtherLeft = va.isNewBottomSide();
                if (bOtherLeft) {
                    offsetX = tickMarkType == 3
                            || tickMarkType == 0 ? mt - top : mt - plotRect.b - plotRect.d;
                    offsetX = offsetX > (mt - plotRect.b - plotRect.d) ? offsetX : (mt - plotRect.b - plotRect.d);
                } else {
                    offsetX = plotRect.b;
                }

                // Needed height is axis height + offset + title, less the room. Multi-level axes
                // may take up to the area height less 7, others up to half of it. Example: area
                // height 300 caps a single-level axis at 150.
                offsetY = va.getHeight() + va.offset + placement;
                offsetY = (offsetY > offsetX) ? (offsetY - offsetX) : 0;
                maxOffset = va.isMultiLabels() ? mt - 7 : mt / 2;
                offsetX = offsetY > maxOffset ? maxOffset : offsetY;
                if (offsetX > 0) {
                    // A bottom cut only shrinks plotRect.d; a top cut also moves plotRect.b down
                    // by the same amount.
                    if (bOtherLeft) {
                        plotRect.d -= offsetX;
                    } else {
                        plotRect.d -= offsetX;
                        plotRect.b += offsetX;
                    }
                }

                // With single-level labels the end labels may stick out sideways. Which end
                // overhangs is chosen from the rotation sign, the side and reversal, and
                // plotRect.a or plotRect.c gives up the excess.
                if (!va.isMultiLabels()) {
                    int k;
                    // Rotation leaning toward the leading edge: the first label (last when
                    // reversed) hangs left by its full width, so plotRect.a grows and c shrinks by
                    // whatever plotRect.a cannot already cover.
                    if ((degree > 0 && bOtherLeft) ||
                            (degree < 0 && !bOtherLeft)) {
                        k = va.isReversed() ? datalabelSize - 1 : 0;
                        DataLabel dl = va.valueLabels.get(k);
                        offsetX = dl.getWidth();
                        // With method 0 or 2 and flag bit 9 the label starts at the middle of its
                        // category slot, so half a slot is subtracted. Example: plotRect.c 600
                        // over 12 slots gives 50; a 70-wide label then needs 45. The slot is at
                        // least 1.
                        if ((textAlign == 0 || textAlign == 2) && AttrHelper.testBit(flag, 9)) {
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
                        // Rotation leaning toward the trailing edge: the last label (first when
                        // reversed) hangs right, and here the slot divisor is the point count
                        // alone.
                        k = va.isReversed() ? 0 : datalabelSize - 1;
                        DataLabel dl = va.valueLabels.get(k);
                        offsetX = dl.getWidth();
                        if ((textAlign == 0 || textAlign == 2) && AttrHelper.testBit(flag, 9)) {
                            size2 = chart.getMaxPointNum();
                            maxPt = plotRect.c / size2;
                            maxPt = maxPt > 0 ? maxPt : 1;
                            offsetX = dl.getWidth() - maxPt / 2;
                        }

                        // Room to the right is the space after a + c inside the area; only the
                        // excess is taken from plotRect.c, leaving plotRect.a where it is.
                        int maxx = ml + chartAreaRect.a - plotRect.a - plotRect.c;
                        offsetX = offsetX > maxx ? (offsetX - maxx) : 0;
                        if (offsetX > 0) {
                            plotRect.c -= offsetX;
                        }
                    } else {
                        // Unrotated labels are centred on their ticks, so half of the leading
                        // label must fit left of the plot and half of the trailing label right of
                        // it.
                        k = va.isReversed() ? datalabelSize - 1 : 0;
                        offsetX = va.valueLabels.get(k).getWidth() / 2;
                        // With method 0 and flag bit 9 the labels sit between ticks and no
                        // overhang is reserved on this end.
                        if (textAlign == 0 && AttrHelper.testBit(flag, 9)) {
                            offsetX = 0;
                        }

                        offsetX = offsetX > plotRect.a ? (offsetX - plotRect.a) : 0;
                        if (offsetX > 0) {
                            plotRect.a += offsetX;
                            plotRect.c -= offsetX;
                        }

                        // Same half-width check for the trailing label against the room after a +
                        // c.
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
        // Only vertical axes with stacked text re-measure their label extents; both lists are
        // scanned because an x axis can be vertical as well.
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
        // max_major and max_minor are running maxima, so each axis is compared with the largest
        // overhang seen so far in its list, not with its own alone.
        int max_major = 0, max_minor = 0, size, diffWidth;
        VAxis va;
        if (xaxes != null && (size = xaxes.size()) != 0) {
            for (int i = 0; i < size; i++) {
                va = (VAxis) xaxes.get(i);
                if (!va.isVisible() || va.isRadar() || va.isCircle()) continue;

                if (va.extents_major > max_major) max_major = va.extents_major;
                if (va.extents_minor > max_minor) max_minor = va.extents_minor;

                // A minor extent overhanging left of plotRect.a moves plotRect.a right and shrinks
                // c when the top margin is visible; horizontal axes shift and narrow with it, and
                // among vertical axes only those with placement 1 follow sideways.
                diffWidth = max_minor - plotRect.a;
                if (va.isLeftSide() && diffWidth > 0 && plotArea.topVisible) {
                    plotRect.c -= diffWidth;
                    plotRect.a += diffWidth;
                    adjust(xaxes, diffWidth, 0, -diffWidth, 0);
                    adjust(yaxes, diffWidth, 0, 0, 0, 1);
                }

                // A major extent reaching past the space after a + c narrows the plot when the
                // bottom margin is visible; vertical axes with placement 2 move left by the same
                // amount.
                diffWidth = max_major - (chartAreaRect.c - plotRect.a - plotRect.c);
                if (va.isRightSide() && diffWidth > 0 && plotArea.bottomVisible) {
                    plotRect.c -= diffWidth;
                    adjust(xaxes, 0, 0, -diffWidth, 0);
                    adjust(yaxes, -diffWidth, 0, 0, 0, 2);
                }
            }
        }

        if (yaxes != null && (size = yaxes.size()) != 0) {
            // Maxima restart for the vertical list.
            max_major = max_minor = 0;
            for (int i = 0; i < size; i++) {
                va = (VAxis) yaxes.get(i);
                if (!va.isVisible() || va.isRadar() || va.isCircle()) continue;

                if (va.extents_major > max_major) max_major = va.extents_major;
                if (va.extents_minor > max_minor) max_minor = va.extents_minor;

                // A major extent below the plot shrinks d when the right margin is visible;
                // horizontal axes with placement 1 move up.
                diffWidth = max_major - (chartAreaRect.d - plotRect.b - plotRect.d);
                if (va.isBottomSide() && diffWidth > 0 && plotArea.rightVisible) {
                    plotRect.d -= diffWidth;
                    adjust(yaxes, 0, -diffWidth, 0, -diffWidth);
                    adjust(xaxes, 0, -diffWidth, 0, 0, 1);
                }

                // A minor extent above the plot, measured against chartAreaRect.b - plotRect.b,
                // moves b down and shrinks d when the left margin is visible; horizontal axes with
                // placement 2 move down.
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
        // The copy taken before the per-axis calls lets the method tell whether those calls
        // changed plotRect.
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
        // Vertical axes follow only the change of b and d, horizontal axes only the change of a
        // and c; origins are then recomputed against the new bounds.
        adjust(yaxes, 0, plotRect.b - debug.b, 0, plotRect.d - debug.d);
        adjust(xaxes, plotRect.a - debug.a, 0, plotRect.c - debug.c, 0);
        layoutOrigins(xaxes);
        layoutOrigins(yaxes);
    }

	/**
	 * 根据各轴所占大小调整绘图区，并放置各轴的位置
	 * @param list 轴的集合
	 */
	private void adjustPlotRectForAxes(List list)
	{
		if(list == null) return;
		int n = list.size();

		// The first pass sums the room the axes need on each side; the second pass places the axes
		// inside that room using moving cursors.
		int addUP=0, addDown=0, addLeft=0, addRight=0;
		VAxis axis;

		for(int x = 0;x < n;x++)
		{
			axis = (VAxis)list.get(x);
			// Hidden axes, invalid radar axes, circular axes and axes with tick mark type 0 take
			// no room.
			if (!axis.isVisible() || axis.invalidateRadar())
				continue;
			if(axis.isCircle()) continue;//饼图.圆环图xy值轴里不正确的不计算
			if(axis.getTickMark() == 0)
				continue;

			if(axis.isVertical())
			{
				// An axis smaller than its orthogonal extent is enlarged to it first, so the
				// totals below use the larger value.
				if(axis.extents_ortho > axis.getWidth())
					axis.setSize(axis.extents_ortho, axis.getHeight());
				// Vertical axes on the left, or any vertical axis from the x list, count toward
				// the left. In 3D the widest one wins since they overlap; in 2D the widths add up
				// side by side. Example: widths 30 and 20 need 50 in 2D, 30 in 3D.
				if(axis.isLeftSide() || isXAxis(axis))
				{
					if(draw3D)
						addLeft = Math.max(addLeft, axis.getWidth());
					else
						addLeft += axis.getWidth();
				}
				else if(axis.isRightSide())
				{
					if(draw3D)
						addRight = Math.max(addRight, axis.getWidth());
					else
						addRight += axis.getWidth();
				}
			}
			else
			{
				if(axis.extents_ortho > axis.getHeight())
					axis.setSize(axis.getWidth(), axis.extents_ortho);
				if(axis.isTopSide())
				{
					if(draw3D)
						addUP = Math.max(addUP, axis.getHeight());
					else
						addUP += axis.getHeight();
				}
				else if(axis.isBottomSide() || (isXAxis(axis) && !isTableEnable()))
				{
					// The bottom also collects a horizontal x axis with no side set, unless a data
					// table is enabled.
					if(draw3D)
						addDown = Math.max(addDown, axis.getHeight());
					else
						addDown += axis.getHeight();
				}
			}
		}

		// Sides whose margin is hidden take the fixed margin from plotArea: the top margin feeds
		// plotRect.a and the left margin plotRect.b.
		if(!getPlotArea().isTopVisible())
			plotRect.a = getPlotArea().getTop();

		if(!getPlotArea().isLeftVisible())
			plotRect.b = getPlotArea().getLeft();

		// yLeft, yRight, xUp and xDown are cursors for the next axis on each side. The far cursors
		// start at the plot's far edge when that margin is visible, otherwise at the area size
		// less the fixed margin.
		int yLeft = plotRect.a;
		int yRight = getPlotArea().isBottomVisible() ? plotRect.a + plotRect.c :chartAreaRect.c -getPlotArea().getBottom();
		int xUp = plotRect.b;
		int xDown = getPlotArea().isRightVisible() ? plotRect.b +plotRect.d : chartAreaRect.d -getPlotArea().getRight();
		int m = list.size();
		for(int x = 0;x < m;x++)
		{
			axis = (VAxis)list.get(x);
			// When the first group is a pie no axis is moved.
			if (!axis.isVisible() || pieFirst)
				continue;

			if(axis.isVertical())
			{
				if(axis.isLeftSide())
				{
					// With a visible top margin, 2D axes stack outward from plotRect.a and advance
					// the cursor; 3D axes right-align inside addLeft and share one slot. With a
					// hidden margin they are placed before the cursor instead.
					if(getPlotArea().isTopVisible())
					{
						if(draw3D)
							axis.setLocation(yLeft + addLeft - axis.getWidth(), axis.getTop());
						else
						{
							axis.setLocation(yLeft, axis.getTop());
							yLeft += axis.getWidth();
						}
					}
					else
					{
						if(draw3D)
							axis.setLocation(yLeft - axis.getWidth(), axis.getTop());
						else
						{
							axis.setLocation(yLeft - addLeft, axis.getTop());
							yLeft += axis.getWidth();
						}
					}
				}
				else if(axis.isRightSide())
				{
					// Right axes start addRight before the cursor when the bottom margin is
					// visible, or at the cursor otherwise.
					if(getPlotArea().isBottomVisible())
					{
						axis.setLocation(yRight - addRight, axis.getTop());
					}
					else
					{
						axis.setLocation(yRight, axis.getTop());
					}
					// In 3D the right cursor does not advance, so every right axis lands on the
					// same spot.
					if(!draw3D)
						yRight += axis.getWidth();
				}
			}
			else
			{
				if(axis.isTopSide())
				{
					if(getPlotArea().isLeftVisible())
					{
						if(draw3D)
							axis.setLocation(axis.getLeft(), xUp + addUP - axis.getHeight());
						else
						{
							axis.setLocation(axis.getLeft(), xUp);
							xUp += axis.getHeight();
						}
					}
					else
					{
						if(draw3D)
							axis.setLocation(axis.getLeft(), xUp - axis.getHeight());
						else
						{
							axis.setLocation(axis.getLeft(), xUp - addUP);
							xUp += axis.getHeight();
						}
					}
				}
				else if(axis.isBottomSide())
				{
					if(getPlotArea().isRightVisible())
					{
						axis.setLocation(axis.getLeft(), xDown - addDown);
					}
					else
					{
						axis.setLocation(axis.getLeft(), xDown);
					}
					if(!draw3D)
						xDown += axis.getHeight();
				}
			}
		}
	}

	/**
	 * set the Y axis title auto Adjust;
	 */
	private void adjustScaleTitleExtents(){

		// Applies only to a visible primary y axis with a shown y scale title on a chart that is
		// not a 100 percent type.
		VTitle title = chart.getYScaleTitle();
		if(title != null && title.isShowScaleTitle() && !chart.is100PercentType() && getYAxes(0).isVisible()){
			VAxis yaxis = getYAxes(0);
			// The origin is the last point of surface 1 from buildSurfaces; preSpace is its screen
			// distance to the last value label's y position.
			Point3D[][] faces = ChartGeometry.buildSurfaces(chart);
			Point3D[] surface = faces[1];
			Point3D origin = surface[surface.length-1];
			int[] angles=ChartGeometry.getViewAngles(chart,1);
			// For view-angle values other than 54 and 52, a title taller than preSpace pushes
			// plotRect.b down and shrinks d by the excess. Example: title 20, preSpace 12 move b
			// by 8 and cut d by 8.
			if(angles[0]!=54&&angles[0]!=52){
				int preSpace = (int)(origin.getScreenY() - yaxis.valueLabels.get(yaxis.valueLabels.size()-1).getY());
				if(title.getHeight() > preSpace){
					int t = title.getHeight() - preSpace;
					plotRect.d -= t;
					plotRect.b += t;
				}
			}else{
				// For 54 and 52 the free space is the 3D plot height less the plot's far edge and
				// the axis orthogonal extent; only d shrinks.
				int preSpace = get3DPlotRect().d-(plotRect.b+plotRect.d + yaxis.extents_ortho);
				if(title.getHeight() > preSpace){
					int t = title.getHeight() - preSpace;
					plotRect.d -= t;
				}
			}
		}
	}

	/**
	 * 计算数据表区域，并从图表区中扣除
	 * @return 数据表是否可用
	 */
	private boolean adjustTableArea()
	{
		// bottom starts at 85 percent of chartAreaRect.d and columns at 38.2 percent of
		// chartAreaRect.c; they cap the two table sizes computed below.
		int left = chartAreaRect.a;
		int top = chartAreaRect.b;
		int right =chartAreaRect.c;
		int bottom = (int)(chartAreaRect.d * .85);
		int columns = (int)(chartAreaRect.c * .382);

		boolean tableEnable = true;

		int attrIndex = chart.getDataTableShareTextAttIndex(true);
		boolean unUseLS = ChartUtils.isLineStyleUnused(chart);
		CompositeFont compositeFont = ChartUtils.getFont(attrIndex, chart.isheet);
		CharStyle style = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(attrIndex,chart.isheet.getOwner().getAttrLib(),ChartCommage.fontAttr));
		FontFamilyGroup font = (FontFamilyGroup)compositeFont.getFont();

		int	tableFontHeight = ChartUtils.getTableFontHeight(chart, attrIndex, font, style);

		//图例
		int keyWidth = 0;
		int keyHeight = 0;
		// Bit 0 of the table flag word turns legend keys on; their size then joins the header size
		// and the width is kept in tableKeyWidth for drawTableArea.
		int flag = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 393216, -192);
		boolean hasLegendkey = (flag&1) == 1;
		if(hasLegendkey){
			keyHeight = ChartUtils.getLegendKeyHeight(chart,attrIndex);
			keyWidth = ChartUtils.getLegendKeyWidth(chart,keyHeight);
			tableKeyWidth = keyWidth;
		}
		// Padding of 17 with text or 12 without is added only when something was measured, and the
		// total is capped at columns. Example: key 10 + font 14 + 17 gives 41; with
		// chartAreaRect.c 100 the cap is 38.
		int tableHeight = keyWidth + tableFontHeight ;
		if(tableHeight>0){
			if(tableFontHeight>0){
				tableHeight+=17;
			}else{
				tableHeight+=12;
			}

		}else{
			tableHeight = 0;
		}
		tableHeight = tableHeight > columns?columns:tableHeight;

		// fontLength is the header space left for text: less keyHeight and 16 with keys, less 12
		// without, and 0 when there is no text.
		int fontLength = tableFontHeight >0 ? (keyHeight > 0 ? tableHeight-keyHeight-16:tableHeight-12):0;
		int tableFontWidth= ChartUtils.getTableTextWidth(chart,fontLength, attrIndex, font, style);
		// Line spacing is added to the measured text width unless ChartUtils reports the line
		// style unused.
		if(!unUseLS){
			int tableFontSpace = ChartUtils.getTableTextSpace(chart,attrIndex, font, style);
			tableFontWidth+=tableFontSpace;
		}
		// The text block is capped at 85 percent of the area height, then gets 3 units of padding.
		bottom = bottom>tableFontWidth?tableFontWidth:bottom;

		// chartAreaRect loses 3 + tableHeight from both a and c, and the padded block from d. The
		// table rectangle keeps the original a and c and starts at the original b plus the reduced
		// d.
		chartAreaRect.a += 3;
		bottom = bottom + 3;
		chartAreaRect.a += tableHeight;
		chartAreaRect.c -= 3;
		chartAreaRect.c -= tableHeight;
		chartAreaRect.d -= bottom;
		top = top + chartAreaRect.d;

		VAxis axis = getYAxes(0);
		// The table counts as unusable when the primary y axis is not vertical, or when the line
		// style is unused and some header size was reserved.
		tableEnable = !axis.isVertical()||(unUseLS&&tableHeight!=0)?false:tableEnable;
		tableArea_rect.a = left;
		tableArea_rect.b = top;
		tableArea_rect.c = right;
		tableArea_rect.d = bottom;
		return tableEnable;
	}

	/**
	 * 分析是否用分类轴，若用，是数字还是分类文本
	 * @param axis
	 * @param isyaxis true:是Y轴的左轴或右轴；false:是X轴的上轴或下轴
	 * @param yaxiscat Y轴的左轴或右轴的类别,如果是X轴参数值不限制
	 * @return 分类值，或按点数生成的数值
	 *
	 */
	private double[] analyzeCategoryAxis(VAxis axis,boolean isyaxis,int yaxiscat)
	{
		// In the axis word, bit 16 marks discrete XY and bit 2 marks a category axis when not
		// discrete.
		int xy = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, axis.axisNo, -189);
		boolean isdiscretexy = ((xy >> 16)&1) == 1;
		boolean iscategory;
		// Multi-level label axes and special chart types never use category values.
		if(!axis.isMultiLabels() && !ChartEditUtil.isSpecialChartType(chart.isheet, chart.chartIndex)){
			if(!isdiscretexy){ //不是离散xy
				iscategory = ((xy >> 2)&1) == 1;
				if(iscategory){ //判断是否符合分类值类型
					// A category axis whose values hold no number at all gets them rebuilt through
					// initCategoryValues; it stays a category axis either way.
					double[] keys = chart.getCategoryValues();
					boolean support=false;
					if(keys!=null){
						int len = keys.length;
						for(int i=0;i<len;i++){
							if(!Double.isNaN(keys[i])){
								support = true;
								break;
							}
						}
					}
					if(keys==null||!support)
						this.chart.initCategoryValues();
				}
			}else if(!axis.isRadar()&&!axis.isXValueType()&&!axis.isCircle()){ //判断是否符合分类文本类型
				// In discrete XY the axis is a category axis only when the cell frame type is 4,
				// or 11 with a format string whose type is 4, and at least one category value is a
				// number after clearCategoryValues.
				TextStyle ts = ChartDataUtil.getCell(chart.isheet, chart.chartIndex, false, true);
				iscategory = (ts!=null && ((ts.getFrameType()==4) || (ts.getFrameType()==11 &&
						ts.getFrameText()!=null && NumberFormatParser.getFormatType(ts.getFrameText())==4)));
				if(iscategory){
					this.chart.clearCategoryValues();
					double[] keys = chart.getCategoryValues();
					if(keys!=null){
						boolean support = false;
						int len = keys.length;
						for(int i=0;i<len;i++){
							if(!Double.isNaN(keys[i])){
								support = true;
								break;
							}
						}
						iscategory=iscategory&&support;
					}else{
						iscategory=false;
					}
				}
			}else{
				//若轴类别为雷达或者XY值无效或者饼图.圆环图xy值轴里不正确的
				iscategory=false;
			}
		}else{
			iscategory=false;
		}
		// Discrete XY axes record the outcome as view category type 2 when category, 0 otherwise.
		if(isdiscretexy){
			if(iscategory)//离散xy数字分类类型
				axis.setViewCategoryType(2);
			else //离散xy数字非分类类型
				axis.setViewCategoryType(0);
		}
		// Non-category axes get generated positions from ChartDataUtil.createValues. For a y-side
		// caller the count is the series length capped at the chart's maximum point count.
		// Example: 15 values with 12 points produce 12.
		if(!iscategory){
			if(isyaxis){
				double[] yValues = chart.getYValues(yaxiscat);
				if(yValues != null)
					return ChartDataUtil.createValues(yValues.length > chart.getMaxPointNum() ? chart.getMaxPointNum() : yValues.length);
			}
			return ChartDataUtil.createValues(chart.getMaxPointNum());
		}
		return chart.getCategoryValues();

	}

	/**
	 * 按绘图区的宽高比例扩展气泡图x轴和y轴的数值范围
	 */
	private void calBubble()
	{
		// Both ranges grow by a quarter of their span on each end, with the range along the longer
		// plot side scaled by the shorter-to-longer ratio.
		Range2 xrg = new Range2(xaxis.getLimits().min,xaxis.getLimits().max);
		Range2 yrg = new Range2(yaxis.getLimits().min,yaxis.getLimits().max);

		// The plot size comes from the area size less the plotArea margins, using the crosswise
		// mapping: top and bottom come off the c side, left and right off the d side.
		int majorWidth = chartAreaRect.c - plotArea.getTop() - plotArea.getBottom();
		int majorHeight = chartAreaRect.d - plotArea.getLeft() - plotArea.getRight();
		boolean isVertical = xaxis.isVertical();

		double xdel,ydel;

		// Example: x range 0..100, y range 0..8, plot 400 wide and 200 tall, x axis not vertical:
		// xdel = 25 * 200 / 400 = 12.5 and ydel = 2, giving -12.5..112.5 and -2..10.
		if(majorWidth > majorHeight){
			if(isVertical){
				xdel = (xrg.max - xrg.min)/4;
				ydel = (yrg.max - yrg.min)/4*majorHeight/majorWidth;
			}
			else{
				xdel = (xrg.max - xrg.min)/4*majorHeight/majorWidth;
				ydel = (yrg.max - yrg.min)/4;
			}
		}
		else{
			if(isVertical){
				xdel = (xrg.max - xrg.min)/4*majorWidth/majorHeight;
				ydel = (yrg.max - yrg.min)/4;
			}
			else{
				xdel = (xrg.max - xrg.min)/4;
				ydel = (yrg.max - yrg.min)/4*majorWidth/majorHeight;
			}
		}

		// A zero-span range, such as all values equal, is widened by 0.5 each way instead.
		// Example: 5..5 becomes 4.5..5.5.
		if(xdel != 0){
			xrg.min -= xdel;
			xrg.max += xdel;
		}
		else{
			xrg.max += 0.5d;
			xrg.min -= 0.5d;
		}

		if(ydel != 0){
			yrg.min -= ydel;
			yrg.max += ydel;
		}
		else{
			yrg.max += 0.5d;
			yrg.min -= 0.5d;
		}
		xaxis.setLimits(xrg);
		yaxis.setLimits(yrg);
	}

	/**
	 * 求出绘制3D图表的偏移量和一些标志值
	 */
	private void calc3D()
	{
		int type = chart.getChartType();
		int styleIndex = chart.getChartSubType();
		boolean isDraw3D1 = chart.is3DChartType();

		if(isDraw3D1 && !ArrayUtil.isOutOfRange(type) && !ChartEditUtil.isValidChartType(type, styleIndex))
		{
			double angle1 = 18 * Math.PI/180;
			double angle2 = 25 * Math.PI/180;
			double sinA1 = Math.sin(angle1);
			double sinA2 = Math.sin(angle2);
			double cosA2 = Math.cos(angle2);
			double depth = 10/ 100d;

			int width = Math.max(1, getWidth());
			double delta = width / (Math.abs(sinA1)*cosA2*depth + 1)*depth;
			deltaX = (int)(sinA1 * delta * cosA2);
			deltaY = (int)(- delta * sinA2);

			checkDeltaValues();

			draw3D = deltaX != 0 || deltaY != 0;

		}
		else{
			draw3D= false;
			deltaX = 0;
			deltaY = 0;
		}
	}

	/**计算各轴的显示扩展
	 * @param list 轴的集合
	 */
	private void calcAnnotationExtents(List list)
	{
		if(list == null) return;
		int num = list.size();
		VAxis axis = null;

		for(int x = 0;x < num;x++){
			axis = (VAxis)list.get(x);
			axis.calcAnnotationExtents();
		}
	}

	/**
	 * 计算轴的参数
	 * @param list 轴的集合
	 * @param updateAutoOn  true：存储format，false；不存储format
	 */
	private void calcAxisParams(List list,boolean updateAutoOn){
		// updateAutoOn is passed straight to every axis; recalc passes true on the first pass and
		// false on the passes forced by trend lines, linked renderers or a data table.
		if(list == null) return;
		int numAxes = list.size();
		VAxis axis = null;

		for(int x = 0;x < numAxes;x++){
			axis = (VAxis)list.get(x);
			axis.calcAxisParams(updateAutoOn);
		}
	}

	/**
	 * 求出各点堆积合计的最小、最大值，并入minmax
	 * @param minmax Range2
	 * @param indexY
	 */
	private void calcYMinMaxOfTotals(Range2 minmax, int indexY)
	{
		// For each point index the visible series of the group are summed: positive values build
		// the top, negative ones the bottom. The result is merged into minmax.
		int[] indexYs = ChartEditUtil.getVisibleIndexesAt(chart.isheet, chart.chartIndex, indexY);
		if(indexYs==null||indexYs.length==0)
			return;

		// Chart type 5 with sub type above 2 counts negatives by their absolute value, so
		// everything stacks upward.
		boolean isAbsolute = ((chart.getChartType() == 5)&&(chart.getChartSubType() >2))?true:false;

		double deltaMin,deltaMax;
		Range2 rg =new Range2();

		int nvalues = chart.getMaxPointNum();
		int nseries = indexYs.length;

		for(int ii=0;ii<nvalues;ii++)
		{
			deltaMin = Double.MAX_VALUE;
			deltaMax = -Double.MAX_VALUE;
			double m = 0;
			double n = 0;
			double p;

			for(int jj=0;jj<nseries;jj++)
			{
				double[] values = chart.getYValues(indexYs[jj]);
				// Points past the end of a shorter series, or equal to holeValue, are skipped; NaN
				// and infinite values count as 0.
				if(ii<values.length && values[ii] != holeValue)
				{
					p = values[ii];
					if(Double.isNaN(p)||Double.isInfinite(p)) p=0;
					if(isAbsolute) p =  Math.abs(p);
					if(p >= 0)
					{
						n+=p;
						if(!(deltaMax > n))
							deltaMax = n;
						if(!(deltaMin < n))
							deltaMin = n;
					}
					else
						m+=p;
				}
			}
			// Example: values 3, -2 and 5 at one point give a running positive sum of 3 then 8 and
			// a negative sum of -2, so that point spans -2..8.
			if(m<0)
				deltaMin = m;
			// The top of a point is never below 0, even when every value there is negative.
			if(!(deltaMax>=0))
				deltaMax = 0;

			// rg keeps the widest span over all points, starting from a fresh Range2.
			if(rg.max>deltaMax)
				deltaMax = rg.max;
			rg.max = deltaMax;
			if(rg.min<deltaMin)
				deltaMin = rg.min;
			rg.min = deltaMin;
		}
		minmax.union(rg);
	}

	/**
	 * 计算Z轴最小最大值
	 * @param zaxis
	 */
	private void calcZAxisMinMax(VAxis zaxis)
	{
		// The depth axis spans 0 to the series count of group 0 less 1, one unit per series, with
		// step 0. Example: 4 series give 0..3. Nothing changes when group 0 has no visible series.
		int[] indexZ = ChartEditUtil.getVisibleIndexesAt(chart.isheet, chart.chartIndex, 0);
		if(indexZ==null||indexZ.length==0)
			return;
		int nseries = indexZ.length;
		Range2 zrg = new Range2();
		zrg.min = 0;
		zrg.max = nseries - 1;
		zaxis.setLimits(zrg);
		zaxis.step = 0;
	}

	/**
	 * 将3D偏移量限制在绘图区大小以内
	 * @return 偏移量是否被调整
	 */
	private boolean checkDeltaValues()
	{
		// Clamps each 3D offset to the plot width or height, keeping its sign, and returns true
		// when either was clamped so recalc lays the 2D chart out a second time. Example: deltaX
		// -500 with plotRect.c 300 becomes -300. A plot with no area is left alone.
		boolean needReLayout = false;

		int width = plotRect.c;
		int height = plotRect.d;

		if(width > 0 && height>0)
		{
			width = plotRect.c;
			int dx = Math.abs(deltaX);
			if(dx > width){
				deltaX = (deltaX < 0) ? - width : width;
				needReLayout = true;
			}
			height = plotRect.d;
			int dy = Math.abs(deltaY);
			if(dy > height){
				deltaY = (deltaY < 0) ? - height : height;
				needReLayout = true;
			}
		}

		return needReLayout;
	}

	/**
	 * 按图表类型和子类型建立图表绘制对象
	 * @param type 图表类型
	 * @param style 图表子类型
	 * @param order 系列序号
	 * @return 绘制对象，不支持的类型返回null
	 */
	private DataLabelBase creatChartDraw(int type, int style, int order)
	{
		// A renderer is built only when the type is in range and ChartEditUtil.isValidChartType
		// returns false for the pair; otherwise null is returned.
		DataLabelBase draw = null;

		if (!ArrayUtil.isOutOfRange(type) && !ChartEditUtil.isValidChartType(type, style))
		{
			switch (type)
			{
			// Types 0, 1, 2 and 5 pick one renderer class for sub types 0 and 3 and another for
			// every other sub type.
			case 0:
			case 1:
				if (style == 0 || style == 3)
				{
					draw = new DataLabelRenderer();
				}
				else
				{
					draw = new ChartSeriesRenderer();
				}
				break;
			case 2:
				if (style == 0 || style == 3)
				{
					draw = new LineSeriesRenderer();
				}
				else
				{
					draw = new ExplodedPieSeries();
				}
				break;
			// Type 3 has three variants: sub type 2, sub type 5 and all others.
			case 3:
				if (style == 2)
				{
					draw = new PieChartRenderer();
				}
				else if (style == 5)
				{
					draw = new PieChart();
				}
				else
				{
					draw = new PieChart2();
				}
				break;
			case 4:
				draw = new LineSeriesRenderer();
				break;
			case 5:
				if (style == 0 || style == 3)
				{
					draw = new PieRenderer();
				}
				else
				{
					draw = new DoughnutSeries();
				}
				break;
			// Type 6 splits on sub type 0; types 4, 7 and 8 have a single renderer each, and any
			// other type gives null.
			case 6:
				if (style == 0)
					draw = new PieRenderer2();
				else
					draw = new PieChartLayout();
				break;
			case 7:
				draw = new PieSeries();
				break;
			case 8:
				draw = new BubbleSeries();
				break;
			default:
				break;
			}

			if (draw != null)
			{
				// The renderer records chart, type, sub type and its group index, which
				// encapsulationChartDraw later compares to decide whether to rebuild it.
				draw.setChart(chart, type, style);
				draw.setSeriesIndex(order);
			}
		}
		return draw;
	}

	/**
	 * 画背景。
	 * @param g
	 */
	private void drawArea(com.android.a.a.p g, boolean isSelected, int color, float zoom, float xscale)
	{
		// calculate the drawing area for 3D chart.
		int left = plotRect.a;
		// In 3D the frame covers the model drawing area from the origin instead of the plot
		// rectangle.
		int top = plotRect.b;
		int width = plotRect.c;
		int height = plotRect.d;

		if (isDraw3D())
		{
			ae model = getModelDrawingArea();
			width = model.c;
			height = model.d;
			left = 0;
			top = 0;
		}

		// Horizontal values are scaled by zoom and vertical values by xscale before the frame is
		// drawn; the 3D style key is -12 and the 2D one -4.
		left *= zoom;
		top *= xscale;
		width *= zoom;
		height *= xscale;
		ChartUtils.drawFrame(chart.isheet, isDraw3D() ? -12 : -4, getShareLineStyleIndex(), g, left, top, width, height, -1, isSelected, color, zoom);
	}

	/**
	 * 画所有轴
	 * @param g
	 */
	private void drawAxes(com.android.a.a.p g, List list, boolean isSelected, int color, float zoom, float xscale)
	{
		if(list == null) return;
		VAxis axis = null;
		int n = list.size();

		for(int xi = 0;xi< n;xi++)
		{
			axis = (VAxis)list.get(xi);
			if (!axis.isVisible())
				continue;

			axis.draw(g, isSelected, color, zoom, xscale);
		}
	}

	/**
	 * 只绘制目标坐标轴
	 * @param g
	 * @param type  type = 0：下轴;type = 1：左轴;type = 2：上轴;type = 3:右轴
	 * @param isSelected
	 * @param color
	 * @param zoom
	 * @param xscale
	 */
	private void drawAxis(com.android.a.a.p g, int type, boolean isSelected, int color, float zoom, float xscale)
	{
		// Types 0 and 2 are searched in the x list, 1 and 3 in the y list, and only visible axes
		// whose axisNo equals type are drawn. draw uses this to paint one axis pair at a time.
		VAxis axis = null;
		List yaxis = yaxes;

		if(type ==0|| type ==2){
			yaxis = xaxes;
		}
		if(yaxis == null) return;

		int n = yaxis.size();
		for(int xi = 0;xi< n;xi++)
		{
			axis = (VAxis)yaxis.get(xi);
			if(axis.axisNo==type&&axis.isVisible())
				axis.draw(g, isSelected, color, zoom, xscale);
		}
	}

    /**
     * 绘制所有Axis的刻度标签注释和标题
     */
    private void drawAxisAnnotationsAndTitle(com.android.a.a.p g, List axesList, boolean draw, int workSheet, float zw, float zh) {

        // Labels and titles of every visible axis in the list, in list order.
        if (axesList == null)
            return;

        for (int i = 0, size = axesList.size(); i < size; i++) {

            VAxis axis = (VAxis) axesList.get(i);

            if (!axis.isVisible())
                continue;
            axis.drawAnnotationsAndTitle(g, draw, workSheet, zw, zh);
        }
    }

    /**
     * 绘制bp型图表的axes
     */
    private void drawBpAxes(com.android.a.a.p g, List axesList, boolean draw, int workSheet, float zw, float zh) {
        if (axesList == null)
            return;

        for (int i = 0, size = axesList.size(); i < size; i++) {

            VAxis axis = (VAxis) axesList.get(i);
            if (!axis.isVisible() || axis.isBar())
                continue;
            axis.draw(g, draw, workSheet, zw, zh);
        }
    }

    /**
     * 绘制bp型图表的axes的刻度标签注释和标题
     */
    private void drawBpAxisAnnotationsAndTitle(com.android.a.a.p g, List axesList, boolean draw, int workSheet, float zw, float zh) {
        if (axesList == null)
            return;

        for (int i = 0, size = axesList.size(); i < size; i++) {

            VAxis axis = (VAxis) axesList.get(i);
            if (!axis.isVisible() || axis.isBar())
                continue;
            axis.drawAnnotationsAndTitle(g, draw, workSheet, zw, zh);
        }
    }

    /**
     * 绘制fp型图表的axes
     */
    private void drawFpAxes(com.android.a.a.p g, List axesList, boolean draw, int workSheet, float zw, float zh) {
        if (axesList == null)
            return;

        for (int i = 0, size = axesList.size(); i < size; i++) {

            VAxis axis = (VAxis) axesList.get(i);
            if (!axis.isVisible() || !axis.isBar())
                continue;
            axis.draw(g, draw, workSheet, zw, zh);
        }
    }

    /**
     * 绘制fp型图表的axes的刻度标签注释和标题
     */
    private void drawFpAxisAnnotationsAndTitle(com.android.a.a.p g, List axesList, boolean draw, int workSheet, float zw, float zh) {
        if (axesList == null)
            return;

        for (int i = 0, size = axesList.size(); i < size; i++) {

            VAxis axis = (VAxis) axesList.get(i);
            if (!axis.isVisible() || !axis.isBar())
                continue;
            axis.drawAnnotationsAndTitle(g, draw, workSheet, zw, zh);
        }
    }

    /**
     * 绘制图表的数据表数据区域
     */
    private void drawTableArea(com.android.a.a.p g, boolean draw, int workSheet, float zw, float zh) {

        // Nothing is drawn unless the table is enabled and both fonts and the series index list
        // are available.
        if (!ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex))
            return;

        // Header text and body text read separate shared text attributes.
        int xtextColorj = chart.getDataTableShareTextAttIndex(true);
        int ytextColorj = chart.getDataTableShareTextAttIndex(false, zw);

        CompositeFont xFontA = ChartUtils.getFont(xtextColorj, chart.isheet);
        CompositeFont yFontA = ChartUtils.getFont(ytextColorj, chart.isheet);
        if (xFontA == null || yFontA == null)
            return;

        com.android.a.a.q g2d = (com.android.a.a.q) g;
        FontGraphics fg = FontGraphics.createGraphics(g2d);

        FormatAttributes xFormat = AttributeUtils.buildStyleInto(xtextColorj, chart.isheet.getOwner().getAttrLib(),
                ChartCommage.fontAttr);
        CharStyle xCs = emo.commonkit.ChartUtils.createChartStyle(xFormat);

        FormatAttributes yFormat = AttributeUtils.buildStyleInto(ytextColorj, chart.isheet.getOwner().getAttrLib(),
                ChartCommage.fontAttr);
        CharStyle yCs = emo.commonkit.ChartUtils.createChartStyle(yFormat);

        FontFamilyGroup yfont = (FontFamilyGroup) yFontA.getFont();
        int[] labImport = ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex);
        if (labImport == null)
            return;

        FontFamilyGroup xfont = (FontFamilyGroup) xFontA.getFont();
        /** 设置绘图区字体 */
        fg.setFont(yfont, yCs);
        // Text colour: with workSheet 0 and a back colour in the header format, the body format's
        // back colour; otherwise the default text colour.
        fg.setColor(workSheet == 0 && xFormat != null && xFormat.getBackColor() != null ? yFormat.getBackColor() : com.android.a.a.g.DEFAULT_TEXT);

        com.android.a.a.aa paint2 = g2d.getPaint();

        List yList = new ArrayList(); // 格式化后的值
        List xList = new ArrayList(); // 数字格式信息
        // reversed follows the primary x axis, falls back to the secondary x axis when the primary
        // is null, and is false when neither exists.
        VAxis axis = this.xaxis;
        boolean reversed;
        if (axis == null) {
            if (getXAxes(1) == null) {
                reversed = false;
            } else {
                axis = getXAxes(1);
                reversed = axis.reversed;
            }
        } else {
            reversed = axis.reversed;
        }

        com.android.a.a.ah oldStroke = g2d.getStroke();
        // dataPointsIndex maps each table row to its series index, in the order rows are added to
        // yList and xList.
        int[] dataPointsIndex = new int[labImport.length];
        int seriesCount = AttrHelper.countLevels(chart.isheet, chart.chartIndex);
        int ct = chart.getChartType();
        int cst = chart.getChartSubType();
        int k = 0;
        boolean isfirst = false;

        // Rows are gathered group by group. The first group's type decides isfirst, and once set
        // it lists every later group's series in reverse as well.
        for (int i = 0; i < seriesCount; i++) {
            int[] points = ChartEditUtil.getVisibleIndexesAt(chart.isheet, chart.chartIndex, i);
            if (points == null || points.length == 0)
                continue;
            // A per-series word of -1 means the chart-wide type; otherwise the type sits in the
            // high 16 bits and the sub type in the low 16. Example: 0x00010003 is type 1, sub type
            // 3.
            int dir = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 655360, points[0], 16243);
            int tye = dir == -1 ? ct : dir >> 16;
            int typ = dir == -1 ? cst : dir & 0xFFFF;
            // Types 0, 2 and 5 with sub types 1, 2, 4 or 5 always reverse; type 1 with sub type 0
            // or 3, and types 10 to 12 with sub type 3, reverse unless bit 7 of the x axis flag
            // word is set.
            if (i == 0) {
                /** 倒序排列 */
                if ((tye == 0 || tye == 2 || tye == 5) && (typ == 1 || typ == 2 || typ == 4 || typ == 5)) {
                    isfirst = true;
                } else if (tye == 1 && (typ == 0 || typ == 3) || (tye == 10 || tye == 11 || tye == 12) && typ == 3) {
                    int dir2 = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, 0, 29, -140);
                    isfirst = !AttrHelper.testBit(dir2, 7);
                }
            }
            int length = points.length;
            if (isfirst) {
                for (int j = length - 1; j >= 0; j--) {
                    yList.add(chart.getFormatYValues(points[j]));
                    dataPointsIndex[k] = points[j];
                    xList.add(chart.getYNFInfo(points[j]));
                    k++;
                }

            } else {
                for (int j = 0; j < length; j++) {
                    yList.add(chart.getFormatYValues(points[j]));
                    dataPointsIndex[k] = points[j];
                    xList.add(chart.getYNFInfo(points[j]));
                    k++;
                }
            }

        }
        // A thickness of -1 becomes 1; for thicker lines cthickness is half the thickness and
        // widens the clip by that much.
        int grayscale = AttrHelper.getAttr(chart.isheet, chart.chartIndex, 393216, 27);
        int thickness = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 393216, 27, -153);
        if (thickness==-1)
        	thickness=1;
        int cthickness=1;
        if(thickness>1)
        	cthickness=thickness / 2;
        // The object kept as oldClip is handed back to d_2.restore at the very end of the method.
        Object oldClip=com.android.a.a.d_2.save(g);
        com.android.a.a.ae arear = this.tableArea_rect;
        com.android.a.a.ae plotRect = this.getModelBounds();
        com.android.a.a.ae rect;
        // In 3D the column band is rebuilt: from the x tick points when the compact layout is on
        // and the data-label offset angle lies in 0-44, 135-223 or 315-360, otherwise from the
        // plot rectangle out to the model area width.
        if (this.isDraw3D()) { // 当是3d时用pr区域
            // 重新计算表格区域

            int cxk = this.getView3dAttr().getDataLabelOffset();

            if (this.getView3dAttr().isCompactLayout() && (cxk >= 0 && cxk < 45 || cxk >= 135 && cxk < 224 || cxk >= 315 && cxk <= 360)) {
                Axis3D ax1 = (Axis3D) this.getXAxes(0);
                Axis3D ax2;
                if (ax1.isVertical()) {
                    ax1 = (Axis3D) this.getYAxes(0);
                }
                ax2 = ax1;
                Point3D[] points = ax2.getTickPoints();
                Point3D p1 = points[0];
                Point3D p2 = points[points.length - 1];

                int width = (int) Math.abs(p2.getScreenX() - p1.getScreenX());
                // maxX holds the smaller of the two tick screen x values, so the band starts at
                // the leftmost tick and spans the distance between the end ticks.
                double maxX = p1.getScreenX() < p2.getScreenX() ? p1.getScreenX() : p2.getScreenX();

                rect = new com.android.a.a.ae((int) maxX, (int) p1.getScreenY(), width, 1);
            } else {
                com.android.a.a.ae pr = this.getPlotRect();
                com.android.a.a.ae mr = this.getModelDrawingArea();
                rect = new com.android.a.a.ae(pr.a, pr.b, mr.c - pr.a, pr.d);

                // Outside the compact case the band is extended by the height of the title
                // belonging to the first primary-group series: the y title for type 1, the x title
                // otherwise.
                int[] bt = ChartEditUtil.getSeriesByAxisGroup(chart.isheet, chart.chartIndex, true, true, false);

                int axis1 = -1;
                if (bt != null && bt.length > 0)
                    axis1 = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 655360, bt[0], 16243) >> 16;
                VTitle axisa;
                if (axis1 == 1) {
                    axisa = chart.getYTitle();
                } else {
                    axisa = chart.getXTitle();
                }
                if (axisa != null)
                    rect.d += axisa.getHeight();
            }
        } else {
            rect = this.getPlotRect();
        }

        /** 将超过绘制范围的数据点裁剪掉不绘制*/
        g.clipRect(0, 0, (int) ((plotRect.c + cthickness) * zw), (int) ((plotRect.d + cthickness) * zh));

        // layoutColumnTexts wraps each category label into lines for its column; text[ic] holds
        // the lines of column ic.
        String[][] text = ChartUtils.layoutColumnTexts(this.chart, xtextColorj, xfont, xCs, rect);

        /** 数据表最大数据点数量 */
        int maxPointCount = chart.getMaxPointNum();

        // The header font height sets the line pitch for every row below.
        int titleHeight = xFontA.getHeight();

        /** 数据表头部X坐标 */
        int x = rect.a;
        int x2 = arear.a;

        int y2 = arear.b;
        int y = arear.b;
        int width = rect.c;

        int hs = ChartUtils.getLegendKeyHeight(this.chart, xtextColorj);

        // Each column is width divided by the point count, and wd leaves 4 units of padding.
        // Example: width 600 with 12 points gives 50-wide columns and 46 for text.
        int tWidth = width / maxPointCount;
        int wd = tWidth - 4;

        int lineFlags = AttrHelper.getAttr(chart.isheet, chart.chartIndex, 393216, -192);
        // Bits 0 to 3 of the table flag word select, in order, the legend keys, the lines between
        // rows, the lines between columns and the outer frame painted below.
        boolean isGriline = (lineFlags & 0x01) == 0x01;
        boolean isHGriline = (lineFlags >> 1 & 0x01) == 0x01;
        boolean isVGriline = (lineFlags >> 2 & 0x01) == 0x01;
        boolean isVFrame = (lineFlags >> 3 & 0x01) == 0x01;

        int column = maxPointCount;
        int[] columnXlocation = new int[column];
        this.handPoint = new com.android.a.a.ac[8];
        for (int i = 0; i < column; i++) {
            // Multiplying before dividing keeps rounding from accumulating across columns.
            // Example: width 100 over 3 points puts columns at x, x + 33 and x + 66.
            columnXlocation[i] = x + i * width / maxPointCount;
        }
        boolean emp = ChartUtils.isEmpty(text);
        int pattern = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);
        int style = AttrHelper.getAttr16629(chart.isheet, chart.chartIndex);
        int color = AttrHelper.getAttr16630(chart.isheet, chart.chartIndex);
        int gridLocation = AttrHelper.getAttr(chart.isheet, 268435487, grayscale, -155);
        int y1;
        // When the chart type is not 1, the primary x axis draws no labels and there is header
        // text, the whole table moves up by the gap arear.b - rect.b - rect.d.
        if (chart.getChartType() != 1 && !this.xaxis.isAnnoDrawn() && !emp) {
            y1 = arear.b - rect.b - rect.d;
            y2 -= y1;
            y -= y1;
        } else {
            y1 = 0;
        }

        int zoomHeight;
        int handIndex;
        if (!emp) {

            /** 是否画顶部边框 */
            if (isVFrame) {
                // gridLocation below 1 draws plain lines with the table pattern and colour, above
                // 1 draws styled lines, and exactly 1 draws nothing.
                if (gridLocation < 1) {
                    ChartUtils.drawLine(g, x, y2, x + width, y2, zw, zh, workSheet, pattern, color, 12);
                } else if (gridLocation > 1) {
                    ChartUtils.drawStyledLine(chart.isheet, grayscale, g, x, y2, x + width, y2, draw, workSheet, zw, zh);
                }
            }
            g2d.setStroke(oldStroke);
            g2d.setPaint(paint2);

            FontGraphics af4 = (FontGraphics) g;
            af4.getCanvas().save();

            /** 画顶部label值 */
            fg.setFont(yfont, yCs);
            fg.setColor(workSheet == 0 && xFormat != null && xFormat.getBackColor() != null ? yFormat.getBackColor() : com.android.a.a.g.DEFAULT_TEXT);

            int temHight = 1;
            // Column headers: reversed charts fill columns from the right. A single-line label is
            // centred in its column; multi-line labels start 4 units in. temHight tracks the most
            // lines in any header.
            for (int ic = 0; ic < column && ic < text.length; ic++) {
                int ii = reversed ? column - 1 - ic : ic;
                if (temHight < text[ic].length)
                    temHight = text[ic].length;
                int len = text[ic].length;
                for (int j3 = 0; j3 < len; j3++) {
                    if (len == 1)
                        ChartUtils.drawString(fg, yFontA, text[ic][j3], (int) (columnXlocation[ii] * zw + (wd * zw - ChartUtils.getStringWidth(text[ic][j3], yFontA, yfont, yCs)) / 2.0F + 4.0F * zw), (int) ((titleHeight * j3 + y2 + 1) * zh));
                    else
                        ChartUtils.drawString(fg, yFontA, text[ic][j3], (int) ((columnXlocation[ii] + 4) * zw), (int) ((titleHeight * j3 + y2 + 1) * zh));
                }
            }
            af4.getCanvas().restore();
            // zoomHeight is the header band height, the largest line count times the font height
            // plus 3. Example: 2 lines of 14 give 31.
            zoomHeight = temHight * titleHeight + 3;

            y += zoomHeight;

            if (isVGriline) {
                if (gridLocation < 1) {
                    for (int i = 1; i < column; i++) {
                        ChartUtils.drawLine(g, columnXlocation[i], y2, columnXlocation[i], y2 + zoomHeight, zw, zh, workSheet, pattern, color, 12);
                    }
                } else if (gridLocation > 1) {
                    for (int i = 1; i < column; i++) {
                        ChartUtils.drawStyledLine(chart.isheet, grayscale, g, columnXlocation[i], y2, columnXlocation[i], y2 + zoomHeight, draw, workSheet, zw, zh);
                    }
                }
            }
            if (isVFrame) {
                if (gridLocation < 1) {
                    ChartUtils.drawLine(g, columnXlocation[0], y2, columnXlocation[0], arear.b - y1 + zoomHeight, zw, zh, workSheet, pattern, color, 12);
                    int right = (int) (x * zw) + (int) (width * zw);
                    ChartUtils.drawLine(g, right, y2, right, y2 + zoomHeight, 1.0F, zh, workSheet, pattern, color, 12);
                } else if (gridLocation > 1) {
                    ChartUtils.drawStyledLine(chart.isheet, grayscale, g, columnXlocation[0], y2, columnXlocation[0], y2 + zoomHeight, draw, workSheet, zw, zh);
                    ChartUtils.drawStyledLine(chart.isheet, grayscale, g, x + width, y2, x + width, y2 + zoomHeight, draw, workSheet, zw, zh);
                }
            }

            // Handle slots 0 to 2 mark the header's top-left, bottom-left and top-right corners;
            // without header text the slots start at 0.
            this.handPoint[0] = new com.android.a.a.ac(columnXlocation[0], y2);
            this.handPoint[1] = new com.android.a.a.ac(columnXlocation[0], y2 + zoomHeight);
            this.handPoint[2] = new com.android.a.a.ac(x + width - 1, y2);
            handIndex = 3;
        } else {
            handIndex = 0;
            zoomHeight = 0;
        }

        /** 数据表X轴值起始位置 */
        int xis;
        // Series names start after the legend key (tableKeyWidth + 8) when keys are shown,
        // otherwise 4 units in.
        if (isGriline)
            xis = this.tableKeyWidth + 8;
        else
            xis = 4;

        text = ChartUtils.layoutSeriesNames(chart, x - xis - 8, xtextColorj, xfont, xCs);

        // lef is the left edge of the name column: left of the first data column by
        // ChartUtils.lastTextWidth and padding, or at x when skipsNameOffset allows it without
        // keys; never below 0.
        int lef;
        if (!isGriline && ChartUtils.skipsNameOffset(this.chart)) {
            lef = x;
        } else {
            lef = x - ChartUtils.lastTextWidth - xis - 8;
        }
        if (lef < 0) {
            lef = 0;
        }

        // The slot after the header corners marks the top-left of the body; with no header the
        // top-right body corner is stored two slots further on.
        this.handPoint[handIndex] = new com.android.a.a.ac(lef, y);
        int nextIndex = handIndex + 1;
        if (emp) {
            this.handPoint[nextIndex + 1] = new com.android.a.a.ac(x + width, y);
        }

        int map = text.length;

        int len2 = yList.size();

        // Rows drawn are limited to the smaller of the name rows and the value rows.
        map = map > len2 ? len2 : map;
        int locationMode = ChartEditUtil.getLastSeriesIndex(chart.isheet, chart.chartIndex);
        int forColor = AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex);

        for (int i2 = 0; i2 < map; i2++) {

            // With keys on, each row starts with a legend symbol for its series, vertically
            // centred on the first text line.
            if (isGriline) {
                int keyX = lef + 4;
                int keyY = (titleHeight - hs) / 2 + y;
                int keyWidth = this.tableKeyWidth;
                ChartCommage.drawLegendItemSymbol(g, this.chart, (int) (keyX * zw), (int) (keyY * zh), (int) (keyWidth * zw), (int) (hs * zh), dataPointsIndex[i2], true, false, draw, workSheet, locationMode, pattern, forColor, style, color
                        , keyX, keyY, keyWidth, hs, zw, zh);
            }

            g2d.setPaint(paint2);
            g2d.setStroke(oldStroke);
            FontGraphics af = (FontGraphics) g;
            af.getCanvas().save();

            fg.setFont(yfont, yCs);
            fg.setColor(workSheet == 0 && xFormat != null && xFormat.getBackColor() != null ? yFormat.getBackColor() : com.android.a.a.g.DEFAULT_TEXT);
            // A series name may span several lines, each drawn one font height lower.
            int nameLines = text[i2].length;
            for (int j2w = 0; j2w < nameLines; j2w++) {
                ChartUtils.drawString(fg, yFontA, text[i2][j2w], (int) ((lef + xis) * zw), (int) ((y + titleHeight * j2w + 1) * zh));
            }

            String[] texts = (String[]) yList.get(i2);

            int[] xNF = (int[]) xList.get(i2);
            int len3 = texts == null ? 0 : texts.length;
            ChartUtils.lastTextWidth = 0;
            for (int j2i = 0; j2i < len3; j2i++) {
                // ji mirrors the column for reversed charts so values line up under the reversed
                // headers.
                int ji = reversed ? len3 - 1 - j2i : j2i;

                // Rows whose names wrap to several lines also wrap each value to the column text
                // width, up to the name's line count.
                if (text[i2].length > 1) {
                    String[] texts2 = ChartUtils.wrapText(texts[j2i], wd, xFontA, xfont, xCs);
                    int lineCount = text[i2].length < texts2.length ? text[i2].length : texts2.length;
                    for (int j2w = 0; j2w < lineCount; j2w++)
                        ChartUtils.drawString(fg, yFontA, texts2[j2w], (int) ((columnXlocation[ji] + 4 + (wd - ChartUtils.lastTextWidth) / 2) * zw), (int) ((y + titleHeight * j2w + 1) * zh));
                } else {
                    // Single-line rows format each value with its number-format code, 0 when none
                    // exists, and centre it using the width reported in ChartUtils.lastTextWidth.
                    int nf = (xNF != null && j2i < xNF.length) ? xNF[j2i] : 0;
                    ChartUtils.drawString(fg, yFontA, ChartUtils.formatValueText(texts[j2i], nf, wd, xFontA, xfont, xCs), (int) ((columnXlocation[ji] + 4 + (wd - ChartUtils.lastTextWidth) / 2) * zw), (int) ((y + 1) * zh));
                }

            }
            af.getCanvas().restore();
            // Each row advances y by its line count times the font height plus 3; separators are
            // skipped after the last row.
            y += text[i2].length * titleHeight + 3;
            if (i2 != map - 1 && isHGriline) {
                if (gridLocation < 1) {
                    ChartUtils.drawLine(g, lef, y, x + width - 1, y, zw, zh, workSheet, pattern, color, 12);
                } else if (gridLocation > 1) {
                    ChartUtils.drawStyledLine(chart.isheet, grayscale, g, lef, y, x + width - 1, y, draw, workSheet, zw, zh);
                }
            }
        }

        /** 画网格线 */
        if (isVGriline) {
            // Column lines run from the header bottom to the last row; in the plain style y is
            // capped one unit above the local plotRect, which here holds getModelBounds.
            if (gridLocation < 1) {

                for (int i3 = 1; i3 < column; i3++) {
                    if (y >= plotRect.d)
                        y = plotRect.d - 1;
                    ChartUtils.drawLine(g, columnXlocation[i3], y2 + zoomHeight, columnXlocation[i3], y, zw, zh, workSheet, pattern, color, 12);

                }
            } else if (gridLocation > 1) {

                for (int i3 = 1; i3 < column; i3++) {
                    ChartUtils.drawStyledLine(chart.isheet, grayscale, g, columnXlocation[i3], y2 + zoomHeight, columnXlocation[i3], y, draw, workSheet, zw, zh);

                }
            }
        }


        // The frame uses the same cap, drawing the first column line and the body rectangle from
        // lef to the band's right edge.
        if (isVFrame) {

            if (y >= plotRect.d) {
                y = plotRect.d - 1;
            }
            if (gridLocation < 1) {

                ChartUtils.drawLine(g, columnXlocation[0], y2 + zoomHeight, columnXlocation[0], y, zw, zh, workSheet, pattern, color, 12);
                int left = (int) (lef * zw);
                ChartUtils.drawRect(true, g, left, (int) ((y2 + zoomHeight) * zh), (int) (x * zw) + (int) (width * zw) - left, (int) ((y + 1 - y2 - zoomHeight) * zh), true, zw, workSheet, pattern, color, 12);
            } else if (gridLocation > 1) {

                ChartUtils.drawStyledLine(chart.isheet, grayscale, g, columnXlocation[0], y2 + zoomHeight, columnXlocation[0], y, draw, workSheet, zw, zh);
                ChartUtils.drawStyledRect(chart.isheet, -8, grayscale, g, (int) (lef * zw), (int) ((y2 + zoomHeight) * zh), (int) ((x + width - lef) * zw), (int) ((y + 1 - y2 - zoomHeight) * zh), -1, draw, workSheet, zw);
            }

        }
        /** 图表数据表的绘制范围  x,y,width */
        this.tableArea_rect.a = lef;
        this.tableArea_rect.b = y2;
        this.tableArea_rect.c = x + width - lef;
        // The bottom handles take slots nextIndex and nextIndex + 2, one unit below the last row.
        this.handPoint[nextIndex] = new com.android.a.a.ac(lef, y + 1);
        nextIndex += 2;
        this.handPoint[nextIndex] = new com.android.a.a.ac(x + width, y + 1);
        com.android.a.a.d_2.restore(g, oldClip);
    	fg.dispose();

    }

	private void encapsulationChartDraw(int type, int subType, int seris) {
		// Appends a new renderer when the list holds no more than seris entries, and replaces an
		// existing one only when type or sub type differ, so unchanged groups keep their renderer
		// and its state. A null from creatChartDraw leaves the list as it is.
		if (chartDrawList == null)
			chartDrawList = new ArrayList<DataLabelBase>();

		int size = chartDrawList.size();
		if (size == 0 || seris >= size) {
			DataLabelBase chartDraw = creatChartDraw(type, subType, seris);
			if (chartDraw != null)
				chartDrawList.add(chartDraw);
		} else {
			DataLabelBase chartDraw = chartDrawList.get(seris);
			int oldT = chartDraw.getChartType2();
			int oldS = chartDraw.getChartSubType2();
			if (type != oldT || subType != oldS) {
				chartDraw = creatChartDraw(type, subType, seris);
				if (chartDraw != null)
					chartDrawList.set(seris, chartDraw);
			}
		}
	}

	private void fillArea(com.android.a.a.p g, boolean render, int style, float scaleX, float scaleY) {
		// The fill runs only when the pattern index is negative or the 3D show attribute is at
		// least 1; otherwise nothing is painted.
		int mIndex = AttrHelper.getAttr16629(chart.isheet, chart.chartIndex);
		int pic = AttrHelper.getAttr16630(chart.isheet, chart.chartIndex);
		int area3DShow = AttrHelper.getAttr(chart.isheet, 268435479, getShareFillStyleIndex(), -210);
		if (mIndex < 0 || area3DShow >= 1) {
			com.android.a.a.q g2 = (com.android.a.a.q) g;
			int x = (int) (getX() * scaleX);
			int y = (int) (getY() * scaleY);
			int rectX = plotRect.a;
			int rectY = plotRect.b;
			int rectWidth = plotRect.c;
			int rectHeight = plotRect.d;
			if (this.isDraw3D()) {
				com.android.a.a.ae rect2 = getModelDrawingArea();
				rectWidth = rect2.c;
				rectHeight = rect2.d;
				rectX = 0;
				rectY = 0;
			}
			// The graphics origin moves to this area's scaled position, and every exit path below
			// moves it back.
			g2.translate(x, y);
			com.android.a.a.d.p rect = ChartUtils.SHARED_SHAPE;
			rect.setRect(rectX * scaleX, rectY * scaleY, rectWidth * scaleX, rectHeight * scaleY);
			// A show value of exactly 1 sets the shape and returns without filling.
			if (area3DShow == 1) {
				g2.translate(-x, -y);
				return;
			}
			com.android.a.a.aa bg = null;
			// A picture fill is built when pic is positive; if it cannot be built the method
			// returns without filling.
			if (pic > 0 && area3DShow < 1) {
				bg = PieLabelUtil.createPictureFill(pic, this.chart.is3DChartType() ? -1 : 1, rect.getBounds());
				if (bg == null) {
					g2.translate(-x, -y);
					return;
				}
			}
			// For charts other than type 3, pattern indexes 32 to 39 pick a preset colour row from
			// ChartUtils.PRESET_COLORS, replacing any picture fill.
			if ((this.chart.getChartType() != 3) && area3DShow <= 0 && mIndex > 31 && mIndex < 40) {
				bg = ConstantPool.colorFromRgb(ChartUtils.PRESET_COLORS[mIndex - 32][0], ChartUtils.PRESET_COLORS[mIndex - 32][1],
						ChartUtils.PRESET_COLORS[mIndex - 32][2]);
			}
			ChartUtils.fillShape(this.chart.isheet, this.isDraw3D() ? -12 : -4, this.getShareFillStyleIndex(), g2, rect, 0, -1,
					-1, -1, bg, null, render, style, false, -1, -1, -1, -1);
			g2.translate(-x, -y);
		} else
			return;
	}

	private void getHorizVertAxes(List<VAxis> hAxes, List<VAxis> vAxes) {
		// Axes are sorted by isVertical rather than by list, since an x axis can be vertical; both
		// lists feed both outputs.
		VAxis vAxis = null;

		int size = xaxes.size();
		for (int i = 0; i < size; i++) {
			vAxis = xaxes.get(i);
			if (vAxis.isVertical())
				vAxes.add(vAxis);
			else
				hAxes.add(vAxis);
		}
		size = yaxes.size();
		for (int i = 0; i < size; i++) {
			vAxis = yaxes.get(i);
			if (vAxis.isVertical())
				vAxes.add(vAxis);
			else
				hAxes.add(vAxis);
		}
	}

	private int getMaxXtitleWidth() {
		// Width budget for an x title: the model width less two margins; with a y title, 80
		// percent of the width less one margin; an auto-placed legend at anchor 4, 5 or 2 then
		// takes its width. Example: width 500, spaces 10, y title, legend 80 at anchor 4 give 310.
		int maxWidth = chart.getModelWidth() - 2 * spaces;

		if (chart.getYTitle() != null)// 有Y坐标标题
			maxWidth = (int) (chart.getModelWidth() * 0.8 - spaces);

		if (chart.getLegend() != null) { // 有图例
			int anchor = chart.getLegend().getAnchor();
			if (chart.getLegend().isDefined()) {
				;// 手动设置图例位置，不做处理
			} else {
				if (anchor == 4 || anchor == 5 || anchor == 2)
					maxWidth -= chart.getLegend().getWidth();
			}
		}

		return maxWidth;
	}

	private int getMaxYTitleWidth() {
		return getMaxYTitleWidth(false);
	}

	private int getMaxYTitleWidth(boolean z) {
		// Height budget: the model height less two margins, less an auto-placed legend at anchor 1
		// or 3, less the chart title height and one more margin.
		int maxHeight = chart.getModelHeight() - 2 * spaces;
		if (chart.getLegend() != null) { // 有图例
			int anchor = chart.getLegend().getAnchor();
			if (chart.getLegend().isDefined()) {
				;// 手动设置图例位置，不做处理
			} else {
				if (anchor == 1 || anchor == 3)
					maxHeight -= chart.getLegend().getHeight();
			}
		}
		if (chart.getTitle() != null)
			maxHeight -= chart.getTitle().getHeight() + spaces;

		return maxHeight;
	}

	private int getMaxZTitleWidth() {
		// Same budget for the z title, which also subtracts the x title height and uses no extra
		// margin after the chart title.
		int maxHeight = chart.getModelHeight() - 2 * spaces;
		if (chart.getLegend() != null) { // 有图例
			int anchor = chart.getLegend().getAnchor();
			if (chart.getLegend().isDefined()) {
				;// 手动设置图例位置，不做处理
			} else {
				if (anchor == 1 || anchor == 3)
					maxHeight -= chart.getLegend().getHeight();
			}
		}

		if (chart.getXTitle() != null) {
			maxHeight -= chart.getXTitle().getHeight();
		}

		if (chart.getTitle() != null) {
			maxHeight -= chart.getTitle().getHeight();
		}

		return maxHeight;
	}

	private void init3dChart(int type, int subType, int index) {
		// With index 1 the secondary x and y axes are disposed and removed first.
		VAxis x = getXAxes(1);
		VAxis y = getYAxes(1);
		if (index == 1) {
			if (x != null) {
				x.dispose();
				xaxes.remove(1);
			}
			if (y != null) {
				y.dispose();
				yaxes.remove(1);
			}
		}

		yaxis = getYAxes(0);
		xaxis = getXAxes(0);

		// Primary and depth axes that are not Axis3D are disposed and removed; init is called
		// later on whatever getYAxes(0), getXAxes(0) and getZAxes(0) then return.
		if ((yaxis != null) && !(yaxis instanceof Axis3D)) {
			yaxis.dispose();
			yaxes.remove(0);
		}
		if ((xaxis != null) && !(xaxis instanceof Axis3D)) {
			xaxis.dispose();
			xaxes.remove(0);
		}
		VAxis zaxis = getZAxes(0);
		if ((zaxis != null) && !(zaxis instanceof Axis3D)) {
			zaxis.dispose();
			zaxes.remove(0);
		}

		// attr and view3dModel are reused across 3D layouts; an existing model is re-pointed at
		// attr.
		if (attr == null)
			attr = new ChartMetrics(this.chart);
		if (this.view3dModel == null)
			this.view3dModel = new SeriesLayout(attr);
		else
			this.view3dModel.setContext(attr);

		// A one-entry list holding a 2D renderer is released and dropped so the 3D renderer can
		// take position 0.
		if (chartDrawList != null && chartDrawList.size() == 1 && !(chartDrawList.get(0) instanceof ChartPlotRenderer)) {
			int size = chartDrawList.size();
			for (int i = 0; i < size; i++) {
				DataLabelBase chartDraw = chartDrawList.get(i);
				chartDraw.release();
			}
			chartDrawList.clear();
			chartDrawList = null;
		}
		if (chartDrawList == null)
			chartDrawList = new ArrayList<DataLabelBase>();
		// Position 0 gets a ChartPlotRenderer over the shared model. It is replaced when type, sub
		// type or class differ, otherwise only re-bound to the chart.
		if (chartDrawList.size() == 0) {
			DataLabelBase chartDraw = new ChartPlotRenderer(this.view3dModel);
			chartDraw.setChart(chart, type, subType);
			chartDraw.setSeriesIndex(0);
			chartDrawList.add(chartDraw);
		} else {
			DataLabelBase chartDraw = chartDrawList.get(0);
			int oldT = chartDraw.getChartType2();
			int oldS = chartDraw.getChartSubType2();
			if (type != oldT || subType != oldS || !(chartDraw instanceof ChartPlotRenderer)) {
				chartDraw = new ChartPlotRenderer(this.view3dModel);
				chartDraw.setChart(chart, type, subType);
				chartDraw.setSeriesIndex(0);
				chartDrawList.set(0, chartDraw);
			} else {
				chartDraw.setChart(chart, type, subType);
				chartDraw.setSeriesIndex(0);
			}
		}

		// Every entry at position index or beyond is released and removed; the loop index stays
		// put because each remove shifts the next entry into place.
		int size = chartDrawList.size();
		if (size > index) {
			for (int i = index; i < chartDrawList.size();) {
				DataLabelBase chartDraw = chartDrawList.get(i);
				chartDraw.release();
				chartDrawList.remove(i);
			}
		}
		this.yaxis = getYAxes(0);
		this.xaxis = getXAxes(0);
		VAxis zAxis = getZAxes(0);
		yaxis.init();
		xaxis.init();
		zAxis.init();
		// Visibility bits: 4 for x and 5 for y. The depth axis needs bit 9 plus type 13, sub type
		// 6, or type 5 with sub type 3.
		int mask = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -197);
		xaxis.setVisible(AttrHelper.testBit(mask, 4));
		yaxis.setVisible((AttrHelper.testBit(mask, 5)));
		boolean z = AttrHelper.testBit(mask, 9) && (type == 13 || subType == 6 || (type == 5 && subType == 3));
		zAxis.setVisible(z);
	}

	private void initAxesByType() {
		// With a single series row the secondary axes are disposed and removed.
		int seriesCount = AttrHelper.countRows(chart.isheet, chart.chartIndex); // 系列个数
		int mask = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -197);
		int type, subType;
		int[] series;

		VAxis xAxis = getXAxes(1);
		VAxis yAxis = getYAxes(1);
		if (seriesCount == 1) {
			if (xAxis != null) {
				xAxis.dispose();
				xaxes.remove(1);
			}
			if (yAxis != null) {
				yAxis.dispose();
				yaxes.remove(1);
			}
		}

		// Ensures the primary y and x axes are plain VAxis objects: a missing one is created and
		// an Axis3D left by a 3D layout is replaced.
		yaxis = getYAxes(0);
		if (yaxis == null) {
			yaxes.add(new VAxis(chart, 1));
			yaxis = getYAxes(0);
		} else if (yaxis != null && (yaxis instanceof Axis3D)) {
			yaxis.dispose();
			yaxes.remove(0);
			yaxis = null;
			yaxes.add(new VAxis(chart, 1));
			yaxis = getYAxes(0);
		}
		xaxis = getXAxes(0);
		if (xaxis == null) {
			xaxes.add(new VAxis(chart, 0));
			xaxis = getXAxes(0);
		} else if (xaxis != null && (xaxis instanceof Axis3D)) {
			xaxis.dispose();
			xaxes.remove(0);
			xaxis = null;
			xaxes.add(new VAxis(chart, 0));
			xaxis = getXAxes(0);
		}

		yaxis.init();
		xaxis.init();
		// The x and y axes of a group cross each other: a group draws on getXAxes(i) and
		// getYAxes(i) (ChartSeriesRenderer), and adjustAxes reads the crossing axis as otherAxis.
		xaxis.otherAxis = yaxis;
		yaxis.otherAxis = xaxis;

		// Visibility bits 4 and 5 of the same word as init3dChart control the primary x and y
		// axes.
		xaxis.setVisible(AttrHelper.testBit(mask, 4));
		yaxis.setVisible(AttrHelper.testBit(mask, 5));
		xAxis = getXAxes(1);
		yAxis = getYAxes(1);
		if (xAxis != null)
			xAxis.init();
		if (yAxis != null)
			yAxis.init();

		// One renderer is kept per series row, built from that row's type word; pieFirst is set
		// when the first row is type 3.
		pieFirst = false;
		int defaultType = chart.getChartType();
		int defaultSubType = chart.getChartSubType();
		for (int i = 0; i < seriesCount; i++) {
			int mask2 = 0;
			// 当前系列的绘图格式
			series = ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex,i);
			if (series != null && series.length != 0) {
				// A word of -1 falls back to the chart-wide type and sub type; otherwise the high
				// 16 bits give the type and the low 16 the sub type.
				mask2 = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 655360, series[0], 16243);
				type = mask2 == -1 ? defaultType : mask2 >> 16;
				subType = mask2 == -1 ? defaultSubType : (mask2 & 0xFFFF);
				encapsulationChartDraw(type, subType, i);
				if (i == 0 && type == 3) {
					pieFirst = true;
				}
			}
		}
		// Renderers beyond the row count are released and removed.
		if (chartDrawList.size() > seriesCount) {
			for (int i = seriesCount; i < chartDrawList.size();) {
				DataLabelBase chartDraw = chartDrawList.get(i);
				chartDraw.release();
				chartDrawList.remove(i);
			}
		}
	}

	private boolean is3dChart() {
		// With one series row, that row's own type word overrides the chart-wide type.
		int seriesCount = AttrHelper.countRows(chart.isheet, chart.chartIndex); // 系列个数
		int defaultType = chart.getChartType();
		int defaultSubType = chart.getChartSubType();
		int[] series;
		int mask = 0;
		if (seriesCount == 1) {
			series = ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex, 0);
			if (series != null && series.length != 0) {
				mask = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 655360, series[0], 16243);

				if (mask != -1)
					defaultType = mask >> 16;
				if (mask != -1)
					defaultSubType = 0xFFFF & mask;
			}
		}

		// The listed pairs are the same ones recalc tests, though recalc overrides the type only
		// for combo charts; layoutElement uses the result for the 16-unit margins.
		return (defaultType == 0 && defaultSubType > 2 && defaultSubType <= 6)
				|| (defaultType == 1 && defaultSubType > 2 && defaultSubType <= 5)
				|| (defaultType == 10)
				|| (defaultType == 11)
				|| (defaultType == 12) || (defaultType == 13)
				|| (defaultType == 2 && defaultSubType == 6)
				|| (defaultType == 5 && defaultSubType > 2 && defaultSubType < 6);
	}

	private boolean isLargeData() {
		// More than 400 points in total turns antialiasing off in draw. Example: 5 series of 100
		// points give 500, which counts as large.
		int point_count = 0;
		int[] point_index = ChartEditUtil.getAllSeriesIndexes(chart.isheet, chart.chartIndex);
		if (point_index == null || point_index.length <= 0)
			return false;
		point_count = point_index.length * chart.getMaxPointNum();

		return point_count > 400;
	}

	private void layout3DPlotArea() {
		// With a data table, the table is cut from chartAreaRect first and plotRect restarts from
		// what remains.
		if (ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex)) {
			adjustTableArea();
			plotRect.setBounds(chartAreaRect.a, chartAreaRect.b, chartAreaRect.c, chartAreaRect.d);
		}
		VTitle xTitle = chart.getXTitle();
		chart.is3DChartType();
		int groupType = -1;
		int[] series = null;
		// groupType is the type of the first primary-group series; titles take room only when it
		// is known and not 3, 6 or 7.
		series = ChartEditUtil.getSeriesByAxisGroup(chart.isheet, chart.chartIndex, true, true, false);
		if (series != null && series.length > 0)
			groupType = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 655360, series[0], 16243) >> 16;
		VTitle yTitle = chart.getYTitle();
		if (xTitle != null && ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 1) != null
				&& groupType != -1 && groupType != 3 && groupType != 6 && groupType != 7) {
			// For a non-bar x axis the x title plus 8 comes off d, and b moves down when axis 1 is
			// reversed outside 3D; for a bar axis it comes off c instead.
			if (xaxis == null || xaxis != null && !xaxis.isBarType()) {
				if (chart.isAxisReversed(1) && !chart.is3DChartType())
					plotRect.b += (xTitle.getHeight() + 8);

				plotRect.d -= (xTitle.getHeight() + 8);
			} else {
				if (!chart.isAxisReversed(1))
					plotRect.a += (xTitle.getWidth() + 8);

				plotRect.c -= (xTitle.getWidth() + 8);
			}
		}
		// The y title mirrors this: off a and c for a non-bar x axis, off b and d for a bar axis.
		if (yTitle != null && ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 2) != null
				&& groupType != -1 && groupType != 3 && groupType != 6 && groupType != 7) {
			if (xaxis == null || xaxis != null && !xaxis.isBarType()) {
				if (!chart.isAxisReversed(0) || chart.is3DChartType())
					plotRect.a += (yTitle.getWidth() + 8);
				plotRect.c -= (yTitle.getWidth() + 8);
			} else {
				if (chart.isAxisReversed(0) && !chart.is3DChartType())
					plotRect.b += (yTitle.getHeight() + 8);

				plotRect.d -= (yTitle.getHeight() + 8);
			}
		}
		// The z title plus 8 always comes off c.
		VTitle zTitle = chart.getZTitle();
		if (zTitle != null) {
			if (ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 9) != null
					&& groupType != -1 && groupType != 3 && groupType != 6 && groupType != 7) {
				plotRect.c -= (zTitle.getWidth() + 8);
			}
		}
		// Both sizes stay at least 1.
		if (plotRect.d <= 0)
			plotRect.d = 1;

		if (plotRect.c <= 0)
			plotRect.c = 1;
	}

	private void layout3DTitle(VAxis axis, VTitle title, int[] viewAngles) {
		// The title is placed from the axis's projected first and last tick points: their midpoint
		// and the spans w and h between their screen positions.
		Axis3D shape3dAxis = (Axis3D) axis;
		Point3D[] points = shape3dAxis.getTickPoints();
		Point3D startPoint = points[0];
		Point3D endPoint = points[points.length - 1];
		int centerX = (int) (startPoint.getScreenX() + (endPoint.getScreenX() - startPoint.getScreenX()) / 2.0);
		int centerY = (int) (startPoint.getScreenY() + (endPoint.getScreenY() - startPoint.getScreenY()) / 2.0);

		int w = (int) Math.abs(endPoint.getScreenX() - startPoint.getScreenX());
		int h = (int) Math.abs(endPoint.getScreenY() - startPoint.getScreenY());

		title.setX(centerX);
		title.setY(centerY);

		// The first view-angle entry picks the side of the axis; title index 6 anchors to the axis
		// end instead of its midpoint.
		if (viewAngles[0] == 54) {// 底部标题
			if (title.getTitleIndex() == 6) {
				title.setX((int) (endPoint.getScreenX() - title.getWidth()));
				title.setY(centerY + h / 2 + shape3dAxis.extents_ortho);
			} else {
				// With a data table, the compact layout and an offset angle in the listed ranges,
				// the category title also clears the table height.
				int angle = getView3dAttr().getDataLabelOffset();// 水平角度
				if (((title.getTitleIndex() == 1 && !axis.isBarType()) || (title.getTitleIndex() == 2 && axis.isBarType()))
						&& ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex) && getView3dAttr().isCompactLayout()
						&& ((angle >= 0 && angle < 45) || (angle >= 135 && angle < 224) || (angle >= 315 && angle <= 360))) {
					title.setX(centerX - title.getWidth() / 2);
					title.setY(centerY + h / 2 + shape3dAxis.extents_ortho + tableArea_rect.d);
				} else {
					title.setX(centerX - title.getWidth() / 2);
					title.setY(centerY + h / 2 + shape3dAxis.extents_ortho);
				}
			}
		} else if (viewAngles[0] == 52) {// 顶部标题
			// For 52 the title is centred above the axis, one extent above it.
			title.setX(centerX - title.getWidth() / 2);
			title.setY(centerY - h / 2 - title.getHeight() - shape3dAxis.extents_ortho);
		} else if (viewAngles[0] == 51) {// 左边视角
			if (title.getTitleIndex() == 6) {
				title.setX((int) (endPoint.getScreenX() - title.getWidth()));
				title.setY((int) (endPoint.getScreenY() - shape3dAxis.valueLabels.get(shape3dAxis.valueLabels.size() - 1).getHeight() / 2 - title.getHeight()));
			} else {
				// For 51 the title sits left of the axis, beyond its extent and offset, vertically
				// centred.
				title.setX(centerX - w / 2 - title.getWidth() - shape3dAxis.extents_ortho - shape3dAxis.offset);
				title.setY(centerY - title.getHeight() / 2);
			}
		} else {
			if (title.getTitleIndex() == 6) {
				title.setX((int) endPoint.getScreenX());
				title.setY((int) (endPoint.getScreenY() - shape3dAxis.valueLabels.get(shape3dAxis.valueLabels.size() - 1).getHeight() / 2 - title.getHeight()));
			} else {
				// Any other value puts the title right of the axis, pulled back by 8.
				title.setX(centerX + w / 2 + shape3dAxis.extents_ortho - 8);
				title.setY(centerY - title.getHeight() / 2);
			}
		}
	}

	private void layout3DTitles() {
		int[] viewAngles;
		// Each title uses the view angles of its own axis: index 1 for y, 0 for x and 4 for the
		// depth axis.
		VTitle title = chart.getYScaleTitle();
		if (title != null && title.isShowScaleTitle() && !chart.is100PercentType()
				&& getYAxes(0).isVisible()) {
			viewAngles = ChartGeometry.getViewAngles(chart, 1);
			layout3DTitle(getYAxes(0), title, viewAngles);
		}
		title = chart.getXTitle();
		if (title != null && ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 1)
				!= null && !title.isTitleDefined()) {
			viewAngles = ChartGeometry.getViewAngles(chart, 0);
			layout3DTitle(getXAxes(0), title, viewAngles);
		}
		title = chart.getYTitle();
		if (title != null && ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 2)
				!= null && !title.isTitleDefined() && !getYAxes(0).isCircle() && !getXAxes(0).isRadar()) {
			viewAngles = ChartGeometry.getViewAngles(chart, 1);
			layout3DTitle(getYAxes(0), title, viewAngles);
		}

		title = chart.getZTitle();
		if (title != null && ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 9)
				!= null && !title.isTitleDefined()) {
			viewAngles = ChartGeometry.getViewAngles(chart, 4);
			layout3DTitle(getZAxes(0), title, viewAngles);
		}
	}

	private void layoutAxes(List axes, boolean step) {
		if(axes == null)
			return;
		for (int i = 0, size = axes.size(); i < size; i++) {
			((VAxis)axes.get(i)).layoutAxis(step);
		}
	}

	private void layoutChartArea3D() {
		// The order matters: parameters, anchors, labels and label extents are computed first
		// because adjust3DAxes reads the extents.
		calcAxisParams(xaxes, true);
		calcAxisParams(yaxes, true);
		calcAxisParams(zaxes, true);
		calcAnchors(xaxes);
		calcAnchors(yaxes);
		calcAnchors(zaxes);
		makeAnnotations(xaxes);
		makeAnnotations(yaxes);
		makeAnnotations(zaxes);
		calcAnnotationExtents(yaxes);
		calcAnnotationExtents(xaxes);
		calcAnnotationExtents(zaxes);
		adjust3DAxes();
	}

    private boolean layoutCircle() {
        // result is 0 when the primary x axis is radar, 1 when only the secondary one is, and -1
        // for neither.
        VAxis subXaxis = getXAxes(1);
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

            // circleWidth selects which attribute is read for the label font test, depending on
            // which axis is radar.
            int circleWidth = 58;
            if(result == 1) {
                circleWidth = 59;
            }

            // For an area that is not user-defined the square side is the shorter side, less the
            // label font height when the attribute is 1, less 28, at least 1. Example: 400 by 300
            // gives 272, moving x by 64 and y by 14.
            if(!isDefined()) {

                if(AttrHelper.getIntAttrAlt(chart.isheet,
                        chart.chartIndex, 196608,
                        circleWidth, -460) == 1)
                {
                    CompatFont font = ( CompatFont)FontCache.getFontByStyleId(yaxis.getShareTextAttIndex(true), chart.isheet.getOwner()).getFont();
                    int fontHeight = FontCache.getFontWrapper(font).getHeight();
                    length -= fontHeight;
                }

                length -= 28;
                if(length <= 0) length = 1;
                if(width <= 0) width = 1;

                setX(getX() + (width / 2) - (length / 2));
                setY(getY() + (height / 2) - (length / 2));
                setWidth(length);
                setHeight(length);

                int dimension = AttrHelper.countLevels(chart.isheet, chart.chartIndex);
                plotRect.a(0, 0, length, length);

            } else {
                // A user-defined area subtracts twice the font height and 2, then centres the
                // square and offsets plotRect to it.
                if(AttrHelper.getIntAttrAlt(chart.isheet,
                        chart.chartIndex, 196608,
                        circleWidth, -460) == 1)
                {
                    CompatFont font = ( CompatFont)FontCache.getFontByStyleId(yaxis.getShareTextAttIndex(true), chart.isheet.getOwner()).getFont();
                    int fontHeight = FontCache.getFontWrapper(font).getHeight();
                    length -= fontHeight * 2;
                }

                length -= 2;
                if(length <= 0) length = 1;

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
            // Circular charts: the square side is the shorter side of this area.
            int height = getHeight();
            int width = getWidth();
            int length = Math.min(height, width);
            if(!isDefined()) {
                length -= 28;
                if(length <= 0) length = 1;
                if(width <= 0) width = 1;
                int dimension = AttrHelper.countLevels(chart.isheet, chart.chartIndex);
                int chartSubType = chart.getChartSubType();
                // A single-level chart of type 3 with sub type 1, 2, 3 or 5 keeps the longer side
                // less 28 and squares only the shorter one.
                if(dimension == 1 && chart.getChartType() == 3 &&
                        (chartSubType == 1 || chartSubType == 2 || chartSubType == 3 || chartSubType == 5)) {
                    // Example: 300 wide and 500 tall gives a plot 272 by 472, centred horizontally
                    // and moved down 14.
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
                // A user-defined area changes only plotRect: type 3 with those sub types uses the
                // full width, others a centred square.
                int chartSubType = chart.getChartSubType();
                if(chart.getChartType() == 3 &&
                        (chartSubType == 1 || chartSubType == 2 || chartSubType == 3 || chartSubType == 5)) {
                    plotRect.a(0, 0, width, length);
                } else {
                    plotRect.a((width / 2) - (length / 2), (height / 2) - (length / 2), length, length);
                }

            }
            return true;
        }

        return false;
    }

    private void layoutCircular(int chartWidth, int chartHeight, int titleRectHeight, int gapBetweenLegendAndChart,
                                VLegend legend, VTitle title) {
        // Starts from the full chart size, moves below the title when it is shown in title mode 0,
        // then gives up room to the legend by anchor.
        setX(0);
        setY(0);
        setWidth(chartWidth);
        setHeight(chartHeight);

        if(chart.getTitle() != null && ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex,
                786432, 0) != null && chart.getLayoutTitleMode() == 0) {
            setY(titleRectHeight + title.getHeight());
            setHeight(chartHeight - titleRectHeight - title.getHeight());
        }

        // Only bit 3 survives the mask; the legend takes room only when that bit is set, it does
        // not overlay the chart and it is not user-positioned.
        int plotVisibleOnOther = AttrHelper.getIntAttr(chart.isheet,
                chart.chartIndex, 196608,
                -197) & 8;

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
                    // Corner anchor: the area moves below the legend only when the legend is
                    // shorter than half the remaining height, while the width always shrinks.
                    // Example: height 300 and legend 80 give 80 < 110, so it moves.
                    int legendHeight = legend.getHeight();
                    int height = getHeight();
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

    private void layoutTitle() {
        VTitle yScaleTitle = chart.getYScaleTitle();
        boolean is3D = chart.is3DChartType();
        // Scale titles are placed only when shown on a chart that is not 100 percent and, in 3D,
        // only when their axis is visible.
        if(yScaleTitle != null && yScaleTitle.isShowScaleTitle() &&
                !chart.is100PercentType() && (!is3D || chart.isAxisVisible(1))) {
            int width = yScaleTitle.getWidth();
            int height = yScaleTitle.getHeight();

            // For a bar-type y axis the title sits at the right edge of the chart area, at the top
            // when axis 0 is reversed and at the bottom otherwise.
            if(getYAxes(0).isBarType()) {
                yScaleTitle.setX(chartAreaRect.c - width);
                if(chart.isAxisReversed(0)) {
                   yScaleTitle.setY(0);
                } else {
                    int y = chartAreaRect.d - height;
                    yScaleTitle.setY(y);
                }
            } else {
                // Title index 6 on a radar y axis sits left of the area at x equal to minus its
                // width.
                if(yScaleTitle.getTitleIndex() == 6 && getYAxes(0).isRadar()) {
                    yScaleTitle.setX(-width);
                } else {
                    // Otherwise the title sits at the left edge, or at the right edge when axis 0
                    // is reversed, level with plotRect.b.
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

             // The secondary x scale title goes below the secondary x axis when axis 3 is reversed
             // and to the top otherwise, right-aligned with the plot.
             if(chart.isAxisReversed(3)) {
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

            if(chart.isAxisReversed(2)) {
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

            // For bar charts the x scale title goes to the origin; otherwise to the right edge of
            // the chart area, at the bottom unless axis 1 is reversed.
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
                ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex,
              786432, 1) != null) {
            // Axis titles that are not user-positioned sit 8 units outside the area, on the side
            // given by their axis's reversal.
            if(!xTitle.isTitleDefined() && !getXAxes(0).isCircle() && !getXAxes(0).isRadar()) {
                if(getXAxes(0).isBarType()) {
                    if(chart.isAxisReversed(1)) {
                        xTitle.setX(getWidth() + 8);
                    } else {
                        xTitle.setX(-xTitle.getWidth() - 8);
                    }

                    // Vertical centring against the chart area height, never above
                    // chartAreaRect.b. Example: height 300 and title 20 give an offset of 140.
                    int offset = (chartAreaRect.d / 2) - (xTitle.getHeight() / 2);
                    xTitle.setY(chartAreaRect.b + (offset <= 0? 0: offset));

                } else {
                    // A non-bar x title is centred along the plot width.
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
                ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex,
                        786432, 2) != null) {
            if(!yTitle.isTitleDefined() && !getYAxes(0).isCircle() && !getXAxes(0).isRadar()) {
                int off = 0;
                if(getYAxes(0).isBarType()) {
                    yTitle.setX(plotRect.a + (plotRect.c / 2) - (yTitle.getWidth() / 2));
                    // In 3D the y title never takes the reversed placement.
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
                ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex,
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

                    // The secondary y title is centred on the plot height rather than on the chart
                    // area.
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

    private void preDrawGrids(p g, List list, boolean isDraw3D,
                              int index, float x, float y) {
        if(list == null) return;

        int size = list.size();
        // Runs from the last axis to the first, so the primary axis's grid is painted last. Minor
        // grid lines are requested for every axis, whether or not its major grid is visible.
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
        // Only visible sides are zeroed; hidden sides keep their fixed margins.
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

    private void setMaxBarXtitle() {
        // Bar-style titles: width limited to 22 percent of the model width and height to the y
        // title budget.
        chart.getXTitle().setMaxWidth((int)(chart.getModelWidth() * 0.22));
        chart.getXTitle().setMaxHeight(getMaxYTitleWidth(true));
    }

    private void setMaxBarYScaleTitle() {
        // Scale titles generally get 22 percent of the width and a third of the height, or the
        // height less two margins for the y and secondary y scale titles.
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
     * Adds to the end of the list; the first axis added becomes getXAxes(0) only if the list is
     * empty.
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
        // Anchors of every axis in the list, in list order.
        if(list == null) return;

        int size = list.size();

        for (int i = 0; i < size; i++) {
            VAxis element = (VAxis)list.get(i);
            element.calcAnchors();
        }
    }

	void calcLimits() {
		// Limits are cleared first; then each series group contributes to the axes it uses,
		// feeding the primary pair or the secondary pair, which is created on demand.
		clearLimits();
		int sdCount = AttrHelper.countLevels(chart.isheet, chart.chartIndex);
		// 全局图表类型
		int global_chartType = chart.getChartType();
		// 全局图表子类型
		int global_chartSubType = chart.getChartSubType();

		VAxis sxaxis = getXAxes(1);
		VAxis syaxis = getYAxes(1);
		VAxis szaxis = getZAxes(0);
		int sdData;
		int[] sdDatas;
		boolean sdAxis;
		// 系列图表类型
		int series_chartType;
		// 组子类型
		int series_chartSubType;
		for (int i = 0; i < sdCount; i++) {
			// 根据组号获取排序后序列
			sdDatas = ChartEditUtil.getIndexesByFlagAt(chart.isheet, chart.chartIndex, i, false);
			// Groups without series are skipped.
			if (sdDatas == null || sdDatas.length == 0)
				continue;
			// sdAxis routes the group: true sends it to xaxis and yaxis, false to the secondary
			// pair.
			sdAxis = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, sdDatas[0],
					-180) == 1;
			// 图表类型
			sdData = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 655360, sdDatas[0],
					16243);
			// The type word decodes as in initAxesByType, with -1 meaning the chart-wide values.
			series_chartType = sdData == -1 ? global_chartType : (sdData >> 16);
			series_chartSubType = sdData == -1 ? global_chartSubType : (sdData & 0x0000ffff);
			// 是否重叠显示饼图
			if (i == 0)
				pieFirst = false;
			int data_type = 0;

			// data_type is a bit set: each branch sets one low bit by chart type and, for most
			// types, bit 15 for sub types 2 and 5 or bit 16 otherwise.
			if (series_chartType == 1) {

				data_type = AttrHelper.setFlagBit(0, true, 0) & 1;
				if (series_chartSubType == 2 || series_chartSubType == 5)
					data_type = AttrHelper.setFlagBit(data_type, true, 15);
				else
					data_type = AttrHelper.setFlagBit(data_type, true, 16);
			} else if (series_chartType == 7) {

				data_type = AttrHelper.setFlagBit(0, true, 1) & 2;
			} else if (series_chartType == 4 || series_chartType == 8) {

				data_type = 4 & AttrHelper.setFlagBit(0, true, 2);
			} else if (series_chartType == 3 || series_chartType == 6) {

				// Types 3 and 6 hide the axes they are bound to and compute no limits. A first
				// group of several that is not on the primary axes sets pieFirst.
				if (sdCount > 1 && i == 0 && !sdAxis) {

					pieFirst = true;
				}
				data_type = 8 & AttrHelper.setFlagBit(0, true, 3);
				if (sdAxis) {
					xaxis.setChartType(data_type);
					yaxis.setChartType(data_type);
					xaxis.setVisible(false);
					yaxis.setVisible(false);
					continue;
				}

				if (sxaxis == null) {
					xaxes.add(new VAxis(chart, 2));
					sxaxis = getXAxes(1);
				}
				if (syaxis == null) {
					yaxes.add(new VAxis(chart, 3));
					syaxis = getYAxes(1);
				}
				sxaxis.setChartType(data_type);
				syaxis.setChartType(data_type);
				sxaxis.setVisible(false);
				syaxis.setVisible(false);
				continue;
			} else if (series_chartType == 13) {

				// Type 13 always sets bit 16.
				data_type = AttrHelper.setFlagBit(0, true, 4) & 0x10;
				data_type = AttrHelper.setFlagBit(data_type, true, 16);
			} else if (series_chartType == 10 || series_chartType == 11 || series_chartType == 12) {

				// Types 10 to 12 with sub types 3 to 5 use the same bit as type 1; the rest use
				// bit 4.
				if (series_chartSubType >= 3 && series_chartSubType <= 5) {
					data_type = AttrHelper.setFlagBit(0, true, 0) & 1;
					if (series_chartSubType == 5)
						data_type = AttrHelper.setFlagBit(data_type, true, 15);
					else
						data_type = AttrHelper.setFlagBit(data_type, true, 16);
				} else {
					data_type = AttrHelper.setFlagBit(0, true, 4) & 0x10;
					if (series_chartSubType == 2)
						data_type = AttrHelper.setFlagBit(data_type, true, 15);
					else
						data_type = AttrHelper.setFlagBit(data_type, true, 16);
				}
			} else {

				data_type = AttrHelper.setFlagBit(0, true, 4) & 0x10;
				// Type 2 with a sub type other than 2 or 5 gets neither bit 15 nor bit 16.
				if (series_chartSubType == 2 || series_chartSubType == 5)
					data_type = AttrHelper.setFlagBit(data_type, true, 15);
				else if (series_chartType != 2)
					data_type = AttrHelper.setFlagBit(data_type, true, 16);
			}
			// Groups on the primary axes also tag the depth axis when one exists.
			if (sdAxis) {
				xaxis.setChartType(data_type);
				yaxis.setChartType(data_type);
				if (szaxis != null)
					szaxis.setChartType(data_type);
			} else {

				// The secondary axes show only when bits 6 (x) and 7 (y) are set, except that type
				// 7 always shows the secondary x axis.
				int draw_agis = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -197);
				if (sxaxis == null) {
					xaxes.add(new VAxis(chart, 2));
					sxaxis = getXAxes(1);
				}

				if (!AttrHelper.testBit(draw_agis, 6)) {

					if (series_chartType != 7) {

						sxaxis.setVisible(false);
					} else


						sxaxis.setVisible(true);
				} else


					sxaxis.setVisible(true);
				if (syaxis == null) {
					yaxes.add(new VAxis(chart, 3));
					syaxis = getYAxes(1);
				}

				if (!AttrHelper.testBit(draw_agis, 7)) {

					syaxis.setVisible(false);
				} else


					syaxis.setVisible(true);
				sxaxis.setChartType(data_type);
				syaxis.setChartType(data_type);

			}
			// 计算X轴最大值和最小值
			if (!sdAxis)
				calcXAxisLimits(sxaxis, i, series_chartType, sdCount > 1);
			else {

				calcXAxisLimits(this.xaxis, i, series_chartType, sdCount > 1);
				if (series_chartType == 7)
					this.xaxis.setVisible(true);
				if (szaxis != null)
					calcZAxisMinMax(szaxis);
			}
			// 堆积类图表按系列合计计算Y轴范围
			boolean isLineAreaChart;
			// Stacked test: types below 3, type 5 and types 10 to 12 use per-point totals unless
			// the sub type is 0 or 3 (or 6, where listed).
			isLineAreaChart = ((series_chartType < 3
					&& series_chartSubType != 0
					&& series_chartSubType != 3
					&& series_chartSubType != 6)
					|| (series_chartType == 5
							&& series_chartSubType != 0
							&& series_chartSubType != 3)
					|| ((series_chartType == 10 || series_chartType == 11
							|| series_chartType == 12)
							&& (series_chartSubType != 0
									&& series_chartSubType != 3
									&& series_chartSubType != 6)));
			if (sdAxis)

				calcYAxisLimits(this.yaxis, i, series_chartSubType, isLineAreaChart);
			else {

				calcYAxisLimits(syaxis, i, series_chartSubType, isLineAreaChart);
			}
		}

		// When one secondary axis is hidden, the other takes the crossing primary axis as
		// placementAxis if both are bar type or both are not.
		if (sxaxis != null && syaxis != null) {
			// The secondary x and y axes cross each other, as the primary pair does.
			sxaxis.otherAxis = syaxis;
			syaxis.otherAxis = sxaxis;
			if (!syaxis.isVisible()) {
				if ((!sxaxis.isBarType() && !yaxis.isBarType())
						|| (sxaxis.isBarType() && yaxis.isBarType())) {
					sxaxis.placementAxis = yaxis;
				}
			}
			if (!sxaxis.isVisible()) {
				if ((!syaxis.isBarType() && !xaxis.isBarType())
						|| (syaxis.isBarType() && xaxis.isBarType())) {
					syaxis.placementAxis = xaxis;
				}
			}
		}
		// 判断图表轴类型是否为0
		if (xaxis != null && xaxis.getChartType() == 0)
			xaxis.setVisible(false);
		// Any axis whose chart type is still 0 received no group and is hidden.
		if (yaxis != null && yaxis.getChartType() == 0)
			yaxis.setVisible(false);
		if (sxaxis != null && sxaxis.getChartType() == 0)
			sxaxis.setVisible(false);
		if (syaxis != null && syaxis.getChartType() == 0)
			syaxis.setVisible(false);
	}

	void calcXAxisLimits(VAxis xaxis, int sdGrop, int chartSubType, boolean stackedChart) {
		// analyzeMultiLabels runs first because calcXMinMax reaches isMultiLabels through
		// analyzeCategoryAxis.
		Range2 range = new Range2();
		xaxis.analyzeMultiLabels();
		double step = calcXMinMax(range, sdGrop, chartSubType, xaxis.getAnnotationMethod(),
				stackedChart, xaxis);
		xaxis.setLimits(range);

		int am = xaxis.getAnnotationMethod();
		// The smallest non-zero gap replaces the step only when it is smaller; clearLimits set the
		// step to Double.MAX_VALUE, so the first valid gap always wins. An untouched step becomes
		// 1, and methods 0 and 2 force 1.
		if (step != Double.MAX_VALUE && step != 0 && step < xaxis.step)
			xaxis.step = step;
		if (xaxis.step == Double.MAX_VALUE)
			xaxis.step = 1.0D;
		// 标注方法为0或2时X轴步长为1
		if (am == 0 || am == 2)
			xaxis.step = 1.0D;

		// Without flag bit 9, method 0 keeps step 1 only when bit 0 of the axis word is set or a
		// data table is enabled; every other case sets step 0. Multi-level labels always use step
		// 1.
		int das = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, xaxis.axisNo,
				29, -140);
		boolean display_axis = AttrHelper.testBit(das, 9);
		if (!display_axis) {
			das = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072,
					xaxis.axisNo, -189);

			if (xaxis.getAnnotationMethod() == 0 && ((das & 1) == 1 || ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex)))

				xaxis.step = 1.0D;
			else
				xaxis.step = 0;
		}
		if (xaxis.isMultiLabels())
			xaxis.step = 1.0D;
	}

	double calcXMinMax(Range2 out, int sdGrop, int chartSubType,
			int annoMethod, final boolean stackedChart, VAxis axis) {
		// Returns the smallest non-zero gap between neighbouring x values, or Double.MAX_VALUE
		// when the group has no visible series.
		int[] sdDatas = ChartEditUtil.getVisibleIndexesAt(chart.isheet, chart.chartIndex, sdGrop);
		if (sdDatas == null || sdDatas.length == 0)
			return Double.MAX_VALUE;
		double step = Double.MAX_VALUE;
		// chartType here holds the maximum point count.
		int chartType = chart.getMaxPointNum();
		double[] values;
		boolean stacked = true;
		for (int i = 0, len = sdDatas.length; i < len; i++) {
			if (stackedChart) {

				// calcLimits passes the series chart type as chartSubType. With value 4 in a
				// multi-group chart, numbers are read and, for method 0, shifted down by 1 and
				// floored at 0. Example: 1, 2 and 5 become 0, 1 and 4.
				if (chartSubType == 4) {
					values = ChartDataUtil.getNumbers(chart.isheet, chart.chartIndex,
							sdDatas[i], chartType);
					if (annoMethod == 0 && values != null) {
						for (int j = 0, valLen = values.length; j < valLen; j++) {
							values[j] -= 1.0;
							if (values[j] < 0)
								values[j] = 0;
						}
					}

					stacked = false;
				} else
					values = analyzeCategoryAxis(axis, stackedChart, sdDatas[i]);
			} else {


				// With one group, values 4 and 8 read the series' own x values.
				if (chartSubType == 4 || chartSubType == 8) {
					values = chart.getXValues(sdDatas[i]);
					stacked = false;
				} else
					values = analyzeCategoryAxis(axis, stackedChart, sdDatas[i]);
			}
			// Method 2 limits the included values to the point count; other methods pass -1.
			if (annoMethod != 2)
				out.includeValues(values, holeValue, -1);
			else
				out.includeValues(values, holeValue, chartType);
			if (values == null || values.length == 0)
				continue;
			double tAxis;
			// Example: 1, 4 and 6 give gaps 3 and 2, so step 2; equal neighbours are ignored.
			for (int ax = 1, valLen = values.length; ax < valLen; ax++) {
				tAxis = values[ax] - values[ax - 1];
				if (tAxis < 0)
					tAxis = -tAxis;
				if (tAxis < step && tAxis != 0.0D)
					step = tAxis;
			}
			// All-equal or single values give step 1.
			if (step == Double.MAX_VALUE)
				step = 1.0D;
			// Category positions are shared by every series, so only the first series is read
			// unless the values came from the series itself.
			if (stacked)
				break;
		}
		return step;
	}

	void calcYAxisLimits(VAxis axis, int sdGroup, int subType, boolean stackedChart) {
		Range2 range = new Range2();
		// Stacked groups use per-point totals; for sub types 2 and 5 the range snaps to -100 or 0
		// below and 100 or 0 above. Example: totals -3..40 give -100..100.
		if (stackedChart) {
			calcYMinMaxOfTotals(range, sdGroup);
			if (subType == 2
					|| subType == 5) {
				if (range.min < 0)
					range.min = -100.0;
				else
					range.min = 0;
				if (range.max > 0)
					range.max = 100.0;
				else
					range.max = 0;
			}
		} else
			calcYMinMax(range, sdGroup);
		axis.setLimits(range);
	}

	void calcYMinMax(Range2 out, int sdGrop) {
		// Each visible series of the group widens the range, skipping holeValue.
		int[] sdDatas = ChartEditUtil.getVisibleIndexesAt(chart.isheet, chart.chartIndex,
				sdGrop);
		if (sdDatas == null || sdDatas.length == 0)
			return;
		double[] values;
		for (int i = 0, dLen = sdDatas.length; i < dLen; i++) {
			values = chart.getYValues(sdDatas[i]);
			if (values != null)
				out.includeValues(values, holeValue, values.length);
		}
	}

	public int changeSeriesName(int series, String value) {
		// Every editor here writes through ArrayUtil, sets both change flags and calls dataChange,
		// so the next layout sees the new data. The String variants return 0 for an empty helper
		// result and -1 otherwise.
		String result = ArrayUtil.setRefText(chart.isheet, chart.chartIndex, value, series);
		AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return (result.length() == 0 ? 0 : -1);
	}

	public void changeSeriesName_v(int series, String ref) {
		// Same write, flags and notification as the String variant, without a result code.
		ArrayUtil.setRefText(chart.isheet, chart.chartIndex, ref, series);
		AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
	}

	public int changeSeriesXValue(int sdIndex, String ref) {
		String result = ArrayUtil.setBorder(chart.isheet, chart.chartIndex, ref, sdIndex);
		AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return (result.length() == 0 ? 0 : -1);
	}

	public void changeSeriesXValue(int sdIndex, String[] values) {
		ArrayUtil.applyBorderLabels(chart.isheet, chart.chartIndex, values, sdIndex);
		AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
	}

	public int changeSeriesYValue(int sdIndex, String ref) {
		String result = ArrayUtil.applyBorderStyle2(chart.isheet, chart.chartIndex, ref, sdIndex);
		AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return (result.length() == 0 ? 0 : -1);
	}

	public void changeSeriesYValue(int series, double[] value) {
		ArrayUtil.setCellValues(chart.isheet, chart.chartIndex, value, series);
		AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
	}

	public int changeSeriesZValue(int sdIndex, String ref) {
		String result = ArrayUtil.applyBorder(chart.isheet, chart.chartIndex, ref, sdIndex);
		AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return (result.length() == 0 ? 0 : -1);
	}

	public void changeSeriesZValue(int sdIndex, double[] values) {
		ArrayUtil.applyBorderWidths(chart.isheet, chart.chartIndex, values, sdIndex);
		AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
	}

	void checkAnnotations(List axes) {
		// Annotation check of every axis in the list.
		if (axes == null)
			return;
		for (int i = 0, tAxis = axes.size(); i < tAxis; i++)
			((VAxis) axes.get(i)).checkAnnotations();
	}

	// 释放趋势线及绘图对象
	public void clearAllDraws() {
		// Trend lines are always released; renderers only outside 3D, so a 3D renderer survives
		// for reuse by init3dChart.
		if (trendLineList != null) {
			for (int i = 0, len = trendLineList.size(); i < len; i++) {
				trendLineList.get(i).dispose();
			}
			trendLineList.clear();
			trendLineList = null;
		}
		if (chartDrawList != null && !isDraw3D()) {
			// recycle draw_list's DataLabels
			for (int i = 0, len = chartDrawList.size(); i < len; i++) {
				chartDrawList.get(i).release();
			}
			chartDrawList.clear();
			chartDrawList = null;
		}
	}

	void clearLimits() {
		// Every limit holder is reset and its step set to Double.MAX_VALUE, which calcXAxisLimits
		// treats as not yet set.
		if (xaxis != null)
			xaxis.clearLimits();
		if (yaxis != null)
			yaxis.clearLimits();
		if (xaxis != null)
			xaxis.step = Double.MAX_VALUE;
		if (yaxis != null)
			yaxis.step = Double.MAX_VALUE;
		VAxis sxaxis = getXAxes(1);
		if (sxaxis != null) {
			sxaxis.clearLimits();
			sxaxis.step = Double.MAX_VALUE;
		}
		VAxis syaxis = getYAxes(1);
		if (syaxis != null) {
			syaxis.clearLimits();
			syaxis.step = Double.MAX_VALUE;
		}
		VAxis szaxis = getZAxes(0);
		if (szaxis != null) {
			szaxis.clearLimits();
			szaxis.step = Double.MAX_VALUE;
		}
	}

	public void dispose() {
		// The rectangles and lists become null, so the area cannot be laid out or drawn afterward.
		plotArea = null;
		plotRect = null;
		chartAreaRect = null;
		tableArea_rect = null;

		if (trendLineList != null) {
			for (int i = 0, len = trendLineList.size(); i < len; i++) {
				trendLineList.get(i).dispose();
			}
			trendLineList.clear();
			trendLineList = null;
		}
		if (chartDrawList != null) {
			// recycle draw_list's DataLabels
			for (int i = 0, len = chartDrawList.size(); i < len; i++) {
				chartDrawList.get(i).release();
			}
			chartDrawList.clear();
			chartDrawList = null;
		}

		for (int i = 0, len = xaxes.size(); i < len; i++) {
			xaxes.get(i).dispose();
		}
		xaxes.clear();
		xaxes = null;

		for (int i = 0, len = yaxes.size(); i < len; i++) {
			yaxes.get(i).dispose();
		}
		yaxes.clear();
		yaxes = null;
		xaxis = null;
		yaxis = null;

		for (VAxis axis : zaxes)
			axis.dispose();
		zaxes.clear();
		zaxes = null;

		attr = null;

		view3dModel = null;
	}
	
	@Override
	public void draw(com.android.a.a.p g, boolean isDraft, int xOff, float rateX, float rateY) {
		// Skips drawing when the visibility attribute is 0 or the area has no size.
		if(chart == null || AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 262144, -193) == 0)
			return;
		if(getWidth() <= 0 || getHeight() <= 0)
			return;
		FontGraphics destG = (FontGraphics) g;
		int X = getX();
		int Y = getY();
		X *= rateX;
		Y *= rateY;
		// 3D: fill, frame and every renderer, then every renderer's labels so labels sit on top,
		// then the data table, all inside a saved canvas state.
		if (draw3D) {
			Canvas canvas2D = destG.getCanvas();
			canvas2D.save();
			fillArea(g, isDraft, xOff, rateX, rateY);
			com.android.a.a.ah stroke = g.getStroke();
			destG.translate(X, Y);
			drawArea(g, isDraft, xOff, rateX, rateY);
			for (DataLabelBase chartRenderer : chartDrawList) {
				chartRenderer.draw(g, isDraft, xOff, rateX, rateY);
			}
			destG.setStroke(stroke);
			
			for (DataLabelBase chartRenderer : chartDrawList) {
			    chartRenderer.drawLabels(g, isDraft, xOff, rateX, rateY);
			}
			destG.setStroke(stroke);
			drawTableArea(g, isDraft, xOff, rateX, rateY);
			destG.translate(-X, -Y);
			canvas2D = destG.getCanvas();
			canvas2D.restore();
		}
		else {
			Canvas canvas2D = destG.getCanvas();
			canvas2D.save();
			// 2D: the plot fill is skipped when a pie group comes first.
			if (!pieFirst) {
			    fillArea(g, isDraft, xOff, rateX, rateY);
			}
			destG.translate(X, Y);
			// clipShape lets the clip set for each renderer be undone after it draws.
			Object clipShape = com.android.a.a.d_2.saveState(destG);

			com.android.a.a.ah stroke = g.getStroke();
			// Plot bounds are scaled once here for the frame and the clips below.
			int plotRect_x = (int) (plotRect.a * rateX);
			int plotRect_y = (int) (plotRect.b * rateY);
			int plotRect_width = (int) (plotRect.c * rateX);
			int plotRect_height = (int) (plotRect.d * rateY);
			
			// Draw X-axis grid lines
			preDrawGrids(destG, xaxes, isDraft, xOff, rateX, rateY);
			// Draw Y-axis grid lines
			preDrawGrids(destG, yaxes, isDraft, xOff, rateX, rateY);
			
			// 绘图区的草图位于网格线之后
			int shareLineStyle_index = getShareLineStyleIndex();
			int lineStyle = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, shareLineStyle_index,
					-155);
			boolean isDefine = true;
			// The frame is drawn when a line style index exists with a style value above 1, or
			// when neither the pattern nor the picture attribute is set.
			if (shareLineStyle_index < 0 || lineStyle <= 1) {
				isDefine = false;
			}
			if (isDefine || !isDefine && AttrHelper.getAttr16432(chart.isheet, chart.chartIndex) < 0
					&& AttrHelper.getAttr16630(chart.isheet, chart.chartIndex) < 0)
				// 绘制图表区草图
				ChartUtils.drawFrame(chart.isheet, -4,
						getShareLineStyleIndex(), destG, plotRect_x, plotRect_y, plotRect_width, plotRect_height,
						-1, isDraft, xOff, rateX);
			if (chartDrawList != null) {
				// Antialiasing is turned on for small data only, and the previous hint is restored
				// after the renderers.
				boolean large_data = isLargeData();
				Object hint_obj = destG.getRenderingHint(com.android.a.a.af.KEY_ANTIALIASING);
				if (!large_data)
					destG.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);
				
				boolean isDrawx = true;
				boolean isDrawy = true;
				
				int size = (chartDrawList == null) ? 0 : chartDrawList.size();
				
				boolean is = false;
				// Two renderers of the same pie class: the first is drawn with the extra false
				// argument and skips the plain draw call.
				if (size == 2) {
					DataLabelBase dataLabelBase1 = chartDrawList.get(0);
					DataLabelBase dataLabelBase2 = chartDrawList.get(1);
					is = (dataLabelBase1 instanceof PieChartRenderer && dataLabelBase2 instanceof PieChartRenderer)
					|| (dataLabelBase1 instanceof PieChart && dataLabelBase2 instanceof PieChart);
				}
				for (int i = 0; i < size; i++) {
					DataLabelBase chartRenderer = chartDrawList.get(i);
					int type = chartRenderer.getChartType2();
					// Renderers other than types 3, 6, 2, 4, and 7 with sub type 0 or 1, are
					// clipped to the plot, 2 wider and, outside draft, 1 taller; the clip is then
					// restored and saved again.
					if (type != 3 && chartRenderer.getChartType2() != 6
							&& chartRenderer.getChartType2() != 2 && chartRenderer.getChartType2() != 4
							&& (chartRenderer.getChartType2() != 7 || chartRenderer.getChartSubType2() != 0 && chartRenderer.getChartSubType2() != 1)) {
						// 将图纸区域之外的内容进行截取 
						if (isDraft)
						destG.clipRect(plotRect_x, plotRect_y, plotRect_width+2, plotRect_height);
						else {
							destG.clipRect(plotRect_x, plotRect_y, plotRect_width+2, plotRect_height+1);
						}
						chartRenderer.draw(g, isDraft, xOff, rateX, rateY);
						// 一些expand绘图元素会将剪切区域进行修改，这里要重新设置
						com.android.a.a.d_2.restoreState(destG, clipShape);
						com.android.a.a.d_2.saveState(destG);
					}
					else {
						// Unclipped renderers first draw the axis pair of their orientation: axes
						// 1 and 0 when horizontal, 3 and 2 otherwise; isDrawx and isDrawy keep
						// each pair to one draw.
						if (chartRenderer.isHorizontal()) {
							if (isDrawx) {
								drawAxis(g, 1, isDraft, xOff, rateX, rateY);
								drawAxis(g, 0, isDraft, xOff, rateX, rateY);
								g.setStroke(stroke);
								isDrawx = false;
							}
						}
						else {
							if (isDrawy) {
								drawAxis(g, 3, isDraft, xOff, rateX, rateY);
								drawAxis(g, 2, isDraft, xOff, rateX, rateY);
								g.setStroke(stroke);
								isDrawy = false;
							}
						}
						if (is && i == 0) {
							if (chartRenderer instanceof PieChartRenderer) {
								PieChartRenderer pieChartRenderer = ((PieChartRenderer) chartRenderer);
								pieChartRenderer.draw(g, isDraft, xOff, rateX, rateY, false);
								continue;
							}
							else if (chartRenderer instanceof PieChart) {
								PieChart pieChart = ((PieChart) chartRenderer);
								pieChart.draw(g, isDraft, xOff, rateX, rateY, false);
								continue;
							}
						}
						chartRenderer.draw(g, isDraft, xOff, rateX, rateY);
					}
				}
				if (!large_data)
					destG.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, hint_obj);
				
				// Axis pairs not yet drawn by any renderer are drawn after all renderers.
				if (isDrawx) {
					drawAxis(g, 1, isDraft, xOff, rateX, rateY);
					drawAxis(g, 0, isDraft, xOff, rateX, rateY);
					g.setStroke(stroke);
				}
				if (isDrawy) {
					drawAxis(g, 3, isDraft, xOff, rateX, rateY);
					drawAxis(g, 2, isDraft, xOff, rateX, rateY);
					g.setStroke(stroke);
				}
				g.setStroke(stroke);
				// Labels of every renderer come after all series and axes.
				for (DataLabelBase chartRenderer : chartDrawList) {
					chartRenderer.drawLabels(g, isDraft, xOff, rateX, rateY);
				}
			}
			drawAxisAnnotationsAndTitle(destG, yaxes, isDraft, xOff, rateX, rateY);
			drawAxisAnnotationsAndTitle(destG, xaxes, isDraft, xOff, rateX, rateY);
			// 绘制趋势线
			if (trendLineList != null) {
				// Trend lines are clipped to the plot; lines whose series attribute is a value
				// cell are skipped.
				destG.clipRect(plotRect_x, plotRect_y, plotRect_width, plotRect_height);
				Object hint_obj = destG.getRenderingHint(com.android.a.a.af.KEY_ANTIALIASING);
				destG.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);
				int size = trendLineList.size();
				for (int i = 0; i < size; i++) {
					VTrendLine trendLine = trendLineList.get(i);
					if(!ChartDataUtil.isValueCell(chart.isheet, chart.chartIndex,
							trendLine.getTrendLineIndex() >> 16)) {
						trendLine.draw(destG, isDraft, xOff, rateX, rateY);
					}
				}
				destG.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, hint_obj);

				// Equations are drawn after the clip is restored, so they are not limited to the
				// plot.
				com.android.a.a.d_2.restoreState(destG, clipShape);
				com.android.a.a.d_2.saveState(destG);
				g.setStroke(stroke);
				for (int i = 0; i < size; i++) {
					VTrendLine trendLine = trendLineList.get(i);
					if(!ChartDataUtil.isValueCell(chart.isheet, chart.chartIndex,
							trendLine.getTrendLineIndex() >> 16)) {
						trendLine.drawEquation(destG, isDraft, xOff, rateX, rateY);
					}
				}
			}
			g.setStroke(stroke);
			// The data table is painted last, above everything else in the plot.
			drawTableArea(g, isDraft, xOff, rateX, rateY);
			com.android.a.a.d_2.restoreState(destG, clipShape);
			destG.translate(-X, -Y);
			canvas2D = destG.getCanvas();
			canvas2D.restore();
		}
	}
	
	// 表格框拖拽手柄绘制
	public void drawTableHandler(com.android.a.a.p g)
	{
		// Each stored handle is scaled to view size, shifted by the view origin and drawn as a 6
		// by 6 square centred on it.
		if (g == null)
			return;
		if (handPoint == null)
			return;
		int count = handPoint.length;
		float rateX = chart.getWidthScale();
		float rateY = chart.getHeightScale();
		for (int n = 0; n < count; n++)
		{
			if (handPoint[n] != null)
			{
				int tempX = (int) (handPoint[n].x * rateX) - 3 + this.getViewX();
				int tempY = (int) (handPoint[n].y * rateY) - 3 + this.getViewY();
				ChartCommage.drawHandler2(g, tempX, tempY, 6, 6);
			}
		}
	}
	
	public com.android.a.a.ae get3DPlotRect() {
		// Rectangle at the origin with the model drawing area's size; the view variant scales it
		// by the chart's width and height factors.
		com.android.a.a.ae san = getModelDrawingArea();
		return new com.android.a.a.ae(0, 0, san.c, san.d);
	}
	
	public com.android.a.a.ae get3DViewPlotRect() {
		float rateX = chart.getWidthScale();
		float rateY = chart.getHeightScale();
		com.android.a.a.ae san = getModelDrawingArea();
		return new com.android.a.a.ae(0, 0, (int) (san.c * rateX), (int) (san.d * rateY));
	}

	
	public String[] getCategoryLabel()
	{
		// count first holds the chart type, then the maximum point count (type 3 counted as pie);
		// the first row of the string matrix is returned, or null.
		int count = chart.getChartType();
		boolean isPieChart = false;
		if(count == 3)
			isPieChart =true;
		count = ChartDataUtil.getMaxPointNum(chart.isheet, chart.chartIndex, isPieChart);
		
		String[][] data = ChartDataUtil.getStringMatrix(chart.isheet, chart.chartIndex, count);
		if(data != null && data.length > 0)
			return data[0];
		
		return null;
	}
	

	public com.android.a.a.ae getChartAreaRect() {
		return chartAreaRect;
	}
	
	public ArrayList<DataLabelBase> getChartDrawList() {
		// Creates the list on first use, so callers never get null.
		if (chartDrawList == null)
			chartDrawList = new ArrayList<DataLabelBase>();	
		return chartDrawList;
	}
	

	public int getDataTableOption() {
		// 0 hidden, 1 shown, 2 shown with legend keys from bit 0; the same encoding
		// setDataTableOption writes.
		boolean outline = chart.isTableAreaVisible();
		if (!outline)
			return 0;
		else {
			// 判断是否显示数据表手柄
			boolean visibleKey = AttrHelper.testBit(AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 393216,
					-192), 0);
			return visibleKey ? 2 : 1;
		}
	}

	public int getDeltaX() {
		return deltaX;
	}
	
	public int getDeltaY() {
		return deltaY;
	}
	
	@Override
	public float getHeightScale() {
		return AttrHelper.getFloatAttrDefault(chart.isheet, chart.chartIndex, 262144, 0x3f96);
	}


	public int getOldAreaX() {
		return oldAreaX;
	}
	
	public int getOldAreaY() {
		return oldAreaY;
	}
	
	public com.android.a.a.ae getOldPlotRect() {
		return oldPlotRect;
	}
	

	protected double getOtherValues(int index) {
		// The first renderer whose toSeriesIndex accepts the index answers; 0 when none does.
		for (DataLabelBase chartRenderer : chartDrawList) {
			if (chartRenderer.toSeriesIndex(index) != -1) {
				return chartRenderer.getBaseValue();
			}
		}
		return 0;
	}


	protected double getPercentage(int seriesIndex, int pointIndex) {
		// Same lookup, returning the renderer's offset for the point.
		for (DataLabelBase chartRenderer : chartDrawList) {
			if (chartRenderer.toSeriesIndex(seriesIndex) != -1) {

				return chartRenderer.getOffset(seriesIndex, pointIndex);
			}
		}
		return 0;
	}

	

	public CellBounds getPlotArea() {
		if (plotArea == null) {
			plotArea = new CellBounds();
		}
		return plotArea;
	}

	
	public com.android.a.a.ae getPlotRect() {
		return plotRect;
	}

	
	public int getSeriesNum()
	{
		// A negative row count is reported as 0.
		int count = AttrHelper.countRows(chart.isheet, chart.chartIndex);
		return count < 0 ? 0 : count;
	}
	

	@Override
	public int getShareFillStyleIndex() {
		// 3D and 2D read different style keys, so switching draw3D switches the fill and line
		// styles.
		int value;
		if (draw3D)
			value = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 262144, 0x42);
		else
			value = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 262144, 0x13);
		return value;
	}
	
	
	@Override
	public int getShareLineStyleIndex() {
		int value;
		if (draw3D)
			value = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 262144, 0x48);
		else
			value = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 262144, 0x1B);
		return value;
	}
	
	/**
	 * 得到绘制数据表区域的矩形
	 */
	public com.android.a.a.ae getTableAreaRectangle() {
		return tableArea_rect;
	}
	

	public int getTableLineFlag() {
		int dataTableOption = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 393216, -192);
		return dataTableOption;
	}

	public ArrayList<VTrendLine> getTrendList()
	{
		if (trendLineList == null) {
			trendLineList = new ArrayList<VTrendLine>();
		}
		return trendLineList;
	}
	
	public ChartMetrics getView3dAttr() {
		if (attr == null)
			attr = new ChartMetrics(chart);
		return attr;
	}

	public com.android.a.a.ae getViewPlotRect() {
		// Scales plotRect by the chart's width and height factors, truncating to int. Example: 100
		// by 50 at 1.5 gives 150 by 75.
		return getViewPlotRect(chart.getWidthScale(), chart.getHeightScale());
	}
	
	public com.android.a.a.ae getViewPlotRect(float rateX, float rateY) {
		return new com.android.a.a.ae((int) (plotRect.a * rateX), (int) (plotRect.b * rateY),
				(int) (plotRect.c * rateX), (int) (plotRect.d * rateY));
	}
	
	public com.android.a.a.ae getViewTableAreaRectangle() {
		// The table rectangle scaled the same way, which pick tests against the point.
		return new com.android.a.a.ae((int) (tableArea_rect.a * chart.getWidthScale()),
				(int) (tableArea_rect.b * chart.getHeightScale()),
				(int) (tableArea_rect.c * chart.getWidthScale()),
				(int) (tableArea_rect.d * chart.getHeightScale()));
	}
	
	@Override
	public float getWidthScale() {
		return AttrHelper.getFloatAttrDefault(chart.isheet, chart.chartIndex, 262144, 0x3f95);
	}
	

	public VAxis getXAxes(int index) {
		// An out-of-range index or a null list gives null; calcLimits and initAxesByType rely on
		// this to detect a missing axis.
		if (xaxes != null && index >= 0 && index < xaxes.size()) {
			return xaxes.get(index);
		}
		return null;
	}
	

	public List<VAxis> getXAxes() {
		return xaxes;
	}
	
	
	public VAxis getXAxis() {
		return xaxis;
	}
	

	public int getXAxisCount() {
		if (xaxes == null) {
			return 0;
		}
		else {
			return xaxes.size();
		}
	}
	

	@Override
	public float getXScale() {
		// Negative values other than -1 are reported as 0; layoutElement takes its computed-layout
		// branch only when both scales are -1.
		float valueN = AttrHelper.getFloatAttrDefault(chart.isheet, chart.chartIndex, 262144, 0x3f93);
		return valueN != -1 && valueN < 0 ? 0 : valueN;
	}
	
	
	public VAxis getYAxes(int index) {
		if (yaxes != null && index >= 0 && index < yaxes.size()) {
			return yaxes.get(index);
		}
		return null;
	}
	

	public List<VAxis> getYAxes() {
		return yaxes;
	}
	

	public VAxis getYAxis() {
		return yaxis;
	}

	
	public int getYAxisCount() {
		if (yaxes == null) {
			return 0;
		}
		else {
			return yaxes.size();
		}
	}
	
	@Override
	public float getYScale() {
		// Same rule as getXScale for the y scale.
		float vlue = AttrHelper.getFloatAttrDefault(chart.isheet, chart.chartIndex, 262144, 0x3f94);
		return vlue != -1 && vlue < 0 ? 0 : vlue;
	}
	
	public VAxis getZAxes(int index) {
		if (zaxes != null && index >= 0 && index < zaxes.size()) {
			return zaxes.get(index);
		}
		return null;
	}

	
	public boolean isDraw3D() {
		return draw3D;
	}
	
	public boolean isSelected() {
		// Item 1 means the plot area; item 12 means the data table.
		return chart.getSelectItem() == 1;
	}

	protected boolean isTableEnable() {
		return ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex);
	}
	
	public boolean isTableSelected() {
		return chart.getSelectItem() == 12;
	}

	public boolean isTableVisible() {
		// Bit 2 of the visibility word, the bit setTableVisible and setDataTableOption write.
		int flag = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -197);
		return (flag >> 2 & 1) == 1;
	}
	
	protected boolean isValidCurrentTrend(int seriesIndex) {
		for(VTrendLine trendLine : trendLineList) {
			if(trendLine.isValid(seriesIndex))
				return true;
		}
		return false;
	}

	public boolean isXAxis(VAxis axis)
	{
		// Membership uses the list's contains, so it is true only for an axis held in the x list.
		if(xaxes.contains(axis))
			return true;
		else
			return false;
	}
	
	void layoutAnnotations(List axes) {
		if (axes == null)
			return;
		int size = axes.size();
		for (int i = 0; i < size; i++) {
			VAxis axis = (VAxis) axes.get(i);
			axis.layoutAnnotations();
		}

	}
	
	public void layoutChartArea(boolean isDraft, int sheetLeft, int sheetTop,
			int sheetRight, int sheetBottom) {
		// Margins are reset and, outside draft, the plot starts as the full model area.
		resetPlotArea();
		if (!isDraft)
			plotRect.setBounds(0, 0, getModelDrawingArea().c, getModelDrawingArea().d);
		
		// With a data table the table is cut from chartAreaRect; tableAdjusted then holds whether
		// the table counts as usable.
		boolean tableAdjusted = isTableEnable();
		if (tableAdjusted) {
			tableAdjusted = adjustTableArea();
		}
		// Outside draft the plot restarts from what the table left.
		if (!isDraft)
			plotRect.setBounds(chartAreaRect.a, chartAreaRect.b,
					chartAreaRect.c, chartAreaRect.d);

		// first we computes all anchors
		calcAnchors(xaxes);
		calcAnchors(yaxes);
		// then we will make annotations.
		makeAnnotations(xaxes);
		makeAnnotations(yaxes);

		// then we will compute all the extents of axes.
		calcAnnotationExtents(yaxes);
		calcAnnotationExtents(xaxes);

		// The orientation lists are built once, before any adjustment, so adjustForExtents and
		// adjustForOrthoExtents work on the same split.
		Vector<VAxis> horizaxes = new Vector<VAxis>();
		Vector<VAxis> vertaxes = new Vector<VAxis>();
		getHorizVertAxes(horizaxes, vertaxes);
			// The axes are packed around the plot before their extents are checked.
			adjustPlotRectForAxes(xaxes);
			adjustPlotRectForAxes(yaxes);
			// With a data table, parameters, labels and extents are recomputed without storing
			// formats, after the plot was resized by adjustPlotRectForAxes.
			if (isTableEnable()) {
				calcAxisParams(xaxes, false);
				calcAxisParams(yaxes, false);
				// then we will make annotations.
				makeAnnotations(xaxes);
				makeAnnotations(yaxes);
				
				// then we will compute all the extents of axes.
				calcAnnotationExtents(yaxes);
				calcAnnotationExtents(xaxes);
			}
			layoutAxes(xaxes, false);
			layoutAxes(yaxes, false);
			// then adjust rect coordinate
			adjustForExtents(horizaxes, vertaxes);
		// With a usable table, plotRect.b is added to both chartAreaRect.d and plotRect.d.
		if (tableAdjusted) {
			chartAreaRect.d += plotRect.b;
			plotRect.d += plotRect.b;
		}
		
		// isDraft is passed as retain; recalc passes the layoutCircle result here, so circular
		// layouts measure the left room by axis width.
		adjustAxes(yaxes, isDraft);
		adjustAxes(xaxes, isDraft);
		/*
		 * 若为雷达图，最后调用相应的方法来调整绘图区的大小
		 */
		boolean saveStartIndex = false;
		if(isDraft && !isDefined()) {
			// only when every renderer in the draw list is of type 7
			saveStartIndex = true;
			for (DataLabelBase chartRenderer : chartDrawList) {
				if (chartRenderer.getChartType2() != 7) {
					saveStartIndex = false;
					break;
				}
			}
			// The radar label bounds, shifted into chart coordinates, are compared with the sheet
			// limits; overhangs shrink the area, which is then squared and centred along its
			// longer remaining side.
			if(saveStartIndex && xaxis != null && xaxis.isRadar()) {
				layoutAnnotations(xaxes);
				com.android.a.a.ae rect = xaxis.getRadarCategoryExtend();
				
				if(rect != null) {
					// 类目轴范围折算为屏幕坐标
					int left = rect.a + getX();
					int top = rect.b + getY();
					int right = rect.c + getX();
					int bottom = rect.d + getY();
					
					
					// Example: area 400 by 300 whose labels overhang the right edge by 20:
					// chartAreaX 380, chartAreaY 300, space_left grows by 50, and the square side
					// is 300.
					int space_left = 0;
					int space_top = 0;
					int space_right = 0;
					int space_bottom = 0;
					if(left < sheetLeft) {
						space_left = sheetLeft - left;
					}
					if(top < sheetTop)
						space_top = sheetTop - top;
					if(right + space_left > sheetLeft + sheetRight)
						space_right = right + space_left - sheetLeft - sheetRight;
					if(bottom + space_top > sheetTop + sheetBottom)
						space_bottom = bottom + space_top - sheetTop - sheetBottom;
					int chartAreaX = getWidth() - space_right;
					int chartAreaY = getHeight() - space_bottom;
					if(chartAreaX < 10)
						chartAreaX = 10;
					if(chartAreaY < 10)
						chartAreaY = 10;
					if(chartAreaX > chartAreaY) {
						space_left += (getWidth() - chartAreaY) / 2;
					}
					else {
						space_top += (getHeight() - chartAreaX) / 2;
					}
					int d = chartAreaX > chartAreaY ? chartAreaY : chartAreaX;
					setX(this.getX() + space_left);
					setY(this.getY() + space_top);
					setWidth(d);
					setHeight(d);
					// 调整渲染区域
					plotRect.setBounds(0, 0, d, d);
				}
			}
		}

		//cal the potential stack text axes.
		adjustAxesForStackText();

		// The plot is at least 10 by 10, whatever the cuts above removed.
		if (plotRect.c < 10)
			plotRect.c = 10;
		if (plotRect.d < 10)
			plotRect.d = 10;


		// The second layoutAxes pass, with step true, runs after every size change.
		layoutAxes(xaxes, true);
		layoutAxes(yaxes, true);

		// compute the origin and orthogonal point.
		layoutOrigins(xaxes);
		layoutOrigins(yaxes);
		// The ortho extents are checked after the origins are known, and may shift the axes once
		// more.
		adjustForOrthoExtents(horizaxes, vertaxes);


			layoutAnnotations(xaxes);
			layoutAnnotations(yaxes);

			// check all the annotations.
			checkAnnotations(xaxes);
			checkAnnotations(yaxes);

		// Titles are placed from the final plotRect and chartAreaRect.
		layoutTitle();

		//now we adjust the plot Area.
		if (plotArea.leftVisible)
			plotArea.left = plotRect.b;
		if (plotArea.topVisible)
			plotArea.top = plotRect.a;
		// right and bottom are the spaces after b + d and a + c inside chartAreaRect.
		if (plotArea.rightVisible)
			plotArea.right = chartAreaRect.d - plotRect.b - plotRect.d;
		if (plotArea.bottomVisible)
			plotArea.bottom = chartAreaRect.c - plotRect.a - plotRect.c;

		// keep a distance of 2 between the table and the plot area
		if (tableArea_rect.a  + tableArea_rect.c > plotRect.a + plotRect.c)
			tableArea_rect.c -= (tableArea_rect.a + tableArea_rect.c - plotRect.a - plotRect.c - 2);
	}

	/**
	 * 根据图表的数据系列、系列轴、纵横坐标以及子图表等特征调整图表区的最后布局，使图表的各个组成部分不相互重叠而能最大限度
	 * 地显示图表到屏幕
	 */
	public void layoutElement() {
		int levels = AttrHelper.countLevels(chart.isheet, chart.chartIndex);
		VTitle vTitle = chart.getTitle();
		VTitle xtitle = chart.getXTitle();
		boolean is3DChartType = chart.is3DChartType();

		boolean isBar = false;
		int asixType;
		// asixType is the type of the first primary-group series (high 16 bits, -1 when there is
		// none); secAxisType is the same for the secondary group.
		int[] indexs = ChartEditUtil.getSeriesByAxisGroup(chart.isheet, chart.chartIndex, true, true, false);
		if (indexs != null && indexs.length > 0)
			asixType = AttrHelper.getAttrOrDefault(
					chart.isheet, chart.chartIndex, indexs[0]) >> 16;
		else
			asixType = -1;

		int[] ynums = ChartEditUtil.getSeriesByAxisGroup(chart.isheet, chart.chartIndex, false, true, false);
		int secAxisType;
		if (ynums != null && ynums.length > 0){
			secAxisType = AttrHelper.getAttrOrDefault(
					chart.isheet, chart.chartIndex, ynums[0]) >> 16;
		}else{
			secAxisType = -1;
		}

		boolean is3d = is3dChart();

		int type = chart.getChartType();
		int subType = chart.getChartSubType();
		// Types 10 to 12 with sub types 3 to 5 count as bar layout for title sizing.
		if ((type == 10 || type == 11 || type == 12)
				&& subType > 2 && subType < 6) {
			isBar = true;
		}
		// Each shown axis title gets its limits by axis type before getPreferredSize is called, so
		// the sizes read later match those limits.
		if (xtitle != null
				&& ChartEditUtil.getDoorsObjectAt(chart.isheet,
						chart.chartIndex, 786432, 1) != null
				&& asixType != -1 && asixType != 3 && asixType != 6 && asixType != 7) {
			if (asixType == 1 || isBar) {
				this.setMaxBarXtitle();
			} else {
				this.setMaxXtitle();
			}
			xtitle.getPreferredSize();
		}
		VTitle ytitle = chart.getYTitle();
		if (ytitle != null
				&& ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex,
						786432, 2) != null
				&& asixType != -1 && asixType != 3 && asixType != 6 && asixType != 7) {
			if (asixType == 1 || isBar) {
				this.setMaxBarYTitle();
			} else {
				this.setMaxYTitle();
			}
			ytitle.getPreferredSize();
		}
		VTitle ysectitle = chart.getYSecTitle();
		if (ysectitle != null
				&& ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex,
						786432, 4) != null
				&& secAxisType != -1 && secAxisType != 3 && secAxisType != 6 && secAxisType != 7
				&& (!is3DChartType || chart.isAxisVisible(3))) {
			setMaxYSecTitle();
			ysectitle.getPreferredSize();
		}
		VTitle ztitle = chart.getZTitle();
		if (ztitle != null
				&& ChartEditUtil.getDoorsObjectAt(
						chart.isheet,
						chart.chartIndex,
						786432, 9) != null
				&& asixType != -1 && asixType != 3 && asixType != 6 && asixType != 7) {
			this.setMaxZTitle();
			ztitle.getPreferredSize();
		}

		// The x scale title is sized only for types 4 and 8; the y scale title for every known
		// type except 3 and 6.
		VTitle xscaleTitle = chart.getXScaleTitle();
		if (xscaleTitle != null && xscaleTitle.isShowScaleTitle()
				&& !chart.is100PercentType() && asixType != -1
				&& (asixType == 4 || asixType == 8)
				&& (!is3DChartType || chart.isAxisVisible(0))) {
			setMaxXScaleTitle();
			xscaleTitle.getPreferredSize();
		}
		VTitle yscaleTitle = chart.getYScaleTitle();
		if (yscaleTitle != null
				&& yscaleTitle.isShowScaleTitle()
				&& !chart.is100PercentType()
				&& asixType != -1
				&& (asixType != 3 && asixType != 6)
				&& (!is3DChartType || chart.isAxisVisible(1))) {
			if (asixType == 1)
				setMaxBarYScaleTitle();
			else
				setMaxYScaleTitle();
			yscaleTitle.getPreferredSize();
		}
		// 副纵坐标
		VTitle subYscaleTitle = chart.getSubYScaleTitle();
		if (subYscaleTitle != null
				&& subYscaleTitle.isShowScaleTitle()
				&& !chart.is100PercentType()
				&& secAxisType != -1
				&& (secAxisType != 3 && secAxisType != 6)
				&& (!is3DChartType || chart.isAxisVisible(3))) {
			setMaxSubYScaleTitle();
			subYscaleTitle.getPreferredSize();
		}
		VTitle subXscaleTitle = chart.getSubXScaleTitle();
		if (subXscaleTitle != null
				&& subXscaleTitle.isShowScaleTitle()
				&& !chart.is100PercentType()
				&& secAxisType != -1
				&& (secAxisType != 3 && secAxisType != 6)
				&& (!is3DChartType || chart.isAxisVisible(2))) {
			setMaxSubXScaleTitle();
			subXscaleTitle.getPreferredSize();
		}
		VLegend legend = chart.getLegend();
		int width = chart.getModelWidth();
		int height = chart.getModelHeight();
		// With both scales -1 the area is computed here from the chart size; otherwise only the
		// stored scales are nudged so titles fit.
		if (this.getXScale() == -1 && this.getYScale() == -1) {
			// A single-level chart whose first series type is 3, 6 or 7 uses layoutCircular with
			// gaps of 8.
			if (levels == 1
					&& (asixType == 3 || asixType == 6 || asixType == 7)) {
				layoutCircular(width, height, 8, 8,
						legend, vTitle);

			} else {
				// Margins are 8, or 16 in 3D, and the width also loses 16. Example: a 500 by 400
				// chart in 2D gives x 8, y 8, 476 by 384.
				this.setX(is3d ? 16 : 8);
				this.setY(is3d ? 16 : 8);
				this.setWidth(width - 16 - (is3d ? 16 : 8));
				this.setHeight(height - (is3d ? 32 : 16));
				// A title shown in mode 0 pushes the area below it plus 8.
				if (chart.getTitle() != null && ChartEditUtil.getDoorsObjectAt(chart.isheet,
						chart.chartIndex, 786432, 0) != null
						&& chart.getLayoutTitleMode() == 0) {
					this.setY(chart.getTitle().getHeight()
							+ (is3d ? 16 : 8) + 8);
					this.setHeight(height
							- chart.getTitle().getHeight()
							- (is3d ? 32 : 16) - 8);
				}
				int arg = AttrHelper.getIntAttr(chart.isheet,
						chart.chartIndex, 196608, -197);
				// The legend takes room by anchor when bit 3 is set and it does not overlay the
				// chart.
				if (legend != null && (arg >> 3 & 1) == 1 && !legend.isLegendOver()) {
					int anchor = legend.getAnchor();
					// A top legend moves the area below it plus 8, and below the title too in
					// title mode 0.
					if (anchor == 3) {
						this.setY(legend.getHeight()
								+ (is3d ? 16 : 8) + 8);
						this.setHeight(height - legend.getHeight()
								- (is3d ? 32 : 16) - 8);
						if (vTitle != null && chart.getLayoutTitleMode() == 0) {
							this.setY(legend.getHeight()
									+ vTitle.getHeight()
									+ (is3d ? 16 : 8) + 8 + 8);
							this.setHeight(height
									- legend.getHeight()
									- vTitle.getHeight()
									- (is3d ? 32 : 16)
									- 8 - 8);
						}
					} else if (anchor == 4) {
						// Right and left legends take their width plus margins; a left legend also
						// moves x.
						this.setWidth(width
								- legend.getWidth()
								- (is3d ? 16 : 8) - 16 - 8);
					} else if (anchor == 1) {
						this.setHeight(height
								- legend.getHeight()
								- (is3d ? 32 : 16) - 8);
						if (chart.getTitle() != null && chart.getLayoutTitleMode() == 0) {
							this.setHeight(height
									- legend.getHeight()
									- vTitle.getHeight()
									- (is3d ? 32 : 16)
									- 8 - 8);
						}
					} else if (anchor == 5) {
						this.setX(chart.getLegend().getWidth()
								+ (is3d ? 16 : 8) + 8);
						this.setWidth(width
								- legend.getWidth()
								- (is3d ? 16 : 8) - 16 - 8);
					} else if (anchor == 2) {
						// 图例与标题所占高度不超过三分之一时，图表区下移到它们的下方
						int legendH = legend.getHeight();
						int titleH = chart.getTitle() != null ? chart
								.getTitle().getHeight() : 0;
						if ((legendH + titleH) < height / 3) {
							this.setY(legendH
									+ titleH
									+ (is3d ? 16 : 8));
							this.setHeight(height
									- legendH
									- titleH
									- (is3d ? 16 : 8) - 8);
						}
						this.setWidth(width
								- legend.getWidth()
								- (is3d ? 16 : 8) - 16 - 8);
					}
				}
				// In 2D an x title takes its size plus 8: its width for type 1, its height
				// otherwise, with the position moved when axis 1's reversal puts the title on the
				// near side.
				if (!is3d
						&& xtitle != null
						&& ChartEditUtil.getDoorsObjectAt(chart.isheet,chart.chartIndex,
										786432, 1) != null
						&& asixType != -1) {
					if (asixType != 3
							&& asixType != 6
							&& asixType != 7) {
						if (asixType == 1) {
							if (!chart.isAxisReversed(1))
								this.setX(getX() + xtitle.getWidth() + 8);
							this.setWidth(getWidth() - xtitle.getWidth() - 8);
						} else {
							if (chart.isAxisReversed(1))
								this.setY(this.getY() + xtitle.getHeight() + 8);
							this.setHeight(getHeight() - xtitle.getHeight() - 8);
						}
					}
				}
				// The y title mirrors this with axis 0 and height for type 1.
				if (!is3d
						&& ytitle != null
						&& ChartEditUtil.getDoorsObjectAt(chart.isheet,
										chart.chartIndex,
										786432, 2) != null
						&& asixType != -1) {
					if (asixType != 3
							&& asixType != 6
							&& asixType != 7) {
						if (asixType == 1) {
							if (chart.isAxisReversed(0)
									&& !chart.is3DChartType())
								this.setY(this.getY() + ytitle.getHeight() + 8);
							this.setHeight(getHeight() - ytitle.getHeight() - 8);
						} else {
							if (!chart.isAxisReversed(0)
									|| chart.is3DChartType())
								this.setX(getX() + ytitle.getWidth() + 8);
							this.setWidth(getWidth() - ytitle.getWidth() - 8);
						}
					}
				}

				// The secondary y title uses axis 2's reversal and, in 3D, needs axis 3 visible.
				if (!is3d && ysectitle != null && ChartEditUtil.getDoorsObjectAt(chart.isheet,
										chart.chartIndex, 786432, 4) != null
						&& secAxisType != -1 && secAxisType != 3
						&& secAxisType != 6
						&& secAxisType != 7
						&& (!is3DChartType || chart.isAxisVisible(3))) {
					if (secAxisType == 1) {
						if (chart.isAxisReversed(2))
							this.setY(this.getY() + ysectitle.getHeight() + 8);
						this.setHeight(getHeight() - ysectitle.getHeight() - 8);
					} else {
						if (!chart.isAxisReversed(2))
							this.setX(getX() + ysectitle.getWidth() + 8);
						this.setWidth(getWidth() - ysectitle.getWidth() - 8);
					}
				}
			}
			// The area stays at least 1 by 1.
			if (this.getHeight() <= 0)
				this.setHeight(1);
			if (this.getWidth() <= 0)
				this.setWidth(1);
		} else {
			// 如果标题被设定,不需要调整主标题的位置.
			if (vTitle != null
					&& ChartEditUtil.getDoorsObjectAt(chart.isheet,
							chart.chartIndex,
							786432, 0) != null) {
				// When the main title overlaps the area and auto-adjust is on, the y scale moves
				// below the title plus 8 and the height scale shrinks, both as fractions of the
				// chart height. Example: title ending at 60, area y 50: adjHeight 18, y scale 68 /
				// 400 = 0.17.
				if (!vTitle.isTitleDefined()
						&& vTitle.getY() + vTitle.getHeight() > this.getY()
						&& chart.isTitleAdujst()) {
					int adjHeight = (int) (vTitle.getY() + vTitle.getHeight() - this
							.getY()) + 8;
					this.setYScale((float) (this.getY() + adjHeight) * 1.0f
							/ (float) height);
					int ysecSize = this.getHeight() - adjHeight;
					this.setHeightScale((float) ysecSize * 1.0f
							/ (float) height);
				}
			}
			if (!is3d && ytitle != null && ChartEditUtil.getDoorsObjectAt(chart.isheet,
							chart.chartIndex, 786432, 2) != null
					&& asixType != -1 && asixType != 3
					&& asixType != 6
					&& asixType != 7) {
				if (!ytitle.isTitleDefined()) {
					if (getYAxes(0).isVertical()) {
						// A vertical primary y axis whose title would start left of 0 shifts right
						// by the overflow plus 8, stored as fractions of the chart width.
						if (getX() - ytitle.getWidth() < 0
								&& chart.isYTitleAdujst()) {
							int adjWidth = (int) (ytitle.getWidth() + 8 - getX());
							this.setXScale((float) (this.getX() + adjWidth) * 1.0f
									/ (float) width);
							int ysecSize = this.getWidth() - adjWidth;
							this.setWidthScale((float) ysecSize * 1.0f
									/ (float) width);
						}
					} else {
						// A horizontal one whose title would fall below the chart shrinks the
						// height scale by the overflow.
						if (this.getY() + this.getHeight() + 8
								+ ytitle.getHeight() > height
								&& chart.isYTitleAdujst()) {
							int size = this.getHeight()
									+ this.getY()
									- (height - 8 - ytitle.getHeight());
							int y = this.getHeight() - size;
							this.setHeightScale((float) y * 1.0f
									/ (float) height);
						}
					}
				}
			}
			if (!is3d && xtitle != null
					&& ChartEditUtil.getDoorsObjectAt(chart.isheet,
							chart.chartIndex, 786432, 1) != null
					&& asixType != -1 && asixType != 3
					&& asixType != 6
					&& asixType != 7) {
				if (!xtitle.isTitleDefined()) {
					// The x title follows the same two cases with the orientation test reversed.
					if (!getXAxes(0).isVertical()) {
						if (this.getY() + this.getHeight() + 8
								+ xtitle.getHeight() > height
								&& chart.isXTitleAdujst()) {
							int size = this.getHeight()
									+ this.getY()
									- (height - 8 - xtitle.getHeight());
							int y = this.getHeight() - size;
							this.setHeightScale((float) y * 1.0f
									/ (float) height);
						}
					} else {
						if (this.getX() - xtitle.getWidth() < 0
								&& chart.isXTitleAdujst()) {
							int adjWidth = (int) ((xtitle.getWidth() + 8 - getX()));
							this.setXScale((float) (this.getX() + adjWidth) * 1.0f
									/ (float) width);
							int ysecSize = this.getWidth() - adjWidth;
							this.setWidthScale((float) ysecSize * 1.0f
									/ (float) width);
						}
					}
				}
			}
		}
		// Scales and positions are final here, so recalc lays out the contents.
		this.recalc();

	}

	public int pick(com.android.a.a.ac point, boolean deviceCanvas, float xRatio,
			float yRatio) {
		// The point is kept for run before any test.
		this.pickPoint = point;
		// The data table wins over everything else when the point lies inside it.
		if (ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex)) {
			if (this.getViewTableAreaRectangle().contains(point)) {
				chart.setSelectedItem(12);
				return 0;
			}
		}
		// The first trend line with a non-zero result wins.
		if (trendLineList != null) {
			int size = trendLineList.size();
			for (int i = 0; i < size; i++) {
				VTrendLine view = trendLineList.get(i);
				int extent = view.pick(0, point);
				if (extent != 0) {
					return extent;
				}
			}
		}
		// A repeat pick within 300 ms while item 13 is selected, and not on the device canvas,
		// returns the cached di and cancels a pending worker.
		if (System.currentTimeMillis() - time <= 300
				&& !deviceCanvas
				&& (chart.getSelectItem() == 13)) {
			time = System.currentTimeMillis();
			if (t != null) {
				t.interrupt();
				t = null;
			}
			return di;
		}
		// Renderers are tested from last to first, the reverse of paint order, so the topmost one
		// answers first.
		for (int i = chartDrawList.size() - 1; i >= 0; --i) {
			time = System.currentTimeMillis();
			DataLabelBase drawPie = chartDrawList.get(i);
			// 选择当前图表区域选中当前图表
			if (drawPie.isChartPicked()) {
				return chart.getDataIndex();
			}
			// With item 13 selected and a hit on the current di, a worker is started once to
			// hit-test the same renderer again after 300 ms; a non-zero di is returned meanwhile.
			if ((chart.getSelectItem() == 13)
					&& drawPie.hitTest(di, point, xRatio, yRatio)
					&& pickType != 2) {
				if (t == null) {
					chart.setDrawIndex(i);
					t = new Thread(this);
					t.start();
				}
				if (di != 0)
					return di;
			} else {
				if (t != null) {
					t.interrupt();
					t = null;
				}
				// Otherwise the renderer's hit index decides: positive selects item 14 or 13 by
				// its low 16 bits and records the renderer; negative is returned as is; 0 moves
				// on.
				int extent = drawPie.getHitIndex(pickType, point, xRatio, yRatio);
				if (extent > 0) {
					if ((extent & 0xFFFF) != 0) {
						chart.setSelectedItem(14, false);
					} else {
						chart.setSelectedItem(13, false);
					}
					chart.setDrawIndex(i);
					di = extent;
					return extent;
				} else if (extent < 0) {
					di = extent;
					return extent;
				}
			}
		}
		// Grid lines are tested in a fixed order, primary x then y then the secondary pair, each
		// major before minor, each with its own item code.
		if (getXAxes(0).isGridVisible()
				&& getXAxes(0).containsGridLine(0, point)) {
			chart.setSelectedItem(11);
			return 0;
		}
		if (getXAxes(0).isMinorGridLineVisibled()
				&& getXAxes(0).containsMinorGridLine(0, point, xRatio, yRatio)) {
			chart.setSelectedItem(31);
			return 0;
		}
		if (getYAxes(0).isGridVisible()
				&& getYAxes(0).containsGridLine(0, point)) {
			chart.setSelectedItem(10);
			return 0;
		}
		if (getYAxes(0).isMinorGridLineVisibled()
				&& getYAxes(0).containsMinorGridLine(0, point, xRatio, yRatio)) {
			chart.setSelectedItem(30);
			return 0;
		}
		if ((getXAxes(1) != null) && getXAxes(1).isGridVisible()
				&& getXAxes(1).containsGridLine(0, point)) {
			chart.setSelectedItem(46);
			return 0;
		}
		if ((getXAxes(1) != null) && getXAxes(1).isMinorGridLineVisibled()
				&& getXAxes(1).containsMinorGridLine(0, point, xRatio, yRatio)) {
			chart.setSelectedItem(48);
			return 0;
		}

		if ((getYAxes(1) != null) && getYAxes(1).isGridVisible()
				&& getYAxes(1).containsGridLine(0, point)) {
			chart.setSelectedItem(45);
			return 0;
		}
		if ((getYAxes(1) != null) && getYAxes(1).isMinorGridLineVisibled()
				&& getYAxes(1).containsMinorGridLine(0, point, xRatio, yRatio)) {
			chart.setSelectedItem(47);
			return 0;
		}

		// Remaining hits select the plot or the 3D plot rectangle; -1 means nothing was hit.
		if (getViewPlotRect().contains(point)) {
			/*
			 * 当鼠标移动到绘图区时，决定显示区间和绘图区相同;
			 */
			chart.setSelectedItem(1);
			return 0;
		} else
		{
			if (get3DViewPlotRect().contains(point)) {
				if (pickType == 0)
					chart.setSelectedItem(1);
				return 0;
			}
		}
		return -1;
	}

    /**
     * 图表大小改变，需重新确定绘图区域大小和布局
     */
    public void recalc(){
        // An empty drawing area leaves the previous layout in place.
        com.android.a.a.ae bounds = getModelDrawingArea();
        if (bounds.c <= 0 || bounds.d <= 0) {
            return;
        }
        resetPlotArea();
        plotRect.setBounds(0, 0, bounds.c, bounds.d);

        boolean bCircle; // 是否饼图

        int flag = AttrHelper.getComboFlag(chart.isheet, chart.chartIndex);
        int type = chart.getChartType();
        int subType = chart.getChartSubType();

        // Combo charts take type and sub type from the first series' word when it is set.
        if(flag == 1 ){  // 是combo图表，需要获得第一个系列的图表类型
            int[] seriesIndexs = emo.chart.attr.ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex, 0);
            if(seriesIndexs != null && seriesIndexs.length != 0 )
            {
                int seriesType = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndexs[0], 16243);
                if (seriesType != -1) {
                    type = seriesType >> 16;
                }
                if (seriesType != -1) {
                    subType = seriesType & 0x0000FFFF;
                }
            }
        }

        if ((type == 0 && subType > 2 && subType <= 6) //3D bar
                || (type == 1  && subType > 2 && subType <=5)//3D line
                || type == 10 || type == 11 || type == 12 || type == 13//3D chart, pie etc.
                || (type == 2 && subType  == 6 )//3D pyramid
                || (type == 5 && subType > 2 && subType < 6)) { //3D area

            // 3D: the plot is inset by 8 on a and c, and trend lines are dropped.
            plotRect.a += 8;
            plotRect.c -= 8;

            // 释放趋势线
            if (trendLineList != null) {
                int size = trendLineList.size();
                for (int i = 0; i < size; i++) {
                    trendLineList.get(i).dispose();
                }
                trendLineList.clear();
                trendLineList = null;
            }
            pieFirst = false;
            draw3D = true;
            init3dChart(type, subType, flag);

            // Limits, plot area, axes and the scale title are laid out in this order, each reading
            // what the last one set.
            calcLimits();
            layout3DPlotArea();
            layoutChartArea3D();
            adjustScaleTitleExtents();
            plotRect.c = plotRect.c < 10 ? 10: plotRect.c;
            plotRect.d = plotRect.d < 10 ? 10: plotRect.d;

            // Renderers lay out after the axes, then titles and labels are placed from the
            // projected axes.
            if ( chartDrawList != null) {
                for(DataLabelBase draw : chartDrawList){
                   draw.layout();
                }
            }
            layout3DTitles();
            layoutAnnotations(xaxes);
            layoutAnnotations(yaxes);
            layoutAnnotations(zaxes);
            checkAnnotations(xaxes);
            checkAnnotations(zaxes);
        } else {
            // 2D: the 3D settings are dropped, and a lone 3D renderer is released along with the
            // depth axes.
            attr = null;
            view3dModel = null;
            if (chartDrawList != null && chartDrawList.size() == 1 && chartDrawList.get(0) instanceof ChartPlotRenderer) {
                int size = chartDrawList.size();
                for (int i = 0; i < size; i++) {
                    chartDrawList.get(i).release();
                }
                chartDrawList.clear();
                chartDrawList = null;
                zaxes.clear();
            }
            initAxesByType();

            draw3D = false;
            calcLimits();

            // Bubble charts (type 8) widen their ranges before the plot is sized.
            if (chart.getChartType() == 8) {
                calBubble();
            }

            // layoutCircle may resize this area; its result goes to layoutChartArea as the draft
            // flag.
            bCircle = layoutCircle();

            calcAxisParams(xaxes, true);
            calcAxisParams(yaxes,true);

            // 重新定位现有的Trend Line
            int[] items = emo.chart.attr.ChartEditUtil.getOrderedTrendLines(chart.isheet, chart.chartIndex);
            if (items != null) {
                if ( trendLineList == null) {
                    trendLineList = new ArrayList<VTrendLine>();
                }
                // drop becomes true once any listed trend line is visible; when none is, the whole
                // list is freed.
                boolean drop = false;
                int[] serieses = emo.chart.attr.ChartEditUtil.getOrderedVisibleSeries(chart.isheet, chart.chartIndex);
                // 判断当前选中的Trend Line是否已经被删除
                if (chart.getSelectItem() == 21
                        && !ChartUtils.contains(serieses, (chart.getDataIndex() >> 16) - 1)) {
                    chart.setSelectedItem(0);
                    chart.setDataIndex(0);
                }
                int count = items.length;
                int size = trendLineList.size();
                int idx = 0;
                // Existing lines are reused in order and re-pointed when their index differs; past
                // the old size a line with the same index is reused or a new one is created.
                for (int i = 0; i < count; i++) {
                    if (ChartUtils.contains(serieses, items[i] >> 16)) {
                        if(ChartUtils.isTrendLineVisible(chart.isheet, chart.chartIndex, items[i], chart.is3DChartType()))
                        {
                            if (i < size) {
                                VTrendLine line = trendLineList.get(idx);
                                idx++;
                                if (line.getTrendLineIndex() != items[i]) {
                                    line.setTrendLineIndex(items[i]);
                                }
                                line.calcLimit();
                            } else {
                                boolean found = false;
                                int ss = trendLineList.size();
                                for (int j = 0; j < ss; j++) {
                                    VTrendLine line = trendLineList.get(j);
                                    if (line.getTrendLineIndex() == items[i]) {
                                        found = true;
                                        line.calcLimit();
                                        break;
                                    }
                                }
                                if (!found) {
                                    VTrendLine line = new VTrendLine(chart, items[i]);
                                    line.calcLimit();
                                    trendLineList.add(line);
                                }
                            }
                            drop = true;
                        }
                    }
                }

                size = trendLineList.size();
                // Lines beyond the listed count are disposed, then axis parameters are recomputed
                // without storing formats.
                if (drop) {
                    if (size > count) {
                        while (count < trendLineList.size()) {
                            VTrendLine trend = trendLineList.get(count);
                            trend.dispose();
                            trendLineList.remove(count);
                        }
                    }
                    calcAxisParams(xaxes, false);
                    calcAxisParams(yaxes, false);
                } else {
                    for (int i = 0; i < size; i++) {
                        trendLineList.get(i).dispose();
                    }
                    trendLineList.clear();
                    trendLineList = null;
                }
            } else {
                // With no trend lines left, a selected trend line (item 21) is deselected.
                if (chart.getSelectItem() == 21) {
                    chart.setSelectedItem(0);
                    chart.setDataIndex(0);
                }

                if (trendLineList != null) {
                    int size = trendLineList.size();
                    for (int i = 0; i < size; i++) {
                        trendLineList.get(i).dispose();
                    }
                    trendLineList.clear();
                    trendLineList = null;
                }
            }

            // Each linked renderer triggers another parameter pass.
            if (chartDrawList != null) {
                for (DataLabelBase drawList : chartDrawList) {
                    if (drawList.isLinked()) {
                        calcAxisParams(xaxes, false);
                        calcAxisParams(yaxes, false);
                    }
                }
            }

            // A second pass runs when checkDeltaValues clamped an offset.
            layoutChartArea(bCircle, bounds.a, bounds.b, bounds.c, bounds.d);
            if (checkDeltaValues()) {
                layoutChartArea(bCircle, bounds.a, bounds.b, bounds.c, bounds.d);
            }

            if(chartDrawList != null){
                for(DataLabelBase draw : chartDrawList){
                    draw.layout();
                }
            }
            if(trendLineList != null){
                int size = trendLineList.size();
                for(int i =0; i < size; i++){
                    trendLineList.get(i).calculate();
                }
            }
        }
        // A pending conversion or drag reports the old and new plot bounds to
        // ChartCommage.setBounds and clears its flags.
        com.android.a.a.ae r = chart.getOldConverRect();
        if (r != null && chart.isConversion()) {
            if (!chart.isAreaOuter()) {
                if (temp2 == null) {
                    temp2 = new com.android.a.a.ae();
                }
                // An outward conversion uses the full model size instead of the plot.
                if(chart.isConversionOut())
                    temp2.setBounds(0, 0, chart.getModelWidth(),
                            chart.getModelHeight());
                else
                    temp2.setBounds((int) (plotRect.getX() + getX()),
                            (int) (plotRect.getY() + getY()),
                            (int) plotRect.getWidth(),
                            (int) plotRect.getHeight());
                ChartCommage.setBounds(chart, r, temp2);
                chart.setConversion(false);
                chart.setOldConverRect(null);
                chart.setChartDrag(false);
            }
        } else if (oldPlotRect != null && chart.isChartDrag()) {
            if (!chart.isAreaOuter()) {
                if (!chart.isLinkChart() && !chart.isDialogChart() && !chart.isPrintChart()) {
                    if (temp2 == null) {
                        temp2 = new com.android.a.a.ae();
                    }
                    temp2.setBounds((int) (plotRect.getX() + getX()),
                            (int) (plotRect.getY() + getY()),
                            (int) plotRect.getWidth(),
                            (int) plotRect.getHeight());
                        ChartCommage.setBounds(chart, oldPlotRect, temp2);
                }
                chart.setChartDrag(false);
                chart.setFloatConversion(false);
            }
        }

        // When the union bounds of the attached objects lie wholly outside the model area,
        // ChartCommage.limitBounds is called.
        EditableObject[] objs = AttrHelper.getFieldArrayDefault(chart.isheet,chart.chartIndex);
        if (objs != null && !chart.isLinkChart() && !chart.isDialogChart() && !chart.isPrintChart()) {
            com.android.a.a.d.p rect = emo.commonkit.ShapeUtils2.unionBounds(objs);
            double x = rect.getX();
            double y = rect.getY();
            double w = rect.getWidth();
            double h = rect.getHeight();
            if (x > chart.getModelWidth() || y > chart.getModelHeight()
                    || x + w < 0    || y + h < 0) {
                ChartCommage.limitBounds(chart);
            }
        }
        // The plot rectangle in chart coordinates and this area's position are recorded for the
        // next recalc's drag handling.
        if (temp1 == null) {
            temp1 = new com.android.a.a.ae();
        }
        temp1.setBounds((int) (plotRect.getX() + getX()), (int) (plotRect.getY() + getY()),
                (int) plotRect.getWidth(), (int) plotRect.getHeight());
        if (oldPlotRect == null) {
            oldPlotRect = new com.android.a.a.ae();
        }
        oldPlotRect.setRect(temp1);
        oldAreaX = getX();
        oldAreaY = getY();

    }

    /**
     * 删除指定Series
     * @param index index of series
     */
    public void removeSeries(int index) {
        // index counts among all series; negative or out-of-range values are ignored. Both
        // attribute groups of the series are removed before the flags and dataChange.
        if (index < 0)
            return;
        int items[] = emo.chart.attr.ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex, -1);
        if (items != null && index < items.length) {
            emo.chart.attr.ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 720896, items[index]);
            emo.chart.attr.ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 655360,     items[index]);
            AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
            AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
            chart.dataChange();
        }
    }
    @Override
    public void run() {
        // Worker body: waits 300 ms unless pickType is 2, then hit-tests the renderer chosen by
        // pick and stores di in the chart. An interrupt during the wait ends it silently.
        try{
            if(pickType != 2)
                Thread.sleep(300);
            di = chartDrawList.get(chart.getDrawIndex()).getHitIndex(pickType, pickPoint,
                    chart.getWidthScale(), chart.getHeightScale());
            chart.setDataIndex(di);
            if (di == 0) {
                return;
            }
            // Non-zero low 16 bits select item 14; otherwise item 13 is selected and the worker
            // reference cleared.
            if ((di & 0xFFFF) != 0) {
                chart.setSelectedItem(14);
            } else {
                chart.setSelectedItem(13);
                if (t != null) {
                    t.interrupt();
                    t = null;
                }
            }
        }catch (InterruptedException e){

        }
    }


    // 设置表格选中与否
    public void setTableSelected(boolean bSelect) {
        // Item 12 selects the table; the data index is always reset.
        chart.setSelectedItem(bSelect ? 12 : -1);
        chart.setDataIndex(0);
    }
    /**
     * 展现/隐藏 数据表格
     * @param visible data table is visible
     */
    public void setTableVisible(boolean visible) {
        // Only bit 2 of the visibility word changes; isTableVisible reads the same bit.
        int flags = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex,
                196608, -197);
        AttrHelper.setIntAttrDefault(chart.isheet, chart.chartIndex,
                196608, -197,
                AttrHelper.setFlagBit(flags, visible, 2));
    }

    /**
     * 设置数据表显示选项
     * @param type 0 到 2
     */
    public void setDataTableOption(int type) {
        // Option 0 hides, 1 shows, 2 shows with keys: bit 2 of the visibility word and bit 0 of
        // the table flag word. Out-of-range values change nothing.
        if (type < 0 || type > 2) {
            return;
        }
        int visibleFlags = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex,
                196608, -197);
        AttrHelper.setIntAttrDefault(chart.isheet, chart.chartIndex,
                196608, -197,
                AttrHelper.setFlagBit(visibleFlags, type > 0, 2));

        int flags = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex,
                393216,
                -192);
        AttrHelper.setIntAttrDefault(chart.isheet, chart.chartIndex,
                393216,
                -192,
                AttrHelper.setFlagBit(flags, type == 2, 0));
    }
    /**
     * 设置数据表格的线条标志
     * @param flag line flag
     */
    public void setTableLineFlag(int flag) {
        // Overwrites the whole table flag word, including the key bit that setDataTableOption
        // manages.
        AttrHelper.setIntAttrDefault(chart.isheet, chart.chartIndex,
                393216,
                -192, flag);
    }

    /**
     * 放大、缩小图表
     * @param scale scale
     */
    @Override
    public void setXScale(float scale) {
        // Stored in the chart attribute store; layoutElement writes it when a title needs room.
        AttrHelper.setFloatAttr(chart.isheet, chart.chartIndex, 262144,
                16211, scale);
    }

    /**
     * 放大、缩小图表
     * @param scale scale
     */
    @Override
    public void setYScale(float scale) {
        AttrHelper.setFloatAttr(chart.isheet, chart.chartIndex, 262144,
                16212, scale);
    }

    /**
     * 放大、缩小图表
     * @param scale scale
     */
    @Override
    public void setWidthScale(float scale) {
        AttrHelper.setFloatAttr(chart.isheet, chart.chartIndex, 262144,
                16213, scale);
    }

    /**
     * 放大、缩小图表
     * @param scale scale
     */
    @Override
    public void setHeightScale(float scale) {
        AttrHelper.setFloatAttr(chart.isheet, chart.chartIndex, 262144,
                16214, scale);
    }
    /**
     * 设置横坐标轴标签
     * @param c label
     * @return 结果非空时返回 -1，否则返回 0
     */
    public int setCategoryAxisLabel(String c) {
        // Writes the label, sets both change flags and notifies; -1 when the editor's result is
        // non-empty, 0 otherwise.
        String result=emo.chart.data.edit.CategoryEditor.setLabel(chart.isheet, chart.chartIndex, c, 0);
        AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
        AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
        chart.dataChange();
        return result.length()!=0?-1:0;
    }

    /**设置图表所选类型*/
    public void setPickType(int _pickType) {
        // Takes effect on the next pick or worker run.
        this.pickType = _pickType;
    }

    public void setSelected(boolean selected){
        chart.setSelectedItem(selected ? 1 : -1);
        chart.setDataIndex(0);
    }

    public void setDI(int dataIndex){
        // Overrides the cached hit index that pick returns on a quick repeat.
        this.di=dataIndex;
    }

    /**设置横坐标轴标签*/
    public void setCategoryAxisLabel(String[] categoryLabels){
        // Same flags and notification as the single-label variant, without a result code.
        emo.chart.data.edit.CategoryEditor.setLabels(chart.isheet, chart.chartIndex, categoryLabels, 0);
        AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
        AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
    chart.dataChange();
    }

}
