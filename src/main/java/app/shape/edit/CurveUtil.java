package app.shape.edit;

import com.android.a.a.ag;
import com.android.a.a.d.i;
import com.android.a.a.d.m;
import com.android.a.a.d.n;

import java.util.ArrayList;

import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;

/**
 * Curve and line geometry of shapes: the kinds of line shapes, compound lines (double, thick-thin,
 * thin-thick, triple) split into sub-lines, flattening a path into coordinates and back, offsetting
 * a line sideways, turning points with the shape they belong to, and the effect flags that decide
 * how a shape is drawn.
 */
public final class CurveUtil {

    /** Shape types of line shapes. */
    private static final int LINE = 20;
    private static final int ARC = 19;
    private static final int CURVE = 37;
    private static final int CONNECTOR = 32;
    private static final int POLYLINE = 38;
    private static final int FREEFORM = 39;

    /**
     * Compound line styles: for each sub-line its width and the offset of its centre, both as
     * fractions of the whole line width. Style 1 double, 2 thick-thin, 3 thin-thick, 4 triple.
     */
    private static final float[][][] COMPOUND = {
            {{1f}, {0f}},
            {{1f / 3f, 1f / 3f}, {-1f / 3f, 1f / 3f}},
            {{1f / 2f, 1f / 6f}, {-1f / 4f, 5f / 12f}},
            {{1f / 6f, 1f / 2f}, {-5f / 12f, 1f / 4f}},
            {{1f / 6f, 1f / 3f, 1f / 6f}, {-5f / 12f, 0f, 5f / 12f}},
    };

    private CurveUtil() {
    }

    // ------------------------------------------------------------------ kinds of shapes

    public static boolean isCurve(EditableObject obj) {
        if (obj == null) {
            return false;
        }
        int t = obj.getShapeType();
        return t == LINE || t == ARC || t == CURVE || t == CONNECTOR || t == POLYLINE || t == FREEFORM;
    }

    public static boolean isCurveShape(ShapeObject obj) {
        return obj != null && (obj.getShapeType() == CURVE || obj.getShapeType() == ARC);
    }

    public static boolean isArc(EditableObject obj) {
        return obj != null && obj.getShapeType() == ARC;
    }

    public static boolean isPolyline(EditableObject obj) {
        return obj != null && obj.getShapeType() == POLYLINE;
    }

    public static boolean isFreeform(EditableObject obj) {
        return obj != null && obj.getShapeType() == FREEFORM;
    }

    public static boolean isFreeForm(EditableObject obj) {
        return isFreeform(obj) || isPolyline(obj);
    }

    public static boolean isConnector(EditableObject obj) {
        return obj != null && (obj.getShapeType() == CONNECTOR || obj.isConnector());
    }

    /** Arrow heads are drawn only on open line shapes. */
    public static boolean isSupported(EditableObject obj, int arrowType) {
        return isCurve(obj) && arrowType >= 0;
    }

    public static boolean hasMultipleLines(ShapeObject obj, int compoundStyle) {
        return compoundStyle > 0 && compoundStyle < COMPOUND.length && !isCurveShape(obj);
    }

    // ------------------------------------------------------------------ effect flags

    public static boolean isHidden(ShapeObject obj) {
        return obj.isHidden() || obj.isHidden2();
    }

    public static boolean isInvisible(ShapeObject obj) {
        return obj.isVisibleState();
    }

    public static boolean isCachedLayout(ShapeObject obj) {
        return obj.getCachedContent() != null;
    }

    public static boolean hasShadow(ShapeObject obj) {
        return obj.hasShadowFlag();
    }

    public static boolean hasGlow(ShapeObject obj) {
        return LayoutHelper.getGlowType(obj.getPage(), obj.getAttrType2(), obj.getAttrF()) > 0;
    }

    public static boolean hasReflection(ShapeObject obj) {
        return obj.getReflectGeometry() != null;
    }

    public static boolean hasBackdrop(ShapeObject obj) {
        return hasShadow(obj) || hasGlow(obj);
    }

    public static boolean hasEffect(ShapeObject obj) {
        return hasShadow(obj) || hasGlow(obj) || hasReflection(obj);
    }

    /** As hasEffect(obj), or when the effect style (an index above 0) is set. */
    public static boolean hasEffect(ShapeObject obj, int effectStyle) {
        return effectStyle > 0 || hasEffect(obj);
    }

    /** Inner shadows are not drawn under pictures, which cover them. */
    public static boolean isInnerShadowSkipped(ShapeObject obj) {
        return obj.isPicture();
    }

    // ------------------------------------------------------------------ compound lines

    /**
     * The widths of the sub-lines of a compound line of the given total width; the offsets of
     * their centres are added to offsets. A minimum width above 0 keeps each sub-line at least
     * that wide. The array is reused when it has the right length.
     */
    public static float[] computeDashArray(int style, float size, float minWidth, float[] widths, ArrayList offsets) {
        float[][] c = COMPOUND[style > 0 && style < COMPOUND.length ? style : 0];
        int n = c[0].length;
        if (widths == null || widths.length != n) {
            widths = new float[n];
        }
        for (int k = 0; k < n; k++) {
            widths[k] = Math.max(c[0][k] * size, minWidth > 0 ? minWidth : 0);
            if (offsets != null) {
                offsets.add(Float.valueOf(c[1][k] * size));
            }
        }
        return widths;
    }

    // ------------------------------------------------------------------ paths

