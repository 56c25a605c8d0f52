/*
 * Converts the given path segment by segment into an Android Path, lets a Paint set to this width,
 * cap and join compute the area its stroke covers, then samples that area's outline into straight
 * segments and returns them as a new non-zero GeneralPath. Width, cap and join are fixed when the
 * stroke is made.
 */
package com.belbevan.java.awt;

import android.graphics.Paint;
import android.graphics.Path;

import com.belbevan.java.awt.geom.GeneralPath;
import com.belbevan.java.awt.geom.PathIterator;

/**
 * A pen of one width with a cap and join style; createStrokedShape gives the outline that
 * filling draws the stroke with. The outline is made by Android's stroker and flattened back.
 */
public class BasicStroke {

    public static final int CAP_BUTT = 0;
    public static final int CAP_ROUND = 1;
    public static final int CAP_SQUARE = 2;
    public static final int JOIN_MITER = 0;
    public static final int JOIN_ROUND = 1;
    public static final int JOIN_BEVEL = 2;

    private final float width;
    private final int cap;
    private final int join;

    public BasicStroke(float width, int cap, int join) {
        this.width = width;
        this.cap = cap;
        this.join = join;
    }

    /**
     * The one-argument form uses square caps and miter joins.
     */
    public BasicStroke(float width) {
        this(width, CAP_SQUARE, JOIN_MITER);
    }

    public float getLineWidth() {
        return width;
    }

    public int getEndCap() {
        return cap;
    }

    public int getLineJoin() {
        return join;
    }

    public GeneralPath createStrokedShape(GeneralPath shape) {
        Path src = new Path();
        float[] c = new float[6];
        // The iterator is asked for untransformed points; SEG_CLOSE and any type outside the four
        // listed fall to default and close the current Android contour.
        for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
            switch (it.currentSegment(c)) {
                case PathIterator.SEG_MOVETO:
                    src.moveTo(c[0], c[1]);
                    break;
                case PathIterator.SEG_LINETO:
                    src.lineTo(c[0], c[1]);
                    break;
                case PathIterator.SEG_QUADTO:
                    src.quadTo(c[0], c[1], c[2], c[3]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    src.cubicTo(c[0], c[1], c[2], c[3], c[4], c[5]);
                    break;
                default:
                    src.close();
                    break;
            }
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        // Cap values other than CAP_ROUND and CAP_SQUARE become BUTT, and join values other than
        // JOIN_ROUND and JOIN_BEVEL become MITER.
        paint.setStrokeCap(cap == CAP_ROUND ? Paint.Cap.ROUND : cap == CAP_SQUARE ? Paint.Cap.SQUARE : Paint.Cap.BUTT);
        paint.setStrokeJoin(join == JOIN_ROUND ? Paint.Join.ROUND : join == JOIN_BEVEL ? Paint.Join.BEVEL : Paint.Join.MITER);
        Path outline = new Path();
        // getFillPath writes the stroked area of src into outline, which is then a shape to fill
        // rather than a line.
        paint.getFillPath(src, outline);
        // approximate gives (fraction, x, y) triples; a repeated fraction starts a new contour
        float[] pts = outline.approximate(0.5f);
        GeneralPath result = new GeneralPath(PathIterator.WIND_NON_ZERO);
        // Only whole triples are read. With nine floats, i is 0, 3 and 6: at 0 it moves to
        // (pts[1], pts[2]); at 3, if pts[3] equals pts[0], the contour is closed and a new move is
        // made, otherwise a line is drawn.
        for (int i = 0; i + 2 < pts.length; i += 3) {
            if (i == 0 || pts[i] == pts[i - 3]) {
                if (i > 0) {
                    result.closePath();
                }
                result.moveTo(pts[i + 1], pts[i + 2]);
            } else {
                result.lineTo(pts[i + 1], pts[i + 2]);
            }
        }
        // Closes the last contour; an empty outline leaves the result with no segments.
        if (pts.length > 0) {
            result.closePath();
        }
        return result;
    }
}
