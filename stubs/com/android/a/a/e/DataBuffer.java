package com.android.a.a.e;

/*
 * Stands in for the AWT-style graphics port's data buffer (java.awt.image.DataBuffer): the array that
 * holds a raster's samples. The int form is p (one ARGB int a pixel); the byte form is
 * com.android.graphics.awt.image.ByteDataBuffer (four bytes A, B, G, R a pixel).
 */
public abstract class DataBuffer {

    /** The index of the first pixel of the buffer's raster in the array. */
    protected final int offset;
    /** The number of elements the buffer holds. */
    protected final int size;

    protected DataBuffer(int size, int offset) {
        this.size = size;
        this.offset = offset;
    }

    public int getSize() {
        return size;
    }

    public int getOffset() {
        return offset;
    }

    /** Same as getOffset. */
    public int b() {
        return offset;
    }

    public int getNumBanks() {
        return 1;
    }
}
