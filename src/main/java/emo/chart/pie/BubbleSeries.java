/*
 * Computes, draws and hit-tests the bubbles of a bubble chart, and places their labels. initSeries
 * reads each series' z values and finds the largest magnitude. It scales every value to a radius
 * based on an eighth of the plot rectangle's shorter side, then calls buildLabels. drawData,
 * hitTest, getHitIndex, getPointIndices and buildLabels all read the bubbleRadii and negativeSize
 * arrays that initSeries fills, so initSeries must run before any of them. drawData resolves a
 * paint for each visible point from series attributes, per-point overrides and the fill mode,
 * fills the circle, then draws its border. clearData drops the radii and cached shapes, and
 * release calls it.
 */
package emo.chart.pie;

import emo.chart.attr.ChartDataUtil;
import emo.chart.attr.ChartEditUtil;
import emo.chart.control.ChartCommage;
import emo.chart.control.VChartArea;
import emo.commonkit.AttrHelper;
import emo.commonkit.FillAttrKit;
import emo.commonkit.CellTextUtil;
import emo.commonkit.font.CompositeFont;
import app.doors.AttributeTable;
import emo.d.formula.FormulaConstants;
import emo.ebeans.ThemeColors;
import emo.gradient.ExtendedGradientSpec;
import emo.gradient.TexturePatterns;
import emo.layout.ColorHelper;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.model.AttributeUtils;
import emo.style.TextStyle;

/**
 * 气泡图的序列对象。
 */
public class BubbleSeries extends PointChartBase {

    //负数的气泡,[序列索引][点索引]
    boolean[][] negativeSize;

    //气泡半径缓存，[序列索引 series index][点索引 point index]
    double[][] bubbleRadii;

    //最大值的绝对值
    double abs;
    //气泡的基础直径
    double baseSize;

    //最多点数
    int maxPointNumber;

    //缓存的测试图形，在 clearData 中释放
    com.android.a.a.ac labelShape;
    com.android.a.a.ac boundsShape;
    com.android.a.a.ac hitShape;

    /**
     * Local variables named plotRect in drawData and buildLabels hide this field; both methods
     * read the plot rectangle from the chart area instead. clearData sets the field to null.
     */
    com.android.a.a.ae plotRect;
    com.android.a.a.ae clipRect;


