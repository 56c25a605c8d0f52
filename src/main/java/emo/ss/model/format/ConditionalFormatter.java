/*
 * Evaluates the conditional-format rules attached to a sheet's data ranges and turns them into
 * cell styles, gradient colors and band results. collectRules finds the rule entries whose rects
 * contain a cell. Per rect it keeps only the highest-sort-order rule of mode 0 or 1, of mode 2 and
 * of mode 3, tests every other rule through matchesRule, and sorts the entries by sort order.
 * applyCellStyle, mergeCellStyle and copyConditionalFormat walk those entries, while
 * getColorScaleColor and getDataBarIndex compute gradient and band results. Range-wide statistics
 * come from two static caches keyed by rule that fill on first use and are emptied only by
 * clearCaches, and formula conditions run after evaluateFormulaAt stores the rule's base cell in
 * the shared position array under the class lock.
 */
package emo.ss.model.format;

import com.android.a.a.g;

import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.CharCodes;
import emo.commonkit.ConstantPool;
import emo.commonkit.link.ChainValue;
import emo.commonkit.media.MediaObject;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.doors.object.FormulaCommonError;
import emo.simpletext.model.ComposeElement;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.model.MergeRange;
import emo.ss.model.data.ExtendedModel;
import emo.ss.model.data.GradientData;
import emo.ss.model.data.ModelItem;
import emo.ss.model.data.ModelList;
import emo.ss.render.CfRenderer;
import emo.ss.rangeset.RuleEntry;
import emo.sheet.StyleAttrCache;
import emo.ss1.attr.AttrOps;
import emo.sheet.data.LongValue;
import emo.sheet.data.NumberValue;
import emo.style.PictureObject;
import emo.style.TextStyle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

public class ConditionalFormatter {
    /**
     * Two-element array holding the base row and column last given to evaluateFormulaAt. It is
     * created on the first call and reused afterwards, it is null until then, and getPosition
     * hands out this same array.
     */
    private static int[] position;
    /**
     * Per-rule list of every numeric value in the ranges that carry the rule, sorted ascending.
     * getRuleValues fills it, gradients, bands, top/bottom and statistic rules read it, and only
     * clearCaches empties it. Lookups go through the rule's equals and hashCode.
     */
    private static HashMap<ModelItem, Vector<Object>> numericValueCache;
    /**
     * Per-rule String array of the display strings of every non-empty cell in the rule's ranges,
     * in scan order. getTextValues fills it for duplicate and unique rules, and clearCaches
     * empties it.
     */
    private static HashMap textValueCache;
    /**
     * Shared comparator used by compareValues, created on its first call.
     */
    private static CharCodes comparator;

    public ConditionalFormatter() {
    }

    /**
     * Returns the first element that is neither positive nor negative infinity, so on an ascending
     * array such as [-Infinity, 2, 5] it yields 2, the smallest finite value. NaN counts as finite
     * here because Double.isInfinite is false for it. When every element is infinite the first one
     * is returned. The array must hold at least one element, and callers here only build it when
     * the value count is positive.
     */
    public static double firstFiniteValue(Double[] values) {
        int length = values.length;

        for (int index = 0; index < length; ++index) {
            if (!Double.isInfinite(values[index].doubleValue())) {
                return values[index];
            }
        }

        return values[0];
    }

    /**
     * Mirror of firstFiniteValue that scans from the end: on an ascending array such as [1, 4,
     * Infinity] it yields 4, the largest finite value. When all elements are infinite it falls
     * back to the last one, and the array must not be empty.
     */
    public static double lastFiniteValue(Double[] values) {
        int last = values.length - 1;

        for (int index = last; index >= 0; --index) {
            if (!Double.isInfinite(values[index].doubleValue())) {
                return values[index];
            }
        }

        return values[last];
    }

    /**
     * Linearly interpolated percentile of values, with fraction between 0 and 1 inclusive; any
     * fraction outside that range returns NaN without touching the array. Example with [10, 20,
     * 30, 40, 50] and fraction 0.3: last is 4, rank 1.2, lower 1, upper 2 and weight 0.2, giving
     * 30 * 0.2 + 20 * 0.8 = 22.
     */
    public static double percentile(Double[] values, double fraction) {
        if (!(fraction < 0.0D) && !(fraction > 1.0D)) {
            // Sorts the caller's array in place. Arrays copied from getRuleValues are already
            // ascending, so their order stays the same.
            Arrays.sort(values);
            int last = values.length - 1;
            double rank = fraction * last;
            // rank is never negative here, so the int cast gives the floor of the rank.
            int lower = (int) rank;
            int upper = lower + 1;
            // Fraction 1.0 puts rank exactly on the last index, which has no upper neighbour. With
            // five values, rank 4 returns values[4] directly instead of reading index 5.
            if (upper > last) {
                return values[lower];
            }
            double weight = rank - lower;
            return values[upper] * weight + values[lower] * (1.0D - weight);
        } else {
            return Double.NaN;
        }
    }

    // Walks up to five threshold slots and returns the result stored with the band that holds the value.
    private static int findMatchingBand(SheetView sheet, double value, int row, int column, RuleEntry entry) {
        // Casts without a check, so the entry's data must be an ExtendedModel. The slot getters
        // below describe up to five threshold slots, numbered 0 to 4.
        ExtendedModel model = (ExtendedModel) entry.getData();
        // The cached ascending list is copied into an array, so the shared cached Vector itself is
        // never handed to evalThreshold.
        Vector<Object> values = getRuleValues(sheet, model);
        int count = values == null ? 0 : values.size();
        if (count > 0) {
            Double[] sorted = new Double[count];
            values.copyInto(sorted);
            // For each slot, getSlotCount gives the threshold type passed to
            // CfRenderer.evalThreshold, getSlotSize gives the operator and getSlotInt gives the
            // result returned for that band. Operator 4 tests value > limit and operator 6 tests
            // value >= limit; any other operator never matches.
            int type0 = model.getSlotCount(0);
            int operator0 = model.getSlotSize(0);
            int result0 = model.getSlotInt(0);
            // Thresholds are evaluated against the sorted values, with the rule's top-left cell as
            // origin and the current cell as target. A threshold that does not come back as a
            // Number ends the search with -1.
            Object threshold0 = CfRenderer.evalThreshold(type0, model.getSlotValue(0), sorted, sheet, entry.minStartRow(), entry.minStartColumn(), row, column);
            if (threshold0 instanceof Number) {
                double limit0 = ((Number) threshold0).doubleValue();
                // Slot 0 is the highest band. Example with slot 0 as >= 80, slot 1 as >= 50 and no
                // slot 2: 90 returns result0. 60 fails slot 0 but is below 80 and at least 50, so
                // it returns result1. 30 reaches the final test below slot 1 and returns result2.
                if (operator0 == 4 && value > limit0 || operator0 == 6 && value >= limit0) {
                    return result0;
                }
                int type1 = model.getSlotCount(1);
                int operator1 = model.getSlotSize(1);
                int result1 = model.getSlotInt(1);
                Object threshold1 = CfRenderer.evalThreshold(type1, model.getSlotValue(1), sorted, sheet, entry.minStartRow(), entry.minStartColumn(), row, column);
                if (threshold1 instanceof Number) {
                    double limit1 = ((Number) threshold1).doubleValue();
                    // A middle band needs the value to fail the previous slot's own test and pass
                    // the current one, so each band edge follows that slot's operator.
                    if ((operator0 == 4 && value <= limit0 || operator0 == 6 && value < limit0)
                            && (operator1 == 4 && value > limit1 || operator1 == 6 && value >= limit1)) {
                        return result1;
                    }
                    // result2 is read before knowing whether slot 2 has a value, because it is
                    // also the result for values below limit1 when no slot 2 exists.
                    int result2 = model.getSlotInt(2);
                    Object slotValue2 = model.getSlotValue(2);
                    if (slotValue2 != null) {
                        int type2 = model.getSlotCount(2);
                        int operator2 = model.getSlotSize(2);
                        Object threshold2 = CfRenderer.evalThreshold(type2, slotValue2, sorted, sheet, entry.minStartRow(), entry.minStartColumn(), row, column);
                        if (threshold2 instanceof Number) {
                            double limit2 = ((Number) threshold2).doubleValue();
                            if ((operator1 == 4 && value <= limit1 || operator1 == 6 && value < limit1)
                                    && (operator2 == 4 && value > limit2 || operator2 == 6 && value >= limit2)) {
                                return result2;
                            }
                            Object slotValue3 = model.getSlotValue(3);
                            int result3 = model.getSlotInt(3);
                            if (slotValue3 != null) {
                                int type3 = model.getSlotCount(3);
                                int operator3 = model.getSlotSize(3);
                                Object threshold3 = CfRenderer.evalThreshold(type3, slotValue3, sorted, sheet, entry.minStartRow(), entry.minStartColumn(), row, column);
                                if (threshold3 instanceof Number) {
                                    double limit3 = ((Number) threshold3).doubleValue();
                                    if ((operator2 == 4 && value <= limit2 || operator2 == 6 && value < limit2)
                                            && (operator3 == 4 && value > limit3 || operator3 == 6 && value >= limit3)) {
                                        return result3;
                                    }
                                    Object slotValue4 = model.getSlotValue(4);
                                    int result4 = model.getSlotInt(4);
                                    if (slotValue4 != null) {
                                        int type4 = model.getSlotCount(4);
                                        int operator4 = model.getSlotSize(4);
                                        Object threshold4 = CfRenderer.evalThreshold(type4, slotValue4, sorted, sheet, entry.minStartRow(), entry.minStartColumn(), row, column);
                                        if (threshold4 instanceof Number) {
                                            double limit4 = ((Number) threshold4).doubleValue();
                                            if ((operator3 == 4 && value <= limit3 || operator3 == 6 && value < limit3)
                                                    && (operator4 == 4 && value > limit4 || operator4 == 6 && value >= limit4)) {
                                                return result4;
                                            }
                                            if (operator4 == 4 && value <= limit4 || operator4 == 6 && value < limit4) {
                                                return result4;
                                            }
                                            return -1;
                                        }
                                        return -1;
                                    }
                                    if (operator3 == 4 && value <= limit3 || operator3 == 6 && value < limit3) {
                                        return result3;
                                    }
                                    return -1;
                                }
                                return -1;
                            }
                            if (operator2 == 4 && value <= limit2 || operator2 == 6 && value < limit2) {
                                return result3;
                            }
                            return -1;
                        }
                        return -1;
                    }
                    // With only two slots, values that fail slot 1's test fall into the band below
                    // it and get result2.
                    if (operator1 == 4 && value <= limit1 || operator1 == 6 && value < limit1) {
                        return result2;
                    }
                    return -1;
                }
            }
        }
        // -1 also covers a rule whose ranges hold no numeric value.
        return -1;
    }

