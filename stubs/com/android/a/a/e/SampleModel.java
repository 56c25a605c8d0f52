package com.android.a.a.e;

/*
 * Stands in for the AWT-style graphics port's sample model (java.awt.image.SampleModel): how a
 * raster's pixels lie in its data buffer. The port keeps one ARGB int a pixel (an).
 */
public abstract class SampleModel {

    protected final int width;
    protected final int height;

    protected SampleModel(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
