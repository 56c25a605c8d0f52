package emo.g.style;

import com.android.a.a.g;

import emo.doc.model.AttributeSet2;
import emo.commonkit.ConstantPool;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import emo.layout.ColorHelper;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style2.ColorScheme;

/**
 * Static helpers for character attributes. The AttributeTable overloads work on index ranges. The
 * STAttrStyleManager and SimpleAttributeSet overloads use a separate set of keys, where fractional
 * values are stored as thousandths (value * 10000 / 10) and Integer.MIN_VALUE means unset.
 */
public class CharAttrs {

    /**
     * Writes only the -445 flag as 1 or 0. The style index under -444 is left as it is.
     */
    public static int setCharFormat(AttributeTable attrTable, int startIndex, int endIndex, boolean bold) {
        return attrTable.setInt(startIndex, endIndex, -445, bold ? 1 : 0);
    }

    /**
     * An endIndex of -1 is passed on to the range form unchanged.
     */
    public static int setCharFormat(AttributeTable attrTable, int startIndex, boolean bold, int iStyle, int underline, int strick, int shadow, g color, int fontId) {
        return setCharFormat(attrTable, startIndex, -1, bold, iStyle, underline, strick, shadow, color, fontId);
    }

    /**
     * Writes six fields, or seven when a color is given with shadow -1, in one block and applies
     * them to the range together.
     */
    public static int setCharFormat(AttributeTable attrTable, int startIndex, int endIndex, boolean bold, int iStyle, int underline, int strick, int shadow, g color, int fontId) {
        // The block size must match the number of setShortsAtX calls below: 6 fixed fields, plus
        // one for the explicit color.
        int def = 6;
        if (shadow == -1 && color != null) {
            def = 7;
        }
        int handle = attrTable.allocShorts(def);
        // the flag only stays on for a style index in [0, 20)
        if (bold && (iStyle < 0 || iStyle >= 20)) {
            bold = false;
        }

        attrTable.setShortsAtX(handle, -445, bold ? 1 : 0);
        attrTable.setShortsAtX(handle, -444, iStyle);
        attrTable.setShortsAtX(handle, -443, underline);
        attrTable.setShortsAtX(handle, -442, strick);
        attrTable.setShortsAtX(handle, -441, shadow);
        // An explicit color is stored only when shade is -1. Shades 0..7 take their color from the
        // scheme in getCharColor.
        if (shadow == -1 && color != null) {
            attrTable.setShortsAtX(handle, -440, color.d());
        }
        attrTable.setShortsAtX(handle, -439, fontId);

        int v = attrTable.removeShorts(handle, startIndex, endIndex);
        // With shade -1 and no color, any older -440 color is removed so it cannot resurface. The
        // removal runs from startIndex up to the index returned by removeShorts.
        if (shadow == -1 && color == null) {
            v = attrTable.removeValue(startIndex, v, -440);
        }
        return v;
    }

    public static float getCharAdvance(AttributeTable attrTable, int startIndex, int endIndex) {
        return attrTable.getFloatValue(startIndex, endIndex, -412);
    }

    public static float[] getCharPoints(AttributeTable attrTable, int startIndex, int endIndex) {
        // The table call is given the keys 105 and 536870968, and its result is cast to float[].
        return (float[]) attrTable.getNestedObject(startIndex, endIndex, 105, 536870968);
    }

    public static float getCharAscent(AttributeTable attrTable, int startIndex, int endIndex) {
        return attrTable.getFloatValue(startIndex, endIndex, -411);
    }

    public static float getCharDescent(AttributeTable attrTable, int startIndex, int endIndex) {
        return attrTable.getFloatValue(startIndex, endIndex, -410);
    }

    public static float getCharLeading(AttributeTable attrTable, int startIndex, int endIndex) {
        return attrTable.getFloatValue(startIndex, endIndex, -409);
    }

    public static float getCharBaseline(AttributeTable attrTable, int startIndex, int endIndex) {
        return attrTable.getFloatValue(startIndex, endIndex, -408);
    }

    public static int getCharLanguage(AttributeTable attrTable, int startIndex, int endIndex) {
        return attrTable.getShortValue(startIndex, endIndex, -413);
    }

