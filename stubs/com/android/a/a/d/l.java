package com.android.a.a.d;

/* Stands in for the AWT-style graphics port's java.awt.geom.NoninvertibleTransformException. */
public class l extends Exception {

    private static final long serialVersionUID = 6137225240503990466L;

    public l(String s) {
        super(s);
    }
}
