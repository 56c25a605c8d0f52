package com.android.a.a;

/*
 * Stands in for the AWT-style graphics port's toolkit (java.awt.Toolkit) on Android: images from files
 * through BitmapFactory, the screen's resolution, font metrics.
 * Short-scheme members: i() the toolkit, a(path) an image, b() screen dpi, a(font) metrics.
 */
public class ai {

    private static final ai INSTANCE = new ai();

    protected ai() {
    }

    public static ai i() {
        return INSTANCE;
    }

    public static ai getInstance() {
        return INSTANCE;
    }

    public static ai getDefaultToolkit() {
        return INSTANCE;
    }

    /** The image in the file, or null when it cannot be read. */
    public x a(String filename) {
        android.graphics.Bitmap bm = filename == null ? null : android.graphics.BitmapFactory.decodeFile(filename);
        return bm != null ? new com.android.a.a.e.e(bm) : null;
    }

    /** The image of pixels in memory. */
    public x a(com.android.a.a.e.ac source) {
        return new com.android.a.a.e.e(source.toBitmap());
    }

    public x createImage(com.android.a.a.e.ac source) {
        return a(source);
    }

    public x getImage(String filename) {
        return a(filename);
    }

    /** The screen resolution in dots per inch. */
    public int b() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    public int getScreenResolution() {
        return b();
    }

    public j getScreenSize() {
        android.util.DisplayMetrics dm = android.content.res.Resources.getSystem().getDisplayMetrics();
        return new j(dm.widthPixels, dm.heightPixels);
    }

    public m a(k font) {
        return new m(font);
    }

    public m getFontMetrics(k font) {
        return a(font);
    }

    /** Same as getScreenResolution: the screen's dots per inch. */
    public int getScreenDpi() {
        return getScreenResolution();
    }
}
