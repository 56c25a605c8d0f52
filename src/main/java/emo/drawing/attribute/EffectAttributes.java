package emo.drawing.attribute;

import app.doors.AttributeTable;
import app.shape.edit.LayoutHelper;
import app.doors.CellRangeUtils;
import emo.g.style.ParagraphAttrs;

/**
 * Reads the glow and the reflection of a shape from their effect records. The glow is read as
 * LayoutHelper keeps it; the reflection record keeps its values under the paragraph keys, as
 * the DrawingML reader writes them: the type under the left indent, the transparency under the
 * right indent, the size (end position, percent of the shape) under the first line indent, the
 * blur under the line spacing and the distance in the last-line-indent slot.
 */
public final class EffectAttributes {

    private EffectAttributes() {
    }

    /** 1 when the shape glows, else 0. */
    public static int getGlowType(AttributeTable table, int ref, int level) {
        return LayoutHelper.getGlowType(table, ref, level);
    }

    /** The transparency of the glow in percent. */
    public static int getGlowTransparency(AttributeTable table, int ref, int level) {
        return LayoutHelper.getGlowTransparency(table, ref, level);
    }

    /** The glow radius in points. */
    public static float getGlowSize(AttributeTable table, int ref, int level) {
        return (float) LayoutHelper.getGlowRadius(table, ref, level);
    }

    /** 1 when the shape has a reflection, else 0. */
    public static int getReflectionType(AttributeTable table, int ref, int level) {
        return Math.max(0, ParagraphAttrs.getLeftIndent(table, ref, level));
    }

    /** The alignment of the reflection. */
    public static int getReflectionStyle(AttributeTable table, int ref, int level) {
        return ParagraphAttrs.getAlignment(table, ref, level);
    }

    /** The transparency at the start of the reflection in percent. */
    public static float getReflectionTransparency(AttributeTable table, int ref, int level) {
        int v = ParagraphAttrs.getRightIndent(table, ref, level);
        return CellRangeUtils.isValid(v) ? v : 0;
    }

    /** The distance of the reflection from the shape in points. */
    public static float getReflectionDistance(AttributeTable table, int ref, int level) {
        return ParagraphAttrs.getLastLineIndent(table, ref, level);
    }

    /** The size of the reflection in percent of the shape. */
    public static float getReflectionSize(AttributeTable table, int ref, int level) {
        return ParagraphAttrs.getFirstLineIndent(table, ref, level);
    }
}