    /**
     * An invalid font id gives -1.
     */
    public static int getCharFontId(AttributeTable attrTable, int startIndex, int endIndex) {
        int v = attrTable.getShortValue(startIndex, endIndex, -564);
        if (!CellRangeUtils.isValid(v)) {
            return -1;
        }
        return v;
    }

    public static int setCharFontId(AttributeTable attrTable, int startIndex, int endIndex, int value) {
        return attrTable.setInt(startIndex, endIndex, -564, value);
    }

    /**
     * An invalid mode gives 7, not 0.
     */
    public static int getCharMode(AttributeTable attrTable, int startIndex, int endIndex) {
        int v = attrTable.getShortValue(startIndex, endIndex, -572);
        if (!CellRangeUtils.isValid(v)) {
            return 7;
        }
        return v;
    }

    public static int setCharMode(AttributeTable attrTable, int startIndex, int endIndex, int value) {
        return attrTable.setInt(startIndex, endIndex, -572, value);
    }

    public static boolean isCharBold(AttributeTable attrTable, int startIndex, int endIndex) {
        return attrTable.getShortValue(startIndex, endIndex, -445) == 1;
    }

    /**
     * Compares the two ranges field by field and returns at the first difference. Background
     * colors are compared last, where two nulls count as equal.
     */
    public static boolean isSameCharFormat(AttributeTable attrTable, int startIndex, int endIndex, int startIndex1, int endIndex1) {
        boolean bold = isCharBold(attrTable, startIndex, endIndex);
        boolean bold1 = isCharBold(attrTable, startIndex1, endIndex1);
        if (bold != bold1) {
            return false;
        }

        if (getCharStyle(attrTable, startIndex, endIndex) != getCharStyle(attrTable, startIndex1, endIndex1)) {
            return false;
        }

        if (getCharUnderline(attrTable, startIndex, endIndex) != getCharUnderline(attrTable, startIndex1, endIndex1)) {
            return false;
        }

        if (getCharStrike(attrTable, startIndex, endIndex) != getCharStrike(attrTable, startIndex1, endIndex1)) {
            return false;
        }

        if (getCharShade(attrTable, startIndex, endIndex) != getCharShade(attrTable, startIndex1, endIndex1)) {
            return false;
        }

        if (getCharFont(attrTable, startIndex, endIndex) != getCharFont(attrTable, startIndex1, endIndex1)) {
            return false;
        }

        if (getCharOffset(attrTable, startIndex, endIndex) != getCharOffset(attrTable, startIndex1, endIndex1)
                || getCharKerning(attrTable, startIndex, endIndex) != getCharKerning(attrTable, startIndex1, endIndex1)
                || getCharScaleRatio(attrTable, startIndex, endIndex) != getCharScaleRatio(attrTable, startIndex1, endIndex1)
                || getCharScale(attrTable, startIndex, endIndex) != getCharScale(attrTable, startIndex1, endIndex1)) {
            return false;
        }

        g color = getCharBackground(attrTable, startIndex, endIndex);
        g color1 = getCharBackground(attrTable, startIndex1, endIndex1);
        if (color == null && color1 == null) {
            return true;
        }
        // Exactly one side is null. The color.equals call below needs both sides non-null.
        if ((color == null && color1 != null)
                || (color != null && color1 == null)) {
            return false;
        }

        return color.equals(color1);

    }

    public static boolean isCharItalic(AttributeTable attrTable, int startIndex, int endIndex) {
        return attrTable.getShortValue(startIndex, endIndex, -491) == 1;
    }

    public static int setCharItalic(AttributeTable attrTable, int startIndex, int endIndex, boolean italic) {
        return attrTable.setInt(startIndex, endIndex, -491, italic ? 1 : 0);
    }

    public static int getCharStyle(AttributeTable attrTable, int startIndex, int endIndex) {
        return attrTable.getShortValue(startIndex, endIndex, -444);
    }

    public static int getCharUnderline(AttributeTable attrTable, int startIndex, int endIndex) {
        return attrTable.getShortValue(startIndex, endIndex, -443);
    }

    public static int getCharStrike(AttributeTable attrTable, int startIndex, int endIndex) {
        return attrTable.getShortValue(startIndex, endIndex, -442);
    }

