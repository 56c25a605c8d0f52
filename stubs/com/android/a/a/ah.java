package com.android.a.a;

/* Stands in for the AWT-style graphics port's stroke interface (java.awt.Stroke). */
public interface ah {

    /** The outline of the given shape as this stroke draws it. */
    ag createStrokedShape(ag s);
}
