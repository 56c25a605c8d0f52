package emo.ebeans;

/**
 * The display settings (dpiScaleX and the theme colours) as the drawing code names them here:
 * the same fields as ThemeColors.
 */
public class SystemSettings extends ThemeColors {
}
