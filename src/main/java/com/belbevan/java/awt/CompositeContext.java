package com.belbevan.java.awt;

import com.belbevan.java.awt.image.Raster;
import com.belbevan.java.awt.image.WritableRaster;

/**
 * The interface provided a set of methods that is needed to
 * compose two render tiles
 */
public interface CompositeContext {
    /**
     * Release all resources allocated for the context
     */
    void dispose();

    /**
     * Compose the source and the destination tiles based on the implemented
     * composite rule
     */
    void compose(Raster src, Raster dstIn, WritableRaster dstOut);
}