    /**
     * Linear blend between two g values over low..high. Values at or below low return startColor
     * itself, and values at or above high return endColor itself. The division only runs when low
     * < value < high, which makes high - low positive, so equal bounds never divide by zero.
     */
    public static g interpolateColor(g startColor, g endColor, double value, double low, double high) {
        if (value <= low) {
            return startColor;
        } else if (value >= high) {
            return endColor;
        } else {
            int startRed = startColor.c();
            int startGreen = startColor.e();
            int startBlue = startColor.f();
            int endRed = endColor.c();
            int endGreen = endColor.e();
            int endBlue = endColor.f();
            // Example: value 25 with low 0 and high 100 gives ratio 0.25, so a component going
            // from 0 to 200 becomes 0 + (int) (200 * 0.25) = 50.
            double ratio = (value - low) / (high - low);
            // The int cast truncates toward zero, so a fractional step on a falling component
            // stays closer to the start component.
            int red = startRed + (int) ((endRed - startRed) * ratio);
            int green = startGreen + (int) ((endGreen - startGreen) * ratio);
            int blue = startBlue + (int) ((endBlue - startBlue) * ratio);
            int finalRed = red > 255 ? red % 255 : red;
            int finalGreen = green > 255 ? green % 255 : green;
            int finalBlue = blue > 255 ? blue % 255 : blue;
            return new g(finalRed, finalGreen, finalBlue);
        }
    }

