package com.android.a.a.e;

/*
 * Stands in for the AWT-style graphics port's indexed colour model (java.awt.image.IndexColorModel):
 * a palette of RGB or RGBA entries.
 */
public class z extends h {

    private final int[] rgb;

    public z(int bits, int size, byte[] cmap, int start, boolean hasAlpha) {
        super(hasAlpha);
        int step = hasAlpha ? 4 : 3;
        rgb = new int[size];
        for (int k = 0; k < size; k++) {
            int o = start + k * step;
            int a = hasAlpha ? cmap[o + 3] & 0xFF : 0xFF;
            rgb[k] = (a << 24) | ((cmap[o] & 0xFF) << 16) | ((cmap[o + 1] & 0xFF) << 8) | (cmap[o + 2] & 0xFF);
        }
    }

    public int getMapSize() {
        return rgb.length;
    }

    @Override
    public int getRGB(int pixel) {
        return rgb[pixel];
    }
}
