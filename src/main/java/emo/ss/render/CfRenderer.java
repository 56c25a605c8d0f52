/*
 * Paints conditional-format data bars and icons inside a numeric cell, and measures the room an
 * icon takes. drawConditional unwraps the cell value, collects the cell's rules, then makes two
 * passes over them. Data-bar rules get their geometry from computeBarLayout and are filled,
 * bordered and split by a dashed axis. Icon-set rules pick an image through selectIcon, which
 * resolves each threshold with evalThreshold, and place it with barOffset, iconAlign and
 * alignOffset. iconWidth walks the same rules without drawing, and one gradient bounds object is
 * kept in a static field and reused by every call.
 */
package emo.ss.render;

import android.graphics.Canvas;

import com.android.a.a.ae;
import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.q;
import com.android.a.a.x;
import com.android.a.a.ah;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.commonkit.MeasureUtil;
import app.doors.DefaultAttrs;
import emo.gradient.GradientSpec;
import emo.ss.rangeset.RuleEntry;
import emo.ss.model.data.ConditionItem;
import emo.ss.model.data.ExtendedModel;
import emo.ss.model.data.ModelItem;
import emo.style.TextStyle;
import emo.system.IconLoader;

import java.util.Iterator;
import java.util.Vector;

public class CfRenderer {
    /**
     * Created by the first gradient-filled bar and afterwards only re-bounded with setBounds, so
     * its bounds are those of the most recent gradient bar.
     */
    private static com.android.a.a.ae barGradient;
    private static final com.android.a.a.e_2 dashStroke = new com.android.a.a.e_2((float) (MeasureUtil.pixelsPerPoint * 0.5d), 0, 0, 1.0f, new float[]{3.5f, 1.0f}, 0.0f);

    /**
     * Vertical icon offset within a row: align 1 and 3 put the icon 1 unit from the top, align 2
     * centres it in the height minus 3, and any other value puts it 2 units above the bottom. With
     * height 20 and iconHeight 12, align 2 gives 1 + (20 - 3 - 12) / 2 = 3.5 and align 4 gives 20
     * - 12 - 2 = 6.
     */
    private static float alignOffset(float height, int align, float iconHeight) {
        float ceil = (float) Math.ceil(3.0f);
        if (align != 1) {
            if (align != 2) {
                return align != 3 ? (height - iconHeight) - 2.0f : 1.0f;
            }
            return 1.0f + ((height - ceil) - iconHeight) / 2.0f;
        }
        return 1.0f;
    }

    /**
     * Horizontal icon offset: type 2 centres the icon, type 3 pushes it right less a margin, and
     * other types give 1. The margin truncates 300 / pixelsPerPoint before scaling back, so
     * pixelsPerPoint 1.5 gives 200 * 1.5 / 100 = 3; a 60-wide cell with a 16-wide icon then gives
     * 22 for type 2 and 41 for type 3.
     */
    private static float barOffset(TextStyle textStyle, float width, float iconWidth) {
        float margin = ((int) (300.0f / MeasureUtil.pixelsPerPoint)) * MeasureUtil.pixelsPerPoint / 100.0f;
        if (textStyle.type == 2) {
            return (width - iconWidth) / 2.0f;
        }
        return textStyle.type == 3 ? (width - iconWidth) - margin : 1.0f;
    }

