package emo.simpletext.layout;

/**
 * Comparisons of layout coordinates that allow for float rounding: two values closer than one
 * unit in the given decimal place count as equal.
 */
public final class FloatUtil {

    private FloatUtil() {
    }

    /** Whether a is less than b or equal to it to the given number of decimal places. */
    public static boolean lessOrEqual(float a, float b, int decimals) {
        return a <= b || a - b < Math.pow(10, -decimals);
    }

    /** Whether f is a usable number (neither NaN nor infinite). */
    public static boolean isValidFloat(float f) {
        return !Float.isNaN(f) && !Float.isInfinite(f);
    }

    /** f with rounding noise removed: values within 1e-6 of a whole number become that number. */
    public static float normalize(float f) {
        float r = Math.round(f);
        return Math.abs(f - r) < 1e-6F ? r + 0.0F : f;
    }

    /** value kept within min..max. */
    public static float clamp(float min, float max, float value) {
        return Math.max(min, Math.min(max, value));
    }
}
