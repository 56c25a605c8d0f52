/*
 * Reads, writes and turns into paints the fill settings of shapes and text. These live either in
 * an AttributeTable row, addressed by kind idx and row attr, or in a text style read through
 * STAttrStyleManager. The build* and set* writers fill a block from T.allocShorts with key/value
 * pairs through setShortsAtX and merge it with T.removeShorts; they return the row index the table
 * gives back, which callers must keep as the object's new attribute. On the read side,
 * createFillPaint dispatches on effect slot -231 (-1 solid, 0 gradient, 1 picture, 2 pattern, 3
 * texture). Colour lookups try a scheme index 0..11 against a ColorScheme before the stored
 * colour, then apply the colour mode, and images come through readImage, which may queue a
 * background load and return null until a later pass.
 */
package emo.commonkit;

import android.os.Handler;

import com.android.a.a.g;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.e.e;
import com.java.awt.TexturePaint;

import emo.chart.pie.RadialShader;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.ImageReadThread;
import emo.commonkit.image.effect.RecolorFilter;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import emo.commonkit.image.ImageLib;
import app.doors.ImagePictureObject;
import emo.doors.path.PathKit;
import emo.gradient.AnchoredTexturePaint;
import emo.gradient.ExtendedGradientSpec;
import emo.gradient.GradientSpec;
import emo.gradient.Palettes;
import emo.gradient.TexturePatterns;
import emo.ebeans.ThemeColors;
import emo.doc.model.AttributeSet2;
import emo.layout.ColorHelper;
import emo.main.MainApp;
import emo.render.FillRenderer;
import emo.simpletext.fill.GradientFillInfo;
import emo.simpletext.fill.PatternFillInfo;
import emo.simpletext.fill.TextureFillInfo;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style2.ColorScheme;

import java.util.ArrayList;
import java.util.Arrays;

public class FillAttrKit {
    /**
     * Start colour of the default three-stop gradient, built from red 0x9A, green 0xB5 and blue
     * 0xE4 (154, 181, 228).
     */
    public static final com.android.a.a.g DEFAULT_GRADIENT_START = new com.android.a.a.g(0x9A, 0xB5, 0xE4);
    /**
     * Halfway from the start colour to white by lightenColor: each channel c becomes c + (255 - c)
     * / 2 in integer arithmetic, so 154, 181, 228 give 204, 218, 241. It must stay declared after
     * DEFAULT_GRADIENT_START, because static fields are set in text order and an earlier use would
     * see null.
     */
    private static final com.android.a.a.g DEFAULT_GRADIENT_MID = lightenColor(FillAttrKit.DEFAULT_GRADIENT_START);
    public static final com.android.a.a.g DEFAULT_GRADIENT_END = com.android.a.a.g.lightGray;
    /**
     * The default gradient colours in stop order. The array is shared, also through the
     * gradientColors alias below, so a caller that writes into it changes it for every later
     * reader.
     */
    public static final com.android.a.a.g[] DEFAULT_NULL_COLORS = new com.android.a.a.g[]{
            FillAttrKit.DEFAULT_GRADIENT_START,
            FillAttrKit.DEFAULT_GRADIENT_MID,
            FillAttrKit.DEFAULT_GRADIENT_END
    };
    /**
     * One offset per entry of DEFAULT_NULL_COLORS: start, middle and end of the gradient.
     */
    public static final float[] DEFAULT_NULL_OFFSETS = new float[]{0.0F, 0.5F, 1.0F};
    /**
     * One zero per default colour, the same length as DEFAULT_NULL_COLORS and
     * DEFAULT_NULL_OFFSETS.
     */
    public static final int[] DEFAULT_NULL_POSITIONS = new int[]{0, 0, 0};

