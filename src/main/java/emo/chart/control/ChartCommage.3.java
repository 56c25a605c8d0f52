package emo.chart.control;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.d_2;
import com.android.a.a.aa;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.syrotro.office.base.R;

import app.table.action.TextEditor;
import emo.chart.attr.ChartEditUtil;
import emo.chart.pie.ChartUtils;
import emo.chart.pie.PieLabelUtil;
import emo.layout.ColorHelper;
import emo.commonkit.AttrHelper;
import emo.commonkit.CellTextUtil;
import emo.commonkit.font.FontGraphics;
import app.doors.DoorsObject;
import emo.drawing.shape.ShapeObject;
import emo.gradient.TexturePatterns;
import emo.d.formula.FormulaConstants;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.simpletext.model.TextLeafElement;

public class ChartCommage {
    /**
     * Loaded once when the class initialises, so MainTool must already have a context by then.
     */
    static Drawable selectDrawable = MainTool.getContext().getResources().getDrawable(R.drawable.yozo_ui_icon_object_select_handle);

    /**
     * 清除图表中各文本对象的索引
     */
    private static void deleteChartTextIndex(VChart chart, int index) {
        ChartEditUtil.setChartAttr(chart.isheet, chart.chartIndex, 458752, -1, -1, 10, true);
        deleteLegendTextIndex(chart);
        ChartEditUtil.setChartAttr(chart.isheet, chart.chartIndex, 131072, 0, -1, 10, true);
        ChartEditUtil.setChartAttr(chart.isheet, chart.chartIndex, 131072, 1, -1, 10, true);
        ChartEditUtil.setChartAttr(chart.isheet, chart.chartIndex, 131072, 2, -1, 10, true);
        ChartEditUtil.setChartAttr(chart.isheet, chart.chartIndex, 131072, 3, -1, 10, true);
        ChartEditUtil.setChartAttr(chart.isheet, chart.chartIndex, 131072, 4, -1, 10, true);
        // Title slots of this type are cleared for indices 0 to 9. The next type is cleared only
        // for the indices the sheet reports.
        for (int i = 0; i < 10; i++) {
            deleteChartTitleIndex(chart, 786432, index, i);
        }
        int[] titleIndexes = ChartEditUtil.getTitleIndexes(chart.isheet, chart.chartIndex);
        if (titleIndexes != null) {
            int length = titleIndexes.length;
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    deleteChartTitleIndex(chart, 851968, index, titleIndexes[i]);
                }
            }
        }
        ChartEditUtil.setChartAttr(chart.isheet, chart.chartIndex, 393216, -1, -1, 10, true);
        // Series text is cleared last, after titles and legend entries; label text for the data
        // points goes before the series entries.
        deleteSeriesTextIndex(chart, index);
    }

    /**
     * The attribute is reset first. A text editor object then has its current text written back
     * with -1, and a leaf element releases its index on the sheet.
     */
    private static void deleteChartTitleIndex(VChart chart, int type, int index, int titleIndex) {
        ChartEditUtil.setChartAttr(chart.isheet, chart.chartIndex, type, titleIndex, -1, 10, true);
        DoorsObject obj = ChartEditUtil.getChartObject(chart.isheet, chart.chartIndex, type, titleIndex);
        if (obj != null) {
            if (obj.getDoorsObjectType() == 3670016) {
                ChartEditUtil.setChartText(chart.isheet, chart.chartIndex, type, titleIndex,
                        ((TextEditor) obj).getTextString(), -1);
            } else if (obj.getDoorsObjectType() == 4325376) {
                ((TextLeafElement) obj).releaseIndex(index, chart.isheet);
            }
        }
    }

    private static void deleteDataPointTextIndex(VChart chart, int pointIndex) {
        DoorsObject obj = ChartEditUtil.getChartObject(chart.isheet, chart.chartIndex, 327680, pointIndex);
        if (obj != null && obj.getDoorsObjectType() == 3670016) {
            ChartEditUtil.setChartText(chart.isheet, chart.chartIndex, 327680, pointIndex,
                    ((TextEditor) obj).getTextString(), -1);
        }
    }

    private static void deleteLabelTextIndex(VChart chart, int index) {
        // The series number is the upper 16 bits of the data index minus one, e.g. 0x30000 gives
        // 2.
        int[] pointIndexes = ChartEditUtil.getDataPointIndexes(chart.isheet, chart.chartIndex, (chart.getDataIndex() >> 16) - 1);
        if (pointIndexes != null) {
            int length = pointIndexes.length;
            for (int i = 0; i < length; i++) {
                deleteDataPointTextIndex(chart, pointIndexes[i]);
                ChartEditUtil.setChartAttr(chart.isheet, chart.chartIndex, 327680, pointIndexes[i], -1, 10, true);
            }
        }
    }

    private static void deleteLabelVHIndex(VChart chart, boolean vertical) {
        int[] pointIndexes = ChartEditUtil.getDataPointIndexes(chart.isheet, chart.chartIndex, (chart.getDataIndex() >> 16) - 1);
        if (pointIndexes != null) {
            int length = pointIndexes.length;
            for (int i = 0; i < length; i++) {
                // Only the value written differs: -259 for vertical, -258 otherwise.
                if (vertical) {
                    ChartEditUtil.setChartAttr(chart.isheet, chart.chartIndex, 327680, pointIndexes[i], 26, -259, true);
                } else {
                    ChartEditUtil.setChartAttr(chart.isheet, chart.chartIndex, 327680, pointIndexes[i], 26, -258, true);
                }
            }
        }
    }

    private static void deleteLegendTextIndex(VChart chart) {
        int[] legendIndexes = ChartEditUtil.getLegendEntryIndexes(chart.isheet, chart.chartIndex);
        if (legendIndexes != null) {
            int length = legendIndexes.length;
            for (int i = 0; i < length; i++) {
                ChartEditUtil.setChartAttr(chart.isheet, chart.chartIndex, 524288, legendIndexes[i], -1, 10, true);
            }
        }
    }

    private static void deleteSeriesTextIndex(VChart chart, int index) {
        deleteLabelTextIndex(chart, index);
        int[] seriesIndexes = ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex);
        if (seriesIndexes != null) {
            int length = seriesIndexes.length;
            for (int i = 0; i < length; i++) {
                ChartEditUtil.setChartAttr(chart.isheet, chart.chartIndex, 655360, seriesIndexes[i], -1, 10, true);
            }
        }
    }

    /**
     * Draws a grey outline with eight white, grey-framed 6x6 squares centred on its corners and
     * edge midpoints by the -3 offset. A zero width or height leaves out squares that would land
     * on the same spot.
     */
    public static void drawHandler(com.android.a.a.p g, final com.android.a.a.ae r) {
        com.android.a.a.g oldColor = g.getColor();
        g.setColor(handlerColor3);
        g.drawRect(r.a, r.b, r.c, r.d);
        g.setColor(com.android.a.a.g.WHITE);
        g.fillRect(r.a - 3, r.b - 3, 6, 6);
        g.setColor(handlerColor3);
        g.drawRect(r.a - 3, r.b - 3, 6, 6);

        // Squares that need both sides are left out when either side is zero.
        if ((r.c != 0) && (r.d != 0)) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a + r.c - 3, r.b + r.d - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a + r.c - 3, r.b + r.d - 3, 6, 6);
        }
        if (r.c != 0) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a + r.c - 3, r.b - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a + r.c - 3, r.b - 3, 6, 6);
        }
        if (r.d != 0) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a - 3, r.b + r.d - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a - 3, r.b + r.d - 3, 6, 6);
        }


        if ((r.c != 0) && (r.d != 0)) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a + r.c / 2 - 3, r.b + r.d - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a + r.c / 2 - 3, r.b + r.d - 3, 6, 6);
        }
        if (r.c != 0) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a + r.c / 2 - 3, r.b - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a + r.c / 2 - 3, r.b - 3, 6, 6);
        }
        if ((r.c != 0) && (r.d != 0)) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a + r.c - 3, r.b + r.d / 2 - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a + r.c - 3, r.b + r.d / 2 - 3, 6, 6);
        }
        if (r.d != 0) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a - 3, r.b + r.d / 2 - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a - 3, r.b + r.d / 2 - 3, 6, 6);
        }

        // The caller's colour is restored so handle colours do not leak into later drawing.
        g.setColor(oldColor);
    }

    /**
     * Fills with the translucent colour (alpha 128) and then draws an outline circle in the same
     * box.
     */
    public static void drawHandler2(com.android.a.a.p graphics, int x, int y, int w, int h) {
        com.android.a.a.g oldColor = graphics.getColor();
        graphics.setColor(handlerColor5);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(handlerColor4);

        graphics.drawArc(x, y, w, h, 0, 360);

        graphics.setColor(oldColor);
    }

    /**
     * 在图表左右两端中部绘制宽度钮
     */
    public static void drawHandler3(com.android.a.a.p g, final com.android.a.a.ae r) {

        // XOR against white means drawing the same squares twice erases them, and setPaintMode at
        // the end is needed so later drawing is not XORed.
        g.setXORMode(com.android.a.a.g.WHITE);
        com.android.a.a.g oldColor = g.getColor();
        g.setColor(com.android.a.a.g.BLACK);

        g.fillRect(r.a + r.c - 3, r.b + r.d / 2 - 3, 6, 6);
        g.fillRect(r.a - 3, r.b + r.d / 2 - 3, 6, 6);

        g.setColor(oldColor);
        g.setPaintMode();
    }


    /**
     * 在图表四周绘制八个XOR句柄
     */
    public static void drawHandler4(com.android.a.a.p g, final VChart chart) {
        // Squares are placed inside the view from a 1-pixel inset, e.g. w = 100 puts the middle
        // column at x 47 and the right column at 93, filling 93 to 98.
        g.setXORMode(com.android.a.a.g.WHITE);
        com.android.a.a.g oldColor = g.getColor();
        g.setColor(com.android.a.a.g.BLACK);

        int w = chart.getViewWidth();
        int h = chart.getViewHeight();
        int x;
        int y;

        x = 1;
        y = 1;
        g.fillRect(x, y, 6, 6);

        x = 1 + (w - 2) / 2 - 3;
        y = 1;
        g.fillRect(x, y, 6, 6);

        x = w - 6 - 1;
        y = 1;
        g.fillRect(x, y, 6, 6);

        x = 1;
        y = 1 + (h - 2) / 2 - 3;
        g.fillRect(x, y, 6, 6);

        x = w - 6 - 1;
        y = 1 + (h - 2) / 2 - 3;
        g.fillRect(x, y, 6, 6);

        x = 1;
        y = h - 6 - 1;
        g.fillRect(x, y, 6, 6);

        x = 1 + (w - 2) / 2 - 3;
        y = h - 6 - 1;
        g.fillRect(x, y, 6, 6);

        x = w - 6 - 1;
        y = h - 6 - 1;
        g.fillRect(x, y, 6, 6);

        g.setColor(oldColor);
        g.setPaintMode();
    }

    /**
     * Four XOR corner squares centred on the rectangle's corners, with no zero-size checks.
     */
    public static void drawHandler5(com.android.a.a.p g, int x, int y, int w, int h) {

        g.setXORMode(com.android.a.a.g.WHITE);
        com.android.a.a.g oldColor = g.getColor();
        g.setColor(com.android.a.a.g.BLACK);

        g.fillRect(x - 3, y - 3, 6, 6);
        g.fillRect(x + w - 3, y - 3, 6, 6);

        g.fillRect(x - 3, y + h - 3, 6, 6);
        g.fillRect(x + w - 3, y + h - 3, 6, 6);

        g.setColor(oldColor);
        g.setPaintMode();
    }


    /**
     * XOR句柄
     */
    public static void drawHandler6(com.android.a.a.p g, com.android.a.a.ae r) {
        // XOR version of the four corner squares. Corners that coincide with the first one are
        // skipped when width or height is 0.
        g.setXORMode(com.android.a.a.g.WHITE);
        com.android.a.a.g oldColor = g.getColor();
        g.setColor(com.android.a.a.g.BLACK);
        g.fillRect(r.a - 3, r.b - 3, 6, 6);

        if ((r.c != 0) && (r.d != 0)) {
            g.fillRect(r.a + r.c - 3, r.b + r.d - 3, 6, 6);
        }
        if (r.c != 0) {
            g.fillRect(r.a + r.c - 3, r.b - 3, 6, 6);
        }
        if (r.d != 0) {
            g.fillRect(r.a - 3, r.b + r.d - 3, 6, 6);
        }

        g.setColor(oldColor);
        g.setPaintMode();
    }

    private static com.android.a.a.g handlerColor3 = new com.android.a.a.g(136, 136, 136);
    private static com.android.a.a.g handlerColor4 = new com.android.a.a.g(87, 124, 164);
    private static com.android.a.a.g handlerColor5 = new com.android.a.a.g(157, 230, 230, 128);

    /**
     * Outline plus four corner squares with the same zero-size rules as drawHandler, without the
     * edge midpoints.
     */
    public static void drawHandler_1(com.android.a.a.p g, com.android.a.a.ae r) {
        com.android.a.a.g oldColor = g.getColor();
        g.setColor(handlerColor3);
        g.drawRect(r.a, r.b, r.c, r.d);
        g.setColor(com.android.a.a.g.WHITE);
        g.fillRect(r.a - 3, r.b - 3, 6, 6);
        g.setColor(handlerColor3);
        g.drawRect(r.a - 3, r.b - 3, 6, 6);

        if ((r.c != 0) && (r.d != 0)) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a + r.c - 3, r.b + r.d - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a + r.c - 3, r.b + r.d - 3, 6, 6);
        }
        if (r.c != 0) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a + r.c - 3, r.b - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a + r.c - 3, r.b - 3, 6, 6);
        }
        if (r.d != 0) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a - 3, r.b + r.d - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a - 3, r.b + r.d - 3, 6, 6);
        }

        g.setColor(oldColor);
    }

    /**
     * Like drawHandler_1, but each corner is a translucent square with a circular outline.
     */
    public static void drawHandler_2(com.android.a.a.p graphics, com.android.a.a.ae r) {
        com.android.a.a.g oldColor = graphics.getColor();
        graphics.setColor(handlerColor3);
        graphics.drawRect(r.a, r.b, r.c, r.d);
        graphics.setColor(handlerColor5);
        graphics.fillRect(r.a - 3, r.b - 3, 6, 6);
        graphics.setColor(handlerColor4);

        graphics.drawArc(r.a - 3, r.b - 3, 6, 6, 0, 360);

        if ((r.c != 0) && (r.d != 0)) {
            graphics.setColor(handlerColor5);
            graphics.fillRect(r.a + r.c - 3, r.b + r.d - 3, 6, 6);
            graphics.setColor(handlerColor4);

            graphics.drawArc(r.a + r.c - 3, r.b + r.d - 3, 6, 6, 0, 360);
        }
        if (r.c != 0) {
            graphics.setColor(handlerColor5);
            graphics.fillRect(r.a + r.c - 3, r.b - 3, 6, 6);
            graphics.setColor(handlerColor4);

            graphics.drawArc(r.a + r.c - 3, r.b - 3, 6, 6, 0, 360);
        }
        if (r.d != 0) {
            graphics.setColor(handlerColor5);
            graphics.fillRect(r.a - 3, r.b + r.d - 3, 6, 6);
            graphics.setColor(handlerColor4);

            graphics.drawArc(r.a - 3, r.b + r.d - 3, 6, 6, 0, 360);
        }

        graphics.setColor(oldColor);
    }

    public static void drawChartHandler(com.android.a.a.p g, VChart vchart) {
        drawChartHandler(g, vchart, 0, 0);
    }

    /*
     * 绘制图表句柄
     */
    public static void drawChartHandler(com.android.a.a.p g, VChart vchart, int dx, int dy) {
        // Handles are skipped for a protected or hidden shape; when there is no solid object at
        // all they are still drawn.
        ShapeObject obj = (ShapeObject) vchart.getApplicatinChart().getSolidObject();
        if (obj != null && (obj.isProtected() || !obj.isShowing())) {
            return;
        }
        int handlerWidth = selectDrawable.getIntrinsicWidth();
        int handlerHeight = selectDrawable.getIntrinsicHeight();
        // Line width is scaled to the view so handles sit on the centre of the border stroke, e.g.
        // view width 200 and line width 4 give scaleSize 196, scaleLine 2 and half 98.
        int lineWidth = (int) ChartUtils.scaleLineWidth(ChartUtils
                .getLineWidth(vchart.isheet, -1, vchart.getShareLineStyleIndex()), vchart
                .getWidthScale());

        int scaleSize = vchart.getViewWidth() - lineWidth;
        int scaleHeight = vchart.getViewHeight() - lineWidth;
        int scaleLine = lineWidth / 2;
        int half = scaleSize / 2;
        int centerY = scaleHeight / 2;

        com.android.a.a.ag saveShape = (com.android.a.a.ag) com.android.a.a.d_2.saveShape(g);
        // This shift of half the line width must be undone by the opposite translate before the
        // clip is restored, or later drawing on this Graphics is offset.
        g.translate(scaleLine, scaleLine);
        com.android.a.a.ae r = saveShape.getBounds();
        int halfWidth = handlerWidth / 2;
        // The clip is widened by half a handle plus 2 pixels on every side so handles centred on
        // the chart edge are not cut off, e.g. a 20x20 drawable gives marginX 12 and adds 24 to
        // the width.
        int marginX = halfWidth + 2;
        r.a = r.a - marginX;
        int halfHeight = handlerHeight / 2;
        int marginY = halfHeight + 2;
        r.b = r.b - marginY;
        r.c += marginX * 2;
        r.d += marginY * 2;

        // With no parent the clip moves in by 10 only where the result stays positive.
        if (vchart.getParent() == null) {
            if (r.b + 10 > 0) {
                r.b = r.b + 10;
            }
            if (r.a + 10 > 0) {
                r.a = r.a + 10;
            }
        }
        if (vchart.isheet.getHostView() != null && MainApp.getInstance().getAppType() == 1
                && r.b > 0 && r.b < vchart.getHeight() - r.d + 10) {
            r.b += 10;
            r.d -= 10;
        }

        // An object at origin 0 keeps the saved clip origin, and a positive saved origin replaces
        // the widened one. A clip that starts at or past the right or bottom handle column gets
        // zero size, so no handles show.
        if (obj != null) {
            com.android.a.a.d.p.b obr = obj.getFloatBounds();
            com.android.a.a.ae sr = saveShape.getBounds();
            if (obr.a == 0.0F) {
                r.a = sr.a;
            }
            if (obr.b == 0.0F) {
                r.b = sr.b;
            }

            if (sr.a > 0) {
                r.a = sr.a;
            }
            if (sr.b > 0) {
                r.b = sr.b;
            }
            if (sr.a >= scaleSize) {
                r.c = 0;
            }
            if (sr.b >= scaleHeight) {
                r.d = 0;
            }
        }

        com.android.a.a.d_2.clipRect(g, r.a, r.b, r.c, r.d);

        // Eight handle centres, clockwise from top-left: corners and edge midpoints.
        Point2[] p = {
                new com.android.a.a.ac(0, 0), new com.android.a.a.ac(half, 0), new com.android.a.a.ac(scaleSize, 0),
                new com.android.a.a.ac(scaleSize, centerY), new com.android.a.a.ac(scaleSize, scaleHeight),
                new com.android.a.a.ac(half, scaleHeight), new com.android.a.a.ac(0, scaleHeight),
                new com.android.a.a.ac(0, centerY)
        };

        // Handles are painted only when a Canvas is reachable through FontGraphics. dx and dy
        // shift the drawable but not the clip.
        if (g instanceof FontGraphics) {
            Canvas canvas = ((FontGraphics) g).getCanvas();
            for (int i = 0; i < p.length; i++) {
                // selectDrawable is one shared static instance, so its bounds are reset before
                // every draw.
                selectDrawable.setBounds(p[i].x - halfWidth + dx, p[i].y - halfHeight + dy,
                        p[i].x + halfWidth + dx, p[i].y + halfHeight + dy);
                selectDrawable.draw(canvas);
            }
        }

        int trans = -scaleLine;
        g.translate(trans, trans);

        com.android.a.a.d_2.restoreShape(g, saveShape);
    }

    public static void drawLegendItemSymbol(com.android.a.a.p g, int x, int y,
                                            int row1, int col1, int lineIndex, int keyIndex, int seq,
                                            VChart chart, boolean isSelect, int areatype,
                                            int col, int row, int seriesRow, int seriesCol,
                                            int position, boolean reversePic, int symX, int symY,
                                            int symW, int symH, float widthScale,
                                            float heightScale, boolean isSelectedSymbol) {
        com.android.a.a.q g2 = (com.android.a.a.q) g;
        int flag1 = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, keyIndex, -155);
        int type = chart.getChartType();
        int subType = chart.getChartSubType();
        if (lineIndex == -1) {
            com.android.a.a.aa attr;
            if (areatype == 1) {
                attr = ColorHelper.toGrayscale(ChartUtils.getColor(seq, col, row, seriesRow, seriesCol));
            } else if (areatype == 2) {
                attr = com.android.a.a.g.BACKGROUND;
            } else {
                if (areatype == CellTextUtil.defaultIndex) {
                    if (reversePic) {
                        // Patterns cycle every 19 sequence numbers, e.g. seq 20 behaves as 1. When
                        // reversed, step 0 is background, 18 is transparent and the rest use
                        // forwardIndex.
                        if (seq % 19 != 0) {
                            if (seq % 19 == 18) {
                                attr = com.android.a.a.g.TRANSPARENT;
                            } else {
                                attr = TexturePatterns.getPatternPaint(FormulaConstants.forwardIndex[(seq % 19)], com.android.a.a.g.FOREGROUND, com.android.a.a.g.BACKGROUND);
                            }
                        } else {
                            attr = com.android.a.a.g.BACKGROUND;
                        }
                    } else {
                        // Without reversal, step 0 is transparent, 1 is background and the rest
                        // use inverseIndex.
                        if (seq % 19 != 0) {
                            if (seq % 19 != 1) {
                                attr = TexturePatterns.getPatternPaint(FormulaConstants.inverseIndex[(seq % 19)], com.android.a.a.g.FOREGROUND, com.android.a.a.g.BACKGROUND);
                            } else {
                                attr = com.android.a.a.g.BACKGROUND;
                            }
                        } else {
                            attr = com.android.a.a.g.TRANSPARENT;
                        }
                    }
                } else {
                    // For chart type 9 the colour is taken with seq and col fixed at 0, so every
                    // entry shares the row's colour.
                    if (type == 9) {
                        attr = PieLabelUtil.createLabelPaint(position, ChartUtils.getColor(0, 0, row, seriesRow, seriesCol),
                                new com.android.a.a.ae((int) (symX * widthScale), (int) (symY * heightScale), (int) (symW * widthScale), (int) (symH * heightScale)), reversePic, type == 1);
                    } else {
                        attr = PieLabelUtil.createLabelPaint(position, ChartUtils.getColor(seq, col, row, seriesRow, seriesCol),
                                new com.android.a.a.ae((int) (symX * widthScale), (int) (symY * heightScale), (int) (symW * widthScale), (int) (symH * heightScale)), reversePic, type == 1);
                    }
                }
            }
            // Type 13 returns here, so it never gets the label overlay drawn below.
            if (type == 13) {
                if ((subType == 0) || (subType == 2)) {

                    ChartUtils.drawSymbol(seq, g, symX * widthScale, symY * heightScale, symW * widthScale,
                            symH * heightScale, -1, attr, areatype);
                } else {

                    ChartUtils.drawSymbolScaled(true, g, symX * widthScale, symY * heightScale, symW * widthScale,
                            symH * heightScale, isSelect, widthScale, areatype,
                            attr, 1.0F, PieLabelUtil.getLabelOffset(position));
                }
                return;
            }
            ChartUtils.drawSymbol(seq, g, symX * widthScale, symY * heightScale, symW * widthScale,
                    symH * heightScale, -1, attr, areatype);
        } else {
            ChartUtils.drawSymbolFromSheet(chart.isheet, seq, lineIndex, g, symX * widthScale, symY * heightScale, symW * widthScale, symH * heightScale, -1, isSelect, areatype, reversePic, false, isSelectedSymbol, col, row, seriesRow, seriesCol, null);
        }

        // A flag of exactly 1 draws nothing more. Below 1, entries without row and series column
        // get a null fill, while others need a positive position and a non-null fill, or the
        // method returns.
        if (flag1 <= 1) {
            if (flag1 != 1) {
                com.android.a.a.g fill;
                if (row < 0 && seriesCol < 0) {
                    fill = null;
                } else {
                    if (position <= 0) {
                        return;
                    }
                    fill = PieLabelUtil.createLabelFill(position, type == 9 ? ChartUtils.getColor(0, 0, row, seriesRow, seriesCol) : ChartUtils.getColor(seq, col, row, seriesRow, seriesCol), reversePic);
                    if (fill == null) {
                        return;
                    }
                }

                ChartUtils.drawSymbolScaled(true, g, symX * widthScale, symY * heightScale, symW * widthScale, symH * heightScale, isSelect, widthScale, areatype, fill, PieLabelUtil.getLabelScale(position), PieLabelUtil.getLabelOffset(position));
            }
        } else if ((row < 0 && seriesCol < 0) || AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, keyIndex, -155) != 0) {
            boolean mustScaleSheetSymbol = ChartUtils.isLegendFlagSet(chart.isheet,
                    keyIndex, false);
            if (mustScaleSheetSymbol) {
                g2.scale(1.0, 1.0);
                heightScale *= 1.0F;
                widthScale *= 1.0F;
            }
            ChartUtils.drawSheetSymbol(true, chart.isheet, -1, keyIndex, g, symX * widthScale, symY * heightScale, symW * widthScale, symH * heightScale, -1.0F, -1, null, -1, isSelect, areatype, widthScale);
            if (mustScaleSheetSymbol) {
                g2.scale(1.0, 1.0);
            }
        }
    }
}
