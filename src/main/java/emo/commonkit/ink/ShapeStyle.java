/*
 * Holds the drawing attributes of an ink item: an ARGB color, a pen width, point types with
 * matching x/y coordinates, and a bounding rectangle.
 */
package emo.commonkit.ink;

import android.graphics.Color;

public class ShapeStyle {
    private int color;
    private float width;
    private byte[] pointTypes; //字节数组-轨迹点类型
    /**
     * As built by ShapeGroup.buildStyle, it holds two floats per point type, x then y.
     */
    private float[] points; //数组-轨迹点坐标
    private float left, top, right, bottom;

    public ShapeStyle(int color, float width, byte[] pointTypes, float[] points) {
        this.color = color;
        this.width = width;
        this.pointTypes = pointTypes;
        this.points = points;
    }

    protected void setWidth(float width) {
        this.width = width;
    }

    protected void setBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    protected void setColor(int color) {
        this.color = color;
    }

    protected void setAlpha(int alpha) {
        // Only the top byte is replaced, and alpha is masked to 8 bits. setAlpha(0x180) on
        // 0xFF112233 gives 0x80112233.
        this.color = (alpha & 0xFF) << 24 |
                (this.color >> 16 & 0xFF) << 16 |
                (this.color >> 8 & 0xFF) << 8 |
                (this.color & 0xFF);
    }

    protected int getColor() {
        return color;
    }

    protected float getWidth() {
        return width;
    }

    protected int getAlpha() {
        return Color.alpha(color);
    }

    protected float getLeft() {
        return left;
    }

    protected float getTop() {
        return top;
    }

    protected float getRight() {
        return right;
    }

    protected float getBottom() {
        return bottom;
    }

    public byte[] getPointTypes() {
        return pointTypes;
    }

    /**
     * The array itself is returned, which is how InkObject.rescalePoints changes the points in
     * place.
     */
    public float[] getPoints() {
        return points;
    }
}
