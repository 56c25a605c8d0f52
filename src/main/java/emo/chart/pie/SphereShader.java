/*
 * Supplies raster pixels for a shaded sphere in one colour. The constructor precomputes a
 * size-by-size table of ARGB values, and getRaster copies entries into a raster by mapping each
 * pixel through affineMatrix minus the offsets. Rasters are reused through one static weakly
 * referenced slot: dispose places the current raster there. obtainRaster returns it when the
 * colour model is the same object and the raster is large enough; otherwise it asks the colour
 * model for a new one.
 */
package emo.chart.pie;

import java.lang.ref.WeakReference;

public class SphereShader implements com.android.a.a.ab {
    private int size;
    private int offsetX;
    private int offsetY;
    private int[][] lookup;
    com.android.a.a.e.h colorModel;
    double[] affineMatrix = new double[6];
    com.android.a.a.d.a transform;
    com.android.a.a.e.ah raster;
    private com.android.a.a.g source;
    /**
     * One slot shared by all instances. It is read and written only under the class lock, and the
     * weak reference lets the cached raster be collected.
     */
    static WeakReference<com.android.a.a.e.ah> cachedRaster;
    static com.android.a.a.e.h cachedColorModel;

    public SphereShader(int offsetX, int offsetY, int size, int alpha, com.android.a.a.g clr,
            com.android.a.a.d.a transform) {
        try {
            this.transform = transform.k();
            this.transform.a(affineMatrix);
        } catch (com.android.a.a.d.l ex) {
        }
        colorModel = com.android.a.a.e.h.j();
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        source = clr;
        // size starts at 0, so any nonzero size builds the table. source is assigned first because
        // buildLookup reads it.
        if (this.size != size) {
            this.size = size;
            buildLookup();
        }
    }

    static synchronized com.android.a.a.e.ah obtainRaster(com.android.a.a.e.h colorModel, int w, int h) {

        // A raster taken from the slot also clears the slot, so no two shaders receive the same
        // raster from it.
        if (colorModel == cachedColorModel && cachedRaster != null) {
            com.android.a.a.e.ah raster = cachedRaster.get();
            if (raster != null && raster.getWidth() >= w && raster.getHeight() >= h) {
                cachedRaster = null;
                return raster;
            }
        }

        return (colorModel == null) ? null : colorModel.a(w, h);

    }

    // 预先计算半球面上每个点的颜色
    private void buildLookup() {
        // theta runs over [0, 3.14) and phi over [0, 6.28) in steps of 2/size. Points with
        // negative x are skipped, y maps to idx = y + radius and z to idy = radius - z. For size
        // 100, radius is 50 and theta 0 lands at [50][0]. Cells no point reaches stay 0.
        if (source == null) {
            return;
        }

        float r1 = source.c();
        float g1 = source.e();
        float b1 = source.f();
        int a1 = source.g();

        float step = 2.0f / size;

        int radius = size / 2;

        lookup = new int[size][size];
        for (float theta = 0; theta < 3.14F; theta += step) {
            for (float phi = 0; phi < 6.28F; phi += step) {
                float x = (float) (radius * Math.sin(theta) * Math.cos(phi));
                if (x < 0) {
                    continue;
                }
                float y = (float) (radius * Math.sin(theta) * Math.sin(phi));
                float z = (float) (radius * Math.cos(theta));
                float length = (float) Math.sqrt((x * x + y * y + z * z));

                int[] rgb = computeShade(x / length, y / length, z / length, r1, g1, b1);

                int idx = (int) y + radius;

                int idy = radius - (int) z;

                if (idx < lookup.length && idy < lookup[idx].length) {
                    lookup[idx][idy] = (a1 << 24) | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
                }
            }
        }
    }

    /**
     * With a unit vector v, s reduces to 2·v·(20, -10, 20) and the divisor to 60, so f1 is the
     * cosine between v and that direction. f1 = 1 gives a factor of about 1.57 and f1 = 0 gives
     * 0.55. A NaN f1 counts as 0, and each channel is rounded and capped at 255.
     */
    private int[] computeShade(float x, float y, float z, float r1, float g1, float b1) {
        float f = x * x + y * y + z * z;
        float s = (400 + 500) + f - (((x - 20) * (x - 20)) + ((y + 10) * (y + 10)) + ((z - 20) * (z - 20)));

        float f1 = (float) (s / Math.sqrt(4 * f * (400 + 500)));
        double ddd = f1;
        if (f1 != f1) {
            ddd = 0;
        }
        float bighliths = (float) (((Math.abs(ddd / 0.7)) * 0.3 + 0.5 + Math.pow(ddd, 10) * 0.5) * 1.1);

        float r = (float) (r1 * bighliths + 0.5);
        float g = (float) (g1 * bighliths + 0.5);
        float b = (float) (b1 * bighliths + 0.5);
        int R = (int) (r > 255 ? 255 : r);
        int G = (int) (g > 255 ? 255 : g);
        int B = (int) (b > 255 ? 255 : b);
        return new int[] { R, G, B };

    }

    /** Hands the raster back to the shared cache that obtainRaster takes it from. */
    @Override
    public void dispose() {
        // Any raster already in the slot is replaced. Clearing the field makes the next getRaster
        // obtain a raster again.
        if (raster != null) {
            synchronized (SphereShader.class) {
                cachedColorModel = colorModel;
                cachedRaster = new WeakReference<>(raster);
            }
            raster = null;
        }
    }

    @Override
    public com.android.a.a.e.h getColorModel() {
        return colorModel;
    }

    @Override
    public com.android.a.a.e.ah getRaster(int x, int y, int w, int h) {
        com.android.a.a.e.ah raster = this.raster;

        // The raster held by this shader is kept while it covers w by h; otherwise one is obtained
        // and stored.
        if (raster == null || raster.getWidth() < w || raster.getHeight() < h) {
            raster = obtainRaster(colorModel, w, h);
            this.raster = raster;
        }

        // Returns null when no raster can be had or when no table was built, as happens with a
        // null source.
        if (raster == null || lookup == null) {
            return null;
        }

        com.android.a.a.e.p dp = (com.android.a.a.e.p) raster.getDataBuffer();
        int[] pixels = dp.j()[0];
        int offsets = dp.b();

        int scanlinestride = ((com.android.a.a.e.an) raster.getSampleModel()).f();
        // adjustment skips the unused tail of each scanline. Pixels outside the table are left
        // unwritten, but the offset advances for every pixel so each row stays in its place.
        int adjustment = scanlinestride - w;

        for (int j1 = 0; j1 < h; j1++) {
            for (int i1 = 0; i1 < w; i1++) {
                // Each output pixel (x + i1, y + j1) goes through affineMatrix and then has the
                // offsets subtracted, which gives its table cell.
                int idx = (int) (affineMatrix[0] * (x + i1) + affineMatrix[2] * (y + j1) + affineMatrix[4] - offsetX);
                int idy = (int) (affineMatrix[1] * (x + i1) + affineMatrix[3] * (y + j1) + affineMatrix[5] - offsetY);

                if (idx < lookup.length && idy < lookup[idx].length) {
                    pixels[offsets] = lookup[idx][idy];
                }
                offsets++;
            }

            offsets += adjustment;
        }

        return raster;
    }
}
