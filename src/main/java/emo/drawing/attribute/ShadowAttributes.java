package emo.drawing.attribute;

import app.doors.AttributeTable;
import com.android.a.a.g;
import emo.g.style.CharAttrs;
import emo.shape.format.ShadeConverter;

/**
 * Reads the shadow of a shape from its shadow record. The record keeps the shadow under the
 * character keys, as the DrawingML reader writes it: the type under the language key, the
 * alignment (style) under the font key, the color and its transparency (as a shade) under the
 * color keys, the blur under the size ratio, the distance and the direction under the width and
 * emphasis ratios, the x and y scale under the scale and kerning keys, the x and y skew under
 * the emphasis width and font scale keys.
 */
public final class ShadowAttributes {

    private ShadowAttributes() {
    }

    /** 1 for an outer shadow, 2 for an inner one, 0 for none. */
    public static int getShadowType(AttributeTable table, int ref, int level) {
        return CharAttrs.getShadowType(table, ref, level);
    }

    /** The alignment of the shadow to the shape (the preset or anchor of the shadow). */
    public static int getShadowStyle(AttributeTable table, int ref, int level) {
        return CharAttrs.getCharFont(table, ref, level);
    }

    public static g getShadowColor(AttributeTable table, int ref, int level) {
        return CharAttrs.getCharColor(table, ref, level, null, 0);
    }

    /** The transparency of the shadow in percent. */
    public static int getShadowTransparency(AttributeTable table, int ref, int level) {
        return ShadeConverter.toPercent(CharAttrs.getCharShade(table, ref, level));
    }

    public static float getShadowScaleX(AttributeTable table, int ref, int level) {
        return CharAttrs.getCharScale(table, ref, level);
    }

    public static float getShadowScaleY(AttributeTable table, int ref, int level) {
        return CharAttrs.getShadowScaleY(table, ref, level);
    }

    public static float getShadowSkewX(AttributeTable table, int ref, int level) {
        return CharAttrs.getCharEmphasisWidth(table, ref, level);
    }

    public static float getShadowSkewY(AttributeTable table, int ref, int level) {
        return CharAttrs.getCharFontScale(table, ref, level);
    }

    /** The direction of the shadow in degrees. */
    public static float getShadowAngle(AttributeTable table, int ref, int level) {
        return CharAttrs.getCharEmphasisRatio(table, ref, level);
    }

    /** The distance of the shadow from the shape in points. */
    public static float getShadowDistance(AttributeTable table, int ref, int level) {
        return CharAttrs.getCharWidthRatio(table, ref, level);
    }

    /** The blur radius of the shadow in points. */
    public static float getShadowBlur(AttributeTable table, int ref, int level) {
        return CharAttrs.getCharSizeRatio(table, ref, level);
    }
}