    /**
     * Returns 1 without drawing when there is no attribute or value, when flags is positive, when
     * the unwrapped value is not a Number, or when no rules apply. Otherwise result starts at 1,
     * is ANDed with each data-bar rule's show-value setting and each icon-set rule's weight, and
     * is ORed with the layout's locked bit. At the end it also carries the last icon width shifted
     * left by 16: result 1 with a 16-wide icon gives 1 | 16 << 16 = 1048577.
     */
    public static int drawConditional(Canvas canvas, com.android.a.a.p graphics, SheetView sheetView, CellAttribute cellAttribute, TextStyle textStyle, int row, int column, int layoutIndex, int x, int y, int width, int height, int flags, float scale) {
        com.android.a.a.g borderColor;
        com.android.a.a.g fillColor;
        if (cellAttribute == null || cellAttribute.getCellValue() == null) {
            return 1;
        }
        if (flags > 0) {
            return 1;
        }
        Object number = emo.ss.model.format.ConditionalFormatter.unwrapValue(cellAttribute.getCellValue()); // choice: the cell value out of its formula wrappers; the Number test follows
        if (!(number instanceof Number)) {
            return 1;
        }
        Vector<RuleEntry> rules = emo.ss.model.format.ConditionalFormatter.collectRules(sheetView, row, column, 1);
        if (rules == null) {
            return 1;
        }
        double doubleValue = ((Number) number).doubleValue();
        com.android.a.a.q graphics2 = (com.android.a.a.q) graphics;
        Iterator<RuleEntry> it = rules.iterator();
        int result = 1;
        // data bars
        while (it.hasNext()) {
            RuleEntry ruleEntry = it.next();
            ModelItem item = ruleEntry.getData();
            if (item.getRuleType() == 2) {
                ConditionItem conditionItem = (ConditionItem) item;
                // Bars are laid out over the width less 4 and drawn from x + offset + 2 (or + 1
                // for negative bars), which leaves padding at both cell edges.
                int barWidth = width - 4;
                int[] barLayout = computeBarLayout(sheetView, doubleValue, row, column, ruleEntry, barWidth);
                if (barLayout != null) {
                    com.android.a.a.g color = graphics2.getColor();
                    // Zero takes the negative branch. Positive values get a border only when
                    // getBorderType is non-zero, while negative ones need it to be exactly 1, and
                    // a missing negative fill or border falls back to RED or BLACK.
                    if (doubleValue > 0.0d) {
                        com.android.a.a.g positiveFill = conditionItem.getFillColor();
                        borderColor = conditionItem.getBorderType() != 0 ? conditionItem.getBorderColor() : null;
                        fillColor = positiveFill;
                    } else {
                        if (conditionItem.isNegativeFillSame()) {
                            fillColor = conditionItem.getFillColor();
                        } else {
                            com.android.a.a.g negativeFill = conditionItem.getNegativeFillColor();
                            if (negativeFill == null) {
                                negativeFill = com.android.a.a.g.RED;
                            }
                            fillColor = negativeFill;
                        }
                        if (conditionItem.getBorderType() == 1) {
                            if (conditionItem.isNegativeBorderSame()) {
                                borderColor = conditionItem.getBorderColor();
                            } else {
                                borderColor = conditionItem.getNegativeBorderColor();
                                if (borderColor == null) {
                                    borderColor = com.android.a.a.g.BLACK;
                                }
                            }
                        } else {
                            borderColor = null;
                        }
                    }
                    // For any direction other than 1, the offset is mirrored from the right and
                    // the length negated, so the bar grows the other way: with barWidth 96, layout
                    // {24, 36} becomes offset 72 and length -36.
                    int offset = barLayout[0];
                    int direction = conditionItem.getDirection();
                    if (direction == 0) {
                        direction = sheetView.isRightToLeft() ? 2 : 1;
                    }
                    if (direction != 1) {
                        offset = barWidth - offset;
                    }
                    int length = barLayout[1];
                    if (direction != 1) {
                        length = -length;
                    }
                    if (length != 0) {
                        if (length > 0) {
                            // A positive bar starts just right of the axis; with x 100, offset 24
                            // and length 36 it covers 126 to 162.
                            int barX = x + offset + 2;
                            if (conditionItem.getFillType() == 0) {
                                graphics2.setPaint(fillColor);
                            } else {
                                // The gradient box starts at the bar and is 1.75 times its length,
                                // with the fill color listed first.
                                com.android.a.a.ae gradientRect = barGradient;
                                if (gradientRect == null) {
                                    barGradient = new com.android.a.a.ae(barX, y + 1, (int) (length * 1.75d), height - 4);
                                } else {
                                    gradientRect.setBounds(barX, y + 1, (int) (length * 1.75d), height - 4);
                                }
                                graphics2.setPaint(new GradientSpec(1, 0, barGradient, new float[]{1.0f}, new com.android.a.a.g[]{fillColor, com.android.a.a.g.WHITE}));
                            }
                            int barY = y + 1;
                            graphics2.fillRect(barX, barY, length, height - 4);
                            if (borderColor != null) {
                                graphics2.setColor(borderColor);
                                graphics2.drawRect(barX, barY, length, height - 4);
                            }
                        } else {
                            // A negative bar ends at the axis: barX steps left by the length and
                            // the drawn width is -length. With x 100, offset 72 and length -36 it
                            // covers 137 to 173, where the axis sits at x + offset + 1.
                            int barX = x + offset + 1 + length;
                            if (conditionItem.getFillType() == 0) {
                                graphics2.setPaint(fillColor);
                            } else {
                                com.android.a.a.ae gradientRect = barGradient;
                                if (gradientRect == null) {
                                    // With length -40, the box starts (int)(-30), that is 30
                                    // units, left of barX and is 70 wide, so it ends at the bar's
                                    // right edge; the color order is reversed.
                                    barGradient = new com.android.a.a.ae(barX + ((int) (length * 0.75d)), y + 1, -((int) (length * 1.75d)), height - 4);
                                } else {
                                    gradientRect.setBounds(barX + ((int) (length * 0.75d)), y + 1, -((int) (length * 1.75d)), height - 4);
                                }
                                graphics2.setPaint(new GradientSpec(1, 0, barGradient, new float[]{1.0f}, new com.android.a.a.g[]{com.android.a.a.g.WHITE, fillColor}));
                            }
                            int barY = y + 1;
                            graphics2.fillRect(barX, barY, -length, height - 4);
                            if (borderColor != null) {
                                graphics2.setColor(borderColor);
                                graphics2.drawRect(barX, barY, -length, height - 4);
                            }
                        }
                    }
                    // dashed axis line between negative and positive bars
                    if (offset > 0 && offset < barWidth) {
                        // The stroke and color are saved and put back so that the dashed stroke
                        // and axis color do not carry into later painting. The line spans the full
                        // cell height.
                        com.android.a.a.ah stroke = graphics2.getStroke();
                        com.android.a.a.g previousColor = graphics2.getColor();
                        com.android.a.a.g axisColor = conditionItem.getAxisColor();
                        if (axisColor == null) {
                            axisColor = com.android.a.a.g.BLACK;
                        }
                        graphics2.setColor(axisColor);
                        graphics2.setStroke(dashStroke);
                        int axisX = x + offset + 1;
                        graphics2.drawLine(axisX, y, axisX, y + height);
                        graphics2.setColor(previousColor);
                        graphics2.setStroke(stroke);
                    }
                    graphics2.setColor(color);
                }
                // Applied for every data-bar rule, even when computeBarLayout returned null and
                // nothing was drawn.
                result &= conditionItem.getShowValue();
            }
        }
        // Icons scale with the cell's font size relative to the default; without a text style they
        // keep their natural size.
        float fontScale = textStyle == null ? 1.0f : textStyle.fontSize / DefaultAttrs.defaultFontSize;
        Iterator<RuleEntry> it2 = rules.iterator();
        float iconWidth = 0.0f;
        // icon sets
        while (it2.hasNext()) {
            RuleEntry ruleEntry = it2.next();
            ModelItem item = ruleEntry.getData();
            if (item.getRuleType() == 3) {
                // Java binds & before |, so this is (result & weight) | locked: a locked layout
                // turns bit 0 back on whatever the earlier ANDs gave.
                result = result & ((ExtendedModel) item).getWeight() | (((emo.ss.model.sheetconfig.ObjectLayout) sheetView.getLayout(layoutIndex)).isLocked() ? 1 : 0);
                // && binds before ||, so an icon is drawn and the walk goes on when the style has
                // neither snap nor leading, or when result is no longer 1. Otherwise result is
                // returned at once, without the icon width. textStyle must be non-null here, since
                // its fields are read.
                if (!textStyle.snap && textStyle.leading == 0 || result != 1) {
                    com.android.a.a.x selectIcon = selectIcon(sheetView, doubleValue, row, column, ruleEntry);
                    if (selectIcon != null) {
                        // The font-scaled width, without scale, is what the packed return value
                        // carries; the drawn width also applies scale.
                        iconWidth = selectIcon.getWidth(null) * fontScale;
                        float iconHeight = selectIcon.getWidth(null) * fontScale;
                        if (scale != 1.0f) {
                            iconHeight = (int) (iconHeight * scale);
                        }
                        // With result 0 the icon follows the text style's alignment type through
                        // barOffset; otherwise it sits 1 unit in from the left edge.
                        float iconX = result == 0 ? x + barOffset(textStyle, width, (int) (iconWidth * scale)) : x + 1;
                        int iconAlign = iconAlign(textStyle);
                        // Code 3 from iconAlign becomes 4 unless textDirection is 3, so
                        // alignOffset puts the icon near the bottom instead of at the top.
                        if (iconAlign == 3 && textStyle.textDirection != 3) {
                            iconAlign = 4;
                        }
                        graphics2.drawImage(selectIcon, (int) iconX, (int) (y + alignOffset(height, iconAlign, iconHeight)), (int) (iconWidth * scale), (int) iconHeight, null);
                    }
                    continue;
                }
                return result;
            }
        }
        // The locked bit is ORed in again, and the truncated width of the last drawn icon occupies
        // bit 16 upward, so result >> 16 recovers it.
        return result | (((emo.ss.model.sheetconfig.ObjectLayout) sheetView.getLayout(layoutIndex)).isLocked() ? 1 : 0) | (((int) iconWidth) << 16);
    }

