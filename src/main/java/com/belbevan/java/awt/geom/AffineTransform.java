package com.belbevan.java.awt.geom;

/**
 * A 2D affine transform, x' = m00 x + m01 y + m02, y' = m10 x + m11 y + m12; identity when new.
 */
public class AffineTransform {

    double m00 = 1, m10, m01, m11 = 1, m02, m12;

    public AffineTransform() {
    }

    public AffineTransform(double m00, double m10, double m01, double m11, double m02, double m12) {
        this.m00 = m00;
        this.m10 = m10;
        this.m01 = m01;
        this.m11 = m11;
        this.m02 = m02;
        this.m12 = m12;
    }

    public boolean isIdentity() {
        return m00 == 1 && m11 == 1 && m10 == 0 && m01 == 0 && m02 == 0 && m12 == 0;
    }

    /**
     * Maps count points from src (x/y pairs from srcOff) into dst from dstOff.
     */
    public void transform(float[] src, int srcOff, float[] dst, int dstOff, int count) {
        for (int i = 0; i < count; i++) {
            double x = src[srcOff + 2 * i], y = src[srcOff + 2 * i + 1];
            dst[dstOff + 2 * i] = (float) (m00 * x + m01 * y + m02);
            dst[dstOff + 2 * i + 1] = (float) (m10 * x + m11 * y + m12);
        }
    }
}
