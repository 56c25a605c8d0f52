package emo.ebeans.basic;

import com.android.a.a.g;

import emo.ebeans.ThemeColors;

/**
 * Colours for the records the file readers fill in.
 */
public class ColorKit {

    public static g createColor(int red, int green, int blue) {
        return new g(red, green, blue);
    }

    /** The colour of a line (border, outline) that the file gives none for. */
    public static g defaultColor() {
        return ThemeColors.defaultColor;
    }
}