    /**
     * Maps a text style to an alignOffset code: null gives 2, and a textDirection of at most 2
     * gives textDirection + 1. Otherwise snap gives 1, negative leading gives 1, type 4 gives 4
     * and any other type gives 3.
     */
    private static int iconAlign(TextStyle textStyle) {
        if (textStyle == null) {
            return 2;
        }
        if (textStyle.textDirection <= 2) {
            return textStyle.textDirection + 1;
        }
        if (textStyle.snap) {
            return 1;
        }
        return textStyle.leading >= 0 ? textStyle.type == 4 ? 4 : 3 : 1;
    }

    /**
     * One pass over the rules, without drawing. Returns 0 for a null or non-numeric value or when
     * there are no rules. Returns -1 as soon as an icon-set rule with weight 0, or a data-bar rule
     * with show value 0, comes first. Otherwise the first icon-set rule that yields an icon
     * decides: a 16-wide icon at font scale 1.25 returns (int)(20 + 0.5) = 20.
     */
    public static int iconWidth(SheetView sheetView, Object value, TextStyle textStyle, int row, int column) {
        if (value == null) {
            return 0;
        }
        Object number = emo.ss.model.format.ConditionalFormatter.unwrapValue(value); // choice: the same first-commit name as line 86 (joined onto unwrapValue there); the Number test follows
        if (!(number instanceof Number)) {
            return 0;
        }
        Vector<RuleEntry> rules = emo.ss.model.format.ConditionalFormatter.collectRules(sheetView, row, column, 1);
        if (rules == null) {
            return 0;
        }
        double doubleValue = ((Number) number).doubleValue();
        Iterator<RuleEntry> it = rules.iterator();
        while (it.hasNext()) {
            RuleEntry ruleEntry = it.next();
            int type = ruleEntry.getData().getRuleType();
            if (type == 3) {
                if (((ExtendedModel) ruleEntry.getData()).getWeight() == 0) {
                    return -1;
                }
                com.android.a.a.x selectIcon = selectIcon(sheetView, doubleValue, row, column, ruleEntry);
                if (selectIcon != null) {
                    float fontScale = textStyle == null ? 1.0f : textStyle.fontSize / DefaultAttrs.defaultFontSize;
                    return (int) ((selectIcon.getWidth(null) * fontScale) + 0.5d);
                }
                // An icon-set rule whose thresholds match no icon is passed over, and later rules
                // are still tried.
                continue;
            }
            if (type == 2 && ((ConditionItem) ruleEntry.getData()).getShowValue() == 0) {
                return -1;
            }
        }
        return 0;
    }

