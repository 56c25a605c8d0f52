package com.android.a.a;

/*
 * Stands in for the AWT-style graphics port's integer polygon (java.awt.Polygon): fields a (number of
 * points), b (x coordinates), c (y coordinates). Short-scheme members: a() reset, a(x, y) addPoint,
 * b(dx, dy) translate.
 */
public class ad implements ag, java.io.Serializable {

    private static final long serialVersionUID = -6460061437900069969L;

    public int a;
    public int[] b;
    public int[] c;

    public ad() {
        b = new int[4];
        c = new int[4];
    }

    public ad(int[] xs, int[] ys, int n) {
        if (n > xs.length || n > ys.length) {
            throw new IndexOutOfBoundsException("a > b.length || a > c.length");
        }
        if (n < 0) {
            throw new NegativeArraySizeException("a < 0");
        }
        a = n;
        b = java.util.Arrays.copyOf(xs, n);
        c = java.util.Arrays.copyOf(ys, n);
    }

    public void reset() {
        a = 0;
    }

    public void addPoint(int x, int y) {
        if (a >= b.length) {
            // Grows both arrays to 2a+1 slots, so four points become room for nine.
            // java.awt.Polygon grows to a power of two (four to eight), so b.length and c.length
            // differ from the library's.
            int len = a * 2 + 1;
            b = java.util.Arrays.copyOf(b, len);
            c = java.util.Arrays.copyOf(c, len);
        }
        b[a] = x;
        c[a] = y;
        a++;
    }

    public void a() {
        reset();
    }

    public void a(int x, int y) {
        addPoint(x, y);
    }

    public void b(int dx, int dy) {
        translate(dx, dy);
    }

    public void translate(int dx, int dy) {
        for (int k = 0; k < a; k++) {
            b[k] += dx;
            c[k] += dy;
        }
    }

    private com.android.a.a.d.i path() {
        com.android.a.a.d.i p = new com.android.a.a.d.i(com.android.a.a.d.m.WIND_EVEN_ODD);
        if (a > 0) {
            p.moveTo((float) b[0], (float) c[0]);
            for (int k = 1; k < a; k++) {
                p.lineTo((float) b[k], (float) c[k]);
            }
            p.closePath();
        }
        return p;
    }

    @Override
    public ae getBounds() {
        if (a == 0) {
            return new ae();
        }
        int x1 = Integer.MAX_VALUE, y1 = Integer.MAX_VALUE, x2 = Integer.MIN_VALUE, y2 = Integer.MIN_VALUE;
        for (int k = 0; k < a; k++) {
            x1 = Math.min(x1, b[k]);
            x2 = Math.max(x2, b[k]);
            y1 = Math.min(y1, c[k]);
            y2 = Math.max(y2, c[k]);
        }
        return new ae(x1, y1, x2 - x1, y2 - y1);
    }

    @Override
    public com.android.a.a.d.p getBounds2D() {
        return getBounds();
    }

    public boolean contains(int x, int y) {
        return contains((double) x, (double) y);
    }

    public boolean contains(ac p) {
        return contains(p.x, p.y);
    }

    @Override
    public boolean contains(double x, double y) {
        boolean inside = false;
        for (int k = 0, j = a - 1; k < a; j = k++) {
            if ((c[k] > y) != (c[j] > y)
                    && x < (double) (b[j] - b[k]) * (y - c[k]) / (c[j] - c[k]) + b[k]) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    public boolean contains(com.android.a.a.d.n p) {
        return contains(p.getX(), p.getY());
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return com.android.a.a.d.i.intersects(this, x, y, w, h);
    }

    @Override
    public boolean intersects(com.android.a.a.d.p r) {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        return com.android.a.a.d.i.contains(this, x, y, w, h);
    }

    @Override
    public boolean contains(com.android.a.a.d.p r) {
        return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public com.android.a.a.d.m getPathIterator(com.android.a.a.d.a at) {
        return path().getPathIterator(at);
    }

    @Override
    public com.android.a.a.d.m getPathIterator(com.android.a.a.d.a at, double flatness) {
        return getPathIterator(at);
    }
}
