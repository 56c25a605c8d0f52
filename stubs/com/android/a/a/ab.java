package com.android.a.a;

/* Stands in for the AWT-style graphics port's paint context (java.awt.PaintContext). */
public interface ab {

    void dispose();

    com.android.a.a.e.h getColorModel();

    com.android.a.a.e.ah getRaster(int x, int y, int w, int h);
}
