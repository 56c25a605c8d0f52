package com.android.a.a.e;

/* Stands in for the AWT-style graphics port's rendered image (java.awt.image.RenderedImage). */
public interface aj {

    int getWidth();

    int getHeight();
}