    /**
     * Gradient color for one cell: it reads the rule's sorted numeric values and resolves the low,
     * optional mid and high thresholds to numbers. It then picks the segment that holds the cell
     * value and blends through interpolateColor. It returns null when the data is not
     * GradientData, the rule has no numeric values, the cell value is not numeric or any evaluated
     * threshold is not a Number.
     */
    public static g getColorScaleColor(SheetView sheet, int row, int column, RuleEntry entry) {
        if (!(entry.getData() instanceof GradientData)) {
            return null;
        }
        GradientData gradient = (GradientData) entry.getData();
        int baseRow = entry.minStartRow();
        int baseColumn = entry.minStartColumn();
        // Uses the same per-rule cache as band and statistic rules, so min, max, percent and
        // percentile thresholds see every numeric value of the rule's ranges, not just this rect.
        Vector<Object> values = getRuleValues(sheet, gradient);
        int count = values == null ? 0 : values.size();
        if (count > 0) {
            Double[] sorted = new Double[count];
            values.copyInto(sorted);
            // A merged cell takes its value from the merge's top-left cell, so every cell of the
            // merge gets the same color.
            CellRange merged = sheet.getMergedRange(row, column);
            if (merged != null) {
                row = merged.getStartRow();
                column = merged.getStartColumn();
            }

            Object cellValue = unwrapValue(sheet.getCellValue(row, column));
            if (!(cellValue instanceof Number)) {
                return null;
            }
            double value = ((Number) cellValue).doubleValue();

            // Midpoint threshold, only for three-color scales.
            g midColor = gradient.getMidValue();
            Object midThreshold;
            // A mid threshold exists only when getMidValue is set and the mode is 1. Type 0 takes
            // the stored number, type 1 evaluates it, type 8 maps it as a percent of the finite
            // min-to-max span and type 9 as a percentile.
            if (midColor != null && gradient.getMode() == 1) {
                int midType = gradient.getLowRatio();
                midThreshold = gradient.getEndColor();
                if (midType == 0) {
                    if (!(midThreshold instanceof Number)) {
                        return null;
                    }
                    midThreshold = ((Number) midThreshold).doubleValue();
                } else if (midType == 1) {
                    Object evaluated = evaluateValue(sheet, midThreshold, baseRow, baseColumn, row, column);
                    if (!(evaluated instanceof Number)) {
                        return null;
                    }
                    midThreshold = ((Number) evaluated).doubleValue();
                } else if (midType == 8) {
                    Object evaluated = evaluateValue(sheet, midThreshold, baseRow, baseColumn, row, column);
                    if (!(evaluated instanceof Number)) {
                        return null;
                    }
                    // Example with sorted values [10, 20, 50] and an evaluated 25: percent 0.25,
                    // lowest 10 and span 40, so the threshold is 10 + 40 * 0.25 = 20.
                    double percent = ((Number) evaluated).doubleValue() / 100.0D;
                    double lowest = firstFiniteValue(sorted);
                    double span = lastFiniteValue(sorted) - lowest;
                    midThreshold = lowest + span * percent;
                } else if (midType == 9) {
                    Object evaluated = evaluateValue(sheet, midThreshold, baseRow, baseColumn, row, column);
                    if (!(evaluated instanceof Number)) {
                        return null;
                    }
                    // percentile sorts the copied array in place, but it is already ascending, so
                    // later firstFiniteValue and lastFiniteValue calls still see ascending data.
                    midThreshold = percentile(sorted, ((Number) evaluated).doubleValue() / 100.0D);
                }
            } else {
                midThreshold = null;
            }

            // Upper threshold.
            int highType = gradient.getLowOrder();
            // The high side uses getLowOrder as its type, getHighOrder as a second code consulted
            // only when that type is 0, getValue as the stored threshold and getMaxValue as the
            // color. Types 1 and 9 return the high color at once for values at or above the
            // threshold. Type 8 only sets the bound and leaves values past it to interpolateColor.
            int highKind = gradient.getHighOrder();
            Object highThreshold = gradient.getValue();
            g highColor = gradient.getMaxValue();
            int clampMode;
            if (highType != 0) {
                if (highType == 1) {
                    Object evaluated = evaluateValue(sheet, highThreshold, baseRow, baseColumn, row, column);
                    if (!(evaluated instanceof Number)) {
                        return null;
                    }
                    double threshold = ((Number) evaluated).doubleValue();
                    if (value >= threshold) {
                        return highColor;
                    }
                    highThreshold = threshold;
                } else if (highType == 8) {
                    Object evaluated = evaluateValue(sheet, highThreshold, baseRow, baseColumn, row, column);
                    if (!(evaluated instanceof Number)) {
                        return null;
                    }
                    double percent = ((Number) evaluated).doubleValue() / 100.0D;
                    double lowest = firstFiniteValue(sorted);
                    double span = lastFiniteValue(sorted) - lowest;
                    highThreshold = lowest + span * percent;
                } else if (highType == 9) {
                    Object evaluated = evaluateValue(sheet, highThreshold, baseRow, baseColumn, row, column);
                    if (!(evaluated instanceof Number)) {
                        return null;
                    }
                    double threshold = percentile(sorted, ((Number) evaluated).doubleValue() / 100.0D);
                    if (value >= threshold) {
                        return highColor;
                    }
                    highThreshold = threshold;
                }
                clampMode = 0;
            } else if (highKind == 39) {
                double highest = lastFiniteValue(sorted);
                // clampMode records a mid threshold that lies outside the data. 2 means the
                // largest value is below the mid threshold, 1 (set on the low side) means the
                // smallest value is above it, and 0 means neither. Example: mid 50 with values
                // [10, 20, 30] gives clampMode 2.
                if (midThreshold instanceof Number && highest < (Double) midThreshold) {
                    clampMode = 2;
                } else {
                    clampMode = 0;
                }
                // In clampMode 2, values at or above the maximum are not short-circuited. They go
                // through the lower segment below, whose upper bound is this maximum, so they end
                // up with the mid color.
                if (clampMode != 2 && value >= highest) {
                    return highColor;
                }
                highThreshold = highest;
            } else {
                if (highKind == 6) {
                    Object evaluated = evaluateValue(sheet, highThreshold, baseRow, baseColumn, row, column);
                    if (!(evaluated instanceof Number)) {
                        return null;
                    }
                    double threshold = ((Number) evaluated).doubleValue();
                    if (value >= threshold) {
                        return highColor;
                    }
                    highThreshold = threshold;
                }
                clampMode = 0;
            }

            // Lower threshold.
            int lowType = gradient.getKind();
            // The low side mirrors the high side. getKind is the type, and getSubKind is the code
            // used when that type is 0: 38 for the smallest finite value, 7 for an evaluated
            // number. getStartColor is the stored threshold and getMinValue the color. Types 1 and
            // 9 return the low color at once for values at or below the threshold.
            int lowKind = gradient.getSubKind();
            Object lowThreshold = gradient.getStartColor();
            g lowColor = gradient.getMinValue();
            if (lowType != 0) {
                if (lowType == 1) {
                    Object evaluated = evaluateValue(sheet, lowThreshold, baseRow, baseColumn, row, column);
                    if (!(evaluated instanceof Number)) {
                        return null;
                    }
                    double threshold = ((Number) evaluated).doubleValue();
                    if (value <= threshold) {
                        return lowColor;
                    }
                    lowThreshold = threshold;
                } else if (lowType == 8) {
                    Object evaluated = evaluateValue(sheet, lowThreshold, baseRow, baseColumn, row, column);
                    if (!(evaluated instanceof Number)) {
                        return null;
                    }
                    double percent = ((Number) evaluated).doubleValue() / 100.0D;
                    double lowest = firstFiniteValue(sorted);
                    double span = lastFiniteValue(sorted) - lowest;
                    lowThreshold = lowest + span * percent;
                } else if (lowType == 9) {
                    Object evaluated = evaluateValue(sheet, lowThreshold, baseRow, baseColumn, row, column);
                    if (!(evaluated instanceof Number)) {
                        return null;
                    }
                    double threshold = percentile(sorted, ((Number) evaluated).doubleValue() / 100.0D);
                    if (value <= threshold) {
                        return lowColor;
                    }
                    lowThreshold = threshold;
                }
            } else if (lowKind == 38) {
                // This branch changes clampMode only to set 1, so a 2 set on the high side
                // survives into the segment choice below.
                double lowest = firstFiniteValue(sorted);
                if (midThreshold instanceof Number && lowest > (Double) midThreshold) {
                    clampMode = 1;
                }
                // In clampMode 1, values at or below the minimum are not short-circuited. They
                // fall into the upper segment, whose lower bound is this minimum, so they get the
                // mid color.
                if (clampMode != 1 && value <= lowest) {
                    return lowColor;
                }
                lowThreshold = lowest;
            } else if (lowKind == 7) {
                Object evaluated = evaluateValue(sheet, lowThreshold, baseRow, baseColumn, row, column);
                if (!(evaluated instanceof Number)) {
                    return null;
                }
                double threshold = ((Number) evaluated).doubleValue();
                if (value <= threshold) {
                    return lowColor;
                }
                lowThreshold = threshold;
            }

            // Example of a two-color scale with low 0 and high 100: value 25 blends a quarter of
            // the way from the low to the high color. For a three-color scale with mid 50, value
            // 25 blends from low to mid over 0..50 and value 75 blends from mid to high over
            // 50..100.
            g fromColor = lowColor;
            g toColor = midColor;
            double lowerBound;
            double upperBound;
            if (midThreshold != null) {
                if (value <= (Double) midThreshold) {
                    // In clampMode 2 the high threshold lies below the mid threshold, so it
                    // replaces mid as the upper bound of the lower segment while the target color
                    // stays the mid color.
                    Object upper = clampMode != 2 ? midThreshold : highThreshold;
                    lowerBound = (Double) lowThreshold;
                    upperBound = (Double) upper;
                } else {
                    // In clampMode 1 the low threshold lies above mid, so it replaces mid as the
                    // lower bound of the upper segment.
                    lowerBound = (Double) (clampMode != 1 ? midThreshold : lowThreshold);
                    upperBound = (Double) highThreshold;
                    fromColor = midColor;
                    toColor = highColor;
                }
            } else {
                // The casts assume both thresholds were turned into a Double by one of the
                // branches above.
                lowerBound = (Double) lowThreshold;
                upperBound = (Double) highThreshold;
                toColor = highColor;
            }
            return interpolateColor(fromColor, toColor, value, lowerBound, upperBound);
        }
        return null;
    }

    /**
     * Builds the full conditional style of a cell on the TextStyle from
     * StylePresets.selectStyle(5), which applyCellStyle resets and then fills.
     */
    public static TextStyle getEffectiveStyle(SheetView sheet, int row, int column) {
        return applyCellStyle(sheet, row, column, StylePresets.selectStyle(5));
    }

