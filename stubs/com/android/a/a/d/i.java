package com.android.a.a.d;

import com.android.a.a.ae;
import com.android.a.a.ag;

/*
 * Stands in for the AWT-style graphics port's general path (java.awt.geom.GeneralPath): a list of
 * move/line/quad/cubic/close segments, turned into an android.graphics.Path for drawing and tests.
 * Short-scheme members: a(x,y) moveTo, b(x,y) lineTo, a(4 floats) quadTo, a(6 floats) curveTo,
 * b() closePath, d() reset, a(shape, connect) append, a(transform) transform, b(transform) createTransformedShape.
 */
public class i implements ag, Cloneable {

    byte[] types = new byte[16];
    float[] coords = new float[32];
    int numTypes;
    int numCoords;
    int windingRule;

    public i() {
        this(m.WIND_NON_ZERO);
    }

    public i(int rule) {
        // Stores any rule as given, with no check, whereas the AWT Path2D constructors reject a
        // rule other than WIND_EVEN_ODD or WIND_NON_ZERO with IllegalArgumentException.
        windingRule = rule;
    }

    public i(int rule, int capacity) {
        windingRule = rule;
        types = new byte[Math.max(capacity, 1)];
        coords = new float[Math.max(capacity, 1) * 2];
    }

    public i(ag s) {
        this(m.WIND_NON_ZERO);
        // A null shape yields an empty non-zero path here, whereas the AWT constructor calls
        // getPathIterator on the shape and so throws NullPointerException.
        if (s != null) {
            m it = s.getPathIterator(null);
            windingRule = it.getWindingRule();
            append(it, false);
        }
    }

    private void add(int type, int n) {
        if (numTypes == types.length) {
            types = java.util.Arrays.copyOf(types, numTypes * 2 + 1);
        }
        if (numCoords + n > coords.length) {
            coords = java.util.Arrays.copyOf(coords, (numCoords + n) * 2);
        }
        types[numTypes++] = (byte) type;
    }

    private void needMove() {
        if (numTypes == 0) {
            // Throws IllegalStateException, whereas AWT throws IllegalPathStateException, which is
            // not a subclass of IllegalStateException, so a catch written for either type misses
            // the other.
            throw new IllegalStateException("missing initial moveto in path definition");
        }
    }

    public synchronized void moveTo(float x, float y) {
        if (numTypes > 0 && types[numTypes - 1] == m.SEG_MOVETO) {
            coords[numCoords - 2] = x;
            coords[numCoords - 1] = y;
            return;
        }
        add(m.SEG_MOVETO, 2);
        coords[numCoords++] = x;
        coords[numCoords++] = y;
    }

    public synchronized void lineTo(float x, float y) {
        needMove();
        add(m.SEG_LINETO, 2);
        coords[numCoords++] = x;
        coords[numCoords++] = y;
    }

    public synchronized void quadTo(float x1, float y1, float x2, float y2) {
        needMove();
        add(m.SEG_QUADTO, 4);
        coords[numCoords++] = x1;
        coords[numCoords++] = y1;
        coords[numCoords++] = x2;
        coords[numCoords++] = y2;
    }

