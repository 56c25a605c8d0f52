package com.belbevan.java.awt.image;

/**
 * A block of ARGB pixels that a composite context reads, kept as the graphics port's raster.
 */
public class Raster extends com.android.a.a.e.ah {

    public Raster(int width, int height) {
        super(width, height);
    }
}
