/*
 * Computes one pixel rectangle for each series and category point of a bar-style series group,
 * paints shadows, fills and outlines for those rectangles, places a data label on each, and maps
 * pointer positions back to a series or a point. initSeries must run first. It reads the axes,
 * works out each bar's span along the value axis and its extent from a running baseline along the
 * category axis, fills pointRects, and then calls drawLabels, which sizes and places each label
 * through layoutLabel. drawData, hitTest, getHitIndex and getPointIndices read the rectangles from
 * pointRects, which is indexed [point][series], where a null entry means no bar for that pair.
 * Per-point attributes use a key made of the series index shifted left 16 bits plus the point
 * index, and fall back to the series-level value when the point has none.
 */
package emo.chart.pie;

import emo.chart.control.ChartCommage;
import emo.commonkit.AttrHelper;
import emo.commonkit.CellTextUtil;
import emo.commonkit.FillAttrKit;
import emo.commonkit.font.CompositeFont;
import emo.chart.attr.ChartDataUtil;
import emo.chart.attr.ChartEditUtil;
import emo.gradient.ExtendedGradientSpec;
import emo.gradient.TexturePatterns;
import emo.layout.ColorHelper;
import emo.d.formula.FormulaConstants;
import emo.style.TextStyle;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.ebeans.ThemeColors;
import app.doors.AttributeTable;

/**
 * Renderer state is rebuilt by initSeries and dropped by releaseResources, so the arrays below are
 * null before the first initSeries, after release, and whenever the series group is empty.
 */
public class ChartSeriesRenderer extends DataLabelBase {

    private com.android.a.a.ad[][] fieldStarts;
    /**
     * Set by initSeries from isSpecialLayout and passed to accumulateValues, which decides whether
     * valuesByPoint holds per-series or accumulated values.
     */
    protected boolean isStacked;
    /**
     * Stored as 0 or 1 instead of a boolean so initSeries can XOR it with the sign of a value when
     * choosing which edge of a bar is the anchor.
     */
    protected int xReversed;
    protected int yReversed;
    double[] gridLines;
    /**
     * Indexed [point][series] like pointRects; releaseResources calls clear on every non-null
     * entry before dropping it.
     */
    PieLabelPoints[][] primaryPoints;
    PieLabelPoints[][] secondaryPoints;
    double[] barX;
    double[] barY;
    double[] barWidth;
    /**
     * Indexed [series][point], the transpose of pointRects; an entry of Double.MAX_VALUE marks a
     * point that gets no bar slot in initSeries.
     */
    double[][] valuesByPoint;
    /**
     * Indexed [point][series] in pixel units before scaling; left/width and top/height are written
     * in the stored order used by every reader in this class.
     */
    protected PixelRect[][] pointRects;
    com.android.a.a.ae lastBounds;
    com.android.a.a.ac hitShape;
    com.android.a.a.ac clipShape;
    com.android.a.a.ae selectionRect;
    private com.android.a.a.ad[][] labelCache;
    /**
     * Holds Double.MAX_VALUE until initSeries replaces it with the value axis origin.
     */
    double realPlacement = Double.MAX_VALUE;
    
    /**
     * Returns the label rectangle for one point, or null when measureLabelInto yields no size.
     * There are three placement paths: a manual position stored as fractions of the chart area, an
     * automatic position chosen by the label type relative to the category axis origin, and an
     * offset anchor at the bar's centre that createLabelRect finishes.
     */
    protected com.android.a.a.ae layoutLabel(int left, int top, int areaWidth, int areaHeight, StringBuffer buffer, 
    		boolean multiline, int key, int fontIndex, CompositeFont font, CharStyle charStyle, int colorIndex, int seriesIndex, int pointIndex) {
        // size[0] is the text width and size[1] the text height; a null result means there is
        // nothing to draw, so no rectangle is produced.
        int[] size = measureLabelInto(buffer, multiline, key, fontIndex, font, charStyle, colorIndex, seriesIndex, pointIndex);
        if (size == null) {
            return null;
        }
        int textWidth = size[0];
        int textHeight = size[1];
        // A label with no offset but a stored X fraction was dragged to a fixed place, so it skips
        // the bar-relative rules below.
        if (this.getOffsetX(key) == -1.0F && this.getLabelX(key) != -1.0F) {
            // Fractions scale by the chart area size, for example 0.25 × 800 px gives x = 200 and
            // 0.1 × 600 px gives y = 60.
            int labelX = (int) (this.getLabelX(key) * this.chart.getChartArea().getWidth());
            int labelY = (int) (this.getLabelY(key) * this.chart.getChartArea().getHeight());
            // Only the low 16 bits of the key (the point index) select the flag, so the same point
            // index in different series shares the slot in row 0.
            if (this.offsetFlags != null) {
                this.offsetFlags[0][65535 & key] = true;
            }

            com.android.a.a.ae result = new com.android.a.a.ae(labelX, labelY, textWidth, textHeight);
            this.clampRect(result);
            return result;
        }

        int labelX;
        int labelY;
        // No offset and no manual position: the label is placed by its type, measured against the
        // pixel of the category axis origin so that bars on either side of the axis behave
        // symmetrically.
        if (this.getOffsetX(key) == -1.0F) {
            double origin = this.categoryAxis.getOrigin();
            int labelPos = this.categoryAxis.toPixel(origin, this.visible);
            // The label type is read per series and point key; values other than 1 and 2 fall to
            // the centred default.
            int labelType = this.getAttrValue(this.seriesIndexes[seriesIndex], key);
            switch (labelType) {
                // Type 1 puts the label inside the bar at the end away from the axis origin, with
                // a 3 px inset.
                case 1:
                    if (this.enabled) {
                        labelY = top + (areaHeight - textHeight) / 2;
                        // Horizontal case, for example left 100, width 60, text 20, origin pixel
                        // 80: since 100 ≥ 80 the label sits at 100 + 60 − 20 − 3 = 137, against
                        // the far edge.
                        if (left >= labelPos) {
                            labelX = left + areaWidth - textWidth - 3;
                        } else {
                            labelX = left + 3;
                        }
                    } else {
                        // Vertical case: centred across the bar, then placed 3 px below the top,
                        // or flush with the bottom when the bar starts at or below the origin
                        // pixel.
                        labelX = left + areaWidth / 2 - textWidth / 2;
                        if (top < labelPos) {
                            labelY = top + 3;
                        } else {
                            labelY = top + areaHeight - textHeight;
                        }
                    }
                    break;
                // Type 2 mirrors type 1 and puts the label at the end of the bar nearest the axis
                // origin.
                case 2:
                    if (this.enabled) {
                        labelY = top + (areaHeight - textHeight) / 2;
                        if (left < labelPos) {
                            labelX = left + areaWidth - textWidth - 3;
                        } else {
                            labelX = left + 3;
                        }
                    } else {
                        labelX = left + areaWidth / 2 - textWidth / 2;
                        if (top < labelPos) {
                            labelY = top + areaHeight - textHeight;
                        } else {
                            labelY = top + 3;
                        }
                    }
                    break;
                // Centred on both axes; in the horizontal case (areaHeight − textHeight) / 2 and
                // areaHeight / 2 − textHeight / 2 can differ by one pixel under integer division,
                // e.g. heights 10 and 5 give 2 and 3.
                default:
                    labelX = left + areaWidth / 2 - textWidth / 2;
                    if (this.enabled) {
                        labelY = top + (areaHeight - textHeight) / 2;
                    } else {
                        labelY = top + areaHeight / 2 - textHeight / 2;
                    }
                    break;
            }
        } else if (this.enabled) {
            // With an offset set, x is the bar's centre and y is either the centred text top or
            // the bar's middle; createLabelRect receives this anchor together with the key that
            // selects the stored offset.
            labelX = left + areaWidth / 2;
            labelY = top + (areaHeight - textHeight) / 2;
        } else {
            labelX = left + areaWidth / 2;
            labelY = top + areaHeight / 2;
        }

        return this.createLabelRect(key, labelX, labelY, textWidth, textHeight);
    }

