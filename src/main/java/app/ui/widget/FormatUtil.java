/*
 * Static helpers for formatting values: rounding sizes to half steps, naming a colour through
 * ColorPalette, and passing character-width and font-name checks on to the font kits.
 */
package app.ui.widget;

import com.android.a.a.g;
import com.android.a.a.k;
import emo.e.palette.ColorPalette;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontNameUtil;
import emo.ebeans.ThemeColors;

public class FormatUtil {
    public static int defaultSize = ThemeColors.dpiScaleX;
    private static int[] intCache = new int[128];
    private static String[] nameCache = new String[128];
    private static k[] kitCache = new k[128];

    // Rounds to a half step: fractions up to 0.224 drop, up to 0.724 become .5, above that round up.
    public static float roundToHalf(float f) {
        // Example: 10.3 has fraction 0.3 and gives 10.5, and 10.8 gives (int)(11.3) = 11. -1.0 has
        // fraction 0 and stays -1, so the unset sentinel survives. A negative value with a
        // fraction leaves a negative remainder that no range matches, so -2.3 returns 0.
        int i = (int) f;
        float f2 = f - i;
        if (f2 >= 0.0f && f2 <= 0.224) {
            return i;
        }
        if (f2 > 0.224 && f2 <= 0.724) {
            return i + 0.5f;
        }
        if (f2 > 0.724 && f2 <= 1.0f) {
            return (int) (f + 0.5);
        }
        return 0.0f;
    }

    public static String colorName(g colorValue) {
        // A null colour gets a fixed label instead of a palette lookup.
        if (colorValue == null) {
            return "\u81ea\u52a8\u8bbe\u7f6e";
        }
        int length = ColorPalette.colors.length;
        int i = 0;
        // This is a linear search with equals; finishing at length means no palette entry matched,
        // and the index becomes -1.
        while (i < length) {
            if (colorValue.equals(ColorPalette.colors[i])) {
                break;
            }
            i++;
        }
        if (i == length) {
            i = -1;
        }
        if (i == -1) {
            // A colour outside the palette gets a label built from the value's c(), e() and f()
            // results.
            return "\u81ea\u5b9a\u4e49\u989c\u8272(RGB(" + colorValue.c() + ", " + colorValue.e() + ", " + colorValue.f() + "))";
        }
        return ColorPalette.getNameAt(i);
    }

    public static boolean isFullWidthChar(char c) {
        return FontNameUtil.isDoubleWidth(c, true);
    }

    public static boolean isArabicFont(String fontName) {
        return FontFileParseKit.isArabicFont(fontName);
    }

    public static boolean isCjkFont(String fontName) {
        return FontFileParseKit.isCJKFont(fontName);
    }
}
