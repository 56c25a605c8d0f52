package emo.elbow;

import com.android.a.a.ag;
import com.android.a.a.g;

/**
 * One geometry path of a shape, with whether it is filled and stroked and the color mode of its
 * fill (0 none, 1 lighten, 2 lighten less, 3 darken, 4 darken less; see
 * ShapeStyle.parseColorModes).
 */
public class ShapeSegment extends emo.drawing.model.HeadNode {

    /** the segment's path */
    com.android.a.a.d.i matrix;

    /** fill color mode, 0 when the segment uses the shape's own fill */
    int colorMode;

    /** whether the path is filled */
    boolean filled = true;

    /** whether the path is stroked */
    boolean stroked = true;

    public ShapeSegment() {
    }

    public com.android.a.a.d.i getPath() {
        return matrix;
    }

    public ag getShape() {
        return matrix;
    }

    /**
     * True when the path is filled.
     */
    public boolean isLinearX() {
        return filled;
    }

    /**
     * True when the path is stroked.
     */
    public boolean isLinearY() {
        return stroked;
    }

    /**
     * True when the outline of this path is drawn.
     */
    public boolean isVisible() {
        return stroked && matrix != null;
    }

    /**
     * True when this path is filled with its own shade of the shape's fill color.
     */
    public boolean isDrawable() {
        return filled && colorMode != 0 && matrix != null;
    }

    /**
     * The fill color of this path: the shape's color lightened or darkened by the color mode.
     * Lighten and darken use 60% (153/255), the "less" forms 80% (204/255).
     */
    public g createPaint(g color) {
        if (color == null || colorMode == 0) {
            return color;
        }
        float keep = colorMode == 1 || colorMode == 3 ? 153F / 255F : 204F / 255F;
        int r = color.getRed();
        int gr = color.getGreen();
        int b = color.getBlue();
        if (colorMode <= 2) {
            r = 255 - Math.round((255 - r) * keep);
            gr = 255 - Math.round((255 - gr) * keep);
            b = 255 - Math.round((255 - b) * keep);
        } else {
            r = Math.round(r * keep);
            gr = Math.round(gr * keep);
            b = Math.round(b * keep);
        }
        return new g(r, gr, b, color.getAlpha());
    }
}