    private static com.android.a.a.x loadIcon(int iconId) {
        return IconLoader.getIcon(iconId, true);
    }

    // Walks the icon thresholds from the top down; operator 4 compares strictly, 6 inclusively.
    private static com.android.a.a.x selectIcon(SheetView sheetView, double d, int row, int column, RuleEntry ruleEntry) {
        ExtendedModel extendedModel = (ExtendedModel) ruleEntry.getData();
        // An empty or null list gives no icon; Vector.copyInto throws ArrayStoreException if any
        // element is not a Double.
        Vector<Object> valueList = emo.ss.model.format.ConditionalFormatter.getRuleValues(sheetView, extendedModel);
        int length = valueList == null ? 0 : valueList.size();
        if (length > 0) {
            Double[] rangeValues = new Double[length];
            valueList.copyInto(rangeValues);
            // Slot i gives the threshold type (getSlotCount), the operator (getSlotSize), the icon
            // id (getSlotInt) and the threshold formula (getSlotValue); an operator other than 4
            // or 6 never matches.
            int type0 = extendedModel.getSlotCount(0);
            int op0 = extendedModel.getSlotSize(0);
            int icon0 = extendedModel.getSlotInt(0);
            Object threshold0 = evalThreshold(type0, extendedModel.getSlotValue(0), rangeValues, sheetView, ruleEntry.minStartRow(), ruleEntry.minStartColumn(), row, column);
            // A threshold that is not a Number ends the search with no icon.
            if (!(threshold0 instanceof Number)) {
                return null;
            }
            double limit0 = ((Number) threshold0).doubleValue();
            if (op0 == 4 && d > limit0 || op0 == 6 && d >= limit0) {
                return loadIcon(icon0);
            }
            int type1 = extendedModel.getSlotCount(1);
            int op1 = extendedModel.getSlotSize(1);
            int icon1 = extendedModel.getSlotInt(1);
            Object threshold1 = evalThreshold(type1, extendedModel.getSlotValue(1), rangeValues, sheetView, ruleEntry.minStartRow(), ruleEntry.minStartColumn(), row, column);
            if (!(threshold1 instanceof Number)) {
                return null;
            }
            double limit1 = ((Number) threshold1).doubleValue();
            // Slot i's icon needs the value to fail slot i-1's test and pass its own, which forms
            // descending bands. With op 6, thresholds 67 and 33, and no slot 2 value: 80 picks
            // icon0, 50 picks icon1, and 10, being below 33, picks icon2.
            if ((op0 == 4 && d <= limit0 || op0 == 6 && d < limit0)
                    && (op1 == 4 && d > limit1 || op1 == 6 && d >= limit1)) {
                return loadIcon(icon1);
            }
            int icon2 = extendedModel.getSlotInt(2);
            Object value2 = extendedModel.getSlotValue(2);
            // A null slot value closes the set: a value below the previous threshold takes this
            // slot's icon, and nothing else matches.
            if (value2 == null) {
                if (op1 == 4 && d <= limit1 || op1 == 6 && d < limit1) {
                    return loadIcon(icon2);
                }
                return null;
            }
            int type2 = extendedModel.getSlotCount(2);
            int op2 = extendedModel.getSlotSize(2);
            Object threshold2 = evalThreshold(type2, value2, rangeValues, sheetView, ruleEntry.minStartRow(), ruleEntry.minStartColumn(), row, column);
            if (!(threshold2 instanceof Number)) {
                return null;
            }
            double limit2 = ((Number) threshold2).doubleValue();
            if ((op1 == 4 && d <= limit1 || op1 == 6 && d < limit1)
                    && (op2 == 4 && d > limit2 || op2 == 6 && d >= limit2)) {
                return loadIcon(icon2);
            }
            Object value3 = extendedModel.getSlotValue(3);
            int icon3 = extendedModel.getSlotInt(3);
            if (value3 == null) {
                if (op2 == 4 && d <= limit2 || op2 == 6 && d < limit2) {
                    return loadIcon(icon3);
                }
                return null;
            }
            int type3 = extendedModel.getSlotCount(3);
            int op3 = extendedModel.getSlotSize(3);
            Object threshold3 = evalThreshold(type3, value3, rangeValues, sheetView, ruleEntry.minStartRow(), ruleEntry.minStartColumn(), row, column);
            if (!(threshold3 instanceof Number)) {
                return null;
            }
            double limit3 = ((Number) threshold3).doubleValue();
            if ((op2 == 4 && d <= limit2 || op2 == 6 && d < limit2)
                    && (op3 == 4 && d > limit3 || op3 == 6 && d >= limit3)) {
                return loadIcon(icon3);
            }
            Object value4 = extendedModel.getSlotValue(4);
            int icon4 = extendedModel.getSlotInt(4);
            if (value4 == null) {
                if (op3 == 4 && d <= limit3 || op3 == 6 && d < limit3) {
                    return loadIcon(icon3);
                }
                return null;
            }
            int type4 = extendedModel.getSlotCount(4);
            int op4 = extendedModel.getSlotSize(4);
            Object threshold4 = evalThreshold(type4, value4, rangeValues, sheetView, ruleEntry.minStartRow(), ruleEntry.minStartColumn(), row, column);
            if (!(threshold4 instanceof Number)) {
                return null;
            }
            double limit4 = ((Number) threshold4).doubleValue();
            if ((op3 == 4 && d <= limit3 || op3 == 6 && d < limit3)
                    && (op4 == 4 && d > limit4 || op4 == 6 && d >= limit4)) {
                return loadIcon(icon4);
            }
            if (op4 == 4 && d <= limit4 || op4 == 6 && d < limit4) {
                return loadIcon(icon4);
            }
            return null;
        }
        return null;
    }

