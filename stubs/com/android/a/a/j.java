package com.android.a.a;

/*
 * Stands in for the AWT-style graphics port's size (java.awt.Dimension), fields a (width) and
 * b (height). Short-scheme members: a(w, h) setSize, a() width, b() height (as doubles).
 */
public class j implements Cloneable, java.io.Serializable {

    private static final long serialVersionUID = 4723952579491349524L;

    public int a;
    public int b;

    public j() {
    }

    public j(int width, int height) {
        a = width;
        b = height;
    }


    /** A size of width by height, each rounded up to a whole pixel (as setSize(double, double)). */
    public j(double width, double height) {
        setSize(width, height);
    }

    public j(j d) {
        this(d.a, d.b);
    }

    public double a() {
        return a;
    }

    public double b() {
        return b;
    }

    public double getWidth() {
        return a;
    }

    public double getHeight() {
        return b;
    }

    public void setSize(int width, int height) {
        a = width;
        b = height;
    }

    public void setSize(double width, double height) {
        a = (int) Math.ceil(width);
        b = (int) Math.ceil(height);
    }

    public void setSize(j d) {
        setSize(d.a, d.b);
    }

    public void a(int width, int height) {
        setSize(width, height);
    }


    /** Same as setSize(width, height) for fractional sizes. */
    public void a(double width, double height) {
        setSize(width, height);
    }

    public j getSize() {
        return new j(a, b);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof j && ((j) o).a == a && ((j) o).b == b;
    }

    @Override
    public int hashCode() {
        int sum = a + b;
        return sum * (sum + 1) / 2 + a;
    }

    @Override
    public Object clone() {
        return new j(a, b);
    }

    @Override
    public String toString() {
        return getClass().getName() + "[width=" + a + ",height=" + b + "]";
    }
}
