package com.android.a.a.d;

import com.android.a.a.ag;

/*
 * Stands in for the AWT-style graphics port's affine transform (java.awt.geom.AffineTransform):
 * [m00 m01 m02; m10 m11 m12; 0 0 1], convertible to an android.graphics.Matrix.
 * Short-scheme members: g(tx,ty) translate, h(sx,sy) scale, a(theta,x,y) setToRotation, c(theta[,x,y]) rotate, j() setToIdentity,
 * b(t) concatenate, c(t) preConcatenate, a(shape) createTransformedShape, a(src,dst) transform,
 * a(double[]) getMatrix, b(theta[,x,y]) getRotateInstance.
 */
public class a implements Cloneable, java.io.Serializable {

    private static final long serialVersionUID = 1330973210523860834L;

    public static final int TYPE_IDENTITY = 0;
    public static final int TYPE_TRANSLATION = 1;
    public static final int TYPE_UNIFORM_SCALE = 2;
    public static final int TYPE_GENERAL_SCALE = 4;
    public static final int TYPE_FLIP = 64;
    public static final int TYPE_GENERAL_TRANSFORM = 32;

    double m00 = 1, m10, m01, m11 = 1, m02, m12;

    public a() {
    }

    public a(a t) {
        setTransform(t);
    }

    public a(double m00, double m10, double m01, double m11, double m02, double m12) {
        setTransform(m00, m10, m01, m11, m02, m12);
    }

    public a(float m00, float m10, float m01, float m11, float m02, float m12) {
        setTransform(m00, m10, m01, m11, m02, m12);
    }

    public a(double[] m) {
        m00 = m[0];
        m10 = m[1];
        m01 = m[2];
        m11 = m[3];
        if (m.length > 5) {
            m02 = m[4];
            m12 = m[5];
        }
    }

    public a(float[] m) {
        m00 = m[0];
        m10 = m[1];
        m01 = m[2];
        m11 = m[3];
        if (m.length > 5) {
            m02 = m[4];
            m12 = m[5];
        }
    }

    /** The kind of transform (TYPE_ flags). */
    public int a() {
        return getType();
    }

    public double b() {
        return m00;
    }

    public double c() {
        return m11;
    }

    public double d() {
        return m01;
    }

    public double e() {
        return m10;
    }

    public double f() {
        return m02;
    }

    public double g() {
        return m12;
    }

    public void a(double m00, double m10, double m01, double m11, double m02, double m12) {
        setTransform(m00, m10, m01, m11, m02, m12);
    }

    public double i() {
        return getDeterminant();
    }

    public void i(double shx, double shy) {
        shear(shx, shy);
    }

    /** The shape through this transform (renamed callers' name). */
    public ag transform(ag s) {
        return createTransformedShape(s);
    }

    public a k() throws l {
        return createInverse();
    }

    public double getScaleX() {
        return m00;
    }

    public double getScaleY() {
        return m11;
    }

    public double getShearX() {
        return m01;
    }

    public double getShearY() {
        return m10;
    }

    public double getTranslateX() {
        return m02;
    }

    public double getTranslateY() {
        return m12;
    }

    public boolean h() {
        return isIdentity();
    }

    public boolean isIdentity() {
        return m00 == 1 && m11 == 1 && m10 == 0 && m01 == 0 && m02 == 0 && m12 == 0;
    }

    public int getType() {
        if (isIdentity()) {
            return TYPE_IDENTITY;
        }
        int type = 0;
        if (m02 != 0 || m12 != 0) {
            type |= TYPE_TRANSLATION;
        }
        // Any nonzero m01 or m10 gives TYPE_GENERAL_TRANSFORM here, while AffineTransform.getType
        // reports rotations as TYPE_QUADRANT_ROTATION or TYPE_GENERAL_ROTATION, flags this stub
        // lacks; a 90-degree rotation (m01 = -1, m10 = 1, determinant 1) gives 32 here but 8
        // there.
        if (m01 != 0 || m10 != 0) {
            type |= TYPE_GENERAL_TRANSFORM;
        } else if (m00 != m11) {
            type |= TYPE_GENERAL_SCALE;
        } else if (m00 != 1) {
            // A scale of (-1, -1) lands here as TYPE_UNIFORM_SCALE (m00 = m11 = -1, not 1),
            // whereas AffineTransform treats it as a half turn and reports TYPE_QUADRANT_ROTATION.
            type |= TYPE_UNIFORM_SCALE;
        }
        if (getDeterminant() < 0) {
            type |= TYPE_FLIP;
        }
        return type;
    }

