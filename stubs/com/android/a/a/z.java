/*
 * Insets held as four public ints and compared field by field; hashCode mixes them by 31 per step,
 * which is a different formula from java.awt.Insets' own.
 */
package com.android.a.a;

/* Stands in for the AWT-style graphics port's java.awt.Insets: fields a (top), b (left), c (bottom), d (right). */
public class z implements Cloneable, java.io.Serializable {

    private static final long serialVersionUID = -2272572637695466749L;

    public int a;
    public int b;
    public int c;
    public int d;

    public z(int top, int left, int bottom, int right) {
        a = top;
        b = left;
        c = bottom;
        d = right;
    }

    public void set(int top, int left, int bottom, int right) {
        a = top;
        b = left;
        c = bottom;
        d = right;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof z)) {
            return false;
        }
        z i = (z) o;
        return a == i.a && b == i.b && c == i.c && d == i.d;
    }

    @Override
    public int hashCode() {
        return ((a * 31 + b) * 31 + c) * 31 + d;
    }

    @Override
    public Object clone() {
        return new z(a, b, c, d);
    }

    @Override
    public String toString() {
        return getClass().getName() + "[top=" + a + ",left=" + b + ",bottom=" + c + ",right=" + d + "]";
    }
}