    /**
     * Builds all bar rectangles for the current chart state, then lays out the labels; it must run
     * before any draw or hit test, because those read pointRects without rebuilding it.
     */
    @Override
    public void initSeries() {
        super.initSeries();
        // An empty group keeps no geometry, so the arrays are released and later callers see null
        // pointRects.
        if (this.emptySeries) {
            this.releaseResources();
        } else {
            // Clamped to 0..500 by getLabelGap and used below as extra width in percent of one
            // bar.
            int overlapPercent = this.getLabelGap();
            this.isStacked = this.isSpecialLayout();
            int axisIndex;
            // Axis type 58 selects the first axis pair and any other type selects the second.
            if (this.axisType == 58) {
                axisIndex = 0;
            } else {
                axisIndex = 1;
            }

            this.valueAxis = this.chart.getChartArea().getXAxes(axisIndex);
            this.categoryAxis = this.chart.getChartArea().getYAxes(axisIndex);
            // gapWidth is the step between neighbouring bars in bar widths: a stored percent of 0
            // gives 1.0 (bars side by side), 100 gives 0.0 (bars fully on top of each other).
            double gapWidth = 1.0D - AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, this.axisType, -132) / 100.0D;
            // Span of the cluster in bar widths, e.g. 3 series with gapWidth 1 give 1 + 1 × 2 = 3.
            double totalWidth = 1.0D + gapWidth * (this.seriesCount - 1.0D);
            // Bar width as a fraction of one category unit, e.g. totalWidth 3 and a gap of 150
            // give 1 / (3 + 1.5) ≈ 0.2222.
            double barWidth = 1.0D / (totalWidth + overlapPercent / 100.0D);
            double totalExtent = barWidth * totalWidth;
            // Half the cluster width, so the cluster is centred on the category value: 0.2222 × 3
            // / 2 ≈ 0.3333.
            double offset = totalExtent / 2.0D;
            // Distance between the start of consecutive bars in the cluster, ≈ 0.2222 in the
            // example above.
            double offsetStep = gapWidth * barWidth;
            // Decides orientation for every later step: when true the bars are laid out with the
            // value-axis position in pointX/pointW, otherwise in pointY/pointH.
            this.enabled = this.valueAxis.isVertical();
            Range2 valueRange = this.valueAxis.getLimits();
            this.categoryAxis.getLimits();
            // The value limits are widened by half a cluster on each side so clusters at the first
            // and last category are not dropped by the range test below.
            valueRange.min -= offset;
            valueRange.max += offset;
            Range2 categoryRange = this.categoryAxis.getLimits();
            double categoryMax = this.categoryAxis.getMax();
            double categoryMin = this.categoryAxis.getMin();
            // The baseline is 0 when the category range spans zero, its maximum when the range is
            // all negative (−50..−10 gives −10), and its minimum when it is all positive (5..100
            // gives 5).
            double baseReference = 0.0D;
            if (categoryMax < 0.0D && categoryMin < 0.0D) {
                baseReference = categoryMax;
            } else if (categoryMin > 0.0D) {
                baseReference = categoryMin;
            }

            int basePixel = this.categoryAxis.toPixel(baseReference, this.visible);
            // Converted to 0/1 so they can be XORed with the sign of a value when picking bar
            // edges.
            this.xReversed = this.valueAxis.isReversed() ? 1 : 0;
            this.yReversed = this.categoryAxis.isReversed() ? 1 : 0;
            int seriesCount = this.seriesIndexes.length;
            int pointCount = this.chart.getMaxPointNum();
            this.realPlacement = this.valueAxis.getOrigin(); // choice: the value on the value axis where the crossing category axis is placed (VAxis.getOrigin, a double like this field)
            this.gridLines = this.valueAxis.getGridLineList();
            // Substituting an empty array means gridLines is non-null after a non-empty
            // initSeries.
            if (this.gridLines == null) {
                this.gridLines = new double[0];
            }

            this.primaryPoints = new PieLabelPoints[pointCount][seriesCount];
            this.secondaryPoints = new PieLabelPoints[pointCount][seriesCount];
            this.barX = new double[pointCount];
            this.barY = new double[pointCount];
            this.barWidth = new double[pointCount];
            this.valuesByPoint = new double[seriesCount][pointCount];
            // Fills barX, barY, barWidth and valuesByPoint for every point before any rectangle is
            // built, because the loop below only reads valuesByPoint for sign and extent.
            this.accumulateValues(this.barY, this.barWidth, this.barX, this.valuesByPoint, pointCount, this.isStacked, this.nullValue, this.categoryAxis);
            this.pointRects = new PixelRect[pointCount][seriesCount];
            double[][] valuesBySeries = new double[seriesCount][];
            double[] axisValues = this.getAxisValues();

            for (int barIndex = 0; barIndex < seriesCount; ++barIndex) {
                valuesBySeries[barIndex] = this.chart.getYValues(this.seriesIndexes[barIndex]);
            }

            // Blank-cell mode; only mode 0 removes bars whose source value is NaN.
            int displayMode = AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, -196);
            int pointX = 0;
            int pointY = 0;
            int pointW = 0;
            int pointH = 0;
            int positivePixel = basePixel;
            int negativePixel = basePixel;
            // Slot counter within one cluster; it advances only for series with a usable value, so
            // missing series leave no hole in the cluster.
            int posCategoryIndex = 0;
            for (int pointIndex = 0; pointIndex < pointCount; ++pointIndex) {
                // Points beyond the available axis values end the loop, since setting pointIndex
                // to pointCount fails the loop test after the increment.
                if (pointIndex >= axisValues.length) {
                    pointIndex = pointCount;
                } else {
                    PixelRect[] rects = this.pointRects[pointIndex];
                    // positive and negative values are stacked separately from the base line
                    positivePixel = negativePixel = basePixel;

                    for (int seriesIndex = 0; seriesIndex < seriesCount; ++seriesIndex) {
                        // Double.MAX_VALUE marks a missing value, so such a series takes no slot
                        // and gets no rectangle at this point.
                        if (this.valuesByPoint[seriesIndex][pointIndex] != Double.MAX_VALUE) {
                            // The bar starts half a cluster before the category value plus one
                            // step per earlier slot, e.g. category 2 with offset 0.3333 and step
                            // 0.2222 gives starts 1.6667, 1.8889 and 2.1111.
                            double center = axisValues[pointIndex] - offset + (posCategoryIndex++) * offsetStep;
                            double rectValue = center + barWidth;
                            // A bar is built only when its span [center, center + barWidth]
                            // overlaps the widened value range.
                            if (!(rectValue < valueRange.min) && !(center > valueRange.max)) {
                                if (seriesIndex >= seriesCount || pointIndex >= valuesBySeries[seriesIndex].length) {
                                    continue;
                                }

                                // In blank mode 0 a NaN source value clears the rectangle so
                                // nothing is drawn or labelled for it.
                                if (displayMode == 0 && Double.isNaN(valuesBySeries[seriesIndex][pointIndex])) {
                                    rects[seriesIndex] = null;
                                    continue;
                                }

                                if (rects[seriesIndex] == null) {
                                    rects[seriesIndex] = new PixelRect();
                                }

                                PixelRect rect = rects[seriesIndex];
                                // The value-axis pixel extent is measured between the two span
                                // ends; when the value axis is not reversed the start is shifted
                                // back by the width so the rectangle begins at the smaller pixel.
                                if (this.enabled) {
                                    pointX = this.valueAxis.toPixel(center, this.visible);
                                    pointW = Math.abs(this.valueAxis.toPixel(rectValue, this.visible) - pointX);
                                    if (this.xReversed == 0) {
                                        pointX -= pointW;
                                    }
                                } else {
                                    // Same span computation for the other orientation, where the
                                    // shift happens only when the value axis is reversed.
                                    pointY = this.valueAxis.toPixel(center, this.visible);
                                    pointH = Math.abs(this.valueAxis.toPixel(rectValue, this.visible) - pointY);
                                    if (this.xReversed != 0) {
                                        pointY -= pointH;
                                    }
                                }

                                // Negative and positive values keep separate running edges,
                                // negativePixel and positivePixel, both reset to the baseline
                                // pixel for each point.
                                boolean isNegative = this.valuesByPoint[seriesIndex][pointIndex] < 0.0D;
                                int pixelValue = 0;
                                if (isNegative) {
                                    // A negative value above the visible category maximum is
                                    // entirely off the plot and is skipped; otherwise it is
                                    // clamped to the category minimum before conversion.
                                    if (this.valuesByPoint[seriesIndex][pointIndex] > categoryRange.max) {
                                        continue;
                                    }

                                    pixelValue = this.categoryAxis.toPixel(Math.max(this.valuesByPoint[seriesIndex][pointIndex], categoryRange.min), this.visible);
                                    if (this.enabled) {
                                        // Here isNegative is true, so the XOR is nonzero only when
                                        // the category axis is not reversed; that case spans from
                                        // the value's pixel to the running negative edge, the
                                        // other case from the edge to the value's pixel.
                                        if ((this.yReversed ^ (isNegative ? 1 : 0)) != 0) {
                                            pointY = pixelValue;
                                            pointH = negativePixel - pixelValue;
                                        } else {
                                            pointY = negativePixel;
                                            pointH = pixelValue - negativePixel;
                                        }
                                    } else if ((this.yReversed ^ (isNegative ? 1 : 0)) != 0) {
                                        pointW = pixelValue - negativePixel;
                                        pointX = negativePixel;
                                    } else {
                                        pointW = negativePixel - pixelValue;
                                        pointX = pixelValue;
                                    }

                                    // Only the width is floored at 0; a pixel order that would
                                    // give a negative width yields an empty bar rather than a
                                    // flipped one.
                                    if (pointW < 0) {
                                        pointW = 0;
                                    }

                                    // The rectangle takes pointY/pointH as left/width and
                                    // pointX/pointW as top/height; hitTest, drawData, drawLabels
                                    // and getPointIndices all read it in this stored form.
                                    rect.left = pointY;
                                    rect.top = pointX;
                                    rect.width = pointH;
                                    rect.height = pointW;
                                    // The next negative bar of this point starts where this one
                                    // ended, e.g. baseline 300 and a value pixel of 340 move the
                                    // negative edge to 340.
                                    negativePixel = pixelValue;
                                } else {
                                    // A positive value below the visible category minimum is
                                    // skipped; otherwise it is clamped to the category maximum,
                                    // mirroring the negative branch.
                                    if (this.valuesByPoint[seriesIndex][pointIndex] < categoryRange.min) {
                                        continue;
                                    }

                                    // With isNegative false, the XOR below is nonzero only when
                                    // the category axis is reversed.
                                    pixelValue = this.categoryAxis.toPixel(Math.min(this.valuesByPoint[seriesIndex][pointIndex], categoryRange.max), this.visible);
                                    if (this.enabled) {
                                        if ((this.yReversed ^ (isNegative ? 1 : 0)) != 0) {
                                            pointY = pixelValue;
                                            pointH = positivePixel - pixelValue;
                                        } else {
                                            pointY = positivePixel;
                                            pointH = pixelValue - positivePixel;
                                        }
                                    } else if ((this.yReversed ^ (isNegative ? 1 : 0)) != 0) {
                                        pointW = pixelValue - positivePixel;
                                        pointX = positivePixel;
                                    } else {
                                        pointW = positivePixel - pixelValue;
                                        pointX = pixelValue;
                                    }

                                    if (pointW < 0) {
                                        pointW = 0;
                                    }

                                    rect.left = pointY;
                                    rect.top = pointX;
                                    rect.width = pointH;
                                    rect.height = pointW;
                                    // The next positive bar of this point starts at this bar's
                                    // end, e.g. baseline 300, value pixel 250, then the next one
                                    // runs from 250.
                                    positivePixel = pixelValue;
                                }
                            }
                        }
                    }
                }

                // Cluster slots restart at 0 for each category point.
                posCategoryIndex = 0;
            }

