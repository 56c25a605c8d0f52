/*
 * Lays out, draws and hit-tests a multi-ring pie chart with one concentric ring per series, and
 * builds the data-label text for each point. initSeries drives layout: it sizes the rings with
 * computeRadius, then for each ring calls positionRing, then adjustLabels (outermost ring) or
 * placeSlices (other rings), then builds each sector's arcs, and finally calls layoutLabels, which
 * uses layoutLabel for every point's rectangle. The slices list holds the groups in reverse series
 * order, so series position i is read from entry count-1-i, where the count comes from
 * seriesCount, labelRects.length or slices.size() depending on the method. drawData, hitTest and
 * getHitIndex reuse the arcs stored on each sector (fillBrush and strokeBrush), multiplied by the
 * caller's scale factors.
 */
package emo.chart.pie;

import emo.chart.control.ChartCommage;
import emo.chart.control.VChartArea;
import emo.commonkit.AttrHelper;
import emo.commonkit.CellTextUtil;


public class PieChartLayout extends PieChartBase2 {
    /**
     * Within this class these three fields are only cleared in release.
     */
    PieSliceGroup seriesBuffer;
    com.android.a.a.ac clipRegion;
    com.android.a.a.ac hitRegion;
    /**
     * The ring that initSeries is laying out. positionRing, placeSlices and adjustLabels read and
     * write it, so they only make sense while initSeries has set it.
     */
    private PieSliceGroup currentSeries;
    /**
     * computeRadius sets pieRadius, ringWidth and ringOffset. positionRing reads the width and
     * offset, and adjustLabels uses pieRadius as the default slice displacement.
     */
    private int pieRadius;
    private int ringWidth;
    private int ringOffset;
    /**
     * Multiplier on the ring radii in adjustLabels, reset to 1.0 at the start of every call.
     */
    private double scale = 1.0d;
    /**
     * Shared path rebuilt for every slice shape in drawSeries. It is reset before each build, so
     * no segments carry over from the previous slice.
     */
    private com.android.a.a.d.i areaBuilder = new com.android.a.a.d.i();

    // Centres the current ring in the plot area; rings with a higher index lie further out.
    private void positionRing(int idx) {
        // The ring is centred at a + c/2, b + d/2 of the plot rectangle. For example, with
        // ringOffset 30 and ringWidth 10, ring 0 spans radii 30–40 and ring 2 spans 50–60.
        com.android.a.a.ae plotArea = this.chart.getChartArea().getPlotRect();
        int ringR = this.ringOffset + (idx * this.ringWidth);
        this.currentSeries.centerX = plotArea.a + (plotArea.c / 2);
        this.currentSeries.centerY = plotArea.b + (plotArea.d / 2);
        this.currentSeries.innerRadius = ringR;
        this.currentSeries.outerRadius = ringR + this.ringWidth;
    }

