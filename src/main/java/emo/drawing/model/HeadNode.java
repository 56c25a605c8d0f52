package emo.drawing.model;

/**
 * A decoration drawn at one end of a line shape (an arrow head, a dot, a diamond): a path in
 * the shape's own coordinates.
 */
public abstract class HeadNode {

    /** The path of the decoration. */
    public abstract com.android.a.a.d.i getPath();

    /** The path to draw, in the shape's coordinates. */
    public com.android.a.a.d.i getCachedRender() {
        return getPath();
    }
}
