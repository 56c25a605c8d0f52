package com.android.a.a.e;

/*
 * Stands in for the AWT-style graphics port's pixel grabber (java.awt.image.PixelGrabber): copies an
 * area of an image's ARGB pixels into an array. Short-scheme members: b() grabPixels, a() colour model.
 */
public class af {

    private final com.android.a.a.x image;
    private final int x, y, width, height, offset, scansize;
    private final int[] pixels;

    public af(com.android.a.a.x img, int x, int y, int w, int h, int[] pix, int off, int scansize) {
        this.image = img;
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
        this.pixels = pix;
        this.offset = off;
        this.scansize = scansize;
    }

    /** Copies the pixels; true when the image had them. */
    public boolean b() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        android.graphics.Bitmap bm = image.getBitmap();
        if (bm == null) {
            return false;
        }
        bm.getPixels(pixels, offset, scansize, x, y, width, height);
        return true;
    }

    public boolean grabPixels() throws InterruptedException {
        return b();
    }

    public h a() {
        return h.getRGBdefault();
    }

    public Object getPixels() {
        return pixels;
    }
}