    public double getDeterminant() {
        return m00 * m11 - m01 * m10;
    }

    /** m00, m10, m01, m11[, m02, m12] into the array. */
    public void getMatrix(double[] m) {
        m[0] = m00;
        m[1] = m10;
        m[2] = m01;
        m[3] = m11;
        if (m.length > 5) {
            m[4] = m02;
            m[5] = m12;
        }
    }

    public void a(double[] m) {
        getMatrix(m);
    }

    public void setTransform(double m00, double m10, double m01, double m11, double m02, double m12) {
        this.m00 = m00;
        this.m10 = m10;
        this.m01 = m01;
        this.m11 = m11;
        this.m02 = m02;
        this.m12 = m12;
    }

    public void setTransform(a t) {
        setTransform(t.m00, t.m10, t.m01, t.m11, t.m02, t.m12);
    }

    public void a(a t) {
        setTransform(t);
    }

    public void setToIdentity() {
        setTransform(1, 0, 0, 1, 0, 0);
    }

    public void j() {
        setToIdentity();
    }

    public void setToTranslation(double tx, double ty) {
        setTransform(1, 0, 0, 1, tx, ty);
    }

    public void setToScale(double sx, double sy) {
        setTransform(sx, 0, 0, sy, 0, 0);
    }

    public void setToShear(double shx, double shy) {
        setTransform(1, shy, shx, 1, 0, 0);
    }

    public void setToRotation(double theta) {
        double sin = Math.sin(theta), cos = Math.cos(theta);
        if (Math.abs(sin) < 1E-15) {
            sin = 0;
        }
        if (Math.abs(cos) < 1E-15) {
            cos = 0;
        }
        setTransform(cos, sin, -sin, cos, 0, 0);
    }

    public void setToRotation(double theta, double x, double y) {
        setToRotation(theta);
        m02 = x * (1 - m00) + y * m10;
        m12 = y * (1 - m00) - x * m10;
    }

    public static a getTranslateInstance(double tx, double ty) {
        a t = new a();
        t.setToTranslation(tx, ty);
        return t;
    }

    public static a getScaleInstance(double sx, double sy) {
        a t = new a();
        t.setToScale(sx, sy);
        return t;
    }

    public static a createScale(double sx, double sy) {
        return getScaleInstance(sx, sy);
    }

    public static a getShearInstance(double shx, double shy) {
        a t = new a();
        t.setToShear(shx, shy);
        return t;
    }

    public static a getRotateInstance(double theta) {
        a t = new a();
        t.setToRotation(theta);
        return t;
    }

    public static a getRotateInstance(double theta, double x, double y) {
        a t = new a();
        t.setToRotation(theta, x, y);
        return t;
    }

    public static a b(double theta) {
        return getRotateInstance(theta);
    }

    public static a b(double theta, double x, double y) {
        return getRotateInstance(theta, x, y);
    }

    public void translate(double tx, double ty) {
        concatenate(getTranslateInstance(tx, ty));
    }

    public void g(double tx, double ty) {
        translate(tx, ty);
    }

    public void scale(double sx, double sy) {
        concatenate(getScaleInstance(sx, sy));
    }

    /** Makes this a scaling (short-scheme name). */
    public void b(double sx, double sy) {
        setToScale(sx, sy);
    }

    public void h(double sx, double sy) {
        scale(sx, sy);
    }

    public void shear(double shx, double shy) {
        concatenate(getShearInstance(shx, shy));
    }

    public void rotate(double theta) {
        concatenate(getRotateInstance(theta));
    }

