package org.apache.harmony.awt.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/*
 * Stands in for the graphics port's drawing surface (Harmony's org.apache.harmony.awt.gl.Surface):
 * the pixels of an image (a Bitmap) or the Canvas that a graphics draws on.
 */
public class Surface {

    private Bitmap bitmap;
    private Canvas canvas;

    public Surface(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Surface(Canvas canvas) {
        this.canvas = canvas;
    }

    /** The surface of an image's pixels. */
    public static Surface getImageSurface(com.android.a.a.x img) {
        return new Surface(img.getBitmap());
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Canvas getCanvas() {
        if (canvas == null && bitmap != null && bitmap.isMutable()) {
            canvas = new Canvas(bitmap);
        }
        return canvas;
    }

    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : canvas.getWidth();
    }

    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : canvas.getHeight();
    }

    public void dispose() {
        bitmap = null;
        canvas = null;
    }
}
