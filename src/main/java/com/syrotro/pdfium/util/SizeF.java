/*
 * Immutable float width and height pair with value equality; toSize gives the whole-unit form.
 */
package com.syrotro.pdfium.util;

/**
 * A page size in points (1/72 inch), as the renderer reports it.
 */
public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Size toSize() {
        // Casting truncates toward zero, so 595.9 x 842.4 becomes 595 x 842.
        return new Size((int) width, (int) height);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SizeF)) {
            return false;
        }
        SizeF other = (SizeF) obj;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // Unlike Size, the width is not rotated, so a size and its transpose share a hash, though
        // they still compare unequal.
        return Float.floatToIntBits(width) ^ Float.floatToIntBits(height);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
