package emo.doc.attr.common;

/**
 * Shared default attribute arrays of the text model. Attributes are flat triples of shorts (see
 * SimpleAttributeSet); a new run, paragraph or section starts from the empty array, the same value
 * that SimpleAttributeSet() starts from. The array has no element, so sharing it is safe.
 */
public final class DefaultAttrs {

    /** The empty attribute array. */
    public static final short[] EMPTY = new short[0];

    public static final short[] EMPTY_SHORTS = EMPTY;
    public static final short[] empty = EMPTY;
    public static final short[] emptyAttrs = EMPTY;
    public static final short[] DEFAULT = EMPTY;
    public static final short[] DEFAULT_SET = EMPTY;
    public static final short[] DEFAULT_ATTRS = EMPTY;
    public static final short[] defaults = EMPTY;
    public static final short[] defaultSet = EMPTY;
    public static final short[] defaultAttributes = EMPTY;
    public static final short[] BASE = EMPTY;
    public static final short[] BASE_ATTRS = EMPTY;
    public static final short[] base = EMPTY;
    public static final short[] baseAttrs = EMPTY;
    public static final short[] attrs = EMPTY;
    public static final short[] ATTRIBUTES = EMPTY;

    /**
     * The text of a new paragraph's text element: the paragraph end mark alone, as
     * HeaderFooterBase.setupDefaultElements writes it.
     */
    public static final char[] TEXT_SEPARATOR = new char[] { '\n' };

    /** The name of the default font (see app.doors.DefaultAttrs). */
    public static String defaultFontName = app.doors.DefaultAttrs.defaultFontName;

    private DefaultAttrs() {
    }
}
