package com.android.a.a;

/* Stands in for the AWT-style graphics port's shape interface (java.awt.Shape) that the office draws with. */
public interface ag {

    ae getBounds();

    com.android.a.a.d.p getBounds2D();

    boolean contains(double x, double y);

    boolean contains(com.android.a.a.d.n p);

    boolean intersects(double x, double y, double w, double h);

    boolean intersects(com.android.a.a.d.p r);

    boolean contains(double x, double y, double w, double h);

    boolean contains(com.android.a.a.d.p r);

    com.android.a.a.d.m getPathIterator(com.android.a.a.d.a at);

    com.android.a.a.d.m getPathIterator(com.android.a.a.d.a at, double flatness);
}
