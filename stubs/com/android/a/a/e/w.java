package com.android.a.a.e;

/* Stands in for the AWT-style graphics port's image observer (java.awt.image.ImageObserver). */
public interface w {

    int WIDTH = 1;
    int HEIGHT = 2;
    int PROPERTIES = 4;
    int SOMEBITS = 8;
    int FRAMEBITS = 16;
    int ALLBITS = 32;
    int ERROR = 64;
    int ABORT = 128;

    boolean imageUpdate(com.android.a.a.x img, int infoflags, int x, int y, int width, int height);
}
