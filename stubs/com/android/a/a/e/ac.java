package com.android.a.a.e;

/*
 * Stands in for the AWT-style graphics port's memory image source (java.awt.image.MemoryImageSource):
 * ARGB pixels in an array, made into an image by the toolkit.
 */
public class ac {

    final int width, height, offset, scansize;
    final int[] pixels;

    public ac(int w, int h, int[] pix, int off, int scan) {
        width = w;
        height = h;
        pixels = pix;
        offset = off;
        scansize = scan;
    }

    /** The pixels as a bitmap. */
    public android.graphics.Bitmap toBitmap() {
        return android.graphics.Bitmap.createBitmap(pixels, offset, scansize, width, height,
                android.graphics.Bitmap.Config.ARGB_8888);
    }
}
