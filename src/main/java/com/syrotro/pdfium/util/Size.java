/*
 * Immutable width and height pair in whole units, with value equality and a hash that matches it.
 */
package com.syrotro.pdfium.util;

/**
 * A page size in whole pixels, as the renderer reports it.
 */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Size)) {
            return false;
        }
        Size other = (Size) obj;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // The width's two halves are swapped (a 16-bit rotation) before the XOR, so 1x2 hashes to
        // 0x10002 and 2x1 to 0x20001 instead of colliding.
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
