package emo.drawing.bounds.impl;

/**
 * Paint bounds that an adjusted virtual shape sets directly, by its two corners.
 */
public interface AdjustableBounds {

    void setBounds(float x1, float y1, float x2, float y2);
}
