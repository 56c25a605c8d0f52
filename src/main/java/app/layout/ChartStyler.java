/*
 * Assigns palette colors to the parts of a chart from a style number. applyChartStyle is the entry
 * point: it stores the style on the chart, folds the chart type into a shared type with typeOf,
 * records the chart in the static currentChart, and collects series, their child shapes or their
 * nested children into one reused Vector. It hands each batch to a style helper and ends with
 * SmartArtStyler.applyFontColors. The helpers take a palette group from groupOfType and a position
 * inside that group from typeCategory, then pick colors with paletteColor or blend them with
 * interpolateColor and interpolateColorStep, and every color they set goes through applyColorSet.
 * applyColorSet reads currentChart, and several cases read colors back with elementColor, so the
 * steps inside a case depend on the writes made before them.
 */
package app.layout;

import com.android.a.a.g;
import emo.commonkit.ConstantPool;
import emo.editor.control.EditableObject;
import emo.g.style.BulletAttrs;

import java.util.Vector;

/**
 * Assigns fill, line and label colors to the parts of a chart according to a
 * style number.
 */
public class ChartStyler {

    // choice: a diagram node's own shapes (points 0, 1, ...) are getChildShapesAlt, the ids
    // setChildIndexes stores, as the first commit's DiagramLoader reads them (ct[0], ct[1]).
    private static EditableObject currentChart;

    // Maps chart types that are styled alike onto one shared type.
    private static int typeOf(int chartType) {
        // Merges chart types that are styled alike into one number: for example 27 → 1, 113 → 43
        // and 125 → 126. Any number not listed, such as 85 or 60, is returned unchanged. Because
        // the value is replaced, the switch in applyChartStyle sees only the merged number, and a
        // case that must still tell merged types apart has to call getChartType again, as case 37
        // does for 60.
        switch (chartType) {
            case 5:
            case 27:
            case 50:
            case 72:
            case 73:
            case 105:
                chartType = 1;
                break;
            case 13:
                chartType = 12;
                break;
            case 21:
                chartType = 19;
                break;
            case 26:
            case 46:
            case 56:
                chartType = 23;
                break;
            case 59:
            case 60:
            case 61:
            case 65:
            case 74:
            case 79:
                chartType = 37;
                break;
            case 113:
                chartType = 43;
                break;
            case 117:
                chartType = 116;
                break;
            case 125:
                chartType = 126;
                break;
            default:
                break;
        }
        return chartType;
    }

    /**
     * Two-level lookup that returns a color built from fixed component values. Groups 3 to 8 each
     * have entries for levels 1 to 12 and share one last entry for any other level, including 0
     * and negatives, so paletteColor(3, 0) and paletteColor(3, 13) give the same color. Any other
     * group, including the -1 that groupOfType returns for styles 1 to 4, falls through to the
     * table at the end of the method.
     */
    private static g paletteColor(int group, int level) {
        if (group == 3) {
            if (level == 1)
                return ConstantPool.colorFromRgb(208, 216, 232);
            else if (level == 2)
                return ConstantPool.colorFromRgb(194, 205, 225);
            else if (level == 3)
                return ConstantPool.colorFromRgb(233, 237, 244);
            else if (level == 4)
                return ConstantPool.colorFromRgb(71, 116, 171);
            else if (level == 5)
                return ConstantPool.colorFromRgb(161, 180, 212);
            else if (level == 6)
                return ConstantPool.colorFromRgb(56, 93, 138);
            else if (level == 7)
                return ConstantPool.colorFromRgb(186, 199, 222);
            else if (level == 8)
                return ConstantPool.colorFromRgb(178, 193, 219);
            else if (level == 9)
                return ConstantPool.colorFromRgb(75, 123, 180);
            else if (level == 10)
                return ConstantPool.colorFromRgb(61, 102, 150);
            else if (level == 11)
                return ConstantPool.colorFromRgb(83, 131, 190);
            else if (level == 12)
                return ConstantPool.colorFromRgb(115, 148, 197);
            else
                return ConstantPool.colorFromRgb(79, 129, 189);
        }
        if (group == 4) {
            if (level == 1)
                return ConstantPool.colorFromRgb(232, 208, 208);
            else if (level == 2)
                return ConstantPool.colorFromRgb(226, 194, 194);
            else if (level == 3)
                return ConstantPool.colorFromRgb(244, 233, 233);
            else if (level == 4)
                return ConstantPool.colorFromRgb(174, 72, 69);
            else if (level == 5)
                return ConstantPool.colorFromRgb(214, 161, 160);
            else if (level == 6)
                return ConstantPool.colorFromRgb(140, 56, 54);
            else if (level == 7)
                return ConstantPool.colorFromRgb(223, 187, 186);
            else if (level == 8)
                return ConstantPool.colorFromRgb(220, 179, 178);
            else if (level == 9)
                return ConstantPool.colorFromRgb(183, 76, 73);
            else if (level == 10)
                return ConstantPool.colorFromRgb(153, 62, 60);
            else if (level == 11)
                return ConstantPool.colorFromRgb(193, 84, 82);
            else if (level == 12)
                return ConstantPool.colorFromRgb(200, 115, 114);
            else
                return ConstantPool.colorFromRgb(192, 80, 77);
        }
        if (group == 5) {
            if (level == 1)
                return ConstantPool.colorFromRgb(222, 231, 209);
            else if (level == 2)
                return ConstantPool.colorFromRgb(213, 224, 196);
            else if (level == 3)
                return ConstantPool.colorFromRgb(239, 243, 234);
            else if (level == 4)
                return ConstantPool.colorFromRgb(140, 169, 80);
            else if (level == 5)
                return ConstantPool.colorFromRgb(192, 210, 164);
            else if (level == 6)
                return ConstantPool.colorFromRgb(113, 137, 63);
            else if (level == 7)
                return ConstantPool.colorFromRgb(208, 221, 188);
            else if (level == 8)
                return ConstantPool.colorFromRgb(203, 218, 181);
            else if (level == 9)
                return ConstantPool.colorFromRgb(148, 178, 85);
            else if (level == 10)
                return ConstantPool.colorFromRgb(123, 148, 69);
            else if (level == 11)
                return ConstantPool.colorFromRgb(156, 188, 93);
            else if (level == 12)
                return ConstantPool.colorFromRgb(169, 195, 121);
            else
                return ConstantPool.colorFromRgb(155, 187, 89);
        }
        if (group == 6) {
            if (level == 1)
                return ConstantPool.colorFromRgb(216, 211, 224);
            else if (level == 2)
                return ConstantPool.colorFromRgb(205, 198, 215);
            else if (level == 3)
                return ConstantPool.colorFromRgb(237, 234, 240);
            else if (level == 4)
                return ConstantPool.colorFromRgb(115, 90, 146);
            else if (level == 5)
                return ConstantPool.colorFromRgb(179, 168, 196);
            else if (level == 6)
                return ConstantPool.colorFromRgb(92, 71, 118);
            else if (level == 7)
                return ConstantPool.colorFromRgb(199, 191, 211);
            else if (level == 8)
                return ConstantPool.colorFromRgb(192, 184, 206);
            else if (level == 9)
                return ConstantPool.colorFromRgb(122, 95, 154);
            else if (level == 10)
                return ConstantPool.colorFromRgb(101, 78, 128);
            else if (level == 11)
                return ConstantPool.colorFromRgb(130, 103, 163);
            else if (level == 12)
                return ConstantPool.colorFromRgb(148, 128, 174);
            else
                return ConstantPool.colorFromRgb(128, 100, 162);
        }
        if (group == 7) {
            if (level == 1)
                return ConstantPool.colorFromRgb(208, 227, 234);
            else if (level == 2)
                return ConstantPool.colorFromRgb(193, 219, 229);
            else if (level == 3)
                return ConstantPool.colorFromRgb(233, 241, 245);
            else if (level == 4)
                return ConstantPool.colorFromRgb(67, 155, 179);
            else if (level == 5)
                return ConstantPool.colorFromRgb(160, 202, 217);
            else if (level == 6)
                return ConstantPool.colorFromRgb(53, 125, 145);
            else if (level == 7)
                return ConstantPool.colorFromRgb(186, 215, 226);
            else if (level == 8)
                return ConstantPool.colorFromRgb(177, 210, 223);
            else if (level == 9)
                return ConstantPool.colorFromRgb(71, 164, 189);
            else if (level == 10)
                return ConstantPool.colorFromRgb(58, 136, 157);
            else if (level == 11)
                return ConstantPool.colorFromRgb(80, 173, 199);
            else if (level == 12)
                return ConstantPool.colorFromRgb(112, 183, 205);
            else
                return ConstantPool.colorFromRgb(75, 172, 198);
        }
        if (group == 8) {
            if (level == 1)
                return ConstantPool.colorFromRgb(252, 221, 207);
            else if (level == 2)
                return ConstantPool.colorFromRgb(251, 211, 193);
            else if (level == 3)
                return ConstantPool.colorFromRgb(253, 239, 233);
            else if (level == 4)
                return ConstantPool.colorFromRgb(224, 135, 63);
            else if (level == 5)
                return ConstantPool.colorFromRgb(249, 190, 158);
            else if (level == 6)
                return ConstantPool.colorFromRgb(182, 109, 49);
            else if (level == 7)
                return ConstantPool.colorFromRgb(251, 206, 185);
            else if (level == 8)
                return ConstantPool.colorFromRgb(250, 201, 176);
            else if (level == 9)
                return ConstantPool.colorFromRgb(236, 143, 66);
            else if (level == 10)
                return ConstantPool.colorFromRgb(197, 119, 54);
            else if (level == 11)
                return ConstantPool.colorFromRgb(247, 152, 75);
            else if (level == 12)
                return ConstantPool.colorFromRgb(248, 165, 110);
            else
                return ConstantPool.colorFromRgb(247, 150, 70);
        }
        // Reached for every group outside 3–8. Only levels 13 to 21 have entries here and any
        // other level returns g.j. For example, paletteColor(1, 17) gives (203, 203, 203), while
        // paletteColor(-1, 2) and paletteColor(-1, 0) both give g.j, so a style with no palette
        // group gets g.j wherever a helper asks it for a group color.
        if (level == 13)
            return ConstantPool.colorFromRgb(27, 65, 113);
        else if (level == 14)
            return ConstantPool.colorFromRgb(31, 73, 125);
        else if (level == 15)
            return ConstantPool.colorFromRgb(238, 236, 225);
        else if (level == 16)
            return ConstantPool.colorFromRgb(204, 207, 215);
        else if (level == 17)
            return ConstantPool.colorFromRgb(203, 203, 203);
        else if (level == 18)
            return ConstantPool.colorFromRgb(189, 193, 204);
        else if (level == 19)
            return ConstantPool.colorFromRgb(170, 170, 170);
        else if (level == 20)
            return ConstantPool.colorFromRgb(171, 177, 191);
        else if (level == 21)
            return ConstantPool.colorFromRgb(22, 56, 98);
        else
            return g.j;
    }

