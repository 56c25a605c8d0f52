package emo.draw.style.defaults;

import com.android.a.a.g;

import emo.commonkit.ConstantPool;

/**
 * Colors of the built-in styles (cell styles, shape defaults), made from their RGB parts and
 * shared through the color pool.
 */
public final class ColorConstants {

    private ColorConstants() {
    }

    /** The opaque color with the given red, green and blue parts (0..255 each). */
    public static g colorFromRgb(int red, int green, int blue) {
        return ConstantPool.colorFromRgb(red, green, blue);
    }
}
