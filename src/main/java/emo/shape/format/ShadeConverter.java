package emo.shape.format;

/**
 * Converts the transparency percent of a shadow to the shade value kept in the shadow record
 * under the character shade key, and back. Shade values 0..7 name entries of the color scheme
 * and -1 means no shade, so a percent is kept as 100 + percent, clear of both.
 */
public final class ShadeConverter {

    private static final int PERCENT_BASE = 100;

    private ShadeConverter() {
    }

    /** The shade value for a transparency percent (clamped to 0..100). */
    public static int fromPercent(int percent) {
        return PERCENT_BASE + Math.max(0, Math.min(100, percent));
    }

    /** The transparency percent kept in a shade value; 0 when the shade holds none. */
    public static int toPercent(int shade) {
        return shade >= PERCENT_BASE ? Math.min(100, shade - PERCENT_BASE) : 0;
    }
}