    public synchronized void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        needMove();
        add(m.SEG_CUBICTO, 6);
        coords[numCoords++] = x1;
        coords[numCoords++] = y1;
        coords[numCoords++] = x2;
        coords[numCoords++] = y2;
        coords[numCoords++] = x3;
        coords[numCoords++] = y3;
    }

    public synchronized void closePath() {
        if (numTypes == 0 || types[numTypes - 1] != m.SEG_CLOSE) {
            add(m.SEG_CLOSE, 0);
        }
    }

    public void moveTo(double x, double y) {
        moveTo((float) x, (float) y);
    }

    public void lineTo(double x, double y) {
        lineTo((float) x, (float) y);
    }

    public void quadTo(double x1, double y1, double x2, double y2) {
        quadTo((float) x1, (float) y1, (float) x2, (float) y2);
    }

    public void curveTo(double x1, double y1, double x2, double y2, double x3, double y3) {
        curveTo((float) x1, (float) y1, (float) x2, (float) y2, (float) x3, (float) y3);
    }

    public void close() {
        closePath();
    }

    /** A quadratic segment, as the renamed callers name it with four coordinates. */
    public void curveTo(double x1, double y1, double x2, double y2) {
        quadTo(x1, y1, x2, y2);
    }

    public void cubicTo(double x1, double y1, double x2, double y2, double x3, double y3) {
        curveTo(x1, y1, x2, y2, x3, y3);
    }

    public void a(float x, float y) {
        moveTo(x, y);
    }

    public void b(float x, float y) {
        lineTo(x, y);
    }

    public void a(float x1, float y1, float x2, float y2) {
        quadTo(x1, y1, x2, y2);
    }

    public void a(float x1, float y1, float x2, float y2, float x3, float y3) {
        curveTo(x1, y1, x2, y2, x3, y3);
    }

    /** Closes the current sub-path (short-scheme name). */
    public void b() {
        closePath();
    }

    public synchronized void reset() {
        numTypes = 0;
        numCoords = 0;
    }

    /** Clears the path (short-scheme name). */
    public void d() {
        reset();
    }

    public int getWindingRule() {
        return windingRule;
    }

    public void setWindingRule(int rule) {
        if (rule != m.WIND_EVEN_ODD && rule != m.WIND_NON_ZERO) {
            throw new IllegalArgumentException("winding rule must be WIND_EVEN_ODD or WIND_NON_ZERO");
        }
        windingRule = rule;
    }

    public void a(int rule) {
        setWindingRule(rule);
    }

    public void append(ag s, boolean connect) {
        append(s.getPathIterator(null), connect);
    }

    public void a(ag s, boolean connect) {
        append(s, connect);
    }

    public void append(m it, boolean connect) {
        float[] c = new float[6];
        while (!it.isDone()) {
            switch (it.currentSegment(c)) {
                case m.SEG_MOVETO:
                    // Differs from AWT Path2D.append in two ways. When connect is set and the path
                    // ends in a close, AWT joins with a lineTo, but this stub starts a new
                    // sub-path with a moveTo. When the incoming start equals the current point,
                    // AWT adds nothing, but this stub still adds a zero-length lineTo.
                    if (connect && numTypes > 0 && types[numTypes - 1] != m.SEG_CLOSE) {
                        lineTo(c[0], c[1]);
                    } else {
                        moveTo(c[0], c[1]);
                    }
                    break;
                case m.SEG_LINETO:
                    lineTo(c[0], c[1]);
                    break;
                case m.SEG_QUADTO:
                    quadTo(c[0], c[1], c[2], c[3]);
                    break;
                case m.SEG_CUBICTO:
                    curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
                    break;
                default:
                    closePath();
                    break;
            }
            connect = false;
            it.next();
        }
    }

    public void a(m it, boolean connect) {
        append(it, connect);
    }

    /** The last point given, or null if the path is empty. */
    public synchronized n getCurrentPoint() {
        if (numTypes == 0 || numCoords < 2) {
            return null;
        }
        if (types[numTypes - 1] == m.SEG_CLOSE) {
            for (int t = numTypes - 2, k = numCoords; t >= 0; t--) {
                k -= coordCount(types[t]);
                if (types[t] == m.SEG_MOVETO) {
                    return new n.b(coords[k], coords[k + 1]);
                }
            }
        }
        return new n.b(coords[numCoords - 2], coords[numCoords - 1]);
    }

    public n c() {
        return getCurrentPoint();
    }

    static int coordCount(int type) {
        switch (type) {
            case m.SEG_MOVETO:
            case m.SEG_LINETO:
                return 2;
            case m.SEG_QUADTO:
                return 4;
            case m.SEG_CUBICTO:
                return 6;
            default:
                return 0;
        }
    }

    public synchronized void transform(a at) {
        at.transform(coords, 0, coords, 0, numCoords / 2);
    }

    public void a(a at) {
        transform(at);
    }

    public synchronized ag createTransformedShape(a at) {
        i p = (i) clone();
        if (at != null) {
            p.transform(at);
        }
        return p;
    }

    public ag b(a at) {
        return createTransformedShape(at);
    }

    @Override
    public synchronized p getBounds2D() {
        if (numCoords == 0) {
            return new p.b();
        }
        float x1 = coords[0], y1 = coords[1], x2 = x1, y2 = y1;
        for (int k = 2; k < numCoords; k += 2) {
            x1 = Math.min(x1, coords[k]);
            x2 = Math.max(x2, coords[k]);
            y1 = Math.min(y1, coords[k + 1]);
            y2 = Math.max(y2, coords[k + 1]);
        }
        return new p.b(x1, y1, x2 - x1, y2 - y1);
    }

    @Override
    public ae getBounds() {
        return getBounds2D().getBounds();
    }

    /** The path as an android.graphics.Path, the fill type taken from the winding rule. */
    public synchronized android.graphics.Path toPath() {
        android.graphics.Path path = new android.graphics.Path();
        path.setFillType(windingRule == m.WIND_EVEN_ODD ? android.graphics.Path.FillType.EVEN_ODD
                : android.graphics.Path.FillType.WINDING);
        int k = 0;
        for (int t = 0; t < numTypes; t++) {
            switch (types[t]) {
                case m.SEG_MOVETO:
                    path.moveTo(coords[k], coords[k + 1]);
                    break;
                case m.SEG_LINETO:
                    path.lineTo(coords[k], coords[k + 1]);
                    break;
                case m.SEG_QUADTO:
                    path.quadTo(coords[k], coords[k + 1], coords[k + 2], coords[k + 3]);
                    break;
                case m.SEG_CUBICTO:
                    path.cubicTo(coords[k], coords[k + 1], coords[k + 2], coords[k + 3], coords[k + 4], coords[k + 5]);
                    break;
                default:
                    path.close();
                    break;
            }
            k += coordCount(types[t]);
        }
        return path;
    }

    /** Any shape as an android.graphics.Path. */
    public static android.graphics.Path toPath(ag s) {
        if (s instanceof i) {
            return ((i) s).toPath();
        }
        if (s instanceof c) {
            return ((c) s).toPath();
        }
        return new i(s).toPath();
    }

    /** An android Path as a path of line segments (curves flattened to within a quarter pixel). */
    public static i fromPath(android.graphics.Path path) {
        i out = new i(path.getFillType() == android.graphics.Path.FillType.EVEN_ODD ? m.WIND_EVEN_ODD
                : m.WIND_NON_ZERO);
        float[] pts = path.approximate(0.25f);
        float lastFraction = -1f;
        for (int k = 0; k + 2 < pts.length; k += 3) {
            // Each contour starts where the fraction repeats: the jump between two contours.
            if (k == 0 || pts[k] == lastFraction) {
                out.moveTo(pts[k + 1], pts[k + 2]);
            } else {
                out.lineTo(pts[k + 1], pts[k + 2]);
            }
            lastFraction = pts[k];
        }
        return out;
    }

    /** The filled area of an android Path as a region, for containment tests. */
    static android.graphics.Region region(android.graphics.Path path) {
        android.graphics.RectF b = new android.graphics.RectF();
        path.computeBounds(b, true);
        android.graphics.Region clip = new android.graphics.Region((int) Math.floor(b.left) - 1,
                (int) Math.floor(b.top) - 1, (int) Math.ceil(b.right) + 1, (int) Math.ceil(b.bottom) + 1);
        android.graphics.Region r = new android.graphics.Region();
        r.setPath(path, clip);
        return r;
    }

    /** Whether the point lies inside the shape's filled area (by the path's winding rule). */
    public static boolean contains(ag s, double x, double y) {
        android.graphics.Path path = toPath(s);
        android.graphics.RectF b = new android.graphics.RectF();
        path.computeBounds(b, true);
        if (x < b.left || x > b.right || y < b.top || y > b.bottom) {
            return false;
        }
        // Scale up so that fractional coordinates resolve inside the integer region.
        android.graphics.Matrix mx = new android.graphics.Matrix();
        // Tests the point against a 1/16-pixel raster of the filled path, so it is approximate.
        // For example, (2.03, 5.0) is tested as cell (32, 80). AWT Path2D instead counts exact
        // crossings of the lines and curves.
        mx.setScale(16f, 16f);
        path.transform(mx);
        return region(path).contains((int) Math.floor(x * 16), (int) Math.floor(y * 16));
    }

    public static boolean intersects(ag s, double x, double y, double w, double h) {
        if (w <= 0 || h <= 0) {
            return false;
        }
        android.graphics.Region r = region(toPath(s));
        // Compares against the path rasterized at whole pixels, with the rectangle rounded outward
        // to integer edges, so a rectangle that only comes near the shape can count as
        // intersecting. AWT's Path2D tests the exact curves.
        return r.op((int) Math.floor(x), (int) Math.floor(y), (int) Math.ceil(x + w), (int) Math.ceil(y + h),
                android.graphics.Region.Op.INTERSECT);
    }

    public static boolean contains(ag s, double x, double y, double w, double h) {
        if (w <= 0 || h <= 0) {
            return false;
        }
        android.graphics.Region r = region(toPath(s));
        android.graphics.Region rect = new android.graphics.Region((int) Math.floor(x), (int) Math.floor(y),
                (int) Math.ceil(x + w), (int) Math.ceil(y + h));
        return !rect.op(r, android.graphics.Region.Op.DIFFERENCE);
    }

    @Override
    public boolean contains(double x, double y) {
        return contains(this, x, y);
    }

    @Override
    public boolean contains(n pt) {
        return contains(pt.getX(), pt.getY());
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return intersects(this, x, y, w, h);
    }

    @Override
    public boolean intersects(p r) {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        return contains(this, x, y, w, h);
    }

    @Override
    public boolean contains(p r) {
        return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public m getPathIterator(final a at) {
        final byte[] t = java.util.Arrays.copyOf(types, numTypes);
        final float[] c = java.util.Arrays.copyOf(coords, numCoords);
        final int rule = windingRule;
        return new m() {
            int ti;
            int ci;

            public int getWindingRule() {
                return rule;
            }

            public boolean isDone() {
                return ti >= t.length;
            }

            public void next() {
                ci += coordCount(t[ti]);
                ti++;
            }

            public int currentSegment(float[] out) {
                int type = t[ti];
                int cnt = coordCount(type);
                if (at != null) {
                    at.transform(c, ci, out, 0, cnt / 2);
                } else {
                    System.arraycopy(c, ci, out, 0, cnt);
                }
                return type;
            }

            public int currentSegment(double[] out) {
                float[] f = new float[6];
                int type = currentSegment(f);
                for (int k = 0; k < coordCount(type); k++) {
                    out[k] = f[k];
                }
                return type;
            }
        };
    }

    @Override
    public m getPathIterator(a at, double flatness) {
        // Flattens with a fixed chord count per curve, capped at 1024 and taken from the curve's
        // second differences, rather than the recursive halving (limit 10) of AWT's
        // FlatteningPathIterator. The vertices returned can therefore differ from AWT's, though
        // they stay near the curve.
        return flatten(flatness).getPathIterator(at);
    }

    /** The path with its curves replaced by chords that stay within the flatness. */
    public synchronized i flatten(double flatness) {
        double f = Math.max(flatness, 1e-6);
        i out = new i(windingRule);
        int k = 0;
        float lx = 0, ly = 0;
        for (int t = 0; t < numTypes; t++) {
            float[] c = coords;
            switch (types[t]) {
                case m.SEG_MOVETO:
                    out.moveTo(c[k], c[k + 1]);
                    lx = c[k];
                    ly = c[k + 1];
                    break;
                case m.SEG_LINETO:
                    out.lineTo(c[k], c[k + 1]);
                    lx = c[k];
                    ly = c[k + 1];
                    break;
                case m.SEG_QUADTO: {
                    double d = Math.hypot(lx - 2 * c[k] + c[k + 2], ly - 2 * c[k + 1] + c[k + 3]);
                    int n = (int) Math.min(1024, Math.max(1, Math.ceil(Math.sqrt(d / (4 * f)))));
                    for (int s = 1; s <= n; s++) {
                        double u = (double) s / n, v = 1 - u;
                        out.lineTo(v * v * lx + 2 * v * u * c[k] + u * u * c[k + 2],
                                v * v * ly + 2 * v * u * c[k + 1] + u * u * c[k + 3]);
                    }
                    lx = c[k + 2];
                    ly = c[k + 3];
                    break;
                }
                case m.SEG_CUBICTO: {
                    double d = Math.max(Math.hypot(lx - 2 * c[k] + c[k + 2], ly - 2 * c[k + 1] + c[k + 3]),
                            Math.hypot(c[k] - 2 * c[k + 2] + c[k + 4], c[k + 1] - 2 * c[k + 3] + c[k + 5]));
                    int n = (int) Math.min(1024, Math.max(1, Math.ceil(Math.sqrt(0.75 * d / f))));
                    for (int s = 1; s <= n; s++) {
                        double u = (double) s / n, v = 1 - u;
                        out.lineTo(v * v * v * lx + 3 * v * v * u * c[k] + 3 * v * u * u * c[k + 2] + u * u * u * c[k + 4],
                                v * v * v * ly + 3 * v * v * u * c[k + 1] + 3 * v * u * u * c[k + 3] + u * u * u * c[k + 5]);
                    }
                    lx = c[k + 4];
                    ly = c[k + 5];
                    break;
                }
                default:
                    out.closePath();
                    break;
            }
            k += coordCount(types[t]);
        }
        return out;
    }

    @Override
    public Object clone() {
        try {
            i p = (i) super.clone();
            p.types = types.clone();
            p.coords = coords.clone();
            return p;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /** Same as getWindingRule: m.WIND_EVEN_ODD (0) or m.WIND_NON_ZERO (1). */
    public int getFillRule() {
        return getWindingRule();
    }
}
