package com.android.a.a.e;

/*
 * Stands in for the AWT-style graphics port's int data buffer (java.awt.image.DataBufferInt): one
 * ARGB int a pixel, in the raster's own array (writing to it changes the raster).
 * Short-scheme members: j() the bank arrays, b() the offset.
 */
public class p extends DataBuffer {

    private final int[] data;

    public p(int[] data, int size, int offset) {
        super(size, offset);
        this.data = data;
    }

    public p(int size) {
        this(new int[size], size, 0);
    }

    public int[] getData() {
        return data;
    }

    public int[][] getBankData() {
        return new int[][] {data};
    }

    /** Same as getBankData. */
    public int[][] j() {
        return getBankData();
    }

    public int getElem(int i) {
        return data[offset + i];
    }

    public void setElem(int i, int value) {
        data[offset + i] = value;
    }
}
