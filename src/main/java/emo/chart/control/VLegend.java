/*
 * Builds, lays out, draws and hit-tests a chart legend whose content and settings are read from
 * the chart's attributes through AttrHelper. layoutElement fills itemList with one item per shown
 * series, or per category point when a single series is listed by point, and then one per trend
 * line; layoutElement1 instead builds range labels from consecutive Y-axis annotations. Both then
 * call layoutLegend, which sets row and col, then the legend's own size and anchored position,
 * then each item's symbol, text and pick positions, in that order. draw fills and frames the
 * legend box and paints every item from those stored positions, so a layout call must come before
 * drawing. Layout uses a scaled mode, fitting items into the legend's stored width and height,
 * whenever the width or the height scale attribute is not -1.
 */
package emo.chart.control;

import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.q;
import com.android.a.a.aa;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.ah;

import app.ui.widget.FormatAttributes;
import emo.chart.attr.ChartEditUtil;
import emo.chart.pie.ChartUtils;
import emo.chart.pie.DataLabel;
import emo.chart.pie.PieLabelUtil;
import emo.commonkit.AttrHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontFamilyGroup;
import app.doors.AttributeTable;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.AttributeUtils;

import java.util.Vector;

/**
 * Keeps its measurements in fields that one layout pass writes and later draw and pick calls read;
 * itemMaxHeight, itemMaxWidth and textMaxSize are reset at the start of each layoutElement call.
 */
public class VLegend extends ChartInteriorRegion {
    /**
     * Decided from the first series during getLegendItems; when true, series items are added in
     * reverse point order and calculate may reorder them again through reverse().
     */
    private boolean isReversedName;
    /**
     * Width of the widest item cell, computed as textMaxSize + symbolWidth + spaceout / 2 over
     * visible items.
     */
    private int itemMaxWidth;
    private int itemMaxHeight;
    /**
     * Set together with maxFontDescent by getMaxFontHeight; their difference gives the baseline
     * offset used to align symbols with text.
     */
    private int maxFontHeight;
    private int maxFontDescent;
    private int symbolHeight;
    /**
     * Vertical gap between rows in non-scaled layout; 80% of the font height in layoutElement and
     * 60% in layoutElement1.
     */
    private int spacerow;
    /**
     * Starts at 80% of the font height, may be replaced by labelSize while items are collected,
     * and is increased by 2 once collection ends.
     */
    private int symbolWidth;
    private int row;
    private int col;
    /**
     * Padding used around the legend and between items; setSpace replaces it for the next layout.
     */
    private int spaceout = 4;
    private Vector<VLegendItem> itemList = new Vector<VLegendItem>();
    /**
     * Symbol width used when some series needs a label symbol; calcLegendSize also divides the
     * model width by it to shrink an oversized legend.
     */
    private int labelSize = 25;
    private String tipText;
    private int textMaxSize;
    /**
     * Set by getLegendItems1 to the index of the last range item and passed to the scatter symbol
     * drawing.
     */
    private int itemMaxSeriesNo;
    /**
     * For each series, the size of itemList after that series' items were added; reverse() uses
     * these as the end markers of each series' run.
     */
    private int[] reverseLength;
    /**
     * True when the legend lists the points of one series instead of the series themselves.
     */
    boolean isSingle;

    public VLegend(VChart chart) {
        super(chart);
    }

    // addLegendItem
    private VLegendItem addLegendItem(Vector vector, int cur, int[] list, int type, int subType) {
        VLegendItem item = new VLegendItem(this);
        // A reading of 0 for this series marks the item invisible; it is still added to the vector
        // so positions in itemList stay in series order.
        int v = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x000A0000, list[cur], -181);
        if (v == 0) {
            item.setVisible(false);
        }
        int tw = getMaxW();
        int th = getMaxH();
        String cha = chart.getNameValue(list[cur], 0, false, true);
        if (cha == null) {
            cha = "";
        }

        // For example "Sales" becomes "Sales\n", while "Sales\r" or "Sales\n" are left as they
        // are.
        if (!cha.endsWith("\r")
                && !cha.endsWith("\n")) {
            cha = cha + "\n";
        }

        // Passing true makes getShareTextAttIndex ignore the view scale, so measurement uses the
        // legend font at scale 1.
        int attrIndex = getShareTextAttIndex(list[cur], true);
        CompositeFont font = ChartUtils.getFont(attrIndex, chart.isheet);

