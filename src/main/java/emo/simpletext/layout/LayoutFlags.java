package emo.simpletext.layout;

/**
 * Tests on the structure flags that the layout passes along with a view (the link-range breaker
 * receives them as tgis).
 */
public class LayoutFlags {

    /** Whether any bit of mask is set in flags. */
    public static boolean isSet(int flags, int mask) {
        return (flags & mask) != 0;
    }
}
