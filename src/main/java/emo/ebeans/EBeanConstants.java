package emo.ebeans;

import com.android.a.a.g;

/**
 * Font and highlight defaults of the drawing code.
 */
public class EBeanConstants {

    public static final String DEFAULT_FONT_NAME = ThemeColors.fontFamilyPrimary;
    /** The colour of text that a search or the input method highlights. */
    public static final g HIGHLIGHT_COLOR = g.z;
}
