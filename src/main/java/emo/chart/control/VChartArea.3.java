package emo.chart.control;

import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.q;
import com.android.a.a.d_2;
import com.android.a.a.aa;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.ah;

import app.ui.widget.FormatAttributes;
import emo.chart.attr.ChartEditUtil;
import emo.chart.pie.ChartUtils;
import emo.chart.surface.ChartAxis;
import emo.chart.surface.Point3D;
import emo.commonkit.AttrHelper;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontGraphics;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.model.AttributeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> Title:   图表的绘图区对象</p>
 *
 */
public class VChartArea extends ChartInteriorRegion implements Runnable {

    private com.android.a.a.ac[] handPoint;

    // 绘制数据表图例项的宽
    private int tableKeyWidth;

    // x坐标轴对象
    private VAxis xaxis;

    // 绘制绘图区区域
    private com.android.a.a.ae plotRect = new com.android.a.a.ae();

    // 绘制数据表格区
    private com.android.a.a.ae tableArea_rect = new com.android.a.a.ae();

    /**
     * 绘制所有Axis的刻度标签注释和标题
     */
    private void drawAxisAnnotationsAndTitle(com.android.a.a.p g, List axesList, boolean draw, int workSheet, float zw, float zh) {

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

        if (!ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex))
            return;

        int xtextColorj = chart.getDataTableShareTextAttIndex(true);
        int ytextColorj = chart.getDataTableShareTextAttIndex(false, zw);

        CompositeFont xFontA = ChartUtils.getTextFont(xtextColorj, chart.isheet);
        CompositeFont yFontA = ChartUtils.getTextFont(ytextColorj, chart.isheet);
        if (xFontA == null || yFontA == null)
            return;

        com.android.a.a.q g2d = (com.android.a.a.q) g;
        FontGraphics fg = FontGraphics.createGraphics(g2d);

        FormatAttributes xFormat = AttributeUtils.buildStyleInto(xtextColorj, chart.isheet.getBook().getAttrLib(),
                ChartCommage.fontAttr);
        CharStyle xCs = ChartUtils.toCharStyle(xFormat);

        FormatAttributes yFormat = AttributeUtils.buildStyleInto(ytextColorj, chart.isheet.getBook().getAttrLib(),
                ChartCommage.fontAttr);
        CharStyle yCs = ChartUtils.toCharStyle(yFormat);

