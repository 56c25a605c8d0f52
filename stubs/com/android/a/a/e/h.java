package com.android.a.a.e;

/* Stands in for the AWT-style graphics port's colour model (java.awt.image.ColorModel): 32-bit ARGB pixels. */
public class h {

    private static final h RGB_DEFAULT = new h(true);

    private final boolean alpha;

    public h(boolean hasAlpha) {
        alpha = hasAlpha;
    }

    public static h getRGBdefault() {
        return RGB_DEFAULT;
    }

    public boolean hasAlpha() {
        return alpha;
    }

    public int getPixelSize() {
        return alpha ? 32 : 24;
    }

    /** Red of an ARGB pixel (short-scheme name). */
    public int a(int pixel) {
        return (getRGB(pixel) >> 16) & 0xFF;
    }

    /** Green of an ARGB pixel (short-scheme name). */
    public int c(int pixel) {
        return (getRGB(pixel) >> 8) & 0xFF;
    }

    /** Blue of an ARGB pixel (short-scheme name). */
    public int d(int pixel) {
        return getRGB(pixel) & 0xFF;
    }

    public int getRGB(int pixel) {
        return alpha ? pixel : pixel | 0xFF000000;
    }
}
