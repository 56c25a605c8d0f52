package emo.common;

/**
 * Small operations on int arrays that stand for ordered lists (slide ids, slide order): each
 * returns a new array and leaves the given one as it is.
 */
public final class ArrayOps {

    private ArrayOps() {
    }

    /** The array with value inserted at pos (clamped to 0..length). */
    public static int[] insert(int[] arr, int value, int pos) {
        int n = arr == null ? 0 : arr.length;
        pos = Math.max(0, Math.min(pos, n));
        int[] out = new int[n + 1];
        if (n > 0) {
            System.arraycopy(arr, 0, out, 0, pos);
            System.arraycopy(arr, pos, out, pos + 1, n - pos);
        }
        out[pos] = value;
        return out;
    }

    /** The array with value added at its end. */
    public static int[] append(int[] arr, int value) {
        return insert(arr, value, arr == null ? 0 : arr.length);
    }

    /** The array without the element at index; the same array when index is out of range. */
    public static int[] removeAt(int[] arr, int index) {
        if (arr == null || index < 0 || index >= arr.length) {
            return arr;
        }
        int[] out = new int[arr.length - 1];
        System.arraycopy(arr, 0, out, 0, index);
        System.arraycopy(arr, index + 1, out, index, arr.length - index - 1);
        return out;
    }
}
