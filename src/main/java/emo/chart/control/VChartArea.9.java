package emo.chart.control;
import com.android.a.a.ae;
import com.android.a.a.d.p;

import emo.chart.surface.ChartPlotRenderer;
import emo.chart.surface.ChartMetrics;
import emo.chart.surface.SeriesLayout;
import emo.chart.pie.ChartUtils;
import emo.chart.pie.DataLabelBase;
import emo.commonkit.AttrHelper;
import emo.editor.control.EditableObject;

import java.util.ArrayList;

/**
 * VChartArea 代表图表容器中所显示的图表
 */
public class VChartArea extends ChartInteriorRegion implements Runnable{
    // 属性构件类
    ChartMetrics attr;
    // 三维图的分析类
    SeriesLayout view3dModel;
    // 图表绘制列表
    private ArrayList<DataLabelBase> chartDrawList;
    private com.android.a.a.ae plotRect = new com.android.a.a.ae();
    private ArrayList<VAxis> xaxes = new ArrayList<VAxis>();
    private ArrayList<VAxis> yaxes = new ArrayList<VAxis>();
    // 3D Axis
    private ArrayList<VAxis> zaxes = new ArrayList<VAxis>();
    private int pickType = 0;

    private ArrayList<VTrendLine> trendLineList;

    private com.android.a.a.ae temp2;
    private com.android.a.a.ae temp1;
    private com.android.a.a.ae oldPlotRect;
    // 上一次的 X、Y
    private int oldAreaX;
    private int oldAreaY;

    // 是否三维图
    private boolean draw3D;
    private boolean pieFirst;

    /**
     * 图表大小改变，需重新确定绘图区域大小和布局
     */
    public void recalc(){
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

        if(flag == 1 ){  // 是combo图表，需要获得第一个系列的图表类型
            int[] seriesIndexs = emo.chart.attr.ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex, 0);
            if(seriesIndexs != null && seriesIndexs.length != 0 )
            {
                // The series type packs the chart type in the high 16 bits and the subtype in the
                // low 16. For example, 0x00010004 gives type 1 and subType 4. A value of -1 keeps
                // the chart-level type and subtype.
                int seriesType = AttrHelper.getIndexedIntAttr(chart.isheet, chart.chartIndex, 655360, seriesIndexs[0], 16243);
                if (seriesType != -1) {
                    type = seriesType >> 16;
                }
                if (seriesType != -1) {
                    subType = seriesType & 0x0000FFFF;
                }
            }
        }

