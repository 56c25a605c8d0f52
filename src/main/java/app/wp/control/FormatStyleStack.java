package app.wp.control;

import emo.simpletext.model.SimpleAttributeSet;

/**
 * The styles the format painter picked up: for each paragraph of the copied range, its
 * paragraph and character attribute sets. Null while nothing is held.
 */
public class FormatStyleStack {

    private static SimpleAttributeSet[][] styleArray;

    private FormatStyleStack() {
    }

    /** The styles picked up last, or null. */
    public static SimpleAttributeSet[][] getStyleArray() {
        return styleArray;
    }

    /** Keeps the styles picked up (null drops them). */
    public static void setStyleArray(SimpleAttributeSet[][] styles) {
        styleArray = styles;
    }
}
