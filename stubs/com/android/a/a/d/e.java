package com.android.a.a.d;

import com.android.a.a.ae;
import com.android.a.a.ag;

/*
 * Stands in for the AWT-style graphics port's cubic curve (java.awt.geom.CubicCurve2D), double form e.a.
 * Short-scheme member: a(x1, y1, cx1, cy1, cx2, cy2, x2, y2) setCurve. With a flatness, the path
 * iterator gives the curve as line segments that stay within it.
 */
public abstract class e implements ag, Cloneable {

    protected e() {
    }

    public abstract double getX1();

    public abstract double getY1();

    public abstract double getCtrlX1();

    public abstract double getCtrlY1();

    public abstract double getCtrlX2();

    public abstract double getCtrlY2();

    public abstract double getX2();

    public abstract double getY2();

    public abstract void setCurve(double x1, double y1, double cx1, double cy1, double cx2, double cy2, double x2, double y2);

    public void a(double x1, double y1, double cx1, double cy1, double cx2, double cy2, double x2, double y2) {
        setCurve(x1, y1, cx1, cy1, cx2, cy2, x2, y2);
    }

    private i path() {
        i p = new i();
        p.moveTo(getX1(), getY1());
        p.curveTo(getCtrlX1(), getCtrlY1(), getCtrlX2(), getCtrlY2(), getX2(), getY2());
        return p;
    }

    /** The curve as line segments, each point on the curve, the chords within the flatness. */
    private i flattened(double flatness) {
        double x0 = getX1(), y0 = getY1(), x1 = getCtrlX1(), y1 = getCtrlY1();
        double x2 = getCtrlX2(), y2 = getCtrlY2(), x3 = getX2(), y3 = getY2();
        // A negative flatness is treated as 1e-6 below, while CubicCurve2D's flattening iterator
        // throws IllegalArgumentException for it.
        double d = Math.max(Math.hypot(x0 - 2 * x1 + x2, y0 - 2 * y1 + y2), Math.hypot(x1 - 2 * x2 + x3, y1 - 2 * y2 + y3));
        // Chord error of a cubic with n steps is at most 3/4 * d / n^2.
        int n = (int) Math.min(1024, Math.max(1, Math.ceil(Math.sqrt(0.75 * d / Math.max(flatness, 1e-6)))));
        i p = new i();
        p.moveTo(x0, y0);
        for (int k = 1; k <= n; k++) {
            double t = (double) k / n, u = 1 - t;
            p.lineTo(u * u * u * x0 + 3 * u * u * t * x1 + 3 * u * t * t * x2 + t * t * t * x3,
                    u * u * u * y0 + 3 * u * u * t * y1 + 3 * u * t * t * y2 + t * t * t * y3);
        }
        return p;
    }

    @Override
    public ae getBounds() {
        return getBounds2D().getBounds();
    }

    @Override
    public p getBounds2D() {
        return path().getBounds2D();
    }

    @Override
    public boolean contains(double x, double y) {
        return i.contains(this, x, y);
    }

    @Override
    public boolean contains(n pt) {
        return contains(pt.getX(), pt.getY());
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return i.intersects(this, x, y, w, h);
    }

    @Override
    public boolean intersects(p r) {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        return i.contains(this, x, y, w, h);
    }

    @Override
    public boolean contains(p r) {
        return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public m getPathIterator(com.android.a.a.d.a at) {
        return path().getPathIterator(at);
    }

    @Override
    public m getPathIterator(com.android.a.a.d.a at, double flatness) {
        // The flatness is met before at is applied, so a scaling at grows the chord error with it
        // (scale 10 gives up to ten times the flatness); CubicCurve2D flattens the already
        // transformed curve instead.
        return flattened(flatness).getPathIterator(at);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalError(ex.toString());
        }
    }

    /** CubicCurve2D.Double. */
    public static class a extends e implements java.io.Serializable {

        private static final long serialVersionUID = -4202960122839707295L;

        public double a, b, c, d, e, f, g, h;

        public a() {
        }

        public a(double x1, double y1, double cx1, double cy1, double cx2, double cy2, double x2, double y2) {
            setCurve(x1, y1, cx1, cy1, cx2, cy2, x2, y2);
        }

        public double getX1() { return a; }

        public double getY1() { return b; }

        public double getCtrlX1() { return c; }

        public double getCtrlY1() { return d; }

        public double getCtrlX2() { return e; }

        public double getCtrlY2() { return f; }

        public double getX2() { return g; }

        public double getY2() { return h; }

        public void setCurve(double x1, double y1, double cx1, double cy1, double cx2, double cy2, double x2, double y2) {
            a = x1;
            b = y1;
            c = cx1;
            d = cy1;
            e = cx2;
            f = cy2;
            g = x2;
            h = y2;
        }
    }
}
