package emo.commonkit;

/**
 * Null-safe comparisons of attribute values (colours, fills) that may be absent.
 */
public class CompareUtil {

    private CompareUtil() {
    }

    /**
     * Two values are equal when both are null or when the first equals the second.
     */
    public static boolean isEqual(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }
}
