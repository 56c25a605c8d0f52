package app.doors;

/**
 * Array helpers of the cell grids: growing the row and column arrays, copying a cell value so
 * the copy shares no array or object with the original, and disposing the values of a row.
 */
public final class OffsetAware {

    private OffsetAware() {
    }

    /**
     * Resizes the row array to length rows, keeping the rows that fit; a null array gives an
     * empty one.
     */
    public static Object[][] ensureRows(Object[][] rows, int length) {
        Object[][] resized = new Object[Math.max(length, 0)][];
        if (rows != null) {
            System.arraycopy(rows, 0, resized, 0, Math.min(rows.length, resized.length));
        }
        return resized;
    }

    /** Resizes the int array to length, keeping the values that fit. */
    public static int[] ensureIntCapacity(int[] values, int length) {
        int[] resized = new int[Math.max(length, 0)];
        if (values != null) {
            System.arraycopy(values, 0, resized, 0, Math.min(values.length, resized.length));
        }
        return resized;
    }

    /** Resizes the row to length cells, keeping the cells that fit. */
    public static Object[] ensureObjectCapacity(Object[] row, int length) {
        Object[] resized = new Object[Math.max(length, 0)];
        if (row != null) {
            System.arraycopy(row, 0, resized, 0, Math.min(row.length, resized.length));
        }
        return resized;
    }

    /**
     * A copy of a cell value: arrays are copied element by element (nested arrays too) and
     * Copyable values are cloned. Other values (strings, numbers) are immutable and returned as
     * they are.
     */
    public static Object deepCopy(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Object[]) {
            Object[] src = (Object[]) value;
            Object[] copy = (Object[]) java.lang.reflect.Array.newInstance(
                    src.getClass().getComponentType(), src.length);
            for (int i = 0; i < src.length; i++) {
                copy[i] = deepCopy(src[i]);
            }
            return copy;
        }
        if (value instanceof short[]) {
            return ((short[]) value).clone();
        }
        if (value instanceof int[]) {
            return ((int[]) value).clone();
        }
        if (value instanceof long[]) {
            return ((long[]) value).clone();
        }
        if (value instanceof float[]) {
            return ((float[]) value).clone();
        }
        if (value instanceof double[]) {
            return ((double[]) value).clone();
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        if (value instanceof char[]) {
            return ((char[]) value).clone();
        }
        if (value instanceof boolean[]) {
            return ((boolean[]) value).clone();
        }
        if (value instanceof Copyable) {
            return ((Copyable) value).clone();
        }
        return value;
    }

    /** Disposes every Disposable value of a row (or of every row of a row array). */
    public static void disposeValue(Object value) {
        if (value instanceof Object[]) {
            for (Object item : (Object[]) value) {
                disposeValue(item);
            }
        } else if (value instanceof Disposable) {
            ((Disposable) value).dispose();
        }
    }
}
