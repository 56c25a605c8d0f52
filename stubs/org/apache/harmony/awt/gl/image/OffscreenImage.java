package org.apache.harmony.awt.gl.image;

import org.apache.harmony.awt.gl.Surface;

/*
 * Stands in for the graphics port's produced image (Harmony's OffscreenImage). Its pixels are a Bitmap
 * that is complete once made, so its state is always "all bits" and preparing it succeeds.
 */
public class OffscreenImage extends com.android.a.a.x {

    private final android.graphics.Bitmap bitmap;

    public OffscreenImage(android.graphics.Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** ImageObserver flags: width, height and all bits known. */
    public int getState() {
        return com.android.a.a.e.w.WIDTH | com.android.a.a.e.w.HEIGHT | com.android.a.a.e.w.ALLBITS;
    }

    public boolean prepareImage(com.android.a.a.e.w observer) {
        return bitmap != null;
    }

    public Surface getImageSurface() {
        return new Surface(bitmap);
    }

    @Override
    public int getWidth(com.android.a.a.e.w observer) {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight(com.android.a.a.e.w observer) {
        return bitmap.getHeight();
    }

    @Override
    public com.android.a.a.p getGraphics() {
        return new com.android.internal.awt.AndroidGraphics2D(null, new android.graphics.Canvas(bitmap),
                new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG));
    }

    @Override
    public android.graphics.Bitmap getBitmap() {
        return bitmap;
    }
}
