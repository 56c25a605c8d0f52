package emo.layout;

/**
 * Helpers that give a new int array with one entry removed, inserted or appended; the array passed
 * in is not changed.
 */
public final class IntArrayUtils {
    private IntArrayUtils() {
    }

    /** The array without the entry at index; the array itself when index is out of range. */
    public static int[] removeAt(int[] array, int index) {
        if (array == null || index < 0 || index >= array.length) {
            return array;
        }
        int[] result = new int[array.length - 1];
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }

    /** The array with value inserted at position (clamped to 0..length); a null array counts as empty. */
    public static int[] insertAt(int[] array, int position, int value) {
        int length = array == null ? 0 : array.length;
        if (position < 0) {
            position = 0;
        } else if (position > length) {
            position = length;
        }
        int[] result = new int[length + 1];
        if (array != null) {
            System.arraycopy(array, 0, result, 0, position);
            System.arraycopy(array, position, result, position + 1, length - position);
        }
        result[position] = value;
        return result;
    }

    /** The array with value added at the end; a null array counts as empty. */
    public static int[] append(int[] array, int value) {
        return insertAt(array, array == null ? 0 : array.length, value);
    }
}