    /**
     * Derives pieRadius, ringOffset and ringWidth from the shorter side of the plot rectangle. The
     * side is reduced by one and clamped at zero, so an empty plot area gives zero sizes instead
     * of negative ones.
     */
    private void computeRadius() {
        com.android.a.a.ae plotArea = this.chart.getChartArea().getPlotRect();
        // Example: c 201 and d 151 give w 200 and h 150, and the next step keeps the smaller
        // value, 150.
        int w = Math.max(0, plotArea.c - 1);
        int h = Math.max(0, plotArea.d - 1);
        if (w > h) {
            w = h;
        }
        int innerDiam = this.chart.getChartPercent(isHorizontal());
        // A negative chart percent means no value is set. The default is then 10 or 25, chosen by
        // whether attribute 16629 is non-negative.
        if (innerDiam < 0) {
            if (AttrHelper.getAttr16629(this.chart.isheet, this.chart.chartIndex) >= 0) {
                innerDiam = 10;
            } else {
                innerDiam = 25;
            }
        }
        // The radius is innerDiam/(innerDiam+100) of half the side. With innerDiam 25 and w 150,
        // that is 0.2 × 75 = 15.
        this.pieRadius = (int) (((innerDiam * 1.0f) / (innerDiam + 100)) * w * 0.5f);
        // w / 2 is integer division before the result widens to float, so w 151 also gives 75.
        float pieAreaHalf = w / 2;
        int pct = AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, this.axisType, -130);
        float offset = (pieAreaHalf - this.pieRadius);
        // pct is a percentage of the space between pieRadius and the half side. With pct 50 that
        // space is 75 − 15 = 60, so ringOffset = 30.
        this.ringOffset = (int) (offset * (pct * 0.01f));
        float totalRange = (pieAreaHalf - this.ringOffset) - this.pieRadius;
        // The remaining band is split evenly across the series and truncated to int. In the
        // example, 75 − 30 − 15 = 30 over 3 series gives ringWidth 10, and any remainder pixels
        // are dropped.
        this.ringWidth = (int) (totalRange / this.seriesCount);
    }

    /**
     * Returns null when the text is empty or when measureLabelInto gives no size. Otherwise the
     * label rectangle is placed at a stored manual position, or at an anchor derived from two of
     * the sector's pathParts rectangles.
     */
    protected com.android.a.a.ae layoutLabel(PieSector sector, StringBuffer text, boolean flag, int compIndex, int textAttrIndex, emo.commonkit.font.CompositeFont font, emo.simpletext.layout.CharStyle charStyle, int position, int seriesIdx, int ptIdx) {
        if (text == null || text.length() < 1) {
            return null;
        }
        // The centres of pathParts entries 5 and 2 define the anchor below. getPointIndices uses
        // the same pair.
        com.android.a.a.ae txtArea = sector.pathParts[5];
        com.android.a.a.ae pieArea = sector.pathParts[2];
        int[] size = measureLabelInto(text, flag, compIndex, textAttrIndex, font, charStyle, position, seriesIdx, ptIdx);
        if (size == null) {
            return null;
        }
        int pieW = 0;
        int size0 = size[0];
        int x = txtArea.a;
        int y = txtArea.b;
        int size1 = size[1];
        // Manual placement applies only when the offset X is -1 and the label X is not -1. The
        // stored label X and Y are fractions of the chart area, so 0.5 on a 400-wide area gives
        // left 200.
        if (getOffsetX(compIndex) == -1.0f && getLabelX(compIndex) != -1.0f) {
            // manually placed label, stored as fractions of the chart area
            int left = (int) (getLabelX(compIndex) * this.chart.getChartArea().getWidth());
            int top = (int) (getLabelY(compIndex) * this.chart.getChartArea().getHeight());
            if (this.offsetFlags != null) {
                // The low 16 bits of compIndex are the point index, so the flag is set per point
                // in row 0.
                this.offsetFlags[0][0xffff & compIndex] = true;
            }
            com.android.a.a.ae rect = new com.android.a.a.ae(left, top, size0, size1);
            clampRect(rect);
            return rect;
        }
        int pieH;
        // When an offset is set, pieW and pieH stay 0 and the anchor becomes the rectangle's
        // corner. Otherwise the label is centred on the anchor.
        if (getOffsetX(compIndex) != -1.0f) {
            pieH = 0;
        } else {
            pieH = size1;
            pieW = size0;
        }
        int pieX = pieArea.a + (pieArea.c / 2);
        int pieY = pieArea.b + (pieArea.d / 2);
        int labelX = txtArea.a + (txtArea.c / 2);
        int labelY = txtArea.b + (txtArea.d / 2);
        // The anchor lies halfway between the two centres. With centres (100,100) and (140,60) it
        // is (120,80), and a 30×10 centred label gets corner (105,75).
        int labelAnchorX = pieX + ((labelX - pieX) / 2);
        int labelAnchorY = pieY + ((labelY - pieY) / 2);
        return createLabelRect(compIndex, labelAnchorX - (pieW / 2), labelAnchorY - (pieH / 2), size0, size1);
    }

    /**
     * Rebuilds one point's label text outside layoutLabels, using the same attribute cascade as
     * layoutLabels. It returns null when the percent branch finds an empty group or when
     * measureLabel produces no text.
     */
    @Override
    protected String getCategoryText(int seriesIdx, int ptIdx, boolean asLabel) {
        int i = seriesIndexes[seriesIdx];
        // The point key packs the series index into the high 16 bits. Series 2, point 3 gives
        // 2·65536 + 3 = 131075.
        int compKey = (seriesIndexes[seriesIdx] << 16) + ptIdx;
        int chartAttrId = AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, 31);
        int seriesAttrId = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, i, 31);
        int pointAttrId = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, compKey, 31);
        // The label attribute id cascades point → series → chart. The first value that is not -1
        // wins.
        if (pointAttrId == -1) {
            if (seriesAttrId == -1) {
                pointAttrId = chartAttrId;
            } else {
                pointAttrId = seriesAttrId;
            }
        }
        String chartSepStr = chartAttrId == -1 ? null : AttrHelper.getTextAttrF(this.chart.isheet, 268435491, chartAttrId, 125);
        String[] formatedDatas = this.chart.getFormatYValues(i);
        double[] yValues = this.chart.getYValues(i);
        String name = this.chart.getNameValue(i, 0, false, true);
        String seriesSepStr = seriesAttrId == -1 ? null : AttrHelper.getTextAttrF(this.chart.isheet, 268435491, seriesAttrId, 125);
        // A separator set on the series overrides the chart-level separator.
        String separator = seriesSepStr == null ? chartSepStr : seriesSepStr;
        boolean isCol = isHorizontal();
        boolean isCatStr = isCol ? this.chart.isCategoryString() : this.chart.isCategoryString2();
        String[] labelsStr = isCol ? this.chart.getCategoryLabels() == null ? null : this.chart.getCategoryLabels()[0] : this.chart.getCategoryLabels2() == null ? null : this.chart.getCategoryLabels2()[0];
        String[] formatedLabelsStr = isCol ? this.chart.getFormatCategoryLabels() == null ? null : this.chart.getFormatCategoryLabels()[0] : this.chart.getFormatCategoryLabels2() == null ? null : this.chart.getFormatCategoryLabels2()[0];
        int percentIndex = AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, 31, -134);
        int labelAttObj = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, i, 25);
        boolean showPercentage = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, i, -175) == 1;
        int labelAttProp = AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 655360, i, 31, -134);
        String chartTip;
        int formatType;
        // The number format comes from the series label attribute object unless percentages are
        // shown or no such object exists. In those cases it comes from the cell style returned by
        // ChartDataUtil.getCell, and is null with type 0 when there is no cell.
        if (!showPercentage && labelAttObj != -1) {
            formatType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435485, labelAttObj, -260);
            chartTip = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, labelAttObj, 124);
        } else {
            emo.style.TextStyle sInfo = emo.chart.attr.ChartDataUtil.getCell(this.chart.isheet, this.chart.chartIndex, true, isCol, i, true);
            if (sInfo != null) {
                formatType = sInfo.frameType;
                chartTip = sInfo.frameText;
            } else {
                chartTip = null;
                formatType = 0;
            }
        }
        int pointLabelAttObj = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, compKey, 25);
        if (pointLabelAttObj == -1) {
            pointLabelAttObj = labelAttObj;
        }
        // A point-level label object that differs from the series one replaces the format type and
        // code.
        if (pointLabelAttObj != labelAttObj) {
            formatType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435485, pointLabelAttObj, -260);
            chartTip = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, pointLabelAttObj, 124);
        }
        // If the point inherited the series attribute id, the series flags are reused. Otherwise
        // the point's own flags are read.
        int pointPercentIndex = pointAttrId == seriesAttrId ? labelAttProp : AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 327680, compKey, 31, -134);
        boolean onlyCateNName = isShownAt(compKey, showPercentage); // choice: the point's source-linked override (-177), as PieChart reads it
        int onlypercentByAddcate = mergeFlags(percentIndex, labelAttProp, pointPercentIndex);
        // The test needs any of the low six bits set plus bit 3. For example, 0x08 and 0x48
        // qualify, but 0x40 does not. A qualifying point is forced to show a "0%" percentage when
        // it has no label object, and its category is treated as a string.
        if ((onlypercentByAddcate & 0x3f) != 0 && ((onlypercentByAddcate >> 3) & 1) == 1) {
            if (pointLabelAttObj == -1) {
                chartTip = "0%";
                formatType = 6;
            }
            onlyCateNName = true;
            isCatStr = true;
        }
        // The category stays empty when the label array is missing or too short for ptIdx.
        String categoryLabel = "";
        if (!isCatStr && !onlyCateNName) {
            if (labelsStr != null && ptIdx < labelsStr.length) {
                categoryLabel = formatString(labelsStr[ptIdx], formatType, chartTip);
            }
        } else if (formatedLabelsStr != null && ptIdx < formatedLabelsStr.length) {
            categoryLabel = formatedLabelsStr[ptIdx];
        }
        // sliceCounts holds percentages, so 25 becomes 0.25.
        double percent = this.sliceCounts[seriesIdx][ptIdx] / 100.0d;
        if (formatType == 6 && !chartTip.equals("0%")) {
            // sliceCounts and slices are indexed in opposite orders, so the group is looked up
            // from the end of the list.
            PieSliceGroup slices = (PieSliceGroup) this.slices.get((this.labelRects.length - seriesIdx) - 1);
            if (slices.getSectorCount() == 0) {
                return null;
            }
            // For a type-6 format with a code other than "0%", the sector's end field is used as
            // the percent value.
            percent = slices.sectors[ptIdx].end;
        }
        // NaN or infinite values are passed as 0 so they do not enter the text formatting.
        StringBuffer textStr = measureLabel(compKey, pointAttrId, name, formatedDatas == null ? null : formatedDatas[ptIdx], categoryLabel, separator, // choice: DataLabelBase.measureLabel builds the label text (same 16 arguments; twin RingChartBase:165 passes the percent the same way)
                !Double.isNaN(yValues[ptIdx]) && !Double.isInfinite(yValues[ptIdx]) ? yValues[ptIdx] : 0.0d, percent, null, false, formatType,
                chartTip, onlypercentByAddcate, onlyCateNName, isCatStr, asLabel);
        if (textStr != null) {
            return textStr.toString();
        }
        return null;
    }

    /**
     * Either clears the slices when the base class reports an empty series, or rebuilds and lays
     * out every ring. The loop stops at the first ring with no sectors, which also skips
     * layoutLabels.
     */
    @Override
    public void initSeries() {
        super.initSeries();
        if (this.emptySeries) {
            clearSlices();
            return;
        }
        rebuildSlices();
        computeRadius();
        // Series are walked from the last ring to the first while slices is read in reverse,
        // so ring j matches list entry seriesCount-1-j. An empty series ends the whole layout
        // early, so no labels are laid out.
        for (int j = this.seriesCount - 1; j >= 0; j--) {
            this.currentSeries = (PieSliceGroup) this.slices.get((this.seriesCount - 1) - j);
            if (this.currentSeries.getSectorCount() == 0) {
                return;
            }
            positionRing(j);
            int ind = AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, this.axisType, -129);
            // The first-slice angle is 90 minus the rotation attribute, wrapped into [0,360). A
            // rotation of 120 gives −30, which becomes 330.
            double start = 90 - ind;
            if (start < 0.0d) {
                start += 360.0d;
            }
            // only the outermost ring takes the exploded data points into account
            if (j == this.seriesCount - 1) {
                adjustLabels(start, this.seriesIndexes[j]);
            } else {
                placeSlices(start);
            }
            // Each sector's start field is its fraction of the circle. The sweep runs clockwise: a
            // fraction of 0.25 spans 90°, so a slice starting at 90 leaves the next one starting
            // at 0.
            for (int k = 0; k < this.currentSeries.getSectorCount(); k++) {
                // The sector's radius field stores the slice's starting angle for later use.
                this.currentSeries.sectors[k].radius = start;
                double span = this.currentSeries.sectors[k].start * 360.0d;
                // drawSliceEdges receives the negative span and buildSliceArc the positive one,
                // with the ring's outer and inner radii.
                drawSliceEdges(this.currentSeries.sectors[k], this.currentSeries.outerRadius, this.currentSeries.innerRadius, start, -span);
                buildSliceArc(this.currentSeries.sectors[k], this.currentSeries.outerRadius, this.currentSeries.innerRadius, start, span);
                start -= span;
            }
        }
        layoutLabels();
    }

    /**
     * Moves each slice centre by the group's explodeRadius along the slice's mid-angle. The result
     * is stored in the sector's fontSize and lineWidth fields as x and y.
     */
    public void placeSlices(double startAngle) {
        for (int p = 0; p < this.currentSeries.getSectorCount(); p++) {
            double span = this.currentSeries.sectors[p].start * 360.0d;
            // The mid-angle is negated because y grows downward. With start 90 and span 90 it is
            // −45°, so dx = +0.707r and dy = −0.707r, which puts the slice up and to the right.
            double midAngle = ((-startAngle) + (span / 2.0d)) * 3.141592653589793d / 180.0d;
            double dx = this.currentSeries.explodeRadius * Math.cos(midAngle);
            double dy = this.currentSeries.explodeRadius * Math.sin(midAngle);
            this.currentSeries.sectors[p].fontSize = (float) (this.currentSeries.centerX + dx);
            this.currentSeries.sectors[p].lineWidth = (float) (this.currentSeries.centerY + dy);
            startAngle -= span;
        }
    }

    // Moves each slice out by its explosion and pulls it back when it would leave the chart (3 px margin).
    public void adjustLabels(double startAngle, int series) {
        this.scale = 1.0d;
        // Here an unset chart percent always becomes 25. computeRadius can choose 10 instead.
        int chartPercent = this.chart.getChartPercent(isHorizontal());
        if (chartPercent < 0) {
            chartPercent = 25;
        }
        VChartArea chartArea = this.chart.getChartArea();
        int x = chartArea.getX();
        int y = chartArea.getY();
        int modelWidth = this.chart.getModelWidth();
        int modelHeight = this.chart.getModelHeight();
        com.android.a.a.d.b arc = new com.android.a.a.d.b.a();
        for (int p = 0; p < this.currentSeries.getSectorCount(); p++) {
            double span = this.currentSeries.sectors[p].start * 360.0d;
            double midAngle = ((-startAngle) + (span / 2.0d)) * 3.141592653589793d / 180.0d;
            // The per-point displacement has three cases. −1 uses pieRadius. A positive value adds
            // (value − chartPercent)% of the outer radius: 45 with chartPercent 25, outer radius
            // 60 and pieRadius 15 gives 15 + 12 = 27. A value of 0 or another negative is used
            // directly as the distance.
            int dataPointPercent = this.chart.getDataPointPercent((series << 16) + p, isHorizontal());
            if (dataPointPercent == -1) {
                dataPointPercent = this.pieRadius;
            } else if (dataPointPercent > 0) {
                dataPointPercent = this.pieRadius + (int) ((dataPointPercent * 1.0f - chartPercent) / 100.0f * this.currentSeries.outerRadius * this.scale);
            }
            double distance = dataPointPercent;
            double dx = Math.cos(midAngle) * distance;
            double dy = distance * Math.sin(midAngle);
            this.currentSeries.sectors[p].fontSize = (float) (this.currentSeries.centerX + dx);
            this.currentSeries.sectors[p].lineWidth = (float) (this.currentSeries.centerY + dy);
            // The arc's bounds are measured at the displaced centre and shifted by the chart area
            // origin, so they can be compared with the model width and height.
            arc.setArc(this.currentSeries.sectors[p].fontSize - this.currentSeries.outerRadius * this.scale,
                    this.currentSeries.sectors[p].lineWidth - this.currentSeries.outerRadius * this.scale,
                    this.currentSeries.outerRadius * this.scale * 2.0d, this.currentSeries.outerRadius * this.scale * 2.0d, startAngle, -span, 2);
            com.android.a.a.d.p bounds = arc.getBounds2D();
            double left = bounds.getX() + x;
            double top = bounds.getY() + y;
            double right = bounds.getWidth() + left;
            double bottom = bounds.getHeight() + top;
            double shiftX;
            // A 3-pixel margin is kept on each side. A left edge at 1 gives shiftX −2, and
            // subtracting it moves the slice 2 to the right. An overshoot on the right gives a
            // positive shift that moves it left.
            if (left < 3.0d) {
                shiftX = left - 3.0d;
            } else if (right > modelWidth - 3) {
                shiftX = right - modelWidth + 3.0d;
            } else {
                shiftX = 0.0d;
            }
            double shiftY;
            if (top < 3.0d) {
                shiftY = top - 3.0d;
            } else if (bottom > modelHeight - 3) {
                shiftY = bottom - modelHeight + 3.0d;
            } else {
                shiftY = 0.0d;
            }
            boolean tanDefined = !Double.isInfinite(Math.tan(midAngle)) && !Double.isNaN(Math.tan(midAngle));
            PieSector sector = this.currentSeries.sectors[p];
            // The larger overshoot is corrected first. The other coordinate is moved by
            // tan(mid-angle) so the centre stays on the slice's mid-angle ray. That step is
            // skipped when tan is undefined, and division is skipped when tan is 0.
            if (Math.abs(shiftX) >= Math.abs(shiftY)) {
                sector.fontSize = (float) (sector.fontSize - shiftX);
                if (tanDefined) {
                    sector.lineWidth = (float) (sector.lineWidth - shiftX * Math.tan(midAngle));
                }
            } else {
                sector.lineWidth = (float) (sector.lineWidth - shiftY);
                if (tanDefined && Math.tan(midAngle) != 0.0d) {
                    sector.fontSize = (float) (sector.fontSize - shiftY / Math.tan(midAngle));
                }
            }
            startAngle -= span;
        }
        // The ring radii shrink only when scale ended below 1.
        if (this.scale < 1.0d) {
            this.currentSeries.outerRadius *= this.scale;
            this.currentSeries.innerRadius *= this.scale;
        }
    }

    /**
     * Draws one series' group in one of two passes. The outline pass draws only drop shadows; the
     * other pass draws fills and then borders. k is the series position and selects
     * seriesIndexes[k] for every attribute lookup.
     */
    public void drawSeries(com.android.a.a.p g, PieSliceGroup group, int k, boolean isOutline, boolean old, int note, com.android.a.a.d.b arcBuf, com.android.a.a.d.b smallArcBuf, float dx, float dy) {
        int chartAttrId = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[k], 66);
        int seriesLineProp = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[k], 72);
        int chartFillType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435479, chartAttrId, -210);
        boolean diffColor = isVaryColors();
        float lineWidth = ChartUtils.getLineWidth(this.chart.isheet, -1, seriesLineProp);
        int strokeStyle = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, seriesLineProp, -154);
        int dash = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, seriesLineProp, -155);
        com.android.a.a.g seriesLineColor = ChartUtils.getLineColor(this.chart.isheet, -1, seriesLineProp, dash);
        // The series shadow flag is the default. A point's own -178 value overrides it unless it
        // comes back as Integer.MAX_VALUE.
        int labelIndex = AttrHelper.getIntAttrAltFlag(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[k], -182, false);
        if (isOutline) {
            for (int j3 = 0; j3 < group.getSectorCount(); j3++) {
                // Sectors with a zero fraction are skipped in both passes.
                if (group.sectors[j3].start != 0.0d) {
                    int labelIndex2 = AttrHelper.getIntAttrAltFlag(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndexes[k] << 16) + j3, -178, false);
                    if (labelIndex2 == Integer.MAX_VALUE) {
                        labelIndex2 = labelIndex;
                    }
                    com.android.a.a.d.b arcSmall = group.sectors[j3].strokeBrush;
                    com.android.a.a.d.b arcLarge = group.sectors[j3].fillBrush;
                    arcBuf.setArc(arcLarge.getX() * dx, arcLarge.getY() * dy, arcLarge.getWidth() * dx, arcLarge.getHeight() * dy, arcLarge.getAngleStart(), arcLarge.getAngleExtent(), 0);
                    smallArcBuf.setArc(arcSmall.getX() * dx, arcSmall.getY() * dy, arcSmall.getWidth() * dx, arcSmall.getHeight() * dy, arcSmall.getAngleStart(), arcSmall.getAngleExtent(), 0);
                    this.areaBuilder.reset();
                    // Both arcs are appended and closed into one shape: the area inside the larger
                    // arc and outside the smaller one, the same region hitTest uses.
                    this.areaBuilder.append(arcBuf, true);
                    this.areaBuilder.append(smallArcBuf, true);
                    this.areaBuilder.closePath();
                    if (labelIndex2 == 1) {
                        // The shadow width scales with dx but never drops below 1. For example, dx
                        // 0.25 gives 0, which is raised to 1.
                        int lineWidth2 = (int) (3 * dx);
                        if (lineWidth2 < 1) {
                            lineWidth2 = 1;
                        }
                        ChartUtils.drawShadow((com.android.a.a.q) g, this.areaBuilder, 2, lineWidth2, note); // choice: the effect of attribute -178 is the drop shadow (as in PieChartRenderer)
                    }
                }
            }
            return;
        }
        app.doors.AttributeTable table = this.chart.isheet.getOwner().getRecordCache();
        // The series-level paint is built once per series and reused for every point that inherits
        // the series fill. A note equal to CellTextUtil.defaultIndex is passed as 0.
        com.android.a.a.aa shaderPaint = emo.commonkit.FillAttrKit.buildSchemePaint(table, 268435479, chartAttrId, null, false, null, note == CellTextUtil.defaultIndex ? 0 : note);
        int chartFillEffectIndex = emo.commonkit.FillAttrKit.getFillEffectIndex(table, 268435479, chartAttrId);
        boolean chartFillTransparent = emo.commonkit.FillAttrKit.isFillTransparent(table, 268435479, chartAttrId);
        com.android.a.a.q g2 = (com.android.a.a.q) g;
        boolean flag;
        float delta;
        // For old-style drawing on a scaled display, the graphics are scaled by 1/delta while the
        // arc coordinates are multiplied by delta. With pixelScales[0] at 96, delta is 0.75. Each
        // scale call is paired with a restoring scale(delta), so the transform must stay balanced.
        if (old && emo.ebeans.ThemeColors.dpiScaleX != 1) {
            delta = 72.0f / emo.simpletext.control.ContentTypeUtil.pixelScales[0];
            flag = true;
        } else {
            flag = false;
            delta = 1.0f;
        }
        boolean flag2 = ChartUtils.isLineScaled(this.chart.isheet, seriesLineProp, flag);
        int fillEffect = AttrHelper.getAttrFlag196608(this.chart.isheet, this.chart.chartIndex);
        int srcRef = AttrHelper.getAttr16432(this.chart.isheet, this.chart.chartIndex);
        int pieBgColor = AttrHelper.getAttr16629(this.chart.isheet, this.chart.chartIndex);
        int brightness = AttrHelper.getAttr16630(this.chart.isheet, this.chart.chartIndex);
        int count = group.getSectorCount();
        for (int i3 = 0; i3 < count; i3++) {
            if (group.sectors[i3].start != 0.0d) {
                int fillIdx = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndexes[k] << 16) + i3, 68);
                int lineIdx = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndexes[k] << 16) + i3, 74);
                // Point fill and line ids fall back to the series ids when they are -1.
                if (fillIdx == -1) {
                    fillIdx = chartAttrId;
                }
                if (lineIdx == -1) {
                    lineIdx = seriesLineProp;
                }
                int curStrokeStyle = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, lineIdx, -155);
                int curFillType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435479, fillIdx, -210);
                com.android.a.a.d.b arcSmall = group.sectors[i3].strokeBrush;
                com.android.a.a.d.b arcLarge = group.sectors[i3].fillBrush;
                float dx2;
                float dy2;
                if (flag) {
                    double inverse = 1.0f / delta;
                    g2.scale(inverse, inverse);
                    dx2 = dx * delta;
                    dy2 = dy * delta;
                } else {
                    dy2 = dy;
                    dx2 = dx;
                }
                arcBuf.setArc(arcLarge.getX() * dx2, arcLarge.getY() * dy2, arcLarge.getWidth() * dx2, arcLarge.getHeight() * dy2, arcLarge.getAngleStart(), arcLarge.getAngleExtent(), 0);
                smallArcBuf.setArc(arcSmall.getX() * dx2, arcSmall.getY() * dy2, arcSmall.getWidth() * dx2, arcSmall.getHeight() * dy2, arcSmall.getAngleStart(), arcSmall.getAngleExtent(), 0);
                this.areaBuilder.reset();
                this.areaBuilder.append(arcBuf, true);
                this.areaBuilder.append(smallArcBuf, true);
                this.areaBuilder.closePath();
                com.android.a.a.g overallColor;
                // Fill types below 1 use automatic colours, indexed per point when colours vary
                // and per series otherwise. Types above 1 draw an explicit fill. Type 1 draws
                // nothing and leaves overallColor null.
                if (curFillType < 1) {
                    if (diffColor) {
                        overallColor = ChartUtils.getSeriesColor(i3, count, srcRef, fillEffect, pieBgColor);
                        ChartUtils.fillAuto(i3, g, this.areaBuilder, note, count, srcRef, fillEffect, pieBgColor, brightness, old);
                    } else {
                        overallColor = ChartUtils.getSeriesColor(this.seriesIndexes[k], count, srcRef, fillEffect, pieBgColor);
                        ChartUtils.fillAuto(this.seriesIndexes[k], g, this.areaBuilder, note, count, srcRef, fillEffect, pieBgColor, brightness, old);
                    }
                } else {
                    if (curFillType > 1) {
                        com.android.a.a.aa paint;
                        // The shaped paint is used only when the point inherits the series fill,
                        // the effect index is valid, the fill is transparent and the paint is not
                        // a com.android.a.a.g. Points with their own fill pass a null paint to
                        // fillShape.
                        if (fillIdx == chartAttrId) {
                            paint = fillIdx != -1 && (chartFillEffectIndex != Integer.MAX_VALUE && chartFillEffectIndex != -1 && chartFillTransparent
                                    && !(shaderPaint instanceof com.android.a.a.g))
                                    ? emo.commonkit.FillAttrKit.adjustPaintToShape(table, 268435479, chartAttrId, chartFillEffectIndex, shaderPaint, this.areaBuilder, note == CellTextUtil.defaultIndex ? 0 : note)
                                    : shaderPaint;
                            curFillType = chartFillType;
                        } else {
                            paint = null;
                        }
                        ChartUtils.fillShape(this.chart.isheet, i3, fillIdx, g, this.areaBuilder, paint, table, curFillType, old, note, count, srcRef, fillEffect, pieBgColor);
                    }
                    overallColor = null;
                }
                // The scale is restored before strokes, because the border branches below rebuild
                // the shape with unscaled dx and dy.
                if (flag) {
                    double restore = delta;
                    g2.scale(restore, restore);
                }
                // curStrokeStyle holds attribute -155 of the line id. Below 1, a default outline
                // is drawn when srcRef and pieBgColor are both negative; otherwise a border styled
                // by the brightness number is drawn, using the slice colour when one is known.
                if (curStrokeStyle < 1) {
                    if (srcRef < 0 && pieBgColor < 0) {
                        arcBuf.setArc(arcLarge.getX() * dx, arcLarge.getY() * dy, arcLarge.getWidth() * dx, arcLarge.getHeight() * dy, arcLarge.getAngleStart(), arcLarge.getAngleExtent(), 0);
                        smallArcBuf.setArc(arcSmall.getX() * dx, arcSmall.getY() * dy, arcSmall.getWidth() * dx, arcSmall.getHeight() * dy, arcSmall.getAngleStart(), arcSmall.getAngleExtent(), 0);
                        this.areaBuilder.reset();
                        this.areaBuilder.append(arcBuf, true);
                        this.areaBuilder.append(smallArcBuf, true);
                        this.areaBuilder.closePath();
                        ChartUtils.drawDefaultOutline(g, this.areaBuilder, dx, note);
                    } else if (pieBgColor >= 0 || srcRef >= 0 && pieBgColor < 0) {
                        arcBuf.setArc(arcLarge.getX() * dx, arcLarge.getY() * dy, arcLarge.getWidth() * dx, arcLarge.getHeight() * dy, arcLarge.getAngleStart(), arcLarge.getAngleExtent(), 0);
                        smallArcBuf.setArc(arcSmall.getX() * dx, arcSmall.getY() * dy, arcSmall.getWidth() * dx, arcSmall.getHeight() * dy, arcSmall.getAngleStart(), arcSmall.getAngleExtent(), 0);
                        this.areaBuilder.reset();
                        this.areaBuilder.append(arcBuf, true);
                        this.areaBuilder.append(smallArcBuf, true);
                        this.areaBuilder.closePath();
                        ChartUtils.drawStyledArcBorder(g, this.areaBuilder, dx, note, brightness, PieLabelUtil.getBorderColor(brightness, overallColor), PieLabelUtil.getBorderWidth(brightness), PieLabelUtil.getBorderStyle(brightness)); // choice: BorderStyles read as the chart-style table PieLabelUtil (brightness is the style number)
                    }
                } else {
                    int lineDash;
                    float curLineWidth;
                    int curLineStyle;
                    com.android.a.a.g lineColor;
                    boolean lineScaled;
                    // A point that shares the series line id reuses the values read once before
                    // the loop. Other points pass width −1, style −1 and a null colour to
                    // drawOutline, which resolves them from lineIdx.
                    if (lineIdx == seriesLineProp) {
                        lineDash = dash;
                        curLineWidth = lineWidth;
                        curLineStyle = strokeStyle;
                        lineColor = seriesLineColor;
                        lineScaled = flag2;
                    } else {
                        lineDash = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, lineIdx, -155);
                        lineScaled = ChartUtils.isLineScaled(this.chart.isheet, lineIdx, flag);
                        lineColor = null;
                        curLineWidth = -1.0f;
                        curLineStyle = -1;
                    }
                    // An explicit outline is drawn only when srcRef and pieBgColor are both
                    // negative, or when the dash value is non-zero.
                    if (srcRef < 0 && pieBgColor < 0 || lineDash != 0) {
                        float sy;
                        float sx;
                        if (lineScaled) {
                            double inverse = 1.0f / delta;
                            g2.scale(inverse, inverse);
                            sy = dy * delta;
                            sx = dx * delta;
                        } else {
                            sx = dx;
                            sy = dy;
                        }
                        arcBuf.setArc(arcLarge.getX() * sx, arcLarge.getY() * sy, arcLarge.getWidth() * sx, arcLarge.getHeight() * sy, arcLarge.getAngleStart(), arcLarge.getAngleExtent(), 0);
                        smallArcBuf.setArc(arcSmall.getX() * sx, arcSmall.getY() * sy, arcSmall.getWidth() * sx, arcSmall.getHeight() * sy, arcSmall.getAngleStart(), arcSmall.getAngleExtent(), 0);
                        this.areaBuilder.reset();
                        this.areaBuilder.append(arcBuf, true);
                        this.areaBuilder.append(smallArcBuf, true);
                        this.areaBuilder.closePath();
                        ChartUtils.drawOutline(this.chart.isheet, lineIdx, g, this.areaBuilder, curLineWidth, curLineStyle, lineColor, lineDash, old, note, sx);
                        if (lineScaled) {
                            double restore = delta;
                            g2.scale(restore, restore);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the smaller of the two scale factors for both axes, so rings stay circular. For
     * example, 2.0 and 1.5 both become 1.5.
     */
    @Override
    public void drawData(com.android.a.a.p g, boolean isOutline, int note, float scaleX, float scaleY) {
        if (this.emptySeries) {
            return;
        }
        if (!(scaleX < scaleY)) {
            scaleX = scaleY;
        }
        // The two arc buffers are shared by every drawSeries call, which overwrites them for each
        // slice.
        com.android.a.a.d.b.a ba = new com.android.a.a.d.b.a();
        com.android.a.a.d.b.a bb = new com.android.a.a.d.b.a();
        // All shadows are drawn first, so no shadow covers another series' slices. Only groups
        // whose visible field is false are drawn, and drawData's isOutline is passed on as
        // drawSeries's old flag.
        for (int i = 0; i < this.seriesCount; i++) {
            PieSliceGroup series = (PieSliceGroup) this.slices.get((this.seriesCount - 1) - i);
            if (!series.visible) {
                drawSeries(g, series, i, true, false, note, ba, bb, scaleX, scaleX);
            }
        }
        for (int i2 = 0; i2 < this.seriesCount; i2++) {
            PieSliceGroup series2 = (PieSliceGroup) this.slices.get((this.seriesCount - 1) - i2);
            if (!series2.visible) {
                drawSeries(g, series2, i2, false, isOutline, note, ba, bb, scaleX, scaleX);
            }
        }
    }

    @Override
    public boolean hitTest(int compKey, com.android.a.a.ac hitPt, float dx, float dy) {
        // The high 16 bits of compKey hold a one-based series number. 0x20003 gives series 2,
        // which maps to index 1, and toSeriesIndex turns that into a position.
        int seriesIndex = compKey >> 16;
        int k = toSeriesIndex(seriesIndex - 1);
        if (k != -1) {
            int count = this.slices != null ? this.slices.size() : 0;
            com.android.a.a.d.b ba = new com.android.a.a.d.b.a();
            com.android.a.a.d.b bb = new com.android.a.a.d.b.a();
            PieSliceGroup gps = (PieSliceGroup) this.slices.get((count - 1) - k);
            int count2 = gps.getSectorCount();
            for (int j = 0; j < count2; j++) {
                com.android.a.a.d.b arcLarge = gps.sectors[j].fillBrush;
                ba.setArc(arcLarge.getX() * dx, arcLarge.getY() * dy, arcLarge.getWidth() * dx, arcLarge.getHeight() * dy, arcLarge.getAngleStart(), arcLarge.getAngleExtent(), 2);
                com.android.a.a.d.b arcSmall = gps.sectors[j].strokeBrush;
                bb.setArc(arcSmall.getX() * dx, arcSmall.getY() * dy, arcSmall.getWidth() * dx, arcSmall.getHeight() * dy, arcSmall.getAngleStart(), arcSmall.getAngleExtent(), 2);
                // A hit must fall inside the larger arc and outside the smaller one. The first
                // matching slice answers true.
                if (ba.contains(hitPt) && !bb.contains(hitPt)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the label anchor: the midpoint between the centres of pathParts 2 and 5, exactly as
     * layoutLabel computes it.
     */
    @Override
    protected int[] getPointIndices(int i, int j) {
        PieSector sector = ((PieSliceGroup) this.slices.get((this.labelRects.length - i) - 1)).sectors[j];
        com.android.a.a.ae txtArea = sector.pathParts[5];
        com.android.a.a.ae pieArea = sector.pathParts[2];
        int x = pieArea.a + (pieArea.c / 2);
        int y = pieArea.b + (pieArea.d / 2);
        int tx = txtArea.a + (txtArea.c / 2);
        int ty = txtArea.b + (txtArea.d / 2);
        int tx2 = x + ((tx - x) / 2);
        int ty2 = y + ((ty - y) / 2);
        return new int[]{tx2, ty2};
    }

    /**
     * Finds what lies under hitPt, sets the chart's percentage tip and returns a one-based id:
     * (series + 1) << 16 plus point + 1. The low half is 0 when only the series is identified. It
     * returns 0 when nothing is hit or the series is empty.
     */
    @Override
    public int getHitIndex(int type, com.android.a.a.ac hitPt, float ox, float oy) {
        if (this.emptySeries) {
            return 0;
        }
        com.android.a.a.ae rcHit = new com.android.a.a.ae();
        com.android.a.a.d.b ba = new com.android.a.a.d.b.a();
        com.android.a.a.d.b bb = new com.android.a.a.d.b.a();
        int i = getSelectedSeries();
        int ptIdx = getPointIndex(i);
        int count = this.slices != null ? this.slices.size() : 0;
        StringBuffer sb = ChartUtils.tipBuffer;
        boolean found = false;
        int seriesId = 0;
        // The label of the selected point is tested first. pathParts[0]'s origin is scaled and
        // moved 3 pixels up-left, while its size stays unscaled.
        if (ptIdx != -1) {
            int k = (count - 1) - toSeriesIndex(i);
            PieSector sector = ((PieSliceGroup) this.slices.get(k)).sectors[ptIdx];
            com.android.a.a.ae txtArea = sector.pathParts[0];
            rcHit.setBounds((int) (txtArea.a * ox) - 3, (int) (txtArea.b * oy) - 3, txtArea.c, txtArea.d);
            if (sector.visible && rcHit.contains(hitPt)) {
                seriesId = this.chart.getDataIndex();
                sb.setLength(0);
                sb.append("(");
                // The tip reads "(" + percentage + "%)", taken from sliceCounts for that series
                // position and point.
                sb.append(this.sliceCounts[toSeriesIndex(i)][ptIdx]);
                sb.append("%)");
                this.chart.setPieTip(sb.toString());
                found = true;
            }
        }
        if (!found) {
            int last = count - 1;
            // k2 runs down from the last index while the list is read from entry last − k2, so the
            // outermost ring, entry 0, is tested first and k2 equals the ring index.
            for (int k2 = last; k2 >= 0; k2--) {
                PieSliceGroup gps = (PieSliceGroup) this.slices.get(last - k2);
                int sectorCount = gps.getSectorCount();
                for (int i4 = 0; i4 < gps.getSectorCount(); i4++) {
                    com.android.a.a.d.b arcLarge = gps.sectors[i4].fillBrush;
                    ba.setArc(arcLarge.getX() * ox, arcLarge.getY() * oy, arcLarge.getWidth() * ox, arcLarge.getHeight() * oy, arcLarge.getAngleStart(), arcLarge.getAngleExtent(), 2);
                    com.android.a.a.d.b arcSmall = gps.sectors[i4].strokeBrush;
                    bb.setArc(arcSmall.getX() * ox, arcSmall.getY() * oy, arcSmall.getWidth() * ox, arcSmall.getHeight() * oy, arcSmall.getAngleStart(), arcSmall.getAngleExtent(), 2);
                    if (ba.contains(hitPt) && !bb.contains(hitPt)) {
                        sb.setLength(0);
                        sb.append("(");
                        sb.append(this.sliceCounts[k2][i4]);
                        sb.append("%)");
                        this.chart.setPieTip(sb.toString());
                        // Only a hit on the outermost ring records the arcs and the pie data
                        // index, and only when type is not 1. A hit on an inner ring clears the
                        // stored arc.
                        if (k2 == last && type != 1) {
                            this.chart.setArc(ba);
                            this.chart.setSmallArc(bb);
                            this.chart.setPieDataIndex(((this.seriesIndexes[k2] + 1) << 16) + i4 + 1);
                        }
                        if (k2 != last) {
                            this.chart.setArc(null);
                        }
                        // Types other than 0 and 2 always return the point id. Type 0 returns the
                        // point id only when the hit is on the selected series. Otherwise only the
                        // series id is returned. Series index 1, point 2 gives (2 << 16) + 3 =
                        // 131075.
                        if (type != 0 && type != 2) {
                            seriesId = ((this.seriesIndexes[k2] + 1) << 16) + i4 + 1;
                        } else if (i == this.seriesIndexes[k2] && type == 0) {
                            seriesId = ((this.seriesIndexes[k2] + 1) << 16) + i4 + 1;
                        } else {
                            seriesId = (this.seriesIndexes[k2] + 1) << 16;
                        }
                        // leave both loops
                        i4 = sectorCount;
                        k2 = -1;
                    }
                }
            }
        }
        return seriesId;
    }

    @Override
    protected String getLabelString(int i, int j) {
        return getCategoryText(i, j, true);
    }

    /**
     * drawSeries dereferences areaBuilder, so no drawing may follow release.
     */
    @Override
    public void release() {
        this.currentSeries = null;
        this.areaBuilder = null;
        this.seriesBuffer = null;
        this.clipRegion = null;
        this.hitRegion = null;
        super.release();
    }

    /**
     * Returns the point's fraction of the circle, for example 0.25 for a quarter slice. The series
     * number in type's high half is one-based, as in hitTest. The result is 0 when the series is
     * unknown or compIndex is past the sector array.
     */
    @Override
    public double getOffset(int type, int compIndex) {
        int seriesIndex = type >> 16;
        int k = toSeriesIndex(seriesIndex - 1);
        if (k != -1) {
            int seriesSize = 0;
            if (this.slices != null) {
                seriesSize = this.slices.size();
            }
            PieSliceGroup gps = (PieSliceGroup) this.slices.get((seriesSize - 1) - k);
            if (gps != null && gps.sectors != null && compIndex < gps.sectors.length) {
                return gps.sectors[compIndex].start;
            }
        }
        return 0.0d;
    }

    /**
     * Measures and places every finite data point's label, filling showFlags and labelRects per
     * series position and point. It returns early when allocArrays fails, and skips groups with no
     * sectors or series without formatted values.
     */
    protected void layoutLabels() {
        // customFormat is reset here. Its value after each measureLabel call is copied into
        // showFlags and passed to layoutLabel.
        this.customFormat = false;
        int seriesSize = this.seriesIndexes.length;
        int maxPtNumInOneSeries = this.chart.getMaxPointNum();
        int attObj = AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, 31);
        boolean legendKey = hasSpecialObject();
        if (!allocArrays(seriesSize, maxPtNumInOneSeries, attObj, legendKey)) {
            return;
        }
        String chartSepStr = attObj == -1 ? null : AttrHelper.getTextAttrF(this.chart.isheet, 268435491, attObj, 125);
        int defaultTextAttrIndex = this.chart.getShareTextAttIndex(true, 1.0f, true, 17);
        emo.commonkit.font.CompositeFont lableFont = ChartUtils.getFont(defaultTextAttrIndex, this.chart.isheet);
        emo.simpletext.layout.CharStyle charStyle = emo.commonkit.ChartUtils.createChartStyle(emo.simpletext.model.AttributeUtils.buildStyleInto(defaultTextAttrIndex, this.chart.isheet.getOwner().getRecordCache(), ChartCommage.fontAttr));
        boolean isCol = isHorizontal();
        boolean isCatStr = isCol ? this.chart.isCategoryString() : this.chart.isCategoryString2();
        String[] labelsStr = isCol ? this.chart.getCategoryLabels() == null ? null : this.chart.getCategoryLabels()[0] : this.chart.getCategoryLabels2() == null ? null : this.chart.getCategoryLabels2()[0];
        String[] formatedLabelsStr = isCol ? this.chart.getFormatCategoryLabels() == null ? null : this.chart.getFormatCategoryLabels()[0] : this.chart.getFormatCategoryLabels2() == null ? null : this.chart.getFormatCategoryLabels2()[0];
        int chartPercentIndex = AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, 31, -134);
        int serisCount = this.labelRects.length;
        for (int i = 0; i < seriesSize; i++) {
            PieSliceGroup slices = (PieSliceGroup) this.slices.get((serisCount - i) - 1);
            if (slices.getSectorCount() != 0) {
                double[] dataList = this.chart.getYValues(this.seriesIndexes[i]);
                String[] formatedDatas = this.chart.getFormatYValues(this.seriesIndexes[i]);
                String serisName = this.chart.getNameValue(this.seriesIndexes[i], 0, false, true);
                int serisAttIndex = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 31);
                String seriesSepStr = serisAttIndex == -1 ? null : AttrHelper.getTextAttrF(this.chart.isheet, 268435491, serisAttIndex, 125);
                String separator = seriesSepStr == null ? chartSepStr : seriesSepStr;
                if (formatedDatas != null) {
                    int count = dataList.length;
                    int serisTextAttrIndex = getFontIndex(this.seriesIndexes[i], true);
                    emo.commonkit.font.CompositeFont seriesFont;
                    emo.simpletext.layout.CharStyle seriesStyle;
                    // The default font and style are reused when the series text attribute matches
                    // the default, which avoids rebuilding them per series.
                    if (serisTextAttrIndex == defaultTextAttrIndex) {
                        seriesFont = lableFont;
                        seriesStyle = charStyle;
                    } else {
                        seriesFont = ChartUtils.getFont(serisTextAttrIndex, this.chart.isheet);
                        seriesStyle = emo.commonkit.ChartUtils.createChartStyle(emo.simpletext.model.AttributeUtils.buildStyleInto(serisTextAttrIndex, this.chart.isheet.getOwner().getRecordCache(), ChartCommage.fontAttr));
                    }
                    int labelAttObj = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 25);
                    boolean showPercentage = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], -175) == 1;
                    int serisPercentIndex = AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 31, -134);
                    // Series flags without bit 6 inherit the chart's bits. Bit 3 then turns off
                    // the percentage-derived format choice below.
                    if (((serisPercentIndex >> 6) & 1) == 0) {
                        serisPercentIndex |= chartPercentIndex;
                    }
                    if (((serisPercentIndex >> 3) & 1) == 1) {
                        showPercentage = false;
                    }
                    int formatType;
                    String formatCode;
                    if (!showPercentage && labelAttObj != -1) {
                        formatType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435485, labelAttObj, -260);
                        formatCode = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, labelAttObj, 124);
                    } else {
                        emo.style.TextStyle sInfo = emo.chart.attr.ChartDataUtil.getCell(this.chart.isheet, this.chart.chartIndex, true, isCol, this.seriesIndexes[i], true);
                        if (sInfo != null) {
                            formatType = sInfo.frameType;
                            formatCode = sInfo.frameText;
                        } else {
                            formatCode = null;
                            formatType = 0;
                        }
                    }
                    for (int ptIndex = 0; ptIndex < count; ptIndex++) {
                        // NaN and infinite values get no label, and their array entries are left
                        // untouched.
                        if (!Double.isNaN(dataList[ptIndex]) && !Double.isInfinite(dataList[ptIndex])) {
                            int compIndex = (this.seriesIndexes[i] << 16) + ptIndex;
                            int labelObj = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndexes[i] << 16) + ptIndex, 31);
                            if (labelObj == -1) {
                                if (serisAttIndex == -1) {
                                    labelObj = attObj;
                                } else {
                                    labelObj = serisAttIndex;
                                }
                            }
                            int ptLabelAttObj;
                            String ptFormatCode;
                            int ptPercentIndex;
                            int ptFormatType;
                            boolean ptShowPercentage;
                            // Point-level label objects, formats and flags are read only when
                            // hasSpecialObject is true. Otherwise every point uses the series
                            // values.
                            if (legendKey) {
                                ptLabelAttObj = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, compIndex, 25);
                                if (ptLabelAttObj == -1) {
                                    ptLabelAttObj = labelAttObj;
                                }
                                if (ptLabelAttObj == labelAttObj) {
                                    ptFormatType = formatType;
                                    ptFormatCode = formatCode;
                                } else {
                                    ptFormatType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435485, ptLabelAttObj, -260);
                                    ptFormatCode = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, ptLabelAttObj, 124);
                                }
                                ptPercentIndex = labelObj == serisAttIndex ? serisPercentIndex : AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 327680, compIndex, 31, -134);
                                ptShowPercentage = isShownAt(compIndex, showPercentage);
                            } else {
                                ptShowPercentage = showPercentage;
                                ptLabelAttObj = labelAttObj;
                                ptPercentIndex = serisPercentIndex;
                                ptFormatType = formatType;
                                ptFormatCode = formatCode;
                            }
                            int onlypercentByAddcate = mergeFlags(chartPercentIndex, serisPercentIndex, ptPercentIndex);
                            boolean ptCatStr;
                            // Same rule as getCategoryText: any low-six bit plus bit 3 forces a
                            // "0%" format when there is no label object, and marks the point to
                            // show a percentage with a string category.
                            if ((onlypercentByAddcate & 0x3f) != 0 && ((onlypercentByAddcate >> 3) & 1) == 1) {
                                if (ptLabelAttObj == -1) {
                                    ptFormatCode = "0%";
                                    ptFormatType = 6;
                                }
                                ptShowPercentage = true;
                                ptCatStr = true;
                            } else {
                                ptCatStr = isCatStr;
                            }
                            String categoryLabel = "";
                            if (!ptCatStr && !ptShowPercentage) {
                                if (labelsStr != null && ptIndex < labelsStr.length) {
                                    categoryLabel = formatString(labelsStr[ptIndex], ptFormatType, ptFormatCode);
                                }
                            } else if (formatedLabelsStr != null && ptIndex < formatedLabelsStr.length) {
                                categoryLabel = formatedLabelsStr[ptIndex];
                            }
                            // sliceCounts percentages become fractions. A type-6 format with a
                            // code other than "0%" uses the sector's end field instead.
                            double percent = this.sliceCounts[i][ptIndex] / 100.0d;
                            if (ptFormatType == 6 && !ptFormatCode.equals("0%")) {
                                percent = slices.sectors[ptIndex].end;
                            }
                            StringBuffer textStr = measureLabel(compIndex, labelObj, serisName, formatedDatas[ptIndex], categoryLabel, separator, dataList[ptIndex], percent,
                                    false, ptFormatType, ptFormatCode, onlypercentByAddcate, ptShowPercentage, ptCatStr);
                            this.showFlags[i][ptIndex] = this.customFormat;
                            this.labelRects[i][ptIndex] = layoutLabel(slices.sectors[ptIndex], textStr, this.customFormat, compIndex, serisTextAttrIndex, seriesFont, seriesStyle, getAttrIndex(this.seriesIndexes[i], compIndex), i, ptIndex);
                        }
                    }
                }
            }
        }
    }
}