        // Only these type/subtype pairs take the 3D layout path. Every other combination,
        // including the combo first-series type, goes through the 2D branch.
        if ((type == 0 && subType > 2 && subType <= 6) //3D bar
                || (type == 1  && subType > 2 && subType <=5)//3D line
                || type == 10 || type == 11 || type == 12 || type == 13//3D chart, pie etc.
                || (type == 2 && subType  == 6 )//3D pyramid
                || (type == 5 && subType > 2 && subType < 6)) { //3D area

            // This shifts the plot 8 units right and narrows it by the same amount, so the right
            // edge stays where it was.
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

            calcLimits();
            layout3DPlotArea();
            layoutChartArea3D();
            adjustScaleTitleExtents();
            // This clamps each side to at least 10, after the 3D layout and before the draw list
            // lays itself out.
            plotRect.c = plotRect.c < 10 ? 10: plotRect.c;
            plotRect.d = plotRect.d < 10 ? 10: plotRect.d;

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
            // Leaving 3D drops the 3D attribute and analysis objects.
            attr = null;
            view3dModel = null;
            // A draw list holding exactly one ChartPlotRenderer is the 3D plot. It is disposed and
            // the z axes are cleared before the 2D axes are built.
            if (chartDrawList != null && chartDrawList.size() == 1 && chartDrawList.get(0) instanceof ChartPlotRenderer) {
                int size = chartDrawList.size();
                for (int i = 0; i < size; i++) {
                    chartDrawList.get(i).dispose();
                }
                chartDrawList.clear();
                chartDrawList = null;
                zaxes.clear();
            }
            initAxesByType();

            draw3D = false;
            calcLimits();

            if (chart.getChartType() == 8) {
                calBubble();
            }

            bCircle = layoutCircle();

            // Axis parameters are computed here without trend lines. They are computed again
            // below, with false, once visible trend lines exist.
            calcAxisParams(xaxes, true);
            calcAxisParams(yaxes,true);

            // 重新定位现有的Trend Line
            int[] items = emo.chart.attr.ChartEditUtil.getTrendLines(chart.isheet, chart.chartIndex);
            if (items != null) {
                if ( trendLineList == null) {
                    trendLineList = new ArrayList<VTrendLine>();
                }
                boolean drop = false;
                int[] serieses = emo.chart.attr.ChartEditUtil.getSeriesIds(chart.isheet, chart.chartIndex);
                // 判断当前选中的Trend Line是否已经被删除
                if (chart.getSelectItem() == 21
                        && !ChartUtils.contains(serieses, (chart.getDataIndex() >> 16) - 1)) {
                    chart.setSelectedItem(0);
                    chart.setDataIndex(0);
                }
                int count = items.length;
                int size = trendLineList.size();
                int idx = 0;
                // i counts every trend line item, while idx counts only reused list entries, so
                // idx never exceeds i. While i is below the old list size, entries are reused in
                // order and re-pointed at the current item. Past that, an entry with the same
                // index is reused, or else a new line is created.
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

                // drop is true when at least one trend line is visible.
                size = trendLineList.size();
                if (drop) {
                    // Entries at positions count and above are disposed and removed, so the list
                    // never holds more entries than there are trend line items.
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
                    // When no trend line is visible, every line is released and the list is
                    // nulled.
                    for (int i = 0; i < size; i++) {
                        trendLineList.get(i).dispose();
                    }
                    trendLineList.clear();
                    trendLineList = null;
                }
            } else {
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

            if (chartDrawList != null) {
                for (DataLabelBase drawList : chartDrawList) {
                    // The axes are recomputed once for each draw entry that asks for it.
                    if (drawList.needsRecalcAxis()) {
                        calcAxisParams(xaxes, false);
                        calcAxisParams(yaxes, false);
                    }
                }
            }

            layoutChartArea(bCircle, bounds.a, bounds.b, bounds.c, bounds.d);
            // The layout runs a second time when checkDeltaValues reports that the first pass
            // changed the values.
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
        // A pending conversion maps the old rectangle onto either the whole model area or the new
        // plot rectangle in container coordinates. All conversion and drag flags are then cleared,
        // so it applies once.
        Rect2 r = chart.getOldConverRect();
        if (r != null && chart.isConversion()) {
            if (!chart.isAreaOuter()) {
                if (temp2 == null) {
                    temp2 = new com.android.a.a.ae();
                }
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

        EditableObject[] objs = AttrHelper.getObjects(chart.isheet,chart.chartIndex);
        if (objs != null && !chart.isLinkChart() && !chart.isDialogChart() && !chart.isPrintChart()) {
            com.android.a.a.d.p rect = emo.commonkit.ShapeUtils2.getBounds(objs);
            double x = rect.getX();
            double y = rect.getY();
            double w = rect.getWidth();
            double h = rect.getHeight();
            // Bounds are limited only when the union of the objects lies wholly outside the model
            // area.
            if (x > chart.getModelWidth() || y > chart.getModelHeight()
                    || x + w < 0    || y + h < 0) {
                ChartCommage.limitBounds(chart);
            }
        }
        if (temp1 == null) {
            temp1 = new com.android.a.a.ae();
        }
        // The plot rectangle is saved in container coordinates, together with the area position,
        // and the next drag mapping starts from it.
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
        if (index < 0)
            return;
        // index is a position in the series list, not a series id. Both the 720896 and the 655360
        // entries for that series are removed before the chart is marked dirty and refreshed.
        int items[] = emo.chart.attr.ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex, -1);
        if (items != null && index < items.length) {
            emo.chart.attr.ChartEditUtil.removeItem(chart.isheet, chart.chartIndex, 720896, items[index]);
            emo.chart.attr.ChartEditUtil.removeItem(chart.isheet, chart.chartIndex, 655360,     items[index]);
            AttrHelper.markDataDirty(chart.isheet, chart.chartIndex, true);
            AttrHelper.markViewDirty(chart.isheet, chart.chartIndex, true);
            chart.dataChange();
        }
    }

    /*.以下是拾取图形,数据标签相关的方法。.................................................... .*/
    private int di;
    private com.android.a.a.ac pickPoint;
    private Thread t;
    @Override
    public void run() {
        try{
            // Picks other than type 2 wait 300 ms first.
            if(pickType != 2)
                Thread.sleep(300);
            di = chartDrawList.get(chart.getDrawIndex()).pick(pickType, pickPoint,
                    chart.getWidthScale(), chart.getHeightScale());
            chart.setDataIndex(di);
            // A data index of 0 means nothing was hit, so the selected item is left unchanged.
            if (di == 0) {
                return;
            }
            // Nonzero low 16 bits select item 14; otherwise item 13 is selected.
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
        chart.setSelectedItem(bSelect ? 12 : -1);
        chart.setDataIndex(0);
    }
    /**
     * 展现/隐藏 数据表格
     * @param visible data table is visible
     */
    public void setTableVisible(boolean visible) {
        int flags = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex,
                196608, -197);
        // Bit 2 of the 196608/-197 flags controls whether the data table is shown.
        AttrHelper.setIntAttr(chart.isheet, chart.chartIndex,
                196608, -197,
                AttrHelper.setBit(flags, visible, 2));
    }

    /**
     * 设置数据表显示选项
     * @param type 0 到 2
     */
    public void setDataTableOption(int type) {
        // Values outside 0 to 2 are ignored. 0 hides the table, 1 shows it, and 2 shows it and
        // also sets bit 0 of the 393216/-192 flags.
        if (type < 0 || type > 2) {
            return;
        }
        int visibleFlags = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex,
                196608, -197);
        AttrHelper.setIntAttr(chart.isheet, chart.chartIndex,
                196608, -197,
                AttrHelper.setBit(visibleFlags, type > 0, 2));

        int flags = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex,
                393216,
                -192);
        AttrHelper.setIntAttr(chart.isheet, chart.chartIndex,
                393216,
                -192,
                AttrHelper.setBit(flags, type == 2, 0));
    }
    /**
     * 设置数据表格的线条标志
     * @param flag line flag
     */
    public void setTableLineFlag(int flag) {
        // This replaces the whole 393216/-192 value, including bit 0 written by
        // setDataTableOption.
        AttrHelper.setIntAttr(chart.isheet, chart.chartIndex,
                393216,
                -192, flag);
    }

