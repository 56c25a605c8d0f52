/*
 * A pooled FontGraphics wrapper that keeps its own drawing color and pushes it onto the wrapped
 * graphics object. create takes an instance from a static pool, attaches the delegate, resolves
 * its canvas and sets the color, using StyleConstants.LIGHT_GRAY_ALPHA when none is given. free
 * hands the instance back once. setColor replaces most requested colors with the stored one.
 */
package emo.commonkit.font;

import emo.commonkit.pool.ObjectPool;
import emo.commonkit.pool.PooledItem;
import emo.image.ShapePaints;
import emo.simpletext.layout.StyleConstants;

public class ColorFontPainter extends FontGraphics {
    /**
     * Color stored by applyColor and reused by setColor, setDelegate and the no-argument create.
     */
    private com.android.a.a.g color;

    public static ObjectPool pool = new ObjectPool(5, 5);
    public static PooledItem pooledInstance;

    public static ColorFontPainter create(com.android.a.a.q g2d, com.android.a.a.g color) {
        if (pooledInstance == null) pooledInstance = new ColorFontPainter();
        ColorFontPainter matrix = (ColorFontPainter) pool.acquire(pooledInstance);
        matrix.setDelegate(g2d);
        matrix.canvas = ShapePaints.resolveCanvas(g2d);
        matrix.applyColor(color == null ? StyleConstants.LIGHT_GRAY_ALPHA : color);
        return matrix;
    }

    public com.android.a.a.g getColor2() {
        return color;
    }

    public void applyColor(com.android.a.a.g color) {
        mGraphics.setColor(color);
        this.color = color;
    }

    public void setBaseColor(com.android.a.a.g color2) {
        super.setColor(color2);
    }

    /**
     * Wraps a copy of the current graphics in another pooled painter that carries the same stored
     * color.
     */
    @Override
    public com.android.a.a.p create() {
        return create((com.android.a.a.q) mGraphics.create(), color);
    }

    @Override
    public void free() {
        // freeFlag makes repeated free calls harmless: only the first one returns the instance to
        // the pool.
        if (freeFlag) {
            return;
        }
        pool.release(this);
        freeFlag = true;
    }

    /**
     * Returns a new, unconfigured instance rather than a copy of this one's delegate or color.
     */
    @Override
    public Object getCopy() {
        return new ColorFontPainter();
    }

    /**
     * When showType is nonzero the g.k constant is used. Otherwise a color whose d() equals that
     * of g.a becomes WHITE_ALPHA, and any other request, null included, falls back to the stored
     * color.
     */
    @Override
    public void setColor(com.android.a.a.g setColor) {
        super.setColor(showType != 0 ? com.android.a.a.g.k
                : setColor != null && setColor.d() == com.android.a.a.g.a.d() ? StyleConstants.WHITE_ALPHA : color);
    }

    @Override
    public void setDelegate(com.android.a.a.q g2d) {
        // In create this runs before applyColor, so a reused instance first gives the new delegate
        // its previous color and then the new one.
        super.setDelegate(g2d);
        g2d.setColor(color);
    }

    @Override
    public void setPaintMode() {
        mGraphics.setPaintMode();
    }
}
