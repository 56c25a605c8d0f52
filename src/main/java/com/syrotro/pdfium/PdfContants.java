package com.syrotro.pdfium;

/**
 * Integer codes shared with the native layer for annotation, fill mode, page object and path
 * segment types; the values must match what the native side uses.
 */
public class PdfContants {
    public static final int ANNOT_TEXT = 1;
    public static final int ANNOT_WIDGET = 20;
    public static final int ANNOT_HIGHLIGHT = 9;
    public static final int ANNOT_INK = 15;

    public static final int FILL_MODE_NONE = 0;
    public static final int FILL_MODE_ALTERNATE = 1; // Fill with odd-even rule
    public static final int FILL_MODE_WINDING = 2; // Fill with non-zero winding rule


    public static final int PAGEOBJ_UNKNOWN = 0;
    public static final int PAGEOBJ_TEXT = 1;
    public static final int PAGEOBJ_PATH = 2;
    public static final int PAGEOBJ_IMAGE = 3;
    public static final int PAGEOBJ_SHADING = 4;
    public static final int PAGEOBJ_FORM = 5;



    /**
     * Segment codes are not in numeric order, so code must compare against these names and not
     * against their ordering.
     */
    public static final int SEGMENT_BEZIER_TO = 1; // The point is the control
    // point for Bézier curve.
    public static final int SEGMENT_LINE_TO = 0; // The point is the end
    // point of a line.
    public static final int SEGMENT_MOVE_TO = 2; // The point is the start
    // point of a new figure.
    public static final int SEGMENT_UNKNOWN = -1;

}