    /**
     * Radii are built in two passes. The first pass cleans every z value and finds abs, the
     * largest magnitude. The second pass turns each value into a fraction of abs. Example with
     * area scaling: a 400x240 plot gives baseSize 240/8 = 30; with attrValue 100, value 50 and abs
     * 200, the radius is sqrt(900*100*50/200/100) = sqrt(225) = 15. buildLabels runs last because
     * label placement reads the finished radii.
     */
    @Override
    public void initSeries() {

        // This call comes before the released check, so it runs on every call, including one that
        // only clears data.
        refreshBase();

        //do we need to release the chart?
        if (released) {
            // clearData is overridden, so this call drops this class's radii and shapes;
            // super.clearData then clears the inherited state. The early return leaves no radii,
            // and drawData and getHitIndex return at once while released is set.
            clearData();
            super.clearData();
            return;
        }

        // The loops below size bubbleRadii[i] from series[i].count, which they read after this
        // call.
        super.updateData(false);

        //get the orientation which can be either horizontal or vertical
        enabled = valueAxis.isVertical();

        //we cache, the amount of series in a local variable
        int seriesNumber = seriesIndexes.length;
        //get the max number of points in a series
        maxPointNumber = chart.getMaxPointNum();
        //pre-computed radius of every bubble
        bubbleRadii = new double[seriesNumber][];

        // Reset so a maximum from an earlier call cannot shrink the new bubbles.
        abs = 0;
        // When this attribute is 0, the radius grows with the square root of the value (area
        // scaling). Otherwise it grows linearly with the value.
        boolean sizeAreaScaling = AttrHelper.getAttrValue(chart.isheet,
                chart.chartIndex, 196608, axisType, -534) == 0;
        // When this attribute is 1, negative sizes are drawn at their magnitude and flagged in
        // negativeSize so drawData paints them in a fixed colour.
        boolean negativeSizeEnabled = AttrHelper.getAttrValue(chart.isheet,
                chart.chartIndex, 196608, axisType, -532) == 1;
        // Size percentage. The area branch uses it as is, and the linear branch uses the damped
        // testNew1 derived from it.
        int attrValue = AttrHelper.getAttrValue(chart.isheet, chart.chartIndex,
                196608, axisType, -533);

        // A series without z values keeps a null row here, which is why drawData checks the row
        // for null before indexing it.
        negativeSize = new boolean[seriesNumber][];
        //read all the z-values (z = size of the bubble)
        double[][] vSeriesYVlues = new double[seriesNumber][];
        //we proceed one series at a time
        for (int i = 0; i < seriesNumber; i++) {
            //pre-allocate the size/diameter of our bubbles
            bubbleRadii[i] = new double[series[i].count];
            //read the z-values
            vSeriesYVlues[i] = chart.getZValues(seriesIndexes[i]);

            //check the point size first
            if (vSeriesYVlues[i] != null) {
                //we proceed for each data point, and compute the max at the same time
                int twoToSum = vSeriesYVlues[i].length;
                // This row follows the length of the z values, while bubbleRadii[i] follows
                // series[i].count. The two lengths can differ, and the second pass guards against
                // that.
                negativeSize[i] = new boolean[twoToSum];
                for (int j = 0; j < twoToSum; j++) {
                    double value = vSeriesYVlues[i][j];
                    // NaN and infinite sizes count as 0 both for the maximum and, through the
                    // write-back below, for the radius pass.
                    if (Double.isNaN(value) || Double.isInfinite(value)) {
                        value = 0;
                    }
                    // A negative value never raises the maximum here. Only the enabled negative
                    // branch folds its magnitude into abs.
                    abs = Math.max(abs, value);

                    if (negativeSizeEnabled && value < 0) {
                        negativeSize[i][j] = true;
                        abs = Math.max(abs, -value);
                    } else {
                        abs = Math.max(abs, value);
                    }
                    // The cleaned value is stored back so the radius pass sees the same numbers
                    // that set abs.
                    vSeriesYVlues[i][j] = value;
                }

            }
        }
        //we skip '0' max
        if (Math.abs(abs - 0) < 1e-200) {
            // If all sizes are zero or missing, abs stays 0, and every formula below divides by
            // abs. Setting it to 1 keeps zero sizes at radius 0 instead of NaN.
            abs = 1.0d;
        }
        VChartArea chartArea = chart.getChartArea();
        com.android.a.a.ae _plotRect = chartArea.getPlotRect();
        //基础尺寸为绘图区较短边的 1/8
        baseSize = Math.min(_plotRect.c, _plotRect.d) / 8.0d;

        double testNew1;
        // Linear factor: values below 100 are used unchanged, and growth above 100 is damped to
        // three quarters. So 200 becomes 175 and 300 becomes 250.
        if (attrValue < 100) {
            testNew1 = attrValue;
        } else {
            testNew1 = (attrValue - 100) * 0.75 + 100.0;
        }

        for (int i = 0; i < seriesNumber; i++) {
            //for each series
            if (vSeriesYVlues[i] != null) {
                //of valid points
                int twoToSum = vSeriesYVlues[i].length;
                int numofPoints = series[i].count;
                for (int j = 0; j < twoToSum; j++) {
                    // bubbleRadii[i] has only count slots, so z values past the point count are
                    // skipped.
                    if (j < numofPoints) {
                        //we use a ratio since z can be a huge value
                        if (negativeSizeEnabled && vSeriesYVlues[i][j] < 0) {
                            // Value and product are negative here, and the leading minus makes the
                            // square-root argument positive. Example: baseSize 30, attrValue 100,
                            // value -50 and abs 200 give sqrt(225) = 15, the same as +50.
                            if (sizeAreaScaling) {
                                bubbleRadii[i][j] = Math.sqrt(-Math.pow(baseSize, 2) * attrValue *
                                        vSeriesYVlues[i][j] / abs / 100);
                            } else {
                                // With baseSize 30 and testNew1 100, a value of -50 over abs 200
                                // gives 30*100*(-0.25/100) = -7.5. The next line turns this into
                                // the radius 7.5.
                                bubbleRadii[i][j] = baseSize * testNew1 * (vSeriesYVlues[i][j] / abs / 100);
                                bubbleRadii[i][j] = -bubbleRadii[i][j];
                            }
                        } else {
                            if (sizeAreaScaling) {
                                bubbleRadii[i][j] = Math.sqrt(Math.pow(baseSize, 2) * attrValue *
                                        vSeriesYVlues[i][j] / abs / 100);
                            } else {
                                // A value equal to abs with testNew1 100 gives a radius of exactly
                                // baseSize, e.g. 30*100*(200/200/100) = 30.
                                bubbleRadii[i][j] = baseSize * testNew1 * (vSeriesYVlues[i][j] / abs / 100);
                            }
                        }
                    }
                }

            }

        }

        // Must follow the radius loops, because label placement offsets each label by
        // bubbleRadii[i][j].
        buildLabels();
    }

