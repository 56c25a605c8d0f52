package emo.g.style;

import com.android.a.a.g;

import emo.doc.model.AttributeSet2;
import emo.commonkit.ConstantPool;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;

/**
 * Static helpers that read and write paragraph attributes through two stores. The AttributeTable
 * overloads work on an index range and fall back to a fixed default when the stored value fails
 * the CellRangeUtils check. The STAttrStyleManager overloads read a style set in which
 * Integer.MIN_VALUE means unset.
 */
public class ParagraphAttrs {

    /**
     * Stored as thousandths: lineSpacing * 10000 / 10 equals lineSpacing * 1000, so 1.5f is stored
     * as 1500. The int cast drops anything finer than 0.001.
     */
    public static void setLineSpacing(SimpleAttributeSet atts, float lineSpacing) {
        AttributeUtils.setAttrValue(atts, -591, (int)(lineSpacing * 10000 / 10));
    }

    /**
     * Reads the range-table key -580. If no valid float is stored, it returns 100, not 0, so
     * callers always get a usable spacing.
     */
    public static float getLineSpacing(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -580);
        if (!CellRangeUtils.isValidFloat(v)) {
            return 100;
        }
        return v;
    }

    /**
     * Same thousandths encoding as setLineSpacing: 12.25f is stored as 12250, and
     * getSpaceBefore(asm, attr) returns 12.25 again.
     */
    public static void setSpaceBefore(SimpleAttributeSet atts, float spaceBefore) {
        AttributeUtils.setAttrValue(atts, -590, (int)(spaceBefore * 10000 / 10));
    }

    /**
     * The int result comes straight from AttributeTable.setFloat, and callers chain it as the new
     * end index.
     */
    public static int setLineSpacing(AttributeTable attrTable, int startIndex, int endIndex, float value) {
        return attrTable.setFloat(startIndex, endIndex, -580, value);
    }

    /**
     * Reverses the thousandths encoding of setSpaceAfter(SimpleAttributeSet, float): 6000 becomes
     * 6.0.
     */
    public static float getSpaceAfter(STAttrStyleManager asm, AttributeSet2 attr) {
        float ret = asm.getAttribute(attr, -589);
        // Integer.MIN_VALUE marks an unset attribute
        if (ret == (float) Integer.MIN_VALUE) {
            return 0;
        }

        // Float division keeps the fraction: 1250 / 1000 gives 1.25, not 1.
        return ret / 1000;
    }

    /**
     * An invalid value gives -1, not 0, so callers can tell "not set" apart from a real zero space
     * before.
     */
    public static float getSpaceBefore(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -581);
        if (!CellRangeUtils.isValidFloat(v)) {
            return -1;
        }
        return v;
    }

    public static int setSpaceBefore(AttributeTable attrTable, int startIndex, int endIndex, float value) {
        return attrTable.setFloat(startIndex, endIndex, -581, value);
    }

    /**
     * Unset gives 100, matching the range-table getter's default. A stored 1500 gives 1.5.
     */
    public static float getLineSpacing(STAttrStyleManager asm, AttributeSet2 attr) {
        float ret = asm.getAttribute(attr, -591);
        if (ret == (float) Integer.MIN_VALUE) {
            return 100;
        }
        return ret / 1000;
    }

    /**
     * Unlike getSpaceBefore on the same table, an invalid value here gives 0.
     */
    public static float getSpaceAfter(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -582);
        if (!CellRangeUtils.isValidFloat(v)) {
            return 0;
        }
        return v;
    }

    public static int setSpaceAfter(AttributeTable attrTable, int startIndex, int endIndex, float value) {
        return attrTable.setFloat(startIndex, endIndex, -582, value);
    }

    /**
     * Read as a short. An invalid value gives alignment 0.
     */
    public static int getAlignment(AttributeTable attrTable, int startIndex, int endIndex) {
        int v = attrTable.getShortValue(startIndex, endIndex, -588);
        if (!CellRangeUtils.isValid(v)) {
            return 0;
        }
        return v;
    }

    /**
     * This style set keys alignment as -597, while the range table uses -588. The two key sets are
     * separate.
     */
    public static int getAlignment(STAttrStyleManager asm, AttributeSet2 attr) {
        int ret = asm.getAttribute(attr, -597);
        if (ret == Integer.MIN_VALUE) {
            return 0;
        }
        return ret;
    }

    /**
     * Written with setInt, while the getter reads it back through getShortValue.
     */
    public static int setAlignment(AttributeTable attrTable, int startIndex, int endIndex, int alignType) {
        return attrTable.setInt(startIndex, endIndex, -588, alignType);
    }

    public static void setAlignment(SimpleAttributeSet attrs, int alignType) {
        AttributeUtils.setAttrValue(attrs, -597, alignType);
    }

    /**
     * No validity check here, unlike getLeftIndent. Whatever getShortValue returns is passed
     * straight through.
     */
    public static int getRightIndent(AttributeTable attrTable, int startIndex, int endIndex) {
        return attrTable.getShortValue(startIndex, endIndex, -579);
    }

    public static int setRightIndent(AttributeTable attrTable, int startIndex, int endIndex, int rightIndent) {
        return attrTable.setInt(startIndex, endIndex, -579, rightIndent);
    }

    /**
     * An invalid value gives -1, so callers can detect an unset left indent.
     */
    public static int getLeftIndent(AttributeTable attrTable, int startIndex, int endIndex) {
        int v = attrTable.getShortValue(startIndex, endIndex, -578);
        if (!CellRangeUtils.isValid(v)) {
            return -1;
        }
        return v;
    }

    public static int setLeftIndent(AttributeTable attrTable, int startIndex, int endIndex, int leftIndent) {
        return attrTable.setInt(startIndex, endIndex, -578, leftIndent);
    }

    /**
     * In the style set, unset gives 0, not the -1 of the range-table getter.
     */
    public static int getLeftIndent(STAttrStyleManager asm, AttributeSet2 attr) {
        int ret = asm.getAttribute(attr, -593);
        if (ret == Integer.MIN_VALUE) {
            return 0;
        }
        return ret;
    }

    /**
     * The indent is stored as given, without the thousandths scaling used for spacing.
     */
    public static void setLeftIndent(SimpleAttributeSet attrs, int left) {
        AttributeUtils.setAttrValue(attrs, -593, left);
    }

    /**
     * Both the range-table getter and setter use key -586. The style-set overloads use -595.
     */
    public static int setFirstLineIndent(AttributeTable attrTable, int startIndex, int endIndex, float value) {
        return attrTable.setFloat(startIndex, endIndex, -586, value);
    }

    public static float getFirstLineIndent(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -586);
        if (!CellRangeUtils.isValidFloat(v)) {
            return 0;
        }
        return v;
    }

    /**
     * Thousandths encoding: 0.5f is stored as 500, and getFirstLineIndent(asm, attr) turns it back
     * into 0.5.
     */
    public static void setFirstLineIndent(SimpleAttributeSet attrs, float firstLineIndent) {
        AttributeUtils.setAttrValue(attrs, -595, (int)(firstLineIndent * 10000 / 10));
    }

    /**
     * Unset (Integer.MIN_VALUE) gives 0. Any other value is divided by 1000.
     */
    public static float getFirstLineIndent(STAttrStyleManager asm, AttributeSet2 attr) {
        float ret = asm.getAttribute(attr, -595);
        if (ret == (float) Integer.MIN_VALUE) {
            return 0;
        }
        return ret / 1000;
    }

    /**
     * Ratio key -583 is distinct from the line spacing key -580. Both default to 100 when invalid.
     */
    public static int setLineSpacingRatio(AttributeTable attrTable, int startIndex, int endIndex, float value) {
        return attrTable.setFloat(startIndex, endIndex, -583, value);
    }

    public static float getLineSpacingRatio(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -583);
        if (!CellRangeUtils.isValidFloat(v)) {
            return 100;
        }
        return v;
    }

    public static int setParagraphLevel(AttributeTable attrTable, int startIndex, int endIndex, int level) {
        return attrTable.setInt(startIndex, endIndex, -584, level);
    }

    /**
     * An invalid level gives 0.
     */
    public static int getParagraphLevel(AttributeTable attrTable, int startIndex, int endIndex) {
        int v = attrTable.getShortValue(startIndex, endIndex, -584);
        if (!CellRangeUtils.isValid(v)) {
            return 0;
        }
        return v;
    }

    /**
     * Stored unscaled as an int, like the left indent.
     */
    public static void setRightIndent(SimpleAttributeSet attrs, int right) {
            AttributeUtils.setAttrValue(attrs, -592, right);
    }

    /**
     * Any value of zero or less, including the unset marker Integer.MIN_VALUE, gives 0. Negative
     * right indents therefore never come back from here.
     */
    public static int getRightIndent(STAttrStyleManager asm, AttributeSet2 attr) {
        int ret = asm.getAttribute(attr, -592);
        if (ret <= 0) {
            return 0;
        }
        return ret;
    }

    public static void setSpaceAfter(SimpleAttributeSet attrs, float spaceAfter) {
        AttributeUtils.setAttrValue(attrs, -589, (int)(spaceAfter * 10000 / 10));
    }

    /**
     * Unset gives 0. This differs from the range-table getSpaceBefore, which gives -1.
     */
    public static float getSpaceBefore(STAttrStyleManager asm, AttributeSet2 attr) {
        float ret = asm.getAttribute(attr, -590);
        if (ret == (float) Integer.MIN_VALUE) {
            return 0;
        }

        return ret / 1000;
    }

    /**
     * A null color is written as -2147483647 (Integer.MIN_VALUE + 1), the marker that
     * getBackColor(asm, attr) turns back into null.
     */
    public static void setBackColor(SimpleAttributeSet attrs, g color) {
            AttributeUtils.setAttrValue(attrs, -596, (color == null) ? -2147483647 : color.d());
    }

    /**
     * With a null color nothing is written, and endIndex is returned unchanged as the chained
     * result.
     */
    public static int setBackColor(AttributeTable attrTable, int startIndex, int endIndex, g color) {
        int value = endIndex;
        if (color != null) {
            value = attrTable.setInt(startIndex, endIndex, -587, color.d());
        }

        return value;
    }

    /**
     * Only the -2147483647 marker maps to null. Every other int, including the unset marker
     * Integer.MIN_VALUE, is turned into a color.
     */
    public static g getBackColor(STAttrStyleManager asm, AttributeSet2 attr) {
        int ret = asm.getAttribute(attr, -596);
        return ret == -2147483647 ? null : ConstantPool.colorFromArgbInt(ret);
    }

    /**
     * Splits the value into red, green and blue bytes and forces alpha to 0xff. For example,
     * 0x00FF8000 gives (255, 128, 0, 255).
     */
    public static g getBackColor(AttributeTable attrTable, int startIndex, int endIndex) {
        int v = attrTable.getShortValue(startIndex, endIndex, -587);
        return ConstantPool.colorFromArgb((v >> 16) & 0xff, (v >> 8) & 0xff, (v) & 0xff, 0xff);
    }

    public static void setOutlineLevel(SimpleAttributeSet attrs, int outlineLevel) {
        AttributeUtils.setAttrValue(attrs, -613, outlineLevel);
    }

    /**
     * Unset gives -1, so 0 stays available as a real outline level.
     */
    public static int getOutlineLevel(STAttrStyleManager asm, AttributeSet2 attr) {
        int ret = asm.getAttribute(attr, -613);
        if (ret == Integer.MIN_VALUE) {
            return -1;
        }
        return ret;
    }


    /**
     * Clamped to [0, 100] when read: -5 gives 0 and 140 gives 100.
     */
    public static int getOpacity(AttributeTable attrTable, int startIndex, int endIndex) {
        int opacity = attrTable.getShortValue(startIndex, endIndex, -585);
        if (opacity < 0) {
            opacity = 0;
        }

        return opacity > 100 ? 100 : opacity;
    }

    /**
     * Clamped to [0, 100] before storing, so the table never holds a value outside that range from
     * this path.
     */
    public static int setOpacity(AttributeTable attrTable, int startIndex, int endIndex, int value) {
        if (value < 0) {
            value = 0;
        }

        return attrTable.setInt(startIndex, endIndex, -585,
                value > 100 ? 100 : value);
    }

    /**
     * The same [0, 100] clamp, written under the style-set key -594.
     */
    public static void setOpacity(SimpleAttributeSet attrs, int opacity) {
        if (opacity < 0) {
            opacity = 0;
        }
        AttributeUtils.setAttrValue(attrs, -594, opacity > 100 ? 100 : opacity);

    }

    /**
     * The unset marker Integer.MIN_VALUE is negative, so it clamps to 0.
     */
    public static int getOpacity(STAttrStyleManager asm, AttributeSet2 attr) {
        int opacity = asm.getAttribute(attr, -594);
        if (opacity < 0) {
            opacity = 0;
        }

        return opacity > 100 ? 100 : opacity;
    }
    // ------------------------------------------------------------------ glow and reflection
    // In an effect record the paragraph keys hold the glow and the reflection, as the DrawingML
    // reader (FillEffectConverter) writes them: glow type, color, transparency and radius under
    // the alignment, back color, opacity and space-after keys; reflection type, start
    // transparency, end position and blur under the left indent, right indent, first line indent
    // and line spacing keys.

    // The effect records that keep their values under the paragraph keys: the distance of a
    // reflection (last line indent, -599), and the soft edge of a shape, its kind (-604) and its
    // radius (-583), which SelectionAttrs reads with getLineSpacingRatio.

    public static int setLastLineIndent(AttributeTable attrTable, int startIndex, int endIndex, float value) {
        return attrTable.setFloat(startIndex, endIndex, -599, value);
    }

    public static float getLastLineIndent(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -599);
        return CellRangeUtils.isValidFloat(v) ? v : 0;
    }

    public static int setAlignment2(AttributeTable attrTable, int startIndex, int endIndex, int kind) {
        return attrTable.setInt(startIndex, endIndex, -604, kind);
    }

    public static int getAlignment2(AttributeTable attrTable, int startIndex, int endIndex) {
        int v = attrTable.getShortValue(startIndex, endIndex, -604);
        return CellRangeUtils.isValid(v) ? v : 0;
    }

    public static int setLineSpacing2(AttributeTable attrTable, int startIndex, int endIndex, float radius) {
        return setLineSpacingRatio(attrTable, startIndex, endIndex, radius);
    }

    public static float getLineSpacing2(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -583); // the radius, 0 when unset (getLineSpacingRatio answers 100)
        return CellRangeUtils.isValidFloat(v) ? v : 0;
    }

    /** The value under -605 in a style set, 0 when unset. */
    public static float getLineSpacing2(STAttrStyleManager asm, AttributeSet2 attr) {
        float ret = asm.getAttribute(attr, -605);
        return ret == (float) Integer.MIN_VALUE ? 0 : ret / 1000;
    }

    /** The opacity (see getOpacity) as a ratio from 0 to 1. */
    public static float getOpacityRatio(AttributeTable attrTable, int startIndex, int endIndex) {
        return getOpacity(attrTable, startIndex, endIndex) / 100f;
    }

    /** The distance of a reflection, under the last line indent key -599 (see getLastLineIndent). */
    public static void setReflectionDistance(SimpleAttributeSet attrs, float distance) {
        AttributeUtils.setAttrValue(attrs, -599, (int) (distance * 10000 / 10));
    }

    // ------------------------------------------------------------------ text shadow
    // In a shadow record of a text run the paragraph keys hold the shadow as they hold the glow:
    // the type under the alignment key, the style under the left indent key, the direction under
    // the first line indent key, the distance under the space before key and the blur under the
    // line spacing key.
    // choice: no reader writes these yet; the keys follow the glow and reflection keys above.

    /** The blur radius of the shadow in points; 0 when unset. */
    public static float getShadowBlur(STAttrStyleManager asm, AttributeSet2 attr) {
        float ret = asm.getAttribute(attr, -591);
        return ret == (float) Integer.MIN_VALUE ? 0 : ret / 1000;
    }

    // The picture format reset (PictureFormat) puts each record of the picture back to the base
    // row given, as CharAttrs.resetCharAttr does for the character record.

    public static int resetParaAttr(AttributeTable attrTable, int startIndex, int endIndex, int base) {
        return CharAttrs.resetCharAttr(attrTable, startIndex, endIndex, base);
    }

    public static int resetParaExt(AttributeTable attrTable, int startIndex, int endIndex, int base) {
        return CharAttrs.resetCharAttr(attrTable, startIndex, endIndex, base);
    }

    /** Puts the glow/soft-edge record back to its default, the base row given (see resetParaExt). */
    public static int resetParaExtDefault(AttributeTable attrTable, int startIndex, int endIndex, int base) {
        // choice: the default is the base row, as for the other records; -599 is the reflection's key, not this record's
        return resetParaExt(attrTable, startIndex, endIndex, base);
    }
}
