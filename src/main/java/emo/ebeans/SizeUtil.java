package emo.ebeans;

/**
 * Sizes of the formula bar, scaled as ThemeColors scales the interface.
 */
public class SizeUtil {

    public static int scale(int size) {
        return ThemeColors.roundScale(size);
    }
}