        FontFamilyGroup yfont = (FontFamilyGroup) yFontA.getFont();
        int[] labImport = ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex);
        if (labImport == null)
            return;

        FontFamilyGroup xfont = (FontFamilyGroup) xFontA.getFont();
        /** 设置绘图区字体 */
        fg.setFont(yfont, yCs);
        fg.setColor(workSheet == 0 && xFormat != null && xFormat.getBackColor() != null ? yFormat.getBackColor() : com.android.a.a.g.DEFAULT_TEXT);

        com.android.a.a.aa paint2 = g2d.getPaint();

        List yList = new ArrayList(); // 格式化后的值
        List xList = new ArrayList(); // 数字格式信息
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
        int[] dataPointsIndex = new int[labImport.length];
        int seriesCount = AttrHelper.getGroupCount(chart.isheet, chart.chartIndex);
        int ct = chart.getChartType();
        int cst = chart.getChartSubType();
        int k = 0;
        boolean isfirst = false;

        for (int i = 0; i < seriesCount; i++) {
            int[] points = ChartEditUtil.getGroupSeries(chart.isheet, chart.chartIndex, i);
            if (points == null || points.length == 0)
                continue;
            // A packed value holds the series chart type in the high 16 bits and the subtype in
            // the low 16 bits. For example, 0x00020001 gives type 2, subtype 1. A value of -1
            // falls back to the chart's own type and subtype.
            int dir = AttrHelper.getSeriesAttribute(chart.isheet, chart.chartIndex, 655360, points[0], 16243);
            int tye = dir == -1 ? ct : dir >> 16;
            int typ = dir == -1 ? cst : dir & 0xFFFF;
            // Only the first group decides the order. isfirst is never reset, so every later group
            // uses the same order.
            if (i == 0) {
                /** 倒序排列 */
                if ((tye == 0 || tye == 2 || tye == 5) && (typ == 1 || typ == 2 || typ == 4 || typ == 5)) {
                    isfirst = true;
                } else if (tye == 1 && (typ == 0 || typ == 3) || (tye == 10 || tye == 11 || tye == 12) && typ == 3) {
                    int dir2 = AttrHelper.getContainerAttribute(chart.isheet, chart.chartIndex, 131072, 0, 29, -140);
                    isfirst = !AttrHelper.hasFlag(dir2, 7);
                }
            }
            int length = points.length;
            // k advances in step with yList and xList. Entry i of dataPointsIndex, yList and xList
            // always describe the same series.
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
        int grayscale = AttrHelper.getAttributeValue(chart.isheet, chart.chartIndex, 393216, 27);
        int thickness = AttrHelper.getSubAttribute(chart.isheet, chart.chartIndex, 393216, 27, -153);
        // A thickness of -1 means none is set and is treated as 1. cthickness is half of any
        // thicker value, so 5 gives 2.
        if (thickness==-1)
        	thickness=1;
        int cthickness=1;
        if(thickness>1)
        	cthickness=thickness / 2;
        // The clip set below is undone by the restore at the end of the method.
        Object oldClip=com.android.a.a.d_2.save(g);
        com.android.a.a.ae arear = this.tableArea_rect;
        com.android.a.a.ae plotRect = this.getModelBounds();
        com.android.a.a.ae rect;
        if (this.isDraw3D()) { // 当是3d时用pr区域
            // 重新计算表格区域

            int cxk = this.getView3dAttr().getDataLabelOffset();

            // In compact 3D layout, within these angle ranges, the table spans the horizontal axis
            // on screen. For example, end points at x=300 and x=100 give x=100 and width=200. The
            // height is only 1.
            if (this.getView3dAttr().isCompactLayout() && (cxk >= 0 && cxk < 45 || cxk >= 135 && cxk < 224 || cxk >= 315 && cxk <= 360)) {
                ChartAxis ax1 = (ChartAxis) this.getXAxes(0);
                ChartAxis ax2;
                // The first X axis is swapped for the first Y axis when it is vertical, so the
                // span is always taken from the horizontal axis.
                if (ax1.isVertical()) {
                    ax1 = (ChartAxis) this.getYAxes(0);
                }
                ax2 = ax1;
                Point3D[] points = ax2.getPoints();
                Point3D p1 = points[0];
                Point3D p2 = points[points.length - 1];

                int width = (int) Math.abs(p2.getScreenX() - p1.getScreenX());
                double maxX = p1.getScreenX() < p2.getScreenX() ? p1.getScreenX() : p2.getScreenX();

                rect = new com.android.a.a.ae((int) maxX, (int) p1.getScreenY(), width, 1);
            } else {
                com.android.a.a.ae pr = this.getPlotRect();
                com.android.a.a.ae mr = this.getModelDrawingArea();
                // The width runs from the plot's left edge to the right edge of the model drawing
                // area. The height then grows by the height of the title on the side chosen below.
                rect = new com.android.a.a.ae(pr.a, pr.b, mr.c - pr.a, pr.d);

                int[] bt = ChartEditUtil.getSeriesByAxis(chart.isheet, chart.chartIndex, true, true, false);

                int axis1 = -1;
                if (bt != null && bt.length > 0)
                    axis1 = ChartEditUtil.getSeriesTypeInfo(chart.isheet, chart.chartIndex, bt[0]) >> 16;
                VTitle axisa;
                if (axis1 == 1) {
                    axisa = chart.getYTitle();
                } else {
                    axisa = chart.getXTitle();
                }
                if (axisa != null)
                    rect.height += axisa.getHeight();
            }
        } else {
            rect = this.getPlotRect();
        }

        /** 将超过绘制范围的数据点裁剪掉不绘制*/
        g.clipRect(0, 0, (int) ((plotRect.c + cthickness) * zw), (int) ((plotRect.d + cthickness) * zh));

        String[][] text = ChartUtils.layoutColumnTexts(this.chart, xtextColorj, xfont, xCs, rect);

        /** 数据表最大数据点数量 */
        int maxPointCount = chart.getMaxPointNum();

        int titleHeight = xFontA.getHeight();

        /** 数据表头部X坐标 */
        int x = rect.x;
        int x2 = arear.a;

        int y2 = arear.b;
        int y = arear.b;
        int width = rect.width;

        int hs = ChartUtils.getKeyHeight(this.chart, xtextColorj);

        // maxPointCount must be positive, because zero throws ArithmeticException here. wd is the
        // column width less a 4-pixel inset. For example, width 400 with 5 points gives tWidth 80
        // and wd 76.
        int tWidth = width / maxPointCount;
        int wd = tWidth - 4;

        // Bit 0 turns on the legend keys and their offset before series names. Bit 1 turns on
        // lines between rows, bit 2 lines between columns, and bit 3 the outer frame.
        int lineFlags = AttrHelper.getAttributeValue(chart.isheet, chart.chartIndex, 393216, -192);
        boolean isGriline = (lineFlags & 0x01) == 0x01;
        boolean isHGriline = (lineFlags >> 1 & 0x01) == 0x01;
        boolean isVGriline = (lineFlags >> 2 & 0x01) == 0x01;
        boolean isVFrame = (lineFlags >> 3 & 0x01) == 0x01;

        int column = maxPointCount;
        int[] columnXlocation = new int[column];
        this.handPoint = new com.android.a.a.ac[8];
        for (int i = 0; i < column; i++) {
            // Multiplying before dividing keeps rounding from adding up across columns. For
            // example, x=10, width=100 and 3 points give 10, 43, 76.
            columnXlocation[i] = x + i * width / maxPointCount;
        }
        boolean emp = ChartUtils.isEmpty(text);
        int pattern = AttrHelper.getLinePattern(chart.isheet, chart.chartIndex);
        int style = AttrHelper.getLineStyle(chart.isheet, chart.chartIndex);
        int color = AttrHelper.getLineColor(chart.isheet, chart.chartIndex);
        // In the branches below, a value below 1 draws plain lines and a value above 1 draws
        // styled lines. Exactly 1 draws no grid or frame lines.
        int gridLocation = AttrHelper.getSharedAttribute(chart.isheet, 268435487, grayscale, -155);
        int y1;
        // When the header has text and the X axis labels are not drawn, the table moves up by y1.
        // This makes it start at rect.y + rect.height instead of at the stored table position.
        if (chart.getChartType() != 1 && !this.xaxis.isAnnoDrawn() && !emp) {
            y1 = arear.b - rect.y - rect.height;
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
            for (int ic = 0; ic < column && ic < text.length; ic++) {
                // When reversed, header text ic is drawn in the mirrored column, column - 1 - ic.
                int ii = reversed ? column - 1 - ic : ic;
                if (temHight < text[ic].length)
                    temHight = text[ic].length;
                int len = text[ic].length;
                for (int j3 = 0; j3 < len; j3++) {
                    // A one-line header is centred in the column, while wrapped headers are
                    // left-aligned at the 4-pixel inset.
                    if (len == 1)
                        ChartUtils.drawString(fg, yFontA, text[ic][j3], (int) (columnXlocation[ii] * zw + (wd * zw - ChartUtils.getStringWidth(text[ic][j3], yFontA, yfont, yCs)) / 2.0F + 4.0F * zw), (int) ((titleHeight * j3 + y2 + 1) * zh));
                    else
                        ChartUtils.drawString(fg, yFontA, text[ic][j3], (int) ((columnXlocation[ii] + 4) * zw), (int) ((titleHeight * j3 + y2 + 1) * zh));
                }
            }
            af4.getCanvas().restore();
            // The header band is the tallest header times the line height, plus 3. For example, 2
            // lines at height 14 give 31.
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
                    // The right edge is already in device pixels, so the horizontal zoom passed is
                    // 1. X and width are rounded separately, the same way as the frame rectangle
                    // below.
                    ChartUtils.drawLine(g, right, y2, right, y2 + zoomHeight, 1.0F, zh, workSheet, pattern, color, 12);
                } else if (gridLocation > 1) {
                    ChartUtils.drawStyledLine(chart.isheet, grayscale, g, columnXlocation[0], y2, columnXlocation[0], y2 + zoomHeight, draw, workSheet, zw, zh);
                    ChartUtils.drawStyledLine(chart.isheet, grayscale, g, x + width, y2, x + width, y2 + zoomHeight, draw, workSheet, zw, zh);
                }
            }

            // Slots 0 to 2 hold header corners. Row handles start at handIndex, which is 3 with a
            // header and 0 without one.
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
        // Series names start after the legend key plus 8 pixels when keys are drawn, and 4 pixels
        // in otherwise.
        if (isGriline)
            xis = this.tableKeyWidth + 8;
        else
            xis = 4;

        text = ChartUtils.layoutSeriesNames(chart, x - xis - 8, xtextColorj, xfont, xCs);

        int lef;
        if (!isGriline && ChartUtils.skipsNameOffset(this.chart)) {
            lef = x;
        } else {
            // The name column's left edge is clamped to 0 below so it never starts off the drawing
            // area.
            lef = x - ChartUtils.lastTextWidth - xis - 8;
        }
        if (lef < 0) {
            lef = 0;
        }

        this.handPoint[handIndex] = new com.android.a.a.ac(lef, y);
        int nextIndex = handIndex + 1;
        // Without a header, the top-right handle goes in slot 2. Slot 1 is filled with the
        // bottom-left corner at the end.
        if (emp) {
            this.handPoint[nextIndex + 1] = new com.android.a.a.ac(x + width, y);
        }

        int map = text.length;

        int len2 = yList.size();

        // Only as many rows are drawn as there are both series names and value lists.
        map = map > len2 ? len2 : map;
        int locationMode = ChartEditUtil.getLocationMode(chart.isheet, chart.chartIndex);
        int forColor = AttrHelper.getForeColor(chart.isheet, chart.chartIndex);

        for (int i2 = 0; i2 < map; i2++) {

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
            int nameLines = text[i2].length;
            for (int j2w = 0; j2w < nameLines; j2w++) {
                ChartUtils.drawString(fg, yFontA, text[i2][j2w], (int) ((lef + xis) * zw), (int) ((y + titleHeight * j2w + 1) * zh));
            }

            String[] texts = (String[]) yList.get(i2);

            int[] xNF = (int[]) xList.get(i2);
            int len3 = texts == null ? 0 : texts.length;
            // The centring offsets below read ChartUtils.lastTextWidth. Resetting it here keeps a
            // row from starting with the previous row's width.
            ChartUtils.lastTextWidth = 0;
            for (int j2i = 0; j2i < len3; j2i++) {
                // When reversed, value j2i goes into the mirrored column, matching the header
                // order.
                int ji = reversed ? len3 - 1 - j2i : j2i;

                if (text[i2].length > 1) {
                    String[] texts2 = ChartUtils.wrapText(texts[j2i], wd, xFontA, xfont, xCs);
                    // Wrapped values are cut to the number of lines of the series name, so they
                    // fit the row height.
                    int lineCount = text[i2].length < texts2.length ? text[i2].length : texts2.length;
                    for (int j2w = 0; j2w < lineCount; j2w++)
                        ChartUtils.drawString(fg, yFontA, texts2[j2w], (int) ((columnXlocation[ji] + 4 + (wd - ChartUtils.lastTextWidth) / 2) * zw), (int) ((y + titleHeight * j2w + 1) * zh));
                } else {
                    // A value with no number-format entry uses format 0.
                    int nf = (xNF != null && j2i < xNF.length) ? xNF[j2i] : 0;
                    ChartUtils.drawString(fg, yFontA, ChartUtils.formatValueText(texts[j2i], nf, wd, xFontA, xfont, xCs), (int) ((columnXlocation[ji] + 4 + (wd - ChartUtils.lastTextWidth) / 2) * zw), (int) ((y + 1) * zh));
                }

            }
            af.getCanvas().restore();
            // Each row advances like the header: its line count times the line height, plus 3.
            y += text[i2].length * titleHeight + 3;
            // The last row gets no separator, because the frame or table end closes it.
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
            if (gridLocation < 1) {

                for (int i3 = 1; i3 < column; i3++) {
                    // y is clamped to one pixel above the model bounds' height, so the bottom of
                    // each column line stays inside the clip.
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


        if (isVFrame) {

            // The frame bottom is clamped the same way so it is not clipped away.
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
        this.tableArea_rect.x = lef;
        this.tableArea_rect.y = y2;
        this.tableArea_rect.width = x + width - lef;
        // The bottom handles go in slot nextIndex and two slots later, so the slots in between
        // stay unset.
        this.handPoint[nextIndex] = new com.android.a.a.ac(lef, y + 1);
        nextIndex += 2;
        this.handPoint[nextIndex] = new com.android.a.a.ac(x + width, y + 1);
        com.android.a.a.d_2.restore(g, oldClip);
    	fg.dispose();

    }

}