    /**
     * Variant of applyCellStyle that resets only the tab and color fields and rebuilds them from
     * the workbook default and the cell's own attribute. The other fields of style stay as passed,
     * and the matching rules are then applied through mergeFrom.
     */
    public static TextStyle mergeCellStyle(SheetView sheet, int row, int column, TextStyle style) {
        Workbook book = sheet.getWorkbook();
        // Mode 0 gives the gradient rules of mode 0 or 1 plus the other rules that matchesRule
        // accepts, already sorted by sort order.
        Vector<RuleEntry> rules = collectRules(sheet, row, column, 0);
        // Clearing first means that a default or cell attribute without tabs or color leaves these
        // fields empty rather than keeping values from an earlier use of style.
        style.hasTabs = false;
        style.tabs = 0;
        style.hasColor = false;
        style.color = null;
        TextStyle defAttr = book.getDefAttr();
        if (defAttr.hasTabs) {
            style.hasTabs = true;
            style.tabs = defAttr.tabs;
        }

        if (defAttr.hasColor) {
            style.hasColor = true;
            style.color = defAttr.color;
        }

        // The cell's own attribute is read only for a non-negative index, and its tab and color
        // settings override the workbook default.
        int attrIndex = sheet.getAttrIndex(row, column);
        if (attrIndex >= 0) {
            TextStyle cellStyle = ((StyleAttrCache) book.getLibSet()).cellAt(attrIndex);
            if (cellStyle != null) {
                if (cellStyle.hasTabs) {
                    style.hasTabs = true;
                    style.tabs = cellStyle.tabs;
                }

                if (cellStyle.hasColor) {
                    style.hasColor = true;
                    style.color = cellStyle.color;
                }
            }
        }

        // Rules apply in ascending sort order. An index of 1 or more selects a style from the
        // workbook library. Below 1, mode 0 and 1 rules only pass their computed gradient color to
        // setSharedAttr, index -1 takes sheet.getCellStyle, and any other index is skipped.
        if (rules != null) {
            for (RuleEntry entry : rules) {
                ModelItem rule = entry.getData();
                int index = rule.getIndex();
                TextStyle ruleStyle;
                if (index >= 1) {
                    ruleStyle = book.getLibSet().cellAt(index);
                } else {
                    // Gradient rules never reach mergeFrom, and a null color (for example on a
                    // non-numeric cell) leaves style unchanged.
                    if (rule.getMode() == 0 || rule.getMode() == 1) {
                        g scaleColor = getColorScaleColor(sheet, row, column, entry);
                        if (scaleColor != null) {
                            style.setSharedAttr(book, scaleColor);
                        }
                        continue;
                    }
                    if (index != -1) {
                        continue;
                    }
                    ruleStyle = sheet.getCellStyle(row, column);
                }
                style.mergeFrom(ruleStyle);
            }
        }

        return style;
    }

    /**
     * Sets the wrapper's formula type to 4 before handing it to CellFormulaEvaluator, and the
     * change stays on the wrapper. It shares the class lock with evaluateFormulaAt, which calls it
     * while already holding that lock.
     */
    private static synchronized Object evaluateFormula(SheetView sheet, ValueWrapper formula, int row, int column) {
        if (formula.getFormulaType() != 4) {
            formula.setFormulaType(4);
        }

        return CellFormulaEvaluator.getCellValue(formula, sheet, row, column);
    }

    /**
     * Writes the base cell into the shared position array and evaluates within the same
     * synchronized call. This way no other synchronized method of this class can replace the base
     * between the write and the evaluation.
     */
    public static synchronized Object evaluateFormulaAt(SheetView sheet, ValueWrapper formula, int baseRow, int baseColumn, int row, int column) {
        if (position == null) {
            position = new int[2];
        }

        int[] current = position;
        current[0] = baseRow;
        current[1] = baseColumn;
        return evaluateFormula(sheet, formula, row, column);
    }

    /**
     * Resolves a threshold or parameter. A ChainValue is resolved first, and a ValueWrapper is
     * evaluated at the base cell unless its value type is 2752512, which yields null. Anything
     * else, including null, is returned unchanged.
     */
    public static Object evaluateValue(SheetView sheet, Object value, int baseRow, int baseColumn, int row, int column) {
        if (value instanceof ChainValue) {
            value = ((ChainValue) value).resolve();
        }

        if (value instanceof ValueWrapper) {
            ValueWrapper formula = (ValueWrapper) value;
            if (formula.getValueType() == 2752512) {
                return null;
            }
            return evaluateFormulaAt(sheet, formula, baseRow, baseColumn, row, column);
        }
        return value;
    }

    /**
     * Text form used for duplicate and unique matching. Booleans and error objects are
     * upper-cased, so TRUE and FALSE come out in capitals, and a Double prints through toString,
     * for example 2.0. Null and types not listed here give an empty string.
     */
    public static String toDisplayString(Workbook book, Object value) {
        String empty = "";
        if (value != null) {
            if (value instanceof String) {
                return (String) value;
            } else if (value instanceof ComposeElement) {
                return CellTextUtil.getPlainText((ComposeElement) value);
            } else if (value instanceof ValueWrapper) {
                return toDisplayString(book, ((ValueWrapper) value).getValue());
            } else if (value instanceof FormulaCommonError) {
                return ((FormulaCommonError) value).toString().toUpperCase();
            } else if (value instanceof Boolean) {
                return ((Boolean) value).toString().toUpperCase();
            } else if (value instanceof MediaObject) {
                String fileName = ((MediaObject) value).getResolvedFileName();
                return fileName != null ? fileName : empty;
            } else if (value instanceof PictureObject) {
                return ((PictureObject) value).getDisplayText();
            } else if (value instanceof Double || value instanceof NumberValue) {
                return value.toString();
            } else if (value instanceof Long || value instanceof LongValue) {
                long longValue = ((Number) value).longValue();
                // Longs within plus or minus 99999999999 print as plain digits; a larger magnitude
                // such as 123456789012 goes through CellTextUtil.formatNumber with the General
                // format.
                return longValue <= 99999999999L && longValue >= -99999999999L ? Long.toString(longValue) :
                        CellTextUtil.formatNumber(book, value, 1, 0, "General");
            }
        }
        return "";
    }

