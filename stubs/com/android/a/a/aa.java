package com.android.a.a;

/* Stands in for the AWT-style graphics port's paint interface (java.awt.Paint): colours, gradients, textures. */
public interface aa {

    /**
     * The android Shader that fills with this paint, or null when the paint is a plain colour or
     * the graphics that draws it sets the Paint up itself.
     */
    default android.graphics.Shader getShader() {
        return null;
    }

    /**
     * A context that gives the paint's pixels in device space: the paint's shader (or colour) is
     * drawn, through the transform, into each raster asked for.
     */
    default ab createContext(com.android.a.a.e.h cm, ae deviceBounds, com.android.a.a.d.p userBounds,
            com.android.a.a.d.a xform, af hints) {
        final aa self = this;
        final android.graphics.Matrix matrix = xform != null ? xform.toMatrix() : new android.graphics.Matrix();
        return new ab() {
            public void dispose() {
            }

            public com.android.a.a.e.h getColorModel() {
                return com.android.a.a.e.h.getRGBdefault();
            }

            public com.android.a.a.e.ah getRaster(int x, int y, int w, int h) {
                android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(Math.max(1, w), Math.max(1, h),
                        android.graphics.Bitmap.Config.ARGB_8888);
                android.graphics.Canvas canvas = new android.graphics.Canvas(bm);
                canvas.translate(-x, -y);
                canvas.concat(matrix);
                android.graphics.Paint p = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
                if (self instanceof g) {
                    p.setColor(((g) self).d());
                } else {
                    p.setShader(self.getShader());
                }
                canvas.drawPaint(p);
                com.android.a.a.e.ap raster = com.android.a.a.e.ah.createWritableRaster(w, h);
                bm.getPixels(raster.getPixels(), 0, w, 0, 0, w, h);
                return raster;
            }
        };
    }
}
