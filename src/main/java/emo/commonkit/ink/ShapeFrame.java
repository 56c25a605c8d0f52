/*
 * Holds a shape's placement: a rectangle, a horizontal offset added only to the left edge, an
 * owner object, a kind code and optional path bytes.
 */
package emo.commonkit.ink;

public class ShapeFrame {
    private float left, top, right, bottom, offsetX;
    private Object owner;
    private int kind;
    private byte[] pathData;

    public ShapeFrame(Object owner, int type, float offsetX) {
        this.owner = owner;
        kind = type;
        this.offsetX = offsetX;
    }

    Object getOwner() {
        return owner;
    }

    public void setOffsetX(float offsetX){
        this.offsetX = offsetX;
    }

    public void setBounds(float left, float top, float right, float bottom){
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    void setOwner(Object owner){
        this.owner = owner;
    }

    public void setPathData(byte[] pathData) {
        this.pathData = pathData;
    }

    public int getKind() {
        return kind;
    }

    public float getLeft() {
        // offsetX shifts only the left edge; top, right and bottom come back unchanged.
        return left + offsetX;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public byte[] getPathData() {
        return pathData;
    }

    /**
     * Width and height are simply right and bottom, so those two act as extents; ShapeGroup adds
     * them to left and top to get the far edges.
     */
    public float getWidth() {
        return right;
    }

    public float getHeight() {
        return bottom;
    }

}