    /**
     * Blends two colors for position idx of siz. The three components c(), e() and f() of each
     * color are written into a three-element array by g.a, each array element moves linearly by
     * idx / siz of the difference, and g.fromHsb builds the result. idx 0 gives the first color's
     * values and idx equal to siz gives the second's; with siz 4 and idx 1, each element moves a
     * quarter of the way.
     */
    private static g interpolateColor(g first, g second, float idx, float siz) {
        float[] hsv = new float[3];
        g.a(first.c(), first.e(),
                first.f(), hsv);
        float[] hsv2 = new float[3];
        g.a(second.c(), second.e(),
                second.f(), hsv2);
        float hsvdiff1 = hsv2[0] - hsv[0];
        float hsvdiff2 = hsv2[1] - hsv[1];
        float hsvdiff3 = hsv2[2] - hsv[2];
        // A zero size would turn the float ratios into infinities or NaN. It is replaced by 1, so
        // the blend then moves by idx whole differences.
        if (siz == 0)
            siz = 1;
        g c = g.fromHsb(hsv[0] + hsvdiff1 * idx / siz, hsv[1] + hsvdiff2 * idx / siz,
                hsv[2] + hsvdiff3 * idx / siz);
        return c;
    }

    /**
     * Integer step between two colors for position idx out of siz. Each component moves by
     * (difference / siz) * idx, with the quotient truncated before the multiply, and a positive
     * remainder is spread by adding one unit per step, up to the remainder. For one component
     * going from 100 to 110 with siz 4 (quotient 2, remainder 2): idx 0 → 100, idx 1 → 103, idx 2
     * → 106, idx 3 → 108.
     */
    private static g interpolateColorStep(g first, g second, int idx, int siz) {
        int startr = first.c();
        int startg = first.e();
        int startb = first.f();
        int endr = second.c();
        int endg = second.e();
        int endb = second.f();
        int diffr = endr - startr;
        int expectr = startr + diffr / siz * idx;
        int diffg = endg - startg;
        int expectg = startg + diffg / siz * idx;
        int diffb = endb - startb;
        int expectb = startb + diffb / siz * idx;
        // Java's % keeps the sign of the difference, so a falling component never gets the
        // remainder correction. Going from 110 to 100 with siz 4 and idx 2 gives 110 + (-2) * 2 =
        // 106. A siz of 0 would throw ArithmeticException; the only caller passes the entry count
        // from inside a loop that runs only when that count is positive.
        int remr = diffr % siz;
        int remg = diffg % siz;
        int remb = diffb % siz;
        int alignr = remr > 0 ? expectr + (idx <= remr ? idx : remr) : expectr;
        int aligng = remg > 0 ? expectg + (idx <= remg ? idx : remg) : expectg;
        // The comparison is written the other way round, but it still adds min(idx, remainder),
        // the same as the two lines above.
        int alignb = remb > 0 ? expectb + (idx > remb ? remb : idx) : expectb;
        return ConstantPool.colorFromRgb(alignr, aligng, alignb);
    }

