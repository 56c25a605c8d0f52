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

    /** Same as getRGBdefault. */
    public static h j() {
        return getRGBdefault();
    }

    /** The colour of a pixel as ARGB (same as getRGB). */
    public int b(int pixel) {
        return getRGB(pixel);
    }

    /** Whether the colours are premultiplied by alpha: the model keeps plain ARGB, so no. */
    public boolean c() {
        return false;
    }

    public boolean isAlphaPremultiplied() {
        return c();
    }

    /** Opaque (1) without alpha, else translucent (3), as com.android.a.a.g's constants. */
    public int getTransparency() {
        return alpha ? 3 : 1;
    }

    /** A blank raster of w by h pixels for this model. */
    public ap a(int w, int h) {
        return new ap(w, h);
    }

    public ap createCompatibleWritableRaster(int w, int h) {
        return a(w, h);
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

    /** Same as hasAlpha. */
    public boolean d() {
        return hasAlpha();
    }
}
