package emo.ebeans;

/**
 * The default font of labels drawn on the page (canvas and table hints), from ThemeColors'
 * default font.
 */
public class Env {

    public static String getFontName() {
        return ThemeColors.defaultFont.getName();
    }

    public static int getFontStyle() {
        return ThemeColors.defaultFont.getStyle();
    }

    public static int getFontSize() {
        return Math.round(ThemeColors.defaultFont.getSize());
    }
}