    /**
     * Builds the ordered rule list for one cell. Mode 0 keeps per rect the highest-sort-order rule
     * of mode 0 or 1 and every other rule, except modes 2 and 3, that matchesRule accepts. Mode 1
     * keeps per rect the highest-sort-order rule of mode 2 and of mode 3, mode 2 does both, and
     * any other mode returns null. Each rect of each containing region is handled separately, and
     * every entry gets a single-rect range.
     */
    public static synchronized Vector<RuleEntry> collectRules(SheetView sheet, int row, int column, int mode) {
        if (mode != 0 && mode != 1 && mode != 2) {
            return null;
        }
        Vector<MergeRange> regions = filterRulesAt(sheet.getDataRanges(), row, column); // choice: the sheet's rule ranges are getDataRanges (MergeRange with rule ModelList, as FormulaUtil's formatRanges)
        // Returns null, not an empty list, when no region contains the cell; callers check for it.
        if (regions == null) {
            return null;
        }
        Vector<RuleEntry> entries = new Vector<>();
        for (MergeRange region : regions) {
            ModelList list = region.getData();
            if (list == null) {
                continue;
            }
            ModelItem[] models = list.getModels();
            if (models == null) {
                continue;
            }
            int length = models.length;
            if (length > 0) {
                for (CellRange range : region.getRects()) {
                    int startRow = range.getStartRow();
                    int endRow = range.getEndRow();
                    int startColumn = range.getStartColumn();
                    int endColumn = range.getEndColumn();
                    // These three hold the winners for one rect and restart for every rect, so a
                    // region with two rects can contribute two entries for the same rule.
                    ModelItem mode3Rule = null;
                    ModelItem mode2Rule = null;
                    ModelItem scaleRule = null;

                    for (int index = 0; index < length; ++index) {
                        int ruleMode = models[index].getMode();
                        if (mode == 1 || mode == 2) {
                            if (ruleMode == 2) {
                                // Only a strictly larger sort order replaces the current winner,
                                // so on a tie the model that comes first in the list wins.
                                if (mode2Rule == null || models[index].getSortOrder() > mode2Rule.getSortOrder()) {
                                    mode2Rule = models[index];
                                }
                            } else if (ruleMode == 3 && (mode3Rule == null || models[index].getSortOrder() > mode3Rule.getSortOrder())) {
                                mode3Rule = models[index];
                            }
                        }

                        if ((mode == 0 || mode == 2) && ruleMode != 3 && ruleMode != 2) {
                            if (ruleMode != 0 && ruleMode != 1) {
                                // The rect's top-left cell is the base for relative formulas in
                                // the condition.
                                if (matchesRule(sheet, row, column, models[index], startRow, startColumn)) {
                                    Vector<CellRange> ranges = new Vector<>();
                                    ranges.add(new CellRange(startRow, startColumn, endRow, endColumn));
                                    entries.add(new RuleEntry(ranges, models[index], 0));
                                }
                            } else if (scaleRule == null || models[index].getSortOrder() > scaleRule.getSortOrder()) {
                                scaleRule = models[index];
                            }
                        }
                    }

                    // Winners are added after the matched rules of the rect, but the sort below
                    // reorders everything by sort order.
                    if (scaleRule != null) {
                        Vector<CellRange> ranges = new Vector<>();
                        ranges.add(new CellRange(startRow, startColumn, endRow, endColumn));
                        entries.add(new RuleEntry(ranges, scaleRule, 0));
                    }

                    if (mode2Rule != null) {
                        Vector<CellRange> ranges = new Vector<>();
                        ranges.add(new CellRange(startRow, startColumn, endRow, endColumn));
                        entries.add(new RuleEntry(ranges, mode2Rule, 0));
                    }

                    if (mode3Rule != null) {
                        Vector<CellRange> ranges = new Vector<>();
                        ranges.add(new CellRange(startRow, startColumn, endRow, endColumn));
                        entries.add(new RuleEntry(ranges, mode3Rule, 0));
                    }
                }
            }
        }

        int size = entries.size();
        if (size > 0) {
            // Ascending by sort order, so the highest order ends up last.
            sortRules(entries);

            // Entries ranked below the last visible one are dropped.
            for (int index = size - 1; index >= 0; --index) {
                if (entries.get(index).getData().isVisible()) {
                    // Removal walks down to index 0, which keeps the positions above it intact.
                    // Example: sorted [A, B, C, D] with only B visible removes A and returns [B,
                    // C, D]; with no visible entry nothing is removed.
                    for (int earlier = index - 1; earlier >= 0; --earlier) {
                        entries.removeElementAt(earlier);
                    }
                    return entries;
                }
            }
        }

        return entries;
    }

