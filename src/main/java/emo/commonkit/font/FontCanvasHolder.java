/*
 * A pooled FontGraphics that draws onto an Android Canvas. obtain takes an instance from the
 * static pool and builds an AndroidGraphics2D for the given context and canvas, with a new Paint
 * and PDF saving switched on. It makes that object the delegate and initialises the holder with
 * the same canvas and paint. free returns the instance to the pool only once.
 */
package emo.commonkit.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.internal.awt.AndroidGraphics2D;

import emo.commonkit.pool.ObjectPool;
import emo.commonkit.pool.PooledItem;

public class FontCanvasHolder extends FontGraphics {
    public static ObjectPool pool = new ObjectPool(5, 5);
    /**
     * Prototype instance passed to pool.acquire on every obtain call.
     */
    private static PooledItem sharedInstance = new FontCanvasHolder();

    public static FontCanvasHolder obtain(Context context, Canvas canvas) {
        FontCanvasHolder matrix = (FontCanvasHolder) pool.acquire(sharedInstance);
        // One new Paint per call is handed to both the graphics wrapper and init, so both draw
        // with the same paint object.
        Paint paint = new Paint();
        AndroidGraphics2D g2d = AndroidGraphics2D.getInstance(context, canvas, paint);
        g2d.setSaveToPdf(true);
        matrix.setDelegate(g2d);
        matrix.init(context, canvas, paint);
        return matrix;
    }

    @Override
    public void free() {
        if (freeFlag) {
            return;
        }
        pool.release(this);
        freeFlag = true;
    }

    @Override
    public Object getCopy() {
        return new FontCanvasHolder();
    }
}
