package com.android.a.a.e.a;

/* Stands in for the AWT-style graphics port's renderable image (java.awt.image.renderable.RenderableImage). */
public interface b {

    com.android.a.a.e.aj createDefaultRendering();

    /** A rendering for the context (short-scheme name of createRendering). */
    com.android.a.a.e.aj a(com.android.a.a.e.a.a context);
}
