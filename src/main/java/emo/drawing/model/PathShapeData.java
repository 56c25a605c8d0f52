package emo.drawing.model;

import com.android.a.a.d.n;

/**
 * Geometry whose outline is given by its own points (the shapes embedded by point list).
 */
public interface PathShapeData {

    /** The points of the outline, in the shape's own coordinates. */
    n[] getPoints();
}