    /**
     * Draws each series in order, so later series paint over earlier ones. For each flagged point
     * whose scaled centre lies inside the plot rect, this picks a fill paint and a line setup,
     * which can come from a per-point override, then fills the bubble and draws its border.
     * Paints, line widths and colours that depend only on the series are resolved once per series,
     * outside the point loop.
     */
    @Override
    public void drawData(com.android.a.a.p g, boolean _printing, int _fillType, float _xRatio, float _yRatio) {

        //do we need to release the chart?
        if (released)
            return;

        int seriesNumber = seriesIndexes.length;

        AttributeTable table = chart.isheet.getOwner().getAttrTable();

        boolean singleSeries = isSingleSeries();
        // When true, per-point attributes are looked up under the key (series index << 16) + point
        // for fill, line and shape drawing. Otherwise the series values apply to every point.
        boolean star = hasSpecialObject(); // choice: as PointChartBase passes hasSpecialObject to allocArrays

        // One shared rectangle is reused for every bubble. Each branch sets its bounds right
        // before reading them, so that order must be kept.
        com.android.a.a.d.g rect = ChartUtils.sharedShape;

        //compute the full plot rect
        com.android.a.a.ae plotRect = chart.getChartArea().getPlotRect();

        //clip the rendering within the plot rect
        double left = plotRect.a * _xRatio;
        double top = plotRect.b * _yRatio;
        double write = (plotRect.a + plotRect.c) * _xRatio;
        double height = (plotRect.b + plotRect.d) * _yRatio;

        //circles are small in high resolution rendering
        //let's get the chart rect for the current rendering
        float chartZoom = 1;
        boolean doPrinterFix = false;
        com.android.a.a.q g2 = (com.android.a.a.q) g;
        if (_printing && ThemeColors.dpiScaleX != 1) {
            //printer
            chartZoom = 72f / ContentTypeUtil.pixelScales[0];
            doPrinterFix = true;
        }

        //we compute the required info only once
        //this will be used to alternate colors
        int twoToSum = chart.getChartSubType();
        // Colour-scheme inputs that are the same for all series are read once. actStartIndex and
        // datelabel come from the same attribute read, so they always hold equal values.
        int dataType = ChartEditUtil.getLastSeriesIndex(chart.isheet, chart.chartIndex); // choice: the count argument of getSeriesColor below, which ChartSeriesRenderer and ChartSeriesWriter take from getLastSeriesIndex
        int colorSeriesScheme = AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex);
        int actStartIndex = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);
        //取系列颜色使用的第几位作为起始索引
        int colorSeriesIndex = AttrHelper.getAttr16629(chart.isheet, chart.chartIndex);
        int datelabel = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);
        //let's draw each series
        for (int iseries = 0; iseries < seriesNumber; iseries++) {

            //get the series fill
            int fillIndex = AttrHelper.getIntAttrDThird(chart.isheet,
                    chart.chartIndex, 655360, seriesIndexes[iseries], 66);
            //get the series line style index
            int accordlineStyleIndex = AttrHelper.getIntAttrDThird(chart.isheet,
                    chart.chartIndex, 655360, seriesIndexes[iseries], 72);

            // Series value that decides how a point is filled when it has no override: 1 selects
            // drawShapeFill.
            int XPManside = AttrHelper.getIntAttrIndexed(chart.isheet,
                    chart.chartIndex, 655360, seriesIndexes[iseries], -182, false);

            int paintFillType;
            // The default colour mode is passed to buildSchemePaint as 0. The raw _fillType is
            // still compared below to choose the fallback colours.
            if (_fillType == CellTextUtil.defaultIndex) { // choice: Renderer.PURPLE read as the default (monochrome) colour mode, as ChartSeriesRenderer writes it
                paintFillType = 0;
            } else {
                paintFillType = _fillType;
            }
            com.android.a.a.aa colorByIndex = FillAttrKit.buildSchemePaint(table, 268435479, fillIndex, null, false, null, paintFillType);
            int bStyleChartBubble = FillAttrKit.getFillAlignment(table, 268435479, fillIndex);
            boolean styleFlag = FillAttrKit.isRotateWithShape(table, 268435479, fillIndex); // choice: the twin passages of PieChart2 pair getFillAlignment with isRotateWithShape before adjustPaintToShape

            com.android.a.a.g fillColor = ChartUtils.getSeriesColor(seriesIndexes[iseries], dataType, actStartIndex, colorSeriesScheme, colorSeriesIndex);


            // No scheme paint exists for this fill. Mode 1 uses the grayscale series colour, mode
            // 2 uses a fixed colour, other non-default modes use the style colour, and the default
            // mode cycles through 19 entries by series index. Example: series index 21 gives 21 %
            // 19 = 2, so the pattern at inverseIndex[2] is used.
            if (colorByIndex == null) {
                if (_fillType == 1) {
                    colorByIndex = ColorHelper.toGrayscale(ChartUtils.getSeriesColor(seriesIndexes[iseries], dataType, actStartIndex, colorSeriesScheme, colorSeriesIndex));
                } else if (_fillType == 2) {
                    colorByIndex = com.android.a.a.g.c;
                } else if (_fillType != CellTextUtil.defaultIndex) {
                    colorByIndex = PieLabelUtil.getStyleColor(datelabel, fillColor);
                } else {
                    if (seriesIndexes[iseries] % 19 == 0) {
                        colorByIndex = com.android.a.a.g.k;
                    } else if (seriesIndexes[iseries] % 19 == 1) {
                        colorByIndex = com.android.a.a.g.c;
                    } else {
                        colorByIndex = TexturePatterns.getPatternPaint(FormulaConstants.inverseIndex[seriesIndexes[iseries] % 19], com.android.a.a.g.j, com.android.a.a.g.c);
                    }
                }
            }

            // A solid colour keeps its value in fillColor, and the paint becomes a radial paint
            // with no bounds yet. Points rebuild it with their own bounds at the per-point
            // branches.
            if ((colorByIndex instanceof com.android.a.a.g) && twoToSum > 0) {
                fillColor = (com.android.a.a.g) colorByIndex;
                colorByIndex = ChartUtils.createRadialPaint(null, null, fillColor);
            }


            int keepAspectRatio = AttrHelper.getAttr(chart.isheet,
                    268435479, fillIndex, -210);

            int lineStyle = AttrHelper.getAttr(chart.isheet,
                    268435487, accordlineStyleIndex, -155);

            int borderStyle = AttrHelper.getAttr(chart.isheet,
                    268435487, accordlineStyleIndex, -154);
            // Series line width, colour and width-scaling flag are computed once and reused for
            // every point that keeps the series line index.
            float Pilsen = ChartUtils.getLineWidth(chart.isheet, -1, accordlineStyleIndex);
            com.android.a.a.g animo = ChartUtils.getLineColor(chart.isheet, -1, accordlineStyleIndex, lineStyle);
            //对于特殊图，对线宽进行缩放
            boolean shouldChangeWidth = ChartUtils.isLineScaled(chart.isheet, accordlineStyleIndex, doPrinterFix);

            for (int ipoint = 0; ipoint < series[iseries].count; ipoint++) {

                //draw it only if it exists
                if (series[iseries].flags[ipoint]) {

                    double xPoint = series[iseries].path.b[ipoint] * _xRatio,
                            yPoint = series[iseries].path.c[ipoint] * _yRatio;

                    //measure the point and draw it only it is live
                    if (xPoint >= left && xPoint <= write &&
                            yPoint >= top && yPoint <= height) {
                        float zoomX;
                        float zoomY;
                        if (doPrinterFix) {
                            double chartZoomWide = 1.0F / chartZoom;
                            g2.scale(chartZoomWide, chartZoomWide);
                            zoomX = _xRatio * chartZoom;
                            zoomY = _yRatio * chartZoom;
                        } else {
                            zoomY = _yRatio;
                            zoomX = _xRatio;
                        }
                        // The radius is scaled by the x zoom only, so a bubble stays round even
                        // when x and y ratios differ. The centre uses both ratios.
                        double radius = bubbleRadii[iseries][ipoint] * zoomX;
                        double centerX = series[iseries].path.b[ipoint] * zoomX;
                        double centerY = series[iseries].path.c[ipoint] * zoomY;
                        int datafill;
                        // When star is false, short-circuiting skips the lookup. A result of -1
                        // means the point has no fill override. Example: series index 2, point 5
                        // reads key (2 << 16) + 5 = 131077.
                        if (!star || (datafill = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndexes[iseries] << 16) + ipoint, 68)) == -1) {
                            datafill = fillIndex;
                        }
                        int cdpr = AttrHelper.getAttr(chart.isheet, 268435479, datafill, -210);
                        com.android.a.a.aa pointPaint;

                        // A point with its own fill and a positive -210 value gets its own scheme
                        // paint. If that paint is missing or a solid colour while the series paint
                        // is radial with a positive subtype, it is turned into a radial paint over
                        // this bubble's bounds.
                        if (datafill != fillIndex && cdpr >= 1) {
                            int pointFillType;
                            if (_fillType == CellTextUtil.defaultIndex) {
                                pointFillType = 0;
                            } else {
                                pointFillType = _fillType;
                            }
                            pointPaint = FillAttrKit.buildSchemePaint(table, 268435479, datafill, null, false, null, pointFillType);
                            if ((pointPaint == null || pointPaint instanceof com.android.a.a.g) && colorByIndex instanceof RadialShader && twoToSum > 0) {
                                double diameter = radius * 2.0;
                                rect.b(centerX - radius, centerY - radius, diameter, diameter);
                                pointPaint = ChartUtils.createRadialPaint((RadialShader) colorByIndex, rect.getBounds(), (com.android.a.a.g) pointPaint);
                            }
                        } else {
                            // Shape-aware series paint: this needs a positive -210 value, a set
                            // alignment (neither MAX_VALUE nor -1), rotate-with-shape, and a paint
                            // that is not a plain colour. adjustPaintToShape fits the paint to
                            // this bubble's square.
                            if (cdpr >= 1
                                    && (bStyleChartBubble != Integer.MAX_VALUE && bStyleChartBubble != -1 && styleFlag && !(colorByIndex instanceof com.android.a.a.g))) {
                                double diameter = radius * 2.0;
                                rect.b(centerX - radius, centerY - radius, diameter, diameter);
                                pointPaint = FillAttrKit.adjustPaintToShape(table, 268435479, fillIndex, bStyleChartBubble, colorByIndex, rect, _fillType == CellTextUtil.defaultIndex ? 0 : _fillType);
                            } else {
                                double diameter = radius * 2.0;
                                rect.b(centerX - radius, centerY - radius, diameter, diameter);
                                if (!styleFlag && singleSeries) {
                                    if (colorByIndex instanceof RadialShader && twoToSum > 0) {
                                        pointPaint = ChartUtils.createRadialPaint((RadialShader) colorByIndex, rect.getBounds(), ChartUtils.getSeriesColor(ipoint, maxPointNumber, actStartIndex, colorSeriesScheme, colorSeriesIndex));
                                    } else if (_fillType == 1) {
                                        pointPaint = ColorHelper.toGrayscale(ChartUtils.getSeriesColor(ipoint, maxPointNumber, actStartIndex, colorSeriesScheme, colorSeriesIndex));
                                    } else if (_fillType == 2) {
                                        pointPaint = com.android.a.a.g.c;
                                    } else if (_fillType != CellTextUtil.defaultIndex) {
                                        pointPaint = PieLabelUtil.getStyleColor(datelabel, ChartUtils.getSeriesColor(ipoint, maxPointNumber, actStartIndex, colorSeriesScheme, colorSeriesIndex));
                                        if (pointPaint instanceof ExtendedGradientSpec) {
                                            ((ExtendedGradientSpec) pointPaint).setBounds(rect.getBounds());
                                        }
                                    } else {
                                        int specialIndex = ipoint % 19;
                                        if (specialIndex == 0) {
                                            pointPaint = com.android.a.a.g.k;
                                        } else if (specialIndex == 1) {
                                            pointPaint = com.android.a.a.g.c;
                                        } else {
                                            pointPaint = TexturePatterns.getPatternPaint(FormulaConstants.inverseIndex[specialIndex], com.android.a.a.g.j, com.android.a.a.g.c);
                                        }
                                    }
                                } else if (colorByIndex instanceof RadialShader && twoToSum > 0) {
                                    pointPaint = ChartUtils.createRadialPaint((RadialShader) colorByIndex, rect.getBounds(), fillColor);
                                } else {
                                    // Gradient paints are shared across points, so their bounds
                                    // are reset to each bubble before the paint is used.
                                    if (colorByIndex instanceof ExtendedGradientSpec) {
                                        ((ExtendedGradientSpec) colorByIndex).setBounds(rect.getBounds());
                                    }
                                    pointPaint = colorByIndex;
                                }
                            }
                            // Points on the series fill report the series value of attribute -210
                            // rather than the one read for datafill.
                            cdpr = keepAspectRatio;
                        }

                        // Line attribute index for the point: a per-point override when present,
                        // otherwise the series line index.
                        int caption;
                        if (star) {
                            caption = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndexes[iseries] << 16) + ipoint, 74);
                            if (caption == -1) {
                                caption = accordlineStyleIndex;
                            }
                        } else {
                            caption = accordlineStyleIndex;
                        }
                        int pointBorderStyle;
                        float pointLineWidth;
                        boolean pointWidthScaled;
                        com.android.a.a.g pointLineColor;
                        int pointLineStyle;
                        // Only the series line index can reuse the precomputed width, colour and
                        // border style. An override passes -1 and null to drawBorder in their
                        // place.
                        if (caption == accordlineStyleIndex) {
                            pointBorderStyle = borderStyle;
                            pointLineWidth = Pilsen;
                            pointWidthScaled = shouldChangeWidth;
                            pointLineColor = animo;
                            pointLineStyle = lineStyle;
                        } else {
                            pointLineStyle = AttrHelper.getAttr(chart.isheet, 268435487, caption, -155);
                            pointWidthScaled = ChartUtils.isLineScaled(chart.isheet, caption, doPrinterFix);
                            pointLineWidth = -1.0F;
                            pointBorderStyle = -1;
                            pointLineColor = null;
                        }

                        int hasLine;
                        if (star) {
                            hasLine = AttrHelper.getIntAttrIndexed(chart.isheet, chart.chartIndex, 327680, (seriesIndexes[iseries] << 16) + ipoint, -178, false);
                            if (hasLine == Integer.MAX_VALUE) {
                                hasLine = XPManside;
                            }
                        } else {
                            hasLine = XPManside;
                        }
                        //负气泡使用固定颜色
                        if (negativeSize[iseries] != null && negativeSize[iseries][ipoint]) {
                            if (twoToSum > 0) {
                                double diameter = radius * 2.0;
                                rect.b(centerX - radius, centerY - radius, diameter, diameter);
                                if (pointPaint instanceof RadialShader) {
                                    pointPaint = ChartUtils.createRadialPaint((RadialShader) pointPaint, rect.getBounds(), com.android.a.a.g.a);
                                } else {
                                    pointPaint = ChartUtils.createRadialPaint(null, rect.getBounds(), com.android.a.a.g.a);
                                }
                            } else {
                                pointPaint = com.android.a.a.g.a;
                            }
                        }
                        // Value 1 draws through drawShapeFill with integer bounds. Otherwise the
                        // shared rectangle is filled when a paint exists. A null paint skips the
                        // fill, but the border below is still drawn.
                        if (hasLine == 1) {
                            int diameter = (int) (radius * 2.0);
                            ChartUtils.drawShapeFill(chart.isheet, seriesIndexes[iseries], datafill, g, (int) (centerX - radius), (int) (centerY - radius), diameter, diameter, 2, cdpr, pointPaint, table, _printing, _fillType);
                        } else if (pointPaint != null) {
                            double diameter = radius * 2.0;
                            rect.b(centerX - radius, centerY - radius, diameter, diameter);
                            ChartUtils.fillShape(chart.isheet, seriesIndexes[iseries], datafill, g, rect, -1, -1, -1, -1, pointPaint, null, _printing, _fillType, false,
                                    dataType, actStartIndex, colorSeriesScheme, colorSeriesIndex);
                        }

                        // The print scaling is undone before the border, because the border
                        // branches apply their own scaling.
                        if (doPrinterFix) {
                            double chartZoomBack = chartZoom;
                            g2.scale(chartZoomBack, chartZoomBack);
                        }
                        // A line style below 1 draws the default border. The size is held to at
                        // least 1 pixel, so a zero-size bubble still shows an outline.
                        if (pointLineStyle < 1) {
                            //no line attribute: draw the default border
                            double borderRadius = bubbleRadii[iseries][ipoint] * _xRatio;
                            double middle = series[iseries].path.b[ipoint] * _xRatio;
                            double border = series[iseries].path.c[ipoint] * _yRatio;
                            int size = (int) (borderRadius * 2.0D);
                            if (size < 1) {
                                size = 1;
                            }

                            // Since actStartIndex equals datelabel, this branch is taken exactly
                            // when actStartIndex is negative. It uses a fixed colour with width
                            // and style 0.
                            if (actStartIndex < 0 && datelabel < 0) {
                                ChartUtils.drawDefaultBorder(g2, (int) (middle - borderRadius), (int) (border - borderRadius), size, size, chartZoom, colorSeriesScheme, com.android.a.a.g.j, 0, 0);
                            } else if (singleSeries) {
                                ChartUtils.drawDefaultBorder(g2, (int) (middle - borderRadius), (int) (border - borderRadius), size, size, chartZoom, colorSeriesScheme, PieLabelUtil.getBorderColor(datelabel, ChartUtils.getSeriesColor(ipoint, maxPointNumber, actStartIndex, colorSeriesScheme, colorSeriesIndex)), PieLabelUtil.getBorderWidth(datelabel), PieLabelUtil.getBorderStyle(datelabel));
                            } else {
                                // With a start index set and colorSeriesIndex -1, the scheme
                                // argument is forced to 0. Otherwise the series scheme is passed.
                                ChartUtils.drawDefaultBorder(g2, (int) (middle - borderRadius), (int) (border - borderRadius), size, size, chartZoom, (actStartIndex >= 0 && colorSeriesIndex == -1) ? 0 : colorSeriesScheme, PieLabelUtil.getBorderColor(datelabel, fillColor), PieLabelUtil.getBorderWidth(datelabel), PieLabelUtil.getBorderStyle(datelabel));
                            }
                        } else if (pointLineStyle > 1) {
                            float lineYRatio;
                            float lineXRatio;
                            if (pointWidthScaled) {
                                double chartZoomWide = 1.0F / chartZoom;
                                g2.scale(chartZoomWide, chartZoomWide);
                                lineYRatio = _yRatio * chartZoom;
                                lineXRatio = _xRatio * chartZoom;
                            } else {
                                lineYRatio = _yRatio;
                                lineXRatio = _xRatio;
                            }
                            double borderRadius = bubbleRadii[iseries][ipoint] * lineXRatio;
                            double middle = series[iseries].path.b[ipoint] * lineXRatio;
                            double border = series[iseries].path.c[ipoint] * lineYRatio;
                            int size = (int) (borderRadius * 2.0D);
                            ChartUtils.drawBorder(chart.isheet, -1, caption, g, (int) (middle - borderRadius), (int) (border - borderRadius), size, size, pointLineWidth, pointBorderStyle, pointLineColor, pointLineStyle, _printing, _fillType, lineXRatio); // choice: the first commit's drawBorder, the bubble's elliptic border as in the drawDefaultBorder branches above
                            if (pointWidthScaled) {
                                double chartZoomBack = chartZoom;
                                g2.scale(chartZoomBack, chartZoomBack);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The upper 16 bits of _kind hold the series number plus one. For example, 0x30000 asks for
     * series 2. The test uses each bubble's bounding box rather than the circle, so box corners
     * count as hits. Unlike getHitIndex, the point flags are not checked.
     */
    @Override
    public boolean hitTest(int _kind, com.android.a.a.ac _p, float zoomX, float zoomY) {
        int seriesIndex = toSeriesIndex((_kind >> 16) - 1);
        if (seriesIndex != -1) {
            int pointCount = series[seriesIndex].count;
            for (int j = 0; j < pointCount; j++) {

                com.android.a.a.d.g rect = ChartUtils.sharedShape;
                //build positions relatively to the position of the data point
                double offsetX = series[seriesIndex].path.b[j] - bubbleRadii[seriesIndex][j];
                double offsetY = series[seriesIndex].path.c[j] - bubbleRadii[seriesIndex][j];
                rect.b((int) (offsetX * zoomX), (int) (offsetY * zoomY),
                        (int) (2 * bubbleRadii[seriesIndex][j] * zoomX), (int) (2 * bubbleRadii[seriesIndex][j] * zoomY));
                if (rect.contains(_p)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Anchor for the point: the centre moved right by the radius, cut to an int. Example: centre
     * (100, 50) with radius 12.7 gives (112, 50).
     */
    @Override
    protected int[] getPointIndices(int seriesNo, int point) {
        int x = series[seriesNo].path.b[point];
        int y = series[seriesNo].path.c[point];
        //anchor at the right edge of the bubble
        return new int[]{x + (int) bubbleRadii[seriesNo][point], y};
    }

    /**
     * Searches series from last to first, matching the top-most drawn series first. The result
     * packs (series index + 1) << 16 plus point + 1, and 0 means no hit. Example: series index 1,
     * point 3 gives (2 << 16) + 4 = 131076. With crossType 0, a hit on an unselected series
     * returns only the series part, so a first click selects the series and a later click selects
     * the point.
     */
    @Override
    public int getHitIndex(int crossType, com.android.a.a.ac ptEvent, float zoomX, float zoomY) {
        if (released) {
            return 0;
        }
        //init the result
        int result = 0;
        //find if one of the point of all the series containts the point
        int je = getSelectedSeries();
        //for all the series. one at a time.
        for (int i = series.length - 1; i >= 0; i--) {
            int pointCount = series[i].count;
            for (int j = 0; j < pointCount; j++) {
                if (series[i].getFlag(j)) {
                    com.android.a.a.d.g rect = ChartUtils.sharedShape;
                    //build positions relatively to the position of the data point
                    double offsetX = series[i].path.b[j] - bubbleRadii[i][j];
                    double offsetY = series[i].path.c[j] - bubbleRadii[i][j];
                    rect.b((int) (offsetX * zoomX), (int) (offsetY * zoomY),
                            (int) (2 * bubbleRadii[i][j] * zoomX), (int) (2 * bubbleRadii[i][j] * zoomY));
                    if (rect.contains(ptEvent)) {
                        if (crossType == 0) {
                            if (je != seriesIndexes[i]) {
                                result = (seriesIndexes[i] + 1) << 16;
                            } else {
                                result = ((seriesIndexes[i] + 1) << 16) + j + 1;
                            }
                        } else {
                            result = ((seriesIndexes[i] + 1) << 16) + j + 1;
                        }
                        // Setting both counters ends both loops at the first hit, so the first
                        // match wins.
                        j = pointCount;
                        i = -1;
                    }
                }
            }
        }
        return result;
    }

    /**
     * This class's cached data is dropped before the inherited release runs.
     */
    @Override
    public void release() {
        clearData();
        super.release();
    }

    /**
     * Builds label text and rectangles only for flagged points whose unscaled centre lies inside
     * the plot rect. Formats fall back from point to series to chart, and each label is placed
     * from the bubble centre with the bubble radius passed along.
     */
    @Override
    protected void buildLabels() {

        // Each point's showFlags entry copies customFormat right after measureLabel, so it starts
        // cleared here.
        customFormat = false;

        //first we verify if we have vlid points or not
        int seriesNum = seriesIndexes.length;
        int maxPntNum = chart.getMaxPointNum();
        int attrIndex = AttrHelper.getAttr(chart.isheet,
                chart.chartIndex, 196608, 31);
        boolean useLabel = hasSpecialObject(); // choice: as PointChartBase passes hasSpecialObject to allocArrays
        // When allocation reports false, no labels are built.
        if (!allocArrays(seriesNum, maxPntNum, attrIndex, useLabel)) {
            return;
        }

        String commonValueFormat = attrIndex == -1 ? null : AttrHelper.getTextAttrF(chart.isheet, 268435491, attrIndex, 125);

        // When this is 0, points whose y value is NaN get no label.
        int zeroShow = AttrHelper.getAttr(chart.isheet,
                chart.chartIndex, 196608, -196);
        // The chart's shared font is built once and reused for every series whose font index
        // matches it.
        int fontAttrIndex = chart.getShareTextAttIndex(true, 1.0f, true, 17);

        CompositeFont chartSharedFont = ChartUtils.getFont(fontAttrIndex, chart.isheet);
        CharStyle chartSharedFontStyle = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(fontAttrIndex, chart.isheet.getOwner().getAttrTable(),
                ChartCommage.fontAttr));
        boolean palette = isHorizontal(); // choice: palette is passed as the horizontal flag of ChartDataUtil.getCell/getPointCell, which the twin PointChartBase:544/628 reads from isHorizontal()
        int chartTypePos = AttrHelper.getAttrValue(chart.isheet,
                chart.chartIndex, 196608, 31, -134);
        com.android.a.a.ae plotRect = chart.getChartArea().getPlotRect();

        // Plot bounds in unscaled coordinates: left, top, right and bottom.
        int startIndex = plotRect.a;
        int startpos = plotRect.b;
        int right = plotRect.a + plotRect.c;
        int bottom = plotRect.b + plotRect.d;
        // Axis display units. Values are divided by them before formatting, e.g. 2500 with a unit
        // of 1000 shows as 2.5.
        double divideY = categoryAxis.getScaleUnit();
        double divideX = valueAxis.getScaleUnit();

        for (int i = 0; i < seriesNum; i++) {
            int index = seriesIndexes[i];
            int pos = AttrHelper.getIntAttrDThird(chart.isheet,
                    chart.chartIndex, 655360, index, 31);
            String[] container = chart.getFormatYValues(index);
            double[] vY = chart.getYValues(index);
            double[] writer = chart.getZValues(index);
            String byYValue = chart.getNameValue(index, 0, false, true);
            String seriesValueFormat;
            if (pos == -1) {
                seriesValueFormat = null;
            } else {
                seriesValueFormat = AttrHelper.getTextAttrF(chart.isheet, 268435491, pos, 125);
            }
            String valueFormat = seriesValueFormat == null ? commonValueFormat : seriesValueFormat;
            int len = vY.length;
            int seriesFontIndex = getFontIndex(index, true);
            CharStyle fontStyle;
            CompositeFont font;
            if (seriesFontIndex == fontAttrIndex) {
                font = chartSharedFont;
                fontStyle = chartSharedFontStyle;
            } else {
                font = ChartUtils.getFont(seriesFontIndex, chart.isheet);
                fontStyle = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(seriesFontIndex, chart.isheet.getOwner().getAttrTable(), ChartCommage.fontAttr));
            }
            int XSource = AttrHelper.getIntAttrDThird(chart.isheet,
                    chart.chartIndex, 655360, index, 25);
            boolean manyGroups = AttrHelper.getIntAttrDThird(chart.isheet,
                    chart.chartIndex, 655360, index, -175) == 1;
            int percent = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 655360, index, 31, -134);

            double[] vX = chart.getXValues(index);
            String[] dataX = chart.getFormatXValues(index);
            boolean X = chart.isXValuesString(index);
            int percentFormat;
            String percentFormatStr;
            // X number format: the series format attribute when not linked and one exists,
            // otherwise the source cell's format. With no cell, it falls back to type 0 and no
            // format text.
            if (!manyGroups && XSource != -1) {
                percentFormat = AttrHelper.getAttr(chart.isheet,
                        268435485, XSource, -260);
                percentFormatStr = AttrHelper.getTextAttrF(chart.isheet, 268435485, XSource, 124);
            } else {
                TextStyle dataY = ChartDataUtil.getCell(chart.isheet, chart.chartIndex, true, palette, index, true);
                if (dataY != null) {
                    percentFormat = dataY.frameType;
                    percentFormatStr = dataY.frameText;
                } else {
                    percentFormatStr = null;
                    percentFormat = 0;
                }
            }
            int numberOfPoints = series[i].count;
            // Bounded by both the y-value count and the series point count, so neither array is
            // read past its end.
            for (int j = 0; j < len && j < numberOfPoints; j++) {
                if (vY != null && j < vY.length && vX != null && j < vX.length && series[i].flags[j]
                        && (zeroShow != 0 || !Double.isNaN(vY[j]))) {
                    int x = series[i].path.b[j];
                    int y = series[i].path.c[j];
                    if (x >= startIndex && x <= right && y >= startpos && y <= bottom) {
                        // Point attribute key, the same layout drawData uses: (series index << 16)
                        // + point.
                        int cell = (index << 16) + j;
                        int style = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, cell, 31);
                        // Label style falls back from the point to the series, then to the chart.
                        if (style == -1) {
                            //if the label has not been overriden.
                            if (pos == -1) {
                                style = attrIndex;
                            } else {
                                style = pos;
                            }
                        }
                        int pointPercent;
                        String numberPrefix;
                        boolean pointManyGroups;
                        int posi;
                        // Per-point overrides for the x format, percent flag and link setting
                        // apply only when special objects exist.
                        if (useLabel) {
                            int pointFormat = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, cell, 25);
                            if (pointFormat == -1) {
                                pointFormat = XSource;
                            }
                            if (pointFormat == XSource) {
                                numberPrefix = percentFormatStr;
                                posi = percentFormat;
                            } else {
                                posi = AttrHelper.getAttr(chart.isheet, 268435485, pointFormat, -260);
                                numberPrefix = AttrHelper.getTextAttrF(chart.isheet, 268435485, pointFormat, 124);
                            }
                            if (style == pos) {
                                pointPercent = percent;
                            } else {
                                pointPercent = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 327680, cell, 31, -134);
                            }
                            pointManyGroups = isShownAt(cell, manyGroups);
                        } else {
                            pointManyGroups = manyGroups;
                            pointPercent = percent;
                            numberPrefix = percentFormatStr;
                            posi = percentFormat;
                        }
                        int dl = mergeFlags(chartTypePos, percent, pointPercent);
                        String xPostfix;
                        // X text is a number when x values are not strings and not linked, or
                        // whenever the display unit is not 1. Otherwise it is the source text when
                        // present, then the general format, then empty.
                        if (!X && !pointManyGroups || divideX != 1.0d) {
                            xPostfix = formatValue(vX[j] / divideX, posi, numberPrefix);
                        } else if (dataX != null && j < dataX.length) {
                            xPostfix = dataX[j];
                        } else if (j < vX.length) {
                            xPostfix = formatValue(vX[j], 0, null);
                        } else {
                            xPostfix = "";
                        }
                        double dValue = 0.0;
                        double aDouble;
                        // A missing size value is formatted as 0.
                        if (writer != null && j < writer.length) {
                            aDouble = writer[j];
                        } else {
                            aDouble = 0.0;
                        }

                        //format the bubble size
                        String postfix;
                        // Linked labels format the bubble size with the cell's own format.
                        // Otherwise the x format chosen above is used.
                        if (pointManyGroups) {
                            TextStyle xAlign = ChartDataUtil.getPointCell(chart.isheet, chart.chartIndex, false, palette, cell, false, true);
                            int di;
                            String dataXFormat;
                            if (xAlign != null) {
                                di = xAlign.frameType;
                                dataXFormat = xAlign.frameText;
                            } else {
                                dataXFormat = null;
                                di = 0;
                            }
                            postfix = formatValue(aDouble, di, dataXFormat);
                        } else {
                            postfix = formatValue(aDouble, posi, numberPrefix);
                        }
                        String preFix = container == null ? null : container[j];

                        //in all chart type, if y is a infinite value, we do not perform division.
                        if (!Double.isNaN(vY[j]) && !Double.isInfinite(vY[j])) {
                            dValue = vY[j] / divideY;
                        }
                        StringBuffer stringBuffer = measureLabel(cell, style, byYValue, preFix, xPostfix, valueFormat, dValue, aDouble, postfix, false, posi, numberPrefix, dl,
                                pointManyGroups && divideY == 1.0d, X, false);
                        showFlags[i][j] = customFormat;
                        // The radius is cut to an int before it is passed, so the label offset can
                        // be up to one unit smaller than the bubble.
                        labelRects[i][j] = placeLabelAtIndex(series[i].path.b[j], series[i].path.c[j], stringBuffer, customFormat, cell, (int) bubbleRadii[i][j], seriesFontIndex, font,
                                fontStyle, getAttrIndex(index, cell), i, j);
                    }
                }
            }
        }
    }

    /**
     * Only radii and shapes are dropped. negativeSize stays until the next initSeries replaces it,
     * and that call must run before drawing or hit testing reads bubbleRadii again.
     */
    @Override
    protected void clearData() {
        bubbleRadii = null;
        labelShape = null;
        boundsShape = null;
        hitShape = null;
        plotRect = null;
        clipRect = null;
    }
}