    /**
     * Unlike collectRules, this applies no matching, mode filter or sort. Every non-null model of
     * every region that overlaps range gets one entry carrying all of that region's rects, and the
     * result is never null.
     */
    public static Vector<RuleEntry> collectRulesInRange(SheetView sheet, CellRange range) {
        Vector<MergeRange> regions = sheet.getDataRanges();
        Vector<RuleEntry> entries = new Vector<>();
        if (regions != null) {
            int size = regions.size();
            if (size != 0) {
                for (int index = 0; index < size; ++index) {
                    MergeRange region = regions.elementAt(index);
                    if (region.overlapWith(range) > 0) {
                        ModelItem[] models = region.getData().getModels();
                        if (models != null) {
                            int length = models.length;
                            if (length > 0) {
                                for (int modelIndex = 0; modelIndex < length; ++modelIndex) {
                                    if (models[modelIndex] != null) {
                                        Vector<CellRange> ranges = new Vector<>();
                                        CellRange[] regionRanges = region.getRects();
                                        for (CellRange regionRange : regionRanges) {
                                            ranges.add(regionRange);
                                        }
                                        entries.add(new RuleEntry(ranges, models[modelIndex], 0));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return entries;
    }

    /**
     * Returns the shared cached Vector, so callers must not change it; the callers in this class
     * copy it into an array first. When the rule's ranges hold no numeric value it returns null
     * and caches nothing, so the next call scans again.
     */
    public static Vector<Object> getRuleValues(SheetView sheet, ModelItem rule) {
        Vector<Object> cached = numericValueCache.get(rule);
        if (cached != null) {
            return cached;
        }
        Vector<Object> values = collectRangeValues(sheet, getRangesContaining(sheet, rule), true);
        int count = values == null ? 0 : values.size();
        if (count > 0) {
            Double[] sorted = new Double[count];
            values.copyInto(sorted);
            Arrays.sort(sorted);
            // The same Vector is refilled in sorted order and then cached.
            values.removeAllElements();

            for (int index = 0; index < count; ++index) {
                values.add(sorted[index]);
            }

            numericValueCache.put(rule, values);
            return values;
        }
        return null;
    }

    /**
     * Gathers the cell contents of the given ranges. When numeric is true it collects doubles and
     * skips non-numeric cells; otherwise it collects the display strings of every non-null cell.
     * It returns null when the sheet has no rows or ranges is null.
     */
    private static Vector<Object> collectRangeValues(SheetView sheet, Vector<CellRange> ranges, boolean numeric) {
        Vector<Object> result = new Vector<>();
        int rowCount = sheet.getRowCount();
        if (rowCount >= 1 && ranges != null) {
            int columnCount = sheet.getColumnCount();
            int size = ranges.size();

            for (int index = 0; index < size; ++index) {
                CellRange range = ranges.get(index);
                int startRow = range.getStartRow();
                int startColumn = range.getStartColumn();
                // A range that starts past the sheet's row or column count is skipped; range ends
                // past those counts are clipped.
                if (startRow < rowCount && startColumn < columnCount) {
                    int endRow = range.getEndRow();
                    int endColumn = range.getEndColumn();
                    if (endRow > rowCount) {
                        endRow = rowCount;
                    }

                    if (endColumn > columnCount) {
                        endColumn = columnCount;
                    }

                    for (int currentRow = startRow; currentRow <= endRow; ++currentRow) {
                        int lastColumn = sheet.getLastColumn(currentRow);
                        // Cells beyond the row's getLastColumn are not read, and a row whose
                        // getLastColumn is not positive is skipped.
                        if (lastColumn > 0) {
                            for (int currentColumn = startColumn; currentColumn <= endColumn; ++currentColumn) {
                                // Cells that an earlier range in the list also covers are skipped.
                                // For example, ranges A1:B2 and B2:C3 contribute B2 once, so its
                                // value is not counted twice in the statistics.
                                if (currentColumn <= lastColumn && !isCoveredByEarlierRange(ranges, index, currentRow, currentColumn)) {
                                    Object cellValue = sheet.getCellValue(currentRow, currentColumn);
                                    if (cellValue != null) {
                                        Object item;
                                        if (numeric) {
                                            Object unwrapped = unwrapValue(cellValue);
                                            if (unwrapped == null || !(unwrapped instanceof Number)) {
                                                continue;
                                            }

                                            item = ((Number) unwrapped).doubleValue();
                                        } else {
                                            item = toDisplayString(sheet.getWorkbook(), cellValue);
                                        }

                                        result.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return result;
        }
        return null;
    }

    public static void initialize(SheetView sheet) {
    }

    /**
     * Copies the conditional formatting of source cells in range into plain cell attributes of
     * target at the same coordinates. A library style rule is merged into the target's shared
     * attribute library once per entry, then into each cell whose condition matches on source.
     * Gradient rules write their computed color cell by cell, and all other rules are skipped.
     */
    public static void copyConditionalFormat(SheetView source, CellRange range, SheetView target) {
        Vector<RuleEntry> entries = collectRulesInRange(source, range);
        if (entries != null) {
            // Rows are capped at the source's last row for library style rules only; the gradient
            // loop below has no such cap.
            int lastRow = source.getRowCount() - 1;
            for (RuleEntry entry : entries) {
                ModelItem rule = entry.getData();
                int index = rule.getIndex();
                if (index >= 1) {
                    // mergedIndex is the target-library index of the rule's style, reused for
                    // every matching cell of this entry.
                    int mergedIndex = AttributeTable.mergeAtWithDefault(source.getWorkbook().getSharedAttrLib(), target.getWorkbook().getSharedAttrLib(), 268435484, index, 0);
                    for (CellRange ruleRange : entry.getRanges()) {
                        CellRange overlap = ruleRange.intersection(range);
                        if (overlap != null) {
                            int endRow = Math.min(lastRow, overlap.r1());
                            int startColumn = overlap.c0();
                            int endColumn = overlap.c1();

                            for (int currentRow = overlap.r0(); currentRow <= endRow; ++currentRow) {
                                for (int currentColumn = startColumn; currentColumn <= endColumn; ++currentColumn) {
                                    // Each rule rect's top-left cell is the base, the same base
                                    // collectRules uses for this condition.
                                    if (matchesRule(source, currentRow, currentColumn, entry.getData(), ruleRange.r0(), ruleRange.c0())) {
                                        int attrIndex = target.getAttrIndex(currentRow, currentColumn);
                                        // The cell's current attribute index is combined with
                                        // mergedIndex through mergeAttr, and the result replaces
                                        // the cell's attribute.
                                        target.setCellAttr(currentRow, currentColumn, ((StyleAttrCache) target.getWorkbook().getLibSet()).mergeAttr(attrIndex, mergedIndex, (short) 255), 0);
                                    }
                                }
                            }
                        }
                    }
                    continue;
                }
                // A rule with an index below 1 and a mode other than 0 or 1 has nothing to copy.
                if (rule.getMode() != 0 && rule.getMode() != 1) {
                    continue;
                }
                for (CellRange ruleRange : entry.getRanges()) {
                    CellRange overlap = ruleRange.intersection(range);
                    if (overlap != null) {
                        for (int currentRow = overlap.r0(); currentRow <= overlap.r1(); ++currentRow) {
                            for (int currentColumn = overlap.c0(); currentColumn <= overlap.c1(); ++currentColumn) {
                                // getColorScaleColor returns null for non-gradient data or
                                // non-numeric cells, which leaves those target cells untouched.
                                g scaleColor = getColorScaleColor(source, currentRow, currentColumn, entry);
                                if (scaleColor != null) {
                                    TextStyle style = new TextStyle();
                                    style.setSharedAttr(target.getWorkbook(), scaleColor);
                                    AttrOps.applyAttrToRange(target.getWorkbook(), target, currentRow, currentColumn, currentRow, currentColumn, style, 0);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Insertion-style sort by ascending getSortOrder that uses adjacent swaps. Equal orders are
     * never swapped, so entries with the same order keep their relative order. The cost grows with
     * the square of the entry count.
     */
    private static void sortRules(Vector<RuleEntry> entries) {
        if (entries != null) {
            int size = entries.size();
            if (size > 0) {
                for (int outer = 0; outer < size; ++outer) {
                    for (int inner = outer; inner > 0; --inner) {
                        int previous = inner - 1;
                        ModelItem earlier = entries.get(previous).getData();
                        ModelItem later = entries.get(inner).getData();
                        if (earlier.getSortOrder() > later.getSortOrder()) {
                            swapRules(entries, inner, previous);
                        }
                    }
                }
            }
        }
    }

    private static void swapRules(Vector<RuleEntry> entries, int first, int second) {
        RuleEntry saved = entries.get(first);
        entries.setElementAt(entries.get(second), first);
        entries.setElementAt(saved, second);
    }

    /**
     * Kind 0 dispatches on getSubKind: 8 to 11 rank the value against the range, 12 to 21 compare
     * it with the mean and deviation, 36 and 37 count equal texts, and all other sub-kinds compare
     * it with one or two bounds. Any other kind treats getStartColor as the condition, evaluated
     * at the base cell when it is a ValueWrapper, and converts the result through toBoolean.
     */
    private static boolean matchesRule(SheetView sheet, int row, int column, ModelItem rule, int baseRow, int baseColumn) {
        if (rule == null) {
            return false;
        }
        if (rule.getKind() == 0) {
            // For a merged cell the top-left cell's value is tested, so the whole merge matches or
            // fails together.
            CellRange merged = sheet.getMergedRange(row, column);
            if (merged != null) {
                row = merged.getStartRow();
                column = merged.getStartColumn();
            }

            Object value = sheet.getCellValue(row, column);
            int subKind = rule.getSubKind();
            if (subKind >= 8 && subKind <= 11) {
                return matchTopBottom(value, rule, sheet, row, column, subKind, baseRow, baseColumn);
            }
            if (subKind >= 12 && subKind <= 21) {
                return matchStatistic(value, rule, sheet, row, column, subKind);
            }
            if (subKind != 36 && subKind != 37) {
                boolean empty;
                if (value == null) {
                    // An empty cell is compared as long zero, with empty set so compareValues can
                    // swap in FALSE, an empty string or zero bounds.
                    value = ConstantPool.longZero;
                    empty = true;
                } else {
                    if (value instanceof ChainValue) {
                        value = ((ChainValue) value).resolve();
                    }

                    if (value instanceof ValueWrapper) {
                        ValueWrapper formula = (ValueWrapper) value;
                        // A wrapper with value type 2752512 never matches, in line with
                        // evaluateValue and unwrapValue, which yield null for it.
                        if (formula.getValueType() == 2752512) {
                            return false;
                        }

                        value = formula.getValue();
                    }

                    if (value instanceof ComposeElement) {
                        value = CellTextUtil.getPlainText((ComposeElement) value);
                    }
                    empty = false;
                }

                // Only these five types reach the comparison. Anything else left after unwrapping,
                // such as an error object, does not match.
                if (!(value instanceof Long) && !(value instanceof Double) && !(value instanceof String) && !(value instanceof Boolean)
                        && !(value instanceof Integer)) {
                    return false;
                }
                return matchCellValue(value, rule, sheet, row, column, empty, baseRow, baseColumn);
            }
            return matchTextRule(value, rule, sheet, row, column, subKind);
        }
        Object condition = rule.getStartColor();
        return toBoolean(condition instanceof ValueWrapper ? evaluateFormulaAt(sheet, (ValueWrapper) condition, baseRow, baseColumn, row, column) : condition);
    }

    /**
     * A Boolean is returned as is, and any Number other than zero is true. A String is true only
     * when it trims to "true" ignoring case, so " TRUE " is true but "1" is false. Null and all
     * other types are false.
     */
    public static boolean toBoolean(Object value) {
        if (value instanceof ValueWrapper) {
            value = ((ValueWrapper) value).getValue();
        }

        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0.0D;
        }
        return value instanceof String && ((String) value).trim().equalsIgnoreCase("true");
    }

    /**
     * Uses the population standard deviation, which divides by count. Example values [2, 4, 4, 4,
     * 5, 5, 7, 9]: mean 5, squared deviations summing to 32, and 32 / 8 = 4 gives deviation 2.
     * Sub-kind 16 then matches 7 and 9, and sub-kind 17 matches only 2. A non-numeric cell or a
     * rule without values gives false.
     */
    private static boolean matchStatistic(Object value, ModelItem rule, SheetView sheet, int row, int column, int subKind) {
        Object number = unwrapValue(value);
        boolean matched = false;
        if (number != null && number instanceof Number) {
            Vector<Object> values = getRuleValues(sheet, rule);
            int count = values == null ? 0 : values.size();
            if (count > 0) {
                Double[] sorted = new Double[count];
                values.copyInto(sorted);
                double squares = 0.0D;
                double sum = 0.0D;

                for (int index = 0; index < count; ++index) {
                    sum += sorted[index];
                }

                double mean = sum / count;

                for (int index = 0; index < count; ++index) {
                    squares += (sorted[index] - mean) * (sorted[index] - mean);
                }

                double deviation = Math.sqrt(squares / count);
                double cellNumber = ((Number) number).doubleValue();
                switch (subKind) {
                    // Case 12 sets matched and breaks instead of returning, with the same result
                    // as cellNumber > mean.
                    case 12:
                        if (cellNumber > mean) {
                            matched = true;
                        }
                        break;
                    case 13:
                        return cellNumber < mean;
                    case 14:
                        return cellNumber >= mean;
                    case 15:
                        return cellNumber <= mean;
                    case 16:
                        return cellNumber >= mean + deviation;
                    case 17:
                        return cellNumber <= mean - deviation;
                    case 18:
                        return cellNumber >= mean + deviation * 2.0D;
                    case 19:
                        return cellNumber <= mean - deviation * 2.0D;
                    case 20:
                        return cellNumber >= mean + deviation * 3.0D;
                    case 21:
                        return cellNumber <= mean - deviation * 3.0D;
                    default:
                        return false;
                }
            }
        }
        return matched;
    }

    /**
     * Rank cutoffs over the ascending rule values: 8 takes the top N, 9 the bottom N, 10 a top
     * percent and 11 a bottom percent. N or the percent comes from getStartColor evaluated at the
     * base cell. A cell equal to the cutoff matches, so ties can let more cells match than N. A
     * non-numeric cell, no values or a non-numeric parameter give false.
     */
    private static boolean matchTopBottom(Object value, ModelItem rule, SheetView sheet, int row, int column, int subKind, int baseRow, int baseColumn) {
        Object number = unwrapValue(value);
        boolean matched = false;
        if (number != null && number instanceof Number) {
            Vector<Object> values = getRuleValues(sheet, rule);
            int count = values == null ? 0 : values.size();
            if (count > 0) {
                Double[] sorted = new Double[count];
                values.copyInto(sorted);
                double cellNumber = ((Number) number).doubleValue();
                Object parameter = evaluateValue(sheet, rule.getStartColor(), baseRow, baseColumn, row, column);
                if (parameter instanceof Number) {
                    switch (subKind) {
                        case 8: {
                            int rank = ((Number) parameter).intValue();
                            // Example values [1, 3, 5, 7, 9] with rank 2 give index 3, so cells of
                            // 7 or more match. A rank above the count clamps the index to 0, and
                            // every value matches.
                            int index = count - (rank > count ? count : rank);
                            if (index >= 0 && cellNumber >= sorted[index]) {
                                matched = true;
                            }
                            break;
                        }
                        case 9: {
                            // Rank 2 on the same values limits to 2 and matches cells of 3 or
                            // less; a rank of 0 or below gives false.
                            int rank = ((Number) parameter).intValue();
                            int limit = count;
                            if (rank <= limit) {
                                limit = rank;
                            }
                            return limit > 0 && cellNumber <= sorted[limit - 1].doubleValue();
                        }
                        case 10: {
                            double percent = ((Number) parameter).doubleValue() / 100.0D;
                            // The cast floors, and at least one value is always taken. 30 percent
                            // of 5 values is 1.5, floored to 1, giving index 4, so only 9 matches.
                            int size = (int) (count * percent);
                            int index = count - (size <= 0 ? 1 : size);
                            return index >= 0 && cellNumber >= sorted[index].doubleValue();
                        }
                        case 11: {
                            double percent = ((Number) parameter).doubleValue() / 100.0D;
                            int size = (int) (count * percent);
                            // Example: 40 percent of 5 values gives size 2, matching cells of 3 or
                            // less; a size below one value is raised to 1.
                            if (size <= 0) {
                                size = 1;
                            }
                            return size > 0 && cellNumber <= sorted[size - 1].doubleValue();
                        }
                        default:
                            return false;
                    }
                }
            }
        }
        return matched;
    }

    /**
     * Bounds come from getStartColor and getEndColor. A missing first bound, or either bound being
     * a wrapper of value type 2752512, gives false. Formula bounds are evaluated at the base cell
     * and an error result gives false, so compareValues only sees plain values, with getSubKind as
     * the operator.
     */
    private static boolean matchCellValue(Object value, ModelItem rule, SheetView sheet, int row, int column, boolean empty, int baseRow, int baseColumn) {
        Object first = rule.getStartColor();
        if (first == null) {
            return false;
        }
        Object second = rule.getEndColor();
        boolean firstIsFormula = first instanceof ValueWrapper;
        if (!firstIsFormula || ((ValueWrapper) first).getValueType() != 2752512) {
            boolean secondIsFormula = second instanceof ValueWrapper;
            if (!secondIsFormula || ((ValueWrapper) second).getValueType() != 2752512) {
                if (firstIsFormula) {
                    first = evaluateFormulaAt(sheet, (ValueWrapper) first, baseRow, baseColumn, row, column);
                    if (first instanceof FormulaCommonError) {
                        return false;
                    }
                }
                if (secondIsFormula) {
                    second = evaluateFormulaAt(sheet, (ValueWrapper) second, baseRow, baseColumn, row, column);
                    if (second instanceof FormulaCommonError) {
                        return false;
                    }
                }
                return compareValues(value, first, second, rule.getSubKind(), empty);
            }
        }
        return false;
    }

    /**
     * Operator codes depend on comparator.compare(value, first): 2 needs zero, 3 non-zero, 4
     * positive, 5 negative, 6 zero or positive and 7 zero or negative. Modes 0 and 1 use both
     * bounds, and unknown codes return false.
     */
    public static boolean compareValues(Object value, Object first, Object second, int mode, boolean empty) {
        if (comparator == null) {
            comparator = new CharCodes();
        }

        // For an empty cell the compared value depends on the first bound. A Boolean gives FALSE
        // (for modes 0 and 1 only if the second bound is Boolean too). A String with a null or
        // String second bound gives an empty string. Otherwise the value stays zero and missing
        // bounds become integer zero.
        if (empty) {
            if (first instanceof Boolean && (mode != 0 && mode != 1 || second instanceof Boolean)) {
                value = Boolean.FALSE;
            } else if (first instanceof String && (second == null || second instanceof String)) {
                value = "";
            } else if (empty) {
                if (first == null) {
                    first = ConstantPool.integerZero;
                }

                if (second == null) {
                    second = ConstantPool.integerZero;
                }
            }
        }

        int firstResult = comparator.compare(value, first);
        switch (mode) {
            case 0:
            case 1: {
                // Equality with either bound counts as inside: true for mode 0, false for mode 1.
                if (firstResult == 0) {
                    return mode == 0;
                }

                int secondResult = comparator.compare(value, second);
                if (secondResult == 0) {
                    return mode == 0;
                }

                // Mode 0 matches inside the two bounds, mode 1 outside them.
                boolean between = (secondResult > 0) ^ (firstResult > 0);
                // Swapping first and second swaps the two comparison results and leaves the XOR
                // unchanged, so the bounds can come in either order, such as 10 and 20 or 20 and
                // 10.
                return mode == 0 ? between : !between;
            }
            case 2:
                return firstResult == 0;
            case 3:
                return firstResult != 0;
            case 4:
                return firstResult > 0;
            case 5:
                return firstResult < 0;
            case 6:
                return firstResult >= 0;
            case 7:
                return firstResult <= 0;
            default:
                return false;
        }
    }

    /**
     * Only ranges before index are checked, so the first range in the list that contains a cell
     * owns it.
     */
    private static boolean isCoveredByEarlierRange(Vector<CellRange> ranges, int index, int row, int column) {
        for (int earlier = index - 1; earlier >= 0; --earlier) {
            if (ranges.get(earlier).contains(row, column)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the shared array itself, which is null before the first evaluateFormulaAt call and
     * afterwards holds the base of the most recent evaluation.
     */
    public static int[] getPosition() {
        return position;
    }

    /**
     * Highest sort order over all regions, reading only the last model of each region's list. It
     * is 0 when there are no regions or no order above 0.
     */
    public static int getMaxPriority(SheetView sheet) {
        Vector<MergeRange> regions = sheet.getDataRanges();
        if (regions == null) {
            return 0;
        }
        int size = regions.size();
        int highest = 0;

        for (int index = 0; index < size; ++index) {
            ModelItem[] models = regions.get(index).getData().getModels();
            int order = models[models.length - 1].getSortOrder();
            if (order > highest) {
                highest = order;
            }
        }

        return highest;
    }

    /**
     * Uses the mode 1 rule list and returns the first positive band result from a mode 3 entry, in
     * sort order. It returns -1 when no region contains the cell, the cell is not numeric or no
     * entry yields a positive band; a band result of 0 also counts as no match.
     */
    public static int getDataBarIndex(SheetView sheet, int row, int column) {
        Vector<RuleEntry> entries = collectRules(sheet, row, column, 1);
        if (entries == null) {
            return -1;
        }
        Object value = unwrapValue(sheet.getCellValue(row, column));
        if (!(value instanceof Number)) {
            return -1;
        }
        double number = ((Number) value).doubleValue();
        for (RuleEntry entry : entries) {
            if (entry.getData().getMode() == 3) {
                int band = findMatchingBand(sheet, number, row, column, entry);
                if (band > 0) {
                    return band;
                }
            }
        }

        return -1;
    }

    /**
     * Full rebuild: resets every field, merges the workbook default, resolves the cell's own
     * attribute and then runs the same rule loop as mergeCellStyle.
     */
    public static TextStyle applyCellStyle(SheetView sheet, int row, int column, TextStyle style) {
        Workbook book = sheet.getWorkbook();
        Vector<RuleEntry> rules = collectRules(sheet, row, column, 0);
        style.resetAll();
        style.mergeFrom(book.getDefAttr());
        int attrIndex = sheet.getAttrIndex(row, column);
        if (attrIndex >= 0) {
            // resolveAttr can return a different TextStyle, which then replaces style, so the
            // returned object may not be the argument; a null result keeps the style built so far.
            TextStyle resolved = ((StyleAttrCache) book.getLibSet()).resolveAttr(attrIndex, style);
            if (resolved != null) {
                style = resolved;
            }
        }

        if (rules != null) {
            for (RuleEntry entry : rules) {
                ModelItem rule = entry.getData();
                int index = rule.getIndex();
                TextStyle ruleStyle;
                if (index >= 1) {
                    ruleStyle = book.getLibSet().cellAt(index);
                } else {
                    if (rule.getMode() == 0 || rule.getMode() == 1) {
                        g scaleColor = getColorScaleColor(sheet, row, column, entry);
                        if (scaleColor != null) {
                            style.setSharedAttr(book, scaleColor);
                        }
                        continue;
                    }
                    if (index != -1) {
                        continue;
                    }
                    ruleStyle = sheet.getCellStyle(row, column);
                }
                style.mergeFrom(ruleStyle);
            }
        }

        return style;
    }

    public static void refreshSheets() {
        Vector<DoorsDocument> documents = DocumentRegistry.getVisibleBinders();
        int size = documents.size();

        for (int index = 0; index < size; ++index) {
            Workbook book = documents.get(index).getWorkBook();
            if (book != null) {
                Vector<SheetView> sheets = book.getSheetVector();
                int sheetCount = sheets.size();

                for (int sheetIndex = 0; sheetIndex < sheetCount; ++sheetIndex) {
                    boolean isSheet = sheets.get(sheetIndex) instanceof SheetView;
                }

                Vector<SheetView> tableSheets = book.getTableSheetVector();
                if (tableSheets != null) {
                    int tableCount = tableSheets.size();

                    for (int sheetIndex = 0; sheetIndex < tableCount; ++sheetIndex) {
                        boolean isSheet = tableSheets.get(sheetIndex) instanceof SheetView;
                    }
                }
            }
        }
    }

    /**
     * Reduces a cell value to a plain object: a ChainValue is resolved and wrappers are unwrapped
     * recursively, so nested wrappers and chain values inside them are handled too. A wrapper of
     * value type 2752512 at any level yields null.
     */
    public static Object unwrapValue(Object value) {
        if (value instanceof ChainValue) {
            value = ((ChainValue) value).resolve();
        }

        if (value instanceof ValueWrapper) {
            ValueWrapper formula = (ValueWrapper) value;
            if (formula.getValueType() == 2752512) {
                return null;
            }
            value = unwrapValue(formula.getValue());
        }
        return value;
    }

    /**
     * Returns the regions whose containsCell accepts the cell. When none does, or regions is null,
     * it returns null rather than an empty list.
     */
    private static Vector<MergeRange> filterRulesAt(Vector<MergeRange> regions, int row, int column) {
        int size = regions == null ? 0 : regions.size();
        Vector<MergeRange> matching = null;

        for (int index = 0; index < size; ++index) {
            MergeRange region = regions.get(index);
            if (region.containsCell(row, column)) {
                if (matching == null) {
                    matching = new Vector<>();
                }

                matching.add(region);
            }
        }

        return matching;
    }

    /**
     * Compares the cell's display text case-insensitively with every text of the rule's ranges,
     * and those texts include the cell itself. Example with texts ["a", "A", "b"]: cell "a"
     * matches twice, so 36 is true and 37 false, while cell "b" matches once, so 36 is false and
     * 37 true. Empty cells and rules without texts give false.
     */
    private static boolean matchTextRule(Object value, ModelItem rule, SheetView sheet, int row, int column, int subKind) {
        if (value == null) {
            return false;
        }
        String[] texts = getTextValues(sheet, rule);
        if (texts == null) {
            return false;
        }
        String text = toDisplayString(sheet.getWorkbook(), value);
        CharCodes.setCaseSensitive(false);
        int matches;
        switch (subKind) {
            case 36:
                // Duplicate values: the text occurs more than once.
                matches = 0;
                // The cell's own entry counts once, so more than one match means another cell
                // holds the same text. Both loops stop early once the second match is seen.
                for (String candidate : texts) {
                    if (CharCodes.compare(text, candidate, false) == 0) {
                        ++matches;
                    }

                    if (matches > 1) {
                        return true;
                    }
                }

                return false;
            case 37:
                // Unique values: the text occurs at most once.
                matches = 0;
                for (String candidate : texts) {
                    if (CharCodes.compare(text, candidate.toString(), false) == 0) {
                        ++matches;
                    }

                    if (matches > 1) {
                        return false;
                    }
                }

                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the shared cached array, so callers must not change it. When there are no texts it
     * returns null and caches nothing.
     */
    public static String[] getTextValues(SheetView sheet, ModelItem rule) {
        Object cached = textValueCache.get(rule);
        if (cached != null) {
            return (String[]) cached;
        }
        Vector<Object> values = collectRangeValues(sheet, getRangesContaining(sheet, rule), false);
        int size = values.size();
        if (size > 0) {
            String[] texts = new String[size];
            values.copyInto(texts);
            textValueCache.put(rule, texts);
            return texts;
        }
        return null;
    }

    /**
     * Collects every rect of every region whose model list contains a model equal to rule. A rule
     * listed twice in one region adds that region's rects twice, and collectRangeValues then skips
     * the repeated cells through isCoveredByEarlierRange.
     */
    private static Vector<CellRange> getRangesContaining(SheetView sheet, ModelItem rule) {
        Vector<CellRange> ranges = new Vector<>();
        Vector<MergeRange> regions = sheet.getDataRanges();
        int size = regions.size();

        for (int index = 0; index < size; ++index) {
            MergeRange region = regions.get(index);
            ModelItem[] models = region.getData().getModels();

            for (ModelItem model : models) {
                if (rule.equals(model)) {
                    CellRange[] regionRanges = region.getRects();
                    for (CellRange regionRange : regionRanges) {
                        ranges.add(regionRange);
                    }
                }
            }
        }

        return ranges;
    }

    /**
     * The only place the caches are emptied; until it runs, range statistics and texts reflect the
     * cell contents seen at first use.
     */
    public static void clearCaches() {
        numericValueCache.clear();
        textValueCache.clear();
    }

    static {
        // Created at class load, so the cache methods work without any setup call.
        numericValueCache = new HashMap<>();
        textValueCache = new HashMap();
    }
}
