package com.android.a.a;

/* Stands in for the AWT-style graphics port's image (java.awt.Image): a picture with a size and a graphics to draw into it. */
public abstract class x {

    public static final int SCALE_DEFAULT = 1;
    public static final int SCALE_FAST = 2;
    public static final int SCALE_SMOOTH = 4;
    public static final int SCALE_REPLICATE = 8;
    public static final int SCALE_AREA_AVERAGING = 16;

    public abstract int getWidth(com.android.a.a.e.w observer);

    public abstract int getHeight(com.android.a.a.e.w observer);

    public abstract p getGraphics();

    public int getWidth() {
        return getWidth(null);
    }

    public int getHeight() {
        return getHeight(null);
    }

    /** The picture as an android Bitmap, for drawing on a Canvas. */
    public abstract android.graphics.Bitmap getBitmap();

    /** The image's pixels as a source that the toolkit can make images of. */
    public com.android.a.a.e.ac getSource() {
        android.graphics.Bitmap bm = getBitmap();
        int w = bm.getWidth(), h = bm.getHeight();
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        return new com.android.a.a.e.ac(w, h, px, 0, w);
    }

    public void flush() {
    }

    public x getScaledInstance(int width, int height, int hints) {
        android.graphics.Bitmap src = getBitmap();
        if (width < 0) {
            width = src.getWidth() * height / Math.max(1, src.getHeight());
        }
        if (height < 0) {
            height = src.getHeight() * width / Math.max(1, src.getWidth());
        }
        return new com.android.a.a.e.e(android.graphics.Bitmap.createScaledBitmap(src, Math.max(1, width),
                Math.max(1, height), (hints & (SCALE_SMOOTH | SCALE_AREA_AVERAGING)) != 0));
    }
}
