package com.belbevan.java.awt.image;

/**
 * The colour model that a composite context blends with: 32-bit ARGB pixels, as the graphics
 * port's colour model keeps them.
 */
public class ColorModel extends com.android.a.a.e.h {

    public ColorModel(boolean hasAlpha) {
        super(hasAlpha);
    }
}