    /**
     * 放大、缩小图表
     * @param scale scale
     */
    @Override
    public void setXScale(float scale) {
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
        String result=emo.chart.data.edit.CategoryEditor.setLabel(chart.isheet, chart.chartIndex, c, 0);
        AttrHelper.markDataDirty(chart.isheet, chart.chartIndex, true);
        AttrHelper.markViewDirty(chart.isheet, chart.chartIndex, true);
        chart.dataChange();
        // This returns -1 when the editor returns a non-empty string and 0 when the string is
        // empty.
        return result.length()!=0?-1:0;
    }

    /**设置图表所选类型*/
    public void setPickType(int _pickType) {
        this.pickType = _pickType;
    }

    public void setSelected(boolean selected){
        // Selecting sets item 1 and deselecting sets -1. Both reset the data index.
        chart.setSelectedItem(selected ? 1 : -1);
        chart.setDataIndex(0);
    }

    public void setDI(int dataIndex){
        this.di=dataIndex;
    }

    /**设置横坐标轴标签*/
    public void setCategoryAxisLabel(String[] categoryLabels){
        emo.chart.data.edit.CategoryEditor.setLabels(chart.isheet, chart.chartIndex, categoryLabels, 0);
        AttrHelper.markDataDirty(chart.isheet, chart.chartIndex, true);
        AttrHelper.markViewDirty(chart.isheet, chart.chartIndex, true);
    chart.dataChange();
    }
}
