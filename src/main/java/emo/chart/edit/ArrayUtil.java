package emo.chart.edit;

import java.util.Arrays;

/**
 * Array helpers of the chart editing code: growing arrays one item at a time (a null array
 * counts as empty) and looking an item up by equality.
 */
public class ArrayUtil {

    /** A copy of the array with the item added at the end; null gives a one-item array. */
    public static Object[] append(Object[] array, Object item) {
        if (array == null) {
            return new Object[] {item};
        }
        Object[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = item;
        return result;
    }

    /** A copy of the array with the value added at the end; null gives a one-value array. */
    public static int[] append(int[] array, int value) {
        if (array == null) {
            return new int[] {value};
        }
        int[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = value;
        return result;
    }

    public static int[] appendInt(int[] array, int value) {
        return append(array, value);
    }

    /** The index of the first item equal to the value, or -1 if none is. */
    public static int indexOf(Object[] array, Object value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (value == null ? array[i] == null : value.equals(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }
}
