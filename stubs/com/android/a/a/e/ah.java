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
    /** Where the raster's first pixel lies in pixels, and how far apart its rows are. */
    int offset;
    int stride;
    /** The raster's origin less the origin of the data it shares (AWT's sample model translate). */
    int translateX;
    int translateY;
    /** The data buffer handed out for the pixels, made on first asking. */
    DataBuffer buffer;

    public ah(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
        stride = width;
    }

    /** A raster over pixels that another raster shares. */
    ah(int width, int height, int[] pixels, int offset, int stride, int minX, int minY) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        this.offset = offset;
        this.stride = stride;
        this.minX = minX;
        this.minY = minY;
        translateX = minX - (offset % Math.max(1, stride));
        translateY = minY - offset / Math.max(1, stride);
    }

    void setOrigin(int x, int y) {
        translateX += x - minX;
        translateY += y - minY;
        minX = x;
        minY = y;
    }

    /** The index in pixels of the pixel at (x, y). */
    int index(int x, int y) {
        return offset + (y - minY) * stride + (x - minX);
    }

    /** The layout of the pixels in the data buffer. */
    public SampleModel getSampleModel() {
        int rows = stride > 0 ? (pixels.length + stride - 1) / stride : 0;
        return new an(stride, rows, stride);
    }

    /** The pixels as a data buffer of ARGB ints (writing to it changes the raster). */
    public DataBuffer getDataBuffer() {
        if (buffer == null) {
            buffer = new p(pixels, pixels.length, 0);
        }
        return buffer;
    }

    public int getSampleModelTranslateX() {
        return translateX;
    }

    public int getSampleModelTranslateY() {
        return translateY;
    }

    /** A new blank raster of the same size and origin. */
    public ap createCompatibleWritableRaster() {
        ap r = new ap(width, height);
        r.setOrigin(minX, minY);
        return r;
    }

    /** Copies the ARGB pixels of the area into out (made when null), row after row. */
    public int[] getDataElements(int x, int y, int w, int h, int[] out) {
        if (out == null) {
            out = new int[w * h];
        }
        for (int row = 0; row < h; row++) {
            System.arraycopy(pixels, index(x, y + row), out, row * w, w);
        }
        return out;
    }

    /**
     * A writable raster over the data that the sample model lays out, with its origin at location
     * (0, 0 when null). ARGB int data is shared; bytes (A, B, G, R a pixel) are read in.
     */
    public static ap createWritableRaster(SampleModel sm, DataBuffer db, com.android.a.a.ac location) {
        int x = location != null ? location.x : 0;
        int y = location != null ? location.y : 0;
        int stride = sm instanceof an ? ((an) sm).getScanlineStride() : sm.getWidth();
        if (db instanceof p) {
            p ints = (p) db;
            ap r = new ap(sm.getWidth(), sm.getHeight(), ints.getData(), ints.getOffset(), stride, x, y);
            r.translateX = x;
            r.translateY = y;
            r.buffer = db;
            return r;
        }
        ap r = new ap(sm.getWidth(), sm.getHeight());
        r.setOrigin(x, y);
        if (db instanceof com.android.graphics.awt.image.ByteDataBuffer) {
            ((com.android.graphics.awt.image.ByteDataBuffer) db).toArgb(r.pixels, 0, r.stride, r.width, r.height);
        }
        return r;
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
        return pixels[index(x, y)];
    }

    /** The pixel's red, green, blue and alpha samples in that order, the order ap.setPixel takes them. */
    public int[] getPixel(int x, int y, int[] samples) {
        int argb = getPixel(x, y);
        if (samples == null) {
            samples = new int[4];
        }
        samples[0] = (argb >> 16) & 0xFF;
        samples[1] = (argb >> 8) & 0xFF;
        samples[2] = argb & 0xFF;
        samples[3] = (argb >>> 24) & 0xFF;
        return samples;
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
                int s = src.pixels[src.offset + y * src.stride + x];
                int d = dstIn.pixels[dstIn.offset + y * dstIn.stride + x];
                dstOut.pixels[dstOut.offset + y * dstOut.stride + x] = blend(comp.a(), s, d, extra);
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