    /**********
     * 按图表类型为图表各部分应用指定的配色样式
     *
     * @param chart
     *            目标图表对象
     * @param style
     *            样式编号
     */
    public static void applyChartStyle(EditableObject chart, int style) {
        // The style number is stored before the empty-series check. A chart without series
        // therefore records the style but gets no colors, no font pass, and no update of
        // currentChart.
        chart.setStyleIndex(style);
        // The merged type is used only to choose a case. Where the exact chart number matters, it
        // is read again from the chart.
        int type = typeOf(chart.getChartType());
        // The chart's direct children are the series. Most cases index into them, and into their
        // child shapes, without further checks, so those cases expect the shapes they name to
        // exist.
        EditableObject[] series = chart.getChildren();
        if (series == null || series.length == 0)
            return;
        // One list is reused for every pass in a case and cleared between passes. counts is never
        // filled here, so applyGroupedStyleExtended turns it into null and treats each entity as
        // its own category: n entities get n positions.
        Vector<EditableObject> entities = new Vector<>();
        Vector<Integer> counts = new Vector<>();
        // Set here, after the early return and before any helper runs, because applyColorSet
        // checks this chart for type 85 on every write. If the method returns above, the
        // previously stored chart stays in place.
        currentChart = chart;
        switch (type) {
            case 1:
                // Each series takes its own position, in series order. With a category-1 style and
                // three series, the series get the blend at 0, 1/2 and 1 between two palette
                // groups.
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                break;
            case 2:
                // Each series is followed by its last child shape, giving [s0, last0, s1, last1,
                // ...]. With styles whose colors depend on position, a series and its last shape
                // therefore take neighbouring positions rather than one shared color.
                for (int i = 0; i < series.length; i++) {
                    entities.add(series[i]);
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    entities.add(pts[pts.length - 1]);
                }
                applyGroupedStyle(entities, counts, style, true, false, 0);
                break;
            case 3:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i].getChildShapesAlt()[0]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                break;
            case 4:
                // Type 4 is styled as a whole by applyChildStyle, which uses only the chart's
                // first child.
                applyChildStyle(chart, style);
                break;
            case 6:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                // Runs after the grouped pass because elementColor reads back the color that pass
                // just put on the series. That color then goes into the markers slot of the
                // series' first shape through applyIndexedStyle. A series whose child shapes are
                // null is skipped.
                for (int i = 0; i < series.length; i++) {
                    g color = elementColor(series[i], style);
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    if (pts != null)
                        applyIndexedStyle(pts[0], color, style, 0);
                }
                break;
            case 7:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                // both is true here, so styles that support it put the same color in the second
                // slot as in the first. The first shapes then get the order style with both true.
                applyGroupedStyle(entities, counts, style, true, true, 0);
                entities.clear();
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i].getChildShapesAlt()[0]);
                applyOrderStyle(entities, style, true);
                break;
            case 8:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i].getChildShapesAlt()[0]);
                // First shapes take positional colors with both true. In the next loop each
                // series' second shape receives the color read back from its first shape, so every
                // series must have at least two child shapes.
                applyGroupedStyle(entities, counts, style, true, true, 0);
                for (int i = 0; i < series.length; i++) {
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    g color = elementColor(pts[0], style);
                    applyIndexedStyle(pts[1], color, style, 0);
                }
                entities.clear();
                // Takes the shapes at indexes 2, 4, 6, ... from every series into one list.
                // orderFlag false swaps which of the first two slots gets the positional color.
                for (int i = 0; i < series.length; i++) {
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    for (int j = 2; j < pts.length; j = j + 2)
                        entities.add(pts[j]);
                }
                applyGroupedStyle(entities, counts, style, false, false, 0);
                break;
            case 9:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i].getChildShapesAlt()[0]);
                // First shapes go through applyDefaultStyle, which is applyLevelStyle. The second
                // shapes then take positional colors, so each series needs at least two child
                // shapes.
                applyDefaultStyle(entities, style);
                entities.clear();
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i].getChildShapesAlt()[1]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                break;
            case 10:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyGroupedStyle(entities, counts, style, true, true, 0);
                for (int i = 0; i < series.length; i++) {
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    // Reads back the color just set on the series and passes it to the first
                    // shape. The second shapes are then styled by order, with both true.
                    g color = elementColor(series[i], style);
                    applyIndexedStyle(pts[0], color, style, 0);
                }
                entities.clear();
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i].getChildShapesAlt()[1]);
                applyOrderStyle(entities, style, true);
                break;
            case 11:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                entities.clear();
                // Every child shape of every series goes into one list in series order.
                // applyOrderStyle is called with both false, so for categories 3 to 6 the second
                // slot gets g.a instead of the marker color.
                for (int i = 0; i < series.length; i++) {
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    for (int j = 0; j < pts.length; j++)
                        entities.add(pts[j]);
                }
                applyOrderStyle(entities, style, false);
                break;
            case 12:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i].getChildShapesAlt()[0]);
                // First shapes take positional colors with both true. The second shapes all take
                // the single color chosen by applyFillStyle.
                applyGroupedStyle(entities, counts, style, true, true, 0);
                entities.clear();
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i].getChildShapesAlt()[1]);
                applyFillStyle(entities, style);
                break;
            case 14:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                entities.clear();
                for (int i = 0; i < series.length; i++) {
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    if (pts != null) {
                        for (EditableObject pt : pts) {
                            // Points of kind 7 go through the grouped style. All others take their
                            // series' label (third slot) color directly.
                            if (pt.getKind() == 7)
                                entities.add(pt);
                            else
                                applyColorSet(pt, null, null, series[i].getTextColor(), 0); // choice: the series' third (label) slot of setColors
                        }
                    }
                }
                // The border is null here, so for style 4 and categories 1, 3, 4 and 6 the third
                // slot is written with null. Styles 1 to 3 and categories 2 and 5 supply their own
                // third value.
                applyGroupedStyleExtended(entities, counts, style, false, false, 0, null);
                break;
            case 15:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                // All series share the one fill chosen by applyFillStyle. Their child shapes are
                // then numbered across all series in a single positional list.
                applyFillStyle(entities, style);
                entities.clear();
                for (int i = 0; i < series.length; i++) {
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    if (pts != null) {
                        for (int j = 0; j < pts.length; j++)
                            entities.add(pts[j]);
                    }
                }
                applyGroupedStyle(entities, counts, style, true, false, 0);
                break;
            case 16:
                // The chart's own first child shape is styled alone. A one-entity list gives a
                // category-1 gradient its first color, because the gradient helper uses 1 as the
                // size when n is 1.
                entities.add(chart.getChildShapesAlt()[0]);
                applyOrderStyle(entities, style, true);
                entities.clear();
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                entities.clear();
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i].getChildShapesAlt()[0]);
                applyDefaultStyle(entities, style);
                break;
            case 17:
                // The chart's first child shape gets applyBackgroundStyle. The series and their
                // first shapes are then styled as in case 16, without the order pass.
                applyBackgroundStyle(chart.getChildShapesAlt()[0], style);
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                entities.clear();
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i].getChildShapesAlt()[0]);
                applyDefaultStyle(entities, style);
                break;
            case 18:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                // Series get their colors with hover value 60 and then an alpha of 0.75. The first
                // shapes go through the level style.
                applyTransparencyStyle(entities, 0.75, 60, style);
                entities.clear();
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i].getChildShapesAlt()[0]);
                applyDefaultStyle(entities, style);
                break;
            case 19:
            // Type 126 also receives 125, and type 19 also receives 21, through typeOf. Series
            // whose child shapes are null add no entity, which shifts the positions of the series
            // after them.
            case 126:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                entities.clear();
                for (int i = 0; i < series.length; i++) {
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    if (pts != null)
                        entities.add(pts[0]);
                }
                applyDefaultStyle(entities, style);
                break;
            case 20:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                entities.clear();
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i].getChildShapesAlt()[0]);
                // Both passes have one entity per series in the same order, so series i and its
                // first shape get the same position and the same derived color.
                applyGroupedStyle(entities, counts, style, true, false, 0);
                break;
            case 22:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                // Every series gets the single set of colors from applyGroupFill. Their nested
                // children are then numbered across all series, and this expects every series to
                // have a non-null child array.
                applyGroupFill(entities, style);
                entities.clear();
                for (int i = 0; i < series.length; i++) {
                    EditableObject[] children = series[i].getChildren();
                    for (int j = 0; j < children.length; j++)
                        entities.add(children[j]);
                }
                applyGroupedStyle(entities, counts, style, true, false, 0);
                entities.clear();
                for (int i = 0; i < series.length; i++) {
                    EditableObject[] children = series[i].getChildren();
                    // The first shape of each nested child is collected in the same order as the
                    // children above. A child and its first shape therefore share a position.
                    for (int j = 0; j < children.length; j++)
                        entities.add(children[j].getChildShapesAlt()[0]);
                }
                applyGroupedStyle(entities, counts, style, true, false, 0);
                break;
            case 23:
                // Type 23 also receives 26, 46 and 56 through typeOf. Series with no child shapes
                // are skipped, which shifts the positions that follow.
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                entities.clear();
                for (int i = 0; i < series.length; i++) {
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    if (pts != null && pts.length > 0)
                        entities.add(pts[0]);
                }
                applyOrderStyle(entities, style, true);
                break;
            case 24:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyGroupedStyle(entities, counts, style, true, true, 0);
                // The grouped pass runs with both true. Each series' first shape then takes the
                // color read back from its series in the markers slot.
                for (int i = 0; i < series.length; i++) {
                    g color = elementColor(series[i], style);
                    applyIndexedStyle(series[i].getChildShapesAlt()[0], color, style, 0);
                }
                break;
            case 25:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                // Series get only a third-slot value of g.j; the first two slots are passed as
                // null.
                applyColorsToAll(entities, null, null, g.j, 0);
                entities.clear();
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i].getChildShapesAlt()[0]);
                // First shapes use orderFlag false. All later shapes, from index 1 of every
                // series, form one list with orderFlag and both true, so their positions run
                // across series boundaries.
                applyGroupedStyle(entities, counts, style, false, false, 0);
                entities.clear();
                for (int i = 0; i < series.length; i++) {
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    for (int j = 1; j < pts.length; j++)
                        entities.add(pts[j]);
                }
                applyGroupedStyle(entities, counts, style, true, true, 0);
                break;
            case 28: {
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                // The color does not depend on the series and is only replaced for style 1, style
                // 2 and the category-2 styles. With any other style every first shape gets g.a in
                // the third slot, and the first two slots are null.
                g color = g.a;
                for (int i = 0; i < series.length; i++) {
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    if (style == 1 || typeCategory(style) == 2) {
                        color = g.j;
                    } else if (style == 2) {
                        color = paletteColor(1, 13);
                    }
                    applyColorSet(pts[0], null, null, color, 0);
                }
                break;
            }
            case 29: {
                // Only the first series and its nested children are used; any further series is
                // left as it is. The chart's first child shape and that series get
                // applyAccentStyle.
                applyAccentStyle(chart.getChildShapesAlt()[0], style);
                applyAccentStyle(series[0], style);
                EditableObject[] children = series[0].getChildren();
                for (int i = 0; i < children.length; i++)
                    entities.add(children[i]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                break;
            }
            case 30:
                for (EditableObject item : series)
                    entities.add(item);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                entities.clear();
                // Shapes are gathered from the last series back to the first. A category-1
                // gradient in the order pass therefore runs in the opposite direction to the
                // grouped pass on the series.
                for (int i = series.length - 1; i >= 0; i--) {
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    if (pts != null) {
                        for (int j = 0; j < pts.length; j++)
                            entities.add(pts[j]);
                    }
                }
                applyOrderStyle(entities, style, true);
                break;
            case 32:
                // The chart's first child shape forms a one-entity list. With position-based
                // styles it takes the starting color before the series go through applyTypeStyle.
                entities.add(chart.getChildShapesAlt()[0]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                entities.clear();
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyTypeStyle(entities, style);
                break;
            case 37:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                // Type 37 also receives 59, 60, 61, 65, 74 and 79.
                applyGroupedStyle(entities, counts, style, true, false, 0);
                entities.clear();
                for (int i = 0; i < series.length; i++) {
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    if (pts != null)
                        entities.add(pts[0]);
                }
                applyPointStyle(entities, style);
                // Type 60 has been merged into 37, so it is checked on the chart's own type. Only
                // that type's first shapes get an alpha of 0.75, set after their colors.
                if (chart.getChartType() == 60)
                    setTransparency(entities, 0.75);
                break;
            case 41:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                entities.clear();
                for (int i = 0; i < series.length; i++) {
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    if (pts != null)
                        entities.add(pts[0]);
                }
                applyDefaultStyle(entities, style);
                entities.clear();
                // Only series with at least two child shapes add a second shape. Their positions
                // are counted among those series alone.
                for (int i = 0; i < series.length; i++) {
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    if (pts != null && pts.length > 1)
                        entities.add(pts[1]);
                }
                applyPointStyle(entities, style);
                break;
            case 43: {
                // Type 43 also receives 113. Only the chart's first child shape takes the fill,
                // and it is skipped when the chart has no child shapes.
                EditableObject[] pts = chart.getChildShapesAlt();
                if (pts != null) {
                    entities.add(pts[0]);
                    applyFillStyle(entities, style);
                }
                entities.clear();
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                break;
            }
            case 114:
                if (series != null) {
                    // Each series gets a background color. All of their child shapes are then
                    // numbered across series.
                    for (int i = 0; i < series.length; i++)
                        applyBackgroundStyle(series[i], style);
                    for (int i = 0; i < series.length; i++) {
                        EditableObject[] pts = series[i].getChildShapesAlt();
                        for (int j = 0; j < pts.length; j++)
                            entities.add(pts[j]);
                    }
                    applyGroupedStyle(entities, counts, style, true, false, 0);
                }
                break;
            case 86: {
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                for (int i = 0; i < series.length; i++) {
                    g color = elementColor(series[i], style);
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    if (pts != null)
                        applyIndexedStyle(pts[0], color, style, 0);
                }
                // Like case 6, but every child shape of the chart itself also gets a background
                // color, after the series' shapes.
                EditableObject[] chartPoints = chart.getChildShapesAlt();
                if (chartPoints != null) {
                    for (int i = 0; i < chartPoints.length; i++)
                        applyBackgroundStyle(chartPoints[i], style);
                }
                break;
            }
            case 116:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                // Type 116 also receives 117. The grouped pass puts g.j in the third slot wherever
                // the style uses the border.
                applyGroupedStyleExtended(entities, counts, style, true, false, 0, g.j);
                for (int i = 0; i < series.length; i++) {
                    g color = elementColor(series[i], style);
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    if (pts != null)
                        applyIndexedStyle(pts[0], color, style, 0);
                }
                break;
            case 48:
                applyBackgroundStyle(chart.getChildShapesAlt()[0], style);
                if (series != null) {
                    for (int i = 0; i < series.length; i++) {
                        // Each series gets only g.j in the third slot. Passing null counts has the
                        // same effect as the empty Vector in the other cases.
                        applyColorSet(series[i], null, null, g.j, 0);
                        entities.add(series[i].getChildShapesAlt()[0]);
                    }
                    applyGroupedStyle(entities, null, style, true, false, 0);
                }
                break;
            case 71:
                if (series != null) {
                    for (int i = 0; i < series.length; i++) {
                        applyColorSet(series[i], null, null, g.j, 0);
                        entities.add(series[i].getChildShapesAlt()[0]);
                    }
                    applyGroupedStyle(entities, counts, style, true, false, 0);
                }
                break;
            case 83:
                if (series != null) {
                    // Collects every point and, alongside it, the point's first child shape in the
                    // same order, so each point must have child shapes. The grouped pass sets the
                    // points' colors before applyGroupStyle runs; for style 4 and category 1,
                    // applyGroupStyle borrows the line color of the first or last point, so this
                    // order is required.
                    Vector<EditableObject> firstPoints = new Vector<>();
                    for (int i = 0; i < series.length; i++) {
                        applySeriesFill(series[i], style);
                        EditableObject[] pts = series[i].getChildShapesAlt();
                        if (pts != null) {
                            for (int j = 0; j < pts.length; j++) {
                                entities.add(pts[j]);
                                firstPoints.add(pts[j].getChildShapesAlt()[0]);
                            }
                        }
                    }
                    applyGroupedStyle(entities, counts, style, true, false, 0);
                    applyGroupStyle(entities, firstPoints, style);
                }
                break;
            case 84:
                if (series != null) {
                    // Same collection as case 83. Here the points' first child shapes get the
                    // point style instead of a border.
                    Vector<EditableObject> firstPoints = new Vector<>();
                    for (int i = 0; i < series.length; i++) {
                        applySeriesFill(series[i], style);
                        EditableObject[] pts = series[i].getChildShapesAlt();
                        if (pts != null) {
                            for (int j = 0; j < pts.length; j++) {
                                entities.add(pts[j]);
                                firstPoints.add(pts[j].getChildShapesAlt()[0]);
                            }
                        }
                    }
                    applyGroupedStyle(entities, counts, style, true, false, 0);
                    applyPointStyle(firstPoints, style);
                }
                break;
            case 85:
                // Each series is followed by its own shapes, [s0, p00, p01, s1, p10, ...], so a
                // series and its points take consecutive positions. Because currentChart has type
                // 85, applyColorSet turns each zero hover value into 50 for this chart.
                if (series != null) {
                    for (int i = 0; i < series.length; i++) {
                        EditableObject[] pts = series[i].getChildShapesAlt();
                        entities.add(series[i]);
                        if (pts != null) {
                            for (int j = 0; j < pts.length; j++)
                                entities.add(pts[j]);
                        }
                    }
                    applyGroupedStyleExtended(entities, counts, style, true, false, 0, g.j);
                }
                break;
            case 56:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                entities.clear();
                for (int i = 0; i < series.length; i++) {
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    if (pts != null && pts.length > 0)
                        entities.add(pts[0]);
                }
                applyGroupedStyle(entities, counts, style, true, true, 0);
                break;
            case 115:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                entities.clear();
                entities.add(chart.getChildShapesAlt()[0]);
                // Series take positional colors. Only the chart's first child shape gets the fill.
                applyFillStyle(entities, style);
                break;
            case 47:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                // Series share the applyGroupFill colors. Series whose child array is null or
                // empty add nothing to the positional list of nested children.
                applyGroupFill(entities, style);
                entities.clear();
                for (int i = 0; i < series.length; i++) {
                    EditableObject[] children = series[i].getChildren();
                    if (children != null && children.length > 0) {
                        for (int j = 0; j < children.length; j++)
                            entities.add(children[j]);
                    }
                }
                applyGroupedStyle(entities, counts, style, true, false, 0);
                break;
            case 122:
                // Nested children of all series take positional colors. Each series' first shape
                // gets alpha 0.75 with hover value 60, and its second shape goes through the level
                // style.
                for (int i = 0; i < series.length; i++) {
                    EditableObject[] children = series[i].getChildren();
                    if (children != null && children.length > 0) {
                        for (int j = 0; j < children.length; j++)
                            entities.add(children[j]);
                    }
                }
                applyGroupedStyle(entities, counts, style, true, false, 0);
                entities.clear();
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i].getChildShapesAlt()[0]);
                applyTransparencyStyle(entities, 0.75, 60, style);
                entities.clear();
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i].getChildShapesAlt()[1]);
                applyDefaultStyle(entities, style);
                break;
            case 123:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                // Series take the applyGroupFill colors, and each first shape gets the single fill
                // from applyFillStyle.
                applyGroupFill(entities, style);
                entities.clear();
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i].getChildShapesAlt()[0]);
                applyFillStyle(entities, style);
                break;
            case 124:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                // Series take the muted fill with hover value 60. Each first shape then gets the
                // single fill from applyFillStyle.
                applyMutedFillStyle(entities, style);
                entities.clear();
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i].getChildShapesAlt()[0]);
                applyFillStyle(entities, style);
                break;
            case 127:
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i]);
                applyGroupedStyle(entities, counts, style, true, false, 0);
                entities.clear();
                for (int i = 0; i < series.length; i++)
                    entities.add(series[i].getChildShapesAlt()[0]);
                applyDefaultStyle(entities, style);
                // Each series' color is read back only after the grouped pass and the level pass.
                // Only series with at least two child shapes pass it to their second shape, with
                // hover value 10.
                for (int i = 0; i < series.length; i++) {
                    g color = elementColor(series[i], style);
                    EditableObject[] pts = series[i].getChildShapesAlt();
                    if (pts != null && pts.length > 1)
                        applyIndexedStyle(pts[1], color, style, 10);
                }
                break;
            default:
                break;
        }
        // Runs for every chart that got past the series check, including types that match no case
        // and so received no palette colors.
        SmartArtStyler.applyFontColors(chart.getChildren()); // choice: the text colors applied last, as the level styles' twin SmartArtStyler.layoutChildren ends (applyFontColors on the same getChildren)
    }

    /**
     * Used only by applyChildStyle. It writes through the fill painter and the bullet attributes
     * instead of applyColorSet, so the type-85 hover rule and the label style update do not apply
     * to these targets.
     */
    private static void applyPointColor(EditableObject target, g color) {
        // The color is set in the target's fill column and row, and the bullet size is always
        // set to 2.0.
        target.setFillAttr(target.getFillPainter().setFillColor(target.getAttrSheet(),
                target.getTypeCodeB(), target.getFillAttrId(), color)); // choice: the fill row set as the twin SmartArtStyler.layoutChildren sets a node's fill before its bullet size
        target.setGroupIndex3(BulletAttrs.setBulletSize(target.getAttrSheet(),
                target.getBulletSheetId(), target.getBulletAttrIndex(), 2.0f)); // choice: the bullet column and row, as ObjectEditor's bullet edits read them; the new row stored with setGroupIndex3 as those edits (ObjectEditor:1604-1610) store it
    }

    /**
     * Every caller passes the style number as the third argument, not a chart type. Style 1 sets
     * only the line color from level 17; style 2 also puts the passed color in the label slot and
     * uses level 16; style 3 uses level 15; a category-2 style uses its group's level 1, e.g.
     * style 9 gives (208, 216, 232). Otherwise the line stays g.a and the label g.j, and the
     * passed color always goes into the markers slot.
     */
    private static void applyIndexedStyle(EditableObject target, g range, int chartType, int hoverFlag) {
        g line = g.a;
        g label = g.j;
        if (chartType == 1) {
            line = paletteColor(1, 17);
        } else if (chartType == 2) {
            label = range;
            line = paletteColor(1, 16);
        } else if (chartType == 3) {
            line = paletteColor(1, 15);
        } else if (typeCategory(chartType) == 2) {
            line = paletteColor(groupOfType(chartType), 1);
        }
        applyColorSet(target, line, range, label, hoverFlag);
    }

    /**
     * The single point through which the style helpers set colors. It sets the three slots and
     * then replaces the target's label style with a level resolved from its label attributes,
     * model, fill index and label level together with the hover value.
     */
    private static void applyColorSet(EditableObject target, g line, g markers, g label, int hoverFlag) {
        EditableObject container = currentChart;
        // For a chart of type 85, a hover value of 0 is raised to 50 for every target styled
        // during that call; other values pass through. When no chart has been stored yet, the
        // value is left as it is.
        if (container != null && container.getChartType() == 85 && hoverFlag == 0)
            hoverFlag = 50;
        target.setColors(line, markers, label);
        target.setLabelStyle(target.getLabelAttrs().resolveLevel(target.getModel(),
                target.getFillIndex(), target.getLabelLevel(), hoverFlag));
    }

    /**
     * Depth-first and pre-order: for each child that has child shapes, the shape at index opt is
     * added, and then that child's own children are visited. So a grandchild's shape comes after
     * its parent's and before the next sibling's. A node whose child array is null ends that
     * branch.
     */
    private static void collectChildren(EditableObject o, Vector<EditableObject> items, int opt) {
        EditableObject[] children = o.getChildren();
        if (children == null)
            return;
        for (int i = 0; i < children.length; i++) {
            if (children[i].getChildShapesAlt() != null)
                items.add(children[i].getChildShapesAlt()[opt]);
            collectChildren(children[i], items, opt);
        }
    }

    /**
     * Null entries are skipped. Elsewhere in this class the alpha is set only after the colors
     * have been applied.
     */
    private static void setTransparency(Vector<EditableObject> elements, double alpha) {
        for (EditableObject pt : elements) {
            if (pt != null)
                pt.setAlpha(alpha);
        }
    }

    /**
     * Styles 1 to 3 set fixed first-slot colors, with style 2 also setting the third slot from
     * level 14. Style 4 puts paletteColor(3, 0) in the second slot. Any other style puts its
     * group's fallback entry in the second slot and, for category 2 only, level 1 in the first. A
     * style with no group, such as 40, gets g.j from paletteColor(-1, 0). The alpha is applied
     * after the colors.
     */
    private static void applyTransparencyStyle(Vector<EditableObject> entities, double alpha, int hoverFlag, int style) {
        g fill = g.a;
        g text = g.j;
        g bg = g.j;
        int isBarLike = typeCategory(style);
        int grp = groupOfType(style);
        if (style == 1) {
            fill = paletteColor(1, 17);
        } else if (style == 2) {
            fill = paletteColor(1, 16);
            bg = paletteColor(1, 14);
        } else if (style == 3) {
            fill = paletteColor(1, 15);
        } else if (style == 4) {
            text = paletteColor(3, 0);
        } else {
            if (isBarLike == 2)
                fill = paletteColor(grp, 1);
            text = paletteColor(grp, 0);
        }
        applyColorsToAll(entities, fill, text, bg, hoverFlag);
        setTransparency(entities, alpha);
    }

    /**
     * Applies fixed colors to styles 1 to 3, to the category-2 styles and to styles with no
     * category other than 4. Styles 4 and categories 1 and 3 to 6 go through the grouped style
     * with orderFlag false and g.j as the border.
     */
    private static void applyTypeStyle(Vector<EditableObject> entities, int style) {
        int kind = typeCategory(style);
        if (!(kind >= 3 && kind <= 6) && kind != 1 && style != 4) {
            g mainColor = g.a;
            g stroke = g.j;
            g connect = g.j;
            if (style == 1) {
                mainColor = paletteColor(1, 17);
            } else if (style == 2) {
                mainColor = paletteColor(1, 16);
                stroke = connect = paletteColor(1, 14);
            } else if (style == 3) {
                mainColor = paletteColor(1, 15);
                connect = paletteColor(1, 14);
            } else if (typeCategory(style) == 2) {
                mainColor = paletteColor(groupOfType(style), 1);
                connect = paletteColor(groupOfType(style), 0);
            }
            // connect goes into the second slot and stroke into the third. For style 2, both get
            // level 14.
            for (EditableObject pt : entities)
                applyColorSet(pt, mainColor, connect, stroke, 0);
        } else {
            applyGroupedStyleExtended(entities, null, style, false, false, 0, g.j);
        }
    }

    // The base group argument is not used; the colors depend on the style alone.
    private static void applyLevelStyle(Vector<EditableObject> entities, int base, int style) {
        g mainColor;
        g stroke = g.j;
        g connect = g.j;
        int kind = typeCategory(style);
        int grp = groupOfType(style);
        // Styles 1 to 3 and categories 2 and 3 collect one set of colors for the closing
        // applyColorsToAll. The other branches style the list themselves and return early.
        if (style == 1) {
            mainColor = paletteColor(1, 17);
        } else if (style == 2) {
            mainColor = paletteColor(1, 16);
            stroke = paletteColor(1, 13);
        } else if (style == 3) {
            mainColor = paletteColor(1, 18);
            stroke = paletteColor(1, 15);
        } else if (style == 4) {
            // Cycles palette groups 3 to 7 at level 2, with fill mode 2, so the second slot gets
            // g.a.
            applyCyclicColorsFilled(entities, 3, 2, true, connect, false);
            return;
        } else if (kind == 1) {
            // Blends level 2 of the style's group into level 2 of the next group. Style 5 (group
            // 4) runs from group 4 to group 5.
            applyGradientColors(entities, null, paletteColor(grp, 2), paletteColor(grp + 1, 2), g.j, true, false);
            return;
        } else if (kind == 2) {
            mainColor = paletteColor(grp, 1);
            stroke = paletteColor(grp, 4);
        } else if (kind == 3) {
            mainColor = paletteColor(grp, 2);
            stroke = g.a;
        } else if (kind == 4) {
            applyGroupColorsWithBorder(entities, null, paletteColor(grp, 2), paletteColor(grp, 3), true, false, g.a);
            return;
        } else if (kind == 5) {
            applyGroupColorsPair(entities, null, paletteColor(grp, 2), paletteColor(grp, 7), true, false);
            return;
        } else {
            // Category-6 styles set their group's level-2 color as the base, then style the same
            // list again as the category-4 style of the same group, i.e. style − 2: 13 → 11, 18 →
            // 16, 23 → 21, and so on up to 38 → 36.
            int next;
            if (style == 13) {
                applyGroupColorsWithBase(entities, null, paletteColor(3, 2), g.a, false);
                next = 11;
            } else if (style == 18) {
                applyGroupColorsWithBase(entities, null, paletteColor(4, 2), g.a, false);
                applyDefaultStyle(entities, 16);
                return;
            } else if (style == 23) {
                applyGroupColorsWithBase(entities, null, paletteColor(5, 2), g.a, false);
                next = 21;
            } else if (style == 28) {
                applyGroupColorsWithBase(entities, null, paletteColor(6, 2), g.a, false);
                next = 26;
            } else if (style == 33) {
                applyGroupColorsWithBase(entities, null, paletteColor(7, 2), g.a, false);
                next = 31;
            } else if (style == 38) {
                applyGroupColorsWithBase(entities, null, paletteColor(8, 2), g.a, false);
                next = 36;
            } else {
                // Styles with no category, such as 40 or 0, end here without setting any color.
                return;
            }
            applyDefaultStyle(entities, next);
            return;
        }
        applyColorsToAll(entities, mainColor, stroke, connect, 0);
    }

    /**
     * Each entity takes palette group i % 5 + base at the given level. With base 4 and six
     * entities the groups are 4, 5, 6, 7, 8, 4. Fill mode 0 makes the fill null, mode 1 reuses the
     * entity's color, and any other mode keeps g.a. orderFlag chooses whether the entity's color
     * goes in the first slot and the fill in the second, or the reverse; the border always goes in
     * the third.
     */
    private static void applyCyclicColors(Vector<EditableObject> entities, int base, int level, boolean orderFlag,
            g border, int fillMode, int hoverFlag) {
        int cnt = entities.size();
        g fill = g.a;
        for (int i = 0; i < cnt; i++) {
            EditableObject o = entities.get(i);
            g color = paletteColor(i % 5 + base, level);
            if (fillMode == 0) {
                fill = null;
            } else if (fillMode == 1)
                fill = color;
            if (orderFlag)
                applyColorSet(o, color, fill, border, hoverFlag);
            else
                applyColorSet(o, fill, color, border, hoverFlag);
        }
    }

    /**
     * both true selects fill mode 1, so one color fills both slots; false selects mode 2, which
     * leaves g.a in the fill slot.
     */
    private static void applyCyclicColorsFilled(Vector<EditableObject> entities, int base, int level,
            boolean orderFlag, g border, boolean both) {
        applyCyclicColors(entities, base, level, orderFlag, border, both ? 1 : 2, 0);
    }

    /**
     * Style 1 keeps the defaults, g.a, g.j and g.j. Style 4 cycles groups 4 to 8 at level 1, and
     * category 1 blends level 1 of two neighbouring groups; both return early. The other branches
     * set colors for the closing call, which uses hover value 10. For categories 3 to 6, both
     * decides whether the connect slot copies the marker color or gets g.a.
     */
    private static void applyOrderStyle(Vector<EditableObject> entities, int style, boolean both) {
        g markerColor = g.a;
        g connectColor = g.j;
        g shadow = g.j;
        int isBarLike = typeCategory(style);
        int grp = groupOfType(style);
        if (style == 2) {
            connectColor = paletteColor(1, 14);
            shadow = connectColor;
        } else if (style == 3) {
            markerColor = paletteColor(1, 16);
            connectColor = markerColor;
        } else if (style == 4) {
            applyCyclicColors(entities, 4, 1, true, shadow, 1, 10);
            return;
        } else if (isBarLike == 1) {
            applyGradientColorsWithHover(entities, null, paletteColor(grp, 1), paletteColor(grp + 1, 1), g.j,
                    true, true, 10);
            return;
        } else if (isBarLike == 2) {
            connectColor = paletteColor(grp, 0);
        } else if (isBarLike == 3 || isBarLike == 4 || isBarLike == 6) {
            markerColor = paletteColor(grp, 1);
            if (both)
                connectColor = markerColor;
            else
                connectColor = g.a;
        } else if (isBarLike == 5) {
            markerColor = paletteColor(grp, 7);
            if (both)
                connectColor = markerColor;
            else
                connectColor = g.a;
        }
        applyColorsToAll(entities, markerColor, connectColor, shadow, 10);
    }

    /**
     * Cycles from group 4 with hover value 0, leaving the level, slot order, border and fill mode
     * to the caller.
     */
    private static void applyDefaultCyclicColors(Vector<EditableObject> entities, int level, boolean orderFlag,
            g border, int fillMode) {
        applyCyclicColors(entities, 4, level, orderFlag, border, fillMode, 0);
    }

    private static void applyColorsToAll(Vector<EditableObject> entities, g color, g c2, g c3, int n) {
        for (EditableObject pt : entities)
            applyColorSet(pt, color, c2, c3, n);
    }

    /**
     * Only the second list is written, and only its second slot; the first and third are passed as
     * null. The first list is read only for style 4 and category 1. Styles 1 and any style with no
     * category leave the border at g.j. Categories 2 and 3 use level 10, category 4 level 11, and
     * categories 5 and 6 level 12.
     */
    private static void applyGroupStyle(Vector<EditableObject> entities, Vector<EditableObject> second, int style) {
        g border = g.j;
        int isBarLike = typeCategory(style);
        int grp = groupOfType(style);
        if (style == 2 || style == 3) {
            border = paletteColor(1, 21);
        } else if (style == 4) {
            // Style 4 borrows the line color of the first entity, and category 1 borrows the line
            // color of the last one. Either way entities must be non-empty.
            border = entities.get(0).getLineColorValue();
        } else if (isBarLike == 1) {
            border = entities.get(entities.size() - 1).getLineColorValue();
        } else if (isBarLike == 2 || isBarLike == 3) {
            border = paletteColor(grp, 10);
        } else if (isBarLike == 4) {
            border = paletteColor(grp, 11);
        } else if (isBarLike == 5 || isBarLike == 6) {
            border = paletteColor(grp, 12);
        }
        applyColorsToAll(second, null, border, null, 0);
    }

    /**
     * The common entry point, using g.a as the border wherever the chosen style uses one.
     */
    private static void applyGroupedStyle(Vector<EditableObject> entities, Vector<Integer> counts, int style,
            boolean orderFlag, boolean both, int level) {
        applyGroupedStyleExtended(entities, counts, style, orderFlag, both, level, g.a);
    }

    /**
     * Picks the coloring for a whole list from the style. Styles 1 to 3 use fixed palette entries,
     * style 4 cycles groups, and the categories choose between gradients, stepped runs, mirrored
     * runs and single colors. A style with no category, such as 40, writes nothing.
     */
    private static void applyGroupedStyleExtended(Vector<EditableObject> entities, Vector<Integer> counts, int style,
            boolean orderFlag, boolean both, int level, g border) {
        if (entities == null || entities.size() < 1)
            return;
        // An empty counts Vector means no grouping. Setting it to null makes the helpers below
        // treat each entity as its own category.
        if (counts != null && counts.isEmpty())
            counts = null;
        int isBarLike = typeCategory(style);
        int grp = groupOfType(style);
        if (style == 1) {
            applyColorsToAll(entities, g.a, g.j, g.j, 0);
        } else if (style == 2) {
            applyColorsToAll(entities, g.a, paletteColor(1, 13), paletteColor(1, 14), 0);
        } else if (style == 3) {
            g fill = paletteColor(1, 14);
            g stroke;
            if (both)
                stroke = fill;
            else
                stroke = paletteColor(1, 15);
            if (!orderFlag) {
                fill = paletteColor(1, 15);
                stroke = paletteColor(1, 14);
            }
            // The third slot is g.j when the leading color, the fill when orderFlag is set and the
            // stroke otherwise, is g.a, and g.a otherwise. When orderFlag is false, both has no
            // effect on this style.
            applyColorsToAll(entities, fill, stroke,
                    (orderFlag ? fill == g.a : stroke == g.a) ? g.j : g.a, 0);
        } else if (style == 4) {
            applyCyclicColorsFilled(entities, 4, level, orderFlag, border, both);
        } else if (isBarLike == 1) {
            // Blends group grp into group grp + 1 at the given level. Callers here pass level 0,
            // so each end is its group's shared entry: style 6 blends from paletteColor(5, 0) to
            // paletteColor(6, 0).
            applyGradientColors(entities, counts, paletteColor(grp, level), paletteColor(grp + 1, level), border,
                    orderFlag, both);
        } else if (isBarLike == 2) {
            // The second-slot color uses level 4 when orderFlag is set and the passed level
            // otherwise, so a caller's level counts only for orderFlag false.
            g text = paletteColor(grp, !orderFlag ? level : 4);
            applyColorsToAll(entities, g.a, text, g.j, 0);
        } else if (isBarLike == 3) {
            g fill = paletteColor(grp, 0);
            g stroke = both ? fill : g.a;
            if (orderFlag)
                applyColorsToAll(entities, fill, stroke, border, 0);
            else
                applyColorsToAll(entities, stroke, fill, border, 0);
        } else if (isBarLike == 4) {
            applyGroupColorsWithBorder(entities, counts, paletteColor(grp, 4), paletteColor(grp, 5),
                    orderFlag, both, border);
        } else if (isBarLike == 5) {
            applyGroupColorsPair(entities, counts, paletteColor(grp, 6), paletteColor(grp, 7),
                    orderFlag, both);
        } else if (isBarLike == 6) {
            // With orderFlag false, category 6 is redone as the category-4 style two numbers
            // lower: 13 → 11, 38 → 36.
            if (orderFlag) {
                applyGroupColorsWithBase(entities, counts, paletteColor(grp, 0), border, both);
            } else
                applyGroupedStyleExtended(entities, counts, style - 2, orderFlag, both, level,
                        border);
        }
    }

    private static void applyGradientColors(Vector<EditableObject> entities, Vector<Integer> counts, g first,
            g second, g border, boolean orderFlag, boolean both) {
        applyGradientColorsWithHover(entities, counts, first, second, border, orderFlag, both, 0);
    }

    /**
     * counts holds the sizes of consecutive runs of entities. Run i gets the blend at i / (n - 1),
     * where n is the number of runs, or one per entity when counts is null. The counts must not
     * add up to more than entities.size().
     */
    private static void applyGradientColorsWithHover(Vector<EditableObject> entities, Vector<Integer> counts, g first,
            g second, g border, boolean orderFlag, boolean both, int hoverFlag) {
        boolean nonzero = counts == null;
        int n = nonzero ? entities.size() : counts.size();
        int ncat = 0;
        for (int i = 0; i < n; i++) {
            int totalSeries = nonzero ? 1 : counts.get(i);
            for (int j = ncat; j < ncat + totalSeries; j++) {
                EditableObject o = entities.get(j);
                // With three runs the positions are 0, 0.5 and 1. With a single run the size
                // passed is 1, so the run takes the first color.
                g color = interpolateColor(first, second, i, n == 1 ? (float) n : n - 1);
                g c;
                if (both) {
                    c = color;
                } else
                    c = g.a;
                if (orderFlag)
                    applyColorSet(o, color, c, border, hoverFlag);
                else
                    applyColorSet(o, c, color, border, hoverFlag);
            }
            ncat += totalSeries;
        }
    }

    /**
     * All entities get the same first and third slots; only the hover value changes from run to
     * run. The second slot is null when both is set, unless first equals g.a, and g.a otherwise.
     */
    private static void applyGroupColorsWithBase(Vector<EditableObject> entities, Vector<Integer> counts, g first,
            g second, boolean both) {
        boolean nonzero = counts == null;
        int n = nonzero ? entities.size() : counts.size();
        int ncat = 0;
        for (int i = 0; i < n; i++) {
            int totalSeries = nonzero ? 1 : counts.get(i);
            for (int j = ncat; j < ncat + totalSeries; j++) {
                EditableObject o = entities.get(j);
                g surface;
                if (both)
                    surface = first;
                else
                    surface = g.a;
                // Integer division. n = 4 gives 12, 24, 36, 48; n = 3 gives 16, 32, 48; more than
                // 50 runs give 0 for all of them. A single run gets 10.
                int hoverFlag = n == 1 ? 10 : 50 / n * (i + 1);
                if (!surface.equals(g.a))
                    surface = null;
                applyColorSet(o, first, surface, second, hoverFlag);
            }
            ncat += totalSeries;
        }
    }

    private static void applyGroupColorsPair(Vector<EditableObject> entities, Vector<Integer> counts, g first,
            g second, boolean orderFlag, boolean both) {
        applyGroupColorsFull(entities, counts, first, second, orderFlag, both, true);
    }

    private static void applyGroupColorsWithBorder(Vector<EditableObject> entities, Vector<Integer> counts, g first,
            g second, boolean orderFlag, boolean both, g border) {
        applyGroupColorsStepped(entities, counts, first, second, orderFlag, both, true, border);
    }

    // Colors run from the first color at both ends to the second color in the middle.
    private static void applyGroupColorsFull(Vector<EditableObject> entities, Vector<Integer> counts, g first,
            g second, boolean orderFlag, boolean both, boolean keepFill) {
        boolean nonzero = counts == null;
        int n = nonzero ? entities.size() : counts.size();
        int ncat = 0;
        // With mid = n / 2 and size n % 2 + mid, run i uses index i up to mid and n - i after it.
        // For n = 4 the positions are 0, 1/2, 1, 1/2. For n = 5 they are 0, 1/3, 2/3, 2/3, 1/3.
        // For n = 1 the size is 1 and the index 0.
        for (int i = 0; i < n; i++) {
            int totalSeries = nonzero ? 1 : counts.get(i);
            int mid = n / 2;
            int idx = i > mid ? n - i : i;
            for (int j = ncat; j < ncat + totalSeries; j++) {
                EditableObject o = entities.get(j);
                g color = interpolateColor(first, second, (float) idx, (float) (n % 2 + mid));
                g c;
                if (both) {
                    c = color;
                } else
                    c = g.a;
                // keepFill false makes the fill slot null whatever both was, so the caller's both
                // flag has no effect.
                if (!keepFill)
                    c = null;
                g surface;
                // The third slot is g.j when the color in the first slot, chosen by orderFlag, is
                // g.a, and g.a otherwise. The check uses ==, so only that exact object counts.
                if (orderFlag ? color == g.a
                        : c == g.a)
                    surface = g.j;
                else
                    surface = g.a;
                if (orderFlag)
                    applyColorSet(o, color, c, surface, 0);
                else
                    applyColorSet(o, c, color, surface, 0);
            }
            ncat += totalSeries;
        }
    }

    private static void applyGroupColorsStepped(Vector<EditableObject> entities, Vector<Integer> counts, g first,
            g second, boolean orderFlag, boolean both, boolean keepFill, g border) {
        boolean nonzero = counts == null;
        int n = nonzero ? entities.size() : counts.size();
        int ncat = 0;
        for (int i = 0; i < n; i++) {
            int totalSeries = nonzero ? 1 : counts.get(i);
            for (int j = ncat; j < ncat + totalSeries; j++) {
                EditableObject o = entities.get(j);
                // Run i out of n goes i / n of the way in integer steps, so the last run stops one
                // step short of the second color. With n = 4 the runs sit at 0, 1/4, 2/4 and 3/4
                // of each difference, plus the spread remainder.
                g color = interpolateColorStep(first, second, i, n);
                g c;
                if (both) {
                    c = color;
                } else
                    c = g.a;
                if (!keepFill)
                    c = null;
                if (orderFlag)
                    applyColorSet(o, color, c, border, 0);
                else
                    applyColorSet(o, c, color, border, 0);
            }
            ncat += totalSeries;
        }
    }

    // Palette group used by a style, or -1 when the style has none.
    private static int groupOfType(int style) {
        // Styles come in blocks of five per group: 9–13 → 3, 14–18 → 4, and so on up to 34–38 → 8.
        // Styles 5 to 8 join groups 4 to 7, so their next group is at most 8 and their group minus
        // one is at least 3, both still inside the palette. Styles 1 to 4 and anything above 38
        // get -1.
        if (style >= 9 && style <= 13)
            return 3;
        if ((style >= 14 && style <= 18) || style == 5)
            return 4;
        if ((style >= 19 && style <= 23) || style == 6)
            return 5;
        if ((style >= 24 && style <= 28) || style == 7)
            return 6;
        if ((style >= 29 && style <= 33) || style == 8)
            return 7;
        if (style >= 34 && style <= 38)
            return 8;
        return -1;
    }

    /**
     * Only the chart's first child is used. Its first child shape gets the marker color, and the
     * first child shape of every descendant, gathered by collectChildren, gets the connect color.
     * This expects that first child to have child shapes. Style 1 and styles with no category keep
     * g.j for both.
     */
    private static void applyChildStyle(EditableObject o, int style) {
        if (o.getChildren() == null)
            return;
        EditableObject o2 = o.getChildren()[0];
        EditableObject marker = o2.getChildShapesAlt()[0];
        Vector<EditableObject> second = new Vector<>();
        collectChildren(o2, second, 0);
        g markerColor = g.j;
        g connectColor = g.j;
        int isBarLike = typeCategory(style);
        int grp = groupOfType(style);
        if (style == 2) {
            markerColor = paletteColor(1, 13);
            connectColor = paletteColor(1, 14);
        } else if (style == 3) {
            markerColor = paletteColor(1, 14);
            connectColor = paletteColor(1, 18);
        } else if (style == 4) {
            markerColor = paletteColor(4, 0);
            connectColor = paletteColor(3, 2);
        } else if (isBarLike == 1) {
            markerColor = paletteColor(grp, 0);
            connectColor = paletteColor(grp, 2);
        } else if (isBarLike == 4 || isBarLike == 2) {
            markerColor = paletteColor(grp, 4);
            connectColor = paletteColor(grp, 0);
        } else if (isBarLike == 3) {
            markerColor = paletteColor(grp, 0);
            connectColor = paletteColor(grp, 2);
        } else if (isBarLike == 5) {
            markerColor = paletteColor(grp, 6);
            connectColor = paletteColor(grp, 0);
        } else if (isBarLike == 6) {
            markerColor = paletteColor(grp, 0);
            connectColor = paletteColor(grp, 0);
        }
        applyPointColor(marker, markerColor);
        if (second.size() > 0) {
            for (EditableObject pt : second)
                applyPointColor(pt, connectColor);
        }
    }

    /**
     * The base argument is ignored by applyLevelStyle, so only the style number decides the
     * colors.
     */
    private static void applyDefaultStyle(Vector<EditableObject> entities, int style) {
        applyLevelStyle(entities, 4, style);
    }

    // Position of a style inside its palette group (1-6), or -1.
    private static int typeCategory(int style) {
        // For example, style 9 is category 2 and style 13 is category 6 within group 3, while
        // style 5 is category 1 in group 4. Styles 1 to 4 and anything above 38 get -1.
        switch (style) {
            case 5:
            case 6:
            case 7:
            case 8:
                return 1;
            case 9:
            case 14:
            case 19:
            case 24:
            case 29:
            case 34:
                return 2;
            case 10:
            case 15:
            case 20:
            case 25:
            case 30:
            case 35:
                return 3;
            case 11:
            case 16:
            case 21:
            case 26:
            case 31:
            case 36:
                return 4;
            case 12:
            case 17:
            case 22:
            case 27:
            case 32:
            case 37:
                return 5;
            case 13:
            case 18:
            case 23:
            case 28:
            case 33:
            case 38:
                return 6;
            default:
                return -1;
        }
    }

    /**
     * The chosen color goes in the first slot, null in the second and g.a in the third. Style 1
     * and styles with no category leave g.j in the first slot.
     */
    private static void applyAccentStyle(EditableObject target, int style) {
        g color = g.j;
        int kind = typeCategory(style);
        int grp = groupOfType(style);
        if (style == 2 || style == 3) {
            color = paletteColor(1, 13);
        } else if (style == 4) {
            color = paletteColor(4, 9);
        } else if (kind == 1 || kind == 4 || kind == 5 || kind == 6) {
            color = paletteColor(grp, 9);
        } else if (kind == 2 || kind == 3) {
            color = paletteColor(grp, 4);
        }
        applyColorSet(target, color, null, g.a, 0);
    }

    /**
     * The fill goes in the first slot: style 1 a fixed color, styles 2 and 3 level 18 of the
     * shared table, style 4 level 2 of group 3, and any other style level 2 of its own group. With
     * no group, that last case gives g.j. The second slot is null, the third g.a, and the hover
     * value is 60.
     */
    private static void applyMutedFillStyle(Vector<EditableObject> entities, int style) {
        g border = g.a;
        int grp = groupOfType(style);
        applyColorsToAll(entities, style == 1 ? ConstantPool.colorFromRgb(188, 188, 188)
                : style != 2 && style != 3 ? style == 4 ? paletteColor(3, 2) : paletteColor(grp, 2)
                        : paletteColor(1, 18), null, border, 60);
    }

    /**
     * Styles the single target with the fill in the first slot, g.a in the second and g.j in the
     * third. A style with no category leaves the fill at g.a.
     */
    private static void applyBackgroundStyle(EditableObject target, int style) {
        g fill = g.a;
        int kind = typeCategory(style);
        int grp = groupOfType(style);
        if (style == 1) {
            fill = paletteColor(1, 19);
        } else if (style == 2 || style == 3) {
            fill = paletteColor(1, 20);
        } else if (style == 4) {
            fill = paletteColor(4, 1);
        } else if (kind == 1) {
            fill = paletteColor(grp, 1);
        } else if (kind == 2 || kind == 3) {
            fill = paletteColor(grp, 8);
        } else if (kind == 4 || kind == 6) {
            fill = paletteColor(grp, 1);
        } else if (kind == 5) {
            fill = paletteColor(grp, 7);
        }
        applyColorSet(target, fill, g.a, g.j, 0);
    }

    /**
     * One fill for the whole list: it goes in the first slot, null in the second and g.j in the
     * third, so position does not change the color.
     */
    private static void applyFillStyle(Vector<EditableObject> entities, int style) {
        g fill = g.a;
        int kind = typeCategory(style);
        int grp = groupOfType(style);
        if (style == 1) {
            fill = paletteColor(1, 17);
        } else if (style == 2 || style == 3) {
            fill = paletteColor(1, 16);
        } else if (style == 4) {
            fill = paletteColor(4, 1);
        } else if (kind == 1 || kind == 2 || kind == 3 || kind == 4 || kind == 6) {
            fill = paletteColor(grp, 1);
        } else if (kind == 5) {
            fill = paletteColor(grp, 7);
        }
        applyColorsToAll(entities, fill, null, g.j, 0);
    }

    /**
     * Writes fill, border and label to the first, second and third slots. Only category 6 raises
     * the hover value, to 20.
     */
    private static void applySeriesFill(EditableObject target, int style) {
        g fill = g.a;
        g border = g.a;
        g label = g.a;
        int kind = typeCategory(style);
        int grp = groupOfType(style);
        int hoverFlag = 0;
        if (style == 1) {
            border = g.j;
            label = g.j;
        } else if (style == 2) {
            border = paletteColor(1, 13);
            label = paletteColor(1, 14);
        } else if (style == 3) {
            fill = paletteColor(1, 14);
        } else if (style == 4) {
            fill = paletteColor(3, 0);
        } else if (kind == 1) {
            // Category 1 steps back one group before taking the shared entry: style 5 (group 4)
            // uses group 3 and style 8 (group 7) uses group 6.
            grp--;
            fill = paletteColor(grp, 0);
        } else if (kind == 2) {
            border = paletteColor(grp, 4);
        } else if (kind == 3) {
            fill = paletteColor(grp, 0);
        } else if (kind == 4) {
            fill = paletteColor(grp, 4);
        } else if (kind == 5) {
            fill = paletteColor(grp, 10);
        } else if (kind == 6) {
            fill = paletteColor(grp, 0);
            hoverFlag = 20;
        }
        applyColorSet(target, fill, border, label, hoverFlag);
    }

    /**
     * Only styles 1 to 3 reach the closing call, taking level 19 or 20 of the shared table. Style
     * 4 cycles groups from 4 with a null second slot. Categories 2 and 3 use level 8, and
     * categories 4 to 6 blend from level 9 to another level of the same group with keepFill false.
     * A style with no category returns without writing.
     */
    private static void applyPointStyle(Vector<EditableObject> entities, int style) {
        int kind = typeCategory(style);
        int grp = groupOfType(style);
        int level;
        if (style == 1) {
            level = 19;
        } else if (style == 2 || style == 3) {
            level = 20;
        } else if (style == 4) {
            applyDefaultCyclicColors(entities, 0, true, g.a, 0);
            return;
        } else if (kind == 1) {
            applyGroupedStyle(entities, null, style, true, false, 0);
            return;
        } else if (kind == 2 || kind == 3) {
            applyColorsToAll(entities, paletteColor(grp, 8), null, g.j, 0);
            return;
        } else if (kind == 4) {
            applyGroupColorsStepped(entities, null, paletteColor(grp, 9), paletteColor(grp, 5), true, false, false,
                    g.a);
            return;
        } else if (kind == 5) {
            applyGroupColorsFull(entities, null, paletteColor(grp, 9), paletteColor(grp, 5), true, false, false);
            return;
        } else if (kind == 6) {
            applyGroupColorsStepped(entities, null, paletteColor(grp, 9), paletteColor(grp, 2), true, false, false,
                    g.a);
            return;
        } else {
            return;
        }
        // First slot from the shared table; the second and third slots are null.
        applyColorsToAll(entities, paletteColor(1, level), null, null, 0);
    }

    /**
     * Reads back a color that an earlier pass has already set, so callers run it after the grouped
     * style on the same object. Otherwise it would return whatever the object held before.
     */
    private static g elementColor(EditableObject object, int style) {
        g baseColor;
        // Styles 1 and 2 and every category-2 style (9, 14, 19, 24, 29, 34) read the fill
        // color. All others read the line color.
        if (style == 1 || style == 2 || style == 9 || style == 14 || style == 19 || style == 24
                || style == 29 || style == 34) {
            baseColor = object.getFillColorValue(); // choice: these styles put the palette color in the second slot of setColors (applyColorsToAll(g.a, color, ...)), the others in the first
        } else
            baseColor = object.getLineColorValue();
        return baseColor;
    }

    private static void applyGroupFill(Vector<EditableObject> entities, int style) {
        g fill = g.a;
        g border = g.a;
        g label = g.a;
        int kind = typeCategory(style);
        int grp = groupOfType(style);
        // Style 1 is handled apart from the chain below because none of that chain's branches
        // match it; the hover value is declared only after it.
        if (style == 1) {
            border = g.j;
            label = g.j;
        }
        int hoverFlag = 0;
        if (style == 2) {
            fill = paletteColor(1, 13);
            border = paletteColor(1, 14);
            label = g.j;
        } else if (style == 3) {
            fill = paletteColor(1, 14);
            border = paletteColor(1, 15);
            label = g.j;
        } else if (style == 4 || style == 5) {
            fill = paletteColor(3, 0);
        } else if (kind == 1) {
            // As in applySeriesFill, category 1 uses the group before its own: style 6 (group 5)
            // takes group 4's shared entry.
            grp--;
            fill = paletteColor(grp, 0);
        } else if (kind == 2) {
            border = paletteColor(grp, 4);
            label = g.j;
        } else if (kind == 3) {
            fill = paletteColor(grp, 0);
        } else if (kind == 4) {
            fill = paletteColor(grp, 4);
        } else if (kind == 5) {
            fill = paletteColor(grp, 10);
        } else if (kind == 6) {
            fill = paletteColor(grp, 0);
            hoverFlag = 20;
        }
        applyColorsToAll(entities, fill, border, label, hoverFlag);
    }
}
