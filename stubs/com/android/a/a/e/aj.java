package com.android.a.a.e;

/*
 * Stands in for the AWT-style graphics port's rendered image (java.awt.image.RenderedImage).
 * Short-scheme members: m() / l() the first column and row, j() / n() width and height,
 * a(rect) the pixels of an area, h() the colour model.
 */
public interface aj {

    int getWidth();

    int getHeight();

    int m();

    int l();

    int j();

    int n();

    ah a(com.android.a.a.ae r);

    h h();
}