    public void rotate(double theta, double x, double y) {
        concatenate(getRotateInstance(theta, x, y));
    }

    /** Makes this a rotation about (x, y) (short-scheme name). */
    public void a(double theta, double x, double y) {
        setToRotation(theta, x, y);
    }

    /** Rotates about (x, y) (short-scheme name). */
    public void c(double theta, double x, double y) {
        rotate(theta, x, y);
    }

    /** this = this x t (t applies first). */
    public void concatenate(a t) {
        setTransform(m00 * t.m00 + m01 * t.m10, m10 * t.m00 + m11 * t.m10,
                m00 * t.m01 + m01 * t.m11, m10 * t.m01 + m11 * t.m11,
                m00 * t.m02 + m01 * t.m12 + m02, m10 * t.m02 + m11 * t.m12 + m12);
    }

    public void b(a t) {
        concatenate(t);
    }

    /** this = t x this (t applies last). */
    public void preConcatenate(a t) {
        setTransform(t.m00 * m00 + t.m01 * m10, t.m10 * m00 + t.m11 * m10,
                t.m00 * m01 + t.m01 * m11, t.m10 * m01 + t.m11 * m11,
                t.m00 * m02 + t.m01 * m12 + t.m02, t.m10 * m02 + t.m11 * m12 + t.m12);
    }

    public void c(a t) {
        preConcatenate(t);
    }

    public a createInverse() throws l {
        double det = getDeterminant();
        // A determinant below 1e-10 in size already throws here, so scale(1e-6, 1e-6), with
        // determinant 1e-12, cannot be inverted, and invert and both inverseTransform forms
        // inherit this; AffineTransform throws only when the determinant's size is at most
        // Double.MIN_VALUE.
        if (Math.abs(det) < 1E-10) {
            throw new l("Determinant is zero");
        }
        return new a(m11 / det, -m10 / det, -m01 / det, m00 / det,
                (m01 * m12 - m11 * m02) / det, (m10 * m02 - m00 * m12) / det);
    }

    public void invert() throws l {
        setTransform(createInverse());
    }

    public n transform(n src, n dst) {
        if (dst == null) {
            dst = src instanceof n.a ? new n.a() : new n.b();
        }
        double x = src.getX(), y = src.getY();
        dst.setLocation(x * m00 + y * m01 + m02, x * m10 + y * m11 + m12);
        return dst;
    }

    public n a(n src, n dst) {
        return transform(src, dst);
    }

    public n inverseTransform(n src, n dst) throws l {
        return createInverse().transform(src, dst);
    }

    public n deltaTransform(n src, n dst) {
        if (dst == null) {
            // Always makes an n.a whatever src is, unlike AffineTransform.deltaTransform, which
            // picks the new point's class from src as transform(src, dst) above does.
            dst = new n.a();
        }
        double x = src.getX(), y = src.getY();
        dst.setLocation(x * m00 + y * m01, x * m10 + y * m11);
        return dst;
    }

    public void transform(float[] src, int srcOff, float[] dst, int dstOff, int numPts) {
        double a00 = m00, a01 = m01, a02 = m02, a10 = m10, a11 = m11, a12 = m12;
        if (src == dst && srcOff < dstOff && dstOff < srcOff + numPts * 2) {
            src = java.util.Arrays.copyOfRange(src, srcOff, srcOff + numPts * 2);
            srcOff = 0;
        }
        for (int k = 0; k < numPts; k++) {
            double x = src[srcOff++], y = src[srcOff++];
            dst[dstOff++] = (float) (x * a00 + y * a01 + a02);
            dst[dstOff++] = (float) (x * a10 + y * a11 + a12);
        }
    }

    public void a(float[] src, int srcOff, float[] dst, int dstOff, int numPts) {
        transform(src, srcOff, dst, dstOff, numPts);
    }