    /** Flattens a shape into x, y pairs; the segment type of each pair goes into types. */
    public static float[] getCoordinates(ag shape, float[] reuse, ArrayList types) {
        ArrayList<Float> out = new ArrayList<>();
        float[] seg = new float[6];
        for (m it = shape.getPathIterator(null); !it.isDone(); it.next()) {
            int t = it.currentSegment(seg);
            int pairs = t == m.SEG_QUADTO ? 2 : t == m.SEG_CUBICTO ? 3 : t == m.SEG_CLOSE ? 0 : 1;
            for (int k = 0; k < pairs; k++) {
                out.add(seg[k * 2]);
                out.add(seg[k * 2 + 1]);
            }
            if (types != null) {
                types.add(Integer.valueOf(t));
            }
        }
        float[] f = reuse != null && reuse.length == out.size() ? reuse : new float[out.size()];
        for (int k = 0; k < f.length; k++) {
            f[k] = out.get(k);
        }
        return f;
    }

    /** Builds a path from coordinates and segment types as getCoordinates gives them. */
    public static i buildPath(i path, float[] c, int[] types) {
        if (path == null) {
            path = new i();
        }
        int p = 0;
        for (int t : types) {
            switch (t) {
                case m.SEG_MOVETO:
                    path.moveTo(c[p], c[p + 1]);
                    p += 2;
                    break;
                case m.SEG_LINETO:
                    path.lineTo(c[p], c[p + 1]);
                    p += 2;
                    break;
                case m.SEG_QUADTO:
                    path.quadTo(c[p], c[p + 1], c[p + 2], c[p + 3]);
                    p += 4;
                    break;
                case m.SEG_CUBICTO:
                    path.curveTo(c[p], c[p + 1], c[p + 2], c[p + 3], c[p + 4], c[p + 5]);
                    p += 6;
                    break;
                default:
                    path.closePath();
                    break;
            }
        }
        return path;
    }

    /**
     * Shifts every point sideways by offset, along the normal of the line through its
     * neighbours, keeping the outline's direction: positive offsets go to the left of travel.
     */
    public static float[] offsetCoordinates(float[] c, float[] reuse, float[] buffer, float offset, ag shape) {
        int n = c.length / 2;
        float[] out = reuse != null && reuse.length == c.length ? reuse : new float[c.length];
        for (int k = 0; k < n; k++) {
            int a = Math.max(0, k - 1);
            int b = Math.min(n - 1, k + 1);
            float dx = c[b * 2] - c[a * 2];
            float dy = c[b * 2 + 1] - c[a * 2 + 1];
            float len = (float) Math.hypot(dx, dy);
            float nx = len == 0 ? 0 : -dy / len;
            float ny = len == 0 ? 0 : dx / len;
            out[k * 2] = c[k * 2] + nx * offset;
            out[k * 2 + 1] = c[k * 2 + 1] + ny * offset;
        }
        return out;
    }

    /**
     * Offsets an end point of a curve sideways, along the normal of the curve's chord (from the
     * first to the last coordinate).
     */
    public static float[] offsetEndPoint(emo.elbow.ArcShape curve, float x, float y, float offset, float[] buffer) {
        float[] out = buffer != null && buffer.length >= 2 ? buffer : new float[2];
        float[] c = curve == null ? null : curve.coordinates;
        float dx = 0;
        float dy = 0;
        if (c != null && c.length >= 4) {
            dx = c[c.length - 2] - c[0];
            dy = c[c.length - 1] - c[1];
        }
        float len = (float) Math.hypot(dx, dy);
        out[0] = x + (len == 0 ? 0 : -dy / len * offset);
        out[1] = y + (len == 0 ? 0 : dx / len * offset);
        return out;
    }

    // ------------------------------------------------------------------ points and outlines

    /** Turns a point about the centre of a shape by the shape's angle (back again on inverse). */
    public static n rotatePoint(n p, EditableObject obj, boolean inverse) {
        if (p == null || obj == null) {
            return p;
        }
        double a = Math.toRadians(obj.getRotationAngle()) * (inverse ? -1 : 1);
        if (a == 0) {
            return p;
        }
        double cx = obj.getX() + obj.getWidth() / 2.0;
        double cy = obj.getY() + obj.getHeight() / 2.0;
        double dx = p.a() - cx;
        double dy = p.b() - cy;
        return new n.a(cx + dx * Math.cos(a) - dy * Math.sin(a), cy + dx * Math.sin(a) + dy * Math.cos(a));
    }

    /** Turns a point with a shape and mirrors it with the shape's flips. */
    public static n transformPoint(n p, EditableObject obj, boolean inverse) {
        if (p == null || obj == null) {
            return p;
        }
        double cx = obj.getX() + obj.getWidth() / 2.0;
        double cy = obj.getY() + obj.getHeight() / 2.0;
        double x = p.a();
        double y = p.b();
        if (inverse) {
            n r = rotatePoint(p, obj, true);
            x = r.a();
            y = r.b();
        }
        if (obj.isFlipHorizontal()) {
            x = 2 * cx - x;
        }
        if (obj.isFlipVertical()) {
            y = 2 * cy - y;
        }
        return inverse ? new n.a(x, y) : rotatePoint(new n.a(x, y), obj, false);
    }

    /** The outline widened by width on every side, for hit tests of thin lines. */
    public static ag expandShape(ag shape, float width) {
        return new com.android.a.a.e_2(Math.max(1f, width)).a(shape);
    }

    /** A copy of the rectangle grown by gap on every side. */
    public static com.android.a.a.d.p expandRect(com.android.a.a.d.p r, double gap) {
        return new com.android.a.a.d.p.a(r.a() - gap, r.b() - gap, r.d() + gap * 2, r.c() + gap * 2);
    }
}
