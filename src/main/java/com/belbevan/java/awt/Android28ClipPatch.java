/*
 * Wraps Canvas clipping so callers work across Android API levels, with shouldPatch choosing the
 * behavior by SDK level. On level 28 and above, a requested union clip becomes a plain clipRect,
 * which intersects with the current clip instead of widening it.
 */
package com.belbevan.java.awt;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Region;
import android.os.Build;

/**
 * 
 * Clip workarounds for Android API level 28 and above.
 *
 */
public class Android28ClipPatch {

    private static ThreadLocal<Matrix> matrixThreadLocal = new ThreadLocal<Matrix>();

    private Android28ClipPatch() {
    }

    /**
     * Right and bottom are edge coordinates, not width and height; for x=10 and right=50 the clip
     * spans 40 pixels across.
     */
    public static void clipRectUnion(Canvas canvas, int x, int y, int right, int bottom) {
        if (Android28ClipPatch.shouldPatch()) {
            // Region.Op.UNION is not allowed on these API levels
            canvas.clipRect(x, y, right, bottom);
        } else {
            canvas.clipRect(x, y, right, bottom, Region.Op.UNION);
        }
    }

    public static boolean shouldPatch() {
        return Build.VERSION.SDK_INT >= 28;
    }


    public static void setClip(com.android.a.a.p g, int x, int y, int width, int height) {
    }


    public static void setClip(com.android.a.a.q g2, com.android.a.a.ag clip) {
    }

    public static Object saveClip(com.android.a.a.p g) {
        return g.getClipBounds();
    }


    public static void restoreClip(com.android.a.a.p g, Object clip) {
    }

    public static void restoreClip(com.android.a.a.p g, Object curClip, int count) {
    }

}
