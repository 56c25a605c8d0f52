package com.android.java.awt.image;

/* Stands in for the graphics port's crop filter (java.awt.image.CropFilter): the area of an image source to keep. */
public class CropFilter {

    final int x, y, width, height;

    public CropFilter(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }
}
