package com.android.a.a.e;

/* Stands in for the AWT-style graphics port's image operation (java.awt.image.BufferedImageOp). */
public interface f {

    e filter(e src, e dst);
}