    /**
     * Types 0 and 1 evaluate the formula relative to baseRow and baseColumn. Type 8 takes it as a
     * percent of the span from firstFiniteValue to lastFiniteValue, type 9 as a percentile of
     * rangeValues, and other types give null. Non-numeric results pass through. Example for type
     * 8: a span of 10 to 50 and a value of 25 give 10 + 40 * 0.25 = 20.
     */
    public static Object evalThreshold(int type, Object formula, Double[] rangeValues, SheetView sheetView, int baseRow, int baseColumn, int row, int column) {
        if (type == 0 || type == 1) {
            return emo.ss.model.format.ConditionalFormatter.evaluateValue(sheetView, formula, baseRow, baseColumn, row, column);
        }
        if (type != 8) {
            if (type != 9) {
                return null;
            }
            Object percentile = emo.ss.model.format.ConditionalFormatter.evaluateValue(sheetView, formula, baseRow, baseColumn, row, column);
            return !(percentile instanceof Number) ? percentile : Double.valueOf(emo.ss.model.format.ConditionalFormatter.percentile(rangeValues, ((Number) percentile).doubleValue() / 100.0d));
        }
        Object percent = emo.ss.model.format.ConditionalFormatter.evaluateValue(sheetView, formula, baseRow, baseColumn, row, column);
        if (!(percent instanceof Number)) {
            return percent;
        }
        double doubleValue = ((Number) percent).doubleValue() / 100.0d;
        double minValue = emo.ss.model.format.ConditionalFormatter.firstFiniteValue(rangeValues);
        return Double.valueOf(minValue + ((emo.ss.model.format.ConditionalFormatter.lastFiniteValue(rangeValues) - minValue) * doubleValue));
    }

