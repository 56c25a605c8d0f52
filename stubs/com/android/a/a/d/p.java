/*
 * Implements the rectangle tests, outcodes, intersection and union on top of four abstract getters
 * and setRect. The double subclass stores fields a to d as doubles, and the float subclass narrows
 * each value to float when it stores it.
 */
package com.android.a.a.d;

/*
 * Stands in for the AWT-style graphics port's rectangle (java.awt.geom.Rectangle2D) with its double
 * (p.a) and float (p.b) forms, whose fields are a (x), b (y), c (width), d (height).
 * Short-scheme members beyond the frame's: c(r) add a rectangle in place, d(r) copy a rectangle.
 */
public abstract class p extends q {

    public static final int OUT_LEFT = 1;
    public static final int OUT_TOP = 2;
    public static final int OUT_RIGHT = 4;
    public static final int OUT_BOTTOM = 8;

    protected p() {
    }

    public abstract void setRect(double x, double y, double w, double h);

    public abstract int outcode(double x, double y);

    public abstract p createIntersection(p r);

    public abstract p createUnion(p r);

    public void setRect(p r) {
        setRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    /** Same as setRect(x, y, w, h). */
    public void setBounds(double x, double y, double w, double h) {
        setRect(x, y, w, h);
    }

    @Override
    public void setFrame(double x, double y, double w, double h) {
        setRect(x, y, w, h);
    }

    public int outcode(n p) {
        return outcode(p.getX(), p.getY());
    }

    @Override
    public boolean contains(double x, double y) {
        if (isEmpty()) {
            return false;
        }
        double x1 = getX(), y1 = getY();
        return x >= x1 && y >= y1 && x < x1 + getWidth() && y < y1 + getHeight();
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        if (isEmpty() || w <= 0 || h <= 0) {
            return false;
        }
        double x1 = getX(), y1 = getY();
        return x + w > x1 && y + h > y1 && x < x1 + getWidth() && y < y1 + getHeight();
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        if (isEmpty() || w <= 0 || h <= 0) {
            return false;
        }
        double x1 = getX(), y1 = getY();
        return x >= x1 && y >= y1 && x + w <= x1 + getWidth() && y + h <= y1 + getHeight();
    }

    public boolean intersectsLine(double x1, double y1, double x2, double y2) {
        return new k.a(x1, y1, x2, y2).intersects(this);
    }

    public static void intersect(p src1, p src2, p dst) {
        double x1 = Math.max(src1.getMinX(), src2.getMinX());
        double y1 = Math.max(src1.getMinY(), src2.getMinY());
        double x2 = Math.min(src1.getMaxX(), src2.getMaxX());
        double y2 = Math.min(src1.getMaxY(), src2.getMaxY());
        dst.setFrame(x1, y1, x2 - x1, y2 - y1);
    }

    public static void union(p src1, p src2, p dst) {
        double x1 = Math.min(src1.getMinX(), src2.getMinX());
        double y1 = Math.min(src1.getMinY(), src2.getMinY());
        double x2 = Math.max(src1.getMaxX(), src2.getMaxX());
        double y2 = Math.max(src1.getMaxY(), src2.getMaxY());
        dst.setFrame(x1, y1, x2 - x1, y2 - y1);
    }

    public void add(double px, double py) {
        double x1 = Math.min(getMinX(), px), y1 = Math.min(getMinY(), py);
        double x2 = Math.max(getMaxX(), px), y2 = Math.max(getMaxY(), py);
        setRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void add(n pt) {
        add(pt.getX(), pt.getY());
    }

    public void add(p r) {
        union(this, r, this);
    }

    /** Copies the rectangle (short-scheme name). */
    public void d(p r) {
        setRect(r);
    }

    /** Adds the rectangle by union (short-scheme name). */
    public void c(p r) {
        add(r);
    }

    @Override
    protected i outline() {
        double x = getX(), y = getY(), w = getWidth(), h = getHeight();
        i path = new i(m.WIND_NON_ZERO, 5);
        path.moveTo(x, y);
        path.lineTo(x + w, y);
        path.lineTo(x + w, y + h);
        path.lineTo(x, y + h);
        path.closePath();
        return path;
    }

    @Override
    public p getBounds2D() {
        return (p) clone();
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(getX());
        bits += Double.doubleToLongBits(getY()) * 37;
        bits += Double.doubleToLongBits(getWidth()) * 43;
        bits += Double.doubleToLongBits(getHeight()) * 47;
        return (int) bits ^ (int) (bits >> 32);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof p) {
            p r = (p) obj;
            return getX() == r.getX() && getY() == r.getY() && getWidth() == r.getWidth()
                    && getHeight() == r.getHeight();
        }
        return false;
    }

    static int outcode(double px, double py, double x, double y, double w, double h) {
        int out = 0;
        if (w <= 0) {
            out |= OUT_LEFT | OUT_RIGHT;
        } else if (px < x) {
            out |= OUT_LEFT;
        } else if (px > x + w) {
            out |= OUT_RIGHT;
        }
        if (h <= 0) {
            out |= OUT_TOP | OUT_BOTTOM;
        } else if (py < y) {
            out |= OUT_TOP;
        } else if (py > y + h) {
            out |= OUT_BOTTOM;
        }
        return out;
    }

    /** Rectangle2D.Double. */
    public static class a extends p implements java.io.Serializable {

        private static final long serialVersionUID = 7771313791441850493L;

        public double a;
        public double b;
        public double c;
        public double d;

        public a() {
        }

        public a(double x, double y, double w, double h) {
            setRect(x, y, w, h);
        }

        @Override
        public double getX() {
            return a;
        }

        @Override
        public double getY() {
            return b;
        }

        @Override
        public double getWidth() {
            return c;
        }

        @Override
        public double getHeight() {
            return d;
        }

        @Override
        public boolean isEmpty() {
            return c <= 0 || d <= 0;
        }

        @Override
        public void setRect(double x, double y, double w, double h) {
            a = x;
            b = y;
            c = w;
            d = h;
        }

        @Override
        public int outcode(double x, double y) {
            return outcode(x, y, a, b, c, d);
        }

        @Override
        public p createIntersection(p r) {
            p dst = new a();
            intersect(this, r, dst);
            return dst;
        }

        @Override
        public p createUnion(p r) {
            p dst = new a();
            union(this, r, dst);
            return dst;
        }

        @Override
        public String toString() {
            return getClass().getName() + "[x=" + a + ",y=" + b + ",w=" + c + ",h=" + d + "]";
        }
    }

    /** Rectangle2D.Float. */
    public static class b extends p implements java.io.Serializable {

        private static final long serialVersionUID = 3798716824173675777L;

        public float a;
        public float b;
        public float c;
        public float d;

        public b() {
        }

        public b(float x, float y, float w, float h) {
            setRect(x, y, w, h);
        }

        public b(double x, double y, double w, double h) {
            setRect(x, y, w, h);
        }

        @Override
        public double getX() {
            return a;
        }

        @Override
        public double getY() {
            return b;
        }

        @Override
        public double getWidth() {
            return c;
        }

        @Override
        public double getHeight() {
            return d;
        }

        @Override
        public boolean isEmpty() {
            return c <= 0 || d <= 0;
        }

        public void setRect(float x, float y, float w, float h) {
            a = x;
            b = y;
            c = w;
            d = h;
        }

        @Override
        public void setRect(double x, double y, double w, double h) {
            a = (float) x;
            b = (float) y;
            c = (float) w;
            d = (float) h;
        }

        @Override
        public int outcode(double x, double y) {
            return outcode(x, y, a, b, c, d);
        }

        @Override
        public p createIntersection(p r) {
            // This always builds the double form, while the library's float rectangle gives a
            // float result when the argument is also a float rectangle.
            p dst = new a();
            intersect(this, r, dst);
            return dst;
        }

        @Override
        public p createUnion(p r) {
            // As in createIntersection, the result here is always the double form, whatever the
            // argument's form.
            p dst = new a();
            union(this, r, dst);
            return dst;
        }

        @Override
        public String toString() {
            return getClass().getName() + "[x=" + a + ",y=" + b + ",w=" + c + ",h=" + d + "]";
        }
    }
}
