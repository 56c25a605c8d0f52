/*
 * Defines a fixed palette of 56 colors built from RGB triples through ConstantPool.colorFromRgb,
 * with a parallel array of 56 strings taken from ShortcutKeyStrings fields. Both arrays are filled
 * once in the static initializer, so they exist before getNameAt or any reader runs, and entry i
 * of names belongs to entry i of colors. getNameAt is the only accessor and the only place an
 * index is checked.
 */
package emo.e.palette;

import com.android.a.a.g;

import emo.commonkit.ConstantPool;
import emo.resource.format.ShortcutKeyStrings;

public final class ColorPalette {
    /**
     * The reference is final but elements can be replaced by any caller, and all readers share
     * this one array.
     */
    public static final com.android.a.a.g[] colors;
    /**
     * Holds the strings read from ShortcutKeyStrings at class initialization; later reassignment
     * of those fields does not reach this array.
     */
    public static final String[] names;

    /**
     * Bounds are checked against names only; because both arrays hold 56 entries, an index that
     * yields a name is also a valid index into colors.
     */
    public static String getNameAt(int index) {
        if (index >= 0 && index < names.length) {
            return names[index];
        }
        // Negative or too-large indexes, e.g. -1 or 56, return null instead of throwing.
        return null;
    }

    static {
        // Several later entries repeat earlier RGB values: index 41 is (153, 51, 102) like index
        // 30, index 44 is (204, 153, 255) like index 38, and index 48 is (0, 0, 128) like index 5.
        colors = new com.android.a.a.g[]{ConstantPool.colorFromRgb(0, 0, 0), ConstantPool.colorFromRgb(153, 51, 0), ConstantPool.colorFromRgb(51, 51, 0), ConstantPool.colorFromRgb(0, 51, 0), ConstantPool.colorFromRgb(0, 51, 102), ConstantPool.colorFromRgb(0, 0, 128), ConstantPool.colorFromRgb(51, 51, 153), ConstantPool.colorFromRgb(51, 51, 51), ConstantPool.colorFromRgb(128, 0, 0), ConstantPool.colorFromRgb(255, 102, 0), ConstantPool.colorFromRgb(128, 128, 0), ConstantPool.colorFromRgb(0, 128, 0), ConstantPool.colorFromRgb(0, 128, 128), ConstantPool.colorFromRgb(0, 0, 255), ConstantPool.colorFromRgb(102, 102, 153), ConstantPool.colorFromRgb(128, 128, 128), ConstantPool.colorFromRgb(255, 0, 0), ConstantPool.colorFromRgb(255, 153, 0), ConstantPool.colorFromRgb(153, 204, 0), ConstantPool.colorFromRgb(51, 153, 102), ConstantPool.colorFromRgb(51, 204, 204), ConstantPool.colorFromRgb(51, 102, 255), ConstantPool.colorFromRgb(128, 0, 128), ConstantPool.colorFromRgb(150, 150, 150), ConstantPool.colorFromRgb(255, 0, 255), ConstantPool.colorFromRgb(255, 204, 0), ConstantPool.colorFromRgb(255, 255, 0), ConstantPool.colorFromRgb(0, 255, 0), ConstantPool.colorFromRgb(0, 255, 255), ConstantPool.colorFromRgb(0, 204, 255), ConstantPool.colorFromRgb(153, 51, 102), ConstantPool.colorFromRgb(192, 192, 192), ConstantPool.colorFromRgb(255, 153, 204), ConstantPool.colorFromRgb(255, 204, 153), ConstantPool.colorFromRgb(255, 255, 153), ConstantPool.colorFromRgb(204, 255, 204), ConstantPool.colorFromRgb(204, 255, 255), ConstantPool.colorFromRgb(153, 204, 255), ConstantPool.colorFromRgb(204, 153, 255), ConstantPool.colorFromRgb(255, 255, 255), ConstantPool.colorFromRgb(153, 153, 255), ConstantPool.colorFromRgb(153, 51, 102), ConstantPool.colorFromRgb(255, 255, 204), ConstantPool.colorFromRgb(204, 255, 255), ConstantPool.colorFromRgb(204, 153, 255), ConstantPool.colorFromRgb(255, 128, 128), ConstantPool.colorFromRgb(0, 102, 204), ConstantPool.colorFromRgb(204, 204, 255), ConstantPool.colorFromRgb(0, 0, 128), ConstantPool.colorFromRgb(255, 0, 255), ConstantPool.colorFromRgb(255, 255, 0), ConstantPool.colorFromRgb(0, 255, 255), ConstantPool.colorFromRgb(128, 0, 128), ConstantPool.colorFromRgb(128, 0, 0), ConstantPool.colorFromRgb(0, 128, 128), ConstantPool.colorFromRgb(0, 0, 225)};
        // Most repeated colors reuse the earlier name: index 41 takes shortcutKey31 as index 30
        // does, and index 48 takes shortcutKey6 as index 5 does. Index 43 repeats the (204, 255,
        // 255) of index 36 but takes shortcutKey43, so equal colors do not always share a name.
        names = new String[]{ShortcutKeyStrings.shortcutKey1, ShortcutKeyStrings.shortcutKey2, ShortcutKeyStrings.shortcutKey3, ShortcutKeyStrings.shortcutKey4, ShortcutKeyStrings.shortcutKey5, ShortcutKeyStrings.shortcutKey6, ShortcutKeyStrings.shortcutKey7, ShortcutKeyStrings.shortcutKey8, ShortcutKeyStrings.shortcutKey9, ShortcutKeyStrings.shortcutKey10, ShortcutKeyStrings.shortcutKey11, ShortcutKeyStrings.shortcutKey12, ShortcutKeyStrings.shortcutKey13, ShortcutKeyStrings.shortcutKey14, ShortcutKeyStrings.shortcutKey15, ShortcutKeyStrings.shortcutKey16, ShortcutKeyStrings.shortcutKey17, ShortcutKeyStrings.shortcutKey18, ShortcutKeyStrings.shortcutKey19, ShortcutKeyStrings.shortcutKey20, ShortcutKeyStrings.shortcutKey21, ShortcutKeyStrings.shortcutKey22, ShortcutKeyStrings.shortcutKey23, ShortcutKeyStrings.shortcutKey24, ShortcutKeyStrings.shortcutKey25, ShortcutKeyStrings.shortcutKey26, ShortcutKeyStrings.shortcutKey27, ShortcutKeyStrings.shortcutKey28, ShortcutKeyStrings.shortcutKey29, ShortcutKeyStrings.shortcutKey30, ShortcutKeyStrings.shortcutKey31, ShortcutKeyStrings.shortcutKey32, ShortcutKeyStrings.shortcutKey33, ShortcutKeyStrings.shortcutKey34, ShortcutKeyStrings.shortcutKey35, ShortcutKeyStrings.shortcutKey36, ShortcutKeyStrings.shortcutKey37, ShortcutKeyStrings.shortcutKey38, ShortcutKeyStrings.shortcutKey39, ShortcutKeyStrings.shortcutKey40, ShortcutKeyStrings.shortcutKey41, ShortcutKeyStrings.shortcutKey31, ShortcutKeyStrings.shortcutKey42, ShortcutKeyStrings.shortcutKey43, ShortcutKeyStrings.shortcutKey39, ShortcutKeyStrings.shortcutKey44, ShortcutKeyStrings.shortcutKey45, ShortcutKeyStrings.shortcutKey46, ShortcutKeyStrings.shortcutKey6, ShortcutKeyStrings.shortcutKey25, ShortcutKeyStrings.shortcutKey27, ShortcutKeyStrings.shortcutKey29, ShortcutKeyStrings.shortcutKey23, ShortcutKeyStrings.shortcutKey9, ShortcutKeyStrings.shortcutKey13, ShortcutKeyStrings.shortcutKey14};
    }
}
