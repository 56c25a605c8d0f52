package com.android.a.a;

import com.android.a.a.d.p;

/*
 * Stands in for the AWT-style graphics port's integer rectangle (java.awt.Rectangle), fields
 * a (x), b (y), c (width), d (height). Short-scheme members: a(x, y, w, h) / b(x, y, w, h) setBounds, a(w, h) setSize,
 * c(h, v) grow, b(r) add, f(r) union, and those of the framed shape (a() x, b() y, d() width, c() height).
 */
public class ae extends p implements ag, java.io.Serializable {

    private static final long serialVersionUID = -4345857070255674764L;

    public int a;
    public int b;
    public int c;
    public int d;

    public ae() {
    }

    public ae(int x, int y, int width, int height) {
        this.a = x;
        this.b = y;
        this.c = width;
        this.d = height;
    }

    public ae(int width, int height) {
        this(0, 0, width, height);
    }

    public ae(ae r) {
        this(r.a, r.b, r.c, r.d);
    }

    public ae(ac p, j d) {
        this(p.x, p.y, d.a, d.b);
    }

    public ae(ac p) {
        this(p.x, p.y, 0, 0);
    }

    public ae(j d) {
        this(0, 0, d.a, d.b);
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
    public ae getBounds() {
        return new ae(a, b, c, d);
    }

    @Override
    public p getBounds2D() {
        return new ae(a, b, c, d);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.a = x;
        this.b = y;
        this.c = width;
        this.d = height;
    }

    public void setBounds(ae r) {
        setBounds(r.a, r.b, r.c, r.d);
    }

    public void a(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public void b(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public void reshape(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public void a(ae r) {
        setBounds(r);
    }

    @Override
    public void setRect(double x, double y, double w, double h) {
        // Floors the left and top edges and ceils the right and bottom ones, so (0.5, 0.5, 1, 1)
        // gives (0, 0, 2, 2). Unlike java.awt.Rectangle, values past the int range are not clipped
        // here, so x2 - x1 can overflow.
        int x1 = (int) Math.floor(x), y1 = (int) Math.floor(y);
        int x2 = (int) Math.ceil(x + w), y2 = (int) Math.ceil(y + h);
        setBounds(x1, y1, x2 - x1, y2 - y1);
    }

    public ac getLocation() {
        return new ac(a, b);
    }

    public void setLocation(int x, int y) {
        this.a = x;
        this.b = y;
    }

    public void setLocation(ac p) {
        setLocation(p.x, p.y);
    }

    public j getSize() {
        return new j(c, d);
    }

    public void setSize(int width, int height) {
        this.c = width;
        this.d = height;
    }

    public void setSize(j d) {
        setSize(d.a, d.b);
    }

    public void a(int width, int height) {
        setSize(width, height);
    }

    public void translate(int dx, int dy) {
        a += dx;
        b += dy;
    }

    public void grow(int h, int v) {
        a -= h;
        b -= v;
        c += h + h;
        d += v + v;
    }

    public void c(int h, int v) {
        grow(h, v);
    }

    public boolean contains(int px, int py) {
        // a + c and b + d are plain int sums that can wrap near Integer.MAX_VALUE, where
        // java.awt.Rectangle's own tests guard against wrap-around. The same holds for the other
        // contains and intersects tests here.
        return c > 0 && d > 0 && px >= a && py >= b && px < a + c && py < b + d;
    }

    public boolean f(int px, int py) {
        return contains(px, py);
    }

    public boolean inside(int px, int py) {
        return contains(px, py);
    }

    public boolean contains(ac p) {
        return contains(p.x, p.y);
    }

    public boolean contains(int rx, int ry, int rw, int rh) {
        return c > 0 && d > 0 && rw > 0 && rh > 0 && rx >= a && ry >= b
                && rx + rw <= a + c && ry + rh <= b + d;
    }

    public boolean contains(ae r) {
        return contains(r.a, r.b, r.c, r.d);
    }

    public boolean intersects(ae r) {
        return c > 0 && d > 0 && r.c > 0 && r.d > 0 && r.a < a + c
                && r.b < b + d && r.a + r.c > a && r.b + r.d > b;
    }

    public boolean intersects(int rx, int ry, int rw, int rh) {
        return intersects(new ae(rx, ry, rw, rh));
    }

    public boolean e(ae r) {
        return intersects(r);
    }

    public boolean overlaps(ae r) {
        return intersects(r);
    }

    public ae intersection(ae r) {
        int x1 = Math.max(a, r.a), y1 = Math.max(b, r.b);
        int x2 = Math.min(a + c, r.a + r.c), y2 = Math.min(b + d, r.b + r.d);
        return new ae(x1, y1, x2 - x1, y2 - y1);
    }

    public ae union(ae r) {
        // java.awt.Rectangle returns a copy of the other rectangle when one has a negative width
        // or height. This stub folds such a rectangle in like any other, and add(r) and f(r)
        // inherit that.
        int x1 = Math.min(a, r.a), y1 = Math.min(b, r.b);
        int x2 = Math.max(a + c, r.a + r.c), y2 = Math.max(b + d, r.b + r.d);
        return new ae(x1, y1, x2 - x1, y2 - y1);
    }

    public ae f(ae r) {
        return union(r);
    }

    public void add(int px, int py) {
        // Unlike java.awt.Rectangle, a rectangle with a negative width or height is not reset to
        // the point (px, py) with zero size first.
        int x1 = Math.min(a, px), y1 = Math.min(b, py);
        int x2 = Math.max(a + c, px), y2 = Math.max(b + d, py);
        setBounds(x1, y1, x2 - x1, y2 - y1);
    }

    public void add(ac p) {
        add(p.x, p.y);
    }

    public void add(ae r) {
        setBounds(union(r));
    }

    public void b(ae r) {
        add(r);
    }

    @Override
    public int outcode(double px, double py) {
        int out = 0;
        if (c <= 0) {
            out |= OUT_LEFT | OUT_RIGHT;
        } else if (px < a) {
            out |= OUT_LEFT;
        } else if (px > a + (double) c) {
            out |= OUT_RIGHT;
        }
        if (d <= 0) {
            out |= OUT_TOP | OUT_BOTTOM;
        } else if (py < b) {
            out |= OUT_TOP;
        } else if (py > b + (double) d) {
            out |= OUT_BOTTOM;
        }
        return out;
    }

    @Override
    public p createIntersection(p r) {
        if (r instanceof ae) {
            return intersection((ae) r);
        }
        p dst = new p.a();
        p.intersect(this, r, dst);
        return dst;
    }

    @Override
    public p createUnion(p r) {
        if (r instanceof ae) {
            return union((ae) r);
        }
        p dst = new p.a();
        p.union(this, r, dst);
        return dst;
    }

    /** The rectangle as an android.graphics.Rect. */
    public android.graphics.Rect toRect() {
        return new android.graphics.Rect(a, b, a + c, b + d);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ae) {
            ae r = (ae) obj;
            return a == r.a && b == r.b && c == r.c && d == r.d;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return getClass().getName() + "[x=" + a + ",y=" + b + ",width=" + c + ",height=" + d + "]";
    }

    /** Same as setRect: the smallest whole-pixel rectangle holding the given one. */
    public void hitTest(float x, float y, float w, float h) {
        setRect(x, y, w, h);
    }

    /** Same as inside(px, py). */
    public boolean isInside(int px, int py) {
        return inside(px, py);
    }

    /** Same as setLocation(p). */
    public void moveTo(ac p) {
        setLocation(p);
    }

    /** Same as getLocation. */
    public ac getPoint() {
        return getLocation();
    }

    /** Same as contains(p). */
    public boolean b(ac p) {
        return contains(p);
    }

    /** The short-scheme name of intersection (as f is of union). */
    public ae d(ae r) {
        return intersection(r);
    }

    /** The short-scheme name of translate. */
    public void d(int dx, int dy) {
        translate(dx, dy);
    }

    /** Shrinks this rectangle to its intersection with r (empty when they do not meet). */
    public void intersect(ae r) {
        setBounds(intersection(r));
    }
}
