package emo.wp.ruler;

import emo.ebeans.ThemeColors;

/**
 * Fonts of the word ruler's labels (the numbers of the scale).
 */
public final class RulerFonts {

    private static com.android.a.a.k defaultFont;

    private RulerFonts() {
    }

    /**
     * The font a new RulerView labels its scale with: the first theme font, plain, shared by
     * every ruler.
     */
    // choice: the theme's first font at 9 points, as a ruler label is smaller than the slide labels (12)
    public static synchronized com.android.a.a.k defaultFont() {
        if (defaultFont == null) {
            defaultFont = new com.android.a.a.k(ThemeColors.fontNames[0], 0, 9);
        }
        return defaultFont;
    }
}
