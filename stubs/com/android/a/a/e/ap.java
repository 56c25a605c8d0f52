package com.android.a.a.e;

/* Stands in for the AWT-style graphics port's writable raster (java.awt.image.WritableRaster). */
public class ap extends ah {

    /** The image the raster writes through to, or null for a raster of its own. */
    private e image;

    public ap(int width, int height) {
        super(width, height);
    }

    /** A raster over all of an image's pixels; setting a pixel sets it in the image too. */
    ap(e image) {
        super(image.getWidth(), image.getHeight());
        this.image = image;
        image.getBitmap().getPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void setPixel(int x, int y, int argb) {
        pixels[(y - minY) * width + (x - minX)] = argb;
        if (image != null) {
            image.setRGB(x, y, argb);
        }
    }

    /** Sets a pixel from its samples: red, green, blue and, when given, alpha. */
    public void setPixel(int x, int y, int[] samples) {
        int a = samples.length > 3 ? samples[3] & 0xFF : 0xFF;
        setPixel(x, y, (a << 24) | ((samples[0] & 0xFF) << 16) | ((samples[1] & 0xFF) << 8) | (samples[2] & 0xFF));
    }
}
