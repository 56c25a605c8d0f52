package com.android.a.a.e;

/*
 * Stands in for the AWT-style graphics port's raster (java.awt.image.Raster): a block of ARGB pixels
 * with an origin. The composite contexts blend rasters pixel by pixel.
 */
public class ah {

    int[] pixels;
    int width;
    int height;
    int minX;
    int minY;

    public ah(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

    void setOrigin(int x, int y) {
        minX = x;
        minY = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMinX() {
        return minX;
    }

    public int getMinY() {
        return minY;
    }

    public int getPixel(int x, int y) {
        return pixels[(y - minY) * width + (x - minX)];
    }

    public int[] getPixels() {
        return pixels;
    }

    public static ap createWritableRaster(int width, int height) {
        return new ap(width, height);
    }

    /** Blends src over dstIn into dstOut by the composite's Porter-Duff rule and alpha. */
    public static void compose(com.android.a.a.c_2 comp, ah src, ah dstIn, ap dstOut) {
        int w = Math.min(src.width, Math.min(dstIn.width, dstOut.width));
        int h = Math.min(src.height, Math.min(dstIn.height, dstOut.height));
        float extra = comp.b();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int s = src.pixels[y * src.width + x];
                int d = dstIn.pixels[y * dstIn.width + x];
                dstOut.pixels[y * dstOut.width + x] = blend(comp.a(), s, d, extra);
            }
        }
    }

    private static int blend(int rule, int s, int d, float extra) {
        float as = ((s >>> 24) / 255f) * extra, ad = (d >>> 24) / 255f;
        float fs, fd;
        switch (rule) {
            case com.android.a.a.c_2.CLEAR: fs = 0; fd = 0; break;
            case com.android.a.a.c_2.SRC: fs = 1; fd = 0; break;
            case com.android.a.a.c_2.DST: fs = 0; fd = 1; break;
            case com.android.a.a.c_2.DST_OVER: fs = 1 - ad; fd = 1; break;
            case com.android.a.a.c_2.SRC_IN: fs = ad; fd = 0; break;
            case com.android.a.a.c_2.DST_IN: fs = 0; fd = as; break;
            case com.android.a.a.c_2.SRC_OUT: fs = 1 - ad; fd = 0; break;
            case com.android.a.a.c_2.DST_OUT: fs = 0; fd = 1 - as; break;
            case com.android.a.a.c_2.SRC_ATOP: fs = ad; fd = 1 - as; break;
            case com.android.a.a.c_2.DST_ATOP: fs = 1 - ad; fd = as; break;
            case com.android.a.a.c_2.XOR: fs = 1 - ad; fd = 1 - as; break;
            default: fs = 1; fd = 1 - as; break;
        }
        float ao = as * fs + ad * fd;
        int out = Math.round(ao * 255) << 24;
        for (int shift = 16; shift >= 0; shift -= 8) {
            float cs = ((s >> shift) & 0xFF) * as, cd = ((d >> shift) & 0xFF) * ad;
            float co = ao > 0 ? (cs * fs + cd * fd) / ao : 0;
            out |= Math.min(255, Math.round(co)) << shift;
        }
        return out;
    }
}
