package emo.system.link.paste;

/**
 * Settings shared by the link passes. RangeShifter sets the SVG filter flag for the length of a
 * row or column shift and clears it when the shift is done.
 */
public class LinkConfig {

    /** Whether SVG content is filtered while links are being shifted. */
    private static boolean filterSVG;

    private LinkConfig() {
    }

    public static void setFilterSVG(boolean filter) {
        filterSVG = filter;
    }

    public static boolean isFilterSVG() {
        return filterSVG;
    }
}
