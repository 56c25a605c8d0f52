package emo.drawing.util;

import com.android.a.a.d.n;
import com.android.a.a.q;

import app.shape.edit.CurveUtil;
import emo.drawing.shape.ShapeObject;

/**
 * Paints what lies behind a shape before the shape itself: its shadow (the outline moved by the
 * shadow offset). Shared by all shapes.
 */
public final class BackdropPainter {

    private static final BackdropPainter INSTANCE = new BackdropPainter();

    private BackdropPainter() {
    }

    public static BackdropPainter getInstance() {
        return INSTANCE;
    }

    /**
     * Paints the backdrop of shape at the scale sx, sy and offset; focusType is the paint (cache)
     * state the shape paints in. A shape with no shadow paints nothing here.
     */
    public void paint(q g, ShapeObject shape, double sx, double sy, n offset, int focusType, boolean print) {
        if (g == null || shape == null) {
            return;
        }
        if (CurveUtil.hasShadow(shape)) {
            shape.paintShadow(g, sx, sy, offset, false, focusType, print);
        }
    }
}
