package emo.ss1.attr;

import java.util.Vector;

/**
 * Converts the sheet's index lists (page breaks, outline marks) to the int arrays its property
 * table stores; SheetRangeHelper.toIntegerVector reads them back.
 */
public final class RangeHelper {

    private RangeHelper() {
    }

    /** The numbers of the Vector as an int array, in order (null for null). */
    public static int[] toIntArray(Vector values) {
        if (values == null) {
            return null;
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            Object value = values.get(i);
            result[i] = value instanceof Number ? ((Number) value).intValue() : 0;
        }
        return result;
    }
}
