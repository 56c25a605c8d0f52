package emo.ebeans.theme;

import emo.ebeans.ThemeColors;

/**
 * The theme colours as the file readers name them: the same fields as ThemeColors.
 */
public class UiColors extends ThemeColors {
}
