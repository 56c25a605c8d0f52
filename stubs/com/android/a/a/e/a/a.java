package com.android.a.a.e.a;

/* Stands in for the AWT-style graphics port's render context (java.awt.image.renderable.RenderContext): the transform a rendering is made for. */
public class a {

    private final com.android.a.a.d.a transform;

    public a(com.android.a.a.d.a usr2dev) {
        transform = new com.android.a.a.d.a(usr2dev);
    }

    public com.android.a.a.d.a getTransform() {
        return new com.android.a.a.d.a(transform);
    }
}
