package emo.display.layout;

/**
 * Pixel geometry of the word processor's rulers: the ruler band, its marker band, the column bars
 * and the space a ruler keeps from its view's edges.
 */
public interface LayoutConstants {

    /** Top of the ruler band inside the ruler view. */
    int rulerY = 2;

    /** Height of the column (cell) bars drawn on the ruler. */
    int barHeight = 14;

    /** Top of the column bars. */
    int barY = rulerY + 2;

    /** Offset of the indent markers below the ruler top. */
    int markerOffset = 10;

    /** Vertical position of the tab and indent markers. */
    int markerOffsetY = rulerY + markerOffset;

    /** Height of a marker's hit box. */
    int markerHeight = 9;

    /** Vertical band inside which a dragged marker stays on the ruler. */
    int markerAreaTop = -20;

    int markerAreaBottom = 40;

    /** The narrowest a column marker is drawn. */
    int minMarkerWidth = 4;

    /** Extra distance of a column's label from its marker. */
    int columnLabelOffset = 2;
}
