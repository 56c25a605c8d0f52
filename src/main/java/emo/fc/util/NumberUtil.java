package emo.fc.util;

/**
 * Number parsing for the file filters: text that is not a number gives the default value (or 0),
 * never an exception.
 */
public class NumberUtil {
    private NumberUtil() {
    }

    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String text, float defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String text, double defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Parses a number that may have a fraction, such as "240" or "10.5"; 0 when it is not one.
     */
    public static float parseNumber(String text) {
        return parseFloat(text, 0.0F);
    }

    /**
     * Parses a whole number; a number with a fraction is cut to its whole part, other text gives 0.
     */
    public static int toInt(String text) {
        return (int) parseDouble(text, 0.0D);
    }

    public static double toDouble(String text) {
        return parseDouble(text, 0.0D);
    }

    /**
     * Rounds to the nearest whole number, halves up.
     */
    public static int round(double value) {
        return (int) Math.round(value);
    }
}
