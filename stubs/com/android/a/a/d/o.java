/*
 * Holds a quadratic curve by its two end points and one control point, and answers shape queries
 * through a path built from them: one curve segment, or straight steps when a flatness is given.
 */
package com.android.a.a.d;

import com.android.a.a.ae;
import com.android.a.a.ag;

/*
 * Stands in for the AWT-style graphics port's quadratic curve (java.awt.geom.QuadCurve2D), double form
 * o.a. Short-scheme member: a(x1, y1, cx, cy, x2, y2) setCurve. With a flatness, the path iterator
 * gives the curve as line segments that stay within it.
 */
public abstract class o implements ag, Cloneable {

    protected o() {
    }

    public abstract double getX1();

    public abstract double getY1();

    public abstract double getCtrlX();

    public abstract double getCtrlY();

    public abstract double getX2();

    public abstract double getY2();

    public abstract void setCurve(double x1, double y1, double cx, double cy, double x2, double y2);

    public void a(double x1, double y1, double cx, double cy, double x2, double y2) {
        setCurve(x1, y1, cx, cy, x2, y2);
    }

    private i path() {
        i p = new i();
        p.moveTo(getX1(), getY1());
        p.quadTo(getCtrlX(), getCtrlY(), getX2(), getY2());
        return p;
    }

    private i flattened(double flatness) {
        double x0 = getX1(), y0 = getY1(), x1 = getCtrlX(), y1 = getCtrlY(), x2 = getX2(), y2 = getY2();
        // Flattening here takes n equal steps in t, capped at 1024, rather than the library's
        // recursive subdivision. For example, d = 400 and flatness 1 give n = ceil(sqrt(100)) =
        // 10.
        double d = Math.hypot(x0 - 2 * x1 + x2, y0 - 2 * y1 + y2);
        // Chord error of a quadratic with n steps is d / (4 n^2).
        int n = (int) Math.min(1024, Math.max(1, Math.ceil(Math.sqrt(d / (4 * Math.max(flatness, 1e-6))))));
        i p = new i();
        p.moveTo(x0, y0);
        for (int k = 1; k <= n; k++) {
            double t = (double) k / n, u = 1 - t;
            p.lineTo(u * u * x0 + 2 * u * t * x1 + t * t * x2, u * u * y0 + 2 * u * t * y1 + t * t * y2);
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

    /** QuadCurve2D.Double. */
    public static class a extends o implements java.io.Serializable {

        private static final long serialVersionUID = 4217149928428559721L;

        public double a, b, c, d, e, f;

        public a() {
        }

        public a(double x1, double y1, double cx, double cy, double x2, double y2) {
            setCurve(x1, y1, cx, cy, x2, y2);
        }

        public double getX1() { return a; }

        public double getY1() { return b; }

        public double getCtrlX() { return c; }

        public double getCtrlY() { return d; }

        public double getX2() { return e; }

        public double getY2() { return f; }

        public void setCurve(double x1, double y1, double cx, double cy, double x2, double y2) {
            a = x1;
            b = y1;
            c = cx;
            d = cy;
            e = x2;
            f = y2;
        }
    }
}
