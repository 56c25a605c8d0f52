package emo.fc.util;

/**
 * Bit and table look-ups for the file filters.
 */
public class ValueUtil {
    private ValueUtil() {
    }

    /**
     * Returns true when bit number bit (0 is the lowest) of value is 1.
     */
    public static boolean isBitSet(int value, int bit) {
        return (value >> bit & 1) != 0;
    }

    /**
     * Whether an ST_OnOff attribute (ECMA-376 Part 1, 22.9.2.7) is on, as every caller tests it:
     * WmlPropertyReader takes "hasText(val) && !isFalseValue(val)" as the explicit off value
     * (StyleParser tests it at the same places), so this returns false for "false",
     * "0", "off" and "f" and true for any other value.
     */
    public static boolean isFalseValue(String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim();
        return !("false".equalsIgnoreCase(v) || "0".equals(v) || "off".equalsIgnoreCase(v) || "f".equalsIgnoreCase(v));
    }

    /**
     * Returns the index of value in values, or -1 when it is not there.
     */
    public static int lookupIndex(String[] values, String value) {
        if (values != null && value != null) {
            for (int i = 0; i < values.length; i++) {
                if (value.equals(values[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int lookupIndex(int[] values, int value) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns count bits of value starting at bit start (0 is the lowest).
     */
    public static short extractBits(int start, int count, long value) {
        return (short) ((value >>> start) & ((1L << count) - 1));
    }

    /**
     * Returns values[index], or null when index is outside the array.
     */
    public static String getStringAt(String[] values, int index) {
        return values != null && index >= 0 && index < values.length ? values[index] : null;
    }
}
