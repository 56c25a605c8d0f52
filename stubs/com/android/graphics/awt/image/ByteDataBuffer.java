package com.android.graphics.awt.image;

/*
 * Stands in for the AWT-style graphics port's byte data buffer (java.awt.image.DataBufferByte) of a
 * four-byte ABGR image: bytes A, B, G, R for each pixel, row after row. The image takes the bytes back
 * the next time its bitmap is read.
 */
public class ByteDataBuffer extends com.android.a.a.e.DataBuffer {

    private final byte[] data;

    public ByteDataBuffer(byte[] data, int size) {
        super(size, 0);
        this.data = data;
    }

    public ByteDataBuffer(int size) {
        this(new byte[size], size);
    }

    public byte[] getData() {
        return data;
    }

    public int getElem(int i) {
        return data[offset + i] & 0xFF;
    }

    public void setElem(int i, int value) {
        data[offset + i] = (byte) value;
    }

    /** The bytes of ARGB pixels, A, B, G, R for each. */
    public static ByteDataBuffer fromArgb(int[] argb, int off, int stride, int w, int h) {
        byte[] b = new byte[w * h * 4];
        int k = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[off + y * stride + x];
                b[k++] = (byte) (c >>> 24);
                b[k++] = (byte) c;
                b[k++] = (byte) (c >> 8);
                b[k++] = (byte) (c >> 16);
            }
        }
        return new ByteDataBuffer(b, b.length);
    }

    /** Writes the bytes back as ARGB pixels. */
    public void toArgb(int[] argb, int off, int stride, int w, int h) {
        int k = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = data[k++] & 0xFF, bl = data[k++] & 0xFF, g = data[k++] & 0xFF, r = data[k++] & 0xFF;
                argb[off + y * stride + x] = (a << 24) | (r << 16) | (g << 8) | bl;
            }
        }
    }
}
