package com.android.a.a;

/* Stands in for the AWT-style graphics port's composite context (java.awt.CompositeContext). */
public interface i {

    void dispose();

    void compose(com.android.a.a.e.ah src, com.android.a.a.e.ah dstIn, com.android.a.a.e.ap dstOut);
}
