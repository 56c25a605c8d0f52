package com.android.a.a.d;

import com.android.a.a.ae;
import com.android.a.a.ag;

/*
 * Stands in for the AWT-style graphics port's line (java.awt.geom.Line2D) with its double form k.a,
 * whose fields a, b, c, d hold x1, y1, x2, y2.
 */
public abstract class k implements ag, Cloneable {

    protected k() {
    }

    public abstract double getX1();

    public abstract double getY1();

    public abstract double getX2();

    public abstract double getY2();

    public abstract void setLine(double x1, double y1, double x2, double y2);

    public double a() {
        return getX1();
    }

    public double b() {
        return getY1();
    }

    public double c() {
        return getX2();
    }

    public double d() {
        return getY2();
    }

    public void a(double x1, double y1, double x2, double y2) {
        setLine(x1, y1, x2, y2);
    }

    public n getP1() {
        return new n.a(getX1(), getY1());
    }

    public n getP2() {
        return new n.a(getX2(), getY2());
    }

    public void setLine(n p1, n p2) {
        setLine(p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    public void setLine(k l) {
        setLine(l.getX1(), l.getY1(), l.getX2(), l.getY2());
    }

    public static int relativeCCW(double x1, double y1, double x2, double y2, double px, double py) {
        x2 -= x1;
        y2 -= y1;
        px -= x1;
        py -= y1;
        double ccw = px * y2 - py * x2;
        if (ccw == 0.0) {
            ccw = px * x2 + py * y2;
            if (ccw > 0.0) {
                px -= x2;
                py -= y2;
                ccw = px * x2 + py * y2;
                if (ccw < 0.0) {
                    ccw = 0.0;
                }
            }
        }
        return ccw < 0.0 ? -1 : (ccw > 0.0 ? 1 : 0);
    }

    public static boolean linesIntersect(double x1, double y1, double x2, double y2, double x3, double y3,
            double x4, double y4) {
        return relativeCCW(x1, y1, x2, y2, x3, y3) * relativeCCW(x1, y1, x2, y2, x4, y4) <= 0
                && relativeCCW(x3, y3, x4, y4, x1, y1) * relativeCCW(x3, y3, x4, y4, x2, y2) <= 0;
    }

    public boolean intersectsLine(double x1, double y1, double x2, double y2) {
        return linesIntersect(x1, y1, x2, y2, getX1(), getY1(), getX2(), getY2());
    }

    public boolean intersectsLine(k l) {
        return intersectsLine(l.getX1(), l.getY1(), l.getX2(), l.getY2());
    }

    public static double ptSegDistSq(double x1, double y1, double x2, double y2, double px, double py) {
        x2 -= x1;
        y2 -= y1;
        px -= x1;
        py -= y1;
        double dot = px * x2 + py * y2;
        double proj;
        if (dot <= 0.0) {
            proj = 0.0;
        } else {
            px = x2 - px;
            py = y2 - py;
            dot = px * x2 + py * y2;
            proj = dot <= 0.0 ? 0.0 : dot * dot / (x2 * x2 + y2 * y2);
        }
        double len = px * px + py * py - proj;
        return len < 0 ? 0 : len;
    }

    public static double ptSegDist(double x1, double y1, double x2, double y2, double px, double py) {
        return Math.sqrt(ptSegDistSq(x1, y1, x2, y2, px, py));
    }

    public double ptSegDist(double px, double py) {
        return ptSegDist(getX1(), getY1(), getX2(), getY2(), px, py);
    }

    public double ptSegDist(n p) {
        return ptSegDist(p.getX(), p.getY());
    }

    public static double ptLineDistSq(double x1, double y1, double x2, double y2, double px, double py) {
        x2 -= x1;
        y2 -= y1;
        px -= x1;
        py -= y1;
        double dot = px * x2 + py * y2;
        double len = px * px + py * py - dot * dot / (x2 * x2 + y2 * y2);
        return len < 0 ? 0 : len;
    }

    public static double ptLineDist(double x1, double y1, double x2, double y2, double px, double py) {
        return Math.sqrt(ptLineDistSq(x1, y1, x2, y2, px, py));
    }

    public double ptLineDist(double px, double py) {
        return ptLineDist(getX1(), getY1(), getX2(), getY2(), px, py);
    }

    @Override
    public boolean contains(double x, double y) {
        return false;
    }

    @Override
    public boolean contains(n p) {
        return false;
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        return false;
    }

    @Override
    public boolean contains(p r) {
        return false;
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return intersects(new p.a(x, y, w, h));
    }

    @Override
    public boolean intersects(p r) {
        double x1 = getX1(), y1 = getY1(), x2 = getX2(), y2 = getY2();
        if (r.contains(x1, y1) || r.contains(x2, y2)) {
            return true;
        }
        double rx = r.getX(), ry = r.getY(), rw = r.getWidth(), rh = r.getHeight();
        // Clips against the rectangle's four edges as segments. A line that crosses a rectangle of
        // zero width or height can therefore count as intersecting it. In AWT, Line2D.intersects
        // defers to Rectangle2D.intersectsLine, whose outcodes treat an empty rectangle as never
        // intersected, so it returns false.
        return linesIntersect(x1, y1, x2, y2, rx, ry, rx + rw, ry)
                || linesIntersect(x1, y1, x2, y2, rx + rw, ry, rx + rw, ry + rh)
                || linesIntersect(x1, y1, x2, y2, rx + rw, ry + rh, rx, ry + rh)
                || linesIntersect(x1, y1, x2, y2, rx, ry + rh, rx, ry);
    }

    @Override
    public ae getBounds() {
        return getBounds2D().getBounds();
    }

    @Override
    public p getBounds2D() {
        double x1 = Math.min(getX1(), getX2()), y1 = Math.min(getY1(), getY2());
        return new p.a(x1, y1, Math.abs(getX2() - getX1()), Math.abs(getY2() - getY1()));
    }

    @Override
    public m getPathIterator(com.android.a.a.d.a at) {
        i path = new i();
        path.moveTo(getX1(), getY1());
        path.lineTo(getX2(), getY2());
        return path.getPathIterator(at);
    }

    @Override
    public m getPathIterator(com.android.a.a.d.a at, double flatness) {
        return getPathIterator(at);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /** Line2D.Double. */
    public static class a extends k implements java.io.Serializable {

        private static final long serialVersionUID = 7979627399746467499L;

        public double a;
        public double b;
        public double c;
        public double d;

        public a() {
        }

        public a(double x1, double y1, double x2, double y2) {
            setLine(x1, y1, x2, y2);
        }

        public a(n p1, n p2) {
            setLine(p1, p2);
        }

        @Override
        public double getX1() {
            return a;
        }

        @Override
        public double getY1() {
            return b;
        }

        @Override
        public double getX2() {
            return c;
        }

        @Override
        public double getY2() {
            return d;
        }

        @Override
        public void setLine(double x1, double y1, double x2, double y2) {
            a = x1;
            b = y1;
            c = x2;
            d = y2;
        }
    }
}
