/*
 * Holds a validated, immutable stroke and maps it onto Android Paint settings, which also produce
 * the outline it makes of a shape.
 */
package com.android.a.a;

/*
 * Stands in for the AWT-style graphics port's basic stroke (java.awt.BasicStroke): width, cap, join,
 * miter limit and dash pattern, applied to an android.graphics.Paint (with a DashPathEffect).
 * Short-scheme members: a() line width.
 */
public class e_2 implements ah {

    public static final int JOIN_MITER = 0;
    public static final int JOIN_ROUND = 1;
    public static final int JOIN_BEVEL = 2;
    public static final int CAP_BUTT = 0;
    public static final int CAP_ROUND = 1;
    public static final int CAP_SQUARE = 2;

    private final float width;
    private final int cap;
    private final int join;
    private final float miterLimit;
    private final float[] dash;
    private final float dashPhase;

    public e_2() {
        this(1f, CAP_SQUARE, JOIN_MITER, 10f, null, 0f);
    }

    public e_2(float width) {
        this(width, CAP_SQUARE, JOIN_MITER, 10f, null, 0f);
    }

    public e_2(float width, int cap, int join) {
        this(width, cap, join, 10f, null, 0f);
    }

    public e_2(float width, int cap, int join, float miterLimit) {
        this(width, cap, join, miterLimit, null, 0f);
    }

    public e_2(float width, int cap, int join, float miterLimit, float[] dash, float dashPhase) {
        if (width < 0f) {
            throw new IllegalArgumentException("negative width");
        }
        if (cap != CAP_BUTT && cap != CAP_ROUND && cap != CAP_SQUARE) {
            throw new IllegalArgumentException("illegal end cap value");
        }
        if (join == JOIN_MITER) {
            if (miterLimit < 1f) {
                throw new IllegalArgumentException("miter limit < 1");
            }
        } else if (join != JOIN_ROUND && join != JOIN_BEVEL) {
            throw new IllegalArgumentException("illegal line join value");
        }
        if (dash != null) {
            if (dashPhase < 0f) {
                throw new IllegalArgumentException("negative dash phase");
            }
            boolean allZero = true;
            for (float d : dash) {
                if (d > 0f) {
                    allZero = false;
                } else if (d < 0f) {
                    throw new IllegalArgumentException("negative dash length");
                }
            }
            if (allZero) {
                throw new IllegalArgumentException("dash lengths all zero");
            }
        }
        this.width = width;
        this.cap = cap;
        this.join = join;
        this.miterLimit = miterLimit;
        this.dash = dash != null ? dash.clone() : null;
        this.dashPhase = dashPhase;
    }

    public float getLineWidth() {
        return width;
    }

    public float a() {
        return width;
    }

    public int b() {
        return cap;
    }

    public int c() {
        return join;
    }

    public float d() {
        return miterLimit;
    }

    public float[] e() {
        return getDashArray();
    }

    public float g() {
        return dashPhase;
    }

    public ag a(ag s) {
        return createStrokedShape(s);
    }

    /** Whether the stroke is dashed. */
    public boolean f() {
        return dash != null;
    }

    public int getCapStyle() {
        return cap;
    }

    public int getJoinStyle() {
        return join;
    }

    public float getStrokeWidth() {
        return width;
    }

    public int getEndCap() {
        return cap;
    }

    public int getLineJoin() {
        return join;
    }

    public float getMiterLimit() {
        return miterLimit;
    }

    public float[] getDashArray() {
        return dash != null ? dash.clone() : null;
    }

    public float getDashPhase() {
        return dashPhase;
    }

    /** Sets an android Paint's stroke to this one. */
    public void applyTo(android.graphics.Paint p) {
        p.setStrokeWidth(width);
        p.setStrokeCap(cap == CAP_BUTT ? android.graphics.Paint.Cap.BUTT
                : cap == CAP_ROUND ? android.graphics.Paint.Cap.ROUND : android.graphics.Paint.Cap.SQUARE);
        p.setStrokeJoin(join == JOIN_MITER ? android.graphics.Paint.Join.MITER
                : join == JOIN_ROUND ? android.graphics.Paint.Join.ROUND : android.graphics.Paint.Join.BEVEL);
        p.setStrokeMiter(miterLimit);
        if (dash != null) {
            // An odd-length dash array is repeated once because DashPathEffect takes on/off pairs;
            // AWT cycles an odd array, so doubling keeps that pattern.
            float[] intervals = dash.length % 2 == 0 ? dash : java.util.Arrays.copyOf(dash, dash.length * 2);
            if (intervals != dash) {
                System.arraycopy(dash, 0, intervals, dash.length, dash.length);
            }
            p.setPathEffect(new android.graphics.DashPathEffect(intervals, dashPhase));
        } else {
            p.setPathEffect(null);
        }
    }

    @Override
    public ag createStrokedShape(ag s) {
        android.graphics.Paint p = new android.graphics.Paint();
        p.setStyle(android.graphics.Paint.Style.STROKE);
        applyTo(p);
        android.graphics.Path out = new android.graphics.Path();
        // The outline comes from Android's stroker via Paint.getFillPath, not AWT's, so its path
        // can differ from what BasicStroke gives.
        p.getFillPath(com.android.a.a.d.i.toPath(s), out);
        return com.android.a.a.d.i.fromPath(out);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof e_2)) {
            return false;
        }
        e_2 b = (e_2) o;
        // Unlike BasicStroke, which compares dash phase only when a dash array is set, this also
        // separates undashed strokes that differ only in phase.
        return width == b.width && cap == b.cap && join == b.join && miterLimit == b.miterLimit
                && java.util.Arrays.equals(dash, b.dash) && dashPhase == b.dashPhase;
    }

    @Override
    public int hashCode() {
        int h = Float.floatToIntBits(width);
        h = h * 31 + cap;
        h = h * 31 + join;
        h = h * 31 + Float.floatToIntBits(miterLimit);
        if (dash != null) {
            h = h * 31 + Float.floatToIntBits(dashPhase);
            h = h * 31 + java.util.Arrays.hashCode(dash);
        }
        return h;
    }

    /** Same as createStrokedShape: the outline that this stroke paints around the shape. */
    public ag stroke(ag s) {
        return createStrokedShape(s);
    }
}