    // Returns the axis offset and the signed bar length.
    private static int[] computeBarLayout(SheetView sheetView, double d, int row, int column, RuleEntry ruleEntry, int barWidth) {
        ConditionItem conditionItem = (ConditionItem) ruleEntry.getData();
        Vector<Object> valueList = emo.ss.model.format.ConditionalFormatter.getRuleValues(sheetView, conditionItem);
        int size = valueList == null ? 0 : valueList.size();
        if (size <= 0) {
            return null;
        }
        Double[] rangeValues = new Double[size];
        valueList.copyInto(rangeValues);
        // Min type 0 uses firstFiniteValue for subtype 38, the evaluated formula for subtype 7,
        // and 0 for any other subtype. Types 1, 8 and 9 follow evalThreshold's rules, type 40
        // takes the first element capped at 0, and any other type or a non-numeric formula returns
        // null.
        int minType = conditionItem.getMinType();
        int minSubType = conditionItem.getMinSubType();
        Object minFormula = conditionItem.getMinValue();
        double low;
        if (minType == 0) {
            if (minSubType == 38) {
                low = emo.ss.model.format.ConditionalFormatter.firstFiniteValue(rangeValues);
            } else if (minSubType != 7) {
                low = 0.0d;
            } else {
                Object evaluated = emo.ss.model.format.ConditionalFormatter.evaluateValue(sheetView, minFormula, ruleEntry.minStartRow(), ruleEntry.minStartColumn(), row, column);
                if (!(evaluated instanceof Number)) {
                    return null;
                }
                low = ((Number) evaluated).doubleValue();
            }
        } else if (minType == 1) {
            Object evaluated = emo.ss.model.format.ConditionalFormatter.evaluateValue(sheetView, minFormula, ruleEntry.minStartRow(), ruleEntry.minStartColumn(), row, column);
            if (!(evaluated instanceof Number)) {
                return null;
            }
            low = ((Number) evaluated).doubleValue();
        } else if (minType == 8) {
            Object evaluated = emo.ss.model.format.ConditionalFormatter.evaluateValue(sheetView, minFormula, ruleEntry.minStartRow(), ruleEntry.minStartColumn(), row, column);
            if (!(evaluated instanceof Number)) {
                return null;
            }
            double percent = ((Number) evaluated).doubleValue() / 100.0d;
            double minValue = emo.ss.model.format.ConditionalFormatter.firstFiniteValue(rangeValues);
            low = minValue + ((emo.ss.model.format.ConditionalFormatter.lastFiniteValue(rangeValues) - minValue) * percent);
        } else if (minType == 9) {
            Object evaluated = emo.ss.model.format.ConditionalFormatter.evaluateValue(sheetView, minFormula, ruleEntry.minStartRow(), ruleEntry.minStartColumn(), row, column);
            if (!(evaluated instanceof Number)) {
                return null;
            }
            low = emo.ss.model.format.ConditionalFormatter.percentile(rangeValues, ((Number) evaluated).doubleValue() / 100.0d);
        } else if (minType == 40) {
            low = rangeValues[0] > 0.0d ? 0.0d : rangeValues[0];
        } else {
            return null;
        }
        // The max settings mirror the min ones with subtypes 39 and 6; type 40 takes the last
        // element floored at 0.
        int maxType = conditionItem.getMaxType();
        int maxSubType = conditionItem.getMaxSubType();
        Object maxFormula = conditionItem.getMaxValue();
        double high;
        if (maxType == 0) {
            if (maxSubType == 39) {
                high = emo.ss.model.format.ConditionalFormatter.lastFiniteValue(rangeValues);
            } else if (maxSubType != 6) {
                high = 0.0d;
            } else {
                Object evaluated = emo.ss.model.format.ConditionalFormatter.evaluateValue(sheetView, maxFormula, ruleEntry.minStartRow(), ruleEntry.minStartColumn(), row, column);
                if (!(evaluated instanceof Number)) {
                    return null;
                }
                high = ((Number) evaluated).doubleValue();
            }
        } else if (maxType == 1) {
            Object evaluated = emo.ss.model.format.ConditionalFormatter.evaluateValue(sheetView, maxFormula, ruleEntry.minStartRow(), ruleEntry.minStartColumn(), row, column);
            if (!(evaluated instanceof Number)) {
                return null;
            }
            high = ((Number) evaluated).doubleValue();
        } else if (maxType == 8) {
            Object evaluated = emo.ss.model.format.ConditionalFormatter.evaluateValue(sheetView, maxFormula, ruleEntry.minStartRow(), ruleEntry.minStartColumn(), row, column);
            if (!(evaluated instanceof Number)) {
                return null;
            }
            double percent = ((Number) evaluated).doubleValue() / 100.0d;
            double minValue = emo.ss.model.format.ConditionalFormatter.firstFiniteValue(rangeValues);
            high = minValue + ((emo.ss.model.format.ConditionalFormatter.lastFiniteValue(rangeValues) - minValue) * percent);
        } else if (maxType == 9) {
            Object evaluated = emo.ss.model.format.ConditionalFormatter.evaluateValue(sheetView, maxFormula, ruleEntry.minStartRow(), ruleEntry.minStartColumn(), row, column);
            if (!(evaluated instanceof Number)) {
                return null;
            }
            high = emo.ss.model.format.ConditionalFormatter.percentile(rangeValues, ((Number) evaluated).doubleValue() / 100.0d);
        } else if (maxType == 40) {
            int last = size - 1;
            high = rangeValues[last] < 0.0d ? 0.0d : rangeValues[last];
        } else {
            return null;
        }
        int axisPosition = conditionItem.getAxisPosition();
        // Sorting low and high keeps min <= max even when the settings are swapped.
        double min = Math.min(low, high);
        double max = Math.max(low, high);
        double range = max - min;
        int length;
        if (axisPosition == 0) {
            if (!(min > 0.0d)) {
                // When the whole range is negative, the axis stays at the right end, values at or
                // above 0 draw nothing, and a negative value grows left from its distance past the
                // smallest magnitude. With min -50, max -10, d -30 and width 96: ratio (30 - 10) /
                // 40 = 0.5, length -48, limited to -96.
                if (max < 0.0d) {
                    if (d >= 0.0d) {
                        length = 0;
                    } else {
                        double smallest = Math.min(Math.abs(min), Math.abs(max));
                        Math.max(Math.abs(min), Math.abs(max));
                        double ratio;
                        if (range == 0.0d) {
                            ratio = 0.5d;
                        } else {
                            ratio = (Math.abs(d) - smallest) / range;
                        }
                        length = -Math.abs((int) (barWidth * ratio + (ratio > 0.0d ? 0.5d : -0.5d)));
                        int limit = -barWidth;
                        if (length < limit) {
                            length = limit;
                        }
                    }
                } else {
                    // When the range spans zero, the axis sits at width * |min| / (|min| + |max|),
                    // or in the middle if both are 0. With min -20, max 60 and width 96 the axis
                    // is 24; d 30 gives (int)(72 * 0.5 + 0.5) = 36, d -10 gives (int)(-12.5) =
                    // -12, and each side is clamped at the axis span.
                    int axis;
                    if (min == 0.0d && max == 0.0d) {
                        axis = barWidth / 2;
                    } else {
                        axis = (int) (barWidth * Math.abs(min) / (Math.abs(min) + Math.abs(max)));
                    }
                    if (d < 0.0d) {
                        double ratio = d / Math.abs(min);
                        if (ratio < -1.0d) {
                            length = -axis;
                        } else {
                            length = (int) (axis * ratio - 0.5d);
                        }
                        barWidth = axis;
                    } else if (!(d > 0.0d)) {
                        barWidth = axis;
                        length = 0;
                    } else {
                        double ratio = d / max;
                        length = barWidth - axis;
                        if (!(ratio > 1.0d)) {
                            length = (int) (length * ratio + 0.5d);
                        }
                        barWidth = axis;
                    }
                }
            } else if (d <= 0.0d) {
                barWidth = 0;
                length = 0;
            } else {
                double ratio;
                if (range == 0.0d) {
                    ratio = 0.5d;
                } else {
                    ratio = (d - min) / range;
                }
                int scaled;
                if (ratio < 0.0d) {
                    scaled = 0;
                } else {
                    scaled = (int) (barWidth * ratio + 0.5d);
                }
                if (scaled <= barWidth) {
                    barWidth = scaled;
                }
                length = barWidth;
                barWidth = 0;
            }
        } else if (axisPosition == 1) {
            // The axis is fixed at the middle; d is clamped to [min, max] and scaled by half the
            // width over the larger magnitude, rounded away from zero. With width 96, min -20 and
            // max 60: d 30 gives 24, and d -40 is clamped to -20, giving (int)(-16.5) = -16.
            barWidth /= 2;
            if (min == 0.0d && max == 0.0d) {
                length = 0;
            } else {
                double largest = Math.max(Math.abs(max), Math.abs(min));
                if (!(d >= max)) {
                    if (d <= min) {
                        max = min;
                    } else {
                        max = d;
                    }
                }
                length = (int) (barWidth * max / largest + (max > 0.0d ? 0.5d : -0.5d));
            }
        } else if (axisPosition != 2) {
            barWidth = 0;
            length = 0;
        } else {
            // Measured from the left edge by (d - min) / range, or halfway when range is 0: with
            // min 0, max 100, d 25 and width 96 it gives (int)24.5 = 24.
            barWidth = (int) (barWidth * (range == 0.0d ? 0.5d : (d - min) / range) + 0.5d);
            length = barWidth;
            barWidth = 0;
        }
        return new int[]{barWidth, length};
    }
}
