/*
 * Describes a shape's type, level and rectangles: bounds is the outer box, clipRect a local
 * rectangle and drawRect the same rectangle moved into the bounds' coordinates. The constructors
 * copy the clip rectangle twice so clipRect and drawRect can change apart from each other, while
 * bounds keeps the RectF it was given.
 */
package emo.commonkit.ink;

import android.graphics.RectF;

public class ShapeGeometry {

    protected int type;

    protected int level;

    protected RectF bounds;

    protected RectF drawRect;

    protected RectF clipRect;

    public ShapeGeometry(float x, float y, float width, float height,
                         int shape) {
        this(shape, new RectF(x, y, x + width, y + height),
                new RectF(x, y, x + width, y + height));
    }

    public ShapeGeometry(int type, RectF bound, RectF clip) {
        // A level of -1 is used when none is given.
        this(type, -1, bound, clip);
    }

    public ShapeGeometry(int type, int level, RectF bound, RectF clip) {
        this.type = type;
        this.level = level;
        this.bounds = bound;
        this.clipRect = new RectF(clip);
        this.drawRect = new RectF(clip);
    }

    /**
     * Shrinks only clipRect on every side; drawRect and bounds stay as they are.
     */
    public void inset(float delta) {
        if (clipRect != null) {
            clipRect.inset(delta, delta);
        }
    }

    /**
     * With bounds at left 100, top 50, setBounds(10, 20, 30, 40) gives clipRect (10, 20, 40, 60)
     * and drawRect (110, 70, 140, 110); bounds must be non-null.
     */
    protected void setBounds(float x, float y, float width, float height) {
        clipRect.set(x, y, width + x, height + y);
        drawRect.set(x, y, width + x, height + y);
        drawRect.offset(bounds.left, bounds.top);
    }

}
