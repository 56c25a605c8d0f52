/*
 * Paints through getShader, an android.graphics.LinearGradient between the two points: a cyclic
 * gradient mirrors back and forth past the points and an acyclic one holds the end colours, as
 * java.awt.GradientPaint does.
 */
package com.android.a.a;

/*
 * Stands in for the AWT-style graphics port's two-colour gradient (java.awt.GradientPaint), filled
 * through an android.graphics.LinearGradient.
 */
public class n implements aa {

    private final com.android.a.a.d.n p1;
    private final com.android.a.a.d.n p2;
    private final g c1;
    private final g c2;
    private final boolean cyclic;

    public n(float x1, float y1, g color1, float x2, float y2, g color2) {
        this(x1, y1, color1, x2, y2, color2, false);
    }

    public n(float x1, float y1, g color1, float x2, float y2, g color2, boolean cyclic) {
        if (color1 == null || color2 == null) {
            throw new NullPointerException("Colors cannot be null");
        }
        p1 = new com.android.a.a.d.n.b(x1, y1);
        p2 = new com.android.a.a.d.n.b(x2, y2);
        c1 = color1;
        c2 = color2;
        this.cyclic = cyclic;
    }

    public n(com.android.a.a.d.n pt1, g color1, com.android.a.a.d.n pt2, g color2) {
        this((float) pt1.getX(), (float) pt1.getY(), color1, (float) pt2.getX(), (float) pt2.getY(), color2, false);
    }

    public n(com.android.a.a.d.n pt1, g color1, com.android.a.a.d.n pt2, g color2, boolean cyclic) {
        this((float) pt1.getX(), (float) pt1.getY(), color1, (float) pt2.getX(), (float) pt2.getY(), color2, cyclic);
    }

    public g a() {
        return c1;
    }

    public g b() {
        return c2;
    }

    public com.android.a.a.d.n c() {
        return getPoint1();
    }

    public com.android.a.a.d.n d() {
        return getPoint2();
    }

    public com.android.a.a.d.n getPoint1() {
        return (com.android.a.a.d.n) p1.clone();
    }

    public com.android.a.a.d.n getPoint2() {
        return (com.android.a.a.d.n) p2.clone();
    }

    public g getColor1() {
        return c1;
    }

    public g getColor2() {
        return c2;
    }

    public boolean isCyclic() {
        return cyclic;
    }

    @Override
    public android.graphics.Shader getShader() {
        return new android.graphics.LinearGradient((float) p1.getX(), (float) p1.getY(), (float) p2.getX(),
                (float) p2.getY(), c1.d(), c2.d(),
                cyclic ? android.graphics.Shader.TileMode.MIRROR : android.graphics.Shader.TileMode.CLAMP);
    }

    /** Same as getColor1: the colour at the first point. */
    public g getStartColor() {
        return getColor1();
    }

    /** Same as getColor2: the colour at the second point. */
    public g getEndColor() {
        return getColor2();
    }
}