        CharStyle cs = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(attrIndex,
                chart.isheet.getOwner().getRecordCache(), ChartCommage.fontAttr));
        float[] size = TextLayoutUtil.measureLineSpans(cha.toCharArray(),
                cs, font, tw, th, false, 0, 0);
        item.index = list[cur];
        item.cha = ChartUtils.buildLabelText(cha, size);
        item.textSize.setSize((int) size[0], (int) size[1]);
        vector.add(item);
        return item;
    }

    /**
     * Item for one category point; cur packs the series data index in the upper 16 bits and the
     * point number in the lower 16, as callers build it with (dataIndexs[0] << 16) + point.
     */
    private VLegendItem addLegendItem(Vector vector, int cur, String[][] txt, int type, int subType,
                                      boolean useMultiLabel, String multilabel) {
        VLegendItem item = new VLegendItem(this);
        // Visibility is looked up with the full packed value, while font and item.index below use
        // only the point number.
        int v = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x00050000,
                cur, -459);
        if (v == 0) {
            item.setVisible(false);
        }
        int tw = getMaxW();
        int th = getMaxH();

        String cha = null;
        // A joined multi-level label wins; otherwise the first label level supplies the text, and
        // a point past its end gets an empty label.
        if (useMultiLabel) {
            cha = multilabel;
        } else if (txt != null && txt[0] != null) {
            // For example cur = 0x00020005 (data index 2, point 5) gives pointIndex 5.
            int pointIndex = cur & 0xffff;
            if (pointIndex < txt[0].length) {
                cha = txt[0][pointIndex];
            }
        }

        if (cha == null) {
            cha = "";
        }

        if (!cha.endsWith("\r")
                && !cha.endsWith("\n")) {
            cha = cha + "\n";
        }

        int pointIndex = cur & 0xffff;
        int attrIndex = getShareTextAttIndex(pointIndex, true);
        CompositeFont font = ChartUtils.getFont(attrIndex, chart.isheet);

        CharStyle cs = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(attrIndex,
                chart.isheet.getOwner().getRecordCache(), ChartCommage.fontAttr));
        float[] size = TextLayoutUtil.measureLineSpans(cha.toCharArray(),
                cs, font, tw, th, false, 0, 0);
        // item.index keeps only the point number, so later lookups by index (pickInside,
        // getSelectItemIndex) see the point, not the series.
        item.index = pointIndex;
        item.cha = ChartUtils.buildLabelText(cha, size);
        item.textSize.setSize((int) size[0], (int) size[1]);
        vector.add(item);
        return item;
    }

    /**
     * Item for one axis-annotation range; the caller supplies the finished text and the size
     * limits, and no line break is appended here.
     */
    private VLegendItem addLegendItem1(Vector<VLegendItem> vector, int cur, String cha, int tw, int th) {
        VLegendItem item = new VLegendItem(this);
        // Here a reading of exactly 1 hides the item, unlike the other builders, which hide on 0.
        int attr1 = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 0x00080000,
                cur, 16225);
        if (attr1 == 1) {
            item.setVisible(false);
        }
        int attrIndex = getShareTextAttIndex(cur, true);

        CompositeFont font = ChartUtils.getFont(attrIndex, chart.isheet);
        CharStyle cs = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(attrIndex,
                chart.isheet.getOwner().getRecordCache(), ChartCommage.fontAttr));
        float[] size = TextLayoutUtil.measureLineSpans(cha.toCharArray(), cs,
                font, tw, th, false, 0, 0);

        item.index = cur;
        item.cha = ChartUtils.buildLabelText(cha, size);
        item.textSize.setSize((int) size[0], (int) size[1]);
        vector.add(item);
        return item;
    }

    /**
     * Item for one trend line; cur holds the series in its upper 16 bits and the trend-line number
     * in the lower 16, and the item is visible only when bit 0 of its flag attribute is set.
     */
    private VLegendItem addTrendLineItem(Vector vector, int cur) {
        VLegendItem item = new VLegendItem(this);
        int v = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x000D0000, cur, -172);
        if (!AttrHelper.testBit(v, 0)) {
            item.setVisible(false);
        }
        int tw = getMaxW();
        int th = getMaxH();
        char[] chars = ChartUtils.getTrendLineText(chart, cur).toCharArray();
        // The text attribute key moves the series part up by one: cur = 0x00020001 gives newInt 2,
        // no 1 and index 1 + (3 << 16) = 0x00030001, which is also stored as item.index.
        int newInt = cur >> 16;
        int no = cur & 0xffff;
        int index = no + ((newInt + 1) << 16);

        int attrIndex = getShareTextAttIndex(index, true);

        CompositeFont font = ChartUtils.getFont(attrIndex, chart.isheet);
        CharStyle cs = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(attrIndex,
                chart.isheet.getOwner().getRecordCache(), ChartCommage.fontAttr));

        float[] size = TextLayoutUtil.measureLineSpans(chars, cs, font, tw, th, false, 0, 0);
        item.index = index;
        item.cha = ChartUtils.buildLabelText(new String(chars), size);
        item.textSize.setSize((int) size[0], (int) size[1]);
        vector.add(item);
        return item;
    }

    /**
     * To calculate the total row and column of LegendItem.
     *
     * @param level Whether the legend items are stacked in a single column.
     */
    private void calculate(boolean level, int iLegendNum) {
        // Scaled mode is on when either the width or the height scale is set, and then the
        // legend's stored width decides the column count.
        float sc = getWidthScale();
        boolean isScale;
        if (sc == -1 && getHeightScale() == -1) { //为-1 没有设置比例
            isScale = false;
        } else {
            isScale = true;
        }
        if (!isScale) {

            // Vertical legends put every visible item in one column.
            if (level) {
                row = iLegendNum;
                col = 1;
            } else {
                // legendWidth sums each visible item's text, symbol and inner gap plus one
                // spaceout per item, starting from one spaceout of padding.
                int mw = spaceout + itemMaxWidth;
                int legendWidth = spaceout;
                int len = itemList.size();
                for (int i = 0; i < len; i++) {
                    VLegendItem item = (VLegendItem) itemList.get(i);
                    if (item.isVisible()) {
                        legendWidth += item.textSize.a + symbolWidth + spaceout / 2 + spaceout;
                    }
                }
                // A legend that fits in 90% of the chart model width becomes a single row; a model
                // width of 0 always takes the wrapping branch.
                int w = (int) (chart.getModelWidth() * 0.90);
                if (w != 0 && legendWidth < w) {
                    row = 1;
                    col = iLegendNum;
                } else {
                    // Columns come from 14/15 of that width divided by a cell plus gap, then are
                    // balanced: row = ceil(n / col) and col = ceil(n / row). With 5 items and col
                    // 4 this gives row 2 and col 3, so rows hold 3 and 2 items instead of 4 and 1.
                    col = (w * 14 / 15) / mw;
                    if (col == 0) {
                        col = 1;
                    }
                    if (col != 0) {
                        int tempLineNum = iLegendNum % col;
                        row = iLegendNum / col;
                        if (tempLineNum > 0) {
                            row++;
                        }
                        tempLineNum = iLegendNum % row;
                        col = iLegendNum / row;
                        if (tempLineNum > 0) {
                            col++;
                        }
                    }
                }
            }
        } else {
            // Scaled mode: as many columns of itemMaxWidth as fit inside the stored width minus
            // padding, at least one; for example width 200, itemMaxWidth 50 and spaceout 4 give
            // col 3.
            int width = getWidth();
            if (itemMaxWidth != 0) {
                col = (width - 2 * spaceout) / itemMaxWidth;
            }
            if (col == 0) {
                col = 1;
            }

            int w = 0;
            int len = itemList.size();
            for (int i = 0; i < len; i++) {
                VLegendItem item = (VLegendItem) itemList.get(i);
                if (item.isVisible()) {
                    w += item.textSize.a + symbolWidth + spaceout / 2;
                }
            }
            // When all visible items side by side fit in the width, they all share one row.
            if (width > (w + 2 * spaceout)) {
                col = iLegendNum;
            }
            if (col != 0) {
                // row = ceil(iLegendNum / col); 7 items in 3 columns give 3 rows.
                row = iLegendNum / col;
            }
            if (col != 0) {
                if (iLegendNum % col > 0) {
                    row += 1;
                }
            }
        }
        // Reordering only matters when items sit next to each other, so a single column keeps the
        // collected order.
        if (col >= 2) {
            reverse(iLegendNum);
        }
    }

    // draw legend item.
    // symbol and text
    private void drawLegendItem(com.android.a.a.p graphics, int x, int y, boolean isPrint,
                                int printArea, float sx, float sy) {
        // Draws only the first getMaxList() items, offset by the legend origin (x, y), using the
        // positions stored by layout multiplied by sx and sy.
        com.android.a.a.q g2 = (com.android.a.a.q) graphics;
        // The stroke is read here so it can be put back after each symbol, since the symbol
        // drawing may change it.
        com.android.a.a.ah stroke = g2.getStroke();
        FontGraphics ads = (FontGraphics) graphics;

        // The canvas state is saved before translating and restored at the end, undoing the
        // translation and any clip set by draw.
        ads.getCanvas().save();
        ads.translate(x, y);
        int len = getMaxList();
        Object obj = ads.getRenderingHint(com.android.a.a.af.hintKey);
        boolean isscatterChart;
        if (chart.getChartType() == 13) {
            isscatterChart = true;
        } else {
            isscatterChart = false;
        }
        // Symbol colours are chosen against the last series index, or in single-series mode
        // against the last point index (point count minus one).
        int seriesNo = ChartEditUtil.getLastSeriesIndex(chart.isheet, chart.chartIndex);
        int newSeriesNo;
        if (isSingle) {// single series legend item
            newSeriesNo = chart.getMaxPointNum() - 1;
        } else {
            newSeriesNo = seriesNo;
        }
        int fillGradientFlag = AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex);

        int plotareaShadowIndex = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);

        int item3d = AttrHelper.getAttr16629(chart.isheet, chart.chartIndex);
        int shadingType = AttrHelper.getAttr16630(chart.isheet, chart.chartIndex);
        for (int i = 0; i < len; i++) {

            VLegendItem item = itemList.get(i);
            if (!item.isVisible()) {
                continue;
            }
            int index = item.index;
            int attrIndex;
            // Text is scaled by the smaller of sx and sy, so lettering keeps its proportions when
            // the two scales differ.
            if (sx < sy) {
                attrIndex = getShareTextAttIndex(index, false, sx);
            } else {
                attrIndex = getShareTextAttIndex(index, false, sy);
            }
            CompositeFont font = ChartUtils.getFont(attrIndex, chart.isheet);

            // The symbol bottom sits on the text baseline: with symbolPosition.y 10, maxFontHeight
            // 16, maxFontDescent 4 and symbolHeight 12, the model y is 10 + 16 - 4 - 12 = 10
            // before scaling by sy.
            int drawX = (int) (item.symbolPosition.x * sx);
            int drawY = (int) ((item.symbolPosition.y + maxFontHeight
                    - maxFontDescent - symbolHeight) * sy);
            ads.setRenderingHint(com.android.a.a.af.hintKey,
                    com.android.a.a.af.hintValueOn);

            // Chart type 13 uses the other symbol routine, which also receives itemMaxSeriesNo;
            // both get the unscaled model rectangle as well as the scaled one.
            if (isscatterChart) {
                int newWidth = (int) (symbolWidth * sx);
                int newHeight = (int) (symbolHeight * sy);
                ChartCommage.drawLegendItemSymbol(ads, drawX, drawY, newWidth,
                        newHeight, -1, -1, index, chart, isPrint, printArea, itemMaxSeriesNo,
                        plotareaShadowIndex, fillGradientFlag, item3d, shadingType, true, item.symbolPosition.x,
                        item.symbolPosition.y + maxFontHeight - maxFontDescent - symbolHeight,
                        symbolWidth - 2, symbolHeight, sx, sy, false);
            } else {
                ChartCommage.drawLegendItemSymbol(ads, chart, drawX, drawY,
                        (int) (symbolWidth * sx), (int) (symbolHeight * sy), index, true,
                        isSingle, isPrint, printArea, newSeriesNo, plotareaShadowIndex, fillGradientFlag,
                        item3d, shadingType, item.symbolPosition.x,
                        item.symbolPosition.y + maxFontHeight - maxFontDescent - symbolHeight,
                        symbolWidth - 2, symbolHeight, sx, sy);
            }

            // The rendering hint turned on for the symbol is restored to the saved value before
            // text is drawn.
            ads.setRenderingHint(com.android.a.a.af.hintKey, obj);
            g2.setStroke(stroke);

            FormatAttributes fa = AttributeUtils.buildStyleInto(attrIndex,
                    chart.isheet.getOwner().getRecordCache(), ChartCommage.fontAttr);
            CharStyle cs = emo.commonkit.ChartUtils.createChartStyle(fa);

            FontFamilyGroup fontFamily = (FontFamilyGroup) font.getFont();
            ads.setFont(fontFamily, cs);

            // Text uses the format's back colour only when printArea is 0 and that colour exists;
            // otherwise the default colour from com.android.a.a.g.
            ads.setColor(printArea == 0 && fa != null && fa.getBackColor() != null
                    ? fa.getBackColor() : com.android.a.a.g.defaultColor);

            int fontHeight = font.getHeight();
            // A label may hold several lines; each one is drawn fontHeight below the previous,
            // starting from the baseline-aligned top y1.
            String[] strings = ShapeUtils2.splitString(item.cha, '\n');
            int count = strings.length;
            int y1 = (int) ((item.textPosition.y + maxFontHeight - maxFontDescent) * sy);
            y1 -= font.getAscent();

            for (int s = 0; s < count; s++) {
                if (strings[s] == null) {
                    continue;
                }
                TextLayoutUtil.drawText(strings[s].toCharArray(), (int) (item.textPosition.x * sx),
                        (float) y1 + s * fontHeight, ads, font, null, (byte) 0, false, 0, (byte) 0,
                        fontFamily.flags | 0x200, 1.0f);
            }
        }
        ads.translate(-x, -y);
        ads.getCanvas().restore();

    }

    /**
     * Get character's size from AttributeTable.
     *
     * @param attrTable Table which stores the attributes of the text of
     *                  VLabel.
     */
    private int getFontSize(AttributeTable attrTable, int attrIndex) {
        // Reads the font size stored among the packed shorts of attrIndex; getMaxFontHeight
        // compares these values to find the largest label font.
        return PackedTable.lookup(attrTable.getShorts(268435470, attrIndex), -304);
    }

    /**
     * Get Vector of VLegendItem.
     *
     * @param list return a Vector of VLegendItem of list.
     */
    private void getLegendItems(Vector<VLegendItem> list) {
        // Two passes over the series: the first only decides whether symbols widen to labelSize,
        // the second adds the items and may stop early when the legend is full.
        list.removeAllElements();
        int type = chart.getChartType();
        int subType = chart.getChartSubType();
        int seriesCount = AttrHelper.countLevels(chart.isheet, chart.chartIndex);

        // Every entry starts at -1 and is overwritten by the second pass for each series,
        // including series with no visible data.
        reverseLength = new int[seriesCount];
        for (int i = 0; i < seriesCount; i++) {
            reverseLength[i] = -1;
        }

        isReversedName = false;
        boolean level = isLevel();

        float sc = getWidthScale();
        boolean isScale;
        if (sc == -1 && getHeightScale() == -1) { //为-1 没有设置比例
            isScale = false;
        } else {
            isScale = true;
        }
        // lw accumulates the width of items placed so far, starting with one spaceout of padding,
        // and is compared against the width limits below.
        int lw = spaceout;
        int legendWidth = getWidth();
        int legendHeight = getHeight();
        int maxlegendHeight = getMaxH();
        int modelWidth = chart.getModelWidth();

        // the symbol gets the label size if any series needs a label symbol
        for (int seriesNo = 0; seriesNo < seriesCount; seriesNo++) {

            int[] dataIndexs = ChartEditUtil.getVisibleIndexesAt(chart.isheet, chart.chartIndex, seriesNo);

            if (dataIndexs == null || dataIndexs.length == 0) {
                continue;
            }
            // The series format packs a chart type in its upper 16 bits and a subtype in its lower
            // 16; -1 means the chart's own type and subtype. For example 0x00020003 gives type 2,
            // subtype 3.
            int fmt = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 0x000A0000,
                    dataIndexs[0], 16243);
            int curType;
            int curSubType;
            if (fmt == -1) {
                curType = type;
            } else {
                curType = fmt >> 16;
            }
            if (fmt == -1) {
                curSubType = subType;
            } else {
                curSubType = (fmt & 0xffff);
            }
            boolean dataDimCol = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex,
                    0x000A0000, dataIndexs[0], -180) == 1;
            boolean needLabel = false;
            // Which of two settings holds the label flag depends on whether the series reads its
            // data by column; bit 0 of that setting turns labels on.
            int attr = dataDimCol ? 58 : 59;
            int v = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 0x00030000,
                    attr, -124);
            int pieLabel = AttrHelper.testBit(v, 0) ? 1 : 0;

            // Label symbols are needed for types 2 (except subtype 6) and 4 when the label flag is
            // on, and for type 7 regardless.
            if ((pieLabel == 1 && (curType == 2 && curSubType != 6 || curType == 4)) || curType == 7) {
                needLabel = true;
            }

            // Name reversal is decided once, from the first series, and only when the anchor is
            // neither 3 (up) nor 1 (down) as labelled in calcLegendSize.
            if (seriesNo == 0) {
                int anchor = getAnchor();
                if (anchor != 3 && anchor != 1) {
                    if (curType == 0 || curType == 2 || curType == 5) {
                        if (curSubType == 1 || curSubType == 2 || curSubType == 4 || curSubType == 5) {
                            isReversedName = true;
                        }
                    } else if (curType == 1 && (curSubType == 0 || curSubType == 3) || ((curType == 10 || curType == 11 || curType == 12) && curSubType == 3)) {
                        isReversedName = !AttrHelper.testBit(AttrHelper.getIntAttrB(chart.isheet,
                                chart.chartIndex, 0x00020000, 0, 29, -140), 7);
                    }
                }
            }
            // For type 3 with several series only the first data index is inspected; otherwise
            // each visible data index of the series.
            int routLevel = (curType == 3 && seriesCount > 1) ? 1 : dataIndexs.length;
            isSingle = false;

            // A single type 3 series, or one that isSingleSeries accepts, is listed by point, so
            // every category label is inspected instead.
            if (curType == 3 && seriesCount == 1) {
                String[][] txt = chart.getFormatCategoryLabels();
                routLevel = txt != null && txt[0] != null ? txt[0].length : 0;
                isSingle = true;
            } else if (dataIndexs.length == 1 && seriesCount == 1) {
                isSingle = ChartCommage.isSingleSeries(chart, dataIndexs, curType, curSubType);
                if (isSingle) {
                    String[][] txt = chart.getFormatCategoryLabels();
                    routLevel = txt != null && txt[0] != null ? txt[0].length : 0;
                }
            }

            for (int point = 0; point < routLevel; point++) {
                // Series mode: the item type is re-read for each data index, and only types 2, 4
                // and 7 (but not 7 with subtype 2) can need a label symbol.
                if ((curType != 3 || seriesCount != 1) && !isSingle) {
                    int chartOption = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex,
                            0x000A0000, dataIndexs[point], -181);
                    if (chartOption == 0) { // hidden series have no legend item
                        continue;
                    }
                    fmt = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 0x000A0000,
                            dataIndexs[point], 16243);
                    if (fmt == -1) {
                        curType = type;
                    } else {
                        curType = fmt >> 16;
                    }
                    if (fmt == -1) {
                        curSubType = subType;
                    } else {
                        curSubType = (fmt & 0xffff);
                    }
                    if (curType != 2 && curType != 4 && (curType != 7 || curSubType == 2)
                            || AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x000A0000,
                            dataIndexs[point], 72) == -1 && type == 4 && curSubType == 0) {
                        continue;
                    }
                    int lf = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex,
                            0x000A0000, dataIndexs[point], 72, -155);
                    // An unset value (-1) on a type 4 chart with subtype 0 counts as 1, which
                    // skips that series.
                    if (lf == -1 && type == 4 && curSubType == 0) {
                        lf = 1;
                    }
                    if (lf == 1 || !needLabel) {
                        continue;
                    }
                } else {
                    // Point mode checks the point's own settings, using the packed key (data index
                    // << 16) + point.
                    int pointIndex = (dataIndexs[0] << 16) + point;
                    int chartOption = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex,
                            0x00050000, pointIndex, -459);
                    if (chartOption == 0
                            || curType != 2 && curType != 4 && (curType != 7 || curSubType == 2)) {
                        continue;
                    }
                    int iChartPoint = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex,
                            0x00050000, pointIndex, 74, -155);
                    if (iChartPoint == -1) {
                        AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex,
                                0x000A0000, dataIndexs[0], 72, -155);
                    }
                    if (iChartPoint == -1 && type == 4 && curSubType == 0) {
                        iChartPoint = 1;
                    }
                    if (iChartPoint == 1 || !needLabel) {
                        continue;
                    }
                }
                // The first series or point that needs a label widens every symbol; later ones
                // cannot change the result, hence the break.
                symbolWidth = labelSize;
                break;
            }
        }

        // Trend lines are checked the same way: one visible trend line whose flag bit 0 is set and
        // whose setting is not 1 is enough to widen symbols.
        int[] arr = ChartEditUtil.getSortedTrendLines(chart.isheet, chart.chartIndex, isReversedName);
        if (arr != null && arr.length > 0) {
            int len = arr.length;
            int[] allSeries = ChartEditUtil.getOrderedVisibleSeries(chart.isheet, chart.chartIndex);
            for (int i = 0; i < len; i++) {
                int seriesIndex = arr[i] >> 16;
                if (!ChartUtils.contains(allSeries, seriesIndex)
                        || !ChartUtils.isTrendLineVisible(chart.isheet, chart.chartIndex,
                        arr[i], chart.is3DChartType())) {
                    continue;
                }
                int v = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x000D0000, arr[i], -172);
                if (AttrHelper.testBit(v, 0)) {
                    int showTrendLine = AttrHelper.getIntAttrB(chart.isheet,
                            chart.chartIndex, 0x000D0000, arr[i], 76, -155);
                    if (showTrendLine == 1) {
                        continue;
                    }
                    symbolWidth = labelSize;
                    break;
                }
            }
        }

        // goOn turns false when a series fills the legend before its last point; only the
        // trend-line pass reads it, so later series are still processed.
        boolean goOn = true;
        int legendNum = 0;
        for (int seriesNo = 0; seriesNo < seriesCount; seriesNo++) {

            int[] dataIndexs = ChartEditUtil.getVisibleIndexesAt(chart.isheet, chart.chartIndex, seriesNo);

            if (dataIndexs == null || dataIndexs.length == 0) {
                // A skipped series adds no items, so its mark is the current size (an empty run).
                reverseLength[seriesNo] = itemList.size();
                continue;
            }
            int fmt = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 0x000A0000,
                    dataIndexs[0], 16243);
            int curType;
            int curSubType;
            if (fmt == -1) {
                curType = type;
            } else {
                curType = fmt >> 16;
            }
            if (fmt == -1) {
                curSubType = subType;
            } else {
                curSubType = (fmt & 0xffff);
            }
            // Type 3 with several series gives one item per series; otherwise one per visible data
            // index.
            int textCount = (curType == 3 && seriesCount > 1) ? 1 : dataIndexs.length;
            String[][] txt = null;
            int[][] multiIndex;
            boolean useMultiLabel;

            if (isReversedName) {
                isSingle = false;
                if (seriesCount == 1
                        && (isSingle = ChartCommage.isSingleSeries(chart, dataIndexs, curType, curSubType))) {
                    txt = chart.getFormatCategoryLabels();
                    if (txt != null && txt[0] != null) {
                        textCount = txt[0].length;
                    }
                    // In point mode the item count is finally the number of Y values, or 0 when
                    // there are none, replacing the label count taken just before.
                    double[] allData = chart.getYValues(dataIndexs[0]);
                    if (allData == null) {
                        textCount = 0;
                    } else {
                        textCount = allData.length;
                    }
                    multiIndex = processMulitLabels(textCount);
                    // Multi-level labels are used only when processMulitLabels reports more than
                    // one level.
                    useMultiLabel = multiIndex != null && multiIndex.length > 1;
                } else {
                    multiIndex = null;
                    useMultiLabel = false;
                }
                if (useMultiLabel) {
                    // The shared buffer is cleared before each point and its content copied with
                    // toString before the next point reuses it.
                    StringBuffer buffer = ChartUtils.sharedBuffer;
                    int levels = multiIndex.length;
                    int count = multiIndex[0].length;
                    for (int point = 0; point < count; point++) {
                        buffer.setLength(0);
                        // join the labels of all category levels, outermost first
                        for (int lv = levels - 1; lv >= 0; lv--) {
                            if (multiIndex[lv][point] != -1) {
                                int textIndex = multiIndex[lv][point];
                                if (txt[lv][textIndex] != null && txt[lv][textIndex].length() > 0) {
                                    buffer.append(txt[lv][textIndex]);
                                    if (lv > 0) {
                                        buffer.append(' ');
                                    }
                                }
                            }
                        }
                        String multilabel = buffer.toString();
                        VLegendItem item = addLegendItem(list, (dataIndexs[0] << 16) + point, txt, curType,
                                curSubType, useMultiLabel, multilabel);
                        if (item.isVisible()) {
                            if (item.textSize.b > itemMaxHeight) {
                                itemMaxHeight = item.textSize.b;
                            }
                            if (item.textSize.a > textMaxSize) {
                                textMaxSize = item.textSize.a;
                            }
                            itemMaxWidth = textMaxSize + symbolWidth + spaceout / 2;
                        }
                    }
                } else {
                    // Reversed names add single-label points or series from last to first; this
                    // branch has no fullness check, so every item is added.
                    for (int point = textCount - 1; point >= 0; point--) {
                        VLegendItem item;
                        if (isSingle) {
                            item = addLegendItem(list, (dataIndexs[0] << 16) + point, txt, curType, curSubType,
                                    false, null);
                        } else {
                            item = addLegendItem(list, point, dataIndexs, curType, curSubType);
                        }
                        if (item.isVisible()) {
                            if (item.textSize.b > itemMaxHeight) {
                                itemMaxHeight = item.textSize.b;
                            }
                            if (item.textSize.a > textMaxSize) {
                                textMaxSize = item.textSize.a;
                            }
                            itemMaxWidth = textMaxSize + symbolWidth + spaceout / 2;
                        }
                    }
                }
            } else {
                // Non-reversed order: items are added first to last and each visible one is
                // checked against the space left.
                isSingle = false;
                if (curType == 3 && seriesCount == 1) {
                    txt = chart.getFormatCategoryLabels();
                    textCount = txt != null && txt[0] != null ? txt[0].length : 0;
                    isSingle = true;
                } else if (seriesCount == 1
                        && (isSingle = ChartCommage.isSingleSeries(chart, dataIndexs, curType, curSubType))) {
                    txt = chart.getFormatCategoryLabels();
                    textCount = txt != null && txt[0] != null ? txt[0].length : 0;
                }
                if (curType == 3 && seriesCount == 1 || isSingle) {
                    double[] allData = chart.getYValues(dataIndexs[0]);
                    if (allData == null) {
                        textCount = 0;
                    } else {
                        textCount = allData.length;
                    }
                    multiIndex = processMulitLabels(textCount);
                    useMultiLabel = multiIndex != null && multiIndex.length > 1;
                } else {
                    multiIndex = null;
                    useMultiLabel = false;
                }
                if (useMultiLabel) {
                    StringBuffer buffer = ChartUtils.sharedBuffer;
                    int levels = multiIndex.length;
                    int count = multiIndex[0].length;
                    for (int point = 0; point < count; point++) {
                        buffer.setLength(0);
                        // join the labels of all category levels, outermost first
                        for (int lv = levels - 1; lv >= 0; lv--) {
                            if (multiIndex[lv][point] != -1) {
                                int textIndex = multiIndex[lv][point];
                                if (txt[lv][textIndex] != null && txt[lv][textIndex].length() > 0) {
                                    buffer.append(txt[lv][textIndex]);
                                    if (lv > 0) {
                                        buffer.append(' ');
                                    }
                                }
                            }
                        }
                        String multilabel = buffer.toString();
                        VLegendItem item = addLegendItem(list, (dataIndexs[0] << 16) + point, txt, curType,
                                curSubType, useMultiLabel, multilabel);
                        if (item.isVisible()) {
                            if (item.textSize.b > itemMaxHeight) {
                                itemMaxHeight = item.textSize.b;
                            }
                            if (item.textSize.a > textMaxSize) {
                                textMaxSize = item.textSize.a;
                            }
                            // mw is the current widest cell; legendNum counts visible items added
                            // so far.
                            int mw = textMaxSize + symbolWidth + spaceout / 2;
                            itemMaxWidth = mw;
                            legendNum++;
                            // Scaled: col fits cells into the stored width (at least 1), or every
                            // item when the running width lw still fits; row = ceil(legendNum /
                            // col). Adding continues while the rows fit the stored height or the
                            // last row still has room.
                            if (isScale) {
                                col = legendWidth / mw;
                                if (col == 0) {
                                    col = 1;
                                }
                                lw += item.textSize.a + symbolWidth + spaceout / 2 + spaceout;
                                if (legendWidth > lw) {
                                    col = textCount;
                                }
                                row = legendNum / col;
                                if (legendNum % col > 0) {
                                    row++;
                                }
                                if (itemMaxHeight * row <= legendHeight || legendNum < row * col) {
                                    continue;
                                }
                            } else if (!level) {
                                lw += item.textSize.a + symbolWidth + spaceout / 2 + spaceout;
                                if (lw <= modelWidth) {
                                    continue;
                                }
                                col = modelWidth * 14 / 15 / (mw + spaceout);
                                if (col == 0) {
                                    col = 1;
                                }
                                if (col != 0) {
                                    row = legendNum % col > 0 ? legendNum / col + 1 : legendNum / col;
                                }
                                if (itemMaxHeight * row <= maxlegendHeight || legendNum < row * col) {
                                    continue;
                                }
                            } else {
                                if (itemMaxHeight * legendNum <= maxlegendHeight) {
                                    continue;
                                }
                            }
                            // Overflowing on the last point ends this series normally; earlier,
                            // goOn is cleared and the rest of the series is dropped.
                            if (point == textCount - 1) {
                                break;
                            }
                            // the legend is full, the remaining items are not shown
                            goOn = false;
                            break;
                        }
                    }
                } else {
                    for (int point = 0; point < textCount; point++) {
                        VLegendItem item;
                        if (curType == 3 && seriesCount == 1 || isSingle) {
                            item = addLegendItem(list, (dataIndexs[0] << 16) + point, txt, curType, curSubType,
                                    false, null);
                        } else {
                            item = addLegendItem(list, point, dataIndexs, curType, curSubType);
                        }
                        if (item.isVisible()) {
                            if (item.textSize.b > itemMaxHeight) {
                                itemMaxHeight = item.textSize.b;
                            }
                            if (item.textSize.a > textMaxSize) {
                                textMaxSize = item.textSize.a;
                            }
                            int mw = textMaxSize + symbolWidth + spaceout / 2;
                            itemMaxWidth = mw;
                            legendNum++;
                            if (isScale) {
                                col = legendWidth / mw;
                                if (col == 0) {
                                    col = 1;
                                }
                                lw += item.textSize.a + symbolWidth + spaceout / 2 + spaceout;
                                if (legendWidth > lw) {
                                    col = textCount;
                                }
                                row = legendNum / col;
                                if (legendNum % col > 0) {
                                    row++;
                                }
                                if (itemMaxHeight * row <= legendHeight || legendNum < row * col) {
                                    continue;
                                }
                            } else if (!level) {
                                lw += item.textSize.a + symbolWidth + spaceout / 2 + spaceout;
                                if (lw <= modelWidth) {
                                    continue;
                                }
                                col = modelWidth * 14 / 15 / (mw + spaceout);
                                if (col == 0) {
                                    col = 1;
                                }
                                if (col != 0) {
                                    row = legendNum % col > 0 ? legendNum / col + 1 : legendNum / col;
                                }
                                if (itemMaxHeight * row <= maxlegendHeight || legendNum < row * col) {
                                    continue;
                                }
                            } else {
                                if (itemMaxHeight * legendNum <= maxlegendHeight) {
                                    continue;
                                }
                            }
                            if (point == textCount - 1) {
                                break;
                            }
                            // the legend is full, the remaining items are not shown
                            goOn = false;
                            break;
                        }
                    }
                }
            }
            // End marker of this series' run, used by reverse().
            reverseLength[seriesNo] = itemList.size();
        }

        // When a series overflowed, no trend-line items are added.
        if (!goOn) {
            return;
        }
        // Trend-line items follow all series items; itemMaxWidth is recomputed once after them
        // because this loop has no fullness check.
        if (arr != null && arr.length > 0) {
            int len = arr.length;
            int[] allSeries = ChartEditUtil.getOrderedVisibleSeries(chart.isheet, chart.chartIndex);
            for (int i = 0; i < len; i++) {
                int curSeries = arr[i] >> 16;
                if (!ChartUtils.contains(allSeries, curSeries)
                        || !ChartUtils.isTrendLineVisible(chart.isheet, chart.chartIndex,
                        arr[i], chart.is3DChartType())) {
                    continue;
                }
                VLegendItem item = addTrendLineItem(list, arr[i]);
                if (item.isVisible()) {
                    if (item.textSize.b > itemMaxHeight) {
                        itemMaxHeight = item.textSize.b;
                    }
                    if (item.textSize.a > textMaxSize) {
                        textMaxSize = item.textSize.a;
                    }
                }
            }
            itemMaxWidth = textMaxSize + symbolWidth + spaceout / 2;
        }
    }

    // 图例
    private void getLegendItems1(Vector<VLegendItem> list) {
        // Builds one item per range between consecutive Y-axis annotations, labelled "low-high";
        // annotations "0", "10", "20" give "0-10" and "10-20".
        VAxis yAxis = chart.getChartArea().getYAxis();
        if (yAxis == null) {
            return;
        }
        // Items are collected into a temporary vector and copied into list only at the end, in an
        // order that depends on the anchor.
        Vector<VLegendItem> old = new Vector<VLegendItem>();
        boolean curLevel = isLevel();

        float sc = getWidthScale();
        boolean isScale;
        if (sc == -1 && getHeightScale() == -1) { //为-1 没有设置比例
            isScale = false;
        } else {
            isScale = true;
        }

        int legendSize = spaceout;
        int h = spaceout;
        int legendWidth = getWidth();
        int legendHeight = getHeight();
        int maxlegendWidth = getMaxW();
        int maxlegendHeight = getMaxH();
        int modelWidth = chart.getModelWidth();

        Vector<DataLabel> v = yAxis.getAnnotations();

        if (v == null || v.size() == 0) {
            return;
        }

        int annSize = v.size();
        // When the axis maximum is not used, the last annotation is left out, so the top range is
        // not listed.
        if (!yAxis.isMaxUsed()) { // to hide the max axis pattern
            annSize--;
        }
        // With n annotations used there are n - 1 ranges, so annSize - 2 is the index of the last
        // one.
        itemMaxSeriesNo = annSize - 2;
        String cha = ((DataLabel) v.get(0)).getText();

        if (cha == null) {
            cha = "";
        }
        // Only one trailing line-break character is removed, so "10\r\n" keeps its "\r".
        if (cha.endsWith("\r")
                || cha.endsWith("\n")) {
            cha = cha.substring(0, cha.length() - 1);
        }

        String leftCha = cha;
        int routLevel = annSize;
        for (int point = 1, curLegendNum = 0; point < routLevel; point++) {

            String curText = ((DataLabel) v.get(point)).getText();
            if (curText == null) {
                curText = "";
            }

            if (curText.endsWith("\r")
                    || curText.endsWith("\n")) {
                curText = curText.substring(0, curText.length() - 1);
            }

            String txt = leftCha + "-" + curText;
            // curLegendNum becomes the item's index and, after the increment, also the count of
            // items added so far.
            VLegendItem item = addLegendItem1(old, (curLegendNum++), txt, maxlegendWidth, maxlegendHeight);

            if (item.isVisible()) {
                if (item.textSize.b > itemMaxHeight) {
                    itemMaxHeight = item.textSize.b;
                }
                if (item.textSize.a > textMaxSize) {
                    textMaxSize = item.textSize.a;
                }
                itemMaxWidth = textMaxSize + symbolWidth + spaceout / 2;
                // Same fullness test as in getLegendItems: stop when rows exceed the stored height
                // and the last row is full.
                if (isScale) {
                    col = legendWidth / itemMaxWidth;
                    if (col == 0) {
                        col = 1;
                    }
                    legendSize += item.textSize.a + symbolWidth + spaceout / 2
                            + spaceout;
                    if (legendWidth > legendSize) {
                        col = routLevel;
                    }
                    row = (curLegendNum) / col;
                    if (curLegendNum % col > 0) {
                        row += 1;
                    }

                    if (itemMaxHeight * row > legendHeight) {
                        if (row * col <= curLegendNum) {
                            break;
                        }
                    }

                } else if (!curLevel) {
                    int mw = spaceout + itemMaxWidth;
                    h += item.textSize.a + symbolWidth + spaceout / 2 + spaceout;
                    if (h > modelWidth) {
                        col = modelWidth * 14 / 15;

                        col = col / mw;
                        if (col == 0) {
                            col = 1;
                        }
                        if (col != 0) {
                            if ((curLegendNum) % col > 0) {
                                row = curLegendNum / col + 1;
                            } else {
                                row = curLegendNum / col;
                            }
                        }
                        if (itemMaxHeight * row > maxlegendHeight) {
                            if (row * col <= curLegendNum) {
                                break;
                            }
                        }
                    }
                } else {

                    // Vertical: one row per item, stop when they exceed the maximum height.
                    if (itemMaxHeight * (curLegendNum) > maxlegendHeight) {
                        break;
                    }
                }
            }
            // Each range starts where the previous one ended.
            leftCha = curText;
        }

        int oldSize = old.size();

        list.removeAllElements();
        int anchor = getAnchor();
        // Anchors 3 (up) and 1 (down) keep annotation order; any other anchor lists the ranges
        // from highest to lowest.
        if (anchor == 3 || anchor == 1) {
            for (int i = 0; i < oldSize; i++) {
                list.add(old.get(i));
            }
        } else {
            for (int i = oldSize - 1; i >= 0; i--) {
                list.add(old.get(i));
            }
        }
    }

    /**
     * Get legend font's height.
     *
     * @return The height of the legend's font.
     */
    private int getMaxFontHeight() {
        // Finds the text attributes of the largest label font and stores its height and descent in
        // maxFontHeight and maxFontDescent; the return value is that font's size in points.
        AttributeTable t = chart.isheet.getOwner().getRecordCache();
        int maxIndex = -1;
        // The legend's own text attribute is tried first and a broader one second; it is the
        // starting choice when no label font size is above 0.
        int attrIndex = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 0x00070000, 10);
        if (attrIndex == -1) {
            attrIndex = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 0x00030000, 10);
        }
        maxIndex = attrIndex;
        int[] arr = ChartEditUtil.getLabelIndexes(chart.isheet, chart.chartIndex);
        if (arr != null) {
            int len3 = arr.length;
            int maxFontSize = 0, tempFont;

            // Only a strictly larger size replaces the choice, so among equal sizes the first
            // label wins.
            for (int i = 0; i < len3; i++) {
                tempFont = getFontSize(t, getMaxTextAttIndex(arr[i]));
                if (tempFont > maxFontSize) {
                    maxFontSize = tempFont;
                    maxIndex = arr[i];
                }
            }
        }

        CompositeFont font = ChartUtils.getFont(getShareTextAttIndex(
                maxIndex, true), chart.isheet);
        maxFontHeight = font.getHeight();
        maxFontDescent = font.getDescent();
        // Font size divided by MeasureUtil.pixelsPerPoint converts pixels back to points.
        return (int) (font.getFont().getSize() / MeasureUtil.pixelsPerPoint);
    }

    /**
     * Get max height of VLegend's rectangle.
     *
     * @return The max height of Legend's rectangle.
     */
    private int getMaxH() {
        // Vertical legends may use the model height minus both margins and the title; horizontal
        // ones 30% of the model height, e.g. 90 for a height of 300.
        int midH = chart.getModelHeight() - 2 * spaces;
        if (!isLevel()) {
            midH = (int) (chart.getModelHeight() * 0.3);
        } else if (chart.getTitle() != null) {
            midH -= chart.getTitle().getHeight();
        }
        float sc = getWidthScale();
        boolean isScale;
        if (sc == -1 && getHeightScale() == -1) { //为-1 没有设置比例
            isScale = false;
        } else {
            isScale = true;
        }

        // In scaled mode the stored height is the limit.
        if (isScale) {
            midH = getHeight();
        }

        // Never returns less than 1, so text measurement always gets a positive box.
        return midH <= 0 ? 1 : midH;
    }

    /**
     * Getting list's index of keeping a Legend Item.
     *
     * @return The index of list.
     */
    private int getMaxList() {
        // Returns how many items from the start of itemList to draw: the list is walked row by
        // row, and once the filled rows plus padding exceed the legend height the overflowing item
        // is still included.
        int mh = itemMaxHeight;
        // count starts at 1, so a row's height is added as the row completes; with col 1, height
        // 40, item height 16 and spaceout 4, the third visible item gives 48 + 8 > 40 and the
        // method returns 3.
        int count = 1;
        int legendSize = 0;
        // Without a measured item height nothing is drawn.
        if (mh == 0) {
            return 0;
        }
        int height = getHeight();
        int len = itemList.size();
        for (int i = 0; i < len; i++) {
            VLegendItem item = (VLegendItem) itemList.get(i);
            if (item.isVisible()) {
                count++;
                if (count > col) { // finished this line.
                    legendSize += itemMaxHeight;
                    count = 1;
                }
                if (legendSize + 2 * spaceout > height) {
                    return i + 1;
                }
            }
        }
        return len;
    }

    private int getMaxTextAttIndex(int index) {
        // Falls back from the item's own text attribute to two broader ones in order; -1 when none
        // is set.
        int run = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x00080000, index, 10);
        if (run == -1) {
            run = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 0x00070000, 10);
        }
        if (run == -1) {
            run = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 0x00030000, 10);
        }
        return run;
    }

    /**
     * Gets max width of VLegend's rectangle.
     *
     * @return The max width of VLegend's rectangle.
     */
    private int getMaxW() {

        // Vertical legends get 35% of the model width minus the symbol and padding, e.g. 140 - 14
        // - 8 - 2 = 116 for width 400, symbolWidth 14 and spaceout 4; horizontal ones the model
        // width minus both margins.
        int midW = (int) (chart.getModelWidth() * 0.35) - symbolWidth - 2 * spaceout - spaceout / 2;
        if (!isLevel()) {
            midW = chart.getModelWidth() - 2 * spaces;
        }
        float sc = getWidthScale();
        boolean isScale;
        if (sc == -1 && getHeightScale() == -1) { //为-1 没有设置比例
            isScale = false;
        } else {
            isScale = true;
        }

        // In scaled mode the stored width minus the symbol and padding is the limit.
        if (isScale) {
            midW = getWidth() - symbolWidth - 2 * spaceout - spaceout / 2;
        }

        return midW <= 0 ? 1 : midW;
    }

    private void layoutLegend() {

        // With no items the legend keeps its previous size and item positions.
        if (itemList == null || itemList.size() == 0) {
            return;
        }

        boolean level = isLevel();

        int len = itemList.size();
        int LegendItemCount = 0;
        for (int i = 0; i < len; i++) {
            VLegendItem item = (VLegendItem) itemList.get(i);
            if (item.isVisible()) {
                LegendItemCount++;
            }
        }
        // The order matters: calculate sets row and col (and may reorder itemList), calcLegendSize
        // reads them to size and place the legend, and layoutLegendItems places items using both.
        calculate(level, LegendItemCount);
        calcLegendSize(level);
        layoutLegendItems(level, LegendItemCount);
    }

    /**
     * Positions the legend items.
     *
     * @param level          Whether the legend items are stacked in a single column.
     * @param LegendItemSize How many visible items there are in the Legend.
     */
    private void layoutLegendItems(boolean level, int LegendItemSize) {
        // Non-scaled layout places items in a grid of itemMaxWidth cells, or, for a horizontal
        // legend with one row, side by side at their own widths; scaled layout goes to
        // layoutLegendItems1.
        float sc = getWidthScale();
        boolean isScale;
        if (sc == -1 && getHeightScale() == -1) { //为-1 没有设置比例
            isScale = false;
        } else {
            isScale = true;
        }
        if (!isScale) {
            if (col == 0) {
                return;
            }
            int x = 0;
            int y = spaceout;
            int midWidth = spaceout;
            int mw = itemMaxWidth;
            int mh = itemMaxHeight;
            Vector vec = new Vector<String>();
            int lineNum = 0;
            // vec holds "0" and then the width of each visible item, so entry j is the width of
            // the visible item before j.
            if (row == 1 && level == false) {
                lineNum = itemList.size();
                vec.add(Integer.toString(0));
                for (int i6 = 0; i6 < lineNum; i6++) {
                    if (itemList.get(i6).isVisible()) {
                        VLegendItem item = (VLegendItem) itemList.get(i6);
                        mw = item.textSize.a + symbolWidth + spaceout
                                / 2;
                        vec.add(Integer.toString(mw));

                    }
                }
            }
            int num = itemList.size();
            int j = -1;
            int sumWidth = 0;
            for (int i = 0; i < num; i++) {
                VLegendItem item = (VLegendItem) itemList.get(i);
                if (!item.isVisible()) {
                    continue;
                }
                if (item.isVisible()) {
                    // j counts visible items only, so hidden items take no cell.
                    j++;
                }
                if (row == 1 && level == false) {
                    sumWidth = Integer.parseInt((String) vec.get(j));
                    mw = item.textSize.a + symbolWidth + spaceout / 2;
                }

                // Single row: widths 50 and 70 put the first item at x 0 and the second at 0 + 4 +
                // 50 = 54 before the left padding is added.
                if (row == 1 && level == false) {
                    if (j == 0) {
                        x += sumWidth;
                    } else {
                        x += spaceout + sumWidth;
                    }
                } else {
                    // Grid: column j % col at a pitch of cell plus gap, row j / col at a pitch of
                    // row height plus spacerow.
                    x = (j % col) * (spaceout + mw);
                }
                int itemX = x + midWidth;
                int itemY = (j / col) * (spacerow + mh) + y;
                {
                    item.position.setLocation(itemX, itemY);
                    item.legendSize.setSize(mw, mh);
                    item.symbolPosition.setLocation(itemX, itemY);
                    // Text starts half a spaceout to the right of the symbol; the pick rectangle
                    // spans symbol and text with the row height.
                    item.textPosition.setLocation(symbolWidth + itemX + spaceout / 2, itemY);
                    item.getModelPickRectangle().setBounds(itemX, itemY,
                            symbolWidth + item.textSize.a + spaceout / 2, mh);
                }
            }

        } else {
            layoutLegendItems1(LegendItemSize);

        }

    }

    // 布局图例
    private void layoutLegendItems1(int LegendItemSize) {
        // Scaled layout: each item is centred in a cell of the stored width divided by col and the
        // stored height divided by row, or spread evenly along a single row.
        int VWidth = getWidth();
        int VHeight = getHeight();
        if (VWidth == 0 || VHeight == 0) {
            return;
        }
        int mw = itemMaxWidth;
        int mh = itemMaxHeight;
        int space = 0;
        int lineSize = 0, lineNum = 0;
        lineNum = itemList.size();
        for (int i = 0; i < lineNum; i++) {
            VLegendItem item = (VLegendItem) itemList.get(i);
            if (item.isVisible()) {
                lineSize += item.textSize.a + symbolWidth + spaceout / 2;
            }
        }

        // Single row: the free width is split so each item gets space on both sides, e.g. width
        // 300, item widths 60 and 80 and col 2 give space (300 - 140) / 4 = 40.
        if (row == 1) {
            if (col >= 1) {
                space = (VWidth - lineSize) / (2 * col);
            }
        }

        Vector vec = new Vector<String>();

        // Entry 0 holds the leading space and entry i the width of item i - 1, so the running x
        // moves past the previous item.
        if (row == 1) {
            for (int i7 = 0; i7 < lineNum; i7++) {
                VLegendItem item = (VLegendItem) itemList.get(i7);
                if (i7 == 0) {
                    vec.add(Integer.toString(space));
                } else {
                    VLegendItem item1 = (VLegendItem) itemList.get(i7 - 1);
                    mw = item1.textSize.a + symbolWidth;
                    mw += spaceout / 2;
                    vec.add(Integer.toString(mw));
                }
            }
        }

        int i = 0;
        int sumWidth = 0;
        int sumX = 0;
        int j = -1;
        int lineNum1 = itemList.size();
        for (i = 0; i < lineNum1; i++) {
            VLegendItem item = (VLegendItem) itemList.get(i);
            if (!item.isVisible()) {
                continue;
            }
            if (item.isVisible()) {
                j++;
            }

            if (mw == 0) { // Avoid error
                continue;
            }

            if (row == 1) {
                sumWidth = Integer.parseInt(((String) vec.get(j)));
                mw = item.textSize.a + symbolWidth + spaceout / 2;
            }

            // Centres the item in its column cell, but never closer than spaceout to the cell
            // edge; width 300, col 3 and mw 60 give offsetX 20.
            int offsetX = ((VWidth / col) - mw) / 2;
            if (offsetX < spaceout) {
                offsetX = spaceout;
            }

            // With the example above the second item starts at 40 + 60 + 80 = 180, plus spaceout.
            if (row == 1) {
                sumX += sumWidth;
                if (j != 0) {
                    sumX += 2 * space;
                }
            } else {
                sumX = (VWidth / col) * (j % col);
            }
            int x = sumX + (row == 1 ? spaceout : offsetX);

            // Vertical centring within one row's share of the height, at least spaceout - 2 from
            // the top.
            int y = ((VHeight / row) - mh) / 2;
            if (y < spaceout) {
                y = spaceout - 2;
            }

            // Row pitch is the height inside the padding divided by row, but never less than the
            // item height, so rows cannot overlap.
            int _height = (VHeight - spaceout * 2) / row;
            if (_height < mh) {
                _height = mh;
            }
            y += (j / col) * _height;

            {
                item.position.setLocation(x, y);
                item.legendSize.setSize(mw, mh);
                item.symbolPosition.setLocation(x, y);
                item.textPosition.setLocation(symbolWidth + x + spaceout / 2, y);
                item.getModelPickRectangle().setBounds(x, y, symbolWidth + item.textSize.a + spaceout / 2, mh);
            }
        }
    }

    // For every category level, the index of the label that applies to each point;
    // an empty label repeats the previous one of its level.
    private int[][] processMulitLabels(int textCount) {
        // Returns null when either label set is missing or there is only one level; the result has
        // one row per level and one column per point.
        String[][] txt = chart.getCategoryLabels();
        String[][] multlim_txt = chart.getFormatCategoryLabels();

        if (txt == null || multlim_txt == null) {
            return null;
        }
        if (multlim_txt.length == 1) {
            return null;
        }

        int level = multlim_txt.length;
        int[][] ret = new int[level][textCount];

        int lastIndex;
        // A level whose labels are null keeps its row of zeros, which points every entry at the
        // first label of that level.
        for (int i = level - 1; i >= 0; i--) {
            String text;

            if (multlim_txt[i] == null) {
                continue;
            }
            int stringLen = multlim_txt[i].length;
            lastIndex = 0;
            for (int j = 0; j < textCount; j++) {
                // Points past the end of a level's labels get -1, which the label joiners skip.
                if (j >= stringLen) {
                    ret[i][j] = -1;
                    continue;
                }
                text = multlim_txt[i][j];
                // A missing formatted label falls back to the unformatted label at the same
                // position.
                if (text == null) {
                    text = txt[i][j];
                }
                // On outer levels an empty label repeats the last non-empty one: ["East", "", "",
                // "West", ""] gives [0, 0, 0, 3, 3]; the innermost level keeps its own index.
                if (i > 0) {
                    if (text == null || text.length() == 0) {
                        ret[i][j] = lastIndex;
                    } else {
                        ret[i][j] = j;
                        lastIndex = j;
                    }
                } else {
                    ret[i][j] = j;
                }
            }
        }

        return ret;
    }

    /**
     * Reverses each series' run of items in place, then the tail after the last marker; applies
     * when names are reversed or for chart type 1 with subtype 0 or 3.
     */
    private void reverse(int textCount) {
        int type = chart.getChartType();
        int subType = chart.getChartSubType();
        if (!isReversedName) {
            if (type != 1) {
                return;
            }
            if (subType != 0 && subType != 3) {
                return;
            }
        }

        Vector<VLegendItem> curList = new Vector<VLegendItem>();
        int len = reverseLength.length;
        int last = 0;
        int i, j;
        // With markers [2, 5] and textCount 6 the new order is 1, 0, then 4, 3, 2, then 5.
        for (i = 0; i < len; i++) {
            int next = reverseLength[i];
            for (j = next - 1; j >= last; j--) {
                curList.add(itemList.get(j));
            }

            if (i == len - 1) {
                for (j = textCount - 1; j >= next; j--) {
                    curList.add(itemList.get(j));
                }
            }
            last = next;
        }
        // An empty result leaves itemList unchanged; otherwise the field is replaced by the new
        // vector.
        if (curList.size() > 0) {
            itemList = curList;
        }
    }

    /**
     * Calculate the width and height of VLegend rectangle.
     *
     * @param level Whether the legend items are stacked in a single column.
     */
    public void calcLegendSize(boolean level) {
        // Only the non-scaled mode sizes and places the legend; in scaled mode its stored width,
        // height and position are kept.
        int width = 0, height = 0;
        float sc = getWidthScale();
        boolean isScale;
        if (sc == -1 && getHeightScale() == -1) { //为-1 没有设置比例
            isScale = false;
        } else {
            isScale = true;
        }
        if (!isScale) {
            int modelWidth = chart.getModelWidth();
            int modelHeight = chart.getModelHeight();
            if (!level) {
                int legendSize = 0;
                // Single row: width is the sum of visible item widths; otherwise col cells of
                // itemMaxWidth, plus col - 1 gaps and padding on both sides.
                if (row == 1 && level == false) {
                    int iii = itemList.size();
                    for (int cc = 0; cc < iii; cc++) {
                        VLegendItem item = (VLegendItem) itemList.get(cc);
                        if (item.isVisible()) {
                            legendSize += item.textSize.a + symbolWidth + spaceout / 2;
                        }
                    }
                } else {
                    for (int i = 0; i < col; i++) {
                        legendSize += itemMaxWidth;

                    }
                }
                int h = 0;
                for (int j = 0; j < row; j++) {
                    h += itemMaxHeight;
                }
                width = legendSize + (col - 1) * spaceout + 2 * spaceout;
                // Height is row item heights plus a spaceout above, between and below the rows.
                height = h + (row + 1) * spaceout;
                // An oversized legend is trimmed by two labelSize-based margins: model width 400
                // becomes 400 - 2 * 16 = 368.
                if (width >= modelWidth) {
                    width = modelWidth - (modelWidth / labelSize) * 2;
                }
            } else {
                // Vertical: one column of itemMaxWidth, and row heights with spacerow between them
                // but not after the last.
                int legendSize = itemMaxWidth;
                int h = 0;
                int temp = spacerow;
                for (int j = 0; j < row; j++) {
                    h += itemMaxHeight;
                    h += temp;
                }

                width = legendSize + 2 * spaceout;

                height = h - temp;

                height += 2 * spaceout;
            }
            int atype = getAnchor();
            int widthMax = 0, heightMax = 0;
            heightMax = getMaxH();
            widthMax = getMaxW();

            // Both sizes are then capped by getMaxH and getMaxW.
            heightMax = height > heightMax ? heightMax : height;
            widthMax = width > widthMax ? widthMax : width;

            setWidth(widthMax);
            setHeight(heightMax);
            int titleHeight = 0;
            // The title height counts only in title layout mode 0.
            if (chart.getTitle() != null && chart.getLayoutTitleMode() == 0) {
                titleHeight = chart.getTitle().getHeight();
            }
            switch (atype) {
                case 4:// right
                    setX(modelWidth - spaces - getWidth());
                    // Right and left anchors centre vertically below the title: model height 300,
                    // title 30 and legend height 100 give y = 30 + 135 - 50 = 115.
                    int temp = (modelHeight - titleHeight) / 2;
                    setY(titleHeight + temp - getHeight() / 2);
                    break;
                case 1:// down
                    setX(modelWidth / 2 - getWidth() / 2);
                    setY(modelHeight - spaces - getHeight() - 1);
                    break;
                case 5:// left
                    setX(spaces);
                    temp = (modelHeight - titleHeight) / 2;
                    setY(titleHeight + temp - getHeight() / 2);
                    break;
                case 3: // up
                    VTitle title = chart.getTitle();
                    if (title != null) {
                        setX(modelWidth / 2 - getWidth() / 2);
                        setY(titleHeight + spaces * 2);
                    } else {
                        setX(modelWidth / 2 - getWidth() / 2);
                        setY(spaces);
                    }
                    break;
                // Anchor 2 puts the legend at the top right, just below the title.
                case 2:
                    setX(modelWidth - spaces - getWidth());
                    setY(titleHeight + spaces);
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Releases every item and drops the list; any later call that reads itemList would throw
     * NullPointerException.
     */
    public void dispose() {
        if (itemList != null) {
            int len = itemList.size();
            for (int i = 0; i < len; i++) {
                VLegendItem item = (VLegendItem) itemList.get(i);
                item.dispose();
                itemList.set(i, null);
            }
            itemList = null;
        }
    }

    @Override
    public void draw(com.android.a.a.p graphics, boolean isPrint, int printArea, float sx, float sy) {

        // Stroke and paint are saved so both can be restored after the fill, border and items are
        // drawn.
        com.android.a.a.q g2 = (com.android.a.a.q) graphics;
        com.android.a.a.ah stroke = g2.getStroke();
        com.android.a.a.aa paint = g2.getPaint();

        // First pass, in view units: the legend box is kept inside the chart view with a LIMIT
        // margin, and x_def and y_def become the clip rectangle and the item origin.
        int w = getViewWidth(sx);
        int h = getViewHeight(sy);
        int x = getViewX(sx);
        int y = getViewY(sy);

        int modelWidth = chart.getViewWidth(sx);
        int modelheight = chart.getViewHeight(sy);

        // A box larger than the chart shrinks to the chart size minus a margin on both sides; a
        // box past an edge is shifted back inside.
        if (w > modelWidth) {
            w = modelWidth - ChartCommage.LIMIT * 2;
        }
        if (h > modelheight) {
            h = modelheight - ChartCommage.LIMIT * 2;
        }

        if (x < ChartCommage.LIMIT) {
            x = ChartCommage.LIMIT;
        }
        if (y < ChartCommage.LIMIT) {
            y = ChartCommage.LIMIT;
        }

        int x_def, y_def;
        if ((x + w) > modelWidth - ChartCommage.LIMIT) {
            x_def = modelWidth - ChartCommage.LIMIT - w;
        } else {
            x_def = x;
        }

        if ((y + h) > modelheight - ChartCommage.LIMIT) {
            y_def = modelheight - ChartCommage.LIMIT - h;
        } else {
            y_def = y;
        }

        FontGraphics ads = (FontGraphics) graphics;

        ads.getCanvas().save();

        // Second pass, in model units, clamps the frame the same way; it is multiplied by sx and
        // sy when filling and stroking.
        int width = getWidth();
        int height = getHeight();
        x = getX();
        y = getY();
        modelWidth = chart.getModelWidth();
        modelheight = chart.getModelHeight();
        if (width > modelWidth) {
            width = modelWidth - ChartCommage.LIMIT * 2;
        }
        if (height > modelheight) {
            height = modelheight - ChartCommage.LIMIT * 2;
        }

        if (x < ChartCommage.LIMIT) {
            x = ChartCommage.LIMIT;
        }
        if (y < ChartCommage.LIMIT) {
            y = ChartCommage.LIMIT;
        }

        if ((x + width) > modelWidth - ChartCommage.LIMIT) {
            x = modelWidth - ChartCommage.LIMIT - width;
        }

        if ((y + height) > modelheight - ChartCommage.LIMIT) {
            y = modelheight - ChartCommage.LIMIT - height;
        }

        int plotareaShadowIndex = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);
        int shadingType = AttrHelper.getAttr16630(chart.isheet, chart.chartIndex);
        int fillStyleIndex = getShareFillStyleIndex();
        int fillType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435479, fillStyleIndex, -210);
        boolean fillGradientFlag =
                AttrHelper.testBit(AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 0x00070000, -185), 1);
        com.android.a.a.aa uPaint = null;
        // A positive shading with fill type 0 uses a shading paint; when shading, shadow and fill
        // type are all unset (negative), the default fill is used.
        if (shadingType > 0 && fillType == 0) {
            uPaint = PieLabelUtil.createFill(shadingType, 2, null);
        } else if (shadingType < 0 && plotareaShadowIndex < 0 && fillType <= 0) {
            uPaint = com.android.a.a.g.defaultFill;
        }
        // The box is filled when the fill type is above 1, a paint was chosen above, or the
        // gradient flag is set, which passes 2 instead of -1.
        if (fillType > 1 || uPaint != null || fillGradientFlag) {
            if (!fillGradientFlag) {
                ChartUtils.fillAreaWithAttr(chart.isheet, -1, fillStyleIndex, ads, x * sx, y * sy, width * sx,
                        height * sy, -1, isPrint, printArea, false, uPaint);
            } else {
                ChartUtils.fillAreaWithAttr(chart.isheet, -1, fillStyleIndex, ads, x * sx, y * sy, width * sx,
                        height * sy, 2, isPrint, printArea, false, uPaint);
            }
        }

        int lineStyleIndex = getShareLineStyleIndex();
        int lineType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487,
                lineStyleIndex, -155);
        boolean setScale = ChartUtils.isLineScaled(chart.isheet, lineStyleIndex, false);
        if (setScale) {
            ads.scale(1.0, 1.0);
        }
        // The border is drawn when a line style is set with line type above 1, or when line style,
        // shadow and shading are all negative.
        if (!(lineStyleIndex < 0 || lineType <= 1)
                || !(lineStyleIndex >= 0 || plotareaShadowIndex >= 0 || shadingType >= 0)) {
            ChartUtils.strokeRectWithAttr(true, chart.isheet, -1, lineStyleIndex, graphics, x * sx, y * sy, width * sx,
                    height * sy, -1, -1, null, -1, isPrint, printArea, sx);
        }
        if (setScale) {
            ads.scale(1.0, 1.0);
        }

        g2.setStroke(stroke);

        // The clip is set after the canvas save, so the restore below removes it together with the
        // item translation.
        graphics.clipRect(x_def, y_def, w, h);
        drawLegendItem(ads, x_def, y_def, isPrint, printArea, sx, sy);

        ads.getCanvas().restore();

        g2.setPaint(paint);

    }

    public int getAnchor() {
        // Anchor values handled by calcLegendSize are 1 (down), 2 (top right), 3 (up), 4 (right)
        // and 5 (left); other values leave the position as stored.
        int anchor = AttrHelper.getIntAttrNoDefault(chart.isheet, chart.chartIndex,
                0x00070000, 16220);
        return anchor;
    }

    public int getAutoScale(int scale) {
        // Integer.MAX_VALUE, written here as (1 << 31) - 1, marks an item with no own setting,
        // which then falls back to the legend-wide one.
        scale = AttrHelper.getIntAttrIndexed(chart.isheet, chart.chartIndex,
                0x00080000, scale, -183, false);
        if (scale == (1 << 31) - 1) {
            scale = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 0x00070000, -184);
        }
        return scale;
    }

    @Override
    public float getHeightScale() {
        // A value other than -1 here or from getWidthScale makes layout use scaled mode.
        float scale = AttrHelper.getFloatAttrDefault(chart.isheet, chart.chartIndex,
                0x00070000, 16224);
        return scale;
    }

    public com.android.a.a.ae getItemArea(int pt) {

        // pt is a position in itemList, not an item index; out-of-range positions give null.
        VLegendItem item = getSelectItem(pt);
        if (item == null) {
            return null;
        }
        com.android.a.a.ae dr = item.getViewPickRectangle();
        return dr;
    }

    public com.android.a.a.ae getItemSymbol(int index) {
        VLegendItem item = getSelectItem(index);
        if (item == null) {
            return null;
        }
        // Same baseline alignment as drawLegendItem, scaled by the chart's scales; the rectangle
        // is relative to the legend origin, because drawing translates by that origin.
        com.android.a.a.ae nr = new com.android.a.a.ae((int) (item.symbolPosition.x * chart.getWidthScale()),
                (int) ((item.symbolPosition.y + maxFontHeight - maxFontDescent -
                        symbolHeight) * chart.getHeightScale()),
                (int) (symbolWidth * chart.getWidthScale()),
                (int) (symbolHeight * chart.getHeightScale()));

        return nr;
    }

    public Vector getList() {
        // Returns the field itself; reverse() can replace it, so a reference kept across layouts
        // may no longer be the one drawn.
        return itemList;
    }

    /**
     * Get the item at the given index.
     *
     * @return The item, or null if the index is out of range.
     */
    public VLegendItem getSelectItem(int index) {
        if (index >= 0 && index < itemList.size()) {
            return (VLegendItem) itemList.get(index);
        }
        return null;
    }

    /**
     * Maps an item index back to its position in itemList; an index that is not found also returns
     * 0, the same as a match at the first position.
     */
    public int getSelectItemIndex(int index) {
        int len = itemList.size();

        VLegendItem item;
        for (int i = 0; i < len; i++) {
            item = itemList.get(i);
            if (index == item.index) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getShareFillStyleIndex() {
        return AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 0x00070000, 19);
    }

    @Override
    public int getShareLineStyleIndex() {
        return AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 0x00070000, 27);
    }

    /**
     * Uses the smaller chart scale: sx 1.2 and sy 0.8 pass 0.8.
     */
    public int getShareTextAttIndex(int index, boolean isLegendText) {
        float sx = chart.getWidthScale();
        float sy = chart.getHeightScale();
        return getShareTextAttIndex(index, isLegendText, sx < sy ? sx : sy);
    }

    public int getShareTextAttIndex(int index, boolean isLegendText, float scale) {
        // The item's own text attribute comes first, then the legend-wide one; with neither, the
        // chart supplies its shared legend text attributes.
        int attr = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 0x00080000, index, 10);
        if (attr == -1) {
            attr = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 0x00070000, 10);
        }

        if (attr == -1) {
            return chart.getShareTextAttIndex(isLegendText, scale, true, 2);
        }

        // Legend text measured during layout passes true, so it is sized at scale 1; drawing
        // passes false with the view scale.
        if (isLegendText) {
            scale = 1;
        }

        // Dialog charts always use the chart scale times a fixed factor and ignore the scale
        // argument.
        if (chart.isDialogChart()) {
            return ChartCommage.getScaleFontIndex(chart, chart.getScale() * 0.78125f, attr);
        } else {
            // Auto-scale 0 keeps only the given scale; any other value multiplies it by the chart
            // scale, e.g. 0.8 * 1.5 = 1.2.
            if (getAutoScale(index) == 0) {
                return ChartCommage.getScaleFontIndex(chart, scale, attr);
            } else {
                return ChartCommage.getScaleFontIndex(chart, chart.getScale() * scale, attr);
            }
        }
    }


    /**
     * 获取缩放因子，宽度
     *
     * @return float
     */
    @Override
    public float getWidthScale() {
        float scale = AttrHelper.getFloatAttrDefault(chart.isheet, chart.chartIndex,
                0x00070000, 16223);
        return scale;
    }

    /**
     * 获取缩放因子，X轴
     *
     * @return float
     */
    @Override
    public float getXScale() {
        float scale = AttrHelper.getFloatAttrDefault(chart.isheet, chart.chartIndex,
                0x00070000, 16221);
        return scale;
    }

    /**
     * 获取缩放因子，Y轴
     *
     * @return float
     */
    @Override
    public float getYScale() {
        float scale = AttrHelper.getFloatAttrDefault(chart.isheet, chart.chartIndex,
                0x00070000, 16222);
        return scale;
    }

    public boolean isLegendOver() {
        int value = AttrHelper.getIntAttrNoDefault(chart.isheet, chart.chartIndex,
                0x00070000, 16628);
        // Only a stored 1 counts; an unset value reads as false.
        return value == 1;
    }

    public boolean isLevel() {
        // An unset value counts as 1, so legends are vertical unless set otherwise.
        int value = AttrHelper.getIntAttrNoDefault(chart.isheet, chart.chartIndex, 0x00070000, 16225);
        if (value == -1) {
            value = 1;
        }

        return value == 1 ? true : false;
    }

    public boolean isOneSize() {
        // Counting stops at two, so the result is true exactly when one item is visible.
        int len = itemList.size();
        int curNo = 0;
        for (int i = 0; i < len; i++) {
            VLegendItem item = itemList.get(i);
            if (item.isVisible()) {
                curNo++;
            }
            if (curNo > 1) {
                break;
            }
        }
        return curNo == 1 ? true : false;
    }

    /**
     * Weather the Pick point is in the legend's region.
     *
     * @param thisPick The pick point.
     * @return Whether the pick point is in the legend's region.
     */
    public boolean isRectangleLegend(com.android.a.a.ac thisPick) {
        com.android.a.a.ae test;
        // The legend origin is adjusted as in pickInside: negative coordinates become 3 and a box
        // running past the chart view is pulled back; the two methods must stay in step for picks
        // to match.
        int viewx = this.getViewX();
        int viewy = this.getViewY();

        if (viewx < 0) {
            viewx = 3;
        }
        if (viewy < 0) {
            viewy = 3;
        }

        int x_def, y_def;
        if (viewx + getViewWidth() + 3 > chart.getViewWidth()) {
            x_def = chart.getViewWidth() - getViewWidth() - 3;
        } else {
            x_def = viewx;
        }

        if (viewy + getViewHeight() > chart.getViewHeight()) {
            y_def = chart.getViewHeight() - getViewHeight() - 3;
        } else {
            y_def = viewy;
        }
        // The pick point is made relative to the legend origin, because item pick rectangles are
        // stored relative to it.
        int x = thisPick.x - x_def;
        int y = thisPick.y - y_def;
        int len = itemList.size();
        for (int i = 0; i < len; i++) {
            VLegendItem lege = (VLegendItem) itemList.get(i);
            test = (com.android.a.a.ae) lege.getViewPickRectangle();
            if (test == null) {
                continue;
            }
            if (test.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Is the Legend visible?
     *
     * @return Whether the Legend is visible.
     */
    public boolean isVisible() {
        int visible = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 0x00030000, -197);
        // Bit 3 of the stored flags: 8 gives visible, 7 gives hidden.
        visible = visible >> 3 & 1;
        return visible == 1 ? true : false;
    }

    public void layoutElement() {
        itemMaxHeight = 0;
        itemMaxWidth = 0;
        textMaxSize = 0;
        // Symbol size and row gap start at 80% of the font height (e.g. 16 for height 20);
        // getMaxFontHeight must run first because it also sets the baseline fields and the width
        // limits use symbolWidth.
        symbolHeight = symbolWidth = spacerow = (int) (getMaxFontHeight() * 0.8);
        getLegendItems(itemList);
        // The extra 2 is added after items are measured, so item cells computed during collection
        // used the smaller width.
        symbolWidth = symbolWidth + 2;
        layoutLegend();
    }

    //图例
    public void layoutElement1() {
        itemMaxHeight = 0;
        itemMaxWidth = 0;
        textMaxSize = 0;
        int mh1 = getMaxFontHeight();
        // This variant uses a smaller row gap, 60% of the font height (12 for height 20), with
        // symbols still at 80%.
        spacerow = (int) (0.6 * mh1);
        symbolHeight = symbolWidth = (int) (mh1 * 0.8);
        getLegendItems1(itemList);
        symbolWidth = symbolWidth + 2;
        layoutLegend();
    }

    public void pickInside(com.android.a.a.ac thisPick) {
        com.android.a.a.ae test;
        int len = itemList.size();
        int viewx = this.getViewX();
        int viewy = this.getViewY();

        if (viewx < 0) {
            viewx = 3;
        }
        if (viewy < 0) {
            viewy = 3;
        }

        int x_def, y_def;
        if (viewx + getViewWidth() + 3 > chart.getViewWidth()) {
            x_def = chart.getViewWidth() - getViewWidth() - 3;
        } else {
            x_def = viewx;
        }

        if (viewy + getViewHeight() > chart.getViewHeight()) {
            y_def = chart.getViewHeight() - getViewHeight() - 3;
        } else {
            y_def = viewy;
        }
        // On a hit the chart selection is set to 3 and the data index to the item's index; only
        // the first matching item is used.
        int x = thisPick.x - x_def;
        int y = thisPick.y - y_def;
        for (int i = 0; i < len; i++) {
            VLegendItem lege = (VLegendItem) itemList.get(i);
            test = (com.android.a.a.ae) lege.getViewPickRectangle();
            if (test == null) {
                continue;
            }
            if (test.contains(x, y)) {
                chart.setSelectedItem(3);
                chart.setDataIndex(lege.index);
                break;
            }
        }
    }

    /**
     * 保存纵向或者高度缩放因子
     *
     * @param v float
     */
    @Override
    public void setHeightScale(float v) {
        // Storing a value other than -1 switches the next layout to scaled mode.
        AttrHelper.setFloatAttr(chart.isheet, chart.chartIndex,
                0x00070000, 16224, v);
    }

    public void setSpace(int w) {
        // Takes effect at the next layout, since all positions and sizes are computed from
        // spaceout then.
        spaceout = w;
    }

    /**
     * 保存横向或者宽度缩放因子
     *
     * @param v float
     */
    @Override
    public void setWidthScale(float v) {
        AttrHelper.setFloatAttr(chart.isheet, chart.chartIndex,
                0x00070000, 16223, v);
    }

    /**
     * 保存X轴方向缩放因子
     *
     * @param v float
     */
    @Override
    public void setXScale(float v) {
        AttrHelper.setFloatAttr(chart.isheet, chart.chartIndex,
                0x00070000, 16221, v);
    }

    /**
     * 保存Y轴方向缩放因子
     *
     * @param v float
     */
    @Override
    public void setYScale(float v) {
        AttrHelper.setFloatAttr(chart.isheet, chart.chartIndex,
                0x00070000, 16222, v);
    }
}