    public void transform(double[] src, int srcOff, double[] dst, int dstOff, int numPts) {
        if (src == dst && srcOff < dstOff && dstOff < srcOff + numPts * 2) {
            src = java.util.Arrays.copyOfRange(src, srcOff, srcOff + numPts * 2);
            srcOff = 0;
        }
        for (int k = 0; k < numPts; k++) {
            double x = src[srcOff++], y = src[srcOff++];
            dst[dstOff++] = x * m00 + y * m01 + m02;
            dst[dstOff++] = x * m10 + y * m11 + m12;
        }
    }

    public void a(double[] src, int srcOff, double[] dst, int dstOff, int numPts) {
        transform(src, srcOff, dst, dstOff, numPts);
    }

    public void transform(float[] src, int srcOff, double[] dst, int dstOff, int numPts) {
        for (int k = 0; k < numPts; k++) {
            double x = src[srcOff++], y = src[srcOff++];
            dst[dstOff++] = x * m00 + y * m01 + m02;
            dst[dstOff++] = x * m10 + y * m11 + m12;
        }
    }

    public void inverseTransform(double[] src, int srcOff, double[] dst, int dstOff, int numPts) throws l {
        createInverse().transform(src, srcOff, dst, dstOff, numPts);
    }

    public ag createTransformedShape(ag s) {
        if (s == null) {
            return null;
        }
        i path = new i(s);
        path.transform(this);
        return path;
    }

    public ag a(ag s) {
        return createTransformedShape(s);
    }

    /** The transform as an android.graphics.Matrix. */
    public android.graphics.Matrix toMatrix() {
        android.graphics.Matrix mx = new android.graphics.Matrix();
        mx.setValues(new float[] {(float) m00, (float) m01, (float) m02, (float) m10, (float) m11, (float) m12, 0, 0, 1});
        return mx;
    }

    /** A transform from an android.graphics.Matrix. */
    public static a fromMatrix(android.graphics.Matrix mx) {
        float[] v = new float[9];
        mx.getValues(v);
        return new a(v[0], v[3], v[1], v[4], v[2], v[5]);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof a)) {
            return false;
        }
        a t = (a) o;
        return m00 == t.m00 && m01 == t.m01 && m02 == t.m02 && m10 == t.m10 && m11 == t.m11 && m12 == t.m12;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(m00);
        bits = bits * 31 + Double.doubleToLongBits(m01);
        bits = bits * 31 + Double.doubleToLongBits(m02);
        bits = bits * 31 + Double.doubleToLongBits(m10);
        bits = bits * 31 + Double.doubleToLongBits(m11);
        bits = bits * 31 + Double.doubleToLongBits(m12);
        return (int) bits ^ (int) (bits >> 32);
    }

    @Override
    public String toString() {
        // Prints the raw doubles, whereas AffineTransform.toString first rounds each entry to 15
        // decimal places, so a leftover such as 6.1E-17 shows there as 0.0.
        return "AffineTransform[[" + m00 + ", " + m01 + ", " + m02 + "], [" + m10 + ", " + m11 + ", " + m12 + "]]";
    }

    /** Same as getTranslateInstance. */
    public static a createTranslation(double tx, double ty) {
        return getTranslateInstance(tx, ty);
    }

    /** Same as getTranslateInstance. */
    public static a translation(double tx, double ty) {
        return getTranslateInstance(tx, ty);
    }

    /** Same as setToIdentity. */
    public void reset() {
        setToIdentity();
    }

    /** Same as setToScale. */
    public void setScale(double sx, double sy) {
        setToScale(sx, sy);
    }

    /** How much the transform scales lengths: the square root of its determinant's size. */
    public double getFactor() {
        return Math.sqrt(Math.abs(getDeterminant()));
    }

    /** Same as createTransformedShape: the shape moved by this transform, as a path. */
    public ag apply(ag s) {
        return createTransformedShape(s);
    }

    /** Rotates by theta (short-scheme name of rotate(theta), as c(theta, x, y) is of rotate(theta, x, y)). */
    public void c(double theta) {
        rotate(theta);
    }

    /** Same as setToTranslation(tx, ty). */
    public void a(double tx, double ty) {
        setToTranslation(tx, ty);
    }
}
