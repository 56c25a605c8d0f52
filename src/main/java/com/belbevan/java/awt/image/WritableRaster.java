package com.belbevan.java.awt.image;

/**
 * A raster that a composite context writes its blended pixels into.
 */
public class WritableRaster extends Raster {

    public WritableRaster(int width, int height) {
        super(width, height);
    }
}
