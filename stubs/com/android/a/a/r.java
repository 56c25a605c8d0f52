package com.android.a.a;

/* Stands in for the AWT-style graphics port's graphics configuration (java.awt.GraphicsConfiguration) of the screen. */
public class r {

    public com.android.a.a.d.a getDefaultTransform() {
        return new com.android.a.a.d.a();
    }

    public com.android.a.a.d.a getNormalizingTransform() {
        return new com.android.a.a.d.a();
    }

    public ae getBounds() {
        android.util.DisplayMetrics dm = android.content.res.Resources.getSystem().getDisplayMetrics();
        return new ae(0, 0, dm.widthPixels, dm.heightPixels);
    }

    public com.android.a.a.e.e createCompatibleImage(int width, int height) {
        return new com.android.a.a.e.e(width, height, com.android.a.a.e.e.TYPE_INT_ARGB);
    }

    public com.android.a.a.e.e createCompatibleImage(int width, int height, int transparency) {
        return createCompatibleImage(width, height);
    }
}