    /**
     * Scheme colour index of the pattern's first colour (slot -218), or -1 when the stored short
     * fails CellRangeUtils.isValid. getPrimaryColor uses it only in 0..11 and otherwise falls back
     * to the explicit colour in -217, which buildColorFill writes when this index is -1.
     */
    public static int getFillIndex(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -218);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    /**
     * Style attribute -612, with the Integer.MIN_VALUE unset marker mapped to -1 so callers can
     * test for a negative value.
     */
    public static int getAlphaOverride(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -612);
        return v == Integer.MIN_VALUE ? -1 : v;
    }

    /**
     * Stored in thousandths and returned as a ratio: 250 gives 0.25. sm.getAttribute returns an
     * int; widened to float, both -2147483647 and Integer.MIN_VALUE round to -2^31, the same float
     * as the literal, so either unset marker yields 0.
     */
    public static float getSpacingRatio(STAttrStyleManager sm, AttributeSet2 as) {
        float v = sm.getAttribute(as, -528);
        return v == -2147483647.0f ? 0.0f : v / 1000.0f;
    }

    /**
     * Explicit colour of the pattern's first colour (slot -217), null when unset; getPrimaryColor
     * reads it when no usable scheme index is stored.
     */
    public static com.android.a.a.g getFillColor(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -217);
        return !CellRangeUtils.isValid(v) ? null : ColorUtil.createColor(v);
    }

    /**
     * Scheme colour index of the pattern's second colour (slot -216), -1 when unset; it pairs with
     * getFillColor2 the way getFillIndex pairs with getFillColor.
     */
    public static int getFillIndex2(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -216);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    /**
     * Slot -561; the Integer.MIN_VALUE unset marker reads as 0, so a missing value never comes
     * back negative.
     */
    public static int getBlurRadius(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -561);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    /**
     * Same unset handling as getBlurRadius, for slot -562.
     */
    public static int getGlowRadius(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -562);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    /**
     * Explicit second pattern colour (slot -215), null when unset; getSecondaryColor falls back to
     * it.
     */
    public static com.android.a.a.g getFillColor2(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -215);
        return !CellRangeUtils.isValid(v) ? null : ColorUtil.createColor(v);
    }

    /**
     * Thousandths turned into a fraction, 0 when unset; the float comparison catches both int
     * unset markers, as in getSpacingRatio.
     */
    public static float getSoftEdge(STAttrStyleManager sm, AttributeSet2 as) {
        float v = sm.getAttribute(as, -563);
        return v == -2147483647.0f ? 0.0f : v / 1000.0f;
    }

    /**
     * Image reference stored under object key 168 with type 536870979, the key buildTextureFill
     * writes; null when the row holds none. The cast expects the stored object to be an
     * ImagePictureObject.
     */
    public static ImagePictureObject getFillImageRef(AttributeTable T, int idx, int attr) {
        return (ImagePictureObject) T.getNestedObject(idx, attr, 168, 536870979);
    }

    /**
     * Prefers the reference's resolved path. Only when no reference is stored does it read the
     * plain path string under key 116.
     */
    public static String getFillImagePath(AttributeTable T, int idx, int vid) {
        ImagePictureObject ip = getFillImageRef(T, idx, vid);
        return ip == null ? (String) T.getNestedObject(idx, vid, 116, 536870966) : ip.getResolvedPath();
    }

    /**
     * Style attribute 182 holds a position in the manager's object store, written by
     * setStyleInts182. A negative position, including the -2147483647 marker that setter writes
     * for null or empty input, gives an empty array rather than null.
     */
    public static int[] getGradientColorArray(STAttrStyleManager sm, AttributeSet2 as) {
        int pos = sm.getAttribute(as, 182);
        return pos < 0 ? new int[0] : (int[]) sm.getObject(536870967, pos);
    }

    /**
     * Fill type in slot -214, 3 when unset. createTextureFillPaint treats 1 as tiled, 2 as fitted
     * to the image, and any other value as drawn over the bounds with percentage margins.
     */
    public static int getFillType(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -214);
        return !CellRangeUtils.isValid(v) ? 3 : v;
    }

    /**
     * Style attribute 181 points into the float store (see setStyleFloats181); a negative position
     * means none and yields an empty array.
     */
    public static float[] getGradientOffsets(STAttrStyleManager sm, AttributeSet2 as) {
        int pos = sm.getAttribute(as, 181);
        return pos < 0 ? new float[0] : (float[]) sm.getObject(536870968, pos);
    }

    /**
     * Flag slot -213, written as 1 or 0 by buildGradientFill, buildImageFillFlag and
     * buildTextureFillFlag; -1 when unset.
     */
    public static int getFillFlip(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -213);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    /**
     * Style attribute 180 into the float store, empty array when unset (see setStyleFloats180).
     */
    public static float[] getGradientFractionArray(STAttrStyleManager sm, AttributeSet2 as) {
        int pos = sm.getAttribute(as, 180);
        return pos < 0 ? new float[0] : (float[]) sm.getObject(536870968, pos);
    }

    /**
     * True only for a stored 1 in slot -213; unset (-1) and 0 both read as false.
     */
    public static boolean isFillTiled(AttributeTable T, int idx, int attr) {
        return getFillFlip(T, idx, attr) == 1;
    }

    /**
     * Whether the fill turns with the shape: the -213 flag that the loaders write from the
     * rotWithShape setting (see buildTextureFillFlag), read as isFillTiled reads it.
     */
    public static boolean isRotateWithShape(AttributeTable T, int idx, int attr) {
        return getFillFlip(T, idx, attr) == 1;
    }

    /**
     * Style attribute 179 into the float store, empty when unset (see setStyleFloats179).
     */
    public static float[] getGradientAlphaArray(STAttrStyleManager sm, AttributeSet2 as) {
        int pos = sm.getAttribute(as, 179);
        return pos < 0 ? new float[0] : (float[]) sm.getObject(536870968, pos);
    }

    /**
     * Thousandths to a fraction. Unset gives -1 rather than 0, so callers can tell a missing size
     * from a zero size.
     */
    public static float getReflectionSize(STAttrStyleManager sm, AttributeSet2 as) {
        float v = sm.getAttribute(as, -577);
        return v == -2147483647.0f ? -1.0f : v / 1000.0f;
    }

    /**
     * Passes a null shape, so gradient and texture bounds fall back to what createFillPaint's
     * branches do without a shape.
     */
    public static com.android.a.a.aa getFillPaint(AttributeTable T, int idx, int attr) {
        return buildPaint(T, idx, attr, null);
    }

    /**
     * Unset gives 0.
     */
    public static int getReflectionOffset(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -576);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    /**
     * Style ids 0..31 in slot -220 load no image, so the result is null for them. Other ids,
     * including unset -1, read the image through the key-169 reference or the key-118 path.
     * Transparency mode 0 (slot -610, also its unset value) asks readImage for an image without
     * alpha. The bitmap then goes through applyImageEffects, which passes null through; a
     * background load in readImage can also make the result null on this pass.
     */
    public static com.android.a.a.e.e getFillBitmap(AttributeTable T, int idx, int attr) {
        com.android.a.a.e.e bmp = null;

        int styleId = getFillStyleId(T, idx, attr);
        if (styleId < 0 || styleId >= 32) {
            int tm = getTransparencyMode(T, idx, attr);
            ImagePictureObject ipo = getFillImageRef2(T, idx, attr);
            String path = getFillImagePath2(T, idx, attr);
            bmp = loadImageFromRef(ipo, path, tm == 0);
        }

        return applyImageEffects(bmp, T, idx, attr);
    }

    /**
     * Values at or below 0, the Integer.MIN_VALUE marker included, read as 0.
     */
    public static int getReflectionBlur(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -575);
        return v <= 0 ? 0 : v;
    }

    /**
     * Describes the fill's gradient as plain values instead of a paint: {gradient type, stop
     * values, x, cycle, ARGB colours, stop positions}. The direction in slot -222 picks gType, x
     * and cycle in the switch, and dirValue (slot -221) must be 0..3, or the result is the failure
     * array. Colours come from the stored array (alignment 2) or from one or two fill colours
     * (alignment 0 or 1). They get alpha from the two transparency slots, are reversed for an odd
     * dirValue and mirrored for dirValue 2 or 3 on directions 0..3, and the offsets are summed
     * into positions starting at 0.
     */
    public static final Object[] getGradientSpec(AttributeTable T, int idx, int attr) {
        int direction = getFillMarginY(T, idx, attr);
        int dirValue = getFillMarginZ(T, idx, attr);
        int gType = -1;
        int cycle = -1;
        int x = -1;
        boolean invert = false;
        // Directions 0..3 give gType 0, with cycle 90 or 270, 0, 45 or 135 and an x code.
        // Direction 4 gives gType 2 with x chosen by dirValue, and 5 gives gType 3, leaving x and
        // cycle at -1. Any other direction keeps gType -1 and ends in the failure array.
        switch (direction) {
            case 0:
                if (dirValue == 0 || dirValue == 2 || dirValue == 1) {
                    cycle = 90;
                    x = 1;
                } else {
                    cycle = 270;
                    x = 6;
                }
                gType = 0;
                break;
            case 1:
                x = 3;
                cycle = 0;
                gType = 0;
                break;
            case 2:
                x = 0;
                cycle = 45;
                gType = 0;
                break;
            case 3:
                x = 2;
                cycle = 135;
                gType = 0;
                break;
            case 4:
                if (dirValue == 0) {
                    x = 8;
                } else if (dirValue == 2) {
                    x = 5;
                } else if (dirValue == 1) {
                    x = 7;
                } else {
                    x = 4;
                }
                // For direction 4, dirValue 1 and 3 flip the final positions at the end, each p
                // becoming 1 - p.
                invert = dirValue == 1 || dirValue == 3;
                gType = 2;
                break;
            case 5:
                gType = 3;
                break;
            default:
                break;
        }
        if (gType != -1 && dirValue >= 0 && dirValue <= 3) {
            ColorScheme cs = null;
            // A ColorScheme is fetched (application info 38) only when the app type is 2.
            // Otherwise cs stays null and the colour lookups below use stored colours instead of
            // scheme indexes.
            if (MainApp.getInstance().getAppType() == 2) {
                cs = (ColorScheme) MainApp.getInstance().getApplicationPane().getApplicationInfo(38, null);
            }

            // Missing offsets default to a single 0.5, which the normalisation below turns into
            // 1.0.
            float[] offs = getFillFloats(T, idx, attr);
            if (offs == null) {
                offs = new float[]{0.5f};
            }

            int alignment = getFillAlignment(T, idx, attr);
            com.android.a.a.g[] colors;
            // Alignment 2 reads the stored ARGB array (key 112) and applies colour mode 0 to each
            // entry; when no array is stored, the failure array is returned.
            if (alignment == 2) {
                colors = getFillColorsFromLib(T, idx, attr);
                if (colors == null) {
                    return new Object[]{-1, null, -1, -1, null, null};
                }

                int len = colors.length;
                for (int inc = 0; inc < len; ++inc) {
                    colors[inc] = adjustColorMode(colors[inc], 0);
                }
            } else if (alignment != 0 && alignment != 1) {
                colors = null;
            } else {
                offs = new float[]{0.5f};
                colors = new com.android.a.a.g[2];
                colors[0] = getFillColorByIndex(T, idx, attr, cs, 0);
                if (colors[0] == null) {
                    colors[0] = com.android.a.a.g.red;
                }

                if (alignment == 0) {
                    colors[1] = adjustColorMode(ColorUtil.adjustBrightness(
                            getFillColorByIndex(T, idx, attr, cs, 0), getFillColorIndex3(T, idx, attr)), 0);
                } else {
                    colors[1] = getFillColorByIndex2(T, idx, attr, cs, 0);
                }
                if (colors[1] == null) {
                    colors[1] = com.android.a.a.g.lightGray;
                }
            }

            // Slots -232 and -223 store transparency in percent, and alpha = 255 - t * 255 / 100,
            // so 40 gives 255 - 102 = 153 and 0 gives 255. The clamps keep stored values outside
            // 0..100 within 0..255.
            int alpha_1 = 255 - getFillAlphaValue(T, idx, attr) * 255 / 100;
            int alpha_2 = 255 - getFillMarginX(T, idx, attr) * 255 / 100;
            if (alpha_1 < 0) {
                alpha_1 = 0;
            } else if (alpha_1 > 255) {
                alpha_1 = 255;
            }

            if (alpha_2 < 0) {
                alpha_2 = 0;
            } else if (alpha_2 > 255) {
                alpha_2 = 255;
            }

            // With two colours or fewer, alpha_1 goes on the first colour and alpha_2 on the last.
            // An alpha of 255 leaves that colour object as it is.
            int df = colors.length;
            if (df <= 2) {
                if (alpha_1 != 255 && colors[0] != null) {
                    colors[0] = new com.android.a.a.g(colors[0].getRed(), colors[0].getGreen(), colors[0].getBlue(), alpha_1);
                }

                if (alpha_2 != 255) {
                    int last = df - 1;
                    if (colors[last] != null) {
                        colors[last] = new com.android.a.a.g(
                                colors[last].getRed(), colors[last].getGreen(), colors[last].getBlue(), alpha_2);
                    }
                }
            } else {
                // With more colours, alpha steps linearly from alpha_2 at index 0 towards alpha_1:
                // alpha_1 255, alpha_2 55 and three colours give step 100 and alphas 55, 155 and
                // 255. Integer division can leave the last alpha short of alpha_1, and a null
                // colour becomes light gray before its alpha is set.
                int step = (alpha_1 - alpha_2) / (df - 1);

                for (int i = 0; i < df; ++i) {
                    if (colors[i] == null) {
                        colors[i] = com.android.a.a.g.lightGray;
                    }

                    colors[i] = ConstantPool.colorFromArgb(colors[i].getRed(),
                            colors[i].getGreen(), colors[i].getBlue(), alpha_2 + i * step);
                }
            }

            // Offsets are scaled to sum to 1: {1, 3} becomes {0.25, 0.75}.
            float sum = 0.0f;
            for (int i = 0; i < offs.length; ++i) {
                sum += offs[i];
            }

            for (int i = 0; i < offs.length; ++i) {
                offs[i] /= sum;
            }

            if (direction < 0 || direction > 5) {
                direction = 0;
            }

            if (dirValue < 0 || dirValue > 3) {
                dirValue = 0;
            }

            // Mirroring applies to the linear directions 0..3 when dirValue is 2 or 3.
            boolean mirror = direction >= 0 && direction <= 3 && (dirValue == 2 || dirValue == 3);

            int offLength = offs.length;
            int colorArr_length = colors.length;

            // odd directions run the stops in reverse order
            if (dirValue % 2 != 0) {
                // With dirValue 1, colours [A, B] become [B, A] and offsets {0.25, 0.75} become
                // {0.75, 0.25}; new arrays are filled and then replace the old ones.
                float[] offCopy = new float[offLength];
                com.android.a.a.g[] colorValueCopy = new com.android.a.a.g[colorArr_length];
                for (int i = 0; i < offLength; ++i) {
                    offCopy[i] = offs[offLength - i - 1];
                }

                for (int i = 0; i < colorArr_length; ++i) {
                    colorValueCopy[i] = colors[colorArr_length - i - 1];
                }
                offs = offCopy;
                colors = colorValueCopy;
            }

            // a mirrored gradient repeats the stops backwards, each half taking half the length
            if (mirror) {
                // Colours [A, B] with offsets {1.0} become [A, B, A] with {0.5, 0.5}, so B sits at
                // the middle. The loop below advances colorArr_length itself, so after it that
                // variable holds the mirrored length.
                int mirroredLength = colorArr_length * 2 - 1;
                com.android.a.a.g[] mirroredColors = new com.android.a.a.g[mirroredLength];
                System.arraycopy(colors, 0, mirroredColors, 0, colorArr_length);

                for (; colorArr_length < mirroredLength; ++colorArr_length) {
                    mirroredColors[colorArr_length] = colors[mirroredLength - colorArr_length - 1];
                }

                float[] mirroredOffs = new float[offLength * 2];

                for (int i = 0; i < offLength; ++i) {
                    mirroredOffs[i] = offs[i] / 2.0f;
                }

                for (int i = 0; i < offLength; ++i) {
                    mirroredOffs[offLength + i] = offs[offLength - i - 1] / 2.0f;
                }

                offs = mirroredOffs;
                colors = mirroredColors;
            }

            // Positions are running sums of the offsets from 0: offsets {0.5, 0.5} over three
            // colours give {0, 0.5, 1}. The loop stops when either array runs out, so any surplus
            // positions stay 0.
            int colorCount = colors.length;
            float[] pos = new float[colorCount];
            pos[0] = 0.0f;
            int offCount = offs.length;
            int j = 0;
            for (int i = 1; i < colorCount && j < offCount; ++i, ++j) {
                pos[i] = pos[i - 1] + offs[j];
            }

            // Colours become packed ints through getRGB, and every stop value is 0 on this path.
            int[] argb = new int[colorCount];
            int[] stopValues = new int[colorCount];
            for (int i = 0; i < colorCount; ++i) {
                argb[i] = colors[i].getRGB();
                stopValues[i] = 0;
            }

            if (invert) {
                for (int i = 0; i < colorCount; ++i) {
                    pos[i] = 1.0f - pos[i];
                }
            }

            return new Object[]{gType, stopValues, x, cycle, argb, pos};
        }
        // Reached for a direction outside 0..5 or a dirValue outside 0..3; x and cycle still carry
        // whatever the switch set.
        return new Object[]{-1, null, x, cycle, null, null};
    }

    /**
     * Slot -529 holds the extended gradient kind. createFillPaint sends a gradient fill (effect 0)
     * with any value other than -1 to createExtendedGradientPaint. buildColorFill, buildSolidFill,
     * buildTwoColorFill and setFillColor write -1 here, and setFillTransform writes any value.
     */
    public static int getFillTransformFlag(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -529);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    /**
     * Unset gives 2, not 0.
     */
    public static int getReflectionOpacity(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -574);
        return v == Integer.MIN_VALUE ? 2 : v;
    }

    /**
     * Unset gives 0.
     */
    public static int getTextOutlineWidth(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -573);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    /**
     * Stop values of the extended gradient under object key 173, set by setFillColorsArray.
     * createExtendedGradientPaint uses them only when their count matches the colour array.
     */
    public static int[] getFillColorsArray(AttributeTable T, int idx, int attr) {
        return (int[]) T.getNestedObject(idx, attr, 173, 536870967);
    }

    /**
     * Slot -531, -1 when unset; createExtendedGradientPaint passes it as the last argument of
     * ExtendedGradientSpec.
     */
    public static int getFillAux1(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -531);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    /**
     * Slot -530, -1 when unset; passed to ExtendedGradientSpec just before aux1.
     */
    public static int getFillAux2(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -530);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    /**
     * Percent value in slot -536, 0 when unset; the texture builders use it as the left inset, a
     * percentage of the bounds' width.
     */
    public static float getGradientMarginLeft(AttributeTable T, int idx, int attr) {
        float v = T.getFloatValue(idx, attr, -536);
        return !CellRangeUtils.isValidFloat(v) ? 0.0f : v;
    }

    /**
     * Slot -537, 0 when unset; the texture builders use it as the right inset, a percentage of the
     * bounds' width.
     */
    public static float getGradientMarginTop(AttributeTable T, int idx, int attr) {
        float v = T.getFloatValue(idx, attr, -537);
        return !CellRangeUtils.isValidFloat(v) ? 0.0f : v;
    }

    /**
     * Slot -538, 0 when unset; used as the top inset, a percentage of the bounds' height.
     */
    public static float getGradientMarginRight(AttributeTable T, int idx, int attr) {
        float v = T.getFloatValue(idx, attr, -538);
        return !CellRangeUtils.isValidFloat(v) ? 0.0f : v;
    }

    /**
     * Slot -539, 0 when unset; used as the bottom inset, a percentage of the bounds' height.
     */
    public static float getGradientMarginBottom(AttributeTable T, int idx, int attr) {
        float v = T.getFloatValue(idx, attr, -539);
        return !CellRangeUtils.isValidFloat(v) ? 0.0f : v;
    }

    /**
     * Slot -540 in points, 0 when unset; the texture paths turn it into a rounded pixel x offset
     * for createAnchoredTexture.
     */
    public static float getCropLeft(AttributeTable T, int idx, int attr) {
        float v = T.getFloatValue(idx, attr, -540);
        return !CellRangeUtils.isValidFloat(v) ? 0.0f : v;
    }

    /**
     * Slot -541 in points, 0 when unset; converted the same way into the y offset.
     */
    public static float getCropTop(AttributeTable T, int idx, int attr) {
        float v = T.getFloatValue(idx, attr, -541);
        return !CellRangeUtils.isValidFloat(v) ? 0.0f : v;
    }

    /**
     * Slot -542, 100 when unset; passed as the horizontal scale of an anchored texture, so 100
     * means unscaled.
     */
    public static float getCropRight(AttributeTable T, int idx, int attr) {
        float v = T.getFloatValue(idx, attr, -542);
        return !CellRangeUtils.isValidFloat(v) ? 100.0f : v;
    }

    /**
     * Slot -543, 100 when unset; passed as the vertical scale of an anchored texture.
     */
    public static float getCropBottom(AttributeTable T, int idx, int attr) {
        float v = T.getFloatValue(idx, attr, -543);
        return !CellRangeUtils.isValidFloat(v) ? 100.0f : v;
    }

    /**
     * The scale of a tiled texture in percent, as a whole number: the horizontal scale slot -542
     * that createImagePaintFromBitmap hands to the anchored texture (100 when unset).
     */
    public static int getTextureScale(AttributeTable T, int idx, int attr) {
        // Math.round turns 37.5 into 38 and 37.4 into 37.
        float v = T.getFloatValue(idx, attr, -542);
        // choice: the horizontal scale stands for the texture scale; tiles are scaled evenly
        return !CellRangeUtils.isValidFloat(v) ? 100 : Math.round(v);
    }

    /**
     * Slot -544, 0 when unset; passed to createAnchoredTexture in its alignment position.
     */
    public static int getFillGrayscale(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -544);
        return !CellRangeUtils.isValid(v) ? 0 : v;
    }

    /**
     * Slot -545, 0 when unset; passed to createAnchoredTexture in its mirror position.
     */
    public static int getFillSharpness(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -545);
        return !CellRangeUtils.isValid(v) ? 0 : v;
    }

    /**
     * The on flag -233 as isFilled reads it: 1 means on, and unset gives -1.
     */
    public static int getFillEnabled(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -233);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    /**
     * Like every setter here that goes through T.setInt or T.setFloat, it returns the index the
     * table hands back, which callers must keep as the row's new index.
     */
    public static int setGradientMarginLeft(AttributeTable T, int idx, int attr, float value) {
        int T_max = T.setFloat(idx, attr, -536, value);
        return T_max;
    }

    /**
     * Writes the start transparency slot -232 in percent, where 0 means opaque; getGradientSpec
     * and createGradientPaint map it to alpha as 255 - v * 255 / 100.
     */
    public static int setFillAlpha(AttributeTable T, int idx, int attr, int value) {
        int T_max = T.setInt(idx, attr, -232, value);
        return T_max;
    }

    /**
     * Picks the gradient builder by t. With 0, buildSolidFill takes idx2 as scheme index,
     * fromColor as explicit colour and positions as the -207 value. With 1, buildTwoColorFill
     * takes to and toColor as the second colour, and with 2, buildGradientArrayFill takes value,
     * colors and floats. x, y, x1 and y1 reach each builder's transparency and direction slots.
     * The builder's result row then gets the -213 flag from dir2; any other t returns attr
     * unchanged and writes nothing.
     */
    public static int buildGradientFill(AttributeTable T, int idx, int attr, int t, int idx2, com.android.a.a.g fromColor,
                                        int positions, int to, com.android.a.a.g toColor, int value, com.android.a.a.g[] colors,
                                        float[] floats, int x, int y, int x1, int y1, boolean dir2) {
        if (t >= 0 && t <= 2) {
            int T_max = T.setInt(idx, t == 0 ? buildSolidFill(T, idx, attr, idx2, fromColor, positions, x, y, x1, y1) : (
                    t == 1 ? buildTwoColorFill(T, idx, attr, idx2, fromColor, to, toColor, x, y, x1, y1) :
                            buildGradientArrayFill(T, idx, attr, value, colors, floats, x, y, x1, y1)), -213,
                    dir2 ? 1 : 0);
            return T_max;
        }
        return attr;
    }

    /**
     * Writes a pattern fill (effect 2): pattern type t in -219 and transparency to in -232. The
     * first colour is scheme index position (-218), or explicit extraColor (-217) when position is
     * -1. The second is style (-216), or fromColor (-215) when style is -1. When an index is -1
     * and no colour is given, that explicit colour slot is removed from the merged row, dropping
     * any colour the row held before.
     */
    public static int buildColorFill(AttributeTable T, int idx, int attr, int t, int position, com.android.a.a.g extraColor,
                                     int style, com.android.a.a.g fromColor, int to) {
        int fvShortType = T.allocShorts(8);
        T.setShortsAtX(fvShortType, -233, 1);
        T.setShortsAtX(fvShortType, -480, 0);
        T.setShortsAtX(fvShortType, -232, to);
        T.setShortsAtX(fvShortType, -231, 2);
        T.setShortsAtX(fvShortType, -529, -1);
        T.setShortsAtX(fvShortType, -104, 0);
        T.setShortsAtX(fvShortType, -219, t);
        T.setShortsAtX(fvShortType, -218, position);
        if (position == -1 && extraColor != null) {
            T.setShortsAtX(fvShortType, -217, extraColor.getRGB());
        }

        T.setShortsAtX(fvShortType, -216, style);
        if (style == -1 && fromColor != null) {
            T.setShortsAtX(fvShortType, -215, fromColor.getRGB());
        }

        T.setShortsAtX(fvShortType, -213, 0);
        // removeShorts merges the block into row attr and returns the index to use from now on, so
        // the removals that follow pass that new index, not attr.
        int result = T.removeShorts(fvShortType, idx, attr);
        if (position == -1 && extraColor == null) {
            result = T.removeValue(idx, result, -217);
        }

        if (style == -1 && fromColor == null) {
            result = T.removeValue(idx, result, -215);
        }

        return result;
    }

    /**
     * Writes a one-colour gradient (effect 0, alignment 0 in -228): scheme index t (-226) or, when
     * t is -1, explicit extraColor (-208). position goes to -207, the brightness amount the
     * gradient readers apply to the first colour to get the second. x and y are the start and end
     * transparency (-232, -223); x1 and y1 are the direction pair read by getFillMarginY and
     * getFillMarginZ.
     */
    public static int buildSolidFill(AttributeTable T, int idx, int attr, int t, com.android.a.a.g extraColor, int position,
                                     int x, int y, int x1, int y1) {
        int fvShortType = T.allocShorts(11);
        T.setShortsAtX(fvShortType, -233, 1);
        T.setShortsAtX(fvShortType, -480, 0);
        T.setShortsAtX(fvShortType, -231, 0);
        T.setShortsAtX(fvShortType, -529, -1);
        T.setShortsAtX(fvShortType, -104, 0);
        T.setShortsAtX(fvShortType, -228, 0);
        T.setShortsAtX(fvShortType, -226, t);
        if (t == -1 && extraColor != null) {
            T.setShortsAtX(fvShortType, -208, extraColor.getRGB());
        }

        T.setShortsAtX(fvShortType, -207, position);
        T.setShortsAtX(fvShortType, -232, x);
        T.setShortsAtX(fvShortType, -223, y);
        T.setShortsAtX(fvShortType, -222, x1);
        T.setShortsAtX(fvShortType, -221, y1);
        int result = T.removeShorts(fvShortType, idx, attr);
        if (t == -1 && extraColor == null) {
            result = T.removeValue(idx, result, -208);
        }

        return result;
    }

    /**
     * Same layout as buildSolidFill with alignment 1. The second colour is scheme index position
     * (-225) or, when that is -1, fromColor (-206). Each explicit slot is removed afterwards when
     * its index is -1 and no colour came in.
     */
    public static int buildTwoColorFill(AttributeTable T, int idx, int attr, int t, com.android.a.a.g extraColor,
                                        int position, com.android.a.a.g fromColor, int x, int y, int x1, int y1) {
        int fvShortType = T.allocShorts(11);
        T.setShortsAtX(fvShortType, -233, 1);
        T.setShortsAtX(fvShortType, -480, 0);
        T.setShortsAtX(fvShortType, -231, 0);
        T.setShortsAtX(fvShortType, -529, -1);
        T.setShortsAtX(fvShortType, -104, 0);
        T.setShortsAtX(fvShortType, -228, 1);
        T.setShortsAtX(fvShortType, -226, t);
        if (t == -1 && extraColor != null) {
            T.setShortsAtX(fvShortType, -208, extraColor.getRGB());
        }

        T.setShortsAtX(fvShortType, -225, position);
        if (position == -1 && fromColor != null) {
            T.setShortsAtX(fvShortType, -206, fromColor.getRGB());
        }

        T.setShortsAtX(fvShortType, -232, x);
        T.setShortsAtX(fvShortType, -223, y);
        T.setShortsAtX(fvShortType, -222, x1);
        T.setShortsAtX(fvShortType, -221, y1);
        int result = T.removeShorts(fvShortType, idx, attr);
        if (t == -1 && extraColor == null) {
            result = T.removeValue(idx, result, -208);
        }

        if (position == -1 && fromColor == null) {
            result = T.removeValue(idx, result, -206);
        }

        return result;
    }

    /**
     * Writes a picture fill (effect 1) with style id t in -220 and transparency pos in -232. The
     * string positions is stored as object 117. For ids 32 and up, reg becomes an
     * ImagePictureObject under key 169, which getFillBitmap reads; lower ids store no image.
     */
    public static int buildImageFill(AttributeTable T, int idx, int attr, int t, String positions, String reg, int pos) {
        int fvShortType = T.allocShorts(t >= 32 ? 7 : 6);
        T.setShortsAtX(fvShortType, -233, 1);
        T.setShortsAtX(fvShortType, -480, 0);
        T.setShortsAtX(fvShortType, -232, pos);
        T.setShortsAtX(fvShortType, -231, 1);
        T.setShortsAtX(fvShortType, -529, -1);
        T.setShortsAtX(fvShortType, -104, 0);
        T.setShortsAtX(fvShortType, -220, t);
        T.setPendingObject(fvShortType, 117, positions, 536870966);
        if (t >= 32) {
            T.setPendingObject(fvShortType, 169, new ImagePictureObject(reg), 536870979);
        }
        return T.removeShorts(fvShortType, idx, attr);
    }

    /**
     * buildImageFill, then the -213 flag from dir on the row it returned.
     */
    public static int buildImageFillFlag(AttributeTable T, int idx, int attr, int t, String positions, String reg,
                                         boolean dir, int pos) {
        int T_max = buildImageFill(T, idx, attr, t, positions, reg, pos);
        T_max = T.setInt(idx, T_max, -213, dir ? 1 : 0);
        return T_max;
    }

    /**
     * Writes a colour-array gradient (effect 0, alignment 2). With no colours and no fractions, t
     * selects a built-in palette: 0..99 load secondary palette t + 1, and 100 and above load
     * primary palette t - 99, so t = 105 loads primary palette 6. Otherwise the given colours and
     * fractions are stored. Colours go to key 112 as ARGB ints; fractions are copied first, so the
     * stored array is not the caller's or the palette's, and go to key 99.
     */
    public static int buildGradientArrayFill(AttributeTable T, int idx, int attr, int t, com.android.a.a.g[] colors,
                                             float[] floats, int x, int y, int x1, int y1) {
        int[] ints;
        if (colors != null) {
            int length = colors.length;
            ints = new int[length];
            for (int i = 0; i < length; ++i) {
                ints[i] = colors[i].getRGB();
            }
        } else {
            ints = null;
        }

        int fvShortType = T.allocShorts(12);
        T.setShortsAtX(fvShortType, -233, 1);
        T.setShortsAtX(fvShortType, -480, 0);
        T.setShortsAtX(fvShortType, -231, 0);
        T.setShortsAtX(fvShortType, -104, 0);
        T.setShortsAtX(fvShortType, -228, 2);
        T.setShortsAtX(fvShortType, -227, t);
        float[] fractions;
        if (t != -1 && t < 100 && colors == null && floats == null) {
            ArrayList list = new ArrayList<>();
            fractions = Palettes.loadSecondaryPalette(t + 1, list);
            int size = list.size();
            ints = new int[size];
            for (int i = 0; i < size; ++i) {
                ints[i] = ((com.android.a.a.g) list.get(i)).getRGB();
            }
        } else if (t >= 100 && colors == null && floats == null) {
            ArrayList list = new ArrayList<>();
            fractions = Palettes.loadPrimaryPalette(t - 99, list);
            int size = list.size();
            ints = new int[size];
            for (int i = 0; i < size; ++i) {
                ints[i] = ((com.android.a.a.g) list.get(i)).getRGB();
            }
        } else {
            fractions = floats;
        }

        T.setPendingObject(fvShortType, 112, ints, 536870967);
        if (fractions != null && fractions.length > 0) {
            int length = fractions.length;
            float[] copy = new float[length];
            System.arraycopy(fractions, 0, copy, 0, length);
            fractions = copy;
        }

        T.setPendingObject(fvShortType, 99, fractions, 536870968);
        T.setShortsAtX(fvShortType, -232, x);
        T.setShortsAtX(fvShortType, -223, y);
        T.setShortsAtX(fvShortType, -222, x1);
        T.setShortsAtX(fvShortType, -221, y1);
        return T.removeShorts(fvShortType, idx, attr);
    }

    /**
     * Only a colour paint stores a colour: its RGB goes in -229 with scheme index -230 set to -1,
     * and transparency 100 - alpha * 100 / 255 goes in -232, so alpha 128 gives 100 - 50 = 50. Any
     * other paint only turns the fill on (-233 1, -480 0) and leaves the kind slots as the row had
     * them. Null turns the fill off with -233 0.
     */
    public static int setFillPaint(AttributeTable T, int idx, int attr, com.android.a.a.aa paint) {
        int T_max = T.allocShorts(paint != null && paint instanceof com.android.a.a.g ? 7 : 2);
        if (paint == null) {
            T.setShortsAtX(T_max, -233, 0);
        } else {
            T.setShortsAtX(T_max, -233, 1);
            T.setShortsAtX(T_max, -480, 0);
            if (paint instanceof com.android.a.a.g) {
                T.setShortsAtX(T_max, -231, -1);
                T.setShortsAtX(T_max, -104, 0);
                T.setShortsAtX(T_max, -230, -1);
                com.android.a.a.g color = (com.android.a.a.g) paint;
                T.setShortsAtX(T_max, -229, color.getRGB());
                T.setShortsAtX(T_max, -232, 100 - color.getAlpha() * 100 / 255);
            }
        }

        T_max = T.removeShorts(T_max, idx, attr);
        return T_max;
    }

    /**
     * Stores a solid colour (effect -1) with the scheme index and -529 both cleared to -1, so
     * createFillPaint takes the plain colour path. Unlike setFillPaint, it writes no transparency.
     * Null turns the fill off.
     */
    public static int setFillColor(AttributeTable T, int idx, int attr, com.android.a.a.g paint) {
        int T_max = T.allocShorts(paint == null ? 2 : 7);
        if (paint == null) {
            T.setShortsAtX(T_max, -233, 0);
        } else {
            T.setShortsAtX(T_max, -233, 1);
            T.setShortsAtX(T_max, -480, 0);
            T.setShortsAtX(T_max, -231, -1);
            T.setShortsAtX(T_max, -529, -1);
            T.setShortsAtX(T_max, -104, 0);
            T.setShortsAtX(T_max, -230, -1);
            T.setShortsAtX(T_max, -229, paint.getRGB());
        }

        T_max = T.removeShorts(T_max, idx, attr);
        return T_max;
    }

    /**
     * Writes a texture fill (effect 3): the image path as an ImagePictureObject under key 168,
     * which getFillImageRef and createTextureFillPaint read. position goes to fill type slot -214
     * and alpha to -232. A null path stores a null object.
     */
    public static int buildTextureFill(AttributeTable T, int idx, int attr, String string, int position, int alpha) {
        int T_max = T.allocShorts(6);
        T.setShortsAtX(T_max, -233, 1);
        T.setShortsAtX(T_max, -480, 0);
        T.setShortsAtX(T_max, -232, alpha);
        T.setShortsAtX(T_max, -231, 3);
        T.setShortsAtX(T_max, -529, -1);
        T.setShortsAtX(T_max, -104, 0);
        T.setPendingObject(T_max, 168, string == null ? null : new ImagePictureObject(string), 536870979);
        T.setShortsAtX(T_max, -214, position);
        T_max = T.removeShorts(T_max, idx, attr);
        return T_max;
    }

    /**
     * buildTextureFill, then the -213 flag that isRotateWithShape and isFillTiled read.
     */
    public static int buildTextureFillFlag(AttributeTable T, int idx, int attr, String string, int position,
                                           boolean dir, int alpha) {
        int T_max = buildTextureFill(T, idx, attr, string, position, alpha);
        T_max = T.setInt(idx, T_max, -213, dir ? 1 : 0);
        return T_max;
    }

    /**
     * Writes only the on flag -233 (1 or 0) and leaves the rest of the fill as stored.
     */
    public static int setFillFlag(AttributeTable T, int idx, int attr, boolean dir) {
        int T_max = T.setInt(idx, attr, -233, dir ? 1 : 0);
        return T_max;
    }

    /**
     * Writes a solid fill (effect -1) with transparency alpha. With dir, the -104 flag is 1:
     * isFillSolid reads it, and getFillColorWithMode answers with a mode colour for a non-zero
     * fill mode. Without dir, the colour comes from scheme index position (-230) or, when that is
     * -1, from extraColor (-229); that slot is removed when neither is given.
     */
    public static int buildFillWithMode(AttributeTable T, int idx, int attr, boolean dir, int position, com.android.a.a.g extraColor,
                                        int alpha) {
        int T_max = T.allocShorts(dir ? 5 : (position == -1 && extraColor != null ? 7 : 6));
        T.setShortsAtX(T_max, -233, 1);
        T.setShortsAtX(T_max, -480, 0);
        T.setShortsAtX(T_max, -231, -1);
        T.setShortsAtX(T_max, -529, -1);
        T.setShortsAtX(T_max, -232, alpha);
        if (dir) {
            T.setShortsAtX(T_max, -104, 1);
            T_max = T.removeShorts(T_max, idx, attr);
        } else {
            T.setShortsAtX(T_max, -104, 0);
            T.setShortsAtX(T_max, -230, position);
            if (position == -1 && extraColor != null) {
                T.setShortsAtX(T_max, -229, extraColor.getRGB());
            }

            T_max = T.removeShorts(T_max, idx, attr);
            if (position == -1 && extraColor == null) {
                T_max = T.removeValue(idx, T_max, -229);
            }
        }

        return T_max;
    }

    /**
     * Stores the stop values that getFillColorsArray reads under key 173.
     */
    public static int setFillColorsArray(AttributeTable T, int idx, int attr, int[] colors) {
        return T.setObjectAt(idx, attr, 173, colors, 536870967);
    }

    /**
     * Reads -518 from as alone, or from as together with as2 through the two-set overload; unset
     * gives -1.
     */
    public static int getStyleInt518(STAttrStyleManager sm, AttributeSet2 as, AttributeSet2 as2) {
        int v;
        if (as2 == null) {
            v = sm.getAttribute(as, -518);
        } else {
            v = sm.getAttribute(as, as2, -518);
        }
        return v == Integer.MIN_VALUE ? -1 : v;
    }

    // one partition step of the quick sort below; the two int arrays move along with the fractions
    private static int partition(float[] fractions, int[] colors, int[] values, int low, int high) {
        if (low >= fractions.length) {
            return low;
        }
        // The first element is the pivot and its slot becomes a hole. The right scan moves the
        // first smaller fraction into it, the left scan moves the next larger one into the freed
        // right slot, and this repeats until the scans meet and the pivot drops into place.
        float pivot = fractions[low];
        int pivotColor = colors[low];
        int pivotValue = values[low];
        while (low < high) {
            for (; low < high && fractions[high] >= pivot; high--) {
            }
            fractions[low] = fractions[high];
            colors[low] = colors[high];
            values[low] = values[high];
            for (; low < high && fractions[low] <= pivot; low++) {
            }
            fractions[high] = fractions[low];
            colors[high] = colors[low];
            values[high] = values[low];
        }
        fractions[low] = pivot;
        colors[low] = pivotColor;
        values[low] = pivotValue;
        return low;
    }

    /**
     * Builds a TexturePaint of the image over bounds with alpha 255 - transparency * 255 / 100, so
     * transparency 20 gives 204. When any inset is non-zero, the image is first drawn, stretched,
     * into a new bounds-sized buffer inside the inset rectangle: bounds 200 x 100 with left 20 and
     * right 10 give a 170-pixel-wide picture starting at x 20. A null or empty image gives null.
     */
    public static final com.android.a.a.aa createCroppedTexture(com.android.a.a.e.e image, com.android.a.a.ae bounds, int left, int right, int top,
                                                    int bottom, int type, int transparency) {
        com.android.a.a.e.e cropped = image;
        TexturePaint paint = null;
        if (image != null && image.getWidth(null) > 0 && image.getHeight(null) > 0) {
            if (left != 0 || right != 0 || top != 0 || bottom != 0) {
                int width = bounds.c;
                int height = bounds.d;
                cropped = new com.android.a.a.e.e(width, height, 6);
                cropped.getGraphics().drawImage(image, left, top, width - left - right, height - top - bottom, null);
            }
            paint = new TexturePaint(cropped, bounds, type, 255 - transparency * 255 / 100);
        }
        return paint;
    }

    /**
     * Fits an existing paint to a new shape, rebuilding it only when needed. For fill type 0, a
     * texture keeps its image on the new rect when that rect is no larger and is rendered again
     * through FillRenderer when it grows; any other paint is taken as a GradientSpec and gets the
     * new bounds. For types 1 and 3, a larger rect rebuilds the picture or texture paint from the
     * attributes, a smaller one reuses the image, and a non-texture paint is taken as a
     * RadialShader. A matching anchor rect and other fill types return the paint as passed.
     */
    public static com.android.a.a.aa adjustPaintToShape(AttributeTable T, int idx, int attr, int fillType, com.android.a.a.aa paint,
                                            com.android.a.a.ag shape, int colorMode) {
        if (paint == null) {
            return null;
        }
        if (fillType >= 0 && fillType <= 3) {
            if (fillType == 0) {
                com.android.a.a.ae rect;
                if (shape instanceof com.android.a.a.ae) {
                    rect = (com.android.a.a.ae) shape;
                } else {
                    rect = shape.getBounds();
                }
                if (paint instanceof TexturePaint) {
                    TexturePaint texture = (TexturePaint) paint;
                    com.android.a.a.ae bounds = texture.getAnchorRect().getBounds();
                    if (rect.a != bounds.a || rect.b != bounds.b || rect.c != bounds.c
                            || rect.d != bounds.d) {
                        // Both width and height must fit within the old anchor for the image to be
                        // reused; either one being larger forces a fresh render.
                        if (rect.c <= bounds.c && rect.d <= bounds.d) {
                            paint = new TexturePaint(texture.getImage(), rect);
                        } else {
                            paint = new TexturePaint(
                                    FillRenderer.renderFillImage(T, idx, attr, shape, null, colorMode, false), rect);
                        }
                    }
                    return paint;
                }
                GradientSpec gradient = (GradientSpec) paint;
                gradient.setBounds(rect);
            }
            if (fillType == 1 || fillType == 3) {
                com.android.a.a.ae rect;
                if (shape instanceof com.android.a.a.ae) {
                    rect = (com.android.a.a.ae) shape;
                } else {
                    rect = shape.getBounds();
                }
                if (paint instanceof TexturePaint) {
                    TexturePaint texture = (TexturePaint) paint;
                    com.android.a.a.ae bounds = texture.getAnchorRect().getBounds();
                    if (rect.a != bounds.a || rect.b != bounds.b || rect.c != bounds.c
                            || rect.d != bounds.d) {
                        if (rect.c > bounds.c || rect.d > bounds.d) {
                            if (fillType == 1) {
                                return createPictureFillPaint(T, idx, attr, shape, colorMode, 0);
                            }
                            return createTextureFillPaint(T, idx, attr, shape, colorMode, true, 0);
                        }
                        paint = fillType == 1 ? createImageTexture(texture.getImage(), rect)
                                : new TexturePaint(texture.getImage(), rect);
                    }
                } else {
                    RadialShader shader = (RadialShader) paint;
                    shader.setBounds(rect.a, rect.b, rect.c, rect.d);
                }
            }
        }
        return paint;
    }

    /**
     * Builds a GradientSpec for effect 0 from the same slots getGradientSpec reads, with the
     * colour mode applied to each colour. A dirValue outside 0..3 or a missing stored colour array
     * gives null. The offsets are passed as stored, not normalised, reversed or mirrored here. The
     * direction slot and dirValue go to the GradientSpec constructor.
     */
    private static final com.android.a.a.aa createGradientPaint(AttributeTable T, int idx, int attr, com.android.a.a.ae bounds,
                                                    boolean rasterize, ColorScheme cs, int colorMode,
                                                    boolean adjustColors, boolean vectorOnly) {
        int dirValue = getFillMarginZ(T, idx, attr);
        if (dirValue >= 0 && dirValue <= 3) {
            float[] offs = getFillFloats(T, idx, attr);
            int i = 0;
            if (offs == null) {
                offs = new float[]{0.5F};
            }
            int alignment = getFillAlignment(T, idx, attr);
            com.android.a.a.g[] colors;
            if (alignment == 2) {
                colors = getFillColorsFromLib(T, idx, attr);
                if (colors == null) {
                    return null;
                }
                int length = colors.length;
                for (int j = 0; j < length; j++) {
                    colors[j] = adjustColorMode(colors[j], colorMode);
                }
            } else if (alignment != 0 && alignment != 1) {
                colors = null;
            } else {
                offs = new float[]{0.5F};
                colors = new com.android.a.a.g[2];
                colors[0] = getFillColorByIndex(T, idx, attr, cs, colorMode);
                if (colors[0] == null) {
                    colors[0] = com.android.a.a.g.red;
                }
                if (alignment == 0) {
                    // The second colour of alignment 0 is derived from the first as read with mode
                    // 0, and the colour mode is applied once afterwards, so the brightness change
                    // works on the stored colour, not on its gray or black-and-white form.
                    colors[1] = adjustColorMode(ColorUtil.adjustBrightness(
                            getFillColorByIndex(T, idx, attr, cs, 0), getFillColorIndex3(T, idx, attr)), colorMode);
                } else {
                    colors[1] = getFillColorByIndex2(T, idx, attr, cs, colorMode);
                }
                if (colors[1] == null) {
                    colors[1] = com.android.a.a.g.lightGray;
                }
                if (adjustColors) {
                    colors[0] = ChartUtils.getTintedColor(colors[0]); // choice: the twin passage ShapePaints.buildColorStops tints the two gradient colours with ChartUtils.getTintedColor
                    colors[1] = ChartUtils.getTintedColor(colors[1]);
                }
            }
            // Same percent-to-alpha mapping and clamps as getGradientSpec: 40 percent transparency
            // gives alpha 153.
            int startAlpha = 255 - getFillAlphaValue(T, idx, attr) * 255 / 100;
            int endAlpha = 255 - getFillMarginX(T, idx, attr) * 255 / 100;
            if (startAlpha < 0) {
                startAlpha = 0;
            } else if (startAlpha > 255) {
                startAlpha = 255;
            }
            if (endAlpha < 0) {
                endAlpha = 0;
            } else if (endAlpha > 255) {
                endAlpha = 255;
            }
            int length = colors.length;
            if (length <= 2) {
                if (startAlpha != 255 && colors[0] != null) {
                    colors[0] = new com.android.a.a.g(colors[0].getRed(), colors[0].getGreen(), colors[0].getBlue(), startAlpha);
                }
                if (endAlpha != 255) {
                    int last = length - 1;
                    if (colors[last] != null) {
                        colors[last] = new com.android.a.a.g(colors[last].getRed(), colors[last].getGreen(),
                                colors[last].getBlue(), endAlpha);
                    }
                }
            } else {
                // For more than two colours, alpha runs from endAlpha at index 0 and grows by
                // (startAlpha - endAlpha) / (length - 1) per colour.
                int step = (startAlpha - endAlpha) / (length - 1);
                for (; i < length; i++) {
                    if (colors[i] == null) {
                        colors[i] = com.android.a.a.g.lightGray;
                    }
                    colors[i] = ConstantPool.colorFromArgb(colors[i].getRed(), colors[i].getGreen(),
                            colors[i].getBlue(), i * step + endAlpha);
                }
            }
            return new GradientSpec(getFillMarginY(T, idx, attr), dirValue, bounds, offs, colors, rasterize, vectorOnly);
        }
        return null;
    }

    /**
     * Every option is at its neutral value: no rasterising, no scheme, colour mode 0, no pattern
     * flag and fill mode 0. buildSchemePaintMode, buildDimmablePaint, buildAdjustablePaint and
     * buildVectorPaint each only add defaults on the way to createFillPaint.
     */
    public static com.android.a.a.aa buildPaint(AttributeTable T, int idx, int attr, com.android.a.a.ag shape) {
        return buildSchemePaintMode(T, idx, attr, shape, false, null, 0, false, 0);
    }

    /**
     * The bitmap from getFillBitmap, already through applyImageEffects, is laid out by
     * createImagePaintFromBitmap; the result is null while the image is missing or still loading.
     */
    private static com.android.a.a.aa createPictureFillPaint(AttributeTable T, int idx, int attr, com.android.a.a.ag shape, int colorMode,
                                                 int transparency) {
        return createImagePaintFromBitmap(T, idx, attr, getFillBitmap(T, idx, attr), shape, colorMode, 0);
    }

    /**
     * Texture fill (effect 3). The key-168 reference is given the shape's size before readImage.
     * The image is then faded by the transparency percent, turned gray for colour mode 1 and put
     * through applyImageEffects. Fill type 1 makes a tiled anchored texture, optionally scaled to
     * the rect's width. Type 2 first stretches the rect to the image's aspect through
     * fitRectToImage. Type 2 and all other types end in createCroppedTexture with percentage
     * margins. A null, empty or still-loading image gives null.
     */
    public static com.android.a.a.aa createTextureFillPaint(AttributeTable T, int idx, int attr, com.android.a.a.ag shape, int colorMode,
                                                boolean fitWidth, int transparency) {
        boolean noAlpha = getTransparencyMode(T, idx, attr) == 0;
        ImagePictureObject ref = getFillImageRef(T, idx, attr);
        if (ref != null && shape != null && shape.getBounds() != null) {
            ref.setWidth(shape.getBounds().c);
            ref.setHeight(shape.getBounds().d);
        }
        com.android.a.a.e.e image = readImage(ref, getFillImagePath(T, idx, attr), noAlpha);
        if (image != null && image.getWidth(null) > 0 && image.getHeight(null) > 0) {
            if (transparency != 0) {
                // Transparency 30 keeps 70 percent: the factor passed is (100 - 30) / 100 = 0.7.
                image = ImageKit.getTransparencyImage(image, (100 - transparency) / 100.0F);
            }
            com.android.a.a.e.e effected = applyImageEffects(colorMode == 1
                    ? ColorHelper.toGrayImage(image, new com.android.a.a.e.e(image.getImageWidth(), image.getImageHeight(), 6), true)
                    : image, T, idx, attr);
            com.android.a.a.ae bounds;
            if (shape != null) {
                bounds = shape.getBounds();
            } else {
                bounds = null;
            }
            // Without a shape, the paint covers the image at its own size from the origin.
            com.android.a.a.ae rect = bounds == null
                    ? new com.android.a.a.ae(0, 0, image.getWidth(null), image.getHeight(null)) : bounds;
            int type = getFillType(T, idx, attr);
            if (type == 1) {
                if (fitWidth) {
                    // fitWidth scales both axes by rect width over image width, keeping the
                    // image's aspect: a 300-pixel rect and a 150-pixel image give 2.0.
                    double scale = rect.c * 1.0 / (effected.getImageWidth() * 1.0);
                    effected = ImageKit.scaleImage(effected, scale, scale);
                }
                // Crop offsets are stored in points and converted with MeasureUtil.pixelsPerPoint, rounded
                // to the nearest pixel by adding 0.5.
                return createAnchoredTexture(effected, rect,
                        (int) (getCropLeft(T, idx, attr) * MeasureUtil.pixelsPerPoint + 0.5F),
                        (int) (getCropTop(T, idx, attr) * MeasureUtil.pixelsPerPoint + 0.5F),
                        getCropRight(T, idx, attr), getCropBottom(T, idx, attr),
                        getFillGrayscale(T, idx, attr), getFillSharpness(T, idx, attr));
            }
            if (type == 2) {
                rect = fitRectToImage(rect, effected);
            }
            // Margins are percentages of the rect: width 200 and a left value of 10 give a
            // 20-pixel inset. The int casts below drop any fraction, so 12.9 pixels become 12.
            float leftPercent = getGradientMarginLeft(T, idx, attr);
            float left = leftPercent != 0.0F ? rect.c * leftPercent / 100.0F : 0.0F;
            float rightPercent = getGradientMarginTop(T, idx, attr);
            float right = rightPercent != 0.0F ? rect.c * rightPercent / 100.0F : 0.0F;
            float topPercent = getGradientMarginRight(T, idx, attr);
            float top = topPercent != 0.0F ? rect.d * topPercent / 100.0F : 0.0F;
            float bottomPercent = getGradientMarginBottom(T, idx, attr);
            return createCroppedTexture(effected, rect, (int) left, (int) right, (int) top,
                    (int) (bottomPercent != 0.0F ? rect.d * bottomPercent / 100.0F : 0.0F), type, transparency);
        }
        return null;
    }

    /**
     * Same as buildPaint, but hands the pattern flag on to TexturePatterns.getPatternPaint for
     * pattern fills.
     */
    public static com.android.a.a.aa buildPaintWithPatternFlag(AttributeTable T, int idx, int attr, com.android.a.a.ag shape,
                                                   boolean patternFlag) {
        return buildSchemePaintMode(T, idx, attr, shape, false, null, 0, patternFlag, 0);
    }

    /**
     * Adds a scheme and a colour mode; fill mode stays 0 and the pattern flag false.
     */
    public static com.android.a.a.aa buildSchemePaint(AttributeTable T, int idx, int attr, com.android.a.a.ag shape, boolean rasterize,
                                          ColorScheme cs, int colorMode) {
        return buildSchemePaintMode(T, idx, attr, shape, rasterize, cs, colorMode, false, 0);
    }

    /**
     * Adds the fill mode and pattern flag and leaves dimming off.
     */
    public static com.android.a.a.aa buildSchemePaintMode(AttributeTable T, int idx, int attr, com.android.a.a.ag shape, boolean rasterize,
                                              ColorScheme cs, int colorMode, boolean patternFlag, int fillMode) {
        return buildDimmablePaint(T, idx, attr, shape, rasterize, cs, colorMode, patternFlag, fillMode, false);
    }

    /**
     * Adds dimming: in createFillPaint a dimmed solid colour takes 50 percent transparency and a
     * dimmed pattern uses 50 percent on both of its colours.
     */
    public static com.android.a.a.aa buildDimmablePaint(AttributeTable T, int idx, int attr, com.android.a.a.ag shape, boolean rasterize,
                                            ColorScheme cs, int colorMode, boolean patternFlag, int fillMode,
                                            boolean dimmed) {
        return buildAdjustablePaint(T, idx, attr, shape, rasterize, cs, colorMode, patternFlag, fillMode, dimmed,
                false);
    }

    /**
     * Adds adjustColors, which createGradientPaint uses to tint two-colour gradients and which
     * FillRenderer receives for rasterised fills.
     */
    public static com.android.a.a.aa buildAdjustablePaint(AttributeTable T, int idx, int attr, com.android.a.a.ag shape, boolean rasterize,
                                              ColorScheme cs, int colorMode, boolean patternFlag, int fillMode,
                                              boolean dimmed, boolean adjustColors) {
        return buildVectorPaint(T, idx, attr, shape, rasterize, cs, colorMode, patternFlag, fillMode, dimmed,
                adjustColors, false);
    }

    /**
     * Adds vectorOnly, which keeps the gradient paths from rasterising into a TexturePaint;
     * transparency stays 0.
     */
    public static com.android.a.a.aa buildVectorPaint(AttributeTable T, int idx, int attr, com.android.a.a.ag shape, boolean rasterize,
                                          ColorScheme cs, int colorMode, boolean patternFlag, int fillMode,
                                          boolean dimmed, boolean adjustColors, boolean vectorOnly) {
        return createFillPaint(T, idx, attr, shape, rasterize, cs, colorMode, patternFlag, fillMode, dimmed,
                adjustColors, vectorOnly, 0);
    }

    /**
     * Returns null for a fill that is not on (-233 not 1) or is turned off (-480 1). A gradient
     * with an extended kind in -529 goes to createExtendedGradientPaint, or, for kind 3 without
     * vectorOnly, to a FillRenderer image. A solid colour is returned with or without transparency
     * depending on fill mode. In colour mode 2 or CellTextUtil.defaultIndex, every other effect
     * becomes flat black (fill mode 2) or white. Otherwise effects 0..3 give gradient, picture,
     * pattern or texture paints, and any other effect gives null.
     */
    public static com.android.a.a.aa createFillPaint(AttributeTable T, int idx, int attr, com.android.a.a.ag shape, boolean rasterize,
                                         ColorScheme cs, int colorMode, boolean patternFlag, int fillMode,
                                         boolean dimmed, boolean adjustColors, boolean vectorOnly, int transparency) {
        if (isFilled(T, idx, attr) && !isFillDisabled(T, idx, attr)) {
            int effect = getFillEffectIndex(T, idx, attr);
            int gradientKind = getFillTransformFlag(T, idx, attr);
            // The extended branch comes before the colour-mode test, so it applies in every colour
            // mode.
            if (effect == 0 && gradientKind != -1) {
                com.android.a.a.ae rect;
                if (shape != null) {
                    rect = shape instanceof com.android.a.a.ae ? (com.android.a.a.ae) shape : shape.getBounds();
                } else {
                    rect = null;
                }
                if (gradientKind == 3 && !vectorOnly) {
                    return new TexturePaint(
                            FillRenderer.renderFillImage(T, idx, attr, shape, cs, colorMode, adjustColors), rect);
                }
                return createExtendedGradientPaint(T, idx, attr, rect, rasterize, cs, colorMode, adjustColors,
                        vectorOnly);
            }
            // A dimmed solid fill uses this fixed 50 percent instead of its stored transparency.
            int dimmedTransparency = 50;
            if (effect == -1) {
                // When not dimmed, fill modes other than 0 and 2 return the mode colour as it is.
                // Fill modes 0 and 2, and every dimmed fill, get the stored -232 transparency or
                // the 50 percent.
                if (!dimmed && fillMode != 0 && fillMode != 2) {
                    return getFillColorWithMode(T, idx, attr, cs, colorMode, fillMode);
                }
                return ColorUtil.withTransparency(getFillColorWithMode(T, idx, attr, cs, colorMode, fillMode),
                        !dimmed ? getFillAlphaValue(T, idx, attr) : dimmedTransparency);
            }
            if (colorMode != 2 && colorMode != CellTextUtil.defaultIndex) {
                if (effect == 0) {
                    com.android.a.a.ae rect;
                    if (shape != null) {
                        rect = shape instanceof com.android.a.a.ae ? (com.android.a.a.ae) shape : shape.getBounds();
                    } else {
                        rect = null;
                    }
                    // With rasterize and without vectorOnly, the gradient is rendered once into an
                    // image by FillRenderer and used as a texture; otherwise a GradientSpec is
                    // built.
                    if (rasterize && !vectorOnly) {
                        return new TexturePaint(
                                FillRenderer.renderFillImage(T, idx, attr, shape, cs, colorMode, adjustColors), rect);
                    }
                    return createGradientPaint(T, idx, attr, rect, rasterize, cs, colorMode, adjustColors,
                            vectorOnly);
                }
                if (effect == 1) {
                    return createPictureFillPaint(T, idx, attr, shape, colorMode, transparency);
                }
                if (effect == 2) {
                    int pattern = getFillTypeIndex(T, idx, attr);
                    com.android.a.a.g primary = getPrimaryColor(T, idx, attr, cs, colorMode);
                    com.android.a.a.g foreground;
                    com.android.a.a.g background;
                    // A dimmed pattern ignores its second colour: it lays the primary colour at 50
                    // percent over a transparent black, also at 50 percent.
                    if (dimmed) {
                        foreground = ColorUtil.withTransparency(primary, 50);
                        background = ColorUtil.withTransparency(ConstantPool.colorFromArgb(0, 0, 0, 0), 50);
                    } else {
                        foreground = ColorUtil.withTransparency(primary, transparency);
                        background = ColorUtil.withTransparency(getSecondaryColor(T, idx, attr, cs, colorMode),
                                transparency);
                    }
                    TexturePaint paint = TexturePatterns.getPatternPaint(pattern, foreground, background, patternFlag);
                    // On top of the per-colour transparency above, the paint's own alpha is set:
                    // transparency 20 gives 255 - 51 = 204.
                    if (paint != null) {
                        paint.setOption(0);
                        paint.setAlpha(255 - transparency * 255 / 100);
                    }
                    return paint;
                }
                if (effect == 3) {
                    return createTextureFillPaint(T, idx, attr, shape, colorMode, false, transparency);
                }
                return null;
            }
            return fillMode == 2 ? com.android.a.a.g.BLACK : com.android.a.a.g.white;
        }
        return null;
    }

    /**
     * Fades the bitmap by transparency, places it over the shape's rect (or at the image's own
     * size without a shape) and turns it gray for colour mode 1. It reads -214 raw, without
     * getFillType's default of 3. A value of 3 draws the image with percentage margins through
     * createCroppedTexture, and every other value gives an anchored texture with the crop slots as
     * offsets and scales. A null image gives null.
     */
    public static com.android.a.a.aa createImagePaintFromBitmap(AttributeTable T, int idx, int attr, com.android.a.a.e.e image, com.android.a.a.ag shape,
                                                    int colorMode, int transparency) {
        com.android.a.a.e.e faded = image;
        com.android.a.a.ae rect = null;
        if (image != null) {
            if (transparency != 0) {
                faded = ImageKit.getTransparencyImage(image, (100 - transparency) / 100.0F);
            }
            if (shape != null) {
                if (shape instanceof com.android.a.a.ae) {
                    rect = (com.android.a.a.ae) shape;
                } else {
                    rect = shape.getBounds();
                }
            }
            if (rect == null) {
                rect = new com.android.a.a.ae(0, 0, faded.getImageWidth(), faded.getImageHeight());
            }
            com.android.a.a.e.e source = colorMode == 1
                    ? ColorHelper.toGrayImage(faded, new com.android.a.a.e.e(faded.getImageWidth(), faded.getImageHeight(), 6), true)
                    : faded;
            int type = T.getShortValue(idx, attr, -214);
            if (type == 3) {
                float leftPercent = getGradientMarginLeft(T, idx, attr);
                float left = leftPercent != 0.0F ? rect.c * leftPercent / 100.0F : 0.0F;
                float rightPercent = getGradientMarginTop(T, idx, attr);
                float right = rightPercent != 0.0F ? rect.c * rightPercent / 100.0F : 0.0F;
                float topPercent = getGradientMarginRight(T, idx, attr);
                float top = topPercent != 0.0F ? rect.d * topPercent / 100.0F : 0.0F;
                float bottomPercent = getGradientMarginBottom(T, idx, attr);
                return createCroppedTexture(source, rect, (int) left, (int) right, (int) top,
                        (int) (bottomPercent != 0.0F ? rect.d * bottomPercent / 100.0F : 0.0F), type,
                        transparency);
            }
            // Crop left and top in points become pixel offsets rounded half up by the + 0.5 before
            // the cast: 2.4 pixels give 2 and 2.6 give 3.
            return createAnchoredTexture(source, rect,
                    (int) (getCropLeft(T, idx, attr) * MeasureUtil.pixelsPerPoint + 0.5F),
                    (int) (getCropTop(T, idx, attr) * MeasureUtil.pixelsPerPoint + 0.5F),
                    getCropRight(T, idx, attr), getCropBottom(T, idx, attr),
                    getFillGrayscale(T, idx, attr), getFillSharpness(T, idx, attr));
        }
        return null;
    }

    /**
     * Pattern paint made directly from the info's pattern and colours, with the pattern flag off.
     */
    public static com.android.a.a.aa createPatternPaint(PatternFillInfo info) {
        return TexturePatterns.getPatternPaint(info.pattern, info.foreground, info.background, false);
    }

    /**
     * Builds a texture from a text fill's info. Style ids 0..31 load no image and so give null, as
     * do missing or empty images. The image is faded by the info's transparency and laid over
     * rect's bounds, or at its own size without rect. Fill mode 3 draws it over the whole area
     * with no margins; any other mode makes an anchored texture, with the offsets in points turned
     * into rounded pixels.
     */
    public static com.android.a.a.aa createTexturePaintFromInfo(TextureFillInfo info, com.android.a.a.ae rect) {
        com.android.a.a.e.e image;
        if (info.styleId >= 0 && info.styleId < 32) {
            image = null;
        } else {
            image = ImageKit.getImage(info.imagePath, false, null, false);
        }
        if (image != null && image.getWidth(null) > 0 && image.getHeight(null) > 0) {
            com.android.a.a.e.e faded = info.transparency != 0
                    ? ImageKit.getTransparencyImage(image, (100 - info.transparency) / 100.0F) : image;
            com.android.a.a.ae bounds;
            if (rect != null) {
                bounds = rect.getBounds();
            } else {
                bounds = null;
            }
            com.android.a.a.ae area = bounds == null
                    ? new com.android.a.a.ae(0, 0, faded.getWidth(null), faded.getHeight(null)) : bounds;
            if (info.fillMode == 3) {
                return createCroppedTexture(faded, area, 0, 0, 0, 0, 2, 0);
            }
            return createAnchoredTexture(faded, area, (int) (info.offsetX * MeasureUtil.pixelsPerPoint + 0.5F),
                    (int) (info.offsetY * MeasureUtil.pixelsPerPoint + 0.5F), info.scaleX, info.scaleY, info.alignment,
                    info.mirror);
        }
        return null;
    }

    /**
     * Enlarges rect in place to the image's aspect ratio, changing one side only. A 200 x 100 rect
     * over a 100 x 100 image has scaleX 2 and scaleY 1, so its height becomes 2 * 100 / 1 = 200. A
     * 100 x 200 rect instead gets width 200. The rect passed in is modified and also returned.
     */
    public static com.android.a.a.ae fitRectToImage(com.android.a.a.ae rect, com.android.a.a.e.e image) {
        float scaleX = (float) rect.c / image.getWidth(null);
        float scaleY = (float) rect.d / image.getHeight(null);
        if (scaleX < scaleY) {
            rect.c = (int) (scaleY * rect.c / scaleX);
        } else {
            rect.d = (int) (scaleX * rect.d / scaleY);
        }
        return rect;
    }

    /**
     * Splits color into red, green and blue by shifting, so 0x336699 gives 0x33, 0x66 and 0x99;
     * color2 goes to the filter whole. A null image gives null.
     */
    private static com.android.a.a.e.e recolor(com.android.a.a.e.e image, int color, int color2) {
        if (image == null) {
            return null;
        }
        RecolorFilter filter = new RecolorFilter();
        filter.setColor(color >> 16 & 0xff, color >> 8 & 0xff, color & 0xff);
        filter.setColor2(color2);
        return filter.filter(image, null);
    }

    /**
     * Applies the picture adjustments stored in the row in a fixed order: brightness and contrast,
     * sharpness, saturation, colour temperature, then recolouring. Each step works on the previous
     * result and is skipped at its neutral value (brightness 0, contrast 1, sharpness 0,
     * saturation 1, temperature 6500). Recolouring uses the type in -607 with the colour in -608
     * when that type is set, or else the RecolorFilter with -608 and -615 when -615 is set.
     */
    public static com.android.a.a.e.e applyImageEffects(com.android.a.a.e.e image, AttributeTable T, int idx, int attr) {
        if (image == null) {
            return null;
        }
        // NaN marks an unset value
        float brightness = T.getFloatValue(idx, attr, -436);
        // x != x holds only for NaN, so this is the unset test.
        if (brightness != brightness) {
            brightness = 0.0F;
        }
        float contrast = T.getFloatValue(idx, attr, -437);
        if (contrast != contrast) {
            contrast = 1.0F;
        }
        com.android.a.a.e.e result;
        // The crop-render pass runs only when brightness and contrast are both away from their
        // neutral values.
        if (brightness != 0.0F && contrast != 1.0F) {
            result = ImageKit.getCropRenderImage(image, null, 0.0, 0.0, 0.0, 0.0, 0, brightness, contrast, null, 0);
        } else {
            result = image;
        }
        float sharpness = T.getFloatValue(idx, attr, -599);
        if (sharpness != sharpness) {
            sharpness = 0.0F;
        }
        if (sharpness != 0.0F) {
            result = ImageKit.getSmoothSharpImage(result, null, sharpness);
        }
        float saturationValue = T.getFloatValue(idx, attr, -600);
        double saturation = saturationValue != saturationValue ? 1.0F : saturationValue;
        if (saturation != 1.0) {
            result = ImageKit.getSaturationImage(result, null, saturation);
        }
        int temperature = T.getShortValue(idx, attr, -605);
        if (!CellRangeUtils.isValid(temperature)) {
            temperature = 6500;
        }
        if (temperature != 6500) {
            result = ImageKit.getTemperatureImage(result, null, temperature);
        }
        int recolorType = T.getShortValue(idx, attr, -607);
        if (!CellRangeUtils.isValid(recolorType)) {
            recolorType = -1;
        }
        if (recolorType != -1) {
            int recolorColor = T.getShortValue(idx, attr, -608);
            if (CellRangeUtils.isValid(recolorColor)) {
                result = ImageKit.getRecolorImage(result, null, recolorType, recolorColor);
            }
        } else {
            int secondColor = T.getShortValue(idx, attr, -615);
            if (CellRangeUtils.isValid(secondColor)) {
                result = recolor(result, T.getShortValue(idx, attr, -608), secondColor);
            }
        }
        return result;
    }

    /**
     * Same as readImage, so it may return null while a background load is queued.
     */
    public static com.android.a.a.e.e loadImageFromRef(ImagePictureObject ref, String path, boolean noAlpha) {
        return readImage(ref, path, noAlpha);
    }

    /**
     * Moves each channel halfway to 255 with integer division, so 100 becomes 100 + 155 / 2 = 177.
     * The alpha of color is not passed on.
     */
    public static com.android.a.a.g lightenColor(com.android.a.a.g color) {
        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();
        return new com.android.a.a.g(red + (255 - red) / 2, green + (255 - green) / 2, blue + (255 - blue) / 2);
    }

    /**
     * Applies colour mode mode. In the black-and-white modes this uses ColorHelper.toBlackWhite,
     * not transparent black.
     */
    public static com.android.a.a.g adjustColorMode(com.android.a.a.g fc, int mode) {
        return adjustColorModeHelper(fc, mode, false);
    }

    /**
     * Mode 1 gives gray. Modes 2 and CellTextUtil.defaultIndex give black and white or, with
     * transparentBlack, black that keeps fc's alpha. Other modes return fc unchanged, and null
     * stays null.
     */
    private static com.android.a.a.g adjustColorModeHelper(com.android.a.a.g fc, int mode, boolean transparentBlack) {
        return fc == null ? null : (mode == 1 ? ColorHelper.toGrayscale(fc) :
                (mode != 2 && mode != CellTextUtil.defaultIndex ? fc : (!transparentBlack ?
                        ColorHelper.toBlackWhite(fc) : ConstantPool.colorFromArgb(0, 0, 0, fc.getAlpha()))));
    }

    /**
     * One colour that stands for the fill: the pattern's second colour for effect 2, the average
     * of the texture image for effect 3, and getFillBaseColor with fill mode 1 for other effects.
     * A fill that is off gives null. The texture image loads with noAlpha true and may still be
     * loading, so averageColor can receive null.
     */
    public static com.android.a.a.g getFillSummaryColor(AttributeTable T, int idx, int attr, ColorScheme cs, int colorMode) {
        if (isFilled(T, idx, attr) && !isFillDisabled(T, idx, attr)) {
            int effect = getFillEffectIndex(T, idx, attr);
            if (effect == 2) {
                return getSecondaryColor(T, idx, attr, cs, colorMode);
            }
            if (effect == 3) {
                return adjustColorMode(ColorUtil.averageColor(
                        loadImage(getFillImageRef(T, idx, attr), getFillImagePath(T, idx, attr), true)), colorMode);
            }
            return getFillBaseColor(T, idx, attr, cs, colorMode, 1);
        }
        return null;
    }

    /**
     * Gives one colour per effect: a solid fill's mode colour, the picture's average colour, a
     * gradient's first colour, the pattern's first colour, or white for a texture. For a gradient,
     * alignments 0 and 1 take the colour from the scheme or -208, and alignment 2 takes the first
     * stored array colour. Effects and alignments outside these give null, as does a fill that is
     * off.
     */
    public static com.android.a.a.g getFillBaseColor(AttributeTable T, int idx, int attr, ColorScheme cs, int colorMode,
                                              int fillMode) {
        if (isFilled(T, idx, attr) && !isFillDisabled(T, idx, attr)) {
            int effect = getFillEffectIndex(T, idx, attr);
            if (effect == -1) {
                return getFillColorWithMode(T, idx, attr, cs, colorMode, fillMode);
            }
            com.android.a.a.g color;
            if (effect == 1) {
                color = ColorUtil.averageColor(getFillBitmap(T, idx, attr));
            } else {
                if (effect != 0) {
                    if (effect == 2) {
                        return getPrimaryColor(T, idx, attr, cs, colorMode);
                    }
                    if (effect == 3) {
                        return com.android.a.a.g.white;
                    }
                    return null;
                }
                int alignment = getFillAlignment(T, idx, attr);
                if (alignment < 0 || alignment > 2) {
                    return null;
                }
                if (alignment != 2) {
                    return getFillColorByIndex(T, idx, attr, cs, colorMode);
                }
                com.android.a.a.g[] colors = getFillColorsFromLib(T, idx, attr);
                if (colors == null) {
                    return null;
                }
                color = colors[0];
            }
            return adjustColorMode(color, colorMode);
        }
        return null;
    }

    /**
     * Reads -519 as ARGB through ConstantPool; -2147483647, the marker setStyleColor519 writes for
     * null, gives null.
     */
    public static com.android.a.a.g getStyleColor519(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -519);
        return v == -2147483647 ? null : ConstantPool.colorFromArgbInt(v);
    }

    /**
     * One copy of the image at its own size, anchored at rect's corner, or at the origin without
     * rect; rect's width and height are not used. A null or empty image gives null.
     */
    @Deprecated
    public static TexturePaint createImageTexture(com.android.a.a.e.e image, com.android.a.a.ae rect) {
        if (image == null) {
            return null;
        }
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        if (width > 0 && height > 0) {
            if (rect != null) {
                return new TexturePaint(image, new com.android.a.a.ae(rect.a, rect.b, width, height));
            }
            return new TexturePaint(image, new com.android.a.a.ae(0, 0, width, height));
        }
        return null;
    }

    /**
     * Wraps the image in an AnchoredTexturePaint with the given offsets, scales, alignment and
     * mirror; bounds may be null. A null or empty image gives null.
     */
    public static TexturePaint createAnchoredTexture(com.android.a.a.e.e image, com.android.a.a.ae bounds, int offsetX, int offsetY,
                                                     float scaleX, float scaleY, int alignment, int mirror) {
        if (image == null) {
            return null;
        }
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        if (width > 0 && height > 0) {
            if (bounds != null) {
                return new AnchoredTexturePaint(image, bounds, offsetX, offsetY, scaleX, scaleY, alignment, mirror);
            }
            return new AnchoredTexturePaint(image, bounds, offsetX, offsetY, scaleX, scaleY, alignment, mirror);
        }
        return null;
    }

    /**
     * Converts a text fill's gradient info: positions in percent become fractions, so 25 gives
     * 0.25, and stop values are cast to int. Each colour takes the transparency at its index, or 0
     * when the transparency array is shorter; with no transparencies, the info's colour array is
     * used as it is. If ExtendedGradientSpec rejects the arguments with IllegalArgumentException,
     * the result is null.
     */
    public static ExtendedGradientSpec createGradientFromInfo(GradientFillInfo info, com.android.a.a.ae bounds) {
        int angle = (int) info.angle;
        byte type = info.type;
        int length = info.positions.length;
        float[] fractions = new float[length];
        for (int i = 0; i < length; i++) {
            fractions[i] = info.positions[i] / 100.0F;
        }
        int valueCount;
        if (info.stopValues != null) {
            valueCount = info.stopValues.length;
        } else {
            valueCount = 0;
        }
        int[] values = new int[valueCount];
        for (int i = 0; i < valueCount; i++) {
            values[i] = (int) info.stopValues[i];
        }
        int colorCount;
        if (info.colors != null) {
            colorCount = info.colors.length;
        } else {
            colorCount = 0;
        }
        com.android.a.a.g[] colors = new com.android.a.a.g[colorCount];
        if (info.transparencies != null && info.transparencies.length > 0) {
            for (int i = 0; i < colorCount; i++) {
                colors[i] = ColorUtil.withTransparency(info.colors[i],
                        info.transparencies.length <= i ? 0 : (int) info.transparencies[i]);
            }
        } else {
            colors = info.colors;
        }
        try {
            return new ExtendedGradientSpec(type, bounds, fractions, colors, values, false, false, angle, info.focus);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Stores path as an ImagePictureObject in the manager's library and records its position in
     * attribute 185, which getTextureRef reads. A null or empty path records Integer.MIN_VALUE,
     * which getTextureRef sees as negative and answers with null.
     */
    public static void setStyleImage185(STAttrStyleManager mgr, SimpleAttributeSet attrs, String path) {
        AttributeUtils.setAttrValue(attrs, 185, path != null && path.length() != 0
                ? mgr.getLib().setValue(new ImagePictureObject(path), 536870979) : Integer.MIN_VALUE);
    }

    /**
     * Null and empty arrays both record -2147483647, which the readers take as a negative position
     * and answer with an empty array. Otherwise the array goes into the manager's library and its
     * position is recorded. The other setStyleFloats* and setStyleInts* setters follow the same
     * rule.
     */
    public static void setStyleFloats176(STAttrStyleManager mgr, SimpleAttributeSet attrs, float[] data) {
        if (data == null) {
            AttributeUtils.setAttrValue(attrs, 176, -2147483647);
        } else if (data.length == 0) {
            AttributeUtils.setAttrValue(attrs, 176, -2147483647);
        } else {
            AttributeUtils.setAttrValue(attrs, 176, mgr.getLib().setValue(data, 536870968));
        }
    }

    /**
     * Attribute 177, read back by getGradientColorsAttr.
     */
    public static void setStyleInts177(STAttrStyleManager mgr, SimpleAttributeSet attrs, int[] data) {
        if (data == null) {
            AttributeUtils.setAttrValue(attrs, 177, -2147483647);
        } else if (data.length == 0) {
            AttributeUtils.setAttrValue(attrs, 177, -2147483647);
        } else {
            AttributeUtils.setAttrValue(attrs, 177, mgr.getLib().setValue(data, 536870967));
        }
    }

    /**
     * value * 10000 / 10 stores thousandths, the scale getStyleFloat520 divides back out: 0.25
     * becomes 250. The cast truncates toward zero, so 0.2509 gives 250.
     */
    public static void setStyleFloat520(SimpleAttributeSet attrs, float value) {
        AttributeUtils.setAttrValue(attrs, -520, (int) (value * 10000.0F / 10.0F));
    }

    public static void setStyleInt518(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -518, value);
    }

    /**
     * Null writes -2147483647, the marker getStyleColor519 reads back as null.
     */
    public static void setStyleColor519(SimpleAttributeSet attrs, com.android.a.a.g value) {
        AttributeUtils.setAttrValue(attrs, -519, value == null ? -2147483647 : value.getRGB());
    }

    /**
     * Compares two fills field by field, stopping at the first difference: the on flag, the
     * turned-off flag, the effect, then the slots that effect uses. Two fills that are both not
     * on, or both turned off, are equal whatever else they store. Scheme indexes are compared only
     * when cs is given. Picture and texture files go through ImageKit.compareFile, and gradient
     * arrays through Arrays.equals. For gradients, the two direction slots are compared last.
     */
    public static boolean isSameFill(AttributeTable T, int idx1, int attr1, int idx2, int attr2, ColorScheme cs) {
        boolean filled = isFilled(T, idx1, attr1);
        if (filled != isFilled(T, idx2, attr2)) {
            return false;
        }
        if (!filled) {
            return true;
        }
        boolean disabled = isFillDisabled(T, idx1, attr1);
        if (disabled != isFillDisabled(T, idx2, attr2)) {
            return false;
        }
        if (disabled) {
            return true;
        }
        int effect = getFillEffectIndex(T, idx1, attr1);
        if (effect != getFillEffectIndex(T, idx2, attr2)) {
            return false;
        }
        if (effect == -1) {
            if (isFillSolid(T, idx1, attr1) != isFillSolid(T, idx2, attr2)) {
                return false;
            }
            // Two fills that are both marked solid (-104 is 1) count as equal without comparing
            // colours.
            if (isFillSolid(T, idx1, attr1) && isFillSolid(T, idx2, attr2)) {
                return true;
            }
            if (cs != null && getFillCount(T, idx1, attr1) != getFillCount(T, idx2, attr2)) {
                return false;
            }
            if (getFillColorByRef(T, idx1, attr1) != getFillColorByRef(T, idx2, attr2)) {
                return false;
            }
        } else {
            if (effect == 0) {
                int alignment = getFillAlignment(T, idx1, attr1);
                if (alignment != getFillAlignment(T, idx2, attr2)) {
                    return false;
                }
                if (alignment != 2) {
                    if (cs != null && getFillPosition(T, idx1, attr1) != getFillPosition(T, idx2, attr2)) {
                        return false;
                    }
                    if (getFillColorEx(T, idx1, attr1) != getFillColorEx(T, idx2, attr2)) {
                        return false;
                    }
                    if (alignment == 0) {
                        if (getFillColorIndex3(T, idx1, attr1) != getFillColorIndex3(T, idx2, attr2)) {
                            return false;
                        }
                    } else {
                        if (cs != null && getFillPositionX(T, idx1, attr1) != getFillPositionX(T, idx2, attr2)) {
                            return false;
                        }
                        if (getFillColorSecondary(T, idx1, attr1) != getFillColorSecondary(T, idx2, attr2)) {
                            return false;
                        }
                    }
                } else if (getFillTransformFlag(T, 268435479, attr1) < 0) {
                    if (getFillPositionY(T, idx1, attr1) != getFillPositionY(T, idx2, attr2)) {
                        return false;
                    }
                } else {
                    int[] stops1 = getFillColorsArray(T, 268435479, attr1);
                    int aux1First = getFillAux1(T, 268435479, attr1);
                    int aux2First = getFillAux2(T, 268435479, attr1);
                    int[] colors1 = getFillColorsRaw(T, 268435479, attr1);
                    float[] fractions1 = getFillFloats(T, 268435479, attr1);
                    if (stops1 == null || aux1First < 0 || aux2First < 0 || colors1 == null || fractions1 == null) {
                        return false;
                    }
                    int[] stops2 = getFillColorsArray(T, 268435479, attr2);
                    int aux1Second = getFillAux1(T, 268435479, attr2);
                    int aux2Second = getFillAux2(T, 268435479, attr2);
                    int[] colors2 = getFillColorsRaw(T, 268435479, attr2);
                    float[] fractions2 = getFillFloats(T, 268435479, attr2);
                    if (stops2 == null || aux1Second < 0 || aux2Second < 0 || colors2 == null || fractions2 == null
                            || !Arrays.equals(stops1, stops2) || aux1First != aux1Second || aux2First != aux2Second
                            || !Arrays.equals(colors1, colors2) || !Arrays.equals(fractions1, fractions2)) {
                        return false;
                    }
                }
                if (getFillMarginY(T, idx1, attr1) != getFillMarginY(T, idx2, attr2)) {
                    return false;
                }
                return getFillMarginZ(T, idx1, attr1) == getFillMarginZ(T, idx2, attr2);
            }
            if (effect == 1) {
                int styleId = getFillStyleId(T, idx1, attr1);
                if (styleId != getFillStyleId(T, idx2, attr2)) {
                    return false;
                }
                // Picture files are compared only for style id 32.
                if (styleId == 32 && !ImageKit.compareFile(getFillImagePath2(T, idx1, attr1),
                        getFillImagePath2(T, idx2, attr2))) {
                    return false;
                }
            } else if (effect == 2) {
                if (getFillTypeIndex(T, idx1, attr1) != getFillTypeIndex(T, idx2, attr2)) {
                    return false;
                }
                if (cs != null && (getFillIndex(T, idx1, attr1) != getFillIndex(T, idx2, attr2)
                        || getFillIndex2(T, idx1, attr1) != getFillIndex2(T, idx2, attr2))) {
                    return false;
                }
                if (getFillColor(T, idx1, attr1) != getFillColor(T, idx2, attr2)
                        || getFillColor2(T, idx1, attr1) != getFillColor2(T, idx2, attr2)) {
                    return false;
                }
            } else if (effect == 3 && !ImageKit.compareFile(getFillImagePath(T, idx1, attr1),
                    getFillImagePath(T, idx2, attr2))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the float array under key 99, or null when none is stored. When outputColumns has the
     * same length, the values are copied into it and it is returned. Otherwise a clone is
     * returned, so callers can change the result without touching the stored array.
     */
    public static float[] readFloatArray(AttributeTable T, int idx, int attr, float[] outputColumns) {
        float[] res = (float[]) T.getNestedObject(idx, attr, 99, 536870968);
        if (res == null) {
            return null;
        }
        if (outputColumns != null && outputColumns.length == res.length) {
            System.arraycopy(res, 0, outputColumns, 0, res.length);
            return outputColumns;
        }
        return res.clone();
    }

    /**
     * Slot -610, 0 when unset. A value of 0 makes getFillBitmap and createTextureFillPaint ask
     * readImage for an image without alpha.
     */
    public static int getTransparencyMode(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -610);
        return !CellRangeUtils.isValid(v) ? 0 : v;
    }

    public static int setGradientMarginTop(AttributeTable T, int idx, int attr, float value) {
        int T_max = T.setFloat(idx, attr, -537, value);
        return T_max;
    }

    /**
     * A variant in 0..11, the range getFillColorWithMode resolves through the ColorScheme, turns
     * the fill into a solid scheme colour (effect -1, scheme index -230). Any other value only
     * clears -230 to -1 and leaves the rest as stored.
     */
    public static int setFillVariant(AttributeTable T, int idx, int attr, int variant) {
        if (variant >= 0 && variant <= 11) {
            int T_max = T.allocShorts(5);
            T.setShortsAtX(T_max, -233, 1);
            T.setShortsAtX(T_max, -480, 0);
            T.setShortsAtX(T_max, -231, -1);
            T.setShortsAtX(T_max, -104, 0);
            T.setShortsAtX(T_max, -230, variant);
            T_max = T.removeShorts(T_max, idx, attr);
            return T_max;
        } else {
            return T.setInt(idx, attr, -230, -1);
        }
    }

    /**
     * A colour sets the pattern's first index to -1 and stores the colour in -217, so
     * getPrimaryColor uses it instead of a scheme colour. Null removes -217 and returns attr.
     */
    public static int setFillColorValue(AttributeTable T, int idx, int attr, com.android.a.a.g color) {
        if (color != null) {
            int T_max = T.allocShorts(2);
            T.setShortsAtX(T_max, -218, -1);
            T.setShortsAtX(T_max, -217, color.getRGB());
            return T.removeShorts(T_max, idx, attr);
        } else {
            T.removeValue(idx, attr, -217);
            return attr;
        }
    }

    /**
     * true turns the fill on and marks it off with -480 1, which isFillDisabled reads;
     * createFillPaint then returns null and buildFillAttributes writes white. false only clears
     * -480.
     */
    public static int setNoFill(AttributeTable T, int idx, int attr, boolean noFill) {
        if (noFill) {
            int n = T.allocShorts(2);
            T.setShortsAtX(n, -233, 1);
            T.setShortsAtX(n, -480, 1);
            return T.removeShorts(n, idx, attr);
        } else {
            return T.setInt(idx, attr, -480, 0);
        }
    }

    /**
     * Unset gives -1.
     */
    public static int getStyleInt611(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -611);
        return v == Integer.MIN_VALUE ? -1 : v;
    }

    /**
     * Builds an ExtendedGradientSpec from the colour array (key 112), stop values (173) and
     * fractions (99), each a copy, so the sort below does not reorder the stored arrays. Stop
     * values or fractions whose count differs from the colours' are replaced: by zeros, and by
     * even fractions j / n, so four colours give 0, 0.25, 0.5, 0.75. The three arrays are sorted
     * together by fraction, padded to run from 0 to 1, unpacked into colours with alpha and given
     * the colour mode. An empty or missing colour array gives null.
     */
    private static final com.android.a.a.aa createExtendedGradientPaint(AttributeTable T, int idx, int attr, com.android.a.a.ae bounds,
                                                            boolean rasterize, ColorScheme cs, int colorMode,
                                                            boolean adjustColors, boolean vectorOnly) {
        int[] raw = getFillColorsRaw(T, idx, attr);
        if (raw != null && raw.length != 0) {
            int[] argb = raw.clone();
            int[] stored = getFillColorsArray(T, idx, attr);
            int i = 0;
            int[] stopValues;
            if (stored != null && stored.length == argb.length) {
                stopValues = stored.clone();
            } else {
                stopValues = new int[argb.length];
                for (int j = 0; j < argb.length; j++) {
                    stopValues[j] = 0;
                }
            }
            float[] fractions = getFillFloats(T, idx, attr);
            if (fractions == null || fractions.length != argb.length) {
                fractions = new float[argb.length];
                for (int j = 0; j < argb.length; j++) {
                    fractions[j] = j * 1.0F / argb.length;
                }
            }
            quickSort(fractions, argb, stopValues, 0, fractions.length - 1);
            // pad the stops so that the gradient starts at 0 and ends at 1
            int padStart;
            // A first stop above 0 gets a copy of the first colour at 0, and a last stop below 1 a
            // copy of the last colour at 1. {0, 0.25, 0.5, 0.75} becomes {0, 0.25, 0.5, 0.75, 1},
            // with the last colour repeated.
            if (fractions[0] != 0.0F) {
                padStart = 1;
            } else {
                padStart = 0;
            }
            int padEnd;
            if (fractions[fractions.length - 1] != 1.0F) {
                padEnd = 1;
            } else {
                padEnd = 0;
            }
            int pad = padStart + padEnd;
            int[] finalStops;
            float[] finalFractions;
            if (pad != 0) {
                int fractionCount = fractions.length + pad;
                finalFractions = new float[fractionCount];
                int colorCount = argb.length + pad;
                int[] paddedColors = new int[colorCount];
                int stopCount = stopValues.length + pad;
                finalStops = new int[stopCount];
                if (padStart != 0) {
                    finalFractions[0] = 0.0F;
                    paddedColors[0] = argb[0];
                    finalStops[0] = stopValues[0];
                    System.arraycopy(fractions, 0, finalFractions, 1, fractions.length);
                    System.arraycopy(argb, 0, paddedColors, 1, argb.length);
                    System.arraycopy(stopValues, 0, finalStops, 1, stopValues.length);
                } else {
                    System.arraycopy(fractions, 0, finalFractions, 0, fractions.length);
                    System.arraycopy(argb, 0, paddedColors, 0, argb.length);
                    System.arraycopy(stopValues, 0, finalStops, 0, argb.length);
                }
                if (padEnd != 0) {
                    finalFractions[fractionCount - 1] = 1.0F;
                    paddedColors[colorCount - 1] = argb[argb.length - 1];
                    finalStops[stopCount - 1] = stopValues[stopValues.length - 1];
                }
                argb = paddedColors;
            } else {
                finalStops = stopValues;
                finalFractions = fractions;
            }
            int length = argb.length;
            com.android.a.a.g[] colors = new com.android.a.a.g[length];
            for (; i < length; i++) {
                // Unpacks ARGB by shifts and masks: 0x80FF0000 gives red 255, green 0, blue 0 and
                // alpha 128, since the mask removes the sign bits that >> 24 brings in.
                colors[i] = ConstantPool.colorFromArgb(argb[i] >> 16 & 0xff, argb[i] >> 8 & 0xff, argb[i] & 0xff,
                        argb[i] >> 24 & 0xff);
                colors[i] = adjustColorMode(colors[i], colorMode);
            }
            // -529 goes on as the kind, with aux2 (-530) before aux1 (-531).
            int kind = getFillTransformFlag(T, idx, attr);
            int aux2 = getFillAux2(T, idx, attr);
            int aux1 = getFillAux1(T, idx, attr);
            return new ExtendedGradientSpec(kind, bounds, finalFractions, colors, finalStops, rasterize, vectorOnly,
                    aux2, aux1);
        }
        return null;
    }

    /**
     * Same as readImage.
     */
    public static com.android.a.a.e.e loadImage(ImagePictureObject ref, String path, boolean noAlpha) {
        return readImage(ref, path, noAlpha);
    }

    /**
     * First gradient colour: the scheme colour for index -226 when cs is given and the index is
     * 0..11, or else the explicit colour in -208; colour mode T_max is applied afterwards.
     */
    public static com.android.a.a.g getFillColorByIndex(AttributeTable T, int idx, int attr, ColorScheme cs, int T_max) {
        int n;
        com.android.a.a.g color;
        if (cs != null && (n = getFillPosition(T, idx, attr)) >= 0 && n <= 11) {
            color = cs.getColor(n);
        } else {
            color = getFillColorEx(T, idx, attr);
        }

        return adjustColorMode(color, T_max);
    }

    /**
     * A non-zero fill mode on a fill marked solid (-104 is 1) replaces the stored colour. Mode 1
     * gives scheme colour 4, or ThemeColors.highlightText without a scheme. Mode 2 gives scheme
     * colour 1 or ThemeColors.mutedText, kept as black with its alpha in the black-and-white
     * modes; other modes give null. Otherwise the colour is scheme index -230 (0..11, with cs) or
     * the explicit colour in -229.
     */
    public static com.android.a.a.g getFillColorWithMode(AttributeTable T, int idx, int attr, ColorScheme cs, int colorMode,
                                                  int fillMode) {
        if (fillMode != 0 && isFillSolid(T, idx, attr)) {
            if (fillMode == 1) {
                return adjustColorMode(cs == null ? ThemeColors.highlightText : cs.getColor(4), colorMode);
            }
            if (fillMode == 2) {
                return adjustColorModeHelper(cs == null ? ThemeColors.mutedText : cs.getColor(1), colorMode, true);
            }
            return null;
        }
        if (cs != null) {
            int n = getFillCount(T, idx, attr);
            if (n >= 0 && n <= 11) {
                return adjustColorModeHelper(cs.getColor(n), colorMode, fillMode == 2);
            }
        }
        return adjustColorModeHelper(getFillColorByRef(T, idx, attr), colorMode, fillMode == 2);
    }

    /**
     * Reads -524 from the attributes as2 resolves in the manager's document; as is not read.
     */
    public static com.android.a.a.g getStyleColor524(STAttrStyleManager sm, AttributeSet2 as, AttributeSet2 as2) {
        int v = sm.getAttribute(as2.getAttributes(sm.getDocument()), -524);
        return v == -2147483647 ? null : ConstantPool.colorFromArgbInt(v);
    }

    public static void setStyleFloats175(STAttrStyleManager mgr, SimpleAttributeSet attrs, float[] data) {
        if (data == null) {
            AttributeUtils.setAttrValue(attrs, 175, -2147483647);
        } else if (data.length == 0) {
            AttributeUtils.setAttrValue(attrs, 175, -2147483647);
        } else {
            AttributeUtils.setAttrValue(attrs, 175, mgr.getLib().setValue(data, 536870968));
        }
    }

    public static void setStyleInts182(STAttrStyleManager mgr, SimpleAttributeSet attrs, int[] data) {
        if (data == null) {
            AttributeUtils.setAttrValue(attrs, 182, -2147483647);
        } else if (data.length == 0) {
            AttributeUtils.setAttrValue(attrs, 182, -2147483647);
        } else {
            AttributeUtils.setAttrValue(attrs, 182, mgr.getLib().setValue(data, 536870967));
        }
    }

    public static void setStyleFloat523(SimpleAttributeSet attrs, float value) {
        AttributeUtils.setAttrValue(attrs, -523, (int) (value * 10000.0F / 10.0F));
    }

    public static void setStyleInt611(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -611, value);
    }

    public static void setStyleColor557(SimpleAttributeSet attrs, com.android.a.a.g value) {
        AttributeUtils.setAttrValue(attrs, -557, value == null ? -2147483647 : value.getRGB());
    }

    /**
     * Sorts the inclusive range low..high of all three arrays by fraction, keeping each colour and
     * value with its fraction; ranges of fewer than two entries return at once.
     */
    private static void quickSort(float[] fractions, int[] colors, int[] values, int low, int high) {
        if (low < high) {
            int middle = partition(fractions, colors, values, low, high);
            quickSort(fractions, colors, values, low, middle - 1);
            quickSort(fractions, colors, values, middle + 1, high);
        }
    }

    /**
     * True only for a stored 1 in -233, so an unset or 0 flag reads as empty.
     */
    public static boolean isFilled(AttributeTable T, int idx, int attr) {
        return getFillEnabled(T, idx, attr) == 1;
    }

    /**
     * Thousandths to a fraction, 0 when unset (see setStyleFloat520).
     */
    public static float getStyleFloat520(STAttrStyleManager sm, AttributeSet2 as) {
        float v = sm.getAttribute(as, -520);
        return v == -2147483647.0f ? 0.0f : v / 1000.0f;
    }

    public static float getStyleFloat525(STAttrStyleManager sm, AttributeSet2 as, AttributeSet2 as2) {
        return sm.getAttribute(as2.getAttributes(sm.getDocument()), -525) / 1000;
    }

    public static int setGradientMarginRight(AttributeTable T, int idx, int attr, float value) {
        int T_max = T.setFloat(idx, attr, -538, value);
        return T_max;
    }

    /**
     * Writes the pattern type slot -219 that getFillTypeIndex reads.
     */
    public static int setFillType(AttributeTable T, int idx, int attr, int value) {
        int T_max = T.setInt(idx, attr, -219, value);
        return T_max;
    }

    /**
     * Like setFillColorValue, for the second pattern colour: index -216 set to -1 and the colour
     * in -215; null removes -215 and returns attr.
     */
    public static int setFillColor2Value(AttributeTable T, int idx, int attr, com.android.a.a.g color) {
        if (color != null) {
            int T_max = T.allocShorts(2);
            T.setShortsAtX(T_max, -216, -1);
            T.setShortsAtX(T_max, -215, color.getRGB());
            return T.removeShorts(T_max, idx, attr);
        } else {
            T.removeValue(idx, attr, -215);
            return attr;
        }
    }

    /**
     * solid turns the fill on, sets effect -1 and marks it with -104 1, which getFillColorWithMode
     * and applyFillEffect treat as the fill-mode colour; false only clears -104.
     */
    public static int setFillPattern(AttributeTable T, int idx, int attr, boolean solid) {
        int T_max = T.allocShorts(solid ? 3 : 1);
        if (solid) {
            T.setShortsAtX(T_max, -233, 1);
            T.setShortsAtX(T_max, -480, 0);
            T.setShortsAtX(T_max, -231, -1);
        }

        T.setShortsAtX(T_max, -104, solid ? 1 : 0);
        int n = T.removeShorts(T_max, idx, attr);
        return n;
    }

    /**
     * Looks for the image in order: the reference's own image, then ImageLib by path, then a load,
     * resolving a relative path against the reference's file path first. When ImageLib has no
     * copy, the app type is not 2 and no PDF save is running, a message asking ImageReadThread to
     * read the file is posted and null returns at once, so callers must handle null and draw again
     * later. Otherwise ImageKit loads the file on the calling thread. noAlpha reaches only the
     * background read.
     */
    private static com.android.a.a.e.e readImage(ImagePictureObject ref, String path, boolean noAlpha) {
        com.android.a.a.e.e image;
        if (ref != null) {
            image = ref.getImage2(null);
        } else {
            image = null;
        }
        if (image == null) {
            if (path != null && ref != null) {
                String base = ref.getFilePath();
                if (!PathKit.isResolved(base, path)) {
                    path = PathKit.resolve(base, path);
                }
            }
            String resolved = path;
            image = ImageLib.getInstance().getImage(resolved, -1, -1, -1);
            if (image == null) {
                MainApp app = MainApp.getInstance();
                if (app.getAppType() != 2 && !app.isSaveAsPDFProcessing()) {
                    // load in the background; the caller gets the image on a later pass
                    ImageReadThread.Params params = ImageReadThread.getInstance().new Params();
                    params.srcPath = resolved;
                    params.noAlpha = noAlpha;
                    params.width = -1;
                    params.height = -1;
                    Handler handler = ImageReadThread.getInstance().getHandler();
                    handler.sendMessage(handler.obtainMessage(1, params));
                    return null;
                }
                return ImageKit.getImage(resolved, false, -1, -1, -1, false, null);
            }
        }
        return image;
    }

    /**
     * Second gradient colour: scheme index -225 (0..11, with cs) or explicit -206, then colour
     * mode T_max.
     */
    public static com.android.a.a.g getFillColorByIndex2(AttributeTable T, int idx, int attr, ColorScheme cs, int T_max) {
        int n;
        com.android.a.a.g color;
        if (cs != null && (n = getFillPositionX(T, idx, attr)) >= 0 && n <= 11) {
            color = cs.getColor(n);
        } else {
            color = getFillColorSecondary(T, idx, attr);
        }

        return adjustColorMode(color, T_max);
    }

    public static void setStyleFloats174(STAttrStyleManager mgr, SimpleAttributeSet attrs, float[] data) {
        if (data == null) {
            AttributeUtils.setAttrValue(attrs, 174, -2147483647);
        } else if (data.length == 0) {
            AttributeUtils.setAttrValue(attrs, 174, -2147483647);
        } else {
            AttributeUtils.setAttrValue(attrs, 174, mgr.getLib().setValue(data, 536870968));
        }
    }

    public static void setStyleFloat546(SimpleAttributeSet attrs, float value) {
        AttributeUtils.setAttrValue(attrs, -546, (int) (value * 10000.0F / 10.0F));
    }

    public static void setStyleInt521(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -521, value);
    }

    public static void setStyleColor555(SimpleAttributeSet attrs, com.android.a.a.g value) {
        AttributeUtils.setAttrValue(attrs, -555, value == null ? -2147483647 : value.getRGB());
    }

    /**
     * True only for a stored 1 in -480 (see setNoFill).
     */
    public static boolean isFillDisabled(AttributeTable T, int idx, int attr) {
        return T.getShortValue(idx, attr, -480) == 1;
    }

    /**
     * Start transparency in percent from -232, 0 when unset.
     */
    public static int getFillAlphaValue(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -232);
        return !CellRangeUtils.isValid(v) ? 0 : v;
    }

    public static int setGradientMarginBottom(AttributeTable T, int idx, int attr, float value) {
        int T_max = T.setFloat(idx, attr, -539, value);
        return T_max;
    }

    public static int setFillTypeValue(AttributeTable T, int idx, int attr, int value) {
        int T_max = T.setInt(idx, attr, -214, value);
        return T_max;
    }

    /**
     * Freezes scheme-dependent colours into explicit ones, resolved through cs with colour mode 0.
     * A solid fill's colour goes into -229 with -104 cleared, a gradient's one or two colours into
     * -208 and -206, and a pattern's two colours into -217 and -215. A fill that is turned off is
     * replaced by solid white, and a fill that is not on returns attr unchanged.
     */
    public static int buildFillAttributes(AttributeTable T, int idx, int attr, ColorScheme cs, int fillMode) {
        if (getFillEnabled(T, idx, attr) == 1) {
            if (isFillDisabled(T, idx, attr)) {
                return setFillColor(T, idx, attr, com.android.a.a.g.white);
            }

            int n = getFillEffectIndex(T, idx, attr);
            int n3 = T.allocShorts(n == -1 || n == 0 || n == 2 ? 2 : -1);
            if (n == -1) {
                com.android.a.a.g colorValue = getFillColorWithMode(T, idx, attr, cs, 0, fillMode);
                if (colorValue != null) {
                    T.setShortsAtX(n3, -104, 0);
                    T.setShortsAtX(n3, -229, colorValue.getRGB());
                }
            } else if (n == 0) {
                int fillAlignment = getFillAlignment(T, idx, attr);
                if (fillAlignment == 0 || fillAlignment == 1) {
                    com.android.a.a.g fillColorByIndex = getFillColorByIndex(T, idx, attr, cs, 0);
                    if (fillColorByIndex != null) {
                        T.setShortsAtX(n3, -208, fillColorByIndex.getRGB());
                    }

                    if (fillAlignment == 1) {
                        com.android.a.a.g fillColorByIndex2 = getFillColorByIndex2(T, idx, attr, cs, 0);
                        if (fillColorByIndex2 != null) {
                            T.setShortsAtX(n3, -206, fillColorByIndex2.getRGB());
                        }
                    }
                }
            } else if (n == 2) {
                com.android.a.a.g primaryColor = getPrimaryColor(T, idx, attr, cs, 0);
                if (primaryColor != null) {
                    T.setShortsAtX(n3, -217, primaryColor.getRGB());
                }

                com.android.a.a.g secondaryColor = getSecondaryColor(T, idx, attr, cs, 0);
                if (secondaryColor != null) {
                    T.setShortsAtX(n3, -215, secondaryColor.getRGB());
                }
            }

            attr = T.removeShorts(n3, idx, attr);
        }

        return attr;
    }

    public static int getStyleInt521(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -521);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    public static void setStyleFloats181(STAttrStyleManager mgr, SimpleAttributeSet attrs, float[] data) {
        if (data == null) {
            AttributeUtils.setAttrValue(attrs, 181, -2147483647);
        } else if (data.length == 0) {
            AttributeUtils.setAttrValue(attrs, 181, -2147483647);
        } else {
            AttributeUtils.setAttrValue(attrs, 181, mgr.getLib().setValue(data, 536870968));
        }
    }

    public static void setStyleFloat547(SimpleAttributeSet attrs, float value) {
        AttributeUtils.setAttrValue(attrs, -547, (int) (value * 10000.0F / 10.0F));
    }

    public static void setStyleInt522(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -522, value);
    }

    public static void setStyleColor524(SimpleAttributeSet attrs, com.android.a.a.g value) {
        AttributeUtils.setAttrValue(attrs, -524, value == null ? -2147483647 : value.getRGB());
    }

    /**
     * Effect slot -231, read raw with no default. createFillPaint dispatches on it: -1 solid
     * colour, 0 gradient, 1 picture, 2 pattern, 3 texture.
     */
    public static int getFillEffectIndex(AttributeTable T, int idx, int attr) {
        return T.getShortValue(idx, attr, -231);
    }

    public static int setCropLeft(AttributeTable T, int idx, int attr, float value) {
        int T_max = T.setFloat(idx, attr, -540, value);
        return T_max;
    }

    /**
     * For mode 1 or 2 on an on, solid fill marked solid (-104 is 1), writes
     * ThemeColors.highlightText or mutedText into -229 and clears -104 and scheme index -230, so
     * the colour no longer follows the fill mode. Higher modes clear the two markers without
     * writing a colour; any other case returns attr unchanged.
     */
    public static int applyFillEffect(AttributeTable T, int idx, int attr, int mode) {
        if (mode > 0 && isFilled(T, idx, attr) && getFillEffectIndex(T, idx, attr) == -1 && isFillSolid(T, idx, attr)) {
            int T_max = T.allocShorts(3);
            T.setShortsAtX(T_max, -480, 0);
            T.setShortsAtX(T_max, -104, 0);
            T.setShortsAtX(T_max, -230, -1);
            com.android.a.a.g colorValue;
            if (mode == 1) {
                colorValue = ThemeColors.highlightText;
                T.setShortsAtX(T_max, -229, colorValue.getRGB());
            } else if (mode == 2) {
                colorValue = ThemeColors.mutedText;
                T.setShortsAtX(T_max, -229, colorValue.getRGB());
            }

            attr = T.removeShorts(T_max, idx, attr);
        }

        return attr;
    }

    public static int getLineWidthValue(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -522);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    /**
     * Pattern's first colour: scheme index -218 (0..11, with cs) or explicit -217, then colour
     * mode T_max.
     */
    private static com.android.a.a.g getPrimaryColor(AttributeTable T, int idx, int attr, ColorScheme cs, int T_max) {
        int n;
        com.android.a.a.g color;
        if (cs != null && (n = getFillIndex(T, idx, attr)) >= 0 && n <= 11) {
            color = cs.getColor(n);
        } else {
            color = getFillColor(T, idx, attr);
        }

        return adjustColorMode(color, T_max);
    }

    public static void setStyleFloats180(STAttrStyleManager mgr, SimpleAttributeSet attrs, float[] data) {
        if (data == null) {
            AttributeUtils.setAttrValue(attrs, 180, -2147483647);
        } else if (data.length == 0) {
            AttributeUtils.setAttrValue(attrs, 180, -2147483647);
        } else {
            AttributeUtils.setAttrValue(attrs, 180, mgr.getLib().setValue(data, 536870968));
        }
    }

    public static void setStyleFloat548(SimpleAttributeSet attrs, float value) {
        AttributeUtils.setAttrValue(attrs, -548, (int) (value * 10000.0F / 10.0F));
    }

    public static void setStyleInt554(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -554, value);
    }

    public static void setStyleColor527(SimpleAttributeSet attrs, com.android.a.a.g value) {
        AttributeUtils.setAttrValue(attrs, -527, value == null ? -2147483647 : value.getRGB());
    }

    public static float getLineAlpha(STAttrStyleManager sm, AttributeSet2 as) {
        float v = sm.getAttribute(as, -523);
        return v == -2147483647.0f ? 0.0f : v / 1000.0f;
    }

    public static int setCropTop(AttributeTable T, int idx, int attr, float value) {
        int T_max = T.setFloat(idx, attr, -541, value);
        return T_max;
    }

    public static int setFillTransform(AttributeTable T, int idx, int attr, int value) {
        int T_max = T.setInt(idx, attr, -529, value);
        return T_max;
    }

    /**
     * Pattern's second colour: scheme index -216 (0..11, with cs) or explicit -215, then colour
     * mode T_max.
     */
    private static com.android.a.a.g getSecondaryColor(AttributeTable T, int idx, int attr, ColorScheme cs, int T_max) {
        com.android.a.a.g color;
        int n;
        if (cs != null && (n = getFillIndex2(T, idx, attr)) >= 0 && n <= 11) {
            color = cs.getColor(n);
        } else {
            color = getFillColor2(T, idx, attr);
        }

        return adjustColorMode(color, T_max);
    }

    public static void setStyleFloats179(STAttrStyleManager mgr, SimpleAttributeSet attrs, float[] data) {
        if (data == null) {
            AttributeUtils.setAttrValue(attrs, 179, -2147483647);
        } else if (data.length == 0) {
            AttributeUtils.setAttrValue(attrs, 179, -2147483647);
        } else {
            AttributeUtils.setAttrValue(attrs, 179, mgr.getLib().setValue(data, 536870968));
        }
    }

    public static void setStyleFloat549(SimpleAttributeSet attrs, float value) {
        AttributeUtils.setAttrValue(attrs, -549, (int) (value * 10000.0F / 10.0F));
    }

    public static void setStyleInt550(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -550, value);
    }

    /**
     * True only for a stored 1 in -104, as written by buildFillWithMode with dir and
     * setFillPattern with solid.
     */
    public static boolean isFillSolid(AttributeTable T, int idx, int attr) {
        return T.getShortValue(idx, attr, -104) == 1;
    }

    /**
     * Scheme index of a solid colour (-230), -1 when unset; setFillVariant writes it.
     */
    public static int getFillCount(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -230);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    public static int setCropRight(AttributeTable T, int idx, int attr, float value) {
        int T_max = T.setFloat(idx, attr, -542, value);
        return T_max;
    }

    public static int setFillAux1Value(AttributeTable T, int idx, int attr, int value) {
        int T_max = T.setInt(idx, attr, -531, value);
        return T_max;
    }

    public static void setStyleFloat525(SimpleAttributeSet attrs, float value) {
        AttributeUtils.setAttrValue(attrs, -525, (int) (value * 10000.0F / 10.0F));
    }

    public static void setStyleInt551(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -551, value);
    }

    public static int[] getGradientColorsAttr(STAttrStyleManager sm, AttributeSet2 as) {
        int pos = sm.getAttribute(as, 177);
        return pos < 0 ? new int[0] : (int[]) sm.getObject(536870967, pos);
    }

    public static int setCropBottom(AttributeTable T, int idx, int attr, float value) {
        int T_max = T.setFloat(idx, attr, -543, value);
        return T_max;
    }

    public static int setFillAux2Value(AttributeTable T, int idx, int attr, int value) {
        int T_max = T.setInt(idx, attr, -530, value);
        return T_max;
    }

    /**
     * Explicit solid colour in -229, null when unset.
     */
    public static com.android.a.a.g getFillColorByRef(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -229);
        return !CellRangeUtils.isValid(v) ? null : ColorUtil.createColor(v);
    }

    public static void setStyleFloat528(SimpleAttributeSet attrs, float value) {
        AttributeUtils.setAttrValue(attrs, -528, (int) (value * 10000.0F / 10.0F));
    }

    public static void setStyleInt552(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -552, value);
    }

    public static float[] getGradientFractionsAttr(STAttrStyleManager sm, AttributeSet2 as) {
        int pos = sm.getAttribute(as, 176);
        return pos < 0 ? new float[0] : (float[]) sm.getObject(536870968, pos);
    }

    /**
     * Gradient layout -228, as the builders write it: 0 one colour plus brightness, 1 two colours,
     * 2 colour array; -1 when unset.
     */
    public static int getFillAlignment(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -228);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    public static int setFillGrayscale(AttributeTable T, int idx, int attr, int value) {
        int T_max = T.setInt(idx, attr, -544, value);
        return T_max;
    }

    public static void setStyleFloat563(SimpleAttributeSet attrs, float value) {
        AttributeUtils.setAttrValue(attrs, -563, (int) (value * 10000.0F / 10.0F));
    }

    public static void setStyleInt553(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -553, value);
    }

    public static float[] getGradientMarginsAttr(STAttrStyleManager sm, AttributeSet2 as) {
        int pos = sm.getAttribute(as, 175);
        return pos < 0 ? new float[0] : (float[]) sm.getObject(536870968, pos);
    }

    /**
     * Scheme index of the first gradient colour (-226), -1 when unset.
     */
    public static int getFillPosition(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -226);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    public static int setFillSharpness(AttributeTable T, int idx, int attr, int value) {
        int T_max = T.setInt(idx, attr, -545, value);
        return T_max;
    }

    public static void setStyleFloat577(SimpleAttributeSet attrs, float value) {
        AttributeUtils.setAttrValue(attrs, -577, (int) (value * 10000.0F / 10.0F));
    }

    public static void setStyleInt559(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -559, value);
    }

    public static float[] getGradientStopsAttr(STAttrStyleManager sm, AttributeSet2 as) {
        int pos = sm.getAttribute(as, 174);
        return pos < 0 ? new float[0] : (float[]) sm.getObject(536870968, pos);
    }

    public static int setTransparencyMode(AttributeTable T, int idx, int attr, int value) {
        int T_max = T.setInt(idx, attr, -610, value);
        return T_max;
    }

    public static int getStyleInt554(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -554);
        return v == Integer.MIN_VALUE ? -1 : v;
    }

    /**
     * Explicit first gradient colour in -208, null when unset.
     */
    public static com.android.a.a.g getFillColorEx(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -208);
        return !CellRangeUtils.isValid(v) ? null : ColorUtil.createColor(v);
    }

    public static void setStyleInt558(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -558, value);
    }

    /**
     * Brightness amount -207 that ColorUtil.adjustBrightness applies to get the second colour of a
     * one-colour gradient; -1 when unset.
     */
    public static int getFillColorIndex3(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -207);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    /**
     * Attribute 185 holds the library position written by setStyleImage185; a negative position
     * gives null.
     */
    public static ImagePictureObject getTextureRef(STAttrStyleManager sm, AttributeSet2 as) {
        int pos = sm.getAttribute(as, 185);
        return pos < 0 ? null : (ImagePictureObject) sm.getObject(536870979, pos);
    }

    public static void setStyleInt526(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -526, value);
    }

    public static int getFillPositionX(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -225);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    /**
     * The texture reference's resolved path, or else the path string whose position attribute 178
     * holds; null when neither is set.
     */
    public static String getFillImageAttr(STAttrStyleManager sm, AttributeSet2 as) {
        ImagePictureObject ip = getTextureRef(sm, as);
        if (ip == null) {
            int attr = sm.getAttribute(as, 178);
            return attr < 0 ? null : (String) sm.getObject(536870966, attr);
        } else {
            return ip.getResolvedPath();
        }
    }

    public static void setStyleInt612(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -612, value);
    }

    public static float getTextSpacingAttr(STAttrStyleManager sm, AttributeSet2 as) {
        float v = sm.getAttribute(as, -546);
        return v == -2147483647.0f ? 0.0f : v / 1000.0f;
    }

    public static com.android.a.a.g getFillColorSecondary(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -206);
        return !CellRangeUtils.isValid(v) ? null : ColorUtil.createColor(v);
    }

    public static void setStyleInt561(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -561, value);
    }

    public static float getSpacingAttrB(STAttrStyleManager sm, AttributeSet2 as) {
        float v = sm.getAttribute(as, -547);
        return v == -2147483647.0f ? 0.0f : v / 1000.0f;
    }

    public static int getFillPositionY(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -227);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    public static void setStyleInt562(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -562, value);
    }

    /**
     * Unset gives 1, meaning no scaling, rather than 0.
     */
    public static float getTextScaleAttr(STAttrStyleManager sm, AttributeSet2 as) {
        float v = sm.getAttribute(as, -548);
        return v == -2.1474836E9f ? 1.0f : v / 1000.0f;
    }

    public static void setStyleInt576(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -576, value);
    }

    /**
     * Unpacks the key-112 ARGB array into a fresh array of colour objects on every call, so
     * callers that apply the colour mode in place leave the stored ints alone.
     */
    public static com.android.a.a.g[] getFillColorsFromLib(AttributeTable T, int idx, int attr) {
        int[] argb = (int[]) T.getNestedObject(idx, attr, 112, 536870967);
        if (argb != null) {
            int length = argb.length;
            com.android.a.a.g[] colors = new com.android.a.a.g[length];
            for (int i = 0; i < length; ++i) {
                colors[i] = ColorUtil.createColor(argb[i]);
            }
            return colors;
        }
        return null;
    }

    public static float getTextScaleB(STAttrStyleManager sm, AttributeSet2 as) {
        float v = sm.getAttribute(as, -549);
        return v == -2147483641.0f ? 1.0f : v / 1000.0f;
    }

    public static void setStyleInt575(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -575, value);
    }

    /**
     * The same key-112 array as ints, as the table returns it; createExtendedGradientPaint clones
     * it before sorting.
     */
    public static int[] getFillColorsRaw(AttributeTable T, int idx, int attr) {
        return (int[]) T.getNestedObject(idx, attr, 112, 536870967);
    }

    public static int getStyleInt550(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -550);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    public static void setStyleInt574(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -574, value);
    }

    /**
     * A clone of the stored array, or null (readFloatArray with no output array).
     */
    public static float[] getFillFloats(AttributeTable T, int idx, int attr) {
        return readFloatArray(T, idx, attr, null);
    }

    /**
     * End transparency in percent from -223, 0 when unset.
     */
    public static int getFillMarginX(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -223);
        return !CellRangeUtils.isValid(v) ? 0 : v;
    }

    public static int getStyleInt551(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -551);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    public static void setStyleInt573(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -573, value);
    }

    /**
     * Direction slot -222, -1 when unset; getGradientSpec maps 0..5.
     */
    public static int getFillMarginY(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -222);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    public static int getStyleInt552(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -552);
        // Values below 1, the unset marker included, read as 3.
        return v < 1 ? 3 : v;
    }

    /**
     * Direction variant -221, -1 when unset; the gradient paths need 0..3.
     */
    public static int getFillMarginZ(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -221);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    public static int getStyleInt553(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -553);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    /**
     * Picture style id -220, -1 when unset; getFillBitmap loads no image for ids 0..31.
     */
    public static int getFillStyleId(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -220);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    public static int getStyleInt559(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -559);
        return v == Integer.MIN_VALUE ? -1 : v;
    }

    public static com.android.a.a.g getFillColorStyle(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -557);
        return v == -2147483647 ? null : ConstantPool.colorFromArgbInt(v);
    }

    /**
     * The string object 117 that buildImageFill writes.
     */
    public static String getFillTextValue(AttributeTable T, int idx, int attr) {
        return (String) T.getNestedObject(idx, attr, 117, 536870966);
    }

    public static com.android.a.a.g getFillColorStyle2(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -555);
        return v == -2147483647 ? null : ConstantPool.colorFromArgbInt(v);
    }

    /**
     * Picture reference 169, written by buildImageFill for ids 32 and up.
     */
    public static ImagePictureObject getFillImageRef2(AttributeTable T, int idx, int attr) {
        return (ImagePictureObject) T.getNestedObject(idx, attr, 169, 536870979);
    }

    public static int getStyleInt526(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -526);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    /**
     * The reference's resolved path, or else the path string under key 118.
     */
    public static String getFillImagePath2(AttributeTable T, int idx, int vid) {
        ImagePictureObject ip = getFillImageRef2(T, idx, vid);
        return ip == null ? (String) T.getNestedObject(idx, vid, 118, 536870966) : ip.getResolvedPath();
    }

    /**
     * Pattern type -219, -1 when unset; the pattern paint is looked up by it.
     */
    public static int getFillTypeIndex(AttributeTable T, int idx, int attr) {
        int v = T.getShortValue(idx, attr, -219);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    public static com.android.a.a.g getFillColorStyle3(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -527);
        return v == -2147483647 ? null : ConstantPool.colorFromArgbInt(v);
    }

    // Forms that the callers use, joined to the members above.

    /** The default gradient: its colors and their offsets (see DEFAULT_NULL_COLORS). */
    public static final com.android.a.a.g[] gradientColors = DEFAULT_NULL_COLORS;
    public static final float[] gradientFractions = DEFAULT_NULL_OFFSETS;
    /** The end color of a gradient made from one fill color. */
    public static final com.android.a.a.g fallbackColor = DEFAULT_GRADIENT_END;
    /** The color a gradient starts from when the fill has none. */
    public static final com.android.a.a.g defaultColor = DEFAULT_GRADIENT_START;

    /** Whether the fill is shown: enabled and not turned off. */
    public static boolean isFillTransparent(AttributeTable T, int idx, int attr) {
        return isFilled(T, idx, attr) && !isFillDisabled(T, idx, attr);
    }

    /** Whether the fill or line attribute is shown: enabled and not turned off. */
    public static boolean isVisible(AttributeTable T, int idx, int attr) {
        return isFilled(T, idx, attr) && !isFillDisabled(T, idx, attr);
    }

    /** The fractions between the colors of a color-array gradient (99). */
    public static float[] getGradientPositions(AttributeTable T, int idx, int attr) {
        return readFloatArray(T, idx, attr, null);
    }

    /** The color that stands for the whole fill, without a color scheme and with the colors as stored. */
    public static com.android.a.a.g getColor(AttributeTable T, int idx, int attr) {
        return getFillSummaryColor(T, idx, attr, null, 0);
    }

    public static boolean hasFill(AttributeTable T, int idx, int attr) {
        return isFilled(T, idx, attr) && !isFillDisabled(T, idx, attr);
    }

    /** A texture of the image over rect, cut in by the given margins in createCroppedTexture's order (left, right, top, bottom). */
    public static com.android.a.a.aa makeTexturePaint(com.android.a.a.e.e image, com.android.a.a.ae rect, int left, int right,
                                                      int top, int bottom, int type, int transparency) {
        return createCroppedTexture(image, rect, left, right, top, bottom, type, transparency);
    }

    /** A tiled texture of the image over rect (see createAnchoredTexture). */
    public static com.android.a.a.aa makeTexturePaint(com.android.a.a.e.e image, com.android.a.a.ae rect, int offsetX, int offsetY,
                                                      float scaleX, float scaleY, int alignment, int mirror) {
        return createAnchoredTexture(image, rect, offsetX, offsetY, scaleX, scaleY, alignment, mirror);
    }

    /** The pattern paint of a text fill, its tiles starting at the corner of rect. */
    public static com.android.a.a.aa createPatternPaint(PatternFillInfo info, com.android.a.a.ae rect) {
        // Other paints, and any paint when rect is null, are returned as made.
        com.android.a.a.aa paint = createPatternPaint(info);
        if (paint instanceof TexturePaint && rect != null) {
            com.android.a.a.e.e tile = ((TexturePaint) paint).getImage();
            return new TexturePaint(tile, new com.android.a.a.d.p.b(rect.a, rect.b, tile.getWidth(), tile.getHeight()));
        }
        return paint;
    }

    /** The paint of a text effect's gradient over bounds; null when the gradient cannot be made. */
    public static ExtendedGradientSpec createGradientPaint(emo.simpletext.fill.GradientFillInfo info, com.android.a.a.ae bounds) {
        return info == null ? null : createGradientFromInfo(info, bounds);
    }

    /** The paint of a text effect's texture fill over rect. */
    public static com.android.a.a.aa createTexturePaint(emo.simpletext.fill.TextureFillInfo info, com.android.a.a.ae rect) {
        return info == null ? null : createTexturePaintFromInfo(info, rect);
    }

    /** The paint of a text effect's picture fill, at the picture's own size. */
    public static com.android.a.a.aa createPicturePaint(emo.simpletext.fill.TextureFillInfo info) {
        return info == null ? null : createTexturePaintFromInfo(info, null);
    }

    // Getters of the text fill kept in a text's attributes (the readers write them with the
    // setStyle* setters above): the picture fill's vertical offset -547, vertical scale -549,
    // alignment -550, flip -551, mode -552 (1 tile, 3 stretch) and transparency -553; the
    // pattern's background colour -558.

    /** 1 tiles the picture, 3 stretches it; 0 when unset. */
    public static int getPictureMode(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -552);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    /**
     * The built-in texture of a text picture fill: the picture mode (-552) when it names one of
     * the style ids 0..31, which have no picture file; -1 when the fill shows a picture file
     * (ids from 32 on, or unset below 0), as STAttrStyleManager reads the same mode.
     */
    public static int getPresetTextureId(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -552);
        return v >= 0 && v < 32 ? v : -1;
    }

    /** The anchor of a tiled picture; 0 (top left) when unset. */
    public static int getPictureAlignment(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -550);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    /** 0 none, 1 horizontal, 2 vertical, 3 both. */
    public static int getPictureFlip(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -551);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    /** The vertical offset of a tiled picture in points (stored in thousandths). */
    public static float getSecondSpacingAttr(STAttrStyleManager sm, AttributeSet2 as) {
        float v = sm.getAttribute(as, -547);
        // Both unset markers give 0; a stored 1500 gives 1.5.
        return v == -2147483647.0f || v == Integer.MIN_VALUE ? 0.0f : v / 1000.0f;
    }

    /** The vertical scale of a tiled picture; 1 (no scaling) when unset. */
    public static float getSecondTextScaleAttr(STAttrStyleManager sm, AttributeSet2 as) {
        float v = sm.getAttribute(as, -549);
        // Both unset markers give 1; a stored 500 gives 0.5.
        return v == -2147483647.0f || v == Integer.MIN_VALUE ? 1.0f : v / 1000.0f;
    }

    /** The transparency of a picture fill in percent; 0 when unset. */
    public static int getPictureTransparency(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -553);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    /** The background colour of a pattern fill (the foreground is getFillColorStyle). */
    public static com.android.a.a.g getSecondFillColorStyle(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -558);
        // Both unset markers give null; other values are read as ARGB.
        return v == -2147483647 || v == Integer.MIN_VALUE ? null : ConstantPool.colorFromArgbInt(v);
    }

    // The text fill (-518 kind, -519 colour, -520 transparency, -611 scheme colour) and the
    // text outline fill (-526 kind, -527 colour) under the names the text effect code reads.

    /** The kind of the text outline fill: 1 solid, 2 gradient; 0 when unset. */
    public static int getReflectionFillType(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -526);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    /** The colour of a solid text outline. */
    public static com.android.a.a.g getReflectionColor(STAttrStyleManager sm, AttributeSet2 as) {
        int v = sm.getAttribute(as, -527);
        return v == -2147483647 || v == Integer.MIN_VALUE ? null : ConstantPool.colorFromArgbInt(v);
    }

    /** The attribute row attr of kind idx (the fill attributes of a style, for example); null when none is stored. */
    public static short[] getAttribute(AttributeTable T, int idx, int attr) {
        return T == null || attr < 0 ? null : T.getShorts(idx, attr);
    }

    /** True when row attr of kind idx stores attributes (see AttrKit.hasAttr). */
    public static boolean hasAttribute(AttributeTable T, int idx, int attr) {
        return AttrKit.hasAttr(T, idx, attr);
    }

    // Members under the names their callers use. The calls that pass (table, kind, attribute
    // index, flag) and store the answer as the object's new fill or line attribute index have the
    // form of setFillFlag (-233, the on flag), which the neighbouring lines of the same callers use.

    // choice: the ink shape's fill and line attribute with its on flag (-233) set, as setFillFlag, in the record's table.
    public static int resolveColor(app.doors.DoorsRecord sheet, int idx, int attr, boolean on) {
        // A null record, or a record without a table, gives attr back unchanged.
        AttributeTable T = sheet == null ? null : sheet.getAttributeTable();
        return T == null ? attr : setFillFlag(T, idx, attr, on);
    }

    /** The paint of a page background fill over a page of the given size. */
    public static com.android.a.a.aa a(AttributeTable T, int idx, int attr, com.android.a.a.ae size, boolean rasterize) {
        return buildSchemePaint(T, idx, attr, size, rasterize, null, 0);
    }

    /** Whether the fill or line has no colour shown (not enabled, or turned off). */
    public static boolean isEmptyColor(AttributeTable T, int idx, int attr) {
        return !hasFill(T, idx, attr);
    }
}
