/*
 * Plain mutable holder for an image object's pixel width, height, bits per pixel and color space
 * code, set through the constructor or the setters.
 */
package com.syrotro.pdfium;

public class PdfImageObjectMetaData {

    /**
     * Package-private, so same-package code can assign these two directly without the setters.
     */
    int bitsPerPixel;
    int colorSpace;
    private int height;
    private int width;

    /**
     * Arguments come width first, then height, the reverse of the field declaration order.
     */
    public PdfImageObjectMetaData(int width, int height, int bitsPerPixel, int colorSpace) {
        this.width = width;
        this.height = height;
        this.bitsPerPixel = bitsPerPixel;
        this.colorSpace = colorSpace;
    }

    public int getBitsPerPixel() {
        return bitsPerPixel;
    }

    public int getColorSpace() {
        return colorSpace;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setBitsPerPixel(int bitsPerPixel) {
        this.bitsPerPixel = bitsPerPixel;
    }

    public void setColorSpace(int colorSpace) {
        this.colorSpace = colorSpace;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
