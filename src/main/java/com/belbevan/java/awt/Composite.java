package com.belbevan.java.awt;

import com.belbevan.java.awt.image.ColorModel;

/**
 * Implementations decide how source pixels blend with destination pixels.
 */
public interface Composite {
    /**
     * Return the composite context instance that is needed for composing
     * 
     * @param src
     *            source color model
     * @param dstColorModel
     *            destination color model
     * @param hints
     *            rendering hints
     */
    CompositeContext createContext(ColorModel src, ColorModel dstColorModel,
            com.android.a.a.af hints);
}