    /**
     * An invalid offset gives 0.5, and getCharKerning shares the same default.
     */
    public static float getCharOffset(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -492);
        if (CellRangeUtils.isValidFloat(v)) {
            return v;
        }
        return 0.5f;
    }

    public static float getCharKerning(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -493);
        if (CellRangeUtils.isValidFloat(v)) {
            return v;
        }
        return 0.5f;
    }

    /**
     * Ratio and scale default to 1, the neutral factor.
     */
    public static float getCharScaleRatio(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -494);
        if (CellRangeUtils.isValidFloat(v)) {
            return v;
        }
        return 1f;
    }

    public static float getCharScale(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -490);
        if (CellRangeUtils.isValidFloat(v)) {
            return v;
        }
        return 1f;
    }

    /**
     * An invalid shade gives -1, the same value that means "explicit color" in getCharColor and
     * setCharColor.
     */
    public static int getCharShade(AttributeTable attrTable, int startIndex, int endIndex) {
        int v = attrTable.getShortValue(startIndex, endIndex, -441);
        if (CellRangeUtils.isValid(v)) {
            return v;
        }

        return -1;
    }

    /**
     * Builds a color from either a scheme entry or the stored -440 value. handler 1 passes the
     * result through ColorHelper.adjustColor.
     */
    public static g getCharColor(AttributeTable attrTable, int startIndex, int endIndex, ColorScheme cs, int handler) {
        int shade = getCharShade(attrTable, startIndex, endIndex);
        int v;
        // shades 0..7 are taken from the color scheme
        if (shade >= 0 && shade <= 7 && cs != null) {
            v = cs.getColor(shade).d();
        } else {
            v = attrTable.getShortValue(startIndex, endIndex, -440);
        }

        // Returns null only when shade is -1 and the stored color is invalid. A scheme shade
        // always yields a color.
        if (shade == -1 && !CellRangeUtils.isValid(v)) {
            return null;
        }

        // The -439 value decides the alpha. Below 255 it becomes the alpha channel. At 255 or
        // above the color is built opaque through colorFromRgb.
        int alpha = getCharFont(attrTable, startIndex, endIndex);
        g color = alpha < 255
                ? ConstantPool.colorFromArgb((v >> 16) & 0xff, (v >> 8) & 0xff, (v) & 0xff, alpha)
                : ConstantPool.colorFromRgb((v >> 16) & 0xff, (v >> 8) & 0xff, (v) & 0xff);

        return handler == 1 ? ColorHelper.toGrayscale(color) : color; // choice: draw mode 1 is the gray mode (as FillAttrKit.adjustColorModeHelper)
    }

    /**
     * Turns a scheme shade 0..7 into an explicit color for the range. With no color, or a shade
     * outside 0..7, it returns endIndex unchanged.
     */
    public static int applyCharStyle(AttributeTable attrTable, int startIndex, int endIndex, ColorScheme cs) {
        g color = getCharColor(attrTable, startIndex, endIndex, cs, 0);
        if (color == null) {
            return endIndex;
        }
        int shade = getCharShade(attrTable, startIndex, endIndex);
        if (shade < 0 || shade > 7) {
            return endIndex;
        }

        return setCharColor(attrTable, startIndex, endIndex, cs.getColor(shade));
    }

    public static int getCharFont(AttributeTable attrTable, int startIndex, int endIndex) {
        return attrTable.getShortValue(startIndex, endIndex, -439);
    }

    /**
     * A null scheme makes getCharColor use the stored -440 value for every shade.
     */
    public static g getCharBackground(AttributeTable attrTable, int startIndex, int endIndex) {
        return getCharColor(attrTable, startIndex, endIndex, null, 0);
    }

    public static float getCharTrack(AttributeTable attrTable, int startIndex, int endIndex) {
        return attrTable.getFloatValue(startIndex, endIndex, -407);
    }

    /**
     * A non-null color sets shade -1 and the color in one two-short block. A null color removes
     * -440 and still sets shade -1, leaving the range with no color.
     */
    public static int setCharColor(AttributeTable attrTable, int startIndex, int endIndex, g color) {
        int value;
        if (color != null) {
            int handler = attrTable.allocShorts(2);
            attrTable.setShortsAtX(handler, -441, -1);
            attrTable.setShortsAtX(handler, -440, color.d());

            return attrTable.removeShorts(handler, startIndex, endIndex);
        }

        value = attrTable.removeValue(startIndex, endIndex, -440);
        // The shade is written up to the index returned by removeValue, not the original endIndex.
        return attrTable.setInt(startIndex, value, -441, -1);
    }

    /**
     * Unset gives 0, not the neutral 1 of the range-table getCharScale. A stored 1200 gives 1.2.
     */
    public static float getCharScale(STAttrStyleManager asm, AttributeSet2 attr) {
        float ret = asm.getAttribute(attr, -514);
        // Integer.MIN_VALUE marks an unset attribute
        if (ret == (float) Integer.MIN_VALUE) {
            return 0;
        }
        return ret / 1000;
    }

    /**
     * Stored without scaling. Zero, negatives and the unset marker all give 0.
     */
    public static int getCharSize(STAttrStyleManager asm, AttributeSet2 attr) {
        int ret = asm.getAttribute(attr, -511);
        if (ret > 0) {
            return ret;
        }
        return 0;
    }

    public static int getCharSize(STAttrStyleManager asm, short dim[]) {
        int ret = asm.getAttribute(dim, -511);
        if (ret > 0) {
            return ret;
        }
        return 0;
    }

    public static void setCharSize(SimpleAttributeSet attrs, int size) {
        AttributeUtils.setAttrValue(attrs, -511, size);
    }

    public static float getCharWidth(STAttrStyleManager asm, AttributeSet2 attr) {
        float ret = asm.getAttribute(attr, -602);
        if (ret == (float) Integer.MIN_VALUE) {
            return 0;
        }
        return ret / 1000;
    }

    public static float getCharKerning(STAttrStyleManager asm, AttributeSet2 attr) {
        float ret = asm.getAttribute(attr, -515);
        if (ret == (float) Integer.MIN_VALUE) {
            return 0;
        }
        return ret / 1000;
    }

    public static float getCharEmphasis(STAttrStyleManager asm, AttributeSet2 attr) {
        float ret = asm.getAttribute(attr, -603);
        if (ret == (float) Integer.MIN_VALUE) {
            return 0;
        }
        return ret / 1000;
    }

    /**
     * A null color is written as -2147483647, which getCharColor(asm, attr) maps back to null.
     */
    public static void setCharColor(SimpleAttributeSet attrs, g color) {
        AttributeUtils.setAttrValue(attrs, -512, (color == null) ? -2147483647 : color.d());
    }

    /**
     * Only -2147483647 gives null. An unset Integer.MIN_VALUE is still turned into a color.
     */
    public static g getCharColor(STAttrStyleManager asm, AttributeSet2 attr) {
        int ret = asm.getAttribute(attr, -512);
        return ret == -2147483647 ? null : ConstantPool.colorFromArgbInt(ret);
    }

    public static void setCharHighlight(SimpleAttributeSet attrs, int highlight) {
        AttributeUtils.setAttrValue(attrs, -613, highlight);
    }

    /**
     * Unset gives -1.
     */
    public static int getCharHighlight(STAttrStyleManager asm, AttributeSet2 attr) {
        int ret = asm.getAttribute(attr, -613);
        if (ret == Integer.MIN_VALUE) {
            return -1;
        }
        return ret;
    }

    public static float getCharOffset(STAttrStyleManager asm, AttributeSet2 attr) {
        float ret = asm.getAttribute(attr, -601);
        if (ret == (float) Integer.MIN_VALUE) {
            return 0;
        }
        return ret / 1000;
    }

    /**
     * Only positive values pass. Anything else gives 0.
     */
    public static int getCharFont(STAttrStyleManager asm, AttributeSet2 attr) {
        int ret = asm.getAttribute(attr, -598);
        if (ret > 0) {
            return ret;
        }
        return 0;
    }

    /**
     * Thousandths encoding: 2.5f is stored as 2500. The range-table setCharSpacing instead stores
     * the raw float under -568.
     */
    public static void setCharSpacing(SimpleAttributeSet attrs, float f) {
        AttributeUtils.setAttrValue(attrs, -513, (int)(f * 10000/ 10));
    }

    public static void setCharScale(SimpleAttributeSet attrs, float scale) {
        AttributeUtils.setAttrValue(attrs, -514, (int)(scale * 10000/ 10));
    }

    public static int setCharSpacing(AttributeTable attrTable, int startIndex, int endIndex, float value) {
        return attrTable.setFloat(startIndex, endIndex, -568, value);
    }

    public static float getCharSpacing(STAttrStyleManager asm, AttributeSet2 attr) {
        float ret = asm.getAttribute(attr, -513);
        if (ret == (float) Integer.MIN_VALUE) {
            return 0;
        }
        return ret / 1000;
    }

    /**
     * Any style outside 0..20 is replaced by 21. The -445 flag is 1 only for 0..19, so 20 and 21
     * store the flag as 0.
     */
    public static int setCharStyle(AttributeTable attrTable, int startIndex, int endIndex, int style) {
        if (style < 0 || style >= 21) {
            style = 21;
        }

        // Two shorts, for the flag and the style, are applied together so the range never holds
        // one without the other.
        int handler = attrTable.allocShorts(2);
        attrTable.setShortsAtX(handler, -445, style >= 0 && style < 20 ? 1 : 0);
        attrTable.setShortsAtX(handler, -444, style);
        return attrTable.removeShorts(handler, startIndex, endIndex);
    }

    public static int setCharUnderline(AttributeTable attrTable, int startIndex, int endIndex, int underline) {
        return attrTable.setInt(startIndex, endIndex, -443, underline);
    }

    public static int setCharStrike(AttributeTable attrTable, int startIndex, int endIndex, int strike) {
        return attrTable.setInt(startIndex, endIndex, -442, strike);
    }

    public static int setCharShade(AttributeTable attrTable, int startIndex, int endIndex, int shade) {
        return attrTable.setInt(startIndex, endIndex, -441, shade);
    }

    public static int setCharFont(AttributeTable attrTable, int startIndex, int endIndex, int font) {
        return attrTable.setInt(startIndex, endIndex, -439, font);
    }

    /**
     * The style-set key -598 is the one that getCharFont(asm, attr) reads.
     */
    public static void setCharFormat(SimpleAttributeSet atts, int fontState) {
        AttributeUtils.setAttrValue(atts, -598, fontState);
    }

    public static int setCharScale(AttributeTable attrTable, int startIndex, int endIndex, float value) {
        return attrTable.setFloat(startIndex, endIndex, -490, value);
    }

    public static int setCharOffset(AttributeTable attrTable, int startIndex, int endIndex, float value) {
        return attrTable.setFloat(startIndex, endIndex, -492, value);
    }

    public static int setCharKerning(AttributeTable attrTable, int startIndex, int endIndex, float value) {
        return attrTable.setFloat(startIndex, endIndex, -493, value);
    }

    public static void setCharKerning(SimpleAttributeSet atts, float fontKerning) {
        AttributeUtils.setAttrValue(atts, -515, (int)(fontKerning * 10000/ 10));
    }

    /**
     * Thousandths encoding under -516: 0.8f is stored as 800, and getCharFontRatio returns 0.8.
     */
    public static void setCharFontRatio(SimpleAttributeSet attrs, float ratio) {
        AttributeUtils.setAttrValue(attrs, -516, (int)(ratio * 10000/ 10));
    }

    public static void setCharFontScale(SimpleAttributeSet attrs, float scale) {
        AttributeUtils.setAttrValue(attrs, -517,(int)(scale * 10000/ 10));
    }

    public static void setCharOffset(SimpleAttributeSet atts, float m_fontOffset) {
        AttributeUtils.setAttrValue(atts, -601, (int)(m_fontOffset * 10000/ 10));
    }

    public static void setCharWidth(SimpleAttributeSet atts, float m_fontWidth) {
        AttributeUtils.setAttrValue(atts, -602, (int)(m_fontWidth * 10000/ 10));
    }

    public static void setCharEmphasis(SimpleAttributeSet atts, float m_fontEmphasis) {
        AttributeUtils.setAttrValue(atts, -603, (int)(m_fontEmphasis * 10000/ 10));
    }

    /**
     * Thousandths encoding under -604: 1.5f is stored as 1500.
     */
    public static void setCharEmphasisRatio(SimpleAttributeSet atts, float m_fontEmphasisRatio) {
        AttributeUtils.setAttrValue(atts, -604, (int)(m_fontEmphasisRatio * 10000/ 10));
    }

    public static float getCharFontScale(STAttrStyleManager asm, AttributeSet2 attr) {
        float ret = asm.getAttribute(attr, -517);
        if (ret == (float) Integer.MIN_VALUE) {
            return 0;
        }
        return ret / 1000;
    }

    public static int setCharEmphasisWidth(AttributeTable attrTable, int startIndex, int endIndex, float value) {
        return attrTable.setFloat(startIndex, endIndex, -570, value);
    }

    public static float getCharEmphasisRatio(STAttrStyleManager asm, AttributeSet2 attr) {
        float ret = asm.getAttribute(attr, -604);
        if (ret == (float) Integer.MIN_VALUE) {
            return 0;
        }
        return ret / 1000;
    }

    public static int setCharFontScale(AttributeTable attrTable, int startIndex, int endIndex, float value) {
        return attrTable.setFloat(startIndex, endIndex, -569, value);
    }

    public static float getCharFontRatio(STAttrStyleManager asm, AttributeSet2 attr) {
        float ret = asm.getAttribute(attr, -516);
        if (ret == (float) Integer.MIN_VALUE) {
            return 0;
        }
        return ret / 1000;
    }

    public static int setCharEmphasisKerning(AttributeTable attrTable, int startIndex, int endIndex, float value) {
        return attrTable.setFloat(startIndex, endIndex, -571, value);
    }

    public static int setCharSizeRatio(AttributeTable attrTable, int startIndex, int endIndex, float value) {
        return attrTable.setFloat(startIndex, endIndex, -565, value);
    }

    public static int setCharWidthRatio(AttributeTable attrTable, int startIndex, int endIndex, float value) {
        return attrTable.setFloat(startIndex, endIndex, -566, value);
    }

    public static int setCharEmphasisRatio(AttributeTable attrTable, int startIndex, int endIndex, float value) {
        return attrTable.setFloat(startIndex, endIndex, -567, value);
    }

    /**
     * The range-table getters from here on give 0 when the stored float is invalid.
     */
    public static float getCharSpacing(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -568);
        if (!CellRangeUtils.isValidFloat(v)) {
            return 0;
        }
        return v;
    }

    public static float getCharFontScale(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -569);
        if (!CellRangeUtils.isValidFloat(v)) {
            return 0;
        }
        return v;
    }

    public static float getCharEmphasisWidth(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -570);
        if (!CellRangeUtils.isValidFloat(v)) {
            return 0;
        }
        return v;
    }

    public static float getCharEmphasisKerning(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -571);
        if (!CellRangeUtils.isValidFloat(v)) {
            return 0;
        }
        return v;
    }

    public static float getCharSizeRatio(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -565);
        if (!CellRangeUtils.isValidFloat(v)) {
            return 0;
        }
        return v;
    }

    public static float getCharWidthRatio(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -566);
        if (!CellRangeUtils.isValidFloat(v)) {
            return 0;
        }
        return v;
    }

    public static float getCharEmphasisRatio(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -567);
        if (!CellRangeUtils.isValidFloat(v)) {
            return 0;
        }
        return v;
    }
    // ------------------------------------------------------------------ shadow
    // In a shadow record the character keys hold the shadow, as the DrawingML reader
    // (FillEffectConverter) writes it: the type under the language key -413, the alignment under
    // the font key -439, the horizontal and vertical offsets under -443 and -442, the distance and
    // the direction under the width and emphasis ratio keys -566 and -567, the y scale under the
    // kerning key -493 and the y skew under the font scale key -569.

    public static int setCharLanguage(AttributeTable attrTable, int startIndex, int endIndex, int language) {
        return attrTable.setInt(startIndex, endIndex, -413, language);
    }

    /** The shadow type; 0 or less when the record has no shadow. */
    public static int getShadowType(AttributeTable attrTable, int startIndex, int endIndex) {
        int v = attrTable.getShortValue(startIndex, endIndex, -413);
        return CellRangeUtils.isValid(v) ? v : 0;
    }

    public static int setShadowHorizontalOffset(AttributeTable attrTable, int startIndex, int endIndex, int offset) {
        return attrTable.setInt(startIndex, endIndex, -443, offset);
    }

    public static int setShadowVerticalOffset(AttributeTable attrTable, int startIndex, int endIndex, int offset) {
        return attrTable.setInt(startIndex, endIndex, -442, offset);
    }

    public static int getShadowOffsetX(AttributeTable attrTable, int startIndex, int endIndex) {
        int v = attrTable.getShortValue(startIndex, endIndex, -443);
        return CellRangeUtils.isValid(v) ? v : 0;
    }

    public static int getShadowOffsetY(AttributeTable attrTable, int startIndex, int endIndex) {
        int v = attrTable.getShortValue(startIndex, endIndex, -442);
        return CellRangeUtils.isValid(v) ? v : 0;
    }

    /** The y scale of the shadow; 1 (no scaling) when none is stored. */
    public static float getShadowScaleY(AttributeTable attrTable, int startIndex, int endIndex) {
        float v = attrTable.getFloatValue(startIndex, endIndex, -493);
        return CellRangeUtils.isValidFloat(v) ? v : 1.0f;
    }

    // The style-set forms keep the shadow under the matching style keys: the x and y scale under
    // the width and kerning keys, the x and y skew under the emphasis and font scale keys, the
    // direction under the emphasis ratio key, the alignment under the font key -598.

    // The effect records (shadow, glow) read through their own names: the blur under the size
    // ratio, the direction under the emphasis ratio, the distance under the width ratio.

    // the shadow's x scale (-490): ShadowEffect's gradientScaleX (HitTester), copied by ShapeHelper through setCharScale
    public static float getCharShadowOffset(AttributeTable attrTable, int startIndex, int endIndex) {
        return getCharScale(attrTable, startIndex, endIndex);
    }

    // The shadow record written through the shape-format names (see ShadowAttributes): scale x
    // under the scale key, skew x under the emphasis width, the blur under the size ratio and the
    // transparency as a shade (see ShadeConverter).

    public static int setShadowTransparency(AttributeTable attrTable, int startIndex, int endIndex, float percent) {
        return setCharShade(attrTable, startIndex, endIndex, emo.shape.format.ShadeConverter.fromPercent(Math.round(percent)));
    }

    /** The opacity of the shadow: its alpha under -439 (0 to 255; ShadowEffects.enableShadow toggles 128/255). */
    public static int getShadowOpacity(AttributeTable attrTable, int startIndex, int endIndex) {
        return getCharFont(attrTable, startIndex, endIndex);
    }

    /**
     * Puts value under subKey inside the sub-attribute stored under key of the record at
     * (startIndex, endIndex), and answers the row that now holds the record; the caller keeps the
     * returned row as the shape's index (ShapeObject's media rotation record, key 13).
     */
    public static int readInt(AttributeTable attrTable, int startIndex, int endIndex, int key, int subKey, int value) {
        // choice: index in, index out (as PresentationController's same call sets the shape's index from it), so the row update of setIntAt
        return attrTable.setIntAt(startIndex, endIndex, key, subKey, value);
    }

    // The shadow record read in the order the shadow effect takes its values
    // (ShadowEffect.setGradientParams): type, alignment, color, transparency, x and y scale,
    // x and y skew, blur, direction and distance.

    public static g getColor(AttributeTable attrTable, int startIndex, int endIndex) {
        return getCharColor(attrTable, startIndex, endIndex, null, 0);
    }

    /** The opacity of the shadow from 0 to 255. */
    public static int getAlpha(AttributeTable attrTable, int startIndex, int endIndex) {
        return 255 - emo.shape.format.ShadeConverter.toPercent(getCharShade(attrTable, startIndex, endIndex)) * 255 / 100;
    }

    // Names the shape writers and drawers use, joined to the members above.

    /** Whether the record's shadow is shown: the -445 flag, as setCharFormat/setCharStyle write it. */
    public static boolean isShadowVisible(AttributeTable attrTable, int startIndex, int endIndex) {
        return isCharBold(attrTable, startIndex, endIndex);
    }

    /**
     * Whether the effect record holds a style other than the plain one (20), that is, effect
     * layers that ShapeDrawer.buildShapes draws around the shape.
     */
    public static boolean hasDecoration(AttributeTable attrTable, int startIndex, int endIndex) {
        // choice: only the plain style 20 counts as no decoration; buildShapes itself drops the
        // styles it does not support.
        return getCharStyle(attrTable, startIndex, endIndex) != 20;
    }

    // ------------------------------------------------------------------ effect presets and wrap
    // The shape text effect presets (SelectionAttrs) and the shadow ("wrap") record of the binary
    // reader (ShapeStyle) read and write through these names.

    /** The weight of an effect preset's character record (kept under the -440 color slot). */
    public static int getCharWeight(AttributeTable attrTable, int startIndex, int endIndex) {
        // choice: the weight is the short stored under -440, -1 when none is stored
        int v = attrTable.getShortValue(startIndex, endIndex, -440);
        return CellRangeUtils.isValid(v) ? v : -1;
    }

    /**
     * Builds a new shadow record (wrap) from its values as setCharFormat: shown flag, style (0..19),
     * x and y offset, shade (-1 for the color), color and alpha (0 to 255).
     */
    public static int buildWrap(AttributeTable attrTable, int startIndex, boolean shown, int style, int offsetX,
            int offsetY, int shade, g color, int alpha) {
        return setCharFormat(attrTable, startIndex, shown, style, offsetX, offsetY, shade, color, alpha);
    }

    /** Marks the shadow record as locked (kept under the -412 advance key as 1 or 0). */
    public static int setWrapLocked(AttributeTable attrTable, int startIndex, int endIndex, boolean locked) {
        // choice: the lock flag shares the -412 key of getCharAdvance
        return attrTable.setFloat(startIndex, endIndex, -412, locked ? 1 : 0);
    }

    /** Drops the values of the record, giving the row of an empty one (see resetCharAttr). */
    public static int resetCharAttr(AttributeTable attrTable, int startIndex, int endIndex, int base) {
        // choice: a reset record is the base row given (0, the default record) of the same column
        return endIndex < 0 ? endIndex : base;
    }

    // ------------------------------------------------------------------ text outline
    // In an outline record the character style keys hold the outline of the text: the type under
    // the size key -511, the color under the color key -512, the transparency under the highlight
    // key -613, the scheme entry under the font key -598, the inner style and width under the
    // spacing and scale keys -513 and -514, the outer style and width under the kerning and font
    // ratio keys -515 and -516, the join under the font scale key -517, the head type and size
    // under the offset and width keys -601 and -602, the tail type and size under the emphasis
    // and emphasis ratio keys -603 and -604.
    // choice: no reader writes these yet; the keys follow the order of the character keys.

    private static int getRawInt(STAttrStyleManager asm, AttributeSet2 attr, int key, int unset) {
        int ret = asm.getAttribute(attr, key);
        return ret == Integer.MIN_VALUE ? unset : ret;
    }

    /** The transparency of the outline in percent, 0 when unset. */
    public static float getOutlineTransparency(STAttrStyleManager asm, AttributeSet2 attr) {
        return getRawInt(asm, attr, -613, 0);
    }

    /** The scheme entry of the outline color, -1 when the color is not a scheme color. */
    public static int getOutlineColorScheme(STAttrStyleManager asm, AttributeSet2 attr) {
        return getRawInt(asm, attr, -598, -1);
    }

    public static int getInnerStyle(STAttrStyleManager asm, AttributeSet2 attr) {
        return getRawInt(asm, attr, -513, 0);
    }

    public static int getOuterStyle(STAttrStyleManager asm, AttributeSet2 attr) {
        return getRawInt(asm, attr, -515, 0);
    }

    public static int getJoinType(STAttrStyleManager asm, AttributeSet2 attr) {
        return getRawInt(asm, attr, -517, 0);
    }

    public static int getHeadType(STAttrStyleManager asm, AttributeSet2 attr) {
        return getRawInt(asm, attr, -601, 0);
    }

    public static int getHeadSize(STAttrStyleManager asm, AttributeSet2 attr) {
        return getRawInt(asm, attr, -602, 0);
    }

    public static int getTailType(STAttrStyleManager asm, AttributeSet2 attr) {
        return getRawInt(asm, attr, -603, 0);
    }

    public static int getTailSize(STAttrStyleManager asm, AttributeSet2 attr) {
        return getRawInt(asm, attr, -604, 0);
    }
}
