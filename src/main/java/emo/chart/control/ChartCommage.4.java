package emo.chart.control;
import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.q;
import com.android.a.a.ac;
import com.android.a.a.d.b;

import emo.style.TextStyle;
import emo.chart.attr.ChartDataUtil;
import emo.chart.attr.ChartEditUtil;
import emo.chart.pie.ChartUtils;
import emo.chart.pie.PieLabelUtil;
import emo.commonkit.AttrHelper;
import emo.commonkit.ChartLocator;
import emo.commonkit.CommonConstants;
import emo.commonkit.format.CellFormatInfo;
import emo.commonkit.format.FormatterFactory;
import app.doors.AttributeTable;
import emo.ebeans.ScreenInfo;
import emo.simpletext.control.DisplayScale;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.layout.CharStyle;

import java.util.ArrayList;

/**
 *	VChart工具类
 */
public class ChartCommage {

    private static int numberCategory;
    private static String numberFormat;

    public static void drawLegendItemSymbol(com.android.a.a.p g, VChart vChart, int x, int y, int width, int height,
                                            int lseries, boolean bar, boolean lisseries, boolean shadow,
                                            int solid, int marker, int ncsa, int colour, int gradient,
                                            int pattern, int x1, int y1, int x2, int y2,
                                            float scaleX, float scaleY) {
        int chartType = vChart.getChartType();
        int chartSubType = vChart.getChartSubType();
        int tp = AttrHelper.getIntAttrG(vChart.isheet, vChart.chartIndex, 655360, lseries, 16243);
        // tp packs the type in the high 16 bits and the subtype in the low 16, e.g. (4 << 16) + 2
        // gives t = 4, s = 2. -1 means the series has no own type, so the chart-wide type and
        // subtype apply.
        int t = tp == -1 ? chartType : tp >> 16;
        int s = tp == -1 ? chartSubType : tp & 65535;
        int temp;
        // A bar item whose high half holds a series number draws only a line symbol for that
        // series and returns. The high half is 1-based, hence the minus one below.
        if (bar && (lseries >> 16) > 0) {
            int seriesIndex = (lseries >> 16) - 1;
            // The key joins the zero-based series in the high half with the unchanged low half of
            // lseries.
            int masterInfoID = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex, 851968,
                    (seriesIndex << 16) + (lseries & 65535), 76);
            temp = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435487, masterInfoID, -155);
            if (temp < 1) {
                y = y + height / 2;
                ChartUtils.drawSymbolRow(seriesIndex, g, x, y, x + width - 1, y, solid, marker, ncsa, colour, gradient, pattern, scaleX, t, true);
            } else {
                float rate = 1, width_rate = scaleX;
                com.android.a.a.q g2 = (com.android.a.a.q) g;
                boolean setGraphicsScale_ = false;
                // The scale down by 1 / rate is undone by the scale by rate after drawing, and the
                // two must stay paired. Coordinates are multiplied by rate, so they land at the
                // same place. With pixelScales[0] = 96, rate is 0.75 and factor about 1.333.
                if (shadow && ScreenInfo.dpiScaleX != 1) {
                    rate = 72.0F / DisplayScale.pixelScales[0];
                    setGraphicsScale_ = true;
                }
                // The helper gets the last word on rescaling, so the scale can apply even without
                // a shadow or a DPI change.
                setGraphicsScale_ = ChartUtils.isRescaleNeeded(vChart.isheet, masterInfoID, setGraphicsScale_);
                if (setGraphicsScale_) {
                    double factor = 1.0F / rate;
                    g2.scale(factor, factor);
                    width_rate = scaleX * rate;
                    scaleY = scaleY * rate;
                }
                int lineY = (int) ((y1 + y2 / 2) * scaleY);
                ChartUtils.drawScaledSymbol(true, vChart.isheet, -2, masterInfoID,
                        g, (int) (x1 * width_rate), lineY, (int) ((x1 + x2 - 1) * width_rate),
                        lineY, -1.0F, -1, null, -1,
                        shadow, solid, -1, -1, -1, -1, width_rate);

                // Undoes the scale set above so later drawing on g is not shrunk.
                if (setGraphicsScale_) {
                    g2.scale(rate, rate);
                }
            }
            return;
        }
        // Series-level indexes are the defaults; the branches below may replace them with
        // point-level ones.
        int ncsa_index = AttrHelper.getIntAttrDThird(vChart.isheet,
                vChart.chartIndex, 655360, lseries, 66);
        int p_idx = AttrHelper.getIntAttrDThird(vChart.isheet,
                vChart.chartIndex, 655360, lseries, 72);
        int gg = AttrHelper.getIntAttrDThird(vChart.isheet,
                vChart.chartIndex, 655360, lseries, 30);
        temp = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435479,
                ncsa_index, -210);
        int ret = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435487,
                p_idx, -155);
        // For type 4, subtype 0 a missing value (-1) counts as 1. The same rule is repeated after
        // each lookup below.
        if (ret == -1 && t == 4 && s == 0) {
            ret = 1;
        }
        if (AttrHelper.countLevels(vChart.isheet, vChart.chartIndex) == 1) {
            int[] ids = ChartEditUtil.getObjectIndexes(vChart.isheet, vChart.chartIndex, 0);
            // Point attributes, keyed (ids[0] << 16) + lseries, take precedence over the series
            // values of ids[0]. -1 means not set there.
            if (t == 3 || t == 6 || (ids != null && ids.length == 1 && lisseries)) {
                int _ret = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex,
                        655360, ids[0], 66);
                int _ret1 = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex,
                        655360, ids[0], 72);
                ncsa_index = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex,
                        327680, (ids[0] << 16) + lseries, 68);
                ncsa_index = ncsa_index == -1 ? _ret : ncsa_index;
                p_idx = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex,
                        327680, (ids[0] << 16) + lseries, 74);
                p_idx = p_idx == -1 ? _ret1 : p_idx;
                temp = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435479,
                        ncsa_index, -210);
                ret = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435487,
                        p_idx, -155);
                if (ret == -1 && t == 4 && s == 0) {
                    ret = 1;
                }
                gg = AttrHelper.getIntAttrDThird(vChart.isheet,
                        vChart.chartIndex, 655360, ids[0], 30);
                int g_ = AttrHelper.getIntAttrDThird(vChart.isheet,
                        vChart.chartIndex, 327680, (ids[0] << 16) + lseries, 30);
                gg = g_ != -1 ? g_ : gg;
                // After this, lseries holds a plain object index instead of a packed series and
                // point value.
                if (t != 6 && !ChartEditUtil.checkChartFlag(vChart.isheet, vChart.chartIndex, true, t)) {
                    lseries = ids[0];
                }
            }
            // For other types the series number sits in the high half of lseries. Point values
            // (327680) override series values (655360) unless they are -1.
            if (!bar && t != 3 && t != 6) {
                int seriesNo = lseries >> 16;
                ncsa_index = AttrHelper.getIntAttrDThird(vChart.isheet,
                        vChart.chartIndex, 655360, seriesNo, 66);
                p_idx = AttrHelper.getIntAttrDThird(vChart.isheet,
                        vChart.chartIndex, 655360, seriesNo, 72);
                int _ret = AttrHelper.getIntAttrDThird(
                        vChart.isheet, vChart.chartIndex, 327680, lseries, 68);
                ncsa_index = _ret == -1 ? ncsa_index : _ret;
                int _ret1 = AttrHelper.getIntAttrDThird(
                        vChart.isheet, vChart.chartIndex, 327680, lseries, 74);
                p_idx = _ret1 == -1 ? p_idx : _ret1;
                temp = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435479,
                        ncsa_index, -210);
                ret = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435487,
                        p_idx, -155);
                if (ret == -1 && t == 4 && s == 0) {
                    ret = 1;
                }
                gg = AttrHelper.getIntAttrDThird(vChart.isheet,
                        vChart.chartIndex, 655360, seriesNo, 30);
                int g_ = AttrHelper.getIntAttrDThird(vChart.isheet,
                        vChart.chartIndex, 327680, lseries, 30);
                gg = g_ != -1 ? g_ : gg;
            }
        } else {
            // With several levels, types 3 and 6 read point 0 of series lseries. lseries is then
            // reset to 0, so ind becomes 0.
            if (t == 3 || t == 6) {
                int pointIndex = (lseries << 16) + 0;
                int _ret = AttrHelper.getIntAttrDThird(vChart.isheet,
                        vChart.chartIndex, 327680, pointIndex, 68);
                ncsa_index = _ret == -1 ? ncsa_index : _ret;
                int _ret1 = AttrHelper.getIntAttrDThird(vChart.isheet,
                        vChart.chartIndex, 327680, pointIndex, 74);
                p_idx = _ret1 != -1 ? _ret1 : p_idx;
                lseries = 0;
            }
        }
        // Line-style types draw by series number; bar items and types 3 and 6 use lseries as it
        // is.
        int ind = !bar && t != 3 && t != 6 ? lseries >> 16 : lseries;
        // Type 2, subtype 6 takes the generic path rather than the line path.
        int drawType = t == 2 && s == 6 ? 0 : t;
        boolean symbolFlag;
        boolean cantdraw;
        // Types 2, 4 and 7 take the line path, type 8 a full ellipse, and all others the overload
        // at the end.
        if (drawType != 2 && drawType != 4 && drawType != 7) {
            if (drawType == 8) {
                com.android.a.a.d.b arc = new com.android.a.a.d.b(x, y, width, height, 0.0, 360.0, 1);
                // A temp or ret of exactly 1 draws nothing for that part: fill here, outline
                // below.
                if (temp < 1) {
                    ChartUtils.drawSweepSymbol(ind, g, arc, solid, marker, ncsa, colour, gradient, pattern, shadow);
                } else if (temp > 1) {
                    ChartUtils.drawPieSymbol(vChart.isheet, ind, ncsa_index, g, arc, null, null, -1,
                            shadow, solid, marker, ncsa, colour, gradient);
                }
                if (ret < 1) {
                    if (ncsa < 0 && gradient < 0) {
                        ChartUtils.drawSweepOutline(g, arc, scaleX, solid);
                    } else if (gradient >= 0) {
                        ChartUtils.drawSweepLabel(g, arc, scaleX, solid, pattern,
                                PieLabelUtil.labelIndex(pattern, ChartUtils.computeLabelIndex(ind, marker, ncsa, colour, gradient)),
                                PieLabelUtil.labelColor(pattern), PieLabelUtil.labelStyle(pattern));
                    }
                } else if (ret > 1) {
                    ChartUtils.drawSweepData(vChart.isheet, p_idx, g, arc, shadow, solid, scaleX);
                }
                return;
            }
            symbolFlag = ChartEditUtil.checkTypeFlag(t, s);
            cantdraw = t == 10 || t == 11;
        } else {
            // Type 7, subtype 2 skips the line path and falls through with symbolFlag and cantdraw
            // both false.
            if (t != 7 || s != 2) {
                int lineSolid = solid;
                int te_data = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex,
                        655360, ind, -180) != 1 ? 59 : 58;
                int ln = AttrHelper.getIntAttrAlt(vChart.isheet, vChart.chartIndex,
                        196608, te_data, -124);
                // Reads as (bit 0 and type 2 or 4) or type 7, so type 7 always counts as a quality
                // curve.
                boolean qualityCurve = (AttrHelper.testBit(ln, 0) ? true : false) && (t == 2 || t == 4) ||
                        t == 7;
                int _ret = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435490,
                        gg, -163);
                // Only a default solid value is replaced. The line becomes style 2 unless _ret is
                // 1 or the pattern type is 2. For the listed type and subtype pairs, a missing gg
                // counts as 1.
                if (solid == CommonConstants.DEFAULT_VALUE) {
                    int patternType = p_idx == -1 && t == 4 && s == 0 ? 1 : ret;
                    if (gg == -1 && ((t == 4 && (s == 2 || s == 4))
                            || (t == 2 && (s == 0 || s == 1 || s == 2)) || (t == 7 && s == 0))) {
                        _ret = 1;
                    }
                    if (_ret != 1 && patternType != 2) {
                        lineSolid = 2;
                    }
                }
                if (ret < 1 && !(t == 4 && s == 0) && qualityCurve) {
                    int rowY = y + height / 2;
                    ChartUtils.drawSymbolRowSimple(ind, g, x, rowY, x + width - 1, rowY,
                            lineSolid, marker, ncsa, colour, gradient, pattern, scaleX, t);
                } else if (ret > 1 && qualityCurve) {
                    com.android.a.a.q g2 = (com.android.a.a.q) g;
                    boolean setGraphicsScale_ = false;
                    float rate = 1, height_rate = scaleX;
                    if (shadow && ScreenInfo.dpiScaleX != 1) {
                        rate = 72.0F / DisplayScale.pixelScales[0];
                        setGraphicsScale_ = true;
                    }
                    setGraphicsScale_ = ChartUtils.isRescaleNeeded(vChart.isheet, p_idx, setGraphicsScale_);
                    if (setGraphicsScale_) {
                        double factor = 1.0F / rate;
                        g2.scale(factor, factor);
                        height_rate = scaleX * rate;
                        scaleY = scaleY * rate;
                    }
                    int lineY = (int) ((y1 + y2 / 2) * scaleY);
                    ChartUtils.drawScaledSymbol(true, vChart.isheet, ind, p_idx,
                            g, (int) (x1 * height_rate), lineY, (int) ((x1 + x2 - 1) * height_rate),
                            lineY, -1.0F, -1, null, -1,
                            shadow, lineSolid, marker, ncsa, colour, gradient, height_rate);

                    if (setGraphicsScale_) {
                        g2.scale(rate, rate);
                    }
                }
                // Marker step: below 1 draws a centred symbol for the listed types, above 1 draws
                // from the data entry, and exactly 1 draws no marker. A missing -153 value
                // defaults to 2 in both branches.
                if (_ret < 1 && ((t == 2 && (s == 3 || s == 4 || s == 5)) ||
                        (t == 4 && (s == 0 || s == 1 || s == 3)) || (t == 7 && s == 1) ||
                        chartType == 9)) {
                    _ret = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435487, p_idx, -153);
                    _ret = _ret == -1 ? 2 : _ret;
                    int cx = x + (width / 2);
                    int cy = y + (height / 2);
                    ChartUtils.drawCenteredSymbol(ind, g, cx, cy, _ret,
                            scaleX, solid, marker, ncsa, colour, gradient,
                            pattern, bar);
                } else if (_ret > 1) {
                    _ret = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435487, p_idx, -153);
                    if (_ret == -1) {
                        _ret = 2;
                    }
                    int cx = x + (width / 2);
                    int cy = y + (height / 2);
                    ChartUtils.drawCenteredData(vChart.isheet, ind, gg, g, cx, cy, bar,
                            _ret, scaleX, solid, marker, ncsa, colour, gradient, pattern);
                }
                return;
            }
            symbolFlag = false;
            cantdraw = false;
        }
        // Passes on the indexes resolved above, not the ones the caller gave.
        drawLegendItemSymbol(g, x, y, width, height, ncsa_index, p_idx, ind, vChart, shadow, solid, marker, ncsa,
                colour, gradient, pattern, symbolFlag, x1, y1, x2, y2, scaleX, scaleY, cantdraw);
    }

    public static void drawRubberBand(VChart vChart, com.android.a.a.ac start, com.android.a.a.ac end) {
    }

    /**
     * XOR mode makes a second draw of the same line erase the first. Paint mode is restored before
     * returning.
     */
    public static void drawRubberLines(com.android.a.a.p g, VChart vChart, int x1, int y1,
                                       int x2, int y2) {
        com.android.a.a.q g2 = (com.android.a.a.q) g;
        g2.setStroke(ChartUtils.dashStroke);
        g2.setXORMode(com.android.a.a.g.XOR_COLOR);
        double exttemp = 3;
        // Ends are kept at least 3 pixels inside the view width.
        if (x1 < exttemp) {
            x1 = (int) exttemp;
        }
        if (x1 > vChart.getViewWidth() - exttemp) {
            x1 = (int) (vChart.getViewWidth() - exttemp);
        }
        if (x2 < exttemp) {
            x2 = (int) exttemp;
        }
        if (x2 > vChart.getViewWidth() - exttemp) {
            x2 = (int) (vChart.getViewWidth() - exttemp);
        }
        if (y1 < 3) {
            y1 = (int) exttemp;
        }
        if (y2 < 3) {
            y2 = (int) exttemp;
        }
        // The bottom limit applies only to the copies, so y1 and y2 keep the top clamp alone.
        int tempY1 = y1;
        int tempY2 = y2;
        if (tempY1 > vChart.getViewHeight() - exttemp) {
            tempY1 = (int) (vChart.getViewHeight() - exttemp);
        }
        if (tempY2 > vChart.getViewHeight() - exttemp) {
            tempY2 = (int) (vChart.getViewHeight() - exttemp);
        }
        g2.drawLine(x1, tempY1, x2, tempY2);
        g2.setPaintMode();
    }

    /**
     * 获取当前的可视化图表引用
     **/
    public static VChart getActiveVChart() {
        return getActiveVChart(false);
    }

    /**
     * 获取当前的可视化图表引用
     **/
    public static VChart getActiveVChart(boolean isNER) {
        return getActiveVChart(isNER, false);
    }

    public static VChart getActiveVChart(boolean isNER, boolean isClick) {
        return (VChart) ChartLocator.findActiveChart(isNER, isClick);
    }

    // 高16位与低16位各减1
    public static int getDoorsDataIndex(int uiIndex) {
        // Subtracts one from each 16-bit half, e.g. (3 << 16) + 5 gives (2 << 16) + 4. A low half
        // of 0 becomes -1 and borrows from the high half, so 0x10000 gives -1.
        return (((uiIndex >> 16) - 1) << 16) + ((uiIndex & 0xFFFF) - 1);
    }

    /**
     * A missing entry gives an empty attribute set. The clone keeps the new set from sharing the
     * table's array.
     */
    private static SimpleAttributeSet getFontSet(int index, AttributeTable table) {
        short[] fontSet = table.getShorts(268435470, index);
        SimpleAttributeSet font = null;
        if (fontSet == null) {
            font = new SimpleAttributeSet();
        } else {
            font = new SimpleAttributeSet(fontSet.clone());
        }
        return font;
    }

    /**
     * Returns the formatted value of the selected trend line or data item, or null when bit 7 of
     * the label flag is set. The data index holds a 1-based series in the high half and, in the
     * low half, 0 for the series itself or a 1-based point.
     */
    public static String getFormatValueForBar(VChart vChart) {
        int level = vChart.getDataIndex();
        double v = 0;
        String format = null;
        int index = -1, category = 0;
        CellFormatInfo ffo = null;
        if (vChart.getSelectItem() == 32) {
            ArrayList<VTrendLine> list = vChart.getChartArea().getTrendList();
            if (list != null) {
                // Scans from the end and stops at the first current trend line. If none is
                // current, v stays 0.
                for (int i = vChart.getChartArea().getTrendList().size() - 1; i >= 0; i--) {
                    VTrendLine trendline = list.get(i);
                    if (trendline.isCurrentTrendLine()) {
                        v = trendline.getSampleValue();
                        index = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex,
                                851968, trendline.getTrendLineIndex(), 25);
                        break;
                    }
                }
            }

            // With no format index, the value is rendered with category 0 and no format string.
            if (index == -1) {
                ffo = FormatterFactory.renderNumber(category, v, format, FormatterFactory.getDefaultFont(),
                        CharStyle.DEFAULT, 5000, false);
                return ffo.getName();
            }
            category = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435485, index, -260);
            format = AttrHelper.getTextAttrF(vChart.isheet, 268435485, index, 124);
            ffo = FormatterFactory.renderNumber(category, v, format, FormatterFactory.getDefaultFont(),
                    CharStyle.DEFAULT, 5000, false);
            return ffo.getName();
        } else {
            int id = (level >> 16) - 1;
            int default_v = AttrHelper.getAttrOrDefault(vChart.isheet, vChart.chartIndex, id);
            int type = default_v >> 16;
            int subType = default_v & 0xFFFF;
            int pointIndex = level & 0xFFFF;
            boolean isCat = pointIndex == 0;
            // Example: level (2 << 16) + 3 gives id 1 and objIndex (1 << 16) + 2. A series-level
            // item uses id alone.
            int objIndex = isCat ? id : (id << 16) + (pointIndex - 1);
            int compute = getLabelInfoFlag(vChart.isheet, vChart.chartIndex, type, objIndex, isCat);
            if ((compute >> 7 & 0x01) == 1) {
                return null;
            }
            // A flag of 0, or any of bits 0, 2, 3 or 4 set, counts as visible.
            boolean isVisible = compute == 0 || (compute & 1) == 1 || (compute >> 2 & 1) == 1
                    || (compute >> 3 & 1) == 1 || (compute >> 4 & 1) == 1;
            if (isCat) {
                boolean isnext = type == 3 || type == 6;
                // Types 3 and 6 show a percentage when bit 3 is set and bit 8 is clear.
                if (isnext && (compute >> 3 & 1) == 1 && ((compute >> 8) & 1) != 1) {
                    v = vChart.getChartArea().getPercentage(level, 0);
                } else {
                    if (!isVisible && !vChart.isCategoryString()) {
                        v = 0;
                        String fValue[][] = vChart.getCategoryLabels();
                        if (fValue != null) {
                            // An empty first category label leaves v at 0.
                            if (fValue[0][0].length() != 0) {
                                v = Double.valueOf(fValue[0][0]).doubleValue();
                            }
                        }
                    } else {
                        double[] value = vChart.getYValues(id);
                        if (value != null && value.length > 0) {
                            v = value[0];
                        } else {
                            v = 0;
                        }
                    }
                }

                // The static fields are reset on each call so a format from the previous item
                // cannot carry over.
                numberCategory = 0;
                numberFormat = null;
                int _ret = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex, 655360, objIndex, 25);
                boolean td_msa = AttrHelper.getIntAttrDThird(
                        vChart.isheet, vChart.chartIndex, 655360, objIndex, -180) == 1;
                boolean isTD = compute == 0 || (compute & 1) == 1 || (compute >> 2 & 1) == 1
                        || (compute >> 3 & 1) == 1 || (compute >> 4 & 1) == 1;
                TextStyle cells = ChartDataUtil.getCell(vChart.isheet, vChart.chartIndex, isTD,
                        td_msa, objIndex, true);
                // Format priority: the item's own number format, then "0%" for percentage labels
                // of types 3 and 6, then the source cell's format, else category 0 with no format
                // string.
                if (_ret != -1) {
                    numberCategory = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435485, _ret, -260);
                    numberFormat = AttrHelper.getTextAttrF(vChart.isheet, 268435485, _ret, 124);
                } else if ((type == 3 || type == 6) && AttrHelper.testBit(compute, 3)) {
                    numberCategory = 6;
                    numberFormat = "0%";
                } else if (cells != null) {
                    numberCategory = cells.frameType;
                    numberFormat = cells.frameText;
                }
                category = numberCategory;
                ffo = FormatterFactory.renderNumber(category, v, numberFormat, FormatterFactory.getDefaultFont(),
                        CharStyle.DEFAULT, 5000, false);
                return ffo.getName();
            } else {
                int i = pointIndex - 1;
                String fValue[][] = vChart.getCategoryLabels();
                boolean isRate = type == 3 || type == 6;
                if ((isRate && (compute >> 3 & 1) == 1)) {
                    v = vChart.getChartArea().getPercentage(level, i);
                } else {
                    // The first label must be non-empty; a label that does not parse as a number
                    // leaves v at 0.
                    if (!isVisible && !vChart.isCategoryString() && fValue != null && i < fValue[0].length
                            && fValue[0][0].length() != 0) {
                        v = 0;
                        try {
                            v = Double.valueOf(fValue[0][i]);
                        } catch (NumberFormatException ignored) {
                        }
                    } else {
                        double[] d = vChart.getYValues(id);
                        v = 0;
                        if (d != null && d.length > 0) {
                            if (i < d.length) {
                                v = d[i];
                            } else if (i == d.length && type == 3 && ((subType == 2) || (subType == 5))) {
                                v = vChart.getChartArea().getOtherValues(level);
                            }
                        }
                    }
                }
                numberCategory = 0;
                numberFormat = null;
                // Integer.MAX_VALUE means the point has no own value, so the series value
                // (objIndex >> 16) is used.
                int g30Flag = AttrHelper.getIntAttrAltFlag(
                        vChart.isheet, vChart.chartIndex, 327680, objIndex, -177, false);
                boolean isG30 = (g30Flag == Integer.MAX_VALUE
                        ? AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex, 655360, objIndex >> 16, -175)
                        : g30Flag) == 1;
                int _ret = AttrHelper.getIntAttrAltFlag(vChart.isheet, vChart.chartIndex, 327680,
                        objIndex, 25, false);
                // When the G30 flag holds, the series format is not used as a fallback.
                if (_ret == Integer.MAX_VALUE && !isG30) {
                    _ret = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex, 655360,
                            objIndex >> 16, 25);
                }

                boolean isTD = compute == 0 || (compute & 1) == 1 || (compute >> 2 & 1) == 1
                        || (compute >> 3 & 1) == 1 || (compute >> 4 & 1) == 1;
                TextStyle cells = ChartDataUtil.getCell(vChart.isheet, vChart.chartIndex, isTD, true,
                        objIndex, false);
                // Both -1 and Integer.MAX_VALUE mean no format index.
                if (_ret != -1 && _ret != Integer.MAX_VALUE) {
                    numberCategory = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435485, _ret, -260);
                    numberFormat = AttrHelper.getTextAttrF(vChart.isheet, 268435485, _ret, 124);
                } else if ((type == 3 || type == 6) && AttrHelper.testBit(compute, 3)) {
                    numberCategory = 6;
                    numberFormat = "0%";
                } else if (cells != null) {
                    numberCategory = cells.frameType;
                    numberFormat = cells.frameText;
                }
                category = numberCategory;
                ffo = FormatterFactory.renderNumber(category, v, numberFormat, FormatterFactory.getDefaultFont(),
                        CharStyle.DEFAULT, 5000, false);
                return ffo.getName();
            }
        }
    }
}
