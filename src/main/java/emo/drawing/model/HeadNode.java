package emo.drawing.model;

/**
 * A decoration drawn at one end of a line shape (an arrow head, a dot, a diamond), kept as a
 * cached path in the shape's own coordinates.
 */
public class HeadNode {

    private final com.android.a.a.d.i render;

    public HeadNode(com.android.a.a.d.i render) {
        this.render = render == null ? new com.android.a.a.d.i() : render;
    }

    public com.android.a.a.d.i getCachedRender() {
        return render;
    }
}
