package com.android.a.a.e;

/*
 * Stands in for the AWT-style graphics port's single-pixel packed sample model
 * (java.awt.image.SinglePixelPackedSampleModel): one ARGB int a pixel, rows scanlineStride apart.
 * Short-scheme members: f() the scanline stride.
 */
public class an extends SampleModel {

    private final int scanlineStride;

    public an(int width, int height, int scanlineStride) {
        super(width, height);
        this.scanlineStride = scanlineStride;
    }

    public int getScanlineStride() {
        return scanlineStride;
    }

    /** Same as getScanlineStride. */
    public int f() {
        return scanlineStride;
    }
}
