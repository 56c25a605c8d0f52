package emo.ebeans.basic;

import emo.ebeans.ThemeColors;

/**
 * Defaults of new sheet rows and columns.
 */
public class EnvDefaults {

    /** The text colour of a new row or column's cells, as ARGB. */
    public static int current() {
        return ThemeColors.getDefaultColor();
    }
}
