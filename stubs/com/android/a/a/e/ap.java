package com.android.a.a.e;

/* Stands in for the AWT-style graphics port's writable raster (java.awt.image.WritableRaster). */
public class ap extends ah {

    /** The image the raster writes through to, or null for a raster of its own. */
    private e image;

    public ap(int width, int height) {
        super(width, height);
    }

    /** A raster over pixels that another raster shares. */
    ap(int width, int height, int[] pixels, int offset, int stride, int minX, int minY) {
        super(width, height, pixels, offset, stride, minX, minY);
    }

    /** A raster over all of an image's pixels; setting a pixel sets it in the image too. */
    ap(e image) {
        super(image.getWidth(), image.getHeight());
        this.image = image;
        image.getBitmap().getPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void setPixel(int x, int y, int argb) {
        pixels[index(x, y)] = argb;
        if (image != null) {
            image.setRGB(x, y, argb);
        }
    }

    /** Sets a pixel from its samples: red, green, blue and, when given, alpha. */
    public void setPixel(int x, int y, int[] samples) {
        int a = samples.length > 3 ? samples[3] & 0xFF : 0xFF;
        setPixel(x, y, (a << 24) | ((samples[0] & 0xFF) << 16) | ((samples[1] & 0xFF) << 8) | (samples[2] & 0xFF));
    }

    /** The pixels as a data buffer: A, B, G, R bytes for a four-byte ABGR image, else ARGB ints. */
    @Override
    public DataBuffer getDataBuffer() {
        if (buffer == null && image != null && image.getType() == e.TYPE_4BYTE_ABGR) {
            buffer = com.android.graphics.awt.image.ByteDataBuffer.fromArgb(pixels, offset, stride, width, height);
            image.takeBack(this);
        } else if (buffer == null && image != null) {
            super.getDataBuffer();
            image.takeBack(this);
        }
        return super.getDataBuffer();
    }

    /** Puts the pixels (and bytes written to the byte data buffer) back into the image. */
    void writeBack() {
        if (buffer instanceof com.android.graphics.awt.image.ByteDataBuffer) {
            ((com.android.graphics.awt.image.ByteDataBuffer) buffer).toArgb(pixels, offset, stride, width, height);
        }
        if (image != null) {
            image.getBitmap().setPixels(pixels, offset, stride, minX, minY, width, height);
        }
    }

    /** Sets the area's pixels from ARGB ints, row after row. */
    public void setDataElements(int x, int y, int w, int h, int[] in) {
        for (int row = 0; row < h; row++) {
            System.arraycopy(in, row * w, pixels, index(x, y + row), w);
        }
        if (image != null) {
            image.getCanvas();
            image.getBitmap().setPixels(in, 0, w, x, y, w, h);
        }
    }

    /**
     * A raster over the area (x, y, w, h) of this one's pixels (shared), with its origin at
     * (childMinX, childMinY). The band list must be null: every band is kept.
     */
    public ap createWritableChild(int x, int y, int w, int h, int childMinX, int childMinY, int[] bands) {
        if (x < minX || y < minY || x + w > minX + width || y + h > minY + height) {
            throw new IllegalArgumentException("child area lies outside the raster");
        }
        if (bands != null) {
            throw new IllegalArgumentException("band subsets are not kept by this raster");
        }
        ap child = new ap(w, h, pixels, index(x, y), stride, childMinX, childMinY);
        child.translateX = translateX + childMinX - x;
        child.translateY = translateY + childMinY - y;
        child.buffer = getDataBuffer();
        return child;
    }
}
