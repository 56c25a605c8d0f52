package com.android.a.a.e;

/*
 * Stands in for the AWT-style graphics port's transform operation (java.awt.image.AffineTransformOp):
 * draws an image through a transform into a new image. Short-scheme member: a() the transform.
 */
public class a_2 implements f {

    public static final int TYPE_NEAREST_NEIGHBOR = 1;
    public static final int TYPE_BILINEAR = 2;
    public static final int TYPE_BICUBIC = 3;

    private final com.android.a.a.d.a xform;
    private final int type;

    public a_2(com.android.a.a.d.a xform, int interpolationType) {
        this.xform = new com.android.a.a.d.a(xform);
        this.type = interpolationType;
    }

    public com.android.a.a.d.a a() {
        return new com.android.a.a.d.a(xform);
    }

    public int getInterpolationType() {
        return type;
    }

    @Override
    public e filter(e src, e dst) {
        com.android.a.a.d.p b = xform.createTransformedShape(new com.android.a.a.ae(0, 0, src.getWidth(), src.getHeight()))
                .getBounds2D();
        if (dst == null) {
            dst = new e(Math.max(1, (int) Math.ceil(b.getMaxX())), Math.max(1, (int) Math.ceil(b.getMaxY())), src.getType());
        }
        android.graphics.Paint p = new android.graphics.Paint();
        // Bicubic gets the same bitmap filtering as bilinear here, while the library interpolates
        // bicubically.
        p.setFilterBitmap(type != TYPE_NEAREST_NEIGHBOR);
        dst.getCanvas().drawBitmap(src.getBitmap(), xform.toMatrix(), p);
        return dst;
    }
}