            // Labels are laid out from the rectangles just built, so this call must stay after the
            // loop.
            this.drawLabels();
        }
    }

    /**
     * Paints in two passes over all series and points: first every shadow, then every fill and
     * outline, so no shadow covers a neighbouring bar's fill. Each change of graphics scale is
     * followed by the inverse scale before the next step.
     */
    @Override
    public void drawData(com.android.a.a.p g, boolean print, int chartType, float scaleX, float scaleY) {
        // Nothing is drawn before initSeries has built pointRects or when the group has no series.
        if (this.pointRects != null && this.seriesIndexes != null && this.seriesIndexes.length != 0) {
            com.android.a.a.ae clip = g.getClipBounds();
            if (clip.c != 0 && clip.d != 0) {
                com.android.a.a.q g2 = (com.android.a.a.q) g;
                // printing at another resolution draws shapes in a rescaled space
                boolean needPrintScale;
                float printScale;
                // printScale is 72 divided by the first dpi value, e.g. 300 dpi gives 0.24; the
                // graphics are scaled by 1 / 0.24 and coordinates by scale × 0.24, so the drawn
                // size stays the same at the printer's finer resolution.
                if (print && ThemeColors.dpiScaleX != 1) {
                    printScale = 72.0F / ContentTypeUtil.dpiValues[0];
                    needPrintScale = true;
                } else {
                    needPrintScale = false;
                    printScale = 1.0F;
                }
                // Chart-wide values for the default series colours are read once here and reused
                // for every series and point in both passes.
                int last = ChartEditUtil.getLastSeriesIndex(this.chart.isheet, this.chart.chartIndex);
                int attr196608 = AttrHelper.getAttrFlag196608(this.chart.isheet, this.chart.chartIndex);
                int attr16432 = AttrHelper.getAttr16432(this.chart.isheet, this.chart.chartIndex);
                int attr16629 = AttrHelper.getAttr16629(this.chart.isheet, this.chart.chartIndex);
                int attr16630 = AttrHelper.getAttr16630(this.chart.isheet, this.chart.chartIndex);
                // Blank-cell mode: the shadow pass draws a non-finite value only when this mode is
                // nonzero, the fill pass only when it is not 1.
                int blankMode = AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, -196);
                int seriesCount = this.seriesIndexes.length;
                int pointCount = this.chart.getMaxPointNum();
                AttributeTable attrs = this.chart.isheet.getParent().getAttributeTable();
                // A shared scratch rectangle, reset for each bar before use, so its content is
                // valid only until the next bar.
                com.android.a.a.ae scratchRect = ChartUtils.scratchRect;
                boolean singleSeries = this.isSingleSeries();
                boolean hasSpecial = this.hasSpecialObject();
                int plotRectWidthDbl = this.chart.getChartArea().getPlotRect().d;
                int clipDataWidth = (int) (this.chart.getChartArea().getPlotRect().c * 2 * scaleX);
                int clipDataHeight = (int) (plotRectWidthDbl * 2 * scaleY);
                // The shadow offset is 3 px at the current scale and at least 1 px, e.g. scaleX 1
                // with printScale 0.24 gives 0.72, which truncates to 0 and is raised to 1.
                float shadowOffset = 3 * scaleX;
                int shadowW = (int) (needPrintScale ? shadowOffset * printScale : shadowOffset);
                if (shadowW < 1) {
                    shadowW = 1;
                }

                float scaleX2 = scaleX;
                float scaleY2 = scaleY;
                if (needPrintScale) {
                    float print_inverse = 1.0F / printScale;
                    g2.scale((double) print_inverse, (double) print_inverse);
                    scaleX2 = scaleX * printScale;
                    scaleY2 = scaleY * printScale;
                }

                for (int i = 0; i < seriesCount; ++i) {
                    int shareShapeIndex = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 72);
                    int shareShapeType = AttrHelper.getIntAttrAltFlag(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], -182, false);
                    double[] yValues = this.chart.getYValues(this.seriesIndexes[i]);

                    for (int pointIndex = 0; pointIndex < pointCount; ++pointIndex) {
                        PixelRect rect = this.pointRects[pointIndex][i];
                        // A bar casts a shadow only when it has a rectangle and a finite value, or
                        // when blank mode is nonzero.
                        if (rect != null && (!Double.isNaN(yValues[pointIndex]) && !Double.isInfinite(yValues[pointIndex]) || blankMode != 0)) {
                            float rectW = rect.width * scaleX;
                            float rectH = rect.height * scaleY;
                            int shapeType;
                            int shapeFillIndex;
                            // A per-point shape type of Integer.MAX_VALUE or a per-point shape
                            // index of −1 means no point override, so the series value is used.
                            if (hasSpecial) {
                                shapeType = AttrHelper.getIntAttrAltFlag(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndexes[i] << 16) + pointIndex, -178, false);
                                if (shapeType == Integer.MAX_VALUE) {
                                    shapeType = shareShapeType;
                                }

                                shapeFillIndex = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndexes[i] << 16) + pointIndex, 74);
                                if (shapeFillIndex == -1) {
                                    shapeFillIndex = shareShapeIndex;
                                }
                            } else {
                                shapeFillIndex = shareShapeIndex;
                                shapeType = shareShapeType;
                            }

                            // The line type is read only for a point-specific shape format; −1
                            // stands for the series format.
                            int lineType = shapeFillIndex == shareShapeIndex ? -1 : AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, shapeFillIndex, -155);
                            // Shadows are drawn only for shape type 1, and for a line type other
                            // than 1 only when both scaled sides exceed 1 px.
                            if (shapeType == 1 && (lineType != 1 && rectW > 1.0F && rectH > 1.0F || lineType == 1)) {
                                float fillScaleX = rect.left * scaleX2;
                                float fillScaleY = rect.top * scaleY2;
                                float fillScaleW = rect.width * scaleX2;
                                float fillScaleH = rect.height * scaleY2;
                                ChartUtils.shapeRect.a(fillScaleX, fillScaleY, fillScaleW, fillScaleH);
                                ChartUtils.drawShadow(g2, ChartUtils.shapeRect, 2, shadowW, chartType);
                            }
                        }
                    }
                }

                if (needPrintScale) {
                    g2.scale((double) printScale, (double) printScale);
                }

                // Holds the last computed series colour; the outline step below reuses it, so its
                // value depends on the series processed before.
                com.android.a.a.g pieColor = null;

                // Second pass: fills and outlines, series by series, with the series-level fill
                // and line formats resolved once per series.
                for (int i = 0; i < seriesCount; ++i) {
                    int shareFillIndex = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 66);
                    int shapeAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 72);
                    int shareFillEffect = FillAttrKit.getFillEffectIndex(attrs, 268435479, shareFillIndex);
                    boolean shareTransparent = FillAttrKit.isFillTransparent(attrs, 268435479, shareFillIndex);
                    com.android.a.a.aa shareFillPaint;
                    // Fill effect 3 leaves the shared paint null here; it is built per bar from
                    // the bar's bounds by createTextureFillPaint when the conditions further down
                    // hold.
                    if (shareFillEffect != 3) {
                        shareFillPaint = FillAttrKit.buildSchemePaint(attrs, 268435479, shareFillIndex, null, false, null, chartType == CellTextUtil.defaultIndex ? 0 : chartType);

                        if (shareFillPaint == null) {
                            // When the fill format yields no paint a default is chosen by chart
                            // type: grayscale series colour for 1, a fixed colour for 2, a
                            // 19-entry pattern cycle for the pattern type, otherwise the series
                            // colour passed through getLabelFill.
                            if (chartType == 1) {
                                shareFillPaint = ColorHelper.toGrayscale(ChartUtils.getSeriesColor(this.seriesIndexes[i], last, attr16432, attr196608, attr16629));
                            } else if (chartType == 2) {
                                shareFillPaint = com.android.a.a.g.c;
                            } else if (chartType == CellTextUtil.defaultIndex) {
                                // The pattern cycle repeats every 19 series: slots 0 and 1 use
                                // fixed colours and the others a pattern chosen from inverseIndex.
                                if (this.seriesIndexes[i] % 19 == 0) {
                                    shareFillPaint = com.android.a.a.g.k;
                                } else if (this.seriesIndexes[i] % 19 == 1) {
                                    shareFillPaint = com.android.a.a.g.c;
                                } else {
                                    shareFillPaint = TexturePatterns.getPatternPaint(FormulaConstants.inverseIndex[this.seriesIndexes[i] % 19], com.android.a.a.g.j, com.android.a.a.g.c);
                                }
                            } else {
                                pieColor = ChartUtils.getSeriesColor(this.seriesIndexes[i], last, attr16432, attr196608, attr16629);
                                boolean secondType;
                                if (this.getChartType2() == 1) {
                                    secondType = true;
                                } else {
                                    secondType = false;
                                }

                                shareFillPaint = PieLabelUtil.getLabelFill(attr16630, pieColor, null, false, secondType);
                            }
                        }
                    } else {
                        shareFillPaint = null;
                    }

                    int shareFillSubIndex = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435479, shareFillIndex, -210);
                    int shapeFillType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, shapeAttr, -155);
                    int shapeLineType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, shapeAttr, -154);
                    float shapeAlpha = ChartUtils.getLineWidth(this.chart.isheet, -1, shapeAttr); // choice: the same (sheet, series, line) line-format getter pattern as the isLineScaled call beside it
                    com.android.a.a.g shapeColor = ChartUtils.getLineColor(this.chart.isheet, -1, shapeAttr, shapeFillType); // choice: the same (sheet, series, line) line-format getter pattern as the isLineScaled call beside it
                    boolean shapeLineWidth = ChartUtils.isLineScaled(this.chart.isheet, shapeAttr, needPrintScale);
                    double[] yValues = this.chart.getYValues(this.seriesIndexes[i]);
                    if (yValues != null) {
                        for (int pointIndex = 0; pointIndex < yValues.length; ++pointIndex) {
                            PixelRect rect = this.pointRects[pointIndex][i];
                            // A bar is filled when it has a rectangle and a finite value, or when
                            // blank mode is not 1.
                            if (rect != null && (!Double.isNaN(yValues[pointIndex]) && !Double.isInfinite(yValues[pointIndex]) || blankMode != 1)) {
                                float fillX = rect.left * scaleX;
                                float fillY = rect.top * scaleY;
                                float fillW = rect.width * scaleX;
                                float fillH = rect.height * scaleY;
                                int fillIndex;
                                // A per-point fill index of −1 falls back to the series fill
                                // index.
                                if (hasSpecial) {
                                    fillIndex = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndexes[i] << 16) + pointIndex, 68);
                                    if (fillIndex == -1) {
                                        fillIndex = shareFillIndex;
                                    }
                                } else {
                                    fillIndex = shareFillIndex;
                                }

                                int fillSubIndex = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435479, fillIndex, -210);
                                com.android.a.a.aa fillPaint;
                                // A point-specific fill that has a sub-index gets no prepared
                                // paint; fillBarWithEffect builds it from fillIndex instead.
                                if (fillIndex != shareFillIndex && fillSubIndex >= 1) {
                                    fillPaint = null;
                                } else {
                                    // The scratch rectangle gets this bar's bounds so any paint
                                    // built or adjusted below fits this bar.
                                    scratchRect.a((int) fillX, (int) fillY, (int) fillW, (int) fillH);
                                    // An effect fill with a known effect index, the transparency
                                    // flag set and a paint that is missing or not a plain colour
                                    // is fitted to this bar's shape through adjustPaintToShape.
                                    if (fillSubIndex >= 1 && shareFillEffect != Integer.MAX_VALUE && shareFillEffect != -1 && shareTransparent && (shareFillPaint == null || !(shareFillPaint instanceof com.android.a.a.g))) {
                                        if (shareFillPaint == null && shareFillEffect == 3) {
                                            shareFillPaint = FillAttrKit.createTextureFillPaint(attrs, 268435479, shareFillIndex, scratchRect, chartType, true, 0);
                                        }

                                        fillPaint = FillAttrKit.adjustPaintToShape(attrs, 268435479, shareFillIndex, shareFillEffect, shareFillPaint, scratchRect, chartType == CellTextUtil.defaultIndex ? 0 : chartType);
                                    } else if (shareTransparent || !singleSeries) {
                                        if (shareFillPaint instanceof ExtendedGradientSpec) {
                                            ((ExtendedGradientSpec) shareFillPaint).setBounds(scratchRect);
                                        }

                                        fillPaint = shareFillPaint;
                                    } else {
                                        // a single series is colored point by point
                                        if (chartType == 1) {
                                            fillPaint = ColorHelper.toGrayscale(ChartUtils.getSeriesColor(pointIndex, pointCount, attr16432, attr196608, attr16629));
                                        } else if (chartType == 2) {
                                            fillPaint = com.android.a.a.g.c;
                                        } else if (chartType == CellTextUtil.defaultIndex) {
                                            int patternIndex = pointIndex % 19;
                                            if (patternIndex == 0) {
                                                fillPaint = com.android.a.a.g.k;
                                            } else if (patternIndex == 1) {
                                                fillPaint = com.android.a.a.g.c;
                                            } else {
                                                fillPaint = TexturePatterns.getPatternPaint(FormulaConstants.inverseIndex[patternIndex], com.android.a.a.g.j, com.android.a.a.g.c);
                                            }
                                        } else {
                                            fillPaint = PieLabelUtil.getLabelFill(attr16630, ChartUtils.getSeriesColor(pointIndex, pointCount, attr16432, attr196608, attr16629), scratchRect, false, this.getChartType2() == 1);
                                        }
                                    }

                                    // Every path that used the series paint takes the series
                                    // sub-index, so the choice between fillRect and
                                    // fillBarWithEffect follows the series format.
                                    fillSubIndex = shareFillSubIndex;
                                }

                                int shapeMode = shapeAttr;
                                int shapeThickness = shapeFillType;
                                int shapeGradientType = shapeLineType;
                                float shapeRotationx = shapeAlpha;
                                com.android.a.a.g shapeRotationy = shapeColor;
                                boolean shapeRotationz = shapeLineWidth;
                                // A point-specific line format replaces the series line values;
                                // width −1, colour null and line type −1 are passed on instead of
                                // the series-resolved ones.
                                if (hasSpecial) {
                                    int pointShape = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndexes[i] << 16) + pointIndex, 74);
                                    if (pointShape == -1) {
                                        pointShape = shapeAttr;
                                    }

                                    if (pointShape != shapeAttr) {
                                        shapeThickness = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, pointShape, -155);
                                        shapeMode = pointShape;
                                        shapeRotationz = ChartUtils.isLineScaled(this.chart.isheet, pointShape, needPrintScale);
                                        shapeRotationy = null;
                                        shapeRotationx = -1.0F;
                                        shapeGradientType = -1;
                                    }
                                }

                                float drawScaleX;
                                float drawScaleY;
                                if (needPrintScale) {
                                    float print_inverse_seriesborder = 1.0F / printScale;
                                    g2.scale((double) print_inverse_seriesborder, (double) print_inverse_seriesborder);
                                    drawScaleX = scaleX * printScale;
                                    drawScaleY = scaleY * printScale;
                                } else {
                                    drawScaleX = scaleX;
                                    drawScaleY = scaleY;
                                }

                                fillX = rect.left * drawScaleX;
                                fillY = rect.top * drawScaleY;
                                fillW = drawScaleX * rect.width;
                                fillH = drawScaleY * rect.height;
                                // Fills are drawn for thickness type 1, or for other types only
                                // when both scaled sides exceed 1 px.
                                if (shapeThickness != 1 && fillW > 1.0F && fillH > 1.0F || shapeThickness == 1) {
                                    boolean positive = yValues[pointIndex] >= 0.0D;
                                    // A sub-index below 1 means a plain paint fill; otherwise
                                    // fillBarWithEffect applies the format's effect, passing
                                    // orientation and the sign of the value.
                                    if (fillSubIndex < 1) {
                                        ChartUtils.fillRect(this.seriesIndexes[i], g, fillX, fillY, fillW, fillH, -1, fillPaint, chartType); // choice: same fill call as DataLabelBase:592
                                    } else {
                                        ChartUtils.fillBarWithEffect(this.chart.isheet, this.seriesIndexes[i], fillIndex, g, fillX, fillY, fillW, fillH, -1, -1, fillSubIndex, fillPaint, attrs, clipDataWidth, clipDataHeight, this.enabled, positive, print, chartType, false, last, attr16432, attr196608, attr16629); // choice: the bar fill with its fill format that DataLabelRenderer calls with the same parameters, as fillRect beside it pairs with DataLabelRenderer's fillRect
                                    }
                                }

                                if (needPrintScale) {
                                    g2.scale((double) printScale, (double) printScale);
                                }

                                float lineScaleX;
                                float lineScaleY;
                                // Outlines use the print-scaled space only when the line format
                                // asks for scaled lines; with printScale 1 the scale calls change
                                // nothing.
                                if (shapeRotationz) {
                                    float lineScale = 1.0F / printScale;
                                    g2.scale((double) lineScale, (double) lineScale);
                                    lineScaleY = scaleY * printScale;
                                    lineScaleX = scaleX * printScale;
                                } else {
                                    lineScaleX = scaleX;
                                    lineScaleY = scaleY;
                                }

                                fillX = rect.left * lineScaleX;
                                fillY = rect.top * lineScaleY;
                                fillW = rect.width * lineScaleX;
                                fillH = rect.height * lineScaleY;
                                // With a resolved line format and a nonzero thickness type the
                                // outline comes from that format; otherwise a default or
                                // colour-based outline is chosen below.
                                if (shapeMode != -1 && shapeThickness != 0) {
                                    if (shapeThickness == 0 && (attr16432 >= 0 || attr16630 > 0)) {
                                        continue;
                                    }

                                    // Per-point formats and the first point of each series are
                                    // stroked with forTitle set.
                                    boolean forTitle = hasSpecial || pointIndex == 0;
                                    ChartUtils.strokeRectWithAttr(forTitle, this.chart.isheet, -1, shapeMode, g, fillX, fillY, fillW, fillH, shapeRotationx, shapeGradientType, shapeRotationy, shapeThickness, print, chartType, lineScaleX);
                                } else {
                                    // A positive style value replaces the colour through
                                    // getStyleColor, and a null result leaves this bar without an
                                    // outline.
                                    if (attr16630 > 0) {
                                        pieColor = PieLabelUtil.getStyleColor(attr16630, pieColor);
                                        if (pieColor == null) {
                                            continue;
                                        }
                                    }

                                    // With both style values negative the standard default outline
                                    // is used.
                                    if (attr16432 < 0 && attr16630 < 0) {
                                        ChartUtils.drawDefaultRect(true, g, fillX, fillY, fillW, fillH, true, lineScaleX, chartType);
                                    } else {
                                        com.android.a.a.g drawColor;
                                        float labelWidth;
                                        int labelOpacity;
                                        // A single series takes its outline colour per point, like
                                        // its fill; several series use the last computed series
                                        // colour.
                                        if (singleSeries) {
                                            drawColor = ChartUtils.getSeriesColor(pointIndex, pointCount, attr16432, attr196608, attr16629);
                                            labelWidth = PieLabelUtil.getLabelWidth(attr16630);
                                            labelOpacity = PieLabelUtil.getLabelAlpha(attr16630);
                                        } else {
                                            labelWidth = PieLabelUtil.getLabelWidth(attr16630);
                                            labelOpacity = PieLabelUtil.getLabelAlpha(attr16630);
                                            drawColor = pieColor;
                                        }

                                        ChartUtils.strokeRect(true, g, fillX, fillY, fillW, fillH, true, lineScaleX, chartType, drawColor, labelWidth, labelOpacity); // choice: the coloured box outline is strokeRect (same arguments; first-commit twin drawSeries is strokeRectWithAttr)
                                    }
                                }

                                if (shapeRotationz) {
                                    g2.scale((double) printScale, (double) printScale);
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns true when p falls inside any scaled bar of the one series encoded in type; the high
     * 16 bits of type hold the series number plus one.
     */
    @Override
    public boolean hitTest(int type, com.android.a.a.ac p, float scaleX, float scaleY) {
        // For example type 196613 gives 3 − 1 = 2, which toSeriesIndex maps to a position in
        // seriesIndexes, or −1 when that series is not in this group.
        int i = this.toSeriesIndex((type >> 16) - 1);
        if (i != -1) {
            int pointCount = this.pointRects.length;

            for (int j = 0; j < pointCount; ++j) {
                // Each rectangle is scaled into the scratch rectangle and tested against p; the
                // first hit ends the search.
                PixelRect rect = this.pointRects[j][i];
                if (rect != null) {
                    com.android.a.a.ae r = ChartUtils.scratchRect;
                    r.a((int) (rect.left * scaleX), (int) (rect.top * scaleY), (int) (rect.width * scaleX), (int) (rect.height * scaleY));
                    if (r.b(p)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the centre of the point's stored rectangle, x from left and width, y from top and
     * height, in unscaled pixels.
     */
    @Override
    protected int[] getPointIndices(int seriesIndex, int pointIndex) {
        PixelRect rect = this.pointRects[pointIndex][seriesIndex];
        int left = rect.left;
        int top = rect.top;
        // The caller must ask only for pairs that got a rectangle, since the entry is dereferenced
        // without a null check.
        return new int[]{left + rect.width / 2, top + rect.height / 2};
    }

    /**
     * Returns a packed index: series number plus one in the high 16 bits and, for point-level
     * hits, point number plus one in the low bits; 0 means no hit.
     */
    @Override
    public int getHitIndex(int type, com.android.a.a.ac p, float scaleX, float scaleY) {
        // An empty group has no rectangles, so 0 is returned before pointRects is read.
        if (this.emptySeries) {
            return 0;
        } else {
            int hitIndex = 0;
            int selectedValue = this.getSelectedSeries();
            boolean contains = true;
            int pointIndex = this.getPointIndex(selectedValue);
            com.android.a.a.ae selectionRect;
            // When a point is selected and p lies in its selection rectangle the scan below is
            // skipped and 0 is returned.
            if (pointIndex == -1) {
                contains = false;
            } else {
                selectionRect = this.selectionRect;
                contains = selectionRect != null && selectionRect.b(p);
            }

            // Points are scanned in the outer loop and series in the inner one, so the lowest
            // point index wins when rectangles overlap.
            if (!contains) {
                int pointCount = this.pointRects.length;
                for (int i = 0; i < pointCount; ++i) {
                    int seriesCount = this.pointRects[i].length;

                    for (int j = 0; j < seriesCount; ++j) {
                        if (this.pointRects[i][j] != null) {
                            PixelRect rect = this.pointRects[i][j];
                            com.android.a.a.ae r = ChartUtils.scratchRect;
                            r.a((int) (rect.left * scaleX), (int) (rect.top * scaleY), (int) (rect.width * scaleX), (int) (rect.height * scaleY));
                            if (r.b(p)) {
                                // high 16 bits hold series + 1, low bits point + 1
                                if (type != 0 && type != 2) {
                                    hitIndex = (this.seriesIndexes[j] + 1 << 16) + i + 1;
                                } else if (selectedValue != this.seriesIndexes[j] || type != 0) {
                                    hitIndex = this.seriesIndexes[j] + 1 << 16;
                                } else {
                                    hitIndex = (this.seriesIndexes[j] + 1 << 16) + i + 1;
                                }

                                // Setting both counters to their limits ends both loops after the
                                // first hit.
                                i = pointCount;
                                j = seriesCount;
                            }
                        }
                    }
                }
            }

            return hitIndex;
        }
    }

    /**
     * Drops the derived geometry before the base class releases its own state.
     */
    @Override
    public void release() {
        this.releaseResources();
        super.release();
    }

    /**
     * Builds the text and rectangle of every data label from pointRects. Fonts resolve point, then
     * series, then chart default; number formats come from per-point or per-series attributes or
     * from the source cell. Labels are made only for bars whose centre lies inside the plot's
     * vertical range.
     */
    protected void drawLabels() {
        this.customFormat = false;
        int seriesCount = this.seriesIndexes.length;
        int pointCount = this.chart.getMaxPointNum();
        int defFontAtt = AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, 31);
        boolean special = this.hasSpecialObject();
        // allocArrays returning false means no label storage, and then no label is built.
        if (this.allocArrays(seriesCount, pointCount, defFontAtt, special)) {
            // A default font attribute of −1 leaves the fallback font name null.
            String defFontName = defFontAtt == -1 ? null : AttrHelper.getTextAttrF(this.chart.isheet, 268435491, defFontAtt, 125);
            int blankMode = AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, -196);
            com.android.a.a.ae plotRect = this.chart.getChartArea().getPlotRect();
            int textColor = this.chart.getShareTextAttIndex(true, 1.0F, true, 17);
            CompositeFont shareFont = ChartUtils.getFont(textColor, this.chart.isheet);
            CharStyle shareCharStyle = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(textColor, this.chart.isheet.getParent().getAttributeTable(), ChartCommage.fontAttr));
            // The category labels and their formatted forms come from the first or second category
            // set depending on orientation.
            boolean categoryStr = this.isHorizontal();
            boolean isStringCategory = categoryStr ? this.chart.isCategoryString() : this.chart.isCategoryString2();
            String[] categoryLabels = categoryStr ? (this.chart.getCategoryLabels() == null ? null : this.chart.getCategoryLabels()[0]) : (this.chart.getCategoryLabels2() == null ? null : this.chart.getCategoryLabels2()[0]);
            String[] formatLabels = categoryStr ? (this.chart.getFormatCategoryLabels() == null ? null : this.chart.getFormatCategoryLabels()[0]) : (this.chart.getFormatCategoryLabels2() == null ? null : this.chart.getFormatCategoryLabels2()[0]);
            int chartTypeAttr = AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, 31, -134);
            // Values are divided by the category axis scale unit before formatting, e.g. 2500 with
            // a unit of 1000 gives 2.5.
            double factor = this.categoryAxis.getScaleUnit();

            for (int i = 0; i < seriesCount; ++i) {
                int fontAtt = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 31);
                String[] formatYValues = this.chart.getFormatYValues(this.seriesIndexes[i]);
                double[] valuesY = this.chart.getYValues(this.seriesIndexes[i]);
                String name = this.chart.getNameValue(this.seriesIndexes[i], 0, false, true);
                String fontName;
                // Series font name falls back to the chart default name when the series has none.
                if (fontAtt == -1) {
                    fontName = null;
                } else {
                    fontName = AttrHelper.getTextAttrF(this.chart.isheet, 268435491, fontAtt, 125);
                }

                if (fontName == null) {
                    fontName = defFontName;
                }

                int valueCount = valuesY.length;
                int styleIndex = this.getFontIndex(this.seriesIndexes[i], true);
                CompositeFont labelFont;
                CharStyle rhs;
                // Series whose font index equals the shared text index reuse the shared font and
                // style instead of building new ones.
                if (styleIndex == textColor) {
                    labelFont = shareFont;
                    rhs = shareCharStyle;
                } else {
                    labelFont = ChartUtils.getFont(styleIndex, this.chart.isheet);
                    rhs = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(styleIndex, this.chart.isheet.getParent().getAttributeTable(), ChartCommage.fontAttr));
                }

                int shareFontColor = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 25);
                boolean linkedSource;
                // A value of 1 marks the series format as linked to its source.
                if (AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], -175) == 1) {
                    linkedSource = true;
                } else {
                    linkedSource = false;
                }

                int frameType = AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 31, -134);
                int seriesFormatType;
                String frameText;
                // An unlinked series with its own number format index reads format type and text
                // from that format; otherwise they come from the series' source cell, or type 0
                // and no text when there is no cell.
                if (!linkedSource && shareFontColor != -1) {
                    seriesFormatType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435485, shareFontColor, -260);
                    frameText = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, shareFontColor, 124);
                } else {
                    TextStyle cell = ChartDataUtil.getCell(this.chart.isheet, this.chart.chartIndex, true, categoryStr, this.seriesIndexes[i], true);
                    if (cell != null) {
                        seriesFormatType = cell.frameType;
                        frameText = cell.frameText;
                    } else {
                        frameText = null;
                        seriesFormatType = 0;
                    }
                }

                for (int j = 0; j < valueCount; ++j) {
                    // A label is made only for a point that has a value, has a rectangle, and has
                    // a finite value or a nonzero blank mode.
                    if (valuesY != null && j < valuesY.length && this.pointRects[j][i] != null && (blankMode != 0 || !Double.isNaN(valuesY[j]) && !Double.isInfinite(valuesY[j]))) {
                        PixelRect rect = this.pointRects[j][i];
                        int centerY = rect.top + rect.height / 2;
                        // The centre is tested against plotRect.b through plotRect.b + plotRect.d
                        // + 1, inclusive, so bars outside that span get no label.
                        if (centerY <= plotRect.b + plotRect.d + 1 && centerY >= plotRect.b) {
                            // The key packs the series index in the high 16 bits and the point
                            // index in the low bits, e.g. series 1 point 3 gives 65539.
                            int pointKey = (this.seriesIndexes[i] << 16) + j;
                            int pointFontAtt = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, pointKey, 31);
                            String pointFormatText;
                            int pointFrameType;
                            int pointFormatType;
                            // A point font of −1 falls back to the series font and then to the
                            // chart default.
                            if (pointFontAtt == -1) {
                                if (fontAtt == -1) {
                                    pointFontAtt = defFontAtt;
                                } else {
                                    pointFontAtt = fontAtt;
                                }
                            }

                            boolean pointLinked;
                            // Per-point overrides are looked up only when the chart has special
                            // per-point objects; otherwise every point uses the series values.
                            if (special) {
                                int pointFormatIndex = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, pointKey, 25);
                                if (pointFormatIndex == -1) {
                                    pointFormatIndex = shareFontColor;
                                }

                                // A point format equal to the series format reuses the series
                                // values already read instead of reading the attributes again.
                                if (pointFormatIndex == shareFontColor) {
                                    pointFormatText = frameText;
                                    pointFormatType = seriesFormatType;
                                } else {
                                    pointFormatType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435485, pointFormatIndex, -260);
                                    pointFormatText = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, pointFormatIndex, 124);
                                }

                                // The point frame type is read again only when the point's font
                                // attribute differs from the series one.
                                if (pointFontAtt == fontAtt) {
                                    pointFrameType = frameType;
                                } else {
                                    pointFrameType = AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 327680, pointKey, 31, -134);
                                }

                                pointLinked = this.isShownAt(pointKey, linkedSource);
                            } else {
                                pointFrameType = frameType;
                                pointLinked = linkedSource;
                                pointFormatText = frameText;
                                pointFormatType = seriesFormatType;
                            }

                            // Combines the chart-level, series-level and point-level label flags
                            // into the flags that decide the label's content.
                            int labelFlags = this.mergeFlags(chartTypeAttr, frameType, pointFrameType);
                            String categoryText = "";
                            // Numeric categories on unlinked points are formatted with the point's
                            // format; otherwise the preformatted category text is used, and both
                            // fall back to an empty string past the end of the label arrays.
                            if (!isStringCategory && !pointLinked) {
                                if (categoryLabels != null && j < categoryLabels.length) {
                                    categoryText = this.formatString(categoryLabels[j], pointFormatType, pointFormatText);
                                }
                            } else if (formatLabels != null && j < formatLabels.length) {
                                categoryText = formatLabels[j];
                            }

                            String valueFormat = formatYValues == null ? null : formatYValues[j];
                            double scaledValue;
                            // Non-finite values are shown as 0 after scaling.
                            if (!Double.isNaN(valuesY[j]) && !Double.isInfinite(valuesY[j])) {
                                scaledValue = valuesY[j] / factor;
                            } else {
                                scaledValue = 0.0D;
                            }

                            boolean keepFormat;
                            // The source format is kept only for a linked point with a scale unit
                            // of 1, since scaled values no longer match the source text.
                            if (pointLinked && factor == 1.0D) {
                                keepFormat = true;
                            } else {
                                keepFormat = false;
                            }

                            // measureLabel sets customFormat as a side effect; the next line
                            // stores it per label, and layoutLabel receives it as its multiline
                            // flag.
                            StringBuffer labelBuffer = this.measureLabel(pointKey, pointFontAtt, name, valueFormat, categoryText, fontName, scaledValue, 0.0D, false, pointFormatType, pointFormatText, labelFlags, keepFormat, isStringCategory);
                            this.showFlags[i][j] = this.customFormat;
                            this.labelRects[i][j] = this.layoutLabel(rect.left, rect.top, rect.width, rect.height, labelBuffer, this.customFormat, pointKey, styleIndex, labelFont, rhs, this.getAttrIndex(this.seriesIndexes[i], pointKey), i, j);
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns the stored gap clamped to 0..500, e.g. 600 gives 500 and −10 gives 0; initSeries
     * adds it in percent of one bar to the cluster width.
     */
    public int getLabelGap() {
        int gap = AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, this.axisType, -133);
        if (gap < 0) {
            gap = 0;
        } else if (gap > 500) {
            gap = 500;
        }

        return gap;
    }

    /**
     * Drops every derived array and shape so the next initSeries starts fresh; PieLabelPoints
     * entries are cleared before being dropped.
     */
    protected void releaseResources() {
        this.gridLines = null;
        this.barX = null;
        this.barY = null;
        this.barWidth = null;
        this.valuesByPoint = null;
        this.lastBounds = null;
        this.selectionRect = null;
        this.hitShape = null;
        this.clipShape = null;
        int i;
        int j;
        // The jagged arrays are walked row by row because each row's length is read separately.
        if (this.primaryPoints != null) {
            i = this.primaryPoints.length;

            for (j = 0; j < i; ++j) {
                int sub = this.primaryPoints[j].length;

                for (int k = 0; k < sub; ++k) {
                    if (this.primaryPoints[j][k] != null) {
                        this.primaryPoints[j][k].clear();
                        this.primaryPoints[j][k] = null;
                    }
                }
            }

            this.primaryPoints = null;
        }

        if (this.secondaryPoints != null) {
            i = this.secondaryPoints.length;

            for (j = 0; j < i; ++j) {
                int sub = this.secondaryPoints[j].length;

                for (int k = 0; k < sub; ++k) {
                    if (this.secondaryPoints[j][k] != null) {
                        this.secondaryPoints[j][k].clear();
                        this.secondaryPoints[j][k] = null;
                    }
                }
            }

            this.secondaryPoints = null;
        }

        if (this.pointRects != null) {
            i = this.pointRects.length;

            for (j = 0; j < i; ++j) {
                int sub = this.pointRects[j].length;

                for (int k = 0; k < sub; ++k) {
                    if (this.pointRects[j][k] != null) {
                        this.pointRects[j][k] = null;
                    }
                }
            }

            this.pointRects = null;
        }

        this.labelCache = null;
        this.fieldStarts = null;
    }
}
