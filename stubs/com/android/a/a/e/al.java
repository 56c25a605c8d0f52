package com.android.a.a.e;

/* Stands in for the graphics port's render state of an image graphics (held by AndroidCanvasHolder, no members called). */
public class al {
}
