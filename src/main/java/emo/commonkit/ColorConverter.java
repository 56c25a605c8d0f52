package emo.commonkit;

import com.android.a.a.g;

/**
 * Turns a stored colour attribute value into the colour it stands for, as the style manager reads
 * colour attributes (the RGB value made fully opaque).
 */
public class ColorConverter {

    private ColorConverter() {
    }

    /** The colour of an attribute value such as 0x336699 (read as 0xFF336699). */
    public static g toColor(int value) {
        return ConstantPool.colorFromArgbInt(value);
    }
}
